/*
 * Models a map element made of a center point (the coordX/Y/Z held by DMTuple) plus reference-line
 * points stored as start/end pairs in dataX/Y/Z, a fixed-width coordinate text record, and symbol
 * polylines turned to the line's angle. Moves, rotations, roundings and datum transforms shift the
 * center through the superclass, then apply the same offset or angle to the line points so both
 * stay aligned. Any change that can flip the 2D/3D symbol type compares getSymbolType before and
 * after, rebuilds the scene SymbolProxy through replaceSymbolProxy when it differs, and then
 * pushes coordinates with updateSymbolProxy. Undo and redo work through storeState and
 * restoreState, which keep and copy back cloned snapshots.
 */
package ixdefen.file.dm;

import java.awt.Graphics;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.Tky2JgdPar;
import ixdefen.j3d.node.SymbolProxy;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

//--------------------------------------------------------------------------------
/**
 * DMDirection
 */
public class DMDirection extends DMTuple implements Cloneable,StateEditable,GeoStorable
{
	// 基準線長さ
	public static final double DEFAULT_LENGTH = 5.0;
	// 基準線の２次元座標点
	private double[] dataX;
	/**
	 * Parallel arrays of the same length, read in pairs: an even index is a line start and the
	 * following odd index is its end.
	 */
	private double[] dataY;
	// 基準線の３次元座標点
	private double[] dataZ;
	// 数値情報（１～３個）
	private String[] coordRecord;
	// ２次元図形
	protected Polyline2d[] symbolPolyline;
	//
	protected SymbolProxy symbolProxy;

	/**
	 * コンストラクタ
	 */
	public DMDirection(String str, String[] sCoord, int iPic,
			double dCoordX, double dCoordY, double dCoordZ, double[] dataX, double[] dataY, double[] dataZ, boolean b3D,
			Polyline2d[] poly, DMData parent)
	{
		// The caller's arrays are stored as given, not copied, so the caller and this object share
		// them.
		super(str, iPic, dCoordX, dCoordY, dCoordZ, b3D, parent);
		// 基準線の座標点
		this.dataX = dataX;
		this.dataY = dataY;
		this.dataZ = dataZ;
		// 数値情報のレコード
		coordRecord = sCoord;
		// 図形
		symbolPolyline = poly;
		// The symbol is turned once to the angle from the center to point 1, so the stored
		// polylines are already oriented and later rotations only add the change in angle.
		if(symbolPolyline != null && dataX.length >= 2) {
			double angle = Geom2d.getAngle(dataX[1]-dCoordX,dataY[1]-dCoordY);
			for(int i=0;i<symbolPolyline.length;i++)
				symbolPolyline[i].rotate(angle);
		}
	}

	/**
	 * コンストラクタ
	 */
	public DMDirection(int classCode, int group, int gcolor,
			int gstyle, int gweight, String cha, double x1, double y1, double z1, double x2, double y2, double z2, boolean b3D,
			Polyline2d[] poly, DMData parent)
	{
		super(null, classCode, x1, y1, z1, b3D, parent);

		// The dimension argument is 3 or 2 depending on b3D; the point count given is 2, matching
		// the single pair built below.
		this.setElementRecord(6, classCode, group, b3D ? 3 : 2, gcolor, gstyle, 0, gweight,
				2, 1, x1, y1, null, cha);

		dataX = new double[2];
		dataY = new double[2];
		dataZ = new double[2];
		dataX[0] = x1;
		dataY[0] = y1;
		dataZ[0] = z1;
		dataX[1] = x2;
		dataY[1] = y2;
		dataZ[1] = z2;

		// 座標比率
		double dWgt = parent.getCoordRatioXY();
		//
		Rect2d rect = parent.getSheetRect();
		//
		StringBuffer b = new StringBuffer(84);
		// Offset from the sheet's lower-left corner, scaled by the coordinate ratio and rounded,
		// e.g. minX 1000, dWgt 0.01, x1 1000.5 gives 50; Y is written before X in the record.
		int x = (int) Math.round((x1-rect.minX)/dWgt);
		int y = (int) Math.round((y1-rect.minY)/dWgt);
		b.append(Fmt.fmt(y, 7));
		b.append(Fmt.fmt(x, 7));
		if(b3D) {
			// Z is only scaled, not offset by the sheet rectangle.
			int z = (int) Math.round(z1/dWgt);
			b.append(Fmt.fmt(z, 7));
		}

		x = (int) Math.round((x2-rect.minX)/dWgt);
		y = (int) Math.round((y2-rect.minY)/dWgt);
		b.append(Fmt.fmt(y, 7));
		b.append(Fmt.fmt(x, 7));
		if(b3D) {
			int z = (int) Math.round(z2/dWgt);
			b.append(Fmt.fmt(z, 7));
		}
		// If each Fmt.fmt field is 7 characters, the two points fill 28 characters in 2D or 42 in
		// 3D; the loop pads the record with spaces up to 84, and the length check below logs any
		// other outcome.
		int iLimit = 28;
		if(b3D) iLimit = 42;
		for(int i=iLimit;i<84;i++) {
			b.append(' ');
		}

		coordRecord = new String[1];
		coordRecord[0] = b.toString();

		symbolPolyline = poly;
		if(symbolPolyline != null && x2 != 0) {
			// Symbol is turned toward the second point, measured from the first.
			double angle = Geom2d.getAngle(x2-x1,y2-y1);
			for(int i=0;i<symbolPolyline.length;i++)
				symbolPolyline[i].rotate(angle);
		}
		if(coordRecord[0].length() != 84) {
			Chk.wrt("DMDirection::DMDirection coordRecord length="+coordRecord[0].length());
		}

		// 図郭外判定
		rect.isOutside(x1,y1);
		rect.isOutside(x2,y2);
	}

	/**
	 * clone - clone object
	 */
	public Object clone()
	{
		// Arrays and polylines get fresh copies so editing the clone, for example as an undo
		// snapshot, cannot change this object; the strings themselves are shared, since Java
		// strings are immutable.
		DMDirection direction = (DMDirection) super.clone();

		// Assumes dataY and dataZ are at least as long as dataX.
		int size = dataX.length;

		direction.dataX = new double[size];
		direction.dataY = new double[size];
		direction.dataZ = new double[size];
		for(int i=0;i<size;i++) {
				direction.dataX[i] = dataX[i];
				direction.dataY[i] = dataY[i];
				direction.dataZ[i] = dataZ[i];
		}
		direction.coordRecord = new String[coordRecord.length];
		for(int i=0;i<coordRecord.length;i++)
			direction.coordRecord[i] = coordRecord[i];

		if(symbolPolyline !=null) {
			size = symbolPolyline.length;
			direction.symbolPolyline = new Polyline2d[size];
			for(int i=0;i<size;i++) {
				direction.symbolPolyline[i] = (Polyline2d) symbolPolyline[i].clone();
			}
		}
		return direction;
	}

	/**
	 * delete - delete object
	 */
	void delete()
	{
		// Drops this class's references after the superclass cleanup; the proxy is only unlinked
		// here, not deleted.
		super.delete();

		if(coordRecord != null) {
			for(int i=0; i<coordRecord.length; i++)
				coordRecord[i] = null;
			coordRecord = null;
		}
		if(symbolPolyline != null) {
			for(int i=0;i<symbolPolyline.length;i++)
				symbolPolyline[i] = null;
			symbolPolyline = null;
		}

		symbolProxy = null;
	}

	/**
	 * setDeleted - set deleted for DMDirection
	 */
	public void setDeleted(boolean flag)
	{
		super.setDeleted(flag);

		// Hiding only switches drawing off; on undelete updateSymbolProxy runs after
		// super.setDeleted has cleared the flag, because it returns early while the element counts
		// as deleted.
		if(flag) {
			if(symbolProxy != null)
		  	symbolProxy.setDrawOff();
		} else {
			updateSymbolProxy();
		}
	}

	/**
	 * setTo2D - set to 2D
	 */
	public void setTo2D()
	{
		// Type is read before and after the change because it depends on is3D; the proxy is
		// rebuilt only when the type switches, and the coordinates are refreshed in either case.
		int type0 = getSymbolType();

		super.setTo2D();
		// 基準線座標点のＺ値 - 無効
		for(int i=0;i<dataZ.length;i++)
			dataZ[i] = -999.0;

		int type1 = getSymbolType();

		if(type0 != type1) replaceSymbolProxy();

		updateSymbolProxy();
	}

	/**
	 * setTo3D - set to 3D
	 */
	public void setTo3D()
	{
		int type0 = getSymbolType();

		super.setTo3D();

		int type1 = getSymbolType();

		if(type0 != type1) replaceSymbolProxy();

		updateSymbolProxy();
	}

	/**
	 * setZ - set Z value
	 */
	public void setZ(double dNewZCoord)
	{
		int type0 = getSymbolType();

		super.setZ(dNewZCoord);
		// 基準線座標点のＺ値
		for(int i=0;i<dataZ.length;i++)
			dataZ[i] = dNewZCoord;

		int type1 = getSymbolType();

		if(type0 != type1) replaceSymbolProxy();

		updateSymbolProxy();
	}

	/**
	 * setXYZ - set cordinate for x and y
	 */
	public void setXYZ(double x, double y, double z, boolean update)
	{
		// Offsets must be taken before super.setXYZ overwrites the center; they then move every
		// line point rigidly, e.g. center X 10 moved to 12 adds 2 to each dataX.
		double dx = x - coordX;
		double dy = y - coordY;
		double dz = z - coordZ;

		int type0 = getSymbolType();

		super.setXYZ(x, y, z, update);

		for(int i=0; i<dataX.length; i++) {
			dataX[i] += dx;
			dataY[i] += dy;
			dataZ[i] += dz;
		}

		// With update false the proxy is neither rebuilt nor refreshed, so the caller must do that
		// later.
		if(update) {
			int type1 = getSymbolType();

			if(type0 != type1) replaceSymbolProxy();

			updateSymbolProxy();
		}
	}

	/**
	 * rotateAny - rotate any angle for both center point and direction
	 */
	public void rotateAny(double angle)
	{
		int point0, point1;
		double dx, dy;
		double length, theta;
		point0 = 0;
		// Each end point (odd index) is turned about its own start (the preceding even index) with
		// its length kept; e.g. start (0,0), end (1,0) and angle pi/2 give end (0,1). A trailing
		// point without a partner is not visited.
		for(point1=1; point1<dataX.length; point1+=2) {
			dx = dataX[point1] - dataX[point0];
			dy = dataY[point1] - dataY[point0];
			length = Math.sqrt(dx*dx + dy*dy);
			// Zero-length pairs are skipped because they have no direction to rotate.
			if(!(length <= 0.0)) {
				theta = Geom2d.getAngle(dx,dy) + angle;
				dataX[point1] = dataX[point0] + length * Math.cos(theta);
				dataY[point1] = dataY[point0] + length * Math.sin(theta);
			}
			point0 += 2;
		}

		// Symbol polylines are offsets from the center, so they turn about the center by the same
		// angle.
		if(symbolPolyline != null) {
			for(int i=0; i<symbolPolyline.length; i++)
				symbolPolyline[i].rotate(angle);
		}

		updateSymbolProxy();
	}

	/**
	 * changeClassCode - change class code
	 */
	public void changeClassCode(int iPic, Polyline2d[] poly, boolean symbolOption)
	{
		// An unchanged code returns at once, leaving the existing polylines and proxy as they are.
		if(classCode == iPic) return;

		super.changeClassCode(iPic,symbolOption);

		// 図形
		symbolPolyline = poly;
		if(symbolPolyline != null && dataX.length >= 2) {
			double angle = Geom2d.getAngle(dataX[1]-this.coordX,dataY[1]-this.coordY);
			for(int i=0;i<symbolPolyline.length;i++)
				symbolPolyline[i].rotate(angle);
		}

		// With symbolOption false the scene proxy is left untouched and may still show the old
		// symbol.
		if(symbolOption) {
			replaceSymbolProxy();

			updateSymbolProxy();
		}

	}

	/**
	 * changeFigureKind - change figure kind
	 */
	public void changeFigureKind(int iPic, Polyline2d[] poly, boolean symbolOption)
	{
		// Same steps as changeClassCode, keyed on the figure kind.
		if(this.getFigureKind() == iPic) return;

		super.changeFigureKind(iPic,symbolOption);

		// 図形
		symbolPolyline = poly;
		if(symbolPolyline != null && dataX.length >= 2) {
			double angle = Geom2d.getAngle(dataX[1]-this.coordX,dataY[1]-this.coordY);
			for(int i=0;i<symbolPolyline.length;i++)
				symbolPolyline[i].rotate(angle);
		}

		if(symbolOption) {
			replaceSymbolProxy();

			updateSymbolProxy();
		}

	}

