/*
 * Converts triangle lists read from TIN text files into LandXML surface files, one output file per
 * input text file. processDialog collects settings through a reusable dialog and checks the input
 * path. process00 then runs process01, which handles either one file or every .txt file in a
 * folder and passes each to process02. process02 reads the triangles, widens the caller's bounding
 * box and opens a Shift_JIS stream. process03 to process05 then write the header, units, surface
 * definition, point list and face list in that order. The point map built by process10 must be
 * complete before process20 writes faces, because faces refer to points by the ids it assigned.
 */
package ixdefen.main.tin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action whose hasLicense and appMediator fields come from WelraTroAction; the dialog is kept
 * between runs.
 */
public class TINTxtToLandXml0Action extends WelraTroAction
{
	private static final long		serialVersionUID	= 1L;
	private static final String		MENU_NAME			= "TIN(.txt)からLandXML(TIN)";
	/**
	 * Created on the first processDialog call and reused afterwards; process01 through process20
	 * read the user's choices from it, so processDialog must have run and returned true before
	 * process00.
	 */
	private TINTxtToLandXml0Dialog tinTxtToLandXml0Dialog;
	// ------------------------------------------------------------------------
	public TINTxtToLandXml0Action(boolean hasLicense,
			AppMediator appMediator)
	{
		// MENU_NAME serves as the action name and as the title of the dialogs shown later.
		super(MENU_NAME, appMediator);
		// A false value here can still be raised to true in processDialog.
		this.hasLicense = hasLicense;
	}
	// ------------------------------------------------------------------------
	@Override
	public boolean processDialog()
	{
		// Each OptOpt option that is set turns the license on, and none of them turns it off, so a
		// license given in the constructor stays in effect.
		if (OptOpt.option_freescale_biz_20200623())
		{
			hasLicense = true;
		}
		if(OptOpt.option_socken_jp_20180511())
		{
			hasLicense = true;
		}
		if(OptOpt.option_toa_ct_co_jp_20180922())
		{
			hasLicense = true;
		}
		if(OptOpt.option_pasco_20201109_1())
		{
			hasLicense = true;
		}
		if(OptOpt.option_pasco_20201109_2())
		{
			hasLicense = true;
		}
		if(OptOpt.option_pasco_20201109_3())
		{
			hasLicense = true;
		}
		if(OptOpt.option_pasco_co_jp_20210917())
		{
			hasLicense = true;
		}
		if(OptOpt.option_ajiko_co_jp_20200318())
		{
			hasLicense = true;
		}
		if(OptOpt.option_ajiko_co_jp_20210421())
		{
			hasLicense = true;
		}
		if(OptOpt.option_kk_grp_jp_20201018())
		{
			hasLicense = true;
		}
		if(OptOpt.option_c_aas_co_jp_20220211())
		{
			hasLicense = true;
		}
		if(OptOpt.option_sairs_co_jp_20220519())
		{
			hasLicense = true;
		}
		if(OptOpt.option_freescale_biz_20240118())
		{
			hasLicense = true;
		}
		if(OptOpt.option_tac_e_co_jp_20241223())
		{
			hasLicense = true;
		}
		if (!hasLicense)
		{
			// Without a license the user must accept a partial save (process20 drops some faces);
			// declining cancels the run.
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部の三角ポリゴンしか保存しません"))
			{
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred only once; later calls only reinitialize the same
		// window.
		if (tinTxtToLandXml0Dialog == null)
		{
			tinTxtToLandXml0Dialog = new TINTxtToLandXml0Dialog(MENU_NAME, appMediator);
			tinTxtToLandXml0Dialog.initialize();
			tinTxtToLandXml0Dialog.pack();
			tinTxtToLandXml0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			tinTxtToLandXml0Dialog.initialize();
		}
		tinTxtToLandXml0Dialog.setVisible(true);
		// A cancelled dialog ends the action before any file is read or written.
		if (!tinTxtToLandXml0Dialog.isOK())
		{
			return false;
		}
		String openTxt = tinTxtToLandXml0Dialog.getOpenTxt();
		File openT = new File(openTxt);
		// Only existence is checked here; process01 checks whether the path is a file or a folder,
		// according to the dialog mode.
		if (!openT.exists())
		{
			appMediator.showWarningDialog("入力ファイルあるいはフォルダ[" + openTxt
					+ "]がありません");
			return false;
		}
		return true;
	}
	// ------------------------------------------------------------------------
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1,
			Rect3d rect3d)
	{
		// Always returns true, whatever process01 reports through dialogs or landReport.
		process01(checkInfo0, checkInfo1, rect3d);
		return true;
	}
	// ------------------------------------------------------------------------
	private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d)
	{
		// Folder mode: each listed .txt file becomes an .xml file with the same body name inside
		// the save folder, e.g. "a.txt" becomes "a.xml" there.
		if (!tinTxtToLandXml0Dialog.isFileOrFolderFile())
		{
			File[] fileArray = TXTFileUtil.listupTxtFiles(new File(
					tinTxtToLandXml0Dialog.getOpenTxt()), landReport);
			// A null list ends the run without a dialog; landReport was passed to listupTxtFiles
			// for its own messages.
			if (fileArray == null)
			{
				return;
			}
			String saveXml = tinTxtToLandXml0Dialog.getSaveXml();
			File saveXmlFolder = new File(saveXml);
			if (!saveXmlFolder.exists())
			{
				appMediator.showWarningDialog("フォルダ["
						+ saveXml + "]がありません");
				return;
			}
			if (!saveXmlFolder.isDirectory())
			{
				appMediator.showWarningDialog("フォルダ["
						+ saveXml + "]はフォルダではありません");
				return;
			}
			for (int i = 0; i < fileArray.length; i++)
			{
				// Progress text such as "3 / 10 a.txt" for the file being handled.
				measureString0 = "" + (i + 1) + " / " + fileArray.length + " "
						+ fileArray[i].getName();
				// Only names with the txt extension are converted; other entries only advance the
				// progress text.
				if (StringUtil.isSameExtension(fileArray[i].getName(), "txt"))
				{
					String saveXmlBodyName = StringUtil.getBodyName(fileArray[i]
							.getName()) + ".xml";
					File saveXmlFile = new File(saveXmlFolder, saveXmlBodyName);
					process02(fileArray[i], saveXmlFile, checkInfo0, checkInfo1,
							rect3d);
				}
				// Cancellation is checked after each file, so the file in progress is always
				// finished first.
				if (measureCanceled)
				{
					break;
				}
			}
		}
		else
		{
			File openT = new File(
					tinTxtToLandXml0Dialog.getOpenTxt());
			if (!openT.exists())
			{
				appMediator.showWarningDialog("入力ファイル["
						+ openT.getAbsolutePath() + "]がありません");
				return;
			}
			if (!openT.isFile())
			{
				appMediator.showWarningDialog("入力["
						+ openT.getAbsolutePath()
						+ "]はファイルではありません");
				return;
			}
			String saveXml = tinTxtToLandXml0Dialog.getSaveXml();
			// A missing extension is added, so "out" becomes "out.xml"; an existing file is
			// overwritten and only an existing folder is refused.
			if (!StringUtil.isSameExtension(saveXml, "xml"))
			{
				saveXml = saveXml + ".xml";
			}
			File saveXmlFile = new File(saveXml);
			if (saveXmlFile.exists())
			{
				if (saveXmlFile.isDirectory())
				{
					appMediator.showWarningDialog("出力["
							+ saveXmlFile.getAbsolutePath() + "]はフォルダです");
					return;
				}
			}
			process02(openT, saveXmlFile, checkInfo0, checkInfo1, rect3d);
		}
		// Reported once for either mode, after the last file handled.
		if (measureCanceled)
		{
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}
	}	
	// ------------------------------------------------------------------------
	/*
	 * １つのtxtファイルを準備して、１つのxmlファイルを作成する
	 */
	private void process02(File openT, File saveXmlFile, CheckInfo checkInfo0, CheckInfo checkInfo1,
			Rect3d maxRect3d)
	{
		// 準備
		TriPoint[] triPointArray = TINTxtReader.createTriPointArray(openT, landReport, true);
		// A null read leaves the bounding box unchanged and writes nothing. Otherwise the caller's
		// box grows with every file of a folder run, because the same rect3d is passed for each
		// file.
		if (triPointArray == null)
		{
			return;
		}
		// maxRect3d更新
		maxRect3d.expand(triPointArray);
		// xmlファイル作成
		try
		{
			FileOutputStream fileOutputStream = new FileOutputStream(saveXmlFile);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
					fileOutputStream);
			// The encoding matches the one declared by process03. Autoflush is off, so buffered
			// output is written out when the stream is closed.
			PrintStream printStream = new PrintStream(bufferedOutputStream, false, "Shift_JIS");
			boolean output = process03(triPointArray, printStream, checkInfo0, checkInfo1);
			printStream.close();
			// The save is reported only when process03 wrote a complete document; it returns false
			// for an unknown schema version.
			if(output == true)
			{
				landReport.reportSave(saveXmlFile);
			}
		}
		catch (IOException e)
		{
			// Catches IOException from opening the file or from an unsupported encoding name; the
			// report gives the absolute output path.
			landReport.report(Reportable.WARNING, "出力ファイル[" + saveXmlFile.getAbsolutePath()
					+ "]に保存できませんでした: " + e.getMessage());
		}
	}
	// ------------------------------------------------------------------------
	private boolean process03(TriPoint[] triPointArray, PrintStream printStream,
			CheckInfo checkInfo0, CheckInfo checkInfo1)
	{
		// The declaration comes first. The dialog's schema choice of 1.0, 1.1 or 1.2 selects the
		// namespace, the schema location and the version attribute, and the date and time strings
		// are inserted exactly as the dialog returns them.
		printStream.println("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>");
		String stringDate = tinTxtToLandXml0Dialog.getStringDate();
		String stringTime = tinTxtToLandXml0Dialog.getStringTime();
		if (tinTxtToLandXml0Dialog.isSchemaVersion10())
		{
			printStream.println("<LandXML");
			printStream.println("\txmlns=\"http://www.landxml.org/schema/LandXML-1.0\"");
			printStream.println("\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
			printStream
					.println("\txsi:schemaLocation=\"http://www.landxml.org/schema/LandXML-1.0 http://www.landxml.org/schema/LandXML-1.0/LandXML-1.0.xsd\"");
			printStream.println("\tversion=\"1.0\"");
			printStream.println("\tdate=\"" + stringDate + "\"");
			printStream.println("\ttime=\"" + stringTime + "\"");
			printStream.println("\t>");
		}
		else if (tinTxtToLandXml0Dialog.isSchemaVersion11())
		{
			printStream.println("<LandXML");
			printStream.println("\txmlns=\"http://www.landxml.org/schema/LandXML-1.1\"");
			printStream.println("\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
			printStream
					.println("\txsi:schemaLocation=\"http://www.landxml.org/schema/LandXML-1.1 http://www.landxml.org/schema/LandXML-1.1/LandXML-1.1.xsd\"");
			printStream.println("\tversion=\"1.1\"");
			printStream.println("\tdate=\"" + stringDate + "\"");
			printStream.println("\ttime=\"" + stringTime + "\"");
			printStream.println("\t>");
		}
		else if (tinTxtToLandXml0Dialog.isSchemaVersion12())
		{
			printStream.println("<LandXML");
			printStream.println("\txmlns=\"http://www.landxml.org/schema/LandXML-1.2\"");
			printStream.println("\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
			printStream
					.println("\txsi:schemaLocation=\"http://www.landxml.org/schema/LandXML-1.2 http://www.landxml.org/schema/LandXML-1.2/LandXML-1.2.xsd\"");
			printStream.println("\tversion=\"1.2\"");
			printStream.println("\tdate=\"" + stringDate + "\"");
			printStream.println("\ttime=\"" + stringTime + "\"");
			printStream.println("\t>");
		}
		else
		{
			ErrorLog
					.println("TINTxtToLandXml0Action::process03 unknown schema version");
			return false;
		}

		// Units are always written as metric, whatever the input file holds.
		printStream.println("\t<Units>");
		printStream
				.println("\t\t<Metric areaUnit=\"squareMeter\" linearUnit=\"meter\" volumeUnit=\"cubicMeter\" temperatureUnit=\"celsius\" pressureUnit=\"HPA\"/>");
		printStream.println("\t</Units>");

		String surfaceName = tinTxtToLandXml0Dialog.getSurfaceName();
		printStream.println("\t<Surfaces>");
		// The surface name is written exactly as the dialog returns it.
		printStream.println("\t\t<Surface name=\"" + surfaceName + "\">");

		process04(triPointArray, printStream, "\t\t\t", checkInfo0, checkInfo1);

		printStream.println("\t\t</Surface>");
		printStream.println("\t</Surfaces>");
		printStream.println("</LandXML>");
		return true;
	}

	// ------------------------------------------------------------------------
	private void process04(TriPoint[] triPointArray, PrintStream printStream,
			String indent, CheckInfo checkInfo0, CheckInfo checkInfo1)
	{
		// A fresh box built from this file's triangles alone supplies elevMin and elevMax,
		// independent of the box accumulated across files.
		Rect3d rect3d = new Rect3d();
		rect3d.expand(triPointArray);
		printStream.println(indent + "<Definition surfType=\"TIN\" elevMin=\""
				+ Fmt.fmt(rect3d.minZ, 3) + "\" elevMax=\""
				+ Fmt.fmt(rect3d.maxZ, 3) + "\">");
		process05(triPointArray, printStream, indent + "\t", checkInfo0,
				checkInfo1);
		printStream.println(indent + "</Definition>");
	}

	// ------------------------------------------------------------------------
	private void process05(TriPoint[] triPointArray, PrintStream printStream,
			String indent, CheckInfo checkInfo0, CheckInfo checkInfo1)
	{
		// Pnts must be written before Faces, because process20 looks up point ids in the map that
		// process10 fills.
		printStream.println(indent + "<Pnts>");
		HashMap coordinateMap = process10(triPointArray, printStream, indent
				+ "\t", checkInfo0, checkInfo1);
		printStream.println(indent + "</Pnts>");

		printStream.println(indent + "<Faces>");
		int faceCount = process20(triPointArray, printStream, indent + "\t",
				coordinateMap, checkInfo0, checkInfo1);
		printStream.println(indent + "</Faces>");
		// The point count is the number of distinct coordinate strings. The face count leaves out
		// skipped or unresolved triangles, so neither count need equal the number of triangles.
		int pointCount = coordinateMap.size();
		landReport.report(Reportable.REPORT, " 要素「P」の数 = " + pointCount);
		landReport.report(Reportable.REPORT, " 要素「F」の数 = " + faceCount);
	}

	// ------------------------------------------------------------------------
	private HashMap process10(TriPoint[] triPointArray, PrintStream printStream,
			String indent, CheckInfo checkInfo0, CheckInfo checkInfo1)
	{
		// The keys are coordinate strings and the values are id strings.
		HashMap coordinateMap = new HashMap();
		// Every triangle adds its apexes, including triangles whose faces process20 later skips.
		for (int i = 0; i < triPointArray.length; i++)
		{
			process11(triPointArray[i].apex0, printStream, indent,
					coordinateMap, checkInfo0, checkInfo1);
			process11(triPointArray[i].apex1, printStream, indent,
					coordinateMap, checkInfo0, checkInfo1);
			process11(triPointArray[i].apex2, printStream, indent,
					coordinateMap, checkInfo0, checkInfo1);
		}
		return coordinateMap;
	}

	// ------------------------------------------------------------------------
	private void process11(Point3d point3d, PrintStream printStream,
			String indent, HashMap coordinateMap, CheckInfo checkInfo0,
			CheckInfo checkInfo1)
	{
		// Points are merged by their formatted strings: apexes whose y, x and z strings match
		// share one id.
		String coordinateString = createCoordinateString(point3d.x, point3d.y,
				point3d.z);
		if (!coordinateMap.containsKey(coordinateString))
		{
			// Ids run from 1 in the order points are first seen, because the size is read before
			// put. For example, two triangles sharing an edge give six apexes but only four
			// points, with ids 1 to 4, and the second triangle reuses two of them.
			String id = Integer.toString(coordinateMap.size() + 1);
			// Y座標、X座標の順番で出力する
			printStream.println(indent + "<P id=\"" + id + "\">"
					+ coordinateString + "</P>");
			coordinateMap.put(coordinateString, id);
		}
	}

	// ------------------------------------------------------------------------
	private int process20(TriPoint[] triPointArray, PrintStream printStream,
			String indent, HashMap coordinateMap, CheckInfo checkInfo0,
			CheckInfo checkInfo1)
	{
		int faceCount = 0;
		for (int i = 0; i < triPointArray.length; i++)
		{
			if (!hasLicense)
			{
				// Without a license, indices 9, 19, 29 and so on are skipped, so 25 triangles
				// yield 23 faces.
				if (i % 10 == 9)
				{
					continue;
				}
			}
			Point3d apex0 = triPointArray[i].apex0;
			Point3d apex1 = triPointArray[i].apex1;
			Point3d apex2 = triPointArray[i].apex2;
			String coordinateString0 = createCoordinateString(apex0.x, apex0.y,
					apex0.z);
			String coordinateString1 = createCoordinateString(apex1.x, apex1.y,
					apex1.z);
			String coordinateString2 = createCoordinateString(apex2.x, apex2.y,
					apex2.z);
			// The keys are built the same way as in process11, so each apex written there is found
			// here; a missing id is logged and that face is not written.
			String id0 = (String) coordinateMap.get(coordinateString0);
			String id1 = (String) coordinateMap.get(coordinateString1);
			String id2 = (String) coordinateMap.get(coordinateString2);
			if (id0 == null)
			{
				ErrorLog.println("TINTxtToLandXml0Action::process20 null id0");
			}
			else if (id1 == null)
			{
				ErrorLog.println("TINTxtToLandXml0Action::process20 null id1");
			}
			else if (id2 == null)
			{
				ErrorLog.println("TINTxtToLandXml0Action::process20 null id2");
			}
			else
			{
				printStream.println(indent + "<F>" + id0 + " " + id1 + " " + id2
						+ "</F>");
				faceCount++;
			}
		}
		return faceCount;
	}
	// ------------------------------------------------------------------------
	private String createCoordinateString(double x, double y, double z)
	{
		// The order y, x, z is the order of the point text and also the lookup key, so both uses
		// must stay in step.
		return Fmt.fmt(y, 3) + " " + Fmt.fmt(x, 3) + " " + Fmt.fmt(z, 3);
	}
}
