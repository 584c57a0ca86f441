/*
 * Converts every shapefile in a chosen folder into a JPGIS-style XML file, steered by three CSV
 * tables and two XSD schemas chosen in a dialog. processDialog checks the licence and the folders
 * and keeps the dialog, which every later step reads. process00 then runs a chain of steps:
 * process01 checks again, process02 loads the tables and schemas and loops over the files,
 * process03 parses each file name into a class code, element and type, process04 opens one or more
 * writers, and process05/process06 write the root and dataset. process06 then hands each record
 * range to a geometry, polygon or port writer. Progress and cancel state live in inherited measure
 * fields.
 */
package ixdefen.main.jpgis;

import java.awt.Component;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.PolylineChecker;
import ixdefen.file.jpgis.JPGISPrintCurveObj;
import ixdefen.file.jpgis.JPGISPrintCurveSet;
import ixdefen.file.jpgis.JPGISPrintPointSet;
import ixdefen.file.jpgis.JPGISPrintSurfaceObj;
import ixdefen.file.jpgis.JPGISPrintSurfaceSet;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.xsd.XSDData;
import ixdefen.file.xsd.XSDUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonInside;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 三重県のシェープファイルと定義ファイルからXMLファイルへ変換するプログラム
 */
public class JPGISMieShpToXml4Action extends WelraTroAction {
  private static final long serialVersionUID=1L;  // Defines a serial version unique identifier.

  /**
   * Used three ways: as the action name passed to the superclass, as the dialog title, and as the
   * title of the licence warning.
   */
  static final private String MENU_NAME="三重県XML シェープファイルから変換"; // 出力メニュー名

  // 参照Dialog
  private JPGISMieShpToXml4Dialog jpgisMieShpToXml4Dialog=null;

  // 定数フィールド

  // ポート種類
  private final static int PORT_TYPE_UNKNOWN=0;
  /**
   * Kinds of port output picked in process06 from the shapefile name suffix; PORT_TYPE_UNKNOWN
   * means no suffix matched, and the PortDataset block is then skipped with a warning.
   */
  private final static int PORT_TYPE_TXT=1;
  private final static int PORT_TYPE_DIR=2;
  private final static int PORT_TYPE_SYMBOL=3;

  // Surfaceの属性に使用する属性フィールド名
  private final static String FIELD_NAME_DM_CODE="DM_CODE";
  /**
   * FIELD_NAME_DM_CODE filters polygon records by class code, and this KANRI field, when the
   * polygon DBF has it, becomes the ManageCode element of each surface.
   */
  private final static String FIELD_NAME_KANRI="KANRI";

  // 各種定数
  private final static int POINT_PER_TILE=30;

  private static final boolean IS_NEW_TYPE=true;

  // 重なる線が見つからなかった面の件数
  private int consecutiveChecked;
  /**
   * Both counters are reset to zero at the start of each process07Polygon call; consecutiveChecked
   * goes up once for each surface with no overlapping line and is the serial number passed to
   * info.addInfo.
   */
  private int consecutiveConfirm;

  /**
   * コンストラクタ
   *
   * @param mediator
   */
  public JPGISMieShpToXml4Action(AppMediator mediator) {
    // Registers the action under the menu name; no conversion work happens until processDialog and
    // then process00 are called.
    super(MENU_NAME, // 出力メニュー名
      mediator); // land mediator
  }

  /**
   * Dialogを表示しての入力処理
   *
   * @return 処理の継続がtrue
   */
  @Override
  public boolean processDialog() {
    // The licence is checked before the dialog is built, so an unlicensed run never creates or
    // shows it.
    if(!AppOpt.isLicenseOK()) {
      appMediator.showWarningDialog(MENU_NAME,"ライセンスが設定されていないので使えません");
      return false;
    }

    // The frame is needed only to centre the dialog the first time it is created.
    final LandFrame landFrame=appMediator.getLandFrame();

    // Dialogを作成
    if(jpgisMieShpToXml4Dialog==null) {
      // The dialog is built once and kept in the field for later runs; pack and centring happen
      // only here, while initialize runs on every call, on both branches.
      jpgisMieShpToXml4Dialog=new JPGISMieShpToXml4Dialog(
        MENU_NAME, // 表題
        appMediator);
      jpgisMieShpToXml4Dialog.initialize();
      jpgisMieShpToXml4Dialog.pack();
      jpgisMieShpToXml4Dialog.setLocationToCenter(landFrame);
    } else { // 既にDialogが作られている
      jpgisMieShpToXml4Dialog.initialize();
    }

    // Dialog表示
    jpgisMieShpToXml4Dialog.setVisible(true);

    // isOK is read as soon as setVisible returns; a false result ends the run before any path is
    // checked.
    if(!jpgisMieShpToXml4Dialog.isOK()) { // キャンセルボタンで終了
      return false; // 処理を継続しない
    }

    // The same folder checks are repeated in process01, so any rule changed here must be changed
    // there too.
    final String openShp=jpgisMieShpToXml4Dialog.getOpenShp();
    if(openShp==null||openShp.length()==0) { // シェープファイルフォルダが未指定
      appMediator.showWarningDialog("シェープファイルフォルダが指定されていません");
      return false; // 処理を継続しない
    }
    final File shpDir=new File(openShp);
    if(!shpDir.exists()) { // 存在しないフォルダが指定された
      appMediator.showWarningDialog("フォルダ["+shpDir+"]がありません");
      return false; // 処理を継続しない
    }
    if(!shpDir.isDirectory()) { // フォルダでないものが指定された
      appMediator.showWarningDialog("フォルダ["+shpDir+"]はフォルダではありません");
      return false; // 処理を継続しない
    }
    // File.listFiles returns null when the path cannot be listed, so null and an empty array are
    // handled alike; at this point any entry counts, and process02 later looks for shapefiles
    // only.
    final File[] shpList=shpDir.listFiles();
    if(shpList==null||shpList.length==0) { // フォルダにファイルがない場合
      appMediator.showWarningDialog("フォルダ["+shpDir+"]にファイルがありません");
      return false; // 処理を継続しない
    }

    // The output folder must already exist; nothing in this class creates it.
    final String saveXml=jpgisMieShpToXml4Dialog.getSaveXml(); // xmlフォルダ
    if(saveXml==null||saveXml.length()==0) {
      appMediator.showWarningDialog("XMLフォルダが指定されていません");
      return false; // 処理を継続しない
    }

    final File xmlDir=new File(saveXml);
    if(!xmlDir.exists()) { // 存在しないフォルダが指定された
      appMediator.showWarningDialog("フォルダ["+saveXml+"]がありません");
      return false; // 処理を継続しない
    }
    if(!xmlDir.isDirectory()) { // フォルダでないものが指定された
      appMediator.showWarningDialog("フォルダ["+saveXml+"]はフォルダではありません");
      return false; // 処理を継続しない
    }

    // Reaching here means both folders exist and are directories.
    return true;
  }

  /**
   * GUIでのすべての入力が入った後に処理を行う。
   *
   * @param info           print情報
   * @param infoSub        print副情報
   * @param boundingBox3ds 地図範囲
   * @return 処理の継続がtrue
   */
  @Override
  public boolean process00(CheckInfo info, CheckInfo infoSub, Rect3d boundingBox3ds) {
    // The bounding box is not used, and true is returned even when process01 stops early on a
    // failed check.
    process01(info,infoSub);

    return true;
  }

  /**
   * ＃１ 処理を開始 シェープファイル群をXMLファイル群に変換する。
   *
   * @param info
   * @param infoSub
   */
  public void process01(CheckInfo info,CheckInfo infoSub) {
    // jpgisMieShpToXml4Dialog is assigned only in processDialog, so this method must run after it
    // or this call fails on a null field.
    final String openShp=jpgisMieShpToXml4Dialog.getOpenShp();
    if(openShp==null||openShp.length()==0) { // シェープファイルフォルダが未指定
      appMediator.showWarningDialog("シェープファイルフォルダが指定されていません");
      return; // 処理を継続しない
    }
    final File shpDir=new File(openShp);
    if(!shpDir.exists()) { // 存在しないフォルダが指定された
      appMediator.showWarningDialog("フォルダ["+shpDir+"]がありません");
      return; // 処理を継続しない
    }
    if(!shpDir.isDirectory()) { // フォルダでないものが指定された
      appMediator.showWarningDialog("フォルダ["+shpDir+"]はフォルダではありません");
      return; // 処理を継続しない
    }

    final String saveXml=jpgisMieShpToXml4Dialog.getSaveXml(); // xmlフォルダ
    if(saveXml==null||saveXml.length()==0) {
      appMediator.showWarningDialog("XMLフォルダが指定されていません");
      return; // 処理を継続しない
    }

    final File xmlDir=new File(saveXml);
    if(!xmlDir.exists()) { // 存在しないフォルダが指定された
      appMediator.showWarningDialog("フォルダ["+saveXml+"]がありません");
      return; // 処理を継続しない
    }
    if(!xmlDir.isDirectory()) { // フォルダでないものが指定された
      appMediator.showWarningDialog("フォルダ["+saveXml+"]はフォルダではありません");
      return; // 処理を継続しない
    }

    // Only the two folders are checked here; the CSV and XSD paths are checked inside process02.
    process02(shpDir,xmlDir,info,infoSub);
  }