	/**
	 * changeRealDataKind - change real data kind
	 */
	public void changeRealDataKind(int iPic, Polyline2d[] poly, boolean symbolOption)
	{
		// Same steps as changeClassCode, keyed on the real-data kind.
		if(getRealDataKindInt() == iPic) return;

		super.changeRealDataKind(iPic,symbolOption);

		// 図形
		symbolPolyline = poly;
		if(symbolPolyline != null && dataX.length >= 2) {
			double angle = Geom2d.getAngle(dataX[1]-this.coordX,dataY[1]-this.coordY);
			for(int i=0;i<symbolPolyline.length;i++)
				symbolPolyline[i].rotate(angle);
		}

		if(symbolOption) {
			replaceSymbolProxy();

			updateSymbolProxy();
		}

	}

	/**
	 * createDmInfo - create DMInfo
	 */
	public DMInfo createDmInfo()
	{
		return new DMInfo(coordX, coordY, coordZ, this);
	}

	/**
	 * updateDmInfo - update DMInfo
	 */
	public void updateDmInfo(DMInfo dmInfo)
	{
		dmInfo.update(coordX, coordY, coordZ, this);
	}

	/**
	 * updateDmInfo - update DMInfo
	 */
	public final void updateDmInfo(double dTekiCode, double dNaiso, double dAltHgt, DMInfo dmInfo)
	{
		dmInfo.update(dTekiCode, dNaiso, dAltHgt, this);
	}

	/**
	 * getCoordRecord - get coordinate record
	 */
	public final String[] getCoordRecord()
	{
		return coordRecord;
	}

	/**
	 * getRecordCount - get record count
	 */
	public int getRecordCount(int iForm, boolean bVelocity, boolean bFCode, DMWriterOption writerOption, boolean bNoTab)
	{
		int iRec;
		int dataLength = dataX.length;
		// 2, 3次元
		boolean b3D = is3D();

		if(b3D) {
			// For forms 1 and 2, 3D data whose Z values Geom1d.isSameValue accepts as equal is
			// counted as 2D.
			if(iForm == 1 || iForm == 2) {
				if(Geom1d.isSameValue(dataZ)) b3D = false;
			}
		}
		// 座標行の数
		if(b3D || (writerOption != null && writerOption.isCoordinate3DRecord) || (writerOption != null && writerOption.is3DPolyline3DRecord && is3D())) {
			// ３次元データとして出力
			iRec = (dataLength-1)/4+1;
		} else {
			// ２次元データとして出力
			iRec = (dataLength-1)/6+1;
		}

		// +1=内的行
		return iRec+1;
	}

	/**
	 * isSameZ - is same Z value for all points
	 */
	public boolean isSameZ()
	{
		// Exact comparison with the first Z; with zero or one point the loop does not run and the
		// result is true.
		for(int i=1;i<dataZ.length;i++)
			if(dataZ[i] != dataZ[0]) return false;
		return true;
	}

	/**
	 * getDataX - getter for dataX
	 */
	public double[] getDataX()
	{
		// These getters return the live arrays, so writes by the caller change this element
		// directly.
		return dataX;
	}

	/**
	 * getDataY - getter for dataY
	 */
	public double[] getDataY()
	{
		return dataY;
	}

	/**
	 * getDataZ - getter for dataZ
	 */
	public double[] getDataZ()
	{
		return dataZ;
	}

	/**
	 * isSamePoints - is same end points ?
	 * 2 line's end points are same , return true.
	 *
	 * もし、２本の基準線の両端の座標がまったく一致するならば true を返す。
	 */
	public final boolean isSamePoints(DMDirection another)
	{
		// Compares only X and Y, point by point in the same order, through Geom2d.isSame.
		if(this.dataX.length != another.dataX.length) return false;

		for(int i=0;i<this.dataX.length;i++) {
			if(!Geom2d.isSame(dataX[i], dataY[i], another.dataX[i], another.dataY[i])) return false;
		}

		return true;
	}

