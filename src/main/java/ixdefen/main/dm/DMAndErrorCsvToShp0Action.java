/*
 * Turns error CSV files into shapefiles. Each CSV row names two DM elements, each by DM file name,
 * class code and recognition number, and the matching polylines and points go into a polyline
 * shapefile and a point shapefile per CSV, each with a .prj file. The DM data is read from a
 * folder or taken from the data already open in the application. processDialog or
 * processDialogForBatch must run first, because they create the dialog that every later step reads
 * its paths and options from. The chain then runs process00, process01, process02 (inputs and the
 * CSV loop), process03 (one file), process04 (one row) and process05 (element search). Matched
 * rows are also added to errorInfo, numbered by the inherited consecutiveConfirm counter.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.csv.CSVTokenizer;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * DMとエラーCSVからシェープファイル0
 */
public class DMAndErrorCsvToShp0Action extends WelraTroAction
{
	/*
	 * 定数
	 */
	/** serialVersionUID */
	private static final long		serialVersionUID	= 1L;
	/** メニュー */
	private static final String		MENU_NAME			= "DMとエラーCSVからシェープファイル";
	/** フィールド：行番号 */
	private static final String		FIELD_NAME_LINE		= "LINE";
	/** フィールド：文字列 */
	private static final String		FIELD_NAME_STRING	= "STRING";
	/** フィールド：種別コード(シート1) */
	private static final String		FIELD_NAME_CLASS_CODE_1	= "CODE_1";
	/** フィールド：種別コード(シート2) */
	private static final String		FIELD_NAME_CLASS_CODE_2	= "CODE_2";
	/** フィールド：図形ID(シート1) */
	private static final String		FIELD_NAME_NUMBER_1	= "NUMBER_1";
	/** フィールド：図形ID(シート2) */
	private static final String		FIELD_NAME_NUMBER_2	= "NUMBER_2";

	/*
	 * メンバー変数
	 */
	/** ＤＭとエラーＣＳＶダイアログ */
	private DMAndErrorCsvToShp0Dialog	dmAndErrorCsvToShp0Dialog;

	/**
	 * コンストラクター
	 * @param isBatchMode boolean
	 * @param appMediator AppMediator
	 */
	public DMAndErrorCsvToShp0Action(boolean isBatchMode, AppMediator appMediator)
	{
		// The menu name is passed to the superclass as the action's title, and later parts of the
		// report messages use it as menuName.
		super(MENU_NAME, isBatchMode, appMediator);
	}

	/**
	 * [ライセンス OK か チェックして] 処理
	 */
	private void processCheckLicense()
	{
		// Only sets hasLicense to true. process01 reads the flag to issue a warning, and process03
		// reads it to choose trial output when writing shapefiles.
		if(AppOpt.isLicenseOK())
		{
			/*
			 * ライセンス OK
			 */
			hasLicense = true;
		}
	}

	/**
	 * [通常の情報を更新して ダイアログ] 処理
	 * @return true:OK false:キャンセル
	 */
	public boolean processDialog()
	{
		/*
		 * ライセンス チェック
		 */
		processCheckLicense();

		// Without a license the user is asked to accept altered results. Declining returns false,
		// so nothing is processed.
		if(!hasLicense)
		{
			/*
			 * ライセンスが設定されていない
			 */
			boolean isOK = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、結果の一部を改変します");
			if(!isOK)
			{
				return false;
			}
		}

		/*
		 * ディレクトリ名
		 */
		String className = Util.getClassName();

		/*
		 * ダイアログ
		 */
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built once and kept in the field. The first call also packs it and centres
		// it on the land frame, while later calls only re-initialize it. The interactive path
		// passes a null directory, unlike the batch path.
		if(dmAndErrorCsvToShp0Dialog == null)
		{
			/*
			 * 通常
			 */
			dmAndErrorCsvToShp0Dialog = new DMAndErrorCsvToShp0Dialog(
				MENU_NAME, className, null, appMediator);
			dmAndErrorCsvToShp0Dialog.initialize();
			dmAndErrorCsvToShp0Dialog.pack();
			dmAndErrorCsvToShp0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			/*
			 * 通常
			 */
			dmAndErrorCsvToShp0Dialog.initialize();
		}
		// isOK is read right after the dialog is shown. false is treated as cancel, and true lets
		// the caller go on to process00.
		dmAndErrorCsvToShp0Dialog.setVisible(true);
		if(!dmAndErrorCsvToShp0Dialog.isOK())
		{
			/*
			 * キャンセル
			 */
			return false;
		}

		return true;
	}

