/*
 * Keeps one program-wide color lookup for classification codes, with separate 2D and 3D entries
 * held both as Color3f and as AWT Color. initialize fills all four static tables with gray
 * defaults and marks the class as initialized. It then finds the settings CSV through
 * RunEnvironment and overwrites code ranges from its rows. getColor3f and getColor read the tables
 * by code. Before initialize they return dark gray, and codes outside the table are logged and get
 * the gray defaults. Calling initialize again resets every entry before reloading.
 */
package ixdefen.file.dm;

import java.awt.Color;
import java.io.File;
import java.util.Vector;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileColor;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

import org.jogamp.vecmath.Color3f;

public class DMColor extends FileColor {
   final private static String FILE_NAME="DMColorTable.csv";
   /**
    * Length of all four tables, so valid indexes run from 0 to 9999, while CSV rows may only set
    * codes 1 to 9999.
    */
   final private static int CODE_COUNT=10000;
   final private static Color3f[] color3f2D=new Color3f[CODE_COUNT];
   final private static Color3f[] color3f3D=new Color3f[CODE_COUNT];
   final private static Color[] color2D=new Color[CODE_COUNT];
   final private static Color[] color3D=new Color[CODE_COUNT];
   /**
    * Set before the file is looked up, so the getters use the gray-filled tables even when the
    * file is missing, unreadable or empty.
    */
   private static boolean initailized=false;
   final public static void initialize(final Reportable errorMessage){
      // Dark gray for 2D and light gray for 3D stay in place for every code that no accepted row
      // covers.
      for(int i=0;i<CODE_COUNT;i++){
         color3f2D[i]=color3f_darkgray;
         color3f3D[i]=color3f_lightgray;
         color2D[i]=color_darkgray;
         color3D[i]=color_lightgray;
      }
      initailized=true;
      File fileOpenCsv=RunEnvironment.getSettingFile(FILE_NAME,errorMessage);
      if(fileOpenCsv==null){
         return;
      }
      // A null result ends loading and leaves only the defaults.
      Vector valsAll=CSVData.read(fileOpenCsv.getAbsolutePath(),errorMessage);
      if(valsAll==null){
         return;
      }
      final int rowCount=valsAll.size();
      // Row 0 is treated as a header, so fewer than two rows means there is no data; this is
      // reported as a warning.
      if(rowCount<2){
         errorMessage.report(Reportable.WARNING
               ,fileOpenCsv.getAbsolutePath()+"に設定データがありません");
         return;
      }
      int count=0;
      // Starts at 1 to skip the header; messages print i+1 so row numbers count from the first
      // line of the file.
      for(int i=1;i<rowCount;i++){
         final Vector vals=(Vector)valsAll.get(i);
         boolean all_blank=true;
         // A row whose cells are all null or empty is skipped without a warning and is not
         // counted.
         for(int i2=0,j2=vals.size();i2<j2;i2++){
            final String g=(String)vals.get(i2);
            if(g!=null&&g.length()>0){
               all_blank=false;
               break;
            }
         }
         if(all_blank){
            continue;
         }
         //項目数の確認
         if(vals.size()<4){
            errorMessage.report(Reportable.WARNING
                  ,fileOpenCsv.getAbsolutePath()+"の"+(i+1)+"行の項目数が"+vals.size()+
                     "で、4未満になっています");
            continue;
         }
         final int code0=Util.parseInt((String)vals.get(0));
         // Code 0 and codes of CODE_COUNT or more are rejected, so no row can ever set entry 0.
         if(code0<=0||CODE_COUNT<=code0){
            errorMessage.report(Reportable.WARNING
                  ,fileOpenCsv.getAbsolutePath()+"の"+(i+1)+"行の分類コード="
                     +"["+vals.get(0)+"]"
                     +"に対応していません");
            continue;
         }
         final int code1=Util.parseInt((String)vals.get(1));
         if(code1<=0||CODE_COUNT<=code1){
            errorMessage.report(Reportable.WARNING
                  ,fileOpenCsv.getAbsolutePath()+"の"+(i+1)+"行の分類コード="
                     +"["+vals.get(1)+"]"
                     +"に対応していません");
            continue;
         }
         // Columns 0 and 1 form an inclusive range: for example 100 and 199 set 100 codes, and
         // equal values set a single code.
         if(code0>code1){
            errorMessage.report(Reportable.WARNING
                  ,fileOpenCsv.getAbsolutePath()+"の"+(i+1)+"行の開始コードが終了コードより大きくなっています");
            continue;
         }
         // Each color cell is parsed twice, once by decideColor3f and once by decideColor. The
         // four tables are written independently, so a bad 3D cell still lets the 2D color apply.
         // Where ranges overlap, later rows overwrite earlier ones.
         final Color3f col2D=decideColor3f((String)vals.get(2));
         if(col2D!=null){
            for(int j=code0;j<=code1;j++){
               color3f2D[j]=col2D;
            }
         }else{
            errorMessage.report(Reportable.WARNING
                  ,fileOpenCsv.getAbsolutePath()+"の"+(i+1)+"行の2D色="
                     +"["+vals.get(2)+"]"
                     +"に対応していません");
         }
         final Color3f col3D=decideColor3f((String)vals.get(3));
         if(col3D!=null){
            for(int j=code0;j<=code1;j++){
               color3f3D[j]=col3D;
            }
         }else{
            errorMessage.report(Reportable.WARNING
                  ,fileOpenCsv.getAbsolutePath()+"の"+(i+1)+"行の3D色="
                     +"["+vals.get(3)+"]"
                     +"に対応していません");
         }
         final Color col2D_0=decideColor((String)vals.get(2));
         if(col2D_0!=null){
            for(int j=code0;j<=code1;j++){
               color2D[j]=col2D_0;
            }
         }else{
            errorMessage.report(Reportable.WARNING
                  ,fileOpenCsv.getAbsolutePath()+"の"+(i+1)+"行の2D色="
                     +"["+vals.get(2)+"]"
                     +"に対応していません");
         }
         final Color col3D_0=decideColor((String)vals.get(3));
         if(col3D_0!=null){
            for(int j=code0;j<=code1;j++){
               color3D[j]=col3D_0;
            }
         }else{
            errorMessage.report(Reportable.WARNING
                  ,fileOpenCsv.getAbsolutePath()+"の"+(i+1)+"行の3D色="
                     +"["+vals.get(3)+"]"
                     +"に対応していません");
         }
         // A row is counted once its range checks pass, even if some of its color cells were
         // rejected.
         count++;
      }
      errorMessage.reportOpen(fileOpenCsv,"有効な行数="+count);
      return;
   }
   final public static Color3f getColor3f(final int code,final boolean is3D){
      // Guards against the tables still being null before initialize; dark gray is returned
      // whatever the value of is3D.
      if(!initailized){
         return color3f_darkgray;
      }
      // Code 0 passes this check and returns its default, because no row can set it.
      if(0<=code&&CODE_COUNT>code){
         if(is3D){
            return color3f3D[code];
         }
         return color3f2D[code];
      }
      // An out-of-range code is logged, then gets the same gray the defaults use for that view.
      ErrorLog.println("DMColor::getColor3f code="+code);
      if(is3D){
         return color3f_lightgray;
      }
      return color3f_darkgray;
   }
   final public static Color getColor(final int code,final boolean is3D){
      if(!initailized){
         return color_darkgray;
      }
      if(0<=code&&CODE_COUNT>code){
         if(is3D){
            return color3D[code];
         }
         return color2D[code];
      }
      ErrorLog.println("DMColor::getColor code="+code);
      if(is3D){
         return color_lightgray;
      }
      return color_darkgray;
   }
   //デバグ用
   final public static void dump(){
      // Prints only the Color3f tables, one line per code, 10000 lines in all.
      for(int i=0;i<CODE_COUNT;i++){
         Chk.wrt("DMColor::dump code="+i+" 2D="+color3f2D[i]+" 3D="+color3f3D[i]);
      }
   }
}
