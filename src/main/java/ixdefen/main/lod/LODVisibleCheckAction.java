/*
 * Computes what can be seen from a camera over the first LOD dataset that has a TIN, and can also
 * render a simulated photograph from that camera. actionPerformed checks the data, shows a reused
 * dialog, and hands the chosen dataset to spawn. spawn runs process0 on a new thread, then
 * process1, process2 and process3 in turn. Area mode samples a grid for visibility and can build a
 * NetWork of visible cells that becomes outline polygons in a shapefile; photograph mode casts one
 * ray per image column. The dialog's parameters, the two sequence counters and the inherited
 * progress fields are shared by these steps.
 */
package ixdefen.main.lod;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonInside;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.Triangle3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.MemoryUtil;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 視点からの可視範囲のアクション。
 */
public class LODVisibleCheckAction extends MeasurableAction{
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME    = "視点からの可視範囲";				
	/**
	 * Passed as the last argument of the NetWork constructor in process2.
	 */
	private static final int RECTANGLE_PER_TILE = 30;// 1タイル辺りの長方形の数	
	/**
	 * Decimal digits used when the LOD extent is written to the report.
	 */
	private static final int DECIMAL_PLACE = 3;		// 画面上の数値表示の桁数
	private static final int RGB_WHITE = 0xffffffff;
	private static final int RGB_BLACK = 0xff000000;
	private static final int RGB_CYAN  = 0xff00ffff;

		private AppMediator appMediator;
		private LODVisibleCheckDialog lodVisibleCheckDialog;
	/**
	 * Sequence number for entries added to the checked list in process3. It is reset each run, so
	 * the camera ground point, camera, reference point, sight line and sight triangle get numbers
	 * 1 to 5.
	 */
	private	int	consecutiveChecked	=	0;		// 連番
	/**
	 * Sequence number for visible sample points added to the confirm list. It is reset together
	 * with consecutiveChecked.
	 */
	private	int	consecutiveConfirm	=	0;		// 連番
	/**
	 * When false, actionPerformed warns the user and saveShpFile writes with READ_ONLY set.
	 */
	private	boolean hasLicense		=	false;
	
