/*
 * An Action that also serves as a progress source for MonitorMulti, through public fields that the
 * task code writes directly. getProgress turns the two counts into a percentage. That percentage
 * stops at 99 until measureProcessDone is set, so the monitor closes only when the task declares
 * itself done. getActivity supplies the two text lines, and stopTask sets the cancel flag that the
 * task reads through isCanceled. measureInitialize resets everything for another run.
 */
package ixdefen.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//----------------------------------------------------------------
public class MeasurableAction extends AbstractAction implements MeasurableMulti {
//----------------------------------------------------------------

  private static final long serialVersionUID = 1L;

  /**
   * Volatile, because the flag is written by the task and read by a different thread, such as the
   * MonitorMulti timer on the event thread.
   */
  public volatile boolean  measureProcessDone;
  public String   measureString0;
  public String   measureString1;
  public long     measureCountAll;
  public long     measureCountCurrent;
  /**
   * Set by stopTask when the progress dialog is canceled, and read by the task through isCanceled.
   */
  public volatile boolean  measureCanceled;

  //------------------------------
  public MeasurableAction(String name){
  //------------------------------
    super(name);
  }
  //------------------------------
  public void actionPerformed(ActionEvent e){
  //------------------------------
  }
   /**
    * 使いきり時の初期化
    */
  //---------------------------------
  public void measureResetStringAndCount(){
  //---------------------------------
    measureString0=null;
    // Unlike measureInitialize, this leaves measureProcessDone and measureCanceled unchanged.
    measureString1=null;
    measureCountAll=0L;
    measureCountCurrent=0L;
  }
  /**
    * 使いきり時の初期化
    */
  //---------------------
  public void measureInitialize(){
  //---------------------
    measureProcessDone=false;
    // Clears both flags as well, so a canceled or finished action can run again.
    measureString0=null;
    measureString1=null;
    measureCountAll=0L;
    measureCountCurrent=0L;
    measureCanceled=false;
  }
  //---------------------------
  public boolean isCanceled(){
  //---------------------------
    return measureCanceled;
  }
  //---------------------------
  public int getProgress(){
  //---------------------------
    int progress=0;
    // Only the done flag yields 100, which is the value MonitorMulti treats as finished.
    if(measureProcessDone){
      progress=100;
    }else{
      if(measureCountAll==0){
        progress=0;
      }else{
        // The product is computed in long, which avoids int overflow. For example, 50 of 200 gives
        // 25. Reaching 200 of 200 would give 100, but it is capped at 99 below so the dialog stays
        // open until done.
        progress=(int)(measureCountCurrent*100L/measureCountAll);
        if(progress>=100){
          progress=99;
        }
      }
    }
    return progress;
  }
  //------------------------------------------
  public String getActivity(int stringIndex){
  //------------------------------------------
    String ret;
    if(stringIndex == 0){
      ret=measureString0;
    }else{
      if(measureCountAll==0){
        // A single space is returned while no total is set, which avoids dividing by zero.
        ret=" ";
      }else{
        int parcent=(int)(measureCountCurrent*100L/measureCountAll);
        ret=(measureString1==null?"":measureString1)+" "+parcent+"%";
      }
    }
    return ret;
  }

  /**
   * MonitorMultiにてprogressDialogのCancelが押されたことを通知するのに使う
   */
  //------------------------
  public void stopTask(){
  //------------------------  
    measureCanceled  = true;
  }
//------------------------------
}//// End of MeasurableAction:
//------------------------------
