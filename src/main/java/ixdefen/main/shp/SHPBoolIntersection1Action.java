/*
 * Builds a polygon shapefile from the parts of target polygons that overlap reference polygons.
 * processDialog must run first: it creates the dialog that every later step reads for file paths
 * and options. process00 then runs setUnlimitedZRange, processFiles, processShapes and
 * processRecords, which calls processRecord once per live target record. Reference records are
 * indexed by bounding rectangle in a RectChecker, and each target is matched against it,
 * optionally filtered by an attribute field. Each matched target's geometry is replaced by
 * polygons rebuilt from the intersection lines, and the changed target data is written out.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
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
import ixdefen.util.Reportable;

/**
 * ターゲットのシェープのポリゴンと参照のシェープのポリゴンの重なりを求めて、
 * 重なり部分のポリゴンシェープを作成する
 */
public class SHPBoolIntersection1Action extends WelraTroAction {
	static final private long serialVersionUID = 1L;
	/**
	 * Escaped text passed to the superclass and reused as the dialog and warning title.
	 */
	static private final String MENU_NAME = "\u30b7\u30a7\u30fc\u30d7\u306e\u30dd\u30ea\u30b4\u30f3\u3068\u30dd\u30ea\u30b4\u30f3\u306e\u91cd\u306a\u308a";
	/**
	 * Created on the first processDialog call and reused after that; it stays null until then, so
	 * processFiles depends on that call order.
	 */
	private SHPBoolIntersection1Dialog shpBoolIntersection1Dialog;
	/**
	 * コンストラクタ
	 * @param noInit
	 * @param appMediator
	 */
	public SHPBoolIntersection1Action(boolean noInit, AppMediator appMediator) {
		super(MENU_NAME, noInit, appMediator);
	}
	/**
	 * ダイアログ処理
	 * @return
	 */
	public boolean processDialog() {
		// hasLicense is only set to true here, so a later failed check does not clear it within
		// this class.
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		// The warning does not stop processing; without a license, the write step later passes
		// checkFreeze as true.
		if(!hasLicense) {
			appMediator.showWarningDialog(menuName
				, "\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u306e\u30c7\u30fc\u30bf\u3057\u304b\u4fdd\u5b58\u3057\u307e\u305b\u3093");
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog; later calls only re-initialize it,
		// so it keeps its size and position.
		if(shpBoolIntersection1Dialog == null) {
			shpBoolIntersection1Dialog = new SHPBoolIntersection1Dialog(MENU_NAME, appMediator);
			shpBoolIntersection1Dialog.initialize();
			shpBoolIntersection1Dialog.pack();
			shpBoolIntersection1Dialog.setLocationToCenter(landFrame);
		}
		else {
			shpBoolIntersection1Dialog.initialize();
		}
		shpBoolIntersection1Dialog.setVisible(true);
		// True only when the user confirms the dialog.
		if(!shpBoolIntersection1Dialog.isOK()) {
			return false;
		}
		return true;
	}
	/**
	 * 処理
	 * @param checkInfo
	 * @param checkInfoR
	 * @param zRange
	 * @param bridge
	 * @return
	 */
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoR
			, Rect3d zRange, GeoStateEdit bridge) {
		// Returns true even when a file is missing or processing stops early.
		setUnlimitedZRange(checkInfo, checkInfoR, zRange);
		return true;
	}
	/**
	 * Z範囲無制限
	 * @param checkInfo
	 * @param checkInfoR
	 * @param zRange
	 */
	private void setUnlimitedZRange(CheckInfo checkInfo, CheckInfo checkInfoR
			, Rect3d zRange) {
		// Both Z bounds get the same value here; processShapes later widens zRange with the
		// target's bounding box.
		zRange.minZ = -999;
		zRange.maxZ = -999;
		processFiles(checkInfo, checkInfoR, zRange);
	}
	/**
	 * ファイルを処理する
	 * @param checkInfo
	 * @param checkInfoR
	 * @param zRange
	 */
	private void processFiles(CheckInfo checkInfo, CheckInfo checkInfoR
			, Rect3d zRange
			) {
		// Each missing input file stops processing after one warning dialog, and nothing is
		// written.
		String openShpTar = shpBoolIntersection1Dialog.getOpenShpTar();
		File shpFileTar = new File(openShpTar);
		if(!shpFileTar.exists()) {
			appMediator.showWarningDialog("\u30d5\u30a1\u30a4\u30eb["+openShpTar+"]\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		String openShpRef = shpBoolIntersection1Dialog.getOpenShpRef();
		File shpFileRef = new File(openShpRef);
		if(!shpFileRef.exists()) {
			appMediator.showWarningDialog("\u30d5\u30a1\u30a4\u30eb["+openShpRef+"]\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		String saveShpTar = shpBoolIntersection1Dialog.getSaveShpTar();
		File saveShpFileT = new File(saveShpTar);
		// The superclass counters are cleared before each run.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		processShapes(shpFileTar, shpFileRef, saveShpFileT
				, checkInfo, zRange);
	}
	/**
	 * シェープを処理する
	 * @param shpFileTar
	 * @param shpFileRef
	 * @param saveShpFileT
	 * @param checkInfo
	 * @param zRange
	 */
	private void processShapes(File shpFileTar, File shpFileRef
			, File saveShpFileT, CheckInfo checkInfo, Rect3d zRange
			) {
		// ターゲット
		SHPData shpDataT = SHPReadAction.readShpFile(shpFileTar,  appMediator);
		// A null read ends the run without any further message from this method; a non-polygon
		// file is reported to landReport instead.
		if(shpDataT == null) {
			return;
		}
		if(!shpDataT.isPolygon()) {
			landReport.report(Reportable.WARNING
					, shpFileTar.getAbsolutePath()+"\u306f\u30dd\u30ea\u30b4\u30f3\u306e\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		// 参照
		SHPData shpDataR = SHPReadAction.readShpFile(shpFileRef, appMediator);
		if(shpDataR == null) {
			return;
		}
		if(!shpDataR.isPolygon()) {
			landReport.report(Reportable.WARNING
					, shpFileRef.getAbsolutePath()+"\u306f\u30dd\u30ea\u30b4\u30f3\u306e\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		// フィールド名
		String fieldNameT = null;
		String fieldNameR = null;
		// Both field names are checked only when this option is on; otherwise fieldNameT stays
		// null and processRecord skips attribute matching.
		if(shpBoolIntersection1Dialog.isReferLayerName()) {
			fieldNameT = shpBoolIntersection1Dialog.getFieldFieldNameTar();
			fieldNameR = shpBoolIntersection1Dialog.getFieldFieldNameRef();
			if(!shpDataT.hasFieldName(fieldNameT)) {
				landReport.report(Reportable.WARNING
						, shpFileTar.getAbsolutePath()+"\u306b\u30d5\u30a3\u30fc\u30eb\u30c9\u300c"
							+fieldNameT+"\u300d\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			if(!shpDataR.hasFieldName(fieldNameR)) {
				landReport.report(Reportable.WARNING
						, shpFileRef.getAbsolutePath()+"\u306b\u30d5\u30a3\u30fc\u30eb\u30c9\u300c"
							+fieldNameR+"\u300d\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
		}
		// 範囲外枠拡張
		zRange.expand(shpDataT.getBoundingBox());
		// 参照のシエープで空間検査器を生成する
		RectChecker rectCheckerR = createRectChecker(shpDataR);
		// Null only when the reference file has no live records; createRectChecker has already
		// shown a warning.
		if(rectCheckerR == null) {
			return; // 全部削除されて、検索はなにもない
		}
		
		// ターゲット内のレコード実行ループ
		processRecords(shpDataT, rectCheckerR
				, fieldNameT, fieldNameR
				, checkInfo);
		// Cancelling skips the write, but target records already processed have been changed in
		// memory.
		if(measureCanceled) {
			return;
		}
		// シェープファイル出力
		if(shpDataT.hasAliveShape()) {
			boolean checkFreeze = !hasLicense; // ライセンスがないとき true
			SHPWriteUtil.writeShpPoly(
					saveShpFileT.getAbsolutePath(), shpDataT
					, 0, -1
					, false
					, landReport
					, checkFreeze);
		}
	}
	/**
	 * ターゲット内のレコード実行ループ
	 * @param shpDataT
	 * @param rectCheckerR
	 * @param fieldNameT
	 * @param fieldNameR
	 * @param checkInfo
	 */
	private void processRecords(SHPData shpDataT, RectChecker rectCheckerR
			, String fieldNameT, String fieldNameR, CheckInfo checkInfo
			) {
		// ターゲット内のレコード実行ループ
		// この中にあるシェープはすべて処理対象
		SHPRecord[] shpRecordArrayT = shpDataT.getRecordArrayAlive();
		if(shpRecordArrayT == null) {
			// 全部削除されている場合
			return;
		}
		double tolerance = Geom2d.getMapTolerance101();
		double tolerance2 = Geom2d.getMapTolerance101();
		// Progress uses a zero-based current index and a one-based label: the 3rd of 10 records
		// sets measureCountCurrent to 2, and the label shows 3 / 10.
		measureCountAll = shpRecordArrayT.length;
		for(int recordIndex = 0; recordIndex < shpRecordArrayT.length; ++recordIndex) {
			measureCountCurrent = recordIndex;
			measureString0 = "\u30ec\u30b3\u30fc\u30c9 "+(recordIndex+1)+" / "+shpRecordArrayT.length;
			// 削除済みの場合はスキップ
			if(!shpRecordArrayT[recordIndex].hasAliveElem()) {
				continue; // 削除済みの場合
			}
			processRecord(shpRecordArrayT[recordIndex], rectCheckerR
					, fieldNameT, fieldNameR, checkInfo);
				// Cancellation is checked between records, not inside a record.
				if(measureCanceled) {
					return;
				}
		}
	}
	/**
	 * 処理
	 * @param shpRecordT
	 * @param rectCheckerR
	 * @param fieldNameT
	 * @param fieldNameR
	 * @param checkInfo
	 */
	private void processRecord(SHPRecord shpRecordT, RectChecker rectCheckerR
			, String fieldNameT, String fieldNameR, CheckInfo checkInfo
			) {
		shpRecordT.getShpElems();
		// 関係のある矩形だけを取り出す
		Rect2d searchRectT = shpRecordT.getBoundingBox();
		ArrayList<Rect2s> rectList = new ArrayList<Rect2s>(1000);
		// Matches by bounding-rectangle overlap only, so a candidate's polygons may still not
		// intersect the target.
		int foundRects = rectCheckerR.getRectByRectangle(searchRectT, rectList);
		
		// A target with no candidates is marked deleted and so does not appear in the output.
		if(foundRects == 0) {
			// 重複なし
			shpRecordT.setDeleted(null);
			return; // 何もできない
		}
		// 面積を計算しとく キャッシュが作成してある
		double outerArea = shpRecordT.getArea2D();
		// The target's polygons are built once and reused against every candidate.
		PolygonOutside[] outers = shpRecordT.createPolygonOutside();
		// 干渉の線を集めるリスト
		ArrayList<Polyline3d> polyLineCollector = new ArrayList<Polyline3d>(1000); 
		
		// 重複するものに対して処理を行う
		for(int foundRecordIndex = 0; foundRecordIndex < foundRects; ++foundRecordIndex) {
			// 重複のあるレコード
			measureString1 = "\u5e72\u6e09\u8a08\u7b97 "+(foundRecordIndex+1)+"/"+foundRects;
			Rect2s foundRectS = rectList.get(foundRecordIndex);
			// The source is the reference SHPRecord stored by createRectChecker.addRect, which is
			// why this cast holds.
			SHPRecord shpRecordR = (SHPRecord) foundRectS.getSource();
			// フィールド名を比較する
			if(fieldNameT != null) {
				String tValue = shpRecordT.getAttributeString(fieldNameT);
				String rValue = shpRecordR.getAttributeString(fieldNameR);
				if(tValue == null) {
					continue; // エラーでもしようがない
				}
				if(rValue == null) {
					continue; // エラーでもしようがない
				}
				if(rValue.compareToIgnoreCase(tValue) != 0) {
					continue; // 同じでないものはスキップ
				}
				Chk.wrt("SHPBoolIntersection1Action::process05 match ["+rValue+"]");
			}
			shpRecordR.getShpElems();
			// Each reference record's polygons are cached in its temporary slot, so a reference
			// hit by many targets is converted once. The cast relies on nothing else storing a
			// different type there.
			PolygonOutside[] inners = (PolygonOutside[]) shpRecordR.getTemporary();
			if(inners == null) {
				inners = shpRecordR.createPolygonOutside();
				shpRecordR.setTemporary(inners);
			}
			// 干渉の計算
			if(inners == null) {
				continue;
			}
			// 2つの複合ポリゴンから干渉する線の集合を求める
			Polyline3d[] splitPolygon = PolygonAreaUtil.getIntersection(outers, inners);
			if(splitPolygon == null) {
				continue;
			}
			// 干渉する線の集合をリストにセットする
			for(int spIndex = 0; spIndex < splitPolygon.length; ++spIndex) {
				polyLineCollector.add(splitPolygon[spIndex]);
			}
		}
		// すべてのレコードの処理が終わった
		if(polyLineCollector.isEmpty()) {
			// 干渉の線がなかった
			shpRecordT.setDeleted(null);
			return;
		}

		// 削除したように見せる
		shpRecordT.setDeleted(null);
	
		// この干渉の線をすべて運用可能なポリゴンに変更する
		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyLineCollector);
		if(polygonOutside != null) {
			// 新しくポリゴンを追加する
			shpRecordT.addPolyline(polygonOutside);
		}
		return;
	}
	/**
	 * シェープから矩形データを生成する
	 * @param shpData
	 * @return
	 */
	private RectChecker createRectChecker(SHPData shpData) {
		// 参照のループ
		SHPRecord[] shpRecordAR = shpData.getRecordArrayAlive();
		if(shpRecordAR == null) {
			appMediator.showWarningDialog(MENU_NAME, "\u53c2\u7167\u306e\u30dd\u30ea\u30b4\u30f3\u304c\u3042\u308a\u307e\u305b\u3093");
			return null;
		}
		// ファイル矩形配置器の作成
		Rect2d rect2d = (Rect2d) shpData.getFileRect().clone();
		// Sized by the number of live reference records, one rectangle per record.
		RectChecker rectChecker = new RectChecker(rect2d, shpRecordAR.length);
		// 矩形配列に格納する
		Rect2d recordRect2d = new Rect2d();
		for(int recordIndex = 0; recordIndex < shpRecordAR.length; ++recordIndex) {
			// recordRect2d is reused on each pass; addRect receives only its four coordinates and the
			// record.
			shpRecordAR[recordIndex].getRectangle(recordRect2d);
			// 矩形の元データとして参照レコードを設定する
			rectChecker.addRect(recordRect2d.minX, recordRect2d.minY, recordRect2d.maxX, recordRect2d.maxY
					, shpRecordAR[recordIndex]);
		}
		// 生成終了
		return rectChecker;
	}
}
