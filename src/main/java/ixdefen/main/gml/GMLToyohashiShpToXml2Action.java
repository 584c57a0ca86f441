/*
 * Converts a folder of shapefiles into GML-style XML files, one output file per recognised
 * shapefile, with an XSD deciding which elements each feature gets. actionPerformed checks the
 * license, shows the dialog and validates both folders; spawn then hands the work to a new thread,
 * where process00 manages the cursor, progress monitor and report, and process01 through process07
 * walk folder, file, record and element in turn. The dialog remains the source of the XSD path,
 * dataset header strings, title, description and coordinate system number for the whole run, and
 * countElement is state reset per shapefile and incremented per record. readNameTableCsv and
 * DataSet hold an optional tag-to-field table, but process02 passes a null table, so tag names
 * serve as field names.
 */
package ixdefen.main.gml;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.xsd.XSDData;
import ixdefen.file.xsd.XSDUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.StringUtil;

import org.w3c.dom.Element;

//****************************************************************
//	shpからxmlへ変換アクション
//****************************************************************

public class GMLToyohashiShpToXml2Action extends MeasurableAction
{

	//****************************************************************
	//	メンバー変数
	//****************************************************************

	// メンバー変数

		private static final String				MENU_NAME					= "シェープファイルからGMLへ変換"								;
		/**
		 * Charset for the output writer chain in process03; it has to agree with the encoding
		 * named in the XML declaration that process04 prints, or readers would decode the
		 * non-ASCII attribute text wrongly.
		 */
		private static final String				ENCODING_SHIFT_JIS			= "Shift_JIS"													;
		private static final String				FEATURE_NAME_POST_TYPE 		= "Type"														;
		/**
		 * Shapefile base names accepted for conversion. process03 compares the file's body name
		 * against each entry with an exact, case-sensitive match, and the position of the match
		 * becomes featureIndex. A file whose name is not listed is reported and skipped, so a new
		 * feature kind must be added here and also given a matching complexType in the XSD.
		 */
		private static final String[]			FEATURE_NAME			=
		{
			/* 00 */	"BdLGutter"																		,
			/* 01 */	"BridgeFactor"																	,
			/* 02 */	"BridgeName"																	,
			/* 03 */	"BrigdeName"																	,
			/* 04 */	"BrigdePoint"																	,
			/* 05 */	"CConcreteBlkRd"																,
			/* 06 */	"Curvature"																		,
			/* 07 */	"EndPoint"																		,
			/* 08 */	"FirstGradeEndPoint"															,
			/* 09 */	"FirstGradeName"																,
			/* 10 */	"FirstGradeRoute"																,
			/* 11 */	"FirstGradeStartPoint"															,
			/* 12 */	"GutterName"																	,
			/* 13 */	"LaneWidth"																		,
			/* 14 */	"LeaderLineOfBridge"															,
			/* 15 */	"LeaderLineOfCurvature"															,
			/* 16 */	"LeaderLineOfLailroadCrossing"													,
			/* 17 */	"LeaderLineOfLanewidth"															,
			/* 18 */	"LeaderLineOfSlope"																,
			/* 19 */	"MargRdInScale"																	,
			/* 20 */	"MargSidewalk"																	,
			/* 21 */	"NonCommencingServicesOfFirstGradeRoute"										,
			/* 22 */	"NonCommencingServicesOfSecondGradeRoute"										,
			/* 23 */	"NonCommencingServicesSecondGradeRoute"											,
			/* 24 */	"NonopBdUGutter"																,
			/* 25 */	"OlDividerStrip"																,
			/* 26 */	"OpBdUGutter"																	,
			/* 27 */	"OtherGradeEndPoint"															,
			/* 28 */	"OtherGradeName"																,
			/* 29 */	"OtherGradeRoute"																,
			/* 30 */	"OtherGradeStartPoint"															,
			/* 31 */	"PavementClass"																	,
			/* 32 */	"PavementLine"																	,
			/* 33 */	"ProtectiveFence"																,
			/* 34 */	"ProtectiveFenceName"															,
			/* 35 */	"RailroadCrossingFactor"														,
			/* 36 */	"RailroadCrossingName"															,
			/* 37 */	"RailroadCrossingPoint"															,
			/* 38 */	"RdName"																		,
			/* 39 */	"RdWidth"																		,
			/* 40 */	"SecondGradeEndPoint"															,
			/* 41 */	"SecondGradeName"																,
			/* 42 */	"SecondGradeRoute"																,
			/* 43 */	"SecondGradeStartPoint"															,
			/* 44 */	"Section"																		,
			/* 45 */	"SectionCenterline"																,
			/* 46 */	"SectionLine"																	,
			/* 47 */	"SectionNumber"																	,
			/* 48 */	"Slope"																			,
			/* 49 */	"StartPoint"																	,
			/* 50 */	"StreetInletBd"																	,
			/* 51 */	"TreeInletBd"																	,
			/* 52 */	"TunnelName"																	,
			/* 53 */	"TunnelPoint"																	,
			/* 54 */	"UndergroundBdGutter"															,
			/* 55 */	"Expressway"																	,
			/* 56 */	"NationalRoad"																	,
			/* 57 */	"PrefecturalRroad"																,
			/* 58 */	"FarmRoad"																		,
			/* 59 */	"ForestRoad"																	,
			/* 60 */	"PositionDesignationRoad"														,
		};

