/*
 * Runs one of two menu operations after a modal dialog, pairing files with the same name (ignoring
 * case) in an "old" folder and a "new" folder. In point mode, each old text TIN is trimmed by
 * closed base-map polygons of the chosen class code, rounded and written as DXF. Its outline is
 * then traced and turned into clip loops, which pick the triangles of the matching new text TIN to
 * write as a second DXF. In TIN mode, the triangles of the two DXF files are pooled into one tile
 * and written as text. The dialog is built in processDialog and read by every process method, so
 * processDialog must run first.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dxf.TINDxfReader;
import ixdefen.file.dxf.TINDxfWriter;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipLoop;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * TINの差分と合併
 */
public class TINSubtractAction
	extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	/** メニュー文字列 */
	private static final String MENU_NAME =
		"TINの差分と合併";
	/** 1タイルの三角形数 */
	private static final int	TRIANGLE_PER_TILE = 30;
	/** 1タイルの点数 */
	private static final int	POINT_PER_TILE = 30;
	/**
	 * createOutlineTin drops traced loops with fewer vertices than this.
	 */
	private static final int	LIMIT_LOOP_COUNT = 10;

	/**
	 * Created lazily on the first processDialog and reused afterwards, so its settings persist
	 * between runs until initialize resets them.
	 */
	private TINSubtractDialog	tinSubtractDialog;
	/**
	 * Running number for check-info entries; reset at the start of process10, process20 and for
	 * each file in process11, and incremented only for clip loops that are kept.
	 */
	private int consecutive;

	/**
	 * コンストラクタ
	 */
	public TINSubtractAction(AppMediator appMediator)
	{
		super(MENU_NAME, appMediator);
	}

	/**
	 * Returns false only when the dialog is cancelled; the license state is recorded in hasLicense
	 * before the dialog is shown.
	 */
	@Override
	public boolean processDialog()
	{
		super.measureInitialize();

		//システムオプションのチェック
		boolean noLicense = false;
		if(!AppOpt.isLicenseOK()) {
			appMediator.showWarningDialog(MENU_NAME,
				"ライセンスが設定されていないので約80%のデータを出力します");
			// Both an unset license and a check-version license leave hasLicense false, which the
			// writers later receive as noLicense true.
			noLicense = true;
		} else if(AppOpt.isOptCheck()) {
			appMediator.showWarningDialog(MENU_NAME,
				"ライセンスはチェック版です。\n評価用として約80%のデータを出力します");
			noLicense = true;
		}
		//このActionにライセンスがあるか
		hasLicense = noLicense ? false : true;

		//親フレーム
		LandFrame	frame = appMediator.getLandFrame();
		//リストダイアログ
		if(tinSubtractDialog == null) {
			tinSubtractDialog = new TINSubtractDialog(MENU_NAME, appMediator);
			tinSubtractDialog.initialize();
			tinSubtractDialog.pack();
			tinSubtractDialog.setLocationToCenter(frame);
		} else {
			// A reused dialog is reinitialized but not re-packed or re-centred, so it keeps its
			// earlier size and position.
			tinSubtractDialog.initialize();
		}
		//ダイアログモーダル
		tinSubtractDialog.setVisible(true);

		//キャンセル
		if(!tinSubtractDialog.isOK())	return false;

		return true;
	}

	@Override
	public boolean process00(CheckInfo info, CheckInfo info2, GeoStateEdit stateEdit)
	{
		// hasLicense is inverted here, so every writer below gets true when no full license is
		// set.
		this.process01(info, !hasLicense);

		return true;
	}

	/**
	 * @param noLicense ライセンスがない場合は80%にする
	 */
	private void process01(CheckInfo info, boolean noLicense)
	{
		//元ファイル
		File[] sources = this.getFiles(tinSubtractDialog.getTxtOld());
		// Whichever mode is chosen, the old text folder must exist and contain files; otherwise
		// nothing runs, even in TIN mode, which reads the DXF folders instead.
		if((sources == null) || (sources.length == 0))	return;

		if(tinSubtractDialog.isProcess1())
			this.process10(info, noLicense);//点群の組み合わせ
		else	this.process20(info, noLicense);//TINの組み合わせ
	}

	/**
	 * @param noLicense ライセンスがない場合は80%にする
	 */
	private void process10(
		CheckInfo info,
		boolean noLicense)
	{
		//元ファイル
		File[] dirBase = this.getFiles(tinSubtractDialog.getTxtOld());
		if((dirBase == null) || (dirBase.length == 0))	return;
		//比較ファイル
		File[] dirComp = this.getFiles(tinSubtractDialog.getTxtNew());
		if((dirComp == null) || (dirComp.length == 0))	return;

		//基本図（計測対象）から作成した内周線・外周線
		TriPointClipLoop[] loopDm = null;
		// Null when the class code is outside 1..9999 or no polygon is found; loopDm then stays
		// null and process11 skips base-map trimming.
		Polyline3d[] polyDm = this.createOutlineDm(info);
		if(polyDm != null) {
			//基本図
			DMData[] dmArray = appMediator.getDmDataArray();
			if(dmArray != null) {
				// Union of all sheet rectangles, the same bounds createOutlineDm uses for its
				// network.
				Rect2d rect = new Rect2d();
				for(int i = 0; i < dmArray.length; i++)
					rect.expand(dmArray[i].getSheetRect());
				//基本図の内周線・外周線
				loopDm = new TriPointClipLoop[polyDm.length];
				// 0.01 when the level is centimetres, otherwise 0.001.
				double decimal = tinSubtractDialog.isLevelCenti() ? 0.01 : 0.001;
				for(int i = 0; i < polyDm.length; i++) {
					// The polygons from createOutlineDm have non-negative signed area, so one set
					// of flags fits all of them.
					loopDm[i] = new TriPointClipLoop(polyDm[i].size(),
						polyDm[i].getX(), polyDm[i].getY(), polyDm[i].getZ(),
						false, true, decimal, 1000, rect);
				}
			}
		}
		if(measureCanceled)	return;
		this.consecutive = 0;

		//処理
		measureCountAll = dirBase.length;
		for(int i = 0; i < dirBase.length; i++) {
			measureCountCurrent = i;
			String fileName = dirBase[i].getName();
			// The folder listing may contain other files and subfolders; only .txt names are
			// matched.
			if(!StringUtil.isSameExtension(fileName, "txt"))	continue;

			for(int j = 0; j < dirComp.length; j++) {
				// Every new-folder entry whose name matches is processed, so names differing only
				// in case each produce a separate run.
				if(fileName.compareToIgnoreCase(dirComp[j].getName()) == 0) {
					measureString0 = fileName;
					this.process11(dirBase[i], dirComp[j], fileName,
						loopDm, info, noLicense);
				}
				//キャンセル
				if(measureCanceled)	return;
			}
		}
	}

	/**
	 * 点群の組み合わせ
	 * @param noLicense ライセンスがない場合は80%にする
	 */
	private void process11(
		File			dirBase,
		File			dirComp,
		String			fileName,
		TriPointClipLoop[]	loopDm,
		CheckInfo		info,
		boolean			noLicense)
	{
		//小数点の桁上げ処理の精度
		double decimal = tinSubtractDialog.isLevelCenti() ? 0.01 : 0.001;

		//基本図作成時の点群
		TriPointTile tileBase = this.readTinTxt(dirBase);
		if(tileBase == null)	return;
		ArrayList<TriPoint>	baseList = tileBase.getTriPointList();
		if((baseList == null) || baseList.isEmpty())	return;
		// A shallow copy holding the same TriPoint objects, so the filtering below does not
		// replace the tile's own list.
		ArrayList<TriPoint> restBase = (ArrayList<TriPoint>)baseList.clone();
		//基本図の内周線・外周線の外の点を残す
		if(loopDm != null) {
			for(int i = 0; i < loopDm.length; i++) {
				// The loops are chained: each receives what the previous one returned, so a
				// triangle survives only if every base-map loop keeps it.
				if(restBase.isEmpty())	break;
				Object[] apexObj = restBase.toArray();
				for(int k = 0; k < apexObj.length; k++) {
					TriPoint base = (TriPoint)apexObj[k];
					loopDm[i].addTriPoint(base);
				}
				restBase = loopDm[i].getTriPointList();
			}
			// If every triangle was removed, no DXF and no new-file output are produced for this
			// name.
			if((restBase == null) || restBase.isEmpty())	return;
		}
		//オプション設定値に応じて小数点2位・3位で四捨五入
		ArrayList<TriPoint> pointList = this.roundDecimal(restBase);
		if(pointList == null)	return;
		//DXFファイルに出力
		//	点列ができている場合だけDXFを出力する
		this.writeDxfFile(pointList, tinSubtractDialog.getDxfOld(),
			StringUtil.getBodyName(fileName), noLicense);

		//基本図作成時の点群から外周線・内周線を作成
		Polyline3d[] polyline3d = this.createOutlineTin(pointList, decimal, info);
		if(polyline3d == null)	return;
		Chk.wrt("TINSubtractAction::process11 " + dirBase.getName() +
			" polyline3d.length=" + polyline3d.length);

		//基本図作成時の点群から変化領域検索用オブジェクトを作成
		TriPointClipLoop[] loopBase = new TriPointClipLoop[polyline3d.length];
		Rect2d wholeRect = (Rect2d)tileBase.getWholeRect2d().clone();
		boolean reversed = false;	//内周線を反転したか
		this.consecutive = 0;
		for(int i = 0; i < polyline3d.length; i++) {
			// createOutlineTin reverses every loop, so a non-positive area marks an inner loop.
			// That loop is reversed again to positive area and flagged to keep the triangles
			// inside it.
			boolean leaveInside = !(polyline3d[i].getArea2D() > 0.0);
			if(leaveInside) { polyline3d[i].reverse(); reversed = true; }
			loopBase[i] = new TriPointClipLoop(polyline3d[i].size(),
				polyline3d[i].getX(), polyline3d[i].getY(), polyline3d[i].getZ(),
				leaveInside, false, decimal, 1000, wholeRect);
			// Loops with no tile are nulled and skipped by both filter passes below.
			if(!loopBase[i].hasTriPointTile()) {
				loopBase[i] = null;
				continue;
			}
			consecutive++;
			info.addInfo(consecutive, "参照TINの" +
				(leaveInside ? "内周線" : "外周線") + " " + fileName +
				" 頂点数=" + polyline3d[i].size(),
				polyline3d[i], polyline3d[i].getFirstPoint(), polyline3d[i]);
			if(measureCanceled)	return;
		}

		//比較測量図作成時の点群
		TriPointTile tileComp = this.readTinTxt(dirComp);
		if(tileComp == null)	return;
		ArrayList<TriPoint>	compList = tileComp.getTriPointList();
		if((compList == null) || compList.isEmpty())	return;
		ArrayList<TriPoint> restComp = (ArrayList<TriPoint>)compList.clone();

		//参照TINの外周線で点を絞り込む
		for(int i = 0; i < loopBase.length; i++) {
			if(restComp.isEmpty())	break;
			if((loopBase[i] == null) || loopBase[i].isLeaveInside())	continue;
			Object[] apexObj = restComp.toArray();
			for(int k = 0; k < apexObj.length; k++) {
				TriPoint comp = (TriPoint)apexObj[k];
				loopBase[i].addTriPoint(comp);
			}
			restComp = loopBase[i].getTriPointList();
		}

		//内周線で残った点を追加
		if(reversed) {
			for(int i = 0; i < loopBase.length; i++) {
				if((loopBase[i] == null) || !loopBase[i].isLeaveInside())	continue;
				Object[] apexObj = compList.toArray();
				for(int k = 0; k < apexObj.length; k++) {
					TriPoint comp = (TriPoint)apexObj[k];
					loopBase[i].addTriPoint(comp);
				}
				ArrayList<TriPoint> leave = loopBase[i].getTriPointList();
				if((leave == null) || leave.isEmpty())	continue;
				restComp.addAll(leave);
			}
		}

		// restComp can be null if a loop returned no list.
		if((restComp == null) || restComp.isEmpty())	return;
		//残った点を出力
		this.writeDxfFile(restComp, tinSubtractDialog.getDxfNew(),
			StringUtil.getBodyName(fileName), noLicense);
	}

	/**
	 * TINの組み合わせ
	 * @param noLicense ライセンスがない場合は80%にする
	 */
	private void process20(
		CheckInfo info,
		boolean noLicense)
	{
		//変更前TIN
		File[] dirBase = this.getFiles(tinSubtractDialog.getDxfOld());
		if((dirBase == null) || (dirBase.length == 0))	return;
		//変更後TIN
		File[] dirComp = this.getFiles(tinSubtractDialog.getDxfNew());
		if((dirComp == null) || (dirComp.length == 0))	return;

		this.consecutive = 0;
		//処理
		measureCountAll = dirBase.length;
		for(int i = 0; i < dirBase.length; i++) {
			measureCountCurrent = i;
			String fileName = dirBase[i].getName();
			// Only .dxf entries are paired; the comparison ignores case as in process10.
			if(!StringUtil.isSameExtension(fileName, "dxf"))	continue;

			for(int j = 0; j < dirComp.length; j++) {
				if(fileName.compareToIgnoreCase(dirComp[j].getName()) == 0) {
					measureString0 = fileName;
					this.process21(dirBase[i], dirComp[j], fileName, info, noLicense);
				}
			}
			//キャンセル
			if(measureCanceled)	return;
		}
	}

	/**
	 * TINの組み合わせ
	 * @param noLicense ライセンスがない場合は80%にする
	 */
	private void process21(
		File			dirBase,
		File			dirComp,
		String			fileName,
		CheckInfo		info,
		boolean			noLicense)
	{
		//変更前
		TriPointTile tileBase = this.readTinDxf(dirBase);
		if(tileBase == null)	return;
		//変更後
		TriPointTile tileComp = this.readTinDxf(dirComp);
		if(tileComp == null)	return;

		//リスト
		ArrayList<TriPoint> baseList = tileBase.getTriPointList();
		ArrayList<TriPoint> compList = tileComp.getTriPointList();
		// The sum of both counts is used as the capacity of the merged tile.
		int countBase = baseList.size();
		int countComp = compList.size();
		Object[] baseObj = baseList.toArray();
		Object[] compObj = compList.toArray();
		//合併TIN
		Rect2d rect2d = new Rect2d();
		// The merged tile covers the union of both inputs' extents, so triangles from either file
		// fall inside it.
		rect2d.expand(tileBase.getRect3d());
		rect2d.expand(tileComp.getRect3d());
		TriPointTile mergedTile = new TriPointTile(rect2d,
			countBase + countComp, TRIANGLE_PER_TILE);
		//変更前TINの三角形を組み込む
		for(int i = 0; i < baseObj.length; i++) {
			TriPoint base = (TriPoint)baseObj[i];
			// Slope types 36 and 37 are left out of the merge, as in createOutlineTin.
			switch(base.getTypeSlope()) {
			case 36:
			case 37:
			continue;//種別36・37は除く
			default:	break;
			}
			double x0 = base.apex0.x;
			double y0 = base.apex0.y;
			double z0 = base.apex0.z;
			double x1 = base.apex1.x;
			double y1 = base.apex1.y;
			double z1 = base.apex1.z;
			double x2 = base.apex2.x;
			double y2 = base.apex2.y;
			double z2 = base.apex2.z;
			// Triangles whose computed area is zero or negative are not added, which drops
			// degenerate ones.
			if(Geom2d.getArea(x0, y0, x1, y1, x2, y2) > 0.0)
				mergedTile.addTriangle(x0, y0, z0, x1, y1, z1, x2, y2, z2);
		}
		//変更後TINの三角形を組み込む
		for(int i = 0; i < compObj.length; i++) {
			TriPoint comp = (TriPoint)compObj[i];
			switch(comp.getTypeSlope()) {
			case 36:
			case 37:
			continue;//種別36・37は除く
			default:	break;
			}
			double x0 = comp.apex0.x;
			double y0 = comp.apex0.y;
			double z0 = comp.apex0.z;
			double x1 = comp.apex1.x;
			double y1 = comp.apex1.y;
			double z1 = comp.apex1.z;
			double x2 = comp.apex2.x;
			double y2 = comp.apex2.y;
			double z2 = comp.apex2.z;
			if(Geom2d.getArea(x0, y0, x1, y1, x2, y2) > 0.0)
				mergedTile.addTriangle(x0, y0, z0, x1, y1, z1, x2, y2, z2);
		}
		//TXTファイルに出力
		this.writeTxtFile(mergedTile.getTriPointList(),
			StringUtil.getBodyName(fileName), noLicense);
	}

	/**
	 * フォルダ内のファイル
	 */
	private File[] getFiles(String path)
	{
		LandReport report = appMediator.getLandReport();

		// An empty path returns null without a warning; the other failures below each show a
		// warning.
		if((path == null) || (path.length() == 0))	return null;
		File dir = new File(path);
		if(!dir.exists()) {
			appMediator.showWarningDialog("フォルダ[" + path + "]がありません");
			return null;
		}
		if(!dir.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + path + "]はフォルダではありません");
			return null;
		}
		//ファイルリスト
		File[] file = dir.listFiles();
		// listFiles returns null on an I/O error, which is handled the same as an empty folder.
		if((file == null) || (file.length == 0)) {
			appMediator.showWarningDialog("フォルダ[" + path + "]にファイルがありません");
			return null;
		}

		return file;
	}

	/**
	 * TINテキストファイルの読込
	 */
	private TriPointTile readTinTxt(File file)
	{
		LandReport report = appMediator.getLandReport();

		TINTxtReader reader = new TINTxtReader();
		if(!reader.readTxtFile(file.getAbsolutePath(), true, report)) {
			Chk.wrt("TINSubtractAction::readTinTxt fail " + file.getAbsolutePath());
			return null;
		}
		// A file that parses but holds no triangles is treated as a failure, so callers see null.
		if(reader.getCount() <= 0) {
			Chk.wrt("TINSubtractAction::readTinTxt empty " + file.getAbsolutePath());
			return null;
		}

		return reader.createTriPointTile();
	}

	/**
	 * TIN DXFファイルの読込
	 */
	private TriPointTile readTinDxf(File file)
	{
		LandReport report = appMediator.getLandReport();

		TINDxfReader	reader = new TINDxfReader();
		if(!reader.readDxfFile(file.getAbsolutePath(), true, report)) {
			Chk.wrt("TINSubtractAction::readTinDxf fail " + file.getAbsolutePath());
			return null;
		}
		if(reader.getCount() <= 0) {
			Chk.wrt("TINSubtractAction::readTinDxf empty " + file.getAbsolutePath());
			return null;
		}

		return reader.createTriPointTile();
	}

	/**
	 * @param decimal 小数点位置
	 */
	private Polyline3d[] createOutlineTin(
		ArrayList<TriPoint> pointList,
		double decimal,
		CheckInfo info)
	{
		LandReport report = appMediator.getLandReport();

		//リストを配列にして外接矩形
		int pointCount = pointList.size();
		if(pointCount == 0) {
			report.report(Reportable.WARNING, "TINの三角ポリゴンデータがありません");
			return null;
		}
		Object[] apexObj = pointList.toArray();
		Rect2d rect2d = new Rect2d();
		for(int i = 0; i < apexObj.length; i++)
			rect2d.expand((TriPoint)apexObj[i]);

		//網のインスタンス
		NetWork net = new NetWork(rect2d, pointCount * 3, POINT_PER_TILE);

		//三角を追加
		for(int i = 0; i < pointCount; i++) {
			TriPoint base = (TriPoint)apexObj[i];
			int type = base.getTypeSlope();
			switch(type) {
			case 36:
			case 37:
			continue;//種別36・37は除く
			default:		break;
			}
			// Vertices are rounded with the same step as roundDecimal, so vertices that agree to
			// that step coincide in the network when edges are joined.
			double x0 = Geom1d.roundDecimal(base.apex0.x, decimal);
			double y0 = Geom1d.roundDecimal(base.apex0.y, decimal);
			double z0 = Geom1d.roundDecimal(base.apex0.z, decimal);
			double x1 = Geom1d.roundDecimal(base.apex1.x, decimal);
			double y1 = Geom1d.roundDecimal(base.apex1.y, decimal);
			double z1 = Geom1d.roundDecimal(base.apex1.z, decimal);
			double x2 = Geom1d.roundDecimal(base.apex2.x, decimal);
			double y2 = Geom1d.roundDecimal(base.apex2.y, decimal);
			double z2 = Geom1d.roundDecimal(base.apex2.z, decimal);
			if(Geom2d.getArea(x0, y0, x1, y1, x2, y2) > 0.0)
				net.addTriangle(x0, y0, z0, x1, y1, z1, x2, y2, z2);
		}
		ArrayList<Polyline3d> outList =
			(ArrayList<Polyline3d>)net.createOutline();
		if(outList == null) {
			report.report(Reportable.WARNING, "外周・内周線が作成できませんでした");
			return null;
		}

		int count = outList.size();
		ArrayList<Polyline3d> okList =
			new ArrayList<Polyline3d>(count);
		for(int i = 0; i < count; i++) {
			Polyline3d base = outList.get(i);
			if(base.size() < LIMIT_LOOP_COUNT)	continue;//頂点数が制限未満のポリゴンは除く
			double area = base.getArea2D();
			// Both signs are reversed, so each kept loop ends with the opposite sign to the one
			// createOutline gave, and zero-area loops are dropped. process11 relies on this sign
			// to tell inner loops from outer ones.
			if(area < 0.0)		//外周線
				{ base.reverse(); okList.add(base); }
			else if(area > 0.0)	//内周線
				{ base.reverse(); okList.add(base); }
		}
		count = okList.size();
		if(count == 0) {
			report.report(Reportable.WARNING, "外周・内周線が作成できませんでした");
			return null;
		}
		Polyline3d[] polyline3d = new Polyline3d[count];
		for(int i = 0; i < count; i++)
			polyline3d[i] = okList.get(i);

		return polyline3d;
	}

	/**
	 * ダイアログの地物分類コードの基本図ポリゴン
	 */
	private Polyline3d[] createOutlineDm(CheckInfo info)
	{
		LandReport report = appMediator.getLandReport();
		int classCode = tinSubtractDialog.getClassCode();
		// Codes outside 1..9999 mean no base-map polygon is wanted.
		if((classCode <= 0) || 9999 < classCode)	return null;

		//基本図
		DMData[] dmArray = appMediator.getDmDataArray();
		if(dmArray == null)	return null;

		//外接矩形
		Rect2d rect2d = new Rect2d();
		for(int i = 0; i < dmArray.length; i++)
			rect2d.expand(dmArray[i].getSheetRect());
		//網のインスタンス
		NetWork net = new NetWork(rect2d, 1000, POINT_PER_TILE);//1000=仮の線要素数
		//1製図地物1ポリゴン
		ArrayList<Polyline3d> polyList = new ArrayList<Polyline3d>(100);
		//ファイル
		for(int i = 0; i < dmArray.length; i++) {
			//ポリライン
			DMPolyline[] dmPolyline = dmArray[i].getDmPolylineArray();
			if(dmPolyline == null)	continue;
			for(int k = 0; k < dmPolyline.length; k++) {
				//種類コード
				int code = dmPolyline[k].getClassCode();
				if(code == classCode) {
					// Closed polylines are used as polygons directly; open ones go into the
					// network so that path tracing can join them into closed rings.
					if(dmPolyline[k].isClosed()) {	//経路追跡前に閉領域を登録
						polyList.add(new Polyline3d(dmPolyline[k].getCount(),
							dmPolyline[k].getX(), dmPolyline[k].getY(), dmPolyline[k].getZ()));
					} else {
						//ラインを追加
						net.addLink(dmPolyline[k].getCount(),
							dmPolyline[k].getX(), dmPolyline[k].getY(), dmPolyline[k].getZ(),
							dmPolyline[k]);
					}
				}
			}
		}
		//経路から閉じたポリゴンを追加
		int linkCount = net.getLinkCount();
		if(linkCount > 0) {
			ArrayList<NetPath> netPathList = new ArrayList<NetPath>(1000);//1000=仮の経路数
			int	polyCount = net.getAllPath(netPathList);
			for(int i = 0; i < polyCount; i++) {
				NetPath netPath = netPathList.get(i);
				Polyline3d poly3d = netPath.createPolyline3d();
				// Only traced paths that close on themselves become polygons.
				if(poly3d.isClosed())
					polyList.add(poly3d);
			}
		}

		//リスト→配列
		int count = polyList.size();
		if(count == 0)	return null;
		Polyline3d[] polyline = new Polyline3d[count];
		for(int i = 0; i < count; i++) {
			polyline[i] = polyList.get(i);
			// Negative-area polygons are reversed, so every returned polygon has non-negative
			// signed area.
			if(polyline[i].getArea2D() < 0.0)	polyline[i].reverse();
			// Entries are numbered from 1 in list order, separately from consecutive.
			if(info != null)
				info.addInfo(i + 1, "分類コード=" + classCode + "のポリゴン", polyline[i], polyline[i].getFirstPoint());
		}

		return polyline;
	}

	/**
	 * @param dir 保存フォルダ
	 * @param fileName ファイル名
	 * @param noLicense ライセンスがない場合は80%にする
	 */
	private void writeDxfFile(
		ArrayList<TriPoint> pointList,
		String dir,
		String fileName,
		boolean noLicense)
	{
		LandReport report = appMediator.getLandReport();
		int count = pointList.size();
		// An empty list writes no file and reports nothing.
		if(count == 0)	return;
		File file = new File(dir, fileName + ".dxf");
		TINDxfWriter writer = new TINDxfWriter(count);
		Object[] apexObj = pointList.toArray();
		for(int i = 0; i < apexObj.length; i++)
			writer.addTriPoint((TriPoint)apexObj[i]);

		// Only success is reported here; a failed write leaves any message to the writer.
		if(writer.writeDxfFile(file.getAbsolutePath(), 1, true, null, report, noLicense))
			report.report(Reportable.GOODNEWS, "保存 : " + file.getAbsolutePath());
	}

	/**
	 * @param fileName ファイル名
	 * @param noLicense ライセンスがない場合は80%にする
	 */
	private void writeTxtFile(
		ArrayList<TriPoint> pointList,
		String fileName,
		boolean noLicense)
	{
		LandReport report = appMediator.getLandReport();
		int count = pointList.size();
		if(count == 0)	return;
		// The output folder comes from the dialog, not from a parameter as in writeDxfFile.
		String folder = tinSubtractDialog.getTxtMerged();
		File file = new File(folder, fileName + ".txt");
		TINTxtWriter writer = new TINTxtWriter(pointList);

		if(writer.writeTxtFile(
			file.getAbsolutePath(), true, false, report, noLicense))
			report.report(Reportable.GOODNEWS, "保存 : " + file.getAbsolutePath());
	}

	/**
	 * 小数点位数
	 */
	private ArrayList<TriPoint> roundDecimal(ArrayList<TriPoint> pointList)
	{
		// An empty input returns null, which process11 treats as nothing to write.
		if(pointList.isEmpty())	return null;
		ArrayList<TriPoint> ret;
		double decimal = tinSubtractDialog.isLevelCenti() ? 0.01 : 0.001;
		Object[] apexObj = pointList.toArray();
		ret = new ArrayList<TriPoint>(apexObj.length);
		for(int i = 0; i < apexObj.length; i++) {
			TriPoint base = (TriPoint)apexObj[i];
			double x0 = Geom1d.roundDecimal(base.apex0.x, decimal);
			double y0 = Geom1d.roundDecimal(base.apex0.y, decimal);
			double z0 = Geom1d.roundDecimal(base.apex0.z, decimal);
			double x1 = Geom1d.roundDecimal(base.apex1.x, decimal);
			double y1 = Geom1d.roundDecimal(base.apex1.y, decimal);
			double z1 = Geom1d.roundDecimal(base.apex1.z, decimal);
			double x2 = Geom1d.roundDecimal(base.apex2.x, decimal);
			double y2 = Geom1d.roundDecimal(base.apex2.y, decimal);
			double z2 = Geom1d.roundDecimal(base.apex2.z, decimal);
			// Triangles that collapse when rounded are dropped. For example, with a step of 0.001,
			// the vertices (0,0), (0.0004,0) and (0,0.0004) all round to (0,0), giving an area of
			// 0.
			if(Geom2d.getArea(x0, y0, x1, y1, x2, y2) > 0.0) {
				ret.add(new TriPoint(new Point3d(x0, y0, z0),
					new Point3d(x1, y1, z1), new Point3d(x2, y2, z2)));
			}
		}
		// Returns null rather than an empty list when every triangle collapsed.
		if(ret.isEmpty())	return null;
		return ret;
	}
}
