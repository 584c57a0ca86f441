/*
 * Models a four-corner filled DXF SOLID whose outline runs through corners 0, 1, 3, 2, so a solid
 * whose last two corners coincide is drawn and measured as a triangle. The twelve coordinates are
 * changed in place by the transform, scale, translate and geodetic conversion methods. Area,
 * bounds, self-intersection, drawing and file output read those same fields. storeState puts a
 * clone into an undo table before an edit. A z at or below -999 marks a corner with no elevation,
 * and is3D and transformZ test for it.
 */
package ixdefen.file.dxf;

import java.awt.Color;
import java.awt.Graphics;
import java.io.PrintStream;
import java.util.Hashtable;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AttrInfo;
import ixdefen.util.Decimals;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

public class DXFSolid extends DXFEntity implements Cloneable {
    /**
     * Corners are kept in DXF order, so the outline visits 0, 1, 3, 2 rather than 0, 1, 2, 3.
     */
    private double x0;
    private double y0;
    private double z0;
    private double x1;
    private double y1;
    private double z1;
    private double x2;
    private double y2;
    private double z2;
    private double x3;
    private double y3;
    private double z3;

    /**
     * The colour number i and the owning layer go to DXFEntity; every coordinate is stored exactly
     * as given.
     */
    public DXFSolid(double x0, double y0, double z0, double x1, double y1, double z1, double x2, double y2, double z2, double x3, double y3, double z3, int i, DXFLayer dxflayer) {
        super(i, dxflayer);
        this.x0 = x0;
        this.y0 = y0;
        this.z0 = z0;
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = z2;
        this.x3 = x3;
        this.y3 = y3;
        this.z3 = z3;
    }

    @Override
    public Object clone() {
        // The parent's clone must return a DXFSolid for this cast to succeed; the twelve
        // coordinates are then set on that copy.
        DXFSolid dxfsolid = (DXFSolid)super.clone();
        dxfsolid.x0 = x0;
        dxfsolid.y0 = y0;
        dxfsolid.z0 = z0;
        dxfsolid.x1 = x1;
        dxfsolid.y1 = y1;
        dxfsolid.z1 = z1;
        dxfsolid.x2 = x2;
        dxfsolid.y2 = y2;
        dxfsolid.z2 = z2;
        dxfsolid.x3 = x3;
        dxfsolid.y3 = y3;
        dxfsolid.z3 = z3;
        return dxfsolid;
    }

    @Override
    public void storeState(Hashtable hashtable) {
        // Only the first snapshot per table is kept, so later calls within the same edit cannot
        // overwrite the pre-edit state, and the edit count rises at most once per table.
        if(hashtable.containsKey(this)) {
            return;
        } else {
        	hashtable.put(this, clone());
            if (GeoStateEdit.isProcessEdit()) {
                dxfLayer.getDxfData().incrementEditCount();
            }
        }
    }

    /**
     * With ordered false, indexes 2 and 3 are swapped, so 0 to 3 walks the outline in turn; with
     * ordered true the stored order is returned. Any other index is logged and corner 0 is
     * returned.
     */
    public double getX(int i, boolean ordered) {
        switch(i) {
        case 0:
            return x0;

        case 1:
            return x1;

        case 2:
            return !ordered ? x3 : x2;

        case 3:
            return !ordered ? x2 : x3;
        }

        ErrorLog.println("DXFSolid::getX index=" + i);
        return x0;
    }

    public double getY(int i, boolean ordered) {
        switch(i) {
        case 0:
            return y0;

        case 1:
            return y1;

        case 2:
            return !ordered ? y3 : y2;

        case 3:
            return !ordered ? y2 : y3;
        }

        ErrorLog.println("DXFSolid::getY index=" + i);
        return y0;
    }

    public double getZ(int i, boolean ordered) {
        switch(i) {
        case 0:
            return z0;

        case 1:
            return z1;

        case 2:
            return !ordered ? z3 : z2;

        case 3:
            return !ordered ? z2 : z3;
        }

        ErrorLog.println("DXFSolid::getZ index=" + i);
        return z0;
    }

    public void expandRectangle(Rect2d rect2d) {
        rect2d.expand(x0, y0);
        rect2d.expand(x1, y1);
        rect2d.expand(x2, y2);
        rect2d.expand(x3, y3);
    }

    public double getArea2D() {
        // Corners are passed in outline order 0, 1, 3, 2 so the polygon does not cross itself.
        return Geom2d.getArea(x0, y0, x1, y1, x3, y3, x2, y2);
    }

    public double getArea3D() {
        // Coinciding corners 2 and 3 give one triangle; otherwise the quad is split along the
        // diagonal 1-2. For a unit square with 0=(0,0), 1=(1,0), 2=(0,1), 3=(1,1), triangles 0-1-2
        // and 1-3-2 each give 0.5, total 1.
        if(x2 == x3 && y2 == y3 && z2 == z3) {
            return Geom3d.getTriangleArea(x0, y0, z0, x1, y1, z1, x2, y2, z2);
        } else {
            return Geom3d.getTriangleArea(x0, y0, z0, x1, y1, z1, x2, y2, z2) + Geom3d.getTriangleArea(x1, y1, z1, x3, y3, z3, x2, y2, z2);
        }
    }

