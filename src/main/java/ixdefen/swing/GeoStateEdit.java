/*
 * Records one undoable change as StateEdit's pair of Hashtables: construction sets the static
 * processEdit flag and lets StateEdit fill preState from the given object, and end() fills
 * postState from that object and from every other StateEditable key in preState, then drops
 * unchanged entries. The flag is static and shared by all instances, so only one edit is collected
 * at a time, and it stays set until end() is called.
 */
package ixdefen.swing;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.undo.StateEdit;
import javax.swing.undo.StateEditable;

import ixdefen.util.CheckInfo;
import ixdefen.util.Confirmable;

/**
 * 図形の状態を元に戻す・やり直すための編集単位。
 * 変更する前に各図形の storeState(getPreState()) で編集前の状態を集め、
 * end() で同じ図形の編集後の状態を集める。GeoUndoManager に積まれる。
 */
public class GeoStateEdit extends StateEdit {

	/** シーンのオフセットベクトルを両方の状態に持たせるときのキー */
	public static final String KEY_OFFSET_VECTOR = "TrunkSceneOffsetVector";

	/** 編集前の状態を集めている間 true (storeState で編集数を数えるかどうか) */
	private static boolean processEdit = false;

	/**
	 * コンストラクタ
	 * @param anObject 状態を持つオブジェクト(GeoStateInfo あるいは図形)
	 * @param name 編集名(元に戻すメニューに表示)
	 */
	public GeoStateEdit(StateEditable anObject, String name) {
		// 親のコンストラクタが anObject.storeState(preState) を呼ぶので、その前に編集中にする
		super(beginEdit(anObject), name);
	}

	/**
	 * Runs as the argument to super(...), the only way to set the flag before StateEdit's
	 * constructor calls storeState.
	 */
	private static StateEditable beginEdit(StateEditable anObject) {
		processEdit = true;
		return anObject;
	}

	/**
	 * 編集前の状態を集めている最中かどうか
	 */
	public static boolean isProcessEdit() {
		return processEdit;
	}

	/**
	 * 編集前の状態の表(図形 → 編集前の複製)
	 */
	public Hashtable getPreState() {
		return preState;
	}

	/**
	 * 編集前の状態が一つもなければ true
	 */
	public boolean isEmpty() {
		return preState == null || preState.isEmpty();
	}

	/**
	 * 編集を終える。編集前に状態を集めた図形それぞれの編集後の状態を集める。
	 */
	public void end() {
		processEdit = false;
		postState = new Hashtable(11);
		object.storeState(postState);
		// Only objects that stored a pre-edit state are asked for their post-edit state; the root
		// object is skipped because it stored just above.
		for (Iterator it = new ArrayList(preState.keySet()).iterator(); it.hasNext();) {
			Object key = it.next();
			if (key != object && key instanceof StateEditable) {
				((StateEditable) key).storeState(postState);
			}
		}
		// StateEdit.removeRedundantState drops keys whose pre and post values are equal, so
		// unchanged shapes are not restored on undo or redo.
		removeRedundantState();
	}

	/**
	 * 編集前と編集後の両方に同じ値を持たせる(シーンのオフセットベクトルなど)
	 */
	public void addBothState(Object key, Object value) {
		preState.put(key, value);
		// Before end() postState is still null, so the value goes only into preState.
		if (postState != null) {
			postState.put(key, value);
		}
	}

	/**
	 * 編集前の状態と比べて変わった所を checkInfo に加える
	 * @return 加えた数
	 */
	public int confirmState(CheckInfo checkInfo) {
		int count = 0;
		for (Iterator it = new ArrayList(preState.keySet()).iterator(); it.hasNext();) {
			Object key = it.next();
			// Only Confirmable keys are checked, each against its own stored pre-edit value.
			if (key instanceof Confirmable) {
				count += ((Confirmable) key).confirmState(preState.get(key), checkInfo);
			}
		}
		return count;
	}

	/**
	 * 元に戻す・やり直すときに全体を描き直す必要があるか(オフセットベクトルを持つ編集)
	 */
	public boolean isLumpUpdate() {
		return preState.containsKey(KEY_OFFSET_VECTOR);
	}

} // end of class GeoStateEdit
