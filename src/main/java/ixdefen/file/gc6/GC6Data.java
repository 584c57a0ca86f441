/*
 * Holds one GC6 data set as an array of GC6Sheet objects plus the whole bounding box, coordinate
 * system number and map level, and forwards most operations to every sheet in turn. Saving writes
 * an XML header and then asks each sheet to write itself into the same stream; setTriPointForSave
 * should run first, or the triangle count written stays -1. Display gathers the cells of all
 * sheets, sorts them nearest first to a reference point and processes them one by one under a
 * progress monitor.
 */
package ixdefen.file.gc6;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.ortho.OrthoData;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Rect3dXml;
import ixdefen.geometry.TriPoint;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MeasurableAdapter;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;

import org.jogamp.vecmath.Color3f;

public class GC6Data{

  private static final String XML_ROOT_STRING = "GC6";
  
  // *** 標高のオフセット ***
  public static final double ELEV_OFFSET_PITCH = 0.;
  
  /**
   * File this data came from or will be saved to; processDisplay uses its name in the monitor
   * title and its path in the cancel warning.
   */
  private File fileGc6;
  
  // *** 分割データだけでなく計算データも含み、必要に応じて紐づけることになる ****
  // *** メモリ解放の時は、このデータのみを解放すればよい
  private GC6Sheet[] gc6SheetPrivate;
  
  /**
   * Kept as a private clone and handed out only as clones, so callers cannot move the stored
   * extent.
   */
  private Rect3d rect3dWhole;

  private int coordSystemNumber;
  
  // *** 地図情報レベルの詳細
  private int mapLevelDetail;
  
  /**
   * Triangle count for the save header; it stays -1 until setTriPointForSave runs, and writeXml
   * writes whatever value it holds.
   */
  private int countTriPoint = -1;
  
  GC6Data(File fileGc6, GC6Sheet[] gc6Sheet, Rect3d rect3dWhole, int coordSystemNumber, int mapLevelDetail){

    this.fileGc6 = fileGc6;
    
    this.gc6SheetPrivate = gc6Sheet;
    this.rect3dWhole = (Rect3d)rect3dWhole.clone();
    
    this.coordSystemNumber = coordSystemNumber;
    this.mapLevelDetail = mapLevelDetail;
  }
  
  /**
   * Records the detail triangle count for the header, then hands both arrays to every sheet; with
   * no sheets it logs and returns, leaving the count as it was.
   */
  void setTriPointForSave(TriPoint[] triPointDetail, TriPoint[] triPointForRiyoku){
    
    Chk.wrt("GC6Data::setTriPointForSave triPointDetail.length = " + Fmt.insertComma(triPointDetail.length));
    
    if(gc6SheetPrivate == null){
      ErrorLog.println("GC6Data::setTriPointForSave gc6Sheet is null");
      return;
    }
    
    countTriPoint = triPointDetail.length;
    
    for(int ii = 0; ii < gc6SheetPrivate.length; ii ++){
      gc6SheetPrivate[ii].setTriPointForSave(triPointDetail, triPointForRiyoku);
    }
  }
  
  /**
   * Returns true only if the file opens, every sheet writes successfully and the stream shows no
   * error after closing; a file that cannot be opened gives a warning and false.
   */
  boolean saveGc6File0(File fileSaveGc6, OrthoData orthoData, String measuringEquipmentForDocumentName
  , int mapLevel, MeasurableAction measurableAction, Reportable reportable){
    
    Chk.wrt("GC6Data::saveGc6File fileSaveGc6 = " + fileSaveGc6.getAbsolutePath());
    
    if(gc6SheetPrivate == null){
      ErrorLog.println("GC6Data::saveGc6File gc6Sheet is null");
      return false;
    }
    
    boolean rtn = false;
    FileOutputStream fos = null;
    try{
      fos = new FileOutputStream(fileSaveGc6);
    }catch(FileNotFoundException e){
      reportable.report(Reportable.WARNING, fileSaveGc6.getAbsolutePath()
      + "\u3092\u4fdd\u5b58\u306e\u305f\u3081\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093");
      return false;
    }
    BufferedOutputStream bos = new BufferedOutputStream(fos);
    // XML宣言の encoding="Shift_JIS" に合わせて書く (既定の文字コードに依らない)
    PrintStream ps = new PrintStream(bos, false, java.nio.charset.Charset.forName("Windows-31J"));
    
    rtn = writeXml(fileSaveGc6, orthoData, measuringEquipmentForDocumentName, mapLevel,
     ps, measurableAction, reportable);
    
    ps.close();
    // Closing flushes the buffered output; checkError then catches any write failure, since
    // PrintStream sets an error flag instead of throwing.
    if(ps.checkError()) rtn = false;
    
    return rtn;
  }
  