		// FEATURE_NAMEの添字定義
		private static final int				FEATURE_TYPE_00_BdLGutter										= 0	;
		private static final int				FEATURE_TYPE_01_BridgeFactor									= 1	;
		private static final int				FEATURE_TYPE_02_BridgeName										= 2	;
		private static final int				FEATURE_TYPE_03_BrigdeName										= 3	;
		private static final int				FEATURE_TYPE_04_BrigdePoint										= 4	;
		private static final int				FEATURE_TYPE_05_CConcreteBlkRd									= 5	;
		private static final int				FEATURE_TYPE_06_Curvature										= 5	;
		private static final int				FEATURE_TYPE_07_EndPoint										= 7	;
		private static final int				FEATURE_TYPE_08_FirstGradeEndPoint								= 8	;
		private static final int				FEATURE_TYPE_09_FirstGradeName									= 9	;
		private static final int				FEATURE_TYPE_10_FirstGradeRoute									= 10;
		private static final int				FEATURE_TYPE_11_FirstGradeStartPoint							= 11;
		private static final int				FEATURE_TYPE_12_GutterName										= 12;
		private static final int				FEATURE_TYPE_13_LaneWidth										= 13;
		private static final int				FEATURE_TYPE_14_LeaderLineOfBridge								= 14;
		private static final int				FEATURE_TYPE_15_LeaderLineOfCurvature							= 15;
		private static final int				FEATURE_TYPE_16_LeaderLineOfLailroadCrossing					= 16;
		private static final int				FEATURE_TYPE_17_LeaderLineOfLanewidth							= 17;
		private static final int				FEATURE_TYPE_18_LeaderLineOfSlope								= 18;
		private static final int				FEATURE_TYPE_19_MargRdInScale									= 19;
		private static final int				FEATURE_TYPE_20_MargSidewalk									= 20;
		private static final int				FEATURE_TYPE_21_NonCommencingServicesOfFirstGradeRoute			= 21;
		private static final int				FEATURE_TYPE_22_NonCommencingServicesOfSecondGradeRoute			= 22;
		private static final int				FEATURE_TYPE_23_NonCommencingServicesSecondGradeRoute			= 23;
		private static final int				FEATURE_TYPE_24_NonopBdUGutter									= 24;
		private static final int				FEATURE_TYPE_25_OlDividerStrip									= 25;
		private static final int				FEATURE_TYPE_26_OpBdUGutter										= 26;
		private static final int				FEATURE_TYPE_27_OtherGradeEndPoint								= 27;
		private static final int				FEATURE_TYPE_28_OtherGradeName									= 28;
		private static final int				FEATURE_TYPE_29_OtherGradeRoute									= 29;
		private static final int				FEATURE_TYPE_30_OtherGradeStartPoint							= 30;
		private static final int				FEATURE_TYPE_31_PavementClass									= 31;
		private static final int				FEATURE_TYPE_32_PavementLine									= 32;
		private static final int				FEATURE_TYPE_33_ProtectiveFence									= 33;
		private static final int				FEATURE_TYPE_34_ProtectiveFenceName								= 34;
		private static final int				FEATURE_TYPE_35_RailroadCrossingFactor							= 35;
		private static final int				FEATURE_TYPE_36_RailroadCrossingName							= 36;
		private static final int				FEATURE_TYPE_37_RailroadCrossingPoint							= 37;
		private static final int				FEATURE_TYPE_38_RdName											= 38;
		private static final int				FEATURE_TYPE_39_RdWidth											= 39;
		private static final int				FEATURE_TYPE_40_SecondGradeEndPoint								= 40;
		private static final int				FEATURE_TYPE_41_SecondGradeName									= 41;
		private static final int				FEATURE_TYPE_42_SecondGradeRoute								= 42;
		private static final int				FEATURE_TYPE_43_SecondGradeStartPoint							= 43;
		private static final int				FEATURE_TYPE_44_Section											= 44;
		private static final int				FEATURE_TYPE_45_SectionCenterline								= 45;
		private static final int				FEATURE_TYPE_46_SectionLine										= 46;
		private static final int				FEATURE_TYPE_47_SectionNumber									= 47;
		private static final int				FEATURE_TYPE_48_Slope											= 48;
		private static final int				FEATURE_TYPE_49_StartPoint										= 49;
		private static final int				FEATURE_TYPE_50_StreetInletBd									= 50;
		private static final int				FEATURE_TYPE_51_TreeInletBd										= 51;
		private static final int				FEATURE_TYPE_52_TunnelName										= 52;
		private static final int				FEATURE_TYPE_53_TunnelPoint										= 53;
		private static final int				FEATURE_TYPE_54_UndergroundBdGutter								= 54;

		private static final int				FEATURE_TYPE_00_prefecturalBoundary								= 0 ;
		private static final int				FEATURE_TYPE_01_municipalBoundary								= 1 ;
		private static final int				FEATURE_TYPE_02_boundaryOfMajorSectionAndBlock					= 2 ;
		private static final int				FEATURE_TYPE_03_parcelBoundary									= 3 ;
		private static final int				FEATURE_TYPE_04_residentsAssociation							= 4 ;
		private static final int				FEATURE_TYPE_05_schoolArea										= 5 ;
		private static final int				FEATURE_TYPE_06_river											= 6 ;
		private static final int				FEATURE_TYPE_07_lakeAndPond										= 7 ;
		private static final int				FEATURE_TYPE_08_coastline										= 8 ;
		private static final int				FEATURE_TYPE_09_road											= 9 ;
		private static final int				FEATURE_TYPE_10_footpath										= 10;
		private static final int				FEATURE_TYPE_11_separatingBand									= 11;
		private static final int				FEATURE_TYPE_12_railroad										= 12;
		private static final int				FEATURE_TYPE_13_slope											= 13;
		private static final int				FEATURE_TYPE_14_covering										= 14;
		private static final int				FEATURE_TYPE_15_building										= 15;
		private static final int				FEATURE_TYPE_16_cityPlanningDivisionDataType					= 16;
		private static final int				FEATURE_TYPE_17_propertyTaxDivisionDataType						= 17;
		private static final int				FEATURE_TYPE_18_contourLine										= 18;
		private static final int				FEATURE_TYPE_19_spotElevation									= 19;
		private static final int				FEATURE_TYPE_20_aerialPhotograph								= 20;
		private static final int				FEATURE_TYPE_21_addressGazetteer								= 21;
		private static final int				FEATURE_TYPE_22_address											= 22;


	// 多重管理する変数

		// 親

		private AppMediator						appMediator													;
		/**
		 * Created on first use and kept for later invocations, so later runs re-initialise it
		 * instead of rebuilding it. The worker thread reads the XSD path, header strings, title,
		 * description and system number from it while converting.
		 */
		private GMLToyohashiShpToXml2Dialog		gmlToyohashiShpToXml2Dialog									;

		// ワーク

		private int								countElement												;




	//****************************************************************
	//	コンストラクタ
	//****************************************************************


	//--------------------------------
	//	１．コンストラクタ
	//--------------------------------

	public GMLToyohashiShpToXml2Action( AppMediator appMediator )
	{
		// The ellipsis is only part of the action label; MENU_NAME alone is used as the dialog
		// title and in report messages.
		super( MENU_NAME + "..." );
		this.appMediator = appMediator;
	}



	//****************************************************************
	//	actionPerformed
	//****************************************************************

	//--------------------------------
	//	１．実行 (トップ)
	//--------------------------------

	public void actionPerformed( ActionEvent  ae )
	{
		// The command runs when AppOpt reports key type 5 together with the OptOpt.optionHokkaiJp
		// option, or when AppOpt.isLicenseOK holds; otherwise only the warning in the else branch
		// is shown.
		if	(	(	AppOpt.getOptKeyType() == 5	&&
					OptOpt.optionHokkaiJp()	)	||
				AppOpt.isLicenseOK()									)
		{
			// Measurement state is prepared here, on the event thread, before the worker that
			// later sets measureProcessDone is started.
			super.measureInitialize();

			LandFrame			landFrame					= appMediator.getLandFrame();

			// The first call builds, packs and centres the dialog over the main frame; later calls
			// only re-initialise it and keep its size and position.
			if	( gmlToyohashiShpToXml2Dialog == null )
			{
				gmlToyohashiShpToXml2Dialog = new GMLToyohashiShpToXml2Dialog( MENU_NAME, appMediator );

				gmlToyohashiShpToXml2Dialog.initialize();
				gmlToyohashiShpToXml2Dialog.pack();
				gmlToyohashiShpToXml2Dialog.setLocationToCenter( landFrame );
			}
			else
			{
				gmlToyohashiShpToXml2Dialog.initialize();
			}

			// isOK is read right after show returns; any result other than OK ends the command
			// without touching the report or starting a worker.
			gmlToyohashiShpToXml2Dialog.show();
			if	( gmlToyohashiShpToXml2Dialog.isOK() == false )
			{
				return;
			}

			appMediator.popReportPanel();
			appMediator.messageToStatusbar( null );

			// Validation runs in a fixed order: shapefile folder text, existence, directory,
			// non-empty listing, then output folder text, existence and directory. The first
			// failure shows a warning and returns, so no thread is started on bad input.
			String			openShp		= gmlToyohashiShpToXml2Dialog.getOpenShp()	;
			if	( openShp == null ||
				  openShp.length() == 0 )
			{
				appMediator.showWarningDialog( "シェープファイルフォルダが指定されていません" );
				return;
			}
			File			folderShp	= new File( openShp )						;

			if	( !folderShp.exists() )
			{
				appMediator.showWarningDialog( "フォルダ[" + folderShp + "]がありません" );
				return;
			}

			if	( !folderShp.isDirectory() )
			{
				appMediator.showWarningDialog( "フォルダ[" + folderShp + "]はフォルダではありません" );
				return;
			}

			// listFiles returns null when the folder can't be listed and an empty array when it
			// has no entries, and both stop here. Any file counts, so a folder without .shp files
			// passes this check and simply produces no output later.
			File[]			shpFiles	= folderShp.listFiles()						;
			if	( shpFiles == null ||
				  shpFiles.length == 0 )
			{
				appMediator.showWarningDialog( "フォルダ[" + folderShp + "]にファイルがありません" );
				return;
			}

			String			saveXml		= gmlToyohashiShpToXml2Dialog.getSaveXml()	;
			if	( saveXml == null ||
				  saveXml.length() == 0 )
			{
				appMediator.showWarningDialog( "XMLフォルダが指定されていません" );
				return;
			}
			// The output folder must already exist; nothing here creates it.
			File			folderXml	= new File( saveXml )						;

			if	( !folderXml.exists() )
			{
				appMediator.showWarningDialog( "フォルダ[" + saveXml + "]がありません" );
				return;
			}

			if	( !folderXml.isDirectory() )
			{
				appMediator.showWarningDialog( "フォルダ[" + saveXml + "]はフォルダではありません" );
				return;
			}

			// Everything after validation runs off the event thread, and actionPerformed returns
			// at once.
			spawn( folderShp, folderXml );
		}
		else
		{
			appMediator.showWarningDialog( MENU_NAME, "ライセンスが設定されていないので使えません" );
		}
	}




