/*
 * Holds one shape record: an ordered array of geometry parts (polyline rings or points) together
 * with their 2D bounding box, the owning SHPData and the record's row of DBF attributes. Attribute
 * reads and writes go to a private editable copy of the row when one exists, and otherwise to the
 * DBF row at index recordNumber-1. Parts are flagged deleted rather than removed, so most queries
 * skip deleted parts and decide the geometry kind from the first part alone. Polygon logic treats
 * rings with negative signed area as outer boundaries and rings with positive area as holes. For
 * undo, clones are stored in a Hashtable and later copied back, and the SHPData edit count is
 * adjusted in step.
 */
package ixdefen.file.shp;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import jp.co.welratro.file.geojson.GeojsonWriteUtil;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.TextPlacing;
import ixdefen.geometry.BaryCenter;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.AppOpt;
import ixdefen.util.AttrInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileColor;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * Implements Comparable over attribute values, StateEditable for undo snapshots, and the geometry
 * storage and polyline-processing interfaces used by callers elsewhere.
 */
public class SHPRecord implements Cloneable, Comparable,StateEditable,
	GeoStorable,PolylineProcessable{

	/**
	 * Values that multiPatchType holds, one entry per part; this class only stores them and hands
	 * them back through getMultiPatchType.
	 */
	public static final int SHP_MULTI_PATCH_0_TRIANGLE_STRIP  = 0;
	public static final int SHP_MULTI_PATCH_1_TRIANGLE_FAN    = 1;
	public static final int SHP_MULTI_PATCH_2_OUTER_RING      = 2;
	public static final int SHP_MULTI_PATCH_3_INNER_RING      = 3;
	public static final int SHP_MULTI_PATCH_4_START_RING      = 4;
	public static final int SHP_MULTI_PATCH_5_RING            = 5;

	/**
	 * Bit masks packed into the flags byte. Each setter changes only its own bit, so with flags=3
	 * clearing process-done leaves 2 and isChanged stays true.
	 */
	private static final byte FLAGS_IS_PROCESS_DONE = 1;
	private static final byte FLAGS_IS_CHANGED = 2;

	private int recordNumber;
	/**
	 * 2D extent of the parts. resetBoundingBox rebuilds it after geometry edits, and the
	 * intersection, inside and on-line tests use it as a quick reject before scanning parts.
	 */
	private Rect2d boundingBox;
	
	//MultiPatchの型
	//MultiPatch->shpElemは複数のSHPPolyline
	private int multiPatchType[];

	//多角形の場合は先頭が外側
	//線分、点の場合は複数あることがある。
	private SHPElem shpElems[];

	/**
	 * Editable copy of this record's DBF row. While it is null, every attribute getter and setter
	 * goes to the DBF row at recordNumber-1 instead.
	 */
	private String[] attributes;
	private SHPData shpData;
	
	/**
	 * Per-record draw colours: colorDraw0 for normal drawing, colorDraw1 (derived as its
	 * complement) when selected, and color3fDraw for 3D. All stay null until a colour is assigned.
	 */
	private Color colorDraw0;
	private Color colorDraw1;
	private Color3f color3fDraw;
	
	/**
	 * Label text and its anchor. setDrawString keeps them both set or both null, and draw2D draws
	 * the label only when both are present.
	 */
	private String drawString;
	private Point2d drawPoint;

	/**
	 * Scratch object set by callers. draw2D draws it when it is a Polyline3d and the option key
	 * type matches; clearTemporary resets it.
	 */
	private Object temporary;

	protected byte flags;

	/**
	 * Shared base for the reading constructors. Record numbers are 1-based because attribute
	 * lookups subtract one, so a number of zero or less is logged as unexpected.
	 */
	private SHPRecord(int recNum,
		double minX,double minY,double maxX,double maxY,
		SHPData shpData){
		this.recordNumber=recNum;
		this.boundingBox=new Rect2d(minX,minY,maxX,maxY);
		this.shpData=shpData;
		if(recNum<=0)Chk.wrt("SHPRecord::SHPRecord recordNumber="+recNum);
	}

	/**
	 * Builds a polyline or polygon record, wrapping each Polyline3d in an SHPPolyline owned by
	 * this record and passing on the coordinate flags. On a null or empty array it logs and
	 * returns early, leaving shpElems null. The multipatch type array is kept only when one is
	 * given.
	 */
	SHPRecord(int recordNum,
				Polyline3d[] polyl,
				double minX,double minY,double maxX,double maxY,
				int[] multiPatchType,
				boolean isDoubleCoord,boolean regard3dType,
				SHPData shpData
		){
		this(recordNum,
			minX,minY,maxX,maxY,
			shpData
		);

		if(polyl==null || polyl.length==0){
			ErrorLog.println("SHPRecord::SHPRecord null polyline3d");
			return;
		}
		int numbPolyl=polyl.length;
		shpElems=new SHPPolyline[numbPolyl];
		for(int i=0;i<numbPolyl;i++){
			shpElems[i]=new SHPPolyline(
				polyl[i],isDoubleCoord,regard3dType,
				this
			);
		}
		if(multiPatchType!=null){
			this.multiPatchType=multiPatchType;
		}
	}
	
	//POINT
	SHPRecord(int recNum,
				double x,double y,double z,double m,
				boolean isDoubleCoord,boolean regard3dType,
				SHPData shpData
		){
		// The bounding box collapses onto the single point, with minX=maxX=x and minY=maxY=y.
		this(recNum,
			x,y,x,y,
			shpData
		);
		shpElems=new SHPPoint[1];
		shpElems[0]=new SHPPoint(
			x,y,z,m,
			isDoubleCoord,regard3dType,
			this
		);
	}
	
	//MultiPoint
	SHPRecord(int recNum,
				double minX,double minY,double maxX,double maxY,
				double[] x,double[] y,double[] z,
				boolean is3DShapeFile,boolean regard3dType,
				SHPData shpData
		){
		this(recNum,
			minX,minY,maxX,maxY,
			shpData
		);
		// The y and z arrays must be at least as long as x; one SHPPoint is made per index, and no
		// measure value is passed.
		shpElems=new SHPPoint[x.length];
		for(int i=0;i<x.length;i++){
			shpElems[i]=new SHPPoint(
				x[i], y[i], z[i],
				is3DShapeFile,regard3dType,
				this
			);
		}
	}
	
	
	/**
	 * Builds a new record around one part taken from another record, copying the source's
	 * attribute array element by element and sharing its SHPData. The record number is set to 0,
	 * so attribute reads here go through the copied array when the source had one. The part is
	 * re-owned by the new record via setShpRecord.
	 */
	public SHPRecord(SHPRecord otherShpRecord,SHPElem shpElem){
		this.recordNumber=0;
		// The box is derived from the part's own coordinates; for an unknown kind it falls back to
		// a clone of the source record's box.
		if(shpElem instanceof SHPPolyline){
			this.boundingBox=new Rect2d();
			((SHPPolyline)shpElem).getPolyline3d().getRectangle(this.boundingBox);
		}else if(shpElem instanceof SHPPoint){
			SHPPoint point=(SHPPoint)shpElem;
			this.boundingBox=new Rect2d(
				point.getCoordX(),point.getCoordY(),
				point.getCoordX(),point.getCoordY()
			);
		}else{
			Chk.wrt("SHPRecord::SHPRecord unknown elem");
			this.boundingBox=(Rect2d)otherShpRecord.boundingBox.clone();
		}
		this.shpElems=new SHPElem[1];
		this.shpElems[0]=shpElem;
		shpElem.setShpRecord(this);
		if(otherShpRecord.attributes!=null){
			attributes=new String[otherShpRecord.attributes.length];
			for(int i=0;i<otherShpRecord.attributes.length;i++){
				attributes[i]=otherShpRecord.attributes[i];
			}
		}else{
			attributes=null;
		}
		this.shpData=otherShpRecord.shpData;
	}
	
	/**
	 * Same as the single-part constructor but for several parts. The kind is read from shpElem[0]
	 * and every part is then cast to that kind, so all parts must match the first; the array must
	 * not be empty. The box is grown part by part from an empty Rect2d.
	 */
	public SHPRecord(SHPRecord otherShpRecord,SHPElem[] shpElem){
		this.recordNumber=0;
		if(shpElem[0] instanceof SHPPolyline){
			this.boundingBox=new Rect2d();
			for(int i=0;i<shpElem.length;i++){
				Polyline3d polyl=((SHPPolyline)shpElem[i]).getPolyline3d();
				boundingBox.expand(polyl);
			}
		}else if(shpElem[0] instanceof SHPPoint){
			this.boundingBox=new Rect2d();
			for(int i=0;i<shpElem.length;i++){
				SHPPoint point=(SHPPoint)shpElem[i];
				boundingBox.expand(point.getCoordX(),point.getCoordY());
			}
		}else{
			Chk.wrt("SHPRecord::SHPRecord unknown elem");
			this.boundingBox=(Rect2d)otherShpRecord.boundingBox.clone();
		}
		this.shpElems=new SHPElem[shpElem.length];
		for(int i=0;i<shpElem.length;i++){
			this.shpElems[i]=shpElem[i];
			this.shpElems[i].setShpRecord(this);
		}
		if(otherShpRecord.attributes!=null){
			attributes=new String[otherShpRecord.attributes.length];
			for(int i=0;i<otherShpRecord.attributes.length;i++){
				attributes[i]=otherShpRecord.attributes[i];
			}
		}else{
			attributes=null;
		}
		this.shpData=otherShpRecord.shpData;
	}
	
	/**
	 * Creates a record with attributes and an empty box but no parts, recordNumber 0; addElement
	 * or addPolyline fill it in and rebuild the box.
	 */
	public SHPRecord(String[] attr,SHPData shpData){
		this.attributes=attr;
		this.shpData=shpData;
		this.boundingBox=new Rect2d();
	}
	
	/**
	 * Deep copy used for undo snapshots. The box and each part are cloned, and each cloned part is
	 * re-owned by the copy so it points back to the copy rather than to this record. SHPData and
	 * colours are shared references; the label, anchor, temporary object and multipatch types keep
	 * the references Object.clone copied.
	 */
	public Object clone(){
		try{
			SHPRecord other=(SHPRecord)super.clone();
			other.recordNumber=this.recordNumber;
			other.boundingBox=(Rect2d)this.boundingBox.clone();
			other.shpElems=new SHPElem[this.shpElems.length];
			for(int i=0;i<this.shpElems.length;i++){
				other.shpElems[i]=(SHPElem)this.shpElems[i].clone();
				other.shpElems[i].setShpRecord(other);
			}
			if(attributes!=null){
				other.attributes=new String[this.attributes.length];
				for(int i=0;i<this.attributes.length;i++){
					other.attributes[i]=this.attributes[i];
				}
			}else{
				other.attributes=null;
			}
			other.shpData=this.shpData;
			other.colorDraw0=colorDraw0;
			other.colorDraw1=colorDraw1;
			other.color3fDraw=color3fDraw;
			other.flags=flags;
			return other;
		}catch(CloneNotSupportedException e){
			throw new InternalError();
		}
	}
	
	/**
	 * Like clone, but each part is copied through its cloneData method. shpData is not reassigned
	 * here, so the copy keeps the reference Object.clone gave it.
	 */
	public Object cloneData(){
		try{
			SHPRecord clone=(SHPRecord)super.clone();
			clone.recordNumber=this.recordNumber;
			clone.boundingBox=(Rect2d)this.boundingBox.clone();
			clone.shpElems=new SHPElem[this.shpElems.length];
			for(int i=0;i<this.shpElems.length;i++){
				clone.shpElems[i]=(SHPElem)this.shpElems[i].cloneData();
				clone.shpElems[i].setShpRecord(clone);
			}
			if(attributes!=null){
				clone.attributes=new String[this.attributes.length];
				for(int i=0;i<this.attributes.length;i++){
					clone.attributes[i]=this.attributes[i];
				}
			}else{
				clone.attributes=null;
			}
			clone.colorDraw0=colorDraw0;
			clone.colorDraw1=colorDraw1;
			clone.color3fDraw=color3fDraw;
			clone.flags=flags;
			return clone;
		}catch(CloneNotSupportedException e){
			throw new InternalError();
		}
	}
	
	/**
	 * Turns a PolygonOutside, an outer ring with its inner rings, into a new record that borrows
	 * this record's attributes and SHPData. Both outer and inner rings are reversed before
	 * wrapping, and every ring uses the coordinate flag derived from the outer ring: a defined
	 * elevation means 3D coordinates. The parts are made with no owner; the array constructor then
	 * assigns the new record as owner.
	 */
	public SHPRecord createShpRecord(PolygonOutside polyOutside){
			int numbInside=polyOutside.getInsideSize();
			SHPPolyline[] polyl=new SHPPolyline[1+numbInside];

			Polyline3d outside=polyOutside.createPolyline3d();
			outside.reverse();
			boolean isDoubleCoord=!outside.isUndefElevation();
			polyl[0]=new SHPPolyline(outside,isDoubleCoord,true,null);
			if(numbInside>0){
				for(int i=0;i<numbInside;i++){
					Polyline3d inside=polyOutside.createInsidePolyline3d(i);
					inside.reverse();
					polyl[1+i]=new SHPPolyline(inside,isDoubleCoord,true,null);
				}
			}
			return new SHPRecord(this,polyl);
	}
	
	/**
	 * Saves a clone of this record the first time it is stored into a given table.
	 */
	public void storeState(Hashtable hashTable) {
		if(attributes==null)ErrorLog.println("SHPRecord::storeState null attributes");
		
		// Already stored for this edit, so the earliest snapshot is kept and the edit count is
		// raised only once per record per table.
		if(hashTable.containsKey(this)){
		}else{
			hashTable.put(this,this.clone());
			shpData.incrementEditCount();
		}
	}

	/**
	 * Looks up the snapshot keyed by this record; a missing key yields null, which the overload
	 * logs and ignores.
	 */
	public void restoreState(Hashtable hashTable){
		Object obj=hashTable.get(this);
		this.restoreState(obj);
	}

	/**
	 * Copies every geometry, attribute, colour and flag field back from the snapshot, cloning the
	 * snapshot's parts and re-owning the clones, so this record never takes the snapshot's part
	 * objects.
	 */
	public void restoreState(Object obj){
		if(obj==null){
			ErrorLog.println("SHPRecord::restoreState null this object");
			return;
		}
		if(!(obj instanceof SHPRecord)){
			ErrorLog.println("SHPRecord::restoreState not SHPRecord");
			return;
		}
		SHPRecord shpRecord=(SHPRecord)obj;
		
		this.recordNumber=shpRecord.recordNumber;
		this.boundingBox=(Rect2d)shpRecord.boundingBox.clone();
		this.shpElems=new SHPElem[shpRecord.shpElems.length];
		for(int i=0;i<shpRecord.shpElems.length;i++){
			this.shpElems[i]=(SHPElem)shpRecord.shpElems[i].clone();
			this.shpElems[i].setShpRecord(this);
		}
		if(shpRecord.attributes!=null){
			attributes=new String[shpRecord.attributes.length];
			for(int i=0;i<shpRecord.attributes.length;i++){
				attributes[i]=shpRecord.attributes[i];
			}
		}else{
			attributes=null;
		}
		this.shpData=shpRecord.shpData;
		this.colorDraw0=shpRecord.colorDraw0;
		this.colorDraw1=shpRecord.colorDraw1;
		this.color3fDraw=shpRecord.color3fDraw;
		this.flags=shpRecord.flags;

		// Undo lowers the SHPData edit count and redo raises it, mirroring the increment made in
		// storeState.
		if(GeoUndoManager.isProcessUndo()){
			shpData.decrementEditCount();
		}else{
			shpData.incrementEditCount();
		}
	}

	/**
	 * Drops geometry and attributes. Many methods dereference boundingBox or shpElems without a
	 * check, so the record must not be queried afterwards.
	 */
	void delete(){
		shpElems=null;
		boundingBox=null;
		attributes=null;
	}
	
	/**
	 * Removes one column from the edit copy through Util.deleteIndex, keeping it aligned with the
	 * DBF fields. Without a copy it does nothing; an out-of-range index is logged and ignored.
	 */
	void deleteAttrbute(int fieldIndex){
		if(attributes==null){
			return;
		}
		if(fieldIndex<0 || attributes.length<=fieldIndex){
			ErrorLog.println("SHPRecord::deleteAttrbute column="+fieldIndex);
			return;
		}
		attributes=Util.deleteIndex(attributes,fieldIndex);
	}

	
	public final boolean isProcessDone(){
		return (flags&FLAGS_IS_PROCESS_DONE)!=0;
	}
	public void setProcessDone(boolean flag){
		if(flag){
			flags|=FLAGS_IS_PROCESS_DONE;
		}else{
			flags&=(~FLAGS_IS_PROCESS_DONE);
		}
	}
	
	public final boolean isChanged(){
		return (flags&FLAGS_IS_CHANGED)!=0;
	}
	public void setChanged(boolean flag){
		if(flag){
			flags|=FLAGS_IS_CHANGED;
		}else{
			flags&=(~FLAGS_IS_CHANGED);
		}
	}
	
	
	/**
	 * Appends a part by copying into an array one longer, takes ownership of the part, and
	 * rebuilds the bounding box. Adding n parts one at a time therefore rebuilds the box n times.
	 */
	public void addElement(SHPElem shpElem){
		if(shpElems!=null){
			int shpElemSize=shpElems.length;
			SHPElem[] shpElemsNew=new SHPElem[shpElemSize+1];
			for(int i=0;i<shpElemSize;i++){
				shpElemsNew[i]=shpElems[i];
			}
			shpElemsNew[shpElemSize]=shpElem;
			shpElems=shpElemsNew;
		}else{
			shpElems=new SHPElem[1];
			shpElems[0]=shpElem;
		}
		shpElem.setShpRecord(this);
		resetBoundingBox();
	}
	
	public void addPolyline(PolygonOutside[] pOut){
		if(pOut==null)return;

		for(int i=0;i<pOut.length;i++){
			addPolyline(pOut[i]);
		}
	}
	/**
	 * Adds the outer ring reversed and then each inner ring as produced, all as 2D parts with
	 * isDoubleCoord false. Unlike createShpRecord, the inner rings are not reversed here.
	 */
	public void addPolyline(PolygonOutside pOut){
		Polyline3d outside=pOut.createPolyline3d();
		outside.reverse();
		SHPPolyline shpPolyl=new SHPPolyline(outside,false,true,this);
		addElement(shpPolyl);

		int numbInside=pOut.getInsideSize();
		if(numbInside>0){
			for(int i=0;i<numbInside;i++){
				Polyline3d inside=pOut.createInsidePolyline3d(i);
				shpPolyl=new SHPPolyline(inside,false,true,this);
				addElement(shpPolyl);
			}
		}
	}
	
	/**
	 * Wraps the polyline as a 2D part owned by this record and appends it through addElement,
	 * which also rebuilds the box.
	 */
	public void addPolyline(Polyline3d polyl,Object obj){
		SHPPolyline shpPolyl=new SHPPolyline(polyl,false,true,this);
		addElement(shpPolyl);
	}


	////////////////////////////////////////////////////////////////////////////
	// get関連
	////////////////////////////////////////////////////////////////////////////
	
	public SHPElem[] getShpElems(){
		return shpElems;
	}
	
	/**
	 * Counts parts not flagged deleted; a record without parts counts 0.
	 */
	public int getShpElemsSizeAlive(){
		if(shpElems==null)return 0;
		
		int count=0;
		for(int i=0;i<shpElems.length;i++){
			if(!shpElems[i].isDeleted())count++;
		}
		return count;
	}
	
	//削除されていないものを返す get
	public SHPElem[] getShpElemsAlive(){
		// Returns null, not an empty array, both when there are no parts and when every part is
		// deleted; callers must check for null.
		if(shpElems==null)return null;

		int shpElemsSize=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			shpElemsSize++;
		}
		if(shpElemsSize==0)	return null;
		
		SHPElem[] shpElemsAlive=new SHPElem[shpElemsSize];
		int ii=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			shpElemsAlive[ii++]=shpElems[i];
		}
		return shpElemsAlive;
	}
	
	//削除されていないものを返す get
	public SHPPolyline[] getShpPolylineAlive(){
		// Same scan as getShpElemsAlive but keeps only polyline parts, so a point record yields
		// null.
		if(shpElems==null)return null;

		int shpPolylineSize=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			if(!(shpElems[i] instanceof SHPPolyline))continue;
			shpPolylineSize++;
		}
		if(shpPolylineSize==0)	return null;
		
		SHPPolyline[] shpPolylineAlive=new SHPPolyline[shpPolylineSize];
		int ii=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			if(!(shpElems[i] instanceof SHPPolyline))continue;
			shpPolylineAlive[ii++]=(SHPPolyline)shpElems[i];
		}
		return shpPolylineAlive;
	}
	/**
	 * Appends alive polylines to the caller's list and returns how many were added; the list is
	 * not cleared first, so counts from earlier calls are not included in the result.
	 */
	public int getShpPolylineAlive(ArrayList shpPolylineList){
		if(shpElems==null)return 0;

		int count=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			if(!(shpElems[i] instanceof SHPPolyline))continue;
			
			shpPolylineList.add(shpElems[i]);
			count++;
		}
		return count;
	}
	/**
	 * Point-only counterpart of getShpPolylineAlive; polyline parts are skipped.
	 */
	public SHPPoint[] getShpPointAlive(){
		if(shpElems==null)return null;

		int shpPointSize=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			if(!(shpElems[i] instanceof SHPPoint))continue;
			shpPointSize++;
		}
		if(shpPointSize==0)	return null;
		
		SHPPoint[] shpPointAlive=new SHPPoint[shpPointSize];
		int ii=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			if(!(shpElems[i] instanceof SHPPoint))continue;
			shpPointAlive[ii++]=(SHPPoint)shpElems[i];
		}
		return shpPointAlive;
	}

	/**
	 * Whether to forward at all is decided from the first part alone, deleted or not; each alive
	 * part is then cast to SHPPolyline and forwards its own polyline.
	 */
	public final void sendPolylineToProcessor(PolylineProcessable processable){
		if(!(shpElems[0] instanceof SHPPolyline)){
			return;
		}
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			((SHPPolyline)shpElems[i]).sendPolylineToProcessor(processable);
		}
	}
	
	
	/**
	 * Same pattern as sendPolylineToProcessor, but each part sends its route polyline instead.
	 */
	public final void sendRoutePolylineToProcessor(PolylineProcessable processable){
		if(!(shpElems[0] instanceof SHPPolyline)){
			return;
		}
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			((SHPPolyline)shpElems[i]).sendRoutePolylineToProcessor(processable);
		}
	}


	/**
	 * Prints only the indentation for this record.
	 */
	public final void dump(java.io.PrintStream ps,int indent){
		Util.printIndent(ps,indent);
	}

	/**
	 * Fills rect from the parts without consulting boundingBox: the first polyline sets it and
	 * later ones only enlarge it. Deleted parts are included. When the first part is neither kind,
	 * rect is left untouched.
	 */
	public void getRectangle(Rect2d rect){
		if(shpElems[0] instanceof SHPPolyline){
			((SHPPolyline)shpElems[0]).getRectangle(rect);
			for(int i=1;i<shpElems.length;i++){
				SHPPolyline polyline=(SHPPolyline)shpElems[i];
				rect.expand(polyline.getCount(),polyline.getX(),polyline.getY());
			}
		}else if(shpElems[0] instanceof SHPPoint){
			SHPPoint point=(SHPPoint)shpElems[0];
			rect.minX=point.getCoordX();
			rect.minY=point.getCoordY();
			rect.maxX=point.getCoordX();
			rect.maxY=point.getCoordY();
			for(int i=1;i<shpElems.length;i++){
				point=(SHPPoint)shpElems[i];
				rect.expand(point.getCoordX(),point.getCoordY());
			}
		}else{
		}
	}
	
	//3次元のBoundingBox
	public void expandBox(Rect3d bbox,boolean consider3D){
		// Enlarges bbox by every part, deleted ones included; consider3D is passed straight
		// through to Rect3d.expand.
		if(shpElems==null)return;
		
		if(shpElems[0] instanceof SHPPolyline){
			for(int i=0;i<shpElems.length;i++){
				SHPPolyline polyline=(SHPPolyline)shpElems[i];
				bbox.expand(polyline.getCount(),
						polyline.getX(),polyline.getY(),polyline.getZ(),
						consider3D
				);
			}
		}else if(shpElems[0] instanceof SHPPoint){
			for(int i=0;i<shpElems.length;i++){
				SHPPoint point=(SHPPoint)shpElems[i];
				bbox.expand(
					point.getCoordX(),point.getCoordY(),point.getCoordZ(),
					consider3D
				);
			}
		}else{
		}
	}

	public final boolean isIntersect(double minX,double minY,double maxX,double maxY){
		return boundingBox.isIntersect(minX,minY,maxX,maxY);
	}
	/**
	 * Display shifts move parts up or down, so the box's y range is widened before testing.
	 * Positive shifts raise maxY and negative ones lower minY, and the largest of each wins.
	 * Example: box y 0..10 with part shifts +3 and −2 is tested as y −2..13 against the query
	 * rectangle.
	 */
	public final boolean isIntersectShift(double minX,double minY,double maxX,double maxY){
		boolean hasShift=false;
		for(int i=0;i<this.shpElems.length;i++){
			if(shpElems[i].getUpShift()!=0)hasShift=true;
		}
		if(!hasShift){
			return boundingBox.isIntersect(minX,minY,maxX,maxY);
		}else{
			
			double shiftMinY =boundingBox.minY;
			double shiftMaxY =boundingBox.maxY;
			
			for(int i=0;i<this.shpElems.length;i++){
				double elemShift=shpElems[i].getUpShift();
				if(elemShift>0){
					double yMax=boundingBox.maxY+elemShift;
					if(yMax>shiftMaxY)shiftMaxY =yMax;
				}else if(elemShift<0){
					double yMin=boundingBox.minY+elemShift;
					if(yMin<shiftMinY )shiftMinY =yMin;
				}
			}
			return Rect2d.isIntersect(
				boundingBox.minX, shiftMinY , boundingBox.maxX, shiftMaxY ,
				minX,minY,maxX,maxY
			);
		}
	}

	public final SHPData getShpData(){
		return shpData;
	}
	
	public final void setShpData(SHPData shpData){
		this.shpData=shpData;
	}
	
	/**
	 * Null when the record has no SHPData; every attribute accessor below uses this as its first
	 * guard.
	 */
	public final DBFData getDbfData(){
		if(shpData==null)return null;
		return shpData.getDbfData();
	}

	public final int getRecordNumber(){
		return recordNumber;
	}
	
	public final void setRecordNumber(int recordNumber){
		this.recordNumber=recordNumber;
	}

	/**
	 * Switching on copies the DBF row at recordNumber-1 into attributes, so later edits go to the
	 * copy; switching off drops the copy, after which reads and writes go to the DBF row again.
	 * When there is no DBF, enabling leaves attributes as they were. shpData must be non-null when
	 * enabling. Every part receives the same flag.
	 */
	public void setEditable(boolean isEditable){
		if(isEditable==true){
			DBFData dbfData=shpData.getDbfData();
			if(dbfData!=null){
				attributes=dbfData.getFieldCopy(recordNumber-1);
			}
		}else{
			attributes=null;
		}
		
		for(int i=0;i<this.shpElems.length;i++){
			shpElems[i].setEditable(isEditable);
		}
	}

	//////////////////////////////////////////////////////////////////////
	//
	//	SHP座標桁数削減
	//
	//////////////////////////////////////////////////////////////////////
	
	public final void roundDecimalPlace(double roundFine){
		// Only polyline records are rounded, decided by the first part; deleted parts are rounded
		// as well.
		if(!(shpElems[0] instanceof SHPPolyline)){
			return;
		}
		for(int i=0;i<shpElems.length;i++){
			((SHPPolyline)shpElems[i]).roundDecimalPlace(roundFine);
		}
	}

	/**
	 * Returns the part's position among alive parts only. Example: parts [alive, deleted, target]
	 * give 1. A part not owned by this record is logged and yields 0.
	 */
	final int getPartIndex(SHPElem shpElem){
		int index=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i]==shpElem)return index;
			if(!shpElems[i].isDeleted())index++;
		}
		Chk.wrt("SHPRecord::getPartIndex not match shpElems.length="+shpElems.length+" count="+index);
		return 0;
	}
	
	final int getPartCount(){
		int count=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			count++;
		}
		return count;
	}
	public String getShapeTypeName(boolean is3D){
		return shpData.getShapeTypeName(is3D);
	}

	/**
	 * Clears the shift on every part, deleted ones included.
	 */
	void clearUpShift(){
		for(int i=0;i<shpElems.length;i++){
			shpElems[i].clearUpShift();
		}
	}


	////////////////////////////////////////////////////////////////////////////
	// DBF関連
	////////////////////////////////////////////////////////////////////////////
	//属性項目の名前の存在確認
	public final boolean hasFieldName(String fieldName){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return false;
		return dbfData.hasFieldName(fieldName);
	}
	
	public String[] getFieldNames(){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return null;
		return dbfData.getFieldNames();
	}
	
	/**
	 * Returns the edit array itself when one exists, not a copy, so writes into the result change
	 * this record.
	 */
	public String[] getFieldValues(){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return null;
		
		if(attributes!=null){
			return attributes;
		}else{
			return dbfData.getFieldValues(recordNumber-1);
		}
	}
	
	/**
	 * Empty string when there is no DBF; otherwise the message is built from the edit copy or the
	 * DBF row.
	 */
	public String getAttributeMessage(){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return "";
		if(attributes!=null){
			return DBFData.getAttributeMessage(attributes);
		}else{
			return dbfData.getAttributeMessage(recordNumber-1);
		}
	}

	/**
	 * Same as getAttributeString but gives an empty string in place of null.
	 */
	public String getAttributeStringNotNull(String fieldName){
		String value=getAttributeString(fieldName);
		if(value!=null){
			return value;
		}else{
			return "";
		}
	}
	/**
	 * Resolves the name to a column, then reads from the edit copy or from the DBF row. An unknown
	 * name and a missing DBF both yield an empty string, the unknown name also being logged.
	 */
	public String getAttributeString(String fieldName){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return "";
		int fieldIndex=dbfData.getColumnIndex(fieldName);
		if(fieldIndex<0){
			Chk.wrt("SHPRecord::getAttributeString no index filedName=["+fieldName+"]");
			return "";
		}
		if(attributes!=null){
			return DBFData.getAttributeString(attributes,fieldIndex);
		}else{
			return dbfData.getAttributeString(recordNumber-1,fieldIndex);
		}
	}
	public String getAttributeString(int fieldIndex){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return "";
		if(attributes!=null){
			return DBFData.getAttributeString(attributes,fieldIndex);
		}else{
			return dbfData.getAttributeString(recordNumber-1,fieldIndex);
		}
	}
	/**
	 * Returns 0 when there is no DBF, which cannot be told apart from a stored zero.
	 */
	public double getAttributeDouble(int fieldIndex){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return 0;
		if(attributes!=null){
			return DBFData.getAttributeDouble(attributes,fieldIndex);
		}else{
			return dbfData.getAttributeDouble(recordNumber-1,fieldIndex);
		}
	}
	public double getAttributeDouble(String fieldName){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return 0;
		int fieldIndex=dbfData.getColumnIndex(fieldName);
		if(fieldIndex<0){
			Chk.wrt("SHPRecord::getAttributeDouble no index filedName=["+fieldName+"]");
			return 0;
		}
		if(attributes!=null){
			return DBFData.getAttributeDouble(attributes,fieldIndex);
		}else{
			return dbfData.getAttributeDouble(recordNumber-1,fieldIndex);
		}
	}
	
	/**
	 * Unknown field names are logged and read as 0.
	 */
	public int getAttributeInt(String fieldName){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return 0;
		int fieldIndex=dbfData.getColumnIndex(fieldName);
		if(fieldIndex<0){
			Chk.wrt("SHPRecord::getAttributeInt no index filedName=["+fieldName+"]");
			return 0;
		}
		if(attributes!=null){
			return DBFData.getAttributeInt(attributes,fieldIndex);
		}else{
			return dbfData.getAttributeInt(recordNumber-1,fieldIndex);
		}
	}
	public int getAttributeInt(int fieldIndex){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return 0;

		if(attributes!=null){
			return DBFData.getAttributeInt(attributes,fieldIndex);
		}else{
			return dbfData.getAttributeInt(recordNumber-1,fieldIndex);
		}
	}
	/**
	 * When writing into the edit copy, the field's decimal length and type are fetched from the
	 * DBF and passed along, so the stored text follows the column format.
	 */
	public boolean setAttributeDouble(int fieldIndex,double value){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return false;
		if(attributes!=null){
			int decimal=dbfData.getDecimalLength(fieldIndex);
			char type=dbfData.getFieldType(fieldIndex);
			return DBFData.setAttributeDouble(attributes,fieldIndex,value,decimal,type);
		}else{
			return dbfData.setAttributeDouble(recordNumber-1,fieldIndex,value);
		}
	}
	public boolean setAttributeDouble(String fieldName,double value){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return false;
		int fieldIndex=dbfData.getColumnIndex(fieldName);
		if(fieldIndex<0){
			ErrorLog.println("SHPRecord::setAttributeDouble fieldName=["+fieldName+"]");
			return false;
		}

		if(attributes!=null){
			int decimal=dbfData.getDecimalLength(fieldIndex);
			char type=dbfData.getFieldType(fieldIndex);
			return DBFData.setAttributeDouble(attributes,fieldIndex,value,decimal,type);
		}else{
			return dbfData.setAttributeDouble(recordNumber-1,fieldIndex,value);
		}
	}
	
	public boolean setAttributeInt(int fieldIndex,int value){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return false;
		if(attributes!=null){
			return DBFData.setAttributeInt(attributes,fieldIndex,value);
		}else{
			return dbfData.setAttributeInt(recordNumber-1,fieldIndex,value);
		}
	}
	
	/**
	 * Returns false for a missing DBF or unknown field, logging the field and value; otherwise the
	 * result of the underlying write.
	 */
	public boolean setAttributeInt(String fieldName,int value){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return false;
		int fieldIndex=dbfData.getColumnIndex(fieldName);
		if(fieldIndex<0){
			ErrorLog.println("SHPRecord::setAttributeInt no field fieldName=["+fieldName+"] value="+value);
			return false;
		}

		if(attributes!=null){
			return DBFData.setAttributeInt(attributes,fieldIndex,value);
		}else{
			return dbfData.setAttributeInt(recordNumber-1,fieldIndex,value);
		}
	}
	
	public boolean setAttributeString(int fieldIndex,String value){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return false;
		if(attributes!=null){
			return DBFData.setAttributeString(attributes,fieldIndex,value);
		}else{
			return dbfData.setAttributeString(recordNumber-1,fieldIndex,value);
		}
	}
	
	public boolean setAttributeString(String fieldName,String value){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return false;
		int fieldIndex=dbfData.getColumnIndex(fieldName);
		if(fieldIndex<0){
			ErrorLog.println("SHPRecord::setAttributeString fieldName=["+fieldName+"]");
			return false;
		}

		if(attributes!=null){
			return DBFData.setAttributeString(attributes,fieldIndex,value);
		}else{
			return dbfData.setAttributeString(recordNumber-1,fieldIndex,value);
		}
	}
	
	/**
	 * Passes the raw text and the reporter through; when writing into the edit copy, the DBF is
	 * passed too so the helper has the field definitions.
	 */
	public boolean setAttributeMisc(int fieldIndex,String value,Reportable report){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return false;
		if(attributes!=null){
			return DBFData.setAttributeMisc(attributes,fieldIndex,value,dbfData,report);
		}else{
			return dbfData.setAttributeMisc(recordNumber-1,fieldIndex,value,report);
		}
	}
	/**
	 * An unknown field is reported as a warning to the reporter when one is given, and only logged
	 * otherwise; either way false is returned.
	 */
	public boolean setAttributeMisc(String fieldName,String value,Reportable report){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return false;
		int fieldIndex=dbfData.getColumnIndex(fieldName);
		if(fieldIndex<0){
			if(report!=null){
				report.report(Reportable.WARNING,getShpData().getFileName()+"に属性["+fieldName+"]はありません");
			}else{
				ErrorLog.println("SHPRecord::setAttributeMisc fieldName=["+fieldName+"]");
			}
			return false;
		}

		if(attributes!=null){
			return DBFData.setAttributeMisc(attributes,fieldIndex,value,dbfData,report);
		}else{
			return dbfData.setAttributeMisc(recordNumber-1,fieldIndex,value,report);
		}
	}
	
	/**
	 * Clears a value by writing an empty string through the same copy-or-row routing as the other
	 * setters.
	 */
	public boolean setAttributeEmpty(String fieldName){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return false;
		int fieldIndex=dbfData.getColumnIndex(fieldName);
		if(fieldIndex<0){
			ErrorLog.println("SHPRecord::setAttributeEmpty fieldName=["+fieldName+"]");
			return false;
		}

		if(attributes!=null){
			return DBFData.setAttributeString(attributes,fieldIndex,"");
		}else{
			return dbfData.setAttributeString(recordNumber-1,fieldIndex,"");
		}
	}

	/**
	 * With an edit copy, the static helper receives the field names, the copy and the 1-based
	 * record number; without one, the DBF instance method takes the 0-based row index
	 * recordNumber-1.
	 */
	public AttrInfo getAttrInfo(SHPCode2Name shpCode2Name){
		SHPData shpData=getShpData();
		if(shpData==null)return null;//即戻り
		DBFData dbfData=getDbfData();
		if(dbfData==null)return null;

		AttrInfo is4Info;
		if(attributes!=null){
			String[] fieldNames=dbfData.getFieldNames();
			is4Info=DBFData.getAttrInfo(this,fieldNames,
				attributes,
				recordNumber,
				shpData.getFeatureTypeCode(),
				shpCode2Name
			);
		}else{
			is4Info=dbfData.getAttrInfo(this,recordNumber-1,
				shpData.getFeatureTypeCode(),
				shpCode2Name
			);
		}
		return is4Info;
	}

	/**
	 * Never returns null: a missing SHPData or file name gives an empty string.
	 */
	public final String getFileName(){
		SHPData shpData=getShpData();
		if(shpData==null)return "";
		String fullName=shpData.getFileName();
		if(fullName==null)return "";
		return fullName;
	}

	int getFeatureTypeCode(){
		SHPData shpData=getShpData();
		if(shpData==null)return 0;
		return shpData.getFeatureTypeCode();
	}

	//削除されていない最初の要素を返す
	public SHPElem getFirstAliveElem(){
		if(shpElems==null)return null;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			return shpElems[i];
		}
		return null;
	}
	
	//この要素しかないときに使う
	public SHPElem getOnlyAliveElem(){
		if(shpElems==null)return null;
		SHPElem retv=null;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			// A second alive part is logged and makes the result null, rather than returning the
			// first one.
			if(retv!=null){
				Chk.wrt("SHPRecord::getOnlyAliveElem not only");
				return null;
			}
			retv=shpElems[i];
		}
		return retv;
	}
	
	/**
	 * Reference point of the first alive part, or null when all parts are deleted or there are
	 * none.
	 */
	public Point3d getReferPoint(){
		if(shpElems==null)return null;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			return shpElems[i].getReferPoint();
		}
		return null;
	}

	/**
	 * True as soon as a second alive part is found; one alive part plus any number of deleted ones
	 * gives false.
	 */
	public boolean hasMultiPart(){
		if(shpElems==null)return false;
		boolean hasMulti=false;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			if(hasMulti)return true;
			hasMulti=true;
		}
		return false;
	}
	
	//属性の存在と値
	//指定した属性項目に値（nullでない）が有る
	
	public boolean hasAttributeValue(String fieldName){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return false;
		int fieldIndex=dbfData.getColumnIndex(fieldName);
		if(fieldIndex<0)return false;
		
		if(attributes!=null){
			return DBFData.hasAttributeValue(attributes,fieldIndex);
		}else{
			return dbfData.hasAttributeValue(recordNumber-1,fieldIndex);
		}
	}
	/**
	 * Index form of hasAttributeValue; unlike the name form there is no index range check here.
	 */
	public boolean hasAttributeValue(int fieldIndex){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return false;
		if(attributes!=null){
			return DBFData.hasAttributeValue(attributes,fieldIndex);
		}else{
			return dbfData.hasAttributeValue(recordNumber-1,fieldIndex);
		}
	}
	
	//削除されていないものがあるか
	public boolean hasAliveElem(){
		if(shpElems==null)return false;
		
		for(int i=0;i<shpElems.length;i++){
			if(!shpElems[i].isDeleted())return true;
		}
		return false;
	}
	
	/**
	 * Checks only that the column exists, not that this record holds a value in it.
	 */
	public boolean hasAttributeField(String fieldName){
		DBFData dbfData=getDbfData();
		if(dbfData==null)return false;
		int fieldIndex=dbfData.getColumnIndex(fieldName);
		if(fieldIndex<0){
			return false;
		}else{
			return true;
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	//	シェープ
	//////////////////////////////////////////////////////////////////////

	public void resetBoundingBox(){
		// Rebuilds the box from alive parts. The box is cleared only once an alive part is found,
		// so a record whose parts are all deleted keeps its previous box. A valid result is then
		// merged into the SHPData box, which this method can enlarge but never shrink.
		if(shpElems==null || shpElems.length==0)return;

		boolean first=true;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			 
			if(first){
				boundingBox.clear();
				first=false;
			}
			if(shpElems[i] instanceof SHPPolyline){
				Polyline3d polyline3d=((SHPPolyline)shpElems[i]).getPolyline3d();
				boundingBox.expand(polyline3d.size(),
					polyline3d.getX(),polyline3d.getY());
			}else if(shpElems[i] instanceof SHPPoint){
				SHPPoint point=(SHPPoint)shpElems[i];
				boundingBox.expand(point.getCoordX(),point.getCoordY());
			}else{
				ErrorLog.println("SHPRecord::resetBoundingBox unknown elem");
			}
		}
		if(boundingBox.isValid()){
			shpData.expandBoundingBox(boundingBox);
		}
	}

	/**
	 * Every point must pass the single-point test; with numPoints 0 the loop does nothing and true
	 * is returned.
	 */
	public boolean isInsideAngle(
		int numPoints,double xSrc[],double ySrc[],boolean isBorder){
		for(int i=0;i<numPoints;i++){
			if(!isInsideAngle(xSrc[i],ySrc[i],isBorder)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * If any ring containing the point has positive area, the point lies in a hole and false is
	 * returned even when it is also inside an outer ring; otherwise containment in any
	 * negative-area ring gives true. Rings with fewer than four points are skipped, since a closed
	 * triangle already needs four with the last repeating the first. Example: a point inside outer
	 * ring −100 and hole +20 gives false.
	 */
	public boolean isInsideAngle(
		double x,double y,
		boolean isBorder){

		if(boundingBox.isOutside(x,y)){
			return false;
		}

		if(shpElems==null || shpElems.length==0){
			return false;
		}

		boolean isAntiClockwise=false;
		boolean isClockwise=false;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			
			if(shpElems[i] instanceof SHPPolyline){
			}else{
				Chk.wrt("SHPRecord::isInsideAngle not SHPPolyline");
				continue;
			}
			SHPPolyline polyline=(SHPPolyline)shpElems[i];
			Polyline3d polyline3d=polyline.getPolyline3d();
			if(polyline3d.size()<4)continue;
			
			if(polyline3d.isInsideAngle(x,y,false,isBorder)){
				double area=polyline3d.getArea2D();
				if(area<0){
					isAntiClockwise=true;
				}else if(area>0){
					isClockwise=true;
				}
			}
		}
		
		if(isClockwise)return false;//CWなら内穴
		if(isAntiClockwise)return true;
		
		return false;
	}

	//隣り合う点の中点が全て内側にあるか
	public boolean isInsideAngleMiddle(
		int numPoints,double xSrc[],double ySrc[],boolean isBorder){
		// Unlike isInsideAngle over several points, an empty list gives false. A single point is
		// tested directly; otherwise only the midpoint of each consecutive pair is tested, never
		// the points themselves. Example: three points give two midpoints to test.
		if(numPoints<=0)return false;
		if(numPoints==1){
			return isInsideAngle(xSrc[0],ySrc[0],isBorder);
		}
		
		int from=0;
		for(int to=1;to<numPoints;to++){
			double xMid=(xSrc[from]+xSrc[to])/2;
			double yMid=(ySrc[from]+ySrc[to])/2;
			if(!isInsideAngle(xMid,yMid,isBorder)){
				return false;
			}
			from++;
		}
		return true;
	}

	/**
	 * Point parts match by coordinate equality and polylines by their own on-line test; the first
	 * hit wins. A part of unknown kind ends the search with false.
	 */
	public boolean isOnPolyline(double pointX,double pointY,boolean include2Point){
		if(boundingBox.isOutside(pointX,pointY)){
			return false;
		}

		if(shpElems==null || shpElems.length==0){
			return false;
		}

		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			
			if(shpElems[i] instanceof SHPPolyline){
			}else if(shpElems[i] instanceof SHPPoint){
				SHPPoint point=(SHPPoint)shpElems[i];
				if(Geom2d.isSame(pointX,pointY,point.getCoordX(),point.getCoordY(),include2Point)){
					return true;
				}
				continue;
			}else{
				Chk.wrt("SHPRecord::isOnPolyline unknown");
				return false;
			}
			SHPPolyline polyline=(SHPPolyline)shpElems[i];
			if(polyline.isOnPolyline(pointX,pointY,include2Point)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Every point must fall inside the box first. A point part is logged and makes the whole test
	 * false; otherwise the first polyline that holds the point list returns true.
	 */
	public boolean isOnPolyline(int numPoints,double x[],double y[],boolean include2Point,boolean isBorder){
		for(int i=0;i<numPoints;i++){
			if(boundingBox.isOutside(x[i],y[i])){
				return false;
			}
		}

		if(shpElems==null || shpElems.length==0){
			return false;
		}

		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			if(shpElems[i] instanceof SHPPolyline){
			}else if(shpElems[i] instanceof SHPPoint){
				Chk.wrt("SHPRecord::isOnPolyline shpPoint");
				return false;
			}else{
				Chk.wrt("SHPRecord::isOnPolyline unknown");
				return false;
			}

			SHPPolyline polyline=(SHPPolyline)shpElems[i];
			if(polyline.isOnPolyline(numPoints,x,y,include2Point,isBorder)){
				return true;
			}
		}
		return false;
	}

	public final boolean isNumberField(String fieldName){
		DBFData dbfData=getDbfData(); 
		if(dbfData==null)return false;
		return dbfData.isNumberField(fieldName);
	}
	
	/**
	 * Compares through getFieldValues, so edit copies are compared when present and DBF rows
	 * otherwise.
	 */
	public boolean isSameAttribute(SHPRecord otherRecord){
		return DBFData.isSameAttribute(getFieldValues(),
						otherRecord.getFieldValues());
	}

	public boolean isSameAttributeWithoutFirst(SHPRecord otherRecord){
		return DBFData.isSameAttributeWithoutFirst(getFieldValues(),
						otherRecord.getFieldValues());
	}
	
	public boolean isSameAttributeWithoutOne(SHPRecord otherRecord,int sortColumn){
		return DBFData.isSameAttributeWithoutOne(getFieldValues(),
						otherRecord.getFieldValues(),sortColumn);
	}
	
	//////////////////////////////////////////////////////////////////////
	//	描画
	//////////////////////////////////////////////////////////////////////

	final void setShiftDisplay(double shiftDisplay){
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			
			shpElems[i].setShiftDiplay(shiftDisplay);
		}
	}
	final double getShiftDisplay(){
		if(shpData!=null){
			return shpData.getShiftDisplay();
		}else{
			return 0;
		}
	}
	
	/**
	 * Draws alive parts, clipped to selectedRect when isClip is set. Records whose box misses
	 * selectedRect return before any drawing or colour change.
	 */
	void draw2D(Rect2d selectedRect,boolean isClip,boolean isFill,boolean isColorSetting,boolean isSelected,
			int drawMode,
			double[][] vw2Scrn,
			Graphics2D g2){
		
		if(!selectedRect.isIntersect(boundingBox)){
			return;
		}

		Color saveColor=null;
		// The record's own colour is used only when the caller has no colour scheme and both
		// colours exist; selected records use the complement. The previous colour is saved for
		// restoring at the end. Colours are compared by reference, so an equal but distinct Color
		// still causes a switch.
		if(!isColorSetting && colorDraw0 !=null && colorDraw1 !=null){
			if(!isSelected){
				if(g2.getColor()!=colorDraw0 ){
					saveColor=g2.getColor();
					g2.setColor(colorDraw0 );
				}
			}else{
				if(g2.getColor()!=colorDraw1 ){
					saveColor=g2.getColor();
					g2.setColor(colorDraw1 );
				}
			}
		}
		
		// Polygons with two or more alive rings are filled together in one DrawUtil.fillPolygon
		// call, each ring converted to Polyline2d and reversed first; a single ring is filled
		// through the part's own draw2D.
		if(isFill && shpData.isPolygon()){
			int numb=0;
			for(int i=0;i<shpElems.length;i++){
				if(shpElems[i].isDeleted())continue;
				numb++;
			}
			
			if(numb>=2){
				//ポリ着色
				Polyline2d[] polyLine2d=new Polyline2d[numb];
				numb=0;
				for(int i=0;i<shpElems.length;i++){
					if(shpElems[i].isDeleted())continue;
					
					// Filling assumes polygon parts are SHPPolyline; any other kind would fail on
					// this cast.
					SHPPolyline drawPolyl=(SHPPolyline)shpElems[i];
					polyLine2d[numb]=new Polyline2d(drawPolyl.getCount(),
							drawPolyl.getX(),drawPolyl.getY());
					polyLine2d[numb].reverse();
					numb++;
				}
				DrawUtil.fillPolygon(polyLine2d,0,vw2Scrn,g2);
			}else{
				for(int i=0;i<shpElems.length;i++){
					if(shpElems[i].isDeleted())continue;
					shpElems[i].draw2D((isClip?selectedRect:null),true,drawMode,vw2Scrn,g2);
				}
			}
		}else{
			for(int i=0;i<shpElems.length;i++){
				if(shpElems[i].isDeleted())continue;
				shpElems[i].draw2D((isClip?selectedRect:null),false,drawMode,vw2Scrn,g2);
			}

			// The label is drawn only in outline mode and only when its anchor lies inside
			// selectedRect.
			if(drawString!=null && drawPoint!=null){
				if(selectedRect.isInside(drawPoint.x,drawPoint.y)){
					DrawUtil.drawString(drawString,
						drawPoint.x,drawPoint.y,
						3,
						vw2Scrn,g2
					);
				}
			}
		}
		
		// The temporary polyline is drawn only for these option key types; other temporary objects
		// are ignored here.
		int optKeyType=AppOpt.getOptKeyType();
		switch(optKeyType){
			case 7:
			case 38:
			case 39:
				if(temporary!=null){
					if(temporary instanceof Polyline3d){
						Polyline3d polyl=(Polyline3d)temporary;
						DrawUtil.drawPolyline(polyl.size(),polyl.getX(),polyl.getY(),
							vw2Scrn,g2);
					}
				}
				break;
		}
		
		// Restores the colour the caller had, so the record's colour does not leak into later
		// drawing.
		if(saveColor!=null ){
			g2.setColor(saveColor);
		}
	}
	
	/**
	 * Adds alive parts to the list when the record's box meets selectedRect; the list is not
	 * cleared first.
	 */
	void getCandidateElem(Rect2d selectedRect,ArrayList list){
		if(!selectedRect.isIntersect(boundingBox)){
			return;
		}
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			list.add(shpElems[i]);
		}
	}
	public Rect2d getBoundingBox(){
		return boundingBox;
	}
	
	public void setTemporary(Object obj){
		temporary=obj;
	}
	public Object getTemporary(){
		return temporary;
	}
	
	/**
	 * Clears the record's temporary object and that of every part, deleted ones included.
	 */
	void clearTemporary(){
		temporary=null;
		if(shpElems!=null){
			for(int i=0;i<shpElems.length;i++){
				shpElems[i].setTemporary(null);
			}
		}
	}

	//ポリゴンの包含関係をTreeにして最も外側にSHPPolylineを配置する
	//一つの場合は、SHPPolygonのほうを返す
	public ArrayList getPolygonTree(){
		SHPElem[] shpElemsAlive=getShpElemsAlive();
		if(shpElemsAlive==null)return null;
		int size=shpElemsAlive.length;
		ArrayList polygonTree=new ArrayList(size);

		if(shpElemsAlive.length==1){
			shpElemsAlive[0].setTemporary(null);//以前のデータが残っているのでクリアー
			polygonTree.add(shpElemsAlive[0]);
			return polygonTree;
		}

		// Rings are sorted by absolute area, smallest first. Each smaller ring is attached to the
		// smallest larger ring that contains it by adding it to that ring's temporary list; rings
		// contained by none become roots. Example: areas 5, 50 and 100 with 5 inside 50 and 50
		// inside 100 give [100], with 50's list holding 5 and 100's list holding 50.
		SHPPolyline[] shpPolyl=new SHPPolyline[size];
		double[] area=new double[size];
		for(int i=0;i<size;i++){
			shpPolyl[i]=(SHPPolyline)shpElemsAlive[i];
			area[i]=Math.abs(shpPolyl[i].getArea2D());
			shpPolyl[i].setTemporary(null);//以前のデータが残っているのでクリアー
		}
		//面積順に並べる（最後が最大）
		Geom1d.sortByDouble(area,shpPolyl);

		for(int i=0;i<size-1;i++){
			boolean isInserted=false;
			for(int j=i+1;j<size;j++){
				if(Geom2d.isInsideAngle(
					shpPolyl[i].getCount(),shpPolyl[i].getX(),shpPolyl[i].getY(),
					shpPolyl[j].getCount(),shpPolyl[j].getX(),shpPolyl[j].getY(),
					true,true
				)){
					//内包する面
					ArrayList subList=(ArrayList)shpPolyl[j].getTemporary();//内包する面　要素
					if(subList==null){
						subList=new ArrayList(1);
						shpPolyl[j].setTemporary(subList);
					}
					subList.add(shpPolyl[i]);
					isInserted=true;
					break;
				}
			}
			if(!isInserted){
				polygonTree.add(shpPolyl[i]);
			}
		}
		//最大の面は内包先が無いのでそのまま追加
		polygonTree.add(shpPolyl[size-1]);
		return polygonTree;
	}

	//頂点数を返す
	public int getVertexCount(){
		if(shpElems==null)return 0;
		int count=0;
		// The kind is decided by the first part: each alive point counts 1, each alive polyline
		// adds its vertex count, and any other kind gives 0.
		if(shpElems[0] instanceof SHPPolyline){
		}else if(shpElems[0] instanceof SHPPoint){
			for(int i=0;i<shpElems.length;i++){
				if(shpElems[i].isDeleted())continue;
				count++;
			}
			return count;
		}else{
			return count;
		}
		
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			SHPPolyline polyl=(SHPPolyline)shpElems[i];
			count+=polyl.getCount();
		}
		return count;
	}
	
	/**
	 * Same clearing of part temporaries as clearTemporary, but the record's own temporary object
	 * is kept.
	 */
	public void rsetElemTemporary(){
		if(shpElems!=null){
			for(int i=0;i<shpElems.length;i++){
				shpElems[i].setTemporary(null);
			}
		}
	}

	//SHPエレメントの面積を計算　外周から内周を差し引き
	public final double getArea2D(){
		// Outer rings have negative area, so subtracting every ring's area adds outer areas and
		// removes holes. Example: outer −100 and hole +20 give 100 − 20 = 80. Records of any other
		// kind give 0.
		if(shpElems[0] instanceof SHPPolyline){
		}else{
			return 0;
		}
		double area=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			
			SHPPolyline polyl=(SHPPolyline)shpElems[i];
			area-=polyl.getArea2D();
		}
		return area;
	}

	public SHPPolyline getOuterPolygonMax(){
		return getOuterPolygonMax(true);
	}
	/**
	 * With isNegative, the most negative area wins, which is the largest outer ring; positive
	 * rings are ignored and null means there is no outer ring. Without it, the largest absolute
	 * area wins, hole or not. Example: areas −50, −80 and +120 give −80 with isNegative and +120
	 * without.
	 */
	public SHPPolyline getOuterPolygonMax(boolean isNegative){
		if(shpElems==null)return null;
		if((shpElems[0] instanceof SHPPolyline)){
		}else{
			return null;
		}
		
		if(isNegative){
			SHPPolyline retv=null;
			double minArea=Double.POSITIVE_INFINITY;
			for(int i=0;i<shpElems.length;i++){
				if(shpElems[i].isDeleted())continue;
				
				SHPPolyline shppolyline=(SHPPolyline)shpElems[i];
				double area=shppolyline.getArea2D();
				if(area<0){
					if(area<minArea){
						retv=shppolyline;
						minArea=area;
					}
				}
			}
			return retv;
			
		}else{
			SHPPolyline retv=null;
			double maxArea=Double.NEGATIVE_INFINITY;
			for(int i=0;i<shpElems.length;i++){
				if(shpElems[i].isDeleted())continue;
				
				SHPPolyline shppolyline=(SHPPolyline)shpElems[i];
				double area=Math.abs(shppolyline.getArea2D());
				if(area>maxArea){
					retv=shppolyline;
					maxArea=area;
				}
			}
			return retv;
		}
	}

	//外周だけ返す
	public SHPPolyline[] getOuterPolygon(){
		if(shpElems==null)return null;
		if((shpElems[0] instanceof SHPPolyline)){
		}else{
			return null;
		}
		// A scratch array sized to all parts is filled with negative-area rings and then trimmed;
		// zero-area rings count as neither outer nor inner.
		SHPPolyline[] wkOuterPolyls=new SHPPolyline[shpElems.length];
		
		int count=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			
			SHPPolyline polyline=(SHPPolyline)shpElems[i];
			double area=polyline.getArea2D();
			if(area<0){
				wkOuterPolyls[count++]=polyline;
			}
		}
		if(count==0)return null;

		SHPPolyline[] outerPolyls=new SHPPolyline[count];
		for(int i=0;i<count;i++){
			outerPolyls[i]=wkOuterPolyls[i];
		}
		return outerPolyls;
	}
	
	//内周だけ返す
	public SHPPolyline[] getInnerPolygon(){
		if(shpElems==null)return null;
		if((shpElems[0] instanceof SHPPolyline)){
		}else{
			return null;
		}
		// Mirrors getOuterPolygon but keeps positive-area rings only; null when there are none.
		SHPPolyline[] wkInnerPolyls=new SHPPolyline[shpElems.length];
		
		int count=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			
			SHPPolyline polyline=(SHPPolyline)shpElems[i];
			double area=polyline.getArea2D();
			if(area>0){
				wkInnerPolyls[count++]=polyline;
			}
		}
		if(count==0)return null;

		SHPPolyline[] innerPolyls=new SHPPolyline[count];
		for(int i=0;i<count;i++){
			innerPolyls[i]=wkInnerPolyls[i];
		}
		return innerPolyls;
	}


	//回転右が外周
	//回転左が内周
	//ポリゴンとしてOKならnull
	//ポリゴンとしてNGなら理由
	public String isValidPolygon(){
		// Non-polygon records and records without alive parts are reported as valid (null).
		if(!shpData.isPolygon())return null;
		if(shpElems==null)return null;
		if((shpElems[0] instanceof SHPPolyline)){
		}else{
			return null;
		}
		SHPElem[] shpElemsAlive=getShpElemsAlive();
		if(shpElemsAlive==null)return null;//空のSHPデータか

		// A single ring must be closed and have strictly negative area; positive area means wrong
		// winding and zero means no area.
		if(shpElemsAlive.length==1){
			SHPPolyline shpPolyl=(SHPPolyline)shpElemsAlive[0];
			
			boolean isClosed=shpPolyl.isClosed();
			if(!isClosed)return "ポリゴンの点列の始点と終点の座標が一致していません";
			
			double area=shpPolyl.getArea2D();
			if(area>0){
				return "ポリゴンの外周が左まわりです";
			}else if(area==0){
				return "ポリゴンの面積がゼロです";
			}else{
				return null;
			}
		}
		
		// With several rings, every alive ring must be closed before anything else is checked.
		for(int i=0;i<shpElemsAlive.length;i++){
			SHPPolyline shpPolyl=(SHPPolyline)shpElemsAlive[i];
			
			boolean isClosed=shpPolyl.isClosed();
			if(!isClosed){
				return "ポリゴンの点列の始点と終点の座標が一致していないものがあります";
			}
		}
		
		
		//外周算出
		ArrayList shpElemsOuter=new ArrayList(shpElemsAlive.length);
		for(int i=0;i<shpElemsAlive.length;i++){
			SHPPolyline shpPolyl=(SHPPolyline)shpElemsAlive[i];
			double area=shpPolyl.getArea2D();
			if(area<0){
				shpElemsOuter.add(shpElemsAlive[i]);
			}
		}
		int numOuter=shpElemsOuter.size();
		// At least one negative-area ring is required; when every ring is negative there are no
		// holes to place and the polygon is accepted.
		if(numOuter==0){
			return "ポリゴンの外周(右回り)がありません";
		}else if(numOuter==shpElemsAlive.length){
			//外周だけなら大丈夫
			return null;
		}

		// Each remaining ring, whose area is zero or positive, must have every vertex inside one
		// single outer ring; vertices split across two outer rings do not count.
		for(int i=0;i<shpElemsAlive.length;i++){
			SHPPolyline shpPolyl=(SHPPolyline)shpElemsAlive[i];
			double area=shpPolyl.getArea2D();
			if(area<0)continue;

			int numb=shpPolyl.getCount();

			double[] x=shpPolyl.getX();
			double[] y=shpPolyl.getY();
			
			boolean hasOuter=false;
			for(int ii=0;ii<numOuter;ii++){
				SHPPolyline outerPolyl=(SHPPolyline)shpElemsOuter.get(ii);
				boolean isInside=true;
				for(int jj=0;jj<numb;jj++){
					if(!Geom2d.isInsideAngle(
						x[jj],y[jj],
						outerPolyl.getCount(),outerPolyl.getX(),outerPolyl.getY()
						,true,true)){
						isInside=false;
						break;
					}
				}
				if(isInside){
					hasOuter=true;
					break;
				}
			}
			if(!hasOuter){
				return "外周(右回り)の中に完全に入っていない内周(左回り)があります";
			}
		}
		
		return null;
	}
	
	//属性順に比較　空の値は前、数値型は数値で比較
	public int compareTo(Object obj){
		// Returns 0 for null input, for non-records and when either record has no edit copy of its
		// attributes, so such records compare as equal.
		if(obj==null)return 0;
		if(!(obj instanceof SHPRecord))return 0;
		if(attributes==null)return 0;
		char[] fieldTypes=shpData.getDbfData().getFieldType();
		if(fieldTypes==null)return 0;
		
		SHPRecord otherRecord=(SHPRecord)obj;
		if(otherRecord.attributes==null)return 0;
		// Fields are compared in column order and the first difference decides. Empty or null
		// values sort before filled ones. F and N columns compare as numbers, others by
		// String.compareTo. Both attribute arrays must have at least as many entries as the DBF
		// has fields. Example: N values "10" and "9" give 1, while as text "10" sorts first.
		for(int i=0;i<fieldTypes.length;i++){
			if(attributes[i]==null || attributes[i].length()==0){
				if(otherRecord.attributes[i]!=null && otherRecord.attributes[i].length()!=0){
					return -1;
				}
				continue;
			}
			if(otherRecord.attributes[i]==null || otherRecord.attributes[i].length()==0){
				return 1;
			}
			switch(fieldTypes[i]){
			case 'F':
			case 'N':
				double diff=StringUtil.parseDouble(attributes[i])
					-StringUtil.parseDouble(otherRecord.attributes[i]);
				if(diff<0)return -1;
				if(diff>0)return 1;
				break;
			default:
				int result=attributes[i].compareTo(otherRecord.attributes[i]);
				if(result!=0)return result;
				break;
			}
		}
		return 0;
	}

	/**
	 * Sums the 2D length of alive polylines; point records and records without parts give 0.
	 */
	public double getLength2D(){
		if(shpElems==null)return 0.0;

		double len=0;
		if(shpElems[0] instanceof SHPPolyline){
		}else{
			return len;
		}
		
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			
			SHPPolyline polyl=(SHPPolyline)shpElems[i];
			len+=polyl.getLength2D();
		}
		return len;
	}

	/**
	 * Picks the display colour from the colour field through SHPColor, reading the edit copy if
	 * present and the DBF row otherwise, then derives the selection complement and the 3D colour
	 * from it.
	 */
	void initColor(String colorFieldName,String[] colorMapArray,DBFData dbfData){
		if(attributes!=null){
			colorDraw0 =SHPColor.getColor2D(colorFieldName,colorMapArray,
				attributes
			);
		}else{
			colorDraw0 =SHPColor.getColor2D(colorFieldName,colorMapArray,
				dbfData.getFieldValues(recordNumber-1)
			);
		}
		colorDraw1 =FileColor.getComplementary(colorDraw0 );
		color3fDraw=FileColor.getColor3f(colorDraw0 );
	}
	/**
	 * colorDraw0 is always replaced, even by null; the complement and 3D colour are updated only
	 * for a non-null colour and otherwise keep their old values.
	 */
	void initializeColorByColor(int fieldIndex,DBFData dbfData){
		Color field_color=null;
		String value=null;
		if(attributes!=null){
			value=attributes[fieldIndex];
		}else{
			value=dbfData.getAttributeString(recordNumber-1,fieldIndex);
		}
		field_color=FileColor.decideColor(value);
		colorDraw0=field_color;
		if(field_color!=null){
			colorDraw1=FileColor.getComplementary(colorDraw0 );
			color3fDraw=FileColor.getColor3f(colorDraw0 );
		}
	}
	
	/**
	 * A null complement or 3D colour leaves the previous one in place, so only colorDraw0 is sure
	 * to change.
	 */
	public void setColorDraw(Color color){
		colorDraw0=color;
		Color colorComp=FileColor.getComplementary(colorDraw0);
		if(colorComp!=null)	colorDraw1=colorComp;
		Color3f c3fDraw=FileColor.getColor3f(colorDraw0);
		if(c3fDraw!=null)color3fDraw=c3fDraw;
	}
	public void setColor3fDraw(Color3f color3f){
		color3fDraw=color3f;
	}
	public Color3f getColor3fDraw(){
		return color3fDraw;
	}
	
	/**
	 * Grows the edit copy by one trailing value to match a newly added DBF column; without a copy
	 * the DBF row is the source and nothing is done here.
	 */
	void appendAttribute(String attr){
		if(attributes!=null){
			int len=attributes.length;
			String[] newAttributes=new String[len+1];
			System.arraycopy(attributes,0,newAttributes,0,len);
			newAttributes[len]=attr;
			attributes=newAttributes;
		}
	}
	
	
	/**
	 * Converts every part, deleted ones included, then rebuilds the box from the new coordinates.
	 */
	void transformBL2XY(boolean isGrs80,int EPSG){
		if(shpElems==null)return;
		for(int i=0;i<shpElems.length;i++){
			shpElems[i].transformBL2XY(isGrs80,EPSG);
		}
		resetBoundingBox();
	}

	/**
	 * Stops at the first part that returns false and reports false; parts before it are already
	 * converted and the box is not rebuilt in that case. A record without parts counts as success.
	 */
	boolean transformXY2BL(int EPSG,Reportable report){
		if(shpElems==null){
			return true;
		}
		for(int i=0;i<shpElems.length;i++){
			boolean result=shpElems[i].transformXY2BL(
				EPSG,report
			);
			if(result==false)return false;
		}
		resetBoundingBox();
		return true;
	}
	
	/**
	 * Moves polyline and point parts; parts of any other kind stay in place. The box is rebuilt
	 * afterwards.
	 */
	final void translate(double x,double y){
		if(shpElems==null)return;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i] instanceof SHPPolyline){
				SHPPolyline wkSHPPoly=(SHPPolyline)shpElems[i];
				wkSHPPoly.translate(x,y,false);
			}else if(shpElems[i] instanceof SHPPoint){
				SHPPoint wkSHPPoint=(SHPPoint)shpElems[i];
				wkSHPPoint.translate(x,y,false);
			}
		}
		resetBoundingBox();
	}
	
	//名前と型が一致する属性をコピーする
	public void copyAttribute(SHPRecord tgtRecord){
		// Values flow from tgtRecord into this record: for each of this record's fields, the first
		// field in tgtRecord with the same type and name is copied as text. Example: NAME of type
		// C in both is copied; C here and N there is skipped. Both records need a DBF.
		DBFData dbf1=getDbfData();
		String names1[]=dbf1.getFieldNames();
		if(names1==null)return;
		DBFData dbf2=tgtRecord.getDbfData();
		String names2[]=dbf2.getFieldNames();
		if(names2==null)return;
		char types1[]=dbf1.getFieldType();
		char types2[]=dbf2.getFieldType();
		for(int i1=0;i1<names1.length;i1++){
			for(int i2=0;i2<names2.length;i2++){
				if(types1[i1]!=types2[i2]){
				}else if(names1[i1].compareTo(names2[i2])!=0){
				}else{
					setAttributeString(i1,tgtRecord.getAttributeString(i2));
					break;
				}
			}
		}
	}
	
	/**
	 * Copies every alive ring with non-zero area into a new Polyline3d and lets PolygonCheckerUtil
	 * group them into outer boundaries with their inner rings. Returns null for non-polyline
	 * records or when every ring is deleted or flat.
	 */
	public PolygonOutside[] createPolygonOutside(){
		if(shpElems==null)return null;
		if((shpElems[0] instanceof SHPPolyline)){
		}else{
			return null;
		}
		SHPPolyline[] wkShpPolylines=new SHPPolyline[shpElems.length];
		int count=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			
			SHPPolyline polyline=(SHPPolyline)shpElems[i];
			double area=polyline.getArea2D();
			if(area==0)continue;
			
			wkShpPolylines[count++]=polyline;
		}
		if(count==0)return null;

		Polyline3d[] polylines=new Polyline3d[count];
		for(int i=0;i<count;i++){
			polylines[i]=new Polyline3d(
					wkShpPolylines[i].getCount(),
					wkShpPolylines[i].getX(),
					wkShpPolylines[i].getY(),
					wkShpPolylines[i].getZ());
		}
		return PolygonCheckerUtil.createPolylgonOutside(polylines);
	}
	
	//要素が全て閉じたポリラインか
	public boolean isClosed(){
		if(shpElems==null)return false;

		// The kind is taken from the first part; deleted parts are not checked for closure.
		if(!(shpElems[0] instanceof SHPPolyline)){
			return false;
		}

		SHPPolyline[] wkShpPolylines=new SHPPolyline[shpElems.length];
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;

			if(!((SHPPolyline)shpElems[i]).isClosed()){
				return false;
			}
		}
		return true;
	}

	/**
	 * Matches by identity over all parts, deleted ones included.
	 */
	boolean isOwner(SHPElem shpElem){
		if(shpElems==null)return false;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i]!=shpElem)continue;
			return true;
		}
		return false;
	}

	/**
	 * Polylines add to the centre through calcBaryCenter and points add their coordinates; null
	 * when nothing was added, for example when every part is deleted.
	 */
	public Point3d getBaryCenter(){
		if(shpElems==null || shpElems.length==0)return null;

		BaryCenter baryCenter=new BaryCenter();
		if(shpElems[0] instanceof SHPPolyline){
			for(int i=0;i<shpElems.length;i++){
				if(shpElems[i].isDeleted())continue;

				SHPPolyline shpPolyl=(SHPPolyline)shpElems[i];
				shpPolyl.calcBaryCenter(baryCenter);
			}
		}else if(shpElems[0] instanceof SHPPoint){
			for(int i=0;i<shpElems.length;i++){
				if(shpElems[i].isDeleted())continue;

				SHPPoint shpPoint=(SHPPoint)shpElems[i];
				baryCenter.addPoint(shpPoint.getCoordX(),shpPoint.getCoordY(),shpPoint.getCoordZ());
			}
		}
		if(baryCenter.getCount()==0)return null;
		
		return new Point3d(baryCenter.getCoordX(),baryCenter.getCoordY(),baryCenter.getCoordZ());
	}

	/**
	 * A null text also clears the anchor, so draw2D skips the label.
	 */
	public void setDrawString(String drawString,double drawX,double drawY){
		this.drawString=drawString;
		if(this.drawString!=null){
			this.drawPoint=new Point2d(drawX,drawY);
		}else{
			this.drawPoint=null;
		}
	}

	/**
	 * The first ring found self-intersecting writes straight into the caller's list; after that a
	 * separate list is used and its contents are appended to the caller's list after each later
	 * hit. Returns true if any alive polyline intersects itself.
	 */
	public boolean hasSelfIntersectionPolygon(ArrayList pointArray){
		if(shpElems==null)return false;

		boolean result=false;
		ArrayList tmpStoreArray=pointArray;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			if(!(shpElems[i] instanceof SHPPolyline))continue;
			SHPPolyline polyline=(SHPPolyline)shpElems[i];
			if(polyline.hasSelfIntersectionPolygon(tmpStoreArray)){
				result=true;
				if(tmpStoreArray==pointArray){
					tmpStoreArray=new ArrayList(10);
				}else{
					pointArray.addAll(tmpStoreArray);
				}
			}
		}
		return result;
	}
	
	public boolean isOnOutskirts(double pointX,double pointY,double picupDist2){
		if(shpElems==null)return false;
		
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			if(!(shpElems[i] instanceof SHPPolyline))continue;
			
			SHPPolyline polyl=(SHPPolyline)shpElems[i];
			// getNearestPoint leaves the squared distance in the static Geom2d.distance2, so it is
			// read right after the call; picupDist2 is compared against that squared value and a
			// distance at or below it counts as a hit.
			boolean isOnPolyl=Geom2d.getNearestPoint(pointX,pointY,
				polyl.getCount(),polyl.getX(),polyl.getY());
			if(isOnPolyl){
				if(Geom2d.distance2>picupDist2){
				}else{
					return true;
				}
			}else{
			}
		}
		return false;
	}

	/**
	 * Polylines match when their own vertex search returns an index of 0 or more; points by
	 * coordinate equality. Parts of other kinds are skipped.
	 */
	public boolean hasSamePoint(double pointX, double pointY) {
		if(shpElems==null)return false;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;

			if(shpElems[i] instanceof SHPPolyline){
				SHPPolyline polyl=(SHPPolyline)shpElems[i];
				int index=polyl.hasSamePoint(pointX,pointY);
				if(index>=0){
					return true;
				}
				continue;
			}else if(shpElems[i] instanceof SHPPoint){
				SHPPoint point=(SHPPoint)shpElems[i];
				if(Geom2d.isSame(pointX,pointY,point.getCoordX(),point.getCoordY()))return true;
				continue;
			}else{
				continue;
			}
		}
		return false;
	}
	/**
	 * Same as the two-argument form, with isBorder passed to both the polyline and the point
	 * comparisons.
	 */
	public boolean hasSamePoint(double pointX,double pointY,boolean isBorder){
		if(shpElems==null)return false;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;

			if(shpElems[i] instanceof SHPPolyline){
				SHPPolyline polyl=(SHPPolyline)shpElems[i];
				int index=polyl.hasSamePoint(pointX,pointY,isBorder);
				if(index>=0){
					return true;
				}
				continue;
			}else if(shpElems[i] instanceof SHPPoint){
				SHPPoint point=(SHPPoint)shpElems[i];
				if(Geom2d.isSame(pointX,pointY,point.getCoordX(),point.getCoordY(),isBorder))return true;
				continue;
			}else{
				continue;
			}
		}
		return false;
	}

	/**
	 * 点列が全て外周に含まれ、内穴に含まれないか
	 * 外周 = 面積が負のポリライン
	 * 内穴 = 面積が正のポリライン
	 */
	public boolean isInsideAnglePolygon(
			int numPoints,double x[],double y[],boolean isBorder
	){
		//外側判定
		for(int i=0;i<numPoints;i++){
			if(boundingBox.isOutside(x[i],y[i])){
				return false;
			}
		}
		
		if(shpElems==null || shpElems.length==0){
			return false;
		}
		
		//外側を内包にして、内側を内包しなければOK
		
		//内包調査
		boolean isInside=false;//SHPRecordとして、一つでも内包線があれば真
		// Scans outer rings with at least four points. The first one holding every point marks
		// success; one holding only some points means the points cross an outer boundary and the
		// result is false; rings holding none are passed over.
		for(int i=0;i<this.shpElems.length;i++){
			if(this.shpElems[i].isDeleted())continue;
			if(!(shpElems[i] instanceof SHPPolyline)){
				Chk.wrt("SHPRecord::isInsideAngle not SHPPolyline");
				continue;
			}
			SHPPolyline polyl2=(SHPPolyline)shpElems[i];
			Polyline3d polyline2=polyl2.getPolyline3d();
			if(polyline2.size()<4)continue;
			
			double area=polyline2.getArea2D();
			if(area>=0)continue;
			
			//Elemに全点が含まれればtrue
			int insideCount=0;
			int outsideCount=0;
			for(int ii=0;ii<numPoints;ii++){
				if(polyline2.isInsideAngle(x[ii],y[ii],false,isBorder)){
					insideCount++;
				}else{
					outsideCount++;
				}
			}
			if(insideCount==numPoints){
				isInside=true;
				break;
			}
			if(outsideCount!=numPoints){
				return false;//一部外周にIN　OUTが同時にある
			}
		}
		if(!isInside){
			return false;
		}
		// A one-part record has no holes to check.
		if(shpElems.length==1){
			return true;
		}
		
		//内穴を含まない
		for(int i=0;i<this.shpElems.length;i++){
			if(this.shpElems[i].isDeleted())continue;
			if(!(shpElems[i] instanceof SHPPolyline)){
				continue;
			}else{
			}
			SHPPolyline polyl2=(SHPPolyline)shpElems[i];
			Polyline3d polyline2=polyl2.getPolyline3d();
			if(polyline2.size()<4)continue;
			
			double area=polyline2.getArea2D();
			if(area<=0)continue;//内穴だけ調べる
			
			//内穴の内部にあればfalseを返す
			for(int ii=0;ii<numPoints;ii++){
				// Any point strictly inside a hole fails, borders excluded. Then a point set lying
				// entirely on a hole's boundary also fails, since it runs along the hole edge.
				// Example: a segment along a hole edge returns false.
				if(polyline2.isInsideAngle(x[ii],y[ii],false,false)){
					return false;
				}
			}
			//全点が内穴の線上にある時
			boolean isInHole=true;
			for(int ii=0;ii<numPoints;ii++){
				
				boolean isPolylTouch=polyline2.isOnPolyline(x[ii],y[ii],false);
				
				if(!isPolylTouch){
					isInHole=false;
					break;
				}
			}
			if(isInHole){
				return false;
			}
		}
		return true;
	}

