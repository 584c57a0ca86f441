/*
 * Runs lot-name placement for every placeable parcel in a set of SIM and LF2 data as a measurable
 * background task. A first pass totals the placeable parcels from each data set's count. A second
 * pass calls placingText on each qualifying parcel and advances currentCount. Between parcels the
 * loop checks isCanceled, which stopTask sets from another thread. getProgress and getActivity
 * read these counters while the task runs.
 */
package ixdefen.file.sim;

import java.util.ArrayList;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.util.ErrorLog;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;

public class SIMPlacing implements Measurable{

  protected long currentCount = 0;
  protected long totalCount   = 0;

  /**
   * stopTask sets this, and the loops check it after each placed parcel.
   */
  protected boolean isCanceled = false;

  /**
   * This becomes true whenever processPlacing exits, and from then on getProgress reports 100.
   */
  protected boolean isDone = false;



/**************************************************************************/
/**************************************************************************/

  public boolean processPlacing(
    double         textVerticalSize,
    double         textHorizontalSize,
    SIMData[]      simData,
    LF2Data[]      lf2DataList,
    Reportable  reporter
  ){
    try{
      return processMain(
        textVerticalSize,
        textHorizontalSize,
        simData,
        lf2DataList,
        reporter
      );
    }finally{
      // Because isDone is set in finally, a cancel, a false result or an exception all end with
      // progress at 100.
      isDone = true;
    }
  }

  private boolean processMain(
    double         textVerticalSize,
    double         textHorizontalSize,
    SIMData[]      simData,
    LF2Data[]      lf2DataList,
    Reportable  reporter
  ){
    // The total comes from each data set's getCountCanPlacing, and currentCount is measured
    // against it for the progress rate.
    totalCount = 0;
    if(simData != null){
      int end = simData.length;
      for(int i=0; i<end; i++){
        totalCount += simData[i].getCountCanPlacing();
      }
    }

    if(lf2DataList != null){
      int end = lf2DataList.length;
      for(int i=0; i<end; i++){
        totalCount += lf2DataList[i].getCountCanPlacing();
      }
    }
    
    if(totalCount == 0){
      // With nothing to place, no parcel is touched and the result is false.
      return false;
    }
    
    currentCount = 0;
    if(simData != null){
      for(SIMData d: simData){
        ArrayList<SIMField> list = d.getFieldList();
        
        int end = list.size();
        if(end ==0){
          continue;
        }
        Object[] fields = list.toArray();
        for(int i=0; i<end; i++){
          SIMField field  = (SIMField)fields[i];

          // Skipped parcels do not advance currentCount.
          if(field.canPlacing() == false){
            continue;
          }

          // 文字配置処理
          field.placingText(
              textVerticalSize,
              textHorizontalSize
            );
          
          currentCount++;


          // Cancellation is seen only after the current parcel finishes. Parcels placed before
          // that keep their results.
          if(isCanceled){
            reporter.report(Reportable.WARNING,
                            "キャンセルされました");
            return false;
          }
          
        }
      }
    }

    if(lf2DataList != null){
      int endFile = lf2DataList.length;
      for(int i=0; i<endFile; i++){
        
        // Each LF2 file contributes three lists in turn: the field list, the small list and the
        // big list. Deleted entries are skipped in each one.
        ArrayList<LF2Field>list = lf2DataList[i].getFieldList();
        
        int end = list.size();
        Object[] fields = list.toArray();
        for(int j=0; j<end; j++){
          LF2Field field = (LF2Field)fields[j];

          if(field.isDeleted()){
            continue;
          }

          if(field.canPlacing() == false){
            continue;
          }

          // 文字配置処理
          field.placingText(
              textVerticalSize,
              textHorizontalSize
            );
          
          currentCount++;


          if(isCanceled){
            reporter.report(Reportable.WARNING,
                            "キャンセルされました");
            return false;
          }
          
        }

        // This is the same loop body as the field list, applied to the small list.
        list = lf2DataList[i].getSmallList();
        
        end = list.size();
        fields = list.toArray();
        for(int j=0; j<end; j++){
          LF2Field field = (LF2Field)fields[j];

          if(field.isDeleted()){
            continue;
          }

          if(field.canPlacing() == false){
            continue;
          }

          // 文字配置処理
          field.placingText(
              textVerticalSize,
              textHorizontalSize
            );
          
          currentCount++;

          if(isCanceled){
            reporter.report(Reportable.WARNING,
                            "キャンセルされました");
            return false;
          }
          
        }

        list = lf2DataList[i].getBigList();
        
        end = list.size();
        // An empty big list is the last step for this file, so continue moves straight to the next
        // file.
        if(end ==0){
          continue;
        }
        fields = list.toArray();
        for(int j=0; j<end; j++){
          LF2Field field = (LF2Field)fields[j];

          if(field.isDeleted()){
            continue;
          }

          if(field.canPlacing() == false){
            continue;
          }

          // 文字配置処理
          field.placingText(
              textVerticalSize,
              textHorizontalSize
            );
          
          currentCount++;

          if(isCanceled){
            reporter.report(Reportable.WARNING,
                            "キャンセルされました");
            return false;
          }
          
        }

      }
    }
    
    return true;
  }
  /**
  * 処理の進行状況を表示するための進捗率を返す。
  */
  @Override
  public int getProgress() {
    int progress;

    if(isDone){
      progress = 100;
    }else if(totalCount == 0){
      ErrorLog.println("SIMPlacing::getProgress 0 totalCount");
      progress = 100;
    }else{
      // The rate is capped at 99 until isDone is set. For example, 37 of 40 gives 92, and 40 of 40
      // would give 100 but shows 99.
      long rate = currentCount * 100 / totalCount;
      if(rate >= 100){
        rate = 99;
      }
      progress = (int)rate;
    }


    return progress;
  }

  /**
  * 処理の進行状況を表示するための文字列を返す。
  */
  @Override
  public String getActivity() {
    String activity;

    // Before the total is known, or when it is 0, no activity text is returned.
    if(totalCount == 0){
      ErrorLog.println("SIMPlacing::getActivity 0 totalCount");
      activity = null;
    }else{
      // The text combines the same capped rate with the raw counts, for example "92%   37 / 40".
      long rate = currentCount * 100 / totalCount;
      if(rate >= 100){
        rate = 99;
      }
      activity = rate + "%   " + currentCount + " / " + totalCount;
    }


    return activity;
  }

  /**
  * 処理の停止<br>
  * 他スレッドからのキャンセルによる停止。
  */
  @Override
  public void stopTask() {
    // The flag only takes effect at the next cancellation check in processMain.
    isCanceled = true;
  }
}
