/*
 * Lets the user pick E-DEM files or whole directories in an open dialog and reads each .edem file.
 * Each file may be converted from latitude and longitude to plane rectangular coordinates, then it
 * is turned into SHP data and handed to SHPReadAction.process5 for display. processDialog or
 * processDialogForBatch must run first, because createFileChooser builds the chooser and the
 * EDEMOpenToShp0Panel accessory that process00 later reads for the selected files and settings.
 * Those two objects are created once and shared by all later calls. Directories are walked
 * recursively, the measureCanceled flag stops the walk between files, and the count of files read
 * is reported at the end.
 */
package ixdefen.main.edem;

import java.awt.Color;
import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.edem.EDEMData;
import ixdefen.file.edem.EDEMDataUtil;
import ixdefen.file.edem.EDEMFileFilter;
import ixdefen.file.shp.SHPData;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPReadPanel;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * EDEM形式のファイルを読み，shp形式のファイルへ変換して表示する．<br>
 * 計測項目なし．<br>
 */
public class EDEMOpenToShp0Action extends WelraTroAction {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 開く E-DEM(.edem)shp メニュー名 */
	public static final String MENU_NAME_0 = "開く E-DEM(.edem)shp";
	/** 開く E-DEM(.edem)shp 1 メニュー名 */
	public static final String MENU_NAME_1 = "開く E-DEM(.edem)shp 1";
	/** 開く E-DEM(.edem)shp 2 メニュー名 */
	public static final String MENU_NAME_2 = "開く E-DEM(.edem)shp 2";
	/** 開く E-DEM(.edem)shp 3 メニュー名 */
	public static final String MENU_NAME_3 = "開く E-DEM(.edem)shp 3";

	/** 標高の基準値 */
	private static final double ELEVATION_REF = -999.0;

	/** ファイルチューザ */
	private JFileChooser jFileChooser;
	/** 「開く」ダイアログにセットするパネル */
	private EDEMOpenToShp0Panel edemOpenToShp0Panel;

