/*
 * Gathers ground control point XML data from a chosen folder, which may hold plain XML files or
 * zip archives and optionally subfolders. It keeps the points whose type attribute equals
 * VALUE_TTIANGULATION and whose numeric elevation passes the dialog's threshold, then writes them
 * to DXF and KML files and to checkInfo2. processDialog must run first, because it creates the
 * dialog field that every later step reads its settings from. process00 then passes control
 * through process01 (folder checks), process02, process10 and process11 (reading each file into a
 * shared list of JPGISData) and finally process20 (filtering, reporting and saving).
 */
package ixdefen.main.fgd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

public class FGDGcpToDxf0Action extends WelraTroAction {

	private static final long   serialVersionUID = 1L;

	public static final String  MENU_NAME = "基盤地図情報の測量の基準点から変換";

	/**
	 * Substring a file or zip entry name must contain to be read as GCP data.
	 */
	private static final String STRING_GCP = "-GCP-";
	
	/**
	 * Local attribute names looked up on each point's feature; every kept point is assumed to
	 * carry all three.
	 */
	private static final String ATTRIBUTE_ALTI = "alti";
	private static final String ATTRIBUTE_NAME = "name";
	private static final String ATTRIBUTE_TYPE = "type";
	private static final String VALUE_TTIANGULATION = "三角点";
	
	/**
	 * The DXF line runs from this far above the point's elevation to this far below the text
	 * elevation, e.g. alti 50 and text elevation 100 give a line from 51 to 99.
	 */
	private static double VERTICAL_LINE_OFFSET = 1.0;

	/**
	 * Built on the first processDialog call and reused afterwards, so the process methods assume
	 * processDialog has already run.
	 */
	private FGDGcpToDxf0Dialog  fgdGcpToDxf0Dialog;
	
