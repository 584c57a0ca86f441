/*
 * Checks the Building solids in CityGML files for edges that have no partner running the opposite
 * way. It reports edges that repeat in the same direction, and it can write the unpaired edges to
 * a shapefile. The dialog supplies the input file or folder, the coordinate system, the LOD and
 * the output settings, in either interactive or batch mode. process00 then runs process01 through
 * process04 for each GML file; these parse the buildings, collect their solid polygons and enlarge
 * the caller's range box. process10 runs process11 on each building, storing unpaired edges in
 * DataSetBuilding.segment3iHole, and processSaveShp then writes them. processDialog or
 * processDialogForBatch must run first, because later steps use the dialog field without a null
 * check.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlBuilding;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3i;
import ixdefen.geometry.Segment3iUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action that builds its dialog once and reuses it; the superclass field hasLicense decides
 * whether building IDs appear as *** in reports and is passed on to the shapefile writer.
 */
public class CityGmlCheckBuilding1Action extends WelraTroAction{

private static final long serialVersionUID = 1L;

/**
 * Menu title, also used as the title of the license confirmation.
 */
private static final String MENU_NAME="CityGML" + "の" + "Buildingチェック(Solid)";
/**
 * 同じ線分とみなす座標の許容差
 */
private static final double TOLERANCE_001=0.001;


/**
 * Number of attribute fields in the output shapefile.
 */
private static final int COUNT_1 = 1;
private static final int COUNT_2 = 2;

private static final String FIELD_NAME_ID="ID";

/**
 * Created on the first dialog call and kept, so later runs re-initialize the same instance;
 * process02 and the steps after it read it without checking for null.
 */
private CityGmlCheckBuilding1Dialog cityGmlCheckBuilding1Dialog;
  /**
  * コンストラクタ
  * @param isBatchMenu バッチ処理で動かすか?
  * @param appMediator アプリケーション調停者
  */
public CityGmlCheckBuilding1Action(boolean isBatchMenu,AppMediator appMediator){
    super(MENU_NAME,isBatchMenu,appMediator);
}
 
