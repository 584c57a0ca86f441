/*
 * Converts an elevation-grid XML file into a zipped GC5 output by triangulating points from up to
 * two grids that FGDDem2Mediator reads. processDialog must run first, because it creates the
 * dialog from which every later step reads paths, the coordinate system number, image settings and
 * texture priority. process01 opens both mediators and runs two passes. process10 walks map sheets
 * to build the overall 3D extent and the confirmation shape and DXF data. process20 then splits
 * the area into GC5Creater1 parts, and process21 triangulates each part through process12 and
 * writes it into one ZIPMultiOutput. The field triangleSideMaxLength is shared state: each
 * process12 call overwrites it, and its latest value caps triangle side lengths and is passed to
 * the GC5 creators.
 */
package ixdefen.main.fgd;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.gc5.GC5FileFilter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.zip.ZIPMultiOutput;
import ixdefen.file.zip.ZIPUtil;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipRect;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.gc5.GC5Creater0;
import ixdefen.main.gc5.GC5Creater1;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Runs as a menu action through WelraTroAction and, as a PolylineProcessable, also collects
 * received polylines so they can become a section shapefile record.
 */
public class FGDDem2XyGc5Action
  extends WelraTroAction
  implements PolylineProcessable
{
  private static final long serialVersionUID = 1L;
  public static final String MENU_NAME_0 = "基盤地図情報の数値標高モデルからGC5作成";
  public static final String MENU_NAME_1 = "XMLをGC5ファイル(XY)へ変換";
  /**
   * Margin added on every side of a sheet or part rectangle before grid points are gathered;
   * process11 and process12 write the same 50.0 as a literal, so a change here must be made there
   * too.
   */
  private static final double EXPAND_SHEET = 50.0D;
  /**
   * Amount added to the grid diagonal to form triangleSideMaxLength; process12 writes it as the
   * literal 1.0.
   */
  private static final double EXPAND_DIAGONAL = 1.0D;
  private static final int POINT_PER_TILE = 30;
  private static final int TRIANGLE_PER_TILE = 30;
  /**
   * Rounding unit applied to point coordinates before triangulation, written as 1.0E-003 in
   * process12.
   */
  private static final double DECIMAL_PLACE = 1.0E-003D;
  private static final double ROUND_UNIT_10M = 10.0D;
  /**
   * Starting GC5 grid size, the 5.0 assigned in process20 unless texture priority replaces it with
   * the pixel width.
   */
  private static final double GC5_GRID_SIZE_5M = 5.0D;
  private static final int DECIMAL_PLACE_3 = 3;
  private String menuName;
  /**
   * Polylines received through addPolyline, which addRecordSection turns into one shapefile
   * record.
   */
  private ArrayList arrayListPolyline3d;
  /**
   * Set by every process12 call to a grid diagonal plus 1, then used to drop long triangles,
   * reported, and passed to GC5Creater0 and step2CreateTin0.
   */
  private double triangleSideMaxLength;
  /**
   * Created lazily by processDialog and reused afterwards; the processing steps read their
   * settings from it, so it must exist before process00 runs.
   */
  private FGDDem2XyGc5Dialog fgdDem2XyGc5Dialog;

  public FGDDem2XyGc5Action(String menuName, AppMediator mediator)
  {
    super(menuName, mediator);
    this.menuName = menuName;
  }

  @Override
  public boolean processDialog()
  {
    // Resets progress state before a run; hasLicense is forced to true and is later passed on to
    // step2CreateTin0.
    super.measureInitialize();
    this.hasLicense = true;
    LandFrame landFrame = this.appMediator.getLandFrame();
    // The dialog is built, packed and centred only once; later runs only reinitialize it so that
    // its fields are reset.
    if (this.fgdDem2XyGc5Dialog == null)
    {
      this.fgdDem2XyGc5Dialog = new FGDDem2XyGc5Dialog(this.menuName, this.appMediator);
      this.fgdDem2XyGc5Dialog.initialize();
      this.fgdDem2XyGc5Dialog.pack();
      this.fgdDem2XyGc5Dialog.setLocationToCenter(landFrame);
    }
    else
    {
      this.fgdDem2XyGc5Dialog.initialize();
    }
    this.fgdDem2XyGc5Dialog.setVisible(true);
    // A cancelled dialog returns false, so processing does not start.
    boolean ok = this.fgdDem2XyGc5Dialog.isOK();
    if (!ok)
      return false;
    return true;
  }

  @Override
  public boolean process00(CheckInfo info, CheckInfo confirmInfo, Rect3d rect3d)
  {
    // Always reports true, even when process01 stops early on a warning or a cancel.
    process01(info, confirmInfo, rect3d);
    return true;
  }

  private void process01(CheckInfo info, CheckInfo confirmInfo, Rect3d rect3d)
  {
    String saveGc5 = this.fgdDem2XyGc5Dialog.getSaveGc5();
    // A missing or empty output path ends the run after a warning, before any mediator is created.
    if ((saveGc5 == null) || (saveGc5.length() == 0))
    {
      this.landReport.report(Reportable.WARNING, "GC5(*.0000.gc5)\u51FA\u529B\u30D5\u30A1\u30A4\u30EB\u304C\u5165\u529B\u3055\u308C\u3066\u3044\u307E\u305B\u3093");
      return;
    }
    // The GC5 extension is appended only when it does not occur anywhere in the name.
    if (saveGc5.indexOf(GC5FileFilter.EXTENSION_GC5) < 0)
      saveGc5 += GC5FileFilter.EXTENSION_GC5;
    File saveFile = new File(saveGc5);
    String openXml = this.fgdDem2XyGc5Dialog.getOpenXml();
    File xmlFile = new File(openXml);
    // Both mediators read the same XML file and output folder and differ only in the second
    // initialize flag; a mediator whose initialize fails is set to null, and each later step
    // allows for either one being absent.
    FGDDem2Mediator firstMediator = new FGDDem2Mediator(this.appMediator);
    FGDDem2Mediator secondMediator = new FGDDem2Mediator(this.appMediator);
    File outputFolder = saveFile.getParentFile();
    if (!firstMediator.initialize(xmlFile, false, false, outputFolder, this.menuName, false, this.monitorMulti))
      firstMediator = null;
    if (!secondMediator.initialize(xmlFile, true, false, outputFolder, this.menuName, false, this.monitorMulti))
      secondMediator = null;
    this.monitorMulti.changeMeasureable(this);
    if ((firstMediator == null) && (secondMediator == null))
    {
      this.appMediator.showWarningDialog(this.menuName, "5mメッシュ(標高)・10mメッシュ(標高)のどちらもありませんでした");
      return;
    }
    try
    {
      // process10 grows rect3d in place; process20 receives a clone of it for the whole.box entry.
      process10(outputFolder, firstMediator, secondMediator, rect3d);
      if (this.measureCanceled)
        return;
      process20(firstMediator, secondMediator, (Rect3d)rect3d.clone(), saveFile, info, confirmInfo);
    }
    finally
    {
      // The finally block tears down whichever mediators were opened, including after a cancel or
      // an exception.
      if (firstMediator != null)
      {
        firstMediator.tearDown();
        firstMediator = null;
      }
      if (secondMediator != null)
      {
        secondMediator.tearDown();
        secondMediator = null;
      }
    }
  }

  private void process10(File folder, FGDDem2Mediator firstMediator, FGDDem2Mediator secondMediator, Rect3d wholeRect3d)
  {
    // First pass: only extents are gathered here, because process12 is reached with createTin
    // false.
    int coordSystemNumber = this.fgdDem2XyGc5Dialog.getCoordSystemNumber();
    Rect2d firstRect = firstMediator != null ? firstMediator.getRect2dXY(coordSystemNumber) : null;
    Rect2d secondRect = secondMediator != null ? secondMediator.getRect2dXY(coordSystemNumber) : null;
    if ((firstRect == null) && (secondRect == null))
      return;
    Rect2d wholeRect = new Rect2d();
    wholeRect.expand(firstRect);
    wholeRect.expand(secondRect);
    ArrayList sheetNames = new ArrayList(1000);
    ArrayList sheetRects = new ArrayList(1000);
    // SheetUtil fills the parallel lists sheetNames and sheetRects and returns their count, so the
    // same index i links a name to its rectangle.
    int sheetCount = SheetUtil.calcSheetRect(coordSystemNumber, 2500, false, false, wholeRect.minX, wholeRect.minY, wholeRect.maxX, wholeRect.maxY, sheetNames, sheetRects, this.landReport);
    if (sheetCount == 0)
    {
      Chk.wrt("FGDDem2XyGc5Action::process01 zero size");
      return;
    }
    // The confirmation shape and DXF data get one entry for each sheet that produced a valid
    // extent.
    SHPData shpData = FGDDem2Util.createShpDataConfirm(folder);
    DXFData dxfData = FGDDem2Util.createDxfDataConfirm(folder);
    SHPData sectionData = null;
    // Progress runs from 0 to sheetCount - 1, while measureString0 shows a 1-based position; for
    // example, the third of 12 sheets shows 3/12.
    this.measureCountAll = sheetCount;
    for (int i = 0; i < sheetCount; i++)
    {
      String sheetName = (String)sheetNames.get(i);
      Rect2d sheetRect = (Rect2d)sheetRects.get(i);
      Rect3d sheetRect3d = new Rect3d();
      this.measureString0 = ("TINファイル作成 " + (i + 1) + "/" + sheetCount + " " + sheetName);
      this.measureCountCurrent = i;
      process11(sheetName, sheetRect, firstMediator, secondMediator, folder, sectionData, sheetRect3d);
      // A sheet with no grid points leaves sheetRect3d invalid and is added neither to the whole
      // extent nor to the confirmation data.
      if (sheetRect3d.isValid())
      {
        wholeRect3d.expand(sheetRect3d);
        FGDDem2Util.addConfirmToData(sheetName, sheetRect, sheetRect3d, shpData, dxfData, coordSystemNumber, null, this.landReport);
      }
      // Cancellation is checked after each sheet, so the current sheet always completes.
      if (this.measureCanceled)
        return;
    }
  }

  private int process11(String sheetName, Rect2d sheetRect, FGDDem2Mediator firstMediator, FGDDem2Mediator secondMediator, File folder, SHPData sectionData, Rect3d sheetRect3d)
  {
    new Rect2d(sheetRect.minX - 50.0D, sheetRect.minY - 50.0D, sheetRect.maxX + 50.0D, sheetRect.maxY + 50.0D);
    // With createTin false, process12 only fills sheetRect3d and updates triangleSideMaxLength
    // here.
    TriPointTile triPointTile = process12(false, sheetName, sheetRect, firstMediator, secondMediator, sheetRect3d);
    if (triPointTile == null)
      return 0;
    return 0;
  }

  // Collects the grid points around the rectangle, updates the extent and the maximum
  // triangle side length, and, when createTin is set, builds a TIN clipped to the rectangle.
  private TriPointTile process12(boolean createTin, String sheetName, Rect2d rect, FGDDem2Mediator firstMediator, FGDDem2Mediator secondMediator, Rect3d rect3d)
  {
    // Points are taken from a rectangle 50 units larger on each side, so triangles near the edge
    // have neighbours; clipping later cuts them back to rect.
    Rect2d expandedRect = new Rect2d(rect.minX - 50.0D, rect.minY - 50.0D, rect.maxX + 50.0D, rect.maxY + 50.0D);
    int coordSystemNumber = this.fgdDem2XyGc5Dialog.getCoordSystemNumber();
    // Each mediator supplies only the grid covering expandedRect; when both grids yield nothing at
    // any stage, null is returned.
    RectGridBL firstGrid = firstMediator != null ? firstMediator.getRectGridBL(coordSystemNumber, expandedRect) : null;
    RectGridBL secondGrid = secondMediator != null ? secondMediator.getRectGridBL(coordSystemNumber, expandedRect) : null;
    if ((firstGrid == null) && (secondGrid == null))
      return null;
    Rect2d firstGridRect = firstGrid != null ? firstGrid.getRect2dXY(coordSystemNumber) : null;
    Rect2d secondGridRect = secondGrid != null ? secondGrid.getRect2dXY(coordSystemNumber) : null;
    if ((firstGridRect == null) && (secondGridRect == null))
      return null;
    Point3s[] firstPoints = firstGrid != null ? firstGrid.getPoint3sXY(coordSystemNumber, expandedRect, true, false) : null;
    Point3s[] secondPoints = secondGrid != null ? secondGrid.getPoint3sXY(coordSystemNumber, expandedRect, true, false) : null;
    if ((firstPoints == null) && (secondPoints == null))
      return null;
    // rect3d grows from the unclipped, unrounded points of both grids, so it includes the 50-unit
    // margin.
    if (firstPoints != null)
      rect3d.expand(firstPoints);
    if (secondPoints != null)
      rect3d.expand(secondPoints);
    // firstDiagonal is the search radius for the overlap test below; when only the first grid
    // exists, secondDiagonal falls back to it. A diagonal of 7.07, for example, gives a side limit
    // of 8.07.
    double firstDiagonal = firstGrid != null ? firstGrid.getDiagonalLength(coordSystemNumber) : 0.0D;
    double secondDiagonal = secondGrid != null ? secondGrid.getDiagonalLength(coordSystemNumber) : firstDiagonal;
    this.triangleSideMaxLength = (secondDiagonal + 1.0D);
    // The grids are torn down once their points and diagonals are taken; the point arrays stay in
    // use.
    if (firstGrid != null)
    {
      firstGrid.tearDown();
      firstGrid = null;
    }
    if (secondGrid != null)
    {
      secondGrid.tearDown();
      secondGrid = null;
    }
    // Callers that only want the extent stop here, after rect3d and triangleSideMaxLength have
    // been updated.
    if (!createTin)
      return null;
    // Coordinates of both grids are rounded in place to the 0.001 unit before the overlap checks
    // and triangulation.
    if (firstPoints != null)
      for (int j = 0; j < firstPoints.length; j++)
      {
        firstPoints[j].x = Geom1d.roundDecimal(firstPoints[j].x, 1.0E-003D);
        firstPoints[j].y = Geom1d.roundDecimal(firstPoints[j].y, 1.0E-003D);
        firstPoints[j].z = Geom1d.roundDecimal(firstPoints[j].z, 1.0E-003D);
      }
    if (secondPoints != null)
      for (int j = 0; j < secondPoints.length; j++)
      {
        secondPoints[j].x = Geom1d.roundDecimal(secondPoints[j].x, 1.0E-003D);
        secondPoints[j].y = Geom1d.roundDecimal(secondPoints[j].y, 1.0E-003D);
        secondPoints[j].z = Geom1d.roundDecimal(secondPoints[j].z, 1.0E-003D);
      }
    int firstCount = 0;
    if (firstPoints != null)
      firstCount += firstPoints.length;
    int secondCount = 0;
    if (secondPoints != null)
      secondCount += secondPoints.length;
    // PointChecker is sized for the points of both grids over expandedRect, with 30 as its
    // per-tile value.
    PointChecker pointChecker = new PointChecker(expandedRect, secondCount + firstCount, 30);
    if (firstPoints != null)
      for (int m = 0; m < firstPoints.length; m++)
        pointChecker.addPoint(firstPoints[m], firstPoints[m]);
    if (secondPoints != null)
    {
      // A second-grid point already surrounded by first-grid points is skipped
      ArrayList nearList = new ArrayList(100);
      int sameCount = 0;
      // A second-grid point is kept when there is no first grid, or when fewer than 3 first-grid
      // points lie within firstDiagonal of it in 2D; nearList is reused across calls, and
      // sameCount only feeds the debug line.
      for (int n = 0; n < secondPoints.length; n++)
        if ((firstPoints == null) || (pointChecker.listNearPoint2D(secondPoints[n].x, secondPoints[n].y, firstDiagonal, nearList) < 3))
          pointChecker.addPoint(secondPoints[n], secondPoints[n]);
        else
          sameCount++;
      Chk.wrt("FGDDem2XyGc5Action::process01 countSame " + sameCount);
    }
    ArrayList pointList = new ArrayList(480000);
    // Only stored points inside expandedRect are listed; fewer than 3 points cannot form a
    // triangle, so null is returned.
    int pointCount = pointChecker.listInRectangle(expandedRect.minX, expandedRect.minY, expandedRect.maxX, expandedRect.maxY, pointList);
    if (pointCount < 3)
      return null;
    // The untyped list is copied into a Point3s array because createPointTIN takes an array.
    Object[] pointObjects = pointList.toArray();
    Point3s[] points = new Point3s[pointObjects.length];
    System.arraycopy(pointObjects, 0, points, 0, pointObjects.length);
    // A null tile, a null triangle list and an empty one each end with a debug line and null, so
    // callers handle a single failure value.
    TriPointTile tinTile = TINUtil.createPointTIN(points, null);
    if (tinTile == null)
    {
      Chk.wrt("FGDDem2XyGc5Action::process12 null triPoint sheetName " + sheetName);
      return null;
    }
    ArrayList triPointList = tinTile.getTriPointList();
    if (triPointList == null)
    {
      Chk.wrt("FGDDem2XyGc5Action::process12 null arrayListTri sheetName " + sheetName);
      return null;
    }
    if (triPointList.isEmpty())
    {
      Chk.wrt("FGDDem2XyGc5Action::process12 empty arrayListTri sheetName " + sheetName);
      return null;
    }
    new Point3d();
    Object[] triPointObjects = triPointList.toArray();
    Rect3d tinRect3d = tinTile.getRect3d();
    Rect2d tinRect = new Rect2d(tinRect3d.minX, tinRect3d.minY, tinRect3d.maxX, tinRect3d.maxY);
    TriPointTile filteredTile = new TriPointTile(tinRect, triPointObjects.length, 30);
    // Triangles whose longest 2D side exceeds triangleSideMaxLength are dropped; with a limit of
    // 8.07, a triangle with a 20-unit side is skipped.
    for (int t = 0; t < triPointObjects.length; t++)
    {
      TriPoint triPoint = (TriPoint)triPointObjects[t];
      if (triPoint.getLengthMax2D() > this.triangleSideMaxLength)
        continue;
      filteredTile.addTriPoint(triPoint);
    }
    if (filteredTile.size() == 0)
      return null;
    // Clipping cuts the triangles back to the unexpanded rect, using RoundNumber(3, 3, 3) for the
    // new vertices, and its tile or null is returned.
    RoundNumber roundNumber = new RoundNumber(3, 3, 3);
    TriPointClipRect clipRect = new TriPointClipRect(rect.minX, rect.minY, rect.maxX, rect.maxY, filteredTile.size(), roundNumber);
    filteredTile.sendTriPointToProcessable(clipRect);
    TriPointTile clippedTile = clipRect.createTriPointTile();
    if (clippedTile == null)
      return null;
    return clippedTile;
  }

  private void process20(FGDDem2Mediator firstMediator, FGDDem2Mediator secondMediator, Rect3d wholeRect3d, File saveFile, CheckInfo info, CheckInfo confirmInfo)
  {
    // Second pass: the same union of grid rectangles, widened by expandRound with 10 on both axes,
    // is the area that GC5Creater0 divides into parts.
    int coordSystemNumber = this.fgdDem2XyGc5Dialog.getCoordSystemNumber();
    Rect2d firstRect = firstMediator != null ? firstMediator.getRect2dXY(coordSystemNumber) : null;
    Rect2d secondRect = secondMediator != null ? secondMediator.getRect2dXY(coordSystemNumber) : null;
    if ((firstRect == null) && (secondRect == null))
      return;
    Rect2d wholeRect = new Rect2d();
    wholeRect.expand(firstRect);
    wholeRect.expand(secondRect);
    Chk.wrt("FGDDem2XyGc5Action::process20 width = " + (wholeRect.maxX - wholeRect.minX) + " height=" + (wholeRect.maxY - wholeRect.minY));
    wholeRect.expandRound(10.0D, 10.0D);
    Chk.wrt("FGDDem2XyGc5Action::process20 rect2dWhole X " + wholeRect.minX + " " + wholeRect.maxX);
    Chk.wrt("FGDDem2XyGc5Action::process20 rect2dWhole Y " + wholeRect.minY + " " + wholeRect.maxY);
    Chk.wrt("FGDDem2XyGc5Action::process20 width = " + (wholeRect.maxX - wholeRect.minX) + " height=" + (wholeRect.maxY - wholeRect.minY));
    File[] imageFiles = null;
    String openTif = this.fgdDem2XyGc5Dialog.getOpenTif();
    // The image folder is optional, but when one is given it must exist, be listable and hold
    // files with the chosen extension; otherwise a warning is shown and no GC5 file is written.
    if ((openTif != null) && (openTif.length() > 0))
    {
      File imageFolder = new File(openTif);
      if (!imageFolder.exists())
      {
        this.appMediator.showWarningDialog("オルソ画像のフォルダ[" + imageFolder.getAbsolutePath() + "]がありません");
        return;
      }
      File[] folderFiles = imageFolder.listFiles();
      if (folderFiles == null)
      {
        this.appMediator.showWarningDialog("オルソ画像のフォルダ[" + imageFolder.getAbsolutePath() + "]がありません");
        return;
      }
      ArrayList imageList = new ArrayList(folderFiles.length);
      String imageFormat = this.fgdDem2XyGc5Dialog.getImageFormat();
      for (int j = 0; j < folderFiles.length; j++)
        if (StringUtil.isSameExtension(folderFiles[j].getName(), imageFormat))
          imageList.add(folderFiles[j]);
      if (imageList.isEmpty())
      {
        this.appMediator.showWarningDialog("オルソ画像のフォルダ[" + imageFolder.getAbsolutePath() + "]に." + imageFormat + "がありません");
        return;
      }
      Object[] imageObjects = imageList.toArray();
      imageFiles = new File[imageObjects.length];
      System.arraycopy(imageObjects, 0, imageFiles, 0, imageObjects.length);
    }
    // Without images, pixelWidth stays 0 and the grid size stays 5.
    double gridSize = 5.0D;
    double pixelWidth = 0.0D;
    if (imageFiles != null)
    {
      pixelWidth = TFWDataUtil.getWorldWidthForOnePixel(imageFiles, this.landReport);
      this.landReport.report(Reportable.REPORT, "オルソ画像の１ピクセルの幅 = " + pixelWidth + " メートル");
    }
    boolean texturePriority = this.fgdDem2XyGc5Dialog.isTexturePriority();
    if (texturePriority)
    {
      // Texture priority only applies when the pixel is less than half the grid size
      if ((pixelWidth <= 0.0D) || (gridSize <= 2.0D * pixelWidth))
      {
        texturePriority = false;
        this.landReport.report(Reportable.REPORT, "大ログの「テクスチャを優先してGC5を構成する」は無効です");
      }
      else
      {
        gridSize = pixelWidth;
      }
    }
    this.landReport.report(Reportable.REPORT, "三角ポリゴンの辺の最大長 = " + Fmt.fmt(this.triangleSideMaxLength, 3));
    // GC5Creater0 divides wholeRect into the parts returned by getGC5Creater1; gridSize,
    // pixelWidth and the side limit are fixed for all of them.
    GC5Creater0 creater0 = new GC5Creater0(false, gridSize, pixelWidth, wholeRect, true, this.triangleSideMaxLength, texturePriority);
    ZIPMultiOutput zipOutput = new ZIPMultiOutput(saveFile);
    // The version entry is written first, before any part entries.
    ZIPUtil.writeIntToMultiZip(0, "GC5/version.int", zipOutput, this.landReport);
    GC5Creater1[] creaters = creater0.getGC5Creater1();
    if (creaters == null)
      return;
    // Check and confirm counters restart for each run; process21 numbers its confirm entries from
    // consecutiveConfirm.
    this.consecutiveChecked = 0;
    this.consecutiveConfirm = 0;
    long startTime = System.currentTimeMillis();
    this.measureCountAll = creaters.length;
    for (int k = 0; k < creaters.length; k++)
    {
      String message = "GC5ファイル作成 " + (k + 1) + " / " + creaters.length;
      // Remaining time is estimated only after three parts, from the average over the k parts
      // already done: k = 4, 8000 ms elapsed and 10 parts give 8000 / 4 * 10 - 8000 = 12000 ms,
      // using integer division on long.
      if (k > 2)
      {
        long elapsed = System.currentTimeMillis() - startTime;
        long remaining = elapsed / k * creaters.length - elapsed;
        message = message + " 経過: " + Performance.getMessageTime2(elapsed);
        message = message + " 残り: " + Performance.getMessageTime2(remaining);
      }
      else
      {
        message = message + " 処理時間の計算の準備中";
      }
      this.measureCountCurrent = k;
      this.measureString0 = message;
      process21(firstMediator, secondMediator, imageFiles, creaters[k], gridSize, pixelWidth, texturePriority, zipOutput, info, confirmInfo);
      // Each creater is torn down after its part, and cancellation is checked only between parts.
      creaters[k].tearDown();
      if (this.measureCanceled)
        break;
    }
    // The overall extent from process10 is stored as whole.box after the parts, also after a
    // cancel, before the archive is closed.
    if ((zipOutput != null) && (wholeRect3d.isValid()))
      ZIPUtil.writeRect3dToMultiZip(wholeRect3d, "GC5/whole.box", zipOutput, this.landReport);
    zipOutput.close(this.landReport);
  }

  private void process21(FGDDem2Mediator firstMediator, FGDDem2Mediator secondMediator, File[] imageFiles, GC5Creater1 creater, double gridSize, double pixelWidth, boolean texturePriority, ZIPMultiOutput zipOutput, CheckInfo info, CheckInfo confirmInfo)
  {
    // The part is triangulated afresh from a copy of its rectangle; the new Rect3d throws its
    // extent away, and the call also resets triangleSideMaxLength.
    TriPointTile triPointTile = process12(true, "", (Rect2d)creater.getRect2dPart().clone(), firstMediator, secondMediator, new Rect3d());
    if (triPointTile == null)
    {
      Chk.wrt("FGDDem2XyGc5Action::process21 triPointTile is null");
      return;
    }
    Chk.wrt("FGDDem2XyGc5Action::process21 triPointTile size = " + triPointTile.size());
    if (this.measureCanceled)
      return;
    // A triangle is handed to the creater when its 2D bounding box meets the creater's expanded
    // rectangle rather than the part rectangle.
    Rect2d expandRect = creater.getRect2dExpand();
    Rect2d triRect = new Rect2d();
    TriPoint[] triPoints = triPointTile.getTriPointArray();
    int addedCount = 0;
    for (int j = 0; j < triPoints.length; j++)
    {
      triPoints[j].getRectangle2d(triRect);
      if (!triRect.isIntersect(expandRect))
        continue;
      creater.step1AddTriPoint(triPoints[j]);
      addedCount++;
    }
    Chk.wrt("FGDDem2XyGc5Action::process21 count = " + addedCount);
    if (this.measureCanceled)
      return;
    int countTriPoint = creater.getCountTriPoint();
    // When no triangles fall in range, the part produces no output.
    if (countTriPoint <= 0)
    {
      Chk.wrt("GC5CreateFromTinTxtAction::process21 no triPoint");
      return;
    }
    Chk.wrt("GC5CreateFromTinTxtAction::process21 countTriPoint = " + countTriPoint);
    // step2CreateTin0 builds the part and writes it into zipOutput; a confirm entry is added only
    // when it succeeds.
    if (creater.step2CreateTin0(gridSize, pixelWidth, texturePriority, this.triangleSideMaxLength, true, false, imageFiles, null, null, zipOutput, this.hasLicense, info, this.landReport))
    {
      int countDetermin = creater.getCountDetermin();
      Rect3d rect3dDetermin = creater.getRect3dDetermin();
      String fileName = creater.getFileName();
      // The entry needs a valid determined box and a non-null confirmInfo, and it holds the box
      // outline and the box centre; for example, minX 0 and maxX 10 give x = 5.
      if ((rect3dDetermin != null) && (rect3dDetermin.isValid()) && (confirmInfo != null))
      {
        Point3d center = new Point3d((rect3dDetermin.minX + rect3dDetermin.maxX) / 2.0D, (rect3dDetermin.minY + rect3dDetermin.maxY) / 2.0D, (rect3dDetermin.minZ + rect3dDetermin.maxZ) / 2.0D);
        Polyline3d box = rect3dDetermin.createPolyline3dBox1();
        this.consecutiveConfirm += 1;
        confirmInfo.addInfo(this.consecutiveConfirm, fileName + " ポリゴン数=" + Fmt.insertComma(countDetermin), box, center, box);
      }
    }
    // Garbage collection is requested after each part, because points and tiles are rebuilt for
    // every part.
    System.gc();
  }

  @Override
  public void addPolyline(Polyline3d polyline3d, Object object)
  {
    // Null polylines and polylines with fewer than 2 vertices are ignored.
    if ((polyline3d == null) || (polyline3d.size() < 2))
      return;
    this.arrayListPolyline3d.add(polyline3d);
  }

  /**
   * Builds an empty shapefile definition in folder with one character field of length 8 and no
   * decimals, which addRecordSection fills with a name.
   */
  private SHPData createShpDataSection(File folder)
  {
    int fieldCount = 1;
    String[] fieldNames = new String[fieldCount];
    char[] fieldTypes = new char[fieldCount];
    int[] fieldLengths = new int[fieldCount];
    int[] fieldDecimals = new int[fieldCount];
    int[] fieldValues1 = new int[fieldCount];
    int[] fieldValues2 = new int[fieldCount];
    int index = 0;
    fieldNames[index] = "図郭";
    fieldTypes[index] = 'C';
    fieldLengths[index] = 8;
    fieldDecimals[index] = 0;
    File shpFile = new File(folder, "断面線.shp");
    return new SHPData(13, shpFile.getName(), shpFile.getAbsolutePath(), fieldNames, fieldTypes, fieldLengths, fieldDecimals, fieldValues1, fieldValues2, null);
  }

  /**
   * Puts every collected polyline into one new record, sets its first attribute to name and adds
   * the record; nothing is added when there is no shapefile data or no polyline.
   */
  private void addRecordSection(String name, SHPData shpData)
  {
    if (shpData == null)
      return;
    if ((this.arrayListPolyline3d == null) || (this.arrayListPolyline3d.isEmpty()))
      return;
    Object[] polylineObjects = this.arrayListPolyline3d.toArray();
    SHPRecord record = shpData.createNewRecord();
    boolean flag = true;
    for (int i = 0; i < polylineObjects.length; i++)
    {
      Polyline3d polyline3d = (Polyline3d)polylineObjects[i];
      record.addElement(new SHPPolyline(polyline3d, flag, false, record));
    }
    record.setAttributeMisc(0, name, this.landReport);
    shpData.addRecord(record);
  }
}
