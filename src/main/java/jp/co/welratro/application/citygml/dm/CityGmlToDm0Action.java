/*
 * Converts every CityGML file found under a chosen folder into DM files, one DM file per map
 * sheet, where a file's sheet is the part of its name before the first underscore. The dialog is
 * prepared first, by processDialog or processDialogForBatch. Then process00 runs the chain
 * process01 to process04: it reports the license state, copies the dialog defaults into fields,
 * checks the input and output folders, groups the files by sheet, and builds, sorts and writes one
 * DMData per sheet. Each file goes to process05 and process06, which pick the feature elements.
 * Those go either straight to process08, which turns one feature into a DM element by its
 * geometryType, or through process07, which first wraps several geometries in a DMGroup. The
 * dialog_ fields set in process02 serve as per-element defaults in process07 and process08, so
 * process02 must run before them.
 */
package jp.co.welratro.application.citygml.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMElemUtil;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlDecode;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/***************************************************************************/
public class CityGmlToDm0Action extends WelraTroAction{
  /**
   * Title used for the menu entry, the dialog and the report lines.
   */
  private static final long serialVersionUID = 1L;
  private static final String MENU_NAME = "CityGMLからDM(変換)";
  private static final int MAP_LEVEL_2500 = 2500;
  private static final String STRING_cityObjectMember = "cityObjectMember";
  /**
   * Sentinel for an optional integer tag that was absent or blank; process08 calls the matching
   * DMElem setter only when the value differs from it. A tag whose parsed value equals
   * Integer.MAX_VALUE is therefore treated as absent too.
   */
  private static final int UNDEFINED_INT = Integer.MAX_VALUE;
  /**
   * These three are static and non-final, so every instance shares them; they are used for E7
   * annotations only when a required tag exists but has null text.
   */
  private static int default_textHeight = 1; // 文字高さ
  private static int default_textSpace = 1; // 文字間隔
  private static int default_lineSize = 1; // 線太さ
  /**
   * The three dialog_ fields are filled in process02 and later copied as defaults into each
   * element in process07 and process08; a tag in the GML overrides them per element.
   */
  private int dialog_preciseKind0; // 精度区分(上位)
  private int dialog_preciseKind1; // 精度区分(下位)
  private String dialog_dateGet; // 取得年月
  private CityGmlToDm0Dialog cityGmlToDm0Dialog;

  /************************************************************************/
  public CityGmlToDm0Action(boolean hasLicense, AppMediator appMediator){
    super(MENU_NAME, hasLicense, appMediator);
  }

  /******************************************************************************/
  private void processCheckLicense(){
    if(AppOpt.isLicenseOK()){
      this.hasLicense = true;
    }
  }

  /************************************************************************/
  @Override
  public boolean processDialog(){
    // Checks the license first so that an unlicensed user is asked, before the dialog opens,
    // whether to accept the altered output. Declining ends the action with false.
    processCheckLicense();
    if(!this.hasLicense){
      if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します")) return false;
    }
    String className = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built, packed and centred only once; on later calls it is just re-initialised,
    // so it keeps its size and position.
    if(cityGmlToDm0Dialog == null){
      cityGmlToDm0Dialog = new CityGmlToDm0Dialog(MENU_NAME, className, null, appMediator);
      cityGmlToDm0Dialog.initialize();
      cityGmlToDm0Dialog.pack();
      cityGmlToDm0Dialog.setLocationToCenter(landFrame);
    }
    else{
      cityGmlToDm0Dialog.initialize();
    }
    this.cityGmlToDm0Dialog.setVisible(true);
    // Returns true only when the dialog reports OK; closing or cancelling gives false, and
    // process00 is then expected not to run.
    if(!this.cityGmlToDm0Dialog.isOK()) return false;
    return true;
  }
  
  /**********************************************************************/
  public void processDialogForBatch(File folderIni, Reportable reportable){
    // Batch variant: it never shows the dialog and never asks about the license. It only prepares
    // the dialog so that its getters return the settings loaded from folderIni. The reportable
    // parameter is not read here.
    processCheckLicense();
    String className = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    if(cityGmlToDm0Dialog == null){
      cityGmlToDm0Dialog = new CityGmlToDm0Dialog(MENU_NAME, className, folderIni, appMediator);
      cityGmlToDm0Dialog.initialize();
      cityGmlToDm0Dialog.pack();
      cityGmlToDm0Dialog.setLocationToCenter(landFrame);
    }
    else{
      // On reuse the settings are reloaded from the new folderIni before initialize, so each batch
      // run sees its own ini values instead of those of the previous run.
      cityGmlToDm0Dialog.updateIni(true, folderIni);
      cityGmlToDm0Dialog.initialize();
    }
  }
  
  /**********************************************************************/
  @Override
  public boolean process00(CheckInfo checkInfo, CheckInfo resultInfo, Rect3d rect3d){
    // Always returns true; problems such as missing folders or unreadable files are only written
    // to landReport and ErrorLog, never returned.
    process01(checkInfo, resultInfo, rect3d);
    return true;
  }
  
  /************************************************************************/
  private void process01(CheckInfo checkInfo, CheckInfo resultInfo, Rect3d rect3d){
    // Without a license the run still continues; the only difference comes in process04, which
    // writes the shortened output.
    if(!this.hasLicense) landReport.report(Reportable.WARNING, menuName+" - ライセンスが設定されていません");
    process02(checkInfo, resultInfo, rect3d);
  }
  
  /**********************************************************************/
  private void process02(CheckInfo checkInfo, CheckInfo resultInfo, Rect3d rect3d){
    // ダイアログから情報を取得
    dialog_preciseKind0 = cityGmlToDm0Dialog.getPreciseKind0(); // 精度区分(上位)
    // Each dialog value is echoed to the report so the log records which defaults were applied to
    // elements that lack their own tags.
    landReport.report(Reportable.REPORT, "精度区分の上位桁 = "+dialog_preciseKind0);
    dialog_preciseKind1 = cityGmlToDm0Dialog.getPreciseKind1();
    landReport.report(Reportable.REPORT, "精度区分の下位桁 = "+dialog_preciseKind1);
    dialog_dateGet = cityGmlToDm0Dialog.getDateGet(landReport); // 取得年月
    landReport.report(Reportable.REPORT, "取得年月 = "+dialog_dateGet);
    // Read here only for the report; process08 reads it again from the dialog for every E6
    // direction element.
    double lengthOfDirection = cityGmlToDm0Dialog.getLengthOfDirection();
    landReport.report(Reportable.REPORT, "方向(E6)の最初の座標と次の座標の距離（メートル） = "+lengthOfDirection);
    // 処理開始
    process03(checkInfo, resultInfo);
  }
  
