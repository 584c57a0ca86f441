/*
 * Counts, for each group of reference polygons, how many shapes in one or more target shapefiles
 * overlap that group, and can write the counts to a CSV table. processDialog collects the settings
 * in a dialog that is reused between runs. process00 then passes control down a chain of steps.
 * process01 reads the reference polygons, groups them by a field value into DataSetRefer objects
 * and sorts the groups. process02 opens the CSV, process03 picks the target files, process04 reads
 * and filters each target file, and process05 tests one target record against one group. Each
 * group holds the records found to overlap it, and that list is cleared for each target file so
 * that counts are per file.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * Implementing PolylineProcessable lets this action be registered as the polyline destination of a
 * TIN during the overlap test in process05.
 */
public class SHPCountOverlapElem0Action extends WelraTroAction implements PolylineProcessable {
	private static final long serialVersionUID = 1L;
	
	public static final String MENU_NAME_0 = "浸水建物をカウント";
	public static final String MENU_NAME_1 = "ポリゴンと重なるシェープをカウント";
	
	/**
	 * Because every non-numeric group value gets this same number, such groups compare as equal
	 * when sorted and their TINs get the same elevation.
	 */
	private static final double ELEVATION_ZERO =  0.0;
		// フィールド値が数値でない場合の標高値
	
	private SHPCountOverlapElem0Dialog shpCountOverlapElem0Dialog;
	
//----------------------------------------------------------------------------------------------
		
	public SHPCountOverlapElem0Action(String menuName, boolean isCheck, AppMediator appMediator) {
		super(menuName, isCheck, appMediator);
	}

//-----------------------------------------------------------------------------------------------
		
	@Override
	public boolean processDialog() {
		
		// hasLicense is only ever set to true here, so once a license is seen the flag stays on
		// for later runs.
		if (AppOpt.isLicenseOK()) { hasLicense=true; }
		
		if (!hasLicense) {
			// Declining the confirmation cancels the whole action before the dialog is shown.
			if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、出力の一部を改変します")) {
				return false;
			}
		}
		
		LandFrame landFrame =  appMediator.getLandFrame();

		// The dialog is built, packed and centred only on the first run; later runs just
		// re-initialize the same instance, so earlier layout and position are kept.
		if (shpCountOverlapElem0Dialog == null) {
			shpCountOverlapElem0Dialog = new SHPCountOverlapElem0Dialog(menuName, appMediator);
			shpCountOverlapElem0Dialog.initialize();
			shpCountOverlapElem0Dialog.pack();
			shpCountOverlapElem0Dialog.setLocationToCenter(landFrame);
		} else {
			shpCountOverlapElem0Dialog.initialize();
		}
		shpCountOverlapElem0Dialog.setVisible(true);

		if (!shpCountOverlapElem0Dialog.isOK()) { return false; }
		
		return true;
		
	}

