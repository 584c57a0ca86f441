/*
 * Reads JPGIS geometry and features from a parsed DOM Document into JPGISData. It also offers
 * static helpers that turn GML-style geometry elements into Point3d lists, Polyline3d rings and a
 * grid DEM. An instance works in two passes: createData first indexes every GM_Point, GM_Curve and
 * GM_Surface element by its id attribute in hashMapGeom. It then treats each element in the root's
 * namespace that has an id as a feature, and resolves the idref attributes of that feature's
 * children against the map. Geometry parsing descends from surface to polygon, ring, generator,
 * curve, segment, line string, point array and position, and each level concatenates what the
 * level below returns. Coordinates are stored with the first value in y and the second in x, and z
 * is -999 when no height is given.
 */
package ixdefen.file.jpgis;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.CounterString;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SetStringInt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * JPGISデータを読み取るクラスです。
 * w3c.domパッケージのDOMを使います。
 */
public class JPGISReader {


  //Constants
  
  //属性名
  private static final String ATTRIBUTE_ID="id";
  /**
   * Attribute whose value is looked up as a key in hashMapGeom; every reference the reader
   * follows, from feature children, generators, primitives and indirect positions, uses this one
   * name.
   */
  private static final String ATTRIBUTE_IDREF="idref";
  
  //要素名
  private static final String LOCAL_NAME_GM_POINT="GM_Point";
  /**
   * These are the three geometry element names that processGeom registers, in the order createData
   * calls it; because registration keeps the first element seen for an id, points win over curves
   * and curves over surfaces when ids repeat.
   */
  private static final String LOCAL_NAME_GM_CURVE="GM_Curve";
  private static final String LOCAL_NAME_GM_SURFACE="GM_Surface";
  
  //Members
  
  //id属性をキーにした空間属性要素のハッシュマップ
  private HashMap hashMapGeom=new HashMap();
  
  //進捗の報告先
  private Reportable reportable;
  
  private boolean isMath=false;
  
  
  //Constructor
  public JPGISReader(Reportable reportable){
    // This reportable receives the per-type counts from processGeom and the feature count from
    // processFeature0; the reportable argument of createData is used only for its no-geometry
    // warning.
    this.reportable=reportable;
  }
  
  
  //Methods
  
  
  /**
   *DocumentからJPGISDataを作成します。
   *空間属性が含まれていないときはnullを返します。
   
   *@param document XML文書を読み取って生成されたDocumentオブジェクトです。
   *@param file 読み取ったファイル
   *@param reportable 空間属性がないときの報告先

   *@return 作成したJPGISData、または空間属性がないときnull
   */
  public JPGISData createData(Document document,File file,Reportable reportable){
    
    // All three geometry kinds must be registered before processFeature0 runs, since features
    // reach their geometry only through idref lookups in hashMapGeom.
    processGeom(document,LOCAL_NAME_GM_POINT);
    processGeom(document,LOCAL_NAME_GM_CURVE);
    processGeom(document,LOCAL_NAME_GM_SURFACE);
    
    // An empty map means no geometry element with a non-empty id was found, so no features are
    // read and the caller gets null after the warning.
    if(hashMapGeom.isEmpty()){
      reportable.report(Reportable.WARNING,file.getName()
        +"には空間属性が含まれていません");
      return null;
    }
    
    // Only the absolute path and the file name are filled here; the remaining constructor
    // arguments stay null, and features are added later through addFeature in processFeature1.
    JPGISData data=new JPGISData(file.getAbsolutePath(),file.getName(),null,null,null,null);
    processFeature0(document,data);
    
    // The map is released after use, so an instance serves a single createData call; a second call
    // would reach processGeom with hashMapGeom set to null.
    hashMapGeom.clear();
    hashMapGeom=null;

    return data;
  }
  
  
  //指定した名前の空間属性要素をid属性をキーにしてハッシュマップに登録します。
  //名前空間あり。
  private void processGeom(Document document,String localName){
    // Searches all descendants of the root in the JPGIS namespace, so geometry nested at any depth
    // is found, in document order.
    Element elementRoot=document.getDocumentElement();
    //名前空間ありのgetElementsByTagNameNS
    NodeList nodeList0=elementRoot.getElementsByTagNameNS(JPGISInfo.getUriJpgis(),localName);
    
    if(nodeList0==null){
      Chk.wrt("JPGISReader::processGeom null nodeList0 localName="+localName);
      return;
    }
    int length0=nodeList0.getLength();
    Chk.wrt("JPGISReader::processGeom length0="+length0+" localName="+localName);
    reportable.report(Reportable.REPORT,localName+"の数="+length0);
    if(length0<=0)return;
    for(int i=0;i<length0;++i){
      Element element=(Element)nodeList0.item(i);
      String stringID=element.getAttribute(ATTRIBUTE_ID);
      // Elements without an id cannot be the target of an idref, so they are skipped. This also
      // keeps the empty string out of the map, which means an empty idref never resolves anywhere
      // in this reader.
      if(stringID==null||stringID.length()==0){//文字列がないのはエラーです。
        Chk.wrt("JPGISReader::processGeom empty stringID localName="+localName);
        continue;
      }
      // On a duplicate id the first element stays registered. With the call order in createData, a
      // GM_Point beats a GM_Curve or GM_Surface that reuses its id.
      if(hashMapGeom.containsKey(stringID)){//すでに登録済み
        Chk.wrt("JPGISReader::processGeom already stringID=["+stringID+"] localName="+localName);
      }else{
        hashMapGeom.put(stringID,element);
      }
    }//for(int i=0;i<length0;++i){
  
  }//private void processGeom(Document document,String localName){
  
