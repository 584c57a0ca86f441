/*
 * Holds one GC6Mediator1 per loaded GC6 file in an array that grows and shrinks by copying.
 * Data-box expansion, LOD settings and memory release are forwarded to every entry. The current
 * LOD values are kept so that a newly added entry receives them. Display runs on a new thread,
 * guarded by the loading flag so that one pass draws at a time; it shows a wait cursor, frees
 * memory first when memory is low, and restores the cursor afterwards. getAltitude and
 * processSection return fixed values.
 */
package ixdefen.main.gc6;

import java.awt.Cursor;
import java.util.ArrayList;

import javax.swing.tree.DefaultTreeModel;

import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.GeoToolBarMemoryUtil;
import ixdefen.main.LandFrame;
import ixdefen.util.ErrorLog;
import ixdefen.util.MemoryUtil;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

//
//-- GC6全体を管理するクラス --
//
public class GC6Mediator0
{
  /**
   * Null when no files are loaded. Adding never leaves it empty, and deleting the last entry sets
   * it back to null, so it is never a zero-length array.
   */
  private GC6Mediator1[] gc6Mediator1 = null;
  /**
   * The LOD value starts at the maximum detail.
   */
  private int   lodValue   = GeoToolBarMemoryUtil.getLodMaximam();
  private int   lodMinimum = GeoToolBarMemoryUtil.getLodMinimam();
  private int   lodMaximum = GeoToolBarMemoryUtil.getLodMaximam();
  /**
   * Volatile so that the worker thread's reset in finally is visible to the quick check in
   * processDisplay0 on the calling thread.
   */
  private volatile boolean loading = false;

  private AppMediator appMediator;

  //
  //-- GC6Mediator0 --
  public GC6Mediator0(AppMediator appMediator)
  {
    this.appMediator = appMediator;
  }
  
  //
  //-- GC6Mediator1 --
  //
  //-- GC6Mediator1を格納 --
  //
  void addGc6Mediator1(GC6Mediator1 gc6Mediator1In)
  {
    // Copies the entries into an array one longer and puts the new entry last. Each add therefore
    // costs time in proportion to the current count.
    if (gc6Mediator1 != null)
    {
      GC6Mediator1[] tmpMediator1 = new GC6Mediator1[gc6Mediator1.length + 1];
      for (int i=0; i<gc6Mediator1.length; i++)
      {
        tmpMediator1[i] = gc6Mediator1[i];
      }
      tmpMediator1[gc6Mediator1.length] = gc6Mediator1In;
      gc6Mediator1 = tmpMediator1;
    }
    else
    {
      gc6Mediator1 = new GC6Mediator1[1];
      gc6Mediator1[0] = gc6Mediator1In;
    }
    gc6Mediator1In.setLodDetail(lodValue, lodMinimum, lodMaximum);
  }
  
  //
  //-- 現在の設定数を返す --
  //
  public int size()
  {
    if (gc6Mediator1 == null) return 0;
    return gc6Mediator1.length;
  }
  
  //
  //-- データ範囲を拡張 --
  //
  public void expandDataBox(Rect3d rect3d)
  {
    if (gc6Mediator1 != null)
    {
      for (int i=0; i<gc6Mediator1.length; i++)
      {
        gc6Mediator1[i].expandDataBox(rect3d);
      }
    }
  }
  
  //
  //-- 画面表示要求 --
  //
  public void processDisplay0(Point3d referencePoint)
  {
    // Returns at once when the view is not 3D, a load is running or nothing is loaded. This check
    // of loading is unlocked, so two callers can both pass it; processDisplay1 checks again under
    // a lock.
    try
    {
      if (!appMediator.isView3D()) return;
      if (loading) return;
      if (gc6Mediator1 == null) return;
      
      //
      //-- start thread -----
      //
      Runnable task = new Runnable()
      {
        @Override
        public void run()
        {
          processDisplay1(referencePoint);
        }
      };
      new Thread(task).start();
    }
    catch (OutOfMemoryError e)
    {
     ErrorLog.println("GC6Mediator0::processDisplay0 OutOfMemoryError " + e);
     appMediator.getLandReport().report(Reportable.WARNING, "GC6ファイルの表示でメモリ不足が発生しました");
     appMediator.showReportLastRow();
    }
  }

