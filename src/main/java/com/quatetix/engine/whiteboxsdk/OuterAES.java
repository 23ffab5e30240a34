/*
 * Wraps a native AES engine whose cipher state lives in a byte buffer that this object owns and
 * passes into every native call. init checks the key size, key length and mode, then creates a
 * fresh buffer and has the native side set it up. update and both doFinal overloads refuse to run
 * until init has created that buffer, and each copies only the byte count the native call returns
 * into its result. encrypt and decrypt chain init and doFinal, and the two file helpers do the
 * same over file contents, using update for chunks when a file is large.
 */
package com.quatetix.engine.whiteboxsdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Arrays;

/**
 * AES API.
 */
public class OuterAES {

    /**
     * Size of the state buffer handed to the native init; the same buffer then carries cipher
     * state through later update and doFinal calls.
     */
    private static final int CONTEXT_SIZE = 500;
    /**
     * Stays null until init passes its argument checks, and the processing methods test it to
     * reject use before init.
     */
    private byte[] context;
    /**
     * Minimum key length in bytes that init requires, taken from the bit size.
     */
    private int keyBytelen;

    NativeInterface nativeInterface=new NativeInterface();

    public static final int AES_DECRYPT = 0;
    public static final int AES_ENCRYPT = 1;

    public OuterAES() {
    }

    /**
     * Init key for AES
     *
     * @param key      AES keybyte. It is the KeyBytes returned by aesCreateRC.setAlias
     *                 function in AESTokenTool.
     * @param keysize  keysize of aes key. Should be 128 or 256
     * @param AES_MODE AES_ENCRYPT or AES_DECRYPT
     * @throws InvalidAlgorithmParameterException
     */
    public void init(byte[] key, int keysize, int AES_MODE) throws InvalidAlgorithmParameterException, DataOperateException {
        // The key size is checked before the key itself, so a bad size is reported even when the
        // key is null.
        if (keysize != 128 && keysize != 256) {
            throw new InvalidAlgorithmParameterException("2nd ParmErr: Keysize should be 128 or 256.");
        }
        // For example, 256 / 8 = 32 bytes; a longer key is accepted because only the minimum
        // length is checked.
        keyBytelen = (keysize / 8);
        if (key == null) {
            throw new NullPointerException();
        }
        if (key.length < keyBytelen) {
            throw new InvalidAlgorithmParameterException(
                    "1st ParmErr: KeyBytes too short for initialize. Need ["+keyBytelen+"] bytes");
        }
        if (AES_MODE != AES_ENCRYPT && AES_MODE != AES_DECRYPT) {
            throw new InvalidAlgorithmParameterException("3rd ParmErr: Invalid mode. Should be OuterAES.AES_ENCRYPT/AES_DECRYPT");
        }
        // A new buffer on every init discards the state of any earlier operation, so calling init
        // again restarts the stream.
        context=new byte[CONTEXT_SIZE];
        // A nonzero status means the native setup failed; the new buffer is already assigned by
        // then, so the earlier state is gone.
        int rv=nativeInterface.aes_init(key,context,keysize,AES_MODE);
        if(rv!=0){
            throw new DataOperateException("OuterAES.aes_init:"+rv);
        }
    }

    /**
     * A step of encrypt. Input the data to Update.
     *
     * @param data input data.
     * @return output data.
     */
    public byte[] update(byte[] data) throws DataOperateException {
        if(data ==null){
            throw new NullPointerException();
        }
        // Empty input returns before the init check, so it succeeds even on an uninitialized
        // object.
        if(data.length==0){
            return new byte[0];
        }
        if(context==null){
            throw new KeyNotInitializedException("OuterAES Not initialized, call OuterAES.init first.");
        }
        // 16777216 is 2^24 bytes, or 16 MiB.
        if (data.length>16777216) {
            throw new DataOperateException("OuterAES.aes_doFinal: Input length too long.Should < 16777216.");
        }
        // The output is sized to the input, and only the prefix whose length the native step
        // reports is returned.
        byte[] encryptedData=new byte[data.length];
        int ret= nativeInterface.aes_update_step(context,data,encryptedData);
        // Only counts above 2^24 are treated as native error codes.
        if(ret>16777216){
            throw new DataOperateException("nativeInterface.aes_update_step:"+ret);
        }
        byte[] realReturn=new byte[ret];
        System.arraycopy(encryptedData,0,realReturn,0,ret);
        return realReturn;
    }

    /**
     * A finial step of encrypt
     *
     * @return encrypted data.
     */
    public byte[] doFinal() throws DataOperateException {
        if(context==null) {
            throw new KeyNotInitializedException("OuterAES Not initialized, call OuterAES.init first.");
        }
        // The buffer holds a single 16-byte AES block, which is all the native final step can
        // write here.
        byte[] encryptedData=new byte[16];
        int ret= nativeInterface.aes_doFinal_step(context,encryptedData);
        if(ret>16777216){
            throw new DataOperateException("nativeInterface.aes_doFinal_step:"+ret);
        }
        byte[] realReturn=new byte[ret];
        System.arraycopy(encryptedData,0,realReturn,0,ret);
        return realReturn;
    }