  /**
   *面要素からリング(Polyline3d)群をパースします。
   *hashMapGeomは未使用の場合null、使用するとき非nullです。
   
   *@param element 面要素
   *@param isNS 名前空間を認識のときtrue
   *@param hashMapGeom null、または使用するときhashMapGeom
   
   *@return リング(Polyline3d)のArrayList
   */
  public static ArrayList parseSurface(Element element,boolean isNS,HashMap hashMapGeom){
    // The search covers all descendants, so every GM_Polygon below the surface is read, however
    // deeply it is nested.
    NodeList nodeList=isNS 
      ?element.getElementsByTagNameNS(JPGISInfo.getUriJpgis(),"GM_Polygon")
      :element.getElementsByTagName("GM_Polygon");
    int len=nodeList.getLength();
    // A surface with no polygon yields an empty list rather than null, so processFeature2 simply
    // adds no curves for it.
    if(len==0){
      Chk.wrt("JPGISReader::parseSurface no GM_Polygon");
      return new ArrayList();
    }
    ArrayList arrayList=new ArrayList(len);

    for(int i=0;i<len;++i){
      boolean isExterior=false;
      Element elementG=(Element)nodeList.item(i);
      /*
      <gml:GM_Surface gml:id="LAS-00081">
      <gml:GM_Polygon>
        <gml:GM_Ring>
          <gml:GM_CompositeCurve gml:id="LAS-number-00023">
            <gml:generator>
              <gml:GM_OrientableCurve orientation="+">
                <gml:GM_OrientablePrimitive.primitive xlink:href="LAS-00083#LAS-00084"/>
          ...
      */
      //GM_Ringがなければexterior、それもなければinteriorを探します。
      NodeList nodeList1=isNS
        ?elementG.getElementsByTagNameNS(JPGISInfo.getUriJpgis(),"GM_Ring")
        :elementG.getElementsByTagName("GM_Ring");
      // GM_Ring elements are tried first. Only when a polygon has none is the exterior/interior
      // layout used, and interior alone is the last resort.
      if(nodeList1.getLength()==0){
        nodeList1=isNS
          ?elementG.getElementsByTagNameNS(JPGISInfo.getUriJpgis(),"exterior")
          :elementG.getElementsByTagName("exterior");
        if(nodeList1.getLength()>0)isExterior=true;
      }
      if(nodeList1.getLength()==0){
        nodeList1=isNS
          ?elementG.getElementsByTagNameNS(JPGISInfo.getUriJpgis(),"interior")
          :elementG.getElementsByTagName("interior");
      }
      int len1=nodeList1.getLength();
      // Each ring element found becomes its own Polyline3d. Rings that parseRing cannot build are
      // dropped, so the list can be shorter than the number of ring elements, and it does not
      // record which ring was exterior.
      for(int i1=0;i1<len1;++i1){
        Polyline3d polyline3d=parseRing((Element)nodeList1.item(i1),isNS,hashMapGeom);
        if(polyline3d!=null)arrayList.add(polyline3d);
      }
      // When an exterior was found, the interior rings are appended after it, giving
      // exterior-first order; for example, one exterior and two interiors yield a list of three
      // polylines.
      if(isExterior){//exteriorのあとにinteriorも読みます
        NodeList nodeList2=isNS
          ?elementG.getElementsByTagNameNS(JPGISInfo.getUriJpgis(),"interior")
          :elementG.getElementsByTagName("interior");
        len1=nodeList2.getLength();
        for(int i2=0;i2<len1;++i2){
          Polyline3d polyline3d=parseRing((Element)nodeList2.item(i2),isNS,hashMapGeom);
          if(polyline3d!=null)arrayList.add(polyline3d);
        }
      }//if(isExterior){
    }//for(int i=0;i<len;++i){
    
    return arrayList;
  
  }//public static ArrayList parseSurface(Element element,boolean isNS,HashMap hashMapGeom){
  
  
  /**
   *リング要素からPolyline3dをパースします。
   *hashMapGeomは未使用の場合null、使用するとき非nullです。
      
   *@param element リング要素
   *@param isNS 名前空間を認識のときtrue
   *@param hashMapGeom null、または使用するときhashMapGeom

   *@return 連結したPolyline3d、またはパースできないときnull
   */
  private static Polyline3d parseRing(Element element,boolean isNS,HashMap hashMapGeom){
    // The qualified generator name is tried first, and the short name only when the qualified one
    // is absent.
    NodeList nodeList=isNS
      ?element.getElementsByTagNameNS(JPGISInfo.getUriJpgis(),"GM_CompositeCurve.generator")
      :element.getElementsByTagName("GM_CompositeCurve.generator");
    if(nodeList.getLength()==0)
      nodeList=isNS
        ?element.getElementsByTagNameNS(JPGISInfo.getUriJpgis(),"generator")
        :element.getElementsByTagName("generator");
    int len=nodeList.getLength();
    // Without generators there is nothing to chain, so the ring is null and parseSurface drops it.
    if(len==0){
      Chk.wrt("JPGISReader::parseRing no GM_CompositeCurve.generator");
      return null;
    }
    
    Polyline3d polyline3d=null;
    
    // With a map, each generator is a reference whose idref points at a registered GM_Curve or
    // GM_OrientableCurve. Without a map, generators must hold GM_OrientableCurve children inline.
    if(hashMapGeom!=null){//idrefで参照
      for(int i=0;i<len;++i){
        Element elementXxx=(Element)nodeList.item(i);
        String stringID=elementXxx.getAttribute(ATTRIBUTE_IDREF);
        if(stringID==null||stringID.length()==0){
          Chk.wrt("JPGISReader::parseRing empty stringID");
          continue;
        }
        Element element1=(Element)hashMapGeom.get(stringID);
        if(element1==null){
          Chk.wrt("JPGISReader::parseRing no geom stringID=["+stringID+"]");
          continue;
        }
        
        String localName=isNS?element1.getLocalName():element1.getTagName();
        // A GM_Curve may have several segments. parseCurve gives one point list per segment, and
        // these are converted and chained in segment order.
        if(localName.compareTo("GM_Curve")==0){
          ArrayList[] arrArrayList=parseCurve(element1,isNS,hashMapGeom);
          Polyline3d[] polyline3ds=createPolyline3d(arrArrayList);
          if(polyline3ds!=null){
            // The first non-null polyline becomes the ring, and later non-null pieces are appended
            // onto that same object.
            for(int ii=0;ii<polyline3ds.length;ii++){
              if(polyline3d==null)
                polyline3d=polyline3ds[ii];
              else if(polyline3ds[ii]!=null)
                polyline3d.append(polyline3ds[ii]);
            }
          }
          continue;
        }
        // parseOrientableCurve already reverses the curve when its orientation is "-", so each
        // piece is appended in ring direction.
        if(localName.compareTo("GM_OrientableCurve")==0){
          Polyline3d polyline3d1=parseOrientableCurve(element1,isNS,hashMapGeom);
          if(polyline3d1!=null){
            if(polyline3d==null)
              polyline3d=polyline3d1;
            else
              polyline3d.append(polyline3d1);
          }
        }else{
          // Other referenced kinds, such as GM_Point or GM_Surface, are logged and add nothing to
          // the ring.
          Chk.wrt("JPGISReader::parseRing no yet "+localName);
        }
      }
      return polyline3d;
    }else{//hashMapGeom==null
      // Only direct element children of each generator are examined, and any child other than
      // GM_OrientableCurve is ignored.
      for(int i=0;i<len;++i){
        Element elementXxx=(Element)nodeList.item(i);
        NodeList nodeList1=elementXxx.getChildNodes();
        int len1=nodeList1.getLength();
        for(int i1=0;i1<len1;++i1){
          Node node1=nodeList1.item(i1);       
          if(node1.getNodeType()!=Node.ELEMENT_NODE)
            continue;
          Element element1=(Element)node1;
          String tagName=isNS?element1.getLocalName():element1.getTagName();            
          if(tagName.compareTo("GM_OrientableCurve")==0){
            // hashMapGeom is null on this path, so parseOrientableCurve can only read an inline
            // segment and cannot follow a primitive reference.
            Polyline3d polyline3d1=parseOrientableCurve(element1,isNS,hashMapGeom);
            if(polyline3d1!=null){
              if(polyline3d==null)
                polyline3d=polyline3d1;
              else
                polyline3d.append(polyline3d1);
            }
          }
        }
      }//	for(int i=0;i<len;++i){
      return polyline3d;
    }//if(hashMapGeom!=null){
  
  }//private static Polyline3d parseRing(Element element,boolean isNS,HashMap hashMapGeom){
  
  
  /**
   *GM_OrientableCurve要素からPolyline3dをパースします。
   *向きが"-"のときは逆順にします。

	  @param element GM_OrientableCurve要素
    @param isNS 名前空間を認識を試みるときtrue
    @param hashMapGeom null、または使用するときhashMapGeom

    @return Polyline3d、またはパースできないときnull
	*/
	private static Polyline3d parseOrientableCurve(Element element,boolean isNS,HashMap hashMapGeom){
	  // Orientation defaults to forward. Only a text child that is exactly "-" switches it; an
	  // unrecognized value is logged and leaves the current setting unchanged.
	  boolean orientation=true;
	  Polyline3d polyline3d=null;
	  NodeList nodeList=element.getChildNodes();
	  // Children are read in document order, and the loop stops at the first primitive or segment
	  // that yields a polyline. An orientation element placed after that child is therefore never
	  // read, and the curve stays forward.
	  for(int i=0;i<nodeList.getLength();++i){
	    Node node=nodeList.item(i);
			if(node.getNodeType()!=Node.ELEMENT_NODE)continue;
			Element element1=(Element)node;
			String tagName=isNS?element1.getLocalName():element1.getTagName();
			if(tagName.compareTo("GM_OrientablePrimitive.orientation")==0||
					tagName.compareTo("orientation")==0){
				//テキスト節点が"-"または"+"
				NodeList nodeList1=element1.getChildNodes();
				for(int  i1=0;i1<nodeList1.getLength();++i1){
					Node node1=nodeList1.item(i1);
					if(node1.getNodeType()!=Node.TEXT_NODE)continue;
					String value=node1.getNodeValue();
					if(value.compareTo("-")==0)orientation=false;
					else if(value.compareTo("+")==0)orientation=true;
					else{
					  Chk.wrt("JPGISReader::parseOrientableCurve value=["+value+"]");
					}
				}//	for(int i1=0;i1<nodeList1.getLength();++i1){
			}else if(tagName.compareTo("GM_OrientablePrimitive.primitive")==0||
					tagName.compareTo("primitive")==0){
        //idrefで参照したGM_Curveを読みます
        String idref=element1.getAttribute(ATTRIBUTE_IDREF);
				// A primitive without idref cannot be resolved, so the loop moves on to the next
				// child.
				if(idref==null||idref.length()==0){
				  Chk.wrt("JPGISReader::parseRing empty stringID");
				  continue;
				}
        // Without a map the reference cannot be followed, so in that mode only inline segments
        // produce a curve.
        if(hashMapGeom==null)continue;
        Element element2=(Element)hashMapGeom.get(idref);
        if(element2==null){
          Chk.wrt("JPGISReader::parseOrientableCurve no geom stringID=["+idref+"]");
          continue;
        }
        String tag=isNS?element2.getLocalName():element2.getTagName();
        if(tag.compareTo("GM_Curve")==0){
          // The whole GM_Curve element is passed to parseCurveSegment, which gathers every
          // GM_LineString below it. All the curve's segments are thus merged into one point list
          // and give one polyline.
          ArrayList arrayList=parseCurveSegment(element2,isNS,hashMapGeom);
          polyline3d=arrayList==null?null:createPolyline3d(arrayList);
          if(polyline3d!=null)
            break;//続きの処理は不要
        }else{
          Chk.wrt("JPGISReader::parseOrientableCurve no yet "+tag);
        }
			}else if(tagName.compareTo("GM_Curve.segment")==0||
					tagName.compareTo("segment")==0){
			  // An inline segment is parsed the same way; the single-list createPolyline3d
			  // overload turns its points into one polyline.
			  ArrayList arrayList=parseCurveSegment(element1,isNS,hashMapGeom);
			  polyline3d=arrayList==null?null:createPolyline3d(arrayList);
        if(polyline3d!=null)
          break;//続きの処理は不要
			}
    }//for(int i=0;i<nodeList.getLength();++i){
		
		// A curve with no usable geometry returns null before orientation is applied. Otherwise an
		// orientation of "-" reverses the collected points; for example, A,B,C come back as C,B,A.
		if(polyline3d==null){
		  Chk.wrt("JPGISReader::parseOrientableCurve null polyline3d");
		  return null;
		}
		
		//orientation
		if(orientation==false)polyline3d.reverse();

		return polyline3d;
	}
  
  
  /**
   *曲線要素からPoint3dのArrayListの配列をパースします。
   *パースできない場合はnullです。
   *hashMapGeomは未使用の場合null、使用するとき非nullです。
   
   *@param element GM_Curve要素
   *@param isNS 名前空間を認識のときtrue
   *@param hashMapGeom null、または使用するときhashMapGeom
   
   *@return セグメントごとのPoint3dのArrayListの配列
   */
  public static ArrayList[] parseCurve(Element element,boolean isNS,HashMap hashMapGeom){
  
    // The qualified GM_Curve.segment name is tried first, then the short name segment.
    NodeList nodeList=isNS
      ?element.getElementsByTagNameNS(JPGISInfo.getUriJpgis(),"GM_Curve.segment")
      :element.getElementsByTagName("GM_Curve.segment");
    if(nodeList.getLength()==0)
      nodeList=isNS
        ?element.getElementsByTagNameNS(JPGISInfo.getUriJpgis(),"segment")
        :element.getElementsByTagName("segment");
    int len=nodeList.getLength();
    // No segment means null rather than an empty array, and createPolyline3d then also returns
    // null.
    if(len==0)return null;
    
    // The array keeps one slot per segment in document order. A slot is null when
    // parseCurveSegment finds no usable line string, and createPolyline3d keeps that null at the
    // same index.
    ArrayList[] arrArrayList=new ArrayList[len];
    for(int i=0;i<len;++i){
      Element elementSegment=(Element)nodeList.item(i);
      ArrayList arrayList=parseCurveSegment(elementSegment,isNS,hashMapGeom);
      arrArrayList[i]=arrayList;
    }
    return arrArrayList;
  
  }//public static ArrayList[] parseCurve(Element element,boolean isNS,HashMap hashMapGeom){
  
  
  /**
   *セグメント要素からPoint3dのArrayListをパースします。
   *パースできない場合はnullです。
   *hashMapGeomは未使用の場合null、使用するとき非nullです。
   
   *@param element GM_Curve.segment要素
   *@param isNS 名前空間を認識のときtrue
   *@param hashMapGeom null、または使用するときhashMapGeom
   
   *@return Point3dのArrayList
   */
  public static ArrayList parseCurveSegment(Element element,boolean isNS,HashMap hashMapGeom){
  
    // Every GM_LineString below the element is collected. When the method is called on a whole
    // GM_Curve, the points of all its segments are therefore joined.
    NodeList nodeList=isNS
      ?element.getElementsByTagNameNS(JPGISInfo.getUriJpgis(),"GM_LineString")
      :element.getElementsByTagName("GM_LineString");
    int len=nodeList.getLength();
    if(len==0)return null;//エラー
    
    ArrayList arrayList=null;
    // The first non-null list is reused as the accumulator, and later lists are added to its end.
    // Line strings that give null are skipped, and no point shared at a joint is removed.
    for(int i=0;i<len;++i){
      Node node=nodeList.item(i);
      if(node.getNodeType()!=Node.ELEMENT_NODE)continue;
      Element element1=(Element)node;
      String localName=isNS?element1.getLocalName():element1.getTagName();
      if(localName.compareTo("GM_LineString")==0){
        ArrayList arrayList2=parseLineString(element1,isNS,hashMapGeom);
        if(arrayList==null)
          arrayList=arrayList2;
        else if(arrayList2!=null)
          arrayList.addAll(arrayList2);
      }else if(localName.compareTo("GM_ArcString")==0){
        Chk.wrt("JPGISReader::parseCurveSegment not yet GM_ArcString");
      }else
        ErrorLog.println("JPGISReader::parseCurveSegment unknown ["+localName+"]");
    }
    // The result is null when none of the line strings produced at least two points.
    if(arrayList==null){
      Chk.wrt("JPGISReader::parseCurveSegment null arrayList0");
      return null;
    }

    return arrayList;

  }//public static ArrayList parseCurveSegment(Element element,boolean isNS,HashMap hashMapGeom){
  
  
  /**
   *GM_LineString要素からPoint3dのArrayListをパースします。
   *hashMapGeomは未使用の場合null、使用するとき非nullです。
   
   *@param element GM_LineString要素
   *@param isNS 名前空間を認識のときtrue
   *@param hashMapGeom null、または使用するときhashMapGeom
   
   *@return Point3dのArrayList、またはパースできないときnull
   */
  static ArrayList parseLineString(Element element,boolean isNS,HashMap hashMapGeom){
    // Three container names are tried in turn, and the first name with any match wins:
    // GM_PointArray, then controlPoint, then GM_LineString.controlPoint.
    NodeList nodeList=isNS
      ?element.getElementsByTagNameNS(JPGISInfo.getUriJpgis(),"GM_PointArray")
      :element.getElementsByTagName("GM_PointArray");
    int length=nodeList.getLength();
    if(length==0){
      nodeList=isNS
        ?element.getElementsByTagNameNS(JPGISInfo.getUriJpgis(),"controlPoint")
        :element.getElementsByTagName("controlPoint");
      length=nodeList.getLength();
    }
    
    if(length==0){
      nodeList=isNS
        ?element.getElementsByTagNameNS(JPGISInfo.getUriJpgis(),"GM_LineString.controlPoint")
        :element.getElementsByTagName("GM_LineString.controlPoint");
      length=nodeList.getLength();
    }
    
    if(length==0){
      Chk.wrt("JPGISReader::parseLineString zero length0");
      return null;
    }
    if(length>1)Chk.wrt("JPGISReader::parseLineString length0="+length);
    
    ArrayList arrayList=null;
    // Point arrays are concatenated in document order. An array for which parsePointArray returns
    // null, as it does for fewer than two entries, is skipped, and the result is null if every
    // array fails.
    for(int i=0;i<length;++i){
      
      Element element1=(Element)nodeList.item(i);
      ArrayList arrayList2=parsePointArray(element1,isNS,hashMapGeom);
      if(arrayList==null)
        arrayList=arrayList2;
      else if(arrayList2!=null)
        arrayList.addAll(arrayList2);
    }
    return arrayList;

  }//static ArrayList parseLineString(Element element,boolean isNS,HashMap hashMapGeom){
  
  
  /**
   *GM_PointArray要素からPoint3dのArrayListをパースします。
   *hashMapGeomがnullのときは、間接位置の要素はidref文字列のままArrayListに入ります。
   *<gml:GM_PointArray>
   *	<gml:GM_PointArray.column>
   *		<gml:GM_Position.indirect>
   *			<gml:dimension>1</gml:dimension>
   *			<gml:startPoint>
   *				<gml:BsPDisp.insP idref="..."/>
   *			</gml:startPoint>
   *			<gml:positionStepDirection>1</gml:positionStepDirection>
   *		</gml:GM_Position.indirect>
   *	</gml:GM_PointArray.column>
   *	<gml:GM_PointArray.column>
   *...
   *
   *@return 2点以上のArrayList、それ以外はnull
   */
  static ArrayList parsePointArray(Element element,boolean isNS,HashMap hashMapGeom){
    // Columns are looked up by tag name regardless of isNS, first as GM_PointArray.column and then
    // as column.
    NodeList nodeList=element.getElementsByTagName("GM_PointArray.column");
    int length=nodeList.getLength();
    if(length==0){
      nodeList=element.getElementsByTagName("column");
      length=nodeList.getLength();
    }
    
    if(length==0){
      Chk.wrt("JPGISReader::parsePointArray length0="+length);
      return null;
    }
    // Each element child of a column can add one entry, either a Point3d or an idref string, so
    // the list may mix both kinds.
    ArrayList arrayList=new ArrayList(length);
    for(int i=0;i<length;++i){
      
      Element element1=(Element)nodeList.item(i);
      NodeList nodeList2=element1.getChildNodes();
      for(int i2=0;i2<nodeList2.getLength();++i2){
        Node node2=nodeList2.item(i2);
        if(node2.getNodeType()!=Node.ELEMENT_NODE)
          continue;
        // element1 is reused for the child here; the outer loop reassigns it from nodeList at the
        // start of the next column, so iteration is unaffected.
        element1=(Element)node2;
        String localName=isNS?element1.getLocalName():element1.getTagName();
        
        Object obj=null;
        // Direct positions are parsed in place, and both the full and the short element names are
        // accepted.
        if(localName.compareTo("GM_Position.direct")==0
            ||localName.compareTo("direct")==0){
          obj=parseDirectPosition(element1);
        }else if(localName.compareTo("GM_Position.indirect")==0
            ||localName.compareTo("indirect")==0){//IndirectPosition
          
          //最初の子要素の参照先だけを読みます
          element1.getFirstChild();
          // Only the first element child of an indirect position is used. getElementWithIdref
          // takes that child or its first child carrying idref, and the loop breaks after this
          // child whether or not it resolved.
          NodeList nodeList3=element1.getChildNodes();
          for(int i3=0;i3<nodeList3.getLength();++i3){
            Node node4=nodeList3.item(i3);
            if(node4.getNodeType()!=Node.ELEMENT_NODE)
              continue;
            Element element4=getElementWithIdref((Element)node4);
            if(element4==null){
              Chk.wrt("JPGISReader::parsePointArray null element4");
              break;
            }
            
            // With a map the reference becomes a Point3d. Without a map the idref string itself is
            // stored, and createPolyline3d later skips such non-Point3d entries.
            if(hashMapGeom!=null){
              obj=parsePointRef(element4,hashMapGeom);
            }else{
              String stringID=element4.getAttribute(ATTRIBUTE_IDREF);
              if(stringID==null)
                Chk.wrt("JPGISReader::parsePointArray null id");
              else if(stringID.length()==0)
                Chk.wrt("JPGISReader::parsePointArray zero length id");
              else
                 obj=stringID;
            }
            break;
          }
        }else{
          Chk.wrt("JPGISReader::parsePointArray unknown localName=["+localName+"]");
        }
        // Unresolved positions add nothing, so a column whose point cannot be read shortens the
        // list.
        if(obj!=null)
          arrayList.add(obj);
      }
    }
    // Fewer than two entries cannot form a line, so null is returned; for example, three columns
    // of which two fail leave one entry and give null.
    if(arrayList.size()<2){
      Chk.wrt("JPGISReader::parsePointArray arrayList size="+arrayList.size());
      return null;
    }

    return arrayList;
  }
  
  
  /**
  *idref属性で参照される点要素をPoint3dに変換します。
  
  *@param element idref属性を持つ要素
  *@param hashMapGeom 参照先要素のハッシュマップ(idref,Element) 
  
  *@return Point3d、または変換できないときnull
  */
  static Point3d parsePointRef(Element element,HashMap hashMapGeom){
    if(hashMapGeom==null){
      ErrorLog.println("JPGISReader::parsePointRef null hashMapGeom");
      return null;
    }
    // An absent idref reads as an empty string, which never matches because processGeom stores no
    // empty ids.
    String stringID=element.getAttribute(ATTRIBUTE_IDREF);
    Element element1=(Element)hashMapGeom.get(stringID);
    // The referenced element is always parsed with namespace-aware lookup, whatever mode the
    // caller used.
    if(element1!=null)
      return parsePoint(element1,true);
    else{
      Chk.wrt("JPGISReader::parsePointRef null element1 stringID=["+stringID+"]");
      return null;
    }

  }
  
  
  /**
   *<gml:GM_Point>の<gml:DirectPosition>のPoint3dをパースします。
  
   *@param element <gml:GM_Point>などの点要素です。
   *@param isNS 名前空間を認識を試みるときtrue
  
   *@return gml:DirectPosition配下のDOMをPoint3dに変換して返します。変換できないときnull
  */
  public static Point3d parsePoint(Element element,boolean isNS){
    Element element1;
    // Three names are tried in order: DirectPosition, then position, then BsPDisp.insP. The first
    // match anywhere below the element is parsed, and any further matches are ignored.
    NodeList nodeList1=isNS
      ?element.getElementsByTagNameNS(JPGISInfo.getUriJpgis(),"DirectPosition")
      :element.getElementsByTagName("DirectPosition");
    if(nodeList1.getLength()==0){
      nodeList1=isNS
        ?element.getElementsByTagNameNS(JPGISInfo.getUriJpgis(),"position")
        :element.getElementsByTagName("position");
    }
    if(nodeList1.getLength()==0){
      nodeList1=isNS
        ?element.getElementsByTagNameNS(JPGISInfo.getUriJpgis(),"BsPDisp.insP")
        :element.getElementsByTagName("BsPDisp.insP");
    }
    if(nodeList1.getLength()==0)return null;

    element1=(Element)nodeList1.item(0);

    return parseDirectPosition(element1);
    
  }//public static Point3d parsePoint(Element element,boolean isNS){
  
  
  /**
   *<gml:DirectPosition>のPoint3dをパースします。
  
   *@param element DirectPosition要素
  
   *@return gml:DirectPosition配下のDOMをPoint3dに変換して返します。変換できないときnull
  */
  static Point3d parseDirectPosition(Element element){
        //<gml:DirectPosition>
        //<gml:X>36.01130040</gml:X>
        //<gml:Y>139.415135000</gml:Y>
        //</gml:DirectPosition>
        //または
        //<gml:DirectPosition>
        //<gml:coordinate>35.51300000 138.89000000 -999.0000000</gml:coordinate>
        //</gml:DirectPosition>
    NodeList nodeList1=element.getElementsByTagName("DirectPosition.coordinate");
    if(nodeList1.getLength()==0)
      nodeList1=element.getElementsByTagName("coordinate");
    // The coordinate-text path is taken only when exactly one coordinate element exists below the
    // position. Zero or several such elements fall through to the X/Y form.
    if(nodeList1.getLength()==1){
      //改行などでテキストが複数の節点に分かれることがあります。
      Element element1=(Element)nodeList1.item(0);
      NodeList nodeList=element1.getChildNodes();
      int length=nodeList.getLength();
 			
      if(length==0){
        Chk.wrt("JPGISReader::parseDirectPosition no child");
        return null;
      }
 			
      // A single child is read directly through its node value. If that child is an element rather
      // than text, DOM gives a null value and the position is rejected.
      if(length==1){
        Node node1=nodeList.item(0);
        String value=node1.getNodeValue();
        if(value==null||value.length()==0){
          Chk.wrt("JPGISReader::parseDirectPosition empty string");
          return null;
        }
				return parseCoordinate(value);
      }else{//テキスト節点を連結します
        // Only text nodes are joined. For example, "35.513" and " 138.89 -999.0" split across two
        // nodes become one string; comment nodes and nested elements are skipped.
        String value="";
        for(int i=0;i<length;++i){
          Node node1=nodeList.item(i);
          if(node1.getNodeType()==Node.TEXT_NODE){
            String value1=node1.getNodeValue();
            value+=value1;
          }
        }
        if(value.length()>0){
				  return parseCoordinate(value); 
        }else{
          Chk.wrt("JPGISReader::parseDirectPosition empty string");
          return null;
        }
      }
 		
    }else{//coordinateがなければX,Y要素を読みます

      // The X/Y form needs exactly one X and exactly one Y below the element, and both texts must
      // be numeric; otherwise the method returns null.
      NodeList nodeListX=element.getElementsByTagName("X");
      NodeList nodeListY=element.getElementsByTagName("Y");
      if(nodeListX.getLength()==1&&nodeListY.getLength()==1){
        Element elementX=(Element)nodeListX.item(0);
        Element elementY=(Element)nodeListY.item(0);
    		 
        String x1=XMLUtil.getTextString(elementX);
        String y1=XMLUtil.getTextString(elementY);
    		 
        if(x1!=null&&x1.length()>0&&StringUtil.isNumber(x1)
          &&y1!=null&&y1.length()>0&&StringUtil.isNumber(y1)){
    			
          // The X text goes to y and the Y text goes to x, matching the order parseCoordinate
          // uses. For example, X 36.0113 and Y 139.415135 give x=139.415135, y=36.0113 and z=-999.
          double lon=StringUtil.parseDouble(x1);
          double lat=StringUtil.parseDouble(y1);
				  Point3d p3d=new Point3d(lat,lon,-999.);//X,Yを入れ替えて格納します
          return p3d;
        }
      }
      Chk.wrt("JPGISReader::parseDirectPosition length="+nodeList1.getLength());
    }//if(nodeList1.getLength()==1){

		return null;
  }//static Point3d parseDirectPosition(Element element){
  
  
  /**
  *座標文字列をPoint3dに変換します。
  *座標値文字列は、<gml:coordinate>123.456 789.012 345.678</gml:coordinate>のように
  *空白で区切られています。
  *1番目はy、2番目はx、3番目はzに設定します。
  
  *@param coordinate 座標値、空白で区切られています。
  
  *@return Point3d。高さがない場合zは-999です。
  */
  static Point3d parseCoordinate(String coordinate){
    StringTokenizer tokenizer=new StringTokenizer(coordinate);
    Point3d p3d=new Point3d();
    // z defaults to -999 so that a two-value string still yields a point; for example, "35.513
    // 138.89" gives x=138.89, y=35.513, z=-999. With fewer tokens, the missing x or y stays 0 from
    // the Point3d constructor, and any token after the third is ignored.
    p3d.z=-999.;
    int ii=0;
    while(tokenizer.hasMoreTokens()&&ii<3){
      String token=tokenizer.nextToken();
      switch(ii){
        case 0:
          p3d.y=StringUtil.parseDouble(token);    
          break;
        case 1:
          p3d.x=StringUtil.parseDouble(token);    
          break;
        case 2:
          p3d.z=StringUtil.parseDouble(token);    
          break;
      }
      ++ii;
    }//while(tokenizer.hasMoreTokens()&&ii<3){
    return p3d;
  }
  
  
  /**
   * Logs the node name and id of every element in the JPGIS namespace that has an id attribute,
   * without changing any state.
   */
  private void checkGeom(Document document){
    Element elementRoot=document.getDocumentElement();
    //名前空間ありのgetElementsByTagNameNS
    NodeList nodeList0=elementRoot.getElementsByTagNameNS(JPGISInfo.getUriJpgis(),"*");
    
    if(nodeList0==null){
      Chk.wrt("JPGISReader::checkGeom null nodeList0");
      return;
    }
    int length0=nodeList0.getLength();
    Chk.wrt("JPGISReader::checkGeom length0="+length0);
    if(length0<=0)return;
    for(int i=0;i<length0;++i){
      Element element=(Element)nodeList0.item(i);
      if(element.hasAttribute(ATTRIBUTE_ID)){
        Chk.wrt("JPGISReader::checkGeom name=["+element.getNodeName()+"] id=["+element.getAttribute(ATTRIBUTE_ID)+"]");
      }
    }//for(int i=0;i<length0;++i){
  
  }//private void checkGeom(Document document){
  

