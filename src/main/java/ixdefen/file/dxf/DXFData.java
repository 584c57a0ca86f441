/*
 * Keeps one drawing as a map of named layers, plus text styles and blocks, and lets callers add,
 * query, transform, draw, search and export its entities. Add methods find the target layer
 * through searchDxfLayer, which creates a missing layer on demand or falls back to layer "0". They
 * then hand the entity to that layer and widen boundingBox. Query methods gather entities layer by
 * layer into arrays and return null rather than an empty array. The DXF and G-XML writers reset
 * the progress fields that getProgress reads, then walk every layer; transforms update dataRect,
 * boundingBox and each layer together.
 */
package ixdefen.file.dxf;

import java.awt.Graphics2D;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.BaryCenter;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.DXFScene;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.Decimals;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

//レイヤー情報管理クラス
//レイヤーコレクション、レイヤーリスト、
// カレントレイヤー情報、オブジェクト属性情報等管理。
// DXF　HEADER TABLESの出力にも使用。

public class DXFData implements PolylineProcessable, PointProcessable,Measurable{
	/**
	 * Default number of decimal places for X, Y and elevation when decimals is first built;
	 * setDecimals replaces all three later.
	 */
	private static final int PLACE=3;
	/**
	 * Z given to every vertex of a polyline built from 2D coordinates, so such shapes lie on the
	 * zero plane both in the bounding box and in the output.
	 */
	private static final double ELEVATION_ZERO=0.000;
	
	//名称
	private String fullName;
	/**
	 * Bare file name used as the prefix of report lines, while fullName keeps the absolute path.
	 */
	private String fileName;

	//データ領域
	private Rect3d dataRect;

	//バウンディングボックス
	private Rect3d boundingBox = new Rect3d();

	//レイヤーコレクション
	private HashMap layerMap = new HashMap();

	//TEXTスタイルコレクション
	private HashMap styleMap = new HashMap();

	//ブロック
	private HashMap blockMap = new HashMap();

	//DM 小数点以下桁数
	private Decimals decimals = new Decimals(PLACE,PLACE,PLACE);

	//最近傍点を求める検索のポインタ
	private int searchNearestIndex = 0;

	//編集された図形数　エンティティが編集された数。undo時にデクリメント
	private int editCount = 0;

	//書き出し時の進捗
	private long writeCountCurrent = 0L;
	/**
	 * Denominator of the progress figures, set from countEntity(writePolyline3D) when each write
	 * starts so it counts the same entities the layers write.
	 */
	private long writeCountTotal = 0L;
	/**
	 * Set by stopTask and cleared to false whenever writeToFile or writeToGxml begins.
	 */
	private boolean writeCanceled = false;
	/**
	 * Set in the finally block of both public writers, so getProgress jumps to 100 once a write
	 * ends, whether it succeeded or failed after opening the file.
	 */
	private boolean writeDone = false;

	//3Dシーン
	protected DXFScene dxfScene;

	//コンストラクタ
	public DXFData(File f){
		// Takes its names from the file and leaves dataRect null, so draw2D, fill2D,
		// searchNearestPoint and writeToGxml need dataRect set, for example by updateDataRect,
		// before they are used.
		this(null,f.getName(),f.getAbsolutePath());
	}

	//コンストラクタ
	public DXFData(Rect3d r,String fileName,String fullName){
		// The rectangle is stored as given, not copied, and may be null. The constructor then
		// registers layer "0" with color 7 and line kind 0, the layer that searchDxfLayer returns
		// for any non-String property.
		this.dataRect=r;
		this.fileName = fileName;
		this.fullName = fullName;
		//カレントレイヤー
		layerMap.put("0",new DXFLayer("0",7,0,this));
	}

	//小数点桁数
	public void setDecimals(int dmX,int dmY,int dmElev){
		// Only later writes see the new places, because writeToFile passes the current decimals to
		// the header, block and layer writers each time it runs.
		decimals = new Decimals(dmX ,dmY ,dmElev);
	}

	//レイヤー追加 既存の場合は色を置き換える
	public DXFLayer addLayer(String layerName,int colorNumber,int lineKind){
		// For a name that already exists, only the color is replaced: the layer keeps its line
		// kind and entities, and the same object is returned. For example, calling
		// addLayer("A",3,1) after addLayer("A",1,2) leaves "A" with color 3 and line kind 2.
		DXFLayer existingLayer = (DXFLayer)layerMap.get(layerName);
		if(existingLayer!=null){
			existingLayer.setColorNumber(colorNumber);
			return existingLayer;
		}else{
			DXFLayer layer = new DXFLayer(layerName,colorNumber,lineKind,this);
			layerMap.put(layerName,layer);
			return layer;
		}
	}

	//文字スタイル追加
	public void addStyle(String styleName,String fontName,String fontFile,boolean standard){
		// The first style registered under a name wins, so a second call with the same name keeps
		// the original font name, font file and standard flag.
		if((DXFStyle)styleMap.get(styleName) != null)return;
		DXFStyle style = new DXFStyle(styleName,fontName,fontFile,standard);
		styleMap.put(styleName,style);
	}

	//ブロック追加
	public void addBlock(DXFBlock blk){
		// Blocks are keyed by getBlockName. A duplicate is logged and dropped, and the first
		// definition stays in place for the BLOCKS section.
		if((DXFBlock)blockMap.get(blk.getBlockName()) != null){
			//同じ名称がある場合は追加しない
			Chk.wrt("DXFData::addBlock same name ["+blk.getBlockName()+"]");
			return;
		}
		blockMap.put(blk.getBlockName(),blk);
		Chk.wrt("DXFData::addBlock called");
	}

	//ポリライン追加
	public DXFPolyline addPolyline(Polyline2d plyln2d,String layerName){
		// A missing layer is created with the default color 7. The 2D outline becomes a Polyline3d
		// whose vertices all get Z = ELEVATION_ZERO, so the box expansion below also pulls the Z
		// range to 0.
		DXFLayer layer = searchDxfLayer(layerName,null);
		Polyline3d plyln3d = new Polyline3d(plyln2d.size(),plyln2d.getX(),plyln2d.getY());
		plyln3d.setZ(ELEVATION_ZERO);
		DXFPolyline dxfPolyline= layer.addPolyline(plyln3d);
		boundingBox.expand(plyln3d,true);
		return dxfPolyline;
	}
	
	//PolylineProcessable
	public void addPolyline(Polyline3d plyln3d,Object prop){
		// PolylineProcessable callback: a String prop names the layer, and any other prop routes
		// the polyline to layer "0". The prop is passed on to the layer as well.
		searchDxfLayer(prop,null).addPolyline(plyln3d,prop);
		boundingBox.expand(plyln3d,true);
	}

	//ポリライン追加
	public DXFPolyline addPolyline(Polyline3d plyln3d,String layerName,int colorNumber){
		DXFPolyline dxfPolyline= searchDxfLayer(layerName,null).addPolyline(plyln3d,layerName,colorNumber);
		boundingBox.expand(plyln3d,true);
		return dxfPolyline;
	}

	//ポリライン追加
	public void addPolyline(Polyline3d plyln3d,boolean plural,Object prop,DXFColorTable colorTable){
		// The color table only sets the color of a layer created by this call. An existing layer
		// keeps its color.
		searchDxfLayer(prop,colorTable).addPolyline(plyln3d,plural,prop);
		boundingBox.expand(plyln3d,true);
	}

	//ポリライン追加
	public void addPolyline(DXFPolyline dxfPolyline,String layerName){
		// Adds a ready-made DXFPolyline. The box grows from the Polyline3d it wraps, so that
		// polyline must already be filled in.
		searchDxfLayer(layerName,null).addPolyline(dxfPolyline);
		boundingBox.expand(dxfPolyline.getPolyline3d(),true);
	}

	//ポリゴン追加
	public void addPolygon(PolygonOutside[] polygonOutsideAry,String layerName){
		// A null array is a no-op. Each outside polygon contributes every ring returned by
		// getPolyline3dAllWithoutRotate, and each ring is added as its own polygon on the same
		// layer.
		if(polygonOutsideAry==null)return;
		for(int i=0;i<polygonOutsideAry.length;i++){
			addPolygon(polygonOutsideAry[i].getPolyline3dAllWithoutRotate(),layerName);
		}
	}

	//ポリゴン追加
	public void addPolygon(Polyline3d[] pa,String layerName){
		// A null array is ignored. Each element goes through the single-polyline overload, so the
		// layer is looked up once per ring.
		if(pa==null)return;
		for(int i=0;i<pa.length;i++){
			addPolygon(pa[i],layerName);
		}
	}

	//ポリゴン追加
	public void addPolygon(Polyline3d pa,String layerName){
		searchDxfLayer(layerName,null).addPolygon(pa);
		boundingBox.expand(pa,true);
	}

	//ポイント追加
	public void addPoint(double x,double y,double z,Object prop){
		// PointProcessable callback; the layer is chosen from prop in the same way as for
		// addPolyline(Polyline3d,Object).
		searchDxfLayer(prop,null).addPoint(x,y,z,prop);
		boundingBox.expand(x,y,z,true);
	}

	//ポイント追加
	public void addPoint(Point3d p,Object prop){
		searchDxfLayer(prop,null).addPoint(p,prop);
		boundingBox.expand(p.x,p.y,p.z,true);
	}

	//ポイント追加
	public DXFPoint addPoint(double x,double y,double z,String layerName,int colorNumber){
		DXFLayer layer = searchDxfLayer(layerName,null);
		// The point is built with a reference to its layer before it is added, and it is returned
		// so the caller can change it after insertion.
		DXFPoint dxfPoint= new DXFPoint(x,y,z,colorNumber,layer);
		layer.addPoint(dxfPoint,layerName);
		boundingBox.expand(x,y,z,true);
		return dxfPoint;
	}

	//ポイント追加
	public void addPoint(double x,double y,double z,String layerName,int colorNumber,DXFColorTable colorTable){
		DXFLayer layer = searchDxfLayer(layerName,colorTable);
		layer.addPoint(new DXFPoint(x,y,z,colorNumber,layer),layerName);
		boundingBox.expand(x,y,z,true);
	}

	//文字列追加
	public DXFText addText(String style,String content,double coordx,double coordy,double coordz,double h,double w,double a,boolean align,String layerName,int colorNumber){
		// The box grows only by the insertion point. The text's height, width and angle do not
		// widen it.
		DXFText dxfText =new DXFText(style,content,coordx,coordy,coordz,h,w,a,align,colorNumber);
		searchDxfLayer(layerName,null).addText(dxfText);
		boundingBox.expand(coordx,coordy,coordz,true);
		return dxfText;
	}

	//文字列追加 既存DXFTextを追加
	public void addText(DXFText dxfText,String layerName,DXFColorTable colorTable){
		searchDxfLayer(layerName,colorTable).addText(dxfText);
		boundingBox.expand(dxfText.getCoordX(),dxfText.getCoordY(),dxfText.getCoordZ(),true);
	}

	//内部タプル追加
	public void addTuple(DXFTuple dxfTuple){
		// Tuples without a layer name are logged and dropped. Without this check, searchDxfLayer
		// would treat the null name as a non-String and put the tuple on layer "0".
		String layerName = dxfTuple.getLayerName();
		if(layerName==null){
			ErrorLog.println("DXFData::addTuple layerName is null");
			return;
		}
		searchDxfLayer(layerName,null).addTuple(dxfTuple);
		boundingBox.expand(dxfTuple.getCoordX(),dxfTuple.getCoordY(),dxfTuple.getCoordZ(),true);
	}

	//円弧追加
	public void addArc(double coordx,double coordy,double coordz,double r,double ang1,double ang2,String layerName,int colorNumber,DXFColorTable colorTable){
		searchDxfLayer(layerName,colorTable).addArc(coordx,coordy,coordz,r,ang1,ang2,colorNumber);
	}

