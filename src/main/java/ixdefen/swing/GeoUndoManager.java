/*
 * Keeps a bounded list of edits and publishes, through a static flag, whether an undo is running,
 * so restoreState implementations can tell the direction.
 */
package ixdefen.swing;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * GeoStateEdit を積む元に戻す・やり直すの管理。積める数はコンストラクタで決める。
 */
public class GeoUndoManager extends UndoManager {

	/** 元に戻す処理中は true、やり直す処理中は false */
	private static boolean processUndo = false;

	/**
	 * コンストラクタ
	 * @param limit 元に戻せる編集の数
	 */
	public GeoUndoManager(int limit) {
		super();
		setLimit(limit);
	}

	/**
	 * 元に戻す処理中かどうか(図形は restoreState で編集数を減らすか増やすかを決める)
	 */
	public static boolean isProcessUndo() {
		return processUndo;
	}

	public synchronized void undo() {
		processUndo = true;
		// finally clears the flag even when undo throws, such as CannotUndoException.
		try {
			super.undo();
		} finally {
			processUndo = false;
		}
	}

	public synchronized void redo() {
		// The flag is static and shared by every instance, so redo keeps it false.
		processUndo = false;
		super.redo();
	}

	/**
	 * 次に元に戻す編集が全体の描き直しを要するか
	 */
	public synchronized boolean isLumpUpdateUndo() {
		return isLumpUpdate(editToBeUndone());
	}

	/**
	 * 次にやり直す編集が全体の描き直しを要するか
	 */
	public synchronized boolean isLumpUpdateRedo() {
		return isLumpUpdate(editToBeRedone());
	}

	private static boolean isLumpUpdate(UndoableEdit edit) {
		// Anything other than a GeoStateEdit, including null when there is nothing to undo or
		// redo, counts as needing no full redraw.
		return (edit instanceof GeoStateEdit) && ((GeoStateEdit) edit).isLumpUpdate();
	}

} // end of class GeoUndoManager