  /**
   * #2 指定された表を入力し、それぞれのシェープファイルに対して記述し直す。
   *
   * @param shpDir
   * @param xmlDir
   * @param info
   * @param infoSub
   */
  private void process02(File shpDir,File xmlDir,CheckInfo info,CheckInfo infoSub) {
    // 定義表をオープン ------------------------------------------
    final String openCsvDef=jpgisMieShpToXml4Dialog.getOpenCsvDef();
    // A missing definition table stops the whole conversion before any shapefile is read.
    final File fileOpenCsvDef=new File(openCsvDef);
    if(!fileOpenCsvDef.exists()) { // 入力ファイルが存在しない
      landReport.report(Reportable.WARNING,fileOpenCsvDef.getAbsolutePath()+"がありません");
      return;
    }

    // A null result means the reader failed; it is given landReport, so it can report its own
    // warnings, and this method just stops.
    final JPGISMieShpToXml4Table[] jpgisMieShpToXml4Table=
      JPGISMieShpToXml4Table.readCsvFile(openCsvDef,landReport);
    if(jpgisMieShpToXml4Table==null) {
      return;
    }

    // 三重面と線の対応関係表をオープン ------------------------------------------
    final String openCsvPoly=jpgisMieShpToXml4Dialog.getOpenCsvPoly();
    final File fileOpenCsvPoly=new File(openCsvPoly);
    if(!fileOpenCsvPoly.exists()) { // 入力ファイルが存在しない
      landReport.report(Reportable.WARNING,fileOpenCsvPoly.getAbsolutePath()+"がありません");
      return;
    }

    // The face-to-line table is loaded in full and passed down so process03 and process04 can look
    // up entries by curve name and by shapefile name.
    final JPGISMieShpToXml4Poly[] jpgisMieShpToXml4Poly=
      JPGISMieShpToXml4Poly.readCsvFile(fileOpenCsvPoly,landReport);
    if(jpgisMieShpToXml4Poly==null) {
      return;
    }

    // 三重DMコード表をオープン ------------------------------------------
    final String openCsvDmCode=jpgisMieShpToXml4Dialog.getOpenCsvDmCode();
    // Unlike the two tables above, this path is first checked for being empty.
    if(openCsvDmCode==null||openCsvDmCode.length()==0) { // 入力ファイルが指定されていない
      landReport.report(Reportable.WARNING,"三重県面と線の対応関係.csv（入力ファイル）が指定されていません");
      return;
    }
    final File fileOpenCsvDmCode=new File(openCsvDmCode);
    if(!fileOpenCsvDmCode.exists()) { // 入力ファイルが存在しない
      landReport.report(Reportable.WARNING,fileOpenCsvDmCode.getAbsolutePath()+"がありません");
      return;
    }

    final JPGISMieShpToXml4DmCode[] jpgisMieShpToXml4DmCode=
      JPGISMieShpToXml4DmCode.readCsvFile(fileOpenCsvDmCode,landReport);
    if(jpgisMieShpToXml4DmCode==null) {
      return;
    }

    // ポートスキーマとジオメトリスキーマをオープン ------------------------------------------
    final String openXsdGeom=jpgisMieShpToXml4Dialog.getOpenXsdGeom();
    final String openXsdPort=jpgisMieShpToXml4Dialog.getOpenXsdPort();

    final File fileXsdGeom=new File(openXsdGeom);
    final File fileXsdPort=new File(openXsdPort);

    // Each schema is initialized with its own parent folder as base, no URL, no parent component
    // and 0 as the last argument; both are then searched by documentation text in process03.
    final XSDData xsdGeom=new XSDData();
    final XSDData xsdPort=new XSDData();
    final URL urlXsd=null;
    final Component component=null;
    xsdGeom.initialize(fileXsdGeom.getParentFile(),fileXsdGeom,urlXsd,component,landReport,0);
    xsdPort.initialize(fileXsdPort.getParentFile(),fileXsdPort,urlXsd,component,landReport,0);

    // フォルダの全ファイルをリストアップする
    final File[] fileShpArray=SHPUtil.listupShpFiles(shpDir,landReport); // シェープファイルのリストアップ
    if(fileShpArray==null||fileShpArray.length==0) { // 変換するファイルがない場合
      landReport.report(Reportable.WARNING,"フォルダ["+shpDir.getAbsolutePath()+"]にシェープファイルがありません");
      return;
    }

    for(int ii=0;ii<fileShpArray.length;ii++) { // シェープファイル
      // Progress text, for example "3 / 12 2101_Road_lin.shp", is set before the extension check,
      // so skipped files also show briefly.
      measureString0=""+(ii+1)+" / "+fileShpArray.length+" "+fileShpArray[ii].getName();
      // Files whose extension is not shp are passed over.
      if(!StringUtil.isSameExtension(fileShpArray[ii].getName(),"shp")) { // 拡張子がshp以外は飛ばす
        continue;
      }

      // 一つのシェープファイルを処理してXMLファイルを書き出す
      process03(fileOpenCsvPoly,fileShpArray[ii],jpgisMieShpToXml4Table,jpgisMieShpToXml4Poly,
        jpgisMieShpToXml4DmCode,xsdGeom,xsdPort,xmlDir,info,infoSub);
      // 出力したファイル名を出力する
      appMediator.showReportLastRow();
      // Cancel is checked once per file, after that file has been fully written, so a file in
      // progress is never cut short here.
      if(measureCanceled) {
        break;
      }
    }
  }

  /**
   * #3 一つのシェープファイルを処理し、シェープファイルのファイル名からXMLファイル名を
   * 作ってXMLオブジェクトを解析し、出力する。
   *
   * @param polyCsvFile
   * @param shpFile
   * @param jpgisMieShpToXml4Table
   * @param jpgisMieShpToXml4Poly
   * @param jpgisMieShpToXml4DmCode
   * @param xsdGeom
   * @param xsdPort
   * @param xmlDir
   * @param info
   * @param infoSub
   */
  private void process03(File polyCsvFile,File shpFile,JPGISMieShpToXml4Table[] jpgisMieShpToXml4Table,
    JPGISMieShpToXml4Poly[] jpgisMieShpToXml4Poly,JPGISMieShpToXml4DmCode[] jpgisMieShpToXml4DmCode,XSDData xsdGeom,
    XSDData xsdPort,File xmlDir,CheckInfo info,CheckInfo infoSub) {
    // シェープファイル名からXMLファイル名を作成し、シェープファイルを開く
    final String nameShp=shpFile.getName(); // 拡張子あり
    // For example "2101_RoadEdge_線.shp" gives the body "2101_RoadEdge_線", which splits on "_" into
    // three parts: class code, element name and type word.
    final String bodyNameShp=StringUtil.getBodyName(nameShp); // 拡張子なし
    final String[] nameArray=StringUtil.parseAnyToString(bodyNameShp,"_");
    if(nameArray==null) {
      ErrorLog.println("JPGISMieShpToXml4Action::process03 null partName");
      return;
    }
    String classCodeStr;
    String elemNameShp;
    String typeNameShp;
    // Two-part names are skipped without a report, three-part names are converted, and every other
    // count gets a warning in the default branch.
    switch(nameArray.length) { // 分割数
      case 2: // 分割数が2のファイルは処理しない
        return; // そのまま終了

      case 3:
        classCodeStr=nameArray[0];
        elemNameShp=nameArray[1];
        typeNameShp=nameArray[2];
        // The class code text is parsed as an integer for the table lookups, while the text form
        // classCodeStr is kept for XML file names and ids.
        final int classCodeInt=StringUtil.parseInt(classCodeStr);
        // The DM code table is matched on both the class code and the type word; no match means
        // this file is skipped with an attention entry.
        final JPGISMieShpToXml4DmCode jpgisMieShpToXml4DmCode1=JPGISMieShpToXml4DmCode.getTableForClassCodeAndType(
          jpgisMieShpToXml4DmCode,classCodeInt,nameArray[2]);
        if(jpgisMieShpToXml4DmCode1==null) {
          Chk.wrt("JPGISMieShpToXml4Action::process03 null jpgisMieShpToXml4DmCode1 for classCode="+classCodeInt);
          landReport.report(Reportable.ATTENTION,
            shpFile.getName()+" 分類コード="+classCodeInt+"について "+JPGISMieShpToXml4DmCode.getFileOpenCsvFullName()
              +"に設定がありません");
          return;
        }
        // The XML element name comes from the table, while the middle part of the file name,
        // elemNameShp, is what gets searched in the schema documentation.
        final String elemNameXml=jpgisMieShpToXml4DmCode1.getElementName();

        // ジオメトリSchemaになくポートXSDにある要素はジオメトリとして扱わない
        boolean definedInGeometry=true;
        // definedInGeometry turns false only when the geometry schema lacks the name and the port
        // schema has it; if neither has it, the flag stays true.
        if(XSDUtil.searchElementByDocumentation(xsdGeom.getDocumentElement(),elemNameShp)==null) { // ジオメトリSchemaになし
          if(XSDUtil.searchElementByDocumentation(xsdPort.getDocumentElement(),elemNameShp)!=null) { // 該当があった
            definedInGeometry=false;
            Chk.wrt("JPGISMieShpToXml4Action::process03 definedInGeometry is false for classCodeInt="+classCodeInt
              +" elemNameShp="+elemNameShp+" elemNameXml="+elemNameXml);
          }
        }

        // The lookup is done here but its null result is only checked after the XML name is built.
        final JPGISMieShpToXml4Table jpgisMieShpToXml4Table1=JPGISMieShpToXml4Table.getTableForClassCode(
          jpgisMieShpToXml4Table,classCodeInt);

        String typeNameXml;
        boolean isObjectPrint; // ジオメトリを出力する場合はtrue
        // Type words map as follows: 線 → lin with geometry always written, 点 → pnt with geometry
        // only when defined in the geometry schema, 方向 → dir and 注記 → txt as port output only; any
        // other word is warned about and gets an empty type with geometry on.
        if(typeNameShp.compareTo("線")==0) {
          typeNameXml="lin";
          isObjectPrint=true;
        } else if(typeNameShp.compareTo("点")==0) {
          typeNameXml="pnt";
          isObjectPrint=definedInGeometry; // ジオメトリSchemaに定義がある場合のみ出力
          if(!definedInGeometry) {
            Chk.wrt("JPGISMieShpToXml4Action::process03 definedInGeometry is flase fot pnt, classCodeInt="+classCodeInt
              +" typeNameShp="+typeNameShp);
          }
        } else if(typeNameShp.compareTo("方向")==0) {
          typeNameXml="dir";
          isObjectPrint=false;
        } else if(typeNameShp.compareTo("注記")==0) {
          typeNameXml="txt";
          isObjectPrint=false;
        } else {
          Chk.wrt("JPGISMieShpToXml4Action::process03 null typeNameXml for typeNameShp=["+typeNameShp+"]");
          landReport.report(Reportable.WARNING,"シェープファイル名の「"+nameShp+"」の「"+typeNameShp
            +"」からXMLファイル名の一部が特定できません");
          typeNameXml="";
          isObjectPrint=true;
        }

        // ArrayLink化の調査-------------------------------------
        String arrayLinkElemName=elemNameXml; // Array化されてないときは元のタグ名
        final JPGISMieShpToXml4Poly jpgisMieShpToXml4Poly1=
          JPGISMieShpToXml4Poly.getTableForCurveName(jpgisMieShpToXml4Poly,elemNameXml);
        if(jpgisMieShpToXml4Poly1!=null) { // ある場合、つまり、その要素のnameSurfaceが定義されている
          arrayLinkElemName=jpgisMieShpToXml4Poly1.getNameSurface(); // Array化された名前
        }

        // xmlファイル名を作成
        String xmlName=classCodeStr+"_"+arrayLinkElemName;
        if(typeNameXml!=null) {
          xmlName+="_"+typeNameXml;
        }
        xmlName+=".xml";

        // A class code missing from the definition table stops this file only, and the loop in
        // process02 goes on with the next file.
        if(jpgisMieShpToXml4Table1==null) {
          landReport.report(Reportable.WARNING,"「"+polyCsvFile.getAbsolutePath()
            +"」にDMの分類コード="+classCodeInt+"の定義がありません");
          return;
        }

        // シェープファイルを入力して、xmlファイルに出力する
        process04(shpFile,jpgisMieShpToXml4Table1,jpgisMieShpToXml4Poly,xsdPort,classCodeStr,
          elemNameXml,isObjectPrint,new File(xmlDir,xmlName),info,infoSub);

        break;

      // This covers names with one part or with four or more parts.
      default:
        landReport.report(Reportable.WARNING,"「"+nameShp+"]から分類コードや地物名、タイプが取得できません");
        break;
    }
  }

