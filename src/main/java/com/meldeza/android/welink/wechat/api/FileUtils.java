/*
 * Writes a byte array to a path, replacing any existing file and creating missing parent
 * directories, and reads a whole file back into memory. saveFile reports success by checking that
 * a regular file exists afterwards. readFile returns null when the file is missing or cannot be
 * read.
 */
package com.meldeza.android.welink.wechat.api;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 描述：用于其他模块的文件操作类。
 */
public class FileUtils {

	/**
	 * 保存文件。
	 * 
	 * @param fileName
	 *            文件名。
	 * @param data
	 *            数据。
	 * @return 是否存储成功。
	 */
	public static boolean saveFile(String fileName, byte[] data) {
		// Null data is rejected before the file system is touched, so an existing file at that
		// path is left as it is.
		if (data == null) {
            WechatLog.error("FileUtils","[save2File]-----> empty data save2File ="+fileName);
			return false;
		}
		
		Log.d("FileUtils", "[save2File]" + " fileName = " + fileName + ", data = " + data.length);
        WechatLog.error("FileUtils","[save2File] fileName = " + fileName + ", data = " + data.length);

		File file = new File(fileName);
		// An existing file is deleted before the write, and parent directories are created only
		// when the file was absent.
		if (file.exists()) {
			file.delete();
		} else {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
		}

		// try-with-resources closes the stream on every path, including when the write throws.
		try (FileOutputStream outStream = new FileOutputStream(file)) {
			outStream.write(data, 0, data.length);
			outStream.flush();
			Log.d("FileUtils", "[save2File] 保存成功" + " fileName = " + fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
            WechatLog.error("FileUtils","[save2File] FileNotFoundException = " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
            WechatLog.error("FileUtils","[save2File] IOException = " + e.getMessage());
			file.delete();
		}

		// The result shows only whether a regular file exists at the path after the write; a failed
		// write removes the partial file.
		return file.isFile();
	}

	/**
	 * 读取文件。
	 * 
	 * @param fileName
	 *            文件名。
	 */
	public static byte[] readFile(String fileName) {
		byte[] data = null;
		
		File file = new File(fileName);
		if (!file.exists()) {
			Log.d("FileUtils", "[save2File] 文件不存在" + " fileName = " + fileName);
		} else {
			try (FileInputStream inputStream = new FileInputStream(file)) {
				// The buffer size comes from available(), and only a single read() fills it.
				byte[] buffer = new byte[inputStream.available()];
				inputStream.read(buffer);
				Log.d("FileUtils", "[readFile]" + " fileName = " + fileName + ", data size = " + buffer.length);
				data = buffer;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// null means the file is missing or an exception happened while reading.
		return data;
	}
}
