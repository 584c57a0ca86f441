/*
 * Builds one TIN text file per map sheet from laser point files. processDialog or
 * processDialogForBatch must run first, because the reused dialog holds the folders, scale, offset
 * and maximum edge length that later steps read again. Control then runs process00, process01 and
 * process02, which loops over the first folder and calls process03 once per file. For each file,
 * process03 enlarges the sheet rectangle, and createLaserData collects points from every
 * intersecting .sim or .txt file in both folders. saveTinFile then triangulates the points and
 * writes them clipped to the original sheet. The inherited measure fields carry progress, and
 * measureCanceled is polled after each read to stop all loops.
 */
package ixdefen.main.laser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.laser.LaserData;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CanceledException;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 図郭別TIN保存アクション
 */
public class LaserSaveTinAction extends WelraTroAction {
	/** シリアルversionUID */
	private static final long serialVersionUID = 1L;
	/** メニュー名*/
	private static final String MENU_NAME = "図郭別TIN保存";

	/** 処理している図郭数（カレント） */
	private int countSheetCurrent;
	/** 処理する図郭数 */
	private int countSheetAll;

	/** 図郭別TIN保存のダイアログ */
	private LaserSaveTinDialog laserSaveTinDialog;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスが使えるか
	 * @param appMediator アプリケーション・メディエータ
	 */
	public LaserSaveTinAction(final boolean hasLicense, final AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}


	/**
	 * 図郭別TIN保存処理。processDialog->process00->process01->process02->process03
	 * @return 正常終了したか
	 */
	@Override
	public boolean processDialog() {
		super.measureInitialize();

		// processCheckLicense can only set hasLicense to true and never clears it, so a license
		// once found stays recorded on this action.
		processCheckLicense();

		String className = Util.getClassName();

		// フレーム取得
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログの作成
		if (laserSaveTinDialog == null) {
			// The dialog is created, packed and centred only once; later runs only re-initialize
			// it, so it keeps the size and position from the first run.
			laserSaveTinDialog = new LaserSaveTinDialog(MENU_NAME, className, null, appMediator);
			laserSaveTinDialog.initialize();
			laserSaveTinDialog.pack();
			laserSaveTinDialog.setLocationToCenter(landFrame);
		} else {
			laserSaveTinDialog.initialize();
		}

		// ダイアログ表示
		laserSaveTinDialog.setVisible(true);

		// キャンセルなら
		if (!laserSaveTinDialog.isOK()) {
			// A dialog closed without OK stops here before any folder is checked.
			return false;
		}

		// 入力フォルダチェック
		String folderName = laserSaveTinDialog.getOpen0();
		// The first folder is required; an empty path, a missing path, a non-directory, or a
		// listing that is null or empty each stops with a warning.
		if (folderName == null || folderName.length() == 0) {
			appMediator.showWarningDialog("航空DEMの入力フォルダが指定されていません");
			return false;
		}

		File folder = new File(folderName);
		if (!folder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderName + "]がありません");
			return false;
		}

