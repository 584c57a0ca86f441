/*
 * Opens a window showing an image in a scroll pane, with a File menu to print it, copy it to the
 * clipboard or close the window. The constructor builds, sizes, centers and shows the window at
 * once, and each menu action works on the image passed in.
 */
package ixdefen.swing;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

/**
 * 画像を別のウィンドウに表示する。メニューから印刷・コピー・閉じるができる。
 */
public class ImageDisplayer extends JFrame {

	/** ウィンドウの表示範囲の最大の一辺 */
	private static final int DEFAULT_SIZE = 700;

	public ImageDisplayer(final BufferedImage bufferedImage, String title) {
		setTitle(title);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		ImageDisplay0Panel panel = new ImageDisplay0Panel(
				new Dimension(bufferedImage.getWidth(), bufferedImage.getHeight()));
		panel.setBufferedImage(bufferedImage);
		JScrollPane jScrollPane = new JScrollPane(panel);
		// Each side is capped at DEFAULT_SIZE plus 4 pixels of border room: a 1000x500 image gives
		// a 704x504 view, with scroll bars for the rest.
		jScrollPane.setPreferredSize(new Dimension(Math.min(bufferedImage.getWidth(), DEFAULT_SIZE) + 4,
				Math.min(bufferedImage.getHeight(), DEFAULT_SIZE) + 4));
		getContentPane().add(jScrollPane);

		JMenuBar jMenuBar = new JMenuBar();
		JMenu jMenu = new JMenu("ファイル");
		JMenuItem printItem = new JMenuItem("印刷");
		JMenuItem copyItem = new JMenuItem("コピー");
		JMenuItem closeItem = new JMenuItem("閉じる");
		printItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new ImagePrinter(bufferedImage).print();
			}
		});
		copyItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ImageSelection imageSelection = new ImageSelection(bufferedImage);
				// The selection is passed as its own owner so it drops the image when the
				// clipboard is replaced.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imageSelection, imageSelection);
			}
		});
		closeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		jMenu.add(printItem);
		jMenu.add(copyItem);
		jMenu.addSeparator();
		jMenu.add(closeItem);
		jMenuBar.add(jMenu);
		setJMenuBar(jMenuBar);

		// pack runs before centering so the final window size is used for the position.
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

}
