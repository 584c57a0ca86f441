/*
 * Presents one polyline's vertices as table rows, in either a land column set (row number, slope
 * icon, slope percent, elevation difference, horizontal distance, elevation and two survey
 * coordinates) or a sea column set (number, distance, height, latitude, longitude). setPolyline
 * replaces the stored Polyline3d and fires insert, delete or update events sized from the old and
 * new row counts. getValueAt formats every cell on demand, and each per-row value is derived from
 * the row and the vertex before it through getSlope, getElevDiff and getDistance. Cells edited in
 * the table pass through setValueAt, which writes them back into the polyline and reports the
 * changed axis to SelectManager. The option key type read from AppOpt decides editability, the
 * column set, the survey-column order and the number formatting.
 */
package ixdefen.main;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.AppOpt;
import ixdefen.util.BLBase;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 座標値のモデルクラス.
 */
public class CoordTableModel extends AbstractTableModel {
  private static final long serialVersionUID = 1L;
  private static final int DIGITS_SLOPE =3;
  private static final int DIGITS_ELEV_DIFF =3;
  //      距離、座標値
  private static final int DIGITS_DEFAULT =4;
  //  標高
  private static final int DIGITS_LEVEL =4;
  /**
   * Used only to show the warning dialog when an edited cell is not a number.
   */
  private AppMediator appMediator;
  /**
   * Receives every coordinate edited in the table; its isVectorMapped state also blocks all
   * editing.
   */
  private SelectManager  selectManager;

  /**
   * Chosen once in the constructor from the land or sea titles; its length is the column count,
   * and its first element, a String, supplies the column class for every text column.
   */
  private String[] columnTitlesValid;
  private String[] columnTitlesLand=
   {Lang.select("番号","NO."),Lang.select("傾","Slope"),Lang.select("勾配%","Slope%"),
    Lang.select("標高差","DiffZ"),Lang.select("水平距離","DistXY"),
    Lang.select("標高","Z"),Lang.select("測量X","X"),Lang.select("測量Y","Y")};
  private String[] columnTitlesSea=
   {"番号","水平距離","高さ","緯度","経度"};

  /**
   * Both flags are replaced on each setPolyline call; with is3D false the slope and elevation
   * columns show blanks and elevation cannot be edited.
   */
  private boolean is3D =true;
  private boolean isLevel =false;
  private Polyline3d polyline;
  /**
   * Fixed in the constructor from the option key type; false makes every cell read-only regardless
   * of column.
   */
  private boolean canEdit =false;
  private boolean coordIsLand =true;

  /**
   * Icons for rising, flat and falling segments in the slope column, loaded as resources next to
   * this class.
   */
  private ImageIcon imageUp;
  private ImageIcon imageLevel;
  private ImageIcon imageDown;

  /**
   * CoordTableModelクラスのコンストラクタ.
   * @param appMediator
   * @param selectManager
   */
  public CoordTableModel(AppMediator appMediator,SelectManager selectManager) {
    this.appMediator  =appMediator;
    this.selectManager=selectManager;

    //座標値を編集可能なオプション
    switch(AppOpt.getOptKeyType()) {
      case 9:
      case 11:
      case 12:
      case 13:
      case 17:
      case 42:
      case 54:
      case 59:
      case 62:
        canEdit =true;
        break;
      default:
        canEdit =false;
    }

    // Only key type 43 selects the sea columns; every other key type gets the land columns.
    switch(AppOpt.getOptKeyType()) {
      case 43:
        coordIsLand =false;
        columnTitlesValid =columnTitlesSea;  break;
      default:
        coordIsLand =true;
        columnTitlesValid =columnTitlesLand;
    }

    imageUp  =new ImageIcon(CoordTableModel.class.getResource("slopeUp.gif"));
    imageLevel=new ImageIcon(CoordTableModel.class.getResource("slopeLevel.gif"));
    imageDown=new ImageIcon(CoordTableModel.class.getResource("slopeDown.gif"));
  }

  /**
   * 列の数を返す。
   */
  public int getColumnCount() {
    //columnIndex;0,1,2,...
    return columnTitlesValid.length;
  }

