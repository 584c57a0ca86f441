/*
 * Adds numeric fields to each polygon of a target shapefile, holding for every chosen field the
 * total of that field's values over the reference polygons that overlap it. The reference is read
 * once and indexed by bounding rectangle. Each target file, or every shapefile in a folder, is
 * then read, checked and processed, and saved only when a value was set. Per-record state lives in
 * each record's temporary slot: target records hold a running-total DataSet, and reference records
 * cache their prepared polygons across all target files. process00 runs process01 through
 * process07 in strict order.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.DBFDataUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 参照のポリゴンと重なる対象のポリゴンに、参照のフィールド値の合計を
 * 数値項目として追加する。
 * すでにフィールドが存在した場合は、エラーを報告して、なにもしない
 */
public class SHPAddField16Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Passed to the superclass as the menu title and reused as the dialog title.
	 */
	private static final String MENU_NAME =
			"シェープにフィールドを追加(ポリゴンとポリゴンのフィールド値合計)";
	
	/**
	 * ダイアログ
	 */
	private SHPAddField16Dialog shpAddField16Dialog = null;

	public SHPAddField16Action(boolean enable, AppMediator appMediator) {
		super(MENU_NAME, enable, appMediator);
	}
	
	/**
	 * 属性フィールドを追加するdbfファイルはライセンスを受けた場合のみ変更される
	 */
	private void processCheckLicense() {
		// Either check can grant the license, and nothing here clears it, so once set hasLicense
		// stays true for the life of this action.
		if (OptOpt.option_fukken_co_jp_20190201()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	/**
	 * @see ixdefen.main.WelraTroAction#processDialog()
	 */
	@Override
	public boolean processDialog() {
		
		// Only a warning is shown without a license; processing continues and the flag is passed
		// on when the file is written.
		this.processCheckLicense();
		if (!hasLicense) {
			// ライセンスが設定されていない
			appMediator.showWarningDialog(menuName,
					"ライセンスがないので、一部のデータを改変します");
		}
		
		String classNameStr = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred once, then reused; each later call only
		// re-initializes it.
		if (shpAddField16Dialog == null) {
			shpAddField16Dialog =
				new SHPAddField16Dialog(
						MENU_NAME, classNameStr, null, appMediator);
			// ダイアログを生成
			shpAddField16Dialog.initialize();
			shpAddField16Dialog.pack();
			shpAddField16Dialog.setLocationToCenter(landFrame);
		} else {
			// ダイアログを初期化
			shpAddField16Dialog.initialize();
		}
		shpAddField16Dialog.setVisible(true);

		// The caller runs the processing only when the dialog was closed with OK.
		if (!shpAddField16Dialog.isOK()) {
			return false;
		}
		return true;
	}
	
	/**
	 * バッチ処理用に、ダイアログを表示せずに設定を読み込む
	 */
	public void processDialogForBatch(File batchFile, Reportable reportBatch) {

		this.processCheckLicense();
		
		String classNameStr = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The batch file is handed to the dialog on first creation, so its settings are loaded
		// without showing the dialog.
		if (shpAddField16Dialog == null) {
			shpAddField16Dialog =
				new SHPAddField16Dialog(
						MENU_NAME, classNameStr, batchFile, appMediator);

			// ダイアログを生成
			shpAddField16Dialog.initialize();
			shpAddField16Dialog.pack();
			shpAddField16Dialog.setLocationToCenter(landFrame);
		} else {
			// ダイアログを初期化
			shpAddField16Dialog.updateIni(true, batchFile);
			// updateIni must run before initialize on a reused dialog so the new batch file's
			// settings replace the previous ones.
			shpAddField16Dialog.initialize();
		}
	}
	
	/**
	 * OKボタンを押した直後
	 * ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	 */
	@Override
	public boolean process00(CheckInfo checkInfo,
			CheckInfo checkInfoDissolveRef,
			Rect3d bdry, GeoStateEdit stateEdit) {
		// The state-edit argument is not used, and true is returned even when processing stops
		// early on a reported warning.
		process01(checkInfo, checkInfoDissolveRef, bdry);

		return true;
	}
	
	/**
	 * 処理の実態
	 * ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	 */
	public void process01(CheckInfo checkInfo,
			CheckInfo checkInfoDissolveRef,
			Rect3d bdry) {

		/**
		 * ライセンスがない場合は報告する
		 */
		if (!hasLicense) {
			landReport.report(Reportable.WARNING,
				menuName + " - ライセンスが設定されていません");
		}
		
		process02(checkInfo, checkInfoDissolveRef, bdry);
	}
	
	/**
	 * 指定の設定を使って処理をする。
	 * @param checkInfo
	 * @param checkInfoDissolveRef
	 * @param bdry
	 */
	private void process02(CheckInfo checkInfo,
			CheckInfo checkInfoDissolveRef, Rect3d bdry) {
		/**
		 * 基準のシェープファイルに、
		 * Z値はない。
		 */
		bdry.minZ = -999.;
		// Both Z bounds get the same marker before the report rectangle is expanded by each
		// target's bounding box.
		bdry.maxZ = -999.;

		// 指定の設定を使って処理をする
		process03(checkInfo, checkInfoDissolveRef, bdry);
	}
	
	/**
	 * 指定の設定を使って処理をする。
	 * @param checkInfo
	 * @param checkInfoDissolveRef
	 * @param bdry
	 */
	private void process03(CheckInfo checkInfo,
			CheckInfo checkInfoDissolveRef, Rect3d bdry) {

		// フィールド名を取得
		String[] fieldNameAttention = shpAddField16Dialog.getFieldNameOpenRef();
		// A null field list stops all processing, with only an error-log line and nothing in the
		// report.
		if (fieldNameAttention == null) {
			ErrorLog.println(
					"SHPAddField16Action::process03 fieldNameAttention is null");
			return;
		}
		landReport.report(Reportable.REPORT,
				"参照のシェープファイルのフィールド名(対象に追加するフィールド名）");
		for (int ii = 0 ; ii < fieldNameAttention.length ; ii++) {
			landReport.report(Reportable.REPORT,
					" " + fieldNameAttention[ii]);
		}
		
		// 基準のシェープファイルを開く
		String filePathRef = shpAddField16Dialog.getOpenShpRef();
		
		// 属性項目を使いたいのでDBFファイルを開く
		File fileRef = new File(filePathRef);
		// Every early return in this method leaves the target files unread and unchanged.
		if (!fileRef.exists()) {
			landReport.report(Reportable.WARNING,
						filePathRef + " がありません");
			return;
		}
		measureString0 = "リード " + fileRef.getAbsolutePath();

		// A null result means the read already failed, so nothing more is reported here.
		SHPData shpDataRef = SHPReadAction.readShpFile(
				fileRef, appMediator);
		if (shpDataRef == null) {
			return;
		}
		
		if (!shpDataRef.isPolygon()) {
			landReport.report(Reportable.WARNING,
						fileRef.getAbsolutePath()
					+ "はポリゴンのシェープファイルではありません");
			return;
		}

		landReport.report(Reportable.REPORT,
				fileRef.getName()
				+ " レコード数=" + Fmt.insertComma(shpDataRef.getRecordSize()));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		
		// 参照のDBFファイルにフィールドがあるか調べる
		boolean hasFieldName = true;
		// The loop does not stop at the first missing name, so every missing field is reported
		// before returning.
		for (int ii = 0 ; ii < fieldNameAttention.length ; ii++) {
			if (shpDataRef.hasFieldName(fieldNameAttention[ii])) {
				// フィールド名がある
			} else {
				// フィールド名がない
				landReport.report(Reportable.WARNING,
						fileRef.getAbsolutePath()
						+ " フィールド「"
						+ fieldNameAttention[ii]
						+ "」がありません");
				hasFieldName = false;
			}
		}
		if (hasFieldName) {
			// すべてのフィールドが存在する
		} else {
			return;
		}
		
		// 参照のシェープファイルを調べる
		Rect2d rectRefOrg = shpDataRef.getFileRect();
		// この座標系が
		//	十進緯度経度
		//	直角座標系　であるかを求める
		boolean refBl = DecimalLatitudeAndLongitude.mayBeBl(
				rectRefOrg.minX, rectRefOrg.minY,
				rectRefOrg.maxX, rectRefOrg.maxY); 

		// 参照のシェープファイルを調べる
		landReport.report(Reportable.REPORT,
					fileRef.getName()
				+ " 参照のシェープファイルのXY座標 "
				+ (refBl ? "十進緯度経度" : "平面直角座標系"));
		// Whether the reference looks like decimal latitude and longitude decides the scale of the
		// rectangle index built next.
		appMediator.showReportLastRow();
		
		/**
		 * 参照のシェープファイルの辞書を作成する
		 */
		RectChecker checker = createRectChecker(shpDataRef, refBl);
		// A null checker means the reference has no alive records, already reported inside
		// createRectChecker.
		if (checker == null) {
			return;
		}
		
		// true selects single-file mode, where the open and save paths name files; false means
		// both name folders.
		boolean usingFile = shpAddField16Dialog.isFileOrFolderFile();

		if (!usingFile) {
			// フォルダが指示されているで
			// このフォルダのshpファイルすべて
			String fileFolderPathTar = shpAddField16Dialog.getOpenShpTar();
			File folderTar = new File(fileFolderPathTar);
			if (!folderTar.exists()) {
				landReport.report(Reportable.WARNING,
					"フォルダ[" + fileFolderPathTar + "]がありません");
				return;
			}
			// A null list ends the run; an empty list simply processes nothing.
			File[] fileShapeTarArray =
				SHPUtil.listupShpFiles(folderTar, landReport);
			if (fileShapeTarArray == null) {
				return;
			}

			String fileFolderPathTarSave = shpAddField16Dialog.getSaveShpTar();
			if ((fileFolderPathTarSave == null)
				|| (fileFolderPathTarSave.length() == 0)) {
				landReport.report(Reportable.WARNING,
						"保存するシェープファイルのフォルダが指定されていません");
				return;
			}
			File folderTarSave = new File(fileFolderPathTarSave);
			if (!folderTarSave.exists()) {
				landReport.report(Reportable.WARNING,
						"保存するシェープファイルのフォルダ "
						+ folderTarSave.getAbsolutePath() + "　がありません");
				return;
			}
			
			for (int ii = 0 ; ii < fileShapeTarArray.length ; ii++) {
				// 現在の対象の名前（拡張子省略）
				String bodyNameTar = StringUtil.getBodyName(
						fileShapeTarArray[ii].getName());
				// Each output keeps its input's base name, so "roads.shp" in the target folder is
				// saved as "roads.shp" in the save folder.
				File fileSave = new File(
						folderTarSave, bodyNameTar + ".shp");
				// These counters are reset before each target file so that no file starts from a
				// previous file's values.
				consecutiveChecked = 0;
				consecutiveConfirm = 0;
				
				// 処理本体を呼び出す
				process04(fileShapeTarArray[ii],
						fileRef, shpDataRef, refBl, checker, fileSave,
						checkInfo, bdry);
			}
		} else {
			// 「対象シェープファイル」が指示されているで
			String filePathTar = shpAddField16Dialog.getOpenShpTar();
			File fileShapeTar = new File(filePathTar);
			if (!fileShapeTar.exists()) {
				landReport.report(Reportable.WARNING,
						"ファイル[" + filePathTar + "]がありません");
				return;
			}

			String fileFullPathTarSave = shpAddField16Dialog.getSaveShpTar();
			if ((fileFullPathTarSave == null)
				|| (fileFullPathTarSave.length() == 0)) {
				landReport.report(Reportable.WARNING,
						"保存するシェープファイルが指定されていません");
				return;
			}
			// A save path without the shp extension gets one, so "out" becomes "out.shp".
			if (!StringUtil.isSameExtension(
					fileFullPathTarSave, "shp")) {
				fileFullPathTarSave += ".shp";
			}
			File fileSave = new File(fileFullPathTarSave);
			consecutiveChecked = 0;
			consecutiveConfirm = 0;
			
			// 処理本体を呼び出す
			process04(fileShapeTar, fileRef, shpDataRef, refBl,
					checker, fileSave, checkInfo, bdry);
		}
	}
	
	/**
	 * 基準のDBFデータの設定内容にあわせて、
	 * 1つ対象のDBFファイルを変換して保存する。
	 * @param fileShapeTar				対象のシェープファイル
	 * @param fileRef					基準のシェープファイルのファイルオブジェクト
	 * @param shpDataRef				基準のシェープファイルのデータ。
	 * @param refBl						基準のシェープファイルの位置が、経緯度か平面直角座標系か
	 * @param checker					基準のシェープファイルの辞書
	 * @param fileSave					保存するシェープファイル
	 * @param checkInfo					チェック設定
	 * @param rect3dReport				処理した範囲のレポート
	 */
	private void process04(File fileShapeTar,
			File fileRef, SHPData shpDataRef, boolean refBl,
			RectChecker checker,
			File fileSave,
			CheckInfo checkInfo, Rect3d rect3dReport) {
		
		// リードの計測開始
		// ******************
		measureString0 = "リード " + fileShapeTar.getAbsolutePath();
	
		// シェープファイルを開く
		SHPData shpDataTar = SHPReadAction.readShpFile(
				fileShapeTar, appMediator);
		// A read failure or non-polygon target only skips this file; in folder mode the loop goes
		// on to the next one.
		if (shpDataTar == null) {
			return;
		}
		if (!shpDataTar.isPolygon()) {
			landReport.report(Reportable.WARNING,
						fileShapeTar.getAbsolutePath()
					+ "はポリゴンのシェープファイルではありません");
			return;
		}
	
		landReport.report(Reportable.REPORT,
				fileShapeTar.getName()
						+ " レコード数=" + Fmt.insertComma(shpDataTar.getRecordSize()));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		
		// 処理した範囲を広げる
		rect3dReport.expand(shpDataTar.getBoundingBox());
		// The coordinate guess is made per target file, so files of one folder may be scaled
		// differently.
		Rect2d rectTarOrg = shpDataTar.getFileRect();
		
		// この座標系が
		//	十進緯度経度
		//	直角座標系　であるかを求める
		boolean tarBl = DecimalLatitudeAndLongitude.mayBeBl(
				rectTarOrg.minX, rectTarOrg.minY,
				rectTarOrg.maxX, rectTarOrg.maxY); 

		// 対象のシェープファイル
		landReport.report(Reportable.REPORT,
					fileShapeTar.getName()
				+ " 対象のシェープファイルのXY座標 "
				+ (tarBl ? "十進緯度経度" : "平面直角座標系"));
		// A mismatch is only reported as an attention line; processing still goes ahead with the
		// target's own flag.
		if (tarBl != refBl) {
			landReport.report(Reportable.ATTENTION,
					"対象と参照の座標系が異なる恐れがあります");
			appMediator.showReportLastRow();
		}
		appMediator.showReportLastRow();

		
		// mainの処理
		boolean changed = process05(
				shpDataTar, shpDataRef, checker, tarBl, checkInfo);
		
		// A cancel during the overlap loop still lets process05 add the new fields in memory, but
		// returning here keeps the file from being written.
		if (measureCanceled) {
			return;
		}

		/**
		 *  データを変更したときのみ保存する
		 */
		if (changed) {
			String message;
			
			// Nothing is written when the target has no alive shapes, even if values were set.
			if (shpDataTar.hasAliveShape()) {
				int recordCount = shpDataTar.getRecordCountAlive();
				message = "レコード数=" + Fmt.insertComma(recordCount);
				
				// ライセンスがない場合は、変更は無視される
				boolean processIgnoreIfNoLicense = (!hasLicense);

				// The message carries the alive record count into the write report.
				boolean successBoo = SHPWriteUtil.writeShpFile(
						shpDataTar, fileSave, landReport, message,
						processIgnoreIfNoLicense);
				
				// The projection file is copied next to the output only after the shapefile was
				// written successfully.
				if (successBoo) {
					PRJWriter.copyPrjFile(
							fileShapeTar, fileSave, landReport);
				}
			}
		} else {
			// なにも変えていない
		}
	}
	
	/**
	 * 対象に追加するフィールドがまだないことを確かめてから、値を設定する。
	 * @return 値を設定したときtrue
	 */
	private boolean process05(SHPData shpDataTar, SHPData shpDataRef,
			RectChecker checker, boolean tarBl,
			CheckInfo checkInfo) {

		// The initial true is never returned; it is always replaced by the result of process06 or
		// the early false.
		boolean errorBoolean0 = true;
		
		DBFData dbfTar = shpDataTar.getDbfData();
		DBFData dbfRef = shpDataRef.getDbfData();

		// フィールド名を取得
		boolean hasFieldNameAll = true;
		String[] fieldNameCopyArray = shpAddField16Dialog.getFieldNameOpenRef();
		// Every field that already exists in the target is reported before the file is rejected,
		// so nothing is added to a file with any name clash.
		for (int ii = 0 ; ii < fieldNameCopyArray.length ; ii++) {
			if (shpDataTar.hasFieldName(fieldNameCopyArray[ii])) {
					// フィールド名があるのはエラー
				landReport.report(Reportable.WARNING,
						shpDataTar.getFileName()
						+ " 既にフィールド「"
						+ fieldNameCopyArray[ii]
						+ "」があります");
				hasFieldNameAll = false;
			}
		}
		if (hasFieldNameAll) {
			// 対象に同じ名前のフィールドがない、成功
		} else {
			return false;
		}
		
		errorBoolean0 = process06(shpDataTar, shpDataRef, checker, tarBl,
			fieldNameCopyArray, checkInfo);
		return errorBoolean0;
	}
	
	/**
	 * Sums overlaps in three passes, then adds fields sized to fit the largest totals, then writes
	 * the totals; it returns true when at least one value was set. A DataSet must be attached to
	 * every alive target record before process07 runs, because process07 reads it from the
	 * record's temporary slot.
	 */
	private boolean process06(SHPData shpDataTar, SHPData shpDataRef,
			RectChecker checker, boolean tarBl,
			String[] fieldNameCopyArray, CheckInfo checkInfo) {
		
		SHPRecord[] shpRecordAliveArrayTar =
			shpDataTar.getRecordArrayAlive();
		// With no alive target records, nothing is changed and the file is not saved.
		if (shpRecordAliveArrayTar == null) {
			return false;
		}

		/**
		 *  対象のレコードに、値を合計するためのDataSetを設定する
		 */
		for (int ii = 0 ; ii < shpRecordAliveArrayTar.length ; ii++) {
			// 対象のレコード
			DataSet myDataSet = new DataSet(fieldNameCopyArray.length);
			shpRecordAliveArrayTar[ii].setTemporary(myDataSet);
		}

		// The progress total and current index drive the cancellable progress display.
		measureCountAll = shpRecordAliveArrayTar.length;
		for (int ii = 0 ; ii < shpRecordAliveArrayTar.length ; ii++) {
			measureCountCurrent = ii;
			measureString0 = "重なりを調べる " + Fmt.insertComma(ii + 1)
			+ " / " + Fmt.insertComma(shpRecordAliveArrayTar.length);
			// 有効なレコードのみ調べる
			if (shpRecordAliveArrayTar[ii].hasAliveElem()) {
				// 処理本体
				process07(
						ii, shpRecordAliveArrayTar[ii],
						checker, tarBl, fieldNameCopyArray, checkInfo);
				// Stopping here leaves later records with empty DataSets, but fields are still
				// appended below.
				if (measureCanceled) {
					break;
				}
				// Memory status is refreshed every tenth record, at indexes 0, 10, 20 and so on.
				if (ii % 10 == 0) {
					appMediator.updateMemoryStatus();
				}
			}
		}

		// ここで、一番大きい値をフィールド名ごとに調べる
		double[] maxDoubleValueArray =
			new double[fieldNameCopyArray.length];

		// The maxima start at zero, so a field whose totals are all zero keeps a maximum of 0.
		for (int ii = 0 ; ii < shpRecordAliveArrayTar.length ; ii++) {
			// 対象のレコード
			DataSet myDataSet = (DataSet)
				shpRecordAliveArrayTar[ii].getTemporary();

			for (int jj = 0 ; jj < fieldNameCopyArray.length ; jj++) {
				double doubleValueTmp = myDataSet.getValue(jj);
				Chk.wrt("SHPAddField16Action::process06 ii=" + ii + " jj=" + jj + " value=" + doubleValueTmp);
				if (doubleValueTmp > maxDoubleValueArray[jj]) {
					maxDoubleValueArray[jj] = doubleValueTmp;
				}
			}
		}

		// 整数部分の最大桁数を求める
		int[] maxIntergerPartKeta = new int[maxDoubleValueArray.length];
		// The integer-part width of each field's largest total sets the smallest length the new
		// field may have.
		for (int ii = 0 ; ii < maxDoubleValueArray.length ; ii++) {
			maxIntergerPartKeta[ii] =
				DBFDataUtil.getIntegerPartLength(maxDoubleValueArray[ii]);
		}
		
		/**
		 * 参照のDBFの項目をもとにフィールドを作成する
		 */
		
		DBFData dbfRes = shpDataRef.getDbfData();
		for (int ii = 0 ; ii < fieldNameCopyArray.length ; ii++) {
			// フィールドを1つ追加する
			
			int fieldLength = dbfRes.getFieldLength(fieldNameCopyArray[ii]);
			int decimalLength =
				dbfRes.getDecimalLength(fieldNameCopyArray[ii]);
			
			// 整数部分の桁数、1桁、小数部分の桁数

			int intergerPartKeta = maxIntergerPartKeta[ii];
			// For example, an integer part of 6 digits and 2 decimals gives 6 + 1 + 2 = 9, with
			// one character between the integer and decimal parts; this replaces a reference
			// length of 8 but not one of 12.
			int newFieldLength = intergerPartKeta + 1 + decimalLength;
			if (newFieldLength > fieldLength) {
				// DBFの項目の長さを長くする。
				landReport.report(Reportable.REPORT,
						"フィールド「" + fieldNameCopyArray[ii]
						+ "」のフィールド長を" + fieldLength
						+ "から" + newFieldLength + "に増やします");
				fieldLength = newFieldLength;
			}
			// The field is numeric and keeps the reference's decimal count; records with no
			// overlap keep whatever value this call gives them.
			shpDataTar.appendAttribute(fieldNameCopyArray[ii],
					'N', fieldLength, decimalLength, null);
		}
		
		/**
		 * 実際に値を入れる
		 */
		boolean changed = false;
		for (int ii = 0 ; ii < shpRecordAliveArrayTar.length ; ii++) {
			// 対象のレコード
			DataSet myDataSet = (DataSet)
				shpRecordAliveArrayTar[ii].getTemporary();
			for (int jj = 0 ; jj < fieldNameCopyArray.length ; jj++) {
				
				boolean status = myDataSet.getStatus(jj);
				// status is true whenever any overlapping reference had a non-empty value, so a
				// total of 0 is still written.
				if (status) {
					// 値を変更する
					double value = myDataSet.getValue(jj);
					shpRecordAliveArrayTar[ii].setAttributeDouble(
							fieldNameCopyArray[jj], value);
					changed = true;
				} else {
					// とりあえずなにもしない
				}
			}
		}
		appMediator.updateMemoryStatus();
		
		return changed;
	}
	
	/**
	 * 対象と参照のポリゴンの共通部分を調べて、重なる参照の値を対象に合計する
	 * @param index						対象のレコードの番号
	 * @param shpRecordTar				対象のレコード
	 * @param checker					参照のレコードの辞書
	 * @param tarBl						対象のレコードの範囲が経緯度を基準にしているか
	 * @param fieldNameCopyArray		比較するフィールド名の一覧
	 * @return 重なる矩形があり、対象のポリゴンを準備できたときtrue
	 */
	private boolean process07(int index, SHPRecord shpRecordTar,
			RectChecker checker, boolean tarBl,
			String[] fieldNameCopyArray, CheckInfo checkInfo) {
		
		// This is returned unchanged, so the method returns true whenever a candidate rectangle
		// was found and the target polygons could be built.
		boolean errorBoolean0 = true;

		/**
		 * 対象のレコードの座標が、経緯度で作成されている場合は、
		 * RectCheckerは、
		 * x100000 で計算されているので、合わせる
		 */
		Rect2d rectTar1 = (Rect2d)
			shpRecordTar.getBoundingBox().clone();
		// The cloned rectangle is scaled, so the record's own bounding box stays in file units.
		if (tarBl) {
			rectTar1.scale(100000.0);
		}

		ArrayList<Rect2s> sizeVector = new ArrayList<Rect2s>(1000);
		// Only rectangles overlapping the target's box are returned; the exact polygon test
		// follows below.
		int sizeRef = checker.getRectByRectangle(rectTar1, sizeVector);
			// Rect2sにレコードが入る
		Chk.wrt("SHPAddField16Action::process07 index=" + index + " sizeRef=" + sizeRef);
		// No candidate rectangle means no possible shared area, so the DataSet stays empty.
		if (sizeRef == 0) {
			// 重なる矩形がない。
			// 面積共通部分もないので、なにもしない
			return false;
		}

		/**
		 *  対象の座標を処理準備
		 */
		PolygonOutside[] polygonOutsideTar = shpRecordTar.createPolygonOutside();
		if (polygonOutsideTar == null) {
			ErrorLog.println(
					"SHPAddField16Action::process07 index=" + index + " polygonOutsideTar is null");
			return false;
		}
		// Target polygons are scaled by the same factor as the target rectangle so they match the
		// scaled reference polygons.
		if (tarBl) {
			PolygonOutsideUtil.scaleXY(polygonOutsideTar, 100000.0);
		}

		
		for (int ii = 0 ; ii < sizeRef ; ii++) {
			Rect2s rect2sTmp = sizeVector.get(ii);
			// Each candidate carries its reference record, whose temporary slot caches that
			// record's prepared polygons.
			SHPRecord shpRecordRef = (SHPRecord) rect2sTmp.getSource();

			/**
			 * 参照の座標を処理準備
			 */
			PolygonOutside[] polygonOutsideRef = (PolygonOutside[])
				shpRecordRef.getTemporary();

				// A reference record is prepared only the first time any target overlaps it; the
				// cache then serves later targets and later target files, with the scale chosen at
				// that first preparation.
				if (polygonOutsideRef == null) {
					// 参照のレコードのPolygonOutside[]は、
					// 初めて処理をするので、準備をする
					
					polygonOutsideRef = shpRecordRef.createPolygonOutside();
					if (polygonOutsideRef != null) {
						if (tarBl) {
							PolygonOutsideUtil.scaleXY(polygonOutsideRef, 100000.0);
						}

						// Zero-area parts are dropped before caching; if none remain, the null
						// result is not cached and preparation is retried the next time.
						polygonOutsideRef =
							PolygonOutsideUtil.removeAreaZero(polygonOutsideRef);

						if (polygonOutsideRef != null) {
							// 参照のPolygonOutside[]が存在するので
							// 処理に回してよい
							shpRecordRef.setTemporary(polygonOutsideRef);
						}
					}
				}
				
				// A reference without usable polygons adds nothing for this target.
				if (polygonOutsideRef == null) {
					Chk.wrt("SHPAddField16Action::process07 index=" + index + " polygonOutsideRef is null");
				} else {
					// Polygon同士の共通部分の処理
					Polyline3d[] rect2dIntersect =
						PolygonOutsideUtil.getIntersectionRect(polygonOutsideTar, polygonOutsideRef);
					// Only a non-null intersection is tested. Each overlapping reference
					// record adds its full value once, with no weighting by the shared area.
					if (rect2dIntersect != null) {
						// 重なる部分がある
						// 重なる部分について処理する
						// 対象のレコードに属性項目ごとに
						// データを書き込む
						DataSet myDataSet = (DataSet)
							shpRecordTar.getTemporary();
						
						// The field index jj matches both the DataSet slots and the name order
						// used when the fields are appended.
						for (int jj = 0 ; jj < fieldNameCopyArray.length ; jj++) {
							// 参照のレコードの属性
							String valueStr =
								shpRecordRef.getAttributeString(
										fieldNameCopyArray[jj]);
							// A null or empty reference value adds nothing and leaves that field's
							// status unchanged.
							if ((valueStr != null) && (valueStr.length() > 0)) {
								double value_tar = StringUtil.parseDouble(valueStr);
								myDataSet.addValue(jj, value_tar);
							} else {
								// 値が取れないので、対象を増やさない
							}
						}
					} else {
						// 重ならない
						// 対処はなにもしない
					}
				}
		}
		
		return errorBoolean0;
	}

	/**
	 * 参照のレコードの矩形の辞書を作成する
	 * @param shpData					参照のシェープファイルのデータ
	 * @param tarBl						経緯度の場合true
	 * @return 辞書、参照のポリゴンがない場合はnull
	 */
	private RectChecker createRectChecker(SHPData shpData,
			boolean tarBl) {
		/**
		 * 参照の有効なレコードを取得する
		 */
		SHPRecord[] shpRecordAliveRefArray =
			shpData.getRecordArrayAlive();
		
		// A null alive-record array leaves no polygons to index, so the run stops after this
		// warning.
		if (shpRecordAliveRefArray == null) {
			landReport.report(Reportable.WARNING,
					"参照のポリゴンがありません");
			return null;
		}

		// 経緯度の場合は10^5倍する
		double planeRectScaleTar;
		// A scale of 100000 turns degree values into a range comparable to plane coordinates;
		// plane coordinates keep a scale of 1.
		if (tarBl) {
			planeRectScaleTar = 100000.;
		} else {
			planeRectScaleTar = 1.;
		}
		
		// 基準のレコードのＸＹ最大座標
		Rect2d fileRectRefPlane = (Rect2d) shpData.getFileRect().clone();
		// 経緯度などに合うようにスケール変換する
		fileRectRefPlane.scale(planeRectScaleTar);

		// 矩形の辞書
		RectChecker rectChecker =  new RectChecker(
				fileRectRefPlane, shpRecordAliveRefArray.length);
			// One Rect2d is reused for every record, and addRect receives its scaled values as
			// numbers, not the object itself.
			Rect2d rect = new Rect2d();
			for (int ii = 0 ; ii < shpRecordAliveRefArray.length ; ii++) {
				shpRecordAliveRefArray[ii].getRectangle(rect);
				// Each rectangle is stored with its source record, which process07 reads back
				// through getSource.
				rectChecker.addRect(
						rect.minX * planeRectScaleTar,
						rect.minY * planeRectScaleTar,
						rect.maxX * planeRectScaleTar,
						rect.maxY * planeRectScaleTar,
						shpRecordAliveRefArray[ii]);
			}
		
		// The checker's extent is the reference file rectangle scaled by the same factor as every
		// rectangle added to it.
		return rectChecker;
	}
	
	/**
	 * 対象のレコードの１つに対する、
	 * 重なる参照のレコードの値の合計
	 */
	private class DataSet {
		
		/**
		 * 属性の値の合計
		 */
		private double[] totalValue;
		private boolean[] status;	// 値があったか
		
		/**
		 * Both arrays have one slot per chosen field, with totals starting at 0 and status at
		 * false.
		 */
		DataSet(int size) {
			this.totalValue = new double[size];
			this.status = new boolean[size];
		}
		
		void addValue(int index, double value) {
			// Only positive values are added, and negatives are only logged; for example, overlaps
			// of 10, 0 and -3 leave a total of 10.
			if (value > 0) {
				this.totalValue[index] += value;
			} else if (value < 0) {
				Chk.wrt("SHPAddField16Action::DataSet::addValue negative value = " + value);
			}
			// Status is set for zero and negative values too, so the field is written even if its
			// total stays 0.
			this.status[index] = true;
		}
		
		double getValue(int index) {
			return totalValue[index];
		}
		
		boolean getStatus(int index) {
			return status[index];
		}
	}
}
