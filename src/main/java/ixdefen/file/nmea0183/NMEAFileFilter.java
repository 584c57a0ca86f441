/*
 * Selects files with the nmea extension in two places. accept and getDescription serve a Swing
 * file chooser, while the static listNmeaFiles scans one folder directly. The two use different
 * tests: accept compares the lowercased text after the last dot, and listNmeaFiles relies on
 * StringUtil.isSameExtension.
 */
package ixdefen.file.nmea0183;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * NMEAファイルフィルタクラス
 */
public class NMEAFileFilter extends FileFilter {

  /** NMEAログ拡張子 */
  final static String STRING_NMEA = "nmea";

  /** コンストラクタ */
  public NMEAFileFilter(){
  }

  /** ファイル拡張子が一致する場合にtrueを返す */
  public boolean accept(File linkFile) {
    // Directories pass so the file chooser still shows them and lets the user browse into them.
    if (linkFile.isDirectory()) {
      return true;
    }
    String entryFileName = linkFile.getName();
    String extensionString = "";
    int pos = entryFileName.lastIndexOf('.');

    // pos > 0 rejects names whose only dot comes first, such as ".nmea", and the upper bound
    // rejects a trailing dot; "track.NMEA" has pos 5, its extension "NMEA" lowercases to "nmea",
    // and it is accepted.
    if (pos > 0 && pos < (entryFileName.length() - 1)) {
      //拡張子を小文字にする
      extensionString = entryFileName.substring(pos + 1).toLowerCase();
      if (STRING_NMEA.equals(extensionString)) {
        return true;
      }
      return  false;
    }
    //拡張子が無い場合
    return false;
  }

  //ファイル選択ダイアログに表示する説明を返す
  public String getDescription() {
    return "NMEAファイル (*.nmea)";
  }

  /**
   * NMEAファイルリスト取得
   * 
   * @param nmeaDir
   *          NMEAファイルのあるフォルダ
   * @param report
   *          Reportable
   * @return NMEAファイルリスト抽出結果
   */
  public final static File[] listNmeaFiles(
                                          final File nmeaDir,
                                          final Reportable report){
    //ファイル・ディレクトリがない場合
    if (!nmeaDir.exists()){
      // Each failure reports its own warning and returns null, never an empty array. The checks
      // run in this order: existence, directory, empty listing, no matching file.
      report.report(Reportable.WARNING,
        "フォルダ[" + nmeaDir.getAbsolutePath() + "]がありません");
      return null;
    }
    //ディレクトリでない場合
    if (!nmeaDir.isDirectory()){
      report.report(Reportable.WARNING,
        "[" + nmeaDir.getAbsolutePath() + "]はフォルダではありません");
      return null;
    }
    File[] fileArray = nmeaDir.listFiles();

    //フォルダにファイルがない場合
    if ((fileArray == null) || (fileArray.length == 0)){
      report.report(Reportable.WARNING,
        "フォルダ[" + nmeaDir.getAbsolutePath() + "]にファイルがありません");
      return null;
    }
    ArrayList<File> alFile = new ArrayList<File>(fileArray.length);
    //フォルダ内にあるファイルの数だけループ
    for (int i = 0; i < fileArray.length; i++){
      // Only the direct entries of the folder are examined; subfolders are not searched.
      if (StringUtil.isSameExtension(fileArray[i].getName(), STRING_NMEA)){
        alFile.add(fileArray[i]);
      }
    }
    //ArrayListからFile[]に変換
    int lenVec = alFile.size();
    if (lenVec == 0){
      report.report(Reportable.WARNING,
        "フォルダ[" + nmeaDir.getAbsolutePath() + "]に.nmeaファイルがありません");
      return null;
    }
    // toArray gives Object[], so the entries are copied into a File[] of the same length.
    Object[] s = alFile.toArray ();
    File[] retAry = new File[lenVec];
    System.arraycopy(s, 0, retAry, 0, lenVec);
    return retAry;
  }

}
