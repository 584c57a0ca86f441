/*
 * Reads XML file metadata: the encoding named on a file's first line (from a plain file or a zip
 * entry), whether a file starts with the XML header bytes, and every .xml file under a folder
 * tree. Both public encoding readers read only the first line and pass it to one shared private
 * parser. Problems are reported as warnings through the Reportable and return null instead of
 * throwing.
 */
package ixdefen.file.xml;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class XMLFileUtil {

  // XML通用するもの
  private static final String ATTR_NAME_ENCODING = "encoding";


  /**
   * .xmlファイル名の先頭行の[encoding]の値を返します
   */
  public static final String getEncodingFromXmlFile(File xmlFile, Reportable m) {
    try {
      // FileReader decodes with the platform default charset, which is fine for the ASCII
      // declaration line.
      FileReader fr = new FileReader(xmlFile);
      BufferedReader br = new BufferedReader(fr);
      String line = br.readLine();
      br.close();

      // Passes the absolute path so any parser warning names the file.
      return getEncodingFromXmlFile(line, xmlFile.getAbsolutePath(), m);
    }
    catch (FileNotFoundException e) {
      m.report(Reportable.WARNING, xmlFile.getAbsolutePath() + "が見つかりません");
      return null;
    }
    catch (IOException e) {
      m.report(Reportable.WARNING, xmlFile.getAbsolutePath() + "のリードでエラーが発生しました");
      return null;
    }
  }

  /**
   * .xmlファイル名の先頭行の[encoding]の値を返します
   */
  public static final String getEncodingFromXmlFile(ZipFile zipFile, ZipEntry zipEntry, Reportable m) {
    // [例] ../examples.zipのein\timestamp.xml
    String path = zipFile.getName() + "の" + zipEntry.getName();
    try {
      // ZipFile の内部ファイルへの InputStream を取得
      InputStream is = zipFile.getInputStream(zipEntry);
      // それを デコード?する InputStreamReader の生成
      InputStreamReader isr = new InputStreamReader(is);
      // そして それを BufferedReader でバッファリングする
      BufferedReader br = new BufferedReader(isr);
      String line = br.readLine();
      br.close();

      return getEncodingFromXmlFile(line, path, m);
    }
    catch (FileNotFoundException e) {
      m.report(Reportable.WARNING, path + "が見つかりません");
      return null;
    }
    catch (IOException e) {
      m.report(Reportable.WARNING, path + "のリードでエラーが発生しました");
      return null;
    }
  }

  private static String getEncodingFromXmlFile(String firstLine, String fileName, Reportable m) {
    // A null first line (empty file) takes the same missing-encoding warning path.
    int encIdx = firstLine == null ? -1 : firstLine.indexOf(ATTR_NAME_ENCODING);
    if (encIdx < 0) {
      m.report(Reportable.WARNING, fileName + "の最初の行に[" + ATTR_NAME_ENCODING + "]がありません");
      return null;
    }
    // Skips the attribute name plus two characters, assuming `="` or `='` with no spaces. For
    // `<?xml version="1.0" encoding="UTF-8"?>` the remainder is `UTF-8"?>`, the first `"` is at 5,
    // and the result is UTF-8.
    String encStr = firstLine.substring(encIdx + ATTR_NAME_ENCODING.length() + 2, firstLine.length());
    int sepIdx = encStr.indexOf('"');
    // A double quote is searched first; a single quote is used only when no double quote follows.
    if (sepIdx < 0)
      sepIdx = encStr.indexOf('\'');
    if (sepIdx < 0) {
      m.report(Reportable.WARNING,
          fileName + "の最初の行の[" + ATTR_NAME_ENCODING + "]が解読できません");
      return null;
    }
    return encStr.substring(0, sepIdx);
  }


  // file が .xml であるかどうかを調べます (先頭が "<?xml" かどうかで判断)
  public static boolean isXmlFile(File file) {
    final String XML_HEADER_STRING = "<?xml";
    // The header is compared as bytes in the default charset, so "<?xml" is five bytes.
    byte[] byteArray = XML_HEADER_STRING.getBytes();

    DataInputStream dis = null;
    try {
      FileInputStream fis = new FileInputStream(file);
      BufferedInputStream bis = new BufferedInputStream(fis);
      dis = new DataInputStream(bis);

      // A file shorter than five bytes hits end of stream, which DataInputStream reports as an
      // IOException, so it returns false.
      for (int i = 0; i < byteArray.length; i++) {
        if (dis.readByte() != byteArray[i]) {
          Chk.wrt("XMLFileUtil::isXmlFile not xml " + file.getAbsolutePath());
          return false;
        }
      }
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
      ErrorLog.println("XMLFileUtil::isXmlFile FileNotFoundException");
      return false;
    }
    catch (IOException e) {
      e.printStackTrace();
      return false;
    }
    finally {
      // Closing the outer stream also closes the wrapped buffered and file streams, on every
      // return path.
      if (dis != null) {
        try {
          dis.close();
        }
        catch (IOException e1) {
          e1.printStackTrace();
        }
      }
    }
    // Reached only when all five leading bytes match.
    return true;
  }

  /**
   * folderの再帰的にxmlファイルを探します。
   */
  public static final File[] listupXmlFilesNest(
      File folder, Reportable m) {

    if (!folder.exists()) {
      if (m != null)
        m.report(Reportable.WARNING, folder.getAbsolutePath() + " フォルダがありません");
      return null;
    }

    // 初期容量を指定してArrayListインスタンスを作成
    ArrayList xmlFileList = new ArrayList(10000);
    // The recursive walk fills the list in place.
    listupXmlFilesNestSub(folder, xmlFileList);

    if (xmlFileList.isEmpty()) {
      if (m != null)
        m.report(
            Reportable.WARNING, folder.getAbsolutePath() + " フォルダ以下に.xmlファイルがありません");
      return null;
    }

    // Copies the raw list into a typed File array for callers.
    Object[] objTmp = xmlFileList.toArray();
    File[] xmlFiles = new File[objTmp.length];
    System.arraycopy(objTmp, 0, xmlFiles, 0, objTmp.length);

    return xmlFiles;
  }

  private static void listupXmlFilesNestSub(File f, ArrayList xmlFileList) {

    // listFiles returns null for a non-directory or an I/O error, which ends this branch silently.
    File[] files = f.listFiles();

    if (files == null)
      return;

    for (int i = 0; i < files.length; i++) {

      // 無限ループを避けられない可能性があるが…
      if (files[i].isDirectory()) {
        listupXmlFilesNestSub(files[i], xmlFileList);
      }
      else if (files[i].isFile()) {
        // Only regular files are checked, so a directory whose name ends in .xml is searched,
        // never listed.
        if (StringUtil.isSameExtension(files[i].getName(), "xml"))
          xmlFileList.add(files[i]);
      }

    }

  }


}