  /**
   * 行数を返す。
   */
  public int getRowCount() {
    //rowIndex  ;0,1,2,...
    if (polyline==null) return 0;
    // One row per vertex; with no polyline the table is empty.
    return polyline.size();
  }

  /**
   * 列のクラスを返す。
   * @param columnIndex
   * @return 列のクラス
   */
  public Class getColumnClass(int columnIndex) {
    // Only land column 1 reports ImageIcon, so the table renders the slope icon there; every other
    // column reports the class of a title String, because all other values are returned as
    // preformatted strings. An unknown index is logged and treated as text.
    if (coordIsLand==true) {
      switch (columnIndex) {
        case 0: return columnTitlesValid[0].getClass();  //"番号":数値
        case 1: return imageUp.getClass();               //"傾":画像
        case 2:                                          //"勾配%":数値
        case 3:                                          //"標高差":数値
        case 4:                                          //"水平距離":数値
        case 5:                                          //"標高":数値
        case 6:                                          //"測量X":数値
        case 7: return columnTitlesValid[0].getClass();  //"測量Y":数値
      }
      ErrorLog.println("CoordTableModel::getColumnClass column="+columnIndex);
      return columnTitlesValid[0].getClass();  //"番号":数値

    } else {
      switch (columnIndex) {
        case 0:  return columnTitlesValid[0].getClass();  //"番号":数値
        case 1:                                           //"水平距離":数値
        case 2:                                           //"高さ":数値
        case 3:                                           //"緯度":数値
        case 4:  return columnTitlesValid[0].getClass();  //"経度":数値
      }
      ErrorLog.println("CoordTableModel::getColumnClass column="+columnIndex);
      return columnTitlesValid[0].getClass();  //"番号":数値
    }
  }

  /**
   * 列名を返す。
   * @param column
   * @return 列名
   */
  public String getColumnName(int column) {
    // An out-of-range column is logged and gets an empty title.
    if (column<columnTitlesValid.length) return columnTitlesValid[column];
    ErrorLog.println("CoordTableModel::getColumnName column="+column);
    return "";
  }

