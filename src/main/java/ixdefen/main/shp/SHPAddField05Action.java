/*
 * Adds a field to polygon shapefiles by overlaying each one with a reference polygon shapefile.
 * For each target polygon, the reference attribute value whose polygons overlap it with the
 * largest total area is copied into the new field. An optional second field stores that overlap as
 * a percentage of the target polygon's area. processDialog must run before process00, because the
 * later steps read their file and field names from the dialog it creates. process02 validates the
 * reference and indexes its record rectangles once, then calls process03 for one target file or
 * for each shapefile in a folder. process04, process05 and process06 add the fields and run the
 * per-record overlay.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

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
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class SHPAddField05Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "シェープにフィールドを追加(ポリゴンとポリゴンの重なり)";
	private static final int DECIMAL_PLACE_1 = 1; // 割合の小数点以下の桁数

	private SHPAddField05Dialog shpAddField05Dialog;

	public SHPAddField05Action(boolean toRegister, AppMediator inAppMediator) {
		super(MENU_NAME, toRegister, inAppMediator);
	}

	/**
	 * ダイアログで設定する。<br>
	 */
	public boolean processDialog() {
		// Either the option check or the license check sets hasLicense; without a license the
		// warning is shown, and process03 later passes isTrial=true to the shapefile writer.
		if (OptOpt.option_fukken_co_jp_20190201()) {
			this.hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
		if (!this.hasLicense) {
			appMediator.showWarningDialog(menuName,
					"ライセンスがないので、一部のデータしか保存しません");
		}

		// 入力
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred only on the first call and reused afterwards,
		// with initialize resetting it each time; false is returned when the user does not
		// confirm.
		if (shpAddField05Dialog == null) {
			shpAddField05Dialog = new SHPAddField05Dialog(MENU_NAME, appMediator);
			shpAddField05Dialog.initialize();
			shpAddField05Dialog.pack();
			shpAddField05Dialog.setLocationToCenter(landFrame);
		} else
			shpAddField05Dialog.initialize();
		shpAddField05Dialog.setVisible(true);
		if (!shpAddField05Dialog.isOK())
			return false;

		return true;
	}

	/**
	 * ダイアログで設定された内容で実行する。<br>
	 * @param GeoStateEdit 無視する
	 */
	public boolean process00(CheckInfo inputInfo, CheckInfo inputInfo2, Rect3d dataArea,
			GeoStateEdit edit) {
		// ユーザーが設定で変更しない値
		dataArea.minZ = -999.0;
		// Both Z bounds are fixed at -999.0; only the XY extent of dataArea grows later, as
		// process03 expands it with each target file's bounding box.
		dataArea.maxZ = -999.0;
		process01(inputInfo, inputInfo2, dataArea);
		return true;
	}

	private void process01(CheckInfo inputInfo, CheckInfo inputInfo2, Rect3d dataArea) {
		process02(inputInfo, inputInfo2, dataArea);
	}

	/**
	 * Loads and checks the reference file and its field, then builds the rectangle index once so
	 * every target file is queried against the same index and the same reference records.
	 */
	private void process02(CheckInfo inputInfo, CheckInfo inputInfo2, Rect3d dataArea) {
		// 参照のシェープファイル
		String fileNameRef = shpAddField05Dialog.getOpenShpRef();
		File fileRef = new File(fileNameRef);
		if (!fileRef.exists()) {
			landReport.report(Reportable.WARNING, "ファイル[" + fileNameRef + "]がありません");
			return;
		}
		measureString0 = "リード " + fileRef.getAbsolutePath();

		// A null result ends processing without a further report here.
		SHPData shpDataRef = SHPReadAction.readShpFile(fileRef, appMediator);
		if (shpDataRef == null)
			return;
		if (!shpDataRef.isPolygon()) {
			landReport.report(Reportable.WARNING,
					fileRef.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
			return;
		}

		// 参照のフィールド名
		String fieldNameOpenRef0 = shpAddField05Dialog.getFieldNameOpenRef0();
		if (!shpDataRef.hasFieldName(fieldNameOpenRef0)) {
			landReport.report(Reportable.WARNING, fileRef.getAbsolutePath() + "にはフィールド「"
					+ fieldNameOpenRef0 + "」がありません");
			return;
		}
		landReport.report(Reportable.REPORT,
				fileRef.getName() + " レコード数=" + Fmt.insertComma(shpDataRef.getRecordSize()));
		String fieldNameSaveTar0 = shpAddField05Dialog.getFieldNameSaveTar0();
		landReport.report(Reportable.REPORT,
				"参照のフィールド名 = 「" + fieldNameOpenRef0 + "」");
		landReport.report(Reportable.REPORT,
				"追加のフィールド名 = 「" + fieldNameSaveTar0 + "」");
		appMediator.showReportLastRow();

		// 参照のシェープファイルの座標系を判断
		Rect2d fileRectRef = shpDataRef.getFileRect();
		// The extent of the file rectangle decides whether coordinates are treated as decimal
		// latitude/longitude; when they are, every coordinate is multiplied by 100000 before
		// indexing and overlay.
		boolean refMayBeBl = DecimalLatitudeAndLongitude.mayBeBl(fileRectRef.minX,
				fileRectRef.minY, fileRectRef.maxX, fileRectRef.maxY);
		landReport.report(Reportable.REPORT,
				fileRef.getName() + " 参照のシェープファイルのXY座標 "
						+ (refMayBeBl ? "十進緯度経度" : "平面直角座標系"));

		// Records are indexed with the reference's own scale factor, while later queries use each
		// target's factor, so the two only line up when both files are judged the same way.
		RectChecker rectChecker = createRectChecker(shpDataRef, refMayBeBl);
		if (rectChecker == null)
			return;

		// 複数の処理対象のシェープファイルに処理する
		if (!shpAddField05Dialog.isFileOrFolderFile()) {
			// 入力が複数
			String folderNameOpen = shpAddField05Dialog.getOpenShpTar();
			File folderOpen = new File(folderNameOpen);
			if (!folderOpen.exists()) {
				landReport.report(Reportable.WARNING,
						"フォルダ[" + folderNameOpen + "]がありません");
				return;
			}

			// 処理対象のシェープファイルのリストアップ
			File[] files = SHPUtil.listupShpFiles(folderOpen, landReport);
			if (files == null)
				return;

			// 保存先のフォルダが存在するか
			String folderNameSave = shpAddField05Dialog.getSaveShpTar();
			if (folderNameSave == null || folderNameSave.length() == 0) {
				landReport.report(Reportable.WARNING, "保存するシェープファイルのフォルダが指定されていません");
				return;
			}
			File folderSave = new File(folderNameSave);
			if (!folderSave.exists()) {
				landReport.report(Reportable.WARNING,
						"保存するシェープファイルのフォルダ " + folderSave.getAbsolutePath() + "　がありません");
				return;
			}

			// Cancellation is checked before each file, so a cancelled run leaves the remaining
			// files unread.
			for (int i = 0; i < files.length; i++) {
				if (measureCanceled) {
					break;
				}
				// 保存するシェープファイル
				String bodyName = StringUtil.getBodyName(files[i].getName());
				File fileSave = new File(folderSave, bodyName + ".shp");

				// These counters are zeroed before each target file so their values do not carry
				// over from the previous file.
				consecutiveChecked = 0;
				consecutiveConfirm = 0;
				process03(files[i], fileRef, shpDataRef, refMayBeBl, rectChecker, fileSave, inputInfo,
						dataArea);
			}
		} else {
			// 入力が一つ
			String fileNameOpen = shpAddField05Dialog.getOpenShpTar();
			File fileOpen = new File(fileNameOpen);
			if (!fileOpen.exists()) {
				landReport.report(Reportable.WARNING, "ファイル[" + fileNameOpen + "]がありません");
				return;
			}
			// 保存するシェープファイル
			String fileNameSave = shpAddField05Dialog.getSaveShpTar();
			if (fileNameSave == null || fileNameSave.length() == 0) {
				landReport.report(Reportable.WARNING, "保存するシェープファイルが指定されていません");
				return;
			}
			// A save name without the shp extension gets it appended, e.g. "out" becomes
			// "out.shp".
			if (!StringUtil.isSameExtension(fileNameSave, "shp"))
				fileNameSave += ".shp";
			File fileSave = new File(fileNameSave);

			consecutiveChecked = 0;
			consecutiveConfirm = 0;
			process03(fileOpen, fileRef, shpDataRef, refMayBeBl, rectChecker, fileSave, inputInfo,
					dataArea);
		}
	}

	/**
	 * Reads one target file, checks its type and coordinate system, fills the new fields, and
	 * writes the result only if the run was not cancelled.
	 */
	private void process03(File fileTar,
			File fileRef, SHPData shpDataRef, boolean refMayBeBl, RectChecker rectChecker,
			File fileSave, CheckInfo inputInfo, Rect3d dataArea) {

		measureString0 = "リード " + fileTar.getAbsolutePath();

		// 処理対象のシェープファイル read
		SHPData shpDataTar = SHPReadAction.readShpFile(fileTar, appMediator);
		if (shpDataTar == null)
			return;
		// 処理対象のタイプチェック
		if (!shpDataTar.isPolygon()) {
			landReport.report(Reportable.WARNING,
					fileTar.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
			return;
		}
		landReport.report(Reportable.REPORT,
				fileTar.getName() + " レコード数=" + Fmt.insertComma(shpDataTar.getRecordSize()));

		// 全ファイルの範囲にする
		dataArea.expand(shpDataTar.getBoundingBox());

		// 処理対象のシェープファイルの座標系を判断
		Rect2d fileRectTar = shpDataTar.getFileRect();

		shpDataRef.getFileRect();
		boolean tarMayBeBl = DecimalLatitudeAndLongitude.mayBeBl(fileRectTar.minX,
				fileRectTar.minY, fileRectTar.maxX, fileRectTar.maxY);
		landReport.report(Reportable.REPORT,
				fileTar.getName() + " 対象のシェープファイルのXY座標 "
						+ (tarMayBeBl ? "十進緯度経度" : "平面直角座標系"));

		// A coordinate system mismatch is only reported as ATTENTION; processing continues with
		// each side's own scaling.
		if (tarMayBeBl != refMayBeBl) {
			landReport.report(Reportable.ATTENTION, "対象と参照の座標系が異なる恐れがあります");
			appMediator.showReportLastRow();
		}

		// 処理開始
		appMediator.showReportLastRow();
		int setFieldCount = process04(shpDataTar, shpDataRef, rectChecker, tarMayBeBl, inputInfo);
		if (this.measureCanceled)
			return;
		landReport.report(Reportable.REPORT,
				"参照からの値をセットしたレコード数 = " + Fmt.insertComma(setFieldCount));

		// 写像後のシェープファイルをsave
		if (shpDataTar.hasAliveShape()) {
			int recordCount = shpDataTar.getRecordCountAlive();
			boolean isTrial = !this.hasLicense;
			boolean isOK = SHPWriteUtil.writeShpFile(shpDataTar, fileSave, landReport,
					"レコード数=" + Fmt.insertComma(recordCount), isTrial);
			if (isOK)
				PRJWriter.copyPrjFile(fileTar, fileSave, landReport);
		}
	}

	/**
	 * 処理対象のシェープデータのフィールドを追加し、参照の値をセットする。<br>
	 * @return 参照から値を設定したレコード数<br>
	 */
	private int process04(SHPData shpDataTar, SHPData shpDataRef,
			RectChecker rectChecker, boolean tarMayBeBl,
			CheckInfo inputInfo) {

		// 参照のフィールド名
		String fieldNameOpenRef0 = shpAddField05Dialog.getFieldNameOpenRef0();
		// The new target field copies the type, length and decimal places of the reference field,
		// so the copied string values fit the same definition.
		DBFData dbfData = shpDataRef.getDbfData();
		// 参照の値を取り込むフィールドの型、桁数、小数点以下の桁数
		int fieldIndex = dbfData.getColumnIndex(fieldNameOpenRef0);
		char fieldType = dbfData.getFieldType(fieldIndex);
		// 一律 N13.4 とはしない
		int fieldLength = dbfData.getFieldLength(fieldIndex);
		int decimalLength = dbfData.getDecimalLength(fieldIndex);

		// 追加のフィールド定義
		String fieldNameSaveTar0 = shpAddField05Dialog.getFieldNameSaveTar0();
		String fieldNameSavePercent = null; // %のフィールド名
		shpDataTar.appendAttribute(fieldNameSaveTar0, fieldType, fieldLength, decimalLength,
				null);
		if (shpAddField05Dialog.isFieldNameSavePercent()) {
			fieldNameSavePercent = shpAddField05Dialog.getFieldNameSavePercent();
			// N5.1 holds values from 0.0 up to 100.0 in five characters.
			shpDataTar.appendAttribute(fieldNameSavePercent, 'N', 5, DECIMAL_PLACE_1,
					null); // 95.7 などを想定
		}

		// 処理対象のレコードループ
		int setCount = process05(shpDataTar, rectChecker, tarMayBeBl, fieldNameOpenRef0,
				fieldNameSaveTar0, fieldNameSavePercent, inputInfo);
		return setCount;
	}

	/**
	 * 処理対象のレコードループ。<br>
	 * @return 参照から値を設定したレコード数<br>
	 */
	private int process05(SHPData shpDataTar, RectChecker rectChecker, boolean tarMayBeBl,
			String fieldNameOpenRef0, String fieldNameSaveTar0, String fieldNameSavePercent,
			CheckInfo inputInfo) {

		// 処理対象のレコードループ
		SHPRecord[] shpRecords = shpDataTar.getRecordArrayAlive();
		if (shpRecords == null)
			return 0;
		int setCount = 0;

		// measureCountAll and measureCountCurrent drive the progress display; measureCountCurrent
		// is zero-based while the message shows i + 1.
		measureCountAll = shpRecords.length;
		for (int i = 0; i < shpRecords.length; i++) {
			measureCountCurrent = i;
			measureString0 = "重なりを調べる レコード " + Fmt.insertComma(i + 1) + " / "
					+ Fmt.insertComma(shpRecords.length);

			// Records without a live element are skipped and do not count toward the returned
			// total.
			if (!shpRecords[i].hasAliveElem())
				continue;
			// 処理対象レコードの属性の参照の値
			if (process06(shpRecords[i], rectChecker, tarMayBeBl, fieldNameOpenRef0,
					fieldNameSaveTar0, fieldNameSavePercent, inputInfo))
				setCount++;

			// On cancellation the partial count is returned, and process03 then skips writing the
			// file.
			if (this.measureCanceled)
				return setCount;
		}
		return setCount;
	}

	/**
	 * 処理対象レコードの属性の参照の値。<br>
	 * @return true=参照から値を設定した<br>
	 */
	private boolean process06(SHPRecord shpRecordTar, RectChecker rectChecker,
			boolean tarMayBeBl, String fieldNameOpenRef0, String fieldNameSaveTar0,
			String fieldNameSavePercent, CheckInfo inputInfo) {

		// 処理対象レコードの多角形のバウンディンボックスで調べる
		Rect2d rect2dTar = (Rect2d) shpRecordTar.getBoundingBox().clone();
		if (tarMayBeBl)
			rect2dTar.scale(100000.0);
		// numMax is only the initial ArrayList capacity; getRectByRectangle fills the list with
		// candidate reference rectangles and returns how many it added.
		int numMax = 1000;
		ArrayList<Rect2s> list = new ArrayList<>(numMax);
		int getRectCount = rectChecker.getRectByRectangle(rect2dTar, list);
		if (getRectCount == 0)
			return false;

		// 処理対象レコードのリングをlist化する
		PolygonOutside[] polygonOutsideTar = shpRecordTar.createPolygonOutside();
		if (polygonOutsideTar == null) {
			ErrorLog.println(
					"SHPAddField05Action::process06 polygonOutsideTar is null");
			return false;
		}
		if (tarMayBeBl)
			PolygonOutsideUtil.scaleXY(polygonOutsideTar,
					100000.0);

		// 参照の属性値ごとの面積を集計する
		HashMap<String, DataSet> hash = new HashMap<String, DataSet>();
		// 対象にオーバレイする参照のレコードのループ
		for (int i = 0; i < getRectCount; i++) {
			Rect2s rect2sRef = list.get(i);
			SHPRecord shpRecordRef = (SHPRecord) rect2sRef.getSource();

			// キャッシュする
			PolygonOutside[] polygonOutsideRef = (PolygonOutside[]) shpRecordRef
					.getTemporary();
			if (polygonOutsideRef == null) { // 空のときも繰り返す
				// 参照のリングを取得する
				polygonOutsideRef = shpRecordRef.createPolygonOutside();
				if (polygonOutsideRef != null) {
					// 座標を拡大する
					if (tarMayBeBl)
						PolygonOutsideUtil.scaleXY(polygonOutsideRef,
								100000.0);
					polygonOutsideRef = PolygonOutsideUtil.removeAreaZero(polygonOutsideRef);
					if (polygonOutsideRef != null)
						shpRecordRef.setTemporary(polygonOutsideRef);
				}
			}
			if (polygonOutsideRef == null) {
				Chk.wrt("SHPAddField05Action::process06 polygonOutsideRef is null");
				continue;
			}

			// 処理対象レコードと参照のレコードの交差部分取得
			Polyline3d[] po3s = PolygonOutsideUtil.getIntersectionRect(polygonOutsideTar,
					polygonOutsideRef);
			if (po3s == null)
				continue;
			// ポリゴンの項目値ごとに面積を集計する
			double areaOp = Polyline3dUtil.getArea2D(po3s);
			// Null or empty values are never tallied and so can never be chosen; e.g. A
			// overlapping 10 and 20 (total 30) beats B at 25.
			String stringValue = shpRecordRef.getAttributeString(fieldNameOpenRef0);
			if (stringValue != null && stringValue.length() > 0) {
				DataSet ds = hash.get(stringValue);
				if (ds == null)
					hash.put(stringValue, new DataSet(stringValue, areaOp));
				else
					ds.addAreaOverlap(areaOp);
			}
		}
		if (hash.isEmpty())
			return false;

		// Values are copied into a typed array so they can be sorted with DataSet.compareTo, which
		// puts the largest overlap first; when two totals tie, the winner depends on the HashMap's
		// iteration order.
		Object[] objects = hash.values().toArray();
		DataSet[] dataSets = new DataSet[objects.length];
		System.arraycopy(objects, 0, dataSets, 0, objects.length);
		Arrays.sort(dataSets); // dsのcompareToの順になる
		String dataTarValue = dataSets[0].getStringValue();
		double dataTarAreaOverlap = dataSets[0].getAreaOverlap();
		shpRecordTar.setAttributeString(fieldNameSaveTar0, dataTarValue);

		if (fieldNameSavePercent != null) {
			// The record's area is in unscaled units, so in lat/long mode it is multiplied by
			// 100000² to match the scaled intersection area; e.g. an overlap of 750 on an area of
			// 1000 gives 75.0.
			double dataTarArea = shpRecordTar.getArea2D();
			if (tarMayBeBl)
				dataTarArea *= 100000.0
						* 100000.0;
			double percent = dataTarAreaOverlap * 100 / dataTarArea;
			// %格納
			String valuePercent = Fmt.fmt(percent, DECIMAL_PLACE_1);
			shpRecordTar.setAttributeString(fieldNameSavePercent, valuePercent);
		}
		return true;
	}

	/**
	 * rectCheckerに追加する。
	 */
	private RectChecker createRectChecker(SHPData shpDataTar, boolean tarMayBeBl) {
		// Builds the spatial index over the reference records, even though the parameter is named
		// shpDataTar; a null live-record array is reported and yields null, which stops process02.
		SHPRecord[] shpRecords = shpDataTar.getRecordArrayAlive();
		if (shpRecords == null) {
			landReport.report(Reportable.WARNING,
					"参照のポリゴンがありません");
			return null;
		}
		double amount = tarMayBeBl ? 100000.0 : 1;

		// rectCheckerに追加する
		Rect2d rect2dTar = (Rect2d) shpDataTar.getFileRect().clone();
		// 座標を倍率で拡大する
		rect2dTar.scale(amount);

		// 一つのrectCheckerにまとまる
		RectChecker rectChecker = new RectChecker(rect2dTar, shpRecords.length);
		// One Rect2d is reused for every record; addRect receives its scaled coordinates as
		// separate doubles together with the record, which process06 retrieves through getSource.
		Rect2d recordRect = new Rect2d();
		for (int i = 0; i < shpRecords.length; i++) {
			shpRecords[i].getRectangle(recordRect);
			rectChecker.addRect(recordRect.minX * amount, recordRect.minY * amount,
					recordRect.maxX * amount, recordRect.maxY * amount, shpRecords[i]);
		}
		return rectChecker;
	}

	// 面積を集計する
	private class DataSet implements Comparable {
		private final String stringValue;
		private double areaOverlap;

		DataSet(String inStringValue, double overlap) {
			stringValue = inStringValue;
			areaOverlap = overlap;
		}

		String getStringValue() {
			return stringValue;
		}

		void addAreaOverlap(double overlap) {
			areaOverlap += overlap;
		}

		double getAreaOverlap() {
			return areaOverlap;
		}

		/**
		 * Comparable インターフェースの実装。<br>
		 * overlapが大きい順になる。<br>
		 */
		public int compareTo(Object o) {
			// Ordering is by areaOverlap only and descending, so larger overlaps sort first and
			// equal areas compare as 0.
			DataSet ds = (DataSet) o;
			if (this.areaOverlap > ds.areaOverlap)
				return -1;
			if (this.areaOverlap < ds.areaOverlap)
				return 1;
			return 0;
		}

	}
}
