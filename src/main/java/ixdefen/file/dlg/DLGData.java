package ixdefen.file.dlg;

import java.awt.Font;
import java.awt.Graphics2D;

import ixdefen.util.Chk;
import ixdefen.util.Degree;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

/**
 * ダイアログのレイアウトデータです。
 */
public class DLGData {
	/** ビットマップの幅です。 */
	private int imageW;
	/** ビットマップの高さです。 */
	private int imageH;
	/** テキストフィールドの配列です。 */
	private DLGTextField[] dlgTextFieldArray;
	/** ボタン枠の配列です。 */
	private DLGButtonButton[] dlgButtonButtonArray;
	/** コンボボックスの配列です。 */
	private DLGComboBox[] dlgComboBoxArray;
	/** ラジオボタンの配列です。 */
	private DLGRadioButton[] dlgRadioButtonArray;

	/** デフォルトのフォントです。 */
	private Font fontDefault = null;

	/**
	 * ダイアログデータを作成します。
	 * @param w		ビットマップの幅。
	 * @param h		ビットマップの高さ。
	 */
	public DLGData(int w, int h) {
		this.imageW = w;
		this.imageH = h;
	}

	/**
	 * ペイントツールからマウスで指定された座標でテキストフィールドを追加します。
	 * @param sx	ペイントの左上の点のX座標。
	 * @param sy	ペイントの左上の点のY座標。
	 * @param ex	ペイントの右下の点のX座標。
	 * @param ey	ペイントの右下の点のY座標。
	 * @param title	タイトル。
	 * @param text		初期文字列。
	 * @return 追加されたテキストフィールド。
	 */
	public DLGTextField addTextFieldByPaint(int sx, int sy, int ex, int ey, String title, String text) {
		// The Y value is flipped against the bitmap height. For example, imageH 600 and sy 100
		// give 500. The size includes both end points, so sx 10 and ex 59 give a width of 50.
		DLGTextField textField = new DLGTextField(sx, imageH-sy, Math.abs(ex-sx)+1, Math.abs(ey-sy)+1, title, text);
		addTextField(textField);
		return textField;
	}

	/**
	 * テキストフィールドを追加します。
	 * @param dlgTextField	追加するテキストフィールド。
	 */
	private void addTextField(DLGTextField dlgTextField) {
		// The array grows by one element per add, and null means nothing has been added yet.
		// Insertion order is kept, and it sets both the draw order and the pick order.
		if (dlgTextFieldArray == null) {
			dlgTextFieldArray = new DLGTextField[1];
			dlgTextFieldArray[0] = dlgTextField;
		} else {
			DLGTextField[] array = new DLGTextField[dlgTextFieldArray.length+1];
			System.arraycopy(dlgTextFieldArray, 0, array, 0, dlgTextFieldArray.length);
			array[dlgTextFieldArray.length] = dlgTextField;
			dlgTextFieldArray = array;
		}
	}

	/**
	 * ペイントツールからマウスで指定された座標でボタン枠を追加します。
	 * @param sx	ペイントの左上の点のX座標。
	 * @param sy	ペイントの左上の点のY座標。
	 * @param ex	ペイントの右下の点のX座標。
	 * @param ey	ペイントの右下の点のY座標。
	 * @param text	文字列。
	 * @param processCode	処理コード。
	 * @return 登録されたボタン枠。
	 */
	public DLGButtonButton addButtonButtonByPaint(int sx, int sy, int ex, int ey, String text, int processCode) {
		DLGButtonButton dlgButtonButton = new DLGButtonButton(sx, imageH-sy, Math.abs(ex-sx)+1, Math.abs(ey-sy)+1, text, processCode);
		addButtonButton(dlgButtonButton);
		return dlgButtonButton;
	}

	/**
	 * ボタン枠を追加します。
	 * @param dlgButtonButton	追加するボタン。
	 */
	private void addButtonButton(DLGButtonButton dlgButtonButton) {
		if (dlgButtonButtonArray == null) {
			dlgButtonButtonArray = new DLGButtonButton[1];
			dlgButtonButtonArray[0] = dlgButtonButton;
		} else {
			DLGButtonButton[] array = new DLGButtonButton[dlgButtonButtonArray.length+1];
			System.arraycopy(dlgButtonButtonArray, 0, array, 0, dlgButtonButtonArray.length);
			array[dlgButtonButtonArray.length] = dlgButtonButton;
			dlgButtonButtonArray = array;
		}
	}

