/*
 * Holds one snapshot's thumbnail icon, set once at construction and read by the snapshot table.
 */
package ixdefen.main;

import javax.swing.ImageIcon;

/**
 * 座標値スナップショットの1件（撮った図の縮小画像）
 */
public class CoordSnapShotPoint {
	/** 縮小画像 */
	private final ImageIcon imageIcon;

	CoordSnapShotPoint(ImageIcon imageIcon) {
		this.imageIcon = imageIcon;
	}

	ImageIcon getImageIcon() {
		return imageIcon;
	}
}