	/**
	 * [一旦前回のディレクトリを出力して ダイアログ] 処理
	 * @param directory File
	 * @param performable Reportable
	 */
	public void processDialogForBatch(File directory, Reportable performable)
	{
		/*
		 * ライセンス チェック
		 */
		processCheckLicense();

		/*
		 * ディレクトリ名
		 */
		String className = Util.getClassName();

		/*
		 * ダイアログ
		 */
		LandFrame landFrame = appMediator.getLandFrame();
		// The batch variant never shows the dialog. When the dialog is reused, the batch directory
		// is handed to updateIni before initialize, so a reused dialog gets the directory just as
		// a new one gets it through its constructor.
		if(dmAndErrorCsvToShp0Dialog == null)
		{
			/*
			 * 通常
			 */
			dmAndErrorCsvToShp0Dialog = new DMAndErrorCsvToShp0Dialog(
				MENU_NAME, className, directory, appMediator);
			dmAndErrorCsvToShp0Dialog.initialize();
			dmAndErrorCsvToShp0Dialog.pack();
			dmAndErrorCsvToShp0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			/*
			 * 通常
			 */
			dmAndErrorCsvToShp0Dialog.updateIni(true, directory);
			dmAndErrorCsvToShp0Dialog.initialize();
		}
	}

	//#################################################################################
	//「処理（１つ目：）」
	//#################################################################################
	/**
	 * 処理（１つ目：）
	 * @param confirmInfo 確認情報
	 * @param errorInfo エラー情報
	 * @param editAction 編集アクション
	 * @return true
	 */
	public boolean process00(
							  	CheckInfo confirmInfo,
  								CheckInfo errorInfo,
								GeoStateEdit editAction)
	{
		/*
		 * 処理（２つ目：ファイル）
		 */
		process01(confirmInfo, errorInfo);

		// The result is true whatever happens below. Problems in the later steps are reported only
		// through landReport.
		return true;
	}

	//#################################################################################
	//「処理（２つ目：ファイル）」
	//#################################################################################
	/**
	 * 処理（２つ目：ファイル）
	 * @param confirmInfo 確認情報
	 * @param errorInfo エラー情報
	 */
	private void process01(CheckInfo confirmInfo,
  						   CheckInfo errorInfo)
	{
		/*
		 * ライセンス関係
		 */
		if(!hasLicense)
		{
			/*
			 * ライセンスが設定されていない
			 */
			landReport.report(Reportable.WARNING, menuName + " - " + "ライセンスが設定されていません");
		}

		/*
		 * 処理（３つ目：開く）
		 */
		process02(confirmInfo, errorInfo);
	}