  /**
   * Writes the header elements in a fixed order, then the bounding box and the sheets, and closes
   * the root element even when a sheet fails, in which case false is returned.
   */
  private boolean writeXml(File fileSaveGc6, OrthoData orthoData, String measuringEquipmentForDocumentName
  , int mapLevel, PrintStream ps, MeasurableAction measurableAction, Reportable reportable){
    
    ps.println("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>");
    
    ps.println("<" + XML_ROOT_STRING + ">");
    
    ps.println("\t<Version>" + "0" + "</Version>");
    
    ps.println("\t<ApplicationCampany>" + AppInfo.getCompanyName() + "</ApplicationCampany>");
    ps.println("\t<ApplicationName>" + RunEnvironment.getApplicationName() + "</ApplicationName>");
    ps.println("\t<ApplicationVersion>" + RunEnvironment.getApplicationVersion() + "</ApplicationVersion>");
    
    ps.println("\t<MeasuringEquipment>" + measuringEquipmentForDocumentName + "</MeasuringEquipment>"); 
    // These element names are the ones createGC6DataForOpen looks up; the map level written is the
    // mapLevel argument, which becomes mapLevelDetail when the file is opened.
    ps.println("\t<\u5e73\u9762\u76f4\u89d2\u5ea7\u6a19\u7cfb>" + coordSystemNumber
     + "</\u5e73\u9762\u76f4\u89d2\u5ea7\u6a19\u7cfb>");
    ps.println("\t<\u5730\u56f3\u60c5\u5831\u30ec\u30d9\u30eb\u8a73\u7d30>" + mapLevel
     + "</\u5730\u56f3\u60c5\u5831\u30ec\u30d9\u30eb\u8a73\u7d30>");
    ps.println("\t<\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u306e\u7dcf\u6570>" + Fmt.insertComma(countTriPoint)
     + "</\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u306e\u7dcf\u6570>");

    Rect3dXml.printToXml(rect3dWhole, ps, "\t");
    
    boolean rtn = writeSheets(fileSaveGc6, orthoData, mapLevel, ps, "\t", measurableAction, reportable);
    
    ps.println("</" + XML_ROOT_STRING + ">");
    
    return rtn;
  }
  
  /**
   * Stops at the first sheet that fails, logging its index, so later sheets are not written;
   * saveGc6File0 has already rejected a null sheet array.
   */
  private boolean writeSheets(File fileSaveGc6s, OrthoData orthoData, int mapLevel, PrintStream ps
  , String pad, MeasurableAction measurableAction, Reportable reportable){
    
    for(int ii = 0; ii < gc6SheetPrivate.length; ii ++){
      boolean rtn = gc6SheetPrivate[ii].saveGc6File0(fileSaveGc6s, orthoData, mapLevel,
       ps, pad, measurableAction, reportable);
      if(!rtn){
        ErrorLog.println("GC6Data::saveGc6File fail at ii=" + ii);
        return false;
      }
    }
    return true;
  }
  
  public void setUpForDisplay(File fileGc6, int numAll, Reportable parent){
    
    if(gc6SheetPrivate == null) return;
    
    for(int ii = 0; ii < gc6SheetPrivate.length; ii ++){
      gc6SheetPrivate[ii].setUpForDisplay(fileGc6, numAll, parent);
    }
  }
  
  public Rect3d getRect3dWhole(){
    return (Rect3d)rect3dWhole.clone();
  }
  
  /**
   * Returns the sum of the counts from each processed cell, or 0 when there are no cells.
   */
  public int processDisplay(GC6Info3D gc6Info3D){

    Chk.wrt("GC6Data::processDisplay called gc6Info3D.point3dRefer = " + gc6Info3D.point3dRefer);
    
    int total = 0;
    
    // The first sheet whose orthoMaxDot is not -1 supplies the value used for every cell; if none
    // has one, -1 is passed on.
    int orthoMaxDot = -1;
    if(gc6SheetPrivate != null){
      for(int ii = 0; ii < gc6SheetPrivate.length; ii ++){
        int om = gc6SheetPrivate[ii].getOrthoMaxDot();
        if(om != -1){
          orthoMaxDot = om;
          break;
        }
      }
    }
    
    GC6Cell[] gc6CellAll1 = getGc6Cell();
    if(gc6CellAll1 != null){
      
      GC6Cell[] gc6CellAll2 = GC6CellSort.sort(gc6CellAll1, gc6Info3D.point3dRefer);
      
      MeasurableAdapter measurableDrawGc6 = new MeasurableAdapter();
      // *** MonitorMultiで接続される、メーターなし
      measurableDrawGc6.setCountAll(gc6CellAll2.length);

      String title1 = "\u30ea\u30fc\u30c9 " + fileGc6.getName();
      
      MonitorMulti monitorMulti1 = new MonitorMulti(measurableDrawGc6, title1);
      monitorMulti1.spawn(gc6Info3D.jFrame, false);
      
      try{

        for(int ii = 0; ii < gc6CellAll2.length; ii ++){
          
          measurableDrawGc6.setString0(title1 + " " + (ii + 1) + "/" + gc6CellAll2.length);
          measurableDrawGc6.setCountCurrent(ii);
          
          // Rank of this cell in the sorted order, 0 for the nearest, set on the shared gc6Info3D
          // before each call.
          gc6Info3D.orderFromReferencePoint = ii;
          int count = gc6CellAll2[ii].processDisplay(gc6Info3D, orthoMaxDot);
          
          total += count;
          // Cancel is checked only after a cell finishes, so the cell in progress is still
          // counted; with 3 cells and a cancel during the second, cells 1 and 2 are processed.
          if(measurableDrawGc6.isCanceled()){
            gc6Info3D.reportable.report(Reportable.WARNING, fileGc6.getAbsolutePath()
            + " \u30ea\u30fc\u30c9\u30fb\u8868\u793a\u304c\u9014\u4e2d\u3067\u30ad\u30e3\u30f3\u30bb\u30eb\u3055\u308c\u307e\u3057\u305f");
            break;
          }
        }
        
      }finally{
        // Runs even if a cell throws, so the monitor learns the work has ended.
        measurableDrawGc6.setProcessDone();
      }
      
    }
    
    return total;
  }
  