  /**
   * #4 このシェープファイルに対応するXMLファイルを作って、 シェープファイルを入力して、XMLファイルとして出力する。
   *
   * @param shpFile
   * @param jpgisMieShpToXml4Table1
   * @param jpgisMieShpToXml4Poly
   * @param xsdPort
   * @param classCodeStr
   * @param elemName
   * @param objectPrint
   * @param xmlFile
   * @param info
   * @param infoSub
   */
  private void process04(File shpFile,JPGISMieShpToXml4Table jpgisMieShpToXml4Table1,
    JPGISMieShpToXml4Poly[] jpgisMieShpToXml4Poly,XSDData xsdPort,String classCodeStr,String elemName,
    boolean objectPrint,File xmlFile,CheckInfo info,CheckInfo infoSub) {
    // This local landReport hides the inherited field for the rest of the method.
    final LandReport landReport=appMediator.getLandReport();

    // A file that cannot be read is reported and skipped; cancel is then checked because reading
    // may take long.
    final SHPData shpData=SHPReadAction.readShpFile(shpFile,appMediator);
    if(shpData==null) {
      landReport.report(Reportable.WARNING,shpFile.getAbsolutePath()+"が読み込めません");
      return;
    }
    if(measureCanceled) {
      return;
    }

    // 対応するポリゴンシェープファイルを展開する
    final JPGISMieShpToXml4Poly jpgisMieShpToXml4Poly1=JPGISMieShpToXml4Poly
      .getTableForClassCode(jpgisMieShpToXml4Poly,shpData.getFileName());
    SHPData shpDataPolygon=null; // 対応するポリゴンのシェープデータ
    if(jpgisMieShpToXml4Poly1!=null) { // 表定義に対応するポリゴンがある場合
      final File polyShpFile=new File(shpFile.getParent(),jpgisMieShpToXml4Poly1.getNamePolygon());
      if(polyShpFile.exists()) {
        shpDataPolygon=SHPReadAction.readShpFile(polyShpFile,appMediator);
        if(shpDataPolygon!=null) { // ポリゴンを読み込めた場合
          landReport.report(Reportable.REPORT,"  「"+shpFile.getName()+"」に対応するポリゴンの「"+polyShpFile.getName()
            +"」をリードしました");
        }
      }
      if(measureCanceled) {
        return;
      }
    }

    // Only alive records are counted, and this count sets the upper bound of every record range
    // below, which indexes the alive-record array.
    final int recordCountAlive=shpData.getRecordCountAlive(); // 有効レコード数

    // The same encoding name is used for the writer here and, read again from the dialog in
    // process05, for the XML declaration, so the two always agree.
    final String encodingName=jpgisMieShpToXml4Dialog.getEncoding(); // エンコード名

    // 等高線などはレコードを分割して複数ファイルに出力する
    if(elemName.compareTo("ArtificialSlope")==0||elemName.compareTo("ContourIndex")==0
      ||elemName.compareTo("ContourInter")==0
      ||elemName.compareTo("ContourSup")==0||elemName.compareTo("DepGroundIndex")==0
      ||elemName.compareTo("DepGroundInter")==0||elemName.compareTo("DepGroundSup")==0) {

      // multiFileCount is the number of records per output file.
      final int multiFileCount=jpgisMieShpToXml4Dialog.getMultiFileCount();
      fileLoop:
      for(int ii=1;ii<=9||multiFileCount>0;ii++) {
        // Worked example: with multiFileCount=1000 and 2500 alive records, file 1 gets records
        // 0-999, file 2 gets 1000-1999 and file 3 gets 2000-2499. For file 4 the start is 3000,
        // which is past the end, so the loop stops. As many files as needed are written.
        final int startPos=multiFileCount*(ii-1);
        if(startPos>=recordCountAlive) { // 開始位置がオーバー
          break fileLoop;
        }

        // stopPos is inclusive and is clamped to the last alive index, so the final file may hold
        // fewer records.
        int stopPos=multiFileCount*ii-1;
        if(stopPos>=recordCountAlive) { // 停止位置がオーバー
          stopPos=recordCountAlive-1;
        }

        // A trailing "_lin" is cut before the file number is added, for example
        // "2101_ContourIndex_lin" becomes "2101_ContourIndex_1.xml".
        String xmlBaseName=StringUtil.getBodyName(xmlFile.getName());
        final int indexLine=xmlBaseName.lastIndexOf("_lin");
        if(indexLine>0) {
          xmlBaseName=xmlBaseName.substring(0,indexLine);
        }
        final File saveFile=new File(xmlFile.getParent(),xmlBaseName+"_"+ii+".xml");
        try {
          // FileNotFoundException must be caught before IOException, its superclass; an unknown
          // encoding name throws UnsupportedEncodingException, which lands in the IOException
          // branch.
          final FileOutputStream fileOutputStream=new FileOutputStream(saveFile);
          final DataOutputStream out=new DataOutputStream(fileOutputStream);
          final OutputStreamWriter outSw=new OutputStreamWriter(out,encodingName);
          final PrintWriter printWriter=new PrintWriter(outSw);

          // 全データをPrintWriterに記述する
          process05(shpData,shpDataPolygon,startPos,stopPos,jpgisMieShpToXml4Table1,jpgisMieShpToXml4Poly1,
            xsdPort,classCodeStr,elemName,objectPrint,printWriter,info,infoSub);

          // PrintWriter does not throw on write errors, so only failures while opening the streams
          // reach the catch blocks; close flushes the buffered text to the file.
          printWriter.close();
          landReport.reportSave(saveFile);
        } catch(FileNotFoundException ex) {
          landReport.report(Reportable.WARNING,"ファイル"+saveFile.getAbsolutePath()+"を開くことができません");
        } catch(IOException ex) {
          landReport.report(Reportable.WARNING,"ファイル"+saveFile.getAbsolutePath()+"の書き出しで何らかの問題が発生しました");
        }
      }
    } else {
      // 書き出しストリームをオープン
      try {
        // In the unsplit case the whole range 0..recordCountAlive-1 goes to one file; with no
        // alive records stopPos is -1 and the record loops below do not run, so only the wrapper
        // tags are written.
        final FileOutputStream fileOutputStream=new FileOutputStream(xmlFile);
        final DataOutputStream out=new DataOutputStream(fileOutputStream);
        final OutputStreamWriter outSw=new OutputStreamWriter(out,encodingName);

        final PrintWriter printWriter=new PrintWriter(outSw);

        // 全データをPrintWriterに記述する
        process05(shpData,shpDataPolygon,0,recordCountAlive-1,jpgisMieShpToXml4Table1,jpgisMieShpToXml4Poly1,
          xsdPort,classCodeStr,elemName,objectPrint,printWriter,info,infoSub);

        printWriter.close();
        landReport.reportSave(xmlFile);
      } catch(FileNotFoundException ex) {
        landReport.report(Reportable.WARNING,"ファイル"+xmlFile.getAbsolutePath()+"を開くことができません");
      } catch(IOException ex) {
        landReport.report(Reportable.WARNING,"ファイル"+xmlFile.getAbsolutePath()+"の書き出しで何らかの問題が発生しました");
      }
    }
  }

  /**
   * #5 全レコードをXMLファイルに書き出す
   *
   * @param shpData
   * @param shpDataPolygon
   * @param startPos
   * @param stopPos
   * @param jpgisMieShpToXml4Table1
   * @param jpgisMieShpToXml4Poly
   * @param xsdPort
   * @param classCodeStr
   * @param elemName
   * @param objectPrint
   * @param printWriter
   * @param info
   * @param infoSub
   */
  private void process05(SHPData shpData,SHPData shpDataPolygon,int startPos,int stopPos,
    JPGISMieShpToXml4Table jpgisMieShpToXml4Table1,JPGISMieShpToXml4Poly jpgisMieShpToXml4Poly,XSDData xsdPort,
    String classCodeStr,String elemName,boolean objectPrint,PrintWriter printWriter,CheckInfo info,CheckInfo infoSub) {
    final LandReport landReport=appMediator.getLandReport();
    // The element name becomes the progress label; counters are reset so each output file starts
    // its progress from zero.
    this.measureString1=elemName;
    measureCountAll=0;
    measureCountCurrent=0;

    final String encoding=jpgisMieShpToXml4Dialog.getEncoding(); // エンコード名
    // XML宣言
    printWriter.println("<?xml version=\"1.0\" encoding=\""+encoding+"\"?>");

    // The first entry is the root tag name and each later entry is one attribute, written on its
    // own line one tab in, so the start tag spans several lines.
    final String elements[]={
      "mm:MieCommonDigitalMapROOTELEMENT",
      "xmlns:mm=\"http://www.pref.mie.jp/miecommondigitalmap/schema/miecommondigitalmap-root_2_0\"",
      "xmlns:ml=\"http://www.pref.mie.jp/miecommondigitalmap/schema/miecommondigitalmap-app_2_0\"",
      "xmlns:dic=\"http://www.pref.mie.jp/miecommondigitalmap/schema/dictionary_2_0\"",
      "xmlns:fp=\"http://www.pref.mie.jp/miecommondigitalmap/schema/FeaturePortrayal_2_0\"",
      "xmlns:jps=\"http://www.pref.mie.jp/miecommondigitalmap/schema/standards_2_1\"",
      "xmlns:xlink=\"http://www.w3.org/1999/xlink\"",
      "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"",
      "xsi:schemaLocation=\"http://www.pref.mie.jp/miecommondigitalmap/schema/miecommondigitalmap-root_2_0 MieCommonDigitalMapRoot_2_0.xsd\""};

    printString(printWriter,0,"<"+elements[0]);

    for(int ii=1;ii<elements.length;ii++) {
      printString(printWriter,1,elements[ii]);
    }
    // The start tag is closed by a lone ">" line after the last attribute.
    printString(printWriter,1,">"); // 構造を閉じる

    // Everything between the root start tag and end tag comes from process06.
    process06(shpData,shpDataPolygon,startPos,stopPos,jpgisMieShpToXml4Table1,jpgisMieShpToXml4Poly,xsdPort,
      classCodeStr,elemName,objectPrint,printWriter,info,infoSub);

    // 終わり
    printString(printWriter,0,"</mm:MieCommonDigitalMapROOTELEMENT>"); // 構造終了
  }

