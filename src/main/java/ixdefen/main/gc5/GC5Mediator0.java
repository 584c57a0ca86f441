/*
 * Coordinates a list of GC5Mediator1 children and passes each operation to them in list order:
 * display, memory release, sections, 2D painting, altitude, picking and LOD detail.
 * processDisplay0 starts a 3D display pass on a new thread. The volatile loading flag, together
 * with a locked check in processDisplay1, lets only one pass run at a time. ratiogc5Detail and
 * indexLodDetail are settings passed down to every child, and setLodDetail changes the latter and
 * then redraws in 3D or 2D. Altitude and pick queries combine the children by keeping the highest
 * z.
 */
package ixdefen.main.gc5;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.ArrayList;

import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.swing.ColorSetting2D;
import ixdefen.swing.ScrollViewToWorld;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.MemoryUtil;
import ixdefen.util.Reportable;

import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Point3d;

public class GC5Mediator0
{
  static final String GC5_FOLDER_PREFIX = "LEVEL-";
  static final String EXTENSION_GC1 = "gc1";
  static final String EXTENSION_GC2 = "gc2";
  
  private static final double GC5_DETAIL_BASE = 100.0;
  private static final int DECIMAL_PLACE = 3; // 未使用
  
  
  /**
   * Raw list holding GC5Mediator1 objects, so every loop casts. The order of addition sets the
   * processing order.
   */
  private ArrayList arrayListGc5Mediator1 = new ArrayList(10);
  
  private AppMediator appMediator;
 
  /**
   * Kept in the inverted 0..5 form that setLodDetail produces. The starting value 0 is what
   * setLodDetail maps from detailIndex 6.
   */
  private int indexLodDetail = 0;
  /**
   * Passed unchanged to every child in processDisplay and processPaint2D, and no code shown here
   * changes it.
   */
  private double ratiogc5Detail = 30;

  /**
   * volatile so that the unlocked check in processDisplay0 sees the value written on the display
   * thread.
   */
  private volatile boolean loading;
  
//----------------------------

  public GC5Mediator0(AppMediator appMediator_)
  {
    appMediator = appMediator_;
  }

//----------------------------

  void addGc5Mediator1(GC5Mediator1 gc5Mediator1)
  {
    arrayListGc5Mediator1.add(gc5Mediator1);
  }
    
//----------------------------

  /** 別スレッドで表示処理を開始する */
  public void processDisplay0(final Point3d eyePoint)
  {
    // An OutOfMemoryError here is reported as a warning, and the last report row is shown.
    try
    {
      if (!appMediator.isView3D())
      {
        return;
      }
      // This check only avoids starting a thread. processDisplay1 repeats it under a lock, because
      // two calls can both pass here.
      if (loading)
      {
        return;
      }
      if (arrayListGc5Mediator1.isEmpty())
      {
        return;
      }
      
      Runnable runnable = new Runnable()
      {
        public void run()
        {
          processDisplay1(eyePoint);
        }
      };
      (new Thread(runnable)).start();
    }
    catch (OutOfMemoryError oome)
    {
      ErrorLog.println("GC5Mediator0::processDisplay0 OutOfMemoryError " + oome);
      appMediator.getLandReport().report(Reportable.WARNING,
         "GC5ファイルの表示でメモリ不足が発生しました"
         );
      appMediator.showReportLastRow();
    }
  }
    
