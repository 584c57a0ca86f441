package ixdefen.main;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import jp.co.welratro.application.common.LineOfSight1Action;
import jp.co.welratro.application.common.LineOfSight2Action;

import ixdefen.main.bmp.BMPPhotoClipping0Action;
import ixdefen.main.csv.CSVAddRgbFromOrtho0Action;
import ixdefen.main.csv.CSVCsvToCsv1Action;
import ixdefen.main.csv.CSVCsvToLandXmlCgPoint0Action;
import ixdefen.main.csv.CSVCsvToLandXmlGrid0Action;
import ixdefen.main.csv.CSVGridToAltitudeDifference0Action;
import ixdefen.main.csv.CSVGridToContour0Action;
import ixdefen.main.csv.CSVGridToContour1Action;
import ixdefen.main.csv.CSVToFilteringCsv0Action;
import ixdefen.main.csv.CSVToFilteringCsv1Action;
import ixdefen.main.csv.CSVToImage00Action;
import ixdefen.main.csv.CSVToImage01Action;
import ixdefen.main.dem.DEMDiffElevFromDemAction;
import ixdefen.main.dem.DEMLemToImageAction;
import ixdefen.main.dem.DEMToFlowingDown1Action;
import ixdefen.main.dem.DEMToMountainRidge0Action;
import ixdefen.main.dem.DEMToSectionTin0Action;
import ixdefen.main.dxf.DXFApproximatePolyline2Action;
import ixdefen.main.dxf.DXFSectionFromTin0Action;
import ixdefen.main.dxf.DXFToImage0Action;
import ixdefen.main.dxf.DXFToImage1Action;
import ixdefen.main.dxf.DXFToImage2Action;
import ixdefen.main.edem.EDEMConvertFromLem0Action;
import ixdefen.main.edem.EDEMConvertFromTxt0Action;
import ixdefen.main.edem.EDEMConvertToShp0Action;
import ixdefen.main.edem.EDEMConvertToShp1Action;
import ixdefen.main.edem.EDEMConvertToShp2Action;
import ixdefen.main.edem.EDEMConvertToXml0Action;
import ixdefen.main.edem.EDEMOpenToDem0Action;
import ixdefen.main.edem.EDEMOpenToShp0Action;
import ixdefen.main.fgd.FGDDem2BlImage0Action;
import ixdefen.main.fgd.FGDDem2XyContourAction;
import ixdefen.main.fgd.FGDDemDiffToTinTxtAction;
import ixdefen.main.image.ImageDetectEdgeAction;
import ixdefen.main.image.ImageExif2CsvAction;
import ixdefen.main.image.ImageExifAddBl0Action;
import ixdefen.main.image.ImageExifAddBl1Action;
import ixdefen.main.image.ImageExifToShp0Action;
import ixdefen.main.image.ImageExifToShp1Action;
import ixdefen.main.image.ImageFromMp4Action;
import ixdefen.main.image.ImageGeoTiff2PointFileAction;
import ixdefen.main.image.ImageGeoTiff2PolygonFileAction;
import ixdefen.main.image.ImageGeoTiffToPolygon0Action;
import ixdefen.main.image.ImageGeoTiffToPolygon2Action;
import ixdefen.main.image.ImageOrthoAndPolygon0Action;
import ixdefen.main.image.ImageProcess0Action;
import ixdefen.main.image.ImageSplitToSheetAction;
import ixdefen.main.image.ImageTifToTagXmlAction;
import ixdefen.main.image.ImageToOneFile0Action;
import ixdefen.main.image.ImageToPowerLineImage0Action;
import ixdefen.main.image.ImageToPowerLineImage1Action;
import ixdefen.main.image.ImageToPowerLineImage2Action;
import ixdefen.main.image.ImageToPowerLineImageAction;
import ixdefen.main.image.ImageToVideo0Action;
import ixdefen.main.image.ImageTransformBlToXy0Action;
import ixdefen.main.image.ImageTransformXyToBl0Action;
import ixdefen.main.image.ImageWorldFile0Action;
import ixdefen.main.jpg.JPGExifToKml0Action;
import ixdefen.main.jpg.JPGPhotoClipping0Action;
import ixdefen.main.jpg.JPGToTagXml0Action;
import ixdefen.main.kml.KMLFromWorldFile0Action;
import ixdefen.main.las.LASChangeElevationOnTin0Action;
import ixdefen.main.las.LASChangePointRecord0Action;
import ixdefen.main.las.LASConvertFromCsv0Action;
import ixdefen.main.las.LASConvertToCsvAction;
import ixdefen.main.las.LASOriginalGroundOther0Action;
import ixdefen.main.las.LASSetColorFromOrtho0Action;
import ixdefen.main.las.LASToGeometryNet0Action;
import ixdefen.main.las.LASToImage00Action;
import ixdefen.main.las.LASToImage01Action;
import ixdefen.main.las.LASToImage02Action;
import ixdefen.main.las.LASToImage03Action;
import ixdefen.main.las.LASToImage04Action;
import ixdefen.main.las.LASToSheetTin0Action;
import ixdefen.main.las.LASToThirdMesh0Action;
import ixdefen.main.las.LASToVisibleRange0Action;
import ixdefen.main.las.LASToVisibleRange1Action;
import ixdefen.main.las.LASToVisibleRange2Action;
import ixdefen.main.laser.LaserTinToContourAction;
import ixdefen.main.lem.LEMDiffFromLemToImageAction;
import ixdefen.main.shp.SHPCountOverlapElem0Action;
import ixdefen.main.shp.SHPFieldValueToImage0Action;
import ixdefen.main.shp.SHPSeparateByRecordValue0Action;
import ixdefen.main.tif.TIFFElevAltitudeDifference0Action;
import ixdefen.main.tif.TIFFElevAltitudeDifference1Action;
import ixdefen.main.tif.TIFFElevToContour0Action;
import ixdefen.main.tif.TIFFElevToEmbankment0Action;
import ixdefen.main.tif.TIFFElevToTiltAngle0Action;
import ixdefen.main.tin.TINAnticipatedInundation0Action;
import ixdefen.main.tin.TINDivideByAltitudeAction;
import ixdefen.main.tin.TINToImage0Action;
import ixdefen.main.tin.TINTxtFromLandXml0Action;
import ixdefen.main.tin.TINTxtToContour1Action;
import ixdefen.main.tin.TINTxtToContour2Action;
import ixdefen.main.tin.TINTxtToDiffTxt0Action;
import ixdefen.main.tin.TINTxtToDiffTxt1Action;
import ixdefen.main.tin.TINTxtToDiffTxt2Action;
import ixdefen.main.tin.TINTxtToGridTxt0Action;
import ixdefen.main.tin.TINTxtToLandXml0Action;
import ixdefen.main.xml.LandXmlCgPointToCsv0Action;
import ixdefen.main.xml.LandXmlContourFromDxf0Action;
import ixdefen.main.xml.LandXmlContourToDxf0Action;
import ixdefen.main.xml.LandXmlGridToCsv0Action;
import ixdefen.swing.DialogHelp;
import ixdefen.util.Chk;
import ixdefen.util.Lang;
import ixdefen.util.OptOpt;

