/*
 * Reorders the rows of CSV, TXT or DAT point files by their X,Y coordinates. processDialog
 * (interactive) or processDialogForBatch (driven by an ini file) creates the single dialog kept in
 * a field, or reinitializes it, and that call must come before process00, because the process
 * chain reads every setting from that dialog. process00 then passes control through process01, 02
 * and 03 to process04. process03 checks the paths and runs process04 for one file or for each
 * matching file in a folder, and process04 reads, sorts and writes the rows. The hasLicense flag
 * set by processCheckLicense drives a warning and is handed to the save call.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.file.txt.TXTSavePointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sSort;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * CSVからCSV(行を並び替える)アクション
 * CSVの行を(X,Y)座標で並び替えたCSVへ変換する
 */
public class CSVCsvToCsvOrder0Action extends WelraTroAction {

	/** シリアルバージョンUID */
	private static final long serialVersionUID = 1;

	//メニュー名
	private static final String MENU_NAME = "CSVからCSV(行を並び替える)";

	/** CSVからCSV行を並び替えた点の連ダイアログ */
	private CSVCsvToCsvOrder0Dialog csvCsvToCsvOrder0Dialog;

	/**
	 * コンストラクタ
	 * @param isEnabled 使用可能ならtrue
	 * @param appMediator 仲介
	 */
	public CSVCsvToCsvOrder0Action(boolean isEnabled, AppMediator appMediator) {
		super(MENU_NAME, isEnabled, appMediator);
	}

    /**
     * ライセンスをチェックする<br>
     */
    private void processCheckLicense() {

        // ライセンスがない場合
        if(AppOpt.isLicenseOK() == false)
            return;
        // This is the only assignment of hasLicense in this class, so once a check passes the flag
        // stays true for this action object.
        hasLicense = true;
    }

	/**
	 * ダイアログを処理する<br>
	 * @return OKならtrue
	 */
	@Override
	public boolean processDialog() {

		//ライセンス処理
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログがない場合
		if(csvCsvToCsvOrder0Dialog == null) {
			// The dialog is built once, with no ini file, then packed and centred; later calls
			// reuse it and only reinitialize it.
			csvCsvToCsvOrder0Dialog = new CSVCsvToCsvOrder0Dialog(MENU_NAME, className, null, appMediator);
			// 初期化
			csvCsvToCsvOrder0Dialog.initialize();
			// 設定
			csvCsvToCsvOrder0Dialog.pack();
			csvCsvToCsvOrder0Dialog.setLocationToCenter(landFrame);
		}
		// ダイアログがある場合
		else {
			// 初期化
			csvCsvToCsvOrder0Dialog.initialize();
		}

		csvCsvToCsvOrder0Dialog.setVisible(true);

		// When the user did not confirm, false tells the caller not to run the conversion.
		if(csvCsvToCsvOrder0Dialog.isOK() == false)
			return false;

		return true;
	}

	/**
	 * バッチ用にダイアログを処理する<br>
	 * ダイアログは表示せずに初期化される<br>
	 * ダイアログがある場合はiniファイルのパスに更新される
	 *
	 * @param iniFile iniファイル
	 * @param reportable 進捗ダイアログ
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {

		//ライセンス処理
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログがない場合
		if(csvCsvToCsvOrder0Dialog == null) {
			// In batch mode the dialog is built from the given ini file but never shown; its
			// fields only serve as the settings source for process03 and process04.
			csvCsvToCsvOrder0Dialog = new CSVCsvToCsvOrder0Dialog(MENU_NAME, className, iniFile, appMediator);
			// 初期化
			csvCsvToCsvOrder0Dialog.initialize();
			// 設定
			csvCsvToCsvOrder0Dialog.pack();
			csvCsvToCsvOrder0Dialog.setLocationToCenter(landFrame);
		}
		// ダイアログがある場合
		else {
			// The existing dialog is pointed at the new ini file before initialize runs, as the
			// method comment requires.
			csvCsvToCsvOrder0Dialog.updateIni(true, iniFile);
			// 初期化
			csvCsvToCsvOrder0Dialog.initialize();
		}
	}

	/**
	 * 実行する
     * @param checkInfo 入力チェックホルダー
     * @param outputHolder 結果出力ホルダー
     * @param comment 矩形
	 * @return 処理結果 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo outputHolder, Rect3d comment) {

		//実行メソッドへ
		process01(checkInfo, outputHolder, comment);

		// This is returned even when process03 stopped early on a bad path, because those problems
		// are reported only through landReport.
		return true;
	}

	/**
	 * 実行処理1<br>
	 * process00→01
     * @param checkInfo 入力チェックホルダー
     * @param outputHolder 結果出力ホルダー
     * @param comment 矩形
	 */
	public void process01(CheckInfo checkInfo, CheckInfo outputHolder, Rect3d comment) {

        //Warning
        if(hasLicense == false)
        	landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");

		//実行メソッドへ
		process02(checkInfo, outputHolder, comment);
	}

