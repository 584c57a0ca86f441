/*
 * Builds GC6Sheet objects from the 図郭02500 child elements of a region element. createGc6Sheet0
 * walks the direct children and hands each matching element to createGc6Sheet1, which reads the
 * sheet name, resolves its rectangle at the 2500 level and reads an optional maximum image width;
 * elements that fail are logged and skipped.
 */
package ixdefen.file.gc6;

import java.util.ArrayList;

import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML要素からのGC6Sheetの生成
 */
public class GC6SheetXml {

private static final int MAP_LEVEL_2500=2500;

/**
 * Returns null rather than an empty array when no child yields a sheet; every sheet gets the same
 * curveCollectionIndex.
 */
static GC6Sheet[] createGc6Sheet0(Element factualDrawingRegion,
int curveCollectionIndex){
  ArrayList gc6SheetList=new ArrayList(100);
  NodeList childNodes0=factualDrawingRegion.getChildNodes();
  for(int i=0;i<childNodes0.getLength();i++){
    Node child0=childNodes0.item(i);
    // Only element nodes are examined, so text and comment nodes between children are skipped.
    if(child0.getNodeType()==Element.ELEMENT_NODE){
      Element childElement0=(Element)child0;
      if(childElement0.getNodeName().compareTo("図郭02500")==0){
        GC6Sheet gc6Sheet=GC6SheetXml.createGc6Sheet1(childElement0,
                                                      curveCollectionIndex);
        if(gc6Sheet!=null){
          gc6SheetList.add(gc6Sheet);
        }
      }
    }
  }
  if(gc6SheetList.isEmpty()){
    return null;
  }else{
    Object[] objs=gc6SheetList.toArray();
    GC6Sheet[] gc6Sheets=new GC6Sheet[objs.length];
    System.arraycopy(objs,0,gc6Sheets,0,objs.length);
    return gc6Sheets;
  }
}

private static GC6Sheet createGc6Sheet1(Element mapSheet,
int curveCollectionIndex){
  Attr attrName=XMLUtil.getAttrByName(mapSheet,"区画名");
  if(attrName==null){
    ErrorLog.println("GC6SheetXml::createGc6Sheet1 null attr");
    return null;
  }
  String stringSheet2500=attrName.getValue();
  if(stringSheet2500==null||stringSheet2500.length()==0){
    ErrorLog.println("GC6SheetXml::createGc6Sheet1 null stringSheet2500");
    return null;
  }
  // A name that SheetUtil cannot map to a rectangle rejects the whole sheet.
  Rect2d rect2dSheet2500=
      SheetUtil.getSheetRect(stringSheet2500,MAP_LEVEL_2500);
  if(rect2dSheet2500==null){
    ErrorLog.println("GC6SheetXml::createGc6Sheet1 null rect2dSheet2500 for ["
        +stringSheet2500+"]");
    return null;
  }
  // Stays -1 when there is no オルソ画像 element or its 最大幅 attribute is empty.
  int imageWidthMax=-1; // 初期値
  Element elementOrtho=XMLUtil.searchFirstElementNest(mapSheet,
      "オルソ画像");
  if(elementOrtho!=null){
    String widthMaxStr=XMLUtil.getAttributeValue(elementOrtho,
        "最大幅");
    if(widthMaxStr!=null&&widthMaxStr.length()>0){
      imageWidthMax=StringUtil.parseInt(widthMaxStr);
    }
  }
  GC6Sheet gc6Sheet=new GC6Sheet(curveCollectionIndex,stringSheet2500,
                                 rect2dSheet2500,imageWidthMax);
  return gc6Sheet;
}

}