	//円追加
	public DXFCircle addCircle(double coordx,double coordy,double coordz,double dRadius,String layerName,int colorNumber,DXFColorTable colorTable){
		// expandCircle widens the box by the radius around the centre that the stored circle
		// reports.
		DXFCircle dxfCircle = searchDxfLayer(layerName,colorTable).addCircle(coordx,coordy,coordz,dRadius,colorNumber);
		boundingBox.expandCircle(dxfCircle.getCoordX(),dxfCircle.getCoordY(),dxfCircle.getCoordZ(),dRadius);
		return dxfCircle;
	}

	//円柱追加
	public void addCylinder(double x,double y,double z,double height,double dRadius,String layerName,int colorNumber,DXFColorTable colorTable){
		// Builds a cylinder outline on one layer: a bottom circle at z, a top circle at z+height,
		// and vertical side lines. For example, height 2.0 at z 1.0 places circles at Z 1.0 and
		// 3.0.
		DXFLayer layer = searchDxfLayer(layerName,colorTable);
		//下円追加
		DXFCircle dxfCircle =layer.addCircle(x,y,z,dRadius,colorNumber);
		boundingBox.expandCircle(dxfCircle.getCoordX(),dxfCircle.getCoordY(),dxfCircle.getCoordZ(),dRadius);
		//上円追加
		DXFCircle dxfCircle2 =layer.addCircle(x,y,z + height,dRadius,colorNumber);
		boundingBox.expandCircle(dxfCircle2.getCoordX(),dxfCircle2.getCoordY(),dxfCircle2.getCoordZ(),dRadius);
		//側面追加
		Polyline3d plyln3d = dxfCircle.getApproxPolyline();
		Polyline3d plyln3d2 = dxfCircle2.getApproxPolyline();
		int count = plyln3d.size();
		double[]xa=plyln3d.getX();
		double[]ya=plyln3d.getY();
		double[]za=plyln3d.getZ();
		double[]za2=plyln3d2.getZ();
		// Draws one vertical line per approximating vertex except the last. If the approximation
		// has 5 vertices, 4 side lines are drawn, each from za[i] up to za2[i]. Side lines do not
		// widen the box, which the two circles already cover.
		for(int i=0;i<count-1;i++){
			layer.addLine(xa[i],ya[i],za[i],xa[i],ya[i],za2[i],colorNumber);
		}
	}

	//ブロック挿入追加
	public void addInsert(String blockname,double ix,double iy,double iz,double sx,double sy,String layerName,int colorNumber,DXFColorTable colorTable){
		// Only the insertion point widens the box. The block's own geometry and the scale factors
		// sx and sy are not taken into account.
		searchDxfLayer(layerName,colorTable).addInsert(blockname,ix,iy,iz,sx,sy,colorNumber);
		boundingBox.expand(ix,iy,iz,true);
	}

	//ライン追加
	public void addLine(double x1,double y1,double z1,double x2,double y2,double z2,String layerName){
		// Both end points widen the box, so a line that goes outside the current extent in either
		// direction is covered.
		searchDxfLayer(layerName,null).addLine(x1,y1,z1,x2,y2,z2);
		boundingBox.expand(x1,y1,z1,true);
		boundingBox.expand(x2,y2,z2,true);
	}

	//ライン追加
	public DXFLine addLine(double x1,double y1,double z1,double x2,double y2,double z2,String layerName,int colorNumber){
		DXFLine dxfLine = searchDxfLayer(layerName,null).addLine(x1,y1,z1,x2,y2,z2,colorNumber);
		boundingBox.expand(x1,y1,z1,true);
		boundingBox.expand(x2,y2,z2,true);
		return dxfLine;
	}

	//ライン追加
	public void addLine(double x1,double y1,double z1,double x2,double y2,double z2,String layerName,int colorNumber,DXFColorTable colorTable){
		searchDxfLayer(layerName,colorTable).addLine(x1,y1,z1,x2,y2,z2,colorNumber);
		boundingBox.expand(x1,y1,z1,true);
		boundingBox.expand(x2,y2,z2,true);
	}
	
	//ソリッド追加
	public void addSolid(double x1,double y1,double z1,double x2,double y2,double z2,double x3,double y3,double z3,double x4,double y4,double z4,String layerName, int colorNumber,DXFColorTable colorTable) {
		searchDxfLayer(layerName, colorTable).addSolid(x1,y1,z1, x2,y2,z2, x3,y3,z3, x4,y4,z4, colorNumber);
		boundingBox.expand(x1,y1,z1,true);
		boundingBox.expand(x2,y2,z2,true);
		boundingBox.expand(x3,y3,z3,true);
		boundingBox.expand(x4,y4,z4,true);
	}
	
	//三角形から3DFace追加
	public void add3DFace(TriPoint tri,String layerName, int colorNumber,DXFColorTable colorTable){
		// A triangle is stored as a four-corner face whose fourth corner repeats the third.
		// searchNearestPoint detects this case (corners 3 and 4 equal) and closes the face as a
		// triangle.
		add3DFace(tri.apex0.x, tri.apex0.y, tri.apex0.z, tri.apex1.x, tri.apex1.y, tri.apex1.z, tri.apex2.x, tri.apex2.y, tri.apex2.z, tri.apex2.x, tri.apex2.y, tri.apex2.z,layerName, colorNumber,colorTable);
	}
	
	//triPoint array
	public void add3DFace(TriPoint[] tri,String layerName){
		// A null or empty array is a no-op. The layer is resolved once for the whole batch, and
		// the box is widened once after the loop from all the triangles.
		if(tri==null ||tri.length==0)return;
		DXFLayer dl = searchDxfLayer(layerName,null);
		for(int i=0;i<tri.length;i++){
			TriPoint tp = tri[i];
			dl.add3DFace(tp.apex0.x, tp.apex0.y, tp.apex0.z, tp.apex1.x, tp.apex1.y, tp.apex1.z, tp.apex2.x, tp.apex2.y, tp.apex2.z, tp.apex2.x, tp.apex2.y, tp.apex2.z,256);
		}
		boundingBox.expand(tri);
	}

	//add3DFace
	public void add3DFace(double x1,double y1,double z1,double x2,double y2,double z2,double x3,double y3,double z3,double x4,double y4,double z4,String layerName, int colorNumber,DXFColorTable colorTable){
		searchDxfLayer(layerName,colorTable).add3DFace(x1,y1,z1,x2,y2,z2,x3,y3,z3,x4,y4,z4,colorNumber);
		boundingBox.expand(x1,y1,z1,true);
		boundingBox.expand(x2,y2,z2,true);
		boundingBox.expand(x3,y3,z3,true);
		boundingBox.expand(x4,y4,z4,true);
	}

	//直方体の6面を3DFaceで追加
	public void add3DFaceOfCuboid(double x,double y,double z,double inX,double inY,String layerName, int colorNumber,DXFColorTable colorTable){
		// The half-widths in X and Y both come from inX, and the half-height comes from inY. For
		// example, x=10, y=0, z=5, inX=4, inY=2 gives X 8..12, Y -2..2 and Z 4..6.
		double xMin = x-inX/2;
		double xMax = x+inX/2;
		double yMin = y-inX/2;
		double yMax = y+inX/2;
		double z2 = z+inY/2;
		double z1 = z-inY/2;

		// The six faces are added in the order top, -y, +x, +y, -x, bottom, each with four
		// distinct corners. Each call looks up the layer again and widens the box by its corners.
		add3DFace(xMin,yMin,z2,   xMax,yMin,z2,   xMax,yMax,z2,   xMin,yMax,z2,   layerName,colorNumber,colorTable);//上
		add3DFace(xMin,yMin,z1,   xMax,yMin,z1,   xMax,yMin,z2,   xMin,yMin,z2,   layerName,colorNumber,colorTable);//-y
		add3DFace(xMax,yMin,z1,   xMax,yMax,z1,   xMax,yMax,z2,   xMax,yMin,z2,   layerName,colorNumber,colorTable);//+x
		add3DFace(xMin,yMax,z1,   xMin,yMax,z2,   xMax,yMax,z2,   xMax,yMax,z1,   layerName,colorNumber,colorTable);//+y
		add3DFace(xMin,yMin,z1,   xMin,yMin,z2,   xMin,yMax,z2,   xMin,yMax,z1,   layerName,colorNumber,colorTable);//-x
		add3DFace(xMin,yMin,z1,   xMin,yMax,z1,   xMax,yMax,z1,   xMax,yMin,z1,   layerName,colorNumber,colorTable);//下
	}
	
	//ハッチ
	public void addHatch(DXFHatch dxfHatch,String layerName){
		// The hatch is added first. The box then grows by every boundary polyline the hatch
		// returns from getPolyline3d.
		searchDxfLayer(layerName,null).addHatch(dxfHatch);
		Polyline3d[] plyln3Add = dxfHatch.getPolyline3d();
		for(int i=0;i<plyln3Add.length;i++)boundingBox.expand(plyln3Add[i],true);
	}

	//レイヤー数
	public int getDxfLayerSize(){return (layerMap.isEmpty())?0:layerMap.size();}

	//DXFレイヤーリスト
	public DXFLayer[] getDxfLayer(){
		// Returns a new array of the layers sorted by their natural ordering, and null when the
		// map is empty. The layers are the live objects, so changing them changes the data.
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		Arrays.sort(oa);
		int len=oa.length;
		DXFLayer[]dLayerList = new DXFLayer[len];
		for(int i=0;i<len;i++){
			dLayerList[i]=(DXFLayer)oa[i];
		}
		return dLayerList;
	}
	
	//DXFレイヤーリスト←チェック済みのレイヤー名フィルタ
	public DXFLayer[] getDxfLayer(HashSet<String> checkedLayerNameSet){
		// Keeps the sorted order and includes only layers whose exact, case-sensitive name is in
		// the set. Returns null when no layer matches.
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		Arrays.sort(oa);
		DXFLayer[]dxfLayers = new DXFLayer[oa.length];
		System.arraycopy(oa,0,dxfLayers,0,oa.length);
		ArrayList<DXFLayer> dxfLayerList = new ArrayList<DXFLayer>(dxfLayers.length);
		for(int i = 0;i < dxfLayers.length;i++){
			String layerName = dxfLayers[i].getLayerName();
			if(checkedLayerNameSet.contains(layerName)){
				dxfLayerList.add(dxfLayers[i]);
			}
		}
		if(dxfLayerList.isEmpty())return null;
		Object[] oxa=dxfLayerList.toArray();
		DXFLayer[] dxfLayerAry = new DXFLayer[oxa.length];
		System.arraycopy(oxa,0,dxfLayerAry,0,oxa.length);
		return dxfLayerAry;
	}

	//DXFレイヤー名指し
	public DXFLayer getDxfLayer(String layerName){
		if(layerMap.isEmpty())return null;
		return (DXFLayer)layerMap.get(layerName);
	}

	//DXFレイヤー名指し 大文字小文字を区別しない
	//layerNameが大文字を含む場合はcontainsKeyの結果がヒットしない場合がある
	public DXFLayer getDxfLayerIgnoreCase(String layerName){
		// The exact lookup is tried first. If it fails, every key is compared ignoring case in
		// hash-map order and the first match is returned. With keys "Road" and "ROAD", a query for
		// "road" may return either one.
		if(layerMap.isEmpty())return null;
		DXFLayer dxfLayer = (DXFLayer)layerMap.get(layerName);
		if(dxfLayer != null){
			return dxfLayer;
		}else{
			Object[] keys=layerMap.keySet().toArray();
			for(int i = 0;i < keys.length;i++){
				if( layerName.compareToIgnoreCase((String)keys[i]) == 0 ){//同じ場合
					dxfLayer = (DXFLayer)layerMap.get(keys[i]);
					if(dxfLayer != null)return dxfLayer;
				}
			}
		}
		//同じものが見つからない
		return null;
	}

