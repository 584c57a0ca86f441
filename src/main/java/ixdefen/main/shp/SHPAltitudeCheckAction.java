/*
 * Runs elevation-value checks on the open shapefiles that have an attribute column chosen in a
 * modal dialog. actionPerformed validates the data and the dialog input on the event thread. It
 * then starts a worker thread that runs process0, process1, process2 and process3, and process3
 * calls each range, fraction, branch or endpoint-gap check whose dialog option is set. Findings
 * collect in CheckInfo lists that process1 passes to the AppMediator, and any geometry edits are
 * recorded in a GeoStateEdit that is registered for undo. The inherited measure fields are
 * overwritten as each check advances, and the MonitorMulti started in process0 is given this
 * action.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.check.PointChecker;
import ixdefen.check.VerticalChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetNode;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 標高値チェック
 * 
 * 標高値チェックダイアログで指定された条件でチェックをする
 * 
 * 
 */
public class SHPAltitudeCheckAction extends MeasurableAction {

	private static final long serialVersionUID = 1L;

	/** メニューの名前 */
	static public final String MENU_NAME_0 = "シェープ 標高値チェック";
	static public final String MENU_NAME_1 = "標高値チェック";

	
	/** 1タイルあたり */
	final static private int POINT_PER_TILE = 20;

	/** アプリケーションメディエータ */
	private AppMediator appMediator;

	/** 連番（連続で予想しないエラー） */
	private int consecutiveNumberChecked;

	/** 連番（連続で強制するようなエラー） */
	private int consecutiveNumberConfirm;

	/** チェックダイアログ */
	private SHPAltitudeCheckDialog shpAltitudeCheckDialog;
	
	
	/** メニュー名 */
	private String menuName;
	
	/**
	 * コンストラクタ
	 * 
	 * @param _menuName メニュー名
	 * @param _appMediator アプリケーションメディエータ
	 */
	public SHPAltitudeCheckAction(String _menuName, AppMediator _appMediator) {
		// The menu text gets a trailing ellipsis, while menuName keeps the bare name that serves
		// as the dialog title and appears in report and status-bar messages.
		super(_menuName + "...");
		menuName = _menuName;
		appMediator = _appMediator;
	}