  /**********************************************************************/
  private void process03(CheckInfo checkInfo, CheckInfo resultInfo){
    // Checks run in a fixed order: input path given, exists, is a directory, holds .gml files. The
    // first failure reports a warning and ends the whole run.
    String string_fileGML = cityGmlToDm0Dialog.getOpenGml();
    if(string_fileGML == null || string_fileGML.length() == 0){
      landReport.report(Reportable.WARNING, "入力のCityGMLのフォルダが指定されていません");
      return;
    }
    File fileOpenGml = new File(string_fileGML);
    // フォルダの存在確認
    if(!fileOpenGml.exists()){
      landReport.report(Reportable.WARNING, fileOpenGml.getAbsolutePath()+" フォルダがありません");
      return;
    }
    if(!fileOpenGml.isDirectory()){
      landReport.report(Reportable.WARNING, fileOpenGml.getAbsolutePath()+" フォルダではありません");
      return;
    }
    // フォルダ以下の.gmlファイルを列挙
    File [] fileGmlArray = GMLFileUtil.listupGmlFilesNest(fileOpenGml, landReport);
    if(fileGmlArray == null){
      landReport.report(Reportable.WARNING, fileOpenGml.getAbsolutePath()+" フォルダに.gmlファイルがはありません");
      return;
    }
    landReport.report(Reportable.REPORT, "変換の対象");
    for(int ii=0; ii<fileGmlArray.length; ii++){
      landReport.report(Reportable.REPORT, " "+fileGmlArray[ii].getAbsolutePath());
    }
    appMediator.showReportLastRow();
    // ファイル名から図名ごとに集計
    DataSetGml [] dataSetGmlArray = createDataSetGml(fileGmlArray);
    if(dataSetGmlArray == null) return;
    String string_fileFolderDM = cityGmlToDm0Dialog.getSaveDm();
    if(string_fileFolderDM == null || string_fileFolderDM.length() == 0){
      landReport.report(Reportable.WARNING, "DMの出力フォルダが指定されていません");
      return;
    }
    File fileFolderDM = new File(string_fileFolderDM);
    // フォルダの存在確認
    if(!fileFolderDM.exists()){
      landReport.report(Reportable.WARNING, fileFolderDM.getAbsolutePath()+" フォルダがありません");
      return;
    }
    if(!fileFolderDM.isDirectory()){
      landReport.report(Reportable.WARNING, fileFolderDM.getAbsolutePath()+" フォルダではありません");
      return;
    }
    // 処理開始
    for(int ii=0; ii<dataSetGmlArray.length; ii++){
      process04(dataSetGmlArray[ii], fileFolderDM, checkInfo, resultInfo);
    }
  }
  
  /**********************************************************************/
  private void process04(DataSetGml dataSetGml, File fileFolderDM, CheckInfo checkInfo, CheckInfo resultInfo){
    // A null result means the sheet collected no files, and the sheet is skipped without output.
    File [] fileGml = dataSetGml.getFileGml();
    if(fileGml == null) return;
    String string_sheetName = dataSetGml.getSheetName();
    File fileDM = new File(fileFolderDM, string_sheetName+".dm");
    // Sheet bounds come from the sheet name on the 1:2500 sheet system, matching MAP_LEVEL_2500
    // passed to DMData below.
    Rect2d sheetRect = SheetUtil.getSheetRect2500(string_sheetName); // 図郭の座標範囲
    String string_normalName = string_sheetName;
    // Pads the sheet name with spaces up to 8 characters; for example "ABCDEF" becomes "ABCDEF"
    // plus two spaces. Names already 8 or more characters long are left as they are, not cut.
    for(int ii=string_normalName.length(); ii<8; ii++) string_normalName += " ";
    // The key name is the padded name converted by getFullString and then followed by two
    // ideographic spaces (U+3000).
    String string_keyName = StringUtil.getFullString(string_normalName, false);
    string_keyName += "\u3000\u3000";
    // Header values for the DM file come from the dialog, several of them parsed with landReport
    // so that format problems are reported there.
    DMData dmData = new DMData(true, fileDM.getAbsolutePath(), fileDM.getName(), 
      string_normalName, string_keyName, MAP_LEVEL_2500, false, cityGmlToDm0Dialog.getTitleName(landReport), 
      sheetRect, false, false, cityGmlToDm0Dialog.getCreateDate(landReport),
      cityGmlToDm0Dialog.getSurveyDate(landReport), 0, cityGmlToDm0Dialog.getInputDevice(landReport),
      cityGmlToDm0Dialog.getPublicNumber(landReport), 
      cityGmlToDm0Dialog.getResultRecog(), 
      cityGmlToDm0Dialog.getSheetRecog(), 
      cityGmlToDm0Dialog.getTransRecog(), 
      cityGmlToDm0Dialog.getWorkOrganization(landReport));
    // CityGML読み込み
    for(int ii=0; ii<fileGml.length; ii++){
      process05(fileGml[ii], dmData, checkInfo, resultInfo);
    }
    int int_elemCount = dmData.getElementCount();
    // A sheet with no converted elements writes no file and adds no result row.
    if(int_elemCount > 0){
      // Elements are first moved into their proper groups and then sorted, by class code and then
      // by group code, so the written order follows the group codes.
      dmData.moveToProperGroup(); // 該当グループ分類に移動
      dmData.sortByClassCode();
      dmData.sortByGroupCode();
      boolean contourIs3DRecord = dmData.getContourIs3DRecord(); // 輪郭線3Dレコードにするか
      boolean pointHasCoordRecord = dmData.getPointHasCoordRecord(); // 点に実座標値用レコードを付加するか
      boolean typicalPointZero = dmData.getTypicalPointZero(); // 代表点がゼロ地点か
      boolean attributeValueSpace = dmData.getAttributeValueSpace(); // 属性の属性値が空白か
      DMWriter writer = new DMWriter(dmData, contourIs3DRecord, pointHasCoordRecord,
        typicalPointZero, attributeValueSpace);
      writer.setUp();
      // Without a license the writer is asked for the shortened output, as announced in
      // processDialog.
      boolean shortVersion = !this.hasLicense;
      // When writing fails the method returns before reporting the save and before adding a result
      // row, so the result list shows only sheets that were written.
      if(!writer.writeDmFile(fileDM.getAbsolutePath(), 1, landReport, shortVersion)) return; 
      landReport.reportSave(fileDM, "要素数="+Fmt.insertComma(int_elemCount));
      // CheckInfoに1行追加
      Rect2d rect2d = dmData.getSheetRect();
      Point3d goalPoint3d = rect2d.createPoint3d();
      Polyline3d resultPolyline3d = rect2d.createPolyline3d();
      String fileName = string_sheetName+" 要素数="+Fmt.insertComma(int_elemCount);
      // consecutiveConfirm is a counter field that process04 does not declare; it goes up once per
      // written sheet and numbers the result rows.
      consecutiveConfirm++;
      resultInfo.addInfo(consecutiveConfirm, fileName, resultPolyline3d, goalPoint3d, resultPolyline3d);
    }
  }
  