	public FGDGcpToDxf0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {

		// Without a license the user must confirm going on; declining cancels the whole action.
		if ( ! hasLicense) {
			if ( ! appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first use packs and centers the dialog; later uses just reinitialize it,
		// keeping its last position.
		if (fgdGcpToDxf0Dialog == null) {
			fgdGcpToDxf0Dialog = new FGDGcpToDxf0Dialog(menuName, appMediator);
			fgdGcpToDxf0Dialog.initialize();
			fgdGcpToDxf0Dialog.pack();
			fgdGcpToDxf0Dialog.setLocationToCenter(landFrame);
		}
		else {
			fgdGcpToDxf0Dialog.initialize();
		}
		fgdGcpToDxf0Dialog.setVisible(true);
		// A dialog closed without OK cancels the action.
		if ( ! fgdGcpToDxf0Dialog.isOK()) {
			return false;
		}
        return true;
	}
	
	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d dataRect) {
		process01(checkInfo1, checkInfo2, dataRect);
        return true;
	}

	/**
	 * Each failed check on the folder (null or empty name, missing, not a directory, no entries)
	 * shows its own warning and stops before any reading.
	 */
	public void process01(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d dataRect) {
		String folder = fgdGcpToDxf0Dialog.getFolder();
		if ((folder == null) || (folder.length() == 0)) {
			appMediator.showWarningDialog("フォルダが指定されていません");
			return;
		}
		File file = new File(folder);
		if ( ! file.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folder + "]がありません");
			return;
		}
		if ( ! file.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folder + "]はフォルダではありません");
			return;
		}
		// listFiles returns null on an I/O error, which is handled the same as an empty folder.
		File[] fileList = file.listFiles();
		if ((fileList == null) || (fileList.length == 0)) {
			appMediator.showWarningDialog("フォルダ[" + folder + "]にファイルがありません");
			return;
		}
		process02(fileList, checkInfo1, checkInfo2);
	}

	/**
	 * Each top-level entry is read into one shared list; when nothing is read, the method returns
	 * silently with no report.
	 */
	private void process02(File[] fileList, CheckInfo checkInfo1, CheckInfo checkInfo2) {

		ArrayList<JPGISData> jpgisDataList = new ArrayList<JPGISData>(100);
		for (int ii = 0; ii < fileList.length; ++ii) {
			File file = fileList[ii];
			process10(file, jpgisDataList, checkInfo1);
		}
		if (jpgisDataList.isEmpty()) {
			return;
		}
		Object[] objectList = jpgisDataList.toArray();
		JPGISData[] jpgisDataArray = new JPGISData[objectList.length];
		// Copies the Object[] from toArray into a typed JPGISData[] for process20.
		System.arraycopy(objectList, 0, jpgisDataArray, 0, objectList.length);
		process20(jpgisDataArray, checkInfo2);
	}

	/**
	 * A plain XML file is read only when STRING_GCP occurs at an index above zero in its name. A
	 * zip yields at most one entry, passed on with a path built under a folder named after the
	 * archive's body name. A directory is searched only when the dialog's child-folder option is
	 * on.
	 */
	private void process10(File file, ArrayList<JPGISData> jpgisDataList, CheckInfo checkInfo1) {

		if (file.isFile()) {
			String fileName = file.getName();
			if (StringUtil.isSameExtension(fileName, "xml")) {
				if (fileName.indexOf(STRING_GCP) > 0) {
					process11(file, null, null, jpgisDataList);
				}
			}
			else if (StringUtil.isSameExtension(fileName, "zip")) {
				try {
					File zipFolder = new File(file.getParent(), StringUtil.getBodyName(file.getName()));
					ZipFile zipFile = new ZipFile(file);
					Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>)zipFile.entries();
					// only the first GCP xml entry in the archive is read
					while (entries.hasMoreElements()) {
						ZipEntry zipEntry = entries.nextElement();
						String entryName = zipEntry.getName();
						if (StringUtil.isSameExtension(entryName, "xml")) {
							if (entryName.indexOf(STRING_GCP) >= 0) {
								process11(new File(zipFolder, entryName), zipFile, zipEntry, jpgisDataList);
								break;
							}
						}
					}
				}
				catch (IOException eIO) {
					// An archive that fails to open or read is logged and skipped, and the
					// remaining files are still read.
					ErrorLog.println("FGDGcpToDxf0Action::process10 IOException " + file.getAbsolutePath());
				}
			}
		}
		else if (file.isDirectory() && fgdGcpToDxf0Dialog.isChildFolder()) {
			File[] fileList = file.listFiles();
			if (fileList != null) {
				for (int ii = 0; ii < fileList.length; ++ii) {
					process10(fileList[ii], jpgisDataList, checkInfo1);
				}
			}
		}
	}

	/**
	 * Reads one GCP file or zip entry through JPGISReadAction.process4, using the dialog's
	 * coordinate system number and the two names in the array. A null result adds nothing to the
	 * list.
	 */
	private void process11(File file, ZipFile zipFile, ZipEntry zipEntry, ArrayList<JPGISData> jpgisDataList) {
		boolean isXPosition = false;
		boolean isUseLayerData = true;
		boolean isReportInfo = false;
		JPGISData jpgisData = JPGISReadAction.process4(
				file, zipFile, zipEntry,
				isUseLayerData, fgdGcpToDxf0Dialog.getCoordSystemNumber(),
				new String[] {"標高値", "alti"}, isXPosition, isReportInfo, isXPosition, appMediator);
		if (jpgisData == null) {
			return;
		}
		jpgisDataList.add(jpgisData);
		// The data is passed to process5 for display only when the dialog's point display option
		// is set.
		if (fgdGcpToDxf0Dialog.isDisplayPoint()) {
			JPGISReadAction.process5(jpgisData, isXPosition, true, appMediator);
		}
	}

	/**
	 * Keeps a point only if its type text equals VALUE_TTIANGULATION and its alti text is
	 * non-empty and numeric. It is then compared with the target elevation: over mode keeps alti
	 * >= elevation, otherwise alti < elevation. For example, with elevation 100, alti "100.0" is
	 * kept in over mode and dropped in the other mode.
	 */
	private void process20(JPGISData[] jpgisDataArray, CheckInfo checkInfo2) {

		boolean isTriangulationOver = fgdGcpToDxf0Dialog.isTargetTriangulattionOver();
		fgdGcpToDxf0Dialog.isTargetTriangulattionOver();
		double elevation = fgdGcpToDxf0Dialog.getTargetElevation();
		double coordX, coordY;
		JPGISAttribute attribute, nameAttribute, typeAttribute;
		String valueString, nameString, typeString;
		double altiValue;
		
		ArrayList<JPGISPoint> jpgisPointList = new ArrayList<JPGISPoint>();
		for (int ii = 0; ii < jpgisDataArray.length; ++ii) {
			JPGISData jpgisData = jpgisDataArray[ii];
			JPGISPoint[] jpgisPointArray = jpgisData.getPointArray();
			if (jpgisPointArray != null) {
				for (int jj =0; jj < jpgisPointArray.length; ++jj) {
					coordX = jpgisPointArray[jj].getCoordX();
					coordY = jpgisPointArray[jj].getCoordY();
					JPGISFeature jpgisFeature = jpgisPointArray[jj].getJpgisFeature();
					attribute = jpgisFeature.getAttributeByLocalName(ATTRIBUTE_ALTI);
					nameAttribute = jpgisFeature.getAttributeByLocalName(ATTRIBUTE_NAME);
					typeAttribute = jpgisFeature.getAttributeByLocalName(ATTRIBUTE_TYPE);
					valueString = attribute.getTextString();
					nameString = nameAttribute.getTextString();
					typeString = typeAttribute.getTextString();
					if ((typeString != null) && (typeString.length() > 0) &&
							typeString.compareTo(VALUE_TTIANGULATION) == 0) {
						if ((valueString != null) && (valueString.length() > 0)) {
							if (StringUtil.isNumber(valueString)) {
								altiValue = StringUtil.parseDouble(valueString);
								if (isTriangulationOver) {
									if (altiValue >= elevation) {
										jpgisPointList.add(jpgisPointArray[jj]);
									}
								}
								else {
									if (altiValue < elevation) {
										jpgisPointList.add(jpgisPointArray[jj]);
									}
								}
							}
						}
					}
				}
			}
		}
		// With no matching points only a report is written and no file is saved.
		if (jpgisPointList.isEmpty()) {
			landReport.report(Reportable.REPORT, "三角点のデータがありません");
			return;
		}

		Object[] objectList = jpgisPointList.toArray();
		JPGISPoint[] jpgisPointArray = new JPGISPoint[objectList.length];
		System.arraycopy(objectList, 0, jpgisPointArray, 0, objectList.length);

		landReport.report(Reportable.REPORT, "三角点の総数 = " + Fmt.insertComma(jpgisPointArray.length));

		// Both saves are attempted in turn; each one returns without writing when its file name in
		// the dialog is empty.
		processSaveDxf(jpgisPointArray);
		processSaveKml(jpgisPointArray);

		// Entries are numbered from 1. Start and end are the same point because each control point
		// is a single location, and the label joins type, name and the raw alti text.
		if (checkInfo2 != null) {
			for (int ii = 0; ii < jpgisPointArray.length; ++ii) {
				JPGISPoint jpgis = jpgisPointArray[ii];
				coordX = jpgis.getCoordX();
				coordY = jpgis.getCoordY();
				JPGISFeature jpgisFeature = jpgis.getJpgisFeature();
				attribute = jpgisFeature.getAttributeByLocalName(ATTRIBUTE_ALTI);
				nameAttribute = jpgisFeature.getAttributeByLocalName(ATTRIBUTE_NAME);
				typeAttribute = jpgisFeature.getAttributeByLocalName(ATTRIBUTE_TYPE);
				valueString = attribute.getTextString();
				nameString = nameAttribute.getTextString();
				typeString = typeAttribute.getTextString();
				altiValue = StringUtil.parseDouble(valueString);
				Point3d startPoint = new Point3d(coordX, coordY, altiValue);
				Point3d endPoint = startPoint;
				checkInfo2.addInfo(ii + 1, typeString + " " + nameString + " " + valueString, startPoint, endPoint);
			}
		}
	}
	
	/**
	 * ＤＸＦファイルに保存する
	 * @param jpgisPointArray
	 */
	private void processSaveDxf(JPGISPoint[] jpgisPointArray) {
		if ((jpgisPointArray == null) || (jpgisPointArray.length == 0)) {
			return;
		}

		// No output name means no DXF. A missing extension gets ".dxf", e.g. "gcp" becomes
		// "gcp.dxf".
		String dxfFileName = fgdGcpToDxf0Dialog.getSaveDxf();
		if ((dxfFileName == null) || (dxfFileName.length() == 0)) {
			return;
		}
		if ( ! StringUtil.isSameExtension(dxfFileName, "dxf")) {
			dxfFileName += ".dxf";
		}
		File file = new File(dxfFileName);
		DXFData dxf = new DXFData(null, file.getName(), file.getAbsolutePath());
		double textHeight = fgdGcpToDxf0Dialog.getDxfTextHeight();
		double textElevation = fgdGcpToDxf0Dialog.getDxfTextElevation();
		// For each point this adds a point at its elevation, a vertical line up towards the text,
		// and the name as text of textHeight at textElevation, all on layer "0".
		for (int ii = 0; ii < jpgisPointArray.length; ++ii) {
			double coordX = jpgisPointArray[ii].getCoordX();
			double coordY = jpgisPointArray[ii].getCoordY();
			JPGISFeature jpgisFeature = jpgisPointArray[ii].getJpgisFeature();
			JPGISAttribute attribute = jpgisFeature.getAttributeByLocalName(ATTRIBUTE_ALTI);
			JPGISAttribute nameAttribute = jpgisFeature.getAttributeByLocalName(ATTRIBUTE_NAME);
			String valueString = attribute.getTextString();
			String nameString = nameAttribute.getTextString();
			double altiValue = StringUtil.parseDouble(valueString);
			dxf.addPoint(coordX, coordY, altiValue, "0", 256);
			dxf.addLine(coordX, coordY, altiValue + VERTICAL_LINE_OFFSET, coordX, coordY, textElevation - VERTICAL_LINE_OFFSET, "0");
			dxf.addText(nameString, "STANDARD", coordX, coordY, textElevation, textHeight, textHeight, 0.0, false, "0", 256);
		}

		dxf.updateDataRect();
		ArrayList[][] arrayArray = null;
		// An unlicensed run passes the free-edition flag to the writer.
		boolean isFreeEdition = ! hasLicense;
		LandReport landReport = appMediator.getLandReport();

		// The save is reported only when writeToFile returns true.
		if (dxf.writeToFile(file.getAbsolutePath(), arrayArray, isFreeEdition, landReport)) {
			landReport.reportSave(file, "ポイント数=" + Fmt.insertComma(jpgisPointArray.length));
		}
	}
	
	/**
	 * kmlファイルに保存する
	 * @param jpgisPointArray
	 */
	private void processSaveKml(JPGISPoint[] jpgisPointArray) {

		if ((jpgisPointArray == null) || (jpgisPointArray.length == 0)) {
			return;
		}

		String kmlFileName = fgdGcpToDxf0Dialog.getSaveKml();
		if ((kmlFileName == null) || (kmlFileName.length() == 0)) {
			return;
		}
		// A name ending in kml or kmz is kept as given; anything else gets ".kml", e.g. "pts"
		// becomes "pts.kml".
		if ( ! StringUtil.isSameExtension(kmlFileName, "kml") &&
			 ! StringUtil.isSameExtension(kmlFileName, "kmz")) {
			kmlFileName += ".kml";
		}
		File file = new File(kmlFileName);
		String[] nameArray = new String[jpgisPointArray.length];
		Point2d[] location2dArray = new Point2d[jpgisPointArray.length];

		for (int ii = 0; ii < jpgisPointArray.length; ++ii) {
			double coordX = jpgisPointArray[ii].getCoordX();
			double coordY = jpgisPointArray[ii].getCoordY();
			JPGISFeature jpgisFeature = jpgisPointArray[ii].getJpgisFeature();
			JPGISAttribute nameAttribute = jpgisFeature.getAttributeByLocalName(ATTRIBUTE_NAME);
			JPGISAttribute altiAttribute = jpgisFeature.getAttributeByLocalName(ATTRIBUTE_ALTI);
			// The label is the name, a space and the raw alti text; the location keeps only X and
			// Y, so the elevation survives only in the label.
			String nameString = nameAttribute.getTextString() + ' ' + altiAttribute.getTextString();
			nameArray[ii] = nameString;
			Point2d location = new Point2d(coordX, coordY);
			location2dArray[ii] = location;
		}

		// The dialog's coordinate system number and the license flag are passed along with the
		// names, locations and the point count text for the report.
		KMLSaveUtil.saveKmlFile(
				nameArray, location2dArray,
				fgdGcpToDxf0Dialog.getCoordSystemNumber(), file, landReport, 
				"点数=" + Fmt.insertComma(location2dArray.length), hasLicense);
	}
}