	//****************************************************************
	//	spawn
	//****************************************************************


	//--------------------------------
	//	１．スポーン
	//--------------------------------

	private void spawn( final File folderShp, final File folderXml )
	{
		// The anonymous Runnable captures the final folder parameters; each invocation starts its
		// own thread running process00.
		Runnable			r				=
			new Runnable()
			{
				public void run() { process00( folderShp, folderXml ); }
			};

		(new Thread( r )).start();
	}




	//****************************************************************
	//	process00
	//	実行 (スレッド側)
	//****************************************************************


	//--------------------------------
	//	０．処理
	//--------------------------------

	private void process00( File folderShp, File folderXml )
	{
		// The start is announced in both the report and the status bar before the wait cursor is
		// set.
		LandReport			landReport	= appMediator.getLandReport()	;
		landReport.report( LandReport.REPORT_03_NOTIFICATION, MENU_NAME + "開始..." );
		appMediator.getLandStatusBar().message( MENU_NAME + "開始..." );

		LandFrame			landFrame	= appMediator.getLandFrame()	;
		// The old cursor is saved so that the finally block can restore it whatever the outcome.
		Cursor				oldCursor	= landFrame.getCursor()			;
		landFrame.setCursor( new Cursor( Cursor.WAIT_CURSOR ) )			;

		try
		{
			// 実行モニター開始
			(new MonitorMulti( this, MENU_NAME )).spawn( appMediator.getLandFrame() );

			// process01 runs while the monitor watches this action; the monitor is told to stop
			// only through measureProcessDone in the finally block.
			process01( folderShp, folderXml );
		}
		catch	( OutOfMemoryError  e )
		{
			// On memory exhaustion the run is abandoned: a collection is requested, then a warning
			// and a separator line go to the report and a dialog is shown. The finally block still
			// restores the cursor and ends the monitor.
			System.gc();
			landReport.report( LandReport.REPORT_04_WARNING, "メモリ不足で処理を中断しました" );
			landReport.report( LandReport.REPORT_02_HORIZONTAL_LINE, null );
			appMediator.showWarningDialog( "メモリ不足で処理を中断しました" );
			return;
		}
		catch	( Exception  ex )
		{
			// Other exceptions are only printed to standard error; the report gets no warning,
			// only the closing notification from finally.
			ex.printStackTrace();
			return;
		}
		finally
		{
			// Runs on every exit path, including the returns in the catch blocks, so the cursor,
			// the closing report line and the monitor flag are settled in each case.
			landFrame.setCursor( oldCursor );
			landReport.report( LandReport.REPORT_03_NOTIFICATION, MENU_NAME + "終了" );
			appMediator.showReportLastRow();

			// 実行モニター終了
			measureProcessDone = true;
		}
	}




	//****************************************************************
	//	process01
	//	実行 (スレッド側)
	//****************************************************************


	//--------------------------------
	//	０．処理
	//--------------------------------

	private void process01( File folderShp, File folderXml )
	{
		// Performance is created before the conversion and reported after it, so its figures cover
		// the whole folder.
		Performance			performance					= new Performance()									;
		LandReport			landReport					= appMediator.getLandReport()						;

		// The same CheckInfo is passed down through process02 to process07 and then handed to the
		// mediator as this run's first check list.
		CheckInfo			checkInfo					= new CheckInfo( 1000 )								;
		process02( folderShp, folderXml, checkInfo );

		// measureCanceled is looked at only after process02 returns, so a cancel is reported once,
		// at the end.
		if	( measureCanceled )
		{
			appMediator.showWarningDialog( MENU_NAME, "処理を途中でキャンセルしました" );
			landReport.report( LandReport.REPORT_04_WARNING, "処理を途中でキャンセルしました" );
		}

		// Clears the second check list and publishes this run's list as the first; the coordinate
		// list panel is brought up only when the list has entries.
		appMediator.setCheckInfoChecked2( null )								;
		appMediator.setCheckInfoChecked1( checkInfo, MENU_NAME )				;

		if	( checkInfo.size() > 0 )
		{
			appMediator.popCoordListPanelChecked1()								;
		}

		performance.report( landReport )										;
	}




	//****************************************************************
	//	process02
	//****************************************************************


	//--------------------------------
	//	０．処理
	//--------------------------------

	private void process02( File folderShp, File folderXml, CheckInfo checkInfo )
	{
		LandReport			landReport	= appMediator.getLandReport()		;

		// 定義データ（属性対応表）は使わない
		HashMap				nameTableSet	= null								;

		// xsd読み込み
		File				fileXsd		= new File( gmlToyohashiShpToXml2Dialog.getOpenXsd() );
		// A missing XSD stops the whole run before any shapefile is read, because each feature's
		// element list comes from it.
		if	( !fileXsd.exists() )
		{
			appMediator.showWarningDialog
				( fileXsd.getAbsolutePath() + "がありません" );
			return;
		}

		XSDData				xsdData		= new XSDData()							;
		// The parsed document is shared by all shapefiles in the folder; process03 looks up each
		// feature's complexType in it.
		xsdData.initialize( fileXsd.getParentFile(), fileXsd, null, null, landReport, 0 );

		// The folder is listed again here on the worker thread; a null listing is warned about,
		// while an empty one just means the loop does not run.
		File[]				fileShps		= folderShp.listFiles()					;
		if	( fileShps == null )
		{
			appMediator.showWarningDialog
				( "フォルダ[" + folderShp.getAbsolutePath() + "]にファイルがありません" );
			return;
		}

		for	( int i = 0; i < fileShps.length; ++ i )
		{
			// Only names with a shp extension are converted and other files in the folder are
			// skipped. listFiles promises no particular order, so the order of report lines
			// follows the listing.
			if	( StringUtil.isSameExtension( fileShps[ i ].getName(), "shp" ) )
			{
				process03( fileShps[ i ], xsdData, nameTableSet, folderXml, checkInfo )	;
				appMediator.showReportLastRow()											;
			}
		}
	}