///////////////////////////////////////////////////////
// ReferShape関係

	public SHPScene getShpScene(){
		// Taken from the first part whether or not it is deleted.
		if(shpElems==null || shpElems.length==0){
			return null;
		}
		return shpElems[0].getShpScene();
	}
/////////////////////////////////////////////////////////////////////////
//DFDL解析汎用メソッド
/////////////////////////////////////////////////////////////////////////
	public double getNarrowRatio(){
		// Only closed alive rings count: net area is outer minus holes and length is the sum of
		// every ring perimeter, holes included. A net area of zero or less gives 0.
		if(shpElems==null || shpElems.length==0)return 0;
		double area=0;
		double len=0;
		if(shpElems[0] instanceof SHPPolyline){
		}else{
			return 0;
		}
		
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			
			SHPPolyline polyl=(SHPPolyline)shpElems[i];	
			if(polyl.isClosed()){
				area-=polyl.getArea2D();
				len+=polyl.getLength2D();
			}
		}
		if(area>0){
			return Geom1d.getNarrowRatio(len,Math.abs(area));
		}else{
			return 0;
		}
	}

	/**
	 * ポリゴン内部の点の座標を返す
	*/
	public Point3d getInsidePoint(){
		// Every part, deleted ones included, must be closed. Alive rings with absolute area above
		// the fixed threshold are counted.
		if(shpElems==null || shpElems.length==0){
			Chk.wrt("SHPRecord::getInsidePoint null shpElem");
			return null;
		}
		if(shpElems[0] instanceof SHPPolyline){
		}else{
			Chk.wrt("SHPRecord::getInsidePoint not SHPPolyline");
			return null;
		}
		if(!((SHPPolyline)shpElems[0]).isPolygon()){
			Chk.wrt("SHPRecord::getInsidePoint not polygon");
			return null;
		}
		
		for(int i=0;i<shpElems.length;i++){
			if(!((SHPPolyline)shpElems[i]).isClosed()){
				Chk.wrt("SHPRecord::getInsidePoint not closed ii="+i);
				return null;
			}
		}
		//1ポリゴン点列の場合分け
		int sameCount=0;
		SHPPolyline insideSHPPolyl=null;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())	continue;
			
			//1ポリゴン
			SHPPolyline shpPolyl=(SHPPolyline)shpElems[i];
			if(!shpPolyl.isClosed())continue;
			
			double area=shpPolyl.getArea2D();
			if(Math.abs(area)<=1.0000000000000002e-10)	continue;
			
			sameCount++;
			if(insideSHPPolyl==null)insideSHPPolyl=shpPolyl;
		}
		// With exactly one such ring its inside point is computed directly. With more, rings are
		// grouped into outer boundaries and only the first group, with its holes, is used, so a
		// multi-part polygon yields one point for its first group.
		if(sameCount==1 && insideSHPPolyl!=null){
			return TextPlacing.getInsidePoint(
					insideSHPPolyl.getCount(),
					insideSHPPolyl.getX(),
					insideSHPPolyl.getY(),
					insideSHPPolyl.getZ()
			);
		}else if(sameCount>1){
			PolygonOutside[] pOuts=createPolygonOutside();
			if(pOuts!=null && pOuts.length>=1){
				int numbInside=pOuts[0].getInsideSize();
				if(numbInside==0){
					return TextPlacing.getInsidePoint(
							pOuts[0].size(),
							pOuts[0].getX(),
							pOuts[0].getY(),
							pOuts[0].getZ()
					);
				}else{
					Polyline3d[] insides=new Polyline3d[numbInside];
					for(int i=0;i<numbInside;i++){
						insides[i]=pOuts[0].createInsidePolyline3d(i);
					}
					return TextPlacing.getInsidePoint(
							pOuts[0].size(),
							pOuts[0].getX(),
							pOuts[0].getY(),
							pOuts[0].getZ(),
							insides
					);
				}
			}
		}
		Chk.wrt("SHPRecord::getInsidePoint return null");
		return null;
	}
	
	/**
	 * 外周ごとにポリゴン内部の点の座標を返す
	*/
	public Point3d[] getInsidePointMulti(){
		// Like getInsidePoint but gives one point per outer group, in the order
		// createPolygonOutside returns them. Unlike getInsidePoint, it does not first require
		// every part to be closed.
		if(shpElems==null || shpElems.length==0){
			Chk.wrt("SHPRecord::getInsidePointMulti null shpElem");
			return null;
		}
		if(shpElems[0] instanceof SHPPolyline){
		}else{
			Chk.wrt("SHPRecord::getInsidePointMulti not SHPPolyline");
			return null;
		}
		if(!((SHPPolyline)shpElems[0]).isPolygon()){
			Chk.wrt("SHPRecord::getInsidePointMulti not polygon");
			return null;
		}
		
		//1ポリゴン点列の場合分け
		int sameCount=0;
		SHPPolyline insideSHPPolyl=null;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())	continue;
			
			//1ポリゴン
			SHPPolyline shpPolyl=(SHPPolyline)shpElems[i];
			if(!shpPolyl.isClosed())continue;
			
			double area=shpPolyl.getArea2D();
			if(Math.abs(area)<=1.0000000000000002e-10)	continue;
			
			sameCount++;
			if(insideSHPPolyl==null)insideSHPPolyl=shpPolyl;
		}
		Point3d[] insideMulti=null;
		if(sameCount==1 && insideSHPPolyl!=null){
			Point3d inPnt=TextPlacing.getInsidePoint(
					insideSHPPolyl.getCount(),
					insideSHPPolyl.getX(),
					insideSHPPolyl.getY(),
					insideSHPPolyl.getZ()
			);
			insideMulti=new Point3d[1];
			insideMulti[0]=inPnt;
			
		}else if(sameCount>1){
			PolygonOutside[] pOuts=createPolygonOutside();
			if(pOuts!=null && pOuts.length>0){
				insideMulti=new Point3d[pOuts.length];
				for(int j=0;j<pOuts.length;j++){
					int numbInside=pOuts[j].getInsideSize();
					Point3d inPnt=null;
					if(numbInside==0){
						inPnt=TextPlacing.getInsidePoint(
								pOuts[j].size(),
								pOuts[j].getX(),
								pOuts[j].getY(),
								pOuts[j].getZ()
						);
					}else{ //外内あり
						Polyline3d[] insides=new Polyline3d[numbInside];
						for(int i=0;i<numbInside;i++){
							insides[i]=pOuts[j].createInsidePolyline3d(i);
						}
						inPnt=TextPlacing.getInsidePoint(
								pOuts[j].size(),
								pOuts[j].getX(),
								pOuts[j].getY(),
								pOuts[j].getZ(),
								insides
						);
					}
					insideMulti[j]=inPnt;
				}
			}
		}
		if(insideMulti==null){
			Chk.wrt("SHPRecord::getInsidePointMulti return null");
			return null;
		}else{
			return insideMulti;
		}
	}
	
	//Polygon内の点から各辺に対して平行線の中点
	public Point3d[] getInsidePointMulti(double EYE2_MRG_HOLE_DSTNC){
		// For each segment of each alive ring, asks Geom2d for a segment parallel to it at the
		// given distance and, when one exists, records that segment's midpoint with the elevation
		// halfway between the end z values.
		if(shpElems==null || shpElems.length==0){
			Chk.wrt("SHPRecord::getInsidePointMulti null shpElem");
			return null;
		}
		if(shpElems[0] instanceof SHPPolyline){
		}else{
			Chk.wrt("SHPRecord::getInsidePointMulti not SHPPolyline");
			return null;
		}
		if(!((SHPPolyline)shpElems[0]).isPolygon()){
			Chk.wrt("SHPRecord::getInsidePointMulti not polygon");
			return null;
		}
		
		ArrayList insideList=new ArrayList();
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())	continue;
			
			//1ポリゴン
			SHPPolyline shpPolyl=(SHPPolyline)shpElems[i];

			int count=shpPolyl.getCount();
			double[] x=shpPolyl.getX();
			double[] y=shpPolyl.getY();
			double[] z=shpPolyl.getZ();
			int from=0;
			for(int to=1;to<count;to++){
				boolean noCrossLine=Geom2d.getParallelSegment(
					x[from], y[from], x[to], y[to],
					false,EYE2_MRG_HOLE_DSTNC
				);
				// The parallel segment is read from Geom2d's static fields right after the call,
				// so no other Geom2d call may come between the two.
				if(noCrossLine){
					double p0x=Geom2d.parallelX0;
					double p0y=Geom2d.parallelY0;
					double p1x=Geom2d.parallelX1;
					double p1y=Geom2d.parallelY1;
					
					double pntX=(p0x+p1x)/2;
					double pntY=(p0y+p1y)/2;
					double pntZ=Geom3d.calcElevation(
						z[from],z[to],0.5
					);
					insideList.add(new Point3d(pntX,pntY,pntZ));
				}else{
				}
				from++;
			}
		}
		if(insideList.isEmpty()){
			ErrorLog.println("SHPRecord::)getInsidePointMulti empty");
			return null;
		}
		
		return Point3dUtil.systemArraycopy(insideList);
	}
	
	/**
	 * Before flagging each still-alive part, stores its state in the edit's pre-state table so
	 * undo can bring it back; parts already deleted are left alone. With a null edit the parts are
	 * deleted with no undo data.
	 */
	public void setDeleted(GeoStateEdit geoEdit){
		if(shpElems==null)return;

		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i] instanceof SHPPolyline){
				SHPPolyline shpElem=(SHPPolyline)shpElems[i];
			
				if(!shpElem.isDeleted()){
					if(geoEdit!=null) shpElem.storeState(geoEdit.getPreState());
					shpElem.setDeleted(true);
				}
			}else if(shpElems[i] instanceof SHPPoint){
				SHPPoint shpElem=(SHPPoint)shpElems[i];
			
				if(!shpElem.isDeleted()){
					if(geoEdit!=null) shpElem.storeState(geoEdit.getPreState());
					shpElem.setDeleted(true);
				}
			}else{
				Chk.wrt("SHPRecord::setDeleted unknown type");
				if(!shpElems[i].isDeleted()){
					if(geoEdit!=null) shpElems[i].storeState(geoEdit.getPreState());
					shpElems[i].setDeleted(true);
				}
			}
		}
	}
	
	/**
	 * Sets the flag on every part without storing undo state.
	 */
	public void setDeleted(boolean flag){
		if(shpElems==null)return;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i] instanceof SHPPolyline){
				((SHPPolyline)shpElems[i]).setDeleted(flag);
			}else if(shpElems[i] instanceof SHPPoint){
				((SHPPoint)shpElems[i]).setDeleted(flag);
			}else{
				Chk.wrt("SHPRecord::setDeleted unknown type");
				shpElems[i].setDeleted(flag);
			}
		}
	}
	
	/**
	 * Checks containment in both directions, so each alive ring of either record must have an
	 * identical ring in the other. Example: A with r1 and B with r1 and r2 gives A inside B but
	 * not B inside A, so false.
	 */
	public boolean isSamePolyline(SHPRecord shpRecord){
		if(isSamePolylineSub(shpRecord)){
			if(shpRecord.isSamePolylineSub(this)){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	/**
	 * Both records' first parts must be polylines; otherwise the check is logged and fails.
	 */
	private boolean isSamePolylineSub(SHPRecord shpRecord){
		if(this.shpElems==null || shpRecord.shpElems==null)return false;

		if((this.shpElems[0] instanceof SHPPolyline) &&
			(shpRecord.shpElems[0] instanceof SHPPolyline)){
		}else{
			ErrorLog.println("SHPRecord::isSamePolyline not polyline");
			return false;
		}
		
		for(int i=0;i<this.shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			
			SHPPolyline shpPolyl0=(SHPPolyline)this.shpElems[i];

			boolean hasSame=false;
			for(int j=0;j<shpRecord.shpElems.length;j++){
				if(shpRecord.shpElems[j].isDeleted())continue;
				
				SHPPolyline shpPolyl1=(SHPPolyline)shpRecord.shpElems[j];
				if(Geom2d.isSameFull(
						shpPolyl0.getCount(),shpPolyl0.getX(),shpPolyl0.getY(),
						shpPolyl1.getCount(),shpPolyl1.getX(),shpPolyl1.getY(),
						false
					)){
					hasSame=true;
					break;
				}
			}
			if(!hasSame)return false;
		}

		return true;
	}

	/**
	 * 重なりの距離が０より大きい時のみに意味を持つ
	 */
	public double getOverlapLength(SHPRecord shpRecord,boolean isBorder){
		// Tries each pair of alive parts, this record's parts in the outer loop, and returns the
		// first positive overlap found rather than a total. An alive non-polyline part met during
		// the scan ends it with 0.
		for(int i=0;i<this.shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;

			if((this.shpElems[i] instanceof SHPPolyline) ){
			}else{
				return 0;
			}
			SHPPolyline polyl0=(SHPPolyline)this.shpElems[i];
			
			for(int j=0;j<shpRecord.shpElems.length;j++){
				if(shpRecord.shpElems[j].isDeleted())continue;
				
				if((shpRecord.shpElems[j] instanceof SHPPolyline)){
				}else{
					return 0;
				}
				SHPPolyline polyl1=(SHPPolyline)shpRecord.shpElems[j];
				double dist=Geom2d.getOverlapLength(
					polyl0.getCount(),polyl0.getX(),polyl0.getY(),
					polyl1.getCount(),polyl1.getX(),polyl1.getY(),
					isBorder);
				if(dist>0){
					return dist;
				}
			}
		}
		return 0;
	}

	/**
	 * Creates the box lazily, grows it by the given points, and merges it into the SHPData box.
	 */
	public void expandBoundingBox(int count,double x[],double y[]){
		if(boundingBox==null){
			boundingBox=new Rect2d();
		}
		boundingBox.expand(count,x,y);
		shpData.expandBoundingBox(boundingBox);
	}
	
	boolean pickInsidePolygon(double x,double y){
		if(!boundingBox.isInsideOn(x,y)){
			return false;
		}
		if(shpElems==null || shpElems.length==0){
			return false;
		}
		if((shpElems[0] instanceof SHPPolyline)){
		}else{
			ErrorLog.println("SHPRecord::pickInsidePolygon not SHPPolyline");
			return false;
		}
		// Winding count: +1 for each containing outer ring (negative area), −1 for each containing
		// hole. Example: a point inside an outer ring and inside one of its holes scores 0 and is
		// not picked.
		int windingNumber=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			
			SHPPolyline polyline=(SHPPolyline)shpElems[i];
			if(!polyline.isPolygon()){
				Chk.wrt("SHPRecord::pickInsidePolygon not polygon");
				continue;
			}
			
			if(Geom2d.isInsideAngle(x,y,
				polyline.getCount(),
				polyline.getX(),
				polyline.getY(),
				false,false)){
				double area=polyline.getArea2D();
				if(area<0){
					windingNumber++;
				}else if(area>0){
					windingNumber--;
				}
			}
		}
		if(windingNumber==0){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Taken from the first alive part: a polyline's first vertex, or a new Point3d copied from a
	 * point.
	 */
	public Point3d getFirstPoint(){
		if(shpElems==null){
			Chk.wrt("SHPRecord::getFirstPoint return null");
			return null;
		}
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			
			if(shpElems[i] instanceof SHPPolyline){
				SHPPolyline polyl=(SHPPolyline)shpElems[i];
				return polyl.getFirstPoint();
			}else if(shpElems[i] instanceof SHPPoint){
				SHPPoint point=(SHPPoint)shpElems[i];
				return new Point3d(point.getCoordX(),point.getCoordY(),point.getCoordZ());
			}
		}
		Chk.wrt("SHPRecord::getFirstPoint return null");
		return null;
	}
	/**
	 * Takes the last point of the first alive part, not of the last part.
	 */
	public Point3d getLastPoint(){
		if(shpElems==null){
			Chk.wrt("SHPRecord::getLastPoint return null");
			return null;
		}
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			
			if(shpElems[i] instanceof SHPPolyline){
				SHPPolyline polyl=(SHPPolyline)shpElems[i];
				return polyl.getLastPoint();
			}else if(shpElems[i] instanceof SHPPoint){
				SHPPoint point=(SHPPoint)shpElems[i];
				return new Point3d(point.getCoordX(),point.getCoordY(),point.getCoordZ());
			}
		}
		Chk.wrt("SHPRecord::getLastPoint return null");
		return null;
	}
	/**
	 * A missing field or DBF reads as 0, so every part is then set to elevation 0.
	 */
	public void setZ(String attrName){
		double z=getAttributeDouble(attrName);
		Chk.wrt("SHPRecord::setZ fieldName = "  + attrName +  " elevation = " +  z);
		setZ(z);
	}
	/**
	 * Sets the elevation on alive parts only; deleted parts keep theirs.
	 */
	public void setZ(double z){
		if(shpElems==null || shpElems.length==0){
			return;
		}
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			
			if(shpElems[i] instanceof SHPPolyline){
				SHPPolyline polyl=(SHPPolyline)shpElems[i];
				polyl.setZ(z);
			}else if(shpElems[i] instanceof SHPPoint){
				SHPPoint point=(SHPPoint)shpElems[i];
				point.setZ(z);
			}else{
				ErrorLog.println("SHPRecord::setZ unknown elem");
			}
		}
	}
	
	/**
	 * Converts alive parts only; parts of unknown kind are logged and skipped.
	 */
	public void setTo3D(){
		if(shpElems==null || shpElems.length==0){
			return;
		}
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			
			if(shpElems[i] instanceof SHPPolyline){
				SHPPolyline polyl=(SHPPolyline)shpElems[i];
				polyl.setTo3D();
			}else if(shpElems[i] instanceof SHPPoint){
				SHPPoint point=(SHPPoint)shpElems[i];
				point.setTo3D();
			}else{
				ErrorLog.println("SHPRecord::setTo3D unknown elem");
			}
		}
	}
	
	/**すべてのElemを読み取り、線分座標へ
	 * @return Polyline3d[]
	 */
	public Polyline3d[] createPolyline3dAlive(){
		// Null when there is no alive polyline; point parts are skipped.
		if(shpElems==null)return null;
		
		int count=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			if(!(shpElems[i] instanceof SHPPolyline))continue;
			
			count++;
		}
		if(count==0)return null;
		Polyline3d wkPolyl3d[]=new Polyline3d[count];
		int ii=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			if(!(shpElems[i] instanceof SHPPolyline))continue;
			
			wkPolyl3d[ii++]=((SHPPolyline)shpElems[i]).createPolyline3d();
		}
		return wkPolyl3d;
	}

	/**すべてのElemを読み取り、座標へ
	 * @return Polyline2d[]
	 */
	public Polyline2d[] createPolyline2dAlive(){
		if(shpElems==null)return null;
		
		int count=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			if(!(shpElems[i] instanceof SHPPolyline))continue;
			
			count++;
		}
		if(count==0)return null;
		Polyline2d wkPolyl2d[]=new Polyline2d[count];
		int ii=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			if(!(shpElems[i] instanceof SHPPolyline))continue;
			
			wkPolyl2d[ii++]=((SHPPolyline)shpElems[i]).createPolyline2d();
		}
		return (wkPolyl2d);
	}
	/**すべてのElemを読み取り、座標へ
	 * @return Point3d[]
	 */
	public Point3d[] createPoint3dAlive(){
		// Null when there is no alive point; polyline parts are skipped.
		if(shpElems==null)return null;
		
		int count=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			if(!(shpElems[i] instanceof SHPPoint))continue;
			
			count++;
		}
		if(count==0)return null;
		Point3d wkPoint3d[]=new Point3d[count];
		int ii=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			if(!(shpElems[i] instanceof SHPPoint))continue;
			
			wkPoint3d[ii++]=((SHPPoint)shpElems[i]).createPoint3d();
		}
		return (wkPoint3d);
	}
	
	//指定座標と同じ頂点を持つ最初の線分を返す
	public SHPPolyline pickPolyline(double x,double y){
		// Compares each vertex of each alive polyline with the coordinates; the first polyline
		// with a match is returned.
		if(shpElems==null)return null;
		
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			if(!(shpElems[i] instanceof SHPPolyline))continue;
			
			SHPPolyline shpPolyl=(SHPPolyline)shpElems[i];
			int count=shpPolyl.getCount();
			double px[]=shpPolyl.getX();
			double py[]=shpPolyl.getY();
			for(int ii=0;ii<count;ii++){
				if(!Geom2d.isSame(x,y,px[ii],py[ii]))continue;
				return shpPolyl;
			}
		}
		Chk.wrt("SHPRecord::pickPolyline fail");
		return null;
	}
	
	//MultiPatchの種類を判断する値を得る
	int[] getMultiPatchType(){
		return multiPatchType;
	}
	
	//外周だけを残し、内周は削除する
	int deleteInnnerCircumference(){
		// Works only on polygon records with more than one part. Outer boundaries are built
		// through createPolygonOutside; each alive ring whose first point lies on one of them is
		// kept and every other ring is flagged deleted. A kept count that differs from the
		// boundary count is logged. Returns the number of rings deleted.
		if(shpElems==null)return 0;
		if((shpElems[0] instanceof SHPPolyline)){
		}else{
			return 0;
		}
		SHPPolyline polylinePrototype=(SHPPolyline)shpElems[0];
		if(!polylinePrototype.isPolygon())return 0;
		if(shpElems.length<=1)	return 0;
		
		PolygonOutside[] polygonOutsides=createPolygonOutside();
		if(polygonOutsides==null){
			Chk.wrt("SHPPolyline::deleteInnnerCircumference null polygonOutside");
			return 0;
		}
		Polyline3d[] outside=new Polyline3d[polygonOutsides.length];
		for(int i=0;i<polygonOutsides.length;i++){
			outside[i]=polygonOutsides[i].createPolyline3d();
		}
		
		int countOutside=0;
		int countDelete=0;
		for(int i=0;i<shpElems.length;i++){
			if(shpElems[i].isDeleted())continue;
			
			SHPPolyline shpPolyl=(SHPPolyline)shpElems[i];
			Point3d firstPoint=shpPolyl.getFirstPoint();
			boolean isOnOutside=false;
			for(int iOut=0;iOut<outside.length;iOut++){
				boolean isOnPolyl=outside[iOut].isOnPolyline(firstPoint.x,firstPoint.y,false);
				if(!isOnPolyl)continue;
				isOnOutside=true;
				break;
			}
			if(isOnOutside){
				countOutside++;
			}else{
				shpPolyl.setDeleted(true);
				countDelete++;
			}
		}
		if(countOutside!=outside.length){
			ErrorLog.println("SHPPolyline::deleteInnnerCircumference countOutside = "  + countOutside  + " countDelete = " + countDelete);
		}
		return countDelete;
	}

	/**
	 * For polygons only, adds one entry per alive ring: area zero or below is labelled outer and
	 * above zero inner, with the absolute area to three decimals appended to the caller's message,
	 * anchored at the ring's first point.
	 */
	public void processCheckInfo(int idxPrp,String msg,CheckInfo checkInfo){
		if(shpData.isPolygon()){
		}else{
			Chk.wrt("SHPRecord::processCheckInfo not yet");
			return;
		}
		
		//多角形の穴回転方向の取得
		SHPPolyline[] shpPolylines=getShpPolylineAlive();
		if(shpPolylines==null)return;

		for(int i=0;i<shpPolylines.length;i++){
			double area=shpPolylines[i].getArea2D();
			Polyline3d shpPolyl3d=shpPolylines[i].createPolyline3d();
			Point3d firstNd=shpPolyl3d.getFirstPoint();
			
			String outerInner=(area<=0)?"外周":"内周";
			
			String msg2=(msg!=null?msg:"")+" "+outerInner+" 面積="+Fmt.fmt(Math.abs(area),3);
			checkInfo.addInfo(
				idxPrp,
				msg2,
				shpPolylines[i],firstNd,shpPolyl3d
			);
		}
	}
	
	/**
	 * Writes one GeoJSON Feature: properties from the given names, types and values, then a
	 * geometry chosen by the file's shape type. Polygons must form exactly one outer group and
	 * polylines exactly one alive part; otherwise a warning is reported and false returned. Point
	 * files write a Point for one alive part and a MultiPoint for several.
	 */
	public boolean writeGeojson(
		boolean isGeojsonZ,
		String[] fieldNames,char[] fieldTypes,String[] attribute,
			int tabCount,PrintStream ps,Reportable reportable){
		SHPElem[] shpElem=getShpElemsAlive();
		if(shpElem==null || shpElem.length==0){
			ErrorLog.println("SHPRecord::writeGeojson shpElem is null");
			return false;
		}

		String properties="";
		if(fieldNames!=null){
			// Fields with an empty name are skipped. Empty values become null; F and N values that
			// pass the number check are written bare and everything else quoted. Example: N "12.5"
			// becomes 12.5, N "abc" becomes "abc".
			for(int i=0;i<fieldNames.length;i++){
				if(fieldNames[i]==null || fieldNames[i].length()==0)continue;
	
				properties+="\"";
				properties+=fieldNames[i];
				properties+="\"";
				properties+=":";
				
				String modifyValue=GeojsonWriteUtil.removeSpecialChar(attribute[i]);
				
				if(modifyValue==null || modifyValue.length()==0){
					properties+="null";
				}else{
					boolean isValueUsed=false;
					switch(fieldTypes[i]){
					case 'F':
					case 'N':
						if(!StringUtil.isNumberExponent(modifyValue)){
						}else{
							properties+=modifyValue;
							isValueUsed=true;
						}
						break;
					}
					if(!isValueUsed){
						properties+="\"";
						properties+=modifyValue;
						properties+="\"";
					}
				}
				if(i<fieldNames.length-1)properties+=",";
			}
		}

		// tabCount is raised once for the feature and once for the geometry, so the closing braces
		// at tabCount-1 and tabCount-2 close the geometry and then the feature at their opening
		// indents.
		GeojsonWriteUtil.writeBraceLeft(tabCount,ps);
		tabCount++;
		
		String type="Feature";
		GeojsonWriteUtil.writeKeyAndValue(tabCount,"type",type,true,ps);

		String propertiesWrt="\"properties\": { "+properties+" },";
		GeojsonWriteUtil.writeString(tabCount,propertiesWrt,ps);

		GeojsonWriteUtil.writeString(tabCount,"\"geometry\":",ps);
		GeojsonWriteUtil.writeBraceLeft(tabCount,ps);
		tabCount++;

		// Polygons go through createPolygonOutside so that holes are grouped with their outer ring
		// before writing.
		if(shpData.isPolygon()){
			PolygonOutside[] polygonOutsides=createPolygonOutside();
			if(polygonOutsides==null
				|| polygonOutsides.length==0){
				ErrorLog.println(
					"SHPRecord::writeGeojson polygonOutside is null");
				return false;
			}
			if(polygonOutsides.length!=1){
				if(reportable!=null){
					reportable.report(Reportable.WARNING,
shpData.getFullName()+" ひとつのレコードに複数の外周ポリゴンが記録されています");
				}
				ErrorLog.println(
"SHPRecord::writeGeojson not yet support MultiPolygon");
				return false;
			}

			GeojsonWriteUtil.writePolygon(tabCount,
				polygonOutsides[0],
				shpData.is3DShapeFile(),isGeojsonZ,ps);

		}else if(shpData.isPolyline()){
			if(shpElem.length!=1){
				if(reportable!=null){
					reportable.report(Reportable.WARNING,
shpData.getFullName()+" ひとつのレコードに複数のポリラインが記録されています");
				}
				ErrorLog.println(
"SHPRecord::writeGeojson not yet support MultiLineString");
				return false;
			}
			SHPPolyline shpPolyline=(SHPPolyline)shpElem[0];
			GeojsonWriteUtil.writeLineString(tabCount,
				shpPolyline.getCount(),
				shpPolyline.getX(),
				shpPolyline.getY(),
				shpPolyline.getZ(),
				shpData.is3DShapeFile(),isGeojsonZ,ps
			);

		}else if(shpData.isPoint()){
			// Several alive points are gathered into a MultiPoint; if the gathered array comes
			// back null, no geometry body is written.
			if(shpElem.length!=1){
				ArrayList point3dList=new ArrayList(shpElem.length);
				for(int i=0;i<shpElem.length;i++){
					if(shpElem[i].isDeleted())continue;
					point3dList.add(((SHPPoint)shpElem[i]).createPoint3d());
				}
				Point3d[] points=Point3dUtil.systemArraycopy(point3dList);
				if(points!=null){
					GeojsonWriteUtil.writeMultiPoint(tabCount,
						points,
						shpData.is3DShapeFile(),isGeojsonZ,ps
					);
				}
			}else{
				SHPPoint shpPoint=(SHPPoint)shpElem[0];
				GeojsonWriteUtil.writePoint(tabCount,
					shpPoint.getCoordX(),
					shpPoint.getCoordY(),
					shpPoint.getCoordZ(),
					shpData.is3DShapeFile(),isGeojsonZ,ps
				);
			}
		}else{
			ErrorLog.println("SHPRecord::writeGeojson unknown type");
			return false;
		}
		GeojsonWriteUtil.writeBraceRight(tabCount-1,ps);
		GeojsonWriteUtil.writeBraceRight(tabCount-2,ps);

		return true;
	}
	
	/**
	 * Sizes the tile from a copy of the record's box and its vertex count, then adds each
	 * consecutive vertex pair of every alive polyline as a segment tagged with its ring. Example:
	 * a 5-point ring adds 4 segments. Rings with fewer than two points add none, and null is
	 * returned when no segment was added.
	 */
	public CheckSegmentTile createCheckSegmentTile() {
		SHPPolyline[] shpPolylines=getShpPolylineAlive();
		if(shpPolylines==null){
			Chk.wrt("SHPPolyline::createCheckSegmentTile shpPolyline is null");
			return null;
		}
		
		Rect2d recordBox=(Rect2d)this.getBoundingBox().clone();
		int numbVertex=getVertexCount();
		CheckSegmentTile csTile=new CheckSegmentTile(recordBox,numbVertex);
		
		int countSegment=0;
		for(int iPolyl=0;iPolyl<shpPolylines.length;iPolyl++){
			int count=shpPolylines[iPolyl].getCount();
			if(count<2)continue;
			
			double x[]=shpPolylines[iPolyl].getX();
			double y[]=shpPolylines[iPolyl].getY();
			double z[]=shpPolylines[iPolyl].getZ();
			
			int from=0;
			for(int to=1;to<count;to++){
				csTile.addSegment(
					x[from],y[from],z[from],
					x[to],y[to],z[to],
					shpPolylines[iPolyl]
				);
				countSegment++;
				from++;
			}
		}
		Chk.wrt("SHPPolyline::createCheckSegmentTile"
			+" countSegment = "+Fmt.insertComma(countSegment));
		if(countSegment==0)return null;
		
		return csTile;
	}
}
