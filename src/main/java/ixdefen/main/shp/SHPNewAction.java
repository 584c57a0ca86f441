/*
 * Adds the currently selected figures as new records to sketch shape data, one sketch per shape
 * type. actionPerformed splits the selection with getShapeTypeOfFigure, then finds the sketch for
 * each type with findSketch or makes it with createSketchNode. It asks for attribute values
 * through a shared SHPNewDialog in processDialog, and hands the figures to addRecordsWithUndo.
 * addRecordsWithUndo builds records through addRecords and addElement, puts them into the 3D scene
 * and registers one undo edit. While the dialog is open, shpDataTarget and attrInfo hold the state
 * that checkValues checks with checkAttrInfo.
 */
package ixdefen.main.shp;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPInfo;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.SHPLoader;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AttrInfo;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 新規 シェープ (スケッチ)
 * <p>
 * 選択されている図形 (点、線、閉じた線) を、図形の種類が同じスケッチのシェープデータに
 * 新しいレコードとして追加します。属性値はダイアログで入力します。
 * スケッチのシェープデータは createSketchNode で作ります。
 */
public class SHPNewAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the action label with "..." appended, as the dialog title and as the name of the
	 * undo edit and report line.
	 */
	public static final String MENU_NAME = "新規 シェープ";

	/** 属性IDのフィールド名 */
	static final String FIELD_NAME_ID = "ID";

	/** スケッチのシェープファイル名の先頭 */
	private static final String SKETCH_NAME = "スケッチ_";

	private AppMediator appMediator;
	/**
	 * Created on first use and then reused, so it is sized and centred only the first time.
	 */
	private SHPNewDialog shpNewDialog;

	/** 属性値を入力しているシェープデータ */
	private SHPData shpDataTarget;
	/** 入力された属性値 */
	private AttrInfo attrInfo;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public SHPNewAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * スケッチのシェープデータ (レコードなし、属性ID) を作り、表示します
	 * @param shapeType シェープタイプ (11:PointZ 13:PolylineZ 15:PolygonZ など)
	 * @param appMediator AppMediator
	 * @return 作ったシェープデータ
	 */
	public static SHPData createSketchNode(int shapeType, AppMediator appMediator) {
		// Only the path is chosen here: the folder from LastFolder, or the current directory when
		// that is null.
		File folder = new LastFolder(230).getFolderFile();
		if (folder == null) {
			folder = Util.getCurrentDirector();
		}
		File file = new File(folder, getSketchFileName(shapeType));
		// The data starts with no records and a single numeric ('N') field named ID.
		SHPData shpData = new SHPData(shapeType, file.getName(), file.getAbsolutePath(),
				new String[] {FIELD_NAME_ID}, new char[] {'N'}, new int[] {9}, new int[1], new int[1], new int[1],
				appMediator.getLandReport());
		SHPReadAction.process5(shpData, 8, shpData.getFileName(), MENU_NAME, 0, null, true,
				null, null, appMediator, false);
		// Refreshes the shapefile table so the new sketch is listed.
		appMediator.updateShpFileTablePanel();
		return shpData;
	}

	/**
	 * スケッチのシェープファイル名
	 * @param shapeType シェープタイプ
	 * @return String
	 */
	static String getSketchFileName(int shapeType) {
		// findSketch matches open data on exactly this string, so any open data with this file
		// name is treated as the sketch for that shape type.
		return SKETCH_NAME + SHPInfo.getShapeTypeName(shapeType) + ".shp";
	}

	public void actionPerformed(ActionEvent e) {
		LandFrame landFrame = appMediator.getLandFrame();
		// Null when nothing is selected; the "nothing selected" dialog is shown and nothing is
		// added.
		Polyline3d[] figures = appMediator.getSelectManager().getSelectedPolylineAll();
		if (figures == null) {
			OkHelpDialog.showDialog(MENU_NAME, "追加する図形が選択されていません", "SHPNewDialog", landFrame);
			return;
		}
		// 図形の種類ごとに、スケッチのシェープデータへ追加する
		int[] shapeTypes = {11, 13, 15};
		// Types are handled in the fixed order point, polyline, polygon, so one attribute dialog
		// appears for each type present in the selection. Figures are cloned so later changes to
		// the added data do not touch the selection.
		for (int k = 0; k < shapeTypes.length; k++) {
			ArrayList<Polyline3d> list = new ArrayList<Polyline3d>();
			for (int i = 0; i < figures.length; i++) {
				if (getShapeTypeOfFigure(figures[i]) == shapeTypes[k]) {
					list.add((Polyline3d) figures[i].clone());
				}
			}
			if (list.isEmpty()) {
				continue;
			}
			SHPData shpData = findSketch(shapeTypes[k]);
			if (shpData == null) {
				shpData = createSketchNode(shapeTypes[k], appMediator);
			}
			// Cancel stops at once: records already added for earlier types stay, and later types
			// are skipped.
			if (!processDialog(shpData, list.size())) {
				return;
			}
			// The two options are read from the dialog after it has closed.
			addRecordsWithUndo(shpData, list.toArray(new Polyline3d[list.size()]), attrInfo,
					shpNewDialog.isRecordMany(), shpNewDialog.isDiffID(), MENU_NAME, appMediator);
		}
	}

	/**
	 * 属性値を入力するダイアログを表示します
	 * @return OKの場合true
	 */
	private boolean processDialog(SHPData shpData, int figureCount) {
		// The shared state is set before the dialog is shown, so checkValues works on this target.
		// hasID is true only when the data has a numeric ID field.
		shpDataTarget = shpData;
		attrInfo = createAttrInfo(shpData);
		LandFrame landFrame = appMediator.getLandFrame();
		boolean hasID = shpData.getDbfData().isNumberField(FIELD_NAME_ID);
		// On first use the dialog is built, packed and centred; later calls only reinitialize it,
		// so it keeps its size and place.
		if (shpNewDialog == null) {
			shpNewDialog = new SHPNewDialog(MENU_NAME, this, null);
			shpNewDialog.initialize(attrInfo, figureCount > 1, hasID, figureCount > 1);
			shpNewDialog.pack();
			shpNewDialog.setLocationToCenter(landFrame);
		} else {
			shpNewDialog.initialize(attrInfo, figureCount > 1, hasID, figureCount > 1);
		}
		shpNewDialog.setVisible(true);
		return shpNewDialog.isOK();
	}

	/**
	 * 入力された属性値が追加先のフィールドに入るか調べます
	 * @return 問題がある場合そのメッセージ、無い場合null
	 */
	String checkValues() {
		// Null means "no problem", so without a target anything is accepted.
		if (shpDataTarget == null || attrInfo == null) {
			return null;
		}
		return checkAttrInfo(attrInfo, shpDataTarget.getDbfData());
	}

	/**
	 * 同じ名前のスケッチのシェープデータを探します
	 */
	private SHPData findSketch(int shapeType) {
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if (shpDataArray == null) {
			return null;
		}
		String name = getSketchFileName(shapeType);
		for (int i = 0; i < shpDataArray.length; i++) {
			if (name.equals(shpDataArray[i].getFileName())) {
				return shpDataArray[i];
			}
		}
		return null;
	}

	//=============================================================== ポリゴンと共通の処理

	/**
	 * 図形の種類に合うシェープタイプ (1点はPointZ、面積のある閉じた線はPolygonZ、ほかはPolylineZ)
	 * @param figure 図形の点列
	 * @return 11, 13, 15
	 */
	static int getShapeTypeOfFigure(Polyline3d figure) {
		// Examples: a single point gives 11. A closed square gives 15. A closed run with zero
		// area, such as A-B-A, gives 13, and so does any open run.
		if (figure.size() == 1) {
			return 11;
		}
		if (figure.isClosed() && figure.getArea2D() != 0.0) {
			return 15;
		}
		return 13;
	}

	/**
	 * 追加先のフィールドの属性情報 (IDが数値の場合は最大値+1、ほかは空白)
	 * @param shpData 追加先
	 * @return AttrInfo
	 */
	static AttrInfo createAttrInfo(SHPData shpData) {
		DBFData dbfData = shpData.getDbfData();
		String[] fieldNames = dbfData.getFieldNames();
		// At least 1 is passed to AttrInfo even when there are no fields.
		AttrInfo attrInfo = new AttrInfo(Math.max(1, fieldNames.length));
		boolean hasID = dbfData.isNumberField(FIELD_NAME_ID);
		for (int i = 0; i < fieldNames.length; i++) {
			String value = "";
			if (hasID && fieldNames[i].equals(FIELD_NAME_ID)) {
				// Example: existing IDs 1, 4 and 7 prefill "8". An ID field that is not numeric is
				// prefilled blank.
				value = Integer.toString(shpData.getMaxInteger(FIELD_NAME_ID) + 1);
			}
			attrInfo.addAttribute(fieldNames[i], value, null, false, true);
		}
		return attrInfo;
	}

	/**
	 * 属性値がフィールドに入るか (バイト数がフィールド長以下、数値のフィールドには数値)
	 * @param attrInfo 属性値
	 * @param dbfData 追加先のDBF
	 * @return 問題がある場合そのメッセージ、無い場合null
	 */
	static String checkAttrInfo(AttrInfo attrInfo, DBFData dbfData) {
		for (int i = 0; i < attrInfo.size(); i++) {
			String value = attrInfo.getAttributeValue(i);
			// Blank values are skipped without any check.
			if (value == null || value.length() == 0) {
				continue;
			}
			String name = attrInfo.getAttributeName(i);
			int column = dbfData.getColumnIndex(name);
			if (column < 0) {
				return "属性[" + name + "]はありません";
			}
			// Example: "12345" in a field of length 4 has a byte count of 5 and returns the
			// too-long message with 5 and 4.
			int byteCount = StringUtil.getByteCount(value);
			if (byteCount > dbfData.getFieldLength(column)) {
				return "属性[" + name + "]の値[" + value + "]のバイト数=" + byteCount
						+ "はフィールド長=" + dbfData.getFieldLength(column) + "より長すぎます";
			}
			if (dbfData.isNumberField(column) && !StringUtil.isNumberExponent(value)) {
				return "属性[" + name + "]の値[" + value + "]は数値ではありません";
			}
		}
		return null;
	}

	/**
	 * 図形を新しいレコードとして追加します
	 * @param shpData 追加先
	 * @param figures 図形の点列 (閉じた線はポリゴン、ほかはポリラインまたはポイント)
	 * @param attrInfo 属性値
	 * @param recordMany trueの場合図形ごとにレコードを作る、falseの場合ひとつのレコードのパートにする
	 * @param diffID 図形ごとのレコードで属性IDを1ずつ増やす場合true
	 * @param reportable 属性値の設定の問題の報告先
	 * @return 追加したレコード
	 */
	static SHPRecord[] addRecords(SHPData shpData, Polyline3d[] figures, AttrInfo attrInfo,
			boolean recordMany, boolean diffID, Reportable reportable) {
		// A point record holds one point, so each figure must get its own record whatever the
		// caller passed.
		if (shpData.isPoint()) {
			// ポイントのレコードは1点のみなので図形ごとにレコードを作る
			recordMany = true;
		}
		// Example: with 3 figures, recordMany gives 3 records of one element each; without it, one
		// record with 3 parts.
		int recordCount = recordMany ? figures.length : 1;
		SHPRecord[] records = new SHPRecord[recordCount];
		int idBase = 0;
		// IDs are numbered only with one record per figure, the option on, and a numeric ID field.
		boolean setID = recordMany && diffID && shpData.getDbfData().isNumberField(FIELD_NAME_ID);
		for (int r = 0; r < recordCount; r++) {
			SHPRecord record = shpData.createNewRecord();
			if (recordMany) {
				addElement(shpData, record, figures[r]);
			} else {
				for (int i = 0; i < figures.length; i++) {
					addElement(shpData, record, figures[i]);
				}
			}
			// The record is added before its number is set, so size() already counts it and the
			// number is its 1-based position; with 5 records present, the new one gets 6.
			shpData.addRecord(record);
			record.setRecordNumber(shpData.size());
			// Every record gets every entered value, including the typed ID, which setID may then
			// overwrite.
			for (int i = 0; i < attrInfo.size(); i++) {
				record.setAttributeMisc(attrInfo.getAttributeName(i), attrInfo.getAttributeValue(i), reportable);
			}
			if (setID) {
				// 入力されたIDから1ずつ増やす (空白の場合は最大値の次から)
				if (r == 0) {
					// Example: a typed ID of 10 for 3 figures gives 10, 11 and 12. A blank or
					// non-positive ID falls back to the current maximum plus one, so a maximum of
					// 7 gives 8, 9 and 10.
					idBase = record.getAttributeInt(FIELD_NAME_ID);
					if (idBase <= 0) {
						idBase = shpData.getMaxInteger(FIELD_NAME_ID) + 1;
					}
				}
				record.setAttributeInt(FIELD_NAME_ID, idBase + r);
			}
			records[r] = record;
		}
		return records;
	}

	/**
	 * 図形をレコードの要素にします (ポリゴンの外周は右回り、閉じる)
	 */
	private static void addElement(SHPData shpData, SHPRecord record, Polyline3d figure) {
		boolean is3D = shpData.is3DShapeFile();
		if (shpData.isPoint()) {
			// Only the first vertex of the figure is used.
			record.addElement(new SHPPoint(figure.getX()[0], figure.getY()[0], figure.getZ()[0], is3D, true, record));
			return;
		}
		// Cloned so that closing or reversing here does not change the caller's figure.
		Polyline3d polyline3d = (Polyline3d) figure.clone();
		if (shpData.isPolygon()) {
			if (!polyline3d.isClosed()) {
				// An open ring is closed by appending its first point.
				polyline3d.add(polyline3d.getX()[0], polyline3d.getY()[0], polyline3d.getZ()[0]);
			}
			// A ring with positive getArea2D is reversed, so every polygon ring is stored with
			// non-positive area.
			if (polyline3d.getArea2D() > 0.0) {
				polyline3d.reverse();
			}
		}
		record.addElement(new SHPPolyline(polyline3d, is3D, true, record));
	}

	/**
	 * 図形を追加し、表示して、元に戻せるように記録します
	 * @return 追加したレコード
	 */
	static SHPRecord[] addRecordsWithUndo(SHPData shpData, Polyline3d[] figures, AttrInfo attrInfo,
			boolean recordMany, boolean diffID, String menuName, AppMediator appMediator) {
		// The edit is created before any record is added, so its pre-state can receive each new
		// element's state.
		GeoStateEdit geoStateEdit = new GeoStateEdit(new GeoStateInfo(appMediator.getOffsetVector()), menuName);
		SHPRecord[] records = addRecords(shpData, figures, attrInfo, recordMany, diffID, appMediator.getLandReport());
		SHPMediator shpMediator = appMediator.getShpMediator(shpData);
		SHPScene shpScene = (shpMediator != null) ? shpMediator.getShpScene() : null;
		for (int r = 0; r < records.length; r++) {
			SHPElem[] elems = records[r].getShpElems();
			for (int i = 0; i < elems.length; i++) {
				// 元に戻すと削除された状態になるように記録する
				elems[i].setDeleted(true);
				// The state is stored while the deleted flag is true, so undo returns each element
				// to deleted; the flag is then cleared for the live data.
				elems[i].storeState(geoStateEdit.getPreState());
				elems[i].setDeleted(false);
				// Without a shape mediator there is no scene: elements are still added and
				// recorded for undo, but not drawn in 3D.
				if (shpScene == null) {
					continue;
				}
				if (elems[i] instanceof SHPPolyline) {
					SHPLoader.addPolyline((SHPPolyline) elems[i], shpScene, appMediator.getOffsetVector());
				} else if (elems[i] instanceof SHPPoint) {
					SHPLoader.addPoint((SHPPoint) elems[i], shpScene, appMediator.getOffsetVector());
				}
			}
		}
		// The edit is ended before it is registered; the report gives the record count, and the 2D
		// view is redrawn last.
		geoStateEdit.end();
		appMediator.addUndoableEdit(geoStateEdit, false);
		appMediator.getLandReport().report(Reportable.REPORT, menuName + " " + shpData.getFileName() + "にレコードを" + records.length + "個追加しました");
		appMediator.draw2D();
		return records;
	}
}
