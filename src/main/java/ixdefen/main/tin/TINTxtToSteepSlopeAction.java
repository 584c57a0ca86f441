/*
 * Builds steep-slope area polygons from a folder of TIN text files and writes one shapefile per
 * input file. Each file name gives a map sheet rectangle. For each sheet, the triangles come from
 * every file whose sheet meets that sheet widened by the dialog's distance. A triangle is kept
 * when its center lies inside the sheet and its slope reaches 30 degrees. Each kept triangle is
 * also walked uphill through a tile index, and it counts as steep in a second set only if the walk
 * climbs more than 5 m. Both sets are merged into outlines by NetWork and saved as polygons with
 * holes, so processDialog must have succeeded first because it creates the dialog that every later
 * step reads.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetWork;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetInfo;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * TIN(.txt)から急傾斜地を作成
 */
public class TINTxtToSteepSlopeAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー名. */
	private static final String MENU_NAME = "TIN(.txt)から急傾斜地";
	/** 対象となる傾斜角度、度 */
	private static final double ANGLE_OF_INCLINATION = 30.0;
	/** 傾斜始点と終点の高さの違い */
	private static final double DIFFERENCE_OF_ELEVATION = 5.0;
	/** 傾斜点を少し移動したところで確認、m */
	private static final double SMAALL_DISTANCE = 0.001;
	/** ID */
	private static final String FIELD_NAME_ID = "ID";

	/** TIN(.txt)から急傾斜地ダイアログ. */
	private TINTxtToSteepSlopeDialog tinTxtToSteepSlopeDialog;

	/**
	 * コンストラクタ.
	 * 
	 * @param hasLicense_
	 *            ライセンスがあるか
	 * @param appMediator_
	 *            アプリ用の仲介
	 */
	public TINTxtToSteepSlopeAction(boolean hasLicense_, AppMediator appMediator_) {
		super(MENU_NAME, appMediator_);
		// The flag given here may still be raised in processDialog, and its final value decides
		// whether the shapefile writer runs in demo mode.
		hasLicense = hasLicense_;
	}

	/**
	 * ダイアログを処理する。
	 * 
	 * @return ダイアログが OK で終了したならば true
	 */
	@Override
	public boolean processDialog() {
		// Without a license, AppOpt or an OptOpt switch can still grant one; otherwise the user is
		// only warned and the run continues with hasLicense false.
		if (!hasLicense) {
			if (AppOpt.isLicenseOK()) {
				hasLicense = true;
			} else {
				if (OptOpt.option_fukken_co_jp_20150910()) {
					hasLicense = true;
				} else {
					appMediator.showWarningDialog(menuName, //
							"ライセンスがないので、一部のデータしか保存しません");
				}
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログ作成
		if (tinTxtToSteepSlopeDialog == null) {
			// The dialog is built, packed and centered only once; later runs only call initialize
			// again on the same instance.
			tinTxtToSteepSlopeDialog = new TINTxtToSteepSlopeDialog(MENU_NAME, appMediator);
			tinTxtToSteepSlopeDialog.initialize();
			tinTxtToSteepSlopeDialog.pack();
			tinTxtToSteepSlopeDialog.setLocationToCenter(landFrame);

		} else {
			tinTxtToSteepSlopeDialog.initialize();
		}

		tinTxtToSteepSlopeDialog.setVisible(true);
		if (!tinTxtToSteepSlopeDialog.isOK()) {
			return false;

		} else {
			String openTxt = tinTxtToSteepSlopeDialog.getOpenTxt();
			if ((openTxt == null) || (openTxt.length() == 0)) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return false;
			}
			File dirIn = new File(openTxt);
			if (!dirIn.exists()) {
				appMediator.showWarningDialog("フォルダ[" + openTxt + "]がありません");
				return false;
			}
			if (!dirIn.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + openTxt + "]はフォルダではありません");
				return false;
			}
			// listFiles gives null on an I/O error, so both null and an empty folder are rejected;
			// this check accepts any file, not only text files.
			File[] files = dirIn.listFiles();
			if ((files != null) && (files.length != 0)) {
				// 成功
			} else {
				appMediator.showWarningDialog("フォルダ[" + openTxt + "]にファイルがありません");
				return false;
			}

			// The first output folder is optional, but when it is given it must exist and be a
			// directory; the second output folder is checked in process01 instead.
			String saveShp0 = tinTxtToSteepSlopeDialog.getSaveShp0();
			if ((saveShp0 != null) && (saveShp0.length() > 0)) {
				File dirOut = new File(saveShp0);

				if (!dirOut.exists()) {
					appMediator.showWarningDialog("フォルダ[" + saveShp0 + "]がありません");
					return false;
				}
				if (!dirOut.isDirectory()) {
					appMediator.showWarningDialog("フォルダ[" + saveShp0 + "]はフォルダではありません");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 処理の続き
	 * 
	 * @param info
	 *            チェック情報
	 * @param subInfo
	 *            チェック情報
	 * @param rect3d
	 *            範囲
	 */
	@Override
	public boolean process00(CheckInfo info, CheckInfo subInfo, Rect3d rect3d) {
		// Returns true whatever process01 does; its failures are reported through dialogs,
		// landReport or Chk rather than through this result.
		process01(info, subInfo, rect3d);

		return true;
	}

	/**
	 * 処理メイン.
	 * 
	 * @param info
	 *            チェック情報
	 * @param subInfo
	 *            チェック情報
	 * @param rect3d
	 *            範囲
	 */
	private void process01(CheckInfo info, CheckInfo subInfo, Rect3d rect3d) {
		String openTxt = tinTxtToSteepSlopeDialog.getOpenTxt();
		// 入力フォルダのファイルをリストアップする
		File dirIn = new File(openTxt);
		// The list from TXTFileUtil can be shorter than the one checked in processDialog, and an
		// empty result ends the run without a message here.
		File[] files = TXTFileUtil.listupTxtFiles(dirIn, landReport);
		if ((files == null) || (files.length == 0)) {
			return;
		}

		String saveShp0 = tinTxtToSteepSlopeDialog.getSaveShp0();
		File dirSave = null;
		if ((saveShp0 != null) && (saveShp0.length() > 0)) {
			// A blank path leaves dirSave null, and that output is skipped; a path that does not
			// exist stops the whole run.
			dirSave = new File(saveShp0);

			if (!dirSave.exists()) {
				appMediator.showWarningDialog(//
						"シェープファイル保存フォルダ「" + dirSave.getAbsolutePath() + "」がありません");
				return;
			}
		}

		String saveShp1 = tinTxtToSteepSlopeDialog.getSaveShp1();
		File dirSave1 = null;
		if ((saveShp1 != null) && (saveShp1.length() > 0)) {
			dirSave1 = new File(saveShp1);

			if (!dirSave1.exists()) {
				appMediator.showWarningDialog(//
						"シェープファイル保存フォルダ「" + dirSave1.getAbsolutePath() + "」がありません");
				return;
			}
		}

		// A null result means some file name had no sheet, so no file is processed at all.
		DataSet[] dataSet = process10(files);
		if (dataSet == null) {
			return;
		}

		process20(dataSet, dirSave, dirSave1, info, subInfo, rect3d);
	}

	/**
	 * ファイルごとに図郭を求める
	 * 
	 * @param files
	 *            対象ファイル
	 * @return null エラー発生
	 */
	private DataSet[] process10(File[] files) {

		DataSet[] dataSet = new DataSet[files.length];
		// The map level is passed with each file name to SheetInfo, which turns the name into that
		// sheet's rectangle.
		int mapLevel = tinTxtToSteepSlopeDialog.getMapLevel();// 1000など

		for (int i = 0; i < files.length; ++i) {

			String fileBodyName = StringUtil.getBodyName(files[i].getName());
			SheetInfo sheetInfo = SheetInfo.createSheetInfo0(fileBodyName,
					mapLevel);
			if (sheetInfo == null) {
				landReport.report(Reportable.WARNING, "ファイル名「" + files[i].getName()
						+ "」から図郭が特定できません");
				// A single unrecognised name aborts the whole batch rather than skipping only that
				// file.
				return null;
			}
			Rect2d rect2dSheet = sheetInfo.getSheetRect();

			dataSet[i] = new DataSet(files[i], rect2dSheet);
		}

		return dataSet;
	}

	private void process20(DataSet[] dataSet, File dirSave, File dirSave1,
			CheckInfo info, CheckInfo subInfo,
			Rect3d rect3d) {

		measureString1 = null;

		for (int i = 0; i < dataSet.length; ++i) {

			// Progress text such as "2 / 5 a.txt": a 1-based index, the total and the file name.
			measureString0 = (i + 1) + " / " + dataSet.length + " "
					+ dataSet[i].fileOpenTxt.getName();

			process21(dataSet, i, dirSave, dirSave1, info, subInfo, rect3d);
		}
	}

	/**
	 * Pairs an input file with its sheet rectangle; compareTo orders by file name, ignoring case.
	 */
	private class DataSet implements Comparable{
		File fileOpenTxt;// 対象ファイル
		Rect2d rect2dSheet;// 対象ファイルの図郭

		DataSet(File fileOpenTxt_, Rect2d rect2dSheet_) {
			fileOpenTxt = fileOpenTxt_;
			rect2dSheet = rect2dSheet_;
		}
		
		@Override
		public int compareTo(Object o) {
			DataSet dataSet1 = (DataSet)o;
			return (fileOpenTxt.getName().compareToIgnoreCase(dataSet1.fileOpenTxt.getName()));
		}
	}

	private void process21(DataSet[] dataSet,int index,//
			File dirSave,File dirSave1,//
			CheckInfo info, CheckInfo subInfo,//
			Rect3d rect3d) {

		// 離隔距離
		double expandLength = tinTxtToSteepSlopeDialog.getExpandLength();

		// 対象エリアをすこし広げて、漏れのないようにする
		// 図郭を離隔距離で広げて、TIN を読み込む必要がある範囲
		Rect2d expand0 = new Rect2d(//
				dataSet[index].rect2dSheet.minX - expandLength,//
				dataSet[index].rect2dSheet.minY - expandLength, //
				dataSet[index].rect2dSheet.maxX + expandLength,//
				dataSet[index].rect2dSheet.maxY + expandLength);//

		// 該当する三角形を集める
		// 該当する三角形の数はわからないため、ArrayList に入れる
		int capaSize = 1000000;
		// Sized for a large triangle count because all triangles near the sheet, gathered from
		// several files, are collected before any is judged.
		ArrayList arrayList = new ArrayList(capaSize);

		for (int ii = 0; ii < dataSet.length; ++ii) {

			// Every file whose sheet meets the widened area is read in full, including this
			// sheet's own file; e.g. a sheet of 0..1000 with a distance of 50 reads any file whose
			// sheet touches -50..1050.
			if (!dataSet[ii].rect2dSheet.isIntersect(expand0))
				continue;

			TriPoint[] triPoint = TINTxtReader.createTriPointArray(dataSet[ii].fileOpenTxt, landReport,
					false);
			if (triPoint != null) {
				for (int iii = 0; iii < triPoint.length; ++iii)
					if (triPoint[iii].isIntersectRect(expand0, true)) {
						// The apexes are cloned so the new triangles do not share Point3d objects
						// with the array the reader returned.
						Point3d apex0 = (Point3d) triPoint[iii].apex0.clone();
						Point3d apex1 = (Point3d) triPoint[iii].apex1.clone();
						Point3d apex2 = (Point3d) triPoint[iii].apex2.clone();
						arrayList.add(new TriPoint(apex0, apex1, apex2));
					}
			} else {
				String msg = "TINTxtToSteepSlopeAction::process22 index="
						+ index + " ii=" + ii + " null triPoint";
				Chk.wrt(msg);
			}
		}

		// No triangle reached the widened area, so nothing is written for this sheet.
		if (arrayList.isEmpty()) {
			String msg = "TINTxtToSteepSlopeAction::process22 index="
					+ index + " no point";
			Chk.wrt(msg);
			return;
		}

		String msg = "TINTxtToSteepSlopeAction::process22 index=" + index
				+ " arrayList.size=" + arrayList.size();
		Chk.wrt(msg);

		Object[] objArray = arrayList.toArray();
		TriPoint[] triPoint = new TriPoint[objArray.length];
		System.arraycopy(objArray, 0, //
				triPoint, 0, //
				objArray.length);

		// The caller's rect3d grows to cover every gathered triangle, including those that lie
		// only in the margin.
		rect3d.expand(triPoint);

		process22(dataSet[index], triPoint, dirSave, dirSave1, info, subInfo);
	}

	private void process22(DataSet dataSet,
			TriPoint[] tinPoint, File dirSave, File dirSave1,
			CheckInfo info, CheckInfo subInfo) {

		// 該当する三角形で、中央は急傾斜。5m 以上入り込んだら急傾斜。
		TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(tinPoint);

		// The edges of the unwidened sheet; margin triangles stay in the tile for the climb, but
		// they are never results for this sheet.
		double left = dataSet.rect2dSheet.minX;// 読んでいるシートの範囲
		double bottom = dataSet.rect2dSheet.minY;
		double right = dataSet.rect2dSheet.maxX;
		double top = dataSet.rect2dSheet.maxY;

		ArrayList arrayList = new ArrayList(100000);// 大きな図郭では多くなる可能性あり

		int capaSize = tinPoint.length;
		ArrayList arrayList1 = new ArrayList(capaSize);
		ArrayList arrayList2 = new ArrayList(capaSize);

		Point3d center0 = new Point3d();

		// measureCountAll and measureCountCurrent feed the progress display while each triangle is
		// tested.
		measureCountAll = tinPoint.length;
		for (int i = 0; i < tinPoint.length; ++i) {

			measureCountCurrent = i;

			tinPoint[i].getCenter(center0);

			// The comparisons are strict, so a center lying exactly on a sheet edge is skipped and
			// counts for no sheet.
			if ((center0.x <= left) || (right <= center0.x)//
					|| (center0.y <= bottom) || (top <= center0.y))
				continue;// 中央が図郭範囲外

			// A slope of exactly 30 degrees passes; only smaller angles are dropped.
			if (tinPoint[i].getSlopeAngleDegree() < ANGLE_OF_INCLINATION)// 傾斜角度が足りない
				continue;

			// 中央を急傾斜に入れる
			arrayList1.add(tinPoint[i]);

			// 5m 以上入り込んだら急傾斜と判断
			boolean bSteepSlope = process23(tinPoint[i], triPointTile, arrayList, 
					info, subInfo);

			if (bSteepSlope) {
				arrayList2.add(tinPoint[i]);
			}
		}
		
		// When no triangle is steep, nothing is written to either folder. arrayList2 is a part of
		// arrayList1, so steep triangles that fail the climb test still go to dirSave.
		if (arrayList1.isEmpty())
			return; 

		// Each climb path is cloned and reported at its first point, which is the center of the
		// triangle it started from.
		if (!arrayList.isEmpty()) {
			Object[] objArray = arrayList.toArray();
			Polyline3d[] polyline3d = new Polyline3d[objArray.length];
			System.arraycopy(objArray, 0, polyline3d, 0, objArray.length);
			
			Chk.wrt("TINTxtToSteepSlopeAction::process22 polyline3d.length = " + polyline3d.length);

			// The numbering restarts at 1 for every sheet, because it is reset here on each call.
			consecutiveChecked = 0;
			for( int i=0;i<polyline3d.length;++i ) {
				Polyline3d polyline = (Polyline3d)polyline3d[i].clone();
				Point3d midPoint = polyline.getFirstPoint();
				++consecutiveChecked;
				info.addInfo(consecutiveChecked, "急傾斜の斜面を上がるポリライン",
						polyline, midPoint, polyline);							
			}
		}
		
		if (dirSave != null && !arrayList1.isEmpty()) {

			Object[] objArray1 = arrayList1.toArray();
			TriPoint[] triPoint1 = new TriPoint[objArray1.length];
			System.arraycopy(objArray1, 0, //
					triPoint1, 0, //
					objArray1.length);

			// The log shows how many of the sheet's triangles survived, e.g. "120000 -> 350".
			Chk.wrt("TINTxtToSteepSlopeAction::process22 triPoint " + tinPoint.length + " -> "
					+ triPoint1.length);

			process30(dataSet, triPoint1, dirSave, info, subInfo);
		}

		if (dirSave1 != null && !arrayList2.isEmpty()) {		
			Object[] objArray1 = arrayList2.toArray();
			TriPoint[] triPoint1 = new TriPoint[objArray1.length];
			System.arraycopy(objArray1, 0, //
					triPoint1, 0, //
					objArray1.length);

			Chk.wrt("TINTxtToSteepSlopeAction::process22 triPoint " + tinPoint.length + " -> "
					+ triPoint1.length);

			// The same outline and save steps run for the climb-confirmed set, so a second file
			// with the same name goes into the second folder.
			process30(dataSet, triPoint1, dirSave1, info, subInfo);
		}		
	}

	/**
	 * 傾斜地か判断する
	 * @param triPoint
	 * @param triPointTile
	 * @param array
	 * @param info
	 * @param subInfo
	 * @return true ... 急傾斜
	 */
	private boolean process23(//
			TriPoint triPoint, TriPointTile triPointTile, ArrayList array,//
			CheckInfo info, CheckInfo subInfo) {

		// 中央から動いていく
		Point3d center0 = new Point3d();
		triPoint.getCenter(center0);

		// ポリライン作成
		Polyline3d polyline = new Polyline3d(10);// 長くならないだろうが...仮

		// The path starts at the triangle center with its height, and the later step heights are
		// measured against this height.
		polyline.add(center0.x, center0.y, center0.z);

		// 既に来たところ
		HashSet hashSet = new HashSet();

		// at0 is where each search starts and at1 is filled by the tile with the point reached;
		// only x and y of at0 are set.
		Point3d at0 = new Point3d();
		Point3d at1 = new Point3d();

		at0.x = center0.x;
		at0.y = center0.y;

		// Caps the walk at 10000 steps; if it ends without reaching the height, the triangle is
		// not steep.
		int addCount = 10000;// 無限ループへの戒め

		boolean bSteepSlope = false;

		for (int i = 0; i < addCount; ++i) {

			// A fresh hashSet is made for each triangle and passed to every step of this walk
			// only.
			TriPoint triPoint1 = triPointTile.getMostSlopeOn(false, at0, at1, hashSet);

			if (triPoint1 == null)// 上がる先がない
				break;

			double angleDegree = triPoint1.getSlopeAngleDegree();
			if (angleDegree < ANGLE_OF_INCLINATION)// 傾斜角度が足りない
				break;

			// 中央からの距離
			double dX = at1.x - at0.x;
			double dY = at1.y - at0.y;
			double dXY = Math.sqrt((dX * dX) + (dY * dY));
			// A step with no horizontal length ends the walk, which also keeps the division for
			// scale below from being a division by zero.
			if (dXY == 0)
				break;// 無視

			polyline.add(at1.x, at1.y, at1.z);

			// The rise is measured from the start, not from the last step: a center height of 12.0
			// and an at1.z of 17.3 give 5.3, which is steep, while exactly 5.0 is not.
			double difference = at1.z - center0.z;
			if (5.0 < difference) {// 急傾斜と判断
				bSteepSlope = true;
				// The path is handed to the caller's list only when the climb succeeds.
				array.add(polyline);
				break;
			}

			// 少し移動して、もう一回
			double scale = SMAALL_DISTANCE / dXY;

			at0.x = at1.x + (dX * scale);
			at0.y = at1.y + (dY * scale);
		}

		return bSteepSlope;
	}
	
	/**
	 * 傾斜地を求める
	 * 
	 * @param dataSet
	 * @param tinPoint
	 * @param dirSave
	 * @param info
	 * @param subInfo
	 */
	private void process30(DataSet dataSet,
			TriPoint[] tinPoint, File dirSave,
			CheckInfo info, CheckInfo subInfo) {
		// ネットワークを作成して、閉じた領域を抜き出す
		Rect3d rect3d = new Rect3d();
		// The triangles' bounding box sets the network's extent, and the capacity is three times
		// the triangle count.
		rect3d.expand(tinPoint);

		Rect2d rect2d = new Rect2d(//
				rect3d.minX, //
				rect3d.minY, //
				rect3d.maxX, //
				rect3d.maxY);//

		int netMaxSize = tinPoint.length * 3;
		NetWork netWork = new NetWork(rect2d, netMaxSize);// 多少余裕を持って大きくする

		for (int i = 0; i < tinPoint.length; ++i) {
			TriPoint triPoint0 = tinPoint[i];
			netWork.addTriangle(//
					triPoint0.apex0.x, //
					triPoint0.apex0.y, //
					triPoint0.apex0.z, //
					triPoint0.apex1.x, //
					triPoint0.apex1.y, //
					triPoint0.apex1.z, //
					triPoint0.apex2.x, //
					triPoint0.apex2.y, //
					triPoint0.apex2.z);//
		}

		// A null result means no outline was formed, so nothing is saved for this set.
		ArrayList arrayList = netWork.createOutline();
		if (arrayList == null)// null の場合ポリラインはできていない
			return;

		Object[] objArray = arrayList.toArray();
		Polyline3d[] polyline3d1 = new Polyline3d[objArray.length];
		System.arraycopy(objArray, 0, polyline3d1, 0, objArray.length);

		// The sort type is a static setting of Polyline3d, so it is set just before Arrays.sort,
		// which uses Polyline3d's own ordering.
		Polyline3d.setSortType(0);
		Arrays.sort(polyline3d1);

		MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);

		// A progress monitor is shown over the main frame while the outlines are turned into
		// polygons.
		monitorMulti.spawn(appMediator.getLandFrame());

		PolygonOutside[] polygonOutside0 = PolygonCheckerUtil.createPolylgonOutside(//
				polyline3d1, //
				true,//
				monitorMulti);

		if (polygonOutside0 == null) {
			ErrorLog.println("TINTxtToSteepSlopeAction::process22"
					+ " null polygonOutside0");

			return;
		}

		// Progress measurement is handed back to this action once the polygons are built.
		monitorMulti.changeMeasureable(this);

		String msg = "TINTxtToSteepSlopeAction::process30" 
				+ " polygonOutside.length=" + polygonOutside0.length;
		
		Chk.wrt(msg);

		processSaveShp(dataSet, polygonOutside0, dirSave);
	}

	/**
	 * シェープファイルを保存する
	 * 
	 * @param dataSet
	 * @param polygonOutside
	 * @param dirSave
	 */
	private void processSaveShp(DataSet dataSet,
			PolygonOutside[] polygonOutside, File dirSave) {
		if (dirSave == null)
			return;

		String fileOpenTxtBodyName = StringUtil.getBodyName(dataSet.fileOpenTxt
				.getName());

		// The output takes the input's body name, so a.txt becomes a.shp in the chosen folder.
		File fileShp = new File(dirSave, fileOpenTxtBodyName + ".shp");

		String[] fieldName = new String[1];
		char[] fieldType = new char[1];
		int[] fieldSize = new int[1];
		int[] fieldDecimalCount = new int[1];
		int[] fieldByteCount = new int[1];
		int[] fieldOffset = new int[1];

		// The width of the ID field is the digit count of the polygon count plus one: 99 polygons
		// give "100", a width of 3, which fits IDs 1 to 99.
		String sizeText = Integer.toString(polygonOutside.length + 1);

		fieldName[0] = FIELD_NAME_ID;
		fieldType[0] = 'N';
		fieldSize[0] = sizeText.length();

		SHPData shpData = new SHPData(//
				15, //
				fileShp.getName(), //
				fileShp.getAbsolutePath(), //
				fieldName, //
				fieldType, //
				fieldSize, //
				fieldDecimalCount, //
				fieldByteCount, //
				fieldOffset,//
				null);

		for (int i = 0; i < polygonOutside.length; ++i) {

			SHPRecord shpRecord = shpData.createNewRecord();

			shpRecord.setAttributeInt(FIELD_NAME_ID, i + 1);

			Polyline3d polyline3d1 = polygonOutside[i].createPolyline3d();

			// Only the outer ring is reversed; the holes are added in the order they are given,
			// each as another part of the same record.
			polyline3d1.reverse();// 外周は左回り
			shpRecord.addElement(new SHPPolyline(polyline3d1, true, true, shpRecord));

			int insideSize = polygonOutside[i].getInsideSize();
			for (int ii = 0; ii < insideSize; ++ii) {
				Polyline3d polyline3d2 = polygonOutside[i].createInsidePolyline3d(ii);

				shpRecord.addElement(new SHPPolyline(polyline3d2, true, true, shpRecord));

			}

			shpData.addRecord(shpRecord);
			// After addRecord the size is this record's 1-based position, so the record number
			// matches the ID set above.
			shpRecord.setRecordNumber(shpData.size()); // numberあり
		}

		// Without a license the writer gets isDemo true, which the processDialog warning says
		// limits how much data is saved.
		boolean isDemo = !hasLicense;

		SHPWriteUtil.writeShpPoly(shpData.getFullName(), //
				shpData, //
				0, //
				-1, //
				false,//
				landReport, isDemo);

		return;
	}

}
