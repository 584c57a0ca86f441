/*
 * Reads every DXF file in a chosen folder, pairs the base and reference cross-section polylines in
 * each, and writes erosion and deposition areas to two CSV files and a check DXF drawing.
 * processDialog collects the folder, output paths and layer names through the dialog. process00
 * then runs process01 and process02, which open both CSV streams and the check DXF and pass each
 * .dxf file to process03. process03 sorts the polylines, station texts and TP lines of each layer
 * from top to bottom by Y and pairs them by index; process10 writes one row for the whole section,
 * and process20 runs only where a TP line exists, writing one row per vertical cell and drawing
 * the section. Both classify regions from createNetPolygon as erosion when the base line passes
 * above them, and as deposition otherwise. The field dxf_section_offset is shared state that
 * places each drawn section a fixed pitch further along in the check DXF.
 */
package ixdefen.main.dxf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.TextPlacing;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * appMediator, landReport, hasLicense and consecutiveChecked are not declared here and come from
 * WelraTroAction.
 */
public class DXFToDiffCsvAction extends WelraTroAction {


	private static final long serialVersionUID = 1L;

	/**
	 * Menu label, also the title of the dialogs this action shows; it reads "erosion and
	 * deposition CSV from DXF".
	 */
	private static final String MENU_NAME = "DXFから浸食・堆積CSV";


	/**
	 * Y scale applied to both section polylines in process20 after the TP shift; the dialog's
	 * elevation limits are compared in this scaled frame.
	 */
	private static final double SCALING_RATIO_Y = 0.1;
	/**
	 * Margin by which each cell from createBetweenCell reaches below elevationMin and above
	 * elevationMax, so polygon parts outside the two limit lines still fall inside the cell; e.g.
	 * min -2 and max 3 give a cell from -102 to 103.
	 */
	private static final double ELEVATION_OFFSET = 100.0;


	/**
	 * The five layers added to the check DXF; the names mean base, reference, deposition, erosion
	 * and TP.
	 */
	private static final String LAYER_NAME_BAS = "基準";
	private static final String LAYER_NAME_REF = "参照";
	private static final String LAYER_NAME_OVER = "堆積";
	private static final String LAYER_NAME_UNDER = "侵食";
	private static final String LAYER_NAME_TP = "TP";

	/**
	 * Added to dxf_section_offset after each section that process20 draws.
	 */
	private static final double DXF_SECTION_PITCH = 25.0;
	private static final double DXF_SECTION_SHIFT = 1.0; //DXFで上下に何メートルずらすか

	private DXFToDiffCsvDialog dxfToDiffCsvDialog;
	/**
	 * Position of the current section in the check DXF; reset in processDialog, advanced only in
	 * process04, and read by addPolylineToCheckDxf and by the label in process20; e.g. the third
	 * drawn section sits at 50.
	 */
	private double dxf_section_offset = 0.0;



	/**
	 * paidEnabled becomes hasLicense, which asks for confirmation before the dialog and is passed
	 * as the noLicense flag when the check DXF is written.
	 */
	public DXFToDiffCsvAction(boolean paidEnabled, AppMediator am) {
		super(MENU_NAME, am);
		hasLicense = paidEnabled;
	}

	@Override
	public boolean processDialog() {

		// Without a license the user may still go on after confirming that part of the data will
		// not be written; declining cancels the action.
		if (! hasLicense) {
			if (! appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが出力されません")) {
				return false;
			}
		}


		LandFrame landFrame = appMediator.getLandFrame();

		// Reset on every run so the drawn sections start again at zero.
		dxf_section_offset = 0.0;

		// The dialog is built, packed and centred once, then reused; later runs only re-initialize
		// it.
		if (dxfToDiffCsvDialog == null) {
			dxfToDiffCsvDialog = new DXFToDiffCsvDialog(MENU_NAME, appMediator);
			dxfToDiffCsvDialog.initialize();
			dxfToDiffCsvDialog.pack();
			dxfToDiffCsvDialog.setLocationToCenter(landFrame);
		} else {
			dxfToDiffCsvDialog.initialize();
		}
		dxfToDiffCsvDialog.setVisible(true);
		if (dxfToDiffCsvDialog.isOK() == false) {
			return false;
		}
		String sf = dxfToDiffCsvDialog.getOpenDxf();
		File dxfDir = new File(sf);

		// A bad path is rejected here, before the report panel opens; process01 checks the folder
		// again when the work runs.
		if (dxfDir.exists() == false) {
			appMediator.showWarningDialog(MENU_NAME, sf + "がありません");
			return false;
		}
		if (dxfDir.isDirectory() == false) {
			appMediator.showWarningDialog(MENU_NAME, sf + "はフォルダではありません");
			return false;
		}

		appMediator.popReportPanel();
		return true;
	}

	@Override
	public boolean process00(CheckInfo bas, CheckInfo ref, Rect3d rectLand) {
		// Returns true even when process01 stops on a bad folder or a failed write, which
		// process01 reports itself.
		process01(bas, ref, rectLand);
		return true;
	}

