/*
 * Reads every DM file in an input folder, cuts each file's elements into map sheets at the chosen
 * map information level, and writes one .dm file per sheet into an output folder. processDialog
 * (interactive) or processDialogForBatch must run first so the dialog field holds the folder
 * names, coordinate system number and level that the later steps read. process00 then runs
 * process01 to process03 in turn. process03 merges clipped pieces by sheet name and joins open
 * building polylines into closed outlines. It then moves building elements that lie inside closed
 * outlines of other sheets into those sheets, groups figures, records neighbouring sheet numbers
 * and saves each sheet.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.RectChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMGrouping;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class DMFromFolderToFolder26Action extends WelraTroAction
{
	private static final	long			serialVersionUID		= 1L;
	private static final	String MENU_NAME = "DMからCityGML(前処理)";
	/**
	 * Created on the first dialog call and reused afterwards; process02 and process11 read their
	 * settings from it, so it must be non-null before process00 runs.
	 */
	private	DMFromFolderToFolder26Dialog
					dmFromFolderToFolder26Dialog;

	public DMFromFolderToFolder26Action(boolean batch, AppMediator appMediator)
	{
		super(MENU_NAME, batch, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true and never clears it, so once the license check passes it
	 * stays passed for this instance.
	 */
	private void	processCheckLicense()
	{
		if (AppOpt.isLicenseOK()) 			hasLicense = true;
	}
	/**
	 * Returns false when the user declines to go on without a license or does not confirm the
	 * dialog; setVisible blocks because the dialog is modal, so isOK is read only after it closes.
	 */
	public boolean	processDialog()
	{
		processCheckLicense();
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、一部のデータしか保存しません")) return	(false);
		}

		String	className = Util.getClassName();

		LandFrame	winApp = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only reinitialize the
		// existing one.
		if (dmFromFolderToFolder26Dialog == null) {
			dmFromFolderToFolder26Dialog =
						new DMFromFolderToFolder26Dialog(MENU_NAME, className, null,
					 	 	 	 	 	 	 	appMediator);
			dmFromFolderToFolder26Dialog.initialize();
			dmFromFolderToFolder26Dialog.pack();
			dmFromFolderToFolder26Dialog.setLocationToCenter(winApp);
		}else	dmFromFolderToFolder26Dialog.initialize();
		dmFromFolderToFolder26Dialog.setVisible(true);			// モーダル

		if (!dmFromFolderToFolder26Dialog.isOK())	return	(false);
		return	(true);
	}
	/**
	 * Batch variant: never shows the dialog or asks about the license; batchDirectory goes to the
	 * constructor on first use, or to updateIni on reuse before initialize.
	 */
	public void	processDialogForBatch(File batchDirectory, Reportable report)
	{
		processCheckLicense();

		String	className = Util.getClassName();

		LandFrame	winApp = appMediator.getLandFrame();
		if (dmFromFolderToFolder26Dialog == null) {
			dmFromFolderToFolder26Dialog =
						new DMFromFolderToFolder26Dialog(MENU_NAME, className, batchDirectory,
					 	 	 	 	 	 	 	appMediator);
			dmFromFolderToFolder26Dialog.initialize();
			dmFromFolderToFolder26Dialog.pack();
			dmFromFolderToFolder26Dialog.setLocationToCenter(winApp);
		}else	{
					dmFromFolderToFolder26Dialog.updateIni(true, batchDirectory);
					dmFromFolderToFolder26Dialog.initialize();
		}
	}
	/**
	 * Always returns true; every problem found later is only reported, not returned.
	 */
	public boolean	process00(CheckInfo checkInfo, CheckInfo checkInfoAll, Rect3d rect3d0)
	{
		process01(checkInfo, checkInfoAll, rect3d0);

		return	(true);
	}
	private void	process01(CheckInfo checkInfo, CheckInfo checkInfoAll, Rect3d rect3d)
	{
		// A missing license is only warned about here; processing continues and hasLicense is
		// passed to the writer in process03.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING,
				menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfo, checkInfoAll, rect3d);
	}
	private void	process02(CheckInfo checkInfo, CheckInfo checkInfoAll, Rect3d rect3d)
	{
		// A blank input folder name shows a warning dialog, while the other missing-folder cases
		// below only write to the report; each case stops before any file is read.
		String	inputFolderName = dmFromFolderToFolder26Dialog.getOpenDm();
		if (inputFolderName == null || inputFolderName.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File	inputFolder = new File(inputFolderName);
		if (!inputFolder.exists()) {
			landReport.report(Reportable.WARNING,
				inputFolderName + " 入力フォルダがありません");
			return;
		}

		String	outputFolderName = dmFromFolderToFolder26Dialog.getSaveDm();
		if (outputFolderName == null || outputFolderName.length() == 0) {
			landReport.report(Reportable.WARNING,
				"出力フォルダが指定されていません");
			return;
		}
		File	outputFolder = new File(outputFolderName);
		if (!outputFolder.exists()) {
			landReport.report(Reportable.WARNING,
				outputFolder + " 出力フォルダがありません");
			return;
		}

		landReport.report(Reportable.REPORT, "入力フォルダ " + inputFolder.getAbsolutePath());

			/**	平面直角座標系の原点座標系番号	**/
		int	coordSystemNumber = dmFromFolderToFolder26Dialog.getCoordSystemNumber();
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);

		boolean	processTo002500 = dmFromFolderToFolder26Dialog.isProcessTo002500();
		boolean	processTo001000 = dmFromFolderToFolder26Dialog.isProcessTo001000();
		landReport.report(Reportable.REPORT, "地図情報レベル2500 = " + processTo002500);
		landReport.report(Reportable.REPORT, "地図情報レベル1000 = " + processTo001000);

		landReport.report(Reportable.REPORT, "出力フォルダ " + outputFolder.getAbsolutePath());

		// The dialog settings reported above are read again inside process11 for every file, not
		// passed down from here.
		process03(inputFolder, outputFolder, checkInfo, checkInfoAll, rect3d);

		appMediator.showReportLastRow();
	}
	private void	process03(File inputFolder, File outputFolder, CheckInfo checkInfo, CheckInfo checkInfoAll, Rect3d rect3d)
	{
		// A null result means no .dm or .kih files were found, and the run ends without writing
		// anything.
		File[]	dmFiles = DMFileUtil.listupDmFiles(inputFolder, landReport);
		if (dmFiles == null) {
			landReport.report(Reportable.WARNING,
				inputFolder .getAbsolutePath() + "に.dmあるいは.kihがありません");
			return;
		}

		// Keys are sheet names and values are the merged DMData for that sheet, so one sheet fed
		// by several input files ends up as one output file.
		HashMap map = new HashMap();
		process10(dmFiles, map, checkInfo, rect3d);
		// The map is empty when every file failed to read, no level was selected, or every clipped
		// sheet was empty; nothing is then saved.
		if (map.isEmpty())	return;

		// Sheet order follows HashMap iteration, not the order of the input files.
		Object[]	values = map.values().toArray();
		DMData[]	dmDataa = new DMData[values.length];
		System.arraycopy(values, 0, dmDataa, 0, values.length);

		// process20 closes building outlines before process30 runs, so outlines closed there can
		// serve as containers in process30's containment test.
		process20(dmDataa, checkInfo, checkInfoAll);
		process30(dmDataa, checkInfo, checkInfoAll);

			/**	図形をグループ化する　**/
		for (int i = 0; i < dmDataa.length; i++) {
			DMGrouping.process00(dmDataa[i], checkInfo, checkInfoAll, landReport);
		}

			/**	次の図郭  **/
		process40(dmDataa);

			/**	.DMファイル保存	**/
		for (int i = 0; i < dmDataa.length; i++) {
			// The output name is the sheet number (padded to 8 characters in process11) with
			// spaces removed.
			String	sheetNumber = StringUtil.removeSpace(dmDataa[i].getSheetNumber());
			File	outputDmFile = new File(outputFolder, sheetNumber + ".dm");
			DMWriteUtil.saveDmfile(dmDataa[i], outputDmFile, hasLicense, landReport);
		}
		return;
	}
	private void	process10(File[] dmFiles, HashMap map, CheckInfo checkInfo, Rect3d rect3d)
	{
		consecutiveChecked = 0;

		for (int idm = 0; idm < dmFiles.length; idm++) {
			// Progress text for the inherited measurement fields, for example "2 / 5  a.dm".
			measureString0 = (idm + 1) + " / " + dmFiles.length + "  " + dmFiles[idm].getName();
			landReport.report(Reportable.SEPARATOR, null);

			process11(dmFiles[idm], map, checkInfo, rect3d);

			// A cancel stops after the current file; sheets already merged into the map are still
			// processed and saved.
			if (measureCanceled) {
				break;
			}
		}
	}
	private void	process11(File dmFile, HashMap map, CheckInfo checkInfo, Rect3d rect3d0)
	{
		DMData	dmData0 = DMReadAction.createDmData(dmFile, appMediator);
		if (dmData0 == null) {
			landReport.report(Reportable.WARNING,
				dmFile.getAbsolutePath() + "がリードできません");
			return;
		}
		landReport.reportOpen(dmFile);

		// The 3D box is widened by the 2D bounds so the sheet calculation below covers every
		// element extent.
		Rect2d	rect2d =dmData0.getBounding2D();
		Rect3d	rect3d = dmData0.getBoundingBox();
		rect3d.expand(rect2d);

		landReport.report(Reportable.REPORT,
				dmData0.getFileName()
				+ " 要素の範囲 東西 = "
				+ Fmt.fmt(rect2d.minX, 3) + " , "
				+ Fmt.fmt(rect2d.maxX, 3)
				+ " 幅 " + Fmt.fmt(rect2d.maxX - rect2d.minX, 3));
		landReport.report(Reportable.REPORT,
				dmData0.getFileName()
				+ " 要素の範囲 南北 = "
				+ Fmt.fmt(rect2d.minY, 3) + " , "
				+ Fmt.fmt(rect2d.maxY, 3)
				+ " 高 " + Fmt.fmt(rect2d.maxY - rect2d.minY, 3));

		// rect3d0 accumulates the extent of all input files for the caller.
		rect3d0.expand(rect3d);

		boolean	processTo002500 = dmFromFolderToFolder26Dialog.isProcessTo002500();
		boolean	processTo001000 = dmFromFolderToFolder26Dialog.isProcessTo001000();
		int	coordSystemNumber = dmFromFolderToFolder26Dialog.getCoordSystemNumber();
		int	scale;
		// Level 2500 wins when both levels are selected; with neither, the file is skipped after
		// logging.
		if (processTo002500) {
			scale = 2500;
		}else if (processTo001000) {
			scale = 1000;
		}else{
			ErrorLog.println("DMFromFolderToFolder26Action::process11 unknown process");
			return;
		}

			/**	図郭を作成する　**/
		ArrayList arrayListSheetName = new ArrayList(10);
		ArrayList arrayListRect2d = new ArrayList(10);

		// Fills parallel lists of sheet names and sheet rectangles and returns how many sheets
		// cover the file's extent.
		int	count0 = SheetUtil.calcSheetRect(coordSystemNumber,
								scale,
								false,
								false,
								rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY,
								arrayListSheetName, arrayListRect2d, landReport);

		int	realSheetCount = 0;
		measureCountAll = count0;
		for (int jj = 0; jj < count0; jj++) {
			measureCountCurrent = jj;
			DMData	dmData = (DMData)dmData0.clone();
			Rect2d	rect2dwork = (Rect2d)arrayListRect2d.get(jj);
			dmData.setSheetRect((Rect2d)rect2dwork.clone());

			DMClipAction.clipBySheetRect(dmData, (Rect2d)rect2dwork.clone());

			// Sheets left with no elements after clipping are skipped and not counted in
			// realSheetCount.
			if (!dmData.hasElement())	continue;
			int	count = dmData.getElementCount();

			String	sheetName = (String)arrayListSheetName.get(jj);
			++realSheetCount;

			int	reportLevel = (count >= 10) ? 3 : 6;
			landReport.report(reportLevel,
					"  " + Fmt.fmt(realSheetCount, 2) + " " + sheetName
							+ " 要素数 = " + Fmt.insertComma(count));

			// A sheet already produced from an earlier file absorbs this clone's elements, and its
			// data rectangle is recomputed.
			if (map.containsKey(sheetName)) {
				DMData	value = (DMData)map.get(sheetName);
				value.moveAllElement(dmData);
				value.setDataRect3d();
			}else{
				String	sheetNumber = Fmt.pad(8, sheetName);
				dmData.setSheetNumber(sheetNumber);
					/*	図郭名を全角10文字にそろえる	*/
				String	sheetNameFull = StringUtil.getFullString(sheetName, false);
				// The full-width name is forced to exactly 10 characters, for example a
				// 7-character name gets 3 full-width spaces appended and a 12-character name loses
				// its last 2.
				int	i0, len = sheetNameFull.length();
				if (len < 10) {
					for (i0 = len; i0 < 10; i0++) {
						sheetNameFull += "　";
					}
				}else if (len > 10) {
					sheetNameFull = sheetNameFull.substring(0, 10);
				}
				dmData.setSheetName(sheetNameFull);

				dmData.changeSheetRect(rect2dwork);
				dmData.setDataRect3d();
				map.put(sheetName, dmData);
			}
		}
	}
	/**
	 * Collects open building polylines of figure kind 0 or 31 from all sheets and builds a network
	 * from them. Each polygon found in that network goes to process21, which keeps one polyline
	 * per polygon. Every collected polyline still not deleted is then logged to checkInfoAll if
	 * closed or to checkInfo if not.
	 */
	private void	process20(DMData[] dmDataa, CheckInfo checkInfo, CheckInfo checkInfoAll)
	{
			/**	建物ポリラインを取得する
				建物系　開いているポリライン
			**/
		ArrayList arrayList = new ArrayList(10000);

		for (int i = 0; i < dmDataa.length; i++) {
			DMPolyline[] dmPolylinea = dmDataa[i].getDmPolylineArray();
			if (dmPolylinea == null)	continue;

			for (int j = 0; j < dmPolylinea.length; j++) {
				if (!DMInfo.isBuilding(dmPolylinea[j].getClassCode()))	continue;
				if (dmPolylinea[j].isClosed())	continue;			// 開いているだけ

				int	figureKind = dmPolylinea[j].getFigureKind();
				switch (figureKind) {
				case 0:
				case 31:
						arrayList.add(dmPolylinea[j]);
					break;
				default:
					break;
				}
			}
		}

		// With no open building polylines there is nothing to join, and no counts are reported.
		if (arrayList.isEmpty()) {
			Chk.wrt("DMFromFolderToFolder26Action::process20 arrayList is empty");
			return;
		}
		Chk.wrt("DMFromFolderToFolder26Action::process20 arrayList size = "
					+ Fmt.insertComma(arrayList.size()));

		DMPolyline[] dmPolylinea = DMPolylineUtil.systemArraycopy(arrayList);
		NetWork	netWork = DMPolylineUtil.createNetWork(dmPolylinea);

		// The polygons built from the network are the candidate closed outlines that process21
		// assigns back to polylines.
		netWork.createPolygon(false, null, "");
		NetPolygon[] netPolygona = netWork.getNetPolygon();
		if (netPolygona == null) {
			Chk.wrt("DMFromFolderToFolder26Action::process20 netPolygon is null");
			return;
		}
		Chk.wrt("DMTinFromBuilding0Action::process03 netPolygon.length = " + Fmt.insertComma(netPolygona.length));

		for (int inp = 0; inp < netPolygona.length; inp++) {
			process21(dmPolylinea, netPolygona[inp], checkInfo, checkInfoAll);
		}

		int	columnCount00 = 0;
		int	columnCountNN = 0;

		// Counters double as the running index passed to addInfo, so closed and unclosed entries
		// are numbered separately from 1.
		for (int ii = 0; ii < dmPolylinea.length; ii++) {
			if (dmPolylinea[ii].isDeleted())	continue;
			Polyline3d	polyline = dmPolylinea[ii].createPolyline3d();

			Point3d	pt = dmPolylinea[ii].getFirstPoint3d();
			String	errormessage = dmPolylinea[ii].getDmData().getSheetNumber()
						+ " 分類コード=" + dmPolylinea[ii].getClassCode();
			errormessage += " 図形区分=" + dmPolylinea[ii].getFigureKind();

			if (dmPolylinea[ii].isClosed()) {
				errormessage += " 閉じました";
				++columnCount00;
				checkInfoAll.addInfo(columnCount00, errormessage, polyline, pt, polyline);
			}else{
				errormessage += " 閉じることができなかった";
				++columnCountNN;
				checkInfo.addInfo(columnCountNN, errormessage, polyline, pt, polyline);
			}
		}
		if (columnCount00 > 0) {
			landReport.report(Reportable.GOODNEWS,
				"接続して閉じた建物の数 = " + Fmt.insertComma(columnCount00));
		}
		if (columnCountNN > 0) {
			landReport.report(Reportable.ATTENTION,
				"閉じれなかった建物の数 = " + Fmt.insertComma(columnCountNN));
		}
	}
	/**
	 * Finds the open, non-deleted polylines with a segment lying on the polygon boundary. Of these
	 * it keeps the one whose sheet rectangle overlaps the polygon most, gives it the polygon
	 * outline and marks the rest deleted. With fewer than two such polylines nothing changes.
	 */
	private void	process21(DMPolyline[] dmPolylinea, NetPolygon netPolygon, CheckInfo checkInfo, CheckInfo checkInfoAll)
	{
		Polyline3d	polyline3d = netPolygon.createPolyline3d();
		ArrayList arrayList = new ArrayList(4);

		for (int ip = 0; ip < dmPolylinea.length; ip++) {
			if (dmPolylinea[ip].isDeleted())	continue;
			if (dmPolylinea[ip].isClosed())		continue;		// 開いているものだけ対象

			int	count = dmPolylinea[ip].getCount();
			double[] xa = dmPolylinea[ip].getX();
			double[] ya = dmPolylinea[ip].getY();

			// im and iph walk consecutive vertex pairs; the break adds each polyline at most once,
			// on its first segment found on the boundary.
			for (int im = 0, iph = 1; iph < count; im++, iph++) {
				if (polyline3d.isOnPolyline(xa[im], ya[im], xa[iph], ya[iph], true)) {
					arrayList.add(dmPolylinea[ip]);
					break;
				}
			}
		}

		if (arrayList.isEmpty()) {
			ErrorLog.println("DMFromFolderToFolder26Action::process21 arrayList is empty");
			return;
		}

		DMPolyline[] dmPolyline1 = DMPolylineUtil.systemArraycopy(arrayList);
		Chk.wrt("DMFromFolderToFolder26Action::process21 dmPolyline1.length = " + dmPolyline1.length);

		if (dmPolyline1.length == 1) {
			Chk.wrt("DMFromFolderToFolder26Action::process21 dmPolyline1.length is one");
			return;
		}

			/** 図郭との重なり面積が最大のフィーチャを残す
			**/
		int	maxIndex0 = 0;
		// Starting at 0 means that, if no sheet overlaps the polygon with positive area, index 0
		// is kept.
		double maxArea0 = 0;
		DMData	dmData0 = null;
		for (int p = 0; p < dmPolyline1.length; p++) {
			DMData	dmDataUnknown = dmPolyline1[p].getDmData();
			Polyline2d	polyline2d = dmDataUnknown.getSheetRect().createPolyline2d();
			Polyline3d[] polylineTripart = Area2Util.getIntersection(
											polyline3d   .size(), polyline3d   .getX(), polyline3d   .getY(),
											polyline2d.size(), polyline2d.getX(), polyline2d.getY());
			if (polylineTripart == null)	continue;
			double area = Polyline3dUtil.getArea2D(polylineTripart);
			if (area > maxArea0) {
				maxArea0 = area;
				maxIndex0 = p;
				dmData0 = dmDataUnknown;
			}
		}
			/**	もっとも長いポリラインと比較する
			**/
		int	maxIndex1 = 0;
		double maxArea1 = 0;
		DMData	dmData1 = null;
		for (int p = 0; p < dmPolyline1.length; p++) {
			double length = dmPolyline1[p].getLength2D();
			if (length > maxArea1) {
				maxArea1 = length;
				maxIndex1 = p;
				dmData1 = dmPolyline1[p].getDmData();
			}
		}
		if ((maxIndex0 != maxIndex1) && dmData0 != dmData1) {
			Chk.wrt("DMFromFolderToFolder26Action::process21 different index0 = " + maxIndex0 + " index1 = " + maxIndex1);
		}

		// Deleted pieces stay in their DMData but are skipped later by isDeleted checks, such as
		// in process20's report loop and process30's candidate loop.
		for (int ipx = 0; ipx < dmPolyline1.length; ipx++) {
			if (ipx != maxIndex0) {
				dmPolyline1[ipx].setDeleted(true);
				continue;
			}

				/**	面積が正の場合、向きを反転する
				**/
			if (polyline3d.getArea2D() > 0D) {
				polyline3d.reverse();
			}
			dmPolyline1[ipx].setPolyline(polyline3d);
			dmPolyline1[ipx].setRecordType(1);
		}
	}
	/**
	 * Splits building elements into closed 2D outlines of figure kind 0 and elements of every
	 * other figure kind; open figure kind 0 elements join neither list. Each other-kind element
	 * found inside an outline belonging to a different sheet's DMData is copied into that sheet
	 * and marked deleted in its own.
	 */
	private void	process30(DMData[] dmDataa, CheckInfo checkInfo, CheckInfo checkInfoAll)
	{
			/**	建物ポリラインを取得する　**/
		ArrayList arrayList00 = new ArrayList();
		ArrayList arrayListNN = new ArrayList();

		for (int i = 0; i < dmDataa.length; i++) {
			DMPolyline[] dmPolylinea = dmDataa[i].getDmPolylineArray();
			if (dmPolylinea == null)	continue;

			for (int j = 0; j < dmPolylinea.length; j++) {
				if (!DMInfo.isBuilding(dmPolylinea[j].getClassCode()))	continue;

				int	figureKind = dmPolylinea[j].getFigureKind();
				switch (figureKind) {
				case 0:
					if (dmPolylinea[j].isClosed2D()) {
						arrayList00.add(dmPolylinea[j]);
					}
					break;
				default:
					arrayListNN.add(dmPolylinea[j]);
						break;
				}
			}
		}
		Chk.wrt("DMFromFolderToFolder26Action::process30 arrayList00.size = " + arrayList00.size());
		Chk.wrt("DMFromFolderToFolder26Action::process30 arrayListNN.size = " + arrayListNN.size());

		// Both lists are needed: with no containers or no candidates nothing can move.
		if (arrayList00.isEmpty())	return;
		if (arrayListNN.isEmpty())	return;

		DMPolyline[] dmPolylinea00 = DMPolylineUtil.systemArraycopy(arrayList00);
		DMPolyline[] dmPolylineaNN = DMPolylineUtil.systemArraycopy(arrayListNN);

		int	count = 0;
		for (int inn = 0; inn < dmPolylineaNN.length; inn++) {
			// Candidates need two points because the test point is the midpoint of the first
			// segment.
			if (dmPolylineaNN[inn].getCount() < 2)	continue;

			double[] xa = dmPolylineaNN[inn].getX();
			double[] ya = dmPolylineaNN[inn].getY();

			// For example first points (0,0) and (2,4) give the test point (1,2).
			double xx = (xa[0] + xa[1]) / 2D;
			double yy = (ya[0] + ya[1]) / 2D;

			for (int i00 = 0; i00 < dmPolylinea00.length; i00++) {
				if (Geom2d.isInsideAngle(xx, yy,
											dmPolylinea00[i00].getCount(), dmPolylinea00[i00].getX(), dmPolylinea00[i00].getY(),
											true, true)) {
						// arrayListNNの建物ポリラインがarrayList00の建物ポリラインに含まれている

					DMData	dmData00 = dmPolylineaNN[inn].getDmData();
					DMData	dmdata01 = dmPolylinea00[i00].getDmData();
					// Elements already in the container's own sheet stay where they are, and the
					// search moves to the next container.
					if (dmData00 == dmdata01)	continue;			// 同じデータ

					DMPolyline	DMPolyline00 = (DMPolyline)dmPolylineaNN[inn].clone();
					// The clone goes to the container's sheet with the container passed along; the
					// break stops after the first container that holds the point.
					dmdata01.addElement(DMPolyline00, dmPolylinea00[i00]);
					dmPolylineaNN[inn].setDeleted(true);
					++count;
					break;
				}
			}
		}
		Chk.wrt("DMFromFolderToFolder26Action::process30 count = " + count);
	}
	/**
	 * Builds a RectChecker over the union of all sheet rectangles, registers each sheet rectangle
	 * with its DMData as source, and then fills every sheet's eight neighbour entries.
	 */
	private void	process40(DMData[] dmDataa)
	{
		Rect2d	rect2d = new Rect2d();
		for (int i = 0; i < dmDataa.length; i++) {
			rect2d.expand(dmDataa[i].getSheetRect());
		}

		RectChecker rectChecker = new RectChecker(rect2d, dmDataa.length);
		for (int i = 0; i < dmDataa.length; i++) {
			Rect2d	rect2d00 = dmDataa[i].getSheetRect();
			rectChecker.addRect(rect2d00.minX, rect2d00.minY, rect2d00.maxX, rect2d00.maxY, dmDataa[i]);
		}

		for (int i = 0; i < dmDataa.length; i++) {
			process41(dmDataa[i], rectChecker);
		}
	}
	private void	process41(DMData dmData, RectChecker  rectChecker)
	{
		Rect2d	rect2d = dmData.getSheetRect();

		// Neighbour probes are the centres of the cells one sheet width or height away, so
		// equal-sized adjacent sheets are hit at their middles.
		double centerX = (rect2d.minX + rect2d.maxX) / 2D;
		double centerY = (rect2d.minY + rect2d.maxY) / 2D;

		double width = rect2d.maxX - rect2d.minX;
		double height= rect2d.maxY - rect2d.minY;

		// For a sheet spanning x 0 to 400 and y 0 to 300, the centre is (200,150), so the
		// northwest probe is (-200,450) and the east probe is (600,150).
		process42( 1, centerX - width,		centerY + height,	rectChecker,	dmData );	// 北西
		process42( 2, centerX + 0D,			centerY + height,	rectChecker,	dmData );	// 北
		process42( 3, centerX + width,		centerY + height,	rectChecker,	dmData );	// 北東
		process42( 4, centerX + width,		centerY + 0D,		rectChecker,	dmData );	// 東
		process42( 5, centerX + width,		centerY - height,	rectChecker,	dmData );	// 南東
		process42( 6, centerX + 0D,			centerY - height,	rectChecker,	dmData );	// 南
		process42( 7, centerX - width,		centerY - height,	rectChecker,	dmData );	// 南西
		process42( 8, centerX - width,		centerY + 0D,		rectChecker,	dmData );	// 西
	}
	/**
	 * Stores the sheet number found at the probe point as neighbour kind 1 to 8, clockwise from
	 * northwest.
	 */
	private void	process42(int kind, double xx, double yy, RectChecker rectChecker, DMData dmData)
	{
		ArrayList arrayList = new ArrayList();
		int	count = rectChecker.getRectByPoint(xx, yy, arrayList);

		// With no sheet at the probe, the neighbour becomes eight spaces, the same width passed to
		// Fmt.pad for sheet numbers.
		if (count == 0) {
			String	sheetName = "";
			for (int i = 0; i < 8; i++)	sheetName += " ";
			dmData.setNextSheet(kind, sheetName);
			return;
		}

		// Only the first rectangle returned is used, even when several contain the point.
		Rect2s	rect2s = (Rect2s)arrayList.get(0);
		DMData	dmData1 = (DMData)rect2s.getSource();
		dmData.setNextSheet(kind, dmData1.getSheetNumber());
		return;
	}
}