  /**
   *ルート要素の名前空間にあるid属性を持つ要素を地物として
   *JPGISDataへ格納します。
  
   *@param document JPGISデータ(XML)を含んでいることを期待します。
   *@param refData 地物の格納先
   */
  private void processFeature0(Document document,JPGISData refData){
    Element elementRoot=document.getDocumentElement();
     String nameSpace=elementRoot.getNamespaceURI();
     Chk.wrt("JPGISReader::processFeature0 nameSpace=["+nameSpace+"]");
     // Features are taken from the root element's own namespace, which is read from the document
     // and can differ from the JPGIS namespace used for geometry.
     NodeList nodeList0=elementRoot.getElementsByTagNameNS(nameSpace,"*");
     if(nodeList0==null){
       Chk.wrt("JPGISReader::processFeature0 null nodeList0");
       return;
    }
     int length0=nodeList0.getLength();
     Chk.wrt("JPGISReader::processFeature0 length0="+length0);
     if(length0<=0)return;
     int count=0;
     for(int i=0;i<length0;++i){
       Element element=(Element)nodeList0.item(i);
       // Any element with an id counts as a feature, including nested ones, since the search
       // covers all descendants of the root.
       if(element.hasAttribute(ATTRIBUTE_ID)){
         processFeature1(element,refData);
         ++count;
      }
    }//for(int i=0;i<length0;++i){
     reportable.report(Reportable.REPORT,"地物の数="+count);
  }//private void processFeature0(Document document,JPGISData refData){
  
  
   /**
    * Builds one feature from an element. The local name is used as both the type and the name, the
    * schema-related arguments are passed as null and the flags as false.
    */
   private void processFeature1(Element element,JPGISData refData){
    String localName=XMLUtil.getLocalName(element);
    String name=localName;//同じとする。
    String id=element.getAttribute(ATTRIBUTE_ID);
  
    String uuid=element.getAttribute("uuid");
    JPGISFeature feature=new JPGISFeature(localName,name,id,uuid,refData);
  
    JXSData refJXSData=null;
    HashMap hashMapMenCodeTextList=null;
    JPGISSchema refJPGISSchema=null;
    feature.setJpgisAttribute0(element,refJXSData,null,false);
    feature.setElementInfo(element,refJXSData,
        hashMapMenCodeTextList,refJPGISSchema,false);

    
    NodeList nodeList=element.getChildNodes();
  
    //子要素のidrefが参照する空間属性を地物に追加します
    int length=nodeList.getLength();
    // Only direct element children are checked for idref. Each child that resolves in hashMapGeom
    // adds its geometry, so a feature can carry several geometries or none.
    for(int i=0;i<length;++i){
      Node node=nodeList.item(i);
      if(node.getNodeType()!=Node.ELEMENT_NODE)
        continue;
      Element element1=(Element)node;
      String idref=element1.getAttribute(ATTRIBUTE_IDREF);
   
      // A child without idref reads as an empty string, which has no map entry because empty ids
      // are never registered, so such a child is skipped at the lookup below.
      if(idref==null){
        continue;
      }
      Element element2=(Element)hashMapGeom.get(idref);
      if(element2==null){
        continue;
      }
  
      processFeature2(element2,feature);
    }//for(int i=0;i<length;++i){
    
    // The feature is added even when none of its references resolved.
    refData.addFeature(feature);

  }//private void processFeature1(Element element,JPGISData refData){
  
  
  private void processFeature2(Element element,JPGISFeature feature){

    // Dispatch uses the namespace local name, matching the namespace-aware registration in
    // processGeom.
    String localName=element.getLocalName();    
    
    if(localName.compareTo("GM_Point")==0){
      Point3d p3d=parsePoint(element,true);
      if(p3d!=null){
        // The point keeps the reader's axis order: x holds the second coordinate value and y the
        // first.
        JPGISPoint point=new JPGISPoint(p3d.x,p3d.y,p3d.z,false,false,feature);
        feature.addGeom(point);
      }
      return;
    }
    
    if(localName.compareTo("GM_Curve")==0){
      // A curve becomes one JPGISCurve holding one polyline per segment, with null in any slot
      // whose segment could not be parsed.
      ArrayList[] arrArrayList=parseCurve(element,true,hashMapGeom);
      Polyline3d[] polyline3ds=createPolyline3d(arrArrayList);
      if(polyline3ds!=null){
        JPGISCurve curve=new JPGISCurve(true,polyline3ds,false,false,feature);
        feature.addGeom(curve);
      }
    }else if(localName.compareTo("GM_Surface")==0){
        // A surface becomes one JPGISCurve per ring, each holding a single polyline, so the
        // exterior and interior rings of all polygons become separate curves.
        ArrayList arrayList=parseSurface(element,true,hashMapGeom);
        if(arrayList==null)return;
        int length=arrayList.size();
        for(int i=0;i<length;++i){
          Polyline3d polyline3d=(Polyline3d)arrayList.get(i);
          Polyline3d[] polyline3ds=new Polyline3d[]{polyline3d};
          JPGISCurve curve=new JPGISCurve(false,polyline3ds,false,false,feature);
          feature.addGeom(curve);
        }
    }else{
      Chk.wrt("JPGISReader::checkFeature2 not yet localName=["+localName+"]");
    }

  }//private void processFeature2(Element element,JPGISFeature feature){