    public int getSceneType() {
        if(!is3D()) {
            return 16;
        } else {
            return 15;
        }
    }

    public boolean isSelfInterset() {
        // A triangle cannot cross itself, so the segment tests are skipped.
        if(x2 == x3 && y2 == y3 && z2 == z3)
            return false;
        // The pairs tested are the outline's opposite edges, 0-1 against 2-3 and 0-2 against 1-3.
        // A hit counts only when at least one segment parameter lies strictly between 0 and 1, so
        // edges that meet only at shared endpoints are not a crossing. parameterS and parameterT
        // are static values from the call just made, so they must be read before any other Geom2d
        // call.
        if(Geom2d.getInsideIntersection(x0, y0, x1, y1, x2, y2, x3, y3) && (Geom2d.parameterS != 0.0D && Geom2d.parameterS != 1.0D || Geom2d.parameterT != 0.0D && Geom2d.parameterT != 1.0D))
            return true;
        if(Geom2d.getInsideIntersection(x0, y0, x2, y2, x1, y1, x3, y3) && (Geom2d.parameterS != 0.0D && Geom2d.parameterS != 1.0D || Geom2d.parameterT != 0.0D && Geom2d.parameterT != 1.0D))
            return true;
        return false;
    }

    public void writeToFile(String layerName, Decimals decimals, PrintStream printstream) {
        DXFWriteUtil.writeSolid(x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3, layerName, decimals, printstream);
    }

    public final boolean is3D() {
        // A single corner with elevation above -999 is enough to make the solid 3D.
        return z0 > -999D || z1 > -999D || z2 > -999D || z3 > -999D;
    }

    public final void transform(double matrix[][]) {
        // New values go into locals first, because each new y still needs the old x. The rows act
        // as an affine map, so [[1,0,5],[0,1,-2]] moves (1,1) to (6,-1); z is left as it is.
        double newX0 = matrix[0][0] * x0 + matrix[0][1] * y0 + matrix[0][2];
        double newY0 = matrix[1][0] * x0 + matrix[1][1] * y0 + matrix[1][2];
        double newX1 = matrix[0][0] * x1 + matrix[0][1] * y1 + matrix[0][2];
        double newY1 = matrix[1][0] * x1 + matrix[1][1] * y1 + matrix[1][2];
        double newX2 = matrix[0][0] * x2 + matrix[0][1] * y2 + matrix[0][2];
        double newY2 = matrix[1][0] * x2 + matrix[1][1] * y2 + matrix[1][2];
        double newX3 = matrix[0][0] * x3 + matrix[0][1] * y3 + matrix[0][2];
        double newY3 = matrix[1][0] * x3 + matrix[1][1] * y3 + matrix[1][2];
        x0 = newX0;
        y0 = newY0;
        x1 = newX1;
        y1 = newY1;
        x2 = newX2;
        y2 = newY2;
        x3 = newX3;
        y3 = newY3;
    }

    public void transformZ(double scale, double offset) {
        // Each corner is tested on its own, so a corner at or below -999 keeps its marker. With
        // scale 2 and offset 10, z=5 becomes 20, while -999 stays -999.
        if(z0 > -999D)
            z0 = scale * z0 + offset;
        if(z1 > -999D)
            z1 = scale * z1 + offset;
        if(z2 > -999D)
            z2 = scale * z2 + offset;
        if(z3 > -999D)
            z3 = scale * z3 + offset;
    }

    /**
     * All twelve coordinates shift, including every z.
     */
    public void translate(double dx, double dy, double dz) {
        x0 += dx;
        y0 += dy;
        z0 += dz;
        x1 += dx;
        y1 += dy;
        z1 += dz;
        x2 += dx;
        y2 += dy;
        z2 += dz;
        x3 += dx;
        y3 += dy;
        z3 += dz;
    }

    public void scaleX(double factor) {
        x0 *= factor;
        x1 *= factor;
        x2 *= factor;
        x3 *= factor;
    }

    public void scaleY(double factor) {
        y0 *= factor;
        y1 *= factor;
        y2 *= factor;
        y3 *= factor;
    }

    public void scaleZ(double factor) {
        z0 *= factor;
        z1 *= factor;
        z2 *= factor;
        z3 *= factor;
    }