  /**
   * #6 全レコードをXMLファイルに書き出す
   *
   * @param shpData
   * @param shpDataPolygon
   * @param startPos
   * @param stopPos
   * @param jpgisMieShpToXml4Table1
   * @param jpgisMieShpToXml4Poly
   * @param xsdPort
   * @param classCodeStr
   * @param elemNameXml
   * @param objectPrint
   * @param printWriter
   * @param info
   * @param infoSub
   */
  private void process06(SHPData shpData,SHPData shpDataPolygon,int startPos,int stopPos,
    JPGISMieShpToXml4Table jpgisMieShpToXml4Table1,JPGISMieShpToXml4Poly jpgisMieShpToXml4Poly,XSDData xsdPort,
    String classCodeStr,String elemNameXml,boolean objectPrint,PrintWriter printWriter,CheckInfo info,CheckInfo infoSub) {
    // 地物の出力 -----------------------------
    final LandReport landReport=appMediator.getLandReport();

    // The dataset and object wrappers are always written, even when objectPrint is false and the
    // object list stays empty.
    printString(printWriter,1,"<ml:MieCommonDigitalMapDataset>"); // 構造開始
    printString(printWriter,2,"<ml:MieCommonDigitalMapDataset.object>"); // 構造開始
    if(objectPrint) {
      // A matching polygon file turns the output into surfaces built from lines; otherwise each
      // record is written as a plain point or line feature.
      if(shpDataPolygon!=null) { // ポリゴンがある場合
        process07Polygon(shpData,shpDataPolygon,startPos,stopPos,jpgisMieShpToXml4Poly,classCodeStr,elemNameXml,
          printWriter,info,infoSub);
      } else {
        process07Geom(shpData,startPos,stopPos,jpgisMieShpToXml4Table1,classCodeStr,elemNameXml,printWriter,info);
      }
    }
    printString(printWriter,2,"</ml:MieCommonDigitalMapDataset.object>"); // 構造終了
    // The crs element is a fixed string written after the object list in every file.
    printString(printWriter,2,"<ml:MieCommonDigitalMapDataset.crs uuidref=\"fguuid:jgd2000tp.pl06h\"/>");
    printString(printWriter,1,"</ml:MieCommonDigitalMapDataset>"); // 構造終了

    // descriptionの出力-----------------------------------
    if(!objectPrint) {
      // shpがポイントのときはdescriptionとして点の種類を表す
      int descType=PORT_TYPE_UNKNOWN;
      // The three suffix tests run in order and the last match wins; a name with none of them
      // keeps PORT_TYPE_UNKNOWN.
      if(shpData.getFileName().indexOf("_注記.shp")>0) {
        descType=PORT_TYPE_TXT;
      }
      if(shpData.getFileName().indexOf("_方向.shp")>0) {
        descType=PORT_TYPE_DIR;
      }
      if(shpData.getFileName().indexOf("_点.shp")>0) {
        descType=PORT_TYPE_SYMBOL;
      }

      // On an unknown type the method returns before opening fp:PortDataset, so the XML stays
      // balanced.
      if(descType==PORT_TYPE_UNKNOWN) { // 処理できるタイプでない
        landReport.report(Reportable.WARNING,
          shpData.getFileName()+"から「注記」「方向」「点」の判定ができないのでPortDatasetの処理ができません");
        return;
      }

      printString(printWriter,1,"<fp:PortDataset>"); // 構造開始
      printString(printWriter,2,"<fp:PortDataset.element>"); // 構造開始

      // Direction and point symbols share process07PortDir; descType decides inside it whether the
      // DIRECTION field is read.
      if(shpData.getFileName().indexOf("_注記.shp")>0) {
        process07PortTxt(shpData,startPos,stopPos,classCodeStr,elemNameXml,printWriter,info);
      } else if(shpData.getFileName().indexOf("_方向.shp")>0) {
        process07PortDir(shpData,startPos,stopPos,classCodeStr,elemNameXml,descType,printWriter,info);
      } else if(shpData.getFileName().indexOf("_点.shp")>0) {
        process07PortDir(shpData,startPos,stopPos,classCodeStr,elemNameXml,descType,printWriter,info);
      } else {
        landReport.report(Reportable.WARNING,
          shpData.getFileName()+"から「注記」「方向」「点」の判定ができないのでPortDatasetの処理ができません");
      }

      printString(printWriter,2,"</fp:PortDataset.element>"); // 構造終了
      printString(printWriter,1,"</fp:PortDataset>"); // 構造終了
    }
  }

  /**
   * #7 点、線の出力
   *
   * @param shpData
   * @param startPos
   * @param stopPos
   * @param jpgisMieShpToXml4Table1
   * @param classCodeStr
   * @param elemNameXml
   * @param printWriter
   * @param info
   */
  private void process07Geom(SHPData shpData,int startPos,int stopPos,JPGISMieShpToXml4Table jpgisMieShpToXml4Table1,
    String classCodeStr,String elemNameXml,PrintWriter printWriter,CheckInfo info) {
    final LandReport landReport=appMediator.getLandReport();

    // startPos and stopPos index this alive-record array, so the range from process04 must lie
    // within its length.
    final SHPRecord[] shpRecordArray=shpData.getRecordArrayAlive();
    if(shpRecordArray==null||shpRecordArray.length==0) {
      return; // 点も線もないので終わり
    }

    PointChecker pointChecker=null;

    // 線のときのみポイントを作成する--------------------------------------
    if(shpData.isPoly()) { // 線の処理
      pointChecker=createPointChecker(shpData);
    }

    // Ids are built from the absolute record index, so split files keep counting: with 1000
    // records per file, file 2 begins at prefix + "2101-1001".
    final String prefix=jpgisMieShpToXml4Dialog.getPrefixString()+classCodeStr+"-";
    for(int ii=startPos;ii<=stopPos;ii++) {
      final String schemaID=prefix+(ii+1);
      printString(printWriter,2,"<ml:"+elemNameXml+" id=\""+schemaID+"\">"); // 開始タグ

      // visibility ------------------------------------------
      if(jpgisMieShpToXml4Table1.isVisibility()) { // 対応するタグがある場合
        if(shpData.getDbfData().hasFieldName("VISB")) { // 属性あり
          final String value=shpRecordArray[ii].getAttributeString("VISB");
          if(value!=null&&value.length()>0) { // 要素値がある場合
            final String attributeValue=fieldToAttribute(value,elemNameXml,"visibility");
            if(isToPrint(elemNameXml,"visibility",attributeValue)) {
              printString(printWriter,3,"<ml:visibility>"+attributeValue+"</ml:visibility>");
            }
          }
        }
      }
      // loc ------------------------------------------
      if(shpData.isPoint()) { // 点の処理

        // Only the first alive element of a record is written; a record without one ends the whole
        // method, so later records and the shared points are not written.
        final SHPPoint shpPoint=(SHPPoint)shpRecordArray[ii].getFirstAliveElem();
        if(shpPoint==null) {
          ErrorLog.println("JPGISMieShpToXml4Action::process07Geom null shpPoint ii="+ii);
          return;
        }

        printPoint(shpPoint,ii,elemNameXml,printWriter);
      } else { // 線の処理
        final SHPPolyline shpPolyline=(SHPPolyline)shpRecordArray[ii].getFirstAliveElem();
        if(shpPolyline==null) {
          ErrorLog.println("JPGISMieShpToXml4Action::process07Geom null shpPolyline ii="+ii);
          return;
        }
        // Depth 0 puts the loc element at three tabs, inside the feature element.
        printCurve(shpPolyline,ii,elemNameXml,pointChecker,0,printWriter); // ポリラインを出力する
      }

      // altitude ------------------------------------------
      if(jpgisMieShpToXml4Table1.isAltitude()) { // 対応するタグがある場合
        if(shpData.getDbfData().hasFieldName("ELEVATION")) { // 属性あり
          final String value=shpRecordArray[ii].getAttributeString("ELEVATION");
          if(value!=null&&value.length()>0) { // 要素値がある場合
            final String attributeValue=fieldToAttribute(value,elemNameXml,"altitude");
            if(isToPrint(elemNameXml,"altitude",attributeValue)) {
              printString(printWriter,3,
                "<ml:altitude>"+Fmt.fmt(StringUtil.parseDouble(attributeValue),jpgisMieShpToXml4Table1.getAltitude())
                  +"</ml:altitude>");
            }
          }
        }
      }
      printString(printWriter,2,"</ml:"+elemNameXml+">"); // 終了タグ
    }

    // 座標Pointの記述----------------------------------
    if(shpData.isPoint()) {
      return;
    }

    if(pointChecker==null) {
      return;
    }
    // Each shared point is written once as a GM_Point; lines that pass through it refer to it by
    // id in printCurve instead of repeating its coordinates.
    final Point3s[] point3sArray=pointChecker.getPoint3sArray();
    if(point3sArray==null) {
      return;
    }

    for(int ii=0;ii<point3sArray.length;ii++) { // ポイント
      final String sx=Fmt.fmt(point3sArray[ii].x,3); // X座標
      final String sy=Fmt.fmt(point3sArray[ii].y,3); // Y座標

      // The source holds the number set in createPointChecker, so the id here equals the idref
      // made in printCurve for the same point.
      final String idPoint=createIdPoint((String)point3sArray[ii].getSource(),elemNameXml);
      // The dialog option selects between jps-prefixed tag names and bare ones; coordinates are
      // written y first, then x, to three decimals.
      if(jpgisMieShpToXml4Dialog.isPrefixJpsAdd()) {
        printString(printWriter,3,"<jps:GM_Point id=\""+idPoint+"\">"); // 開始タグ
        printString(printWriter,4,"<jps:GM_Point.position>"); // 開始タグ
        printString(printWriter,5,"<jps:DirectPosition>"); // 開始タグ
        printString(printWriter,6,"<DirectPosition.coordinate>"+sy+" "+sx+"</DirectPosition.coordinate>"); // 付属要素
        printString(printWriter,6,"<DirectPosition.dimension>2</DirectPosition.dimension>"); // 付属要素
        printString(printWriter,5,"</jps:DirectPosition>"); // 終了タグ
        printString(printWriter,4,"</jps:GM_Point.position>"); // 終了タグ
        printString(printWriter,3,"</jps:GM_Point>"); // 終了タグ
      } else {
        printString(printWriter,3,"<jps:GM_Point id=\""+idPoint+"\">"); // 開始タグ
        printString(printWriter,4,"<position>"); // 開始タグ
        printString(printWriter,5,"<coordinate>"+sy+" "+sx+"</coordinate>"); // 付属要素
        printString(printWriter,5,"<dimension>2</dimension>"); // 付属要素
        printString(printWriter,4,"</position>"); // 終了タグ
        printString(printWriter,3,"</jps:GM_Point>"); // 終了タグ
      }
    }
  }

