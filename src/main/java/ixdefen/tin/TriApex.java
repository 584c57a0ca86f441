/*
 * Vertex used while a TIN is built: a point with its source object, a ridge height and the TriSide
 * edges that meet at it. Edges are registered and removed as triangulation proceeds, and getSide,
 * getOpposite and hasApex answer adjacency questions by scanning that edge list. Two flag bits
 * mark a dummy vertex and a vertex that received a second elevation at the same XY; that second
 * value is kept in zAfter.
 */
package ixdefen.tin;

import java.io.PrintStream;

import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;

/**
 * TIN作成時の頂点。接続する辺(TriSide)と元データ(source)を持つ。
 * 同一XYで標高の異なる点が来たときは、後の標高を zAfter に持つ(垂直処理用)。
 */
public class TriApex extends Point3d {

	/**
	 * Initial edge capacity. addSide doubles it when full, e.g. from 6 to 12 on the seventh edge.
	 */
	private static final int SIDE_COUNT = 6;

	private static final byte FLAGS_DUMMY = 1;
	private static final byte FLAGS_MULTI = 2;

	private Object source;
	private double height;		// 尾根点の高さ
	private double zAfter;		// 同一XYで後から来た標高
	private TriSide[] sideArray = new TriSide[SIDE_COUNT];
	private int sideCount = 0;
	private byte flags = 0;

	public TriApex(double x, double y, double z, Object source, double height) {
		super(x, y, z);
		this.source = source;
		this.height = height;
		// zAfter starts equal to z, so getZ(true) returns the first elevation until addElevation
		// records a different one.
		this.zAfter = z;
	}

	public final double getCoordX() {
		return x;
	}

	public final double getCoordY() {
		return y;
	}

	public final double getCoordZ() {
		return z;
	}

	public final Object getSource() {
		return source;
	}

	public final double getHeight() {
		return height;
	}

	/**
	 * 辺を登録する。配列が満杯なら拡張する
	 */
	public final void addSide(TriSide side) {
		if (sideCount == sideArray.length) {
			TriSide[] newArray = new TriSide[sideCount * 2];
			System.arraycopy(sideArray, 0, newArray, 0, sideCount);
			sideArray = newArray;
		}
		sideArray[sideCount++] = side;
	}

	/**
	 * 辺の登録を外す。登録が無ければ false
	 */
	public final boolean removeSide(TriSide side) {
		for (int i = 0; i < sideCount; i++) {
			if (sideArray[i] == side) {
				// The last valid entry moves into the freed slot, so edge order changes after a
				// removal. The vacated slot is set to null.
				sideCount--;
				sideArray[i] = sideArray[sideCount];
				sideArray[sideCount] = null;
				return true;
			}
		}
		return false;
	}

	/**
	 * 内部配列そのもの。有効なのは getSideCount() 個まで
	 */
	public final TriSide[] getSideArray() {
		return sideArray;
	}

	public final int getSideCount() {
		return sideCount;
	}

	/**
	 * apex と結ぶ辺。無ければ null
	 */
	public final TriSide getSide(TriApex apex) {
		for (int i = 0; i < sideCount; i++) {
			TriSide side = sideArray[i];
			// An edge matches in either direction, since each side keeps whichever initial and
			// terminal apex it was created with.
			if ((side.getInitApex() == this && side.getTermApex() == apex)
				|| (side.getTermApex() == this && side.getInitApex() == apex)) {
				return side;
			}
		}
		return null;
	}

	public final boolean hasApex(TriApex apex) {
		return getSide(apex) != null;
	}

	/**
	 * 辺で結ばれた向こう側の頂点の配列。辺が無ければ null
	 */
	public final TriApex[] getOpposite() {
		if (sideCount == 0) return null;
		TriApex[] result = new TriApex[sideCount];
		for (int i = 0; i < sideCount; i++) {
			// Entries follow the current edge order, which removeSide can change.
			result[i] = sideArray[i].getOppositeApex(this);
		}
		return result;
	}

	/**
	 * 同一XYの別標高を記録する。最初の標高と同じなら何もしない
	 */
	public final void addElevation(double zNew) {
		if (zNew == z) return;
		// Only the latest differing elevation is kept; a third value overwrites the second.
		zAfter = zNew;
		flags |= FLAGS_MULTI;
	}

	public final boolean hasMultiElevation() {
		return (flags & FLAGS_MULTI) != 0;
	}

	/**
	 * @param after true なら後から来た標高、false なら最初の標高
	 */
	public final double getZ(boolean after) {
		return after ? zAfter : z;
	}

	public final void setDummy() {
		flags |= FLAGS_DUMMY;
	}

	public final boolean isDummy() {
		return (flags & FLAGS_DUMMY) != 0;
	}

	public final void dump(PrintStream out, int level) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < level; i++) buf.append('\t');
		buf.append("TriApex::dump x=" + x + " y=" + y + " z=" + z + " sideCount=" + sideCount);
		if (hasMultiElevation()) buf.append(" zAfter=" + zAfter);
		// Without a stream, the line goes to Chk.wrt.
		if (out != null) out.println(buf.toString());
		else Chk.wrt(buf.toString());
	}
}