	//表示レイヤーリスト
	public DXFLayer[] getDxfLayerVisible(){
		// Filters on isDisplayLayer before sorting, so the result is the visible layers in sorted
		// order, or null when none are visible.
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		ArrayList<DXFLayer> dLayerList = new ArrayList<DXFLayer>(oa.length);
		for(int i=0;i<oa.length;i++){
			DXFLayer dxfLayer = (DXFLayer)oa[i];
			if(dxfLayer.isDisplayLayer())dLayerList.add(dxfLayer);
		}
		if(dLayerList.isEmpty())return null;
		Object[] oxa=dLayerList.toArray();
		Arrays.sort(oxa);
		int len=oxa.length;
		DXFLayer[] dxfLayerAry = new DXFLayer[len];
		for(int i=0;i<len;i++)dxfLayerAry[i]=(DXFLayer)oxa[i];
		return dxfLayerAry;
	}

	//ブロック
	public DXFBlock[] getDxfBlock(){
		// Blocks come back in their natural sort order. writeToFile uses this array for the BLOCKS
		// section, and the method returns null when no block is registered.
		if(blockMap.isEmpty())return null;
		Object[] oa=blockMap.values().toArray();
		Arrays.sort(oa);
		int len=oa.length;
		DXFBlock[]dxfBlock = new DXFBlock[len];
		for(int i=0;i<len;i++){
			dxfBlock[i]=(DXFBlock)oa[i];
		}
		return dxfBlock;
	}

	//ファイル名
	public String getFileName(){return fileName;}

	//フルパス
	public String getFullName(){return fullName;}

	//エンティティ数合計
	public int countEntity(){return countEntity(false);}

	//エンティティ数合計
	public int countEntity(boolean clp){
		// The flag is passed to every layer. writeToFile passes writePolyline3D here, so the
		// progress total matches what the layers will write.
		Object[] oa=layerMap.values().toArray();
		int count=0;
		for(int i=0;i<oa.length;i++){
			count += ((DXFLayer)oa[i]).countEntity(clp) ;
		}
		return count;
	}

	//DXFエンティティーリスト
	Object[] getEntityArray(){
		// Collects every entity of every layer in hash-map layer order, not sorted order, and
		// returns null when there are none. searchNearestIndex is an index into this array, so
		// adding or removing entities between searches changes which entity the saved index points
		// to.
		ArrayList<DXFEntity> list = new ArrayList<DXFEntity>(10000);
		Object[] oa=layerMap.values().toArray();
		for(int i=0;i<oa.length;i++){
			((DXFLayer)oa[i]).getEntities(list);
		}
		if(list.size()>0)return list.toArray();else return null;
	}

	//標高シフト値クリア
	public void clearUpShift(){
		Object[] oa=layerMap.values().toArray();
		for(int i=0;i<oa.length;i++){
			((DXFLayer)oa[i]).clearUpShift();
		}
	}

	//総頂点数
	public int getVertexCount(){
		Object[] oa=layerMap.values().toArray();
		int count=0;
		for(int i=0;i<oa.length;i++){
			count += ((DXFLayer)oa[i]).getVertexCount() ;
		}
		return count;
	}

	//ポリラインをプロセッサに投入
	public void send3DPolylineToProcessor(PolylineProcessable proc){
		// Layers with a negative color number are skipped, and every other layer sends its
		// polylines to the processor.
		Object[] oa=layerMap.values().toArray();
		for(int i=0,len=oa.length;i<len;i++){
			DXFLayer layer = (DXFLayer)oa[i];
			if(layer.getColorNumber() >= 0)layer.send3DPolylineToProcessor(proc);
		}
	}

	//ポリラインをプロセッサに投入
	public void send3DPolylineToProcessor(HashSet<String> checkedLayerNameSet,PolylineProcessable proc){
		// A layer is sent only if its color number is zero or more and its exact name is in the
		// set. Both conditions must hold.
		Object[] oa=layerMap.values().toArray();
		for(int i=0,len=oa.length;i<len;i++){
			DXFLayer layer = (DXFLayer)oa[i];
			if(layer.getColorNumber() >= 0&&checkedLayerNameSet.contains(layer.getLayerName()))layer.send3DPolylineToProcessor(proc);
		}
	}
	
	//ラインをプロセッサに投入
	public void send3DLineToProcessor(PolylineProcessable proc){
		Object[] oa=layerMap.values().toArray();
		for(int i=0,len=oa.length;i<len;i++){
			DXFLayer layer = (DXFLayer)oa[i];
			if(layer.getColorNumber() >= 0)layer.send3DLineToProcessor(proc);
		}
	}

	//ラインをプロセッサに投入
	public void send3DLineToProcessor(HashSet<String> checkedLayerNameSet,PolylineProcessable proc){
		Object[] oa=layerMap.values().toArray();
		for(int i=0,len=oa.length;i<len;i++){
			DXFLayer layer = (DXFLayer)oa[i];
			if(layer.getColorNumber() >= 0&&checkedLayerNameSet.contains(layer.getLayerName()))layer.send3DLineToProcessor(proc);
		}
	}
	
	//ポイントをプロセッサに投入
	public void send3DPointToProcessor(PointProcessable proc){
		Object[] oa=layerMap.values().toArray();
		for(int i=0,len=oa.length;i<len;i++){
			DXFLayer layer = (DXFLayer)oa[i];
			if(layer.getColorNumber() >= 0)layer.send3DPointToProcessor(proc);
		}
	}

	//ポイントをプロセッサに投入
	public void send3DPointToProcessor(HashSet<String> checkedLayerNameSet,PointProcessable proc){
		Object[] oa=layerMap.values().toArray();
		for(int i=0,len=oa.length;i<len;i++){
			DXFLayer layer = (DXFLayer)oa[i];
			if(layer.getColorNumber() >= 0&&checkedLayerNameSet.contains(layer.getLayerName()))layer.send3DPointToProcessor(proc);
		}
	}
	
	//書き込み テーブル種類0
	public final boolean writeToFile(String fname,ArrayList[][] segmentDataArray,boolean writePolyline3D,Reportable reportable){
		// Convenience overload that writes with table kind 0.
		return writeToFile(fname,segmentDataArray,0,writePolyline3D,reportable);
	}

	//テーブル種類に応じた書き込み
	public final boolean writeToFile(String fname,ArrayList[][] segmentDataArray,int table,boolean writePolyline3D,Reportable reportable){
		// The progress fields are reset before the writability check. If that check fails, the
		// early return skips the finally block, so writeDone stays false and getProgress keeps
		// reporting 0.
		writeCountTotal = countEntity(writePolyline3D);
		writeCountCurrent = 0L;
		writeDone = false;
		writeCanceled = false;

		//上書きできない場合は処理停止
		File file = new File(fname);
		// An existing file that cannot be written is reported with two warnings, and the method
		// returns false before any stream is opened.
		if(file.exists()){
			if(!file.canWrite()){
				reportable.report(Reportable.WARNING,fname+"は既存のファイルで上書きできない状態です");
				reportable.report(Reportable.WARNING,"他のプログラムがロックしている可能性があります");
				return false;
			}
		}

		try{
			//書き込み
			FileOutputStream fileOutputStream = new FileOutputStream(fname);
			BufferedOutputStream bufferedOutputStream=new BufferedOutputStream(fileOutputStream);
			PrintStream printStream=new PrintStream(bufferedOutputStream);
			writeToFile(printStream,segmentDataArray,table,writePolyline3D,reportable);
			printStream.close();
			if(printStream.checkError())throw new IOException("write error "+fname);
		}catch(FileNotFoundException fnfe){
			if(file.exists()){
				reportable.report(Reportable.WARNING,fname+"は既存のファイルで上書きできない状態です");
				reportable.report(Reportable.WARNING,"他のプログラムがロックしている可能性があります");
			}else{
				reportable.report(Reportable.WARNING,  "ファイル"+fname+"を開くことができません");
			}
			return false;
		}catch(IOException ioe){
			reportable.report(Reportable.WARNING,"ファイル"+fname+"の書き出しで何らかの問題が発生しました");
			return false;
		}finally{
			// Runs after success and after either caught failure, so progress readers see 100 once
			// the attempt is over.
			writeDone = true;
		}
		return true;
	}

	//書き込み
	private void writeToFile(PrintStream ps,ArrayList[][] segementDataArray,int tableIndex,boolean writePolyline3D,Reportable reportable){
		//レイヤーデータ
		Object[] oa=layerMap.values().toArray();
		// One snapshot of the layers is used for both the LAYER table and the ENTITIES section, so
		// the table count and the record order match. The order is hash-map order, not sorted.
		int layerDataCount=oa.length;

		//HEADER セクション
		//データ領域
		DXFWriteUtil.writeHeaderSection(dataRect,decimals ,ps);

		//TABLES セクション
		//文字スタイル
		DXFStyle[]dxfStyle =null;
		// Styles are sorted before they go into the TABLES section. dxfStyle stays null when no
		// style is registered.
		if(!styleMap.isEmpty()){
			Object[] styles=styleMap.values().toArray();
			Arrays.sort(styles);
			dxfStyle = new DXFStyle[styles.length];
			for(int i=0;i<styles.length;i++){
				dxfStyle[i]=(DXFStyle)styles[i];
			}
		}

		//VPORT  Viewport table
		//LTYPE　Line type table
		//線種の書き出しが必要か
		boolean writeLineType=false;
		// The line type table is needed only if some layer has a non-null line kind; the loop
		// stops at the first one found.
		for(int i=0;i<layerDataCount;i++){
			DXFLayer dxfLayer = (DXFLayer)oa[i];
			if(dxfLayer.getLineKind() != null){
				writeLineType=true;
				break;
			}
		}
		//データ領域
		Rect2d boundingBoxRect2d = new Rect2d(boundingBox.minX,boundingBox.minY,boundingBox.maxX,boundingBox.maxY);
		if(!boundingBoxRect2d.isValid())boundingBoxRect2d.expand(dataRect);
		DXFWriteUtil.writeTableSection(boundingBoxRect2d,true,tableIndex,dxfStyle,ps);
		//LTYPE　Line type table
		if(writeLineType)DXFWriteUtil.writeLineKindTable(ps);
		//LAYER  Layer table
		DXFWriteUtil.writeTableLayer(layerDataCount,ps);
		for(int i=0;i<layerDataCount;i++){
			DXFLayer dxfLayer = (DXFLayer)oa[i];
			DXFWriteUtil.writeLayer(dxfLayer.getLayerName(),dxfLayer.getColorNumber(),dxfLayer.getLineKind(),dxfLayer.getStandardFlag70(),ps);
		}
		//ENDTAB
		DXFWriteUtil.writeEndTable(ps);
		//ENDSEC
		DXFWriteUtil.writeEndSection(ps);

		//BLOCKS セクション
		boolean hasBlock=false;

		//① シンボルブロック作成
		if(segementDataArray != null){
			// A symbol segment array takes precedence, and registered blocks are not written in
			// that case. Either way, hasBlock tells each layer that block definitions exist in the
			// file.
			DXFWriteUtil.writeDMSymbolBlock(segementDataArray,decimals,ps ,reportable);
			hasBlock=true;
		//② 登録済みブロック
		}else if(!blockMap.isEmpty()){
			//ブロックセクション
			hasBlock=true;
			DXFBlock[]dxfBlock =getDxfBlock();
			DXFWriteUtil.writeBlockSection(dxfBlock,decimals,ps);
		}

		//ENTITIES セクション
		DXFWriteUtil.writeEntitySection(ps);

		// Each layer writes its own entities, receiving this object, the current decimals,
		// hasBlock and the polyline flag.
		for(int i=0;i<layerDataCount;i++){
			//レイヤー情報
			((DXFLayer)oa[i]).writeToFile(ps,this,decimals,hasBlock,writePolyline3D);
		}

		//ENDSEC
		DXFWriteUtil.writeEndSection(ps);

		//EOF
		DXFWriteUtil.writeEOF(ps);
	}