  /**
   * 表にデータを表示する。
   */
  public Object getValueAt(int row,int column) {
    if (polyline==null) {
      return null;
  
    } else {
      int size =polyline.size();
      // Rows past the vertex count are logged through Chk and shown as null.
      if (row>=size) {
        Chk.wrt("CoordTableModel::getValueAt rowIndex="+row+" size="+size);
        return null;
      }

      // Key types 43, 61 and 63 set option to 1, so column 6 shows X and column 7 shows Y, always
      // through Fmt.fmt regardless of option2.
      int option  =  0; // 0;測量X列にY値、1;測量X列にX値
      switch (AppOpt.getOptKeyType()) {
        case 43:
        case 61:
        case 63:  option  =1;  break;
      }
      // With option2 at 0, distance, elevation and the default-order survey columns print the full
      // Double.toString value; slope and elevation difference always go through Fmt.fmt.
      int option2 =  1; // 1;小数点以下4桁、0;Double.toStringで表示
      switch (AppOpt.getOptKeyType()) {
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 42:
        case 44:
        case 45:
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
        case 58:
        case 59:
        case 61:
        case 62:
        case 63:
          option2 =0;  break;
      }
  
      if (coordIsLand==true) {  //"陸"座標。
        switch (column) {
          case 0:   return Integer.toString(row+1);  //"番号"
  
          // Row 0 has no previous vertex, so its slope icon, slope percent, elevation difference
          // and distance are left blank. A slope of exactly zero, including the zero returned for
          // a vertical or duplicate step, shows the level icon.
          case 1:  //"傾"
            if (is3D==false) return null;
            if (row==0) return null;
            double slope=getSlope(row);
            if (slope>0) return imageUp;
            if (slope<0) return imageDown;
            return imageLevel;
  
          case 2:  //"勾配%"
            if (is3D==false) return "";
            if (row==0) return "";
            return Fmt.fmt(getSlope(row),DIGITS_SLOPE);
  
          case 3:  //"標高差"
            if (is3D==false) return "";
            if (row==0) return "";
            // The elevation difference is formatted with DIGITS_DEFAULT.
            return Fmt.fmt(getElevDiff(row),DIGITS_DEFAULT);
  
          case 4:  //"水平距離"
            if (row==0) return "";
            if (option2!=0) return Fmt.fmt(getDistance(row),DIGITS_DEFAULT);
            return Double.toString(getDistance(row));
  
          case 5:  //"標高"
            if (is3D==false) return "";
            double []zValues=polyline.getZ();
            if (option2!=0) return Fmt.fmt(zValues[row],DIGITS_LEVEL);
            return Double.toString(zValues[row]);
  
          // With the default option 0, the column titled as survey X shows the polyline's Y values
          // and column 7 shows X; setValueAt follows the same mapping.
          case 6:  //"測量X"    (option?"測量Y":"測量X")
            if (option!=0) {
              return Fmt.fmt(polyline.getX()[row],DIGITS_DEFAULT);
            } else {
              double []yValues=polyline.getY();
              if (option2!=0) return Fmt.fmt(yValues[row],DIGITS_DEFAULT);
              return Double.toString(yValues[row]);
            }
  
          case 7:  //"測量Y"    (option?"測量X":"測量Y")
            if (option!=0) {
              return Fmt.fmt(polyline.getY()[row],DIGITS_DEFAULT);
            } else {
              double []xValues=polyline.getX();
              if (option2!=0) return Fmt.fmt(xValues[row],DIGITS_DEFAULT);
              return Double.toString(xValues[row]);
            }
            
          default:
            ErrorLog.println("CoordTableModel::getValueAt columnIndex="+column);
            return null;
        }
  
      } else {
        //海座標
        switch (column) {
          // Sea coordinates have no slope columns; the height is passed to Fmt.fmt with 1 and
          // ignores option2.
          case 0:  //"番号"
            return Integer.toString(row+1);  //"番号";
  
          case 1:  //"水平距離"
            if (row==0) return "";
            return Fmt.fmt(getDistance(row),DIGITS_DEFAULT);
  
          case 2:  //"高さ"
            if (is3D==false) return "";
            return Fmt.fmt((polyline.getZ())[row],1);
  
          case 3:  //"緯度"
            // Latitude is taken from Y and longitude from X, each formatted by BLBase.
            return BLBase.getFormatStringB((polyline.getY())[row]);
  
          case 4:  //"経度"
            return BLBase.getFormatStringL((polyline.getX())[row]);
        }
        ErrorLog.println("CoordTableModel::getValueAt columnIndex="+column);
        return null;
      }
    }
  }

  /**
   * データをセルにセットする。
   * @param value
   * @param row
   * @param column
   */
  public void setValueAt(Object value, int row,int column) {
    // Edits are ignored while no polyline is loaded.
    if (polyline==null) return;

    // The cell editor must pass a String, or this cast throws. Leading half-width spaces and
    // trailing half-width and full-width spaces are trimmed before the numeric check.
    String sValue=(String)value;
    sValue=StringUtil.removeFirstSpace(sValue);  //先頭から半角スペースを削除
    sValue=Util.removeLastSpace(sValue);         //末尾から半角スペースを削除
    // For a non-numeric entry the warning shows the original, untrimmed value, and the polyline
    // stays unchanged.
    if (Util.isNumber(sValue)==false) {
      appMediator.showWarningDialog("セル["+value+"]に数値以外の文字が入っていました");
      return;
    }

    double parsedValue=Util.parseDouble(sValue);
    Point3d point=new Point3d();

    // The row's vertex is copied into point, modified below, then written back with setXYZ.
    polyline.get(row,point);  //point値を読み出して編集する。

    // Tells selectManager which component changed: 0 for x, 1 for y, 2 for z.
    int axis=0;  //axis  :0,1,2:x,y,z
    switch (column) {
      case 5:  //"標高"
        // Entering the same value returns before setXYZ, so no notification and no table event are
        // sent.
        if (point.z==parsedValue) return;
        point.z=parsedValue;
        axis=2; break;

      // Column 6 writes y and column 7 writes x, matching the default display order.
      case 6:  //"測量X"
        if (point.y==parsedValue) return;
        point.y=parsedValue;
        axis=1; break;

      case 7:  //"測量Y"
        if (point.x==parsedValue) return;
        point.x=parsedValue;
        axis=0; break;

      default:  //編集禁止セルなのでエラーとする。
        ErrorLog.println("CoordTableModel::setValueAt column="+column);
        return;
    }
    // The polyline is updated first so that updateCoord and the repaint triggered by
    // fireTableCellUpdated both see the new value.
    polyline.setXYZ(row,point);  //polylineに格納する。
    selectManager.updateCoord(row,point,axis);  //変更した座標値を通知する。
    fireTableCellUpdated(row,column);  //表を更新する。

  }

