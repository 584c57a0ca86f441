/*
 * Reads a user-chosen DXF file, keeps its usable solids and, optionally, its hatches, and writes
 * them as polygons with LAYER and COLOR attributes to one shapefile. actionPerformed shows the
 * dialog on the calling thread, and then spawn runs process0 on a new thread. process0 puts a wait
 * cursor around process1, and process1 brackets process2 with report, status-bar and check-list
 * output. process2 reads the file, gathers solids and hatches, and saves them. The dialog field is
 * built once and reused, and its settings are read later on the worker thread. The consecutive
 * counter is reset on each run and numbers every check entry.
 */
package ixdefen.main.flood;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFHatch;
import ixdefen.file.dxf.DXFReader;
import ixdefen.file.dxf.DXFSolid;
import ixdefen.file.shp.SHPWriter;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * <P>
 * タイトル:   FloodDxf2ShpAction<BR>
 * 説明:  塗りつぶしＤＸＦファイルからシェープファイルを作成する<BR>
 * </P>
 *
 */
public class FloodDxf2ShpAction extends AbstractAction {

  private static final long serialVersionUID = 1L;

    /**
   * メニュー名
   */
  public static final String MENU_NAME_0 = "塗りつぶしDXF⇒シェープファイル";
  public static final String MENU_NAME_1 = "塗りつぶしDXFからシェープファイル";


  /**
   * application's mediator
   */
  private AppMediator appMediator;

  /**
   * menu name
   */
  private String menuName;

  /**
   * チェック情報の通し番号
   */
  private int consecutive;

  /**
   * Created on the first actionPerformed call and kept afterwards; process2 and saveShpFile read
   * the file names and options from it while the worker thread runs.
   */
  private FloodDxf2ShpDialog floodDxf2ShpDialog;




  /**
   * constructor
   */
  public FloodDxf2ShpAction(String menuName,
                            AppMediator appMediator) {

    // The action text gets a trailing ellipsis, while the menuName field keeps the bare name used
    // in report and warning messages.
    super(menuName+"...");

    this.menuName = menuName;
    this.appMediator = appMediator;

  }


  /**
   * 処理
   */
  public void actionPerformed(ActionEvent e) {

    LandFrame landFrame = appMediator.getLandFrame();

    // dialog instance
    if (floodDxf2ShpDialog == null) {

      // Only the first call builds, packs and centers the dialog; later calls just re-initialize
      // it, so it keeps its size and position.
      floodDxf2ShpDialog = new FloodDxf2ShpDialog(menuName, appMediator);
      floodDxf2ShpDialog.initialize();
      floodDxf2ShpDialog.pack();
      floodDxf2ShpDialog.setLocationToCenter(landFrame);
    }
    else {
      floodDxf2ShpDialog.initialize();
    }

    // dialog display and user input
    floodDxf2ShpDialog.setVisible(true);

    // Nothing is reported or started unless the dialog reports confirmation.
    if (floodDxf2ShpDialog.isOK() == false) return;


    // pop report
    appMediator.popReportPanel();

    appMediator.messageToStatusbar(null);

    spawn();
  }



  /**
   * (橋渡し)処理の実行
   */
  private void spawn() {

    Runnable r = new Runnable() {
      public void run() {
        process0();
      }
    };

    // The thread is neither stored nor joined, so each confirmed action starts its own independent
    // run.
    Thread t = new Thread(r);
    t.start();
  }


  /**
   * カーソルをsetするためだけの処理
   */
  private void process0() {

    LandFrame landFrame = appMediator.getLandFrame();

    // The previous cursor is saved so that the finally block can restore it whether process1
    // returns, runs out of memory or throws anything else.
    Cursor cursor0 = landFrame.getCursor();

    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    // process ----------------------------------------------------------------
    try {
      process1();
    }

    // error catch
    catch (OutOfMemoryError e) {

      e.printStackTrace();
      System.gc();

      // report message
      LandReport landReport = appMediator.getLandReport();

      landReport.report(Reportable.WARNING,
                        "メモリ不足のため" + this.menuName + "が実行できませんでした");
      landReport.report(Reportable.SEPARATOR,
                        null);

      // message dialog
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");

      return;
    }
    // --------------------------------------------------------------------------
    finally {

      landFrame.setCursor(cursor0);

    }

  }


