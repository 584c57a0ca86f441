/*
 * Holds triangle sides waiting to be processed and hands them back one at a time through getNext.
 * With separate set, as it is here, sides go into three buckets by squared length: above 10000,
 * above 1, and the rest. getNext drains the middle bucket first, then long, then short, taking the
 * newest first within each. Otherwise a single list is kept in descending order of squared length,
 * and getNext takes the longest. removeTriSide lets callers withdraw a side before it is handed
 * out.
 */
package ixdefen.tin;

import java.util.LinkedList;

import ixdefen.util.ErrorLog;

/**
 * A TriSideSort object is an aide for denaulay triangulation.
 * 
 */

public class TriSideSort {

	/**
	 * These thresholds are compared with squared length, so they correspond to planar lengths of
	 * 100 and 1.
	 */
	private static final double LENGTH_LONG_MID = 10000.0;
	private static final double LENGTH_MID_SHORT = 1.0;
	private static boolean separate = true;

	private LinkedList longList;
	private LinkedList midList;
	private LinkedList shortList;
	private LinkedList linkedList;

	private int longCount;
	private int midCount;
	private int shortCount;

	public TriSideSort() {
		if (separate) {
			longList = new LinkedList();
			midList = new LinkedList();
			shortList = new LinkedList();
		} else {
			linkedList = new LinkedList();
		}
	}

	/**
	 * Buckets use strict greater-than, so a squared length of exactly 10000 goes to mid and
	 * exactly 1 goes to short.
	 */
	public final void addSide(TriSide triSide) {
		if (separate) {
			if (triSide.getPower2Length() > LENGTH_LONG_MID) {
				longList.addLast(triSide);
				longCount++;
			} else if (triSide.getPower2Length() > LENGTH_MID_SHORT) {
				midList.addLast(triSide);
				midCount++;
			} else {
				shortList.addLast(triSide);
				shortCount++;
			}
		} else {
			addSideSort(triSide);
		}
	}

	/**
	 * Keeps linkedList in descending order by binary search. For example, with lengths [9,5,2] and
	 * a new 4: mid index 1 holds 5, and 4 < 5 moves start to 1. mid then equals start, so 4 is
	 * inserted at index 2.
	 */
	private final void addSideSort(TriSide triSide) {
		int size = linkedList.size();
		if (size == 0) {
			linkedList.add(triSide);

		} else {
			double length = triSide.getPower2Length();
			double length0 = ((TriSide) linkedList.getFirst())
					.getPower2Length();
			if (length >= length0) {
				linkedList.addFirst(triSide);
				return;
			}
			double length1 = ((TriSide) linkedList.getLast())
					.getPower2Length();
			if (length <= length1) {
				linkedList.addLast(triSide);
				return;
			}

			int startIndex = 0;
			int endIndex = size - 1;
			for (int i = 0; i < size; i++) {
				int midIndex = (startIndex + endIndex) / 2;
				if (midIndex == startIndex) {
					linkedList.add(midIndex + 1, triSide);
					return;
				}
				double midLength = ((TriSide) linkedList.get(midIndex))
						.getPower2Length();
				if (length == midLength) {
					linkedList.add(midIndex + 1, triSide);
					return;
				}
				if (length > midLength) {
					length1 = midLength;
					endIndex = midIndex;
				} else {
					length0 = midLength;
					startIndex = midIndex;
				}
			}
			ErrorLog.println("TriSideSort::addSide fail to add");
		}
	}

	/**
	 * Searches the bucket picked by the same thresholds as addSide, which works because the cached
	 * length never changes after construction; a count drops only when a side is actually removed.
	 */
	public final boolean removeTriSide(TriSide triSide) {
		boolean removed = false;
		if (separate) {
			if (triSide.getPower2Length() > LENGTH_LONG_MID) {
				removed = longList.remove(triSide);
				if (removed) {
					longCount--;
				}
			} else if (triSide.getPower2Length() > LENGTH_MID_SHORT) {
				removed = midList.remove(triSide);
				if (removed) {
					midCount--;
				}
			} else {
				removed = shortList.remove(triSide);
				if (removed) {
					shortCount--;
				}
			}
		} else {
			removed = linkedList.remove(triSide);
		}
		return removed;
	}

	/**
	 * Each bucket pops from its end, so within a bucket the last side added comes out first; null
	 * means every list is empty.
	 */
	public final TriSide getNext() {
		if (separate) {
			if (midList.size() > 0) {
				return (TriSide) midList.removeLast();
			} else if (longList.size() > 0) {
				return (TriSide) longList.removeLast();
			} else if (shortList.size() > 0) {
				return (TriSide) shortList.removeLast();
			} else {
				return null;
			}
		}
		int arraySize = linkedList.size();
		if (arraySize == 0) {
			return null;
		} else {
			return (TriSide) linkedList.removeFirst();
		}
	}

	public final void dumpReport() {
		System.out.println("TriSideSort::dumpReport longCount=" + longCount);
		System.out.println("TriSideSort::dumpReport midCount=" + midCount);
		System.out.println("TriSideSort::dumpReport shortCount=" + shortCount);
	}
	
	/**
	 * Chains five random points in the unit square; their squared lengths are at most 2, so only
	 * the mid and short buckets fill.
	 */
	public static void main(String args[]) {
		System.out.println("TriSideSort::main start");
		TriSideSort sides = new TriSideSort();
		double x = Math.random();
		double y = Math.random();
		TriApex d1 = new TriApex(x, y, 0, null, 0);
		TriApex d2 = null;
		for (int i = 0; i < 5; i++) {
			x = Math.random();
			y = Math.random();
			d2 = new TriApex(x, y, 0, null, 0);
			sides.addSide(new TriSide(d1, d2, TriSide.DONE_YET, null));
			d1 = d2;
		}
		for (;;) {
			TriSide triSide = sides.getNext();
			if (triSide == null) {
				break;
			}
			triSide.dump(System.out, 0);
		}
		System.out.println("TriSideSort::main end");
	}
}
