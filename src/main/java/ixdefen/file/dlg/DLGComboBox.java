/*
 * Combo box that keeps a fixed list of choices and the index of the chosen one, and copies the
 * chosen string into the inherited text so the base drawing shows it.
 */
package ixdefen.file.dlg;

import java.awt.Graphics2D;

import ixdefen.swing.DrawUtil;
import ixdefen.util.ErrorLog;

/**
 * コンボボックスです。
 */
public class DLGComboBox extends DLGComponent {
	/**
	 * Choices in display order; the array passed in is stored as is.
	 */
	final String[] stringList;
	private int indexSelected;

	/**
	 * コンボボックスを構築します。
	 * @param coordX	ビットマップ内のX座標。
	 * @param coordY	ビットマップ内のY座標。
	 * @param sizeX		ビットマップ内のXサイズ。
	 * @param sizeY		ビットマップ内のYサイズ。
	 * @param title		タイトル文字列。
	 * @param text		初期文字列。
	 * @param stringList	選択リスト。
	 * @param indexSelected	選択されるインデックス。
	 */
	DLGComboBox(int coordX, int coordY, int sizeX, int sizeY, String title, String text, String[] stringList, int indexSelected) {
		super(coordX, coordY, sizeX, sizeY, title, text);
		this.stringList = stringList;
		// An index outside the list falls back to the first choice, e.g. 5 for a 3-item list logs
		// and selects index 0; either way the text passed to super is replaced by the chosen
		// string.
		if (indexSelected >= 0 && indexSelected < stringList.length) {
			super.setTextString(stringList[indexSelected]);
			this.indexSelected = indexSelected;
		} else {
			ErrorLog.println("DLGComboBox::DLGComboBox indexSelected=" + indexSelected + " for " + stringList.length);
			super.setTextString(stringList[0]);
			this.indexSelected = 0;
		}
	}

	/**
	 * 選択された文字列を設定します。
	 * @param stringSelected	選択された文字列。
	 */
	public void setSelectedString(String stringSelected) {
		// The first exact, case-sensitive match wins; with no match the previous selection and
		// text are kept and only a log line is written.
		for (int i=0; i<stringList.length; i++) {
			if (stringList[i].compareTo(stringSelected) == 0) {
				indexSelected = i;
				super.setTextString(stringList[indexSelected]);
				return;
			}
		}
		ErrorLog.println("DLGComboBox::setSelectedString stringSelected=[" + stringSelected + "]");
	}

	/**
	 * 選択リストを取得します。
	 * @return 選択リスト。
	 */
	public String[] getStringList() {
		return stringList;
	}

	/**
	 * 選択インデックスを取得します。
	 * @return 選択インデックス。
	 */
	public int getIndexSlected() {
		return indexSelected;
	}

	@Override
	public void draw2D(double[][] mat2d, Graphics2D g) {
		super.draw2D(mat2d, g);
		// Draws a down-arrow marker over the base drawing, placed back from the right edge of the
		// rectangle at the text baseline offset.
		DrawUtil.drawString("▼", rectCoordX + rectSizeX -100, rectCoordY + TEXT_OFFSET_BOTTOM, 0, mat2d, g);
	}

	@Override
	boolean isRectanglePicked(double px, double py) {
		return super.isRectanglePicked(px, py);
	}
}