	private void process01(CheckInfo bas, CheckInfo ref, Rect3d rectLand) {

		String sf = dxfToDiffCsvDialog.getOpenDxf();
		File dxfDir = new File(sf);

		if (dxfDir.exists() == false) {
			appMediator.showWarningDialog(MENU_NAME, sf + "がありません");
			return;
		}
		if (dxfDir.isDirectory() == false) {
			appMediator.showWarningDialog(MENU_NAME, sf + "はフォルダではありません");
			return;
		}

		// The first path gets one row per section and the second one row per cell; the check DXF
		// is named after the second.
		String save0 = dxfToDiffCsvDialog.getSaveCsv0();
		String save1 = dxfToDiffCsvDialog.getSaveCsv1();

		process02(dxfDir, new File(save0), new File(save1), bas, ref);

	}

	private void process02(File dxfDir, File cvsFile0, File cvsFile1, CheckInfo bas, CheckInfo ref) {

		// listFiles gives null when the path cannot be listed as a folder; an empty folder gives
		// an empty array, so only the headers are written.
		File[] fs = dxfDir.listFiles();
		if (fs == null) {
			appMediator.showWarningDialog(MENU_NAME, dxfDir.getAbsolutePath() + "にはファイルがありません");
			return;
		}

		// The check DXF goes next to the second CSV under the same name with a .dxf extension,
		// e.g. out/cells.csv gives out/cells.dxf.
		File dxfDir2 = cvsFile1.getParentFile();
		String sta = StringUtil.getBodyName(cvsFile1.getName());
		File fDxf = new File(dxfDir2, sta + ".dxf");


		// Initial extent of the check DXF; updateDataRect is called on it before the write.
		Rect3d rectLand = new Rect3d(-1.0, -1.0, -1.0, 1.0, 1.0, 1.0);
		DXFData checkDxf = new DXFData(rectLand, fDxf.getName(), fDxf.getAbsolutePath());

		checkDxf.addLayer(LAYER_NAME_BAS, 6, 0);
		checkDxf.addLayer(LAYER_NAME_REF, 5, 0);
		checkDxf.addLayer(LAYER_NAME_OVER, 2, 0);
		checkDxf.addLayer(LAYER_NAME_UNDER, 4, 0);
		checkDxf.addLayer(LAYER_NAME_TP, 9, 0);

		try {
			FileOutputStream fos0 = new FileOutputStream(cvsFile0);
			FileOutputStream fos1 = new FileOutputStream(cvsFile1);
			BufferedOutputStream bos0 = new BufferedOutputStream(fos0);
			BufferedOutputStream bos1 = new BufferedOutputStream(fos1);
			PrintStream ps0 = new PrintStream(bos0);
			PrintStream ps1 = new PrintStream(bos1);
			// Columns: file name, order, station NO, erosion, deposition, erosion polygon count,
			// deposition polygon count, in the order process10 writes them.
			ps0.println("ファイル名,順番,NO,侵食,堆積,侵食のポリゴン数,堆積のポリゴン数");
			// Columns: file name, order, station NO, cell width, erosion, deposition, in the order
			// process20 writes them.
			ps1.println("ファイル名,順番,NO,幅,侵食,堆積");

			consecutiveChecked = 0;

			for (int ii = 0; ii < fs.length; ii++) {

				// Only files with a dxf extension are read, in the order listFiles returns, which
				// the platform does not guarantee to be sorted.
				if (! StringUtil.isSameExtension(fs[ii].getName(), "dxf")) {
					continue;
				}
				process03(fs[ii], ps0, ps1, checkDxf, bas, ref);
			}
			// Closing flushes the buffered streams; the save reports follow only when both files
			// opened.
			ps0.close();
			ps1.close();

			landReport.report(Reportable.REPORT, cvsFile0.getAbsolutePath() + "を保存しました");
			landReport.report(Reportable.REPORT, cvsFile1.getAbsolutePath() + "を保存しました");

		} catch (FileNotFoundException e) {
			// Reached when either CSV cannot be opened, e.g. while another program holds it; the
			// check DXF is still written below.
			landReport.report(Reportable.WARNING, "保存しようとしているファイルが開かれていませんか?");
			Chk.wrt("DXFToDiffCsvAction::process02 FileNotFoundException [" + cvsFile0.getAbsolutePath() + "]");
		}

		// Runs whether or not the CSVs were written, so the check DXF holds whatever sections were
		// drawn.
		checkDxf.updateDataRect();
		boolean noLicense = !hasLicense;
		checkDxf.writeToFile(fDxf.getAbsolutePath(), null, noLicense, landReport);

	}

