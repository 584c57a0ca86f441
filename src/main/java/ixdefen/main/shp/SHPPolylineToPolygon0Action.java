/*
 * Converts road-edge polylines from a shapefile, or from every shapefile in a folder, into
 * polygons and optionally saves them as a polygon shapefile. The action runs processDialog first,
 * then process00, process01 and process02 in that order, and all of them read the dialog kept in a
 * field. For each input, process02 reads the data and removes walking-path and tunnel records if
 * those options are set. It then inserts intersections into 2D polylines, builds a network at
 * elevation zero, optionally links nearby end points, forms polygons and checks their rings into
 * ringInfo. Saving happens only when an output path exists, and it copies the projection file only
 * after a successful save.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPPolylineUtil;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetPolygonUtil;
import ixdefen.net.NetWork;
import ixdefen.net.NetWorkUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class SHPPolylineToPolygon0Action extends WelraTroAction {


	private static final long	serialVersionUID = 1L;

	private static final String MENU_NAME = "ポリラインからポリゴン(道路縁)";

	//shpの属性名：種別
	private static final String	FIELD_NAME_KIND										= "種別";
	//shpの属性値：徒歩道
	private static final String	FIELD_VALUE_WALKING_PATH							= "徒歩道";
	//shpの属性値：トンネル内の道路
	private static final String	FIELD_VALUE_TUNNEL									= "トンネル内の道路";
	//出力するshpファイルに定義する標高＝0.0
	private static final double	ELEVATION_ZERO										= 0.0;

	//ダイアログ
	private SHPPolylineToPolygon0Dialog	shpPolylineToPolygon0Dialog;

	public SHPPolylineToPolygon0Action(boolean allowGui, AppMediator am){
		super(MENU_NAME, allowGui, am);
	}

	/**
	 * Sets the inherited hasLicense flag when the license is valid, and never clears it here, so
	 * once true it stays true. Without it the user must confirm, and declining returns false. The
	 * dialog is created, packed and centred on the frame only on first use; later calls only
	 * re-initialize it. The method returns true only when OK is pressed.
	 */
	public boolean processDialog(){


		if(AppOpt.isLicenseOK()){//ライセンスが有効かどうか
			hasLicense = true;
		}
		if(!hasLicense){
			if(!appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部のデータしか保存しません"
					))
				return false;

		}

		LandFrame lf = appMediator.getLandFrame();

		//ダイアログ
		if(shpPolylineToPolygon0Dialog == null){
			shpPolylineToPolygon0Dialog =
				new SHPPolylineToPolygon0Dialog(
						MENU_NAME, appMediator
				);
			shpPolylineToPolygon0Dialog.initialize();
			shpPolylineToPolygon0Dialog.pack();
			shpPolylineToPolygon0Dialog.setLocationToCenter(lf);
		}else{
			shpPolylineToPolygon0Dialog.initialize();
		}

		//■■ダイアログ
		shpPolylineToPolygon0Dialog.setVisible(true);
		if(shpPolylineToPolygon0Dialog.isOK() == false) return false;//キャンセルが押されたら、抜ける

		return true;

	}

	/**
	 * Returns true whatever process01 does, including its early returns after warnings. It must
	 * follow a successful processDialog, because process01 reads the dialog field without a null
	 * check.
	 */
	public boolean process00(CheckInfo any, CheckInfo ringInfo, Rect3d clipRect){
		process01(any, ringInfo, clipRect);
		return true;
	}

	public void process01(
			CheckInfo any, CheckInfo ringInfo, Rect3d clipRect
			){



		File shpFile = null, shpFileOut = null;

		// When this is false the open path is a folder and every shapefile listed in it is
		// converted; otherwise the path is one file.
		if(!shpPolylineToPolygon0Dialog.isFileOrFolderFile()){
			//フォルダで指定された場合
			String shpFolder = shpPolylineToPolygon0Dialog.getOpenShp();
			if(shpFolder == null || shpFolder.length() == 0){
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File folder = new File(shpFolder);
			if(!folder.exists()){
				appMediator.showWarningDialog("フォルダ[" + shpFolder + "]がありません");
				return;

			}
			if(! folder.isDirectory()){
				appMediator.showWarningDialog("フォルダ[" + shpFolder + "]はフォルダではありません");
				return;

			}
			//■■SHPファイルの取得
			File shpFiles[] = SHPUtil.listupShpFiles(folder, landReport);
			if(shpFiles == null)
				return;

			//出力フォルダ設定
			File saveFolder = null;
			String saveShp = shpPolylineToPolygon0Dialog.getSaveShp();
			// An empty save path leaves shpFileOut null, so each file is still converted and
			// checked but nothing is written.
			if(saveShp != null && saveShp.length() > 0){
				saveFolder = new File(saveShp);
				if(!saveFolder.exists()){
					appMediator.showWarningDialog(
							"SHP出力のフォルダ[" + saveFolder.getAbsolutePath() + "]がありません"
					);
					return;
				}
			}

			// measureCanceled is checked before each file, so a cancel stops the loop before the
			// next file starts.
			for(int i = 0; i < shpFiles.length; i++){
				if(measureCanceled)
					return;

				String shpName = StringUtil.getBodyName(shpFiles[i].getName());
				// Output keeps the input file name inside the save folder; for example, input
				// roads.shp is written to saveFolder/roads.shp.
				shpFileOut = (saveFolder != null) ? new File(saveFolder, shpFiles[i].getName()) : null;

				process02(shpFiles[i], shpFileOut, any, ringInfo, clipRect);
			}
			if(measureCanceled)
				return;
		}else{
			//SHPファイルで直接指定された場合
			String shpFile0 = shpPolylineToPolygon0Dialog.getOpenShp();
			if(shpFile0 == null || shpFile0.length() == 0){
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			shpFile = new File(shpFile0);
			if(!shpFile.exists()){
				appMediator.showWarningDialog("ファイル[" + shpFile0 + "]がありません");
				return;

			}
			if(! shpFile.isFile()){
				appMediator.showWarningDialog("ファイル[" + shpFile0 + "]はファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力ファイル " + shpFile.getAbsolutePath());

			//■■出力ファイルの設定
			String saveShp = shpPolylineToPolygon0Dialog.getSaveShp();
			if(saveShp != null && saveShp.length() > 0){
				// Appends the extension when it is missing; for example, "out" becomes "out.shp",
				// and "out.shp" stays as it is.
				if(! StringUtil.isSameExtension(saveShp, "shp"))
					saveShp += ".shp";
				shpFileOut = new File(saveShp);
			}


			process02(shpFile, shpFileOut, any, ringInfo, clipRect);
		}

	}


	private void process02(
			File shpFile, File shpFileOut,
			CheckInfo any, CheckInfo ringInfo, Rect3d clipRect){

		//■■SHPファイルの読み込み
		SHPData shpData = SHPReadUtil.readShapeFile(shpFile, landReport, appMediator.getLandFrame());
		if(shpData == null)
			return;

		//■ポリラインのみ許す
		if(! shpData.isPolyline()){
			landReport.report(Reportable.ATTENTION, shpFile.getAbsolutePath() + " ポリラインのシェープファイルではありません");
			return;
		}

		// null is passed as the edit state to both deleteRecord calls.
		GeoStateEdit gse = null;//後でundo/redoできた方がいいかも

		//■■除去オプション
		//属性＝種別で、徒歩道は除去
		if(shpPolylineToPolygon0Dialog.isSkipWalkingPath()){
			// Records are removed before getPolylineArray, so removed walking paths never reach
			// the network or the polygons.
			shpData.deleteRecord("種別", "徒歩道", gse);
		}
		//属性＝種別で、トンネル内の道路は除去
		if(shpPolylineToPolygon0Dialog.isSkipTunnel()){
			shpData.deleteRecord("種別", "トンネル内の道路", gse);
		}


		SHPPolyline[] srcs = shpData.getPolylineArray();
		if(srcs == null){
			landReport.report(Reportable.ATTENTION, shpFile.getAbsolutePath() + " ポリラインがありません");
			return;
		}

		//ポリライン２Ｄ生成
		Polyline2d[] polyline2ds = SHPPolylineUtil.createPolyline2d(srcs);
		//交点挿入
		Polyline2dUtil.insertIntersection(polyline2ds);

		//ＮｅｔＷｏｒｋ生成
		NetWork	netWork = NetWorkUtil.createNetWorkForPolygon(
				Polyline3dUtil.createPolyline3d(polyline2ds, ELEVATION_ZERO)
		);

		//端点をつなぐ
		if(shpPolylineToPolygon0Dialog.isConnectTerminal()){
			// The caller's CheckInfo any is handed to the end-point linking.
			netWork.insertTerminalLinkNear(any);
		}

		//ポリゴンを生成
		netWork.createPolygon(false, null, "");
		// When no polygon array results, the error is logged and the method returns without
		// checking or saving.
		NetPolygon[] polygernet = netWork.getNetPolygon();
		if(polygernet == null){
			ErrorLog.println("SHPPolylineToPolygon0Action::process02 null netPolygon");
			return;
		}
		Chk.wrt("SHPPolylineToPolygon0Action::process02 netPolygon.length = " + polygernet.length);


		//出力形式に変換
		PolygonOutside[] polygonOutside = NetPolygonUtil.createPolygonOutside(polygernet);
		if(polygonOutside == null){
			ErrorLog.println("SHPPolylineToPolygon0Action::process02 null polygonOutsideTmp");
			return;
		}
		Chk.wrt("SHPPolylineToPolygon0Action::createDamLakePolygonInit polygonOutside.length = " + polygonOutside.length);

		//エラーチェック
		PolygonOutsideUtil.processToCheckInfo(polygonOutside, "外周と内周", ringInfo);

		//SHPファイルに保存
		if(shpFileOut != null){
			// The projection file is copied from the input only when saveShpFile returns true.
			if(PolygonOutsideUtil.saveShpFile(
					polygonOutside, false, shpFileOut, false, landReport)
			){
				PRJWriter.copyPrjFile(shpFile, shpFileOut, landReport);
			}
		}

	}

}
