/*
 * Wraps native white-box AES routines in a cipher-style API bound to a keystore alias and a device
 * id. install hands a raw key to native code, and init then allocates a fresh 500-byte context for
 * encrypt or decrypt mode. update and doFinal pass data through that context and trim each native
 * output buffer to the byte count it returns. encrypt, decrypt and the two file methods call init
 * themselves, then run either one doFinal or a chain of update calls ending in doFinal. Calling
 * update or doFinal before any init throws the unchecked KeyNotInitializedException.
 */
package com.quatetix.engine.whiteboxsdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Arrays;

/**
 * 标准AES算法接口。白盒算法，密钥数据不以明文形式出现。
 */

public class AESAPI {
	/**
	 * These are the only mode values init accepts; encrypt passes 1 and decrypt passes 0 as
	 * literals.
	 */
	public static final int AES_DECRYPT = 0;
	public static final int AES_ENCRYPT = 1;

	/**
	 * Byte size of the opaque array that init allocates for the native cipher state.
	 */
	private static final int CONTEXT_SIZE = 500;

	NativeInterface nativeInterface = new NativeInterface();

	/**
	 * Null until init runs; each init replaces it with a new zeroed array, which update and
	 * doFinal then pass to native code.
	 */
	private byte[] context;

	/**
	 * 设置的密钥库别名
	 *
	 */
	String alias;

	/**
	 * 设置的设备id
	 *
	 */
	byte[] deviceId;

	/**
	 * 初始化AESAPI对象。
	 * @param alias 密码键库别名
	 * @param deviceId 本机设备Id
	 */
	public AESAPI(String alias, byte[] deviceId) {
		this.alias = alias;
		this.deviceId = deviceId;
	}

	/**
	 * Validates the white-box AES data for alias, passing the fixed mode argument 2; returns true
	 * only when the native result is 0.
	 */
	public boolean check() {
		int rv = this.nativeInterface.checkWhiteboxAES(alias, 2);
		return rv == 0 ? true : false;
	}

	/**
	 * 白盒加解密部件加载。
	 * @param key 加密密钥。
	 * @param keysize 密钥长度,支持128/256类型。
	 * @throws InvalidAlgorithmParameterException 入参不合法
	 * @throws DataOperateException 数据处理异常
	 * @return 本实例
	 */
	public AESAPI install(byte[] key, int keysize)
			throws InvalidAlgorithmParameterException, DataOperateException {
		// Only 128 and 256 pass. For keysize 256, keyBytelen is 32, so a 16-byte key is rejected
		// below, while a 40-byte key passes and its whole array goes to native code.
		if ((keysize != 128) && (keysize != 256)) {
			throw new InvalidAlgorithmParameterException(
					"2nd ParmErr: Keysize should be 128 or 256.");
		}

		int keyBytelen = keysize / 8;
		if (key == null)
			throw new NullPointerException();
		if (key.length < keyBytelen) {
			throw new InvalidAlgorithmParameterException(
					"1st ParmErr: KeyBytes too short for initialize. Need ["
							+ keyBytelen + "] bytes");
		}

		// Any non-zero native result becomes a DataOperateException carrying that code; returning
		// this lets install(...).init(...) be chained.
		int rv = this.nativeInterface.WBA_install(alias, deviceId, key, keysize);

		if (rv != 0) {
			throw new DataOperateException("nativeInterface.WBA_install:" + rv);
		}

		return this;
	}

	/**
	 * 初始化
	 * @param mode 操作模式，AES_ENCRYPT:加密；AES_DECRYPT:解密
	 * @throws InvalidAlgorithmParameterException 入参异常
	 * @throws DataOperateException 数据处理异常
	 */
	public void init(int mode) throws InvalidAlgorithmParameterException,
			DataOperateException {
		if ((mode != 1) && (mode != 0))
			throw new InvalidAlgorithmParameterException(
					"3rd ParmErr: Invalid mode. Should be AESAPI.AES_ENCRYPT/AES_DECRYPT");
		context = new byte[CONTEXT_SIZE];

		// context is already assigned before this call, so it stays non-null even when the native
		// init fails.
		int rv = nativeInterface.WBA_init(alias, deviceId, context, mode);

		if (rv != 0) {
			throw new DataOperateException("nativeInterface.WBA_init:" + rv);
		}
	}