  /**********************************************************************/
  private void process05(File fileOpenGml, DMData dmData, 
    CheckInfo checkInfo, CheckInfo resultInfo){
    // A file that cannot be read is only logged through Chk, and the other files of the sheet are
    // still processed.
    Document xmlDoc = XMLUtil.readXmlFile(fileOpenGml, landReport);
    if(xmlDoc == null){
      Chk.wrt("CityGmlToDm0Action::process05 fail read "+fileOpenGml.getAbsolutePath());
      return;
    }
    // Elements are found by local name, so the namespace prefix of cityObjectMember does not
    // matter.
    Element [] element_cityObjectMember = 
      XMLUtil.getElementByLocalName(xmlDoc.getDocumentElement(), STRING_cityObjectMember);
    if(element_cityObjectMember == null){
      landReport.report(Reportable.REPORT, fileOpenGml.getAbsolutePath()+" 要素「cityObjectMember」がありません");
      return;
    }
    int count_reliefComponent = 0;
    // Special case for a file whose single cityObjectMember holds exactly one ReliefFeature: each
    // reliefComponent inside it is then treated as a separate feature. The trailing argument 1 is
    // passed to getElementByLocalName as it stands.
    if(element_cityObjectMember.length == 1){ // ReliefFeature 1個のみで、reliefComponent が唯一の構成の場合
      Element [] element_ReliefFeature = XMLUtil.getElementByLocalName(element_cityObjectMember[0], "ReliefFeature", 1);
      if(element_ReliefFeature != null && element_ReliefFeature.length == 1){
        Chk.wrt("CityGmlToDm0Action::process05 element fileOpenGml = "+fileOpenGml.getAbsolutePath());
        Element [] element_reliefComponent = XMLUtil.getElementByLocalName(element_ReliefFeature[0], "reliefComponent", 1);
        if(element_reliefComponent != null){
          for(int ii=0; ii<element_reliefComponent.length; ii++){
            process06(fileOpenGml, element_reliefComponent[ii], dmData, checkInfo, resultInfo);
            count_reliefComponent++;
          }
        }        
      }
      Chk.wrt("CityGmlToDm0Action::process05 count_reliefComponent = "+Fmt.insertComma(count_reliefComponent));
    }
    // Also covers the relief case when no reliefComponent was found: count_reliefComponent stays 0
    // and the members are processed normally.
    if(count_reliefComponent == 0){
      for(int ii=0; ii<element_cityObjectMember.length; ii++){
        process06(fileOpenGml, element_cityObjectMember[ii], dmData, checkInfo, resultInfo);
      }
    }
  }

  /**********************************************************************/
  private void process06(File fileOpenGml, Element element_cityObjectMember, DMData dmData,
    CheckInfo checkInfo, CheckInfo resultInfo){
    // The number of dmCode elements under the member decides the path. One code means a single
    // element with no group; several mean a grouped structure of DmGeometricAttribute children,
    // handled by process07.
    Element [] element_dmCode = XMLUtil.getElementByLocalName(element_cityObjectMember, "dmCode");
    if(element_dmCode == null){
      Chk.wrt("CityGmlToDm0Action::process06 element_dmCode is null");
      return;
    }
    if(element_dmCode.length == 1){
      // A null group tells process08 to keep the element it adds to dmData instead of cloning it
      // into a group.
      process08(fileOpenGml, element_cityObjectMember, dmData, null, checkInfo, resultInfo);
    }
    else{
      process07(fileOpenGml, element_cityObjectMember, dmData, checkInfo, resultInfo);
    }
  }
  
  /*************************************************************************/
  private void process07(File fileOpenGml, 
    Element element_cityObjectMember, DMData dmData,
    CheckInfo checkInfo, CheckInfo resultInfo){
    // Each DmGeometricAttribute becomes one member of the group; the ErrorLog text here names
    // process08 even though the message comes from process07.
    Element [] element_DmGeometricAttribute = XMLUtil.getElementByLocalName(element_cityObjectMember, "DmGeometricAttribute");
    if(element_DmGeometricAttribute == null){
      ErrorLog.println("CityGmlToDm0Action::process08 element_DmGeometricAttribute is null");
      return;
    }
    Chk.wrt("\"CityGmlToDm0Action::process07 element_DmGeometricAttribute.length = "+element_DmGeometricAttribute.length);
    int sizeGeom = element_DmGeometricAttribute.length;
    // A zero count is only logged; the method then goes on with the dmCode checks.
    if(sizeGeom <= 0){
      ErrorLog.println("CityGmlToDm0Action::process07 sizeGeom is zero");
    }
    Element [] element_dmCode = XMLUtil.getElementByLocalName(element_cityObjectMember, "dmCode");
    if(element_dmCode == null){
      ErrorLog.println("CityGmlToDm0Action::process07 element_dmCode is null");
      return;
    }
    // The dmCode count must equal the geometry count, otherwise nothing of this member is
    // converted.
    if(element_dmCode.length != element_DmGeometricAttribute.length){
      ErrorLog.println("CityGmlToDm0Action::process08 not same element_dmCode.length = "+
        element_dmCode.length+" element_DmGeometricAttribute.length = "+
        element_DmGeometricAttribute.length);
      return;
    }
    // Every dmCode is parsed, but only the first one, int_dmCode[0], is used below, as the group
    // code and for the middle class code.
    int [] int_dmCode = new int[element_dmCode.length];
    for(int ii=0; ii<element_dmCode.length; ii++){
      String string_nnnn = XMLUtil.getTextString(element_dmCode[ii]);
      int_dmCode[ii] = StringUtil.parseInt(string_nnnn);
    }
    // Per-geometry acquisition dates start as the dialog date. The i-th creationDate overrides
    // entry i when get_xs_gYearMonth_invers turns it into exactly 4 characters; extra creationDate
    // elements beyond sizeGeom are ignored.
    String [] string_dateGet = new String[sizeGeom];
    for(int ii=0; ii<sizeGeom; ii++){
      string_dateGet[ii] = dialog_dateGet;
    }
    Element [] element_creationDate = XMLUtil.getElementByLocalName(element_cityObjectMember, "creationDate");
    if(element_creationDate != null){
      for(int ii=0; ii<element_creationDate.length && ii<sizeGeom; ii++){
        String string_creationDate = XMLUtil.getTextString(element_creationDate[ii]);
        if(string_creationDate == null) continue;
        String string_nnnn = DMElemUtil.get_xs_gYearMonth_invers(string_creationDate);
        if(string_nnnn == null) continue;
        if(string_nnnn.length() == 4){
          string_dateGet[ii] = string_nnnn;
        }
        else{
          ErrorLog.println("CityGmlToDm0Action::process07 string_nnnn = "+string_nnnn);
        }
      }
    }
    // Per-geometry precision starts from the dialog values. A precisionType is split into tens and
    // units digits, so 31 gives upper 3 and lower 1. Values outside 11 to 99 are logged and leave
    // the defaults.
    int [] int_preciseKind0 = new int[sizeGeom]; // 精度区分(上位)
    int [] int_preciseKind1 = new int[sizeGeom]; // 精度区分(下位)
    for(int ii=0; ii<sizeGeom; ii++){ // デフォルトを設定
      int_preciseKind0[ii] = dialog_preciseKind0;
      int_preciseKind1[ii] = dialog_preciseKind1;
    }
    Element [] element_connectType = XMLUtil.getElementByLocalName(element_cityObjectMember, "precisionType");
    if(element_connectType != null){
      for(int ii=0; ii<element_connectType.length && ii<sizeGeom; ii++){
        String string_nn = XMLUtil.getTextString(element_connectType[ii]);
        if(string_nn == null) continue;
        int int_precisionType = StringUtil.parseInt(string_nn);
        if(!(11 <= int_precisionType && int_precisionType <= 99)){ // 11から99以外なら、エラー
          ErrorLog.println("CityGmlToDm0Action::process07 int_precisionType = "+int_precisionType);
          continue;
        }
        int_preciseKind0[ii] = int_precisionType / 10;
        int_preciseKind1[ii] = int_precisionType % 10;
      }
    }
    // The group takes its code, date and lower precision digit from the first geometry only; the 2
    // passed here contrasts with 1 for the middle group created further down.
    DMGroup dmGroup = new DMGroup(int_dmCode[0], 2, 
      string_dateGet[0], int_preciseKind1[0], dmData); // 対応するグループ
    // 個々の依存構造を処理
    for(int ii=0; ii<element_DmGeometricAttribute.length; ii++){
      process08(fileOpenGml, element_DmGeometricAttribute[ii], dmData, dmGroup, checkInfo, resultInfo);
    }
    // Integer division drops the last two digits; for example dmCode 3101 gives 3100.
    int classCode = (int_dmCode[0] / 100) * 100; // 下位2桁を0にした中グループコード
    boolean findMiddle = false;
    // Only the top-level groups are searched, and the first one whose class code matches receives
    // the new group; the loop stops there, so at most one middle group is used.
    DMGroup [] dmGroupArray_Middle = dmData.getDmGroupArrayShallow();
    if(dmGroupArray_Middle != null){
      for(int ii=0; ii<dmGroupArray_Middle.length; ii++){
        if(dmGroupArray_Middle[ii].getClassCode() == classCode){ // 既存の中グループ
          dmGroupArray_Middle[ii].addGroup2(dmGroup); // 個々の依存構造を中グループに追加
          findMiddle = true;
          break;
        }
      } // end of for(ii)
    }
    if(!findMiddle){ // 中グループなし
      // No matching middle group existed, so a level-1 group with the derived class code is
      // created, taking its date and precision from the first geometry.
      DMGroup dmGroup_Middle = new DMGroup(classCode, 1,
        string_dateGet[0], int_preciseKind1[0], dmData); // 対応するグループ
        dmGroup_Middle.addGroup2(dmGroup); // 個々の依存構造を中グループに追加
    }
  }

