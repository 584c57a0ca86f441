/*
 * Loads every image in a folder that has a matching world file, pairing each decoded image with
 * the world rectangle it covers, and then answers colour questions about world coordinates.
 * readImageFile lists the image files and looks up each one's world file. It reads both, computes
 * the rectangle from the world file and the pixel size, and builds one instance per image that
 * succeeds. isColorWhite and isColorGray walk the resulting array in order. They map a world point
 * into an image whose rectangle contains it and test the colour of that pixel.
 */
package ixdefen.file.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

//---------------------------------------------------------------------------
public class ImageWorldSet {
   //--------------------------------------------------------------------------
   private BufferedImage bufferedImage = null;
   /**
    * Pixel width and height are cached from the image so the colour tests can scale a 0..1 ratio
    * straight to a pixel index.
    */
   private int      sizeX ;
   private int      sizeY ;
   /**
    * World extent the image covers; minX/minY maps to the image's bottom-left pixel, and maxX/maxY
    * to its top-right.
    */
   private Rect2d   rect2d = null;

   //--------------------------------------------------------------------------
   ImageWorldSet(BufferedImage bufferedImage, Rect2d rect2d ){
      // The image must be non-null, because its width and height are read immediately.
      this.bufferedImage = bufferedImage;
      this.sizeX = bufferedImage.getWidth();
      this.sizeY = bufferedImage.getHeight();
      this.rect2d = rect2d;
      Chk.wrt("ImageWorldSet::ImageWorldSet rect2d "+rect2d);
   }
   
   //--------------------------------------------------------------------------
   public static final boolean  isColorWhite(double x, double y, ImageWorldSet[] iwsList){
      if(iwsList == null || iwsList.length == 0)  {
         return false ;
      }
      // The first image whose rectangle holds the point and whose computed pixel is in range
      // decides the result; later overlapping images are not consulted.
      for(int ii=0; ii<iwsList.length; ++ii){
         Rect2d rect2d = iwsList[ii].rect2d ;
         if(rect2d.minX <= x && x <= rect2d.maxX)   {
            if(rect2d.minY <= y && y <= rect2d.maxY){
               // Example: minX=100, maxX=200, sizeX=50 and x=150 give ratioX=0.5, so
               // dw=(int)(50*0.5)=25.
               double ratioX = (x - rect2d.minX) / (rect2d.maxX - rect2d.minX) ;
               double ratioY = (y - rect2d.minY) / (rect2d.maxY - rect2d.minY) ; 
               int dw = (int)( iwsList[ii].sizeX * ratioX);
               int dh = (int)( iwsList[ii].sizeY * ratioY);
               // A point exactly on maxX or maxY gives a ratio of 1 and an index equal to the
               // size, so it fails this test, is logged, and the loop moves on to the next image.
               if(0<=dw && dw<iwsList[ii].sizeX && 0<=dh && dh<iwsList[ii].sizeY){
                    // image rows run top-down, world Y runs bottom-up
                    int rgb = iwsList[ii].bufferedImage.getRGB(dw, iwsList[ii].sizeY-dh-1);
                    // White means red, green and blue are all exactly 255; the alpha byte is
                    // ignored.
                    if(((rgb>>16)&0xff)==255 && ((rgb>>8)&0xff)==255 && ((rgb>>0)&0xff)==255)  return true ;
                    else                                                                          return false ;
               }
               else  {
                  Chk.wrt("ImageWorldSet::isColorWhite unknown") ;
               }
            }
         }
      }
      // Reached when no image covers the point, or when every covering image gave an out-of-range
      // pixel.
      return false ;
   }

