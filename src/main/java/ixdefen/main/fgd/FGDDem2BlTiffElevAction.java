/*
 * Converts a folder of elevation-mesh XML into an elevation TIFF. processDialog must run first: it
 * settles the licence flag and creates the dialog that every later step reads its settings from.
 * process00 then goes through process01 and process02, which check the optional range file and
 * report settings, to process03. process03 reads the XML into a latitude/longitude grid and
 * optionally keeps only the points inside the range file's triangles, after projecting them to
 * plane rectangular XY. It can also add a geoid height before writing the TIFF with a world file.
 */
package ixdefen.main.fgd;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.tif.TIFElevSaveOption;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 ***********************************************************************************************
 * 基盤地図情報の数値標高モデルをTIFFにして保存するアクション
 ***********************************************************************************************
 */
public class FGDDem2BlTiffElevAction extends WelraTroAction{

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the superclass name, the dialog title, the confirm-dialog title and the label passed
	 * to the grid reader.
	 */
	public static final String MENU_NAME = "数値標高モデルをTIFF(標高)へ変換";

	/** ダイアログBOX */
	private FGDDem2BlTiffElevDialog fgdDem2BlTiffElevDialog;

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	//コンストラクタ
	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	/**
	 *******************************************************************************************
	 * コンストラクタ
	 *******************************************************************************************
	 */
	public FGDDem2BlTiffElevAction(
			boolean hasLicense0,
			AppMediator appMediator0){
		super(
			MENU_NAME,
			hasLicense0,
			appMediator0);
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// JFrameＵＩの処理
	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	/**
	 *******************************************************************************************
	 * 継承クラスの個別のダイアログを表示して終了を待つ
	 *******************************************************************************************
	 */
	@Override
	public boolean processDialog(){

		// Runs before the licence checks, so it happens even when the user later cancels.
		super.measureInitialize();

		// Any one true flag or a valid application licence turns the licence on; nothing here
		// turns it off, so the constructor's value stands otherwise.
		if(OptOpt.option_hfcnet_co_jp_20191125()){
			hasLicense = true;
		}
		if(OptOpt.option_angelsv_20200713()){
			hasLicense = true;
		}
		if(OptOpt.option_nansei_kankyo_co_jp_20211116()){
			hasLicense = true;
		}
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}

		// Without a licence the user must accept that some data will be altered; hasLicense is
		// later passed to the TIFF writer.
		if(!hasLicense){
			boolean ok = appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部のデータを改変します");
			if(ok){
				//継続
			}else{
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built once and reused; later calls only re-initialize it, keeping its size
		// and position.
		if(fgdDem2BlTiffElevDialog == null){
			fgdDem2BlTiffElevDialog = new FGDDem2BlTiffElevDialog(
				MENU_NAME,
				appMediator);
			fgdDem2BlTiffElevDialog.initialize();
			fgdDem2BlTiffElevDialog.pack();
			fgdDem2BlTiffElevDialog.setLocationToCenter(landFrame);
		}else{
			fgdDem2BlTiffElevDialog.initialize();
		}
		// Per the method comment this waits for the dialog to close; anything but OK cancels the
		// whole action.
		fgdDem2BlTiffElevDialog.setVisible(true);
		if(fgdDem2BlTiffElevDialog.isOK()){
			//継続
		}else{
			return false;
		}

		return true;
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// 製図処理
	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	/**
	 *******************************************************************************************
	 * 継承クラスの個別の個別のダイアログの入力項目に従って個別の作業をする
	 *******************************************************************************************
	 */
	@Override
	public boolean process00(
			CheckInfo dwgCheckInfo,
			CheckInfo monitorCheckInfo,
			Rect3d selectRect3d){
		// The monitor check info and the selection rectangle are not used, and true is returned
		// even when a later step stops early.
		process01(dwgCheckInfo);

		return true;
	}

	/**
	 *******************************************************************************************
	 * 任意の個別処理
	 *******************************************************************************************
	 */
	private void process01(CheckInfo dwgCheckInfo){
		process02(dwgCheckInfo);
	}

	/**
	 *******************************************************************************************
	 * 任意の個別処理
	 *******************************************************************************************
	 */
	private void process02(CheckInfo dwgCheckInfo){

		// Here the settings are only reported; process03 reads them from the dialog again.
		boolean isChange9999 = fgdDem2BlTiffElevDialog.isChange9999();
		landReport.report(Reportable.REPORT, "標高値を設定 = " + isChange9999);
		if(isChange9999){
			double changeElevation = 0.0;
			if(isChange9999){
				changeElevation = fgdDem2BlTiffElevDialog.getElevation9999();
			}
			landReport.report(Reportable.REPORT, "標高値 = " + changeElevation);
		}

		TriPointTile monitorTriPointTile = null;
		// The range file is optional; when chosen, a null or empty path warns and stops before any
		// XML is read.
		if(fgdDem2BlTiffElevDialog.isOpenFile()){

			String monitorFile = fgdDem2BlTiffElevDialog.getOpenFile();

			if(monitorFile == null){
				landReport.report(Reportable.WARNING, "範囲指定のファイルが指定されていません");
				return;
			}else{
				if(monitorFile.length() == 0){
					landReport.report(Reportable.WARNING, "範囲指定のファイルが指定されていません");
					return;
				}else{
					//継続
				}
			}

			monitorTriPointTile = DifferentExtensions.createTriPointTile(
				2,
				monitorFile,
				fgdDem2BlTiffElevDialog.getCoordSystemNumber(),
				dwgCheckInfo,
				appMediator);

			// A null tile stops without a further report here.
			if(monitorTriPointTile == null){
				return;
			}

		}else{
			//終了
		}

		// Only reported here; the height is added to the points in process03.
		boolean isGeoidHeight = fgdDem2BlTiffElevDialog.isGeoidHeight();
		landReport.report(Reportable.REPORT, "ジオイド高を加える = " + isGeoidHeight);
		if(isGeoidHeight){
			double geoidHeight = fgdDem2BlTiffElevDialog.getGeoidHeight();
			landReport.report(Reportable.REPORT, "ジオイド高 = " + geoidHeight);
		}

		process03(monitorTriPointTile, dwgCheckInfo);
	}

	/**
	 *******************************************************************************************
	 * 任意の個別作業
	 *******************************************************************************************
	 */
	private void process03(
			TriPointTile monitorTriPointTile,
			CheckInfo dwgCheckInfo){

		String openXml = fgdDem2BlTiffElevDialog.getOpenXml();
		File openDir = new File(openXml);
		// Only existence is checked, not whether the path is a folder.
		if(!openDir.exists()){
			landReport.report(Reportable.WARNING, "XML入力フォルダ" + openDir.getAbsolutePath() + "がありません");
			return;
		}

		// If neither 1m nor 5m is selected, 10m is assumed.
		int meshType = 0;	// 0:標高1mメッシュ 1:標高5mメッシュ 2:標高10mメッシュ
		if(fgdDem2BlTiffElevDialog.isMeshType001()){
			meshType = 0;
			landReport.report(Reportable.REPORT, "入力メッシュ = " + "1mメッシュ(標高)");
		}else if(fgdDem2BlTiffElevDialog.isMeshType005()){
			meshType = 1;
			landReport.report(Reportable.REPORT, "入力メッシュ = " + "5mメッシュ(標高)");
		}else{
			meshType = 2;
			landReport.report(Reportable.REPORT, "入力メッシュ = " + "10mメッシュ(標高)");
		}

		boolean isChange9999 = fgdDem2BlTiffElevDialog.isChange9999();
		double changeElevation = 0.0;
		if(isChange9999){
			changeElevation = fgdDem2BlTiffElevDialog.getElevation9999();
		}

		// One flag and value cover both the -9999 missing value and the 10000 value, and values
		// from 0 down to -9999 are not cut.
		RectGridBL rectGridBl = FGDDem2Util.createRectGridBl0(
				openDir,
				meshType,
				MENU_NAME,
				isChange9999,
				changeElevation,/*欠損値-9999は*/
				isChange9999,
				changeElevation,/*無限遠10000も*/
				false,
				0.0,/*0から－9999はカットしない*/
				true,
				monitorMulti,appMediator);
		// Points the progress monitor at this action's measure fields, which the filtering loop
		// below updates.
		monitorMulti.changeMeasureable(this);

		// A null grid is only written to the error log, so the user gets no warning.
		if(rectGridBl == null){
			ErrorLog.println("FGDDem2BlTiffElevAction::process02 rectGridBl is null");
			return;
		}

		Point3s[] point3s0 = rectGridBl.getPoint3s();

		if(point3s0 == null){
			landReport.report(Reportable.WARNING, "標高値が有効なポイントがありません");
			return;
		}

		//ここから 経緯度を平面直角座標系のXYに変換して、monitorTriPointTileの範囲内のポイントを選択
		Chk.wrt("FGDDem2BlTiffElevAction::process02 point3s0.length = " + Fmt.insertComma(point3s0.length));

		Point3s[] point3s;
		// Filtering runs only when a range file was given; otherwise every grid point is used.
		if(monitorTriPointTile != null){

			int coordSystemNumber = fgdDem2BlTiffElevDialog.getCoordSystemNumber();

			Rect2d monitorRect2d = monitorTriPointTile.getRec2d();
			ArrayList<Point3s> useArrayList = new ArrayList<>(point3s0.length);
			measureString0 = "ポイントの選択　ポイント数 = " + Fmt.insertComma(point3s0.length);
			measureCountAll = point3s0.length;
			for(int i = 0; i < point3s0.length; i++){
				measureCountCurrent = i;
				// The converted XY comes back through static fields of BL2XY, so it must be read
				// right after this call; one failed conversion aborts the whole action.
				if(BL2XY.calcXYDegree(
						point3s0[i].x,
						point3s0[i].y,
						coordSystemNumber)){
					//成功
				}else{
					landReport.report(Reportable.WARNING, "緯度経度から平面直角座標系のXYが計算できません、ダイアログでの平面直角座標系の指定を確認してください");
					return;
				}
				double xx = BL2XY.coordinateX;
				double yy = BL2XY.coordinateY;

				// The cheap bounding-rectangle test runs before the triangle test, so most outside
				// points skip the triangle search.
				if(monitorRect2d.isInside(xx, yy)){

					if(monitorTriPointTile.isInTriangle(xx,yy)){

						useArrayList.add(point3s0[i]);
					}
				}
			}
			//++このtriPointTileが外周他の範囲に入っているか判定して新配列


			if(useArrayList.isEmpty()){
				landReport.report(Reportable.WARNING, "指定された範囲内に、基盤地図情報のポイントはありません");
				return;
			}
			// Turns the kept points into an array for the writer.
			point3s = Point3sUtil.systemArraycopy(useArrayList);
		}else{
			point3s = point3s0;
		}

		Point3s[] array3s1;
		// New points are made so that the grid's own points keep their z; for example z 12.5 with
		// geoid height 36.7 becomes 49.2.
		if(fgdDem2BlTiffElevDialog.isGeoidHeight()){
			double geoidHeight = fgdDem2BlTiffElevDialog.getGeoidHeight();
			array3s1 = new Point3s[point3s.length];
			for(int i = 0; i < point3s.length; i++){
				array3s1[i] = new Point3s(
					point3s[i].x,
					point3s[i].y,
					point3s[i].z + geoidHeight,
					point3s[i].getSource());
			}
		}else{
			array3s1 = point3s;
		}

		//ここまで 標高値にジオイド高を加える

		double pitchB = rectGridBl.getPitchB();
		double pitchL = rectGridBl.getPitchL();

		// The pitch is stored in degrees and times 3600 prints seconds, so a pitch of 0.0001 shows
		// as 0.36.
		Chk.wrt("FGDDem2BlTiffElevAction::process02 pitchB(degree) = " + pitchB * 3600.0);
		Chk.wrt("FGDDem2BlTiffElevAction::process02 pitchL(degree) = " + pitchL * 3600.0);


		String tif = fgdDem2BlTiffElevDialog.getSaveTif();
		// A null or empty save path ends the action without a message.
		if(tif == null){
			return;
		}
		if(tif.length() == 0){
			return;
		}
		// A path already ending in tif or tiff is kept; any other, such as out.dat, gets .tif
		// added, giving out.dat.tif.
		if(StringUtil.isSameExtension(tif, "tif")){
			//継続
		}else if(StringUtil.isSameExtension(tif, "tiff")){
			//継続
		}else{
			tif = tif + ".tif";
		}
		File tifFile = new File(tif);


		TIFElevSaveOption optiion = new TIFElevSaveOption();
		// A world file is written beside the TIFF along with the image.
		optiion.setSaveWorldFileTrue();

		// The L pitch is passed before the B pitch, and the given fill value marks cells with no
		// point, as missing.
		TIFElevSaveUtil.saveTifElev(
				6668,
				pitchL,
				pitchB,
				array3s1,
				-3.4028230607370965E38,/*値が何もないときに使用。欠損値扱い。*/
				tifFile,
				optiion,
				hasLicense,
				landReport);
	}

}