	/**
	 * 実行処理2<br>
	 * process01→02
     * @param checkInfo 入力チェックホルダー
     * @param outputHolder 結果出力ホルダー
     * @param comment 矩形
	 */
	public void process02(CheckInfo checkInfo, CheckInfo outputHolder, Rect3d comment) {

		//実行メソッドへ
		process03(checkInfo, outputHolder, comment);
	}

	/**
	 * 実行処理3<br>
	 * フォルダ指定ならフォルダ内のファイル毎に、ファイル指定なら単一ファイルで実行
     * @param checkInfo 入力チェックホルダー
     * @param outputHolder 結果出力ホルダー
     * @param comment 矩形
	 */
	public void process03(CheckInfo checkInfo, CheckInfo outputHolder, Rect3d comment) {

		// フォルダ指定の場合
		if(csvCsvToCsvOrder0Dialog.isFileOrFolderFile() == false) {

			// 入力ファイルフォルダ
			String openCsv = csvCsvToCsvOrder0Dialog.getOpenCsv();
			// This is folder mode, since isFileOrFolderFile is false. Each check below reports a
			// warning and returns before anything is written.
			if(openCsv == null || openCsv.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}

			// 入力ファイル
			File openFolder = new File(openCsv);
			if(openFolder.exists() == false) {
				landReport.report(Reportable.WARNING, openCsv + " フォルダがありません");
				return;
			}
			if(openFolder.isDirectory() == false) {
				landReport.report(Reportable.WARNING, openCsv + " フォルダではありません");
				return;
			}

			// フォルダからファイル配列を取得する
			File[] fileList = openFolder.listFiles();
			// File.listFiles returns null on an I/O error, so null and an empty folder are both
			// treated as having no files.
			if(fileList == null || fileList.length == 0) {
				landReport.report(Reportable.WARNING, openCsv + " フォルダにファイルがありません");
				return;
			}

			// 出力ファイルフォルダ
			String saveCsv = csvCsvToCsvOrder0Dialog.getSaveCsv();
			if(saveCsv == null || saveCsv.length() == 0) {
				landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
				return;
			}

			// 出力ファイルフォルダ
			File saveFolder = new File(saveCsv);
			if(saveFolder.exists() == false) {
				landReport.report(Reportable.WARNING, saveCsv + " フォルダがありません");
				return;
			}
			if(saveFolder.isDirectory() == false) {
				landReport.report(Reportable.WARNING, saveCsv + " フォルダではありません");
				return;
			}

    		landReport.report(Reportable.REPORT, "入力フォルダ " + openFolder.getAbsolutePath());
    		landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolder.getAbsolutePath());

    		// 拡張子
    		String extension = "csv";
    		// The checks run in order, so a later true flag overrides an earlier one: if both txt
    		// and dat are set, dat is used, and if none is set, csv stays.
    		if(csvCsvToCsvOrder0Dialog.isExtensionCsv())
    			extension = "csv";
    		if(csvCsvToCsvOrder0Dialog.isExtensionTxt())
    			extension = "txt";
    		if(csvCsvToCsvOrder0Dialog.isExtensionDat())
    			extension = "dat";

    		// 拡張子が一致するファイルを準備
    		ArrayList<File> sortfileList = new ArrayList<File>(fileList.length);
    		for(int i = 0; i < fileList.length; i++) {

    			// Only files whose extension matches are kept. Subfolders and other files are
    			// skipped without a warning.
    			if(StringUtil.isSameExtension(fileList[i].getName(), extension) == true)
    				sortfileList.add(fileList[i]);
    		}
			if(sortfileList.isEmpty() == true) {
				landReport.report(Reportable.WARNING, openCsv + " フォルダには拡張子" + extension + "のファイルがありません");
				return;
			}

    		Object[] fileArray = sortfileList.toArray();
    		File[] openFiles = new File[fileArray.length];
    		// System.arraycopy checks each element's type while copying the Object[] into a
    		// File[].
    		System.arraycopy(fileArray, 0, openFiles, 0, fileArray.length);

    		// ファイル毎に
    		for(int i = 0; i < openFiles.length; i++) {

    			// 出力ファイル
    			File saveFile = new File(saveFolder, openFiles[i].getName());

        		//実行メソッドへ
        		process04(openFiles[i], saveFile, checkInfo);
    		}
   			// This return keeps folder mode from falling through into the single-file branch
   			// below.
   			return;
		}

