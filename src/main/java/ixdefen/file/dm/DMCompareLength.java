/*
 * Pairs a DMPolyline with its plan length, read once at construction, so sorting compares stored
 * numbers and ignores later edits; compareTo accepts only DMCompareLength.
 */
package ixdefen.file.dm;

/**
 * 面・線を平面の長さで比べるための組
 */
public class DMCompareLength implements Comparable {

	private final DMPolyline dmPolyline;
	private final double length2D;

	public DMCompareLength(DMPolyline dmPolyline) {
		this.dmPolyline = dmPolyline;
		this.length2D = dmPolyline.getLength2D();
	}

	public DMPolyline getDmPolyline() {
		return dmPolyline;
	}

	/**
	 * 平面の長さの短い順
	 */
	@Override
	public int compareTo(Object object) {
		return Double.compare(length2D, ((DMCompareLength) object).length2D);
	}
}
