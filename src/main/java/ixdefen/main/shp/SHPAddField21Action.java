/*
 * Fills every polygon shapefile in a target folder with new numeric fields, taking the mean of
 * chosen fields over the overlapping polygons in a same-named reference shapefile. processDialog
 * or processDialogForBatch must build the dialog before process00 runs, because the later steps
 * read folders and field names from it. process00 passes through process01 to process06, and each
 * step reports and returns early on bad input. For each file pair, createRectChecker indexes the
 * reference rectangles, process07 gathers overlapping values into a DataSet in each target
 * record's temporary slot and caches reference outlines in the reference records' slots, and
 * process06 turns the sums into DBF fields.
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
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * シェープにフィールドを追加(ポリゴンとポリゴンのフィールド値平均2)<br>
 *  対象のポリゴンに重なる参照のポリゴンの指定フィールドの値の平均を
 *  対象のシェープファイルにフィールドとして追加して保存します。
 */
public class SHPAddField21Action extends WelraTroAction {
	/** シリアルバージョンUID */
	private static final long serialVersionUID = 1L;
	/** メニュー名 */
	private static final String MENU_NAME = "シェープにフィールドを追加(ポリゴンとポリゴンのフィールド値平均2)";
	/** 参照のポリゴン面積に対する重なり面積の割合の最小  1% = 0.01 */
	private static final double RATIO_AREA_0_DOT_001 = 0.01;