	//****************************************************************
	//	process03
	//****************************************************************


	//--------------------------------
	//	０．処理
	//--------------------------------

	private void process03( File fileShp, XSDData xsdData, HashMap nameTableSet, File folderXml, CheckInfo checkInfo )
	{
		LandReport			landReport		= appMediator.getLandReport()				;

		// The body name is the file name without its extension, e.g. Slope.shp gives Slope. The
		// same text names the XSD type, the feature elements and, in the plain case, the output
		// file.
		String				shpBodyName		= StringUtil.getBodyName( fileShp.getName() );

		int					featureIndex	= -1										;

		// Linear search with exact, case-sensitive comparison, so slope.shp would not match Slope.
		for	( int i = 0; i < FEATURE_NAME.length; ++ i )
		{
			if	( shpBodyName.compareTo( FEATURE_NAME[ i ] ) == 0 )
			{
				featureIndex	= i						;
				break									;
			}
		}

		if	( featureIndex == -1 )
		{
			landReport.report( LandReport.REPORT_04_WARNING,
								fileShp.getName() + "からの「" + shpBodyName
								+ "」は対象外です" );
			return	;
		}

		// With a mapping table, a feature missing from it is skipped. With the null table that
		// process02 passes, this block is bypassed and dataSets stays null.
		DataSet[]			dataSets		= null								;
		if	( nameTableSet != null )
		{
			dataSets	= (DataSet[])nameTableSet.get( shpBodyName )			;

			if	( dataSets == null )
			{
				landReport.report( LandReport.REPORT_04_WARNING,
									"「豊橋市共用空間GMLとシェープファイルの対応.csv」に「"
									+ shpBodyName + "」が定義されていません" )	;
				return	;
			}
		}

		// The complexType is found by its name attribute, the body name plus Type, e.g. SlopeType;
		// its child element names decide what process06 writes for each record.
		Element				elementTop		= xsdData.getDocumentElement()						;
		Element				elementComplex	= XSDUtil.searchElementByAttribute
										( elementTop, "complexType", "name", shpBodyName + "Type" )		;
		if	( elementComplex == null )
		{
			landReport.report( LandReport.REPORT_04_WARNING,
								"xsdファイルに「" + shpBodyName + "Typeが見つかりません" )		;
			return	;
		}

		// A failed read returns null here; the failure is reported and process02 still goes on to
		// the next shapefile.
		SHPData				shpData			= SHPReadAction.readShpFile( fileShp, appMediator )	;
		if	( shpData == null )
		{
			landReport.report( LandReport.REPORT_04_WARNING,
								fileShp.getAbsolutePath() + "が読み込めません" )				;
			return	;
		}

		// A null record array is treated like an empty file: nothing is written, and no XML file
		// is created for it because the stream is opened only further down.
		SHPRecord[]			shpRecords		= shpData.getRecordArrayAlive()						;
		if	( shpRecords == null )
		{
			landReport.report( LandReport.REPORT_04_WARNING,
								fileShp.getAbsolutePath() + "にはレコードがありません" )		;
			return	;
		}

		appMediator.showReportLastRow();
		String				shpFileName		= fileShp.getName()										;
		// Output name: the text before the first underscore when the underscore isn't the first
		// character, otherwise the body name, each with .xml appended; e.g. A_B.shp would give
		// A.xml and Slope.shp gives Slope.xml.
		int 				index			= shpFileName.indexOf("_");
		String				xmlFileName;

		if( index > 0 ) {
			xmlFileName = shpFileName.substring( 0, index ) + ".xml";
		} else {
			xmlFileName = StringUtil.getBodyName( shpFileName ) + ".xml";
		}

		// FileOutputStream creates or truncates the file, so an existing file of the same name in
		// the output folder is replaced.
		File				fileXml			= new File( folderXml, xmlFileName )				;

		// Reset per shapefile so that the count in the success message covers only this file's
		// records.
		countElement	= 0																			;

		try
		{
			// Bytes flow from PrintWriter through OutputStreamWriter (Shift_JIS) and
			// DataOutputStream into FileOutputStream; the encoding must match the declaration
			// process04 prints first.
			FileOutputStream	fos			= new FileOutputStream( fileXml )						;
			DataOutputStream	dos			= new DataOutputStream( fos )							;
			OutputStreamWriter	osw			= new OutputStreamWriter( dos, ENCODING_SHIFT_JIS )		;
			PrintWriter			printWriter	= new PrintWriter( osw )								;

			process04( featureIndex, shpBodyName, shpRecords, elementComplex, nameTableSet, dataSets, printWriter, checkInfo );

			// Closing the PrintWriter flushes and closes the whole chain down to the file stream.
			printWriter.close()																			;

			landReport.report
			(
				LandReport.REPORT_05_SUCCESS,
				fileXml.getAbsolutePath() + " 保存しました"
				+ " 地物の数=" + countElement
			)																							;
		}
		catch	( FileNotFoundException  e )
		{
			// FileOutputStream throws this when the target can't be created or opened, for example
			// in a read-only folder; the record loop has not run in that case.
			landReport.report
			(
				LandReport.REPORT_04_WARNING,
				"ファイル" + fileXml.getAbsolutePath() + "を開くことができません"
			)																							;
		}
		catch	( IOException  e )
		{
			// This IOException also covers the UnsupportedEncodingException that the
			// OutputStreamWriter constructor throws for an unknown charset name.
			landReport.report
			(
				LandReport.REPORT_04_WARNING,
				"ファイル" + fileXml.getAbsolutePath() + "の書き出しで何らかの問題が発生しました"
			)																							;
		}
		appMediator.showReportLastRow();
	}




	//****************************************************************
	//	process04
	//****************************************************************


	//--------------------------------
	//	０．処理
	//--------------------------------

	private void process04
	(
		int					featureIndex,
		String				shpBodyName,
		SHPRecord[]			shpRecords,
		Element				elementComplex,
		HashMap				nameTableSet,
		DataSet[]			dataSets,
		PrintWriter			printWriter,
		CheckInfo			checkInfo
	)
	{
		// The declaration and root element come first, then one feature element per record, then
		// the closing tag; process05 and the methods below only append inside this root.
		printWriter.println( "<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>" )			;


		// Each non-null dialog string is printed as it stands on its own indented line inside the
		// Dataset start tag, so each must already be valid attribute text; the gml:id line then
		// closes the tag.
		String[]			strings			= gmlToyohashiShpToXml2Dialog.getDataSetString()					;
		printWriter.println( "<Dataset" )																;

		for	( int i = 0; i < strings.length; ++ i )
		{
			if	( strings[ i ] != null &&
				  strings.length > 0 )
			{
				printWriter.println( "\t" + strings[ i ] )												;
			}
		}

		printWriter.println( "\tgml:id=\"Dataset1\">" )                								;

		// Description and title are inserted verbatim, unlike record attributes, which go through
		// escapeXml.
		String				description		= gmlToyohashiShpToXml2Dialog.getGmlDescription()					;
		String				gmlName			= gmlToyohashiShpToXml2Dialog.getGmlTitle()							;

		printWriter.println( "\t<gml:description>" + description + "</gml:description>" )				;
		printWriter.println( "\t<gml:name>" + gmlName + "</gml:name>" )									;

		// Records are written in array order, and each one adds one feature element through
		// process05.
		for	( int i = 0; i < shpRecords.length; ++ i )
		{
			process05
			(
				featureIndex, shpBodyName, shpRecords[ i ], elementComplex, nameTableSet, dataSets, printWriter, checkInfo
			)																						;
		}

		printWriter.println( "</Dataset>" )															;
	}