  /**
   * #8 方向情報を出力する
   *
   * @param shpData
   * @param startPos
   * @param stopPos
   * @param classCodeStr
   * @param partName
   * @param descType
   * @param printWriter
   * @param info
   */
  private void process07PortDir(SHPData shpData,int startPos,int stopPos,String classCodeStr,String partName,
    int descType,PrintWriter printWriter,CheckInfo info) {
    final LandReport landReport=appMediator.getLandReport();

    // Direction and symbol port output needs point data; any other shape type is reported and
    // skipped.
    if(!shpData.isPoint()) { // 点でない場合
      landReport.report(Reportable.WARNING,shpData.getFileName()+"はポイントではないのでPortDatasetの処理ができません");
      return;
    }

    final SHPRecord[] shpRecordArray=shpData.getRecordArrayAlive();
    if(shpRecordArray==null||shpRecordArray.length==0) {
      landReport.report(Reportable.WARNING,shpData.getFileName()+"には有効なレコードがありません");
      return;
    }

    final DBFData dbfData=shpData.getDbfData();
    int indexDirectView=-1;
    // Only direction files read DIRECTION; for point symbols indexDirectView stays -1 and no angle
    // element is written.
    if(descType==PORT_TYPE_DIR) {
      // 方向情報の場合、DIRECTIONを調べる
      if(dbfData.hasFieldName("DIRECTION")) { // 方向が設定されている場合
        indexDirectView=dbfData.getColumnIndex("DIRECTION");
      } else {
        landReport.report(Reportable.WARNING,shpData.getFileName()+"にはフィールド「DIRECTION」がありません");
      }
    }

    final String prefix=jpgisMieShpToXml4Dialog.getPrefixString()+classCodeStr+"-";
    for(int ii=startPos;ii<=stopPos;ii++) {
      // A record without an alive point stops the method at that index, leaving the rest of the
      // range unwritten.
      final SHPPoint shpPoint=(SHPPoint)shpRecordArray[ii].getFirstAliveElem();
      if(shpPoint==null) {
        ErrorLog.println("JPGISMieShpToXml4Action::process07PortDir null shpPoint ii="+ii);
        return;
      }

      final double x=shpPoint.getCoordX();
      final double y=shpPoint.getCoordY();
      final String sx=Fmt.fmt(x,3);
      final String sy=Fmt.fmt(y,3);

      // The same prefix + class code + number pattern as in process07Geom keeps port ids unique
      // within a class code.
      final String schemaID=prefix+(ii+1);

      printString(printWriter,3,"<fp:"+partName+" id=\""+schemaID+"\">"); // 開始タグ
      printString(printWriter,4,"<fp:MapSml.dispPos>"); // 開始タグ
      printString(printWriter,5,"<fp:BsPDisp.insP>"); // 開始タグ
      printString(printWriter,6,"<coordinate>"+sy+" "+sx+"</coordinate>"); // 付属要素
      printString(printWriter,6,"<dimension>2</dimension>"); // 付属要素
      printString(printWriter,5,"</fp:BsPDisp.insP>"); // 終了タグ

      // 向きを出力-----------------------------------------
      if(indexDirectView>=0) {
        final double value=shpPoint.getAttributeDouble(indexDirectView);
        final int ivalue;
        if(value>=0.0) {
          ivalue=(int)(value+0.00001);
        } else {
          ivalue=(int)(value-0.00001);
        }
        printString(printWriter,5,"<fp:BsPDisp.agl>"+ivalue+"</fp:BsPDisp.agl>"); // 付属要素
      }

      printString(printWriter,4,"</fp:MapSml.dispPos>"); // 終了タグ
      printString(printWriter,3,"</fp:"+partName+">"); // 終了タグ
    }
  }

  /**
   * #9 文字情報を出力する
   *
   * @param shpData
   * @param startPos
   * @param stopPos
   * @param classCodeStr
   * @param partName
   * @param printWriter
   * @param info
   */
  private void process07PortTxt(SHPData shpData,int startPos,int stopPos,String classCodeStr,String partName,
    PrintWriter printWriter,CheckInfo info) {
    final LandReport landReport=appMediator.getLandReport();

    if(!shpData.isPoint()) { // 点でない場合
      landReport.report(Reportable.WARNING,shpData.getFileName()+"はポイントではないのでPortDatasetの処理ができません");
      return;
    }

    final SHPRecord[] shpRecordArray=shpData.getRecordArrayAlive();
    if(shpRecordArray==null||shpRecordArray.length==0) {
      landReport.report(Reportable.WARNING,shpData.getFileName()+"には有効なレコードがありません");
      return;
    }

    final DBFData dbfData=shpData.getDbfData();
    int indexName=-1;
    // Each missing field is reported once per file, and the matching element is then left out for
    // every record.
    if(dbfData.hasFieldName("NAME")) { // 名称が設定されている場合
      indexName=dbfData.getColumnIndex("NAME");
    } else {
      landReport.report(Reportable.WARNING,shpData.getFileName()+"にはフィールド「NAME」がありません");
    }

    // A missing ANGLE field leaves indexAngle at -1, so no fp:BsPDisp.agl is written.
    int indexAngle=-1; // 文字回転角
    if(dbfData.hasFieldName("ANGLE")) { // 文字回転角が設定されている場合
      indexAngle=dbfData.getColumnIndex("ANGLE");
    } else {
      landReport.report(Reportable.WARNING,shpData.getFileName()+"にはフィールド「ANGLE」がありません");
    }

    final String prefix=jpgisMieShpToXml4Dialog.getPrefixString()+classCodeStr+"-";
    for(int ii=startPos;ii<=stopPos;ii++) {
      final SHPPoint shpPoint=(SHPPoint)shpRecordArray[ii].getFirstAliveElem();
      if(shpPoint==null) {
        ErrorLog.println("JPGISMieShpToXml4Action::process07PortTxt null shpPoint ii="+ii);
        return;
      }

      final double x=shpPoint.getCoordX();
      final double y=shpPoint.getCoordY();
      final String sx=Fmt.fmt(x,3);
      final String sy=Fmt.fmt(y,3);

      final String schemaID=prefix+(ii+1);

      printString(printWriter,3,"<fp:"+partName+" id=\""+schemaID+"\">"); // 開始タグ
      // An empty NAME is reported per record with its 1-based number, and the feature is written
      // without a name element.
      if(indexName>=0) {
        final String name=shpPoint.getAttributeString(indexName);
        if(name!=null&&name.length()>0) {
          printString(printWriter,4,
            "<fp:MieCommonDigitalmapFtAnnot.name>"+escapeXml(name)+"</fp:MieCommonDigitalmapFtAnnot.name>"); // 付属要素
        } else {
          landReport.report(Reportable.WARNING,
            shpData.getFileName()+"の"+(ii+1)+"番目のレコードの「NAME」が空白です");
        }
      }
      // The feature is closed before its Annot element; the two are linked only by the idref
      // written further down, which reuses schemaID.
      printString(printWriter,3,"</fp:"+partName+">"); // 終了タグ

      printString(printWriter,3,"<fp:Annot>"); // 開始タグ
      printString(printWriter,4,"<fp:Annot.stl>"); // 開始タグ
      printString(printWriter,5,"<fp:AnnotStl.bas>"); // 開始タグ
      printString(printWriter,6,"<fp:BsDisp.bsP>"); // 開始タグ
      printString(printWriter,7,"<fp:BsPDisp.insP>"); // 開始タグ
      printString(printWriter,8,"<coordinate>"+sy+" "+sx+"</coordinate>"); // 付属要素
      printString(printWriter,8,"<dimension>2</dimension>"); // 付属要素
      printString(printWriter,7,"</fp:BsPDisp.insP>"); // 終了タグ

      // 文字角の出力-----------------------------------------
      if(indexAngle>=0) {
        final double value=shpPoint.getAttributeDouble(indexAngle);
        final int ivalue;
        if(value>=0.0) {
          ivalue=(int)(value+0.00001);
        } else {
          ivalue=(int)(value-0.00001);
        }
        printString(printWriter,7,"<fp:BsPDisp.agl>"+ivalue+"</fp:BsPDisp.agl>"); // 付属要素
      }

      printString(printWriter,6,"</fp:BsDisp.bsP>"); // 終了タグ
      printString(printWriter,5,"</fp:AnnotStl.bas>"); // 終了タグ
      printString(printWriter,4,"</fp:Annot.stl>"); // 終了タグ
      // The idref points back to the feature written just above, through the same schemaID.
      printString(printWriter,4,"<fp:Annot.st idref=\""+schemaID+"\"/>"); // 付属要素
      printString(printWriter,3,"</fp:Annot>"); // 終了タグ
    }
  }

  /**
   * XMLのテキストとして出力できるように特殊文字を置き換える
   *
   * @param text
   * @return 置き換え後の文字列
   */
  private String escapeXml(String text) {
    // "&" is replaced first so the "&" inside the "&lt;" and "&gt;" produced next is not escaped
    // again. Quotes are left as they are, which is valid only because the result is written as
    // element text, never inside an attribute value.
    return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
  }

  /**
   * #10 属性値をXML出力用の値に変換する（現在はそのまま返す）
   *
   * @param title
   * @param nameElement
   * @param nameTag
   * @return 出力する値
   */
  private String fieldToAttribute(String title,String nameElement,String nameTag) {
    // The value is returned unchanged; the element and tag names are accepted but not used.
    return title;
  }

  /**
   * #11 nullや0のタグを表示しないようにする
   *
   * @param nameElement
   * @param name
   * @param value
   * @return trueの時表示
   */
  private boolean isToPrint(String nameElement,String name,String value) {
    // Empty and null values are never written, whatever the tag.
    if(value==null||value.length()==0) { // 空白の場合はタグを記述しない
      return false;
    }
    // A lifeSpan of exactly "0" is also suppressed; the callers in this class pass only visibility
    // and altitude, so this rule does not fire for them.
    if(name.compareTo("lifeSpan")==0) {
      if(value.compareTo("0")==0) {
        return false; // 出力しない
      }
    }
    return true; // 出力する
  }

  /**
   * #12 このシェープファイルのポイントチェッカーを作成する
   * ネットワークの端点にない線の端点を登録する
   *
   * @param shpData
   *                ポイントチェッカーを作成するシェープデータ
   * @return 登録した点に番号を付けたポイントチェッカー
   */
  private PointChecker createPointChecker(SHPData shpData) {
    // Without a network, for example when the file has no polyline elements, there is no point
    // checker and lines are written with direct coordinates only.
    final NetWork net=createNetWork(shpData);
    if(net==null) {
      return null;
    }
    // The checker is sized from the polyline count and the data's bounding box, flattened to two
    // dimensions.
    final SHPPolyline[] shpPolyline=shpData.getPolylineArray();
    if(shpPolyline==null) {
      return null;
    }

    // ポイントチェッカーの作成 -----------------------------------------

    final Rect2d rect2d=new Rect2d();
    final Rect3d boundingBox=shpData.getBoundingBox();
    rect2d.expand(boundingBox);
    // POINT_PER_TILE is passed as the tile size argument, as in createNetWork.
    final PointChecker pointChecker=new PointChecker(rect2d,shpPolyline.length,POINT_PER_TILE);

    for(int ii=0;ii<shpPolyline.length;ii++) { // すべてのポリライン
      final int count=shpPolyline[ii].getCount();
      final double[] x=shpPolyline[ii].getX();
      final double[] y=shpPolyline[ii].getY();
      final double[] z=shpPolyline[ii].getZ();
      final int point=0;
      final int last=count-1;

      // 端点がネットワークの節点にない場合はポイントチェッカーに登録する
      Object source=null;
      if(!net.isOnTerminalPoint(x[point],y[point])) {
        pointChecker.addPoint(x[point],y[point],z[point],source,false);
      }
      if(!net.isOnTerminalPoint(x[last],y[last])) {
        pointChecker.addPoint(x[last],y[last],z[last],source,false);
      }
    }

    // With no such end points, null is returned and printCurve writes every vertex directly.
    final Point3s[] point3sArray=pointChecker.getPoint3sArray();
    if(point3sArray==null||point3sArray.length==0) {
      return null;
    }

    // Points are numbered "1", "2", ... in checker order; these strings become the middle part of
    // the pt- ids used by both GM_Point and its references.
    for(int ii=0;ii<point3sArray.length;ii++) { // すべてのPoint
      point3sArray[ii].setSource((ii+1)+"");
    }

    return pointChecker;
  }

