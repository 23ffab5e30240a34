/*
 * Declares the native methods behind this SDK and adds four Java wrappers. WSS_GenWhiteboxString,
 * WBA_GenKeyString and Base64_decode each allocate an output buffer, call their native
 * counterpart, treat results above 0x1000000 as failures, and copy the first ret bytes into a
 * right-sized array. Base64_encode only guards against null. AESAPI calls only checkWhiteboxAES
 * and the five WBA_install, WBA_init, WBA_update_step, WBA_doFinal_step and WBA_doFinal methods.
 */
package com.quatetix.engine.whiteboxsdk;

import java.io.IOException;

/**
 * JNI接口。
 * <p><b>
 * 注意：此类为核心类，所有数据依赖于JNI实现。此类不提供单独调用。通常通过<i>AESAPI</i>等类间接调用。
 * </b></p>
 */
public class NativeInterface {
	/**
	 * Sizes of output buffers handed to native calls: PRESET_STR_BUF serves WSS_GenWhiteboxString
	 * and WBA_BUF serves WBA_GenKeyString.
	 */
	private static final int PRESET_STR_BUF = 2795;
	private static final int WBA_BUF = 577;
	private static final int WBR_BUF = 2401;
	private static final int PUBLIC_KEY_STR_BUF = 393;
	
	/**
	 * Private; callers use the overload that takes only keysize and supplies the buffer.
	 */
	private native int WSS_GenWhiteboxString(int keysize, byte[] out);
	public native int WSS_Encrypt(String alias, byte[] in, byte[] out);
	public native int WSS_Sign(String alias, byte[] in, byte[] signature, byte[] publickey);
	public native int WSS_VerifyCert(String alias, byte[] in, byte[] info);
	public native int WSS_Verify(String alias, byte[] in, byte[] signature);
	public native int WSS_Decrypt(String alias, byte[] in, String detail, byte[] out);
	public native int WSS_GenKeyPair(String alias, byte[] out, int keysize);
	public native int WSS_ExportPublicKey(String alias, byte[] out);
	public native int exportCertificate(String alias, byte[] out);
	public native String ExportPublicKeyString(String alias);
	public native int GenCSR(String alias, String dn, byte[] certs, byte[] csr);
	public native String GenCSRString(String alias, String dn, byte[] certs);
	public native int parseCert2PubKey(String certs, byte[] pubkey);
	public native int setupWhiteboxString(String path, String addr, String rsaPin);
	public native int setupWhiteboxAESString(String path, String addr, String rsaPin);
	public native int setupRsaAndAesString(String path, String addr, String rsaPin);
	public native int setupCertificate(String path, byte domain[]);
	public native int checkCertificate(String path);
	public native int checkWhitebox(String path);
	/**
	 * Called by AESAPI.check, which treats a return of 0 as success.
	 */
	public native int checkWhiteboxAES(String path, int mode);
	public native int WBA_GenKeyString(byte[] keyBuff, int keysize, byte[] out);
	/**
	 * AESAPI passes its alias, its deviceId and a freshly allocated context array; a return of 0
	 * means success.
	 */
	public native int WBA_init(String aesClazz, byte[] domain, byte[] context, int mode);
	/**
	 * AESAPI reads the return of this method and of both doFinal variants as the number of bytes
	 * written to out.
	 */
	public native int WBA_update_step(byte[] context, byte[] input, byte[] out);
	public native int WBA_doFinal_step(byte[] context, byte[] out);		
	public native int WBA_doFinal(byte[] context, byte[] input, byte[] out);
	/**
	 * AESAPI.install passes alias, deviceId, the whole key array and keysize, and reports any
	 * non-zero return as an error.
	 */
	public native int WBA_install(String aesPin, byte[] domain, byte[] keyBuff, int keysize);
	public native int aes_init(byte[] domain, byte[] keyBuff, int mode, int keysize);
	public native int aes_update_step(byte[] context, byte[] input, byte[] out);
	public native int aes_doFinal_step(byte[] context, byte[] out);
	public native int aes_doFinal(byte[] context, byte[] input, byte[] out);
	public native void digestEncode(byte[] tmp, byte[] out);
	public native void digest(byte[] assgin, byte[] out);
	public native void publicEncode(byte[] rtn, byte[] rn_enc);
	public native void digest_init(byte[] context);
	public native void digest_update(byte[] context, byte[] in);
	public native void digest_final(byte[] context, byte[] out);
	public native int RSA_PrivateKeyOperation(String alias, byte[] msg, byte[] pk, byte[] enc_msg);
	public native int RSA_PublicKeyOperation(String alias, byte[] enc_msg, byte[] msg);
	public native int setPath(String path);
	public native void printVersion();
	public native void printVersionText();
	public native int verify(String alias, byte[] msg, byte[] signature);
	public native int sign(String alias, byte[] msg, byte[] signature, byte[] pk);
	/**
	 * Private; reached through Base64_encode and Base64_decode, which screen out null input first.
	 */
	private native String base64_encode(byte[] input);
	private native int base64_decode(String base64_str, byte[] data);
	
	public String[] WSS_GenWhiteboxString(int keysize) throws IOException {
		byte[] buf = new byte[PRESET_STR_BUF];
		int ret = this.WSS_GenWhiteboxString(keysize, buf);
		// ret also sets how many bytes are copied out of buf, so only values up to 0x1000000 are
		// accepted as lengths.
		if(ret > 0x1000000) {
			throw new IOException("nativeInterface.WSS_GenWhiteboxString:" + ret);
		}
		byte[] result = new byte[ret];
		System.arraycopy(buf, 0, result, 0, ret);
		// Bytes become a String using the platform default charset, then split on ';', so "a;b"
		// gives two strings.
		return (new String(result)).split(";");
	}
	
	public String WBA_GenKeyString(byte[] keyBuff, int keysize) throws IOException {
		byte[] buf = new byte[WBA_BUF];
		int ret = this.WBA_GenKeyString(keyBuff, keysize, buf);
		if(ret > 0x1000000) {
			throw new IOException("nativeInterface.WBA_GenKeyString:" + ret);
		}
		byte[] result = new byte[ret];
		System.arraycopy(buf, 0, result, 0, ret);
		// Unlike WSS_GenWhiteboxString, the decoded string is returned whole, without splitting.
		return (new String(result));
	}
	
	public String Base64_encode(byte buff[]) {
		 // Null input returns null without calling native code.
		 return buff == null ? null : this.base64_encode(buff);
	}
	
	public byte[] Base64_decode(String str) {
		if(str != null) {
			// str.length() bytes is enough room because Base64 decodes every 4 characters to at
			// most 3 bytes; for example, 8 characters need at most 6.
			byte buff[] = new byte[str.length()];
			int len = this.base64_decode(str, buff);
			// A native result above 0x1000000 is read as a failure and, like null input, yields
			// null.
			if(len <= 0x1000000) {
				byte result[] = new byte[len];
				System.arraycopy(buff, 0, result, 0, len);
				return result;
			}
		}
		return null;		
	}
}