	/** コンストラクタ */
	public LODVisibleCheckAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.hasLicense = hasLicense;
		this.appMediator = appMediator;
	}

	/** このアクションが実行されたとき */
	@Override public void actionPerformed(ActionEvent e) {	
		// Resets the progress state inherited from MeasurableAction before any check can return
		// early.
		super.measureInitialize();	
		// 事前のチェックロジック
		LandFrame	landFrame = appMediator.getLandFrame();
		LODMediator0	lodMediator0 = appMediator.getLodMediator0();
		if (lodMediator0 == null){
			OkHelpDialog.showDialog(MENU_NAME, "LODデータがありません","LODVisibleCheckDialog", landFrame);
			return;
		}
		LODMediator1[] lodMediator1 = lodMediator0.getLodMediator1();
		if (lodMediator1 == null){
			OkHelpDialog.showDialog(MENU_NAME, "LODデータがありません","LODVisibleCheckDialog", landFrame);
			return;
		}
		// Only the first LODMediator1 whose hasTin is true is used; later ones are ignored.
		LODMediator1	target = null;
		for	(int	i = 0; i < lodMediator1.length; i++){
			if	(lodMediator1[i].hasTin()){
				target = lodMediator1[i];
				break;
			}
		}
		if	(target == null){
			appMediator.showWarningDialog(MENU_NAME, "TINを持つLODデータがありません");
			return;
		}
		
		// ライセンスなしのときの警告
		if (!hasLicense){
			OkHelpDialog.showDialog(MENU_NAME, "ライセンスがないので、一部のデータが保存されません", "LODVisibleCheckDialog", landFrame);
		}
		
		// ダイアログ表示
		if (lodVisibleCheckDialog == null){
			lodVisibleCheckDialog = new LODVisibleCheckDialog(MENU_NAME, appMediator);
			lodVisibleCheckDialog.initialize();
			lodVisibleCheckDialog.pack();
			lodVisibleCheckDialog.setLocationToCenter(landFrame);
		} else {
			lodVisibleCheckDialog.initialize();
		}
		// isOK is read right after setVisible returns, so a cancelled dialog ends the action
		// before any thread starts.
		lodVisibleCheckDialog.setVisible(true);
		// 以下、パラメータ読込済
		if	(lodVisibleCheckDialog.isOK() == false){
			return;
		}
		
		// ステータスバー初期化
		appMediator.messageToStatusbar(null);
			
		// 報告パネルを前面に出す
		appMediator.popReportPanel();
		
		// The heavy work runs off the calling thread, so actionPerformed returns at once.
		spawn(target);
	}

	// 別スレッドで実行する
	private void spawn(final LODMediator1 lodMediator1){
        Runnable o = new Runnable() {
            @Override
            public void run() {
                process0(lodMediator1);
            }
        };
        // The thread is started without being kept, so nothing joins it; completion is signalled
        // through measureProcessDone in process0.
        new Thread(o).start();
	}

	// 後処理のブラックボックス化
	private void process0(LODMediator1 lodMediator1){
		// 砂時計カーソル
			LandFrame landFrame = appMediator.getLandFrame();
			// The saved cursor is restored in the finally block even if process1 throws.
			Cursor oldCursor = landFrame.getCursor();
			landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// The finally block always restores the cursor, scrolls the report and sets
		// measureProcessDone, so the monitor sees completion on normal and abnormal exit.
		try{ 
			// 進捗モニタ初期化
			MonitorMulti monitorMulti
					= new MonitorMulti(this, MENU_NAME);
			// The monitor is started before the work so progress fields set in process3 and
			// saveShpFile can be displayed.
			monitorMulti.spawn(appMediator.getLandFrame());
			// 後処理本体
			process1(lodMediator1, monitorMulti);
			} finally{
				// 砂時計カーソルの後始末
				landFrame.setCursor(oldCursor);
				// すべての行が見えるようにスクロール
				appMediator.showReportLastRow();
				// 処理完了
				measureProcessDone = true;
		}
	}

	// 後処理のメイン工程
	private void process1(LODMediator1 lodMediator1, MonitorMulti monitorMulti){
		// 報告
			LandReport landReport = appMediator.getLandReport();
		// Timing starts here and is written to the report as the last step of process1.
		Performance performance = new Performance();
		appMediator.messageToStatusbar("視点からの可視範囲開始...");
		
		// 処理対象データ建てる
		final int MIN_REC = 100000;
		// info receives camera geometry and outlines; confirm receives sampled visible points only
		// when the dialog's confirm option is on.
		CheckInfo	info = new CheckInfo(MIN_REC);
		CheckInfo	confirm = new CheckInfo(MIN_REC);
		
		// 後処理本体
		process2(lodMediator1, info, confirm, monitorMulti);

		// 報告
		landReport.report(Reportable.REPORT, "視点からの可視範囲終了");
		appMediator.showReportLastRow();

		// 対象データ設定
		appMediator.setCheckInfoChecked2(null);
		// The second checked list is cleared so the coordinate panels show only this run's
		// results.
		appMediator.setCheckInfoChecked1(info, MENU_NAME);
		appMediator.setCheckInfoConfirm(confirm);
		
		//	座標リストパネルを前面に出す
		if	(confirm.size() > 0){
			// The confirm list is brought forward when it has entries; otherwise the checked list
			// is, if non-empty.
			appMediator.popCoordListPanelConfirm(); 
		} else if	(info.size() > 0){ 
			appMediator.popCoordListPanelChecked1();
		} 
		
		// 処理時間表示
		performance.report(landReport);
	}

	// 後処理のメイン工程
	private void process2(LODMediator1 lodMediator1, CheckInfo checkInfo, CheckInfo checkInfoConfirm, MonitorMulti monitorMulti){
		LODDataNode	lodDataNode = lodMediator1.getLODDataNode();
		
		// 可視範囲を表現するためのshpデータ生成
		SHPData	shpData = null;
		NetWork	net = null;
		// Shapefile output needs both area mode and the save option. The NetWork covers the XY
		// extent of the LOD points.
		if	(lodVisibleCheckDialog.isProcessArea() && lodVisibleCheckDialog.isSaveShp()){ 
			shpData = createShpData(lodVisibleCheckDialog.getSaveShpFile());
			Rect3d rect3dPoint = lodDataNode.getRect3dPoint();
			Rect2d rect2d = new Rect2d(rect3dPoint.minX, rect3dPoint.minY, rect3dPoint.maxX, rect3dPoint.maxY);
			net = new NetWork(rect2d, 10000, RECTANGLE_PER_TILE);
		}
		
		// 後処理の中身
		process3(lodMediator1, net, checkInfo, checkInfoConfirm);
		
		// 可視範囲を輪郭線のポリゴンとしてshpファイルに出力する
		if	(shpData != null && net != null){
			// 輪郭線取得
			ArrayList<Polyline3d> polyline3dList = net.createOutline();
			// An empty outline returns before the save step at the end, so no shapefile is
			// written.
			if	(polyline3dList == null || polyline3dList.isEmpty())
				return;
			// 輪郭線を対象データに追加
			int	size = polyline3dList.size();
			for(int i = 0; i < size; i++){
				Polyline3d polyline3d = polyline3dList.get(i);
				// Outline entries all use number 0 instead of the running counter.
				checkInfo.addInfo(0, "可視範囲の輪郭線", polyline3d, polyline3d.getFirstPoint(), polyline3d);
			}
			
			// ポリゴンチェッカー本体生成（貼合のみ）
			final boolean CHECK_BOUNDARY = false;
			// The checker is built only for joining the outlines into polygons (no boundary check)
			// with crossing correction turned on.
			final boolean CORRECT_CRS = true;
			PolygonChecker checker 
				= PolygonCheckerUtil.createPolygonChecker(polyline3dList, 
						CHECK_BOUNDARY, CORRECT_CRS, monitorMulti);
			
			// ポリゴンオブジェクト生成
			monitorMulti.changeMeasureable(this);
			PolygonOutside[] polygonOutside = checker.referPolygonOutside();
			if	(polygonOutside == null)
				return;
			// Each outer polygon becomes one shapefile record whose COMMENT attribute is the text
			// from the dialog.
			for(int i = 0; i < polygonOutside.length; i++){
				// shp に追加
				SHPRecord	record = shpData.createNewRecord();
				record.setAttributeString(0, lodVisibleCheckDialog.getSaveShpComment());
				// 追加対象ポリゴンをエリアとして保持
				PolygonArea	polygonArea = new PolygonArea();
				polygonArea.add(polygonOutside[i]);
				// エリア内にある最外包polyline抽出
				Polyline3d[]	polyline3d = polygonArea.getPolyline3d();
				if	(polyline3d != null){
					// レコードに貼合しているPolyline追加
					PolygonOutside[] polygonOutside2 = PolygonCheckerUtil.createPolylgonOutside(polyline3d);
					int	size2 = polygonOutside2.length;
					for(int j = 0; j < size2; j++){
						// データに追加
						addPolygonToShpRecord(polygonOutside2[j], record, lodDataNode);
					}
				}
				// shpデータに追加
				shpData.addRecord(record, true);
				}
		} 
		
			// shp保存
			if	(shpData != null){
					// The file is saved only when at least one live record exists.
					if	(shpData.getRecordCountAlive() > 0)
						saveShpFile(shpData);
			}
		}
	
	// 後処理の事前処理
	private void process3(LODMediator1 lodMediator1, NetWork net, CheckInfo checkInfo, CheckInfo checkInfoConfirm){
		LandReport landReport = appMediator.getLandReport();
		// Counters restart at zero so numbering begins at 1 for every run.
		consecutiveChecked = 0;	
		consecutiveConfirm = 0;

		LODDataNode	lodDataNode = lodMediator1.getLODDataNode();
		
		// 視点準備
		Point3d viewPoint = null;
		// The view point comes from reference point 0 or from dialog coordinates. With neither
		// option set, nothing is added and process2 continues with an empty NetWork.
		if	(lodVisibleCheckDialog.isViewPointRefer() == true){
			viewPoint = (Point3d)appMediator.getReferencePoint(0).clone(); 
		}else if	(lodVisibleCheckDialog.isViewPointCoord() == true){
			// 視点データをパラメータから読み込む
			double	x = lodVisibleCheckDialog.getCameraViewPointX();
			double	y = lodVisibleCheckDialog.getCameraViewPointY();
			double	z = lodVisibleCheckDialog.getCameraViewPointZ();
			viewPoint = new Point3d(x, y, z);
		}else{
			ErrorLog.println("LODVisibleCheckAction::process3 unknown camera view");
			return;
		}
		
		// 視点の標高補正
		Point3d viewPoint2 = (Point3d)viewPoint.clone();
		if	(lodDataNode.getAltitude(viewPoint2, false))
			viewPoint.z = viewPoint2.z;
		else 
			landReport.report(Reportable.WARNING, "カメラの地上高が取得できません");
		
		// 対象データに追加
		landReport.report(Reportable.REPORT, "カメラの地上位置=" + Fmt.getCoord(viewPoint, false));
		checkInfo.addInfo(++consecutiveChecked, "カメラの地上位置", viewPoint, viewPoint);
		
		// サンプリング間隔をパラメータから取得
		double	samplingPitch = lodVisibleCheckDialog.getSamplingPitch();
		landReport.report(Reportable.REPORT, "サンプリング間隔(m)=" + samplingPitch);

		// カメラの高さをパラメータから取得
		double	cameraHeight = lodVisibleCheckDialog.getCameraHeight();
		landReport.report(Reportable.REPORT, "地上からのカメラの高さ(m)=" + cameraHeight);

		// カメラの座標を取得
		Point3d cameraCoord = (Point3d)viewPoint.clone();
		// The camera sits cameraHeight above the ground point; for example, ground z 25.0 and
		// height 1.5 give z 26.5.
		cameraCoord.z += cameraHeight;
		landReport.report(Reportable.REPORT, "カメラの座標=" + Fmt.getCoord(cameraCoord, false));
		// 対象データに追加
		checkInfo.addInfo(++consecutiveChecked, "カメラの座標 地上からのカメラの高さ="  + cameraHeight + "m", cameraCoord, cameraCoord);
		
		// カメラの参照点
		double	cameraReferPointX  = lodVisibleCheckDialog.getCameraReferPointX();
		double	cameraReferPointY  = lodVisibleCheckDialog.getCameraReferPointY();
		double	cameraReferPointZ  = lodVisibleCheckDialog.getCameraReferPointZ();
		// カメラの参照点の座標を取得
		Point3d cameraReferCoord = new Point3d(cameraReferPointX, cameraReferPointY, cameraReferPointZ);
		landReport.report(Reportable.REPORT, "カメラの参照点=" + Fmt.getCoord(cameraReferCoord, false));
		// 対象データに追加
		checkInfo.addInfo(++consecutiveChecked, "カメラの参照点", cameraReferCoord, cameraReferCoord);

		// 視線をポリラインとして対象データに追加
		Polyline3d line = new Polyline3d(2);
		line.add(cameraCoord);
		line.add(cameraReferPointX, cameraReferPointY, cameraReferPointZ);
		checkInfo.addInfo(++consecutiveChecked, "視線", line, cameraCoord, line);
		
		// 水平画角
		double	cameraHorizontal = lodVisibleCheckDialog.getCameraHorizontal();
		landReport.report(Reportable.REPORT, "水平画角=" + cameraHorizontal);
	
		// LOD作成エリア座標取得
		Rect3d rect3dPoint = lodDataNode.getRect3dPoint();
		landReport.report(Reportable.REPORT, "LODデータの範囲 X=" 
				+ Fmt.fmt(rect3dPoint.minY, DECIMAL_PLACE) + ", " + Fmt.fmt(rect3dPoint.maxY, DECIMAL_PLACE));
		landReport.report(Reportable.REPORT, "LODデータの範囲 Y=" 
				+ Fmt.fmt(rect3dPoint.minX, DECIMAL_PLACE) + ", " + Fmt.fmt(rect3dPoint.maxX, DECIMAL_PLACE));

		// サンプリング数算出
		int	rowDiv = (int)((rect3dPoint.maxX - rect3dPoint.minX) / samplingPitch) + 1;
		int	colDiv = (int)((rect3dPoint.maxY - rect3dPoint.minY) / samplingPitch) + 1;
		landReport.report(Reportable.REPORT, "サンプリング数 X=" + colDiv + " Y=" + rowDiv);
		
		// 視野三角形作成
		Triangle3d sightTriangle = calcTriangle(cameraCoord.x, cameraCoord.y, cameraCoord.z, 
						cameraReferPointX, cameraReferPointY, cameraReferPointZ, cameraHorizontal, rect3dPoint);
		// 対象データに追加
		Polyline3d sightPolyline = sightTriangle.createPolyline3d();
		checkInfo.addInfo(++consecutiveChecked, "視野 水平画角=" + cameraHorizontal + "度", sightPolyline, cameraCoord, sightPolyline);
		
		// 参照点と視点との座標差から方位角を算出
		double	dx = cameraReferCoord.x - cameraCoord.x;
		double	dy = cameraReferCoord.y - cameraCoord.y;
		// The azimuth is the horizontal direction to the reference point. The elevation is atan2
		// of height difference over horizontal distance; for example, a point 100 m away and 10 m
		// lower gives atan2(-10,100) ≈ -0.0997 rad (≈ -5.71°).
		double	azimuthAngle = Geom2d.getAngle(dx, dy);
		Chk.wrt("LODVisibleCheckAction::process3 azimuthAngle=" + azimuthAngle + " degree=" + Math.toDegrees(azimuthAngle));
		double	elevationAngle = Math.atan2(cameraReferCoord.z - cameraCoord.z, Math.sqrt(dx*dx + dy*dy));
		Chk.wrt("LODVisibleCheckAction::process3 elevationAngle=" + elevationAngle + " degree=" + Math.toDegrees(elevationAngle));
		
		// 処理本体開始
		double	horizontalAngle = Math.toRadians(cameraHorizontal); 
		// Confirm mode stops after the camera geometry is recorded, skipping sampling, the
		// photograph and the final cache release.
		if	(lodVisibleCheckDialog.isProcessConfirm()){
			return;
		}else if	(lodVisibleCheckDialog.isProcessArea()){
			// 確認用データ表示?
			boolean	isConfirm = lodVisibleCheckDialog.isShowConfirm();
			
			// サンプリング結果保有用イメージ
			BufferedImage wholeImg = null;
			// The sampling image exists only when saving is requested, and every pixel is first
			// set to the background colour.
			if	(lodVisibleCheckDialog.isSaveSampling()){
				Dimension imageSize = lodVisibleCheckDialog.getImageSize();
				wholeImg =  new BufferedImage(imageSize.width, imageSize.height, BufferedImage.TYPE_INT_RGB);
				int	backColor = lodVisibleCheckDialog.getBackgroundColor();
				for(int j = 0; j < imageSize.height; j++){
					for(int i = 0; i < imageSize.width; i++){
						wholeImg.setRGB(i, j, backColor);
					}
				}
			}				
		    
			// 処理の本体
			Point3d point	= new Point3d();
			// Single-element arrays act as output buffers: ptCache for processVisible and rgbBuff
			// for getRGB.
			TriPoint[] ptCache = new TriPoint[1];
			int[]	rgbBuff = new	int[1];
			measureString0 = "可視範囲のサンプリング";
	        measureCountAll = rowDiv * colDiv;
	        measureCountCurrent = 0;
			// The loops have no bound; each breaks once its coordinate passes the maximum. So min
			// 0, max 25 and pitch 10 samples 0, 10 and 20.
			for	(int	j=0; ; j++){
				// サンプリング位置算出
				point.y = rect3dPoint.minY + samplingPitch * (double)j;
				if	(point.y > rect3dPoint.maxY)
					break;
				for	(int	i=0; ; i++){
					// サンプリング位置算出
					measureCountCurrent++;
					measureString1 = measureCountCurrent + "/" + measureCountAll;
					point.x = rect3dPoint.minX + samplingPitch * (double)i;
					if	(point.x > rect3dPoint.maxX)
						break;
					// 視野内か判定
					if	(sightTriangle.isInside(point.x, point.y) == false)
						continue;
					// 視点から可視か判定
					if	(lodDataNode.getAltitude(point, false) &&
							 lodDataNode.processVisible(cameraCoord.x, cameraCoord.y, cameraCoord.z, 
							 point.x, point.y, point.z, ptCache)){
						// 地上可視の点を対象データに追加
						Point3d	coord	= (Point3d)point.clone();
						if	(isConfirm)
							checkInfoConfirm.addInfo(++consecutiveConfirm, "サンプリング点", coord, coord);
						if	(net != null)
							// ネットワークに追加
							addRectangleToNetwork(point.x, point.y, samplingPitch, net);
						// 地上可視のカラーを画像に描画
						if	(wholeImg != null){
							// The colour of the visible point is projected into the sampling image
							// by process4.
							if	(lodDataNode.getRGB(point.x, point.y, rgbBuff, false)){
								process4(cameraCoord, coord, rgbBuff[0], azimuthAngle, elevationAngle, horizontalAngle, wholeImg);
							}
						}
					}
					// 標高取得のキャッシュメモリを残量に応じて解放する
					if (!MemoryUtil.hasEnoughMemory()) {
						lodDataNode.freeTriPointCache();
						if (wholeImg != null){
							Chk.wrt("LODVisibleCheckAction::process3 call a lodDataNode.freeBufferedImageCache");
							lodDataNode.freeBufferedImageCache();
						}
					}
					// 画面に使用済メモリ量を表示する
					appMediator.updateMemoryStatus();
					// 処理のキャンセル
					if (measureCanceled) {
						lodDataNode.freeTriPointCache();
						if (wholeImg != null){
							Chk.wrt("LODVisibleCheckAction::process3 call b lodDataNode.freeBufferedImageCache");
							lodDataNode.freeBufferedImageCache();
						}
						return;
					}
				}
			}
		
			// サンプリング結果保存
			if	(wholeImg != null){
				// With no extension, png is appended. tif, tiff, jpg and gif (any case) are kept,
				// and any other extension goes to appendExtension with png.
				String	fullName = lodVisibleCheckDialog.getSaveSamplig();
				String	ext = StringUtil.getFileExtension(fullName);
				if	(ext == null || ext.length() == 0){
					fullName = StringUtil.appendExtension(fullName, "png", true);
				}else{
					if	(ext.compareToIgnoreCase("tif") == 0 || 
							 ext.compareToIgnoreCase("tiff") == 0 || 
							 ext.compareToIgnoreCase("jpg") == 0 ||
							 ext.compareToIgnoreCase("gif") == 0){
					}else{
						fullName = StringUtil.appendExtension(fullName, "png", true);
					}
				}
				File file = new File(fullName);
				if	(ImageUtil.saveImageFile(wholeImg, file, landReport))
					landReport.report(Reportable.REPORT, file.getAbsolutePath() + "を保存しました");
			}
		}
		// The photograph is tested separately from area mode, so after area mode it also runs if
		// its option is on.
		if	(lodVisibleCheckDialog.isProcessPhotograph()){
			// 写真シミュレーション
			Dimension imageSize = lodVisibleCheckDialog.getImageSize();
			BufferedImage img =  new BufferedImage(imageSize.width, imageSize.height, BufferedImage.TYPE_INT_RGB);
			
			// 最遠距離
			double	dx2 = rect3dPoint.maxX - rect3dPoint.minX;
			double	dy2 = rect3dPoint.maxY - rect3dPoint.minY;
			// The larger side of the LOD extent is used as the ray length for every column and
			// row.
			double	distance = dx2 > dy2 ? dx2 : dy2;
			int	 width = img.getWidth();
			int	 height = img.getHeight();
			// Focal distance in pixels. For width 800 at 60 degrees: 400/tan30 = 692.8.
			double	focalDistance = width * 0.5 / Math.tan(horizontalAngle / 2.0);
			
			// 処理の準備
			Point3d point	= new Point3d();
			// alt holds each row's ray height at that distance. alt2, rgb and obstacle are per-row
			// buffers that processPhotogaph fills for each column.
			double[] alt	= new double[height];
			double[] alt2	= new double[height];
			int[]	 rgb	= new	int[height];
			boolean[] obstacle	= new	boolean[height];
			// 各ピクセルに対応する仰角を算出　z座標算出/キャッシュ
			for	(int	j=0; j< height; j++){
				// Rows above the centre get positive angles. For height 600, row 0 gets atan2(300,
				// focalDistance) plus the camera elevation, and its height is camera z +
				// distance·tan(angle).
				double elev = Math.atan2(height / 2.0 - j, focalDistance)
						+ elevationAngle;
				alt[j] = cameraCoord.z + distance * Math.tan(elev);
			}
			
			// 背景色
			int	backColor = lodVisibleCheckDialog.getBackgroundColor();
			
			// 処理の本体
			measureString0 = "カメラ画像";
	        measureCountAll = width;
			for	(int	i=0; i< width; i++){
		        measureString1 = (i+1) + "/" + width;
		        measureCountCurrent = i;
				//	水平方向算出
				double	azimuth = Math.atan2(width / 2.0 - i , focalDistance)
						+ azimuthAngle;
				
				//	対応点の計算　Z平面の計算
				double	maxX = cameraCoord.x + distance * Math.cos(azimuth); 
				// The ray end point lies at distance along this column's azimuth.
				double	maxY = cameraCoord.y + distance * Math.sin(azimuth); 

				//	各高度のRGB取得
				for (int k = 0; k < height; k++) obstacle[k] = false;
				lodDataNode.processPhotogaph(cameraCoord.x, cameraCoord.y, cameraCoord.z,
									maxX, maxY, alt, alt2, rgb, obstacle);
				//	画像上に描画
				for	(int	j=0; j< height; j++){
					// Rows without an obstacle get the background colour.
					if	(obstacle[j])
						img.setRGB(i, j, rgb[j]);
					else 
						img.setRGB(i, j, backColor);
				}
				
				// 標高取得のキャッシュメモリを残量に応じて解放する
				if (!MemoryUtil.hasEnoughMemory()) {
					lodDataNode.freeTriPointCache();
					Chk.wrt("LODVisibleCheckAction::process3 call c lodDataNode.freeBufferedImageCache");
					lodDataNode.freeBufferedImageCache();
				}
				// 画面に使用済メモリ量を表示する
				appMediator.updateMemoryStatus();
				// 処理のキャンセル
				if (measureCanceled) {
					lodDataNode.freeTriPointCache();
					Chk.wrt("LODVisibleCheckAction::process3 call d lodDataNode.freeBufferedImageCache");
					lodDataNode.freeBufferedImageCache();
					return;
				}			
			}
			
			//	画像をファイルに保存
			String	fullName = lodVisibleCheckDialog.getSavePhotograph();
			String	ext = StringUtil.getFileExtension(fullName);
			if	(ext == null || ext.length() == 0){
				fullName = StringUtil.appendExtension(fullName, "png", true);
			}else{
				if	(ext.compareToIgnoreCase("tif") == 0 || 
						 ext.compareToIgnoreCase("tiff") == 0 || 
						 ext.compareToIgnoreCase("jpg") == 0 ||
						 ext.compareToIgnoreCase("gif") == 0){
				}else{
					fullName = StringUtil.appendExtension(fullName, "png", true);
				}
			}
			File file = new File(fullName);
			if	(ImageUtil.saveImageFile(img, file, landReport))
				landReport.report(Reportable.REPORT, file.getAbsolutePath() + "を保存しました");
		}
		
		// 標高取得のキャッシュメモリを解放する
		lodDataNode.freeTriPointCache();
		Chk.wrt("LODVisibleCheckAction::process3 call e lodDataNode.freeBufferedImageCache");
		lodDataNode.freeBufferedImageCache();
		appMediator.updateMemoryStatus();
	}
	
	// 写真シミュレーションのための個別処理
	private void process4(Point3d viewPoint, Point3d point, int rgb, 
			double azimuth,  double elevation, double angleh, BufferedImage img){
		
		// Projects one visible point's colour into the image, using a focal distance scaled so the
		// horizontal half-angle maps to a ratio of 1.
		int	 width = img.getWidth();
		int	 height = img.getHeight();
		double	focalDistance = 1.0 / Math.tan(angleh / 2.0);
		
		//	座標から仰角算出　
		double	dx = point.x - viewPoint.x;
		double	dy = point.y - viewPoint.y;
		double	elevation2 = Math.atan2(point.z - viewPoint.z, Math.sqrt(dx*dx + dy*dy))
						- elevation;
		// 仰角による切り捨て
		double	elevation3 = Math.atan2((double)height / (double)width, focalDistance);	
		// elevation3 is the vertical half-angle implied by the aspect ratio. Points further above
		// or below the view centre are dropped.
		if	(Math.abs(elevation2) > elevation3){
			return;
		}
		
		//	座標から方位角算出  
		double	azimuth2 = Geom2d.getAngle(dx, dy) - azimuth;	
		// 0,2pi境界処理
		if	(azimuth2 >= 2.0 * Math.PI)
			azimuth2 -= 2.0 * Math.PI;
		
		// ラジアンを画像上の比率へ変換
		double	producedRatioX	= focalDistance * Math.tan(azimuth2);
		if	(producedRatioX < -1.0 || producedRatioX > 1.0){
			Chk.wrt("LODVisibleCheckAction::process4 ratioX=" + producedRatioX);
			return;
		}
		// The vertical ratio is scaled by width/height so that ±1 spans the image height.
		double	producedRatioY	= focalDistance * Math.tan(elevation2) * (double)width / (double)height;
		if	(producedRatioY < -1.0 || producedRatioY > 1.0){
			Chk.wrt("LODVisibleCheckAction::process4 ratioY=" + producedRatioY);
			return;
		}
		// 比率を画像上のピクセルにセンタリング　（左上、原点を補正）
		int x = (int)(width * (1.0 - producedRatioX) / 2.0 - 0.4999999);
		int y = (int)(height * (1.0 - producedRatioY) / 2.0 - 0.4999999);
		
		// 検算（誤差補正）
		if (x < 0) x = 0;
		if (y < 0) y = 0;
		if (x >= width)  x = width-1;
		if (y >= height) y = height-1;
		
		// ピクセルの色塗り
		img.setRGB(x, y, rgb);
	}
	
	// 視野三角形を算出する
	private Triangle3d calcTriangle(double cameraX, double cameraY, double cameraZ,
									double originX, double originY, double originZ,
									double horizontalAngle, Rect3d rect3dPoint){
		// 入力パラメータ補正
		if	(horizontalAngle >= 180)
			horizontalAngle = 178;
		// カメラ座標軸回転（参照点と直交する座標軸系へ回転）
		Rect2d rect2dPoint = new Rect2d(rect3dPoint.minX, rect3dPoint.minY, 
												rect3dPoint.maxX, rect3dPoint.maxY);
		rect2dPoint.expand(cameraX, cameraY);
		rect2dPoint.expand(originX, originY);
		double width = rect2dPoint.maxX - rect2dPoint.minX;
		double height = rect2dPoint.maxY - rect2dPoint.minY;
		// d is the diagonal of the extent enlarged to include the camera and the reference point,
		// so the triangle's far edge lies beyond every sample. For example, d 1000 at 60° gives
		// maxWidth ≈ 577.35.
		double d = Math.sqrt(width*width+height*height);
		double	maxWidth = d * Math.tan(Math.toRadians(horizontalAngle/2.0));
		double	cameraX2 = 0;
		double	cameraY2 = 0;
		double	maxX2 = d;
		double	maxY2 = -maxWidth;
		double	maxX3 = d;
		double	maxY3 = maxWidth;
		// The triangle is built with the camera at the origin looking along +x, rotated toward the
		// reference point, then shifted to the camera position.
		double[][] matrix = Geom2d.getMatrixRotate(0, 0, 
							Geom2d.getAngle(originX - cameraX, originY - cameraY));
		double[] rotatedCameraCoord = new double[2];
		double[] rotatedMaxCoord1 = new double[2];
		double[] rotatedMaxCoord2 = new double[2];
		Geom2d.transform(matrix, cameraX2, cameraY2, rotatedCameraCoord);
		Geom2d.transform(matrix, maxX2, maxY2, rotatedMaxCoord1);
		Geom2d.transform(matrix, maxX3, maxY3, rotatedMaxCoord2);
		// 原点補正
		cameraX2 = rotatedCameraCoord[0];	
		cameraY2 = rotatedCameraCoord[1];	
		maxX2	 = rotatedMaxCoord1[0];
		maxY2	 = rotatedMaxCoord1[1];
		maxX3	 = rotatedMaxCoord2[0];
		maxY3	 = rotatedMaxCoord2[1];
		cameraX2 += cameraX;
		cameraY2 += cameraY;
		maxX2	 += cameraX;
		maxY2	 += cameraY;
		maxX3	 += cameraX;
		maxY3	 += cameraY;
		// Z座標算出    (2D距離の比率でZを算出する)
		double dx = originX - cameraX;
		double dy = originY - cameraY;
		double length = Math.sqrt(dx*dx+dy*dy);
		double maxZ = originZ;
		// The far z follows the camera-to-reference slope out to distance d. When both share XY,
		// originZ is used to avoid dividing by zero.
		if	(length > 0)
			maxZ = cameraZ + (originZ - cameraZ) * d / length;
		Triangle3d triangle3d = new Triangle3d(cameraX2, cameraY2, cameraZ,
											   maxX2, maxY2, maxZ,
											   maxX3, maxY3, maxZ);
		return triangle3d;
	}
	
	// 指定座標を中心とする長方形をネットワークに追加する
	private void addRectangleToNetwork(double x, double y, double pitch, NetWork net){
		double	radius = pitch / 2.0;
		// The square's side equals the pitch. All corners get the same fixed z, and shapefile
		// elevations are set later by setAltitudeToPolyline3d.
		net.addRectangle(x-radius, y-radius, -999.0, x+radius, y-radius, -999.0,
						 x+radius, y+radius, -999.0, x-radius, y+radius, -999.0);
	}
	
	// シェープファイル用データ生成
	private SHPData createShpData(String fileName){
		LandReport report = appMediator.getLandReport();
		// 定義
		String[] attrName = new String[1];
		char[]	 attrType = new char[1];
		int[]	 attrLength = new int[1];
		int[]	 attrDecimalDigit = null;
		int[]	 flag = null;
		int[]	 vDigit = null;
		// 属性生成
		attrName[0] = "COMMENT";
		attrType[0] = 'C';
		// The single COMMENT attribute is a character field of length 254 that receives the dialog
		// comment for each record.
		attrLength[0] = 254;	// 固定値
		// 属性セット
		String	fullName = StringUtil.appendExtension(fileName, "shp", true);
		File	file = new File(fullName);
		SHPData shpData = new SHPData(15,
									file.getName(),
									file.getAbsolutePath(),
									attrName, attrType,attrLength,
									attrDecimalDigit, flag, vDigit, report);
		// The data is made editable so process2 can add records to it.
		shpData.setEditable();
		return shpData;
	}
	
	// 決定したポリゴンをshpRecordに追加する　Outside
	private void addPolygonToShpRecord(PolygonOutside out, SHPRecord rec, LODDataNode lodDataNode){
		// ワクを追加
		Polyline3d polyline3d = out.createPolyline3d();
		// 多角領域は時計回りにする
		if	(polyline3d.getArea2D() > 0)
			polyline3d.reverse();
		// 各点に標高値をセット
		setAltitudeToPolyline3d(polyline3d, lodDataNode);			
		// Polyline追加
		SHPPolyline shpPolyline = new SHPPolyline(polyline3d, true, false, rec);
		rec.addElement(shpPolyline);
		// 穴を追加
		PolygonInside[] polygonInside = out.getPolygonInside();
		if	(polygonInside != null && polygonInside.length > 0){
			int	size2 = polygonInside.length;
			for(int j = 0; j < size2; j++)
				addPolygonToShpRecord(polygonInside[j], rec, lodDataNode);
		}
	}

	// 決定したポリゴンをshpRecordに追加する　Inside
	private void addPolygonToShpRecord(PolygonInside in, SHPRecord rec, LODDataNode lodDataNode){
		// ワクを追加
		Polyline3d polyline3d = in.createPolyline3d();
		// 穴は反時計回りにする
		if	(polyline3d.getArea2D() < 0)
			polyline3d.reverse();
		// 各点に標高値をセット
		setAltitudeToPolyline3d(polyline3d, lodDataNode);			
		// Polyline追加
		SHPPolyline shpPolyline = new SHPPolyline(polyline3d, true, false, rec);
		rec.addElement(shpPolyline);
		// 穴の中の島を追加
		PolygonOutside[] polygonOutside = in.getPolygonOutside();
		if	(polygonOutside != null && polygonOutside.length > 0){
			int	size2 = polygonOutside.length;
			for(int j = 0; j < size2; j++)
				addPolygonToShpRecord(polygonOutside[j], rec, lodDataNode);
		}
	}

	private void setAltitudeToPolyline3d(Polyline3d polyline3d, LODDataNode lodDataNode){
		// 標高をセット
		int	size = polyline3d.size();
		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		Point3d	point	= new Point3d();
		for(int i=0; i < size; i++){
			point.x	= x[i];
			point.y	= y[i];
			// Vertices whose altitude lookup fails keep their z and are filled later by
			// updateUndefElevation.
			if	(lodDataNode.getAltitude(point, false))
				polyline3d.setZ(i, point.z);
		}
		// 高度値未定義補間
		polyline3d.updateUndefElevation();
	}

	// シェープファイルを保存する
	private void saveShpFile(SHPData shpData){
		LandReport report = appMediator.getLandReport();
		
  		// 進捗モニタ設定
		measureCountAll = 1;
		measureCountCurrent = 0;
		String message = "シェープファイル保存";
		measureString0 = message;
		measureString1 = null;
	    
        // Writing
		final boolean IGNORE_ERROR = false;
		// Without a license the file is written with READ_ONLY set.
		final boolean READ_ONLY = !hasLicense;
        SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 
        		3, -1, 
        		IGNORE_ERROR, report, READ_ONLY);

		// 報告      	
		report.report(Reportable.REPORT,  
	    		shpData.getFullName() + "を保存しました "
	    		+ "レコード数=" + shpData.getRecordSize());
	}
}