  /**
   *Point3dのArrayListの配列からPolyline3dの配列を生成します。
   *空のArrayListに当たる要素はnullのままです。
   
   *@param arrArrayList Point3dのArrayListの配列
   
   *@return Polyline3dの配列、または配列がnullか空のときnull
   */    
   static Polyline3d[] createPolyline3d(ArrayList[] arrArrayList){
     if(arrArrayList==null||arrArrayList.length==0){
       Chk.wrt("JPGISReader::createPolyline3d null empty arrayList");
       return null;
    }
     
     // Indexes stay aligned with the input, so a null or empty list leaves a null slot; parseRing
     // skips those slots when it chains the pieces.
     Polyline3d[] polyline3ds=new Polyline3d[arrArrayList.length];
     for(int i=0;i<arrArrayList.length;++i){
       if(arrArrayList[i]==null||arrArrayList[i].isEmpty()){
         Chk.wrt("JPGISReader::createPolyline3d null arrayList ii="+i);
         continue;
      }
       polyline3ds[i]=createPolyline3d(arrArrayList[i]);
    }
     
   return polyline3ds;
  }
  
   /**
   *Point3dのArrayListからPolyline3dを生成します。
   *Point3d以外の要素は無視します。
   
   *@param arrayList Point3dのArrayList
   
   *@return Polyline3d
   */
   static Polyline3d createPolyline3d(ArrayList arrayList){
  
     // The list may hold idref strings from parsePointArray. Those entries are skipped, so the
     // polyline can have fewer points than the list length used as its capacity.
     int length=arrayList.size();
     Object[] array=arrayList.toArray();
     Polyline3d polyline3d=new Polyline3d(length);
     for(int ii=0;ii<length;++ii){
       if(array[ii] instanceof Point3d){
         Point3d ptt=(Point3d)array[ii];
         polyline3d.append(ptt.x,ptt.y,ptt.z);
    }else{
         Chk.wrt("JPGISReader::createPolyline3d not Point3d ii="+ii);

    }
  }
    
  return polyline3d;
  }
   