	//DXFレイヤーサーチ
	//文字列以外の場合はカレントレイヤー
	public DXFLayer searchDxfLayer(Object prop,DXFColorTable colorTable){
		//種別文字列の場合のみ レイヤーを持つので
		if(prop!=null&&prop instanceof String){
			// Only a String property names a layer. An unknown name gets a new layer with line
			// kind 0 and color 7, unless a color table supplies the color for that name. Any other
			// property, including null, returns whatever is mapped under "0".
			String name = (String)prop;
			DXFLayer existingLayer =(DXFLayer)layerMap.get(name);
			if(existingLayer!=null){
				return existingLayer;
			}else{
				int colorNumber = 7;
				if(colorTable!= null)colorNumber = colorTable.getColorNumber(name);
				DXFLayer layer = new DXFLayer(name,colorNumber,0,this);
				layerMap.put(name,layer);
				return layer;
			}
		}
		return (DXFLayer)layerMap.get("0");
	}

	//DXFレイヤー
	//存在チェックのみ
	public boolean hasDxfLayer(String layerName){
		// Exact, case-sensitive key test that creates nothing.
		return layerMap.containsKey(layerName);
	}

	//DXFレイヤー
	//存在チェックのみ 大文字小文字を区別しない
	public boolean hasDxfLayerIgnoreCase(String layerName){
		// Exact key test first, then a case-insensitive scan over all keys. Returns true on the
		// first equal name.
		if(layerMap.containsKey(layerName))return true;
		if(!layerMap.isEmpty()){
			Object[] keys=layerMap.keySet().toArray();
			for(int i = 0;i < keys.length;i++){
				if( layerName.compareToIgnoreCase((String)keys[i]) == 0 ){//同じ場合
					return true;
				}
			}
		}
		//同じものが見つからない
		return false;
	}

	//スタイルサーチ
	public DXFStyle searchDxfStyle(String styleName){
		// A null or empty name returns null without touching the map. Otherwise the lookup is
		// exact and case-sensitive.
		if(styleName==null||styleName.length()==0)return null;
		return (DXFStyle)styleMap.get(styleName);
	}

	//文字スタイル
	public DXFStyle[] getDxfStyleArray(){
		// Returns a sorted copy of the styles, or null when there are none.
		if(styleMap.isEmpty())return null;
		Object[] oa=styleMap.values().toArray();
		DXFStyle[]dxfStyle = new DXFStyle[oa.length];
		System.arraycopy(oa,0,dxfStyle,0,oa.length);
		Arrays.sort(dxfStyle);
		return dxfStyle;
	}

	//文字スタイル名変更
	public int changeStyleName(String styleNameSrc,String styleNameDest){
		// A missing source style is logged and the method returns 0 without touching any text.
		DXFStyle dxfStyle =(DXFStyle)styleMap.get(styleNameSrc);
		if(dxfStyle==null){
			ErrorLog.println("DXFData::changeStyleName null dxfStyle styleNameSrc=["+styleNameSrc+"]");
			return 0;
		}
		dxfStyle.setStyleName(styleNameDest);

		//文字情報のスタイル名も同時に変更
		int count=0;
		// Every text in every layer whose style name equals the source exactly (case-sensitive) is
		// switched to the new name. The return value is how many texts changed.
		DXFText[]dxfText =getTextArray();
		if(dxfText != null){
			for(int i=0;i<dxfText.length;i++){
				if(dxfText[i].getStyleName().compareTo(styleNameSrc)==0){
					dxfText[i].setStyleName(styleNameDest);
					count++;
				}
			}
		}
		return count;
	}

	//書き込み数カウントアップ
	public final void incrementWriteCount(){
		// Adds one to the numerator of getProgress and getActivity for each entity written.
		writeCountCurrent++;
	}

	//Measurable
	//進捗率 %
	public int getProgress(){
		// Example: with 400 entities to write and 100 written, this returns 25. Even at 400 of 400
		// it returns 99 until writeDone is set, so 100 means the writer has finished.
		if(writeDone)return 100;
		if(writeCountTotal==0)return 0;
		long percent = writeCountCurrent*100/writeCountTotal;
		if(percent>=100L)percent=99L;
		return (int)percent;
	}

	//進捗文字列
	public String getActivity(){
		// Unlike getProgress, this neither clamps nor checks writeDone. 400 of 400 shows "100%",
		// and a finished write that wrote fewer entities than counted shows less.
		if(writeCountTotal==0)return "0%";
		return writeCountCurrent*100/writeCountTotal+"%";
	}

	//書き込み停止
	public void stopTask(){
		writeCanceled=true;
	}

	//G-XML書き込み
	public final boolean writeToGxml(String fname,Reportable reportable,boolean writePolyline3D){
		// Same progress reset as the DXF writer, but there is no writability check before opening,
		// so a locked file surfaces only through the exceptions below.
		writeCountTotal = countEntity(writePolyline3D);
		writeCountCurrent = 0L;
		writeDone = false;
		writeCanceled = false;
		try{
			//書き込み
			FileOutputStream fileOutputStream = new FileOutputStream(fname);
			BufferedOutputStream bufferedOutputStream=new BufferedOutputStream(fileOutputStream);
			// The stream encodes as Shift_JIS, matching the encoding named in the XML declaration
			// written first, so the bytes agree with what the declaration says.
			PrintStream printStream=new PrintStream(bufferedOutputStream,false,"Shift_JIS");
			writeToGxml(printStream,writePolyline3D);
			printStream.close();
			if(printStream.checkError())throw new IOException("write error "+fname);
		}catch(FileNotFoundException fnfe){
			reportable.report(Reportable.WARNING,"ファイル"+fname+"を開くことができません");
			return false;
		}catch(IOException ioe){
			reportable.report(Reportable.WARNING,"ファイル"+fname+"の書き出しで何らかの問題が発生しました");
			return false;
		}finally{
			writeDone = true;
		}
		return true;
	}

	//書き込み
	private void writeToGxml(PrintStream ps,boolean writePolyline3D){
		//XMLヘッダ
		ps.println("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>");
		// Root element, then a fixed metadata block. The metric geospace element that follows
		// wraps the boundary and every layer's features.
		ps.println("<G-XML>");
		//Metadata
		ps.println("\t<Metadata>");
		ps.println("\t\t<Metadata.gxml>");
		ps.println("\t\t\t<Author>ExampleSoft</Author>");
		ps.println("\t\t\t<At time=\"2004-04-20\"/>");
		ps.println("\t\t</Metadata.gxml>");
		ps.println("\t</Metadata>");
		//MetricGeospace
		ps.println("\t<MetricGeospace spatialreferencesystem=\"30169\" unit.location=\"m\">");
		//MG.Boundary
		ps.println("\t\t<Boundary>");
		ps.println("\t\t\t<Rectangle>");
		ps.print  ("\t\t\t\t\t<Coordinates>");
		// The boundary rectangle is dataRect's minX, minY, maxX and maxY formatted by Fmt.fmt and
		// separated by commas, so dataRect must be set before writing.
		ps.print(Fmt.fmt(dataRect.minX)+",");
		ps.print(Fmt.fmt(dataRect.minY)+",");
		ps.print(Fmt.fmt(dataRect.maxX)+",");
		ps.print(Fmt.fmt(dataRect.maxY));
		ps.println("</Coordinates>");
		ps.println("\t\t\t</Rectangle>");
		ps.println("\t\t</Boundary>");

		//レイヤーデータ
		Object[] oa=layerMap.values().toArray();
		// Each layer writes its own features at indent level 2, in hash-map order.
		for(int i=0;i<oa.length;i++){
			//レイヤー情報
			((DXFLayer)oa[i]).writeToGxml(ps,2,this,writePolyline3D);
		}

		//MetricGeospace閉じタグ
		ps.println("\t</MetricGeospace>");
		//G-XML閉じタグ
		ps.println("</G-XML>");
	}

	//レイヤー毎要素数カウント
	public void reportLayerEntityCount(Reportable reportable){
		// Prints a title and a CSV header, then one row per layer in sorted order. Each row comes
		// from the layer's reportCount.
		reportable.report(Reportable.REPORT,fileName+" レイヤ別エンティティ数");
		reportable.report(Reportable.REPORT,"LAYER,COLOR,POLYLINE,POINT,LINE,ARC,CIRCLE,TEXT,INSERT,SOLID,3DFACE,HATCH");
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		for(int i=0;i<oa.length;i++){
			((DXFLayer)oa[i]).reportCount(reportable);
		}
	}

	//エンティティの実質的な範囲を報告
	public void reportBoudingBoxReal(Reportable reportable){
		// The extent is recomputed from the entities instead of read from boundingBox. null means
		// no layers exist, and only that case is reported as unavailable.
		Rect3d rect3d = getDataRect3d();
		if(rect3d==null){
			reportable.report(Reportable.REPORT,fileName+" エンティティの実質的な範囲が取得できません");
			return;
		}
		reportable.report(Reportable.REPORT,fileName+" エンティティの実質的な範囲 X "+Fmt.fmt(rect3d.minX,3)+" , "+Fmt.fmt(rect3d.maxX,3)+" 幅="+Fmt.fmt(rect3d.maxX - rect3d.minX,3));
		reportable.report(Reportable.REPORT,fileName+" エンティティの実質的な範囲 Y "+Fmt.fmt(rect3d.minY,3)+" , "+Fmt.fmt(rect3d.maxY,3)+" 高さ="+Fmt.fmt(rect3d.maxY - rect3d.minY,3));
		reportable.report(Reportable.REPORT,fileName+" エンティティの実質的な範囲 Z "+Fmt.fmt(rect3d.minZ,3)+" , "+Fmt.fmt(rect3d.maxZ,3)+" 差="+Fmt.fmt(rect3d.maxZ - rect3d.minZ,3));
	}

	//レイヤー毎要素数カウント
	public void printCount(PrintStream ps){
		// Same CSV table as reportLayerEntityCount, written to a stream without the title line.
		ps.println("LAYER,COLOR,POLYLINE,POINT,LINE,ARC,CIRCLE,TEXT,INSERT,SOLID,3DFACE,HATCH");
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		for(int i=0;i<oa.length;i++){
			((DXFLayer)oa[i]).printCount(ps);
		}
	}

	//重心算出
	public void calcBaryCenter(BaryCenter bc){
		// Every layer adds its contribution to the same accumulator, so the caller reads the
		// combined centre from bc afterwards.
		Object[] oa=layerMap.values().toArray();
		for(int i=0;i<oa.length;i++){
			((DXFLayer)oa[i]).calcBaryCenter(bc);
		}
	}

	//文字高さの平均を取得
	public double getTextHeightAvarage(int maxDm){
		// Tries layer names built from maxDm with three, two, one and then no trailing zeros. For
		// maxDm=5 that is "5000", "500", "50" and "5", and the first existing layer supplies the
		// average. Returns 0.0 when none exists.
		DXFLayer layer = (DXFLayer)layerMap.get(maxDm+"000");
		if(layer == null)layer = (DXFLayer)layerMap.get(maxDm+"00");
		if(layer == null)layer = (DXFLayer)layerMap.get(maxDm+"0");
		if(layer == null)layer = (DXFLayer)layerMap.get(maxDm+"");
		if(layer == null)return 0.0;
		return layer.getTextHeightAvarage();
	}