  /**
   * Cellが編集可能かどうかを返す。
   */
  public boolean isCellEditable(int row, int column) {
    // The global option and the mapping state are checked before any per-column rule.
    if (canEdit==false) return false;

    if (selectManager.isVectorMapped()) return false;  //マッピング中は編集不可

    switch (column) {
      case 0:  //"番号",直接編集不可
      case 1:  //"傾",直接編集不可
      case 2:  //"勾配%",直接編集不可
      case 3:  //"標高差",直接編集不可
      case 4:  //"水平距離",直接編集不可
        return false;

      case 5:  //"標高"
        if (is3D==false) return false;
        // For a level curve only the first row's elevation can be edited; for other 3D curves
        // every row's elevation can be.
        if (isLevel==true) {
          if (row==0) return true;
          return false;  //標高一定曲線のとき、先頭行以外は直接編集不可
        } else {
          return true;   //標高一定曲線でないとき、すべての行を編集可能
        }

      case 6:  //"測量X"
      case 7:  //"測量Y"
        return true;

      default:
        ErrorLog.println("CoordTableModel::isCelllEditable column="+column);
        return false;
    }
  }

  /**
   * 座標値を取得する。
   * @param row インデックス（表の行を示す）
   * @param point 点
   */
  void getCoord(int row,Point3d point) {
    // With no polyline, point is left as the caller passed it.
    if (polyline==null) return;

    polyline.get(row,point);  //point値を読み出す。
  }

  /**
   * 折れ線データをセットする。
   * 配列内の座標値が変化したかどうかを判定するだけでは、
   * 変更があったと判定できないことがある。たとえば、
   * 点数=3のポリライン{p[0],p[1],p[2]}から
   * 等高線のポリライン{p[1],p[0],p[2]}に変化したときは、
   * 点数および配列内の座標値が変化しないので変更がなかったと判定されてしまう。
   * @param size サイズ
   */
  public void setPolyline(int size,double []xValues,double []yValues,double []zValues,boolean is3D,boolean isLevel) {
    // The old row count is captured before the polyline is replaced, so the events below can
    // describe the resize.
    int oldSize;
    if (polyline==null) {
      oldSize=0;
    } else {
      oldSize=polyline.size();
    }

    // A size of zero or less clears the polyline, which empties the table.
    if (size<=0) {
      polyline=null;
    } else {
      polyline=new Polyline3d(size,xValues,yValues,zValues);
    }

    this.is3D  =is3D;
    this.isLevel=isLevel;

    // Example: going from 5 to 3 rows fires deleted 3..4 and then updated 0..2; from 0 to 4 fires
    // inserted 0..3; 3 to 3 fires only updated 0..2. That final update is what makes a reordering
    // with unchanged values, as in the javadoc case, repaint.
    if (oldSize==0) {  //追加のみ（空表から非空表へ）
      if (size>0) {
        fireTableRowsInserted(0,size-1);  //リサイズ
      }
    } else if (size==0) {  //削除のみ（非空表から空表へ）
        fireTableRowsDeleted(0,oldSize-1);  //リサイズ
    } else {
      if (size>oldSize) {  //追加と書き換え
        fireTableRowsInserted(oldSize,size-1);  //リサイズ
      } else if (size<oldSize) {  //削除と書き換え
        fireTableRowsDeleted(size,oldSize-1);  //リサイズ
      }
      fireTableRowsUpdated(0,size-1);  //全体を更新
    }
  }

  public boolean isLevel() {
    return isLevel;
  }
  public boolean is3D() {
    return is3D;
  }

  boolean isCoordLand() {
    return coordIsLand;
  }