  /**
   * #13 シェープファイルデータからネットワークを作成する。
   *
   * @param shpData
   * @return リンクがない場合はnull
   */
  private NetWork createNetWork(SHPData shpData) {
    // The last report row is shown before a build that may take long.
    appMediator.showReportLastRow();

    final Rect2d rect2d=new Rect2d();
    final Rect3d boundingBox=shpData.getBoundingBox();
    rect2d.expand(boundingBox);
    // The network is sized by the total vertex count and the same tiling constant as the point
    // checker.
    final int countTotalPoint=shpData.getVertexCount();
    final NetWork net=new NetWork(rect2d,countTotalPoint,POINT_PER_TILE);

    // ネットワーククラスへ登録
    final SHPRecord[] alive=shpData.getRecordArrayAlive();
    if(alive==null) {
      return null;
    }

    int countTotalLink=0;
    // Progress fields are set for the build and reset to their idle values afterwards, so later
    // steps start from zero.
    measureString1="ネットワーク作成　"+shpData.getFileName();
    measureCountAll=alive.length;
    for(int ii=0;ii<alive.length;ii++) {
      measureCountCurrent=ii;
      final SHPElem[] elems=alive[ii].getShpElemsAlive();
      for(int j=0;j<elems.length;j++) { // すべての要素についてループ----------------------------------------
        if(elems[j].isDeleted()) {
          continue;
        }
        if(!(elems[j] instanceof SHPPolyline)) { // Polyline以外の場合
          continue;
        }
        final SHPPolyline shpPolyline=(SHPPolyline)elems[j];
        final Polyline3d pline=shpPolyline.getPolyline3d();

        final int count=pline.size();
        final double[] px=pline.getX();
        final double[] py=pline.getY();
        final double[] pz=pline.getZ();
        // Each polyline becomes one link, and the SHPPolyline is passed along with it.
        net.addLink(count,px,py,pz,shpPolyline);
        countTotalLink++;
      }
    }
    measureString1=null;
    measureCountAll=0;
    measureCountCurrent=0;

    // A file whose elements are all deleted or not polylines yields no links, and null is
    // returned.
    if(countTotalLink==0) { // ネットワークリンクがない場合
      return null;
    }
    return net;
  }

  /**
   * #23 XMLタグで点を記述する
   *
   * @param shpPoint
   * @param ii
   * @param elemName
   * @param printWriter
   */
  private void printPoint(SHPPoint shpPoint,int ii,String elemName,PrintWriter printWriter) {
    // Coordinates are formatted to three decimals and written y first, then x, matching the other
    // writers here.
    final String x=Fmt.fmt(shpPoint.getCoordX(),3); // X座標
    final String y=Fmt.fmt(shpPoint.getCoordY(),3); // Y座標

    // The 0-based record index becomes a 1-based id, for example index 4 of "Tree" gives
    // "pt-5-Tree".
    final String idPoint=createIdPoint(ii,elemName);
    // The three prefix checks below open and close the same element, so the jps and bare forms
    // each stay balanced.
    printString(printWriter,3,"<ml:pos id=\""+idPoint+"\">"); // 開始タグ
    if(jpgisMieShpToXml4Dialog.isPrefixJpsAdd()) {
      printString(printWriter,4,"<jps:position>"); // 開始タグ
    } else {
      printString(printWriter,4,"<position>"); // 開始タグ
    }
    if(jpgisMieShpToXml4Dialog.isPrefixJpsAdd()) {
      printString(printWriter,5,"<jps:coordinate>"+y+" "+x+"</jps:coordinate>"); // 付属要素
      printString(printWriter,5,"<jps:dimension>2</jps:dimension>"); // 付属要素
    } else {
      printString(printWriter,5,"<coordinate>"+y+" "+x+"</coordinate>"); // 付属要素
      printString(printWriter,5,"<dimension>2</dimension>"); // 付属要素
    }
    if(jpgisMieShpToXml4Dialog.isPrefixJpsAdd()) {
      printString(printWriter,4,"</jps:position>"); // 終了タグ
    } else {
      printString(printWriter,4,"</position>"); // 終了タグ
    }
    printString(printWriter,3,"</ml:pos>"); // 終了タグ
  }

  /**
   * #24 XMLタグで線を記述する
   *
   * @param shpPolyline
   * @param ii
   * @param elemName
   * @param pointChecker
   * @param depth
   * @param printWriter
   */
  private void printCurve(SHPPolyline shpPolyline,int ii,String elemName,PointChecker pointChecker,int depth,
    PrintWriter printWriter) {
    // Every vertex of the polyline is written, and closure is read but does not change the output.
    final int count=shpPolyline.getCount();
    final double[] x=shpPolyline.getX();
    final double[] y=shpPolyline.getY();
    final boolean isClose=shpPolyline.isClosed();

    // Record index 0 of element "Road" gives "cv-1-Road"; the same id goes into both the loc id
    // and the primitive idref.
    final String idCurve=createIdCurve(ii,elemName);

    // depth shifts every tag of the curve; process07Geom passes 0 and printInlinePark passes 3.
    printString(printWriter,depth+3,"<ml:loc id=\""+idCurve+"\">"); // 開始タグ
    if(jpgisMieShpToXml4Dialog.isPrefixJpsAdd()) {
      printString(printWriter,depth+4,"<jps:orientation>+</jps:orientation>"); // 付属要素
      printString(printWriter,depth+5,"<jps:primitive idref=\""+idCurve+"\"/>"); // 付属要素
      printString(printWriter,depth+4,"<jps:segment>"); // 付属要素
      printString(printWriter,depth+5,"<jps:GM_LineString>"); // 付属要素
      printString(printWriter,depth+6,"<jps:interpolation>linear</jps:interpolation>"); // 付属要素
      printString(printWriter,depth+6,"<jps:controlPoint>"); // 付属要素
    } else {
      printString(printWriter,depth+4,"<orientation>+</orientation>"); // 付属要素
      printString(printWriter,depth+5,"<primitive idref=\""+idCurve+"\"/>"); // 付属要素
      printString(printWriter,depth+4,"<segment>"); // 付属要素
      printString(printWriter,depth+5,"<GM_LineString>"); // 付属要素
      printString(printWriter,depth+6,"<interpolation>linear</interpolation>"); // 付属要素
      printString(printWriter,depth+6,"<controlPoint>"); // 付属要素
    }

    // 構成ポイントの記述------------------------------------
    for(int j=0;j<count;j++) {
      final String sx=Fmt.fmt(x[j],3); // X座標
      final String sy=Fmt.fmt(y[j],3); // Y座標

      // ポイントチェッカーに登録された点は参照で記述する
      String hrefPoint=null;
      if(pointChecker!=null) {
        final Point3s point3s=pointChecker.searchPoint(x[j],y[j],null,false);
        if(point3s!=null) {
          hrefPoint=createIdPoint((String)point3s.getSource(),elemName);
        }
      }

      // In both branches one column element is written per vertex, holding either an indirect
      // reference or a direct coordinate.
      if(jpgisMieShpToXml4Dialog.isPrefixJpsAdd()) {
        printString(printWriter,depth+7,"<jps:column>"); // 付属要素
        if(hrefPoint!=null) {
          printString(printWriter,depth+8,"<jps:GM_Position.indirect>"); // 付属要素
          printString(printWriter,depth+9,"<GM_PointRef.point idref=\""+hrefPoint+"\"/>"); // 付属要素
          printString(printWriter,depth+8,"</jps:GM_Position.indirect>"); // 付属要素
        } else {
          printString(printWriter,depth+8,"<jps:direct>"); // 付属要素
          printString(printWriter,depth+9,"<jps:coordinate>"+sy+" "+sx+"</jps:coordinate>"); // 付属要素
          printString(printWriter,depth+8,"</jps:direct>"); // 付属要素
        }
        printString(printWriter,depth+7,"</jps:column>"); // 付属要素
      } else {
        printString(printWriter,depth+7,"<column>"); // 付属要素
        if(hrefPoint!=null) {
          printString(printWriter,depth+8,"<indirect>"); // 付属要素
          printString(printWriter,depth+9,"<point idref=\""+hrefPoint+"\"/>"); // 付属要素
          printString(printWriter,depth+8,"</indirect>"); // 付属要素
        } else {
          printString(printWriter,depth+8,"<direct>"); // 付属要素
          printString(printWriter,depth+9,"<coordinate>"+sy+" "+sx+"</coordinate>"); // 付属要素
          printString(printWriter,depth+8,"</direct>"); // 付属要素
        }
        printString(printWriter,depth+7,"</column>"); // 付属要素
      }
    }

    if(jpgisMieShpToXml4Dialog.isPrefixJpsAdd()) {
      printString(printWriter,depth+6,"</jps:controlPoint>"); // 終了タグ
      printString(printWriter,depth+5,"</jps:GM_LineString>"); // 付属要素
      printString(printWriter,depth+4,"</jps:segment>"); // 付属要素
    } else {
      printString(printWriter,depth+6,"</controlPoint>"); // 終了タグ
      printString(printWriter,depth+5,"</GM_LineString>"); // 付属要素
      printString(printWriter,depth+4,"</segment>"); // 付属要素
    }
    printString(printWriter,depth+3,"</ml:loc>"); // 終了タグ
  }

  /**
   * #25 1行をXMLファイルへ出力する
   *
   * @param printWriter
   * @param appendNumber
   * @param printString
   */
  private void printString(PrintWriter printWriter,int appendNumber,String printString) {
    // Each level of appendNumber adds one tab before the text; 0 writes the text at the start of
    // the line.
    for(int i=0;i<appendNumber;i++) { // インデント用のタブの追加
      printWriter.print("\t");
    }
    printWriter.println(printString); // 記述
  }

  /**
   * #25 点のIDを作成する
   *
   * @param ii
   * @param schemaName
   * @return
   */
  private String createIdPoint(int ii,String schemaName) {
    // Record index ii gives the 1-based number ii+1, for example 0 and "Road" give "pt-1-Road".
    return "pt-"+(ii+1)+"-"+schemaName;
  }

  /**
   * #26 番号文字列から点のIDを作成する
   *
   * @param strNumber
   * @param schemaName
   * @return
   */
  private String createIdPoint(String strNumber,String schemaName) {
    // The number string is used as it is, so numbers set in createPointChecker keep their own
    // counting.
    return "pt-"+strNumber+"-"+schemaName;
  }

  /**
   * #27 線のIDを作成する
   *
   * @param ii
   * @param schemaName
   * @return
   */
  private String createIdCurve(int ii,String schemaName) {
    // Index 2 of "River" gives "cv-3-River", the pattern printCurve uses for loc ids.
    return "cv-"+(ii+1)+"-"+schemaName;
  }