	/** シェープにフィールドを追加ダイアログ */
	private SHPAddField21Dialog shpAddField21Dialog;
	/**
	 * コンストラクタ
	 * @param enabled 有効
	 * @param appMediator アプリメディエータ
	 */
	public SHPAddField21Action(boolean enabled, AppMediator appMediator) {
		// スーパークラスのコンストラクタを呼び出す
		super(MENU_NAME, enabled, appMediator);
	}
	/**
	 * ライセンス確認
	 */
	private void processCheckLicense() {
		// Either of the two option checks grants the license, and nothing in this method sets
		// hasLicense back to false.
		if (OptOpt.option_fukken_co_jp_20190201()) {
			// ライセンスの確認
			this.hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
	}
	/**
	 * ダイアログ処理
	 * @return OKが押された場合はtrue
	 */
	@Override
	public boolean processDialog() {
		// ライセンスの確認
		processCheckLicense();
		// Without a license the run still goes ahead; this warning and the limit flag passed to
		// the writer in process04 are the differences shown here.
		if (!this.hasLicense) {
			appMediator.showWarningDialog(
					this.menuName, 
					"ライセンスがないので、一部のデータを改変します" );
		}
		// クラス名を取得
		String className = Util.getClassName();
		// メインフレームを取得
		LandFrame landFrame = appMediator.getLandFrame();
		// ダイアログが開いていなければ初期化し開く
		if (shpAddField21Dialog == null) {
			// The dialog is built once and then reused, so later calls only run initialize. The
			// batch folder is null here, whereas processDialogForBatch passes its folder.
			shpAddField21Dialog = new SHPAddField21Dialog(
					MENU_NAME, 
					className, 
					null, 
					appMediator );
			// ダイアログを初期化する
			shpAddField21Dialog.initialize();
			// パックする(全ての部品のサイズが正しくわかる状態にする)
			shpAddField21Dialog.pack();
			// パックしているので、この後でないとダイアログの大きさがわからない
			shpAddField21Dialog.setLocationToCenter(landFrame);
		} else {
			// ダイアログを初期化する
			shpAddField21Dialog.initialize();
		}
		// ダイアログを開く
		shpAddField21Dialog.setVisible(true);
		// Only a dialog closed with OK gives true; any other close gives false.
		if (!shpAddField21Dialog.isOK()) {
			return false;
		}
		return true;
	}
	/**
	 * バッチモードでのダイアログ処理<br>
	 *  メニューバーから呼ばれるわけではありません
	 * @param batchFolder バッチフォルダ
	 * @param report 報告先
	 */
	public void processDialogForBatch(File batchFolder,
			Reportable report) {
		// ライセンスの確認
		processCheckLicense();
		// クラス名を取得
		String className = Util.getClassName();
		// メインフレームを取得
		LandFrame landFrame = appMediator.getLandFrame();
		// ダイアログが無ければ生成して初期化する
		if (shpAddField21Dialog == null) {
			// Batch mode still needs the dialog, because process02 onward reads settings from it.
			// An existing dialog is first refreshed by updateIni with the batch folder, then
			// initialized.
			shpAddField21Dialog = new SHPAddField21Dialog(
					MENU_NAME, 
					className, 
					batchFolder, 
					appMediator );
			// ダイアログを初期化する
			shpAddField21Dialog.initialize();
			// パックする(全ての部品のサイズが正しくわかる状態にする)
			shpAddField21Dialog.pack();
			// パックしているので、この後でないとダイアログの大きさがわからない
			shpAddField21Dialog.setLocationToCenter(landFrame);
		} else {
			// ダイアログの設定を更新する
			shpAddField21Dialog.updateIni(true, batchFolder);
			// ダイアログを初期化する
			shpAddField21Dialog.initialize();
		}
		// バッチモードではダイアログを開かない
	}
	/**
	 * メニューアクションの処理
	 * @param checkInfoAttention 対象
	 * @param checkInfoReference 参照
	 * @param autoRemoveRect 自動除去矩形
	 * @param geoStateEdit 編集状態
	 */
	@Override
	public boolean process00(CheckInfo checkInfoAttention, CheckInfo checkInfoReference,
			Rect3d autoRemoveRect, GeoStateEdit geoStateEdit) {
		// サービスルーチンを呼び出す
		process01(checkInfoAttention, checkInfoReference, autoRemoveRect);
		// Always returns true; problems inside the chain are reported through landReport and end
		// the run early without changing this result.
		return true;
	}
	/**
	 * サービスルーチン<br>
	 * ライセンスが無い場合は報告してから本処理を呼び出します。
	 * @param checkInfoAttention
	 * @param checkInfoReference
	 * @param autoRemoveRect
	 */
	public void process01(CheckInfo checkInfoAttention, CheckInfo checkInfoReference,
			Rect3d autoRemoveRect) {
		// サービスルーチン
		if (!hasLicense) {
			// A missing license is only reported, and processing continues into process02.
			landReport.report(Reportable.WARNING, 
					menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfoAttention, checkInfoReference, autoRemoveRect);
	}
	/**
	 * @param checkInfoAttention
	 * @param checkInfoReference
	 * @param autoRemoveRect
	 */
	private void process02(CheckInfo checkInfoAttention, CheckInfo checkInfoReference,
			Rect3d autoRemoveRect) {
		// 参照の属性フィールドを取得する
		String[] fieldNameOpenRef = shpAddField21Dialog.getFieldNameOpenRef();
		// A null field list stops the run before any folder is read.
		if (fieldNameOpenRef == null) {
			ErrorLog.println("SHPAddField21Action::process03 fieldNameAttention is null");
			return;
		}
		// 参照の属性フィールド名を報告する
		landReport.report(Reportable.REPORT, 
				"参照のシェープファイルのフィールド名(対象に追加するフィールド名）");
		// Each reference field name is listed on its own line, indented by one space.
		for (int index = 0; index < fieldNameOpenRef.length; index ++) {
			landReport.report(Reportable.REPORT, " " + fieldNameOpenRef[index]);
		}
		process03(checkInfoAttention, checkInfoReference, autoRemoveRect);
	}
	/**
	 * @param checkInfoAttention
	 * @param checkInfoReference
	 * @param autoRemoveRect
	 */
	private void process03(CheckInfo checkInfoAttention, CheckInfo checkInfoReference,
			Rect3d autoRemoveRect) {
		// 対象のフォルダを取得する
		String openShpTar = shpAddField21Dialog.getOpenShpTar();
		// Both folders must exist, and a null listing from listupShpFiles also ends the run before
		// any file is processed.
		File targetFolder = new File(openShpTar);
		if (!targetFolder.exists()) {
			landReport.report(Reportable.WARNING,
					targetFolder.getAbsolutePath() + " 対象のフォルダがありません");
			return;
		}
		// 対象のフォルダの中の全てのファイルのファイル名をリストアップ
		File[] shpFilesTar = SHPUtil.listupShpFiles(targetFolder, landReport);
		if (shpFilesTar == null) {
			return;
		}
		// 参照のフォルダを取得する
		String openShpRef = shpAddField21Dialog.getOpenShpRef();
		File referenceFolder = new File(openShpRef);
		if (!referenceFolder.exists()) {
			landReport.report(Reportable.WARNING,
					referenceFolder.getAbsolutePath() + " 対象のフォルダがありません");
			return;
		}
		// 参照のフォルダの中の全てのファイルのファイル名をリストアップ
		File[] shpFilesRef = SHPUtil.listupShpFiles(referenceFolder, landReport);
		if (shpFilesRef == null) {
			return;
		}

		// 保存するシェープファイルのフォルダ
		String saveShpTar = shpAddField21Dialog.getSaveShpTar();
		// A missing or empty save-folder setting is rejected before a File is built from it.
		if (saveShpTar == null || saveShpTar.length() == 0) {
			landReport.report(Reportable.WARNING,
					"保存するシェープファイルのフォルダが指定されていません");
			return;
		}
		File folderSaveTar = new File(saveShpTar);
		if (!folderSaveTar.exists()) {
			landReport.report(Reportable.WARNING,
					folderSaveTar.getAbsolutePath() + " 保存先のフォルダがありません");
			return;
		}

		// 対象のフォルダの中の全てのファイルを処理する
		for (int indexFileTar = 0; indexFileTar < shpFilesTar.length; indexFileTar ++) {
			// The progress text uses a 1-based position, so the third of 12 files shows "3 / 12
			// name.shp".
			measureString0 = 
					(indexFileTar + 1) + " / " + shpFilesTar.length
					+ " " + shpFilesTar[indexFileTar].getName();
			// ヒットフラグ
			boolean hitReference = false;
			// 対象のシェープファイルの名前
			String bodyNameShpTar = shpFilesTar[indexFileTar].getName();
			// 対象のシェープファイルと名前が一致する参照のシェープファイルを探す
			for (int indexFileRef = 0; indexFileRef < shpFilesRef.length; indexFileRef ++) {
				// Files pair by full file name compared without regard to case, so Area.shp
				// matches AREA.SHP. Only the first match is processed because of the break; the
				// output keeps the target's base name plus ".shp" in the save folder.
				if (0 != shpFilesRef[indexFileRef].getName().compareToIgnoreCase(bodyNameShpTar)) {
					// ヒットしない場合は次へ
					continue;
				}
				// ヒットフラグを立てる
				hitReference = true;
				// 参照のシェープファイルが見つかった場合
				// 基本シェープファイル名を得る
				String baseName = StringUtil.getBodyName(shpFilesTar[indexFileTar].getName());
				// 保存するファイル
				File saveFile = new File(folderSaveTar, baseName + ".shp");
				// 繰り返しカウンタをリセット
				consecutiveChecked = 0;
				// 繰り返しカウンタをリセット
				consecutiveConfirm = 0;
				// 対象と参照のペアを処理する
				process04(shpFilesTar[indexFileTar], shpFilesRef[indexFileRef],
						saveFile, checkInfoAttention, autoRemoveRect);
				// 一致した場合はループを出る
				break;
			}
			// A target with no matching reference gets a warning and is skipped.
			if (!hitReference) {
				// 対応する参照が見つからない場合は報告する
				landReport.report(Reportable.WARNING,
						shpFilesTar[indexFileTar].getAbsolutePath()
						+ " 対応する参照のシェープファイルがありません");
			}
			// Cancellation is checked after each target file, so no further files are started.
			if (measureCanceled) {
				return;
			}
		}
	}
	/**
	 * シェープファイルのペアごとの処理<br>
	 * 対象と参照のシェープファイルを読み取り<br>
	 * 参照の矩形インデックスを作成して<br>
	 * 対象にフィールドを追加し、保存します
	 * @param sourceFile 対象のシェープファイル
	 * @param targetFile 参照のシェープファイル
	 * @param saveFile 保存するシェープファイル
	 * @param checkInfoAttention 対象のチェック情報
	 * @param autoRemoveRect 自動除去矩形
	 */
	private void process04(
			File sourceFile,
			File targetFile,
			File saveFile,
			CheckInfo checkInfoAttention,
			Rect3d autoRemoveRect) {
		// リードする
		measureString1 = "リード " + sourceFile.getAbsolutePath();
		// 対象のシェープファイルの読み取り
		SHPData sourceSHPData = 
				SHPReadAction.readShpFile(sourceFile, appMediator);
		// A null read result ends this pair without a report from this method.
		if (sourceSHPData == null) {
			return;
		}
		// Both sides must be polygon files, because the overlap work below runs on polygon
		// outlines.
		if (!sourceSHPData.isPolygon()) {
			landReport.report(Reportable.WARNING, 
					sourceFile.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
			return;
		}
		landReport.report(Reportable.REPORT, 
				sourceFile.getName() + " レコード数=" + 
						Fmt.insertComma(sourceSHPData.getRecordSize()));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		// 自動除去矩形を広げる
		autoRemoveRect.expand(sourceSHPData.getBoundingBox());
		// 対象のシェープファイルの座標系を調査する
		Rect2d bouningBoxAttention = sourceSHPData.getFileRect();
		// mayBeBl guesses from the file extent whether the coordinates are decimal degrees. This
		// target flag later decides the 100000 scaling inside process07.
		boolean mayBeBlAttention = 
				DecimalLatitudeAndLongitude.mayBeBl(
				bouningBoxAttention.minX, 
				bouningBoxAttention.minY, 
				bouningBoxAttention.maxX,
				bouningBoxAttention.maxY);
		landReport.report(Reportable.REPORT, 
				sourceFile.getName() + 
				" 対象のシェープファイルのXY座標 " + 
				(mayBeBlAttention ? "十進緯度経度" : "平面直角座標系"));
		// リードする
		measureString1 = "リード " + targetFile.getAbsolutePath();
		// 参照のシェープファイルの読み取り
		SHPData targetSHPData = 
				SHPReadAction.readShpFile(targetFile, appMediator);
		if (targetSHPData == null) {
			return;
		}
		if (!targetSHPData.isPolygon()) {
			landReport.report(Reportable.WARNING, 
					targetFile.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
			return;
		}
		landReport.report(Reportable.REPORT, 
				targetFile.getName() + " レコード数=" + 
						Fmt.insertComma(targetSHPData.getRecordSize()));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		// ---------------------------------------------
		// 参照に必要な属性フィールドがあるかチェックする
		// ---------------------------------------------
		// 参照の属性フィールドを取得する
		String[] fieldNameOpenRef = shpAddField21Dialog.getFieldNameOpenRef();
		// Every missing field is reported before returning, so a single run lists all absent
		// names.
		boolean hit = true;
		for (int index = 0; index < fieldNameOpenRef.length; index ++) {
			// 無い場合は報告して継続する
			if (!targetSHPData.hasFieldName(fieldNameOpenRef[index])) {
				landReport.report(Reportable.WARNING, 
						targetFile.getAbsolutePath()
						+ " フィールド「" + fieldNameOpenRef[index] + "」がありません");
				hit = false;
			}
		}
		if (!hit) {
			return;
		}
		// 参照のシェープファイルの座標系を調査する
		Rect2d bouningBoxReference = targetSHPData.getFileRect();
		boolean mayBeBlReference = 
				DecimalLatitudeAndLongitude.mayBeBl(
				bouningBoxReference.minX, 
				bouningBoxReference.minY, 
				bouningBoxReference.maxX,
				bouningBoxReference.maxY);
		landReport.report(Reportable.REPORT, 
				targetFile.getName() + 
				" 参照のシェープファイルのXY座標 " + 
				(mayBeBlReference ? "十進緯度経度" : "平面直角座標系"));
		// A mismatch is only flagged for attention; processing continues.
		if (mayBeBlAttention != mayBeBlReference) {
			landReport.report(Reportable.ATTENTION, 
					"対象と参照の座標系が異なる恐れがあります");
			appMediator.showReportLastRow();
		}
		appMediator.showReportLastRow();
		// -------------------------------------------------------
		//
		// 参照のシェープファイルの矩形インデックスを作成する
		//
		// -------------------------------------------------------
		RectChecker targetRectChecker = 
				createRectChecker(targetSHPData, mayBeBlReference);
		// A null index means the reference file had no alive records, so the pair is skipped.
		if (targetRectChecker == null) {
			return;
		}
		// 追加処理を呼び出す
		boolean isDataChange = process05(sourceSHPData, targetSHPData, targetRectChecker, 
				mayBeBlAttention, checkInfoAttention);
		// After a cancel nothing is saved, even if some target records already hold values.
		if (measureCanceled) {
			return;
		}
		// A file is written only when at least one value was set and some shapes are still alive.
		// The message counts alive records only, and without a license isLimit puts the writer
		// into its limited mode.
		if (isDataChange) {
			if (sourceSHPData.hasAliveShape()) {
				// データが残っている場合はシェープファイルを保存する
				int recordCountAlive = sourceSHPData.getRecordCountAlive();
				// 制限か無制限かを決める
				boolean isLimit = !hasLicense;
				// The projection file is copied beside the new shapefile only after a successful
				// write.
				if (SHPWriteUtil.writeShpFile(
						sourceSHPData,
						saveFile,
						landReport,
						"レコード数=" + 
								Fmt.insertComma(recordCountAlive),
						isLimit)) {
					// 投影ファイルをコピーする
					PRJWriter.copyPrjFile(sourceFile, saveFile, landReport);
				}
			}
		}
	}
	/**
	 * 追加するフィールドが対象に無いことを確認して追加処理を呼び出す
	 * @param sourceSHPData 対象のシェープデータ
	 * @param targetSHPData 参照のシェープデータ
	 * @param targetRectChecker 参照の矩形チェック
	 * @param mayBeBlRefeence 対象が十進緯度経度か
	 * @param checkInfoAttention 対象のチェック情報
	 * @return データが変化した場合はtrue
	 */
	private boolean process05(
			SHPData sourceSHPData, 
			SHPData targetSHPData, 
			RectChecker targetRectChecker,
			boolean mayBeBlRefeence,
			CheckInfo checkInfoAttention) {
		// 追加する属性フィールドが既にあるかチェックする
		// ---------------------------------------------
		// 参照の属性フィールドを取得する
		String[] fieldNameOpenRef = shpAddField21Dialog.getFieldNameOpenRef();
		// Each field that already exists is reported. If any exists, the pair gives no change and
		// nothing is written, so this action replaces no existing target field.
		boolean hit = true;
		for (int index = 0; index < fieldNameOpenRef.length; index ++) {
			// 既にある場合は報告して継続する
			if (sourceSHPData.hasFieldName(fieldNameOpenRef[index])) {
				landReport.report(Reportable.WARNING, 
						sourceSHPData.getFileName()
						+ " 既にフィールド「" + fieldNameOpenRef[index] + "」があります");
				hit = false;
			}
		}
		if (!hit) {
			return false;
		}
		// 追加処理を呼び出す
		return process06(sourceSHPData, targetSHPData, targetRectChecker, mayBeBlRefeence,
				fieldNameOpenRef, checkInfoAttention);
	}
	/**
	 * 対象のポリゴンに、重なる参照のポリゴンの
	 * 指定した属性フィールドの値の平均を追加します
	 * @param sourceSHPData 対象のシェープデータ
	 * @param targetSHPData 参照のシェープデータ
	 * @param targetRectChecker 参照のポリゴン矩形チェック
	 * @param mayBeBlRefeence 対象が十進緯度経度か
	 * @param fieldNames 追加する属性フィールド
	 * @param checkInfoAttention 対象のチェック情報
	 * @return データが変化した場合はtrue
	 */
	private boolean process06(
			SHPData sourceSHPData, 
			SHPData targetSHPData, 
			RectChecker targetRectChecker,
			boolean mayBeBlRefeence,
			String[] fieldNames,
			CheckInfo checkInfoAttention) {
		// 対象の全部のポリゴンを処理する
		SHPRecord[] sourceRecordArray = sourceSHPData.getRecordArrayAlive();
		// A null alive-record array leaves nothing to fill, so the pair reports no change.
		if (sourceRecordArray == null) {
			return false;
		}
		// 一時データとしてフィールドの数だけ領域を確保する
		for (int index = 0; index < sourceRecordArray.length; index ++) {
			// Each alive target record gets a fresh DataSet with one slot per field, replacing
			// whatever its temporary slot held. The later loops read it back with a cast.
			DataSet dataSet = new DataSet(fieldNames.length);
			sourceRecordArray[index].setTemporary(dataSet);
		}
		for (int count = 0; count < sourceRecordArray.length; count ++) {
			measureString1 = "重なりを調べる " + Fmt.insertComma((count + 1)) + " / " +
					Fmt.insertComma(sourceRecordArray.length);
			// 生きている要素があるレコードだけ処理する
			if (sourceRecordArray[count].hasAliveElem()) {
				// Records with no alive element keep an empty DataSet, so their counters stay 0.
				process07(count, sourceRecordArray[count], targetRectChecker, mayBeBlRefeence,
						fieldNames, checkInfoAttention);
				if (measureCanceled) {
					break;
				}
				// Memory status refreshes only for processed records whose index is a multiple of
				// 10, such as 0, 10 and 20.
				if ((count % 10) == 0) {
					appMediator.updateMemoryStatus();
				}
			}
		}
		// フィールドの最大平均を求める
		double[] maxFeildAverages = new double[fieldNames.length];
		// The maximum starts at 0, so a field whose averages are all zero or negative keeps 0 as
		// its maximum.
		for (int count = 0; count < sourceRecordArray.length; count ++) {
			DataSet dataSet = (DataSet) sourceRecordArray[count].getTemporary();
			for (int index = 0; index < fieldNames.length; index ++) {
				double average = dataSet.getValueAverage(index);
				if (average > maxFeildAverages[index]) {
					maxFeildAverages[index] = average;
				}
			}
		}
		// 整数部の桁数を調べる
		int[] fieldIntegerPartLengths = new int[maxFeildAverages.length];
		// The largest average decides how many integer digits the new field must hold.
		for (int index = 0; index < maxFeildAverages.length; index ++) {
			fieldIntegerPartLengths[index] = 
					DBFDataUtil.getIntegerPartLength(maxFeildAverages[index]);
		}
		// 対象にフィールドを追加する
		DBFData targetDBFData = targetSHPData.getDbfData();
		// Each new field takes type N with the length and decimal count of the reference field of
		// the same name, widened when the largest average would not fit.
		for (int index = 0; index < fieldNames.length; index ++) {
			// 参照のフィールド長を求める
			int fieldLength = targetDBFData.getFieldLength(fieldNames[index]);
			// 小数部の桁を求める
			int decimalLength = targetDBFData.getDecimalLength(fieldNames[index]);
			// The minimum width is integer digits plus one for the point plus decimals. For
			// example, 4 digits and 2 decimals need 7, so a reference length of 6 is raised to 7
			// and reported.
			int minimumLength = fieldIntegerPartLengths[index] + 1 + decimalLength;
			if (minimumLength > fieldLength) {
				landReport.report(Reportable.REPORT, 
						"フィールド「" + fieldNames[index] + "」" +
						"のフィールド長を" + fieldLength + "から" + minimumLength + "に増やします");
				fieldLength = minimumLength;
			}
			sourceSHPData.appendAttribute(fieldNames[index], 'N', fieldLength, decimalLength,
					null);
		}
		// ＤＢＦレコードに書込む
		boolean isDataChange = false;
		// Only fields with at least one qualifying overlap get a value, and isDataChange turns
		// true at the first value written.
		for (int count = 0; count < sourceRecordArray.length; count ++) {
			DataSet dataSet = (DataSet) sourceRecordArray[count].getTemporary();
			if (dataSet != null) {
				for (int index = 0; index < fieldNames.length; index ++) {
					if (dataSet.getCounter(index) > 0) {
						double fieldAverage = dataSet.getValueAverage(index);
						sourceRecordArray[count].setAttributeDouble(fieldNames[index], fieldAverage);
						isDataChange = true;
					}
				}
			}
		}
		appMediator.updateMemoryStatus();
		return isDataChange;
	}
	/**
	 * 対象のポリゴンと重なる参照のポリゴンの属性値を集計する
	 * @param count 対象のポリゴンのインデックス
	 * @param sourcePolygon 対象のポリゴン
	 * @param targetRectChecker 参照のポリゴン矩形チェック
	 * @param mayBeBlReferece 対象が十進緯度経度か
	 * @param fieldNames 追加する属性フィールド
	 * @param checkInfoAttention 対象のチェック情報
	 * @return 候補の参照ポリゴンが無い場合はfalse
	 */
	private boolean process07(
			int count,
			// 対象のポリゴン
			SHPRecord sourcePolygon,
			// 参照のポリゴン矩形チェック
			RectChecker targetRectChecker,
			boolean mayBeBlReferece,
			// 追加する属性フィールド
			String[] fieldNames,
			// 対象のチェック情報
			CheckInfo checkInfoAttention) {
		// 対象のポリゴンを囲む矩形を取得する
		Rect2d rectAttention = (Rect2d) sourcePolygon.getBoundingBox().clone();
		// The query rectangle is a clone, so scaling it leaves the record's bounding box
		// unchanged. Its factor has to agree with the one used to build the reference index for
		// the search to hit the right range.
		if (mayBeBlReferece) {
			// 対象が十進緯度経度の場合は１０万倍する
			rectAttention.scale(100000);
		}
		// 参照のポリゴンのリストを求める
		ArrayList targetRectList = new ArrayList(1000);
		// Fills targetRectList with candidate entries and returns their count. Each entry is a
		// Rect2s whose source is the reference record added in createRectChecker; 0 leaves this
		// target's DataSet empty.
		int sizeOfPolygon = 
				targetRectChecker.getRectByRectangle(rectAttention, targetRectList);
		if (sizeOfPolygon == 0) {
			return false;
		}
		// 対象のポリゴンの外形を生成する
		PolygonOutside[] polygonOutsideTar = sourcePolygon.createPolygonOutside();
		// A target with no outline is logged with its index and skipped.
		if (polygonOutsideTar == null) {
			ErrorLog.println("SHPAddField21Action::process07 index=" + count + " polygonOutsideTar is null");
			return false;
		}
		// Target outlines get the same factor as the query rectangle, so both sides of the
		// intersection share one coordinate space.
		if (mayBeBlReferece) {
			// 対象が十進緯度経度の場合は１０万倍する
			PolygonOutsideUtil.scaleXY(polygonOutsideTar, 100_000);
		}
		int countAdd = 0;
		// 参照のポリゴン矩形チェックから対応するポリゴンを取得する
		measureCountAll = sizeOfPolygon;
		for (int index = 0; index < sizeOfPolygon; index ++) {
			// measureCountAll and measureCountCurrent follow the candidates of this one target
			// polygon.
			measureCountCurrent = index;
			// 対応する参照のポリゴンレコードを取得する
			SHPRecord targetPolygon = (SHPRecord) ((Rect2s) targetRectList.get(index)).getSource();
			// 一時的に保存されているポリゴンの外形を取得する
			PolygonOutside[] polygonOutsideRef = (PolygonOutside[]) targetPolygon.getTemporary();
			// A reference outline is built once, scaled, stripped of zero-area parts and cached,
			// so a reference shared by many targets is not rebuilt. If the result is null it is
			// not cached, and it is rebuilt and skipped again on each visit.
			if (polygonOutsideRef == null) {
				// ポリゴンの外形が無い場合は生成する
				polygonOutsideRef = targetPolygon.createPolygonOutside();
				if (polygonOutsideRef != null) {
					if (mayBeBlReferece) {
						// 対象が十進緯度経度の場合は１０万倍する
						PolygonOutsideUtil.scaleXY(polygonOutsideRef, 100_000);
					}
					// ポリゴンの外形から面積が無いものを除外する
					polygonOutsideRef = PolygonOutsideUtil.removeAreaZero(polygonOutsideRef);
					if (polygonOutsideRef != null) {
						// 生成した外形を一時的に保存する
						targetPolygon.setTemporary(polygonOutsideRef);
					}
				}
			}
			if (polygonOutsideRef == null) {
				Chk.wrt("SHPAddField21Action::process07 index=" + count + " polygonOutsideRef is null");
				continue;
			}
			// 対象のポリゴンと参照のポリゴンの重なっている部分を得る
			Polyline3d[] rectIntersections = 
					PolygonOutsideUtil.getIntersectionRect(polygonOutsideTar, polygonOutsideRef);
			// A null intersection means no overlap, so this candidate adds nothing.
			if (rectIntersections == null) {
				continue;
			}
			// 参照の面積
			double referenceArea2 = PolygonOutsideUtil.getArea(polygonOutsideRef);
			// 重なり部分の面積を求める
			double area2D = Polyline3dUtil.getArea2D(rectIntersections);
			// 面積の比率が最小割合未満の場合は無視する
			double ratio = area2D / referenceArea2;
			// Overlap is compared with the reference polygon's area, not the target's. With a
			// reference of 5000, an overlap of 40 gives 0.008 and is skipped, while 60 gives 0.012
			// and is kept.
			if (ratio < RATIO_AREA_0_DOT_001) {
				// デバッグ出力のみ
				Chk.wrt("SHPAddField21Action::process07 ratio = " + ratio);
				continue;
			}
			// 参照のポリゴンの属性値を対象の一時データに加える
			DataSet dataSet = (DataSet) sourcePolygon.getTemporary();
			// Every field of a qualifying reference adds one count, and an empty or non-numeric
			// value adds 0. So values 10, 20 and "abc" average to 10 rather than 15.
			for (int index2 = 0; index2 < fieldNames.length; index2 ++) {
				String value = targetPolygon.getAttributeString(fieldNames[index2]);
				if (value == null ||
						value.length() <= 0 ||
						!StringUtil.isNumber(value)) {
					// 数値でない場合は0として加える
					dataSet.addValue(index2, 0.0, area2D);
					continue;
				}
				double number = StringUtil.parseDouble(value);
				dataSet.addValue(index2, number, area2D);
			}
			// カウンタ
			countAdd ++;
		}
		// countAdd appears only in this debug output.
		Chk.wrt("SHPAddField21Action::process07 count = " + countAdd);
		// Returns true whenever candidates were found, even if none qualified; process06 ignores
		// the result.
		return true;
	}

	/**
	 * 矩形チェックを生成する
	 * @param sourceSHPData 参照のシェープデータ
	 * @param mayBeBlReferece 十進緯度経度であるか
	 * @return 矩形チェック
	 */
	private RectChecker createRectChecker(
			SHPData sourceSHPData, 
			boolean mayBeBlReferece) {
		// 参照のレコードを取得する
		SHPRecord[] sourceRecords = sourceSHPData.getRecordArrayAlive();
		// With no alive reference records no index is built, and process04 skips the pair.
		if (sourceRecords == null) {
			landReport.report(Reportable.WARNING, 
					"参照のポリゴンがありません");
			return null;
		}
		// 座標補正値を計算する
		double coordinateCoefficient;
		// Decimal degrees are multiplied by 100000, so 0.00001 degrees becomes 1 unit; plane
		// coordinates are left as they are. process07 applies the same 100000 factor to target
		// rectangles when its flag is set.
		if (mayBeBlReferece) {
			// 十進緯度経度の値を１０万倍する
			coordinateCoefficient = 100_000;
		} else {
			// 平面直角座標系の値を1倍する(変化なし)
			coordinateCoefficient = 1.0;
		}
		// 参照側の全体矩形を生成する
		Rect2d boundingBoxReference = (Rect2d) sourceSHPData.getFileRect().clone();
		// 全体矩形に座標補正値を掛ける
		boundingBoxReference.scale(coordinateCoefficient);
		// 参照側の矩形チェックを生成する
		RectChecker targetRectChecker = new RectChecker(boundingBoxReference,
				sourceRecords.length);
		// One Rect2d is reused for every record. This works because addRect receives the scaled
		// coordinates as numbers rather than the rectangle itself.
		Rect2d rectSource = new Rect2d();
		for (int index = 0; index < sourceRecords.length; index++) {
			sourceRecords[index].getRectangle(rectSource);
			// 座標補正値を掛けた矩形を追加する
			targetRectChecker.addRect(
					rectSource.minX * coordinateCoefficient, 
					rectSource.minY * coordinateCoefficient, 
					rectSource.maxX * coordinateCoefficient,
					rectSource.maxY * coordinateCoefficient,
					sourceRecords[index]);
		}
		return targetRectChecker;
	}
	/**
	 * フィールドごとの値の集計
	 */
	private class DataSet {
		/** totalValue[] フィールドの値の合計 */
		private double[] totalValue;
		/** counter[] フィールドのカウンタ */
		private int[] counter;
		/** totalArea[] フィールドの面積の合計 */
		private double[] totalArea;
		/**
		 * フィールド数だけのリストを作成する
		 * @param size サイズ
		 */
		DataSet(int size) {
			// The three arrays share the field index used by addValue and the getters, so size
			// must equal the number of field names.
			totalValue = new double[size];
			counter = new int[size];
			totalArea = new double[size];
		}
		/**
		 * @param index フィールド
		 * @param value フィールドの値
		 * @param weight 重なりの面積
		 */
		void addValue(int index, double value, double weight) {
			// The overlap area is summed beside the value, but getValueAverage divides only by the
			// count, so every qualifying reference weighs the same.
			totalValue[index] += value;
			counter[index] ++;
			totalArea[index] += weight;
		}
		/**
		 * @param index フィールドのインデックス
		 * @return フィールドの値の平均
		 */
		double getValueAverage(int index) {
			// With a total of 30 over 2 counts the average is 15.0. With 0 counts the result is
			// 0.0 instead of a division by zero.
			if (counter[index] > 0) {
				return totalValue[index] / counter[index];
			} else {
				return 0.0;
			}
		}
		/**
		 * @param index フィールドのインデックス
		 * @return フィールドのカウント
		 */
		int getCounter(int index) {
			return counter[index];
		}
	}

}
