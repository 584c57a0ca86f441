/*
 * Shows picked image files as scaled-down thumbnails in a single-selection table backed by
 * ImageFileConfirmDrawModel, with a right-click menu that acts on the selected row. addImage reads
 * the file with ImageIO and warns through the land report if it cannot be read. Otherwise it
 * scales the image to ICON_WIDTH pixels wide, hands the icon and camera coordinates to the model,
 * calls update, and selects and scrolls to the last row. Every menu action passes
 * jTable.getSelectedRow() to the model, so showPopup selects the clicked row before the menu
 * opens.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import ixdefen.main.AppMediator;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * 画像ファイル描画確認パネル（ピックした写真などの縮小画像を並べる）
 */
public class ImageFileConfirmDrawPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/** 縮小画像の幅(ピクセル) */
	private static final int ICON_WIDTH = 240;

	private AppMediator appMediator;
	private ImageFileConfirmDrawModel imageFileConfirmDrawModel;
	private JTable jTable;
	private JPopupMenu jPopupMenu = new JPopupMenu();

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public ImageFileConfirmDrawPanel(AppMediator appMediator)
	{
		this.appMediator = appMediator;
		imageFileConfirmDrawModel = new ImageFileConfirmDrawModel(appMediator);
		jTable = new JTable(imageFileConfirmDrawModel);
		jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Rows are made as tall as a thumbnail is wide, 240 pixels. addImage keeps the aspect
		// ratio, so a portrait image scales to more than 240 pixels high.
		jTable.setRowHeight(ICON_WIDTH);
		setLayout(new BorderLayout());
		add(new JScrollPane(jTable), BorderLayout.CENTER);

		// Each action reads the selection at click time. showPopup only opens the menu over a row
		// it has just selected, so the index is that row.
		addMenuItem("画像を表示", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				imageFileConfirmDrawModel.run_shimgvw(jTable.getSelectedRow());
			}
		});
		addMenuItem("ペイントで開く", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				imageFileConfirmDrawModel.run_mspaint(jTable.getSelectedRow());
			}
		});
		addMenuItem("基準点へセット", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				imageFileConfirmDrawModel.processSetToReferPoint(jTable.getSelectedRow());
			}
		});
		jPopupMenu.addSeparator();
		addMenuItem("削除", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// update is called after every change to the model, the same as addImage does
				// after adding.
				imageFileConfirmDrawModel.deleteOne(jTable.getSelectedRow());
				imageFileConfirmDrawModel.update();
			}
		});
		addMenuItem("すべて削除", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				imageFileConfirmDrawModel.deleteAll();
				imageFileConfirmDrawModel.update();
			}
		});
		// The popup trigger is tested on both press and release because platforms differ in which
		// of the two events reports it.
		jTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		});
	}

	/**
	 * Items are appended to the one shared popup, so they appear in the order of the calls in the
	 * constructor.
	 */
	private void addMenuItem(String caption, ActionListener listener)
	{
		JMenuItem jMenuItem = new JMenuItem(caption);
		jMenuItem.addActionListener(listener);
		jPopupMenu.add(jMenuItem);
	}

	/**
	 * ポップアップの表示（クリックした行を選択してから）
	 */
	private void showPopup(MouseEvent e)
	{
		if (!e.isPopupTrigger())
			return;
		// rowAtPoint gives -1 for a click below the last row or on an empty table, and then no
		// menu is shown.
		int row = jTable.rowAtPoint(e.getPoint());
		if (row < 0)
			return;
		// Selecting first makes the menu actions' getSelectedRow return the row under the mouse
		// rather than an earlier selection.
		jTable.setRowSelectionInterval(row, row);
		jPopupMenu.show(jTable, e.getX(), e.getY());
	}

	/**
	 * 画像を追加する
	 * @param file 画像ファイル
	 * @param xCamera カメラx
	 * @param yCamera カメラy
	 * @param zCamera カメラz
	 */
	public void addImage(File file, double xCamera, double yCamera, double zCamera)
	{
		Chk.wrt("ImageFileConfirmDrawPanel::addImage " + file.getAbsolutePath());
		BufferedImage bufferedImage;
		try {
			// ImageIO.read returns null instead of throwing when no installed reader accepts the
			// file, so both paths below report the same warning.
			bufferedImage = ImageIO.read(file);
		} catch (IOException e) {
			ErrorLog.println("ImageFileConfirmDrawPanel::addImage IOException " + file.getAbsolutePath());
			appMediator.getLandReport().report(Reportable.WARNING, file.getAbsolutePath() + " がリードできませんでした");
			return;
		}
		if (bufferedImage == null) {
			appMediator.getLandReport().report(Reportable.WARNING, file.getAbsolutePath() + " がリードできませんでした");
			return;
		}
		// 幅を ICON_WIDTH に縮めた画像（縦横比はそのまま）
		int height = Math.max(1, bufferedImage.getHeight() * ICON_WIDTH / bufferedImage.getWidth());
		// Example: a 4000x3000 image gives 3000*240/4000 = 180, so the icon is 240x180.
		// Multiplying before dividing keeps integer precision, and Math.max keeps a very wide
		// image at least 1 pixel high.
		ImageIcon imageIcon = new ImageIcon(bufferedImage.getScaledInstance(ICON_WIDTH, height, Image.SCALE_SMOOTH));
		imageFileConfirmDrawModel.addImageIcon(imageIcon, file, xCamera, yCamera, zCamera);
		imageFileConfirmDrawModel.update();
		// The row added by addImageIcon is taken to be the last one after update. It is selected
		// and scrolled into view, with getCellRect including cell spacing.
		int last = imageFileConfirmDrawModel.getRowCount() - 1;
		jTable.setRowSelectionInterval(last, last);
		jTable.scrollRectToVisible(jTable.getCellRect(last, 0, true));
	}
}
