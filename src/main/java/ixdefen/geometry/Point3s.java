/*
 * A Point3d that also holds a reference to the object it was made from, so spatial lookups can
 * hand back the originating data, as Point3dUtil.removeSameXy does through getSource. Two
 * instances are equal only when the coordinates are equal and the sources are equal, with two null
 * sources counting as equal.
 */
package ixdefen.geometry;

import org.jogamp.vecmath.Point3d;

/**
 * 点のソースとなるデータへの参照を持つ点。<br>
 */
public class Point3s extends Point3d {

	private static final long serialVersionUID = 1L;
	private Object source = null; // 点のソースとなるデータ

	public Point3s(double x, double y, double z, Object source) {
		super(x, y, z);
		this.source = source;
	}

	/**
	 * source の Objectを参照無しにする。
	 */
	public void delete() {
		// Only the reference is cleared; the coordinates stay as they are.
		source = null;
	}

	/**
	 * @return Returns the source.
	 */
	public final Object getSource() {
		return source;
	}

	/**
	 * @param source The source to set.
	 */
	public final void setSource(Object source) {
		this.source = source;
	}

	/*
	 * (非 Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object object) {
		if (object == null) return false;
		if (!(object instanceof Point3s)) return false;
		// Coordinates are compared first through Point3d.equals, and the sources only after that.
		if (!super.equals((Point3s) object))
			return false;
		// sourceの確認
		if (source == null) {
			if (((Point3s) object).source == null) {
				return true;
			} else {
				return false;
			}
		} else {
			if (((Point3s) object).source == null) return false;
			if (source.equals(((Point3s) object).source)) {
				return true;
			} else {
				return false;
			}
		}
	}
}