  /** 表示処理を行い、読み込み数とメモリ使用量をステータスバーに表示する */
  private void processDisplay1(Point3d eyePoint)
  {
    // The check and the set happen under the monitor, so only one thread continues. The finally
    // block resets loading on every exit.
    synchronized (this)
    {
      if (loading)
      {
        return;
      }
      loading = true;
    }
    try
    {
  
      LandFrame landFrame = appMediator.getLandFrame();

      Transform3D worldToScreen = appMediator.getTrunkScene().getWorldToScreen();

      landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      appMediator.messageToStatusbar("loading...");

      GC5Mediator1 gc5Mediator1;
      
      int size = arrayListGc5Mediator1.size();
      
      // When memory runs low, every child drops data with freeMemory(false) before the display
      // pass, the same call used by freeMemory() and by the OutOfMemoryError path.
      if (!MemoryUtil.hasEnoughMemory()) // 利用可能なメモリの残りが少ない場合
      {
        for (int i = 0; i < size; ++i)
        {
          gc5Mediator1 = (GC5Mediator1)arrayListGc5Mediator1.get(i);
          gc5Mediator1.freeMemory(false);
        }
      }

  //画面に表示／非表示を終了
      for (int i = 0; i < size; ++i)
      {
        gc5Mediator1 = (GC5Mediator1)arrayListGc5Mediator1.get(i);
        // Each child handles display from the eye point, the world-to-screen transform and the
        // shared detail ratio.
        gc5Mediator1.processDisplay(eyePoint, worldToScreen, ratiogc5Detail);
      }

  //画面に表示されないデータを消す
      for (int i = 0; i < size; ++i)
      {
        gc5Mediator1 = (GC5Mediator1)arrayListGc5Mediator1.get(i);
        // freeMemory(true) runs only after every child has finished its display pass.
        gc5Mediator1.freeMemory(true);
      }

      // Every child adds its per-level counts into this one array of 100 slots.
      int[] items = new int[100];
      StringBuffer buff = new StringBuffer("load ");

      for (int i = 0; i < size; ++i)
      {
        gc5Mediator1 = (GC5Mediator1)arrayListGc5Mediator1.get(i);
        gc5Mediator1.getLoadCount(items);
      }

      StringBuffer buffDetail = new StringBuffer();
      int sum = 0;
      for (int i = 0; i < items.length; ++i)
      {
        // The scan stops at the first zero, so counts after a zero are not shown. For example,
        // items {3,5,0,...} gives " sum=8,1=3,2=5".
        if (items[i] == 0)
        {
          break;
        }
        buffDetail.append("," + (i + 1) + "=" + items[i]);
        sum = sum + items[i];
      }
      
      // The sum is placed before the details, giving "load  sum=8,1=3,2=5" followed by the memory
      // figures.
      buffDetail.insert(0, " sum=" + sum);
      buff.append(buffDetail);
      
      Runtime runtime = Runtime.getRuntime();
      
      // Used memory is total minus free heap, converted to MiB and truncated to int for display.
      double totalMega = runtime.totalMemory() / (1024.0 * 1024.0);
      double freeMega = runtime.freeMemory() / (1024.0 * 1024.0);
      double maxMega = runtime.maxMemory() / (1024.0 * 1024.0);

      buff.append(" memory" + " use=" + (int)(totalMega - freeMega) + " free=" + (int)freeMega + " total=" + (int)totalMega + " max=" + (int)maxMega + " MB");
      
      appMediator.messageToStatusbar(buff.toString());
      appMediator.updateMemoryStatus();
    }
    catch (OutOfMemoryError oome)
    {
      // On running out of memory, every child frees with freeMemory(false) and its data table,
      // when present, is freed too, matching freeMemory().
      ErrorLog.println("GC5Mediator0::processDisplay1 OutOfMemoryError");
      GC5Mediator1 gc5Mediator1;
      
      int size = arrayListGc5Mediator1.size();
      for (int i = 0; i < size; ++i)
      {
        gc5Mediator1 = (GC5Mediator1)arrayListGc5Mediator1.get(i);
        gc5Mediator1.freeMemory(false);
        GC5DataTable gc5DataTable = gc5Mediator1.getGc5DataTable();
        if (gc5DataTable != null)
        {
          gc5DataTable.freeMemory();
        }
      }
    }
    finally
    {
      // Runs after success and after the caught error alike, restoring the cursor and clearing
      // loading so that a later call can start a new pass.
      appMediator.getLandFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      loading = false;
    }
  }
    
//----------------------------

  /** すべてのデータを削除する */
  public void freeMemory()
  {
    // Same sequence as the OutOfMemoryError path in processDisplay1: freeMemory(false) on each
    // child, then the child's data table when it is not null.
    GC5Mediator1 gc5Mediator1;
    
    int size = arrayListGc5Mediator1.size();
    for (int i = 0; i < size; ++i)
    {
      gc5Mediator1 = (GC5Mediator1)arrayListGc5Mediator1.get(i);
      gc5Mediator1.freeMemory(false);
      GC5DataTable gc5DataTable = gc5Mediator1.getGc5DataTable();
      if (gc5DataTable != null)
      {
        gc5DataTable.freeMemory();
      }
    }
  }

//----------------------------

  public void expandDataBox(Rect3d box3d)
  {
    GC5Mediator1 gc5Mediator1;
    
    // box3d is handed to each child in turn.
    int size = arrayListGc5Mediator1.size();
    for (int i = 0; i < size; ++i)
    {
      gc5Mediator1 = (GC5Mediator1)arrayListGc5Mediator1.get(i);
      gc5Mediator1.expandDataBox(box3d);
    }
  }
    
//----------------------------

