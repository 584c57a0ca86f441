/*
 * Generates a DES secret key and serializes it to a file, then later reads that key back from a
 * caller-supplied stream to encrypt or decrypt one file into another. The key file must already
 * exist before encrypting or decrypting, because the key stream is expected to hold the object
 * createKey wrote. encryptoFile and decryptoFile both call processFile, which differs only in the
 * cipher mode it selects. processFile opens the files and hands the streams to processCrypto,
 * which feeds the cipher block by block. Failures are written to ErrorLog and reported as a false
 * return; createKey returns nothing, so its failures show only in the log.
 */
package ixdefen.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * 暗号化のユーティリティ・クラス
<PRE>
1。CryptoUtil.createKey(<keyファイルのパス>) でkeyファイルが出来ます。
2。このkeyファイルの入力ストリームを使って
	CryptoUtil.encryptoFile( <INPUTFILEのパス>, <OUTFILEのパス>, <keyファイルの入力ストリーム>)
	でINPUTFILEを暗号化したOUTFILEが作成されます。
3。反対にCryptoUtil.decryptoFile( <INPUTFILEのパス>, <OUTFILEのパス>, <keyファイルの入力ストリーム>)
	でINPUTFILEを復号化したOUTFILEが作成されます。
</PRE>
 */
public class CryptoUtil {
    /**
     * keyファイルを作成する。
     */
    public static void createKey(String fileNameDestKey){
        // generator keys in DES Mode
        try {
            // create key
            KeyGenerator keygen = KeyGenerator.getInstance("DES");
            // Seeding the generator with a fresh SecureRandom gives a different key on every call.
            keygen.init(new SecureRandom());
            SecretKey key = keygen.generateKey();
            // write file
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileNameDestKey));
            // The key is stored as a serialized Java object, so processFile must read it back with
            // ObjectInputStream and cast it to Key; a key file in any other format fails at
            // readObject.
            out.writeObject(key);
            out.close();
        }catch (NoSuchAlgorithmException | IOException ex) {
            // A missing DES provider and a failed write both end here with the same message, and
            // the exception does not reach the caller.
            ErrorLog.println("CryptoUtil::createKey IOException");
        }
    }
    /**
     * 暗号化
     */
    public static final boolean encryptoFile(String fileNameSource, String fileNameDest, InputStream fileNameKey) {
        return processFile(true, fileNameSource, fileNameDest, fileNameKey);
    }
    /**
     * 復号化
     */
    public static final boolean decryptoFile(String fileNameSource, String fileNameDest, InputStream fileNameKey) {
        return processFile(false, fileNameSource, fileNameDest, fileNameKey);
    }
    /**
     * Returns true only when the key loads, the cipher initializes and the whole copy finishes;
     * every checked failure is logged and turned into false.
     */
    private static final boolean processFile(boolean toCrypt, String fileNameSource, String fileNameDest, InputStream fileNameKey) {
        Chk.wrt("CryptoUtil::processFile　fileNameIn=[" + fileNameSource + "]");
        Chk.wrt("CryptoUtil::processFile　fileNameOut=[" + fileNameDest + "]");
        // A null key stream is rejected before any file is opened, so in this case the destination
        // file is not created or truncated.
        if (fileNameKey == null) {
            ErrorLog.println("CryptoUtil::processFile null inputStreamKey");
            return false;
        }

        try {
            // create cipher object
            int modeCrypt;
            if (toCrypt) {
                modeCrypt = Cipher.ENCRYPT_MODE;
            } else {
                modeCrypt = Cipher.DECRYPT_MODE;
            }

            // load secret key
            ObjectInputStream in = new ObjectInputStream(fileNameKey);
            // Only one object is read, and closing the ObjectInputStream also closes the caller's
            // key stream, so the same stream cannot be passed to a second call.
            Key key = (Key) in.readObject();
            in.close();

            // source & dest files
            InputStream inputStream = new FileInputStream(fileNameSource);
            // Opening the destination creates or truncates it at once, so a failure after this
            // point can leave an empty or partly written file.
            OutputStream outputStream = new FileOutputStream(fileNameDest);

            // The bare "DES" name takes the provider's default mode and padding, and both
            // directions use the same name so that decryption reverses encryption.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(modeCrypt, key);
            processCrypto(inputStream, outputStream, cipher);
            inputStream.close();
            outputStream.close();
            return true;
        }catch (GeneralSecurityException ex) {
            ErrorLog.println("CryptoUtil::createKey GeneralSecurityException");
            return false;
        }catch (ClassNotFoundException ex) {
            ErrorLog.println("CryptoUtil::createKey ClassNotFoundException");
            return false;
        }catch (IOException ex) {
            ErrorLog.println("CryptoUtil::createKey IOException");
            return false;
        }
    }

    /**
     * exec encrypto to cipher object
     */
    private static void processCrypto(
        InputStream inputStream, OutputStream outputStream, Cipher cipher)
        throws IOException, GeneralSecurityException
    {
        // Input is read one cipher block at a time (8 bytes for DES), and outputBuf is sized by
        // getOutputSize so a single update always fits.
        int bufSize = cipher.getBlockSize();
        int outBufSize = cipher.getOutputSize(bufSize);

        byte[] inputBuf = new byte[bufSize];
        byte[] outputBuf = new byte[outBufSize];

        // each read input buffer and crypt
        int inputLen = 0;
        boolean run = true;
        // The loop runs only while read fills the whole block. The first short read (a partial
        // block, or -1 at the end) stops it, and that remainder goes to doFinal. For example, a
        // 20-byte file reads 8, 8, then 4 bytes: two updates, then doFinal on the last 4.
        while (run) {
            inputLen = inputStream.read(inputBuf);
            if (inputLen == bufSize) {
                int outLen = cipher.update(inputBuf, 0, bufSize, outputBuf);
                outputStream.write(outputBuf, 0, outLen);
            } else {
                run = false;
            }
        }
        // 残りバッファ処理
        byte[] outputBuf2;
        // inputLen is -1 when the file length is an exact multiple of the block size, so only a
        // positive count is passed to doFinal. Otherwise doFinal() alone finishes the stream; for
        // example, a 16-byte file reads 8, 8, then -1.
        if (inputLen > 0) {
            outputBuf2 = cipher.doFinal(inputBuf, 0, inputLen);
        } else {
            outputBuf2 = cipher.doFinal();
        }
        outputStream.write(outputBuf2);
    }
}
