/*
 * Displays the rows of an AttrInfo in a three-column table (note, name, value) and lets the user
 * edit only the value column, and only on rows the AttrInfo marks editable. Edits are written
 * straight back into that AttrInfo. setAttrInfo can swap in new data from any thread and then
 * refreshes the table, label and button on the event dispatch thread. The Change button starts
 * LF2ChangeDataAction.changeData on a new thread.
 */
package ixdefen.main.lf2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import ixdefen.main.AppMediator;
import ixdefen.util.AttrInfo;
import ixdefen.util.Lang;

/**
 * 一括変更タブ。
 * 参照 一括変更CSV で読み込んだ項目（項目名・変更前・変更後）を表示し、
 * 「変更」で地籍フォーマット2000データをその値で変更する。
 */
public class LF2ChangeDataPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMN_NAMES = {
			Lang.select("項目", "Item"), Lang.select("変更前", "Old"), Lang.select("変更後", "New")};

	private final AppMediator appMediator;
	/** 参照 一括変更CSV で読み込んだ値（読み込み前は null） */
	private AttrInfo attrInfo;

	private final ChangeTableModel tableModel = new ChangeTableModel();
	private final JTable jTable = new JTable(tableModel);
	private final JLabel jLabelFile = new JLabel(
			Lang.select("参照 一括変更CSV で読み込んでください", "Read by menu Ref BatchChange(csv)"));
	private final JButton jButtonChange = new JButton(Lang.select("変更", "Change"));

	/**
	 * コンストラクタ
	 * @param appMediator
	 */
	public LF2ChangeDataPanel(AppMediator appMediator) {
		this.appMediator = appMediator;
		jbInit();
	}

	private void jbInit() {
		setLayout(new BorderLayout());
		add(jLabelFile, BorderLayout.NORTH);
		add(new JScrollPane(jTable), BorderLayout.CENTER);
		JPanel jPanelSouth = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// Starts disabled because no AttrInfo exists yet; setAttrInfo enables it once non-null
		// data arrives.
		jButtonChange.setEnabled(false);
		jButtonChange.addActionListener(e -> processChange());
		jPanelSouth.add(jButtonChange);
		add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 地籍フォーマット2000データを表の値で変更する（別スレッド）。
	 */
	private void processChange() {
		final String menuName = Lang.select("一括変更", "BatchChange");
		// The change runs on its own thread so the event dispatch thread, and with it this panel,
		// keeps responding while the data is changed.
		new Thread(() -> LF2ChangeDataAction.changeData(menuName, appMediator)).start();
	}

	/**
	 * 変更値を設定する。
	 * @param attrInfo 変更値（行ごとに 変更前=名前、変更後=値、項目名=単位メモ）
	 */
	public void setAttrInfo(AttrInfo attrInfo) {
		this.attrInfo = attrInfo;
		// The field is assigned at once, but Swing state is touched only inside invokeLater, so
		// this may be called from a worker thread.
		SwingUtilities.invokeLater(() -> {
			// An open editor still refers to a row of the old data; cancelling it keeps its
			// pending text from being written into the new AttrInfo through setValueAt.
			if (jTable.isEditing()) jTable.getCellEditor().cancelCellEditing();
			tableModel.fireTableDataChanged();
			jButtonChange.setEnabled(this.attrInfo != null);
			jLabelFile.setText(Lang.select("変更後の値で変更します", "Change by the new values"));
		});
	}

	/**
	 * 変更値を返す。
	 * @return 変更値（読み込み前は null）
	 */
	public AttrInfo getAttrInfo() {
		return attrInfo;
	}

	private class ChangeTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			// With no data the table has zero rows, so JTable does not call getValueAt while
			// attrInfo is null.
			return (attrInfo == null) ? 0 : attrInfo.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public Object getValueAt(int row, int column) {
			switch (column) {
			case 0:
				return attrInfo.getAttributeNote(row);
			case 1:
				return attrInfo.getAttributeName(row);
			default:
				return attrInfo.getAttributeValue(row);
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// For example, row 3 of column 2 is editable only when attrInfo.isEditable(3) is true;
			// columns 0 and 1 never are.
			return column == 2 && attrInfo.isEditable(row);
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// A null editor value is stored as an empty string; the column is not used because
			// only column 2 is editable.
			attrInfo.setAttributeValue(row, (value == null) ? "" : value.toString());
			fireTableCellUpdated(row, column);
		}
	}
}
