/*
 * Merges per-sheet DM files from an input folder into larger sheets at map information level 2500
 * or 5000, writes each merged sheet as a .dm file, and can write the merged ranges to KML or KMZ.
 * processDialog runs first: it checks the licence and gets the folders and options from a dialog.
 * process00 then reads every DM file and groups the files by which target sheet holds each file's
 * centre. It clones and merges each group, fills in the eight neighbouring sheet numbers of each
 * result, and saves the results. The dialog field holds all user choices and is read again at each
 * later step, so processDialog must run before process00.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * 図郭別のＤＭファイルを地図情報レベル２５００または５０００の図郭に統合します
 */
public class DMFromFolderToFolder23Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the action's menu text and as the title of the licence confirmation.
	 */
	private static final String MENU_NAME = "図郭別のファイルを統合(ファイル名参照)";

	/** 地図レベル２５００ */
	private static final int MAP_LEVEL_2500 = 2500;

	/** 地図レベル５０００ */
	private static final int MAP_LEVEL_5000 = 5000;

	/** ダイヤログ */
	private DMFromFolderToFolder23Dialog dmFromFolderToFolder23Dialog;

	/**
	 * コンストラクタ
	 * @param isMac Mac対応
	 */
	public DMFromFolderToFolder23Action(boolean isMac, AppMediator appMediatorValue) {
		super(MENU_NAME, isMac, appMediatorValue);
	}

	/**
	 * ライセンスを確認し、ダイヤログを表示して入出力フォルダを確認する
	 * @return 真なら処理を実行する。偽ならしない。
	 */
	@Override
	public boolean processDialog() {

		// hasLicense only ever becomes true here. An unlicensed run continues only if the user
		// confirms, and the flag is later passed to the DM writer.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		// ライセンスが設定されていない場合のメッセージ
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// ダイヤログを表示
		if (dmFromFolderToFolder23Dialog == null) {
			dmFromFolderToFolder23Dialog = new DMFromFolderToFolder23Dialog("図郭別のファイルを統合(ファイル名参照)", appMediator);
			dmFromFolderToFolder23Dialog.initialize();
			dmFromFolderToFolder23Dialog.pack();
			dmFromFolderToFolder23Dialog.setLocationToCenter(landFrame);
		} else {
			dmFromFolderToFolder23Dialog.initialize();
		}
		dmFromFolderToFolder23Dialog.setVisible(true);
		// ダイアログがキャンセルされた場合
		if (!dmFromFolderToFolder23Dialog.isOK()) {
			return false;
		}

		String openDm = dmFromFolderToFolder23Dialog.getOpenDm();
		if (openDm == null || openDm.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}
		// 入力フォルダ
		File openDmFile = new File(openDm);
		// Only existence is checked, so a path that is a plain file still passes this check.
		if (!openDmFile.exists()) {
			appMediator.showWarningDialog(openDmFile + " 入力フォルダがありません");
			return false;
		}

		String saveDm = dmFromFolderToFolder23Dialog.getSaveDm();
		if (saveDm == null || saveDm.length() == 0) {
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return false;
		}
		// 出力フォルダ
		File saveDmFile = new File(saveDm);
		if (!saveDmFile.exists()) {
			appMediator.showWarningDialog(saveDmFile + " 出力フォルダがありません");
			return false;
		}

		return true;
	}

	/**
	 * ＤＭコンバート処理実行
	 * @param checkInfoFour 入力ＤＭの図郭範囲
	 * @param checkInfoText 統合後のＤＭの範囲
	 */
	@Override
	public boolean process00(CheckInfo checkInfoFour, CheckInfo checkInfoText, Rect3d rect3dTmp) {
		// The finally block restores the default map tolerance even when processing throws; the
		// method returns true in every case where it does not throw.
		try {
			processFolders(checkInfoFour, checkInfoText, rect3dTmp);
		} finally {
			Geom2d.setMapToleranceDefault();
		}
		return true;
	}

	/**
	 * ２５００と５０００のフォルダチェックと処理実行
	 * @param checkInfoFour 入力ＤＭの図郭範囲
	 */
	private void processFolders(CheckInfo checkInfoFour, CheckInfo checkInfoText, Rect3d rect3dTmp) {
		checkFoldersAndProcess(checkInfoFour, checkInfoText, rect3dTmp);
	}

	/**
	 * ２５００と５０００のフォルダチェックと処理実行
	 * @param checkInfoFour 入力ＤＭの図郭範囲
	 */
	private void checkFoldersAndProcess(CheckInfo checkInfoFour, CheckInfo checkInfoText, Rect3d rect3dTmp) {

		// The paths are checked again here. Failures go to the report log rather than to a dialog,
		// and processing stops without writing anything.
		String openDm = dmFromFolderToFolder23Dialog.getOpenDm();
		if (openDm == null || openDm.length() == 0) {
			landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return;
		}

		File openDmFile = new File(openDm);
		if (!openDmFile.exists()) {
			landReport.report(Reportable.WARNING, openDm + " 入力フォルダがありません");
			return;
		}

		String saveDm = dmFromFolderToFolder23Dialog.getSaveDm();
		if (saveDm == null || saveDm.length() == 0) {
			landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
			return;
		}

		// ﾌｫﾙﾀﾞが存在しなければエラー
		File saveDmFile = new File(saveDm);
		if (!saveDmFile.exists()) {
			landReport.report(Reportable.WARNING, saveDmFile + " 出力フォルダがありません");
			return;
		}

		// 入出力フォルダが選択されている場合のレポート
		landReport.report(Reportable.REPORT, "入力フォルダ " + openDmFile.getAbsolutePath());

		// フラグの出力
		boolean isProcessFrom00500To02500 = dmFromFolderToFolder23Dialog.isProcessFrom00500To02500();
		boolean isProcessFrom00500To05000 = dmFromFolderToFolder23Dialog.isProcessFrom00500To05000();
		landReport.report(Reportable.REPORT, "500 から 2500 = " + isProcessFrom00500To02500);
		landReport.report(Reportable.REPORT, "500 から 5500 = " + isProcessFrom00500To05000);
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + dmFromFolderToFolder23Dialog.getCoordSystemNumber());

		landReport.report(Reportable.REPORT, "出力フォルダ " + saveDmFile.getAbsolutePath());

		appMediator.showReportLastRow();

		// The report view is scrolled to its last row before and after the conversion so that
		// progress stays visible.
		convertFiles(openDmFile, saveDmFile, checkInfoFour, checkInfoText, rect3dTmp);

		appMediator.showReportLastRow();
	}

	/**
	 * 入力フォルダのＤＭを統合して出力フォルダに保存する
	 *
	 * @param openDmFile 入力フォルダ
	 * @param saveDmFile 出力フォルダ
	 * @param checkInfoFour 入力ＤＭの図郭範囲
	 */
	private void convertFiles(File openDmFile, File saveDmFile, CheckInfo checkInfoFour, CheckInfo checkInfoText, Rect3d rect3dTmp) {

		// 入力フォルダにあるすべてのＤＭファイルを調べる
		File[] dmFileArray = DMFileUtil.listupDmFiles(openDmFile, landReport);
		// ＤＭファイルがない場合のレポート
		if (dmFileArray == null) {
			// A null from listupDmFiles means no .dm or .kih file was found, and nothing is
			// written.
			landReport.report(Reportable.WARNING, openDmFile.getAbsolutePath() + " に.dmあるいは.kihがありません");
			return;
		}

		// ＤＭデータ生成
		DMData[] dmDataArray = new DMData[dmFileArray.length];
		for (int ii = 0; ii < dmFileArray.length; ii++) {
			// Progress text such as "3 / 10  name.dm" is kept in measureString0 while each file is
			// read.
			String strfm = (ii + 1) + " / " + dmFileArray.length + "  " + dmFileArray[ii].getName();
			measureString0 = strfm;
			dmDataArray[ii] = DMReadAction.createDmData(dmFileArray[ii], appMediator);
			if (dmDataArray[ii] == null) {
				landReport.report(Reportable.WARNING, dmFileArray[ii].getAbsolutePath() + " リードできません");
				// A single unreadable file stops the whole run before any merge or save.
				return;
			}
			int mapLevelOriginal = dmDataArray[ii].getMapLevel();
			landReport.reportOpen(dmFileArray[ii], "地図情報レベル = " + mapLevelOriginal);
		}

		// ＤＭデータ集合のRectを作成
		DMData[] dmDataArrayTmp = collectSheetDatas(dmFileArray, dmDataArray, checkInfoFour, checkInfoText);
		if (dmDataArrayTmp == null) {
			landReport.report(Reportable.WARNING, openDmFile.getAbsolutePath() + " 統合するＤＭがありません");
			return;
		}

		// Neighbour numbers are filled in only among the merged results, so every result must
		// exist before any one is updated.
		updateNextSheets(dmDataArrayTmp);

		if (checkInfoText != null) {
			// The counter restarts at 0, so the text entries are numbered 1 to n in the same order
			// as the merged array.
			consecutiveConfirm = 0;
			for (int ii = 0; ii < dmDataArrayTmp.length; ii++) {

				Rect3d rect3d = (Rect3d) dmDataArrayTmp[ii].getBoundingBox().clone();
				if (!rect3d.isValidZ()) {
					// Boxes without valid Z are given -999.0 for both minZ and maxZ so that a 3D
					// box outline can still be built.
					rect3d.minZ = -999.0;
					rect3d.maxZ = -999.0;
				}
				Polyline3d polyline3d = rect3d.createPolyline3dBox1();
				Point3d point3d = rect3d.createPoint3d();
				consecutiveConfirm++;
				checkInfoText.addInfo(consecutiveConfirm, "地図情報レベル250のDMの範囲 " + dmDataArrayTmp[ii].getSheetNumber(), polyline3d, point3d, polyline3d);
			}
		}

		String fileName;
		File saveFile;
		for (int ii = 0; ii < dmDataArrayTmp.length; ii++) {
			// Spaces are removed from the sheet number to form the name. Two results with the same
			// number would write to the same file, and the later one would replace the earlier.
			fileName = StringUtil.removeSpace(dmDataArrayTmp[ii].getSheetNumber());
			saveFile = new File(saveDmFile, fileName + ".dm");
			DMWriteUtil.saveDmfile(dmDataArrayTmp[ii], saveFile, hasLicense, landReport);
		}

		processSaveKml(dmDataArrayTmp);
	}

	/**
	 * ＤＭからＳｈｅｅｔの集合を生成
	 * @param dmFileArray ＤＭファイルの配列
	 * @param dmDataArray ＤＭデータの配列
	 * @param checkInfoFour 入力ＤＭの図郭範囲
	 */
	private DMData[] collectSheetDatas(File[] dmFileArray, DMData[] dmDataArray, CheckInfo checkInfoFour, CheckInfo checkInfoText) {
		// １．Rectを求める
		Rect2d rect2dOpen = new Rect2d();
		// Each input sheet is reduced to the centre of its sheet rectangle. These centres, not the
		// full rectangles, decide which target sheet a file belongs to.
		Point2d[] centerArray = new Point2d[dmFileArray.length];
		for (int ii = 0; ii < dmDataArray.length; ii++) {
			// 処理対象シートレクタングルの取得
			Rect2d sheetRect = dmDataArray[ii].getSheetRect();
			// Grows the union of all input sheet rectangles. This union is the range for which
			// target sheets are computed below.
			rect2dOpen.expand(sheetRect);

			Point2d uu = new Point2d();
			uu.x = (sheetRect.minX + sheetRect.maxX) / 2.0;
			uu.y = (sheetRect.minY + sheetRect.maxY) / 2.0;
			centerArray[ii] = uu;

			Polyline3d polyline3d1 = sheetRect.createPolyline3d();
			Point3d point3d1 = sheetRect.createPoint3d();
			consecutiveChecked++;
			checkInfoFour.addInfo(consecutiveChecked, dmFileArray[ii].getName(), polyline3d1, point3d1, polyline3d1);
		}

		// ２．指定平面直角座標系の範囲のシートを求める

		// 処理対象フラグ
		boolean isProcessFrom00500To02500 = dmFromFolderToFolder23Dialog.isProcessFrom00500To02500();
		boolean isProcessFrom00500To05000 = dmFromFolderToFolder23Dialog.isProcessFrom00500To05000();

		// Level 2500 is the default. It is used when neither flag is set, and it also wins when
		// both flags are set.
		int mapLevel = MAP_LEVEL_2500;
		if (isProcessFrom00500To02500) {
			mapLevel = MAP_LEVEL_2500;
		} else if (isProcessFrom00500To05000) {
			mapLevel = MAP_LEVEL_5000;
		}

		SheetSet[] sheetSet = SheetUtil.calcSheetRect(
				dmFromFolderToFolder23Dialog.getCoordSystemNumber(),
				mapLevel,
				false,
				false,
				rect2dOpen.minX,
				rect2dOpen.minY,
				rect2dOpen.maxX,
				rect2dOpen.maxY,
				landReport);
		// If no target sheets cover the union rectangle, null makes convertFiles report that there
		// is nothing to merge.
		if (sheetSet == null) {
			ErrorLog.println("DMFromFolderToFolder23Action::process04 fail get sheet for rect2dOpen " + rect2dOpen);
			return null;
		}
		Chk.wrt("DMFromFolderToFolder23Action::process04 sheetSet.length = " + sheetSet.length);

		// ３．求めたSheet範囲からＤＭを選別

		// セーブすべきＤＭデータを格納する
		ArrayList<DMData> arrayListDmDataSave = new ArrayList<>();
		for (int ii = 0; ii < sheetSet.length; ii++) {

			// Sheetが対象とするＤＭデータを格納する
			ArrayList<DMData> arrayListDmDataTmp = new ArrayList<>();

			// 対象Rectを取得
			Rect2d rect2d = sheetSet[ii].getRect2dSheet();

			for (int kk = 0; kk < dmDataArray.length; kk++) {
				// Every input whose centre lies inside this target sheet joins the group. For
				// example, an input with sheet rectangle (0,0)-(300,400) has centre (150,200) and
				// joins whichever target sheet contains that point.
				if (rect2d.isInside(centerArray[kk].x, centerArray[kk].y)) {
					arrayListDmDataTmp.add(dmDataArray[kk]);
				}
			}

			Chk.wrt("DMFromFolderToFolder23Action::process04 ii = " + ii + " arrayListDmDataTmp.size = " + arrayListDmDataTmp.size());

			// ＤＭが１個でも存在する場合 -------------------------------------------------->>>
			if (arrayListDmDataTmp.size() > 0) {
				// リストからＤＭデータたちを取得
				DMData[] dmDataArrayTmp = DMDataUtil.systemArraycopy(arrayListDmDataTmp);

				// ｓｈｅｅｔにＤＭを合成
				DMData dmDataTmp = mergeSheet(sheetSet[ii], dmDataArrayTmp, checkInfoFour, checkInfoText);
				if (dmDataTmp != null) {
					// セーブすべきＤＭデータに加える
					arrayListDmDataSave.add(dmDataTmp);
				}
			}
		}

		// Null is returned when no target sheet got any input, so callers never receive an empty
		// array.
		if (arrayListDmDataSave.isEmpty()) {
			ErrorLog.println("DMFromFolderToFolder23Action::process05 arrayListDmDataSave is empty");
			return null;
		}

		return DMDataUtil.systemArraycopy(arrayListDmDataSave);
	}

	/**
	 * シートにＤＭデータを統合
	 * @param sheetSet sheetSet
	 * @param dmDataArrayTmp ＤＭデータの配列
	 * @return ＤＭデータ
	 */
	private DMData mergeSheet(SheetSet sheetSet, DMData[] dmDataArrayTmp, CheckInfo checkInfoFour, CheckInfo checkInfoText) {

		String sheetNameSave = sheetSet.getSheetName();

		Chk.wrt("DMFromFolderToFolder23Action::process06 sheetNameSave = " + sheetNameSave);

		// 対象Sheetに含まれるＤＭデータのRect範囲を求める
		Rect2d rect2d = new Rect2d();
		// The merged sheet rectangle is the union of the member sheets' own rectangles, not the
		// target sheet's rectangle from SheetSet.
		for (int ii = 0; ii < dmDataArrayTmp.length; ii++) {
			Rect2d sheetRectTmp = dmDataArrayTmp[ii].getSheetRect();
			rect2d.expand(sheetRectTmp);
		}

		// ベースとなるＤＭを選択（最初のＤＭを変化させる）
		DMData dmDataBase = (DMData) dmDataArrayTmp[0].clone();

		// ６．シートにベースのＤＭデータを合成して保存するＤＭを生成

		// 地図情報レベルの変換
		boolean isProcessFrom00500To02500 = dmFromFolderToFolder23Dialog.isProcessFrom00500To02500();
		boolean isProcessFrom00500To05000 = dmFromFolderToFolder23Dialog.isProcessFrom00500To05000();

		int mapLevel = MAP_LEVEL_2500;
		if (isProcessFrom00500To02500) {
			mapLevel = MAP_LEVEL_2500;
		} else if (isProcessFrom00500To05000) {
			mapLevel = MAP_LEVEL_5000;
		}
		dmDataBase.changeMapLevel(mapLevel);
		// The sheet number is set to the target sheet name, formatted by Fmt.pad with width 8.
		dmDataBase.setSheetNumber(Fmt.pad(8, sheetNameSave));

		// シート名を10文字にそろえる。
		String sheetNameFull = StringUtil.getFullString(sheetNameSave, false);
		int length = sheetNameFull.length();
		boolean isExtendDm = dmDataArrayTmp[0].isFromExtendDm();
		// The name is made exactly 10 characters long. A 7-character name gets 3 full-width
		// spaces, or 6 half-width spaces when the first member came from extended DM. An
		// 12-character name is cut to its first 10 characters.
		if (length < 10) {
			// スペースで拡張
			if (isExtendDm) {
				// 拡張ＤＭの場合は１文字につき半角スペース２つ
				for (int jj = length; jj < 10; jj++) {
					sheetNameFull = sheetNameFull + " ";
					sheetNameFull = sheetNameFull + " "; // スペース２つ含める
				}
			} else {
				// それ以外は全角スペース
				for (int jj = length; jj < 10; jj++) {
					sheetNameFull = sheetNameFull + "　";
				}
			}
		} else if (length > 10) {
			sheetNameFull = sheetNameFull.substring(0, 10); // ０から１０まで抽出
		}
		dmDataBase.setSheetName(sheetNameFull);

		// 地図情報レベルの更新
		dmDataBase.changeMapLevel(mapLevel);
		dmDataBase.changeSheetRect(rect2d);
		// The bounding data rectangle is rebuilt after the sheet rectangle changes, and rebuilt
		// again after the other members' elements are added.
		dmDataBase.setDataRect3d(); // 外接形を作り直す

		for (int jj = 1; jj < dmDataArrayTmp.length; jj++) {
			// Each further member is cloned before its elements are moved into the base, so the
			// input arrays are not changed.
			DMData dmDataWk = (DMData) dmDataArrayTmp[jj].clone();
			dmDataBase.moveAllElement(dmDataWk);
		}

		dmDataBase.setDataRect3d(); // 外接形を作り直す

		// 要素を適切なグループへ移動
		dmDataBase.moveToProperGroup();

		dmDataBase.sortByClassCode();

		dmDataBase.sortByGroupCode();

		for (int jj = 0; jj < dmDataArrayTmp.length; jj++) {
			landReport.report(Reportable.REPORT, dmDataArrayTmp[jj].getFileName());
		}
		landReport.report(Reportable.REPORT, " -> " + sheetNameSave);

		return dmDataBase;
	}

	/**
	 * 周囲のＤＭ番号を設定
	 * @param dmDataArrayTmp ＤＭデータの配列
	 */
	private void updateNextSheets(DMData[] dmDataArrayTmp) {
		// シートレクタングル入れ物の作成とＤＭデータを構築
		Rect2d rect2dOpenTmp = new Rect2d();
		for (int ii = 0; ii < dmDataArrayTmp.length; ii++) {
			Rect2d sheetRectTmp = dmDataArrayTmp[ii].getSheetRect();
			rect2dOpenTmp.expand(sheetRectTmp);
		}
		// The checker covers the union of all merged sheet rectangles. Each merged DMData is
		// stored as the source of its rectangle, so a lookup by point gives back the sheet.
		RectChecker rectChecker = new RectChecker(rect2dOpenTmp, dmDataArrayTmp.length);

		// ＤＭからレクタングルを追加
		for (int ii = 0; ii < dmDataArrayTmp.length; ii++) {
			Rect2d sheetRectTmp = dmDataArrayTmp[ii].getSheetRect();
			rectChecker.addRect(sheetRectTmp.minX, sheetRectTmp.minY, sheetRectTmp.maxX, sheetRectTmp.maxY, dmDataArrayTmp[ii]);
		}

		// 隣接するＤＭデータの番号設定
		for (int ii = 0; ii < dmDataArrayTmp.length; ii++) {
			updateNextSheetsFor(dmDataArrayTmp[ii], rectChecker);
		}
	}

	/**
	 * 周囲のＤＭ番号を設定
	 * @param dmDataTmp ＤＭデータ
	 * @param rectChecker RectChecker
	 */
	private void updateNextSheetsFor(DMData dmDataTmp, RectChecker rectChecker) {
		Rect2d rect2d = dmDataTmp.getSheetRect();
		// Probe points lie one sheet width and height away from the centre, so neighbours are
		// found only if they are the same size and aligned on the same grid. For example, a sheet
		// at (0,0)-(2000,1500) has centre (1000,750), and index 1 probes the point (-1000,2250).
		double centerX = (rect2d.minX + rect2d.maxX) / 2.0;
		double centerY = (rect2d.minY + rect2d.maxY) / 2.0;
		double sheetW = rect2d.maxX - rect2d.minX;
		double sheetH = rect2d.maxY - rect2d.minY;
		double pX;
		double pY;

		// Index 1
		pX = centerX - sheetW;
		pY = centerY + sheetH;
		setNextSheetAt(1, pX, pY, rectChecker, dmDataTmp);

		// Index 2
		pX = centerX + 0.0;
		pY = centerY + sheetH;
		setNextSheetAt(2, pX, pY, rectChecker, dmDataTmp);

		// Index 3
		pX = centerX + sheetW;
		pY = centerY + sheetH;
		setNextSheetAt(3, pX, pY, rectChecker, dmDataTmp);

		// Index 4
		pX = centerX + sheetW;
		pY = centerY + 0.0;
		setNextSheetAt(4, pX, pY, rectChecker, dmDataTmp);

		// index 5
		pX = centerX + sheetW;
		pY = centerY - sheetH;
		setNextSheetAt(5, pX, pY, rectChecker, dmDataTmp);

		// index 6
		pX = centerX + 0.0;
		pY = centerY - sheetH;
		setNextSheetAt(6, pX, pY, rectChecker, dmDataTmp);

		// index 7
		pX = centerX - sheetW;
		pY = centerY - sheetH;
		setNextSheetAt(7, pX, pY, rectChecker, dmDataTmp);

		// index 8
		pX = centerX - sheetW;
		pY = centerY + 0.0;
		setNextSheetAt(8, pX, pY, rectChecker, dmDataTmp);
	}

	/**
	 * RectCheckerを使って周囲にあるＤＭを調べる。<br>
	 * 点にＤＭがある場合はそのＤＭ情報を保持。なければスペースを設定
	 * @param index インデックス
	 * @param px X座標
	 * @param py Y座標
	 * @param rectChecker RectChecker
	 * @param dmData ＤＭデータ
	 */
	private void setNextSheetAt(int index, double px, double py, RectChecker rectChecker, DMData dmData) {
		ArrayList<Rect2s> arrayList = new ArrayList<>();
		int count = rectChecker.getRectByPoint(px, py, arrayList);
		// When no merged sheet contains the probe point, eight spaces are stored for that
		// neighbour.
		if (count == 0) {
			String blank = "";
			for (int jj = 0; jj < 8; jj++) {
				blank = blank + " ";
			}
			dmData.setNextSheet(index, blank); // スペース８個の設定
		} else {
			// When more than one rectangle contains the point, for example one lying on a shared
			// edge, the first one in the list is used.
			Rect2s rect2s = arrayList.get(0);
			DMData dmDataTmp = (DMData) rect2s.getSource();
			String sheetNumber = dmDataTmp.getSheetNumber();
			dmData.setNextSheet(index, sheetNumber);
		}
	}

	/**
	 * 統合後のDMデータの範囲をＫＭＬ／ＫＭＺに保存する
	 * @param dmDataArray 統合後のDMデータの配列
	 */
	private void processSaveKml(DMData[] dmDataArray) {
		String kml = dmFromFolderToFolder23Dialog.getSaveKml();
		// KML output is optional; an empty path skips it without any report.
		if (kml == null || kml.length() == 0) {
			return;
		}
		boolean isKMZ = StringUtil.isSameExtension(kml, "kmz");
		boolean isKML = StringUtil.isSameExtension(kml, "kml");
		// An extension other than kml or kmz gets ".kml" appended; for example, "area" becomes
		// "area.kml" and "area.kmz" is left as it is.
		if (!isKMZ && !isKML) {
			kml = kml + ".kml";
		}

		// ０．セーブすべきものを生成
		String[] nameArray = new String[dmDataArray.length];
		Rect3d[] boxArray = new Rect3d[dmDataArray.length];
		for (int ii = 0; ii < dmDataArray.length; ii++) {
			DMData dmData = dmDataArray[ii];
			nameArray[ii] = dmData.getSheetNumber();
			boxArray[ii] = dmData.getBoundingBox();
		}

		File kmlFile = new File(kml);
		// Each sheet number is written as the label of its bounding box. The dialog's plane
		// rectangular coordinate system number is passed so the boxes can be placed on the map.
		KMLSaveUtil.saveKmlFile(nameArray, boxArray, dmFromFolderToFolder23Dialog.getCoordSystemNumber(), kmlFile, landReport);
	}
}
