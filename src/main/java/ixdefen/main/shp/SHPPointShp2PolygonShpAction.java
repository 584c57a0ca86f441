/*
 * Builds a polygon shape layer from a point layer and a polyline layer that the user picks.
 * actionPerformed splits the loaded shape data by kind, shows the selection dialog, then hands off
 * to a new thread that runs process0, process1 and process2 in turn. createPolygonChecker links
 * the polylines into a network, closes it into polygons and indexes them. process2 then looks up
 * the polygon that holds each point, and process3 writes one record per matched polygon, carrying
 * the point's attributes. Unmatched, ambiguous and repeated points and open endpoints go to a
 * check list, while created rings go to a confirm list; the two shared counters are reset at the
 * start of each run.
 */
package ixdefen.main.shp;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetNode;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 点シェープデータと線シェープデータからポリゴンデータを
 * 作成するアクション.
 */
public class SHPPointShp2PolygonShpAction extends MeasurableAction {

    /**
     * Used as the action label, dialog title and prefix of report and status messages.
     */
    private final static String MENU_NAME =
            "ポイント・ポリラインからポリゴン作成";

    /**
     * 作成する面シェープファイル名.
     */
    private final static String FILE_NAME_POLYGON = "ポリゴン.shp";

    /**
     * ポリゴンの隙間の面シェープファイル名.
     */
    private final static String FILE_NAME_OPENING = "ポリゴンの隙間.shp";

    /**
     * ネットワーク作成時のタイル分割数.
     */
    private final static int SEGMENT_PER_TILE = 30;

    /**
     * Integer DBF field read by both the point filter in process2 and the polyline filter in
     * createPolygonChecker when the dialog's live condition is on.
     */
    private final static String CONDITION_LIVE_FIELD_NAME = "要素終了日";

    /**
     * 要素終了日がこの値以上の要素を対象とする.
     */
	private final static int  CONDITION_LIVE_FIELD_VALUE = 90000000;

    /**
     * Source of loaded shape data, warning dialogs, the report, status bar and redraw calls used
     * throughout the run.
     */
    private AppMediator appMediator;

    /**
     * Created on the first action and reused afterwards; process2 and createPolygonChecker read
     * isConditionLive from it, so they rely on actionPerformed having built it.
     */
    private SHPPointShp2PolygonShpDialog shpPointShp2PolygonShpDialog;

    /**
     * Running number given to check list entries made by the point lookup in process2; terminal
     * node entries from createPolygonChecker are numbered on their own from 1.
     */
    private int consecutiveChecked = 0;

    /**
     * Running number of created polygons; the outer ring and every inner ring of one polygon share
     * the same number in the confirm list.
     */
    private int consecutiveConfirm = 0;

