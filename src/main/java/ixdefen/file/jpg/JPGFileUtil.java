/*
 * Helpers for folders of JPEG images: listing the .jpg files, finding image sizes by fully
 * decoding files through ImageUtil, and picking a file by name. The size methods flush each
 * decoded image once its width and height are read. A null Reportable suppresses the listing
 * warnings.
 */
package ixdefen.file.jpg;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.image.ImageUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class JPGFileUtil {
   //-------------------------------------------------------------------------
   public static final File[] listupJpgFiles(File imageDir, Reportable  rep){
      // The path is not checked to be a directory; for a plain file listFiles returns null, and
      // the "no files" warning below is used.
      if(imageDir.exists() == false){
         if(rep != null)   {
            String msg = "フォルダ「" + imageDir.getAbsolutePath() + "]"+"がありません" ;
            rep.report(Reportable.WARNING, msg);
         }
         return null;
      }
  
      File[] files = imageDir.listFiles();
      // An empty folder (length 0) passes this check and is caught instead by the isEmpty test
      // after filtering.
      if(files == null )   {
         if(rep != null)   {
            String msg = "フォルダ「" + imageDir.getAbsolutePath() + "]"+"にファイルがありません" ;
            rep.report(Reportable.WARNING, msg);
         }
         return null;
      }

      // Only names that StringUtil.isSameExtension matches against "jpg" are kept.
      ArrayList  list = new ArrayList(files.length);
      for(int ii=0; ii<files.length; ++ii){
         String name = files[ii].getName() ;
         if(StringUtil.isSameExtension(name, "jpg"))  {
            list.add(files[ii]);
         }
      }

      if(list.isEmpty())  {
         if(rep != null)   {
            String msg = "フォルダ「" + imageDir.getAbsolutePath() + "]"+"に.jpgファイルがありません" ;
            rep.report(Reportable.WARNING, msg);
         }
         return null ;
      }

      // The raw ArrayList gives Object[], so the entries are copied into a File[] for the caller.
      Object[] obj = list.toArray();
      File[] imageFiles = new File[obj.length];
      System.arraycopy(obj, 0, imageFiles, 0, obj.length);
      
      return imageFiles;
   }

   //-------------------------------------------------------------------------
   public static Dimension getDimension(File fileOpenJpg, Reportable reportable){
      if(fileOpenJpg == null){
         ErrorLog.println("JPGFileUtil::getDimension null fileOpenJpg");
         return null;
      }
      
      // The whole image is decoded just to learn its size, so this is as costly as a full read.
      BufferedImage bi = ImageUtil.readImageFile(fileOpenJpg, reportable) ;
      if(bi == null)  {
         ErrorLog.println("JPGFileUtil::getDimension bufferedImage is null for "+fileOpenJpg.getAbsolutePath());
         return null ;
      }
      
      int ss_imageSizeX = bi.getWidth() ;
      int ss_imageSizeY = bi.getHeight();
       
      // Flushing releases the decoded image's cached resources, since only the two dimensions are
      // kept.
      bi.flush();
      return  new Dimension(ss_imageSizeX, ss_imageSizeY);
   }
   
   //-------------------------------------------------------------------------
   public static Dimension getMaxImageSize(File[] fileOpenJpg, Reportable reportable){
      if(fileOpenJpg == null || fileOpenJpg.length == 0){
         ErrorLog.println("JPGFileUtil::getMaxImageSize null file");
         return null;
      }
      
      // These hold the largest width and the largest height, possibly from
      // different images; 640x480 and 480x640 give 640x640.
      int ss_imageSizeX_max = 0 ;
      int ss_imageSizeY_max = 0 ;
      for(int ii=0; ii<fileOpenJpg.length; ++ii)  {
         BufferedImage bi = ImageUtil.readImageFile(fileOpenJpg[ii], reportable) ;
         // Images that fail to decode are skipped, so the result reflects only readable files.
         if(bi != null){
            int ss_imageSizeX = bi.getWidth() ;
            int ss_imageSizeY = bi.getHeight();
            if(ss_imageSizeX > ss_imageSizeX_max)   ss_imageSizeX_max = ss_imageSizeX ;
            if(ss_imageSizeY > ss_imageSizeY_max)   ss_imageSizeY_max = ss_imageSizeY ;
            bi.flush();
         }
      }
      // Both maxima stay 0 when no file decodes, and null is returned instead of a zero-sized
      // Dimension.
      if(ss_imageSizeX_max <= 0 || ss_imageSizeY_max <= 0)  {
         ErrorLog.println("JPGFileUtil::getMaxImageSize return null");
         return  null;
      }
      return new Dimension(ss_imageSizeX_max, ss_imageSizeY_max);
   }
   
   //-------------------------------------------------------------------------
   public static final File selectSameFileName(File srcFile, File[] imageFiles){
      // The match compares bare file names without case, so a file in another folder with the same
      // name matches. The first match wins, and neither argument may be null.
      String target = srcFile.getName() ;
      for(int ii=0; ii<imageFiles.length; ++ii)  {
         String name = imageFiles[ii].getName();
         if(name.compareToIgnoreCase(target) == 0){
            Chk.wrt("JPGFileUtil::selectSameFileName " + target + "  " + name);
            return imageFiles[ii] ;
         }
      }
      Chk.wrt("JPGFileUtil::selectSameFileName return null for "+srcFile.getName());
      return null;
   }
}
