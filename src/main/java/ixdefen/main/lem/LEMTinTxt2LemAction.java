/*
 * Menu action that reads a folder of TIN text files into one triangle tile, cuts its extent into
 * map sheets and writes one LEM file per sheet into an output folder. processDialog shows the
 * dialog and checks both folders. process00 then runs process01, which calls process02 for the
 * conversion and afterwards publishes the results and sets the reference coordinate from the scene
 * centre. process02 updates the inherited progress fields and stops at the next sheet once
 * measureCanceled is set. Each sheet that saves successfully is added to checkedInfo as an outline
 * polygon, numbered by an incremented consecutiveChecked.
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
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 「TIN(.txt)からlem作成」 TIN(.txt)ファイルをreadして、TriPointtileを作成
 * TriPointTileからLEMを作成して出力
 */
public class LEMTinTxt2LemAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "TIN(.txt)からlem作成";
	/**
	 * Built on the first processDialog call and reused afterwards, so the same dialog instance
	 * supplies the parameters that process02 reads.
	 */
	private LEMTinTxt2LemDialog lemTinTxt2LemLemDialog;

	/**
	 * コンストラクタ
	 */
	public LEMTinTxt2LemAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		this.appMediator = appMediator;
	}

	/**
	 * ダイアログを表示して ユーザーからの入力を待つ
	 */
	public boolean processDialog() {
		// A missing license only shows a warning; processing still goes ahead.
		if (!AppOpt.isLicenseOK()) {
			appMediator.showWarningDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータを改変します");
		}
		super.measureInitialize();
		// TIN(.txt)からlem作成ダイアログを呼び出す
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call packs and centres the dialog; later calls just re-initialize its
		// fields, so its size and position are kept.
		if (lemTinTxt2LemLemDialog == null) {
			lemTinTxt2LemLemDialog = new LEMTinTxt2LemDialog(MENU_NAME,
					appMediator);
			lemTinTxt2LemLemDialog.initialize();
			lemTinTxt2LemLemDialog.pack();
			lemTinTxt2LemLemDialog.setLocationToCenter(landFrame);
		} else {
			lemTinTxt2LemLemDialog.initialize();
		}
		lemTinTxt2LemLemDialog.setVisible(true);
		// If the dialog is closed without OK, nothing runs.
		if (!lemTinTxt2LemLemDialog.isOK()) {
			return false;
		}
		String openTxt = lemTinTxt2LemLemDialog.getOpenTxt();
		if (openTxt == null || openTxt.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}
		File dir = new File(openTxt);
		if (!dir.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]がありません");
			return false;
		}
		if (!dir.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openTxt
					+ "]はフォルダではありません");
			return false;
		}
		// listFiles returns null on an I/O error, so null is treated like an empty folder; whether
		// any .txt files exist is checked later in process02.
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + openTxt
					+ "]にファイルがありません");
			return false;
		}

		String saveLem = lemTinTxt2LemLemDialog.getSaveLem();
		if (saveLem == null || saveLem.length() == 0) {
			appMediator.showWarningDialog("出力フォルダ(LEM)が指定されていません");
			return false;
		}
		// The output folder must already exist; it is not created here.
		File dir1 = new File(saveLem);
		if (!dir1.exists()) {
			appMediator.showWarningDialog("フォルダ[" + saveLem + "]がありません");
			return false;
		}
		if (!dir1.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + saveLem
					+ "]はフォルダではありません");
			return false;
		}

		return true;
	}

	/**
	 * ダイアログで取得したパラメータを引数にして「この作業を実行」
	 */
	public boolean process00(CheckInfo checkedInfo, CheckInfo confirmInfo,
			Rect3d totalRect) {
		// Returns true whether or not any sheet was saved or the run was canceled.
		process01(checkedInfo, confirmInfo, totalRect);
		return true;
	}

	/**
	 * tin2lemの実行
	 */
	private void process01(CheckInfo checkedInfo, CheckInfo confirmInfo,
			Rect3d totalRect) {
		// このクラス特有の実装部分
		process02(checkedInfo, confirmInfo, totalRect);
		// On cancel the partial results in checkedInfo and confirmInfo are not published, but the
		// reference-coordinate update below still runs.
		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		} else {
			// メインウィンドウに表示するためにupdateRefCoordを呼び、選択、確認情報を更新する
			if (appMediator.getTotalDataBox() == null) {
				// AppMediatorが全体境界ボックスを保持していない場合
				TrunkScene trunkScene = appMediator.getTrunkScene();
				// totalRect, which process02 expanded to the TIN extent, is used only when the
				// mediator has no overall data box yet.
				if (trunkScene != null) {
					trunkScene.addMapRectangle(totalRect, false);
					Point3d cp = trunkScene.getCenter();
					if (cp != null) {
						appMediator.updateRefCoord(cp, 0, 0);
					}
				}
			}
			appMediator.setCheckInfoChecked(checkedInfo, MENU_NAME);
			appMediator.setCheckInfoConfirm(confirmInfo);
			// Opens the checked list if at least one sheet was saved; otherwise it falls back to
			// the confirm list.
			if (checkedInfo.size() > 0) {
				appMediator.popCoordListPanelChecked();
			} else if (confirmInfo.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}
		// Runs even after a cancel; if the scene has no centre yet, one is derived from the
		// mediator's total data box.
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null) {
			// 中心が無ければ全体境界ボックスから求める
			Point3d cp = trunkScene.getCenter();
			if (cp == null) {
				Rect3d rect1 = appMediator.getTotalDataBox();
				if (rect1 != null) {
					trunkScene.addMapRectangle(rect1, false);
					cp = trunkScene.getCenter();
				}
			}
			if (cp != null) {
				// trunkSceneの中心を基準座標にセットする
				appMediator.updateRefCoord(cp, 0, 0);
			}
		}
	}

	/**
	 * TXTファイルからLEMを作成
	 */
	private void process02(CheckInfo checkedInfo, CheckInfo confirmInfo,
			Rect3d totalRect) {
		// .txtフォルダを読む
		String inputFolder = lemTinTxt2LemLemDialog.getOpenTxt();
		File srcFile = new File(inputFolder);
		File[] txtFiles = TXTFileUtil.listupTxtFiles(srcFile, landReport);
		// No readable .txt files ends the run quietly, with no sheets produced.
		if (txtFiles == null || txtFiles.length == 0) {
			return;
		}

		// lemフォルダが存在すること
		String lemFolder = lemTinTxt2LemLemDialog.getSaveLem();
		File lemFolderFile = new File(lemFolder);
		// Checked again because the folder may have been removed between the dialog and this run.
		if (!lemFolderFile.exists()) {
			landReport.report(Reportable.WARNING, "lemファイル保存用のフォルダ「" + lemFolder + "がありません");
			return;
		}
		double lemPixelSize0 = lemTinTxt2LemLemDialog.getGridSizeDouble();
		measureString0 = "ＴＩＮの.txtファイルをリード…";
		TriPointTile tinTriPointTile = TINTxtReader
				.createTriPointTile(txtFiles, landReport);
		if (tinTriPointTile == null) {
			return;
		}
		Rect3d totalDataBox = tinTriPointTile.getRect3d();
		// Midpoint of the TIN height range, e.g. minZ 10 and maxZ 50 give 30; it is used as the Z
		// of each sheet outline and its centre.
		double defaultZ = (totalDataBox.minZ + totalDataBox.maxZ) / 2.0;
		// Grows the caller's rectangle so process01 can place the TIN in the scene.
		totalRect.expand(totalDataBox);
		landReport.report(Reportable.REPORT, "TINの.txt全体の三角ポリゴンの数="
				+ tinTriPointTile.size());
		appMediator.showReportLastRow();
		Rect2d tinWholeRect = new Rect2d(totalDataBox.minX, totalDataBox.minY,
				totalDataBox.maxX, totalDataBox.maxY);
		int projectionOutputNo = lemTinTxt2LemLemDialog.getCoordNumber();
		ArrayList<String> sheetNameList0 = new ArrayList<String>(100);
		ArrayList<Rect2d> sheetRectList = new ArrayList<Rect2d>(100);
		// Fills the two lists in parallel, so index i of each describes the same sheet, and
		// returns how many sheets cover the TIN extent.
		int numberOfSheets = SheetUtil.calcSheetRect(projectionOutputNo, 2500,
				false, false, tinWholeRect.minX, tinWholeRect.minY,
				tinWholeRect.maxX, tinWholeRect.maxY, sheetNameList0,
				sheetRectList, landReport);
		if (numberOfSheets == 0) {
			landReport.report(Reportable.WARNING, "TINの範囲から平面直角座標系の図郭が特定できません");
			return;
		}
		measureString0 = "lemとcsvを保存";
		// Progress runs from 0 to numberOfSheets - 1, because the current count is set before each
		// sheet is saved.
		measureCountAll = numberOfSheets;
		for (int sheet = 0; sheet < numberOfSheets; sheet++) {
			if (measureCanceled) {
				break;
			}
			measureCountCurrent = sheet;
			String sheetName0 = sheetNameList0.get(sheet);
			Rect2d sheetRect0 = sheetRectList.get(sheet);
			// These inputs are all passed as null, so saveLem0 receives only the TIN tile as
			// terrain data.
			TriPointTile layerTemplateSheet = null;
			TriPointTile topoSheet = null;
			TriPointTile groundSheet = null;
			RectGridXY surveySheet = null;
			PointChecker checker = null;
			measureString1 = (sheet + 1) + " / " + numberOfSheets + " "
					+ sheetName0;
			if (LEMSaveUtil
					.saveLem0(sheetName0, sheetRect0, lemPixelSize0,
							lemTinTxt2LemLemDialog.getSurveyDate(),
							lemTinTxt2LemLemDialog.getModifyDate(),
							layerTemplateSheet, topoSheet, groundSheet,
							surveySheet, false, tinTriPointTile, checker, 0,
							lemFolderFile, landReport)) {

				// A copy is used so that building the outline does not touch the rectangle stored
				// in sheetRectList.
				Rect2d cRect = (Rect2d) sheetRect0.clone();
				// Sheet centre, e.g. x 0..2000 and y 0..1500 give (1000, 750, defaultZ).
				Point3d cp = new Point3d((cRect.minX + cRect.maxX) / 2.0,
						(cRect.minY + cRect.maxY) / 2.0, defaultZ);
				Polyline3d polygon = cRect.createPolyline3d();
				polygon.setZ(cp.z);
				consecutiveChecked++;
				checkedInfo.addInfo(consecutiveChecked, sheetName0, polygon,
						cp, polygon);
			}
			appMediator.showReportLastRow();
		}
	}

}
