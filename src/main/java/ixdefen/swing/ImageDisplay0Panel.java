/*
 * Paints a BufferedImage unscaled at the panel's top-left, with a preferred size fixed at
 * construction so a surrounding scroll pane can scroll over it.
 */
package ixdefen.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * 画像を左上に合わせて表示するパネル。大きさは作るときに決める。
 */
public class ImageDisplay0Panel extends JPanel {

	private BufferedImage bufferedImage;

	public ImageDisplay0Panel(Dimension size) {
		setPreferredSize(size);
	}

	public void setBufferedImage(BufferedImage bufferedImage) {
		// Does not repaint; the new image appears on the next paint.
		this.bufferedImage = bufferedImage;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (bufferedImage != null) {
			g.drawImage(bufferedImage, 0, 0, this);
		}
	}

}
