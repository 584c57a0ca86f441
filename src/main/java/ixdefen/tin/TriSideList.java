/*
 * Keeps TIN sides in a plain list with no spatial index. addSide records each side both in
 * sideList and in sideSort, and getNext draws from sideSort, skipping sides that have been
 * deleted.
 */
package ixdefen.tin;

import java.util.ArrayList;

/**
 * TIN作成時の辺を単純なリストで持つ入れ物
 */
public class TriSideList implements TriSideContainer {

	private ArrayList<TriSide> sideList = new ArrayList<TriSide>();
	private TriSideSort sideSort = new TriSideSort();

	public TriSideList() {
	}

	@Override
	public TriSide addSide(TriApex apex0, TriApex apex1, int doneStatus, Object source) {
		// Null endpoints, or a side from an apex to itself, return null and add nothing to either
		// collection.
		if (apex0 == null || apex1 == null || apex0 == apex1) return null;
		TriSide side = new TriSide(apex0, apex1, doneStatus, source);
		sideList.add(side);
		sideSort.addSide(side);
		return side;
	}

	@Override
	public TriSide getNext() {
		TriSide side;
		while ((side = sideSort.getNext()) != null) {
			if (!side.isDeleted()) return side;
		}
		return null;
	}

	@Override
	public int size() {
		return sideList.size();
	}
}
