/*
 * Lets the user pick DXF files or folders through a file chooser or by drag-and-drop, then reads
 * each chosen file into a DXFData, optionally rescales, recolors and converts its coordinates,
 * builds a 3D scene group for it and registers it with the AppMediator. processDialog or
 * processDialogForBatch must run before process00, because they create the chooser whose selection
 * process1 reads. process1 walks that selection, recursing into folders with process2 and reading
 * each file through process3, which calls the static process4 and process5 with options taken from
 * the accessory panel or fixed defaults. The static isCanceled flag is shared by every instance:
 * process4 sets it when the reader reports a cancel, and the loops in process1 and process2 stop
 * on it. After reading, the 2D area, reference coordinates and 2D map panels are refreshed and the
 * count of files read is reported.
 */
package ixdefen.main.dxf;

import java.awt.Color;
import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFReader;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DXFLoader;
import ixdefen.j3d.loader.DXFScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Coordinate;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Each instance is bound to one menu name, whose menu type picks the number passed to
 * updateCurrentDirectory and setDirectory and decides how the reference coordinate is set after
 * the first load.
 */
public class DXFReadAction extends WelraTroAction
{
  private static final long serialVersionUID = 1L;

  /**
   * The constructor matches menu names against these constants exactly with compareTo, so any
   * other spelling or extra whitespace leaves the menu type unmatched.
   */
  public static final String MENU_NAME_OPEN   = "開く DXF";
  public static final String MENU_NAME_OPEN_1 = "開く DXF 1";
  public static final String MENU_NAME_OPEN_2 = "開く DXF 2";
  public static final String MENU_NAME_OPEN_3 = "開く DXF 3";
  /**
   * Both the Japanese and English reference names map to the same MENU_TYPE_REFER value.
   */
  public static final String MENU_NAME_REFER_J = "参照 DXF";
  public static final String MENU_NAME_REFER_E = "Ref DXF";

  public static final int MENU_TYPE_OPEN   = 0;
  public static final int MENU_TYPE_OPEN_1 = 1;
  public static final int MENU_TYPE_OPEN_2 = 2;
  public static final int MENU_TYPE_OPEN_3 = 3;
  /**
   * The type constants are only compared for equality, so the gap between 3 and 9 has no effect.
   */
  public static final int MENU_TYPE_REFER  = 9;

  /**
   * An unmatched menu name is only logged, so this field keeps its default of 0, which equals
   * MENU_TYPE_OPEN.
   */
  private int menuType;

  /**
   * Created lazily on the first dialog and then reused, so the chosen folder and selection carry
   * over to later dialogs. process1 reads its selected files.
   */
  private JFileChooser jFileChooser;
  /**
   * Stays null unless the option key type is in the list in processDialog or processDialogForBatch
   * has run. process3 then falls back to fixed default options.
   */
  private DXFReadPanel dxfReadPanel;

  /**
   * Static, so a cancel seen by the static process4 is visible to whichever instance is walking
   * the selection.
   */
  private static boolean isCanceled = false;

  public DXFReadAction(String menuName, AppMediator appMediator)
  {
    super(menuName, appMediator);
    if      (menuName.compareTo(MENU_NAME_OPEN  ) == 0) this.menuType = MENU_TYPE_OPEN;
    else if (menuName.compareTo(MENU_NAME_OPEN_1) == 0) this.menuType = MENU_TYPE_OPEN_1;
    else if (menuName.compareTo(MENU_NAME_OPEN_2) == 0) this.menuType = MENU_TYPE_OPEN_2;
    else if (menuName.compareTo(MENU_NAME_OPEN_3) == 0) this.menuType = MENU_TYPE_OPEN_3;
    else if (menuName.compareTo(MENU_NAME_REFER_J)== 0) this.menuType = MENU_TYPE_REFER;
    else if (menuName.compareTo(MENU_NAME_REFER_E)== 0) this.menuType = MENU_TYPE_REFER;
    else ErrorLog.println("DXFReadAction::DXFReadAction menuName=[" + menuName + "]");
  }