	private boolean process03(File file, PrintStream ps0, PrintStream ps1, DXFData checkDxf,
		CheckInfo bas, CheckInfo ref) {


		// A null result means the read failed, and the file is skipped with a warning.
		DXFData dxf = DXFReadAction.process4(file, false, 5.0, false,
			   false, false, null,
			   -9, false, false, 0.0, false,
			   false, false, false, MENU_NAME, appMediator);

		if (dxf == null) {
			appMediator.showWarningDialog(file.getAbsolutePath() + "のリードに失敗しました");
			return false;
		}
		landReport.report(Reportable.REPORT, file.getAbsolutePath() + "をリードしました");


		String sLayerBas = dxfToDiffCsvDialog.getLayerBas();
		String sLayerRef = dxfToDiffCsvDialog.getLayerRef();
		String sLayerSta = dxfToDiffCsvDialog.getLayerSta();
		String sLayerTp0 = dxfToDiffCsvDialog.getLayerTp0();

		// Both polyline layers are required; each is sorted top to bottom by mean Y so that the
		// ii-th base line pairs with the ii-th reference line.
		DXFPolyline[] dxfPolylineBas = getSectionPolylineFromDxf(dxf, sLayerBas, file);
		DXFPolyline[] dxfPolylineRef = getSectionPolylineFromDxf(dxf, sLayerRef, file);
		if (dxfPolylineBas == null || dxfPolylineRef == null) {
			return false;
		}

		Chk.wrt("DXFToDiffCsvAction::process03 dxfPolylineBas " + dxfPolylineBas.length);
		Chk.wrt("DXFToDiffCsvAction::process03 dxfPolylineRef " + dxfPolylineRef.length);

		// A count mismatch skips the whole file because sections are paired by index.
		if (dxfPolylineBas.length != dxfPolylineRef.length) {
			landReport.report(Reportable.REPORT, file.getAbsolutePath() + "の2レイヤのポリライン数が異なります");
			return false;
		}

		// Station texts and TP lines are optional; a missing layer only leaves the NO column empty
		// or the section without cells.
		DXFText[] dxfTextSta = getSectionTextFromDxf(dxf, sLayerSta, file);
		if (dxfTextSta == null) {
			Chk.wrt("DXFToDiffCsvAction::process03 null dxfTextSta");
		} else {

			Chk.wrt("DXFToDiffCsvAction::process03 dxfTextSta " + dxfTextSta.length);
		}

		DXFLine[] dxfLineTp0 = getSectionLineFromDxf(dxf, sLayerTp0, file);
		if (dxfLineTp0 == null) {
			Chk.wrt("DXFToDiffCsvAction::process03 null dxfLineTp0");
		} else {

			Chk.wrt("DXFToDiffCsvAction::process03 dxfLineTp0 " + dxfLineTp0.length);
		}


		for (int ii = 0; ii < dxfPolylineBas.length; ii++) {

			// e.g. with three polylines and two NO texts, the third section gets no text.
			DXFText dxfText = null;
			if (dxfTextSta != null && dxfTextSta.length > ii) {
				dxfText = dxfTextSta[ii];
			}

			DXFLine dxfLine = null;
			if (dxfLineTp0 != null && dxfLineTp0.length > ii) {
				dxfLine = dxfLineTp0[ii];
			}

			process04(ii, dxfPolylineBas[ii], dxfPolylineRef[ii], dxfText, dxfLine, file, ps0, ps1, checkDxf, bas, ref);

		}
		return true;
	}

	private void process04(int ii, DXFPolyline dxfPolylineBas, DXFPolyline dxfPolylineRef, DXFText dxfText,
	DXFLine dxfLine,
	File file, PrintStream ps0, PrintStream ps1, DXFData checkDxf,
		CheckInfo bas, CheckInfo ref) {


		process10(ii, dxfPolylineBas, dxfPolylineRef, dxfText, file, ps0, bas, ref);

		// Only sections with a TP line are cut into cells and drawn; the offset then advances, so
		// skipped sections leave no gap in the check DXF.
		if (dxfLine != null) {
			landReport.report(Reportable.REPORT, file.getName() + "の" + (ii + 1) + "番目のTP0.0のラインの位置 " + dxfLine.getInitY());
			process20(ii, dxfPolylineBas, dxfPolylineRef, dxfText, dxfLine, file, ps1, checkDxf, bas, ref);
			dxf_section_offset += DXF_SECTION_PITCH;
		} else {
			landReport.report(Reportable.WARNING, file.getName() + "の" + (ii + 1) + "番目のTP0.0のラインがありません");
		}
	}

