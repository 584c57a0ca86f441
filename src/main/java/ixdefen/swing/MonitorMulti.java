/*
 * Shows a ProgressDialog for a MeasurableMulti task and updates it from the event thread. spawn
 * only schedules startMonitor, which creates the dialog and starts a 100 ms Swing Timer that calls
 * actionPerformed on each tick. Each tick either stops on cancel, passing it on through stopTask,
 * or closes once getProgress reaches 100, or copies the two activity texts and the progress into
 * the dialog. setImageOfDialog must be called before the scheduled startMonitor runs, because that
 * is when the dialog takes the image.
 */
package ixdefen.swing;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import ixdefen.util.Chk;

/**
 * 処理の経過を表示する(ProgressDialogを使うモニタ)。
 */
//----------------------------------------------------------------------------
public class MonitorMulti implements ActionListener{
//----------------------------------------------------------------------------

  private MeasurableMulti measurableMulti;
  /**
   * Null until startMonitor runs, so actionPerformed and setNote0 check it before use.
   */
  private ProgressDialog progressDialog;
  /**
   * The Swing Timer that drives actionPerformed; it is stopped on cancel or completion.
   */
  private Timer timer;
  /**
   * The dialog title, passed to ProgressDialog when startMonitor builds it.
   */
  private String    title;
  private boolean   isStopped   = false;
  private Image imageOfDialog = null; //ProgressDialog作成まで保持しておく

  //--------------------------------------------------------------------------------
  public MonitorMulti(MeasurableMulti measurableMulti, String title){
  //--------------------------------------------------------------------------------
    this.measurableMulti = measurableMulti;
    this.title       = title;
  }
  public void setImageOfDialog(Image imageOfDialog){
    this.imageOfDialog = imageOfDialog;
    // Logs the image that will be handed to the dialog.
    Chk.wrt("MonitorMulti::setImageOfDialog imageOfDialog = "+this.imageOfDialog);
}
  //--------------------------------------------------------------------------------
  public void changeMeasureable(MeasurableMulti measurableMulti){
  //--------------------------------------------------------------------------------
    this.measurableMulti=measurableMulti;
  }
  //-----------------------------------
  public void spawn(final Component component){
  //-----------------------------------
    spawn(component, true);
  }
  //---------------------------------------------------------------
  public void spawn(final Component component, final boolean isApart){
  //---------------------------------------------------------------
    Runnable runner = new Runnable(){
      public void run(){
        // Runs on the event thread, where the dialog is built and the timer is started.
        startMonitor(component, isApart);
    }};
    // The caller returns at once. The dialog is built and shown on the event thread while the task
    // keeps running.
    SwingUtilities.invokeLater(runner);
  }
  //------------------------------------------------------------------------
  private void startMonitor(Component component, boolean isApart){
  //------------------------------------------------------------------------

    progressDialog = new ProgressDialog(title, imageOfDialog);
    // The timer delay in milliseconds, so the dialog is updated about ten times a second.
    final int figuresPerRedraw = 100;
    timer    = new Timer(figuresPerRedraw, this);
    // progressDialog is assigned before the timer starts, so the first tick already passes the
    // null check.
    timer.start();

    progressDialog.pack();
    // Centers the dialog over the component only when isApart is true; otherwise it keeps the
    // position it has after pack.
    if(isApart){
      progressDialog.setLocationToCenter(component);
    }
    progressDialog.setVisible(true);
  }
  //---------------------------------------------------------------
  public synchronized void actionPerformed(ActionEvent event){
  //---------------------------------------------------------------

    if(progressDialog == null) {
      return;
    }
    // On cancel, the dialog is closed and the timer stopped, then the task is told through
    // stopTask. In both shown implementations, this sets the cancel flag the task reads.
    if(progressDialog.isCanceled()){
      isStopped = true;
      progressDialog.close();
      timer.stop();
      measurableMulti.stopTask();
      //終了処理、Cancel
    }else{
      // Both shown progress sources return 100 only once their done flag is set, so this branch
      // means the task has reported completion.
      int progress = measurableMulti.getProgress();
      if(progress >= 100){
        isStopped = true;
        progressDialog.close();
        timer.stop();
        //終了処理
      }else{
        String note0=measurableMulti.getActivity(0);
        // A null text is shown as an empty line, so an old text does not stay on screen.
        if(note0 != null){
          progressDialog.setNote0(note0);
        }
        else                   {
          progressDialog.setNote0("");
        }
        String note1=measurableMulti.getActivity(1);
        if(note1 != null){
          progressDialog.setNote1(note1);
        }
        else                   {
          progressDialog.setNote1("");
        }
        // Sets the progress bar value, which is below 100 in this branch.
        progressDialog.setProgress(progress); //プログレスバーの表示
      }
    }
  }
  //--------------------------------------
  public void setNote0(String message){
  //--------------------------------------
    if(progressDialog != null){
      // Does nothing before the dialog exists, so a message sent too early is lost.
      progressDialog.setNote0(message); //メッセージ表示
    }
  }
//------------------------------
}//// End of MonitorMulti:
//------------------------------