	/**
	 * ペイントツールからマウスで指定された座標でコンボボックスを追加します。
	 * @param sx	ペイントの左上の点のX座標。
	 * @param sy	ペイントの左上の点のY座標。
	 * @param ex	ペイントの右下の点のX座標。
	 * @param ey	ペイントの右下の点のY座標。
	 * @param title	タイトル。
	 * @param text		初期文字列。
	 * @param stringList	選択リスト。
	 * @param indexSelected	選択されるインデックス。
	 */
	public void addComboBoxByPaint(int sx, int sy, int ex, int ey, String title, String text, String[] stringList, int indexSelected) {
		DLGComboBox comboBox = new DLGComboBox(sx, imageH-sy, Math.abs(ex-sx)+1, Math.abs(ey-sy)+1, title, text, stringList, indexSelected);
		addComboBox(comboBox);
	}

	/**
	 * コンボボックスを追加します。
	 * @param dlgComboBox	追加するコンボボックス。
	 */
	private void addComboBox(DLGComboBox dlgComboBox) {
		if (dlgComboBoxArray == null) {
			dlgComboBoxArray = new DLGComboBox[1];
			dlgComboBoxArray[0] = dlgComboBox;
		} else {
			DLGComboBox[] array = new DLGComboBox[dlgComboBoxArray.length+1];
			System.arraycopy(dlgComboBoxArray, 0, array, 0, dlgComboBoxArray.length);
			array[dlgComboBoxArray.length] = dlgComboBox;
			dlgComboBoxArray = array;
		}
	}

	/**
	 * ラジオボタンを追加します。
	 * @param group	ボタングループ。
	 * @param sx	サイズXの始点。
	 * @param sy	サイズYの始点。
	 * @param ex	サイズXの終点。
	 * @param ey	サイズYの終点。
	 * @param title	ダイアログの指定されたタイトル。
	 * @param text	初期文字列。
	 * @param radioText	ボタンの右に表示する文字列。
	 * @param selected	選択されている場合は true。
	 */
	public void addRadioButtonByPaint(DLGButtonGroup group, int sx, int sy, int ex, int ey, String title, String text, String radioText, boolean selected) {
		DLGRadioButton radioButton =
			new DLGRadioButton(group, sx, imageH-sy, Math.abs(ex-sx)+1, Math.abs(ey-sy)+1, title, text, radioText, selected);
		addRadioButton(radioButton);
	}

	/**
	 * ラジオボタンを追加します。
	 * @param dlgRadioButton	追加するラジオボタン。
	 */
	private void addRadioButton(DLGRadioButton dlgRadioButton) {
		if (dlgRadioButtonArray == null) {
			dlgRadioButtonArray = new DLGRadioButton[1];
			dlgRadioButtonArray[0] = dlgRadioButton;
		} else {
			DLGRadioButton[] array = new DLGRadioButton[dlgRadioButtonArray.length+1];
			System.arraycopy(dlgRadioButtonArray, 0, array, 0, dlgRadioButtonArray.length);
			array[dlgRadioButtonArray.length] = dlgRadioButton;
			dlgRadioButtonArray = array;
		}
	}

	/**
	 * 2D描画。
	 * @param mat2d	マトリクス。
	 * @param g		Graphics2D。
	 */
	public void draw2D(double[][] mat2d, Graphics2D g) {
		// Only the first font seen is remembered. Later calls never replace it.
		if (fontDefault == null) {
			fontDefault = g.getFont();
		}

		// Drawing order is text fields, combo boxes, radio buttons, then buttons. Buttons are
		// drawn last, so they end up on top.
		if (dlgTextFieldArray != null) {
			for (int i=0; i<dlgTextFieldArray.length; i++) {
				dlgTextFieldArray[i].draw2D(mat2d, g);
			}
		}

		if (dlgComboBoxArray != null) {
			for (int i=0; i<dlgComboBoxArray.length; i++) {
				dlgComboBoxArray[i].draw2D(mat2d, g);
			}
		}

		if (dlgRadioButtonArray != null) {
			for (int i=0; i<dlgRadioButtonArray.length; i++) {
				dlgRadioButtonArray[i].draw2D(mat2d, g);
			}
		}

		if (dlgButtonButtonArray != null) {
			for (int i=0; i<dlgButtonButtonArray.length; i++) {
				dlgButtonButtonArray[i].draw2D(mat2d, g);
			}
		}
	}