  private void processCheckLicense()
  {
  }

  @Override
  public boolean processDialog()
  {
    return processDialog(null);
  }

  @Override
  public boolean processDialog(DragAndDropInfo dragAndDropInfo)
  {
    super.measureInitialize();
    this.processCheckLicense();
    // Cleared before each dialog so that a cancel from an earlier run does not stop the next walk.
    DXFReadAction.isCanceled = false;
    LandFrame landFrame = this.appMediator.getLandFrame();
    LandReport landReport = this.appMediator.getLandReport();
    landReport.report(Reportable.REPORT, this.menuName);
    if (Lang.isJapanese())
    {
      landReport.report(Reportable.REPORT, "DXFファイルの.dxfあるいはフォルダを選択してください");
      landReport.report(Reportable.REPORT, "フォルダの選択は、フォルダ階層の全ての.dxfファイル選択となります");
    }
    this.appMediator.popReportPanel();
    // Chooser setup runs only on the first call. Later dialogs reuse the same chooser, accessory
    // panel and starting directory.
    if (this.jFileChooser == null)
    {
      this.jFileChooser = new JFileChooser();
      this.jFileChooser.setDialogTitle(this.menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
      this.jFileChooser.setMultiSelectionEnabled(true);
      this.jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      this.jFileChooser.setFileFilter(new DXFFileFilter());
      SwingUtil.increaseFileChooserHeight(this.jFileChooser);
      // The settings panel is attached only for these option key types. On tablets it is wrapped
      // in AccessoryPanelForTablet before being set as the accessory.
      switch (AppOpt.getOptKeyType())
      {
        case 2 : case 3 : case 5 : case 14: case 15:
        case 16: case 19: case 20: case 25: case 38:
        case 39: case 44: case 45: case 64:
          String className = Util.getClassName();
          this.dxfReadPanel = new DXFReadPanel(this.menuName, className, null, this.jFileChooser, this.appMediator);
          if (RunEnvironment.isTablet())
            this.jFileChooser.setAccessory(new AccessoryPanelForTablet(this.jFileChooser, this.dxfReadPanel));
          else this.jFileChooser.setAccessory(this.dxfReadPanel);
          break;
      }

      // OPEN and REFER both use 190, so they share the same starting directory, while OPEN_1 to
      // OPEN_3 each use their own number.
      switch (this.menuType)
      {
        case MENU_TYPE_OPEN  : this.appMediator.updateCurrentDirectory(this.jFileChooser, 190); break;
        case MENU_TYPE_OPEN_1: this.appMediator.updateCurrentDirectory(this.jFileChooser, 191); break;
        case MENU_TYPE_OPEN_2: this.appMediator.updateCurrentDirectory(this.jFileChooser, 192); break;
        case MENU_TYPE_OPEN_3: this.appMediator.updateCurrentDirectory(this.jFileChooser, 193); break;
        case MENU_TYPE_REFER : this.appMediator.updateCurrentDirectory(this.jFileChooser, 190); break;
      }
    }
    // Dropped files preselect the chooser, using the parent of the first file as the current
    // directory. The dialog is still shown, so the user must approve the drop.
    if (dragAndDropInfo != null)
    {
      File[] files = dragAndDropInfo.getSelectedFile();
      if ((files != null) && (files.length > 0))
      {
        this.jFileChooser.setCurrentDirectory(files[0].getParentFile());
        this.jFileChooser.setSelectedFiles(files);
      }
    }
    // Cancel or closing the dialog returns false. So do an empty selection and panel settings that
    // fail checkValid.
    if (this.jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) return false;
    File selectedFile = this.jFileChooser.getSelectedFile();
    if (selectedFile == null) return false;
    if (this.dxfReadPanel != null)
    {
      // Because of the early return, updateIni runs only for settings that pass checkValid.
      if (!this.dxfReadPanel.checkValid()) return false;
      this.dxfReadPanel.updateIni(false, null);
    }
    // Only MENU_TYPE_OPEN passes a null extension to setDirectory; all other types pass "dxf".
    switch (this.menuType)
    {
      case MENU_TYPE_OPEN  : this.appMediator.setDirectory(selectedFile, 190, null   ); break;
      case MENU_TYPE_OPEN_1: this.appMediator.setDirectory(selectedFile, 191, "dxf"); break;
      case MENU_TYPE_OPEN_2: this.appMediator.setDirectory(selectedFile, 192, "dxf"); break;
      case MENU_TYPE_OPEN_3: this.appMediator.setDirectory(selectedFile, 193, "dxf"); break;
      case MENU_TYPE_REFER : this.appMediator.setDirectory(selectedFile, 190, "dxf"); break;
    }
    return true;
  }

  /**
   * Prepares the chooser and settings panel without showing a dialog. Unlike processDialog, it
   * creates the panel whatever the option key type and hands it workDir. updateEnabled runs on
   * every call, even when the panel already existed.
   */
  public void processDialogForBatch(File workDir, Reportable reportable)
  {
    this.processCheckLicense();

    if (this.jFileChooser == null)
    {
      this.jFileChooser = new JFileChooser();
      this.jFileChooser.setDialogTitle(this.menuName);
      this.jFileChooser.setMultiSelectionEnabled(true);
      this.jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      this.jFileChooser.setFileFilter(new DXFFileFilter());
      SwingUtil.increaseFileChooserHeight(this.jFileChooser);
    }
    if (this.dxfReadPanel == null)
    {
      String className = Util.getClassName();
      this.dxfReadPanel = new DXFReadPanel(this.menuName, className, workDir, this.jFileChooser, this.appMediator);
      if (RunEnvironment.isTablet())
        this.jFileChooser.setAccessory(new AccessoryPanelForTablet(this.jFileChooser, this.dxfReadPanel));
      else this.jFileChooser.setAccessory(this.dxfReadPanel);
    }
    this.dxfReadPanel.updateEnabled();
  }

  /**
   * process01 does not use the arguments. The result is true whether or not any file was read, and
   * success or failure is reported through LandReport instead.
   */
  @Override
  public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect3d)
  {
    this.process01(checkInfo1, checkInfo2, rect3d);
    return true;
  }

