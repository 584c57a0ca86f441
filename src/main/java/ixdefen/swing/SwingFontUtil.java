/*
 * Doubles font sizes for a component or a TitledBorder, substituting a fallback font when none is
 * set.
 */
package ixdefen.swing;

import java.awt.Component;
import java.awt.Font;

import javax.swing.border.TitledBorder;

/**
 * タブレットで見やすいように文字を大きくする。
 */
public class SwingFontUtil {

	/**
	 * 部品の文字の大きさを2倍にする
	 */
	public static void setFontSizeTwice(Component component) {
		component.setFont(twice(component.getFont()));
	}

	/**
	 * 枠の題名の文字の大きさを2倍にする
	 */
	public static void setFontSizeTwice(TitledBorder titledBorder) {
		Font font = titledBorder.getTitleFont();
		if (font == null) {
			// A border without its own title font uses the look-and-feel default, so that default
			// is the one doubled.
			font = javax.swing.UIManager.getFont("TitledBorder.font");
		}
		titledBorder.setTitleFont(twice(font));
	}

	private static Font twice(Font font) {
		if (font == null) {
			font = new Font(Font.DIALOG, Font.PLAIN, 12);
		}
		// deriveFont with a float argument changes only the size, so the 12-point fallback becomes
		// 24.
		return font.deriveFont(font.getSize2D() * 2);
	}

}
