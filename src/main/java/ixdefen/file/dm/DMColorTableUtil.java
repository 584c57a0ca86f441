/*
 * Shares one DMColorTable across the program through static methods. initialize builds a fresh
 * table with gray defaults, finds DMColorTable.csv through RunEnvironment and loads it into the
 * table. getColor, getColor3f and dump then delegate to that table. Before initialize, each method
 * logs the missing table; the getters return dark gray for both views, and dump does nothing.
 */
package ixdefen.file.dm;

import java.awt.Color;
import java.io.File;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileColor;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;

import org.jogamp.vecmath.Color3f;

//DMの要素の表示色テーブルを共有して使うためのクラス
public class DMColorTableUtil{
   private static final String FILE_NAME="DMColorTable.csv";
   private static DMColorTable dmColorTable_static=null;
   /**
    * 初期設定
    * @param errorMessage
    */
   final public static void initialize(final Reportable errorMessage){
      Chk.wrt("DMColorTableUtil::initialize start");
      // The table is assigned before the file lookup, so the getters serve its gray defaults even
      // when no file is found. Calling initialize again replaces the previous table.
      dmColorTable_static=new DMColorTable();
      final File fileSetCsv=RunEnvironment.getSettingFile(FILE_NAME,errorMessage);
      if(fileSetCsv==null){
         return;
      }
      // The boolean result is ignored, so a failed load simply leaves the defaults in use.
      dmColorTable_static.initialize(fileSetCsv,errorMessage);
      Chk.wrt("DMColorTableUtil::initialize end");
   }
   /**
    * 未初期化のときは濃い灰色
    */
   final public static Color getColor(final int code,final boolean is3D){
      // A null table means initialize has not run; is3D plays no part in this fallback.
      if(dmColorTable_static==null){
         ErrorLog.println("DMColorTableUtil::getColor dmColorTable_static is null");
         return Color.DARK_GRAY;
      }
      return dmColorTable_static.getColor(code,is3D);
   }
   /**
    * 未初期化のときは濃い灰色
    */
   final public static Color3f getColor3f(final int code,final boolean is3D){
      if(dmColorTable_static==null){
         ErrorLog.println("DMColorTableUtil::getColor3f dmColorTable_static is null");
         return FileColor.color3f_darkgray;
      }
      return dmColorTable_static.getColor3f(code,is3D);
   }
   /**
    * デバグ用
    */
   final public static void dump(){
      if(dmColorTable_static==null){
         ErrorLog.println("DMColorTableUtil::dump dmColorTable_static is null");
         return;
      }
      dmColorTable_static.dump();
   }
}
