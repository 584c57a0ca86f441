/*
 * Pairs a sort key with a DMElem, a point and a hide flag so that elements can be ordered by
 * coordinate value. The order comes from a static sort type that all instances share. setSortType
 * therefore has to be called before sorting, and it applies to every comparison.
 */
package ixdefen.file.dm;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

/**
 * 座標値ソートのための, <code>DMElem</code>の Wrapper element class.
 */
public class DMSortElem implements Comparable
{
	public static final int SORT_MIN_MAX = 0;
	public static final int SORT_MAX_MIN = 1;
	/**
	 * Static, so changing it affects every instance and any sort in progress.
	 */
	private static int sortType = SORT_MIN_MAX;

	private DMElem dmElem;
	private Point3d point3d;	
	private double value;

	private boolean hideOne;

	public DMSortElem(final double value, final DMElem dmElem, final Point3d point3d, final boolean hideOne)
	{
		this.dmElem = dmElem;
		this.point3d = point3d;
		this.value = value;
		this.hideOne = hideOne;
	}

	public final DMElem getDmElem()
	{
		return this.dmElem;
	}
	public final Point3d getPoint3d()
	{
		return this.point3d;
	}

	public final double getValue()
	{
		return this.value;
	}

	public final boolean getHide()
	{
		return this.hideOne;
	}
	
	@Override
	public int compareTo(final Object obj)
	{
		final DMSortElem dmSortElem = (DMSortElem)obj;
		switch (DMSortElem.sortType)
		{
		case SORT_MIN_MAX:
			if (this.value < dmSortElem.value) return -1;
			if (this.value > dmSortElem.value) return 1;
			return 0;

		case SORT_MAX_MIN:
			if (this.value > dmSortElem.value) return -1;
			if (this.value < dmSortElem.value) return 1;
			return 0;
		}
		// An unknown sort type makes all elements compare equal.
		Chk.wrt("DMSortElem::compareTo unknown sortType="+DMSortElem.sortType);
		return 0;
	}

	public static void setSortType(final int type)
	{
		switch (type)
		{
		case SORT_MIN_MAX:
		case SORT_MAX_MIN:
			DMSortElem.sortType = type;
			break;
		default:
			// An invalid type is logged, and the previous order stays in effect.
			ErrorLog.println("DMSortElem::setSortType type="+type);
		}
	}
}