 private void process01(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect3d)
 {
    this.process1();
 }

  private void process1()
  {
    LandReport landReport = this.appMediator.getLandReport();
    Rect3d totalDataBox = this.appMediator.getTotalDataBox();
    // A null total box means no data has been loaded yet. Only in that case is the reference
    // coordinate moved to the scene center further down.
    boolean noTotalBoxBase = (totalDataBox == null); //最初のDXF読み込み
    int count = 0;
    File[] files = this.jFileChooser.getSelectedFiles();
    // Directories are walked recursively. A file chosen directly is read whatever its extension,
    // because only process2 filters by the dxf extension. The cancel check runs after each entry,
    // so the current entry always finishes.
    for (int i = 0; i < files.length; i++)
    {
      if (files[i].isDirectory())
      {
        count += this.process2(files[i]);
      }
      else if (files[i].isFile())
      {
        if (this.process3(files[i])) count++;
      }
      else ErrorLog.println("DXFReadAction::process1 unknown file " + files[i].getAbsolutePath());
      if (DXFReadAction.isCanceled)
      {
        this.measureCanceled = true;
        break;
      }
    }
    // draw2D runs only when update2DArea returns false.
    boolean update2dArea = !this.appMediator.update2DArea(noTotalBoxBase);
    if (update2dArea) this.appMediator.draw2D();
    // On the first load, and for every menu type, the center of the trunk scene becomes reference
    // coordinate 0 when the scene and its center exist.
    if (noTotalBoxBase)
    {
      TrunkScene trunkScene = this.appMediator.getTrunkScene();
      if (trunkScene != null)
      {
        switch (this.menuType)
        {
          case MENU_TYPE_OPEN  :
          case MENU_TYPE_OPEN_1:
          case MENU_TYPE_OPEN_2:
          case MENU_TYPE_OPEN_3:
            Point3d point3d = trunkScene.getCenter();
            if (point3d != null)
              this.appMediator.updateRefCoord(point3d, 0, 0);
            break;

          default:
            if (totalDataBox == null)
            {
              point3d = trunkScene.getCenter();
              if (point3d != null)
                this.appMediator.updateRefCoord(point3d, 0, 0);
            }
        }
      }
    }
    // Map sites 0 and 1 are checked. Rescaling happens if either one has a 2D panel.
    int[] siteNoMap2DArray = new int[]{0, 1};
    boolean hasMap2DPanel = false;
    for (int i = 0; i < siteNoMap2DArray.length; i++)
      if (this.appMediator.hasMap2DPanel(siteNoMap2DArray[i]))
      { hasMap2DPanel = true; break; }
    // Every DXF data held by the mediator is merged into one XY box, not only the files read in
    // this run. For example, boxes with X 0..100 and 50..300 give a union of 0..300 and a center x
    // of 150.
    if (hasMap2DPanel)
    {
      //概略の拡縮実施
      DXFData[] dxfDataArray = this.appMediator.getDxfDataArray();
      if ((dxfDataArray != null) && (dxfDataArray.length > 0))
      {
        Rect2d rect2d = new Rect2d();
        for (int i = 0; i < dxfDataArray.length; i++)
        {
          Rect3d rect3d = dxfDataArray[i].getBoundingBox();
          if (rect3d != null) rect2d.expand(rect3d);
        }
        if (rect2d.isValid())
        {
          for (int i = 0; i < siteNoMap2DArray.length; i++)
          {
            if (!this.appMediator.hasMap2DPanel(siteNoMap2DArray[i])) continue;
            // Only sites with no reference point yet get one, so a reference point that is already
            // set is kept. The Z of -999.0 is the same value process5 writes when the Z range is
            // invalid.
            if (this.appMediator.getReferencePoint(siteNoMap2DArray[i]) == null)
            {
              double x = (rect2d.minX + rect2d.maxX) / 2.0;
              double y = (rect2d.minY + rect2d.maxY) / 2.0;
              Point3d point3d = new Point3d(x, y, -999.0);
              this.appMediator.updateRefCoord(point3d, 0, siteNoMap2DArray[i]);
            }
          }
        }
        // The redraw runs whenever DXF data exists, even when the merged box is not valid.
        this.appMediator.updateDraw();
        this.appMediator.draw2D();
      }
    }
    // Reports a warning instead of the count when nothing was read, including when the walk was
    // canceled before any file finished.
    if (count > 0) landReport.report(Reportable.REPORT, count + Lang.select("個のDXFファイルをリードしました", " DXF file read"));
    else           landReport.report(Reportable.WARNING, Lang.select("DXFファイルをリードできませんでした", "Cannot read DXF file"));
  }