  /**
   *CV_DiscreteGridPointCoverage要素からDEMをパースします。
   *
   *@param element0 CV_DiscreteGridPointCoverage要素
   *@param isNS 名前空間を認識のときtrue
   *@param isNode trueのとき"データなし"の点も含めます
   *@param reportable 報告先
   *
   *@return JPGISDem、またはパースできないときnull
   */
  public static JPGISDem parseDiscreteGridPointCoverage(Element element0
      ,boolean isNS,boolean isNode,Reportable reportable){
  /*
        <CV_DiscreteGridPointCoverage>
          <domainExtent>
            <EX_GeographicBoundingBox>
              <westBoundLongitude>133.25</westBoundLongitude>
              <eastBoundLongitude>133.3</eastBoundLongitude>
              <southBoundLatitude>35.5</southBoundLatitude>
              <northBoundLatitude>35.5416666667</northBoundLatitude>
            </EX_GeographicBoundingBox>
          </domainExtent>
          <rangeSet>
            <CV_GridValuesMatrix>
              <low gml:srsName="CS_CartesianIndexes">
                <coordValues>0 0</coordValues>
              </low>
              <high gml:srsName="CS_CartesianIndexes">
                <coordValues>60 50</coordValues>
              </high>
              <values>
                <alti>322.000000</alti>
              </values>
              ...
              <values>
                <alti>38.000000</alti>
              </values>
            </CV_GridValuesMatrix>
          </rangeSet>
  */
    Chk.wrt("JPGISReader::parseDiscreteGridPointCoverage localName="+XMLUtil.getLocalName(element0));

    String uri=isNS?JPGISInfo.getUriJpgis():null;

    // Only a geographic bounding-box extent is supported; any other extent produces a warning and
    // a null result.
    Element elementDomainExtent=XMLUtil.searchFirstElement(element0,uri,"EX_GeographicBoundingBox");
    if(elementDomainExtent==null){
      reportable.report(Reportable.WARNING,"CV_DiscreteGridPointCoverageでEX_GeographicBoundingBox以外は未サポートです");
      return null;
    }
    Element elementWestBoundLongitude=XMLUtil.searchFirstElement(elementDomainExtent,uri,"westBoundLongitude");
    Element elementEastBoundLongitude=XMLUtil.searchFirstElement(elementDomainExtent,uri,"eastBoundLongitude");
    Element elementSouthBoundLatitude=XMLUtil.searchFirstElement(elementDomainExtent,uri,"southBoundLatitude");
    Element elementNorthBoundLatitude=XMLUtil.searchFirstElement(elementDomainExtent,uri,"northBoundLatitude");
    if(elementWestBoundLongitude==null||elementEastBoundLongitude==null
      ||elementSouthBoundLatitude==null||elementNorthBoundLatitude==null){
      ErrorLog.println("JPGISReader::parseDiscreteGridPointCoverage error EX_GeographicBoundingBox");
      return null;
    }
    // The bounds are taken as given in the file, for example west 133.25, east 133.3, south 35.5
    // and north 35.5416666667.
    double west=StringUtil.parseDouble(XMLUtil.getTextString(elementWestBoundLongitude));
    double east=StringUtil.parseDouble(XMLUtil.getTextString(elementEastBoundLongitude));
    double south=StringUtil.parseDouble(XMLUtil.getTextString(elementSouthBoundLatitude));
    double north=StringUtil.parseDouble(XMLUtil.getTextString(elementNorthBoundLatitude));

    Element elementRangeSet=XMLUtil.searchFirstElement(element0,uri,"CV_GridValuesMatrix");
    if(elementRangeSet==null){
      reportable.report(Reportable.WARNING,"CV_DiscreteGridPointCoverageでCV_GridValuesMatrix以外は未サポートです");
      return null;
    }
    Element elementLow=XMLUtil.searchFirstElement(elementRangeSet,uri,"low");
    Element elementHigh=XMLUtil.searchFirstElement(elementRangeSet,uri,"high");
    if(elementLow==null||elementHigh==null){
      ErrorLog.println("JPGISReader::parseDiscreteGridPointCoverage null low high");
      return null;
    }
    Element elementCoordValuesLow=XMLUtil.getFirstElement(elementLow,"coordValues");
    Element elementCoordValuesHigh=XMLUtil.getFirstElement(elementHigh,"coordValues");
    if(elementCoordValuesLow==null||elementCoordValuesHigh==null){
      ErrorLog.println("JPGISReader::parseDiscreteGridPointCoverage null coordValues");
      return null;
    }
    // low and high are the inclusive grid index corners, and each must contain at least two
    // integers.
    int[] coordValuesLow=XMLUtil.parseInt(elementCoordValuesLow);
    int[] coordValuesHigh=XMLUtil.parseInt(elementCoordValuesHigh);
    if(coordValuesLow==null||coordValuesHigh==null
      ||coordValuesLow.length<2||coordValuesHigh.length<2){
      ErrorLog.println("JPGISReader::parseDiscreteGridPointCoverage error coordValues");
      return null;
    }
    
    // Sizes are computed in long so the subtraction and the +1 cannot overflow int. For example,
    // low "0 0" and high "60 50" give width 61 and height 51. The product check keeps width*height
    // within int range, here 3111 cells.
    long widthL=(long)coordValuesHigh[0]-(long)coordValuesLow[0]+1L;
    long heightL=(long)coordValuesHigh[1]-(long)coordValuesLow[1]+1L;
    if(widthL<=0L||heightL<=0L||widthL>Integer.MAX_VALUE/heightL){
      ErrorLog.println("JPGISReader::parseDiscreteGridPointCoverage error size width="+widthL+" height="+heightL);
      return null;
    }
    
    int width=(int)widthL;
    int height=(int)heightL;
    int numberA=width*height;

    //values要素群
    NodeList nodeListValuesArray=isNS
      ?elementRangeSet.getElementsByTagNameNS(JPGISInfo.getUriJpgis(),"values")
      :elementRangeSet.getElementsByTagName("values");
    int length=nodeListValuesArray.getLength();
    
    int indexV=0;
    // When the number of values differs from the grid size, the values start part-way into the
    // grid, so indexV becomes negative and the loop walks over the leading cells first. For
    // example, startSequence "3 2" with width 61 gives indexV=-(3+2*61)=-125, and the first 125
    // cells stay null. Without a usable startSequence, indexV stays 0.
    if(length!=numberA){//値の数が格子点数と違うときはstartSequenceから開始位置を求めます
      Chk.wrt("JPGISReader::parseDiscreteGridPointCoverage diff length="+length+" numberA="+numberA);
      Chk.wrt("JPGISReader::parseDiscreteGridPointCoverage indexV="+indexV);
      Element elementstartSequence=XMLUtil.searchFirstElement(element0,uri,"startSequence");
      if(elementstartSequence!=null){
        Element elementCoordValues=XMLUtil.searchFirstElement(elementstartSequence,uri,"coordValues");
        if(elementCoordValues!=null){
          int[] coordValues=XMLUtil.parseInt(elementCoordValues);
          if(coordValues!=null&&coordValues.length==2){
            indexV=-(coordValues[0]+coordValues[1]*width);
            Chk.wrt("JPGISReader::parseDiscreteGridPointCoverage indexV="+indexV);
          }
        }
      }
    }

    // The cell size divides each extent by the cell count, and the half-cell offsets place each
    // point at its cell centre. For example, (133.3-133.25)/61 is about 0.00082, so the first
    // column lies at west plus about 0.00041.
    double intervalX=(east-west)/(double)width;
    double intervalY=(north-south)/(double)height;
    double deltaX=intervalX/2.;
    double deltaY=intervalY/2.;

    // The array has one slot per grid cell, in north-to-south, west-to-east order; slots that
    // receive no value remain null.
    Point3s[] pointArray=new Point3s[numberA];
    CounterString counterString=new CounterString();
    int indexP=0;
    int indexD=0;
        // Row y=height-1 is the northernmost, so Y decreases as the outer loop runs, while indexP
        // keeps counting cells across all rows.
        for(int y=height-1;y>=0;--y){//北から南へ

      double Y=south+deltaY+y*intervalY;
      for(int x=0;x<width;++x){//西から東へ

        double X=west+deltaX+x*intervalX;

        // A values element is read only when indexV is non-negative and within the values count; a
        // negative indexV from startSequence just advances the cell index.
        if(indexV>=0&&indexV<length){
          Element elementValues=(Element)nodeListValuesArray.item(indexV);
          Element elementT=XMLUtil.searchFirstElement(elementValues,uri,"type");
          Element elementA=XMLUtil.searchFirstElement(elementValues,uri,"alti");
          // A values element missing either type or alti aborts the whole DEM with null,
          // discarding any points already built.
          if(elementT==null||elementA==null){
            Chk.wrt("JPGISReader::parseDiscreteGridPointCoverage null elementT elementA");
            return null;
          }
          String strT=XMLUtil.getTextString(elementT);//type
          counterString.increment(strT);
          // Cells whose type is "データなし" are left null unless isNode is true. A missing type text
          // is kept, and every type, including a missing one, is counted for the report.
          if(strT==null||isNode||strT.compareTo("データなし")!=0){
                        pointArray[indexP]=new Point3s(X,Y
                          ,StringUtil.parseDouble(XMLUtil.getTextString(elementA))
                          ,XMLUtil.getTextString(elementT));
          }
          ++indexD;
        }
        ++indexV;
        ++indexP;
        // The loops stop as soon as all values are consumed, so any remaining cells stay null.
        if(indexV>=length||indexD>=length)break;
      }//for(int x=0;x<width;++x){
      if(indexV>=length||indexD>=length)break;
    }//for(int y=height-1;y>=0;--y){

    if(reportable!=null){
      // Point counts are reported one line per distinct type value, with a missing type reported
      // on its own line.
      SetStringInt[] setStringInt=counterString.getStringInt();
      if(setStringInt!=null){
        for(int i=0;i<setStringInt.length;++i){
          String str=setStringInt[i].getString();
          int number=setStringInt[i].getInt();
          if(str==null)
            reportable.report(Reportable.REPORT,"type=(なし)のDEM点数="+number);
          else
            reportable.report(Reportable.REPORT,"type=["+str+"]のDEM点数="+number);
        }
      }
    }
    
    return new JPGISDem(pointArray);

  }


