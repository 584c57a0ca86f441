/*
 * Adds chosen attribute fields from a reference polygon shapefile to every polygon of one target
 * shapefile, or of each shapefile in a folder, filling each new field with the most frequent value
 * that CounterString reports among the reference polygons overlapping it. processDialog or
 * processDialogForBatch must run first, because process03 reads its settings from the dialog
 * field. process03 reads the reference, checks its fields and builds a RectChecker index;
 * process04 reads and saves each target; process05 rejects targets that already have a field;
 * process06 and process07 tally and write the values. Each record's temporary slot is shared
 * state: target records hold a DataSet of counters, and reference records cache their scaled
 * outlines.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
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
import ixdefen.util.CounterString;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SetStringInt;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * シェープファイルに、ポリゴンのフィールド最頻値シェープからフィールドを追加するアクション
 */
public class SHPAddField20Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by the base-class constructor and the dialog title, so menuName and MENU_NAME hold
	 * the same text.
	 */
	private static final String MENU_NAME = "シェープにフィールドを追加(ポリゴンとポリゴンのフィールド最頻値)";

	/** 面積比０．０１ */
	private static final double RATIO_AREA_0_DOT_001 = 0.01;

	/** ダイアログ */
	private SHPAddField20Dialog shpAddField20Dialog = null;

	/** コンストラクタ */
	public SHPAddField20Action(boolean enabled, AppMediator appMediator) {
		// Passes the enabled flag and mediator up; the dialog is created lazily on the first
		// dialog call, not here.
		super(MENU_NAME, enabled, appMediator);
	}

	/** ライセンス確認 */
	private void processCheckLicense() {
		// Either check can grant the license; neither branch sets hasLicense back to false, so a
		// granted license stays granted for this action instance.
		if (OptOpt.option_fukken_co_jp_20190201()) {
			hasLicense = true;
		}

		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログ設定
	 * @return OKの時true キャンセルの時false
	 */
	@Override
	public boolean processDialog() {
		// Without a license the run still goes ahead; the flag is passed on at the write step as
		// forLicense.
		processCheckLicense();
		if (!hasLicense) {
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータを改変します");
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once; later calls reuse it and only
		// re-initialize it, so its window position is kept.
		if (shpAddField20Dialog == null) {
			shpAddField20Dialog = new SHPAddField20Dialog(MENU_NAME, className, null, appMediator);
			shpAddField20Dialog.initialize();
			shpAddField20Dialog.pack();
			shpAddField20Dialog.setLocationToCenter(landFrame);

		} else {
			shpAddField20Dialog.initialize();
		}
		shpAddField20Dialog.setVisible(true);
		// Cancel returns false so the caller does not go on to process00.
		if (!shpAddField20Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * ダイアログ設定(ファイル指定でダイアログなしバッチ実行の場合)
	 * @param shpFile シェープファイル
	 * @param reportable 報告機能
	 */
	public void processDialogForBatch(File shpFile, Reportable reportable) {
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// Batch mode never shows the dialog; the target file reaches it through the constructor on
		// first use and through updateIni on reuse.
		if (shpAddField20Dialog == null) {
			shpAddField20Dialog = new SHPAddField20Dialog(MENU_NAME, className, shpFile, appMediator);
			shpAddField20Dialog.initialize();
			shpAddField20Dialog.pack();
			shpAddField20Dialog.setLocationToCenter(landFrame);

		} else {
			shpAddField20Dialog.updateIni(true, shpFile);
			shpAddField20Dialog.initialize();
		}
	}

	/**
	 * 処理(00)　ツールボタンから呼ばれる時の入り口
	 * @param checkInfo 点の重なりを判断する情報
	 * @param rect3d 全測点の外接直方体
	 * @param geoStateEdit 編集用履歴情報
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkRebar, Rect3d rect3d, GeoStateEdit geoStateEdit) {
		// Returns true whatever happened, even when nothing was written; geoStateEdit is not used.
		process01(checkInfo, checkRebar, rect3d);
		return true;
	}

	/**
	 * 処理(01) ダイアログから呼ばれる時の入り口
	 * @param checkInfo 点の重なりを判断する情報
	 * @param rect3d 全測点の外接直方体
	 */
	public void process01(CheckInfo checkInfo, CheckInfo checkRebar, Rect3d rect3d) {
		// A missing license is only reported here; processing is not stopped.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfo, checkRebar, rect3d);
	}

	/**
	 * 処理(02)
	 * @param checkInfo 点の重なりを判断する情報
	 * @param rect3d 全測点の外接直方体
	 */
	private void process02(CheckInfo checkInfo, CheckInfo checkRebar, Rect3d rect3d) {
		// zの範囲を無効値にする
		rect3d.minZ = -999.0;
		// Both Z bounds start at the marker value, and rect3d is then widened by each target's
		// bounding box in process04.
		rect3d.maxZ = -999.0;
		process03(checkInfo, checkRebar, rect3d);
	}

	/**
	 * 処理(03)
	 * @param checkInfo 点の重なりを判断する情報
	 * @param rect3d 全測点の外接直方体
	 */
	private void process03(CheckInfo checkInfo, CheckInfo checkRebar, Rect3d rect3d) {
		SHPData refData;
		String fileName;

		// ================================
		// 参照元データ
		// ================================
		// フィールド名
		String[] fieldNameOpenRef = shpAddField20Dialog.getFieldNameOpenRef();
		// Stops before any file is read when the dialog gives no field list.
		if (fieldNameOpenRef == null) {
			ErrorLog.println("SHPAddField20Action::process03 fieldNameAttention is null");
			return;
		}

		landReport.report(Reportable.REPORT, "参照のシェープファイルのフィールド名(対象に追加するフィールド名）");
		for (int i = 0; i < fieldNameOpenRef.length; i++) {
			landReport.report(Reportable.REPORT,  " " + fieldNameOpenRef[i]);
		}

		// 参照元ファイル
		String openShpRef = shpAddField20Dialog.getOpenShpRef();
		File fileOpenRef = new File(openShpRef);
		if (!fileOpenRef.exists()) {
			landReport.report(Reportable.WARNING, openShpRef + " がありません");
			return ;
		}
		// Progress text shown while the reference file is read.
		measureString0 = "リード " + fileOpenRef.getAbsolutePath();

		// 読み込み
		refData = SHPReadAction.readShpFile(fileOpenRef, appMediator);
		if (refData == null) {
			return;
		}
		// The overlap test works on polygon outlines, so a non-polygon reference stops the whole
		// run.
		if (!refData.isPolygon()) {
			landReport
					.report(
							Reportable.WARNING,
							fileOpenRef.getAbsolutePath()
									+ "はポリゴンのシェープファイルではありません");
			return;
		}
		landReport
				.report(Reportable.REPORT, fileOpenRef.getName()
						+ " レコード数="
						+ Fmt.insertComma(refData.getRecordSize()));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

		// Every missing field is reported before stopping, not just the first one found.
		boolean allFound = true;
		// フィールド名がなければエラー
		for (int i = 0; i < fieldNameOpenRef.length; i++) {
			if (!refData.hasFieldName(fieldNameOpenRef[i])) {
				// 属性がありません
				landReport.report(Reportable.WARNING, fileOpenRef.getAbsolutePath()
						+ " フィールド「" + fieldNameOpenRef[i] + "」がありません");
				allFound = false;
			}
		}
		if (!allFound) {
			return;
		}

		// ヘッダの矩形
		Rect2d fileRect = refData.getFileRect();
		// 経緯度座標と判定
		boolean isRef50 = DecimalLatitudeAndLongitude.mayBeBl(
				fileRect.minX, fileRect.minY, fileRect.maxX, fileRect.maxY);
		// mayBeBl judges from the header rectangle alone whether the reference uses decimal
		// latitude/longitude; the flag picks the 100000 scale used when building the index.
		landReport.report(Reportable.REPORT, fileOpenRef.getName() +
				" 参照のシェープファイルのXY座標 " + (isRef50 ? "十進緯度経度" : "平面直角座標系"));
		appMediator.showReportLastRow();

		// 四角チェッカー
		RectChecker rectCheckerRef = createRectChecker(refData, isRef50);
		// Null means the reference has no alive records; the warning has already been reported.
		if(rectCheckerRef == null) {
			return;
		}

		// ================================
		// 対象
		// ================================

		if (!shpAddField20Dialog.isFileOrFolderFile()) {
			// フォルダ
			// 対象ファイル
			String openShpTar = shpAddField20Dialog.getOpenShpTar();
			// Folder mode: every shapefile in the folder is processed against the same reference
			// data and index.
			File folderTarget = new File(openShpTar);
			if (!folderTarget.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + openShpTar
						+ "]がありません");
				return ;
			}

			// シェープファイルを列挙する
			File[] files = SHPUtil.listupShpFiles(folderTarget, landReport);
			// Null from the listing ends the run; the helper reports its own warning through
			// landReport.
			if (files == null) {
				return;
			}

			// 保存する場所を調べる
			String saveShpTar = shpAddField20Dialog.getSaveShpTar();
			if(saveShpTar == null || saveShpTar.length() == 0) {
				landReport.report(Reportable.WARNING, "保存するシェープファイルのフォルダが指定されていません");
				return;
			}
			File folderSave = new File(saveShpTar);
			if(!folderSave.exists()) {
				landReport.report(Reportable.WARNING, "保存するシェープファイルのフォルダ "
						+ folderSave.getAbsolutePath() +"　がありません");

				return;
			}

			// Cancel is checked before each file, so the remaining files are skipped; a file
			// already under way is not saved because process04 also checks the flag.
			for (int i = 0; i < files.length; i++) {
				if (measureCanceled) {
					break;
				}
				fileName = StringUtil.getBodyName(files[i].getName());
				// The output keeps the input's base name with a .shp extension and is placed in
				// the save folder.
				File fileSave = new File(folderSave, fileName + ".shp");
				// 連続処理の確認状態を初期化する
				consecutiveChecked = 0;
				// The confirmation counters are reset for each file so one file's answers do not
				// carry into the next.
				consecutiveConfirm = 0;

				process04(files[i], fileOpenRef, refData, isRef50,
						rectCheckerRef, fileSave, checkInfo, rect3d);
			}

		} else {
			// ファイル
			// 対象ファイル
			String openShpTar = shpAddField20Dialog.getOpenShpTar();
			File fileTarget = new File(openShpTar);
			if (!fileTarget.exists()) {
				landReport.report(Reportable.WARNING, "ファイル[" + openShpTar + "]がありません");
				return ;
			}

			// 保存するファイル
			String saveShpTar = shpAddField20Dialog.getSaveShpTar();
			if(saveShpTar == null || saveShpTar.length() == 0) {
				landReport.report(Reportable.WARNING, "保存するシェープファイルが指定されていません");
				return ;
			}
			// 拡張子のチェック
			if (!StringUtil.isSameExtension(saveShpTar, "shp")) {
				// A save name without a shp extension gets one appended, e.g. "out" becomes
				// "out.shp".
				saveShpTar += ".shp";
			}
			File fileSave = new File(saveShpTar);

			// 連続処理の確認状態を初期化する
			consecutiveChecked = 0;
			consecutiveConfirm = 0;

			process04(fileTarget, fileOpenRef, refData, isRef50,
					rectCheckerRef, fileSave, checkInfo, rect3d);
		}
	}

	/**
	 * 処理(04) ファイル１個処理
	 * @param shpFileTar 対象のシェープファイル
	 * @param fileOpenRef 参照のシェープファイル
	 * @param refData 参照のシェープファイルデータ
	 * @param isRef50 参照のシェープファイルが経緯度座標の場合true
	 * @param rectChecker 参照元の四角チェッカー
	 * @param shpFileSave 保存するシェープファイル
	 * @param checkInfo 点の重なりを判断する情報(点処理用）
	 * @param rect3d 全測点の外接直方体
	 */
	private void process04(File shpFileTar, File fileOpenRef, SHPData refData,
			boolean isRef50, RectChecker rectChecker, File shpFileSave,
			CheckInfo checkInfo, Rect3d rect3d) {
		SHPData targetData;

		// Progress text shown while the target is read.
		measureString0 = "リード " + shpFileTar.getAbsolutePath();

		// 読み込み
		targetData = SHPReadAction.readShpFile(shpFileTar, appMediator);
		if (targetData == null) {
			return ;
		}
		if (!targetData.isPolygon()) {
			landReport
					.report(
							Reportable.WARNING,
							shpFileTar.getAbsolutePath()
									+ "はポリゴンのシェープファイルではありません");
			return;
		}
		landReport
				.report(Reportable.REPORT, shpFileTar.getName()
						+ " レコード数=" + Fmt.insertComma(targetData.getRecordSize()));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

		// rect3d is shared across files, so in folder mode it ends up covering every target read.
		rect3d.expand(targetData.getBoundingBox());

		// ヘッダの矩形
		Rect2d fileRect = targetData.getFileRect();
		// 十進緯度経度の場合と平面直角座標系の場合がある
		boolean isScale = DecimalLatitudeAndLongitude.mayBeBl(
				fileRect.minX, fileRect.minY, fileRect.maxX, fileRect.maxY);
		landReport.report(Reportable.REPORT, shpFileTar.getName() +
				" 対象のシェープファイルのXY座標 " + (isScale ? "十進緯度経度" : "平面直角座標系"));
		// A coordinate mismatch is only flagged; the target's own flag, isScale, is what process05
		// and process07 use from here on.
		if (isScale != isRef50) {
			landReport.report(Reportable.ATTENTION, "対象と参照の座標系が異なる恐れがあります");
			appMediator.showReportLastRow();
		}
		appMediator.showReportLastRow();

		// ================================
		// 処理
		// ================================
		boolean ok = process05(targetData, refData, rectChecker, isScale,
				checkInfo);

		// ==================================
		// 保存
		// ==================================
		if (measureCanceled) {
			// A canceled run writes neither the shapefile nor the PRJ.
			return;
		}
		if (ok) {
			// A file is written only when process05 returned true, which needs at least one
			// non-empty value to have been set, and alive shapes remain; otherwise no output file
			// is created.
			if (targetData.hasAliveShape()) {

				// ==================================
				// シェープファイル作成
				// ==================================
				int recordSize = targetData.getRecordCountAlive();
				// True when unlicensed, matching the warning given in processDialog that some data
				// will be altered.
				boolean forLicense = !hasLicense;
				ok = SHPWriteUtil.writeShpFile(targetData, shpFileSave,
						landReport,
						"レコード数=" + Fmt.insertComma(recordSize), forLicense);

				// ==================================
				// PRJ作成
				// ==================================
				if (ok) {
					// The PRJ is copied only after the shapefile was written successfully.
					PRJWriter.copyPrjFile(shpFileTar, shpFileSave, landReport);
				}
			}

		} else {
			return;
		}
	}

	/**
	 * 処理(05)
	 * @param targetData 対象のシェープファイルデータ
	 * @param refData 参照のシェープファイルデータ
	 * @param rectChecker 参照元の四角チェッカー
	 * @param isRefScale 対象のシェープファイルが十進緯度経度の場合true
	 * @param checkInfo 点の重なりを判断する情報
	 * @return 修正された場合true 修正なしの場合false
	 */
	private boolean process05(SHPData targetData, SHPData refData,
			RectChecker rectChecker, boolean isRefScale, CheckInfo checkInfo) {
		// Every field already present in the target is reported before returning false, so such a
		// target is left unmodified.
		boolean ok = true;

		// フィールド名
		String[] fieldNameAttention = shpAddField20Dialog.getFieldNameOpenRef();

		// 属性が既にあるかチェック
		for (int i = 0; i < fieldNameAttention.length; i++) {
			// すでに属性がある
			if (targetData.hasFieldName(fieldNameAttention[i])) {
				landReport.report(Reportable.WARNING, targetData.getFileName() +
						" 既にフィールド「" + fieldNameAttention[i] + "」があります");
				// 修正不可
				ok = false;
			}
		}
		if(!ok) {
			return false ;
		}

		// The result is process06's changed flag, true only if some value was set.
		ok = process06(targetData, refData, rectChecker, isRefScale,
				fieldNameAttention, checkInfo);
		return ok;
	}

	/**
	 *処理(06)
	 *
	 *@param targetData　対象データ
	 *@param refData 参照データ
	 *@param rectChecker 参照の四角チェッカー
	 *@param isRef50 十進緯度経度の場合true
	 *@param fieldNameAttention 追加するフィールドのリスト
	 *@param checkInfo CheckInfo
	 *@return 変更された場合true 変更なし場合false
	 */
	private boolean process06(SHPData targetData, SHPData refData,
			RectChecker rectChecker, boolean isRef50, String[] fieldNameAttention, CheckInfo checkInfo) {
		boolean changed = false;
		SHPRecord record;
		int recordI;

		// レコード
		SHPRecord[] recordArr = targetData.getRecordArrayAlive();
		// A target with no alive records adds no fields and returns false.
		if (recordArr == null) {
			return false;
		}
		// Each record gets an empty DataSet before any tallying, because process07 casts the
		// temporary slot to DataSet and adds to it without a null check.
		for (recordI = 0; recordI < recordArr.length; recordI++) {
			// DataSetを作成してテンポラリに設定する
			DataSet dataSet = new DataSet(fieldNameAttention.length);
			recordArr[recordI].setTemporary(dataSet);
		}

		// ループ
		for (recordI = 0; recordI < recordArr.length; recordI++) {
			measureString0 = "重なりを調べる "
					+ Fmt.insertComma(recordI + 1) + " / "
					+ Fmt.insertComma(recordArr.length);
			record = recordArr[recordI];
			// Records without alive elements keep their empty DataSet, so they get no value.
			if (record.hasAliveElem()) {
				process07(recordI, record, rectChecker, isRef50,
						fieldNameAttention, checkInfo);
				if(measureCanceled) {
					break;
				}
				// Memory status is refreshed every tenth record (indices 0, 10, 20, …) to limit UI
				// updates.
				if(recordI % 10 == 0) {
					appMediator.updateMemoryStatus();
				}
			}
		}

		// 参照の属性定義で属性を追加する
		DBFData dbfDataRef = refData.getDbfData();
		// Each new field takes the reference column's type, length and decimal count; the fields
		// must be appended before setAttributeString below can store values in them.
		for (int i = 0; i < fieldNameAttention.length; i++) {
			int columnIndex =  dbfDataRef.getColumnIndex(fieldNameAttention[i]);
			char dataType = dbfDataRef.getFieldType(columnIndex);
			int fieldLength = dbfDataRef.getFieldLength(fieldNameAttention[i]);
			int decimalLength = dbfDataRef.getDecimalLength(fieldNameAttention[i]);

			// 属性を追加する
			targetData.appendAttribute(fieldNameAttention[i], dataType, fieldLength, decimalLength, null);
		}

		// レコードにテンポラリから設定する
		for (recordI = 0; recordI < recordArr.length; recordI++) {
			DataSet dataSet = (DataSet) recordArr[recordI].getTemporary();
			// A record whose temporary slot holds no DataSet is skipped here and in the report
			// loop.
			if (dataSet == null) {
				continue;
			}

			for (int i = 0; i < fieldNameAttention.length; i++) {
				SetStringInt mode = dataSet.getModeSetStringInt(i);
				// A field with no mode, or an empty mode string, stays unset, and changed is
				// raised only when a value is actually stored.
				if (mode == null) {
					continue;
				}
				String value = mode.getString();
				if (value == null) {
					continue;
				}
				if (value.length() > 0) {
					// 設定する
					recordArr[recordI].setAttributeString(fieldNameAttention[i], value);
					changed = true;
				}
			}
		}

		// ========================
		// 結果をレポートする
		// ========================
		for (int i = 0; i < fieldNameAttention.length; i++) {
			// For each field, a report line is written for every record with a mode, e.g. "3 / 5"
			// means 3 of the 5 counted entries held that value.
			landReport.report(Reportable.REPORT, " " +
					fieldNameAttention[i] + "...");

			for (recordI = 0; recordI < recordArr.length; recordI++) {
				DataSet dataSet = (DataSet) recordArr[recordI].getTemporary();
				if (dataSet == null) {
					continue;
				}
				SetStringInt modeSetStringInt = dataSet.getModeSetStringInt(i);
				if (modeSetStringInt == null) {
					continue;
				}
				String value = modeSetStringInt.getString();
				if (value == null) {
					continue;
				}
				int countMode = modeSetStringInt.getInt();
				int countWhole = dataSet.getCountWhole(i);
				landReport.report(Reportable.REPORT, "  レコード番号=" + Fmt.insertComma(recordI + 1) + " 最頻値=" +
						value + " 参照のレコード数 = " +
						Fmt.insertComma(countMode) + " / " + Fmt.insertComma(countWhole));
			}
		}

		appMediator.updateMemoryStatus();
		// False means no record received a non-empty value, which makes process04 skip saving.
		return changed;
	}

	/**
	 * ポリゴンの四角で検索して最頻値を取得する
	 * @param recordIndex レコードのインデックス
	 * @param recordTar 対象のレコード
	 * @param rectChecker 参照のシェープの四角checker
	 * @param isRefScale true:十進緯度経度の場合
	 * @param fieldNameAttention フィールド名
	 * @param checkInfo 点の重複を判断するデータ
	 * @return 処理された場合true 重なりなしの場合false
	 */
	private boolean process07(int recordIndex, SHPRecord recordTar, RectChecker rectChecker, boolean isRefScale, String[] fieldNameAttention, CheckInfo checkInfo) {
		// 重なっているか調べる
		Rect2d unionRectTar = (Rect2d) recordTar.getBoundingBox().clone();
		// 四角チェッカーの縮尺に合わせる
		if (isRefScale) {
			// The box is cloned so the record's own box is not changed; latitude/longitude is
			// multiplied by 100000 to match the index, e.g. 139.5 becomes 13950000.0.
			unionRectTar.scale(100000.0);
		}

		// 重なっているデータを取得する
		ArrayList foundList = new ArrayList(1000);
		// foundList receives Rect2s entries whose source is the reference SHPRecord whose box
		// intersects the target box.
		int foundCount = rectChecker.getRectByRectangle(
				unionRectTar, foundList);
		// No candidate means no tally; the record's DataSet stays empty.
		if (foundCount == 0) {
			return false;
		}
		// The target outline is built once per record and reused for every candidate.
		PolygonOutside[] polygonOutsideTar = recordTar.createPolygonOutside();
		if (polygonOutsideTar == null) {
			ErrorLog.println("SHPAddField20Action::process07 index="
					+ recordIndex + " polygonOutsideTar is null");
			return false;
		}
		// 四角チェッカーの縮尺に合わせる
		if (isRefScale) {
			PolygonOutsideUtil.scaleXY(polygonOutsideTar, 100000.0);
		}

		// ループ
		int count = 0;
		int foundIndex = 0;
		// Progress counters for the candidate loop.
		measureCountAll = foundCount;
		for (foundIndex = 0; foundIndex < foundCount; foundIndex++) {
			measureCountCurrent  = foundIndex;
			SHPRecord record = (SHPRecord) ((Rect2s) foundList.get(foundIndex)).getSource();

			// A reference record's temporary slot caches its scaled outline with zero-area parts
			// removed, so it is built once and reused by later target records and later files.
			PolygonOutside[] polygonOutsideRef = (PolygonOutside[]) record.getTemporary();
			if (polygonOutsideRef == null) {
				polygonOutsideRef = record.createPolygonOutside();
				if (polygonOutsideRef != null) {
					// 四角チェッカーの縮尺に合わせる
					if (isRefScale) {
						PolygonOutsideUtil.scaleXY(polygonOutsideRef, 100000.0);
					}
					// 面積0のものを取り除く
					polygonOutsideRef = PolygonOutsideUtil.removeAreaZero(polygonOutsideRef);
					if (polygonOutsideRef != null) {
						record.setTemporary(polygonOutsideRef);
					}
				}
			} // if
			// A reference with no usable outline is skipped and logged through Chk.
			if (polygonOutsideRef == null) {
				Chk.wrt("SHPAddField20Action::process07 index="
						+ recordIndex + " polygonOutsideRef is null");
				continue;
			}

			// Null means the outlines do not intersect even though their boxes do.
			Polyline3d [] intersection = PolygonOutsideUtil.getIntersectionRect(polygonOutsideTar, polygonOutsideRef);
			if (intersection == null) {
				continue;
			}
			// The ratio is overlap area over the reference polygon's area; scaling multiplies both
			// by the same factor, so it cancels, e.g. overlap 1 on a reference of 200 gives 0.005
			// and is skipped, while 4 gives 0.02 and counts.
			double areaTar = PolygonOutsideUtil.getArea(polygonOutsideRef);
			double areaIntersection = Polyline3dUtil.getArea2D(intersection);
			double ratio = areaIntersection / areaTar;
			if(ratio < RATIO_AREA_0_DOT_001) {
				Chk.wrt("SHPAddField20Action::process07 ratio = " + ratio);
				continue;
			}

			// 選択したフィールドの値をテンポラリにセットする
			DataSet dataSet = (DataSet) recordTar.getTemporary();

			// フィールド数ループ
			for (int j = 0; j < fieldNameAttention.length; j++) {
				// Each counted reference adds exactly one entry per field, empty values as null,
				// so every field's counter records the same references.
				String value = record.getAttributeString(fieldNameAttention[j]);
				if (value != null && value.length() > 0) {

					// 加算する
					dataSet.addValue(j, value);
				}else {
					// nullを加算する
					dataSet.addValue(j, null);
				}
			}

			// 重なり数を数える
			count++;

		} // for
		// count covers only references that passed the area-ratio check.
		Chk.wrt("SHPAddField20Action::process07 count = " + count);
		// True whenever candidates were found and the target outline exists, even if none passed
		// the ratio check.
		return true;
	}

	/**
	 * 四角チェッカーを作成する(十進緯度経度の場合スケーリングする）
	 *
	 * @param shpData シェープファイルデータ
	 * @param isLatLng true:経緯度座標 false:平面直角座標系
	 * @return 四角チェッカー
	 */
	private RectChecker createRectChecker(SHPData shpData, boolean isLatLng) {
		// 対象レコード配列
		SHPRecord[] shpRecordArr = shpData.getRecordArrayAlive();
		// No alive reference records means no index can be built; the caller stops on null.
		if (shpRecordArr == null) {
			landReport.report(Reportable.WARNING, "参照のポリゴンがありません");
			return null;
		}

		// 十進緯度経度の場合
		double scale = isLatLng ? 100000.0 : 1.0;

		// チェッカー作成
		Rect2d fileRect = (Rect2d) shpData.getFileRect().clone();
		// The index bounds are a scaled copy of the header rectangle, so the header itself is
		// unchanged.
		fileRect.scale(scale);

		// Sized by the record count; every alive reference record is added below with its scaled
		// box and the record itself as source.
		RectChecker rectChecker = new RectChecker(fileRect, shpRecordArr.length);
		Rect2d recordRect = new Rect2d();
		// recordRect is reused as a buffer for each record and scaled when added, so boxes are in
		// the same units as the scaled target boxes in process07.
		for (int i = 0; i < shpRecordArr.length; i++) {
			// 矩形を取得する
			shpRecordArr[i].getRectangle(recordRect);

			// 追加する
			rectChecker.addRect(recordRect.minX * scale, recordRect.minY * scale, recordRect.maxX * scale, recordRect.maxY * scale, shpRecordArr[i]);
		}
		// The caller reuses this index for every target file.
		return rectChecker;
	}

	/**
	 * 中に最頻値を持つクラス
	 */
	private class DataSet {
		/** CounterString */
		private CounterString[] counterString = null;

		/**
		 * コンストラクタ
		 *
		 * @param size サイズ
		 */
		DataSet(int size) {
			// One counter per requested field, in the same order as the field-name array, so
			// position i always refers to field i.
			this.counterString = new CounterString[size];
			for (int i = 0; i < size; i++) {
				counterString[i] = new CounterString();
			}
		}

		/**
		 * 追加する
		 *
		 * @param pos
		 *            場所
		 * @param str
		 *            文字列
		 */
		void addValue(int pos, String str) {
			// The position must be below the size given to the constructor; null is passed through
			// to the counter as its own entry.
			counterString[pos].increment(str);
		}

		/**
		 * 最頻値の文字列をかえす
		 * @param pos インデックス
		 * @return 最頻値とカウント
		 */
		SetStringInt getModeSetStringInt(int pos) {
			// Returns the counter's mode value together with its count, read by process06 for both
			// writing and reporting.
			return counterString[pos].getModeSetStringInt(true);
		}

		/**
		 * 全体のカウント数をかえす
		 * @param pos インデックス
		 * @return 全体の数
		 */
		int getCountWhole(int pos) {
			// The total is reported after the mode count as its denominator.
			return counterString[pos].getCountWhole();
		}
	}
}
