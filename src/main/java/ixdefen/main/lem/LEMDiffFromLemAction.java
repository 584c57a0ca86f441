/*
 * Pairs LEM files with the same name in a base folder and a reference folder, and writes each
 * pair's height difference as a new LEM file in an output folder. processDialog shows the dialog
 * and checks the paths, then process00, process01 and process02 read those paths back from the
 * dialog and hand them to diffFolders. For each base point, diffFiles subtracts its height from
 * the height looked up at the same position in a grid built from the reference points. LEMParser
 * feeds points back through processPoint into the shared arrayListPoint3d, which diffFiles sets up
 * before parsing and nulls afterwards. Minimum and maximum differences are reported per file and
 * for the whole run.
 */
package ixdefen.main.lem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMParsable;
import ixdefen.file.lem.LEMParser;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class LEMDiffFromLemAction extends WelraTroAction implements LEMParsable {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LEMとLEMの標高差";
	private LEMDiffFromLemDialog lemDiffFromLemDialog;
	/**
	 * Raw list of Point3d that processPoint fills during parsing; it is null between files.
	 */
	private ArrayList arrayListPoint3d;
	/**
	 * Whole-run extremes start at 0.0 on each run, so the reported whole maximum is never below 0
	 * and the whole minimum never above 0.
	 */
	private double diffMaxWhole;
	private double diffMinWhole;

	public LEMDiffFromLemAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		if (!AppOpt.isLicenseOK()) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
		}
		// Resets the progress state and the whole-run extremes before each run.
		super.measureInitialize();
		diffMaxWhole = 0.0;
		diffMinWhole = 0.0;
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created once and reused, so pack and centering happen only the first time.
		if (lemDiffFromLemDialog == null) {
			lemDiffFromLemDialog = new LEMDiffFromLemDialog(MENU_NAME, appMediator);
			lemDiffFromLemDialog.initialize();
			lemDiffFromLemDialog.pack();
			lemDiffFromLemDialog.setLocationToCenter(landFrame);
		} else {
			lemDiffFromLemDialog.initialize();
		}
		lemDiffFromLemDialog.setVisible(true);
		if (!lemDiffFromLemDialog.isOK()) return false;

		// Input paths are checked only for existence, while the output path must also be a
		// directory.
		String stringBas = lemDiffFromLemDialog.getOpenLemBas();
		if (stringBas == null || stringBas.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		} else {
			File fileBas = new File(stringBas);
			if (!fileBas.exists()) {
				appMediator.showWarningDialog("ファイル["+stringBas+"]がありません");
				return false;
			}
		}
		String stringRef = lemDiffFromLemDialog.getOpenLemRef();
		if (stringRef == null || stringRef.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		} else {
			File fileRef = new File(stringRef);
			if (!fileRef.exists()) {
				appMediator.showWarningDialog("ファイル["+stringRef+"]がありません");
				return false;
			}
		}
		String string = lemDiffFromLemDialog.getSaveLem();
		if (string == null || string.length() == 0) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return false;
		}
		File file = new File(string);
		if (!file.exists()) {
			appMediator.showWarningDialog("フォルダ["+string+"]がありません");
			return false;
		}
		if (!file.isDirectory()) {
			appMediator.showWarningDialog("フォルダ["+string+"]はフォルダではありません");
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoDet, Rect3d rect3dCheck) {
		process01(checkInfo, checkInfoDet);
		return true;
	}

	public void process01(CheckInfo checkInfo, CheckInfo checkInfoDet) {
		process02(checkInfo, checkInfoDet);
	}

	/**
	 * Rebuilds the Files from the dialog text and relies on processDialog having validated it; it
	 * returns true whatever happens.
	 */
	public boolean process02(CheckInfo checkInfo, CheckInfo checkInfoDet) {
		String stringBas = lemDiffFromLemDialog.getOpenLemBas();
		File fileBas = new File(stringBas);
		String stringRef = lemDiffFromLemDialog.getOpenLemRef();
		File fileRef = new File(stringRef);
		String string = lemDiffFromLemDialog.getSaveLem();
		File file = new File(string);
		diffFolders(fileBas, fileRef, file, checkInfo);
		return true;
	}

	/**
	 * If either folder lists no LEM files, it returns without any report. A cancel is noticed only
	 * after the current base file is finished, and it also skips the whole-run report.
	 */
	private void diffFolders(File fileBas, File fileRef, File fileSaveLem, CheckInfo checkInfo) {
		File[] fileBass = LEMFileUtil.listupLemFiles(fileBas, landReport);
		if (fileBass == null || fileBass.length == 0) { 
			return; 
		}
		File[] fileRefs = LEMFileUtil.listupLemFiles(fileRef, landReport);
		if (fileRefs == null || fileRefs.length == 0) { 
			return; 
		}
		for (int k=0; k<fileBass.length; k++) {
			// Progress text, for example "3 / 10 " followed by the base file name.
			measureString0 = ""+(k+1) + " / " + fileBass.length + " " + fileBass[k].getName();
			// ファイル名が一致したものだけ標高差を求める。
			String nameBas = fileBass[k].getName();
			for (int l=0; l<fileRefs.length; l++) {
				String nameRef = fileRefs[l].getName();
				// Exact, case-sensitive name match; every base file is compared against every
				// reference file.
				if (nameBas.compareTo(nameRef) == 0) {
					diffFiles(fileBass[k], fileRefs[l], fileSaveLem, checkInfo);
				}
			}
			if (measureCanceled) return;
		}
		landReport.report(Reportable.REPORT, "全体での標高差の最大値="+Fmt.fmt(diffMaxWhole, 1));
		landReport.report(Reportable.REPORT, "全体での標高差の最小値="+Fmt.fmt(diffMinWhole, 1));
	}

	/** 参照LEMの標高から基準LEMの標高を引いた差をLEMファイルに保存する。 */
	private void diffFiles(File fileBas, File fileRef, File fileSaveLem, CheckInfo checkInfo) {
		// Preallocates room for three million points before parsing.
		arrayListPoint3d = new ArrayList(3000000);
		Rect2d sheetRect = null;
		Reportable appReportable = null;
		LEMParser lemParser = new LEMParser();
		lemParser.readLemFile(fileBas, sheetRect, this/*LEMParsable*/, appReportable);
		if (arrayListPoint3d.isEmpty()) {
			arrayListPoint3d = null;
			landReport.report(Reportable.WARNING, fileBas.getAbsolutePath()+"に有効な点がありません");
			return;
		}
		// Copies into a typed array, then clears the list so the reference parse can reuse it.
		Object[] objects = arrayListPoint3d.toArray();
		Point3d[] point3dsSrc = new Point3d[objects.length];
		System.arraycopy(objects, 0, point3dsSrc, 0, objects.length);
		objects = null;
		arrayListPoint3d.clear();
		new LEMParser().readLemFile(fileRef, sheetRect, this/*LEMParsable*/, appReportable);
		if (arrayListPoint3d.isEmpty()) {
			arrayListPoint3d = null;
			landReport.report(Reportable.WARNING, fileRef.getAbsolutePath()+"に有効な点がありません");
			return;
		}
		objects = arrayListPoint3d.toArray();
		Point3d[] point3dsDest = new Point3d[objects.length];
		System.arraycopy(objects, 0, point3dsDest, 0, objects.length);
		objects = null;
		// Dropping the list lets its points be collected before the grids are built.
		arrayListPoint3d = null; // ガーベージコレクションさせるため!!
		// Grid size, sheet bounds and sheet name all come from the base file, so the output
		// follows the base file's layout.
		double gridSize = LEMFileUtil.getGridSize(fileBas);
		sheetRect = LEMFileUtil.getSheetRect(fileBas, landReport);
		String sheetName = LEMFileUtil.getSheetName(fileBas);
		LEMFileUtil.getCoordSystemNumber(fileBas);
		// Lookup grid over the reference points; if it is null, a warning is reported and nothing
		// is written.
		RectGridXY rectGridXY = RectGridXY.createRectGridXY(point3dsDest, gridSize);
		if (rectGridXY == null) {
			landReport.report(Reportable.WARNING, fileRef.getAbsolutePath()+"のデータ構造が作成できません");
			return;
		}
		// Output bounds shrink by half a cell, so with gridSize 5 and a sheet x of 0..1000, x runs
		// from 2.5 to 997.5.
		double padding = gridSize / 2.0;
		RectGridXY rectGridXYDiff = new RectGridXY(
			sheetRect.minX + padding, sheetRect.minY + padding, 
			sheetRect.maxX - padding, sheetRect.maxY - padding, 
			gridSize, false/*isAddPoint*/);
		// Starting at 0.0 means that if every difference is, say, between 1.2 and 3.5, the
		// reported minimum is 0.0.
		double diffMin = 0.0;
		double diffMax = 0.0;
		Point3d point3dPos = new Point3d();
		int count = 0;
		measureCountAll = point3dsSrc.length;
		double altitudeSrc;
		for (int k=0; k<point3dsSrc.length; k++) {
			measureCountCurrent = k;
			point3dPos.x = point3dsSrc[k].x;
			point3dPos.y = point3dsSrc[k].y;
			// false means the reference grid gives no height at this position, and the point is
			// skipped.
			boolean isExist = rectGridXY.getAltitude(point3dPos, false/*isCheckOuter*/, null/*stringBuffer*/);
			if (isExist) {
				// Reference height minus base height; for example, 12.5 - 10.0 gives 2.5.
				altitudeSrc = point3dPos.z - point3dsSrc[k].z;
				rectGridXYDiff.addPoint(point3dPos.x, point3dPos.y, altitudeSrc, null/*stringBuffer*/);
				diffMin = (altitudeSrc < diffMin) ? altitudeSrc : diffMin;
				diffMax = (altitudeSrc > diffMax) ? altitudeSrc : diffMax;
				count++;
			}
		}
		landReport.report(Reportable.REPORT, 
			fileBas.getName()+" 標高差が取得できた点数="+count);
		landReport.report(Reportable.REPORT, 
			fileBas.getName()+" 標高差の最大値="+Fmt.fmt(diffMax, 1));
		landReport.report(Reportable.REPORT, 
			fileBas.getName()+" 標高差の最小値="+Fmt.fmt(diffMin, 1));
		// The report lines above are written even when count is 0, but the file is written only if
		// at least one difference was found.
		if (count > 0) {
			LEMSaveUtil.saveLem0(
				sheetName, sheetRect, 
				gridSize, 
				lemDiffFromLemDialog.getSurveyDate(), 
				lemDiffFromLemDialog.getModifyDate(), 
				null/*geodeticDatum*/, 
				null/*fileSelected*/, 
				null/*jComboBoxDataSource*/, 
				rectGridXYDiff, true/*isSave*/, 
				null/*geomUtil*/,         
				null/*rect3dInsert*/,     
				0.0/*altitudeNoData*/,
				fileSaveLem, 
				appMediator.getLandReport());
		}
		diffMinWhole = (diffMin < diffMinWhole) ? diffMin : diffMinWhole;
		diffMaxWhole = (diffMax > diffMaxWhole) ? diffMax : diffMaxWhole;
		appMediator.showReportLastRow();
	}

	@Override
	public void processPoint(double x, double y, String stringAlt) {
		double altitude = LEMReadUtil.getElevationFromString(stringAlt);
		if (-111.0 < altitude && altitude < 4000.0) {
			arrayListPoint3d.add(new Point3d(x, y, altitude));
		}
	}
}