	/**
	 * isSamePointsAngle - is same end points ?
	 * 2 line's one point are same , return true.
	 *
	 * もし、２本の基準線が一つの両端の座標がまったく一致し、かつ、
	 * 他の端点とこの点の基準線角度差が許容角をのものならば true を返す。
	 * 引数は度数を渡すこと。
	 */
	public final boolean isSamePointsAngle(DMDirection another, double dDeltaAngle)
	{
		if(this.dataX.length != another.dataX.length) {
			Chk.wrt("DMDirection::isSamePointsAngle this.dataX.length = "+this.dataX.length);
			Chk.wrt("DMDirection::isSamePointsAngle that.dataX.length = "+another.dataX.length);
			return false;
		}
		// The centers must match exactly, and index 0 is not checked in the loop below.
		if(this.coordX != another.coordX) return false;
		if(this.coordY != another.coordY) return false;

		for(int i=1;i<this.dataX.length;i++) {
			if(!Geom2d.isSame(dataX[i], dataY[i], another.dataX[i], another.dataY[i])) {
				// A differing point is measured as the angle at the center between the two points,
				// folded into 0..180; e.g. 359.5 becomes 0.5 and passes when dDeltaAngle is 0.5 or
				// more.
				double dAngle = Math.toDegrees(Geom2d.getAngle(dataX[i], dataY[i], coordX, coordY, another.dataX[i], another.dataY[i]));
				if(dAngle > 180.0) {
					dAngle = 360.0 - dAngle;
				}
				if( (dAngle < 1E-5) || (dAngle <= dDeltaAngle) )
					;
				else return false;
			}
		}

		return true;
	}

	/**
	 * convertToNif - convert to NIFData
	 */
	void convertToNif(NIFData nifData, Reportable parentNif)
	{
		// -------------------- レコードの出力: シンボルインシデント (個別値) ----------
		nifData.addSymbol(classCode,0L,0,coordX,coordY,coordZ,is3D());
	}

	/**
	 * setSymbolPolyline - set symbol polyline
	 */
	public void setSymbolPolyline(DMDirection direction)
	{
		// Copies the polylines by cloning, so later rotation of either element leaves the other
		// one unchanged; a null source clears this element's symbol.
		if(direction.symbolPolyline == null) {
			this.symbolPolyline = null;
			return;
		}

		int size = direction.symbolPolyline.length;
		this.symbolPolyline = new Polyline2d[size];
		for(int i=0;i<size;i++)
			this.symbolPolyline[i] = (Polyline2d) direction.symbolPolyline[i].clone();
	}

	/**
	 * getSymbolPolylines - get symbol polylines
	 */
	public Polyline3d[] getSymbolPolylines(boolean b)
	{
		// Returns null when there is nothing to draw, and updateSymbolProxy then sends nothing.
		if(symbolPolyline == null || symbolPolyline.length == 0) return null;

		double coordZ;
		// This local value shadows the field: it is the center Z in 3D and -999.0 in 2D.
		if(is3D()) coordZ = this.coordZ;
		else coordZ = -999.0;

		int size = symbolPolyline.length;
		Polyline3d[] res = new Polyline3d[size];
		int pointSize;
		double[] xp;
		double[] yp;
		for(int i=0;i<size;i++) {
			pointSize = symbolPolyline[i].npoints;
			xp = symbolPolyline[i].xpoints;
			yp = symbolPolyline[i].ypoints;
			res[i] = new Polyline3d(pointSize);
			// With b true the offsets are shifted by the center to give absolute points; with b
			// false they stay relative to the center.
			if(b) {
				for(int j=0;j<pointSize;j++) {
					res[i].add(xp[j]+this.coordX, yp[j]+this.coordY, coordZ);
				}
			} else {
				for(int j=0;j<pointSize;j++) {
					res[i].add(xp[j], yp[j], coordZ);
				}
			}
		}
		return res;
	}

	/**
	 * setSymbolProxy - set symbol proxy
	 */
	public void setSymbolProxy(SymbolProxy proxy)
	{
		symbolProxy = proxy;
	}