	//座標変換 XYのみ
	public void transform(double[][] a){
		// An empty layer map leaves even dataRect and boundingBox untouched. Otherwise the matrix
		// is applied to the XY of both rectangles and of every layer, so they stay consistent.
		if(layerMap.isEmpty())return;
		if(dataRect != null)dataRect.transformXY(a);
		if(boundingBox != null)boundingBox.transformXY(a);
		Object[] oa=layerMap.values().toArray();
		for(int i=0;i<oa.length;i++){
			((DXFLayer)oa[i]).transform(a);
		}
	}

	//標高変換 Zのみ
	public void transformZ(double dx,double dy){
		if(layerMap.isEmpty()){
			Chk.wrt("DXFData::transformZ layerMap is empty");
			return;
		}
		// Both rectangles get the same Z transform as the layers, so later extent checks still
		// match the data.
		if(dataRect != null)dataRect.transformZ(dx,dy);
		if(boundingBox != null)boundingBox.transformZ(dx,dy);
		Object[] oa=layerMap.values().toArray();
		int alen = oa.length;
		Chk.wrt("DXFData::transformZ layer length = "+alen);
		for(int i=0;i<alen;i++){
			((DXFLayer)oa[i]).transformZ(dx,dy);
		}
	}

	//X拡大縮小
	public void scaleX(double scale){
		// Scales dataRect, boundingBox and every layer alike; the Y and Z versions below work the
		// same way on their own axis.
		if(layerMap.isEmpty())return;
		if(dataRect != null)dataRect.scaleX(scale);
		if(boundingBox != null)boundingBox.scaleX(scale);
		Object[] oa=layerMap.values().toArray();
		for(int i=0;i<oa.length;i++){
			((DXFLayer)oa[i]).scaleX(scale);
		}
	}

	//Y拡大縮小
	public void scaleY(double scale){
		if(layerMap.isEmpty())return;
		if(dataRect != null)dataRect.scaleY(scale);
		if(boundingBox != null)boundingBox.scaleY(scale);
		Object[] oa=layerMap.values().toArray();
		for(int i=0;i<oa.length;i++){
			((DXFLayer)oa[i]).scaleY(scale);
		}
	}

	//Z拡大縮小
	public void scaleZ(double scale){
		if(layerMap.isEmpty())return;
		if(dataRect != null)dataRect.scaleZ(scale);
		if(boundingBox != null)boundingBox.scaleZ(scale);
		Object[] oa=layerMap.values().toArray();
		for(int i=0;i<oa.length;i++){
			((DXFLayer)oa[i]).scaleZ(scale);
		}
	}

	//指定系→XY系
	public void transformToXY(int system,Reportable reportable){
		// After each layer converts its coordinates, the extent is recomputed from the entities.
		// Only the XY values are copied into dataRect and boundingBox, and their Z ranges are
		// kept.
		if(layerMap.isEmpty())return;
		Object[] oa=layerMap.values().toArray();
		for(int i=0;i<oa.length;i++){
			((DXFLayer)oa[i]).transformToXY(system,reportable);
		}
		//変換後データ領域
		Rect3d rect3d = getDataRect3d();
		if(rect3d==null)return;
		if(dataRect != null){
			dataRect.minX=rect3d.minX;
			dataRect.minY=rect3d.minY;
			dataRect.maxX=rect3d.maxX;
			dataRect.maxY=rect3d.maxY;
		}
		boundingBox.minX=rect3d.minX;
		boundingBox.minY=rect3d.minY;
		boundingBox.maxX=rect3d.maxX;
		boundingBox.maxY=rect3d.maxY;
	}

	//XY→緯度経度変換
	public boolean transformXY2BL(int system,Reportable reportable){
		// Layers are converted in sorted order. The first layer that fails makes the method return
		// false at once, leaving earlier layers converted and both rectangles unchanged.
		DXFLayer[] dxfLayerAry = getDxfLayer();
		if(dxfLayerAry == null) {
			return false;
		}
		for(int i=0;i<dxfLayerAry.length;i++){
			if(!dxfLayerAry[i].transformXY2BL(system,reportable)) {
				return false;
			}
		}
		//変換後データ領域
		Rect3d rect3d = getDataRect3d();
		if(rect3d==null)return true;
		if(dataRect != null){
			dataRect.minX=rect3d.minX;
			dataRect.minY=rect3d.minY;
			dataRect.maxX=rect3d.maxX;
			dataRect.maxY=rect3d.maxY;
		}
		boundingBox.minX=rect3d.minX;
		boundingBox.minY=rect3d.minY;
		boundingBox.maxX=rect3d.maxX;
		boundingBox.maxY=rect3d.maxY;
		return true;
	}

	//表示2D
	public void draw2D(Rect2d screenRect2d,boolean highlight,double[][] screenTrns,DXFDrawInfo0 drawInfo0,Graphics2D g){
		//表示対象にならないとき
		if(!screenRect2d.isIntersect(dataRect.minX,dataRect.minY,dataRect.maxX,dataRect.maxY))return;
		// Drawing is skipped when the screen does not meet dataRect's XY extent. Layers are drawn
		// in sorted order, so a layer later in that order paints over earlier ones.
		if(layerMap.isEmpty())return;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		for(int i=0;i<oa.length;i++){
			((DXFLayer)oa[i]).draw2D(screenRect2d,highlight,screenTrns,drawInfo0,g);
		}
	}

	//塗りつぶし
	public void fill2D(Rect2d screenRect2d,double[][] screenTrns,DXFDrawInfo0 drawInfo0,Graphics2D g){
		//表示対象にならないとき
		if(!screenRect2d.isIntersect(dataRect.minX,dataRect.minY,dataRect.maxX,dataRect.maxY))return;
		// Same visibility test and sorted order as draw2D, but each layer fills areas instead of
		// drawing outlines.
		if(layerMap.isEmpty())return;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		for(int i=0;i<oa.length;i++){
			((DXFLayer)oa[i]).fill2D(screenRect2d,screenTrns,drawInfo0,g);
		}
	}

