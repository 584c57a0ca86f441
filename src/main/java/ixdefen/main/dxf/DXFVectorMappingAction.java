/*
 * Projects the polylines of each display layer of a source DXF onto the first available TIN tile
 * and/or the level-0 LOD, gathers the resulting 3D polylines into a new DXF, and shows it.
 * processDialog gates the run, then process00 goes through process01 to process04 in order.
 * Results come back through addPolyline, which reads the current source polyline and target layer
 * from fields. Those fields must therefore be set before each projection call, and they are
 * cleared once the new data is displayed.
 */
package ixdefen.main.dxf;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.lod.LODMediator0;
import ixdefen.swing.OkCancelHelpDialog;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

public class DXFVectorMappingAction extends WelraTroAction implements PolylineProcessable{
private static final long serialVersionUID = 1L;
private static final String MENU_NAME = "ベクトルマッピング";
private DXFData dxfDataOrg;
private DXFPolyline dxfPolylineOrg;
private DXFData dxfDataMap;
private DXFLayer dxfLayerMap;
/**
 * Sum of the counts returned by the tile and LOD projection calls; it is reset at the start of
 * each run and reported at the end.
 */
private int polylineCount;
public DXFVectorMappingAction(DXFData dxfDataOrg,AppMediator appMediator){
	super(MENU_NAME,appMediator);
	this.dxfDataOrg = dxfDataOrg;
}
//ダイアログ
public boolean processDialog(){
	//参照できるTINもLODもなければ中止
	if(
		!appMediator.hasMapTin(0) &&
		!appMediator.hasMapTin(1) &&
		!appMediator.hasMapTin(2) &&
		appMediator.getLodMediator1()==null
	){
		OkHelpDialog.showDialog(
			menuName,"参照するTINデータ等がありません",
			"DXFVectorMappingAction",appMediator.getLandFrame());
		return false;
	}
	//前処理
	if(
		!OkCancelHelpDialog.showDialog(
			menuName,"TIN上に貼り付けたDXFデータを作成・表示します",
			"DXFVectorMappingAction",appMediator.getLandFrame()
		)
	){
		return false;
	}
	return true;
}
public boolean process00(CheckInfo c1,CheckInfo c2,Rect3d area){
	Chk.wrt("DXFVectorMappingAction::process00 called");
	process01();
	return true;
}
private void process01(){
	polylineCount = 0;
	TriPointTile tile = null;
	// Takes the first non-null tile among indices 0, 1 and 2; if tile 0 is null and tile 1 exists,
	// tile 1 is used and tile 2 is never read.
	for(int i=0;i<=2;i++){
		tile = appMediator.getTriPointTile(i);
		if(tile!=null){
			break;
		}
	}
	LODMediator0 lod = appMediator.getLodMediator0();
	if(tile==null && lod==null){
		ErrorLog.println("DXFVectorMappingAction::process01 no tin data");
		return;
	}
	process02(tile,lod);	
	landReport.report(
		Reportable.REPORT,
		"発生したポリラインの総数="+polylineCount
	);
}
private void process02(TriPointTile tile,LODMediator0 lod){
	if(tile!=null){
		// This object is registered as the tile's 3D polyline destination only for the duration of
		// process03, and the registration is cleared afterwards.
		tile.set3DPolylineDestination(this);
	}
	process03(tile,lod);
	if(tile!=null){
		tile.set3DPolylineDestination(null);
	}
}

private void process03(TriPointTile tile,LODMediator0 lod){
	DXFLayer[] a_dxfLayer = dxfDataOrg.getDxfLayer();
	if(a_dxfLayer==null){		
		appMediator.showWarningDialog(
			"ベクトルマッピング","レイヤーが定義されていません"
		);
		return;
	}
	//レイヤー定義
	Rect3d rect = dxfDataOrg.getDataRect();
	// The rectangle is cloned so the mapped data gets its own Rect3d rather than the instance the
	// source data holds.
	rect = (Rect3d)rect.clone();
	dxfDataMap = new DXFData(rect,"ベクトルマッピング",null);
	for(int i=0;i<a_dxfLayer.length;i++){
		DXFLayer layer = a_dxfLayer[i];
		// Only display layers are copied; each gets a matching layer in the new data, which is the
		// target for addPolyline while that layer's polylines are processed.
		if(layer.isDisplayLayer()){
			dxfLayerMap = dxfDataMap.addLayer(
				layer.getLayerName(),layer.getColorNumber(),layer.getStandardFlag70()
			);		
			process04(layer,tile,lod);
		}
	}

	//DXFレイヤーの表示
	DXFReadAction.process5(dxfDataMap, "ベクトルマッピング", false, false, false, 0.0, null, true, appMediator);

	dxfPolylineOrg = null;
	dxfDataMap = null;
	dxfLayerMap = null;
}
private void process04(DXFLayer layer,TriPointTile tile,LODMediator0 lod){
	int count = layer.getCountPolyline();
	for(int i=0;i<count;i++){
		DXFPolyline ply = layer.getPolyline(i);
		// This must be set before the projection calls, because addPolyline copies the color
		// number and value30 from it.
		dxfPolylineOrg = ply;
		if(tile!=null){	
			polylineCount += tile.processTo3DMulti(ply.getCount(),ply.getX(),ply.getY(),null);
		}
		if(lod!=null){
			int n = lod.processSection(ply.getCount(),ply.getX(),ply.getY(),this);
			polylineCount+=n;
		}
	}
}

public void addPolyline(Polyline3d ply3,Object tag){
	// Pieces with fewer than two points are dropped; the rest keep the source polyline's color and
	// value30 and go into the current mapped layer.
	if(ply3.size()>=2){
		DXFPolyline dxfPly = new DXFPolyline(
			ply3,true,ply3.isClosed(),
			dxfPolylineOrg.getColorNumber(),
			dxfPolylineOrg.getValue30()
		);
		dxfLayerMap.addPolyline(dxfPly);
	}
}
}