  /**
   * 処理本体
   */
  private void process1() {

    Performance performance = new Performance();

    LandReport landReport = appMediator.getLandReport();

    landReport.report(Reportable.REPORT, this.menuName + "開始...");
    appMediator.messageToStatusbar(this.menuName + "開始...");

    CheckInfo checkInfo = new CheckInfo(1000);
    // Reset so that the check entries of this run are numbered from 1.
    consecutive = 0;
    process2(checkInfo);
    // Entries exist only when gatherHatch found open or zero-area hatch boundaries, so the check
    // panel pops up only in that case.
    if (checkInfo.size() > 0) {

      appMediator.setCheckInfoChecked(checkInfo, this.menuName);
      appMediator.popCoordListPanelChecked();
    }

    // display update
    appMediator.updateDraw();
    appMediator.draw2D();

    performance.report(landReport);

    // 終了メッセージ
    landReport.report(Reportable.REPORT, this.menuName + "終了");
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
    appMediator.messageToStatusbar(this.menuName + "終了");

    appMediator.showReportLastRow();

  }

  /**
   * 本処理
   */
  private void process2(CheckInfo checkInfo) {

    appMediator.getLandReport();

    // (1) DXFデータの作成
    String dxfName = StringUtil.
        appendExtension(floodDxf2ShpDialog.getDxfName(),
                        "dxf", true);
    // A null result means the read failed, and createDxfData has already shown a warning.
    DXFData dxfData_ = createDxfData(dxfName);
    if (dxfData_ == null) return;

    // (2) 塗りつぶしの取得
    DXFSolid[] dxfSolid_ = gatherSolid(dxfData_);

    // (3) ハッチの取得
    DXFHatch[] dxfHatch_ = null;
    // When the hatch option is off, dxfHatch_ stays null and only solids can be written.
    if (floodDxf2ShpDialog.isConvertHatch()) {
      dxfHatch_ = gatherHatch(dxfData_, checkInfo);
    }

    // Stops only when both kinds are missing; if just one is null, the other is still saved, even
    // though its gather method may already have shown a warning.
    if (dxfSolid_ == null && dxfHatch_ == null) return;

    // (4) シェープファイル保存
    String shpName = StringUtil.
        appendExtension(floodDxf2ShpDialog.getShpName(),
                        "shp", true);

    saveShpFile(dxfSolid_, dxfHatch_, shpName);

  }



  /**
   * ＤＸＦファイルの読込
   */
  private DXFData createDxfData(String fileName) {

    LandReport landReport = appMediator.getLandReport();
    /** MAIN FRAME */
    LandFrame landFrame = appMediator.getLandFrame();

    DXFData dxfData = null;


    try {
      // DXF READ
      DXFReader dxfReader = new DXFReader();
      // The monitor is attached to the reader before reading starts; the literal passed to the
      // read equals π/180.
      Monitor monitor = new Monitor(dxfReader, fileName);
      monitor.spawn(landFrame);

      landReport.report(Reportable.REPORT, fileName + " ...");
      dxfData = dxfReader.readDxfFileAscii(fileName, true,
                                           0.017453292519943295,
                                           null, landReport);
      // check
      if (dxfData == null) {
        appMediator.showWarningDialog(fileName + "のリードに失敗しました");
        return null;
      }
      else {
        landReport.report(Reportable.REPORT, fileName + "をリードしました");
      }

    }
    finally {

    }

    return dxfData;
  }


  /**
   * ＤＸＦファイルから塗りつぶしを収集する
   */
  private DXFSolid[] gatherSolid(DXFData dxfData) {

    // A null array means the file has no solids at all, which is reported separately from the case
    // where every solid is filtered out.
    DXFSolid[] dxfSolid = dxfData.getSolidArray();
    if (dxfSolid == null) {

      appMediator.showWarningDialog(this.menuName,
                                    dxfData.getFileName() + "には塗りつぶしが含まれていません");
      return null;
    }


    // list
    // 以下の塗りつぶしは対象外とする
    // 1.	平面面積がゼロ 2.	自己交差
    ArrayList<DXFSolid> list = new ArrayList<DXFSolid> (dxfSolid.length);

    for (int j = 0; j < dxfSolid.length; j++) {

      // 平面面積がゼロ
      if (dxfSolid[j].getArea2D() == 0d) {
        Chk.wrt("FloodDxf2ShpAction::gatherSolid zero 2D area 3D=" + dxfSolid[j].getArea3D()) ;
        continue;
      }

      // 自己交差
      if (dxfSolid[j].isSelfInterset()) {
        Chk.wrt("FloodDxf2ShpAction::gatherSolid self intersect");
        continue;
      }


      list.add(dxfSolid[j]);

    }

    // Every solid was rejected, so the caller gets null, just as when there were none.
    if (list.size() == 0) {

      appMediator.showWarningDialog(this.menuName,
                                    dxfData.getFileName() + "には面積がゼロでない塗りつぶしが含まれていません");
      return null;
    }

    // copy
    Object[] obj = list.toArray();
    DXFSolid[] dst = new DXFSolid[obj.length];
    System.arraycopy(obj, 0, dst, 0, obj.length);

    return dst;
  }