  /**
   * Returns the number of .dxf files read in this folder and all its subfolders. listFiles returns
   * null for a folder that cannot be listed, which counts as 0. A cancel breaks out of this level,
   * and each calling level also checks the shared flag, so the whole recursion unwinds.
   */
  private int process2(File file)
  {
    int count = 0;
    File[] files = file.listFiles();
    if (files == null) return 0;
    int length = files.length;
    if (length == 0) return 0;
    for (int i = 0; i < length; i++)
    {
      if (files[i].isDirectory())
      {
        count += this.process2(files[i]);
      }
      else if (files[i].isFile())
      {
        if (Util.isSameExtension(files[i], "dxf"))
          if (process3(files[i])) count++;
      }
      if (DXFReadAction.isCanceled)
      {
        this.measureCanceled = true;
        break;
      }
    }
    return count;
  }

  private boolean process3(File file)
  {
    LandReport landReport = this.appMediator.getLandReport();
    landReport.reportOpen(file, "...");
    // Without a panel the defaults are: zero is undefined, 5.0 degrees, box shown, no millimeter
    // scaling, no color, line width -9, no 3D text, no billboard and no text shift. Scene
    // conversion, the monitor and the box report are always on, and the layer report is always
    // off.
    DXFData dxfData = DXFReadAction.process4(file,
                                             (this.dxfReadPanel != null) ? this.dxfReadPanel.isZeroIsUndef()  : true,
                                             (this.dxfReadPanel != null) ? this.dxfReadPanel.getAngle()        : 5.0,
                                             (this.dxfReadPanel != null) ? this.dxfReadPanel.isShowBox()       : true,
                                             (this.dxfReadPanel != null) ? this.dxfReadPanel.isScaleMilliMeterToMeterXY() : false,
                                             (this.dxfReadPanel != null) ? this.dxfReadPanel.isScaleMilliMeterToMeterZ() : false,
                                             ((this.dxfReadPanel != null) ? this.dxfReadPanel.isColor2D3D() : false) ? this.dxfReadPanel.getColor2D3D() : null,
                                             (this.dxfReadPanel != null) ? this.dxfReadPanel.getLineWidth()    : -9,
                                             (this.dxfReadPanel != null) ? this.dxfReadPanel.isShow3DText()    : false,
                                             (this.dxfReadPanel != null) ? this.dxfReadPanel.isBillBoard()     : false,
                                             (this.dxfReadPanel != null) ? this.dxfReadPanel.getUpShiftForText() : 0.0,
                                             true, true, true, false,
                                             this.menuName, this.appMediator);
    // The entity count is reported only on success. The blank separator line is written either
    // way.
    if (dxfData != null) landReport.reportOpen(file, "エンティティ数=" + Fmt.insertComma(dxfData.countEntity()));
    landReport.report(Reportable.REPORT, " ");
    if (dxfData == null) return false;

    // Listing texts as annotations needs both the 3D text and text listing options enabled on the
    // panel.
    if (this.dxfReadPanel != null)
      if (this.dxfReadPanel.isShow3DText() && this.dxfReadPanel.isLisutpText())
        this.processListupText(dxfData);
    return true;
  }