  /**
   * #28 面と構成線をXMLタグで記述する
   *
   * @param shpData
   * @param shpDataPolygon
   * @param startPos
   * @param stopPos
   * @param jpgisMieShpToXml4Poly
   * @param classCodeStr
   * @param elemNameXml
   * @param printWriter
   * @param info
   * @param infoSub
   */
  private void process07Polygon(SHPData shpData,SHPData shpDataPolygon,int startPos,int stopPos,
    JPGISMieShpToXml4Poly jpgisMieShpToXml4Poly,String classCodeStr,String elemNameXml,PrintWriter printWriter,
    CheckInfo info,CheckInfo infoSub) {
    final LandReport landReport=appMediator.getLandReport();
    appMediator.showReportLastRow();

    Chk.wrt("JPGISMieShpToXml4Action::process07Polygon classCodeStr=["+classCodeStr+"]");
    Chk.wrt("JPGISMieShpToXml4Action::process07Polygon elemNameXml=["+elemNameXml+"]");

    // The surface element comes from the table entry, and the line element name used for
    // references is this file's own element.
    final String nameSurface=jpgisMieShpToXml4Poly.getNameSurface();
    final String elemNameCurve=elemNameXml;

    // Line data must be polylines and the companion file must be polygons; either mismatch stops
    // with a warning.
    if(!shpData.isPolyline()) { // ポリライン以外の場合
      landReport.report(Reportable.WARNING,shpData.getFileName()+"はポリラインのシェープファイルではありません");
      return;
    }
    if(!shpDataPolygon.isPolygon()) { // ポリゴン以外の場合
      landReport.report(Reportable.WARNING,shpDataPolygon.getFileName()+"はポリゴンのシェープファイルではありません");
      return;
    }

    // レコード配列を取得---------------------------------------------
    final SHPRecord[] shpRecordArray=shpData.getRecordArrayAlive();
    if(shpRecordArray==null||shpRecordArray.length==0) {
      return;
    }

    final SHPRecord[] shpRecordArrayPolygonAll=shpDataPolygon.getRecordArrayAlive();
    if(shpRecordArrayPolygonAll==null||shpRecordArrayPolygonAll.length==0) {
      return;
    }

    // このclasscodeの要素のレコードのみを含むようにする
    final ArrayList arrayListPolygon=new ArrayList(shpRecordArrayPolygonAll.length);
    for(int ii=0;ii<shpRecordArrayPolygonAll.length;ii++) {
      if(jpgisMieShpToXml4Poly!=null&&jpgisMieShpToXml4Poly.getClassCode()!=-1) {
        if(shpRecordArrayPolygonAll[ii].getDbfData().hasFieldName(FIELD_NAME_DM_CODE)) {
          if(shpRecordArrayPolygonAll[ii].getAttributeInt(FIELD_NAME_DM_CODE)!=jpgisMieShpToXml4Poly.getClassCode()) {
            continue;
          }
        }
      }
      // このclassCodeのレコードのみを登録
      final SHPPolyline shpPolylineExt=(SHPPolyline)shpRecordArrayPolygonAll[ii].getFirstAliveElem();
      if(shpPolylineExt==null) {
        ErrorLog.println("JPGISMieShpToXml4Action::process07Polygon null shpPolyline ii="+ii);
        return;
      }
      arrayListPolygon.add(shpRecordArrayPolygonAll[ii]);
    }

    if(arrayListPolygon.isEmpty()) { // すべての要素がクラスコードに対応しない場合
      Chk.wrt("JPGISMieShpToXml4Action::process07Polygon polygon arraylist is empty");
      return;
    }

    // ポリゴン配列にする
    final Object[] polygonClassCodeObjectArray=arrayListPolygon.toArray();

    // The Object[] from toArray is copied into a typed SHPRecord[] so later loops can use the
    // record methods directly.
    SHPRecord[] shpRecordArrayPolygonCurrentArray=
      new SHPRecord[polygonClassCodeObjectArray.length];
    System.arraycopy(polygonClassCodeObjectArray,0,shpRecordArrayPolygonCurrentArray,0,
      polygonClassCodeObjectArray.length);

    // rect2dの設定------------------------------------------------------------
    final Rect3d boundingBox3d=shpDataPolygon.getBoundingBox();
    // The polygon file's extent sets up the three print sets and both checkers below.
    final Rect2d boundingBox2d=
      new Rect2d(boundingBox3d.minX,boundingBox3d.minY,boundingBox3d.maxX,boundingBox3d.maxY);

    // Surface, Curve, Pointのインスタンス生成----------------------------------------------------------
    final JPGISPrintSurfaceSet jpgisPrintSurfaceSet=new JPGISPrintSurfaceSet(boundingBox2d);
    final JPGISPrintCurveSet jpgisPrintCurveSet=new JPGISPrintCurveSet(boundingBox2d);
    final JPGISPrintPointSet jpgisPrintPointSet=new JPGISPrintPointSet(boundingBox2d);

    final String prefix=jpgisMieShpToXml4Dialog.getPrefixString();

    // 線のポリラインを登録し、番号を割り当てる
    final PolylineChecker lineChecker=new PolylineChecker(boundingBox2d,10000);
    int idIndex=1;
    for(int ii=0;ii<shpRecordArray.length;ii++) { // 線
      final SHPElem[] shpElemArray1=shpRecordArray[ii].getShpElemsAlive();
      for(int jj=0;jj<shpElemArray1.length;jj++) { // 要素
        final SHPPolyline shpPolyline1=(SHPPolyline)shpElemArray1[jj];

        final int count1=shpPolyline1.getCount();
        final double[] x1=shpPolyline1.getX();
        final double[] y1=shpPolyline1.getY();
        final String idString=Integer.toString(idIndex);

        // 線を登録------------------------------------------
        lineChecker.addPolyline(count1,x1,y1,idString);
        shpPolyline1.setTemporary(idString);

        idIndex++;
      }
    }

    // 面のポリラインを登録し、番号を割り当てる
    final PolylineChecker polygonChecker=new PolylineChecker(boundingBox2d,10000);

    int idIndexPolygon=1;
    for(int ii=0;ii<shpRecordArrayPolygonCurrentArray.length;ii++) { // ポリゴン
      final String idString=Integer.toString(idIndexPolygon);
      final SHPElem[] shpElemArray1=shpRecordArrayPolygonCurrentArray[ii].getShpElemsAlive();
      for(int jj=0;jj<shpElemArray1.length;jj++) { // 要素
        final SHPPolyline shpPolyline1=(SHPPolyline)shpElemArray1[jj];
        final int count1=shpPolyline1.getCount();
        final double[] x1=shpPolyline1.getX();
        final double[] y1=shpPolyline1.getY();
        // 線を登録------------------------------------------
        polygonChecker.addPolyline(count1,x1,y1,idString);
        shpPolyline1.setTemporary(idString);
      }
      shpRecordArrayPolygonCurrentArray[ii].setTemporary(idString);

      idIndexPolygon++;
    }

    // Whether to write ManageCode is decided once per file from the polygon DBF.
    final boolean fieldKanri=shpDataPolygon.getDbfData().hasFieldName(FIELD_NAME_KANRI);

    // idIndexPolygon restarts at 1 so the surface ids below follow the same numbering as the
    // registration loop above.
    consecutiveChecked=0;
    consecutiveConfirm=0;
    idIndexPolygon=1;

    measureString1="地物(Surface)を出力";
    measureCountAll=shpRecordArrayPolygonCurrentArray.length;
    for(int ii=0;ii<shpRecordArrayPolygonCurrentArray.length;ii++) { // 面
      measureCountCurrent=ii;
      // The first alive part is used only for the start point of the note when no overlapping line
      // is found.
      final SHPPolyline shpPolyline1=(SHPPolyline)shpRecordArrayPolygonCurrentArray[ii].getFirstAliveElem();

      // A record with no polylines is skipped, but its number is still used up so later surfaces
      // keep ids that match their record position.
      final Polyline3d[] polyline3ds=shpRecordArrayPolygonCurrentArray[ii].createPolyline3dAlive();
      if(polyline3ds==null||polyline3ds.length==0) {
        ErrorLog.println("JPGISMieShpToXml4Action::process07Polygon null polylie3d");
        idIndexPolygon++;
        continue;
      }

      // 面と重なる線を調べる
      final Polyline3s[] samePolyline3ss=lineChecker.searchSameSegmentPolyline1(polyline3ds);
      if(samePolyline3ss==null) { // 重なる線がない場合は確認情報に追加
        final Polyline3d polyline3d=shpPolyline1.createPolyline3d();
        final Point3d start=polyline3d.getFirstPoint(); // 始点
        consecutiveChecked++;
        info.addInfo(consecutiveChecked,
          shpDataPolygon.getFileName()+"と重なるポリラインが"+shpData.getFileName()+"にありません",polyline3d,
          start,polyline3d);
      }

      // The surface id is prefix + name + "-" + number, and its area idref "sf-number-name" uses
      // the same number as printGmSurface gets below, because idIndexPolygon equals ii+1 here.
      printString(printWriter,3,"<ml:"+nameSurface+" id=\""+prefix+nameSurface+"-"+idIndexPolygon+"\">"); // 開始タグ
      printString(printWriter,4,"<ml:area idref=\""+"sf-"+idIndexPolygon+"-"+nameSurface+"\"/>"); // 付属要素

      // A KANRI value that is not integer text is rounded like the angles, for example "12.999999"
      // becomes 13 and "7.5" becomes 7.
      if(fieldKanri) {
        final String manageCode=shpRecordArrayPolygonCurrentArray[ii].getAttributeString(FIELD_NAME_KANRI);
        if(manageCode!=null&&manageCode.length()>0) {
          String value=manageCode;
          if(!StringUtil.isIntegerNumber(manageCode)) { // 整数表記でない場合は整数に丸める
            final double sheapValue=StringUtil.parseDouble(manageCode);
            final int ivalue;
            if(sheapValue>=0.0) {
              ivalue=(int)(sheapValue+0.00001);
            } else {
              ivalue=(int)(sheapValue-0.00001);
            }
            value=Integer.toString(ivalue);
          }
          printString(printWriter,4,"<ml:ManageCode>"+value+"</ml:ManageCode>"); // 付属要素
        } else {
          Chk.wrt("JPGISMieShpToXml4Action::process07Polygon null shape field KANRI ii="+ii);
        }
      }

      // Park gets an empty elem, the listed area names use elem1, and any other name uses elem;
      // the last two write one idref per overlapping line.
      if(samePolyline3ss!=null) {
        if(nameSurface.compareTo("Park")==0) { // 公園は構成線を出力しない
          printString(printWriter,4,"<ml:"+nameSurface+".elem>"); // 開始タグ
          printString(printWriter,4,"</ml:"+nameSurface+".elem>"); // 終了タグ
        } else if(nameSurface.compareTo("AdminDis")==0||nameSurface.compareTo("MetroDis")==0
          ||nameSurface.compareTo("City")==0||nameSurface.compareTo("Town")==0||nameSurface.compareTo("OldCT")==0
          ||nameSurface.compareTo("RdInScale")==0||nameSurface.compareTo("RdBr")==0||nameSurface.compareTo("WaterArea")
            ==0) {
          for(int kk=0;kk<samePolyline3ss.length;kk++) {
            final String lineIDNumberString=(String)samePolyline3ss[kk].getSource();
            printString(printWriter,4,"<ml:"+nameSurface+".elem1>"); // 開始タグ
            // The idref pattern prefix + class code + "-" + line id matches the ids given to the
            // Curve features written further down.
            printString(printWriter,5,
              "<ml:"+elemNameCurve+" idref=\""+prefix+classCodeStr+"-"+lineIDNumberString+"\"/>"); // 付属要素
            printString(printWriter,4,"</ml:"+nameSurface+".elem1>"); // 終了タグ
          }
        } else {
          // その他
          for(int kk=0;kk<samePolyline3ss.length;kk++) {
            final String lineIDNumberString=(String)samePolyline3ss[kk].getSource();

            printString(printWriter,4,"<ml:"+nameSurface+".elem>"); // 開始タグ
            printString(printWriter,5,
              "<ml:"+elemNameCurve+" idref=\""+prefix+classCodeStr+"-"+lineIDNumberString+"\"/>"); // 付属要素
            printString(printWriter,4,"</ml:"+nameSurface+".elem>"); // 終了タグ
          }
        }
      }

      printString(printWriter,3,"</ml:"+nameSurface+">"); // 終了タグ

      idIndexPolygon++;
    }

    // 面の始点と終点を登録------------------------------------
    for(int ii=0;ii<shpRecordArrayPolygonCurrentArray.length;ii++) { // 面
      final SHPPolyline shpPolyline1=(SHPPolyline)shpRecordArrayPolygonCurrentArray[ii].getFirstAliveElem();
      final int count1=shpPolyline1.getCount();
      final double[] x1=shpPolyline1.getX();
      final double[] y1=shpPolyline1.getY();

      final String schemaID="pt-"+(ii+1)+"-"+nameSurface;

      final int last=count1-1;
      jpgisPrintPointSet.addPoint(x1[0],y1[0],schemaID);
      jpgisPrintPointSet.addPoint(x1[last],y1[last],schemaID);
    }

    final boolean prefixJpsAdd=jpgisMieShpToXml4Dialog.isPrefixJpsAdd();

    // 地物(Curve)を出力-------------------------------------
    if(nameSurface.compareTo("Park")!=0) {
      measureString1="地物(Curve)を出力";
      measureCountAll=shpRecordArray.length;
      for(int ii=0;ii<shpRecordArray.length;ii++) {
        measureCountCurrent=ii;
        final SHPElem[] shpElemArray1=shpRecordArray[ii].getShpElemsAlive();
        for(int jj=0;jj<shpElemArray1.length;jj++) { // 要素
          final SHPPolyline shpPolyline1=(SHPPolyline)shpElemArray1[jj];
          final int count1=shpPolyline1.getCount();
          final double[] x1=shpPolyline1.getX();
          final double[] y1=shpPolyline1.getY();

          // The temporary id set during registration ties this feature to the idrefs written in
          // the surface elements.
          String elemIDNumberStr=(String)shpPolyline1.getTemporary();
          printString(printWriter,3,"<ml:"+elemNameCurve+" id=\""+prefix+classCodeStr+"-"+elemIDNumberStr+"\">"); // 開始タグ
          // Curve features are always written with visibility 0.
          printString(printWriter,4,"<ml:visibility>0</ml:visibility>"); // 非表示とする
          // The loc id is built from the same element counter as the feature id above.
          elemIDNumberStr="cv-"+elemIDNumberStr+"-"+elemNameCurve;
          final JPGISPrintCurveObj jpgisPrintCurveObj=new JPGISPrintCurveObj(count1,x1,y1,elemIDNumberStr);
          // Each curve is written as ml:loc at depth 5, with the jps prefix option from the
          // dialog.
          jpgisPrintCurveObj.printGmCurve(5,prefixJpsAdd,"ml:loc",null,printWriter);
          printString(printWriter,3,"</ml:"+elemNameCurve+">"); // 終了タグ
        }
      }
    } else { // 公園の場合
      Chk.wrt("JPGISMieShpToXml4Action::process07Polygon elemNameCurve=["+elemNameCurve+"]");
    }

    // GM_Surfaceを出力---------------------------------
    measureString1="GM_Surfaceを出力";
    measureCountAll=shpRecordArrayPolygonCurrentArray.length;
    for(int ii=0;ii<shpRecordArrayPolygonCurrentArray.length;ii++) { // 面
      measureCountCurrent=ii;
      final String number=Integer.toString(ii+1);
      final SHPRecord shpRecord=shpRecordArrayPolygonCurrentArray[ii];
      final PolygonOutside[] polygonOutsideArray=shpRecord.createPolygonOutside();

      if(polygonOutsideArray==null||polygonOutsideArray.length<=0) {
        landReport.report(Reportable.WARNING,
          shpRecord.getShpData().getFileName()+"の"+shpRecord.getRecordNumber()+"番目のレコードの形状に問題があります");
        Chk.wrt("JPGISMieShpToXml4Action::process07Polygon null polygonOutside in output pattan 3");
        continue;
      }

      JPGISPrintSurfaceObj.printGmSurface(3,prefixJpsAdd,number,nameSurface,polygonOutsideArray,printWriter);
    }

    // GM_Curveを出力 ---------------------------------
    measureString1="GM_Curveを出力";
    measureCountAll=shpRecordArrayPolygonCurrentArray.length;
    for(int ii=0;ii<shpRecordArrayPolygonCurrentArray.length;ii++) { // 面
      measureCountCurrent=ii;
      Integer.toString(ii+1);
      final SHPRecord shpRecord=shpRecordArrayPolygonCurrentArray[ii];
      final PolygonOutside[] polygonOutsideArray=shpRecord.createPolygonOutside();

      if(polygonOutsideArray==null||polygonOutsideArray.length<=0) {

        landReport.report(Reportable.WARNING,
          shpRecord.getShpData().getFileName()+"の"+shpRecord.getRecordNumber()+"番目のレコードの形状に問題があります");
        Chk.wrt("JPGISMieShpToXml4Action::process07Polygon null polygonOutside in output pattan 4");
        continue;
      }

      // The curve id base is "cv-" plus the 1-based record number.
      final String schemaId="cv-"+(ii+1);
      JPGISPrintCurveObj.printGmCurve(3,prefixJpsAdd,schemaId,nameSurface,polygonOutsideArray,jpgisPrintPointSet,
        printWriter);
    }

    // GM_Pointを出力 ---------------------------------
    jpgisPrintPointSet.printGmPoint(3,prefixJpsAdd,printWriter);
  }