    /**
     * Enc/Dec the data in on finial step. When there is large data. Please try 'aes_update' and finally a 'doFinal';
     *
     * @param data input data byte array
     * @return Enc/Dec data.
     */
    public byte[] doFinal(byte[] data) throws DataOperateException {
        if(data ==null){
            throw new NullPointerException();
        }
        if(data.length==0){
            return new byte[0];
        }
        if(context==null){
            throw new KeyNotInitializedException("OuterAES Not initialized, call OuterAES.init first.");
        }
        if(data.length>16777216){
            throw new DataOperateException("OuterAES.aes_doFinal: Input length too long.Should < 16777216.");
        }
        // One extra block of room: a 20-byte input gets a 36-byte buffer, which fits 32 bytes of
        // block-padded output.
        byte[] encryptedData=new byte[data.length+16];
        int ret= nativeInterface.aes_doFinal(context,data,encryptedData);
        if(ret>16777216){
            throw new DataOperateException("nativeInterface.aes_doFinal:"+ret);
        }
        byte[] realReturn=new byte[ret];
        System.arraycopy(encryptedData,0,realReturn,0,ret);
        return realReturn;
    }

    /**
     * Encrypt the data by key and keysize
     *
     * @param key       key bytes
     * @param keysize   key bit size
     * @param plaintext plaintext
     * @return cipertext
     */
    public byte[] encrypt(byte[] key, int keysize, byte[] plaintext) throws DataOperateException {
        // Each call reinitializes the context, so any pending update state is dropped, and
        // parameter errors come back as DataOperateException.
        try {
            init(key, keysize, AES_ENCRYPT);
        } catch (InvalidAlgorithmParameterException e) {
            throw new DataOperateException(e.getMessage());
        }
        return doFinal(plaintext);
    }

    /**
     * Decrypt the data by key and keysize
     *
     * @param key     key bytes
     * @param keysize key bit size
     * @param encData cipertext
     * @return plaintext
     */
    public byte[] decrypt(byte[] key, int keysize, byte[] encData) throws DataOperateException {
        try {
            init(key, keysize, AES_DECRYPT);
        } catch (InvalidAlgorithmParameterException e) {
            throw new DataOperateException(e.getMessage());
        }
        return doFinal(encData);
    }

    // InPut File length Should be less than 16MB
    public void smallFileCrypto(byte[] key, int keysize, int AES_MODE,
                               String inPutfile, String outPutfile)
            throws IOException, DataOperateException {
        FileInputStream fin =null;
        FileOutputStream fout =null;
        try{
            init(key,keysize,AES_MODE);
            fin = new FileInputStream(new File(inPutfile));
            fout = new FileOutputStream(new File(outPutfile));
            // The byte count from available() sizes the buffer, and the file is then read with one
            // read call and processed with one doFinal.
            int fileLen=fin.available();
            byte[] encData=new byte[fileLen];
            fin.read(encData);
            byte[] outData=doFinal(encData);
            fout.write(outData);
        } catch (IOException e) {
            throw e;
        } catch (DataOperateException e ){
            throw e;
        } catch (InvalidAlgorithmParameterException e) {
            throw new DataOperateException(e.getMessage());
        } finally {
            // Both streams are closed in finally, whether the work succeeded or failed.
            if(fin!=null) fin.close();
            if(fout!=null) fout.close();
        }
    }


    // Processes the input in chunks of KBLen kilobytes
    public void largeFileCrypto(byte[] key, int keysize, int AES_MODE,
                                String inPutfile, String outPutfile, int KBLen)
            throws IOException,DataOperateException {
        FileInputStream fin =null;
        FileOutputStream fout =null;
        try{
            init(key,keysize,AES_MODE);
            fin = new FileInputStream(new File(inPutfile));
            fout = new FileOutputStream(new File(outPutfile));
            int fileLen=fin.available();
            // For example, KBLen 64 gives 65536 bytes, and files up to that size go through a
            // single doFinal.
            if(fileLen<=KBLen*1024){
                byte[] encData=new byte[fileLen];
                fin.read(encData);
                byte[] outData=doFinal(encData);
                fout.write(outData);
            }else{
                int onceLen=KBLen*1024;
                // Each full chunk goes to update, and the loop stops when a read returns fewer
                // bytes or -1 at end of file.
                byte[] fileBuf=new byte[onceLen];
                int readnum=  fin.read(fileBuf);
                while(readnum==onceLen){
                    byte[] mid= update(fileBuf);
                    fout.write(mid);
                    readnum=  fin.read(fileBuf);
                }
                // For 150000 bytes in 65536-byte chunks, two chunks go to update and the last
                // 18928 bytes to doFinal(data). If the size is an exact multiple of the chunk,
                // read returns -1 and doFinal() flushes the final block.
                if(readnum>0){
                    byte[] lastbuf= Arrays.copyOf(fileBuf, readnum);
                    byte[] mid= doFinal(lastbuf);
                    fout.write(mid);
                } else {
                    fout.write(doFinal());
                }
            }

        } catch (IOException e) {
            throw e;
        } catch (DataOperateException e ){
            throw e;
        } catch (InvalidAlgorithmParameterException e) {
            throw new DataOperateException(e.getMessage());
        } finally {
            if(fin!=null) fin.close();
            if(fout!=null) fout.close();
        }
    }

}
