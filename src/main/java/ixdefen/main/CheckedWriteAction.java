/*
 * Saves the items of the check list and the confirm list as one of six formats: text, CSV, DXF,
 * NIF, DM or SHP, chosen by the fileType fixed at construction. processDialog runs first. It
 * checks that the chosen format has something to write, builds or reuses a file chooser with a
 * format-specific accessory panel, and stores the approved file in selectedFile. process00 then
 * reports the license state and calls collectAndProcess, which gathers points and polylines from
 * appMediator and hands them to process2 for the matching writer. When a folder is chosen instead
 * of a file, the CSV, DXF and SHP writers split the check list by file body name with
 * createDataSet and write one file per name into that folder.
 */
package ixdefen.main;

import java.awt.Component;
import java.awt.Cursor;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.dm.DMCheckedPanel;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFFileFilter;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dxf.DXFCheckedPanel;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.file.nif.NIFCheckedPanel;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFFileFilter;
import ixdefen.file.nif.NIFWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPFileFilter;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.CheckSet;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

/**
 * One instance serves one menu entry; fileType picks the branch in every per-format switch, and
 * state left by processDialog (selectedFile, the created panel) is read by the later save methods,
 * so processDialog must have returned true before process00 runs.
 */
public class CheckedWriteAction extends WelraTroAction {
	
	// 定数
	private static final long serialVersionUID = 1L;
	/**
	 * Format codes passed as fileType; processDialog rejects any other value with a log line and
	 * false, and process2 logs it without writing.
	 */
	public static final int TYPE_TXT = 1; // [チェックリスト保存(テキスト)]
	public static final int TYPE_CSV = 2; // [チェックリスト保存(CSV)]
	public static final int TYPE_DXF = 3; // [チェックリスト保存(DXF)]
	public static final int TYPE_NIF = 4; // [チェックリスト保存(NIF2)]
	public static final int TYPE_DMF = 5; // [チェックリスト保存(JSP・SIMA-DM)]
	public static final int TYPE_SHP = 6; // [チェックリスト保存(SHP)]
	/**
	 * Menu labels paired one-to-one with the TYPE_ codes above, in the same order.
	 */
	public static final String NAME_TXT = "チェックリスト保存(テキスト)";
	public static final String NAME_CSV = "チェックリスト保存(CSV)";
	public static final String NAME_DXF = "チェックリスト保存(DXF)";
	public static final String NAME_NIF = "チェックリスト保存(NIF2)";
	public static final String NAME_DMF = "チェックリスト保存(JSP・SIMA-DM)";
	public static final String NAME_SHP = "チェックリスト保存(SHP)";

	// 変数
	private CheckedWritePanel checkedWritePanel; // (拡張子csv)
	/**
	 * Only the panel matching fileType is ever created, on the first processDialog call; the
	 * others stay null, so any code touching a panel must be reached only under the matching
	 * fileType.
	 */
	private DXFCheckedPanel dxfCheckedPanel; // (拡張子dxf)
	private SHPCheckedPanel shpCheckedPanel; // (拡張子shp)
	private NIFCheckedPanel nifCheckedPanel; // NIFチェックリスト保存パネル (拡張子dat)
	private DMCheckedPanel dmCheckedPanel; // DMチェックリスト保存パネル (拡張子dmf)

	/**
	 * Used by createDataSet when no body name can be derived for an item, so all such items end up
	 * together in one file with this name plus the extension.
	 */
	static final String DEFAULT_NAME = "範囲外"; // ファイル本体名が得られない場合の名称
	/**
	 * These names are used both as column names in createShpData1 and as keys when filling record
	 * values in createShpData0, so both uses must stay identical.
	 */
	private static final String SHP_FIELD_NAME_X = "X"; // SHPの属性項目名X
	private static final String SHP_FIELD_NAME_Y = "Y"; // SHPの属性項目名Y
	private static final String SHP_FIELD_NAME_Z = "Z"; // SHPの属性項目名Z
	/**
	 * Used when formatting the X/Y/Z attribute strings; the column definitions in createShpData1
	 * write the literal 3 for their decimals, so the two agree only while this stays 3.
	 */
	private static final int SHP_DECIMAL_PLACE = 3; // 少数点以下のけた数		

	/**
	 * Fixed in the constructor; every format decision in this class is made by comparing it with
	 * the TYPE_ constants.
	 */
	private int fileType;
	private String menuName;
	private AppMediator appMediator;
	/**
	 * Set only after the user approves the save dialog; may be a folder when the chooser allows
	 * folder selection, and the CSV, DXF and SHP writers test isDirectory() on it to choose
	 * per-name output.
	 */
	private File selectedFile; // 選択したファイル (JFileChooser.getSelectedFile())
	/**
	 * Created lazily on the first processDialog call and kept afterwards, so the accessory panel
	 * and its settings survive between invocations and are only re-initialized.
	 */
	private JFileChooser fileChooser; // ファイル選択ダイアログ (2回目以降は再利用)

	/**
	 * コンストラクタ
	 * @param fileType 保存するファイルのタイプ
	 * @param menuName メニュー名
	 * @param appMediator 呼び出し元のインスタンス
	 */
	public CheckedWriteAction(int fileType, String menuName, AppMediator appMediator) {
		super(menuName, false, appMediator);
		this.fileType = fileType; // 保存するファイルのタイプ
		this.menuName = menuName; // 呼び出し元からつけられたメニュー名
		this.appMediator = appMediator; // 呼び出し元のインスタンス
	}
	
	/**
	 * ライセンス確認
	 */
	private void processCheckLicense() {
		// Only ever raises the inherited flag to true; the flag later controls the warning in
		// reportLicense and the noLicense argument given to every writer.
		if (AppOpt.isLicenseOK()) hasLicense = true;
	}

	/**
	 * 事前処理
	 * @return 起動してよいか
	 */
	@Override
	public boolean processDialog() {
		
		// ライセンス関連
		processCheckLicense();
		
		// ファイルタイプ別処理
		Point3s[] checkedPoints = null;
		Polyline3d[] checkedPolylines = null;
		Point3s[] confirmPoints = null;
		Polyline3d[] confirmPolylines = null;
		// Each format needs some content before the dialog opens. TXT needs checked items, CSV
		// accepts either list, DXF and SHP accept any of four arrays, and NIF and DMF need at
		// least one checked point. The arrays fetched here with skip false only drive the warnings
		// and the panel flags below.
		switch(fileType) {
		case(TYPE_TXT): // 拡張子txt
			if (! appMediator.hasCheckedItemChecked()) { // [チェックリスト]パネル
				appMediator.showWarningDialog(menuName, "[チェックリスト]パネルに表示されている項目がありません"); // 警告
				return false;
			}
			break;
		case(TYPE_CSV): // 拡張子csv
			if (! appMediator.hasCheckedItemChecked() && ! appMediator.hasCheckedItemConfirm()) {
				appMediator.showWarningDialog(menuName, "[チェックリスト]あるいは[確認リスト]パネルに表示されている項目がありません");  // 警告
				return false;
			}
			break;
		case(TYPE_DXF): // 拡張子dxf
			checkedPoints = appMediator.getCheckedPoints(false);
			checkedPolylines = appMediator.getCheckedPolylines(false);
			confirmPoints = appMediator.getConfirmPoints();
			confirmPolylines = appMediator.getConfirmPolylines();
			// Only null counts as missing here, so an empty but non-null array lets DXF proceed;
			// the NIF/DMF branch also tests the length.
			if ((checkedPoints == null) && (checkedPolylines == null) && 
					(confirmPoints == null) && (confirmPolylines == null)) { // すべてnullの場合のみ設定不可
				appMediator.showWarningDialog(menuName, "[チェックリスト]および[確認リスト]パネルに表示されている項目で有効な項目がありません");  // 警告
				return false;
			}
			break;
		case(TYPE_NIF): // 拡張子dat
		case(TYPE_DMF): // 拡張子dmf
			checkedPoints = appMediator.getCheckedPoints(false);
			// NIF and DMF write only checked points, so polylines and the confirm list are not
			// considered; for example, a list holding only polylines stops here with the warning.
			if ((checkedPoints == null) || (checkedPoints.length == 0)) { // 点座標を保有する場合のみ設定可
				appMediator.showWarningDialog(menuName, "[チェックリスト]パネルに表示されている項目で点座標が有効な項目がありません"); // 警告
				return false;
			}
			break;
		case(TYPE_SHP): // 拡張子shp (DXFと同じ)
			checkedPoints = appMediator.getCheckedPoints(false);
			checkedPolylines = appMediator.getCheckedPolylines(false);					
			confirmPoints = appMediator.getConfirmPoints();
			confirmPolylines = appMediator.getConfirmPolylines();				
			if ((checkedPoints == null) && (checkedPolylines == null) && 
					(confirmPoints == null) && (confirmPolylines == null)) { // すべてnullの場合のみ設定不可
				appMediator.showWarningDialog(menuName, "[チェックリスト]および[確認リスト]パネルに表示されている項目で有効な項目がありません");  // 警告
				return false;
			}
			break;
		default:
			// Unknown type codes end the action before any dialog is shown.
			ErrorLog.println("CheckedWriteAction::actionPerformed fileType="+fileType);
			return false;
		}
		
		// フラグをセットしコンポーネントに渡す
		boolean hasCheckedPoints = (checkedPoints != null);
		// These presence flags go to the DXF and SHP panels' initialize; for TXT and CSV the
		// arrays were never fetched, so all four are false, and for NIF/DMF only hasCheckedPoints
		// can be true.
		boolean hasCheckedPolylines = (checkedPolylines != null);
		boolean hasConfirmPoints = (confirmPoints != null);
		boolean hasConfirmPolylines = (confirmPolylines != null);
		// Passed to the CSV, NIF, DXF and SHP panels but not to the DMF panel.
		boolean hasCheckedOK = appMediator.hasCheckedOK(); // OKの項目があるか否か		
		
		// 個別ファイル出力モードフラグ (特定のオプションキー種別のみフォルダを選択できる)
		int directoryMode = 0;
		// Option key types 9 and 11 set directoryMode, which is consulted only for CSV, DXF and
		// SHP and only while the chooser is first built, so a later change of key type does not
		// alter an existing chooser.
		switch(AppOpt.getOptKeyType()) {
		case 9:
		case 11:
			directoryMode = 1;
			break;
		default:
			break;
		}

		// [ファイル選択]ダイアログ
		if (fileChooser == null) {
			// 初回：ファイル選択		
			int mapScale = appMediator.getMapScale(); // 縮尺値
			// First call only: the chooser, its filter and its accessory panel are built once per
			// action instance.
			fileChooser = new JFileChooser(); // ファイル選択ダイアログ
			// Uses the same value 36 as the setDirectory call at the end of this method.
			appMediator.updateCurrentDirectory(fileChooser, 36); // カレントディレクトリ設定 
			// 拡張子別保存ファイルフィルタ設定
			if (fileType == TYPE_TXT) { // 拡張子txt
				// TXT has no accessory panel; only the inner TxtFileFilter is installed.
				fileChooser.setFileFilter(new TxtFileFilter()); // TXT保存用ファイルフィルタ設定 
			} else if (fileType == TYPE_CSV) { // 拡張子csv
				// ファイル選択パネル設定		
				checkedWritePanel = new CheckedWritePanel(menuName, appMediator);
				// The panel is initialized before being attached, so its first display already
				// reflects whether OK items exist.
				checkedWritePanel.initialize(hasCheckedOK);
				fileChooser.setAccessory(checkedWritePanel);				
				fileChooser.setFileFilter(new CSVFileFilter()); // CSV保存用ファイルフィルタ							
				if (directoryMode != 0) { // 個別ファイル出力モード
					// Lets the user pick a folder; saveCsvFile0 then sees a directory and writes
					// one CSV per body name.
					fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES); // ファイル・フォルダ選択モードに変更
				}				
			} else if (fileType == TYPE_NIF) { // 拡張子dat								
				// ファイル選択パネル設定
				nifCheckedPanel = new NIFCheckedPanel(menuName);
				// NIF needs the current map scale as well as the OK flag.
				nifCheckedPanel.initialize(mapScale, hasCheckedOK);
				fileChooser.setAccessory(nifCheckedPanel);
				fileChooser.setFileFilter(new NIFFileFilter()); // NIF保存用ファイルフィルタ						
			} else if (fileType == TYPE_DMF) { // 拡張子dmf
				// ファイル選択パネル設定
				dmCheckedPanel = new DMCheckedPanel(menuName);
				// DMF receives only the map scale; this panel is not re-initialized on later
				// calls.
				dmCheckedPanel.initialize(mapScale);
				fileChooser.setAccessory(dmCheckedPanel);
				fileChooser.setFileFilter(new DMFFileFilter()); // DMF保存用ファイルフィルタ					
			} else if (fileType == TYPE_DXF) { // 拡張子dxf
				// ファイル選択パネル設定		
				dxfCheckedPanel = new DXFCheckedPanel(menuName, appMediator.getLandReport());
				dxfCheckedPanel.initialize(hasCheckedPoints, hasCheckedPolylines, hasConfirmPoints, hasConfirmPolylines, hasCheckedOK); // フラグをセットしコンポーネントに渡す
				fileChooser.setAccessory(dxfCheckedPanel);
				fileChooser.setFileFilter(new DXFFileFilter(12)); // DXF保存用ファイルフィルタ
				if (directoryMode != 0) { // 個別ファイル出力モード
					fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES); // ファイル・フォルダ選択モードに変更
				}					
			} else if (fileType == TYPE_SHP) { // 拡張子shp
				// ファイル選択パネル設定		
				shpCheckedPanel = new SHPCheckedPanel(menuName, appMediator.getLandReport());
				shpCheckedPanel.initialize(hasCheckedPoints, hasCheckedPolylines, hasConfirmPoints, hasConfirmPolylines, hasCheckedOK);					
				fileChooser.setAccessory(shpCheckedPanel);
				fileChooser.setFileFilter(new SHPFileFilter()); // SHP保存用ファイルフィルタ							
				if (directoryMode != 0) { // 個別ファイル出力モード
					fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES); // ファイル・フォルダ選択モードに変更
				}						
			} else { 
				ErrorLog.println("CheckedWriteAction::actionPerformed fileType="+fileType);
				return false;
			}
			// Height adjustment is applied once, when the chooser is created.
			SwingUtil.increaseFileChooserHeight(fileChooser); // ダイアログの高さを拡張			
			
		} else {
			// 2回目以降：前回設定										
			int mapScale = appMediator.getMapScale(); // 縮尺値			
			if (fileType == TYPE_CSV) { // 拡張子csv
				checkedWritePanel.initialize(hasCheckedOK);
			} else if (fileType == TYPE_NIF) { // 拡張子dat
				nifCheckedPanel.initialize(mapScale, hasCheckedOK);
			} else if (fileType == TYPE_DXF) { // 拡張子dxf
				dxfCheckedPanel.initialize(hasCheckedPoints, hasCheckedPolylines, hasConfirmPoints, hasConfirmPolylines, hasCheckedOK); // フラグをセットしコンポーネントに渡す
			} else if (fileType == TYPE_SHP) { // 拡張子shp
				shpCheckedPanel.initialize(hasCheckedPoints, hasCheckedPolylines, hasConfirmPoints, hasConfirmPolylines, hasCheckedOK);
			}
		}
		
		// ファイル保存ダイアログ表示
		LandFrame landFrame = appMediator.getLandFrame();
		// Modal save dialog over the main frame; any result except approval, such as cancel or
		// closing the dialog, ends the action with false.
		int ret = fileChooser.showSaveDialog(landFrame);
		if (ret != JFileChooser.APPROVE_OPTION) { // ファイル選択でキャンセルボタンが押された 
			return false;
		}
		
		// 選択したファイル					
		selectedFile = fileChooser.getSelectedFile();
		// Guards against approval without a selection, leaving selectedFile null and the action
		// stopped.
		if (selectedFile == null) {
			return false;
		}

		// 保存条件
		switch(fileType) {
		case(TYPE_TXT): // 拡張子txt
			break;
		case(TYPE_CSV): // 拡張子csv
			checkedWritePanel.updateIni(false, null); // for restore
			break;
		case(TYPE_DXF): // 拡張子dxf
			dxfCheckedPanel.updateIni(false, null); // for restore
			// The arrays fetched with skip true are discarded here; collectAndProcess fetches them
			// again with the same flag before writing.
			if (dxfCheckedPanel.isSkipOK()) {
				appMediator.getCheckedPoints(true); // okをスキップ
				appMediator.getCheckedPolylines(true); // okをスキップ
			}
			break;
		case(TYPE_NIF): // 拡張子dat		
			nifCheckedPanel.updateIni(false); // for restore
			if (nifCheckedPanel.isSkipOk()) {
				appMediator.getCheckedPoints(true); // okをスキップ
				appMediator.getCheckedPolylines(true); // okをスキップ
			}
			break;
		case(TYPE_DMF): // 拡張子dmf		
			dmCheckedPanel.updateIni(false); // for restore
			break;
		case(TYPE_SHP): // 拡張子shp
			shpCheckedPanel.updateIni(false, null); // for restore
			if (shpCheckedPanel.isSkipOk()) {
				appMediator.getCheckedPoints(true); // okをスキップ
				appMediator.getCheckedPolylines(true); // okをスキップ
			}
			break;			
		default:
			break;
		}
		
		// 現在ディレクトリセット 
		appMediator.setDirectory(selectedFile, 36, null);
		// The only true return, reached only when selectedFile is set and the panel settings have
		// been stored.
		return true;
	}
	
	/**
	 * Entry after a successful processDialog: the CheckInfo and rectangle arguments are passed
	 * through the chain, while the data actually written is fetched from appMediator in
	 * collectAndProcess; the result is true whether or not the write succeeds.
	 */
	@Override
	public boolean process00(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, 
			CheckInfo checkInfoOther, Rect3d rectAll, GeoStateEdit stateEdit) {
		reportLicense(checkInfoChecked, checkInfoConfirm, checkInfoOther, rectAll, stateEdit); // ライセンス未設定表示		
		return true;
	}

	/**
	 * Without a license only a warning line is reported and the save still proceeds, with
	 * noLicense set to true in the writers.
	 */
	private void reportLicense(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, 
			CheckInfo checkInfoOther, Rect3d rectAll, GeoStateEdit stateEdit) {
		if (! hasLicense) {
			landReport.report(Reportable.WARNING, menuName+" - ライセンスが設定されていません"); // 警告表示
		}
		resetCheckedAndSave(checkInfoChecked, checkInfoConfirm, checkInfoOther, rectAll, stateEdit); 
	}
	
	/**
	 * The base-class reset runs before collection, then collectAndProcess and process2 run on the
	 * calling thread, without the cursor and status handling that process1 adds.
	 */
	private void resetCheckedAndSave(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, 
			CheckInfo checkInfoOther, Rect3d rectAll, GeoStateEdit stateEdit) {
		super.setRestCheckedListToFalse();
		collectAndProcess();
	}

	/**
	 * 収集と処理
	 */
	private void collectAndProcess() {
		// Gathers all four arrays with OK items included; the switch below replaces the checked
		// arrays when the panel asks to skip OK.
		Point3s[] checkedPoints = appMediator.getCheckedPoints(false);
		Polyline3d[] checkedPolylines = appMediator.getCheckedPolylines(false);
		Point3s[] confirmPoints = appMediator.getConfirmPoints();
		Polyline3d[] confirmPolylines = appMediator.getConfirmPolylines();

		// okをスキップする場合はok以外の項目を取得し直す
		switch (fileType) {
		case(TYPE_DXF): // 拡張子dxf
			if (dxfCheckedPanel.isSkipOK()) { // okをスキップ
				checkedPoints = appMediator.getCheckedPoints(true); // okをスキップ
				checkedPolylines = appMediator.getCheckedPolylines(true); // okをスキップ
			}
			break;
		case(TYPE_NIF): // 拡張子dat
			if (nifCheckedPanel.isSkipOk()) { // okをスキップ
				checkedPoints = appMediator.getCheckedPoints(true); // okをスキップ
				checkedPolylines = appMediator.getCheckedPolylines(true); // okをスキップ
			}
			break;
		case(TYPE_SHP): // 拡張子shp
			if (shpCheckedPanel.isSkipOk()) { // okをスキップ
				checkedPoints = appMediator.getCheckedPoints(true); // okをスキップ
				checkedPolylines = appMediator.getCheckedPolylines(true); // okをスキップ
			}
			break;
		default:
			break;
		}
		// 保存処理へ
		process2(checkedPoints, checkedPolylines, confirmPoints, confirmPolylines, !hasLicense); // noLicense=true
	}
			
	/**
	 * 別スレッドで保存処理を起動
	 * @param checkedPoints
	 * @param checkedPolylines  
	 * @param confirmPoints
	 * @param confirmPolylines
	 * @param noLicense 
	 */
	private void process0(Point3s[] checkedPoints, Polyline3d[] checkedPolylines, 
			Point3s[] confirmPoints, Polyline3d[] confirmPolylines, boolean noLicense) {	
		// Wraps process1 in a Runnable and starts it on a new thread, so the caller returns
		// immediately while the write, cursor and status updates happen on that thread.
		Runnable processor = new Runnable() {
			@Override
			public void run() {
				process1(checkedPoints, checkedPolylines, confirmPoints, confirmPolylines, noLicense); // スレッド処理
			}
		};			
		(new Thread(processor)).start();
	}

	/**
	 * カーソル・ステータス表示・メモリ情報の報告を伴って保存処理を実行
	 * @param checkedPoints
	 * @param checkedPolylines
	 * @param confirmPoints
	 * @param confirmPolylines
	 * @param noLicense
	 */
	private void process1(Point3s[] checkedPoints, Polyline3d[] checkedPolylines, 
			Point3s[] confirmPoints, Polyline3d[] confirmPolylines, boolean noLicense) {
		// Created before any work so the later memory and timing reports cover the whole save.
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false)); // ヘッダ
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(menuName + selectedFile.getName() + "..."); // 保存処理開始
		LandFrame landFrame = appMediator.getLandFrame(); 
		// The current cursor is saved so the finally block can restore it, whatever happens during
		// the save.
		Cursor cursor = landFrame.getCursor(); // 退避
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		// ファイルタイプ別保存処理
		try {
			process2(checkedPoints, checkedPolylines, confirmPoints, confirmPolylines, noLicense);
		
		} catch (OutOfMemoryError memoryEx) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足でファイル保存処理を中断しました"); // 警告表示
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足でファイル保存処理を中断しました"); // 警告ダイアログ
	
		} catch (Exception ex) {
			ex.printStackTrace();
			
		} finally {
			// Always runs: restores the cursor, writes the end status with memory figures, timing
			// and separators, and scrolls the report to its last row, even after a failure.
			landFrame.setCursor(cursor); // カーソル 復元
			landStatusBar.message("エクスポート "+ selectedFile.getName() + " 終了" + " (" + 
					performance.getMemoryInformation(true)+ ")"); // 保存処理終了
			landReport.report(Reportable.SEPARATOR, null); // セパレータ			
			performance.report(landReport); // 処理時間等表示
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true)); // メモリ
			appMediator.showReportLastRow(); // 結果を自動表示						
		}		
	}
			
	/**
	 * ファイルタイプ別保存処理
	 * @param checkedPoints
	 * @param checkedPolylines
	 * @param confirmPoints
	 * @param confirmPolylines
	 * @param noLicense
	 */
	private void process2(Point3s[] checkedPoints, Polyline3d[] checkedPolylines, 
			Point3s[] confirmPoints, Polyline3d[] confirmPolylines, boolean noLicense) {
		appMediator.popReportPanel();
		LandFrame landFrame = appMediator.getLandFrame();
		// TXT and CSV writers read their items from appMediator themselves, NIF and DMF use only
		// the checked points, and DXF and SHP take all four arrays; the frame is passed as the
		// parent for progress windows.
		if (fileType == TYPE_TXT) { // 拡張子txt
			saveTxtFile(selectedFile); // ファイル保存処理
			
		} else if (fileType == TYPE_CSV) { // 拡張子csv
			saveCsvFile0(selectedFile); // ファイル保存処理
			
		} else if (fileType == TYPE_NIF) { // 拡張子dat
			saveNifFile(checkedPoints, selectedFile, landFrame, noLicense); // ファイル保存処理
	
		} else if (fileType == TYPE_DMF) { // 拡張子dmf
			saveDmFile(checkedPoints, selectedFile, landFrame, noLicense); // ファイル保存処理
			
		} else if (fileType == TYPE_DXF) { // 拡張子dxf
			saveDxfFile0(checkedPoints, checkedPolylines, confirmPoints, confirmPolylines, 
					selectedFile, landFrame, noLicense); // ファイル保存処理
				
		} else if (fileType == TYPE_SHP) { // 拡張子shp
			saveShpFile0(checkedPoints, checkedPolylines, confirmPoints, confirmPolylines, 
					selectedFile, landFrame, noLicense); // ファイル保存処理
			
		} else {
			ErrorLog.println("CheckedWriteAction::process1 fileType="+fileType);
		}			
	}

	/**
	 * NIFの書き込み						
	 * @param checkedPoints
	 * @param writeFile
	 * @param component
	 * @param noLicense
	 */
	private void saveNifFile(Point3s[] checkedPoints, File writeFile, Component component, boolean noLicense) {
		// A null array writes nothing and is only logged, with no dialog shown.
		if (checkedPoints == null) {
	    	ErrorLog.println("CheckedWriteAction::saveNifFile null checkedPoints");		
			return; // ファイル保存処理中止
		}						
		LandReport landReport = appMediator.getLandReport();
		NIFWriter nifWriter = new NIFWriter();
		// The progress monitor tracks the writer and is shown over the component; with a null
		// component no progress window appears.
		Monitor progressor = null; // Progressbar
		if (component != null) {
			progressor = new Monitor(nifWriter, writeFile.getName());
			progressor.spawn(component);
		}		
		// 本体書き込み＝NIFData生成
		NIFData nifData = createNifData(checkedPoints);
	    try {			    		
	    	String writeFileName = StringUtil.appendExtension(writeFile.getAbsolutePath(), "dat", false);
			// A false return means the write was interrupted; the method then leaves without the
			// "saved" report.
			if (! nifWriter.writeNifFile(writeFileName, nifData, landReport, noLicense)) { // case of interrupted
				return; // ファイル保存処理中止
			}			
			landReport.report(Reportable.REPORT, "ファイル["+writeFileName+"]を保存しました"); // ファイル保存完了		
			Util.reportFileInfo(selectedFile, landReport); // ファイル情報出力				
	    			    	
	    } catch (IncorrectFormatException formatEx) { // 外部例外
	    	formatEx.printStackTrace();
	    
	    } catch (ParsingErrorException parseEx) { // 外部例外
	    	parseEx.printStackTrace();
	    	
	    } catch (OutOfMemoryError memoryEx) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			        	
	    } finally {
		    // Only clears the local reference; no other cleanup of the monitor happens here.
		    progressor = null; // progressor close							 		
	    }			    
	}

	/**
	 * NIFDataを生成
	 * @param checkedPoints
	 * @return
	 */
	private NIFData createNifData(Point3s[] checkedPoints) {		
		// Scale, layer and line type come from the NIF panel, so the panel must exist, which holds
		// when fileType is TYPE_NIF.
		double scale = nifCheckedPanel.getScale();
		int layer = nifCheckedPanel.getLayer();
		int linetype = nifCheckedPanel.getLinetype();								
		Rect2d sheetRect = new Rect2d();
		// The sheet rectangle is built from every non-null point before any symbol is added; null
		// entries are skipped in both loops.
		for (int i = 0; i < checkedPoints.length; i++) { // 複数点を包含
			if (checkedPoints[i] == null) continue;			
			sheetRect.expand(checkedPoints[i]);
		}						
		NIFData nifData = new NIFData(null, null);
		nifData.setSheetRect(sheetRect);
		// The same value is used for both axes.
		nifData.setScale(scale, scale); // 縦横同じスケール		
		for (int i = 0; i < checkedPoints.length; i++) {
			if (checkedPoints[i] == null) continue;
			// Each point becomes one symbol on the panel's layer and line type. The elevation flag
			// is true only for z above -999.0, so z = -999.0 is written as no elevation and z =
			// 12.5 as valid.
			nifData.addSymbol(layer, 0L, linetype, 
					checkedPoints[i].x, checkedPoints[i].y, 
					checkedPoints[i].z, (checkedPoints[i].z > -999.0)); // 標高が有効か		
		}		
		return nifData; // 作成
	}

	/**
	 * DMデータ保存処理
	 * @param checkedPoints
	 * @param writeFile
	 * @param component
	 * @param noLicense
	 */
	private void saveDmFile(Point3s[] checkedPoints, File writeFile, 
			Component component, boolean noLicense) {
		// Unlike saveNifFile, no progress monitor is spawned here.
		LandReport landReport = appMediator.getLandReport();
		if (checkedPoints == null) {
	    	ErrorLog.println("CheckedWriteAction::saveDmFile null checkedPoints");		
			return; // ファイル保存処理中止
		}								
	    // DM本体書き込み＝DMData生成
	    DMData dmData = createDmData(checkedPoints);
		DMWriter dmWriter = new DMWriter(dmData, false, false, true, true);
	    try {			    		
	    	// The dmf extension is applied to the chosen path before writing.
	    	String writeFileName = StringUtil.appendExtension(writeFile.getAbsolutePath(), "dmf", true);
			// A false return means the write was interrupted, so no success line is reported.
			if (! dmWriter.writeDmFile(writeFileName, 0, landReport, noLicense)) { // case of interrupted
				return; // ファイル保存処理中止
			}			
			landReport.report(Reportable.REPORT, "ファイル["+writeFileName+"]を保存しました"); // ファイル保存完了		
			Util.reportFileInfo(selectedFile, landReport); // ファイル情報出力							
	    			    	
	    } catch (IncorrectFormatException formatEx) { // 外部例外
	    	formatEx.printStackTrace();
	    
	    } catch (ParsingErrorException parseEx) { // 外部例外
	    	parseEx.printStackTrace();
	    	
	    } catch (OutOfMemoryError memoryEx) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
	    }
	}

	/**
	 * DMDataを生成
	 * @param checkedPoints 
	 * @return
	 */
	private DMData createDmData(Point3s[] checkedPoints) {
		// Coordinate system, scale, code and description all come from the DM panel; the same code
		// is used for the group and for every point.
		int system = dmCheckedPanel.getSystem();
		int scale = dmCheckedPanel.getScale();
		int code = dmCheckedPanel.getCode();
		String owner = dmCheckedPanel.getDescription();
		Rect2d sheetRect2d = new Rect2d();		
		
		// 図郭の設定		
		for (int i = 0; i < checkedPoints.length; i++) { // 複数点を包含
			if (checkedPoints[i] == null) continue;
			sheetRect2d.expand(checkedPoints[i]);
		}			
		// The sheet rectangle must be complete before DMData is constructed, because it is passed
		// to the constructor.
		DMData dmData = new DMData(system, scale, code, owner, sheetRect2d);
		// All points go into this single group, which is registered with the data before elements
		// are added.
		DMGroup dmGroup = new DMGroup(code, 1, null, 0, dmData);
		dmData.addGroup1(dmGroup);
						
		// グループへの要素追加
		for (int i = 0; i < checkedPoints.length; i++) {
			if (checkedPoints[i] == null) continue;						
			// The elevation flag follows the NIF rule: valid only when z is above -999.0.
			DMPoint dmPoint = new DMPoint(code, // 点
					checkedPoints[i].x, checkedPoints[i].y, 
					checkedPoints[i].z, (checkedPoints[i].z > -999.0), dmData); // 標高が有効か
			dmGroup.addElement(dmPoint);
		}											
		// Called after every point is added, so the 3D extent it fixes covers all of them.
		dmData.setDataRect3d(); // DMData::rect3dを確定		
		return dmData; // 生成
	}

	
	/**
	 * DXF書き込み: 個別ファイル対応
	 */	
	private void saveDxfFile0(Point3s[] checkedPoints, Polyline3d[] checkedPolylines, 
			Point3s[] confirmPoints, Polyline3d[] confirmPolylines, 
			File writeFile, Component component, boolean noLicense) {
		// Folder chosen: the check list is split by body name and each part goes to its own DXF
		// inside that folder; otherwise one file is written from the arrays already gathered.
		if (writeFile.isDirectory()) {
			// 個別ファイル保存 (フォルダ内にファイル本体名別に保存)
			CheckInfo checkInfoChecked = appMediator.getCheckInfoChecked(); // チェック項目情報(CheckInfo)
			CheckInfo checkInfoConfirm = appMediator.getCheckInfoConfirm(); // 確認済項目情報(CheckInfo)
			// Both lists missing means nothing can be split, so a warning is shown and nothing is
			// written.
			if ((checkInfoChecked == null) && (checkInfoConfirm == null)) {
				appMediator.showWarningDialog(menuName, "リスト項目が見つからず、ファイル別に保存できません"); // 書き込み失敗-警告ダイアログ表示									
				return; // ファイル保存処理中止
			}
			// createDataSet groups only the check list, so each set's confirm CheckInfo stays
			// empty.
			DataSet[] dataSet = createDataSet(checkInfoChecked, checkInfoConfirm); // dataSet
			if ((dataSet == null)|| (dataSet.length == 0)) {
				appMediator.showWarningDialog(menuName, "リストの項目をファイル別に分割できませんで"); // 書き込み失敗-警告ダイアログ表示									
				return; // ファイル保存処理中止
			}
			// Read once for the whole loop; the same flags decide for every set whether it has
			// anything to save.
			boolean isCheckedPoint = dxfCheckedPanel.isCheckedPoint(); // [チェックリスト]の点を保存するか
			boolean isCheckedPolyline = dxfCheckedPanel.isCheckedPolyline(); // [チェックリスト]のポリゴン(ライン)を保存するか
			boolean isConfirmPoint = dxfCheckedPanel.isConfirmPoint(); // [確認リスト]の点を保存するか
			boolean isConfirmPolyline = dxfCheckedPanel.isConfirmPolyline(); // [確認リスト]のポリゴン(ライン)を保存するか
			boolean isSkipOk = dxfCheckedPanel.isSkipOK(); // okをスキップ
			for (int i = 0; i < dataSet.length; i++) {
				// Each set's arrays are rebuilt from its own CheckInfo with the panel's skip-OK
				// setting, independent of the arrays given to this method.
				Point3s[] checkedPoints1 = CheckedList.getPoints(isSkipOk, dataSet[i].checkInfoChecked);
				Polyline3d[] checkedPolylines1 = CheckedList.getPolyline3d(isSkipOk, dataSet[i].checkInfoChecked); // checked	
				Point3s[] confirmPoints1 = CheckedList.getPoints(isSkipOk, dataSet[i].checkInfoConfirm);
				Polyline3d[] confirmPolylines1 = CheckedList.getPolyline3d(isSkipOk, dataSet[i].checkInfoConfirm); // confirm						
				// A file is written only if at least one enabled kind is non-null; an array
				// holding only null entries still passes, and createDxfData then returns null, so
				// saveDxfFile1 shows a warning naming that file.
				if ((isCheckedPoint && (checkedPoints1 != null)) || 
						(isCheckedPolyline && (checkedPolylines1 != null)) ||
						(isConfirmPoint && (confirmPoints1 != null)) || 
						(isConfirmPolyline && (confirmPolylines1 != null))) { // 保存対象がある場合のみ						
					// The file name is the body name plus .dxf; map keys in createDataSet are
					// unique, so no two sets write the same file.
					saveDxfFile1(checkedPoints1, checkedPolylines1, confirmPoints1, confirmPolylines1, 
							new File(writeFile, dataSet[i].bodyName+ ".dxf"), menuName, dxfCheckedPanel,
							true, component, noLicense, appMediator); // ポップアップ警告を出す=true
				}
			}
		} else { // 単独ファイル保存
			saveDxfFile1(checkedPoints, checkedPolylines, confirmPoints, confirmPolylines, 
					writeFile, menuName, dxfCheckedPanel, true, component, noLicense, appMediator); // ポップアップ警告を出す=true
		}
	}
	
	/**
	 * Static so it can be used with any panel and mediator passed in; with showDialog false the
	 * missing-data and out-of-memory cases are reported without dialogs.
	 */
	public static void saveDxfFile1(Point3s[] checkedPoints, Polyline3d[] checkedPolylines, 
			Point3s[] confirmPoints, Polyline3d[] confirmPolylines, File writeFile, 
			String menuName, DXFCheckedPanel dxfCheckedPanel, boolean showDialog, 
			Component component, boolean noLicense, AppMediator appMediator) {	
		LandReport landReport = appMediator.getLandReport();
		// 本体書き込み＝DXFData生成
		DXFData dxfData = createDxfData(checkedPoints, checkedPolylines, confirmPoints, confirmPolylines, dxfCheckedPanel);
		// Null means no enabled content survived the null filtering, so no file is created.
		if (dxfData == null) {
			if (showDialog) {
				appMediator.showWarningDialog(menuName, writeFile.getName()+ "に保存するデータがありません"); // 書き込み失敗-警告ダイアログ表示									
			}				
			return;
		}
		Monitor progressor = null; // Progressbar		
	    try {			    		
			// The monitor follows the DXF data object itself while it writes.
			if (component != null) {
				progressor = new Monitor(dxfData, writeFile.getName());
				progressor.spawn(component);
			}
	    	String writeFilePath = StringUtil.appendExtension(writeFile.getAbsolutePath(), "dxf", true);
			// A false return means the write was interrupted; the success report is skipped.
			if (! dxfData.writeToFile(writeFilePath, null, noLicense, landReport)) { // case of interrupted
				return; // ファイル保存処理中止
			}			
			landReport.report(Reportable.REPORT, "ファイル["+writeFilePath+"]を保存しました"); // ファイル保存完了	
							
	    } catch (IncorrectFormatException formatEx) { // 外部例外			
	    	formatEx.printStackTrace();
	    
	    } catch (ParsingErrorException parseEx) { // 外部例外			
	    	parseEx.printStackTrace();
	    	
	    } catch (OutOfMemoryError memoryEx) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			if (showDialog) {
				appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			}
	    } finally {
		    // Only clears the local reference to the monitor.
		    progressor = null; // progressor close							 		
	    }		
	}	

	/**
	 * DXFDataを生成
	 * @param checkedPoints
	 * @param checkedPolylines
	 * @param confirmPoints
	 * @param confirmPolylines
	 * @param dxfCheckedPanel 
	 * @return 保存対象が無い場合はnull
	 */
	private static DXFData createDxfData(Point3s[] checkedPoints, Polyline3d[] checkedPolylines, 
			Point3s[] confirmPoints, Polyline3d[] confirmPolylines, DXFCheckedPanel dxfCheckedPanel) {
		// Works in two passes: the first computes the bounding box and counts entities, the second
		// adds them to DXFData built from that box. Both passes use the same enable flags and skip
		// the same nulls, so the box covers exactly what is written.
		if (dxfCheckedPanel == null) {
	    	ErrorLog.println("CheckedWriteAction::createDxfData null panel");		
			return null;
		}
		// パネルの入力項目を反映
		boolean isPoint0 = dxfCheckedPanel.isPoint();
		boolean isCircle0 = dxfCheckedPanel.isCircle();
		boolean isRect0 = dxfCheckedPanel.isRectangle();
		boolean isText0 = dxfCheckedPanel.isText();

		double circleRadius = dxfCheckedPanel.getRadius();
		double rectSize = dxfCheckedPanel.getRectSize();
		double textHeight = dxfCheckedPanel.getTextHeight();
        
		boolean isCheckedPoint = dxfCheckedPanel.isCheckedPoint(); // [チェックリスト]の点を保存するか       
        boolean isCheckedPolyline = dxfCheckedPanel.isCheckedPolyline(); // [チェックリスト]のポリゴン(ライン)を保存するか        
        boolean isConfirmPoint = dxfCheckedPanel.isConfirmPoint(); // [確認リスト]の点を保存するか        
        boolean isConfirmPolyline = dxfCheckedPanel.isConfirmPolyline(); // [確認リスト]のポリゴン(ライン)を保存するか
       
        // 空ファイル作成はしない
        Rect3d bounding3d = new Rect3d(); // 以下各図形要素すべてを包含		
        int all = 0; // 対象要素数
        if (isCheckedPoint && (checkedPoints != null)) {
	        for (int i = 0; i < checkedPoints.length; i++) {
	            if (checkedPoints[i] == null) continue;
	            bounding3d.expand(checkedPoints[i], false);			 	
				all++;
	        }
        }
        if (isCheckedPolyline && (checkedPolylines != null)) {
	        for (int i = 0; i < checkedPolylines.length; i++) {
	        	if (checkedPolylines[i] == null) continue;
	        	bounding3d.expand(checkedPolylines[i], false);			 	
				all++;
	        }
        }
        if (isConfirmPoint && (confirmPoints != null)) {
	        for (int i = 0; i < confirmPoints.length; i++) {
	            if (confirmPoints[i] == null) continue;
	            bounding3d.expand(confirmPoints[i], false);			 	
				all++;
	        }
        }
        if (isConfirmPolyline && (confirmPolylines != null)) {
	        for (int i = 0; i < confirmPolylines.length; i++) {
	        	if (confirmPolylines[i] == null) continue;
	        	bounding3d.expand(confirmPolylines[i], false);			 	
				all++;
	        }	        
        }        				
		// Returning null here prevents an empty file; callers treat null as "nothing to save".
		if (all == 0) return null; // don't make file
		
		// 生成
		DXFData dxfData = new DXFData(bounding3d, null, null);
		
		// 保存処理--------------
		if (isCheckedPoint && (checkedPoints != null)) { // 点
	        // Checked points are passed "0" and confirm points "1" in the same argument position;
	        // each point can produce a point, a circle and a square, each added only when its
	        // panel option is on.
	        for (int i = 0; i < checkedPoints.length; i++) {
	            if (checkedPoints[i] == null) continue;				
	            if (isPoint0) {
	            	// 作成点
	            	dxfData.addPoint(checkedPoints[i].x, checkedPoints[i].y, checkedPoints[i].z, 
            				"0", 256, null);
	            }	                
	            if (isCircle0) {
	            	// 円マーク
	            	dxfData.addCircle(checkedPoints[i].x, checkedPoints[i].y, checkedPoints[i].z, 
	            			circleRadius, "0", 256, null);
	            } 
	            if (isRect0) {
	            	// 四角マーク (閉じた5点のポリライン)
	            	Polyline3d rectPolyline = new Polyline3d(5);
	            	rectPolyline.add(checkedPoints[i].x - rectSize / 2.0, checkedPoints[i].y - rectSize / 2.0, checkedPoints[i].z);
	            	rectPolyline.add(checkedPoints[i].x + rectSize / 2.0, checkedPoints[i].y - rectSize / 2.0, checkedPoints[i].z);
	            	rectPolyline.add(checkedPoints[i].x + rectSize / 2.0, checkedPoints[i].y + rectSize / 2.0, checkedPoints[i].z);
	            	rectPolyline.add(checkedPoints[i].x - rectSize / 2.0, checkedPoints[i].y + rectSize / 2.0, checkedPoints[i].z);
	            	rectPolyline.add(checkedPoints[i].x - rectSize / 2.0, checkedPoints[i].y - rectSize / 2.0, checkedPoints[i].z);
	            	dxfData.addPolyline(rectPolyline, "0", 256);
	            }		            	        	        
		        if (isText0) {
		        	// The label is the point's source cast to String; empty or null labels are
		        	// skipped.
		        	String text = (String)checkedPoints[i].getSource(); // 地番値
		        	if ((text != null) && (text.length() > 0)) {
			        	// The prefix uses the array index plus one, with nulls included. For [p,
			        	// null, q], q is labelled "[3] ".
			        	String textPrefix = "[" + (i + 1) + "] ";
			        	dxfData.addText(textPrefix+ text, "STANDARD", 
			        			checkedPoints[i].x, checkedPoints[i].y, checkedPoints[i].z, // (xyz値設定)
			        			textHeight, textHeight, 0.0, false, // 高さ/係数/回転角度/isPaperSpace
			        			"0", 256);
		        	}
		        }	            
	        }
        }
        // Checked polylines are added as they are, with no marks or labels.
        if (isCheckedPolyline && (checkedPolylines != null)) {
	        for (int i = 0; i < checkedPolylines.length; i++) {
	        	if (checkedPolylines[i] == null) continue;
	        	dxfData.addPolyline(checkedPolylines[i], "0");
	        }
        }        
        // Confirm points get the point and circle marks only, with no square, and their labels
        // carry no index prefix.
        if (isConfirmPoint && (confirmPoints != null)) { // 点
	        for (int i = 0; i < confirmPoints.length; i++) {
	            if (confirmPoints[i] == null) continue;	            	            
	            if (isPoint0) {
	            	// 作成点
	            	dxfData.addPoint(confirmPoints[i].x, confirmPoints[i].y, confirmPoints[i].z, 
	            			"1", 256, null);
	            }	                
	            if (isCircle0) {
	            	// 円マーク
	            	dxfData.addCircle(confirmPoints[i].x, confirmPoints[i].y, confirmPoints[i].z, 
	            			circleRadius, "1", 256, null);
	            }     
	            if (isText0) {
		            String text = (String)confirmPoints[i].getSource(); // 地番値
		        	if ((text != null) && (text.length() > 0)) {
			            dxfData.addText(text, "STANDARD", 
			        			confirmPoints[i].x, confirmPoints[i].y, confirmPoints[i].z,
			        			textHeight, textHeight, 0.0, false, // 高さ/係数/回転角度/isPaperSpace
				        		"0", 256);
		        	}
	            }	
	        }
        }
        // Confirm polylines are added as they are, with "1" in the argument where checked
        // polylines pass "0".
        if (isConfirmPolyline && (confirmPolylines != null)) {
	        for (int i = 0; i < confirmPolylines.length; i++) {
	        	if (confirmPolylines[i] == null) continue;
	            dxfData.addPolyline(confirmPolylines[i], "1");
	        }
        }        
		return dxfData; // 作成
	}
	
	/**
	 * TXTファイルを書き込む
	 * @param writeFile
	 */
	private void saveTxtFile(File writeFile) {
		// Writes the checked-list items as text through a buffered print stream.
		LandReport landReport = appMediator.getLandReport();
        // 本体書き込み
        try {
            // The txt extension is applied to the chosen path before the file is opened.
            String writeFileName = StringUtil.appendExtension(writeFile.getAbsolutePath(), "txt", true);
			FileOutputStream file = new FileOutputStream(writeFileName);
			BufferedOutputStream buffered = new BufferedOutputStream(file);
			PrintStream local = new PrintStream(buffered);

	        // [チェックリスト]パネル
			appMediator.printItemsTxtChecked(local);			
			// Closing the PrintStream flushes the BufferedOutputStream, so the success report
			// follows only after the content has reached the file.
			local.close();			 			
			landReport.report(Reportable.REPORT, "ファイル["+writeFileName+"]を保存しました"); // ファイル保存完了
			Util.reportFileInfo(selectedFile, landReport); // ファイル情報出力			
	    			    	
		} catch (FileNotFoundException wfEx1) {
			wfEx1.printStackTrace();
		
		} catch (IncorrectFormatException formatEx) { // 外部例外
			formatEx.printStackTrace();
		    
		} catch (ParsingErrorException parseEx) { // 外部例外
			parseEx.printStackTrace();
		    	
		} catch (OutOfMemoryError memoryEx) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");        	
		}				    					
	}
			
	/**
	 * CSVファイル書き込み: 個別ファイル対応
	 * @param writeFile 
	 */
	private void saveCsvFile0(File writeFile) {
		// Without a panel, OK items are included and the check list is used.
		boolean skipOk = (checkedWritePanel != null)? checkedWritePanel.isSkipOK() : false; // okをスキップ
		boolean isContentChecked = (checkedWritePanel != null)? checkedWritePanel.isContentChecked() : true; // 出力内容(trueなら[チェックリスト], falseなら[確認リスト]) default true

		// Folder chosen: the list selected by the panel is split by body name into one CSV per
		// name; otherwise saveCsvFile1 writes a single file straight from appMediator.
		if (writeFile.isDirectory()) {
			// 個別ファイル保存						
			CheckInfo checkInfo = isContentChecked? 
					appMediator.getCheckInfoChecked() : appMediator.getCheckInfoConfirm(); // チェック項目情報(CheckInfo)
			if (checkInfo == null) {
				appMediator.showWarningDialog(menuName, "リストが見つからず、ファイル別に保存できません"); // 書き込み失敗-警告ダイアログ表示									
				return; // ファイル保存処理中止
			}
			// The chosen list is always passed as the checked argument because createDataSet
			// groups only that one, even when the confirm list was selected.
			CheckInfo checkInfoChecked = checkInfo;
			CheckInfo checkInfoConfirm = null;
			DataSet[] dataSet = createDataSet(checkInfoChecked, checkInfoConfirm); // dataSet
			if ((dataSet == null)|| (dataSet.length == 0)) {
				appMediator.showWarningDialog(menuName, "リストの項目をファイル別に分割できませんで"); // 書き込み失敗-警告ダイアログ表示									
				return; // ファイル保存処理中止
			}
			for (int i = 0; i < dataSet.length; i++) {
				// Each set's items are printed directly through CheckInfo.printItemsCsv; a set
				// without a CheckSet array is skipped.
				CheckSet[] checkSet = dataSet[i].checkInfoChecked.getCheckSet();
				if (checkSet != null) {
					// includeOk is the inverse of the panel's skip-OK setting, and saveCsvFile1
					// turns it back into skipOk.
					saveCsvFile1(new File(writeFile, dataSet[i].bodyName+ ".csv"), checkSet, menuName, 
							checkedWritePanel, true, true, !skipOk, appMediator); // ポップアップ警告を出す=true
				}
			}
		} else {
			// 単独ファイル保存
			saveCsvFile1(writeFile, null, menuName, 
					checkedWritePanel, true, true, !skipOk, appMediator); // ポップアップ警告を出す=true
		}
	}

	/**
	 * Static writer for either a given CheckSet array or, when it is null, the whole check or
	 * confirm list held by appMediator; when no panel is given, format, content, coordinate and
	 * undefined-space options all default to true.
	 */
	public static void saveCsvFile1(File writeFile, CheckSet[] checkSet, String menuName, 
			CheckedWritePanel checkedWritePanel, boolean showDialog, boolean requireCheckSet, boolean includeOk, AppMediator appMediator) {
		LandReport landReport = appMediator.getLandReport();
		boolean isFormatXYZC = (checkedWritePanel != null)? checkedWritePanel.isFormatXYZC() : true; // 出力フォーマット default true
		boolean isContentChecked = (checkedWritePanel != null)? checkedWritePanel.isContentChecked() : true; // 出力内容(trueなら[チェックリスト], falseなら[確認リスト]) default true
		boolean isCoordSurvey = (checkedWritePanel != null)? checkedWritePanel.isCoordSurvey() : true; // 出力座標(trueは平面直角座標)
		boolean isUndefSpace = (checkedWritePanel != null)? checkedWritePanel.isUndefSpace() : true; // 未定義部分の保存処置
		boolean skipOk = ! includeOk; // okをスキップ
		
		// チェック項目情報をチェック
		if (! requireCheckSet && (checkSet==null) && isContentChecked) { // チェックリストコンテント用チェック
			if (! appMediator.hasCheckedItemChecked()) { // [チェックリスト]パネル
				if (showDialog) {
					appMediator.showWarningDialog(menuName, "[チェックリスト]パネルに表示されている項目がありません"); // 警告 						
				}
				return;
			} else if (skipOk && !appMediator.hasCheckedItemCheckedWithoutOk()) { // okをスキップ					
				if (showDialog) {
					appMediator.showWarningDialog(menuName, "[チェックリスト]パネルに表示されている項目でOK以外はありません"); // 警告
				}
				return;
			}
		}
		
		// 保存処理-----------------------------
	    try {
			String writeFileName = StringUtil.appendExtension(writeFile.getAbsolutePath(), "csv", true);
			// Opening the FileOutputStream creates or truncates the target before any item is
			// checked.
			FileOutputStream file = new FileOutputStream(writeFileName);
			BufferedOutputStream buffered = new BufferedOutputStream(file);
			PrintStream printStream = new PrintStream(buffered);
			
			// Stays false in the CheckSet branch and when a list is empty, so only whole-list
			// writes produce the "saved" report line.
			boolean isOutput = false;
			if (checkSet == null) {
				if (isContentChecked) {
					if (appMediator.hasCheckedItemChecked()) {
						appMediator.printItemsCsvChecked(isFormatXYZC, isCoordSurvey, isUndefSpace, skipOk, printStream);
						isOutput = true;
					} else {
						if (showDialog) {
							appMediator.showWarningDialog(menuName, "[チェックリスト]パネルに表示されている項目がありません"); // 警告
						}
					}
				} else { // 確認リストコンテント
					if (appMediator.hasCheckedItemConfirm()) { 						
		        		appMediator.printItemsCsvConfirm(isFormatXYZC, isCoordSurvey, isUndefSpace, skipOk, printStream);
			        	isOutput = true;
					} else {
						if (showDialog) {
							appMediator.showWarningDialog(menuName, "[確認リスト]パネルに表示されている項目がありません"); // 警告
						}
					}	
				}	
			} else { // チェック項目が指定された場合
				// Per-name output: only the given sets are printed, with the same format and skip
				// options as whole-list output.
				CheckInfo.printItemsCsv(checkSet, isFormatXYZC, isCoordSurvey, isUndefSpace, skipOk, printStream);
			}			
			// Closing flushes the buffered stream; it runs even when nothing was printed, leaving
			// an empty file.
			printStream.close();			
			if (isOutput) {
				landReport.report(Reportable.REPORT, "ファイル["+writeFileName+"]を保存しました"); // ファイル保存完了
			}
			
	    } catch (FileNotFoundException wfEx1) {
	    	wfEx1.printStackTrace();
	    
	    } catch (IncorrectFormatException formatEx) { // 外部例外
			formatEx.printStackTrace();
	    
	    } catch (ParsingErrorException parseEx) { // 外部例外
			parseEx.printStackTrace();

	    } catch (OutOfMemoryError memoryEx) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			if (showDialog) {
				appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			}        	
	    }	
	}

	
	/**
	 * 処理ファイルセット作成 ([チェックリスト]の項目をファイル本体名別に分ける)
	 * @param checkInfoChecked [チェックリスト]を出力ファイル別に分ける
	 * @param checkInfoConfirm [確認リスト] (現在は使用しない)
	 * @return 項目が無い場合はnull
	 */
	private DataSet[] createDataSet(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm) {
		// Groups check-list items by the file body name derived from each item. For example, items
		// named A, B and A give two sets, A holding two items and B one. The checkInfoConfirm
		// argument is not grouped.
		HashMap<String, DataSet> map = new HashMap<String, DataSet>();
		
		// 対象: [チェックリスト] if not null	
		if (checkInfoChecked != null) {
			CheckSet[] checkSet = checkInfoChecked.getCheckSet();
			if (checkSet != null) {
				for (int i = 0; i < checkSet.length; i++) {
					// The body name is derived from the item's source and its 3D point; a null
					// result falls back to DEFAULT_NAME.
					String bodyName = appMediator.getFileBodyName(checkSet[i].getSource(), checkSet[i].getPoint3d()); // 地番->本体名称
					if (bodyName == null) bodyName = DEFAULT_NAME;
					DataSet dataSet = map.get(bodyName);
					if (dataSet != null) {
						dataSet.addChecked(checkSet[i]);
					} else {
						// A new set receives its first item through the constructor, and later
						// items with the same name go through addChecked.
						map.put(bodyName, new DataSet(bodyName, checkSet[i], null));
					}
				}
			}
		}
		// Null when the check list is missing or has no items; callers test for both null and zero
		// length.
		if (map.isEmpty()) return null;		
		// HashMap values come back in no fixed order, so the order in which per-name files are
		// written is not defined.
		Object[] obj = map.values().toArray();
		DataSet[] dataSet = new DataSet[obj.length];
		System.arraycopy(obj, 0, dataSet, 0, obj.length);		
		return dataSet;
	}
	
	/**
	 * SHPファイル書き込み: 個別ファイル対応  
	 * @param checkedPoints
	 * @param checkedPolylines
	 * @param confirmPoints
	 * @param confirmPolylines
	 * @param writeFile 
	 */			
	private void saveShpFile0(Point3s[] checkedPoints, Polyline3d[] checkedPolylines, 
			Point3s[] confirmPoints, Polyline3d[] confirmPolylines, 
			File writeFile, Component component, boolean noLicense) {						
		// Mirrors saveDxfFile0 but reads the SHP panel's options and writes .shp files.
		if (writeFile.isDirectory()) {
			// 個別ファイル保存
			CheckInfo checkInfoChecked = appMediator.getCheckInfoChecked(); // チェック項目情報(CheckInfo)
			CheckInfo checkInfoConfirm = appMediator.getCheckInfoConfirm(); // 確認済項目情報(CheckInfo)
			// Both lists missing means nothing can be split, so a warning is shown and nothing is
			// written.
			if ((checkInfoChecked == null) && (checkInfoConfirm == null)) {
				appMediator.showWarningDialog(menuName, "リスト項目が見つからず、ファイル別に保存できません"); // 書き込み失敗-警告ダイアログ表示									
				return; // ファイル保存処理中止
			}
			// Only the check list is grouped here, so each set's confirm CheckInfo stays empty.
			DataSet[] dataSet = createDataSet(checkInfoChecked, checkInfoConfirm); // dataSet
			if ((dataSet == null)|| (dataSet.length == 0)) {
				appMediator.showWarningDialog(menuName, "リストの項目をファイル別に分割できませんで"); // 書き込み失敗-警告ダイアログ表示									
				return; // ファイル保存処理中止
			}
			boolean isCheckedPoint = shpCheckedPanel.isSaveCheckedPoint(); // [チェックリスト]の点を保存するか
			boolean isCheckedPolyline = shpCheckedPanel.isSaveCheckedPolyline(); // [チェックリスト]のポリゴン(ライン)を保存するか
			boolean isConfirmPoint = shpCheckedPanel.isSaveConfirmPoint(); // [確認リスト]の点を保存するか
			boolean isConfirmPolyline = shpCheckedPanel.isSaveConfirmPolyline(); // [確認リスト]のポリゴン(ライン)を保存するか
			// Read once for the whole loop; the same flags decide for every set whether it has
			// anything to save.
			boolean isSkipOk = shpCheckedPanel.isSkipOk(); // okをスキップ
			for (int i = 0; i < dataSet.length; i++) {
				Point3s[] checkedPoints1 = CheckedList.getPoints(isSkipOk, dataSet[i].checkInfoChecked);
				Polyline3d[] checkedPolylines1 = CheckedList.getPolyline3d(isSkipOk, dataSet[i].checkInfoChecked); // checked	
				Point3s[] confirmPoints1 = CheckedList.getPoints(isSkipOk, dataSet[i].checkInfoConfirm);
				Polyline3d[] confirmPolylines1 = CheckedList.getPolyline3d(isSkipOk, dataSet[i].checkInfoConfirm); // confirm						
				// As in the DXF case, a set whose enabled arrays contain only nulls reaches
				// saveShpFile1, which then warns that the file has no data.
				if ((isCheckedPoint && (checkedPoints1 != null)) || 
						(isCheckedPolyline && (checkedPolylines1 != null)) ||
						(isConfirmPoint && (confirmPoints1 != null)) || 
						(isConfirmPolyline && (confirmPolylines1 != null))) { // 保存対象がある場合のみ						
					saveShpFile1(checkedPoints1, checkedPolylines1, confirmPoints1, confirmPolylines1, 
							new File(writeFile, dataSet[i].bodyName+ ".shp"), menuName, shpCheckedPanel,
							true, component, noLicense, appMediator); // ポップアップ警告を出す=true
				}
			}
		} else { // 単独ファイル保存
			saveShpFile1(checkedPoints, checkedPolylines, confirmPoints, confirmPolylines, 
					writeFile, menuName, shpCheckedPanel, true, component, noLicense, appMediator); // ポップアップ警告を出す=true
		}		
	}

	/**
	 * An instance method, because createShpData1 reads the shpCheckedPanel field rather than the
	 * parameter, so the instance's own panel must already exist.
	 */
	public void saveShpFile1(Point3s[] checkedPoints, Polyline3d[] checkedPolylines, 
			Point3s[] confirmPoints, Polyline3d[] confirmPolylines, File writeFile, 
			String menuName, SHPCheckedPanel shpCheckedPanel, boolean showDialog, 
			Component component, boolean noLicense, AppMediator appMediator) {
		LandReport landReport = appMediator.getLandReport();				
		// 本体書き込み＝SHPData生成
		SHPData shpData = createShpData0(checkedPoints, checkedPolylines, 
				confirmPoints, confirmPolylines, shpCheckedPanel, writeFile); // 保存するデータが無い場合はnullが返る
		// Null covers both the case with nothing enabled or present and a null panel; with
		// showDialog true the user gets a warning naming the file.
		if (shpData == null) { 
			if (showDialog) {
				appMediator.showWarningDialog(menuName, writeFile.getName()+ "に保存するデータがありません"); // 書き込み失敗-警告ダイアログ表示									
			}				
			return;
		}
	    // Writing and reporting are left entirely to SHPWriteUtil; this method adds no progress
	    // monitor and no success line.
	    SHPWriteUtil.writeShpFile(shpData, writeFile, landReport, null, noLicense);
	}
	
	/**
	 * 属性値/SHPシェイプを含むSHPDataを生成
	 * @param checkedPoints
	 * @param checkedPolylines
	 * @param confirmPoints
	 * @param confirmPolylines
	 * @param shpCheckedPanel 
	 * @param writeFile
	 * @return 保存対象が無い場合はnull
	 */
	private SHPData createShpData0(Point3s[] checkedPoints, Polyline3d[] checkedPolylines, 
			Point3s[] confirmPoints, Polyline3d[] confirmPolylines, SHPCheckedPanel shpCheckedPanel, File writeFile) {
		// Same two-pass scheme as createDxfData, but it also records whether any points and any
		// polylines are present, because the shape type is chosen from those flags.
		if (shpCheckedPanel == null) {
	    	ErrorLog.println("CheckedWriteAction::createShpData null panel");		
			return null;
		}		
		// パネルの入力項目を反映
		boolean isCheckedPoint = shpCheckedPanel.isSaveCheckedPoint(); // [チェックリスト]の点を保存するか       
        boolean isCheckedPolyline = shpCheckedPanel.isSaveCheckedPolyline(); // [チェックリスト]のポリゴン(ライン)を保存するか        
        boolean isConfirmPoint = shpCheckedPanel.isSaveConfirmPoint(); // [確認リスト]の点を保存するか        
        boolean isConfirmPolyline = shpCheckedPanel.isSaveConfirmPolyline(); // [確認リスト]のポリゴン(ライン)を保存するか
        
        Rect3d bounding3d = new Rect3d(); // 以下各図形要素すべてを包含		
        int all = 0; // 対象要素数
        boolean isHasPoint = false; // 点が含まれるか
        boolean isHasPolyline = false; // ポリラインが含まれるか
        if (isCheckedPoint && (checkedPoints != null)) {
	        for (int i = 0; i < checkedPoints.length; i++) {
	            if (checkedPoints[i] == null) continue;
	            bounding3d.expand(checkedPoints[i], false);			 	
				all++;
				isHasPoint = true;
	        }
        }
        if (isCheckedPolyline && (checkedPolylines != null)) {
	        for (int i = 0; i < checkedPolylines.length; i++) {
	        	if (checkedPolylines[i] == null) continue;
	        	bounding3d.expand(checkedPolylines[i], false);			 	
				all++;
				isHasPolyline = true;					
	        }
        }
        if (isConfirmPoint && (confirmPoints != null)) {
	        for (int i = 0; i < confirmPoints.length; i++) {
	            if (confirmPoints[i] == null) continue;
	            bounding3d.expand(confirmPoints[i], false);			 	
				all++;
				isHasPoint = true;
	        }
        }
        if (isConfirmPolyline && (confirmPolylines != null)) {
	        for (int i = 0; i < confirmPolylines.length; i++) {
	        	if (confirmPolylines[i] == null) continue;
	        	bounding3d.expand(confirmPolylines[i], false);			 	
				all++;
				isHasPolyline = true;
	        }	        
        }        				
		// all > 0 implies that isHasPoint or isHasPolyline is true, so createShpData1 always finds
		// a shape type when called from here.
		if (all == 0) return null; // don't make file
		// 生成
		SHPData shpData = createShpData1(writeFile, isHasPoint, isHasPolyline);		 
		// The name of the extra character column; point records fill it from their source, and
		// polyline records leave it unset.
		String fieldName = shpCheckedPanel.getFieldName(); // 追加属性項目名		
		if (isCheckedPoint && (checkedPoints != null)) { // 点
	        for (int i = 0; i < checkedPoints.length; i++) {
	            if (checkedPoints[i] == null) continue;	            
	            double x = checkedPoints[i].x;
	            double y = checkedPoints[i].y;
	            double z = checkedPoints[i].z;	
	            String source = (String)checkedPoints[i].getSource(); // 地番値
	            // One record per point, with its coordinates also stored as text attributes
	            // formatted to SHP_DECIMAL_PLACE digits.
	            SHPRecord shpRecord = shpData.createNewRecord();
	            shpRecord.setAttributeString(SHP_FIELD_NAME_X, Fmt.fmt(x, SHP_DECIMAL_PLACE)); // 属性項目の値
	            shpRecord.setAttributeString(SHP_FIELD_NAME_Y, Fmt.fmt(y, SHP_DECIMAL_PLACE)); // 属性項目の値
	            shpRecord.setAttributeString(SHP_FIELD_NAME_Z, Fmt.fmt(z, SHP_DECIMAL_PLACE)); // 属性項目の値
	            if (source != null) shpRecord.setAttributeString(fieldName, source); // 属性項目の値
	            shpRecord.addElement(new SHPPoint(x, y, z, true, true, shpRecord));
	            shpData.addRecord(shpRecord);
	        }
        }
        if (isCheckedPolyline && (checkedPolylines != null)) {
	        for (int i = 0; i < checkedPolylines.length; i++) {
	        	if (checkedPolylines[i] == null) continue;
	        	// The polyline is cloned so the record holds its own copy; its X, Y and Z
	        	// attributes come from the first vertex only.
	        	Polyline3d polylineClone = (Polyline3d)checkedPolylines[i].clone();
	        	double x = polylineClone.getFirstPoint().x;
	        	double y = polylineClone.getFirstPoint().y;
	        	double z = polylineClone.getFirstPoint().z;	      
	            SHPRecord shpRecord = shpData.createNewRecord();
	            shpRecord.setAttributeString(SHP_FIELD_NAME_X, Fmt.fmt(x, SHP_DECIMAL_PLACE)); // 属性項目の値
	            shpRecord.setAttributeString(SHP_FIELD_NAME_Y, Fmt.fmt(y, SHP_DECIMAL_PLACE)); // 属性項目の値
	            shpRecord.setAttributeString(SHP_FIELD_NAME_Z, Fmt.fmt(z, SHP_DECIMAL_PLACE)); // 属性項目の値
	            shpRecord.addElement(new SHPPolyline(polylineClone, true, true, shpRecord));
	            shpData.addRecord(shpRecord);
	        }
        }
        // Confirm points are written exactly like checked points, so the two lists cannot be told
        // apart in the SHP output.
        if (isConfirmPoint && (confirmPoints != null)) { // 点
	        for (int i = 0; i < confirmPoints.length; i++) {
	            if (confirmPoints[i] == null) continue;	            
	            double x = confirmPoints[i].x;
	            double y = confirmPoints[i].y;
	            double z = confirmPoints[i].z;	
	            String source = (String)confirmPoints[i].getSource(); // 地番値
	            SHPRecord shpRecord = shpData.createNewRecord();
	            shpRecord.setAttributeString(SHP_FIELD_NAME_X, Fmt.fmt(x, SHP_DECIMAL_PLACE)); // 属性項目の値
	            shpRecord.setAttributeString(SHP_FIELD_NAME_Y, Fmt.fmt(y, SHP_DECIMAL_PLACE)); // 属性項目の値
	            shpRecord.setAttributeString(SHP_FIELD_NAME_Z, Fmt.fmt(z, SHP_DECIMAL_PLACE)); // 属性項目の値
	            if (source != null) shpRecord.setAttributeString(fieldName, source); // 属性項目の値	
	            shpRecord.addElement(new SHPPoint(x, y, z, true, true, shpRecord));
	            shpData.addRecord(shpRecord);
	        }
        }
        // Confirm polylines are written exactly like checked polylines, using a clone and
        // first-vertex attributes.
        if (isConfirmPolyline && (confirmPolylines != null)) {
	        for (int i = 0; i < confirmPolylines.length; i++) {
	        	if (confirmPolylines[i] == null) continue;
	        	Polyline3d polylineClone = (Polyline3d)confirmPolylines[i].clone();
	        	double x = polylineClone.getFirstPoint().x;
	        	double y = polylineClone.getFirstPoint().y;
	        	double z = polylineClone.getFirstPoint().z;	            
	            SHPRecord shpRecord = shpData.createNewRecord();
	            shpRecord.setAttributeString(SHP_FIELD_NAME_X, Fmt.fmt(x, SHP_DECIMAL_PLACE)); // 属性項目の値
	            shpRecord.setAttributeString(SHP_FIELD_NAME_Y, Fmt.fmt(y, SHP_DECIMAL_PLACE)); // 属性項目の値
	            shpRecord.setAttributeString(SHP_FIELD_NAME_Z, Fmt.fmt(z, SHP_DECIMAL_PLACE)); // 属性項目の値
	            shpRecord.addElement(new SHPPolyline(polylineClone, true, true, shpRecord));
	            shpData.addRecord(shpRecord);
	        }
        }
		return shpData;  
	}
	
	/**
	 * 属性項目定義を含むSHPDataを生成
	 * @param writeFile
	 * @param isHasPoint 点が含まれるか
	 * @param isHasPolyline ポリラインが含まれるか
	 * @return シェープのタイプが特定できない場合はnull
	 */
	private SHPData createShpData1(File writeFile, boolean isHasPoint, boolean isHasPolyline) {		
		// Defines four columns: X and Y numeric with length 12, Z numeric with length 8, all with
		// 3 decimals, then one character column whose name and length come from the panel.
		LandReport landReport = appMediator.getLandReport();
		// 追加属性項目定義
		int fieldCount = 4; // 属性項目数		
		String[] fieldNames =  new String[fieldCount];
		char[] fieldTypes = new char[fieldCount];
		int[] fieldLength = new int[fieldCount];
		int[] fieldDecimal = new int[fieldCount]; // 少数点以下のけた数		
		int fieldIndex = 0; 

		fieldNames[fieldIndex] = SHP_FIELD_NAME_X;
		fieldTypes[fieldIndex] = 'N'; // Numerical
		fieldLength[fieldIndex] = 12;
		fieldDecimal[fieldIndex] = 3; // decimalPlace
		fieldIndex++;
		fieldNames[fieldIndex] = SHP_FIELD_NAME_Y; 
		fieldTypes[fieldIndex] = 'N'; // Numerical
		fieldLength[fieldIndex] = 12;
		fieldDecimal[fieldIndex] = 3; // decimalPlace
		fieldIndex++;	
		fieldNames[fieldIndex] = SHP_FIELD_NAME_Z; 
		fieldTypes[fieldIndex] = 'N'; // Numerical
		fieldLength[fieldIndex] = 8;
		fieldDecimal[fieldIndex] = 3; // decimalPlace
		fieldIndex++;				
		// パネルで指定された追加属性項目
		fieldNames[fieldIndex] = shpCheckedPanel.getFieldName();
		fieldTypes[fieldIndex] = 'C'; // Character
		// The panel computes this length and may write to the report while doing so.
		fieldLength[fieldIndex] = shpCheckedPanel.getFieldLength(landReport);
		fieldDecimal[fieldIndex] = 0; // decimalPlace
		fieldIndex++;		
			
		// シェープのタイプ
		int shapeType = 0;
		// Points take priority: any point gives a Point or PointZ file even when polylines are
		// also present, and the panel's 3D elevation option selects the Z variant.
		if (isHasPoint) {
			if (shpCheckedPanel.isElevation3D()) {
				shapeType = 11; // PointZ
			} else {
				shapeType = 1; // Point
			}
		} else if (isHasPolyline) {
			if (shpCheckedPanel.isElevation3D()) {
				shapeType = 13; // PolyLineZ
			} else {
				shapeType = 3; // PolyLine
			}			
		} else {
	    	// Reached only when neither flag is set; the warning is reported and null is returned.
	    	landReport.report(Reportable.WARNING, "保存するシェープのタイプが特定できません");		
	    	ErrorLog.println("CheckedWriteAction::createShpData1 cannot def shape type");		
			return null; 
		}
		
		SHPData shpData = new SHPData(shapeType, 
				writeFile.getName(), writeFile.getAbsolutePath(),
				fieldNames, fieldTypes, fieldLength, fieldDecimal,
				null, null,
				landReport);
		// Called before createShpData0 adds any records to the returned data.
		shpData.setEditable();
		return shpData;		
	}

	/**
	 * TXT保存用ファイルフィルタ
	 */
	class TxtFileFilter extends FileFilter { 	
		
		/**
		 * The extension compared in lower case by accept.
		 */
		static final String dmExtension = "txt";

		/**
		 * ディレクトリと拡張子txtのファイルを受け付ける
		 */
		@Override
		public boolean accept(File f) {
			// Directories are accepted so the user can browse through folders in the chooser.
			if (f.isDirectory()) return true;		
			String s = f.getName();
			// The extension needs a dot that is neither the first nor the last character. "a.txt"
			// and "A.TXT" are accepted, while ".txt" (dot at index 0) and "a." (nothing after the
			// dot) are rejected.
			int i = s.lastIndexOf('.');
			if ((i > 0) && (i < s.length() - 1)) { 
				String extension = s.substring(i + 1).toLowerCase(); // 拡張子 (大文字小文字を区別しない)
				if (extension.equals(TxtFileFilter.dmExtension)) { 
					return true; 
				} else {
					return false;
				}
			}
			return false;
		}

		@Override
		public String getDescription() {
			// The text shown for this filter in the chooser's file type list.
			return "テキスト (*.txt)";
		}
	}
	
	/**
	 * 個別ファイル出力時に使うファイル本体名別の項目集合
	 */
	private class DataSet {
		/**
		 * The key under which createDataSet grouped the items, and the base name of the output
		 * file.
		 */
		String bodyName; // ファイル本体名
	    /**
	     * Both lists are created together with the set, so per-set code can pass them to
	     * CheckedList without null checks; createDataSet fills only the checked one.
	     */
	    final CheckInfo checkInfoChecked = new CheckInfo(1000);
	    final CheckInfo checkInfoConfirm = new CheckInfo(1000);
		/**
		 * Either CheckSet may be null, in which case its list simply starts empty.
		 */
		DataSet(String name, CheckSet checkSetChecked, CheckSet checkSetConfirm) {
			bodyName = name;
			if (checkSetChecked != null) checkInfoChecked.addInfo(checkSetChecked);
			if (checkSetConfirm != null) checkInfoConfirm.addInfo(checkSetConfirm);
		}					
		void addChecked(CheckSet checkSetChecked) {
			checkInfoChecked.addInfo(checkSetChecked);
		}					
		void addConfirm(CheckSet checkSetConfirm) {
			checkInfoConfirm.addInfo(checkSetConfirm);
		}				
	}		
}
