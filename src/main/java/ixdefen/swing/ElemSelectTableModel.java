/*
 * Supplies a read-only Swing table of element classes. initialize takes count arrays indexed by
 * class code, keeps one DataSet row for each code with a positive count, and fires the row events
 * a JTable needs to resync. The table type fixed at construction picks which columns exist, their
 * titles and classes, and which DataSet fields getValueAt returns. initialize stores isExtendDm
 * and mapLevel before it builds any rows, because each DataSet constructor reads them to form its
 * name. setInitialSelected then copies the per-row selected flags into a JTable's row selection.
 */
package ixdefen.swing;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import ixdefen.file.dm.DMCodeTypeStatic;
import ixdefen.file.dm.DMInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class ElemSelectTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	/**
	 * One table row, where classCode is the array index the counts came from. Counts the current
	 * layout does not use are stored as 0 rather than null.
	 */
	private class DataSet {
		Integer classCode;
		Integer count2D;
		Integer count3DUndef;
		Integer count3DValid;
		String className;
		boolean selected;

		DataSet( int code, int c2D, int c3DUndef, int c3DValid, boolean selected ) {
			this.classCode = new Integer( code );
			this.count2D = new Integer( c2D );
			this.count3DUndef = new Integer( c3DUndef );
			this.count3DValid = new Integer( c3DValid );
			// Reads the enclosing model's isExtendDm and mapLevel, so rows must be built only
			// after initialize has set them. The leading space pads the name inside its cell.
			this.className = " " + DMInfo.getCodeName( code, false, isExtendDm );
			this.selected = selected;
			// Only the five listed map levels get a one-character mark before the name; any other
			// level, including the -1 set by the constructor, leaves the name as is. Example: a
			// MATCH_FAIL code at level 2500 gets " ?" placed in front of the padded name.
			switch( mapLevel ) {
			case 500: case 1000: case 2500: case 5000: case 10000:
				String markString = " ";
				int type = DMCodeTypeStatic.getDmCodeTypeMainSingleton().getMatch( isExtendDm, mapLevel, code );
				switch( type ) {
				case DMCodeTypeStatic.MATCH_UNDEF:
					Chk.wrt( "ElemSelectTableModel::DataSet::DataSet DMCodeTypeStatic.MATCH_UNDEF " + code );
					markString += "-";
					break;
				case DMCodeTypeStatic.MATCH_FAIL:
					Chk.wrt( "ElemSelectTableModel::DataSet::DataSet DMCodeTypeStatic.MATCH_FAIL " + code );
					markString += "?";
					break;
				// A match result of 2 puts a blank where the mark would go, which keeps names
				// aligned. A result that hits no case is logged and marked the same way as a
				// failure.
				case 2:
					markString += " ";
					break;
				default:
					Chk.wrt( "ElemSelectTableModel::DataSet::DataSet unknown " + code );
					markString += "?";
					break;	
				}
				this.className = markString + this.className;
				break;
			}
		}
	}

	/**
	 * Table layouts accepted by the constructor. Each one picks one of the title arrays below and
	 * a mapping from columns to DataSet fields.
	 */
	public static final int ELEM_TABLE_CN = 0;
	public static final int ELEM_TABLE_C2N = 1;
	public static final int ELEM_TABLE_C3N = 2;
	public static final int ELEM_TABLE_C23N = 3;
	public static final int ELEM_TABLE_C233N = 4;

	/**
	 * Fixed for the model's lifetime; an unknown value passed to the constructor is logged and
	 * falls back to ELEM_TABLE_CN.
	 */
	private int tableType;
	private boolean isExtendDm;
	private int mapLevel;

	private String[] columnTitlesCN = {
			"コード", "要素数", "名称"
	};
	private String[] columnTitlesC2N = {
			"コード", "2D要素数", "名称"
	};
	private String[] columnTitlesC3N = {
			"コード", "3D要素数", "名称"
	};
	private String[] columnTitlesC23N = {
			"コード", "2D要素数", "3D要素数", "名称"
	};
	private String[] columnTitlesC233N = {
			"コード", "2D要素数", "3D(Z=-999)要素数", "3D(Z>-999)要素数", "名称"
	};

	/**
	 * Holds the DataSet rows in table order and is rebuilt by each initialize call.
	 */
	private ArrayList dataList;
	/**
	 * Used only for its class, Integer, in getColumnClass.
	 */
	private static final Integer sampleInteger = new Integer( 0 );

	/**
	 * Defaults to the layout with both a 2D count column and a valid-3D count column.
	 */
	public ElemSelectTableModel() {
		this( ELEM_TABLE_C23N );
	}
	public ElemSelectTableModel( int type ) {
		super();
		mapLevel = -1;
		dataList = new ArrayList( 100 );

		switch( type ) {
		case ELEM_TABLE_CN:
		case ELEM_TABLE_C2N:
		case ELEM_TABLE_C3N:
		case ELEM_TABLE_C23N:
		case ELEM_TABLE_C233N:
			this.tableType = type;
			break;
		default:
			ErrorLog.println( "ElemSelectTableModel::ElemSelectTableModel type=" + type );
			this.tableType = ELEM_TABLE_CN;
		}
	}

	/**
	 * The column count is the length of the title array for the current type, e.g. 5 for
	 * ELEM_TABLE_C233N.
	 */
	public int getColumnCount() {
		int count = 0;
		switch( tableType ) {
		case ELEM_TABLE_CN:
			count = columnTitlesCN.length;
			break;
		case ELEM_TABLE_C2N:
			count = columnTitlesC2N.length;
			break;
		case ELEM_TABLE_C3N:
			count = columnTitlesC3N.length;
			break;
		case ELEM_TABLE_C23N:
			count = columnTitlesC23N.length;
			break;
		case ELEM_TABLE_C233N:
			count = columnTitlesC233N.length;
			break;
		default:
			ErrorLog.println( "ElemSelectTableModel::ElemSelectTableModel tableType=" + tableType );
			count = columnTitlesCN.length;
			break;
		}
		return count;
	}

	public int getRowCount() {
		return dataList.size();
	}

	/**
	 * Every column except the last holds the Integer code or a count, so the JTable renders and
	 * sorts them as numbers; the last column holds the String name. A column outside the layout is
	 * logged and reported as String.
	 */
	public Class getColumnClass( int column ) {

		switch( tableType ) {
		case ELEM_TABLE_CN:
			switch( column ) {
			case 0: case 1:
				return sampleInteger.getClass();
			case 2:
				return columnTitlesCN[ 0 ].getClass();
			}
			break;
		case ELEM_TABLE_C2N:
			switch( column ) {
			case 0: case 1:
				return sampleInteger.getClass();
			case 2:
				return columnTitlesC2N[ 0 ].getClass();
			}
			break;
		case ELEM_TABLE_C3N:
			switch( column ) {
			case 0: case 1:
				return sampleInteger.getClass();
			case 2:
				return columnTitlesC3N[ 0 ].getClass();
			}
			break;
		case ELEM_TABLE_C23N:
			switch( column ) {
			case 0: case 1: case 2:
				return sampleInteger.getClass();
			case 3:
				return columnTitlesC23N[ 0 ].getClass();
			}
			break;
		case ELEM_TABLE_C233N:
			switch( column ) {
			case 0: case 1: case 2: case 3:
				return sampleInteger.getClass();
			case 4:
				return columnTitlesC23N[ 0 ].getClass();
			}
			break;
		}
		ErrorLog.println( "ElemSelectTableModel::getColumnClass column=" + column );
		return columnTitlesC3N[ 0 ].getClass();
	}
	/**
	 * A column outside the layout is logged and gets an empty title rather than an exception.
	 */
	public String getColumnName( int column ) {
		switch( tableType ) {
		case ELEM_TABLE_CN:
			if ( column < columnTitlesCN.length ) {
				return columnTitlesCN[ column ];
			} else {
				ErrorLog.println( "ElemSelectTableModel::getColumnName column=" + column );
				return "";
			}
		case ELEM_TABLE_C2N:
			if ( column < columnTitlesC2N.length ) {
				return columnTitlesC2N[ column ];
			} else {
				ErrorLog.println( "ElemSelectTableModel::getColumnName column=" + column );
				return "";
			}
		case ELEM_TABLE_C3N:
			if ( column < columnTitlesC3N.length ) {
				return columnTitlesC3N[ column ];
			} else {
				ErrorLog.println( "ElemSelectTableModel::getColumnName column=" + column );
				return "";
			}
		case ELEM_TABLE_C23N:
			if ( column < columnTitlesC23N.length ) {
				return columnTitlesC23N[ column ];
			} else {
				ErrorLog.println( "ElemSelectTableModel::getColumnName column=" + column );
				return "";
			}
		case ELEM_TABLE_C233N:
			if ( column < columnTitlesC233N.length ) {
				return columnTitlesC233N[ column ];
			} else {
				ErrorLog.println( "ElemSelectTableModel::getColumnName column=" + column );
				return "";
			}
		default:
			ErrorLog.println( "ElemSelectTableModel::getColumnName column=" + column );
			return "";
		}
	}

	/**
	 * Rows past the end and columns outside the layout return null. In the C3N layout the count
	 * column shows the valid 3D count, while CN and C2N both show the 2D count.
	 */
	public Object getValueAt( int row, int column ) {

		if ( row >= dataList.size() ) {
			return null;
		}

		DataSet data = (DataSet) dataList.get( row );
		if ( data == null ) {
			return null;
		}
		switch( tableType ) {
		case ELEM_TABLE_CN:
			switch( column ) {
			case 0:
				return data.classCode;
			case 1:
				return data.count2D;
			case 2:
				return data.className;
			}
			break;
		case ELEM_TABLE_C2N:
			switch( column ) {
			case 0:
				return data.classCode;
			case 1:
				return data.count2D;
			case 2:
				return data.className;
			}
			break;
		case ELEM_TABLE_C3N:
			switch( column ) {
			case 0:
				return data.classCode;
			case 1:
				return data.count3DValid;
			case 2:
				return data.className;
			}
			break;
		case ELEM_TABLE_C23N:
			switch( column ) {
			case 0:
				return data.classCode;
			case 1:
				return data.count2D;
			case 2:
				return data.count3DValid;
			case 3:
				return data.className;
			}
			break;
		case ELEM_TABLE_C233N:
			switch( column ) {
			case 0:
				return data.classCode;
			case 1:
				return data.count2D;
			case 2:
				return data.count3DUndef;
			case 3:
				return data.count3DValid;
			case 4:
				return data.className;
			}
			break;
		}
		return null;
	}

	/**
	 * Only logs. The model never takes data back from the view, which matches isCellEditable
	 * returning false for every cell.
	 */
	public void setValueAt( Object value, int row, int column ) {
		Chk.wrt( "ElemSelectTableModel::setValueAt row=" + row + " column=" + column );
		return;
	}

	public boolean isCellEditable( int row, int column ) {
		return false;
	}

	/**
	 * Each count array is indexed by class code, and selected, when not null, must be at least as
	 * long as the array being looped over. If a required array is null, the method logs it and
	 * returns with the list already cleared and no row event fired. A row is kept only where some
	 * shown count is positive; e.g. count2D {0,4,0,2} in the CN layout gives rows for codes 1 and
	 * 3.
	 */
	public void initialize(  int[] count2D, int[] count3DUndef, int[] count3DValid, boolean[] selected, boolean isExtendDm, int mapLevel ) {

		this.isExtendDm = isExtendDm;
		this.mapLevel = mapLevel;
		// The old row count is taken before clearing so the events below can describe the change.
		int row1 = dataList.size();

		dataList.clear();

		int length;

		switch( tableType ) {
		case ELEM_TABLE_CN:
			if ( count2D == null ) {
				ErrorLog.println( "ElemSelectTableModel::initizlize null count2D" );
				return;
			}
			length = count2D.length;
			for ( int i = 0; i < length; i++ ) {
				if ( count2D[ i ] > 0 ) {
					DataSet data = new DataSet( i, count2D[ i ], 0, 0, ( selected != null ? selected[ i ] : false ) );
					dataList.add( data );
				}
			}
			break;

		case ELEM_TABLE_C2N:
			if ( count2D == null ) {
				ErrorLog.println( "ElemSelectTableModel::initizlize null count2D" );
				return;
			}
			length = count2D.length;
			for ( int i = 0; i < length; i++ ) {
				if ( count2D[ i ] > 0 ) {
					DataSet data = new DataSet( i, count2D[ i ], 0, 0, ( selected != null ? selected[ i ] : false  ) );
					dataList.add( data );
				}
			}
			break;

		case ELEM_TABLE_C3N:
			if ( count3DValid == null ) {
				ErrorLog.println( "ElemSelectTableModel::initizlize null count3DValid" );
				return;
			}
			length = count3DValid.length;
			for ( int i = 0; i < length; i++ ) {
				if ( count3DValid[ i ] > 0 ) {
					DataSet data = new DataSet( i, 0, 0, count3DValid[ i ], ( selected != null ? selected[ i ] : false  ) );
					dataList.add( data );
				}
			}
			break;

		case ELEM_TABLE_C23N:
			if ( count2D == null ) {
				ErrorLog.println( "ElemSelectTableModel::initizlize null count2D" );
				return;
			}
			if ( count3DValid == null ) {
				ErrorLog.println( "ElemSelectTableModel::initizlize null count3DValid" );
				return;
			}
			// The loop bound comes from count3DValid, so count2D needs at least that many entries.
			length = count3DValid.length;
			for ( int i = 0; i < length; i++ ) {
				if ( count2D[ i ] > 0 || count3DValid[ i ] > 0 ) {
					DataSet data = new DataSet( i, count2D[ i ], 0, count3DValid[ i ], ( selected != null ? selected[ i ] : false  ) );
					dataList.add( data );
				}
			}
			break;

		case ELEM_TABLE_C233N:
			if ( count2D == null ) {
				ErrorLog.println( "ElemSelectTableModel::initizlize null count2D" );
				return;
			}
			if ( count3DUndef == null ) {
				ErrorLog.println( "ElemSelectTableModel::initizlize null count3DUndef" );
				return;
			}
			if ( count3DValid == null ) {
				ErrorLog.println( "ElemSelectTableModel::initizlize null count3DValid" );
				return;
			}
			length = count3DValid.length;
			for ( int i = 0; i < length; i++ ) {
				if ( count2D[ i ] > 0 || count3DUndef[ i ] > 0 || count3DValid[ i ] > 0 ) {
					DataSet data = new DataSet( i, count2D[ i ], count3DUndef[ i ], count3DValid[ i ], ( selected != null ? selected[ i ] : false  ) );
					dataList.add( data );
				}
			}
			break;

		default:
			break;
		}

		// Events come from comparing the old and new sizes. Growth inserts the new tail and
		// shrinkage deletes the lost tail, then the surviving prefix is reported as updated
		// because its contents were replaced. Example: 5 rows before and 3 after deletes rows 3–4,
		// then updates rows 0–2.
		int row2 = dataList.size();

		if ( row1 == 0 ) {
			if ( row2 > 0 ) {
				fireTableRowsInserted( 0, row2 - 1 );
			}
		} else if ( row2 == 0 ) {
			fireTableRowsDeleted( 0, row1 - 1 );
		} else {
			if ( row2 > row1 ) {
				fireTableRowsInserted( row1, row2 - 1 );
			} else if ( row2 < row1 ) {
				fireTableRowsDeleted( row2, row1 - 1 );
			}
			fireTableRowsUpdated( 0, row2 - 1 );
		}
	}

	/**
	 * Adds each row whose selected flag is set to the table's existing selection without clearing
	 * it first. Call it after initialize, once the table shows this model, so the row indexes
	 * match.
	 */
	public void setInitialSelected( JTable jTable ) {

		int size = dataList.size();
		for ( int i = 0; i < size; i++ ) {

			DataSet data = (DataSet)dataList.get( i );
			if ( data != null ) {
				if ( data.selected ) {
					jTable.addRowSelectionInterval( i, i );
				}
			}
		}
		return;
	}

	public int getTableType() {
		return this.tableType;
	}

} // end of class ElemSelectTableModel
