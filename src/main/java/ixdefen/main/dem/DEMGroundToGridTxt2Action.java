/*
 * Checks folders of grid point text files against folders of ground point text files, and writes
 * grid points whose surface attribute disagrees with the ground points around them to point
 * shapefiles. processDialog or processDialogForBatch prepares the shared dialog, which must exist
 * before process00 runs, because every later step reads folders, mode flags and grid size from it.
 * process00 starts a chain from process01 to process06: it checks the three folders, pairs grid
 * and ground files by sheet name, builds a PointChecker from ground points, and tests the square
 * cell around each grid point. Flagged points are gathered as DataSet objects and passed to
 * processSaveShpPoint, which writes one shapefile per grid file.
 */
package ixdefen.main.dem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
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
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * グラウンドからグリッド(.txt)確認
 */
public class DEMGroundToGridTxt2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the action name given to the superclass, as the dialog title, and as the title of
	 * the license warning.
	 */
	private static final String MENU_NAME = "グラウンドからグリッド(.txt)確認";

	// インデックスの見出し1
	private static final int INDEX_X = 1;

	// インデックスの見出し2
	private static final int INDEX_Y = 2;

	// インデックスの見出し3
	private static final int INDEX_Z = 3;

	// ヘッダー行
	private static final int HEADER_ROW = 0;

	// 地表面属性が未入力
	private static final int ATTRIBUTE_YET = -1;

	// 地表面属性が偽の値
	private static final int ATTRIBUTE_0 = 0;

	// 地表面属性が真の値
	private static final int ATTRIBUTE_1 = 1;

	// 地表面属性が初期値
	private static final int ATTRIBUTE_MINUS_9999 = -9999;

	// 地表面属性が未設定値
	private static final int ATTRIBUTE_MINUS_8888 = -8888;

	// 項目1
	private static String FIELD_NAME_1 = "1";

	// 項目2
	private static String FIELD_NAME_2 = "2";

	// 項目3
	private static String FIELD_NAME_3 = "3";

	// 項目4
	private static String FIELD_NAME_4 = "4";

	// 項目5
	private static String FIELD_NAME_5 = "5";

	// 項目 備考
	private static String FIELD_NAME_COMMENT = "COMMENT";

	// 項目 X
	private static String FIELD_NAME_X = "X";

	// 項目 Y
	private static String FIELD_NAME_Y = "Y";

	// 項目 Z
	private static String FIELD_NAME_Z = "Z";

	// 有効小数点以下桁数
	private static final int DECIMAL_PLACE_3 = 3;

	// 標高=-9999
	private static final double ELEVATION_MINUS_9999 = -9999;

	/**
	 * Created on first use and reused afterwards; the processing chain reads all of its inputs
	 * from it, so it must not be null when process00 is called.
	 */
	private DEMGroundToGridTxt2Dialog demGroundToGridTxt2Dialog;

	/**
	 * コンストラクタ。
	 *
	 * @param enabled             有効の場合はtrue
	 * @param appMediatorInstance メディエータ
	 */
	public DEMGroundToGridTxt2Action(boolean enabled, AppMediator appMediatorInstance) {
		super(MENU_NAME, enabled, appMediatorInstance);
	}

	/**
	 * processインタフェースの各メソッドの前に入れる<br>
	 */
	private void processCheckLicense() {
		// Only ever sets the inherited hasLicense flag to true; when the check fails, the flag
		// keeps whatever value it already had.
		if (AppOpt.isLicenseOK()) {
			// ライセンスがある場合
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {

		processCheckLicense();

		// Processing is not blocked here; the same flag is later passed as hasNotLicense to
		// SHPWriteUtil.writeShpFile when results are saved.
		if (!hasLicense) {
			// ライセンスが無い場合
			// ライセンスが未設定の場合は一部のデータを改変します。
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
		}

		// 以下で測定時間を計測する
		super.measureInitialize();

		String title = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred over the land frame only once; later calls only
		// run initialize again on the existing instance, so its size and position are kept.
		if (demGroundToGridTxt2Dialog == null) {

			demGroundToGridTxt2Dialog = new DEMGroundToGridTxt2Dialog(MENU_NAME, title, null, appMediator);

			demGroundToGridTxt2Dialog.initialize();

			demGroundToGridTxt2Dialog.pack();
			// 親フレームの中心に配置するメソッド
			demGroundToGridTxt2Dialog.setLocationToCenter(landFrame);

		} else {

			demGroundToGridTxt2Dialog.initialize();
		}

		// モーダルで入力してもらう
		demGroundToGridTxt2Dialog.setVisible(true);

		// setVisible(true) on the modal dialog blocks until it closes, so isOK gives the user's
		// final choice; false stops the action before any processing.
		if (!demGroundToGridTxt2Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * Prepares the same dialog for batch use without showing it; the batch file reaches it either
	 * through the constructor or through updateIni.
	 */
	public void processDialogForBatch(File file, Reportable reportStrategy) {

		processCheckLicense();

		String title = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		if (demGroundToGridTxt2Dialog == null) {

			demGroundToGridTxt2Dialog = new DEMGroundToGridTxt2Dialog(MENU_NAME, title,
					file, appMediator);

			demGroundToGridTxt2Dialog.initialize();

			demGroundToGridTxt2Dialog.pack();
			// 親フレームの中心に配置するメソッド
			demGroundToGridTxt2Dialog.setLocationToCenter(landFrame);

		} else {

			// updateIni runs before initialize, matching the first-use path, where the file is
			// supplied at construction before initialize is called.
			demGroundToGridTxt2Dialog.updateIni(true, file);
			demGroundToGridTxt2Dialog.initialize();
		}
	}

	/**
	 * Always returns true; problems in the chain are reported only through landReport or the error
	 * log.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkTargetInfo, Rect3d areaRectLand) {

		// 処理のメソッドを呼び出す
		process01(checkInfo, checkTargetInfo, areaRectLand);

		return true;
	}

	/**
	 * 処理01。
	 *
	 * @param checkInfo 自データ
	 * @param checkTargetInfo 他データ
	 * @param areaRectLand 手動入力領域（陸部） nullの場合は全件を指す
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkTargetInfo, Rect3d areaRectLand) {

		// Only a warning is reported; processing continues without a license.
		if (!hasLicense) {
			// ライセンスが無い場合
			// ライセンスが未設定の場合は一部のデータを改変します。

			landReport.report(Reportable.WARNING, menuName
					+ " - ライセンスが設定されていません");
		}

		// 継続して2の処理を行う
		process02(checkInfo, checkTargetInfo, areaRectLand);
	}

	/**
	 * 処理02。
	 *
	 * @param checkInfo 自データ
	 * @param checkTargetInfo 他データ
	 * @param areaRectLand 手動入力領域（陸部） nullの場合は全件を指す
	 */
	private void process02(CheckInfo checkInfo, CheckInfo checkTargetInfo, Rect3d areaRectLand) {

		// 一対一を取得する
		boolean isProcessOneOnOne = demGroundToGridTxt2Dialog.isProcessOneOnOne();

		// The two mode flags are only reported here; process04 reads them again from the dialog to
		// decide how ground points are loaded.
		landReport.report(Reportable.REPORT, "一対一 = "
				+ isProcessOneOnOne);

		// 一対多を取得する
		boolean isProcessOneToMany = demGroundToGridTxt2Dialog.isProcessOneToMany();

		landReport.report(Reportable.REPORT, "一対多 = "
				+ isProcessOneToMany);

		// 継続して3の処理を行う
		process03(checkInfo, checkTargetInfo, areaRectLand);
	}

	/**
	 * 処理03。
	 *
	 * @param checkInfo 自データ
	 * @param checkTargetInfo 他データ
	 * @param areaRectLand 手動入力領域（陸部） nullの場合は全件を指す
	 */
	private void process03(CheckInfo checkInfo, CheckInfo checkTargetInfo, Rect3d areaRectLand) {

		// グリッドのフォルダを取得する
		String stringOpen = demGroundToGridTxt2Dialog.getOpenTxtGrid();

		// The grid, ground and output paths are checked in that order, and the first failed check
		// ends the run with a warning, so nothing is read or written unless all three pass.
		if (stringOpen == null || stringOpen.length() == 0) {

			// 見つからないエラーを報告
			landReport.report(Reportable.WARNING,
					"グリッドデータの入力フォルダが指定されていません");

			return;
		}

		// ファイルに変換する
		File fileOpenTxtGrid = new File(stringOpen);

		// ファイルがあるか判定
		if (!fileOpenTxtGrid.exists()) {

			landReport.report(Reportable.WARNING, stringOpen + " グリッドデータのフォルダがありません");

			return;
		}

		if (!fileOpenTxtGrid.isDirectory()) {

			landReport.report(Reportable.WARNING, stringOpen + " グリッドデータのフォルダはフォルダではありません");

			return;
		}

		// フォルダからテキストファイルを一括取得する
		File[] filesTxtGrid = TXTFileUtil.listupTxtFiles(fileOpenTxtGrid, landReport);

		// Both a null and an empty listing from TXTFileUtil stop the run.
		if (filesTxtGrid == null || filesTxtGrid.length == 0) {

			landReport.report(Reportable.WARNING, stringOpen + " グリッドデータのフォルダに.txtファイルがありません");

			return;
		}

		// グラウンドのフォルダを取得する
		String stringOpenTxtGround = demGroundToGridTxt2Dialog.getOpenTxtGround();

		if (stringOpenTxtGround == null || stringOpenTxtGround.length() == 0) {

			// 見つからないエラーを報告
			landReport.report(Reportable.WARNING,
					"グラウンドの入力フォルダが指定されていません");

			return;
		}

		// ファイルに変換する
		File fileOpenTxtGround = new File(stringOpenTxtGround);

		// ファイルがあるか判定
		if (!fileOpenTxtGround.exists()) {

			landReport.report(Reportable.WARNING, stringOpenTxtGround
					+ " グラウンドのフォルダがありません");

			return;
		}

		if (!fileOpenTxtGround.isDirectory()) {

			landReport.report(Reportable.WARNING, stringOpenTxtGround
					+ " グラウンドのフォルダはフォルダではありません");

			return;
		}

		// フォルダからテキストファイルを一括取得する
		File[] filesTxtGround = TXTFileUtil.listupTxtFiles(fileOpenTxtGround, landReport);

		if (filesTxtGround == null || filesTxtGround.length == 0) {

			landReport.report(Reportable.WARNING, stringOpenTxtGround
					+ " グラウンドのフォルダに.txtファイルがありません");

			return;
		}

		// 出力ポイントを取得する
		String stringSaveShpPoint = demGroundToGridTxt2Dialog.getSaveShpPoint();

		if (stringSaveShpPoint == null || stringSaveShpPoint.length() == 0) {

			landReport.report(Reportable.WARNING,
					"確認のポイントのシェープファイル、出力フォルダが指定されていません");

			return;
		}

		// フォルダに変換する
		File fileSaveShpPoint = new File(stringSaveShpPoint);

		// フォルダがあるか判定
		if (!fileSaveShpPoint.exists()) {

			landReport.report(Reportable.WARNING, stringSaveShpPoint
					+ " フォルダがありません");

			return;
		}

		// 継続して4の処理を行う
		process04(filesTxtGrid, filesTxtGround, fileSaveShpPoint, checkInfo, checkTargetInfo);
	}

	/**
	 * 処理04。
	 *
	 * @param filesTxtGrid グリッドデータのフォルダにあるテキストファイル 一括
	 * @param filesTxtGround グラウンドのフォルダにあるテキストファイル 一括
	 * @param fileSaveShpPoint 出力ポイントのフォルダ
	 * @param checkInfo 自データ
	 * @param checkTargetInfo 他データ
	 */
	private void process04(File[] filesTxtGrid, File[] filesTxtGround, File fileSaveShpPoint,
			CheckInfo checkInfo, CheckInfo checkTargetInfo) {

		// Stays null in one-to-one mode, which tells process05 to build a checker from each paired
		// ground file; in one-to-many mode it is built once here from all ground files and shared
		// by every pair.
		PointChecker pointChecker = null;

		boolean isProcessOneOnOne = demGroundToGridTxt2Dialog.isProcessOneOnOne();

		boolean isProcessOneToMany = demGroundToGridTxt2Dialog.isProcessOneToMany();

		// 一対一の場合はファイル毎に処理05でポイントチェッカーを作成する
		if (!isProcessOneOnOne) {

			// One-to-one wins when both flags are set; with neither flag set, the run ends after
			// an error-log entry and nothing is written.
			if (!isProcessOneToMany) {

				ErrorLog.println("DEMGroundToGridTxt2Action::process04 not yet");

				return;
			}

			// 一括で座標インデックス付きのポイントファイルを1ファイル読み込む
			Point3s[] point3sGround = TXTReadPointUtil.readPointFile0(filesTxtGround, INDEX_X,
					INDEX_Y, INDEX_Z, true, 0.0, 0, this, appMediator, landReport);

			// This overload receives the whole ground file array and appMediator, so the points of
			// all ground files end up in one array for a single checker.
			if (point3sGround == null) {

				// 確認＝比較対象のポイントを配列に読込出来なかった。
				ErrorLog.println("DEMGroundToGridTxt2Action::process04 point3sGround is null for ground");

				return;
			}

			// 画面を読み上がるためのメソッド
			appMediator.showReportLastRow();

			Chk.wrt("DEMGroundToGridTxt2Action::process04 point3sGround length = "
					+ Fmt.insertComma(point3sGround.length));

			// メモリーの状態を画面に表示するメソッド
			appMediator.updateMemoryStatus();

			// ポイントチェッカーを作成する
			pointChecker = PointCheckerUtil.createPointChecker(point3sGround);

			// メモリーの状態を画面に表示するメソッド
			appMediator.updateMemoryStatus();
		}

		// シート名と一致するグラウンドのファイル名があるか調べる
		for (int i = 0; i < filesTxtGrid.length; i++) {

			// Files are paired by the name part returned by getBodyNameBeforeUnderBar, compared
			// ignoring case; every grid file is compared with every ground file.
			String sheetNameGrid = StringUtil
					.getBodyNameBeforeUnderBar(filesTxtGrid[i].getName());

			if (sheetNameGrid == null) {

				Chk.wrt("DEMGroundToGridTxt2Action::process04 sheetNameGrid is null for "
						+ filesTxtGrid[i].getName());

				continue;
			}

			for (int j = 0; j < filesTxtGround.length; j++) {

				String sheetNameGround = StringUtil
						.getBodyNameBeforeUnderBar(filesTxtGround[j].getName());

				if (sheetNameGround == null) {

					Chk.wrt("DEMGroundToGridTxt2Action::process04 sheetNameGround is null for "
							+ filesTxtGround[j].getName());

					continue;
				}

				// A grid file that matches several ground files is processed once per match, and
				// each of those runs targets the same sheet-named .shp file in the output folder.
				if (sheetNameGround.compareToIgnoreCase(sheetNameGrid) != 0) {

					continue;
				}

				// 継続して5の処理を行う
				process05(filesTxtGrid[i], sheetNameGrid, filesTxtGround[j], pointChecker,
						fileSaveShpPoint, checkInfo, checkTargetInfo);

				// 画面を読み上がるためのメソッド
				appMediator.showReportLastRow();

				// メモリーの状態を画面に表示するメソッド
				appMediator.updateMemoryStatus();
			}
		}
	}

	/**
	 * 処理05。
	 *
	 * @param fileOpenTxtGrid グリッドのチェックファイル
	 * @param sheetNameGrid1 グリッドのシート名
	 * @param fileOpenTxtGround グラウンドのポイントファイル
	 * @param pointChecker ポイントチェッカー
	 * @param fileSaveShpPoint グリッドのエラーをポイントのシェープファイル
	 * @param checkInfo 自データ
	 * @param checkTargetInfo 他データ
	 */
	private void process05(File fileOpenTxtGrid, String sheetNameGrid1, File fileOpenTxtGround,
			PointChecker pointChecker, File fileSaveShpPoint, CheckInfo checkInfo,
			CheckInfo checkTargetInfo) {

		Chk.wrt("DEMGroundToGridTxt2Action::process05 fileOpenTxtGrid = " + fileOpenTxtGrid.getAbsolutePath());

		Chk.wrt("DEMGroundToGridTxt2Action::process05 fileOpenTxtGround = " + fileOpenTxtGround.getAbsolutePath());

		// pointChecker is a parameter, so a checker built here from one ground file is dropped
		// when this call returns, and the next pair builds its own.
		if (pointChecker == null) {

			// 一括で座標インデックス付きのポイントファイルを1ファイル読み込む
			Point3s[] point3sGround = TXTReadPointUtil.readPointFile0(fileOpenTxtGround, INDEX_X,
					INDEX_Y, INDEX_Z, true, 0.0, 0, this, landReport);

			if (point3sGround == null) {

				// 確認＝比較対象のポイントを配列に読込出来なかった。
				ErrorLog.println("DEMGroundToGridTxt2Action::process05 point3sGround is null for "
						+ fileOpenTxtGround.getAbsolutePath());

				return;
			}

			// 画面を読み上がるためのメソッド
			appMediator.showReportLastRow();

			Chk.wrt("DEMGroundToGridTxt2Action::process05 point3sGround length = "
					+ Fmt.insertComma(point3sGround.length));

			// メモリーの状態を画面に表示するメソッド
			appMediator.updateMemoryStatus();

			// ポイントチェッカーを作成する
			pointChecker = PointCheckerUtil.createPointChecker(point3sGround);

			// メモリーの状態を画面に表示するメソッド
			appMediator.updateMemoryStatus();
		}

		// 1 ファイルのテキストを読み込み座標を作成。
		Point3s[] point3sGrid1 = TXTReadPointUtil.readPointFile0(fileOpenTxtGrid, INDEX_X, INDEX_Y,
				INDEX_Z, true, 0.0, 0, this, landReport);

		// Returning here skips only this pair; process04 goes on with the next file pair.
		if (point3sGrid1 == null) {
			// 確認＝比較対象のポイントを配列に読込出来なかった。
			ErrorLog.println("DEMGroundToGridTxt2Action::process05 point3sGrid is null for "
					+ fileOpenTxtGrid.getAbsolutePath());

			return;
		}

		appMediator.showReportLastRow();

		appMediator.updateMemoryStatus();

		Chk.wrt("DEMGroundToGridTxt2Action::process05 point3sGrid length = "
				+ Fmt.insertComma(point3sGrid1.length));

		//
		// 比較チェック
		// チェック行数分ループ
		//
		ArrayList arrayList = new ArrayList(10000);

		// These progress fields are inherited: the total is the grid point count, the current
		// value is the zero-based index, and the text shows a one-based count such as 1 / 2,500.
		measureCountAll = point3sGrid1.length;

		// 1点毎のポイントを読み込んでポイントチェクを行う
		for (int i = 0; i < point3sGrid1.length; i++) {

			measureCountCurrent = i;

			measureString1 = "グリッドの確認 " + Fmt.insertComma(i + 1) + " / "
					+ Fmt.insertComma(point3sGrid1.length);

			// 継続して06の処理を行う
			process06(fileOpenTxtGrid, sheetNameGrid1, (i + 1), point3sGrid1[i],
					fileOpenTxtGround, pointChecker, arrayList, checkInfo, checkTargetInfo);
		}

		// A grid file with no flagged points gets a GOODNEWS report and no shapefile.
		if (arrayList.isEmpty()) {

			landReport.report(Reportable.GOODNEWS, fileOpenTxtGrid.getAbsolutePath() + " リストアップする項目は、ありません");
		} else {

			// The list holds only DataSet objects added by process06, which lets System.arraycopy
			// fill a DataSet array; an element of any other type would throw ArrayStoreException.
			Object[] object = arrayList.toArray();

			DataSet[] dataSets = new DataSet[object.length];

			System.arraycopy(object, 0, dataSets, 0, object.length) ;

			// The output goes to the sheet name plus .shp inside the output folder; sheet name S
			// gives S.shp.
			landReport.report(Reportable.ATTENTION, fileOpenTxtGrid.getAbsolutePath() + " リストアップする項目数 = "
					+ Fmt.insertComma(dataSets.length));

			// シェープのポイントに保存処理を行う
			processSaveShpPoint(dataSets, new File(fileSaveShpPoint, sheetNameGrid1 + ".shp"));
		}
	}

	/**
	 * 処理06。
	 *
	 * @param fileOpenTxtGrid グリッドのチェックファイル
	 * @param sheetNameGrid1 グリッドのシート名
	 * @param lineNumber 行番号
	 * @param point3sGrid グリッドのポイント
	 * @param fileOpenTxtGround グラウンドのポイントファイル
	 * @param pointChecker ポイントチェッカー
	 * @param arrayList ポイントの検索結果
	 * @param checkInfo 自データ
	 * @param checkTargetInfo 他データ
	 */
	private boolean process06(File fileOpenTxtGrid, String sheetNameGrid1, int lineNumber, Point3s point3sGrid, File fileOpenTxtGround, PointChecker pointChecker, ArrayList arrayList, CheckInfo checkInfo, CheckInfo checkTargetInfo) {

		// The grid point's source object is cast to String and split on commas; the fifth value,
		// index 4, is read as the surface attribute.
		String string0 = (String) point3sGrid.getSource();

		if (string0 == null) {

			ErrorLog.println("DEMGroundToGridTxt2Action::process06 string0 is null for " + fileOpenTxtGrid.getAbsolutePath());

			return false;
		}

		String[] string1 = StringUtil.parseCommaToString(string0);

		// With fewer than five values, index 4 would not exist, so the point is skipped with an
		// error-log entry and false is returned.
		if (string1.length < 5) {

			ErrorLog.println("DEMGroundToGridTxt2Action::process06 string1.lenggth = " + string1.length + " string0 = " + string0
					+ " for " + fileOpenTxtGrid.getAbsolutePath());

			return false;
		}

		// 地表面属性が初期値-9999は未設定
		int intAttribute = StringUtil.parseInt(string1[4]);

		// The search square is centred on the grid point and its side equals the dialog's grid
		// size; for grid size 5.0 and a point at (100, 200), it spans x 97.5 to 102.5 and y 197.5
		// to 202.5.
		double gridSizeHalf = demGroundToGridTxt2Dialog.getGridSizeDouble() / 2.0;

		double x = point3sGrid.x;

		double y = point3sGrid.y;

		ArrayList arrayListResults = new ArrayList(100);

		// size is the count the checker returns for ground points in the square. The outcome
		// depends on the case: no ground points with attribute 1 records a DataSet, ground points
		// present with attribute 0 is only logged, and every other combination, including
		// attribute -9999, adds nothing.
		int size = pointChecker.listInRectangleRiver(x - gridSizeHalf, y - gridSizeHalf, x
				+ gridSizeHalf, y + gridSizeHalf, arrayListResults);

		// 調査先グラウンドと重複しなかった場合
		if (size == 0) {

			// 地表面属性が真=1の場合
			if (intAttribute == ATTRIBUTE_1) {

				// ログメッセージ
				Chk.wrt("DEMGroundToGridTxt2Action::process05 lineNumber = "
						+ lineNumber
						+ " attribute = " + intAttribute
						+ " size = " + size);

				// The row fields map to shapefile fields 1 to 5 in order; for the twelfth point in
				// the array, lineNumber is 12 and the message ends with [12行]0≠1.
				DataSet dataSet = this.new DataSet();

				// コード
				dataSet.row_0_code = "LS0309";

				// シート名（地理院シート名）
				dataSet.row_1_sheet = sheetNameGrid1;

				// 種類
				dataSet.row_2_kind = "グリッドデータ(csv)";

				// 確認結果
				dataSet.row_3_message = "地表面属性値に誤りがあります[" + lineNumber + "行]0≠1";

				// ファイル名（格納ファイル名）
				dataSet.row_4_fileName = fileOpenTxtGrid.getName();

				// 備考
				dataSet.stringComment = "グリッドを囲む正方形の中にグラウンドのポイントがないのに、地表面属性が真=1と" + fileOpenTxtGrid.getName() + "に記録されています";

				// ポイント
				dataSet.point3sGrid = point3sGrid;

				// 検索結果を追加
				arrayList.add(dataSet);
			}

		} else {

			// 地表面属性が偽=0の場合
			if (intAttribute == ATTRIBUTE_0) {

				// ログメッセージ
				Chk.wrt("DEMGroundToGridTxt2Action::process05 lineNumber = "
						+ lineNumber
						+ " attribute = " + intAttribute
						+ " size = " + size);

			}
		}

		// true only means the text could be parsed, not that the point passed; process05 does not
		// use the returned value.
		return true;
	}

	/**
	 * シェープのポイントに保存処理を行う<br>
	 *
	 * @param dataSetSaveShp 保存するシェープのデータセット
	 * @param fileSaveShp 保存するシェープファイル
	 */
	private void processSaveShpPoint(DataSet[] dataSetSaveShp, File fileSaveShp) {

		// Null or empty input, or a null target file, returns without creating a shapefile.
		if (dataSetSaveShp == null || dataSetSaveShp.length == 0) {

			return;
		}

		if (fileSaveShp == null) {

			return;
		}

		// fieldLength holds the number of records to write, one per DataSet, not a field width.
		int fieldLength = dataSetSaveShp.length;

		// 項目
		String[] fieldName = new String[9];

		// 項目の属性
		char[] fieldAttribute = new char[9];

		// 項目の長さ
		int[] fieldLengthLength = new int[9];

		// 項目の小数点桁数
		int[] fieldDecimalPlace = new int[9];

		// 配列位置
		int[] indexPosition = null;

		// o steps through the nine attribute slots in order; the arrays are sized 9, so adding a
		// field means changing the array sizes and this sequence together, and the names set here
		// are the keys used later by setAttributeString and setAttributeDouble.
		int o = 0;

		// 項目1
		fieldName[o] = FIELD_NAME_1;

		// 項目1の属性
		fieldAttribute[o] = 'C';

		// 項目1の長さ
		fieldLengthLength[o] = 254;

		o++;

		// 項目2
		fieldName[o] = FIELD_NAME_2;

		// 項目2の属性
		fieldAttribute[o] = 'C';

		// 項目2の長さ
		fieldLengthLength[o] = 254;

		o++;

		// 項目3
		fieldName[o] = FIELD_NAME_3;

		// 項目3の属性
		fieldAttribute[o] = 'C';

		// 項目3の長さ
		fieldLengthLength[o] = 254;

		o++;

		// 項目4
		fieldName[o] = FIELD_NAME_4;

		// 項目4の属性
		fieldAttribute[o] = 'C';

		// 項目4の長さ
		fieldLengthLength[o] = 254;

		o++;

		// 項目5
		fieldName[o] = FIELD_NAME_5;

		// 項目5の属性
		fieldAttribute[o] = 'C';

		// 項目5の長さ
		fieldLengthLength[o] = 254;

		o++;

		// 項目 備考
		fieldName[o] = FIELD_NAME_COMMENT;

		// 項目 備考の属性
		fieldAttribute[o] = 'C';

		// 項目 備考の長さ
		fieldLengthLength[o] = 254;

		// Coordinates use numeric fields 13 characters wide with 3 decimals, which fits a value
		// such as -12345678.123; the text fields before this keep decimal places of 0 from array
		// initialization.
		o++;

		// 項目 X
		fieldName[o] = FIELD_NAME_X;

		// 項目 Xの属性
		fieldAttribute[o] = 'N';

		// 項目 Xの長さ
		fieldLengthLength[o] = 13;

		// 項目 Xの小数点桁数
		fieldDecimalPlace[o] = 3;

		o++;

		// 項目 Y
		fieldName[o] = FIELD_NAME_Y;

		// 項目 Yの属性
		fieldAttribute[o] = 'N';

		// 項目 Yの長さ
		fieldLengthLength[o] = 13;

		// 項目 Yの小数点桁数
		fieldDecimalPlace[o] = 3;

		o++;

		// 項目 Z
		fieldName[o] = FIELD_NAME_Z;

		// 項目 Zの属性
		fieldAttribute[o] = 'N';

		// 項目 Zの長さ
		fieldLengthLength[o] = 13;

		// 項目 Zの小数点桁数
		fieldDecimalPlace[o] = 3;

		// シェープデータを作成する（シェープタイプ 11）
		SHPData shpData = new SHPData(11, fileSaveShp.getName(),
				fileSaveShp.getAbsolutePath(), fieldName, fieldAttribute, fieldLengthLength,
				fieldDecimalPlace, indexPosition, null, landReport);

		shpData.setEditable();

		// Each DataSet becomes one record holding its five text values, its comment and its x, y
		// and z values, plus one point geometry at the same coordinates; type 11, passed to
		// SHPData above, is the PointZ type of the shapefile format.
		for (int i = 0; i < fieldLength; i++) {

			// シェープレコードを作成する
			SHPRecord shpRecord = shpData.createNewRecord();

			// 項目の値1
			shpRecord.setAttributeString(FIELD_NAME_1, dataSetSaveShp[i].row_0_code);

			// 項目の値2
			shpRecord.setAttributeString(FIELD_NAME_2, dataSetSaveShp[i].row_1_sheet);

			// 項目の値3
			shpRecord.setAttributeString(FIELD_NAME_3, dataSetSaveShp[i].row_2_kind);

			// 項目の値4
			shpRecord.setAttributeString(FIELD_NAME_4, dataSetSaveShp[i].row_3_message);

			// 項目の値5
			shpRecord.setAttributeString(FIELD_NAME_5, dataSetSaveShp[i].row_4_fileName);

			// 項目値 備考
			shpRecord.setAttributeString(FIELD_NAME_COMMENT, dataSetSaveShp[i].stringComment);

			// 項目値 X
			shpRecord.setAttributeDouble(FIELD_NAME_X, dataSetSaveShp[i].point3sGrid.x);

			// 項目値 Y
			shpRecord.setAttributeDouble(FIELD_NAME_Y, dataSetSaveShp[i].point3sGrid.y);

			// 項目値 Z
			shpRecord.setAttributeDouble(FIELD_NAME_Z, dataSetSaveShp[i].point3sGrid.z);

			// ポイントを作成する
			SHPPoint shpPoint = new SHPPoint(dataSetSaveShp[i].point3sGrid.x,
					dataSetSaveShp[i].point3sGrid.y, dataSetSaveShp[i].point3sGrid.z, true, false,
					shpRecord);

			// The point is attached to its record before the record is added to shpData, and the
			// SHPPoint constructor also receives that record.
			shpRecord.addElement(shpPoint);

			shpData.addRecord(shpRecord);
		}

		// ライセンスが無い場合
		boolean hasNotLicense = !hasLicense;

		// シェープファイルの保存処理を行う
		SHPWriteUtil.writeShpFile(shpData, fileSaveShp, landReport, "レコード数="
				+ Fmt.insertComma(dataSetSaveShp.length), hasNotLicense);
	}

	/**
	 * データセット<br>
	 */
	private class DataSet {

		// コード
		String row_0_code;

		// シート名（地理院シート名）
		String row_1_sheet;

		// 種類
		String row_2_kind;

		// 確認結果
		String row_3_message;

		// ファイル名（格納ファイル名）
		String row_4_fileName;

		// 備考
		String stringComment;

		// ポイント
		Point3s point3sGrid;
	}

}
