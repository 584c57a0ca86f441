/*
 * Lets the user pick JPGIS, GML or fundamental geospatial data XML files or folders in a file
 * chooser, parses each file with SAX into JPGISData, optionally drops some features, and adds the
 * result to the 3D scene, the 2D view and the data tree. processDialog or processDialogForBatch
 * must run first, because they build the chooser and option panel that process00 later reads the
 * selection and settings from. process00 walks the selection, recursing into folders for .xml
 * files, and hands each file to readFile. readFile calls the static process4 to parse and convert
 * coordinates, then process5 to build the scene. A static canceled flag, raised when the progress
 * monitor is cancelled during parsing, stops the walk and marks the measure as cancelled.
 */
package ixdefen.main.jpgis;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;
import javax.swing.ProgressMonitor;
import javax.swing.ProgressMonitorInputStream;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import ixdefen.file.fgd.FGDParser;
import ixdefen.file.fgd.FGDSetup;
import ixdefen.file.gml.GMLParser;
import ixdefen.file.gml.GMLSetup;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISParser;
import ixdefen.file.xml.XMLFileFilter;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.JPGISLoader;
import ixdefen.j3d.loader.JPGISScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Coordinate;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SpacialRef;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * JPGIS-XMLファイルを開くクラス
 */
public class JPGISReadAction extends WelraTroAction {
	
	private static final long serialVersionUID = 1L; 
	public static final String MENU_NAME_0 = "開く JPGIS-XML";
	public static final String MENU_NAME_1 = "開く JPGIS-XML 1";
	public static final String MENU_NAME_2 = "開く JPGIS-XML 2";
	public static final String MENU_NAME_3 = "開く JPGIS-XML 3";
	public static final String MENU_NAME_GML_0 = "開く GML-XML";
	public static final String MENU_NAME_GML_1 = "開く GML-XML 1";
	public static final String MENU_NAME_GML_2 = "開く GML-XML 2";
	public static final String MENU_NAME_GML_3 = "開く GML-XML 3";
	/**
	 * Static, so one flag is shared by every instance and by the static process4; processDialog
	 * resets it, process4 sets it on cancellation, and both file loops check it after each entry.
	 */
	private static boolean canceled;
		
	/**
	 * Built once by createFileChooser and reused, so the last selection and directory survive
	 * between calls; readSelectedFiles takes its selected files, so it must exist before process00
	 * runs.
	 */
	private JFileChooser jFileChooser;
	/**
	 * Accessory of the chooser; readFile reads the transform flag, coordinate number, elevation
	 * names, removal flags and list settings from it for every file.
	 */
	private JPGISReadPanel jpgisReadPanel;
	private JPGISReadDialog jpgisReadDialog;
	
	/**
	 * 
	 * @param menuName メニュー表示名
	 * @param am AppMediator
	 */
	public JPGISReadAction(String menuName, AppMediator am) {
		super(menuName, am);
	}
	
	private void processCheckLicense() {
	}
	
	/**
	 * ダイアログを表示してファイルを選択する。
	 * @return 正常ならばtrue
	 */
	public boolean processDialog() {
		return processDialog(null);
	}
	
	/**
	 * ダイアログを表示してファイルを選択する。
	 * @param dnd DragAndDropInfo
	 * @return 正常ならばtrue
	 */
	public boolean processDialog(DragAndDropInfo dnd) {
		
		processCheckLicense();
		
		super.measureInitialize();
		// Reset before the dialog so a cancellation left over from an earlier read does not stop
		// this one at its first file.
		canceled = false;

    	LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, menuName);
		report.report(Reportable.REPORT, "JPGIS-XMLファイルの.xmlあるいはフォルダを選択してください");
		report.report(Reportable.REPORT, "フォルダの選択は、フォルダ階層の全ての.xmlファイル選択となります");

		appMediator.popReportPanel();
		// Builds the chooser only on the first call; later calls keep the existing chooser, panel
		// and directory.
		createFileChooser(null);
		
		jpgisReadPanel.initialize();
		