//--------------------------------------------------------------------------------
	
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoCurrent, Rect3d rect3d) {
		process01(checkInfo, checkInfoCurrent, rect3d);
		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo checkInfoCurrent, Rect3d rect3d) {
				
		// TIN生成
		String openShpRefer = shpCountOverlapElem0Dialog.getOpenShpRefer();
		
		// Each check returns after a warning, so a missing, absent or non-file reference path ends
		// the run before any reading.
		if (openShpRefer == null || openShpRefer.length() == 0) {
			landReport.report(Reportable.WARNING, "参照のシェープファイルが指定されていません");
			return;
		}
		
		File fileOpenShpRefer = new File(openShpRefer); 
		if (!fileOpenShpRefer.exists()) {
			landReport.report(Reportable.WARNING, "参照のシェープファイル[" + openShpRefer + "]がありません");
			return;
		}
		if (!fileOpenShpRefer.isFile()) {
			landReport.report(Reportable.WARNING, "参照のシェープファイル[" + openShpRefer + "]はファイルではありません");
			return;
		}

		SHPData shpDataRefer = SHPReadAction.readShpFile(fileOpenShpRefer, appMediator);
		if (shpDataRefer == null) { return; }
		
		// Only polygon reference data can be turned into a TIN, so points or lines are rejected
		// here.
		if (!shpDataRefer.isPolygon()) {
			landReport.report(Reportable.WARNING, "参照のシェープファイル[" + openShpRefer + "]はポリゴンではありません");
			return;
		}
		
		DataSetRefer[] dataSetReferArray;
		
		String fieldNameRefer = shpCountOverlapElem0Dialog.getFieldNameRefer();
		// Without a grouping field, all live reference records form a single group whose value is
		// the empty string.
		if (fieldNameRefer == null || fieldNameRefer.length() == 0) {
			
			SHPRecord[] shpRecordRefer = shpDataRefer.getRecordArrayAlive();
			
			dataSetReferArray = new DataSetRefer[1];
			dataSetReferArray[0] = new DataSetRefer("", shpRecordRefer);
			
		} else {
			
			if (!shpDataRefer.hasFieldName(fieldNameRefer)) {
				landReport.report(Reportable.WARNING, "参照のシェープファイル「" + openShpRefer + "」にフィールド「" + fieldNameRefer + "」がありません");
				return;
			}
			
			// The raw map is keyed by attribute text, and each value maps to the list of records
			// sharing it. For example, records with depth values "0.5", "3" and "0.5" give two
			// groups. Records whose value is empty are reported and left out of every group.
			HashMap hashMap = new HashMap();
			
			String string;
			ArrayList<SHPRecord> arrayList;
			
			SHPRecord[] shpRecordArray = shpDataRefer.getRecordArrayAlive();

			for (int ii=0; ii<shpRecordArray.length; ii++) {
				string = shpRecordArray[ii].getAttributeString(fieldNameRefer);
				if (string == null || string.length() == 0) { 
					landReport.report(Reportable.WARNING, "参照のシェープファイル「" + openShpRefer + "」にフィールド「" + fieldNameRefer + "」に空白があります");
					continue;
				}
				arrayList = (ArrayList<SHPRecord>)hashMap.get(string);
				if (arrayList == null) { 
					arrayList = new ArrayList<SHPRecord>();
					hashMap.put(string, arrayList);
				}
				arrayList.add(shpRecordArray[ii]);
			}
				
			// The key order from the HashMap is not meaningful, so the sort further down is what
			// fixes the column order.
			Object[] objectArray = hashMap.keySet().toArray(); 
			dataSetReferArray = new DataSetRefer[objectArray.length]; 
			
			for (int ii=0; ii<objectArray.length; ii++) {
				
				Object[] objectX = ((ArrayList<SHPRecord>)hashMap.get(objectArray[ii])).toArray();
				SHPRecord[] shpRecordArrayRefer = new SHPRecord[objectX.length];
				System.arraycopy(objectX, 0, shpRecordArrayRefer, 0, objectX.length);
					// Object[]をSHPRecord[]に変換するとエラーになる。　そこで、インスタンス新規作成しての技

				dataSetReferArray[ii] = new DataSetRefer((String)objectArray[ii], shpRecordArrayRefer);
				
			}
			
			// Sorting uses DataSetRefer.compareTo, which orders groups by their numeric value
			// ascending. For example, "3", "abc" and "0.5" become "abc" (0.0), "0.5", "3".
			Arrays.sort(dataSetReferArray);
		}

		for (int ii=0; ii<dataSetReferArray.length; ii++) {
			// Groups without a TIN are skipped, so they add no outline to the check list.
			if (dataSetReferArray[ii].triPointTile == null) { continue; }
			
			Polyline3d[] polyline3dArray = dataSetReferArray[ii].triPointTile.createOutline();
			if (polyline3dArray != null) {
				for (int jj=0; jj<polyline3dArray.length; jj++) {
					Point3d point3d = polyline3dArray[jj].getFirstPoint();
					// The outline entries are numbered by group position plus one, so the first
					// sorted group is numbered 1.
					checkInfo.addInfo(
							ii+1,
							"参照(浸水想定範囲など)から作成したTINの輪郭線 頂点数=" + Fmt.insertComma(polyline3dArray[jj].size()), 
							polyline3dArray[jj], 
							point3d, 
							polyline3dArray[jj]);
				}
			}
		}
		
		process02(dataSetReferArray, checkInfo, checkInfoCurrent, rect3d);
		
	}

	private void process02(DataSetRefer[] dataSetReferArray, CheckInfo checkInfo, CheckInfo checkInfoCurrent, Rect3d rect3d) {
		
		File fileSaveCsv = null;
		PrintStream printStream = null;

		String saveCsv = shpCountOverlapElem0Dialog.getSaveCsv();
		// An empty or null CSV path means no table is written; printStream stays null and later
		// steps skip their CSV output.
		if (saveCsv != null && saveCsv.length() > 0) {
			
			// The .csv extension is appended when missing, so "result" is saved as "result.csv".
			if (StringUtil.isSameExtension(saveCsv, ".csv") == false) { saveCsv += ".csv"; }

			fileSaveCsv = new File(saveCsv);
			
			try {
				
				FileOutputStream fileOutputStream = new FileOutputStream(fileSaveCsv);
		    	BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
		    	printStream = new PrintStream(bufferedOutputStream);
		    	
				String fieldNameRefer = shpCountOverlapElem0Dialog.getFieldNameRefer();
				// The header row is the grouping field name followed by each group value. Field
				// "depth" with groups "0.5" and "3" gives "depth,0.5,3". With no field name, the
				// header starts with a comma.
				if (fieldNameRefer != null) { printStream.print(fieldNameRefer); }
				
				for (int ii=0; ii<dataSetReferArray.length; ii++) {
					printStream.print("," + dataSetReferArray[ii].fieldValue0);
				}
				printStream.println();
				
			} catch (FileNotFoundException fileNotFoundException) {
				// A file that cannot be opened ends the run here, so no target file is processed.
				landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "の保存でFileNotFoundExceptionが発生しました");
				return;
			} catch (Exception exception) {		// 諸々のエラー対策
				// Other failures are only reported, and processing continues with whatever stream
				// was created.
				landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "の保存で何らかのエラーが発生しました");
			}
			
		}
		
		process03(dataSetReferArray, printStream, checkInfo, checkInfoCurrent, rect3d);
		
		// The stream is closed only after every target file has added its row, so all counts end
		// up in one table.
		if (printStream != null) { printStream.close(); landReport.reportSave(fileSaveCsv); }
		
	}
	
	private void process03(DataSetRefer[] dataSetReferArray, PrintStream printStream, CheckInfo checkInfo, CheckInfo checkInfoCurrent, Rect3d rect3d) {

		// 対象シェープ検索
		if (shpCountOverlapElem0Dialog.isTargetFieldAndNameValue()) {
			String targetFieldName = shpCountOverlapElem0Dialog.getTargetFieldName();
			String targetFieldValue = shpCountOverlapElem0Dialog.getTargetFieldValue();
			landReport.report(Reportable.REPORT, "対象のシェープファイルのフィールド名とフィールド値を指定 = ON");
			landReport.report(Reportable.REPORT, " フィールド名 = 「" + targetFieldName + "」");
			landReport.report(Reportable.REPORT, " フィールド値 = 「" + targetFieldValue + "」");
		} else {
			landReport.report(Reportable.REPORT, "対象のシェープファイルのフィールド名とフィールド値を指定 = OFF");
		}

		// When isFileOrFolderFile() is false, SHPUtil.listupShpFiles expands the path into a list
		// of shapefiles, and each of them becomes one CSV row.
		if (!shpCountOverlapElem0Dialog.isFileOrFolderFile()) {
			
			String openShpTarget = shpCountOverlapElem0Dialog.getOpenShpTarget();
			if (openShpTarget == null || openShpTarget.length() == 0) {
				return;
			}
			File fileOpenShpTarget = new File(openShpTarget);
			if (!fileOpenShpTarget.exists()) {
				landReport.report(Reportable.WARNING, fileOpenShpTarget.getAbsolutePath() + "がありません");
				return;
			}

			File[] fileArray = SHPUtil.listupShpFiles(fileOpenShpTarget, landReport);
			if (fileArray == null) { return; }
			
			for (int ii=0; ii<fileArray.length; ii++) {

				// The progress text shows the file position, for example "2 / 5 roads.shp".
				measureString0 = ((ii+1) + " / " + fileArray.length + " " + fileArray[ii].getName()); 
				
				for (int jj=0; jj<dataSetReferArray.length; jj++) {
					// Clearing each group's matches before every file keeps the counts in each row
					// from adding up across files.
					dataSetReferArray[jj].arrayListTarget.clear();
				}
				
				process04(dataSetReferArray, fileArray[ii], printStream, checkInfo, checkInfoCurrent, rect3d);
				
			}

		} else {

			String openShpTarget = shpCountOverlapElem0Dialog.getOpenShpTarget();
			if (openShpTarget == null || openShpTarget.length() == 0) {
				appMediator.showWarningDialog("入力のTIN(.txt)ファイルが指定されていません");
				return;
			}
			
			File fileOpenShpTarget = new File(openShpTarget);
			if (!fileOpenShpTarget.exists()) {
				appMediator.showWarningDialog("ファイル[" + openShpTarget + "]がありません");
				return;
			}
			
			if (!fileOpenShpTarget.isFile()) {
				appMediator.showWarningDialog("ファイル[" + openShpTarget + "]はファイルではありません");
				return;
			}

			// In this branch a single file is checked with dialog warnings rather than report
			// warnings, and no clearing is needed because only one file is processed.
			measureString0 = fileOpenShpTarget.getName();
			process04(dataSetReferArray, fileOpenShpTarget, printStream, checkInfo, checkInfoCurrent, rect3d);
			
		}
		
	}

	private void process04(DataSetRefer[] dataSetReferArray, File fileOpenShpTarget, PrintStream printStream, CheckInfo checkInfo, CheckInfo checkInfoCurrent, Rect3d rect3d) {

Chk.wrt("SHPCountOverlapElem0Action::process04 fileOpenShpTarget " + fileOpenShpTarget.getAbsolutePath());
		
		// 対象シェープ読み込み
		SHPData shpDataTarget = SHPReadAction.readShpFile(fileOpenShpTarget, appMediator);

		// A file that cannot be read or has no live records is skipped without adding a CSV row.
		if (shpDataTarget == null) { return; }
		
		SHPRecord[] shpRecordTargetArray = shpDataTarget.getRecordArrayAlive();
		if (shpRecordTargetArray == null) { return; }
		
		boolean isTargetFieldAndNameValue = shpCountOverlapElem0Dialog.isTargetFieldAndNameValue();

		String targetFieldName = shpCountOverlapElem0Dialog.getTargetFieldName();
		String targetFieldValue = shpCountOverlapElem0Dialog.getTargetFieldValue();
		
		// When filtering is on, a file missing the filter field is skipped with a warning and gets
		// no CSV row.
		if (isTargetFieldAndNameValue && !shpDataTarget.hasFieldName(targetFieldName)) {
			landReport.report(Reportable.WARNING, fileOpenShpTarget.getAbsolutePath() + "にはフィールド「" + targetFieldName + "」がありません");
			return;
		}
		
		// Check numbering restarts at zero for each target file.
		consecutiveConfirm = 0;
		
		measureString0 = shpDataTarget.getFileName();
		measureCountAll = shpRecordTargetArray.length;
		
		String string;
		
		for (int ii=0; ii<shpRecordTargetArray.length; ii++) {

			measureString1 = Fmt.insertComma(ii+1) + " / " + Fmt.insertComma(shpRecordTargetArray.length);
			measureCountCurrent = ii;

			if (isTargetFieldAndNameValue) {
			
				string = shpRecordTargetArray[ii].getAttributeString(targetFieldName);
				// Records with an empty filter value are skipped. Otherwise the value must match
				// the target value exactly, ignoring case.
				if (string == null || string.length() == 0) { continue; }
				if (string.compareToIgnoreCase(targetFieldValue) != 0) { continue; }
				
			}
			
			for (int jj=0; jj<dataSetReferArray.length; jj++) {
				// consecutiveConfirm advances only when a check list is passed in, so each
				// overlapping record adds at most one entry, and only for its overlap with the
				// last sorted group.
				process05(
						shpRecordTargetArray[ii],
						dataSetReferArray[jj], 
						(jj==dataSetReferArray.length-1) ? checkInfoCurrent : null);
					// 確認情報は最後の参照でだけ追加する
			}
		}
		
		for (int ii=0; ii<dataSetReferArray.length; ii++) {
Chk.wrt("SHPCountOverlapElem0Action::process04 ii=" + ii + " " + dataSetReferArray[ii].fieldValue0 + " " + Fmt.insertComma(dataSetReferArray[ii].arrayListTarget.size()));
		}
		
		// Each data row is the target file name followed by one count per group, in header order,
		// for example "a.shp,12,4".
		if (printStream != null) {
			printStream.print(fileOpenShpTarget.getName());
			for (int ii=0; ii<dataSetReferArray.length; ii++) {
				printStream.print("," + dataSetReferArray[ii].arrayListTarget.size());
			}
			printStream.println();
		}
		
	}

	/**
	 * A target record is counted for a group at most once: the first point or polyline found on
	 * the group's TIN ends the search.
	 */
	private void process05(SHPRecord shpRecordTarget, DataSetRefer dataSetRefer, CheckInfo checkInfoCurrent) {
		
		Rect2d rectangleTarget = shpRecordTarget.getBoundingBox();
		// The cheap bounding-box test rejects records lying wholly outside the group's combined
		// extent before any TIN lookup.
		if (!dataSetRefer.rect2d.isIntersect(rectangleTarget)) { return; }
		
		boolean boolIntersect0 = false;
		Point4d point4d = new Point4d();

		if (shpRecordTarget.getShpData().isPoint()) {
			
			Point3d[] point3dArray = shpRecordTarget.createPoint3dAlive();
			if (point3dArray != null && point3dArray.length > 0) {
				for (int ii=0; ii<point3dArray.length; ii++) {
					// getElevationOnTin returns true when the point falls in a triangle of the
					// group TIN, so one such point is enough for a multipoint record to count.
					boolean foundTriangle = dataSetRefer.triPointTile.getElevationOnTin(point3dArray[ii]);
					if (foundTriangle) {
Chk.wrt("SHPCountOverlapElem0Action::process05 point intersect ii=" + ii);
						boolIntersect0 = true;
						break;
					}
				}
			}
			
		} else if (shpRecordTarget.getShpData().isPoly()) {

			Polyline3d[] polyline3dArray = shpRecordTarget.createPolyline3dAlive();
			
			for (int ii=0; ii<polyline3dArray.length; ii++) {
				// The destination is set for this single call and cleared right after it. Only the
				// returned count is used, because addPolyline below discards the pieces it
				// receives.
				dataSetRefer.triPointTile.set3DPolylineDestination(this);
				int count = dataSetRefer.triPointTile.processTo3DMulti(polyline3dArray[ii].size(), polyline3dArray[ii].getX(), polyline3dArray[ii].getY(), polyline3dArray[ii]);
				dataSetRefer.triPointTile.set3DPolylineDestination(null);
				// A positive count means some part of this polyline lay on the TIN, so the record
				// overlaps the group.
				if (count > 0) {
Chk.wrt("SHPCountOverlapElem0Action::process05 poly intersect ii=" + ii);
					boolIntersect0 = true;
					break;
				}
			}

		}

		if (boolIntersect0) {
			
			dataSetRefer.arrayListTarget.add(shpRecordTarget);

			if (checkInfoCurrent != null) {
				
				consecutiveConfirm++;
				
				Polyline3d polyline3d;
				String string = shpRecordTarget.getFileName();
				if (shpRecordTarget.getShpData().isPoly()) {
					// Only the first live element of the record is shown in the check list, even
					// when the record has several parts.
					SHPPolyline shpPolyline = (SHPPolyline)shpRecordTarget.getFirstAliveElem();
					polyline3d = shpPolyline.createPolyline3d();
					Point3d point3d = polyline3d.getFirstPoint();
					checkInfoCurrent.addInfo(consecutiveConfirm, string, polyline3d, point3d, polyline3d);
				} else if (shpRecordTarget.getShpData().isPoint()) {
					SHPPoint shpPoint = (SHPPoint)shpRecordTarget.getFirstAliveElem();
					Point3d point3d = shpPoint.getReferPoint();
					checkInfoCurrent.addInfo(consecutiveConfirm, string, point3d, point3d);
				}
				
			}
		
		}
		
	}
	
	   /**
	    * Kept empty because process05 needs only the count from processTo3DMulti, not the
	    * generated pieces.
	    */
	   @Override
	    public void addPolyline(Polyline3d polyline3d, Object userData) {
	    }

