package ixdefen.main;

import java.awt.BorderLayout;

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

	/**
	 * コンストラクタ
	 */
	public LandStatusBar() {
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
		// 空のラベルは高さがなくなるので空白を表示する
		final String text = (message == null || message.isEmpty()) ? " " : message;
		if (SwingUtilities.isEventDispatchThread()) {
			jLabelMessage.setText(text);
		} else {
			SwingUtilities.invokeLater(() -> jLabelMessage.setText(text));
		}
	}
}