  /**
   * Static so that it can be called without an action instance. It parses one file, applies
   * scaling, color, line width and optional latitude/longitude conversion, then by default builds
   * the scene. It returns null on a cancel, a parse error, running out of memory or a scene
   * failure.
   */
  public static DXFData process4(File dxfFile,
                                 boolean isZeroIsUndef, double angleDegree,
                                 boolean isShowBox,
                                 boolean isScaleXY, boolean isScaleZ,
                                 Color colorBox,
                                 int lineWidth, boolean isShow3DText, boolean isBillBoard,
                                 double upShiftForText,
                                 boolean isConvertToScene, boolean isUseMonitor,
                                 boolean isReportBox, boolean isReportLayers,
                                 String menuName,
                                 AppMediator appMediator)
  {
    // Resets the shared flag for each file, so only a cancel during this file's read sets it
    // again.
    DXFReadAction.isCanceled = false;
    LandFrame landFrame = appMediator.getLandFrame();
    LandReport landReport = appMediator.getLandReport();
    DXFReader dxfReader = new DXFReader();
    if (isUseMonitor) new Monitor(dxfReader, dxfFile.getAbsolutePath()).spawn(appMediator.getLandFrame());
    DXFData dxfData = null;
    try
    {
      // The reader receives the angle in radians. The default of 5.0 degrees becomes about 0.0873.
      double angleRadian = Math.toRadians(angleDegree);
      dxfData = dxfReader.readDxfFileAscii(dxfFile.getAbsolutePath(), isZeroIsUndef, angleRadian, null, landReport);
      try
      {
        // The cancel check comes before the null check, so a cancel sets the shared flag even when
        // the reader returned no data.
        if (dxfReader.isCanceled())
        {
          DXFReadAction.isCanceled = true;
          return null;
        }
        if (dxfData == null) return null;
      }
      catch (Exception e){}
      if (isReportBox) dxfData.reportBoudingBoxReal(landReport);
      if (isReportLayers) dxfData.reportLayerEntityCount(landReport);
    }
    catch (IncorrectFormatException ife)
    {
      ife.printStackTrace();
      return null;
    }
    catch (ParsingErrorException pee)
    {
      pee.printStackTrace();
      return null;
    }
    catch (OutOfMemoryError ome)
    {
      System.gc(); // Force the garbage collector to run
      landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      return null;
    }
    // Scaling by 0.001 with rotation 0 converts millimeters to meters, so an X of 12500 becomes
    // 12.5. Z is scaled separately, so either axis can be converted on its own.
    if (isScaleXY) dxfData.transform(Geom2d.getMatrixScaleRotate(0, 0, 0.001, 0));
    if (isScaleZ) dxfData.scaleZ(0.001);
    // The chosen RGB color is mapped to a DXF color number and applied to the whole data.
    if (colorBox != null)
      dxfData.setColorNumber(DXFColor.getColorNumberRgb(colorBox.getRed(), colorBox.getGreen(), colorBox.getBlue()));
    // -9 is the value meaning no override. Any other value replaces the line width.
    if (lineWidth != -9)
    {
      Chk.wrt("DXFReadAction::process4 lineWidth = " + lineWidth);
      dxfData.setLineWidth(lineWidth);
    }
    // The box is cloned so the range checks below work on a copy of the data's box.
    Rect3d rect3d = (Rect3d)dxfData.getBoundingBox().clone();
    // The latitude/longitude check runs only for option key types 2, 3, 5 and 13 with coordinate
    // system type 0. The data is transformed to plane coordinates only when the user confirms the
    // dialog.
    switch (AppOpt.getOptKeyType())
    {
      case 2: case 3: case 5: case 13:
        if ((rect3d != null) && rect3d.isValidXY())
        {
          switch (Coordinate.getSystemType())
          {
            case 0:
              if (DecimalLatitudeAndLongitude.mayBeBl(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY))
                if (appMediator.showConfirmDialog(menuName, dxfFile.getName() + "は十進緯度経度で記録されている可能性があります\n" +
                                                             " X : " + Fmt.fmt(rect3d.minX, 5) + " ～ " + Fmt.fmt(rect3d.maxX, 5) + "\n" +
                                                             " Y : " + Fmt.fmt(rect3d.minY, 5) + " ～ " + Fmt.fmt(rect3d.maxY, 5) + "\n" +
                                                             "平面直角座標系(系番号=" + Coordinate.getSystemNumber() + ")に変換しますか？"))
                {
                  dxfData.transformToXY(Coordinate.getSystemNumber(), landReport);
                  Rect3d rect3d2 = (Rect3d)dxfData.getBoundingBox().clone();
                }
              break;

            default:
              break;
          }
        }
        break;

      default: break;
    }
    // Polylines that overlap themselves in reverse are only reported as an attention item. They do
    // not make the read fail.
    int countOvelapFully = dxfData.isOverlapComplete();
    if (countOvelapFully > 0)
      landReport.report(Reportable.ATTENTION, " " + dxfFile.getName() + " 線分が逆向きに重複しているポリラインが" + countOvelapFully + "本あります");
    // When scene conversion fails, null is returned, so the file counts as not read even though
    // parsing succeeded. The file name is passed as the menu name, so the data manager node is
    // labelled with it.
    if (isConvertToScene)
    {
      if (DXFReadAction.process5(dxfData,
                                 dxfFile.getName(),
                                 isShowBox,
                                 isShow3DText,
                                 isBillBoard,
                                 upShiftForText,
                                 colorBox, isConvertToScene, appMediator))
        return dxfData;
      return null;
    }
    return dxfData;
  }

