/*
 * Turns polylines on chosen DXF layers into a dike key file, plus a DXF for checking it.
 * processFile reads the .non header into one DataSet per cell and sets the shared gridSize and
 * gridRegionNumber fields, which every later step needs. Each polyline is snapped to a walk along
 * grid lines. Each cell whose west or north edge midpoint lies on that walk is keyed with the
 * highest polyline Z seen for that edge. The keyed cells are written as fixed-width records, and
 * the polylines, walks, key edges and cell markers go to a new DXF beside the key file.
 */
package ixdefen.main.dem;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * DXFのポリラインと.nonファイルの格子情報から、堤防データ(.key)と確認用DXFを作成する。
 */
public class DEMTsunamiDxf2KeyAction extends WelraTroAction {

	/**
	 * メニュー名
	 */
	private static final String MENU_NAME = "DXFから堤防データ(.key)作成";

	/**
	 * Key値１(西側)
	 */
	private static final int KEY_VALUE_1 = 1;

	/**
	 * Key値２(北側)
	 */
	private static final int KEY_VALUE_2 = 2;

	/**
	 * 格子領域番号を保持
	 */
	private int gridRegionNumber;


	/**
	 * 格子サイズ(m)
	 */
	private double gridSize;


	//DXF作成のレイヤ

	private static final String LAYER_NAME_KEY = "key";

	/**
	 * Layer for the shrunken squares that addPolygonToDxf draws over each keyed cell.
	 */
	private static final String LAYER_NAME_CELL = "cell";

	/**
	 * Layer for the grid-line walk that createPath builds for each polyline.
	 */
	private static final String LAYER_NAME_PATH = "path";

	/**
	 * ダイアログ
	 */
	private DEMTsunamiDxf2KeyDialog demTsunamiDxf2KeyDialog;

	/**
	 * Set once the user accepts saving without a license; it is handed to writeToFile when the
	 * output DXF is saved.
	 */
	private boolean license80 = false;

	/**
	 * コンストラクタ
	 * 
	 * @param appMediator
	 *            AppMediator
	 */
	public DEMTsunamiDxf2KeyAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログ処理
	 * 
	 * @return 決定ボタンが押されたら true が返る
	 */
	@Override
	public boolean processDialog() {
		// Without a license the user must confirm; cancelling here ends the action before the
		// dialog is shown.
		if(!AppOpt.isLicenseOK()){
			if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")){
				return(false);
			}
			license80 = true;

		}
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only on first use; later calls just reinitialize
		// the same instance, so getOpenDxf, getOpenNon, getSaveKey and getLayerName reflect the
		// latest show.
		if (demTsunamiDxf2KeyDialog == null) {
			demTsunamiDxf2KeyDialog = new DEMTsunamiDxf2KeyDialog(MENU_NAME,
					appMediator);

			demTsunamiDxf2KeyDialog.initialize();

			demTsunamiDxf2KeyDialog.pack();

			demTsunamiDxf2KeyDialog.setLocationToCenter(landFrame);

		} else {
			demTsunamiDxf2KeyDialog.initialize();
		}

		demTsunamiDxf2KeyDialog.show();

		if (!demTsunamiDxf2KeyDialog.isOK()) {

			return false;
		}

