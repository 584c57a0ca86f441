/*
 * Wraps a Polyline3d vertex list as a DXF POLYLINE entity that also carries a 3D flag, a closed
 * flag and the group code 30 value, and passes geometry queries and transforms to that vertex
 * list. Editing methods such as addLast, setXYZ and addPoint change the vertices, refresh the
 * layer data's rectangle or bounding box through dxfLayer.getDxfData(), and then push the new
 * coordinates to the display LinesProxy if one has been attached. Undo works by storing a clone
 * keyed by this entity in a Hashtable (storeState) and copying its fields back later
 * (restoreState), which also moves the data's edit count.
 */
package ixdefen.file.dxf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.nif.NIFData;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.Contourable;
import ixdefen.util.Decimals;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

// ポリライン
public class DXFPolyline
	extends DXFEntity
	implements Contourable, Cloneable, StateEditable, GeoStorable
{
	// 頂点の座標
	private Polyline3d polyline3d;

	// 3次元ポリラインか
	private boolean is3D;
	// 終点で閉じているか ((1<<0)(グループコード70)の値が立っているか)
	private boolean isClosed;

	// グループコード30の値
	private double value30;

	// 表示用の線分 (未生成の場合は null)
	private LinesProxy linesProxy;

	/**
	 * Stores the given Polyline3d reference itself, not a copy, so the caller must not keep
	 * editing that object through another path.
	 */
	public DXFPolyline(Polyline3d polyline3d, boolean is3D, boolean isClosed,
		int colorNumber, double value30)
	{
		super(colorNumber);
		this.polyline3d = polyline3d;
		this.is3D = is3D;
		this.isClosed = isClosed;

		this.value30 = value30;
	}
	/**
	 * Deep-copies the vertex list so the snapshot stays fixed while this entity is edited; the
	 * copy gets no LinesProxy, so it can never delete or move the scene object owned by this
	 * entity.
	 */
	public Object clone()
	{
		DXFPolyline target = (DXFPolyline)super.clone();

		target.polyline3d = (Polyline3d)this.polyline3d.clone();
		target.is3D = this.is3D;
		target.isClosed = this.isClosed;

		target.value30 = this.value30;

		// linesProxy はコピーしない
		target.linesProxy = null;
		return target;
	}

	// 状態の保管、復元
	public void storeState(Hashtable h)
	{
		// Only the first snapshot for this entity in a given table is kept, so repeated calls
		// during one edit keep the state from before that edit; the edit count rises only while
		// GeoStateEdit reports an edit in progress.
		if(!h.containsKey(this))
		{
			h.put(this, clone());
			if(GeoStateEdit.isProcessEdit())
			{
				dxfLayer.getDxfData().incrementEditCount();
			}
		}
	}
	/**
	 * Looks up the snapshot stored under this entity; a missing entry or one of another type is
	 * only logged and the state stays as it is.
	 */
	public void restoreState(Hashtable h)
	{
		Object o = h.get(this);
		if(o == null)
		{
			ErrorLog.println("DXFPolyline::restoreState null this object");
		}
		else
		{
			DXFPolyline dxfPolyline;
			if(o instanceof DXFPolyline)
			{
				dxfPolyline = (DXFPolyline)o;
				restoreState(dxfPolyline);
			}
			else
			{
				ErrorLog.println("DXFPolyline::restoreState not DXFPolyline");
			}
		}
	}
	/**
	 * Same checks as the Hashtable variant, for a snapshot passed directly.
	 */
	public void restoreState(Object o)
	{
		DXFPolyline dxfPolyline;
		if(o == null)
		{
			ErrorLog.println("DXFPolyline::restoreState null this object");
		}
		else
		{
			if(o instanceof DXFPolyline)
			{
				dxfPolyline = (DXFPolyline)o;
				restoreState(dxfPolyline);
			}
			else
			{
				ErrorLog.println("DXFPolyline::restoreState not DXFPolyline");
			}
		}
	}
	/**
	 * Clones the snapshot's vertices again so the same snapshot can be applied more than once,
	 * then refreshes the display; the edit count goes down while GeoUndoManager is undoing and up
	 * otherwise.
	 */
	public void restoreState(DXFPolyline dxfPolyline)
	{
		super.restoreState(dxfPolyline);

		this.polyline3d = (Polyline3d)dxfPolyline.polyline3d.clone();
		this.is3D = dxfPolyline.is3D;
		this.isClosed = dxfPolyline.isClosed;

		this.value30 = dxfPolyline.value30;

		// linesProxy の coordinate を戻す
		updateLinesProxy();

		if(GeoUndoManager.isProcessUndo())
		{
			dxfLayer.getDxfData().decrementEditCount();
		}
		else
		{
			dxfLayer.getDxfData().incrementEditCount();
		}
	}

	// DXFファイルへの書き込み
	public void writeToFile(final String colorString, final Decimals decimals,
		final PrintStream printStream)
	{
		// Writes every vertex together with the 3D and closed flags; the closed flag is written as
		// bit 1 of group code 70.
		DXFWriteUtil.writePolyline(polyline3d.size(), polyline3d.getX(),
			polyline3d.getY(), polyline3d.getZ(), is3D, isClosed, colorString,
			colorNumber, decimals, printStream);
	}

	// 2次元に投影したPolyline2dを生成する
	public Polyline2d createPolyline2d()
	{
		// Drops Z and keeps only the X and Y coordinates.
		return new Polyline2d(polyline3d.size(), polyline3d.getX(),
			polyline3d.getY());
	}

	public Polyline3d createPolyline3d()
	{
		return (Polyline3d)polyline3d.clone();
	}

	/**
	 * Passes this entity along with the coordinates, so the Polyline3s can refer back to its
	 * source.
	 */
	public Polyline3s createPolyline3s()
	{
		return new Polyline3s(polyline3d.size(), polyline3d.getX(),
			polyline3d.getY(), polyline3d.getZ(), this);
	}

	public int getCount()
	{
		return polyline3d.size();
	}
	public double[] getX()
	{
		return polyline3d.getX();
	}
	public double[] getY()
	{
		return polyline3d.getY();
	}
	public double[] getZ()
	{
		return polyline3d.getZ();
	}

	// 面積
	public double getArea2D()
	{
		// Signed area: getAttrInfo takes Math.abs of it, and DXFPolylineInside treats a negative
		// value as clockwise order.
		return polyline3d.getArea2D();
	}
	public double getLength2D()
	{
		return polyline3d.getLength2D();
	}
	public double getLength3D()
	{
		return polyline3d.getLength3D();
	}

	/**
	 * Returns the live vertex list; edits made through it bypass the data rectangle and LinesProxy
	 * refresh done by the setters below.
	 */
	public final Polyline3d getPolyline3d()
	{
		return polyline3d;
	}
	/**
	 * A new rectangle grown over all vertices, so it reflects the current coordinates on each
	 * call.
	 */
	public Rect2d getRect2d()
	{
		final Rect2d rect2d = new Rect2d();
		rect2d.expand(polyline3d);
		return rect2d;
	}
	public final boolean is3D()
	{
		return is3D;
	}

	// 3D指定がなくても標高が定義されていれば3Dとみなす
	public final boolean is3DReal()
	{
		if(is3D)
		{
			return true;
		}
		else if(!polyline3d.isUndefElevation())
		{
			return true;
		}
		return false;
	}
	public final boolean isClosed()
	{
		return isClosed;
	}
	/**
	 * Same flag as isClosed, named after bit 1 of DXF group code 70.
	 */
	public final boolean isGroupCode70_1()
	{
		return isClosed;
	}
	/**
	 * Sets the closed flag once; a second call only writes a Chk message and leaves the state
	 * unchanged.
	 */
	public void setGroupCode70_1()
	{
		if(!isClosed)
		{
			isClosed = true;
		}
		else
		{
			Chk.wrt("DXFPolyline::setGroupCode70_1 already set");
		}
	}
	public boolean isSameX()
	{
		return polyline3d.isSameX();
	}
	public boolean isSameY()
	{
		return polyline3d.isSameY();
	}
	public boolean isSameZ()
	{
		return polyline3d.isSameZ();
	}

	public final double getValue30()
	{
		return value30;
	}

	/**
	 * Unlike setXYZ, the transform and scale methods change vertices without calling
	 * updateLinesProxy or refreshing the layer's data rectangle, so callers have to do that
	 * afterwards.
	 */
	public final void transform(final double[][] affineMatrix)
	{
		polyline3d.transform(affineMatrix);
	}
	public void transformZ(final double affineA, final double affineB)
	{
		polyline3d.transformZ(affineA, affineB);
	}
	public void translate(final double tx, final double ty, final double tz)
	{
		polyline3d.translate(tx, ty, tz);
	}
	public final void scaleX(final double scale)
	{
		polyline3d.scaleX(scale);
	}
	public final void scaleY(final double scale)
	{
		polyline3d.scaleY(scale);
	}

	public final void scaleZ(final double scale)
	{
		polyline3d.scaleZ(scale);
	}

	// 描画
	void draw2D(Rect2d rect2d,
		boolean isXYReverse, double[][] matrix,
		DXFDrawInfo0 dxfDrawInfo0, DXFDrawInfo1 dxfDrawInfo1,
		Graphics2D graphics2d)
	{
		// Color number 256 means BYLAYER in DXF, so the current graphics color is kept; any other
		// number sets the mapped color and remembers the old one so it can be restored after
		// drawing.
		Color preColor = null;
		if(colorNumber != 256)
		{
			preColor = graphics2d.getColor();
			graphics2d.setColor(DXFColor.getColor(colorNumber));
			if(dxfDrawInfo0 != null)
			{
				// Color 7 is drawn black instead of its mapped color when the draw options ask for
				// it.
				if(colorNumber == 7)
				{
					if(dxfDrawInfo0.isColorSevenToBlace())
					{
						graphics2d.setColor(Color.BLACK);
					}
				}
			}
		}
		Stroke preStroke = null;
		// The stroke is replaced only for a positive width, and the old stroke is saved so the
		// Graphics2D is handed back unchanged.
		if(dxfDrawInfo1 != null)
		{
			float widthBasicStroke = dxfDrawInfo1.getWidthBasicStroke();
			if(widthBasicStroke > 0)
			{
				preStroke = graphics2d.getStroke();
				BasicStroke basicStroke = new BasicStroke(widthBasicStroke);
				graphics2d.setStroke(basicStroke);
			}
		}
		// Only X and Y are drawn, shifted by upShift and mapped through the given matrix.
		DrawUtil.drawPolyline(polyline3d.size(), polyline3d.getX(),
			polyline3d.getY(), upShift, matrix, graphics2d);
		if(preColor != null)
		{
			graphics2d.setColor(preColor);
		}
		if(preStroke != null)
		{
			graphics2d.setStroke(preStroke);
		}
	}

	/**
	 * Lists entity type, the base attributes and the closed state; a closed polyline adds its
	 * absolute plan area, its YZ and ZX areas when the plan area is zero (a vertical outline), its
	 * 3D area when it has at least three vertices, and its 2D length as the perimeter, while an
	 * open one adds only its 2D length.
	 */
	public AttrInfo getAttrInfo()
	{
		final AttrInfo attrInfo = new AttrInfo(10);
		attrInfo.addAttribute("エンティティ", "POLYLINE", "ポリライン", true,
			false);
		attrInfo.merge(super.getAttrInfo());
		if(isClosed)
		{
			attrInfo.addAttribute("閉じている", "はい", null, false, false);

			// 面積の計算
			final double area2D = getArea2D();
			attrInfo.addAttribute("面積", Fmt.fmt(Math.abs(area2D), 3), null,
				false, false);

			// 面積を追加 (YZ平面／ZX平面)
			if(Geom2d.isSame(area2D, 0.0))
			{
				final double areaYZ = polyline3d.getAreaYZ();
				if(!Geom2d.isSame(areaYZ, 0.0))
				{
					attrInfo.addAttribute("面積(YZ平面)", Fmt.fmt(areaYZ), null,
						false, false);
				}
				final double areaZX = polyline3d.getAreaZX();
				if(!Geom2d.isSame(areaZX, 0.0))
				{
					attrInfo.addAttribute("面積(ZX平面)", Fmt.fmt(areaZX), null,
						false, false);
				}
			}
			// 面積(3D)の計算
			if(polyline3d.size() >= 3)
			{
				// One-element array used as an output slot; the 3D area is listed only when
				// Geom3d.getArea3D returns true.
				final double[] array = new double[1];
				if(Geom3d.getArea3D(polyline3d.size(), polyline3d.getX(),
					polyline3d.getY(), polyline3d.getZ(), array))
				{
					attrInfo.addAttribute("面積(3D)", Fmt.fmt(Math.abs(array[0]),
						3), null, false, false);
				}
			}
			final double length2D = getLength2D();
			attrInfo.addAttribute("周長", Fmt.fmt(length2D, 3), null,
				false, false);
		}
		else
		{
			attrInfo.addAttribute("閉じている", "いいえ", null, false, false);
			final double length2D = getLength2D();
			attrInfo.addAttribute("長さ", Fmt.fmt(length2D, 3), null,
				false, false);
		}
		return attrInfo;
	}
	/**
	 * 16 for a 2D polyline and 15 for a 3D one; setTo3D tests against 15.
	 */
	public int getSceneType()
	{
		if(!is3D())
		{
			return 16;
		}
		return 15;
	}
	// 古い linesProxy を削除して置き換える
	public void setLinesProxy(LinesProxy linesProxy)
	{
		if(this.linesProxy != null)
		{
			this.linesProxy.delete();
		}
		this.linesProxy = linesProxy;
	}
	/**
	 * Asks the scene for a proxy with 3 or 2 coordinate dimensions, depending on is3D, in the
	 * color resolved against the layer color; with no scene, no current proxy, or a null result
	 * the old proxy is kept.
	 */
	public void replaceLinesProxy()
	{
		if(dxfScene == null)
		{
			return;
		}
		if(linesProxy == null)
		{
			Chk.wrt("DxfPolyline::replaceLinesProxy null linesProxy");
			return;
		}
		getSceneType();
		int colorNumber;
		colorNumber = getColorNumber(getDxfLayer().getColorNumber());
		final LinesProxy linesProxy2 = dxfScene.replaceLinesProxy(
			linesProxy, is3D() ? 3 : 2, 11, colorNumber);
		if(linesProxy2 == null)
		{
			return;
		}
		// Deletes the old proxy first; the field then points to the new proxy, which receives the
		// current coordinates with upShift.
		linesProxy.delete();
		this.linesProxy = linesProxy2;
		linesProxy.setCoordinate(polyline3d, upShift);
	}

	// 座標が変わった場合に表示用の線分へ反映する
	private final void updateLinesProxy()
	{
		if(linesProxy == null)
		{
			return;
		}
		linesProxy.setCoordinate(polyline3d, upShift);
	}

	/**
	 * Projection conversions change coordinates in place without refreshing the display.
	 */
	final void transformToXY(final int proj, final Reportable reportable)
	{
		polyline3d.transformToXY(proj, reportable);
	}
	public boolean transformXY2BL(final int projNumber, final Reportable reportable)
	{
		return polyline3d.transformXY2BL(projNumber, reportable);
	}

	// for nif
	final void convertToNif(int layerNumber, long rgb, int colorNumber,
		NIFData nifData)
	{
		// Exports every vertex with the 3D flag for NIF output.
		nifData.addPolyline(layerNumber, rgb, colorNumber, polyline3d.size(),
			polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), is3D);
	}

	// TIN上の標高に zAddition を加えた値を各頂点の Z に設定する
	// 変更があった場合のみ updateLinesProxy() を実行する
	final void setElevationOnTin(final TriPointTile tin,
		final double zAddition, final Point3d pointForZWork)
	{
		// Vertices where the TIN gives no elevation keep their old Z; for example, a TIN height of
		// 10.0 with zAddition 1.5 sets Z to 11.5. pointForZWork is a caller-supplied work point
		// that is overwritten for each vertex.
		boolean isChanged = false;
		final int nPoints = polyline3d.size();
		final double[] dxfxpoints = polyline3d.getX();
		final double[] dxfypoints = polyline3d.getY();

		for(int j = 0; j < nPoints; j++)
		{
			pointForZWork.x = dxfxpoints[j];
			pointForZWork.y = dxfypoints[j];

			if(tin.getElevationOnTin(pointForZWork))
			{
				polyline3d.setZ(j, pointForZWork.z + zAddition);
				isChanged = true;
			}
		}
		if(isChanged)
		{
			updateLinesProxy();
		}
	}
	public Point3d getFirstPoint()
	{
		return polyline3d.getFirstPoint();
	}
	public Point3d getLastPoint()
	{
		return polyline3d.getLastPoint();
	}

	public boolean isUndefElevation()
	{
		return polyline3d.isUndefElevation();
	}

	public double getFirstX()
	{
		return polyline3d.getFirstX();
	}
	public double getFirstY()
	{
		return polyline3d.getFirstY();
	}
	public double getFirstZ()
	{
		return polyline3d.getFirstZ();
	}

	// 編集関連
	public void reversePolyline()
	{
		// Reversing the order keeps the same segments, so the display is not refreshed.
		polyline3d.reverse();
	}

	public final void setPolyline(final Polyline3d polyline3d)
	{
		// Stores the given reference and refreshes the display, but does not refresh the layer's
		// data rectangle.
		this.polyline3d = polyline3d;
		updateLinesProxy();
	}
	public final void addLast(double x, double y, double z)
	{
		polyline3d.addLast(x, y, z);
		dxfLayer.getDxfData().updateDataRect();
		updateLinesProxy();
	}

	// Scene Graph 上の表現もポリラインの座標値の変更に合わせて変更する

	public final void setXYZ(int index, double x, double y, double z)
	{
		polyline3d.setXYZ(index, x, y, z);
		dxfLayer.getDxfData().updateDataRect();
		updateLinesProxy();
	}

	public final void setXYZ(int index, Point3d p)
	{
		polyline3d.setXYZ(index, p);
		dxfLayer.getDxfData().updateDataRect();
		updateLinesProxy();
	}
	public final void setZ(final double z)
	{
		// Only Z changes, so the bounding box is expanded instead of recomputing the plan
		// rectangle.
		polyline3d.setZ(z);
		updateLinesProxy();
		dxfLayer.getDxfData().expandBoundingBox(polyline3d, true);
	}
	public final void setZ(int number, double z)
	{
		polyline3d.setZ(number, z);
		updateLinesProxy();
		dxfLayer.getDxfData().expandBoundingBox(polyline3d, true);
	}
	/**
	 * A 2D polyline is flagged as 3D and gets a 3D proxy; coordinates are then pushed in both
	 * cases, so an entity that is already 3D is also refreshed.
	 */
	public void setTo3D()
	{
		if(getSceneType() != 15)
		{
			this.is3D = true;
			replaceLinesProxy();
		}
		updateLinesProxy();
	}

	// 等高線か (標高が定義され、整数値で、全頂点で同じ)
	public boolean isContour()
	{
		// Rejects Z values at or below -999, which are treated as undefined here; then a
		// fractional value fails (12.0 passes, 12.5 does not), and finally every vertex must share
		// that Z.
		double z0 = polyline3d.getZ(0);
		if(z0 <= -999)
		{
			return false;
		}
		if(Math.abs(z0 - (int)z0) > 0)
		{
			return false;
		}
		if(!polyline3d.isSameZ())
		{
			return false;
		}
		return true;
	}

	public boolean isOverlapComplete()
	{
		return this.polyline3d.isOverlapComplete();
	}

	// オーバラップしている線分を削除する
	public int removeOverlapSegment()
	{
		return polyline3d.removeOverlapSegment();
	}

	public int searchNeighborPoint(double x, double y, Point3d nearestPoint)
	{
		return this.polyline3d.searchNeighborPoint(x, y, nearestPoint);
	}

	public int hasSamePoint(double x, double y)
	{
		return this.polyline3d.hasSamePoint(x, y);
	}

	public int hasSamePoint(double x, double y, double z)
	{
		return this.polyline3d.hasSamePoint(x, y, z);
	}

	public final boolean insertOn2D(double x, double y,
		double horizontalDistanceThreshold,
		boolean isNearestEndPoint, boolean isSamePointAccepted,
		boolean isVerticalDistanceThreshold)
	{
		boolean isInserted = this.polyline3d.insertOn2D(x, y,
			horizontalDistanceThreshold,
			isNearestEndPoint, isSamePointAccepted, isVerticalDistanceThreshold);
		// The data rectangle and display are refreshed only when a point was actually inserted.
		if(isInserted)
		{
			dxfLayer.getDxfData().updateDataRect();
			updateLinesProxy();
		}
		return isInserted;
	}
	public final boolean insertOn3D(double x, double y, double z, boolean isNearestEndPoint,
		boolean isNearestPointAccepted)
	{
		boolean isInserted = this.polyline3d.insertOn3D(x, y, z, isNearestEndPoint, isNearestPointAccepted);
		// The refresh needs both a successful insert and isNearestPointAccepted; an insert made
		// with that flag false leaves the rectangle and display as they were.
		if(isInserted && isNearestPointAccepted)
		{
			dxfLayer.getDxfData().updateDataRect();
			updateLinesProxy();
		}
		return isInserted;
	}
	/**
	 * The proxy coordinates include upShift, so they must be pushed again after the shift changes.
	 */
	public void incrementUpShift(double dShift)
	{
		super.incrementUpShift(dShift);
		updateLinesProxy();
	}

	public void getPoint(int index, Point3d point3d)
	{
		polyline3d.get(index, point3d);
	}

	// 同一点を削除し、点数が変わった場合は表示を更新する
	public final void removeSamePoint()
	{
		// Comparing counts before and after skips the refresh when no duplicate point was removed.
		final int originalCount = polyline3d.size();
		this.polyline3d.removeSamePoint();
		if(originalCount != polyline3d.size())
		{
			dxfLayer.getDxfData().updateDataRect();
			updateLinesProxy();
		}
	}

	public void addPoint(int index, Point3d point)
	{
		polyline3d.add(index, point);
		dxfLayer.getDxfData().updateDataRect();
		updateLinesProxy();
	}
	public int isOnSegment(double x, double y, boolean isMustAvoidAtEndOfSegment)
	{
		return polyline3d.isOnSegment(x, y, isMustAvoidAtEndOfSegment);
	}
	// 線分チェック用
	public CheckSegmentTile createCheckSegmentTile()
	{
		// With fewer than two vertices there is no segment, so null is returned; otherwise the
		// tile covers the polyline's bounds, is sized by the vertex count and records this entity
		// as the owner of each segment.
		if(polyline3d == null)
		{
			ErrorLog.println("DXFPolyline::createCheckSegmentTile polyline3d is null");
			return null;
		}
		if(polyline3d.size() < 2)
		{
			// check segment tileは不要
			return null;
		}
		Rect2d rect2d = new Rect2d();
		rect2d.expand(polyline3d);
		CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect2d, polyline3d.size());
		checkSegmentTile.addPolyline(polyline3d, this);
		return checkSegmentTile;
	}
	public boolean isInsideAngle(double x, double y, boolean isFirstOuterSide, boolean isLastOuterSide)
	{
		return this.polyline3d.isInsideAngle(x, y, isFirstOuterSide, isLastOuterSide);
	}
} // end of class