  private void processDisplay1(Point3d referencePoint)
  {
    // The locked test-and-set lets only one worker thread continue; any other thread started at
    // the same time returns without drawing.
    synchronized (this)
    {
      if (loading) return;
      loading = true;
    }
    try
    {
      
      LandFrame landFrame = appMediator.getLandFrame();
      appMediator.getTrunkScene();
      
      //
      //-- cursor wait --
      //
      landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      appMediator.messageToStatusbar("loading...");
      
      //
      //-- Memory --
      //
      if (!MemoryUtil.hasEnoughMemory())
      {
        for (int i=0; i<gc6Mediator1.length; i++)
        {
          gc6Mediator1[i].freeMemory();
        }
      }

      //
      // -- draw --
      //
      for (int i=0; i<gc6Mediator1.length; i++)
      {
        gc6Mediator1[i].processDisplay0(referencePoint);
      }
      appMediator.updateMemoryStatus();
    }
    catch (OutOfMemoryError e)
    {
      ErrorLog.println("GC6Mediator0::processDisplay1 OutOfMemoryError");
      for (int i=0; i<gc6Mediator1.length; i++)
      {
        gc6Mediator1[i].freeMemory();
      }
    }
    finally
    {
      //
      //-- cursor default --
      //
      appMediator.getLandFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      
      // Cleared in finally so that a failed pass does not block later display requests.
      loading = false;
    }
  }

  
  //
  //-- LOD詳細度を設定 --
  //
  public void setLodDetail(int lodValueIn, int lodMinimumIn, int lodMaximumIn)
  {
    // Stored so that entries added later through addGc6Mediator1 receive the same settings.
    lodValue = lodValueIn;
    lodMinimum = lodMinimumIn;
    lodMaximum = lodMaximumIn;
    
    if (gc6Mediator1 != null)
    {
      for (int i=0; i<gc6Mediator1.length; i++)
      {
        gc6Mediator1[i].setLodDetail(lodValueIn, lodMinimumIn, lodMaximumIn);
      }
    }

    appMediator.updateMemoryStatus();

    // In 3D the redraw runs on a background thread, so the second memory update can run before
    // that drawing finishes.
    if (appMediator.isView3D())
    {
      processDisplay0(appMediator.getReferencePoint(0));
    }
    else
    {
      appMediator.draw2D();
    }
    appMediator.updateMemoryStatus();
  }

  public boolean getAltitude(Point3d point3d, boolean err)
  {
    return false;
  }

  public int processSection(int gc6Index, double[] xp, double rot[], PolylineProcessable polylineProcessable)
  {
    return 0;
  }

  //
  //-- メモリの解放 --
  //
  public void freeMemory()
  {
    if (gc6Mediator1 != null)
    {
      for (int i=0; i<gc6Mediator1.length; i++)
      {
        gc6Mediator1[i].freeMemory();
      }
    }
  }
 
  //
  //-- 指定されたGC6ファイルの削除 --
  //
  public void deleteGc6Mediator1(String gc6FilePath)
  {
    // Finds the first entry whose node name equals the path exactly, tears it down against the
    // data tree model, and then rebuilds the array without it. For example, deleting B from [A, B,
    // C] leaves [A, C], and deleting the only entry sets the array to null. An unmatched path only
    // logs an error.
    if (gc6Mediator1 == null)
    {
      ErrorLog.println("GC6Mediator0::deleteGc6Mediator1 null gc6Mediator1");
      return;
    }
    
    int gc6Mediatpr1Index = -1;
    for (int i=0; i<gc6Mediator1.length; i++)
    {
      if (gc6Mediator1[i].getNodeName().compareTo(gc6FilePath) == 0)
      {
        DefaultTreeModel defaultTreeModel = appMediator.getDataManager().getDefaultTreeModel();
        gc6Mediator1[i].tearDown(defaultTreeModel);
        
        gc6Mediatpr1Index = i;
        break;
      }
    }

    //
    //-- 変数gc6Mediator1の詰め替え --
    //
    if (gc6Mediatpr1Index >= 0)
    {
      if (gc6Mediator1.length == 1)
      {
        gc6Mediator1 = null;
      }
      else
      {
        ArrayList<GC6Mediator1> tmpVector = new ArrayList<GC6Mediator1>(gc6Mediator1.length - 1);
        for (int i=0; i<gc6Mediator1.length; i++)
        {
          if (i != gc6Mediatpr1Index)
          {
            tmpVector.add(gc6Mediator1[i]);
          }
        }
        
        // toArray returns Object[], so System.arraycopy copies into a new GC6Mediator1 array,
        // checking each element's type as it copies.
        Object[] obj = tmpVector.toArray();
        gc6Mediator1 = new GC6Mediator1[obj.length];
        System.arraycopy(obj, 0, gc6Mediator1, 0, obj.length);
      }
    }
    else
    {
      ErrorLog.println("GC6Mediator0::deletegc6Mediator1 fail");
    }
  }
}
