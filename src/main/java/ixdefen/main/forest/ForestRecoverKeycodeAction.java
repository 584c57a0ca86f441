/*
 * Copies the KEYCODE attribute from a reference shapefile onto target polygons that have the same
 * shape, as an undoable menu action. actionPerformed checks the loaded data on the calling thread,
 * lets the user pick a target and a reference in a dialog, and checks both files before starting a
 * worker thread. On that thread, process0 handles the cursor, progress monitor and memory failure,
 * and process1 sets up the report, the result lists and the undo edit. process2 indexes the
 * reference records by bounding box and passes each target record to process3. process3 either
 * lists the record as unmatched or overwrites its KEYCODE and lists the change. The three counter
 * fields are shared by process2 and process3 and are reset at the start of each run.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class ForestRecoverKeycodeAction extends MeasurableAction {
	private static final String MENU_NAME = "KEYCODE修復";
	/**
	 * Passed to RectChecker together with the record count when the reference index is built.
	 */
	private static final int RECTANGLE_PER_TILE = 30;

	private static final String NAME_KEYCODE = "KEYCODE";

	private AppMediator appMediator;
	/**
	 * Created on the first action and reused after that; each later call only re-initializes it
	 * with the current file names.
	 */
	private ForestRecoverKeycodeDialog forestRecoverKeycodeDialog;

    /** 対象レコードの処理用 ログに表示する数値のカウンター */
    private int consecutiveChecked;
    /** 対象レコードの処理用 ログに表示する数値のカウンター */
    private int consecutiveConfirm;
    /** デバッグ用 ログに表示する数値のカウンター */
    private int consecutiveSame;

	public ForestRecoverKeycodeAction(AppMediator mediator){
		super(MENU_NAME + "...");
        this.appMediator = mediator;
	}

    public void actionPerformed(ActionEvent e) {
        super.measureInitialize();

		SHPData[] data = appMediator.getShpDataArray(false);
		if ( data == null ){
			appMediator.showWarningDialog( MENU_NAME, "シェープデータがありません" );
			return;
		}
		// Target and reference are chosen as separate entries, so at least two loaded shapefiles
		// are needed.
		if ( data.length < 2 ){
			appMediator.showWarningDialog( MENU_NAME, "対象と参照のシェープファイルが必要です" );
			return;
		}
		String fileNames[] = new String[data.length];
		for (int i = 0; i < data.length; i++) {
			fileNames[i] = data[i].getFileName();
		}

		LandFrame landFrame = appMediator.getLandFrame();
		//KEYCODE修復ダイアログの起動
		if ( forestRecoverKeycodeDialog == null ) {
			// Only the first call packs and centers the dialog; later calls keep its size and
			// position but refresh the file list.
			forestRecoverKeycodeDialog = new ForestRecoverKeycodeDialog(MENU_NAME, appMediator);
			forestRecoverKeycodeDialog.initialize(fileNames);
			forestRecoverKeycodeDialog.pack();
			forestRecoverKeycodeDialog.setLocationToCenter(landFrame);
		}
		else {
			forestRecoverKeycodeDialog.initialize(fileNames);
		}
		forestRecoverKeycodeDialog.show();

		// isOK is read as soon as show returns; if it is false the action ends with nothing
		// changed.
		if ( !forestRecoverKeycodeDialog.isOK() ) {
			return;
		}
		SHPData target = data[ forestRecoverKeycodeDialog.getIndexTarget() ];
		SHPData refer  = data[ forestRecoverKeycodeDialog.getIndexRefer() ];
		DBFData targetDBF = target.getDbfData();
		DBFData referDBF  = refer.getDbfData();

		// All validation runs before spawn, so the worker thread starts only when both files have
		// KEYCODE and are polygon or polyline data.
		if ( !targetDBF.hasFieldName(NAME_KEYCODE) ) {
			appMediator.showWarningDialog( MENU_NAME, "対象シェープファイルに属性[" + NAME_KEYCODE + "]がありません" );
			return;
		}
		if ( !referDBF.hasFieldName(NAME_KEYCODE) ) {
			appMediator.showWarningDialog( MENU_NAME, "参照シェープファイルに属性[" + NAME_KEYCODE + "]がありません" );
			return;
		}
		if ( !target.isPoly() ){
			appMediator.showWarningDialog( MENU_NAME, "対象シェープファイルはポリゴン・ポリラインではありません" );
			return;
        }
		if ( !refer.isPoly() ){
			appMediator.showWarningDialog( MENU_NAME, "参照シェープファイルはポリゴン・ポリラインではありません" );
			return;
        }
        appMediator.messageToStatusbar(null);
        appMediator.popReportPanel();

        // The work runs off the event thread, so actionPerformed returns right after starting it.
        spawn(target, refer);
	}

	/**
	 * 処理のスレッド化
	 * @param shpDataTar 対象データ
	 * @param shpDataRef 参照データ
	 */
    private void spawn( final SHPData shpDataTar, final SHPData shpDataRef ) {
        Runnable runnable = new Runnable() {
            public void run() {
            	process0(shpDataTar, shpDataRef);
            }
        };
        Thread thread = new Thread( runnable );
        thread.start();
    }

    /**
     * 処理の前準備 待機カーソル 進捗モニター
	 * @param shpDataTar 対象データ
	 * @param shpDataRef 参照データ
	 */
    private void process0(SHPData shpDataTar, SHPData shpDataRef) {
		LandFrame landFrame = appMediator.getLandFrame();
		// The previous cursor is saved so the finally block can restore it, whether process1
		// completes, runs out of memory or throws.
		Cursor beforeCursor = landFrame.getCursor();
		Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
		landFrame.setCursor(waitCursor);
		try {
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			process1(shpDataTar, shpDataRef);
		}
		catch (OutOfMemoryError e) {
	        System.gc();
	        LandReport report = appMediator.getLandReport();
	        report.report(Reportable.WARNING, "メモリ不足のためKEYCODE修復が実行できませんでした");
	        report.report(Reportable.SEPARATOR, null);
	        appMediator.showWarningDialog( "メモリ不足で処理を中断しました" );
		}
		finally {
			landFrame.setCursor( beforeCursor );
			// Set in finally so the progress state is marked done on every exit path, including
			// failures.
			measureProcessDone = true;
		}
	}

    /**
     * 「KEYCODE修復」の処理
     * @param shpDataTar 対象データ
     * @param shpDataRef 参照データ
     */
    private void process1( SHPData shpDataTar, SHPData shpDataRef ) {
        Performance performance = new Performance();

        LandReport report = appMediator.getLandReport();
        report.report(Reportable.REPORT, "KEYCODE修復開始...");
        appMediator.messageToStatusbar("KEYCODE修復開始...");

        // infoChecked collects target records with no matching reference shape, and infoConfirm
        // collects records whose KEYCODE was overwritten.
        CheckInfo infoChecked = new CheckInfo(10000); // KEYCODE修復対象一覧
        CheckInfo infoConfirm = new CheckInfo(10000); // KEYCODE修復結果一覧
        Vector3d offsetVector = appMediator.getOffsetVector();
        GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
        // Collects the pre-change state of every modified record; process3 adds to it through
        // getPreState.
        GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
        process2( shpDataTar, shpDataRef, infoChecked, infoConfirm, geoStateEdit );  //処理実行

        appMediator.draw2D();
        appMediator.updateDraw();
        performance.report(report); //メモリ消費などの計測
        report.report(Reportable.REPORT, "KEYCODE修復終了");
        report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar("KEYCODE修復終了");

        // The second check list is cleared so that only this run's lists are shown. The confirm
        // tab is preferred when any record changed; otherwise the unmatched tab is shown; if both
        // lists are empty, no tab is brought forward.
        appMediator.setCheckInfoChecked2(null);
        appMediator.setCheckInfoChecked1(infoChecked, MENU_NAME); //対象レコード一覧
        appMediator.setCheckInfoConfirm(infoConfirm);
        if ( infoConfirm.size() > 0 ) {
        	appMediator.popCoordListPanelConfirm(); //変更レコード一覧タブ
        }
        else if ( infoChecked.size() > 0 ) {
        	appMediator.popCoordListPanelChecked1(); //対象レコード一覧タブ
        }
        // end() closes the edit, and it is registered for undo only if at least one record was
        // stored into it.
        geoStateEdit.end();
        if ( !geoStateEdit.isEmpty() ) {
        	appMediator.addUndoableEdit( geoStateEdit, false );
        	appMediator.getSelectManager().updateInfo();
        	appMediator.draw2D();
        	appMediator.updateDraw();
        }
        appMediator.showReportLastRow();
    }

    /**
     * 「KEYCODE修復」の処理
     * @param shpDataTar 対象データ
     * @param shpDataRef 参照データ
     * @param infoChecked
     * @param infoConfirm
     * @param geoStateEdit
     */
    private void process2( SHPData shpDataTar, SHPData shpDataRef,
    		CheckInfo infoChecked, CheckInfo infoConfirm, GeoStateEdit geoStateEdit ) {

    	LandReport report = appMediator.getLandReport();

    	// The reference records are indexed once for the whole run; null means the reference has
    	// no live records, and the warning has already been shown.
    	RectChecker rectCheckerRef = createRectChecker(shpDataRef);
    	if ( rectCheckerRef == null ){
    		return;
    	}

    	SHPRecord[] recordsTar = shpDataTar.getRecordArrayAlive();
    	if ( recordsTar == null ){
            appMediator.showWarningDialog( MENU_NAME, "対象のポリゴンがありません" );
            return;
    	}

    	// These fields are reset because the same action object, and so the same counters, is
    	// reused on every run.
    	this.consecutiveChecked = 0;
    	this.consecutiveConfirm = 0;
    	this.consecutiveSame    = 0;

        //measure用の制御情報
    	measureString0 = "対象のチェック";
    	// These inherited progress fields are updated on each loop pass; measureCountCurrent is
    	// the index of the record being processed.
    	measureCountAll = recordsTar.length;

    	SHPRecord recordTar;
    	for ( int i = 0; i < recordsTar.length; i++ ){ //対象のポリゴン単位で処理
    		measureCountCurrent = i;
    		recordTar = recordsTar[i];
    		process3(recordTar, rectCheckerRef, infoChecked, infoConfirm, geoStateEdit);
    	}

        //デバッグ情報
    	report.report(Reportable.REPORT, "KEYCODEを変更したレコード数=" + consecutiveConfirm);
    	report.report(Reportable.REPORT, "KEYCODEが同じで変更しなかったレコード数=" + consecutiveSame);
    	report.report(Reportable.REPORT, "同じ形状がなかったポリゴン数=" + consecutiveChecked);

    }

    /**
     * 「KEYCODE修復」の処理
     * @param recordTar  対象のポリゴン
     * @param rectCheckerRef 参照の矩形チェッカー
     * @param infoChecked
     * @param infoConfirm
     * @param geoStateEdit
     */
    private void process3( SHPRecord recordTar, RectChecker rectCheckerRef,
    		CheckInfo infoChecked, CheckInfo infoConfirm, GeoStateEdit geoStateEdit ) {

    	LandReport report = appMediator.getLandReport();

    	SHPRecord recordRef = null;
    	Rect2d rectTar = recordTar.getBoundingBox();
    	//recordTar にお相手（同じポリゴン）がいないか探す
    	ArrayList listPolygon = new ArrayList(100);
    	// Gets the reference rectangles the index returns for the target's bounding box; count is
    	// how many were put in listPolygon.
    	int count = rectCheckerRef.getRectByRectangle( rectTar.minX, rectTar.minY, rectTar.maxX, rectTar.maxY, listPolygon );
    	Rect2s rect2s;
    	SHPRecord recordRef2;
        // Candidates are tested in list order, and the first one that isSamePolyline accepts is
        // used; further matches are ignored.
        for (int j = 0; j < count; j++) {
        	rect2s = (Rect2s)listPolygon.get(j);
        	recordRef2 = (SHPRecord)rect2s.getSource();
        	if ( recordTar.isSamePolyline(recordRef2) ){ //recordTarとrecordRef2は比較
        		recordRef = recordRef2;
        		break;
        	}
        }
        //お相手がいない
        if ( recordRef == null ){
        	// The post-increment passes the old value to AppOpt.hide (0 for the first unmatched
        	// record) and leaves the counter at 1, which becomes that entry's number in addInfo.
        	boolean hide = AppOpt.hide( this.consecutiveChecked++ );
        	SHPPolyline polygonMax = recordTar.getOuterPolygonMax(false);

            //座標値
            Point3d p = recordTar.getInsidePoint();
        	// Falls back to the reference point when no inside point is available, so the entry
        	// still has a coordinate.
        	if ( p == null ){
        		p = recordTar.getReferPoint();
        	}
        	// The message has the file name, each listed attribute field the record actually has
        	// (absent fields add nothing), and the formatted coordinate.
        	infoChecked.addInfo( this.consecutiveChecked,
        			recordTar.getShpData().getFileName()
        			+ " 同じ形状がない"
        			+ ( recordTar.hasFieldName( "市町村" ) ? (" 市町村=" + recordTar.getAttributeString( "市町村" )) : "" )
        			+ ( recordTar.hasFieldName( "林班" ) ? (" 林班=" + recordTar.getAttributeString( "林班" )) : "" )
        			+ ( recordTar.hasFieldName( "小班" ) ? (" 小班=" + recordTar.getAttributeString( "小班" )) : "" )
        			+ ( recordTar.hasFieldName( "枝番" ) ? (" 枝番=" + recordTar.getAttributeString( "枝番" )) : "" )
        			+ ( recordTar.hasFieldName( "SHICHOUSON" ) ? (" SHICHOUSON=" + recordTar.getAttributeString( "SHICHOUSON" )) : "" )
        			+ ( recordTar.hasFieldName( "RINHAN" ) ? (" RINHAN=" + recordTar.getAttributeString( "RINHAN" )) : "" )
        			+ ( recordTar.hasFieldName( "SHOUHA" ) ? (" SHOUHA=" + recordTar.getAttributeString( "SHOUHA" )) : "" )
        			+ ( recordTar.hasFieldName( "EDABAN" ) ? (" EDABAN=" + recordTar.getAttributeString( "EDABAN" )) : "" )
        			+ " " + Fmt.getCoord(p, hide)
        			, polygonMax, p);
        	// Unmatched records are only listed; their attributes are not touched.
        	return;
        }
    	String KEYCODE_TAR = recordTar.getAttributeString(NAME_KEYCODE);
    	String KEYCODE_REF = recordRef.getAttributeString(NAME_KEYCODE);

        //同じKEYCODE 対象と参照が同じ
    	if ( (KEYCODE_TAR == null || KEYCODE_TAR.length() == 0)
    			&& ( KEYCODE_REF == null || KEYCODE_REF.length() == 0 ) ) {
    		//変更なし
            this.consecutiveSame++;
    		return;
    	}
    	// Reached when at least one KEYCODE is non-empty, since two null or empty values were
    	// already treated as the same. Only two equal non-empty values are skipped here. Target
    	// "A1" with reference "B2", empty with "B2", and "A1" with an empty value all fall through
    	// and write the reference value.
    	if ( KEYCODE_TAR != null
    			&& KEYCODE_TAR.length() > 0
    			&& KEYCODE_REF != null
    			&& KEYCODE_REF.length() > 0
    			&& KEYCODE_TAR.compareTo(KEYCODE_REF) == 0  ) {
    		//変更なし
            this.consecutiveSame++;
    		return;
    	}

    	//変更あり
    	recordTar.storeState( geoStateEdit.getPreState() ); //UNDO/REDO用
    	// storeState must run before setAttributeMisc so the undo edit keeps the old KEYCODE.
    	recordTar.setAttributeMisc( NAME_KEYCODE, KEYCODE_REF, report );

    	// Same numbering scheme as the unmatched list: the first changed record gets entry 1.
    	boolean hide = AppOpt.hide( this.consecutiveConfirm++ );
    	SHPPolyline polygonMax = recordTar.getOuterPolygonMax(false);
        //座標値
        Point3d p = recordTar.getInsidePoint();
    	if ( p == null ){
    		p = recordTar.getReferPoint();
    	}
    	// The message shows the old and new KEYCODE as "old -> new", followed by the same
    	// identifying attributes and coordinate as the unmatched entries.
    	infoConfirm.addInfo(this.consecutiveConfirm,
    			recordTar.getShpData().getFileName()
    			+ " " + NAME_KEYCODE + "を変更 " + KEYCODE_TAR + " -> " + KEYCODE_REF
    			+ ( recordTar.hasFieldName( "市町村" ) ? (" 市町村=" + recordTar.getAttributeString( "市町村" )) : "" )
    			+ ( recordTar.hasFieldName( "林班" ) ? (" 林班=" + recordTar.getAttributeString( "林班" )) : "" )
    			+ ( recordTar.hasFieldName( "小班" ) ? (" 小班=" + recordTar.getAttributeString( "小班" )) : "" )
    			+ ( recordTar.hasFieldName( "枝番" ) ? (" 枝番=" + recordTar.getAttributeString( "枝番" )) : "" )
    			+ ( recordTar.hasFieldName( "SHICHOUSON" ) ? (" SHICHOUSON=" + recordTar.getAttributeString( "SHICHOUSON" )) : "" )
    			+ ( recordTar.hasFieldName( "RINHAN" ) ? (" RINHAN=" + recordTar.getAttributeString( "RINHAN" )) : "" )
    			+ ( recordTar.hasFieldName( "SHOUHA" ) ? (" SHOUHA=" + recordTar.getAttributeString( "SHOUHA" )) : "" )
    			+ ( recordTar.hasFieldName( "EDABAN" ) ? (" EDABAN=" + recordTar.getAttributeString( "EDABAN" )) : "" )
    			+ " " + Fmt.getCoord(p, hide)
    			, polygonMax, p);
	}


	/**
     * シェープレコード群を包含する矩形のチェッカーを構築
     * @param shpData シェープファイルデータ
     * @return RectChecker
     */
	private RectChecker createRectChecker(SHPData shpData) {
		// Returns null (after a warning) when the file has no live records, and process2 then
		// stops.
		SHPRecord[] records = shpData.getRecordArrayAlive();
		if ( records == null ){
			appMediator.showWarningDialog( MENU_NAME, shpData.getFileName() + "にレコードがありません" );
			return null;
		}
        // The index is given a clone of the file extent, not the SHPData's own rectangle object.
        Rect2d rect = (Rect2d)shpData.getFileRect().clone();
        RectChecker rctchkr = new RectChecker(rect, records.length, RECTANGLE_PER_TILE);
        Rect2d rect2d;
        for (int i = 0; i < records.length; i++) {
        	rect2d = records[i].getBoundingBox();
        	// Each record is stored as the source of its rectangle; process3 gets it back through
        	// Rect2s.getSource and casts it to SHPRecord.
        	rctchkr.addRect(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, records[i]);
        }
        return rctchkr;
	}

}
