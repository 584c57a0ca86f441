/*
 * Checks or fills a text ID field in the records of one shapefile or of every shapefile in a
 * folder, using settings held by the SHPSetField00Dialog instance. processDialog or
 * processDialogForBatch must run first so that the dialog exists. process00 then goes through
 * process01, process02 and process03 to process04 for each file, which runs one mode per file. The
 * modes are: list IDs whose length is not 10, list duplicate IDs, or give blank records new IDs of
 * prefix plus a zero-padded serial and save the result. Entries go to CheckInfo lists, numbered by
 * the inherited counters consecutiveChecked and consecutiveConfirm.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * シェープのIDフィールドを調べ、空白のIDをセットする
 */
public class SHPSetField00Action extends WelraTroAction {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * MENU_NAME
	 */
	private static final String MENU_NAME  = "シェープのフィールドをセット(ID)" ;

	/**
	 * shpSetField00Dialog
	 */
	private SHPSetField00Dialog shpSetField00Dialog ;
	
	/**
	 * Exclusive upper bound for the serial numbers tried in process30 when it searches for an
	 * unused ID.
	 */
	private static final int MAX_ID = Integer.MAX_VALUE ;

	/**
	 * The only non-blank ID length that process10 accepts.
	 */
	private static final int FIELD_LENGTH_10 = 10 ;
	
	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスがあるか
	 * @param appMediator アプリメディエータ
	 */
	public SHPSetField00Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator) ;
		// hasLicense is an inherited field. processCheckLicense can later raise it to true but
		// never lowers it.
		this.hasLicense = hasLicense ;
	}

	/**
	 * ライセンス判定
	 */
	private void processCheckLicense() {
		// Each check can only set hasLicense to true, so once it is granted it stays true for the
		// life of this action.
		if (OptOpt.option_teikoku_eng_co_jp_20250516()) {
			hasLicense = true ;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true ;
		}

	}
	
	@Override
	public boolean processDialog() {
		processCheckLicense() ;
		if (!hasLicense) {
			String title = MENU_NAME ;
			String message = "ライセンスが設定されていないので、一部のデータしか保存しません" ;
			// With no license the user must confirm before going on. Declining ends the action
			// before the dialog is shown. The limit itself is applied at save time through
			// checkOutputLimit.
			if (!appMediator.showConfirmDialog(title, message)) {
				return false ;
			}
		}
		String name = Util.getClassName() ;
		LandFrame landFrame = appMediator.getLandFrame() ;

		// The dialog is built and centred only once and then reused. Later calls only
		// re-initialize it, so its size and position are kept.
		if (shpSetField00Dialog == null) {
			shpSetField00Dialog = new SHPSetField00Dialog(MENU_NAME, name, null, appMediator) ;
			shpSetField00Dialog.initialize() ;
			shpSetField00Dialog.pack() ;
			shpSetField00Dialog.setLocationToCenter(landFrame) ;
		} else {
			shpSetField00Dialog.initialize() ;
		}

		shpSetField00Dialog.setVisible(true) ;
		// The result tells the caller whether the user accepted the settings.
		if (!shpSetField00Dialog.isOK()) {
			return false ;
		}
		return true ;
	}

	/**
	 * バッチ処理用のダイアログ処理
	 * @param propertyFile プロパティファイル
	 * @param landReport レポート
	 */
	public void processDialogForBatch(File propertyFile, Reportable landReport) {
		// Batch mode skips the license confirmation and never shows the dialog. Its settings come
		// from propertyFile.
		processCheckLicense() ;
		
		String name = Util.getClassName() ;
		LandFrame landFrame = appMediator.getLandFrame() ;

		if (shpSetField00Dialog == null) {
			shpSetField00Dialog = new SHPSetField00Dialog(MENU_NAME, name, propertyFile, appMediator) ;
			shpSetField00Dialog.initialize() ;
			shpSetField00Dialog.pack() ;
			shpSetField00Dialog.setLocationToCenter(landFrame) ;
		} else {
			// A dialog that already exists must reload the new property file before initialize, or
			// it keeps the previous run's settings.
			shpSetField00Dialog.updateIni(true, propertyFile) ;
			shpSetField00Dialog.initialize() ;
		}
	}
	
	@Override
	public boolean process00(CheckInfo checkInfoListAll,
		CheckInfo checkInfoListConfirmAll, Rect3d rectShp) {
		
		// Returns true whatever happens below; problems are only written to landReport.
		process01(checkInfoListAll, checkInfoListConfirmAll, rectShp) ;

		return true ;
	}

	/**
	 * @param checkInfoListAll
	 * @param checkInfoListConfirmAll
	 * @param rectShp
	 */
	private void process01(CheckInfo checkInfoListAll,
		CheckInfo checkInfoListConfirmAll, Rect3d rectShp) {
		
		if (!hasLicense) {
			// Without a license processing still goes on; only the save step is limited.
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません") ;
		}
		process02(checkInfoListAll, checkInfoListConfirmAll, rectShp) ;
	}
	
	/**
	 * @param checkInfoListAll
	 * @param checkInfoListConfirmAll
	 * @param rectShp
	 */
	private void process02(CheckInfo checkInfoListAll,
		CheckInfo checkInfoListConfirmAll, Rect3d rectShp) {
		
		String fieldName = shpSetField00Dialog.getFieldName() ; 
		// A missing field name stops the run before any file is read.
		if (fieldName == null || fieldName.length() == 0) {
			landReport.report(Reportable.WARNING,  "ID番号のフィールド名が空白です") ;
			return ;
		}
		String message = "ID番号のフィールド名 = " + fieldName ;
		landReport.report(Reportable.REPORT, message) ;
		
		boolean processCheckStringLength = shpSetField00Dialog.isProcessCheckStringLength() ;
		boolean processCheckSameString   = shpSetField00Dialog.isProcessCheckSameString() ;
		boolean processSetID             = shpSetField00Dialog.isProcessSetID() ;		
		
		message = "IDの文字数を調べる（空白か10文字はOK） = " + processCheckStringLength ;
		landReport.report(Reportable.REPORT, message) ;

		message = "IDの同じ文字列を調べる = " + processCheckSameString ;
		landReport.report(Reportable.REPORT, message) ;

		message = "IDをセットする（空白の場合） = " + processSetID ;
		landReport.report(Reportable.REPORT, message) ;
		// The prefix is only relevant to, and only reported for, the ID-setting mode.
		if (processSetID) {
			String prefix = shpSetField00Dialog.getPrefix() ;
			message = "IDの文字列の接頭辞 = " + prefix ;
			landReport.report(Reportable.REPORT, message) ;
		}

		process03(checkInfoListAll, checkInfoListConfirmAll, rectShp) ;
	}

	/**
	 * @param checkInfoListAll
	 * @param checkInfoListConfirmAll
	 * @param rectShp
	 */
	private void process03(CheckInfo checkInfoListAll,
		CheckInfo checkInfoListConfirmAll, Rect3d rectShp) {

		boolean processSetID = shpSetField00Dialog.isProcessSetID() ;

		// The dialog's single path is read as a folder or as one file depending on this flag.
		if (!shpSetField00Dialog.isFileOrFolderFile()) {
			
			String inputFolderName = shpSetField00Dialog.getOpenShp() ;
			if (inputFolderName == null || inputFolderName.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません") ;
				return ;
			}
			File folder = new File(inputFolderName) ;
			if (!folder.exists()) {
				landReport.report(Reportable.WARNING, inputFolderName + " フォルダがありません") ; 
				return ;
			}

			if (!folder.isDirectory()) {
				landReport.report(Reportable.WARNING, inputFolderName + " はフォルダではありません") ;
				return ;
			}

			// A null result ends the run without a further warning here.
			File[] files = SHPUtil.listupShpFiles(folder, landReport) ;
			if (files == null) {
				return ;
			}
			
			// An output folder is only used when IDs are being set. A blank name leaves saveFolder
			// null, so IDs are assigned and listed but not written. A named folder that does not
			// exist aborts before any file is processed.
			File saveFolder = null ;
			if (processSetID == true) {
				String outputFolderName = shpSetField00Dialog.getSaveShp() ;
				if (outputFolderName != null && outputFolderName.length() > 0) {
					saveFolder = new File(outputFolderName) ;
					if (!saveFolder.exists()) {
						landReport.report(Reportable.WARNING,
								saveFolder.getAbsolutePath()
								+ " SHP出力のフォルダがありません") ;
						return ;
					}
				}
			}
			
			for (int ii = 0; ii < files.length; ii++) {
				File saveFile = null ;
				if (saveFolder != null) {
					// Each output file keeps its input file's name inside the output folder.
					saveFile = new File(saveFolder, files[ii].getName()) ;
				}
				process04(files[ii], saveFile, checkInfoListAll, checkInfoListConfirmAll, rectShp) ;
				// Cancellation is checked after each whole file, so the file in progress still
				// finishes.
				if (measureCanceled == true) {
					break ;
				}
			}
			if (measureCanceled == true) {
				return ;
			}
			
		} else {

			String inputFileName = shpSetField00Dialog.getOpenShp() ;
			if (inputFileName == null || inputFileName.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません") ;
				return ;
			}
			File file = new File(inputFileName) ;
			if (!file.exists()) {
				landReport.report(Reportable.WARNING, inputFileName + " ファイルがありません") ; 
				return ;
			}
			if (!file.isFile()) {
				landReport.report(Reportable.WARNING, inputFileName + " ファイルではありません") ; 
				return ;
			}
			
			String con = "入力ファイル " + file.getAbsolutePath() ;
			landReport.report(Reportable.REPORT, con) ;
			
			File saveFile = null ;
			if (processSetID == true) {
				
				String outputFileName = shpSetField00Dialog.getSaveShp() ;
				
				if (outputFileName != null && outputFileName.length() > 0) {
					// Appends the extension when the name lacks it, so "out" becomes "out.shp".
					if (!StringUtil.isSameExtension(outputFileName, "shp")) {
						outputFileName += ".shp" ; 
					}
					saveFile = new File(outputFileName) ;
				}
			}
			process04(file, saveFile, checkInfoListAll, checkInfoListConfirmAll, rectShp) ;			
		}
		return  ;
	}
	
	/**
	 * @param shpFile
	 * @param saveFile
	 * @param checkInfoListAll
	 * @param checkInfoListConfirmAll
	 * @param rectShp
	 */
	private void process04(File shpFile, File saveFile,
		CheckInfo checkInfoListAll, CheckInfo checkInfoListConfirmAll, Rect3d rectShp) {

		measureString1 = "リード " + shpFile.getAbsolutePath() ;
			
		// A null result skips this file; in folder mode the loop moves on to the next file.
		SHPData shpData = SHPReadUtil.readShapeFile(shpFile, landReport, appMediator.getLandFrame()) ;
		if (shpData == null) {
			return ;		
		}

		String fieldName = shpSetField00Dialog.getFieldName() ;
		// Files without the field are skipped with a warning rather than stopping a folder run.
		if(!shpData.hasFieldName(fieldName)) {
			landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + "にはフィールド " + fieldName + " があません") ;
			return ;
		}
		
		SHPRecord[] shpRecordArrayAll = shpData.getRecordArrayAlive() ;
		if (shpRecordArrayAll == null) {
			landReport.report(Reportable.WARNING, shpData.getFullName() + "にレコードがありません") ;
			return ;
		}

		Chk.wrt("SHPSetField00Action::process30 shpRecord.length = " + shpRecordArrayAll.length) ;

		String con = shpFile.getAbsolutePath() + " レコード数=" + Fmt.insertComma(shpRecordArrayAll.length) ;
		landReport.report(Reportable.REPORT,  con) ;
		
		boolean processCheckStringLength = shpSetField00Dialog.isProcessCheckStringLength() ;
		boolean processCheckSameString   = shpSetField00Dialog.isProcessCheckSameString() ;
		boolean processSetID             = shpSetField00Dialog.isProcessSetID() ;
	
		// Only one mode runs per file, by priority: the length check, then the duplicate check,
		// then ID setting. IDs are set only when neither check is selected.
		if (processCheckStringLength == true) {
			process10(shpFile, shpData, shpRecordArrayAll, checkInfoListAll) ;
		} else if (processCheckSameString == true) {
			process20(shpFile, shpData, shpRecordArrayAll, checkInfoListAll) ;
		} else if (processCheckSameString == false && processSetID == true) {
			// The confirm numbering restarts for each file in ID-setting mode. The check modes do
			// not reset consecutiveChecked here, so their numbering carries on across files.
			consecutiveChecked = 0 ;
			consecutiveConfirm = 0 ;
			boolean status = process30(shpFile, shpData, shpRecordArrayAll, checkInfoListConfirmAll) ;
			// process30 returns false when no record has a blank ID, so an unchanged file is never
			// saved.
			if(!status) {
				return ;
			}
			if (saveFile != null) {
				measureString1 = "保存 " + shpFile.getAbsolutePath() ;
				int numberOfRecords = shpData.getRecordCountAlive() ;
				// Without a license the writer is told to limit its output.
				boolean checkOutputLimit = !hasLicense ;
				boolean status2 = SHPWriteUtil.writeShpFile(shpData, saveFile, landReport, "レコード数=" + Fmt.insertComma(numberOfRecords), checkOutputLimit) ;
				if (status2 == true) {
					// The projection file is copied only after the shapefile was written
					// successfully.
					PRJWriter.copyPrjFile(shpFile, saveFile, landReport) ;
				}
			}
		}
	}

	/**
	 * 文字数が10文字以外を調べる
	 * @param shpFile
	 * @param shpData
	 * @param shpRecordArray
	 * @param checkInfoListAll 確認リスト
	 */
	private void process10(File shpFile, SHPData shpData, SHPRecord[] shpRecordArray, CheckInfo checkInfoListAll) {
		
		String fieldName = shpSetField00Dialog.getFieldName() ;
		int numberOfErrors = 0 ;
		
		for (int ii = 0; ii < shpRecordArray.length; ii++) {
			String stringOrg = shpRecordArray[ii].getAttributeString(fieldName) ;

			// Blank IDs count as valid here; process30 is the mode that fills them.
			if (stringOrg == null || stringOrg.length() == 0) {
				continue ;
			}
			
			int numberOfCharacters = stringOrg.length() ;
			if (numberOfCharacters == FIELD_LENGTH_10) {
				continue ;
			}
			
			// Counted before the geometry check, so a record with no alive element adds to
			// numberOfErrors but gets no list entry. Elements that are neither polylines nor
			// points are counted but not listed either.
			numberOfErrors++ ;
			
			SHPElem shpElem = shpRecordArray[ii].getFirstAliveElem() ;
			if (shpElem == null) {
				continue ;
			}

			String memo = shpData.getFileName() + " IDの文字数=" + numberOfCharacters + " " + stringOrg ;
			memo += " レコード番号=" + shpRecordArray[ii].getRecordNumber() ;

			if (shpElem instanceof SHPPolyline) {
				SHPPolyline shpPolyline = (SHPPolyline) shpElem ;
				Polyline3d polyline3d = shpPolyline.createPolyline3d() ;
				// The list entry's label sits at the polyline's first point.
				Point3d point3dAtLabel = shpPolyline.getFirstPoint() ;
				consecutiveChecked++ ;
				checkInfoListAll.addInfo(consecutiveChecked, memo, polyline3d, point3dAtLabel, polyline3d) ;
			} else if (shpElem instanceof SHPPoint) {
				SHPPoint shpPoint = (SHPPoint) shpElem ;
				Point3d point3d = shpPoint.createPoint3d() ;
				consecutiveChecked++ ;
				checkInfoListAll.addInfo(consecutiveChecked, memo, point3d, point3d) ;
			}
		}
		if (numberOfErrors == 0) {
			landReport.report(Reportable.GOODNEWS, shpFile.getAbsolutePath() + " フィールド " + fieldName + "　文字数が10以外のレコードがありません") ;
		} else {
			landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + " フィールド " + fieldName + "　文字数が10以外のレコード数 = " + numberOfErrors) ;
		}
	}

	/**
	 * 同じ文字列のレコードを調べる
	 * @param shpFile
	 * @param shpData
	 * @param shpRecordArray
	 * @param checkInfoListAll
	 */
	private void process20(File shpFile, SHPData shpData, SHPRecord[] shpRecordArray, CheckInfo checkInfoListAll) {
		
		String fieldName = shpSetField00Dialog.getFieldName() ;
		int samesNumber = 0 ;

		// Maps each ID to the first record seen with it. Blank IDs are never entered.
		HashMap<String, SHPRecord>map = new HashMap<> (shpRecordArray.length) ;
		
		for (int ii = 0; ii < shpRecordArray.length; ii++) {

			String keyString = shpRecordArray[ii].getAttributeString(fieldName) ;

			if (keyString == null || keyString.length() == 0) {
				continue ;
			}
			
			Object obj =  map.get(keyString) ;
			// Every later record with a known ID is paired with the first record, not the previous
			// one. For example, three records with the same ID give samesNumber 2 and pairs
			// (first, second) and (first, third), so the first record is listed twice.
			if (obj == null) {
				map.put(keyString, shpRecordArray[ii]) ;
				continue ;
			}
			
			samesNumber++ ;
			
			SHPRecord[] sameShpRecord = new SHPRecord[2] ;
			sameShpRecord[0] = (SHPRecord) obj ;
			sameShpRecord[1] = shpRecordArray[ii] ;
			
			for (int jj = 0; jj < 2; jj++) {			
				SHPElem shpElem = sameShpRecord[jj].getFirstAliveElem() ;
				if (shpElem == null) {
					continue ;
				}
				
				String memo = shpData.getFileName() + " IDに同じ文字数=「" + keyString + "」" ;
				memo += " ";
				// Marks the entry as 1/2 for the earlier record of the pair and 2/2 for the later
				// one.
				memo += jj + 1 ;
				memo += "/2" ;
				memo += " レコード番号=" + sameShpRecord[jj].getRecordNumber() ;

				if (shpElem instanceof SHPPolyline) {
					SHPPolyline shpPolyline = (SHPPolyline) shpElem ;
					Polyline3d polyline3d = shpPolyline.createPolyline3d() ;
					Point3d point3dAtLabel = shpPolyline.getFirstPoint() ;
					consecutiveChecked++ ;
					checkInfoListAll.addInfo(consecutiveChecked, memo, polyline3d, point3dAtLabel, polyline3d) ;
				} else if (shpElem instanceof SHPPoint) {
					SHPPoint shpPoint = (SHPPoint) shpElem ;
					Point3d point3d = shpPoint.createPoint3d() ;
					consecutiveChecked++ ;
					checkInfoListAll.addInfo(consecutiveChecked, memo, point3d, point3d) ;
				}
			}
		}
		if (samesNumber == 0) {
			landReport.report(Reportable.GOODNEWS, shpFile.getAbsolutePath() + " フィールド " + fieldName + "　同じ文字列のレコードがありません") ;
		} else {
			landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + " フィールド " + fieldName + "　同じ文字列のレコード数 = " + samesNumber) ;
		}
	}

	/**
	 * ID番号の作成
	 * @param shpFile
	 * @param shpData
	 * @param shpRecordArray
	 * @param checkInfoListAll
	 * @return 空白のレコードがあった場合 true
	 */
	private boolean process30(File shpFile, SHPData shpData, SHPRecord[] shpRecordArray, CheckInfo checkInfoListAll) {
		
		String fieldName = shpSetField00Dialog.getFieldName() ;
		int blankNumber = 0 ;
		
		// A first pass counts blank IDs so a file with none returns before anything is built or
		// changed.
		for (int ii = 0; ii < shpRecordArray.length; ii++) {
			String stringOrg = shpRecordArray[ii].getAttributeString(fieldName) ;
			if (stringOrg == null || stringOrg.length() == 0) {
				blankNumber++ ;
			}
		}
		if (blankNumber == 0) {
			landReport.report(Reportable.ATTENTION, shpFile.getName() + " フィールド " + fieldName + "　が空白のレコードがありません") ;
			return  false ;
		}

		// Holds every ID already in use. New IDs are added as they are assigned, so no generated
		// value repeats an existing or earlier one.
		HashSet<String> hashSet = new HashSet<>(shpRecordArray.length);

		for (int ii = 0; ii < shpRecordArray.length; ii++) {
			String stringOrg = shpRecordArray[ii].getAttributeString(fieldName) ;
			if (stringOrg != null && stringOrg.length() > 0) {
				hashSet.add(stringOrg) ;
			}
		}
		
		String prefix  = shpSetField00Dialog.getPrefix() ;

		int fieldLength = shpData.getDbfData().getFieldLength(fieldName) ;
		// The serial gets the field width minus the prefix length. For example, a field width of
		// 10 and prefix "AB" give numberOfZero 8.
		int numberOfZero = fieldLength - prefix.length() ;
		
		// iiPrev keeps the last serial assigned, so serials rise across the blank records in array
		// order. If the string for serial 2 already exists, two blank records get serials 1 and 3.
		int iiPrev = 0 ;
		int count = 0 ;
		for (int ii = 0; ii < shpRecordArray.length; ii++) {

			String stringOrg = shpRecordArray[ii].getAttributeString(fieldName) ;
			
			if (stringOrg != null && stringOrg.length() > 0) {
				continue ;
			}
			
			boolean status = false ;
			// Tries serials from just above the last one assigned and skips any whose string is
			// already used. The first free one is taken.
			for (int jj = iiPrev + 1; jj < MAX_ID; jj++) {
				
				String numberString = Fmt.fmtZero(jj, numberOfZero) ;
				String stringNew = prefix + numberString ;

				boolean yes = hashSet.contains(stringNew) ;
				if (yes == true) {
					continue ;
				}
				
				Chk.wrt("SHPSetField00Action::process30 ii = " + ii + " jj = " + jj + " stringNew = " + stringNew) ;
				// Only the in-memory record changes; the file is written later by process04 if an
				// output was given.
				shpRecordArray[ii].setAttributeString(fieldName, stringNew) ;
				hashSet.add(stringNew) ;
				iiPrev = jj ;
				count++ ;
				status = true ;
				
				SHPElem shpElem = shpRecordArray[ii].getFirstAliveElem() ;
				if (shpElem == null) {
					// A record with no alive element still gets its new ID but no confirm entry.
					break ;
				}
				
				String memo = shpData.getFileName() + " IDをセット " + stringNew ;
				if (shpElem instanceof SHPPolyline) {
					SHPPolyline shpPolyline = (SHPPolyline) shpElem ;
					Polyline3d polyline3d = shpPolyline.createPolyline3d() ;
					Point3d point3dAtLabel = shpPolyline.getFirstPoint() ;
					consecutiveConfirm++ ;
					checkInfoListAll.addInfo(consecutiveConfirm, memo, polyline3d, point3dAtLabel, polyline3d) ;
				} else if (shpElem instanceof SHPPoint) {
					SHPPoint shpPoint = (SHPPoint) shpElem ;
					Point3d point3d = shpPoint.createPoint3d() ;
					consecutiveConfirm++ ;
					checkInfoListAll.addInfo(consecutiveConfirm, memo, point3d, point3d) ;
				}
				break ;
			}
			// Reached only if every serial below MAX_ID was taken. The record stays blank and the
			// event goes to the error log only.
			if (status == false) {
				ErrorLog.println("SHPSetField00Action::process30 status is false for ii = " + ii) ; 
			}			
		}
		// count is the number of IDs assigned, which can be lower than blankNumber when a search
		// failed.
		landReport.report(Reportable.ATTENTION, shpFile.getName() + " フィールド " + fieldName + "　を更新したレコード数 = " + Fmt.insertComma(count)) ;

		// true means at least one blank existed, which tells process04 to save.
		return true ;
	}
}
