/*
 * Lists map features that exist in a "before" folder of JPGIS XML files but not in an "after"
 * folder, matching them by the 地物ID attribute with its first six characters removed, and writes
 * each one as an "id,type" line to a CSV. actionPerformed shows the settings dialog and, on OK,
 * starts a worker thread that runs process2 through process7 in order: it checks both folders,
 * builds per-type ID sets from the after folder, then scans the before folder. When the dialog
 * asks for per-area output, a polygon shapefile is first turned into one merged triangle network
 * per area name. Each deleted feature's converted coordinates are then tested against those
 * networks, and features that fall in exactly one area are also written to a CSV named after that
 * area. Features in no area or in several areas are recorded in a CheckInfo, which is handed to
 * the mediator at the end.
 */
package ixdefen.main.fgd;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import ixdefen.file.fgd.FGDSetup;
import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

//
// 削除前フォルダのXMLにあり、削除後フォルダのXMLに無い地物を[地物ID]で抽出し、
// CSVに出力する
//
public class FGDListupDeletedAction extends MeasurableAction
{
    /**
     * Used as the menu label (with "..."), the dialog title, the progress monitor name and the
     * prefix of report and status messages.
     */
    private static final String MENU_NAME = "削除リスト作成";

    private static final String STRING_FGOID = "fgoid:";

    /**
     * Every step reaches the frame, report, status bar, warning dialogs and check-info panels
     * through this mediator.
     */
    private AppMediator appMediator;
    
    /**
     * Created on the first invocation and reused afterwards; every later step reads its settings
     * (folders, CSV path, shapefile, field, system number) from it.
     */
    private FGDListupDeletedDialog fgdListupDeletedDialog;
    
    /**
     * Counter of anomalies recorded in the CheckInfo; nothing in this class resets it, so
     * numbering continues across runs of the action.
     */
    private int consecutive;