	/**
	 * Returns the vertex, or with calculateSegment also the perpendicular foot on a segment,
	 * nearest to (x,y,z) among entities inside the search box. z3 selects squared 3D distance;
	 * otherwise squared 2D distance with a smaller elevation gap breaking ties. pz decides whether
	 * an entity's upShift is added to Y or to Z.
	 */
	public DXFInfo searchNearestPoint(double x,double y,double z,double minX,double minY,double minZ,double maxX,double maxY,double maxZ,boolean calculateSegment,boolean z3,boolean pz){
		//データ領域と探索範囲が一致しない
		if(!dataRect.isIntersect2D(minX,minY,maxX,maxY))return null;
		//エンティティ単位の配列
		Object[] oa=getEntityArray();
		// null when the search box misses dataRect or the drawing has no entities.
		if(oa==null)return null;
		DXFInfo dxfInfo=null;
		//距離の2乗の最小値
		double minDist=Double.POSITIVE_INFINITY;
		// Elevation gap of the best candidate, used only in 2D mode to break ties between equal XY
		// distances.
		double minZDist=Double.POSITIVE_INFINITY;

		//ラインセグメント バッファ
		double[] tx0 = new double[5];
		// Scratch coordinate buffers shared by lines, solids and faces. Five slots hold four
		// corners plus a closing copy of the first corner.
		double[] ty0 = new double[5];
		double[] tz0 = new double[5];

		//前回の番号を保持して+1の番号から探索
		int i0 = searchNearestIndex+1;
		// The scan starts just after the entity found last time and wraps around. With 10 entities
		// and searchNearestIndex 3, i runs 4..13, giving indices 4..9 and then 0..3. Because only
		// a strictly closer candidate replaces the best, this start point decides which of two
		// equally near entities wins.
		int length = oa.length;
		int ni0 = i0+length-1;
		for(int i=i0;i<=ni0;i++){
			//インデックスを繰り返す
			int index = i % length;
			//種類別にポリゴンリストを取得
			//平面コーディングが可能なもの POINT TEXTは除外

			if(oa[index] instanceof DXFPolyline||
			   oa[index] instanceof DXFLine||
			   oa[index] instanceof DXFSolid||
			   oa[index] instanceof DXF3DFace||
			   oa[index] instanceof DXFHatch||
			   oa[index] instanceof DXFCircle
			){
				double upShift;
				int nPoints;
				double X[];
				double Y[];
				double Z[];

				// Each branch fills nPoints, X, Y, Z and upShift, so the vertex and segment tests
				// below treat every line-like entity the same way.
				if(oa[index] instanceof DXFPolyline){
					DXFPolyline dxfPolyline = (DXFPolyline)oa[index];
					upShift = dxfPolyline.getUpShift();
					nPoints = dxfPolyline.getCount();
					X = dxfPolyline.getX();
					Y = dxfPolyline.getY();
					Z = dxfPolyline.getZ();
				}else if(oa[index] instanceof DXFLine){
					DXFLine dxfLine = (DXFLine)oa[index];
					tx0[0] = dxfLine.getInitX();
					ty0[0] = dxfLine.getInitY();
					tz0[0] = dxfLine.getInitZ();

					tx0[1] = dxfLine.getTermX();
					ty0[1] = dxfLine.getTermY();
					tz0[1] = dxfLine.getTermZ();
					upShift = dxfLine.getUpShift();
					nPoints = 2;
					X = tx0;
					Y = ty0;
					Z = tz0;
				}else if(oa[index] instanceof DXFSolid){
					DXFSolid dxfSolid = (DXFSolid)oa[index];
					for(int k=0;k<4;k++) {
						tx0[k] = dxfSolid.getX(k,false);
						ty0[k] = dxfSolid.getY(k,false);
						tz0[k] = dxfSolid.getZ(k,false);
					}
					//3点目と4点目が同じ場合は三角形として閉じる
					if(tx0[2] == tx0[3] && ty0[2] == ty0[3] && tz0[2] == tz0[3] ) {
						// Example: corners A,B,C,C become A,B,C,A with nPoints 4, giving three
						// edges. Four distinct corners A,B,C,D become A,B,C,D,A with nPoints 5,
						// giving four edges.
						nPoints = 4;
						tx0[3] = tx0[0];
						ty0[3] = ty0[0];
						tz0[3] = tz0[0];
					}else {
						nPoints = 5;
						tx0[4] = tx0[0];
						ty0[4] = ty0[0];
						tz0[4] = tz0[0];
					}
					X = tx0;
					Y = ty0;
					Z = tz0;
					upShift = dxfSolid.getUpShift();
				}else if(oa[index] instanceof DXF3DFace){
					DXF3DFace dxf3DFace = (DXF3DFace)oa[index];
					for(int k=0;k<4;k++) {
						tx0[k] = dxf3DFace.getX(k);
						ty0[k] = dxf3DFace.getY(k);
						tz0[k] = dxf3DFace.getZ(k);
					}
					//3点目と4点目が同じ場合は三角形として閉じる
					if(tx0[2] == tx0[3] && ty0[2] == ty0[3] && tz0[2] == tz0[3] ) {
						nPoints = 4;
						tx0[3] = tx0[0];
						ty0[3] = ty0[0];
						tz0[3] = tz0[0];
					}else {
						nPoints = 5;
						tx0[4] = tx0[0];
						ty0[4] = ty0[0];
						tz0[4] = tz0[0];
					}
					X = tx0;
					Y = ty0;
					Z = tz0;
					upShift = dxf3DFace.getUpShift();
				}else if(oa[index] instanceof DXFHatch){
					DXFHatch dxfHatch = (DXFHatch)oa[index];
					upShift = dxfHatch.getUpShift();
					nPoints = dxfHatch.getCount();
					X = dxfHatch.getX();
					Y = dxfHatch.getY();
					Z = dxfHatch.getZ();
				}else if(oa[index] instanceof DXFCircle){
					DXFCircle dxfCircle = (DXFCircle)oa[index];
					upShift = dxfCircle.getUpShift();
					//簡易ポリラインを作成して線分の探索を行う
					Polyline3d plyln3d = dxfCircle.getApproxPolyline();
					// A circle is searched as its approximating polyline, so a found point lies on
					// that polyline rather than exactly on the circle.
					nPoints = plyln3d.size();
					X= plyln3d.getX();
					Y= plyln3d.getY();
					Z= plyln3d.getZ();
				}else{
					// Fallback log for a type that passed the outer instanceof test but matched no
					// branch.
					Chk.wrt("DXFData::searchNearestPoint unknown");
					continue;
				}

				//頂点を探索
				for(int j=0;j<nPoints;j++){
					// Vertices outside the XY box are skipped. When pz is false the test uses Y
					// shifted by upShift, matching the shifted position used for distance.
					// Line-like entities are not filtered by Z.
					if(X[j]<minX||Y[j]+(pz?0.0:upShift)<minY||X[j]>maxX||Y[j]+(pz?0.0:upShift)>maxY)continue;

					// Offset from the query point to the displayed vertex. When pz is false
					// upShift is added to Y; when pz is true it is added to Z.
					double[] c = {X[j]-x,Y[j]-y+(pz?0.0:upShift),Z[j]-z+(pz?upShift:0.0)};
					if(z3){
						//LineStringの頂点上で距離の最小値を判断
						double dist = c[0]*c[0]+c[1]*c[1]+c[2]*c[2];
						if(dist<minDist){
							minDist=dist;
							if(dxfInfo == null){
								dxfInfo = new DXFInfo(X[j],Y[j],Z[j],(DXFEntity)oa[index]);
							}else{
								dxfInfo.update(X[j],Y[j],Z[j],oa[index],false);
							}
							// The result keeps the raw vertex coordinates and, separately, the
							// shifted Y and Z at which the vertex is shown.
							dxfInfo.setShiftY(Y[j]+(pz?0.0:upShift));
							dxfInfo.setShiftZ(Z[j]+(pz?upShift:0.0));
							// The index is saved so the next search starts just after this entity.
							searchNearestIndex = index;
						}
					}else{
						double dist = c[0]*c[0]+c[1]*c[1];
						//LineStringの頂点上で距離の最小値を判断 同距離なら標高差の小さい方
						if(dist<minDist||(dist==minDist&&Math.abs(c[2])<minZDist)){
							minDist=dist;
							minZDist=Math.abs(c[2]);
							if(dxfInfo == null){
								dxfInfo = new DXFInfo(X[j],Y[j],Z[j],(DXFEntity)oa[index]);
							}else{
								dxfInfo.update(X[j],Y[j],Z[j],oa[index],false);
							}
							dxfInfo.setShiftY(Y[j]+(pz?0.0:upShift));
							dxfInfo.setShiftZ(Z[j]+(pz?upShift:0.0));
							searchNearestIndex = index;
						}
					}
				}
				// Each pair of consecutive vertices is also tested for a perpendicular foot. The
				// closing vertex added to solids and faces makes their last edge part of this
				// pass.
				if(calculateSegment){
					//頂点間の中間点も探索
					for(int j=0,k=1;k<nPoints;j++,k++){
						//線分の範囲が対象外
						if(X[j]<minX&&X[k]<minX)continue;
						// A segment is skipped only when both ends lie beyond the same side of the
						// box. A segment whose ends lie beyond different sides is still tested.
						if(Y[j]+(pz?0.0:upShift)<minY&&Y[k]+(pz?0.0:upShift)<minY)continue;
						if(X[j]>maxX&&X[k]>maxX)continue;
						if(Y[j]+(pz?0.0:upShift)>maxY&&Y[k]+(pz?0.0:upShift)>maxY)continue;

						if(z3){
							//垂線の足が線分上にある場合のみ個別チェック
							if(Geom3d.getFootSegment(x,y-(pz?0.0:upShift),z-(pz?upShift:0.0),X[j],Y[j],Z[j],X[k],Y[k],Z[k])){
								// px, py and pz2 are the foot of the perpendicular on this
								// segment, in the segment's unshifted coordinates.
								double px = Geom3d.intersectionX;
								double py = Geom3d.intersectionY;
								double pz2 = Geom3d.intersectionZ;
								double[] c = {px-x,py-y+(pz?0.0:upShift),pz2-z+(pz?upShift:0.0)};
								double dist = c[0]*c[0]+c[1]*c[1]+c[2]*c[2];
								//線分上で距離の最小値を判断
								if(dist<minDist){
									minDist=dist;
									if(dxfInfo == null){
										dxfInfo = new DXFInfo(px,py,pz2,(DXFEntity)oa[index]);
									}else{
										dxfInfo.update(px,py,pz2,oa[index],false);
									}
									dxfInfo.setShiftY(py+(pz?0.0:upShift));
									dxfInfo.setShiftZ(pz2+(pz?upShift:0.0));
									searchNearestIndex = index;
								}
							}
						}else{
							//垂線の足が線分上にある場合のみ個別チェック
							if(Geom2d.getFootSegment(x,y-(pz?0.0:upShift),X[j],Y[j],X[k],Y[k])){
								double px = Geom2d.intersectionX;
								double py = Geom2d.intersectionY;
								//高さ補間
								double pz2 = Geom3d.calcElevation(Z[j],Z[k],Geom2d.parameterS);
								double[] c = {px-x,py-y+(pz?0.0:upShift),pz2-z+(pz?upShift:0.0)};
								double dist = c[0]*c[0]+c[1]*c[1];
								//線分上で距離の最小値を判断
								if(dist<minDist||(dist==minDist&&Math.abs(c[2])<minZDist)){
									minDist=dist;
									minZDist=Math.abs(c[2]);
									if(dxfInfo == null){
										dxfInfo = new DXFInfo(px,py,pz2,(DXFEntity)oa[index]);
									}else{
										dxfInfo.update(px,py,pz2,oa[index],false);
									}
									dxfInfo.setShiftY(py+(pz?0.0:upShift));
									dxfInfo.setShiftZ(pz2+(pz?upShift:0.0));
									searchNearestIndex = index;
								}
							}
						}
					}
				}
			}else if(oa[index] instanceof DXFTuple){
				// A tuple counts as a single point. Only in 3D mode is it filtered by minZ and
				// maxZ. In 2D mode its distance ignores both upShift and Z, and it has no
				// elevation tie-break.
				DXFTuple dxfTuple = (DXFTuple)oa[index];
				double upShift = dxfTuple.getUpShift();
				double coordx = dxfTuple.getCoordX();
				double coordy = dxfTuple.getCoordY();
				double coordz = dxfTuple.getCoordZ();
				//探索範囲外の場合
				if(coordx < minX||coordy < minY||coordx > maxX||coordy > maxY)continue;
				// The XY box test above uses the tuple's unshifted coordinates, unlike the
				// line-like entities.
				double dist ;
				//3次元
				if(z3){
					if(coordz > maxZ || coordz < minZ)continue;
					double[] c = {coordx-x,coordy-y+(pz?0.0:upShift),coordz-z+(pz?upShift:0.0)};
					dist = c[0]*c[0]+c[1]*c[1]+c[2]*c[2];
				}else{
					double[] c = {coordx-x,coordy-y};
					dist = c[0]*c[0]+c[1]*c[1];
				}
				if(dxfInfo == null){
					//点までの距離
					dxfInfo = new DXFInfo(coordx,coordy,coordz,dxfTuple);
					dxfInfo.setShiftY(coordy+(pz?0.0:upShift));
					dxfInfo.setShiftZ(coordz+(pz?upShift:0.0));
					minDist = dist;
					searchNearestIndex = index;
				}else if(dist<minDist){
					//より近い場合は上書き
					dxfInfo.update(coordx,coordy,coordz,dxfTuple,false);
					dxfInfo.setShiftY(coordy+(pz?0.0:upShift));
					dxfInfo.setShiftZ(coordz+(pz?upShift:0.0));
					minDist = dist;
					searchNearestIndex = index;
				}
			}else{
				// Entity types not handled above, such as points, texts, arcs and inserts, are
				// logged and skipped.
				Chk.wrt("DXFData::searchNearestPoint not yet "+oa[index]);
			}
		}

		return dxfInfo;
	}

	//DataRect
	public Rect3d getDataRect(){return dataRect;}

	//バウンディングボックス
	public Rect3d getBoundingBox(){
		//Z情報のみをゼロクリア
		if(boundingBox.isValidXY() && !boundingBox.isValidZ()) {
			// When XY is valid but Z is not, a clone with Z set to 0..0 is returned and
			// boundingBox itself is left alone. In every other case the live object is returned,
			// so changing the result changes this drawing's box.
			Chk.wrt("DXFData::updateDataRect set z to zero");
			Rect3d rect3d = (Rect3d)boundingBox.clone();
			rect3d.minZ = 0.0;
			rect3d.maxZ = 0.0;
			return rect3d;
		}
		return boundingBox;
	}
	
	//3D要素があるとき true
	public boolean has3DElem(){
		if(boundingBox.maxZ > -999.0) {
			return true;
		}else {
			return false;
		}
	}

	//ポリライン取得→コレクタ
	public DXFPolyline[] getPolylineArray(String layerName){
		// Layer names are compared exactly (case-sensitive), and the search stops at the first
		// layer with that name.
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		//レイヤーリスト→ポリラインリスト→データ配列
		ArrayList<DXFPolyline> list = new ArrayList<DXFPolyline>(10000);
		for(int i=0;i<len;i++){
			DXFLayer layer= (DXFLayer)oa[i];
			// Only this one layer's polylines are collected. The result is null if no layer
			// matches or the layer has no polylines.
			if(layer.getLayerName().compareTo(layerName)==0){
				layer.getPolyline(list);
				break;
			}
		}
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();

		DXFPolyline[]polylineArray = new DXFPolyline[nlen];
		for(int i=0;i<nlen;i++)polylineArray[i]=(DXFPolyline)oxa[i];
		return polylineArray;
	}

	//ポリライン取得→コレクタ
	public DXFPolyline[] getPolylineArray(String[] layerNameSet){
		// A null or empty name set is logged and returns null.
		if(layerNameSet==null||layerNameSet.length==0){
			ErrorLog.println("DXFData::getPolylineArray null layerName");
			return null;
		}
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		//レイヤーリスト→ポリラインリスト→データ配列
		ArrayList<DXFPolyline> list = new ArrayList<DXFPolyline>(10000);
		for(int i=0;i<len;i++){
			DXFLayer layer= (DXFLayer)oa[i];
			// The inner loop breaks on the first match, so a name listed twice in the set does not
			// add a layer's polylines twice.
			for(int k=0;k<layerNameSet.length;k++){
				if(layer.getLayerName().compareTo(layerNameSet[k])==0){
					layer.getPolyline(list);
					break;
				}
			}
		}
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();

		DXFPolyline[]polylineArray = new DXFPolyline[nlen];
		for(int i=0;i<nlen;i++)polylineArray[i]=(DXFPolyline)oxa[i];
		return polylineArray;
	}

