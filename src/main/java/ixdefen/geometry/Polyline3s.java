/*
 * Keeps a 3D polyline together with a reference to an arbitrary source object. The constructors
 * pass the points to Polyline3d and only store the source reference. createPolyline3d builds a
 * plain Polyline3d from the same points without the source.
 */
package ixdefen.geometry;

/**
 * 元データ(属性・レイヤ名等)への参照を持つ3次元ポリライン
 */
public class Polyline3s extends Polyline3d {

	private Object source; // 線のソースとなるデータ

	/** 点列から作成(配列はコピーする) */
	public Polyline3s(int n, double[] x, double[] y, double[] z, Object source) {
		super(n, x, y, z);
		this.source = source;
	}

	/** 平面の点列から作成(標高は未定義) */
	public Polyline3s(int n, double[] x, double[] y, Object source) {
		super(n, x, y);
		this.source = source;
	}

	/** ポリラインの点をコピーして作成 */
	public Polyline3s(Polyline3d polyline3d, Object source) {
		super(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());
		this.source = source;
	}

	/**
	 * @return 線のソースとなるデータ
	 */
	public final Object getSource() {
		return source;
	}

	/**
	 * @param source 線のソースとなるデータ
	 */
	public final void setSource(Object source) {
		this.source = source;
	}

	/** ソースを持たないポリラインとしてコピーする */
	public Polyline3d createPolyline3d() {
		return new Polyline3d(size(), getX(), getY(), getZ());
	}
}
