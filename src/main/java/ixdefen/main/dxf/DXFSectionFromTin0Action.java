/*
 * Builds longitudinal and cross sections of the ground along alignment lines by draping them over
 * a triangulated surface read from text. The user chooses sources in the dialog. process01 then
 * loads the alignment layers from DXF, from KML or from the selected polyline, and loads the
 * surface from one file, from a folder limited to a padded rectangle around the lines, or as a
 * flat test triangle. For each layer, process02 trims the line and adds a vertex at each station,
 * and process03 builds one DataSetLayer per surface tile, with perpendicular cross lines at each
 * station. process04 drapes every line over the tile, and the results then go to plan,
 * longitudinal and cross-section DXF files, to SIMA files and to KML. Draping depends on the
 * shared field arrayListSection: the tile calls back addPolyline, which appends into whichever
 * list that field points at, so it must be set before each drape and cleared after.
 */
package ixdefen.main.dxf;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.file.kml.KMLOpenUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.sim.SIMCross;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMVertical;
import ixdefen.file.sim.SIMWriteSection0;
import ixdefen.file.sim.SIMWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetUtil;
import ixdefen.net.NetWork;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * Implements PolylineProcessable so that a TriPointTile can hand each draped piece back through
 * addPolyline.
 */
public class DXFSectionFromTin0Action extends WelraTroAction implements
		PolylineProcessable {
	private static final long serialVersionUID = 1L;

	/**
	 * Serves both as the action's menu name and as the title of its dialogs.
	 */
	private static final String MENU_NAME = "TIN(.txt)から縦横断を取得";
	private static final String SAVE_FILE_NAME_SEPARATOR = "_";

	private static final String DXF_FILE_PREFIX_HEIMEN = "平面";
	private static final String DXF_FILE_PREFIX_JUDAN = "縦断";
	private static final String DXF_FILE_PREFIX_OUDAN = "横断";

	/**
	 * The datum (DL) level under each cross section is rounded down to a multiple of this pitch.
	 */
	private static final double DL_VALUE_PITCH = 5.0;

	/**
	 * Horizontal gap between cross sections placed side by side in one drawing. It is also the
	 * drop below the lowest ground point before the DL level is rounded.
	 */
	private static final double CROSS_SPACE = 10.0;
	/**
	 * Text height for station numbers and elevations in the longitudinal drawing. The station
	 * numbers on the plan drawing use it too.
	 */
	private static final double TEXT_HEIGHT_VERT = 1.0;

	// TINより参照する座標の範囲
	private static final double TIN_EXPAND_RATIO = 1.1;

	/**
	 * DXF colour indices. They are chosen by tile index modulo 3, so a fourth tile reuses the
	 * first colour.
	 */
	private static final int[] COLOR = { 4, 6, 2 };
	private static final String LAYER_NAME_ALTITUDE = "標高値";
	private static final String LAYER_NEME_DL = "DL";

	/**
	 * Used by processAvalanche0: a boundary point is taken 5 above the station's centre elevation,
	 * or where a ray turned by 30 degrees meets the next section.
	 */
	private static final double AVALANCHE_HEIGHT = 5.0;
	private static final double AVALANCHE_RADIAN = Math.PI / 6.0;
	private static final String AVALANCHE_NAME = "危害のおそれのある土地の区域";

	// 数値を小数点以下何位で丸めるか
	private static final int DECIMAL_PLACE = 3;
	/**
	 * Grid for rounding chainages in SIMA longitudinal profiles. It is also the amount by which
	 * the profile copy in saveSimFile12Vert is lengthened before points are looked up on it.
	 */
	private static final double TOLERANCE_PLACE = 0.001;
	/**
	 * Small extra length added to the end of the alignment, or to a positive end distance, when
	 * the part to process is cut out.
	 */
	private static final double EXTENSION_LENGTH = 0.0001;

	private static final String KML_PLACEMARK_NAME_JUDAN = "縦断";
	private static final String KML_PLACEMARK_NAME_OUDAN = "横断";

	private static final String STATION_NUMBER_PREFIX = "No.";

	private static final double ELEVATION_ZERO = 0.0;

	/**
	 * Created on first use and kept, so later runs reuse the same window and its position.
	 */
	private DXFSectionFromTin0Dialog dxfSectionFromTin0Dialog;

	/**
	 * Target list for the addPolyline callback. process04 points it at the centre list or at one
	 * station's left or right list just before each drape, and sets it to null when draping ends.
	 */
	private ArrayList arrayListSection;

	/**
	 * The license flag decides the noLicense argument of every DXF write, and it triggers the
	 * confirmation in processDialog.
	 */
	public DXFSectionFromTin0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}

	@Override
	public boolean processDialog() {
		// Without a license the user must first accept that only part of the data will be saved.
		// Declining cancels the run.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータしか保存しません"))
				return false;
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The first call creates, packs and centres the dialog. Later calls only re-initialize it,
		// so it stays where the user left it.
		if (dxfSectionFromTin0Dialog == null) {
			dxfSectionFromTin0Dialog = new DXFSectionFromTin0Dialog(MENU_NAME,
					appMediator);
			dxfSectionFromTin0Dialog.initialize();
			dxfSectionFromTin0Dialog.pack();
			dxfSectionFromTin0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfSectionFromTin0Dialog.initialize();
		}

		dxfSectionFromTin0Dialog.setVisible(true);
		// Cancelling the dialog returns false, and no processing takes place.
		if (!dxfSectionFromTin0Dialog.isOK())
			return false;

		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo0,
			Rect3d targetRecd) {
		// Failures inside process01 are shown as warnings or written to the report, so the caller
		// always gets true.
		process01(checkInfo, checkInfo0, targetRecd);
		return true;
	}

	public void process01(CheckInfo checkInfo, CheckInfo checkInfo0,
			Rect3d targetRecd) {
		// 縦断図　線形ファイル取得
		DXFData dxfData = null;
		File fileJudan = null;
		// Only the DXF and KML choices need an input file. For the selected-polyline choice,
		// fileJudan stays null and its report line and warning are skipped.
		if (dxfSectionFromTin0Dialog.isAcquisitionLineDxf()
				|| dxfSectionFromTin0Dialog.isAcquisitionLineKml()) {
			String fileName = dxfSectionFromTin0Dialog.getOpenDxf();
			fileJudan = new File(fileName);
			if (!fileJudan.exists()) {
				appMediator.showWarningDialog(fileJudan.getAbsolutePath()
						+ "がありません");
				return;
			}
		}

		// Returns null when the file is missing, cannot be read, or when no polyline is selected.
		dxfData = createDxfData();
		if (dxfData == null)
			return;

		DXFLayer[] dxfLayer = dxfData.getDxfLayer();

		// 線形ファイルをレポートに出力
		if (fileJudan != null) {
			landReport.report(Reportable.REPORT, "線形のDXFファイル(入力) = "
					+ fileJudan.getAbsolutePath());
		}

		// Holds a single tile, but everything from process03 on loops over the array, and each
		// tile produces its own DataSetLayer.
		TriPointTile[] triPointTile = new TriPointTile[1];
		measureString0 = "TIN(.txt)リード";
		String fileOrFolderName = dxfSectionFromTin0Dialog.getOpenTinTxt();
		landReport.report(Reportable.REPORT, "TIN(.txt)ファイル入力(ファイルまたはフォルダ = "
				+ fileOrFolderName);

		// Three surface sources: one TIN text file, a folder read only inside the area around the
		// lines, or a synthetic flat triangle for testing.
		if (dxfSectionFromTin0Dialog.isFileOrFolderFile()) {
			// TINファイル
			File fileDem = new File(fileOrFolderName);
			if (!fileDem.exists()) {
				appMediator.showWarningDialog(fileDem.getAbsolutePath()
						+ "がありません");
				return;
			}

			TriPointTile triPointTileTmp = TINTxtReader.createTriPointTile(
					fileDem, appMediator.getLandFrame(), null, landReport);
			// A tile with no triangles is treated the same as a read failure.
			if (triPointTileTmp == null || triPointTileTmp.size() == 0) {
				appMediator.showWarningDialog(fileDem.getAbsolutePath()
						+ "に問題がありませす");
				return;
			}

			triPointTile[0] = triPointTileTmp;

			landReport.report(Reportable.REPORT, " TINの三角ポリゴンの数 = "
					+ triPointTile[0].size());

		} else if (dxfSectionFromTin0Dialog.isFileOrFolderFolder()) {
			// TINフォルダ
			File fileDem = new File(fileOrFolderName);
			if (!fileDem.exists()) {
				appMediator.showWarningDialog(fileDem.getAbsolutePath()
						+ "がありません");
				return;
			}

			// 計測範囲を計算する
			double distanceInit = dxfSectionFromTin0Dialog.getDistanceInit();
			double distanceTerm = dxfSectionFromTin0Dialog.getDistanceTerm();

			// Collects the plan extent of every layer that would really be processed. It uses the
			// same single-polyline rule and the same start and end distances that process02
			// applies later.
			Rect2d recd = new Rect2d();
			for (int i = 0; i < dxfLayer.length; i++) {
				Polyline3d[] polylineArray = DXFLayerUtil
						.createPolyline3d(dxfLayer[i]);
				// Layers with no polyline, or with more than one, are skipped here just as in
				// process02.
				if (polylineArray == null || polylineArray.length != 1) {
					continue;
				}
				Polyline3d polyline3d0 = (Polyline3d) polylineArray[0].clone();
				// If neither distance is positive the whole original line is used. Otherwise only
				// the part between the two distances is used, and if that part cannot be cut out
				// the full copy is used instead.
				if (distanceInit <= 0.0 && distanceTerm <= 0.0) {
					polyline3d0.extendLast(EXTENSION_LENGTH);
					recd.expand(polylineArray[0]);
				} else {
					Polyline3d polyline3d1 = Polyline3dUtil
							.getPartPolylineMiddle(polyline3d0, distanceInit,
									distanceTerm <= 0.0 ? distanceTerm
											: distanceTerm + EXTENSION_LENGTH);
					if (polyline3d1 != null) {
						recd.expand(polyline3d1);
					} else {
						recd.expand(polyline3d0);
					}
				}
			}

			// The extent stays invalid when no layer had exactly one polyline. In that case
			// nothing is read.
			if (!recd.isValid()) {
				if (fileJudan != null) {
					appMediator.showWarningDialog(fileJudan.getAbsolutePath()
							+ "には1本のライン・ポリラインがあるレイヤがありません");
				}
				return;
			}

			// 計測範囲を横断幅の1.1倍だけ拡大
			double expandSize = Math
					.max(dxfSectionFromTin0Dialog.getCrossWidthLeft(),
							dxfSectionFromTin0Dialog.getCrossWidthRight())
					* TIN_EXPAND_RATIO;
			// The rectangle grows by 1.1 times the wider cross width on every side. Example: left
			// 30 and right 20 give 33 added to each bound, so cross lines near the line's ends
			// still reach triangles.
			recd.minX -= expandSize;
			recd.minY -= expandSize;
			recd.maxX += expandSize;
			recd.maxY += expandSize;

			landReport.report(Reportable.REPORT, " TINの三角ポリゴンの参照範囲 東西 "
					+ Fmt.fmt(recd.minX, DECIMAL_PLACE) + " ～ "
					+ Fmt.fmt(recd.maxX, DECIMAL_PLACE));
			landReport.report(Reportable.REPORT, " TINの三角ポリゴンの参照範囲 南北 "
					+ Fmt.fmt(recd.minY, DECIMAL_PLACE) + " ～ "
					+ Fmt.fmt(recd.maxY, DECIMAL_PLACE));

			// Only triangles that overlap the rectangle are read from the folder. A null result
			// means none overlap.
			triPointTile[0] = TriPointTileUtil.readTinTxtInRectangle(fileDem,
					false, recd, this, appMediator.getLandFrame(), landReport);

			if (triPointTile[0] == null) {
				appMediator.showWarningDialog("縦横断を取得する範囲と重なる三角ポリゴンが"
						+ fileDem.getAbsolutePath() + "のTIN(.txt)にはありません");
				return;
			}

			landReport.report(Reportable.REPORT, " TINの三角ポリゴンの参照数 = "
					+ triPointTile[0].size());

			// The outline of the triangles that were read goes into checkInfo, numbered from 1, so
			// the user can see what area the surface covers.
			Polyline3d[] outlinePolyline3d = triPointTile[0].createOutline();
			if (outlinePolyline3d != null) {
				consecutiveChecked = 0;
				for (int i = 0; i < outlinePolyline3d.length; i++) {
					Point3d ip = outlinePolyline3d[i].getFirstPoint();

					consecutiveChecked++;
					checkInfo.addInfo(
							consecutiveChecked,
							"TIN(.txt)ファイルから参照した三角ポリゴンの範囲 頂点数="
									+ outlinePolyline3d[i].size(),
							outlinePolyline3d[i], ip, outlinePolyline3d[i]);

				}
			}

		} else if (dxfSectionFromTin0Dialog.isFileOrFolderTest()) {
			// テスト用
			double margin = Math.max(dxfSectionFromTin0Dialog
					.getCrossWidthLeft(), dxfSectionFromTin0Dialog
					.getCrossWidthRight());
			// Test mode: the alignment's bounding box is padded by the wider cross width.
			Rect3d rect3d = dxfData.getBoundingBox();
			double rectMinX = rect3d.minX - margin;
			double rectMinY = rect3d.minY - margin;
			double rectMaxX = rect3d.maxX + margin;
			double rectMaxY = rect3d.maxY + margin;

			double juge = rectMaxX - rectMinX;
			double jugeY = rectMaxY - rectMinY;

			// 余白を加えたバウンディングボックスを各方向に幅の5倍ずつ広げる
			double rectMinX1 = rectMinX - juge * 5;
			// Each side is then pushed out by five times the padded width (or height). Example: a
			// width of 100 gives X from minX−500 to maxX+500, large enough that one triangle
			// covers the padded box.
			double rectMinY1 = rectMinY - jugeY * 5;
			double rectMaxX1 = rectMaxX + juge * 5;
			double rectMaxY1 = rectMaxY + jugeY * 5;

			Rect2d rect2d = new Rect2d(rectMinX1, rectMinY1, rectMaxX1,
					rectMaxY1);

			// One flat triangle at elevation 0 with its base along the bottom edge and its apex at
			// the top middle, so every draped point gets z = 0.
			triPointTile[0] = new TriPointTile(rect2d, 1);
			triPointTile[0].addTriangle(rectMinX1, rectMinY1, 0.0, rectMaxX1,
					rectMinY1, 0.0, (rectMinX1 + rectMaxX1) / 2.0, rectMaxY1,
					0.0);
		} else {
			// Any other dialog state writes to the error log and stops without output.
			ErrorLog.println("DXFSectionFromTin0Action::process01 unknown process");
			return;
		}

		// 各測線について
		measureString0 = "縦横断取得";
		// Progress fields shown while each layer is processed. process04 later replaces them with
		// per-tile counts.
		measureCountAll = dxfLayer.length;
		for (int layerNo = 0; layerNo < dxfLayer.length; layerNo++) {
			measureCountCurrent = layerNo;
			measureString1 = (layerNo + 1) + " / " + dxfLayer.length + " "
					+ dxfLayer[layerNo].getLayerName();

			process02(dxfLayer[layerNo], triPointTile, checkInfo, checkInfo0);
		}
	}

	private void process02(DXFLayer dxfLayer, TriPointTile[] triPointTile,
			CheckInfo checkInfo, CheckInfo checkInfo0) {
		String layerName = dxfLayer.getLayerName();

		// 折れ線線形から標高値を読み取り折れ線を取得
		Polyline3d[] polyline3dArray = DXFLayerUtil
				.createPolyline3d(dxfLayer);
		// A layer with no polyline is skipped without a message. A layer with several polylines is
		// reported and skipped.
		if (polyline3dArray == null) {
			return;
		} else if (polyline3dArray.length != 1) {
			landReport.report(Reportable.REPORT, dxfLayer.getDxfData().getFileName() + "のレイヤ"
					+ "「" + dxfLayer.getLayerName() + "」" + "には複数のライン・ポリライン"
					+ "が"
					+ "あります" + " " + "本数=" + polyline3dArray.length);
			return;
		}

		// 計測範囲を計算する
		double distanceInit = dxfSectionFromTin0Dialog.getDistanceInit();
		double distanceTerm = dxfSectionFromTin0Dialog.getDistanceTerm();

		// The copy keeps extendLast and later vertex inserts off the layer's own polyline.
		Polyline3d polyline3d0 = (Polyline3d) polyline3dArray[0].clone();
		Polyline3d polyline3d1;
		// Both distances at zero or below means the whole line, extended by EXTENSION_LENGTH.
		// Otherwise the middle part between them is cut out, and the layer is abandoned with a
		// report if that fails.
		if (distanceInit <= 0.0 && distanceTerm <= 0.0) {
			polyline3d0.extendLast(EXTENSION_LENGTH);
			polyline3d1 = polyline3d0;
		} else {
			polyline3d1 = Polyline3dUtil.getPartPolylineMiddle(polyline3d0,
					distanceInit, distanceTerm <= 0.0 ? distanceTerm
							: distanceTerm + EXTENSION_LENGTH);
			if (polyline3d1 == null) {
				ErrorLog.println("DXFSectionFromTin0Action::process02　polyline3d1 is null");
				landReport.report(
						Reportable.REPORT,
						dxfLayer.getDxfData().getFileName() + "のレイヤ"
								+ "「" + dxfLayer.getLayerName() + "」"
								+ "のポリラインの一部が取得できません");
				return;
			}
		}

		double crossPitch = dxfSectionFromTin0Dialog.getCrossPitch();

		// 横断間隔ごとに折点を追加
		Polyline3d polyline3d2 = (Polyline3d) polyline3d1.clone();
		// Adds a vertex at every multiple of the cross pitch, so each station becomes a vertex of
		// the line. Example: length 50 and pitch 20 insert points at 20 and 40. The end at 50 is
		// excluded by the strict < test.
		double lengthPlane = polyline3d2.getLength2D();
		for (double p = crossPitch; p < lengthPlane; p += crossPitch) {
			// Points are measured on the unmodified line, so inserts into the copy cannot shift
			// later distances. A station that already coincides with a vertex is not inserted
			// again.
			Point3d ip2 = polyline3d1.getPointDistance2D(p);
			if (ip2 != null) {
				int indexOftmp = polyline3d1.hasSamePoint(ip2.x, ip2.y);
				if (indexOftmp == -1)
					polyline3d2.insertOn2D(ip2.x, ip2.y, true, true);
			}
		}

		process03(layerName, polyline3d2, triPointTile, checkInfo, checkInfo0);
	}

	private void process03(String layerName, Polyline3d polyline3d,
			TriPointTile[] triPointTile, CheckInfo checkInfo,
			CheckInfo checkInfo0) {
		double crossPitch = dxfSectionFromTin0Dialog.getCrossPitch();
		double crossWidthLeft = dxfSectionFromTin0Dialog.getCrossWidthLeft();
		double crossWidthRight = dxfSectionFromTin0Dialog.getCrossWidthRight();

		// An empty tile array gets an error log and no output.
		int number = triPointTile.length;
		if (number == 0) {
			ErrorLog.println("DXFSectionFromTin0Action::process4 zero number");
			return;
		}

		// Numbering of section entries in checkInfo0 restarts for every layer.
		consecutiveConfirm = 0;
		DataSetLayer[] dataSetLayer = new DataSetLayer[number];

		int p3 = 0;
		if (triPointTile != null) {
			for (int i = 0; i < triPointTile.length; i++) {
				// Every tile's DataSetLayer gets the same centre line, the 2D projection of the
				// densified alignment. This is why all of them have the same number of stations.
				Polyline2d polyline2d = new Polyline2d(polyline3d.size(), polyline3d.getX(), polyline3d.getY());
				// A single tile gives the name "TIN". Several tiles give "TIN1", "TIN2" and so on.
				// These names become DXF layer names.
				dataSetLayer[p3] = new DataSetLayer(triPointTile.length == 1 ? "TIN" : "TIN" + (i + 1), polyline2d);

				// Must come before process04, which reads the station points and the cross lines
				// created here.
				setCrossSectionSegment1(dataSetLayer[p3], crossWidthLeft, crossWidthRight, crossPitch);
				p3++;

				// A cancel during draping returns before connecting or saving, so nothing is
				// written for this layer.
				process04(dataSetLayer[i], triPointTile[i], checkInfo);
				if (measureCanceled == true)
					return;
			}
		}

		// 切片を連結してポリラインにする
		for (int i = 0; i < dataSetLayer.length; i++) {
			// Pieces returned by the tile are joined into longer polylines, and the left and right
			// halves of each station are combined.
			dataSetLayer[i].connectPolyline0();
		}

		checkSection0(dataSetLayer, checkInfo0);

		boolean isFormatNo0 = dxfSectionFromTin0Dialog.isFormatNo0();
		// Station labels start at No.0 or No.1, depending on the dialog.
		int stationNoDigit = isFormatNo0 ? 0 : 1;

		String saveDxfPath = dxfSectionFromTin0Dialog.getSaveDxf();
		// The plan, longitudinal and combined cross-section DXF files are written only if the
		// folder exists. Otherwise a warning is reported.
		if (saveDxfPath != null && saveDxfPath.length() > 0) {
			File folderForSave = new File(saveDxfPath);
			if (folderForSave.exists()) {
				saveDxfPlane0(layerName, dataSetLayer, stationNoDigit,
						folderForSave);
				saveDxfVert0(layerName, dataSetLayer, stationNoDigit,
						folderForSave);
				saveDxfCross00(layerName, dataSetLayer, crossWidthLeft,
						crossWidthRight, stationNoDigit, folderForSave);
			} else {
				landReport.report(
						Reportable.WARNING,
						"DXFを保存するフォルダ「" + saveDxfPath + "」"
								+ "がありません");
			}
		}

		String saveDxfCrossPath = dxfSectionFromTin0Dialog
				.getSaveDxfCross();
		// One DXF per station is written when this second folder setting is filled in.
		if (saveDxfCrossPath != null && saveDxfCrossPath.length() > 0) {
			File folderForSave = new File(saveDxfCrossPath);
			saveDxfCross10(layerName, dataSetLayer, stationNoDigit,
					folderForSave);
		}

		// SIMA and KML each check their own folder setting and return quietly when it is empty.
		saveSimFile10(layerName, dataSetLayer, stationNoDigit);
		saveKmlFile0(layerName, dataSetLayer);
	}

	private void process04(DataSetLayer dataSetLayer, TriPointTile triPointTile, CheckInfo checkInfo) {
		// 標高値を算出する
		measureString0 = dataSetLayer.layerName;
		// Progress steps: one for the station elevations, one for the centre drape, and one for
		// each left and each right cross line.
		measureCountAll = 2 + dataSetLayer.polyline2dL.length
				+ dataSetLayer.polyline2dR.length;
		measureCountCurrent = 0;

		// 中心線
		Point3d ip = new Point3d();
		// Each station centre gets its elevation from the tile. Stations outside the surface get
		// −999.0, and the plan and longitudinal writers test for values above −999.0.
		for (int i = 0; i < dataSetLayer.point3dC.length; i++) {
			ip.x = dataSetLayer.point3dC[i].x;
			ip.y = dataSetLayer.point3dC[i].y;
			boolean isExistTIN = triPointTile.getElevationOnTin(ip);
			if (isExistTIN) {
				dataSetLayer.point3dC[i].z = ip.z;
			} else {
				dataSetLayer.point3dC[i].z = -999.0;
			}
		}
		measureCountCurrent++;

		// The drape may return several pieces for one line. Each piece with at least two points is
		// appended to the list named here through addPolyline. The destination is unset right
		// after each call.
		arrayListSection = dataSetLayer.arrayListC;
		triPointTile.set3DPolylineDestination(this);
		triPointTile.processTo3DMulti(dataSetLayer.polyline2dC.size(),
				dataSetLayer.polyline2dC.getX(), dataSetLayer.polyline2dC
						.getY(), null);
		triPointTile.set3DPolylineDestination(null);
		measureCountCurrent++;

		// 左
		for (int i = 0; i < dataSetLayer.polyline2dL.length; i++) {
			// Left and right cross lines are draped one station at a time, each into its own list.
			arrayListSection = dataSetLayer.arrayListL[i];
			triPointTile.set3DPolylineDestination(this);
			triPointTile.processTo3DMulti(dataSetLayer.polyline2dL[i].size(),
					dataSetLayer.polyline2dL[i].getX(),
					dataSetLayer.polyline2dL[i].getY(), null);
			triPointTile.set3DPolylineDestination(null);
			measureCountCurrent++;
		}

		// 右
		for (int i = 0; i < dataSetLayer.polyline2dR.length; i++) {
			arrayListSection = dataSetLayer.arrayListR[i];
			triPointTile.set3DPolylineDestination(this);
			triPointTile.processTo3DMulti(dataSetLayer.polyline2dR[i].size(),
					dataSetLayer.polyline2dR[i].getX(),
					dataSetLayer.polyline2dR[i].getY(), null);
			triPointTile.set3DPolylineDestination(null);
			measureCountCurrent++;
		}

		// Cleared so that a stray callback outside draping cannot add to an old list.
		arrayListSection = null;
	}

	/** 横断の外形線ごとにチェック */
	private void checkSection0(DataSetLayer[] dataSetLayer, CheckInfo checkInfo) {
		// arrayListL and arrayListR have the same length because both are cut to the same built
		// count in setCrossSectionSegment1, so one index covers both.
		for (int i = 0; i < dataSetLayer.length; i++) {
			checkSection1(dataSetLayer[i].arrayListC, checkInfo);
			for (int j = 0; j < dataSetLayer[i].arrayListL.length; j++) {
				checkSection1(dataSetLayer[i].arrayListL[j], checkInfo);
				checkSection1(dataSetLayer[i].arrayListR[j], checkInfo);
			}
		}
	}

	/** Listごとにチェック */
	private void checkSection1(ArrayList arrayList, CheckInfo checkInfo) {
		// Each draped section goes to checkInfo, marked at its first point and numbered by
		// consecutiveConfirm.
		int number = arrayList.size();
		for (int i = 0; i < number; i++) {
			Polyline3d polyline3d = (Polyline3d) arrayList.get(i);
			Point3d ip1 = polyline3d.getFirstPoint();

			consecutiveConfirm++;
			checkInfo.addInfo(consecutiveConfirm, "断面", polyline3d, ip1,
					polyline3d);
		}
	}

	/**
	 * Returns null if the file cannot be read or holds no records. Otherwise the reader builds the
	 * tile.
	 */
	private TriPointTile readTinTxt(File fileTin) {
		TINTxtReader TINtxtReader = new TINTxtReader();
		boolean can = TINtxtReader.readTxtFile(fileTin.getAbsolutePath(),
				true, landReport);

		if (!can) {
			Chk.wrt("DXFSectionFromTin0Action::readTinTxt fail "
					+ fileTin.getAbsolutePath());
			return null;
		} else {
			if (TINtxtReader.getCount() <= 0) {
				Chk.wrt("DXFSectionFromTin0Action::readTinTxt empty "
						+ fileTin.getAbsolutePath());
				return null;
			}
		}

		return TINtxtReader.createTriPointTile();
	}

	private void setCrossSectionSegment1(DataSetLayer dataSetLayer1,
			double CrossWidthLeft, double CrossWidthRight, double crossPitch) {

		Polyline2d polyline2dC = dataSetLayer1.polyline2dC;
		double length = polyline2dC.getLength();
		// Number of stations, including the one at distance 0. Example: length 105 and pitch 20
		// give 6 stations at 0, 20, …, 100. Length 100 also gives 6, the last one exactly at the
		// end.
		int number = (int) (length / crossPitch) + 1;

		Polyline2d[] polyline2dLS = new Polyline2d[number];
		Polyline2d[] polyline2dRS = new Polyline2d[number];
		Point3d[] point3dC = new Point3d[number];
		double[] distance = new double[number];
		int built = 0;

		for (int i = 0; i < number; i++) {
			// 測点からの距離を計測
			double distanceN = crossPitch * i;
			distance[i] = distanceN;
			// If a station cannot be built, the loop stops and the arrays are cut to the stations
			// built before it.
			if (distanceN > length)
				break;

			// 折れ線の点を求める
			boolean can = Geom2d.getPointDistance(polyline2dC.size(),
					polyline2dC.getX(), polyline2dC.getY(), distanceN);
			// The Geom2d calls return their result in static fields, so intersectionX and
			// intersectionY must be read before the next Geom2d call overwrites them.
			if (!can) {
				Chk.wrt("DXFSectionFromTin0Action::setCrossSectionSegment1 fall getPointDistance");
				break;
			}

			double px = Geom2d.intersectionX;
			double py = Geom2d.intersectionY;

			// XY点から垂線を引く
			can = Geom2d.getPerpendicularPoint(polyline2dC.size(),
					polyline2dC.getX(), polyline2dC.getY(), distanceN, true,
					CrossWidthLeft);
			if (!can) {
				Chk.wrt("DXFSectionFromTin0Action::setCrossSectionSegment1 fall getPerpendicularPoint left");
				break;
			}
			double lx = Geom2d.intersectionX;
			double ly = Geom2d.intersectionY;

			can = Geom2d.getPerpendicularPoint(polyline2dC.size(),
					polyline2dC.getX(), polyline2dC.getY(), distanceN, false,
					CrossWidthRight);
			if (!can) {
				Chk.wrt("DXFSectionFromTin0Action::setCrossSectionSegment1 fall getPerpendicularPoint right");
				break;
			}
			double rx = Geom2d.intersectionX;
			double ry = Geom2d.intersectionY;

			// Each half cross line is a two-point segment from the station centre out to its end,
			// so the first point of every left and right line is the centre.
			polyline2dLS[i] = new Polyline2d(2);
			polyline2dLS[i].add(px, py);
			polyline2dLS[i].add(lx, ly);

			polyline2dRS[i] = new Polyline2d(2);
			polyline2dRS[i].add(px, py);
			polyline2dRS[i].add(rx, ry);

			// z is a placeholder until process04 fills in the surface elevation.
			point3dC[i] = new Point3d(px, py, -999.0);
			built++;
		}
		// Every per-station array, including the distances, is cut to the stations actually built,
		// so all of them share one length.
		number = built;
		distance = Arrays.copyOf(distance, number);

		dataSetLayer1.polyline2dL = Arrays.copyOf(polyline2dLS, number);
		dataSetLayer1.polyline2dR = Arrays.copyOf(polyline2dRS, number);
		dataSetLayer1.point3dC = Arrays.copyOf(point3dC, number);
		// One empty list per station half. process04 fills it through the callback.
		dataSetLayer1.arrayListL = new ArrayList[number];
		dataSetLayer1.arrayListR = new ArrayList[number];
		for (int i = 0; i < number; i++) {
			dataSetLayer1.arrayListL[i] = new ArrayList(100);
			dataSetLayer1.arrayListR[i] = new ArrayList(100);
		}
		dataSetLayer1.distance = distance;
	}

	private void saveDxfPlane0(String layerName,
			DataSetLayer[] dataSetLayerArray, int stationNoDigit,
			File folderForSave) {
		// Named prefix_layer_平面.dxf in the chosen folder.
		String fileName = dxfSectionFromTin0Dialog.getFileNamePrefix()
				+ SAVE_FILE_NAME_SEPARATOR + layerName
				+ SAVE_FILE_NAME_SEPARATOR + DXF_FILE_PREFIX_HEIMEN + ".dxf";
		File saveFile = new File(folderForSave, fileName);

		// The drawing extent is the 3D box of all draped centre and cross pieces from every tile.
		Rect3d recd = new Rect3d();
		for (int layerNo = 0; layerNo < dataSetLayerArray.length; layerNo++) {
			expandRect3d(dataSetLayerArray[layerNo].arrayListC, recd);
			for (int i = 0; i < dataSetLayerArray[layerNo].arrayListL.length; i++) {
				expandRect3d(dataSetLayerArray[layerNo].arrayListL[i], recd);
				expandRect3d(dataSetLayerArray[layerNo].arrayListR[i], recd);
			}
		}
		DXFData dxfData = new DXFData(recd, saveFile.getName(), saveFile
				.getAbsolutePath());

		// レイヤ追加
		for (int i = 0; i < dataSetLayerArray.length; i++) {

			// 平面図
			dxfData.addLayer(dataSetLayerArray[i].layerName,
					COLOR[i % COLOR.length], 0);
			// For every tile: a base layer for the centre line, one layer per station named
			// layer_1, layer_2 and so on, and a layer_A for boundary lines when there are any.
			for (int j = 0; j < dataSetLayerArray[i].arrayListL.length; j++) {
				String name = dataSetLayerArray[i].layerName
						+ SAVE_FILE_NAME_SEPARATOR
						+ (j + 1);
				dxfData.addLayer(name, COLOR[i % COLOR.length], 0);
			}
			if (dataSetLayerArray[i].avalancheL != null
					|| dataSetLayerArray[i].avalancheR != null) {
				String name = dataSetLayerArray[i].layerName
						+ SAVE_FILE_NAME_SEPARATOR + "A";
				dxfData.addLayer(name, COLOR[i % COLOR.length], 0);
			}
		}

		// Centre pieces go on the base layer. Station j's left and right pieces go on layer_(j+1).
		for (int i = 0; i < dataSetLayerArray.length; i++) {
			String layerName0 = dataSetLayerArray[i].layerName;
			int color = COLOR[i % COLOR.length];

			saveDxfPlane1(dataSetLayerArray[i].arrayListC, layerName0, 0,
					color, dxfData);

			for (int j = 0; j < dataSetLayerArray[i].arrayListL.length; j++) {
				saveDxfPlane1(dataSetLayerArray[i].arrayListL[j], layerName0,
						(j + 1), color, dxfData);
				saveDxfPlane1(dataSetLayerArray[i].arrayListR[j], layerName0,
						(j + 1), color, dxfData);
			}
			// Station numbers are written only for the first tile, and only at stations that
			// received a real elevation, placed at the station's 3D position.
			if (i == 0) {
				for (int k = 0; k < dataSetLayerArray[i].point3dC.length; k++) {
					if (dataSetLayerArray[i].point3dC[k].z > -999.0) {
						String numberString = "" + (k + stationNoDigit);

						dxfData.addText(numberString, "STANDARD",
								dataSetLayerArray[i].point3dC[k].x,
								dataSetLayerArray[i].point3dC[k].y,
								dataSetLayerArray[i].point3dC[k].z,
								TEXT_HEIGHT_VERT, TEXT_HEIGHT_VERT, 0.0,
								false, "0", 256);
					}
				}
			}
			if (dataSetLayerArray[i].avalancheL != null)
				dxfData.addPolyline(dataSetLayerArray[i].avalancheL,
						dataSetLayerArray[i].layerName
								+ SAVE_FILE_NAME_SEPARATOR + "A");

			if (dataSetLayerArray[i].avalancheR != null)
				dxfData.addPolyline(dataSetLayerArray[i].avalancheR,
						dataSetLayerArray[i].layerName
								+ SAVE_FILE_NAME_SEPARATOR + "A");
		}

		// No region data is passed. The license flag is passed so the writer can limit output.
		ArrayList[][] regn3dSet = null;

		boolean noLicense = !this.hasLicense;

		if (dxfData.writeToFile(saveFile.getAbsolutePath(), regn3dSet,
				noLicense, landReport))
			landReport.reportSave(saveFile);

		return;
	}

	/**
	 * j = 0 means the base layer. Any other j appends _j to the layer name.
	 */
	private void saveDxfPlane1(ArrayList arrayList, String layerName,
			int j, int color, DXFData dxfData) {

		int number = arrayList.size();
		for (int i = 0; i < number; i++) {
			if (j == 0) {
				dxfData.addPolyline((Polyline3d) arrayList.get(i), layerName);
			} else {
				String layerName1 = layerName + SAVE_FILE_NAME_SEPARATOR + j;
				dxfData.addPolyline((Polyline3d) arrayList.get(i), layerName1);
			}
		}
	}

	private void saveDxfVert0(String layerName,
			DataSetLayer[] dataSetLayerArray, int stationNoDigit,
			File folderForSave) {
		// Named prefix_layer_縦断.dxf. Drawing X is chainage and drawing Y is elevation.
		String fileName = dxfSectionFromTin0Dialog.getFileNamePrefix()
				+ SAVE_FILE_NAME_SEPARATOR + layerName
				+ SAVE_FILE_NAME_SEPARATOR + DXF_FILE_PREFIX_JUDAN + ".dxf";

		File saveFile = new File(folderForSave, fileName);
		// 縦断図を描く
		Rect3d recd = new Rect3d();
		// The extent starts with zero Z. X and Y grow as profiles and station marks are added.
		recd.maxZ = 0.0;
		recd.minZ = 0.0;

		DXFData dxfData = new DXFData(recd, saveFile.getName(), saveFile
				.getAbsolutePath());

		// レイヤ追加
		for (int i = 0; i < dataSetLayerArray.length; i++) {
			dxfData.addLayer(dataSetLayerArray[i].layerName,
					COLOR[i % COLOR.length], 0);
		}

		for (int i = 0; i < dataSetLayerArray.length; i++) {

			// The ends of the centre line are used to orient the joined profile from start to end.
			int number = dataSetLayerArray[i].polyline2dC.size();
			double distanceX[] = dataSetLayerArray[i].polyline2dC.getX();
			double distanceY[] = dataSetLayerArray[i].polyline2dC.getY();

			double sx = distanceX[0];
			double sy = distanceY[0];
			double ex = distanceX[number - 1];
			double ey = distanceY[number - 1];

			// Tiles whose centre pieces cannot be joined into one oriented profile are skipped.
			Polyline3d polyline3d = getVerticalPolyline3d(
					dataSetLayerArray[i].arrayListC, sx, sy, ex, ey);
			if (polyline3d == null)
				continue;

			saveDxfVert1(dataSetLayerArray[i], polyline3d,
					dataSetLayerArray[i].polyline2dC,
					dataSetLayerArray[i].layerName, dxfData, recd);
		}

		// 各測点の測線と測点名・標高値
		Point3d ip = new Point3d();
		// Station marks use the first tile's centre line and distances. Every tile shares the same
		// centre line, so the chainages agree.
		Polyline2d polyline2d0 = dataSetLayerArray[0].polyline2dC;
		double total = polyline2d0.getLength();
		int p5 = dataSetLayerArray[0].distance.length;
		for (int i = 0; i < p5; i++) {
			double distance = dataSetLayerArray[0].distance[i];
			// A distance past the line's length, or a failed point lookup, ends the station marks.
			if (distance > total)
				break;
			boolean can = Geom2d.getPointDistance(polyline2d0.size(),
					polyline2d0.getX(), polyline2d0.getY(), distance);
			if (!can) {
				Chk.wrt("DXFSectionFromTin0Action::saveDxfVert0 fall getPointDistance");
				break;
			}
			ip.x = Geom2d.intersectionX;
			ip.y = Geom2d.intersectionY;
			double zMin = Double.POSITIVE_INFINITY;
			double zMax = Double.NEGATIVE_INFINITY;
			// Each tile's profile is checked at the station, and the lowest and highest elevations
			// found set the span of the station mark.
			for (int j = 0; j < dataSetLayerArray.length; j++) {
				boolean can1 = getElevOnPolyline(ip,
						dataSetLayerArray[j].arrayListC);
				if (can1) {
					zMin = ip.z < zMin ? ip.z : zMin;
					zMax = ip.z > zMax ? ip.z : zMax;
				}
			}
			// When no tile's profile covers the station, zMin stays above zMax and the station
			// gets no mark.
			if (zMin > zMax)
				continue;
			// Only the Y range is widened here by hand. updateDataRect is called before writing.
			if (zMin < recd.minY)
				recd.minY = zMin;
			if (zMax > recd.maxY)
				recd.maxY = zMax;
			// The vertical mark spans zMin to zMax. The label "No.n" sits 1 above zMax and the
			// elevation text 3 above it, on the elevation layer, only when zMax is above −999.0.
			dxfData.addLine(distance, zMin, 0.0, distance, zMax, 0.0,
					"0", 256, null);
			String numberString = STATION_NUMBER_PREFIX
					+ (i + stationNoDigit);
			dxfData.addText(numberString, "STANDARD", distance,
					zMax + TEXT_HEIGHT_VERT, 0.0, TEXT_HEIGHT_VERT,
					TEXT_HEIGHT_VERT, 0.0, false, "0", 256);
			if (zMax > -999.0) {
				String elevationString = Fmt
						.fmt(zMax, DECIMAL_PLACE);
				dxfData.addText(elevationString, "STANDARD",
						distance, zMax + 3.0 * TEXT_HEIGHT_VERT, 0.0,
						TEXT_HEIGHT_VERT, TEXT_HEIGHT_VERT, 0.0, false,
						LAYER_NAME_ALTITUDE, 256);
			}

			// A second copy of the mark on layer 0, extended half a text height past both ends.
			dxfData.addLine(distance, zMin - 0.5 * TEXT_HEIGHT_VERT, 0.0,
					distance, zMax + 0.5 * TEXT_HEIGHT_VERT, 0.0, "0");
		}

		// If no profile was added, no file is written.
		if (dxfData.getPolylineArray() == null) {
			return;
		}
		dxfData.updateDataRect();

		ArrayList[][] regn3dSet = null;

		boolean noLicense = !this.hasLicense;

		if (dxfData.writeToFile(saveFile.getAbsolutePath(), regn3dSet,
				noLicense, landReport))
			landReport.reportSave(saveFile);

		return;
	}

	private void saveDxfVert1(DataSetLayer dataSetLayer,
			Polyline3d polyline3d, Polyline2d polyline2dJudan, String layerName,
			DXFData dxfData, Rect3d dataRect) {
		// 縦断図作成
		int number = polyline3d.size();
		double[] coordX = polyline3d.getX();
		double[] coordY = polyline3d.getY();
		double[] coordZ = polyline3d.getZ();
		Polyline2d polyline2d0 = new Polyline2d(number);
		double distanceA = 0.0;
		double distanceB = 0.0;
		// The profile's first point is placed at its chainage on the alignment, or at 0 if that
		// lookup fails. Each following point adds the plan distance from the previous vertex.
		// Example: a first chainage of 12 and a next vertex 3 east and 4 north give 17.
		boolean can = Geom2d.getDistanceOn(polyline2dJudan.size(),
				polyline2dJudan.getX(), polyline2dJudan.getY(), coordX[0],
				coordY[0], true);
		if (can)
			distanceA = Geom2d.distance1;
		polyline2d0.add(distanceA, coordZ[0]);
		int i1 = 0;
		for (int ii = 1; ii < number; ii++) {
			double px = coordX[ii] - coordX[i1];
			double py = coordY[ii] - coordY[i1];
			distanceB += Math.sqrt(px * px + py * py);
			polyline2d0.add(distanceA + distanceB, coordZ[ii]);
			i1++;
		}

		// With a positive tolerance the profile is simplified. Vertices at stations and both end
		// points get a false flag and are kept by the approximation.
		double tolerance = dxfSectionFromTin0Dialog.getApproximateDistance();
		if (tolerance > 0) {
			double crossPitch = dxfSectionFromTin0Dialog.getCrossPitch();
			boolean[] flags = new boolean[number];
			for (int i = 1; i < number - 1; i++) {
				boolean flag = true;
				for (int j = 0; j < dataSetLayer.point3dC.length; j++) {

					if (Geom2d.isSame(coordX[i], coordY[i],
							dataSetLayer.point3dC[j].x,
							dataSetLayer.point3dC[j].y)) {
						flag = false;
					}
				}
				flags[i] = flag;
			}
			flags[0] = false;
			flags[number - 1] = false;

			// 測点の点だけ外して近似
			polyline2d0.approximate2D(tolerance, flags);
		}

		// The (chainage, elevation) profile goes on the tile's layer and widens the drawing
		// extent.
		dxfData.addPolyline(polyline2d0, layerName);
		dataRect.expand(polyline2d0);
	}

	private void saveDxfCross00(String layerName,
			DataSetLayer[] dataSetLayerArray, double CrossWidthLeft,
			double CrossWidthRight, int stationNoDigit, File folderForSave) {
		// All stations go side by side in one file, prefix_layer_横断.dxf, using their true
		// elevations as Y.
		String fileName = dxfSectionFromTin0Dialog.getFileNamePrefix()
				+ SAVE_FILE_NAME_SEPARATOR + layerName
				+ SAVE_FILE_NAME_SEPARATOR + DXF_FILE_PREFIX_OUDAN + ".dxf";

		File saveFile = new File(folderForSave, fileName);
		// 横断図を描く
		Rect3d recd = new Rect3d();
		recd.maxZ = 0.0;
		recd.minZ = 0.0;

		DXFData dxfData = new DXFData(recd, saveFile.getName(), saveFile
				.getAbsolutePath());

		// レイヤ追加
		for (int i = 0; i < dataSetLayerArray.length; i++) {
			dxfData.addLayer(dataSetLayerArray[i].layerName,
					COLOR[i % COLOR.length], 0);
		}

		// Colour 7 is used for the DL layer.
		dxfData.addLayer(LAYER_NEME_DL, 7, 0);

		// X offset of the current station's centre. It grows only after a station has drawn
		// something.
		double moveSpaceX = 0.0;

		double lengthTextNo = dxfSectionFromTin0Dialog
				.getTextHeightSectionNo();
		double lengthTextDL = dxfSectionFromTin0Dialog
				.getTextHeightSectionDl();

		Rect2d recd2d;
		// 各横断を整理する
		for (int i = 0; i < dataSetLayerArray[0].arrayListL.length; i++) {
			// Per-station extent, used for the station mark, the label and the DL line.
			recd2d = new Rect2d();
			// Loops over stations by the first tile's count. All tiles have the same count because
			// they share one centre line.
			for (int j = 0; j < dataSetLayerArray.length; j++) {

				saveDxfCross01(dataSetLayerArray[j].arrayListL[i],
						dataSetLayerArray[j].layerName,
						dataSetLayerArray[j].point3dC[i], true, moveSpaceX,
						dxfData, recd2d, recd);

				saveDxfCross01(dataSetLayerArray[j].arrayListR[i],
						dataSetLayerArray[j].layerName,
						dataSetLayerArray[j].point3dC[i], false, moveSpaceX,
						dxfData, recd2d, recd);
			}

			// 横断の測線を作成
			if (recd2d.isValid()) {
				// The station centre line runs from the lowest to the highest drawn point at the
				// station's offset, and the label sits two text heights below.
				dxfData.addLine(moveSpaceX, recd2d.minY, 0.0, moveSpaceX,
						recd2d.maxY, 0.0, "0", 256, null);
				String numberString = "" + STATION_NUMBER_PREFIX + (i + stationNoDigit);
				dxfData.addText(numberString, "STANDARD",
						moveSpaceX, recd2d.minY - lengthTextNo * 2.0, 0.0,
						lengthTextNo, lengthTextNo, 0.0, false, "0", 256);

				// DL線・DL文字を書く
				double minX = recd2d.minX;
				// DL level = lowest ground − CROSS_SPACE, rounded down to a multiple of 5.
				// Example: min 123.4 → 113.4 → 22 → 110. For negative bases the int cast rounds
				// toward zero, so one is subtracted: −7 → −1 → −2 → −10.
				double dlBase = recd2d.minY - CROSS_SPACE;
				int dl = (int) (dlBase / DL_VALUE_PITCH);
				if (dlBase < 0.0)
					dl--;
				double DLValue = dl * DL_VALUE_PITCH;

				String DLString = LAYER_NEME_DL + "=" + DLValue;

				// The DL line is as long as the text would be, one text height per character, and
				// the text sits a tenth of a height above it.
				dxfData.addLine(minX, DLValue, 0.0,
						minX + lengthTextDL * DLString.length(), DLValue, 0.0,
						LAYER_NEME_DL);

				dxfData.addText(DLString, "STANDARD", minX,
						DLValue + lengthTextDL / 10.0, 0.0, lengthTextDL,
						lengthTextDL, 0.0, false, LAYER_NEME_DL, 256);

				// The next station is shifted by the full section width plus the gap. Example: 30
				// + 20 + 10 = 60.
				moveSpaceX += CrossWidthLeft + CrossWidthRight + CROSS_SPACE;
			}
		}

		// Nothing drawn means no file.
		if (dxfData.getPolylineArray() == null) {
			return;
		}

		dxfData.updateDataRect();

		ArrayList[][] regn3dSet = null;

		boolean noLicense = !this.hasLicense;

		if (dxfData.writeToFile(saveFile.getAbsolutePath(), regn3dSet,
				noLicense, landReport))
			landReport.reportSave(saveFile);

		return;
	}

	private void saveDxfCross01(ArrayList arrayList, String layerName,
			Point3d ip, boolean left, double moveSpaceX, DXFData dxfData,
			Rect2d recd2d, Rect3d recd) {
		int number = arrayList.size();
		// A station half with no draped pieces adds nothing and leaves the extents unchanged.
		if (number == 0)
			return;

		double tolerance = dxfSectionFromTin0Dialog.getApproximateDistance();

		for (int i = 0; i < number; i++) {
			Polyline3d polyline3d = (Polyline3d) arrayList.get(i);
			int n1 = polyline3d.size();

			// 折線をポリライン2dにする
			double distanceX[] = polyline3d.getX();
			double distanceY[] = polyline3d.getY();
			double distanceZ[] = polyline3d.getZ();
			Polyline2d polyline2d = new Polyline2d(n1);
			// Each vertex becomes (offset, elevation), where offset is the straight plan distance
			// from the station centre, negative on the left, shifted by moveSpaceX.
			for (int j = 0; j < n1; j++) {
				double px = distanceX[j] - ip.x;
				double py = distanceY[j] - ip.y;
				double distance = Math.sqrt(px * px + py * py);
				polyline2d.add(moveSpaceX + (left ? -distance : distance),
						distanceZ[j]);
			}

			// 近似線を作る
			if (tolerance > 0) {
				// With a positive tolerance each piece is simplified in this 2D form, with no
				// points protected.
				polyline2d.approximate2D(tolerance);
			}

			dxfData.addPolyline(polyline2d, layerName);
			recd.expand(polyline2d);
			recd2d.expand(polyline2d);
		}
	}

	private void saveDxfCross10(String layerName,
			DataSetLayer[] dataSetLayerArray, int StationNo0, File folderForSave) {

		double lengthTextNo = dxfSectionFromTin0Dialog
				.getTextHeightSectionNo();
		double lengthTextDL = dxfSectionFromTin0Dialog
				.getTextHeightSectionDl();

		Rect2d recd2d;
		Rect3d recd;
		for (int i = 0; i < dataSetLayerArray[0].arrayListL.length; i++) {
			// One file per station, with the label number zero-padded to three digits after _横断_,
			// and each section centred at X = 0.
			String fileName = dxfSectionFromTin0Dialog.getFileNamePrefix()
					+ SAVE_FILE_NAME_SEPARATOR + layerName
					+ SAVE_FILE_NAME_SEPARATOR + DXF_FILE_PREFIX_OUDAN
					+ SAVE_FILE_NAME_SEPARATOR + Fmt.fmtZero(i + StationNo0, 3)
					+ ".dxf";
			File saveFile = new File(folderForSave, fileName);
			recd = new Rect3d();
			recd.maxZ = 0.0;
			recd.minZ = 0.0;

			// レイヤ追加
			DXFData dxfData = new DXFData(recd, saveFile.getName(), saveFile
					.getAbsolutePath());

			// The colour here follows the station index modulo 3, not the tile index.
			for (int j = 0; j < dataSetLayerArray.length; j++) {
				dxfData
						.addLayer(dataSetLayerArray[j].layerName,
								COLOR[i % COLOR.length], 0);
			}

			recd2d = new Rect2d();
			for (int j = 0; j < dataSetLayerArray.length; j++) {
				saveDxfCross11(dataSetLayerArray[j].arrayListL[i],
						dataSetLayerArray[j].layerName,
						dataSetLayerArray[j].point3dC[i], true, 0.0, dxfData,
						recd2d, recd);

				saveDxfCross11(dataSetLayerArray[j].arrayListR[i],
						dataSetLayerArray[j].layerName,
						dataSetLayerArray[j].point3dC[i], false, 0.0, dxfData,
						recd2d, recd);
			}

			// 横断の測線を作成
			if (recd2d.isValid()) {
				// Same centre line, label and DL construction as saveDxfCross00, without the X
				// offset.
				dxfData.addLine(0.0, recd2d.minY, 0.0, 0.0, recd2d.maxY, 0.0,
						"0", 256, null);
				String numberString = STATION_NUMBER_PREFIX
						+ (i + StationNo0);
				dxfData.addText(numberString, "STANDARD", 0.0,
						recd2d.minY - lengthTextNo * 2.0, 0.0, lengthTextNo,
						lengthTextNo, 0.0, false, "0", 256);

				// DL線・DL文字を書く
				double minX = recd2d.minX;
				double dlBase = recd2d.minY - CROSS_SPACE;
				int dl = (int) (dlBase / DL_VALUE_PITCH);
				if (dlBase < 0.0)
					dl--;
				double DLValue = dl * DL_VALUE_PITCH;

				String DLString = LAYER_NEME_DL + "=" + DLValue;

				dxfData.addLine(minX, DLValue, 0.0,
						minX + lengthTextDL * DLString.length(),
						DLValue, 0.0, LAYER_NEME_DL);

				dxfData.addText(DLString, "STANDARD", minX, DLValue
						+ lengthTextDL / 10.0, 0.0,
						lengthTextDL, lengthTextDL, 0.0, false, LAYER_NEME_DL,
						256);
			}

			// A station with no draped pieces writes no file.
			if (dxfData.getPolylineArray() != null) {
				dxfData.updateDataRect();

				ArrayList[][] regn3dSet = null;

				boolean noLicense = !this.hasLicense;

				if (dxfData.writeToFile(saveFile.getAbsolutePath(), regn3dSet,
						noLicense, landReport))
					landReport.reportSave(saveFile);
			}
		}
		return;
	}

	/**
	 * Same projection into (offset, elevation) and optional simplification as saveDxfCross01.
	 */
	private void saveDxfCross11(ArrayList arrayList, String layerName,
			Point3d ip, boolean left, double moveSpaceX, DXFData dxfData,
			Rect2d recd2d, Rect3d recd) {
		int number = arrayList.size();
		if (number == 0)
			return;

		double tolerance = dxfSectionFromTin0Dialog.getApproximateDistance();

		for (int i = 0; i < number; i++) {
			Polyline3d polyline3d = (Polyline3d) arrayList.get(i);
			int n1 = polyline3d.size();

			// 折線をポリライン2dにする
			double distanceX[] = polyline3d.getX();
			double distanceY[] = polyline3d.getY();
			double distanceZ[] = polyline3d.getZ();
			Polyline2d polyline2d = new Polyline2d(n1);
			for (int j = 0; j < n1; j++) {
				double px = distanceX[j] - ip.x;
				double py = distanceY[j] - ip.y;
				double distance = Math.sqrt(px * px + py * py);
				polyline2d.add(moveSpaceX + (left ? -distance : distance),
						distanceZ[j]);
			}

			// 近似線を作る
			if (tolerance > 0) {
				polyline2d.approximate2D(tolerance);
			}

			dxfData.addPolyline(polyline2d, layerName);
			recd.expand(polyline2d);
			recd2d.expand(polyline2d);
		}
	}

	/**
	 * Tries the pieces in list order and writes the elevation of the first piece that covers the
	 * point's XY into ip.z. Returns false for an empty list or when no piece covers the point,
	 * leaving ip.z unchanged.
	 */
	private boolean getElevOnPolyline(Point3d ip, ArrayList arrayList) {
		boolean can;
		boolean hasPoint = false;

		int number = arrayList.size();
		if (number == 0)
			return hasPoint;

		for (int i = 0; i < number; i++) {
			Polyline3d polyline3d = (Polyline3d) arrayList.get(i);
			can = Geom3d.getElevationOnPolyline(ip.x, ip.y, polyline3d.size(),
					polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(),
					true);

			if (can) {
				ip.z = Geom3d.elevation;
				hasPoint = true;
				break;
			}
		}

		return hasPoint;
	}

	/**
	 * Writes one SIMA text file directly through a PrintStream. A missing folder is reported as a
	 * warning.
	 */
	private void saveSimFile00(String layerName, DataSetLayer[] dataSetLayer,
			int stationNoDigit) {
		String saveSim = dxfSectionFromTin0Dialog.getSaveSim();
		if (saveSim == null || saveSim.length() == 0)
			return;
		File folderForSave = new File(saveSim);

		if (!folderForSave.exists()) {
			landReport.report(Reportable.WARNING,
					"SIMA共通フォーマットファイルを保存するフォルダ「" + saveSim + "」"
							+ "がありません");
			return;
		}

		String prefixName = dxfSectionFromTin0Dialog.getFileNamePrefix();
		File saveFile = new File(folderForSave, prefixName
				+ SAVE_FILE_NAME_SEPARATOR + layerName
				+ ".sim");
		// A FileNotFoundException is reported as the file being in use by another process. A
		// shortage of memory triggers a collection and a warning, and stops the write.
		try {
			FileOutputStream bufFOS = new FileOutputStream(saveFile);
			BufferedOutputStream bufBOS = new BufferedOutputStream(bufFOS);
			PrintStream bufPS = new PrintStream(bufBOS);

			saveSimFile01(layerName, dataSetLayer, stationNoDigit, bufPS);

			bufPS.close();

			landReport.reportSave(saveFile);

		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, "ファイル[" + saveFile.getAbsolutePath() + "]"
					+ "は別プロセスが使用していて保存できません");
			return;
		} catch (IncorrectFormatException e) {
			e.printStackTrace();
		} catch (ParsingErrorException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();

			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}

		return;
	}

	/**
	 * Header first, then one longitudinal profile per tile, then each tile's cross sections.
	 */
	private void saveSimFile01(String layerName, DataSetLayer[] dataSetLayer,
			int stationNoDigit, PrintStream bufPS) {
		// ヘッダーを書き込む
		SIMWriteUtil.writeHeader(2, layerName, bufPS);

		// 縦断図を描く
		for (int i = 0; i < dataSetLayer.length; i++) {
			int number = dataSetLayer[i].polyline2dC.size();
			double distanceX[] = dataSetLayer[i].polyline2dC.getX();
			double distanceY[] = dataSetLayer[i].polyline2dC.getY();

			double sx = distanceX[0];
			double sy = distanceY[0];
			double ex = distanceX[number - 1];
			double ey = distanceY[number - 1];

			Polyline3d polyline3d = getVerticalPolyline3d(
					dataSetLayer[i].arrayListC, sx, sy, ex, ey);
			if (polyline3d == null)
				continue;

			saveSimFile02Vert(dataSetLayer[i], polyline3d,
					dataSetLayer[i].polyline2dC, layerName, bufPS);
		}

		// 横断図のデータセットを書き込む
		for (int i = 0; i < dataSetLayer.length; i++) {
			saveSimFile02Cross(dataSetLayer[i].distance,
					dataSetLayer[i].point3dC, dataSetLayer[i].arrayListL,
					dataSetLayer[i].arrayListR, layerName, stationNoDigit,
					bufPS);
		}

		return;
	}

	private void saveSimFile02Vert(DataSetLayer dataSetLayer,
			Polyline3d polyline3d, Polyline2d polyline2dJudan, String layerName,
			PrintStream bufPS) {
		// 縦断図作成
		int number = polyline3d.size();
		double[] coordX = polyline3d.getX();
		double[] coordY = polyline3d.getY();
		double[] coordZ = polyline3d.getZ();
		Polyline2d polyline2d0 = new Polyline2d(number);
		double[] distance = new double[number];

		// Chainages are built as in saveDxfVert1 but kept in an array.
		boolean can = Geom2d.getDistanceOn(polyline2dJudan.size(),
				polyline2dJudan.getX(), polyline2dJudan.getY(), coordX[0],
				coordY[0], true);
		if (can) {
			distance[0] = Geom2d.distance1;
		}

		polyline2d0.add(distance[0], coordZ[0]);
		int i1 = 0;
		for (int ii = 1; ii < number; ii++) {
			double px = coordX[ii] - coordX[i1];
			double py = coordY[ii] - coordY[i1];
			double distanceN = Math.sqrt(px * px + py * py);

			distance[ii] = distance[i1] + distanceN;
			polyline2d0.add(distance[ii], coordZ[ii]);
			i1++;
		}

		double tolerance = dxfSectionFromTin0Dialog.getApproximateDistance();
		if (tolerance > 0.0) {
			double crossPitch = dxfSectionFromTin0Dialog.getCrossPitch();
			boolean[] flags = new boolean[number];
			for (int i = 1; i < number - 1; i++) {
				boolean flag = true;
				for (int j = 0; j < dataSetLayer.point3dC.length; j++) {
					if (Geom2d.isSame(coordX[i], coordY[i],
							dataSetLayer.point3dC[j].x,
							dataSetLayer.point3dC[j].y, true)) {
						flag = false;
					}
				}
				flags[i] = flag;
			}
			flags[0] = false;
			flags[number - 1] = false;

			// 測点の点だけ外して近似
			polyline2d0.approximate2D(tolerance, flags);

		} else {
			// Without a tolerance, chainages are rounded to 0.001 and points sharing the same X
			// are removed.
			polyline2d0.roundTolerance(TOLERANCE_PLACE);
			polyline2d0.removeSamePointX();
		}

		if (bufPS != null) {
			SIMWriteUtil.writeVerticalSection(1, layerName, polyline2d0, 3,
					null, null, bufPS);
		}

		return;
	}

	private void saveSimFile02Cross(double[] distance, Point3d[] point3dC,
			ArrayList[] arrayListL, ArrayList[] arrayListR, String layerName,
			int stationNoDigit, PrintStream bufPS) {

		// 横断の標高値、距離追加
		double tolerance = dxfSectionFromTin0Dialog.getApproximateDistance();
		// One (offset, elevation) section per station. The left half is put in as negative
		// offsets.
		Polyline2d[] arrayListA = new Polyline2d[distance.length];
		for (int k = 0; k < distance.length; k++) {
			arrayListA[k] = new Polyline2d(1000);
			for (int i = 0; i < 2; i++) {
				ArrayList arrayList = i == 0 ? arrayListL[k] : arrayListR[k];
				if (arrayList == null || arrayList.isEmpty())
					continue;

				int number = arrayList.size();
				for (int j = 0; j < number; j++) {
					Polyline3d polyline3d = (Polyline3d) arrayList.get(j);
					// The left piece is reversed in place, so the stored object changes for any
					// later reader. The points are sorted by X below, so the section's order does
					// not depend on it.
					if (i == 0) {
						polyline3d.reverse();
					}
					int n1 = polyline3d.size();

					// 折線をポリライン2dにする
					double distanceX[] = polyline3d.getX();
					double distanceY[] = polyline3d.getY();
					double distanceZ[] = polyline3d.getZ();
					for (int jj = 0; jj < n1; jj++) {
						double px = distanceX[jj] - point3dC[k].x;
						double py = distanceY[jj] - point3dC[k].y;
						double distanceN = Math.sqrt(px * px + py * py);
						arrayListA[k].add(i == 0 ? -distanceN : distanceN,
								distanceZ[jj]);
					}
				}
			}

			// A station with fewer than two points is given to the writer as null.
			if (arrayListA[k].size() < 2) {
				arrayListA[k] = null;
			}

			if (arrayListA[k] == null)
				continue;

			// 昇順に整列
			arrayListA[k].sortByX();

			// 近似線を作る
			if (tolerance > 0) {
				int n1 = arrayListA[k].size();
				double[] coordX = arrayListA[k].getX();

				boolean[] flags = new boolean[n1];
				for (int i = 0; i < n1; i++) {
					flags[i] = true;
				}

				// 中心線の点はフラグをfalseにする
				for (int i = 0; i < n1; i++) {
					// Only the first point at offset 0, the station centre, is protected. Both end
					// points of the section are protected as well.
					boolean is0 = Geom2d.isSame(coordX[i], 0.0);
					if (is0) {
						flags[i] = false;
						break;
					}
				}

				flags[0] = false;
				flags[n1 - 1] = false;

				// 中心線の点だけ外して近似
				arrayListA[k].approximate2D(tolerance, flags);
			}
		}

		// ラベルを作成
		String[] labelString = new String[distance.length];
		// Labels "No.n" follow the station index plus the start digit.
		for (int i = 0; i < distance.length; i++) {
			labelString[i] = STATION_NUMBER_PREFIX
					+ (i + stationNoDigit);
		}

		SIMWriteUtil.writeCrossSection(1, layerName, distance, arrayListA, 3,
				labelString, bufPS);

		return;
	}

	/**
	 * Writes one SIMA file per tile through SIMData. More than one tile is logged as an error but
	 * still written.
	 */
	private void saveSimFile10(String layerName,
			DataSetLayer[] dataSetLayerArray, int stationNoDigit) {
		String saveSim = dxfSectionFromTin0Dialog.getSaveSim();
		if (saveSim == null || saveSim.length() == 0)
			return;

		File folderForSave = new File(saveSim);

		if (!folderForSave.exists()) {
			landReport.report(Reportable.WARNING,
					"SIMA共通フォーマットファイルを保存するフォルダ「" + saveSim + "」"
							+ "がありません");
			return;
		}

		// TINと測線の数は1対1対応
		if (dataSetLayerArray.length != 1) {
			ErrorLog.println("DXFSectionFromTin0Action::saveSimFile10 dataSetLayer.length = "
					+ dataSetLayerArray.length);
		}

		for (int i = 0; i < dataSetLayerArray.length; i++) {
			saveSimFile11(layerName, dataSetLayerArray[i], stationNoDigit,
					folderForSave);
		}

		return;
	}

	private void saveSimFile11(String layerName, DataSetLayer dataSetLayer,
			int stationNoDigit, File folderForSave) {
		String prefixName = dxfSectionFromTin0Dialog.getFileNamePrefix();
		File saveFile = new File(folderForSave, prefixName
				+ SAVE_FILE_NAME_SEPARATOR + layerName
				+ ".sim");

		// The model gets the longitudinal profile, then every station's cross section, and is then
		// saved in one step.
		SIMData smPlane = new SIMData(saveFile.getName(), saveFile
				.getAbsolutePath());

		// 縦断図を描く
		int number = dataSetLayer.polyline2dC.size();
		double distanceX[] = dataSetLayer.polyline2dC.getX();
		double distanceY[] = dataSetLayer.polyline2dC.getY();

		double sx = distanceX[0];
		double sy = distanceY[0];
		double ex = distanceX[number - 1];
		double ey = distanceY[number - 1];

		// If the centre pieces cannot be joined and oriented, the file gets cross sections only.
		Polyline3d polyline3d = getVerticalPolyline3d(dataSetLayer.arrayListC,
				sx, sy, ex, ey);
		if (polyline3d != null) {
			saveSimFile12Vert(dataSetLayer, polyline3d,
					dataSetLayer.polyline2dC, layerName, smPlane);
		}

		// 横断図のデータセットを書き込む
		saveSimFile12Cross(dataSetLayer.distance, dataSetLayer.point3dC,
				dataSetLayer.arrayListL, dataSetLayer.arrayListR, layerName,
				stationNoDigit, smPlane);

		SIMWriteSection0 simWriteSection0 = new SIMWriteSection0();
		simWriteSection0.saveSimFile0(smPlane, saveFile, landReport);

		return;
	}

	private void saveSimFile12Vert(DataSetLayer dataSetLayer,
			Polyline3d polyline3d, Polyline2d polyline2dJudan, String layerName,
			SIMData simPlane) {
		// 縦断図作成
		int number = polyline3d.size();
		double[] coordX = polyline3d.getX();
		double[] coordY = polyline3d.getY();
		double[] coordZ = polyline3d.getZ();
		Polyline2d polyline2d1 = new Polyline2d(number);
		double[] distance = new double[number];

		// Chainage and simplification match saveSimFile02Vert. Without a tolerance the point count
		// before and after cleanup is logged.
		boolean succeed = Geom2d.getDistanceOn(polyline2dJudan.size(),
				polyline2dJudan.getX(), polyline2dJudan.getY(), coordX[0],
				coordY[0], true);
		if (succeed) {
			distance[0] = Geom2d.distance1;
		}

		polyline2d1.add(distance[0], coordZ[0]);
		int lengthLessNumber = 0;
		for (int ii = 1; ii < number; ii++) {
			double dx = coordX[ii] - coordX[lengthLessNumber];
			double dy = coordY[ii] - coordY[lengthLessNumber];
			double distanceN = Math.sqrt(dx * dx + dy * dy);

			distance[ii] = distance[lengthLessNumber] + distanceN;
			polyline2d1.add(distance[ii], coordZ[ii]);
			lengthLessNumber++;
		}

		double tolerance = dxfSectionFromTin0Dialog.getApproximateDistance();
		if (tolerance > 0) {
			double crossPitch = dxfSectionFromTin0Dialog.getCrossPitch();
			boolean[] flags = new boolean[number];
			for (int i = 1; i < number - 1; i++) {
				boolean flag = true;
				for (int jj = 0; jj < dataSetLayer.point3dC.length; jj++) {
					if (Geom2d.isSame(coordX[i], coordY[i],
							dataSetLayer.point3dC[jj].x,
							dataSetLayer.point3dC[jj].y, true)) {
						flag = false;
					}
				}
				flags[i] = flag;
			}
			flags[0] = false;
			flags[number - 1] = false;

			// 測点の点だけ外して近似
			polyline2d1.approximate2D(tolerance, flags);

		} else {
			int p1 = polyline2d1.size();
			polyline2d1.roundTolerance(TOLERANCE_PLACE);
			polyline2d1.removeSamePointX();
			Chk.wrt("DXFSectionFromTin0Action::saveSimFile12Vert n0=" + p1
					+ " n1=" + polyline2d1.size());
		}

		// 計算用polyline3dを新たに作成
		Polyline3d polyline3d2 = (Polyline3d) polyline3d.clone();
		// A longer copy of the 3D profile is used so that a final distance raised by rounding can
		// still be found on it.
		polyline3d2.extendLast(TOLERANCE_PLACE);

		int p1 = polyline2d1.size();
		double[] coordX2 = polyline2d1.getX();
		Polyline3d polyline3d3 = new Polyline3d(p1);
		for (int i = 0; i < p1; i++) {
			// Rebuilds the 3D point for every remaining chainage. If one cannot be found, the
			// profile is dropped after logging and no vertical is added.
			Point3d ip1 = polyline3d2.getPointDistance2D(coordX2[i]);
			if (ip1 == null) {
				Chk.wrt("DXFSectionFromTin0Action::saveSimFile12Vert polyline2d lengthX = "
						+ polyline2d1.getLengthX());
				Chk.wrt("DXFSectionFromTin0Action::saveSimFile12Vert polyline3d0 length = "
						+ polyline3d.getLength2D());
				ErrorLog.println("DXFSectionFromTin0Action::saveSimFile12Vert cannot get point3d ii="
						+ i + " tmpN=" + p1
						+ " distance=" + coordX2[i]);
				return;
			}
			polyline3d3.add(ip1);
		}

		int[] kind = new int[polyline2d1.size()];
		for (int n = 0; n < kind.length; n++) {
			kind[n] = 2;
		}

		// The profile is added with its 2D chainage/elevation form and matching 3D points, and it
		// is marked as using world coordinates.
		SIMVertical smVrt = new SIMVertical("1", layerName, polyline2d1,
				polyline3d3, // 座標
				null, kind, simPlane, 0);
		smVrt.setCoordinateIsWorldTrue();

		// 実データを追加
		simPlane.addVertical(smVrt);

		return;
	}

	private void saveSimFile12Cross(double[] distance, Point3d[] point3dC,
			ArrayList[] arrayListL, ArrayList[] arrayListR, String layerName,
			int stationNoDigit, SIMData smPlane) {

		// 横断の標高値、距離追加
		double tolerance = dxfSectionFromTin0Dialog.getApproximateDistance();

		for (int k = 0; k < distance.length; k++) {
			// The centre elevation stays 0.0 unless a vertex lies within 1e−5 of the station
			// centre. If several do, the last one wins.
			double centerElevation = 0.0;
			Polyline2d polyline2d1 = new Polyline2d(1000);
			// The 3D points are collected in list order, left pieces then right, and are not
			// sorted like the 2D form.
			Polyline3d polyline3D1 = new Polyline3d(1000);

			for (int i = 0; i < 2; i++) {
				ArrayList arrayList = i == 0 ? arrayListL[k] : arrayListR[k];
				if (arrayList == null || arrayList.isEmpty())
					continue;

				int number = arrayList.size();
				for (int j = 0; j < number; j++) {
					Polyline3d polyline3d = (Polyline3d) arrayList.get(j);
					// 左側は connectPolylineSection で外から中心へ向かう順にしてあるので、
					// 横断の3次元の線は左端から右端へ向かう(先頭が左端、最後が右端)
					int n1 = polyline3d.size();

					// 折線をポリライン2dにする
					double distanceX[] = polyline3d.getX();
					double distanceY[] = polyline3d.getY();
					double distanceZ[] = polyline3d.getZ();
					for (int jj = 0; jj < n1; jj++) {
						double px = distanceX[jj] - point3dC[k].x;
						double py = distanceY[jj] - point3dC[k].y;
						double distanceN = Math.sqrt(px * px + py * py);
						polyline2d1.add(i == 0 ? -distanceN : distanceN,
								distanceZ[jj]);

						if (Math.abs(distanceN) < 1e-05) {
							centerElevation = distanceZ[jj];
						}
						polyline3D1.add(distanceX[jj], distanceY[jj],
								distanceZ[jj]);
					}
				}
			}

			// Fewer than two points leaves the 2D section null, but the station is still added
			// with its label, chainage and 3D points.
			if (polyline2d1.size() < 2) {
				polyline2d1 = null;
			}

			if (polyline2d1 != null) {
				// 昇順に整列
				polyline2d1.sortByX();

				// 近似線を作る
				if (tolerance > 0) {
					int n1 = polyline2d1.size();
					double[] coordX = polyline2d1.getX();

					boolean[] flags = new boolean[n1];
					for (int i = 0; i < n1; i++) {
						flags[i] = true;
					}

					// 中心線の点はフラグをfalseにする
					for (int i = 0; i < n1; i++) {
						boolean is0 = Geom2d.isSame(coordX[i], 0.0);
						if (is0) {
							flags[i] = false;
							break;
						}
					}

					flags[0] = false;
					flags[n1 - 1] = false;

					// 中心線の点だけ外して近似
					polyline2d1.approximate2D(tolerance, flags);
				}
			}

			String label = STATION_NUMBER_PREFIX
					+ (k + stationNoDigit);

			// Chainage and centre elevation are passed as text with three decimals.
			String distanceString = Fmt.fmt(distance[k], DECIMAL_PLACE);

			String elevation = Fmt.fmt(centerElevation, DECIMAL_PLACE);
			SIMCross smCross = new SIMCross(null, layerName, label,
					distanceString, elevation, null, polyline2d1,
					polyline3D1, smPlane, 0);

			smCross.setCoordinateIsWorldTrue();

			// 実データを追加
			smPlane.addCross(smCross);

		}

		return;
	}

	private void saveKmlFile0(String layerName,
			DataSetLayer[] dataSetLayerArray) {

		String saveKml = dxfSectionFromTin0Dialog.getSaveKml();
		if (saveKml == null || saveKml.length() == 0)
			return;

		File folderForSave = new File(saveKml);

		if (!folderForSave.exists()) {
			landReport.report(Reportable.WARNING, "KMLファイルを保存するフォルダ「" + saveKml + "」"
					+ "がありません");
			return;
		}

		String prefixName = dxfSectionFromTin0Dialog.getFileNamePrefix();
		File saveFile = new File(folderForSave, prefixName
				+ SAVE_FILE_NAME_SEPARATOR + layerName
				+ ".kml");
		// One folder holds a 縦断 placemark per tile and a 横断 placemark for every combined cross
		// piece.
		Kml kml = new Kml();
		Folder folder = kml.createAndSetFolder();
		saveKmlFile1(layerName, dataSetLayerArray, folder);

		try {
			// Any marshalling error is printed, and the save is then not reported.
			kml.marshal(saveFile);
			landReport.reportSave(saveFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return;
	}

	private void saveKmlFile1(String layerName,
			DataSetLayer[] dataSetLayerArray, Folder folder) {

		int coordSystemNumber = dxfSectionFromTin0Dialog.getCoordSystemNumber();
		// In test mode the coordinates are not treated as world coordinates.
		boolean isWorld = true;
		if (dxfSectionFromTin0Dialog.isFileOrFolderTest()) {
			isWorld = false;
		}
		for (int i = 0; i < dataSetLayerArray.length; i++) {
			int number = dataSetLayerArray[i].polyline2dC.size();
			double distanceX[] = dataSetLayerArray[i].polyline2dC.getX();
			double distanceY[] = dataSetLayerArray[i].polyline2dC.getY();

			double sx = distanceX[0];
			double sy = distanceY[0];
			double ex = distanceX[number - 1];
			double ey = distanceY[number - 1];

			Polyline3d polyline3d = getVerticalPolyline3d(
					dataSetLayerArray[i].arrayListC, sx, sy, ex, ey);
			if (polyline3d == null)
				continue;

			KMLSaveUtil.addPlacemarkPolylineToFolder(
					KML_PLACEMARK_NAME_JUDAN, true, polyline3d, isWorld,
					coordSystemNumber, folder);
		}

		boolean isFormatNo0 = dxfSectionFromTin0Dialog.isFormatNo0();
		int stationNoDigit = isFormatNo0 ? 0 : 1;

		// Uses the combined left-plus-right sections built in connectPolyline0. Stations whose
		// combination failed are null and skipped.
		for (int i = 0; i < dataSetLayerArray.length; i++) {
			ArrayList[] arrayListS = dataSetLayerArray[i].arrayListS;
			if (arrayListS == null)
				continue;
			for (int k = 0; k < arrayListS.length; k++) {
				if (arrayListS[k] == null)
					continue;

				int number = arrayListS[k].size();
				for (int index = 0; index < number; index++) {
					Polyline3d polyline3d = (Polyline3d) arrayListS[k]
							.get(index);
					// Placemarks are named 横断 plus the station number, so a station that splits
					// into several pieces gives several placemarks with the same name.
					KMLSaveUtil.addPlacemarkPolylineToFolder(
							KML_PLACEMARK_NAME_OUDAN + " "
									+ (k + stationNoDigit), true, polyline3d,
							isWorld, coordSystemNumber, folder);
				}
			}
		}

		return;
	}

	/**
	 * Widens the box by every 3D piece in the list. An empty list leaves it unchanged.
	 */
	private void expandRect3d(ArrayList arrayList, Rect3d recd) {
		int number = arrayList.size();
		for (int i = 0; i < number; i++) {
			recd.expand((Polyline3d) arrayList.get(i), true);
		}
	}

	/**
	 * 縦断の切片リストを接続し、測線の始点から終点の向きのポリラインを取得する
	 * 
	 * @param arrayList
	 * @param startX
	 * @param startY
	 * @param endX
	 * @param endY
	 * @return
	 */
	private Polyline3d getVerticalPolyline3d(ArrayList arrayList,
			double startX, double startY, double endX, double endY) {
		// No pieces means no profile. A single piece is copied, so the reverse below does not
		// change the stored piece.
		int number = arrayList.size();
		if (number == 0)
			return null;
		if (number == 1) {
			Polyline3d polyline3d0 = (Polyline3d) arrayList.get(0);
			Polyline3d polyline3d = (Polyline3d) polyline3d0.clone();
			Point3d point3d0 = polyline3d.getFirstPoint();
			Point3d point3d1 = polyline3d.getLastPoint();

			// 始点を測線の始点側に合わせる
			if (Geom2d
					.isSame(point3d0.x, point3d0.y, endX, endY, true) == true
					|| Geom2d.isSame(point3d1.x, point3d1.y, startX,
							startY, true) == true) {
				// 始点終点の入れ替え
				polyline3d.reverse();
			}

			// A piece starting at the line's end, or ending at its start, is reversed so that it
			// runs from start to end.
			return polyline3d;
		}

		// Several pieces are joined through a network sized by their plan extent and total point
		// count.
		Rect2d rect2d = new Rect2d();

		int necessaryPointCount = 0;
		for (int i = 0; i < number; i++) {
			Polyline3d polyline3d = (Polyline3d) arrayList.get(i);
			rect2d.expand(polyline3d);
			necessaryPointCount += polyline3d.size();
		}

		int listNumber = 30;
		NetWork netWork = new NetWork(rect2d, necessaryPointCount, listNumber);
		for (int i = 0; i < number; i++) {
			Polyline3d polyline3d = (Polyline3d) arrayList.get(i);
			netWork.addLink(polyline3d.size(), polyline3d.getX(),
					polyline3d.getY(), polyline3d.getZ(), polyline3d);
		}

		ArrayList pathArrayList = new ArrayList(number);
		// ネットワークの全ての経路を取得
		netWork.getAllPath(pathArrayList);

		// If the network yields exactly one path, that path is oriented like a single piece.
		int number1 = pathArrayList.size();
		if (number1 == 0) {
			ErrorLog.println("DXFSectionFromTin0Action::getVerticalPolyline3d zero size1");
			return null;
		} else if (number1 == 1) {
			NetPath netPath = (NetPath) pathArrayList.get(0);
			Polyline3d polyline3d = netPath.createPolyline3d();

			Point3d point3d0 = polyline3d.getFirstPoint();
			Point3d point3d1 = polyline3d.getLastPoint();

			// 始点を測線の始点側に合わせる
			if (Geom2d
					.isSame(point3d0.x, point3d0.y, endX, endY, true) == true
					|| Geom2d.isSame(point3d1.x, point3d1.y, startX,
							startY, true) == true) {
				// 始点終点の入れ替え
				polyline3d.reverse();
			}

			return polyline3d;
		}

		// With several paths, the first one that touches either alignment end point is returned,
		// reversed if needed. If none touches an end point, null is logged and returned.
		for (int i = 0; i < number1; i++) {
			NetPath netPath = (NetPath) pathArrayList.get(i);
			Polyline3d polyline3d = netPath.createPolyline3d();

			Point3d point3d0 = polyline3d.getFirstPoint();
			if (Geom2d
					.isSame(point3d0.x, point3d0.y, startX, startY, true) == true) {
				return polyline3d;
			} else if (Geom2d.isSame(point3d0.x, point3d0.y, endX,
					endY, true) == true) {
				// 始点終点の入れ替え
				polyline3d.reverse();
				return polyline3d;
			}

			Point3d point3d1 = polyline3d.getLastPoint();
			if (Geom2d
					.isSame(point3d1.x, point3d1.y, endX, endY, true) == true) {
				return polyline3d;
			} else if (Geom2d.isSame(point3d1.x, point3d1.y, startX,
					startY, true) == true) {
				// 始点終点の入れ替え
				polyline3d.reverse();
				return polyline3d;
			}

		}

		ErrorLog.println("DXFSectionFromTin0Action::getVerticalPolyline3d fail");
		return null;
	}

	/**
	 * Traces a boundary on each side of the line, station by station. At station 0 it takes the
	 * point 5 above the centre, or the section's outer end if there is none. At each later station
	 * it takes the 5 m point or the 30° point, whichever lies nearer the station centre. It
	 * returns early without a boundary when station 0 has no point on a side.
	 */
	private void processAvalanche0(DataSetLayer dataSetLayer, CheckInfo checkInfo) {
		boolean isTest = false;

		// 横断左側で中心より5m高い点
		Point3d point3dL = get5MeterPoint(dataSetLayer.point3dC[0].z,
				dataSetLayer.arrayListL[0]);

		// 横断右側で中心より5m高い点
		Point3d point3dR = get5MeterPoint(dataSetLayer.point3dC[0].z,
				dataSetLayer.arrayListR[0]);

		// 5m地点がなければ横断の端点を取得
		if (point3dL == null) {
			// A station half with no draped pieces gives null here, and that stops the boundary at
			// the checks below.
			point3dL = getLastPoint(dataSetLayer.arrayListL[0]);
		}

		if (point3dR == null) {
			point3dR = getLastPoint(dataSetLayer.arrayListR[0]);
		}

		if (point3dL == null) {
			return;
		}
		if (isTest == true) {
			consecutiveConfirm++;
			checkInfo.addInfo(consecutiveConfirm, dataSetLayer.layerName
					+ " " + AVALANCHE_NAME + " 左5m 1", point3dL, point3dL);
		}

		if (point3dR == null) {
			return;
		}

		if (isTest == true) {
			consecutiveConfirm++;
			checkInfo.addInfo(consecutiveConfirm, dataSetLayer.layerName
					+ " " + AVALANCHE_NAME + " 右5m 1", point3dR, point3dR);
		}

		// The first entry of each boundary list is station 0's point.
		ArrayList arrayListL = new ArrayList(dataSetLayer.arrayListL.length);
		ArrayList arrayListR = new ArrayList(dataSetLayer.arrayListR.length);

		arrayListL.add(point3dL);
		arrayListR.add(point3dR);

		// ii is always i − 1, so the 30° ray starts from the previous station's boundary point and
		// uses the previous station's cross line.
		int ii = 0;
		for (int i = 1; i < dataSetLayer.arrayListL.length; i++) {
			Point3d point3dLC = null;
			Point3d point3dRC = null;

			Point3d point3dLS = get5MeterPoint(dataSetLayer.point3dC[i].z,
					dataSetLayer.arrayListL[i]);
			Point3d point3dRS = get5MeterPoint(dataSetLayer.point3dC[i].z,
					dataSetLayer.arrayListR[i]);
			if (isTest == true) {
				if (point3dLS != null) {
					consecutiveConfirm++;
					checkInfo.addInfo(consecutiveConfirm,
							dataSetLayer.layerName + " " + AVALANCHE_NAME
									+ " 左5m " + (i + 1), point3dLS, point3dLS);
				}
				if (point3dRS != null) {
					consecutiveConfirm++;
					checkInfo.addInfo(consecutiveConfirm,
							dataSetLayer.layerName + " " + AVALANCHE_NAME
									+ " 右5m " + (i + 1), point3dRS, point3dRS);
				}
			}

			// 角点取得
			// 左
			point3dLC = get30DegreePoint(true, point3dL,
					dataSetLayer.polyline2dL[ii], dataSetLayer.arrayListL[i]);

			// 右
			point3dRC = get30DegreePoint(false, point3dR,
					dataSetLayer.polyline2dR[ii], dataSetLayer.arrayListR[i]);
			if (isTest == true) {
				if (point3dLC != null) {
					consecutiveConfirm++;
					checkInfo.addInfo(consecutiveConfirm,
							dataSetLayer.layerName + " " + AVALANCHE_NAME
									+ " 左30度 " + (i + 1), point3dLC, point3dLC);
				}
				if (point3dRC != null) {
					consecutiveConfirm++;
					checkInfo.addInfo(consecutiveConfirm,
							dataSetLayer.layerName + " " + AVALANCHE_NAME
									+ " 右30度 " + (i + 1), point3dRC, point3dRC);
				}
			}

			// 横断の始点に近い方を採用
			if (point3dLS != null && point3dLC != null) {
				// The first point of a cross line is the station centre, so squared distances are
				// enough to choose the nearer candidate. If both candidates are missing, the
				// section's last point is used.
				Point2d point2d0 = dataSetLayer.polyline2dL[i].getFirstPoint();
				double x = point3dLS.x - point2d0.x;
				x = x * x;
				double y = point3dLS.y - point2d0.y;
				y = y * y;
				double distance = x + y;

				x = point3dLC.x - point2d0.x;
				x = x * x;
				y = point3dLC.y - point2d0.y;
				y = y * y;
				double distance1 = x + y;

				point3dLS = distance1 < distance ? point3dLC : point3dLS;
			} else if (point3dLS == null && point3dLC != null) {
				point3dLS = point3dLC;
			} else if (point3dLS == null && point3dLC == null) {
				point3dLS = getLastPoint(dataSetLayer.arrayListL[i]);
			}

			// 右も
			if (point3dRS != null && point3dRC != null) {
				Point2d point2d0 = dataSetLayer.polyline2dR[i].getFirstPoint();
				double x = point3dRS.x - point2d0.x;
				x = x * x;
				double y = point3dRS.y - point2d0.y;
				y = y * y;
				double distance = x + y;

				x = point3dRC.x - point2d0.x;
				x = x * x;
				y = point3dRC.y - point2d0.y;
				y = y * y;
				double distance1 = x + y;

				point3dRS = distance1 < distance ? point3dRC : point3dRS;
			} else if (point3dRS == null && point3dRC != null) {
				point3dRS = point3dRC;
			} else if (point3dRS == null && point3dRC == null) {
				point3dRS = getLastPoint(dataSetLayer.arrayListR[i]);
			}

			// The chosen points become the start points for the next station.
			arrayListL.add(point3dLS);
			arrayListR.add(point3dRS);

			point3dL = point3dLS;
			point3dR = point3dRS;

			ii++;
		}

		// 左側
		int number = arrayListL.size();
		// A boundary polyline needs more than two points, so at least three stations. It is stored
		// for the plan DXF and added to checkInfo.
		if (number > 2) {
			Polyline3d aval3d = new Polyline3d(number);
			for (int i = 0; i < number; i++) {
				aval3d.add((Point3d) arrayListL.get(i));
			}

			dataSetLayer.avalancheL = aval3d;
			String layer0Name = dataSetLayer.layerName + " " + AVALANCHE_NAME;

			consecutiveConfirm++;
			checkInfo
					.addInfo(consecutiveConfirm, layer0Name, aval3d,
							aval3d.getFirstPoint(), aval3d);
		}

		// 右側
		number = arrayListR.size();
		if (number > 2) {
			Polyline3d aval3d = new Polyline3d(number);
			for (int i = 0; i < number; i++) {
				aval3d.add((Point3d) arrayListR.get(i));
			}

			dataSetLayer.avalancheR = aval3d;
			String layer0Name = dataSetLayer.layerName + " " + AVALANCHE_NAME;

			consecutiveConfirm++;
			checkInfo
					.addInfo(consecutiveConfirm, layer0Name, aval3d,
							aval3d.getFirstPoint(), aval3d);
		}

	}

	/**
	 * 中心の標高値より5m高い標高となる横断折れ線上の座標を取得
	 * 
	 * @param verticalElev
	 * @param arrayList
	 * @return
	 */
	private Point3d get5MeterPoint(double verticalElev, ArrayList arrayList) {
		// Null or empty input gives null.
		if (arrayList == null || arrayList.isEmpty())
			return null;

		// Target elevation = centre + 5. Example: centre 100, segment from 102 up to 110 gives t =
		// (105 − 102) / 8 = 0.375 along the segment.
		double height = verticalElev + AVALANCHE_HEIGHT;
		int number = arrayList.size();
		for (int i = 0; i < number; i++) {

			Polyline3d targetAttrPolyline3d = (Polyline3d) arrayList.get(i);
			int p1 = targetAttrPolyline3d.size();
			double[] distanceX = targetAttrPolyline3d.getX();
			double[] distanceY = targetAttrPolyline3d.getY();
			double[] distanceZ = targetAttrPolyline3d.getZ();
			int ii = 0;
			for (int j = 1; j < p1; j++) {
				// Only segments that climb from below to above the target match, and flat segments
				// are ignored to avoid dividing by zero. The first match across the pieces, in
				// list order, is returned.
				if (distanceZ[ii] <= height && height <= distanceZ[j]) {
					double distanceX0 = distanceX[j] - distanceX[ii];
					double distanceY0 = distanceY[j] - distanceY[ii];
					double z = distanceZ[j] - distanceZ[ii];

					// 線分と標高値が同じ線分は点として処理しない
					if (z != 0) {
						double distance3 = (height - distanceZ[ii]) / z;

						return new Point3d(distanceX[ii] + distanceX0
								* distance3, distanceY[ii] + distanceY0
								* distance3, distanceZ[ii] + z * distance3);
					}
				}
				ii++;
			}
		}

		return null;

	}

	/**
	 * Returns the last point of the last piece, the outer end of a section half. Null or empty
	 * input gives null.
	 */
	private Point3d getLastPoint(ArrayList arrayList) {
		if (arrayList == null || arrayList.isEmpty())
			return null;

		Polyline3d polyline3d = (Polyline3d) arrayList.get(arrayList.size() - 1);
		return polyline3d.getLastPoint();
	}

	/**
	 * 角度30°点を取得
	 * 
	 * @param flag
	 *            　true 左　false 右
	 * @param point3d0
	 *            開始点 線上の点
	 * @param polyline2d
	 *            横断測線
	 * @param arrayList
	 *            横断のポリライン
	 * @return
	 */
	private Point3d get30DegreePoint(boolean flag, Point3d point3d0,
			Polyline2d polyline2d, ArrayList arrayList) {
		// crossPitch × 100 sets the ray length. Example: pitch 20 gives 2000.
		if (arrayList == null || arrayList.isEmpty())
			return null;
		double crossPitch = dxfSectionFromTin0Dialog.getCrossPitch();

		int number = polyline2d.size();
		double distanceX[] = polyline2d.getX();
		double distanceY[] = polyline2d.getY();

		// The start point's distance from the previous cross line's centre is used to place a
		// perpendicular of that cross line, on the side opposite to flag.
		double px = point3d0.x - distanceX[0];
		double py = point3d0.y - distanceY[0];

		double distance = Math.sqrt(px * px + py * py);

		boolean can = Geom2d.getPerpendicularPoint(number, distanceX, distanceY,
				distance, !flag, crossPitch * 100.0);

		if (can == false) {
			return null;
		}

		double pX = Geom2d.intersectionX;
		double pY = Geom2d.intersectionY;

		// The vector to the perpendicular's end is turned by +30° on the left and −30° on the
		// right with the standard 2D rotation about the start point.
		px = pX - point3d0.x;
		py = pY - point3d0.y;

		distance = Math.sqrt(px * px + py * py);

		// 左右で回転の向きを変えて30°回転させる
		double cos1 = flag == true ? Math.cos(AVALANCHE_RADIAN) : Math
				.cos(-AVALANCHE_RADIAN);
		double sin1 = flag == true ? Math.sin(AVALANCHE_RADIAN) : Math
				.sin(-AVALANCHE_RADIAN);
		double peix = px * cos1 - py * sin1 + point3d0.x;
		double peiy = px * sin1 + py * cos1 + point3d0.y;

		int n1 = arrayList.size();
		// The first piece of the current section that the rotated ray crosses supplies the point.
		// If no piece is crossed, null is returned after logging.
		for (int i = 0; i < n1; i++) {
			Polyline3d polyline3d = (Polyline3d) arrayList.get(i);
			Point3d ip2 = polyline3d.getIntersection(point3d0.x, point3d0.y,
					peix, peiy);
			if (ip2 != null) {
				return ip2;
			}
		}

		Chk.wrt("DXFSectionFromTin0Action::getAnglePoint fail");
		return null;
	}

	/**
	 * TINから切り出したポリラインを受け取るコールバックメソッド
	 * 
	 * @param polyline3d
	 * @param obj
	 */
	@Override
	public void addPolyline(Polyline3d polyline3d, Object obj) {
		// Pieces with fewer than two points are dropped. arrayListSection must be non-null
		// whenever the tile calls back, which process04 ensures.
		if (polyline3d.size() >= 2) {
			arrayListSection.add(polyline3d);
		}

	}

	/**
	 * Reads the alignment from DXF or from KML, or wraps the selected polyline as a one-layer
	 * DXFData named after the open-file path. Each failure shows a warning or writes a log and
	 * returns null.
	 */
	private DXFData createDxfData() {
		if (dxfSectionFromTin0Dialog.isAcquisitionLineDxf()) {
			String fileName = dxfSectionFromTin0Dialog.getOpenDxf();
			File fileDxf = new File(fileName);
			if (!fileDxf.exists()) {
				appMediator.showWarningDialog(fileDxf.getAbsolutePath()
						+ "がありません");
				return null;
			}
			DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(fileDxf,
					appMediator);
			if (dxfData == null)
				return null;
			return dxfData;
		}

		// KML lines are converted using the dialog's coordinate system number.
		if (dxfSectionFromTin0Dialog.isAcquisitionLineKml()) {
			String fileName = dxfSectionFromTin0Dialog.getOpenDxf();
			File fileKml = new File(fileName);
			if (!fileKml.exists()) {
				appMediator.showWarningDialog(fileKml.getAbsolutePath()
						+ "がありません");
				return null;
			}
			return KMLOpenUtil.createDxfFromKml0(fileKml,
					dxfSectionFromTin0Dialog.getCoordSystemNumber(), 0.0,
					landReport);
		}

		if (dxfSectionFromTin0Dialog.isAcquisitionLineTmp()) {
			Polyline3d selectedPolyline = appMediator.getSelectManager()
					.getSelectedPolyline();
			if (selectedPolyline == null) {
				appMediator.showWarningDialog("選択されているポリラインんがありません");
				return null;
			}
			return DXFDataUtil.createDxfData(DXFLayerUtil
					.getLayerNameFromPath(dxfSectionFromTin0Dialog.getOpenDxf()),
					selectedPolyline);
		}

		ErrorLog.println("DXFSectionFromTin0Action::createDxfData unknown");
		return null;
	}

	/**
	 * Holds one tile's results for one alignment: the plan lines, the draped pieces at the centre
	 * and at each station, the combined sections, and the boundary lines. All per-station arrays
	 * share one index.
	 */
	private class DataSetLayer {
		// レイヤ名
		String layerName;

		// 測線
		Polyline2d polyline2dC;
		/**
		 * Two-point plan segments from each station centre out to the left and right ends.
		 */
		Polyline2d[] polyline2dL;
		Polyline2d[] polyline2dR;

		// 中心・左・右の標高値つきポリライン
		ArrayList arrayListC;
		/**
		 * Lists of draped pieces: one list for the centre line and one per station half.
		 */
		ArrayList[] arrayListL;
		ArrayList[] arrayListR;
		ArrayList arrayListS[];// LとRからできる標高値つきの横断
		// 横断測線の中心点
		Point3d point3dC[];
		// 横断測線の距離
		double distance[];

		// 危害のおそれのある土地の区域
		Polyline3d avalancheL;
		Polyline3d avalancheR;

		/**
		 * The per-station arrays are filled in later by setCrossSectionSegment1.
		 */
		public DataSetLayer(String layerName, Polyline2d polyline2dC) {
			// 線形名
			this.layerName = layerName;

			this.arrayListC = new ArrayList(1000);

			this.polyline2dC = polyline2dC;
		}

		/**
		 * Joins touching pieces in every list, then builds arrayListS, one combined section per
		 * station index.
		 */
		void connectPolyline0() {
			// 中心線
			arrayListC = connectPolyline1(arrayListC);
			// 左
			for (int i = 0; i < arrayListL.length; i++) {
				arrayListL[i] = connectPolyline1(arrayListL[i]);
			}
			// 右
			for (int i = 0; i < arrayListR.length; i++) {
				arrayListR[i] = connectPolyline1(arrayListR[i]);
			}

			// 横断の最大の長さの配列にする
			int p2 = arrayListL.length > arrayListR.length ? arrayListL.length
					: arrayListR.length;

			// arrayListL and arrayListR have the same length, so each station gets both halves.
			arrayListS = new ArrayList[p2];
			for (int i = 0; i < arrayListS.length; i++) {
				ArrayList listL = i < arrayListL.length ? arrayListL[i] : null;
				ArrayList listR = i < arrayListR.length ? arrayListR[i] : null;
				arrayListS[i] = connectPolylineSection(listL, listR);
			}

			return;
		}

		private ArrayList connectPolyline1(ArrayList arrayList) {
			if (arrayList == null)
				return arrayList;
			// Lists with fewer than two pieces, and lists whose connection fails, are returned
			// unchanged.
			if (arrayList.size() < 2)
				return arrayList;

			Polyline3d[] polyline3dArray = NetUtil
					.getConnectedPolyline3d(arrayList);
			if (polyline3dArray == null)
				return arrayList;

			ArrayList arrayList1 = new ArrayList(polyline3dArray.length);
			for (int i = 0; i < polyline3dArray.length; i++) {
				arrayList1.add(polyline3dArray[i]);
			}
			return arrayList1;
		}

		/**
		 * 左右の横断を連結する
		 * 
		 * @param listL
		 * @param listR
		 * @return
		 */
		private ArrayList connectPolylineSection(ArrayList listL, ArrayList listR) {
			ArrayList arrayList1 = new ArrayList(100);
			if (listL != null) {
				int n1 = listL.size();
				for (int i = 0; i < n1; i++) {
					Polyline3d polyline3d = (Polyline3d) listL.get(i);
					// Left pieces are reversed in place, so the objects also held in arrayListL
					// now run from the outer end to the centre. They are followed by the right
					// pieces, so the joined section runs from left to right.
					polyline3d.reverse();
					arrayList1.add(polyline3d);
				}
			}
			if (listR != null) {
				int n1 = listR.size();
				for (int i = 0; i < n1; i++) {
					arrayList1.add((Polyline3d) listR.get(i));
				}
			}

			// Returns null when the pieces cannot be connected. saveKmlFile1 skips such stations.
			Polyline3d[] polyline3dArray = NetUtil
					.getConnectedPolyline3d(arrayList1);
			if (polyline3dArray == null)
				return null;

			arrayList1 = new ArrayList(polyline3dArray.length);
			for (int i = 0; i < polyline3dArray.length; i++) {
				arrayList1.add(polyline3dArray[i]);
			}
			return arrayList1;

		}

	}
}
