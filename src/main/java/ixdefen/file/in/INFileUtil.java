/*
 * Writes a text file of grid points covering a rectangle, one line per point. Each line holds the
 * Y value, the X value, the coordinate system number, an elevation of zero and a one-based serial
 * number. saveInFile00 opens the file and writes the header, then hands the grid to saveInFile01.
 * Afterwards it reports either the point count or a warning.
 */
package ixdefen.file.in;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.geometry.Rect2d;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public class INFileUtil {
   //------------------------------------------------------
   private static final int DECIMAL_PLACE = 5 ;
   /**
    * Every point is written with this same elevation.
    */
   private static final double ELEVATION = 0 ;
   
   //------------------------------------------------------
   public static void saveInFile00(
            Rect2d      rect2d ,
            double      fdiff_plotMesh ,
            int         coordinate ,
            File        inOutfile ,
            Reportable  reportable
   ){
      String path = inOutfile.getAbsolutePath();
      FileOutputStream   fos = null  ;
      
      try {
         fos = new FileOutputStream(inOutfile);
      }
      catch (FileNotFoundException e)  {
         String msg = path + "を保存のため開くことができません" ;
         reportable.report(Reportable.WARNING, msg );
         return ;
      }
      
      BufferedOutputStream  bos = new BufferedOutputStream(fos);
      PrintStream  ps = new PrintStream(bos);
      try  {
         String  title = "# 測量X(m) 測量Y(m) 座標系番号 標高(m) 連番" ;
         ps.println(title);
         int num = saveInFile01( rect2d, fdiff_plotMesh, coordinate, ps);
         // PrintStream never throws on write failure and only sets an error flag, so the stream is
         // closed (flushing the buffer) before checkError. This lets late write errors be caught.
         ps.close();
         // Turning the flag into an IOException sends a failed write to the same warning as other
         // I/O errors.
         if (ps.checkError()) throw new IOException(path);
         
         String msg = "点数=" + Fmt.insertComma(num);
         reportable.reportSave(inOutfile, msg);
      }
      catch(IOException ex) {
         String msg = path + "保存でエラーが発生しました" ;
         reportable.report(Reportable.WARNING, msg );
      }
   }
   
   //------------------------------------------------------
   // writes a grid of points from the top-left corner, row by row; returns the point count
   private static int   saveInFile01(
            Rect2d   rect2d, 
            double   fdiff_plotMesh, 
            int      coordinate ,
            PrintStream ps 
   ){
      int num = 0 ;
      // Rows run from maxY downward. With minY=0, maxY=10 and a mesh of 4, rows fall at 10, 6 and
      // 2, and the loop stops at -2.
      for(int dw=0; ; ++dw)  {
         double sy = rect2d.maxY - dw * fdiff_plotMesh ;
         if(sy < rect2d.minY)  break ;
         
         for(int dh=0; ; ++dh)  {
            // Columns run from minX rightward and include maxX when the mesh lands exactly on it.
            double sx = rect2d.minX + dh * fdiff_plotMesh ;
            if(sx > rect2d.maxX)  break ;
            
            String data = ""
                  + Fmt.fmt(sy, DECIMAL_PLACE) + " "
                  + Fmt.fmt(sx, DECIMAL_PLACE) + " "
                  + coordinate +" "
                  + Fmt.fmt(ELEVATION, DECIMAL_PLACE) + " "
                  + (num+1);
            ps.println(data);
            ++num;
         }
      }
      return num;
   }
}
