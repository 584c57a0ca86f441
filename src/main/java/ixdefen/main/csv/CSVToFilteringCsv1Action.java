/*
 * Splits point-cloud text files into kept and removed points by comparing each point's height with
 * a TIN surface read from a folder of .txt tiles, and can also write a LAS file coloured by that
 * height difference. processDialog or processDialogForBatch sets up the single dialog instance,
 * and every later step reads its settings straight from it. process00 runs process01, which checks
 * the paths and calls process02 once for a single file, or once per file with the chosen extension
 * in a folder. process02 reads the points and the TIN triangles under their bounding box.
 * process03 opens the output streams, process04 classifies and writes each point, and
 * processSaveLas writes the coloured LAS. The dialog field is used without a null check, so one of
 * the dialog methods must run before process01.
 */
package ixdefen.main.csv;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASWriter;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/*
 * CSV点群フィルタリング(TIN参照1点ずつ)のアクション
 */
public class CSVToFilteringCsv1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "\u7c21\u6613\u30d5\u30a3\u30eb\u30bf\u30ea\u30f3\u30b0(TIN\u53c2\u7167)";
	
	/** CSV点群フィルタリング(TIN参照1点ずつ)のダイアログ */
	private CSVToFilteringCsv1Dialog csvToFilteringCsv1Dialog;
	
	/** LASの色：標高差が上側の標高差よりも大きい */
	private static final Color COLOR_OVER = Color.LIGHT_GRAY;
	
	/** LASの色：標高差が下側の標高差よりも小さい */
	private static final Color COLOR_UNDER = Color.DARK_GRAY;
	
	/**
	 *  コンストラクタ<br>
	 *  
	 *  @param isZip ZIP処理かどうか<br>
	 *  trueの場合、ZIPファイルのエントリが対象<br>
	 */
	public CSVToFilteringCsv1Action(boolean isZip, AppMediator appMediator) {
		// isZip and appMediator are only handed to WelraTroAction; this class never reads isZip
		// itself.
		super(MENU_NAME, isZip, appMediator);
	}
	
	/**
	 *  ライセンスをチェック<br>
	 */
	private void processCheckLicense() {
		// hasLicense becomes true if any of the three checks passes and is never set back to false
		// here, so once true on this instance it stays true for later runs.
		if(OptOpt.optionAerotech()) {//特例
			hasLicense = true;
		}
		if(OptOpt.option_fukken_co_jp_20160723()) {//臨時
			hasLicense = true;
		}
		boolean isLicenseence = AppOpt.isLicenseOK();
		if(isLicenseence) {
			hasLicense = true;
		}
	}
	
	/**
	 *  ダイアログを処理<br>
	 *  
	 *  @return 処理したらtrue、キャンセルしたらfalse
	 */
	@Override
	public boolean processDialog() {

		//ライセンスをチェック
		processCheckLicense();
		
		//ライセンスが設定されてない場合、特殊なメッセージ
		if(!hasLicense) {
			// When no licence was found, the user must confirm before going on; declining returns
			// false before the settings dialog is even built. hasLicense is later passed to the
			// LAS writer.
			boolean yes = appMediator.showConfirmDialog(MENU_NAME, "\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u306e\u30c7\u30fc\u30bf\u3092\u6539\u5909\u3057\u307e\u3059");
			if(!yes) {
				return false;
			}
		}
		
		//自分自身のクラス名
		String name = Util.getClassName();
		
		// The frame is only used to centre the dialog the first time it is created.
		LandFrame frame = appMediator.getLandFrame();
		//ダイアログ
		if(csvToFilteringCsv1Dialog == null) {
			// The dialog is built once and reused, so pack and centring happen only on first use
			// and later calls just re-run initialize. The null folder marks the interactive path;
			// processDialogForBatch passes its folder here instead.
			csvToFilteringCsv1Dialog = new CSVToFilteringCsv1Dialog(MENU_NAME, name, null, appMediator);
			csvToFilteringCsv1Dialog.initialize();
			//パックは初回だけ
			csvToFilteringCsv1Dialog.pack();
			//画面中央に初回だけ
			csvToFilteringCsv1Dialog.setLocationToCenter(frame);
		}
		else {
			csvToFilteringCsv1Dialog.initialize();
		}
		// isOK is read as soon as setVisible returns; a cancelled dialog gives false, and then
		// process00 is not expected to run with these settings.
		csvToFilteringCsv1Dialog.setVisible(true);
		if(!csvToFilteringCsv1Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 *  ダイアログを処理<br>
	 *  
	 *  @param folder 処理対象のフォルダ
	 *  @param reportable メッセージ警告出力
	 */
	public void processDialogForBatch(File folder, Reportable reportable) {
		
		//ライセンスをチェック
		processCheckLicense();
		
		//自分自身のクラス名
		String name = Util.getClassName();
		
		// Unlike processDialog, this path never shows the dialog, never asks for confirmation
		// without a licence and returns nothing, so the stored settings are used as they are.
		LandFrame frame = appMediator.getLandFrame();
		//ダイアログ
		if(csvToFilteringCsv1Dialog == null) {
			csvToFilteringCsv1Dialog = new CSVToFilteringCsv1Dialog(MENU_NAME, name, folder, appMediator);
			csvToFilteringCsv1Dialog.initialize();
			//パックは初回だけ
			csvToFilteringCsv1Dialog.pack();
			//画面中央に初回だけ
			csvToFilteringCsv1Dialog.setLocationToCenter(frame);
		}
		else {
			// On reuse, updateIni is called with the batch folder before initialize, matching the
			// first-time path where the folder is given to the constructor before initialize.
			csvToFilteringCsv1Dialog.updateIni(true, folder);
			csvToFilteringCsv1Dialog.initialize();
		}
	}
	
	/**
	 * 各データ処理の実行メソッド<br>
	 * 
	 * @param pointCheckInfo 目視確認情報を格納
	 * @param lineCheckInfo 目視確認情報を格納
	 * @param rect3d 全データの統合したサイズ 拡張して戻す
	 * @return 処理したらtrue しなければfalse
	 */
	@Override
	public boolean process00(CheckInfo pointCheckInfo, CheckInfo lineCheckInfo, Rect3d rect3d) {

		// Always returns true, even when process01 stopped early on a warning or processed no
		// file.
		process01(pointCheckInfo, lineCheckInfo, rect3d);
		
		//ダイアログでOKなのでtrue
		return true;
	}
	
	/**
	 * ダイアログの設定を検証し、ファイルまたはフォルダ内のファイルを処理<br>
	 */
	public void process01(CheckInfo pointCheckInfo, CheckInfo lineCheckInfo, Rect3d rect3d) {
		
		//ライセンスが設定されてない場合、警告を出力
		if(!hasLicense) {
			// A missing licence does not stop processing; it only adds this warning to the report.
			landReport.report(Reportable.WARNING, menuName + " - \u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
		}
		
		//平面直角座標系の系番号
		int coordSystemNumber = csvToFilteringCsv1Dialog.getCoordSystemNumber();
		
		//範囲のTIN三角ポリゴン
		TriPointTile trianglePointTile = null;
		//範囲指定あり
		if(!csvToFilteringCsv1Dialog.isRangeSpecificationNone()) {
			// With no range option, trianglePointTile stays null and process04 restores no points.
			// The polygon mode builds the tile with mode 1 and no path, the other mode uses mode 2
			// with the dialog's file. An unknown mode is only logged and also leaves the tile
			// null.
			if(csvToFilteringCsv1Dialog.isRangeSpecificationPolygon()) {
				//範囲指定のポリゴンファイルをオープンする
				trianglePointTile = DifferentExtensions.createTriPointTile(1, null, coordSystemNumber, pointCheckInfo, appMediator);
			}
			else if(csvToFilteringCsv1Dialog.isRangeSpecificationAny()) {
				//範囲指定ファイルをオープンする
				trianglePointTile = DifferentExtensions.createTriPointTile(2, csvToFilteringCsv1Dialog.getOpenAny(), coordSystemNumber, pointCheckInfo, appMediator);
				//最新行を表示
				appMediator.showReportLastRow();
			}
			else {
				ErrorLog.println("CSVToFilteringCsv1Action::process01 unknown regio");
			}
		}

		//TIN(.txt)のフォルダ
		String openTinTxt = csvToFilteringCsv1Dialog.getOpenTinTxt();
		// An empty or missing TIN folder, or a path that is not a folder, shows a warning dialog
		// and returns before anything is reported or processed.
		if(openTinTxt == null || openTinTxt.length() == 0) {
			appMediator.showWarningDialog("TIN(.txt)\u306e\u5165\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		
		//（入力の）TIN（.txt）のフォルダ
		File folder = new File(openTinTxt);
		if(!folder.exists()) {
			appMediator.showWarningDialog("TIN(.txt)\u30d5\u30a9\u30eb\u30c0[" + openTinTxt + "]\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		else if(!folder.isDirectory()) {
			appMediator.showWarningDialog("TIN(.txt)\u30d5\u30a9\u30eb\u30c0[" + openTinTxt + "]\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
			return;
		}

		//フォルダに書かれているファイルを調べる
		File[] txtFiles = TXTFileUtil.listupTxtFiles(folder, landReport);
		// This listing is only used to confirm that at least one .txt file exists; process02 reads
		// the TIN again through TriPointTileUtil for each point file.
		if(txtFiles == null || txtFiles.length == 0) {
			appMediator.showWarningDialog("TIN(.txt)\u30d5\u30a9\u30eb\u30c0[" + openTinTxt + "]\u306b.txt\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		
		//削除オプション
		boolean isDeleteOver = csvToFilteringCsv1Dialog.isDeleteOver();//上側を削除するか
		// These flags are only used for the report lines below; process03 and process04 read them
		// again from the dialog.
		boolean isDeleteUnder = csvToFilteringCsv1Dialog.isDeleteUnder();//下側を削除するか
		boolean isDeleteOutOfTin = csvToFilteringCsv1Dialog.isDeleteOutOfTin();//TINの範囲外のポイントを削除するか
		
		//ファイル指定か、フォルダ指定か
		if(csvToFilteringCsv1Dialog.isFileOrFolderFile()) {//ファイルを指定
			
			//ポイントのファイル
			String openCsv = csvToFilteringCsv1Dialog.getOpenCsv();
			// In single-file mode the input is only checked for existence, and the output paths
			// are used as given without any folder checks.
			if(openCsv == null || openCsv.length() == 0) {
				appMediator.showWarningDialog("\u30dd\u30a4\u30f3\u30c8\u306e\u5165\u529b\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
				return;
			}
			
			//ポイントのファイル
			File fileOpenCsv = new File(openCsv);
			if(!fileOpenCsv.exists()) {
				appMediator.showWarningDialog("\u30dd\u30a4\u30f3\u30c8\u306e\u30d5\u30a1\u30a4\u30eb[" + openCsv + "]\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			
			//（標高差以下の）ポイントの出力ファイル
			File folderSaveCsvIn = null;
			String saveCsvIn = csvToFilteringCsv1Dialog.getSaveCsvIn();
			// An empty output setting means that output is skipped; the null File travels down to
			// process03, which then opens no stream for it.
			if(saveCsvIn != null && saveCsvIn.length() > 0) {
				folderSaveCsvIn = new File(saveCsvIn);
			}
			
			//LASの出力ファイル
			File folderSaveLas = null;
			//カラーリングして保存時
			String saveLas = csvToFilteringCsv1Dialog.getSaveLas();
			if(saveLas != null && saveLas.length() > 0) {
				folderSaveLas = new File(saveLas);
			}
			
			//（標高差を越えう）ポイントの出力ファイル
			File folderSaveCsvOut = null;
			String saveCsvOut = csvToFilteringCsv1Dialog.getSaveCsvOut();
			if(saveCsvOut != null && saveCsvOut.length() > 0) {
				folderSaveCsvOut = new File(saveCsvOut);
			}
			
			//報告
			//入力ファイル指定
			landReport.report(Reportable.REPORT, "\u30dd\u30a4\u30f3\u30c8\u306e\u5165\u529b\u30d5\u30a1\u30a4\u30eb " + fileOpenCsv.getAbsolutePath());
			//TINの
			landReport.report(Reportable.REPORT, "TIN(.txt)\u306e\u5165\u529b\u30d5\u30a9\u30eb\u30c0 " + folder.getAbsolutePath());
			//上側を削除
			landReport.report(Reportable.REPORT, "TIN\u306e\u4e0a\u5074\u3092\u524a\u9664\u3059\u308b = " + isDeleteOver);
			// The threshold value is reported only when its delete option is on.
			if(isDeleteOver) {
				//標高差
				landReport.report(Reportable.REPORT, " \u6a19\u9ad8\u5dee = " + csvToFilteringCsv1Dialog.getDeleteOver());
			}
			//下側を削除
			landReport.report(Reportable.REPORT, "TIN\u306e\u4e0b\u5074\u3092\u524a\u9664\u3059\u308b = " + isDeleteUnder);
			if(isDeleteUnder) {
				//標高差
				landReport.report(Reportable.REPORT, " \u6a19\u9ad8\u5dee = " + csvToFilteringCsv1Dialog.getDeleteUnder());
			}
			//ＴＩＮの範囲外を削除する
			landReport.report(Reportable.REPORT, "TIN\u306e\u7bc4\u56f2\u5916\u306e\u30dd\u30a4\u30f3\u30c8\u3092\u524a\u9664\u3059\u308b = " + isDeleteOutOfTin);
			//条件以下のポイント
			if(folderSaveCsvIn != null) {
				//報告
				landReport.report(Reportable.REPORT, "\u30dd\u30a4\u30f3\u30c8\u306e\u51fa\u529b\u30d5\u30a1\u30a4\u30eb " + folderSaveCsvIn.getAbsolutePath());
			}
			//範囲外の振り分け時
			if(folderSaveCsvOut != null) {
				//報告
				landReport.report(Reportable.REPORT, "\u30dd\u30a4\u30f3\u30c8\u306e\u51fa\u529b\u30d5\u30a1\u30a4\u30eb\uff08\u7bc4\u56f2\u5916\uff09 " + folderSaveCsvOut.getAbsolutePath());
			}
			
			//処理
			process02(fileOpenCsv, folder, folderSaveCsvIn, folderSaveLas, folderSaveCsvOut, trianglePointTile, pointCheckInfo, lineCheckInfo, rect3d);
		}
		else {
			
			//ポイントのフォルダ
			String openCsv = csvToFilteringCsv1Dialog.getOpenCsv();
			// Folder mode checks the input folder and each output folder before anything is
			// written, stopping at the first problem.
			if(openCsv == null || openCsv.length() == 0) {
				appMediator.showWarningDialog("\u30dd\u30a4\u30f3\u30c8\u306e\u5165\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
				return;
			}
			
			//（入力の）ポイントのフォルダ
			File folderOpenCsv = new File(openCsv);
			if(!folderOpenCsv.exists()) {
				appMediator.showWarningDialog("\u30dd\u30a4\u30f3\u30c8\u306e\u30d5\u30a9\u30eb\u30c0[" + openCsv + "]\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			else if(!folderOpenCsv.isDirectory()) {
				appMediator.showWarningDialog("\u30dd\u30a4\u30f3\u30c8\u306e\u30d5\u30a9\u30eb\u30c0[" + openCsv + "]\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
				return;
			}

			//フォルダに書かれているファイルを調べる
			File[] files = folderOpenCsv.listFiles();
			// listFiles returns null when the path cannot be listed, so null and an empty folder
			// both end here with a warning.
			if(files == null || files.length == 0) {
				appMediator.showWarningDialog("\u30dd\u30a4\u30f3\u30c8\u306e\u30d5\u30a9\u30eb\u30c0[" + openCsv + "]\u306b\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			
			//（標高差以下の）ポイントの出力フォルダ
			File folderSaveCsvIn = null;
			String saveCsvIn = csvToFilteringCsv1Dialog.getSaveCsvIn();
			if(saveCsvIn != null && saveCsvIn.length() > 0) {
				
				//（標高差以下の）ポイントの出力フォルダ
				folderSaveCsvIn = new File(saveCsvIn);
				// Output folders must already exist; they are not created, and a missing one stops
				// the whole run before any file is processed.
				if(!folderSaveCsvIn.exists()) {
					appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0[" + saveCsvIn + "]\u304c\u3042\u308a\u307e\u305b\u3093");
					return;
				}
				else if(!folderSaveCsvIn.isDirectory()) {
					appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0[" + saveCsvIn + "]\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
					return;
				}
			}
			
			//LASの出力フォルダ
			File folderSaveLas = null;
			//カラーリングして保存時
			String saveLas = csvToFilteringCsv1Dialog.getSaveLas();
			if(saveLas != null && saveLas.length() > 0) {
				
				//LASの出力フォルダ
				folderSaveLas = new File(saveLas);
				if(!folderSaveLas.exists()) {
					appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0[" + saveLas + "]\u304c\u3042\u308a\u307e\u305b\u3093");
					return;
				}
				else if(!folderSaveLas.isDirectory()) {
					appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0[" + saveLas + "]\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
					return;
				}
			}
			
			//（標高差を越えう）ポイントの出力フォルダ
			File folderSaveCsvOut = null;
			String saveCsvOut = csvToFilteringCsv1Dialog.getSaveCsvOut();
			if(saveCsvOut != null && saveCsvOut.length() > 0) {
				
				//（標高差を越えう）ポイントの出力フォルダ
				folderSaveCsvOut = new File(saveCsvOut);
				if(!folderSaveCsvOut.exists()) {
					appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0[" + saveCsvOut + "]\u304c\u3042\u308a\u307e\u305b\u3093");
					return;
				}
				else if(!folderSaveCsvOut.isDirectory()) {
					appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0[" + saveCsvOut + "]\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
					return;
				}
			}
			
			//報告
			//入力ディレクトリ指定
			landReport.report(Reportable.REPORT, "\u30dd\u30a4\u30f3\u30c8\u306e\u5165\u529b\u30d5\u30a9\u30eb\u30c0 " + folderOpenCsv.getAbsolutePath());
			//TINの
			landReport.report(Reportable.REPORT, "TIN(.txt)\u306e\u5165\u529b\u30d5\u30a9\u30eb\u30c0 " + folder.getAbsolutePath());
			//上側を削除
			landReport.report(Reportable.REPORT, "TIN\u306e\u4e0a\u5074\u3092\u524a\u9664\u3059\u308b = " + isDeleteOver);
			if(isDeleteOver) {
				//標高差
				landReport.report(Reportable.REPORT, " \u6a19\u9ad8\u5dee = " + csvToFilteringCsv1Dialog.getDeleteOver());
			}
			//下側を削除
			landReport.report(Reportable.REPORT, "TIN\u306e\u4e0b\u5074\u3092\u524a\u9664\u3059\u308b = " + isDeleteUnder);
			if(isDeleteUnder) {
				//標高差
				landReport.report(Reportable.REPORT, " \u6a19\u9ad8\u5dee = " + csvToFilteringCsv1Dialog.getDeleteUnder());
			}
			//ＴＩＮの範囲外を削除する
			landReport.report(Reportable.REPORT, "TIN\u306e\u7bc4\u56f2\u5916\u306e\u30dd\u30a4\u30f3\u30c8\u3092\u524a\u9664\u3059\u308b = " + isDeleteOutOfTin);
			//条件以下のポイント
			if(folderSaveCsvIn != null) {
				//報告
				landReport.report(Reportable.REPORT, "\u30dd\u30a4\u30f3\u30c8\u306e\u51fa\u529b\u30d5\u30a9\u30eb\u30c0 " + folderSaveCsvIn.getAbsolutePath());
			}
			//カラーリング
			if(folderSaveLas != null) {
				//報告
				landReport.report(Reportable.REPORT, "LAS\u306e\u51fa\u529b\u30d5\u30a9\u30eb\u30c0 " + folderSaveLas.getAbsolutePath());
			}
			//範囲外の振り分け時
			if(folderSaveCsvOut != null) {
				//報告
				landReport.report(Reportable.REPORT, "\u30dd\u30a4\u30f3\u30c8\u306e\u51fa\u529b\u30d5\u30a9\u30eb\u30c0\uff08\u7bc4\u56f2\u5916\uff09 " + folderSaveCsvOut.getAbsolutePath());
			}
			
			//拡張子
			String deleteExtension = "csv";
			// The checks are separate ifs, so if more than one option reported true the last one
			// wins, dat over txt over csv; when none is set the default is csv.
			if(csvToFilteringCsv1Dialog.isExtensionCsv()) {
				deleteExtension = "csv";
			}
			if(csvToFilteringCsv1Dialog.isExtensionTxt()) {
				deleteExtension = "txt";
			}
			if(csvToFilteringCsv1Dialog.isExtensionDat()) {
				deleteExtension = "dat";
			}
			
			//拡張子限定した一覧
			ArrayList<File> arraylist = new ArrayList<File>(files.length);
			//フォルダ内のファイル分繰り返し
			for(int i = 0; i < files.length; i++) {

				// Only files whose names match the chosen extension are processed; all other
				// entries in the folder are ignored.
				if(StringUtil.isSameExtension(files[i].getName(), deleteExtension)) {
					arraylist.add(files[i]);
				}
			}
			// When no file has that extension, the warning names both the folder and the
			// extension, and nothing is processed.
			if(arraylist.isEmpty()) {
				appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0[" + openCsv + "]\u306b\u306f\u62e1\u5f35\u5b50" + deleteExtension + "\u306e\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			
			//拡張子限定したファイル一覧配列
			File fileDeletes0[] = new File[arraylist.size()];
			//.csv配列をコレクションから配列にコピー
			Object[] objects = arraylist.toArray();
			//ObjectクラスからFileクラスへコピー
			System.arraycopy(objects, 0, fileDeletes0, 0, objects.length);
			
			//拡張子限定したファイル一覧ファイル分繰り返し
			for(int i = 0; i < fileDeletes0.length; i++) {

				//（標高差以下の）ポイントの出力ファイル
				File fileSaveCsvIn = null;
				// Each output keeps the input's file name in its own folder, for example
				// points/a.csv becomes in-folder/a.csv and out-folder/a.csv, while the LAS becomes
				// las-folder/a.las from the body name.
				if(folderSaveCsvIn != null) {
					//同じファイル名
					fileSaveCsvIn = new File(folderSaveCsvIn, fileDeletes0[i].getName());
				}
				
				//LASの出力ファイル
				File fileSaveLas = null;
				//カラーリングして保存時
				if(folderSaveLas != null) {
					//拡張子を.lasに置き換えたファイル名
					String name0 = StringUtil.getBodyName(fileDeletes0[i].getName());
					//LASファイル
					fileSaveLas = new File(folderSaveLas, name0 + ".las");
				}
				
				//（標高差を越えう）ポイントの出力ファイル
				File fileSaveCsvOut = null;
				// Same file name as the input, so the in and out folders must differ from the
				// input folder, or the source would be overwritten while it is still needed for
				// its header line.
				if(folderSaveCsvOut != null) {
					//同じファイル名
					fileSaveCsvOut = new File(folderSaveCsvOut, fileDeletes0[i].getName());
				}
				
				//処理
				process02(fileDeletes0[i], folder, fileSaveCsvIn, fileSaveLas, fileSaveCsvOut, trianglePointTile, pointCheckInfo, lineCheckInfo, rect3d);
			}
		}
	}
	
	/**
	 *  指定のファイルで処理のメイン<br>
	 *  
	 *  @param fileCsv 入力のCSVファイル
	 *  @param folder TINのフォルダ
	 *  @param fileSaveCsvIn （標高差以下の）ポイントの出力ファイル nullもあり
	 *  @param fileSaveLas カラーリングして保存LASファイル nullもあり
	 *  @param fileSaveCsvOut （標高差を越えう）ポイントの出力ファイル nullもあり
	 *  @param trianglePointTile 範囲のTIN三角ポリゴン null可
	 *  @param pointCheckInfo 目視確認情報を格納
	 *  @param lineCheckInfo 目視確認情報を格納
	 *  @param rect3d 全データの統合したサイズ 拡張して戻す
	 */
	private void process02(File fileCsv, File folder, File fileSaveCsvIn, File fileSaveLas, File fileSaveCsvOut, TriPointTile trianglePointTile, CheckInfo pointCheckInfo, CheckInfo lineCheckInfo, Rect3d rect3d) {
		
		// Handles one input file from start to finish; an early return here skips only this file,
		// and the caller's loop goes on with the next one.
		landReport.report(Reportable.REPORT, fileCsv.getAbsolutePath() + "...");

		//ＣＳＶのＸ番目
		int csvNumberX = csvToFilteringCsv1Dialog.getColumnIndexX();
		//ＣＳＶのＹ番目
		int csvNumberY = csvToFilteringCsv1Dialog.getColumnIndexY();
		//ＣＳＶのＺ番目
		int csvNumberZ = csvToFilteringCsv1Dialog.getColumnIndexZ();
		//ヘッダがあるか
		int headCount = 0;
		// headCount is 1 when the dialog says the file has a comment row, and it is passed to the
		// reader; process03 also copies that row into the outputs.
		if(csvToFilteringCsv1Dialog.hasCommentRow()) {
			headCount = 1;
		}
		
		//-----点群読み込み-----
		measureString0 = "\u30ea\u30fc\u30c9  " + fileCsv.getAbsolutePath();
		// measureString0 holds the progress text while the points are read. A null result ends
		// this file before any output file is opened, so no empty outputs are left.
		Point3s points[] = TXTReadPointUtil.readPointFile0(fileCsv, csvNumberX, csvNumberY, csvNumberZ, true, 
				0., headCount, this, landReport);
		if(points == null) {
			return;
		}
		//範囲を更新する
		rect3d.expand(points);
		//メモリーを再度取得して表示する
		appMediator.updateMemoryStatus();
		
		//---目視確認用に準備---
		
		if(pointCheckInfo != null) {

			//矩形の範囲だけ取得
			Rect3d rect3des = new Rect3d();//ローカル
			// A separate local Rect3d gives this file's own extent, while rect3d above gathers the
			// extent of all files. consecutiveChecked is incremented first, so the first entry
			// gets the previous value plus one.
			rect3des.expand(points);
			//直方体１枚
			Polyline3d polyline3d = rect3des.createPolyline3dBox1();
			//表示位置
			Point3d point3d = rect3des.createPoint3d();
			//目視確認に追加
			consecutiveChecked++;//まずインクリメント
			pointCheckInfo.addInfo(consecutiveChecked, fileCsv.getAbsolutePath() + " \u30dd\u30a4\u30f3\u30c8\u306e\u7bc4\u56f2", polyline3d, point3d, polyline3d);
		}
		
		
		//-----TIN読み込み-----
		
		//矩形の範囲だけ取得（テンポラリ）
		Rect3d rect3des = new Rect3d();//ローカル
		// Only the XY extent of the points is used, so process02 reads only the TIN triangles that
		// overlap this file's area and not the whole TIN folder.
		rect3des.expand(points);
		Rect2d rect2dPoints = new Rect2d(rect3des.minX, rect3des.minY, rect3des.maxX, rect3des.maxY);
		
		//---TIN（.txt）のうち、ポイントの範囲にあるものをリード---
		measureString0 = "TIN(.txt)\u3092\u30ea\u30fc\u30c9  " + folder.getAbsolutePath();
		TriPointTile trianglePointTileTxt = TriPointTileUtil.readTinTxtInRectangle(folder, false, rect2dPoints, this, appMediator.getLandFrame(), landReport);
		
		// When no triangle overlaps the points, the file is skipped with a warning and no output
		// or LAS is written for it.
		if(trianglePointTileTxt == null) {
			landReport.report(Reportable.WARNING, fileCsv.getName() + "\u306e\u7bc4\u56f2\u306b\u3001TIN\u306e\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u304c\u3042\u308a\u307e\u305b\u3093");
			
			return;
		}

		// The triangle count is reported with comma grouping, for example 12345 becomes 12,345.
		landReport.report(Reportable.REPORT, "\u7bc4\u56f2\u5185\u306eTIN\u306e\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u6570 = " + Fmt.insertComma(trianglePointTileTxt.size()));
		//自動スクロール
		appMediator.showReportLastRow();
		
		//メモリーを再度取得して表示する
		appMediator.updateMemoryStatus();
		
		//---目視確認用に準備---
		
		if(pointCheckInfo != null) {

			//矩形の範囲だけ取得
			Rect3d rect3desTri = (Rect3d)trianglePointTileTxt.getRect3d().clone();
			//直方体１枚
			Polyline3d polyline3d = rect3desTri.createPolyline3dBox1();
			//表示位置
			Point3d point3d = rect3desTri.createPoint3d();
			//目視確認に追加
			consecutiveChecked++;//まずインクリメント
			// This is the second check entry for the file, so each file that gets this far uses
			// two consecutive ids when pointCheckInfo is given.
			pointCheckInfo.addInfo(consecutiveChecked, fileCsv.getAbsolutePath() + " TIN\u306e\u7bc4\u56f2", polyline3d, point3d, polyline3d);
		}
		
		//-----処理と保存-----
		process03(fileCsv, points, trianglePointTileTxt, trianglePointTile, fileSaveCsvIn, fileSaveLas, fileSaveCsvOut);
	}

	/**
	 *  指定のファイルで処理<br>
	 *  
	 *  @param fileCsv 入力のCSVファイル
	 *  @param points 読み込んだポイント全部
	 *  @param trianglePointTileTxt - IF.txtリードのTIN三角ポリゴン（範囲内のポイント数だけ）
	 *  @param trianglePointTile 範囲のTIN三角ポリゴン null可
	 *  @param fileSaveCsvIn （標高差以下の）ポイントの出力ファイル nullもあり
	 *  @param fileSaveLas カラーリングして保存LASファイル nullもあり
	 *  @param fileSaveCsvOut （標高差を越えう）ポイントの出力ファイル nullもあり
	 */
	private void process03(File fileCsv, Point3s points[], TriPointTile trianglePointTileTxt, TriPointTile trianglePointTile, File fileSaveCsvIn, File fileSaveLas, File fileSaveCsvOut) {
		
		//---事前の設定---
		
		//上側を削除するか
		boolean isDeleteOver = csvToFilteringCsv1Dialog.isDeleteOver();
		//下側を削除するか
		boolean isDeleteUnder = csvToFilteringCsv1Dialog.isDeleteUnder();
		
		//カラーリングのLASに使うポイントのリスト 必要な場合だけ作成
		ArrayList<Point4d> deletePoint4dList = null;
		// The colouring list exists only when LAS output is set and both delete options are on,
		// because processSaveLas scales colours between the under and over thresholds. Otherwise
		// it stays null and no LAS is written even if a path was given.
		if(fileSaveLas != null && isDeleteOver && isDeleteUnder) {//カラーリングで保存し、上も下も削除する場合
			deletePoint4dList = new ArrayList<Point4d>(points.length);
		}
		
		//---出力ファイルを開く---

		//開いている出力ファイル（エラー報告用）
		File currentFile = fileSaveCsvIn;
		// currentFile follows which output is being opened, so the catch message names the file
		// that failed: the in file at first, then the out file once its opening starts.
		try {
			PrintStream deleteUnderPrintStream = null;
			PrintStream deleteOverPrintStream = null;
			//（標高差以下の）ポイントの出力ファイル
			if(fileSaveCsvIn != null) {
				// Opening a FileOutputStream creates or truncates the file, so an existing output
				// with the same name is replaced.
				FileOutputStream fileOutputStream = new FileOutputStream(fileSaveCsvIn);
				deleteUnderPrintStream = new PrintStream(fileOutputStream);
				
				//CSVのヘッダがある場合、同じＣＳＶファイルのテキストをそのまま出力
				if(csvToFilteringCsv1Dialog.hasCommentRow()) {
					// The header is read again from the source file and written first, so each
					// output keeps the input's first row; when it cannot be read, this is only
					// logged and the points are still written.
					String header = TXTFileUtil.readTxtFileHeader(fileCsv, landReport);
					if(header != null) {
						deleteUnderPrintStream.println(header);
					}
					else {
						ErrorLog.println("CSVToFilteringCsv1Action::process03 cannot get heder string");
					}
				}
			}
			//（標高差を越えう）ポイントの出力ファイル
			if(fileSaveCsvOut != null) {
				// currentFile is switched before the out file is opened, so a failure here is
				// reported against the out file and not the in file.
				currentFile = fileSaveCsvOut;
				FileOutputStream fileOutputStream = new FileOutputStream(fileSaveCsvOut);
				deleteOverPrintStream = new PrintStream(fileOutputStream);
				
				//CSVのヘッダがある場合、同じＣＳＶファイルのテキストをそのまま出力
				if(csvToFilteringCsv1Dialog.hasCommentRow()) {
					String header = TXTFileUtil.readTxtFileHeader(fileCsv, landReport);
					if(header != null) {
						deleteOverPrintStream.println(header);
					}
					else {
						ErrorLog.println("CSVToFilteringCsv1Action::process03 cannot get heder string");
					}
				}
			}
			
			
			//---処理と保存---

			int[] count = process04(fileCsv, points, trianglePointTileTxt, trianglePointTile, 
					deleteUnderPrintStream, deleteOverPrintStream, 
					deletePoint4dList);
			
			//close
			if(deleteUnderPrintStream != null) {
				// Closing happens before the report, so the reported count matches a finished
				// file: count[0] is the number of kept lines written and count[1] the number of
				// removed lines written.
				deleteUnderPrintStream.close();
				//報告
				landReport.reportSave(fileSaveCsvIn, "\u70b9\u6570=" + Fmt.insertComma(count[0]));
			}
			if(deleteOverPrintStream != null) {
				deleteOverPrintStream.close();
				//報告
				landReport.reportSave(fileSaveCsvOut, "\u70b9\u6570=" + Fmt.insertComma(count[1]));
			}
		} catch (FileNotFoundException e) {
			//ファイルオープン失敗
			landReport.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + currentFile.getAbsolutePath() + "\u3092\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093");
		} catch (IOException e) {
			//その他のエラー
			landReport.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + currentFile.getAbsolutePath() + "\u306e\u4fdd\u5b58\u3067\u4f55\u3089\u304b\u306e\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
		}
				
		//---LASを保存と終了処理---
		
		if(fileSaveLas != null) {//カラーリングタイプ
			
			//自動スクロール
			appMediator.showReportLastRow();

			// The LAS step is outside the try block, so it still runs when a CSV output could not
			// be opened; with a null list processSaveLas returns without writing.
			processSaveLas(deletePoint4dList, fileSaveLas);
		}
	}
	
	/**
	 * ポイント数分繰り返しと処理<br>
	 * 
	 * @param fileCsv 入力のCSVファイル
	 * @param points 読み込んだポイント全部
	 * @param trianglePointTileTxt - IF.txtリードのTIN三角ポリゴン（範囲内のポイント数だけ）
	 * @param trianglePointTile 範囲のTIN三角ポリゴン null可
	 * @param saveCsvInPs 残すポイントを出力するストリーム null可
	 * @param saveCsvOutPs 除去するポイントを出力するストリーム null可
	 * @param deletePoint4dList カラーリングのLASにセットするポイントリスト 必要でない場合null
	 * @return [0] = （標高差以下の）ポイント数 [1] = （標高差を越えう）ポイントの数
	 */
	private int[] process04(File fileCsv, Point3s points[], TriPointTile trianglePointTileTxt, TriPointTile trianglePointTile, 
			PrintStream saveCsvInPs, PrintStream saveCsvOutPs, ArrayList<Point4d> deletePoint4dList) {
		
		//上側を削除するか
		boolean isDeleteOver = csvToFilteringCsv1Dialog.isDeleteOver();
		//下側を削除するか
		boolean isDeleteUnder = csvToFilteringCsv1Dialog.isDeleteUnder();
		//上側を削除する場合の標高差（メートル）
		double deleteOverZ = 0;
		// When an option is off, its threshold stays 0 but is never compared, because each
		// comparison below is guarded by the same flag.
		if(isDeleteOver) {
			deleteOverZ = csvToFilteringCsv1Dialog.getDeleteOver();
		}
		//下側を削除する場合の標高差（メートル）
		double deleteUnderZ = 0;
		if(isDeleteUnder) {
			deleteUnderZ = csvToFilteringCsv1Dialog.getDeleteUnder();
		}
		//範囲外を除去するかダイアログ設定
		boolean isDeleteOutOfTin = csvToFilteringCsv1Dialog.isDeleteOutOfTin();


		//---ポイント分繰り返し---
		
		//出力した残すポイントの数
		int keepCount = 0;
		//出力した除去するポイントの数
		int deleteCount = 0;
		//TINの範囲内の点数
		int inTinPointCount0 = 0;

		//上側を削除する除去点数のカウント
		int deleteOverZCount = 0;
		//下側を削除する除去点数のカウント
		int deleteUnderZCount = 0;
		//範囲外の点数
		int outOfTinCount = 0;
		//【範囲内の点から】除去点数対象の対象外の範囲指定
		int outOfRegioCount1 = 0;
		
		// One Point3d is reused for every point; getElevationOnTin writes the TIN height into its
		// z only when it returns true, so z is read only inside that branch.
		Point3d locationPoint = new Point3d();
		//点数分繰り返し
		measureString0 = "\u30d5\u30a3\u30eb\u30bf\u30ea\u30f3\u30b0\u51e6\u7406\u3068\u4fdd\u5b58";
		// measureCountAll and measureCountCurrent feed the progress display while the loop runs.
		measureCountAll = points.length;
		for(int i = 0; i < points.length; i++) {

			measureCountCurrent = i;
			
			//削除する必要のないポイント
			boolean keep = true;
			
			//判定対象の座標をセット
			locationPoint.x = points[i].x;
			locationPoint.y = points[i].y;
			//平面ＸＹのＴＩＮ上の標高はlocationPointのZにセットされる（戻り値がtrueの場合）
			if(trianglePointTileTxt.getElevationOnTin(locationPoint)) {
				
				//標高差（メートル）
				double deceffectZ = points[i].z - locationPoint.z; 
				
				//上側を削除するか
				if(isDeleteOver) {
					//上側を削除
					if(deceffectZ >= deleteOverZ) {
						// The comparison is inclusive. For example, with an upper difference of
						// 0.5, a point at 100.5 over a TIN height of 100.0 gives 0.5 and is
						// removed.
						keep = false;
						deleteOverZCount++;
					}
				}

				//下側を削除するか
				if(isDeleteUnder) {
					//下側を削除
					if(deceffectZ <= deleteUnderZ) {
						// Also inclusive: with a lower difference of -0.3, a point at 99.7 over
						// 100.0 gives -0.3 and is removed. If the thresholds overlap, one point
						// can be counted in both counters.
						keep = false;
						deleteUnderZCount++;
					}
				}
				
				//TINの範囲に含まれているポイント数
				inTinPointCount0++;
				
				//除去対象でも範囲指定に含まれていれば戻す（outOfRegioCount1）
				if(!keep && trianglePointTile != null) {
					//平面ＸＹのＴＩＮ指定の点は三角形に含まれるか
					if(trianglePointTile.isInTriangle(locationPoint.x, locationPoint.y)) {
						// Only points on the TIN can be restored by the range TIN; points removed
						// for lying outside the TIN are never restored. outOfRegioCount1 counts
						// the restored points.
						keep = true;//戻す
						outOfRegioCount1++;
					}
				}
				
				//残すポイントをカラーリングに使う
				if(keep && deletePoint4dList != null) {
					// Only kept points that lie on the TIN are coloured, and w holds their height
					// difference; points outside the TIN never reach the LAS.
					deletePoint4dList.add(new Point4d(points[i].x, points[i].y, points[i].z, deceffectZ));
				}
			}
			//平面ＸＹのＴＩＮ上の標高が得られない（戻り値がfalseの場合）
			else {
				// Points with no TIN height are counted here and are kept unless removing points
				// outside the TIN is enabled.
				outOfTinCount++;
				//範囲外のポイントを除去するか
				if(isDeleteOutOfTin) {
					//重要！範囲外を除去する
					keep = false;
				}
			}

			//CSVのポイントを保存
			if(keep) {
				// The original text line from getSource is written, so outputs keep every column
				// of the input. keepCount counts only lines actually written, so it stays 0 when
				// there is no in stream.
				if(saveCsvInPs != null) {
					saveCsvInPs.println((String)points[i].getSource());
					keepCount++;
				}
			}
			else {
				// deleteCount likewise counts only written lines and stays 0 without an out
				// stream, even when points were removed.
				if(saveCsvOutPs != null) {
					saveCsvOutPs.println((String)points[i].getSource());
					deleteCount++;
				}
			}
		}
		
		//---後始末---

		//点数を表示
		//Z値が範囲内の点数
		double percent = 100. * inTinPointCount0 / points.length;
		// Percentages are taken over all points read, not only those on the TIN; for example 250
		// of 1,000 gives 25.0%. With zero points, the double division gives NaN rather than
		// throwing.
		landReport.report(Reportable.REPORT, " Z\u5024\u304c\u7bc4\u56f2\u5185\u306e\u70b9\u6570 = " + Fmt.insertComma(inTinPointCount0) + 
				" (" + Fmt.fmt(percent, 1) + "%)");
		// A point can meet both the over and the under threshold, so these two counts can add up
		// to more than the number of removed points.
		if(isDeleteOver) {
			//Z値がＲｍ以上の点数
			percent = 100. * deleteOverZCount / points.length;
			landReport.report(Reportable.REPORT, " Z\u5024\u304c" + deleteOverZ + "m\u4ee5\u4e0a\u306e\u70b9\u6570 = " + Fmt.insertComma(deleteOverZCount) + 
					" (" + Fmt.fmt(percent, 1) + "%)");
		}
		if(isDeleteUnder) {
			//Z値がＲｍ以下の点数
			percent = 100. * deleteUnderZCount / points.length;
			landReport.report(Reportable.REPORT, " Z\u5024\u304c" + deleteUnderZ + "m\u4ee5\u4e0b\u306e\u70b9\u6570 = " + Fmt.insertComma(deleteUnderZCount) + 
					" (" + Fmt.fmt(percent, 1) + "%)");
		}

		//TINの範囲外の点数
		percent = 100. * outOfTinCount / points.length;
		landReport.report(Reportable.REPORT, " TIN\u306e\u7bc4\u56f2\u5916\u306e\u70b9\u6570 = " + Fmt.insertComma(outOfTinCount) + 
				" (" + Fmt.fmt(percent, 1) + "%)");
		//範囲指定に入っていたので、keepとした場合
		if(trianglePointTile != null) {
			percent = 100. * outOfRegioCount1 / points.length;
			landReport.report(Reportable.REPORT, " \u30d5\u30a3\u30eb\u30bf\u30ea\u30f3\u30b0\u306e\u5bfe\u8c61\u5916\u306e\u7bc4\u56f2\u6307\u5b9a\u306e\u5bfe\u8c61\u306e\u70b9\u6570 = " + Fmt.insertComma(outOfRegioCount1) + 
					" (" + Fmt.fmt(percent, 1) + "%)");
		}
		
		// Index 0 is the number of kept lines written and index 1 the number of removed lines
		// written, matching what process03 reports.
		int[] counts = new int[2];
		counts[0] = keepCount;
		counts[1] = deleteCount;
		return counts;
	}
	
	/**
	 * LASを保存<br>
	 * - 点数ゼロならLASファイルの生成しない<br>
	 * - point4dArrayListはnullもあり
	 * 
	 * @param point4dArrayList ポイントリスト
	 * @param lasFile 保存するLASファイル
	 */
	private void processSaveLas(ArrayList<Point4d> point4dArrayList, File lasFile) {
		// With no list, or an empty list, no LAS file is created at all.
		if(point4dArrayList == null || point4dArrayList.isEmpty()) {
			return;
		}
		if(lasFile == null) {
			return;
		}
		
		//ArrayListクラスから配列へコピー
		Object objects[] = point4dArrayList.toArray();
		// The list is copied into a typed array, because LASPoint objects are built by index
		// below.
		Point4d point4ds[] = new Point4d[objects.length];
		//ObjectクラスからPoint4dクラスへコピー
		System.arraycopy(objects, 0, point4ds, 0, objects.length);
		
		//最大の数字
		double maxMeter = csvToFilteringCsv1Dialog.getDeleteOver();
		//最小の数字
		double minMeter = csvToFilteringCsv1Dialog.getDeleteUnder();
		
		
		//色を分析する
		LASPoint laspoints[] = new LASPoint[point4ds.length];
		//点数分繰り返し
		for(int i = 0; i < point4ds.length; i++) {
			
			//Point4dを分析
			double x = point4ds[i].x;
			double y = point4ds[i].y;
			double z = point4ds[i].z;
			// The w component carries the height difference stored in process04, and it decides
			// the colour.
			double meter = point4ds[i].w;
			
			//色
			int rgb;
			// Kept points that were not restored have a difference strictly between the under and
			// over thresholds, so the gray colours only appear for points restored by the range
			// TIN. Otherwise, for example, with under -0.5, over 0.5 and a difference of 0.25, the
			// value passed to ColorUtil is (0.25+0.5)/1.0 = 0.75.
			if(meter > maxMeter) {
				rgb = COLOR_OVER.getRGB();
			}
			else if(meter < minMeter) {
				rgb = COLOR_UNDER.getRGB();
			}
			else {
				//数値をゼロからＯＮＥで変換
				double zeroToOne0 = (meter - minMeter) / (maxMeter - minMeter);
				//色を取得
				rgb = ColorUtil.getRgbFromZeroOne(zeroToOne0);
			}
			
			//LASポイントを作成
			laspoints[i] = new LASPoint(x, y, z, 2);
			//色を上書き
			laspoints[i].setRGB(rgb);
		}
		
		//LASファイルに保存
		measureString0 = "\u4fdd\u5b58 " + lasFile.getAbsolutePath();
		// hasLicense and this (for progress) go to the writer, and the save is reported only when
		// the returned point count is positive.
		int count = new LASWriter().saveLasFile0(null, 0L, 2, null, laspoints, lasFile, hasLicense, this);
		if(count > 0) {
			//保存
			landReport.reportSave(lasFile, "\u70b9\u6570=" + Fmt.insertComma(count));
		}
		//自動スクロール
		appMediator.showReportLastRow();
	}
}