   //--------------------------------------------------------------------------
   public static final boolean  isColorGray(
      double   x ,
      double   y ,
      ImageWorldSet[] iwsList ,
      int      r_min ,
      int      r_dmax
   ){
      if(iwsList == null || iwsList.length == 0)  {
         return false ;
      }
      for(int ii=0; ii<iwsList.length; ++ii){
         Rect2d rect2d = iwsList[ii].rect2d ;
         if(rect2d.minX <= x && x <= rect2d.maxX)   {
            if(rect2d.minY <= y && y <= rect2d.maxY){
               double ratioX = (x - rect2d.minX) / (rect2d.maxX - rect2d.minX) ;
               double ratioY = (y - rect2d.minY) / (rect2d.maxY - rect2d.minY) ; 
               int dw = (int)( iwsList[ii].sizeX * ratioX);
               int dh = (int)( iwsList[ii].sizeY * ratioY);
               if(0<=dw && dw<iwsList[ii].sizeX && 0<=dh && dh<iwsList[ii].sizeY){
                    int rgb = iwsList[ii].bufferedImage.getRGB(dw, iwsList[ii].sizeY-dh-1);
                    int r = (rgb>>16)&0xff ;
                    int g = (rgb>>8 )&0xff ;
                    int b = (rgb>>0 )&0xff ;
                    // Integer division truncates; for r=200, g=210, b=220 the average is 210 and
                    // the pairwise gaps are 10, 10 and 20, so r_min=180 with r_dmax=20 returns
                    // true.
                    int r_ave = (r+g+b)/3 ;
                    int r_dmrg = Math.abs(r-g);
                    int r_dmgb = Math.abs(g-b);
                    int r_dmbr = Math.abs(b-r);
                    if(   r_ave >= r_min
                       && (r_dmrg <= r_dmax)
                       && (r_dmgb <= r_dmax)
                       && (r_dmbr <= r_dmax)
                    )  return true ;
                    else                     return false ;
               }
               else  {
                  // Same out-of-range case as in isColorWhite; the search continues with the next
                  // image.
                  Chk.wrt("ImageWorldSet::isColorWhite unknown") ;
               }
            }
         }
      }
      return false ;
   }

   //--------------------------------------------------------------------------
   public static ImageWorldSet[]  readImageFile(
      String      imageExtension, 
      File        imageDir ,
      Reportable  reportable 
   ){
      File[] files = ImageFileUtil.listupImageFiles(imageExtension, imageDir, reportable);
      // Returns null when nothing is listed, but an empty array when files exist and none of them
      // load.
      if(files == null || files.length == 0)    return  null ;
      ArrayList    list = new ArrayList(files.length) ;
      for(int ii=0; ii<files.length; ++ii){
         Chk.wrt("ImageWorldSet::readImageFile ii="+ii + " "+files[ii].getName() );
         // Each image needs its own world file; an image without one is reported as a warning and
         // skipped.
         File tfwFile = TFWDataUtil.getWorldFileFile(files[ii]);
         if(tfwFile == null)  {
            String msg = files[ii].getName() ;
            msg += "に対応するワールドファイルがありません" ;
            reportable.report(Reportable.WARNING, msg);
         }
         else  {
            BufferedImage bi = ImageUtil.readImageFile(files[ii], reportable) ;
            if(bi != null){
               TFWData tfwData = new TFWData() ;
               // If the world file cannot be read, the image is skipped here without an extra
               // message from this method.
               boolean b = tfwData.readWorldFile( tfwFile.getAbsolutePath(), reportable);
               if(b == true)  {
                  int s_imageSizeX = bi.getWidth();
                  int s_imageSizeY = bi.getHeight();
                  // The world rectangle depends on the image's pixel size, so the image must be
                  // decoded before this call.
                  Rect2d rect2d = tfwData.getWorldRectangleSheet(s_imageSizeX, s_imageSizeY);
                  list.add(new ImageWorldSet(bi, rect2d) );
                  
                  // Logs each loaded file with its pixel size and its east-west and north-south
                  // extents and spans.
                  if(reportable != null)  {
                     reportable.report(Reportable.REPORT, files[ii].getAbsolutePath() );
                     String msg = " 画像サイズ 幅="+ s_imageSizeX + " 高さ="+s_imageSizeY ;
                     reportable.report(Reportable.REPORT, msg );
                     msg =  " ワールドファイル 東西 "
                           +rect2d.minX+" ～ "+rect2d.maxX
                           +" 幅="+(rect2d.maxX-rect2d.minX) ;
                     reportable.report(Reportable.REPORT, msg );
                     msg =  " ワールドファイル 南北 "
                           +rect2d.minY+" ～ "+rect2d.maxY
                           +" 高さ="+(rect2d.maxY-rect2d.minY) ;
                     reportable.report(Reportable.REPORT, msg );
                  }
               }
            }
         }
      }
      // The list is always created above, so this branch is never taken.
      if(list == null)  return null ;
      Object[] obj = list.toArray();
      ImageWorldSet[] dest = new ImageWorldSet[obj.length];
      // A raw ArrayList only yields Object[], so the elements are copied into a typed array.
      System.arraycopy(obj, 0, dest, 0, obj.length);
      return dest;
   }
}
//---------------------------------------------------------------------------
