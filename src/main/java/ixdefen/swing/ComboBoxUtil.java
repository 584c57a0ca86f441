/*
 * Fills a combo box with choices for decimal places, from 0 up to a given count. Each choice is
 * two characters wide, so single digits carry a leading space.
 */
package ixdefen.swing;

import javax.swing.JComboBox;

import ixdefen.util.ErrorLog;

public class ComboBoxUtil
{
	/**
	 * Adds " 0" first, then one entry at a time, stopping right after the entry that equals
	 * decimalPlace. For example, 2 gives " 0", " 1" and " 2", so each item's index equals its
	 * number of places. Values above 20, and negative values, match no stop, so all 21 entries are
	 * added and the value is logged.
	 */
	public static void initializeForDecimalPlace(JComboBox jComboBox, int decimalPlace)
	{
		jComboBox.addItem(" 0");
		if (decimalPlace == 0)
			return;
		jComboBox.addItem(" 1");
		if (decimalPlace == 1)
			return;
		jComboBox.addItem(" 2");
		if (decimalPlace == 2)
			return;
		jComboBox.addItem(" 3");
		if (decimalPlace == 3)
			return;
		jComboBox.addItem(" 4");
		if (decimalPlace == 4)
			return;
		jComboBox.addItem(" 5");
		if (decimalPlace == 5)
			return;
		jComboBox.addItem(" 6");
		if (decimalPlace == 6)
			return;
		jComboBox.addItem(" 7");
		if (decimalPlace == 7)
			return;
		jComboBox.addItem(" 8");
		if (decimalPlace == 8)
			return;
		jComboBox.addItem(" 9");
		if (decimalPlace == 9)
			return;
		jComboBox.addItem("10");
		if (decimalPlace == 10)
			return;
		jComboBox.addItem("11");
		if (decimalPlace == 11)
			return;
		jComboBox.addItem("12");
		if (decimalPlace == 12)
			return;
		jComboBox.addItem("13");
		if (decimalPlace == 13)
			return;
		jComboBox.addItem("14");
		if (decimalPlace == 14)
			return;
		jComboBox.addItem("15");
		if (decimalPlace == 15)
			return;
		jComboBox.addItem("16");
		if (decimalPlace == 16)
			return;
		jComboBox.addItem("17");
		if (decimalPlace == 17)
			return;
		jComboBox.addItem("18");
		if (decimalPlace == 18)
			return;
		jComboBox.addItem("19");
		if (decimalPlace == 19)
			return;
		jComboBox.addItem("20");
		if (decimalPlace == 20)
			return;
		// This is reached only when no early return matched, after all 21 items have already been
		// added.
		ErrorLog.println("ComboBoxUtil::initializeForDecimalPlace decimalPlace=" + decimalPlace);
	}
}
