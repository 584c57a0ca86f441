/*
 * Exposes the dialog's five field settings as a three-column table, one row per setting: a fixed
 * label, the editable value and a fixed hint. The model does not store the value column.
 * getValueAt and setValueAt go straight to the dialog's text fields, so initialize must supply the
 * dialog before the table asks for column 1.
 */
package ixdefen.main.shp;

import javax.swing.table.AbstractTableModel;

import ixdefen.util.ErrorLog;

public class SHPAppendField0TableModel  extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Column headers; their count sets the column count.
	 */
	private static final String[] COLUMN_TITLE =
		{
			"設定項目",
			"設定内容",
			"補足説明"};
	/**
	 * Row labels; their count, five, sets the row count. The row order must match the order of the
	 * text fields in getValueAt and setValueAt.
	 */
	private static final String[] COLUMN_NAME =
		{
			"フィールド名",
			"フィールドタイプ",
			"フィールド長",
			"小数点以下桁数",
			"デフォルトの内容"};
	private static final String[] COLUMN_EXPLANATION =
		{
			"10バイト(全角5文字)以下",
			"=C,N,F",
			"フィールド長(1から255)",
			"=0,1,2,...",
			"ない場合は空白"};

	private SHPAppendField0Dialog shpAppendField0Dialog;

	/**
	 * カラム数を取得します。
	 * @return カラム数
	 */
	public int getColumnCount()
	{
		return(COLUMN_TITLE.length);
	}
	/**
	 * 行数を取得します。
	 * @return 行数
	 */
	public int getRowCount()
	{
		return(COLUMN_NAME.length);
	}
	/**
	 * カラムのクラスを取得します。
	 * @param columnIndex 列インデックス
	 * @return クラス
	 */
	public Class getColumnClass(int columnIndex)
	{
		// Every column is reported as String, the class of the first title.
		return(COLUMN_TITLE[0].getClass());
	}
	/**
	 * カラム名を取得します。
	 * @param columnIndex 列インデックス
	 * @return カラム名
	 */
	public String getColumnName(int columnIndex)
	{
		if(columnIndex < COLUMN_TITLE.length)
		{
			return(COLUMN_TITLE[columnIndex]);
		}
		ErrorLog.println(
			"SHPAppendField0Model::getColumnName column="
			+ columnIndex);
		return("");
	}

	/**
	 * セル内容を取得します。
	 * @param rowIndex 行インデックス
	 * @param columnIndex 列インデックス
	 * @return 内容
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		switch(columnIndex)
		{
			case 0:
			{
				return(COLUMN_NAME[rowIndex]);
			}
			case 1:
			{
				// Row n of column 1 maps to the dialog text field for the nth label; for example,
				// row 2 reads the field-length text.
				switch(rowIndex)
				{
					case 0:
					{
						return(shpAppendField0Dialog.jTextFieldFieldName.getText());
					}
					case 1:
					{
						return(shpAppendField0Dialog.jTextFieldFieldType.getText());
					}
					case 2:
					{
						return(shpAppendField0Dialog.jTextFieldFieldLength.getText());
					}
					case 3:
					{
						return(shpAppendField0Dialog.jTextFieldDecimalPlace.getText());
					}
					case 4:
					{
						return(shpAppendField0Dialog.jTextFieldFieldValue.getText());
					}
					default:
					{
						ErrorLog.println(
							"SHPAppendField0Model::getValueAt columnIndex="
							+ columnIndex + " rowIndex=" + rowIndex);
						return(null);
					}
				}
			}
			case 2:
			{
				return(COLUMN_EXPLANATION[rowIndex]);
			}
			default:
			{
				ErrorLog.println(
					"SHPAppendField0Model::getValueAt columnIndex="
					+ columnIndex);
			}
		}
		return(null);
	}

	/**
	 * セル内容を設定します。
	 * @param value 設定内容
	 * @param rowIndex 行インデックス
	 * @param columnIndex 列インデックス
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		// Expects String cell values, matching the declared column class; null is stored as an
		// empty string.
		String valueString = (String)value;
		if(valueString == null)
		{
			valueString = "";
		}
		switch(columnIndex)
		{
			case 0:
			{
				// The label and hint columns ignore edits, matching isCellEditable, which allows
				// editing only in column 1.
				break;
			}
			case 1:
			{
				switch(rowIndex)
				{
					case 0:
					{
						shpAppendField0Dialog.jTextFieldFieldName.setText(valueString);
						break;
					}
					case 1:
					{
						shpAppendField0Dialog.jTextFieldFieldType.setText(valueString);
						break;
					}
					case 2:
					{
						shpAppendField0Dialog.jTextFieldFieldLength.setText(valueString);
						break;
					}
					case 3:
					{
						shpAppendField0Dialog.jTextFieldDecimalPlace.setText(valueString);
						break;
					}
					case 4:
					{
						shpAppendField0Dialog.jTextFieldFieldValue.setText(valueString);
						break;
					}
					default:
					{
						ErrorLog.println(
							"SHPAppendField0Model::setValueAt columnIndex="
							+ columnIndex + " rowIndex=" + rowIndex);
					}
				}
				break;
			}
			case 2:
			{
				break;
			}
			default:
			{
				ErrorLog.println(
					"SHPAppendField0Model::setValueAt columnIndex="
					+ columnIndex);
			}
		}
	}
	/**
	 * セルが編集できるかどうかを返します。
	 * @param rowIndex 行インデックス
	 * @param columnIndex 列インデックス
	 * @return 編集できるときtrue
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		switch(columnIndex)
		{
			case 0:
			{
				return(false);
			}
			case 1:
			{
				return(true);
			}
			case 2:
			{
				return(false);
			}
			default:
			{
				ErrorLog.println(
					"SHPAppendField0Model::isEditable columnIndex="
					+ columnIndex);
				return(false);
			}
		}
	}

	/**
	 * テーブルモデルを初期化します。
	 * @param shpAppendField0Dialog ダイアログ
	 */
	public void initialize(SHPAppendField0Dialog shpAppendField0Dialog)
	{
		this.shpAppendField0Dialog = shpAppendField0Dialog;
	}
}
