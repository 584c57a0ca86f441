/*
 * Guesses the character encoding of raw bytes with juniversalchardet's UniversalDetector, reading
 * either from a stream or from a byte array.
 */
package ixdefen.file.shp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * DBF読み込み 補助クラス.
 */
public class DBFReaderUtil {

    /**
     * 入力ストリームから文字コードを特定します.<br/>
     *
     * @param input
     *            入力ストリーム
     *
     * @return 特定した文字コード
     *
     * @throws IOException
     *             入出力例外
     */
    public static Charset getCharsetName(InputStream input) throws IOException {
        // The stream is fed in 4096-byte chunks until it is exhausted or the detector reports it
        // is done.
        byte[] buf = new byte[4096];
        UniversalDetector detector = new UniversalDetector(null);

        int nread;
        while ((nread = input.read(buf)) > 0 && !detector.isDone()) {
            detector.handleData(buf, 0, nread);
        }
        detector.dataEnd();

        String encoding = detector.getDetectedCharset();
        detector.reset();

        if (encoding != null) {
            return Charset.forName(encoding);
        } else {
            // When nothing is detected, the JVM's file.encoding property is used, so the stream
            // version never returns null.
            return Charset.forName(System.getProperty("file.encoding"));
        }
    }

    /**
     * バイト列から文字コードを特定します.<br/>
     *
     * @param byteBuffer
     *            バイト列
     * @param bufferSize
     *            バイト列のサイズ
     *
     * @return 特定した文字コード
     */
    public static Charset getCharsetName(byte[] byteBuffer, int bufferSize) {
        // Gives the detector only the first bufferSize bytes. For example, a 32-byte descriptor
        // with size 10 copies bytes 0 to 9; when the sizes are equal, the array is used as is.
        byte[] copyBuffer = byteBuffer;

        if (byteBuffer.length != bufferSize) {
            copyBuffer = new byte[bufferSize];

            for (int i = 0; i < bufferSize; i++) {
                copyBuffer[i] = byteBuffer[i];
            }
        }

        UniversalDetector detector = new UniversalDetector(null);

        detector.handleData(copyBuffer, 0, copyBuffer.length);
        detector.dataEnd();

        String encoding = detector.getDetectedCharset();
        detector.reset();

        if (encoding != null) {
            return Charset.forName(encoding);
        }
        // Unlike the stream version, an undetected encoding returns null, which lets callers keep
        // trying on later data.
        return null;
    }
}