  /**
   * Every sheet appends its cells to one shared list; an empty result becomes null, which
   * processDisplay treats as nothing to show.
   */
  private GC6Cell[] getGc6Cell(){
    
    ArrayList<GC6Cell> a = new ArrayList<GC6Cell>(1000000);
    if(gc6SheetPrivate != null){
      for(int ii = 0; ii < gc6SheetPrivate.length; ii ++){
        gc6SheetPrivate[ii].getGc6Cell(a);
      }
    }
    
    if(a.isEmpty()) return null;
    
    Object[] sysO = a.toArray();
    GC6Cell[] gc6CellFace = new GC6Cell[sysO.length];
    System.arraycopy(sysO, 0, gc6CellFace, 0, sysO.length);
    return gc6CellFace;
  }
  
  public int getMapLevelDetail(){
    return mapLevelDetail;
  }
  
  /**
   * Sums the clipped triangle counts over all sheets; 0 once the sheets have been torn down.
   */
  public int getCountTriPointClipWhole(){
    
    if(gc6SheetPrivate == null) return 0;
    
    int count = 0;
    for(int ii = 0; ii < gc6SheetPrivate.length; ii ++){
      count += gc6SheetPrivate[ii].getCountTriPointClipWhole();
    }
    return count;
  }
  
  public boolean hasTin(){
    return true;
  }
  
  public boolean hasPoint(){
    return false;
  }
  
  public void setVisibleDetail(boolean visible){
    
    if(gc6SheetPrivate == null) 
      return;
    
    for(int ii = 0; ii < gc6SheetPrivate.length; ii ++){
      gc6SheetPrivate[ii].setVisibleDetail(visible);
    }
  }
  
	public boolean hasTexture(){
	  
	  if(gc6SheetPrivate == null) 
	    return false;
	  
	  for(int ii = 0; ii < gc6SheetPrivate.length; ii ++){
		  if(gc6SheetPrivate[ii].hasTexture())
		    return true;
		}
		return false;
	}
	
	public void setEnableTexture(boolean enableTexture){
		  
	  if(gc6SheetPrivate == null) 
	    return;
	  
	  for(int ii = 0; ii < gc6SheetPrivate.length; ii ++){
	    gc6SheetPrivate[ii].setEnableTexture(enableTexture);
	  }
	}
	
	public void setColor(Color3f color){
	  
	  if(gc6SheetPrivate == null) 
	    return;
	  
	  for(int ii = 0; ii < gc6SheetPrivate.length; ii ++){
	    gc6SheetPrivate[ii].setColor(color);
	  }
	}
	
	public void setPolygonMode(int polygonMode){
	  
	  if(gc6SheetPrivate == null) 
	    return;
	  
	  for(int ii = 0; ii < gc6SheetPrivate.length; ii ++){
	    gc6SheetPrivate[ii].setPolygonMode(polygonMode);
	  }
	}
	
	public void setShadeModel(int shadeModel){

	  if(gc6SheetPrivate == null) 
	    return;
	  
	  for(int ii = 0; ii < gc6SheetPrivate.length; ii ++){
	    gc6SheetPrivate[ii].setShadeModel(shadeModel);
	  }
	}
	
	public void setElevOffset(double elevOffset){

	  if(gc6SheetPrivate == null) 
	    return;
	  
	  for(int ii = 0; ii < gc6SheetPrivate.length; ii ++){
	    gc6SheetPrivate[ii].setElevOffset(elevOffset);
	  }
	}
	
	/**
	 * Tears down each sheet and then drops the array, so every later call that uses the sheets
	 * becomes a no-op or returns its empty result; freeMemory keeps the sheets.
	 */
	public void tearDown(){

	  if(gc6SheetPrivate == null) 
	    return;
	  
	  for(int ii = 0; ii < gc6SheetPrivate.length; ii ++){
	    gc6SheetPrivate[ii].tearDown();
	  }
    gc6SheetPrivate = null;
	}
	
	public void freeMemory(){
	  
	  if(gc6SheetPrivate == null) 
	    return;
	  
	  for(int ii = 0; ii < gc6SheetPrivate.length; ii ++){
	    gc6SheetPrivate[ii].freeMemory();
	  }
	}
} // end of class GC6Data
