/*
 * Splits shapefiles into one output shapefile per distinct value of a chosen attribute field, all
 * written into one output folder. processDialog, or processDialogForBatch in a batch run, prepares
 * the shared dialog that supplies the mode, the input path, the field name and the output folder.
 * process00 then runs the chain process01 to process04, where each step adds a report line or a
 * check before handing on. process03 chooses single-file or folder mode and calls process04 per
 * shapefile; process04 marks records alive or deleted for each value and writes the data once per
 * value. The hasLicense flag, which processCheckLicense sets, decides a report warning and a flag
 * passed to the writer, so it must be set before process00 runs.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * シェープをフィールド値別に分割する
 */
public class SHPSeparateByRecordValue0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	//＜メニュー＞
	public static final String MENU_NAME =
			"シェープをフィールド値別に分割";

	//＜Dialog＞
	private SHPSeparateByRecordValue0Dialog shpSeparateByRecordValue0Dialog;

	/**
	 * コンストラクタ・シェープをフィールド値別に分割
	 * 
	 * @param isEnabled
	 * @param appMediator
	 */
	public SHPSeparateByRecordValue0Action(
			boolean isEnabled,
			AppMediator appMediator)
	{
		super(MENU_NAME, isEnabled, appMediator);
	}

	/** オプションまたはライセンス設定がある場合、ライセンスがあるものとみなす */
	private void processCheckLicense()
	{
		if( OptOpt.option_fukken_co_jp_20190201() ) {
			hasLicense = true;
		}
		
		if( AppOpt.isLicenseOK() ) {
			hasLicense = true;
		}
	}

	/**
	 * 開始ダイアログを表示する
	 * @return Okの時true を返す
	 */
	@Override
	public boolean processDialog()
	{
		// Without a license the user may still go on by confirming; declining ends here, before
		// the settings dialog is shown.
		processCheckLicense();
		
		if( !hasLicense ) {
			if( !appMediator.showConfirmDialog(
					MENU_NAME, "ライセンスが設定されていないので、一部の情報を出力しません") ) {
				return false;
			}
		}
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// First use builds, sizes and centers the dialog, and its constructor loads saved
		// settings; later uses keep the earlier window and field values and only reset the OK
		// flag.
		if( shpSeparateByRecordValue0Dialog == null ) {
			shpSeparateByRecordValue0Dialog =
					new SHPSeparateByRecordValue0Dialog(
							MENU_NAME, className, null, appMediator);
			shpSeparateByRecordValue0Dialog.initialize();
			shpSeparateByRecordValue0Dialog.pack();
			shpSeparateByRecordValue0Dialog.setLocationToCenter(landFrame);
		}
		else {
			shpSeparateByRecordValue0Dialog.initialize();
		}

		// The dialog is modal, so setVisible blocks until OK or Cancel disposes it; isOK is true
		// only when processOk passed its checks.
		shpSeparateByRecordValue0Dialog.setVisible(true);
		if( !shpSeparateByRecordValue0Dialog.isOK() ) {
			return false;
		}
		return true;
	}

	/**
	 * ＳＨＰ系バッチ処理でダイアログを発現
	 * @param openFileOrFolder ファイルまたはフォルダ名
	 * @param landReport 属性レポート
	 */
	public void processDialogForBatch(File openFileOrFolder, Reportable landReport)
	{
		// Unlike processDialog, this never shows the dialog or asks about the license; it only
		// loads settings for the batch run.
		processCheckLicense();
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if( shpSeparateByRecordValue0Dialog == null ) {
			shpSeparateByRecordValue0Dialog =
					new SHPSeparateByRecordValue0Dialog(
							MENU_NAME, className, openFileOrFolder, appMediator);
			shpSeparateByRecordValue0Dialog.initialize();
			shpSeparateByRecordValue0Dialog.pack();
			shpSeparateByRecordValue0Dialog.setLocationToCenter(landFrame);
		}
		else {
			// A reused dialog reloads its settings from the batch file or folder path, so each
			// batch step gets that path's values rather than the previous run's.
			shpSeparateByRecordValue0Dialog.updateIni(true, openFileOrFolder);
			shpSeparateByRecordValue0Dialog.initialize();
		}
	}

	//＜レポート処理＞

	/** 処理 00
	  * @param positiveFace 表面
	 * @param backFace 反面
	 * @param constraintRect 範囲指定
	  * @return 表示処理を行ったならtrue
	  */
	@Override
	public boolean process00(
			CheckInfo positiveFace,
			CheckInfo backFace,
			Rect3d constraintRect)
	{
		// Returns true whatever process01 to process04 report or skip.
		process01(positiveFace, backFace, constraintRect);

		return true;
	}

	/** 処理 01
	 * @param positiveFace 表面
	 * @param backFace 反面
	  * @param constraintRect 範囲指定
	  */
	private void process01(
			CheckInfo positiveFace,
			CheckInfo backFace,
			Rect3d constraintRect)
	{
		// A missing license only adds a warning here; processing still goes on, and process04
		// passes the same flag to the writer.
		if( !hasLicense ) {
			landReport.report(Reportable.WARNING,
					menuName + " - " +
					"ライセンスが設定されていません");
		}
		
		process02(positiveFace, backFace, constraintRect);
	}

	/** 処理 02
	 * @param positiveFace 表面
	 * @param backFace 反面
	  * @param constraintRect 範囲指定
	  */
	private void process02(
			CheckInfo positiveFace,
			CheckInfo backFace,
			Rect3d constraintRect)
	{
		landReport.report(Reportable.REPORT,
				"フィールド名 = 「" + shpSeparateByRecordValue0Dialog.getFieldName() + "」");
		
		process03(positiveFace, backFace, constraintRect);
	}

	/** 処理 03
	 * @param positiveFace 表面
	 * @param backFace 反面
	  * @param constraintRect 範囲指定
	  */
	private void process03(
			CheckInfo positiveFace,
			CheckInfo backFace,
			Rect3d constraintRect)
	{
		//＜入力フォルダ・出力フォルダ＞
		String saveShp = shpSeparateByRecordValue0Dialog.getSaveShp();
		// The output folder is checked first, so a missing output folder stops the run before any
		// input is read.
		if( saveShp == null || saveShp.length() == 0 ) {
			landReport.report(Reportable.WARNING,
					"シェープファイルの保存フォルダが指定されていません");
			return;
		}

		File saveFolder = new File(saveShp);
		if( !saveFolder.exists() ) {
			landReport.report(Reportable.WARNING,
					saveFolder.getAbsolutePath() + "がありません");
			return;
		}

		//＜ファイルまたはフォルダ＞
		if( !shpSeparateByRecordValue0Dialog.isFileOrFolderFile() ) {
			//＜フォルダ＞
			String openShp = shpSeparateByRecordValue0Dialog.getOpenShp();
			// In folder mode an empty input path returns without a report line, unlike file mode
			// below.
			if( openShp == null || openShp.length() == 0 ) {
				return;
			}

			File openFolder = new File(openShp);
			if( !openFolder.exists() ) {
				landReport.report(Reportable.WARNING,
						openFolder.getAbsolutePath() + "がありません");
				return;
			}

			//＜フォルダ>シェープファイルの処理＞
			File[] files = SHPUtil.listupShpFiles(openFolder, landReport);
			// A null list ends the run; an empty array simply skips the loop.
			if( files == null ) {
				return;
			}

			for( int i = 0; i < files.length; ++i ) {
				// Progress text, e.g. 2 / 5 roads.shp for the second of five files.
				measureString0 = "" + (i + 1) + " / " + files.length + " " + files[i].getName();
				process04(files[i], saveFolder, positiveFace, backFace, constraintRect);

				appMediator.showReportLastRow();
			}
		}
		else {
			//＜ファイル＞

			//＜ファイル名＞
			String openShp = shpSeparateByRecordValue0Dialog.getOpenShp();
			if( openShp == null || openShp.length() == 0 ) {
				landReport.report(Reportable.WARNING,
						"入力のTIN(.txt)ファイルが指定されていません");
				return;
			}

			//＜ファイルの存在＞
			File openFile = new File(openShp);
			if( !openFile.exists() ) {
				landReport.report(Reportable.WARNING,
						"ファイル[" + openShp + "]がありません");
				return;
			}

			//＜ファイルの確認＞
			if( !openFile.isFile() ) {
				landReport.report(Reportable.WARNING,
						"ファイル[" + openShp + "]はファイルではありません");
				return;
			}
			measureString0 = openFile.getName();
			//＜単独シェープファイルの処理＞
			process04(openFile, saveFolder, positiveFace, backFace, constraintRect);
		}
	} //process03()

	/**
	 * 処理 04
	 * 
	 * フィールド値別に分割してシェープファイルに出力する
	 * 
	 * @param shpFile シェープファイル
	 * @param saveFolder 分割したシェープファイルの出力フォルダ
	 * @param positiveFace 表面
	 * @param backFace 反面
	 * @param constraintRect 範囲指定
	 */
	private void process04(
			File shpFile,
			File saveFolder,
			CheckInfo positiveFace,
			CheckInfo backFace,
			Rect3d constraintRect)
	{
		//＜シェープファイルの読み込み＞
		SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
		// A read failure skips only this file, so in folder mode the remaining files still run.
		if( shpData == null ) {
			return;
		}

		String fieldName = shpSeparateByRecordValue0Dialog.getFieldName();
		if( !shpData.hasFieldName(fieldName) ) {
			landReport.report(Reportable.WARNING,
					shpData.getFullName() +
					"にはフィールド「" + fieldName + "」がありません");
			return;
		}

		// The deleted flags of these records are changed in place by the loop below, so after this
		// method shpData still holds the selection of the last value handled.
		SHPRecord[] records = shpData.getRecordArrayAlive();
		if( records == null ) {
			landReport.report(Reportable.WARNING,
					shpData.getFullName() +
					"にはレコードがありません");
			return;
		}
		
		//＜重複しないフィールド値の配列＞
		String[] string0Array = SHPRecordUtil.getFieldValueWithoutDuplicatin(fieldName, shpData);
		if( string0Array == null || string0Array.length == 0 ) {
			landReport.report(Reportable.WARNING,
					shpFile.getAbsolutePath() + " " + "フィールド値の一覧が取得できません");
			return;
		}
		
		landReport.report(Reportable.REPORT,
				"フィールド " + fieldName + " の値 (組数=" + Fmt.insertComma(string0Array.length) + ")");
		for( int i = 0; i < string0Array.length; ++i ) {
			// A null value is listed with a blank marker so the empty group still shows in the
			// report.
			if( string0Array[i] == null ) {
				landReport.report(Reportable.REPORT, " (空白)");
			}
			else {
				landReport.report(Reportable.REPORT, " " + string0Array[i]);
			}
		}
		
		for( int i = 0; i < string0Array.length; ++i ) {
			//＜フィールド値が一致するレコードだけを残す＞
			int countRecord = 0;
			String filePartName = string0Array[i];
			// Each pass re-marks every record: a non-empty value matches only an identical string
			// by compareTo, while a null or empty value matches records whose field is null or
			// empty. Example: values A and null against fields A, empty, null and B give one match
			// for A and two for null; B stays deleted in both passes.
			for( int j = 0; j < records.length; ++j ) {
				String string0 = records[j].getAttributeString(fieldName);
				boolean isDeleted = true;
				if( filePartName != null && filePartName.length() > 0 ) {
					if( string0 != null && string0.length() > 0 &&
							string0.compareTo(filePartName) == 0 ) {
						//----＜一致＞----
						isDeleted = false;
						countRecord++;
					}
				}
				else if( filePartName == null || filePartName.length() == 0 ) {
					if( string0 == null || string0.length() == 0 ) {
						//----＜一致＞----
						isDeleted = false;
						countRecord++;
					}
				}
				
				records[j].setDeleted(isDeleted);
			}
			
			//＜レコードの確認(１つ以上の一致する場合)＞
			if( countRecord == 0 ) {
				ErrorLog.println("SHPSeparateByRecordValue0Action::process04 countRecord is zero for string0 = " + filePartName);
				continue;
			}

			// Cross-check: the records still alive by hasAliveElem must equal the matches counted
			// above; on a mismatch the value is logged and no file is written.
			int countTmp = 0;
			for( int j = 0; j < records.length; ++j ) {
				if( records[j].hasAliveElem() ) {
					countTmp++;
				}
			}
			
			if( countTmp != countRecord ) {
				ErrorLog.println("SHPSeparateByRecordValue0Action::process04 " +
						"countRecord=" + countRecord + " countTmp=" + countTmp);
				continue;
			}

			//＜ファイル名の作成＞
			String shpFileName = StringUtil.getBodyName(shpFile.getName()) + "_";
			if( filePartName != null && filePartName.length() > 0 ) {
				String fileName = StringUtil.deleteCharForFileName(filePartName);
				if( fileName != null ) {
					shpFileName += fileName;
				}
			}
			
			File saveShpFile = new File(saveFolder, shpFileName + ".shp");
			// hazukeDokuJoken is true exactly when there is no license; the confirm in
			// processDialog tells the user that some information is then left out of the output.
			boolean hazukeDokuJoken = false;
			if( !hasLicense ) {
				//＜ライセンスなし＞
				hazukeDokuJoken = true;
			}
			// The projection file is copied only when the write reports success; the record count
			// goes to the writer as text.
			if( SHPWriteUtil.writeShpFile(shpData, saveShpFile, landReport,
					"レコード数=" + Fmt.insertComma(countRecord),
					hazukeDokuJoken) ) {
				PRJWriter.copyPrjFile(shpFile, saveShpFile, landReport);
			}
		} //for string0Array
	} //process04()

} //class SHPSeparateByRecordValue0Action