	//#################################################################################
	//「処理（３つ目：開く）」
	//#################################################################################
	/**
	 * 処理（３つ目：開く）
	 * @param confirmInfo 確認情報
	 * @param errorInfo エラー情報
	 */
	private void process02(CheckInfo confirmInfo,
						   CheckInfo errorInfo)
	{
		/* 
		 * 開くディレクトリ：エラーＣＳＶ
		 */
		String openCsv = dmAndErrorCsvToShp0Dialog.getOpenCsv();
		// A missing CSV path ends the run without any report message.
		if(openCsv == null || openCsv.length() == 0)
		{
			return;
		}

		/*
		 * ＣＳＶファイル一覧
		 */
		File[] csvFileArray = CSVFileUtil.listupCsvFiles(new File(openCsv), landReport);
		// A null list stops the run. Any report is left to listupCsvFiles, which receives
		// landReport.
		if(csvFileArray == null)
		{
			return;
		}

		/*
		 * フォルダ指定
		 */
		boolean isDmDataStorage = dmAndErrorCsvToShp0Dialog.isDmDataStorage();

		/*
		 * 開いているＤＭ
		 */
		boolean isDmDataMemory = dmAndErrorCsvToShp0Dialog.isDmDataMemory();

		/*
		 * チェック
		 */
		landReport.report(Reportable.REPORT, "フォルダ指定 = " + isDmDataStorage);
		// The DM source depends only on isDmDataStorage. isDmDataMemory is logged here and not
		// used anywhere else in this method.
		landReport.report(Reportable.REPORT, "開いているDM = " + isDmDataMemory);

		/*
		 * ＤＭデータ
		 */
		DMData[] dmDataArray = null;
		// When isDmDataStorage is true, the DM files are read from the folder path, and each
		// failure (empty path, missing folder, no .dm or .kih files) gives a warning and a return.
		// Otherwise the DM data already held by appMediator is used.
		if(isDmDataStorage)
		{
			/*
			 * ＤＭデータ（ストレージ）
			 */
			String openDm = dmAndErrorCsvToShp0Dialog.getOpenDm();
			if(openDm == null || openDm.length() == 0)
			{
				landReport.report(Reportable.WARNING, "DMの入力ファイルが指定されていません");
				return;
			}
			File directory = new File(openDm);
			if(!directory.exists())
			{
				landReport.report(Reportable.WARNING, openDm + "　ファイルがありません");
				return;
			}
			File[] dmFileArray = DMFileUtil.listupDmFiles(directory, landReport);
			if(dmFileArray == null)
			{
				landReport.report(Reportable.WARNING, directory.getAbsolutePath() + "に.dmあるいは.kihがありません");
				return;
			}
			// A null result from createDmData ends the run without a further message here.
			dmDataArray = DMReadAction.createDmData(dmFileArray, true, appMediator);
			if(dmDataArray == null)
			{
				return;
			}
		}
		else
		{
			/*
			 * ＤＭデータ（メモリ）
			 */
			dmDataArray = appMediator.getDmDataArray();
			// Both null and an empty array count as no open DM data.
			if(dmDataArray == null || dmDataArray.length == 0)
			{
				landReport.report(Reportable.WARNING, "開いてあるDMデータがありません");
				return;
			}
		}

		/*
		 * 保存ディレクトリ：シェープファイル
		 */
		File shapeDirectory = null;
		String saveShp = dmAndErrorCsvToShp0Dialog.getSaveShp();
		// When saveShp is null, shapeDirectory stays null. process03 then builds no SHPData, so
		// rows are still checked and added to errorInfo, but no shapefile is written.
		if(saveShp != null)
		{
			shapeDirectory = new File(saveShp);
			if(!shapeDirectory.exists())
			{
				landReport.report(Reportable.WARNING, shapeDirectory.getAbsolutePath() + " シェープファイルの出力フォルダがありません");
				return;
			}
		}

		/*
		 * ＣＳＶファイル
		 */
		for(int ii = 0; ii < csvFileArray.length; ii ++)
		{
			/*
			 * メッセージ
			 */
			measureString0 = (ii + 1) + " / " + csvFileArray.length + " " + csvFileArray[ii].getName();

			/*
			 * 処理（４つ目：１ファイル）
			 */
			process03(csvFileArray[ii], dmDataArray, shapeDirectory, confirmInfo, errorInfo);
		}
	}