		// Dropped files are preselected and the chooser opens in the parent folder of the first
		// one; a null or empty drop leaves the chooser as it was.
		if(dnd != null) {
			File[] files = dnd.getSelectedFile();
			if(files != null && files.length > 0) {
				jFileChooser.setCurrentDirectory(files[0].getParentFile());
		    	jFileChooser.setSelectedFiles(files);
	    	}
    	}
		
		LandFrame lf = appMediator.getLandFrame();
		int state = jFileChooser.showOpenDialog(lf);
		// Cancel, close or error all return false, so nothing is read.
		if(state != JFileChooser.APPROVE_OPTION) return false;
		
		File file = jFileChooser.getSelectedFile();
		// Only checks that something is selected and supplies the directory to remember; the
		// actual read uses getSelectedFiles, so every selected item is processed.
		if(file == null) return false;
		
		if(!(jpgisReadPanel.checkValid())) return false;
		
		// JPGIS and GML menus with the same suffix share one number from 46 to 49, the same one
		// createFileChooser uses to restore the chooser directory; a menu name matching none of
		// them stores nothing.
		if(menuName.compareTo(MENU_NAME_0) == 0 || menuName.compareTo(MENU_NAME_GML_0) == 0) {
			appMediator.setDirectory(file, 46, null);
		}
		else if(menuName.compareTo(MENU_NAME_1) == 0 || menuName.compareTo(MENU_NAME_GML_1) == 0) {
			appMediator.setDirectory(file, 47, null);
		}
		else if(menuName.compareTo(MENU_NAME_2) == 0 || menuName.compareTo(MENU_NAME_GML_2) == 0) {
			appMediator.setDirectory(file, 48, null);
		}
		else if(menuName.compareTo(MENU_NAME_3) == 0 || menuName.compareTo(MENU_NAME_GML_3) == 0) {
			appMediator.setDirectory(file, 49, null);
		}
		
		jpgisReadPanel.updateIni(false, null);
		
