/*
 * Checks whether the coordinates in CityGML files lie inside the bounding box each file declares,
 * and reports the points that do not. process00 runs a fixed chain: process01 warns about a
 * missing license, process02 picks one file or the GML files listed from a folder, process03 loops
 * over them and may skip some, and process04 parses each file with the SAX handler DataSet.
 * DataSet builds a box from lowerCorner and upperCorner and tests every posList coordinate against
 * it. process04 then writes report lines, adds checkInfo and confirmInfo entries, and through
 * processSaveShp can write the outside points as a shapefile. processDialog or
 * processDialogForBatch must run before process00, because every later step reads its settings
 * from the dialog they create.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CityGmlCheckBoundedBy0Action						extends WelraTroAction
{
	private static final String MENU_NAME				= "CityGMLの空間範囲チェック";

	private static final long serialVersionUID			= 1L;

	/**
	 * States of DataSet telling which element's text is being collected; only states 1 to 3 gather
	 * text.
	 */
	private static final int PROCESS_0_NOT				= 0;
	private static final int PROCESS_1_LOWER_CORNER		= 1;
	private static final int PROCESS_2_UPPER_CORNER		= 2;
	private static final int PROCESS_3_POS_LIST			= 3;

	/**
	 * An Envelope srsName equal to either of the two values below is reported at REPORT level, and
	 * any other value at WARNING level.
	 */
	private static final String ATTRIBUTE_NAME_SRSNAME	= "srsName";
	private static final String ATTRIBUTE_VALUE_6668	= "http://www.opengis.net/def/crs/EPSG/0/6668";
	private static final String ATTRIBUTE_VALUE_6697	= "http://www.opengis.net/def/crs/EPSG/0/6697";
	private static final String REPORT_SPACE			= "  ";

	private static final boolean IS_TEST_MODE			= false;

	private static final String FIELD_NAME_ID			= "ID";

	/**
	 * Created on the first dialog call and reused afterwards; process02 to processSaveShp read its
	 * settings, so process00 throws if neither dialog method has run.
	 */
	private CityGmlCheckBoundedBy0Dialog		cityGmlCheckBoundedBy0Dialog;

	/********************************************************************/
	// コンストラクタ
	public CityGmlCheckBoundedBy0Action(
		boolean						isWeb,
		AppMediator					appMediator
		)
	{
		super(MENU_NAME, isWeb, appMediator);
	}

	/********************************************************************/
	/********************************************************************/
	/********************************************************************/

	//---------------------------------------------------
	private void processCheckLicense()
	{
		//--------------------------------------
		// 特別にここだけ無条件でＯＫ
		if (OptOpt.option_kk_grp_jp_20201018())
		{
			// Either check can set hasLicense, but neither clears it, so once true it stays true
			// for this action instance.
			hasLicense = true;
		}

		//--------------------------------------
		if (AppOpt.isLicenseOK())
		{
			hasLicense = true;
		}
	}

	//---------------------------------------------------
	// ダイアログ処理
	@Override
	public boolean processDialog()
	{
		// License state is refreshed first; if it is missing and the user declines the
		// confirmation, the run is cancelled.
		processCheckLicense();

		//--------------------------------------
		if (!hasLicense)
		if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します"))
		{
			return(false);
		}

		//--------------------------------------
		String			strClassName = Util.getClassName();
		LandFrame		landFrame    = appMediator.getLandFrame();

		// The first call builds and centres the dialog with no preset file; later calls only
		// reinitialize it, so it keeps its position.
		if (cityGmlCheckBoundedBy0Dialog == null)
		{
			cityGmlCheckBoundedBy0Dialog = new CityGmlCheckBoundedBy0Dialog(menuName, strClassName, null, appMediator);
			cityGmlCheckBoundedBy0Dialog.initialize();
			cityGmlCheckBoundedBy0Dialog.pack();
			cityGmlCheckBoundedBy0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			cityGmlCheckBoundedBy0Dialog.initialize();
		}

		cityGmlCheckBoundedBy0Dialog.setVisible(true);
		// The result is whether the user confirmed the dialog, which decides if process00 is run.
		if (!cityGmlCheckBoundedBy0Dialog.isOK())
		{
			return(false);
		}
		return(true);
	}

	//---------------------------------------------------
	// バッチ用のダイアログ処理
	// ダイアログが最初の 1 回だけ作成される
	public void processDialogForBatch(
		File					file,
		Reportable				errorReport
		)
	{
		// Unlike processDialog, this asks no license question and never shows the dialog; the
		// given file is preset at creation or passed through updateIni on reuse.
		processCheckLicense();

		//--------------------------------------
		String			strClassName = Util.getClassName();
		LandFrame		landFrame    = appMediator.getLandFrame();

		if (cityGmlCheckBoundedBy0Dialog == null)
		{
			cityGmlCheckBoundedBy0Dialog = new CityGmlCheckBoundedBy0Dialog(MENU_NAME, strClassName, file, appMediator);
			cityGmlCheckBoundedBy0Dialog.initialize();
			cityGmlCheckBoundedBy0Dialog.pack();
			cityGmlCheckBoundedBy0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			cityGmlCheckBoundedBy0Dialog.updateIni(true, file);
			cityGmlCheckBoundedBy0Dialog.initialize();
		}
	}

	/********************************************************************/
	/********************************************************************/
	/********************************************************************/

	/********************************************************************/
	// Processable 0
	// ダイアログ以外の処理
	@Override
	public boolean process00(
		CheckInfo				checkInfo,
		CheckInfo				confirmInfo,
		Rect3d					rect3dOfShp
		)
	{
		// Always returns true; problems are shown in warning dialogs or written to landReport
		// instead.
		process01(checkInfo, confirmInfo, rect3dOfShp);
		return(true);
	}

	//---------------------------------------------------
	private void process01(
		CheckInfo				checkInfo,
		CheckInfo				confirmInfo,
		Rect3d					rect3dOfShp
		)
	{
		// A missing license is only reported here; the run continues with the limits applied in
		// process03 and in the outputs.
		if (!hasLicense)
		{
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		//--------------------------------------
		process02(checkInfo, confirmInfo, rect3dOfShp);
		return;
	}

	//---------------------------------------------------
	private void process02(
		CheckInfo				checkInfo,
		CheckInfo				confirmInfo,
		Rect3d					rect3dOfShp
		)
	{
		// The report is prepared before any input is validated, so all later lines, including
		// warnings, go to it.
		cityGmlCheckBoundedBy0Dialog.processReport(landReport);					// landReport の準備

		//--------------------------------------
		File [] aryFiles;

		//--------------------------------------
		if (cityGmlCheckBoundedBy0Dialog.isFileOrFolderFile())
		{
			// In single-file mode a missing, absent or non-file path ends the run with a warning
			// dialog.
			String strOpenGml = cityGmlCheckBoundedBy0Dialog.getOpenGml();
			if (strOpenGml == null || strOpenGml.length() == 0)
			{
				appMediator.showWarningDialog("入力のファイルが指定されていません");
				return;
			}

			File file = new File(strOpenGml);
			if (!file.exists())
			{
				appMediator.showWarningDialog("ファイル[" + strOpenGml + "]がありません");
				return;
			}

			if (!file.isFile())
			{
				appMediator.showWarningDialog("ファイル[" + strOpenGml + "]はファイルではありません");
				return;
			}
			// measureString0 is the progress text; here it is just the file name.
			measureString0  = file.getName();
			aryFiles    = new File [ ] { file };
		}

		//--------------------------------------
		else
		{
			// In folder mode an empty path ends silently and a missing path only adds a report
			// warning, with no dialog.
			String strOpenGml = cityGmlCheckBoundedBy0Dialog.getOpenGml();
			if (strOpenGml == null || strOpenGml.length() == 0)
			{
				return;
			}

			File file = new File(strOpenGml);
			if (!file.exists())
			{
				landReport.report(Reportable.WARNING, file.getAbsolutePath() + "がありません");
				return;
			}

			// A null list ends the run without checking any file.
			aryFiles = GMLFileUtil.listupGmlFiles(file, landReport);
			if (aryFiles == null)
			{
				return;
			}
		}

		//--------------------------------------
		process03(aryFiles, checkInfo, confirmInfo, rect3dOfShp);
	}

	//---------------------------------------------------
	private void process03(
		File []					aryFiles,
		CheckInfo				checkInfo,
		CheckInfo				confirmInfo,
		Rect3d					rect3dOfShp
		)
	{
		//--------------------------------------
		File fileFolderShp = null;

		// The shapefile folder is optional; if it does not exist a warning is reported and saving
		// is switched off, while checking still goes on.
		String strSaveShp = cityGmlCheckBoundedBy0Dialog.getSaveShp();
		if (strSaveShp != null && strSaveShp.length() > 0)
		{
			fileFolderShp = new File(strSaveShp);
			if (!fileFolderShp.exists())
			{
				landReport.report(Reportable.WARNING, fileFolderShp.getAbsolutePath() + " シェープファイル保存のフォルダがありません");
				fileFolderShp = null;
			}
		}

		//--------------------------------------
		measureCountAll = aryFiles.length;

		// The progress string counts from 1 while measureCountCurrent keeps the zero-based index.
		for (int ii=0; ii<aryFiles.length; ii++)
		{
			measureString0  = (ii + 1) + " / " + aryFiles.length + " " + aryFiles[ ii ].getName();
			measureCountCurrent = ii;

			//--------------------------------------
			// ライセンス無しの場合は一部のファイルを飛ばす
			boolean		isSkip;
			if (hasLicense)
			{
				isSkip = false;
			}
			else
			{
				isSkip = false;
				// Without a license, indexes whose remainder mod 20 is 7, 11, 13, 17 or 19 are
				// skipped; for 40 files that drops indexes 7, 11, 13, 17, 19, 27, 31, 33, 37 and
				// 39, so 30 are checked.
				switch (ii % 20)
				{
				case  7:
				case 11:
				case 13:
				case 17:
				case 19:
					isSkip = true;
					break;
				}
			}
			if (isSkip)
			{
				continue;
			}

			//--------------------------------------
			process04(aryFiles[ ii ], fileFolderShp, checkInfo, confirmInfo);
		}
	}

	//---------------------------------------------------
	private void process04(
		File					file0Gml,
		File					fileFolderShp,
		CheckInfo				checkInfo,
		CheckInfo				confirmInfo
		)
	{
		//--------------------------------------
		int coordinate = cityGmlCheckBoundedBy0Dialog.getCoordSystemNumber();

		//--------------------------------------
		CityGmlCheckBoundedBy0Action.DataSet dataSet = new CityGmlCheckBoundedBy0Action.DataSet();
		try
		{
			//-------------------------------------- 
			landReport.reportOpen(file0Gml);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			// DataSet matches elements by localName, which is reliably filled only when the parser
			// is namespace aware.
			factory.setNamespaceAware(true);
			// 外部エンティティを読み込まない
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			SAXParser parser = factory.newSAXParser();
			parser.parse(file0Gml, dataSet);
			
			// Counts come from DataSet; countCoord only includes positions from posLists read
			// after both corners.
			landReport.report(Reportable.REPORT, REPORT_SPACE + "posListの数 = " + Fmt.insertComma(dataSet.countPosList));
			landReport.report(Reportable.REPORT, REPORT_SPACE + "チェックした座標の数 = " + Fmt.insertComma(dataSet.countCoord));

			int reportLevel = Reportable.REPORT;
			// Any outside coordinate raises this line to WARNING.
			if (dataSet.countOut != 0)		 reportLevel = Reportable.WARNING;
			landReport.report(reportLevel, REPORT_SPACE + "空間範囲外の座標数 = " + Fmt.insertComma(dataSet.countOut));

			//-------------------------------------- checkInfo
			if (dataSet.rect3d.isValid())
			{
				// The box is cloned so that transformToXY does not change dataSet.rect3d.
				Rect3d rect3dXy = (Rect3d)dataSet.rect3d.clone();
				rect3dXy.transformToXY(coordinate);

				//--------------------------------------
				Polyline3d polylineBox = rect3dXy.createPolyline3dBox1();
				Point3d    ptBox       = rect3dXy.createPoint3d();

				String strComment = file0Gml.getName() + " 空間範囲外の座標数 = " + Fmt.insertComma(dataSet.countOut);
				consecutiveChecked++;
				// Each file with a valid envelope adds one checkInfo entry, drawn as the box
				// outline with a marker point, numbered by the incremented consecutiveChecked.
				checkInfo.addInfo(consecutiveChecked, strComment, polylineBox, ptBox, polylineBox, hasLicense);
			}

			//--------------------------------------
			if (!dataSet.arrayListPoint3d.isEmpty())
			{
				// Outside points are copied in the order the parser found them, and that order
				// gives the numbers in the comments and the shapefile IDs.
				Point3d [ ] aryPoint3dOut = Point3dUtil.systemArraycopy(dataSet.arrayListPoint3d);
				for (int ii=0; ii<aryPoint3dOut.length; ii++)
				{
					// Each point is cloned before transforming, so aryPoint3dOut keeps the parsed
					// values that the BL branch of processSaveShp writes unchanged.
					Point3d ptOut = (Point3d)aryPoint3dOut[ ii ].clone();
					Point3dUtil.transformToXY(ptOut, coordinate);

					String strComment = file0Gml.getName() + " 空間範囲外の座標 " + (ii + 1);
					consecutiveConfirm++;
					confirmInfo.addInfo(consecutiveChecked, strComment, ptOut, ptOut, hasLicense);
				}

				//--------------------------------------
				if (fileFolderShp != null)
				{
					// A shapefile is written only when the file has outside points and a valid
					// save folder was given.
					processSaveShp(file0Gml, aryPoint3dOut, fileFolderShp);
				}
			}

			appMediator.showReportLastRow();
		}
		catch (ParserConfigurationException e)
		{
			// A parse failure is printed and reported. Lines reported before it stay in the report, this
			// file adds no checkInfo or confirmInfo entries, and process03 goes on to the next
			// file.
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			// The warning carries the full path and the parser's message; process03 then moves on
			// to the next file.
			e.printStackTrace();
			landReport.report(Reportable.WARNING, REPORT_SPACE + file0Gml.getAbsolutePath() + " の解析に失敗しました " + e.getMessage());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	//---------------------------------------------------
	private void processCheckEnvelope(
		Attributes				attributes
		)
	{
		// Each attribute is traced through Chk.wrt, but only srsName is reported, and only
		// Envelope start tags reach this method.
		int countLength = attributes.getLength();
		for (int ii = 0; ii<countLength; ii++)
		{
			String strLocalName = attributes.getLocalName(ii);
			String strValue     = attributes.getValue(ii);
			{
				Chk.wrt("CityGmlCheckBoundedBy0Action::processCheckEnvelope ii=" + ii + " localName=" + strLocalName + " value=" + strValue);
			}
			if (strLocalName.compareTo(ATTRIBUTE_NAME_SRSNAME) == 0)
			{
				if (    strValue.compareTo(ATTRIBUTE_VALUE_6668) == 0
					 || strValue.compareTo(ATTRIBUTE_VALUE_6697) == 0
					)					// ok
				{
					landReport.report(Reportable.REPORT, REPORT_SPACE + strLocalName + " = " + strValue);
				}
				else
				{
					landReport.report(Reportable.WARNING, REPORT_SPACE + strLocalName + " = " + strValue);
				}
			}
		}
	}


	//---------------------------------------------------
	private void processSaveShp(
		File					file0Gml,
		Point3d []				aryPoint3dOut,
		File					fileFolderShp
		)
	{
		//--------------------------------------
		String strBodyName = StringUtil.getBodyName(file0Gml.getName());
		// The shapefile takes the GML file's body name and is placed in the chosen folder.
		File fileShp = new File(fileFolderShp, strBodyName + ".shp");

		//--------------------------------------
		int     coordinate = cityGmlCheckBoundedBy0Dialog.getCoordSystemNumber();
		// isBl writes the parsed coordinates unchanged; otherwise each point is transformed with
		// the dialog's coordinate system number, which also selects the prj written afterwards.
		boolean isBl       = cityGmlCheckBoundedBy0Dialog.isSaveXyOrBl_bl();
		boolean isPrj      = cityGmlCheckBoundedBy0Dialog.isSaveXyOrBl_xy();
		boolean is2d       = cityGmlCheckBoundedBy0Dialog.isSave2DOr3D_2D();
		cityGmlCheckBoundedBy0Dialog.isSave2DOr3D_3D();

		//--------------------------------------
		String [] aryFieldName = new String [1];				// field用
		char   [] aryTypeChar  = new char   [1];				// field用
		int    [] aryLength    = new int    [1];				// field用
		int    [] aryDigit     = new int    [1];				// field用
		int    [] aryFlagMkb   = null;							// field用
		int    [] aryFlagC46   = null;							// field用

		// The table has one numeric field, ID, 9 characters wide with no decimals.
		int jj = 0;
		aryFieldName[ jj ]  = FIELD_NAME_ID;
		aryTypeChar [ jj ]  = 'N';
		aryLength   [ jj ]  = 9;
		aryDigit    [ jj ]  = 0;

		//--------------------------------------
		SHPData shpData = new SHPData(
			is2d ? 1 : 11,
			fileShp.getName(),
			fileShp.getAbsolutePath(),
			aryFieldName,
			aryTypeChar,
			aryLength,
			aryDigit,
			aryFlagMkb,				// 空可のインデックス数字配列
			aryFlagC46,				// 空可のインデックス数字配列
			landReport				// null可
			);
		// The shape type passed above is 1, a Point, for 2D output and 11, a PointZ, for 3D
		// output, following the shapefile standard's type codes.
		shpData.setEditable();

		//--------------------------------------
		for (int ii=0; ii<aryPoint3dOut.length; ii++)
		{
			SHPRecord shpRecord = shpData.createNewRecord();

			// IDs start at 1, matching the numbers in the confirmInfo comments for the same
			// points.
			shpRecord.setAttributeInt(FIELD_NAME_ID, ii + 1);

			if (isBl)
			{
				shpRecord.addElement(new SHPPoint(aryPoint3dOut[ ii ].x, aryPoint3dOut[ ii ].y, aryPoint3dOut[ ii ].z, true, false, shpRecord));
			}
			else
			{
				Point3d pt = (Point3d)aryPoint3dOut[ ii ].clone();
				Point3dUtil.transformToXY(pt, coordinate);
				shpRecord.addElement(new SHPPoint(pt.x, pt.y, pt.z, true, false, shpRecord));
			}
			shpData.addRecord(shpRecord);
		}

		//--------------------------------------
		int iCountRecord = shpData.getRecordCountAlive();
		// If no live record is left, no shapefile and no prj are written.
		if (iCountRecord > 0)
		{
			// Without a license the writer is told to use test mode.
			boolean isTestMode = !hasLicense;
			boolean isOut = SHPWriteUtil.writeShpFile(
				shpData,
				fileShp,
				landReport,
				"レコード数=" + Fmt.insertComma(iCountRecord),
				isTestMode);

			// A prj is written only after the shapefile was written successfully; XY output gets
			// the chosen coordinate system and BL output gets JGD2011.
			if (isOut)
			{
				if (isPrj)
				{
					PRJWriter.writePrjFile(fileShp.getAbsolutePath(), coordinate, landReport);
				}
				else
				{
					PRJWriter.writePrjFileJgd2011(fileShp.getAbsolutePath(), landReport);
				}
			}
		}
	}

	/********************************************************************/
	/********************************************************************/
	/********************************************************************/

	//---------------------------------------------------
	private class DataSet extends DefaultHandler
	{
		/**
		 * SAX handler state for one file; process04 creates a fresh instance for each file, so
		 * counts and the box never carry over between files.
		 */
		private int             processNumber     = PROCESS_0_NOT;
		/**
		 * The envelope box; each later lowerCorner or upperCorner overwrites it, so positions are
		 * checked against the most recently read corners.
		 */
		Rect3d       rect3d 		              = new Rect3d();
		/**
		 * Both flags must be true before any posList is checked.
		 */
		private boolean         statusLower       = false;
		private boolean         statusUpper       = false;
		private String          stringText        = null;
		int    countPosList                       = 0;
		int    countCoord                         = 0;
		int    countOut                           = 0;
		/**
		 * Untyped list of Point3d values that failed the box test, in document order.
		 */
		ArrayList  arrayListPoint3d               = new ArrayList();

		@Override
		public void startElement(
			String					uri,
			String					localName,
			String					qName,
			Attributes				attributes
			) throws SAXException
		{
			//================================================
			//------------------------------------------------
			//------------------------------------------------
			if (localName.compareTo("posList") == 0)
			{
				// The state follows the start tag's local name; any other element resets it to
				// PROCESS_0_NOT, so its text is ignored.
				processNumber = PROCESS_3_POS_LIST;
			}

			//------------------------------------------------
			//------------------------------------------------
			else
			if (localName.compareTo("lowerCorner") == 0)
			{
				processNumber = PROCESS_1_LOWER_CORNER;
			}

			//------------------------------------------------
			//------------------------------------------------
			else
			if (localName.compareTo("upperCorner") == 0)
			{
				processNumber = PROCESS_2_UPPER_CORNER;
			}

			//------------------------------------------------
			//------------------------------------------------
			else
			{
				processNumber = PROCESS_0_NOT;

				//--------------------------------------------
				if (localName.compareTo("Envelope") == 0)
				{
					// srsName のチェック
					processCheckEnvelope(attributes);
				}
			}

			// Clearing at every start tag keeps text from an earlier element from being joined to
			// this one.
			stringText = null;
		}

		//---------------------------------------------------
		@Override
		public void characters(
			char []					ch, 
			int						start, 
			int						length
			)
			throws SAXException
		{
			// Text is gathered only while the state is a corner or a posList.
			switch (processNumber)
			{
			case PROCESS_1_LOWER_CORNER:
			case PROCESS_2_UPPER_CORNER:
			case PROCESS_3_POS_LIST:
				//=====================================
				// 全部空白の場合は無視
				boolean isOnlySpace = true;
				// A chunk made only of whitespace, such as indentation between tags, is dropped
				// before it is appended.
				int ii      = 0;
				int chIndex = start;
				while (ii < length)
				{
					if (!Character.isWhitespace(ch[ chIndex ]))
					{
						isOnlySpace = false;
						break;
					}
					ii++;
					chIndex++;
				}
				if (isOnlySpace)
				{
					return;
				}

				//=====================================
				// 文字列連結
				String strTemp = new String(ch, start, length);

				// SAX may deliver one element's text in several calls, so the chunks are joined
				// until endElement.
				if (stringText == null)
				{
					stringText = strTemp;
				}
				else
				{
					stringText += strTemp;
				}
				break;

			case PROCESS_0_NOT:
			default:
				break;
			}
		}

		//---------------------------------------------------
		@Override
		public void endElement(
			String					uri,
			String					localName,
			String					qName
			)
		throws SAXException
		{
			if (stringText != null)
			{
				// The text is split into whitespace-separated tokens, each group of three being
				// one position; 7 tokens fail this test, are logged, and the element is skipped.
				String [] aryBuffer = StringUtil.parseSpaceToStrinng(stringText);
				if (aryBuffer.length % 3 != 0)
				{
					ErrorLog.println("CityGmlCheckBoundedBy0Action::DataSet::characters not 3xN " + aryBuffer.length);
					return;
				}

				int countSize = aryBuffer.length / 3;
				double [ ] aryY = new double [countSize];
				double [ ] aryX = new double [countSize];
				double [ ] aryZ = new double [countSize];
				
				int jj = 0;
				for (int ii=0; ii<countSize; ii++)
				{
					// The first value of each triple goes to Y and the second to X; tokens "1 2 3"
					// give Y=1, X=2, Z=3.
					aryY[ ii ] = StringUtil.parseDouble(aryBuffer[ jj ]);
					jj++;
					aryX[ ii ] = StringUtil.parseDouble(aryBuffer[ jj ]);
					jj++;
					aryZ[ ii ] = StringUtil.parseDouble(aryBuffer[ jj ]);
					jj++;
				}

				switch (processNumber)
				{
				//=====================================
				case PROCESS_1_LOWER_CORNER:
					// A corner uses only the first triple, even if more were given.
					rect3d.minX = aryX[ 0 ];
					rect3d.minY = aryY[ 0 ];
					rect3d.minZ = aryZ[ 0 ];
					statusLower     = true;
					break;

				//=====================================
				case PROCESS_2_UPPER_CORNER:
					rect3d.maxX = aryX[ 0 ];
					rect3d.maxY = aryY[ 0 ];
					rect3d.maxZ = aryZ[ 0 ];
					statusUpper     = true;
					break;

				//=====================================
				case PROCESS_3_POS_LIST:
					// チェック

					if (statusLower && statusUpper)
					{
						// Every position that fails isInsideOn against the current box is stored
						// and counted.
						for (int ii=0; ii<countSize; ii++)
						{
							if (!rect3d.isInsideOn(aryX[ ii ], aryY[ ii ], aryZ[ ii ]))
							{
								Chk.wrt("CityGmlCheckBoundedBy0Action::DataSet::characters out");
								Point3d pt3d = new Point3d(aryX[ ii ], aryY[ ii ], aryZ[ ii ]);
								arrayListPoint3d.add(pt3d);
								countOut++;
							}
						}

						// A posList is counted only when it was checked, that is after both
						// corners were read.
						countPosList++;
						countCoord += countSize;
					}
					else
					{
						// A posList that comes before both corners is logged and is neither
						// checked nor counted.
						ErrorLog.println("CityGmlCheckBoundedBy0Action::DataSet::characters not yet boundary");
					}
					break;
				default:
					break;
				}
			}

			// Reset so that the closing tags of parent elements find no text to parse.
			stringText = null;
		}
	}
}
