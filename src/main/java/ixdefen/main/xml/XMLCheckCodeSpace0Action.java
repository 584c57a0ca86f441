/*
 * Checks coded values in XML, GML or XSD files against the definition files named by each
 * element's codeSpace attribute. A dialog collects the input file or folder and an optional CSV
 * destination. process00 then runs the chain process01 to process05, where process05 walks the DOM
 * tree and collects every element whose text is not among the "name" entries of the referenced
 * definition file. Definition files are parsed once into DataSetDef objects, held in a map keyed
 * by absolute path and shared by all files of one run. Flagged elements are written as CSV lines,
 * and are also added to the CheckInfo when a parent with a GML id yields geometry.
 */
package ixdefen.main.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlDecode;
import ixdefen.file.txt.TXTSavePointUtil;
import ixdefen.file.xml.XMLElementUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The dialog must have been prepared by processDialog or processDialogForBatch before process00
 * runs, because process02 and process03 read every option from it.
 */
public class XMLCheckCodeSpace0Action extends WelraTroAction{

	/** SerialVersionUID */
	private static final long serialVersionUID = 1L;

	/** menu name */
	private static final String MENU_NAME = "XMLのcodeSpaceをチェック";
	
	/** "codeSpace" */
	private String STRING_CODE_SPACE = "codeSpace";
	
	/** "name" */
	private String STRING_NAME = "name";

	/** "schemaLocation" */
	private static final String STING_SCHEMA_LOCATION = "schemaLocation";
	
	/** XML check dialog */
	private XMLCheckCodeSpace0Dialog xmlCheckCodeSpace0Dialog;
	
	/**
	 * Constructor
	 * @param init : flag passed to the super class
	 * @param appMediator0 : app mediator
	 */
	public XMLCheckCodeSpace0Action(boolean init, AppMediator appMediator0){
		super(MENU_NAME, init, appMediator0);
	}

	/**
	 * Only ever sets the inherited hasLicense to true and never resets it, so once a license check
	 * passes the flag stays true for this action instance.
	 */
	private void processCheckLicense(){
		if(!AppOpt.isLicenseOK()){
			return;
		}
		hasLicense = true;
	}
	
	@Override
	public boolean processDialog(){
		// Without a license the user must confirm before continuing; declining cancels the action
		// by returning false.
		processCheckLicense();
		if(!hasLicense){
			if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します")){
				return false;
			}			
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later calls reuse it and just
		// reinitialize it.
		if(xmlCheckCodeSpace0Dialog == null){
			xmlCheckCodeSpace0Dialog = new XMLCheckCodeSpace0Dialog(MENU_NAME,
					className, null, appMediator);
			xmlCheckCodeSpace0Dialog.initialize();
			xmlCheckCodeSpace0Dialog.pack();
			
			// 中央を登録
			xmlCheckCodeSpace0Dialog.setLocationToCenter(landFrame);
		}else{
			xmlCheckCodeSpace0Dialog.initialize();
		}
		// The result is true only when the dialog reports OK after being shown.
		xmlCheckCodeSpace0Dialog.setVisible(true);
		if(!xmlCheckCodeSpace0Dialog.isOK()){
			return false;
		}
		return true;
	}
	
