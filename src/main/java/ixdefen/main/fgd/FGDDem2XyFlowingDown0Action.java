/*
 * Traces the catchment draining to a user-given outlet point over elevation-model data read from
 * an XML folder. process01 loads 5 m or 10 m mesh data through FGDDem2Mediator and calls tearDown
 * in a finally block around process02. process02 builds a flow grid over the data extent widened
 * by EXPAND_SHEET on every side. process03 converts the outlet's XY to latitude/longitude, runs
 * the flow on that grid, then reads the outer catchment polygons back from the same grid and adds
 * them to the info panel. All settings come from the dialog, so processDialog must have returned
 * true first.
 */
package ixdefen.main.fgd;

import java.io.File;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBLFlowingDown;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 基盤地図情報の数値標高モデルから流域を行うハンドラです。
 */
public class FGDDem2XyFlowingDown0Action extends WelraTroAction {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	/**  メニュー名 */
	public static final String MENU_NAME = "基盤地図情報の数値標高モデルから流域";

	/** 東西図郭 */
	private static final String LAYER_NAME_EAST_AND_WEST = "東西";
	
	/** 南北図郭 */
	private static final String LAYER_NAME_SOUTH_AND_NORTH = "南北";
	
	/** 等高線(高) */
	private static final String LAYER_NAME_HIGH = "計曲線";
	
	/** 等高線(低) */
	private static final String LAYER_NAME_LOW = "主曲線";

	/** 東西 */
	private static final String FIELD_NAME_EAST_AND_WEST = "東西";
	
	/** ID */
	private static final String FIELD_NAME_ID = "ID";
	
	/** 分類コード */
	private static final String FIELD_NAME_CODE = "分類コード";

	/** 標高値 */
	private static final String FIELD_NAME_ALTI = "標高値";
	
	/** 高 */
	private static final int FIELD_CODE_HIGH = 7101;
	
	/** 低 */
	private static final int FIELD_CODE_LOW  = 7102;
	

	/**
	 * 平面直角座標系の番号を指定するダイアログ
	 */
	private FGDDem2XyFlowingDown0Dialog fgdDem2XyFlowingDown0Dialog;
	

	/** 格子を作成する範囲を広げる幅(m) */
	private static final double EXPAND_SHEET = 50;
	
	
	
	/**
	 * コンストラクタ
	 * @param licenseRegister ライセンスが登録済みの場合true
	 * @param appMediator appMediator
	 */
	public FGDDem2XyFlowingDown0Action(boolean licenseRegister,AppMediator appMediator){
		super(MENU_NAME,licenseRegister,appMediator);
	}

	
	
	
	
