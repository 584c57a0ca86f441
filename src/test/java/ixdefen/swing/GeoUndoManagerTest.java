/*
 * Tests GeoUndoManager with a Box that holds one value and an Info object that owns no state. Each
 * edit stores the Box's value before a change and then ends. The tests check undo and redo order,
 * the undo flag seen during restore, dropping the oldest edits past the limit, and how the
 * offset-vector key moves the lump-update flag between the undo and redo sides.
 */
package ixdefen.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import org.junit.Test;

/**
 * 編集前後の状態の記録、元に戻す・やり直すの順序と積める数。
 */
public class GeoUndoManagerTest {

	/** 値を一つ持つ図形の代わり。戻すときに元に戻す処理中かを覚える */
	static class Box implements StateEditable {
		int value;
		/**
		 * Set during restore, so a test can check whether the restore came from undo or redo.
		 */
		boolean restoredInUndo;

		/**
		 * The guard keeps the first value stored under this key, so a second store into the same
		 * table cannot overwrite the pre-edit state.
		 */
		public void storeState(Hashtable state) {
			if (!state.containsKey(this)) {
				state.put(this, Integer.valueOf(value));
			}
		}

		/**
		 * The state table is keyed by the Box itself. A table without that key leaves the Box
		 * unchanged.
		 */
		public void restoreState(Hashtable state) {
			Object o = state.get(this);
			if (o != null) {
				value = ((Integer) o).intValue();
				restoredInUndo = GeoUndoManager.isProcessUndo();
			}
		}
	}

	/** GeoStateInfo のように自分では何も持たず、表の図形を戻す */
	static class Info implements StateEditable {
		public void storeState(Hashtable state) {
			assertTrue(state != null);
		}

		/**
		 * Restores every StateEditable used as a key in the table. This is how the Box is restored
		 * although it is not the edit's own object.
		 */
		public void restoreState(Hashtable state) {
			for (Enumeration e = state.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				if (key instanceof StateEditable) {
					((StateEditable) key).restoreState(state);
				}
			}
		}
	}

	/**
	 * Makes one edit that changes the Box to newValue. Between storing the pre-state and end(), an
	 * edit is reported as in progress, and afterwards it is not.
	 */
	private static GeoStateEdit edit(Box box, int newValue) {
		GeoStateEdit edit = new GeoStateEdit(new Info(), "編集" + newValue);
		assertTrue(edit.isEmpty());
		box.storeState(edit.getPreState());
		assertTrue(GeoStateEdit.isProcessEdit());
		box.value = newValue;
		edit.end();
		assertFalse(GeoStateEdit.isProcessEdit());
		return edit;
	}

	@Test
	public void undoRedoRestoreStatesInOrder() {
		Box box = new Box();
		GeoUndoManager manager = new GeoUndoManager(10);
		manager.addEdit(edit(box, 1));
		manager.addEdit(edit(box, 2));
		// The undo name ends with the name of the latest edit.
		assertTrue(manager.getUndoPresentationName().endsWith("編集2"));

		manager.undo();
		assertEquals(1, box.value);
		// The restore ran while GeoUndoManager reported an undo in progress.
		assertTrue(box.restoredInUndo);
		manager.undo();
		// Undoing the first edit returns the Box to its initial 0, and nothing is left to undo.
		assertEquals(0, box.value);
		assertFalse(manager.canUndo());

		manager.redo();
		assertEquals(1, box.value);
		// During redo the undo flag is off, and it stays off afterwards.
		assertFalse(box.restoredInUndo);
		assertFalse(GeoUndoManager.isProcessUndo());
		manager.redo();
		assertEquals(2, box.value);
	}

	@Test
	public void limitDropsOldestEdits() {
		Box box = new Box();
		// With a limit of 2, adding the third edit drops the first.
		GeoUndoManager manager = new GeoUndoManager(2);
		for (int i = 1; i <= 3; i++) {
			manager.addEdit(edit(box, i));
		}
		manager.undo();
		manager.undo();
		// Two undos reach the state after edit 1. Edit 1 itself was dropped, so it cannot be
		// undone.
		assertEquals(1, box.value);
		assertFalse(manager.canUndo());
	}

	@Test
	public void offsetVectorMakesLumpUpdate() {
		Box box = new Box();
		GeoUndoManager manager = new GeoUndoManager(10);
		GeoStateEdit plain = edit(box, 1);
		manager.addEdit(plain);
		assertFalse(manager.isLumpUpdateUndo());
		GeoStateEdit moved = edit(box, 2);
		// Putting the offset-vector key into both states marks this edit as a lump update.
		moved.addBothState(GeoStateEdit.KEY_OFFSET_VECTOR, "offset");
		manager.addEdit(moved);
		assertTrue(manager.isLumpUpdateUndo());
		manager.undo();
		// After undo, the moved edit is next to redo, so the flag moves to the redo side. The
		// plain edit now next to undo has no flag.
		assertTrue(manager.isLumpUpdateRedo());
		assertFalse(manager.isLumpUpdateUndo());
	}

}
