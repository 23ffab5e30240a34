package com.quatetix.engine.whiteboxsdk;

import java.io.IOException;
import java.security.InvalidKeyException;

/**
 * RSA API.
 */
public class RSAAPI {

    /**
     * This buffer size is shared by the envelope output of WSS_Encrypt and the decrypted output of
     * WSS_Decrypt.
     */
    private static final int ENVELOPE_BUF = 450;
    /**
     * The CSR buffer grows by the deviceId length, because deviceId is passed into GenCSR. For
     * example, a 16-byte deviceId gives 624 bytes.
     */
    private static final int P10_BUF_WITHOUT_ID = 608;
    /**
     * 256 bytes holds a 2048-bit signature, the largest strength WSS_GenKeyPair accepts.
     */
    private static final int STRENGTH_BUF = 256;

    NativeInterface nativeInterface=new NativeInterface();

    public String alias;

    public byte[] deviceId;

    /**
     * create a RSAAPI with a certain keyname and deviceId
     *
     * @param alias    Object is an RSA keypair with a certain name stored in Whitebox alias system.
     * @param deviceId the device fingerprint
     */
    public RSAAPI(String alias, byte[] deviceId) {
        this.alias = alias;

        this.deviceId = deviceId;
    }

    /**
     * Check if the certificate exists for this keypair
     *
     * @return Yes or No
     */
    public boolean checkCertificate() {
        boolean ret=false;
        // Only a native result of 0 counts as present. Every other code maps to false.
        int rv=nativeInterface.checkCertificate(alias);
        if(rv==0) ret=true;
        return ret;
    }

    /**
     * Check if the Whitebox keypair exists in the alias system for this keypair
     *
     * @return Yes or No
     */
    public boolean checkWhitebox() {
        boolean ret=false;
        int rv=nativeInterface.checkWhitebox(alias);
        if(rv==0) ret=true;
        return ret;
    }


    /**
     * setup the certificate for the Whitebox keypair stored in alias system
     *
     * @param cert the certificate to be installed
     * @return Yes or No
     */
    public boolean setupCertificate(byte[] cert) {
        boolean success=false;
        // A null or empty certificate returns false without reaching the native call.
        if(cert==null || cert.length==0){
            return success;
        }
        int rv=nativeInterface.setupCertificate(alias,cert);
        if(rv==0) success=true;
        return success;
    }


    /**
     * export the certifcate of this keypair
     *
     * @param buflen the length of certificate buffer
     * @return a byte array of the certificate, or null if buflen is not positive
     */
    public byte[] exportCertificate(int buflen) throws IOException {
        byte[] realReturn=null;
        // The caller must supply a buffer size large enough for the certificate. A non-positive
        // size returns null without a native call.
        if(buflen<=0) {
            return realReturn;
        }
        byte[] certBuf=new byte[buflen];
        int ret=nativeInterface.exportCertificate(alias,certBuf);
        // A return above 16777216 is an error code. Otherwise it is the certificate length written
        // into certBuf.
        if(ret>16777216){
            throw new IOException("nativeInterface.exportCertificate:"+ret);
        }
        realReturn=new byte[ret];
        System.arraycopy(certBuf,0,realReturn,0,ret);
        return realReturn;
    }


    /**
     * generate RSA keypair using default KeyStrength of 1024
     *
     * @throws InvalidKeyException - if the key strength is not supported
     */
    public void WSS_GenKeyPair() throws InvalidKeyException {
        WSS_GenKeyPair(1024);
    }

    /**
     * generate RSA keypair using the given KeyStrength (1024 or 2048)
     *
     * @param KeyStrength strength of the keypair
     * @throws InvalidKeyException - if the key strength is not supported or generation fails
     */
    public void WSS_GenKeyPair(int KeyStrength) throws InvalidKeyException {
        // Only 1024 and 2048 are accepted. The no-argument overload uses 1024.
        if (KeyStrength != 1024 && KeyStrength != 2048) {
            throw new InvalidKeyException("KeyStrength Not Support!");
        }
        int rv=nativeInterface.WSS_GenKeyPair(alias,deviceId,KeyStrength);
        if(rv!=0) {
            throw new InvalidKeyException("nativeInterface.WSS_GenKeyPair:" + rv);
        }
    }

    public String ExportPublicKeyString() {
        return nativeInterface.ExportPublicKeyString(alias);
    }

    /**
     * Encrypts the given key data with this keypair into an envelope String
     *
     * @param randomKey key info for encryption
     * @return evenlope
     */
    public String WSS_Encrypt(byte[] randomKey) throws IOException{
        String realReturn=null;
        if(randomKey ==null){
            return null;
        }
        // A null key gives null and an empty key gives "", both without a native call.
        if(randomKey.length==0){
            return "";
        }
        byte[] encryptedData=new byte[ENVELOPE_BUF];
        int ret=nativeInterface.WSS_Encrypt(alias,randomKey,encryptedData);
        if(ret>16777216){
            throw new IOException("nativeInterface.WSS_Encrypt:"+ret);
        }
        byte[] mid=new byte[ret];
        System.arraycopy(encryptedData,0,mid,0,ret);
        // The envelope bytes are turned into text with the platform default charset.
        realReturn=new String(mid);
        return realReturn;
    }