		if (!folder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderName + "]はフォルダではありません");
			return false;
		}

		// フォルダ内のファイルがあるかチェック
		File[] listFiles = folder.listFiles();
		if (listFiles == null || listFiles.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + folderName + "]にファイルがありません");
			return false;
		}

		// 2つめの入力フォルダチェック
		String folderName2 = laserSaveTinDialog.getOpen1();
		// The second folder is optional and only checked when a path is given; unlike the first,
		// it may be empty.
		if (folderName2 != null && folderName2.length() > 0) {
			File folder2 = new File(folderName2);
			if (!folder2.exists()) {
				appMediator.showWarningDialog("フォルダ[" + folderName2 + "]がありません");
				return false;
			}

			if (!folder2.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + folderName2 + "]はフォルダではありません");
				return false;
			}
		}

		// 出力フォルダの存在チェック
		String folderSaveTin = laserSaveTinDialog.getSaveTin();
		// The output folder must already exist; nothing here creates it.
		if (folderSaveTin == null || folderSaveTin.length() == 0) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return false;
		}

		File folderFinalOut = new File(folderSaveTin);
		if (!folderFinalOut.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderSaveTin + "]がありません");
			return false;
		}

		if (!folderFinalOut.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderSaveTin + "]はフォルダではありません");
			return false;
		}

		// メッセージクリア
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();

		return true;
	}

	/**
	 * 図郭別TIN保存処理（バッチ用）。processDialogForBatch[->process00->process01->process02]->process03
	 */
	public void processDialogForBatch(final File dialogIniFile, final Reportable reportable) {

		// No dialog is shown in batch mode; the settings come from dialogIniFile, given to the
		// constructor for a new dialog or through updateIni before initialize for an existing one.
		processCheckLicense();

		String className = Util.getClassName();

		// フレーム取得
		LandFrame landFrame = appMediator.getLandFrame();

		if (laserSaveTinDialog == null) {
			laserSaveTinDialog = new LaserSaveTinDialog(menuName, className, dialogIniFile, appMediator);

			laserSaveTinDialog.initialize();

			laserSaveTinDialog.pack();
			laserSaveTinDialog.setLocationToCenter(landFrame);
		} else {
			laserSaveTinDialog.updateIni(true, dialogIniFile);
			laserSaveTinDialog.initialize();
		}
	}

	/**
	 * ライセンスが使えるかチェックする
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * 図郭別TIN保存処理
	 * @param checkInfo チェック情報
	 * @param outputFile 出力ファイル
	 * @param nearRect 近傍範囲
	 * @return 正常終了したか
	 */
	@Override
	public boolean process00(final CheckInfo checkInfo, final CheckInfo outputFile, final Rect3d nearRect) {
		// Always returns true; failures and skipped sheets are reported through landReport
		// instead.
		process01(checkInfo, outputFile, nearRect);
		return true;
	}

	/**
	 * 図郭別TIN保存処理
	 * @param checkInfo チェック情報
	 * @param outputFile 出力ファイル
	 * @param nearRect 近傍範囲
	 */
	private void process01(final CheckInfo checkInfo, final CheckInfo outputFile, final Rect3d nearRect) {
		Chk.wrt("LaserSaveTinAction::process01 hasLicense = " + hasLicense);

		if (!hasLicense) {
			// A missing license only writes a warning; process02 still runs.
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		process02();
	}

	/**
	 * 図郭別TIN保存処理
	 */
	private void process02() {
		LandReport landReport = appMediator.getLandReport();

		// Folders are listed again from the dialog's current values rather than reused from
		// processDialog; the first listing is taken as non-null.
		String folderNameSky0Dem = laserSaveTinDialog.getOpen0();
		File folder122 = new File(folderNameSky0Dem);
		File listFiles[] = folder122.listFiles();

		File listFiles2[] = null;
		String folderNameSky1Dem = laserSaveTinDialog.getOpen1();
		if (folderNameSky1Dem != null && folderNameSky1Dem.length() > 0) {
			File folder12 = new File(folderNameSky1Dem);
			listFiles2 = folder12.listFiles();
		}

		String folderNameSaveTin = laserSaveTinDialog.getSaveTin();
		File folderSaveTin = new File(folderNameSaveTin);

		// スケール取得
		int scaleDenominator = 0;
		// Any state other than 500 or 1000 falls back to 2500; SheetUtil uses this denominator to
		// turn sheet names into rectangles.
		if (laserSaveTinDialog.isScale500()) {
			scaleDenominator = 500;
		} else if (laserSaveTinDialog.isScale1000()) {
			scaleDenominator = 1000;
		} else {
			scaleDenominator = 2500;
		}

		countSheetCurrent = 0;
		// countSheetAll counts every entry in the first folder, subfolders and skipped files
		// included, while countSheetCurrent grows only for usable sheets, so progress can end
		// below the total.
		countSheetAll = listFiles.length;

		// ファイルループ
		for (int i = 0; i < listFiles.length; i++) {
			File file = listFiles[i];
			if (file.isFile()) {
				// Each regular file in the first folder becomes one output sheet; both full
				// listings are passed so that neighbouring sheets can contribute points.
				process03(file, scaleDenominator, listFiles, listFiles2, folderSaveTin);
			}
			// Cancellation is checked after each sheet, so the current sheet finishes its own
			// checks before the loop stops.
			if (measureCanceled)
				break;
		}

		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}
	}

	/**
	 * 図郭別TIN保存処理
	 * @param file 新しい図郭のファイル
	 * @param scaleDenominator 縮尺分母
	 * @param listFiles 1つめの処理対象フォルダ下のファイル
	 * @param listFiles2 2つめの処理対象フォルダ下のファイル（無いかもしれない）
	 * @param folderSaveTin 出力フォルダ
	 */
	private void process03(final File file, final int scaleDenominator,
			final File listFiles[], final File[] listFiles2,
			final File folderSaveTin) {
		LandReport landReport = appMediator.getLandReport();

		// 新しい図郭名が図郭名ではない
		if (!SheetUtil.hasSheetName(file.getName())) {
			// A file without a sheet name is warned about and skipped without advancing the
			// counter.
			String new_m = file.getAbsolutePath() + "のファイル名に図郭名がふくまれていません";
			landReport.report(Reportable.WARNING, new_m);
			appMediator.showReportLastRow();
			return;
		}

		// 新しい図郭の範囲
		Rect2d newSheetRect = getSheetRect(file, scaleDenominator, landReport);
		if (newSheetRect == null) {
			return;
		}

		// カレント番号更新
		countSheetCurrent++;

		// 進捗表示用の名前
		String sheetName2 = countSheetCurrent + " / " + countSheetAll + " " + file.getName();

		// 図郭範囲を拡大
		double offsetDistance = laserSaveTinDialog.getOffset();
		// Example: offset 10 turns sheet (0,0)-(400,300) into (-10,-10)-(410,310); points in this
		// margin are triangulated so triangles along the border are complete, while saving still
		// uses the unenlarged newSheetRect.
		Rect2d newSheetRect2 = new Rect2d(newSheetRect.minX - offsetDistance, newSheetRect.minY - offsetDistance,
				newSheetRect.maxX + offsetDistance, newSheetRect.maxY + offsetDistance);

		// 拡大した図郭範囲の計測点群を読み取る
		LaserData laserData = createLaserData(listFiles, listFiles2, scaleDenominator, newSheetRect2, sheetName2);
		// The cancel check comes before the null check, so a cancelled read returns without a
		// debug line.
		if (measureCanceled)
			return;

		// Null means no point fell inside the enlarged rectangle; only a debug line is written,
		// not a report.
		if (laserData == null) {
			Chk.wrt("LaserSaveTinAction::process03 null laserData for " + file.getAbsolutePath());
			return;
		}

		Chk.wrt("LaserSaveTinAction::process03 " + file.getName() + " size=" + laserData.size());

		// TINの保存
		saveTinFile(laserData, newSheetRect, StringUtil.getBodyName(file.getName()), folderSaveTin);
		appMediator.showReportLastRow();
	}

	/**
	 * 計測点群の読み取り
	 * @param listFiles 1つめの処理対象フォルダ下のファイル
	 * @param listFiles2 2つめの処理対象フォルダ下のファイル（無いかもしれない）
	 * @param scaleDenominator 縮尺分母
	 * @param newSheetRect 図郭範囲
	 * @param sheetName2 発表用の図郭名
	 * @return 計測点群（無いかもしれない）
	 */
	private LaserData createLaserData(
			final File[] listFiles, final File[] listFiles2,
			final int scaleDenominator, final Rect2d newSheetRect,
			final String sheetName2) {
		LaserData laserData = new LaserData();

		// ファイルループ
		for (int j = 0; j < listFiles.length; j++) {
			File file2 = listFiles[j];

			// 範囲内なら読み取る
			Rect2d sheetRect2 = getSheetRect(file2, scaleDenominator, null);
			// A null report silences warnings for neighbour files whose names give no rectangle;
			// only sheets touching the enlarged target are read, which always includes the target
			// file itself.
			if (sheetRect2 != null && newSheetRect.isIntersect(sheetRect2)) {
				if (StringUtil.isSameExtension(file2.getName(), "sim")) {
					readSimFile(file2, newSheetRect, laserData, sheetName2);
				} else if (StringUtil.isSameExtension(file2.getName(), "txt")) {
					readCsvFile(file2, newSheetRect, laserData, sheetName2);
				}

				if (measureCanceled)
					return null;
			}
		}

		// 2つめの処理対象フォルダも同様に処理する
		if (listFiles2 != null) {
			for (int j = 0; j < listFiles2.length; j++) {
				File file2 = listFiles2[j];

				Rect2d sheetRect2 = getSheetRect(file2, scaleDenominator, null);
				if (sheetRect2 != null && newSheetRect.isIntersect(sheetRect2)) {
					if (StringUtil.isSameExtension(file2.getName(), "sim")) {
						readSimFile(file2, newSheetRect, laserData, sheetName2);
					} else if (StringUtil.isSameExtension(file2.getName(), "txt")) {
						readCsvFile(file2, newSheetRect, laserData, sheetName2);
					}

					if (measureCanceled)
						return null;
				}
			}
		}

		// 点が無ければnull
		if (laserData.size() == 0) {
			// An empty result returns null, so setUp only ever runs on data that holds points.
			return null;
		}

		// データ整理
		laserData.setUp();

		return laserData;
	}

	/**
	 * レーザー（.simファイル）を読み取る
	 * @param file1 ファイル
	 * @param newSheetRect 図郭範囲
	 * @param outLaserData 出力用のレーザーデータ
	 * @param sheetName2 発表用の図郭名
	 */
	private void readSimFile(final File file1, final Rect2d newSheetRect, final LaserData outLaserData,
			final String sheetName2) {
		LandReport landReport = appMediator.getLandReport();

		// The total is the file length and each line adds its length plus 2, which assumes
		// two-character line endings; with one-character endings the count stays below the total.
		measureString0 = sheetName2 + " リード " + file1.getAbsolutePath();
		measureString1 = null;
		measureCountAll = file1.length();
		measureCountCurrent = 0;

		try {
			FileReader fr = new FileReader(file1);
			BufferedReader br = new BufferedReader(fr);

			String rec;
			while ((rec = br.readLine()) != null) {
				measureCountCurrent += rec.length() + 2;

				// A01の点のみ
				if (rec.regionMatches(0, "A01", 0, 3)) {
					// カンマで分割
					ArrayList<String> strs = StringUtil.parseComma(rec);
					if (strs.size() > 5) {
						String x = strs.get(4);
						String y = strs.get(3);
						double xx = StringUtil.parseDouble(x);
						double yy = StringUtil.parseDouble(y);
						// 図郭範囲内の点のみ登録
						if (newSheetRect.isInside(xx, yy)) {
							// The id stays 0 when the field is missing or not an integer.
							long id = 0;
							String strPntId = strs.get(2);
							if (strPntId != null && StringUtil.isIntegerNumber(strPntId)) {
								id = Long.parseLong(strPntId);
							}

							double zz = StringUtil.parseDouble(strs.get(5));
							outLaserData.addPoint(xx, yy, zz, id);
						}
					}
				}
			}

			// 後片付け
			br.close();
		} catch (IOException e) {
			// 例外処理なし
		}
	}

	/**
	 * レーザー（.csvファイル）を読み取る
	 * @param file1 ファイル
	 * @param newSheetRect 図郭範囲
	 * @param outLaserData 出力用のレーザーデータ
	 * @param sheetName2 発表用の図郭名
	 */
	private void readCsvFile(final File file1, final Rect2d newSheetRect, final LaserData outLaserData,
			final String sheetName2) {
		LandReport landReport = appMediator.getLandReport();

		measureString0 = sheetName2 + " リード " + file1.getAbsolutePath();
		measureString1 = null;
		measureCountAll = file1.length();
		measureCountCurrent = 0;

		try {
			FileReader fr = new FileReader(file1);
			BufferedReader br = new BufferedReader(fr);

			String rec;
			while ((rec = br.readLine()) != null) {
				measureCountCurrent += rec.length() + 2;

				// カンマで分割
				ArrayList<String> strs = StringUtil.parseComma(rec);
				// Text lines need at least 4 fields in the order id, x, y, z, with x before y,
				// unlike sim records. Example: 7,120.0,340.0,5.5 adds x 120.0, y 340.0, z 5.5, id
				// 7.
				if (strs.size() >= 4) {
					String x = strs.get(1);
					String y = strs.get(2);
					double xx = StringUtil.parseDouble(x);
					double yy = StringUtil.parseDouble(y);

					// 図郭範囲内の点のみ登録
					if (newSheetRect.isInside(xx, yy)) {
						long id = 0;
						String strPntId = strs.get(0);
						if (strPntId != null && StringUtil.isIntegerNumber(strPntId)) {
							id = Long.parseLong(strPntId);
						}

						double zz = StringUtil.parseDouble(strs.get(3));
						outLaserData.addPoint(xx, yy, zz, id);
					}
				}
			}

			// 後片付け
			br.close();
		} catch (IOException e) {
			// 例外処理なし
		}
	}

	/**
	 * 図郭範囲を取得する
	 * @param file 図郭ファイル
	 * @param scaleDenominator 縮尺分母
	 * @param landReport ログ出力
	 * @return 図郭範囲（取得できなければnull）
	 */
	private Rect2d getSheetRect(final File file, final int scaleDenominator, final LandReport landReport) {
		String fileName1 = file.getName();

		String extension2 = StringUtil.getFileExtension(fileName1);

		if (extension2 == null)
			return null;

		// The extension must match sim or txt exactly, so files of any other type are never
		// treated as sheets.
		if (extension2.compareTo("sim") != 0 && extension2.compareTo("txt") != 0)
			return null;

		String sheetName2 = StringUtil.getBodyName(fileName1);
		Rect2d sheetRect = SheetUtil.getSheetRect(sheetName2, scaleDenominator);

		// A landReport of null, as in createLaserData, suppresses this warning.
		if (sheetRect == null) {
			if (landReport != null)
				landReport.report(Reportable.WARNING, "図郭名から範囲が計算できません " + file.getAbsolutePath());
			return null;
		}

		return sheetRect;
	}

	/**
	 * TINの保存
	 * @param laserData レーザーデータ
	 * @param sheetRect 図郭範囲
	 * @param sheetName 図郭名
	 * @param folderFinalOut 出力フォルダ
	 */
	private void saveTinFile(final LaserData laserData, final Rect2d sheetRect, final String sheetName,
			final File folderFinalOut) {
		LandReport landReport = appMediator.getLandReport();

		// TINの作成（キャンセルされたら保存しない）
		TriPointTile triPointTile = null;
		try {
			triPointTile = LaserMediator.createTin(laserData, true, true, true, "図郭別TIN保存 DEMのTIN作成", false, 0.0,
					appMediator);
		} catch (CanceledException e) {
			// A cancelled triangulation returns without saving and without a report line.
			return;
		}

		if (triPointTile == null) {
			return;
		}

		// 長辺が指定長さよりある三角形を削除
		double dimDistance = laserSaveTinDialog.getMaxLength();
		// A maximum length of 0 or less disables removal. For example, with 50, triangles whose
		// longest edge exceeds 50 are dropped before saving.
		if (dimDistance > 0.0) {
			triPointTile = TriPointTileUtil.removeLongEdgeTriangle(triPointTile, dimDistance);
			if (triPointTile == null) {
				Chk.wrt("LaserSaveTinAction::saveTinFile null triPointTile after remove log edge polygon");
				return;
			}
		}

		// The count is taken after long-edge removal and reported as the polygon count of the
		// saved file.
		int numNextNode = triPointTile.size();

		// TINの保存
		File outputFile = new File(folderFinalOut, sheetName + ".txt");

		// Output is clipped to the unenlarged sheet rectangle, so margin points shape the border
		// triangles but are not part of this sheet's area; success is reported as a save, failure
		// as a warning.
		if (TINWriteAction.saveDivideArea1(
				0,
				sheetRect.minX,
				sheetRect.minY,
				sheetRect.maxX,
				sheetRect.maxY,
				triPointTile,
				outputFile.getAbsolutePath(),
				true,
				false,
				true,
				null,
				null,
				false,
				null,
				null,
				landReport,
				appMediator.getLandFrame(),
				false,
				appMediator)) {
			landReport.reportSave(outputFile, "ポリゴン数=" + Fmt.insertComma(numNextNode));
		} else {
			landReport.report(Reportable.WARNING, outputFile.getAbsolutePath() + "が保存できませんでした");
		}
	}
}