	void draw2D(Rect2d rect2d, boolean selected, double matrix[][], Graphics g) {
		Color color = null;
		// With colour number 256 the caller's current colour is used as is; otherwise the entity
		// colour is set here and the previous one restored at the end.
		if (colorNumber != 256) {
			color = g.getColor();
			g.setColor(DXFColor.getColor(colorNumber));
		}
		// Only x and y are compared here; the outline is then drawn in 0, 1, 3, 2 order.
		if (x2 == x3 && y2 == y3) {
			DrawUtil.drawLine(x0, y0, x1, y1, upShift, matrix, g);
			DrawUtil.drawLine(x1, y1, x2, y2, upShift, matrix, g);
			DrawUtil.drawLine(x2, y2, x0, y0, upShift, matrix, g);
		} else {
			DrawUtil.drawLine(x0, y0, x1, y1, upShift, matrix, g);
			DrawUtil.drawLine(x1, y1, x3, y3, upShift, matrix, g);
			DrawUtil.drawLine(x3, y3, x2, y2, upShift, matrix, g);
			DrawUtil.drawLine(x2, y2, x0, y0, upShift, matrix, g);
		}
		if (color != null) {
			g.setColor(color);
		}
	}

	void fill2D(Rect2d rect2d, double matrix[][], Graphics g) {
		Color color = null;
		if (colorNumber != 256) {
			color = g.getColor();
			g.setColor(DXFColor.getColor(colorNumber));
		}
		if (x2 == x3 && y2 == y3) {
			// Corners 2 and 3 coincide in plan, so the solid is filled as triangle 0-1-2.
			DrawUtil.fillTriangle(x0, y0, x1, y1, x2, y2, 0.0D, matrix, g);
		} else {
			// DXF order 1-2-4-3, as draw2D. Index 4 repeats corner 0 so the ring is closed.
			double xPoint[] = new double[5];
			double yPoint[] = new double[5];
			xPoint[0] = x0;
			yPoint[0] = y0;
			xPoint[1] = x1;
			yPoint[1] = y1;
			xPoint[2] = x3;
			yPoint[2] = y3;
			xPoint[3] = x2;
			yPoint[3] = y2;
			xPoint[4] = x0;
			yPoint[4] = y0;
			DrawUtil.fillPolygon(5, xPoint, yPoint, 0.0D, matrix, g);
		}
		if (color != null) {
			g.setColor(color);
		}
	}

	@Override
	public AttrInfo getAttrInfo() {
		AttrInfo info = new AttrInfo(10);
		// The entity's own row comes first, and the parent's attributes are merged after it.
		info.addAttribute("エンティティ", "SOLID", "塗りつぶし", true, false);
		info.merge(super.getAttrInfo());
		return info;
	}

	final void transformToXY(int zone) {
		// Each corner is converted on its own, with the result read from BL2XY's static fields
		// straight after the call. A corner whose call returns false keeps its old values while
		// the other corners are still converted.
		if (BL2XY.calcXYDegree(x0, y0, zone)) {
			x0 = BL2XY.coordinateX;
			y0 = BL2XY.coordinateY;
		}
		if (BL2XY.calcXYDegree(x1, y1, zone)) {
			x1 = BL2XY.coordinateX;
			y1 = BL2XY.coordinateY;
		}
		if (BL2XY.calcXYDegree(x2, y2, zone)) {
			x2 = BL2XY.coordinateX;
			y2 = BL2XY.coordinateY;
		}
		if (BL2XY.calcXYDegree(x3, y3, zone)) {
			x3 = BL2XY.coordinateX;
			y3 = BL2XY.coordinateY;
		}
	}

	public boolean transformXY2BL(int zone, Reportable out) {
		// Conversion stops at the first corner that fails and returns false; corners before it
		// stay converted. The warning names the failing corner's easting and northing when a
		// reporter is given. x takes longitude L and y takes latitude B, both turned from radians
		// to degrees.
		if (BL2XY.calcBL(x0, y0, zone)) {
			x0 = Math.toDegrees(BL2XY.radianL);
			y0 = Math.toDegrees(BL2XY.radianB);
			if (BL2XY.calcBL(x1, y1, zone)) {
				x1 = Math.toDegrees(BL2XY.radianL);
				y1 = Math.toDegrees(BL2XY.radianB);
				if (BL2XY.calcBL(x2, y2, zone)) {
					x2 = Math.toDegrees(BL2XY.radianL);
					y2 = Math.toDegrees(BL2XY.radianB);
					if (BL2XY.calcBL(x3, y3, zone)) {
						x3 = Math.toDegrees(BL2XY.radianL);
						y3 = Math.toDegrees(BL2XY.radianB);
					} else {
						if (out != null) {
							out.report(Reportable.WARNING, "座標 東西=" + x3 + " 南北=" + y3 + "は変換できません");
						}
						return false;
					}
				} else {
					if (out != null) {
						out.report(Reportable.WARNING, "座標 東西=" + x2 + " 南北=" + y2 + "は変換できません");
					}
					return false;
				}
			} else {
				if (out != null) {
					out.report(Reportable.WARNING, "座標 東西=" + x1 + " 南北=" + y1 + "は変換できません");
				}
				return false;
			}
		} else {
			if (out != null) {
				out.report(Reportable.WARNING, "座標 東西=" + x0 + " 南北=" + y0 + "は変換できません");
			}
			return false;
		}
		return true;
	}

	public void setZ(double z) {
		// Gives all four corners one elevation; a value at or below -999 makes is3D false.
		z0 = z;
		z1 = z;
		z2 = z;
		z3 = z;
	}
}