  /**
   * Builds the 3D scene group for already parsed data and registers a DXFMediator. Without a trunk
   * scene, no scene is built, but the mediator is still registered with a null scene.
   */
  public static boolean process5(DXFData dxfData,
                                 String  menuName,
                                 boolean isShowBox,
                                 boolean isShow3DText,
                                 boolean isBillBoard,
                                 double  upShiftForText,
                                 Color   colorBox,
                                 boolean isAddDataManager,
                                 AppMediator appMediator)
  {
    LandReport landReport = appMediator.getLandReport();
    // The box is cloned, so writing -999.0 into an invalid Z range does not change the data's own
    // bounding box.
    Rect3d rect3d = (Rect3d)dxfData.getBoundingBox().clone();
    if (!rect3d.isValidZ())
    {
      rect3d.minZ = -999.0;
      rect3d.maxZ = -999.0;
    }
    DXFScene dxfScene = null;
    TrunkScene trunkScene = appMediator.getTrunkScene();
    if (trunkScene != null)
    {
      trunkScene.addMapRectangle(rect3d, false);
      Vector3d vector3d = trunkScene.getOffsetVector();
      try
      {
        double elev2d = appMediator.getElevation2D();
        // The loader uses the trunk scene's offset vector and the current 2D elevation, and its
        // scene group is added to the map before the data is linked to the scene.
        dxfScene = (new DXFLoader()).load(dxfData, isShowBox, vector3d, elev2d, true, isShow3DText, isBillBoard, upShiftForText, colorBox);
        trunkScene.addMapGroup(dxfScene.getSceneGroup());
        dxfData.setDxfScene(dxfScene);
      }
      catch (OutOfMemoryError ome)
      {
        System.gc(); // Force the garbage collector to run
        landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
        landReport.report(Reportable.SEPARATOR, null);
        appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        return false;
      }
    }

    DXFMediator dxfMediator = new DXFMediator(dxfData, dxfScene);
    appMediator.addDxfMediator(dxfMediator);

    // process4 passes its isConvertToScene flag here, which is true on that path, so every file
    // read through process4 gets a data manager node.
    if (isAddDataManager) appMediator.getDataManager().addDxfNode(menuName, dxfMediator);
    return true;
  }