	/**
	 * Batch variant: prepares the dialog with the given file but never shows it and asks for no
	 * license confirmation, so a batch run goes ahead even without a license.
	 */
	public void processDialogForBatch(File processedFileTemp, Reportable landReport0){
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if(xmlCheckCodeSpace0Dialog == null){
			xmlCheckCodeSpace0Dialog = new XMLCheckCodeSpace0Dialog(MENU_NAME,
					className, processedFileTemp, appMediator);
			xmlCheckCodeSpace0Dialog.initialize();
			xmlCheckCodeSpace0Dialog.pack();
			
			// 中央を登録
			xmlCheckCodeSpace0Dialog.setLocationToCenter(landFrame);
		}else{
			// A reused dialog receives the new batch file through updateIni before initialize,
			// whereas a new one receives it through its constructor.
			xmlCheckCodeSpace0Dialog.updateIni(true, processedFileTemp);
			xmlCheckCodeSpace0Dialog.initialize();
		}
	}
	
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoInner, Rect3d boundary){
		// Always reports success; problems inside the chain go to landReport or the logs instead
		// of the return value.
		process01(checkInfo, checkInfoInner);
		
		return true;
	}
	
	/**
	 * Without a license this only adds a warning to the report and still runs the check.
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkInfoInner){
		if(!hasLicense){
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfo, checkInfoInner);
	}
	
	/**
	 * The chosen extension is only reported here and must be one of xml, gml or xsd, otherwise the
	 * run stops after logging. process03 reads none of these flags when listing files.
	 */
	private void process02(CheckInfo checkInfo, CheckInfo checkInfoInner){
		boolean isExtensionXml = xmlCheckCodeSpace0Dialog.isExtensionXml();
		boolean isExtensionGml = xmlCheckCodeSpace0Dialog.isExtensionGml();
		boolean isExtensionXsd = xmlCheckCodeSpace0Dialog.isExtensionXsd();
		if(isExtensionXml){
			landReport.report(Reportable.REPORT, "拡張子 = xml");
		}else if(isExtensionGml){
			landReport.report(Reportable.REPORT, "拡張子 = gml");
		}else if(isExtensionXsd){
			landReport.report(Reportable.REPORT, "拡張子 = xsd");
		}else{
			ErrorLog.println("XMLCheckCodeSpace0Action::process02 unknown extensiojn");
			return;
		}
		process03(checkInfo, checkInfoInner);
	}
	
	private void process03(CheckInfo checkInfo, CheckInfo checkInfoInner){
		// Shared by every file of the run, so each definition file is parsed once; values are
		// DataSetDef objects.
		HashMap hashMap = new HashMap();
		
		boolean isFileOrFolderFile = xmlCheckCodeSpace0Dialog.isFileOrFolderFile();
		// Folder mode: when the dialog's file-or-folder flag is false, the open path must be an
		// existing folder whose files are listed by GMLFileUtil.listupGmlFilesNest.
		if(!isFileOrFolderFile){
			String stringOpenXml = xmlCheckCodeSpace0Dialog.getOpenXml();
			if(stringOpenXml == null || stringOpenXml.length() == 0){
				return;
			}
			File folder = new File(stringOpenXml);
			if(!folder.exists()){
				landReport.report(Reportable.WARNING, folder.getAbsolutePath() + " フォルダがありません");
				return;
			}
			if(!folder.isDirectory()){
				landReport.report(Reportable.WARNING, stringOpenXml + " はフォルダではありません");
				return;
			}
			File[] fileGmlArray = GMLFileUtil.listupGmlFilesNest(folder, landReport);
			if(fileGmlArray == null || fileGmlArray.length == 0){
				landReport.report(Reportable.WARNING, stringOpenXml + " フォルダにファイルがありません");
				return;
			}
			if(fileGmlArray == null){
				return;
			}
			// In folder mode the CSV path names an existing folder that receives one CSV per input
			// file. If the path is set but missing, the whole run stops; if it is empty, no CSV is
			// written.
			File file2 = null;
			String stringSaveCsv = xmlCheckCodeSpace0Dialog.getSaveCsv();
			if(stringSaveCsv != null && stringSaveCsv.length() > 0){
				file2 = new File(stringSaveCsv);
				if(!file2.exists()){
					landReport.report(Reportable.WARNING, stringSaveCsv + " フォルダがありません");
					return;
				}
			}
			// Progress fields inherited from the base action; with three files the second pass
			// sets measureCountCurrent to 1 and shows "2/3 " followed by the file name.
			measureCountAll = fileGmlArray.length;
			for(int ii = 0; ii < fileGmlArray.length; ii++){
				measureCountCurrent = ii;
				measureString0 = (ii + 1) + "/" + fileGmlArray.length + " " + fileGmlArray[ii].getName();
				appMediator.showReportLastRow();
				File file3 = null;
				if(file2 != null){
					// The CSV name is the input's body name from StringUtil.getBodyName with
					// ".csv" appended, placed in the CSV folder.
					String stringOld = StringUtil.getBodyName(fileGmlArray[ii].getName());
					file3 = new File(file2, stringOld + ".csv");	
				}
				boolean ret = process04(hashMap, fileGmlArray[ii], file3, checkInfo);
				appMediator.showReportLastRow();
				appMediator.updateMemoryStatus();
				// The loop stops at a cancel request or as soon as process04 fails to read a file,
				// and later files are skipped.
				if(measureCanceled){
					return;
				}
				if(!ret){
					return;
				}
			}
			return;
		}
		// Single-file mode: the path must exist, and here the CSV path names a file rather than a
		// folder.
		String stringOpenXml = xmlCheckCodeSpace0Dialog.getOpenXml();
		if(stringOpenXml == null || stringOpenXml.length() == 0){
			return;
		}
		File file = new File(stringOpenXml);
		if(!file.exists()){
			landReport.report(Reportable.WARNING, file + " ファイルがありません");
			return;
		}
		File file2 = null;
		String stringSaveCsv = xmlCheckCodeSpace0Dialog.getSaveCsv();
		if(stringSaveCsv != null && stringSaveCsv.length() > 0){
			// A missing csv extension is appended, so "result" becomes "result.csv".
			if(!StringUtil.isSameExtension(stringSaveCsv, "csv")){
				stringSaveCsv += ".csv";
			}
			file2 = new File(stringSaveCsv);
		}
		appMediator.showReportLastRow();
		process04(hashMap, file, file2, checkInfo);
	}
	
	/**
	 * Returns false only when the file cannot be parsed into a Document; a file with no flagged
	 * elements returns true without writing a CSV.
	 */
	private boolean process04(HashMap hashMap, File fileOpenXml, File file2,
			CheckInfo checkInfo){
		Document document = XMLUtil.readXmlFile(fileOpenXml, landReport);
		if(document == null){
			Chk.wrt("XMLCheckCodeSpace0Action::process04 fail read " + fileOpenXml.getAbsolutePath());
			return false;
		}
		Chk.wrt("XMLCheckCodeSpace0Action::process04 OK read " + fileOpenXml.getAbsolutePath());
		
		Element element0 = document.getDocumentElement();
		Chk.wrt("XMLCheckCodeSpace0Action::process04 localNeme = " + XMLUtil.getLocalName(element0));
		
		ArrayList arrayListElement = new ArrayList();
		
		process05(hashMap, fileOpenXml, element0, arrayListElement, checkInfo);
		
		if(arrayListElement.isEmpty()){
			return true;
		}
		Chk.wrt("XMLCheckCodeSpace0Action::process04 arrayListElement.size = " + arrayListElement.size());
		Element[] elementsIncorrect = XMLElementUtil.systemArraycopy(arrayListElement);
		processSaveCsv(fileOpenXml, elementsIncorrect, file2, checkInfo);
		
		return true;
	}
	
	/**
	 * Recursive walk: an element carrying a non-empty codeSpace is checked and its children are
	 * not visited, while any other element is descended into. Non-element nodes are ignored.
	 * Flagged elements are appended to arrayListElement in document order.
	 */
	private void process05(HashMap hashMap, File fileOpenXml, Element element0, ArrayList arrayListElement,
			CheckInfo checkInfo){
		NodeList nodeListElement = element0.getChildNodes();
		int length = nodeListElement.getLength();
		for(int i = 0; i < length; i++){
			Node node = nodeListElement.item(i);
			if(node.getNodeType() != Node.ELEMENT_NODE){
				continue;
			}
			Element element = (Element)node;
			String stringCodeSpace = XMLUtil.getAttributeStringByName(element, STRING_CODE_SPACE);
			if(stringCodeSpace != null && stringCodeSpace.length() > 0){
				String stringText = XMLUtil.getTextString(element);
				// Elements that have a codeSpace but no text are skipped, not flagged.
				if(stringText == null || stringText.length() == 0){
					continue;
				}
				// Definitions are cached per resolved definition file path for the whole run, and
				// in folder mode across all files, so each definition file is read once. The path
				// is resolved against the folder of the file being checked.
				File folder1 = fileOpenXml.getParentFile();
				// The key is the absolute path without normalization, so a different spelling of
				// the same file, for example one containing "..", gets a separate entry.
				File file1 = new File(folder1, stringCodeSpace);
				String stringKey = file1.getAbsolutePath();
				DataSetDef dataSetDef = (DataSetDef)hashMap.get(stringKey);
				if(dataSetDef == null){
					Chk.wrt("XMLCheckCodeSpace0Action::process05 file1 = " + file1.getAbsolutePath());
					dataSetDef = new DataSetDef(stringCodeSpace, file1);
					hashMap.put(stringKey, dataSetDef);
				}
				// An element is flagged when its definition file is missing, unreadable or has no
				// names (not ready), or when its text is not an exact match of one of those names.
				if(!dataSetDef.isReady() ||
						!dataSetDef.isDefined(stringText)){
					Chk.wrt("XMLCheckCodeSpace0Action::process05 not match stringText " + stringText);
					arrayListElement.add(element);
				}
			}else{
				process05(hashMap, fileOpenXml, element, arrayListElement, checkInfo);
			}
		}
	}
	
	/**
	 * Returns before adding any CheckInfo entries when file2 is null, so geometry markers appear
	 * only when a CSV destination is set.
	 */
	private void processSaveCsv(File fileOpenXml, Element[] elementsIncorrect,
			File file2,
			CheckInfo checkInfo){
		if(elementsIncorrect == null || elementsIncorrect.length == 0){
			return;
		}
		if(file2 == null){
			return;
		}
		String[] stringArray = new String[elementsIncorrect.length];
		for(int ii = 0; ii < elementsIncorrect.length; ii++){
			String stringLocal = elementsIncorrect[ii].getTagName();
			String stringCodeSpace = XMLUtil.getAttributeStringByName(elementsIncorrect[ii], STRING_CODE_SPACE);
			String stringText = XMLUtil.getTextString(elementsIncorrect[ii]);
			
			
			// Each line is the tag name, codeSpace and text joined by commas.
			String string0 = "";
			string0 += stringLocal;
			string0 += ",";
			string0 += stringCodeSpace;
			string0 += ",";
			string0 += stringText;
			stringArray[ii] = string0;
			// Geometry comes from the ancestor found by XMLElementUtil.searchParentWithGmlID;
			// without one the element gets only its CSV line.
			Element element0 = XMLElementUtil.searchParentWithGmlID(elementsIncorrect[ii]);
			if(element0 != null){
				Chk.wrt("XMLCheckCodeSpace0Action::processSaveCsv element1 = " + element0.toString());
				// One-based index matching the element's CSV row; for example, the first flagged
				// element gets 1.
				int x = ii + 1;
				String info = fileOpenXml.getAbsolutePath() + " " + string0;
				
				// Surface, curve and point geometry are tried independently, so one element can
				// add up to three entries, and each uses only the first item returned.
				PolygonOutside[] polygonOutsideArray = CityGmlDecode.processMultiSurface(element0, false, 0, null);
				if(polygonOutsideArray != null){
					Polyline3d polyline3d = polygonOutsideArray[0].createPolyline3d();
					checkInfo.addInfo(x,
							info,
							polyline3d,
							polyline3d.getFirstPoint(),
							polyline3d);
				}
				Polyline3s[] polyline3sArray = CityGmlDecode.processMultiCurve(element0, false, 0);
				if(polyline3sArray != null){
					Polyline3d polyline3d = (Polyline3d)polyline3sArray[0].clone();
					checkInfo.addInfo(x,
							info,
							polyline3d,
							polyline3d.getFirstPoint(),
							polyline3d);
				}
				
				Point3s[] point3sArray = CityGmlDecode.processMultiPoint(element0, false, 0);
				if(point3sArray != null){
					Point3d point3d = new Point3d(point3sArray[0].x,
							point3sArray[0].y, point3sArray[0].z);
					checkInfo.addInfo(x, info, point3d, point3d);
				}
			}
		}
		// hasLicense is passed on to the writer; the CSV is written whether or not any geometry
		// was found.
		TXTSavePointUtil.saveTxtFile(null, stringArray, file2, hasLicense,
				null, landReport);
		
	}
	
	/**
	 * Data set definition
	 */
	private class DataSetDef{
		
		/** Relative path from openXmlFile */
		private final String stringRelativePath;
		
		/** File of codeSpace dataset */
		private final File fileOpenXml;
		
		/** if true : defined List ready */
		private boolean ready = false;
		
		/** HashSet of stringName */
		private HashSet hashSet;
		
		/**
		 * Constructor
		 * @param stringRelativePath0
		 * @param fileOpenXml0
		 */
		DataSetDef(String stringRelativePath0, File fileOpenXml0){
			stringRelativePath = stringRelativePath0;
			fileOpenXml = fileOpenXml0;
			
			// Loading happens in the constructor, so creating a DataSetDef reads its file at once;
			// the failures handled below leave ready false.
			initialize();
		}
		
		/**
		 * Initialize
		 */
		private void initialize(){
			// A missing file, an unreadable document or no name elements each return early with
			// ready false and hashSet null.
			if(!fileOpenXml.exists()){
				Chk.wrt("XMLCheckCodeSpace0Action::DataSetDef::initialize no file " + fileOpenXml.getAbsolutePath());
				return;
			}
			Document document = XMLUtil.readXmlFile(fileOpenXml, landReport);
			if(document == null){
				Chk.wrt("XMLCheckCodeSpace0Action::DataSetDef::initialize fail read " + fileOpenXml.getAbsolutePath());
				return;
			}
			// Texts of the elements returned for local name "name" are the allowed values; empty
			// texts are logged and skipped, and duplicates collapse in the set.
			Element[] elementArray = XMLUtil.getElementByLocalName(document.getDocumentElement(), STRING_NAME);
			if(elementArray == null){
				ErrorLog.println("XMLCheckCodeSpace0Action::DataSetDef::initialize element1 is null for "
						+ fileOpenXml.getAbsolutePath());
				return;
			}
			hashSet = new HashSet(elementArray.length);
			for(int ii = 0; ii < elementArray.length; ii++){
				String stringName = XMLUtil.getTextString(elementArray[ii]);
				if(stringName == null || stringName.length() == 0){
					ErrorLog.println("XMLCheckCodeSpace0Action::DataSetDef::initialize string is null for ii = " + ii);
					continue;
				}
				hashSet.add(stringName);
			}
			// A definition with no usable names is treated as not ready, so every value checked
			// against it is flagged.
			if(hashSet.isEmpty()){
				hashSet = null;
				return;
			}
			ready = true;
		}
		
		/**
		 * @return if true : defined List ready
		 */
		boolean isReady(){
			return ready;
		}
		
		/**
		 * if stringName is defined, return true
		 * @param stringName : string to check
		 * @return if stringName is defined, return true
		 */
		boolean isDefined(String stringName){
			// Matching is exact and case-sensitive through HashSet.contains; null or empty input
			// and an unloaded set both give false.
			if(stringName == null || stringName.length() == 0){
				ErrorLog.println("XMLCheckCodeSpace0Action::DataSetDef::isDefined string is null");
				return false;
			}
			if(hashSet == null){
				ErrorLog.println("XMLCheckCodeSpace0Action::DataSetDef::isDefined hashSet is null");
				return false;
			}
			if(hashSet.contains(stringName)){
				return true;
			}
			return false;
		}
	}
	
}