  /**
   * replaceSymbolProxy - create new SymbolProxy replace old it
   */
  public void replaceSymbolProxy()
  {
    // With no polylines, any existing proxy is deleted and cleared; the following
    // updateSymbolProxy call then returns at once because the proxy is null.
    if(symbolPolyline == null) {
      if(symbolProxy != null) {
        symbolProxy.delete();
        symbolProxy = null;
      } else {
        return;
      }
      updateSymbolProxy();
      return;
    }

  	if(dmScene == null) {
  	  ErrorLog.println("DMPoint::replaceSymbolProxy null dmScene");
  		return;
  	}

    getSymbolType();

  	DMColorTable colorTable = dmData.getDmColorTable();
  	// The scene builds a proxy for the class code and dimension; the old one is deleted only after
  	// a non-null result, so a failed request keeps the current proxy.
  	SymbolProxy proxy = dmScene.replaceSymbolProxy(symbolProxy, classCode, (is3D() ? 3 : 2), colorTable);

  	if(proxy == null) return;

  	if(symbolProxy != null)
  	  symbolProxy.delete();

    symbolProxy = proxy;

  	updateSymbolProxy();
  }

  /**
   * updateSymbolProxy - update symbol proxy
   */
  protected void updateSymbolProxy()
  {
  	// 削除時はシンボルの表示しない
  	if(isDeleted()) return;
  	// Nothing is pushed while the element is deleted or has no proxy.
  	if(symbolProxy == null) return;
  	Polyline3d[] pClones = getSymbolPolylines(true);
  	if(pClones != null)
  	  symbolProxy.setCoordinate(pClones);
  }

  /**
   * getSymbolType - get symbol type
   * @return 7:3D, 8:2D
   */
  public int getSymbolType()
  {
    // Callers only compare this value before and after a change, to detect a switch between 2D and
    // 3D.
    if(!is3D()) return 8;// 2D

    return 7;
  }

	/**
	* storeState - store state
	*/
	public void storeState(Hashtable hashtable)
	{
		// Only the first call for this element in a given table stores a snapshot, so the state
		// from before the whole edit is kept; the edit count rises at most once per element per
		// table.
		if(!hashtable.containsKey(this)) {
			Object dirState = this.clone();
			hashtable.put(this, dirState);
			if(GeoStateEdit.isProcessEdit())
				this.dmData.incrementEditCount();
		}
	}

	/**
	* restoreState - restore state
	*/
	public void restoreState(Hashtable hashtable)
	{
		Object dirState = hashtable.get(this);
		if(dirState == null) {
			ErrorLog.println("DMDirection::restoreState null this object");
			return;
		}
		if(!(dirState instanceof DMDirection)) {
			ErrorLog.println("DMDirection::restoreState not DMDirection");
			return;
		}

		// Delegates to the Object overload, which repeats the same null and type checks.
		restoreState(dirState);
	}

	/**
	* restoreState - restore state
	*/
	public void restoreState(Object dirState)
	{
		if(dirState == null) {
			ErrorLog.println("DMDirection::restoreState null this object");
			return;
		}
		if(!(dirState instanceof DMDirection)) {
			ErrorLog.println("DMDirection::restoreState not DMDirection");
			return;
		}

		this.getSceneType();
		DMDirection direction = (DMDirection) dirState;
		super.restoreState(direction);
		int size = direction.dataX.length;
		// Arrays are reallocated only when the length differs; otherwise they are overwritten in
		// place, so arrays obtained earlier through getDataX and the other getters see the
		// restored values.
		if(this.dataX.length != direction.dataX.length) {
			this.dataX = new double[size];
			this.dataY = new double[size];
			this.dataZ = new double[size];
		}
		for(int i=0;i<size;i++) {
			this.dataX[i] = direction.dataX[i];
			this.dataY[i] = direction.dataY[i];
			this.dataZ[i] = direction.dataZ[i];
		}
		this.coordRecord = new String[direction.coordRecord.length];
		for(int i=0;i<direction.coordRecord.length;i++)
			this.coordRecord[i] = direction.coordRecord[i];
		// Polylines are copied from the snapshot, which is already rotated, then the proxy is
		// rebuilt and either hidden or refreshed to match the restored deleted flag.
		this.setSymbolPolyline(direction);
		this.replaceSymbolProxy();
		if(this.isDeleted()) {
			if(symbolProxy != null)
			  symbolProxy.setDrawOff();
		} else {
    		this.updateSymbolProxy();
		}
		// Undo lowers the edit count and a redo raises it, the reverse of what storeState did.
		if(GeoUndoManager.isProcessUndo())
			this.dmData.decrementEditCount();
		else
			this.dmData.incrementEditCount();
	}

