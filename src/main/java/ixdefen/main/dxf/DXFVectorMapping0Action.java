/*
 * Drapes the 2D entities of a loaded DXF data set onto chosen TIN tiles and LOD terrain, then
 * loads the result as a new DXF data set. processDialog shows a reused modal dialog that picks the
 * terrain sources and the entity kinds. process00 gathers the chosen sources, registers this
 * action as the polyline destination of each tile, and walks every displayed layer. For each
 * polyline, the pieces that come back arrive through addPolyline into a shared list that exists
 * only during that layer's polyline pass; they are joined, turned to run the same way as the
 * source, and added to a matching output layer. Each point gets one output point for every source
 * that yields an elevation at it.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.lod.LODMediator0;
import ixdefen.main.lod.LODMediator1;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * Acts as the PolylineProcessable callback target for both the TIN tiles and the LOD mediators, so
 * intersection results flow back into this object rather than being returned.
 */
public class DXFVectorMapping0Action extends WelraTroAction implements PolylineProcessable {

	private static final long		serialVersionUID = 1L;
	private static final String		MENU_NAME = "ベクトルマッピング(dxf)";
	private static final String		FILE_NAME = "ベクトルマッピング.dxf";

	/**
	 * Source data; its layers, extent and file location define the output data set.
	 */
	private DXFData		dxfData2D;
	/**
	 * Created on first use and kept, so checkbox choices carry over between runs.
	 */
	private DXFVectorMapping0Dialog	dxfVectorMapping0Dialog;
	/**
	 * Collects polyline pieces delivered to addPolyline; non-null only inside processLayer's
	 * polyline pass and reset to null after each run.
	 */
	private ArrayList	arrayListPolyline3d_private;