  /**
   * Prints one comma-separated X,Y,Z line per DXF point to standard output after a header line.
   * With null or no points, it only writes a log line.
   */
  static void processPoint2XyzCsv(DXFData dxfData)
  {
    Chk.wrt("DXFReadAction::processPoint2XyzCsv ...");
    DXFPoint[] dxfPointArray = dxfData.getPointArray();
    if ((dxfPointArray != null) && (dxfPointArray.length != 0))
    {
      Chk.wrt("DXFReadAction::processPoint2XyzCsv dxfPoint.length=" + dxfPointArray.length);
      System.out.println("数学X,数学Y,Z");
      for (int i = 0; i < dxfPointArray.length; i++)
        System.out.println(
          dxfPointArray[i].getCoordX() + "," + dxfPointArray[i].getCoordY() + "," + dxfPointArray[i].getCoordZ());
    }
    else Chk.wrt("DXFReadAction::processPoint2XyzCsv no point");
  }

  /**
   * Adds each visible text as an annotation at the text's point, tagged with the source file name,
   * and passes the DXFText itself as the last argument. With null data or no visible text, nothing
   * is added.
   */
  private void processListupText(DXFData dxfData)
  {
    if (dxfData == null) return;
    DXFText[] dxfTextArrayVisible = dxfData.getTextArrayVisible();
    if ((dxfTextArrayVisible == null) || (dxfTextArrayVisible.length == 0)) return;
    for (int i = 0; i < dxfTextArrayVisible.length; i++)
    {
      Point3d point3d = dxfTextArrayVisible[i].createPoint3d();
      String string = dxfTextArrayVisible[i].getString();
      this.appMediator.addAnnotation(point3d, string, dxfData.getFileName(), 0, dxfTextArrayVisible[i]);
    }
  }
}