  /**********************************************************************/
  private void process08(File fileOpenGml, Element element_cityObjectMember, 
    DMData dmData, DMGroup dmGroup_Sub,
    CheckInfo checkInfo, CheckInfo resultInfo){
    XMLUtil.getLocalName(element_cityObjectMember);
    // The id is used only in report messages; the "id" attribute is tried first, then the first
    // gml:id value.
    String stringID = XMLUtil.getAttributeStringByName(element_cityObjectMember, "id");
    if(stringID == null){
      stringID = XMLUtil.getFirsetAttributeString(element_cityObjectMember, "gml:id", ",");
    }
    // geometryType is required. Only the first match's text is used, and it picks the branch E1 to
    // E8 further down.
    Element [] element_geometryType = XMLUtil.getElementByLocalName(element_cityObjectMember, "geometryType");
    if(element_geometryType == null){
      ErrorLog.println("CityGmlToDm0Action::process08 element_geometryType is null");
      return;
    }
    String string_geometryType = XMLUtil.getTextString(element_geometryType[0]);
    Element [] element_dmCode = XMLUtil.getElementByLocalName(element_cityObjectMember, "dmCode");
    if(element_dmCode == null){
      ErrorLog.println("CityGmlToDm0Action::process08 element_dmCode is null");
      return;
    }
    // Exactly one dmCode is required here. In the grouped path this element is a single
    // DmGeometricAttribute, so it normally holds one code.
    if(element_dmCode.length != 1){
      ErrorLog.println("CityGmlToDm0Action::process08 element_dmCode.length = "+element_dmCode.length);
      return;
    }
    String string_nnnn = XMLUtil.getTextString(element_dmCode[0]);
    int int_dmCode = StringUtil.parseInt(string_nnnn);
    // Optional integer tags are read only when exactly one element exists and its text is not all
    // spaces; otherwise the value stays UNDEFINED_INT and no setter is called.
    int int_locationType = UNDEFINED_INT; // 未定義値を設定
    Element [] element_locationType = XMLUtil.getElementByLocalName(element_cityObjectMember, "locationType");
    if(element_locationType != null && element_locationType.length == 1){
      String string_digit = XMLUtil.getTextString(element_locationType[0]);
      if(!StringUtil.isSpaceAll(string_digit)){
        int_locationType = StringUtil.parseInt(string_digit);
      }
    }
    int int_infoType = UNDEFINED_INT; // 未定義値を設定
    Element [] element_infoType = XMLUtil.getElementByLocalName(element_cityObjectMember, "infoType");
    if(element_infoType != null && element_infoType.length == 1){
      String string_digit = XMLUtil.getTextString(element_infoType[0]);
      if(!StringUtil.isSpaceAll(string_digit)){
        int_infoType = StringUtil.parseInt(string_digit);
      }
    }
    Element [] element_shapeType = XMLUtil.getElementByLocalName(element_cityObjectMember, "shapeType");
    if(element_shapeType == null){
      ErrorLog.println("CityGmlToDm0Action::process08 shapeType is null");
      return;
    }
    if(element_shapeType.length != 1){
      ErrorLog.println("CityGmlToDm0Action::process08 shapeType.length = "+element_shapeType.length);
      return;
    }
    String string_shapeType = XMLUtil.getTextString(element_shapeType[0]);
    int int_shapeType = StringUtil.parseInt(string_shapeType);
    // Only the exact text "1" marks the element as 3D; any other text, or a missing tag, gives
    // false.
    boolean boolean_3d = false; // 未設定なら、デフォルトfalse
    Element [] element_is3d = XMLUtil.getElementByLocalName(element_cityObjectMember, "is3d");
    if(element_is3d != null && element_is3d.length == 1){
      String string_3d = XMLUtil.getTextString(element_is3d[0]);
      if(string_3d != null && string_3d.compareTo("1") == 0){
        boolean_3d = true;
      }
    }
    // Same split as in process07, for example 52 gives upper 5 and lower 2. An out-of-range value
    // is logged and the dialog values stay.
    int int_preciseKind0 = dialog_preciseKind0; // 精度区分(上位)
    int int_preciseKind1 = dialog_preciseKind1; // 精度区分(下位)
    Element [] element_precisionType = XMLUtil.getElementByLocalName(element_cityObjectMember, "precisionType");
    if(element_precisionType != null && element_precisionType.length == 1){
      String string_nn = XMLUtil.getTextString(element_precisionType[0]);
      if(string_nn == null){
      }
      else{
        int int_precisionType = StringUtil.parseInt(string_nn);
        if(11 <= int_precisionType && int_precisionType <= 99){
          int_preciseKind0 = int_precisionType / 10; // 精度区分(上位)
          int_preciseKind1 = int_precisionType % 10; // 精度区分(下位)
        }
        else{
          ErrorLog.println("CityGmlToDm0Action::process08 int_precisionType = "+int_precisionType);
        }
      }
    }
    int int_annotationType = UNDEFINED_INT; // 未定義値を設定
    Element [] element_annotationType = XMLUtil.getElementByLocalName(element_cityObjectMember, "annotationType");
    if(element_annotationType != null && element_annotationType.length == 1){
      String string_digit = XMLUtil.getTextString(element_annotationType[0]);
      if(!StringUtil.isSpaceAll(string_digit)){
        int_annotationType = StringUtil.parseInt(string_digit);
      }
    }
    int int_dislocationType = UNDEFINED_INT; // 未定義値を設定
    Element [] element_dislocationType = XMLUtil.getElementByLocalName(element_cityObjectMember, "dislocationType");
    if(element_dislocationType != null && element_dislocationType.length == 1){
      String string_digit = XMLUtil.getTextString(element_dislocationType[0]);
      if(!StringUtil.isSpaceAll(string_digit)){
        int_dislocationType = StringUtil.parseInt(string_digit);
        // A non-zero dislocationType is only noted in the Chk trace; the value itself is still
        // applied at the end.
        if(int_dislocationType != 0){
          Chk.wrt("CityGmlToDm0Action::process08 int_dislocationType = "+int_dislocationType);
        }
      }
    }
    // breakType
    int int_breakType = 0; // デフォルトは要素なし
    Element [] element_breakType = XMLUtil.getElementByLocalName(element_cityObjectMember, "breakType");
    if(element_breakType != null && element_breakType.length == 1){
      String string_breakType = XMLUtil.getTextString(element_breakType[0]);
      if(string_breakType == null){
      }
      else{
        int int_breakType_temp = StringUtil.parseInt(string_breakType);
        if(0 <= int_breakType_temp && int_breakType_temp <= 9){
          int_breakType = int_breakType_temp;
        }
        else{
          ErrorLog.println("CityGmlToDm0Action::process08 int_breakType = "+int_breakType_temp);
        }
      }
    }
    // attributeValue は読み取るが、値は使用しない
    Element [] element_attributeValue = XMLUtil.getElementByLocalName(element_cityObjectMember, "attributeValue");
    if(element_attributeValue != null && element_attributeValue.length == 1){
      String string_digit = XMLUtil.getTextString(element_attributeValue[0]);
      if(!StringUtil.isSpaceAll(string_digit)){
        StringUtil.parseInt(string_digit);
      }
    }
    int int_attributeType = UNDEFINED_INT; // 未定義値を設定
    Element [] element_attributeType = XMLUtil.getElementByLocalName(element_cityObjectMember, "attributeType");
    if(element_attributeType != null && element_attributeType.length == 1){
      String string_attributeType = XMLUtil.getTextString(element_attributeType[0]);
      // isSpaceAll is also true for null, so a missing text keeps UNDEFINED_INT.
      if(!StringUtil.isSpaceAll(string_attributeType)){ // nullを含む
        int_attributeType = StringUtil.parseInt(string_attributeType);
      }
    }
    String string_attributeDataFormat = null; // デフォルトは指定なし
    // The attributeValueType text is kept as a string and passed on as the attribute data format;
    // blank or null text leaves it null, so it is not set.
    Element [] element_attributeValueType = XMLUtil.getElementByLocalName(element_cityObjectMember, "attributeValueType");
    if(element_attributeValueType != null && element_attributeValueType.length == 1){
      string_attributeDataFormat = XMLUtil.getTextString(element_attributeValueType[0]);
      if(StringUtil.isSpaceAll(string_attributeDataFormat)){ // nullを含む
        string_attributeDataFormat = null; // デフォルトの指定なし
      }
    }
    // creationDate overrides the dialog date only when converted to exactly 4 characters;
    // updateDate and terminationDate below follow the same rule, but their default is null,
    // meaning not set.
    String string_dateGet = dialog_dateGet; // 取得
    Element [] element_creationDate = XMLUtil.getElementByLocalName(element_cityObjectMember, "creationDate");
    if(element_creationDate != null && element_creationDate.length == 1){
      String string_creationDate = XMLUtil.getTextString(element_creationDate[0]);
      if(string_creationDate == null){
      }
      else{
        String string_nnnn_creationDate = DMElemUtil.get_xs_gYearMonth_invers(string_creationDate);
        if(string_nnnn_creationDate == null){
        }
        else if(string_nnnn_creationDate.length() == 4){
          string_dateGet = string_nnnn_creationDate;
        }
        else{
          ErrorLog.println("CityGmlToDm0Action::process08 not four string_nnnn = ["+string_nnnn_creationDate+"]");
        }
      }
    }
    String string_dateUpdate = null; // 図形更新（デフォルト=更新なし）
    Element [] element_updateDate = XMLUtil.getElementByLocalName(element_cityObjectMember, "updateDate");
    if(element_updateDate != null && element_updateDate.length == 1){
      String string_updateDate = XMLUtil.getTextString(element_updateDate[0]);
      if(string_updateDate == null){
      }
      else{
        String string_nnnn_updateDate = DMElemUtil.get_xs_gYearMonth_invers(string_updateDate);
        if(string_nnnn_updateDate == null){
        }
        else if(string_nnnn_updateDate.length() == 4){
          string_dateUpdate = string_nnnn_updateDate;
        }
        else{
          ErrorLog.println("CityGmlToDm0Action::process08 not four string_nnnn = ["+string_nnnn_updateDate+"]");
        }
      }
    }
    String string_dateDelete = null; // 図形廃止（デフォルト=廃止しない）
    Element [] element_terminationDate = XMLUtil.getElementByLocalName(element_cityObjectMember, "terminationDate");
    if(element_terminationDate != null && element_terminationDate.length == 1){
      String string_terminationDate = XMLUtil.getTextString(element_terminationDate[0]);
      if(string_terminationDate == null){
      }
      else{
        String string_nnnn_terminationDate = DMElemUtil.get_xs_gYearMonth_invers(string_terminationDate);
        if(string_nnnn_terminationDate == null){
        }
        else if(string_nnnn_terminationDate.length() == 4){
          string_dateDelete = string_nnnn_terminationDate;
        }
        else{
          ErrorLog.println("CityGmlToDm0Action::process08 not four string_nnnn = ["+string_nnnn_terminationDate+"]");
        }
      }
    }
    // Free space text is kept as it stands; non-blank text is also traced so it can be seen in the
    // Chk output.
    String string_freeSpace = null; // デフォルトは指定なし
    Element [] element_freeSpace = XMLUtil.getElementByLocalName(element_cityObjectMember, "freeSpace");
    if(element_freeSpace != null && element_freeSpace.length == 1){
      string_freeSpace = XMLUtil.getTextString(element_freeSpace[0]);
      if(StringUtil.isSpaceAll(string_freeSpace)){ // nullを含む
        string_freeSpace = null; // デフォルトの指定なし
      }
      else{
        Chk.wrt("CityGmlToDm0Action::process08 string_freeSpace = ["+string_freeSpace+"]");
      }
    }
    // Stays null for every unsupported or failed geometry type, which skips the attribute setters
    // at the end.
    DMElem dmElem = null; // 成功した場合に生成図形を設定
    if(string_geometryType.compareToIgnoreCase("E1")==0){
      // E1: only the first Polygon is decoded. Its outer boundary becomes the polyline, and true
      // is passed as the first argument of addPolyline, where E2 passes false.
      Element [] element_Polygon = XMLUtil.getElementByLocalName(element_cityObjectMember, "Polygon");
      if(element_Polygon == null){
        ErrorLog.println("CityGmlToDm0Action::process08 element_Polygon is null");
        return;
      }
      PolygonOutside outsideLine3s = CityGmlDecode.processPolygon(element_Polygon[0], false, 0);
      Polyline3d polyline3d = outsideLine3s.createPolyline3d();
      DMPolyline dmPolyline = dmData.addPolyline(true, int_dmCode, 
        int_shapeType, // 形状区分
        int_preciseKind0, // 精度区分上位
        int_preciseKind1, // 精度区分下位
        int_breakType, // 破断区分(0:要素なし)
        string_dateGet, polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), boolean_3d);
      // グループ指定時は、クローンをグループに登録
      if(dmGroup_Sub == null){
        dmElem = dmPolyline;
      }
      else{
        DMPolyline dmPolyline_clone = (DMPolyline)dmPolyline.clone();
        dmPolyline_clone.setLayerLevelInt(3);
        dmGroup_Sub.addElement(dmPolyline_clone);
        dmPolyline.setDeleted(true); // 元の要素は削除扱い
        dmElem = dmPolyline_clone;
      }
    }
    else if(string_geometryType.compareToIgnoreCase("E2")==0){
      Element [] element_MultiCurve = XMLUtil.getElementByLocalName(element_cityObjectMember, "MultiCurve");
      if(element_MultiCurve == null){
        ErrorLog.println("CityGmlToDm0Action::process08 element_MultiCurve is null");
        return;
      }
      // E2: only the first curve of the first MultiCurve becomes an element; any further curves of
      // that MultiCurve are not used.
      Polyline3s [] polyline3sArray = CityGmlDecode.processMultiCurve(element_MultiCurve[0], false, 0);
      DMPolyline dmPolyline = dmData.addPolyline(false, int_dmCode, 
      int_shapeType, // 形状区分
        int_preciseKind0, // 精度区分上位
        int_preciseKind1, // 精度区分下位
        int_breakType, // 破断区分(0:要素なし)
        string_dateGet, polyline3sArray[0].size(), polyline3sArray[0].getX(), polyline3sArray[0].getY(), polyline3sArray[0].getZ(), boolean_3d);
      // グループ指定時は、クローンをグループに登録
      if(dmGroup_Sub == null){
        dmElem = dmPolyline;
      }
      else{
        DMPolyline dmPolyline_clone = (DMPolyline)dmPolyline.clone();
        dmPolyline_clone.setLayerLevelInt(3);
        dmGroup_Sub.addElement(dmPolyline_clone);
        dmPolyline.setDeleted(true); // 元の要素は削除扱い
        dmElem = dmPolyline_clone;
      }
    }
    else if(string_geometryType.compareToIgnoreCase("E3")==0){ // 円
      // Circles and arcs are reported as not supported and create no element, so no attributes are
      // set.
      landReport.report(Reportable.ATTENTION, fileOpenGml.getAbsolutePath()+" 円(E3)への変換は未サポートです");
      ErrorLog.println("\"CityGmlToDm0Action::process08 not yet supprt string_geometryType = "+string_geometryType);
    }
    else if(string_geometryType.compareToIgnoreCase("E4")==0){ // 円弧
      landReport.report(Reportable.ATTENTION, fileOpenGml.getAbsolutePath()+" 円弧(E4)への変換は未サポートです");
      ErrorLog.println("\"CityGmlToDm0Action::process08 not yet supprt string_geometryType = "+string_geometryType);
    }
    else if(string_geometryType.compareToIgnoreCase("E5")==0){
      Element [] element_MultiPoint = XMLUtil.getElementByLocalName(element_cityObjectMember, "MultiPoint");
      // E5: the point comes from process09, which accepts a MultiPoint or a single Point; only the
      // first point is used.
      Point3s [] point3sArray = process09(element_cityObjectMember);
      if(point3sArray == null){
        landReport.report(Reportable.ATTENTION, " "+fileOpenGml.getAbsolutePath()
          +" id = "+stringID+" 図形(幾何オブジェクト)が特定できません");
        return;
      }
      DMPoint dmPoint = dmData.addPoint(int_dmCode, 
        int_shapeType, // 形状区分
        int_preciseKind0, // 精度区分上位
        int_preciseKind1, // 精度区分下位
        string_dateGet, point3sArray[0].x, point3sArray[0].y, point3sArray[0].z, boolean_3d, null);
      // グループ指定時は、クローンをグループに登録
      if(dmGroup_Sub == null){
        dmElem = dmPoint;
      }
      else{
        DMPoint dmPoint_clone = (DMPoint)dmPoint.clone();
        dmPoint_clone.setLayerLevelInt(3);
        dmGroup_Sub.addElement(dmPoint_clone);
        dmPoint.setDeleted(true); // 元の要素は削除扱い
        dmElem = dmPoint_clone;
      }
    }
    else if(string_geometryType.compareToIgnoreCase("E6")==0){
      // E6 direction: the first point is the base, and a second point is placed lengthOfDirection
      // away from it along the given angle.
      Point3s [] point3sArray = process09(element_cityObjectMember);
      if(point3sArray == null){
        ErrorLog.println("CityGmlToDm0Action::process08 E6 point3s is null fileOpenGml = "+fileOpenGml.getAbsolutePath()
          +" stringID = "+stringID);
        landReport.report(Reportable.ATTENTION, " "+fileOpenGml.getAbsolutePath()
          +" id = "+stringID+" 図形(幾何オブジェクト)が特定できません");
        return;
      }
      double x = point3sArray[0].x; // 最初の座標
      double y = point3sArray[0].y;
      double z = point3sArray[0].z;
      double lengthOfDirection = cityGmlToDm0Dialog.getLengthOfDirection();
      // angle is read as an integer count of degrees, clockwise from north; a missing tag or null
      // text leaves 0.
      int angle = 0; // 時計回りの角度
      Element [] element_angle = XMLUtil.getElementByLocalName(element_cityObjectMember, "angle");
      if(element_angle != null && element_angle.length == 1){
        String string_angle = XMLUtil.getTextString(element_angle[0]);
        if(string_angle == null){
        }
        else{
          angle = StringUtil.parseInt(string_angle);
        }
      }
      // Converts it to a counter-clockwise angle from the x axis. Angle 0 gives 90 degrees, so the
      // second point is (x, y+L); angle 90 gives 0 degrees, so it is (x+L, y).
      double angle2 = Math.toRadians(90.0 - angle); // 0度の方向を90度とする、反時計回り
      double xx = x + lengthOfDirection * Math.cos(angle2);
      double yy = y + lengthOfDirection * Math.sin(angle2);
      // The second point's z is always 0, whatever z the base point has.
      double zz = 0;
      DMDirection dmDirection = dmData.addDirection(int_dmCode, 
        int_shapeType, int_preciseKind0, int_preciseKind1, // 形状区分 精度区分上位 精度区分下位
        int_breakType, // 破断区分(0:要素なし)
        string_dateGet, x, y, z, xx, yy, zz, boolean_3d, null);
      // グループ指定時は、クローンをグループに登録
      if(dmGroup_Sub == null){
        dmElem = dmDirection;
      }
      else{
        DMDirection dmDirection_clone = (DMDirection)dmDirection.clone();
        dmDirection_clone.setLayerLevelInt(3);
        dmGroup_Sub.addElement(dmDirection_clone);
        dmDirection.setDeleted(true); // 元の要素は削除扱い
        dmElem = dmDirection_clone;
      }
    }
    else if(string_geometryType.compareToIgnoreCase("E7")==0){
      // E7 annotation: the first point is the anchor. The tags label, isVertical, orientation,
      // size, spacing and linewidth must each appear exactly once, otherwise a warning is reported
      // and no element is created.
      Element [] element_MultiPoint = XMLUtil.getElementByLocalName(element_cityObjectMember, "MultiPoint");
      Point3s [] point3sArray = process09(element_cityObjectMember);
      if(point3sArray == null){
        ErrorLog.println("CityGmlToDm0Action::process08 E7 point3s is null");
        landReport.report(Reportable.ATTENTION, " "+fileOpenGml.getAbsolutePath()
          +" id = "+stringID+" 図形(幾何オブジェクト)が特定できません");
        return;
      }
      double px = point3sArray[0].x; // 最初の座標
      double py = point3sArray[0].y;
      double pz = point3sArray[0].z;
      String annotationString = null; // 文字列
      String string_nn = null;
      Element [] element_label = XMLUtil.getElementByLocalName(element_cityObjectMember, "label");
      if(element_label == null){
        landReport.report(Reportable.WARNING, fileOpenGml.getAbsolutePath()
          +" E7の注記に要素 label が記録されていません");
        ErrorLog.println("CityGmlToDm0Action::process08 element_label is null");
        return;
      }
      String string_label = XMLUtil.getTextString(element_label[0]);
      // An empty label is refused as well as a missing one, because an annotation needs text to
      // write.
      if(string_label == null || string_label.length() == 0){
        landReport.report(Reportable.WARNING, fileOpenGml.getAbsolutePath()
          +" E7の注記の要素 label の文字列が空白です");
        ErrorLog.println("CityGmlToDm0Action::process08 annotationString is null");
        return;
      }
      else{
        annotationString = string_label;
      }
      boolean vertical = false; // 縦書き区分
      Element [] element_isVertical = XMLUtil.getElementByLocalName(element_cityObjectMember, "isVertical");
      if(element_isVertical == null || element_isVertical.length != 1){
        landReport.report(Reportable.WARNING, fileOpenGml.getAbsolutePath()
          +" E7の注記に要素 isVertical が記録されていません");
        ErrorLog.println("CityGmlToDm0Action::process08 isVertical is null");
        return;
      }
      else{
        String string_isVertical = XMLUtil.getTextString(element_isVertical[0]);
        // As with is3d, only the exact text "1" means vertical writing.
        if(string_isVertical != null && string_isVertical.compareTo("1") == 0){
          vertical = true;
        }
      }
      int orientation = 0; // 文字列の向き
      Element [] element_orientation = XMLUtil.getElementByLocalName(element_cityObjectMember, "orientation");
      if(element_orientation == null || element_orientation.length != 1){
        landReport.report(Reportable.WARNING, fileOpenGml.getAbsolutePath()
          +" E7の注記に要素 orientation が記録されていません");
        ErrorLog.println("CityGmlToDm0Action::process08 orientation is null");
        return;
      }
      else{
        string_nn = XMLUtil.getTextString(element_orientation[0]);
        if(string_nn == null){
        }
        else{
          orientation = StringUtil.parseInt(string_nn);
        }
      }
      double angle = orientation;
      int textAngle; // 文字回転角度[度]
      // Rounds toward the nearest integer by adding or subtracting 0.1 before truncating; since
      // orientation is already an int, 45 stays 45 and -30 stays -30.
      if(angle >= 0) textAngle = (int)(angle + 0.1);
      else textAngle = (int)(angle - 0.1);
      int textHeight = default_textHeight; // 文字高さ
      Element [] element_size = XMLUtil.getElementByLocalName(element_cityObjectMember, "size");
      if(element_size == null || element_size.length != 1){
        landReport.report(Reportable.WARNING, fileOpenGml.getAbsolutePath()
          +" E7の注記に要素 size が記録されていません");
        ErrorLog.println("CityGmlToDm0Action::process08 size is null");
        return;
      }
      else{
        string_nn = XMLUtil.getTextString(element_size[0]);
        // When the tag exists but has null text, the static default is kept instead of failing;
        // the same applies to spacing and linewidth below.
        if(string_nn == null){
        }
        else{
          textHeight = StringUtil.parseInt(string_nn);
        }
      }
      int textSpace = default_textSpace; // 文字間隔
      Element [] element_spacing = XMLUtil.getElementByLocalName(element_cityObjectMember, "spacing");
      if(element_spacing == null || element_spacing.length != 1){
        landReport.report(Reportable.WARNING, fileOpenGml.getAbsolutePath()
          +" E7の注記に要素 spacing が記録されていません");
        ErrorLog.println("CityGmlToDm0Action::process08 spacing is null");
        return;
      }
      else{
        string_nn = XMLUtil.getTextString(element_spacing[0]);
        if(string_nn == null){
        }
        else{
          textSpace = StringUtil.parseInt(string_nn);
        }
      }
      int lineSize = default_lineSize; // 線太さ
      Element [] element_linewidth = XMLUtil.getElementByLocalName(element_cityObjectMember, "linewidth");
      if(element_linewidth == null || element_linewidth.length != 1){
        landReport.report(Reportable.WARNING, fileOpenGml.getAbsolutePath()
          +" E7の注記に要素 linewidth が記録されていません");
        ErrorLog.println("CityGmlToDm0Action::process08 linewidth is null");
        return;
      }
      else{
        string_nn = XMLUtil.getTextString(element_linewidth[0]);
        if(string_nn == null){
        }
        else{
          lineSize = StringUtil.parseInt(string_nn);
        }
      }
      DMAnnotation dmAnnotation = dmData.addAnnotation(true, int_dmCode, // 図形
        int_preciseKind0, int_preciseKind1, // 精度区分上位 精度区分下位
        string_dateGet, px, py, pz, textAngle, textHeight, textSpace, // 文字回転角度 文字高さ 文字間隔
        lineSize, // 線太さ
        textHeight * dmData.getMapLevel() / 10000.0, // 塗りつぶし文字の大きさ
        annotationString, // 注記文字列
        vertical, // 縦書き区分
        boolean_3d); // 立体分類
      // グループ指定時は、クローンをグループに登録
      if(dmGroup_Sub == null){
        dmElem = dmAnnotation;
      }
      else{
        DMAnnotation dmAnnotation_clone = (DMAnnotation)dmAnnotation.clone();
        dmAnnotation_clone.setLayerLevelInt(3);
        dmGroup_Sub.addElement(dmAnnotation_clone);
        dmAnnotation.setDeleted(true); // 元の要素は削除扱い
        dmElem = dmAnnotation_clone;
      }
    }
    else if(string_geometryType.compareToIgnoreCase("E8")==0){ 
      // Attribute (E8) elements are reported as not supported and create no element.
      landReport.report(Reportable.ATTENTION, fileOpenGml.getAbsolutePath()
        +" 属性(E8)への変換は未サポートです");
      ErrorLog.println("\"CityGmlToDm0Action::process08 not yet supprt string_geometryType = "+string_geometryType);
    }
    else{
      // Unknown type strings are only written to ErrorLog; the report shows nothing for them.
      ErrorLog.println("CityGmlToDm0Action::process08 not yet supprt string_geometryType = "+string_geometryType);
    }
    // The optional values are applied only to an element that was actually created, and only where
    // a value was read; in the grouped case that element is the clone.
    if(dmElem != null){ // 図形の生成が成功した場合、他の項目を設定
      if(int_locationType != UNDEFINED_INT) dmElem.setRegionClass(int_locationType);
      if(int_infoType != UNDEFINED_INT) dmElem.setInfoClass(int_infoType);
      if(int_annotationType != UNDEFINED_INT) dmElem.setAnnotationKind(int_annotationType);
      if(int_dislocationType != UNDEFINED_INT) dmElem.setShiftKind(int_dislocationType);
      if(int_attributeType != UNDEFINED_INT) dmElem.setAttributeClassification(int_attributeType);
      if(string_attributeDataFormat != null) dmElem.setAttributeDataFormat(string_attributeDataFormat);
      if(string_dateUpdate != null) dmElem.setDateUpdate(string_dateUpdate);
      if(string_dateDelete != null) dmElem.setDateDelete(string_dateDelete);
      if(string_freeSpace != null) dmElem.setFreeSpace(string_freeSpace);
    }
  }

  /*******************************************************************/
  private Point3s [] process09(Element element_cityObjectMember){
    // MultiPoint is tried first. Only when none is found is a single Point searched for, and the
    // whole member element is then passed to processPoint. The result is null when neither yields
    // a point.
    Element [] element_MultiPoint = XMLUtil.getElementByLocalName(element_cityObjectMember, "MultiPoint");
    Point3s [] point3sArray = null;
    if(element_MultiPoint != null){ // 点（マルチポイント）
      point3sArray = CityGmlDecode.processMultiPoint(element_MultiPoint[0], false, 0);
    }
    else if(XMLUtil.getElementByLocalName(element_cityObjectMember, "Point") != null){
      // 点（単数）
      Point3s point3s = CityGmlDecode.processPoint(element_cityObjectMember, false, 0);
      if(point3s != null){
        point3sArray = new Point3s[1];
        point3sArray[0] = point3s;
      }
    }
    return point3sArray;
  }

  /*************************************************************************/
  private DataSetGml [] createDataSetGml(File [] fileGml){
    // Maps each sheet name to its DataSetGml. The initial capacity is the file count, the most
    // sheets possible.
    HashMap hashMap_DataSetGml = new HashMap(fileGml.length);
    for(int ii=0; ii<fileGml.length; ii++){
      String name = fileGml[ii].getName(); // ファイル名
      // The sheet name is the file name up to the first underscore, so "ABC_x_y.gml" belongs to
      // sheet "ABC". Names without an underscore are logged and skipped.
      int length = name.indexOf("_"); // 最初のアンダースコア
      if(length < 0){
        ErrorLog.println("CityGmlToDm0Action::createDataSetGml not suport gml name "+fileGml[ii].getAbsolutePath());
        continue;
      }
      String string_sheetName = name.substring(0, length); // 図名
      DataSetGml dataSetGml = (DataSetGml)hashMap_DataSetGml.get(string_sheetName); // 図名ごとのデータセットを取得
      // The first file of a sheet creates its data set; later files with the same prefix are
      // appended in listing order.
      if(dataSetGml == null){
        dataSetGml = new DataSetGml(string_sheetName);
        hashMap_DataSetGml.put(string_sheetName, dataSetGml);
      }
      dataSetGml.addGmlFile(fileGml[ii]);
    }
    // Returns null when no file had a usable name, and process03 then stops without output.
    if(hashMap_DataSetGml.isEmpty()){
      ErrorLog.println("CityGmlToDm0Action::createDataSetGml hashMap is empty");
      return null;
    }
    // HashMap order is arbitrary, so the values are copied into a typed array and sorted to give a
    // sheet-name order for processing and for the result rows.
    Object [] objArray = hashMap_DataSetGml.values().toArray();
    DataSetGml [] dataSetGmlArray = new DataSetGml[objArray.length];
    System.arraycopy(objArray, 0, dataSetGmlArray, 0, objArray.length);
    // 図名順に並び替え
    Arrays.sort(dataSetGmlArray);
    return dataSetGmlArray;
  }

  /***************************************************************************/
  private class DataSetGml implements Comparable{
    private final String sheetName; // 図名
    private ArrayList arrayListFileGml;

    /************************************************************************/
    DataSetGml(String string_sheetName){
      this.arrayListFileGml = new ArrayList();
      this.sheetName = string_sheetName;
    }
    
    /************************************************************************/
    String getSheetName(){
      return sheetName;
    }
    
    /************************************************************************/
    void addGmlFile(File fileGml){
      arrayListFileGml.add(fileGml);
    }
    
    /************************************************************************/
    @Override
    public int compareTo(Object obj){
      // The cast assumes only DataSetGml objects are compared, which holds for the array built in
      // createDataSetGml.
      DataSetGml aDataSetGml = (DataSetGml)obj; // 比較対象にキャスト
      return this.sheetName.compareTo(aDataSetGml.sheetName); // 図名順
    }

    /***********************************************************************/
    File [] getFileGml(){
      // An empty list gives null rather than an empty array, and process04 skips the sheet on
      // null. Otherwise the files come back in the order they were added.
      if(arrayListFileGml.isEmpty()){
        ErrorLog.println("CityGmlToDm0Action::DataSetGml::getFileGml arrayListFileGml is empty");
        return null;
      }
      Object [] objArray = arrayListFileGml.toArray();
      File [] fileGml = new File[objArray.length];
      System.arraycopy(objArray, 0, fileGml, 0, objArray.length);
      return fileGml;
    }

  } // CityGmlToDm0Action::DataSetGml

}
