/*
 * Runs one of several shapefile tools on the SHPData given at construction, picking the tool by
 * comparing the stored menu string with the MENU_NAME constants. The tools list records or network
 * branches and terminals as check marks, count attribute-value combinations into the report, build
 * or test against a TIN, merge records by CN2, write two fixed-layout shapefiles, and flag
 * unselected shapes or records as deleted with an undo edit. Results go back through AppMediator
 * as CheckInfo lists for the coordinate panel, report lines, undo edits and redraw calls. The only
 * state is the three fields set in the constructor, which each menu choice reads afresh.
 */
package ixdefen.main.shp;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.AbstractAction;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.shp.SHPWriter;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.main.TINCreateAction;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.ListSelectionDialog;
import ixdefen.swing.OkCancelHelpDialog;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Counter;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.SortString;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * ShapeFileメニューのアクション
 */

public class SHPFileAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Each constant is both the visible menu label (the constructor appends "...") and the exact
	 * key actionPerformed compares against, so editing one string changes both; two of them share
	 * the same handler.
	 */
	public final static String MENU_NAME_LISTUP_ATTRIBUTE = "属性情報リストアップ";
	public final static String MENU_NAME_COUNT_CONBINATION = "属性組み合わせカウント";
	public final static String MENU_NAME_LISTUP_BRANCH = "分岐をリストアップ";
	public final static String MENU_NAME_LISTUP_TERMINAL = "端点をリストアップ";
	public final static String MENU_NAME_POLYGON_TIN = "ポリゴンのTIN作成";
	public final static String MENU_NAME_CHECK_RIVER = "河川のIFLAGチェック";
	public final static String MENU_NAME_ROUND_MAP_PLACE = "1mmで座標を丸める";
	public final static String MENU_NAME_MERGE_ON_CN2 = "属性[CN2]でレコードをまとめる";
	public final static String MENU_NAME_SAVE_SPECIAL_SHP_0 = "農地・耕区整備計画図用シェープ保存";
	public final static String MENU_NAME_SAVE_SPECIAL_SHP_1 = "オルソ・地形図整備計画図用シェープ保存";
	public final static String MENU_NAME_DELETE_ELEMENT_NOT_SELECTED = "選択されたシェープ以外を削除";
	public final static String MENU_NAME_DELETE_ELEMENT_NOT_SELECTED_DEVELOP = "選択されたシェープ以外を削除 DEVELOP";
	public final static String MENU_NAME_DELETE_RECORD_NOT_SELECTED = "選択されたレコード以外を削除";
	public final static String MENU_NAME_LIST_ATTRIBUTE_ALL = "フィールド値一覧";
	/** 1つのタイルあたりの線分の数 */
	private static final int SEGMENT_PER_TILE = 10;
	
	/**
	 * The bare menu string from the constructor; it picks the tool and also serves as the dialog
	 * title and the prefix of report lines.
	 */
	private String menuName;
	private AppMediator appMediator;
	/**
	 * The shapefile every tool reads or modifies; only some tools check it for null before use.
	 */
	private SHPData targetShpData;

	/** 
	 * コンストラクタ
	 * @param menuName メニューの表示文字列
	 * @param shpData 操作対象のSHPData
	 * @param appMediator 本システムの本体
	 */
	public SHPFileAction(String menuName, SHPData shpData, AppMediator appMediator) {
		// The label gets the "..." suffix, while menuName keeps the bare string so the comparisons
		// in actionPerformed still match the constants.
		super(menuName + "...");
		this.menuName = menuName;
		this.targetShpData = shpData;
		this.appMediator = appMediator;
	}

	/**
	 * メニューが選ばれた時に呼ばれる
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The report is fetched here only for the rounding branch, which is handled inline rather
		// than in its own method.
		LandReport report = appMediator.getLandReport();
		
		// compareTo(...) == 0 is exact string equality; a name matching no constant falls through
		// to the log branch at the end.
		if (this.menuName.compareTo(MENU_NAME_LISTUP_ATTRIBUTE) == 0){
			listupAttribute();
		} else if (this.menuName.compareTo(MENU_NAME_COUNT_CONBINATION) == 0){
			countCombination0();
		} else if (this.menuName.compareTo(MENU_NAME_LISTUP_BRANCH) == 0){
			listupBranch0();
		} else if (this.menuName.compareTo(MENU_NAME_LISTUP_TERMINAL) == 0){
			listupTerminal0();
		} else if (this.menuName.compareTo(MENU_NAME_POLYGON_TIN) == 0){
			createPolygonTin();
		} else if (this.menuName.compareTo(MENU_NAME_CHECK_RIVER) == 0){
			checkRiver();
		} else if (this.menuName.compareTo(MENU_NAME_ROUND_MAP_PLACE) == 0){
			// The rounding step is 1.0e-3 in the data's coordinate units, matching the 0.001
			// stated in the report line.
			targetShpData.roundMapPlace(1.0e-3);
			report.report(Reportable.REPORT, "精度 0.001 でまるめました");
		} else if (this.menuName.compareTo(MENU_NAME_MERGE_ON_CN2) == 0){
			mergeOnCN2();
		} else if (this.menuName.compareTo(MENU_NAME_SAVE_SPECIAL_SHP_0) == 0){
			saveSpecialShp0();
		} else if (this.menuName.compareTo(MENU_NAME_SAVE_SPECIAL_SHP_1) == 0){
			saveSpecialShp1();
		} else if (this.menuName.compareTo(MENU_NAME_DELETE_ELEMENT_NOT_SELECTED) == 0 || 
		           this.menuName.compareTo(MENU_NAME_DELETE_ELEMENT_NOT_SELECTED_DEVELOP) == 0){
			// Reached by both the normal and the DEVELOP menu name; they behave identically.
			deleteShapeNotSelected();
		} else if (this.menuName.compareTo(MENU_NAME_DELETE_RECORD_NOT_SELECTED) == 0){
			deleteRecordNotSelected();
		} else if (this.menuName.compareTo(MENU_NAME_LIST_ATTRIBUTE_ALL) == 0){
			listAttributeAll();
		} else {
			// An unknown menu name is only written to the error log; the user sees nothing.
			ErrorLog.println("SHPFileAction::actionPerformed menuName=[" + this.menuName + "]");
		}
	}

	/** 
	 * 属性情報リストアップメニュー
	 * 選択したフィールドの値でソートしたレコードの属性をリストアップする
	 */	
	private void listupAttribute(){
		// Each guard here ends the action silently, with no dialog or report line.
		if (this.targetShpData == null) {
			return;
		}
		
		DBFData dbfData = this.targetShpData.getDbfData();
		if (dbfData == null) {
			return;
		}
		
		String[] fieldNames = dbfData.getFieldNames();
		if (fieldNames == null || fieldNames.length == 0){
			return;			
		}
		
		ListSelectionDialog dialog = new ListSelectionDialog(this.menuName, true);
		// The second argument is false here and true in countCombination1; this method uses at
		// most one selected index.
		dialog.initialize(fieldNames, false);
		dialog.pack();
		dialog.setLocationToCenter(this.appMediator.getLandFrame());
		dialog.show();
		if (!dialog.isOK()) {
			return;
		}

		int[] selectedIndice = dialog.getSelectedIndices();
		// fieldIndex stays -1 unless exactly one field is chosen; for example, choosing two fields
		// or none leaves -1, which is passed to getSortedAttribute and selects the record-number
		// label below.
		int fieldIndex = -1;
		if (selectedIndice != null && selectedIndice.length == 1) {
			fieldIndex = selectedIndice[0];
		}
		SHPRecord recordArray[] = this.targetShpData.getSortedAttribute(fieldIndex);
		// A null result ends the action without any message.
		if (recordArray == null) {
			return;
		}

		// Sized to the record count, the most entries this loop can add.
		CheckInfo checkInfo = new CheckInfo(recordArray.length);
		// cnt numbers only the entries actually added, so skipped records leave no gaps; if the
		// second of three records has no alive element, the entries read (1) and (2).
		int cnt = 1;
		for(int i = 0; i < recordArray.length; i++) {
			SHPRecord rec = recordArray[i];
			int recNo = rec.getRecordNumber();
			Point3d p = null;
			SHPElem elem = rec.getFirstAliveElem();
			if (elem == null) {
				continue;
			}
			// Only point and polyline elements supply a reference point; any other element kind is
			// still listed, with p left null.
			if (elem instanceof SHPPoint) {
				SHPPoint so = (SHPPoint) elem;
				p = so.getReferPoint();
			} else if (elem instanceof SHPPolyline) {
				SHPPolyline sp = (SHPPolyline) elem;
				p = sp.getFirstPoint();
			}

			String fieldValue;
			// With a chosen field the label shows that field's value, otherwise the record number.
			if (fieldIndex >= 0) {
				fieldValue = fieldNames[fieldIndex] + "=[" + rec.getAttributeString(fieldIndex) + "] ";
			} else {
				fieldValue = "レコード番号=[" + Integer.toString(recNo) + "] ";
			}
			checkInfo.addInfo("(" + cnt + ") " + fieldValue + " " + rec.getAttributeMessage(), elem, p);
			cnt++;
		}

		// The list is installed, the checked coordinate panel shown, then the 2D view redrawn so
		// the marks appear.
		this.appMediator.setCheckInfoChecked(checkInfo, this.menuName);
		this.appMediator.popCoordListPanelChecked();
		this.appMediator.draw2D();
   }

	/** 
	 * 分岐をリストアップメニュー
	 */	
	private void listupBranch0() {
		LandReport report = appMediator.getLandReport();
		// Status-bar message before the work and a report line after, so the report records
		// completion even when nothing was listed.
		appMediator.messageToStatusbar(this.menuName + "開始...");
		CheckInfo checkInfo = listupBranch1(targetShpData, report);
		report.report(Reportable.REPORT, this.menuName + "終了");
		this.appMediator.showReportLastRow();
		
		// checkInfo is null when the data has fewer than 3 vertices or no polylines; an empty list
		// is still installed, but the panel only pops up when it has entries.
		if (checkInfo != null) {
			appMediator.setCheckInfoChecked(checkInfo, this.menuName);
			if (checkInfo.size() > 0) {
				this.appMediator.popCoordListPanelChecked();
			}
		}
		this.appMediator.draw2D();
	}

	/**
	 * ネットワーククラスを使い分岐のリストアップをする
	 * @param shpData 操作対象のSHPData
	 */	
	private CheckInfo listupBranch1(SHPData shpData, Reportable report) {
		// The vertex count sizes the network below; fewer than 3 returns null with no report,
		// unlike the missing-polyline case.
		Rect3d rc = shpData.getBoundingBox();
		int polyPointSum = shpData.getVertexCount();
		if (polyPointSum < 3) {
			return null;
		}
		// Only the plan extent of the 3D bounding box is kept for the network grid.
		Rect2d rc2 = new Rect2d(rc.minX, rc.minY, rc.maxX, rc.maxY);
		// The network is sized from the total vertex count and SEGMENT_PER_TILE (10).
		NetWork net = new NetWork(rc2, polyPointSum, SEGMENT_PER_TILE);

		SHPPolyline[] polylines = shpData.getPolylineArray();
		if (polylines == null) {
			report.report(Reportable.WARNING, "ポリラインあるいはポリゴンがありません");
			return null;
		}

		for(int i = 0; i < polylines.length; i++){
			// Each polyline is added as one link with its coordinate arrays and itself as the
			// payload, so listed entries can point back to the shape.
			net.addLink(polylines[i].getCount(), polylines[i].getX(), polylines[i].getY(), polylines[i].getZ(), polylines[i]);
		}
		// The file name and true are passed through to the network's branch listing.
		return net.listupBranch(shpData.getFileName(), true);
	}

	/** 
	 * 端点をリストアップメニュー
	 * ネットワーククラスを使う
	 */	
	private void listupTerminal0(){
		LandReport report = appMediator.getLandReport();
		// Same flow as listupBranch0, differing only in the helper it calls.
		appMediator.messageToStatusbar(this.menuName + "開始...");
		CheckInfo checkInfo = listupTerminal1(targetShpData, report);
		report.report(Reportable.REPORT, this.menuName + "終了");
		this.appMediator.showReportLastRow();
		
		if (checkInfo != null) {
			appMediator.setCheckInfoChecked(checkInfo, this.menuName);
			if (checkInfo.size() > 0) {
				this.appMediator.popCoordListPanelChecked();
			}
		}
		this.appMediator.draw2D();
	}

	/**
	 * ネットワーククラスを使い端点のリストアップをする
	 * @param shpData 操作対象のSHPData
	 */	
	private CheckInfo listupTerminal1(SHPData shpData, Reportable report){
		// Setup is identical to listupBranch1 step for step; only the final network query differs,
		// so setup changes belong in both.
		Rect3d rc = shpData.getBoundingBox();
		int polyPointSum = shpData.getVertexCount();
		if (polyPointSum < 3) {
			return null;
		}
		Rect2d rc2 = new Rect2d(rc.minX, rc.minY, rc.maxX, rc.maxY);
		NetWork net = new NetWork(rc2, polyPointSum, SEGMENT_PER_TILE);

		SHPPolyline[] polylines = shpData.getPolylineArray();
		if (polylines == null) {
			report.report(Reportable.WARNING, "ポリラインあるいはポリゴンがありません");
			return null;
		}

		for(int i = 0; i < polylines.length; i++){
			net.addLink(polylines[i].getCount(), polylines[i].getX(), polylines[i].getY(), polylines[i].getZ(), polylines[i]);
		}
		return net.listupTerminal(shpData.getFileName(), true);
	}

	/** 
	 * ポリゴンのTIN作成メニュー
	 * ixdefen.file.shp.SHPTinUtil.createPolygonTinを呼ぶ
	 */	
	private void createPolygonTin() {
		LandReport report = appMediator.getLandReport();
		// Only polygon shapefiles are accepted; others get a warning dialog and nothing changes.
		if (!this.targetShpData.isPolygon()){
			this.appMediator.showWarningDialog(this.menuName, "ポリゴンのシェープファイルではありません");
			return;
		}
		// The TIN is built from this shapefile's polygons; a null result means no TIN could be
		// made.
		TriPointTile triPointTile = SHPTinUtil.createPolygonTin(targetShpData, report);
		if (triPointTile == null){
			this.appMediator.showWarningDialog(this.menuName, "TINが作れませんでした");
			return;
		}
		//-------------------
		// TINを置き換える
		//-------------------
		appMediator.deleteTIN(0, null, 1);
		// The TIN is added to the scene with the key type from the application options.
		TINCreateAction.addSceneGraph(0, triPointTile, AppOpt.getOptKeyType(), appMediator);
	}

	/** 
	 * 河川のIFLAGチェックメニュー
	 */
	private void checkRiver() {
		// Needs a polyline shapefile, its polylines, and a TIN at index 0, the slot
		// createPolygonTin fills; any missing one gives a warning dialog.
		if (!this.targetShpData.isPolyline()){
			this.appMediator.showWarningDialog(this.menuName, "ポリラインのシェープファイルではありません");
			return;
		}
		SHPPolyline[] hPolyline = this.targetShpData.getPolylineArray();
		if (hPolyline == null){
			this.appMediator.showWarningDialog(this.menuName, "ポリラインがありません");
			return;
		}
		TriPointTile triPointTile = appMediator.getTriPointTile(0);
		if (triPointTile == null) {
			this.appMediator.showWarningDialog(this.menuName, "TINがありません");
			return;
		}

		// Two lists collect the two kinds of mismatch separately and are merged at the end.
		CheckInfo checkInfo0 = new CheckInfo(hPolyline.length); // iflag = 0
		CheckInfo checkInfo1 = new CheckInfo(hPolyline.length);	// iflag = 1

		for (int i = 0; i < hPolyline.length; i++) {
			// Any nonzero IFLAG is treated like 1 in the tests below.
			int iflag = hPolyline[i].getAttributeInt("IFLAG");
			Polyline3d polyline3d = hPolyline[i].getPolyline3d();
			// Half the plan-view length, so the sampled point is the midpoint along the line's
			// path; a polyline 40 units long in plan is sampled 20 units from its start.
			double halfLength = polyline3d.getLength2D() / 2;

			// ポリラインの中央部の座標を取得する
			boolean res = Geom3d.getPointDistance2D(polyline3d.size(), polyline3d.getX(), polyline3d.getY(),
			polyline3d.getZ(), halfLength);
			// When no point is found, the polyline is skipped with only a debug trace.
			if (res == false) {
				Chk.wrt("SHPFileAction::checkRiver no center point");
				continue;
			}

			// getPointDistance2D returns its point in shared static fields of Geom3d, so they are
			// read straight after the call.
			double px = Geom3d.intersectionX;
			double py = Geom3d.intersectionY;
			double pz = Geom3d.intersectionZ;

			// 内外チェックする
			boolean inside = triPointTile.isInTriangle(px, py);
			// Flagged when IFLAG is 0 and the midpoint lies inside the TIN, or IFLAG is nonzero
			// and it lies outside; e.g. IFLAG=1 with the midpoint outside goes to the second list.
			if (inside == true) {
				if (iflag == 0) {
					// Numbers count per list from 1, so after the merge the second group restarts
					// at (1).
					int checkCount = checkInfo0.size() + 1;
					Point3d p = new Point3d(px, py, pz);
					checkInfo0.addInfo("(" + checkCount + ") iflag=0で道路縁ポリゴンの内側 " + Fmt.getCoord(p, false), hPolyline[i], p);
				}
			} else {
				if (iflag != 0) {
					int checkCount = checkInfo1.size() + 1;
					Point3d p = new Point3d(px, py, pz);
					checkInfo1.addInfo("(" + checkCount + ") iflag=1で道路縁ポリゴンの外側 " + Fmt.getCoord(p, false), hPolyline[i], p);
				}
			}
		}

		// 内外のチェックマークを1つにまとめる
		checkInfo0.merge(checkInfo1);
		// The merged list is installed even when empty; the panel only pops up when it has
		// entries.
		this.appMediator.setCheckInfoChecked(checkInfo0, this.menuName);
		if (checkInfo0.size() > 0) {
			this.appMediator.popCoordListPanelChecked();
		}
	}

	/** 
	 * 属性組み合わせカウントメニュー
	 * 組み合わせのレコード数を報告する
	 */	
	private void countCombination0(){
		// The report panel is brought forward first, and start and end lines bracket the
		// combination lines.
		appMediator.popReportPanel();
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, this.menuName + "開始..." + this.targetShpData.getFileName());
		countCombination1();	
		report.report(Reportable.REPORT, this.menuName + "終了");
		this.appMediator.showReportLastRow();
	}

	private void countCombination1(){

		// Builds a key from each record's selected field values, counts records per distinct key
		// in a HashMap, sorts the keys and reports each combination with its count.
		LandReport report = appMediator.getLandReport();
		if (this.targetShpData == null) {
			return;
		}
		
		DBFData dbfData = this.targetShpData.getDbfData();
		if (dbfData == null) {
			report.report(Reportable.WARNING, this.menuName + " : 属性が定義されていません");
			return;
		}
		
		String[] fieldNames = dbfData.getFieldNames();
		if (fieldNames == null || fieldNames.length == 0){
			report.report(Reportable.WARNING, this.menuName + " : 属性が定義されていません");
			return;			
		}
		// fieldNum sizes the selection flags; each record's getFieldValues must hold at least this
		// many entries.
		final int fieldNum = fieldNames.length;
		ListSelectionDialog dialog = new ListSelectionDialog(this.menuName, true);
		// true here, where listupAttribute passes false; the code below accepts any number of
		// selected indices.
		dialog.initialize(fieldNames, true);
		dialog.pack();
		dialog.setLocationToCenter(this.appMediator.getLandFrame());
		dialog.show();
		if (!dialog.isOK()) {
			return;
		}

		int[] selectedFieldIndice = dialog.getSelectedIndices();
		// Flags indexed by field mean keys and output follow file field order, whatever order the
		// fields were picked in.
		boolean[] selectedFieldFlag = new boolean[fieldNum];
		if(selectedFieldIndice == null || selectedFieldIndice.length == 0){
			report.report(Reportable.WARNING, this.menuName + " : 属性名が選択されていません");
			return;
		}
		for(int i = 0; i < selectedFieldIndice.length; i++){
			selectedFieldFlag[selectedFieldIndice[i]] = true;
		}
		SHPRecord[] shpRecords = this.targetShpData.getRecordArrayAlive();
		if (shpRecords == null) {
			report.report(Reportable.WARNING, this.menuName + " : レコードがありません");
			return;
		}
		int[] fieldLen = dbfData.getFieldLength();
		// map goes from key text to Counter; list holds one SortString per distinct key carrying
		// the first matching record's values.
		HashMap map = new HashMap();
		ArrayList list = new ArrayList(shpRecords.length);
		// One buffer serves both loops and is cleared after each use.
		StringBuffer sb = new StringBuffer();
		
		for(int i = 0; i < shpRecords.length; i++){
			// Records with no alive element are skipped and add nothing to any count.
			if (!shpRecords[i].hasAliveElem()) {
				continue;
			}
			String[] fieldValues = shpRecords[i].getFieldValues();
			
			for(int j = 0; j < fieldNum; j++){
				if (selectedFieldFlag[j]){
					// A null or empty value contributes " &".
					if (fieldValues[j] == null || fieldValues[j].length() == 0){
						sb.append(" &");
					} else {
						// A non-negative integer in a numeric field is trimmed, parsed and
						// formatted by Fmt.fmtZero with the field's declared length, so equal
						// numbers stored with different spacing give the same key; negative
						// numbers and other text are kept as read.
						if (dbfData.isNumberField(j) && 
						    StringUtil.isIntegerNumberWithSpace(fieldValues[j])){
							int k = StringUtil.parseInt(
							        StringUtil.removeFirstSpace(
							        StringUtil.removeLastSpace(fieldValues[j])));
							if (k >= 0){
								sb.append(Fmt.fmtZero(k, fieldLen[j]) + "&");
							} else {
								sb.append(fieldValues[j] + "&");						
							}
						} else {
							sb.append(fieldValues[j] + "&");						
						}
					}
				}
			}
			// The key is each selected value followed by "&"; fields A and B holding "x" and empty
			// give "x& &".
			String key = sb.toString();
			Counter counter = (Counter) map.get(key);
			// The first record with a key creates Counter(1) and records its values for display;
			// later ones only increment.
			if (counter != null){
				counter.increment();
			} else {
				map.put(key, new Counter(1));
				list.add(new SortString(key, fieldValues));
			}
			sb.delete(0, sb.length());
		}

		if (list.size() == 0) {
			report.report(Reportable.WARNING, this.menuName + " : 指定された組み合わせのレコードがありません");
			return;
		}
		// Above 10000 distinct combinations the user is asked first; declining ends the action
		// with nothing reported.
		if (list.size() > 10000) {
			boolean OK = this.appMediator.showConfirmDialog(menuName, "組み合わせの数が" + list.size() + "と大きくレポートに時間がかかりますが続行しますか？");
			if (OK == false) {
				return;
			}
		}
		Object[] array = list.toArray();
		// The array is sorted by SortString's own ordering before reporting.
		Arrays.sort(array);

		for(int i = 0; i < array.length; i++){
			SortString sortString = (SortString) array[i];
			Counter counter = (Counter) map.get(sortString.getString());
			if (counter != null){
				// Output uses the first record's raw values, not the key text, so numbers appear
				// as stored in the file.
				String[] fieldValues2 = (String[]) sortString.getObject();

				for(int j = 0; j < fieldNum; j++){
					if (selectedFieldFlag[j]){
						if (fieldValues2[j] == null || fieldValues2[j].length() == 0){
							sb.append(fieldNames[j] + "=[] ");						
						} else {
							sb.append(fieldNames[j] + "=[" + fieldValues2[j] + "] ");						
						}
					}
				}
				// The count ends the line, after every selected field.
				sb.append("個数=" + counter.getCount());
				report.report(Reportable.REPORT, sb.toString());
				sb.delete(0, sb.length());
			} else {
				ErrorLog.println("SHPFileAction::countCombination null counter");
			}
		}
	}

	/** 
	 * 属性[CN2]でレコードをまとめるメニュー
	 */	
	private void mergeOnCN2(){

		// Gathers records by CN2 value: the first record seen for a value keeps it, and alive
		// elements of later records with the same value are cloned into it.
		LandReport report = appMediator.getLandReport();
		if (this.targetShpData == null) {
			return;
		}
		DBFData dbfData = this.targetShpData.getDbfData();
		if (dbfData == null) {
			report.report(Reportable.WARNING, this.menuName + " : 属性が定義されていません");
			return;
		}
		
		// A missing CN2 field gives a warning and changes nothing.
		if (!dbfData.hasFieldName("CN2")){
			report.report(Reportable.WARNING, this.menuName + " : 属性[CN2]が定義されていません");
			return;
		}
		int fieldIndex = dbfData.getColumnIndex("CN2");
		
		SHPRecord[] shpRecords = this.targetShpData.getRecordArrayAlive();
		if (shpRecords == null) {
			report.report(Reportable.WARNING, this.menuName + " : レコードがありません");
			return;
		}

		HashMap map = new HashMap();
		for(int i = 0; i < shpRecords.length; i++){
			// Records with no alive element are skipped with only a debug trace.
			if (!shpRecords[i].hasAliveElem()){
				Chk.wrt("SHPFileAction::mergeOnCN2 no alive");
				continue;
			}
			
			String key = shpRecords[i].getAttributeString(fieldIndex);
			// Records with a null or empty CN2 are never merged.
			if (key == null || key.length() == 0) {
				Chk.wrt("SHPFileAction::mergeOnCN2 null value");
				continue;
			}
			SHPRecord value = (SHPRecord) map.get(key);
			// With three records whose CN2 is "A", the first is stored and the elements of the
			// second and third are cloned onto it, their originals flagged deleted.
			if (value != null){
				SHPElem[] shpElems = shpRecords[i].getShpElemsAlive();
				for(int j = 0 ; j < shpElems.length; j++){
					// The cast requires every alive element of a merged record to be an
					// SHPPolyline.
					SHPPolyline shpPolyline = (SHPPolyline) shpElems[j];
					value.addElement((SHPPolyline) shpPolyline.clone());
					// The clone goes to the kept record and only the source element is flagged; no
					// undo edit is recorded, unlike the delete tools.
					shpPolyline.setDeleted(true);
				}			
			} else {
				map.put(key, shpRecords[i]);
			}
		}
		// Only a redraw follows; no report line states how many records were merged.
		this.appMediator.draw2D();
	}

	/** 
	 * 農地・耕区整備計画図用シェープ保存メニュー
	 * 固定のパスにシェープファイルを出力する
	 */	
	private void saveSpecialShp0(){
		LandReport report = appMediator.getLandReport();
		// Writes one output record per alive record, with a fixed 14-field attribute layout, to a
		// fixed path.
		SHPRecord[] shpRecords = this.targetShpData.getRecordArrayAlive();
		if (shpRecords == null) {
			report.report(Reportable.WARNING, this.menuName + " : レコードがありません");
			return;
		}
		
		Rect2d rc = this.targetShpData.getFileRect();
		
		// These three arrays, the field blocks below and the values array must all hold 14
		// entries; adding a field means changing each count.
		int[]   fieldType     = new int[14];
		String[] fieldName    = new String[14];
		int[]   fieldLen      = new int[14];
		int[]   fieldDecimal  = null;
		int[]   fieldOffset   = null;
		int[]   record        = null;

		// Starting at -1 and incrementing before each block puts the first field at index 0 and
		// each later field at the next slot.
		int offset = -1;
		offset++;
		fieldName[offset] = "PREF";
		fieldType[offset] = 0;
		fieldLen [offset] = 6;

		offset++;
		fieldName[offset] = "SHICHO";
		fieldType[offset] = 0;
		fieldLen [offset] = 6;

		offset++;
		fieldName[offset] = "CITY";
		fieldType[offset] = 0;
		fieldLen [offset] = 10;

		offset++;
		fieldName[offset] = "CITY_CODE";
		fieldType[offset] = 1;
		fieldLen [offset] = 5;

		offset++;
		fieldName[offset] = "CITY_AREA";
		fieldType[offset] = 2;
		fieldLen [offset] = 10;

		offset++;
		fieldName[offset] = "NOSIN_AREA";
		fieldType[offset] = 2;
		fieldLen [offset] = 10;

		offset++;
		fieldName[offset] = "CITY_FUDE";
		fieldType[offset] = 1;
		fieldLen [offset] = 10;

		offset++;
		fieldName[offset] = "F_KONKYO";
		fieldType[offset] = 1;
		fieldLen [offset] = 1;

		offset++;
		fieldName[offset] = "N_YOTEI";
		fieldType[offset] = 1;
		fieldLen [offset] = 1;

		offset++;
		fieldName[offset] = "N_HOHO";
		fieldType[offset] = 1;
		fieldLen [offset] = 1;

		offset++;
		fieldName[offset] = "N_YOTEI_A";
		fieldType[offset] = 2;
		fieldLen [offset] = 10;

		offset++;
		fieldName[offset] = "N_YOTEI_N";
		fieldType[offset] = 1;
		fieldLen [offset] = 10;

		offset++;
		fieldName[offset] = "N_YOTEI_Y";
		fieldType[offset] = 1;
		fieldLen [offset] = 2;

		offset++;
		fieldName[offset] = "K_YOTEI";
		fieldType[offset] = 1;
		fieldLen [offset] = 1;

		// The writer's bounds come from the source file rectangle, and its record count is the
		// number of alive records.
		SHPWriter shpWriter = new SHPWriter(rc.minX, rc.minY, rc.maxX, rc.maxY, fieldType, fieldName, fieldLen, fieldDecimal, fieldOffset, record, 0, shpRecords.length);		
		for(int i = 0; i < shpRecords.length; i++){
			Object[] values = new Object[14];
			values[0] = "広島県";
			values[1] = " ";
			// Only CN2 and AAC are copied from the source; the other values are fixed text.
			values[2] = shpRecords[i].getAttributeString("CN2");
			values[3] = shpRecords[i].getAttributeString("AAC");
			values[4] = "0";
			values[5] = "0";
			values[6] = "0";
			values[7] = "0";
			values[8] = "0";
			values[9] = "0";
			values[10] = "0";
			values[11] = "0";
			values[12] = "0";
			values[13] = "0";
			// Each alive element is cast to SHPPolyline and rebuilt as a 2D polyline, so Z values
			// are dropped.
			SHPElem[] shpElems = shpRecords[i].getShpElemsAlive();
			Polyline2d[] hPolyline2d = new Polyline2d[shpElems.length];

			for(int j = 0 ; j < shpElems.length; j++){
				SHPPolyline shpPolyline = (SHPPolyline) shpElems[j];
				hPolyline2d[j] = new Polyline2d(shpPolyline.getCount(), shpPolyline.getX(), shpPolyline.getY());
			}
			// All parts of one source record become one output record.
			shpWriter.addPoly(hPolyline2d, values);
		}
		// The same fixed path is written and then named in the report.
		shpWriter.writeShpPoly(false, "D:\\work\\200611サンプル組合\\data\\N03-06_34\\農地・耕区整備計画図.shp", null, report, null);
		report.report(Reportable.REPORT, this.menuName + " 保存 D:\\work\\200611サンプル組合\\data\\N03-06_34\\農地・耕区整備計画図.shp");
	}

	/** 
	 * オルソ・地形図整備計画図用シェープ保存メニュー
	 * 
	 */	
	private void saveSpecialShp1(){
		LandReport report = appMediator.getLandReport();
		// Computes map sheets over the file extent, keeps those overlapping a TIN built from this
		// shapefile's polygons, and writes each kept sheet as a rectangular polygon.
		SHPRecord[] shpRecords = this.targetShpData.getRecordArrayAlive();
		if (shpRecords == null) {
			report.report(Reportable.WARNING, this.menuName + " : レコードがありません");
			return;
		}
		
		Rect2d rc = this.targetShpData.getFileRect();
		
		//------------------------
		// 平面直角座標系で図郭計算する
		//------------------------
		final int zone = 3;
		// Zone, scale and both flags are fixed values passed to SheetUtil.calcSheetRect.
		final int scale = 2500;
		final boolean numZeroSuppress = false;
		final boolean subLabelEnable = false;

		// Filled in parallel by calcSheetRect: the name and Rect2d bounds of one sheet share an
		// index.
		ArrayList sheetNameList = new ArrayList(1000);
		ArrayList sheetBoundsList = new ArrayList(1000);

		int sheetCount = SheetUtil.calcSheetRect(zone, scale, numZeroSuppress, subLabelEnable,
												 rc.minX, rc.minY, rc.maxX, rc.maxY,
												 sheetNameList, sheetBoundsList, report);
		// A count of zero or less ends the action with a warning.
		if (sheetCount <= 0){
			report.report(Reportable.WARNING, this.menuName + " : 図郭の計算ができませんでした");
			return;
		}
		Chk.wrt("SHPFileAction::saveSpecialShp1 sheetCount=" + sheetCount);

		//------------------------
		// 図郭が重なるTINが無ければ図郭を消す
		//------------------------
		TriPointTile triPointTile = SHPTinUtil.createPolygonTin(this.targetShpData, report);
		// This TIN is built for the overlap test only and is not added to the scene.
		if (triPointTile == null){
			report.report(Reportable.WARNING, this.menuName + " : TINが作れませんでした");
			return;
		}
		Chk.wrt("SHPFileAction::saveSpecialShp1 tri size =" + triPointTile.size());

		Object[] sheetNameArray = sheetNameList.toArray();
		Object[] sheetBoundsArray = sheetBoundsList.toArray();

		// A rejected sheet is marked by nulling its bounds; the name array is left alone so
		// indices stay aligned.
		for(int i = 0; i < sheetCount; i++){
			Rect2d rc2 = (Rect2d) sheetBoundsArray[i];
			if (!triPointTile.intersectRect(rc2.minX, rc2.minY, rc2.maxX, rc2.maxY, false)){
				sheetBoundsArray[i] = null;
			}
		}
		Chk.wrt("SHPFileAction::saveSpecialShp1 pass triPointTile.intersectRect");
		
		//------------------------
		// 通過した図郭を合成し外接矩形を作成する
		//------------------------
		Rect2d rcOut = new Rect2d();
		// rectCount becomes the writer's record count, and rcOut, the union of the kept sheets,
		// becomes its bounds.
		int rectCount = 0;
		for(int i = 0; i < sheetCount; i++){
			if (sheetBoundsArray[i] != null){
				Rect2d rc2 = (Rect2d) sheetBoundsArray[i];
				rcOut.expand(rc2);
				rectCount++;
			}
		}
		// With no overlapping sheet nothing is written.
		if (rectCount == 0){
			report.report(Reportable.WARNING, this.menuName + " : TINと重なる図郭がゼロ");
			return;
		}
		Chk.wrt("SHPFileAction::saveSpecialShp1 rectCount=" + rectCount);

		//------------------------
		// オルソ・地形図整備計画図をシェープファイルで出力する
		//------------------------
		int[]   fieldType     = new int[5];
		// Five fields, filled by the same pre-increment pattern as saveSpecialShp0.
		String[] fieldName    = new String[5];
		int[]   fieldLen      = new int[5];
		int[]   fieldDecimal  = null;
		int[]   fieldOffset   = null;
		int[]   record        = null;


		int fieldIndex = -1;
		fieldIndex++;
		fieldName[fieldIndex] = "ZUKAKU";
		fieldType[fieldIndex] = 0;
		fieldLen [fieldIndex] = 7;

		fieldIndex++;
		fieldName[fieldIndex] = "O_YOTEI";
		fieldType[fieldIndex] = 1;
		fieldLen [fieldIndex] = 1;

		fieldIndex++;
		fieldName[fieldIndex] = "O_HOHO";
		fieldType[fieldIndex] = 1;
		fieldLen [fieldIndex] = 1;

		fieldIndex++;
		fieldName[fieldIndex] = "O_YOTEI_Y";
		fieldType[fieldIndex] = 1;
		fieldLen [fieldIndex] = 2;

		fieldIndex++;
		fieldName[fieldIndex] = "R_YOTEI";
		fieldType[fieldIndex] = 1;
		fieldLen [fieldIndex] = 1;

		// Bounds and record count here cover only the sheets that passed the TIN test.
		SHPWriter shpWriter = new SHPWriter(rcOut.minX, rcOut.minY, rcOut.maxX, rcOut.maxY, fieldType, fieldName, fieldLen, fieldDecimal, fieldOffset, record, 0, rectCount);

		// Reused for every sheet; each pass overwrites all five points.
		double[] x=new double[5];
		double[] y=new double[5];

		for(int i = 0; i < sheetCount; i++){
			if (sheetBoundsArray[i] != null){
				Rect2d rc2 = (Rect2d) sheetBoundsArray[i];
				Object[] values = new Object[5];
				// The name comes from the parallel array at the same index; the other four fields
				// are fixed at 9.
				values[0] = (String) sheetNameArray[i];
				values[1] = new Integer(9);
				values[2] = new Integer(9);
				values[3] = new Integer(9);
				values[4] = new Integer(9);
				
				// The ring closes on its first corner: sheet (0,0)-(10,10) gives
				// (0,0),(10,0),(10,10),(0,10),(0,0).
				x[0] = rc2.minX; y[0] = rc2.minY;
				x[1] = rc2.maxX; y[1] = rc2.minY;
				x[2] = rc2.maxX; y[2] = rc2.maxY;
				x[3] = rc2.minX; y[3] = rc2.maxY;
				x[4] = rc2.minX; y[4] = rc2.minY;
				shpWriter.addPolygon(5, x, y, values);
			}
		}
		// Like saveSpecialShp0, output goes to a fixed path that the report line repeats.
		shpWriter.writeShpPoly(false, "D:\\work\\200611サンプル組合\\data\\N03-06_34\\オルソ・地形図整備計画図_平面直角座標系.shp", null, report, null);
		report.report(Reportable.REPORT, this.menuName + " 保存 D:\\work\\200611サンプル組合\\data\\N03-06_34\\オルソ・地形図整備計画図_平面直角座標系.shp");
		Chk.wrt("SHPFileAction::saveSpecialShp1 finished");
		
	}

	/** 
     * 選択されたシェープ以外を削除するメニュー
     * 選択されているシェープ以外を削除する
     */
	private void deleteShapeNotSelected(){
		// The selection is taken from the select manager; an empty one ends with an information
		// dialog.
		Object[] selectedObjects = this.appMediator.getSelectManager().getSelectedObjectAll();
		if (selectedObjects == null || selectedObjects.length == 0){
			OkHelpDialog.showDialog(menuName, "シェープが選択されていません", "SHPFileAction", appMediator.getLandFrame());
			return;
		}			
		SHPRecord[] shpRecords = this.targetShpData.getRecordArrayAlive();
		if (shpRecords == null) {
			this.appMediator.showWarningDialog(this.menuName, this.targetShpData.getFileName() + "にはシェープがありません");
			return;
		}

		// Nothing is changed unless the user confirms.
		boolean OK = OkCancelHelpDialog.showDialog(menuName, 
			"選択されているシェープの以外のシェープを削除します", 
			"SHPFileAction", this.appMediator.getLandFrame());
		if (!OK){
			return;
		}

		LandReport report = appMediator.getLandReport();
		// The offset vector is stored with the undo edit's state.
		Vector3d calcMatrix = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(calcMatrix);
		GeoStateEdit undoableEdit = new GeoStateEdit(geoStateInfo, this.menuName);
		// 100 is only the initial capacity; entries are added for every deleted shape.
		CheckInfo checkInfo = new CheckInfo(100);
		int cnt = 0;
		for(int i = 0; i < shpRecords.length; i++){
			// Uses getShpElems here, whereas deleteRecordNotSelected uses getShpElemsAlive.
			SHPElem[] hShpElem = shpRecords[i].getShpElems();
			if (hShpElem == null){
				continue;
			}
			for(int j = 0; j < hShpElem.length; j++){
				boolean toBeDeleted = true;
				for(int k = 0; k < selectedObjects.length; k++){
					// Matching is by object identity, so only the very element objects held by the
					// selection are kept.
					if (hShpElem[j] == selectedObjects[k]){
						toBeDeleted = false;
						break;
					}
				}
				
				if (toBeDeleted){
					cnt++;
					checkInfo.addInfo(cnt, this.menuName + " " + targetShpData.getFileName() + " 削除 " + hShpElem[j].getAttributeMessage(), hShpElem[j], hShpElem[j].getReferPoint());
					// State is stored before the delete flag is set, so undo restores each
					// element's prior state; the reverse order would record the deleted state.
					hShpElem[j].storeState(undoableEdit.getPreState());
					hShpElem[j].setDeleted(true);
				}
			}
		}

		// The list goes to the confirm panel rather than the checked one used by the listing
		// tools.
		appMediator.setCheckInfoConfirm(checkInfo);
		if (checkInfo.size() > 0) {
			this.appMediator.popCoordListPanelConfirm();
		}
		// The edit is closed and registered only when some state was stored, so an action that
		// deleted nothing leaves no undo entry.
		if (!undoableEdit.isEmpty()) {
			undoableEdit.end();
			appMediator.addUndoableEdit(undoableEdit, false);
		}
		if (checkInfo.size() == 0) {
			report.report(Reportable.REPORT, this.menuName + "削除したシェープはありません");
		} else {
			report.report(Reportable.REPORT, this.menuName + checkInfo.size() + "個のシェープを削除しました");
		}
		this.appMediator.showReportLastRow();
		// The scene is updated before the 2D redraw so both views reflect the deletions.
		appMediator.updateDraw();
		appMediator.draw2D();
	}

	/** 
     * 選択されたレコード以外を削除するメニュー
     * 選択されているレコード以外を削除する
     */
	private void deleteRecordNotSelected(){
		// Same flow as deleteShapeNotSelected, but whole records are kept or deleted.
		Object[] selectedObjects = this.appMediator.getSelectManager().getSelectedObjectAll();
		if (selectedObjects == null || selectedObjects.length == 0){
			OkHelpDialog.showDialog(menuName, "シェープが選択されていません", "SHPFileAction", appMediator.getLandFrame());
			return;
		}			
		SHPRecord[] shpRecords = this.targetShpData.getRecordArrayAlive();
		if (shpRecords == null) {
			this.appMediator.showWarningDialog(this.menuName, this.targetShpData.getFileName() + "にはシェープがありません");
			return;
		}

		boolean OK = OkCancelHelpDialog.showDialog(menuName, 
			"選択されているシェープのレコード以外のレコードを削除します", 
			"SHPFileAction", this.appMediator.getLandFrame());
		if (!OK){
			return;
		}

		LandReport report = appMediator.getLandReport();
		Vector3d calcMatrix = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(calcMatrix);
		GeoStateEdit undoableEdit = new GeoStateEdit(geoStateInfo, this.menuName);
		CheckInfo checkInfo = new CheckInfo(100);
		int cnt = 0;
		for(int i = 0; i < shpRecords.length; i++){
			SHPElem[] hShpElem = shpRecords[i].getShpElemsAlive();
			if (hShpElem == null){
				continue;
			}
			// A record is kept when any one of its alive elements is selected; with elements e1
			// and e2 and only e2 selected, both survive.
			boolean toBeDeleted = true;
			for(int j = 0; j < hShpElem.length; j++){
				// The break leaves only the selection loop; later elements are still checked,
				// which cannot change a false result.
				for(int k = 0; k < selectedObjects.length; k++){
					if (hShpElem[j] == selectedObjects[k]){
						toBeDeleted = false;
						break;
					}
				}
			}
			if (toBeDeleted){
				// cnt counts records, so all elements of one record share a number while checkInfo
				// gets one entry per element.
				cnt++;
				for(int j = 0; j < hShpElem.length; j++){
					checkInfo.addInfo(cnt, this.menuName + " " + targetShpData.getFileName() + " 削除 " + hShpElem[j].getAttributeMessage(), hShpElem[j], hShpElem[j].getReferPoint());
					hShpElem[j].storeState(undoableEdit.getPreState());
					hShpElem[j].setDeleted(true);
				}
			}
		}

		appMediator.setCheckInfoConfirm(checkInfo);
		if (checkInfo.size() > 0) {
			this.appMediator.popCoordListPanelConfirm();
		}
		if (!undoableEdit.isEmpty()) {
			undoableEdit.end();
			appMediator.addUndoableEdit(undoableEdit, false);
		}
		if (checkInfo.size() == 0) {
			report.report(Reportable.REPORT, this.menuName + "削除したレコードはありません");
		} else {
			report.report(Reportable.REPORT, this.menuName + checkInfo.size() + "個のレコードを削除しました");
		}
		this.appMediator.showReportLastRow();
		appMediator.updateDraw();
		appMediator.draw2D();
	}

	/** 
     * 属性一覧のメニュー
     * 
    */	
	private void listAttributeAll(){

		// The listing itself is done entirely by AppMediator for this shapefile.
		appMediator.listAttributeAll(this.targetShpData);
	}

}
