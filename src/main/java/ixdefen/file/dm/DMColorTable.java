/*
 * A per-instance table of display colors for DM elements, indexed by classification code. The
 * constructor fills 10000 entries each for 2D and 3D with gray defaults, in both Color3f and AWT
 * Color form. initialize then overrides inclusive code ranges from a given CSV file. The getters
 * index the arrays by code, and codes outside 0 to 9999 are logged and get gray. Because the
 * defaults are set in the constructor, the getters return usable colors whether or not initialize
 * runs or succeeds.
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
import ixdefen.util.Util;

import org.jogamp.vecmath.Color3f;

//DMの要素の2次元表示色、3次元表示色の設定を行う
public class DMColorTable extends FileColor{
   /**
    * Indexed directly by classification code; the literal 10000 used in every loop and range check
    * must match these lengths.
    */
   final private Color3f[] color3f2D=new Color3f[10000];
   final private Color3f[] color3f3D=new Color3f[10000];
   final private Color[] color2D=new Color[10000];
   final private Color[] color3D=new Color[10000];
   /**
    * コンストラクタ
    */
   public DMColorTable(){
      super();
      //デフォルト色の設定
      for(int i=0;i<10000;i++){
         color3f2D[i]=color3f_darkgray;
         color3f3D[i]=color3f_lightgray;
         color2D[i]=color_darkgray;
         color3D[i]=color_lightgray;
      }
   }
   /**
    * 初期設定
    * @param fileOpenCsv
    * @param errorMessage
    * @return true:成功 false:失敗
    */
   public boolean initialize(final File fileOpenCsv,final Reportable errorMessage){
      // A null file is logged and reported as a warning, then false is returned and the defaults
      // stay.
      if(fileOpenCsv==null){
         ErrorLog.println("DMColorTable::initialize fileOpenCsv is null");
         errorMessage.report(Reportable.WARNING
               ,"DMの要素の表示色を指定するファイル指定されていません");
         return false;
      }
      // A missing file only produces a warning. The outcome then depends on whether CSVData.read
      // returns null or rows.
      if(!fileOpenCsv.exists()){
         errorMessage.report(Reportable.WARNING
               ,fileOpenCsv.getAbsolutePath()+" DMの要素の表示色を指定するファイルがありません");
      }
      final Vector valsAll=CSVData.read(fileOpenCsv.getAbsolutePath(),errorMessage);
      if(valsAll==null){
         return false;
      }
      final int rowCount=valsAll.size();
      // The first row is taken as a header, so with fewer than two rows there is nothing to apply
      // and false is returned.
      if(rowCount<2){
         errorMessage.report(Reportable.WARNING
               ,fileOpenCsv.getAbsolutePath()+" 設定データがありません");
         return false;
      }
      int count=0;
      // Starts at 1 to skip the header; messages print i+1 so row numbers are 1-based lines of the
      // file.
      for(int i=1;i<rowCount;i++){
         final Vector vals=(Vector)valsAll.get(i);
         // Rows whose cells are all null or empty are skipped without a warning and are not
         // counted.
         boolean all_blank=true;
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
         // The start code must be 1 to 9999, so entry 0 can never be set from the file.
         if(code0<=0||10000<=code0){
            errorMessage.report(Reportable.WARNING
                  ,fileOpenCsv.getAbsolutePath()+"の"+(i+1)+"行の分類コード="
                     +"["+vals.get(0)+"]"
                     +"に対応していません");
            continue;
         }
         final int code1=Util.parseInt((String)vals.get(1));
         if(code1<=0||10000<=code1){
            errorMessage.report(Reportable.WARNING
                  ,fileOpenCsv.getAbsolutePath()+"の"+(i+1)+"行の分類コード="
                     +"["+vals.get(1)+"]"
                     +"に対応していません");
            continue;
         }
         // The range is inclusive: start 2000 and end 2099 set 100 codes, and a start above the
         // end skips the row.
         if(code0>code1){
            errorMessage.report(Reportable.WARNING
                  ,fileOpenCsv.getAbsolutePath()+"の"+(i+1)+"行の開始コードが終了コードより大きくなっています");
            continue;
         }
         // Each color cell is parsed twice, into a Color3f and into a Color. The four arrays are
         // written independently, so one unparsable cell does not block the others. For
         // overlapping ranges, the later row wins.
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
         // A row is counted after its range checks pass, even if a color cell was rejected; the
         // total goes to reportOpen.
         count++;
      }
      errorMessage.reportOpen(fileOpenCsv
            ,"行数="+count);
      // Returns true once the file has been read, no matter how many rows were rejected.
      return true;
   }
   /**
    * 範囲外のコードでは2Dは濃い灰色
    * 3Dは薄い灰色
    */
   public final Color3f getColor3f(final int code,final boolean is3D){
      // Code 0 is in range and returns its constructor default.
      if(code>=0&&10000>code){
         if(is3D){
            return color3f3D[code];
         }else{
            return color3f2D[code];
         }
      }
      // Logged, then the same grays as the defaults for the chosen view.
      ErrorLog.println("DMColorTable::getColor3f code="+code);
      if(is3D){
         return color3f_lightgray;
      }else{
         return color3f_darkgray;
      }
   }
   /**
    * 範囲外のコードでは2Dは濃い灰色
    * 3Dは薄い灰色
    */
   public final Color getColor(final int code,final boolean is3D){
      if(code>=0&&10000>code){
         if(is3D){
            return color3D[code];
         }else{
            return color2D[code];
         }
      }
      ErrorLog.println("DMColorTable::getColor code="+code);
      if(is3D){
         return color_lightgray;
      }else{
         return color_darkgray;
      }
   }
   /**
    * デバグ用
    */
   public final void dump(){
      // Prints only the Color3f arrays, one line per code.
      for(int i=0;i<10000;i++){
         Chk.wrt("DMColorTable::dump code="+i
               +" 2D="+color3f2D[i]+" 3D="+color3f3D[i]);
      }
   }
}