    public FGDListupDeletedAction(AppMediator appMediator)
    {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    public void actionPerformed(ActionEvent e)
    {
        super.measureInitialize();

        LandFrame landFrame = appMediator.getLandFrame();

        // The first call builds, sizes, centres and fills the dialog; later calls only
        // re-initialize it, so the combo box and ini setup happen once.
        if (fgdListupDeletedDialog == null)
        {
            fgdListupDeletedDialog = new FGDListupDeletedDialog(MENU_NAME, appMediator);
            fgdListupDeletedDialog.initialize();
            fgdListupDeletedDialog.pack();
            fgdListupDeletedDialog.setLocationToCenter(landFrame);
            fgdListupDeletedDialog.initComboBox();
            fgdListupDeletedDialog.updateIni(true, null);
        }
        else
        {
            fgdListupDeletedDialog.initialize();
        }

        fgdListupDeletedDialog.show();

        // Cancelling the dialog leaves no report entry, no thread and no file.
        if (! fgdListupDeletedDialog.isOK())
        {
            return;
        }

        appMediator.popReportPanel();

        // process1 returns at once because the work runs on its own thread, so this event handler
        // does not block the UI while files are read.
        process1();
    }

    private void process1()
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                process2();
            }
        };
        // The thread is started and not joined, so nothing waits for its result here.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    private void process2()
    {
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
        landReport.report(Reportable.REPORT, MENU_NAME + "...");
        LandStatusBar landStatusBar = appMediator.getLandStatusBar();
        landStatusBar.message(MENU_NAME + "開始...");
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursorOld = landFrame.getCursor();
        // The wait cursor is set here and restored in the finally block whatever the outcome.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        
		try
		{
            // The monitor is given this action and spawned before the work starts; createJpgisData
            // later stores the file being read in the inherited measureString0.
            MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
            monitorMulti.spawn(appMediator.getLandFrame());
            process3();
		}
		catch (OutOfMemoryError e)
		{
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		catch (Exception e)
		{
			// Any other exception only goes to standard error; the finally block still closes the
			// report.
			e.printStackTrace();
		}
		finally
		{
	        landFrame.setCursor(cursorOld);
			performance.report(landReport);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			landStatusBar.message(MENU_NAME + "終了");
            appMediator.showReportLastRow();
            // Being in finally, measureProcessDone becomes true on success, on memory exhaustion
            // and on any other exception alike.
            measureProcessDone = true;
		}
    }

    private void process3()
    {
        LandReport landReport = appMediator.getLandReport();

        CheckInfo checkInfo = new CheckInfo(1000);

        // process4 adds entries only when per-area output is enabled, so otherwise the CheckInfo
        // stays empty.
        process4(checkInfo);
        
        // Results go to the first check slot, while the second slot and the confirm slot are set
        // to null.
        appMediator.setCheckInfoChecked2(null);
        appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
        appMediator.setCheckInfoConfirm(null);
        
        // The list panel is popped only when at least one feature fell outside every area or
        // across several.
        if (checkInfo.size() > 0)
        {
            appMediator.popCoordListPanelChecked1();
        }
    }

    private void process4(CheckInfo checkInfo)
    {
        LandReport landReport = appMediator.getLandReport();
        
        // 区画ごとのリストを使う場合、最初に地区ごとのTINを作成しておく
        DataSet[] dataSetArray = null;
        // The area networks must exist before the scan, because process7 classifies each deleted
        // feature at the moment process6 writes it; a shapefile problem aborts the run before any
        // CSV is opened.
        if (fgdListupDeletedDialog.isEachArea())
        {
            dataSetArray = createDataSet();
            if (dataSetArray == null)
            {
                return;
            }
        }
        
        String saveCsv = fgdListupDeletedDialog.getSaveCsv();
        saveCsv = StringUtil.appendExtension(saveCsv, "csv", true);

        File file = new File(saveCsv);
        try
        {
			FileOutputStream outputStream = new FileOutputStream(file);
	        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);
            // process5 writes straight into the stream and returns the number of lines written; a
            // failed folder check makes it return 0 after a warning dialog.
            int count = process5(printStream, dataSetArray, checkInfo);
            printStream.close();
            
            landReport.report(Reportable.REPORT, "削除された地物の数=" + count);
            // A count of 0 covers both "nothing deleted" and a failed folder check, and in both
            // cases the empty CSV just created is removed.
            if (count == 0)
            {
                // 無ければ削除
                file.delete();
            }
            else
            {
                landReport.report(Reportable.REPORT, file.getAbsolutePath() + "を保存しました");
            }
		}
		catch (FileNotFoundException e)
		{
            landReport.report(Reportable.WARNING, saveCsv + "を開くことができません");
		}
        
        // 地区ごとのCSV出力の処理
        if (dataSetArray != null)
        {
            // Per-area files go next to the main CSV; for a bare file name getParentFile is null,
            // and File(File, String) then uses the child name alone, relative to the working
            // directory.
            File base = file.getParentFile();
            for (int ii = 0; ii < dataSetArray.length; ii++)
            {
                // Areas without any deleted feature get no file.
                if (dataSetArray[ii].arrayList.isEmpty())
                {
                    continue;
                }
                Object[] objectArray = dataSetArray[ii].arrayList.toArray();
                
                // An area whose field value is A1 gives A1.csv; FileOutputStream truncates an
                // existing file of that name.
                File each = new File(base, dataSetArray[ii].cityName + ".csv");
                try
                {
                    FileOutputStream outputStream = new FileOutputStream(each);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
                    PrintStream printStream = new PrintStream(bufferedOutputStream);
                    
                    for (int jj = 0; jj < objectArray.length; jj++)
                    {
                        // Each line is the same "id,type" string that went to the main CSV, in the
                        // order process7 appended it.
                        printStream.println(objectArray[jj]);
                    }
                    printStream.close();
                    landReport.report(Reportable.REPORT, each.getAbsolutePath() + "を保存しました");
                }
                catch (FileNotFoundException e)
                {
                    landReport.report(Reportable.WARNING, each.getAbsolutePath() + "を開くことができません");
                }
            }
        }
    }

    private int process5(PrintStream outputStream, DataSet[] dataSetArray, CheckInfo checkInfo)
    {
        LandReport landReport = appMediator.getLandReport();

        // 作業地区削除前のフォルダ
        String folderBefore = fgdListupDeletedDialog.getFolderBefore();
        // The before folder is checked first (set, exists, is a folder, not empty), then the after
        // folder the same way; the first failure ends the run with a warning dialog and 0.
        if (folderBefore == null || folderBefore.length() == 0)
        {
            appMediator.showWarningDialog("削除前フォルダが指定されていません");
            return 0;
        }

        File folderBeforeFile = new File(folderBefore);
        if (! folderBeforeFile.exists())
        {
        	appMediator.showWarningDialog("フォルダ[" + folderBefore + "]がありません");
            return 0;
        }

        if (! folderBeforeFile.isDirectory())
        {
        	appMediator.showWarningDialog("フォルダ[" + folderBefore + "]はフォルダではありません");
            return 0;
        }

        // listFiles returns null on an I/O error, and that is treated the same as an empty folder.
        File[] beforeFileArray = folderBeforeFile.listFiles();
        if (beforeFileArray == null || beforeFileArray.length == 0)
        {
            appMediator.showWarningDialog("フォルダ[" + folderBefore + "]にファイルがありません");
            return 0;
        }
        
        // 削除後の作業地区のフォルダ
        String folderAfter = fgdListupDeletedDialog.getFolderAfter();
        if (folderAfter == null || folderAfter.length() == 0)
        {
            appMediator.showWarningDialog("削除後フォルダが指定されていません");
            return 0;
        }

        File folderAfterFile = new File(folderAfter);
        if (! folderAfterFile.exists())
        {
        	appMediator.showWarningDialog("フォルダ[" + folderAfter + "]がありません");
            return 0;
        }

        if (! folderAfterFile.isDirectory())
        {
        	appMediator.showWarningDialog("フォルダ[" + folderAfter + "]はフォルダではありません");
            return 0;
        }

        File[] afterFileArray = folderAfterFile.listFiles();
        if (afterFileArray == null || afterFileArray.length == 0)
        {
            appMediator.showWarningDialog("フォルダ[" + folderAfter + "]にファイルがありません");
            return 0;
        }
        
        int total = 0;
        
        // 種類ごとに処理
        for (int workTypeIndex = 0; workTypeIndex < 33; workTypeIndex++)
        {
            // 削除後のフォルダで処理
            File[] matchArray = FGDSetup.selectMatchXml(workTypeIndex, afterFileArray);
            
            // When the after folder has no file for this type, the type is skipped, so its
            // before-folder files are not examined either.
            if (matchArray == null)
            {
                continue;
            }
            
            // A fresh set per type, so an ID only counts as surviving if it appears in an after
            // file of the same type.
            HashSet hashSet = new HashSet();
            
            for (int ff = 0; ff < matchArray.length; ff++)
            {
                // 地物IDを取得
                JPGISData jpgisData = createJpgisData(matchArray[ff]);
                if (jpgisData == null)
                {
                    // An unreadable after file contributes no IDs, so before-file features whose
                    // IDs were only in that file are listed as deleted.
                    continue;
                }
                // 地物IDをHashSetに登録
                appendToHashSet(jpgisData, hashSet);
            }
            
            // 削除前のフォルダで処理
            matchArray = FGDSetup.selectMatchXml(workTypeIndex, beforeFileArray);

            if (matchArray == null)
            {
                continue;
            }
            
            // The type's Japanese name becomes the second CSV column.
            String tag = FGDSetup.getTypeNameJ(workTypeIndex);
            
            for (int ff = 0; ff < matchArray.length; ff++)
            {
                // 削除された地物を処理
                JPGISData jpgisData = createJpgisData(matchArray[ff]);
                if (jpgisData == null)
                {
                    continue;
                }
                // Counts from every before file of every type are summed into the returned total.
                total += process6(tag, jpgisData, hashSet, outputStream, dataSetArray, checkInfo);
            }
        }
        return total;
    }

    private int process6(String typeName, JPGISData jpgisData, HashSet hashSet, PrintStream outputStream, DataSet[] dataSetArray, CheckInfo checkInfo)
    {
        LandReport landReport = appMediator.getLandReport();
        
        // Only alive features are compared, here as well as in appendToHashSet.
        JPGISFeature[] featureArray = jpgisData.getFeatureArrayAlive();

        if (featureArray == null)
        {
            return 0;
        }
        
        int count = 0;
        
        int indexFgoid = "fgoid:".length();
        
        for (int ii = 0; ii < featureArray.length; ii++)
        {
            String idStr = getIdString(featureArray[ii]);
            if (idStr == null)
            {
                continue;
            }
            // Example: with the after set {"A1","A2"} and before features "fgoid:A1" and
            // "fgoid:A3", only "A3,<type>" is written and count is 1. Features without a usable ID
            // are skipped, and an ID repeated in before files is written once per occurrence.
            if (! hashSet.contains(idStr))
            {
                String buf = idStr + "," + typeName;
                outputStream.println(buf);
                count++;
                
                // Area classification happens only when per-area output was requested.
                if (dataSetArray != null)
                {
                    process7(featureArray[ii], buf, dataSetArray, checkInfo);
                }
            }
        }
        return count;
    }

    // 削除された地物がどの作業地区に含まれるかをチェック
    private void process7(JPGISFeature jpgisFeature, String buf, DataSet[] dataSetArray, CheckInfo checkInfo)
    {
        JPGISGeom[] jpgisGeomArray = jpgisFeature.getJpgisGeoms();
        
        if (jpgisGeomArray == null)
        {
            ErrorLog.println("FGDListupDeletedAction::process7 null jpgisGeom");
            return;
        }
        
        // The dialog's system number selects the plane coordinate system, the same one applied to
        // the shapefile unless it is already XY, so vertices and networks are compared in the same
        // coordinates.
        int systemNumber = fgdListupDeletedDialog.getSystemNumber();

        // この地物の各ポイントが、どの地区に含まれているかチェック
        HashSet hashSet = new HashSet();

        for (int ii = 0; ii < jpgisGeomArray.length; ii++)
        {
            if (jpgisGeomArray[ii] instanceof JPGISPoint)
            {
                JPGISPoint jpgisPoint = (JPGISPoint) jpgisGeomArray[ii];
                // calcXYDegree leaves its result in BL2XY's static coordinateX and coordinateY, so
                // these must be read right after a successful call; a failed conversion simply
                // drops that vertex.
                boolean success = BL2XY.calcXYDegree(jpgisPoint.getCoordX(), jpgisPoint.getCoordY(), systemNumber);
                if (success)
                {
                    double xx = BL2XY.coordinateX;
                    double yy = BL2XY.coordinateY;
                    // Each converted point is tested against every area, so a point lying in two
                    // overlapping areas adds both.
                    for (int jj = 0; jj < dataSetArray.length; jj++)
                    {
                        if (dataSetArray[jj].triPointTile.isInTriangle(xx, yy))
                        {
                            hashSet.add(dataSetArray[jj]);
                        }
                    }
                }
            }
            else if (jpgisGeomArray[ii] instanceof JPGISCurve)
            {
                JPGISCurve jpgioCurve = (JPGISCurve) jpgisGeomArray[ii];
                int nn = jpgioCurve.size();
                double[] xArray = jpgioCurve.getX();
                double[] yArray = jpgioCurve.getY();
                
                // Every vertex of the curve is tested, not only its ends, so a line reaching into
                // a second area anywhere counts as spanning both; geometries that are neither
                // points nor curves add nothing.
                for (int kk = 0; kk < nn; kk++)
                {
                    boolean success = BL2XY.calcXYDegree(xArray[kk], yArray[kk], systemNumber);
                    if (success)
                    {
                        double xx = BL2XY.coordinateX;
                        double yy = BL2XY.coordinateY;
                        for (int jj = 0; jj < dataSetArray.length; jj++)
                        {
                            if (dataSetArray[jj].triPointTile.isInTriangle(xx, yy))
                            {
                                hashSet.add(dataSetArray[jj]);
                            }
                        }
                    }
                }
                
            }
        }
        // No hit means either that no vertex could be converted or that all of them lie outside
        // every network.
        if (hashSet.isEmpty())
        {
            // 全てのポイントが作業地区からはずれているとき異常
            AppOpt.hide(consecutive++);
            // The reference point is moved to plane coordinates when conversion succeeds;
            // otherwise it keeps its original values.
            Point3d referPoint = jpgisFeature.createReferPoint();
            boolean success = BL2XY.calcXYDegree(referPoint.x, referPoint.y, systemNumber);
            if (success)
            {
                referPoint.x = BL2XY.coordinateX;
                referPoint.y = BL2XY.coordinateY;
            }
            Polyline3d polyline3d = null;
            // Only the first geometry is drawn, and only when it is a curve; for a point feature
            // the entry carries just the reference point.
            if (jpgisGeomArray[0] instanceof JPGISCurve)
            {
                polyline3d = ((JPGISCurve) jpgisGeomArray[0]).createPolyline3d();
            }
            if (polyline3d != null)
            {
                polyline3d.transformBL2XY(false, systemNumber);
            }
            checkInfo.addInfo(this.consecutive, "作業地区のポリゴンが特定できません " + buf, polyline3d, referPoint, polyline3d);
        }
        else
        {
            Object[] objectArray = hashSet.toArray();
            // Exactly one area: the line is only queued for that area's CSV, and no check entry is
            // made.
            if (objectArray.length == 1)
            {
                // 一つの作業地区に含まれていれば分類だけ行う
                DataSet dataSet = (DataSet) objectArray[0];
                dataSet.arrayList.add(buf);
            }
            else
            {
                // 複数の作業地区にまたがったとき異常
                AppOpt.hide(this.consecutive++);
                Point3d referPoint = jpgisFeature.createReferPoint();
                boolean success = BL2XY.calcXYDegree(referPoint.x, referPoint.y, systemNumber);
                if (success)
                {
                    referPoint.x = BL2XY.coordinateX;
                    referPoint.y = BL2XY.coordinateY;
                }
                Polyline3d polyline3d = null;
                if (jpgisGeomArray[0] instanceof JPGISCurve)
                {
                    polyline3d = ((JPGISCurve) jpgisGeomArray[0]).createPolyline3d();
                }
                if (polyline3d != null)
                {
                    polyline3d.transformBL2XY(false, systemNumber);
                }
                checkInfo.addInfo(this.consecutive, "複数の作業地区にまたがっています " + buf, polyline3d, referPoint, polyline3d);
            }
        }
    }
    
    /**
     * Collects the trimmed IDs of all alive features in one after file into the shared per-type
     * set; features without a usable ID are skipped after getIdString's warning.
     */
    private void appendToHashSet(JPGISData jpgisData, HashSet hashSet)
    {
        Chk.wrt("FGDListupDeletedAction::process6 " + jpgisData.getFullName());
        LandReport landReport = appMediator.getLandReport();
        JPGISFeature[] featureArray = jpgisData.getFeatureArrayAlive();
        if (featureArray == null)
        {
            return;
        }
        int indexFgoid = "fgoid:".length();
        for (int ii = 0; ii < featureArray.length; ii++)
        {
            String idStr = getIdString(featureArray[ii]);
            if (idStr != null)
            {
                hashSet.add(idStr);
            }
        }
    }

    // 「地物ID」属性の文字列値の「fgoid:」の後の部分を返す
    private String getIdString(JPGISFeature jpgisFeature)
    {
        LandReport landReport = appMediator.getLandReport();

        // A missing 地物ID attribute gives a warning naming the file and a null, which makes both
        // callers skip the feature.
        JPGISAttribute jpgisAttribute = jpgisFeature.getAttributeByLocalName("地物ID");
        if (jpgisAttribute == null)
        {
            landReport.report(Reportable.WARNING, jpgisFeature.getJpgisData().getFileName() + "の地物に[地物ID]がありません");
            return null;
        }
        // null値のチェックはしない
        String value = jpgisAttribute.getTextString();
        int length = value.length();
        // The first six characters are dropped without checking that they read "fgoid:"; a value
        // of six characters or fewer gives a warning and null. Example: "fgoid:K123" has length 10
        // and yields "K123".
        if (length <= "fgoid:".length())
        {
            landReport.report(Reportable.WARNING, jpgisFeature.getJpgisData().getFileName() + "の[地物ID]の値[" + value + "]の文字数が少ない");
            return null;
        }
        return value.substring("fgoid:".length(), length);
    }

    private JPGISData createJpgisData(File file)
    {
        LandReport landReport = appMediator.getLandReport();
        JPGISData jpgisData = null;
        String[] names = null;
        boolean xy = false;
        boolean importRoute = false;
        boolean sortBySequence = false;

        // XMLファイル
        this.measureString0 = file.getAbsolutePath();

        // Name list null and the import, xy and sort flags false; a null result is reported here
        // and makes the callers skip the file.
        jpgisData = JPGISReadAction.process4(file, null, null, importRoute, 0, names, true, xy, sortBySequence, appMediator);

        if (jpgisData == null)
        {
            landReport.report(Reportable.REPORT, file + "がリードできません");
        }
        return jpgisData;
    }

    private DataSet[] createDataSet()
    {
        LandReport landReport = appMediator.getLandReport();
        
        String openShp = fgdListupDeletedDialog.getOpenShp();
        SHPData shpData = SHPReadAction.readShpFile(new File(openShp), this.appMediator);
        if (shpData == null)
        {
            landReport.report(Reportable.WARNING, openShp + "がリードできません");
            return null;
        }
        
        // Only polygon shapefiles are accepted, because each record is triangulated into an area.
        if (! shpData.isPolygon())
        {
            landReport.report(Reportable.WARNING, openShp + "はポリゴンのシェープファイルではありません");
            return null;
        }
        
        String fieldName = fgdListupDeletedDialog.getFieldName();
        
        if (! shpData.getDbfData().hasFieldName(fieldName))
        {
            landReport.report(Reportable.WARNING, openShp + "にはフィールド[" + fieldName + "]がありません");
            return null;
        }
        
        // Unless the dialog says the shapefile is already in plane XY, it is converted with the
        // same system number process7 uses for feature vertices.
        if (! fgdListupDeletedDialog.isShapeXY())
        {
            int systemNumber = fgdListupDeletedDialog.getSystemNumber();
            shpData.transformBL2XY(false, systemNumber);
        }
        
        SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
        
        if (shpRecordArray == null)
        {
            appMediator.showWarningDialog(MENU_NAME, openShp + "にはレコードがありません");
            return null;
        }
        
        // 地区名ごとのTriPointTileを一つにまとめるためのハッシュマップ
        HashMap hashMap = new HashMap(shpRecordArray.length);
        
        for (int ii = 0; ii < shpRecordArray.length; ii++)
        {
            // Records are grouped by the chosen field's text, so several records with the same
            // value form one area; an empty value aborts the whole setup, with records numbered
            // from 1 in the message.
            String key = shpRecordArray[ii].getAttributeString(fieldName);
            if (key == null || key.length() == 0)
            {
                landReport.report(Reportable.WARNING, openShp + "の" + (ii + 1) + "番目のフィールド[" + fieldName + "]が空白です");
                return null;
            }
            
            ArrayList arrayList = (ArrayList) hashMap.get(key);
            if (arrayList == null)
            {
                arrayList = new ArrayList();
                hashMap.put(key, arrayList);   
            }

            // A record that cannot be triangulated aborts the whole setup rather than being
            // skipped.
            TriPointTile triPointTile = SHPTinUtil.createPolygonTin(shpRecordArray[ii], true);
            if (triPointTile == null)
            {
                landReport.report(Reportable.WARNING, openShp + "の" + (ii + 1) + "番目のレコードからTINが作成できません");
                return null;   
            }
            
            arrayList.add(triPointTile);
        }
        
        if (hashMap.isEmpty())
        {
            ErrorLog.println("FGDListupDeletedAction::createTriPointTile empty hashset");
            return null;
        }

        // The DataSet order follows HashMap iteration order, which is unspecified; it only affects
        // the order of area tests and of per-area file writing.
        Object[] entryArray = hashMap.entrySet().toArray();
        
        DataSet[] dataSetArray = new DataSet[entryArray.length];

        for (int ii = 0; ii < entryArray.length; ii++)
        {
            Map.Entry entry = (Map.Entry) entryArray[ii];
            String key = (String) entry.getKey();
            ArrayList arrayList = (ArrayList) entry.getValue();
            
            // The per-record networks of one area are merged into a single network used for the
            // containment test.
            TriPointTile triPointTile = TriPointTile.createMerged(arrayList);
            if (triPointTile == null)
            {
                ErrorLog.println("FGDListupDeletedAction::createTriPointTile null merged triPointTile");
                return null;
            }
            dataSetArray[ii] = new DataSet(key, triPointTile);
        }
        
        return dataSetArray;
    }
    
    //
    // 地区名とそれに対応したTriPointTileを格納するクラス
    //
    private class DataSet
    {
        String cityName;
        TriPointTile triPointTile;
        ArrayList arrayList = new ArrayList(1000);

        DataSet(String cityName, TriPointTile triPointTile)
        {
            this.cityName = cityName;
            this.triPointTile = triPointTile;
        }
    }
}
