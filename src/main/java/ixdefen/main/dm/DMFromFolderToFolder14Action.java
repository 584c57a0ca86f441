/*
 * A menu action that overwrites the elevation of each 3D DM point (E5) with the elevation of a
 * nearby point taken from DXF files, across a whole folder of DM files. processDialog checks the
 * license and shows a dialog that is reused between runs. process00 then runs process01, which
 * validates the DM, DXF and output folders. process02 builds one point index from every DXF file
 * and passes each DM file to process03, which reads it, changes it through process04 and writes it
 * under the same name to the output folder. Progress, cancel and license state are inherited
 * fields that these steps share.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dm.DMWriterOption;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;

/**
 * フォルダ内のDMファイルの点(E5)の標高値をDXFファイルのポイントの標高値で書き換え
 */
public class DMFromFolderToFolder14Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "点(E5)の標高値を変更";

	private DMFromFolderToFolder14Dialog dmFromFolderToFolder14Dialog;

	public DMFromFolderToFolder14Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * Returns false when the user declines the license warning or does not confirm the dialog.
	 * hasLicense is later passed to the writer as licenseNG.
	 */
	public boolean processDialog() {

		// ライセンスの設定を確認
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		} else {
			if (!appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部の要素が保存されません")) {
				return false;
			}
			hasLicense = false;
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created once; pack and centering happen only on first use, so later runs
		// keep the position the user left.
		if (dmFromFolderToFolder14Dialog == null) {
			dmFromFolderToFolder14Dialog = new DMFromFolderToFolder14Dialog(MENU_NAME, appMediator);
			dmFromFolderToFolder14Dialog.initialize();
			dmFromFolderToFolder14Dialog.pack();
			dmFromFolderToFolder14Dialog.setLocationToCenter(landFrame);
		} else {
			dmFromFolderToFolder14Dialog.initialize();
		}
		dmFromFolderToFolder14Dialog.setVisible(true);

		if (!dmFromFolderToFolder14Dialog.isOK()) {
			return false;
		}

		return true;
	}

	public boolean process00(
			CheckInfo reportInfo,
			CheckInfo processInfo,
			GeoStateEdit geoStateEdit) {
		// The result is always true, even when process01 stops early with a warning.
		process01(reportInfo, processInfo);
		return true;
	}

	private void process01(
			CheckInfo reportInfo,
			CheckInfo processInfo) {

		String openDm = dmFromFolderToFolder14Dialog.getOpenDm();
		if ((openDm == null) || (openDm.length() == 0)) {
			appMediator.showWarningDialog("DM入力ファイルが指定されていません");
			return;
		}
		File openDmFolder = new File(openDm);

		if (!openDmFolder.exists()) {
			appMediator.showWarningDialog("DMファイルのフォルダ["
					+ openDmFolder.getAbsolutePath() + "]がありません");
			return;
		}

		// A null result means the folder holds no .dm or .kih files.
		File[] dmFiles = DMFileUtil.listupDmFiles(openDmFolder, landReport);
		if (dmFiles == null) {
			landReport.report(Reportable.WARNING,
					openDmFolder.getAbsolutePath() + "に.dmあるいは.kihがありません");
			return;
		}

		String openDxf = dmFromFolderToFolder14Dialog.getOpenDxf();
		if ((openDxf == null) || (openDxf.length() == 0)) {
			appMediator.showWarningDialog("DXF入力ファイルが指定されていません");
			return;
		}
		File openDxfFolder = new File(openDxf);
		if (!openDxfFolder.exists()) {
			appMediator.showWarningDialog("フォルダ「" + openDxfFolder.getAbsolutePath() + "」がありません");
			return;
		}

		File[] dxfFiles = DXFFileUtil.listupDxfFiles(
				openDxfFolder,
				landReport);
		if (dxfFiles == null) {
			appMediator.showWarningDialog("DXFファイル[" + openDxf + "]がありません");
			return;
		}

		// An output folder is required; an empty field or a folder that does not exist both stop
		// the run.
		File saveDmFolder = null;
		String saveDm = dmFromFolderToFolder14Dialog.getSaveDm();
		if ((saveDm != null) && (saveDm.length() > 0)) {
			saveDmFolder = new File(saveDm);
			if (!saveDmFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveDmFolder + "]がありません");
				return;
			}
		}
		if (saveDmFolder == null) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}

		DMWriterOption dmWriterOption = dmFromFolderToFolder14Dialog.getDmWriterOption();

		landReport.report(Reportable.REPORT, "DM入力フォルダ " + openDmFolder.getAbsolutePath());
		landReport.report(Reportable.REPORT, "DXF入力フォルダ " + openDxfFolder.getAbsolutePath());
		landReport.report(Reportable.REPORT, "DM出力フォルダ " + saveDmFolder.getAbsolutePath());

		process02(
				dmFiles,
				dxfFiles,
				dmWriterOption,
				saveDmFolder,
				reportInfo,
				processInfo);

		appMediator.showReportLastRow();
	}

	private void process02(
			File[] dmFiles,		// DMファイル配列
			File[] dxfFiles,		// DXFファイル配列
			DMWriterOption dmWriterOption,
			File saveDmFolder,
			CheckInfo reportInfo,
			CheckInfo processInfo) {

		// A single checker built from every DXF file is shared by all DM files; null means the DXF
		// files contain no points.
		PointChecker pointChecker = DXFFileUtil.createPointChecker(
				dxfFiles,
				reportInfo,
				landReport);
		if (pointChecker == null) {
			landReport.report(Reportable.WARNING,
					"DXFファイルにポイントがありません");
			return;
		}

		// Progress counters are per file here; process04 reassigns the same counters per point.
		measureCountAll = dmFiles.length;
		for (int i = 0; i < dmFiles.length; i++) {
			measureCountCurrent = i;
			measureString0 =
					(i + 1) + " / " + dmFiles.length + "  "
							+ dmFiles[i].getName();
			landReport.report(Reportable.SEPARATOR, null);
			process03(
					dmFiles[i],
					pointChecker,
					dmWriterOption,
					saveDmFolder,
					reportInfo,
					processInfo);
			// Cancellation is checked only between files, so the current file always finishes.
			if (measureCanceled) {
				break;
			}
		}
	}

	/**
	 * @param dmFile	処理対象となるDMファイル
	 */
	private void process03(
			File dmFile,
			PointChecker pointChecker,
			DMWriterOption dmWriterOption,
			File saveDmFolder,
			CheckInfo reportInfo,
			CheckInfo processInfo) {

		// DMデータ作成
		DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
		// A file that cannot be read is skipped and produces no output.
		if (dmData == null) {
			return;
		}

		// 点(E5)の標高値を書き換え
		process04(dmData, pointChecker, reportInfo, processInfo);

		// 保存ファイル
		File saveDm = new File(saveDmFolder, dmFile.getName());

		// DMデータ保存
		boolean contourIs3DRecord = dmData.getContourIs3DRecord();
		boolean pointHasCoordRecord = dmData.getPointHasCoordRecord();
		boolean typicalPointZero = dmData.getTypicalPointZero();
		boolean attributeValueSpace = dmData.getAttributeValueSpace();
		DMWriter writer = new DMWriter(
				dmData,
				contourIs3DRecord,
				pointHasCoordRecord,
				typicalPointZero,
				attributeValueSpace);
		writer.setUp();
		try {
			// Format version 1 is used when the data came from an extended DM file, otherwise 0.
			int ver = dmData.isFromExtendDm() ? 1 : 0;
			boolean licenseNG = !hasLicense;
			boolean writeOK = writer.writeDmFile(
					saveDm.getAbsolutePath(),
					ver,
					dmWriterOption,
					landReport,
					licenseNG);
			// When writing fails, the save is not reported and the edit count is not reset.
			if (!writeOK) {
				return;
			}

			landReport.reportSave(saveDm);

			// 編集回数リセット
			dmData.resetEditCount();
			appMediator.updateEditStatus();

		} catch (IncorrectFormatException e1) {
			e1.printStackTrace();
		} catch (ParsingErrorException e1) {
			e1.printStackTrace();
		} catch (OutOfMemoryError e1) {
			// After an out-of-memory error only this file is abandoned; process02 goes on to the
			// next file unless cancelled.
			System.gc();
			landReport.report(Reportable.WARNING,
					"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
	}

	/**
	 * 点(E5)の標高値をDXFファイルのポイントの標高値で書き換え
	 */
	private void process04(
			DMData dmData,
			PointChecker pointChecker,
			CheckInfo reportInfo,
			CheckInfo processInfo) {

		DMPoint[] dmPoints = dmData.getDmPointArray();
		if (dmPoints == null) {
			return;
		}

		landReport.report(Reportable.REPORT,
				dmData.getFullName()
				+ " 点(E5)の数="
				+ (dmPoints == null ? 0 : Fmt.insertComma(dmPoints.length)));

		// DXFのポイントを同じ位置とみなす平面上の許容距離
		double accuracyZ = 0.01;
		switch (dmData.getCoordUnit()) {
		case 999:
			accuracyZ = 1.0;
			break;
		case 10:
			accuracyZ = 0.01;
			break;
		case 1:
			accuracyZ = 0.001;
			break;
		default:
			ErrorLog.println("DMFromFolderToFolder14Action::process04 unknow coordUnit=" + dmData.getCoordUnit());
			break;
		}

		consecutiveChecked = 0;
		measureCountAll = dmPoints.length;
		for (int i = 0; i < dmPoints.length; i++) {
			measureCountCurrent = i;
			// Points without a Z value are skipped.
			if (!dmPoints[i].is3D()) {
				continue;
			}

			double dmX = dmPoints[i].getCoordX();
			double dmY = dmPoints[i].getCoordY();
			double dmZ = dmPoints[i].getCoordZ();
			// Finds a DXF point within the tolerance in the XY plane, or null if there is none.
			Point3d coorDxf = pointChecker.searchNearPoint2D(dmX, dmY, accuracyZ);
			// A point is changed only when a match exists and its elevation differs according to
			// Geom3d.isSameZ.
			if ((coorDxf != null)
					&& !Geom3d.isSameZ(dmZ, coorDxf.z)) {

				String str = dmData.getFileName() + " " + DMInfo.getMessage(dmPoints[i]);
				String msg = str + " 標高値を変更 " + dmZ + " -> " + coorDxf.z;
				Point3d coor = new Point3d(dmX, dmY, dmZ);
				// A two-vertex line from the DM point to the matched DXF point is recorded with
				// the message as the geometry of the change.
				Polyline3d plining = new Polyline3d(2);
				plining.add(dmX, dmY, dmZ);
				plining.add(coorDxf.x, coorDxf.y, coorDxf.z);
				consecutiveConfirm++;
				processInfo.addInfo(
						consecutiveChecked,
						msg,
						plining,
						coor,
						plining);

				// 書き換え
				dmPoints[i].setZ(coorDxf.z);
			}
		}
	}
}
