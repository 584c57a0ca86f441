/*
 * Holds one table row: a class code, its element count, a display name and a check flag. Column
 * indexes 0 to 3 map to flag, code, count and name in both getColumnClass and getValueAt, and
 * PriorityTableModel forwards its cell calls to these.
 */
package ixdefen.swing;

import ixdefen.file.dm.DMInfo;
import ixdefen.util.ErrorLog;

public class PriorityData {
	
	/**
	 * Column headers use the same index order as getValueAt; their length sets the model's column
	 * count.
	 */
	static final String[] columnTitles = { "処理", "コード", "要素数", "名称" };
	/**
	 * Sample instances whose classes are reported as the column types.
	 */
	static final Boolean sampleBoolean = new Boolean(true);
	static final Integer sampleInteger = new Integer(0);
	
	private boolean doProcess = false;
	private int classCode;
	private int elementCount;
	private String className;
	
	public PriorityData(int code, int count, boolean shortenEnagbled) {
		classCode = code;
		elementCount = count;
		// Two leading spaces indent the name inside its cell.
		className = "  " + DMInfo.getCodeName(code, false, shortenEnagbled);
	}
	
	public static final Class getColumnClass(int column) {
		switch (column) {
		case 0:
			return sampleBoolean.getClass();
		case 1:
			return sampleInteger.getClass();
		case 2:
			return sampleInteger.getClass();
		case 3:
			// Column 3 holds a String, so the class of any header string serves as its type.
			return columnTitles[0].getClass();
		}
		// Columns outside 0 to 3 are logged and yield null instead of throwing.
		ErrorLog.println("PriorityData::getColumnClass column=" + column);
		return null;
	}
	
	public final Object getValueAt(int column) {
		switch (column) {
		case 0:
			return new Boolean(doProcess);
		case 1:
			return new Integer(classCode);
		case 2:
			return new Integer(elementCount);
		case 3:
			return className;
		}
		ErrorLog.println("PriorityData::getValueAt columnIndex=" + column);
		return null;
	}
	
	public final int getClassCode() {
		return classCode;
	}
	
	public final boolean getDoProcess() {
		return doProcess;
	}
	
	public final void setDoProcess(boolean enabled) {
		doProcess = enabled;
	}
	
	/**
	 * Rows match only when both code and count are equal; name and flag are ignored, which lets
	 * initialize tell whether new counts differ.
	 */
	public final boolean isSame(int classCode, int elementCount) {
		if (this.classCode != classCode) return false;
		if (this.elementCount != elementCount) return false;
		return true;
	}

}
