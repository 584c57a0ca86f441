/*
 * Builds LEM files from two folders of TIN text files chosen in a dialog. processDialog resets the
 * counters, shows the dialog and validates the two input folders and the output folder. process00
 * then calls finishProcess, which runs processTins. processTins reads both TINs and combines them,
 * either through TriPointTile.createMerged (reported as taking the higher elevation) or by
 * replacing elevations of the first with the second. It then splits the combined extent into
 * sheets and saves one LEM per sheet. The dialog instance is kept between runs, and processTins
 * reads its paths and options again, so processDialog must have run first.
 */
package ixdefen.main.lem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

public class LEMTinTxt2Lem2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TIN(.txt)\u304b\u3089lem\u4f5c\u62102";

	/**
	 * Created on the first run and only re-initialized on later runs, so dialog state lives as
	 * long as the action.
	 */
	private LEMTinTxt2Lem2Dialog lemTinTxt2Lem2LemDialog;
	private int count0;
	private int count1;
	private int countSame;

	public LEMTinTxt2Lem2Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		count0 = 0;
		count1 = 0;
		countSame = 0;
		// A missing license only produces a warning; the run continues.
		if (!AppOpt.isLicenseOK()) {
			appMediator.showWarningDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータを改変します");
		}

		super.measureInitialize();
		LandFrame landFrame = appMediator.getLandFrame();
		if (lemTinTxt2Lem2LemDialog == null) {
			lemTinTxt2Lem2LemDialog = new LEMTinTxt2Lem2Dialog(MENU_NAME, appMediator);
			lemTinTxt2Lem2LemDialog.initialize();
			lemTinTxt2Lem2LemDialog.pack();
			lemTinTxt2Lem2LemDialog.setLocationToCenter(landFrame);
		} else {
			lemTinTxt2Lem2LemDialog.initialize();
		}
		lemTinTxt2Lem2LemDialog.setVisible(true);

		// A cancelled dialog ends the run before any folder is checked.
		if (!lemTinTxt2Lem2LemDialog.isOK()) {
			return false;
		}

		String filename = lemTinTxt2Lem2LemDialog.getOpenTxt0();
		if (filename == null || filename.length() == 0) {
			appMediator.showWarningDialog("入力フォルダ1が指定されていません");
			return false;
		}
		String foldername0 = filename;
		File file0 = new File(foldername0);
		if (!file0.exists()) {
			appMediator.showWarningDialog("フォルダ[" + foldername0 + "]がありません");
			return false;
		}
		if (!file0.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + foldername0 + "]はフォルダではありません");
			return false;
		}
		File[] files0 = file0.listFiles();
		// listFiles returns null on an I/O error, so null and empty listings are both rejected;
		// only .txt files are filtered later, in processTins.
		if (files0 == null || files0.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + foldername0 + "]にファイルがありません");
			return false;
		}

		filename = lemTinTxt2Lem2LemDialog.getOpenTxt1();
		if (filename == null || filename.length() == 0) {
			appMediator.showWarningDialog("入力フォルダ2が指定されていません");
			return false;
		}
		String foldername1 = filename;
		File file1 = new File(foldername1);
		if (!file1.exists()) {
			appMediator.showWarningDialog("フォルダ[" + foldername1 + "]がありません");
			return false;
		}
		if (!file1.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + foldername1 + "]はフォルダではありません");
			return false;
		}
		File[] files1 = file1.listFiles();
		if (files1 == null || files1.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + foldername1 + "]にファイルがありません");
			return false;
		}

		filename = lemTinTxt2Lem2LemDialog.getSaveLem();
		if (filename == null || filename.length() == 0) {
			appMediator.showWarningDialog("出力フォルダ(LEM)が指定されていません");
			return false;
		}
		File file = new File(filename);
		// The output folder is never created here; it must already exist.
		if (!file.exists()) {
			appMediator.showWarningDialog("フォルダ[" + filename + "]がありません");
			return false;
		}
		if (!file.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + filename + "]はフォルダではありません");
			return false;
		}

		return true;
	}

	@Override
	public boolean process00(CheckInfo checkedInfo, CheckInfo confirmInfo,
			Rect3d totalDataBox0) {
		finishProcess(checkedInfo, confirmInfo, totalDataBox0);
		return true;
	}

	private void finishProcess(CheckInfo checkedInfo, CheckInfo confirmInfo,
			Rect3d midTotalDataBox) {

		// processTins may return early without saving anything, yet the reporting and
		// reference-point updates below still run.
		processTins(checkedInfo, confirmInfo, midTotalDataBox);

		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		} else {
			// The scene receives the new extent only when the application has no total data box
			// yet, so the reference coordinate follows the first loaded data.
			if (appMediator.getTotalDataBox() == null) {
				TrunkScene trunkScene = appMediator.getTrunkScene();
				if (trunkScene != null) {
					trunkScene.addMapRectangle(midTotalDataBox, false);
					Point3d midRefPoint = trunkScene.getCenter();
					if (midRefPoint != null) {
						appMediator.updateRefCoord(midRefPoint, 0, 0);
					}
				}
			}

			appMediator.setCheckInfoChecked(checkedInfo, MENU_NAME);
			appMediator.setCheckInfoConfirm(confirmInfo);
			// The checked list takes priority; the confirm list is shown only when nothing was
			// checked.
			if (checkedInfo.size() > 0) {
				appMediator.popCoordListPanelChecked();
			} else if (confirmInfo.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}
		// This runs even after a cancel; if the scene has no center yet, the application's total
		// data box is added so a reference point can be derived.
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null) {
			Point3d refPoint = trunkScene.getCenter();
			if (refPoint == null) {
				Rect3d totalDataBox = appMediator.getTotalDataBox();
				if (totalDataBox != null) {
					trunkScene.addMapRectangle(totalDataBox, false);
					refPoint = trunkScene.getCenter();
				}
			}
			if (refPoint != null) {
				appMediator.updateRefCoord(refPoint, 0, 0);
			}
		}
	}

	private void processTins(CheckInfo checkedInfo, CheckInfo confirmInfo,
			Rect3d midTotalDataBox) {
		// ステップ0
		String foldername0 = lemTinTxt2Lem2LemDialog.getOpenTxt0();
		String foldername1 = lemTinTxt2Lem2LemDialog.getOpenTxt1();
		File[] files0 = TXTFileUtil.listupTxtFiles(new File(foldername0),
				landReport);
		File[] files1 = TXTFileUtil.listupTxtFiles(new File(foldername1),
				landReport);
		// An input folder with no .txt files ends processing silently, apart from what
		// listupTxtFiles reports.
		if (files0 == null || files0.length == 0 || files1 == null
				|| files1.length == 0) {
			return;
		}
		// The variable is reused to hold the output folder path from here on.
		foldername0 = lemTinTxt2Lem2LemDialog.getSaveLem();

		File file = new File(foldername0);
		if (!file.exists()) {
			landReport.report(Reportable.WARNING, "lemファイル保存用のフォルダ「"
					+ foldername0 + "がありません");
			return;
		}
		// ステップ1
		int gridSize = lemTinTxt2Lem2LemDialog.getGridSizeInt();

		// ステップ2
		measureString0 = "ＴＩＮの.txtファイルをリード…";
		TriPointTile triPointTile0 = TINTxtReader.createTriPointTile(files0,
				landReport);
		if (triPointTile0 == null) {
			return;
		}
		TriPointTile triPointTile1 = TINTxtReader.createTriPointTile(files1,
				landReport);
		if (triPointTile1 == null) {
			return;
		}
		// ステップ3
		Rect3d totalDataBox = new Rect3d();
		totalDataBox.expand(triPointTile0.getRect3d());
		totalDataBox.expand(triPointTile1.getRect3d());
		// The midpoint of the combined Z range gives the height of the guide polylines, e.g. minZ
		// 10 and maxZ 50 give 30.
		double averageZ = (totalDataBox.minZ + totalDataBox.maxZ) / 2.0;
		// The caller's box is widened so finishProcess can place the data in the scene.
		midTotalDataBox.expand(totalDataBox);

		landReport.report(Reportable.REPORT,
				"TINの.txt(1)全体の三角ポリゴンの数=" + triPointTile0.size());
		landReport.report(Reportable.REPORT,
				"TINの.txt(2)全体の三角ポリゴンの数=" + triPointTile1.size());
		appMediator.showReportLastRow();

		TriPointTile triPointTile = null;
		// Exactly one of the two modes is expected; if neither is selected, an error is logged and
		// nothing is saved.
		if (lemTinTxt2Lem2LemDialog.isProcessUpper()) {
			landReport.report(Reportable.REPORT, "処理=標高値が高い方を採る");
			TriPointTile[] triPointTiles = new TriPointTile[2];
			triPointTiles[0] = triPointTile0;
			triPointTiles[1] = triPointTile1;
			triPointTile = TriPointTile.createMerged(triPointTiles);
		} else if (lemTinTxt2Lem2LemDialog.isProcessReplace()) {
			double replaceRange = lemTinTxt2Lem2LemDialog.getProcessReplace();
			landReport.report(Reportable.REPORT, "処理=一部を置き換える");
			landReport.report(Reportable.REPORT, "オフセット=" + replaceRange);
			triPointTile = replaceElevations(triPointTile0, triPointTile1,
					replaceRange);
			if (triPointTile == null) {
				return;
			}
		} else {
			ErrorLog.println("LEMTinTxt2Lem2Action::process02 unknown process");
			return;
		}

		Rect2d roughRect = new Rect2d(totalDataBox.minX, totalDataBox.minY,
				totalDataBox.maxX, totalDataBox.maxY);

		int coordNumber = lemTinTxt2Lem2LemDialog.getCoordNumber();
		ArrayList<String> meshCodeList = new ArrayList<String>(100);
		ArrayList<Rect2d> sheetRectList = new ArrayList<Rect2d>(100);
		// Both lists are filled in parallel, so index i pairs a mesh code with its sheet
		// rectangle; count is the number of sheets found for the XY extent with size parameter
		// 2500.
		int count = SheetUtil.calcSheetRect(coordNumber, 2500, false,
				false, roughRect.minX, roughRect.minY, roughRect.maxX,
				roughRect.maxY, meshCodeList, sheetRectList, landReport);
		if (count == 0) {
			landReport.report(Reportable.WARNING,
					"TINの範囲から平面直角座標系の図郭が特定できません");
			return;
		}
		measureString0 = "lemとcsvを保存";
		measureCountAll = count;
		// Cancellation is checked before each sheet, so sheets already saved stay on disk.
		for (int i = 0; i < count; i++) {
			if (measureCanceled) {
				break;
			}
			measureCountCurrent = i;
			String meshCode = meshCodeList.get(i);

			Rect2d rect = sheetRectList.get(i);

			// These are passed as null or false, leaving the merged tile as the only elevation
			// tile supplied to saveLem0.
			TriPointTile k0TriPointTile = null;
			TriPointTile k1TriPointTile = null;
			TriPointTile k2TriPointTile = null;
			RectGridXY rectGrid = null;
			boolean rectangularSlopeGridsFromCurrent = false;

			PointChecker pointChecker = null;

			measureString1 = (i + 1) + " / " + count + " " + meshCode;
			boolean result = LEMSaveUtil.saveLem0(meshCode, rect, gridSize,
					lemTinTxt2Lem2LemDialog.getSurveyDate(),
					lemTinTxt2Lem2LemDialog.getModifyDate(), k0TriPointTile,
					k1TriPointTile, k2TriPointTile, rectGrid,
					rectangularSlopeGridsFromCurrent, triPointTile,
					pointChecker, 0.0, file, landReport);
			if (result) {
				// The marker is built from a clone of the sheet rectangle, centered on the sheet
				// at the average height.
				Rect2d physicalMeshRect = (Rect2d) rect.clone();
				Point3d position3d = new Point3d(
						(physicalMeshRect.minX + physicalMeshRect.maxX) / 2.0,
						(physicalMeshRect.minY + physicalMeshRect.maxY) / 2.0,
						averageZ);
				Polyline3d guidePolyline3d = physicalMeshRect
						.createPolyline3d();
				guidePolyline3d.setZ(position3d.z);
				// The inherited counter is pre-incremented, so indices continue from earlier runs
				// starting at its previous value plus one.
				int index = ++consecutiveChecked;
				checkedInfo.addInfo(index, meshCode, guidePolyline3d,
						position3d, guidePolyline3d);
			}
			appMediator.showReportLastRow();
		}
	}

	private TriPointTile replaceElevations(TriPointTile triPointTile0,
			TriPointTile triPointTile1, double replaceRange) {
		TriPoint[] apexList0 = triPointTile0.getTriPointArray();
		if (apexList0 == null) {
			ErrorLog.println("LEMTinTxt2Lem2Action::process10 null triPoint0");
			return null;
		}
		// The cloned triangles are edited in place, and the result is built from them rather than
		// from the first tile's array.
		TriPoint[] apexList = new TriPoint[apexList0.length];
		for (int i = 0; i < apexList0.length; i++) {
			apexList[i] = (TriPoint) apexList0[i].clone();
		}
		Point3d[] point3ds = new Point3d[3];

		Point4d point4d = new Point4d();
		int g = 0;
		int g0 = 0;
		for (int i = 0; i < apexList.length; i++) {
			point3ds[0] = apexList[i].apex0;
			point3ds[1] = apexList[i].apex1;
			point3ds[2] = apexList[i].apex2;
			for (int j = 0; j < point3ds.length; j++) {
				point4d.x = point3ds[j].x;
				point4d.y = point3ds[j].y;
				// The lookup fills z with the reference elevation and w with the distance from the
				// reference TIN; a w of 0 is reported as inside the reference TIN.
				if (triPointTile1.getElevationOnTinNear(point4d)) {
					if (point4d.w == 0.0) {
						point3ds[j].z = point4d.z; // ここが置き換え
						g++;
					} else if (point4d.w < replaceRange) {
						double r = point4d.w / replaceRange;
						point3ds[j].z = point4d.z + (point3ds[j].z - point4d.z)
								* r;
						g0++;
					}
				}
			}

		}
		// Counts are per triangle vertex visited, so a vertex used by several triangles is counted
		// each time.
		landReport.report(Reportable.REPORT, "参照TINの内側から標高値を取得した点数="
				+ g);
		landReport.report(Reportable.REPORT, "参照TINの近傍から標高値を取得した点数="
				+ g0);
		appMediator.showReportLastRow();
		// The new tile is built from the edited triangles and replaces the first tile as the
		// elevation source.
		return TriPointTile.createTriPointTile(apexList);
	}
}
