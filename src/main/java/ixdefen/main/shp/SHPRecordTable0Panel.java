/*
 * Table panel that lists every record returned by getRecordArrayAlive of one shape dataset. It
 * shows one row per record: the record number first, then every attribute as a string. initailize
 * puts a title with the file name and record count above the table and hands the field names and
 * records to a private table model. Passing null empties both the title and the table.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.util.Fmt;

/**
 * フィールド値一覧タブのパネル。シェープファイルの有効なレコードのすべての属性値を表にする。
 */
public class SHPRecordTable0Panel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** 表の上に出すファイル名とレコード数 */
	private final JLabel jLabelTitle = new JLabel(" ");
	/** 表のモデル */
	private final RecordTableModel recordTableModel = new RecordTableModel();
	/** 属性値の表 */
	private final JTable jTable = new JTable(recordTableModel);

	/**
	 * コンストラクタ
	 */
	public SHPRecordTable0Panel() {
		super(new BorderLayout());
		// Columns keep their own widths instead of being squeezed to the panel width; a file with
		// many fields scrolls sideways in the scroll pane.
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jTable.getTableHeader().setReorderingAllowed(false);
		add(jLabelTitle, BorderLayout.NORTH);
		add(new JScrollPane(jTable), BorderLayout.CENTER);
	}

	/**
	 * シェープデータのすべての属性値を表示します
	 * @param shpData シェープデータ (null の場合 表を空にする)
	 * @param appMediator AppMediator
	 */
	public void initailize(SHPData shpData, AppMediator appMediator) {
		if (shpData == null) {
			// A single space, not an empty string, so the label keeps its line height while empty.
			jLabelTitle.setText(" ");
			recordTableModel.setData(null, null);
			return;
		}
		SHPRecord[] records = shpData.getRecordArrayAlive();
		// The count in the title comes from the same array the table shows; a null array is
		// counted as 0.
		jLabelTitle.setText(shpData.getFileName() + " (レコード数=" + Fmt.insertComma(records == null ? 0 : records.length) + ")");
		// The DBF field names become columns 1..n, with attribute i shown in column i + 1.
		recordTableModel.setData(shpData.getDbfData().getFieldNames(), records);
	}

	/**
	 * レコード番号と属性値の表のモデル
	 */
	private static class RecordTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		/** 属性名 */
		private String[] fieldNames = new String[0];
		/** 有効なレコード */
		private SHPRecord[] records = new SHPRecord[0];

		void setData(String[] fieldNames, SHPRecord[] records) {
			// Nulls are replaced by empty arrays so the count and value methods never see null.
			this.fieldNames = (fieldNames == null ? new String[0] : fieldNames);
			this.records = (records == null ? new SHPRecord[0] : records);
			// A structure change, not just a data change, is fired because the number and names of
			// the columns depend on the fields.
			fireTableStructureChanged();
		}

		public int getRowCount() {
			return records.length;
		}

		public int getColumnCount() {
			return fieldNames.length + 1;
		}

		public String getColumnName(int column) {
			// Column 0 holds the record number and the other columns shift by one: with fields {A,
			// B}, column 2 shows fieldNames[1] = B.
			return column == 0 ? "レコード番号" : fieldNames[column - 1];
		}

		public Object getValueAt(int row, int column) {
			if (column == 0) {
				return Integer.toString(records[row].getRecordNumber());
			}
			return records[row].getAttributeString(column - 1);
		}
	}
}
