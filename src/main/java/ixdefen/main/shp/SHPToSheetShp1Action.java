/*
 * Splits one polygon shapefile into one shapefile per map sheet. processDialog checks the license
 * and shows a dialog that is created once and kept in a field; process00 then reads its settings,
 * so the dialog must have been shown first. The file's extent is turned into sheet names and
 * rectangles, and each record whose box meets a sheet is clipped to that rectangle. Each clipped
 * record, with its attributes copied, is written to a per-sheet .shp file, followed by .prj and
 * .cpg files. Progress fields and the counters consecutiveChecked and consecutiveConfirm are
 * shared inherited state.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.shp.CPGWriter;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;

import org.jogamp.vecmath.Point3d;

public class SHPToSheetShp1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "シェープを図郭別に分割";
	private SHPToSheetShp1Dialog shpToSheetShp1Dialog;

	public SHPToSheetShp1Action(boolean enabled, AppMediator m) {
		super(MENU_NAME, enabled, m);
	}

	private void processCheckLicense() {
		// Each passing check only sets hasLicense to true; this method never sets it back to
		// false.
		if (OptOpt.option_hokkai_jp_20181222()) {
			hasLicense = true;
		}

		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}


	@Override
	public boolean processDialog() {
		super.measureInitialize();


		processCheckLicense();
		// Declining the prompt cancels the run; accepting still produces output, but altered
		// through the flag passed to writeShpFile.
		if (!hasLicense) {
			boolean ok = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します");
			if (!ok) {
				return false;
			}
		}


		LandFrame landFrame = appMediator.getLandFrame();
		// On later runs the same dialog is re-initialized, not rebuilt, so only the first run
		// packs and centers it.
		if (shpToSheetShp1Dialog == null) {
			shpToSheetShp1Dialog = new SHPToSheetShp1Dialog(MENU_NAME,
					appMediator);
			shpToSheetShp1Dialog.initialize();
			shpToSheetShp1Dialog.pack();
			shpToSheetShp1Dialog.setLocationToCenter(landFrame);
		}
		else {
			shpToSheetShp1Dialog.initialize();
		}
		shpToSheetShp1Dialog.setVisible(true);

		if (!shpToSheetShp1Dialog.isOK()) {
			return false;
		}
		return true;
	}


	@Override
	public boolean process00(CheckInfo info, CheckInfo confirm, Rect3d area) {
		// Always returns true; invalid inputs only produce warnings and an early return further
		// down.
		prepareSheets(info, confirm, area);
		return true;
	}


	private void prepareSheets(CheckInfo info, CheckInfo confirm, Rect3d area) {
		checkInputs(info, confirm, area);
	}


	private void checkInputs(CheckInfo info, CheckInfo confirm, Rect3d area) {
		boolean isSJIS = shpToSheetShp1Dialog.isCharacterCode_Shift_JIS();
		boolean isUTF8 = shpToSheetShp1Dialog.isCharacterCode_UTF_8();

		// These flags are only reported here; writeSheetShp reads them again to pick the encoding
		// for each sheet.
		landReport.report(Reportable.REPORT, "文字コード Shift_JIS = " + isSJIS);
		landReport.report(Reportable.REPORT, "文字コード UTF-8 = " + isUTF8);


		String inputShpPathName = shpToSheetShp1Dialog.getOpenShp();
		// Each missing or empty input stops the run with one warning, before any file is read or
		// written.
		if (inputShpPathName == null || inputShpPathName.length() == 0) {
			landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
			return;
		}

		File inputShpFile = new File(inputShpPathName);
		if (!inputShpFile.exists()) {
			landReport.report(Reportable.WARNING, "入力ファイル " + inputShpPathName + " がありません");
			return;
		}



		String existingDirPathName = shpToSheetShp1Dialog.getSaveShp();
		if (existingDirPathName == null || existingDirPathName.length() == 0) {
			landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
			return;
		}

		File existingDir = new File(existingDirPathName);
		// Only existence is checked, not whether the path is a directory.
		if (!existingDir.exists()) {
			landReport.report(Reportable.WARNING, "出力フォルダ " + existingDirPathName + " がありません");
			return;
		}

		splitShpFile(inputShpFile, existingDir, info, confirm);
	}


	private void splitShpFile(File inputShpFile, File existingDir, CheckInfo info, CheckInfo confirm) {
		SHPData shpData = SHPReadAction.readShpFile(inputShpFile, appMediator);
		if (shpData == null) {
			return;
		}


		// Only polygon geometry can be clipped against sheet rectangles, so other shape types stop
		// the run.
		if (!shpData.isPolygon()) {
			landReport.report(Reportable.WARNING, inputShpFile.getAbsolutePath() + " は、ポリゴンのシェープファイルではありません");
			landReport.report(Reportable.WARNING, "現在、対応しているはポリゴンのシェープファイルのみです");
			return;
		}


		Rect2d fileArea = shpData.getFileRect();
		if (fileArea == null) {
			landReport.report(Reportable.WARNING, inputShpFile.getAbsolutePath() + " から範囲が取得できません");
			return;
		}
		landReport.report(Reportable.REPORT, "シェープファイル全体の範囲　東 " + fileArea.minX);
		landReport.report(Reportable.REPORT, "シェープファイル全体の範囲　西 " + fileArea.maxX);
		landReport.report(Reportable.REPORT, "シェープファイル全体の範囲　南 " + fileArea.minY);
		landReport.report(Reportable.REPORT, "シェープファイル全体の範囲　北 " + fileArea.maxY);


		Chk.wrt("SHPToSheetShp1Action::process04 before calc sheet");
		int coordNumber = shpToSheetShp1Dialog.getCoordNumber();
		int mapLevel = shpToSheetShp1Dialog.getMapLevel();
		boolean mapLevel2500Four = shpToSheetShp1Dialog.getMapLevel2500Four();
		boolean mapLevel1000Four = shpToSheetShp1Dialog.getMapLevel1000Four();
		// calcSheetRect fills both lists in parallel, so index i of sheets names the rectangle at
		// index i of sheetRects; 1000 is only the initial capacity.
		ArrayList<String> sheets = new ArrayList<String>(1000);
		ArrayList<Rect2d> sheetRects = new ArrayList<Rect2d>(1000);
		int countSheet = SheetUtil.calcSheetRect(
				coordNumber, mapLevel, mapLevel2500Four, mapLevel1000Four,
				fileArea.minX, fileArea.minY, fileArea.maxX, fileArea.maxY,
				sheets, sheetRects, landReport);
		if (countSheet <= 0) {
			landReport.report(Reportable.WARNING, "シェープファイルの範囲から図郭の範囲が計算できません");
			return;
		}
		Chk.wrt("SHPToSheetShp1Action::process04 after calc sheet countSheet=" + countSheet);




		// This one array is shared by all sheets, so outlines cached on its records are reused
		// from sheet to sheet.
		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		if (shpRecords == null) {
			return;
		}
		landReport.report(Reportable.REPORT, inputShpFile.getName() + " レコード数=" + Fmt.insertComma(shpRecords.length));
		appMediator.showReportLastRow();

		Polyline3d poly = fileArea.createPolyline3d();
		Point3d p = fileArea.createPoint3d();
		// Adds one info entry for the whole input, placed at the file extent.
		consecutiveChecked++;
		info.addInfo(consecutiveChecked,
				inputShpFile.getName() + " レコード数=" + Fmt.insertComma(shpRecords.length), poly, p, poly);


		// Progress runs over sheets; with 12 sheets the third pass shows "3 / 12" plus the sheet
		// name.
		measureCountAll = countSheet;
		int countShpWrite = 0;
		for (int ii = 0; ii < countSheet; ++ii) {
			String existingsheetName = sheets.get(ii);
			Rect2d sheetRect = sheetRects.get(ii);
			measureCountCurrent = ii;
			measureString1 = (ii + 1) + " / " + countSheet + " " + existingsheetName;
			boolean isWriteOne = writeSheetShp(shpData, shpRecords, existingsheetName, sheetRect,
					existingDir, info, confirm);
			if (isWriteOne) {
				countShpWrite++;
			}
		}

		landReport.report(Reportable.REPORT, "保存したシェープファイル数 = " + Fmt.insertComma(countShpWrite));
	}


	private boolean writeSheetShp(SHPData shpData, SHPRecord[] shpRecords,
			String sheetName, Rect2d sheetRect,
			File existingDir,
			CheckInfo info, CheckInfo confirm) {
		// For sheet "A1" with postfix "_b", the output is A1_b.shp in the chosen output folder.
		String postfix = "";
		if (shpToSheetShp1Dialog.isPostfix()) {
			postfix = shpToSheetShp1Dialog.getPostfix();
		}
		String dstSheetFileName = sheetName + postfix + ".shp";
		File dstSheetFile = new File(existingDir, dstSheetFileName);
		SHPData dstShpData = SHPDataUtil.createShpData(shpData, dstSheetFile, landReport);
		int countRec = 0;

		for (int ii = 0; ii < shpRecords.length; ++ii) {
			// The cheap bounding-box test skips the costly clipping for records that cannot
			// overlap this sheet.
			if (shpRecords[ii].getBoundingBox().isIntersect(sheetRect)) {
				// polygon outlines are cached on the record for reuse across sheets
				PolygonOutside[] polygonOutsidesAll = (PolygonOutside[]) shpRecords[ii].getTemporary();
				// Outlines are built the first time a record meets any sheet. The temporary slot
				// must hold only this array during the run, or the cast fails.
				if (polygonOutsidesAll == null) {
					polygonOutsidesAll = shpRecords[ii].createPolygonOutside();
					shpRecords[ii].setTemporary(polygonOutsidesAll);
				}

				// The sheet rectangle is wrapped as a single outline so the same multi-polygon
				// intersection routine can be used.
				PolygonOutside[] polygonOutsidesSheet1 = new PolygonOutside[1];
				polygonOutsidesSheet1[0] = new PolygonOutside(sheetRect);
				Polyline3d[] polyInter = PolygonOutsideUtil.getIntersectionMulti(polygonOutsidesAll, polygonOutsidesSheet1);
				// A null result means the bounding boxes overlapped but the shapes did not, so the
				// record is left out of this sheet.
				if (polyInter == null) {
					continue;
				}

				PolygonOutside[] polygonOutsidesInter2 = PolygonCheckerUtil.createPolylgonOutside(polyInter);
				if (polygonOutsidesInter2 == null) {
					ErrorLog.println("SHPToSheetShp1Action::process04 null polygonOutside2 for ii=" + ii);
					continue;
				}

				// Each kept record gets the source attributes and only the clipped geometry;
				// countRec counts them for the skip check and the report.
				SHPRecord shpRecordNew = dstShpData.createNewRecord();
				SHPRecordUtil.copyAttribute(shpRecords[ii], shpRecordNew);
				SHPRecordUtil.addPolygonOutside(shpRecordNew, polygonOutsidesInter2);
				dstShpData.addRecord(shpRecordNew);
				countRec++;
			}
		}


		// Sheets with no clipped records write no file and are not counted as written.
		if (countRec == 0) {
			return false;
		}



		boolean isShpSave = false;
		// Always true at this point because of the early return above.
		if (countRec > 0) {
			// without a license the written output is partly altered
			boolean code20200123 = !hasLicense;
			boolean isSJIS = shpToSheetShp1Dialog.isCharacterCode_Shift_JIS();
			boolean isUTF8 = shpToSheetShp1Dialog.isCharacterCode_UTF_8();
			String encoding = "";
			// Shift_JIS wins if both flags are set; if neither is set, the sheet is logged and
			// skipped with no file.
			if (isSJIS) {
				encoding = "Shift_JIS";
			} else if (isUTF8) {
				encoding = "UTF-8";
			}
			else {
				ErrorLog.println("SHPToSheetShp1Action::process04 unknown encoding");
				return false;
			}


			isShpSave = SHPWriteUtil.writeShpFile(dstShpData, dstSheetFile, encoding,
					landReport, "レコード数=" + Fmt.insertComma(countRec), code20200123);


			// The .prj and .cpg files are written only after the .shp save succeeds, using the
			// dialog's coordinate number and the same encoding.
			if (isShpSave) {
				int code = shpToSheetShp1Dialog.getCoordNumber();
				PRJWriter.writePrjFile(dstShpData.getFullName(), code, landReport);
				CPGWriter.writeCpgFile(dstSheetFile, encoding, landReport);
			}

			if (isShpSave) {
				// Adds one confirm entry per saved sheet, placed at its rectangle and numbered by
				// consecutiveConfirm.
				Polyline3d poly = sheetRect.createPolyline3d();
				Point3d p = sheetRect.createPoint3d();
				consecutiveConfirm++;
				confirm.addInfo(consecutiveConfirm,
						sheetName + " レコード数=" + Fmt.insertComma(countRec), poly, p, poly);
			}
			appMediator.showReportLastRow();
		}

		// The result is true only when the .shp file was written; splitShpFile counts these.
		return isShpSave;
	}

}
