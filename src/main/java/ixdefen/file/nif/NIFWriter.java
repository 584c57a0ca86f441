package ixdefen.file.nif;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.util.ColumnFormat;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;

/**
 * NIFライタークラス
 */
public class NIFWriter implements Measurable {

  /** 現在の要素数 */
  private long currentCount = 0L;
  /** 要素数合計 */
  private long totalCount = 0L;
  /** 中止フラグ */
  private boolean isCanceled = false;
  /** 出力完了フラグ */
  private boolean isReadDone = false;
  
  /**
   * コンストラクタ
   */
  public NIFWriter(){}

  
  /**
   * NIFファイル出力
   * 
   * @param nifFileName
   *          NIFファイル名
   * @param nifData
   *          NIFデータ
   * @param report
   *          Reportable
   * @param from2500
   *          8要素ごとに1要素を出力しないならtrue
   * @return 処理結果
   */
  public final boolean writeNifFile(String nifFileName,
                                    NIFData nifData,
                                    Reportable report,
                                    boolean from2500) {
    // With no elements, a level 4 message is reported and false is returned before any file is
    // opened.
    int nifElemCount = nifData.countElem();
    if (nifElemCount < 1) {
      report.report(Reportable.WARNING,
              "ファイル" + nifFileName + "出力で、データがありません");
      return false;
    }

    // Denominator for getProgress and getActivity.
    this.totalCount = nifElemCount;
    Object[] nifElemObjArray = nifData.getElementArray();

    // One set of formatters is shared by the header and every element so their columns line up.
    ColumnFormat labelFmt = new ColumnFormat(4);
    ColumnFormat numberFmt = new ColumnFormat(6);
    ColumnFormat xyzFmt = new ColumnFormat(13, 3);

    File nifFile = new File(nifFileName);

    try {
      FileOutputStream fos = new FileOutputStream(nifFileName);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      PrintStream writer = new PrintStream(bos);
      nifData.writeNifHeader(writer, labelFmt, numberFmt, xyzFmt);
      for (int elmIdx = 0; elmIdx < nifElemCount; elmIdx++) {
        NIFElem  elem  = (NIFElem)nifElemObjArray[elmIdx];
        // Counted before the deleted check, so skipped elements still advance progress.
        this.currentCount++;
        if (elem.isDeleted()){
          continue;
        }
        //8要素ごとに1要素を出力しない
        if (from2500){
          // Uses the array index, not the count of written elements, so deleted elements still
          // hold positions. With 20 elements, indexes 7 and 15 are left out.
          if ((elmIdx + 1) % 8 != 0){
            elem.writeToFile(writer, labelFmt, numberFmt, xyzFmt);
          }
        }else{ //通常の場合
          elem.writeToFile(writer, labelFmt, numberFmt, xyzFmt);
        }
      }

      writer.close();
      
      // The reported count is the full element count, including deleted and skipped ones.
      report.reportSave(nifFile, "要素数=" + Fmt.insertComma(nifElemCount));

      return  true;
    } catch (FileNotFoundException e) {
      report.report(Reportable.WARNING,
              "ファイル" + nifFileName + "を開くことができません");
      return false;
    } catch (IOException e) {
      report.report(Reportable.WARNING,
              "ファイル" + nifFileName + "の書き出しで何らかの問題が発生しました");
      return false;
    } finally {
      // Set even on failure, so getProgress reads 100 once writing stops.
      this.isReadDone = true;
    }
  }


  //////// Measurable ////////
  /**
   * 進捗率取得
   */
  public int getProgress() {
    if (this.isReadDone){
      return 100;
    }
    if (this.totalCount == 0)
      return 0;
    // Held at 99 until done. For example, 50 of 200 gives 25.
    long progress = this.currentCount * 100 / this.totalCount;
    if (progress >= 100)
      progress = 99;
    return (int) progress;
  }
  //進捗状況を文字列で取得
  public String getActivity(){
    if (this.totalCount == 0){
      return "0%";
    }
    // Not capped, so this can show 100% before getProgress does.
    long progress = this.currentCount * 100 / this.totalCount;
    return progress + "%";
  }
  //進捗状況読み取り停止指示
  public void stopTask(){
    this.isCanceled = true;
  }

}