  /**
   * ＤＸＦファイルからハッチングを収集する
   */
  private DXFHatch[] gatherHatch(DXFData dxfData,
                                 CheckInfo checkInfo) {

    DXFHatch[] dxfHatch = dxfData.getHatchArray();
    if (dxfHatch == null) {

      appMediator.showWarningDialog(this.menuName,
                                    dxfData.getFileName() + "にはハッチングが含まれていません");
      return null;
    }


    // list
    ArrayList<DXFHatch>list = new ArrayList<DXFHatch> (dxfHatch.length);
    for (int j = 0; j < dxfHatch.length; j++) {

      Polyline3d[] polyline = dxfHatch[j].getPolyline3d();

      boolean ok = true;
      // The loop does not stop at the first bad boundary, so each failing boundary gets its own
      // numbered check entry; for example, a hatch with two open boundaries adds two entries and
      // is then dropped.
      for (int k = 0; k < polyline.length; k++) {

        // 開いているかをチェック
        if (polyline[k].isClosed() == false) {
          consecutive++;
          Point3d p3d = polyline[k].getFirstPoint();
          checkInfo.addInfo("(" + consecutive +" " +
                            dxfData.getFileName() + " 閉じていないハッチング " +
                            Fmt.getCoord(p3d, false),
                            polyline[k].clone(), p3d);
          ok = false;
          continue;
        }

        // 面積ゼロ
        if (polyline[k].getArea2D() == 0.0) {

          Chk.wrt("FloodDxf2ShpAction::gatherPolyline zero 2D area");
          consecutive++;
          Point3d p3d = polyline[k].getFirstPoint();
          checkInfo.addInfo("(" + consecutive +" " +
                            dxfData.getFileName() + " 面積がゼロのハッチング " +
                            Fmt.getCoord(p3d, false),
                            polyline[k].clone(), p3d);
          ok = false;
          continue;
        }
      }

      // A hatch is kept only when every one of its boundaries is closed and has a nonzero area.
      if (ok == true) {

        list.add(dxfHatch[j]);
      }
    }

    if (list.size() == 0) {

      appMediator.showWarningDialog(this.menuName,
                                    dxfData.getFileName() + "には閉じたハッチングが含まれていません");
      return null;
    }

    // copy
    Object[] obj = list.toArray();
    DXFHatch[] dst = new DXFHatch[obj.length];
    System.arraycopy(obj, 0, dst, 0, obj.length);

    return dst;
  }