	// 2D 描画
	void draw2D(Rect2d rect, boolean bIsWinScale, double matrix[][], Graphics g)
	{
		// Culling uses only the center, with inclusive bounds, so a symbol whose center lies
		// outside the rectangle is not drawn even if part of it would be visible.
		if(rect.minX <= this.coordX && this.coordX <= rect.maxX &&
			 rect.minY <= this.coordY && this.coordY <= rect.maxY) {
			;
		} else {
			return;
		}

		if(symbolPolyline != null) {
			for(int i=0; i<symbolPolyline.length; i++) {
				// Polylines are drawn as offsets from the center, using the inherited upShift
				// value.
				DrawUtil.drawPolyline(symbolPolyline[i].size(), symbolPolyline[i].getX(), symbolPolyline[i].getY(), this.coordX, this.coordY, upShift, matrix, g);
			}

		} else {
			// Without a symbol, a point of radius DRAW_RADIUS marks the center.
			DrawUtil.drawPoint(this.coordX, this.coordY, 0, DRAW_RADIUS, matrix, g);
		}
	}

	// rectがpを含む
	public boolean isInsideRectangle(double minX, double minY, double maxX, double maxY, boolean bLine)
	{
		// bLine accepts a center on the border; otherwise the bounds are strict, so coordX equal
		// to maxX passes only when bLine is true.
		if(bLine) {
			if(minX <= this.coordX && this.coordX <= maxX &&
				 minY <= this.coordY && this.coordY <= maxY)
				return true;
		} else {
			if(minX <  this.coordX && this.coordX <  maxX &&
				 minY <  this.coordY && this.coordY <  maxY)
				return true;
		}
		return false;
	}

	/**
	* getAngle - get angle (radian)
	*/
	public double getAngle()
	{
		double res;
		// Direction from the center to point 1 in radians; with fewer than two points the result
		// is 0.
		if(dataX.length >= 2)
			res = Geom2d.getAngle(dataX[1]-this.coordX,dataY[1]-this.coordY);
		else
			res = 0.0;
		return res;
	}

	/**
	* getAngleDegree - get angle (degree)
	*/
	public double getAngleDegree()
	{
		return Math.toDegrees(getAngle());
	}

	/**
	* getAngleDegreeFromNorthToEast - get angle (degree) from north to east
	*/
	public double getAngleDegreeFromNorthToEast()
	{
	  // Turns the math angle into 90 minus itself and folds the result into range, e.g. 30 gives
	  // 60 and 120 gives -30, which becomes 330.
	  double res = 90.0 - getAngleDegree();
	  if(res < 0.0)
	    res += 360.0;
	  else if(res > 360.0)
	    res -= 360.0;

	  return res;
	}

	/**
	* setDataXY - set data for modify DRWDirection
	*/
	public void setDataXY(int i, double dx, double dy)
	{
		// Index 0 and indexes past the end are logged and ignored; only X and Y change, and Z
		// stays as it was.
		if(i <= 0 || dataX.length <= i) {
			ErrorLog.println("DMDirection::setDataX index="+i);
			return;
		}
    dataX[i] = dx;
    dataY[i] = dy;
	}

	/**
	* addDataXyz - set data for modify DRWDirection
	*/
	public void addDataXyz(double dx, double dy, double dz, double dx2, double dy2, double dz2)
	{
    // Appends one start/end pair into new arrays; arrays returned earlier by the getters no longer
    // reflect this element, and coordRecord is not updated.
    int size0 = dataX.length;
    int size1 = size0+2;
    double[] newDataX = new double[size1];
    double[] newDataY = new double[size1];
    double[] newDataZ = new double[size1];
    for(int i=0; i<dataX.length; i++) {
      newDataX[i] = dataX[i];
      newDataY[i] = dataY[i];
      newDataZ[i] = dataZ[i];
    }
    newDataX[size0] = dx;
    newDataY[size0] = dy;
    newDataZ[size0] = dz;

    size0++;

    newDataX[size0] = dx2;
    newDataY[size0] = dy2;
    newDataZ[size0] = dz2;

    dataX = newDataX;
    dataY = newDataY;
    dataZ = newDataZ;
	}

	/**
	* getCountDirection - 方向の数（座標点数の半分）を返す
	*/
	public int getCountDirection()
	{
    // Integer halving ignores an unpaired trailing point, e.g. 5 points give 2 directions.
    int res = dataX.length / 2;

		Chk.wrt("DMDirection::getCountDirection count="+res);

		return res;
	}

