/*
 * Adds a rounded copy of a numeric shapefile attribute: each record's value in a chosen source
 * field is rounded to a chosen number of decimal places and stored under a destination field.
 * processDialog (interactive) or processDialogForBatch (config file) prepares the shared dialog,
 * whose getters then supply the field names, decimal places and input/output paths to process02.
 * process02 either walks every shapefile in an input folder, writing each to a same-named file in
 * an output folder, or handles one file. Each file passes through processFileData, which reads it,
 * fills the field via setAttributes, writes it and copies its PRJ. One of the two dialog methods
 * must run before process02, because the dialog field is used without a null check.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

//
// 指定されたフィールドの数値を指定桁数で四捨五入して、新しいフィールドに追加する
//
public class SHPAddField19Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	// メニュー名
	private static final String MENU_NAME = "シェープにフィールドを追加(四捨五入)";
	// ダイアログ
	private SHPAddField19Dialog shpAddField19Dialog;

	// コンストラクタ
	public SHPAddField19Action(boolean createIt, AppMediator appMediator) {
		// 基本クラスのコンストラクタ
		super(MENU_NAME, createIt, appMediator);
	}
	
	/**
	 * ライセンス判定
	 */
	private void processCheckLicense() {

		// オプションが有効ならば、ライセンスチェック不要
		if (OptOpt.option_fukken_co_jp_20190201()) {
			// Either condition alone grants the license, and this method only ever sets the flag
			// to true, so when neither holds it keeps whatever value it already had.
			hasLicense = true;
		}

		// ライセンスが有効ならば、ライセンスチェック不要
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	
	//--------------------------------------------------------
	// ダイアログ
	//--------------------------------------------------------
	/**
	 * コントロールダイアログを処理する
	 */
	@Override
	public boolean processDialog() {

		// ライセンス判定
		processCheckLicense();
		
		// ライセンスがない場合
		if (hasLicense==false) {
			// Without a license the dialog still opens; at save time the missing license is passed
			// to the writer as a caption flag.
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータを改変します");
		}
		
		// 必須
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログ作成
		if (shpAddField19Dialog==null) {
			// The dialog is built once and kept in the field, so packing and centering happen only
			// on first use; later calls just re-run initialize on the same instance.
			shpAddField19Dialog = new SHPAddField19Dialog(MENU_NAME, className, null, appMediator);
			shpAddField19Dialog.initialize();
			shpAddField19Dialog.pack();
			shpAddField19Dialog.setLocationToCenter(landFrame);
		} else {
			shpAddField19Dialog.initialize();
		}

		// ダイアログ表示
		shpAddField19Dialog.setVisible(true);
		// A false return tells the caller the user did not confirm the dialog.
		if (shpAddField19Dialog.isOK()==false) {
			return false;
		}
		return true;
	}
	
	/**
	 * コントロールダイアログを処理する - バッチ処理から呼び出される
	 */
	public void processDialogForBatch(File fileConfig, Reportable batchReport) {

		// ライセンス判定
		processCheckLicense();
		
		// 必須
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログ作成
		if (shpAddField19Dialog==null) {
			// The batch path never shows the dialog; it is created with the config file, or on
			// reuse is fed that file through updateIni before initialize, so the getters read
			// later in process02 reflect the batch settings.
			shpAddField19Dialog = new SHPAddField19Dialog(MENU_NAME, className, fileConfig, appMediator);
			shpAddField19Dialog.initialize();
			shpAddField19Dialog.pack();
			shpAddField19Dialog.setLocationToCenter(landFrame);
		} else {
			shpAddField19Dialog.updateIni(true, fileConfig);
			shpAddField19Dialog.initialize();
		}
	}

	//--------------------------------------------------------
	// 処理
	//--------------------------------------------------------
	/**
	 * 処理
	 */
	@Override
	public boolean process00(CheckInfo checkInfoFirst, CheckInfo checkInfoLast, Rect3d allRect3d) {

		// ライセンスがない場合
		if (hasLicense==false) {
			// 警告
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		// 処理
		process01(checkInfoFirst, checkInfoLast, allRect3d);

		// 戻り値
		return true;
	}
	
	// ファイル処理
	public void process01(CheckInfo checkInfoFirst, CheckInfo checkInfoLast, Rect3d allRect3d) {
		
		// 単体処理
		process02(checkInfoFirst, checkInfoLast, allRect3d);
	}
	
	//--------------------------------------------------------
	// ファイル処理
	//--------------------------------------------------------
	/**
	 * ファイル処理
	 * 
	 * @param checkInfoFirst
	 * @param checkInfoLast
	 * @param allRect3d
	 */
	public void process02(CheckInfo checkInfoFirst, CheckInfo checkInfoLast, Rect3d allRect3d) {
		
		//------------------------------------------------
		// 参照するフィールド名
		//------------------------------------------------
		String fieldNameSrc = shpAddField19Dialog.getFieldNameSrc();
		// The three settings are read and logged once, before any path validation, so they appear
		// in the report even when the run stops early.
		landReport.report(Reportable.REPORT, "参照するフィールド名 = " + fieldNameSrc);
		
		//------------------------------------------------
		// 小数点以下の桁数
		//------------------------------------------------
		int decimalPlace = shpAddField19Dialog.getDecimalPlace();
		landReport.report(Reportable.REPORT, "小数点以下の桁数 = " + decimalPlace);

		//------------------------------------------------
		// 新しく追加するフィールド名
		//------------------------------------------------
		String fieldNameDst = shpAddField19Dialog.getFieldNameDst();
		landReport.report(Reportable.REPORT, "追加するフィールド名 = " + fieldNameDst);
		
		//------------------------------------------------
		// フォルダ指定である場合
		//------------------------------------------------
		if (shpAddField19Dialog.isFileOrFolderFile()==false) {
			
			//------------------------------------------------
			// 入力フォルダ
			//------------------------------------------------
			// 入力フォルダが指定されていない場合
			String shapeSrc = shpAddField19Dialog.getOpenShp();
			// A null path and an empty path are both treated as not specified.
			if (shapeSrc==null || shapeSrc.length()==0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			
			// 入力フォルダが存在しない場合
			File fileSrc = new File(shapeSrc);
			if (fileSrc.exists()==false) {
				landReport.report(Reportable.WARNING, "フォルダ[" + shapeSrc + "]がありません");
				return;
			}
			
			// 入力がフォルダではない場合
			if (fileSrc.isDirectory()==false) {
				landReport.report(Reportable.WARNING, "フォルダ[" + shapeSrc + "]はフォルダではありません");
				return;
			}

			//------------------------------------------------
			// 入力フォルダのシェープファイルの一覧作成
			//------------------------------------------------
			// SHPファイルの一覧作成
			File [] fileArraySrcAll = SHPUtil.listupShpFiles(fileSrc, landReport);
			// A null or empty result from listupShpFiles is reported as an empty folder, and
			// nothing is written.
			if (fileArraySrcAll==null || fileArraySrcAll.length==0) {
				landReport.report(Reportable.WARNING, "フォルダ[" + shapeSrc + "]にファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + fileSrc.getAbsolutePath());

			//------------------------------------------------
			// シェープファイルの出力フォルダ
			//------------------------------------------------
			String shapeDst = shpAddField19Dialog.getSaveShp();
			// The output folder must already exist and is not created here; a missing path or a
			// nonexistent folder stops the run before any file is touched.
			File fileDst = null;
			// 出力フォルダが指定されている場合
			if (shapeDst!=null && shapeDst.length()>0) {
				fileDst = new File(shapeDst);
				if (fileDst.exists()==false) {
					landReport.report(Reportable.WARNING, "SHP出力のフォルダ[" + fileDst.getAbsolutePath() + "]がありません");
					return;
				}
			}
			if (fileDst == null) {
				landReport.report(Reportable.WARNING, "SHP出力のフォルダが指定されていません");
				return;
			}

			//------------------------------------------------
			// フォルダ内のシェープファイルについての処理
			//------------------------------------------------
			// ファイル数を処理
			measureCountAll = fileArraySrcAll.length;
			// フォルダ内のシェープファイルについての処理
			for (int index=0; index<fileArraySrcAll.length; index++) {
				// キャンセルされた場合
				if (measureCanceled) {
					// measureCountAll, measureCountCurrent and measureString0 are progress fields.
					// measureCountCurrent is the zero-based index while the label is one-based:
					// with three files, the second shows "2 / 3 name" while measureCountCurrent is
					// 1.
					break;
				}
				// 進行状況
				measureCountCurrent = index;
				// The output file keeps the input's file name and is placed in the output folder.
				measureString0 = (index+1) + " / " + fileArraySrcAll.length + " " + fileArraySrcAll[index].getName();
				// ファイルを処理
				File fileAll = new File(fileDst, fileArraySrcAll[index].getName());
				// ファイルについての処理
				processFile(fileArraySrcAll[index], fileAll, checkInfoFirst, checkInfoLast, allRect3d);
			}
			
			// 結果メッセージ
			if (measureCanceled) {
				// The cancel flag is also checked before each file is handed to processFile.
				return;
			}

		//------------------------------------------------
		// ファイル指定である場合
		//------------------------------------------------
		} else {

			//------------------------------------------------
			// 入力ファイル
			//------------------------------------------------
			// 入力ファイルが指定されていない場合
			String shpSrc = shpAddField19Dialog.getOpenShp();
			// In single-file mode the input must be an existing regular file; a directory path is
			// rejected by the isFile check below.
			if (shpSrc==null || shpSrc.length()==0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}
			
			//------------------------------------------------
			// 入力ファイルが存在しない場合
			//------------------------------------------------
			File fileSrc = new File(shpSrc);
			if (fileSrc.exists()==false) {
				landReport.report(Reportable.WARNING, "ファイル[" + shpSrc + "]がありません");
				return;
			}
			
			//------------------------------------------------
			// 入力がファイルではない場合
			//------------------------------------------------
			if (fileSrc.isFile()==false) {
				landReport.report(Reportable.WARNING, "ファイル[" + shpSrc + "]はファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力ファイル " + fileSrc.getAbsolutePath());

			//------------------------------------------------
			// 出力ファイル
			//------------------------------------------------
			// 出力ファイルが指定されている場合
			File shpFileDst = null;
			String shpDst = shpAddField19Dialog.getSaveShp();
			// An output name without the shp extension gets ".shp" appended, so "roads" becomes
			// "roads.shp". If no output is given, shpFileDst stays null and is passed to
			// processFile as null.
			if (shpDst!=null && shpDst.length()>0) {
				// ファイルでない場合ファイルの拡張子を確認して、ファイルにつける
				if (StringUtil.isSameExtension(shpDst, "shp")==false) {
					shpDst += ".shp";
				}
				shpFileDst = new File(shpDst);
			}
			
			//------------------------------------------------
			// 単体ファイルの処理
			//------------------------------------------------
			processFile(fileSrc, shpFileDst, checkInfoFirst, checkInfoLast, allRect3d);
		}
	}

	/**
	 * 単体ファイルの処理
	 * 
	 * @param fileSrc
	 * @param fileDst
	 * @param checkInfoFirst
	 * @param checkInfoLast
	 * @param allRect3d
	 */
	private void processFile(File fileSrc, File fileDst, CheckInfo checkInfoFirst, CheckInfo checkInfoLast, Rect3d allRect3d) {
		
		//--------------------------------------------------------
		// データ作成と保存
		//--------------------------------------------------------
		processFileData(fileSrc, fileDst, checkInfoFirst, checkInfoLast, allRect3d);
	}
	
	/**
	 * 単体ファイルのデータ処理
	 * 
	 * @param fileSrc 入力ファイル
	 * @param fileDst 保存ファイル
	 * @param checkInfoFirst
	 * @param checkInfoLast
	 * @param allRect3d
	 */
	private void processFileData(File fileSrc, File fileDst, CheckInfo checkInfoFirst, CheckInfo checkInfoLast, Rect3d allRect3d) {

		//--------------------------------------------------------
		// 読み込み
		//--------------------------------------------------------
		measureString1 = "リード " + fileSrc.getAbsolutePath();
		// 読み込み
		SHPData shpData = SHPReadUtil.readShapeFile(fileSrc, landReport, appMediator.getLandFrame());
		// 読み込みエラーの場合
		if (shpData==null) {
			// A null read result ends this file without writing anything; the reader was given
			// landReport for its own messages. In folder mode the loop goes on to the next file.
			return;
		}

		//--------------------------------------------------------
		// 属性の設定
		//--------------------------------------------------------
		int updateCount = setAttributes(fileSrc, shpData);
		// データの異常
		if (updateCount<0) {
			// A negative count means the source field is missing or the record array is null; the
			// file is then not saved.
			return;
		}
		
		//--------------------------------------------------------
		// 保存
		//--------------------------------------------------------
		// レポートの最終行を表示する
		appMediator.showReportLastRow();
		// 保存
		measureString1 = "保存 " + fileSrc.getAbsolutePath();
		// The caption flag is true exactly when hasLicense is false. The PRJ file is copied only
		// when writeShpFile reports success.
		boolean captionLicense = false;
		// ライセンスがない場合
		if (hasLicense==false) {
			captionLicense = true;
		}
		//追加したフィールドに値をセットしたレコード数
		if (SHPWriteUtil.writeShpFile(shpData, fileDst, landReport, "追加したフィールドに値をセットしたレコード数=" + Fmt.insertComma(updateCount), captionLicense)) {
			// PRJを入力フォルダから出力フォルダに複写する
			PRJWriter.copyPrjFile(fileSrc, fileDst, landReport);
		}
	}

	/**
	 * 属性設定
	 * 
	 * @param fileSrc
	 * @param shpData
	 * @return 属性設定総数
	 */
	private int setAttributes(File fileSrc, SHPData shpData) {
		
		//--------------------------------------------------------
		// DBF属性
		//--------------------------------------------------------
		// 元フィールド名の存在確認
		String fieldNameSrc = shpAddField19Dialog.getFieldNameSrc();
		// The source field is checked for each file, so in folder mode a file without it is
		// skipped with a warning while the other files are still processed.
		if (shpData.hasFieldName(fieldNameSrc)==false) {
			landReport.report(Reportable.WARNING, fileSrc.getAbsolutePath() + "にはフィールド「" + fieldNameSrc + "」がありません");
			return -1;
		}
		// 生きているレコードを取得する
		SHPRecord [] shpRecordArray = shpData.getRecordArrayAlive();
		// レコードがない場合
		if (shpRecordArray==null) {
			// Only a null array counts as having no records; an empty array passes through, and
			// the file is saved with zero values set.
			landReport.report(Reportable.WARNING, shpData.getFullName() + "にレコードがありません");
			return -1;
		}

		//--------------------------------------------------------
		// テスト
		//--------------------------------------------------------
		Chk.wrt("SHPAddField19Action::process10 shpRecord.length = " + shpRecordArray.length);
		
		//--------------------------------------------------------
		// 進行状況
		//--------------------------------------------------------
		landReport.report(Reportable.REPORT, fileSrc.getName() + " レコード数=" + Fmt.insertComma(shpRecordArray.length));

		//--------------------------------------------------------
		// 小数点以下の桁数
		//--------------------------------------------------------
		int decimalPlace = shpAddField19Dialog.getDecimalPlace();
		
		//--------------------------------------------------------
		// 新しく追加するフィールド名
		//--------------------------------------------------------
		String fieldNameDst = shpAddField19Dialog.getFieldNameDst();
		// The destination field is appended only when absent, taking the type and length of the
		// source column but decimalPlace as its decimal count. For example, a numeric source of
		// length 10 with decimalPlace 2 yields a new field of the same type, length 10, with 2
		// decimals. If the field already exists, its definition is kept and its values are
		// overwritten.
		if (shpData.hasFieldName(fieldNameDst)==false) {
			// DBF属性を取得
			DBFData dbfData = shpData.getDbfData();
			// fieldNameSrcのインデックスを取得
			int index = dbfData.getColumnIndex(fieldNameSrc);
			// 属性を追加
			shpData.appendAttribute(fieldNameDst, dbfData.getFieldType(index), dbfData.getFieldLength(index), decimalPlace, null);
		}

		//--------------------------------------------------------
		// すべてのレコードについての処理
		//--------------------------------------------------------
		int updateCount = 0, nullCount = 0;
		// updateCount counts values written; nullCount counts both null values and non-numeric
		// strings.
		for (int indexRecord=0; indexRecord<shpRecordArray.length; indexRecord++) {
			
			// 参照するフィールド名の属性値
			String attributeValue = shpRecordArray[indexRecord].getAttributeString(fieldNameSrc);
			// A numeric value is parsed to double, formatted with decimalPlace digits by Fmt.fmt,
			// and stored as a string. A non-numeric value gets a warning with its one-based record
			// number and is left unset in the destination field. With 10 records, of which 7 are
			// numeric, 2 are text and 1 is null, updateCount ends at 7 and nullCount at 3.
			if (attributeValue!=null && attributeValue.length()>=0) {

				// 数値である場合
				if (StringUtil.isNumber(attributeValue) == true) {
					// 小数点以下の桁数で四捨五入
					String value = Fmt.fmt(StringUtil.parseDouble(attributeValue), decimalPlace);
					// 追加フィールドに属性セット
					shpRecordArray[indexRecord].setAttributeString(fieldNameDst, value);
					// 更新件数を処理
					updateCount++;
					
				// 数値ではない場合
				} else if (StringUtil.isNumber(attributeValue) == false) {
					// 数値でないときにエラーメッセージ
					landReport.report(Reportable.WARNING, fileSrc.getName() + " レコード番号=" + (indexRecord+1)
							+ " フィールド名=[" + fieldNameSrc + "]"
							+ " フィールド値=" + attributeValue + "]"
							+ " 数値ではありません");
					// ヌル数
					nullCount ++;
				}
			} else {
				// ヌル数
				nullCount ++;
			}
		}
		
		//--------------------------------------------------------
		// ログ出力
		//--------------------------------------------------------
		landReport.report(Reportable.REPORT, "「" + fieldNameSrc + "」からコピーした数 = " + Fmt.insertComma(updateCount));
		// The return value is the sum of both counters, which equals the number of live records
		// examined (10 in the example above). processFileData uses it as a non-negative success
		// signal and also prints it in the save caption.
		landReport.report(Reportable.REPORT, "「" + fieldNameSrc + "」からコピーできなかった数 = " + Fmt.insertComma(nullCount));
		
		// 戻り値
		return updateCount + nullCount;
	}

	
	
}