    public SHPPointShp2PolygonShpAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * Runs on the event thread: collects point and polyline layers, lets the user pick one of
     * each, then starts the background work and returns.
     */
    public void actionPerformed(ActionEvent e) {

        super.measureInitialize();

        // A null array means nothing is loaded, so a warning is shown and no dialog appears.
        SHPData[] shpDataArray = appMediator.getShpDataArray(false);
        if (shpDataArray == null) {
            appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
            return;
        }

        // Both lists are sized to the total layer count, the most either can hold.
        ArrayList shpDataPointList = new ArrayList(shpDataArray.length);
        ArrayList shpDataPolylineList = new ArrayList(shpDataArray.length);

        // Each layer goes to at most one list; layers that are neither point nor polyline are
        // ignored.
        for (int i = 0; i < shpDataArray.length; i++) {
            if (shpDataArray[i].isPoint()) {
                shpDataPointList.add(shpDataArray[i]);
            }
            else if (shpDataArray[i].isPolyline()) {
                shpDataPolylineList.add(shpDataArray[i]);
            }
        }

        if (shpDataPointList.isEmpty()) {
            appMediator.showWarningDialog(MENU_NAME, "ポイントのシェープデータがありません");
            return;
        }

        if (shpDataPolylineList.isEmpty()) {
            appMediator.showWarningDialog(MENU_NAME, "ポリラインのシェープデータがありません");
            return;
        }

        // These arrays keep the same order as the name arrays built below, so a dialog index maps
        // straight back to its SHPData.
        Object[] pointDataArray = shpDataPointList.toArray();
        Object[] polylineDataArray = shpDataPolylineList.toArray();

		String[] pointDataNameArray = new String[pointDataArray.length];
		String[] polylineDataNameArray =
			new String[polylineDataArray.length];

		for (int i = 0; i < pointDataNameArray.length; i++)

			pointDataNameArray[i] = ((SHPData) pointDataArray[i]).getFileName();

		for (int i = 0; i < polylineDataNameArray.length; i++)
			polylineDataNameArray[i] =  ((SHPData) polylineDataArray[i]).getFileName();

        LandFrame landFrame = appMediator.getLandFrame();

        // Built, sized and centred only once; later calls only refresh the choices so layers
        // loaded since then appear.
        if (shpPointShp2PolygonShpDialog == null) {
        	shpPointShp2PolygonShpDialog = new SHPPointShp2PolygonShpDialog(MENU_NAME, appMediator);
            shpPointShp2PolygonShpDialog.initialize(pointDataNameArray, polylineDataNameArray);

            shpPointShp2PolygonShpDialog.pack();

            shpPointShp2PolygonShpDialog.setLocationToCenter(landFrame);

        } else {
            //ダイアログボックス再利用の場合もデータ選択肢を最新の状態にする
        	shpPointShp2PolygonShpDialog.initialize(pointDataNameArray, polylineDataNameArray);
        }

        shpPointShp2PolygonShpDialog.show();
        // Anything but OK ends the action without starting the worker.
        if (!shpPointShp2PolygonShpDialog.isOK())
            return;

        // Indexes returned by the dialog point into the arrays built above in the same order as
        // the name lists.
        SHPData vectorPointData =
        			(SHPData) pointDataArray[shpPointShp2PolygonShpDialog.getIndexShapePoint()];
        SHPData vectorPolylineData =
			(SHPData) polylineDataArray[shpPointShp2PolygonShpDialog.getIndexShapePolyline()];

        // Clears the status bar and raises the report panel before the worker starts writing to
        // them.
        appMediator.messageToStatusbar(null); //メッセージ消去
        appMediator.popReportPanel();

        //スレッド実行
        spawn(vectorPointData, vectorPolylineData);
    }

    /**
     * スレッド実行.
     *
     * @param vectorPointData 点シェープデータ
     * @param vectorPolylineData 線シェープデータ
     */
    private void spawn(
    		final SHPData vectorPointData,
    		final SHPData vectorPolylineData) {

        // The worker reads only the two final parameters, so the chosen layers are fixed before
        // the thread starts.
        Runnable r = new Runnable() {
            public void run() {
                process0(vectorPointData, vectorPolylineData);
            }
        };

        // A plain new thread, so actionPerformed returns at once; all later UI calls are made from
        // this thread.
        new Thread(r).start();
    }

    /**
     * Wraps the run with a wait cursor and a progress monitor, and turns an out-of-memory error
     * into a warning instead of letting the thread die silently.
     */
    private void process0(
    		SHPData vectorPointData,
    		SHPData vectorPolylineData) {

        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            // The monitor is given this action, whose measure fields process2 and
            // createPolygonChecker update as each stage runs.
            MonitorMulti msr = new MonitorMulti(
                    this, MENU_NAME);

            msr.spawn(appMediator.getLandFrame());

            process1(vectorPointData, vectorPolylineData, msr);

        }
        catch (OutOfMemoryError err) {
            // Asks for a collection after the failure so the report and dialog below have memory
            // to run in.
            System.gc();

            LandReport landReport = appMediator.getLandReport();

            landReport.report(Reportable.WARNING,
                    "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);

            appMediator.showWarningDialog("メモリ不足で処理を中断しました");

        }
        finally {
            landFrame.setCursor(cursor);

            // Set in finally, so the inherited done flag is raised on normal end, cancel and
            // memory failure alike.
            measureProcessDone = true;
        }
    }

    /**
     * Sets up the two result lists and the edit record, runs process2, then reports timing,
     * redraws and publishes results.
     */
    private void process1(
    		SHPData vectorPointData,
    		SHPData vectorPolylineData,
    		MonitorMulti msr) {

        Performance performance = new Performance();

        LandReport landReport = appMediator.getLandReport();

        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        // Check list for problem points and open endpoints; the confirm list below holds the rings
        // of created polygons.
        CheckInfo checkInfo = new CheckInfo(1000);

        CheckInfo checkInfoConfirm = new CheckInfo(1000);

        Vector3d offsetVector = appMediator.getOffsetVector();

        GeoStateInfo geoStateInfoBefore = new GeoStateInfo(offsetVector);

        GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfoBefore,
                MENU_NAME);