	//#################################################################################
	//「処理（４つ目：１ファイル）」
	//#################################################################################
	/**
	 * 処理（４つ目：１ファイル）
	 * @param csvFile ＣＳＶファイル
	 * @param dmDataArray ＤＭデータ
	 * @param shapeDirectory 保存ディレクトリ：シェープファイル
	 * @param confirmInfo 確認情報
	 * @param errorInfo エラー情報
	 */
	private void process03(File csvFile,
						   DMData[] dmDataArray,
						   File shapeDirectory,
						   CheckInfo confirmInfo,
						   CheckInfo errorInfo)
	{
		/*
		 * 読み込み
		 */
		String[] lineArray = TXTFileUtil.readTxtToStrings(csvFile, landReport);
		// A CSV file that can't be read is skipped, and the loop in process02 moves on to the next
		// file.
		if(lineArray == null)
		{
			return;
		}

		/*
		 * Log
		 */
		landReport.reportOpen(csvFile, "行数=" + Fmt.insertComma(lineArray.length));

		/*
		 * ファイル初期化
		 */
		File polylineFile = null;
		// All four stay null unless an output folder was given. process04 checks each SHPData for
		// null before adding records.
		File pointFile = null;
		SHPData polylineData = null;
		SHPData pointData = null;

		/*
		 * ファイル保存
		 */
		if(shapeDirectory != null)
		{
			// Output names are the CSV body name plus _polyline.shp or _point.shp, so each CSV
			// file gets its own pair in the same folder.
			String bodyName = StringUtil.getBodyName(csvFile.getName());

			/*
			 * ファイル
			 */
			polylineFile = new File(shapeDirectory, bodyName + "_polyline.shp");
			pointFile = new File(shapeDirectory, bodyName + "_point.shp");

			/*
			 * 作成するフィールド備考なし
			 */
			String[] writeFieldNameArray = new String[6];
			// One set of six field definitions is shared by the polyline data and the point data.
			// The decimal, index and check arrays stay at their default zeros.
			char[] writeFieldTypeArray = new char[6];
			int[] writeFieldLengthArray = new int[6];
			int[] writeFieldDecimalArray = new int[6];
			int[] writeFieldIndexArray = new int[6];
			int[] writeCheckValueArray = new int[6];

			/*
			 * フィールド
			 */
			int ii = 0;
			{
				// Field order is LINE (N,9), STRING (C,254), CODE_1 (N,4), NUMBER_1 (N,9), CODE_2
				// (N,4), NUMBER_2 (N,9). ii ends at 5, with no increment after the last field.
				writeFieldNameArray[ii] = FIELD_NAME_LINE;
				writeFieldTypeArray[ii] = 'N';
				writeFieldLengthArray[ii] = 9;
				ii++;
				writeFieldNameArray[ii] = FIELD_NAME_STRING;
				writeFieldTypeArray[ii] = 'C';
				writeFieldLengthArray[ii] = 254;
				ii++;
				writeFieldNameArray[ii] = FIELD_NAME_CLASS_CODE_1;
				writeFieldTypeArray[ii] = 'N';
				writeFieldLengthArray[ii] = 4;
				ii++;
				writeFieldNameArray[ii] = FIELD_NAME_NUMBER_1;
				writeFieldTypeArray[ii] = 'N';
				writeFieldLengthArray[ii] = 9;
				ii++;
				writeFieldNameArray[ii] = FIELD_NAME_CLASS_CODE_2;
				writeFieldTypeArray[ii] = 'N';
				writeFieldLengthArray[ii] = 4;
				ii++;
				writeFieldNameArray[ii] = FIELD_NAME_NUMBER_2;
				writeFieldTypeArray[ii] = 'N';
				writeFieldLengthArray[ii] = 9;
			}

			/*
			 * データの新規作成（polyline）
			 */
			polylineData = new SHPData(13, polylineFile.getName(),
								polylineFile.getAbsolutePath(),
								writeFieldNameArray,
								writeFieldTypeArray,
								writeFieldLengthArray,
								writeFieldDecimalArray,
								writeFieldIndexArray,
								writeCheckValueArray,
								landReport);
			// Both SHPData objects are made editable here, before process04 creates and adds
			// records to them. They differ only in the first constructor argument and the target
			// file.
			polylineData.setEditable();

			/*
			 * データの新規作成（point）
			 */
			pointData = new SHPData(11, pointFile.getName(),
								pointFile.getAbsolutePath(),
								writeFieldNameArray,
								writeFieldTypeArray,
								writeFieldLengthArray,
								writeFieldDecimalArray,
								writeFieldIndexArray,
								writeCheckValueArray,
								landReport);
			pointData.setEditable();
		}

		/*
		 * 行ループ（先頭行は見出し）
		 */
		measureCountAll = lineArray.length - 1;
		for(int ii = 1; ii < lineArray.length; ii ++)
		{
			/*
			 * メッセージ
			 */
			measureString1 = ii + " / " + (lineArray.length - 1);
			// The progress counters run from 1 to measureCountAll, which is the number of data
			// rows.
			measureCountCurrent = ii;

			/*
			 * 処理（５つ目：１行）
			 */
			process04(ii + 1, lineArray[ii], dmDataArray, polylineData, pointData, confirmInfo, errorInfo);
		}

		// polylineData is null when no output folder was chosen.
		if(polylineData != null)
		{
			int recordCount = polylineData.getRecordCountAlive();
			// A file is written only if it holds at least one live record, so a CSV with no
			// polyline matches produces no _polyline.shp.
			if(recordCount > 0)
			{
				/*
				 * シェープファイル
				 */
				boolean isTrial = ! hasLicense;
				// The trial flag is true exactly when no license was confirmed, matching the
				// warning given in processDialog.
				boolean isWriteOK = SHPWriteUtil.writeShpFile(polylineData, polylineFile, landReport,
						"レコード数=" + Fmt.insertComma(recordCount), isTrial);

				/*
				 * .prj 座標系
				 */
				if(isWriteOK)
				{
					// The .prj is written only after a successful shapefile write. It uses the
					// coordinate system chosen in the dialog and the SHPData's full name.
					int coordinateSystemNumber = dmAndErrorCsvToShp0Dialog.getCoordSystemNumber();
					PRJWriter.writePrjFile(polylineData.getFullName(), coordinateSystemNumber, landReport);
				}
			}
		}

		if(pointData != null)
		{
			// The point output follows the same rules: live records only, trial flag when
			// unlicensed, and a .prj only after a successful write.
			int recordCount = pointData.getRecordCountAlive();
			if(recordCount > 0)
			{
				/*
				 * シェープファイル
				 */
				boolean isTrial = ! hasLicense;
				boolean isWriteOK = SHPWriteUtil.writeShpFile(pointData, pointFile, landReport,
						"レコード数=" + Fmt.insertComma(recordCount), isTrial);

				/*
				 * .prj 座標系
				 */
				if(isWriteOK)
				{
					int coordinateSystemNumber = dmAndErrorCsvToShp0Dialog.getCoordSystemNumber();
					PRJWriter.writePrjFile(pointData.getFullName(), coordinateSystemNumber, landReport);
				}
			}
		}
	}

