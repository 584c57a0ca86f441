/*
 * Compresses every XML file of a chosen folder into its own ZIP archive in an output folder, one
 * entry per archive named after the XML file. processDialog shows the reused dialog and validates
 * both folders. process00 then runs process01, which lists the XML files and updates the inherited
 * progress fields. For each file, process02 opens the archive and process03 copies the bytes into
 * it.
 */
package ixdefen.main.jpgis;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ixdefen.file.xml.XMLUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.StringUtil;

public class JPGISXmlToZip0Action extends WelraTroAction
{
	//  XMLファイルを1ファイルずつZIPに圧縮
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "XMLをZIPに圧縮";
	/**
	 * Created once, then initialize is called again on each later use to reset its fields.
	 */
	private JPGISXmlToZip0Dialog jpgisXmlToZip0Dialog;

	public JPGISXmlToZip0Action(AppMediator appMediator)
	{
		super(MENU_NAME, appMediator);
	}

	// ダイアログの処理
	public boolean processDialog()
	{
		LandFrame landFrame = appMediator.getLandFrame();
		if (jpgisXmlToZip0Dialog == null) {
			jpgisXmlToZip0Dialog = new JPGISXmlToZip0Dialog(MENU_NAME, appMediator);
			jpgisXmlToZip0Dialog.initialize();
			jpgisXmlToZip0Dialog.pack();
			jpgisXmlToZip0Dialog.setLocationToCenter(landFrame);
		} else {
			jpgisXmlToZip0Dialog.initialize();
		}
		jpgisXmlToZip0Dialog.setVisible(true);
		if (!jpgisXmlToZip0Dialog.isOK())
			return false;
		String openXml = jpgisXmlToZip0Dialog.getOpenXml();
		if (openXml == null || openXml.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}
		File openFolder = new File(openXml);
		if (!openFolder.exists()) {
			appMediator.showWarningDialog("フォルダ["+openXml+"]がありません");
			return false;
		}
		if (!openFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ["+openXml+"]はフォルダではありません");
			return false;
		}
		// listFiles returns null on an I/O error. Any file counts here; only process01 filters for
		// XML.
		File[] files = openFolder.listFiles();
		if (files == null || files.length == 0) {
			appMediator.showWarningDialog("フォルダ["+openXml+"]にファイルがありません");
			return false;
		}
		String saveZip = jpgisXmlToZip0Dialog.getSaveZip();
		File saveFolder = new File(saveZip);
		// Only existence is checked for the output path; process01 checks it again before writing.
		if (!saveFolder.exists()) {
			appMediator.showWarningDialog("フォルダ["+saveZip+"]がありません");
			return false;
		}
		return true;
	}

	// メイン処理
	public boolean process00(CheckInfo checkInfo, CheckInfo newCheckInfo,
			GeoStateEdit geoStateEdit)
	{
		process01();
		return true;
	}

	private void process01()
	{
		String openXml = jpgisXmlToZip0Dialog.getOpenXml();
		File inputFolder = new File(openXml);
		File[] xmlFileArray = XMLUtil.listXmlFiles(inputFolder, landReport);
		// A null listing ends the run without a dialog here.
		if (xmlFileArray == null)
			return;
		String saveZip = jpgisXmlToZip0Dialog.getSaveZip();
		File outputFolder = new File(saveZip);
		if (!outputFolder.exists()) {
			appMediator.showWarningDialog("フォルダ["+saveZip+"]がありません");
			return;
		}
		measureCountAll = xmlFileArray.length;
		for (int i = 0; i < xmlFileArray.length; i++)
		{
			// measureCountCurrent is zero-based, while the label is one-based; the second of ten
			// files gives "2 / 10 name.xml".
			measureCountCurrent = i;
			measureString0 = String.valueOf(i + 1) + " / " + xmlFileArray.length
					+ " " + xmlFileArray[i].getName();
			process02(xmlFileArray[i], outputFolder);
			appMediator.showReportLastRow();
		}
	}

	private void process02(File xmlFile, File outputFolder)
	{
		String bodyName = StringUtil.getBodyName(xmlFile.getName());
		// "a.xml" becomes "a.zip" in the output folder; FileOutputStream truncates any existing
		// file of that name.
		File saveZip = new File(outputFolder, bodyName + ".zip");
		ZipOutputStream outputStream = null;
		try {
			FileOutputStream fos = new FileOutputStream(saveZip);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			outputStream = new ZipOutputStream(bos);
			process03(xmlFile, outputStream);
			landReport.reportSave(saveZip);
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				// Closing the ZipOutputStream finishes the archive and closes the buffered and
				// file streams beneath it.
				if (outputStream != null)
					outputStream.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Writes one entry holding the whole file in 1024-byte chunks. The entry itself is completed
	 * when the caller closes the stream.
	 */
	private void process03(File xmlFile, ZipOutputStream outputStream)
			throws IOException
	{
		byte[] content = new byte[1024];
		BufferedInputStream inputStream = null;
		try {
			ZipEntry zipEntry = new ZipEntry(xmlFile.getName());
			outputStream.putNextEntry(zipEntry);
			inputStream = new BufferedInputStream(new FileInputStream(xmlFile));
			int len;
			while ((len = inputStream.read(content)) != -1) {
				outputStream.write(content, 0, len);
			}
		} finally {
			// The input is closed even if the write throws; the IOException still propagates to
			// process02.
			if (inputStream != null)
				inputStream.close();
		}
	}
}
