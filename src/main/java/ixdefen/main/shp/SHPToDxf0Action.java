/*
 * Converts each shapefile found in a chosen input folder into a DXF file with the same base name
 * in an output folder. processDialog shows a reused dialog and checks the folders before any work
 * starts. process00 then runs process01 to process05 in a fixed chain, and the later steps read
 * their settings back from the same dialog. process04 reads one shapefile and filters it by shape
 * type. process05 adds one DXF entity per polyline, polygon or point, taking each layer name from
 * an optional attribute column, and a file is written only when at least one entity was added.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/** シェープからDXF作成
 */
public class SHPToDxf0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "シェープからDXF作成";
	/**
	 * Created on the first processDialog call and kept for later calls; process02 to process05
	 * read their settings from it, so processDialog must have run first or these steps would
	 * dereference null.
	 */
	private SHPToDxf0Dialog shpToDxf0Dialog;
	
	/**
	 * @param licensed ライセンスの有無
	 * @param appMediator アプリの制御者
	 */
	public SHPToDxf0Action(boolean licensed
			, AppMediator appMediator) {
		
		super(MENU_NAME, licensed, appMediator);
	}
	
	@Override
	public boolean processDialog(){
		// The license flag can be switched on here but is never switched off, so once set it stays
		// true for this action.
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}
		if(!hasLicense){
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータを改変します");
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call builds, packs and centers the dialog; later calls just re-initialize
		// the existing one.
		if(shpToDxf0Dialog == null){
			shpToDxf0Dialog = new SHPToDxf0Dialog(MENU_NAME, appMediator);
			shpToDxf0Dialog.initialize();
			shpToDxf0Dialog.pack();
			shpToDxf0Dialog.setLocationToCenter(landFrame);
		}else{
			shpToDxf0Dialog.initialize();
		}
		shpToDxf0Dialog.setVisible(true);
		// Cancelling the dialog returns false before any folder checks run.
		if(!shpToDxf0Dialog.isOK()){
			return false;
		}
		
		String openShp = shpToDxf0Dialog.getOpenShp();
		if(openShp == null || openShp.length() == 0){
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}
		File openShpDir = new File(openShp);
		if(!openShpDir.exists()){
			appMediator.showWarningDialog("フォルダ[" + openShp + "]がありません");
			return false;
		}
		if(!openShpDir.isDirectory()){
			appMediator.showWarningDialog("フォルダ[" + openShp + "]はフォルダではありません");
			return false;
		}
		// This only checks that the folder holds some entry; shapefiles are picked out later by
		// SHPUtil.listupShpFiles in process03, so a folder without shapefiles passes here and
		// produces no output.
		File[] shpFiles = openShpDir.listFiles();
		if(shpFiles == null || shpFiles.length == 0){
			appMediator.showWarningDialog("フォルダ[" + openShp + "]にファイルがありません");
			return false;
		}
		String saveDxf = shpToDxf0Dialog.getSaveDxf();
		// The output folder is checked only when one is given; an empty value passes without a
		// check.
		if(saveDxf != null && saveDxf.length() > 0){
			File saveDxfDir = new File(saveDxf);
			if(!saveDxfDir.exists()){
				appMediator.showWarningDialog("フォルダ[" + saveDxf + "]がありません");
				return false;
			}
			if(!saveDxfDir.isDirectory()){
				appMediator.showWarningDialog("フォルダ[" + saveDxf + "]はフォルダではありません");
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d boundingBox){
		
		// Returns true whatever the number of files converted or skipped.
		process01(checkInfo0, checkInfo1, boundingBox);
		
		return true;
	}
	
	/** ライセンスの確認
	 * @param checkInfo0
	 * @param checkInfo1
	 * @param boundingBox0
	 */
	private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d boundingBox0){
		// Without a license the warning is logged once per run, before any file is processed.
		if(!hasLicense){
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfo0, checkInfo1, boundingBox0);
	}
	
	/** 設定値の出力
	 * @param checkInfo0
	 * @param checkInfo1
	 * @param boundingBox0
	 */
	private void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d boundingBox0){
		String fieldName = shpToDxf0Dialog.getFieldName();
		landReport.report(Reportable.REPORT, "シェープファイル（入力フォルダ） = " + fieldName);
		int decimalPlace = shpToDxf0Dialog.getDecimalPlace();
		landReport.report(Reportable.REPORT, "保存するDXFの座標の小数点以下桁数 = " + decimalPlace);
		
		process03(checkInfo0, checkInfo1, boundingBox0);
	}
	
	/** 入力フォルダ内の各シェープを処理
	 * @param checkInfo0
	 * @param checkInfo1
	 * @param boundingBox0
	 */
	private void process03(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d boundingBox0){
		
		// 入力フォルダ
		String openShp = shpToDxf0Dialog.getOpenShp();
		File openShpFile = new File(openShp);
		
		// SHPファイルを取得
		File[] shpFiles = SHPUtil.listupShpFiles(openShpFile, landReport);
		if(shpFiles == null || shpFiles.length == 0){
			return;
		}
		
		// 出力フォルダ
		String saveDxf = shpToDxf0Dialog.getSaveDxf();
		File saveDxfFile = new File(saveDxf);
		
		
		String fieldName = shpToDxf0Dialog.getFieldName();
		if(fieldName == null){
			fieldName = "";
		}
		
		landReport.report(Reportable.REPORT, "入力フォルダ = " + openShpFile.getAbsolutePath());
		landReport.report(Reportable.REPORT, "出力フォルダ = " + saveDxfFile.getAbsolutePath());
		for(int ii=0; ii<shpFiles.length; ii++){
			// Progress text shows the position and file name, for example "2 / 5 a.shp" for the
			// second of five files.
			measureString0 = (ii + 1) + " / " + shpFiles.length + " " + shpFiles[ii].getName();
			
			process04(shpFiles[ii], saveDxfFile, checkInfo0, checkInfo1, boundingBox0);
			
			appMediator.showReportLastRow();
			// Cancellation is checked only after a file is done, so the current file is always
			// finished before the loop stops.
			if(measureCanceled){
				break;
			}
			
			appMediator.showReportLastRow();
		}
	}
	
	/** 各シェープからDXFを作成
	 * @param shpFile
	 * @param saveDxfFile
	 * @param checkInfo0
	 * @param checkInfo1
	 * @param boundingBox0
	 */
	private void process04(File shpFile
			, File saveDxfFile
			, CheckInfo checkInfo0
			, CheckInfo checkInfo1
			, Rect3d boundingBox0){
		
		// シェープファイルを読み込み
		SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
		// A failed read skips only this file, and the loop in process03 moves on to the next one.
		if(shpData == null){
			Chk.wrt("SHPToDxf0Action::process04 null triPointTile");
			return;
		}
		
		// 形状タイプ
		int shapeType = shpData.getShapeType();
		// The Z and M variants share the plain branch, and their extra values are handled by
		// SHPPolyline and SHPPoint. Multipatch gets a user warning, and any other type only goes
		// to the error log.
		switch(shapeType){
		// ポイント・ポリライン・ポリゴン・マルチポイント（Z, M 含む）
		case SHPData.SHAPE_TYPE_POINT_0:
		case SHPData.SHAPE_TYPE_POLYLINE_0:
		case SHPData.SHAPE_TYPE_POLYGON_0:
		case SHPData.SHAPE_TYPE_MULTI_POINT_0:
		case SHPData.SHAPE_TYPE_POINT_Z:
		case SHPData.SHAPE_TYPE_POLYLINE_Z:
		case SHPData.SHAPE_TYPE_POLYGON_Z:
		case SHPData.SHAPE_TYPE_MULTI_POINT_Z:
		case SHPData.SHAPE_TYPE_POLYLINE_M:
		case SHPData.SHAPE_TYPE_POLYGON_M:
		case SHPData.SHAPE_TYPE_MULTI_POINT_M:
			
			// シェープファイルからDXFデータを作成
			String shpBodyName = StringUtil.getBodyName(shpFile.getName());
			// The DXF takes the shapefile's body name from StringUtil.getBodyName plus ".dxf", and
			// an existing file with that name is the write target.
			File saveDxf = new File(saveDxfFile, shpBodyName + ".dxf");
			
			// A clone is passed, so the DXF gets its own bounding box object instead of the
			// shapefile's.
			Rect3d dxfBoundingBox = (Rect3d)shpData.getBoundingBox().clone();
			DXFData dxfData = new DXFData(dxfBoundingBox
					, saveDxf.getName()
					, saveDxf.getAbsolutePath());
			
			// Layer "0" is registered up front because process05 puts every entity without a
			// usable attribute on that layer.
			dxfData.addLayer("0", 7, 0);
			
			// SHPファイルからDXFデータを構築
			int entityCount = process05(shpData, dxfData);
			
			// 小数点以下桁数を設定
			int decimalPlace = shpToDxf0Dialog.getDecimalPlace();
			// One decimal setting from the dialog is applied to all three coordinate axes.
			dxfData.setDecimals(decimalPlace, decimalPlace, decimalPlace);
			
			// エンティティが１つ以上のとき
			if(entityCount > 0){
				
				// DXFファイルを保存
				ArrayList[][] linePattern00 = null;
				boolean withoutLicense = !hasLicense;
				
				// The save is reported only when writeToFile returns true. Without a license the
				// writer receives the flag that the dialog warning describes as altering part of
				// the data.
				if(dxfData.writeToFile(saveDxf.getAbsolutePath(), linePattern00, withoutLicense, landReport)){
					landReport.reportSave(saveDxf, "エンティティ数=" + Fmt.insertComma(entityCount));
				}
			}
			
			break;
		// マルチパッチ
		case SHPData.SHAPE_TYPE_MULTI_PATCH:
			landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() +  " マルチパッチには対応していません");
			break;
		default:
			ErrorLog.println("SHPToDxf0Action::process04 shapeType=" + shapeType);
			break;
		}
	}
	
	/** SHPファイルからDXFデータを構築
	 * @param shpData
	 * @param dxfData
	 * @return エンティティ数
	 */
	private int process05(SHPData shpData, DXFData dxfData){
		
		// 項目名を取得
		String fieldName = shpToDxf0Dialog.getFieldName();
		
		// xbase列Index
		int xbaseColumnIndex = -1;
		// The column index stays -1 unless the field name is non-empty and exists in the
		// shapefile, which puts all entities on layer "0".
		if(fieldName != null && fieldName.length() > 0){
			if(shpData.hasFieldName(fieldName)){
				xbaseColumnIndex = shpData.getDbfData().getColumnIndex(fieldName);
			}
		}
		
		// エンティティ数
		int entityCount = 0;
		
		// ポリライン・ポリゴンのとき
		if(shpData.isPoly()){
			boolean isPolygon = shpData.isPolygon();
			SHPPolyline[] polylineArray = shpData.getPolylineArray();
			if(polylineArray != null){
				for(int ii=0; ii<polylineArray.length; ii++){
					String layerString = "0";
					
					// xbase列Indexが有効のとき
					if(xbaseColumnIndex >= 0){
						String attributeText = polylineArray[ii].getAttributeString(xbaseColumnIndex);
						
						// レイヤー文字列が空ではないとき
						if(attributeText != null && attributeText.length() > 0){
							// Attribute text becomes a layer name only after
							// DXFLayerUtil.replaceToUnderScore; a null or empty attribute falls
							// back to "0".
							layerString = DXFLayerUtil.replaceToUnderScore(attributeText);
						}
					}
					Polyline3d polyline3d = polylineArray[ii].createPolyline3d();
					// isPolygon is read once for the whole file, so every record in one shapefile
					// becomes the same entity kind.
					if(isPolygon){
						dxfData.addPolygon(polyline3d, layerString);
					}else{
						dxfData.addPolyline(polyline3d, layerString);
					}
					
					entityCount++;
				}
				return entityCount;
			}
		}
		// ポイントのとき
		else if(shpData.isPoint()){
			SHPPoint[] pointArray = shpData.getPointArray();
			if(pointArray != null){
				for(int ii=0; ii<pointArray.length; ii++){
					String layerString = "0";
					
					// xbase列Indexが有効のとき
					if(xbaseColumnIndex >= 0){
						String attributeText = pointArray[ii].getAttributeString(xbaseColumnIndex);
						
						// レイヤー文字列が空ではないとき
						if(attributeText != null && attributeText.length() > 0){
							layerString = DXFLayerUtil.replaceToUnderScore(attributeText);
						}
					}
					Point3d point3d = pointArray[ii].createPoint3d();
					// Any z at or below -999 is written as 0. For example, z = -1000 becomes 0,
					// while z = -998 is kept.
					if(point3d.z <= -999){
						point3d.z = 0;
					}
					dxfData.addPoint(point3d, layerString);
					
					entityCount++;
				}
				return entityCount;
			}
		}
		// Reached with 0 when the needed array is null or the data is neither poly nor point;
		// process04 then writes no file.
		return entityCount;
	}
}