	//****************************************************************
	//	process05
	//****************************************************************


	//--------------------------------
	//	０．処理
	//--------------------------------

	private void process05
	(
		int					featureIndex,
		String				shpBodyName,
		SHPRecord			shpRecord,
		Element				elementComplex,
		HashMap				nameTableSet,
		DataSet[]			dataSets,
		PrintWriter			printWriter,
		CheckInfo			checkInfo
	)
	{
		// The record number becomes the feature gml:id, e.g. record 12 of Slope.shp gives <Slope
		// gml:id="12">. Geometry ids built from the same number carry a part suffix and -g, such
		// as 12_1-g, so they differ from it.
		String				id				= "" + shpRecord.getRecordNumber()										;

		printWriter.println( "\t<" + shpBodyName + " gml:id=\"" + id + "\">" )									;

		process06( featureIndex, shpBodyName, shpRecord, elementComplex, nameTableSet, dataSets, printWriter, checkInfo )	;

		printWriter.println( "\t</" + shpBodyName + ">" )															;
	}



	//****************************************************************
	//	process06
	//****************************************************************


	//--------------------------------
	//	０．処理
	//--------------------------------

	private void process06
	(
		int					featureIndex,
		String				shpBodyName,
		SHPRecord			shpRecord,
		Element				elementComplex,
		HashMap				nameTableSet,
		DataSet[]			dataSets,
		PrintWriter			printWriter,
		CheckInfo			checkInfo
	)
	{
		// Built once per record from the dialog's system number, padded by Fmt.fmtZero to width 2,
		// e.g. 9 gives fguuid:jgd2011.pl09; each geometry element of the record carries it.
		String				srsName			=
			"fguuid:jgd2011.pl" + Fmt.fmtZero( gmlToyohashiShpToXml2Dialog.getSystemNumber(), 2 )												;

		// Children are written in this fixed order, position, location, bounds, then SLINKID,
		// rosen, kukan, text, kyoryo, fumikiri, tonneru and kanriban, whatever order the XSD
		// declares them in. Each geometry method checks the shape type itself, so a type that
		// lists several geometry elements still gets only the one matching the file.
		if	( XSDUtil.searchElementByAttribute
			(
				elementComplex, "element", "name", "position"
			) != null )
		{
			process07_point
			(
				featureIndex, shpBodyName, "position", srsName, shpRecord, nameTableSet, printWriter, checkInfo
			)																								;
		}

		if	( XSDUtil.searchElementByAttribute
			(
				elementComplex, "element", "name", "location"
			) != null )
		{
			process07_curve
			(
				featureIndex, shpBodyName, "location", srsName, shpRecord, nameTableSet, printWriter, checkInfo
			)																								;
		}

		if	( XSDUtil.searchElementByAttribute
			(
				elementComplex, "element", "name", "bounds"
			) != null )
		{
			process07_surface
			(
				featureIndex, shpBodyName, "bounds", srsName, shpRecord, nameTableSet, printWriter, checkInfo
			)																								;
		}

		// Attribute elements use the same lookup; an element name that the XSD declares but that
		// is not in this list is never written.
		if	( XSDUtil.searchElementByAttribute
			(
				elementComplex, "element", "name", "SLINKID"
			) != null )
		{
			process07_attr_1
			(
				featureIndex, shpBodyName, "SLINKID", shpRecord, nameTableSet, dataSets, printWriter, checkInfo
			)																								;
		}

		if	( XSDUtil.searchElementByAttribute
			(
				elementComplex, "element", "name", "rosen"
			) != null )
		{
			process07_attr_1
			(
				featureIndex, shpBodyName, "rosen", shpRecord, nameTableSet, dataSets, printWriter, checkInfo
			)																								;
		}

		if	( XSDUtil.searchElementByAttribute
			(
				elementComplex, "element", "name", "kukan"
			) != null )
		{
			process07_attr_1
			(
				featureIndex, shpBodyName, "kukan", shpRecord, nameTableSet, dataSets, printWriter, checkInfo
			)																								;
		}

		if	( XSDUtil.searchElementByAttribute
			(
				elementComplex, "element", "name", "text"
			) != null )
		{
			process07_attr_1
			(
				featureIndex, shpBodyName, "text", shpRecord, nameTableSet, dataSets, printWriter, checkInfo
			)																								;
		}

		if	( XSDUtil.searchElementByAttribute
			(
				elementComplex, "element", "name", "kyoryo"
			) != null )
		{
			process07_attr_1
			(
				featureIndex, shpBodyName, "kyoryo", shpRecord, nameTableSet, dataSets, printWriter, checkInfo
			)																								;
		}

		if	( XSDUtil.searchElementByAttribute
			(
				elementComplex, "element", "name", "fumikiri"
			) != null )
		{
			process07_attr_1
			(
				featureIndex, shpBodyName, "fumikiri", shpRecord, nameTableSet, dataSets, printWriter, checkInfo
			)																								;
		}

		if	( XSDUtil.searchElementByAttribute
			(
				elementComplex, "element", "name", "tonneru"
			) != null )
		{
			process07_attr_1
			(
				featureIndex, shpBodyName, "tonneru", shpRecord, nameTableSet, dataSets, printWriter, checkInfo
			)																								;
		}

		if	( XSDUtil.searchElementByAttribute
			(
				elementComplex, "element", "name", "kanriban"
			) != null )
		{
			process07_attr_1
			(
				featureIndex, shpBodyName, "kanriban", shpRecord, nameTableSet, dataSets, printWriter, checkInfo
			)																								;
		}

		// Counted once per record, whether or not any child element was written.
		++	countElement																				;
	}



	//****************************************************************
	//	process07_attr_1
	//****************************************************************


	//--------------------------------
	//	０．処理
	//--------------------------------

	private void process07_attr_1
	(
		int					featureIndex,
		String				shpBodyName,
		String				xmlTagName,
		SHPRecord			shpRecord,
		HashMap				nameTableSet,
		DataSet[]			dataSets,
		PrintWriter			printWriter,
		CheckInfo			checkInfo
	)
	{

		// Resolves the DBF field for the tag: the matching DataSet's fieldName when a mapping
		// table is given, otherwise the tag itself, e.g. tag rosen reads field rosen.
		String				attributeTag	= null						;
		if	( dataSets != null )
		{
			for	( int i = 0; i < dataSets.length; ++ i )
			{
				if	( dataSets[ i ].tagName.compareTo( xmlTagName ) == 0 )
				{
					attributeTag	= dataSets[ i ].fieldName	;
					break										;
				}
			}
		}
		else
		{
			attributeTag = xmlTagName							;
		}

		// A missing field writes nothing and only leaves a debug line through Chk.wrt; the feature
		// element is still written around the other children.
		if	( !shpRecord.hasFieldName( attributeTag ) )
		{
			Chk.wrt( "GMLToyahashiShpToXmlAction:process07_attr_1 no field for tag name [" + xmlTagName + "]" )	;
			return															;
		}

		String				attribute		= shpRecord.getAttributeString( attributeTag )		;
		// A null or empty value produces no element at all, not an empty one.
		if	( attribute != null && attribute.length() != 0 )
		{
			if	( xmlTagName != null && xmlTagName.length() != 0		)
			{
				// The value is escaped, e.g. A&B becomes A&amp;B, while the tag name is written as
				// given.
				printWriter.println( "\t\t<" + xmlTagName + ">" + escapeXml( attribute ) + "</" + xmlTagName + ">" )		;
			}
			else
			{
				Chk.wrt( "GMLToyahashiShpToXmlAction:process07_attr_1 no tagName for [" + attributeTag + "]" )	;
			}
		}
	}



