/*
 * Records the error counts from shapefile quality checks for one feature type, writes them as a
 * fixed-layout 13-column CSV report, and keeps one pass/fail summary table shared by all feature
 * types. Each count starts at -1, meaning the check was not run; result2 turns a negative count
 * into blank cells, and listUpdate treats a count of zero or more as run and above zero as failed.
 * The static summary table is empty until listRead loads it. listUpdate and listSave do nothing
 * until then, and listUpdate changes the table only in memory, so listSave must follow to write
 * it.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ixdefen.file.csv.CSVData;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;

public class SHPQualityCheckResult {

  /**
   * One name serves both for finding the summary table (in the output directory first, then as a
   * settings file) and for writing it back.
   */
  private static final String LIST_NAME = "判定結果一覧.csv";
  /**
   * Shared by every instance. It is null until listRead succeeds, and set back to null when a read
   * fails.
   */
  private static CSVData csvDataList;

  /**
   * Matched exactly against column 0 of the summary rows in listUpdate.
   */
  private String featureTypeName;

  /**
   * numberRecord is the total and divisor for every result1 row; numberAttribute is used only for
   * the attribute rows.
   */
  private int numberRecord, numberAttribute;

  // 定義域一貫性
  int countOutsideFile = -1;      // ファイルヘッダの座標が領域外
  int countOutsideRecord = -1;    // 単体図形上の範囲外
  int countCodeDomainOut = -1;    // CD_○○範囲外
  /**
   * Divisor for the undefined-code row. When it is above zero, the out-of-range row uses
   * numberRecord as its total; otherwise that row gets total 0 and stays blank.
   */
  int numberCodeDomainUndef = -1;
  int countCodeDomainUndef = -1;  // CD_○○範囲なし
  int countCoordInconsistency = -1; // 座標値間矛盾

  // フォーマット一貫性部分
  int countAttributeDef = -1;    // 主題属性名称の無し
  int countAttributeType = -1;   // 主題属性名称のデータ型
  int countAttributeLength = -1; // 主題属性名称の桁数
  int countAttributeDecimal = -1; // 主題属性名称の小数
  int countPolygonRotation = -1; // ポリゴンの向き
  int countPolygonClosed = -1;   // 始点と終点の一致
  int countPointCount = -1;    // 構成点数不足

  // 位相一貫性
  int countSelfIntersection = -1; // 自己交差（重複頂点)
  int countShortSegment = -1;   // 微小線分
  int countSharp = -1;        // トゲ
  int countSwitchBack = -1;     // スイッチバック
  int countKeyBend = -1;            // 鍵曲がり
  int countAreaOverlap = -1;          // 面交差（面タイプ間の重なり）
  int countLineIntersection = -1;       // 交差（線と線、線と面の交差）
  int countSmallPolygon = -1;       // 微小ポリゴン
  int countInteriorAngle = -1;      // ポリゴンの内角
  int countDuplicate = -1;         // ２重取得（同一地物の２重取得）

  /**
   * Stores only the totals, so every count stays -1 until a check sets it.
   */
  public SHPQualityCheckResult(String featureTypeName, int numberAttribute, int numberRecord) {
    this.featureTypeName = featureTypeName;
    this.numberAttribute = numberAttribute;
    this.numberRecord = numberRecord;
  }

  /**
   * 判定結果ファイルに出力する
   * @param dir ディレクトリ名
   * @param fileroot ファイル名（拡張子なし）
   * @param mainApp アプリケーション
   */
  void saveToFile(File dir, String fileroot, AppMediator mainApp) {
    // Overwrites dir/fileroot.csv. Only a failed open is caught. PrintStream does not throw on
    // write errors, so a write error after a successful open is still reported as saved.
    LandReport report = mainApp.getLandReport();
    File outputFile = new File(dir, fileroot + ".csv");
    try {
      FileOutputStream fos = new FileOutputStream(outputFile);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      PrintStream ps = new PrintStream(bos);

      // Closing is what flushes the buffered output; without close the file could stay empty or
      // cut short.
      saveToFile(ps);

      ps.close();

      report.report(Reportable.REPORT, outputFile.getAbsolutePath() + "を保存しました");
    } catch (FileNotFoundException ex) {
      // An open fails, for example, when another program holds the file locked.
      mainApp.showWarningDialog("", outputFile.getAbsolutePath() + "が保存できませんでした。他のアプリケーションで開かれている可能性があります");
    }
  }

  /**
   * 判定結果ファイルに出力する(Sub)
   * @param ps PrintStream
   */
  private void saveToFile(PrintStream ps) {
    // ヘッダー部分
    ps.println("品質要素,地物型名,品質副要素,検査分類,検査項目,検査内容,検査結果,,,,,,");
    // The first six columns describe the check. result1 and result2 append the last seven: total,
    // inspected, standard deviation, error count, error rate, required level and verdict.
    ps.println(",,,,,,総数,検査数,標準偏差,エラー数,誤率(%),要求水準(%),判定");

    // データ部分
    ps.println("完全性," + featureTypeName + ",過剰,地物の過剰,地物単位,原典資料に対する地物の過剰," + numberRecord + ",,,,,,");
    ps.println(",,漏れ,地物の漏れ,地物単位,原典資料に対する地物の漏れ," + numberRecord + ",,,,,,");

    // These rows are constants that always show 1 inspected, 0 errors and a pass; no field feeds
    // them.
    ps.println("論理一貫性," + featureTypeName + ",概念一貫性,ファイル形式,ファイルの存在,SHP,1,1,,0,0.00,0.00,合格");
    ps.println(",,,,,SHX,1,1,,0,0.00,0.00,合格");
    ps.println(",,,,,DBF,1,1,,0,0.00,0.00,合格");
    ps.println(",,,,読込不可(ヘッダー部),SHP,1,1,,0,0.00,0.00,合格");
    ps.println(",,,,,SHX,1,1,,0,0.00,0.00,合格");
    ps.println(",,,,,DBF,1,1,,0,0.00,0.00,合格");
    // Per-record rows repeat numberRecord as total and inspected but still always report zero
    // errors and a pass.
    ps.println(",,,,読込不可(レコード部),SHP," + numberRecord + "," + numberRecord + ",,0,0.00,0.00,合格");
    ps.println(",,,,,SHX," + numberRecord + "," + numberRecord + ",,0,0.00,0.00,合格");
    ps.println(",,,,,DBF," + numberRecord + "," + numberRecord + ",,0,0.00,0.00,合格");
    ps.println(",,,,ヘッダーサイズ情報,SHP,1,1,,0,0.00,0.00,合格");
    ps.println(",,,,,SHX,1,1,,0,0.00,0.00,合格");
    ps.println(",,,,,DBF,1,1,,0,0.00,0.00,合格");
    ps.println(",,,,SHPヘッダーサイズ情報,SHP情報," + numberRecord + "," + numberRecord + ",,0,0.00,0.00,合格");
    ps.println(",,,ファイル互換,個数の矛盾,SHP、SHX間,1,1,,0,0.00,0.00,合格");
    ps.println(",,,,,SHP、DBF間,1,1,,0,0.00,0.00,合格");
    ps.println(",,,,,SHX、DBF間,1,1,,0,0.00,0.00,合格");
    ps.println(",,,,コンテンツ長の矛盾,レコードヘッダーのコンテンツ長," + numberRecord + "," + numberRecord + ",,0,0.00,0.00,合格");
    ps.println(",,定義域一貫性,領域内座標,ファイルヘッダ,座標が領域外" + result1(countOutsideFile));
    ps.println(",,,,,Z座標が領域外,,,,,,,");
    ps.println(",,,,,M座標が領域外,,,,,,,");
    ps.println(",,,,点番号,単体図形上の領域外" + result1(countOutsideRecord));
    ps.println(",,,,,単体図形上の領域外(Z座標),,,,,,,");
    ps.println(",,,,,単体図形上の領域外(M座標),,,,,,,");
    // Example: numberCodeDomainUndef=3, numberRecord=50, countCodeDomainOut=2 gives total 50, 2
    // errors, and a rate of 2*100/50 = 4.0 shown to two places, so the verdict is 不合格.
    ps.println(",,,属性の範囲,主題属性名称,CD_○○の定義外" + result2(numberCodeDomainUndef > 0 ? numberRecord : 0, countCodeDomainOut));
    ps.println(",,,,,CD_○○の定義なし" + result2(numberCodeDomainUndef, countCodeDomainUndef));
    ps.println(",,,座標の比較,座標値の矛盾,SHP、DBF間" + result1(countCoordInconsistency));
    ps.println(",,フォーマット一貫性,地物型コード,名前の存在,地物型コード,1,1,,0,0.00,0.00,合格");

    // Attribute
    ps.println(",,,主題属性,データ型,主題属性名称の有無" + result2(numberAttribute, countAttributeDef));
    ps.println(",,,,,主題属性名称のデータ型" + result2(numberAttribute, countAttributeType));
    ps.println(",,,,,主題属性名称の桁数" + result2(numberAttribute, countAttributeLength));
    ps.println(",,,,,主題属性名称の小数" + result2(numberAttribute, countAttributeDecimal));

    ps.println(",,,,データ型の向き,ポリゴンの向き" + result1(countPolygonRotation));
    ps.println(",,,,データ型の始終点不一致,始点と終点の一致" + result1(countPolygonClosed));
    ps.println(",,,,データ型の構成点数不足,構成点数不足" + result1(countPointCount));
    // Rows with no backing count are written with all seven result cells blank.
    ps.println(",,位相一貫性,線の連続性,線の連続性,線の連続性,,,,,,,");
    ps.println(",,,線のねじれ,自己交差,自己交差、重複頂点" + result1(countSelfIntersection));

    ps.println(",,,,微小線分,微小線分" + result1(countShortSegment));
    ps.println(",,,,トゲ,トゲ" + result1(countSharp));
    ps.println(",,,,スイッチバック,スイッチバック" + result1(countSwitchBack));
    ps.println(",,,,鍵曲がり,鍵曲がり" + result1(countKeyBend));
    ps.println(",,,,微小ポリゴン,微小ポリゴン" + result1(countSmallPolygon));
    ps.println(",,,,ポリゴンの内角,ポリゴンの内角" + result1(countInteriorAngle));
    // エリアの重なり
    ps.println(",,,エリアの重なり,面交差,面タイプ間の重なり" + result1(countAreaOverlap));
    // LineIntersection
    ps.println(",,,線交差,交差,線と線、線と面の交差" + result1(countLineIntersection));
    // ２重取得
    ps.println(",,,２重取得,２重取得,同一地物の２重取得" + result1(countDuplicate));

    // 位置正確度
    ps.println("位置正確度," + featureTypeName + ",絶対位置正確度,現地測量と比較,標準偏差,標準偏差,,,,,,,");
    ps.println(",,,,標準偏差の2R以上の数,標準偏差の2R以上の数,,,,,,,");
    ps.println(",,,元資料と比較,標準偏差,標準偏差," + numberRecord + ",,,,,,");
    ps.println(",,,,標準偏差の2R以上の数,標準偏差の2R以上の数," + numberRecord + ",,,,,,");
    ps.println(",,,元資料と比較(DEM),標準偏差,標準偏差,,,,,,,");
    ps.println(",,,,標準偏差の2R以上の数,標準偏差の2R以上の数,,,,,,,");
    ps.println(",,相対位置正確度,現地測量と比較,標準偏差,標準偏差,,,,,,,");
    ps.println(",,,,標準偏差の2R以上の数,標準偏差の2R以上の数,,,,,,,");
    ps.println(",,,元資料と比較,標準偏差,標準偏差,,,,,,,");
    ps.println(",,,,標準偏差の2R以上の数,標準偏差の2R以上の数,,,,,,,");

    // 主題正確度
    ps.println("主題正確度," + featureTypeName + ",分類の正確性,分類,地物型名,地物型名が正しいか," + numberRecord + ",,,,,,");
    ps.println(",,,,主題属性名称,正しい属性のセット," + numberRecord + ",,,,,,");
    ps.println(",,非定量的属性の正確性,,主題属性の名称,名称の正しさ," + numberRecord + ",,,,,,");
    ps.println(",,定量的属性の正確性,,主題属性の数値,数値の正しさ," + numberRecord + ",,,,,,");
  }

  /**
   * 結果記述
   * @param count エラー数
   * @return 結果の書式
   */
  private String result1(int count) {
    // Uses the record count as both the total and the inspected number.
    return result2(numberRecord, count);
  }

  /**
   * 結果記述
   * @param num サンプル数
   * @param count エラー数
   * @return 結果の書式
   */
  private String result2(int num, int count) {
    // A negative count means the check was not run, and num <= 0 would divide by zero; both cases
    // produce blank cells. Example: num=200, count=5 gives rate 5*100.0/200 = 2.5, required level
    // 0 and 不合格. Because the required level is always 0, any error fails the row.
    if (count >= 0 && num > 0) {
      return "," +
      		num +
          "," +
          num +
          ",," +
          count +
          "," +
          (count == 0 ? "0" : Fmt.fmt(count * 100.0 / num, 2)) +
          ",0,"
          + (count == 0 ? "合格" : "不合格");
    }
    else {
      // Seven empty fields, so the row still has 13 columns.
      return ",,,,,,,";
    }
  }

  // 一覧ファイル関連＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋

  static void listRead(File dir, AppMediator mainApp) {
    // A list already in the output directory wins over the settings copy, so an earlier run's
    // verdicts are read back and updated.
    File file = new File(dir, LIST_NAME);
    if (!file.exists()) {
      file = RunEnvironment.getSettingFile(LIST_NAME, mainApp.getLandReport());
    }
    if (!file.exists()) {
      // When neither file exists, csvDataList is left as it was, so a list loaded earlier stays in
      // use.
      ErrorLog.println("SHPQualityCheckResult::listInitilize no file");
      return;
    }
    // Replaces any list loaded earlier.
    csvDataList = new CSVData();
    boolean flag = csvDataList.readCsvFile(file.getAbsolutePath(), file.getName(), mainApp.getLandReport());
    if (!flag) {
      mainApp.showWarningDialog("", file.getAbsolutePath() + "がリードできず、" + LIST_NAME + "が作成できません");
      // Clearing the table makes listUpdate and listSave skip, so a half-read table is never
      // written back.
      csvDataList = null;
      return;
    }
  }

  static void listSave(File dir, AppMediator mainApp) {
    if (csvDataList == null) {
      ErrorLog.println("SHPQualityCheckResult::listSave null csvDataList");
      return;
    }
    if (!dir.exists()) {
      // mkdir creates only the last directory level, and its result is not checked. A missing
      // parent then shows up as the warning dialog below.
      dir.mkdir();
    }
    LandReport report = mainApp.getLandReport();
    File file = new File(dir, LIST_NAME);
    try {
      FileOutputStream fos = new FileOutputStream(file);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      PrintStream ps = new PrintStream(bos);

      csvDataList.print(ps);

      // Closing flushes the buffered rows to disk.
      ps.close();

      report.report(Reportable.REPORT, file.getAbsolutePath() + "を保存しました");
    } catch (FileNotFoundException ex) {
      mainApp.showWarningDialog("", file.getAbsolutePath() + "が更新できませんでした。他のアプリケーションで開かれている可能性があります");
    }
  }

  static void listUpdate(SHPQualityCheckResult shpResult, AppMediator mainApp) {
    if (csvDataList == null) {
      Chk.wrt("SHPQualityCheckResult::listUpdate null csvDataList");
      return;
    }
    LandReport report = mainApp.getLandReport();
    // Stays -1 unless a row is found. The scan checks every row, header rows included, skips empty
    // names, and stops at the first exact match.
    int r = -1;
    int rmax = csvDataList.getRowCount();
    // nameが該当するものがあるかを見る
    for (int i = 0; i < rmax; i++) {
      String name = csvDataList.getString(i, 0);
      if (name != null && name.length() > 0) {
        if (name.compareTo(shpResult.featureTypeName) == 0) {
          r = i;
          break;
        }
      }
    }
    if (r == -1) {
      // 見つからない場合には、エントリー作成
      report.report(Reportable.WARNING, "地物型名[" + shpResult.featureTypeName + "]が「判定結果一覧.csv」にないので行を追加します");
      csvDataList.appendRow();
      // The new row is addressed by rmax, the row count taken before appending.
      r = rmax;
      csvDataList.setString(r, 0, shpResult.featureTypeName);
    }

    // 各要素について合否判定
    // 定義域一貫性
    boolean fileok = true;
    // Only a positive count fails the domain group; an unrun check (-1) does not.
    if (shpResult.countOutsideFile > 0) {
      fileok = false;
    }
    if (shpResult.countOutsideRecord > 0) {
      fileok = false;
    }
    if (shpResult.countCodeDomainOut > 0) {
      fileok = false;
    }
    if (shpResult.countCodeDomainUndef > 0) {
      fileok = false;
    }
    if (shpResult.countCoordInconsistency > 0) {
      fileok = false;
    }

    // 定義域一貫性の検査を一つでも実施したか
    boolean definitionDiff = false;
    // When none of the five domain checks ran, column 6 gets null instead of a verdict.
    if (shpResult.countOutsideFile >= 0) {
      definitionDiff = true;
    }
    if (shpResult.countOutsideRecord >= 0) {
      definitionDiff = true;
    }
    if (shpResult.countCodeDomainOut >= 0) {
      definitionDiff = true;
    }
    if (shpResult.countCodeDomainUndef >= 0) {
      definitionDiff = true;
    }
    if (shpResult.countCoordInconsistency >= 0) {
      definitionDiff = true;
    }

    //B 論理一貫性
    boolean attributeDiff = (
        shpResult.countAttributeDef > 0 || // 主題属性名称の無い地物
        shpResult.countAttributeType > 0 || // 主題属性名称のデータ型
        shpResult.countAttributeLength > 0 || // 主題属性名称の桁数
        shpResult.countAttributeDecimal > 0 || // 主題属性名称の小数部
        shpResult.countPolygonRotation > 0 || // Polygon向き
        shpResult.countPolygonClosed > 0 || // Polygon始終点一致
        shpResult.countPointCount > 0 // 構成点数不足
    );
    // 位相一貫性にエラーがあるか
    boolean topologyError = (shpResult.countSelfIntersection > 0 // 自己交差(重複頂点?)
        || shpResult.countShortSegment > 0 //微小線分
        || shpResult.countSharp > 0 // トゲ
        || shpResult.countSwitchBack > 0 // スイッチバック(スパイク)
        || shpResult.countKeyBend > 0 // 鍵曲がり
        || shpResult.countSmallPolygon > 0 // 微小ポリゴン
        || shpResult.countInteriorAngle > 0 // ポリゴンの内角
        || shpResult.countAreaOverlap > 0 // 面交差
        || shpResult.countLineIntersection > 0 // 線交差
        || shpResult.countDuplicate > 0); // ２重取得
    // 位相一貫性の検査を一つでも実施したか
    boolean topologyDiff = (shpResult.countSelfIntersection >= 0 // 自己交差(重複頂点?)
        || shpResult.countShortSegment >= 0 //微小線分
        || shpResult.countSharp >= 0 // トゲ
        || shpResult.countSwitchBack >= 0 // スイッチバック(スパイク)
        || shpResult.countKeyBend >= 0 // 鍵曲がり
        || shpResult.countSmallPolygon >= 0 // 微小ポリゴン
        || shpResult.countInteriorAngle >= 0 // ポリゴンの内角
        || shpResult.countAreaOverlap >= 0 // 面交差
        || shpResult.countLineIntersection >= 0 // 線交差
        || shpResult.countDuplicate >= 0); // ２重取得

    // 総合判定
    boolean allok = true;
    // The overall verdict in columns 4 and 16 is built from attributeDiff, topologyError and fileok.
    if (attributeDiff) {
      // An unrun check never makes allok false: definitionDiff and topologyDiff only decide
      // whether columns 6 and 8 get a verdict.
      allok = false;
    }
    if (topologyError) {
      allok = false;
    }
    if (!fileok) {
      allok = false;
    }

    // 検査項目作成
    csvDataList.setString(r, 4, (allok) ? "合格" : "不合格");
    // Always a pass, matching the constant rows in the detailed report.
    csvDataList.setString(r, 5, "合格");

    if (definitionDiff) {
      csvDataList.setString(r, 6, fileok ? "合格" : "不合格");
    }
    else {
      csvDataList.setString(r, 6, null);
    }
    // Unlike columns 6 and 8, this column has no "ran" test, so attribute checks that were all
    // skipped still show 合格.
    csvDataList.setString(r, 7, (attributeDiff) ? "不合格" : "合格");
    if (topologyDiff) {
      csvDataList.setString(r, 8, (topologyError) ? "不合格" : "合格");
    }
    else {
      csvDataList.setString(r, 8, null);
    }
    // Repeats the overall verdict from column 4.
    csvDataList.setString(r, 16, (allok) ? "合格" : "不合格");

    // The table is changed only in memory; listSave must be called to write it.
    return;
  }
}
