/*
 * Converts every DXF file in an input folder between decimal latitude/longitude and plane
 * rectangular coordinates, writing each result under the same name into an output folder.
 * processDialog handles the license prompt, shows a reused dialog and checks that the input folder
 * exists, is a directory and is not empty. process00 then runs process01, which calls process02 to
 * loop over the files (each converted by process03) and afterwards recenters the 3D scene's
 * reference coordinate.
 */
package ixdefen.main.dxf;

import java.io.File;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class DXFTransformBl2XyAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	/**
	 * The constructor takes the menu name from its caller, so either public name can label this
	 * action.
	 */
	public static final String MENU_NAME_0 = "BL-XY,XY-BL変換";
	public static final String MENU_NAME_1 = "DXF BL-XY,XY-BL変換";
	private DXFTransformBl2XyDialog dxfTransformBl2XyDialog;
	/**
	 * True once the user accepts running without a license; it is passed to each writeToFile call.
	 */
	private boolean license80 = false;

	public DXFTransformBl2XyAction(String menuNoun, AppMediator appMediator) {
		super(menuNoun, appMediator);
	}

	@Override
	public boolean processDialog() {

		// Declining the unlicensed confirmation ends the action before the dialog is shown.
		if (!AppOpt.isLicenseOK()) {
			if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部のデータしか保存しません"))
				return false;
			license80 = true;
		}

		// .. ダイアログを表示する
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centered only once; later runs just re-initialize it.
		if (dxfTransformBl2XyDialog == null) {
			dxfTransformBl2XyDialog = new DXFTransformBl2XyDialog(menuName, appMediator);
			dxfTransformBl2XyDialog.initialize();
			dxfTransformBl2XyDialog.pack();
			dxfTransformBl2XyDialog.setLocationToCenter(landFrame);
		} else
			dxfTransformBl2XyDialog.initialize();
		dxfTransformBl2XyDialog.setVisible(true);
		if (!dxfTransformBl2XyDialog.isOK())
			return false;

		// .. 入力フォルダが空欄でないこと
		String openDxfFolderPath = dxfTransformBl2XyDialog.getOpenDxf();
		// Checks run in this order: non-empty path, path exists, path is a directory, directory
		// has entries. Each failure shows a warning and returns false.
		if (openDxfFolderPath == null || openDxfFolderPath.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}

		// .. 入力フォルダがあること
		File openDxfFolder = new File(openDxfFolderPath);
		if (!openDxfFolder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openDxfFolderPath + "]がありません");
			return false;
		}

		// .. 入力フォルダがフォルダであること
		if (!openDxfFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openDxfFolderPath + "]はフォルダではありません");
			return false;
		}

		// .. 入力フォルダの中にファイルがあること
		File openDxfFolderFileArray[] = openDxfFolder.listFiles();
		// listFiles returns null on an I/O error, which is treated the same as an empty folder.
		// Any entry passes here; the .dxf filter is applied later in process02.
		if (openDxfFolderFileArray == null || openDxfFolderFileArray.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + openDxfFolderPath + "]にファイルがありません");
			return false;
		}

		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo aggregateInfo, Rect3d dataBox, GeoStateEdit endEdit) {
		// .. BLXY変換
		process01(checkInfo, aggregateInfo, dataBox);
		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo aggregateInfo, Rect3d dataBox) {

		// .. 全体のDataBox
		dataBox.minZ = -999d;
		dataBox.maxZ = -999d;

		// .. DXFファイルをBLからXYまたはXYからBLに変換する
		process02(checkInfo, aggregateInfo, dataBox);

		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}

		TrunkScene trunkScene;

		// .. この領域を表示していない場合、読み込んだ領域を表示して参照座標を更新する。
		if (!measureCanceled && appMediator.getTotalDataBox() == null) {
			trunkScene = appMediator.getTrunkScene();
			if (trunkScene != null) {
				// .. この領域を表示する
				trunkScene.addMapRectangle(dataBox, false);
				// .. 新しい参照座標を設定する
				Point3d centerPoint3d = trunkScene.getCenter();
				if (centerPoint3d != null) {
					appMediator.updateRefCoord(centerPoint3d, 0, 0);
				}
			}
		}

		// .. 読み込んだデータを保持する領域で参照座標を更新する。
		trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null) {
			Point3d centerPoint3d = trunkScene.getCenter();
			if (centerPoint3d == null) {
				Rect3d totalDataBox3d = appMediator.getTotalDataBox();
				if (totalDataBox3d != null) {
					trunkScene.addMapRectangle(totalDataBox3d, false);
					centerPoint3d = trunkScene.getCenter();
				}
			}
			if (centerPoint3d != null) {
				appMediator.updateRefCoord(centerPoint3d, 0, 0);
			}
		}
	}

	private void process02(CheckInfo checkInfo, CheckInfo aggregateInfo, Rect3d dataBox) {

		// .. 「DXFファイルフォルダ（入力）」の指定を受け取る。
		String openDxfFolderPath = dxfTransformBl2XyDialog.getOpenDxf();
		File openDxfFolder = new File(openDxfFolderPath);

		// .. 入力フォルダにあるファイル一覧を作成する
		File openDxfFileArray[] = DXFFileUtil.listupDxfFiles(openDxfFolder, landReport);
		// Checked again here because processDialog only required that the folder hold some file,
		// not a .dxf file.
		if (openDxfFileArray == null || openDxfFileArray.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + openDxfFolderPath + "]に.dxfファイルがありません");
			return;
		}

		// .. 「DXFファイル出力フォルダ」があること
		String saveDxfFolderPath = dxfTransformBl2XyDialog.getSaveDxf();
		File saveDxfFolder = new File(saveDxfFolderPath);
		// The output folder must already exist; it is not created.
		if (!saveDxfFolder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + saveDxfFolder + "]がありません");
			return;
		}

		// .. 「DXFファイルフォルダ（入力）」を出力する
		landReport.report(Reportable.REPORT, "DXFファイル入力フォルダ=「" + openDxfFolder.getAbsolutePath() + "」");
		// .. BL→XYかXY→BLかを出力する
		if (dxfTransformBl2XyDialog.isTransBlXy())
			landReport.report(Reportable.REPORT, "十進緯度経度から平面直角座標へ");
		else
			landReport.report(Reportable.REPORT, "平面直角座標から十進緯度経度へ");
		landReport.report(Reportable.REPORT, "平面直角座標系番号=" + dxfTransformBl2XyDialog.getCoordNumber());
		landReport.report(Reportable.REPORT, "出力DXFの小数点以下桁数(X)=" + dxfTransformBl2XyDialog.getDecimalPlaceX());
		landReport.report(Reportable.REPORT, "出力DXFの小数点以下桁数(Y)=" + dxfTransformBl2XyDialog.getDecimalPlaceX());
		landReport.report(Reportable.REPORT, "出力DXFの小数点以下桁数(Z)=" + dxfTransformBl2XyDialog.getDecimalPlaceZ());
		landReport.report(Reportable.REPORT, "DXFファイル出力フォルダ=「" + saveDxfFolder.getAbsolutePath() + "」");

		// .. 入力ＤＸＦファイルごとのループ
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		measureCountAll = openDxfFileArray.length;
		for (int ii = 0; ii < openDxfFileArray.length; ii++) {
			// Cancellation is checked before each file, so no new file starts after a cancel.
			if (measureCanceled)
				break;
			measureCountCurrent = ii;
			String openDxfFileName = openDxfFileArray[ii].getName();
			measureString0 = (ii + 1) + " / " + openDxfFileArray.length + " " + openDxfFileName;

			// .. DXFファイルをBLからXYまたはXYからBLに変換する
			process03(openDxfFileArray[ii], saveDxfFolder, checkInfo, dataBox);

			landReport.showLastRow(); // .. レポートの最終行を表示する
		}
	}

	// .. DXFファイルをBLからXYまたはXYからBLに変換する
	private void process03(File openDxfFile, File saveDxfFolder, CheckInfo checkInfo, Rect3d dataBox) {

		landReport.report(Reportable.SEPARATOR, null);
		landReport.report(Reportable.REPORT, openDxfFile.getName() + "...");

		// .. 入力ＤＸＦファイルを配列に読み込む
		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(openDxfFile, appMediator);
		if (dxfData == null)
			return;

		// .. 入力ＤＸＦファイルをBLからXYまたはXYからBLに変換する
		int coordNumber = dxfTransformBl2XyDialog.getCoordNumber();
		// Only the XY-to-BL direction reports failure. In that case the file is skipped with a
		// warning and no output is written.
		if (dxfTransformBl2XyDialog.isTransBlXy()) {
			dxfData.transformToXY(coordNumber, landReport);
		} else {
			if (!dxfData.transformXY2BL(coordNumber, landReport)) {
				landReport.report(Reportable.WARNING, dxfData.getFullName() + "は変換できません");
				return;
			}
		}

		// .. 出力ＤＸＦファイルの小数点以下桁数等を決めて出力する
		int decimalPlace = dxfTransformBl2XyDialog.getDecimalPlaceX();
		dxfData.setDecimals(decimalPlace, decimalPlace, dxfTransformBl2XyDialog.getDecimalPlaceZ());
		// The output keeps the input file's name inside the output folder.
		File outDxfFile = new File(saveDxfFolder, openDxfFile.getName());
		if (!dxfData.writeToFile(outDxfFile.getAbsolutePath(), null, license80, landReport))
			return;
		landReport.report(Reportable.REPORT, "ファイル[" + outDxfFile.getAbsolutePath() + "]を保存しました");
	}

}
