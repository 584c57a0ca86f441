/*
 * Converts every LEM file in a chosen folder into an elevation TIFF named after the input file.
 * processDialog (interactive) or processDialogForBatch (preset input folder, dialog not shown)
 * prepares the shared dialog and the license flag. process00 then runs process01 to process03 in
 * order: it warns about the license, logs the dialog settings, and validates the input and output
 * folders. convertFiles loops over the files, and convertFile records each sheet's outline and
 * point extent in checkCoord2 before passing the points to TIFElevSaveUtil.
 */
package ixdefen.main.lem;

import java.awt.Dimension;
import java.io.File;

import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMParseData;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * LEMからTIFFへ変換アクションクラス。
 */
public class LEMConvertToTifElev0Action
	extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "LEMからTIFF(標高)へ変換";
	/**
	 * Built on the first dialog call and reused after that; process02, process03 and convertFile
	 * read it, so one of the dialog methods must run before process00.
	 */
	private LEMConvertToTifElev0Dialog				lemConvertToTifElev0Dialog;

	public LEMConvertToTifElev0Action(
					boolean		checkedInitially,
					AppMediator	mediator
	)
	{
		super(MENU_NAME, checkedInitially, mediator);
	}

	private void processCheckLicense()
	{
		// Any of three checks sets hasLicense; nothing here clears it, so it keeps any true value
		// set earlier.
		if (OptOpt.option_kamiinashinrin_or_jp_20191017()) {
			hasLicense = true;
		}
		if (OptOpt.option_stellargreen_co_jp_20240528()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	public boolean processDialog()
	{
		processCheckLicense();
		if (!hasLicense) {
			appMediator.showWarningDialog(MENU_NAME,
				"ライセンスが設定されていないので、一部のデータを改変します"
			);
		}

		String		title = Util.getClassName();
		LandFrame	frame = appMediator.getLandFrame();

		if (lemConvertToTifElev0Dialog == null) {
			lemConvertToTifElev0Dialog = new LEMConvertToTifElev0Dialog(
								MENU_NAME,
								title,
								null,
								appMediator);
			lemConvertToTifElev0Dialog.initialize();
			lemConvertToTifElev0Dialog.pack();
			lemConvertToTifElev0Dialog.setLocationToCenter(frame);
		} else {
			lemConvertToTifElev0Dialog.initialize();
		}
		lemConvertToTifElev0Dialog.setVisible(true);
		if (!lemConvertToTifElev0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	public void processDialogForBatch(
					File		lemFolder,
					Reportable	reportable
					)
	{
		processCheckLicense();
		String		title = Util.getClassName();
		LandFrame	frame = appMediator.getLandFrame();

		if (lemConvertToTifElev0Dialog == null) {
			lemConvertToTifElev0Dialog = new LEMConvertToTifElev0Dialog(
								MENU_NAME,
								title,
								lemFolder,
								appMediator);
			lemConvertToTifElev0Dialog.initialize();
			lemConvertToTifElev0Dialog.pack();
			lemConvertToTifElev0Dialog.setLocationToCenter(frame);
		} else {
			// On reuse, the dialog's stored settings are updated with the batch folder before
			// re-initializing; this path never shows the dialog.
			lemConvertToTifElev0Dialog.updateIni(
				true,
				lemFolder
			);
			lemConvertToTifElev0Dialog.initialize();
		}
	}

	public boolean process00(
					CheckInfo	checkCoord2,
					CheckInfo	checkCoord3,
					Rect3d		landMaxRect
	)
	{
		// Always returns true; failures further down the chain are only reported to landReport.
		process01(checkCoord2, checkCoord3, landMaxRect);
		return true;
	}

	public void process01(
					CheckInfo	checkCoord2,
					CheckInfo	checkCoord3,
					Rect3d		landMaxRect
	)
	{
		if (!hasLicense) {
			landReport.report(
				Reportable.WARNING,
				menuName
				+ " - "
				+ "ライセンスが設定されていません"
			);
		}
		process02(
			checkCoord2,
			checkCoord3,
			landMaxRect
		);
	}

	public void process02(
					CheckInfo	checkCoord2,
					CheckInfo	checkCoord3,
					Rect3d		landMaxRect
	)
	{
		lemConvertToTifElev0Dialog.reportDialog(
			landReport
		);
		appMediator.showReportLastRow();
		process03(
			checkCoord2,
			checkCoord3,
			landMaxRect
		);
	}

	public void process03(
					CheckInfo	checkCoord2,
					CheckInfo	checkCoord3,
					Rect3d		landMaxRect
	)
	{
		String		openLem = lemConvertToTifElev0Dialog.getOpenLem();

		if ((openLem == null) || (openLem.length() == 0)) {
			landReport.report(
				Reportable.WARNING,
				"入力フォルダが指定されていません"
			);
			return;
		}
		File		lemFolder = new File(openLem);

		if (!lemFolder.exists()) {
			landReport.report(
				Reportable.WARNING,
				"フォルダ["
				+ openLem
				+ "]"
				+ "がありません"
			);
			return;
		}
		if (!lemFolder.isDirectory()) {
			landReport.report(
				Reportable.WARNING,
				"フォルダ["
				+ openLem
				+ "]"
				+ "はフォルダではありません"
			);
			return;
		}
		File[]	lemFiles = LEMFileUtil.listupLemFiles(
								lemFolder,
								landReport);
		// A null list from listupLemFiles ends the run with no further report here.
		if (lemFiles == null) {
			return;
		}
		String		saveTif = lemConvertToTifElev0Dialog.getSaveTif();

		if ((saveTif == null) || (saveTif.length() == 0)) {
			landReport.report(
				Reportable.WARNING,
				"出力フォルダが指定されていません"
			);
			return;
		}
		File		tifDir = new File(saveTif);

		if (!tifDir.exists()) {
			landReport.report(
				Reportable.WARNING,
				"フォルダ["
				+ tifDir
				+ "]"
				+ "がありません"
			);
			return;
		}
		convertFiles(
			lemFiles,
			tifDir,
			checkCoord2,
			checkCoord3,
			landMaxRect
		);
	}

	private void convertFiles(
					File[]		lemFiles,
					File		tifDir,
					CheckInfo	checkCoord2,
					CheckInfo	checkCoord3,
					Rect3d		landMaxRect
	)
	{
		// consecutiveChecked numbers the checkCoord2 entries across the whole run. Each file adds
		// one entry for its sheet and one for its points, so the first two files get 1, 2 and 3,
		// 4; a file with no points adds only the first.
		consecutiveChecked = 0;
		measureCountAll = lemFiles.length;
		for (int i = 0; i < lemFiles.length; ++i) {
			// Cancellation is checked only between files, so the file in progress always finishes.
			if (measureCanceled) {
				break;
			}
			measureCountCurrent = i;
			measureString0 = "" + (i + 1) + " / " + lemFiles.length + " " + lemFiles[i].getName();
			convertFile(
				lemFiles[i],
				tifDir,
				checkCoord2,
				checkCoord3,
				landMaxRect
			);
		}
	}

	private void convertFile(
					File		lemFile,
					File		tifDir,
					CheckInfo	checkCoord2,
					CheckInfo	checkCoord3,
					Rect3d		landMaxRect
	)
	{
		int		crsCode = LEMFileUtil.getCoordSystemNumber(lemFile);
		// The sheet rectangle comes from the file itself, regardless of which points survive, and
		// is registered before the points are read.
		Rect2d		rect2d = LEMFileUtil.getSheetRect(lemFile, landReport);
		Chk.wrt("LEMConvertToTifElev0Action::process04 rect2d sizeX = " + (rect2d.maxX - rect2d.minX));
		Chk.wrt("LEMConvertToTifElev0Action::process04 rect2d sizeY = " + (rect2d.maxY - rect2d.minY));
		double		tifGridSize = LEMFileUtil.getGridSize(lemFile);

		Dimension	dimension = LEMFileUtil.getDimension(lemFile);
		Chk.wrt("LEMConvertToTifElev0Action::process04 dimension width = " + dimension.width);
		Chk.wrt("LEMConvertToTifElev0Action::process04 dimension height = " + dimension.height);
		Polyline3d	polyLine3d = rect2d.createPolyline3d();
		Point3d		centerPoint3d = rect2d.createPoint3d();
		consecutiveChecked++;
		checkCoord2.addInfo(
			consecutiveChecked,
			lemFile.getName(),
			polyLine3d,
			centerPoint3d,
			polyLine3d
		);

		boolean		codeLandDo = lemConvertToTifElev0Dialog.isCodeLandDo();

		boolean		codeLandNot = lemConvertToTifElev0Dialog.isCodeLandNot();

		boolean		code9999Not = lemConvertToTifElev0Dialog.isCode9999Not();
		boolean		code9999Zero = lemConvertToTifElev0Dialog.isCode9999Zero();
		boolean		code9999Just = lemConvertToTifElev0Dialog.isCode9999Just();

		boolean		code8888Not = lemConvertToTifElev0Dialog.isCode8888Not();
		boolean		code8888Zero = lemConvertToTifElev0Dialog.isCode8888Zero();
		boolean		code8888Just = lemConvertToTifElev0Dialog.isCode8888Just();

		// The 8888 and 9999 codes are kept only when Zero or Just is chosen; their value is then
		// 0.0 for Zero and otherwise -8888.0 or -9999.0.
		Point3s[]		point3ss = LEMParseData.readLemFileToPoint3s(
							lemFile,
							codeLandDo,
							(code8888Zero || code8888Just),
							(code9999Zero || code9999Just),
							(code8888Zero) ? 0.0 : -8888.0,
							(code9999Zero) ? 0.0 : -9999.0,
							landReport
		);
		if (point3ss == null) {
			landReport.report(
				Reportable.WARNING,
				lemFile.getName()
				+ " "
				+ "変換するポイントがありません"
			);
			return;
		}
		Chk.wrt("LEMConvertToTifElev0Action::process04 point3s.length = " + Fmt.insertComma(point3ss.length));

		double		defaultValue = lemConvertToTifElev0Dialog.getElevationDefault();

		Rect3d		rect3d = new Rect3d();

		// Bounding box of the points actually read, added with the point count as the file's
		// second checkCoord2 entry.
		rect3d.expand(point3ss);
		Polyline3d	polyLine3d0 = rect3d.createPolyline3dBox1();
		Point3d		centerPoint3d0 = rect3d.createPoint3d();
		consecutiveChecked++;
		checkCoord2.addInfo(
			consecutiveChecked,
			lemFile.getName()
			+ " "
			+ "ポイント数="
			+ Fmt.insertComma(point3ss.length),
			polyLine3d0,
			centerPoint3d0,
			polyLine3d0
		);

		String		body = StringUtil.getBodyName(lemFile.getName());
		File		tifFile = new File(tifDir, body + ".tif");

		// The grid size serves as both the pixel width and the pixel height; hasLicense is passed
		// through to the writer.
		TIFElevSaveUtil.saveTifElev(
			crsCode,
			tifGridSize,
			tifGridSize,
			point3ss,
			defaultValue,
			tifFile,
			null,
			hasLicense,
			landReport
		);
	}
}
