/*
 * Loads a digital elevation model, traces downhill flow over a plane-rectangular grid, and turns
 * the resulting valley lines into info entries and optional shapefile, DXF and KML output.
 * processDialog gathers settings through a dialog that is built once and reused. process00 then
 * drives process01, which checks the input folder and mesh size and loads the elevation data, and
 * process02, which builds the grid, runs flow-down and fills a link network. process03 turns each
 * link group into polylines ordered lowest first, with process04 splitting them at interior low
 * points. The resulting DataSet array feeds both info displays and the three save methods, all of
 * which read their settings from the same dialog field, so processDialog must have run first.
 */
package ixdefen.main.fgd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.QuadrangleGridXy;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetLink;
import ixdefen.net.NetLinkUtil;
import ixdefen.net.NetPath;
import ixdefen.net.NetUtil;
import ixdefen.net.NetWork;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * 数値標高モデル(基盤地図情報)を読み込み、その中から谷線を探す処理を実行する。
 */
public class FGDDem2XyValleyLine0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Serves as the action's menu label and as the title of the confirm and warning dialogs, and
	 * is also passed to the DEM loader.
	 */
	private static final String MENU_NAME = "数値標高モデルから谷線";

	/**
	 * Null until the first processDialog call and reused after that; every processing and save
	 * method reads its settings from it.
	 */
	private FGDDem2XyValleyLine0Dialog fgdDem2XyValleyLine0Dialog;
	
	// 平面直角座標系範囲を外周に拡張する幅(メートル)。
	private static final double EXPAND_SHEET = 50.0;

	/**
	 * These names are used both in the shapefile field definition and when the record attributes
	 * are filled, which keeps the two uses matched.
	 */
	private static final String FIELD_NAME_ID = "ID";
	private static final String FIELD_NAME_MIN_Z = "MIN_Z";
	
	
	/**
	 * コンストラクタ。
	 * @param licensed ライセンス。
	 * @param appMediator 機能仲介者。
	 */
	public FGDDem2XyValleyLine0Action(boolean licensed, AppMediator appMediator) {
		super(MENU_NAME, licensed, appMediator);
	}

	/**
	 * ダイアログ表示。
	 * @return OKボタン処理のときtrueを返す。
	 */
	@Override
	public boolean processDialog() {
		// super.measureInitialize()は、全処理の初期化に用いるので、削除してはいけない。
		super.measureInitialize();
		// Without a license the user must agree to saving in altered form; declining ends the
		// action before any dialog is built.
		if (!hasLicense &&
				!appMediator.showConfirmDialog(
					MENU_NAME, "ライセンスが設定されていないので、一部を改変して保存します") )
		{
			return false;
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// Built, packed and centred only on first use; later calls only reset it with initialize,
		// so no input is carried over from an earlier run.
		if (fgdDem2XyValleyLine0Dialog == null) {
			fgdDem2XyValleyLine0Dialog = new FGDDem2XyValleyLine0Dialog(
												  MENU_NAME, appMediator);
			fgdDem2XyValleyLine0Dialog.initialize();
			fgdDem2XyValleyLine0Dialog.pack();
			fgdDem2XyValleyLine0Dialog.setLocationToCenter(landFrame);
		}
		else {
			// 毎回、初期化する。
			fgdDem2XyValleyLine0Dialog.initialize();
		}
		fgdDem2XyValleyLine0Dialog.setVisible(true);
		if (!fgdDem2XyValleyLine0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * 重い処理(時間のかかる処理)。
	 * @param dataInfo 頂上の情報表示。
	 * @param dataInfoDoc 谷線の情報表示。
	 * @param rect3d 未使用。
	 * @return 常に true を返す。
	 */
	@Override
	public boolean process00(CheckInfo dataInfo, CheckInfo dataInfoDoc, Rect3d rect3d) {
		// 数値標高モデル(基盤地図情報)を読み込み、その中から谷線を検索する処理。
		process01(dataInfo, dataInfoDoc, rect3d);
		// Always reports success; failures inside process01 show up as warnings or log lines, not
		// as a return value.
		return true;
	}

	/**
	 * 数値標高モデルから谷線を探して座標表示する。
	 * 
	 * @param dataInfo 頂上の情報表示。
	 * @param dataInfoDoc 谷線の情報表示。
	 * @param rect3d 未使用。
	 */
	private void process01(CheckInfo dataInfo, CheckInfo dataInfoDoc, Rect3d rect3d) {
		// サンプリングピッチ
		int samplingPitch = fgdDem2XyValleyLine0Dialog.getSamplingPitch();
		// A pitch p is reported as the fraction 1/(p*p); for example, a pitch of 2 is shown as
		// 1/4.
		landReport.report(Reportable.REPORT,
			"サンプリングピッチ = 1/" + (samplingPitch * samplingPitch));
		
		// 平面直角座標系番号
		int coordSystemNumber = fgdDem2XyValleyLine0Dialog.getCoordSystemNumber();
		landReport.report(Reportable.REPORT,
				"平面直角座標系番号 = " + coordSystemNumber);
		
		// 入力ファイル名
		File file = new File(fgdDem2XyValleyLine0Dialog.getOpenXml());
		// A missing input folder is shown as a warning and ends the action before anything is
		// loaded.
		if (file.exists() == false) {
			appMediator.showWarningDialog(MENU_NAME,
				"基盤地図情報の数値標高モデルのフォルダ「" + file.getAbsolutePath() + "」がありません");
			return;
		}

		// 入力ファイルの解像度
		boolean meshMeter1 = fgdDem2XyValleyLine0Dialog.isMeshSize01();
		boolean meshMeter5 = fgdDem2XyValleyLine0Dialog.isMeshSize05();
		boolean meshMeter10 = fgdDem2XyValleyLine0Dialog.isMeshSize10();
		// The flags are tested in this order, so the finest mesh wins if several are set; if none
		// is set, a log line is written and processing stops.
		if (meshMeter1) {
			landReport.report(Reportable.REPORT,
					"入力ファイルのメッシュ = 1mメッシュ(標高)");
		}
		else if (meshMeter5) {
			landReport.report(Reportable.REPORT,
					"入力ファイルのメッシュ = 5mメッシュ(標高)");
		}
		else if (meshMeter10) {
			landReport.report(Reportable.REPORT,
					"入力ファイルのメッシュ = 10mメッシュ(標高)");
		}
		else {
			landReport.report(Reportable.WARNING,
					"入力ファイルのメッシュ ????");
			ErrorLog.println("FGDDem2XyValleyLine0Action::process01 unknown mesh size");
			return;
		}

		// 数値標高モデル(基盤地図情報)を内包したFGDDem2Mediatorクラスのインスタンスを生成し、
		// DEMファイルから、DEMデータをメモリ上に展開する。
		FGDDem2Mediator fgdDem2Mediator = new FGDDem2Mediator(appMediator);
		boolean isUpperLatticePoint = false;
		File imageFile = null;
		boolean createTin = false;
		boolean isMesh10m = false;
		// The 1 m and 5 m meshes share the same load path; only the 10 m choice sets isMesh10m.
		if (meshMeter1 || meshMeter5) {
			// 1mメッシュ指定のとき、または5mメッシュ指定のとき。
			isMesh10m = false;
		}
		else {
			// 10mメッシュ指定のとき。
			isMesh10m = true;
		}
		// A failed initialization is signalled by clearing the mediator; the null check below
		// turns that into a warning that names the mesh size.
		if ( fgdDem2Mediator.initialize(
				file, isMesh10m, isUpperLatticePoint, imageFile,
				MENU_NAME, createTin, monitorMulti) == false ) {
			fgdDem2Mediator = null;
		}

		// 計測可能にする。
		monitorMulti.changeMeasureable(this);
		
		if (fgdDem2Mediator == null) {
			if (meshMeter1 || meshMeter5) {
				landReport.report(Reportable.WARNING,
					"1メッシュ(標高)、5mメッシュ(標高)がありませんでした");
			}
			else {
				landReport.report(Reportable.WARNING,
					"10mメッシュ(標高)がありませんでした");
			}
			return;
		}
		else {
			// 数値標高モデルから谷線を探して座標表示する。(2)
			try {
				// The finally block calls tearDown even when process02 returns early or throws, so
				// the loaded DEM data is always released.
				process02(fgdDem2Mediator, dataInfo, dataInfoDoc, rect3d);
			}
			finally {
				if (fgdDem2Mediator != null) {
					fgdDem2Mediator.tearDown();
					fgdDem2Mediator = null;
				}
			}
		}
	}
	
	/**
	 * 数値標高モデルから谷線を探して座標表示する。(2)
	 * 
	 * @param fgdDem2Mediator DEMデータを内包したクラスのインスタンスを指定する。
	 * @param dataInfo 頂上の情報表示。
	 * @param dataInfoDoc 谷線の情報表示。
	 * @param rect3d 未使用。
	 */
	private void process02(FGDDem2Mediator fgdDem2Mediator, CheckInfo dataInfo, CheckInfo dataInfoDoc, Rect3d rect3d) {
		// 画面入力した平面直角座標系番号
		int coordSystemNumber = fgdDem2XyValleyLine0Dialog.getCoordSystemNumber();
		// 平面直角座標系範囲。単位メートル。
		Rect2d rect2dXy = fgdDem2Mediator.getRect2dXY(coordSystemNumber);
		
		// 平面直角座標系範囲を外周に拡張する。
		Rect2d rect2dExpand =
			new Rect2d(rect2dXy.minX - EXPAND_SHEET,
					   rect2dXy.minY - EXPAND_SHEET,
					   rect2dXy.maxX + EXPAND_SHEET,
					   rect2dXy.maxY + EXPAND_SHEET);
		// The lat/lon grid is requested for the sheet widened by EXPAND_SHEET on every side, so a
		// 1000 m by 800 m sheet becomes 1100 m by 900 m.
		RectGridBL rectGridBL = fgdDem2Mediator.getRectGridBL(coordSystemNumber, rect2dExpand);
		Chk.wrt("FGDDem2XyValleyLine0Action::process02 minB=" + rectGridBL.getCoordB(0));
		Chk.wrt("FGDDem2XyValleyLine0Action::process02 minL=" + rectGridBL.getCoordL(0));
			
		landReport.report(Reportable.REPORT, "基盤地図情報の数値標高モデル");
		rectGridBL.processReport(" ", landReport);
		appMediator.showReportLastRow();
		
		// 緯度経度グリッドから平面直角座標系のグリッドを生成する。
		QuadrangleGridXy quadrangleGridXy =
			rectGridBL.createQuadrangleGridXy(coordSystemNumber,
					fgdDem2XyValleyLine0Dialog.getSamplingPitch(),
					monitorMulti);
		// 計測可能にする。
		monitorMulti.changeMeasureable(this);
		// Measurement is re-enabled before this check, so a null grid only logs and stops.
		if (quadrangleGridXy == null) {
			ErrorLog.println("FGDDem2XyValleyLine0Action::process02 null quadrangleGridXy");
			return;
		}

		// Z値が-999.0より高い点数
		int countOverMinus999 = quadrangleGridXy.getCountOverMinus999();
		landReport.report(Reportable.REPORT, "基盤地図情報の数値標高モデル Z値が" +
				"-999.0より高いポイント数 ="
				+ Fmt.insertComma(countOverMinus999));
		
		// 流下処理
		appMediator.showReportLastRow();
		quadrangleGridXy.processFlowingDown0(
			true, true, false, null, null, null, 0.0, true, dataInfo, this);
		Chk.wrt("FGDDem2XyValleyLine0Action::process02 after quadrangleGridXy.processFlowingDown0");

		// 谷線のネットワーク作成
		measureString0 = "谷線のネットワークを作成";
		// The network is sized from a fresh copy of the grid's extent and from the count of points
		// above -999.0, read again after flow-down.
		Rect2d rect2dTemp = new Rect2d();
		rect2dTemp.expand(quadrangleGridXy.getRect2d());
		int countOverMinus999sub = quadrangleGridXy.getCountOverMinus999();
		NetWork network = new NetWork(rect2dTemp, countOverMinus999sub);
		
		double outLength = 0.0;
		int gridCountMin = fgdDem2XyValleyLine0Dialog.getGridCountMin();

		// Only flows that meet the dialog's minimum grid count enter the network; a size of zero
		// or less means nothing qualified and ends the run with a warning.
		int size = quadrangleGridXy.processFlowingDownSegment(
					gridCountMin, outLength, network);
		Chk.wrt("FGDDem2XyValleyLine0Action::process02 size=" + size );
		if (size <= 0) {
			landReport.report(Reportable.WARNING,
					"ダイアログで指定された谷線のグリッドの最小数=" + gridCountMin + "以上の流下はありません");
			return;
		}
				
		
		// Null means that no link group survived process03, so nothing is shown or saved.
		DataSet[] dataSet = process03(network);
		if (dataSet == null) {
			return;
		}

		// Entries are numbered from 1 in DataSet order, lowest set first. Each entry gets a cloned
		// copy of the set's key point instead of sharing the DataSet's object.
		for(int i = 0; i < dataSet.length; i++) {
			Point3d point3d = (Point3d) dataSet[i].point3d.clone();
			dataInfo.addInfo(i + 1, "頂上 標高値=" + Fmt.fmt(point3d.z, 3), point3d, point3d);
		}
		// Each polyline is labelled setNumber_polylineNumber, for example 2_3 for the third
		// polyline of the second set. It is anchored at its first point, which process03 has made
		// its lower end.
		for(int i = 0; i < dataSet.length; i++) {
			for(int k = 0; k < dataSet[i].polyline3d.length; k++) {
				Polyline3d polyline3d = (Polyline3d) dataSet[i].polyline3d[k].clone();
				Point3d point3d = polyline3d.getFirstPoint();

				dataInfoDoc.addInfo(i + 1,
					""+(i + 1)+"_"+(k + 1)+" 谷線　最も高い点のZ値=" +
					Fmt.fmt(polyline3d.getMaxZ(), 3)+"　点数=" +
					Fmt.insertComma(polyline3d.size()),
					polyline3d, point3d, polyline3d);
			}
		}

		// shapeファイルに保存する。
		processSaveShp(dataSet);

		// dxfファイルに保存する。
		processSaveDxf(dataSet);

		// kmlファイルに保存する。
		processSaveKml(dataSet);
	}

	
	/**
	 * ネットワークをリンクのグループごとにポリラインにまとめ、
	 * 最下点標高値の小さい順に並べて返す。
	 * 
	 * @param network 谷線のネットワーク。
	 * @return 処理結果。結果がないときは null を返す。
	 */
	private DataSet[] process03(NetWork network) {
		
		// ダイアログで指定された最小傾斜度で絞り込むかどうか
		boolean minTiltAngle = fgdDem2XyValleyLine0Dialog.isTiltAngleMin();
		// Zero only fills the variable; the tilt filter below runs only when minTiltAngle is set.
		double tiltAngleMin = 0.0;
		if (minTiltAngle) {
			tiltAngleMin = fgdDem2XyValleyLine0Dialog.getTiltAngleMin();
		}
		
		NetLink[][] netLink = NetUtil.listupLinkGroup0(network);
		Chk.wrt("FGDDem2XyValleyLine0Action::process03 netLink.length="
				+ netLink.length);
		
		ArrayList arrayListDataSet = new ArrayList(netLink.length);
		for(int i = 0; i < netLink.length; i++) {
			// Each link group becomes its own network so its paths can be taken alone; a group
			// whose network yields no paths is logged and skipped.
			NetWork networkClone = NetLinkUtil.createNetWorkFromNetLink(netLink[i]);
			
			NetPath[] netPath = networkClone.getNetPath();
			
			if (netPath == null) {
				ErrorLog.println("FGDDem2XyValleyLine0Action::process03 null netPath");
				continue;
			}

			Polyline3d[] polyline3d = new Polyline3d[netPath.length];
			
			for(int k = 0; k < netPath.length; k++) {
				polyline3d[k] = netPath[k].createPolyline3d();
			}

			// ポリラインを途中の最低標高点で分割する。
			polyline3d = process04(polyline3d);
						
			// 最大傾斜度が指定値以上のものに絞り込む。
			if (minTiltAngle) {
				// Keeps the polylines whose steepest section reaches the minimum angle. A group
				// with none left is dropped, so it gets no DataSet and no number in any output.
				ArrayList arrayList = new ArrayList();
				for(int p = 0; p < polyline3d.length; p++) {
					// 最大傾斜度
					double maxTiltAngle = polyline3d[p].getMaxTiltAngleDegree();
					if (maxTiltAngle >= tiltAngleMin) {
						arrayList.add(polyline3d[p]);
					}
				}
				if (arrayList.isEmpty()) {
					continue;
				}
				polyline3d = Polyline3dUtil.systemArraycopy(arrayList);
			}
			

			// 始点が終点より低くなるように向きを揃える。
			for(int k = 0; k < polyline3d.length; k++) {
				int sizePoint = polyline3d[k].size();
				double[] z = polyline3d[k].getZ();
				// Reversing when the first z is above the last makes each polyline run uphill from
				// its lower end, and equal ends are left alone. After a split in process04, both
				// halves therefore start at the shared low point.
				if (z[0] > z[sizePoint - 1]) {
					polyline3d[k].reverse();
				}
			}

			
			// 順番に最下点標高値の小さい値から表示するために、ソートする。
			polyline3d = Polyline3dUtil.sortFromLowest(polyline3d);
			
			// The set's key point is the first point of its first polyline after sorting; it
			// drives ordering, the summit entry, MIN_Z and the KML placemark.
			Point3d point3d = polyline3d[0].getFirstPoint();  // must be lowest
			DataSet dataSet = new DataSet(polyline3d, point3d);
			arrayListDataSet.add(dataSet);

		}
		// An empty result returns null, which makes process02 stop before any display or save.
		if (arrayListDataSet.isEmpty()) {
			ErrorLog.println("FGDDem2XyValleyLine0Action::process03 arrayListDataSet is empty");
			return null;
		}
		
		// 配列にコピーする。
		Object[] objs = arrayListDataSet.toArray();
		DataSet[] dataSet = new DataSet[objs.length];
		System.arraycopy(objs, 0, dataSet, 0, objs.length);
		
		// 最下点標高値が小さい順に並び替える。
		Arrays.sort(dataSet);
		return dataSet;
	}

	
	/**
	 * 点数が5以上で、端点とその隣以外に最低標高点があるポリラインを、
	 * その点で2つに分割する。
	 * 
	 * @param polyline3d 分割前のポリライン。
	 * @return 分割後のポリライン。
	 */
	private Polyline3d[] process04(Polyline3d[] polyline3d) {
		// The capacity allows for every input polyline yielding the most it can, which is two
		// pieces.
		ArrayList arrayList = new ArrayList(polyline3d.length * 2);
		for(int i = 0; i < polyline3d.length; i++) {
			int sizePolyline = polyline3d[i].size();
			// Polylines under 5 points are copied unchanged. With 4 points, every interior point
			// neighbours an endpoint, so no split could happen anyway.
			if (sizePolyline < 5) {
				arrayList.add(polyline3d[i].clone());
				continue;
			}
			
			double[] xArray = polyline3d[i].getX();
			double[] yArray = polyline3d[i].getY();
			double[] zArray = polyline3d[i].getZ();
			
			// ポリライン内の最低標高値の個所を算出する。
			int numbered = -1;
			double minZ = Double.POSITIVE_INFINITY;
			for(int p = 0; p < sizePolyline; p++) {
				// The strict comparison keeps the first index among equal lowest values.
				if (zArray[p] < minZ) {
					minZ = zArray[p];
					numbered = p;
				}
			}
			if (numbered == 0 || numbered == (sizePolyline - 1)) {
				// 始点か終点が最低標高点の場合は、分割しない。
				arrayList.add(polyline3d[i].clone());
				continue;
			}
			else if (numbered == 1 || numbered == (sizePolyline - 2)) {
				// 端点の隣が最低標高点の場合は、分割しない。
				arrayList.add(polyline3d[i].clone());
				continue;				
			}

			// 最低標高点で2個に分離する。
			Polyline3d polyline3d0 = new Polyline3d(numbered + 1);
			Polyline3d polyline3d1 = new Polyline3d(sizePolyline - numbered);
			for(int p = 0; p <= numbered; p++) {
				polyline3d0.add(xArray[p], yArray[p], zArray[p]);
			}
			for(int p = numbered; p < sizePolyline; p++) {
				polyline3d1.add(xArray[p], yArray[p], zArray[p]);
			}
			
			arrayList.add(polyline3d0);
			arrayList.add(polyline3d1);
		}
		
		// Unsplit polylines are returned as clones, while split halves are new objects, so the
		// result never shares a polyline with the input array.
		Object[] objs = arrayList.toArray();
		polyline3d = new Polyline3d[objs.length];
		System.arraycopy(objs, 0, polyline3d, 0, objs.length);
		return polyline3d;
	}

	/**
	 * shapefileファイルに保存する。
	 * 
	 * @param dataSet 処理結果
	 */
	private void processSaveShp(DataSet[] dataSet) {
		if (dataSet == null || dataSet.length == 0) {
			return;
		}
		String saveShp = fgdDem2XyValleyLine0Dialog.getSaveShp();
		if (saveShp == null || saveShp.length() == 0) {
			return;
		}
		// A name without the .shp extension gets it appended, so out becomes out.shp.
		if (StringUtil.isSameExtension(saveShp, "shp") == false) {
			saveShp += ".shp";
		}
		
		File fileShp = new File(saveShp);
		
		// fieldNames などの配列に入れる。
		String[] fieldNames = new String[2];
		char[] fieldTypes = new char[2];
		int[] fieldWidths = new int[2];
		int[] fieldDecimals = new int[2];

		// フィールドの定義
		int index = 0;
		// ID is a numeric field of width 10 with no decimals. MIN_Z has width 10 with 3 decimals
		// and receives the key elevation, already formatted to 3 places.
		fieldNames[index] = FIELD_NAME_ID;
		fieldTypes[index] = 'N';
		fieldWidths[index] = 10;
		fieldDecimals[index] = 0;
		index++;
		fieldNames[index] = FIELD_NAME_MIN_Z;
		fieldTypes[index] = 'N';
		fieldWidths[index] = 10;
		fieldDecimals[index] = 3;
		
		// 3 and 13 are the shapefile shape type codes for PolyLine and PolyLineZ; PolyLine carries
		// no z values.
		int fileType;
		// 2dXY か3d作成の判断。スイッチで選択させる。
		if (fgdDem2XyValleyLine0Dialog.isShp2D()) {
			// PolyLine
			fileType = 3;
		}
		else {
			// PolyLineZ
			fileType = 13;
		}
		SHPData shpData = new SHPData(
				fileType, fileShp.getName(), fileShp.getAbsolutePath(),
				fieldNames, fieldTypes, fieldWidths, fieldDecimals, null, null, landReport);
		shpData.setEditable();
		
		// Each DataSet becomes one record with its polylines as elements, so the record count
		// equals dataSet.length.
		for(int i = 0; i < dataSet.length; i++) {
			SHPRecord shpRecord = shpData.createNewRecord();
			shpRecord.setAttributeInt(FIELD_NAME_ID, i + 1);
			shpRecord.setAttributeString(FIELD_NAME_MIN_Z, Fmt.fmt(dataSet[i].point3d.z, 3));
			for(int k = 0; k < dataSet[i].polyline3d.length; k++) {
				shpRecord.addElement(
						new SHPPolyline(dataSet[i].polyline3d[k], true, false, shpRecord));
			}
			shpData.addRecord(shpRecord);
		}

		// Writing runs in trial mode exactly when no license is present.
		boolean trial = hasLicense ? false : true;
		// The .prj file is written only after the shapefile was saved successfully, and it uses
		// the dialog's coordinate system number.
		if (SHPWriteUtil.writeShpFile(shpData, fileShp, landReport,
						"レコード数=" + Fmt.insertComma(dataSet.length), trial))
		{
			// 平面直角座標系番号に合わせて、prjファイルを作成する。
			int csyNo_JGD2000 =
				fgdDem2XyValleyLine0Dialog.getCoordSystemNumber();
			PRJWriter.writePrjFile(shpData.getFullName(), csyNo_JGD2000, landReport);
		}
	}

	/**
	 * dxfファイルに保存する。
	 * 
	 * @param dataSet 処理結果
	 */
	private void processSaveDxf(DataSet[] dataSet) {
		if (dataSet == null || dataSet.length == 0) {
			return;
		}
		
		String saveDxf = fgdDem2XyValleyLine0Dialog.getSaveDxf();
		
		if (saveDxf == null || saveDxf.length() == 0) {
			return;
		}
		if (StringUtil.isSameExtension(saveDxf, "dxf") == false) {
			saveDxf += ".dxf";
		}
		File fileDxf = new File(saveDxf);
		
		// 全範囲を算出する。ＢＢｏｘ処理。
		Rect3d rect3d = new Rect3d();
		// The bounding box over every polyline of every set is passed to DXFData as the drawing
		// extent.
		for(int i = 0; i < dataSet.length; i++) {
			rect3d.expand(dataSet[i].polyline3d);
		}

		int dxfColor = fgdDem2XyValleyLine0Dialog.getDxfColorNumber();
		DXFData dxfData = new DXFData(rect3d, fileDxf.getName(), fileDxf.getAbsolutePath());

		int countLine = 0;
		// Each set gets its own layer named by its 1-based number, all in the dialog's colour;
		// countLine totals the polylines for the save message.
		for(int i = 0; i < dataSet.length; i++) {
			String layername = Integer.toString(i + 1);
			dxfData.addLayer(layername, dxfColor, 0);
			
			Polyline3d[] polyline3d = dataSet[i].polyline3d;
			for(int k = 0; k < polyline3d.length; k++) {
				dxfData.addPolyline(polyline3d[k], layername);
				countLine++;
			}
		}
		
		// No mesh lists are written alongside the polylines.
		ArrayList[][] mesh2dList = null;

		boolean trial = hasLicense ? false : true;
		if ( dxfData.writeToFile(fileDxf.getAbsolutePath(), mesh2dList,
								 trial, landReport) )
		{
			String message1stLine = 
				"ポリラインの数=" + Fmt.insertComma(countLine);
			landReport.reportSave(fileDxf, message1stLine);
		}
	}
	
	/**
	 * kmlファイルに保存します。
	 * 
	 * @param dataSet 処理結果
	 */
	private void processSaveKml(DataSet[] dataSet) {
		String saveKml = fgdDem2XyValleyLine0Dialog.getSaveKml();
		if (saveKml == null || saveKml.length() == 0) {
			return;
		}
		// A name ending in .kml or .kmz is kept as given; any other name gets .kml appended.
		if (StringUtil.isSameExtension(saveKml, "kml") == false &&
			StringUtil.isSameExtension(saveKml, "kmz") == false)
		{
			saveKml += ".kml";
		}

		//ＫＭＬ表示データの構築
		boolean placemarkIdBottom = fgdDem2XyValleyLine0Dialog.isKmlPathAndPlacemark();

		// headKml and objKmlInfo are filled in parallel: optionally one Point2d per set first,
		// then one 2D polyline per polyline. With placemarks on and two sets of 3 and 1 polylines,
		// that makes 2 + 4 = 6 entries.
		int sizeColor = 0;
		if (placemarkIdBottom) {
			sizeColor += dataSet.length;  // 頂上の標高値
		}
		for(int i = 0; i < dataSet.length; i++) {
			sizeColor += dataSet[i].polyline3d.length;
		}
		
		String[] headKml = new String[sizeColor];
		Object[] objKmlInfo = new Object[sizeColor];
		
		int indexInfo = 0;
		if (placemarkIdBottom) {
			for(int i = 0; i < dataSet.length; i++) {
				// The placemark label is the key elevation formatted to 3 decimals.
				headKml[indexInfo] = Fmt.fmt(dataSet[i].point3d.z, 3);
				objKmlInfo[indexInfo] = new Point2d(dataSet[i].point3d.x, dataSet[i].point3d.y);
				indexInfo++;
			}
		}
		
		for(int i = 0; i < dataSet.length; i++) {
			Polyline3d[] polyline3d = dataSet[i].polyline3d;
			// 名称はデータセットの先頭のポリラインにのみ付ける。
			headKml[indexInfo] = "谷線";
			for(int k = 0; k < polyline3d.length; k++) {
				// Slots after a set's first polyline are not written, so their headKml entries
				// remain null.
				objKmlInfo[indexInfo] = polyline3d[k].createPolyline2d();
				indexInfo++;
			}
		}

		File fileKml = new File(saveKml);
		// The coordinate system number and hasLicense are passed directly, unlike the other
		// savers, which pass the inverted trial flag.
		KMLSaveUtil.saveKmlFile(headKml, objKmlInfo,
			fgdDem2XyValleyLine0Dialog.getCoordSystemNumber(), fileKml,
			landReport, hasLicense);
	}
	

////////////////////////////////////////////////////////////////////////////////
	/**
	 * 結果格納用の構造体
	 */
	private class DataSet implements Comparable {
		/**
		 * Holds one link group's polylines after splitting, filtering, orienting and sorting.
		 */
		Polyline3d[] polyline3d;
		/**
		 * The key point, taken from the first point of the first polyline.
		 */
		Point3d point3d;
		
		DataSet(Polyline3d[] polyline3d, Point3d point3d) {
			this.polyline3d = polyline3d;
			this.point3d = point3d;
		}
		
		// 比較可能にする。compareToメソッドのみ。
		// 一番低い所が上の順番になるようにする。
		@Override
		public int compareTo(Object another) {
			// Compares only key elevations, with equal z giving 0. Arrays.sort on objects is
			// stable, so equal sets keep their group order. A NaN z compares as equal to
			// everything.
			DataSet old = (DataSet) another;
			if (this.point3d.z < old.point3d.z) {
				return -1;
			}
			else if (this.point3d.z > old.point3d.z) {
				return 1;
			}
			else {
				return 0;
			}
		}
	}

	
}
