/*
 * A progress source for MonitorMulti, with its state kept in protected fields and set through
 * methods. A task thread typically calls initialize, setCountAll, then setCountCurrent or
 * incrementCountCurrent, and finally setProcessDone. Meanwhile the monitor polls getProgress and
 * getActivity, and stopTask sets the flag the task checks with isCanceled. Progress stays at or
 * below 99 until setProcessDone, so the monitor only closes on completion or on cancel.
 */
package ixdefen.swing;

/**
 * あるクラスのメソッド呼び出し時にはスレッドとして動作させ、
 * モニタはそれを見張ってインターフェイスの変数を参照する。
 */
//----------------------------------------------------------------
public class MeasurableAdapter implements MeasurableMulti{
//----------------------------------------------------------------

  // 処理終了後はtrueに設定する
  protected volatile boolean measureProcessDone;
  protected String  measureString0;
  protected String  measureString1;
  protected long    measureCountAll;
  protected long    measureCountCurrent;
  /**
   * Volatile, because stopTask runs on the monitor's thread and isCanceled is read by the task.
   */
  protected volatile boolean measureCanceled;

  //------------------------------
  public MeasurableAdapter(){
  //------------------------------
  }
  //------------------------------------
  public void initialize(){
  //------------------------------------
    measureProcessDone   = false;
    // Resets every field, including the done and cancel flags, so the adapter can be reused for
    // another run.
    measureString0 = null;
    measureString1 = null;
    measureCountAll= 0;
    measureCountCurrent  = 0;
    measureCanceled= false;
  }
  /**
   * Sets the first text line; setString1 below sets the second, which is shown with the percentage
   * appended.
   */
  public void setString0(String value){
    measureString0 = value;
  }
  public void setString1(String value){
    measureString1 = value;
  }
  //------------------------------------
  public void setCountAll(long value){
  //------------------------------------
    measureCountAll  = value;
  }
  /**
   * Returns the total set by setCountAll, or 0 after initialize.
   */
  public long getCountAll(){
    return measureCountAll;
  }

  //----------------------------------------
  public void setCountCurrent(long value){
  //----------------------------------------
    measureCountCurrent  = value;
  }
  //------------------------------------------
  public long getCountCurrent(){
  //------------------------------------------
    return measureCountCurrent;
  }
  //------------------------------------------
  public void incrementCountCurrent(){
  //------------------------------------------
    measureCountCurrent++;
  }
  //---------------------------------------
  public void setProcessDone(){
  //---------------------------------------
    measureProcessDone = true;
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
    // 100 is returned only after setProcessDone, and MonitorMulti closes its dialog when it sees
    // it.
    if(measureProcessDone){
      progress=100;
    }else{
      if(measureCountAll==0){
        progress=0;
      }else{
        // Multiplying in long first keeps the precision and avoids int overflow. For example, 7 of
        // 9 gives 700/9 = 77.
        progress=(int)(measureCountCurrent*100L/
                       measureCountAll);
        // A count that reaches or passes the total is shown as 99, not 100, so the monitor does
        // not close before setProcessDone.
        if(progress>=100)progress=99;
      }
    }
    return progress;
  }
  //------------------------------------------
  public String getActivity(int stringIndex){
  //------------------------------------------
    String ret;
    // Index 0 returns string 0 unchanged, and any other index returns string 1 with the uncapped
    // percentage appended.
    if(stringIndex == 0){
      ret=measureString0;
    }else{
      if(measureCountAll==0){
        ret=" ";
      }else{
        int parcent=(int)(measureCountCurrent*100L/
                          measureCountAll);
        // A null string 1 becomes empty, so 1 of 4 done gives " 25%".
        ret=(measureString1==null?"":measureString1)+" "+parcent+"%";
      }
    }
    return ret;
  }
  //------------------------
  public void stopTask(){
  //------------------------
    measureCanceled  = true;
  }

//------------------------------------------
}//// End of MeasurableAdapter:
//------------------------------------------