		return true;
	}

	/**
	 * 処理を実行する
	 * 
	 * @param checkInfo
	 *            チェック情報を追加する CheckInfo
	 * @param checkInfo0
	 *            CheckInfo (未使用)
	 * @param geoStateEdit
	 *            処理に合わせて編集するためのクラス(Undo等のために)
	 * @return 常に true
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo0,
			GeoStateEdit geoStateEdit) {

		//ファイル選択＋ファイル処理
		processFile(checkInfo);

		// Failures are reported inside processFile, through landReport or dialogs, so the result
		// does not reflect them.
		return true;
	}

	/**
	 * ファイル選択＋ファイル処理
	 * 
	 * @param checkInfo
	 *            チェック情報を追加する
	 * 
	 */
	private void processFile(CheckInfo checkInfo) {

		//読み込みDXFファイル

		File dxfFile = new File(demTsunamiDxf2KeyDialog.getOpenDxf());

		// A missing DXF ends the run silently, before the .non file is read and before anything is
		// written.
		if (!dxfFile.exists()) {

			return;
		}

		//保存ファイル(.key)

		File keyFile = new File(demTsunamiDxf2KeyDialog.getSaveKey());

		//.nonファイルの読み込みとデータセット作成

		DataSet[] dataSets = createDataSet();

		// null means the .non file was missing, empty or unreadable; the reason has already been
		// reported.
		if (dataSets == null) {

			return;
		}

		//DXF作成+キーファイル作成

		processDxf(dxfFile, keyFile, dataSets, checkInfo);
	}

	/**
	 * .dxf作成+キーファイル作成
	 * 
	 * @param dxfFile
	 *            既存のDXFファイル
	 * @param outKeyFile
	 *            keyファイル
	 * @param dataSets
	 *            読み込み＿データセット
	 * @param checkInfo
	 *            チェック情報を追加する
	 */
	private void processDxf(File dxfFile, File outKeyFile,
			DataSet[] dataSets, CheckInfo checkInfo) {

		//DXFファイル読み込み(ディスプレイには表示しない)

		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(dxfFile,
				appMediator);

		// A null result ends the run before any output file is created.
		if (dxfData == null) {

			return;
		}

		//レイヤ名のセッティング

		String[] layerNames = demTsunamiDxf2KeyDialog.getLayerName();


		//DXF作成+キーファイル作成

		String shortName = StringUtil.getBodyName(outKeyFile.getName());//拡張子を取った名前が返る

		// The output DXF shares the key file's folder and base name, e.g. dike.key gives dike.dxf.
		File outDxfFile = new File(outKeyFile.getParent(), shortName + ".dxf");

		DXFData outDxfData = new DXFData(null, outDxfFile.getName(), outDxfFile.getAbsolutePath());

		//DXFレイヤ

		//0
		outDxfData.addLayer("0", 7, 0);

		//書き込み基本
		for(int i = 0; i < layerNames.length; i++) {
			// Selected layers absent from the source DXF are skipped silently here and in the copy
			// loop below; present ones keep their source colour number.
			if (!dxfData.hasDxfLayer(layerNames[i])) {
			} else {
				int color = dxfData.getDxfLayer(layerNames[i])
						.getColorNumber();
				outDxfData.addLayer(layerNames[i], color, 0);
			}
		}
		//キー
		outDxfData.addLayer(LAYER_NAME_KEY, 6, 0);

		//セル＿バーチャル
		outDxfData.addLayer(LAYER_NAME_CELL, 4, 0);

		//経路＿バーチャル
		outDxfData.addLayer(LAYER_NAME_PATH, 5, 0);

		//DXFデータをコピー

		for (int i = 0; i < layerNames.length; i++) {
			if (!dxfData.hasDxfLayer(layerNames[i])) {
			} else {
				processLayer(layerNames[i], dxfData, dataSets,
						outDxfData, checkInfo);
			}
		}

		//キーファイル作成

		writeKeyFile(dataSets, outKeyFile);

		//DXFファイル書き込み

		outDxfData.updateDataRect();

		// The key file has already been written by this point, so a failed DXF save still leaves
		// the key file in place.
		if (!outDxfData.writeToFile(outDxfData.getFullName(),null,license80,landReport)) {

			return;
		}else{
			String msg = "ファイル[" + outDxfData.getFullName() + "]を保存しました";
			landReport.report(Reportable.REPORT, msg);
		}
	}

	/**
	 * レイヤ毎の処理
	 * 
	 * @param layerName
	 * @param dxfData
	 * @param dataSets
	 * @param outDxfData
	 * @param checkInfo
	 */
	private void processLayer(String layerName, DXFData dxfData,
			DataSet[] dataSets, DXFData outDxfData, CheckInfo checkInfo) {

		// The caller only passes layers that hasDxfLayer confirmed, so the null branch is a
		// fallback; either way the layer's colour or its absence is reported.
		DXFLayer dxfLayer0 = dxfData.getDxfLayer(layerName);
		if (dxfLayer0 == null) {

			String msg = dxfData.getFileName() + "には指定されたレイヤ「" + layerName
					+ "」がありません";

			landReport.report(Reportable.WARNING, msg);

			return;

		} else {

			String msg = dxfData.getFileName() + "のレイヤ「" + layerName
					+ "」の色番号=" + dxfLayer0.getColorNumber();

			landReport.report(Reportable.REPORT, msg);
		}

		DXFPolyline[] dxfPolylineArray = dxfData.getPolylineArray(layerName);

		// Polylines are numbered from 1 in processPolyline's warnings.
		if (dxfPolylineArray == null) {

			String msg = dxfData.getFileName() + "にはレイヤ「" + layerName
					+ "」のポリラインがありません";

			landReport.report(Reportable.WARNING, msg);

			return;

		} else {

			String msg = dxfData.getFileName() + "のレイヤ「" + layerName
					+ "」のポリライン数=" + dxfPolylineArray.length;

			landReport.report(Reportable.REPORT, msg);
		}

		//Polyline毎に処理

		for (int i = 0; i < dxfPolylineArray.length; i++) {

			//Polyline処理

			processPolyline(layerName, i + 1, dxfPolylineArray[i],
					dataSets, outDxfData, checkInfo);
		}
	}

	/**
	 * Polyline処理
	 * 
	 * @param layerName
	 * @param polylineNumber
	 *            ポリライン番号
	 * @param dxfPolyline
	 *            ポリライン
	 * @param dataSets
	 *            読み込み＿データセット
	 * @param outDxfData
	 *            ポリライン付き＿DXF
	 * @param checkInfo
	 *            チェック情報を追加する
	 */
	private void processPolyline(String layerName, int polylineNumber,
			DXFPolyline dxfPolyline, DataSet[] dataSets,
			DXFData outDxfData, CheckInfo checkInfo) {

		// Half a cell converts each cell centre to its edges below.
		final double halfGridSize = gridSize / 2;

		//Polyline3dをつくる
		
		Polyline3d polyline3d = dxfPolyline.createPolyline3d();//地盤高あり

		int size = polyline3d.size();

		//Z=-999以下は未設定

		double[] xPointArray = polyline3d.getX();

		double[] yPointArray = polyline3d.getY();

		double[] zPointArray = polyline3d.getZ();

		//--未設定

		if (zPointArray[0] <= -999.0) {

			// Only the first vertex is tested: a Z of -999 or below there means unset and the
			// whole polyline is skipped, with nothing added to any layer. Otherwise that first Z
			// becomes the elevation for every edge this polyline keys.
			String msg = polylineNumber + "番目のポリラインのZ値が未定義です";

			landReport.report(Reportable.WARNING, msg);

			return;
		}

		//データセットに書き込まれるZ値(高い値をとる)

		double elev = zPointArray[0];

		//--元のレイヤに追加

		outDxfData.addPolyline(polyline3d, layerName);

		//--Polylineの描画範囲外に出ている格子は処理しない

		Rect2d rect2d = new Rect2d();

		// The bounding box is grown by one whole cell on every side, e.g. with gridSize 10 an
		// extent of 100..200 becomes 90..210, so cells touching the polyline's ends stay in the
		// search.
		rect2d.expand(size, xPointArray, yPointArray);

		rect2d.minX = rect2d.minX - gridSize;

		rect2d.minY = rect2d.minY - gridSize;

		rect2d.maxX = rect2d.maxX + gridSize;

		rect2d.maxY = rect2d.maxY + gridSize;

		//経路ポリライン作成

		Polyline3d polylinePath = createPath(size, xPointArray, yPointArray,
				checkInfo);

		// The walk goes out with Z 0 because addPathSegment builds every node at zero height.
		outDxfData.addPolyline(polylinePath, LAYER_NAME_PATH);

		//格子参照

		for (int i = 0; i < dataSets.length; i++) {

			// Cell bounds from its centre; e.g. centre (105, 205) with gridSize 10 gives x
			// 100..110 and y 200..210.
			double minx = dataSets[i].centerX - halfGridSize;
			double miny = dataSets[i].centerY - halfGridSize;
			double maxx = dataSets[i].centerX + halfGridSize;
			double maxy = dataSets[i].centerY + halfGridSize;

			// The 1e-05 margin keeps cells whose edge only touches the grown box; every other cell
			// skips both path tests.
			if (!rect2d.isIntersect(minx - 1e-05, miny
					- 1e-05, maxx + 1e-05,
					maxy + 1e-05)) {

				continue;
			}

			//格子の西辺中点・北辺中点が経路ポリライン上にあればキーを設定する

			if(polylinePath.isOnPolyline(minx, dataSets[i].centerY, true)){ 

				// The west edge midpoint is (minx, centerY); since walk nodes sit at whole
				// multiples of gridSize, it can only match when that edge lies on one of those
				// grid lines.
				dataSets[i].keyWest = true;

				// elevWest starts at negative infinity, so the first polyline always sets it and
				// later ones can only raise it.
				if (elev > dataSets[i].elevWest) {

					dataSets[i].elevWest = elev;
				}

				// The keyed edge is drawn as a line at the polyline's height, and the cell is
				// outlined on the cell layer once per keyed side.
				outDxfData.addLine(minx, miny, elev, minx, maxy, elev, LAYER_NAME_KEY);

				addPolygonToDxf(dataSets[i], elev, outDxfData);

			}
			if(polylinePath.isOnPolyline(dataSets[i].centerX, maxy, true)){ 

				// Same test for the north edge, whose midpoint is (centerX, maxy); a cell may be
				// keyed on both sides and then gets two records.
				dataSets[i].keyNorth = true;

				if (elev > dataSets[i].elevNorth) {

					dataSets[i].elevNorth = elev;
				}

				outDxfData.addLine(minx, maxy, elev, maxx, maxy, elev, LAYER_NAME_KEY);

				addPolygonToDxf(dataSets[i], elev, outDxfData);
			}
		}
	}

	/**
	 * keyファイルを保存する
	 * 
	 * @param dataSets
	 *            読み込み＿データセット
	 * @param keyFile
	 *            keyファイル
	 * 
	 */
	private void writeKeyFile(DataSet[] dataSets, File keyFile) {

		try {//---Create FileOutputStream

			// If the file cannot be opened for writing, FileNotFoundException skips straight to
			// the warning and nothing is reported as saved.
			FileOutputStream fos = new FileOutputStream(keyFile);

			BufferedOutputStream bos = new BufferedOutputStream(fos);

			PrintStream ps = new PrintStream(bos);

			writeKeyFileSets(dataSets, ps);

			// Closing the PrintStream flushes the buffered stream and closes the file beneath it.
			ps.close();

			String message = keyFile.getAbsolutePath() + "を保存しました";

			landReport.report(Reportable.GOODNEWS, message);

		} catch (FileNotFoundException e) {

			String message = keyFile.getAbsolutePath()
					+ "を保存のため開くことができません";

			landReport.report(Reportable.WARNING, message);

		} catch (IOException e) {

			String message = keyFile.getAbsolutePath() + "保存でエラーが発生しました";

			landReport.report(Reportable.WARNING, message);
		}
	}

	/**
	 * 全て
	 * 
	 * @param dataSets
	 *            読み込み＿データセット
	 * @param ps
	 */
	private void writeKeyFileSets(DataSet[] dataSets, PrintStream ps) {

		// Records follow the DataSet order from createDataSet: rows from the north (gridY 1)
		// downward, each row west to east; cells with no key write nothing.
		for (int i = 0; i < dataSets.length; i++) {

			writeKeyFileSet(dataSets[i], ps);
		}
	}

	/**
	 * 単一データセット
	 * 
	 * @param dataSet
	 *            単一＿読み込み＿データセット
	 * @param ps
	 */
	private void writeKeyFileSet(DataSet dataSet, PrintStream ps) {

		int count = 0;

		//西側

		if (dataSet.keyWest) {

			// For a cell keyed on both sides, the west record always comes before the north one.
			writeKeyLine(KEY_VALUE_1, dataSet.elevWest, dataSet, ps);

			count++;
		}

		//北側

		if (dataSet.keyNorth) {

			writeKeyLine(KEY_VALUE_2, dataSet.elevNorth, dataSet, ps);

			count++;
		}

		if (count != 2) {
		} else {

			double westElev = dataSet.elevWest;

			double northElev = dataSet.elevNorth;
		}
	}

	/**
	 * レコード
	 * 
	 * - <p>
	 * レコードに加える
	 * </p>
	 * 
	 * @param key
	 *            キー値(1:西側, 2:北側)
	 * @param elev
	 *            地盤高
	 * @param dataSet
	 *            単一＿読み込み＿データセット
	 * @param ps
	 */
	private void writeKeyLine(int key, double elev,
			DataSet dataSet, PrintStream ps) {
		
		// Each record starts with four integer fields via Fmt.fmt(…, 5): region number NR from the
		// .non header, gridX, gridY and the key side.
		ps.print(Fmt.fmt(gridRegionNumber, 5));
		
		ps.print(Fmt.fmt(dataSet.gridX, 5));
		
		ps.print(Fmt.fmt(dataSet.gridY, 5));
		
		// Callers only pass 1 or 2; any other value is logged to ErrorLog and written as 1, so the
		// record keeps its column layout.
		switch (key) {
		
		case KEY_VALUE_1:
		case KEY_VALUE_2:
			ps.print(Fmt.fmt(key, 5));
			break;
		default:
			
			String msg = "DEMTsunamiDxf2KeyAction::saveKeyFile3 keyValue=" + key;
			
			ErrorLog.println(msg);
			
			ps.print(Fmt.fmt(1, 5));
		}

		//---Elevation Max

		String str = Fmt.pad(10, Fmt.fmt(elev, 2));

		// Four columns follow via Fmt.pad(10, …): the elevation to two decimals, 0.0 to three, the
		// elevation again, and 0.0 to two.
		ps.print(str);

		//--Elevation Min

		ps.print(Fmt.pad(10, Fmt.fmt(0.0, 3)));

		//---Elevation Max

		str = Fmt.pad(10, Fmt.fmt(elev, 2));

		ps.print(str);

		//--Elevation Min

		ps.print(Fmt.pad(10, Fmt.fmt(0.0, 2)));

		ps.println();
	}

	/**
	 * ポリゴン的に追加
	 * 
	 * @param dataSet
	 *            単一＿読み込み＿データセット
	 * @param elev
	 *            ポリライン3dのZ値
	 * @param outDxfData
	 */
	private void addPolygonToDxf(DataSet dataSet, double elev,
			DXFData outDxfData) {

		// The marker square is 0.8 of a cell wide, e.g. gridSize 10 and centre (105, 205) give x
		// 101..109 and y 201..209, so it sits inside the cell, clear of the key lines on its
		// edges.
		final double gSize = gridSize * 0.4;

		double minx = dataSet.centerX - gSize;

		double miny = dataSet.centerY - gSize;

		double maxx = dataSet.centerX + gSize;

		double maxy = dataSet.centerY + gSize;

		Polyline3d polyline3d = new Polyline3d(5);

		polyline3d.add(minx, miny, elev);

		polyline3d.add(maxx, miny, elev);

		polyline3d.add(maxx, maxy, elev);

		polyline3d.add(minx, maxy, elev);

		// Repeating the first corner closes the outline as five points.
		polyline3d.add(minx, miny, elev);


		outDxfData.addPolyline(polyline3d, LAYER_NAME_CELL);
	}

	/**
	 * データセットを作る
	 * 
	 * - <p>
	 * .nonファイルの先頭行の格子情報を読み込み、格子毎のデータセットを作成
	 * </p>
	 * 
	 * @return 読み込み＿データセット
	 */
	private DataSet[] createDataSet() {
		
		String openNon = demTsunamiDxf2KeyDialog.getOpenNon();
		
		File nonFile = new File(openNon);

		//non 存在チェック
		
		if (!nonFile.exists()) {
			
			// A missing .non file is shown in a warning dialog rather than in the report, and
			// stops the run.
			String message = nonFile.getAbsolutePath() + "がありません";
			
			appMediator.showWarningDialog(message);

			return null;
		}

		//.nonデータ文字列保存
		
		ArrayList<String> stringList = new ArrayList<String>(100000);

		// The whole file is read into memory, although only its first line is used below.
		try {
			
			FileReader fr = new FileReader(nonFile);
			
			BufferedReader br = new BufferedReader(fr);

			for (;;) {
				
				String line = br.readLine();
				
				if (line == null) {
					break;
				}
				
				stringList.add(line);
			}

			br.close();

			if (stringList.isEmpty()) {
				
				String msg = "ファイル[" + nonFile + "」は空白です";
				
				landReport.report(Reportable.WARNING, msg);
				
				return null;
			}

		} catch (FileNotFoundException e) {
			
			String msg = "ファイル["+ nonFile.getAbsolutePath() + "]が見つかりません";
			
			landReport.report(Reportable.WARNING, msg);
			
			return null;
			
		} catch (IOException e) {
			String msg = "ファイル["+ nonFile.getAbsolutePath() + "]のリードでエラーが発生しました";
			
			landReport.report(Reportable.WARNING, msg);

			return null;
		}

		//先頭行を固定幅で分割
		Object[] list = stringList.toArray();

		// The header is cut into fixed-width fields of 5, 5, 10, 10, 10, 10, 10, 5, 5 and 10
		// characters, so the first line must be at least 80 characters long or substring throws.
		int[] logicalColumnByteCountArray = new int[] { 5, 5, 10, 10, 10, 10,
				10, 5, 5, 10 };

		int pos = 0;

		String line = (String) list[0];//先頭行

		String[] elementArray = new String[logicalColumnByteCountArray.length];
		
		for (int i = 0; i < logicalColumnByteCountArray.length; i++) {
			
			elementArray[i] = line.substring(pos,
					pos + logicalColumnByteCountArray[i]);

			pos = pos + logicalColumnByteCountArray[i];
		}

		//---情報

		landReport.report(Reportable.REPORT, nonFile.getAbsolutePath());

		landReport.report(Reportable.REPORT," NX X方向の格子点数 = ["
				+ elementArray[0] + "]");

		landReport.report(Reportable.REPORT," NY Y方向の格子点数 = ["
				+ elementArray[1] + "]");

		landReport.report(Reportable.REPORT," DELX 格子サイズ(m) = ["
				+ elementArray[2] + "]");

		landReport.report(Reportable.REPORT," XMIN 格子点(1,NY)のX座標(数学座標km) = ["
				+ elementArray[3] + "]");

		landReport.report(Reportable.REPORT," YMIN 格子点(1,NY)のY座標(数学座標km) = ["
				+ elementArray[4] + "]");

		landReport.report(Reportable.REPORT," XMAX 格子点(NX,1)のX座標(数学座標km) = ["
				+ elementArray[5] + "]");

		landReport.report(Reportable.REPORT," YMAX 格子点(NX,1)のY座標(数学座標km) = ["
				+ elementArray[6] + "]");

		landReport.report(Reportable.REPORT," NR 格子領域番号 = ["
				+ elementArray[7] + "]");

		landReport.report(Reportable.REPORT," DEP 水深値(T.P.-m) = ["
				+ elementArray[8] + "]");

		// NX and NY give the cell counts. XMIN to YMAX are in km and are multiplied by 1000 into
		// metres, while DELX is already in metres and becomes gridSize for every later step.
		int nx = StringUtil.parseInt(elementArray[0]);

		int ny = StringUtil.parseInt(elementArray[1]);

		gridSize = StringUtil.parseDouble(elementArray[2]);

		double xmin = StringUtil.parseDouble(elementArray[3]) * 1000;

		double ymin = StringUtil.parseDouble(elementArray[4]) * 1000;

		double xmax = StringUtil.parseDouble(elementArray[5]) * 1000;

		double ymax = StringUtil.parseDouble(elementArray[6]) * 1000;

		// The region number is kept for the first column of each key record.
		gridRegionNumber = StringUtil.parseInt(elementArray[7]);

		final double halfGridSize = gridSize / 2;

		// One DataSet per cell; an NX or NY of zero yields an empty array and no key records.
		DataSet[] dataSets = new DataSet[nx * ny];

		int n = 0;
		
		for (int j = 0; j < ny; j++) {
			
			// Rows are laid out from YMAX downward and columns from XMIN eastward, at cell
			// centres: e.g. XMIN 10 km, YMAX 5 km and DELX 50 put cell (1,1) at (10025, 4975) and
			// cell (2,1) at (10075, 4975).
			double y = ymax - gridSize * j - halfGridSize;
			
			for (int i = 0; i < nx; i++) {
				
				double x = xmin + gridSize * i + halfGridSize;
				
				// Grid numbers are 1-based, so gridY 1 is the northernmost row.
				dataSets[n] = new DataSet(i + 1, j + 1, x, y);
				
				n++;
			}
		}

		return dataSets;
	}
	


	/**
	 * 線形起点->線形中間点->線形終点
	 * 
	 * - <p>
	 * ポリラインの各線分について、線分に沿った格子点の経路を作成
	 * </p>
	 * 
	 * @param pointNumber
	 *            ポイント数
	 * @param xPointArray
	 *            X座標
	 * @param yPointArray
	 *            Y座標
	 * @param checkInfo
	 *            チェック情報を追加する
	 * @return 経路ポリライン
	 */
	private Polyline3d createPath(int pointNumber, double[] xPointArray,
			double[] yPointArray, CheckInfo checkInfo) {

		final double gridHalf = gridSize / 2;

		final double gridHalfMinus = -gridSize / 2;

		Polyline3d polyline3d = new Polyline3d(10000);

		int i0 = 0;

		// Each pair of consecutive vertices becomes one segment walk. Both ends are shifted half a
		// cell west and north before snapping, e.g. with gridSize 10 the vertex (23, 47) becomes
		// (18, 52), which is 1.8 and 5.2 cells, before addPathSegment turns these into whole grid
		// numbers.
		for (int i = 1; i < pointNumber; i++) {

			//経路に格子点を追加していく
			
			addPathSegment(xPointArray[i0] + gridHalfMinus, yPointArray[i0]
			                                   			+ gridHalf, xPointArray[i] + gridHalfMinus, yPointArray[i] + gridHalf,
			                                   			polyline3d, checkInfo);

			i0++;
		}

		// Each walk starts on the node where the previous one ended, because neighbouring segments
		// share a vertex; removeSamePoint and removeNeedle then run over the joined result.
		polyline3d.removeSamePoint();

		polyline3d.removeNeedle();

		// A walk of fewer than three points is only logged to Chk, and is still returned for the
		// key tests.
		if (polyline3d.size() < 3) {
			
			Chk.wrt("DEMTsunamiDxf2KeyAction::createPath0 polyline3d size="
					+ polyline3d.size());
			
		}

		return polyline3d;
	}

	/**
	 * Path セグメント追加
	 * 
	 * @param xInit
	 *            線形起点X座標
	 * @param yInit
	 *            線形起点Y座標
	 * @param xTerm
	 *            線形終点X座標
	 * @param yTerm
	 *            線形終点Y座標
	 * @param polyline3d
	 *            経路
	 * @param checkInfo
	 *            チェック情報を追加する
	 */
	private void addPathSegment(double xInit, double yInit, double xTerm,
			double yTerm, Polyline3d polyline3d, CheckInfo checkInfo) {

		//格子事に

		String str0 = Fmt.fmt(xInit / gridSize, 0);//整数にいったん文字にして、再度数値に

		// Grid numbers come from formatting each coordinate divided by gridSize with zero decimals
		// and parsing the text back. Nodes then sit at that number times gridSize, measured from
		// the origin rather than from XMIN.
		String str1 = Fmt.fmt(yInit / gridSize, 0);

		String str2 = Fmt.fmt(xTerm / gridSize, 0);

		String str3 = Fmt.fmt(yTerm / gridSize, 0);

		int iInit = StringUtil.parseInt(str0);//整数にいったん文字にして、再度数値に

		int jInit = StringUtil.parseInt(str1);

		int iTerm = StringUtil.parseInt(str2);

		int jTerm = StringUtil.parseInt(str3);

		//起点の格子点

		double x0 = iInit * gridSize;

		double y0 = jInit * gridSize;

		// The start node is always added, even when the segment snaps to a single node and the
		// walk stops right after.
		polyline3d.add(x0, y0, 0.0);

		if (iInit == iTerm && jInit == jTerm) {
			
			Chk.wrt("DEMTsunamiDxf2KeyAction::createPath1 same grid x0=" + xInit
					+ " y0=" + yInit);
			
			return;
		}
		
		// A walk takes at most 1000 single-cell steps per segment; longer ones fall through to the
		// diagnostics at the end.
		int kMax = 1000;

		// Visited nodes are kept as "i,j" strings so the walk never chooses a node it has already
		// used.
		HashSet hashSet = new HashSet();

		hashSet.add(gridKey(iInit, jInit));

		//上下左右の隣接格子

		int[] deltaIArray = new int[] { 1, -1, 0, 0 };

		int[] deltaJArray = new int[] { 0, 0, 1, -1 };

		int i1 = iInit;

		int j1 = jInit;

		for (int k = 0; k < kMax; k++) {

			//現在の格子点から線分への垂線の足

			Geom2d.getFootLine(gridSize * i1, gridSize * j1, xInit, yInit, xTerm, yTerm);

			// getFootLine leaves its result in Geom2d's static intersectionX and intersectionY, so
			// they are read right after the call.
			double xFoot = Geom2d.intersectionX;

			double yFoot = Geom2d.intersectionY;

			double minSum = Double.MAX_VALUE;

			int i2 = 0;

			int j2 = 0;

			// Each unvisited neighbour is scored by its distance to the segment end plus its
			// distance to the foot point, and the lowest score wins. E.g. with gridSize 10,
			// current node and foot at (0,0) and end at (30,10): +x scores 22.36 + 10 = 32.36, +y
			// 30 + 10 = 40, -y 36.06 + 10 = 46.06 and -x 41.23 + 10 = 51.23, so the walk steps in
			// +x.
			for (int im = 0; im < deltaIArray.length; im++) {

				int i3 = i1 + deltaIArray[im];
				
				int j3 = j1 + deltaJArray[im];

				//2重チェック

				if (hashSet.contains(gridKey(i3, j3))) {
					
					continue;
				}

				double xx = gridSize * i3;
				
				double yy = gridSize * j3;

				//終点までの距離＋垂線の足までの距離
				
				double distance0 = Math.sqrt((xx - xTerm) * (xx - xTerm)
						+ (yy - yTerm) * (yy - yTerm));

				double distance1 = Math.sqrt((xx - xFoot) * (xx - xFoot)
						+ (yy - yFoot) * (yy - yFoot));

				double distanceSum = distance0 + distance1;

				double area = Geom2d.getArea(xx, yy, xTerm, yTerm, xFoot, yFoot);

				area = Math.abs(area);

				// The strict comparison keeps the first of equally scored neighbours, in the order
				// +x, -x, +y, -y.
				if (distanceSum < minSum) {
					
					minSum = distanceSum;

					i2 = i3;

					j2 = j3;
				}
			}

			//新しい格子点の座標追加

			polyline3d.add(i2 * gridSize, j2 * gridSize, 0.0);

			//新しい格子が最後の格子ならばOK

			if (i2 == iTerm && j2 == jTerm) {
				
				return;
				
			} else {
				String key = gridKey(i2, j2);

				// A node already in the set ends the walk early. The segment and the node are
				// logged to checkInfo, consecutiveChecked is raised by one, and the partial walk
				// is kept.
				if (hashSet.contains(key)) {

					String msg = "DEMTsunamiDxf2KeyAction::createPath1 "
							+ "hashSet.contain true for " + key + " at kk="
							+ k; Chk.wrt(msg);

					Polyline3d polyline2d = new Polyline3d(2);

					polyline2d.add(xInit, yInit, 0.0);

					polyline2d.add(xTerm, yTerm, 0.0);

					Point3d point = new Point3d(i2 * gridSize, j2 * gridSize, 0.0);

					consecutiveChecked = consecutiveChecked + 1;

					checkInfo.addInfo(consecutiveChecked,
							"DEMTsunamiDxf2KeyAction::createPath1 　同一点にもっどっている", polyline2d,
							point);

					return;

				} else {

					hashSet.add(key);

					// Otherwise the new node becomes the current one for the next step.
					i1 = i2;

					j1 = j2;
				}
			}
		}

		//終点に到達しなかった

		{
			Chk.wrt("DEMTsunamiDxf2KeyAction::createPath1 x0=" + xInit);
			Chk.wrt("DEMTsunamiDxf2KeyAction::createPath1 y0=" + yInit);
			Chk.wrt("DEMTsunamiDxf2KeyAction::createPath1 x1=" + xTerm);
			Chk.wrt("DEMTsunamiDxf2KeyAction::createPath1 y1=" + yTerm);
			Chk.wrt("DEMTsunamiDxf2KeyAction::createPath1 x1-x0 = " + (xTerm - xInit));
			Chk.wrt("DEMTsunamiDxf2KeyAction::createPath1 y1-y0 = " + (yTerm - yInit));
			Chk.wrt("DEMTsunamiDxf2KeyAction::createPath1 iInit=" + iInit);
			Chk.wrt("DEMTsunamiDxf2KeyAction::createPath1 jInit=" + jInit);
			Chk.wrt("DEMTsunamiDxf2KeyAction::createPath1 iTerm=" + iTerm);
			Chk.wrt("DEMTsunamiDxf2KeyAction::createPath1 jTerm=" + jTerm);
			Chk.wrt("DEMTsunamiDxf2KeyAction::createPath1 iTerm-iInit = "
					+ (iTerm - iInit));
			Chk.wrt("DEMTsunamiDxf2KeyAction::createPath1 jTerm-jInit = "
					+ (jTerm - jInit));
			
			// The partial walk stays in the polyline even when the step limit is hit.
			String msg = "DEMTsunamiDxf2KeyAction::createPath1 end for loop";
			
			ErrorLog.println(msg);
			
		}
	}


	/**
	 * 座標値を格子サイズで割り、最も近い整数の格子番号を返す
	 * 
	 * @param w
	 *            座標値
	 * @param gridSize
	 *            格子サイズ
	 * @return 格子番号
	 */
	private int calcGridIndex(double w, double gridSize) {
		
		// Rounds |w| / gridSize to the nearest whole number and restores the sign. Ties go up
		// because d1 < d2 is strict: e.g. w = -25 and gridSize 10 give 2.5, d1 = d2 = 0.5, so w2 =
		// 3 is used and the result is -3.
		double ww = Math.abs(w) / gridSize;
		
		int w1 = (int) ww;
		
		int w2 = w1 + 1;

		double d1 = ww - w1;
		
		double d2 = w2 - ww;

		int i = 0;
		
		if (d1 < d2) {
			
			// use w1
			
			Chk.wrt("DEMTsunamiDxf2KeyAction use min");
			
			if (w >= 0) {
				i = w1;
			} else {
				i = -w1;
			}
		} else {
			
			// use w2
			Chk.wrt("DEMTsunamiDxf2KeyAction use max");
			
			if (w >= 0) {
				i = w2;
			} else {
				i = -w2;
			}
		}
		return i;
	}

	/**
	 * 格子番号から HashSet 用のキー文字列を作る
	 * 
	 * @param i
	 * @param j
	 * @return "i,j"
	 */
	private String gridKey(int i, int j) {
		// The comma keeps distinct pairs apart, e.g. (1, 23) and (12, 3) give "1,23" and "12,3".
		return i + "," + j;
	}

	/**
	 * クラス＿読み込み＿データセット
	 * 
	 */
	private class DataSet {
		
		/**
		 * 1-based column, counted from XMIN eastward.
		 */
		int gridX;    // X方向格子座標
		
		/**
		 * 1-based row, counted from YMAX downward, so 1 is the northernmost row.
		 */
		int gridY;    // Y方向格子座標

		double centerX;  // X座標(中心)
		
		double centerY;  // Y座標(中心)

		/**
		 * Set when the west edge midpoint lies on some walk; only then is elevWest written to the
		 * key file.
		 */
		boolean keyWest; // 西側

		boolean keyNorth;  // 北側
		
		/**
		 * Highest polyline Z among the walks that crossed this cell's west edge; elevNorth does
		 * the same for the north edge.
		 */
		double elevWest;
		
		double elevNorth;

		/**
		 * コンストラクタ
		 * 
		 * @param gridX
		 *            X方向格子座標
		 * @param gridY
		 * Y方向格子座標
		 * @param centerX
		 * X座標
		 * @param centerY
		 * Y座標
		 */
		DataSet(int gridX, int gridY, double centerX, double centerY) {
			
			this.gridX = gridX;
			
			this.gridY = gridY;
			
			this.centerX = centerX;
			
			this.centerY = centerY;

			keyWest = false;
			
			keyNorth = false;

			// Negative infinity lets the first elevation always win the max comparison in
			// processPolyline.
			elevWest = Double.NEGATIVE_INFINITY;
			
			elevNorth = Double.NEGATIVE_INFINITY;
		}
	}


}
