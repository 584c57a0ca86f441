/*
 * Converts every polyline and polygon shapefile in a chosen folder into a point shapefile whose
 * records are the shapes' distinct vertices. processDialog must run first: it creates or
 * re-initializes the dialog that later supplies the input folder, the output folder and the
 * file-name suffix, and it sets the license flag. process00 then forwards through process01 and
 * process02, which lists the .shp files and calls process03 for each one. process03 filters by
 * shape type, builds the output with createShpData, fills it in process04 and writes it. In
 * process04, vertices that coincide become one point whose attributes collect the values of every
 * shape sharing it, separated by commas.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.check.PointChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class SHPPolyToPoint0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	// =========================================================================
	/** メニュー名 */
	private static final String MENU_NAME = "ポリライン・ポリゴンからポイントへ";

	// =========================================================================

	/**
	 * ポリライン・ポリゴンからポイントへ・ダイアログ
	 */
	private SHPPolyToPoint0Dialog shpPolyToPoint0Dialog = null;

	// =========================================================================
	/**
	 * コンストラクタ
	 * 
	 * @param enabled
	 *            使用可能状態か
	 * @param appMediator
	 *            コンポーネント間調整用クラス
	 */
	public SHPPolyToPoint0Action(boolean enabled, AppMediator appMediator) {
		super(MENU_NAME, enabled, appMediator);
	}

	// =========================================================================
	/**
	 * ダイアログを表示し、入力データを取得する
	 * 
	 * @return 処理実行の場合true
	 */
	public boolean processDialog() {
		// ライセンス設定していなかったら一部のデータのみ保存(お試しバージョン)

		if (AppOpt.isLicenseOK())
			hasLicense = true;

		// hasLicense is only ever set to true here and never reset. When it is unset, the user
		// must accept the partial-save warning, and declining cancels before any dialog opens.
		if ((!hasLicense)
				&& (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません") == false)) {
			return false;
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログ作成
		if (shpPolyToPoint0Dialog == null) {
			// The first run builds the dialog, sizes it and centers it on the main frame. Later
			// runs only call initialize on the same instance.
			shpPolyToPoint0Dialog = new SHPPolyToPoint0Dialog(MENU_NAME,
					appMediator);
			shpPolyToPoint0Dialog.initialize();
			shpPolyToPoint0Dialog.pack();
			shpPolyToPoint0Dialog.setLocationToCenter(landFrame);
		} else
			shpPolyToPoint0Dialog.initialize();

		// Only an OK result lets processing start; any other outcome returns false.
		shpPolyToPoint0Dialog.setVisible(true);
		if (shpPolyToPoint0Dialog.isOK() == false)
			return false;

		return true;
	}

	/**
	 * ジオコーチ処理実行部
	 * 
	 * @param sourceInfo
	 *            ジオデータ検査情報
	 * @param targetInfo
	 *            モデル、検査情報
	 * @param subAreaRect
	 *            部分指定範囲
	 * @return 処理成功か
	 */
	public boolean process00(CheckInfo sourceInfo, CheckInfo targetInfo,
			Rect3d subAreaRect) {
		// The outcome of the chain is not inspected, so this returns true even when a folder is
		// missing or no file is written.
		process01(sourceInfo, targetInfo, subAreaRect);
		return true;
	}

	/**
	 * フル図郭対応
	 * 
	 * @param sourceInfo
	 *            ジオデータ検査情報
	 * @param targetInfo
	 *            モデル、検査情報
	 * @param subAreaRect
	 *            部分指定範囲
	 */
	private void process01(CheckInfo sourceInfo, CheckInfo targetInfo,
			Rect3d subAreaRect) {

		// Z指定無し
		subAreaRect.minZ = -999;
		// Both Z bounds are written into the caller's own rectangle, so the change remains visible
		// after the call returns.
		subAreaRect.maxZ = -999;

		process02(sourceInfo, targetInfo, subAreaRect);

	}

	/**
	 * 点検処理実行部(2.5・3次元共通・フル図郭対応)
	 * 
	 * @param sourceInfo
	 *            ジオデータ検査情報
	 * @param targetInfo
	 *            モデル、検査情報
	 * @param rangeRect
	 *            指定範囲
	 */
	private void process02(CheckInfo sourceInfo, CheckInfo targetInfo,
			Rect3d rangeRect) {

		// *****************************
		// 1)処理対象ファイルリストアップ
		// *****************************

		// 入力フォルダからSHPファイルリストアップ
		String strSourceDir = shpPolyToPoint0Dialog.getOpenShp();
		File srcDir = new File(strSourceDir);
		// A null or empty listing ends the run with a warning, before the output folder is
		// checked.
		File[] shpFileArray = SHPUtil.listupShpFiles(srcDir, landReport);
		if ((shpFileArray == null) || (shpFileArray.length == 0)) {
			appMediator.showWarningDialog("フォルダ[" + strSourceDir
					+ "]に.shpファイルがありません");
			return;
		}

		// 出力フォルダ
		String strOutputDir = shpPolyToPoint0Dialog.getSaveShp();
		File destDir = new File(strOutputDir);
		// Only existence is tested; the output folder is never created here.
		if (destDir.exists() == false) {
			appMediator.showWarningDialog("フォルダ[" + destDir
					+ "]がありません");
			return;
		}

		landReport.report(Reportable.REPORT, "SHPファイル入力フォルダ=「"
				+ srcDir.getAbsolutePath() + "」");
		landReport.report(Reportable.REPORT, "シェープファイル名に付加する文字列="
				+ "「" + shpPolyToPoint0Dialog.getPostString() + "」");
		landReport.report(Reportable.REPORT, "SHPファイル出力フォルダ=「"
				+ destDir.getAbsolutePath() + "」");
		// *******************
		// 各SHPファイル処理へ
		// *******************
		consecutiveChecked = 0;
		// These inherited counters are reset once per run, before the first file, not once per
		// file.
		consecutiveConfirm = 0;
		for (int indexOpen = 0; indexOpen < shpFileArray.length; indexOpen++) {

			// *****************
			// メイン処理へ
			// *****************
			measureString0 = (indexOpen + 1) + " / " + shpFileArray.length
					+ " " + shpFileArray[indexOpen].getName();

			// measureString0 labels the current file, e.g. "2 / 5 roads.shp". An early return
			// inside process03 skips only that file, and the loop goes on to the next.
			process03(shpFileArray[indexOpen], destDir, sourceInfo, targetInfo,
					rangeRect);

			landReport.showLastRow();
		}
	}

	// =========================================================================
	/**
	 * 変換処理メイン(2.5・3次元共通)
	 * 
	 * @param shpFileOpen
	 *            入力SHPファイル
	 * @param destDir
	 *            出力フォルダ
	 * @param sourceInfo
	 *            ジオデータ検査情報
	 * @param targetInfo
	 *            モデル、検査情報
	 * @param rangeRect
	 *            指定範囲
	 */
	private void process03(File shpFileOpen, File destDir,
			CheckInfo sourceInfo, CheckInfo targetInfo, Rect3d rangeRect) {

		// 記録領域クリア
		{
			landReport.report(Reportable.SEPARATOR, null);
			landReport.report(Reportable.REPORT,
					shpFileOpen.getName() + "...");
		}

		// ******************
		// 入力SHPファイル開く
		// ******************

		SHPData shpDataOpen = SHPReadAction.readShpFile(shpFileOpen,
				appMediator);

		// A file the reader cannot load yields null and is skipped with no further message from
		// this method.
		if (shpDataOpen == null)
			return;

		// **********************
		// ポリライン・ポリゴン以外なら処理しない
		// **********************
		if (shpDataOpen.isPoly() == false)
			return;

		// **************
		// 保存Shpfile作成
		// **************

		File shpFileSave = null;
		SHPData shpDataSave = null;

		// タイプ別処理
		int shpTypeOpen = shpDataOpen.getShapeType();
		// Only the six polyline and polygon codes, in plain, Z and M forms, pass. Any other code
		// is reported as a warning with its type name, and the file is skipped.
		switch (shpTypeOpen) {
		case 3:
		case 5:
		case 13:
		case 15:
		case 23:
		case 25:
			break;

		default:
			String shpTypeName = shpDataOpen.getShapeTypeName(true);
			landReport.report(Reportable.WARNING, shpFileOpen
					.getAbsolutePath()
					+ "のタイプ「" + shpTypeName + "」は対象外です");
			return;
		}

		// フルチェックはrangeRectを更新
		{
			// process02 passes the same rectangle for every file, so each accepted file's bounding
			// box is expanded into one range shared by the whole run.
			rangeRect.expand(shpDataOpen.getBoundingBox());

		}

		// 出力ファイル名は入力ファイルベース名 + 追加文字列 + 拡張子
		String postString = shpPolyToPoint0Dialog.getPostString();
		String bodyName = StringUtil.getBodyName(shpFileOpen.getName());
		// For input roads.shp and suffix _pt, the output is roads_pt.shp in the output folder.
		shpFileSave = new File(destDir, bodyName + postString + ".shp");
		// SHPData作成
		shpDataSave = createShpData(shpDataOpen, shpFileSave);
		if (shpDataSave == null)
			return;

		// SHPポイントを作成してDBFデータを追加
		int save = process04(shpDataOpen, shpDataSave, sourceInfo, targetInfo);

		// A file that yields no points writes nothing, so no empty output file appears.
		if (save > 0) {
			// **************
			// Shapeファイル保存
			// **************
			boolean b = !hasLicense;

			// The flag is true exactly when no license is set, tying the write to the partial-save
			// mode the user confirmed in processDialog.
			SHPWriteUtil.writeShpFile(shpDataSave, shpFileSave, landReport,
					"ポイント数=" + save, b);
		}

	}

	// =========================================================================
	/**
	 * SHPポイントを作成してDBFデータを追加
	 * 
	 * @param shpDataOpen
	 *            入力SHPData
	 * @param shpDatasave
	 *            出力SHPData
	 * @param sourceInfo
	 *            ジオデータ検査情報
	 * @param targetInfo
	 *            モデル、検査情報
	 * @return 作成したポイント数
	 */
	private int process04(SHPData shpDataOpen, SHPData shpDatasave,
			CheckInfo sourceInfo, CheckInfo targetInfo) {
		// *************************
		// ポリライン・ポリゴンデータ取得
		// *************************
		SHPPolyline[] polylineArray = shpDataOpen.getPolylineArray();
		// A null array returns 0 points, which makes process03 skip writing.
		if (polylineArray == null)
			return 0;

		// **********************
		// ポリライン・ポリゴン点数集計
		// **********************
		int polyCount = 0;
		// The total counts every vertex, closing ones included, and is given to PointChecker
		// together with the 2D bounds of the file.
		for (int i = 0; i < polylineArray.length; i++)
			polyCount += polylineArray[i].getCount();

		// ******************
		// ポイントリスト作成
		// ******************
		Rect3d rangeRect = shpDataOpen.getBoundingBox();

		// 範囲を2次元に変換
		Rect2d minmax = new Rect2d(rangeRect.minX, rangeRect.minY,
				rangeRect.maxX, rangeRect.maxY);

		// A new checker is made for each file, so duplicates are merged only within one input
		// file.
		PointChecker pointChecker = new PointChecker(minmax, polyCount);

		// ******************************
		// フィールド数取得
		// ******************************
		DBFData dbfDataOpen = shpDataOpen.getDbfData();
		// The DBF data is used without a null check, so each input is expected to carry attribute
		// data.
		int fieldCount = dbfDataOpen.getFieldCount();

		// **************************
		// 各ポリライン・ポリゴン点処理へ
		// **************************
		int pointCount = 0;
		// 処理データ量通報
		measureCountAll = polylineArray.length;

		for (int index = 0; index < polylineArray.length; index++) {
			// Progress advances per shape, not per vertex: measureCountCurrent runs from 0 to
			// length-1 against measureCountAll.
			measureCountCurrent = index;

			SHPRecord shpRecord = polylineArray[index].getShpRecord();

			// 座標取得
			int count = polylineArray[index].getCount();
			double[] xArray = polylineArray[index].getX();
			double[] yArray = polylineArray[index].getY();
			double[] zArray = polylineArray[index].getZ();

			// 閉じているか
			int upto = count;

			// For a closed shape the last vertex is dropped, e.g. a ring stored with 5 vertices
			// contributes at most 4 points.
			if (polylineArray[index].isClosed())
				upto--;

			// ***********************
			// ポリライン・ポリゴン各点処理へ
			// ***********************
			for (int pointIndex = 0; pointIndex < upto; pointIndex++) {

				// A non-null result is a point registered earlier through addPoint that the
				// checker matches to these coordinates. Its source is the SHPPoint created in the
				// else branch.
				Point3s result = pointChecker.searchPoint(xArray[pointIndex],
						yArray[pointIndex], zArray[pointIndex]);

				if (result != null) {
					// 既存ポイントに属性追加

					SHPRecord srcShpRecord = ((SHPPoint) result.getSource())
							.getShpRecord();

					// フィールドをならべ

					for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
						// Each field of the matched record becomes its old value, a comma, then
						// this shape's value. For example, "A" plus "B" gives "A,B", an empty old
						// value gives ",B", and a null new value gives "A,".
						String addString0 = shpRecord
								.getAttributeString(fieldIndex);

						String target0 = srcShpRecord
								.getAttributeString(fieldIndex);
						if ((target0 == null) || (target0.length() == 0))
							target0 = "";

						target0 += ",";
						if ((addString0 != null) && (target0.length() > 0))
							target0 += addString0;

						srcShpRecord.setAttributeString(fieldIndex, target0);

					}

				} else {

					// pointCount counts only new points, so merged duplicates do not raise it.
					pointCount++;
					// 新しい頂点追加
					SHPRecord targetShpRecord = shpDatasave.createNewRecord();
					// 出力は全て文字列のフィールドなので、型によらず同じ位置のフィールドへ写す
					for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++)
						targetShpRecord.setAttributeString(fieldIndex, shpRecord.getAttributeString(fieldIndex));

					SHPPoint shpPoint = new SHPPoint(xArray[pointIndex],
							yArray[pointIndex], zArray[pointIndex], true, true,
							targetShpRecord);

					// 新しい図形の点を作成
					targetShpRecord.addElement(shpPoint);

					// pointCheckerに追加
					pointChecker.addPoint(xArray[pointIndex],
							yArray[pointIndex], zArray[pointIndex], shpPoint,
							true);

					// shpDataSaveに追加
					shpDatasave.addRecord(targetShpRecord);
					// Record numbers follow creation order starting at 1, and the last one equals
					// the count returned to process03.
					targetShpRecord.setRecordNumber(pointCount);

				}
			}

		}

		return pointCount;
	}

	// =========================================================================
	/**
	 * 保存フォーマット形式のSHPDataを作成
	 * 
	 * @param dataOpen
	 *            元SHPData
	 * @param file
	 *            出力ファイル
	 * @return 保存SHPData
	 */
	private SHPData createShpData(SHPData dataOpen, File file) {

		// **************
		// SHPデータ作成
		// **************

		// 保存SHPファイルタイプ設定
		int shpTypeSave = -1; // 無効値にする
		int shpTypeOpen = dataOpen.getShapeType();
		// Shapefile type codes: Polyline and Polygon (3, 5) become Point (1), the Z variants (13,
		// 15) become PointZ (11), and the M variants (23, 25) become MultiPointM (28), which
		// SHPWriteUtil writes as a 2D multipoint file; it has no writer for PointM (21).
		switch (shpTypeOpen) {
		case 5:
		case 3:
			shpTypeSave = 1;
			break;
		case 15:
		case 13:
			shpTypeSave = 11;
			break;
		case 25:
		case 23:
			shpTypeSave = 28;
			break;
		default:
			// エラー
			ErrorLog
					.println("SHPPolyToPoint0Action::createShpData unknown shpTypeOpen="
							+ shpTypeOpen);
			break;
		}

		// Any code outside the six listed leaves shpTypeSave at -1, which logs the code and
		// returns null, so process03 writes no file.
		if (shpTypeSave == -1) {
			ErrorLog
					.println("SHPPolyToPoint0Action::createShpData not support shpTypeOpen="
							+ shpTypeOpen);
			return null;
		}
		// DBF作成は、SHPDataでやってくれる

		DBFData dbfData = dataOpen.getDbfData();
		int fieldCount = dbfData.getFieldCount();
		String[] fieldNameArray = dbfData.getFieldNames();
		char[] fieldTypeArray = dbfData.getFieldType();
		int[] fieldLengthArray = dbfData.getFieldLength();
		int[] decimalLengthArray = dbfData.getDecimalLength();
		int[] workAreaIDArray = dbfData.getWorkAreaID();
		int[] mdxFieldArray = dbfData.getMdxField();

		// 全フィールドを最大長の文字列フィールドにする
		fieldCount = fieldNameArray.length;
		// Every output field becomes a 254-wide character field, so numeric or date values from
		// the source can hold comma-joined text in process04. Names, decimal lengths and the
		// remaining arrays are taken from the source unchanged, and the field count is re-derived
		// from the number of names.
		fieldTypeArray = new char[fieldCount];
		fieldLengthArray = new int[fieldCount];
		for (int i = 0; i < fieldCount; i++) {
			fieldTypeArray[i] = 'C';
			fieldLengthArray[i] = 254; // 最大長
		}

		// SHPData作成
		SHPData shpData = new SHPData(shpTypeSave, file.getName(), file
				.getAbsolutePath(), fieldNameArray, fieldTypeArray,
				fieldLengthArray, decimalLengthArray, workAreaIDArray,
				mdxFieldArray, landReport);
		// The returned data is marked editable before process04 adds records to it.
		shpData.setEditable();
		return shpData;
	}

}
