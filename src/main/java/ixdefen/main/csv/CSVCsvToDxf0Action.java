/*
 * Converts point files (CSV, TXT or DAT) into DXF files of points, either one file or every
 * matching file in a folder, putting each point on a layer named by one of its columns or on a
 * default layer. processDialog, or processDialogForBatch for batch runs, sets the license flag and
 * prepares the reused dialog. process00 then runs process01, which reports the settings and calls
 * process02. process02 picks folder or single-file mode and calls process03 per file. process03
 * reads the points and process04 writes the DXF and records a box around them. The dialog must
 * already exist before process00 runs, since every later step reads its settings.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * CSVをDXFに変換する。1点毎にレイヤをつけられる。
 */
public class CSVCsvToDxf0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	
	
	/** メニュー名 */
	private static final String MENU_NAME = "CSVをDXFに変換";

	/** ダイアログ */
	private CSVCsvToDxf0Dialog csvCsvToDxf0Dialog;
	
	
	
	/**
	 * コンストラクタ
	 * @param isForToolBar true=ツールバー用
	 * @param appMediator 共通情報
	 */
	public CSVCsvToDxf0Action(boolean isForToolBar,
			AppMediator appMediator) {
		super(MENU_NAME, isForToolBar, appMediator);
	}
	

	
	/**
	 * ライセンスチェック
	 */
	private void processCheckLicense() {
	// ライセンスチェック	

		if (OptOpt.optionAerotech()) {

			// このオプションではライセンスチェック不要
			
			hasLicense = true;
		}
			
		// The option checks are independent and any one of them grants the license; none sets
		// hasLicense to false, so a value already true is kept.
		if (OptOpt.option_tamaas_20190710()) {
			
			// このオプションではライセンスチェック不要
			
			hasLicense = true;
		}
			
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	
	
	/**
	 * ダイアログ表示
	 * @return ok=true
	 */
	@Override
	public boolean processDialog() {
	
		// The license is checked again on each dialog display, so the flag used later in process01
		// and process04 reflects the latest check.
		processCheckLicense();
	
		if (hasLicense == false) {
			// An unlicensed user may still go on after confirming; declining cancels the whole
			// action.
			if (!appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部のデータが保存されません")) {
			
				return false;
			}
		}
		
		String PROFILE_PATH = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
	
		// The dialog is built, sized and centred only once; later calls just re-initialize it, so
		// its position and size are kept.
		if (csvCsvToDxf0Dialog == null) {
			csvCsvToDxf0Dialog = new CSVCsvToDxf0Dialog(
					MENU_NAME,
					PROFILE_PATH,
					null,
					appMediator);
			
			csvCsvToDxf0Dialog.initialize();
			csvCsvToDxf0Dialog.pack();	// 画面コンポーネントの推奨サイズ
			csvCsvToDxf0Dialog.setLocationToCenter(landFrame);
		}else{
			csvCsvToDxf0Dialog.initialize();
		}
		
		csvCsvToDxf0Dialog.setVisible(true);
	
		if (!csvCsvToDxf0Dialog.isOK()) {
			return false;
		}
		
		return true;
	}
	
	
	
	/**
	 * ダイアログ表示 バッチ処理用
	 * @param projFile プロジェクトファイル
	 * @param reportable レポーター
	 */
	public void processDialogForBatch(
			File projFile,
			Reportable reportable) {
	
		// ライセンスの確認
		
		processCheckLicense();
		
		// 以下バッチ用の処理
		
		String PROFILE_PATH = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
	
		// On reuse the project file is handed in through updateIni, because the constructor only
		// receives it the first time.
		if (csvCsvToDxf0Dialog == null) {
			csvCsvToDxf0Dialog = new CSVCsvToDxf0Dialog(
					MENU_NAME,
					PROFILE_PATH,
					projFile,
					appMediator);
			
			csvCsvToDxf0Dialog.initialize();
			csvCsvToDxf0Dialog.pack();	// 画面コンポーネントの推奨サイズ
			csvCsvToDxf0Dialog.setLocationToCenter(landFrame);
		}else{
			csvCsvToDxf0Dialog.updateIni(true, projFile);
			csvCsvToDxf0Dialog.initialize();
		}
	}
	
	
	
	/***
	 * 処理
	 * @param csvCheckInfo 選択座標情報
	 * @param csvFileListCheckInfo CSVファイルリスト
	 * @param namedRect 名前つき区画
	 * @return ok=true
	 */
	@Override
	public boolean process00(
			CheckInfo csvCheckInfo,
			CheckInfo csvFileListCheckInfo,
			Rect3d namedRect) {
		
		// Always returns true; problems are shown in warning dialogs or the report rather than
		// through the result.
		process01(
				csvCheckInfo,
				csvFileListCheckInfo,
				namedRect);

		return true;
	}

	
	
	/***
	 * 処理01
	 */
	private void process01(
			CheckInfo csvCheckInfo,
			CheckInfo csvFileListCheckInfo,
			Rect3d namedRect) {
		
		if (hasLicense == false) {
			landReport.report(
					Reportable.WARNING,
					menuName + " - ライセンスが設定されていません");	
		}
			
		if (csvCsvToDxf0Dialog.isLayerColumn()) {
			int layerCol = csvCsvToDxf0Dialog.getLayerColumn();
			// The column index is zero-based, so the report shows it plus one, e.g. index 2 is
			// reported as 列=3.
			landReport.report(
					Reportable.REPORT,
					"レイヤ名にする列がある = ON 列=" + (layerCol + 1));
		}else{
			landReport.report(
					Reportable.REPORT,
					"レイヤ名にする列がある = OFF");
			
			String layerName = csvCsvToDxf0Dialog.getLayerNameDefault();
			landReport.report(
					Reportable.REPORT,
					"デフォルトのレイヤ名 = " + layerName);
		}

		// ここから処理

		process02(
				csvCheckInfo,
				csvFileListCheckInfo,
				namedRect);

		// ガーベージコレクションの実行
		System.gc();

		appMediator.updateMemoryStatus();
	}




	/***
	 * 処理02
	 * 
	 */
	public void process02(
			CheckInfo csvCheckInfo,
			CheckInfo csvFileListCheckInfo,
			Rect3d namedRect) {

		// Folder mode: every file in the input folder with the selected extension is converted.
		if (csvCsvToDxf0Dialog.isFileOrFolderFile() == false) {
		// フォルダにあるすべてのファイルに対して変換
			
			String openCsvFolder = csvCsvToDxf0Dialog.getOpenCsv();
			
			if (openCsvFolder == null || openCsvFolder.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");			
				return;
			}
			
			File path1 = new File(openCsvFolder);

			if (path1.exists() == false) {
				appMediator.showWarningDialog("フォルダ[" + openCsvFolder + "]がありません");		
				return;
			}
			if (path1.isDirectory() == false) {
				appMediator.showWarningDialog(
						"フォルダ[" + openCsvFolder + "]はフォルダではありません");		
				return;
			}
	
			File[] csvFiles = path1.listFiles();
			
			// listFiles returns null when the path cannot be listed, so null and empty are treated
			// alike.
			if (csvFiles == null || csvFiles.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + openCsvFolder + "]にファイルがありません");		
				return;
			}
		
			landReport.report(
					Reportable.REPORT,
					"入力フォルダ " + path1.getAbsolutePath());

			// The format checks run in order, so if more than one flag were set, dat would win
			// over txt, and txt over csv.
			String extension = "csv";

			if (csvCsvToDxf0Dialog.isFormatCsv()) {
				extension = "csv";
			}
			if (csvCsvToDxf0Dialog.isFormatTxt()) {
				extension = "txt";
			}
			if (csvCsvToDxf0Dialog.isFormatDat()) {
				extension = "dat";
			}

			ArrayList list = new ArrayList(csvFiles.length);
			
			for (int i = 0; i < csvFiles.length; i++) {
				if (StringUtil.isSameExtension(
						csvFiles[i].getName(),
						extension)) {
				
					list.add(csvFiles[i]);
				}
			}
			
			if (list.isEmpty()) {
				appMediator.showWarningDialog(
						"フォルダ[" + openCsvFolder
						+ "]には拡張子" + extension + "のファイルがありません");		
				return;
			}
			
			// The raw list only gives an Object array, so it is copied element by element into a
			// File array.
			Object[] listArray = list.toArray();
			csvFiles = new File[listArray.length];
			System.arraycopy(listArray, 0, csvFiles, 0, listArray.length);

			// In folder mode the save setting names an output folder, and each DXF takes its input
			// file's name, e.g. a.csv becomes a.dxf inside that folder.
			File path2 = new File(csvCsvToDxf0Dialog.getSaveDxf());
		
			if (path2.exists() == false) {
				landReport.report(
						Reportable.WARNING,
						"DXFファイル保存フォルダ"
						+ path2.getAbsolutePath() + "がありません");
				return;
			}
	
			for (int i = 0; i < csvFiles.length; i++) {
				String name = StringUtil.getChangedExtension(csvFiles[i].getName(), "dxf");

				File file2 = new File(path2, name);
				
				// Each file is converted on its own; a file whose read fails is skipped and the
				// loop goes on.
				process03(csvFiles[i], file2, csvFileListCheckInfo, namedRect);
				
				// ガーベージコレクションの実行
				System.gc();

				appMediator.updateMemoryStatus();
			}
	
			return;
		}
		// 単一ファイルの変換
		
		String openCsv = csvCsvToDxf0Dialog.getOpenCsv();
		
		// Single-file mode: the input must be an existing regular file, and the output is the
		// exact path given.
		if (openCsv == null || openCsv.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		File path1 = new File(openCsv);	
	
		if (path1.exists() == false) {
			appMediator.showWarningDialog("ファイル[" + openCsv + "]がありません");
			return;
		}
		if (path1.isFile() == false) {
			appMediator.showWarningDialog(
					"ファイル[" + openCsv + "]はファイルではありません");
			return;
		}
		
		landReport.report(
				Reportable.REPORT,
				"入力ファイル " + path1.getAbsolutePath());

		String saveDxf = csvCsvToDxf0Dialog.getSaveDxf();
	
		if (saveDxf == null || saveDxf.length() == 0) {
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return;
		}
		
		File path2 = new File(saveDxf);	
	
		landReport.report(
				Reportable.REPORT,
				"出力ファイル " + path2.getAbsolutePath());

		process03(path1, path2, csvFileListCheckInfo, namedRect);
	}

		


	/***
	 * 実処理(処理03)
	 * 
	 */
	private void process03(
			File path1,
			File path2,
			CheckInfo csvFileListCheckInfo,
			Rect3d namedRect) {
		
		measureString0 = "リード " + path1.getAbsolutePath();
		
		// The X, Y and Z column indices come from the dialog, and one leading line is skipped when
		// the file has a header.
		Point3s[] src = TXTReadPointUtil.readPointFile0(
				path1,
				csvCsvToDxf0Dialog.getColumnIndexMathX(),
				csvCsvToDxf0Dialog.getColumnIndexMathY(),
				csvCsvToDxf0Dialog.getColumnIndexMathZ(),
				true,
				0.0,
				csvCsvToDxf0Dialog.hasHeader() ? 1 : 0,
				this,
				landReport
				);
		
		// A null result means the read failed, so no DXF is written for this file.
		if (src == null) {
			return;
		}
		
		process04(src, path2, csvFileListCheckInfo);
	
		appMediator.showReportLastRow();
	}

	
	
	/***
	 * 処理04
	 */
	private void process04(
			Point3s[] src,
			File path2,
			CheckInfo csvFileListCheckInfo) {
		
		// The bounds of all points are given to the DXF data before any point is added.
		Rect3d totalRegion = new Rect3d();
		totalRegion.expand(src);
	
        DXFData dxf = new DXFData(
        		totalRegion, path2.getName(), path2.getAbsolutePath());

		boolean isLayerColumn = csvCsvToDxf0Dialog.isLayerColumn();
		int layerColumn = 0;
		
		if (isLayerColumn) {
			layerColumn = csvCsvToDxf0Dialog.getLayerColumn();
		}

		String layerNameDefault = csvCsvToDxf0Dialog.getLayerNameDefault();
		
		// Without a layer column every point uses the default layer, so that layer is added once
		// here unless its name is "0".
		if (isLayerColumn == false && layerNameDefault.compareTo("0") != 0) {
			dxf.addLayer(layerNameDefault, 7, 0);
		}
		
		for (int i = 0; i < src.length; i++) {
			String layerName = layerNameDefault;
			
			if (isLayerColumn) {
				// The point's source row is split on commas, spaces and tabs, e.g. row
				// "1.0,2.0,3.0,A" with layer column 3 gives layer "A"; an empty row, a row too
				// short or an empty field keeps the default name.
				String source = (String)src[i].getSource();

				if (source != null && source.length() > 0) {
					String[] split = StringUtil.parseAnyToString(
							source, ", \t");

					if (split != null) {
						if (split.length > layerColumn) {
							String parsed = split[layerColumn];
							
							if (parsed != null && parsed.length() > 0) {
								layerName = parsed;
							}
						}
					}
				}
				
				// A layer is added the first time its name is seen, so each distinct name is added
				// only once.
				if (dxf.hasDxfLayer(layerName) == false) {
					dxf.addLayer(layerName, 7, 0);
				}
			}

			dxf.addPoint(
					src[i].x,
					src[i].y,
					src[i].z,
					layerName,
					256);
		}
		
		ArrayList[][] extraLayers = null;
		
		// Without a license the file is written as a promotion edition, which matches the earlier
		// warning that some data is not saved.
		boolean isPromotionEdition = (hasLicense == false);
		LandReport landReport = appMediator.getLandReport();
		
		// The save is reported only when writeToFile succeeds, with the point count shown with
		// digit grouping.
		if (dxf.writeToFile(
				path2.getAbsolutePath(),
				extraLayers,
				isPromotionEdition,
				landReport)) {
		
			landReport.reportSave(
					path2,
					"ポイント数=" +
					Fmt.insertComma(src.length));
		}
		
		// The point bounds are worked out again to build the outline box and a point that go into
		// the file-list entry.
		Rect3d area = new Rect3d();
		area.expand(src);
		Polyline3d polyline3dBox = area.createPolyline3dBox1();
		Point3d point3d1 = area.createPoint3d();
			
		// The counter is shared across calls, so each converted file is added under a new number.
		this.consecutiveConfirm++;
		csvFileListCheckInfo.addInfo(
				this.consecutiveConfirm,
				path2.getName() + " ポイント数=" +
				Fmt.insertComma(src.length),
				polyline3dBox,
				point3d1,
				polyline3dBox);
	}
}