  /**
   * シェープファイル保存
   */
  private void saveShpFile(DXFSolid[] dxfSolid,
                           DXFHatch[] dxfHatch,
                           String fileName) {

    LandReport landReport = appMediator.getLandReport();

    // The envelope grows with every solid and every hatch boundary and becomes the bounding box
    // given to SHPWriter.
    Rect2d evp = new Rect2d();
    int count = 0;
    // Starts at 1 so the LAYER field has a width of at least 1 even when all layer names are
    // empty; widths are byte counts in the platform charset, so a three-character Japanese name
    // counts 6 bytes in Shift_JIS or 9 in UTF-8.
    int maxLayerLength = 1;

    if (dxfSolid != null) {

      // count adds one record per solid and one per hatch.
      count += dxfSolid.length;
      for (int j = 0; j < dxfSolid.length; j++) {

        dxfSolid[j].expandRectangle(evp);

        byte[]  layerName = dxfSolid[j].getLayerName().getBytes();

        if (layerName.length > maxLayerLength) {

          maxLayerLength = layerName.length;
        }
      }

    }

    if (dxfHatch != null) {

      count += dxfHatch.length;
      for (int k = 0; k < dxfHatch.length; k++) {

        Polyline3d[] polyline3d = dxfHatch[k].getPolyline3d();

        for (int l = 0; l < polyline3d.length; l++) {

          evp.expand(polyline3d[l]);
        }

        byte[] layerName = dxfHatch[k].getLayerName().getBytes();
        if (layerName.length > maxLayerLength) {

          maxLayerLength = layerName.length;
        }

      }

    }


    // 属性値作成
    int[] flds = new int[2];
    flds[0] = 0; // LAYER
    flds[1] = 1; // COLOR
    String[] fldNames =  new String[2];
    fldNames[0] = "LAYER";
    fldNames[1] = "COLOR";
    int[] fldLengths =  new int[2];
    fldLengths[0] = maxLayerLength;
    // The COLOR field is three characters wide, enough for color numbers up to 999.
    fldLengths[1] = 3;

    SHPWriter shpWriter = new SHPWriter(evp.minX, evp.minY,
                                        evp.maxX, evp.maxY,
                                        flds, fldNames, fldLengths,
                                        null, null, null,
                                        0, count);

    if (dxfSolid != null) {

      // These five-slot buffers are reused for every solid; the fifth slot holds the closing point
      // of a quadrilateral.
      double[] x = new double [5];
      double[] y = new double [5];

      // ---------------------------------------
      // loop solid
      // ---------------------------------------
      for (int j = 0; j < dxfSolid.length; j++) {

        // 色
        int colorNumber = dxfSolid[j].getColorNumber();
        // The DXF values 0 (BYBLOCK) and 256 (BYLAYER) are replaced by the color of the entity's
        // layer.
        if (colorNumber == 0 || colorNumber == 256) {
          colorNumber = dxfSolid[j].getDxfLayer().getColorNumber(); // レイヤーの色
        }

        // 属性値
        Object[] attr = new Object[2];
        attr[0] = dxfSolid[j].getLayerName();
        attr[1] = new Integer(colorNumber);

        // ポリゴン追加
        for (int i = 0; i < 4; i++) {
          x[i] = dxfSolid[j].getX(i, false);
          y[i] = dxfSolid[j].getY(i, false);
        }
        int n = 5;

        // Equal third and fourth corners mean a triangle, so slot 3 is overwritten with the first
        // corner and n is 4; for example, (0,0),(1,0),(0,1),(0,1) becomes the ring
        // (0,0),(1,0),(0,1),(0,0). Otherwise slot 4 closes the quadrilateral and n is 5.
        if (x[2] == x[3] && y[2] == y[3]) { // edge or triangle

          n = 4;
          x[3] = x[0];
          y[3] = y[0];
        }
        else {

          n = 5;
          x[4] = x[0];
          y[4] = y[0];
        }

        // A positive area is reversed so that every solid ring is written with the negative,
        // clockwise sign, the same sign the hatch branch treats as clockwise.
        double area = Geom2d.getArea(n, x, y);
        if (area > 0.0) {
          Geom2d.reverse(n, x, y);
        }

        shpWriter.addPolygon(n, x, y, attr);


      }
    }


    if (dxfHatch != null) {

      boolean noHole = floodDxf2ShpDialog.isNoHole();
      int hole = 0;

      // ---------------------------------------
      // loop hatch
      // ---------------------------------------
      for (int j = 0; j < dxfHatch.length; j++) {

        // 色
        int colorNumber = dxfHatch[j].getColorNumber();
        if (colorNumber == 0 || colorNumber == 256) {
          colorNumber = dxfHatch[j].getDxfLayer().getColorNumber(); // レイヤーの色
        }

        // 属性値
        Object[] attr = new Object[2];
        attr[0] = dxfHatch[j].getLayerName();
        attr[1] = new Integer(colorNumber);

        Polyline3d[] polyline3d = dxfHatch[j].getPolyline3d();


        // 穴を作らず、各境界を時計回りの個別のポリゴンとして出力する
        if (noHole == true) {

          for (int k = 0; k < polyline3d.length; k++) {
            if (polyline3d[k].getArea2D() < 0.0) { // 時計回り

              shpWriter.addPolygon(polyline3d[k].size(),
                  polyline3d[k].getX(), polyline3d[k].getY(),
                  attr);
            }
            else { // 反時計周り

              Polyline3d polyline = (Polyline3d)polyline3d[k].clone();
              polyline.reverse();

              shpWriter.addPolygon(polyline.size(),
                  polyline.getX(), polyline.getY(),
                  attr);
            }
          }
        }
        else { // 穴そのままの場合

          // All boundaries of one hatch go into a single record, and each is reversed. After
          // reversal, a boundary with area >= 0 is counted as a hole; for example, an outer
          // counter-clockwise ring with one clockwise inner ring gives one clockwise outer ring,
          // one counter-clockwise ring and hole = 1.
          Polyline2d[] polyline2d = new Polyline2d[polyline3d.length];
          for (int k = 0; k < polyline3d.length; k++) {

            polyline2d[k] = new Polyline2d(polyline3d[k].size(),
                                           polyline3d[k].getX(), polyline3d[k].getY());
            polyline2d[k].reverse(); // ＳＨＰ用

            if (polyline2d[k].getArea() >= 0.0) {
              hole++;
            }
          }

          shpWriter.addPoly(polyline2d, attr);
        }

      }

      // The hole total covers all hatches and stays 0 when the no-hole option is on.
      Chk.wrt("FloodDxf2ShpAction::saveShpFile inner count=" + hole);

    }

    // write
    if (shpWriter.writeShpPoly(false, fileName, null,
                               landReport, null) == false) return;

  }
}
