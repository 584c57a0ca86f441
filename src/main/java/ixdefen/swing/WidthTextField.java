/*
 * Keeps a text field's preferred width at a default column count, so long text does not widen it.
 */
package ixdefen.swing;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JTextField;

/**
 * 入力した文字列が長くても望ましい幅が広がらない入力欄。
 * pack してもダイアログが長いパスで横に伸びない。
 */
public class WidthTextField extends JTextField {

	/** 桁数を指定しないときの幅の桁数 */
	private static final int DEFAULT_COLUMNS = 10;

	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// This applies only when neither a column count nor an explicit preferred size was set.
		// For example, a 7-pixel column width and 2-pixel insets on each side give 10*7+4 = 74.
		if (getColumns() == 0 && !isPreferredSizeSet()) {
			Insets insets = getInsets();
			d.width = DEFAULT_COLUMNS * getColumnWidth() + insets.left + insets.right;
		}
		return d;
	}

}