  public int size()
  {
    return arrayListGc5Mediator1.size();
  }

//----------------------------

  void closegc5DataTable(GC5DataTable gc5DataTable)
  {
    Chk.wrt("GC5Mediator0::closegc5DataTable invoked");
  }
    
//----------------------------

  public int processSection(int viewKind, double[] p, double[] q, PolylineProcessable callback)
  {
    // Returns the sum of the children's results, which is 0 when the list is empty.
    int returnValue = 0;
    
    GC5Mediator1 gc5Mediator1;
    
    int size = arrayListGc5Mediator1.size();
    for (int i = 0; i < size; ++i)
    {
      gc5Mediator1 = (GC5Mediator1)arrayListGc5Mediator1.get(i);
      returnValue = returnValue + gc5Mediator1.processSection(viewKind, p, q, callback);
    }
    return returnValue;
  }
    
//----------------------------

  public GC5Mediator1[] getgc5Mediator1()
  {
    GC5Mediator1[] returnArray;
    
    int size = arrayListGc5Mediator1.size();
    // Returns null rather than an empty array when there are no children, so callers must check
    // for null.
    if (size == 0)
    {
      return null;
    }
    returnArray = new GC5Mediator1[size];

    for (int i = 0; i < size; ++i)
    {
      returnArray[i] = (GC5Mediator1)arrayListGc5Mediator1.get(i);
    }

    return returnArray;
  }
    
//----------------------------

  public void deleteGc5Mediator1(String nodeName)
  {
    int size = arrayListGc5Mediator1.size();
    if (size == 0)
    {
      ErrorLog.println("GC5Mediator0::deleteGc5Mediator1 zero size");
      return;
    }
    
    GC5Mediator1 gc5Mediator1;
    
    for (int i = 0; i < size; ++i)
    {
      gc5Mediator1 = (GC5Mediator1)arrayListGc5Mediator1.get(i);
      // Names are matched with compareTo == 0. Only the first match is torn down against the data
      // manager's tree model and removed. Returning right after remove keeps the loop from running
      // on the shifted list. When nothing matches, "fail" is logged.
      if (gc5Mediator1.getNodeName().compareTo(nodeName) == 0)
      {
        gc5Mediator1.tearDown(appMediator.getDataManager().getDefaultTreeModel());
        arrayListGc5Mediator1.remove(i);
        return;
      }
    }
    ErrorLog.println("GC5Mediator0::deleteGc5Mediator1 fail");
}
    
//----------------------------

  /** 2次元座標とテクスチャ－を表示する */
  public void processPaint2D(boolean useTexture
                           , boolean useFont
                           , Rect2d box2d
                           , ColorSetting2D colorSetting2D
                           , double[][] skyColor3Value
                           , Graphics2D g2d
                           , ScrollViewToWorld scrollViewToWorld
                           , ImageObserver observer
                            )
  {
    if (useFont)
    {
      // The font is set once on g2d before any child paints.
      Font font = new java.awt.Font("DialogInput", Font.PLAIN, 12);
      g2d.setFont(font);

    }
    GC5Mediator1 gc5Mediator1;
    
    int size = arrayListGc5Mediator1.size();
    Chk.wrt("GC5Mediator0::processPaint2D size=" + size);
    for (int i = 0; i < size; ++i)
    {
      gc5Mediator1 = (GC5Mediator1)arrayListGc5Mediator1.get(i);
      
      // A child is painted when fonts are requested, or when textures are requested and the child
      // has one. With both flags false, nothing is painted.
      if ( (useTexture && gc5Mediator1.hasTexture()) || useFont)
      {
        gc5Mediator1.processPaint2D(
                                 useTexture
                               , useFont
                               , box2d
                               , colorSetting2D
                               , skyColor3Value
                               , ratiogc5Detail
                               , g2d
                               , scrollViewToWorld
                               , observer
                               );
      }
    }
  }
    
//----------------------------

  /** TINを持つデータがあるかを返す */
  public boolean hasTin()
  {
    GC5Mediator1 gc5Mediator1;
    
    int size = arrayListGc5Mediator1.size();
    for (int i = 0; i < size; ++i)
    {
      gc5Mediator1 = (GC5Mediator1)arrayListGc5Mediator1.get(i);
      if (gc5Mediator1.hasTin())
      {
        return true;
      }
    }
    return false;
  }
  
//--------------------------------------

