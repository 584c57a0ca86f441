/*
 * Centers a dialog over a frame while keeping it on screen, sets a dialog's default button, and
 * paints a dialog into an offscreen image.
 */
package ixdefen.swing;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;

/**
 * ダイアログユーティリティ
 * 
 */
public class DialogUtil {

	/**
	 * 中央に配置
	 */
	public static void setLocationToCenter(JDialog dialog, JFrame frame) {
		Dimension dialogSize = dialog.getSize();
		Dimension frameSize = frame.getSize();
		Dimension caption = dialog.getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate(
			(frameSize.width - dialogSize.width) / 2,
			(frameSize.height - dialogSize.height) / 2); //フレームの中央に設定
		// The clamp runs after centering, so a dialog that would overflow is pushed back inside
		// the screen. A negative result, as when the dialog is wider than the screen, is raised to
		// 0.
		p.x = Math.max(0, Math.min(p.x, caption.width - dialogSize.width)); //x座標の調整
		p.y = Math.max(0, Math.min(p.y, caption.height - dialogSize.height)); //y座標の調整
		dialog.setLocation(p.x, p.y);
	}
	
	/**
	 * デフォルトのボタンを設定
	 */
	public static void setDefaultButton(JDialog dialog, JButton newDefaultButton) {
		JRootPane rootPane = dialog.getRootPane();
		rootPane.setDefaultButton(newDefaultButton);
	}

	/**
	 * ダイアログから画面イメージを取得
	 */
	public static Image getDialogImage(JDialog dialog) {
		//バッファイメージを作成
		Image image = dialog.createImage(dialog.getWidth(), dialog.getHeight());
		//バッファイメージにペイントする
		Graphics2D g2 = (Graphics2D)image.getGraphics();
		// Paints into the buffer from createImage; this can only succeed once the dialog is
		// displayable.
		dialog.paint(g2);
		return image;
	}
}