	//****************************************************************
	//	process07_attr_2
	//****************************************************************


	//--------------------------------
	//	０．処理
	//--------------------------------

	private void process07_attr_2
	(
		int					featureIndex,
		String				shpBodyName,
		String				xmlTagName,
		SHPRecord			shpRecord,
		HashMap				nameTableSet,
		DataSet[]			dataSets,
		PrintWriter			printWriter,
		CheckInfo			checkInfo
	)
	{

		// Writes a nested group in which each DataSet whose tagName starts with xmlTagName becomes
		// a child; without a mapping table there is nothing to group, so it returns.
		if	( dataSets == null )
		{
			Chk.wrt( "GMLToToyohashiShpToXml2Action::process07_attr_2 null dataSet ---> return" );
			return ;
		}

		// The first pass only checks whether any grouped field has a value, so the wrapper element
		// is not written when every value is blank.
		boolean				found	= false												;
		for	( int i = 0; i < dataSets.length; ++ i )
		{
			if	( dataSets[ i ].tagName.indexOf( xmlTagName ) == 0 )
			{
				String		fieldName	= dataSets[ i ].fieldName						;
				String		attribute	= shpRecord.getAttributeString( fieldName )		;

				if	( attribute != null && attribute.length() > 0 )
				{
					found = true;
					break;
				}
			}
		}

		if	( !found )
		{
			return	;
		}

		printWriter.println( "\t\t<" + xmlTagName + ">" ) ;

		for	( int i = 0; i < dataSets.length; ++ i )
		{
			if	( dataSets[ i ].tagName.indexOf( xmlTagName ) == 0 )
			{
				String		fieldName	= dataSets[ i ].fieldName										;
				String		attribute	= shpRecord.getAttributeString( fieldName )						;

				if	( attribute == null || attribute.length() <= 0 )
				{
					continue																			;
				}

				// The child tag is the rest of tagName after the prefix and one separator
				// character; e.g. prefix kyoryo with tagName kyoryo.name gives pos 6 and substring
				// from 7, which is name.
				int			pos			= xmlTagName.length()											;
				int			leng		= dataSets[ i ].tagName.length()								;
				String		subTagName	= dataSets[ i ].tagName.substring( pos + 1, leng )				;

				printWriter.println( "\t\t\t<" + subTagName + ">" + escapeXml( attribute ) + "</" + subTagName + ">" )	;
			}
		}

		printWriter.println( "\t\t</" + xmlTagName + ">" )												;
	}



	//****************************************************************
	//	process07_curve								曲線 curve
	//****************************************************************
	//	1). 対応するxsdの要素名はlocation
	//****************************************************************


	//--------------------------------
	//	０．処理
	//--------------------------------

	private void process07_curve
	(
		int					featureIndex,
		String				shpBodyName,
		String				xmlTagName,
		String				srsName,
		SHPRecord			shpRecord,
		HashMap				nameTableSet,
		PrintWriter			printWriter,
		CheckInfo			checkInfo
	)
	{
		// ポリゴン以外なら何もしない
		if	( !shpRecord.getShpData().isPoly() )
		{
			Chk.wrt( "GMLToyahashiShpToXmlAction:process07_curve shape not poly" );
			return ;
		}

		// Each polyline part is written as its own location element holding one gml:Curve, so a
		// multi-part record produces repeated location elements.
		SHPPolyline[]		shpPolylines= shpRecord.getShpPolylineAlive()										;
		if	( shpPolylines == null ||
			  shpPolylines.length == 0	)
		{
			Chk.wrt( "GMLToyahashiShpToXmlAction:process07_curve null shpPolyline" )					;
			return ;
		}

		// ポリラインごとに座標列を出力

		for	( int i = 0; i < shpPolylines.length; ++ i )
		{
			// Coordinates are taken as the parallel X and Y arrays of the part's Polyline3d, with
			// size bounding the vertex loop.
			Polyline3d			polyline3d	= shpPolylines[ i ].createPolyline3d()						;
			int					size		= polyline3d.size()											;
			double[]			aryX		= polyline3d.getX()											;
			double[]			aryY		= polyline3d.getY()											;

			// Part ids count from 1, e.g. the second part of record 12 gives 12_2-g.
			String				id			= shpRecord.getRecordNumber() + "_" + ( i + 1 )	+ "-g"			;

			printWriter.println	( "\t\t<"		+ xmlTagName										+ ">" )						;

			printWriter.println	( "\t\t\t<gml:Curve"
									+ " gml:id=\""		+ id											+ "\""
									+ " srsName=\""		+ srsName										+ "\"" + ">" )				;

			printWriter.println	( "\t\t\t\t<gml:segments>" )															;
			printWriter.println	( "\t\t\t\t\t<gml:LineStringSegment>" )												;
			printWriter.println	( "\t\t\t\t\t<gml:posList>" )														;

			for	( int j = 0; j < size; ++ j )
			{
				// Each vertex goes on its own line with Y before X; Y goes through Fmt.fmt with 3
				// as its second argument, X through the one-argument form.
				printWriter.println	( "\t\t\t\t\t\t"						+ Fmt.fmt( aryY[ j ], 3 )
																			+ " " + Fmt.fmt( aryX[ j ] ) )	;
			}

			printWriter.println	( "\t\t\t\t\t</gml:posList>" )														;
			printWriter.println	( "\t\t\t\t\t</gml:LineStringSegment>" )												;
			printWriter.println	( "\t\t\t\t</gml:segments>" )														;
			printWriter.println	( "\t\t\t</gml:Curve>" )															;

			printWriter.println	( "\t\t</"		+ xmlTagName										+ ">" )						;
		}
	}



	//****************************************************************
	//	process07_surface							曲面 surface
	//****************************************************************
	//	1). 対応するxsdの要素名はbounds
	//****************************************************************


	//--------------------------------
	//	０．処理
	//--------------------------------

