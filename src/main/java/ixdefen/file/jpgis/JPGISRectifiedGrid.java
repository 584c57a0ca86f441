/*
 * Holds a rectified grid geometry: an origin (baseX, baseY), per-cell X/Y offsets and one cell
 * element that owns the actual cells. A grid comes from parseRectifiedGrid, which keeps only the
 * cell's idref, or from the public constructor with a fresh empty cell element; initialize must
 * then run to resolve that idref and build the rectangle array used for bounding boxes. Drawing,
 * XML output and shapefile output all hand the origin and offsets to the cell element, which does
 * the per-cell work. setUpForSave must run before writeToXml so the grid has its id.
 */
package ixdefen.file.jpgis;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import ixdefen.file.shp.SHPData;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JPGISRectifiedGrid  extends JPGISGeom{
	private static final	double		UNDEF_COORDINATE = -1.0 / 0.0;
	private static final String ID_PREFIX = "grid";		//gmlでの命名
	
	private		double	baseX;
	private		double	baseY;
	private		double	offsetX;
	private		double	offsetY;
	/**
	 * Assigned only by setUpForSave; stays null until then.
	 */
	private		String	idSelf;
	/**
	 * Set only by the parsing constructor; resolved to jpgisCellElement in initialize.
	 */
	private		String	idrefCell;
	private		JPGISCellElement	jpgisCellElement;
	private		Rect2d[]		rect2dCell;		//ディスプレイ用の矩形座標の配列
	//ディスプレイ用に保持している
	
	public JPGISRectifiedGrid(double baseX,double baseY,double offsetX,double offsetY){
		// No parent, so the grid starts with an empty cell element that callers fill through
		// addChildCell.
		super(false, false, null);
		this.baseX	= baseX;
		this.baseY	= baseY;
		this.offsetX	= offsetX;
		this.offsetY	= offsetY;
		this.jpgisCellElement	= new JPGISCellElement();
	}

	private JPGISRectifiedGrid(double baseX,double baseY,double offsetX,double offsetY,String idrefCell,JPGISFeature parent){
		super(false, false, parent);
		this.baseX	= baseX;
		this.baseY	= baseY;
		this.offsetX	= offsetX;
		this.offsetY	= offsetY;
		this.idrefCell	= idrefCell;
	}

	/**
	 * For a parsed grid, looks up the cell element by idref in idMap and initializes it, then asks
	 * it for one rectangle per cell built from the origin and offsets. If no rectangles come back,
	 * rect2dCell stays null and getBoundingBox later returns null.
	 */
	void initialize(HashMap idMap,HashMap elemMap){
		if(this.idrefCell != null){
			this.jpgisCellElement = (JPGISCellElement)idMap.get(this.idrefCell);
			if(jpgisCellElement != null)
				jpgisCellElement.initialize(idMap, elemMap);
			else
				Chk.wrt("JPGISRectifiedGrid::initialize null jpgisCellElement idrefCell=[" + idrefCell + "]");
		}
		if(this.jpgisCellElement != null){
			ArrayList<Rect2d> arrayList = new ArrayList<>(1000);
			jpgisCellElement.getRect2d(baseX,baseY,offsetX,offsetY,arrayList);
			if(!arrayList.isEmpty()){
				Object[] values = arrayList.toArray();
				this.rect2dCell = new Rect2d[values.length];
				System.arraycopy(values,0,rect2dCell,0,values.length);
			}else
				Chk.wrt("JPGISRectifiedGrid::initialize empty rect2d");
		}
	}

	/**
	 * Only delegates; with no cell element the call is logged and ignored.
	 */
	public void addChildCell(int nLon,int nLat,String coverage,String cat,String feature){
		if(this.jpgisCellElement == null){
			ErrorLog.println("JPGISRectifiedGrid::addChildCell null jpgisCellElement");
			return;
		}
		jpgisCellElement.addChildCell(nLon, nLat, coverage, cat, feature);
	}
	/**
	 * The counters are one-element arrays so each call advances a count shared across grids, e.g.
	 * gridCnt[0]=4 gives idSelf "grid5" and leaves 5 behind.
	 */
	public void setUpForSave(int[] gridCnt,int[] cellCnt,int[] elemCnt,int[] extCnt){
		idSelf = ID_PREFIX + (++gridCnt[0]);
		if(jpgisCellElement != null)
			jpgisCellElement.setUpForSave(cellCnt,elemCnt,extCnt);
	}
	/**
	 * Grows a box over every cell rectangle; Z has no data here, so minZ and maxZ are both fixed
	 * at -999.0.
	 */
	Rect3d getBoundingBox(){
		if(rect2dCell != null){
			Rect3d rect3d = new Rect3d();
			for(int nei=0;nei < rect2dCell.length;++nei)
				rect3d.expand(rect2dCell[nei]);
			rect3d.minZ	= -999.0;
			rect3d.maxZ	= -999.0;
			return rect3d;
		}
		Chk.wrt("JPGISRectifiedGrid::getBoundingBox null rect2dCell");
		return null;
	}
	public Rect2d[] getRect2dCell(){return this.rect2dCell;}
	public int getSceneType(){
		if(!is3D())
			return 16;
		return 15;
	}
	@Override
	public void storeState(Hashtable properties){
		//内作すること
		Chk.wrt("JPGISRectifiedGrid::storeState not yet implement");
	}

	@Override
	void setShiftDiplay(double dispShift){
		//内作すること
		Chk.wrt("JPGISRectifiedGrid::setShiftDiplay not yet implement");
	}
	@Override
	void draw2D(Rect2d rect2d,boolean bWithPtStr,boolean bOutline,double[][] viewMat,Graphics g){
		if(this.jpgisCellElement != null){
			Graphics2D g2d = (Graphics2D) g;
			this.jpgisCellElement.draw2D(rect2d, bWithPtStr, bOutline, viewMat, this.baseX, this.baseY, this.offsetX, this.offsetY, g2d);
		}
	}
	@Override
	public Point3d createReferPoint(){return new Point3d(this.baseX,this.baseY, -999.0);}
	@Override
	void	transformBL2XY(boolean forward,int zoneNo){
		//内作すること
		Chk.wrt("JPGISRectifiedGrid::transformBL2XY not yet implement");
	}
	//RectifiedGrid 採用のみ
	public static JPGISRectifiedGrid parseRectifiedGrid(Element elemRect,JPGISFeature parent){
		// NEGATIVE_INFINITY marks a value not found; any one still left at the end makes the parse
		// return null.
		double baseX	= Double.NEGATIVE_INFINITY;
		double baseY	= Double.NEGATIVE_INFINITY;
		double offsetX	= Double.NEGATIVE_INFINITY;
		double offsetY	= Double.NEGATIVE_INFINITY;
		String	idrefCell	= null;
		// Each part is looked up first by its spec tag, then by the short tag, and exactly one
		// match is required.
		NodeList subNodeList = elemRect.getElementsByTagName("JP_Grid.cell");		//spec書式
		if(subNodeList.getLength() == 0)subNodeList = elemRect.getElementsByTagName("cell");
		if(subNodeList.getLength() != 1){
			Chk.wrt("JPGISRectifiedGrid::parseCellElement value length=" + subNodeList.getLength());
			return null;
		}
		Element subElem = (Element)subNodeList.item(0);
		String attr = subElem.getAttribute("idref");
		if(attr != null && attr.length() > 0)
			idrefCell	= attr;
		subNodeList = elemRect.getElementsByTagName("DirectPosition.coordinate");		//spec書式
		if(subNodeList.getLength() == 0)subNodeList = elemRect.getElementsByTagName("coordinate");
		if(subNodeList.getLength() != 1){
			Chk.wrt("JPGISRectifiedGrid::parseCellElement coord length=" + subNodeList.getLength());
			return null;
		}
		subElem = (Element)subNodeList.item(0);
		double[] coord = XMLUtil.parseDouble(subElem);
		if(coord != null && coord.length >= 2){
			// The coordinate lists Y first, e.g. "35.5 139.25" gives baseY 35.5 and baseX 139.25;
			// writeToXml writes it back in the same order.
			baseX = coord[1];baseY = coord[0];
		}
		subNodeList = elemRect.getElementsByTagName("JP_RectifiedGrid.offsetVectors");	//spec書式
		if(subNodeList.getLength() == 0)	subNodeList = elemRect.getElementsByTagName("offsetVectors");
		if(subNodeList.getLength() != 1){
			Chk.wrt("JPGISRectifiedGrid::parseCellElement offset length=" + subNodeList.getLength());
			return null;
		}
		subElem = (Element)subNodeList.item(0);
		double[] offset = XMLUtil.parseDouble(subElem);
		// At least four values are needed, and only the second and third are used as offsetX and
		// offsetY, matching the "0.000 x y 0.000" form that writeToXml emits.
		if(offset != null && offset.length >= 4){
			offsetX = offset[1];offsetY = offset[2];
		}
		if(baseX == Double.NEGATIVE_INFINITY||baseY == Double.NEGATIVE_INFINITY||
			offsetX == Double.NEGATIVE_INFINITY||offsetY == Double.NEGATIVE_INFINITY || idrefCell == null){
			Chk.wrt("JPGISRectifiedGrid::parseCellElement return null");
			return null;
		}
		return new JPGISRectifiedGrid(baseX,baseY,offsetX,offsetY,idrefCell,parent);
	}
	public boolean writeToXml(String prefixGml,String gridEnvelopeId,String prefixJpgis,String crs,String tab,int nTab,PrintWriter dos){
		if(this.jpgisCellElement == null){
			ErrorLog.println("JPIGSRectifiedGrid::writeToXml null jpgisCellElement");
			return false;
		}
		// Writes the grid element, then the cell element after it at the same indent; the grid's
		// cell idref points at that cell element's own id.
		XMLUtil.printLineFeed(dos, tab,nTab+0, prefixJpgis + ":" + prefixGml + " id=\"" +  this.idSelf + "\"");
				XMLUtil.printLineFeed(dos, tab,nTab+1,"dimension"	+ ">" + "2"										+ "</" + "dimension");
				XMLUtil.printLineFeed(dos, tab,nTab+1,"axisNames"	+ ">" + "x" + " " + "y"							+ "</" + "axisNames");
				XMLUtil.printLineFeed(dos, tab,nTab+1,"rangeType"	+ " " + "idref" + "=" + "\"" + gridEnvelopeId	+ "\"/");
				XMLUtil.printLineFeed(dos, tab,nTab+1,"cell"		+ " " + "idref" + "=" + "\"" + this.jpgisCellElement.getIdSelf() + "\"/");
				XMLUtil.printLineFeed(dos, tab,nTab+1,"origin");
					XMLUtil.printLineFeed(dos, tab, nTab+2, crs + ":coordinate>" + Fmt.fmt(baseY,3) + " " + Fmt.fmt(baseX,3) + "</" + crs + ":coordinate");
				XMLUtil.printLineFeed(dos, tab,nTab+1, "/origin");
				XMLUtil.printLineFeed(dos, tab,nTab+1,"offsetVectors>" + "0.000 " + Fmt.fmt(this.offsetX,3) + " " + Fmt.fmt(this.offsetY,3) + " 0.000</offsetVectors");
			XMLUtil.printLineFeed(dos, tab,nTab+0, "/" + prefixJpgis + ":" + prefixGml);
		// A failure while writing the cell element makes the whole write return false.
		if(!this.jpgisCellElement.writeToXml(crs, tab, nTab+0, dos))
			return false;
		return true;
	}
	public		boolean	writeToShape(SHPData shpData){
		return this.jpgisCellElement.writeToShape(this.baseX,this.baseY,this.offsetX,this.offsetY,shpData);
	}
}
