/*
 * A Swing action that asks the application mediator to redo and shows the undo manager's redo
 * state through its label and enabled flag. It never refreshes itself, so code that changes the
 * undo manager must call update afterwards to keep this action and any toolbar button in step.
 */
package ixdefen.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

import ixdefen.swing.GeoUndoManager;
import ixdefen.util.Lang;

/**
 * 最後の編集を再実行アクション
 */
public class RedoLastAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private final AppMediator appMediator;

	/** ツールバーのボタン（なければ null） */
	private JButton button;

	public RedoLastAction(AppMediator appMediator) {
		super(Lang.select("再実行", "Redo"));
		this.appMediator = appMediator;
		// Starts disabled because there is nothing to redo until update reports otherwise.
		setEnabled(false);
	}

	/**
	 * ツールバーのボタンを設定する
	 */
	void setButton(JButton button) {
		this.button = button;
	}

	/**
	 * やり直せるかどうかと、やり直す編集の名前を表示に反映する
	 */
	void update(GeoUndoManager geoUndoManager) {
		boolean canRedo = geoUndoManager.canRedo();
		setEnabled(canRedo);
		// When nothing can be redone, the label falls back to the plain default, so a stale edit
		// name never stays on show.
		String text = canRedo ? geoUndoManager.getRedoPresentationName()
				: Lang.select("再実行", "Redo");
		putValue(NAME, text);
		if (button != null) {
			// ボタンはアイコンだけなので名前はツールチップに出す
			button.setText("");
			button.setToolTipText(text);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		appMediator.processRedo();
	}
}