	/**
	 * ダイアログを表示します。
	 * @return 「キャンセル」でfalseです。
	 */
	@Override
	public boolean processDialog(){
		//計測系初期化
		super.measureInitialize();
		
		
		//ライセンスがなければ、警告ダイアログを出す
		if(!hasLicense){
			//警告
			if(!appMediator.showConfirmDialog(MENU_NAME,"ライセンスが設定されていないので、一部のデータが保存されません")){
				//キャンセル
				return false;
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		{
		
			// The dialog is created, packed and centred only on first use; later runs only call
			// initialize again.
			if(fgdDem2XyFlowingDown0Dialog == null){
				//ダイアログを作成
				fgdDem2XyFlowingDown0Dialog = new FGDDem2XyFlowingDown0Dialog(MENU_NAME,appMediator);
				//ダイアログを初期化
				fgdDem2XyFlowingDown0Dialog.initialize();
				//サイズ設定
				fgdDem2XyFlowingDown0Dialog.pack();
				// ダイアログをフレームの中央に表示
				fgdDem2XyFlowingDown0Dialog.setLocationToCenter(landFrame);
			}else{
				fgdDem2XyFlowingDown0Dialog.initialize();
			}

			//ダイアログを表示
			fgdDem2XyFlowingDown0Dialog.setVisible(true);
			
			if(!fgdDem2XyFlowingDown0Dialog.isOK()){
				//キャンセル
				return false;
			}
			
		}
		return true;
	}
	//***************************************************************************

	
	
	
	/**
	 *  実行します。
	 * @param checkInfo  情報パネル確認処理を行う場合、ここに値を格納します{@code CheckInfo}。
	 * @param checkInfoSecond 情報パネル確認処理を行う場合、ここに値を格納します{@code CheckInfo}。
	 * @param offsetRect 原点。
	 * @return 常にtrueです。
	 */
	@Override
	public boolean process00(final CheckInfo checkInfo,
			final CheckInfo checkInfoSecond,final Rect3d offsetRect){
		
		//処理をします。
		process01(checkInfo,checkInfoSecond,offsetRect);
		// Returns true even when process01 stops early on a missing folder or missing mesh data.
		return true;
	}
	//***************************************************************************
	
	
	/**
	 * 処理をします。
	 * @param ci 情報パネル
	 * @param cis 情報パネル(2つ目)
	 * @param offsetRect offsetRect
	 */
	private void process01(CheckInfo ci,CheckInfo cis,final Rect3d offsetRect){
		
		//*****************************************************************
		//ファイルを読み込みます。
		File fileXml = new File(fgdDem2XyFlowingDown0Dialog.getOpenXml());
		// A missing input folder is shown in a warning dialog rather than in the report.
		if(!fileXml.exists()){
			appMediator.showWarningDialog(MENU_NAME,
					"基盤地図情報の数値標高モデルのフォルダ「" + fileXml.getAbsolutePath() + "」がありません");
			return;
		}

		FGDDem2Mediator fgdDem2Mediator = new FGDDem2Mediator(appMediator);
		//5mメッシュを読み込む場合
		boolean isMesh10 = true;
		// isMesh10 stays true unless the 5 m mesh is chosen.
		if(fgdDem2XyFlowingDown0Dialog.isMeshSize05()){
			isMesh10 = false;
		}
		
		boolean initialize = fgdDem2Mediator.initialize(
				fileXml,
				isMesh10,	//true:10mメッシュを読み込む。false:5mメッシュを読み込む	
				false,
				null,
				MENU_NAME, 
				false,
				monitorMulti);
		// A failed initialize nulls the mediator, so the check below reports that neither mesh was
		// found.
		if(!initialize){
			fgdDem2Mediator = null;
		}
		// initialize drives monitorMulti, so progress reporting is switched back to this action.
		monitorMulti.changeMeasureable(this);
		
		if(fgdDem2Mediator == null){
			appMediator.showWarningDialog(MENU_NAME,"5mメッシュ(標高)・10mメッシュ(標高)のどちらもありませんでした");
			return;
		}
		//***********************************************
		
		
		try{
			// The finally block calls tearDown even when process02 throws.
			process02(fgdDem2Mediator, ci,cis,offsetRect);
		}finally{
			if(fgdDem2Mediator != null){
				fgdDem2Mediator.tearDown();
				fgdDem2Mediator = null;
			}
		}
		
		
	}
	//***************************************************************************
	
	
	/**
	 * 処理をします。
	 * @param fgdDem2Mediator fgdDem2Mediator
	 * @param ci ci
	 * @param cis cis
	 * @param offsetRect offsetRect
	 */
	private void process02(final FGDDem2Mediator fgdDem2Mediator,CheckInfo ci,CheckInfo cis,
			final Rect3d offsetRect){

		
		//平面直角座標系
		final int coordSystemNumber = fgdDem2XyFlowingDown0Dialog.getCoordSystemNumber();
		//矩形
		Rect2d rect2d = fgdDem2Mediator.getRect2dXY(coordSystemNumber);
		
		//矩形を膨らませて格子を作成します。
		RectGridBLFlowingDown rectGridBLFlowingDown = fgdDem2Mediator.getRectGridBLFlowingDown(coordSystemNumber,
				new Rect2d(rect2d.minX - EXPAND_SHEET, rect2d.minY - EXPAND_SHEET,
						rect2d.maxX + EXPAND_SHEET, rect2d.maxY + EXPAND_SHEET));
		
		// These lines write the first latitude and longitude of the widened grid to the check
		// output.
		Chk.wrt("FGDDem2XyFlowingDown0Action::process02 minB=" + rectGridBLFlowingDown.getCoordB(0));
		Chk.wrt("FGDDem2XyFlowingDown0Action::process02 minL=" + rectGridBLFlowingDown.getCoordL(0));
		
		//レポートを表示します。
		{
			
			landReport.report(Reportable.REPORT,"基盤地図情報の数値標高モデル");
			// Reports the grid's properties under a heading, then scrolls the report to its last
			// row.
			rectGridBLFlowingDown.processReport(" ", landReport);
			appMediator.showReportLastRow();
		}
		
		process03(fgdDem2Mediator, rectGridBLFlowingDown, ci,cis, offsetRect);
	}
	//***************************************************************************
	
	
	
	
	
	/**
	 * 処理をします。
	 * @param fgdDem2Mediator fgdDem2Mediator
	 * @param rectGridBLFlowingDown rectGridBLFlowingDown
	 * @param ci ci
	 * @param cis cis
	 * @param offsetRect offsetRect
	 */
	private void process03(final FGDDem2Mediator fgdDem2Mediator,RectGridBLFlowingDown rectGridBLFlowingDown,
			CheckInfo ci,CheckInfo cis,final Rect3d offsetRect){
		
		
		//流下の最終ポイント X
		final double sousiX = fgdDem2XyFlowingDown0Dialog.getFinalCoordX();
		//流下の最終ポイント Y
		final double sousiY = fgdDem2XyFlowingDown0Dialog.getFinalCoordY();
		//流下の最終ポイント Z
		final double sousiZ = fgdDem2XyFlowingDown0Dialog.getFinalCoordZ();
		
		// The outlet's Z is shown on the panel, but only its X and Y are passed to the flow
		// tracing.
		Point3d point3d = new Point3d(sousiX, sousiY, sousiZ);
		ci.addInfo(0, "流下の最終ポイント test", point3d,point3d);

		//平面直角座標系
		final int coordSystemNumber = fgdDem2XyFlowingDown0Dialog.getCoordSystemNumber();
		
		double coordB;
		double coordL;
		//平面直角座標から緯度経度へ変換します。
		BL2XY.calcBL(sousiX, sousiY, coordSystemNumber);
		
		// calcBL's results are read from the static fields radianB and radianL and converted to
		// degrees before being passed to processFlowingDown0.
		coordB = BL2XY.radianB;
		coordL = BL2XY.radianL;
		coordB = Math.toDegrees(coordB);
		coordL = Math.toDegrees(coordL);
		
		//流域をします。
		{
			boolean isLastFirstConnection = true;
			// The flow tracing runs on rectGridBLFlowingDown first, because the catchment polygons
			// below are read from that same grid.
			rectGridBLFlowingDown.processFlowingDown0(
					false,
					isLastFirstConnection, 
					coordB,
					coordL, 
					null, 
					coordSystemNumber,
					ci, 
					this
					);
		}
		
		//集水域の外周ポリゴンを取得します。
		{
			
			// A null result ends the run after a check-output line.
			PolygonOutside[] polygonOutsideARR = rectGridBLFlowingDown.getCatchmentAreaPolygon(coordSystemNumber, landReport);
			if(polygonOutsideARR == null){
				Chk.wrt("DEMToFlowingDown2Action::process05 null polygonOutside");
				return;
			}
			Chk.wrt("DEMToFlowingDown2Action::process05 polygonOutside.length = " + polygonOutsideARR.length);
			
			for(int ii = 0 ; ii < polygonOutsideARR.length ; ii ++){
			
				// Each outer polygon becomes a polyline labelled "外周" at its first point and
				// numbered by its index ii in the panel.
				Polyline3d polyline3d3 = polygonOutsideARR[ii].createPolyline3d();
				
				{
					//情報パネルに追加します。
					Point3d point3dLabel = polyline3d3.getFirstPoint();
					String label = "外周";
					
					ci.addInfo(ii, label, polyline3d3, point3dLabel, polyline3d3);
					
					
				}
				
			}//for ii
			
		}
	
		
		
		
	}
	//***************************************************************************
	
}