	public DXFVectorMapping0Action(DXFData dxfData_p, AppMediator appMediator_p) {
		super(MENU_NAME, appMediator_p);

		dxfData2D = dxfData_p;
	}
	@Override
	public boolean processDialog() {
		// 選択肢が無い場合
		if (appMediator.hasMapTin(0) || appMediator.hasMapTin(1) || appMediator.hasMapTin(2)
		        || appMediator.getLodMediator1() != null) {
		} else {
			// Reached when none of TIN 0, 1 or 2 is loaded and there is no LOD mediator, so the
			// dialog would offer nothing to refer to.
			OkHelpDialog.showDialog(menuName, "参照するTINデータ等がありません", DXFVectorMapping0Action.class.getSimpleName(), appMediator.getLandFrame());
			return false;
		}

		boolean contentsPolyline = dxfData2D.hasPolyline();
		boolean contentsPoint = dxfData2D.hasPoint();
		LandFrame landFrame = appMediator.getLandFrame();
		// Packing and centring happen only on first creation; every showing still calls
		// initialize, which re-enables the choices that are currently available and resets the OK
		// flag.
		if (dxfVectorMapping0Dialog == null) {
			dxfVectorMapping0Dialog = new DXFVectorMapping0Dialog(MENU_NAME, appMediator);
			dxfVectorMapping0Dialog.initialize(contentsPolyline, contentsPoint);
			dxfVectorMapping0Dialog.pack();
			dxfVectorMapping0Dialog.setLocationToCenter(landFrame);
		} else	{
			dxfVectorMapping0Dialog.initialize(contentsPolyline, contentsPoint);
		}
		dxfVectorMapping0Dialog.setVisible(true);
		// setVisible blocks because the dialog is modal, so isOK here reflects the button the user
		// pressed; a close via the window frame also counts as not OK.
		if (dxfVectorMapping0Dialog.isOK() == false)	{
			return false;
		}

		return true;
	}
	@Override
	public boolean process00(CheckInfo checkInfo_p, CheckInfo checkInfoOther_p, Rect3d rect3dArea_p) {
		process01(checkInfo_p, checkInfoOther_p, rect3dArea_p);
		return true;
	}
	public void process01(CheckInfo checkInfo_p, CheckInfo checkInfoOther_p, Rect3d rect3dArea_p) {
		try {
			prepareAndProcess();
		} finally {
			// Clears the shared list even when processing throws, so a stray callback cannot
			// append to a list left over from an earlier run.
			arrayListPolyline3d_private = null;
		} // try - finally
	} // process01()
	private void prepareAndProcess() {
		TriPointTile                tpTileArray[] = new TriPointTile[3];
		if (dxfVectorMapping0Dialog.isReferTin0())	tpTileArray[0] = appMediator.getTriPointTile(0);
		if (dxfVectorMapping0Dialog.isReferTin1())	tpTileArray[1] = appMediator.getTriPointTile(1);
		if (dxfVectorMapping0Dialog.isReferTin2())	tpTileArray[2] = appMediator.getTriPointTile(2);
		// LOD terrain is used only if its box is checked, an LOD TIN is present and a level-0
		// mediator exists; otherwise it stays null and is skipped later.
		LODMediator1                lodMediator1_p[] = null;
		if (dxfVectorMapping0Dialog.isReferLod0() && appMediator.hasLodTin()) {
			LODMediator0 lodMediator0 = appMediator.getLodMediator0();
			if (lodMediator0 != null) {
				lodMediator1_p = lodMediator0.getLodMediator1();
			}
		} // if
		// All three tile slots stay null for unchecked boxes, so this stops when the user
		// unchecked every available source.
		if (tpTileArray[0] == null
				&& tpTileArray[1] == null
				&& tpTileArray[2] == null
				&& lodMediator1_p == null)	{
			ErrorLog.println("DXFVectorMapping0Action::process01 no tin data");
			return;
		}

		processTiles(tpTileArray, lodMediator1_p);
	} // prepareAndProcess()
	private void processTiles(TriPointTile tpTileArray[], LODMediator1 lodMediator1_p[]) {
		// TinTileを構成するタイルに登録する／タイルからの三角形の交点をこのクラスで処理する
		for (int ii=0; ii < tpTileArray.length; ii++) {
			if (tpTileArray[ii] != null) {
				// Tiles send their intersection polylines to this destination during
				// processTo3DMulti; unregistering in finally keeps shared tiles from calling back
				// into this action after the run ends.
				tpTileArray[ii].set3DPolylineDestination(this);
			}
		} // for
		try {
			processLayers(tpTileArray, lodMediator1_p);
		} finally {
			// TinTileを構成するタイルに登録を破棄する
			for (int ii=0; ii < tpTileArray.length; ii++) {
				if (tpTileArray[ii] != null) {
					tpTileArray[ii].set3DPolylineDestination(null);
				}
			}
		} // try - finally
	} // processTiles(TriPointTile tpTileArray[])
	private void processLayers(TriPointTile tpTileArray[], LODMediator1 lodMediator1_p[]) {
		// 書出すDXFファイルを用意(.dxfファイルを決める)
		// 処理対象のDXFファイルにあるレイヤーと同じレイヤーに作るので処理対象の全体のレイヤーを取得
		DXFLayer dxfLayerArray[] = dxfData2D.getDxfLayer();
		// Without layers there is nowhere to place output entities, so only a warning is reported.
		if (dxfLayerArray == null) {
			landReport.report(Reportable.WARNING, dxfData2D.getFileName() +" レイヤーが定義されていません");
			return;
		}

		String dxfFileNameString = dxfData2D.getFullName();

		// 処理対象のＤＸＦファイルと同じ扱い(xyzの範囲や種類)にするためにDXFData dxfDataOut_pを作成する
		File fileNew = new File(new File(dxfFileNameString).getParentFile(), FILE_NAME);						// ファイルが無くても構わない
		// Cloned so that later changes to the output extent do not alter the source data's
		// rectangle.
		Rect3d rect3d = (Rect3d)dxfData2D.getDataRect().clone();	// 境界の範囲はdxfData2Dと同じとする
		DXFData dxfDataOut_p = new DXFData(rect3d, fileNew.getName(), fileNew.getAbsolutePath());

		// 処理対象のＤＸＦファイルのレイヤーを一つずつ調べて、レイヤーごとにdxfDataOut_pに作成する
		int countNumberAll = 0;
		for (int ii = 0; ii < dxfLayerArray.length; ii++) {
			// ii still advances over hidden layers, so the layer counter in the progress text
			// counts all layers, e.g. "3 / 5 レイヤ roads".
			if (dxfLayerArray[ii].isDisplayLayer() == false)	continue;	// 表示されていないレイヤーは処理しない
			
			measureString0 = (ii + 1) + " / " + dxfLayerArray.length + " レイヤ " + dxfLayerArray[ii].getLayerName();

			DXFLayer templateDXFLayer = dxfLayerArray[ii];
			// レイヤーを作成
			DXFLayer tempDXFLayer = dxfDataOut_p.addLayer(templateDXFLayer.getLayerName(), templateDXFLayer.getColorNumber(), templateDXFLayer.getStandardFlag70());
			int countNumber = processLayer(dxfLayerArray[ii], tpTileArray, lodMediator1_p, tempDXFLayer);
			countNumberAll += countNumber;
		}

		// When nothing was produced, no data set is loaded and no total is reported.
		if (dxfDataOut_p.hasEntity() == false)	{
		} else	{
			// 作成したDXFデータを読み込む
			DXFReadAction.process5(dxfDataOut_p, MENU_NAME, false, false, false, 0.0, null, true, appMediator);
			landReport.report(Reportable.REPORT, "発生したエンティティの総数=" + countNumberAll);
		}
	}
	private int processLayer(DXFLayer dxfLayer_p, TriPointTile tpTileArray[], LODMediator1 lodMediator1_p[], DXFLayer tempDXFLayer) {
		// 複数のポリラインが連続している場合に長い一本の線にする処理をするが、
		// 起動のたびにarrayListPolyline3d_privateを新しくしておく
		arrayListPolyline3d_private = new ArrayList();

		int countNumber = 0;	// TempDXFLayer上の図形の数を返す
		
		if (dxfVectorMapping0Dialog.isEntityPolyline())	{
			// ポリラインについての処理
			try	{
				int countNumberAll = dxfLayer_p.getCountPolyline();
				measureCountAll = countNumberAll;
				for (int index = 0; index < countNumberAll; index++) {
					measureCountCurrent = index;
					DXFPolyline dxfPolyline = dxfLayer_p.getPolyline(index);
					
					// 先ずはarrayListPolyline3d_privateに現在のポリラインの交点をTinTileに問い合せて溜める
					arrayListPolyline3d_private.clear();
					for (int ii=0; ii < tpTileArray.length; ii++) {
						if (tpTileArray[ii] != null) {
							// The null object argument means pieces arrive through addPolyline via
							// the destination registered in processTiles.
							tpTileArray[ii].processTo3DMulti(dxfPolyline.getCount(), dxfPolyline.getX(), dxfPolyline.getY(), null);
						}
					}
					if (lodMediator1_p != null) {
						for (int ii=0; ii < lodMediator1_p.length; ii++) {
							// LOD mediators take this action directly as the target, so their
							// pieces land in the same list as the tile pieces.
							lodMediator1_p[ii].processSection(dxfPolyline.getCount(), dxfPolyline.getX(), dxfPolyline.getY(), this);
						}
					}
					
					if (arrayListPolyline3d_private.isEmpty() == false) {
						Polyline3d polyline3d_a[] = Polyline3dUtil.systemArraycopy(arrayListPolyline3d_private);
						// 複数のポリラインが連続している場合に連続した一つのポリラインにする
						polyline3d_a = Polyline3dUtil.getConnectPolyline3d(polyline3d_a);

						// 元のポリラインと向きが違う場合は逆順にしておく
						for (int ii = 0; ii < polyline3d_a.length; ii++) {
							// Joined pieces may run opposite to the source vertices; reversing
							// keeps the output in the source's drawing direction.
							if (Polyline3dUtil.isSameOrder(polyline3d_a[ii], dxfPolyline.getCount(), dxfPolyline.getX(), dxfPolyline.getY()) == false) {
								polyline3d_a[ii].reverse();
							}
						}
						// 閉じているかどうかを引き継いでDXFPolylineを作成してレイヤーに追加する
						for (int ii = 0; ii < polyline3d_a.length; ii++) {
							// The closed flag comes from the joined piece, not from the source,
							// while colour and the group-30 value are copied from the source
							// polyline.
							DXFPolyline dxfPolylineChanged = new DXFPolyline(polyline3d_a[ii], true, polyline3d_a[ii].isClosed(), dxfPolyline.getColorNumber(), dxfPolyline.getValue30());
							tempDXFLayer.addPolyline(dxfPolylineChanged);
						}
					}
				} // for
			}
			finally	{
				arrayListPolyline3d_private = null;
			} // try - finally
		} // if 

		if (dxfVectorMapping0Dialog.isEntityPoint())	{
			// ポイントについての処理
			DXFPoint[] dxfPointArray = dxfLayer_p.getPointArray();
			// A layer without points returns the count gathered so far.
			if (dxfPointArray == null)	{
				// ポイントがない場合はreturn
				return countNumber;
			}

			// One reusable point: x and y are set per source point, and a successful lookup fills
			// z, so every hit is copied before the next lookup overwrites it.
			Point3d point3d = new Point3d();
			
			// dxfPointArrayの各Pointの標高を参照するTINから求める
			ArrayList pointArrayList = new ArrayList();
			for (int ii = 0; ii < dxfPointArray.length; ii++) {
				point3d.x = dxfPointArray[ii].getCoordX();
				point3d.y = dxfPointArray[ii].getCoordY();
				pointArrayList.clear();
				for (int ij=0; ij < tpTileArray.length; ij++) {
					if (tpTileArray[ij] != null) {
						// Every source that gives an elevation adds its own point, so a point
						// lying over both TIN0 and TIN1 yields two output points, each counted.
						if (tpTileArray[ij].getElevationOnTin(point3d)) {
							pointArrayList.add(new Point3d(point3d.x, point3d.y, point3d.z));
						}
					} 
				}
				if (lodMediator1_p != null) {
					for (int ij=0; ij < lodMediator1_p.length; ij++) {
						if (lodMediator1_p[ij].getAltitude(point3d, true)) {
							pointArrayList.add(new Point3d(point3d.x, point3d.y, point3d.z));
						}
					}
				} // if
				
				// ポイントが複数の場合がある
				if (pointArrayList.isEmpty() == false)	{
					Point3d[] point3d_a = Point3dUtil.systemArraycopy(pointArrayList);
					for (int ij = 0; ij < point3d_a.length; ij++) {
						tempDXFLayer.addPoint(point3d_a[ij].x, point3d_a[ij].y, point3d_a[ij].z, null);
						// countNumber is raised only here, once per output point.
						countNumber++;
					}
				}
			} // for Point
		} // if
		
		return countNumber;
	} // processLayer()

	/**
	 * Pieces with fewer than 2 vertices are dropped, because they cannot form a line.
	 */
	@Override
	public void addPolyline(Polyline3d polyline_p, Object object_p) {
		// 複数のポリラインが連続している場合に連続した一つのポリラインにするために配列に蓄積する
		if (polyline_p.size() >= 2)	{
			arrayListPolyline3d_private.add(polyline_p);
		}
	} // addPolyline()
} // class DXFVectorMapping0Action