	private void process10(int ii, DXFPolyline dxfPolylineBas, DXFPolyline dxfPolylineRef, DXFText dxfText,
	File file, PrintStream ps0,
		CheckInfo bas, CheckInfo ref) {

		// Works on the raw DXF coordinates, without the TP shift and Y scaling that process20
		// applies.
		Polyline3d polyline3dBas = dxfPolylineBas.createPolyline3d();
		Polyline3d polyline3dRef = dxfPolylineRef.createPolyline3d();
		boolean createPolygon = false;
		NetPolygon[] netPolygon = createNetPolygon(polyline3dBas, polyline3dRef, createPolygon);
		if (netPolygon == null) {
			Chk.wrt("DXFToDiffCsvAction::process10 null netPolygon");
			return;
		}
		Chk.wrt("DXFToDiffCsvAction::process10 netPolygon.length=" + netPolygon.length);

		double areaOver = 0.0;
		double areaUnder = 0.0;

		int countOver = 0;
		int countUnder = 0;

			for (int jj = 0; jj < netPolygon.length; jj++) {

				Polyline3d polygonPolyline3d = netPolygon[jj].createPolyline3d();

				double area = polygonPolyline3d.getArea2D();
				// The raw area is divided by 10, while process20 scales Y by SCALING_RATIO_Y
				// before measuring; e.g. a region of 42.0 counts as 4.2.
				area /= 10.0;

				//中心点を求める
				Point3d centerPoint = TextPlacing.getInsidePoint(polygonPolyline3d.size(),
					polygonPolyline3d.getX(), polygonPolyline3d.getY(), polygonPolyline3d.getZ());

				// getInsidePoint may return null; such a polygon is logged and added to neither
				// total.
				if (centerPoint == null) {
					ErrorLog.println("DXFToDiffCsvAction::process10 null center point");
					continue;
				}

				// A vertical segment runs from the inside point up 1000 units; if it crosses the
				// base line, the region lies below the base and counts as erosion. e.g. a base at
				// y=5 above a point at y=3 gives a hit. A base more than 1000 units above the
				// point is missed, and the region counts as deposition.
				Point3d upperPoint = polyline3dBas.getIntersection(centerPoint.x, centerPoint.y, centerPoint.x,
					centerPoint.y + 1000.0);
				if (upperPoint != null) {
					//交点があるので、落ち込んでいる
					areaUnder += area;
					countUnder++;
				} else {
					areaOver += area;
					countOver++;
				}
			}

		// One row per section, with erosion before deposition as in the header; the NO column
		// stays empty when no station text pairs with the section.
		ps0.print(file.getName());
		ps0.print(",");
		ps0.print(ii + 1);
		ps0.print(",");

		if (dxfText != null) {
			ps0.print(dxfText.getString());
		}
		ps0.print(",");

		ps0.print(Fmt.fmt(areaUnder, 2));
		ps0.print(",");
		ps0.print(Fmt.fmt(areaOver, 2));
		ps0.print(",");

		ps0.print(countUnder);
		ps0.print(",");
		ps0.print(countOver);

		ps0.println();
	}