	private void process07_surface
	(
		int					featureIndex,
		String				shpBodyName,
		String				xmlTagName,
		String				srsName,
		SHPRecord			shpRecord,
		HashMap				nameTableSet,
		PrintWriter			printWriter,
		CheckInfo			checkInfo
	)
	{
		// ポリゴン以外なら何もしない
		if	( !shpRecord.getShpData().isPoly() )
		{
			Chk.wrt( "GMLToyahashiShpToXmlAction:process07_surface shape not poly" );
			return ;
		}

		// Unlike the curve case, all parts go into one bounds element, one gml:Surface and one
		// PolygonPatch, and each part becomes a ring inside that patch.
		SHPPolyline[]		shpPolylines	= shpRecord.getShpPolylineAlive()								;
		if	( shpPolylines == null ||
			  shpPolylines.length == 0	)
		{
			Chk.wrt( "GMLToyahashiShpToXmlAction:process07_surface null shpPolyline" );
			return ;
		}

		// The surface id has no part number, e.g. 12-g, while each ring's curve below uses 12_1-g,
		// 12_2-g and so on.
		String				id				= shpRecord.getRecordNumber() + "" + "-g"							;

		printWriter.println( "\t\t<" + xmlTagName + ">" )														;

		printWriter.println( "\t\t\t<gml:Surface"
							+ " gml:id=\"" + id + "\""
							+ " srsName=\"" + srsName + "\"" + ">" )										;

		printWriter.println( "\t\t\t\t<gml:patches>" )														;
		printWriter.println( "\t\t\t\t\t<gml:PolygonPatch>" )												;

		for	( int i = 0; i < shpPolylines.length; ++ i )
		{
			Polyline3d			polyline3d	= shpPolylines[ i ].createPolyline3d()						;

			// The reversal happens before both the area test and the output, so the coordinates
			// written are in reversed order too. Shapefile polygons store outer rings clockwise,
			// so reversing turns them counter-clockwise.
			polyline3d.reverse();

			int					size		= polyline3d.size()											;
			double[]			aryX		= polyline3d.getX()											;
			double[]			aryY		= polyline3d.getY()											;

			String				id2			= shpRecord.getRecordNumber() + "_" + ( i + 1 ) + "-g"			;

			// 反転後の面積が正なら外周、負なら内周
			boolean				outer		= ( Geom2d.getArea( size, aryX, aryY ) >= 0.0 )					;

			// Exterior or interior is decided per ring from the area sign alone, and the same flag
			// picks the closing tag further down, so the two tags of a ring always match.
			if	( outer )
			{
				printWriter.println( "\t\t\t\t\t\t<gml:exterior>" )											;
			}
			else
			{
				printWriter.println( "\t\t\t\t\t\t<gml:interior>" )											;
			}

			printWriter.println( "\t\t\t\t\t\t\t<gml:Ring>" )												;
			printWriter.println( "\t\t\t\t\t\t\t\t<gml:curveMember>" )										;

			printWriter.println( "\t\t\t\t\t\t\t\t\t<gml:Curve"
								+ " gml:id=\"" + id2 + "\""
								+ " srsName=\"" + srsName + "\"" + ">" )									;

			printWriter.println( "\t\t\t\t\t\t\t\t\t\t<gml:segments>" )											;
			printWriter.println( "\t\t\t\t\t\t\t\t\t\t\t<gml:LineStringSegment>" )								;
			printWriter.println( "\t\t\t\t\t\t\t\t\t\t\t\t<gml:posList>" )										;

			for	( int j = 0; j < size; ++ j )
			{

				// Same Y-before-X vertex format as in process07_curve.
				printWriter.println( "\t\t\t\t\t\t\t\t\t\t\t\t"
									+ Fmt.fmt( aryY[ j ], 3 )
									+ " "
									+ Fmt.fmt( aryX[ j ] ) )												;
			}

			printWriter.println( "\t\t\t\t\t\t\t\t\t\t\t\t</gml:posList>" )								;
			printWriter.println( "\t\t\t\t\t\t\t\t\t\t\t</gml:LineStringSegment>" )							;
			printWriter.println( "\t\t\t\t\t\t\t\t\t\t</gml:segments>" )										;
			printWriter.println( "\t\t\t\t\t\t\t\t\t</gml:Curve>" )											;

			printWriter.println( "\t\t\t\t\t\t\t\t</gml:curveMember>" )										;
			printWriter.println( "\t\t\t\t\t\t\t</gml:Ring>" )												;

			if	( outer )
			{
				printWriter.println( "\t\t\t\t\t\t</gml:exterior>" )										;
			}
			else
			{
				printWriter.println( "\t\t\t\t\t\t</gml:interior>" )										;
			}
		}

		printWriter.println( "\t\t\t\t\t</gml:PolygonPatch>" )												;
		printWriter.println( "\t\t\t\t</gml:patches>" )														;

		printWriter.println( "\t\t\t</gml:Surface>" )														;

		printWriter.println( "\t\t</" + xmlTagName + ">" )													;
	}



	//****************************************************************
	//	process07_point								点 point
	//****************************************************************
	//	1). 対応するxsdの要素名はposition
	//****************************************************************


	//--------------------------------
	//	０．処理
	//--------------------------------

	private void process07_point
	(
		int					featureIndex,
		String				shpBodyName,
		String				xmlTagName,
		String				srsName,
		SHPRecord			shpRecord,
		HashMap				nameTableSet,
		PrintWriter			printWriter,
		CheckInfo			checkInfo
	)
	{
		// 点以外なら何もしない
		if	( !shpRecord.getShpData().isPoint() )
		{
			Chk.wrt( "GMLToyahashiShpToXmlAction:process07_point shape not point" );
			return ;
		}

		// A multi-point record gives one position element per point, numbered from 1; e.g. the
		// first point of record 7 gets id 7_1-g.
		SHPPoint[]			shpPoints	= shpRecord.getShpPointAlive()					;
		if	( shpPoints == null ||
			  shpPoints.length == 0	)
		{
			Chk.wrt( "GMLToyahashiShpToXmlAction:process07_point null shpPoint" )			;
			return ;
		}

		for	( int i = 0; i < shpPoints.length; ++ i )
		{
			String				id			= shpRecord.getRecordNumber() + "_"	+ ( i + 1 ) + "-g"	;
			// Both coordinates use Fmt.fmt with 3 here, and the gml:pos text puts Y first,
			// matching the curve and surface output.
			String				posX		= Fmt.fmt( shpPoints[ i ].getCoordX(), 3 )					;
			String				posY		= Fmt.fmt( shpPoints[ i ].getCoordY(), 3 )					;

			printWriter.println( "\t\t<" + xmlTagName + ">" ) ;

			printWriter.println	( "\t\t\t<gml:Point"
									+ " gml:id=\""	+ id					+ "\""
									+ " srsName=\"" + srsName	+ "\""		+ ">" )					;

			printWriter.println	( "\t\t\t\t<gml:pos>"			+ posY
																			+ " "
																			+ posX
									+ "</gml:pos>" )												;

			printWriter.println	( "\t\t\t</gml:Point>" )												;

			printWriter.println	( "\t\t</" + xmlTagName + ">" )											;
		}
	}




	//****************************************************************
	//	XML文字のエスケープ
	//****************************************************************

	private static String escapeXml( String value )
	{
		if	( value == null )
		{
			return	null									;
		}

		// & must be replaced first, otherwise the & of entities added by the later replacements
		// would be escaped again. For example "a<b" must become "a&lt;b", not "a&amp;lt;b". Null
		// comes back as null, and apostrophes pass through unchanged.
		return	value.replace( "&", "&amp;" )
					 .replace( "<", "&lt;" )
					 .replace( ">", "&gt;" )
					 .replace( "\"", "&quot;" )				;
	}




	//****************************************************************
	//	定義データ（属性対応表）ファイルの読み込み
	//****************************************************************


	//--------------------------------
	//	１．属性対応表ＣＳＶデータ読み込み
	//--------------------------------

