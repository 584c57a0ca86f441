/*
 * Swing table model with one row per stored ImageIcon, followed by two editable comment columns.
 * The icons are kept here in imageIconArray, while the comments are read from and written to
 * CoordSnapShotPanel by row index. addImageIcon, deleteOne and deleteAll change the array without
 * firing events. Callers then call update, which compares the new size with prevSize and fires the
 * matching insert, delete and update events.
 */
package ixdefen.main;

import java.awt.Color;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * クラス名		: CoordSnapShotModel
 * 処理概要		: TableModel
 */
public class CoordSnapShotModel extends AbstractTableModel
{

	private static final long serialVersionUID = 1L;

	private CoordSnapShotPanel 			coordSnapShotPanel;

	//	コラムタイトル
	private static String[] columnTitles =
	{
		"画像",
		"コメント1(入力後Enter)",
		"コメント2(入力後Enter)"
	};

	// 配列のインデックス(rowIndex)に対応する画像
	private ImageIcon[] imageIconArray;
	
	/**
	 * Row count as of the last update(); it is the baseline for working out which rows were
	 * inserted or deleted.
	 */
	private int prevSize = 0;

	public CoordSnapShotModel(CoordSnapShotPanel coordSnapShotPanel)
	{
		this.coordSnapShotPanel = coordSnapShotPanel;
	}
	
	
	/**
	 * ■メソッド名： getRowCount 
	 * 処理概要	 　： 行の数
	 */
	public int getRowCount()
	{
		if(imageIconArray == null)	return 0;
		
		return imageIconArray.length;
	}

	/**
	 * ■メソッド名： getColumnCount 
	 * 処理概要	 　： コラムの数
	 */
	public int getColumnCount()
	{
		return columnTitles.length;
	}

	/**
	 * ■メソッド名： getColumnName 
	 * 処理概要	 　： コラムの名前
	 */
	public String getColumnName(int column)
	{
		if(column < columnTitles.length)
		{
			return columnTitles[column];
		}
		ErrorLog.println("CoordSnapShotModel::getColumnName column=" + column);
		return "";
	}
	
	/**
	 * ■メソッド名： getColumnClass 
	 * 処理概要	 　： コラムのクラスオブジェクト
	 */
	public Class getColumnClass(int column)
	{
		switch(column)
		{
		// Column 0 takes its class from the first icon, so it requires imageIconArray to hold at
		// least one icon.
		case 0:	return imageIconArray[0].getClass();
		case 1:	return columnTitles[0].getClass();		//	String
		case 2:	return columnTitles[0].getClass();		//	String
		default:
			ErrorLog.println("CoordSnapShotModel::getColumnClass column=" + column);
			return columnTitles[0].getClass();
		}
	}

	/**
	 * ■メソッド名： getValueAt 
	 * 処理概要	 　： [row, column]のオブジェクト
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		if(imageIconArray == null)
		{
			ErrorLog.println("CoordSnapShotModel::getValueAt null imageIconArray");
			return null;
		}

		// A row past the end is logged and yields null instead of an exception.
		if(rowIndex >= imageIconArray.length)
		{
			ErrorLog.println("CoordSnapShotModel::getValueAt rowIndex=" + rowIndex + " length=" + imageIconArray.length);
			return null;
		}
		
		switch(columnIndex)
		{
		case 0:
			return imageIconArray[rowIndex];
		case 1:
			return coordSnapShotPanel.getComment1(rowIndex);
		case 2:
			return coordSnapShotPanel.getComment2(rowIndex);
		default:
			ErrorLog.println("CoordSnapShotModel::getValueAt columnIndex=" + columnIndex);
			return null;
		}

	}

	/**
	 * ■メソッド名： setValueAt 
	 * 処理概要	 　： [row, column]のオブジェクト
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		if(imageIconArray == null)
		{
			ErrorLog.println("CoordSnapShotModel::setValueAt null imageIconArray");
			return;
		}

		if(rowIndex >= imageIconArray.length)
		{
			ErrorLog.println("CoordSnapShotModel::setValueAt row=" + rowIndex + " length=" + imageIconArray.length);
			return;
		}
		
		switch(columnIndex)
		{
		case 0:
			// The image column is not editable (see isCellEditable), so an image write is only
			// logged.
			Chk.wrt("CoordSnapShotModel::setValueAt image");
			break;
		case 1:
		{
			//	aValueがnullの時が存在する。
			String string = (String)aValue;
			if(string != null)
			{
				coordSnapShotPanel.setComment1(rowIndex, string);
			}
			else
			{
				coordSnapShotPanel.setComment1(rowIndex, "");
			}
			break;
		}
		case 2:
		{
			//	aValueがnullの時が存在する。
			String string = (String)aValue;
			Chk.wrt("CoordSnapShotModel::setValueAt string2=[" + string + "]");
			
			if(string != null)
			{
				coordSnapShotPanel.setComment2(rowIndex, string);
			}
			else
			{
				coordSnapShotPanel.setComment2(rowIndex, "");
			}
			break;
		}
		default:
			ErrorLog.println("CoordSnapShotModel::setValueAt column=" + columnIndex);
			return;
		}
	}
	
	/**
	 * ■メソッド名： isCellEditable 
	 * 処理概要	 　： このNoのセルは編集可能か?
	 * 注意点	 　： コメント1/2のみ編集可能
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		switch(columnIndex)
		{
		case 0:		return false;
		case 1:		return true;
		case 2:		return true;
		default:
			ErrorLog.println("CoordSnapShotModel::isCellEditable column=" + columnIndex);
			return false;
		}
	}

	/**
	 * ■メソッド名： getColor 
	 * 処理概要	 　： 未対応 (ログを出力してnullを返す)
	 */
	Color getColor(int rowIndex)
	{
		ErrorLog.println("CoordSnapShotModel::getColor rowIndex=" + rowIndex);
		return null;
	}
			
