/*
 * Undo action for the menu and toolbar. It starts disabled; update copies the GeoUndoManager state
 * into its enabled flag and name, and actionPerformed hands the undo to AppMediator.processUndo.
 */
package ixdefen.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

import ixdefen.swing.GeoUndoManager;
import ixdefen.util.Lang;

/**
 * 最後の編集を元に戻すアクション
 */
public class UndoLastAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private final AppMediator appMediator;

	/** ツールバーのボタン（なければ null） */
	private JButton button;

	public UndoLastAction(AppMediator appMediator) {
		super(Lang.select("元に戻す", "Undo"));
		this.appMediator = appMediator;
		setEnabled(false);
	}

	/**
	 * ツールバーのボタンを設定する
	 */
	void setButton(JButton button) {
		this.button = button;
	}

	/**
	 * 元に戻せるかどうかと、戻す編集の名前を表示に反映する
	 */
	void update(GeoUndoManager geoUndoManager) {
		boolean canUndo = geoUndoManager.canUndo();
		setEnabled(canUndo);
		// Falls back to the plain label when nothing can be undone.
		String text = canUndo ? geoUndoManager.getUndoPresentationName()
				: Lang.select("元に戻す", "Undo");
		putValue(NAME, text);
		if (button != null) {
			// ボタンはアイコンだけなので名前はツールチップに出す
			button.setText("");
			button.setToolTipText(text);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		appMediator.processUndo();
	}
}
