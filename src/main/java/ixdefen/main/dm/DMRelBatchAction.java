/*
 * Menu action that runs a batch of relation checks. It shows DMRelBatchDialog and, if the user
 * confirms, starts the work on a new thread. The worker reports the start, sets a wait cursor and
 * opens a MonitorMulti, then runs process2 of each selected sub-action in the fixed order dangle,
 * network, label, relation. All of them share two CheckInfo collections, so their findings
 * accumulate in one place. The monitor follows whichever sub-action is running and is pointed back
 * at this action afterwards. A cancel in any sub-action skips the remaining checks and the
 * hand-off of results to the mediator.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

public class DMRelBatchAction extends MeasurableAction {
  private static final long serialVersionUID = 1L;
  private static final String MENU_NAME = "一括検査";
	private DMRelDangleAction dmRelDangleAction;
	private DMRelNetworkAction dmRelNetworkAction;
	private DMRelLabelAction dmRelLabelAction;
	private DMRelRelationAction dmRelRelationAction;
  private AppMediator appMediator;
  /**
   * Created on the first invocation and reused, so the choices made in the dialog carry over
   * between runs.
   */
  private DMRelBatchDialog dmRelBatchDialog;



	public DMRelBatchAction(
     DMRelDangleAction dmRelDangleAction,
     DMRelNetworkAction dmRelNetworkAction,
     DMRelLabelAction dmRelLabelAction,
    DMRelRelationAction dmRelRelationAction,
    AppMediator appMediator) {
    super(MENU_NAME + "...");
		this.dmRelDangleAction = dmRelDangleAction;
		this.dmRelNetworkAction = dmRelNetworkAction;
		this.dmRelLabelAction = dmRelLabelAction;
		this.dmRelRelationAction = dmRelRelationAction;
    this.appMediator = appMediator;
	}



	/**
	 * Packing and centring happen only when the dialog is created; later invocations reuse its
	 * size and position and only reset the OK flag. The work starts only if isOK is true after
	 * setVisible returns.
	 */
	@Override
  public void actionPerformed(ActionEvent e) {
    measureInitialize();
    LandFrame landFrame = this.appMediator.getLandFrame();

    if(this.dmRelBatchDialog == null) {
      this.dmRelBatchDialog = new DMRelBatchDialog(MENU_NAME, this.appMediator);
      this.dmRelBatchDialog.initialize();
      this.dmRelBatchDialog.pack();
      this.dmRelBatchDialog.setLocationToCenter(landFrame);
    } else {
      this.dmRelBatchDialog.initialize();
    }
    this.dmRelBatchDialog.setVisible(true);

    if(!this.dmRelBatchDialog.isOK()) {
      return;
    }
    
    spawn();
  }



  /**
   * Runs process0 on a new unnamed thread, so actionPerformed returns while the checks are still
   * running.
   */
  private void spawn() {
    Runnable r = new Runnable() {
      @Override
      public void run() {
        process0();
      }
    };
    Thread t = new Thread(r);
    t.start();
  }


  
  /**
   * The current cursor is saved so the finally block can restore it. Because finally runs even
   * after the catch blocks return, the cursor restore, the closing reports and setting
   * measureProcessDone happen on every exit path. On OutOfMemoryError a collection is requested
   * and the user is warned; any other exception is only printed.
   */
  private void process0() {
    Performance performance = new Performance();

    LandReport landReport = this.appMediator.getLandReport();
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
    landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
    LandStatusBar landStatusBar = this.appMediator.getLandStatusBar();
    landStatusBar.message(MENU_NAME + "開始...");
    LandFrame landFrame = this.appMediator.getLandFrame();
    Cursor cursor = landFrame.getCursor();
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try {
      MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
      monitorMulti.spawn(this.appMediator.getLandFrame());
      process1(monitorMulti);
    } catch(OutOfMemoryError ex) {
      System.gc();
      landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
      landReport.report(Reportable.SEPARATOR, null);
      this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      return;
    }	catch(Exception ex) {
      ex.printStackTrace();
      return;
    }	finally {
      landFrame.setCursor(cursor);
      performance.report(landReport);
      landReport.report(Reportable.REPORT, MENU_NAME + "終了");
      landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
      landStatusBar.message(MENU_NAME + "終了");
      this.appMediator.showReportLastRow();
      this.measureProcessDone = true;
    }
  }



  /**
   * Each CheckInfo is created with capacity argument 1000. After a cancel nothing is handed to the
   * mediator. Otherwise checkInfo2 is set before checkInfo1, and the coordinate list panel is
   * raised only when checkInfo1 holds at least one entry.
   */
  private void process1(
      MonitorMulti monitorMulti
      ) {
    LandReport landReport = this.appMediator.getLandReport();
    CheckInfo checkInfo1 = new CheckInfo(1000);
		CheckInfo checkInfo2 = new CheckInfo(1000);

    process2(checkInfo1, checkInfo2, monitorMulti);

    if(this.measureCanceled) {
      landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
      return;
    }

    this.appMediator.setCheckInfoChecked2(checkInfo2);
    
    this.appMediator.setCheckInfoChecked1(checkInfo1, MENU_NAME);
    if(checkInfo1.size() > 0) {
      this.appMediator.popCoordListPanelChecked1();
    }
  }



	/**
	 * Each selected check repeats the same steps: write a separator, point the monitor at the
	 * sub-action, initialise its dialog state from the report, run it, and stop if it was
	 * cancelled.
	 */
	private void process2(
      CheckInfo checkInfo1,
      CheckInfo checkInfo2,
      MonitorMulti monitorMulti
      ) {
    LandReport landReport = this.appMediator.getLandReport();
    
		if(this.dmRelBatchDialog.isDangle()) {
			landReport.report(Reportable.SEPARATOR, null);
      monitorMulti.changeMeasureable(this.dmRelDangleAction);
			this.dmRelDangleAction.initializeDialog(landReport);
			this.dmRelDangleAction.process2(checkInfo1, checkInfo2);
      if(this.dmRelDangleAction.isCanceled()) {
        this.measureCanceled = true;
        // Pointing the monitor back at this action before returning leaves it tracking the batch
        // rather than the cancelled sub-action.
        monitorMulti.changeMeasureable(this);
        return;
      }
		}

		if(this.dmRelBatchDialog.isNetwork()) {
			landReport.report(Reportable.SEPARATOR, null);
      monitorMulti.changeMeasureable(this.dmRelNetworkAction);
			this.dmRelNetworkAction.initializeDialog(landReport);
			this.dmRelNetworkAction.process2(checkInfo1, checkInfo2);
      if(this.dmRelNetworkAction.isCanceled()) {
        this.measureCanceled = true;
        monitorMulti.changeMeasureable(this);
        return;
      }
		}

		if(this.dmRelBatchDialog.isLabel()) {
			landReport.report(Reportable.SEPARATOR, null);
      monitorMulti.changeMeasureable(this.dmRelLabelAction);
			this.dmRelLabelAction.initializeDialog(landReport);
			// The label check takes a third CheckInfo that is local to this block, so whatever it
			// collects is dropped after the call.
			CheckInfo checkInfoNothing = new CheckInfo(1000);
			this.dmRelLabelAction.process2(checkInfo1, checkInfo2, checkInfoNothing, null, monitorMulti);
      if(this.dmRelLabelAction.isCanceled()) {
        this.measureCanceled = true;
        monitorMulti.changeMeasureable(this);
        return;
      }
		}

		if(this.dmRelBatchDialog.isRelation()) {
			landReport.report(Reportable.SEPARATOR, null);
      monitorMulti.changeMeasureable(this.dmRelRelationAction);
			this.dmRelRelationAction.initializeDialog(landReport);
			this.dmRelRelationAction.process2(checkInfo1, checkInfo2);
      if(this.dmRelRelationAction.isCanceled()) {
        this.measureCanceled = true;
        monitorMulti.changeMeasureable(this);
        return;
      }
		}

		// Reached only when no sub-action was cancelled; it closes the batch output and hands the
		// monitor back to this action.
		landReport.report(Reportable.SEPARATOR, null);
    monitorMulti.changeMeasureable(this);
	}
}