		// 入力ファイル
		String openCsv = csvCsvToCsvOrder0Dialog.getOpenCsv();
		// This is file mode; here the output path is used as a full file name, not a folder.
		if(openCsv == null || openCsv.length() == 0) {
			landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
			return;
		}

		// 入力ファイル
		File openFile = new File(openCsv);
		if(openFile.exists() == false) {
			landReport.report(Reportable.WARNING, openCsv + " ファイルがありません");
			return;
		}
		// isFile rejects a directory given as the input path.
		if(openFile.isFile() == false) {
			landReport.report(Reportable.WARNING, openCsv + " はファイルではありません");
			return;
		}

		// 出力ファイル
		String saveCsv = csvCsvToCsvOrder0Dialog.getSaveCsv();
		// Only emptiness is checked for the output path; whether its folder exists is not checked
		// here.
		if(saveCsv == null || saveCsv.length() == 0) {
			landReport.report(Reportable.WARNING, "出力ファイルが指定されていません");
			return;
		}

		// 出力ファイル
		File saveFile = new File(saveCsv);
        // 実行メソッドへ
        process04(openFile, saveFile, checkInfo);
	}

	/**
	 * 1セットで実行する
	 * @param openFile 入力CSVファイル
	 * @param saveFile 出力CSVファイル
	 * @param checkInfo チェック用番号や文字列
	 */
	private void process04(File openFile, File saveFile, CheckInfo checkInfo) {

		// 点群読み込み (Z列なし)
		Point3s[] point3ss = TXTReadPointUtil.readPointFile0(openFile, csvCsvToCsvOrder0Dialog.getColumnCoordX(),
				csvCsvToCsvOrder0Dialog.getColumnCoordY(), -1, true, 0.0, 0, this, landReport);
		// The -1 passed as the Z column means no Z column is read, as the comment above says. When
		// reading fails, only the error log gets a line and this file is skipped; in folder mode
		// the loop goes on with the next file.
		if(point3ss == null) {
			ErrorLog.println("CSVCsvToCsvOrder0Action::process04 point3s is null");
			return;
		}

		// 並び替え NSWE
		Point3s[] sortpoint3s = Point3sSort.sortFromNSWE(point3ss);

		// ソースを取り出す
		String[] lines = new String[sortpoint3s.length];
		// The output has exactly as many lines as there are sorted points, in their sorted order.
		for(int i = 0; i < sortpoint3s.length; i++) {

			// The cast relies on the reader storing each row's text as the point's source; any
			// other type throws ClassCastException here.
			lines[i] = (String)sortpoint3s[i].getSource();
		}

		// CSVファイルを保存する
		TXTSavePointUtil.saveTxtFile(null, lines, saveFile, hasLicense, this, landReport);
	}
}