	/**
	 * 唯一のコンストラクタ
	 * @param menuName メニューアイテムに表示される文字列
	 * @param appMediator 中継者
	 */
	public EDEMOpenToShp0Action(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	/**
	 * ライセンスをチェックする
	 */
	private void processCheckLicense() {
	}

	@Override
	public boolean processDialog() {
		// Passing null means no files are preselected and the chooser opens in its remembered
		// directory.
		return processDialog(null);
	}


	/**
	 * Returns true only when the user approves with a file selected; only then are the directory
	 * and the panel settings written, so a cancelled dialog leaves the stored values unchanged.
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		// ライセンスをチェックする
		processCheckLicense();

		// ファイルチューザを作成する
		createFileChooser(null);

		// 「開く」ダイアログの初期化
		edemOpenToShp0Panel.initialize();

		// データ選択 ドラッグ＆ドロップ
		if (dragAndDropInfo != null) {
			// Dropped files are preselected and the chooser opens in the parent directory of the
			// first one; a null or empty drop list falls back to the plain dialog.
			File[] selectedFiles = dragAndDropInfo.getSelectedFile();
			if (selectedFiles != null && selectedFiles.length > 0) {
				jFileChooser.setCurrentDirectory(selectedFiles[0].getParentFile());
				jFileChooser.setSelectedFiles(selectedFiles);
			}
		}

		// 「開く」ダイアログを表示，「開く」ボタンが押されたか否かを得る
		LandFrame landFrame = appMediator.getLandFrame();
		// Cancel, closing the window or a dialog error all end here without saving anything.
		if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) {
			return false;
		}

		// 処理するファイルが選択されているか否かを得る
		File selectedFile = jFileChooser.getSelectedFile();
		if (selectedFile == null) {
			return false;
		}

		// 設定値が正しいならtrueを得る
		if (!edemOpenToShp0Panel.checkValid()) {
			return false;
		}

		// 現在のカレントディレクトリを保存する
		if (menuName.compareTo(MENU_NAME_0) == 0) {
			// compareTo(...) == 0 is string equality. Each of the four menus saves its directory
			// under its own key, the same key createFileChooser restores from, so the menus
			// remember separate folders. A menu name matching none of them saves nothing.
			appMediator.setDirectory(selectedFile, 1070, null);
		} else if (menuName.compareTo(MENU_NAME_1) == 0) {
			appMediator.setDirectory(selectedFile, 1071, null);
		} else if (menuName.compareTo(MENU_NAME_2) == 0) {
			appMediator.setDirectory(selectedFile, 1072, null);
		} else if (menuName.compareTo(MENU_NAME_3) == 0) {
			appMediator.setDirectory(selectedFile, 1073, null);
		}

		// 設定値を書き込んだiniファイルを作成する
		edemOpenToShp0Panel.updateIni(false, null);

		return true;
	}

	/**
	 * ファイルチューザを生成するのみ<br>
	 * バッチ処理を指定した場合に用いる<br>
	 * @param baseDirectory ベースとするディレクトリ
	 * @param reportable ダイアログ
	 */
	public void processDialogForBatch(File baseDirectory, Reportable reportable) {
		// ライセンスをチェックする
		processCheckLicense();

		// ファイルチューザを作成する
		createFileChooser(baseDirectory);

		// 「開く」ダイアログの初期化
		edemOpenToShp0Panel.initialize();
	}

	/**
	 * ファイルチューザを作成する
	 * @param baseDirectory ベースとするディレクトリ
	 */
	private void createFileChooser(File baseDirectory) {
		// The chooser and panel are built only once per action, so baseDirectory takes effect only
		// on the first call; later calls reuse the existing panel and its settings.
		if (jFileChooser != null) {
			return;
		}

		// クラス名
		String className = Util.getClassName();

		// jFileChooserを生成する
		jFileChooser = new JFileChooser();
		jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
		// Multiple selection and directories are enabled because processSelectedFiles accepts
		// several entries and walks directories recursively.
		jFileChooser.setMultiSelectionEnabled(true);
		jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);  // ファイルとディレクトリを選択可とする
		jFileChooser.setFileFilter(new EDEMFileFilter());

		// 「開く」ダイアログにセットするパネルを生成する
		edemOpenToShp0Panel = new EDEMOpenToShp0Panel(menuName, className, baseDirectory, jFileChooser, landReport);

		// 「開く」ダイアログにパネルをセットする
		if (RunEnvironment.isTablet()) {
			// On a tablet the panel is wrapped in AccessoryPanelForTablet before being attached;
			// otherwise it is attached directly.
			jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, edemOpenToShp0Panel));
		} else {
			jFileChooser.setAccessory(edemOpenToShp0Panel);
		}

		// 「開く」ダイアログにセットするjFrameをセットする．これをしないとnullとなる
		edemOpenToShp0Panel.setJFrame(appMediator.getLandFrame());

		// 「開く」ダイアログにセットするjFileChooserをセットする．これをしないとnullとなる
		edemOpenToShp0Panel.setJFileChooser(jFileChooser);

		// 「開く」ダイアログの高さを大きくする
		SwingUtil.increaseFileChooserHeight(jFileChooser);

		// 現在のカレントディレクトリをファイルチューザにセットする
		if (menuName.compareTo(MENU_NAME_0) == 0) {
			// Uses the same per-menu key as processDialog, so the chooser opens where this menu
			// last opened a file.
			appMediator.updateCurrentDirectory(jFileChooser, 1070);
		} else if (menuName.compareTo(MENU_NAME_1) == 0) {
			appMediator.updateCurrentDirectory(jFileChooser, 1071);
		} else if (menuName.compareTo(MENU_NAME_2) == 0) {
			appMediator.updateCurrentDirectory(jFileChooser, 1072);
		} else if (menuName.compareTo(MENU_NAME_3) == 0) {
			appMediator.updateCurrentDirectory(jFileChooser, 1073);
		}
	}


	/**
	 * Delegates to processAll and returns true even when no file could be read; the outcome is
	 * reported only through landReport.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d otherTotalDataBox) {
		// すべてを処理する
		processAll(checkInfo0, checkInfo1, otherTotalDataBox);

		return true; // 処理対象のデータの存在に関わらず，処理成功[true]を返す．
	}

	/**
	 * すべてを処理する
	 * @param checkInfo0 チェック情報（画面選択）
	 * @param checkInfo1 チェック情報（ファイル選択）
	 * @param otherTotalDataBox データ全体が占める矩形 3次元
	 */
	private void processAll(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d otherTotalDataBox) {
		// 選択されたファイルを処理する
		processSelectedFiles(checkInfo0);
	}

	/**
	 * 選択されたファイルを処理する
	 * @param checkInfo チェック情報（画面選択）
	 */
	private void processSelectedFiles(CheckInfo checkInfo) {
		// 処理前のデータ全体が占める矩形 3次元
		Rect3d otherTotalDataBox = appMediator.getTotalDataBox();

		// 処理したファイルの個数
		int recordSize = 0;

		// 選択されたファイルすべてを処理する
		File[] selectedFiles = jFileChooser.getSelectedFiles();
		// Directories are searched recursively, and a regular file counts only if it is an .edem
		// file that was read. recordSize sums the successes: for example, two good files plus a
		// directory holding three good ones give 5.
		for (int ii=0; ii<selectedFiles.length; ii++) {
			if (selectedFiles[ii].isDirectory()) { // 選択されたファイルがディレクトリなら
				recordSize += processDirectory(selectedFiles[ii], checkInfo);
			} else if (selectedFiles[ii].isFile()) { // 選択されたファイルが通常のファイルなら
				if (processFileIfEdem(selectedFiles[ii], checkInfo)) {
					recordSize++;
				}
			} else { // 選択されたファイルがディレクトリでも通常のファイルでもなかった場合
				// Reached for a path that is neither a directory nor a regular file, such as one
				// removed after selection; it is logged and skipped.
				ErrorLog.println("EDEMOpenToShp0Action::process1 unknown file " + selectedFiles[ii].getAbsolutePath());
			}

			// The cancel flag is checked after each entry, so cancelling stops between files,
			// never in the middle of one.
			if (measureCanceled) {
				break;
			}
		}

		// 2次元の描画エリアを更新する
		if (!appMediator.update2DArea(otherTotalDataBox == null)) {
			// 2次元を描画する
			appMediator.draw2D();
		}

		// shpファイルの一覧を更新し，結果を報告する
		if (recordSize > 0) {
			// The SHP file table is refreshed again and a success count reported only when at
			// least one file was read.
			appMediator.updateShpFileTablePanel();
			landReport.report(Reportable.REPORT, recordSize + "個のEDEMファイルをリードしました");
		} else {
			landReport.report(Reportable.WARNING, "EDEMファイルをリードできませんでした");
		}
	}

	/**
	 * ディレクトリを処理する
	 * @param directory 処理するディレクトリ
	 * @param checkInfo チェック情報
	 * @return 処理したファイルの個数
	 */
	private int processDirectory(File directory, CheckInfo checkInfo) {
		// 処理したファイルの個数
		int recordSize = 0;

		// ディレクトリに含まれるファイルすべてを処理する -start-
		File[] files = directory.listFiles();
		// listFiles returns null when the path cannot be listed, for example on an I/O error, so
		// this counts as zero files.
		if (files == null) {
			return 0;
		}

		int listSize = files.length;
		if (listSize == 0) {
			return 0;
		}

		for (int kk=0; kk<listSize; kk++) {
			if (files[kk].isDirectory()) { // ディレクトリなら
				// Subdirectories are descended into at any depth and their counts added.
				recordSize += processDirectory(files[kk], checkInfo); // 再帰的に処理する
			} else if (files[kk].isFile()) { // 通常のファイルなら
				// Inside directories, files without the edem extension are skipped without any log
				// entry.
				if (Util.isSameExtension(files[kk], "edem")) { // E-DEMファイルなら
					if (processFileIfEdem(files[kk], checkInfo)) {
						recordSize++;
					}
				}
			}

			// Breaking here returns the partial count; the caller checks the same flag and stops
			// too, so a cancel unwinds every level.
			if (measureCanceled) {
				break;
			}
		}
		// ディレクトリに含まれるファイルすべてを処理する -end-

		return recordSize;
	}

	/**
	 * ファイルがEDEMファイルなら処理を実行する
	 * @param file EDEMファイルか否かを判定するファイル
	 * @param checkInfo チェック情報
	 * @return EDEMファイルを処理できたときはtrue，そうでないときはfalse
	 */
	private boolean processFileIfEdem(File file, CheckInfo checkInfo) {
		// edemファイルでないなら
		if (!StringUtil.isSameExtension(file.getName(), "edem")) {
			// A non-.edem file selected directly is rejected silently and not counted.
			return  false;
		}

		return processEdemFile(file, checkInfo);
	}

	/**
	 * ファイルを処理する
	 * @param file EDEMファイル
	 * @param checkInfo チェック情報
	 * @return 処理が成功したときtrue，失敗したときfalse
	 */
	private boolean processEdemFile(File file, CheckInfo checkInfo) {
		// 進捗表示用の文字列をセットする
		measureString0 = "リード " + file.getAbsolutePath();

		// EDEMファイルを読む
		EDEMData edemData = EDEMDataUtil.readEdemFile(file, landReport);
		// readEdemFile yields null when the file cannot be read; the file is then not counted.
		if (edemData == null) {
			return false;
		}

		// 点の個数
		int recordSize = 0;

		// 地理座標系（緯度，経度）から平面直角座標系へ変換する
		if (edemOpenToShp0Panel.isTransformToXy()) {
			// 座標系の番号
			int coordSystemNumber = edemOpenToShp0Panel.getCoordSystemNumber();

			// 平面直角座標系へ変換する
			if (!edemData.transformToXy(coordSystemNumber)) {
				// A failed conversion drops only this file; the number used is the panel's combo
				// index plus one.
				ErrorLog.println("EDEMOpenToShp0Action::process05 faile transform to " + coordSystemNumber);
				return false;
			}
		}

		// SHPデータを作成する
		SHPData shpData = EDEMDataUtil.createShpData(edemData, true, landReport);
		// Returning false here also skips showReportLastRow for this file.
		if (shpData == null) {
			return false;
		}

		// レポートの最終行を表示する
		appMediator.showReportLastRow();

		// 読み込んだレコードがあれば
		if (shpData.getRecordSize() > 0) {
			// 点のサイズ
			float scale = edemOpenToShp0Panel.getPointSize();

			// 点データの色
			Color pointColor = null;

			// 点データの色（checkInfo）
			CheckInfo pointCheckInfo = null;

			// 読み込み設定パネル（なし）
			SHPReadPanel shpReadForwardDataPointPanel = null;

			// 読み込んだデータを囲む矩形を画面に表示する
			boolean showBox = edemOpenToShp0Panel.isShowBox();

			// データの種類
			int dataType0 = 8;
			// Records are drawn with the panel's point size and box setting; the colour, colour
			// check info and read panel are passed as null.
			SHPReadAction.process5(shpData, dataType0, shpData.getFileName(), menuName, scale, pointColor, showBox, pointCheckInfo, shpReadForwardDataPointPanel, appMediator, false);

			// shpファイルの一覧を更新する
			appMediator.updateShpFileTablePanel();
		}

		// Reaches true even when the SHP data holds zero records, so such a file still counts as
		// read though nothing is drawn.
		return true;
	}

}