	/**
	 * AES加密分步调用步骤，提供多次输入数据进行加密
	 * <p><b>
	 * 注意：支持连续多次调用，进行数据加密。
	 * </b></p>
	 * @param in 要加密的数据
	 * @throws DataOperateException 数据处理异常
	 * @return 本次加密的数据输出
	 */
	public byte[] update(byte[] in) throws DataOperateException {
		if (in == null)
			throw new NullPointerException();
		byte[] result;
		// Empty input returns an empty array before the context check, so this call succeeds even
		// without init.
		if (in.length == 0) {
			return new byte[0];
		}
		if (context == null)
			throw new KeyNotInitializedException(
					"AESAPI Not initialized, call AESAPI.init first.");
		// Inputs longer than 0x1000000 (16777216) bytes are refused, and the same bound on ret
		// below marks native error codes.
		if (in.length > 0x1000000) {
			throw new DataOperateException(
					"AESAPI.update: Input length too long.Should < 16777216.");
		}

		// The output buffer matches the input length and the result is its first ret bytes. For
		// example, 20 input bytes with ret 16 give a 16-byte array.
		byte[] out = new byte[in.length];

		int ret = nativeInterface.WBA_update_step(context, in, out);
		if (ret > 0x1000000) {
			throw new DataOperateException("nativeInterface.WBA_update_step:"
					+ ret);
		}

		result = new byte[ret];

		System.arraycopy(out, 0, result, 0, ret);

		return result;
	}

	/**
	 * AES结束加密调用，数据输出
	 * @throws DataOperateException 数据处理异常
	 * @return 加密的数据
	 */
	public byte[] doFinal() throws DataOperateException {
		if (context == null)
			throw new KeyNotInitializedException(
					"AESAPI Not initialized, call AESAPI.init first.");

		// With no new input, the 16-byte buffer limits what this call can return; the array is cut
		// to ret.
		byte[] out = new byte[16];
		int ret = this.nativeInterface.WBA_doFinal_step(context, out);

		if (ret > 0x1000000) {
			throw new DataOperateException(
					"nativeInterface.WBA_doFinal_step:" + ret);
		}

		byte[] result = new byte[ret];

		System.arraycopy(out, 0, result, 0, ret);

		return result;
	}

	/**
	 * AES 加密结束, 提供要加密的数据输入
	 * @param in 要加密的数据
	 * @throws DataOperateException  数据处理异常
	 * @return 加密后的数据
	 */
	public byte[] doFinal(byte[] in) throws DataOperateException {
		if (in == null)
			throw new NullPointerException();
		byte[] result;
		if (in.length == 0) {
			return new byte[0];
		}
		if (context == null)
			throw new KeyNotInitializedException(
					"AESAPI Not initialized, call AESAPI.init first.");
		if (in.length > 0x1000000) {
			throw new DataOperateException(
					"AESAPI.aes_doFinal: Input length too long.Should < 16777216.");
		}

		// Leaves 16 spare bytes beyond the input. For example, 20 input bytes get a 36-byte
		// buffer, which is trimmed to ret.
		byte[] out = new byte[in.length + 16];

		int ret = nativeInterface.WBA_doFinal(context, in, out);
		if (ret > 0x1000000) {
			throw new DataOperateException("nativeInterface.WBA_doFinal:"
					+ ret);
		}

		result = new byte[ret];
		System.arraycopy(out, 0, result, 0, ret);

		return result;
	}