	private void process20(int ii, DXFPolyline dxfPolylineBas, DXFPolyline dxfPolylineRef, DXFText dxfText,
	DXFLine dxfLine,
	File file, PrintStream ps1, DXFData checkDxf,
		CheckInfo bas, CheckInfo ref)
	{

		double shiftY = dxfLine.getInitY();
		// The TP line's start Y becomes zero; e.g. TP at y=120 and a point at y=135 give 15 after
		// the shift and 1.5 after scaling.
		Chk.wrt("DXFToDiffCsvAction::process20 shiftY=" + shiftY);

		Polyline3d polyline3dBas = dxfPolylineBas.createPolyline3d();
		Polyline3d polyline3dRef = dxfPolylineRef.createPolyline3d();

		//TP=0.0にする
		polyline3dBas.shiftY(-shiftY);
		polyline3dRef.shiftY(-shiftY);

		//y方向を縮める
		polyline3dBas.scaleY(SCALING_RATIO_Y);
		polyline3dRef.scaleY(SCALING_RATIO_Y);

		//余分な点を除く
		boolean[] usesLowerLimitForDifferenceZ = null;
		Point3d closePolyPoint3d = null;
		// Runs after scaling, so the tolerance 0.00001 is in scaled units; both lines are thinned
		// before they are drawn and intersected.
		polyline3dBas.approximate2D(0.00001, usesLowerLimitForDifferenceZ ,
		  true, closePolyPoint3d); //Z軸は見ない
		polyline3dRef.approximate2D(0.00001, usesLowerLimitForDifferenceZ ,
		  true, closePolyPoint3d); //Z軸は見ない

		//DXFに最大と最小の勾配のラインを追加
		double elevationMax = dxfToDiffCsvDialog.getElevationMax();
		// The dialog values are used as they are, in the shifted and scaled frame, so they mean
		// scaled heights above TP.
		double elevationMin = dxfToDiffCsvDialog.getElevationMin();

		addPolylineToCheckDxf(polyline3dBas, LAYER_NAME_BAS, false, checkDxf);
		addPolylineToCheckDxf(polyline3dRef, LAYER_NAME_REF, false, checkDxf);



		// The base line's end points set the x span of the two limit lines drawn on the TP layer.
		Point3d firstPoint = polyline3dBas.getFirstPoint();
		Point3d lastPoint = polyline3dBas.getLastPoint();

		Polyline3d polyline3dMax = new Polyline3d(2);
		Polyline3d polyline3dMin = new Polyline3d(2);
		polyline3dMax.add(firstPoint.x, elevationMax, -999.0);
		polyline3dMax.add(lastPoint.x, elevationMax, -999.0);
		polyline3dMin.add(firstPoint.x, elevationMin, -999.0);
		polyline3dMin.add(lastPoint.x, elevationMin, -999.0);

		addPolylineToCheckDxf(polyline3dMax, LAYER_NAME_TP, false, checkDxf);
		addPolylineToCheckDxf(polyline3dMin, LAYER_NAME_TP, false, checkDxf);

		// The label shows the file name and 1-based section order at the current offset, which is
		// not yet advanced for this section.
		checkDxf.addText(file.getName() + " " + (ii + 1), "0", firstPoint.x, dxf_section_offset,
			 0.0, 1.0, 1.0, 0.0, false, "0", 256);

		Rect2d rect2dBas = new Rect2d();
		Rect2d rect2dRef = new Rect2d();
		rect2dBas.expand(polyline3dBas);
		rect2dRef.expand(polyline3dRef);
		// Cells are only cut where both lines' bounding boxes overlap; a null overlap leaves the
		// section drawn but without CSV rows.
		Rect2d rect2dCommon = rect2dBas.getIntersection(rect2dRef);
		if (rect2dCommon == null) {
			ErrorLog.println("DXFToDiffCsvAction::process20 null rect2dCommon");
			return;
		}
		// null when the reference line meets the two limit lines fewer than twice in total.
		Polyline3d[] polyline3dCell = createBetweenCell(polyline3dRef, rect2dCommon);
		if (polyline3dCell == null) {
			ErrorLog.println("DXFToDiffCsvAction::process20 null polyline3dCell");
			return;
		}
		Chk.wrt("DXFToDiffCsvAction::process20 polyline3dCell length =" + polyline3dCell.length);

		//ネットポリゴンを作成
		boolean createPolygon = true;
		// true adds the end links of createNetPolygon; the polygons are then clipped by each cell
		// below.
		NetPolygon[] netPolygon = createNetPolygon(polyline3dBas, polyline3dRef, createPolygon);
		if (netPolygon == null) {
			Chk.wrt("DXFToDiffCsvAction::process20 null netPolygon");
			return;
		}
		Chk.wrt("DXFToDiffCsvAction::process10 netPolygon.length=" + netPolygon.length);

		// Each cell gets its own totals, and a polygon spanning several cells adds only its
		// clipped part to each.
		for (int jj = 0; jj < polyline3dCell.length; jj++) {

			double areaOver = 0.0;
			double areaUnder = 0.0;

			for (int kk = 0; kk < netPolygon.length; kk++) {

				Polyline3d polygonPolyline3d = netPolygon[kk].createPolyline3d();

				Polyline3d[] polygonParts = Area2Util.getIntersection(polygonPolyline3d.size(),
				  polygonPolyline3d.getX(), polygonPolyline3d.getY(),
				  polyline3dCell[jj].size(), polyline3dCell[jj].getX(), polyline3dCell[jj].getY());
				// null means this polygon and this cell do not overlap.
				if (polygonParts == null) {
					continue;
				}

				for (int ll = 0; ll < polygonParts.length; ll++) {

					// No division by 10 here, since the Y scaling already reduced the polygon.
					double area = polygonParts[ll].getArea2D();

					//中心点を求める
					Point3d centerPoint = TextPlacing.getInsidePoint(polygonParts[ll].size(),
						polygonParts[ll].getX(), polygonParts[ll].getY(), polygonParts[ll].getZ());


					if (centerPoint == null) {
						ErrorLog.println("DXFToDiffCsvAction::process20 null center point");
						continue;
					}

					// The same upward test as in process10, here on the shifted and scaled base
					// line.
					Point3d upperPoint = polyline3dBas.getIntersection(centerPoint.x, centerPoint.y, centerPoint.x,
						centerPoint.y + 1000.0);
					if (upperPoint != null) {
						//交点があるので、落ち込んでいる
						areaUnder += area;
						// upper=true lifts the part by DXF_SECTION_SHIFT in the check DXF, apart
						// from the section lines.
						addPolylineToCheckDxf(polygonParts[ll], LAYER_NAME_UNDER, true, checkDxf);
					} else {
						areaOver += area;
						addPolylineToCheckDxf(polygonParts[ll], LAYER_NAME_OVER, true, checkDxf);
					}
				}
			}

			Chk.wrt("DXFToDiffCsvAction::process20 ii=" + jj + " areaOver=" + areaOver + " areaUnder=" + areaUnder);

			Rect2d rect = new Rect2d();
			rect.expand(polyline3dCell[jj]);

			// Cell width is its x span; e.g. a cell from 7 to 15 gives 8.
			double width = rect.maxX - rect.minX;

			// One row per cell; every cell of a section repeats its file name, order and NO.
			ps1.print(file.getName());
			ps1.print(",");
			ps1.print(ii + 1);

			ps1.print(",");

			if (dxfText != null) {
				ps1.print(dxfText.getString());
			}
			ps1.print(",");

			ps1.print(Fmt.fmt(width, 2));

			ps1.print(",");

			ps1.print(Fmt.fmt(areaUnder, 2));
			ps1.print(",");
			ps1.print(Fmt.fmt(areaOver, 2));

			ps1.println();

		}

	}