	/**
	 * テキストフィールドを取得します。
	 * @param px	点のＸ座標。
	 * @param py	点のＹ座標。
	 * @return 取得したテキストフィールド。nullだったら無し。
	 */
	public DLGTextField pickTextField(double px, double py) {
		// Where rectangles overlap, the first field added wins. Null is returned both when nothing
		// matches and when no fields exist.
		if (dlgTextFieldArray != null) {
			for (int i=0; i<dlgTextFieldArray.length; i++) {
				if (dlgTextFieldArray[i].isRectanglePicked(px, py)) {
					return dlgTextFieldArray[i];
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * コンボボックスを取得します。
	 * @param px	点のＸ座標。
	 * @param py	点のＹ座標。
	 * @return 取得したコンボボックス。nullだったら無し。
	 */
	public DLGComboBox pickComboBox(double px, double py) {
		if (dlgComboBoxArray != null) {
			for (int i=0; i<dlgComboBoxArray.length; i++) {
				if (dlgComboBoxArray[i].isRectanglePicked(px, py)) {
					return dlgComboBoxArray[i];
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * ラジオボタンを取得します。
	 * @param px	点のＸ座標。
	 * @param py	点のＹ座標。
	 * @return 取得したラジオボタン。nullだったら無し。
	 */
	public DLGRadioButton pickRadioButton(double px, double py) {
		if (dlgRadioButtonArray != null) {
			for (int i=0; i<dlgRadioButtonArray.length; i++) {
				if (dlgRadioButtonArray[i].isRectanglePicked(px, py)) {
					return dlgRadioButtonArray[i];
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * ボタン枠を取得します。
	 * @param px	点のＸ座標。
	 * @param py	点のＹ座標。
	 * @return 取得したボタン枠。nullだったら無し。
	 */
	public DLGButtonButton pickButtonButton(double px, double py) {
		if (dlgButtonButtonArray != null) {
			for (int i=0; i<dlgButtonButtonArray.length; i++) {
				if (dlgButtonButtonArray[i].isRectanglePicked(px, py)) {
					return dlgButtonButtonArray[i];
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * テキストフィールドに緯度経度を設定します。
	 * @param degreeB	緯度（度単位）。
	 * @param degreeL	経度（度単位）。
	 */
	public void setBlFromMap(double degreeB, double degreeL) {
		Chk.wrt("DLGData::setBlFromMap called degreeB=" + degreeB);
		Chk.wrt("DLGData::setBlFromMap called degreeL=" + degreeL);

		// The fields are found by the exact titles "緯度" and "経度". If either is missing, neither
		// field is changed.
		DLGTextField dlgTextFieldLat = serchTextField("緯度");
		DLGTextField dlgTextFieldLon = serchTextField("経度");
		if (dlgTextFieldLat == null || dlgTextFieldLon == null) {
			ErrorLog.println("DLGData::setBlFromMap no BL textField");
			return;
		}
		// The degrees are passed to Degree as seconds of arc. For example, 35.5 degrees gives
		// 127800 seconds.
		Degree secondB = new Degree(degreeB*60*60);
		Degree secondL = new Degree(degreeL*60*60);
		String stringLat = secondB.getDegree() + "°" + secondB.getMinute() + "′" + Fmt.fmt(secondB.getSecond(), 1) + "″";
		String stringLon = secondL.getDegree() + "°" + secondL.getMinute() + "′" + Fmt.fmt(secondL.getSecond(), 1) + "″";

		Chk.wrt("DLGData::setBlFromMap stringB=[" + stringLat + "]");
		Chk.wrt("DLGData::setBlFromMap stringL=[" + stringLon + "]");

		dlgTextFieldLat.setTextString(stringLat);
		dlgTextFieldLon.setTextString(stringLon);
	}

	/**
	 * テキストフィールドを検索します。
	 * @param string	検索するテキストフィールドのタイトル。
	 * @return 検索されたテキストフィールド。
	 */
	private DLGTextField serchTextField(String string) {
		if (dlgTextFieldArray == null) {
			return null;
		}
		for (int i=0; i<dlgTextFieldArray.length; i++) {
			String title = dlgTextFieldArray[i].getTitleString();
			// Fields with a null title are skipped, and the first exact title match is returned.
			if (title != null && title.compareTo(string) == 0) {
				return dlgTextFieldArray[i];
			}
		}
		Chk.wrt("DLGData::serchTextField not match for [" + string + "]");
		return null;
	}
}
