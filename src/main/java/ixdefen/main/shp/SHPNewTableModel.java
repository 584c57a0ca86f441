/*
 * Backs a two-column Swing table of attribute names and values read from an AttrInfo, with one row
 * per attribute and only the value column editable. Edits are written straight back into that
 * AttrInfo. While no AttrInfo is set, the table has zero rows and reads return null. setAttrInfo
 * swaps the source and fires insert, delete and update events sized from the old and new row
 * counts, so an attached table follows the change without a full structure refresh.
 */
package ixdefen.main.shp;

import javax.swing.table.AbstractTableModel;

import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

// 属性テーブルのモデル
public class SHPNewTableModel extends AbstractTableModel {



    // 項目名
    private String[] columnTitles={"属性名","属性値"};

    // 属性情報
    private AttrInfo attrInfo;


    //列数
    public int getColumnCount(){return columnTitles.length;}


    //行数
    public int getRowCount(){
        // A missing AttrInfo is an empty table, not an error.
        if(attrInfo==null){
            return 0;
        }

        return attrInfo.size();
    }

    // 列のクラス
    public Class getColumnClass(int colI){
        // Every column reports the class of a title string, i.e. String, whatever index is asked
        // for, so both columns are treated alike by the table.
        return columnTitles[0].getClass();
    }

    // 列名
    public String getColumnName(int colI){
        // Indices at or past the title count are logged and get an empty name instead of throwing.
        if(colI<columnTitles.length){
            return columnTitles[colI];
        }
        ErrorLog.println("SHPNewTableModel::getColumnName column="+colI);
        return "";
    }

    // データ
    public Object getValueAt(int rowIndex,int columnIndex){

        //--------------------------
        // 属性表データがないとき
        //--------------------
        if(attrInfo==null){
            return null;
        }
        int size=attrInfo.size();

        //--------------------------
        // おかしいとき
        //--------------------
        if(rowIndex>=size){
            // A row at or past the current size is logged through Chk and answered with null
            // rather than passed on to AttrInfo.
            Chk.wrt("SHPNewTableModel::getValueAt rowIndex="+rowIndex+" size="+size);
            return null;
        }

        //--------------------------
        // 取り出し
        //--------------------
        switch(columnIndex){
        case 0:
          return attrInfo.getAttributeName(rowIndex);
        case 1:
            return attrInfo.getAttributeValue(rowIndex);
        default:
            ErrorLog.println("SHPNewTableModel::getValueAt columnIndex="+columnIndex);
            return null;
        }
    }

    // データセット
    public void setValueAt(Object val,int rowIndex,int columnIndex){

        //--------------------------
        // 属性表データがないとき
        //--------------------
        if(attrInfo==null){
            return ;
        }

        // Edits go in through the same null and range guards as reads; val is then cast to String
        // and stored, and no table event is fired here.
        int size=attrInfo.size();

        //--------------------------
        // おかしいとき
        //--------------------
        if(rowIndex>=size) {
            Chk.wrt("SHPNewTableModel::setValueAt rowIndex="+rowIndex+" size="+size);
            return ;
        }


        //--------------------------
        // セット
        //--------------------
        attrInfo.setAttributeValue(rowIndex, (String)val);
     }

    // 入力可能か
    public boolean isCellEditable(int rowIndex,int columnIndex){

        //--------------------------
        // 属性表データがないとき
        //--------------------
        if(attrInfo==null){
            return false;
        }
        int size=attrInfo.size();

        //--------------------------
        // おかしいとき
        //--------------------
        if(rowIndex>=size) {
            Chk.wrt("SHPNewTableModel::isCellEditable rowIndex="+rowIndex+" size="+size);
            return false;
        }

        //--------------------------
        // 入力可能か
        //--------------------
        switch(columnIndex){
        // Only the value column can be edited; attribute names stay read-only.
        case 0:
            return false;
        case 1:
            return true;
        default:
            ErrorLog.println("SHPNewTableModel::isEditable columnIndex="+columnIndex);
            return false;
        }
    }

    // 属性情報を変更
    public void setAttrInfo(AttrInfo attrInfo){

        //------------------
        // 前のデータサイズ
        //----------
        int beforeSize;
        // The old row count must be taken before the field is replaced, since the events below are
        // computed from both counts.
        if(this.attrInfo==null){
            beforeSize = 0;
        }else{
            beforeSize = this.attrInfo.size();
        }

        //------------------
        //属性情報セット
        //----------
        this.attrInfo = attrInfo;

        //-----------------
        // 最新のデータサイズ
        //-----------
        int latestSize;
        if(attrInfo!=null){
            latestSize = attrInfo.size();
        }else{
            latestSize = 0;
        }

        //----------------------
        // テーブルに変更
        //------------
        if(beforeSize==0){
            // Worked cases: old 0, new 4 fires insert 0..3; old 4, new 0 fires delete 0..3; old 5,
            // new 3 fires delete 3..4 then update 0..2; old 3, new 3 fires only update 0..2.
            // Common rows are marked updated only when both counts are nonzero.
            if(latestSize>0){
                fireTableRowsInserted(0, latestSize-1);
            }
        }else{
            if(latestSize==0){
                fireTableRowsDeleted(0, beforeSize-1);
            }else{
                if(latestSize>beforeSize){
                    fireTableRowsInserted(beforeSize, latestSize-1);
                }else if(latestSize<beforeSize){
                    fireTableRowsDeleted(latestSize, beforeSize-1);
                }
                fireTableRowsUpdated(0,latestSize-1);
            }
        }

    }

}
