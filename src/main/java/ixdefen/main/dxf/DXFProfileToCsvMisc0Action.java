/*
 * Reads a profile-drawing DXF chosen in a dialog, collects the polylines on the chosen line layer
 * that have at least two vertices and for which isSameX holds, and pairs each station-name text
 * rotated 90 degrees with the nearest of those lines. processDialog must run first, because every
 * later step reads the file and layer names from the dialog it creates. The X of the nearest point
 * on the chosen line becomes the station's distance. Each text is also added to insidePoints with
 * that line, then the pairs are sorted by distance and written to a CSV, one row per distance.
 */
package ixdefen.main.dxf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.file.dxf.DXFOudanStation;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * ＤＸＦの縦断図の縦線から測点を拾って
 * 測点一覧をCSVファイルに保存する。
 */
public class DXFProfileToCsvMisc0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "縦断図から測点一覧CSV";
	
	/**
	 * Created on the first processDialog call and reused afterwards; later calls only call
	 * initialize again, so the earlier packed size and position stay.
	 */
	private DXFProfileToCsvMisc0Dialog dxfProfileToCsvMisc0Dialog;
	
	/**
	 * アプリケーションのメニュー操作によるインスタンス
	 */
	public DXFProfileToCsvMisc0Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}
	
	/**
	 * ダイアログを表示して、ダイアログのパラメータを取得する。
	 * @return パラメータが取得できた時
	 */
	@Override
	public boolean processDialog() {
		// Sets the inherited hasLicense flag before the dialog opens; without a license the
		// warning appears on every run.
		if (AppOpt.isLicenseOK()) {
			//デモ版ではない
			hasLicense = true;
		} else {
			//デモ版
			appMediator.showWarningDialog(menuName,
				"ライセンスがないので、一部のデータしか保存しません");
			hasLicense = false;
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		// Only the first call packs and centers the dialog on the land frame.
		if (dxfProfileToCsvMisc0Dialog == null) {
			dxfProfileToCsvMisc0Dialog = new DXFProfileToCsvMisc0Dialog(MENU_NAME, appMediator);
			dxfProfileToCsvMisc0Dialog.initialize();
			
			dxfProfileToCsvMisc0Dialog.pack();
			
			//中心
			dxfProfileToCsvMisc0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfProfileToCsvMisc0Dialog.initialize();
		}
		
		dxfProfileToCsvMisc0Dialog.setVisible(true);
		if (!dxfProfileToCsvMisc0Dialog.isOK())
			return false;
		
		String openDxf = dxfProfileToCsvMisc0Dialog.getOpenDxf();
		// A missing file returns false before the report panel is popped, so processing never
		// starts.
		if (!(new File(openDxf).exists())) {
			//縦断図からのDXF
			appMediator.showWarningDialog(MENU_NAME, openDxf + "がありません");
			return false;
		}
		
		//レポートパネルを表示する
		appMediator.popReportPanel();
		
		return true;
	}
	
	/**
	 * ＤＸＦを取り込むための処理。
	 * 前後処理ではない。
	 * @param boundaryPoints 境界点の指定にある点（境界点）
	 * @param insidePoints 内側点の指定にある点（座標点）
	 * @param rect3d 上記すべての座標点の矩形。
	 * @return 処理したら        
	 */
	@Override
	public boolean process00(
			CheckInfo boundaryPoints,
			CheckInfo insidePoints,
			Rect3d rect3d) {
		//XY平面にあるのですべてZ＝０にして比べる
		rect3d.minZ = 0;
		rect3d.maxZ = 0;
		
		// process00 returns true even when the file, a layer or the lines are missing; those cases
		// only show a warning and stop early.
		readProfileInputs(boundaryPoints, insidePoints, rect3d);
		
		return true;
	}
	
	/**
	 * 縦線から測点を探す
	 * @param boundaryPoints 境界点の指定にある点（境界点）
	 * @param insidePoints 内側点の指定にある点（座標点）
	 * @param rect3d 上記すべての座標点の矩形。
	 */
	private void readProfileInputs(
			CheckInfo boundaryPoints,
			CheckInfo insidePoints,
			Rect3d rect3d) {
		String openDxf = dxfProfileToCsvMisc0Dialog.getOpenDxf();
		File file = new File(openDxf);
		if (!file.exists()) {
			//縦断図からのDXF
			appMediator.showWarningDialog(MENU_NAME, openDxf + "がありません");
			return;
		}
		
		landReport.report(Reportable.REPORT, "縦断図のDXF " + file.getAbsolutePath());
		
		DXFData dxfDataProf = openDxfFile(file);
		
		String layerNameText = dxfProfileToCsvMisc0Dialog.getLayerNameText();
		landReport.report(Reportable.REPORT, "測点のテキストのレイヤ名 = 「" + layerNameText + "」");
		String layerNameLine = dxfProfileToCsvMisc0Dialog.getLayerNameLine();
		landReport.report(Reportable.REPORT, "縦線のレイヤ名 = 「" + layerNameLine + "」");
		
		//縦線のポリラインを得て測点と対応させる
		collectVerticalPolylines(
				dxfDataProf,
				boundaryPoints, insidePoints,
				rect3d);
	}
	
	/**
	 * 縦線のポリラインを集めて測点のテキストと対応させる
	 * @param dxfDataProf
	 * @param boundaryPoints 境界点の指定にある点（境界点）
	 * @param insidePoints 内側点の指定にある点（座標点）
	 * @param rect3d 上記すべての座標点の矩形。
	 */
	private void collectVerticalPolylines(
			DXFData dxfDataProf,
			CheckInfo boundaryPoints,
			CheckInfo insidePoints,
			Rect3d rect3d) {
		//測点の名前が含まれているレイヤ
		String layerNameText = dxfProfileToCsvMisc0Dialog.getLayerNameText();
		if (!dxfDataProf.hasDxfLayer(layerNameText)) {
			appMediator.showWarningDialog(
				dxfDataProf.getFileName()
				+ "には測点のレイヤ「" + layerNameText + "」がありません");
			return;
		}
		
		// Only a null array stops here; an empty array passes, matches no text, and so writes no
		// CSV.
		DXFText[] dxfTexts = dxfDataProf.getDxfLayer(layerNameText).getTextArray();
		if (dxfTexts == null) {
			appMediator.showWarningDialog(
				dxfDataProf.getFileName()
				+ "のレイヤ「" + layerNameText + "」にはテキストがありません");
			return;
		}
		
		String layerNameLine = dxfProfileToCsvMisc0Dialog.getLayerNameLine();
		if (!dxfDataProf.hasDxfLayer(layerNameLine)) {
			appMediator.showWarningDialog(
				dxfDataProf.getFileName()
				+ "には縦線のレイヤ「" + layerNameLine + "」がありません");
			return;
		}
		
		//ポリラインを得る
		Polyline2d[] profilePolylines = DXFLayerUtil.createPolyline2d(
				dxfDataProf.getDxfLayer(layerNameLine));
		if (profilePolylines == null) {
			//DXF
			appMediator.showWarningDialog(
				dxfDataProf.getFileName()
				+ "のレイヤ「" + layerNameLine + "」にはライン・ポリラインがありません");
			return;
		}
		
		//折れ線から垂直線を拾う
		List<Polyline2d> polyline2dList = new ArrayList<>(profilePolylines.length);
		for (int i = 0; i < profilePolylines.length; i++) {
			// A polyline with fewer than two vertices is skipped; the rest are kept only when
			// isSameX holds.
			if (2 <= profilePolylines[i].size()) {
				if (profilePolylines[i].isSameX()) {
					//同じＸの頂点ばかりなので垂直線
					polyline2dList.add(profilePolylines[i]);
				}
			}
		}
		
		if (polyline2dList.isEmpty()) {
			//DXF
			appMediator.showWarningDialog(
				dxfDataProf.getFileName()
				+ "のレイヤ「" + layerNameLine + "」には縦のライン・ポリラインがありません");
			return;
		}
		
		// Copies the list into a typed array, the same result as toArray(new Polyline2d[0]).
		Object[] objs = polyline2dList.toArray();
		Polyline2d[] polyline2ds = new Polyline2d[objs.length];
		System.arraycopy(objs, 0, polyline2ds, 0, objs.length);
		
		// The rectangle grows to cover only the kept vertical lines, not the texts.
		rect3d.expand(polyline2ds);
		
		matchStationTexts(dxfTexts, polyline2ds,
				boundaryPoints, insidePoints);
	}
	
	/**
	 * 縦線と対応する測点の名前
	 * @param texts テキリスト
	 * @param polyline2ds 縦線ポリライン
	 * @param boundaryPoints
	 * @param insidePoints
	 */
	private void matchStationTexts(
			DXFText[] texts,
			Polyline2d[] polyline2ds,
			CheckInfo boundaryPoints,
			CheckInfo insidePoints) {
		landReport.report(Reportable.REPORT, " 測点の候補となる文字列の接頭辞・・・");
		DXFOudanStation.reportStationName(landReport);
		
		List<DataSet> dataSetList = new ArrayList<>(texts.length);
		// Inherited counter reset per run, so the numbers handed to insidePoints start at 1 for
		// each DXF.
		consecutiveConfirm = 0;
		for (int i = 0; i < texts.length; i++) {
			String textString = texts[i].getString();
			// A text is used only if isStationName accepts it and its angle is within 0.001
			// degrees of 90; for example 89.9995 passes and 89.99 is skipped.
			if (!DXFOudanStation.isStationName(textString))
				continue;
			//角度が90度ではない
			if (0.001 < Math.abs(texts[i].getAngleDegree() - 90))
				continue;
			
			double d = findStationDistance(
					texts[i], polyline2ds, insidePoints);
			
			dataSetList.add(new DataSet(d, textString));
		}
		
		// With no matching text, nothing is saved and no warning is shown.
		if (dataSetList.isEmpty()) {
			//ファイルは保存しない
			return;
		}
		
		Object[] objs = dataSetList.toArray();
		DataSet[] dataSets = new DataSet[objs.length];
		System.arraycopy(objs, 0, dataSets, 0, objs.length);
		
		// Ascending by distance; Arrays.sort on objects is stable, so names with equal distance
		// keep their order in the text layer.
		Arrays.sort(dataSets);
		
		saveCsvFile(dataSets);
	}
	
	/**
	 * @param text 測点のテキスト
	 * @param polyline2ds 縦線ポリライン
	 * @param insidePoints 報告で追加されていく
	 */
	private double findStationDistance(
			DXFText text,
			Polyline2d[] polyline2ds,
			CheckInfo insidePoints) {
		double tx = text.getCoordX();
		double ty = text.getCoordY();
		
		//　最も近い垂線の下の点を求める
		double horiDistance = 0;
		double minDistance2 = Double.POSITIVE_INFINITY;
		Polyline3d nearestPolyline3d = null;
		for (int i = 0; i < polyline2ds.length; i++) {
			// Geom2d.getNearestPoint leaves its result in the static fields distance2,
			// intersectionX and intersectionY, so they are read right after each call that
			// returned true.
			if (Geom2d.getNearestPoint(
					tx, ty,
					polyline2ds[i].size(),
					polyline2ds[i].getX(),
					polyline2ds[i].getY())) {
				// Strictly smaller wins, so on a tie the earlier line in the array is kept.
				if (Geom2d.distance2 < minDistance2) {
					horiDistance = Geom2d.intersectionX;
					double vertiScreenY = Geom2d.intersectionY;
					minDistance2 = Geom2d.distance2;
					nearestPolyline3d = polyline2ds[i].createPolyline3d(0);
				}
			}
		}
		
		Point3d point3d = new Point3d(tx, ty, 0);
		// Incremented before use, so the first matched text gets number 1.
		consecutiveConfirm ++;
		insidePoints.addInfo(
				consecutiveConfirm,
				text.getString(),
					point3d,
					point3d,
					nearestPolyline3d);
		
		return horiDistance;
	}
	
	/**
	 * 縦断図の入っているＤＸＦファイルを開く。
	 * @param file 縦断図のＤＸＦファイル
	 * @return   ＤＸＦデータ
	 */
	private DXFData openDxfFile(
			File file) {
		DXFData dxfData = null;
		//縦断図のDXF
		final String title = MENU_NAME;
		
		dxfData = DXFReadAction.process4(
				file, false, 5, false, false, false, null,
				-9,
				false, false, 0, false, false, false, false, title, appMediator);
		
		return dxfData;
	}
	
	/**
	 * 測点と距離をＣＳＶファイルに出力する
	 */
	private void saveCsvFile(DataSet[] dataSets) {
		//保存するＣＳＶファイルの名前
		String saveCsv = dxfProfileToCsvMisc0Dialog.getSaveCsv();
		// A null or empty name only warns; no file is created.
		if ((saveCsv == null) || (saveCsv.length() == 0)) {
			//縦断図からのCSVファイル
			appMediator.showWarningDialog(MENU_NAME,
					"保存するCSVファイルが指定されていません");
			return;
		}
		File csvFile = new File(saveCsv);
		
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(csvFile);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);
			
			//ヘッダを出力する
			printStream.print("追加距離,測点");
			// Starting at negative infinity makes the first entry always open a new row.
			double preDistance = Double.NEGATIVE_INFINITY;
			for (int i = 0; i < dataSets.length; i++) {
				// Each distance is compared with the previous entry, not with the row's first one;
				// for example 0, 0.0005 and 20 give the rows "0,A,B" and "20,C".
				if (0.001< Math.abs(dataSets[i].distance - preDistance)) {
					//同じ追加距離ではない
					printStream.println();
					// Each new row begins with println, so the header written without a newline
					// ends up on its own line; the println after the loop ends the last row.
					printStream.print(dataSets[i].distance + "," + dataSets[i].name);
				} else {
					//同じ追加距離
					printStream.print("," + dataSets[i].name);
				}
				preDistance = dataSets[i].distance;
			}
			printStream.println();
			
			// Closing the PrintStream flushes the buffered stream and closes the file.
			printStream.close();
			
			//...を保存しました
			landReport.report(Reportable.REPORT, csvFile.getAbsolutePath() + "を保存しました");
		} catch (FileNotFoundException ex) {
			//をファイルで開くことができません。
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException ex) {
			//CSVファイルの書き出しの
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}
	
	/**
	 * 比較用構造体
	 */
	private class DataSet implements Comparable {
		/**
		 * Distance is the X of the nearest vertical-line point found by findStationDistance; name
		 * is the station text.
		 */
		double distance;
		String name;
		
		/**
		 * 比較用構造体
		 * @param d 距離
		 * @param n 名前
		 */
		DataSet(double d,
				String n) {
			distance = d;
			name = n;
			
			// Every DataSet is logged through Chk.wrt as it is built.
			Chk.wrt("DXFProfileToCsvMisc0Action:DataSet::DataSet"
					+ " distance=" + d
					+ " name=[" + n + "]");
		}
		
		/**
		 * 距離で比較する
		 * @param obj 比較対象
		 * @return 距離が小さければ負、大きければ正、等しければ0
		 */
		@Override
		public int compareTo(Object obj) {
			// A non-DataSet argument throws ClassCastException; if either distance is NaN, neither
			// test holds and 0 is returned.
			DataSet d = (DataSet) obj;
			
			if (distance < d.distance)
				return -1;
			if (distance > d.distance)
				return 1;
			return 0; 
		}
	}
}
