/*
 * Keeps radio buttons in a list so that selecting one sets it selected and clears every other
 * member. Buttons are registered with add in order, and a member is chosen either by its position
 * in that order or, through the static method, by the button itself via the group it reports.
 */
package ixdefen.file.dlg;

import java.util.ArrayList;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * ボタン（ラジオボタン）のグループです。
 * ボタンの一つを選択したら残りの選択を外すようにします。
 */
public class DLGButtonGroup {
	/** ボタングループに属するボタンのリストです。 */
	private ArrayList<DLGRadioButton> arrayList = new ArrayList<DLGRadioButton>();

	/**
	 * ボタングループにボタンを追加します。
	 * @param b	ボタン。
	 */
	public void add(DLGRadioButton b) {
		arrayList.add(b);
	}

	/**
	 * ボタンを選択（操作）します。
	 * 範囲外の番号は無視します。
	 * @param index 指定する番号。
	 */
	void selectRadioButton(int index) {
		// A negative or too-large index returns without touching any button, so an empty group or
		// a bad index leaves every selection as it was.
		if (index < 0 || index >= arrayList.size()) {
			return;
		}
		DLGRadioButton[] array = arrayList.toArray(new DLGRadioButton[arrayList.size()]);
		for (int i=0; i<array.length; i++) {
			if (i == index) {
				array[i].setSelected(true);
			} else {
				array[i].setSelected(false);
			}
		}
	}

	/**
	 * 引数のボタン以外は選択をはずすようにします。
	 * @param rButton	選択されたボタン。
	 * @return		成功すれば true。
	 */
	public static boolean selectRadioButton(DLGRadioButton rButton) {
		Chk.wrt("DLGButtonGroup::selectRadioButton called");
		DLGButtonGroup dlgButtonGroup = rButton.getButtonGroup();
		if (dlgButtonGroup == null) {
			ErrorLog.println("DLGButtonGroup::selectRadioButton null dlgButtonGroup");
			return false;
		}
		ArrayList<DLGRadioButton> arrayList = dlgButtonGroup.arrayList;
		if (arrayList.isEmpty()) {
			ErrorLog.println("DLGButtonGroup::selectRadioButton empty arrayList");
			return false;
		}
		DLGRadioButton[] array = arrayList.toArray(new DLGRadioButton[arrayList.size()]);
		// Matches by reference and counts hits; true only when the button appears exactly once, so
		// a button added twice gives count 2 and false even though both entries end up selected.
		int c = 0;
		for (int i=0; i<array.length; i++) {
			if (array[i] == rButton) {
				array[i].setSelected(true);
				c++;
			} else {
				array[i].setSelected(false);
			}
		}
		Chk.wrt("DLGButtonGroup::selectRadioButton count=" + c);
		if (c == 1) {
			return true;
		} else {
			ErrorLog.println("DLGButtonGroup::selectRadioButton count=" + c);
			return false;
		}
	}


}
