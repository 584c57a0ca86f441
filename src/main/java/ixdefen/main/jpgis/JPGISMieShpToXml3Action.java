/*
 * Converts every shapefile in a chosen folder into XML files shaped by two XSD schemas and two CSV
 * definition files. processDialog collects and checks the folder settings, and process00 then
 * drives a chain of calls. process02 loads the CSV tables and the XSDs, and process03 parses each
 * shapefile name into class code, feature name and type to choose the XML element and output file
 * name. process04 opens the writer, splitting contour-like layers across numbered files. process05
 * and process06 write the root and dataset wrappers and hand off to one of the process07 writers
 * for plain geometry, polygon surfaces, direction or symbol ports, or annotations. The dialog is
 * the shared source of settings, such as encoding, id prefix and jps prefix style, and
 * processDialog must have created it before any processing call.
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
import ixdefen.file.csv.CSVShpXmlTable0;
import ixdefen.file.csv.CSVShpXmlTable1;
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
import org.w3c.dom.Element;

/**
<PRE>
フォルダ内のシェープファイルを
XSD(定義ファイル)とCSVの定義に従ってXMLファイルに変換する
<PRE>
*/
public class JPGISMieShpToXml3Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "シェープファイルからXMLへ変換";
    /**
     * Port type codes used only inside process06; they are taken from the shapefile name suffix,
     * and PORT_TYPE_UNKNOWN makes the port dataset be skipped with a warning.
     */
    private static final int PORT_TYPE_UNKNOWN = 0;
    private static final int PORT_TYPE_TXT = 1;
    private static final int PORT_TYPE_DIR = 2;
    private static final int PORT_TYPE_SYMBOL = 3;
    /**
     * DBF field compared with the polygon table's class code to pick which polygon records belong
     * to the current curve layer in process07Polygon.
     */
    private static final String FIELD_NAME_DM_CODE = "DM_CODE";
    /**
     * DBF field of the polygon layer whose value, when present and non-empty, is written as the
     * ManageCode element of each surface feature.
     */
    private static final String FIELD_NAME_KANRI = "KANRI";
    /**
     * Passed to both the PointChecker and the NetWork constructors as their per-tile point count.
     */
    private static final int POINT_PER_TILE = 30;
    /**
     * Created on the first processDialog call and reused afterwards; every process method reads
     * its settings, so it must be non-null before processing starts.
     */
    private JPGISMieShpToXml3Dialog jpgisMieShpToXml3Dialog;
    private static final boolean IS_NEW_TYPE = true;
    /**
     * Running index handed to checkInfoFirst.addInfo for each surface that has no overlapping
     * polyline; process07Polygon sets it back to zero on each call, so the numbering restarts for
     * every output file.
     */
    private int consecutiveChecked;
    private int consecutiveConfirm;

    /**
    コンストラクタ
    @param	appMediator	appMediator
    */
    public JPGISMieShpToXml3Action(AppMediator appMediator) {
        super(MENU_NAME, appMediator);
    }

    /**
    ダイアログ処理

	@return		ダイアログ処理のキャンセル(エラー終了)が選ばれたらfalseが戻ります
    */
    @Override
    public boolean processDialog() {
        // Without a license the action stops here and reports a warning, before any dialog is
        // built.
        if (!AppOpt.isLicenseOK()) {
            appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので使えません");
            return false;
        }
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centered only once; later calls just call initialize
        // again, so the window keeps its size and position between uses.
        if (jpgisMieShpToXml3Dialog == null) {
            jpgisMieShpToXml3Dialog = new JPGISMieShpToXml3Dialog(MENU_NAME, appMediator);
            jpgisMieShpToXml3Dialog.initialize();
            jpgisMieShpToXml3Dialog.pack();
            jpgisMieShpToXml3Dialog.setLocationToCenter(landFrame);
        } else {
            jpgisMieShpToXml3Dialog.initialize();
        }
        jpgisMieShpToXml3Dialog.setVisible(true);
        // A cancelled dialog ends the action with false, and no folder checks or conversion take
        // place.
        if (!jpgisMieShpToXml3Dialog.isOK()) {
            return false;
        }
        appMediator.popReportPanel();
        appMediator.messageToStatusbar(null);
        String openShp = jpgisMieShpToXml3Dialog.getOpenShp();
        if (openShp == null || openShp.length() == 0) {
            appMediator.showWarningDialog("シェープファイルフォルダが指定されていません");
            return false;
        }
        File file = new File(openShp);
        if (!file.exists()) {
            appMediator.showWarningDialog("フォルダ[" + file + "]がありません");
            return false;
        }
        if (!file.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + file + "]はフォルダではありません");
            return false;
        }
        // listFiles returns null on an I/O error, and an empty folder is rejected as well; whether
        // it actually holds shapefiles is checked later in process02.
        File[] fileA = file.listFiles();
        if (fileA == null || fileA.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + file + "]にファイルがありません");
            return false;
        }
        // The output folder has to exist already, because only its existence and type are checked
        // and it is never created.
        String saveXml = jpgisMieShpToXml3Dialog.getSaveXml();
        if (saveXml == null || saveXml.length() == 0) {
            appMediator.showWarningDialog("XMLフォルダが指定されていません");
            return false;
        }
        File saveXmlFile = new File(saveXml);
        if (!saveXmlFile.exists()) {
            appMediator.showWarningDialog("フォルダ[" + saveXml + "]がありません");
            return false;
        }
        if (!saveXmlFile.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + saveXml + "]はフォルダではありません");
            return false;
        }
        return true;
    }

    /**
    メイン処理

	@param	checkInfoFirst		CheckInfo
	@param	checkInfoSecond		CheckInfo
	@param	argRect				処理の対象矩形、基本的に使用しない
	@return						アクションが成功したらtrue
    */
    @Override
    public boolean process00(CheckInfo checkInfoFirst, CheckInfo checkInfoSecond, Rect3d argRect) {
        // The result is always true; every failure inside process01 and below is reported through
        // warnings or the report panel, not through the return value.
        process01(checkInfoFirst, checkInfoSecond);
        return true;
    }

	/**
	メイン処理

	@param	checkInfoFirst		CheckInfo
	@param	checkInfoSecond		CheckInfo
	*/
	public void process01(CheckInfo checkInfoFirst, CheckInfo checkInfoSecond) {
		// Reads the folders from the dialog, so processDialog must already have created it. The
		// same checks as in processDialog are repeated and report through warning dialogs before
		// process02 runs.
		String openShp = jpgisMieShpToXml3Dialog.getOpenShp();
		if (openShp == null || openShp.length() == 0) {
			appMediator.showWarningDialog("シェープファイルフォルダが指定されていません");
			return;
		}
		File shpDir = new File(openShp);
		if (!shpDir.exists()) {
			appMediator.showWarningDialog("フォルダ[" + shpDir + "]がありません");
			return;
		}
		if (!shpDir.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + shpDir + "]はフォルダではありません");
			return;
		}
		String saveXml = jpgisMieShpToXml3Dialog.getSaveXml();
		if (saveXml == null || saveXml.length() == 0) {
			appMediator.showWarningDialog("XMLフォルダが指定されていません");
			return;
		}
		File saveDir = new File(saveXml);
		if (!saveDir.exists()) {
			appMediator.showWarningDialog("フォルダ[" + saveXml + "]がありません");
			return;
		}
		if (!saveDir.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + saveXml + "]はフォルダではありません");
			return;
		}
		process02(shpDir, saveDir, checkInfoFirst, checkInfoSecond);
	}

	/**
	メイン処理

	@param	shpDir	シェープファイルのあるフォルダ
	@param	saveDir	XMLファイルをセーブするフォルダ
	@param	checkInfoFirst		CheckInfo
	@param	checkInfoSecond		CheckInfo
	*/
	private void process02(File shpDir, File saveDir, CheckInfo checkInfoFirst, CheckInfo checkInfoSecond) {
		// Both CSV files must exist and parse; a null table array means readCsvFile could not
		// build the table, and the run stops without touching any shapefile.
		LandReport landReport = appMediator.getLandReport();
		String openCsvDef = jpgisMieShpToXml3Dialog.getOpenCsvDef();
		File csvDef = new File(openCsvDef);
		if (!csvDef.exists()) {
			landReport.report(Reportable.WARNING, csvDef.getAbsolutePath() + "がありません"); return;
		}
		JPGISMieShpToXml3Table[] jpgisMieShpToXml3TableA = JPGISMieShpToXml3Table.readCsvFile(openCsvDef, landReport);
		if (jpgisMieShpToXml3TableA == null) {
			return;
		}
		String openCsvPoly = jpgisMieShpToXml3Dialog.getOpenCsvPoly();
		File csvPoly = new File(openCsvPoly);
		if (!csvPoly.exists()) {
			landReport.report(Reportable.WARNING, csvPoly.getAbsolutePath() + "がありません"); return;
		}
		JPGISMieShpToXml3Poly[] jpgisMieShpToXml3PolyA = JPGISMieShpToXml3Poly.readCsvFile(csvPoly, landReport);
		if (jpgisMieShpToXml3PolyA == null) {
			return;
		}
        // Always passed on as null; the later steps forward it without reading it.
        CSVShpXmlTable0 csvShpXmlTable0 = null;
        String openXsdGeom = jpgisMieShpToXml3Dialog.getOpenXsdGeom();
        String openXsdPort = jpgisMieShpToXml3Dialog.getOpenXsdPort();
        File geomXsd = new File(openXsdGeom);
        File portXsd = new File(openXsdPort);
        XSDData xsdGeomData = new XSDData();
        XSDData xsdPortData = new XSDData();
        URL urlAddTo = null;
        Component focusable = null;
		// Each XSD is loaded with its own parent folder as the base directory, with no URL and no
		// focus component.
		xsdGeomData.initialize(geomXsd.getParentFile(), geomXsd, urlAddTo, focusable, landReport, 0);
		xsdPortData.initialize(portXsd.getParentFile(), portXsd, urlAddTo, focusable, landReport, 0);
        // listupShpFiles may return companion files as well, which is why the loop below also
        // checks the extension.
        File[] shpFileA = SHPUtil.listupShpFiles(shpDir, landReport);
        if (shpFileA == null || shpFileA.length == 0) {
            landReport.report(Reportable.WARNING,
                    "フォルダ[" + shpDir.getAbsolutePath() + "]にシェープファイルがありません");
            return;
        }
        for (int ii = 0; ii < shpFileA.length; ii++) {
            // Progress text such as "3 / 10 name.shp" is written to the inherited measure field
            // before each file is checked, so skipped files also appear briefly.
            measureString0 = (ii + 1) + " / " + shpFileA.length + " " + shpFileA[ii].getName();
            if (StringUtil.isSameExtension(shpFileA[ii].getName(), "shp")) {
				process03(csvDef, shpFileA[ii], csvShpXmlTable0, jpgisMieShpToXml3TableA, jpgisMieShpToXml3PolyA,
                        xsdGeomData, xsdPortData, saveDir, checkInfoFirst, checkInfoSecond);
                appMediator.showReportLastRow();
                // Cancellation is only checked after a shapefile has been fully processed, so the
                // file that is running when cancel is pressed still finishes (process04 also
                // checks it on the way in).
                if (measureCanceled) {
                    break;
                }
            }
        }
    }

    /**
	メイン処理

	@param	csvDefFile		分類コードを定義しているCSVファイル
	@param	shpFile			シェープファイル
	@param	csvShpXmlTable0	CSVShpXmlTable0
	@param	jpgisMieShpToXml3TableA		CSVを読み込んだ時のJPGISMieShpToXml3Table[]
	@param	jpgisMieShpToXml3PolyA		CSVを読み込んだ時のJPGISMieShpToXml3Poly[]
	@param	xsdGeomData		地物に対するXSD
	@param	xsdPortData		Portに対するXSD
	@param	saveDir			XMLファイルをセーブするフォルダ
	@param	checkInfoFirst		CheckInfo
	@param	checkInfoSecond		CheckInfo
    */
	private void process03(File csvDefFile, File shpFile, CSVShpXmlTable0 csvShpXmlTable0,
			JPGISMieShpToXml3Table[] jpgisMieShpToXml3TableA, JPGISMieShpToXml3Poly[] jpgisMieShpToXml3PolyA,
			XSDData xsdGeomData, XSDData xsdPortData,
			File saveDir, CheckInfo checkInfoFirst, CheckInfo checkInfoSecond) {
		LandReport landReport = appMediator.getLandReport();
		String name = shpFile.getName();
        String bodyName = StringUtil.getBodyName(name);
        // The base name is split on underscores. A name like "1234_X_線" gives class code "1234",
        // feature name "X" and type "線". Exactly two parts are skipped without a warning, and any
        // other count other than three is reported and skipped.
        String[] partNameA = StringUtil.parseAnyToString(bodyName, "_");
        if (partNameA == null) {
            ErrorLog.println("JPGISMieShpToXml3Action::process03 null partName");
            return;
        }
        CSVShpXmlTable1 csvShpXmlTable1 = null;
        JPGISMieShpToXml3Table jpgisMieShpToXml3Table = null;
        JPGISMieShpToXml3Poly jpgisMieShpToXml3Poly = null;
        String elemNameXml = null;
        switch (partNameA.length) {
            case 2:
                return;
            case 3:
                {
                    String classCode = partNameA[0];
                    String name_ = partNameA[1];
                    String typeNameShp = partNameA[2];
                    String typeNameXml = null;
                    boolean isPrintGeom = true;
                    Element elem = null;
                    // The feature name is looked up first by documentation text in the geometry
                    // XSD; only when that fails is the port XSD searched, and a port match
                    // switches geometry output off.
                    elem = XSDUtil.searchElementByDocumentation(xsdGeomData.getDocumentElement(), name_);
                    if (elem == null) {
                        elem = XSDUtil.searchElementByDocumentation(xsdPortData.getDocumentElement(), name_);
                        isPrintGeom = false;
                    }
                    if (elem == null) {
                        landReport.report(Reportable.WARNING,
                                "シェープファイル名の「"+ name + "]からの地物名[" + name_ + "]についてXSDでの要素が特定できません");
                        return;
                    }
                    // The matched element is taken to sit two levels below the schema element that
                    // carries the name attribute, so its grandparent's name becomes the XML
                    // element name; both casts assume element parents.
                    Element elemPa = (Element)elem.getParentNode();
                    Element elemPaPa = (Element)elemPa.getParentNode();
                    elemNameXml = elemPaPa.getAttribute("name");
                    if (elemNameXml == null || elemNameXml.length() == 0) {
                        landReport.report(Reportable.WARNING,
                                "「" + name + "]からの地物名[" + partNameA[1] + "について"
                                + "XSDでの要素名が特定できません");
                        return;
                    }

                    // JPGISMieShpToXml3TableはclassCodeで結び付けられる
                    int classCode_ = StringUtil.parseInt(classCode);
                    jpgisMieShpToXml3Table = JPGISMieShpToXml3Table.getTableForClassCode(
                            jpgisMieShpToXml3TableA, classCode_);
                    // The shapefile type word sets the XML file name suffix and may override the
                    // XSD-based choice. 線 forces geometry output. 方向 and 注記 force port output. 点
                    // keeps whatever the XSD lookup chose.
                    if (typeNameShp.compareTo("線") == 0) {
                        String typeName = "lin";
                        isPrintGeom = true;
                        typeNameXml = typeName;
                    } else if (typeNameShp.compareTo("点") == 0) {
                        String typeName = "pnt";
                        typeNameXml = typeName;
                    } else if (typeNameShp.compareTo("方向") == 0) {
                        String typeName = "dir";
                        isPrintGeom = false;
                        typeNameXml = typeName;
                    } else if (typeNameShp.compareTo("注記") == 0) {
                        String typeName = "txt";
                        isPrintGeom = false;
                        typeNameXml = typeName;
                    } else {
                        Chk.wrt("JPGISMieShpToXml3Action::process03 null typeNameXml for typeNameShp=[" + typeNameShp + "]");
                        landReport.report(Reportable.WARNING,
                                "シェープファイル名の「" + name + "」の「" + typeNameShp + "」からXMLファイル名の一部が特定できません");
                        typeNameXml = "";
                        isPrintGeom = true;
                    }
                    // 曲線名に対応するポリゴン定義があれば面の名称をファイル名に使う
                    String elemNameXml_ = elemNameXml;
                    jpgisMieShpToXml3Poly = JPGISMieShpToXml3Poly.getTableForCurveName(jpgisMieShpToXml3PolyA, elemNameXml);
                    if (jpgisMieShpToXml3Poly != null) {
                        elemNameXml_ = jpgisMieShpToXml3Poly.getNameSurface();
 					}
                    // typeNameXml is never null at this point, so the suffix is always added. For
                    // example, class code "1234", element "Road" and type 線 give
                    // "1234_Road_lin.xml". When a polygon definition matches the curve name, the
                    // surface name replaces "Road" in the file name only.
                    String outFileName = classCode + "_" + elemNameXml_
                            + ((typeNameXml != null) ? ("_" + typeNameXml) : "")
                            + ".xml";
                    // The class code check comes after the file name is built but before any file
                    // is opened, so a missing definition leaves no output file behind.
                    if (jpgisMieShpToXml3Table == null) {
                        landReport.report(Reportable.WARNING,
                                "「" + csvDefFile.getAbsolutePath() + "」にDMの分類コード=" + classCode_ + "の定義がありません");
                        return;
                    }
                    // The element name given to process04 is the XSD curve name, not the surface
                    // name used in the file name; the surface name is read again later from the
                    // polygon table.
                    process04(shpFile, csvShpXmlTable1, jpgisMieShpToXml3Table, jpgisMieShpToXml3PolyA,
                            xsdGeomData, xsdPortData, classCode, elemNameXml, isPrintGeom,
                            new File(saveDir, outFileName), checkInfoFirst, checkInfoSecond);
                }
                break;
            default:
                landReport.report(Reportable.WARNING,
                        "「" + name + "]から分類コードや地物名、タイプが取得できません");
                return;
        }
    }

    /**
	メイン処理

	@param	shpFile				主データとなるシェープファイル
	@param	csvShpXmlTable1		CSVShpXmlTable1
	@param	jpgisMieShpToXml3Table	主データのCSVファイルから取得したJPGISMieShpToXml3Table
	@param	jpgisMieShpToXml3PolyA	ポリゴンレイヤのCSVファイルから取得したJPGISMieShpToXml3Poly[]
	@param	xsdGeomData			地物のXSD
	@param	xsdPortData			Portに対するXSD
	@param	classCode			分類コード
	@param	elemNameXml			XML用名称
	@param	isPrintGeom			地物を出力するかどうか
	@param	outFile				出力するXMLファイル
	@param	checkInfoFirst		CheckInfo
	@param	checkInfoSecond		CheckInfo
	*/
	private void process04(File shpFile, CSVShpXmlTable1 csvShpXmlTable1,
            JPGISMieShpToXml3Table jpgisMieShpToXml3Table,
            JPGISMieShpToXml3Poly[] jpgisMieShpToXml3PolyA,
			XSDData xsdGeomData, XSDData xsdPortData, String classCode, String elemNameXml,
            boolean isPrintGeom,
            File outFile,
            CheckInfo checkInfoFirst, CheckInfo checkInfoSecond) {
		LandReport landReport = appMediator.getLandReport();
        // A file that cannot be read is reported and skipped, and the caller then moves on to the
        // next shapefile.
        SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
        if (shpData == null) {
            landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + "が読み込めません");
            return;
        }
        if (measureCanceled) {
            return;
        }
        // The polygon definition is matched by the shapefile's own file name here, while process03
        // matched it by the XSD element name. Only a match here loads the companion polygon layer.
        JPGISMieShpToXml3Poly jpgisMieShpToXml3Poly =
                JPGISMieShpToXml3Poly.getTableForClassCode(
                jpgisMieShpToXml3PolyA, shpData.getFileName());
        SHPData shpDataPoly = null;
        if (jpgisMieShpToXml3Poly != null) {
            // The polygon shapefile named by the definition is looked for in the same folder as
            // the curve file; if it is absent or unreadable, shpDataPoly stays null and process06
            // falls back to plain geometry output.
            File shpFilePoly = new File(shpFile.getParent(), jpgisMieShpToXml3Poly.getNamePolygon());
            if (shpFilePoly.exists()) {
                shpDataPoly = SHPReadAction.readShpFile(shpFilePoly, appMediator);
                if (shpDataPoly != null) {
                    landReport.report(Reportable.REPORT, "  「" + shpFile.getName() + "」に対応するポリゴンの「"
                            + shpFilePoly.getName() + "」をリードしました");
                }
            }
            if (measureCanceled) {
                return;
            }
        }
		// Alive records are the only ones written; this count sets the end of every index range
		// passed down.
		int recordAliveCount = shpData.getRecordCountAlive();
        String encoding = jpgisMieShpToXml3Dialog.getEncoding();

        // These seven element names are the only ones split across several files, each holding at
        // most getMultiFileCount records; every other element goes into a single file.
        if (elemNameXml.compareTo("ArtificialSlope") == 0 ||
                elemNameXml.compareTo("ContourIndex") == 0 ||
                elemNameXml.compareTo("ContourInter") == 0 ||
                elemNameXml.compareTo("ContourSup") == 0 ||
                elemNameXml.compareTo("DepGroundIndex") == 0 ||
                elemNameXml.compareTo("DepGroundInter") == 0 ||
                elemNameXml.compareTo("DepGroundSup") == 0) {

            int multiFileCount = jpgisMieShpToXml3Dialog.getMultiFileCount();
            int startIndex, endIndex;
            // Record indices are split into as many numbered files of multiFileCount records as
            // needed. For example, with multiFileCount 1000 and 2500 alive records, files _1
            // (0..999), _2 (1000..1999) and _3 (2000..2499) are written, and the loop returns at
            // ii = 4.
            for (int ii = 1; ii <= 9 || multiFileCount > 0; ii++) {
                startIndex = multiFileCount * (ii - 1);
                if (startIndex >= recordAliveCount) {
                    return;
                }
                endIndex = multiFileCount * ii - 1;
                if (endIndex >= recordAliveCount) {
                    endIndex = recordAliveCount - 1;
                }
                // The "_lin" suffix is removed before numbering. For example
                // "1234_ContourIndex_lin.xml" becomes "1234_ContourIndex_1.xml",
                // "1234_ContourIndex_2.xml" and so on. The index > 0 test leaves a name that
                // starts with "_lin" unchanged.
                String outXtsName = StringUtil.getBodyName(outFile.getName());
                int index = outXtsName.lastIndexOf("_lin");
                if (index > 0) {
                    outXtsName = outXtsName.substring(0, index);
                }
                File outFile_ = new File(outFile.getParent(), outXtsName + "_" + ii + ".xml");
            	// An unknown encoding name makes the OutputStreamWriter constructor throw
            	// UnsupportedEncodingException, which lands in the IOException branch.
            	// FileNotFoundException is caught first because it is the more specific subclass.
            	try {
                    FileOutputStream f = new FileOutputStream(outFile_);
                    DataOutputStream g = new DataOutputStream(f);
                    OutputStreamWriter w = new OutputStreamWriter(g, encoding);
                    PrintWriter printWriter = new PrintWriter(w);
                    process05(shpData, shpDataPoly, startIndex, endIndex, csvShpXmlTable1, jpgisMieShpToXml3Table, jpgisMieShpToXml3Poly,
                            xsdGeomData, xsdPortData, classCode, elemNameXml, isPrintGeom, printWriter,
                            checkInfoFirst, checkInfoSecond);
                    // Closing the PrintWriter flushes and closes the whole stream chain down to
                    // the file; the save is reported only after that.
                    printWriter.close();
                    landReport.reportSave(outFile_);
                } catch (FileNotFoundException ex) {
                    landReport.report(Reportable.WARNING,
                            "ファイル" + outFile_.getAbsolutePath() + "を開くことができません");
                } catch (IOException ex) {
                    landReport.report(Reportable.WARNING,
                            "ファイル" + outFile_.getAbsolutePath() + "の書き出しで何らかの問題が発生しました");
                }
            }
        } else {
        	try {
                FileOutputStream f = new FileOutputStream(outFile);
                DataOutputStream g = new DataOutputStream(f);
                OutputStreamWriter w = new OutputStreamWriter(g, encoding);
                PrintWriter printWriter = new PrintWriter(w);
                // The whole file goes into one document covering index 0 to count - 1; with zero
                // alive records the range is empty, and only the XML wrappers are written.
                process05(shpData, shpDataPoly, 0, recordAliveCount - 1, csvShpXmlTable1, jpgisMieShpToXml3Table,
                        jpgisMieShpToXml3Poly,
                        xsdGeomData, xsdPortData, classCode, elemNameXml, isPrintGeom, printWriter,
                        checkInfoFirst, checkInfoSecond);
                printWriter.close();
                landReport.reportSave(outFile);
            } catch (FileNotFoundException ex) {
                landReport.report(Reportable.WARNING, "ファイル" + outFile.getAbsolutePath() + "を開くことができません");
            } catch (IOException ex) {
                landReport.report(Reportable.WARNING, "ファイル" + outFile.getAbsolutePath() + "の書き出しで何らかの問題が発生しました");
            }
		}
	}

	/**
	メイン処理
    xmlヘッダ行から順にメイン処理を開始する

	@param	shpData				出力元とするSHPData(インデックス付き)
	@param	shpDataPoly			ポリゴンのSHPData
    @param  startIndex          startIndex
    @param  endIndex            endIndex
	@param	csvShpXmlTable1		CSVShpXmlTable1
    @param  jpgisMieShpToXml3Table  JPGISMieShpToXml3Table
    @param  jpgisMieShpToXml3Poly   JPGISMieShpToXml3Poly
	@param	xsdGeomData			XSDデータ
	@param	xsdPortData			Portに対するXSD
	@param	classCode			分類コード
	@param	elemNameXml			XML用名称
	@param	isPrintGeom			地物を出力するかどうか
	@param	printWriter			印刷先
	@param	checkInfoFirst		CheckInfo
	@param	checkInfoSecond		CheckInfo
	*/
	private void process05(SHPData shpData, SHPData shpDataPoly, int startIndex, int endIndex,
			CSVShpXmlTable1 csvShpXmlTable1, JPGISMieShpToXml3Table jpgisMieShpToXml3Table,
            JPGISMieShpToXml3Poly jpgisMieShpToXml3Poly,
            XSDData xsdGeomData, XSDData xsdPortData, String classCode, String elemNameXml,
		    boolean isPrintGeom, PrintWriter printWriter,
            CheckInfo checkInfoFirst, CheckInfo checkInfoSecond) {
        appMediator.getLandReport();
        // The measure count fields are reset for this file, and the element name becomes the
        // secondary progress text.
        measureString1 = elemNameXml;
        measureCountAll = 0;
        measureCountCurrent = 0;
        // The declaration repeats the same dialog encoding that the OutputStreamWriter uses, so
        // the declared charset matches the bytes written.
        printWriter.println("<?xml version=\"1.0\" encoding=\"" + jpgisMieShpToXml3Dialog.getEncoding() + "\"?>");
        // Slot 0 is the root tag name and slots 1 to 8 are its attributes; TAG_COUNT must change
        // together with the number of entries filled in below.
        final int TAG_COUNT = 9;
        final String[] TAG_A = new String[TAG_COUNT];
        {
            int ii = 0;
            TAG_A[ii++] = "mm:MieCommonDigitalMapROOTELEMENT";
            TAG_A[ii++] = "xmlns:mm=\"http://www.pref.mie.jp/miecommondigitalmap/schema/miecommondigitalmap-root_2_0\"";
            TAG_A[ii++] = "xmlns:ml=\"http://www.pref.mie.jp/miecommondigitalmap/schema/miecommondigitalmap-app_2_0\"";
            TAG_A[ii++] = "xmlns:dic=\"http://www.pref.mie.jp/miecommondigitalmap/schema/dictionary_2_0\"";
            TAG_A[ii++] = "xmlns:fp=\"http://www.pref.mie.jp/miecommondigitalmap/schema/FeaturePortrayal_2_0\"";
            TAG_A[ii++] = "xmlns:jps=\"http://www.pref.mie.jp/miecommondigitalmap/schema/standards_2_1\"";
            TAG_A[ii++] = "xmlns:xlink=\"http://www.w3.org/1999/xlink\"";
            TAG_A[ii++] = "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            TAG_A[ii++] = "xsi:schemaLocation=\"http://www.pref.mie.jp/miecommondigitalmap/schema/miecommondigitalmap-root_2_0 MieCommonDigitalMapRoot_2_0.xsd\"";
        }
        // The root start tag is spread over several lines: the name at indent 0, each attribute at
        // indent 1, and the closing ">" on its own line.
        printString(printWriter, 0, "<" + TAG_A[0]);
        for (int ii = 1; ii < TAG_A.length; ii++) {
            printString(printWriter, 1, TAG_A[ii]);
        }
        printString(printWriter, 1, ">");
        process06(shpData, shpDataPoly, startIndex, endIndex, csvShpXmlTable1, jpgisMieShpToXml3Table,
                jpgisMieShpToXml3Poly,
                xsdGeomData, xsdPortData, classCode, elemNameXml, isPrintGeom, printWriter,
                checkInfoFirst, checkInfoSecond);
        printString(printWriter, 0, "</mm:MieCommonDigitalMapROOTELEMENT>");
    }

	/**
	メイン処理
    ルート要素の中でデータセット部を出力する

	@param	shpData				SHPData
	@param	shpDataPoly			ポリゴンのSHPData
    @param  startIndex          startIndex
    @param  endIndex            endIndex
	@param	csvShpXmlTable1		CSVShpXmlTable1
    @param  jpgisMieShpToXml3Table  JPGISMieShpToXml3Table
    @param  jpgisMieShpToXml3Poly   JPGISMieShpToXml3Poly
	@param	xsdGeomData			XSDデータ
	@param	xsdPortData			Portに対するXSD
	@param	classCode			分類コード
	@param	elemNameXml			XML用名称
	@param	isPrintGeom			地物を出力するかどうか
	@param	printWriter			印刷先
	@param	checkInfoFirst		CheckInfo
	@param	checkInfoSecond		CheckInfo
	*/
	private void process06(SHPData shpData, SHPData shpDataPoly, int startIndex, int endIndex,
			CSVShpXmlTable1 csvShpXmlTable1, JPGISMieShpToXml3Table jpgisMieShpToXml3Table,
            JPGISMieShpToXml3Poly jpgisMieShpToXml3Poly,
            XSDData xsdGeomData, XSDData xsdPortData, String classCode, String elemNameXml,
		    boolean isPrintGeom,
            PrintWriter printWriter,
            CheckInfo checkInfoFirst, CheckInfo checkInfoSecond) {
		LandReport landReport = appMediator.getLandReport();
		printString(printWriter, 1, "<ml:MieCommonDigitalMapDataset>");
		printString(printWriter, 2, "<ml:MieCommonDigitalMapDataset.object>");
        // Geometry goes through the polygon writer only when a companion polygon layer was loaded;
        // otherwise it is written record by record. When isPrintGeom is false, the object section
        // stays empty.
        if (isPrintGeom) {
            if (shpDataPoly != null) {
                process07Polygon(shpData, shpDataPoly, startIndex, endIndex,
                        csvShpXmlTable1, jpgisMieShpToXml3Table, jpgisMieShpToXml3Poly, xsdGeomData, classCode,
                        elemNameXml, printWriter,
                        checkInfoFirst, checkInfoSecond);
            } else {
                process07Geom(shpData, startIndex, endIndex, csvShpXmlTable1, jpgisMieShpToXml3Table,
                        xsdGeomData, classCode, elemNameXml, printWriter, checkInfoFirst);
            }
        }
		printString(printWriter, 2, "</ml:MieCommonDigitalMapDataset.object>");
		// The coordinate reference is written as a fixed uuidref for every file, whatever the
		// source data.
		printString(printWriter, 2, "<ml:MieCommonDigitalMapDataset.crs uuidref=\"fguuid:jgd2000tp.pl06h\"/>");
        printString(printWriter, 1, "</ml:MieCommonDigitalMapDataset>");

        if (!isPrintGeom) {
            int portType = PORT_TYPE_UNKNOWN;
            // The type comes from the file name suffix. The checks run in order, so with several
            // suffixes the last match wins. indexOf > 0 requires at least one character before the
            // suffix.
            if (shpData.getFileName().indexOf("_注記.shp") > 0) {
                portType = PORT_TYPE_TXT;
            }
            if (shpData.getFileName().indexOf("_方向.shp") > 0) {
                portType = PORT_TYPE_DIR;
            }
            if (shpData.getFileName().indexOf("_点.shp") > 0) {
                portType = PORT_TYPE_SYMBOL;
            }
            if (portType == PORT_TYPE_UNKNOWN) {
                landReport.report(Reportable.WARNING,
                        shpData.getFileName() + "から「注記」「方向」「点」の判定ができないのでPortDatasetの処理ができません");
                return;
            }

            printString(printWriter, 1, "<fp:PortDataset>");
            printString(printWriter, 2, "<fp:PortDataset.element>");
            // 方向 and 点 files both use process07PortDir; only PORT_TYPE_DIR makes it look up the
            // DIRECTION field, so symbol points are written without an angle.
            if (shpData.getFileName().indexOf("_注記.shp") > 0) {
                process07PortTxt(shpData, startIndex, endIndex, csvShpXmlTable1, jpgisMieShpToXml3Table,
                        xsdPortData, classCode, elemNameXml, printWriter,
                        checkInfoFirst);
            } else if (shpData.getFileName().indexOf("_方向.shp") > 0) {
                process07PortDir(shpData, startIndex, endIndex, csvShpXmlTable1, jpgisMieShpToXml3Table,
                        xsdPortData, classCode, elemNameXml, portType, printWriter,
                        checkInfoFirst);
            } else if (shpData.getFileName().indexOf("_点.shp") > 0) {
                process07PortDir(shpData, startIndex, endIndex, csvShpXmlTable1, jpgisMieShpToXml3Table,
                        xsdPortData, classCode, elemNameXml, portType, printWriter,
                        checkInfoFirst);
            } else {
                landReport.report(Reportable.WARNING,
                        shpData.getFileName() + "から「注記」「方向」「点」の判定ができないのでPortDatasetの処理ができません");
            }
            printString(printWriter, 2, "</fp:PortDataset.element>");
            printString(printWriter, 1, "</fp:PortDataset>");
        }
	}

	/**
	メイン処理
	地物をPointまたはCurveとしてxml出力し、必要により端点のPointも出力する

	@param	shpData				出力元とするSHPData(インデックス付き)
    @param  startIndex          startIndex
    @param  endIndex            endIndex
	@param	csvShpXmlTable1		CSVShpXmlTable1
    @param  jpgisMieShpToXml3Table  JPGISMieShpToXml3Table
	@param	xsdGeomData			XSDデータ
	@param	classCode			分類コード
	@param	elemNameXml			XML用名称
	@param	printWriter			印刷先
	@param	checkInfo			CheckInfo
	*/
    private void process07Geom(SHPData shpData, int startIndex, int endIndex,
			CSVShpXmlTable1 csvShpXmlTable1, JPGISMieShpToXml3Table jpgisMieShpToXml3Table,
            XSDData xsdGeomData, String classCode, String elemNameXml, PrintWriter printWriter,
            CheckInfo checkInfo) {
	    LandReport landReport = appMediator.getLandReport();
		// Records are read by position from the alive array, so startIndex..endIndex must lie
		// inside it; the range comes from getRecordCountAlive in process04.
		SHPRecord[] shpRecordA = shpData.getRecordArrayAlive();
        if (shpRecordA == null || shpRecordA.length == 0) {
            return;
        }

		PointChecker pointChecker = null;
		// Endpoint sharing is only prepared for line or polygon data; for point layers, and when
		// createPointChecker returns null, every curve vertex is written as a direct coordinate.
		if (shpData.isPoly()) {
			pointChecker = createPointChecker(shpData);
		}
		String prefixString = jpgisMieShpToXml3Dialog.getPrefixString();
		// Feature ids are prefix + class code + "-" + one-based record index. For example prefix
		// "A", class code "1234" and ii = 0 give "A1234-1". The index is the position in the whole
		// layer, so split files keep their numbering.
		String prefixId = prefixString + classCode + "-";
		for (int ii = startIndex; ii <= endIndex; ii++) {
			String idStr = prefixId + (ii + 1);
			printString(printWriter, 2, "<ml:" + elemNameXml + " id=\"" + idStr + "\">");
            // Visibility is written only when the CSV table enables it and the DBF has a VISB
            // field; an empty VISB value writes nothing.
            if (!jpgisMieShpToXml3Table.isVisibility() || !shpData.getDbfData().hasFieldName("VISB")) {
                ;
            } else {
                String source = shpRecordA[ii].getAttributeString("VISB");
                String value = null;
                if (source != null && source.length() > 0) {
                    value = fieldToAttribute(source, elemNameXml, "visibility");
                    if (isToPrint(elemNameXml, "visibility", value)) {
                        printString(printWriter, 3, "<ml:visibility>" + value + "</ml:visibility>");
                    }
                }
            }

			if (shpData.isPoint()) {
				SHPPoint shpPoint = (SHPPoint)shpRecordA[ii].getFirstAliveElem();
				// A record with no alive shape is logged, and the remaining records are not
				// processed.
				if (shpPoint == null) {
					ErrorLog.println("JPGISMieShpToXml3Action::process07Geom null shpPoint ii=" + ii);
					return;
				}
				printPoint(shpPoint, ii, elemNameXml, printWriter);
			} else {
		      	SHPPolyline shpPolyline = (SHPPolyline)shpRecordA[ii].getFirstAliveElem();
		    	if (shpPolyline == null) {
					ErrorLog.println("JPGISMieShpToXml3Action::process07Geom null shpPolyline ii=" + ii);
					return;
                }
				printCurve(shpPolyline, ii, elemNameXml, pointChecker, 0, printWriter);
			}
            // Altitude follows the same rule using the ELEVATION field, and it is reformatted with
            // the number of digits given by the table's getAltitude.
            if (!jpgisMieShpToXml3Table.isAltitude() || !shpData.getDbfData().hasFieldName("ELEVATION")) {
                ;
            } else {
                String source = shpRecordA[ii].getAttributeString("ELEVATION");
                String value = null;
                if (source != null && source.length() > 0) {
                    value = fieldToAttribute(source, elemNameXml, "altitude");
                    if (isToPrint(elemNameXml, "altitude", value)) {
                        printString(printWriter, 3, "<ml:altitude>"
                                + Fmt.fmt(StringUtil.parseDouble(value), jpgisMieShpToXml3Table.getAltitude())
                                + "</ml:altitude>");
                    }
                }
            }

			printString(printWriter, 2, "</ml:" + elemNameXml + ">");
		}

		// Point layers write no separate GM_Point list; only curve layers with shared endpoints
		// reach the section below.
		if (shpData.isPoint()) {
			return;
		}
		if (pointChecker == null) {
			return;
		}

		Point3s[] point3sA = pointChecker.getPoint3sArray();
		if (point3sA == null) {
			return;
		}

		// 点の出力
		for (int ii = 0; ii < point3sA.length; ii++) {
			// Coordinates are always written y first, then x, with three decimals, in the same
			// order as every other coordinate this class writes.
			String xx = Fmt.fmt(point3sA[ii].x, 3);
			String yy = Fmt.fmt(point3sA[ii].y, 3);
			// The id is built from the point's source number assigned in createPointChecker, so it
			// equals the targetId that printCurve puts in its indirect references.
			String idStr = createIdPoint((String)point3sA[ii].getSource(), elemNameXml);
			if (jpgisMieShpToXml3Dialog.isPrefixJpsAdd()) {
				printString(printWriter, 3, "<jps:GM_Point id=\"" + idStr + "\">");
				printString(printWriter, 4, "<jps:GM_Point.position>");
				printString(printWriter, 5, "<jps:DirectPosition>");
				printString(printWriter, 6, "<DirectPosition.coordinate>" + yy + " " + xx + "</DirectPosition.coordinate>");
				printString(printWriter, 6, "<DirectPosition.dimension>2</DirectPosition.dimension>");
				printString(printWriter, 5, "</jps:DirectPosition>");
				printString(printWriter, 4, "</jps:GM_Point.position>");
				printString(printWriter, 3, "</jps:GM_Point>");
			} else {
				printString(printWriter, 3, "<jps:GM_Point id=\"" + idStr + "\">");
				printString(printWriter, 4, "<position>");
				printString(printWriter, 5, "<coordinate>" + yy + " " + xx + "</coordinate>");
				printString(printWriter, 5, "<dimension>2</dimension>");
				printString(printWriter, 4, "</position>");
				printString(printWriter, 3, "</jps:GM_Point>");
			}
		}
	}

	/**
	メイン処理
	方向・記号のPortDatasetを出力する

	@param	shpData				SHPData
    @param  startIndex          startIndex
    @param  endIndex            endIndex
	@param	csvShpXmlTable1		CSVShpXmlTable1
    @param  jpgisMieShpToXml3Table  JPGISMieShpToXml3Table
	@param	xsdPortData			XSDデータ
	@param	classCode			分類コード
	@param	elemNameXml			XML用名称
	@param	portType	注記/方向/PointSymbol
	@param	printWriter			印刷先
	@param	checkInfoFirst		CheckInfo
	*/
    private void process07PortDir(SHPData shpData, int startIndex, int endIndex,
			CSVShpXmlTable1 csvShpXmlTable1, JPGISMieShpToXml3Table jpgisMieShpToXml3Table,
            XSDData xsdPortData, String classCode, String elemNameXml, int portType, PrintWriter printWriter,
            CheckInfo checkInfoFirst) {
	    LandReport landReport = appMediator.getLandReport();
        // Port datasets are placed by a single insertion point, so non-point shapefiles are
        // rejected before anything is written for them.
        if (!shpData.isPoint()) {
            landReport.report(Reportable.WARNING,
                    shpData.getFileName() + "はポイントではないのでPortDatasetの処理ができません");
            return;
        }
		SHPRecord[] shpRecordA = shpData.getRecordArrayAlive();
        if (shpRecordA == null || shpRecordA.length == 0) {
            landReport.report(Reportable.WARNING,
                    shpData.getFileName() + "には有効なレコードがありません");
            return;
        }

		DBFData dbfData = shpData.getDbfData();
        // -1 means no angle; a missing DIRECTION field is reported once here, and the points are
        // still written without angles.
        int fidx_dir = -1;
        if (portType == PORT_TYPE_DIR) {
            if (dbfData.hasFieldName("DIRECTION")) {
                fidx_dir = dbfData.getColumnIndex("DIRECTION");
            } else {
                landReport.report(Reportable.WARNING,
                        shpData.getFileName() + "にはフィールド「DIRECTION」がありません");
            }
        }
		String prefixString = jpgisMieShpToXml3Dialog.getPrefixString();
		String prefixId = prefixString + classCode + "-";
		for (int ii = startIndex; ii <= endIndex; ii++) {
			SHPPoint shpPoint = (SHPPoint)shpRecordA[ii].getFirstAliveElem();
			if (shpPoint == null) {
				ErrorLog.println("JPGISMieShpToXml3Action::process07PortDir null shpPoint ii=" + ii);
				return;
			}
            double dx = shpPoint.getCoordX();
            double dy = shpPoint.getCoordY();
            String xx = Fmt.fmt(dx, 3);
            String yy = Fmt.fmt(dy, 3);
            // Ids use the same prefix + class code + "-" + one-based index scheme as the geometry
            // features.
            String idStr = prefixId + (ii + 1);
            printString(printWriter, 3, "<fp:" + elemNameXml + " id=\"" + idStr + "\">");
            printString(printWriter, 4, "<fp:MapSml.dispPos>");
            printString(printWriter, 5, "<fp:BsPDisp.insP>");
            printString(printWriter, 6, "<coordinate>" + yy + " " + xx + "</coordinate>");
            printString(printWriter, 6, "<dimension>2</dimension>");
            printString(printWriter, 5, "</fp:BsPDisp.insP>");
            if (fidx_dir >= 0) {
                double dir = shpPoint.getAttributeDouble(fidx_dir);
                // The angle is truncated toward zero after a small nudge away from zero, so
                // 44.999999 gives 45, 44.7 gives 44 and -30.999999 gives -31.
                String valueStr = "" + ((dir >= 0) ? (int)(dir + 0.00001) : (int)(dir - 0.00001));
                printString(printWriter, 5, "<fp:BsPDisp.agl>" + valueStr + "</fp:BsPDisp.agl>");
            }
            printString(printWriter, 4, "</fp:MapSml.dispPos>");
            printString(printWriter, 3, "</fp:" + elemNameXml + ">");
		}
	}

	/**
	メイン処理
	注記のPortDatasetを出力する

	@param	shpData				SHPData
    @param  startIndex          startIndex
    @param  endIndex            endIndex
	@param	csvShpXmlTable1		CSVShpXmlTable1
    @param  jpgisMieShpToXml3Table  JPGISMieShpToXml3Table
	@param	xsdPortData			XSDデータ
	@param	classCode			分類コード
	@param	elemNameXml			XML用名称
	@param	printWriter			印刷先
	@param	checkInfoFirst		CheckInfo
	*/
    private void process07PortTxt(SHPData shpData, int startIndex, int endIndex,
			CSVShpXmlTable1 csvShpXmlTable1, JPGISMieShpToXml3Table jpgisMieShpToXml3Table,
            XSDData xsdPortData, String classCode, String elemNameXml, PrintWriter printWriter,
            CheckInfo checkInfoFirst) {
	    LandReport landReport = appMediator.getLandReport();
        if (!shpData.isPoint()) {
            landReport.report(Reportable.WARNING,
                    shpData.getFileName() + "はポイントではないのでPortDatasetの処理ができません");
            return;
        }
		SHPRecord[] shpRecordA = shpData.getRecordArrayAlive();
        if (shpRecordA == null || shpRecordA.length == 0) {
            landReport.report(Reportable.WARNING,
                    shpData.getFileName() + "には有効なレコードがありません");
            return;
        }

		DBFData dbfData = shpData.getDbfData();
        int fidx_name = -1;
        // Missing NAME or ANGLE fields are reported once each; records are still written, just
        // without the name element or the angle.
        if (dbfData.hasFieldName("NAME")) {
            fidx_name = dbfData.getColumnIndex("NAME");
        } else {
            landReport.report(Reportable.WARNING,
                    shpData.getFileName() + "にはフィールド「NAME」がありません");
        }
        int fidx_annotAttr = -1;
        if (dbfData.hasFieldName("ANGLE")) {
            fidx_annotAttr = dbfData.getColumnIndex("ANGLE");
        } else {
            landReport.report(Reportable.WARNING,
                    shpData.getFileName() + "にはフィールド「ANGLE」がありません");
        }
		String prefixString = jpgisMieShpToXml3Dialog.getPrefixString();
		String prefixId = prefixString + classCode + "-";
		for (int ii = startIndex; ii <= endIndex; ii++) {
			SHPPoint shpPoint = (SHPPoint)shpRecordA[ii].getFirstAliveElem();
			if (shpPoint == null) {
				ErrorLog.println("JPGISMieShpToXml3Action::process07PortTxt null shpPoint ii=" + ii);
				return;
			}
            double dx = shpPoint.getCoordX();
            double dy = shpPoint.getCoordY();
            String xx = Fmt.fmt(dx, 3);
            String yy = Fmt.fmt(dy, 3);
            String idStr = prefixId + (ii + 1);
            printString(printWriter, 3, "<fp:" + elemNameXml + " id=\"" + idStr + "\">");
            if (fidx_name >= 0) {
                String annotName = shpPoint.getAttributeString(fidx_name);
                // Names pass through escapeXmlText so that &, < and > in the DBF text do not break
                // the XML; an empty name is reported per record using its one-based number.
                if (annotName != null && annotName.length() > 0) {
                    printString(printWriter, 4, "<fp:MieCommonDigitalmapFtAnnot.name>"
                            + escapeXmlText(annotName)
                            + "</fp:MieCommonDigitalmapFtAnnot.name>");
                } else {
                    landReport.report(Reportable.WARNING,
                            shpData.getFileName() + "の" + (ii + 1) + "番目のレコードの「NAME」が空白です");
                }
            }
            // The feature element closes before its Annot element; the two are linked only by the
            // idref written at the end of the Annot element.
            printString(printWriter, 3, "</fp:" + elemNameXml + ">");
            printString(printWriter, 3, "<fp:Annot>");
            printString(printWriter, 4, "<fp:Annot.stl>");
            printString(printWriter, 5, "<fp:AnnotStl.bas>");
            printString(printWriter, 6, "<fp:BsDisp.bsP>");
            printString(printWriter, 7, "<fp:BsPDisp.insP>");
            printString(printWriter, 8, "<coordinate>" + yy + " " + xx + "</coordinate>");
            printString(printWriter, 8, "<dimension>2</dimension>");
            printString(printWriter, 7, "</fp:BsPDisp.insP>");
            if (fidx_annotAttr >= 0) {
                double dir = shpPoint.getAttributeDouble(fidx_annotAttr);
                // Same truncation as for direction angles: 89.999999 becomes 90, and -0.5 becomes
                // 0.
                String valueStr = "" + ((dir >= 0) ? (int)(dir + 0.00001) : (int)(dir - 0.00001));
                printString(printWriter, 7, "<fp:BsPDisp.agl>" + valueStr + "</fp:BsPDisp.agl>");
            }
            printString(printWriter, 6, "</fp:BsDisp.bsP>");
            printString(printWriter, 5, "</fp:AnnotStl.bas>");
            printString(printWriter, 4, "</fp:Annot.stl>");
            // The idref repeats the feature id above, which ties each annotation style block to
            // its feature.
            printString(printWriter, 4, "<fp:Annot.st idref=\"" + idStr + "\"/>");
            printString(printWriter, 3, "</fp:Annot>");
		}
	}

	/**
	XMLのテキストとして出力できるように特殊文字を置き換える

	@param	text	元の文字列
	@return			置き換えた文字列
	*/
    private String escapeXmlText(String text) {
        // Only &, < and > are replaced. For example "A&B<C" becomes "A&amp;B&lt;C"; every other
        // character is copied as is.
        StringBuilder builder = new StringBuilder(text.length());
        for (int ii = 0; ii < text.length(); ii++) {
            char ch = text.charAt(ii);
            switch (ch) {
                case '&':
                    builder.append("&amp;");
                    break;
                case '<':
                    builder.append("&lt;");
                    break;
                case '>':
                    builder.append("&gt;");
                    break;
                default:
                    builder.append(ch);
                    break;
            }
        }
        return builder.toString();
    }

	/**
	フィールドの値を属性値に変換する(現在はそのまま返す)

	@param	source		フィールドの値
	@param	elemNameXml	地物名
	@param	fieldName	属性名
	@return				属性値
	*/
    private String fieldToAttribute(String source, String elemNameXml, String fieldName) {
        // Returns the field text unchanged; the element and attribute names are accepted but not
        // used.
        return source;
    }

	/**
	属性値を出力するかどうか

	@param	elemNameXml	地物名
	@param	tag			属性名
	@param	value		属性値
	@return				出力するならtrue
	*/
    private boolean isToPrint(String elemNameXml, String tag, String value) {
        // Null or empty values are never written, and a lifeSpan of exactly "0" is suppressed;
        // every other value is printed.
        if (value == null || value.length() == 0) {
            return false;
        }
        if (tag.compareTo("lifeSpan") == 0 && value.compareTo("0") == 0) {
            return false;
        }
        return true;
	}

    /**
    ネットワークの端点にならない起終点を集めたPointCheckerを作る

	@param	shpDataGeom		SHPData
	@return					PointChecker、点がなければnull
    */
    private PointChecker createPointChecker(SHPData shpDataGeom) {
        // Endpoints count only when the network does not report them as terminal points; a null
        // network or polyline array means no points are shared, and curves keep direct
        // coordinates.
        NetWork netWork = createNetWork(shpDataGeom);
        if (netWork == null) {
            return null;
        }
        SHPPolyline[] shpPolylineA = shpDataGeom.getPolylineArray();
        if (shpPolylineA == null) {
            return null;
        }

	    // Starting from an empty Rect2d and expanding it by the layer's bounding box gives the
	    // checker's extent.
	    Rect2d rect2d = new Rect2d();
	    rect2d.expand(shpDataGeom.getBoundingBox());

        PointChecker pointChecker = new PointChecker(rect2d, shpPolylineA.length, POINT_PER_TILE);
	    for (int ii = 0; ii < shpPolylineA.length; ii++) {
            int vertexCount = shpPolylineA[ii].getCount();
        	double[] xx = shpPolylineA[ii].getX();
        	double[] yy = shpPolylineA[ii].getY();
        	double[] zz = shpPolylineA[ii].getZ();
            Object source = null;
            // 起終点のみチェックする
            if (!netWork.isOnTerminalPoint(xx[0], yy[0])) {
                pointChecker.addPoint(xx[0], yy[0], zz[0], source, false);
            }
            // ii_last assumes at least one vertex; for a single-vertex polyline, the start point
            // is tested twice.
            int ii_last = vertexCount - 1;
            if (!netWork.isOnTerminalPoint(xx[ii_last], yy[ii_last])) {
                pointChecker.addPoint(xx[ii_last], yy[ii_last], zz[ii_last], source, false);
            }
	    }
        // With no collected points, null is returned so that process07Geom skips both indirect
        // references and the GM_Point list.
        Point3s[] point3sA = pointChecker.getPoint3sArray();
        if (point3sA == null || point3sA.length == 0) {
            return null;
        }

		// Sources are set after collection to one-based strings "1", "2", and so on, in array
		// order. These numbers become the "pt-n-Element" ids shared by printCurve and the GM_Point
		// output.
		for (int ii = 0; ii < point3sA.length; ii++) {
            point3sA[ii].setSource("" + (ii + 1));
		}
        return pointChecker;
    }

    /**
	メイン処理
    線形のネットワーク化を行う

	@param	shpDataGeom		SHPData
	@return					NetWork、リンクがなければnull
	*/
    private NetWork createNetWork(SHPData shpDataGeom) {
        appMediator.showReportLastRow();
	    Rect2d rect2d = new Rect2d();
	    rect2d.expand(shpDataGeom.getBoundingBox());
        int vertexCount = shpDataGeom.getVertexCount();
        // The network is sized by the layer's total vertex count and uses the same tile setting as
        // the point checker.
        NetWork netWork = new NetWork(rect2d, vertexCount, POINT_PER_TILE);
		SHPRecord[] shpRecordA = shpDataGeom.getRecordArrayAlive();
        if (shpRecordA == null) {
            return null;
        }
        int count = 0;
        measureString1 = "ネットワーク作成　" + shpDataGeom.getFileName();
        // Progress is reported per record while the links are added, then cleared after the loop.
        measureCountAll = shpRecordA.length;
        for (int ii = 0; ii < shpRecordA.length; ii++) {
            measureCountCurrent = ii;
            SHPElem[] elemA = shpRecordA[ii].getShpElemsAlive();
            for (int jj = 0; jj < elemA.length; jj++) {
                // Each non-deleted polyline element of every alive record becomes one link
                // carrying its own SHPPolyline; other shape types are ignored.
                if (!elemA[jj].isDeleted() && elemA[jj] instanceof SHPPolyline) {
                    SHPPolyline shpPolyline = (SHPPolyline)elemA[jj];
                    Polyline3d polyline3d = shpPolyline.getPolyline3d();
                    netWork.addLink(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), shpPolyline);
                    count++;
                }
            }
        }
        measureString1 = null;
        measureCountAll = 0;
        measureCountCurrent = 0;
        // With no links added, null is returned, and createPointChecker then returns null too.
        if (count == 0) {
            return null;
        }
        return netWork;
    }

	/**
	メイン処理

	@param	shpPoint				SHPPoint
    @param  index                   index
	@param	elemNameXml				地物のXML出力時の名称
	@param	printWriter				PrintWriter
	*/
    private void printPoint(SHPPoint shpPoint, int index, String elemNameXml, PrintWriter printWriter){
        double dx = shpPoint.getCoordX();
        double dy = shpPoint.getCoordY();
        String xx = Fmt.fmt(dx, 3);
        String yy = Fmt.fmt(dy, 3);
        // Point ids are "pt-" + one-based index + "-" + element name, for example "pt-1-Name" for
        // index 0.
        String idStr = createIdPoint(index, elemNameXml);
        printString(printWriter, 3, "<ml:pos id=\"" + idStr + "\">");
        // The jps prefix setting decides only whether the position, coordinate and dimension tags
        // carry the "jps:" prefix; the structure is the same either way.
        if (jpgisMieShpToXml3Dialog.isPrefixJpsAdd()) {
            printString(printWriter, 4, "<jps:position>");
        } else {
            printString(printWriter, 4, "<position>");
        }
        if (jpgisMieShpToXml3Dialog.isPrefixJpsAdd()) {
            printString(printWriter, 5, "<jps:coordinate>" + yy + " " + xx + "</jps:coordinate>");
            printString(printWriter, 5, "<jps:dimension>2</jps:dimension>");
        } else {
            printString(printWriter, 5, "<coordinate>" + yy + " " + xx + "</coordinate>");
            printString(printWriter, 5, "<dimension>2</dimension>");
        }
        if (jpgisMieShpToXml3Dialog.isPrefixJpsAdd()) {
            printString(printWriter, 4, "</jps:position>");
        } else {
            printString(printWriter, 4, "</position>");
        }
        printString(printWriter, 3, "</ml:pos>");
    }

	/**
	メイン処理

	@param	shpPolyline				SHPPolyline
    @param  index                   index
	@param	elemNameXml				地物のXML出力時の名称
	@param	pointChecker			pointChecker
	@param	indent					TAB インデント
	@param	printWriter				PrintWriter
	*/
    private void printCurve(SHPPolyline shpPolyline, int index, String elemNameXml, PointChecker pointChecker, int indent, PrintWriter printWriter) {
        int coordinateN = shpPolyline.getCount();
        double[] xx = shpPolyline.getX();
        double[] yy = shpPolyline.getY();
        boolean isClosed = shpPolyline.isClosed();
        // The curve id "cv-" + (index + 1) + "-" + element name is used both as the loc id and as
        // the primitive idref inside it.
        String curveId = createIdCurve(index, elemNameXml);
        printString(printWriter, indent + 3, "<ml:loc id=\"" + curveId + "\">");
        if (jpgisMieShpToXml3Dialog.isPrefixJpsAdd()) {
            printString(printWriter, indent + 4, "<jps:orientation>+</jps:orientation>");
            printString(printWriter, indent + 5, "<jps:primitive idref=\"" + curveId + "\"/>");
            printString(printWriter, indent + 4, "<jps:segment>");
            printString(printWriter, indent + 5, "<jps:GM_LineString>");
            printString(printWriter, indent + 6, "<jps:interpolation>linear</jps:interpolation>");
            printString(printWriter, indent + 6, "<jps:controlPoint>");
        } else {
            printString(printWriter, indent + 4, "<orientation>+</orientation>");
            printString(printWriter, indent + 5, "<primitive idref=\"" + curveId + "\"/>");
            printString(printWriter, indent + 4, "<segment>");
            printString(printWriter, indent + 5, "<GM_LineString>");
            printString(printWriter, indent + 6, "<interpolation>linear</interpolation>");
            printString(printWriter, indent + 6, "<controlPoint>");
        }
        // Each vertex is written either as an indirect reference to a shared point or as a direct
        // y x coordinate; the choice is made per vertex.
        for (int jj = 0; jj < coordinateN; jj++) {
            String xxStr = Fmt.fmt(xx[jj], 3);
            String yyStr = Fmt.fmt(yy[jj], 3);
            String targetId = null;
            if (pointChecker != null) {
                // A vertex that matches a point collected by createPointChecker gets the id "pt-"
                // + source + "-" + element name, matching the GM_Point ids that process07Geom
                // writes after the features.
                Point3s targetPoint3s = pointChecker.searchPoint(xx[jj], yy[jj], null, false);
                if (targetPoint3s != null) {
                    targetId = "pt-" + (String)targetPoint3s.getSource() + "-" + elemNameXml;
                }
            }
		    if (jpgisMieShpToXml3Dialog.isPrefixJpsAdd()) {
                printString(printWriter, indent + 7, "<jps:column>");
                if (targetId != null) {
                    printString(printWriter, indent + 8, "<jps:GM_Position.indirect>");
                    printString(printWriter, indent + 9, "<GM_PointRef.point idref=\"" + targetId + "\"/>");
                    printString(printWriter, indent + 8, "</jps:GM_Position.indirect>");
                } else {
                    printString(printWriter, indent + 8, "<jps:direct>");
                    printString(printWriter, indent + 9, "<jps:coordinate>" + yyStr + " " + xxStr + "</jps:coordinate>");
                    printString(printWriter, indent + 8, "</jps:direct>");
                }
                printString(printWriter, indent + 7, "</jps:column>");
            } else {
                printString(printWriter, indent + 7, "<column>");
                if (targetId != null) {
                    printString(printWriter, indent + 8, "<indirect>");
                    printString(printWriter, indent + 9, "<point idref=\"" + targetId + "\"/>");
                    printString(printWriter, indent + 8, "</indirect>");
                } else {
                    printString(printWriter, indent + 8, "<direct>");
                    printString(printWriter, indent + 9, "<coordinate>" + yyStr + " " + xxStr + "</coordinate>");
                    printString(printWriter, indent + 8, "</direct>");
                }
                printString(printWriter, indent + 7, "</column>");
            }
        }
        if (jpgisMieShpToXml3Dialog.isPrefixJpsAdd()) {
            printString(printWriter, indent + 6, "</jps:controlPoint>");
            printString(printWriter, indent + 5, "</jps:GM_LineString>");
            printString(printWriter, indent + 4, "</jps:segment>");
        } else {
            printString(printWriter, indent + 6, "</controlPoint>");
            printString(printWriter, indent + 5, "</GM_LineString>");
            printString(printWriter, indent + 4, "</segment>");
        }
        printString(printWriter, indent + 3, "</ml:loc>");
    }

	/**
	インデントを付けて1行出力する

	@param	printWriter		PrintWriter
	@param	indent			TAB インデント
	@param	string			出力する文字列
	*/
	private void printString(PrintWriter printWriter, int indent, String string) {
        // Indentation uses one tab per level, so indent 3 gives three leading tabs.
        for (int ii = 0; ii < indent; ii++) {
            printWriter.print("\t");
        }
		printWriter.println(string);
	}

	/**
	PointのIDを作る

	@param	index	index
	@param	elemNameXml	地物のXML出力時の名称
	@return	PointのID
	*/
    private String createIdPoint(int index, String elemNameXml) {
        return "pt-" + (index + 1) + "-" + elemNameXml;
    }

	/**
	PointのIDを作る

	@param	source	番号の文字列
	@param	elemNameXml	地物のXML出力時の名称
	@return	PointのID
	*/
    private String createIdPoint(String source, String elemNameXml) {
        // Same "pt-" form as above, but the number comes from a point's source string rather than
        // an index.
        return "pt-" + source + "-" + elemNameXml;
    }

	/**
	CurveのIDを作る

	@param	index	index
	@param	elemNameXml	地物のXML出力時の名称
	@return	CurveのID
	*/
    private String createIdCurve(int index, String elemNameXml) {
        // For example index 4 and element "Road" give "cv-5-Road".
        return "cv-" + (index + 1) + "-" + elemNameXml;
    }

	/**
	メイン処理

	@param	shpData				出力元とするPolylineレイヤ
	@param	shpDataPoly			出力元となるPolygonレイヤ
    @param  startIndex          startIndex
    @param  endIndex            endIndex
	@param	csvShpXmlTable1		CSVShpXmlTable1
    @param  jpgisMieShpToXml3Table  JPGISMieShpToXml3Table
    @param  jpgisMieShpToXml3Poly   JPGISMieShpToXml3Poly
	@param	xsdGeomData			XSDデータ
	@param	classCode			分類コード
	@param	lineTypeName			XML用名称
	@param	printWriter			印刷する対象
	@param	checkInfoFirst		CheckInfo
	@param	checkInfoSecond		CheckInfo
	*/
    private void process07Polygon(SHPData shpData, SHPData shpDataPoly, int startIndex, int endIndex,
			CSVShpXmlTable1 csvShpXmlTable1, JPGISMieShpToXml3Table jpgisMieShpToXml3Table,
            JPGISMieShpToXml3Poly jpgisMieShpToXml3Poly,
            XSDData xsdGeomData, String classCode, String lineTypeName, PrintWriter printWriter,
			CheckInfo checkInfoFirst, CheckInfo checkInfoSecond)
	{
		LandReport landReport = appMediator.getLandReport();
        appMediator.showReportLastRow();
Chk.wrt("JPGISMieShpToXml3Action::process07Polygon classCodeStr=[" + classCode + "]");
Chk.wrt("JPGISMieShpToXml3Action::process07Polygon elemNameXml=[" + lineTypeName + "]");
		final String NAME_LOC = "ml:loc";
        // The surface element name comes from the polygon definition, while lineTypeName is the
        // curve element the surfaces point to.
        String nameSurface = jpgisMieShpToXml3Poly.getNameSurface();
        String elemNameCurve = lineTypeName;
		// The curve layer must be polyline and the companion layer polygon; otherwise nothing is
		// written between the dataset tags.
		if (!shpData.isPolyline()) {
			landReport.report(Reportable.WARNING,
                    shpData.getFileName() + "はポリラインのシェープファイルではありません");
            return;
        }
		if (!shpDataPoly.isPolygon()) {
			landReport.report(Reportable.WARNING,
                    shpDataPoly.getFileName() + "はポリゴンのシェープファイルではありません");
            return;
        }
		SHPRecord[] recordA = shpData.getRecordArrayAlive();
		if (recordA == null || recordA.length == 0) {
			return;
        }
		SHPRecord[] recordPolyA = shpDataPoly.getRecordArrayAlive();
		if (recordPolyA == null || recordPolyA.length == 0) {
			return;
        }

        // A polygon record is kept when there is no class code filter (class code -1 or no DM_CODE
        // field) or when its DM_CODE equals the definition's class code. A kept record with no
        // alive shape stops the whole surface output.
        ArrayList polyA = new ArrayList(recordPolyA.length);
        for (int ii = 0; ii < recordPolyA.length; ii++) {
            if (jpgisMieShpToXml3Poly == null ||
                    (jpgisMieShpToXml3Poly.getClassCode() == -1) ||		// 付加データ
                    !recordPolyA[ii].getDbfData().hasFieldName(FIELD_NAME_DM_CODE) ||
                    recordPolyA[ii].getAttributeInt(FIELD_NAME_DM_CODE) ==
                    jpgisMieShpToXml3Poly.getClassCode()) {
                SHPPolyline shpPolyline = (SHPPolyline)recordPolyA[ii].getFirstAliveElem();
		    	if (shpPolyline == null) {
					ErrorLog.println("JPGISMieShpToXml3Action::process07Polygon null shpPolyline ii=" + ii);
					return;
                }
                polyA.add(recordPolyA[ii]);
            }
        }
        if (polyA.isEmpty()) {
Chk.wrt("JPGISMieShpToXml3Action::process07Polygon polygon arraylist is empty");
            return;
        }
        // ArrayListからObject[]への変換
        Object[] polyO = polyA.toArray();
        // Object[]からSHPRecord[]への変換
        SHPRecord[] recordPolyA_ = new SHPRecord[polyO.length];
        System.arraycopy(polyO, 0, recordPolyA_, 0, polyO.length);

		// All sets and checkers share the polygon layer's extent, not the curve layer's.
		Rect3d rect3d = shpDataPoly.getBoundingBox();
	    Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		JPGISPrintSurfaceSet printSurfaceSet = new JPGISPrintSurfaceSet(rect2d);
		JPGISPrintCurveSet printCurveSet = new JPGISPrintCurveSet(rect2d);
		JPGISPrintPointSet printPointSet = new JPGISPrintPointSet(rect2d);
		String prefixString = jpgisMieShpToXml3Dialog.getPrefixString();
		// 線形と重なる面を探すためのチェッカー
		PolylineChecker polylineChecker = new PolylineChecker(rect2d, 10000);
		int polylineSeq = 1;
		for (int ii = 0; ii < recordA.length; ii++) {
			SHPElem[] elemA = recordA[ii].getShpElemsAlive();
			for (int jj = 0; jj < elemA.length; jj++) {
				SHPPolyline shpPolyline = (SHPPolyline)elemA[jj];
	    	    int coordinateN = shpPolyline.getCount();
        	    double[] xx = shpPolyline.getX();
	            double[] yy = shpPolyline.getY();
                String seqStr = Integer.toString(polylineSeq);
		        polylineChecker.addPolyline(coordinateN, xx, yy, seqStr);
		        shpPolyline.setTemporary(seqStr);
                polylineSeq++;
			}
		}

		// Polygon records are numbered from 1 per record; each element of a record and the record
		// itself get the same number.
		PolylineChecker polygonChecker = new PolylineChecker(rect2d, 10000);
		int polygonSeq = 1;
		for (int ii = 0; ii < recordPolyA_.length; ii++) {
	        String seqStr = Integer.toString(polygonSeq);
			SHPElem[] elemA = recordPolyA_[ii].getShpElemsAlive();
			for (int jj = 0; jj < elemA.length; jj++) {
				SHPPolyline shpPolyline = (SHPPolyline)elemA[jj];
				polygonChecker.addPolyline(shpPolyline.getCount(), shpPolyline.getX(), shpPolyline.getY(), seqStr);
		        shpPolyline.setTemporary(seqStr);
			}
            recordPolyA_[ii].setTemporary(seqStr);
            polygonSeq++;
        }

        // The KANRI check is made once for the layer; records with an empty value are only logged.
        boolean isKanri = shpDataPoly.getDbfData().hasFieldName(FIELD_NAME_KANRI);
		// ============================================
		// 以下、出力データ
		// ============================================

		consecutiveChecked = 0;
		// Both counters restart at zero for each polygon output, so info numbers begin at 1 in
		// every file.
		consecutiveConfirm = 0;

		// seq advances only for records that get a surface element written; records without
		// polylines are skipped and do not use a number.
		int seq = 1;
        measureString1 = "地物(Surface)を出力";
        measureCountAll = recordPolyA_.length;
		for (int ii = 0; ii < recordPolyA_.length; ii++) {
            measureCountCurrent = ii;
		    SHPPolyline shpPolyline = (SHPPolyline)recordPolyA_[ii].getFirstAliveElem();
			Polyline3d[] polyline3dA = recordPolyA_[ii].createPolyline3dAlive();
		    if (polyline3dA == null || polyline3dA.length == 0) {
                ErrorLog.println("JPGISMieShpToXml3Action::process07Polygon null polylie3d");
		        continue;
			}
            // Finds the curve polylines sharing segments with this polygon; their checker sources
            // are the curve sequence numbers set above.
            Polyline3s[] polyline3sA_ =
                    polylineChecker.searchSameSegmentPolyline1(polyline3dA);
            // A surface with no overlapping curve is still written, without member references, and
            // is logged in checkInfoFirst with its first vertex as the location.
            if (polyline3sA_ == null) {
                Polyline3d polyline3d = shpPolyline.createPolyline3d();
                Point3d point3d = polyline3d.getFirstPoint();
				++consecutiveChecked;
                checkInfoFirst.addInfo(consecutiveChecked,
                        shpDataPoly.getFileName() + "と重なるポリライン"
                        + "が" + shpData.getFileName() + "にありません", polyline3d, point3d, polyline3d);
            }
		    // The surface id is prefix + surface name + "-" + seq, and its area reference
		    // "sf-seq-surfaceName" is expected to match the id printGmSurface gives to the
		    // geometry.
		    String idStr = prefixString + nameSurface + "-" + seq;
            printString(printWriter, 3, "<ml:" + nameSurface + " id=\"" + idStr + "\">");
            String areaId = "sf-" + seq + "-" + nameSurface;
            printString(printWriter, 4, "<ml:area idref=\"" + areaId + "\"/>");

            if (isKanri) {
                String source = recordPolyA_[ii].getAttributeString(FIELD_NAME_KANRI);
                if (source != null && source.length() > 0) {
                    if (!StringUtil.isIntegerNumber(source)) {
                        double dd = StringUtil.parseDouble(source);
                        // A non-integer KANRI value is truncated with the same nudge used for
                        // angles, so "12.999999" becomes 13 and "12.5" becomes 12.
                        source = Integer.toString((dd >= 0) ? (int)(dd + 0.00001) : (int)(dd - 0.00001));
                    }
                    printString(printWriter, 4, "<ml:ManageCode>" + source + "</ml:ManageCode>");
                } else {
                    Chk.wrt("JPGISMieShpToXml3Action::process07Polygon null shape field KANRI ii=" + ii);
                }
            }
			if (polyline3sA_ != null) {
                // Park surfaces get an empty elem element instead of curve references, and no
                // curve features are written for them below.
                if (nameSurface.compareTo("Park") == 0) {
					printString(printWriter, 4, "<ml:" + nameSurface + ".elem>");
					printString(printWriter, 4, "</ml:" + nameSurface + ".elem>");
                } else if (nameSurface.compareTo("AdminDis") == 0 ||
                        nameSurface.compareTo("MetroDis") == 0 ||
                        nameSurface.compareTo("City") == 0 ||
                        nameSurface.compareTo("Town") == 0 ||
                        nameSurface.compareTo("OldCT") == 0 ||
                        nameSurface.compareTo("RdInScale") == 0 ||
                        nameSurface.compareTo("RdBr") == 0 ||
                        nameSurface.compareTo("WaterArea") == 0) {
    				// These surface kinds list their curves under ".elem1", while all others use
    				// ".elem"; each idref rebuilds the curve feature id from the overlap checker's
    				// sequence number.
    				for (int jj = 0; jj < polyline3sA_.length; jj++) {
	    				String targetSeq = (String)polyline3sA_[jj].getSource();
		    			printString(printWriter, 4, "<ml:" + nameSurface + ".elem1>");
			    		printString(printWriter, 5, "<ml:" + lineTypeName + " idref=\"" + prefixString + classCode + "-" + targetSeq + "\"/>");
				    	printString(printWriter, 4, "</ml:" + nameSurface + ".elem1>");
					}
		        } else {
    				for (int jj = 0; jj < polyline3sA_.length; jj++) {
	    				String targetSeq = (String)polyline3sA_[jj].getSource();
		    			printString(printWriter, 4, "<ml:" + nameSurface + ".elem>");
			    		printString(printWriter, 5, "<ml:" + lineTypeName + " idref=\"" + prefixString + classCode + "-" + targetSeq + "\"/>");
				    	printString(printWriter, 4, "</ml:" + nameSurface + ".elem>");
					}
		        }
			}
            printString(printWriter, 3, "</ml:" + nameSurface + ">");

			++seq;
		}

		// ================ ポイントの登録 =======================
		for (int ii = 0; ii < recordPolyA_.length; ii++) {
			// Each polygon record adds the start and end points of its first alive polyline, both
			// under the same "pt-n-surface" id, to the point set used later by the curve and point
			// output.
			SHPPolyline shpPolyline = (SHPPolyline)recordPolyA_[ii].getFirstAliveElem();
			int coordinateN = shpPolyline.getCount();
        	double[] xx = shpPolyline.getX();
	        double[] yy = shpPolyline.getY();
            int ptSeq = ii + 1;
            String ptId = "pt-" + ptSeq + "-" + nameSurface;
			printPointSet.addPoint(xx[0], yy[0], ptId);
			printPointSet.addPoint(xx[coordinateN - 1], yy[coordinateN - 1], ptId);
		}

        boolean isPrefixJpsAdd = jpgisMieShpToXml3Dialog.isPrefixJpsAdd();
        // Curve features are written only for non-Park surfaces, so the ".elem" references from
        // other surfaces always point to features in the same file.
        if (nameSurface.compareTo("Park") != 0) {
            measureString1 = "地物(Curve)を出力";
            measureCountAll = recordA.length;
            for (int ii = 0; ii < recordA.length; ii++) {
                measureCountCurrent = ii;
                SHPElem[] shpPolylineA = recordA[ii].getShpElemsAlive();
                for (int jj = 0; jj < shpPolylineA.length; jj++) {
                    SHPPolyline shpPolyline = (SHPPolyline)shpPolylineA[jj];
                    int coordinateN = shpPolyline.getCount();
                    double[] xx = shpPolyline.getX();
                    double[] yy = shpPolyline.getY();
                    // The id reuses the temporary sequence number stored on the element earlier,
                    // matching the idrefs written inside the surfaces.
                    String idStr = prefixString + classCode + "-" + (String)shpPolyline.getTemporary();
                    printString(printWriter, 3, "<ml:" + elemNameCurve + " id=\"" + idStr + "\">");
                    // Curve features that only carry surface boundaries are always written with
                    // visibility 0.
                    printString(printWriter, 4, "<ml:visibility>0</ml:visibility>");
                    String idCurve = "cv-" + (String)shpPolyline.getTemporary() + "-" + elemNameCurve;
                    JPGISPrintCurveObj printCurveObj = new JPGISPrintCurveObj(coordinateN, xx, yy, idCurve);
                    printCurveObj.printGmCurve(5, isPrefixJpsAdd, NAME_LOC, null, printWriter);
                    printString(printWriter, 3, "</ml:" + elemNameCurve + ">");
                }
            }
        } else {
Chk.wrt("JPGISMieShpToXml3Action::process07Polygon elemNameCurve=[" + elemNameCurve + "]");
        }

        // ================ Surfaceの出力 =======================
        measureString1 = "GM_Surfaceを出力";
        measureCountAll = recordPolyA_.length;
		for (int ii = 0; ii < recordPolyA_.length; ii++) {
            measureCountCurrent = ii;
            // The sequence here is the array position plus one, counting every record, including
            // ones skipped in the surface loop above.
            String seqStr = Integer.toString(ii + 1);
            PolygonOutside[] polygonOutsideA = recordPolyA_[ii].createPolygonOutside();
            if (polygonOutsideA == null || polygonOutsideA.length == 0) {
                landReport.report(Reportable.WARNING, recordPolyA_[ii].getShpData().getFileName()
                        + "の"
                        + recordPolyA_[ii].getRecordNumber() + "番目のレコードの形状に問題があります");
Chk.wrt("JPGISMieShpToXml3Action::process07Polygon null polygonOutside in output pattan 3");
                continue;
            }
            // Records whose outside rings cannot be built are reported and skipped, both here and
            // in the GM_Curve loop.
            JPGISPrintSurfaceObj.printGmSurface(3, isPrefixJpsAdd, seqStr, nameSurface, polygonOutsideA, printWriter);
        }

        // ================ Curveの出力 =======================
        measureString1 = "GM_Curveを出力";
        measureCountAll = recordPolyA_.length;
		for (int ii = 0; ii < recordPolyA_.length; ii++) {
            measureCountCurrent = ii;
            PolygonOutside[] polygonOutsideA = recordPolyA_[ii].createPolygonOutside();
            if (polygonOutsideA == null || polygonOutsideA.length == 0) {
                landReport.report(Reportable.WARNING, recordPolyA_[ii].getShpData().getFileName()
                        + "の"
                        + recordPolyA_[ii].getRecordNumber() + "番目のレコードの形状に問題があります");
Chk.wrt("JPGISMieShpToXml3Action::process07Polygon null polygonOutside in output pattan 4");
                continue;
            }
            // Boundary curves are written with the point set so that ring vertices can refer to
            // shared points; the GM_Point list is printed after all surfaces and curves.
            JPGISPrintCurveObj.printGmCurve(3, isPrefixJpsAdd,
                    "cv-" + (ii + 1), nameSurface, polygonOutsideA, printPointSet, printWriter);
		}

        // ================ Pointの出力 =======================
        printPointSet.printGmPoint(3, isPrefixJpsAdd, printWriter);
	}

	/**
	公園の外周と内周をSupBdとして出力する

    @param  shpPolyline         shpPolyline
    @param  index               index
	@param	className			地物のXML出力時の名称
    @param  classCode           分類コード
	@param	indent				インデント
	@param	printWriter			PrintWriter
	*/
    private void printInlinePark(SHPPolyline shpPolyline, int index,
            String className, String classCode, int indent, PrintWriter printWriter) {
        // The record's outer rings are rebuilt from the owning record of the given polyline; more
        // than one ring is only noted in the check log.
        SHPRecord shpRecord = shpPolyline.getShpRecord();
        PolygonOutside[] outsideArr = shpRecord.createPolygonOutside();
        if (outsideArr == null) {
            ErrorLog.println("JPGISMieShpToXml3Action::printInlinePark null polygonOutside");
            return;
        }
	    if (outsideArr.length >= 2) {
            Chk.wrt("JPGISMieShpToXml3Action::printInlinePark polygonOutside.length=" + outsideArr.length);
        }
        for (int ii = 0; ii < outsideArr.length; ii++) {
		    printString(printWriter, indent + 1, "<ml:" + className + ".elem>");
            Polyline3d outPolyline3d = outsideArr[ii].createPolyline3d();
            int size = outPolyline3d.size();
            // A ring with fewer than two vertices stops all output for this record, leaving the
            // ".elem" element opened just above without its closing tag.
            if (size < 2) {
                ErrorLog.println("JPGISMieShpToXml3Action::printInlinePark coordN=" + size);
                return;
            }
            double[] dxA = outPolyline3d.getX();
            double[] dyA = outPolyline3d.getY();
        	// The ring's second vertex is used to find the record polyline that forms this ring;
        	// without a match, output stops.
        	SHPPolyline outShpPolyline = shpRecord.pickPolyline(dxA[1], dyA[1]);
            if (outShpPolyline == null) {
                ErrorLog.println("JPGISMieShpToXml3Action::printInlinePark null shpPolyline");
                return;
            }
            printString(printWriter, indent + 2, "<ml:SupBd>");
            printString(printWriter, indent + 3, "<ml:visibility>1</ml:visibility>");
            PointChecker pointChecker = null;
            // The curve is always printed from the polyline passed in, at a fixed indent of 3,
            // with no endpoint sharing.
            printCurve(shpPolyline, index, className + ".elem", pointChecker, 3, printWriter);
            printString(printWriter, indent + 2, "</ml:SupBd>");
            // Inner rings of each outer ring are handled the same way, each wrapped in its own
            // SupBd with visibility 1.
            PolygonInside[] insideArr = outsideArr[ii].getPolygonInside();
            if (insideArr != null) {
Chk.wrt("JPGISMieShpToXml3Action::printInlinePark polygonInside.length=" + insideArr.length);
                for (int jj = 0; jj < insideArr.length; jj++) {
                    Polyline3d inPolyline3d = insideArr[jj].createPolyline3d();
                    int size_ = inPolyline3d.size();
                    if (size_ < 2) {
                        ErrorLog.println("JPGISMieShpToXml3Action::printInlinePark coordN=" + size_);
                        return;
                    }
                    double[] dxA_ = inPolyline3d.getX();
                    double[] dyA_ = inPolyline3d.getY();
                    SHPPolyline inShpPolyline = shpRecord.pickPolyline(dxA_[1], dyA_[1]);
                    if (inShpPolyline == null) {
                        ErrorLog.println("JPGISMieShpToXml3Action::printInlinePark null shpPolyline");
                        return;
                    }

                    printString(printWriter, indent + 2, "<ml:SupBd>");
                    printString(printWriter, indent + 3, "<ml:visibility>1</ml:visibility>");
                    printCurve(shpPolyline, index, className + ".elem", pointChecker, 3, printWriter);
                    printString(printWriter, indent + 2, "</ml:SupBd>");
                }
            }
            printString(printWriter, indent + 1, "</ml:" + className + ".elem>");
        }
    }
}