        process2(
                vectorPointData,
                vectorPolylineData,
                checkInfo,
                checkInfoConfirm,
                geoStateEdit,
                msr);

        // process2 returns early on cancel, so this message follows whatever work was done up to
        // that point.
        if (measureCanceled)
            landReport.report(Reportable.REPORT,
                    "処理を途中でキャンセルしました");

        appMediator.updateEditStatus();

        appMediator.draw2D();
        appMediator.updateDraw();

        performance.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR,
                performance.getMemoryInformation(true));

        appMediator.messageToStatusbar(MENU_NAME + "終了");

        // On cancel the lists are not handed to the mediator, so earlier check results stay shown.
        if (!measureCanceled) {
            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);

            //作成したポリゴンの一覧を優先して表示
            appMediator.setCheckInfoConfirm(checkInfoConfirm);

            // The created polygon list takes priority; the check list is raised only when no
            // polygon was made.
            if (checkInfoConfirm.size() > 0)
                appMediator.popCoordListPanelConfirm();
            else if (checkInfo.size() > 0)
                appMediator.popCoordListPanelChecked();
        }

        //最後の行まで移動
        appMediator.showReportLastRow();

        // An undo step is registered only when the edit actually recorded something.
        if (!geoStateEdit.isEmpty()) {
            geoStateEdit.end();
            appMediator.addUndoableEdit(geoStateEdit, false);
        }
    }

    /**
     * Main stage: validates input, builds the polygon index, matches every point to a polygon,
     * then loads the result as a new layer.
     */
    private void process2(
    		SHPData vectorPointData,
    		SHPData vectorPolylineData,
            CheckInfo checkInfo,
            CheckInfo checkInfoConfirm,
            GeoStateEdit geoStateEdit,
            MonitorMulti msr) {

        LandReport landReport = appMediator.getLandReport();

        SHPPoint[] pointArray = vectorPointData.getPointArray();

        // A point layer without points stops the run before any network is built.
        if (pointArray == null) {
            appMediator.showWarningDialog(MENU_NAME,
            		vectorPointData.getFileName() + "には点データがありません");
            return;
        }

        boolean conditionLive = shpPointShp2PolygonShpDialog.isConditionLive();

        // With the live condition on, the point DBF must have the field, or every later
        // getAttributeInt call would have nothing to read.
        if (conditionLive) {

            if (!vectorPointData.getDbfData()
            		.hasFieldName(CONDITION_LIVE_FIELD_NAME)) {

                appMediator.showWarningDialog(MENU_NAME,
                		vectorPointData.getFileName()
                		+ "にはフィールド[" + CONDITION_LIVE_FIELD_NAME +"]がありません");
                return;
            }

        }

        PolygonChecker polygonChecker = createPolygonChecker(
        		vectorPolylineData,
                checkInfo, msr);

        // A null checker means createPolygonChecker already showed or reported why.
        if (polygonChecker == null)
            return;


        // The output layer is made before the loop so process3 can append records to it.
        SHPData vectorPolygonData = createPolygonShpData(
    				FILE_NAME_POLYGON,
    				vectorPointData
	        );

        // Reused for every lookup; only its first element is read, and only when the lookup
        // returns 1.
        ArrayList polygonOutsideList = new ArrayList(10);

        //既に使用したポリゴンを管理するセット
        HashSet polygonIdHash = new HashSet(pointArray.length);

        // Reset here so numbering starts from 1 on each run of the reused action.
        consecutiveChecked = 0;
        consecutiveConfirm = 0;

        measureString0 = "ポイントからポリゴンの特定";
        measureCountAll = pointArray.length;


        // A cancel returns at once, skipping the load below, so a partly filled polygon layer is
        // never added.
        for (int i = 0; i < pointArray.length; i++) {

            if (measureCanceled)
                return;

            measureCountCurrent = i;

        	// Points whose field value is below the limit are skipped; for example 89999999 is
        	// skipped and 90000000 is kept.
        	if ( conditionLive &&
        			pointArray[i].getAttributeInt(CONDITION_LIVE_FIELD_NAME) < CONDITION_LIVE_FIELD_VALUE) {
        		continue;
        	}

            Point3d point3d = new Point3d(
                    pointArray[i].getCoordX(),
                    pointArray[i].getCoordY(),
                    pointArray[i].getCoordZ());

            // A result of 0 means no polygon holds the point, 1 a single polygon, and any other
            // value is treated as several.
            int result = polygonChecker.getPolygonByPoint(
                    pointArray[i].getCoordX(),
                    pointArray[i].getCoordY(),
                    false,
                    polygonOutsideList);

            if (result == 0) {
                //対応するポリゴンがない点
                consecutiveChecked++;

                checkInfo.addInfo(
                        consecutiveChecked,
                        "対応するポリゴンがない点 " +
                        Fmt.getCoord(point3d, false),
                        pointArray[i],
                        point3d);
            }
            else if (result == 1) {

                PolygonOutside polygonOutside =
                    (PolygonOutside) polygonOutsideList.get(0);

            	// The first point in array order that hits a polygon claims it; any later point in
            	// that polygon is only reported.
            	if (polygonIdHash.contains(polygonOutside)) {

            		consecutiveChecked++;
                    checkInfo.addInfo(
                            consecutiveChecked,
                            "対応するポリゴンが他の点と同じ点 " +
                            Fmt.getCoord(point3d, false),
                            pointArray[i],
                            point3d);

                    landReport.report(Reportable.WARNING,
                    		"対応するポリゴンが他の点と同じ点があります チェックリスト番号=" + consecutiveChecked);
            	}
            	else {

            		// Marked as used before process3 runs, so each polygon yields at most one
            		// record.
            		polygonIdHash.add(polygonOutside);

            		process3(
                		pointArray[i],
                		polygonOutside,
                		vectorPolygonData,
                		point3d,
                		checkInfoConfirm);
            	}
            }
            else {
                //対応するポリゴンが複数ある点
                consecutiveChecked++;

                checkInfo.addInfo(
                        consecutiveChecked,
                        "対応するポリゴンが複数ある点 " +
                        Fmt.getCoord(point3d, false),
                        pointArray[i],
                        point3d);
            }
        }

        Color initialDefaultColor = null;

        CheckInfo checkInfoError = null;

        SHPReadPanel shpLoadPanel =  null;
        // The new layer's edit count is raised before it is passed on to be loaded.
        vectorPolygonData.incrementEditCount();
        
        // Passes the built layer to SHPReadAction's shared loading routine with no colour, no
        // error list and no read panel.
        SHPReadAction
        		.process5(
	        			vectorPolygonData,
	            		8,
	            		vectorPolygonData.getFileName(),
	            		MENU_NAME,
	            		0.0f,
	            		initialDefaultColor,
	            		true,
	            		checkInfoError,
	            		shpLoadPanel,
	            		appMediator,
	            		false);

        // Refreshes the file table so the new layer is listed, then the edit status.
        appMediator.updateShpFileTablePanel();
        appMediator.updateEditStatus();
    }

    /**
     * Turns one matched polygon into a record that copies the point's attributes, with the outer
     * ring first and then each inner ring.
     */
    private void process3(
    		SHPPoint targetPoint,
    		PolygonOutside polygonOutside,
    		SHPData vectorPolygonData,
    		Point3d point3d,
    		CheckInfo checkInfoConfirm) {

        SHPRecord shpRecord = vectorPolygonData.createNewRecord();
        shpRecord.copyAttribute(targetPoint.getShpRecord());

        //外周を作成
        Polyline3d polyline3d = polygonOutside.createPolyline3d();
        // Only the outer ring is reversed; inner rings keep the orientation that PolygonOutside
        // gives them.
        polyline3d.reverse();

        boolean isEditable = false;

        SHPPolyline polyline = new SHPPolyline(polyline3d, isEditable, true, shpRecord);

        shpRecord.addElement(polyline);

        consecutiveConfirm++;
        // The absolute area is shown, so the sign that orientation gives getArea2D does not
        // matter; it is rounded to 3 decimals.
        checkInfoConfirm.addInfo(
                consecutiveConfirm,
                "外周 面積=" + Fmt.fmt(Math.abs(polyline.getArea2D()), 3),
                polyline,
                point3d);

        //内周を作成
        int insideSize = polygonOutside.getInsideSize();

        // Inner rings are added in the order PolygonOutside indexes them and labelled 1, 2, …
        // under the same confirm number.
        for (int i = 0; i < insideSize; i++) {
            Polyline3d insidePolyline3d =
            		polygonOutside.createInsidePolyline3d(i);

            SHPPolyline insidePolyline = new SHPPolyline(
            		insidePolyline3d, isEditable, true, shpRecord);

            shpRecord.addElement(insidePolyline);

            checkInfoConfirm.addInfo(consecutiveConfirm,
                    "内周 " + (i + 1) + " 面積=" +
            		Fmt.fmt(
            				Math.abs(insidePolyline.getArea2D()), 3),
                    insidePolyline,
                    point3d);
        }

        // The number is set after adding, so it is 1-based: the third record added gets number 3.
        vectorPolygonData.addRecord(shpRecord);
        shpRecord.setRecordNumber(vectorPolygonData.size());
    }

    /**
     * Makes an empty, editable polygon layer with the point layer's field layout, placed in the
     * point file's directory under the given name.
     */
    private SHPData createPolygonShpData(
    		String fileNamePolygon,
    		SHPData vectorPointData) {

        LandReport landReport = appMediator.getLandReport();

        DBFData dbfData = vectorPointData.getDbfData();
        int numField = dbfData.getFieldCount();
        String[] fieldName = dbfData.getFieldNames();
        char[] fieldType = dbfData.getFieldType();
        int[] intFieldLength = dbfData.getFieldLength();
        int[] decimalLength = dbfData.getDecimalLength();
        int[] workAreaID = dbfData.getWorkAreaID();
        int[] mdxField = dbfData.getMdxField();

        // Field definitions are copied element by element into new arrays, so the new layer does
        // not share arrays with the point DBF.
        String[] fieldNameClone = new String[numField];
        char[] fieldTypeClone = new char[numField];
        int[] intFieldLengthClone = new int[numField];
        int[] decimalLengthClone = new int[numField];
        int[] workAreaIDClone = new int[numField];
        int[] mdxFieldClone = new int[numField];

        for (int i = 0; i < numField; i++) {
            fieldNameClone[i] = fieldName[i];
            fieldTypeClone[i] = fieldType[i];
            intFieldLengthClone[i] = intFieldLength[i];
            decimalLengthClone[i] = decimalLength[i];
            workAreaIDClone[i] = workAreaID[i];
            mdxFieldClone[i] = mdxField[i];
        }

        String fullNamePoint = vectorPointData.getFullName();

        SHPData shapePolygon = null;

        // The path is the point file's parent plus the new name, so points in /data/a.shp lead to
        // /data/ポリゴン.shp.
        File pointFile = new File(fullNamePoint);
        String parent = pointFile.getParent();
        String fullNamePolygon =
                parent + File.separator + fileNamePolygon;

        shapePolygon = new SHPData(
                SHPData.SHAPE_TYPE_POLYGON_0,
                fileNamePolygon,
                fullNamePolygon,
                fieldNameClone,
                fieldTypeClone,
                intFieldLengthClone,
                decimalLengthClone,
                workAreaIDClone,
                mdxFieldClone,
                landReport
        );

        shapePolygon.setEditable(); //編集可能にする

        return shapePolygon;
    }

    /**
     * ポリラインからPolygonChecker生成.
     *
     * @param vectorPolylineData SHPDataデータ
     * @param checkInfo 端点情報
     * @param msr モニター
     * @return PolygonChecker
     */
    private PolygonChecker createPolygonChecker(
            SHPData vectorPolylineData,
            CheckInfo checkInfo,
            MonitorMulti msr) {

        LandReport landReport = appMediator.getLandReport();

        // Only live records are used, so deleted polylines never enter the network.
        SHPRecord[] shpRecord = vectorPolylineData.getRecordArrayAlive();

        if (shpRecord == null) {
            appMediator.showWarningDialog(MENU_NAME,
            		vectorPolylineData.getFileName() + "にはレコードがありません");
            return null;
        }

        boolean conditionLive = shpPointShp2PolygonShpDialog.isConditionLive();

        // Same field requirement as for the points, checked against the polyline DBF.
        if (conditionLive) {

            if (!vectorPolylineData.getDbfData()
            		.hasFieldName(CONDITION_LIVE_FIELD_NAME)) {

                appMediator.showWarningDialog(MENU_NAME,
                		vectorPolylineData.getFileName() + "にはフィールド[" + CONDITION_LIVE_FIELD_NAME +  "]がありません");
                return null;
            }
        }

        //ネットワーク作成
        measureString0 = "ネットワーク作成";
        // Building the network is not counted per record, so progress shows 0 of 1 for this stage.
        measureCountCurrent = 0L;
        measureCountAll = 1L;

        Rect2d fileRect = vectorPolylineData.getFileRect();
        // The network gets its own copy of the bounds rather than the layer's object.
        fileRect = (Rect2d) fileRect.clone();
        // The layer's vertex count sizes the node hash, since each vertex can become at most one
        // node.
        int nodeHashSize = vectorPolylineData.getVertexCount();

        NetWork network = new NetWork(fileRect, nodeHashSize, SEGMENT_PER_TILE);

        int numLink = 0;

        for (int i = 0; i < shpRecord.length; i++) {

        	// Same live filter as the points: polylines below the limit contribute no links.
        	if (
        			conditionLive
        				&& shpRecord[i].getAttributeInt(CONDITION_LIVE_FIELD_NAME) < CONDITION_LIVE_FIELD_VALUE
        			) {
        		continue;
        	}

            SHPElem[] shpObject = shpRecord[i].getShpElemsAlive();

            if (shpObject != null) {
                for (int j = 0; j < shpObject.length; j++) {
                    // The cast assumes every live element of the chosen polyline layer is a
                    // polyline.
                    SHPPolyline polyline = (SHPPolyline) shpObject[j];

                    // Each polyline becomes one link, and the polyline is kept as its source so
                    // endpoints can point back to it.
                    network.addLink(
                            polyline.getCount(),
                            polyline.getX(),
                            polyline.getY(),
                            polyline.getZ(),
                            polyline);

                    numLink++;
                }
            }
        }

        // Zero links means every record was filtered out or had no live elements.
        if (numLink == 0) {
            appMediator.showWarningDialog(MENU_NAME,
            		vectorPolylineData.getFileName() + "にはネットワークを作成できるポリラインがありません");
            return null;
        }

        landReport.report(Reportable.REPORT,
        		vectorPolylineData.getFileName() + "でネットワーク作成に参照したポリライン数=" + numLink);

        // End nodes that do not close into a ring are listed as check entries, numbered from 1 and
        // linked to their source polyline.
        NetNode[] terminalNode = network.getTerminalNode();

        if (terminalNode != null) {
            for (int i = 0; i < terminalNode.length; i++) {
                Point3d point3d = new Point3d(
                        terminalNode[i].x,
                        terminalNode[i].y,
                        terminalNode[i].z);

                checkInfo.addInfo(i + 1,
                		vectorPolylineData.getFileName() +
                        " ポリゴンにならない端点" + Fmt.getCoord(point3d, false),
                        terminalNode[i].getSource(),
                        point3d);
            }
        }

        //ポリゴン作成
        measureString0 = "単純ポリゴン作成";

        // The network reports progress through the monitor under its own label while polygons are
        // formed.
        network.createPolygon(
        		false,
        		msr, "ポリゴン作成");
        
        // Gives the monitor back to this action after the network's stage so measureString0 is
        // shown again.
        msr.changeMeasureable(this);

        Object[] networkPolygon = network.getPolygonArray();

        if (networkPolygon == null) {
            landReport.report(Reportable.WARNING,
            		vectorPolylineData.getFileName() + "のポリゴンが作成できませんでした");
            return null;
        }

        landReport.report(Reportable.REPORT,
        		vectorPolylineData.getFileName() + "から作成した単純ポリゴンの数=" +
                networkPolygon.length);

        //ポリゴンチェッカー作成
        measureString0 = "ポリゴンの検索構造作成";

        ArrayList polylineList = new ArrayList(networkPolygon.length);

        // Network polygons that cannot produce a polyline are dropped before indexing.
        for (int i = 0; i < networkPolygon.length; i++) {
            Polyline3d polyline3d =
                    ((NetPolygon) networkPolygon[i]).createPolyline3d();

            if (polyline3d != null)
                polylineList.add(polyline3d);
        }

        // The returned size counts outer polygons, which the report below logs apart from the
        // simple polygon count above.
        PolygonChecker polygonChecker =
                PolygonCheckerUtil.createPolygonChecker(
                        polylineList, true, true, msr);

        // Again returns the monitor to this action after the checker build reports on its own.
        msr.changeMeasureable(this);

        if (polygonChecker == null) {
            landReport.report(Reportable.WARNING,
            		vectorPolylineData.getFileName() + "のポリゴンの検索構造が作成できませんでした");
            return null;
        }

        landReport.report(Reportable.REPORT,
        		vectorPolylineData.getFileName() + "から作成した外周ポリゴンの数=" + polygonChecker.size());


        return polygonChecker;
    }
}