//-----------------------------------------------------------------------------------------------
	
	private class DataSetRefer implements Comparable {
		
		/**
		 * The group value as text, used for the CSV header and for logging.
		 */
		final String fieldValue0;
		/**
		 * The numeric form of the group value, used for sorting and as the TIN elevation.
		 */
		final double fieldValue1;
		final SHPRecord[] shpRecordRefer;

		/**
		 * Union of the rectangles of all records in the group, used as the prefilter in process05.
		 */
		Rect2d rect2d;
		TriPointTile triPointTile;
		
		// 参照ポリゴンと重なる対象レコード
		ArrayList arrayListTarget = new ArrayList();
		
		/**
		 * The TIN and rectangle are built at once in the constructor, so creating a group
		 * triangulates all of its polygons. The record array must not be null, since its length is
		 * read.
		 */
		DataSetRefer(String fieldValue0, SHPRecord[] shpRecordRefer) {
			this.fieldValue0 = fieldValue0;
			if (StringUtil.isNumber(fieldValue0)) {
				fieldValue1 = StringUtil.parseDouble(fieldValue0);
			} else {
				fieldValue1 = ELEVATION_ZERO;
			}
			this.shpRecordRefer = shpRecordRefer;
Chk.wrt("SHPCountOverlapElem0Action::DataSetRefer::DataSetRefer fieldValue0=[" + fieldValue0 + "] fieldValue1=" + fieldValue1 + " shpRecord.length=" + shpRecordRefer.length);
			initialize();
		}
		
		/**
		 * One TIN is built per reference polygon, and then all of them are merged into a single
		 * tile whose every triangle gets the group's elevation.
		 */
		private void initialize() {
			
			Rect2d rectX = new Rect2d();
			TriPointTile[] triPointTileArray = new TriPointTile[shpRecordRefer.length];
			
			for (int ii=0; ii<shpRecordRefer.length; ii++) {
				
				Rect2d rect2d = new Rect2d();
				shpRecordRefer[ii].getRectangle(rect2d);
				rectX.expand(rect2d);
				
				triPointTileArray[ii] = SHPTinUtil.createPolygonTin(shpRecordRefer[ii], true);
				
			}
			
			rect2d = rectX;
				// 重なり判定の前処理に使うポリゴン領域
			
			triPointTile = TriPointTileUtil.createTriPointTile(triPointTileArray);
			triPointTile.setElevation(fieldValue1);
			
Chk.wrt("SHPCountOverlapElem0Action::DataSetRefer::initialize triangle count = " + Fmt.insertComma(triPointTile.size()));
Chk.wrt("SHPCountOverlapElem0Action::DataSetRefer::initialize rect2d " + rect2d.toString());
			
		}
		
		/**
		 * Returns -1, 0 or 1 by comparing fieldValue1 only, so groups with equal numbers,
		 * including all non-numeric ones, count as equal.
		 */
		@Override
		public int compareTo(Object object){ // Arrays.sortで使う
			DataSetRefer dataSetRefer = (DataSetRefer)object;
			if(fieldValue1 < dataSetRefer.fieldValue1){
				return -1;
			} else if (fieldValue1 > dataSetRefer.fieldValue1) {
				return 1;
			} else {
				return 0;
			} 
		}
		
	}

}