	/**
	 * Cuts the common x range into vertical strips whose edges are the x positions where the
	 * reference line crosses the upper and lower elevation limits; returns null for fewer than two
	 * such positions.
	 */
	private Polyline3d[] createBetweenCell(Polyline3d polyline3dRef, Rect2d rect2dCommon) {

		double elevationMax = dxfToDiffCsvDialog.getElevationMax();
		double elevationMin = dxfToDiffCsvDialog.getElevationMin();

		// Horizontal segments at elevationMax and at elevationMin across the common x range; their
		// crossings with the reference line give the cell edges.
		Point4s[] inps0 = Area2Util.getIntersections(polyline3dRef.size(), polyline3dRef.getX(), polyline3dRef.getY(),
			rect2dCommon.minX, elevationMax, rect2dCommon.maxX, elevationMax);

		Point4s[] inps1 = Area2Util.getIntersections(polyline3dRef.size(), polyline3dRef.getX(), polyline3dRef.getY(),
			rect2dCommon.minX, elevationMin, rect2dCommon.maxX, elevationMin);


		// count sums both crossing lists so the array is sized exactly; a null list adds nothing.
		int count = 0;
		if (inps0 != null) {
			count += inps0.length;
		}
		if (inps1 != null) {
			count += inps1.length;
		}
		double[] coordX = new double[count];
		count = 0;
		if (inps0 != null) {
			for (int ii = 0; ii < inps0.length; ii++) {
				coordX[count] = inps0[ii].x;
				count++;
			}
		}
		if (inps1 != null) {
			for (int ii = 0; ii < inps1.length; ii++) {
				coordX[count] = inps1[ii].x;
				count++;
			}
		}
		// One x value cannot bound a cell, so null tells process20 to write no rows.
		if (count < 2) {
			Chk.wrt("DXFToDiffCsvAction::createBetweenCell count=" + count + " coordX.length=" + coordX.length);
			return null;
		}

		// Sorting merges the crossings of both limits into left-to-right order; equal x values
		// give a zero-width cell.
		Arrays.sort(coordX);

		for (int ii = 0; ii < coordX.length; ii++) {
			Chk.wrt("DXFToDiffCsvAction::createBetweenCell ii=" + ii + " coordX=" + coordX[ii]);
		}

		// n sorted values give n-1 adjacent cells, with jj one behind ii; e.g. x = 2, 7, 15 gives
		// cells from 2 to 7 and from 7 to 15.
		Polyline3d[] polyline3dCell = new Polyline3d[coordX.length - 1];
		for (int ii = 1, jj = 0; ii < coordX.length; ii++) {
			// Five points close the rectangle by repeating the first corner, going
			// counter-clockwise from the lower left.
			polyline3dCell[jj] = new Polyline3d(5);
			polyline3dCell[jj].add(coordX[jj], elevationMin - ELEVATION_OFFSET, -999.0);
			polyline3dCell[jj].add(coordX[ii], elevationMin - ELEVATION_OFFSET, -999.0);
			polyline3dCell[jj].add(coordX[ii], elevationMax + ELEVATION_OFFSET, -999.0);
			polyline3dCell[jj].add(coordX[jj], elevationMax + ELEVATION_OFFSET, -999.0);
			polyline3dCell[jj].add(coordX[jj], elevationMin - ELEVATION_OFFSET, -999.0);
			jj++;
		}

		return polyline3dCell;
	}