	/**
	 * ■メソッド名： setColor 
	 * 処理概要	 　： 未対応 (ログを出力するのみ)
	 */
	void setColor(int rowIndex, Color color)
	{
		ErrorLog.println("CoordSnapShotModel::setColor rowIndex=" + rowIndex);
	}

	/**
	 * ■メソッド名： update 
	 * 処理概要	 　： Modelの更新を行う
	 */
	public void update()
	{
		int size=(imageIconArray!=null?imageIconArray.length:0);
		
		// Row events are derived from the size change. With prevSize 3 and size 5, rows 3..4 are
		// inserted and then rows 0..4 updated. With prevSize 5 and size 2, rows 2..4 are deleted
		// and then rows 0..1 updated. A size of 0 deletes rows 0..prevSize-1.
		if(prevSize==0)
		{
			if(size>0)
				fireTableRowsInserted(0, size-1);
		}
		else if(size==0)
		{
			fireTableRowsDeleted(0, prevSize-1);
		}else{
			if(size>prevSize)
				fireTableRowsInserted(prevSize, size-1);
			else if(size<prevSize)
				fireTableRowsDeleted(size, prevSize-1);
			fireTableRowsUpdated(0, size-1);
		}
		
		prevSize = size;
	}

	/**
	 * ■メソッド名： addImageIcon 
	 * 処理概要	 　： ImageIconを加える
	 */
	void addImageIcon(CoordSnapShotPoint coordSnapShotPoint)
	{
		ImageIcon icon = coordSnapShotPoint.getImageIcon();

		if(imageIconArray == null)
		{
			imageIconArray = new ImageIcon[1];
			imageIconArray[0] = icon;
		}else{
			// The array grows by one with a copy each time, and the new icon becomes the last row.
			ImageIcon[] newArray = new ImageIcon[imageIconArray.length+1];
			System.arraycopy(imageIconArray, 0, newArray, 0, imageIconArray.length);
			newArray[newArray.length-1] = icon;
			imageIconArray = newArray;
		}
	}
	
	/**
	 * ■メソッド名： deleteOne 
	 * 処理概要	 　： row番目の画像を削除する
	 */
	void deleteOne(int row)
	{
		// A null array or an out-of-range row leaves the model unchanged.
		if( imageIconArray==null || row<0 || row>=imageIconArray.length )
			return;
		else if(imageIconArray.length==0 )
		{
			imageIconArray=null;
			return;
		}
		
		ImageIcon[] newIconArray = new ImageIcon[imageIconArray.length-1];
		File		[] newFileArray  = new File[imageIconArray.length-1];
		
		int jdx = 0;
		// Copies every icon except the one at row, keeping their order. Removing the only icon
		// leaves a zero-length array, and getRowCount then returns 0.
		for(int idx=0; idx<imageIconArray.length; idx++)
		{
			if(idx!=row)
			{
				newIconArray[jdx] = imageIconArray[idx];
				jdx ++;
			}
		}
		
		imageIconArray = newIconArray;
		
		return;
	}

	/**
	 * ■メソッド名： deleteAll 
	 * 処理概要	 　： 全ての画像を削除する
	 */
	void deleteAll()
	{
		// Clearing to null makes getRowCount return 0; the next update() fires deletion of all
		// previous rows.
		imageIconArray = null;
	}
	
	/**
	 * ■メソッド名： run_shimgvw 
	 * 処理概要	 　： ログを出力するのみ
	 */
	void run_shimgvw(int row)
	{
		Chk.wrt("CoordSnapShotModel::run_shimgvw row=" + row);
	}


	/**
	 * ■メソッド名： run_mspaint 
	 * 処理概要	 　： ログを出力するのみ
	 */
	void run_mspaint(int row)
	{
		Chk.wrt("CoordSnapShotModel::run_mspaint row=" + row);
	}
	
} // CoordSnapShotModel