    /**
     * In envelope String will be decrypted and return as a random Key
     *
     * @param envelopText the encrypted randomKey
     * @return the original randomKey.
     */
    public byte[] WSS_Decrypt(String envelopText) throws IOException{
        byte[] realReturn=null;
        if(envelopText ==null){
            return null;
        }
        // An empty envelope gives an empty array without a native call.
        if(envelopText.length()==0){
            return new byte[0];
        }
        byte[] decryptedData=new byte[ENVELOPE_BUF];
        int ret=nativeInterface.WSS_Decrypt(alias,deviceId, envelopText, decryptedData);
        if(ret>16777216){
            throw new IOException("nativeInterface.WSS_Decrypt ret:"+ret);
        }
        realReturn=new byte[ret];
        System.arraycopy(decryptedData,0,realReturn,0,ret);
        return realReturn;
    }

    /**
     * WSS_Sign the digest of a message, and return the signature
     *
     * @param digest the digest of a message, length = 32;
     * @return signature the signature
     */
    public byte[] WSS_Sign(byte[] digest) throws IOException{
        byte[] realReturn=null;
        if(digest ==null){
            return null;
        }
        // The digest must be exactly 32 bytes, the size of a SHA-256 digest. A null digest returns
        // null, while a wrong length throws.
        if(digest.length!=32){
            throw new IOException("RSAAPI.WSS_Sign: Input Should be a Digest of Length 32.");
        }
        byte[] sig=new byte[STRENGTH_BUF];
        int ret=nativeInterface.WSS_Sign(alias,deviceId, digest, sig);
        if(ret>16777216){
            throw new IOException("nativeInterface.WSS_Sign:"+ret);
        }
        realReturn=new byte[ret];
        System.arraycopy(sig,0,realReturn,0,ret);
        return realReturn;
    }

    /**
     * pubVerify the signature and the digest
     *
     * @param digest  the digest of a message
     * @param signData the signature
     */
    public boolean WSS_Verify(byte[] digest, byte[] signData) {
        boolean ret=false;
        // Bad input gives false instead of an exception. A digest length other than 32 is rejected
        // here, while WSS_VerifyCert does not check the length.
        if(digest ==null || signData==null || digest.length!=32){
            return ret;
        }
        int rv=nativeInterface.WSS_Verify(alias,digest, signData);
        if(rv==0) ret=true;
        return ret;
    }

    /**
     * pubVerify the signature and the digest using the keypair's certificate content
     *
     * @param digest    the digest of a message
     * @param signData  the signature
     */
    public boolean WSS_VerifyCert(byte[] digest, byte[] signData) {
        boolean ret=false;
        if(digest ==null || signData==null){
            return ret;
        }
        int rv=nativeInterface.WSS_VerifyCert(alias,digest, signData);
        if(rv==0) ret=true;
        return ret;
    }

    /**
     *
     * @param plaintext the data to sign. Please use WSS_Sign for signing.
     * @return signData
     * @throws IOException
     */
    public byte[] sign(byte[] plaintext) throws IOException {
        // Unlike WSS_Sign, a null input throws here instead of returning null.
        if (plaintext == null) {
            throw new IOException("RSAAPI.sign: Null Input.");
        }
        byte[] sig=new byte[STRENGTH_BUF];
        int ret=nativeInterface.sign(alias,deviceId, plaintext, sig);
        if(ret>16777216){
            throw new IOException("nativeInterface.sign:"+ret);
        }
        byte[] realReturn=new byte[ret];
        System.arraycopy(sig,0,realReturn,0,ret);
        return realReturn;
    }

    /**
     * Verify the signature with the plaintext. Please use WSS_Verify for verification.
     *
     * @param plaintext with signData
     * @param signData signature
     * @return Yes or No
     */
    public boolean verify(byte[] plaintext, byte[] signData) {
        boolean success=false;
        if(plaintext ==null || signData==null){
            return success;
        }
        int rv=nativeInterface.verify(alias,plaintext, signData);
        if(rv==0) success=true;
        return success;
    }

    /**
     * Generate a pkcs10 request. Return with an empty subject
     *
     * @return the CSR bytes
     */
    public byte[] pkcs10() throws IOException {
        // The empty string is passed through to GenCSR as the subject.
        return pkcs10("");
    }

    /**
     * Generate a pkcs10 request with subject info.
     *
     * @param subInfo Subjectinfo String of a pkcs10 request, for example, "CN=XXCompany,OU=XXOU"
     * @return the CSR bytes
     */
    public byte[] pkcs10(String subInfo) throws IOException{
        byte[] p10=null;
        if(deviceId!=null) {
            p10=new byte[P10_BUF_WITHOUT_ID+deviceId.length];
        }else{
            p10=new byte[P10_BUF_WITHOUT_ID];
        }
        int ret=nativeInterface.GenCSR(alias,subInfo, deviceId, p10);
        if(ret>16777216){
            throw new IOException("nativeInterface.GenCSR:"+ret);
        }
        byte[] realReturn=new byte[ret];
        System.arraycopy(p10,0,realReturn,0,ret);
        return realReturn;
    }

    /**
     * Generate a pkcs10 request. Return with an empty subject
     *
     * @return the CSR String
     */
    public String pkcs10String() {
        return pkcs10String("");
    }

    /**
     * Generate a pkcs10 request with subject info.
     *
     * @param subInfo Subjectinfo String of a pkcs10 request, for example, "CN=XXCompany,OU=XXOU"
     * @return the CSR String
     */
    public String pkcs10String(String subInfo) {
        return nativeInterface.GenCSRString(alias,subInfo, deviceId);
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public byte[] getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(byte[] deviceId) {
        this.deviceId = deviceId;
    }
}
