/*
 * Saves the current TIN once per sheet of the loaded DM data, as a TXT file, a DXF file or both,
 * each named after its DM file in a chosen folder. actionPerformed checks that the TIN has
 * triangles and that DM data is loaded, gets the license flag and shows the options dialog. On OK
 * it starts a background thread, which shows a progress monitor and runs execute. execute calls
 * saveSheets, which loops over the sheets for each chosen format. Each saved file's range becomes
 * a numbered rectangle in the confirm list, which is handed to the mediator before redrawing.
 */
package ixdefen.main.tin;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * TINをDMの図郭別に保存する
 */
public class TINWriteSheetAction  extends MeasurableAction  {
    private static final long serialVersionUID = 1;
	//メニューの名称も兼ねる
	public static final String MENU_NAME = "保存 図郭別";
    //ダイアログ
    private TINWriteSheetDialog floodTinDialog;

    /**
     * The tile is fixed at construction and shared with the save routine for every sheet; this
     * class only reads it.
     */
    private TriPointTile triPointTile;
    private AppMediator appMediator;

    //確認用
    private int consecutiveConfirm;

    public TINWriteSheetAction(TriPointTile triPointTile,
                               AppMediator appMediator)
    {
        super(MENU_NAME+"...");
        this.triPointTile = triPointTile;
        this.appMediator = appMediator;
    }

    public void actionPerformed(ActionEvent e) {
        // Progress state is reset each time the menu is used, before any check can return.
        super.measureInitialize();

        LandFrame landFrame = appMediator.getLandFrame();

        // Both checks show a dialog and stop before the options dialog appears.
        if(triPointTile.size()<=0) {
            OkHelpDialog.showDialog(MENU_NAME,"TINの三角ポリゴンがありません","TINWriteSheetDialog",landFrame);
            return;
        }

        DMData dmDataArray[] = appMediator.getDmDataArray();
        if(dmDataArray==null || dmDataArray.length==0) {
            OkHelpDialog.showDialog(MENU_NAME,"図郭を参照するDMデータがありません","TINWriteSheetDialog",landFrame);
            return;
        }

        // The license flag is obtained once per run, before the dialog, and passed down to every
        // sheet save.
        boolean is80 = TINWriteAction.getLicense80(triPointTile,MENU_NAME,appMediator,null);

        // The dialog is built, packed and centred only once; later runs just initialize it again
        // and keep its window position.
        if(floodTinDialog==null) {
            //初回のみ生成
            floodTinDialog = new TINWriteSheetDialog(MENU_NAME,appMediator);
            floodTinDialog.initialize();
            floodTinDialog.pack();
            floodTinDialog.setLocationToCenter(landFrame);
        }else{
            //初期化
            floodTinDialog.initialize();
        }

        floodTinDialog.setVisible(true);

        if(!floodTinDialog.isOK()) {
            return;
        }

        appMediator.popReportPanel();
        appMediator.messageToStatusbar(null);

        // Saving runs on a new plain thread, not the Swing event thread, and starts only after the
        // modal dialog has closed.
        spawn(is80);
    }

