/*
 * Holds one DXF LINE entity as two 3D endpoints and supports editing, undo, drawing and export.
 * Editing methods rewrite the endpoint fields directly. storeState and the restoreState overloads
 * snapshot and restore those fields through clones and keep the owning DXFData edit count in step.
 * A Z of -999.0 or less marks a missing height, which is3D and transformZ respect. Geodetic
 * conversion reads the static results of BL2XY, and the line can be exported as DXF text, NIF
 * data, polylines or a bounding Rect2d.
 */
package ixdefen.file.dxf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.AttrInfo;
import ixdefen.util.Decimals;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * ラインのデータを保持する
 */
public class DXFLine extends DXFEntity 
		implements Cloneable, StateEditable, GeoStorable {

	/** 始点のX座標 */
	private double x0;
	/** 始点のY座標 */
	private double y0;
	/** 始点のZ座標 */
	private double z0;
	/** 終点のX座標 */
	private double x1;
	/** 終点のY座標 */
	private double y1;
	/** 終点のZ座標 */
	private double z1;

	/**
	 * This is a display proxy set from outside; setLinesProxy deletes the previous one before
	 * replacing it.
	 */
	private LinesProxy linesProxy;
	
    public DXFLine(double x0, double y0, double z0, double x1, double y1, double z1,
		  int colorNumber, DXFLayer dxfLayer) {
	super(colorNumber, dxfLayer);
	
	this.x0 = x0;
	this.y0 = y0;
	this.z0 = z0;
	this.x1 = x1;
	this.y1 = y1;
	this.z1 = z1;
    }

	/**
	 * このオブジェクトをコピーする。
	 * @return DXFLineのオブジェクト
	 */
    public Object clone() {
		DXFLine o = (DXFLine)super.clone();
		o.x0 = x0;
		o.y0 = y0;
		o.z0 = z0;
		o.x1 = x1;
		o.y1 = y1;
		o.z1 = z1;
		// Clearing the proxy keeps a copy from deleting the original's proxy when setLinesProxy is
		// later called on the copy.
		o.linesProxy = null;
		return o;
    }

    //Editable
    public void storeState(Hashtable hashtable) {
	// Only the first snapshot per key is kept, so several changes within one edit restore to the
	// state before the edit began. The edit count rises only while GeoStateEdit reports an edit in
	// progress.
	if (!hashtable.containsKey(this)) {
	    hashtable.put(this, this.clone());
		if (GeoStateEdit.isProcessEdit()) {
			dxfLayer.getDxfData().incrementEditCount();
		}
	}
    }

    //Undoable
    public void restoreState(Hashtable hashtable) {
	Object ptObj = hashtable.get(this);
	if (ptObj == null) {
	    ErrorLog.println("DXFLine::restoreState null this object");
	    return;
	}

	if (!(ptObj instanceof DXFLine)) {
	    ErrorLog.println("DXFLine::restoreState not DXFLine");
	    return;
	}

	DXFLine ptObj0 =(DXFLine)ptObj;
	restoreState(ptObj0);
    }

    public void restoreState(Object ptObj) {
	if (ptObj == null) {
	    ErrorLog.println("DXFLine::restoreState null this object");
	    return;
	}

	if (!(ptObj instanceof DXFLine)) {
	    ErrorLog.println("DXFLine::restoreState not DXFLine");
	    return;
	}

	DXFLine ptObj0 =(DXFLine)ptObj;
	restoreState(ptObj0);
    }

    /**
     * Both other overloads end here, because they cast to DXFLine before calling and that static
     * type selects this overload rather than recursing.
     */
    public void restoreState(DXFLine data) {
		super.restoreState((DXFEntity)data);
	this.x0 = data.x0;
	this.y0 = data.y0;
	this.z0 = data.z0;
	this.x1 = data.x1;
	this.y1 = data.y1;
	this.z1 = data.z1;
	
	// An undo lowers the owning data's edit count, and any other restore raises it.
	if (GeoUndoManager.isProcessUndo()) {
		dxfLayer.getDxfData().decrementEditCount();
		} else {
			dxfLayer.getDxfData().incrementEditCount();
		}
    }

	/**
	 * 所定の出力ストリームにオブジェクトを出力する
	 * @param handleStr ハンドルの書式
	 */
    public void writeToFile(String handleStr, Decimals decimals, PrintStream pstream) {
		DXFWriteUtil.writeLine(x0, y0, z0, x1, y1, z1, handleStr, colorNumber, decimals, pstream);
    }
    
    public final double getInitX() {
		return x0;
	}
    
    public final double getInitY() {
		return y0;
	}
    
    public final double getInitZ() {
		return z0;
	}
    
    public final double getTermX() {
		return x1;
	}
    
    public final double getTermY() {
		return y1;
	}
    
    public final double getTermZ() {
		return z1;
	}

    /**
	 * このラインが3次元データかどうかを返す
	 * @return trueのとき3次元データ
	 */
    public final boolean is3D() {
		// A value of -999.0 or below means no height, and one valid end is enough: z0 -999.0 with
		// z1 5.0 gives true.
		return (z0 > -999.0 || z1 > -999.0);
	}

    /**
	 * 所定の座標係数を適用して座標変換する
	 * @param xyMatrix 座標係数
	 */
    public final void transform(double[][] xyMatrix) {
		// Applies a 2x3 affine matrix to X and Y only; the temporaries keep y from using an
		// already changed x. For example, [[0,-1,10],[1,0,0]] maps (2,3) to (7,2).
		double x00 = xyMatrix[0][0]*x0 + xyMatrix[0][1]*y0 + xyMatrix[0][2];
		double y00 = xyMatrix[1][0]*x0 + xyMatrix[1][1]*y0 + xyMatrix[1][2];
		double x11 = xyMatrix[0][0]*x1 + xyMatrix[0][1]*y1 + xyMatrix[0][2];
		double y11 = xyMatrix[1][0]*x1 + xyMatrix[1][1]*y1 + xyMatrix[1][2];

		x0 = x00;
		y0 = y00;
		x1 = x11;
		y1 = y11;
    }

	/**
	 * 有効なZ座標を一次関数 z * scale + offset で変換する
	 * @param scale Z座標に掛ける倍率
	 * @param offset Z座標に加算する値
	 */
	public void transformZ(double scale, double offset) {
		// Each end is checked separately, so a missing height stays missing.
		if (z0 > -999.0) {
			z0 = scale * z0 + offset;
		}
		if (z1 > -999.0) {
			z1 = scale * z1 + offset;
		}
	}

	/**
	 * 平行移動する
	 * @param dx X座標での移動量
	 * @param dy Y座標での移動量
	 * @param dz Z座標での移動量
	 */
	public void translate(double dx, double dy, double dz) {
		// Z is shifted unconditionally, including values of -999.0 or less that is3D treats as
		// missing.
		x0 = x0 + dx;
		y0 = y0 + dy;
		z0 = z0 + dz;
		x1 = x1 + dx;
		y1 = y1 + dy;
		z1 = z1 + dz;
	}

	/**
	 * X座標に対して倍率を与える
	 * @param scaleX 倍率
	 */
	public void scaleX(double scaleX) {
		x0 = x0 * scaleX;
		x1 = x1 * scaleX;
	}

	/**
	 * Y座標に対して倍率を与える
	 * @param scaleY 倍率
	 */
	public void scaleY(double scaleY) {
		y0 = y0 * scaleY;
		y1 = y1 * scaleY;
	}

	/**
	 * Z座標に対して倍率を与える
	 * @param scaleZ 倍率
	 */
	public void scaleZ(double scaleZ) {
		z0 = z0 * scaleZ;
		z1 = z1 * scaleZ;
	}

	/**
	 * 始点のX座標にセットする
	 */
	public void setInitX(double x0) {
		this.x0 = x0;
	}

	/**
	 * 始点のY座標にセットする
	 */
	public void setInitY(double y0) {
		this.y0 = y0;
	}

	/**
	 * 終点のX座標にセットする
	 */
	public void setTermX(double x1) {
		this.x1 = x1;
	}

	/**
	 * 終点のY座標にセットする
	 */
	public void setTermY(double y1) {
		this.y1 = y1;
	}

	/**
	 * 始点と終点のZ座標に所定の値をセットする
	 */
	public void setZ(double z) {
		this.z0 = z;
		this.z1 = z;
	}

	/**
	 * 始点と終点のZ座標に所定の値をセットする
	 */
	public void setZ(double initZ, double termZ) {
		this.z0 = initZ;
		this.z1 = termZ;
	}

    //	Graphics2D
	void draw2D(Rect2d viewRect, boolean printing,
			double[][] liftVector, DXFDrawInfo0 drawInfo0,
			DXFDrawInfo1 drawInfo1,	Graphics2D g2d){

		// The original color and stroke are saved only when they are changed, and both are
		// restored at the end so the caller's Graphics2D is left as it was.
		Color colorOrig = null;
		if (colorNumber != 256) {   // 256はレイヤ指定
			colorOrig = g2d.getColor();
			g2d.setColor(DXFColor.getColor(colorNumber));
			// 色番号7を黒で描画する指定のときは黒にする
			if (drawInfo0 != null && colorNumber == 7 &&
					drawInfo0.isColorSevenToBlace()) {
				g2d.setColor(Color.BLACK);
			}
		}
		
		// BasicStrokeへの変換
		Stroke strokeOrig = null;
		if (drawInfo1 != null) {
			float lineWidth = drawInfo1.getWidthBasicStroke();
			// A width of zero or less keeps the current stroke.
			if (lineWidth>0.0) {
				strokeOrig = g2d.getStroke();	
				g2d.setStroke(new BasicStroke(lineWidth));
			}
		}

		DrawUtil.drawLine(x0, y0, x1, y1, upShift, liftVector, g2d);

		if (colorOrig != null) {
			g2d.setColor(colorOrig);
		}
		if (strokeOrig != null) {
			g2d.setStroke(strokeOrig);
		} 
	}

    public AttrInfo getAttrInfo() {
	AttrInfo attrInfo = 
	    new AttrInfo(10);
	attrInfo.addAttribute("エンティティ", "LINE", "ライン",
			      true, false);
	attrInfo.merge(super.getAttrInfo());
	return attrInfo;
    }
    
    public int getSceneType() {
		if (!is3D()) {
			return 16;
		} else {
			return 15;
		}
    }
	
	public void setLinesProxy(LinesProxy linesProxy) {
		if (this.linesProxy!=null) {
			this.linesProxy.delete();
		}
		this.linesProxy = linesProxy;
	}

	/**
	 * 平面直角座標に変換する
	 * @param zone 系
	 */
	final void transformToXY(int zone) {
		// x is read as longitude and y as latitude in degrees, the same order transformXY2BL
		// writes back. Each result is read from BL2XY's static fields right after its call, before
		// the next call overwrites them. An end that fails to convert keeps its old value.
		if (BL2XY.calcXYDegree(x0, y0, zone)){
			x0 = BL2XY.coordinateX;
			y0 = BL2XY.coordinateY;
		}
		if (BL2XY.calcXYDegree(x1, y1, zone)){
			x1 = BL2XY.coordinateX;
			y1 = BL2XY.coordinateY;
		}
	}

	/**
	 * 平面直角座標を緯度経度に変換する
	 * @param zone 系
	 * @param messageOwner オーナーにメッセージを送信
	 * @return trueのとき変換可能
	 */
	public boolean transformXY2BL(int zone, Reportable messageOwner) {
		if(BL2XY.calcBL(x0, y0, zone)){
			// x receives the longitude and y the latitude, converted from the radians BL2XY leaves
			// in its static fields.
			x0 = Math.toDegrees(BL2XY.radianL);
			y0 = Math.toDegrees(BL2XY.radianB);
			// If the end fails, the start has already been overwritten with degrees and false is
			// returned.
			if(BL2XY.calcBL(x1, y1, zone)){
				x1 = Math.toDegrees(BL2XY.radianL);
				y1 = Math.toDegrees(BL2XY.radianB);
				return true;
			}else{
				if (messageOwner!=null) {
					messageOwner.report(Reportable.WARNING, 
							"座標 東西="+x1+ " 南北=" + y1 + "は変換できません");
				}
				return false;
			}
		} else {
			// When the start point fails, neither end has been changed.
			if (messageOwner!=null) {
				messageOwner.report(Reportable.WARNING, 
						"座標 東西="+x0+ " 南北=" + y0 + "は変換できません");
			}
		}
		return false;
	}

	/**
	 * NIFファイル用のデータに変換する
	 * @param groupId グループID
	 * @param entityId エンティティID
	 * @param colorIndex カラーインデックス
	 * @param polylineZ trueのとき始点・終点のZ座標が共に0.0のラインを2次元として扱う
	 * @param nifData NIFのデータ
	 */
	final void convertToNif(int groupId, long entityId, int colorIndex,
			boolean polylineZ, NIFData nifData) {
		boolean hasZ = is3D();
		// With polylineZ set, a line whose two Z values are both exactly 0.0 is exported as 2D. So
		// z0 0.0 with z1 0.0 gives hasZ false, while z0 0.0 with z1 1.0 stays 3D.
		if (hasZ && z0==0.0 && z1==0.0 && polylineZ) {
			hasZ = false;
		}
		nifData.addPolyline(groupId, entityId, colorIndex, x0, y0, z0, x1, y1, z1, hasZ);
	}
	
	public final Polyline2d createPolyline2d(){
		Polyline2d polyline = new Polyline2d(2);
		polyline.add(x0, y0);
		polyline.add(x1, y1);
		return polyline;
	}

	/**
	 * The Z values are copied as stored, including a missing-height value of -999.0 or less.
	 */
	public final Polyline3d createPolyline3d(){
		Polyline3d polyline = new Polyline3d(2);
		polyline.add(x0, y0, z0);
		polyline.add(x1, y1, z1);
		return polyline;
	}

	/**
	 * Z is used as stored, so a missing-height value enters the length.
	 */
	public double getLength3D() {
		double dx = x1 - x0;
		double dy = y1 - y0;
		double dz = z1 - z0;
		return Math.sqrt(dx*dx + dy*dy + dz*dz);
	}

	/**
	 * 始点をPoint3dで返す
	 * @return 始点のPoint3d
	 */
	public Point3d getFirstPoint() {
		return new Point3d(x0, y0, z0);
	}

	/**
	 * ラインをRect2dで返す
	 * @return このラインのRect2d
	 */
	public Rect2d getRect2d() {
		// Covers only the X and Y of the two endpoints.
		Rect2d rect = new Rect2d();
		rect.expand(x0, y0);
		rect.expand(x1, y1);
		return rect;
	}
}
