/*
 * Holds a background map image tied to a rectangle in L/B coordinates (mapArea). It loads the
 * image file lazily when painting and frees it once the area leaves the viewport. paint asks
 * ScrollViewToWorld whether mapArea is visible; if not, it drops the image. If it is, it either
 * draws only an outline with the file's base name, or loads and draws the image. Loading waits for
 * the image to finish, records its real pixel size in imageSize, and reports memory use to an
 * optional Reportable. An image freed this way is loaded again the next time the area becomes
 * visible.
 */
package ixdefen.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.BLPoint;
import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

/**
 * シェープファイルを変換した背景画像用
 */
//--------------------------
public class MapImage{
//--------------------------

  private static double SKIP_RATIO = 0.2;

  /**
   * The path passed to Toolkit.getImage, and also the source of the base name shown in label-only
   * mode.
   */
  private String fileName;
  /**
   * Null while the image is not loaded or has been freed. loadImage fills it and freeImageMemory
   * clears it.
   */
  private Image  myImage;
  private Rect2d mapArea;
  /**
   * The actual pixel size once loaded. Only the BLPoint constructor sets it up front; the others
   * leave it null until loadImage.
   */
  private Dimension  imageSize;
  /**
   * Optional; when it is non-null, each image load is followed by a memory report to it.
   */
  private Reportable reportable;

  //-------------------------------------------------------------
  public MapImage(String name, Rect2d mapArea, Component component){
  //-------------------------------------------------------------
    this.fileName= name;
    // A new Rect2d is built so that later changes to the caller's rectangle do not move this
    // image. A null mapArea stays null.
    if(mapArea != null){
      this.mapArea = new Rect2d(mapArea.minX, mapArea.minY, mapArea.maxX, mapArea.maxY);
    }
  }
  /**
   * 経緯度の最小点と最大点からmapAreaを設定してコンストラクトする場合用
   */
  //--------------------------------------------------------------------------
  public MapImage(String name,
                  int l1,int l2,double l3,int b1,int b2,double b3, //mapArea最小
                  int L1,int L2,double L3,int B1,int B2,double B3, //mapArea最大
                  Component component){
  //--------------------------------------------------------------------------
    this(name, (Rect2d)null, component);
    // Builds the two corner points from the two groups of six values each, then takes their L and
    // B values as the rectangle's minimum and maximum corners.
    final BLPoint min = new BLPoint(l1,l2,l3,b1,b2,b3);
    final BLPoint max = new BLPoint(L1,L2,L3,B1,B2,B3);
    this.mapArea = new Rect2d(min.getValueL(),min.getValueB(),max.getValueL(),max.getValueB());
  }

  //----------------------------------------------
  public MapImage(String name, BLPoint min, BLPoint max,
                  Dimension preferedSize, Reportable reportable){
  //----------------------------------------------
    this.fileName  = name;
    this.reportable = reportable;
    // mapArea is built from the two corners, and imageSize starts as a copy of the preferred size
    // until loadImage replaces it with the real one.
    this.mapArea  = new Rect2d(min.getValueL(),min.getValueB(),max.getValueL(),max.getValueB());
    this.imageSize = new Dimension(preferedSize.width, preferedSize.height);
    // A max that is not greater than min is only logged. The object is still built with that
    // rectangle.
    if(max.getValueL() <= min.getValueL()){
      final String mes = "MapImage::MapImage L max="+max.getValueL()+
                                          " min="+min.getValueL();
      ErrorLog.println(mes);
    }
    if(max.getValueB() <= min.getValueB()){
      final String mes = "MapImage::MapImage B max="+max.getValueB()+
                                          " min="+min.getValueB();
      ErrorLog.println(mes);
    }
  }
  //--------------------------
  public void freeImageMemory(){
  //--------------------------
    if(myImage != null){
      // Only the reference is dropped. The next paint that finds the area visible calls loadImage
      // again.
      myImage=null;
    }
  }
  //----------------------------------
  private void loadImage(Component component){
  //----------------------------------
    if(this.myImage != null){
      return;
    }
    Performance performance = new Performance();

    final String imageName = fileName;
        myImage = Toolkit.getDefaultToolkit().getImage(imageName);
      //... imageの大きさをwidth,heightに正確に設定するためにMediaTrackerを使う。
      try{
        MediaTracker tracker = new MediaTracker(component);
        tracker.addImage(myImage, 0);
        // waitForID blocks the calling thread until loading finishes or fails. When called from
        // paint, that is the painting thread.
        tracker.waitForID(0);
      }catch(InterruptedException e){
         e.printStackTrace();
         // After an interruption the image is discarded, so a later paint tries the load again.
         myImage = null;
      }
      if(myImage != null){
        final int width  = myImage.getWidth( component);
        final int height = myImage.getHeight(component);
        // An existing imageSize object is updated in place; otherwise a new one is made from the
        // loaded width and height.
        if(imageSize != null){
          if(imageSize.width  != width){
            imageSize.width   = width;
          }
          if(imageSize.height != height){
            imageSize.height  = height;
          }
        }else{
          this.imageSize = new Dimension(width,height);
        }
      }
    // Memory information is reported after each load.
    if(reportable != null){
      reportable.report(Reportable.REPORT, performance.getMemoryInformation(true));
    }
  }
  //---------------------------------------------------------------------
  public void paint(Graphics g, Component component, boolean onlyLabel,
                    ScrollViewToWorld scrollViewToWorld){
  //---------------------------------------------------------------------

      if(!scrollViewToWorld.isInViewport(mapArea)){
        freeImageMemory();
        return;
      }
      // While imageSize is null or has a zero side, label-only mode is skipped and the image is
      // loaded and drawn instead.
      if(imageSize == null ||
         imageSize.width==0|| imageSize.height==0){
      }else{
        final Rectangle viewRect  = scrollViewToWorld.getPanelRect(mapArea);
        final int viewWidth   = viewRect.width;

        final int imageWidth  = imageSize.width;

        if(onlyLabel){
          // 画像を描かず外枠とファイル名だけ表示する
          g.setColor(Color.black);
          g.drawRect(viewRect.x+1,viewRect.y+1,viewRect.width-2, viewRect.height-2);
          // Takes the base name without its extension. For example, "maps/area12.png" with "/" as
          // the separator gives start 5 and end 11, which is "area12". A name without a dot keeps
          // its whole tail.
          int start=fileName.lastIndexOf(File.separator)+1;
          if(start<0)start=0;
          int end  =fileName.lastIndexOf(".");
          if(end<0)  end=fileName.length();
          g.drawString( fileName.substring(start,end), viewRect.x+4, (viewRect.y+viewRect.height-4));
          return;
        }
      }

      // The image is loaded only when it is actually drawn, and never in label-only mode.
      if(myImage == null){
        loadImage(component);
      }
      scrollViewToWorld.drawImage(myImage, mapArea, null, g, component);
  }

  //--------------------------------------------------------------------------
  private static void testMemory(String fileName, Component component, ArrayList imageList){
  //--------------------------------------------------------------------------
    Performance performance = new Performance();

    final String imageName = fileName;
        Image image = Toolkit.getDefaultToolkit().getImage(imageName);
      try{
        MediaTracker tracker = new MediaTracker(component);
        tracker.addImage(image, 0);
        tracker.waitForID(0);
      }catch(InterruptedException e){
         e.printStackTrace();
      }
      imageList.add(image);

  }

}//// End of MapImage:
