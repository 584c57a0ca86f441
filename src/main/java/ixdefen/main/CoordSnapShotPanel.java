/*
 * Builds the snapshot tab: a button captures the view now shown at the reference point, shrinks it
 * to a 120-pixel-wide thumbnail, and appends it to a table with two editable comments.
 * takeSnapShot gets the reference point and image through AppMediator. It then stores a
 * CoordSnapShotPoint and its comments and hands the point to CoordSnapShotTable. The lists points,
 * comment1 and comment2 always grow together, one index per snapshot. The table uses that index as
 * its row number through the comment getters and setters.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ixdefen.j3d.node.OffScreenCanvas3D;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

/**
 * 座標値ＳＳタブ。参照点の位置で表示中の図を撮り、縮小画像とコメントを一覧にする。
 */
public class CoordSnapShotPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** タブの名前 */
	private static final String PANE_NAME = "座標値ＳＳ";

	/** 縮小画像の幅(画素) */
	private static final int THUMBNAIL_WIDTH = 120;

	private final AppMediator appMediator;
	private final CoordSnapShotTable coordSnapShotTable;

	/** 撮った順の記録とコメント */
	private final ArrayList<CoordSnapShotPoint> points = new ArrayList<>();
	/**
	 * Each takeSnapShot call appends to all three lists together, so index i in comment1 and
	 * comment2 belongs to points.get(i); a row outside that range makes get or set throw
	 * IndexOutOfBoundsException.
	 */
	private final ArrayList<String> comment1 = new ArrayList<>();
	private final ArrayList<String> comment2 = new ArrayList<>();

	/**
	 * コンストラクタ
	 *
	 * @param appMediator 調停者
	 */
	public CoordSnapShotPanel(AppMediator appMediator) {
		super(new BorderLayout());
		this.appMediator = appMediator;
		// The table is given this panel so it can read and write the comments by row.
		coordSnapShotTable = new CoordSnapShotTable(this, appMediator);
		JButton jButtonSnapShot = new JButton("スナップショット");
		jButtonSnapShot.setToolTipText("参照点の位置で表示中の図を撮ります");
		jButtonSnapShot.addActionListener(e -> takeSnapShot());
		JPanel jPanelButton = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanelButton.add(jButtonSnapShot);
		add(jPanelButton, BorderLayout.NORTH);
		add(new JScrollPane(coordSnapShotTable), BorderLayout.CENTER);
	}

	String getPaneName() {
		return PANE_NAME;
	}

	String getComment1(int row) {
		return comment1.get(row);
	}

	String getComment2(int row) {
		return comment2.get(row);
	}

	void setComment1(int row, String comment) {
		comment1.set(row, comment);
	}

	void setComment2(int row, String comment) {
		comment2.set(row, comment);
	}

	/**
	 * 表示中の図（3Dなら3D、そうでなければ2D）を撮って一覧に加える
	 */
	private void takeSnapShot() {
		// The same panel index selects both the reference point and, for a 2D capture, the map
		// panel, so the image and the recorded position come from one panel.
		int panelIndex = appMediator.getPanelIndex(-1);
		Point3d point = appMediator.getReferencePoint(panelIndex);
		if (point == null) {
			appMediator.showWarningDialog(PANE_NAME, "参照点がありません");
			return;
		}
		// Nothing is added to the lists unless both the point and the image are present, which
		// keeps the lists in step.
		BufferedImage image = captureView(panelIndex);
		if (image == null) {
			appMediator.showWarningDialog(PANE_NAME, "撮影できる表示がありません");
			return;
		}
		// Keeps the aspect ratio with integer math: an 800x600 capture gives 600*120/800 = 90,
		// while a flat 2000x10 capture would give 0, so the height is raised to 1 because a zero
		// height is not a valid scaled size.
		int height = Math.max(1, image.getHeight() * THUMBNAIL_WIDTH / image.getWidth());
		Image thumbnail = image.getScaledInstance(THUMBNAIL_WIDTH, height, Image.SCALE_SMOOTH);
		CoordSnapShotPoint coordSnapShotPoint = new CoordSnapShotPoint(new ImageIcon(thumbnail));
		points.add(coordSnapShotPoint);
		// 最初のコメントは撮った位置（測量座標のX,Y,Z）
		comment1.add(Fmt.fmt(point.y) + ", " + Fmt.fmt(point.x) + ", " + Fmt.fmt(point.z));
		// The second comment starts empty for the user to fill in the table.
		comment2.add("");
		// The table row is added last, after the lists already hold the new index, so reading the
		// comments of the new row finds them.
		coordSnapShotTable.addImageIcon(coordSnapShotPoint);
	}

	/**
	 * Prefers the 3D view: when 3D is shown and an off-screen canvas exists, it renders at the 3D
	 * panel's size, and it returns null rather than falling back to 2D if that size is not
	 * positive. Otherwise it paints the 2D map panel into a new image. A null result means there
	 * is nothing to capture.
	 */
	private BufferedImage captureView(int panelIndex) {
		OffScreenCanvas3D offScreenCanvas3D = appMediator.getOffScreenCanvas3D();
		if (appMediator.isView3D() && offScreenCanvas3D != null) {
			Dimension size = appMediator.getSizePanel3D();
			if (size.width > 0 && size.height > 0) {
				return offScreenCanvas3D.doRender(size.width, size.height);
			}
			return null;
		}
		Map2DPanel map2DPanel = appMediator.getMap2DPanel(panelIndex);
		if (map2DPanel == null) {
			return null;
		}
		Rectangle rect = map2DPanel.getDrawRect();
		if (rect.width <= 0 || rect.height <= 0) {
			return null;
		}
		BufferedImage image = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// Shifts drawing so the draw rectangle's corner lands at the image origin: for a 300x200
		// rectangle at (10, 20), the panel's point (10, 20) is drawn at (0, 0), and the image
		// holds exactly that area.
		g.translate(-rect.x, -rect.y);
		map2DPanel.paint(g);
		// Releases the graphics context once painting into the image is done.
		g.dispose();
		return image;
	}
}