	/**
	 * ライセンスの確認
	 */
private void processCheckLicense(){
    if(OptOpt.option_kk_grp_jp_20201018()){
    	hasLicense=true;
    }
    if(AppOpt.isLicenseOK()){
    	hasLicense=true;
    }      
}
        
/**
 * 画面表示を伴う処理
 * @return true正常 false異常
 */
@Override
public boolean processDialog(){
    
  processCheckLicense();
   
  // Without a license the user must accept that the output will be altered; declining cancels the
  // action before any check runs.
  if(!hasLicense){
    if(!appMediator.showConfirmDialog(MENU_NAME,"ライセンスが設定されていないので、出力の一部を改変します")){
        return false;
      }
  }
    
    //座標系をダイアログで入力させる
    String className=Util.getClassName();

    LandFrame landFrame=appMediator.getLandFrame();
    // The first call builds, sizes and centers the dialog; later calls only re-initialize it and
    // keep its position.
    if(cityGmlCheckBuilding1Dialog==null){
    cityGmlCheckBuilding1Dialog=new CityGmlCheckBuilding1Dialog(menuName,className,null,appMediator);
    cityGmlCheckBuilding1Dialog.initialize();
    cityGmlCheckBuilding1Dialog.pack();
    cityGmlCheckBuilding1Dialog.setLocationToCenter(landFrame);
    }else{
    cityGmlCheckBuilding1Dialog.initialize();
    }

    
    
    cityGmlCheckBuilding1Dialog.setVisible(true);
    // A dialog closed without OK returns false, so no check is run.
    if(!cityGmlCheckBuilding1Dialog.isOK()){
    return false;
    }
    
    return true;  
}

/**
 * Batch counterpart of processDialog: it prepares the dialog for the given file but never shows it
 * or asks for license confirmation, so an unlicensed batch run goes ahead with altered output.
 */
public void processDialogForBatch(File fOpen,Reportable landReport){

    processCheckLicense();
    
    //座標系をダイアログで入力させる
    String className=Util.getClassName();
    
    LandFrame landFrame=appMediator.getLandFrame();
    if(cityGmlCheckBuilding1Dialog==null){
    cityGmlCheckBuilding1Dialog=new CityGmlCheckBuilding1Dialog("CityGML"+"のBuildingチェック(Solid)",className,fOpen,appMediator);
    cityGmlCheckBuilding1Dialog.initialize();
    cityGmlCheckBuilding1Dialog.pack();
    cityGmlCheckBuilding1Dialog.setLocationToCenter(landFrame);
    }else{
    // A reused dialog reloads its settings for the new input file before it is re-initialized.
    cityGmlCheckBuilding1Dialog.updateIni(true,fOpen);   
    cityGmlCheckBuilding1Dialog.initialize();
    }
    
    
}

/**
 * 
 * チェックする処理
 * @param ckInfoNoLine チェック(判定)記録マッピング用
 * @param ckInfoLine チェック(判定)記録マッピング用(線分)
 * @param rect3d 範囲ボックス
 * @return true 処理した false 処理しない
 */
@Override
public boolean process00(CheckInfo ckInfoNoLine,CheckInfo ckInfoLine,Rect3d rect3d){

 // Returns true even when the input was missing and nothing was checked.
 process01(ckInfoNoLine,ckInfoLine,rect3d);

 return true;
}

private void process01(CheckInfo checkInfoNoLine,CheckInfo ckInfoLine,Rect3d rect3d){
  if(!hasLicense){
  	landReport.report(Reportable.WARNING,menuName+" - ライセンスが設定されていません");
  }
  process02(checkInfoNoLine,ckInfoLine,rect3d);
}

private void process02(CheckInfo checkInfoNoLine,CheckInfo ckInfoLine,Rect3d rect3d){

    cityGmlCheckBuilding1Dialog.processReport(landReport);
    
    // An empty or missing save folder leaves shpSaveDir null; the check still runs, but
    // processSaveShp then writes nothing.
    File shpSaveDir = null;
    String strSaveShp=cityGmlCheckBuilding1Dialog.getSaveShp();
    if(strSaveShp!=null && strSaveShp.length()>0){
    shpSaveDir = new File(strSaveShp);
    if(!shpSaveDir.exists()){
      landReport.report(Reportable.WARNING,shpSaveDir.getAbsolutePath()+" "+"シェープファイル保存のフォルダがありません");
    	shpSaveDir = null;
    }
    }

	// Single-file mode reports problems through warning dialogs; folder mode below reports to the
	// log or returns silently.
	if(cityGmlCheckBuilding1Dialog.isFileOrFolderFile()){
    //ファイル指定
    String gmlFolder=cityGmlCheckBuilding1Dialog.getOpenGml();
    if(gmlFolder == null || gmlFolder.length()==0){
        appMediator.showWarningDialog("入力のファイルが指定されていません");
        return;
    }
    File fOpen=new File(gmlFolder);
    if(!fOpen.exists()){
        appMediator.showWarningDialog("ファイル["+gmlFolder+"]"+"がありません");
        return;
    }
    if(!fOpen.isFile()){
        appMediator.showWarningDialog("ファイル["+gmlFolder+"]"+"はファイルではありません");
        return;
    }
    // Progress label for the single file.
    measureString0=fOpen.getName();
    File[] gmlFiles=new File[1];
    gmlFiles[0]=fOpen;
    
    process03(gmlFiles,shpSaveDir,checkInfoNoLine,ckInfoLine,rect3d);
    
	}else{
   // フォルダ指定
   String gmlFolder=cityGmlCheckBuilding1Dialog.getOpenGml();
   if(gmlFolder == null || gmlFolder.length()==0){
   	return;
   }
    File fOpen=new File(gmlFolder);
    if(!fOpen.exists()){
        landReport.report(Reportable.WARNING,fOpen.getAbsolutePath()+"がありません");
    	return;
    }

    // A null listing ends the run.
    File[] gmlFiles=GMLFileUtil.listupGmlFiles(fOpen,landReport);
    if(gmlFiles==null){
    return;
    }
    
    process03(gmlFiles,shpSaveDir,checkInfoNoLine,ckInfoLine,rect3d);
    
	}
        
}

private void process03(File[] gmlFiles,File shpSaveDir,CheckInfo checkInfoNoLine,CheckInfo ckInfoLine,Rect3d rect3d){
    
    // Progress fields get a zero-based index and a label such as "2 / 5 a.gml" for the second of
    // five files.
    measureCountAll=gmlFiles.length;
    for(int ii=0;ii<gmlFiles.length;ii++){
        measureCountCurrent=ii;
        measureString0=(ii+1)+" / "+gmlFiles.length+" " +gmlFiles[ii].getName();
        process04(gmlFiles[ii],shpSaveDir,checkInfoNoLine,ckInfoLine,rect3d);
    }
}

private void process04(File fOpen,File shpSaveDir,CheckInfo checkInfoNoLine,CheckInfo ckInfoLine,Rect3d rect3d){      
    int coord_number=cityGmlCheckBuilding1Dialog.getCoordSystemNumber();
    
    boolean lod1_whole=cityGmlCheckBuilding1Dialog.isTargetLod1Whole();
    boolean lod2_whole=cityGmlCheckBuilding1Dialog.isTargetLod2Whole();
    
    String filterAttrName=null;
    String[] targetElementNames=null;
    // LOD1 takes priority when both flags are set, so exactly one element name is searched per
    // run.
    if(lod1_whole){
      targetElementNames=new String[1];
      targetElementNames[0]="lod1Solid";
    }else if(lod2_whole){
      targetElementNames=new String[1];
      targetElementNames[0]="lod2Solid";
    }else{
        // ここは来ないはず
       ErrorLog.println("CityGmlCheckBuilding1Action::process03 not yet elementName");
       return;
    }

    landReport.report(Reportable.REPORT, "参照する要素...");
    for(int ii=0;ii<targetElementNames.length;ii++) {
    	landReport.report(Reportable.REPORT, " "+targetElementNames[ii]);
    }
    
    
    
    // A null file or a null building array ends this file without a warning.
    CityGmlFile cityGmlfile=CityGmlFileUtil.createCityGmlFile(fOpen,coord_number,landReport);
    if(cityGmlfile==null){
    return;
    }
    CityGmlBuilding[] cityGmlBuildings=cityGmlfile.getCityGmlBuilding();
    if(cityGmlBuildings==null){
    return;
    }

    ArrayList cityGmlBuildingDatasetList=new ArrayList(cityGmlBuildings.length);
    for(int ii=0;ii<cityGmlBuildings.length;ii++){  
        // Buildings that yield no polygons from the chosen solid element are dropped, so the
        // building total reported below can exceed the number actually checked.
        PolygonOutside[] ployOuts=cityGmlfile.getPolygonOutsideBuilding(cityGmlBuildings[ii],targetElementNames,filterAttrName,null);
        if(ployOuts!=null){  
        DataSetBuilding data=new DataSetBuilding(fOpen,cityGmlBuildings[ii],ployOuts);
        cityGmlBuildingDatasetList.add(data);
        Rect3d rect3dBldg=PolygonOutsideUtil.getRect3d(ployOuts);
        // The caller's range box grows to cover every kept building.
        rect3d.expand(rect3dBldg);
        }
    }

                
    // 参照したgmlに建築物はあるけど対象のSolidはない可能性がある
    landReport.report(Reportable.REPORT, "要素Buildingの総数 = "+Fmt.insertComma(cityGmlBuildings.length));
               
    if(cityGmlBuildingDatasetList.isEmpty()){
      landReport.report(Reportable.WARNING,"参照したgmlにBuildingにlod2Solidが含まれていません");
    	return;
    }

    appMediator.showReportLastRow();

    // Copies the untyped list into a typed array for process10.
    Object[] objs=cityGmlBuildingDatasetList.toArray();
    DataSetBuilding[] datas=new DataSetBuilding[objs.length];
    System.arraycopy(objs,0,datas,0,objs.length);
    
    process10(fOpen,datas,shpSaveDir,checkInfoNoLine,ckInfoLine);
}

/**
 * Each building is checked on its own; their unpaired edges are then written together into one
 * shapefile per GML file.
 */
private void process10(File fOpen,DataSetBuilding[] datas,File shpSaveDir,CheckInfo checkInfoNoLine,CheckInfo ckInfoLine){

    for(int ii=0;ii<datas.length;ii++){
    	process11(datas[ii],checkInfoNoLine,ckInfoLine);
    }
    
    // シェープファイル保存
    processSaveShp(fOpen,datas,shpSaveDir);
    
}

/**
 * Builds one edge table per building across all its polygons, so that edges of adjacent faces can
 * meet. Consecutive points of each ring form directed edges. An edge that matches a stored edge in
 * the same direction within TOLERANCE_001 is reported as a duplicate and not stored again. A
 * reverse match marks the stored edge with addValuie(2); otherwise a new edge is stored with
 * addValuie(1).
 */
private void process11(DataSetBuilding data,CheckInfo checkInfoNoLine,CheckInfo ckInfoLine){

    ArrayList segments=new ArrayList();
    PolygonOutside[] ployOut=data.getPolygonOutside();
    for(int ii=0;ii<ployOut.length;ii++){
    Polyline3d[] polylines=ployOut[ii].getPolyline3dAllWithoutRotate();
    for(int jj=0;jj<polylines.length;jj++){
        int pointCount=polylines[jj].size();
        double[] x=polylines[jj].getX();
        double[] y=polylines[jj].getY();
        double[] z=polylines[jj].getZ();
        
        // kk_start always trails kk_next by one, so a ring of 5 points yields 4 edges: 0-1, 1-2,
        // 2-3 and 3-4.
        int kk_start=0;
        int skip=1;
        for(int kk_next=0+skip;kk_next<pointCount;kk_next++){
        Segment3i segment=Segment3iUtil.getSegment3i(segments,x[kk_start],y[kk_start],z[kk_start],x[kk_next],y[kk_next],z[kk_next],TOLERANCE_001);    //同じ
        if(segment!=null){
            Chk.wrt("CityGmlCheckBuilding1Action::process11 find same ii="+ii+" jj="+jj+" kk="+kk_start);

                String gmlId=data.getCityGmlBuilding().getGmlId();
                // The duplicate is recorded as a two-point line with its midpoint as position; for
                // example (0,0,0)-(2,0,4) gives gpos (1,0,2).
                Polyline3d line=new Polyline3d(2);
                line.add(x[kk_start],y[kk_start],z[kk_start]);
                line.add(x[kk_next],y[kk_next],z[kk_next]);
                
                Point3d gpos=
                	new Point3d((x[kk_start]+x[kk_next])/2,(y[kk_start]+y[kk_next])/2,(z[kk_start]+z[kk_next])/2);
                
                
                String attr="始点・終点座標と向きが同じ線分";
                String fname=data.getFileOpenGml().getName();
                attr=attr+" "+fname;
                // Without a license the building ID is shown as ***.
                attr=attr+" "+"ID="+(hasLicense?gmlId:"***");
                // The polygon number is one-based and the segment number is kk_next, so the edge
                // from point 2 to point 3 of the first polygon reads as polygon 1, segment 3.
                attr=attr+" "+(ii+1)+"番目のポリゴンの"+(kk_next)+"番目の線分";
                
                // consecutiveConfirm is not reset here, so finding numbers continue across
                // buildings and files.
                consecutiveConfirm=consecutiveConfirm+1;
                ckInfoLine.addInfo(consecutiveConfirm, attr, line, gpos, line,hasLicense);

                                
        }else{
            Segment3i segment_rev=Segment3iUtil.getSegment3i(segments,x[kk_next],y[kk_next],z[kk_next],x[kk_start],y[kk_start],z[kk_start],TOLERANCE_001);    //逆向き
            
            if(segment_rev!=null){
            // The stored edge is marked rather than stored again; only edges whose value still
            // equals 1 pass the filter below.
            segment_rev.addValuie(2);
            
            
            }else{
            Segment3i segment_new=new Segment3i(x[kk_start],y[kk_start],z[kk_start],x[kk_next],y[kk_next],z[kk_next]);
            segment_new.addValuie(1);                    
            segments.add(segment_new);
            }
        }
        kk_start=kk_start+1;
        }
    }
    }

    // Having no edges, or none with value 1, leaves segment3iHole null, which keeps the building
    // out of the shapefile.
    if(!segments.isEmpty()){
        Segment3i[] all_segments=Segment3iUtil.systemArraycopy(segments);
        
        ArrayList arrayList=new ArrayList(all_segments.length);
        for(int ii=0;ii<all_segments.length;ii++){
        if(all_segments[ii].getValue()==1){
            arrayList.add(all_segments[ii]);
        }
        }    
        
        if(!arrayList.isEmpty()){
        data.segment3iHole=Segment3iUtil.systemArraycopy(arrayList);
        }
    }
    
}


/**
 * Writes nothing unless a save folder exists and at least one building has unpaired edges.
 */
private void processSaveShp(File fOpen,DataSetBuilding[] datas,File shpSaveDir){
	
	// 保存条件のBuildingを参照しているか?
	boolean hasPolygon=false;
    for(int ii=0;ii<datas.length;ii++){
     if(datas[ii].segment3iHole!=null){
     	hasPolygon=true;
     	break;
     }
    }
    if(!hasPolygon || shpSaveDir==null){
        return;
    }


    // The output takes the GML base name; for example a.gml becomes a.shp in the save folder.
    String name=StringUtil.getBodyName(fOpen.getName());
    File fShp=new File(shpSaveDir,name+".shp");
    
    int coordSystemNumber=cityGmlCheckBuilding1Dialog.getCoordSystemNumber();
    boolean is_BL=cityGmlCheckBuilding1Dialog.isSaveXyOrBl_bl();
    boolean is_XY=cityGmlCheckBuilding1Dialog.isSaveXyOrBl_xy();
    boolean is_2D=cityGmlCheckBuilding1Dialog.isSave2DOr3D_2D();
    boolean is_3D=cityGmlCheckBuilding1Dialog.isSave2DOr3D_3D();
    
    // The ID field is as wide as the longest gml ID and at least 1 wide; null IDs are ignored when
    // measuring.
    int id_length_max=1;
    for(int ii=0;ii<datas.length;ii++){
       String id=datas[ii].getCityGmlBuilding().getGmlId();
       if(id!=null){
         int length=id.length();
         if(length > id_length_max){
           id_length_max=length;
         }
       }
    }
    
    // A single character field holds the building ID; decimalFields stays zero and the range
    // arrays stay null.
    int field2=COUNT_1;
    String[] nameFields=new String[field2];        
    char[] typeFields=new char[field2];
    int[] widthFields=new int[field2];        
    int[] decimalFields=new int[field2];        
    
    int[] bsIntegerRange=null;        
    int[] bsDecimalRange=null;  
    int kk=0;
    nameFields[kk]=FIELD_NAME_ID;        
    typeFields[kk]='C';
    widthFields[kk]=id_length_max;

    // シェープタイプ 3:PolyLine 13:PolyLineZ
    SHPData shpData=new SHPData( 
        (is_2D?3:13)
        ,fShp.getName(),fShp.getAbsolutePath(),nameFields,typeFields,widthFields,decimalFields,bsIntegerRange,bsDecimalRange,landReport);
     shpData.setEditable();
     
     
    // Each building with unpaired edges becomes one record, and each of its edges becomes a
    // separate polyline element.
    for(int ii=0;ii<datas.length;ii++){
     Segment3i[] segment3i=datas[ii].segment3iHole;

     if(segment3i==null){
         continue;
     }
     {
     for(int jj=0;jj<segment3i.length;jj++){
     Chk.wrt("CityGmlCheckBuilding1Action::processSaveShp ii="+ii+" jj="+jj+" value="+segment3i[jj].getValue());
     }
     
     
         String id=datas[ii].getCityGmlBuilding().getGmlId();
         SHPRecord shpRecord=shpData.createNewRecord();
         shpRecord.setAttributeString(FIELD_NAME_ID,id);

         for(int jj=0;jj<segment3i.length;jj++){
        
         Polyline3d polyLine=segment3i[jj].createPolyline3d();
         // For BL output, each edge is converted from the plane coordinate system number chosen in
         // the dialog.
         if(is_BL){
           polyLine.transformToBL(coordSystemNumber);
         }      
           
         SHPPolyline shpElement=new SHPPolyline(polyLine,true,false,shpRecord);
         shpRecord.addElement(shpElement);
         
         }

         shpData.addRecord(shpRecord);    
     }
    }

    // Only alive records are counted; without a license the writer is asked to hide the last four
    // points.
    int count=shpData.getRecordCountAlive();
    if(count>0){
        boolean hideLastFourPoints=!hasLicense;
        if(SHPWriteUtil.writeShpFile(shpData,fShp,landReport,"レコード数="+Fmt.insertComma(count),hideLastFourPoints)){
            // A .prj file is written only after the shapefile was written successfully: the plane
            // system for XY output, JGD2011 otherwise.
            if(is_XY){
            PRJWriter.writePrjFile(fShp.getAbsolutePath(),coordSystemNumber,landReport);
            }else{
            PRJWriter.writePrjFileJgd2011(fShp.getAbsolutePath(),landReport);
            }
        }
    }
    
}

/**
 * Holds one building's input: its source file, the building and its polygons; process11 fills
 * segment3iHole, which processSaveShp reads.
 */
private class DataSetBuilding{
    private File fileOpenGml;
    private CityGmlBuilding cityGmlBuilding;
    private PolygonOutside[] polygonOutside; 
    private Rect3d rect3d; 
    private String hashString;
    
    Segment3i[] segment3iHole=null;
    DataSetBuilding(File fileOpenGml,CityGmlBuilding cityGmlBuilding,PolygonOutside[] polygonOutside){
        this.fileOpenGml=fileOpenGml;
        this.cityGmlBuilding=cityGmlBuilding;
        this.polygonOutside=polygonOutside;
        // The range box and the hash label are fixed at construction, from the given polygons and
        // from this instance's hashCode.
        rect3d=PolygonOutsideUtil.getRect3d(polygonOutside);
        hashString=Integer.toString(this.hashCode());
    }
    
    File getFileOpenGml(){
    return fileOpenGml;    
    }

    CityGmlBuilding getCityGmlBuilding(){
    return cityGmlBuilding;    
    }    

    PolygonOutside[] getPolygonOutside(){
    return polygonOutside;    
    }

    
    Rect3d getRect3d(){
    return rect3d;
    }

    String getHashString(){
    return hashString;    
    }    
    
}


}
