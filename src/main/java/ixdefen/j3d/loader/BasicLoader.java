/*
 * Gives line-based text loaders one entry point. A file name, a URL or a plain Reader is wrapped
 * in a LineNumberReader and handed to the subclass's abstract load(LineNumberReader). The file and
 * URL overloads open the stream themselves and close it in a finally block, whether parsing
 * succeeds or throws. The Reader overload never closes anything, so the caller keeps ownership of
 * that reader.
 */
package ixdefen.j3d.loader;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.URL;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.LoaderBase;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.java3d.loaders.Scene;

/**
 * 行単位のテキストデータからシーンを作るローダーの基底クラス
 * <p>
 * ファイル名、URL、Reader のどれからでも LineNumberReader にして
 * サブクラスの load(LineNumberReader) に渡す。
 */
public abstract class BasicLoader extends LoaderBase {

    /**
     * 読み込み
     * @param reader 読み込み元
     * @return シーン
     */
    protected abstract Scene load(LineNumberReader reader)
        throws FileNotFoundException, IncorrectFormatException, ParsingErrorException;

    @Override
    public Scene load(String fileName)
        throws FileNotFoundException, IncorrectFormatException, ParsingErrorException
    {
        LineNumberReader reader = new LineNumberReader(new FileReader(fileName));
        try {
            return load(reader);
        } finally {
            close(reader);
        }
    }

    @Override
    public Scene load(URL url)
        throws FileNotFoundException, IncorrectFormatException, ParsingErrorException
    {
        LineNumberReader reader;
        try {
            reader = new LineNumberReader(new InputStreamReader(url.openStream()));
        } catch (IOException e) {
            // An IOException from opening the URL, such as an unreachable host, is rethrown as
            // FileNotFoundException with the URL and the original message, because load declares
            // only the three loader exceptions.
            throw new FileNotFoundException(url + " " + e.getMessage());
        }
        try {
            return load(reader);
        } finally {
            close(reader);
        }
    }

    @Override
    public Scene load(Reader reader)
        throws FileNotFoundException, IncorrectFormatException, ParsingErrorException
    {
        // A reader that is already a LineNumberReader is passed on as it is, so its current line
        // count is kept rather than restarting from zero in a new wrapper.
        if (reader instanceof LineNumberReader) {
            return load((LineNumberReader) reader);
        }
        return load(new LineNumberReader(reader));
    }

    /**
     * 閉じる（失敗しても読み込み結果は変えない）
     */
    private static void close(Reader reader) {
        try {
            // An IOException from close is turned into the unchecked ParsingErrorException with
            // the same message.
            reader.close();
        } catch (IOException e) {
            throw new ParsingErrorException(e.getMessage());
        }
    }
}