	/**
	* createPolyline2d - create Polyline2d
	*/
	public Polyline2d[] createPolyline2d()
	{
    if(dataX == null || dataX.length == 0) return null;

    // One two-point polyline is built for each pair; with a single point the count is 0 and the
    // method returns null.
    int count = dataX.length / 2;

    if(count <= 0)
      return null;

    Polyline2d[] res = new Polyline2d[count];

    int index = 0;
    for(int i=0; i<count; i++) {
      res[i] = new Polyline2d(2);
      res[i].add(dataX[index],dataY[index]);
      index++;
      res[i].add(dataX[index],dataY[index]);
      index++;
    }

    return res;
	}

	/**
	* createPolyline3d - create Polyline3d
	*/
	public Polyline3d[] createPolyline3d()
	{
    if(dataX == null || dataX.length == 0) return null;

    // Same pairing as createPolyline2d, with Z included.
    int count = dataX.length / 2;

    if(count <= 0)
      return null;

    Polyline3d[] res = new Polyline3d[count];

    int index = 0;
    for(int i=0; i<count; i++) {
      res[i] = new Polyline3d(2);
      res[i].add(dataX[index],dataY[index],dataZ[index]);
      index++;
      res[i].add(dataX[index],dataY[index],dataZ[index]);
      index++;
    }

    return res;
	}

	/**
	* transformByTky2Jgd - transform by Tky to Jgd
	*/
	void transformByTky2Jgd(Tky2JgdPar par, boolean b3D, int iNo, Reportable parent)
	{
    // The superclass moves the center; its X and Y shift is then added to every line point, while
    // their Z is left as it was.
    double curX = this.coordX;
    double curY = this.coordY;

    super.transformByTky2Jgd(par, b3D, iNo, parent);
    // 変位量
    double dx = this.coordX - curX;
    double dy = this.coordY - curY;
    for(int i=0; i<dataX.length; i++) {
      dataX[i] += dx;
      dataY[i] += dy;
    }
	}

	/**
	* transoformByPatchJGD_xy - transform by patch JGD for XY
	*/
  boolean transoformByPatchJGD_xy(RectGridXY parchList, boolean b3D)
	{
    double curX = this.coordX;
    double curY = this.coordY;

    // Line points follow the center only when the superclass reports success, so a failed lookup
    // leaves both unchanged.
    boolean okFlag = super.transoformByPatchJGD_xy(parchList, b3D);
    if(okFlag) {
      // 変位量
      double dx = this.coordX - curX;
      double dy = this.coordY - curY;
      for(int i=0; i<dataX.length; i++) {
        dataX[i] += dx;
        dataY[i] += dy;
      }
    }
    return okFlag;
	}

	/**
	* transoformByPatchJGD_z - transform by patch JGD for Z
	*/
  public boolean transoformByPatchJGD_z(RectGridXY parchList, boolean b3D)
	{
    // Only the center Z is adjusted; the line points' Z is not changed here.
    return super.transoformByPatchJGD_z(parchList,b3D);
	}

	/**
	* transoformByPatchJGD_z - transform by patch JGD for Z
	*/
  public boolean transoformByPatchJGD_z(int iPatch, RectGridBL parchNum, boolean b3D)
	{
    // As above, the center alone is adjusted and dataZ is left as it was.
    return super.transoformByPatchJGD_z(iPatch,parchNum,b3D);
	}

	/**
	* roundDecimalPlaceXy - 小数点以下の指定桁で座標を処理する
	*/
	void roundDecimalPlaceXy(double s)
	{
		super.roundDecimalPlaceXy(s);
    // Line X and Y are rounded with the same argument as the center so that they stay consistent
    // with it.
    for(int i=0; i<dataX.length; i++) {
      dataX[i] = Geom1d.roundDecimal(dataX[i],s);
      dataY[i] = Geom1d.roundDecimal(dataY[i],s);
    }
	}

	/**
	* roundDecimalPlaceZ - 小数点以下の指定桁で座標を処理する
	*/
	void roundDecimalPlaceZ(double s)
	{
		// Only the center Z is rounded; dataZ keeps its full precision.
		super.roundDecimalPlaceZ(s);
	}

  /**
   * static members and methods
   */
  private static final int DRAW_RADIUS = 1;

} // DMDirection

//-------------------------------------------------------------------------------------------------
