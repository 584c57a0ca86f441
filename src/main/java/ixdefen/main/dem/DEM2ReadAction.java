/*
 * Reads point elevation data from comma- or space-separated text files and turns each usable row
 * into a one-point record of editable SHP data. The constructor fixes a menu type from the action
 * name. processDialog or processDialogForBatch must run first, because they build the shared file
 * chooser and its DEM2ReadPanel, which later supply the selected files, column indexes and row
 * options. process00 reads each selected file through readFile and converts its rows to points in
 * processXY or processBL, depending on the panel's coordinate choice. Any non-empty result goes to
 * SHPReadAction.process5, and progress runs through the inherited measure fields while rows are
 * read.
 */
package ixdefen.main.dem;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.dem.DEMFileFilter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.txt.TXTFileFilter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 「ファイル」「開く」「DEM　XYファイル」メニュー
 * 
 */
public class DEM2ReadAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** 「開く」「DEM　XYファイル」メニューの表示名称 */
	public static final String MENU_NAME_0 = "開く DEMファイル";

	/** 「開く」「DEM　1」メニューの表示名称 */
	public static final String MENU_NAME_1 = "開く DEMファイル 1";

	/** 「開く」「DEM　2」メニューの表示名称 */
	public static final String MENU_NAME_2 = "開く DEMファイル 2";

	/** 「開く」「DEM　3」メニューの表示名称 */
	public static final String MENU_NAME_3 = "開く DEMファイル 3";

	// メニュータイプ
	// 0:「開く」「DEM　XYファイル」メニュー
	// 1:「開く」「DEM　1」メニュー
	// 2:「開く」「DEM　2」メニュー
	// 3:「開く」「DEM　3」メニュー
	private int menuType = 0;

	// ファイル選択ダイアログ
	private JFileChooser jFileChooser;

	// ファイル選択ダイアログ内のパネル
	private DEM2ReadPanel dem2ReadPanel;

	// 標高値のカラムが指定されていないことを表すインデックス
	private static final int INDEX_Z_UNDEF = -1;

	/**
	 * コンストラクタ
	 * 
	 * @param actionName
	 *            アクション名称
	 * @param appMediator
	 *            MediatorAndDirector
	 */
	public DEM2ReadAction(String actionName, AppMediator appMediator) {
		super(actionName, appMediator);

		// Names are compared exactly, and any name other than the four constants falls back to
		// type 0, the XY file menu.
		if (actionName.compareTo(MENU_NAME_0) == 0) // 「開く」「DEM　XYファイル」メニュー
			menuType = 0;
		else if (actionName.compareTo(MENU_NAME_1) == 0) // 「開く」「DEM　1」メニュー
			menuType = 1;
		else if (actionName.compareTo(MENU_NAME_2) == 0) // 「開く」「DEM　2」メニュー
			menuType = 2;
		else if (actionName.compareTo(MENU_NAME_3) == 0) // 「開く」「DEM　3」メニュー
			menuType = 3;
		else
			menuType = 0;
	}
	
	
	/**
	 * 「開く」メニューの「DEM　XYファイル」がクリックされた場合の処理 <br>
	 * 
	 * @param event
	 *            イベント
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Forwards to the DragAndDropInfo overload with null, the same route as a plain menu click
		// with nothing dropped.
		actionPerformed((DragAndDropInfo) null);
	}

	
	/**
	 * ライセンスをチェックする
	 */
	private void processCheckLicense() {
	}


	/**
	 * 「開く」-「DEMファイル」-「***ファイル」メニューの場合の対話的な処理を行う。<br>
	 * この処理は、「アプリケーション->処理メニュー」処理の順番となる。
	 * 
	 * @return true:処理を継続する false:処理を中断する
	 */
	@Override
	public boolean processDialog() {
		// Passing null skips the drop branch, so the chooser opens on the directory remembered for
		// this menu type.
		return processDialog(null);
	}

	/**
	 * 「開く」-「DEMファイル」-「***ファイル」メニューの場合の対話的な処理を行う。<br>
	 * この処理は、「アプリケーション->処理メニュー」処理の順番となる。<br>
	 * ドラッグ＆ドロップからも此処へ飛んでくる。<br>
	 * 
	 * @param dragAndDropInfo
	 *            ドラッグ＆ドロップ情報
	 * @return true:処理を継続する false:処理を中断する
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		// ライセンスをチェック
		processCheckLicense();

		// 進捗測定を初期化する
		super.measureInitialize();

		// ファイルを選択するダイアログを作成する
		createFileChooser(null);

		// Dropped files are preselected and the chooser moves to the first file's parent
		// directory. The dialog still opens, so the user confirms the panel options before
		// anything is read.
		if (dragAndDropInfo != null) {// ドラッグ＆ドロップから飛んできた場合
			File[] files = dragAndDropInfo.getSelectedFile();
			if (files != null && files.length > 0) {
				jFileChooser.setCurrentDirectory(files[0].getParentFile());
				jFileChooser.setSelectedFiles(files);
				dragAndDropInfo.resetExtension(jFileChooser);
			}
		}

		// 対話モードダイアログを表示する
		LandFrame appFrame = appMediator.getLandFrame();
		// Cancel or a dialog error ends the action with false, before any settings or directories
		// are saved.
		if (jFileChooser.showOpenDialog(appFrame) != JFileChooser.APPROVE_OPTION)
			return false;

		// 選択されたファイルを取得する
		File selectedFile = jFileChooser.getSelectedFile();
		// Only the single selected file is checked for null here; the full multi-selection is read
		// later by readAllFiles.
		if (selectedFile == null)
			return false;

		// 対話モーダル用パネルの項目を処理する
		if (!dem2ReadPanel.checkValid(menuName, appMediator))
			return false;

		// プロパティ-DEMのダイアログ内の項目を保存する
		dem2ReadPanel.updateIni(false, null);

		// 選択されたファイルのディレクトリを保存する
		switch (menuType) {
		// The number passed to setDirectory differs per menu type, so each DEM menu keeps its own
		// last directory. The recorded extension is dem, csv or txt, taken from the file name, and
		// any other extension is recorded as csv.
		case 1: // 「開く」「DEM　1」メニュー
			if (StringUtil.isSameExtension(selectedFile.getName(), "dem"))
				appMediator.setDirectory(selectedFile, 281,
						"dem");
			else if (StringUtil.isSameExtension(selectedFile.getName(), "csv"))
				appMediator.setDirectory(selectedFile, 281,
						"csv");
			else if (StringUtil.isSameExtension(selectedFile.getName(), "txt"))
				appMediator.setDirectory(selectedFile, 281,
						"txt");
			else
				appMediator.setDirectory(selectedFile, 281,
						"csv");// ディレクトリはcsvファイルを選択する
			break;
		case 2: // 「開く」「DEM　2」メニュー
			if (StringUtil.isSameExtension(selectedFile.getName(), "dem"))
				appMediator.setDirectory(selectedFile, 282,
						"dem");
			else if (StringUtil.isSameExtension(selectedFile.getName(), "csv"))
				appMediator.setDirectory(selectedFile, 282,
						"csv");
			else if (StringUtil.isSameExtension(selectedFile.getName(), "txt"))
				appMediator.setDirectory(selectedFile, 282,
						"txt");
			else
				appMediator.setDirectory(selectedFile, 282,
						"csv");// ディレクトリはcsvファイルを選択する
			break;
		case 3: // 「開く」「DEM　3」メニュー
			if (StringUtil.isSameExtension(selectedFile.getName(), "dem"))
				appMediator.setDirectory(selectedFile, 283,
						"dem");
			else if (StringUtil.isSameExtension(selectedFile.getName(), "csv"))
				appMediator.setDirectory(selectedFile, 283,
						"csv");
			else if (StringUtil.isSameExtension(selectedFile.getName(), "txt"))
				appMediator.setDirectory(selectedFile, 283,
						"txt");
			else
				appMediator.setDirectory(selectedFile, 283,
						"csv");// ディレクトリはcsvファイルを選択する
			break;
		case 0: // 「開く」「DEM XYファイル」メニュー
		default:
			if (StringUtil.isSameExtension(selectedFile.getName(), "dem"))
				appMediator.setDirectory(selectedFile, 280,
						"dem");
			else if (StringUtil.isSameExtension(selectedFile.getName(), "csv"))
				appMediator.setDirectory(selectedFile, 280,
						"csv");
			else if (StringUtil.isSameExtension(selectedFile.getName(), "txt"))
				appMediator.setDirectory(selectedFile, 280,
						"txt");
			else
				appMediator.setDirectory(selectedFile, 280,
						"csv");// ディレクトリはcsvファイルを選択する
			break;
		}

		// Returning true lets the caller go on to the processing step, which reads the files
		// chosen here.
		return true;
	}

	
	/**
	 * バッチ処理で「開く」-「DEM　XYファイル」-「***ファイル」メニューの実行前に処理したい時に利用<br>
	 * 
	 * @param inputPathName
	 *            指定ファイルパス
	 * @param aReportable
	 *            レポート対象
	 */
	public void processDialogForBatch(File inputPathName, Reportable aReportable) {
		// ライセンスをチェック
		processCheckLicense();

		// ファイルを選択するダイアログを作成する
		createFileChooser(inputPathName);

		// バッチ向け処理に合わせて入力項目の入力可否を再設定する
		dem2ReadPanel.updateEnabled();
	}

	
	/**
	 * ファイル選択するダイアログを作成する
	 * 
	 * @param inputFile
	 *            指定ファイルパス
	 */
	private void createFileChooser(File inputFile) {
		// The chooser and panel are built once per action instance and reused on later calls. An
		// inputFile passed after the first call therefore has no effect, and the panel keeps its
		// earlier state.
		if (jFileChooser == null) {
			// ファイル選択ダイアログを作成する
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName
					+ " --- 「開く バッチ処理(複数メニュー指定)」対応");
			SwingUtil.increaseFileChooserHeight(jFileChooser);
			// Multi-selection lets readAllFiles read several DEM files in one run.
			jFileChooser.setMultiSelectionEnabled(true);

			// ファイル選択ダイアログに対してDEMのカレントディレクトリを設定する
			String lastExtension = null;// 最後に使用した拡張子
			// updateCurrentDirectory gets the same per-menu number that processDialog stores with
			// setDirectory. Its returned extension picks the default filter below.
			switch (menuType) {
			case 1: // 「開く」「DEM 1」メニュー
				lastExtension = appMediator.updateCurrentDirectory(jFileChooser,
						281);
				break;
			case 2: // 「開く」「DEM 2」メニュー
				lastExtension = appMediator.updateCurrentDirectory(jFileChooser,
						282);
				break;
			case 3: // 「開く」「DEM 3」メニュー
				lastExtension = appMediator.updateCurrentDirectory(jFileChooser,
						283);
				break;
			case 0: // 「開く」「DEM XYファイル」メニュー
			default:
				lastExtension = appMediator.updateCurrentDirectory(jFileChooser,
						280);
				break;
			}

			// ファイル選択ダイアログ内のパネルを設定する
			String className = Util.getClassName();
			// The panel is initialized before it is attached. On tablets it is wrapped in
			// AccessoryPanelForTablet instead of being used directly as the accessory.
			dem2ReadPanel = new DEM2ReadPanel(menuName, className, inputFile,
					jFileChooser, appMediator);
			dem2ReadPanel.initialize();
			if (RunEnvironment.isTablet())
				jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser,
						dem2ReadPanel));
			else
				jFileChooser.setAccessory(dem2ReadPanel);

			// 最後に使用した拡張子のフィルターが選択されるように設定する
			if (inputFile == null) {
				// setFileFilter adds each filter to the chooser and makes it current, so the last
				// call wins. For example, last extension txt sets DEM, then CSV, then TXT, leaving
				// TXT selected; a null or unknown extension leaves CSV selected. With a batch
				// input file no filters are added at all.
				if (lastExtension != null
						&& lastExtension.compareTo("dem") == 0) {
					jFileChooser.setFileFilter(new TXTFileFilter());
					jFileChooser.setFileFilter(new CSVFileFilter());
					jFileChooser.setFileFilter(new DEMFileFilter());
				} else if (lastExtension != null
						&& lastExtension.compareTo("csv") == 0) {
					jFileChooser.setFileFilter(new DEMFileFilter());
					jFileChooser.setFileFilter(new TXTFileFilter());
					jFileChooser.setFileFilter(new CSVFileFilter());
				} else if (lastExtension != null
						&& lastExtension.compareTo("txt") == 0) {
					jFileChooser.setFileFilter(new DEMFileFilter());
					jFileChooser.setFileFilter(new CSVFileFilter());
					jFileChooser.setFileFilter(new TXTFileFilter());
				} else {
					jFileChooser.setFileFilter(new DEMFileFilter());
					jFileChooser.setFileFilter(new TXTFileFilter());
					jFileChooser.setFileFilter(new CSVFileFilter());
				}
			}
		}
	}

	
	/**
	 * バッチ処理で「開く」-「DEMファイル」-「***ファイル」メニューの時に処理する<br>
	 * 
	 * @param inputPathName
	 *            指定ファイルパス
	 * @param outputParentPath
	 *            出力親パス
	 * @param rect3d
	 *            範囲
	 * @return true:成功 false:失敗
	 */
	@Override
	public boolean process00(CheckInfo inputPathName, CheckInfo outputParentPath,
			Rect3d rect3d) {
		// バッチ処理を行う
		runBatch(inputPathName, outputParentPath, rect3d);

		// The result is true even when a file fails; a failure only stops the loop in
		// readAllFiles.
		return true;
	}

	
	/**
	 * バッチ処理を行う
	 * 
	 * @param inputPathName
	 *            指定ファイルパス
	 * @param outputParentPath
	 *            出力親パス
	 * @param rect3d
	 *            範囲
	 */
	private void runBatch(CheckInfo inputPathName, CheckInfo outputParentPath,
			Rect3d rect3d) {
		// すべてのDEMファイルを読み込む
		readAllFiles();
	}

	
	/**
	 * すべてのファイルを読み込む
	 */
	private void readAllFiles() {
		// jFileChooser must already exist here, so createFileChooser, through processDialog or
		// processDialogForBatch, has to run before a batch.
		LandReport aLandReport = appMediator.getLandReport();

		// レポートパネルを表示する
		appMediator.popReportPanel();

		// 選択されたファイルが対象
		File[] files = jFileChooser.getSelectedFiles();

		// 指定ファイルをすべて読み込む
		int count = 0;
		// Files are read in chooser order, and the loop stops at the first file processFile
		// rejects, so later files are not read. Example: of three files where the second is empty,
		// count ends at 1 and the third is never opened.
		for (int i = 0; i < files.length; i++) {
			if (processFile(files[i]) == false)
				break;
			count++;
		}
		// Nothing is reported when the very first file already failed.
		if (count > 0)
			aLandReport.report(Reportable.REPORT, count
					+ "個のDEMファイルをリードしました");
	}

	
	/**
	 * 指定ファイルを読み込む
	 * 
	 * @param file
	 *            ファイル
	 * @return true:正常 false:異常
	 */
	private boolean processFile(File file) {
		// The panel's coordinate choice selects the parser for every file in the run. Both parsers
		// return false only when readFile yields null.
		if (dem2ReadPanel.isCoordXY())// 平面直角座標系の場合
			return processXY(file);
		else
			return processBL(file);
	}

	
	/**
	 * 平面直角座標系の指定ファイルを読み込む
	 * 
	 * @param file
	 *            ファイル
	 * @return true:正常 false:異常
	 */
	private boolean processXY(File file) {
		appMediator.getLandFrame();
		LandReport aLandReport = appMediator.getLandReport();
		String filePathName = file.getAbsolutePath();

		// ファイルを読み込む
		CSVData csvData = readFile(file);
		// A null here means readCsvFile failed or the file had no rows, and readFile has already
		// reported an empty file.
		if (csvData == null)
			return false;

		// 項目対応を取得
		int xx = dem2ReadPanel.getColumnIndexXYX(); // X座標のカラムインデックス
		int yy = dem2ReadPanel.getColumnIndexXYY(); // Y座標のカラムインデックス
		int zz = dem2ReadPanel.isCoordXYZ() == true ? dem2ReadPanel
				.getColumnIndexXYZ() : INDEX_Z_UNDEF; // 標高値のカラムインデックス
		int columnNumberXY = dem2ReadPanel.getColumnNumberXY(); // テーブル列数

		// 行オプションを取得
		int headerRow = dem2ReadPanel.getHederRow(); // ヘッダー行数
		boolean depth = dem2ReadPanel.isDepth(); // Z値を深度として読み込むか
		boolean ignoreZ999 = dem2ReadPanel.isIgnore999(); // Z値が-999以下の場合無視するか
		boolean show3dFrame = dem2ReadPanel.isShowBox(); // 読み込み後に3Dフレームを表示するか

		// フィールド名の作成
		String[] name = new String[columnNumberXY];
		// Only the X, Y and elevation columns get names here. The rest stay null, and
		// createShpData names them by position.
		name[xx] = "X座標";
		name[yy] = "Y座標";
		if (zz != INDEX_Z_UNDEF)
			name[zz] = "標高値";

		// 初期化
		String[] attributes = new String[columnNumberXY]; // 属性値

		// SHPデータを作成する
		SHPData aShp = createShpData(name, csvData.getMaxClumnByte(), file);

		// 各カラムを処理する
		int rowCount = csvData.getRowCount();
		// Counts rows whose Z ended at or below -999, whether the row was kept or skipped.
		int z999Count = 0;

		// 測定
		measureString0 = file.getName();
		// Progress runs toward rowCount, starting at headerRow.
		measureCountAll = rowCount;
		// Rows before headerRow are skipped as headers. Row numbers in messages are r + 1, i.e.
		// one-based.
		for (int r = headerRow; r < rowCount; r++) {
			measureCountCurrent = r;

			// 初期化
			for (int c = 0; c < attributes.length; c++)
				attributes[c] = null;

			// カラムを取得
			int columnCount = csvData.getColumnCount(r);

			// カラムを取得
			for (int c = 0; c < attributes.length && c < columnCount; c++) {
				// Cells past a row's own column count stay null from the reset above, which is how
				// the null checks below catch a short row. Cells beyond the table width are
				// dropped, and kept values are trimmed at both ends.
				attributes[c] = csvData.getString(r, c);
				attributes[c] = StringUtil.removeFirstSpace(attributes[c]);// 先頭スペース削除
				attributes[c] = StringUtil.removeLastSpace(attributes[c]);// 後尾スペース削除
			}

			// カラム数でチェックしなかったので、このように分けている。
			if (attributes[xx] == null || attributes[xx].length() == 0) {
				// Each failed X or Y check reports a WARNING and skips the row, so no record is
				// created for it.
				aLandReport.report(Reportable.WARNING, filePathName + " "
						+ (r + 1) + "行のX座標が空白です");
				continue;
			}

			// X座標
			if (StringUtil.isNumber(attributes[xx]) == false) {
				aLandReport.report(Reportable.WARNING, filePathName + " "
						+ (r + 1) + "行のX座標「" + attributes[xx] + "」は数値ではありません");
				continue;
			}
			if (attributes[yy] == null || attributes[yy].length() == 0) {
				aLandReport.report(Reportable.WARNING, filePathName + " "
						+ (r + 1) + "行のY座標が空白です");
				continue;
			}

			// Y座標
			if (StringUtil.isNumber(attributes[yy]) == false) {
				aLandReport.report(Reportable.WARNING, filePathName + " "
						+ (r + 1) + "行のY座標「" + attributes[yy] + "」は数値ではありません");
				continue;
			}

			// XYを作成
			double x = StringUtil.parseDouble(attributes[yy]);
			// The value from the Y column becomes x and the value from the X column becomes y.
			double y = StringUtil.parseDouble(attributes[xx]);
			// -999 marks a missing elevation; addRecord flags a point as 2.5D only when z is above
			// it.
			double z = -999;// 未定義

			// Z座標
			if (zz != INDEX_Z_UNDEF) {
				// A blank or non-numeric elevation gets only an ATTENTION message. z then stays
				// -999 and falls into the -999 branch below, so the row is counted and, with
				// ignoreZ999, dropped.
				if (attributes[zz] == null || attributes[zz].length() == 0) {
					aLandReport.report(Reportable.ATTENTION, filePathName + " "
							+ (r + 1) + "行の標高が空白です");
				} else if (StringUtil.isNumber(attributes[zz]) == false)
					aLandReport.report(Reportable.ATTENTION, filePathName + " "
							+ (r + 1) + "行の標高「" + attributes[zz]
							+ "」が数値ではありません");
				else {
					z = StringUtil.parseDouble(attributes[zz]);

					// Depth input is negated: a depth of 12.5 becomes -12.5, and a depth of 1000
					// becomes -1000, which then counts as -999 or below.
					if (depth) { // 深度の場合
						z = -z;
					}
				}

				// Values at or below -999 are counted, then either skip the row or are clamped.
				// For example, -1200 is stored as -999 and so loses its 2.5D flag.
				if (z <= -999) { // Z値が-999以下の場合
					z999Count++;

					if (ignoreZ999 == true) {
						continue;// 無視する
					} else {
						z = -999;
					}
				}
			}

			// データを追加する
			addRecord(attributes, x, y, z, aShp);
		}

		// レコード数
		int recordCount = aShp.getRecordSize();

		// 読み込みレポートを表示
		aLandReport.report(Reportable.REPORT, filePathName + " 全行数 = "
				+ Fmt.insertComma(rowCount));
		// The total row count includes header and skipped rows, while the point count is the
		// records actually added.
		aLandReport.report(Reportable.REPORT, filePathName + " 点数 = "
				+ Fmt.insertComma(recordCount));
		if (zz != INDEX_Z_UNDEF)
			aLandReport.report(Reportable.REPORT, filePathName
					+ " Z値が-999以下の点数 = " + Fmt.insertComma(z999Count));

		// 点がある場合は読み込んだデータを登録する
		if (aShp.getRecordSize() > 0) {
			// The data is registered only when at least one point was made. A file with zero
			// points still returns true, so the next file is read.
			SHPReadAction.process5(aShp, 8, aShp.getFileName(), menuName, 0.0f, null, show3dFrame, null, null, appMediator, false);
			appMediator.updateShpFileTablePanel();
		}

		return true;
	}

	
	/**
	 * 経緯度単位のファイルを読み込む
	 * 
	 * @param file
	 *            ファイル
	 * @return true:正常 false:異常
	 */
	private boolean processBL(File file) {
		appMediator.getLandFrame();
		LandReport aLandReport = appMediator.getLandReport();
		String filePathName = file.getAbsolutePath();

		// ファイルを読み込む
		CSVData csvData = readFile(file);
		if (csvData == null)
			return false;

		// 項目対応を取得
		int CoordNumber = dem2ReadPanel.getCoordNumber(); // 座標系
		// isBLType0 selects packed degree-minute-second text; otherwise both columns hold decimal
		// degrees. Each mode reads its own column indexes from the panel.
		boolean isBLType0 = dem2ReadPanel.isBLType0();// 度分秒の場合
		int bb = isBLType0 ? dem2ReadPanel.getColumnIndexBLB0()// 緯度のカラムインデックス
				: dem2ReadPanel.getColumnIndexBLB1();// 度のカラムインデックス
		int ll = isBLType0 ? dem2ReadPanel.getColumnIndexBLL0()// 経度のカラムインデックス
				: dem2ReadPanel.getColumnIndexBLL1();// 度のカラムインデックス
		int zz = dem2ReadPanel.isCoordBLZ() == true ? dem2ReadPanel
				.getColumnIndexBLZ() : INDEX_Z_UNDEF;// 標高値のカラムインデックス
		int columnNumberBL = dem2ReadPanel.getColumnNumberBL(); // テーブル列数

		// 行オプションを取得
		int headerRow = dem2ReadPanel.getHederRow(); // ヘッダー行数
		boolean depth = dem2ReadPanel.isDepth(); // Z値を深度として読み込むか
		boolean ignoreZ999 = dem2ReadPanel.isIgnore999(); // Z値が-999以下の場合無視するか
		boolean show3dFrame = dem2ReadPanel.isShowBox(); // 読み込み後に3Dフレームを表示するか

		// フィールド名の作成
		String[] name = new String[columnNumberBL];
		name[bb] = "緯度";
		name[ll] = "経度";
		if (zz != INDEX_Z_UNDEF)
			name[zz] = "標高値";

		// 初期化
		String[] attributes = new String[columnNumberBL]; // 属性値

		// SHPデータを作成する
		SHPData aShp = createShpData(name, csvData.getMaxClumnByte(), file);

		// 各カラムを処理する
		int rowCount = csvData.getRowCount();
		int z999Count = 0;

		// 測定
		measureString0 = file.getName();
		measureCountAll = rowCount;
		for (int r = headerRow; r < rowCount; r++) {
			measureCountCurrent = r;

			// 初期化
			for (int c = 0; c < attributes.length; c++)
				attributes[c] = null;

			// カラムを取得
			int columnCount = csvData.getColumnCount(r);

			// カラムを取得
			for (int c = 0; c < attributes.length && c < columnCount; c++) {
				attributes[c] = csvData.getString(r, c);
				attributes[c] = StringUtil.removeFirstSpace(attributes[c]);// 先頭スペース削除
				attributes[c] = StringUtil.removeLastSpace(attributes[c]);// 後尾スペース削除
			}

			// カラム数でチェックしなかったので、このように分けている。
			if (attributes[bb] == null || attributes[bb].length() == 0) {
				aLandReport.report(Reportable.WARNING, filePathName + " "
						+ (r + 1) + "行の緯度が空白です");
				continue;
			}
			if (attributes[ll] == null || attributes[ll].length() == 0) {
				aLandReport.report(Reportable.WARNING, filePathName + " "
						+ (r + 1) + "行の経度が空白です");
				continue;
			}
			// Unlike processXY, a blank elevation here skips the whole row with a WARNING rather
			// than keeping it at -999.
			if (zz != INDEX_Z_UNDEF && (attributes[zz] == null || attributes[zz].length() == 0)) {
				aLandReport.report(Reportable.WARNING, filePathName + " "
						+ (r + 1) + "行の標高が空白です");
				continue;
			}

			// 経緯度からXY座標を計算する
			boolean rc = false;
			if (isBLType0) {// 度分秒の場合
				// 6 and 7 are the shortest lengths that fill the fixed degree digits, two minute
				// digits and two seconds digits of latitude and longitude.
				if (attributes[bb].length() < 6) {
					aLandReport.report(Reportable.WARNING, filePathName + " "
							+ (r + 1) + "行の緯度が６桁未満です");
					continue;
				} else if (attributes[ll].length() < 7) {
					aLandReport.report(Reportable.WARNING, filePathName + " "
							+ (r + 1) + "行の経度が７桁未満です");
					continue;
				} else {
					// 経度：dddmmss.ssssssss
					double ldd = StringUtil.parseInt(attributes[ll].substring(0,
							3));
					// Fixed positions split the longitude. For 1394530.5, degrees 139, minutes 45
					// and seconds 30.5 give 139 + 45/60 + 30.5/3600 ≈ 139.758472 degrees.
					double lmm = StringUtil.parseInt(attributes[ll].substring(3,
							5));
					double lss = StringUtil.parseDouble(attributes[ll]
							.substring(5));

					// 緯度：ddmmss.ssssssss
					double bdd = StringUtil.parseInt(attributes[bb].substring(0,
							2));
					// Latitude uses two degree digits, so 354030.0 gives 35 + 40/60 + 30/3600 =
					// 35.675 degrees.
					double bmm = StringUtil.parseInt(attributes[bb].substring(2,
							4));
					double bss = StringUtil.parseDouble(attributes[bb]
							.substring(4));

					// ddd mm ss.ssssssss, dd mm ss.ssssssss
					rc = BL2XY.calcXYDegree(ldd + lmm / 60 + lss / 3600, bdd
							+ bmm / 60 + bss / 3600, CoordNumber);
					// calcXYDegree takes longitude first, then latitude. A false result reports a
					// WARNING and skips the row.
					if (rc) {
						// 処理継続
					} else {
						aLandReport.report(Reportable.WARNING, filePathName
								+ " " + (r + 1) + "行のXY座標が計算できません");
						continue;
					}
				}
			} else {// 10進法の場合
				// Decimal values go straight to the same conversion, longitude first, and a false
				// result likewise skips the row.
				rc = BL2XY.calcXYDegree(StringUtil.parseDouble(attributes[ll]),
						StringUtil.parseDouble(attributes[bb]), CoordNumber);
				if (rc) {
					// 処理継続
				} else {
					aLandReport.report(Reportable.WARNING, filePathName + " "
							+ (r + 1) + "行のXY座標が計算できません");
					continue;
				}
			}

			// XYを作成
			double x = BL2XY.coordinateX;
			// The plane coordinates are read from BL2XY's static fields immediately after this
			// row's conversion call.
			double y = BL2XY.coordinateY;
			double z = -999;// 未定義

			// Z座標
			if (zz != INDEX_Z_UNDEF) {
				// Depth negation, the -999 count and the clamp-or-skip rule work as in processXY.
				z = StringUtil.parseDouble(attributes[zz]);

				if (depth) { // 深度の場合
					z = -z;
				}

				if (z <= -999) { // Z値が-999以下の場合
					z999Count++;

					if (ignoreZ999 == true) {
						continue;// 無視する
					} else {
						z = -999;
					}
				}
			}

			// データを追加する
			addRecord(attributes, x, y, z, aShp);
		}

		// レコード数
		int recordCount = aShp.getRecordSize();

		// 読み込みレポートを表示
		aLandReport.report(Reportable.REPORT, filePathName + " 全行数="
				+ rowCount);
		aLandReport.report(Reportable.REPORT, filePathName + " 点数="
				+ recordCount);
		if (zz != INDEX_Z_UNDEF)
			aLandReport.report(Reportable.REPORT, filePathName
					+ " Z値が-999以下の点数=" + z999Count);

		// 点がある場合は読み込んだデータを登録する
		if (aShp.getRecordSize() > 0) {
			SHPReadAction.process5(aShp, 8, aShp.getFileName(), menuName, 0.0f, null, show3dFrame, null, null, appMediator, false);
			appMediator.updateShpFileTablePanel();
		}

		return true;
	}

	
	/**
	 * レコードを追加する
	 * 
	 * @param attributes
	 *            属性値配列
	 * @param x
	 *            Xの値
	 * @param y
	 *            Yの値
	 * @param z
	 *            Zの値
	 * @param aShp
	 *            SHPデータ
	 */
	private void addRecord(String[] attributes, double x, double y, double z,
			SHPData aShp) {
		LandReport aLandReport = appMediator.getLandReport();

		// Each record holds a single SHPPoint that also refers back to its record. Every column,
		// the coordinate columns included, is stored as its trimmed source string under the same
		// index.
		SHPRecord aRecord = aShp.createNewRecord();
		aRecord.addElement(new SHPPoint(x, y, z, // 座標
				z > -999, // 2.5Dか
				false, // ポリゴンのS点か
				aRecord));// このレコードのポリゴンとみなす

		/* 属性値はストリングで保存する */
		for (int i = 0; i < attributes.length; i++)
			aRecord.setAttributeMisc(i, attributes[i], aLandReport);

		// 所有する
		aShp.addRecord(aRecord, true);
		// The record number is set after adding, so it equals the new record count: the first
		// point gets 1, the second 2.
		aRecord.setRecordNumber(aShp.getRecordSize());
	}

	
	/**
	 * SHPデータを作成する
	 * 
	 * @param name
	 *            カラム名
	 * @param maxByte
	 *            カラム最大バイト数
	 * @param file
	 *            ファイル
	 * @return SHPデータ
	 */
	private SHPData createShpData(String[] name, int[] maxByte, File file) {
		LandReport aLandReport = appMediator.getLandReport();
		// There is one field per table column, so field indexes match the attribute indexes that
		// addRecord writes.
		int nField = name.length; // フィールド数
		String[] fieldName = new String[nField]; // フィールド名
		char[] fieldType = new char[nField]; // フィールドタイプ, 現在はすべて'C'に固定
		int[] fieldWidth = new int[nField]; // フィールド幅
		int[] fieldDecimal = new int[nField]; // 小数点以下桁数
		int[] number = null; // 分かれたファイル番号
		// Unnamed columns get column plus their one-based index, so index 3 becomes column4.
		// Widths come from maxByte with a floor of 1, and columns beyond maxByte's length also get
		// 1.
		int[] whichTenRec = null; // 図形番号

		// フィールド情報を作成
		for (int f = 0; f < nField; f++) {
			// フィールド名
			fieldName[f] = name[f] != null ? name[f] : "column" + (f + 1);

			// フィールドタイプ
			fieldType[f] = 'C';

			// フィールド幅
			if (f < maxByte.length)
				fieldWidth[f] = maxByte[f] <= 0 ? 1 : maxByte[f]; // 最小１文字
			else
				fieldWidth[f] = 1; // 最小１文字

			// 小数点以下桁数, Cの場合は０にする
			fieldDecimal[f] = 0;
		}

		// setEditable is called before the data is returned, so it is editable before addRecord
		// adds any record.
		SHPData aShp = new SHPData(1,// SHPファイルタイプ
				file.getName(), // ファイルの表示用名称
				file.getAbsolutePath(), // ファイルパス名
				fieldName, // フィールド名
				fieldType, // フィールドタイプ
				fieldWidth, // フィールド幅
				fieldDecimal, // 小数点以下桁数
				number, // 分かれたファイル番号
				whichTenRec, // 図形番号
				aLandReport);

		// 書き込み可能とする
		aShp.setEditable();

		return aShp;
	}

	
	/**
	 * 指定ファイルを読み込む
	 * 
	 * @param file
	 *            ファイル
	 * @return csvデータ
	 */
	private CSVData readFile(File file) {
		LandReport aLandReport = appMediator.getLandReport();
		CSVData csvData;

		// The panel chooses comma-separated parsing through readCsvFile or space-separated parsing
		// through readSpaceFile.
		if (dem2ReadPanel.isSeparatorComma()) { // CSVファイルの場合
			csvData = new CSVData();
			// A failed comma-separated read returns null at once, so the row-count check below is
			// skipped.
			if (csvData.readCsvFile(file.getAbsolutePath(), file.getName(),
					aLandReport) == false)
				return null;
		} else
			csvData = CSVData.readSpaceFile(file, aLandReport);

		// A file with zero rows is reported and treated as a failure, which stops readAllFiles at
		// this file.
		if (csvData.getRowCount() == 0) {
			aLandReport.report(Reportable.WARNING, file.getAbsolutePath()
					+ "にはデータがありません");
			return null;
		}

		return csvData;
	}

}