	//ポリライン取得→コレクタ
	public DXFPolyline[] getPolylineArray(String[] layerNameSet,boolean isOr){
		if(layerNameSet==null||layerNameSet.length==0){
			ErrorLog.println("DXFData::getPolylineArray null layerName");
			return null;
		}
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		//レイヤーリスト→ポリラインリスト→データ配列
		ArrayList<DXFPolyline> list = new ArrayList<DXFPolyline>(10000);
		for(int i=0;i<len;i++){
			DXFLayer layer= (DXFLayer)oa[i];
			boolean foundName=false;
			for(int k=0;k<layerNameSet.length;k++){
				if(layer.getLayerName().compareTo(layerNameSet[k])==0){
					foundName=true;
					break;
				}
			}
			// isOr true keeps the listed layers and false keeps the unlisted ones. With the set
			// {"A"} and layers A, B and C, true collects A and false collects B and C.
			if(isOr){
				if(foundName)layer.getPolyline(list);
			}else{
				if(!foundName)layer.getPolyline(list);
			}
		}
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();

		DXFPolyline[]polylineArray = new DXFPolyline[nlen];
		for(int i=0;i<nlen;i++)polylineArray[i]=(DXFPolyline)oxa[i];
		return polylineArray;
	}

	//ポリライン取得ポリゴンのみ
	public DXFPolyline[] getPolygonArray(){
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		//レイヤーリスト→ポリラインリスト→データ配列
		ArrayList<DXFPolyline> list = new ArrayList<DXFPolyline>(10000);
		for(int i=0;i<len;i++){
			((DXFLayer)oa[i]).getPolygon(list);
		}
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();

		DXFPolyline[]polylineArray = new DXFPolyline[nlen];
		for(int i=0;i<nlen;i++)polylineArray[i]=(DXFPolyline)oxa[i];
		return polylineArray;
	}

	//ポリライン取得→コレクタ
	public DXFPolyline[] getPolylineArray(){
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		//レイヤーリスト→ポリラインリスト→データ配列
		ArrayList<DXFPolyline> list = new ArrayList<DXFPolyline>(10000);
		for(int i=0;i<len;i++)((DXFLayer)oa[i]).getPolyline(list);
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();

		DXFPolyline[]polylineArray = new DXFPolyline[nlen];
		for(int i=0;i<nlen;i++)polylineArray[i]=(DXFPolyline)oxa[i];
		return polylineArray;
	}

	//ポイントデータ
	public DXFPoint[] getPointArray(){
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		//レイヤーリスト→座標リスト→データ配列
		ArrayList<DXFPoint> list = new ArrayList<DXFPoint>(10000);
		for(int i=0;i<len;i++)((DXFLayer)oa[i]).getPoint(list);
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();
		DXFPoint[]pointArray = new DXFPoint[nlen];
		for(int i=0;i<nlen;i++)pointArray[i]=(DXFPoint)oxa[i];
		return pointArray;
	}

	//ポイント取得
	public DXFPoint[] getPointArray(String layerName){
		// Unlike the polyline version, this loop has no break, so every layer whose name equals
		// layerName contributes points.
		if(layerName==null||layerName.length()==0){
			ErrorLog.println("DXFData::getPointArray null layerName");
			return null;
		}
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		//レイヤーリスト→座標リスト→データ配列
		ArrayList<DXFPoint> list = new ArrayList<DXFPoint>(10000);
		for(int i=0;i<len;i++){
			DXFLayer layer= (DXFLayer)oa[i];
			if(layer.getLayerName().compareTo(layerName)==0)layer.getPoint(list);
		}
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();
		DXFPoint[]pointArray = new DXFPoint[nlen];
		for(int i=0;i<nlen;i++)pointArray[i]=(DXFPoint)oxa[i];
		return pointArray;
	}

	//ポイント取得→コレクタ
	public DXFPoint[] getPointArray(String[] layerNameSet){
		if(layerNameSet==null||layerNameSet.length==0){
			ErrorLog.println("DXFData::getPointArray null layerName");
			return null;
		}
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		//レイヤーリスト→ポイントリスト→データ配列
		ArrayList<DXFPoint> list = new ArrayList<DXFPoint>(10000);
		for(int i=0;i<len;i++){
			DXFLayer layer= (DXFLayer)oa[i];
			for(int k=0;k<layerNameSet.length;k++){
				if(layer.getLayerName().compareTo(layerNameSet[k])==0){
					layer.getPoint(list);
					break;
				}
			}
		}
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();
		DXFPoint[]pointArray = new DXFPoint[nlen];
		for(int i=0;i<nlen;i++)pointArray[i]=(DXFPoint)oxa[i];
		return pointArray;
	}

	//ポイント取得→コレクタ
	public DXFPoint[] getPointArray(String[] layerNameSet,boolean isOr){
		if(layerNameSet==null||layerNameSet.length==0){
			ErrorLog.println("DXFData::getPointArray null layerName");
			return null;
		}
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		//レイヤーリスト→ポイントリスト→データ配列
		ArrayList<DXFPoint> list = new ArrayList<DXFPoint>(10000);
		for(int i=0;i<len;i++){
			DXFLayer layer= (DXFLayer)oa[i];
			boolean foundName=false;
			for(int k=0;k<layerNameSet.length;k++){
				if(layer.getLayerName().compareTo(layerNameSet[k])==0){
					foundName=true;
					break;
				}
			}
			if(isOr){
				if(foundName)layer.getPoint(list);
			}else{
				if(!foundName)layer.getPoint(list);
			}
		}
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();
		DXFPoint[]pointArray = new DXFPoint[nlen];
		for(int i=0;i<nlen;i++)pointArray[i]=(DXFPoint)oxa[i];
		return pointArray;
	}
	//ラインデータ
	public DXFLine[] getLineArray(){
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		//レイヤーリスト→座標リスト→データ配列
		ArrayList<DXFLine> list = new ArrayList<DXFLine>(10000);
		for(int i=0;i<len;i++)((DXFLayer)oa[i]).getLine(list);
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();
		DXFLine[]lineArray = new DXFLine[nlen];
		for(int i=0;i<nlen;i++)lineArray[i]=(DXFLine)oxa[i];
		return lineArray;
	}

	//ラインデータ
	public DXFLine[] getLineArray(String[] layerNameSet){
		if(layerNameSet==null||layerNameSet.length==0){
			ErrorLog.println("DXFData::getLineineArray null layerName");
			return null;
		}
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		//レイヤーリスト→座標リスト→データ配列
		ArrayList<DXFLine> list = new ArrayList<DXFLine>(10000);
		for(int i=0;i<len;i++){
			DXFLayer layer= (DXFLayer)oa[i];
			for(int k=0;k<layerNameSet.length;k++){
				if(layer.getLayerName().compareTo(layerNameSet[k])==0){
					layer.getLine(list);
					break;
				}
			}
		}
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();
		DXFLine[]lineArray = new DXFLine[nlen];
		for(int i=0;i<nlen;i++)lineArray[i]=(DXFLine)oxa[i];
		return lineArray;
	}
	
	//ラインデータ
	public DXFLine[] getLineArray(String[] layerNameSet,boolean isOr){
		if(layerNameSet==null||layerNameSet.length==0){
			ErrorLog.println("DXFData::getLineineArray null layerName");
			return null;
		}
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		//レイヤーリスト→座標リスト→データ配列
		ArrayList<DXFLine> list = new ArrayList<DXFLine>(10000);
		for(int i=0;i<len;i++){
			DXFLayer layer= (DXFLayer)oa[i];
			boolean foundName=false;
			for(int k=0;k<layerNameSet.length;k++){
				if(layer.getLayerName().compareTo(layerNameSet[k])==0){
					foundName=true;
					break;
				}
			}
			if(isOr){
				if(foundName)layer.getLine(list);
			}else{
				if(!foundName)layer.getLine(list);
			}
		}
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();
		DXFLine[]lineArray = new DXFLine[nlen];
		for(int i=0;i<nlen;i++)lineArray[i]=(DXFLine)oxa[i];
		return lineArray;
	}

	//ソリッドデータ
	public DXFSolid[] getSolidArray(){
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		//レイヤーリスト→座標リスト→データ配列
		ArrayList<DXFSolid> list = new ArrayList<DXFSolid>(10000);
		for(int i=0;i<len;i++)((DXFLayer)oa[i]).getSolid(list);
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();
		DXFSolid[]solidArray = new DXFSolid[nlen];
		for(int i=0;i<nlen;i++)solidArray[i]=(DXFSolid)oxa[i];
		return solidArray;
	}
	
	//3DFaceデータ
	public DXF3DFace[] get3DFaceArray(){
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		//レイヤーリスト→座標リスト→データ配列
		ArrayList<DXF3DFace> list = new ArrayList<DXF3DFace>(10000);
		for(int i=0;i<len;i++)((DXFLayer)oa[i]).get3DFace(list);
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();
		DXF3DFace[]e3DFaceArray = new DXF3DFace[nlen];
		for(int i=0;i<nlen;i++)e3DFaceArray[i]=(DXF3DFace)oxa[i];
		return e3DFaceArray;
	}

	//ハッチデータ
	public DXFHatch[] getHatchArray(){
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		//レイヤーリスト→座標リスト→データ配列
		ArrayList<DXFHatch> list = new ArrayList<DXFHatch>(10000);
		for(int i=0;i<len;i++)((DXFLayer)oa[i]).getHatch(list);
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();
		DXFHatch[]hatchArray = new DXFHatch[nlen];
		for(int i=0;i<nlen;i++)hatchArray[i]=(DXFHatch)oxa[i];
		return hatchArray;
	}

	//文字データ
	public DXFText[] getTextArray(){
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		ArrayList<DXFText> list = new ArrayList<DXFText>(10000);
		for(int i=0;i<len;i++)((DXFLayer)oa[i]).getText(list);
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();
		DXFText[]textArray = new DXFText[nlen];
		for(int i=0;i<nlen;i++)textArray[i]=(DXFText)oxa[i];
		return textArray;
	}

	//文字データ
	public DXFText[] getTextArrayVisible(){
		DXFLayer[] dxfLayerAry = getDxfLayerVisible();
		if(dxfLayerAry==null)return null;
		ArrayList<DXFText> list = new ArrayList<DXFText>(10000);
		for(int i=0;i<dxfLayerAry.length;i++){
			if(dxfLayerAry[i].isDisplayLayer()){
				dxfLayerAry[i].getTextVisible(list);
			}
		}
		if(list.isEmpty())return null;
		Object[] ol=list.toArray();
		int nl=ol.length;
		DXFText[]textArray = new DXFText[nl];
		for(int i=0;i<nl;i++)textArray[i]=(DXFText)ol[i];
		return textArray;
	}

	//作図エクスポート
	public int convertToNif(HashMap segmentMap,boolean writeEmpty,boolean hasDefaultLayer,NIFData nifData,Reportable reporter){
		// Each layer exports to the NIF data on its own. The returned count is the sum of what the
		// layers report.
		Object[] oa=layerMap.values().toArray();
		int cnt=0;
		for(int i=0;i<oa.length;i++){
			cnt += ((DXFLayer)oa[i]).convertToNif(segmentMap,writeEmpty,hasDefaultLayer,nifData,reporter);
		}
		return cnt;
	}

	//データ領域をバウンディングボックスで拡大
	public void updateDataRect(){
		// Creates dataRect when it is missing, then widens it to include everything added so far.
		if(dataRect==null)dataRect = new Rect3d();
		dataRect.expand(boundingBox);
		//Z情報のみをゼロクリア
		if(dataRect.isValidXY() && !dataRect.isValidZ()) {
			// When XY is valid but Z is not, the Z range is set to 0..0 so later users get a
			// usable rectangle.
			Chk.wrt("DXFData::updateDataRect set z to zero");
			dataRect.minZ = 0.0;
			dataRect.maxZ = 0.0;
		}
	}

	//カラーナンバー変更
	public final void setColorNumber(int colorNumber){
		// Every layer gets the same color. A negative value would make the send3D... methods skip
		// every layer.
		DXFLayer[] dxfLayerAry = getDxfLayer();
		if(dxfLayerAry != null){
			for(int i=0;i<dxfLayerAry.length;i++) {
				dxfLayerAry[i].setColorNumber(colorNumber);
			}
		}
	}
	