	/**
	 * アクション
	 * 
	 */
	public void actionPerformed(ActionEvent e) {

		// Resets the inherited progress state before a new run; the worker thread sets
		// measureProcessDone when process0 finishes.
		super.measureInitialize();

		appMediator.getLandReport();

		// チェック設定ダイアログで指定された条件でチェック
		// まず、SHPデータがあるかチェック
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		// A null array and an empty array both mean no shapefile is open; the user gets a message
		// and nothing else happens.
		if (shpDataArray == null || shpDataArray.length == 0) {
			OkHelpDialog.showDialog(menuName,
					"開いて表示されているシェープデータがありません",
					"SHPAltitudeCheckDialog", appMediator.getLandFrame());
			return;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// ダイアログを表示して条件を設定
		if (shpAltitudeCheckDialog == null) {
			// The dialog is built once and kept in a field, so later runs only call initialize on
			// it. The worker thread also reads this field for every option, threshold and the OK
			// list.
			shpAltitudeCheckDialog = new SHPAltitudeCheckDialog(menuName,appMediator);
			shpAltitudeCheckDialog.initialize();
			shpAltitudeCheckDialog.pack();
			// センタリング
			shpAltitudeCheckDialog.setLocationToCenter(landFrame);
		} else {
			shpAltitudeCheckDialog.initialize();
		}
		// Because the dialog is modal, setVisible blocks here until the user closes it, so isOK
		// can be read right after.
		shpAltitudeCheckDialog.setVisible(true); // モーダルなので戻ってくるまで待つ

		// OKが押された場合でないなら何もしない
		if (!shpAltitudeCheckDialog.isOK()) {
			return;
		}

		// チェック名称
		final String attributeName = shpAltitudeCheckDialog.getAttributeName();

		// 指定された名称の属性を持っているか（持っているシェープが一つもない場合エラー）
		boolean isThereAttribute = false;
		// One shapefile with the column is enough to go on; shapefiles without it are skipped
		// later in process2.
		for (int i = 0; i < shpDataArray.length; i++) {
			if (shpDataArray[i].getDbfData().hasFieldName(attributeName)) {
				isThereAttribute = true;
			}
		}
		if (isThereAttribute == false) {
			OkHelpDialog
					.showDialog(menuName, "属性["
							+ attributeName + "を持つシェープデータがありません",
							"SHPAltitudeCheckDialog", appMediator.getLandFrame());
			return;
		}

		// Clears the status bar before the run; process1 writes its start and end messages there.
		appMediator.messageToStatusbar(null);

		appMediator.popReportPanel();

		// All checking runs on a separate thread so the event thread returns at once;
		// attributeName is final so the anonymous Runnable can capture it.
		Runnable runnable = new Runnable() {
			public void run() {
				process0(attributeName);
			}
		};

		Thread thread = new Thread(runnable);
		thread.start();

	}

	/**
	 * チェック処理
	 * 
	 * @param _attributeName
	 */
	void process0(String _attributeName) {

		// ////
		// 　　準備
		// ////

		// 待機
		LandFrame landFrame = appMediator.getLandFrame();
		// Saves the current cursor so the finally block can restore it whatever happens during the
		// check.
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {

			// Opens a progress monitor that is given this action, whose measure fields the checks
			// update as they run.
			new MonitorMulti(this, menuName).spawn(appMediator.getLandFrame());

			// ////
			// 　　処理本体
			// ////
			process1(_attributeName);

		} // 例外（メモリー）
		catch (OutOfMemoryError e) {
			// On OutOfMemoryError the run is abandoned, the JVM is asked to collect garbage, and a
			// warning goes to both the report and a dialog. Results that process1 had not yet
			// passed to the mediator are dropped.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + menuName
					+ "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}

		// カーソルを戻す
		finally {

			landFrame.setCursor(cursor);

			// The finally block sets measureProcessDone in every outcome, including an uncaught
			// exception, which marks the run as finished for the inherited progress tracking.
			measureProcessDone = true;

		}

	}

	/**
	 * データ集合のプロセスがらみを処理する
	 * 
	 */
	private void process1(String _attributeName) {

		// ////
		// 報告実行
		// ////

		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, menuName + "開始...");
		appMediator.messageToStatusbar(menuName + "開始...");

		// ////
		// 　　準備
		// ////

		// 指摘項目
		CheckInfo checkedInfo = new CheckInfo(100);

		// 強制項目
		CheckInfo confirmInfo = new CheckInfo(100);

		// 編集モード時の状態、取り消し
		Vector3d offsetVector = appMediator.getOffsetVector();
		// The GeoStateEdit is built on the mediator's current offset vector and collects the
		// before-state of any polyline that processConnectNear changes.
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, menuName);

		// ////
		// 　　処理本体
		// ////
		process2(_attributeName, checkedInfo, confirmInfo, geoStateEdit);

		
		
		// 事後登録済みを加味
		CheckInfo checkedInfo2 = new CheckInfo(1000);
		// After the checks, CheckedReadAction.appendStatusOK builds checkedInfo2 from checkedInfo
		// and the OK-list CSV named in the dialog, and the mediator gets it as a separate list.
		final String okListCsv = shpAltitudeCheckDialog.getOkListCsv();
		CheckedReadAction.appendStatusOK(checkedInfo, okListCsv,
				checkedInfo2, appMediator);
		appMediator.setCheckInfoChecked2(checkedInfo2);
		
		// チェック指摘リストに追加
		appMediator.setCheckInfoChecked1(checkedInfo,menuName);
		// 強制リストに追加
		appMediator.setCheckInfoConfirm(confirmInfo);

		// 画面再描画
		if (confirmInfo.size() > 0) {
			// In this file confirmInfo gets entries only from processConnectNear, which changes
			// geometry, so a redraw is needed only when at least one join happened.
			appMediator.updateDraw();
		}

		// ////
		// 　　報告
		// ////

		landReport.report(Reportable.REPORT, menuName + "終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(menuName + "終了");

		if (confirmInfo.size() > 0) {
			// The confirm list takes priority over the checked list when choosing which coordinate
			// panel to bring forward; when both are empty, no panel is shown.
			appMediator.popCoordListPanelConfirm();
		} else if (checkedInfo.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}

		// 要素の編集がある場合だけUndoRedoの状態を変更する
		if (geoStateEdit != null) {
			// The edit is closed with end and registered for undo only when it holds recorded
			// states, so a run without joins adds no empty undo step.
			if (!geoStateEdit.isEmpty()) {
				geoStateEdit.end();
				appMediator.addUndoableEdit(geoStateEdit, false);
			}
		}

		appMediator.showReportLastRow();

	}

	/**
	 * チェック詳細
	 * 
	 * @param _attributeName
	 * @param _checkInfo0
	 * @param _checkInfo1
	 * @param _geoStateEdit
	 */
	private void process2(String _attributeName, CheckInfo _checkInfo0,
			CheckInfo _checkInfo1, GeoStateEdit _geoStateEdit) {

		// Re-reads the shapefile array from the mediator on the worker thread; each shapefile
		// without the attribute column is skipped.
		SHPData[] shpDataArray = appMediator.getShpDataArray();

		for (int i = 0; i < shpDataArray.length; i++) {

			if (shpDataArray[i].getDbfData().hasFieldName(_attributeName) == false) {
				continue;
			}

			process3(shpDataArray[i], _attributeName, _checkInfo0, _checkInfo1,
					_geoStateEdit);

		}

	}

	/**
	 * チェック詳細の詳細
	 * 
	 * @param _shpData
	 * @param _attributeName
	 * @param _checkInfo
	 * @param _checkInfo1
	 * @param _geoStateEdit
	 */
	private void process3(SHPData _shpData, String _attributeName,
			CheckInfo _checkInfo, CheckInfo _checkInfo1, GeoStateEdit _geoStateEdit) {

		// Every check on this shapefile uses the same column index. The checks run in a fixed
		// order, each gated by its dialog option, and each first sets measureString0 so the
		// progress display shows the active file and check.
		int columnIndex = _shpData.getDbfData().getColumnIndex(_attributeName);

		// The range check is not limited to polyline shapefiles here, but checkElevationOut
		// returns at once when getPolylineArray yields null.
		if (shpAltitudeCheckDialog.isContourOut()) {
			// 進行状況
			measureString0 = _shpData.getFileName() + " 範囲外の標高値";
			// 範囲外（シェープ単位）
			checkElevationOut(_shpData, _attributeName, columnIndex, _checkInfo);
		}

		if (_shpData.isPoly() && shpAltitudeCheckDialog.isFraction()) {
			// 進行状況
			measureString0 = _shpData.getFileName()
					+ " 標高値に端数があるポリライン";
			// 端数チェック
			checkFraction(_shpData, _attributeName, columnIndex, _checkInfo);
		}

		if (_shpData.isPoly() && shpAltitudeCheckDialog.isContourBranch()) {

			// 進行状況
			measureString0 = _shpData.getFileName() + " ポリラインの分岐";

			// 分岐チェック
			checkContourBranch(_shpData, _attributeName, columnIndex,
					_checkInfo);
		}

		// process3 always passes false for _isConnectNear, so here the endpoint-gap check only
		// lists gaps into _checkInfo and never joins polylines or writes to _checkInfo1 or
		// _geoStateEdit.
		if (_shpData.isPoly() && shpAltitudeCheckDialog.isTermDist()) {

			// 進行状況
			measureString0 = _shpData.getFileName() + " ポリラインの端点間の隙間";

			// 端点間の隙間
			checkContourTermDist0(_shpData, _attributeName, columnIndex, false,
					_checkInfo, _checkInfo1, _geoStateEdit);

		}

	}

	/**
	 * 標高値の端数処理
	 * 
	 * @param _shpData
	 * @param _attributeName
	 * @param _columnIndex
	 * @param _checkInfo
	 */
	private void checkFraction(SHPData _shpData, String _attributeName,
			int _columnIndex, CheckInfo _checkInfo) {

		LandReport landReport = appMediator.getLandReport();

		SHPPolyline[] shpPolylineArray = _shpData.getPolylineArray();
		// A shapefile with no polyline array gives no findings and no report line.
		if (shpPolylineArray == null) {
			return;
		}

		String shpFileNameSS = _shpData.getFileName();

		int errCount = 0;

		// プロパティ
		measureString1 = null;
		// measureCountAll and measureCountCurrent are the inherited progress fields; each loop
		// here overwrites them with its own total and index.
		measureCountAll = shpPolylineArray.length;

		for (int i = 0; i < shpPolylineArray.length; i++) {

			measureCountCurrent = i;

			// 標高値を取得
			double value = shpPolylineArray[i].getAttributeDouble(_columnIndex);

			// 端数があるか
			if ((double) ((int) value) - value != 0.0) {

				// The test above truncates toward zero and subtracts the original value: 12.5
				// gives 12 − 12.5 = −0.5 and is flagged, while 12.0 gives 0 and is not. errCount++
				// passes the count before the increment to AppOpt.hide and the 1-based count to
				// addInfo.
				boolean isHidden = AppOpt.hide(errCount++);

				Point3d coord = shpPolylineArray[i].getReferPoint();
				String infoSS = shpFileNameSS + " [" + _attributeName + "]の値["
						+ value + "]に端数がある "
						+ Fmt.getCoord(coord, isHidden);
				// For a hidden entry the polyline and coordinate are passed as null, so the list
				// entry keeps only its text.
				_checkInfo.addInfo(errCount, infoSS, isHidden ? null
						: shpPolylineArray[i], isHidden ? null : coord);

			}

		}

		// A count of zero is reported at REPORT level; any finding raises the level to WARNING.
		if (errCount == 0) {
			landReport.report(Reportable.REPORT, shpFileNameSS + "[" + _attributeName
					+ "]端数があるポリラインの数=" + errCount);
		} else {
			landReport.report(Reportable.WARNING, shpFileNameSS + "[" + _attributeName
					+ "]端数があるポリラインの数=" + errCount);
		}

	}

	/**
	 * 標高値範囲外のチェック
	 * 
	 * @param _shpData
	 * @param _attributeName
	 * @param _columnIndex
	 * @param _checkInfo
	 */
	private void checkElevationOut(SHPData _shpData, String _attributeName,
			int _columnIndex, CheckInfo _checkInfo) {

		LandReport landReport = appMediator.getLandReport();

		SHPPolyline[] shpPolylineArray = _shpData.getPolylineArray();
		if (shpPolylineArray == null) {
			return;
		}

		// リスト
		java.util.ArrayList dataList = new ArrayList(1000);

		// 指定された範囲外（範囲内は除外）
		final double outMin = shpAltitudeCheckDialog.getOutMin();
		// outMin and outMax come from the dialog; the loop below keeps values at or outside these
		// bounds, the bounds themselves included.
		final double outMax = shpAltitudeCheckDialog.getOutMax();

		// プロパティ
		measureString1 = null;
		measureCountAll = shpPolylineArray.length;

		for (int i = 0; i < shpPolylineArray.length; i++) {

			measureCountCurrent = i;

			// 標高値を取得
			final double value = shpPolylineArray[i].getAttributeDouble(_columnIndex);

			// 範囲
			if (!(value <= outMin || outMax <= value)) {
				// Values strictly between the bounds are skipped. With outMin 0 and outMax 3000,
				// the values 0 and 3000 are kept and 1500 is skipped. A NaN value makes both
				// comparisons false, so it is skipped too.
				continue;
			}

			// 記憶
			DataSetMisc dsm = new DataSetMisc(shpPolylineArray[i], null, shpPolylineArray[i]
					.getReferPoint(true), value);
			// Each out-of-range polyline is stored with its reference point and value;
			// shpPolyline1 stays null because this check involves one polyline.
			dataList.add(dsm);

		}

		int errCount = dataList.size();
		// This summary line is logged at REPORT level even when errCount is above zero, and it
		// does not name the file.
		landReport.report(Reportable.REPORT, "[" + _attributeName + "]が" + outMin + "m以下あるいは"
				+ outMax + "m以上のポリラインの数=" + errCount);

		String shpFileNameSS = _shpData.getFileName();

		Object[] sortedArray = dataList.toArray();
		// DataSetMisc sorts by value in descending order, so the highest elevations are listed
		// first.
		java.util.Arrays.sort(sortedArray);

		for (int i = 0; i < errCount; i++) {

			DataSetMisc dsm = (DataSetMisc) sortedArray[i];

			SHPPolyline shpPolyline0 = dsm.shpPolyline0;
			
			// 評価範囲
			Polyline3d zeroLine = new Polyline3d(shpPolyline0.getCount(), shpPolyline0
					.getX(), shpPolyline0.getY(),shpPolyline0.getZ());

			// The hide index is the 0-based position in the sorted list, while the entry number
			// passed to addInfo is that position plus one.
			boolean isHidden = AppOpt.hide(i);
			String infoSS = shpFileNameSS
									+ " : ["
									+ _attributeName
									+ "]が"
									+ outMin
									+ "m以下あるいは"
									+ outMax
									+ "m以上のポリライン 値=" + dsm.value
									+ " " + Fmt.getCoord(dsm.point3d, isHidden);

			// The polyline's own vertices, as a Polyline3d, are passed along with the reference
			// point and the file name; hidden entries leave out both geometries.
			_checkInfo.addInfo(i + 1, infoSS, isHidden ? null
					: shpPolyline0, 
					isHidden ? null : dsm.point3d, 					
					isHidden ? null : zeroLine,
					shpPolyline0.getFileName());

		}

	}

	/**
	 * ポリラインの分岐をチェック
	 * 
	 * @param _shpData
	 * @param _attributeName
	 * @param _columnIndex
	 * @param _checkInfo
	 */
	private void checkContourBranch(SHPData _shpData, String _attributeName,
			int _columnIndex, CheckInfo _checkInfo) {

		LandReport landReport = appMediator.getLandReport();

		SHPPolyline[] shpPolylineArray = _shpData.getPolylineArray();
		if (shpPolylineArray == null) {
			return;
		}

		// Starting from the two infinities means the first value read replaces both bounds.
		double min = java.lang.Double.POSITIVE_INFINITY;
		double max = java.lang.Double.NEGATIVE_INFINITY;

		// 最大、最小を取得
		measureString1 = "標高値の範囲取得";
		measureCountAll = shpPolylineArray.length;
		for (int i = 0; i < shpPolylineArray.length; i++) {

			measureCountCurrent = i;

			// 標高値を取得
			final double value = shpPolylineArray[i].getAttributeDouble(_columnIndex);

			// 最小値、最大値

			if (value < min) {
				min = value;
			}
			if (value > max) {
				max = value;
			}

		}

		// The switch is on the constant 500, so intStep is always 1 and the other cases are not
		// reached.
		int intStep = 1;

		// スケール
		switch (500) {
		case 500:
			intStep = 1;
			break;
		case 1000:
			intStep = 1;
			break;
		case 2500:
			intStep = 2;
			break;
		case 5000:
			intStep = 5;
			break;
		case 10000:
			intStep = 10;
			break;
		}

		// The sweep starts one step below the truncated minimum and ends one step above the
		// truncated maximum. With min 12.7 and max 45.2 it runs from 11 to 46, which makes
		// measureCountAll 36.
		int startAltitude = (((int) min / intStep) - 1) * intStep;
		int endAltitude = (((int) max / intStep) + 1) * intStep;

		// エラー記録用
		CheckInfo checkInfo = new CheckInfo(100);

		// Every per-altitude NetWork is sized from the whole shapefile's 2D bounding box and
		// vertex count, even though only the polylines at that altitude are added.
		Rect3d shpRect3d = _shpData.getBoundingBox();
		int shpPoint = _shpData.getVertexCount();
		Rect2d shpRect2d = new Rect2d(shpRect3d.minX, shpRect3d.minY,
				shpRect3d.maxX, shpRect3d.maxY);

		// プログレス
		measureCountAll = (endAltitude - startAltitude) + 1;
		measureCountCurrent = 0;

		// 下限から標高値ごとにポリラインを選択
		for (int currentAltitude = startAltitude; currentAltitude <= endAltitude; currentAltitude += intStep) {

			measureCountCurrent++;

			// A new NetWork for each altitude means only polylines sharing one elevation level are
			// linked, so listupBranch looks for branches within a single level.
			NetWork netWork = new NetWork(shpRect2d, shpPoint, POINT_PER_TILE);

			int numAltitude = 0;

			// リンクマップにポリラインを登録
			measureString1 = "標高値別のネットワークチェック" + currentAltitude + "m";
			for (int i = 0; i < shpPolylineArray.length; i++) {

				// 標高値を取得
				final double value = shpPolylineArray[i].getAttributeDouble(_columnIndex);

				// 微少numを足しておかないと等高線スケールで-0.0という変？な値がでてきて
				// キャストすると-1となり初っ端にそのスケールがなくなる（2,3,4,5,6,-1,...）
				if (((int) (value + 0.0001)) != currentAltitude) {
					// Polylines are grouped by their truncated value: 12.7 and 12.2 both fall into
					// level 12, and 12.99995 lands in 13 because of the 0.0001 offset.
					continue;
				}

				// リンクマップに登録
				netWork.addLink(shpPolylineArray[i].getCount(), shpPolylineArray[i].getX(),
						shpPolylineArray[i].getY(), shpPolylineArray[i].getZ(), shpPolylineArray[i]);

				numAltitude++;

			}

			// 対象ポリラインがない場合はスキップ
			if (numAltitude <= 0) {
				// Levels with no polylines are skipped, so listupBranch is not called for them.
				continue;
			}

			// チェックして、エラーを記録
			netWork.listupBranch("ポリライン(" + _attributeName + "=" + currentAltitude
					+ "m)", checkInfo);

		}

		if (checkInfo.size() == 0) {
			// The count covers this shapefile only, because checkInfo is a new list that is merged
			// into _checkInfo afterwards.
			landReport.report(Reportable.REPORT, "ポリラインの分岐の数=" + checkInfo.size());
		} else {
			landReport.report(Reportable.WARNING, "ポリラインの分岐の数=" + checkInfo.size());
		}

		// 結果を記憶
		_checkInfo.merge(checkInfo);

	}

	/**
	 * 端点間の隙間をチェック
	 * 
	 * @param _shpData
	 * @param _attributeName
	 * @param _columnIndex
	 * @param _isConnectNear
	 * @param _checkInfo
	 * @param _checkInfo1
	 * @param _geoStateEdit
	 */
	private void checkContourTermDist0(SHPData _shpData, String _attributeName,
			int _columnIndex, boolean _isConnectNear, CheckInfo _checkInfo,
			CheckInfo _checkInfo1, GeoStateEdit _geoStateEdit) {

		LandReport landReport = appMediator.getLandReport();

		SHPPolyline[] shpPolylineArray = _shpData.getPolylineArray();
		if (shpPolylineArray == null) {
			return;
		}

		// 許容値
		double maxDist = shpAltitudeCheckDialog.getTermDistMax();
		// 距離のチェックは2乗距離で
		double maxDist2 = maxDist * maxDist;
		// Distances are compared squared against maxDist2 and minDist2. A minDist of 0 or less
		// turns the lower bound off, because checkContourTermDist1 applies it only when minDist2
		// is positive.
		double minDist = shpAltitudeCheckDialog.getTermDistMin();
		// 0の点に対しては同じ点として抽出するとエラーとなるので0なら0とする
		double minDist2 = minDist <= 0.0 ? 0.0 : minDist * minDist;

		// シェープのバウンダリーボックスを求める
		Rect3d shpRect3d = _shpData.getBoundingBox();
		Rect2d shpRect2d = new Rect2d(shpRect3d.minX, shpRect3d.minY,
				shpRect3d.maxX, shpRect3d.maxY);
		int shpPoint = _shpData.getVertexCount();

		// 格子状ネットワークの親
		NetWork netWork;

		// 選択範囲
		double rectZ[] = new double[5];
		double rectX[] = new double[5];
		double rectY[] = new double[5];
		rectX[0] = shpRect3d.minX;
		rectX[1] = shpRect3d.maxX;
		rectX[2] = shpRect3d.maxX;
		rectX[3] = shpRect3d.minX;
		rectX[4] = shpRect3d.minX;
		rectY[0] = shpRect3d.minY;
		rectY[1] = shpRect3d.minY;
		rectY[2] = shpRect3d.maxY;
		rectY[3] = shpRect3d.maxY;
		rectY[4] = shpRect3d.minY;
		rectZ[0] = -999.0;
		rectZ[1] = -999.0;
		rectZ[2] = -999.0;
		rectZ[3] = -999.0;
		rectZ[4] = -999.0;

		// プログレス
		measureString1 = "ネットワーク作成";
    measureCountAll = shpPolylineArray.length;

		// 格子状ネットワークに登録
		netWork = new NetWork(shpRect2d, shpPoint, POINT_PER_TILE);
		// All polylines of the shapefile go into one network whatever their elevation value, so
		// gaps are searched for across every level.
		for (int i = 0; i < shpPolylineArray.length; i++) {

	    measureCountCurrent = i;

			// リンクマップにポリラインを登録
			netWork.addLink(shpPolylineArray[i].getCount(), shpPolylineArray[i].getX(),
					shpPolylineArray[i].getY(), shpPolylineArray[i].getZ(), shpPolylineArray[i]);

		}

		// エラー記録用
		ArrayList arrayList = new ArrayList(1000);

		// 端点をチェック
		measureString1 = "端点チェック";
		measureCountAll = shpPolylineArray.length;
		
		for (int i = 0; i < shpPolylineArray.length; i++) {

	    measureCountCurrent = i;

			int pointNum = shpPolylineArray[i].getCount();
			int pointLastNum = pointNum - 1;
			double x[] = shpPolylineArray[i].getX();
			double y[] = shpPolylineArray[i].getY();
			double z[] = shpPolylineArray[i].getZ();

			// 始点と終点が格子状ネットワークの端点か
			boolean isTermI = netWork.isOnTerminalPoint(x[0], y[0]);
			// isOnTerminalPoint is asked about each end of the polyline; only ends it reports as
			// terminal are tested for nearby gaps.
			boolean isTermJ = netWork.isOnTerminalPoint(x[pointLastNum],
					y[pointLastNum]);

			// 始点終点とも端点の微少なポリラインは除外
			if (isTermI && isTermJ
					&& shpPolylineArray[i].getLength2D() < maxDist) {
				// A polyline with both ends terminal and a 2D length below maxDist is skipped
				// entirely; the length is compared unsquared because getLength2D returns a plain
				// length.
				continue;
			}

			// 指定された距離内に端点があるか
			if (isTermI) {
				this.checkContourTermDist1(x[0], y[0], z[0], shpPolylineArray[i],
						shpPolylineArray, netWork, maxDist, maxDist2, minDist2,
						arrayList);
			}
			// Both ends of one polyline can each add an entry, and a pair of facing ends can be
			// found once from each side.
			if (isTermJ) {
				this.checkContourTermDist1(x[pointLastNum], y[pointLastNum],
						z[pointLastNum], shpPolylineArray[i], shpPolylineArray,
						netWork, maxDist, maxDist2, minDist2, arrayList);
			}

		}

		// 集計
		int errCount = arrayList.size();
		// With no gaps, a GOODNEWS line states the thresholds and the method returns before any
		// sorting.
		if (errCount == 0) {
			landReport
			.report(Reportable.GOODNEWS,
								"ポリラインの端点間の隙間チェックで、指定された値 "
										+ (minDist > 0.0 ? minDist + "より大きく" : "")
										+ Fmt.fmtX(maxDist) + " より小さい隙間はありませんでした");
			return;
		}

		Object[] sortedArray = arrayList.toArray();
		// Descending order puts the largest gaps within range first, both in the list and when
		// joining.
		java.util.Arrays.sort(sortedArray);

		if (_isConnectNear) {

			// 2点間を接続する場合
			consecutiveNumberChecked = 0;
			// Each sorted entry is passed by index so processConnectNear can redirect references
			// in the entries after it when it absorbs a polyline.
			for (int i = 0; i < errCount; i++) {

				// 2点間を接続する
				processConnectNear(i, sortedArray, maxDist2, _checkInfo1,																		_geoStateEdit);

			}

		} else {

			// 指摘するだけの場合
			for (int i = 0; i < errCount; i++) {

				// Entries are numbered from one in sorted order; the coordinate is the tested
				// endpoint, formatted according to the polyline's is3D flag.
				boolean isHidden = AppOpt.hide(i);
				DataSetMisc dsm = (DataSetMisc) sortedArray[i];
				String infoSS = dsm.shpPolyline0.getFileName()
						+ " : ポリラインの端点間の隙間 " + Fmt.fmtX(dsm.value)
						+ " "
						+ Fmt.getCoord(dsm.point3d,
								dsm.shpPolyline0.is3D(), isHidden);
				_checkInfo.addInfo(i + 1, infoSS, isHidden ? null
						: dsm.shpPolyline0,
						isHidden ? null : dsm.point3d, dsm.shpPolyline0
								.getFileName());

			}

		}

	}

	/**
	 * 端点間の隙間をチェックその2
	 * 
	 * @param _x0
	 * @param _y0
	 * @param _z0
	 * @param _shpPolyline0
	 * @param _shpPolylines
	 * @param _netWork
	 * @param _maxDist
	 * @param _maxDist2
	 * @param _minDist2
	 * @param _arrayList
	 */
	private void checkContourTermDist1(double _x0, double _y0, double _z0,
			SHPPolyline _shpPolyline0, SHPPolyline[] _shpPolylines,
			NetWork _netWork, double _maxDist, double _maxDist2, double _minDist2,
			ArrayList _arrayList) {

		// 近傍の端点
		NetNode netNodeJ = _netWork.pickNearestTerm(_x0, _y0, _z0, _x0
				- _maxDist, _y0 - _maxDist, _x0 + _maxDist, _y0 + _maxDist,
				true, null);
		// The search box is a square reaching maxDist from the endpoint on each side; when
		// pickNearestTerm finds nothing there, no entry is made.
		if (netNodeJ == null) {
			return;
		}

		// 距離
		double dx = netNodeJ.getCoordX() - _x0;
		double dy = netNodeJ.getCoordY() - _y0;
		double dz = netNodeJ.getCoordZ() - _z0;
		// The distance includes the z difference even though the search box is 2D, so a candidate
		// inside the box can still fail: with maxDist 1.0, offsets (0.8, 0.8, 0) give d2 = 1.28
		// and are rejected.
		double d2 = dx * dx + dy * dy + dz * dz;

		// 距離が範囲内？
		if (d2 > _maxDist2) {
			return;
		}

		// 最小値に満たないものを除外（あまり近すぎても何かの処理に（たとえば0距離に対して同じ点の処理が）影響でるので）
		if (_minDist2 > 0.0 && d2 < _minDist2) {
			return;
		}

		// 記憶
		DataSetMisc dsm = new DataSetMisc(_shpPolyline0, (SHPPolyline) netNodeJ
				.getSource(), new Point3d(_x0, _y0, _z0), Math.sqrt(d2));
		// The stored value is the unsquared 3D gap. The cast of the node source to SHPPolyline
		// relies on checkContourTermDist0 adding only SHPPolyline sources to the network.
		_arrayList.add(dsm);

	}

	/**
	 * 近くの端点と接続する
	 * 
	 * @param _i
	 * @param _sortedArray
	 * @param _maxDist2
	 * @param _checkInfo1
	 * @param _geoStateEdit
	 */
	private void processConnectNear(int _i, Object[] _sortedArray,
			double _maxDist2, CheckInfo _checkInfo1, GeoStateEdit _geoStateEdit) {

		DataSetMisc dsm = (DataSetMisc) _sortedArray[_i];
		SHPPolyline shpPolyline0 = dsm.shpPolyline0;
		SHPPolyline shpPolyline1 = dsm.shpPolyline1;

		// 削除されている場合は処理しない
		if (shpPolyline0.isDeleted() || shpPolyline1.isDeleted()) {
			// An earlier join in the same run may have deleted one of these polylines; such
			// entries are dropped.
			return;
		}

		//　異なるシェープファイルとの接続はやらない
		if(shpPolyline0.getShpData()!=shpPolyline1.getShpData()){
			return;
		}

		// 移動後のポイント
		Point3d point3d = null;

		// 自線
		if (shpPolyline0 == shpPolyline1) {

			// 閉じてはいけない
			if (shpPolyline0.isClosed()) {
				// When both sides are the same polyline, the gap lies between its own start and
				// end, so joining means closing it; a polyline that is already closed is left
				// alone.
				return;
			}

			// 点数2個以下は処理できない（ありえないが念のため）
			int pointNum = shpPolyline0.getCount();
			if (pointNum <= 2) {
				return;
			}

			// 面積が0なら処理しない（1個の点だけとなる）
			if (shpPolyline0.getArea2D() == 0.0) {
				return;
			}

			int pointLastNum = pointNum - 1;
			double x[] = shpPolyline0.getX();
			double y[] = shpPolyline0.getY();
			double z[] = shpPolyline0.getZ();

			double dx = x[pointLastNum] - x[0];
			double dy = y[pointLastNum] - y[0];
			// Re-measures the start-to-end distance in 2D before closing.
			double d2 = dx * dx + dy * dy;
			// マップ上の距離
			if (d2 > _maxDist2) {
				return;
			}

			// 新しい点（閉じるので平均値）
			point3d = new Point3d((x[0] + x[pointLastNum]) / 2.0,
					(y[0] + y[pointLastNum]) / 2.0,
					(z[0] + z[pointLastNum]) / 2.0);

			// 新しい頂点を追加
			Polyline3d polyline3d = new Polyline3d(pointNum + 1);
			// The new line has one extra vertex: the original vertices followed by a copy of the
			// start point, which closes it. The averaged point3d only serves as the reported
			// location.
			for (int i = 0; i < pointNum; i++) {
				polyline3d.add(x[i], y[i], z[i]);
			}
			// 始点を追加
			polyline3d.add(x[0], y[0], z[0]);

			// 座標更新（事前状態を記録してから）
			shpPolyline0.storeState(_geoStateEdit.getPreState());
			// storeState records the polyline into the edit's pre-state before setPolyline
			// replaces its geometry; process1 later registers that edit for undo.
			shpPolyline0.setPolyline(polyline3d);

		} else {

			// ポリラインと点の位置を調べる
			int hasSamePoint = shpPolyline0.hasSamePoint(
					dsm.point3d.x, dsm.point3d.y, dsm.point3d.z);
			// hasSamePoint gives the index of the stored endpoint within shpPolyline0, or -1 when
			// no vertex matches; such entries are logged and skipped.
			if (hasSamePoint == -1) {
				Chk.wrt("SHPAltitudeCheckAction::processConnectNear point is not on");
				return;
			}

			// 端点でなければ処理しない
			int pointNum = shpPolyline0.getCount();
			// After an earlier join, a former endpoint may now be an interior vertex of the merged
			// line, so only index 0 or the last index is accepted.
			if (hasSamePoint != 0 && hasSamePoint != pointNum - 1) {
				Chk.wrt("SHPAltitudeCheckAction::processConnectNear point is not term");
				return;
			}

			// 選択ポリライン
			int pointNum1 = shpPolyline1.getCount();
			int pointLastNum1 = pointNum1 - 1;
			double x[] = shpPolyline1.getX();
			double y[] = shpPolyline1.getY();
			double z[] = shpPolyline1.getZ();

			// 距離を求める
			double dx = x[0] - dsm.point3d.x;
			double dy = y[0] - dsm.point3d.y;
			double d2_first = dx * dx + dy * dy;
			dx = x[pointLastNum1] - dsm.point3d.x;
			dy = y[pointLastNum1] - dsm.point3d.y;
			// Both ends of shpPolyline1 are measured in 2D from the stored point; the join goes
			// ahead if either end is within maxDist.
			double d2_last = dx * dx + dy * dy;

			// マップ上の距離
			if (d2_first > _maxDist2 && d2_last > _maxDist2) {
				Chk.wrt("SHPAltitudeCheckAction::processConnectNear dist over");
				return;
			}

			// 座標更新（事前状態を記録してから）
			shpPolyline0.storeState(_geoStateEdit.getPreState());
			shpPolyline1.storeState(_geoStateEdit.getPreState());
			// 接続点を終点へ
			if (hasSamePoint == 0) {
				// Reversing puts the joining end last, so the merged vertex order passes through
				// it.
				shpPolyline0.reversePolyline();
			}
			int pointLastNum = pointNum - 1;

			// 選択ポリラインの向きは、近い方を選択ポリラインの始点
			if (d2_last < d2_first) {
				// Reversing makes the nearer end of shpPolyline1 its first vertex; on a tie the
				// current order is kept.
				shpPolyline1.reversePolyline();
			}

			double x2[] = shpPolyline0.getX();
			double y2[] = shpPolyline0.getY();
			double z2[] = shpPolyline0.getZ();

			// 新しい点（平均値）
			point3d = new Point3d((x2[pointLastNum] + x[0]) / 2.0,
					(y2[pointLastNum] + y[0]) / 2.0,
					(z2[pointLastNum] + z[0]) / 2.0);

			// 新しい頂点を追加
			Polyline3d polyline3d = new Polyline3d(pointNum + pointNum1);
			// The merged line keeps every vertex of both polylines, pointNum + pointNum1 in all,
			// so both facing endpoints stay in it; the averaged point3d is only the reported
			// position.
			for (int i = 0; i < pointNum; i++) {
				polyline3d.add(x2[i], y2[i], z2[i]);
			}
			for (int i = 0; i < pointNum1; i++) {
				polyline3d.add(x[i], y[i], z[i]);
			}

			// 座標更新
			shpPolyline0.setPolyline(polyline3d);
			// shpPolyline1 is marked deleted rather than removed, which is why later entries check
			// isDeleted.
			shpPolyline1.setDeleted(true);

			// リンクの仲介先を全てシェープポリライン0にする
			for (int i = _i + 1; i < _sortedArray.length; i++) {

				DataSetMisc laterDsm = (DataSetMisc) _sortedArray[i];

				// Later entries that refer to the absorbed polyline are pointed at the merged one,
				// so a gap at its far end can still be joined.
				if (laterDsm.shpPolyline0 == shpPolyline1) {
					laterDsm.shpPolyline0 = shpPolyline0;
				}
				if (laterDsm.shpPolyline1 == shpPolyline1) {
					laterDsm.shpPolyline1 = shpPolyline0;
				}

			}

		}

		// The counter is a field, so numbering continues from its current value; hide receives the
		// value before the increment and the label shows the value after it.
		boolean isHidden = AppOpt.hide(consecutiveNumberConfirm++);
		String infoSS = "(" + consecutiveNumberConfirm
							+ ") " + shpPolyline0.getShpData().getFileName()
							+ " :  ポリラインを接続  "
							+ Fmt.getCoord(point3d, shpPolyline0.is3D(),
									isHidden);

		// The confirm entry carries the merged polyline and the averaged point unless it is
		// hidden.
		_checkInfo1.addInfo(infoSS,
				isHidden ? null : shpPolyline0,
				isHidden ? null : point3d, shpPolyline0.getFileName());

	}

	/**
	 * 
	 * @param _attributeName
	 * @param _info
	 */
	private void processSteepSlope(String _attributeName, CheckInfo _info) {

		appMediator.getLandReport();

		// 標高値を持つシェープファイル
		SHPData[] shpDataArray0 = appMediator.getShpDataArray();
		// Collects the shapefiles that have the attribute column and returns with no result when
		// there are none; the copy into a new SHPData array gives the checker builders a typed
		// array.
		ArrayList shpDataArray1 = new ArrayList(shpDataArray0.length);

		for (int i = 0; i < shpDataArray0.length; i++) {
			if (shpDataArray0[i].getDbfData().hasFieldName(_attributeName) == false) {
				continue;
			}
			shpDataArray1.add(shpDataArray0[i]);
		}
		if (shpDataArray1.isEmpty()) {
			return;
		}
		Object[] shpDataArray2 = shpDataArray1.toArray();
		shpDataArray0 = new SHPData[shpDataArray2.length];
		System.arraycopy(shpDataArray2, 0, shpDataArray0, 0, shpDataArray2.length);

		measureString0 = "急傾斜";

		measureString1 = "点の検索構造作成";
		PointChecker pointChecker = createPointChecker(shpDataArray0, _attributeName);

		measureString1 = "垂直面の検索構造作成";
		VerticalChecker verticalChecker = createVerticalChecker(shpDataArray0, _attributeName);

		// The limit is 80 degrees, converted to radians for comparison with the atan2 result.
		double slopeLimitAngle = 80.0; // 角度
		slopeLimitAngle = Math.toRadians(slopeLimitAngle);

		// エラー記録用二つ
		CheckInfo checkInfo0 = new CheckInfo(100);
		CheckInfo checkInfo1 = new CheckInfo(100);

		Object[] pointArray = pointChecker.getPointArray();
		java.util.Set duplArray = new HashSet();
		new ArrayList(100);

		int errCount0 = 0;
		int errCount1 = 0;

		measureString1 = "点毎のチェック";
		measureCountAll = pointArray.length;
		for (int i = 0; i < pointArray.length; i++) {

			measureCountCurrent = i;

			Point3s point3s0 = (Point3s) pointArray[i];
			SHPElem shpElem0 = (SHPElem) point3s0.getSource();

			// 既出？
			if (duplArray.contains(shpElem0)) {
				continue;
			}

			// 近傍の点を検索（同じ要素の点はスキップ）
			Point3s point3s1 = pointChecker.searchNearPoint2D(point3s0.x,
					point3s0.y, 50.0, shpElem0);
			// searchNearPoint2D is asked for a point within 50.0 of this one, excluding this
			// element; a result from the same element is still skipped here.
			if (point3s1 == null || (SHPElem) point3s1.getSource() == shpElem0) {
				continue;
			}

			// 同じ高さ
			if (Math.abs(point3s1.z - point3s0.z) <= 2.0) {
				// Pairs whose values differ by 2.0 or less are skipped.
				continue;
			}

			// 垂直面上？
			if (verticalChecker != null
					&& verticalChecker.isInVertical(point3s0.x, point3s0.y)) {
				// Points that the VerticalChecker reports as lying in a vertical face are skipped;
				// when no VerticalChecker could be built, this test is bypassed.
				continue;
			}

			// 水平距離
			double dx = point3s1.x - point3s0.x;
			double dy = point3s1.y - point3s0.y;
			double hDist = Math.sqrt(dx * dx + dy * dy);

			// 同じXYの2点
			if (hDist == 0.0) {
				// 標高値が違っている場合
				if (!Geom3d.isSameZ(point3s0.z, point3s1.z)) {

					// Points sharing the same XY but with different elevations go to checkInfo0,
					// numbered from one.
					boolean isHidden = AppOpt.hide(errCount0++);
					Point3d point3d = new Point3d(point3s0.x, point3s0.y,
							point3s0.z);
					String infoSS = shpElem0.getShpData().getFileName()
							+ " 急傾斜 " + "同一XY座標で[" + _attributeName + "]が異なる("
							+ point3s0.z + "," + point3s1.z + " "
							+ Fmt.getCoord(point3d, isHidden);
					checkInfo0.addInfo(errCount0, infoSS, isHidden ? null
							: shpElem0, isHidden ? null : point3d);

				}
			}

			// 異なるXYの2点
			else {

				// 傾斜角を求める
				double slopeAngle = Math.abs(point3s0.z - point3s1.z);
				// The angle is atan2 of the height difference over the horizontal distance: dz 10
				// over 1 gives about 84.3 degrees and is flagged, dz 10 over 2 gives about 78.7
				// degrees and is skipped.
				slopeAngle = Math.atan2(slopeAngle, hDist);

				// 急傾斜でない場合
				if (slopeAngle < slopeLimitAngle) {
					continue;
				}

				// 急傾斜である
				boolean isHidden = AppOpt.hide(errCount1++);
				Point3d point3d = new Point3d(point3s0.x, point3s0.y,
						point3s0.z);
				// A two-point line from this point to its neighbour is attached to the entry for
				// display.
				Polyline3d linear3d = new Polyline3d(2);
				linear3d.add(point3s0.x, point3s0.y, point3s0.z);
				linear3d.add(point3s1.x, point3s1.y, point3s1.z);
				String infoSS = shpElem0.getShpData().getFileName()
						+ " 急傾斜 " + "角度="
						+ Fmt.fmt(Math.toDegrees(slopeAngle), 2) + "度 "
						+ Fmt.getCoord(point3d, isHidden);
				checkInfo1.addInfo(errCount1, infoSS, isHidden ? null
						: shpElem0, isHidden ? null : point3d,
						isHidden ? null : linear3d);

			}

		}

		// Same-XY findings are merged before steep-slope findings.
		_info.merge(checkInfo0);
		_info.merge(checkInfo1);

	}

	/**
	 * 急傾斜の点検索木の構築
	 * 
	 * @param _shpDataArray0
	 * @param _attributeName
	 * @return
	 */
	private PointChecker createPointChecker(SHPData[] _shpDataArray0,
			String _attributeName) {

		// The search grid covers the union of all file rectangles and is sized by the summed
		// vertex count.
		Rect2d shpRect2d = new Rect2d();
		int shpPoint = 0;

		for (int i = 0; i < _shpDataArray0.length; i++) {
			shpRect2d.expand(_shpDataArray0[i].getFileRect());
			shpPoint += _shpDataArray0[i].getVertexCount();
		}

		PointChecker pointChecker = new PointChecker(shpRect2d, shpPoint,
				POINT_PER_TILE);

		for (int l = 0; l < _shpDataArray0.length; l++) {

			// 標高値を持っているカラムインデクス
			final int columnIndex = _shpDataArray0[l].getDbfData().getColumnIndex(_attributeName);

			if (_shpDataArray0[l].isPoly()) {

				SHPPolyline[] shpPolyline = _shpDataArray0[l].getPolylineArray();
				if (shpPolyline == null) {
					continue;
				}

				// プログレス
				measureCountAll = shpPolyline.length;

				for (int i = 0; i < shpPolyline.length; i++) {

					measureCountCurrent = i;

					int vertexNum = shpPolyline[i].getCount();
	
					double x[] = shpPolyline[i].getX();
					double y[] = shpPolyline[i].getY();
					// Every vertex of a polyline takes the polyline's attribute value as its z,
					// not the geometry z, so the slope check compares attribute elevations.
					double z = shpPolyline[i].getAttributeDouble(columnIndex);
	
					for (int j = 0; j < vertexNum; j++) {
	
						pointChecker.addPoint(x[j], y[j], z, shpPolyline[i],
								true);
	
					}

				}

			} else if (_shpDataArray0[l].isPoint()) {

				SHPPoint[] shpPoint0 = _shpDataArray0[l].getPointArray();
				if (shpPoint0 == null) {
					continue;
				}

				// プログレス
				measureCountAll = shpPoint0.length;

				for (int i = 0; i < shpPoint0.length; i++) {

					measureCountCurrent = i;

					// Point shapes add one point each, also with z taken from the attribute.
					double z = shpPoint0[i].getAttributeDouble(columnIndex);
	
					pointChecker.addPoint(shpPoint0[i].getCoordX(), shpPoint0[i]
							.getCoordY(), z, shpPoint0[i], true);

				}

			} else {

				// Shapefiles that are neither polyline nor point are logged and add no points.
				ErrorLog
						.println("SHPAltitudeCheckAction::createPointChecker unknown");

			}

		}

		return pointChecker;

	}

	/**
	 * 急傾斜の垂直面検索木の構築
	 * 
	 * @param _shpDataArray0
	 * @param _attributeName
	 * @return
	 */
	private VerticalChecker createVerticalChecker(SHPData[] _shpDataArray0,
			String _attributeName) {

		Rect2d shpRect2d = new Rect2d();
		int shpPoint = 0;

		for (int i = 0; i < _shpDataArray0.length; i++) {
			if (!_shpDataArray0[i].isPoly()) {
				continue;
			}
			shpRect2d.expand(_shpDataArray0[i].getFileRect());
			shpPoint += _shpDataArray0[i].getVertexCount();
		}
		// Without any polyline vertices no checker is built and null is returned, which
		// processSteepSlope treats as having no vertical faces.
		if (shpPoint == 0) {
			return null;
		}

		VerticalChecker verticalChecker = new VerticalChecker(shpRect2d,
				shpPoint);

		for (int l = 0; l < _shpDataArray0.length; l++) {

			if (!_shpDataArray0[l].isPoly()) {
				continue;
			}

			int columnIndex = _shpDataArray0[l].getDbfData().getColumnIndex(_attributeName);

			SHPPolyline[] shpPolyline = _shpDataArray0[l].getPolylineArray();
			if (shpPolyline == null) {
				continue;
			}

			// プログレス
			measureCountAll = shpPolyline.length;

			for (int i = 0; i < shpPolyline.length; i++) {

				measureCountCurrent = i;

				// Each polyline is added with its attribute value as one height for the whole
				// line.
				verticalChecker
						.addPolyline(shpPolyline[i].getCount(),
								shpPolyline[i].getX(), shpPolyline[i].getY(),
								shpPolyline[i].getAttributeDouble(columnIndex),
								shpPolyline[i]);

			}

		}

		// A checker whose setUp reports failure is discarded, and null is returned as in the empty
		// case.
		if (verticalChecker.setUp()) {
			return verticalChecker;
		}
		return null;

	}

	/**
	 * 比較材料の集合
	 * 
	 */
	private class DataSetMisc implements Comparable {

		/**
		 * The flagged polyline in the range check, or the polyline whose endpoint was tested in
		 * the gap check; processConnectNear may point it at a merged polyline.
		 */
		SHPPolyline shpPolyline0 = null;

		/**
		 * The neighbouring polyline found in the gap check; null in the range check.
		 */
		SHPPolyline shpPolyline1 = null;

		/**
		 * The reported location: a reference point in the range check, the tested endpoint in the
		 * gap check.
		 */
		Point3d point3d = null;

		/**
		 * The sort key: the elevation in the range check, the 3D gap distance in the gap check.
		 */
		double value = 0.0;

		/**
		 * コンストラクタ
		 * 
		 * @param _shpPolyline0
		 * @param _shpPolyline1
		 * @param _point3d
		 * @param _value
		 */
		DataSetMisc(SHPPolyline _shpPolyline0,
				SHPPolyline _shpPolyline1, Point3d _point3d, double _value) {
			shpPolyline0 = _shpPolyline0;
			shpPolyline1 = _shpPolyline1;
			point3d = _point3d;
			value = _value;
		}

		/**
		 * 比較（値の降順）
		 */
		public int compareTo(Object _o) {

			// Returns -1 when this value is greater, so Arrays.sort orders larger values first;
			// equal values compare as 0.
			DataSetMisc obj = (DataSetMisc) _o;

			if (this.value == obj.value) {
				return 0;
			} else if (this.value > obj.value) {
				return -1;
			} else {
				return 1;
			}

		}

	}

}