	//#################################################################################
	//「処理（５つ目：１行）」
	//#################################################################################
	/**
	 * 処理（５つ目：１行）
	 * @param lineNumber 行番号
	 * @param line 行
	 * @param dmDataArray ＤＭデータ
	 * @param polylineData SHPData
	 * @param pointData SHPData
	 * @param confirmInfo 確認情報
	 * @param errorInfo エラー情報
	 */
	private void process04(int lineNumber, 
						   String line,
						   DMData[] dmDataArray,
						   SHPData polylineData,
						   SHPData pointData,
						   CheckInfo confirmInfo,
						   CheckInfo errorInfo)
	{
		/*
		 * 配列
		 */
		ArrayList<String> arrayList = new ArrayList<String>();

		/*
		 * 行のトークン
		 */
		CSVTokenizer token = new CSVTokenizer(line);
		/* 
		 * ＣＳＶ：fields
		 */
		while(token.hasMoreTokens())
		{
			// Every CSV field is kept, including empty ones as returned by the tokenizer, so the
			// column positions used below stay aligned.
			String s = token.nextToken();
			arrayList.add(s);
		}

		/*
		 * 配列チェック
		 */
		if(arrayList.isEmpty())
		{
			// Chk.wrt only writes a diagnostic. The row is not reported to landReport.
			Chk.wrt("DMAndErrorCsvToShp0Action::process04 arrayList is empty");
			return;
		}
		
		/*
		 * 配列
		 */
		String[] string2 = StringUtil.systemArraycopy(arrayList);
		// After this array check, a row whose first column contains 合計 is dropped silently. That
		// check comes before the column count check, so a short total row gives no report.
		if(string2 == null || string2.length == 0)
		{
			return;
		}

		/*
		 * 合計除外
		 */
		if(string2[0] != null && string2[0].length() > 0)
		{
			/*
			 * ０文字以外
			 */
			if(string2[0].indexOf("合計") >= 0)
			{
				/*
				 * 合計に関する処理（全ファイルの合計行）
				 */
				return;
			}
		}

		/*
		 * 列数
		 */
		if(string2.length < 10)
		{
			/*
			 * １０未満
			 */
			Chk.wrt("DMAndErrorCsvToShp0Action::process04 string2.length = " + string2.length);
			// Columns are zero-based here: 4, 5 and 6 hold the first element's file name, class
			// code and recognition number, and 7, 8 and 9 hold the second element's. The reports
			// give them 1-based as columns 6, 7, 9 and 10.
			landReport.report(Reportable.REPORT, "10列ありません 行番号=" + lineNumber);
			return;
		}

		/*
		 * 現字点ＤＭファイル名
		 */
		String fileName1 = string2[4];
		String fileName2 = string2[7];

		/*
		 * 種別コード
		 */
		String classCodeString1 = string2[5];
		String classCodeString2 = string2[8];

		/*
		 * 数字チェック
		 */
		boolean isOK = true;
		// Both class codes are checked before returning, so one bad row can report two columns.
		if(StringUtil.isIntegerNumber(classCodeString1))
		{
			/*
			 * 数字
			 * do nothing
			 */
		}
		else
		{
			/*
			 * 非："数字"
			 */
			landReport.report(Reportable.REPORT, "整数ではありません 行番号=" + lineNumber + " 列番号=6 " + classCodeString1);
			isOK = false;
		}
		if(StringUtil.isIntegerNumber(classCodeString2))
		{
			/*
			 * 数字
			 * do nothing
			 */
		}
		else
		{
			/*
			 * 非："数字"
			 */
			landReport.report(Reportable.REPORT, "整数ではありません 行番号=" + lineNumber + " 列番号=9 " + classCodeString2);
			isOK = false;
		}
		// The return comes only after both class codes have been checked and reported.
		if(! isOK)
		{
			/*
			 * 種別コード（不正）
			 */
			return;
		}
		
		/*
		 * 種別コード
		 */
		int classCode1 = StringUtil.parseInt(classCodeString1);
		// parseInt is reached only for strings that passed isIntegerNumber.
		int classCode2 = StringUtil.parseInt(classCodeString2);

		/*
		 * 図形識別番号
		 */
		String recogNumberString1 = string2[6];
		String recogNumberString2 = string2[9];

		/*
		 * 数字チェック
		 */
		if(StringUtil.isIntegerNumber(recogNumberString1))
		{
			/*
			 * 数字
			 * do nothing
			 */
		}
		else
		{
			/*
			 * 非："数字"
			 */
			landReport.report(Reportable.REPORT, "整数ではありません 行番号=" + lineNumber + " 列番号=7 " + recogNumberString1);
			// At this point isOK is still true, because the class-code failures have already
			// returned. Only the recognition numbers can clear it here.
			isOK = false;
		}
		if(StringUtil.isIntegerNumber(recogNumberString2))
		{
			/*
			 * 数字
			 * do nothing
			 */
		}
		else
		{
			/*
			 * 非："数字"
			 */
			landReport.report(Reportable.REPORT, "整数ではありません 行番号=" + lineNumber + " 列番号=10 " + recogNumberString2);
			isOK = false;
		}

		// Both recognition-number problems are reported before this single return.
		if(! isOK)
		{
			/*
			 * 図形識別番号（不正）
			 */
			return;
		}

		/*
		 * 図形識別番号
		 */
		int recogNumber1 = StringUtil.parseInt(recogNumberString1);
		// Next, both elements are looked up. A row is used only if both are found; if either is
		// missing, the row is reported below.
		int recogNumber2 = StringUtil.parseInt(recogNumberString2);

		/*
		 * 図形１
		 */
		DMElem dmElem1 = process05(dmDataArray, fileName1, classCode1, recogNumber1);

		/*
		 * 図形（２つのシート）
		 */
		DMElem dmElem2 = process05(dmDataArray, fileName2, classCode2, recogNumber2);

		/*
		 * 要素チェック：OK
		 */
		if(dmElem1 != null && dmElem2 != null)
		{
			/*
			 * 図形
			 */
			DMPolyline dmPolyline1 = null;
			DMPolyline dmPolyline2 = null;
			DMTuple dmPoint1 = null;
			DMTuple dmPoint2 = null;
			// Each side becomes a polyline, a point, or neither. A row can mix the two: a polyline
			// on side 1 and a point on side 2 gives one polyline record and one point record.
			if(dmElem1 instanceof DMPolyline)
			{
				dmPolyline1 = (DMPolyline)dmElem1;
			}
			if(dmElem2 instanceof DMPolyline)
			{
				dmPolyline2 = (DMPolyline)dmElem2;
			}
			if(dmElem1 instanceof DMTuple)
			{
				dmPoint1 = (DMTuple)dmElem1;
			}
			if(dmElem2 instanceof DMTuple)
			{
				dmPoint2 = (DMTuple)dmElem2;
			}

			/*
			 * シェープファイル（polyline）
			 */
			SHPRecord shpRecord;
			// The polyline record is created only if at least one side is a polyline. Both records
			// carry all six attributes of the whole row, including the raw line text.
			if(polylineData != null)
			{
				if(dmPolyline1 != null
				|| dmPolyline2 != null)
				{
					/*
					 * 新規
					 */
					shpRecord = polylineData.createNewRecord();

					/*
					 * フィールド値（行番号）
					 */
					shpRecord.setAttributeInt(FIELD_NAME_LINE, lineNumber);
					/*
					 * フィールド値（文字列）
					 */
					shpRecord.setAttributeString(FIELD_NAME_STRING, line);
					/*
					 * フィールド値（種別コード１）
					 */
					shpRecord.setAttributeInt(FIELD_NAME_CLASS_CODE_1, classCode1);
					/*
					 * フィールド値（種別コード２）
					 */
					shpRecord.setAttributeInt(FIELD_NAME_CLASS_CODE_2, classCode2);
					/*
					 * フィールド値（図形識別番号１）
					 */
					shpRecord.setAttributeInt(FIELD_NAME_NUMBER_1, recogNumber1);
					/*
					 * フィールド値（図形識別番号２）
					 */
					shpRecord.setAttributeInt(FIELD_NAME_NUMBER_2, recogNumber2);
					
					/*
					 * polyline
					 */
					if(dmPolyline1 != null)
					{
						// When both sides are polylines, both are added to the same record, so one
						// CSV row always makes at most one polyline record.
						SHPRecordUtil.addPolyline3d(shpRecord, dmPolyline1.createPolyline3d());
					}
					if(dmPolyline2 != null)
					{
						SHPRecordUtil.addPolyline3d(shpRecord, dmPolyline2.createPolyline3d());
					}
					/*
					 * レコード追加
					 */
					polylineData.addRecord(shpRecord);
				}
			}

			/*
			 * シェープファイル（point）
			 */
			if(pointData != null)
			{
				// The same rule holds for points: there is one record per row, holding the
				// reference point of each side that is a point.
				if(dmPoint1 != null
				|| dmPoint2 != null)
				{
					/*
					 * 新規
					 */
					shpRecord = pointData.createNewRecord();
					/*
					 * フィールド値（行番号）
					 */
					shpRecord.setAttributeInt(FIELD_NAME_LINE, lineNumber);
					/*
					 * フィールド値（文字列）
					 */
					shpRecord.setAttributeString(FIELD_NAME_STRING, line);
					/*
					 * フィールド値（種別コード１）
					 */
					shpRecord.setAttributeInt(FIELD_NAME_CLASS_CODE_1, classCode1);
					/*
					 * フィールド値（種別コード２）
					 */
					shpRecord.setAttributeInt(FIELD_NAME_CLASS_CODE_2, classCode2);
					/*
					 * フィールド値（図形識別番号１）
					 */
					shpRecord.setAttributeInt(FIELD_NAME_NUMBER_1, recogNumber1);
					/*
					 * フィールド値（図形識別番号２）
					 */
					shpRecord.setAttributeInt(FIELD_NAME_NUMBER_2, recogNumber2);
					
					/*
					 * point
					 */
					if(dmPoint1 != null)
					{
						// getReferPoint gives the single 3D position stored for a point element.
						SHPRecordUtil.addPoint3d(shpRecord, dmPoint1.getReferPoint());
					}
					if(dmPoint2 != null)
					{
						SHPRecordUtil.addPoint3d(shpRecord, dmPoint2.getReferPoint());
					}
					/*
					 * レコード追加
					 */
					pointData.addRecord(shpRecord);
				}
			}

			/*
			 * 確認
			 */
			consecutiveConfirm ++;
			// The counter is increased once per matched row, so the entries for a row's two sides
			// share one number. The labels 1/2 and 2/2 tell the sides apart. If neither side is a
			// polyline or a point, the number is used up but no entry is added.
			if(dmPolyline1 != null)
			{
				// Polyline entries carry the first point and the whole polyline, while point
				// entries carry only the reference point.
				errorInfo.addInfo(consecutiveConfirm, (lineNumber + " 1/2 " + line), dmPolyline1, dmPolyline1.createPoint3dFirst(), dmPolyline1.createPolyline3d());
			}
			if(dmPoint1 != null)
			{
				errorInfo.addInfo(consecutiveConfirm, (lineNumber + " 1/2 " + line), dmPoint1, dmPoint1.getReferPoint());
			}
			if(dmPolyline2 != null)
			{
				errorInfo.addInfo(consecutiveConfirm, (lineNumber + " 2/2 " + line), dmPolyline2, dmPolyline2.createPoint3dFirst(), dmPolyline2.createPolyline3d());
			}
			if(dmPoint2 != null)
			{
				errorInfo.addInfo(consecutiveConfirm, (lineNumber + " 2/2 " + line), dmPoint2, dmPoint2.getReferPoint());
			}
		}
		else
		{
			// This message is issued when either lookup fails. It does not say which side, or
			// whether the file name or the element was missing.
			landReport.report(Reportable.REPORT, "該当する要素がありません 行番号=" + lineNumber);
		}
	}