	/**
	 * Returns the layer's polylines ordered by mean Y, highest first, or null with a warning when
	 * the layer or its polylines are absent.
	 */
	private DXFPolyline[] getSectionPolylineFromDxf(DXFData dxf, String sLayer, File file) {

		// A false hasDxfLayer and a null getDxfLayer both count as a missing layer and get the
		// same warning.
		if (dxf.hasDxfLayer(sLayer) == false) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "にはレイヤ「" + sLayer + "」がありません");
			return null;
		}
		DXFLayer dxfLayer = dxf.getDxfLayer(sLayer);
		if (dxfLayer == null) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "にはレイヤ「" + sLayer + "」がありません");
			return null;
		}

		DXFPolyline[] dxfPolyline = dxfLayer.getPolylineArray();
		if (dxfPolyline == null) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "のレイヤ「" + sLayer + "」にはポリラインがありません");
			return null;
		}

		landReport.report(Reportable.REPORT, file.getAbsolutePath() + "のレイヤ「" + sLayer + "」のポリライン数="
			 + dxfPolyline.length);

		// Each wrapper keeps a polyline with its mean Y; Arrays.sort on objects is stable, so
		// equal means keep their layer order.
		DataSetPolyline dataSetPolyline[] = new DataSetPolyline[dxfPolyline.length];
		for (int ii = 0; ii < dxfPolyline.length; ii++) {
			dataSetPolyline[ii] = new DataSetPolyline(dxfPolyline[ii]);
		}
		Arrays.sort(dataSetPolyline);

		DXFPolyline[] section = new DXFPolyline[dataSetPolyline.length];
		for (int ii = 0; ii < dataSetPolyline.length; ii++) {
			section[ii] = dataSetPolyline[ii].dxfPolyline;
		}
		return section;
	}


	/**
	 * Returns the layer's texts that begin with "NO", highest Y first, or null when there are
	 * none.
	 */
	private DXFText[] getSectionTextFromDxf(DXFData dxf, String sLayer, File file) {

		if (dxf.hasDxfLayer(sLayer) == false) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "にはレイヤ「" + sLayer + "」がありません");
			return null;
		}
		DXFLayer dxfLayer = dxf.getDxfLayer(sLayer);
		if (dxfLayer == null) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "にはレイヤ「" + sLayer + "」がありません");
			return null;
		}

		DXFText[] dxfText = dxfLayer.getTextArray();
		if (dxfText == null) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "のレイヤ「" + sLayer + "」にはテキストがありません");
			return null;
		}

		ArrayList<DXFText> section0 = new ArrayList<DXFText>(dxfText.length);
		for (int ii = 0; ii < dxfText.length; ii++) {
			// indexOf equal to 0 is a case-sensitive prefix test: "NO.12" is kept and "ST NO" is
			// dropped.
			if (dxfText[ii].getString().indexOf("NO") == 0) {
				section0.add(dxfText[ii]);
			}
		}

		// Reported as a plain report rather than a warning, but it still returns null.
		if (section0.isEmpty()) {
			landReport.report(Reportable.REPORT, file.getAbsolutePath() + "のレイヤ「" + sLayer + "」の「NO」で始まるテキスト数=0");
			return null;
		}

		int number = section0.size();
		landReport.report(Reportable.REPORT, file.getAbsolutePath() + "のレイヤ「" + sLayer + "」の「NO.」で始まるテキスト数="
			 + number);
		DataSetText dataSetText[] = new DataSetText[number];
		for (int ii = 0; ii < number; ii++) {
			dataSetText[ii] = new DataSetText(section0.get(ii));
		}

		Arrays.sort(dataSetText);

		DXFText[] section = new DXFText[dataSetText.length];
		for (int ii = 0; ii < dataSetText.length; ii++) {
			section[ii] = dataSetText[ii].dxfText;
		}
		return section;
	}


	private DXFLine[] getSectionLineFromDxf(DXFData dxf, String sLayer, File file) {

		// Takes the report object from the mediator rather than using the inherited landReport
		// field.
		LandReport landReport = appMediator.getLandReport();

		if (dxf.hasDxfLayer(sLayer) == false) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "にはレイヤ「" + sLayer + "」がありません");
			return null;
		}
		DXFLayer dxfLayer = dxf.getDxfLayer(sLayer);
		if (dxfLayer == null) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "にはレイヤ「" + sLayer + "」がありません");
			return null;
		}

		DXFLine[] dxfLine = dxfLayer.getLineArray();
		if (dxfLine == null) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "のレイヤ「" + sLayer + "」にはラインがありません");
			return null;
		}

		// An odd count is only warned about; all lines are still sorted and returned.
		if (dxfLine.length % 2 == 1) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "のレイヤ「" + sLayer + "」のライン数="
			 + dxfLine.length + "で偶数ではありません");
		}

		landReport.report(Reportable.REPORT, file.getAbsolutePath() + "のレイヤ「" + sLayer + "」のライン数="
			 + dxfLine.length);


		DataSetLine dataSetLine[] = new DataSetLine[dxfLine.length];
		for (int ii = 0; ii < dxfLine.length; ii++) {
			dataSetLine[ii] = new DataSetLine(dxfLine[ii]);
		}
		Arrays.sort(dataSetLine);

		DXFLine[] section = new DXFLine[dataSetLine.length];
		for (int ii = 0; ii < dataSetLine.length; ii++) {
			section[ii] = dataSetLine[ii].dxfLine;
		}
		return section;
	}

	/**
	 * Sort key is the text's Y; compareTo returns -1 for the higher one, so Arrays.sort puts the
	 * highest text first.
	 */
	private class DataSetText implements Comparable {
		DXFText dxfText;
		double elevation;

		DataSetText(DXFText dxfText) {
			this.dxfText = dxfText;
			elevation = dxfText.getCoordY();
		}

		@Override
		public int compareTo(Object obj) {
			DataSetText target = (DataSetText) obj;
			if (elevation > target.elevation) {
				return -1;
			}
			if (elevation < target.elevation) {
				return 1;
			}
			return 0;
		}
	}

	/**
	 * Sort key is the mean Y of all points, highest first, like DataSetText.
	 */
	private class DataSetPolyline implements Comparable {
		DXFPolyline dxfPolyline;
		double elevation;

		DataSetPolyline(DXFPolyline dxfPolyline) {
			this.dxfPolyline = dxfPolyline;

			int count = dxfPolyline.getCount();
			double[] y = dxfPolyline.getY();

			// e.g. y values 10, 12 and 14 give 12; a polyline with no points gives 0/0, which is
			// NaN.
			elevation = 0.0;
			for (int ii = 0; ii < count; ii++) {
				elevation += y[ii];
			}
			elevation /= count;
		}

		@Override
		public int compareTo(Object obj) {
			DataSetPolyline target = (DataSetPolyline) obj;
			if (elevation > target.elevation) {
				return -1;
			}
			if (elevation < target.elevation) {
				return 1;
			}
			return 0;
		}
	}

	/**
	 * Sort key is the line's start Y, highest first.
	 */
	private class DataSetLine implements Comparable {
		DXFLine dxfLine;
		double elevation;

		DataSetLine(DXFLine dxfLine) {
			this.dxfLine = dxfLine;
			elevation = dxfLine.getInitY();
		}

		@Override
		public int compareTo(Object obj) {
			DataSetLine target = (DataSetLine) obj;
			if (elevation > target.elevation) {
				return -1;
			}
			if (elevation < target.elevation) {
				return 1;
			}
			return 0;
		}
	}

	/**
	 * Builds closed regions between two polylines through a NetWork and returns them, or null when
	 * the network yields no polygon array.
	 */
	private NetPolygon[] createNetPolygon(Polyline3d polyline3dBas, Polyline3d polyline3dRef,
		boolean createPolygon) {

		// The insertions below go into these clones.
		polyline3dBas = (Polyline3d) polyline3dBas.clone();
		polyline3dRef = (Polyline3d) polyline3dRef.clone();

		Polyline3d inserted = null;
		int num = polyline3dBas.size();
		double[] x = polyline3dBas.getX();
		double[] y = polyline3dBas.getY();
		double[] z = polyline3dBas.getZ();
		// Each base segment is passed to insertOn2D on the reference line, then each segment of
		// the updated reference line to insertOn2D on the base line; the second loop reads the
		// reference line after the first loop has changed it.
		for (int ii = 0, jj = 1; jj < num; jj++, ii++) {
			polyline3dRef.insertOn2D(x[ii], y[ii], z[ii], x[jj], y[jj], z[ii], false, inserted);
		}

		num = polyline3dRef.size();
		x = polyline3dRef.getX();
		y = polyline3dRef.getY();
		z = polyline3dRef.getZ();
		for (int ii = 0, jj = 1; jj < num; jj++, ii++) {
			polyline3dBas.insertOn2D(x[ii], y[ii], z[ii], x[jj], y[jj], z[ii], false, inserted);
		}

		//元データの外形を出す
		Rect2d rectLand = new Rect2d();
		rectLand.expand(polyline3dBas);
		rectLand.expand(polyline3dRef);

		//指定するセルサイズによってセルの数が増え処理時間がかかります。
		int targetSize = 1000;
		// The network covers the combined extent of both lines, and each line is added as links.
		NetWork checkNet = new NetWork(rectLand, targetSize);
		checkNet.addLink(polyline3dBas.size(), polyline3dBas.getX(), polyline3dBas.getY(), polyline3dBas);
		checkNet.addLink(polyline3dRef.size(), polyline3dRef.getX(), polyline3dRef.getY(), polyline3dRef);

		// Only in process20 do links join the first points and the last points of base and ref,
		// which closes the regions at both ends. process10 builds its polygons without them.
		if (createPolygon) {
			Point3d pBas0 = polyline3dBas.getFirstPoint();
			Point3d pBas1 = polyline3dBas.getLastPoint();
			Point3d pRef0 = polyline3dRef.getFirstPoint();
			Point3d pRef1 = polyline3dRef.getLastPoint();
			checkNet.addLink(pBas0.x, pBas0.y, pBas0.z, null, pRef0.x, pRef0.y, pRef0.z, null, null, false);
			checkNet.addLink(pBas1.x, pBas1.y, pBas1.z, null, pRef1.x, pRef1.y, pRef1.z, null, null, false);
		}


		// After createPolygon the regions are read back; null from getNetPolygon means none were
		// formed.
		checkNet.createPolygon(false, null, "");


		NetPolygon netPolygon[] = checkNet.getNetPolygon();
		if (netPolygon == null) {
			Chk.wrt("DXFToDiffCsvAction::createNetPolygon null netPolygon");
			return null;
		}
		Chk.wrt("DXFToDiffCsvAction::createNetPolygon netPolygon.length=" + netPolygon.length);

		return netPolygon;
	}

	/**
	 * Draws a clone into the check DXF with Z set to the section offset and then swapped with Y,
	 * so elevation goes to Z and the offset becomes Y; e.g. an erosion part of the third drawn
	 * section sits at Y=51. Does nothing when checkDxf is null.
	 */
	private void addPolylineToCheckDxf(Polyline3d polyline3d,
	   String layerName, boolean upper, DXFData checkDxf) {

		if (checkDxf != null) {
			polyline3d = (Polyline3d) polyline3d.clone();
			double shift = 0.0;
			if (upper) {
				shift += DXF_SECTION_SHIFT;
			}
			polyline3d.setZ(dxf_section_offset + shift);
			polyline3d.exchangeYZ();
			checkDxf.addPolyline(polyline3d, layerName);
		}
	}




}