  /**
   * 公園の境界線を構成線として記述する
   */
  private void printInlinePark(SHPPolyline shpPolyline,int ii,String elemName,String nameSurface,int depth,
    PrintWriter printWriter) {
    // The outer rings are rebuilt from the polyline's own record, and a null result ends the
    // method.
    final SHPRecord shpRecord=shpPolyline.getShpRecord();
    final PolygonOutside[] polygonOutsideArray=shpRecord.createPolygonOutside();
    if(polygonOutsideArray==null) {
      ErrorLog.println("JPGISMieShpToXml4Action::printInlinePark null polygonOutside");
      return;
    }
    // More than one outer ring is only written to the debug log; each ring is still processed in
    // the loop.
    if(polygonOutsideArray.length>=2) {
      Chk.wrt("JPGISMieShpToXml4Action::printInlinePark polygonOutside.length="+polygonOutsideArray.length);
    }

    for(int jj=0;jj<polygonOutsideArray.length;jj++) {
      printString(printWriter,depth+1,"<ml:"+elemName+".elem>"); // 開始タグ

      final Polyline3d polyline3dOutside=polygonOutsideArray[jj].createPolyline3d();
      final int countN=polyline3dOutside.size();

      // At least two vertices are needed because the vertex at index 1 is used to pick the
      // matching polyline.
      if(countN<2) { // 異常
        ErrorLog.println("JPGISMieShpToXml4Action::printInlinePark coordN="+countN);
        return;
      }

      final double[] xN=polyline3dOutside.getX();
      final double[] yN=polyline3dOutside.getY();
      // The second vertex, not the first, is used to look up the record polyline that forms this
      // ring.
      final double x2=xN[1]; // 1番目の頂点
      final double y2=yN[1];
      final SHPPolyline shpPolylineOutside=shpRecord.pickPolyline(x2,y2);
      if(shpPolylineOutside==null) {
        ErrorLog.println("JPGISMieShpToXml4Action::printInlinePark null shpPolyline");
        return;
      }

      // Each boundary is wrapped in SupBd with visibility 1, with the curve at depth 3.
      printString(printWriter,depth+2,"<ml:SupBd>"); // 付属要素
      printString(printWriter,depth+3,"<ml:visibility>1</ml:visibility>"); // 付属要素

      PointChecker pointChecker=null;
      printCurve(shpPolyline,ii,elemName+".elem",pointChecker,3,printWriter);

      printString(printWriter,depth+2,"</ml:SupBd>"); // 付属要素

      // 内側の境界があれば出力する------------------------
      final PolygonInside[] polygonInsideArray=polygonOutsideArray[jj].getPolygonInside();
      // Inner rings are written the same way, each in its own SupBd inside the same elem.
      if(polygonInsideArray!=null) {
        Chk.wrt("JPGISMieShpToXml4Action::printInlinePark polygonInside.length="+polygonInsideArray.length);
        for(int kk=0;kk<polygonInsideArray.length;kk++) {

          final Polyline3d polyline3dInside=polygonInsideArray[kk].createPolyline3d();
          final int countNInside=polyline3dInside.size();

          // The same two-vertex rule applies to inner rings; failing it ends the whole method and
          // leaves the elem element open.
          if(countNInside<2) { // 異常
            ErrorLog.println("JPGISMieShpToXml4Action::printInlinePark coordN="+countNInside);
            return;
          }

          final double[] xNInside=polyline3dInside.getX();
          final double[] yNInside=polyline3dInside.getY();
          final double x2Inside=xNInside[1]; // 1番目の頂点
          final double y2Inside=yNInside[1];
          final SHPPolyline shpPolylineInside=shpRecord.pickPolyline(x2Inside,y2Inside);
          if(shpPolylineInside==null) {
            ErrorLog.println("JPGISMieShpToXml4Action::printInlinePark null shpPolyline");
            return;
          }

          printString(printWriter,depth+2,"<ml:SupBd>"); // 付属要素
          printString(printWriter,depth+3,"<ml:visibility>1</ml:visibility>"); // 付属要素

          printCurve(shpPolyline,ii,elemName+".elem",pointChecker,3,printWriter);

          printString(printWriter,depth+2,"</ml:SupBd>"); // 付属要素
        }
      }
      // One elem element closes per outer ring.
      printString(printWriter,depth+1,"</ml:"+elemName+".elem>"); // 終了タグ
    }
  }

} // The End of the Class
