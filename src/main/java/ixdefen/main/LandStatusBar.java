/*
 * A one-line status bar that shows a message in an optional colour and can be updated from any
 * thread. An empty or null message shows a single space, and a null colour falls back to the
 * label's original text colour.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import ixdefen.util.Statusable;

/**
 * メイン画面下部のステータスバー。処理の状態や座標などのメッセージを1行表示する。
 */
public class LandStatusBar extends JPanel implements Statusable {
	private static final long serialVersionUID = 1L;

	/** メッセージ表示 */
	private final JLabel jLabelMessage = new JLabel(" ");
	/** 色を指定しないときの文字色 */
	private final Color defaultColor = jLabelMessage.getForeground();

	/**
	 * コンストラクタ
	 */
	public LandStatusBar() {
		// The BorderLayout centre slot lets the label fill the whole width of the bar.
		super(new BorderLayout());
		setBorder(BorderFactory.createLoweredBevelBorder());
		add(jLabelMessage, BorderLayout.CENTER);
	}

	/**
	 * メッセージを表示する。null・空文字は表示を消す。
	 *
	 * @param message メッセージ
	 */
	@Override
	public void message(String message) {
		// Delegates with the colour captured at construction, so a plain message also undoes a
		// colour set by an earlier call.
		message(message, defaultColor);
	}

	/**
	 * メッセージを指定の色で表示する。null・空文字は表示を消す。
	 *
	 * @param message メッセージ
	 * @param color   文字色
	 */
	public void message(String message, Color color) {
		// 空のラベルは高さがなくなるので空白を表示する
		final String text = (message == null || message.isEmpty()) ? " " : message;
		// The default colour is read from the label when the bar is built; it works because the
		// label field is declared, and so created, before defaultColor.
		final Color foreground = (color == null) ? defaultColor : color;
		// Swing components should be changed on the event dispatch thread: calls already on that
		// thread update the label at once, and calls from any other thread are queued with
		// invokeLater.
		if (SwingUtilities.isEventDispatchThread()) {
			jLabelMessage.setText(text);
			jLabelMessage.setForeground(foreground);
		} else {
			// text and foreground are final locals, so the queued task uses the values from this
			// call even if another message arrives first.
			SwingUtilities.invokeLater(() -> {
				jLabelMessage.setText(text);
				jLabelMessage.setForeground(foreground);
			});
		}
	}
}
