/*
 * Table over ElemSelectTableModel that lists codes with their counts and lets the user select
 * several rows. initialize sets the column widths once, reloads the model, and reapplies either
 * the given selections or the codes selected before. Selections are read back as code arrays or
 * boolean flags. They can be written to CSV, marking chosen rows with '+', and readCsv loads those
 * marks into flags.
 */
package ixdefen.swing;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 要素選択テーブル
 * 
 */
public class ElemSelectTable extends JTable {
	private static final long serialVersionUID = 1L;
	/**
	 * Written in front of a chosen row's first CSV field. readCsv accepts any first field that
	 * contains it.
	 */
	private static final char SELECTED_MARK = '+';
	private ElemSelectTableModel elemSelectTableModel;
	private boolean initDone = false;

	/**
	 * コンストラクタ
	 */
	public ElemSelectTable() {
		// 3 is the C23N type.
		this(3);
	}

	/**
	 * コンストラクタ
	 */
	public ElemSelectTable(int tableType) {
		super();
		elemSelectTableModel = new ElemSelectTableModel(tableType);
		setModel(elemSelectTableModel);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void jbInit() throws Exception {
		setDoubleBuffered(true);
		setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
	}
	
	/**
	 * 初期化
	 */
	public void initialize(
		int [] primaryCounts,
		int [] secondaryCounts,
		int [] tertiaryCounts,
		boolean [] selects,
		boolean useSelect,
		int ctr) {
		// Column widths and the selection mode are set only on the first call. Later calls just
		// reload the data.
		if(!initDone) {
			initDone = true;
			getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			int tableType = elemSelectTableModel.getTableType();
			// The last column of each type gets 150. Any other type keeps the default widths.
			switch(tableType) {
			case 0 :
			case 1 :
			case 2 : 
				initColumnWidth(0, 28);
				initColumnWidth(1, 36);
				initColumnWidth(2, 150);
				break;
			case 3 :
				initColumnWidth(0, 28);
				initColumnWidth(1, 36);
				initColumnWidth(2, 36);
				initColumnWidth(3, 150);
				break;
			case 4 :
				initColumnWidth(0, 28);
				initColumnWidth(1, 36);
				initColumnWidth(2, 36);
				initColumnWidth(3, 36);
				initColumnWidth(4, 150);
				break;
			}
		}
		// The selection follows the codes, not the row numbers: without selects the codes selected
		// so far stay selected.
		int [] oldCodes = (selects == null) ? getSelectedCode() : null;
		clearSelection();
		elemSelectTableModel.initialize(primaryCounts, secondaryCounts, tertiaryCounts, selects, useSelect, ctr);
		// The preset selections come from the model, so earlier selections are not restored in
		// this case.
		if(selects != null) elemSelectTableModel.setInitialSelected(this);
		for(int i = 0; oldCodes != null && i < getRowCount(); i++) {
			// Column 0 holds the code as an Integer, possibly null.
			Integer I = (Integer)elemSelectTableModel.getValueAt(i, 0);
			if(I != null && Arrays.binarySearch(oldCodes, I.intValue()) >= 0) addRowSelectionInterval(i, i);
		}
	}

	/**
	 * 列幅をセット
	 */
	private void initColumnWidth(int col, int width) {
		TableColumn tableColumn = getColumn(getColumnName(col));
		// A width of 0 or less keeps the column's current width.
		if(width > 0) tableColumn.setPreferredWidth(width);
		
	}

	/**
	 * 選択された形状コードを取得
	 */
	public int getSelectedCode(boolean [] codeSelect) {
		int [] rowAry = getSelectedRows();
		if(rowAry == null || rowAry.length == 0) return 0;
		int length = rowAry.length;
		for(int i = 0; i < length; i++) {
			Integer I = (Integer)elemSelectTableModel.getValueAt(rowAry[i], 0);
			if(I != null) codeSelect[I.intValue()] = true;
		}
		return length;
	}

	/**
	 * 選択された形状コードを取得
	 */
	public int[] getSelectedCode() {
		int [] rowAry = getSelectedRows();
		// Returns null when nothing is selected, so callers must check before use.
		if(rowAry == null || rowAry.length == 0) return null;
		int length = rowAry.length;
		int [] codeAry = new int[length];
		for(int i = 0; i < length; i++) {
			Integer I = (Integer)elemSelectTableModel.getValueAt(rowAry[i], 0);
			// A row with a null code leaves 0 in its slot.
			if(I != null) codeAry[i] = I.intValue();
		}
		return codeAry;
	}

	/**
	 * 選択された形状コードの数を取得
	 */
	public int getSelectedCount() {
		int [] rowAry = getSelectedRows();
		if(rowAry == null) return 0;
		return rowAry.length;
	}

	/**
	 * CSVファイルに保存
	 */
	void saveCsv(PrintStream ps) {
		int rowCount = getRowCount();
		int colCount = getColumnCount();
		ps.println("選択,分類コード,名称(空白可)");
		for(int i = 0; i < rowCount; i++) {
			if(isRowSelected(i)) ps.print(SELECTED_MARK);
			// Each row becomes, for example, "+,12,name" when selected or ",12,name" when not. The
			// last column supplies the name.
			ps.println("," + getValueAt(i, 0) + "," + getValueAt(i, colCount - 1));
		}
	}
	
	/**
	 * CSVファイルを読み込む
	 */
	public static int readCsv(File file, boolean [] codeSelect, Reportable reportable) {
		int length = codeSelect.length;
		// The flags are cleared first, so a read that fails returns 0 with nothing selected.
		for(int i = 0; i < length; i++) codeSelect[i] = false;
		CSVData csvData = new CSVData();
		if(!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), reportable)) return 0;
		int rowCount = csvData.getRowCount();
		int selCount = 0;
		// Starts at row 1, skipping the header that saveCsv writes.
		for(int i = 1; i < rowCount; i++) {
			//2列以上あること
			int colCount = csvData.getColumnCount(i);
			if(colCount < 2) continue;
			//1列目が'+'を含んでいること
			String selStr = csvData.getString(i, 0);
			if(selStr == null) continue;
			if(selStr.indexOf(SELECTED_MARK) < 0) continue;
			//2列目が整数値であること
			String codeStr = csvData.getString(i, 1);
			if(codeStr == null || !StringUtil.isIntegerNumber(codeStr)) continue;
			int code = StringUtil.parseInt(codeStr);
			// Codes outside 0 to codeSelect.length-1 are ignored rather than failing.
			if(code < 0 || code >= length) continue;
			codeSelect[code] = true;
			selCount++;
		}
		// A code listed twice is counted twice.
		return selCount;
	}
}
