/*
 * Serves a read-only three-column view of a Polyline3d to a JTable: a 1-based row number, a
 * kilometer mark computed from the row index alone, and the point's Z value to 2 decimals.
 * setPolyline replaces the polyline and fires insert, delete and update events sized from the old
 * and new point counts. getCoord and getPolyline3d give callers the points.
 */
package ixdefen.main;

import javax.swing.table.AbstractTableModel;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

/**
 * 凡例コンポーネント内のCoordTable2のModelクラス
 * 3D表示の読み込まれたdxf座標値の表示
 */
public class CoordTable2Model extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	/********* 定数宣言 *********/

	/** カラム(列)タイトル */
	private String[] columnTitlesValid = {"番号","キロ標","標高値"};

   /********* モデル *******/
   private Polyline3d polyline3d;
    
	/** 各種マネージャへのアクセス用 */
	private SelectManager selectManager;
	private AppMediator appMediator;

	/**
	 * コンストラクタ
	 */
	public CoordTable2Model(AppMediator appMediator, SelectManager selectManager)
	{
		super();
		this.appMediator = appMediator;
		this.selectManager = selectManager;
	}


	/** abstract functions */

	/** カラム数 */
	public int getColumnCount() {return columnTitlesValid.length;}

	/** ロー数(knot数) */
    public int getRowCount()
	 {
	 	if (polyline3d == null)
	 		return 0;
		return polyline3d.size();
	 }

	/** カラムクラス */
	public Class getColumnClass(int columnIndex)
    {
        switch(columnIndex)	{
	        case 0:
	        case 1:
	        case 2:
	           // Every column, including unexpected ones, reports the class of a String, matching
	           // the strings getValueAt returns.
	           return columnTitlesValid[0].getClass();
	        default:
	        	ErrorLog.println("CoordTable2Model::getColumnClass column=" + columnIndex);
					return columnTitlesValid[0].getClass();
        }
    }

	/** カラム名 */
	public String getColumnName(int columnIndex)
	{
		if (columnIndex < columnTitlesValid.length)
			return this.columnTitlesValid[columnIndex];
		else {
			ErrorLog.println("CoordTable2Model::getColumnName column=" + columnIndex);
			return "";
		}
	}


	/** 指定行/列の値 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		if (polyline3d == null)
			return null;
		
		int size = polyline3d.size();
		// A row at or past the current size is logged and answered with null instead of reaching
		// polyline3d.
		if (rowIndex >= size) {
			Chk.wrt("CoordTable2Model::getValueAt rowIndex=" + rowIndex + " size=" + size);
			return null;
		}
		
	 	switch(columnIndex) {
			case 0:
					/** 番号 */
					return Integer.toString(rowIndex + 1);
			case 1: {
					/** キロ標 */
					int km = (rowIndex * 2) / 1000;
					int m = (rowIndex * 2) % 1000;
					return km + "K" + Fmt.fmtZero(m, 3);
				}
			case 2:
					return Fmt.fmt(polyline3d.getZ(rowIndex), 2);
			default:
					ErrorLog.println("CoordTable2Model::getValueAt columnIndex=" + columnIndex);
		 	  		return null;
		}
	}

	/**
	 * 指定row/columnの値の変更
	 */
   public void setValueAt(Object value, int row, int column)
   {
   		// Writes are only logged; the JTable does not edit cells because isCellEditable returns
   		// false.
   		Chk.wrt("CoordTable2Model::setValueAt row=" + row + " column=" + column + "value=" + value);
		// polyline3dは外のCoordtableから変更されるだけのはずであるが・・・・・
   }

	
	/**
	 * 指定セルの編集可否
	 */
   public boolean isCellEditable(int row, int column)
   {
        return false;
   }

	/** その他のfunctions */

	void getCoord(int index, Point3d coord)
	{
		// With no polyline, coord is left unchanged.
		if (polyline3d == null)
			return;
		polyline3d.get(index, coord);
	}
	
	/**
	 * JTableの表示値の参照polyline3dの設定
	 */
	public void setPolyline(
		int npoint,
		double[] x, double[] y, double[] z,
		boolean dispToLast,
		boolean force)
	{
		int count = 0;
		if (polyline3d != null)
			count = polyline3d.size();

		if (npoint <= 0)
			polyline3d = null;
		else 
			polyline3d = new Polyline3d(npoint, x, y, z);

		// Events come from the old count and npoint: 5 rows to 8 inserts 5..7 then updates 0..7; 8
		// rows to 3 deletes 3..7 then updates 0..2; 0 to 0 fires nothing.
		if (count == 0) {
			if (npoint > 0)
				fireTableRowsInserted(0, npoint-1);
			else
				return;
		}
		else if (npoint == 0)
			fireTableRowsDeleted(0, count-1);
		else {
			if (npoint > count)
				fireTableRowsInserted(count, npoint-1);
			else if (npoint < count)
				fireTableRowsDeleted(npoint, count-1);
        	fireTableRowsUpdated(0, npoint-1);
    	}
	}

	Polyline3d getPolyline3d() {
		// Returns polyline3d.clone() rather than the field itself, or null when no polyline is
		// set.
		if (polyline3d != null)
			return (Polyline3d)polyline3d.clone();
		else
			return null;
	}	
}
