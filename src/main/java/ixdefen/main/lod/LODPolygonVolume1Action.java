/*
 * Computes the volume between a reference surface over a selected polygon and the TIN terrain held
 * in LOD data, by sampling a regular grid inside the polygon. actionPerformed first checks that a
 * polygon is selected and that some LODMediator1 has a TIN. It then derives Z statistics from the
 * polygon to fill the dialog, and only after the user confirms does it pass the cloned polygon to
 * a background thread. That thread runs process0, which sets the wait cursor and starts the
 * monitor, then process1, which creates the CheckInfo lists that process2 fills and passes them to
 * the mediator. process2 reads its settings from the dialog field, so that dialog must already
 * have been shown and confirmed.
 */
package ixdefen.main.lod;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.MemoryUtil;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class LODPolygonVolume1Action extends MeasurableAction {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "ポリゴン内の体積計算";
	/**
	 * Number of decimals used by Fmt.fmt for elevation differences, volumes and areas in the
	 * report.
	 */
	private static final int DECIMAL_PLACE = 3;

	private AppMediator appMediator;

	/**
	 * Created on the first run and reused afterwards; process2 reads the pitch, altitude and
	 * display options from it on the worker thread.
	 */
	private LODPolygonVolume1Dialog lodPolygonVolume1Dialog;

	/**
	 * コンストラクタ
	 *
	 * @param appMediator AppMediator
	 */
	public LODPolygonVolume1Action(final AppMediator appMediator) {
		super(MENU_NAME+"...");

		this.appMediator=appMediator;
	}

	/**
	 * アクション呼び出し
	 */
	@Override
	public void actionPerformed(final ActionEvent ae) {

		super.measureInitialize();

		Polyline3d polygon=appMediator.getSelectManager().getSelectedPolygon(MENU_NAME,false);
		if (polygon == null) {
			OkHelpDialog.showDialog(MENU_NAME,"範囲を指定するポリゴンが選択してから、このメニューを起動してください","LODPolygonVolume1Dialog",appMediator.getLandFrame());
			return;
		}
		// The clone, not the selected object, is what removeSamePoint and all later steps work on.
		polygon=(Polyline3d)polygon.clone();
		polygon.removeSamePoint();

		final LODMediator0 lodMediator0=appMediator.getLodMediator0();
		if (lodMediator0 == null) {
			OkHelpDialog.showDialog(MENU_NAME,"LODデータ(*.0000.lod)がありません","LODPolygonVolume1Dialog",appMediator.getLandFrame());
			return;
		}
		final LODMediator1[] lodMediator1=lodMediator0.getLodMediator1();
		if (lodMediator1 == null) {
			OkHelpDialog.showDialog(MENU_NAME,"LODデータ(*.0000.lod)がありません","LODPolygonVolume1Dialog",appMediator.getLandFrame());
			return;
		}
		// Only the first LODMediator1 whose hasTin() is true is used; any later ones with a TIN
		// are ignored.
		LODMediator1 lodMediator1Tin=null;
		for (int i=0;i < lodMediator1.length;i++) {
			if (lodMediator1[i].hasTin()) {
				lodMediator1Tin=lodMediator1[i];
				break;
			}
		}
		if (lodMediator1Tin == null) {
			OkHelpDialog.showDialog(MENU_NAME,"TINのLODデータ(*.0000.lod)がありません","LODPolygonVolume1Dialog",appMediator.getLandFrame());
			return;
		}

		// polygonのZ値計算
		final int length=polygon.size();
		final double[] zs=polygon.getZ();
		int count=0;
		double averageZ=0.0,minimumZ=Double.POSITIVE_INFINITY,maximumZ=Double.NEGATIVE_INFINITY;
		// The last vertex is excluded, and Z values not above -999.0 are skipped; e.g. Z of 10,
		// 20, -999, 10 gives count 2, average 15, minimum 10 and maximum 20.
		for (int i=0;i < length - 1;i++) {
			if (zs[i] > -999.0) {
				averageZ+=zs[i];
				minimumZ=zs[i] < minimumZ ? zs[i] : minimumZ;
				maximumZ=zs[i] > maximumZ ? zs[i] : maximumZ;
				count++;
			}
		}
		boolean hasAverage=false;

		// With no usable Z, min, average and max all become 0.0 instead of keeping the infinities
		// they were initialised with.
		if (count > 0) {
			hasAverage=true;
			averageZ=averageZ / count;
		}
		else {
			hasAverage=false;
			averageZ=0.0;
			minimumZ=0.0;
			maximumZ=0.0;
		}

		final LandFrame landFrame=appMediator.getLandFrame();
		// pack and centring happen only when the dialog is first created; later runs just
		// re-initialise it with the current polygon's Z values.
		if (lodPolygonVolume1Dialog == null) {
			// ダイアログが生成されてない場合はインスタンス生成
			lodPolygonVolume1Dialog=new LODPolygonVolume1Dialog(MENU_NAME,
					appMediator);
			lodPolygonVolume1Dialog.initialize(hasAverage,minimumZ,averageZ,maximumZ); // ダイアログを初期化
			lodPolygonVolume1Dialog.pack();
			lodPolygonVolume1Dialog.setLocationToCenter(landFrame); // ダイアログを中央に配置
		} else {
			// 既にダイアログが生成されている場合は、ダイアログを初期化
			lodPolygonVolume1Dialog.initialize(hasAverage,minimumZ,averageZ,maximumZ); // ダイアログを初期化
		}
		lodPolygonVolume1Dialog.setVisible(true);

		// ダイアログの表示結果でキャンセルボタンが押された場合は処理は終了
		if (!lodPolygonVolume1Dialog.isOK())
			return;

		appMediator.messageToStatusbar(null);

		appMediator.popReportPanel();
		// The sampling runs off the event thread so the frame and the monitor keep updating during
		// the loop.
		spawn(polygon,lodMediator1Tin);
	}

	/**
	 * 処理の実行
	 */
	private void spawn(final Polyline3d polygon,
										 final LODMediator1 lodMediator1Tin) {
		final Runnable runnable=new Runnable() {
			public void run() {
				process0(polygon,lodMediator1Tin);
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * 処理の実行
	 */
	private void process0(final Polyline3d polygon,
											final LODMediator1 lodMediator1Tin) {
		final LandFrame landFrame=appMediator.getLandFrame();
		final Cursor oldCursor=landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// The monitor is given this action and keeps running until measureProcessDone is set,
			// which is why that flag is set in finally even if process1 throws.
			final MonitorMulti monitorMulti=new MonitorMulti(this,MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());

			process1(polygon,lodMediator1Tin);

		}
		finally {
			landFrame.setCursor(oldCursor);

			appMediator.showReportLastRow();

			// 終了通知(モニタスレッド終了)
			measureProcessDone=true;
		}
	}

	/**
	 * 処理の実行
	 */
	private void process1(final Polyline3d polygon,
											final LODMediator1 lodMediator1Tin) {

		final LandReport landReport=appMediator.getLandReport();
		landReport.report(Reportable.REPORT,MENU_NAME+"開始...");
		appMediator.messageToStatusbar(MENU_NAME+"開始...");

		// 検査状態
		final CheckInfo checkInfo=new CheckInfo(100000);
		final CheckInfo checkInfoConfim=new CheckInfo(100000);

		process2(polygon,lodMediator1Tin,checkInfo,checkInfoConfim);

		landReport.report(Reportable.REPORT,MENU_NAME+"終了");
		appMediator.showReportLastRow();

		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(checkInfo,MENU_NAME);
		appMediator.setCheckInfoConfirm(checkInfoConfim);
		// The confirm list panel takes priority when it has entries; otherwise the checked-1 panel
		// opens only if checkInfo has any.
		if (checkInfoConfim.size() > 0)
			appMediator.popCoordListPanelConfirm();
		else if (checkInfo.size() > 0)
			appMediator.popCoordListPanelChecked1();
	}

	/**
	 * 処理の実行
	 */
	private void process2(final Polyline3d polygon,
						  						final LODMediator1 lodMediator1Tin,
						  						final CheckInfo checkInfo,
						  						final CheckInfo checkInfoConfim) {

		final LandReport landReport=appMediator.getLandReport();

		final double samplingPitch=lodPolygonVolume1Dialog.getSamplingPitch();
		// Ground area that each sample stands for: a pitch of 2.0 gives 4.0, so a point 0.5 above
		// the reference adds 2.0 to the volume.
		final double demAreaSize=samplingPitch * samplingPitch;

		// 基準面標高設定
		final boolean isZCurrentPlaneTin=lodPolygonVolume1Dialog.isAltitudeSurface();
		// With the surface option on, altitude stays 0.0 and each sample's reference height comes
		// instead from the TIN built from the polygon's own Z values.
		final double altitude=isZCurrentPlaneTin ? 0.0 : lodPolygonVolume1Dialog.getAltitude();

		// サンプリング点表示
		final boolean showSampling=lodPolygonVolume1Dialog.isShowSampling();
		final boolean showVertical=lodPolygonVolume1Dialog.isShowVertical();

		// 基準面を表示
		Polyline3d polygon2=(Polyline3d)polygon.clone();
		if (!isZCurrentPlaneTin) // 基準面を指定標高の平面とする
			polygon2.setZ(altitude);
		checkInfo.addInfo(0,"基準面",polygon2,polygon2.getFirstPoint(),polygon2);

		if (isZCurrentPlaneTin)
			landReport.report(Reportable.REPORT,"基準面はポリゴンから発生したTIN");
		else
			landReport.report(Reportable.REPORT,"基準面の標高値="+altitude+"m");

		// 基準面をTIN化
		final TriPointTile triPointTile=TINUtil.createLoopTIN(polygon2.size(),polygon2.getX(),polygon2.getY(),polygon2.getZ(),null,0.0);
		if (triPointTile == null) {
			// TIN作成失敗
			appMediator.showWarningDialog(MENU_NAME,"ポリゴンから検索用のTINが作成できません");
			return;
		}

		// 確認用
		if (lodPolygonVolume1Dialog.isProcessConfirm()) {
			// Confirmation mode only displays the reference TIN and skips the sampling altogether.
			addSceneGraph(triPointTile);
			return; // 基準面の表示のみで体積計算は行わない
		}

		landReport.report(Reportable.REPORT,"サンプリング間隔="+samplingPitch+"m");
		final Rect2d polygonRect2d=new Rect2d();
		polygonRect2d.expand(polygon);
		// The bounding box is enlarged with expandRound by the pitch, or by 1.0 when the pitch is
		// smaller.
		final double expandSize=samplingPitch > 1.0 ? samplingPitch : 1.0;
		polygonRect2d.expandRound(expandSize,expandSize);

		final double rectSizeX=polygonRect2d.maxX - polygonRect2d.minX;
		final double rectSizeY=polygonRect2d.maxY - polygonRect2d.minY;
		// Counts truncate and add one, and samples sit at cell centres half a pitch in from the
		// edge; e.g. a 10 by 6 box at pitch 2 gives 6 by 4 samples, with x at minX+1, 3, …, 11.
		final int samplingCountX=(int)(rectSizeX / samplingPitch) + 1;
		final int samplingCountY=(int)(rectSizeY / samplingPitch) + 1;
		final double pointOffset=samplingPitch / 2.0;

		final Point3d point3d=new Point3d();

		final CheckInfo checkInfo2=new CheckInfo(1000);

		// 基準面からの体積計算
		int positiveCount=0,negativeCount=0,positiveCount2=0,negativeCount2=0,zeroCount=0;
		double positiveVolume=0.0; // 基準面より上の体積
		double negativeVolume=0.0; // 基準面より下の体積
		// These counters drive the monitor's progress display; one step is counted per grid cell,
		// including skipped ones.
		measureCountAll=samplingCountX * samplingCountY;
		measureCountCurrent=0;
		for (int y=0;y < samplingCountY;y++) {
			point3d.y=polygonRect2d.minY + pointOffset + samplingPitch * y;
			for (int x=0;x < samplingCountX;x++) {
				measureCountCurrent++;
				point3d.x=polygonRect2d.minX + pointOffset + samplingPitch * x;
				double altitude2=0.0;
				if (isZCurrentPlaneTin) {
					// Points off the reference TIN are skipped; the Z this call writes into
					// point3d is copied to altitude2 before getAltitude overwrites point3d.z.
					if (!triPointTile.getElevationOnTin(point3d))
						continue;
					altitude2=point3d.z;
				} else {
					if (!triPointTile.isInTriangle(point3d.x,point3d.y))
						continue;
					altitude2=altitude;
				}
				// The nearest boundary point is returned through the static fields
				// Geom2d.intersectionX and intersectionY, which are read right after this call.
				final boolean findNearest=Geom2d.getNearestPoint(point3d.x,point3d.y,polygon.size(),polygon.getX(),polygon.getY());
				if (!findNearest)
					ErrorLog.println("LODPolygonVolume1Action::process2 fail getNearestPoint");
				else {
					final double distance=Math.sqrt((Geom2d.intersectionX - point3d.x) * (Geom2d.intersectionX - point3d.x) + (Geom2d.intersectionY - point3d.y) * (Geom2d.intersectionY - point3d.y));
					// With pitch 2, a centre 0.8 from the polygon edge is dropped, while one 1.2
					// away is kept.
					if (distance < pointOffset) // ポリゴン境界からサンプリング間隔の半分未満の点は除外
						continue;
					// On success, getAltitude replaces point3d.z with the LOD TIN height; on
					// failure, the point is logged in checkInfo at the reference height.
					final boolean get=lodMediator1Tin.getAltitude(point3d,true);
					if (!get) {
						final Point3d coordTop=new Point3d(point3d.x,point3d.y,altitude2);
						++negativeCount2;
						checkInfo.addInfo(negativeCount2,"TINからZ値が取得できない "+Fmt.getCoord(coordTop,false),coordTop,coordTop);
					} else {
						final double dz=point3d.z - altitude2; // DEMからの標高値 - 基準面の標高値
						// Below-plane cells add |dz| times the cell area to negativeVolume; e.g.
						// dz = -0.3 at pitch 2 adds 1.2.
						if (dz > 0.0) {
							positiveVolume+=dz * demAreaSize;
							positiveCount++;
						}
						else if (dz < 0.0) {
							negativeVolume-=dz * demAreaSize;
							negativeCount++;
						}
						else
							zeroCount++;

						// サンプリング点表示
						if (showSampling) {
							final Point3d top=new Point3d(point3d.x,point3d.y,point3d.z);
							Polyline3d pline=null;
							if (showVertical) {
								pline=new Polyline3d(2);
								pline.add(point3d.x,point3d.y,point3d.z);
								pline.add(point3d.x,point3d.y,altitude2);
							}
							if (dz < 0.0) {
								++positiveCount2;
								checkInfoConfim.addInfo(positiveCount2,"基準面より下"
									+" 標高差="+Fmt.fmt(dz,DECIMAL_PLACE),top,top,pline);
							}  else if (dz > 0.0) {
								++negativeCount2;
								checkInfo2.addInfo(negativeCount2,"基準面より上"
										+" 標高差="+Fmt.fmt(dz,DECIMAL_PLACE),top,top,pline);
							}
						}
					}
					// Mid-loop, the cache is released only under memory pressure; it is released
					// once more after the loop in every case.
					if (!MemoryUtil.hasEnoughMemory()) // メモリー不足の場合はキャッシュ解放
						lodMediator1Tin.freeTriPointCache();
				}
			}
		}
		lodMediator1Tin.freeTriPointCache();

		addSceneGraph(triPointTile);

		// Above-plane markers are kept in checkInfo2 during the loop and only appended to
		// checkInfo here.
		checkInfo.merge(checkInfo2);

		// Areas are point counts times the cell area; e.g. 25 points at pitch 2 report an area of
		// 100.
		landReport.report(Reportable.REPORT,"基準面より上側"
				+" 体積="+Fmt.fmt(positiveVolume,DECIMAL_PLACE)
				+" 面積="+Fmt.fmt(demAreaSize*positiveCount,DECIMAL_PLACE)
				+" サンプリング点数="+positiveCount);
		landReport.report(Reportable.REPORT,
				"基準面より下側" + " 体積=" + Fmt.fmt(negativeVolume, DECIMAL_PLACE)
				+ " 面積=" + Fmt.fmt(demAreaSize * negativeCount, DECIMAL_PLACE)
				+ " サンプリング点数=" + negativeCount);
		landReport.report(Reportable.REPORT,
				"基準面と同じ"
				+ " 面積=" + Fmt.fmt(demAreaSize *  zeroCount, DECIMAL_PLACE)
				+ " サンプリング点数=" + zeroCount);
	}

	/**
	 * 基準面TINをシーングラフに追加
	 */
	private void addSceneGraph(final TriPointTile triPointTile) {
		// deleteTIN runs before the empty-list check, so it is called even when nothing new gets
		// added.
		appMediator.deleteTIN(0,null,20);
		final Vector3d offset=appMediator.getOffsetVector();
		final ArrayList triPointList=triPointTile.getTriPointList();
		if (triPointList == null || triPointList.size() == 0)
			return;
		TINScene tinScene=new TINScene(Color.CYAN,0.5f,true);
		tinScene.addTriPoint(triPointList,0,0,offset);
		tinScene.getSceneGroup().compile();

		appMediator.getTrunkScene().addTinGroupTransparent(tinScene.getSceneGroup());

		// The offset code derived from the scene's elevation offset is passed into the
		// operation-tree node created below.
		final int gmlSrid=TINMediator.getOffsetCode(tinScene.getElevOffset());
		final TINMediator tinMediator1=new TINMediator(triPointTile,tinScene,20,"基準面ポリゴン",null,appMediator);
		appMediator.addTinMediator(0,tinMediator1);
		final DataManager dataManager=appMediator.getDataManager();
		dataManager.addTinNode(0,tinMediator1.createOperatoinTree(0,dataManager.getDefaultTreeModel(),gmlSrid,false));

	}
}