	//TINからポリラインに標高値を与える
	public final void setElevationOnTin(TriPointTile triPointTile,double nullValue){
		DXFPolyline[]a = getPolylineArray();
		if(a==null)return;
		// One Point3d is created and reused for every polyline, so no new scratch object is made
		// per polyline.
		Point3d[] scratchPoint = new Point3d[1];
		scratchPoint[0]=new Point3d();
		for(int i=0;i<a.length;i++){
			a[i].setElevationOnTin(triPointTile,nullValue,scratchPoint[0]);
		}
	}

	//編集数
	public void incrementEditCount(){
		editCount++;
	}

	//編集数デクリメント←undo時に必要
	void decrementEditCount(){
		// Package-private so that only classes in this package, such as undo handling, can lower
		// the count.
		editCount--;
	}
	//編集数リセット
	public void resetEditCount(){
		editCount=0;
	}

	//編集数
	public int getEditCount(){return editCount;}

	//領域拡大
	public void expandBoundingBox(Polyline3d plyln3d,boolean expandZ){
		// Lets code outside the add methods, for example after editing an entity, widen the box
		// without adding anything.
		boundingBox.expand(plyln3d,expandZ);
	}

	//領域拡大
	public void expandBoundingBox(double x,double y,double z,boolean expandZ){
		boundingBox.expand(x,y,z,expandZ);
	}

	//データ領域取得の計算バージョン
	public Rect3d getDataRect3d(){
		// null only when there are no layers. Layers returning null are skipped, so the result can
		// be an empty Rect3d when no layer has an extent.
		DXFLayer[] dxfLayerAry = getDxfLayer();
		if(dxfLayerAry==null)return null;
		Rect3d rect3d = new Rect3d();
		for(int i=0;i<dxfLayerAry.length;i++){
			Rect3d r3 = dxfLayerAry[i].getDataRect3d();
			if(r3 != null) {
				rect3d.expand(r3);
			}
		}
		return rect3d;
	}

	//Z値変更
	public void setZ(double pz){
		// Flattens the whole drawing to one elevation, pz, which becomes both the minimum and
		// maximum Z of dataRect and boundingBox.
		if(layerMap.isEmpty()){
			Chk.wrt("DXFData::setZ layerMap is empty");
			return;
		}
		if(dataRect != null){
			dataRect.minZ=pz;
			dataRect.maxZ=pz;
		}

		if(boundingBox != null){
			boundingBox.minZ=pz;
			boundingBox.maxZ=pz;
		}
		Object[] oa=layerMap.values().toArray();
		int alen = oa.length;
		Chk.wrt("DXFData::setZ layer length = "+alen);
		for(int i=0;i<alen;i++){
			((DXFLayer)oa[i]).setZ(pz);
		}
	}

	//エンティティがないレイヤーを削除
	//削除数を返す
	public int removeEmptyLayer(Reportable reportable){
		// Layers are sorted so report lines come out in name order. Names to drop are collected
		// first and then removed from the map in a second loop. Returns how many layers were
		// removed.
		Object[] oa=layerMap.values().toArray();
		Arrays.sort(oa);
		int len = oa.length;
		ArrayList<String>layerArray = new ArrayList<String>(len);
		int removeCount = 0;
		for(int i=0;i<oa.length;i++){
			DXFLayer layer = (DXFLayer)oa[i];
			// Layer "0" is kept even when it is empty, because searchDxfLayer falls back to it.
			String layerName = layer.getLayerName();
			//カレントレイヤーはスキップ
			if(layerName.compareTo("0")!=0&&!layer.hasEntity()){
				if(reportable!=null)reportable.report(Reportable.REPORT," エンティティがないので削除　レイヤ名="+"「"+layerName+"」");
				layerArray.add(layerName);
				removeCount++;
			}
		}

		//マップのキーから削除
		for(int i=0;i<layerArray.size();i++){
			// Removal is by key, so the layer objects themselves are not changed.
			layerMap.remove(layerArray.get(i));
		}
		return removeCount;
	}

	//平行移動
	public void translate(double dx,double dy,double d){
		// Moves both rectangles and every layer by the same three offsets, so extent checks stay
		// in step with the data.
		if(layerMap.isEmpty()){
			Chk.wrt("DXFData::translate layerMap is empty");
			return;
		}
		if(dataRect != null)dataRect.translate(dx,dy,d);
		if(boundingBox != null)boundingBox.translate(dx,dy,d);
		Object[] oa=layerMap.values().toArray();
		int alen = oa.length;
		Chk.wrt("DXFData::translate layer length = "+alen);
		for(int i=0;i<alen;i++){
			((DXFLayer)oa[i]).translate(dx,dy,d);
		}
	}

	//エンティティがあるとき true
	public boolean hasEntity(){
		// Stops at the first layer that has an entity. The two methods below test polylines and
		// points the same way.
		DXFLayer[] dxfLayerAry = getDxfLayer();
		if(dxfLayerAry == null)return false;
		for(int i=0;i<dxfLayerAry.length;i++){
			if(dxfLayerAry[i].hasEntity())return true;
		}
		return false;
	}

	//ポリラインがあるとき true
	public boolean hasPolyline(){
		DXFLayer[] dxfLayerAry = getDxfLayer();
		if(dxfLayerAry == null)return false;
		for(int i=0;i<dxfLayerAry.length;i++){
			if(dxfLayerAry[i].hasPolyline())return true;
		}
		return false;
	}

	//ポイントがあるとき true
	public boolean hasPoint(){
		DXFLayer[] dxfLayerAry = getDxfLayer();
		if(dxfLayerAry == null)return false;
		for(int i=0;i<dxfLayerAry.length;i++){
			if(dxfLayerAry[i].hasPoint())return true;
		}
		return false;
	}

	//すべてのレイヤーが、内側に完全に入っているか
	public int isOverlapComplete(){
		//表示レイヤー名のみ
		DXFLayer[] dxfLayerAry = getDxfLayerVisible();
		// Sums the per-layer results over visible layers only. Returns 0 when no layer is visible.
		if(dxfLayerAry == null)return 0;
		int count =0;
		for(int i=0;i<dxfLayerAry.length;i++){
			count += dxfLayerAry[i].isOverlapComplete();
		}
		return count;
	}

	//3Dシーン
	public void setDxfScene(DXFScene dxfScene){this.dxfScene = dxfScene;}

	//3Dシーン
	public DXFScene getDxfScene(){return dxfScene;}

	//レイヤー名文字列からスペースを除去
	public void removeSpaceFromLayerName(Reportable reportable){
		DXFLayer[] dxfLayerAry = getDxfLayer();
		// Each layer rewrites its own name in sorted order and reports through reportable. The two
		// methods below work the same way for other characters.
		for(int i=0;i<dxfLayerAry.length;i++) {
			dxfLayerAry[i].removeSpaceFromLayerName(reportable);
		}
	}

	//レイヤー名文字列のスペースをアンダーバーに置換
	public void changeSpaceUnderbarFromLayerName(Reportable reportable){
		DXFLayer[] dxfLayerAry = getDxfLayer();
		for(int i=0;i<dxfLayerAry.length;i++) {
			dxfLayerAry[i].changeSpaceUnderbarFromLayerName(reportable);
		}
	}

	//レイヤー名文字列から()（）を除去
	public void removeParenthesisFromLayerName(Reportable reportable){
		DXFLayer[] dxfLayerAry = getDxfLayer();
		for(int i=0;i<dxfLayerAry.length;i++) {
			dxfLayerAry[i].removeParenthesisFromLayerName(reportable);
		}
	}

	//レイヤー名変更 大文字小文字を区別しない
	public boolean changeLayerName(String oldLayerName,String newLayerName) {
		DXFLayer[] dxfLayerAry = getDxfLayer();
		for(int i=0;i<dxfLayerAry.length;i++) {
			// Names are compared ignoring case, in sorted layer order.
			if(dxfLayerAry[i].getLayerName().compareToIgnoreCase(oldLayerName) == 0) {
				// Only the first case-insensitive match in name order is renamed; its layerMap key
				// follows the new name unless another layer already holds that key.
				boolean isNewKey=!layerMap.containsKey(newLayerName);
				if(isNewKey)layerMap.remove(dxfLayerAry[i].getLayerName());
				dxfLayerAry[i].changeLayerName(newLayerName);//レイヤ名も更新
				if(isNewKey)layerMap.put(newLayerName,dxfLayerAry[i]);
				return true;
			}
		}
		//同じものが見つからない
		ErrorLog.println("DXFData::changeLayerName no layer [" + oldLayerName + "]");
		return false;
	}

	//円リスト
	public DXFCircle[] getCircleArray(){
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		//レイヤーリスト→円リスト→データ配列
		ArrayList<DXFCircle> list = new ArrayList<DXFCircle>(10000);
		for(int i=0;i<len;i++)((DXFLayer)oa[i]).getCircle(list);
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();
		DXFCircle[]pa = new DXFCircle[nlen];
		for(int i=0;i<nlen;i++)pa[i]=(DXFCircle)oxa[i];
		return pa;
	}

	//アークリスト
	public DXFArc[] getArcArray(){
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		//レイヤーリスト→アークリスト→データ配列
		ArrayList<DXFArc> list = new ArrayList<DXFArc>(10000);
		for(int i=0;i<len;i++)((DXFLayer)oa[i]).getArc(list);
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();
		DXFArc[]pa = new DXFArc[nlen];
		for(int i=0;i<nlen;i++)pa[i]=(DXFArc)oxa[i];
		return pa;
	}

	//Insertリスト
	public DXFInsert[] getInsertArray(){
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		//レイヤーリスト→Insertリスト→データ配列
		ArrayList<DXFInsert> list = new ArrayList<DXFInsert>(10000);
		for(int i=0;i<len;i++)((DXFLayer)oa[i]).getInsert(list);
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();
		DXFInsert[]pa = new DXFInsert[nlen];
		for(int i=0;i<nlen;i++)pa[i]=(DXFInsert)oxa[i];
		return pa;
	}
	
	//レイヤー名指定のInsertリスト 大文字小文字を区別しない
	public DXFInsert[] getInsertArray(String layerName){
		if(layerMap.isEmpty())return null;
		Object[] oa=layerMap.values().toArray();
		//レイヤー名順にソート
		Arrays.sort(oa);
		int len=oa.length;
		//レイヤーリスト→Insertリスト→データ配列
		ArrayList<DXFInsert> list = new ArrayList<DXFInsert>(10000);
		for(int i=0;i<len;i++) {
			DXFLayer dxfLayer = (DXFLayer)oa[i];
			// Names are compared ignoring case, and every matching layer contributes inserts, not
			// just the first one.
			if(dxfLayer.getLayerName().compareToIgnoreCase(layerName) == 0) {
				dxfLayer.getInsert(list);
			}
		}
		int nlen=list.size();
		if(nlen==0)return null;
		Object[] oxa=list.toArray();
		DXFInsert[]pa = new DXFInsert[nlen];
		for(int i=0;i<nlen;i++)pa[i]=(DXFInsert)oxa[i];
		return pa;
	}

	//線幅変更
	public final void setLineWidth(int lineWidth){
		// Every layer gets the same line width; nothing changes when there are no layers.
		Chk.wrt("DXFData::setLineWidth lineWidth =" + lineWidth);
		DXFLayer[] dxfLayerAry = getDxfLayer();
		if(dxfLayerAry != null){
			for(int i=0;i<dxfLayerAry.length;i++) {
				dxfLayerAry[i].setLineWidth(lineWidth);
			}
		}
	}

}
