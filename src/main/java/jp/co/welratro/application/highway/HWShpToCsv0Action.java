/*
 * Copies and converts a set of prefixed files into unprefixed CSV files in a chosen save folder.
 * processDialog shows a reusable dialog that supplies the input file path, the save folder and a
 * coordinate system number; process00 then runs process01. process01 derives a prefix from the
 * chosen file name, first copies matching CSV files byte for byte (process10), then converts
 * matching SHP files (process20 and process21). Each SHP conversion reads the header line of the
 * target CSV, rewrites that file with the same header, and writes rows whose first three columns
 * are longitude, latitude and elevation computed through BL2XY.
 */
package jp.co.welratro.application.highway;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * SHPをCSVに変換するアクション
 */
public class HWShpToCsv0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "SHPをCSVに変換";
	/** CSVのエンコーディング UTF8 */
	private static final String ENCODING_UTF8 = "UTF-8";
	/** 小数点以下の桁数（経度） */
	private static final int DECIMAL_PLACE_L = 8;
	/** 小数点以下の桁数（緯度） */
	private static final int DECIMAL_PLACE_B = 8;
	/** 小数点以下の桁数（標高） */
	private static final int DECIMAL_PLACE_Z = 3;

	/** SHPをCSVに変換ダイアログ */
	private HWShpToCsv0Dialog hwShpToCsv0Dialog;

	/**
	 * コンストラクタ
	 *
	 * @param isEnable ボタンが押下できるかどうか
	 * @param appMediator アプリケーションメディエーター
	 */
	public HWShpToCsv0Action(boolean isEnable, AppMediator appMediator) {
		super(MENU_NAME, isEnable, appMediator);
		// With hasLicense set to true, the confirmation in processDialog is skipped unless the
		// field is changed after construction.
		hasLicense = true;
	}

	/**
	 * ダイアログ表示処理
	 *
	 * @return true:OK処理（実行処理）へ false:キャンセル
	 */
	public boolean processDialog() {
    //ライセンスが設定されていない場合の確認ダイアログ表示
    //了承されればライセンスが設定されていなくても続行
    if (hasLicense == false) {
      // A false answer means the user declined to continue without a license, so the run is
      // cancelled before the dialog opens.
      if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません") == false) {
        return false;
      }
    }

    LandFrame landFrame = appMediator.getLandFrame();

    // The dialog is built, packed and centred only on first use; later calls only call initialize
    // again, so the dialog is not re-centred.
    if (hwShpToCsv0Dialog == null) {
    	hwShpToCsv0Dialog = new HWShpToCsv0Dialog(MENU_NAME, appMediator);
    	hwShpToCsv0Dialog.initialize();
    	hwShpToCsv0Dialog.pack();
    	hwShpToCsv0Dialog.setLocationToCenter(landFrame);
    } else {
    	hwShpToCsv0Dialog.initialize();
    }
    hwShpToCsv0Dialog.setVisible(true);
    // isOK is read after setVisible returns, and its value alone decides whether the caller goes
    // on to process00.
    if (hwShpToCsv0Dialog.isOK() == false) {
      return false;
    }
    return true;
	}

	/**
	 * 実行処理
	 *
	 * @param projectInfo プロジェクト情報
	 * @param changeProjectInfo 変更後のプロジェクト情報
	 * @param clipRectAreaRange クリッピング範囲
	 * @return true:正常終了
	 */
	public boolean process00(
		CheckInfo projectInfo,
		CheckInfo changeProjectInfo,
		Rect3d clipRectAreaRange)
	{
		// changeProjectInfo and clipRectAreaRange are not used, and true is returned even when
		// process01 stops early with a warning.
		process01(projectInfo);
		return true;
	}

	/**
	 * 実行処理
	 *
	 * @param projectInfo プロジェクト情報
	 */
	private void process01(CheckInfo projectInfo) {
		// Needs processDialog to have run first, because the dialog field is only assigned there
		// and is dereferenced here.
		File fileOpenShp = new File(hwShpToCsv0Dialog.getOpenShp());
		if (fileOpenShp.exists() == false) {
	  	landReport.report(Reportable.WARNING, "ダイアログで指定されたファイル「" + fileOpenShp.getAbsolutePath() + "がありません");
	  	return;
		}
		String shpFileName = fileOpenShp.getName();
	  final String SEARCH_CSV = "_version.csv";
		// The chosen file must contain "_version.csv"; indexOf gives the first match, for example
		// 3 for "AA1_version.csv".
		int findPos = shpFileName.indexOf(SEARCH_CSV);
		if (findPos < 0) {
	  	landReport.report(Reportable.WARNING, "ダイアログで指定されたファイル「" + fileOpenShp.getAbsolutePath() + "は「_version.csv」を含んでいません");
	  	return;
		}
		String majorName = shpFileName.substring(0, findPos);
		// findPos + 1 keeps the underscore, so "AA1_version.csv" gives majorName "AA1" and the
		// prefix "AA1_" used to select files.
		String getFolderName = shpFileName.substring(0, findPos + 1);
		File folderOpenShp = fileOpenShp.getParentFile();
		landReport.report(Reportable.REPORT, ("入力シェープファイルのフォルダ " + folderOpenShp.getAbsolutePath()));
		landReport.report(Reportable.REPORT, ("入力シェープファイルの接頭辞 " + majorName));
		String savePathCsv = hwShpToCsv0Dialog.getSaveCsv();
		// Checked before a File is built, so an empty save path is reported as missing rather than
		// resolved against the working directory.
		if (savePathCsv == null || savePathCsv.length() == 0) {
	  	landReport.report(Reportable.WARNING, "CSVファイル保存フォルダが指定されていません");
	  	return;
		}
    // The save path is read from the dialog a second time instead of reusing savePathCsv.
    File folderSaveCsv = new File(hwShpToCsv0Dialog.getSaveCsv());
		if (folderSaveCsv.exists() == false) {
	  	landReport.report(Reportable.WARNING, "CSVファイル保存フォルダ" + folderSaveCsv.getAbsolutePath() + "がありません");
	  	return;
		}
		// Copying runs before conversion, so a CSV copied here under an unprefixed name already
		// holds the header that process21 reads for the SHP with the same body name.
		process10(folderOpenShp, getFolderName, folderSaveCsv);	//AA1_version.csv, AA1_1.csv...
		process20(folderOpenShp, getFolderName, folderSaveCsv);	//AA2_1.shp, AA2_2.shp...
	}

	/**
	 * 接頭辞の付いたCSVファイルを接頭辞なしの名前でCSV保存フォルダにコピーする
	 *
	 * @param folderOpenShp 入力フォルダ
	 * @param getFolderName ファイル接頭辞
	 * @param folderSaveCsv CSV保存フォルダ
	 */
	private void process10(
		File folderOpenShp,
		String getFolderName,
		File folderSaveCsv)
	{
	  // A null listing ends the copy step without calling showReportLastRow.
	  File[] openCsvFiles = CSVFileUtil.listupCsvFiles(folderOpenShp, landReport);
	  if(openCsvFiles == null) return;
	  int getFolderLen = getFolderName.length();											//AA2_1.csv のAA2_の文字数
	  for(int iCount = 0; iCount < openCsvFiles.length; iCount++) {
		  String openCsvName = openCsvFiles[iCount].getName();
		  // Only names that start with the prefix are taken; the prefix found later in a name
		  // gives a non-zero index and is skipped. The chosen "AA1_version.csv" itself matches and
		  // is copied as "version.csv".
		  int backPos = openCsvName.indexOf(getFolderName);							//同じ接頭辞か
		  if (backPos != 0) continue;																		//違う場合次へ
		  String majorNameCsv = openCsvName.substring(getFolderLen, openCsvName.length());	//AA2_1.csv から 1.csv を抜き出し
		  File fileSaveCsv = new File(folderSaveCsv, majorNameCsv);
		  // 変換しないでバイト・バイナリーで移す
		  String readPath = openCsvFiles[iCount].getAbsolutePath();
		  String savePath = fileSaveCsv.getAbsolutePath();
		  // Only successful copies are reported; a failed copy is passed over and the loop
		  // continues.
		  if(Util.copyFileStream(readPath, savePath) == true) {
		  	landReport.report(Reportable.REPORT, "コピー " + fileSaveCsv.getAbsolutePath());
		  }
	  }
	  // レポート画面の末尾を表示する
	  appMediator.showReportLastRow();
	}

	/**
	 * 接頭辞の付いたSHPファイルをCSV保存フォルダのCSVに変換する
	 *
	 * @param folderOpenShp 入力フォルダ
	 * @param getFolderName SHPファイル接頭辞
	 * @param folderSaveCsv CSV保存フォルダ
	 */
	private void process20(
		File folderOpenShp,
		String getFolderName,
		File folderSaveCsv)
	{
	  // A null listing leaves the conversion step with nothing to do.
	  File[] openShpFiles = SHPUtil.listupShpFiles(folderOpenShp, landReport);
	  if(openShpFiles == null) return;
	  int getFolderLen = getFolderName.length();											//AA2_1.shp のAA2_の文字数
	  for(int iCount = 0; iCount < openShpFiles.length; iCount++) {
		  String openShpName = openShpFiles[iCount].getName();
		  int backPos = openShpName.indexOf(getFolderName);							//同じ接頭辞か
		  if (backPos != 0) continue;																		//違う場合次へ
		  // For prefix "AA1_", "AA1_2.shp" becomes "2.shp"; its body name plus ".csv" names the
		  // target, which is also the file whose header process21 reads.
		  String shpName = openShpName.substring(getFolderLen, openShpName.length());	//AA2_1.shp から 1.shp 抜き出し
		  shpName = StringUtil.getBodyName(shpName);
		  File fileSaveCsv = new File(folderSaveCsv, shpName + ".csv");
		  process21(openShpFiles[iCount], fileSaveCsv);
	  }
	}

	/**
	 * SHPをCSVに変換
	 *
	 * @param fileOpenShp SHPファイル
	 * @param fileSaveCsv 保存用CSVファイル
	 */
	private void process21(File fileOpenShp, File fileSaveCsv) {
		Chk.wrt("HWShpToCsv0Action::process21 fileOpenShp = " + fileOpenShp.getAbsolutePath());
		Chk.wrt("HWShpToCsv0Action::process21 fileSaveCsv = " + fileSaveCsv.getAbsolutePath());

		// CSVファイル名からタイプ番号を取得する
		String fileName = StringUtil.getBodyName(fileSaveCsv.getName());
		// The data type number comes from the CSV body name; -1 means the name is not defined and
		// the file is skipped with only an error log entry.
		int csvDataType = HWDefine.getCsvDataTypeCsv(fileName);
		if (csvDataType == -1) {
			// 未定義
			ErrorLog.println("HWShpToCsv0Action::process21 not yet " + fileSaveCsv.getName());
			return;
		}
		// Types 0, 2, 4 and 8 are read as polylines, 1, 3, 5, 6 and 7 as points, and 9 as polygons
		// through the same polyline path with pointNo1 false; any other number is logged and
		// skipped.
		switch (csvDataType) {
	  	case 0:
	  	case 2:
		  case 4:
		  case 8:
		  	// ポリラインのSHPを点のCSVに変換する
	  		processPolyline0(fileOpenShp, true, fileSaveCsv);
	  		break;
	  	case 1:
	  	case 3:
		  case 5:
		  case 6:
		  case 7:
		  	// ポイントのSHPを点のCSVに変換する
	  		processPoint0(fileOpenShp, fileSaveCsv);
	  		break;
	  	case 9:
	  		// ポリゴンのSHPを点のCSVに変換する
	  		processPolyline0(fileOpenShp, false, fileSaveCsv);
	  		break;
		  default:
			  ErrorLog.println("HWShpToCsv0Action::process21 unknown csvDataType=" + csvDataType);
			  return;
		}
	}

	/**
	 * 点のSHPを点のCSVに変換する
	 *
	 * @param fileOpenShp 入力SHP
	 * @param fileSaveCsv 保存用CSVファイル
	 */
	private void processPoint0(File fileOpenShp, File fileSaveCsv) {
		// 既存CSVのヘッダーを読み込む
		String headerCsv = TXTFileUtil.readTxtFileHeader(fileSaveCsv, landReport);
		// Every check before the output stream is opened returns without touching the target, so
		// an existing CSV stays unchanged when its header cannot be read.
		if(headerCsv == null || headerCsv.length() == 0){
			Chk.wrt("HWShpToCsv0Action::processPoint0 retun 0 fileSaveCsv = " + fileSaveCsv.getAbsolutePath());
			landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "が参照のためのリードができません");
			landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "が上書きできません");
			return;
		}
		// ヘッダーの列数を属性数とする
		String[] strArray = StringUtil.parseCommaToString(headerCsv);
		// The column count of the header decides how many attribute strings are taken from each
		// record and how many columns each row gets; for example "L,B,Z,name" gives 4.
		int attributeCount = strArray.length;
		// The shape file must read successfully, hold points, be three-dimensional and have a
		// record array, checked in that order.
		SHPData shpData = SHPReadAction.readShpFile(fileOpenShp, appMediator);
		if(shpData == null) {
			Chk.wrt("HWShpToCsv0Action::processPoint0 retun 1 fileSaveCsv = " + fileSaveCsv.getAbsolutePath());
			ErrorLog.println("HWShpToCsv0Action::processPoint0 fail read " + fileOpenShp.getAbsolutePath());
			landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "が上書きできません");
			return;
		}
		if (shpData.isPoint() == false) {
			Chk.wrt("HWShpToCsv0Action::processPoint0 retun 2 fileSaveCsv = " + fileSaveCsv.getAbsolutePath());
			landReport.report(Reportable.WARNING, fileOpenShp.getAbsolutePath() + "はポイントのシェープファイルではありません");
			landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "が上書きできません");
			return;
		}
		if(shpData.is3DShapeFile() == false) {
			Chk.wrt("HWShpToCsv0Action::processPoint0 retun 3 fileSaveCsv = " + fileSaveCsv.getAbsolutePath());
			landReport.report(Reportable.WARNING, fileOpenShp.getAbsolutePath() + "は３次元のシェープファイルではありません");
			landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "が上書きできません");
			return;
		}
		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		if(shpRecords == null) {
			Chk.wrt("HWShpToCsv0Action::processPoint0 retun 4 fileSaveCsv = " + fileSaveCsv.getAbsolutePath());
			landReport.report(Reportable.WARNING, fileOpenShp.getAbsolutePath() + "にはレコードがありません");
			landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "が上書きできません");
			return;
		}

		FileOutputStream fileWriter;
		OutputStreamWriter outputStreamWriter;
		PrintWriter printWriter;
		// FileOutputStream truncates the target, so from here the old rows are lost and only the
		// header read earlier is written back first.
		try {
			// 上書きモードでファイルオープンする
			fileWriter = new FileOutputStream(fileSaveCsv);
			// 書き込むテキストとエンコーディングを指定する
			outputStreamWriter = new OutputStreamWriter(fileWriter, ENCODING_UTF8);
			printWriter = new PrintWriter(outputStreamWriter);
			// ファイルのヘッダー書き込み
			printWriter.println(headerCsv);
		} catch (UnsupportedEncodingException e) {
			// An unsupported encoding returns with no report.
			return;
		} catch (FileNotFoundException ex) {
			Chk.wrt("HWShpToCsv0Action::processPoint0 FileNotFoundException fileSaveCsv = " + fileSaveCsv.getAbsolutePath());
			landReport.report(Reportable.REPORT, fileSaveCsv.getAbsolutePath() + "を開くことができません");
			return;
		}

		int recordCount = 0;
		for(int iCount = 0; iCount < shpRecords.length; iCount++) {
			// recordCount counts rows written; a record without points is skipped after a warning.
			if(processPoint1(iCount, shpRecords[iCount], attributeCount, printWriter) == true) recordCount++;
		}
	  printWriter.close();
	  if(recordCount >= 0) {
	  	// The reported row count is 1 for the header plus the number of records, taken from the
	  	// array length rather than from recordCount.
	  	landReport.reportSave(fileSaveCsv, "行数=" + (1 + shpRecords.length));
	  } else {
			landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "が保存できません");
	  }
	}

	/**
	 * 点のSHPのレコードを点のCSVの行に変換する
	 *
	 * @param recordCount 番号
	 * @param shpRecord SHPレコード
	 * @param attributeCount 属性数
	 * @param printWriter プリントstream
	 * @return 作成できればtrue
	 */
	private boolean processPoint1(
			int recordCount,
			SHPRecord shpRecord,
			int attributeCount,
			PrintWriter printWriter)
	{
		// Attributes are copied by position into an array sized to the header columns, and it
		// needs at least three columns because setCoordLBZ writes indices 0 to 2.
		String[] stringArray = new String[attributeCount];
		for(int attIndex = 0; attIndex < attributeCount; attIndex++) {
			stringArray[attIndex] = shpRecord.getAttributeString(attIndex);
		}
		// Only the first live point is used; extra points are warned about but still produce a
		// single row.
		SHPPoint[] shpPoints = shpRecord.getShpPointAlive();
		if(shpPoints == null || shpPoints.length == 0) {
			landReport.report(Reportable.WARNING, shpRecord.getFileName() + "の" + (recordCount + 1) + "番目のレコードにはポイントがありません");
			return false;
		}
		if(shpPoints.length > 1) {
			landReport.report(Reportable.WARNING, shpRecord.getFileName() + "の" + (recordCount + 1) + "番目のレコードのポイント数が" + shpPoints.length + "です");
		}
		// 先頭の3列を経度・緯度・標高で置き換える
		setCoordLBZ(shpPoints[0].getCoordX(), shpPoints[0].getCoordY(), shpPoints[0].getCoordZ(), stringArray);
		// CSVライン作成
	  String writeLine = stringArray[0];
	  // If setCoordLBZ fails, the first three columns keep the record's own attribute strings.
	  // Columns are joined with commas and a null column leaves an empty field, so
	  // ["139.1","35.2","10.000",null,"x"] becomes "139.1,35.2,10.000,,x".
	  for (int iCount = 1; iCount < attributeCount; iCount++) {
	  	String columnCsv = stringArray[iCount];
	  	writeLine += ",";
	  	if (columnCsv == null) continue;
	  	writeLine += columnCsv;
	  }
	  // Each accepted point record produces exactly one line.
	  printWriter.println(writeLine);
		return true;
	}

	/**
	 * 線・面のSHPを点のCSVに変換する
	 *
	 * @param fileOpenShp 入力SHP
	 * @param pointNo1 true:ポリライン false:ポリゴン
	 * @param fileSaveCsv 保存用CSVファイル
	 */
	private void processPolyline0(File fileOpenShp, boolean pointNo1, File fileSaveCsv) {
 		// 既存CSVのヘッダーを読み込む
 		String headerCsv = TXTFileUtil.readTxtFileHeader(fileSaveCsv, landReport);
		// As in processPoint0, a missing header returns before the target is opened, so nothing is
		// overwritten.
		if(headerCsv == null || headerCsv.length() == 0){
			Chk.wrt("HWShpToCsv0Action::processPolyline0 retun 0 fileSaveCsv = " + fileSaveCsv.getAbsolutePath());
			landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "が参照のためのリードができません");
			landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "が上書きできません");
			return;
		}
		// ヘッダーの列数を属性数とする
		String[] strArray = StringUtil.parseCommaToString(headerCsv);
		// The header column count is the width of the first row of each record; the following
		// vertex rows always have three columns.
		int attributeCount = strArray.length;
		SHPData shpData = SHPReadAction.readShpFile(fileOpenShp, appMediator);
		if(shpData == null) {
			Chk.wrt("HWShpToCsv0Action::processPolyline0 retun 1 fileSaveCsv = " + fileSaveCsv.getAbsolutePath());
			ErrorLog.println("HWShpToCsv0Action::processPolyline0 fail read " + fileOpenShp.getAbsolutePath());
			landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "が上書きできません");
			return;
		}
		// pointNo1 chooses which geometry check applies: true demands a polyline shape file, false
		// a polygon one.
		if(pointNo1 == true) {
			if(shpData.isPolyline() == false) {
				Chk.wrt("HWShpToCsv0Action::processPolyline0 retun 2 fileSaveCsv = " + fileSaveCsv.getAbsolutePath());
				landReport.report(Reportable.WARNING, fileOpenShp.getAbsolutePath() + "はポリラインのシェープファイルではありません");
				landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "が上書きできません");
				return;
			}
		} else {
			if(shpData.isPolygon() == false) {
				Chk.wrt("HWShpToCsv0Action::processPolyline0 retun 2 fileSaveCsv = " + fileSaveCsv.getAbsolutePath());
				landReport.report(Reportable.WARNING, fileOpenShp.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
				landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "が上書きできません");
				return;
			}
		}
		// Only three-dimensional files are accepted because each vertex needs a Z value for the
		// elevation column.
		if(shpData.is3DShapeFile() == false) {
			Chk.wrt("HWShpToCsv0Action::processPolyline0 retun 3 fileSaveCsv = " + fileSaveCsv.getAbsolutePath());
			landReport.report(Reportable.WARNING, fileOpenShp.getAbsolutePath() + "は３次元のシェープファイルではありません");
			landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "が上書きできません");
			return;
		}
		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		if(shpRecords == null) {
			Chk.wrt("HWShpToCsv0Action::processPolyline0 retun 4 fileSaveCsv = " + fileSaveCsv.getAbsolutePath());
			landReport.report(Reportable.WARNING, fileOpenShp.getAbsolutePath() + "にはレコードがありません");
			landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "が上書きできません");
			return;
		}

		FileOutputStream fileWriter;
		OutputStreamWriter outputStreamWriter;
		PrintWriter printWriter;
		// Opening the stream truncates the target; the header is then written back before any
		// record rows.
		try {
			// 上書きモードでファイルオープンする
			fileWriter = new FileOutputStream(fileSaveCsv);
			// 書き込むテキストとエンコーディングを指定する
			outputStreamWriter = new OutputStreamWriter(fileWriter, ENCODING_UTF8);
			printWriter = new PrintWriter(outputStreamWriter);
			// ファイルのヘッダー書き込み
			printWriter.println(headerCsv);
		} catch (UnsupportedEncodingException e) {
			// An unsupported encoding returns with no report.
			return;
		} catch (FileNotFoundException ex) {
			Chk.wrt("HWShpToCsv0Action::processPolyline0 FileNotFoundException fileSaveCsv = " + fileSaveCsv.getAbsolutePath());
			landReport.report(Reportable.REPORT, fileSaveCsv.getAbsolutePath() + "を開くことができません");
			return;
		}

		int recordCount = 0;
		for(int iCount = 0; iCount < shpRecords.length; iCount++) {
			// Each record adds one attribute row plus one coordinate row per further vertex that
			// converts.
			if(processPolyline1(iCount, shpRecords[iCount], attributeCount, printWriter) == true) recordCount++;
		}
	  printWriter.close();
	  if(recordCount >= 0) {
	  	// The reported row count is the header plus the number of records, not the number of
	  	// vertex lines written.
	  	landReport.reportSave(fileSaveCsv, "行数=" + (1 + shpRecords.length));
	  } else {
			landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "が保存できません");
	  }
	}

	/**
	 * 線・面のSHPのレコードを点のCSVの行に変換する
	 *
	 * @param recordCount 番号
	 * @param shpRecord SHPレコード
	 * @param attributeCount 属性数
	 * @param printWriter プリントstream
	 * @return 作成できればtrue
	 */
	private boolean processPolyline1(
			int recordCount,
			SHPRecord shpRecord,
			int attributeCount,
			PrintWriter printWriter)
	{
		// Attributes are taken by position up to the header width, which must be at least three
		// for setCoordLBZ.
		String[] stringArray = new String[attributeCount];
		for(int attIndex = 0; attIndex < attributeCount; attIndex++)
			stringArray[attIndex] = shpRecord.getAttributeString(attIndex);

		// A record with no live polyline is skipped after a warning and the method returns false
		// for it.
		SHPPolyline[] shpPolylineArray = shpRecord.getShpPolylineAlive();
		if(shpPolylineArray == null || shpPolylineArray.length == 0) {
			landReport.report(Reportable.WARNING, shpRecord.getFileName() + "の" + (recordCount + 1) + "番目のレコードにはポリラインがありません");
			return false;
		}
		// Only the first polyline is converted; any further parts are warned about and dropped.
		if(shpPolylineArray.length > 1) {
			landReport.report(Reportable.WARNING, shpRecord.getFileName() + "の" + (recordCount + 1) + "番目のレコードのポリライン数が" + shpPolylineArray.length + "です");
		}
		// 先頭のポリラインのみ変換する
		int partCount = shpPolylineArray[0].getCount();
		// The X, Y and Z arrays are indexed from 0 to getCount() - 1, so they must hold at least
		// that many values.
		double[] partXArray = shpPolylineArray[0].getX();
		double[] partYArray = shpPolylineArray[0].getY();
		double[] partZArray = shpPolylineArray[0].getZ();
		// 1点目は属性の先頭の3列を経度・緯度・標高で置き換える
		setCoordLBZ(partXArray[0], partYArray[0], partZArray[0], stringArray);
	  // coordLBZ is one three-element buffer reused for every vertex after the first.
	  boolean pntIsOk = false;
	  String coordLBZ[] = new String[3];

	  // CSVライン作成
	  String writeLine = stringArray[0];
	  // The first vertex goes into the full attribute row, with coordinates replacing the first
	  // three columns and null columns left empty.
	  for (int iCount = 1; iCount < attributeCount; iCount++) {
	  	String columnCsv = stringArray[iCount];
	  	writeLine += ",";
	  	if (columnCsv == null) continue;
	  	writeLine += columnCsv;
	  }
	  printWriter.println(writeLine);

		// 2点目以降は経度・緯度・標高のみの行
		for(int iCount = 1; iCount < partCount; iCount++) {
			// A polyline of 3 vertices yields one full row followed by two "L,B,Z" rows; a vertex
			// that fails conversion is skipped with a warning and logged.
			pntIsOk = setCoordLBZ(partXArray[iCount], partYArray[iCount], partZArray[iCount], coordLBZ);
			if(pntIsOk == true) {
				  writeLine = coordLBZ[0] + "," + coordLBZ[1] + "," + coordLBZ[2];
				  printWriter.println(writeLine);
			} else {
				landReport.report(Reportable.WARNING, shpRecord.getFileName() + "の" + (recordCount + 1) + "番目のレコードのポリラインの" + (iCount + 1) + "番目の座標が変換できません");
				ErrorLog.println("HWShpToCsv0Action::processPolyline1 fail index=" + recordCount + " ii=" + iCount);
			}
		}
		// Returns true even when some later vertices could not be converted.
		return true;
	}

	/**
	 * ＜平面座標＞→＜地理座標＞へ変換
	 * @param nowX 平面直角座標X
	 * @param nowY 平面直角座標Y
	 * @param nowZ 標高
	 * @param strArray 経度・緯度・標高の文字列を格納する配列
	 * @return 変換できればtrue
	 */
	private boolean setCoordLBZ(double nowX, double nowY, double nowZ, String[] strArray) {
		// calcBL uses the coordinate system number from the dialog and leaves its result in static
		// fields BL2XY.radianL and BL2XY.radianB, which must be read right after the call; on
		// failure strArray is left unchanged.
		if (BL2XY.calcBL(nowX, nowY, hwShpToCsv0Dialog.getCoordSystemNumber()) == false) {
			ErrorLog.println("HWShpToCsv0Action::setCoordLBZ cannot get bl");
			return false;
		}
		// The radian results are turned into degrees, longitude from radianL and latitude from
		// radianB, and written as columns 0 and 1.
		double degreeX = Math.toDegrees(BL2XY.radianL);
		double degreeY = Math.toDegrees(BL2XY.radianB);
		// Longitude and latitude get 8 decimal places, while the elevation is not converted, only
		// formatted to 3 places.
		String str0 = Fmt.fmt(degreeX, DECIMAL_PLACE_L);
		String str1 = Fmt.fmt(degreeY, DECIMAL_PLACE_B);
  	// 標高
  	String str2 = Fmt.fmt(nowZ, DECIMAL_PLACE_Z);
  	strArray[0] = str0;
  	strArray[1] = str1;
  	strArray[2] = str2;
		return true;
	}

}