		return true;
	}
	
	/**
	 * 自動処理でJPGISデータをリードできるようにするロジック。
	 * @param dir フォルダ
	 * @param report レポート出力
	 */
	public void processDialogForBatch(File dir, Reportable report) {
		// Prepares the chooser and panel without showing any dialog, so a batch caller can go
		// straight to process00 with the chooser's current selection.
		processCheckLicense();
		createFileChooser(dir);
		jpgisReadPanel.updateEnabled();
	}
	
	private void createFileChooser(File dir) {
		// Everything inside runs once per action, so dir reaches the panel only if it is passed on
		// the very first call.
		if(jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
			jFileChooser.setMultiSelectionEnabled(true);
			// Folders are selectable because choosing one means reading every .xml file in its
			// subtree.
			jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			jFileChooser.setFileFilter(new XMLFileFilter());
			
			SwingUtil.increaseFileChooserHeight(jFileChooser);
			
			String className = Util.getClassName();
			jpgisReadPanel = new JPGISReadPanel(menuName, className, dir, jFileChooser, appMediator);
			
			if(RunEnvironment.isTablet()) {
				AccessoryPanelForTablet panel = new AccessoryPanelForTablet(jFileChooser, jpgisReadPanel);
				jFileChooser.setAccessory(panel);
			}
			else {
				jFileChooser.setAccessory(jpgisReadPanel);
			}

			// Same menu-to-number mapping as processDialog, here used to open the chooser in the
			// directory last stored under that number.
			if(menuName.compareTo(MENU_NAME_0) == 0 || menuName.compareTo(MENU_NAME_GML_0) == 0) {
				appMediator.updateCurrentDirectory(jFileChooser, 46);
			}
			else if(menuName.compareTo(MENU_NAME_1) == 0 || menuName.compareTo(MENU_NAME_GML_1) == 0) {
				appMediator.updateCurrentDirectory(jFileChooser, 47);
			}
			else if(menuName.compareTo(MENU_NAME_2) == 0 || menuName.compareTo(MENU_NAME_GML_2) == 0) {
				appMediator.updateCurrentDirectory(jFileChooser, 48);
			}
			else if(menuName.compareTo(MENU_NAME_3) == 0 || menuName.compareTo(MENU_NAME_GML_3) == 0) {
				appMediator.updateCurrentDirectory(jFileChooser, 49);
			}
		}
	}
	
	/**
	 * 選択されたファイルおよびフォルダからJPGISデータをリードする。
	 * @param checkInfo チェック情報
	 * @param checkInfo2 チェック情報
	 * @param rect 矩形範囲
	 * @return 常にtrue
	 */
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect) {
		// Returns true whether or not any file was read or the read was cancelled; the outcome is
		// reported only through the land report.
		runProcess(checkInfo, checkInfo2, rect);
		return true;
	}
	
	private void runProcess(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect) {
		readSelectedFiles();
	}
	
	private void readSelectedFiles() {
    	
    	LandReport report = appMediator.getLandReport();
		// Taken before any file is read, so the null test below reflects whether a data box
		// existed before this read.
		Rect3d totalBox = appMediator.getTotalDataBox();

		int size = 0;
		File[] files = jFileChooser.getSelectedFiles();
		for(int i = 0; i < files.length; i++) {
			// A selected folder is scanned recursively for .xml files, while a directly selected
			// file goes to readFile without any extension check.
			if(files[i].isDirectory()) {
				size += readDirectory(files[i]);
			}
			else if(files[i].isFile()) {
				if(readFile(files[i])) size++;
			}
			else {
				// An entry that is neither a folder nor a regular file, such as a path that no
				// longer exists, is only logged and skipped.
				ErrorLog.println("JPGISReadAction::process02 unknown file " + files[i].getAbsolutePath());
			}
			
			// Checked after each entry; a cancellation deep inside a folder also ends this loop,
			// because the flag is static and stays set.
			if(canceled) {
				measureCanceled = true;
				break;
			}
		}
		
		// When update2DArea returns false the 2D view is redrawn explicitly.
		if(!appMediator.update2DArea(totalBox == null)) {
			appMediator.draw2D();
		}
		
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if(trunkScene != null) {
			Point3d center = trunkScene.getCenter();
			if(center != null) {
				// A center with any NaN coordinate is only logged, so the reference coordinate
				// keeps its previous value.
				if(Double.isNaN(center.x) || Double.isNaN(center.y) || Double.isNaN(center.z)) {
					Chk.wrt("JPGISReadAction::process02 center x=" + center.x + " y=" + center.y + " z=" + center.z);
				}
				else {
					appMediator.updateRefCoord(center, 0, 0);
				}
			}
		}
		
		// size counts only files whose readFile returned true, so skipped files and files emptied
		// by feature removal are not counted.
		if(size > 0) {
			report.report(Reportable.REPORT, size + "個のJPGIS-XMLデータファイルをリードしました");
		}
		else {
			report.report(Reportable.WARNING, "JPGIS-XMLデータファイルをリードできませんでした");
		}
	}
	
	/**
	 * Returns how many .xml files under the folder were read; listFiles gives null for an
	 * unreadable folder, which yields 0.
	 */
	private int readDirectory(File directory) {
		int size = 0;
		File[] files = directory.listFiles();
		if(files == null) return size;
		
		int len = files.length;
		if(len == 0) return size;

		for(int i = 0; i < len; i++) {
			if(files[i].isDirectory()) {
				size += readDirectory(files[i]);
			}
			else if(files[i].isFile()) {
				// The && short-circuits, so files without the xml extension are never opened.
				if(Util.isSameExtension(files[i], "xml") && readFile(files[i])) size++;
			}
						
			if(canceled) {
				measureCanceled = true;
				break;
			}
		}
		
		return size;
	}
	
	/**
	 * Returns true only when the file parsed, still had features after the chosen removals, and
	 * was passed to process5.
	 */
	private boolean readFile(File file) {
    	
		String fileName = file.getName();
		
		//「承認申請.xml」はリードしない
		int pos = fileName.indexOf("承認申請.xml");
		// indexOf must be above 0, so the text has to follow at least one character; for example
		// "A承認申請.xml" gives 1 and is skipped.
		if(pos > 0) {
			Chk.wrt("JPGISReadAction::process04 skip " + file.getAbsolutePath());
			return false;
		}
		
		boolean transform = jpgisReadPanel.isTransform();
		int systemNumber = jpgisReadPanel.getCoordNumber();
		
		String[] elevationArray = null;
		// Elevation names are entered comma-separated, so "標高値,地点高" becomes a two-element array;
		// blank text or an empty parse leaves the array null.
		if(jpgisReadPanel.hasElevationTag()) {
			String elevationName = jpgisReadPanel.getElevationName();
			if(elevationName != null && elevationName.length() > 0) {
				ArrayList<String> array = StringUtil.parseComma(elevationName);
				if(array != null && !(array.isEmpty())) {
					int size = array.size();
					elevationArray = new String[size];
					for(int i = 0; i < size; i++) {
						elevationArray[i] = array.get(i);
					}
				}
			}
		}
		
		// Plain file read with no zip entry: center lines are added, the first removal flag is on
		// and the second is off.
		JPGISData data = process4(file, null, null, transform, systemNumber, elevationArray, true, true, false, appMediator);
		if(data == null) return false;
		
		boolean removeFeature00 = jpgisReadPanel.isRemveFeature00();
		boolean removeFeature01 = jpgisReadPanel.isRemveFeature01();
		boolean removeFeature02 = jpgisReadPanel.isRemveFeature02();
		// Each removal reports its count and abandons the file once no features remain, so
		// process5 never receives empty data; for example, a file holding only 「図郭」 features drops
		// to 0 and returns false.
		if(removeFeature00) {
			int size = data.removeJpgisFeature("図郭");
			landReport.report(Reportable.REPORT, "地物が「図郭」の場合、表示しない。表示しない地物の数 = " + Fmt.insertComma(size));
			if(data.getFeatureSize() == 0) return false;
		}
		if(removeFeature01) {
			int size = data.removeJpgisFeature("地番", "地区外");
			landReport.report(Reportable.REPORT, "地物の属性「地番」が「地区外」で始まる場合、表示しない。表示しない地物の数 = " + Fmt.insertComma(size));
			if(data.getFeatureSize() == 0) return false;
		}
		if(removeFeature02) {
			int size = data.removeJpgisFeature("地番", "別図");
			landReport.report(Reportable.REPORT, "地物の属性「地番」が「別図」で始まる場合、表示しない。表示しない地物の数 = " + Fmt.insertComma(size));
			if(data.getFeatureSize() == 0) return false;
		}
		
		appMediator.getLandReport().report(Reportable.REPORT, " ");
		
		if(data != null) {
			// The panel's box and 3D choices decide how the scene is built; annotations are added
			// afterwards only if listing is enabled.
			process5(data, jpgisReadPanel.isShowBox(), jpgisReadPanel.isShow3D(), appMediator);
			if(jpgisReadPanel.isListFeature()) {
				int listCount = jpgisReadPanel.getListCount();
				setAttributeToList(data.getFileName(), data, listCount, menuName, appMediator);
			}
			return true;			
		}
		
		return false;
	}
	
	/**
	 * JPGIS-XMLデータ読み込みロジック
	 * @param dataFile JPGISデータファイル
	 * @param zipFile 個別ファイル選択時はnullとする
	 * @param zipEntry 個別ファイル選択時はnullとする
	 * @param transform trueは平面直角座標系への変換を指示
	 * @param systemNumber 平面直角座標系の系番号
	 * @param elevationArray 「地点高」「標高値」「最深暗」「高さ｣など取得したい標高属性を指示する
	 * @param addCenterLine true: 中心線を追加する
	 * @param rmTransduser true:「測点」を除去, falseは除去しない
	 * @param rmSurveyPoint true:「基準点」を除去, falseは除去しない
	 * @param appMediator AppMediator
	 * @return JPGISデータ
	 */
	public static JPGISData process4(File dataFile, ZipFile zipFile, ZipEntry zipEntry, boolean transform, int systemNumber, String[] elevationArray,
		boolean addCenterLine, boolean rmTransduser, boolean rmSurveyPoint, AppMediator appMediator) {
		
		// Probes the file to choose one of three SAX handlers, streams it through a progress
		// monitor, and returns the parsed data or null on any failure or cancellation.
		LandFrame landFrame = appMediator.getLandFrame();
    	LandReport report = appMediator.getLandReport();
		ProgressMonitor pm = null;
		JPGISData data = null;
		JPGISParser jpgisParser = null;		
		FGDParser fgdParser = null;
		GMLParser gmlParser = null;
		
		try {
			// Probed in order FGD, then GML, with JPGIS as the fallback, so exactly one of the
			// three parser references ends up non-null.
			boolean isfgd = FGDSetup.isFundamentalGeospatialData(dataFile, zipFile, zipEntry);
			if(isfgd) {
				fgdParser = new FGDParser(dataFile, elevationArray, rmTransduser, rmSurveyPoint, report);
			}
			else {
				boolean isgml = GMLSetup.isGeographyMarkupLanguage(dataFile, zipFile, zipEntry);
				if(isgml) {
					gmlParser = new GMLParser(dataFile, elevationArray, rmTransduser, rmSurveyPoint, report);					
				}
				else {
					jpgisParser = new JPGISParser(dataFile, elevationArray, addCenterLine, rmTransduser, report);
				}
			}
			
			// Both features are set on the factory before newSAXParser, because a parser takes its
			// configuration when it is created.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			//外部エンティティは読み込まない
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			BufferedInputStream bis = null;
			ProgressMonitorInputStream pmis = null;
			
			String fname;
			// The zip path needs both zipFile and zipEntry; otherwise dataFile is read directly,
			// and for a zip the reported name joins archive and entry, e.g. "/d/a.zip/b.xml".
			if(zipFile != null && zipEntry != null) {
				fname = dataFile.getAbsolutePath() + "/" + zipEntry.getName();
				InputStream is = zipFile.getInputStream(zipEntry);
				pmis = new ProgressMonitorInputStream(landFrame, "リード " + fname, is);
				bis = new BufferedInputStream(pmis);				
			}
			else {
				fname = dataFile.getAbsolutePath();
				FileInputStream fis = new FileInputStream(dataFile);
				pmis = new ProgressMonitorInputStream(landFrame, "リード " + fname, fis);
				bis = new BufferedInputStream(pmis);
			}
			
			InputSource is = new InputSource(bis);
			// The system id lets the parser resolve relative references; for a zip entry it is the
			// archive's path.
			is.setSystemId(dataFile.getAbsolutePath());
			// Kept so the SAXException handler can tell a user cancellation from a real parse
			// error.
			pm = pmis.getProgressMonitor();
			report.report(Reportable.REPORT, fname + " リード開始...");
			if(jpgisParser != null) {
				parser.parse(is, jpgisParser);
				// Closing the outer buffer also closes the progress and file streams chained
				// beneath it.
				bis.close();
				data = jpgisParser.getJpgisData();
			}
			else if(fgdParser != null) {
				parser.parse(is, fgdParser);
				bis.close();
				data = fgdParser.getJpgisData();
				if(data != null) {
					//空間参照系の指定がない場合、JGD20xxの緯度経度とする
					SpacialRef spacialRef = data.getSpacialRef();
					if(spacialRef != null) {
						int systemType = spacialRef.getSystemType();
						// This runs before processSpacial, so a file with no stated reference
						// system can still be converted to plane coordinates when transform is on.
						if(systemType == 0) {
							spacialRef.setSystemType(2);
							spacialRef.setJGD20xx(true); //JGD20xx
						}
					}
				}
			}
			else if(gmlParser != null) {
				parser.parse(is, gmlParser);
				bis.close();
				data = gmlParser.getJpgisData();
				if(data != null) {
					//空間参照系の指定がない場合、JGD20xxの緯度経度とする
					SpacialRef spacialRef = data.getSpacialRef();
					if(spacialRef != null) {
						int systemType = spacialRef.getSystemType();
						if(systemType == 0) {
							spacialRef.setSystemType(2);
							spacialRef.setJGD20xx(true); //JGD20xx
						}
					}
				}
			}
			report.report(Reportable.REPORT, fname + " リード終了");
		}
		catch (java.io.InterruptedIOException e) { //キャンセルボタン押下	
			report.report(Reportable.WARNING, dataFile.getAbsolutePath() + "のリードがキャンセルされました");
			canceled = true;
			return null;
		}
		catch (IOException e) { //ファイルオープン失敗
			ErrorLog.println("JPGISReadAction::process4 IOException");
			return null;
		}
		catch (SAXException e) {
			// A cancellation can also reach here wrapped by the parser, so the monitor's state
			// decides whether to treat it as cancelled or as unreadable.
			if(pm != null && pm.isCanceled()) {
				report.report(Reportable.WARNING, dataFile.getAbsolutePath() + "のリードがキャンセルされました");
				canceled = true;
				return null;
			}
			else {
				report.report(Reportable.WARNING, dataFile.getAbsolutePath() + "がリードできませんでした");
				Chk.wrt("JPGISReadAction::process4 SAXException " + e);
				Exception cause = e.getException(); if(cause != null) cause.printStackTrace();
				return null;
			}
		}
		catch (FactoryConfigurationError e) {
			ErrorLog.println("JPGISReadAction::process4 FactoryConfigurationError");
			return null;
		}
		catch (ParserConfigurationException e) {
			ErrorLog.println("JPGISReadAction::process4 ParserConfigurationException");
			return null;
		}
		
		// Coordinate conversion is applied only to successfully parsed data.
		if(data != null) processSpacial(data, transform, systemNumber, appMediator);
		
		if(data != null) checkData(data);
		
		return data;
	}
	
	/**
	 * JPGISデータをTrunkSceneにセットする。
	 * @param data JPGISデータ
	 * @param showBox バウンディングボックスを表示する場合、true
	 * @param show3D 3D表示する場合、true
	 * @param appMediator AppMediator
	 * @return メモリ不足で中断した場合はfalse
	 */
	public static boolean process5(JPGISData data, boolean showBox, boolean show3D, AppMediator appMediator) {
    	
    	// Builds the scene only when a TrunkScene exists and the data has a live shape; the
    	// mediator and data-tree node are registered in every other case too, possibly with a null
    	// scene.
    	LandReport report = appMediator.getLandReport();
    	data.initColor();
    	data.setShow3D(show3D);
		JPGISScene jpgisScene = null;
		
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if(trunkScene != null) {
			if(data.hasAliveShape()) {
				// The map rectangle is added before loading so the scene's offset vector used
				// below already accounts for this data's bounds.
				trunkScene.addMapRectangle(data.getBoundingBox(), false);
				
				Vector3d offset = trunkScene.getOffsetVector();

				try {
					double elevation = appMediator.getElevation2D();
					jpgisScene = new JPGISLoader().load(data, showBox, offset, elevation, show3D);
					trunkScene.addMapGroup(jpgisScene.getSceneGroup());
				}
				catch(java.lang.OutOfMemoryError e) {
					// On running out of memory it asks for a collection, warns, and returns false
					// before anything is registered for this data.
					System.gc();
					report.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
					report.report(Reportable.SEPARATOR, null);
					appMediator.showWarningDialog("メモリ不足で処理を中断しました");
					return false;
				}
			}
		}
		
		// Ties the data to its scene so later actions can reach both through the app mediator.
		JPGISMediator jpgisMediator = new JPGISMediator(data, jpgisScene);
		appMediator.addJpgisMediator(jpgisMediator);
		appMediator.getDataManager().addJpgisNode(data.getFileName(), jpgisMediator, showBox);
		
		return true;
	}
		
	
	/**
	 * Only system type 2 is changed, and only when transform is requested; transformBL2XY receives
	 * true when the data is not JGD20xx, and the global system number is updated to match.
	 */
	private static void processSpacial(JPGISData data, boolean transform, int systemNumber, AppMediator appMediator) {
    	
    	LandReport report = appMediator.getLandReport();
		
		SpacialRef spacialRef = data.getSpacialRef();
		if(spacialRef == null) return;
		int systemType = spacialRef.getSystemType();
		
		switch(systemType) {
		case 0:
			break;
		case 1: //座標変換しない
			break;
		case 2:
			if(transform) {
				data.transformBL2XY(!spacialRef.isJGD20xx(), systemNumber);
				report.report(Reportable.REPORT,"平面直角座標系=" + systemNumber + "に変換表示");
				Coordinate.setSystemNumber(systemNumber);
			}
			break;
		case 3:
			Chk.wrt("JPGISReadAction::processSpacial SYSTEM_TYPE_EN");
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Reuses one dialog, refreshing only its description, and returns whether the user confirmed
	 * with OK.
	 */
	private boolean selectCoordNumber(SpacialRef spacialRef) {
		
		String description = "座標は"
			+ (spacialRef.isJGD20xx() ? "日本測地系20xx" : "日本測地系") + "の緯度経度で記録されています";

		LandFrame landFrame = appMediator.getLandFrame();
		if(jpgisReadDialog == null) {
			jpgisReadDialog = new JPGISReadDialog(menuName + " 平面直角座標系");
			jpgisReadDialog.initialize(description);
			jpgisReadDialog.pack();
			jpgisReadDialog.setLocationToCenter(landFrame);
		}
		else {
			jpgisReadDialog.initialize(description);
		}
		
		jpgisReadDialog.show();
		if(!jpgisReadDialog.isOK()) return false;
				
		return true;
	}
	
	/**
	 * Annotations are added only when the feature count is at most listCount; features are sorted
	 * by their natural order, and any without a representative name or reference point are
	 * skipped.
	 */
	private void setAttributeToList(String name, JPGISData data, int listCount, String menuName, AppMediator appMediator) {
		ArrayList<JPGISFeature> list = data.getFeatureList();
		if(list == null || list.size() == 0) {
			Chk.wrt("JPGISReadAction::setAttributeToList no record " + name);
			return;
		}
		
		int size = list.size();
		if(size > listCount) return;
		
		Object[] features = list.toArray();
		Arrays.sort(features);
		
		int len = features.length;
		for(int i = 0; i < len; i++) {
			JPGISFeature feature = (JPGISFeature)features[i];
			String represent = feature.getRepresentName();
			if(represent == null) continue;
			Point3d referPoint = feature.createReferPoint();
			if(referPoint == null) continue;
			appMediator.addAnnotation(referPoint, represent, name, 0, feature.getRepresentGeom());
		}
	}
	
	private static void checkData(JPGISData data) {
	}
	
	/**
	 * SAX error handler: warnings and errors are reported and parsing continues, while fatal
	 * errors are reported and rethrown so parsing stops.
	 */
	private static class ErrorProcess implements ErrorHandler {
		
		private Reportable reportable;
		
		ErrorProcess(Reportable reportable) {
			this.reportable = reportable;
		}

		public void warning(SAXParseException e) throws SAXException {
			report(Reportable.REPORT, "Warning", e);
		}
		
		public void error(SAXParseException e) throws SAXException {
			report(Reportable.WARNING, "Error", e);
		}

		public void fatalError(SAXParseException e) throws SAXException {
			report(Reportable.WARNING, "致命的なエラー", e);
			throw e;
		}
		
		private void report(int type, String prefix, SAXParseException e) {
			int col = e.getColumnNumber();
			reportable.report(type, "[" + prefix + ":" + e.getLineNumber() + "行目" + (col > 0 ? ("," + col + "カラム目]"): "]"));
			reportable.report(type, e.getMessage());
		}
	}
}
