/*
 * Represents a point symbol at coordX, coordY and coordZ, with optional 2D outline polylines
 * stored relative to that point, and keeps an attached SymbolProxy in step with it. Each
 * coordinate or dimension setter, and each restoreState, records getSymbolType before delegating
 * to NIFTuple. It calls replaceSymbolProxy if the type changed, then pushes fresh absolute
 * outlines through updateSymbolProxy. storeState and restoreState snapshot the element by cloning
 * for Swing undo, and writeToFile emits a code 27 or 127 NIF record.
 */
package ixdefen.file.nif;

import java.io.PrintStream;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.node.SymbolProxy;
import ixdefen.util.AttrInfo;
import ixdefen.util.ColumnFormat;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

public class NIFSymbol extends NIFTuple
						implements Cloneable, StateEditable, GeoStorable {

	/**
	 * Outline shapes in coordinates relative to the symbol point; null when the symbol has none,
	 * as for the symbols NIFReader creates.
	 */
	private Polyline2d[]	symbolPolyline;
	/**
	 * Display node kept current by updateSymbolProxy; it may be null, and then updates are
	 * skipped.
	 */
	private SymbolProxy		symbolProxy;

	/**
	 * コンストラクタ
	 */
	public NIFSymbol(int lc, long kc, int lt, double cx, double cy, double cz,
			 boolean is3D, Polyline2d[] sp) {
		super(lc, kc, lt, cx, cy, cz, is3D);
		symbolPolyline	= sp;
	}

	/**
	 * The outline array is deep-copied so edits to the clone's shapes leave this symbol unchanged.
	 */
	public Object clone() {
		NIFSymbol	symbol	= (NIFSymbol)super.clone();
		if(symbolPolyline != null) {
			int	count	= symbolPolyline.length;
			symbol.symbolPolyline	= new Polyline2d[count];
			for(int i = 0; i < count; i++) {
				symbol.symbolPolyline[i]	= (Polyline2d)symbolPolyline[i].clone();
			}
		}
		return symbol;
	}

	/**
	 * この要素の識別コードを返します。
	 * @return 識別コード
	 */
	public final int getTypeCode() {
		// Returns 27 for 3D symbols too, although writeToFile writes them as code 127.
		return 27;
	}

	/**
	 * この要素の削除状態を設定します。
	 */
	public void setDeleted(boolean isDeleted) {
		// The super call must come first: updateSymbolProxy does nothing while the element is
		// still marked deleted.
		super.setDeleted(isDeleted);
		if(isDeleted) {
			if(symbolProxy != null) {
				symbolProxy.setDrawOff();
			}
		} else {
			updateSymbolProxy();
		}
	}

	public void setTo2D() {
		// The type is read before the change so that a switch between symbol types swaps the proxy
		// before it is updated.
		int	oldType	= getSymbolType();
		super.setTo2D();
		if(oldType != getSymbolType()) {
			replaceSymbolProxy();
		}
		updateSymbolProxy();
	}

	public void setTo3D() {
		int	oldType	= getSymbolType();
		super.setTo3D();
		if(oldType != getSymbolType()) {
			replaceSymbolProxy();
		}
		updateSymbolProxy();
	}

	public void setZ(double z) {
		int	oldType	= getSymbolType();
		super.setZ(z);
		if(oldType != getSymbolType()) {
			replaceSymbolProxy();
		}
		updateSymbolProxy();
	}

	public void setXYZ(double x, double y, double z) {
		int	oldType	= getSymbolType();
		super.setXYZ(x, y, z);
		if(oldType != getSymbolType()) {
			replaceSymbolProxy();
		}
		updateSymbolProxy();
	}

	/**
	 * Deep-copies the outlines of org; a null source clears this symbol's outlines.
	 */
	public void setSymbolPolyline(NIFSymbol org) {
		if(org.symbolPolyline == null) {
			symbolPolyline	= null;
		} else {
			int	count	= org.symbolPolyline.length;
			symbolPolyline	= new Polyline2d[count];
			for(int i = 0; i < count; i++) {
				symbolPolyline[i]	= (Polyline2d)org.symbolPolyline[i].clone();
			}
		}
	}

	/**
	 * Converts outlines to absolute 3D points: outline point (1, 2) on a symbol at (100, 200)
	 * becomes (101, 202), with z equal to coordZ when 3D and -999 otherwise. Returns null when
	 * there are no outlines.
	 */
	public Polyline3d[] getSymbolPolylines() {
		if(symbolPolyline == null) {
			return null;
		}
		double	z;
		if(is3D()) {
			z	= coordZ;
		} else {
			z	= -999;
		}
		int	sheet	= symbolPolyline.length;
		Polyline3d[]	polyline	= new Polyline3d[sheet];
		for(int i = 0; i < sheet; i++) {
			int	n	= symbolPolyline[i].npoints;
			double[]	ptx	= symbolPolyline[i].xpoints;
			double[]	pty	= symbolPolyline[i].ypoints;
			polyline[i]	= new Polyline3d(n);
			for(int j = 0; j < n; j++) {
				polyline[i].add(ptx[j] + coordX, pty[j] + coordY, z);
			}
		}
		return polyline;
	}

	public NIFInfo createNifInfo() {
		return new NIFInfo(coordX, coordY, coordZ, this);
	}
	public void updateNifInfo(NIFInfo nifInfo) {
		nifInfo.update(coordX, coordY, coordZ, this);
	}

	/**
	 * True for any non-null NIFSymbol, subclasses included.
	 */
	public final static boolean isNifPoint(Object obj) {
		if(obj == null)					return false;
		if(obj instanceof NIFSymbol)	return true;
		return false;
	}

	public void setSymbolProxy(SymbolProxy proxy) {
		symbolProxy	= proxy;
	}

	public void replaceSymbolProxy() {
	}

	protected void updateSymbolProxy() {
		if(isDeleted()) {
			return;
		}
		if(symbolProxy == null) {
			return;
		}
		Polyline3d[]	polyline	= getSymbolPolylines();
		if(polyline != null) {
			symbolProxy.setCoordinate(polyline);
		}
	}

	public int getSymbolType() {
		return 0;
	}

    /**
     * Only the first snapshot per table is kept, so repeated calls during one edit keep the state
     * from before it.
     */
    public void storeState(Hashtable table) {
		if(table.containsKey(this)) {
			return;
		}
		table.put(this, clone());
	}

    public void restoreState(Hashtable table) {
		// Restores from this symbol's own snapshot in the table; a missing or wrongly typed entry
		// is logged and ignored.
		Object	obj	= table.get(this);
		if(obj == null) {
			ErrorLog.println("NIFSymbol::restoreState null this object");
			return;
		}
		if(!(obj instanceof NIFSymbol)) {
			ErrorLog.println("NIFSymbol::restoreState not NIFSymbol");
			return;
		}

		NIFSymbol	symbol	= (NIFSymbol)obj;
		int	oldType	= getSymbolType();
		// Outlines are restored separately from the NIFTuple state, then the proxy is swapped and
		// updated as in the setters.
		super.restoreState(symbol);
		setSymbolPolyline(symbol);
		if(oldType != getSymbolType()) {
			replaceSymbolProxy();
		}
		updateSymbolProxy();
    }

    public void restoreState(Object obj) {
		if(obj == null) {
			ErrorLog.println("NIFSymbol::restoreState null this object");
			return;
		}
		if(!(obj instanceof NIFSymbol)) {
			ErrorLog.println("NIFSymbol::restoreState not NIFSymbol");
			return;
		}

		NIFSymbol	symbol	= (NIFSymbol)obj;
		int	oldType	= getSymbolType();
		super.restoreState(symbol);
		setSymbolPolyline(symbol);
		if(oldType != getSymbolType()) {
			replaceSymbolProxy();
		}
		updateSymbolProxy();
    }

	/**
	 * 2D symbols are written as code 27 with the point repeated in two coordinate pairs, of which
	 * NIFReader reads only the first; 3D symbols use code 127 with x, y and z.
	 */
	public void writeToFile(PrintStream out, ColumnFormat intFormat,
		ColumnFormat keyFormat, ColumnFormat doubleFormat) {
		if(is3D()) {
			out.println(
				intFormat.format(127) +
				intFormat.format(layerCode) +
				keyFormat.format(keyCode) +
				intFormat.format(lineType) +
				doubleFormat.format(coordX) +
				doubleFormat.format(coordY) +
				doubleFormat.format(coordZ));
		} else {
			out.println(
				intFormat.format(27) +
				intFormat.format(layerCode) +
				keyFormat.format(keyCode) +
				intFormat.format(lineType) +
				doubleFormat.format(coordX) +
				doubleFormat.format(coordY) +
				doubleFormat.format(coordX) +
				doubleFormat.format(coordY));
		}
	}


	public AttrInfo getAttrInfo() {
		// Adds the dimension and the X and Y coordinates, formatted to three decimals, to the
		// NIFTuple attributes.
		AttrInfo	tbl	= super.getAttrInfo();

		String		no			= null;
		tbl.addAttribute("型",	"シンボル",	is3D() ? "3D" : "2D",			true,	false);
		tbl.addAttribute("X座標",	Fmt.fmt(coordX, 3),		no,				true,	false);
		tbl.addAttribute("Y座標",	Fmt.fmt(coordY, 3),		no,				true,	false);

		return tbl;
	}

}