	private HashMap readNameTableCsv()
	{
		// Reads the optional CSV mapping. Column 0 names a feature (a blank cell continues the
		// previous one), column 1 is the XML tag, column 2 the DBF field, and columns 3 to 5 hold
		// type, length and decimal count. Returns a map from feature name to DataSet array, or
		// null when nothing usable was read.
		ErrorLog.println( "GMLToyohashiShpToXml2Action::readNameTableCsv invoked" );
		LandReport			landReport	= appMediator.getLandReport()						;

		// csvファイル読み込み
		String				openCsv		= gmlToyohashiShpToXml2Dialog.getOpenCsv()			;
		File				file		= new File( openCsv )								;
		if	( file == null )
		{
			return					null														;
		}

		// CSVData.read gives a Vector of rows, each a Vector of cell strings; a null result ends
		// the read with null.
		Vector				csvDatas	= CSVData.read( file, landReport )					;
		if	( csvDatas == null )
		{
			return					null														;
		}

		int					row			= csvDatas.size()									;
		// A file with fewer than two rows is reported as having no settings.
		if	( row < 2 )
		{
			landReport.report( LandReport.REPORT_04_WARNING,
								file.getAbsolutePath() + "に設定データがありません" )	;
			return					null														;
		}

		HashMap				hashMap		= new HashMap()										;
		ArrayList			dataSetList	= new ArrayList( 1000 )								;

		// Rows are grouped by consecutive runs of the same key, and currKey holds the feature of
		// the run being collected.
		String				currKey		= null												;

		for	( int i = 0; i < row; ++ i )
		{
			Vector				vector		= (Vector)csvDatas.get( i )						;
			int					col			= vector.size()									;
			if	( col == 0 )
			{
				continue	;
			}

			// 先頭が ' の行はコメント
			String				dataName	= (String)vector.get( 0 )						;
			// A first cell starting with an apostrophe marks a comment row, which is skipped
			// whole.
			if	( dataName != null && dataName.length() > 0	 )
			{
				if	( dataName.charAt( 0 ) == '\'' )
				{
					continue																;
				}
			}

			if	( dataName != null && dataName.length() > 0		)
			{
				// On a key change the collected rows are stored under the previous key and the
				// list is cleared; if the same key appears again later, put replaces the earlier
				// group with the new one.
				if	( currKey != null		&&
					  currKey.compareTo( dataName ) != 0	)
				{
					if	( !dataSetList.isEmpty() )
					{
						hashMap.put( currKey, getDataSetArray( dataSetList ) );
						dataSetList.clear();
					}
				}
				currKey = dataName															;
			}

			// Rows with fewer than three cells can only change the key; rows with an empty tag or
			// field name are dropped without a message.
			if	( col >= 3 && currKey != null )
			{
				String				tagName		= (String)vector.get( 1 )					;
				String				fieldName	= (String)vector.get( 2 )					;
				if	( tagName != null && tagName.length() != 0	)
				{
					if	( fieldName != null && fieldName.length() != 0 )
					{
						// DBF field names are limited to 10 bytes, so a longer name is warned
						// about and its row skipped; getBytes uses the platform default charset,
						// so multibyte names are counted in that charset's bytes.
						if	( fieldName.getBytes().length > 10 )
						{
							landReport.report( LandReport.REPORT_04_WARNING,
												file.getAbsolutePath() + "の地物[" + currKey + "]のフィールド名["
												+ fieldName + "]のバイト数が10を超えています" )	;
							continue																		;
						}

						// The type defaults to C; N and F are also accepted, and any other value
						// is warned about while C is kept.
						int			fieldType	= 'C'								;
						if	( col > 3 )
						{
							String				value		=  (String)vector.get( 3 )			;
							if	( value != null && value.length() > 0	 )
							{
								if		( value.compareTo( "N" ) == 0 )
								{
									fieldType		= 'N'	;
								}
								else if	( value.compareTo( "F" ) == 0 )
								{
									fieldType		= 'F'	;
								}
								else if	( value.compareTo( "C" ) == 0 )
								{
									fieldType		= 'C'	;
								}
								else
								{
									landReport.report( LandReport.REPORT_04_WARNING,
														file.getAbsolutePath()
														+ "の地物[" + currKey
														+ "]のフィールド名[" + fieldName
														+ "]のフィールド型[" + value
														+ "]には対応していません"  )		;
								}
							}
						}

						// Length defaults to 1 and decimals to 0; a non-integer value is warned
						// about and the default kept.
						int			fieldLength	= 1											;
						if	( col > 4 )
						{
							String				value		= (String)vector.get( 4 )			;
							if	( value != null && value.length() > 0	 )
							{
								if	( StringUtil.isIntegerNumber( value ) )
								{
									fieldLength = StringUtil.parseInt( value );
								}
								else
								{
									landReport.report( LandReport.REPORT_04_WARNING,
														file.getAbsolutePath()
														+ "の地物[" + currKey
														+ "]のフィールド名[" + fieldName
														+ "]のフィールド長[" + value
														+ "]が整数ではありません" )			;
								}
							}
						}

						int			decimalLength	= 0										;
						if	( col > 5 )
						{
							String				value			= (String)vector.get( 5 )	;
							if	( value != null && value.length() > 0	 )
							{
								if	( StringUtil.isIntegerNumber( value ) )
								{
									decimalLength = StringUtil.parseInt( value );
								}
								else
								{
									landReport.report( LandReport.REPORT_04_WARNING,
														file.getAbsolutePath()
														+ "の地物[" + currKey
														+ "]のフィールド名[" + fieldName
														+ "]の小数部の長さ[" + value
														+ "]が整数ではありません" )			;
								}
							}
						}

						// The row is stored as a DataSet in the list for currKey.
						dataSetList.add( new DataSet( tagName, fieldName, (char)fieldType, fieldLength, decimalLength ) );
					}
				}
			}
		}

		// The last run has no key change after it, so it is stored here, after the loop.
		if	( currKey != null && !dataSetList.isEmpty() )
		{
			hashMap.put( currKey, getDataSetArray( dataSetList ) )							;
			dataSetList.clear()																;
		}

		// A file with rows but no valid mapping is treated like an empty one.
		if	( hashMap.isEmpty() )
		{
			landReport.report( LandReport.REPORT_04_WARNING,
								file.getAbsolutePath() + "に設定データがありません" )		;
			return					null														;
		}

		landReport.report( LandReport.REPORT_03_NOTIFICATION,
							file.getAbsolutePath() + "をリードしました" )					;
		return					hashMap													;
	}


	//--------------------------------
	//	２．属性対応表データリスト -> 配列変換
	//--------------------------------

	private DataSet[] getDataSetArray( ArrayList dataSetList )
	{
		// Copies the list into a typed array for the map, and an empty list gives null. toArray
		// plus arraycopy are needed because the raw ArrayList only yields Object[].
		int			size	= dataSetList.size()			;
		if	( size == 0 )
		{
			return	null									;
		}


		Object[]	objects	= dataSetList.toArray()			;

		DataSet[]	sets	= new DataSet[ size ]			;

		System.arraycopy( objects, 0, sets, 0, size );

		return		sets									;
	}




	//****************************************************************
	//	DataSetクラス
	//****************************************************************

	private class DataSet
	{
		/**
		 * Holds one CSV mapping row; process07_attr_1 and process07_attr_2 read only tagName and
		 * fieldName from it.
		 */
		int					shapeType		= -1								;
		String				tagName										;
		String				fieldName									;
		int					fieldLength									;
		char				fieldType									;
		int					decimalLength								;
		int					columnIndex									;

		DataSet( String tagName, String fieldName, char fieldType, int fieldLength, int decimalLength )
		{
			this.tagName		= tagName									;
			this.fieldName		= fieldName									;
			this.fieldType		= fieldType									;
			this.fieldLength	= fieldLength								;
			this.decimalLength	= decimalLength								;
		}

		/**
		 * Grows fieldLength to the attribute's byte length in the platform default charset and
		 * never shrinks it; e.g. length 4 and a 6-byte value give 6, while a 3-byte value leaves
		 * 4. A null or empty value changes nothing.
		 */
		void updateLength( String attribute )
		{
			if	( attribute != null &&
				  attribute.length() > 0	)
			{
				byte[]		bytes	= attribute.getBytes() ;
				if	( bytes.length > fieldLength )
				{
					fieldLength	= bytes.length											;
				}
			}
		}
	}

}