/**
 * Builds the menus of the land-check menu bar: image conversion, point CSV,
 * TIN, E-DEM, LandXML, contour creation and heat maps, each with its actions
 * and separators.
 */
public class LandMenuBarSE_0 {
  /** Mediator handed to every menu action. */
  private AppMediator appMediator;
  /**
   * Add menu "画像へ変換".
   * @param menuBar menu bar
   * @param controlCode control code
   */
  private void add0045_Image(JMenuBar menuBar, boolean controlCode) {
    boolean f = false;
    // The "-" start value is always replaced below, so no menu title here ever begins with it. f
    // follows controlCode and is used both for the title mark and for every action built with a
    // flag, so the two always agree.
    String se = "-";
    if (controlCode) {
      f = true;
    }

    // U+FF0B FULLWIDTH PLUS SIGN marks titles built with f true and U+FFE4 FULLWIDTH BROKEN BAR
    // marks the rest. All menus from one method get the same mark.
    if (f) {
      se = "\uff0b";
    }
    else {
      se = "\uffe4";
    }

    // 画像へ変換
    JMenu menu045 = new JMenu(se + "画像へ変換");
    // Items appear in the order they are added, and JMenu.add(Action) wraps each action in a new
    // menu item. Moving a line or a separator moves it in the menu.
    menu045.add(new TINToImage0Action(f, appMediator));
    menu045.add(new TINDivideByAltitudeAction(f, appMediator));
    menu045.add(new FGDDem2BlImage0Action(f, appMediator));
    menu045.add(new DXFToImage0Action(f, appMediator));
    menu045.add(new DXFToImage1Action(f, appMediator));
    menu045.add(new DXFToImage2Action(f, appMediator));
    menu045.add(new LEMDiffFromLemToImageAction(f, appMediator));
    menu045.add(new DEMLemToImageAction(f, appMediator));
    menu045.add(new CSVToImage00Action(f, appMediator));
    menu045.add(new CSVToImage01Action(f, appMediator));
    menu045.add(new LASToImage00Action(f, appMediator));
    menu045.add(new LASToImage01Action(f, appMediator));
    // The label is given here as a fixed Japanese string. It is not passed through Lang.select the
    // way the E-DEM help item is.
    menu045.add(new LASToImage04Action("LASからRGBのオルソ画像作成(ファイル別)", f, appMediator));
    menu045.add(new LASToImage02Action(f, appMediator));
    menu045.add(new LASToImage03Action(f, appMediator));
    menu045.add(new LASToGeometryNet0Action(f, appMediator));
    menu045.add(new LASToVisibleRange0Action(f, appMediator));
    menu045.add(new LASToVisibleRange1Action(f, appMediator));
    menu045.add(new LASToVisibleRange2Action(f, appMediator));
    menu045.add(new TIFFElevToTiltAngle0Action(f, appMediator));
    menu045.addSeparator();
    menu045.add(new DEMToFlowingDown1Action(f, appMediator));
    menu045.add(new DEMToMountainRidge0Action(f, appMediator));
    menu045.addSeparator();
    menu045.add(new LineOfSight2Action(f, appMediator));
    menu045.add(new SHPFieldValueToImage0Action(f, appMediator));
    menu045.add(new ImageFromMp4Action(f, appMediator));
    // Menus appear on the bar in the order they are added, so each menuBar.add call fixes a menu's
    // position.
    menuBar.add(menu045);

    // 画像から画像
    JMenu menuImageToImage = new JMenu(se + "画像から画像");
    menuImageToImage.add(new ImageSplitToSheetAction(f, appMediator));
    menuImageToImage.add(new ImageToOneFile0Action(f, appMediator));
    menuImageToImage.add(new ImageToPowerLineImageAction(f, appMediator));
    menuImageToImage.add(new ImageToPowerLineImage0Action(f, appMediator));
    menuImageToImage.add(new ImageToPowerLineImage1Action(f, appMediator));
    menuImageToImage.add(new ImageToPowerLineImage2Action(f, appMediator));
    menuImageToImage.add(new ImageOrthoAndPolygon0Action(f, appMediator));
    // ImageTransformBlToXy0Action is also built in add0055, as a separate instance with that
    // method's option-based f. The two menu items can therefore differ in state.
    menuImageToImage.add(new ImageTransformXyToBl0Action(f, appMediator));
    menuImageToImage.add(new ImageTransformBlToXy0Action(f, appMediator));
    // These two actions receive no flag, so neither f nor the title mark reaches them.
    menuImageToImage.add(new ImageDetectEdgeAction(appMediator));
    menuImageToImage.add(new ImageProcess0Action(appMediator));
    menuImageToImage.add(new JPGPhotoClipping0Action(f, appMediator));
    menuImageToImage.add(new BMPPhotoClipping0Action(f, appMediator));
    menuImageToImage.add(new ImageExifAddBl0Action(f, appMediator));
    menuImageToImage.add(new ImageExifAddBl1Action(f, appMediator));
    menuImageToImage.addSeparator();
    menuImageToImage.add(new CopyFileThinOut0Action(f, appMediator));
    menuBar.add(menuImageToImage);

    // 画像から変換
    JMenu menuImageConvert = new JMenu(se + "画像から変換");
    menuImageConvert.add(new ImageExif2CsvAction(f, appMediator));
    menuImageConvert.add(new ImageExifToShp0Action(f, appMediator));
    menuImageConvert.add(new ImageExifToShp1Action(f, appMediator));
    menuImageConvert.add(new LineOfSight1Action(f, appMediator));
    menuImageConvert.add(new ImageTifToTagXmlAction(f, appMediator));
    menuImageConvert.add(new JPGToTagXml0Action(f, appMediator));
    menuImageConvert.add(new JPGExifToKml0Action(f, appMediator));
    menuImageConvert.add(new ImageToVideo0Action(f, appMediator));
    menuImageConvert.addSeparator();
    menuImageConvert.add(new ImageGeoTiff2PointFileAction("TIFF(標高)から点ファイル作成", f, appMediator));
    menuImageConvert.add(new ImageGeoTiff2PolygonFileAction(f, appMediator));
    menuImageConvert.addSeparator();
    menuImageConvert.add(new ImageGeoTiffToPolygon0Action(f, appMediator));
    menuImageConvert.add(new ImageGeoTiffToPolygon2Action(f, appMediator));
    menuBar.add(menuImageConvert);

    // 画像を参照
    JMenu menuImageRef = new JMenu(se + "画像を参照");
    menuImageRef.add(new LASConvertFromCsv0Action(f, appMediator));
    menuImageRef.add(new LASSetColorFromOrtho0Action(f, appMediator));
    menuImageRef.add(new CSVAddRgbFromOrtho0Action(f, appMediator));
    menuImageRef.add(new KMLFromWorldFile0Action(f, appMediator));
    menuBar.add(menuImageRef);

    // その他
    JMenu menuImageOther = new JMenu(se + "その他");
    menuImageOther.add(new ImageWorldFile0Action(f, appMediator));
    menuBar.add(menuImageOther);
  }
  /**
   * Add menu "点のCSVへ変換" and the TIN menus.
   * @param menuBar menu bar
   * @param controlCode control code
   */
  private void add0055(JMenuBar menuBar, boolean controlCode) {
    boolean f = false;
    String se = "-";
    if (controlCode) {
      f = true;
    }

    // the option alone decides the state of these menus
    f = false;
    // f and se are set together in both branches, so the title mark always matches the option
    // result.
    se = "-";
    // Unlike add0050_LandXML, this check is not combined with controlCode. A true controlCode
    // cannot turn these menus on.
    if (OptOpt.hasOption(44, 16)) {
      f = true;
      se = "\uff0b";
    }
    else {
      f = false;
      se = "\uffe4";
    }

    // 点のCSVへ変換
    JMenu menuCsv = new JMenu(se + "点のCSVへ変換");
    menuCsv.add(new LASConvertToCsvAction(f, appMediator));
    menuCsv.addSeparator();
    menuCsv.add(new CSVToFilteringCsv0Action("簡易フィルタリング", f, appMediator));
    menuCsv.add(new CSVToFilteringCsv1Action(f, appMediator));
    menuCsv.add(new CSVCsvToCsv1Action(f, appMediator));
    menuCsv.addSeparator();
    // This is a separate instance from the one in 画像から画像, with f taken from the option rather than
    // from controlCode. The same action class can be in different states in the two menus.
    menuCsv.add(new ImageTransformBlToXy0Action(f, appMediator));
    menuBar.add(menuCsv);

    // TIN作成
    JMenu menuTinCreate = new JMenu(se + "TIN作成");
    menuTinCreate.add(new DEMToSectionTin0Action(f, appMediator));
    menuTinCreate.add(new FGDDemDiffToTinTxtAction("数値標高モデルでTIN(.txt)チェック", f, appMediator));
    menuBar.add(menuTinCreate);

    // 縦横断取得
    JMenu menuSection = new JMenu(se + "縦横断取得");
    menuSection.add(new DXFSectionFromTin0Action(f, appMediator));
    menuBar.add(menuSection);

    // TIN(.txt)から変換
    JMenu menuFromTin = new JMenu(se + "TIN(.txt)から変換");
    // LaserTinToContourAction is also built in add0051_CreateContour with f from controlCode. The
    // two items can differ in state for the same reason.
    menuFromTin.add(new LaserTinToContourAction(f, appMediator));
    menuFromTin.add(new TINTxtToGridTxt0Action(f, appMediator));
    menuBar.add(menuFromTin);
  }
  /**
   * Add menu "E-DEM".
   * @param menuBar menu bar
   * @param controlCode control code
   */
  private void add0049_EDEM(JMenuBar menuBar, boolean controlCode) {
    boolean f = false;
    String se = "-";
    if (controlCode) {
      // This trace is written only when controlCode forces f on.
      Chk.wrt("LandMenuBarSE_0::add0049_EDEM devuser20041022 is true");
      f = true;
    }

    if (f) {
      se = "\uff0b";
    }
    else {
      se = "\uffe4";
    }

    // E-DEM
    JMenu menuEdem = new JMenu(se + "E-DEM");

    // The help item is a plain JMenuItem, not an action. It receives no f and is added whatever f
    // is.
    JMenuItem menuItemUserHelp = new JMenuItem(Lang.select("E-DEM等の対応のpdf表示", "update..."));
    menuItemUserHelp.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The key string names the help entry that DialogHelp.processHelp shows. Renaming it
        // changes which entry opens.
        DialogHelp.processHelp("WelraTro_process_008_E-DEM");
      }
    });
    menuEdem.add(menuItemUserHelp);
    menuEdem.addSeparator();

    // This is a new instance, separate from the one in the 画像を参照 menu, though both get f from
    // controlCode.
    menuEdem.add(new LASSetColorFromOrtho0Action(f, appMediator));
    menuEdem.addSeparator();
    menuEdem.add(new LASOriginalGroundOther0Action(f, appMediator));
    menuEdem.addSeparator();
    // 点群からTINへ
    menuEdem.add(new LASToSheetTin0Action(f, appMediator));
    menuEdem.add(new LASChangeElevationOnTin0Action(f, appMediator));
    menuEdem.addSeparator();
    // 点群からラスタデータへ
    menuEdem.add(new LASToThirdMesh0Action(f, appMediator));
    menuEdem.add(new EDEMConvertToShp2Action(f, appMediator));
    menuEdem.addSeparator();
    menuEdem.add(new EDEMConvertFromLem0Action(f, appMediator));
    menuEdem.add(new EDEMConvertFromTxt0Action(f, appMediator));
    menuEdem.addSeparator();
    // The two open items take only a label and the mediator, so f does not reach them.
    menuEdem.add(new EDEMOpenToShp0Action("開く E-DEM(.edem)shp", appMediator));
    menuEdem.add(new EDEMOpenToDem0Action("開く E-DEM(.edem)dem", appMediator));

    menuEdem.addSeparator();
    menuEdem.add(new EDEMConvertToXml0Action(f, appMediator));
    menuEdem.add(new EDEMConvertToShp0Action(f, appMediator));
    menuEdem.add(new EDEMConvertToShp1Action(f, appMediator));
    menuEdem.addSeparator();
    menuEdem.add(new BatchProcess0Action("バッチ処理(複数メニュー指定)", f, appMediator));
    menuBar.add(menuEdem);

    // 関連
    JMenu menuRelated = new JMenu(se + "関連");
    menuRelated.add(new SHPSeparateByRecordValue0Action(f, appMediator));
    menuRelated.add(new LASChangePointRecord0Action(f, appMediator));
    menuBar.add(menuRelated);
  }
  /**
   * Add menu "地形のLandXML作成".
   * @param menuBar menu bar
   * @param controlCode control code
   */
  private void add0050_LandXML(JMenuBar menuBar, boolean controlCode) {
    boolean f = false;
    String se = "-";

    // f is true if either the option check or controlCode holds. The Chk.wrt trace is written
    // whenever controlCode is true, even if the option was already set.
    if (OptOpt.hasOption(44, 32)) {
      f = true;
    }
    if (controlCode) {
      Chk.wrt("LandMenuBarSE_0::add0050_LandXML devuser20041022 is true");
      f = true;
    }

    if (f) {
      se = "\uff0b";
    }
    else {
      se = "\uffe4";
    }

    // 地形のLandXML作成
    JMenu menuLandXml = new JMenu(se + "地形のLandXML作成");
    menuLandXml.add(new TINTxtToLandXml0Action(f, appMediator));
    menuLandXml.add(new TINTxtFromLandXml0Action(f, appMediator));
    menuLandXml.addSeparator();
    menuLandXml.add(new CSVCsvToLandXmlGrid0Action(f, appMediator));
    menuLandXml.add(new LandXmlGridToCsv0Action(f, appMediator));
    menuLandXml.addSeparator();
    menuLandXml.add(new CSVCsvToLandXmlCgPoint0Action(f, appMediator));
    menuLandXml.add(new LandXmlCgPointToCsv0Action(f, appMediator));
    menuLandXml.addSeparator();
    menuLandXml.add(new LandXmlContourFromDxf0Action(f, appMediator));
    menuLandXml.add(new LandXmlContourToDxf0Action(f, appMediator));
    menuBar.add(menuLandXml);
  }
  /**
   * Add menu "等高線作成".
   * @param menuBar menu bar
   * @param controlCode control code
   */
  private void add0051_CreateContour(JMenuBar menuBar, boolean controlCode) {
    boolean f = false;
    String se = "-";
    if (controlCode) {
      f = true;
    }

    if (f) {
      se = "\uff0b";
    }
    else {
      se = "\uffe4";
    }

    // 等高線作成
    JMenu menuContour = new JMenu(se + "等高線作成");
    // LaserTinToContourAction also appears under TIN(.txt)から変換, where its flag comes from the
    // option instead.
    menuContour.add(new LaserTinToContourAction(f, appMediator));
    menuContour.add(new TINTxtToContour2Action(f, appMediator));
    menuContour.add(new TINTxtToContour1Action(f, appMediator));
    menuContour.addSeparator();
    menuContour.add(new CSVGridToContour0Action(f, appMediator));
    menuContour.add(new CSVGridToContour1Action(f, appMediator));
    menuContour.add(new FGDDem2XyContourAction("基盤地図情報の数値標高モデルから等高線作成", f, appMediator));
    menuContour.add(new TIFFElevToContour0Action(f, appMediator));

    menuBar.add(menuContour);

    // Second menu with the title その他. Only its position after 等高線作成 tells it apart from the one in
    // the image method.
    JMenu menuContour2 = new JMenu(se + "その他");

    menuContour2.add(new DXFApproximatePolyline2Action(f, appMediator));
    // DXFToImage2Action is also under 画像へ変換. Each call creates its own instance.
    menuContour2.add(new DXFToImage2Action(f, appMediator));

    menuBar.add(menuContour2);
  }
  /**
   * Add menu "標高差・ヒートマップ".
   * @param menuBar menu bar
   * @param controlCode control code
   */
  private void add0052_HeatMap(JMenuBar menuBar, boolean controlCode) {
    boolean f = false;
    String se = "-";

    if (controlCode) {
      f = true;
    }

    if (f) {
      se = "\uff0b";
    }
    else {
      se = "\uffe4";
    }

    // 標高差・ヒートマップ
    JMenu menu = new JMenu(se + "標高差・ヒートマップ");
    menu.add(new CSVGridToAltitudeDifference0Action(f, appMediator));
    menu.add(new TIFFElevAltitudeDifference0Action(f, appMediator));
    menu.add(new TIFFElevAltitudeDifference1Action(f, appMediator));
    menu.add(new TIFFElevToEmbankment0Action(f, appMediator));
    menu.addSeparator();
    // CSVToImage01Action is also under 画像へ変換, as a separate instance with the same
    // controlCode-based f.
    menu.add(new CSVToImage01Action(f, appMediator));
    // DEMDiffElevFromDemAction receives no flag, so f does not reach it.
    menu.add(new DEMDiffElevFromDemAction(appMediator));
    menu.addSeparator();
    menu.add(new TINAnticipatedInundation0Action(f, appMediator));
    menu.add(new SHPCountOverlapElem0Action("浸水建物をカウント", f, appMediator));
    menu.addSeparator();
    menu.add(new TINTxtToDiffTxt1Action(f, appMediator));
    menu.add(new TINTxtToDiffTxt2Action(f, appMediator));
    menu.add(new TINTxtToDiffTxt0Action(f, appMediator));
    menuBar.add(menu);
  }
}