    private void spawn(final boolean is80) {
        Runnable runnable = new Runnable() {
                public void run() { processInBackground(is80); }
            };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Restoring the cursor and setting measureProcessDone sit in finally, so both happen whether
     * execute returns, throws or runs out of memory. Only OutOfMemoryError is caught and reported.
     */
    private void processInBackground(boolean is80) {
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        landFrame.setCursor( new Cursor(Cursor.WAIT_CURSOR));
        try {
            //経過メータ
            new MonitorMulti(this,MENU_NAME).spawn(appMediator.getLandFrame());
            execute(is80);
        }catch(OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING,"メモリ不足のため保存 図郭別が実行できませんでした");
            landReport.report(Reportable.SEPARATOR,null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            landFrame.setCursor(cursor);
            measureProcessDone = true;
        }
    }

    private void execute(boolean is80) {
        Performance performance = new Performance();

        LandReport landReport = appMediator.getLandReport();

        landReport.report(Reportable.REPORT,"保存 図郭別開始...");
        appMediator.messageToStatusbar("保存 図郭別開始...");

        CheckInfo checkInfo = new CheckInfo(1000);
        CheckInfo confirmInfo = new CheckInfo(1000);
        saveSheets(checkInfo,confirmInfo,is80);

        appMediator.setCheckInfoChecked(checkInfo,MENU_NAME);
        appMediator.setCheckInfoConfirm(confirmInfo);
        // The checked panel takes precedence. The confirm panel pops only when there are no
        // checked entries, and neither pops when both lists are empty.
        if(checkInfo.size() > 0) {
            appMediator.popCoordListPanelChecked();
        }else if(confirmInfo.size() > 0) {
            appMediator.popCoordListPanelConfirm();
        }

        //再描画
        appMediator.updateDraw();

        performance.report(landReport);
        landReport.report(Reportable.REPORT,"保存 図郭別終了");
        landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));
        appMediator.messageToStatusbar("保存 図郭別終了");
        appMediator.showReportLastRow();
    }

    private void saveSheets(CheckInfo checkInfo,CheckInfo confirmInfo, boolean is80) {
        String outputFolderName = floodTinDialog.getOutputFolder();
        File outputFolder = new File(outputFolderName);
        // The folder and the DM data are checked again on the worker thread. A missing folder
        // shows a warning and nothing is written; the folder is not created.
        if(!outputFolder.exists()) {
            appMediator.showWarningDialog(MENU_NAME,outputFolder.getAbsolutePath()+"がありません");
            return;
        }

        DMData dmDataArray[] = appMediator.getDmDataArray();
        if(dmDataArray==null || dmDataArray.length==0) {
            appMediator.showWarningDialog(MENU_NAME,"図郭を参照するDMデータがありません");
            return;
        }

        // Each format loop resets the confirm counter to zero. When both TXT and DXF are chosen,
        // the DXF entries are numbered from 1 again in the same confirm list, after all the TXT
        // entries.
        if(floodTinDialog.isSaveTxt()) {
            //通し番号を初期化
            consecutiveConfirm = 0;
            for(int s=0; s<dmDataArray.length; s++) {
                processTxt(dmDataArray[s],
                           outputFolder,
                           //確認用
                           confirmInfo,
                           is80);
            }
        }
        if(floodTinDialog.isSaveDxf()) {
            //通し番号を初期化
            consecutiveConfirm = 0;
            for(int s=0; s<dmDataArray.length; s++) {
                processDxf(dmDataArray[s],
                           outputFolder,
                           //確認用
                           confirmInfo,
                           is80);
            }
        }
    }

    private void processTxt(DMData dmData, File outputFolder, CheckInfo confirmInfo, boolean is80) {
        LandReport landReport = appMediator.getLandReport();

        String dmName = StringUtil.getBodyName(dmData.getFileName())+".txt";
        File outputFile = new File(outputFolder,dmName);

        // The bounds of the sheet rectangle give the area of the TIN that is saved for this DM
        // file.
        Rect2d rect2d = (Rect2d)dmData.getSheetRect().clone();

        //反時計回り
        boolean isCounterclockwise = floodTinDialog.isTxtCounterclockwize();
        //丸める
        RoundNumber roundNumber = null;
        //座標原点
        String coordOrigin = null;
        // outputBox starts empty and goes into the save call, and addConfirm draws it as the
        // file's range after a successful save. Rounding and coordinate origin are passed as null
        // and three flags are fixed to false, so only the winding order comes from the dialog.
        Rect3d outputBox = new Rect3d();
        //保存処理
        if(TINWriteAction.saveDivideArea1(0,
                                          rect2d.minX,rect2d.minY,
                                          rect2d.maxX,rect2d.maxY,
                                          triPointTile,
                                          outputFile.getAbsolutePath(),
                                          isCounterclockwise,
                                          false,
                                          false,
                                          dmData,
                                          roundNumber,
                                          false,
                                          coordOrigin,
                                          outputBox,
                                          landReport,
                                          appMediator.getLandFrame(),
                                          is80,
                                          appMediator)
            )
        {
            // Nothing is reported or added to the confirm list when saveDivideArea1 returns false.
            landReport.report(Reportable.GOODNEWS,outputFile.getAbsolutePath()+"を保存しました");
            addConfirm(outputFile.getName(),outputBox,confirmInfo);
        }
    }

    /**
     * This matches processTxt, except that DXF uses mode 1 instead of 0 and always passes true
     * where TXT passes the dialog's counterclockwise setting.
     */
    private void processDxf(DMData dmData, File outputFolder, CheckInfo confirmInfo, boolean is80) {
        LandReport landReport = appMediator.getLandReport();

        String dmName = StringUtil.getBodyName(dmData.getFileName())+".dxf";
        File outputFile = new File(outputFolder,dmName);

        Rect2d rect2d = (Rect2d)dmData.getSheetRect().clone();

        //丸める
        RoundNumber roundNumber = null;
        //座標原点
        String coordOrigin = null;
        Rect3d outputBox = new Rect3d();
        //保存処理
        if(TINWriteAction.saveDivideArea1(1,
                                          rect2d.minX,rect2d.minY,
                                          rect2d.maxX,rect2d.maxY,
                                          triPointTile,
                                          outputFile.getAbsolutePath(),
                                          true,
                                          false,
                                          false,
                                          dmData,
                                          roundNumber,
                                          false,
                                          coordOrigin,
                                          outputBox,
                                          landReport,
                                          appMediator.getLandFrame(),
                                          is80,
                                          appMediator)
            )
        {
            landReport.report(Reportable.GOODNEWS,outputFile.getAbsolutePath()+"を保存しました");
            addConfirm(outputFile.getName(),outputBox,confirmInfo);
        }
    }

    //保存した範囲を確認情報に追加
    private void addConfirm(String outputName, Rect3d outputBox, CheckInfo confirmInfo) {
        //範囲の中央
        double z = (outputBox.minZ + outputBox.maxZ)/2;
        //矩形を作成
        Polyline3d polyline3d = new Polyline3d(5);
        // Five points trace the box at mid height and return to the first corner to close the
        // ring. For X 0..10, Y 0..20 and Z 5..15, the points are (0,0), (10,0), (10,20), (0,20)
        // and (0,0) at z 10, with a centre point of (5,10,10).
        polyline3d.add(outputBox.minX,outputBox.minY,z);
        polyline3d.add(outputBox.maxX,outputBox.minY,z);
        polyline3d.add(outputBox.maxX,outputBox.maxY,z);
        polyline3d.add(outputBox.minX,outputBox.maxY,z);
        polyline3d.add(outputBox.minX,outputBox.minY,z);
        //中央点
        Point3d pointIM = new Point3d((outputBox.minX+outputBox.maxX)/2,
                                      (outputBox.minY+outputBox.maxY)/2,
                                      z);

        // The counter is incremented before the entry is added, so the first sheet after a reset
        // is numbered 1.
        consecutiveConfirm++;
        confirmInfo.addInfo(consecutiveConfirm,outputName,polyline3d,pointIM,polyline3d);
    }
}
