/*
 * Builds GC6Data objects in two ways. For saving, the whole extent is cut into sheets at map level
 * 2500 by SheetUtil and one GC6Sheet is created per name and rectangle. For opening, an XML file
 * is parsed and checked step by step: root name, coordinate system, map level, bounding box and
 * sheets; the first missing or bad item is reported as a warning and null is returned.
 */
package ixdefen.file.gc6;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Rect3dXml;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GC6DataUtil{
  
  private static final int MAP_LEVEL_02500 = 2500;
  private static final int MAP_LEVEL_01000 = 1000;
  private static final int MAP_LEVEL_00500 = 500;
  private static final int MAP_LEVEL_00250 = 250;
  private static final int MAP_LEVEL_00100 = 100;
  private static final int MAP_LEVEL_00050 = 50;
  private static final int MAP_LEVEL_00025 = 25;
  private static final int MAP_LEVEL_00010 = 10;
  private static final int MAP_LEVEL_00005 = 5;
  
  /**
   * Only the x and y limits of rect3dWhole decide the sheets, and the split level is fixed at 2500
   * whatever mapLevelDetail is; mapLevelDetail is only stored. Returns null, after logging, when
   * SheetUtil yields no sheets.
   */
  static GC6Data createGC6DataForSave(File fileSaveGc6, Rect3d rect3dWhole, int coordSystemNumber
  , int mapLevelDetail, Reportable reportable){
    
    ArrayList<String> sheetName = new ArrayList<String>(100);

    ArrayList<Rect2d> sheetRect2d = new ArrayList<Rect2d>(100);
    
    // *** 図郭は地図情報レベル2500で分割する
    int sheetCount = SheetUtil.calcSheetRect(coordSystemNumber, MAP_LEVEL_02500, false, false,
     rect3dWhole.minX, rect3dWhole.minY, rect3dWhole.maxX, rect3dWhole.maxY, sheetName, sheetRect2d,
     reportable);
    
    Chk.wrt("GC6SaveUtil::writeTriPoint sheet size=" + sheetCount);
    if(sheetCount <= 0){
      ErrorLog.println("GC6DataUtil::createGC6DataForSave sheet size=" + sheetCount);
      return null;
    }
    
    // *** リストから配列に変換
    String[] sheetName1 = StringUtil.systemArraycopy(sheetName);
    Rect2d[] sheetRect2d1 = Rect2dUtil.systemArraycopy(sheetRect2d);
    
    GC6Sheet[] gc6Sheet = new GC6Sheet[sheetName1.length];
    for(int ii = 0; ii < sheetName1.length; ii ++ ){
      gc6Sheet[ii]
       = new GC6Sheet(coordSystemNumber, sheetName1[ii], sheetRect2d1[ii], -1);
    }
    
    GC6Data gc6Data = new GC6Data(fileSaveGc6, gc6Sheet, rect3dWhole, coordSystemNumber, mapLevelDetail);
    
    return gc6Data;
  }
  
  
  /**
   * Checks run in the order GC6Data writes the elements; a file that cannot be read returns null
   * with no warning of its own here, while each later failure is reported as a warning.
   */
  public static GC6Data createGC6DataForOpen(File fileGc6, Reportable reportable){

    Document document = XMLUtil.readXmlFile(fileGc6, reportable);
    if(document == null){
      Chk.wrt("GC6DataUtil::createGC6DataForOpen fail read " + fileGc6.getAbsolutePath());
      return null;
    }
    
    Element eleme0 = document.getDocumentElement();
    
    String localName = eleme0.getLocalName();
    // compareTo must return 0, so the root's local name has to equal GC6 exactly, including case.
    if(localName.compareTo("GC6") != 0){
      reportable.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb\u300c" + fileGc6.getAbsolutePath()
       + "\u300d\u306e\u8b58\u5225\u5b50\u304c\u300c" + localName
       + "\u300d\u3067GC6\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
      return null;
    }
    
    Element parameter = XMLUtil.getFirstElement(eleme0, "\u5e73\u9762\u76f4\u89d2\u5ea7\u6a19\u7cfb");
    if(parameter == null){
      reportable.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb\u300c" + fileGc6.getAbsolutePath()
       + "\u300d\u306e\u30eb\u30fc\u30c8\u76f4\u4e0b\u306b\u8981\u7d20\u300c\u5e73\u9762\u76f4\u89d2\u5ea7\u6a19\u7cfb\u300d\u304c\u3042\u308a\u307e\u305b\u3093");
      return null;
    }
    
    String paraVal = XMLUtil.getTextString(parameter);
    // A blank element counts as missing, so a present but empty value still stops the open.
    if(paraVal == null || paraVal.length() == 0){
      reportable.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb\u300c" + fileGc6.getAbsolutePath()
        + "\u300d\u306e\u30eb\u30fc\u30c8\u76f4\u4e0b\u306b\u8981\u7d20\u300c\u5e73\u9762\u76f4\u89d2\u5ea7\u6a19\u7cfb\u300d\u306e\u30c6\u30ad\u30b9\u30c8\u304c\u3042\u308a\u307e\u305b\u3093");
      return null;
    }
    
    // Parsed with StringUtil.parseInt; no range check is made here.
    int coordSystemNumber = StringUtil.parseInt(paraVal);
    
    reportable.report(Reportable.REPORT, " \u5e73\u9762\u76f4\u89d2\u5ea7\u6a19\u7cfb = " + coordSystemNumber);
    
    Element parameter2 = XMLUtil.getFirstElement(eleme0, "\u5730\u56f3\u60c5\u5831\u30ec\u30d9\u30eb\u8a73\u7d30");
    if(parameter2 == null){
      reportable.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb\u300c" + fileGc6.getAbsolutePath()
      + "\u300d\u306e\u30eb\u30fc\u30c8\u76f4\u4e0b\u306b\u8981\u7d20\u300c\u5730\u56f3\u60c5\u5831\u30ec\u30d9\u30eb\u8a73\u7d30\u300d\u304c\u3042\u308a\u307e\u305b\u3093");
      return null;
    }
    
    String paraVal2 = XMLUtil.getTextString(parameter2);
    if(paraVal2 == null || paraVal2.length() == 0){
      reportable.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb\u300c" + fileGc6.getAbsolutePath()
       + "\u300d\u306e\u30eb\u30fc\u30c8\u76f4\u4e0b\u306b\u8981\u7d20\u300c\u5730\u56f3\u60c5\u5831\u30ec\u30d9\u30eb\u8a73\u7d30\u300d\u306e\u30c6\u30ad\u30b9\u30c8\u304c\u3042\u308a\u307e\u305b\u3093");
      return null;
    }
    
    int mapLevelDetail = StringUtil.parseInt(paraVal2);
    
    // Optional: when present its text is only reported, not kept, so an opened GC6Data keeps a
    // triangle count of -1.
    Element parameter3 = XMLUtil.getFirstElement(eleme0, "\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u306e\u7dcf\u6570");
    if(parameter3 != null){
      reportable.report(Reportable.REPORT, " \u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u306e\u7dcf\u6570(\u56f3\u90ed\u7dda\u3067\u306e\u5206\u5272\u306a\u3057) = "
       + XMLUtil.getTextString(parameter3));
    }
    
    Element rect3d0 = XMLUtil.getFirstElement(eleme0, "Rect3d");
    if(rect3d0 == null){
      reportable.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb\u300c" + fileGc6.getAbsolutePath()
        + "\u300d\u306e\u30eb\u30fc\u30c8\u76f4\u4e0b\u306b\u8981\u7d20\u300cRect3d\u300d\u304c\u3042\u308a\u307e\u305b\u3093");
      return null;
    }
    
    // A Rect3d element that is present but cannot be turned into a Rect3d is treated the same as a
    // missing one.
    Rect3d rect3d = Rect3dXml.createRect3dFromXml(rect3d0);
    if(rect3d == null){
      reportable.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb\u300c" + fileGc6.getAbsolutePath()
        + "\u300d\u306e\u30eb\u30fc\u30c8\u76f4\u4e0b\u306b\u8981\u7d20\u300cRect3d\u300d\u306b\u30a8\u30e9\u30fc\u767a\u751f");
      return null;
    }
    
    // Sheets are built from the root element with the coordinate system number parsed above; null
    // means no sheet information could be taken.
    GC6Sheet[] gc6Sheet = GC6SheetXml.createGc6Sheet0(eleme0, coordSystemNumber);
    
    if(gc6Sheet == null){
      reportable.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb\u300c" + fileGc6.getAbsolutePath()
        + "\u300d\u304b\u3089\u56f3\u90ed\u60c5\u5831\u304c\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093");
      return null;
    }
    
    // fileGc6 becomes the data's file, used later in display titles and messages.
    GC6Data gc6Data = new GC6Data(fileGc6, gc6Sheet, rect3d, coordSystemNumber, mapLevelDetail);

    return gc6Data;
  }

}