  /**
   * Returns the element itself when it carries idref, otherwise its first direct element child
   * that does, or null; deeper descendants are not searched.
   */
  private static Element getElementWithIdref(Element element){
    if(element.hasAttribute(ATTRIBUTE_IDREF))return element;
    NodeList nodeList2=element.getChildNodes();
    int length1=nodeList2.getLength();
    for(int i1=0;i1<length1;++i1){
      Node node1=nodeList2.item(i1);
      if(node1.getNodeType()!=Node.ELEMENT_NODE)continue;
      Element element1=(Element)node1;
      if(element1.hasAttribute(ATTRIBUTE_IDREF))return element1;
    }
    return null;
  }
  
  
  /**
   *図郭の四隅の座標要素(左下座標、右下座標、右上座標、左上座標)から
   *閉じたPolyline3dを作成します。
   *各座標要素はX,Y要素を持ちます。
   
   *@param element1 四隅の座標要素を含む要素
   *@param isNS 名前空間を認識のときtrue
   
   *@return 5点の閉じたPolyline3d、または読めないときnull
   */
   public static Polyline3d parseSheetRectangle(Element element1,boolean isNS){
   
      // Corner elements are matched by tag name regardless of isNS. The order lower-left,
      // lower-right, upper-right, upper-left sets the ring's point order.
      NodeList nodelistLB=element1.getElementsByTagName("左下座標");
      NodeList nodelistRB=element1.getElementsByTagName("右下座標");
      NodeList nodelistRT=element1.getElementsByTagName("右上座標");
      NodeList nodelistLT=element1.getElementsByTagName("左上座標");
      NodeList[] refNodeLists=new NodeList[]{nodelistLB,nodelistRB,nodelistRT,nodelistLT};
      Polyline3d polyline=new Polyline3d(5);
      for(int i=0;i<refNodeLists.length;++i){
        if(refNodeLists[i]==null)return null;
        // Only the first match of each corner name is used.
        element1=(Element)refNodeLists[i].item(0);
        Element elementX=XMLUtil.getFirstElement(element1,"X");
        Element elementY=XMLUtil.getFirstElement(element1,"Y");
        if(elementX==null||elementY==null)return null;
        String strX=XMLUtil.getTextString(elementX);
        String strY=XMLUtil.getTextString(elementY);
        if(strX==null||strY==null||strX.length()==0||strY.length()==0
          ||StringUtil.isNumber(strX)==false||StringUtil.isNumber(strY)==false)
          return null;
        double lon=StringUtil.parseDouble(strX);
        double lat=StringUtil.parseDouble(strY);
        // As in parseDirectPosition, the X text goes to y and the Y text goes to x.
        polyline.add(lat,lon,-999.);
      }
      Point3d ptt=polyline.getFirstPoint();
      // Repeating the first point closes the ring, giving five points from the four corners.
      polyline.add(ptt.x,ptt.y,ptt.z);
      
      return polyline;
  }

}//public class JPGISReader{