	/**
	 * 标准AES加密
	 * @param plaintext 要加密的明文
	 * @throws DataOperateException 数据处理异常
	 * @return 加密后的密文
	 */
	public byte[] encrypt(byte[] plaintext) throws DataOperateException {
		try {
			// Mode 1 (AES_ENCRYPT) passes init's mode check; a native failure in init still
			// propagates as DataOperateException.
			init(1);
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
		return doFinal(plaintext);
	}

	/**
	 * 标准AES解密
	 * @param encData 要解密的密文
	 * @throws DataOperateException 数据处理异常
	 * @return 解密后的明文
	 */
	public byte[] decrypt(byte[] encData) throws DataOperateException  {
		try {
			// Mode 0 (AES_DECRYPT) passes init's mode check; a native failure in init still
			// propagates.
			init(0);
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
		return doFinal(encData);
	}

	/**
	 * AES 文件加解密【一次性读取全文件】
	 * @param mode  操作模式，AES_ENCRYPT:加密；AES_DECRYPT:解密
	 * @param fileName 要加解密的文件名
	 * @param outPutFileName 文件加解密后的输出文件名
	 * @throws IOException 写流异常
	 * @throws DataOperateException 数据处理异常
	 */
	public void smallFileCrypto(int mode, String fileName, String outPutFileName) throws IOException, DataOperateException {
		FileInputStream input = null;
		FileOutputStream output = null;
		try {
			init(mode);
			input = new FileInputStream(new File(fileName));
			output = new FileOutputStream(new File(outPutFileName));
			// Reads the whole file into one array sized by available() and sends it through a
			// single doFinal. An empty file makes doFinal return an empty array, so nothing is
			// written.
			int fileLen = input.available();
			byte encData[] = new byte[fileLen];
			input.read(encData);
			byte bytes[] = this.doFinal(encData);
			output.write(bytes);
		} catch (IOException e) {
			throw e;
		} catch (DataOperateException e) {
			throw e;
		} catch (InvalidAlgorithmParameterException e) {
			// An invalid mode reaches the caller as a DataOperateException with the same message.
			throw new DataOperateException(e.getMessage());
		} finally {
			// Both streams are closed here whether or not the crypto step failed.
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		}
	}
	
	/**
	 * 大文件加解密【KB-- 用户输入分布读取文件长度 如：8 KB】
	 * @param mode 操作模式，AES_ENCRYPT:加密；AES_DECRYPT:解密
	 * @param fileName 要加解密的文件名
	 * @param outPutFileName 文件加解密后的输出文件名
	 * @param KBLen 每次读取的长度
	 * @throws IOException 流写出错误
	 * @throws DataOperateException 数据处理出错
	 */
	public void largeFileCrypto(int mode, String fileName, String outPutFileName, int KBLen) throws IOException, DataOperateException {
		FileInputStream input = null;
		FileOutputStream output = null;
		try {
			init(mode);
			input = new FileInputStream(new File(fileName));
			output = new FileOutputStream(new File(outPutFileName));
			int fileLen = input.available();
			// A file no larger than KBLen KiB goes through a single doFinal, as in
			// smallFileCrypto.
			if(fileLen <= KBLen*1024) {				
				byte encData[] = new byte[fileLen];
				input.read(encData);
				byte bytes[] = this.doFinal(encData);
				output.write(bytes);
			} else {				
				// Each full chunk goes through update and the last partial chunk through
				// doFinal(in). With KBLen 8, partSize is 8192: a 20000-byte file gives two update
				// calls, then doFinal on the remaining 3616 bytes.
				int partSize = KBLen * 1024;
				byte encData[] = new byte[partSize];
				int readnum = input.read(encData);
				// The loop stops at the first short read, or at -1 when the stream ends.
				while (readnum == partSize) {	
					byte bytes[] = this.update(encData);	
					output.write(bytes);
					readnum = input.read(encData);
				}
				if(readnum > 0) {
					byte encData1[] = Arrays.copyOf(encData, readnum);
					byte bytes[] = this.doFinal(encData1);
					output.write(bytes);
				} else {
					// Reached when the data ends exactly on a chunk boundary. For example, a
					// 16384-byte file with KBLen 8 gets two updates, then read returns -1 and
					// doFinal() closes the operation without input.
					byte bytes[] = this.doFinal();
					output.write(bytes);
				}
			}
		} catch (IOException e) {
			throw e;
		} catch (DataOperateException e) {
			throw e;
		} catch (InvalidAlgorithmParameterException e) {
			throw new DataOperateException(e.getMessage());
		} finally {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		}
	}	

	/**
	 * 获得密钥库别名
	 * @return 密钥库别名
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * 设置密钥库别名
	 * @param alias 密钥库别名
	 */
	public void setAlias(String alias) {
		// Later native calls use the new alias; a context created by an earlier init is kept.
		this.alias = alias;
	}

	/**
	 * 获得设备Id
	 * @return 设备Id
	 */
	public byte[] getDeviceId() {
		return deviceId;
	}

	/**
	 * 设置设备id
	 * @param deviceId 设备Id
	 */
	public void setDeviceId(byte[] deviceId) {
		this.deviceId = deviceId;
	}

}
