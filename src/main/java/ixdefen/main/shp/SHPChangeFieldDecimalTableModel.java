/*
 * A three-column table model (field name, current decimal length, new decimal length) backed by an
 * AttrInfo, where each row's name, value and note fill the columns. Only the third column is
 * editable, and each edit is written back as that row's note, so anything holding the same
 * AttrInfo sees it. setAttrInfo swaps the backing object and fires insert, delete and update
 * events that match the old and new row counts, so an attached table refreshes. A null AttrInfo
 * shows as zero rows.
 */
package ixdefen.main.shp;

import javax.swing.table.AbstractTableModel;

import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * SHP小数部長さ変更テーブルモデル
 */
public class SHPChangeFieldDecimalTableModel extends AbstractTableModel {

    //カラムタイトル
    private String[] columnTitles = {
            "フィールド名",
            "現在の小数部の長さ",
            "変更後の小数部の長さ" };

    //String型のアトリビュート情報
    private AttrInfo attrInfo;

    //モデルのコンストラクタ
    public SHPChangeFieldDecimalTableModel() {
        super();
    }

    //列数
    public int getColumnCount() {
        return columnTitles.length;
    }

    //行数
    public int getRowCount() {
        if( attrInfo == null ) {
            return 0;
        }
        return attrInfo.size();
    }

    //列のクラスを返す
    public Class getColumnClass( int columnIndex ) {
        // Every column reports String, taken from the first title, so the table uses its String
        // renderer and editor for all cells.
        return columnTitles[ 0 ].getClass();
    }

    //カラムタイトルを取得する -> フィールド名、現在の値、新しい値
    public String getColumnName( int columnIndex ) {
        if( columnIndex < columnTitles.length ) {
            return columnTitles[ columnIndex ];
        }

        ErrorLog.println( "SHPChangeFieldDecimalModel::getColumnName column=" + columnIndex );
        return "";
    }

    //モデルの値を得る
    public Object getValueAt( int rowIndex, int columnIndex ) {

        if( attrInfo == null ) {
            return null;
        }

        int size = attrInfo.size();

        // A row past the end is logged and yields null instead of throwing.
        if( rowIndex >= size ) {
            Chk.wrt( "SHPChangeFieldDecimalModel::getValueAt rowIndex=" + rowIndex + " size=" + size );
            return null;
        }

        //フィールド名、現在の小数部長さ、新しい小数部長さ
        switch( columnIndex ) {
        case 0:
            return attrInfo.getAttributeName( rowIndex );

        case 1:
            return attrInfo.getAttributeValue( rowIndex );

        case 2:
            return attrInfo.getAttributeNote( rowIndex );

        default:
            ErrorLog.println( "SHPChangeFieldDecimalModel::getValueAt columnIndex=" + columnIndex );
        }
        return null;
    }

    //値のセット
    public void setValueAt( Object aValue, int rowIndex, int columnIndex ) {
        if( attrInfo == null ) {
            return;
        }
        int size = attrInfo.size();
        if( rowIndex >= size ) {
            Chk.wrt( "SHPChangeFieldDecimalModel::setValueAt rowIndex=" + rowIndex + " size=" + size );
            return;
        }
        // The edited value is cast to String and stored as the row's note, which the dialog later
        // validates.
        attrInfo.setAttributeNote( rowIndex, (String) aValue );
    }

    //修正可能属性
    public boolean isCellEditable( int rowIndex, int columnIndex ) {
        if( attrInfo == null ) {
            return false;
        }

        int size = attrInfo.size();

        if( rowIndex >= size ) {
            Chk.wrt( "SHPChangeFieldDecimalModel::isCellEditable rowIndex=" + rowIndex + " size=" + size );
            return false;
        }

        //フィールド名、現在の小数部長さ、変更後の小数部長さ
        switch( columnIndex ) {
        case 0:
            return false;

        case 1:
            return false;

        // Only the new-length column accepts input; the name and current length stay read-only.
        case 2:
            return true;

        default:
            ErrorLog.println( "SHPChangeFieldDecimalModel::isEditable columnIndex=" + columnIndex );
            return false;
        }
    }

    //新しいAttrInfoモデルから変更通知を行う
    public void setAttrInfo( AttrInfo newAttrInfo ) {
        //AttrInfoが無い場合は0
        int oldSize;
        // The old size must be read before attrInfo is replaced. Example: going from 5 rows to 3
        // deletes rows 3..4 and then updates rows 0..2; from 0 to 4 only inserts rows 0..3; from 5
        // to 0 deletes rows 0..4.
        if( attrInfo == null ) {
            oldSize = 0;
        } else {
            oldSize = attrInfo.size();
        }

        attrInfo = newAttrInfo;
        int newSize;
        if( newAttrInfo != null ) {
            newSize = newAttrInfo.size();
        } else {
            newSize = 0;
        }

        //以前のAttrInfoモデルが無い場合
        if( oldSize == 0 ) {
            //変更通知を行う
            if( newSize > 0 ) {
                fireTableRowsInserted( 0, newSize - 1 );
            }
        } else {
            //新しいAttrInfoが無い場合
            if( newSize == 0 ) {
                //テーブル自体を空にする
                fireTableRowsDeleted( 0, oldSize - 1 );
            } else {
                //行数が増えている場合
                if( newSize > oldSize ) {
                    fireTableRowsInserted( oldSize, newSize - 1 );
                } else if( newSize < oldSize ) {
                    fireTableRowsDeleted( newSize, oldSize - 1 );
                }
                //内容の更新
                fireTableRowsUpdated( 0, newSize - 1 );
            }
        }
    }

}// end of class