  /** 標高値を返す */
  public boolean getAltitude(Point3d point3d, boolean useOnlyVisibleTin)
  {
    // firsttime records whether any child gave a value. point3d.z is overwritten with the highest
    // altitude found. When no child gives a value, point3d is left unchanged and false is
    // returned.
    boolean firsttime = true;
    
    GC5Mediator1 gc5Mediator1;
    
    int size = arrayListGc5Mediator1.size();
    for (int i = 0; i < size; ++i)
    {
      gc5Mediator1 = (GC5Mediator1)arrayListGc5Mediator1.get(i);
      
      if (!gc5Mediator1.hasTin())
      {
        continue;
      }
      if (useOnlyVisibleTin)
      {
        // With useOnlyVisibleTin set, a child is skipped only when both its detailed and its rough
        // TIN are invisible.
        if (!gc5Mediator1.isVisibleTinDetail() && !gc5Mediator1.isVisibleTinRough())
        {
          continue;
        }
      }

      // Each child gets a new point, with z starting at -999.0, so a child's query never writes
      // into point3d.
      Point3d workPoint3d = new Point3d(point3d.x, point3d.y, -999.0);
      if (gc5Mediator1.getAltitude(workPoint3d, false))
      {
        if (firsttime)
        {
          firsttime = false;
          point3d.z = workPoint3d.z;
        }
        else if (workPoint3d.z > point3d.z)
        {
          point3d.z = workPoint3d.z;
        }
      }
    }
    if (firsttime)
    {
      return false;
    }
    return true;
  };
  
//----------------------------

  /** 指定位置で最も高いTIN上の点を返す */
  public Point3d processPick(
                          double windowX1
                        , double windowY1
                        , double windowX2 // 未使用
                        , boolean noPickTin)
  {
    // windowX1 and windowY1 are passed as x and y to each child's getAltitude, with z starting at
    // 0.0. The result is the highest hit, or null when noPickTin is set or no child gives a value.
    if (!noPickTin)
    {
      Point3d resultPoint3d = null;

      GC5Mediator1 gc5Mediator1;
      
      int size = arrayListGc5Mediator1.size();
      for (int i = 0; i < size; ++i)
      {
        gc5Mediator1 = (GC5Mediator1)arrayListGc5Mediator1.get(i);
        if (gc5Mediator1.hasTin())
        {
          Point3d workPoint3d = new Point3d(windowX1, windowY1, 0.0);
          boolean result = gc5Mediator1.getAltitude(workPoint3d, false);
          if (result)
          {
            if (resultPoint3d == null)
            {
              resultPoint3d = workPoint3d;
            }
            else
            {
              if (workPoint3d.z > resultPoint3d.z)
              {
                resultPoint3d = workPoint3d;
              }
            }
          }
        }
      }
      return resultPoint3d;
    }
    return null;
  }

//--------------------------------------

  /** LODの詳細度を設定し、再表示する */
  public void setLodDetail(int detailIndex)
  {
    int index;
    // Maps detailIndex 1..6 to index 5..0 in reverse, so 2 becomes 4. Any other value is logged
    // and returns with nothing changed.
    switch(detailIndex)
    {
      case 1:
        index = 5;
        break;
      case 2:
        index = 4;
        break;
      case 3:
        index = 3;
        break;
      case 4:
        index = 2;
        break;
      case 5:
        index = 1;
        break;
      case 6:
        index = 0;
        break;
      default:
        ErrorLog.println("GC5Mediator0::setLodDetail not yet support value=" + detailIndex);
        return;
    }

    // An unchanged index returns early, so there is no child update, memory status update or
    // redraw.
    if (index == indexLodDetail)
    {
      return;
    }

    indexLodDetail = index;

    GC5Mediator1 gc5Mediator1;
    
    int size = arrayListGc5Mediator1.size();
    for (int i = 0; i < size; ++i)
    {
      gc5Mediator1 = (GC5Mediator1)arrayListGc5Mediator1.get(i);
      
      gc5Mediator1.setLodDetail(indexLodDetail);
    }
    appMediator.updateMemoryStatus();

    if (appMediator.isView3D())
    {
      // The 3D redisplay uses reference point 0 as the eye point and runs on its own thread. The
      // memory status update that follows can therefore run before loading finishes.
      processDisplay0(appMediator.getReferencePoint(0));
    }
    else
    {
      appMediator.draw2D();
    }
    appMediator.updateMemoryStatus();
  }
    
//----------------------------

}
