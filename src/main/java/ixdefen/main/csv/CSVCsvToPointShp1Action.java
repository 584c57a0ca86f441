/*
 * Converts delimited text point files (csv, txt or dat) into a point shapefile, a shapefile of
 * rectangles around each point, and a KML/KMZ file, for one input file or for every matching file
 * in a folder. processDialog gathers the settings in a dialog that is created once and kept in a
 * field; every later step reads that dialog, so processDialog must have run before process00.
 * Control then flows process00 → process01 → process02, which resolves input and output paths,
 * then process03 per input file, which reads the points. process04 derives the DBF field layout
 * and writes the outputs, process05 fills the shapefile records, and processReport logs the
 * smallest point spacing.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.DBFDataUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;

/*******************************************************************************
 * CSVファイルのポイントをシェープファイル（ポイント・ポリゴン）や
 * KML・KMZファイルに変換する
 *******************************************************************************/
public class CSVCsvToPointShp1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Used as the name passed to the superclass, as the confirm-dialog title and as the dialog
	 * title.
	 */
	private static final String MENU_NAME = "CSVをポイントのシェープに変換(BL)";
	/**
	 * Pairs of header text and a shorter replacement; process04 uses the second entry when a
	 * header longer than 10 bytes equals the first entry exactly, and clips every other long
	 * header byte-wise instead.
	 */
	private static final String[][] FIELD_NAME_TABLE = {
		{"浸水深（m）", "浸水深(m)"},
		{"地盤高（TP.m）", "地盤高(m)"},
		{"地盤高(TP.m)", "地盤高(m)"},
		{"浸水位（TP.m）", "浸水位(m)"},
	};
	/**
	 * Caps how many leading points processReport compares; its pairwise scan is quadratic, so
	 * 100000 points already means about 5 billion pair checks.
	 */
	private static final int COUNT_100000 = 100000;

	/**
	 * ダイアログ
	 */
	private CSVCsvToPointShp1Dialog csvCsvToPointShp1Dialog;

	/**********************************************************************
	 * コンストラクタ
	 * @param hasLicense      ライセンスがある場合はtrue, それ以外はfalse
	 * @param appMediator     アプリ・メディエータ
	 **********************************************************************/
	public CSVCsvToPointShp1Action(boolean hasLicense, AppMediator appMediator) {
		// MENU_NAME, the license flag and the mediator go to the superclass; hasLicense and
		// appMediator are read from it throughout this class.
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**********************************************************************
	 * ダイアログを表示し、ダイアログの入力を変数に設定する
	 * @return 処理に成功した場合true, 失敗した場合(キャンセルされたなど)falseが返る
	 **********************************************************************/
	@Override
	public boolean processDialog() {
		// ライセンスがない場合は続けるか確認する
		if (!hasLicense) {
			String message = "ライセンスが設定されていないので、一部のデータが保存されません";
			// Without a license the user may still continue, but declining ends the command before
			// the dialog opens.
			if (!appMediator.showConfirmDialog(MENU_NAME, message)) {
				return false;
			}
		}

		// メインフレーム
		LandFrame mainFrame = appMediator.getLandFrame();

		// ダイアログ
		if (csvCsvToPointShp1Dialog == null) {
			// The dialog is built, packed and centered only on first use; later calls reuse it and
			// re-run initialize only.
			csvCsvToPointShp1Dialog =
				new CSVCsvToPointShp1Dialog(MENU_NAME, appMediator);
			csvCsvToPointShp1Dialog.initialize();
			csvCsvToPointShp1Dialog.pack();
			csvCsvToPointShp1Dialog.setLocationToCenter(mainFrame);
		} else {
			csvCsvToPointShp1Dialog.initialize();
		}
		csvCsvToPointShp1Dialog.setVisible(true);
		// ダイアログでOKかCANCELか判定する（CANCELの場合はfalseが返る）
		if (!csvCsvToPointShp1Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**********************************************************************
	 * 処理０に分岐させる
	 * @param param1 チェック情報
	 * @param param2 チェック情報
	 * @param param3 範囲
	 * @return 処理に成功した場合true, 失敗した場合falseが返る
	 **********************************************************************/
	@Override
	public boolean process00(
		CheckInfo param1, CheckInfo param2, Rect3d param3
	) {
		// 処理１に分岐
		process01(param1, param2, param3);

		// Returns true whether or not anything was written; problems show up only as warning
		// dialogs and report lines.
		return true;
	}

	/**********************************************************************
	 * 処理１としてポイントの並び方をログに出力し、処理２に分岐する
	 * @param chk1 チェック情報
	 * @param chk2 チェック情報
	 * @param rect 範囲
	 **********************************************************************/
	private void process01(
		CheckInfo chk1, CheckInfo chk2, Rect3d rect
	) {
		// ポイントは東西・南北に等間隔に並んでいるか
		boolean pointsArrangementRegular =
			csvCsvToPointShp1Dialog.isPointsArrangementRegular();
		// The same flag is read again in process05, where it decides whether rectangle centers are
		// rounded.
		landReport.report(Reportable.REPORT,
			"ポイントは東西・南北に等間隔に並んでいる（隣接した長方形を構成す" +
			"る = " + pointsArrangementRegular);

		// 処理２に分岐（読み込み・書き込み・変換）
		process02(chk1, chk2, rect);
	}

	/**********************************************************************
	 * 処理２として読み込み・書き込み・変換を行う
	 * @param chk1 チェック情報
	 * @param chk2 チェック情報
	 * @param rect 範囲
	 **********************************************************************/
	public void process02(
		CheckInfo chk1, CheckInfo chk2, Rect3d rect
	) {
		// フォルダ指定の場合
		if (!csvCsvToPointShp1Dialog.isFileOrFolderFile()) {
			// 入力フォルダの取得
			String opeFolder = csvCsvToPointShp1Dialog.getOpenCsv();
			// 存在チェック
			if (opeFolder == null || opeFolder.length() == 0) {
				// Folder mode: every check below shows a warning and returns before any output is
				// touched.
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			// フォルダ存在チェック
			File fol = new File(opeFolder);
			if (!fol.exists()) {
				appMediator.showWarningDialog(
					"フォルダ[" + opeFolder + "]がありません");
				return;
			}
			if (!fol.isDirectory()) {
				appMediator.showWarningDialog(
					"フォルダ[" + opeFolder + "]はフォルダではありません");
				return;
			}
			// 中のファイル一覧
			File[] files = fol.listFiles();
			// File.listFiles gives null on an I/O error or a non-directory, so both null and an
			// empty folder end here.
			if (files == null || files.length == 0) {
				appMediator.showWarningDialog(
					"フォルダ[" + opeFolder + "]にファイルがありません");
				return;
			}

			// ログ
			landReport.report(Reportable.REPORT,
				"入力フォルダ " + fol.getAbsolutePath());

			// 既定の拡張子 csv
			String format_ext = "csv";
			// 拡張子 csv
			if (csvCsvToPointShp1Dialog.isFormatCsv()) {
				// The three format checks run csv, txt, dat in turn and each overwrites the last,
				// so if more than one is set dat wins over txt; with none set csv stays.
				format_ext = "csv";
			}
			// 拡張子 txt
			if (csvCsvToPointShp1Dialog.isFormatTxt()) {
				format_ext = "txt";
			}
			// 拡張子 dat
			if (csvCsvToPointShp1Dialog.isFormatDat()) {
				format_ext = "dat";
			}
			// 対象のファイルを探す
			ArrayList<File> opeFiles = new ArrayList<>(files.length);
			// Keeps the entries whose names have the chosen extension, as judged by
			// StringUtil.isSameExtension.
			for (int i = 0; i < files.length; i++) {
				if (StringUtil.isSameExtension(
					files[i].getName(), format_ext)) {
					opeFiles.add(files[i]);
				}
			}
			if (opeFiles.isEmpty()) {
				appMediator.showWarningDialog(
					"フォルダ[" + opeFolder + "]には拡張子" + format_ext +
					"のファイルがありません");
				return;
			}
			// Copies the list into a typed File array for the per-file loop.
			Object[] opeObjs = opeFiles.toArray();
			File[] opeFileList = new File[opeObjs.length];
			System.arraycopy(opeObjs, 0, opeFileList, 0, opeObjs.length);

			// シェープファイル・ポイントのフォルダ
			File shpPntFol = null;
			String shpPntFolStr = csvCsvToPointShp1Dialog.getSaveShpPoint();
			// An unset or empty point-folder setting leaves shpPntFol null, so no point shapefiles
			// are written; a set but missing folder stops the whole batch before any file is read.
			if (shpPntFolStr != null && shpPntFolStr.length() > 0) {
				shpPntFol = new File(shpPntFolStr);
				if (!shpPntFol.exists()) {
					landReport.report(Reportable.WARNING,
						"シェープファイル保存フォルダ" +shpPntFol.getAbsolutePath()+
						"がありません");
					return;
				}
			}
			// シェープファイル・ポリゴンのフォルダ
			File shpPolFol = null;
			String shpPolFolStr = csvCsvToPointShp1Dialog.getSaveShpPolygon();
			if (shpPolFolStr != null && shpPolFolStr.length() > 0) {
				shpPolFol = new File(shpPolFolStr);
				if (!shpPolFol.exists()) {
					landReport.report(Reportable.WARNING,
						"シェープファイル保存フォルダ" + shpPolFol.getAbsolutePath() +
						"がありません");
					return;
				}
			}
			// KML・KMZファイルのフォルダ
			File kmlFol = null;
			String kmlFolStr = csvCsvToPointShp1Dialog.getSaveKml();
			if (kmlFolStr != null && kmlFolStr.length() > 0) {
				kmlFol = new File(kmlFolStr);
				if (!kmlFol.exists()) {
					landReport.report(Reportable.WARNING,
						"KML・KMZファイル保存フォルダ" + kmlFol.getAbsolutePath() +
						"がありません");
					return;
				}
			}

			// Each input keeps its base name in every output folder, e.g. a.csv gives a.shp for
			// the point and polygon folders and a.kmz for the KML folder; a null folder gives a
			// null file, which later steps skip.
			for (int i = 0; i < opeFileList.length; i++) {
				// シェープファイル名の作成
				String shpFileName = StringUtil.getChangedExtension(
					opeFileList[i].getName(), "shp");
				String kmzFileName = StringUtil.getChangedExtension(
					opeFileList[i].getName(), "kmz");
				// 出力ファイルの指定
				File shpPntFile = shpPntFol != null ?
					new File(shpPntFol, shpFileName) : null;
				File shpPolFile = shpPolFol != null ?
					new File(shpPolFol, shpFileName) : null;
				File kmlFile = kmlFol != null ?
					new File(kmlFol, kmzFileName) : null;
				// （詳細）読み込み・書き込み・変換
				process03(
					opeFileList[i], shpPntFile, shpPolFile, kmlFile, chk2, rect);
				// 明示的にガーベージコレクション
				System.gc();
				// メモリ使用状況の表示
				appMediator.updateMemoryStatus();
			}
		} else {
			// 入力ファイルの取得
			String opeFile = csvCsvToPointShp1Dialog.getOpenCsv();
			// 存在チェック
			if (opeFile == null || opeFile.length() == 0) {
				// File mode: the output paths are taken as typed, with only the extension
				// completed; their folders are not checked here.
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			// ファイル存在チェック
			File ope = new File(opeFile);
			if (!ope.exists()) {
				appMediator.showWarningDialog(
					"ファイル[" + opeFile + "]がありません");
				return;
			}
			if (!ope.isFile()) {
				appMediator.showWarningDialog(
					"ファイル[" + opeFile + "]はファイルではありません");
				return;
			}

			// ログ
			landReport.report(Reportable.REPORT,
				"入力ファイル " + ope.getAbsolutePath());

			// シェープファイル・ポイントのファイル
			File shpPntFile = null;
			String shpPntFileStr = csvCsvToPointShp1Dialog.getSaveShpPoint();
			if (shpPntFileStr != null && shpPntFileStr.length() > 0) {
				// 出力ファイルの準備（拡張子の補完）
				if (!StringUtil.isSameExtension(shpPntFileStr, "shp")) {
					// A name like out becomes out.shp; a name already ending in shp is used
					// unchanged.
					shpPntFileStr += ".shp";
				}
				shpPntFile = new File(shpPntFileStr);
				// ログ
				landReport.report(Reportable.REPORT,
					"出力ファイル " + shpPntFile.getAbsolutePath());
			}
			// シェープファイル・ポリゴンのファイル
			File shpPolFile = null;
			String shpPolFileStr = csvCsvToPointShp1Dialog.getSaveShpPolygon();
			if (shpPolFileStr != null && shpPolFileStr.length() > 0) {
				// 出力ファイルの準備（拡張子の補完）
				if (!StringUtil.isSameExtension(shpPolFileStr, "shp")) {
					shpPolFileStr += ".shp";
				}
				shpPolFile = new File(shpPolFileStr);
				// ログ
				landReport.report(Reportable.REPORT,
					"出力ファイル " + shpPolFile.getAbsolutePath());
			}
			// KML・KMZファイル
			File kmlFile = null;
			String kmlFileStr = csvCsvToPointShp1Dialog.getSaveKml();
			if (kmlFileStr != null && kmlFileStr.length() > 0) {
				// 出力ファイルの準備（拡張子の補完）
				if (!StringUtil.isSameExtension(kmlFileStr, "kml") &&
					!StringUtil.isSameExtension(kmlFileStr, "kmz")) {
					// Either kml or kmz is kept as given; any other name, such as out, gets .kmz
					// appended.
					kmlFileStr += ".kmz";
				}
				kmlFile = new File(kmlFileStr);
				// ログ
				landReport.report(Reportable.REPORT,
					"出力ファイル " + kmlFile.getAbsolutePath());
			}

			// （詳細）読み込み・書き込み・変換
			process03(ope, shpPntFile, shpPolFile, kmlFile, chk2, rect);
		}
	}

	/**********************************************************************
	 * （詳細）読み込み・書き込み・変換を行う
	 * @param ope        入力ファイル
	 * @param shpPntFile シェープファイル・ポイント
	 * @param shpPolFile シェープファイル・ポリゴン
	 * @param kmlFile    KML・KMZファイル
	 * @param chk2       チェック情報
	 * @param rect       範囲
	 **********************************************************************/
	private void process03(
		File ope,              // 入力ファイル
		File shpPntFile,       // シェープファイル・ポイント
		File shpPolFile,       // シェープファイル・ポリゴン
		File kmlFile,          // KML・KMZファイル
		CheckInfo chk2,        // チェック情報
		Rect3d rect            // 範囲
	) {

		// メッセージの設定
		measureString0 = "リード " + ope.getAbsolutePath();

		// ファイル読み込み
		Point3s[] pointArray = TXTReadPointUtil.readPointFile0(
			ope,                                             // 入力ファイル
			csvCsvToPointShp1Dialog.getCoordBLL(),
			csvCsvToPointShp1Dialog.getCoordBLB(),
			-1,
			true,
			0.0,
			csvCsvToPointShp1Dialog.getHeaderRow(),          // ヘッダー行数
			this,
			landReport);                                     // ログ
		// A null read result ends this input with no outputs and no spacing report; in folder mode
		// process02 goes on to the next file.
		if (pointArray == null) {
			return;
		}

		// 読み込み・書き込み・変換
		process04(ope, pointArray, shpPntFile, shpPolFile, kmlFile, chk2);

		// 全体ログ
		processReport(pointArray);
		// Runs after the spacing summary so the report view shows its last lines.
		appMediator.showReportLastRow();
	}

	/**********************************************************************
	 * 処理４としてシェープファイル・KML・KMZファイルの作成と書き込みを行う
	 * @param ope        入力ファイル
	 * @param pointArray 読み込まれたポイント
	 * @param shpPntFile シェープファイル・ポイント
	 * @param shpPolFile シェープファイル・ポリゴン
	 * @param kmlFile    KML・KMZファイル
	 * @param chk2       チェック情報
	 **********************************************************************/
	private void process04(
		File ope,
		Point3s[] pointArray,  // 読み込まれたポイント
		File shpPntFile,       // シェープファイル・ポイント
		File shpPolFile,       // シェープファイル・ポリゴン
		File kmlFile,          // KML・KMZファイル
		CheckInfo chk2         // チェック情報
	) {
		
		// ヘッダーの読み込み
		String[] fieldNameT = null;
		// The header is read only when the dialog says there is at least one header row, and is
		// split with the same parser as the data rows.
		if (csvCsvToPointShp1Dialog.getHeaderRow() > 0) {
			String header = TXTFileUtil.readTxtFileHeader(ope, landReport);
			fieldNameT = StringUtil.parseStandard(header);
		}
		// Without usable headers the widest row sets the column count and columns are named 1, 2,
		// …; e.g. rows of 3 and 5 values give five fields named 1 to 5.
		if (fieldNameT == null || fieldNameT.length == 0) {
			// 列名が得られない場合は列数を探して列名とする
			int columnCount = 0;
			for (int i = 0; i < pointArray.length; i++) {
				String str = (String) pointArray[i].getSource();
				String[] strA = StringUtil.parseStandard(str);
				if (strA != null && strA.length > columnCount) {
					columnCount = strA.length;
				}
			}
			if (columnCount > 0) {
				fieldNameT = new String[columnCount];
				for (int i = 0; i < fieldNameT.length; i++) {
					fieldNameT[i] = Integer.toString(i + 1);
				}
			}
		}
		// Reached when no header was read and no row could be parsed; nothing is written for this
		// input, KML included.
		if (fieldNameT == null || fieldNameT.length == 0) {
			landReport.report(Reportable.WARNING,
				ope.getAbsolutePath() + "　列数が特定できません");
			return;
		}

		for (int i = 0; i < fieldNameT.length; i++) {
			Chk.wrt("CSVCsvToPointShp1Action::process04 fieldName0[" +
			i + "]=[" + fieldNameT[i] + "]");
		}

		// ヘッダーの値から変換したもの（10バイトを超える名前は置換または切り詰め）
		String[] fieldNameK = new String[fieldNameT.length];
		for (int i = 0; i < fieldNameT.length; i++) {
			// getBytes uses the platform default charset, so whether a header exceeds 10 bytes
			// depends on it; in UTF-8 each kana or kanji counts 3 bytes, so four of them already
			// exceed the limit.
			byte[] bt = fieldNameT[i].getBytes();
			if (bt.length > 10) {
				boolean fnd = false;
				for (int j = 0; j < FIELD_NAME_TABLE.length; j++) {
					// Only an exact match uses the table; any other long name falls through to
					// clipping.
					if (fieldNameT[i].compareTo(FIELD_NAME_TABLE[j][0]) == 0) {
						fieldNameK[i] = FIELD_NAME_TABLE[j][1];
						fnd = true;
						break;
					}
				}
				if (!fnd) {
					// Keeps the longest run of whole characters that fits in 10 bytes of the
					// same default charset.
					fieldNameK[i] = DBFDataUtil.clipBytes(fieldNameT[i], 10);
				}
			} else {
				// Names of 10 bytes or fewer are used as they are.
				fieldNameK[i] = fieldNameT[i];
			}
		}

		for (int i = 0; i < fieldNameK.length; i++) {
			Chk.wrt("CSVCsvToPointShp1Action::process04 fieldName1[" +
			i + "]=[" + fieldNameK[i] + "]");
		}

		// データ型
		char[] fieldType = new char[fieldNameT.length];
		// Every column starts as numeric 'N' and becomes character 'C' as soon as any row holds a
		// non-numeric value there; it never switches back.
		for (int i = 0; i < fieldType.length; i++) {
			fieldType[i] = 'N';
		}
		for (int i = 0; i < pointArray.length; i++) {
			String val0 = (String) pointArray[i].getSource();
			String[] val = StringUtil.parseStandard(val0);
			if (val == null) {
				continue;
			}
			for (int j = 0; j < val.length; j++) {
				if (j >= fieldType.length) {
					break;
				}
				// Null tokens leave the type unchanged, and tokens past the last field are
				// ignored.
				if (val[j] != null) {
					if (!StringUtil.isNumber(val[j])) {
						fieldType[j] = 'C';
					}
				}
			}
		}
		
		// フィールド長・小数部長の取得
		int[] fieldLength = new int[fieldNameK.length];
		int[] decimalLength = new int[fieldNameT.length];
		// Field length is the longest token in characters, at least 1.
		for (int i = 0; i < fieldLength.length; i++) {
			fieldLength[i] = 1;
		}
		for (int i = 0; i < pointArray.length; i++) {
			String val0 = (String) pointArray[i].getSource();
			String[] val = StringUtil.parseStandard(val0);
			if (val == null) {
				continue;
			}
			for (int j = 0; j < val.length; j++) {
				if (j >= fieldLength.length) {
					break;
				}
				if (val[j] == null) {
					continue;
				}
				if (val[j].length() > fieldLength[j]) {
					fieldLength[j] = val[j].length();
				}
				// Decimal places are tracked only for columns that stayed 'N', which is why the
				// type scan must finish first; e.g. tokens 1.5 and 12.25 in a numeric column give
				// length 5 and, from StringUtil.getDecimalPlace, the larger decimal count.
				if (fieldType[j] == 'N') {
					int decPnt = StringUtil.getDecimalPlace(val[j]);
					if (decPnt > decimalLength[j]) {
						decimalLength[j] = decPnt;
					}
				}
			}
		}

		for (int i = 0; i < fieldNameK.length; i++) {
			Chk.wrt("CSVCsvToPointShp1Action::process04 fieldName1[" +
			i + "]=[" + fieldNameK[i] + "] fieldLength=" + fieldLength[i] +
			" decimalLength=" + decimalLength[i]);
		}
		

		// ダミー
		int[] shpFirstL = new int[fieldNameT.length];
		int[] shpFirstP = new int[fieldNameT.length];
		
		// ポイントのシェープファイルの準備
		SHPData shpPoints = null;
		// Built only when a point output was chosen; both shapefiles share the same field names,
		// types, lengths and decimals.
		if (shpPntFile != null) {
			shpPoints = new SHPData(
				1,
				shpPntFile.getName(),
				shpPntFile.getAbsolutePath(),
				fieldNameK, fieldType, fieldLength,
				decimalLength, shpFirstL, shpFirstP,
				appMediator.getLandReport()
			);
			shpPoints.setEditable();
		}

		// ポリゴンのシェープファイルの準備
		SHPData shpPolygon = null;
		if (shpPolFile != null) {
			shpPolygon = new SHPData(
				5,
				shpPolFile.getName(),
				shpPolFile.getAbsolutePath(),
				fieldNameK, fieldType, fieldLength,
				decimalLength, shpFirstL, shpFirstP,
				appMediator.getLandReport()
			);
			shpPolygon.setEditable();
		}

		// シェープファイルの追加
		process05(pointArray, fieldNameK.length, shpPoints, shpPolygon);

		// ポイントのシェープファイル書き込み
		if (shpPntFile != null) {
			// A file is written only when at least one live record exists; without a license the
			// writer is asked to add a watermark.
			int recCount = shpPoints.getRecordCountAlive();
			if (recCount > 0) {
				boolean watermark = !hasLicense;
				SHPWriteUtil.writeShpFile(shpPoints, shpPntFile, landReport,
					"ポイント数=" + Fmt.insertComma(recCount), watermark);
			}
			appMediator.showReportLastRow();
		}

		// ポリゴンのシェープファイル書き込み
		if (shpPolFile != null) {
			int recCount = shpPolygon.getRecordCountAlive();
			if (recCount > 0) {
				boolean watermark = !hasLicense;
				SHPWriteUtil.writeShpFile(shpPolygon, shpPolFile, landReport,
					"ポリゴン数=" + Fmt.insertComma(recCount), watermark);
			}
			appMediator.showReportLastRow();
		}

		// KML・KMZファイル書き込み
		if (kmlFile != null) {
			// The KML output gets only the x and y of every read point, with no attributes,
			// including rows whose text could not be parsed, which process05 skips.
			Point2d[] points = new Point2d[pointArray.length];
			for (int i = 0; i < pointArray.length; i++) {
				points[i] = new Point2d(pointArray[i].x, pointArray[i].y);
			}
			KMLSaveUtil.saveKmlFile(
				(String) null, (Object[]) points, 0, kmlFile,
				(Reportable) landReport, hasLicense);
			appMediator.showReportLastRow();
		}

	}


	/**********************************************************************
	 * 処理５としてシェープファイルへのデータの追加を行う
	 * @param pointArray      座標配列
	 * @param fieldCount      フィールド数
	 * @param shpPoints       ポイントのシェープファイル
	 * @param shpPolygon      ポリゴンのシェープファイル
	 **********************************************************************/
	private void process05(
		Point3s[] pointArray, int fieldCount, SHPData shpPoints,
		SHPData shpPolygon
	) {
		
		// 長方形ポリゴンをつくるための高さと幅
		double widthM = 0;
		double heightM = 0;
		double widthDM = 0;
		double heightDM = 0;
		// Rectangle size exists only for the polygon output; for points alone the half sizes stay
		// 0.
		if (shpPolygon != null) {
			// 指定されている幅と高さ（秒）
			double width = csvCsvToPointShp1Dialog.getRectangleWidth();
			double height = csvCsvToPointShp1Dialog.getRectangleHeight();
			// 秒から度へ変換
			widthM = width / 3600.0;
			heightM = height / 3600.0;
			// 幅と高さの半分
			widthDM = widthM / 2.0;
			heightDM = heightM / 2.0;
			widthM = widthDM / 10.0;
			heightM = heightDM / 10.0;
		}

		// ポイントは東西・南北に等間隔に並んでいるか
		boolean pointsArrangementRegular =
			csvCsvToPointShp1Dialog.isPointsArrangementRegular();
			
		// シェープファイルへのデータの追加
		for (int i = 0; i < pointArray.length; i++) {
			// 座標
			double x = pointArray[i].x;
			double y = pointArray[i].y;
			// 元データの行をparseしたもの
			String str = (String) pointArray[i].getSource();
			// A row whose text cannot be parsed gets no record in either shapefile.
			String[] strA = StringUtil.parseStandard(str);
			
			if (strA == null) {
				continue;
			}

			// ポイントのシェープファイルへの追加
			if (shpPoints != null) {

				// 新しいレコード
				SHPRecord recN = shpPoints.createNewRecord();

				// 値の代入
				for (int j = 0; j < strA.length; j++) {
					// Tokens beyond the field count are dropped, and null tokens leave that
					// attribute unset.
					if (j >= fieldCount) {
						break;
					}
					if (strA[j] == null) {
						continue;
					}
					recN.setAttributeString(j, strA[j]);
				}

				// ポイント図形の追加
				SHPPoint shpPt = new SHPPoint(x, y, 0.0, false, true, recN);
				recN.addElement(shpPt);

				// レコードの追加
				shpPoints.addRecord(recN);

			}

			// ポリゴンのシェープファイルへの追加
			if (shpPolygon != null) {

				// 新しいレコード
				SHPRecord recM = shpPolygon.createNewRecord();

				// 値の代入
				for (int j = 0; j < strA.length; j++) {
					if (j >= fieldCount) {
						break;
					}
					if (strA[j] == null) {
						continue;
					}
					recM.setAttributeString(j, strA[j]);
				}

				// 東西・南北に等間隔に並んでいる場合は
				// 座標を幅・高さの半分の単位で丸めて中心とする
				double originY;
				double originX;
				// For a regular grid, y and x are passed to Geom1d.roundDecimal with the half
				// height and half width as the step, so neighbouring rectangles line up; otherwise
				// the point itself is the center.
				if (pointsArrangementRegular) {
					originY = Geom1d.roundDecimal(y, heightDM);
					originX = Geom1d.roundDecimal(x, widthDM);
				} else {
					originY = y;
					originX = x;
				}
				
				// 座標値の作成
				Polyline3d polyline = new Polyline3d(5);
				// Five vertices go lower-left, upper-left, upper-right, lower-right and back to
				// lower-left, closing the ring clockwise with y pointing north; e.g. center
				// (139.5, 35.5) and half width 0.0013889 gives x from 139.4986111 to 139.5013889,
				// with every vertex at z -999.0.
				polyline.add(
					originX-widthDM, originY-heightDM, -999.0);
				polyline.add(
					originX-widthDM, originY+heightDM, -999.0);
				polyline.add(
					originX+widthDM, originY+heightDM, -999.0);
				polyline.add(
					originX+widthDM, originY-heightDM, -999.0);
				polyline.add(
					originX-widthDM, originY-heightDM, -999.0);
				
				// 図形の作成
				SHPPolyline polygon =
					new SHPPolyline(polyline, false, true, recM);
				// The ring becomes the single shape of this polygon record.
				recM.addElement(polygon);
				// レコードの追加
				shpPolygon.addRecord(recM);

			}

		}

	}

	/**********************************************************************
	 * 全体ログを出力する
	 * @param pointArray      座標配列
	 **********************************************************************/
	private void processReport(Point3s[] pointArray) {
		// 点数
		int pointCount = pointArray.length;
		// 全体ログ
		landReport.report(Reportable.REPORT,
			"グリッドの間隔のチェック ポイント数 = " + Fmt.insertComma(pointArray.length));
		// 縦横のポイントを計算する場合のポイント数制限
		if (pointCount > COUNT_100000) {
			// Only the first 100000 points are scanned; the total count is still reported above.
			pointCount = COUNT_100000;
			landReport.report(Reportable.REPORT,
				"グリッドの間隔のチェック 調べるポイント数 = " + Fmt.insertComma(COUNT_100000));
		}
		appMediator.showReportLastRow();
		
		// 間隔を計算
		double lengthX = Double.MAX_VALUE;
		double lengthY = Double.MAX_VALUE;
		// Every pair among the scanned points is compared, so n points cost n(n−1)/2 checks.
		for (int i = 0; i < pointCount-1; i++) {
			for (int j = i + 1; j < pointCount; j++) {
				double absX = Math.abs(pointArray[i].x - pointArray[j].x);
				double absY = Math.abs(pointArray[i].y - pointArray[j].y);
				// Zero differences are skipped, so points sharing a column or row do not set the
				// spacing to 0.
				if (absX != 0 && absX < lengthX) {
					lengthX = absX;
				}
				if (absY != 0 && absY < lengthY) {
					lengthY = absY;
				}
			}
		}
		Chk.wrt("CSVCsvToPointShp1Action::processReport lengthX = " + lengthX);
		Chk.wrt("CSVCsvToPointShp1Action::processReport lengthY = " + lengthY);
		
		// 秒へ変換
		double secondB = lengthY * 3600.0;
		double secondL = lengthX * 3600.0;
		Chk.wrt("CSVCsvToPointShp1Action::processReport secondB = " + secondB);
		Chk.wrt("CSVCsvToPointShp1Action::processReport secondL = " + secondL);
		
		// ログの出力
		landReport.report(Reportable.REPORT,
			"グリッドの場合の間隔（秒） 南北 =" + Fmt.fmt(secondB, 4));
		landReport.report(Reportable.REPORT,
			"グリッドの場合の間隔（秒） 東西 =" + Fmt.fmt(secondL, 4));
	}
}
