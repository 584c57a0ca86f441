/*
 * Reads every DXF profile drawing in a chosen folder and turns it into metres: x becomes the
 * chainage of the station whose vertical line is leftmost, and y becomes height above the DL line
 * plus the DL elevation. processDialog must run first, because it shows the modal dialog and
 * checks the input folder, and process00 later reads its settings from that same dialog. process00
 * then hands each file to process02, which chains createConvert (findLeftStation plus DXFOudanDl)
 * and copyConverted before writing the result. The static helpers are package-visible so
 * DXFProfileToYz0Action can reuse copyConverted with a different transform.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;
import java.util.function.Function;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFOudanDl;
import ixdefen.file.dxf.DXFOudanStation;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * フォルダ内のＤＸＦの縦断図を読み込み、測点の縦線とDL線を基準に
 * 平行移動とメートルへのスケーリングをして保存する。
 * <br>
 * x は測点の追加距離、y はDL線からの距離にDLの高さを加えた値(標高)になる。
 * 基準の測点は、縦線がいちばん左にある測点とする。
 * @see DXFSectionToMeter0Action
 */
public class DXFProfileToMeter0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "縦断図をスケーリングと平行移動";

	/** ＤＸＦの小数点以下桁数 */
	private static final int DECIMAL_PLACE_DXF = 6;

	/**
	 * Created lazily and kept for later runs, so the values typed in the previous run stay in the
	 * fields.
	 */
	private DXFProfileToMeter0Dialog dxfProfileToMeter0Dialog;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスがあるか
	 * @param appMediator アプリケーション全体の処理を媒介するオブジェクト
	 */
	public DXFProfileToMeter0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		// The flag is only ever raised here; if AppOpt reports no licence, the value passed to the
		// constructor is kept.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			// Only a warning: processing continues, and the missing licence reaches writeToFile as
			// its third argument.
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The first run builds, packs and centres the dialog; later runs only clear its OK flag
		// and keep the old field values and position.
		if (dxfProfileToMeter0Dialog == null) {
			dxfProfileToMeter0Dialog = new DXFProfileToMeter0Dialog(MENU_NAME, Util.getClassName(), null, appMediator);
			dxfProfileToMeter0Dialog.initialize();
			dxfProfileToMeter0Dialog.pack();
			dxfProfileToMeter0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfProfileToMeter0Dialog.initialize();
		}
		dxfProfileToMeter0Dialog.setVisible(true);
		// The dialog is modal, so setVisible blocks until OK or Cancel disposes it.
		if (!dxfProfileToMeter0Dialog.isOK()) {
			return false;
		}
		File dxfFolder = new File(dxfProfileToMeter0Dialog.getOpenDxf());
		// Only the input folder is checked here; the output folder is checked in process00 after
		// the file listing.
		if (!dxfFolder.isDirectory()) {
			appMediator.showWarningDialog(MENU_NAME, dxfFolder.getPath() + "はフォルダではありません");
			return false;
		}
		appMediator.popReportPanel();
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo infoSub, Rect3d rectLimit) {
		File dxfFolder = new File(dxfProfileToMeter0Dialog.getOpenDxf());
		File[] dxfFiles = DXFFileUtil.listupDxfFiles(dxfFolder, landReport);
		// A folder with no DXF files ends the run with a warning dialog but still returns true,
		// the same as a finished run.
		if (dxfFiles == null || dxfFiles.length == 0) {
			appMediator.showWarningDialog(MENU_NAME, dxfFolder.getPath() + "には.dxfファイルがありません");
			return true;
		}
		File saveFolder = new File(dxfProfileToMeter0Dialog.getSaveDxf());
		if (!saveFolder.isDirectory()) {
			landReport.report(Reportable.WARNING, "保存先のフォルダ「" + saveFolder.getAbsolutePath() + "」がありません");
			return true;
		}
		landReport.report(Reportable.REPORT, "入力フォルダ = " + dxfFolder.getAbsolutePath());
		landReport.report(Reportable.REPORT, "測点のテキスト = 「" + dxfProfileToMeter0Dialog.getStationText() + "」");
		landReport.report(Reportable.REPORT, "測点の縦線 = 「" + dxfProfileToMeter0Dialog.getStationLine() + "」");
		landReport.report(Reportable.REPORT, "DLの横線 = 「" + dxfProfileToMeter0Dialog.getDlLine() + "」");
		landReport.report(Reportable.REPORT, "DLのテキスト = 「" + dxfProfileToMeter0Dialog.getDlText() + "」");
		landReport.report(Reportable.REPORT, "横の係数 = " + dxfProfileToMeter0Dialog.getRatioHorizontal()
				+ " 縦の係数 = " + dxfProfileToMeter0Dialog.getRatioVertical());
		landReport.report(Reportable.REPORT, "出力フォルダ = " + saveFolder.getAbsolutePath());
		// Cancellation is checked only between files, so a file already being converted is
		// finished and saved.
		for (int i = 0; i < dxfFiles.length && !measureCanceled; i++) {
			measureString0 = (i + 1) + " / " + dxfFiles.length + " " + dxfFiles[i].getName();
			process02(dxfFiles[i], saveFolder);
		}
		return true;
	}

	/** ＤＸＦファイル１つを変換して保存する */
	private void process02(File dxfFile, File saveFolder) {
		// The reader is called with fixed options; a null result skips the file without any
		// message from this class.
		DXFData dxfData = DXFReadAction.process4(dxfFile, false, 5.0, false, false, false, null, -9, false, false,
				0.0, false, false, false, false, MENU_NAME, appMediator);
		if (dxfData == null) {
			return;
		}
		// The layer names and ratios are read from the dialog again for every file; a file with no
		// usable station or DL gets a null transform and is skipped after the warning
		// createConvert writes.
		Function<Point3d, Point3d> convert = createConvert(dxfData,
				dxfProfileToMeter0Dialog.getStationText(), dxfProfileToMeter0Dialog.getStationLine(),
				dxfProfileToMeter0Dialog.getDlText(), dxfProfileToMeter0Dialog.getDlLine(),
				dxfProfileToMeter0Dialog.getRatioHorizontal(), dxfProfileToMeter0Dialog.getRatioVertical(), landReport);
		if (convert == null) {
			return;
		}
		File saveFile = new File(saveFolder, dxfFile.getName());
		// The vertical ratio doubles as the text scale, so text heights shrink by the same factor
		// as elevations.
		DXFData dxfDataSave = copyConverted(dxfData, saveFile, convert, dxfProfileToMeter0Dialog.getRatioVertical());
		if (dxfDataSave.writeToFile(saveFile.getAbsolutePath(), null, !hasLicense, landReport)) {
			landReport.report(Reportable.REPORT, saveFile.getAbsolutePath() + " 保存しました");
		}
	}

	/**
	 * 縦断図の座標をメートルの追加距離と標高にする変換を作る
	 * @return 変換、基準の測点かDLが無ければ null
	 */
	static Function<Point3d, Point3d> createConvert(DXFData dxfData, String stationText, String stationLine,
			String dlText, String dlLine, double ratioH, double ratioV, Reportable report) {
		// Both reference values must be found; each missing one returns null after a warning, and
		// no file is written.
		double[] station = findLeftStation(dxfData, stationText, stationLine, report);
		if (station == null) {
			return null;
		}
		DXFOudanDl[] oudanDls = DXFOudanDl.createOudanDl(dxfData, dlText, dlLine, report);
		if (oudanDls == null) {
			report.report(Reportable.WARNING, dxfData.getFileName() + " DLの情報が特定できません");
			return null;
		}
		// Only the first DL candidate is used; extra horizontal lines just raise a warning to
		// check the output.
		if (oudanDls.length >= 2) {
			report.report(Reportable.WARNING, dxfData.getFileName() + "にはDL線と思われる横線が" + oudanDls.length
					+ "本あります。変換結果を確認してください");
		}
		final double xStation = station[0];
		final double distance = station[1];
		final double yDl = oudanDls[0].getDlCoordOrg();
		final double zDl = oudanDls[0].getAltitude();
		report.report(Reportable.REPORT, dxfData.getFileName() + " 基準の測点 追加距離=" + Fmt.fmt(distance, 3)
				+ " DL=" + Fmt.fmt(zDl, 3));
		// Example: xStation=1000, distance=20, yDl=5000, zDl=10, both ratios 0.001. The point
		// (3000, 7000) becomes x=20+2000×0.001=22 and y=10+2000×0.001=12. The input z is dropped
		// and always written as 0.
		return p -> new Point3d(distance + (p.x - xStation) * ratioH, zDl + (p.y - yDl) * ratioV, 0.0);
	}

	/**
	 * 縦線がいちばん左にある測点
	 * @return [0] 縦線のX、[1] 測点の追加距離。無ければ null
	 */
	static double[] findLeftStation(DXFData dxfData, String stationText, String stationLine, Reportable report) {
		DXFLayer layerLine = dxfData.getDxfLayer(stationLine);
		// If the layer is missing, lines stays null and the loop below is skipped, so the same "no
		// vertical line" warning covers both cases.
		Polyline2d[] lines = (layerLine == null) ? null : DXFLayerUtil.createPolyline2d(layerLine);
		ArrayList<Polyline2d> verticals = new ArrayList<Polyline2d>();
		for (int i = 0; lines != null && i < lines.length; i++) {
			// Only polylines with at least two points that all share one x are kept as station
			// lines.
			if (lines[i].size() >= 2 && lines[i].isSameX()) {
				verticals.add(lines[i]);
			}
		}
		if (verticals.isEmpty()) {
			report.report(Reportable.WARNING, dxfData.getFileName() + "のレイヤ「" + stationLine + "」に縦のライン・ポリラインがありません");
			return null;
		}
		DXFOudanStation[] stations = DXFOudanStation.createOudanStation(dxfData, Double.NaN, report);
		double[] left = null;
		for (int i = 0; stations != null && i < stations.length; i++) {
			DXFText text = stations[i].getDxfText();
			// Station texts on other layers, and stations whose distance is NaN, are ignored.
			if (!stationText.equals(text.getLayerName()) || Double.isNaN(stations[i].getDistance())) {
				continue;
			}
			// 文字に最も近い縦線
			double xLine = Double.NaN;
			double distanceMin = Double.POSITIVE_INFINITY;
			for (Polyline2d vertical : verticals) {
				// getNearestPoint leaves its results in the static fields distance2 and
				// intersectionX, so they are read right after a successful call, before the next
				// call replaces them.
				if (Geom2d.getNearestPoint(text.getCoordX(), text.getCoordY(), vertical.size(), vertical.getX(),
						vertical.getY()) && Geom2d.distance2 < distanceMin) {
					distanceMin = Geom2d.distance2;
					xLine = Geom2d.intersectionX;
				}
			}
			// Each station keeps its closest vertical line; across stations the smallest line x
			// wins, and on equal x the earlier station is kept.
			if (!Double.isNaN(xLine) && (left == null || xLine < left[0])) {
				left = new double[] { xLine, stations[i].getDistance() };
			}
		}
		if (left == null) {
			report.report(Reportable.WARNING, dxfData.getFileName() + "のレイヤ「" + stationText + "」に縦線と対応する測点がありません");
		}
		return left;
	}

	/**
	 * レイヤとライン・ポリライン・点・テキストを、座標を変換して新しいＤＸＦにする
	 * @param textScale テキストの大きさの倍率
	 */
	static DXFData copyConverted(DXFData dxfData, File saveFile, Function<Point3d, Point3d> convert,
			double textScale) {
		// Layers are copied first with their colour and flag, so every entity added later finds
		// its layer name.
		DXFData dxfDataSave = new DXFData(null, saveFile.getName(), saveFile.getAbsolutePath());
		DXFLayer[] layers = dxfData.getDxfLayer();
		for (int i = 0; layers != null && i < layers.length; i++) {
			dxfDataSave.addLayer(layers[i].getLayerName(), layers[i].getColorNumber(), layers[i].getStandardFlag70());
		}
		// Output coordinates are written with DECIMAL_PLACE_DXF decimals in all three axes.
		dxfDataSave.setDecimals(DECIMAL_PLACE_DXF, DECIMAL_PLACE_DXF, DECIMAL_PLACE_DXF);
		DXFLine[] lines = dxfData.getLineArray();
		for (int i = 0; lines != null && i < lines.length; i++) {
			// A line is rebuilt from its two converted endpoints and keeps its layer and colour.
			Point3d init = convert.apply(new Point3d(lines[i].getInitX(), lines[i].getInitY(), lines[i].getInitZ()));
			Point3d term = convert.apply(new Point3d(lines[i].getTermX(), lines[i].getTermY(), lines[i].getTermZ()));
			dxfDataSave.addLine(init.x, init.y, init.z, term.x, term.y, term.z, lines[i].getLayerName(),
					lines[i].getColorNumber());
		}
		DXFPolyline[] polylines = dxfData.getPolylineArray();
		for (int i = 0; polylines != null && i < polylines.length; i++) {
			int count = polylines[i].getCount();
			double[] x = polylines[i].getX();
			double[] y = polylines[i].getY();
			double[] z = polylines[i].getZ();
			// Vertices are converted one by one up to getCount; the coordinate arrays are read
			// only to that count.
			Polyline3d polyline3d = new Polyline3d(count);
			for (int j = 0; j < count; j++) {
				polyline3d.add(convert.apply(new Point3d(x[j], y[j], z[j])));
			}
			dxfDataSave.addPolyline(polyline3d, polylines[i].getLayerName(), polylines[i].getColorNumber());
		}
		DXFPoint[] points = dxfData.getPointArray();
		for (int i = 0; points != null && i < points.length; i++) {
			Point3d p = convert.apply(new Point3d(points[i].getCoordX(), points[i].getCoordY(), points[i].getCoordZ()));
			dxfDataSave.addPoint(p.x, p.y, p.z, points[i].getLayerName(), points[i].getColorNumber());
		}
		DXFText[] texts = dxfData.getTextArray();
		for (int i = 0; texts != null && i < texts.length; i++) {
			Point3d p = convert.apply(new Point3d(texts[i].getCoordX(), texts[i].getCoordY(), texts[i].getCoordZ()));
			// The text is cloned so the source drawing is left unchanged when it is moved and
			// resized.
			DXFText text = (DXFText) texts[i].clone();
			text.setXYZ(p.x, p.y, p.z);
			text.scaleTextSize(textScale);
			dxfDataSave.addText(text, text.getLayerName(), null);
		}
		// The extent is recalculated once, after every entity has been added.
		dxfDataSave.updateDataRect();
		return dxfDataSave;
	}
}
