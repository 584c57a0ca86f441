/*
 * Splits the points of target LAS files by comparing them with reference LAS files: a point whose
 * XYZ is found in the reference, or one that lies within a sphere around a reference point, goes
 * to one output, and the remaining points go to another. A dialog is prepared by processDialog or
 * processDialogForBatch, then process00 through process02 read its settings and resolve the files.
 * process03 builds one PointChecker from all reference files and hands each target to process04,
 * which classifies the points and writes them through processSaveLas. The dialog field must
 * already exist before process02 runs, because process02, process04 and processSaveLas all read
 * it. The progress fields and consecutiveConfirm are shared state across the loop.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Polyline3d;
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
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class LASDeleteSameXyz0Action extends WelraTroAction {

	private static final long serialVersionUID = 1;  
	private static final String MENU_NAME = "LASの同じXYZ点を削除";
	
	/**
	 * Created on first use and then reused, so settings from an earlier run are reinitialized
	 * rather than rebuilt.
	 */
	private LASDeleteSameXyz0Dialog lasDeleteSameXyz0Dialog;

	/** LAS Delete Same。 */
	public LASDeleteSameXyz0Action(boolean hasLicense, AppMediator mediator) {
		super(MENU_NAME, hasLicense, mediator);
	}

	/** 　ライセンスのチェック。 */
	private void processCheckLicense() {
		// 　オプションのライセンス。
		if (OptOpt.optionAerotech()) {
			// Each check only ever sets the flag to true, so a license found once is kept for the
			// life of the action.
			hasLicense = true;
		}

		// 　ライセンス。
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	/** ダイアログを開く。 */
	public boolean processDialog() {
		this.processCheckLicense();

		// Without a license the user must confirm that some data will not be saved; declining ends
		// the action before the dialog is shown.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = this.appMediator.getLandFrame();

		// The first call builds, sizes and centres the dialog; later calls only reinitialize the
		// existing one.
		if (lasDeleteSameXyz0Dialog == null) {
			lasDeleteSameXyz0Dialog = new LASDeleteSameXyz0Dialog(
					MENU_NAME,
					className,
					null,
					appMediator);
			lasDeleteSameXyz0Dialog.initialize();
			lasDeleteSameXyz0Dialog.pack();
			lasDeleteSameXyz0Dialog.setLocationToCenter(landFrame);
		} else {
			lasDeleteSameXyz0Dialog.initialize();
		}

		lasDeleteSameXyz0Dialog.setVisible(true);
		// The run goes ahead only when the user closes the dialog with OK.
		if (!lasDeleteSameXyz0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/** バッチ用にダイアログを準備する。 */
	public void processDialogForBatch(
			File dir,
			Reportable reportable) {
		this.processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = this.appMediator.getLandFrame();

		if (lasDeleteSameXyz0Dialog == null) {
			lasDeleteSameXyz0Dialog = new LASDeleteSameXyz0Dialog(
					MENU_NAME,
					className,
					dir,
					appMediator);
			lasDeleteSameXyz0Dialog.initialize();
			lasDeleteSameXyz0Dialog.pack();
			lasDeleteSameXyz0Dialog.setLocationToCenter(landFrame);
		} else {
			// In batch use the stored settings are refreshed from the given folder before
			// initialize, so the dialog reflects that folder; the dialog is never shown here.
			lasDeleteSameXyz0Dialog.updateIni(true, dir);
			lasDeleteSameXyz0Dialog.initialize();
		}
	}

	/** LAS Delete Same。 */
	public boolean process00(
			CheckInfo refInfo,
			CheckInfo targetInfo,
			Rect3d rect) {
		// Always returns true, even when process02 stops early on bad settings.
		this.process01(refInfo, targetInfo, rect);
		return true;
	}

	/** LAS Delete Same。 */
	public void process01(
			CheckInfo refInfo,
			CheckInfo targetInfo,
			Rect3d rect) {

		// A missing license only adds a warning; processing continues and the flag is passed on to
		// the writer.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, this.menuName + " - ライセンスが設定されていません");
		}

		this.process02(refInfo, targetInfo, rect);
	}

	/** LAS Delete Same。 */
	public void process02(
			CheckInfo refInfo,
			CheckInfo targetInfo,
			Rect3d rect) {

		boolean isDeleteSame =  lasDeleteSameXyz0Dialog.isProcessDeleteSame();
		boolean isDelteSphere = lasDeleteSameXyz0Dialog.isProcessDeleteSphere();

		landReport.report(Reportable.REPORT, "同一XYZ座標のポイントを削除 = " + isDeleteSame);
		landReport.report(Reportable.REPORT, "球内のポイントを削除 = " + isDelteSphere );

		double radius = 0;
		if (isDelteSphere) {
			radius = lasDeleteSameXyz0Dialog.getSphereRadius();
			// A radius of zero or less stops the whole run, but only when sphere deletion is
			// selected.
			if (radius <= 0) {
				landReport.report(Reportable.WARNING, "ダイアログで指定されている半径が" + radius + "です");
				return;
			}
			landReport.report(Reportable.REPORT, "球の半径 = " + radius);
		}

		// True means both paths name single files; false means both name folders whose LAS files
		// are listed.
		boolean isOverall = lasDeleteSameXyz0Dialog.isFileOrFolderFile();

		// 　対象。
		String lasTarget = lasDeleteSameXyz0Dialog.getOpenLasTarget();
		if (lasTarget == null || lasTarget.length() == 0) {
			landReport.report(Reportable.WARNING, "対象のLASファイルが指定されていません");
			return;
		}

		File lasFileTarget[] = null;
		if (isOverall) {
			lasFileTarget = new File[1];
			lasFileTarget[0] = new File(lasTarget);
			if (!lasFileTarget[0].exists()) {
				landReport.report(Reportable.WARNING, lasFileTarget[0].getAbsolutePath() + "がありません");
				return;
			}
		} else {
			File dir = new File(lasTarget);
			if (!dir.exists()) {
				landReport.report(Reportable.WARNING, dir.getAbsolutePath() + "がありません");
				return;
			}

			lasFileTarget = LASFileUtil.listupLasFiles(dir, landReport);
			// A null listing ends the run; listupLasFiles is given the report, which it may use to
			// say why.
			if (lasFileTarget == null) {
				return;
			}
		}

		// 参照。
		String lasRefer = lasDeleteSameXyz0Dialog.getOpenLasRefer();
		if (lasRefer == null || lasRefer.length() == 0) {
			landReport.report(Reportable.WARNING, "参照のLASファイルが指定されていません");
			return;
		}

		File lasFileRefer[] = null;
		if (isOverall) {
			lasFileRefer = new File[1];
			lasFileRefer[0] = new File(lasRefer);
			if (!lasFileRefer[0].exists()) {
				landReport.report(Reportable.WARNING, lasFileRefer[0].getAbsolutePath() + "がありません");
				return;
			}
		} else {
			File dir = new File(lasRefer);
			if (!dir.exists()) {
				landReport.report(Reportable.WARNING, dir.getAbsolutePath() + "がありません");
				return;
			}

			lasFileRefer = LASFileUtil.listupLasFiles(dir, landReport);
			if (lasFileRefer == null) {
				return;
			}
		}

		// 保存。
		File saveDir0 = null;
		String saveLas0 = lasDeleteSameXyz0Dialog.getSaveLas0();
		// Both save folders are optional; a missing folder only draws a warning, and a null folder
		// makes process04 skip that output.
		if (saveLas0 != null && saveLas0.length() > 0) {
			saveDir0 = new File(saveLas0);
			if (!saveDir0.exists()) {
				landReport.report(Reportable.WARNING, "lasの保存フォルダがありまえん " + saveDir0.getAbsolutePath());
			}
		}

		File saveDir1 = null;
		String saveLas1 = lasDeleteSameXyz0Dialog.getSaveLas1();
		if (saveLas1 != null && saveLas1.length() > 0) {
			saveDir1 = new File(saveLas1);
			if (!saveDir1.exists()) {
				landReport.report(Reportable.WARNING, "lasの保存フォルダがありまえん " + saveDir1.getAbsolutePath());
			}
		}

		process03(
				lasFileTarget,
				lasFileRefer,
				saveDir0,
				saveDir1,
				refInfo,
				targetInfo);
	}

	/** LAS Delete Same。 */
	public void process03(
			File targetFile[],
			File referFile[],
			File saveDir0,
			File saveDir1,
			CheckInfo refInfo,
			CheckInfo targetInfo) {

		// 　参照。
		PointChecker pointChecker = LASReaderUtil.createPointChecker(referFile, 1.0, landReport, this, appMediator.getLandFrame());
		// Without a checker no target can be classified, so nothing is processed.
		if (pointChecker == null) {
			return;
		}

		// 　パネル。
		Rect3d rect3d = pointChecker.getRect3d();
		if (rect3d != null) {
			Polyline3d polyline3d = rect3d.createPolyline3dBox1();
			// The overall extent of all reference files is added once, as entry 1.
			refInfo.addInfo(1, "参照のLAS全体の範囲", polyline3d, rect3d.createPoint3d(), polyline3d);
		}

		// 　ここからループ。
		measureCountAll = targetFile.length;
		for (int ii = 0; ii < targetFile.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + targetFile.length + " " + targetFile[ii].getAbsolutePath();

			process04(targetFile[ii],
					pointChecker,
					saveDir0,
					saveDir1,
					refInfo,
					targetInfo);
		}
	}

	/** LAS Delete Same。 */
	public void process04(
			File targetFile,
			PointChecker pointChecker,
			File saveDir0,
			File saveDir1,
			CheckInfo refInfo,
			CheckInfo targetInfo) {

		LASData lasData = LASReaderUtil.readLasFile(
				targetFile,
				null, 
				landReport,
				false,
				appMediator.getLandFrame());

		if (lasData == null) {
			Chk.wrt("LASMergeLasToLasAction::process04 for " + targetFile.getAbsolutePath());
			return;
		}

		Rect3d rect3d = lasData.getRect3d();
		if (rect3d != null) {
			Polyline3d polyline3d = rect3d.createPolyline3dBox1();
			Point3d point3d = rect3d.createPoint3d();
			// The counter is increased only for targets that have an extent, so the entries are
			// numbered in order across the loop.
			this.consecutiveConfirm++;
			targetInfo.addInfo(this.consecutiveConfirm, "対象のLASの範囲 " + targetFile.getName(), polyline3d, point3d, polyline3d);
		}

		// The same dialog flags are read again here, because process03 and process04 do not
		// receive them as arguments.
		boolean isSame =  lasDeleteSameXyz0Dialog.isProcessDeleteSame();
		boolean isDelteSphere = lasDeleteSameXyz0Dialog.isProcessDeleteSphere();

		double radius = 0;
		if (isDelteSphere) {
			radius = lasDeleteSameXyz0Dialog.getSphereRadius();
		}

		// 	点データ。
		LASPoint lasPoint0[] = lasData.getLasPoint();
		ArrayList arrayList0 = new ArrayList(lasPoint0.length);
		ArrayList arrayList1 = new ArrayList(lasPoint0.length);

		for (int ii = 0; ii < lasPoint0.length; ii++) {
			// An exact XYZ match always goes to the second list. For other points, same-XYZ mode
			// takes precedence: with both options on, a point 0.1 from a reference point goes to
			// the first list and the sphere test is skipped. With neither option, a point goes to
			// neither list and is logged.
			if (pointChecker.searchPoint(lasPoint0[ii].x, lasPoint0[ii].y, lasPoint0[ii].z) != null) {
				arrayList1.add(lasPoint0[ii]);
			} else {
				if (isSame) {
					arrayList0.add(lasPoint0[ii]);
				} else {
					if (isDelteSphere) {
						boolean result = pointChecker.isInSphere(lasPoint0[ii].x, lasPoint0[ii].y, lasPoint0[ii].z, radius, true);
						if (result) {
							arrayList1.add(lasPoint0[ii]);
						} else {
							arrayList0.add(lasPoint0[ii]);
						}
					} else {
						ErrorLog.println("LASDeleteSameXyz0Action::process04 unknown");
					}
				}
			}
		}

		Chk.wrt("LASMergeLasToLasAction::process04 arrayList0.size = " + Fmt.insertComma(arrayList0.size()));
		Chk.wrt("LASMergeLasToLasAction::process04 arrayList1.size = " + Fmt.insertComma(arrayList1.size()));

		// 　保存。
		if (saveDir0 != null && !arrayList0.isEmpty()) {
			LASPoint w[] = LASPointUtil.systemArraycopy(arrayList0);
			File saveFile = new File(saveDir0, targetFile.getName());

			String lioText = "点数=" + Fmt.insertComma(w.length);

			this.processSaveLas(w, lasData.getLasHeader(), saveFile, lioText);
		}

		// 　保存。
		if (saveDir1 != null && !arrayList1.isEmpty()) {
			LASPoint w[] = LASPointUtil.systemArraycopy(arrayList1);
			File saveFile = new File(saveDir1, targetFile.getName());

			String lioText = "点数=" + Fmt.insertComma(w.length);

			this.processSaveLas(w, lasData.getLasHeader(), saveFile, lioText);
		}
	}

	/** LASファイルを保存する。 */
	private void processSaveLas(LASPoint w[], LASHeader lasHeader, File saveFile, String lioText) {

		// The generation software bytes are copied from the source header only when the dialog
		// option is on; otherwise null is passed to the writer.
		byte wkFm[] = null;
		if (lasDeleteSameXyz0Dialog.isGenerationSoftwareOpen()) {
			wkFm = lasHeader.getGenerationSoftware0();
		}

		long length = 0;
		Object negative = null;
		long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
		byte lasByte[] = lasHeader.getValiableLengthRecord();

		int pointDataFormat = lasHeader.getPointDataFormatID1();

		measureString0 = "保存 "+ saveFile.getAbsolutePath();
		// The source header, its variable length records and its point format are reused, so the
		// output keeps the layout of the input file. The license flag and this action are passed
		// along as well.
		long r = new LASWriter().saveLasFile1(
				lasHeader,
				w,
				wkFm,
				numberOfVariableLengthRecords,
				pointDataFormat,
				lasByte,
				saveFile,
				this.hasLicense,
				this);

		// The save is reported only when the writer returns a positive result, but the last report
		// row is shown in every case.
		if (r > 0) {
			landReport.reportSave(saveFile, lioText);
		}

		this.appMediator.showReportLastRow();
	}
}
