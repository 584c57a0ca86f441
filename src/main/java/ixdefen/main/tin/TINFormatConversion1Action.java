/*
 * Converts each wrl file in an input folder into a TIN file (txt, obj or dxf) in an output folder,
 * and records each converted file's extent in spnt. processDialog (interactive) or
 * processDialogForBatch (run ini) prepares the shared dialog. process00 then runs the chain
 * process01 to process05, and every stage reads its options from that dialog. The license check
 * sets hasLicense, which decides a warning and is passed on to the writers. Each wrl file is read
 * with the chosen coordinate mode and rotation, stops early if reading fails or yields no
 * triangles, is written in a single format, and then gets a bounding-box entry in spnt.
 */
package ixdefen.main.tin;

import java.io.File;

import ixdefen.file.dxf.TINDxfWriter;
import ixdefen.file.obj.OBJWriter;
import ixdefen.file.wrl.TINWrlReader2;
import ixdefen.file.wrl.WRLFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class TINFormatConversion1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	//---------------------------------------------------------------
	private static final String MENU_NAME = "TINをフォーマット変換(wrlから)";

	/**
	 * Created on the first processDialog or processDialogForBatch call and reused afterwards; it
	 * must not be null when process00 runs, because every later stage reads its settings from it.
	 */
	private TINFormatConversion1Dialog tinFormatConversion1Dialog;

	//---------------------------------------------------------------
	// コンストラクタ - 生成時に一度だけ呼び出される
	public TINFormatConversion1Action(boolean flagDefOn, AppMediator appMediator) {
		super(MENU_NAME, flagDefOn, appMediator);
	}

	//---------------------------------------------------------------
	private void processCheckLicense() {
		// Only ever sets hasLicense to true and never clears it, so once a license is found the
		// flag stays set for this action.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();

		if (!hasLicense) {
			boolean res;
			// Without a license the user must accept that some information will be altered;
			// declining cancels before the dialog is shown.
			res = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
			if (!res) {
				return false;
			}
		}

		//ダイアログ
		String className = Util.getClassName();

		//---------------------------------
		//フレームを取得

		LandFrame landFrame = appMediator.getLandFrame();

		//---------------------------------
		//ダイアログが未定義なら生成
		if (tinFormatConversion1Dialog == null) {
			// A null runIni is the interactive case; the first call builds, packs and centres the
			// dialog, while later calls only re-initialize it and keep its size and position.
			tinFormatConversion1Dialog = new TINFormatConversion1Dialog(MENU_NAME, className, null, appMediator);
			tinFormatConversion1Dialog.initialize();
			tinFormatConversion1Dialog.pack();
			tinFormatConversion1Dialog.setLocationToCenter(landFrame);
		} else {
			tinFormatConversion1Dialog.initialize();
		}
		tinFormatConversion1Dialog.setVisible(true);
		// A cancelled dialog returns false, so no conversion runs.
		if (!tinFormatConversion1Dialog.isOK()) {
			return false;
		}

		return true;
	}

	public void processDialogForBatch(File runIni, Reportable controller) {
		processCheckLicense();

		//ダイアログ
		String className = Util.getClassName();

		//---------------------------------
		//フレームを取得

		LandFrame landFrame = appMediator.getLandFrame();

		//---------------------------------
		//ダイアログが未定義なら生成
		if (tinFormatConversion1Dialog == null) {
			// The batch path never shows the dialog; an existing one is first refreshed from the
			// new runIni via updateIni so that initialize sees that run's settings.
			tinFormatConversion1Dialog = new TINFormatConversion1Dialog(menuName, className, runIni, appMediator);
			tinFormatConversion1Dialog.initialize();
			tinFormatConversion1Dialog.pack();
			tinFormatConversion1Dialog.setLocationToCenter(landFrame);
		} else {
			tinFormatConversion1Dialog.updateIni(true, runIni);
			tinFormatConversion1Dialog.initialize();
		}

	}

	@Override
	public boolean process00(CheckInfo tin, CheckInfo spnt, Rect3d checkArea) {
		// Always returns true; failures are only reported through landReport.
		process01(tin, spnt, checkArea);
		return true;
	}

	public void process01(CheckInfo tin, CheckInfo spnt, Rect3d checkArea) {
		// An unlicensed run still converts and only adds this warning.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process02(tin, spnt, checkArea);
	}

	//--------------------------------------------------------
	//この段では、ダイアログの設定内容を報告しておく。

	private void process02(CheckInfo tin, CheckInfo spnt, Rect3d checkArea) {
		boolean coordRotate = tinFormatConversion1Dialog.isCoordRotate();
		boolean coordReverse = tinFormatConversion1Dialog.isCoordReverse();
		boolean coordMath = tinFormatConversion1Dialog.isCoordMath();

		landReport.report(Reportable.REPORT, "座標軸回転(x,y,z)⇒(X,Z,Y) = " + coordRotate);
		landReport.report(Reportable.REPORT, "南北符号反転(x,y,z)⇒(Y,Z,-X) = " + coordReverse);
		landReport.report(Reportable.REPORT, "数学座標(x,y,z)⇒(Y,X,Z) = " + coordMath);

		boolean rotCounterClock = tinFormatConversion1Dialog.isRotationCounterClockwize();
		boolean rotClock = tinFormatConversion1Dialog.isRotationClockwize();
		landReport.report(Reportable.REPORT, "反時計回り(左回り) = " + rotCounterClock);
		landReport.report(Reportable.REPORT, "時計回り(右回り) = " + rotClock);

		//----------------------------------
		process03(tin, spnt, checkArea);
	}

	//--------------------------------------------------------

	private void process03(CheckInfo tin, CheckInfo spnt, Rect3d checkArea) {

		// Each folder check (empty path, missing, not a directory) reports a warning and ends the
		// run before any file is converted.
		String openWrl = tinFormatConversion1Dialog.getOpenWrl();

		if (openWrl == null || openWrl.length() == 0) {
			landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return;
		}

		File openWrlFolder = new File(openWrl);

		if (!openWrlFolder.exists()) {
			landReport.report(Reportable.WARNING, openWrlFolder.getAbsolutePath() + " フォルダがありません");
			return;
		}

		if (!openWrlFolder.isDirectory()) {
			landReport.report(Reportable.WARNING, openWrlFolder.getAbsolutePath() + " フォルダではありません");
			return;
		}

		File[] wrlFiles = WRLFileUtil.listupWrlFiles(openWrlFolder, landReport);
		// A null list ends the run here without a further message.
		if (wrlFiles == null) {
			return;
		}

		String saveTxt = tinFormatConversion1Dialog.getSaveTxt();

		if (saveTxt == null || saveTxt.length() == 0) {
			landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
			return;
		}

		File saveTxtFolder = new File(saveTxt);

		if (!saveTxtFolder.exists()) {
			landReport.report(Reportable.WARNING, saveTxtFolder.getAbsolutePath() + " フォルダがありません");
			return;
		}

		if (!saveTxtFolder.isDirectory()) {
			landReport.report(Reportable.WARNING, saveTxtFolder.getAbsolutePath() + " フォルダではありません");
			return;
		}

		// A failure in process04 returns only from that file, so the remaining files are still
		// converted.
		for (int i = 0; i < wrlFiles.length; i++) {
			process04(wrlFiles[i], saveTxtFolder, tin, spnt);
		}
	}

	//--------------------------------------------------------

	private void process04(File wrlFile, File saveTxtFolder, CheckInfo tin, CheckInfo spnt) {

		boolean coordRotate = tinFormatConversion1Dialog.isCoordRotate();
		boolean coordReverse = tinFormatConversion1Dialog.isCoordReverse();
		boolean coordMath = tinFormatConversion1Dialog.isCoordMath();

		boolean rotCounterClock = tinFormatConversion1Dialog.isRotationCounterClockwize();
		tinFormatConversion1Dialog.isRotationClockwize();

		// 座標変換モード: 0=座標軸回転, 1=南北符号反転, 2=数学座標
		int coordMode = 2;
		if (coordRotate) {
			coordMode = 0;
		} else if (coordReverse) {
			coordMode = 1;
		} else if (coordMath) {
			coordMode = 2;
		}

		TINWrlReader2 wrlReader = new TINWrlReader2();
		Monitor monitor = null;

		LandFrame landFrame = appMediator.getLandFrame();
		if (landFrame != null) {
			// A progress monitor is shown only when a frame exists; without one the file is read
			// with no monitor.
			monitor = new Monitor(wrlReader, wrlFile.getName());
			monitor.spawn(landFrame);
		}

		// Of the two rotation options, only the counter-clockwise flag is passed to the reader.
		boolean res = wrlReader.readWrlFile(wrlFile.getAbsolutePath(), coordMode, rotCounterClock, landReport);

		// A failed read is not reported again here; the reader was given landReport.
		if (!res) {
			return;
		}

		//---------------------------------

		if (wrlReader.getCount() <= 0) {
			landReport.report(Reportable.WARNING, wrlFile.getAbsolutePath() + " 三角ポリゴンがありません");
			return;
		}

		//---------------------------------
		TriPoint[] triPoint = wrlReader.getTriPoint();
		if (triPoint == null) {
			landReport.report(Reportable.WARNING, wrlFile.getAbsolutePath() + " 三角ポリゴンがありません");
			return;
		}

		landReport.reportOpen(wrlFile, "三角ポリゴン数=" + Fmt.insertComma(triPoint.length));
		Chk.wrt("TINFormatConversion1Action::process04 triPoint.length = " + Fmt.insertComma(triPoint.length));

		// An empty array is skipped silently, with no file written and no spnt entry.
		if (triPoint != null && triPoint.length > 0) {
			process05(wrlFile, triPoint, saveTxtFolder, tin, spnt);
		}
	}

	//---------------------------------------------------------------
	//ただちに保存
	private void process05(File wrlFile, TriPoint[] triPoint, File saveTxtFolder, CheckInfo tin, CheckInfo spnt) {

		boolean isExtTxt = tinFormatConversion1Dialog.isSaveExtensionTxt();
		boolean isExtObj = tinFormatConversion1Dialog.isSaveExtensionObj();
		boolean isExtDxf = tinFormatConversion1Dialog.isSaveExtensionDxf();

		//-------------------------------
		String body = StringUtil.getBodyName(wrlFile.getName());
		boolean noLicense = !hasLicense;

		// Only one format is written per file, even if several are checked: txt takes precedence
		// over obj, and obj over dxf. For example, with obj and dxf both checked, only body.obj is
		// written. The output name is the base name from getBodyName plus the extension.
		if (isExtTxt) {
			File txtFile = new File(saveTxtFolder, body + ".txt");
			TINTxtWriterUtil.saveTinTxt(triPoint, txtFile, hasLicense, landReport);

		} else if (isExtObj) {
			File objFile = new File(saveTxtFolder, body + ".obj");
			//---
			Rect2d rect = new Rect2d();
			rect.expand(triPoint);
			// The OBJ writer receives a copy of the 2D extent of all triangles and the triangle
			// count, then each triangle one at a time.
			OBJWriter objWriter = new OBJWriter((Rect2d) rect.clone(), triPoint.length);
			for (int i = 0; i < triPoint.length; i++) {
				objWriter.addTriPoint(triPoint[i]);
			}

			objWriter.writeObjFile(objFile.getAbsolutePath(), landReport, "三角ポリゴン数=" + Fmt.insertComma(triPoint.length),
					noLicense);

		} else if (isExtDxf) {
			File dxfFile = new File(saveTxtFolder, body + ".dxf");

			TINDxfWriter dxfWriter = new TINDxfWriter(triPoint.length);
			dxfWriter.addTriPoint(triPoint);
			boolean res = dxfWriter.writeDxfFile(dxfFile.getAbsolutePath(),
					1, false, null, landReport, noLicense);
			// Only the DXF branch reports the save here, and only when the writer returns true.
			if (res) {
				landReport.reportSave(dxfFile, "三角ポリゴン数=" + Fmt.insertComma(triPoint.length));
			}

		} else {
			// When no format is selected nothing is written, but the file still gets an spnt entry
			// below.
			ErrorLog.println("TINFormatConversion1Action::process05 unknown");
		}

		// The 3D extent of the triangles supplies the box polyline and the point for the spnt
		// entry.
		Rect3d rect = new Rect3d();
		rect.expand(triPoint);

		Polyline3d polyline = rect.createPolyline3dBox1();
		Point3d point = rect.createPoint3d();

		// consecutiveConfirm is incremented before use, so entries are numbered from its previous
		// value plus one and continue across files.
		consecutiveConfirm++;
		String str = body + " 三角ポリゴン数=" + Fmt.insertComma(triPoint.length);
		spnt.addInfo(consecutiveConfirm, str, polyline, point, polyline);

	}
}
