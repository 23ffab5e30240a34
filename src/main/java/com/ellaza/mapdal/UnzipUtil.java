/*
 * Streams one named zip entry into a directory, closing the output, the entry stream and the zip
 * in finally blocks even when copying fails.
 */
package com.ellaza.mapdal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Copies one entry out of a zip (the APK) into a directory, keeping the entry's file name.
 */
final class UnzipUtil {
	private UnzipUtil() {
	}

	static void extractFile(String zipPath, String entryName, String destDir) throws IOException {
		ZipFile zip = new ZipFile(zipPath);
		try {
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null) {
				throw new IOException(entryName + " not in " + zipPath);
			}
			// Only the entry's last path segment is kept, so "lib/arm/x.so" becomes destDir/x.so,
			// replacing any file already there.
			File out = new File(destDir, new File(entryName).getName());
			InputStream in = zip.getInputStream(entry);
			OutputStream os = new FileOutputStream(out);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					os.write(buffer, 0, n);
				}
			} finally {
				os.close();
				in.close();
			}
		} finally {
			zip.close();
		}
	}
}