	/**
	 * 処理（６つ目：要素検索）
	 * @param dmDataArray ＤＭデータ
	 * @param fileName 現字点ＤＭファイル名
	 * @param classCode 種別コード
	 * @param recogNumber 図形識別番号
	 * @return 要素
	 */
	private DMElem process05(DMData[] dmDataArray, String fileName, int classCode, int recogNumber)
	{
		// process05 returns null when no DM data is named fileName, when that data has no element
		// array, or when no element matches.
		DMData useDmData = null;
	
		/*
		 * ＤＭデータ
		 */
		for(int ii = 0; ii < dmDataArray.length; ii ++)
		{
			// The DM data's file name, passed through getBodyName, is compared with the CSV value
			// ignoring case. The first match wins, so a later DM data with the same name is never
			// searched.
			if(StringUtil.getBodyName(dmDataArray[ii].getFileName()).compareToIgnoreCase(fileName) == 0)
			{
				/*
				 * マッチ
				 */
				useDmData = dmDataArray[ii];
				break;
			}
		}
		// A null return here leads process04 to report the row as having no matching element.
		if(useDmData == null)
		{
			/*
			 * なし
			 */
			return null;
		}
	
		/*
		 * 要素
		 */
		DMElem[] dmElemArray = useDmData.getDmElemArray();
		if(dmElemArray == null)
		{
			/*
			 * なし
			 */
			return null;
		}

		/*
		 * 要素ループ
		 */
		for(int jj = 0; jj < dmElemArray.length; jj ++)
		{
			/*
			 * マッチ
			 */
			if(dmElemArray[jj].getClassCode() == classCode )
			{
				// An element matches only if both its class code and its recognition number are
				// equal. The scan is linear and stops at the first match, so later duplicates are
				// ignored.
				if(dmElemArray[jj].getRecogNumberInt() == recogNumber)
				{
					/*
					 * マッチ
					 */
					return dmElemArray[jj];
				}
			}
		}
		// No-match is written only as a Chk diagnostic here. The report to landReport is left to
		// process04.
		Chk.wrt("DMAndErrorCsvToShp0Action::process05 not match sheetName0=" + fileName + " classCode=" + classCode + " recogNumber0=" + recogNumber);
		return null;
	}
	
}