  /**
   * 勾配を求めるメソッド。
   * row行目の勾配を求める（上りは正、下りは負）。
   */
  private double getSlope(int row) {
    // Returns the slope as a percent: elevation change divided by horizontal distance to the
    // previous vertex, times 100. A row outside 1..size-1 is logged and yields 0.
    if (polyline==null) return 0.0;

    int size=polyline.size();
    double ret=0.0;
    if ((row>0)&&(size>row)) {
      double []zValues=polyline.getZ();
      double dH=zValues[row]-zValues[row-1];
      if (dH==0) return 0.0;   //標高差がゼロなら勾配もゼロ

      double []xValues=polyline.getX();
      double []yValues=polyline.getY();
      double s0=xValues[row]-xValues[row-1];  //東西距離
      double s1=yValues[row]-yValues[row-1];  //南北距離
      double dD=Math.sqrt(s0*s0+s1*s1);
      // A zero horizontal distance would divide by zero, so the slope is reported as 0.
      if (dD==0.0) return 0.0;  //水平距離がゼロなら勾配もゼロ
  
      // Example: from (0,0,10) to (3,4,13), dH is 3 and dD is 5, so the slope is 60, shown with
      // the up icon.
      ret=dH/dD*100;
    } else {
      ErrorLog.println("CoordTableModel::getSlope index="+row+" size="+size);
    }
    return ret;
  }

  /**
   * 標高差を求めるメソッド。
   * row行目の標高差を求める。
   */
  private double getElevDiff(int row) {
    if (polyline==null) return 0.0;

    int size=polyline.size();
    double d=0.0;
    // Positive when this vertex is higher than the previous one; row 0 or a row past the end is
    // logged and yields 0.
    if ((row>0)&&(size>row)) {
      double []zValues=polyline.getZ();
      d=zValues[row]-zValues[row-1];
    } else {
      ErrorLog.println("CoordTableModel::getElevDiff index="+row+" size="+size);
    }
    return d;
  }
  
  /**
   * 水平距離を求めるメソッド。
   * row行目の水平距離を求める。
   */
  private double getDistance(int row) {
    if (polyline==null) return 0.0;

    int size=polyline.size();
    double d=0.0;
    if ((row>0)&&(size>row)) {
      double []xValues=polyline.getX();
      double []yValues=polyline.getY();
      double s0=xValues[row]-xValues[row-1];  //東西距離
      double s1=yValues[row]-yValues[row-1];  //南北距離
      // Distance in the XY plane only, with z ignored; for example steps of 3 in x and 4 in y give
      // 5.
      d=Math.sqrt(s0*s0+s1*s1);
    } else {
      ErrorLog.println("CoordTableModel::getDistance index="+row+" size="+size);
    }
  
    return d;
  }

  //折れ線の複製を返す。
  Polyline3d getPolyline3d() {
    if (polyline!=null) {
      // Returns null when no polyline is loaded.
      return (Polyline3d)polyline.clone();
    } else {
      return null;
    }
  }

  /**
   * 表をタブ区切りの文字列としてクリップボードにコピーする。
   */
  void processCopyToClipBoard() {
    Chk.wrt("CoordTableModel::processCopyToClipBoard begin");
    int countRow=getRowCount();
    // An empty table copies nothing and leaves the clipboard unchanged.
    if (countRow<=0) return;

    int countColumn=columnTitlesValid.length;
    Chk.wrt("CoordTableModel::processCopyToClipBoard countColumn="+countColumn);

    String contents="";

    // The header line is the column titles joined by tabs.
    for (int c=0;c<countColumn;c++) {
      if (c>0) contents=contents+'\t';
      contents=contents+columnTitlesValid[c];
    }
    // Each row is preceded by CRLF, so the text has no trailing line break; cells come from
    // getValueAt, so they match the displayed formatting.
    for (int r=0;r<countRow;r++) {
      contents=contents+"\r\n";
      for (int c=0;c<countColumn;c++) {
        if (c>0) contents=contents+'\t';

        // Non-String values, such as the slope icon and null cells, are left empty, but their tab
        // is still written so columns stay aligned.
        Object oValue=getValueAt(r,c);
        if ((oValue!=null)&&(oValue instanceof String)) {
          String s=(String)oValue;

          contents=contents+s;
        }
      }
    }

    // The StringSelection is passed as both the contents and the clipboard owner.
    Clipboard CB=Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection contentsSelection=new StringSelection(contents);
    CB.setContents(contentsSelection,contentsSelection);

  }
}
