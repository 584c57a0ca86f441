/*
 * Turns a longitudinal-profile DXF (Judan) and a folder of cross-section DXFs (Oudan) into one 3D
 * checking DXF, then computes the sediment-storable area and volume below the plan line.
 * processDialog collects the settings, and process00 runs the chain: process01 selects the files,
 * and process10 converts the profile into the Y-Z plane and each cross section into the X-Z plane
 * at its distance, then saves the combined DXF. process20 and process30 build the plan, ground and
 * closed-polygon polylines, which are held in DataSetJudan and DataSetOudan. process40/process41
 * slice each section at a fixed depth pitch, and process50 writes the per-band areas to CSV plus
 * one DXF per section. The dialog field is state shared by all steps, and results also go to the
 * two CheckInfo lists and dataRect.
 */
package ixdefen.main.dxf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFJudanUtilYz;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFOudanCenter;
import ixdefen.file.dxf.DXFOudanDl;
import ixdefen.file.dxf.DXFOudanStation;
import ixdefen.file.dxf.DXFOudanUtilXz;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3Cs;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Action behind one menu entry; processDialog gates the run and process00 does the work, reading
 * every setting back from the dialog held in the field below.
 */
public class DXFSectionProfileTo3D0Action
												extends	WelraTroAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the dialog title, the title of every warning box, and the caller name passed to the
	 * DXF reader.
	 */
	private static final String MENU_NAME
								= "縦横断図から確認用に3DのDXF作成" ;
	/**
	 * Cross-section DXF coordinates are divided by this, so 2500 drawing units become 2.5 in the
	 * output.
	 */
	private static final double RATIO_MM_TO_M	= 1000.0 ;
	/**
	 * Passed to setDecimals for all three coordinate axes of the checking DXF.
	 */
	private static final int DECIMAL_PLACE_DXF	= 8 ;
	/**
	 * Upper bound on the number of depth levels and bands tried per section in process41, and the
	 * preallocated size of its arrays.
	 */
	private static final int ARRAY_SIZE			= 10000 ;
	/**
	 * CSV names created inside the folder chosen in the dialog; FILE_NAME_CSV_2 also supplies the
	 * base name of the per-section DXFs written by process83.
	 */
	private static final String FILE_NAME_CSV_0 = "断面別堆砂可能量.csv" ;
	private static final String FILE_NAME_CSV_1 = "断面間堆砂可能量.csv" ;
	private static final String FILE_NAME_CSV_2 = "断面別堆砂可能量(ポリゴン).csv" ;


	/**
	 * Created on the first processDialog call and reused afterwards, so processDialog must run
	 * before process00, which dereferences it without a null check.
	 */
	private DXFSectionProfileTo3D0Dialog dxfSectionProfileTo3D0Dialog ;

	public DXFSectionProfileTo3D0Action(
								AppMediator	mediator)
	{
		super( MENU_NAME, mediator ) ;

	}

	/**
	 * Returns false when the user cancels or when the cross-section path is missing or not a
	 * folder; true lets the framework go on to process00.
	 */
	@Override
	public boolean processDialog()
	{
		LandFrame landFrame = appMediator.getLandFrame() ;

		//
		// ダイアログで設定を入力する
		//
		if( dxfSectionProfileTo3D0Dialog == null )
		{
			// First call only: the dialog is built, sized and centred on the main frame once, then
			// kept for later runs.
			dxfSectionProfileTo3D0Dialog = new DXFSectionProfileTo3D0Dialog(
																MENU_NAME, appMediator) ;
			dxfSectionProfileTo3D0Dialog.initialize() ;
			dxfSectionProfileTo3D0Dialog.pack() ;
			dxfSectionProfileTo3D0Dialog.setLocationToCenter( landFrame ) ;
		}
		else
		{
			// Later calls reuse the same dialog and only re-initialize its contents.
			dxfSectionProfileTo3D0Dialog.initialize() ;
		}
		dxfSectionProfileTo3D0Dialog.setVisible( true ) ;
		// setVisible(true) is expected to block until the dialog closes, so isOK reflects the
		// user's choice.
		if( !dxfSectionProfileTo3D0Dialog.isOK() )
		{
			return false ;
		}

		//
		// 入力された値をチェックする
		//
		String openDxfOudan = dxfSectionProfileTo3D0Dialog.getOpenDxfOudan() ;
		// Only the cross-section folder is checked here; the profile file is checked later in
		// process01.
		File	f = new File( openDxfOudan ) ;
		if( !f.exists() )
		{
			appMediator.showWarningDialog( MENU_NAME,
												openDxfOudan + "がありません" ) ;
			return	false ;
		}
		if( !f.isDirectory() )
		{
			appMediator.showWarningDialog( MENU_NAME,
								openDxfOudan + "はフォルダではありません" ) ;
			return	false ;
		}

		appMediator.popReportPanel() ;

		return	true ;
	}

	/**
	 * Always reports success to the caller, even when process01 stops early after a warning.
	 */
	@Override
	public boolean	process00(
							CheckInfo		checkInfoConfirm,
							CheckInfo		checkInfoMeasure,
							Rect3d			dataRect )
	{
		process01( checkInfoConfirm, checkInfoMeasure, dataRect ) ;

		return	true ;
	}

	/**
	 * Validates the two inputs again, then collects the cross-section files whose names match
	 * either dialog filter and hands them to process10.
	 */
	private void	process01(
						CheckInfo		checkInfoConfirm,
						CheckInfo		checkInfoMeasure,
						Rect3d			dataRect )
	{
		//
		// 縦断図（基準となる平面形と地形の線の情報）
		//
		String	openDxfJudan = dxfSectionProfileTo3D0Dialog.getOpenDxfJudan() ;
		// A missing profile DXF stops the run before any cross-section file is listed.
		File	fJudan = new File( openDxfJudan ) ;
		if( !fJudan.exists() )
		{
			appMediator.showWarningDialog( MENU_NAME,
												openDxfJudan + "がありません" ) ;
			return ;
		}
		landReport.report( Reportable.REPORT,
							"縦断図のDXF " + fJudan.getAbsolutePath() ) ;


		//
		// 横断図（フォルダの下にあるdxfファイル全部）
		//
		String	openDxfOudan
				= dxfSectionProfileTo3D0Dialog.getOpenDxfOudan() ;
		File	fOudan = new File( openDxfOudan ) ;
		if( !fOudan.exists() )
		{
			appMediator.showWarningDialog( MENU_NAME,
									openDxfOudan + "がありません" ) ;
			return ;
		}
		if( !fOudan.isDirectory() )
		{
			appMediator.showWarningDialog( MENU_NAME,
								openDxfOudan + "はフォルダではありません" ) ;
			return ;
		}

		// 指定されたフォルダにあるdxfファイルのリスト
		File[] fOfficialArray = DXFFileUtil.listupDxfFiles( fOudan, landReport ) ;
		// No DXF files in the folder ends the run silently; listupDxfFiles is handed landReport
		// for its own reporting.
		if( fOfficialArray == null || fOfficialArray.length == 0 )
		{
			return ;
		}

		String	officialNameFilter0 = dxfSectionProfileTo3D0Dialog.getOudanFileName0() ;
		String	officialNameFilter1 = dxfSectionProfileTo3D0Dialog.getOudanFileName1() ;
		// Null filters become empty strings so the length checks below cannot throw; an empty
		// filter matches nothing.
		if( officialNameFilter0 == null )
		{
			officialNameFilter0 = "" ;
		}
		if( officialNameFilter1 == null )
		{
			officialNameFilter1 = "" ;
		}

		// ファイル名にフィルタ文字列を含むファイルだけを対象とする
		ArrayList arrayListOudan = new ArrayList( fOfficialArray.length ) ;
		for( int ii = 0; ii < fOfficialArray.length; ii++ )
		{
			String	fileName = fOfficialArray[ii].getName() ;

			// A file is kept if its name contains a non-empty filter0 or a non-empty filter1. With
			// filters "No." and "", the file "No.3.dxf" is kept and "plan.dxf" is dropped; with
			// both filters empty, no file is kept.
			if( (officialNameFilter0.length() > 0
										&& fileName.indexOf( officialNameFilter0 ) >= 0)
										||
				(officialNameFilter1.length() > 0
									&& fileName.indexOf( officialNameFilter1 ) >= 0) )
			{
				arrayListOudan.add( fOfficialArray[ii] ) ;

				landReport.report( Reportable.REPORT,
									"横断図のDXF " + fOfficialArray[ii].getAbsolutePath() ) ;
			}
		}
		// Nothing matched, so the warning names both filters and the run ends.
		if( arrayListOudan.isEmpty() )
		{
			appMediator.showWarningDialog( MENU_NAME,
				   "横断図のDXFファイルのフォルダに「"
					+ officialNameFilter0 + "」「" + officialNameFilter1 + "」を含むdxfファイルがありません" ) ;
			return	;
		}
		// The raw ArrayList is copied into a typed File[] through Object[] with System.arraycopy.
		Object[]	objectArray = arrayListOudan.toArray() ;
		final File[]	oudanArray = new File[objectArray.length] ;
		System.arraycopy( objectArray, 0, oudanArray, 0, objectArray.length ) ;

		process10( fJudan, oudanArray, checkInfoConfirm, checkInfoMeasure, dataRect ) ;
	}

	/**
	 * Builds the checking DXF from the profile and all cross sections, saves it, and then runs the
	 * volume steps. Without a checking-DXF path nothing is produced at all, not even the CSV
	 * files.
	 */
	private void process10(
						File		fJudan,
						File[]		oudanArray,
						CheckInfo		checkInfoConfirm,
						CheckInfo		checkInfoMeasure,
						Rect3d			dataRect )
	{
		String	saveDxfCheck
						= dxfSectionProfileTo3D0Dialog.getSaveDxfCheck() ;
		if( saveDxfCheck == null || saveDxfCheck.length() == 0 )
		{
			return ;
		}

		//
		// 確認用のDXFファイル
		// 縦断図・横断図の各線を追加する
		//
		DXFData		dxfDataJudan = openDxfFile( fJudan ) ;
		if( dxfDataJudan == null )
		{
			return ;
		}

		//
		// 確認用のDXFファイルオブジェクトを作成する
		//

		File	fSave = new File( saveDxfCheck ) ;
		// The new DXFData starts empty and takes its name and path from the save file; the profile
		// DXF stays untouched.
		DXFData		dxfData = new DXFData( null, fSave.getName(),
													fSave.getAbsolutePath() ) ;
		dxfData.setDecimals(
										DECIMAL_PLACE_DXF,
										DECIMAL_PLACE_DXF,
										DECIMAL_PLACE_DXF ) ;
		DXFLayer[]	dxfLayerArray = dxfDataJudan.getDxfLayer() ;
		// The profile layers are copied first so that process20 can later find the plan and ground
		// layers by name in this output data.
		for( int ii = 0; ii < dxfLayerArray.length; ii++ )
		{
			dxfData.addLayer(
								dxfLayerArray[ii].getLayerName(),
								dxfLayerArray[ii].getColorNumber(),
								dxfLayerArray[ii].getStandardFlag70() ) ;
		}

		//
		// 縦断図の各線を確認用のDXFファイルに追加する
		//
		dxfDataJudan.getBoundingBox() ;

		// Scale factors are meters per drawing unit. For example, 100 m over 1000 units gives 0.1
		// horizontally, and 10 m over 1000 units gives 0.01 vertically.
		double	scaleHorizontal
				= (dxfSectionProfileTo3D0Dialog.getJudanScaleHorizontalMeter()
									/ dxfSectionProfileTo3D0Dialog.getJudanScaleHorizontalDxf()) ;
		double	scaleVertical
				= (dxfSectionProfileTo3D0Dialog.getJudanScaleVerticalMeter()
									/ dxfSectionProfileTo3D0Dialog.getJudanScaleVerticalDxf()) ;
		double	elevationOrg = dxfSectionProfileTo3D0Dialog.getJudanElevationOrg() ;
		double	elevationDst = dxfSectionProfileTo3D0Dialog.getJudanElevationDst() ;

		// 座標原点補正
		dxfSectionProfileTo3D0Dialog.getJudanStartX() ;
		// Horizontal drawing coordinate that maps to distance 0 in createPoint3dForJudan.
		double	noZeroX = dxfSectionProfileTo3D0Dialog.getJudanNoZeroX() ;

		DXFLine[]	dxfLineArray ;
		DXFPoint[]	dxfPointArray ;
		DXFPolyline[]	dxfPolylineArray = dxfDataJudan.getPolylineArray() ;
		if( dxfPolylineArray != null )
		{
			// Each profile polyline is rebuilt vertex by vertex in the Y-Z plane at x = 0 and
			// keeps its source layer and color.
			for( int ii = 0; ii < dxfPolylineArray.length; ii++ )
			{
				int		dataCount = dxfPolylineArray[ii].getCount() ;
				double[]	x = dxfPolylineArray[ii].getX() ;
				double[]	y = dxfPolylineArray[ii].getY() ;

				Polyline3d	polyline3d = new Polyline3d( dataCount ) ;
				for( int jj = 0; jj < dataCount; jj++ )
				{
					Point3d point3d
							= createPoint3dForJudan(
												x[jj], y[jj],
												scaleHorizontal, scaleVertical,
												noZeroX,
												elevationOrg, elevationDst ) ;
					polyline3d.add( point3d.x, point3d.y, point3d.z ) ;
				}

				dxfData.addPolyline(
											polyline3d,
											dxfPolylineArray[ii].getLayerName(),
											dxfPolylineArray[ii].getColorNumber() ) ;

				// 境界範囲
				dxfData.expandBoundingBox( polyline3d, false ) ;
			}
		}
		dxfLineArray = dxfDataJudan.getLineArray() ;
		if( dxfLineArray != null )
		{
			// Both ends of each line get the same profile transform as the polyline vertices.
			for( int ii = 0; ii < dxfLineArray.length; ii++ )
			{
				Point3d	point3d = createPoint3dForJudan(
												dxfLineArray[ii].getInitX(),
												dxfLineArray[ii].getInitY(),
												scaleHorizontal, scaleVertical,
												noZeroX,
												elevationOrg, elevationDst ) ;
				double	initX = point3d.x ;
				double	initY = point3d.y ;
				double	initZ = point3d.z ;

				point3d = createPoint3dForJudan(
												dxfLineArray[ii].getTermX(),
												dxfLineArray[ii].getTermY(),
												scaleHorizontal, scaleVertical,
												noZeroX,
												elevationOrg, elevationDst ) ;
				double	termX = point3d.x ;
				double	termY = point3d.y ;
				double	termZ = point3d.z ;

				dxfData.addLine(
										initX, initY, initZ,
										termX, termY, termZ,
										dxfLineArray[ii].getLayerName(),
										dxfLineArray[ii].getColorNumber() ) ;
			}
		}
		dxfPointArray = dxfDataJudan.getPointArray() ;
		if( dxfPointArray != null )
		{
			// Points are transformed the same way and keep their layer and color.
			for( int ii = 0; ii < dxfPointArray.length; ii++ )
			{
				Point3d	point3d = createPoint3dForJudan(
												dxfPointArray[ii].getCoordX(),
												dxfPointArray[ii].getCoordY(),
												scaleHorizontal, scaleVertical,
												noZeroX,
												elevationOrg, elevationDst ) ;

				dxfData.addPoint(	point3d.x, point3d.y, point3d.z,
									dxfPointArray[ii].getLayerName(),
									dxfPointArray[ii].getColorNumber() ) ;
			}
		}

		//
		// 縦断図の平面形と地盤線から断面別堆砂可能量の準備
		//
		// 縦断図の平面形と地盤線を3Dポリライン化する
		DataSetJudan dataSetJudan
						= process20( dxfData, checkInfoConfirm, dataRect ) ;
		// Null means the plan or ground line could not be built; the method returns before any
		// cross section is read, so the checking DXF is not saved either.
		if( dataSetJudan == null )
		{
			return ;
		}

		//
		// 横断図の線を独自の地形に適合した座標系に変換する
		// 横断図を読み込みdxfデータ作成する
		//
		final ArrayList arrayListDataSetOudan
									= new ArrayList( 1000 ) ;
		// Every selected cross-section file adds its converted lines to dxfData and appends one
		// DataSetOudan per section found, in file order and then section order.
		for( int ii = 0; ii < oudanArray.length; ii++ )
		{
			process11( oudanArray[ii], dxfData, arrayListDataSetOudan,
															checkInfoConfirm, dataRect ) ;
		}
		// Called once after all entities are added, before writing.
		dxfData.updateDataRect() ;

		// ファイル保存
		if( dxfData.writeToFile(
								fSave.getAbsolutePath(), null, false, landReport) )
		{
			landReport.report( Reportable.REPORT,
						fSave.getAbsolutePath() + " 保存しました" ) ;
		}


		// No section was collected, so there is nothing to measure; the checking DXF has already
		// been saved at this point.
		if( arrayListDataSetOudan.isEmpty() )
		{
			ErrorLog.println(
								"DXFSectionProfileTo3D0Action::process10 empty arrayListDataSetOudan" ) ;
			return ;
		}

		//
		// 3Dポリライン化された縦横断図から
		// 断面別の堆砂可能量を求める
		//
		Object[]	objectArray = arrayListDataSetOudan.toArray() ;
		// Typed copy of the collected sections; process40 fills their fields, and process50 reads
		// them afterwards, so this order matters.
		final DataSetOudan[] dataSetOudanArray = new DataSetOudan[objectArray.length] ;
		System.arraycopy( objectArray, 0, dataSetOudanArray, 0, objectArray.length ) ;

		// Must run before process50, which only writes rows for the levels and bands that
		// process41 stored.
		process40( dataSetJudan, dataSetOudanArray, checkInfoConfirm, checkInfoMeasure ) ;

		//
		// 断面別堆砂可能量をCSVファイルに保存する
		//
		process50( dataSetJudan, dataSetOudanArray, checkInfoMeasure ) ;
	}
	/**
	 * Reads one cross-section DXF, which may hold several sections, and converts each section
	 * whose center line, DL and station were all found.
	 */
	private void process11(
						File		fOudan,
						DXFData		dxfData,
						ArrayList	arrayListDataSetOudan,
						CheckInfo		checkInfoConfirm,
						Rect3d			dataRect )
	{
		DXFData		dxfDataOudan = openDxfFile( fOudan ) ;
		if( dxfDataOudan == null )
		{
			return ;
		}

		// レイヤ情報を転記する
		DXFLayer[]	dxfLayerArray = dxfDataOudan.getDxfLayer() ;
		// Only layers not yet in the checking DXF are added, so a layer name repeated across files
		// keeps its first color and flags.
		for( int ii = 0; ii < dxfLayerArray.length; ii++ )
		{
			String	layerName = dxfLayerArray[ii].getLayerName() ;
			if( !dxfData.hasDxfLayer( dxfLayerArray[ii].getLayerName() ) )
			{
				dxfData.addLayer(
									layerName,
									dxfLayerArray[ii].getColorNumber(),
									dxfLayerArray[ii].getStandardFlag70() ) ;
			}
		}


		dxfDataOudan.getLineArray() ;
		//
		// 中心線を抽出
		//
		String	layerNameCenter0 = dxfSectionProfileTo3D0Dialog.getOudanCenter0() ;
		String	layerNameCenter1 = dxfSectionProfileTo3D0Dialog.getOudanCenter1() ;
		// Center lines come from the two dialog layer names; the warning text says a vertical line
		// on those layers is needed.
		DXFOudanCenter[]	dxfOudanCenterArray
			= DXFOudanCenter.createOudanCenter(
											dxfDataOudan,
											layerNameCenter0,
											layerNameCenter1,
											landReport ) ;
		if( dxfOudanCenterArray == null )
		{
			Chk.wrt( "DXFSectionProfileTo3D0Action::process11 no center line"
									+ " [" + layerNameCenter0
										+ "][" + layerNameCenter1
										+ "] in " + fOudan.getName() ) ;
            landReport.report( Reportable.WARNING,
								fOudan.getAbsolutePath()
									+ "のレイヤ「" + layerNameCenter0 + "」「" + layerNameCenter1 + "」"
									+ "に垂直なラインがなく、図面の中心線が取得できません" ) ;
			return ;
		}
		//
		// DLを抽出
		//
		String	layerNameDlText = dxfSectionProfileTo3D0Dialog.getOudanDlText() ;
		String	layerNameDlLine = dxfSectionProfileTo3D0Dialog.getOudanDlLine() ;
		// DL entries are built from a text layer and a line layer; both names are echoed in the
		// warning when nothing is found.
		DXFOudanDl[]	dxfOudanDlArray
			= DXFOudanDl.createOudanDl(
											dxfDataOudan,
											layerNameDlText,
											layerNameDlLine,
											landReport ) ;
		if( dxfOudanDlArray == null )
		{
            landReport.report( Reportable.WARNING,
								fOudan.getAbsolutePath()
								+ "DLの情報が特定できません" ) ;
            landReport.report( Reportable.WARNING,
								" ダイアログで指定されたレイヤ名 DLの横線 「" + layerNameDlLine + "」" ) ;
            landReport.report( Reportable.WARNING,
								" ダイアログで指定されたレイヤ名 DLのテキスト 「" + layerNameDlText + "」" ) ;
			return ;
		}

		//
		// ステーションの抽出
		//
		double	oudanDistanceEP
					= dxfSectionProfileTo3D0Dialog.getOudanDistanceEP(landReport) ;
		// Stations are read using the EP distance from the dialog, and getOudanDistanceEP gets
		// landReport for its own reporting.
		DXFOudanStation[]	dxfOudanStationArray
			= DXFOudanStation.createOudanStation(
											dxfDataOudan,
											oudanDistanceEP,
											landReport ) ;
		if( dxfOudanStationArray == null )
		{
            landReport.report( Reportable.WARNING,
								fOudan.getAbsolutePath()
								+ "ステーションの情報が特定できません" ) ;
			return ;
		}

		//
		// 中心線・DL・ステーションの数が一致する場合だけ断面ごとに処理する
		//
		if( dxfOudanCenterArray.length != dxfOudanDlArray.length
					|| dxfOudanDlArray.length != dxfOudanStationArray.length )
		{
            // A count mismatch skips the whole file: none of its sections reach the checking DXF
            // or the volume steps.
            landReport.report( Reportable.WARNING,
								fOudan.getAbsolutePath()
								+ " 中心線とDLとステーションのデータ数が一致していません" ) ;
            landReport.report( Reportable.WARNING,
					fOudan.getAbsolutePath() + " 中心線 = "
										+ dxfOudanCenterArray.length ) ;
			landReport.report( Reportable.WARNING,
					fOudan.getAbsolutePath() + " DL = "
										+ dxfOudanDlArray.length ) ;
			landReport.report( Reportable.WARNING,
					fOudan.getAbsolutePath() + " ステーション = "
										+ dxfOudanStationArray.length ) ;

			return ;
		}
		// Center, DL and station are paired by array index, so the three creators must return them
		// in the same order for the pairs to belong to one section.
		for( int ii = 0; ii < dxfOudanCenterArray.length; ii++ )
		{
			DataSetOudan dataSetOudan = process12( ii, dxfOudanCenterArray.length,
				dxfDataOudan,
				dxfOudanCenterArray[ii],
				dxfOudanDlArray[ii],
				dxfOudanStationArray[ii],
				dxfData,
				checkInfoConfirm,
				dataRect ) ;

			arrayListDataSetOudan.add( dataSetOudan ) ;
		}
	}

	/**
	 * Creates the DataSetOudan for one section, writes the converted drawing into both the
	 * checking DXF and a separate per-section DXFData, then derives its ground polylines.
	 */
	private DataSetOudan process12(
						int			indexOudan,
						int			countOudan,
						DXFData		dxfDataOudan,
						DXFOudanCenter	dxfOudanCenter,
						DXFOudanDl		dxfOudanDl,
						DXFOudanStation	dxfOudanStation,
						DXFData		dxfData,
						CheckInfo		checkInfoConfirm,
						Rect3d			dataRect )
	{

		//
		// 個別の横断図のオブジェクト
		//
		final DataSetOudan dataSetOudan
						= new DataSetOudan(
								dxfOudanStation.getStation0(),
								dxfOudanStation.getDistance() ) ;

		DXFLayer[]	dxfLayerArray = dxfDataOudan.getDxfLayer() ;

		//
		// 個別の横断図のdxfファイル
		//
		String	nameBody
					= StringUtil.getBodyName(
												dxfDataOudan.getFileName() ) ;
		// The section file goes next to the checking DXF; for a body name A01 and index 2 the name
		// is A01_2.dxf.
		File	fSection = new File(
											new File( dxfData.getFullName() ).getParentFile(),
											nameBody + "_" + indexOudan + ".dxf" ) ;
		DXFData	dxfDataSection = new DXFData( null, fSection.getName(),
																fSection.getAbsolutePath() ) ;
		dxfData.setDecimals( DECIMAL_PLACE_DXF,
								DECIMAL_PLACE_DXF,
								DECIMAL_PLACE_DXF ) ;
		// The section data needs the source layers so that process30 can look up the ground and
		// structure layers in it.
		for( int jj = 0; jj < dxfLayerArray.length; jj++ )
		{
			dxfDataSection.addLayer(
										dxfLayerArray[jj].getLayerName(),
										dxfLayerArray[jj].getColorNumber(),
										dxfLayerArray[jj].getStandardFlag70() ) ;
		}

		// process13 fills dxfDataSection, and process30 reads its layers, so process13 has to run
		// first.
		process13(	dxfDataOudan, dxfOudanCenter,
					dxfOudanDl, dxfOudanStation, dxfData,
					dxfDataSection ) ;

		//
		// 横断図の地盤線を3Dポリライン化し、確認情報に追加する
		//
		process30( indexOudan, countOudan,
						dxfDataSection, dataSetOudan, checkInfoConfirm, dataRect ) ;

		return	dataSetOudan ;
	}

	/**
	 * Converts every line and polyline of the cross-section file using this section's center, DL
	 * and station. The whole file is placed again for each of its sections, and process30 later
	 * picks this section's ground by index.
	 */
	private void	process13(
						DXFData		dxfDataOudan,
						DXFOudanCenter	dxfOudanCenter,
						DXFOudanDl		dxfOudanDl,
						DXFOudanStation	dxfOudanStation,
						DXFData		dxfData,
						DXFData		dxfDataSection )
	{
		//
		// 座標変換する
		//

		double	originX = dxfOudanCenter.getCenterCoordOrg() ;
		// The station distance becomes the y of every converted point, so the whole section lies
		// in one X-Z plane.
		double	zeroY = dxfOudanStation.getDistance() ;
		double	originZ = dxfOudanDl.getDlCoordOrg() ;
		double	elevation = dxfOudanDl.getAltitude() ;

		// 横断図の各線を独自の座標系に変換して確認用dxfファイルに書き込む
		DXFLine[]	dxfLineArray = dxfDataOudan.getLineArray() ;

		//
		// 各線を確認用dxfファイルに追加する
		//
		if( dxfLineArray != null )
		{
			// The two ends of each line are converted separately, then the same coordinates go to
			// both the checking DXF and the section DXF.
			for( int ii = 0; ii < dxfLineArray.length; ii++ )
			{
				Point3d	pointInit
						= createPoint3dForOudan(
											dxfLineArray[ii].getInitX(),
											dxfLineArray[ii].getInitY(),
											zeroY, originX, originZ, elevation ) ;
				Point3d	pointTerm
						= createPoint3dForOudan(
											dxfLineArray[ii].getTermX(),
											dxfLineArray[ii].getTermY(),
											zeroY, originX, originZ, elevation ) ;
				dxfData.addLine(
										pointInit.x, pointInit.y, pointInit.z,
										pointTerm.x, pointTerm.y, pointTerm.z,
										dxfLineArray[ii].getLayerName(),
										dxfLineArray[ii].getColorNumber() ) ;
				// Identical geometry goes to the section DXF so that its layers can be searched on
				// their own in process30.
				dxfDataSection.addLine(
										pointInit.x, pointInit.y, pointInit.z,
										pointTerm.x, pointTerm.y, pointTerm.z,
										dxfLineArray[ii].getLayerName(),
										dxfLineArray[ii].getColorNumber() ) ;
			}
		}

		DXFPolyline[] dxfPolylineArray = dxfDataOudan.getPolylineArray() ;
		if( dxfPolylineArray != null )
		{
			for( int ii = 0; ii < dxfPolylineArray.length; ii++ )
			{
				// Vertices are converted into fresh arrays; the source Z values are not used,
				// because z comes from the drawing's y and the DL elevation.
				int	dataCount = dxfPolylineArray[ii].getCount() ;
				double[]	x = dxfPolylineArray[ii].getX() ;
				double[]	y = dxfPolylineArray[ii].getY() ;
				dxfPolylineArray[ii].getZ() ;

				double[]    xx = new double[dataCount] ;
				double[]    yy = new double[dataCount] ;
				double[]    zz = new double[dataCount] ;

				for( int jj = 0; jj < dataCount; jj++ )
				{
					Point3d	pointInit
						= createPoint3dForOudan(
											x[jj], y[jj],
											zeroY, originX, originZ, elevation ) ;
					xx[jj] = pointInit.x ;
					yy[jj] = pointInit.y ;
					zz[jj] = pointInit.z ;
				}

				dxfData.addPolyline(
										new Polyline3d( dataCount, xx, yy, zz ),
										dxfPolylineArray[ii].getLayerName(),
										dxfPolylineArray[ii].getColorNumber()	) ;
				dxfDataSection.addPolyline(
										new Polyline3d( dataCount, xx, yy, zz ),
										dxfPolylineArray[ii].getLayerName(),
										dxfPolylineArray[ii].getColorNumber()	) ;
			}
		}

	}

	/**
	 * Builds the plan (sediment-slope) and ground polylines from the already converted profile
	 * entities in dxfData and records them for confirmation. Returns null if either layer or its
	 * polylines cannot be built.
	 */
	private DataSetJudan	process20(
						DXFData		dxfData,
						CheckInfo		checkInfoConfirm,
						Rect3d			dataRect )
	{

		//
		// 平面形（堆砂勾配線）
		//

		String	layerNamePlan = dxfSectionProfileTo3D0Dialog.getJudanLayerNamePlan() ;
		// Looked up in dxfData, the converted copy, so these polylines are in meters in the Y-Z
		// plane.
		DXFLayer	dxfLayerPlan = dxfData.getDxfLayer( layerNamePlan ) ;
		if( dxfLayerPlan == null )
		{
			landReport.report( Reportable.WARNING,
								"縦断のDXFにレイヤ「" + layerNamePlan + "」がなく、"
													+ "堆砂勾配線が特定できません" ) ;
			return	null ;
		}
		// createPolyline3dFromLinePolyline joins the layer's lines and polylines; null means none
		// could be built.
		Polyline3d[] polyline3dArrayPlan
				= DXFJudanUtilYz.createPolyline3dFromLinePolyline(
													dxfLayerPlan,
													landReport ) ;
		if( polyline3dArrayPlan == null )
		{
			landReport.report( Reportable.WARNING,
								"縦断のDXFにレイヤ「" + layerNamePlan + "」の"
				+ "ラインからポリラインを作成できず、堆砂勾配線が構成できません" ) ;
			return	null ;
		}
		Chk.wrt( "DXFSectionProfileTo3D0Action::process20 polyline3dPlan.length="
														+ polyline3dArrayPlan.length ) ;

		// 平面形が一本しかない場合は、下流側に平行に伸ばす
		if( polyline3dArrayPlan.length == 1 )
		{
			// With a single plan polyline, a point shifted toward smaller y by the expand length
			// plus 0.00001 is prepended. An expand length of 50 gives a point 50.00001 below the
			// first one.
			double	distanceExpand
						= dxfSectionProfileTo3D0Dialog.getJudanPlanExpandLength() ;
			double	distanceShift = distanceExpand + 0.00001 ;
			Point3d	point3dPlan0 = polyline3dArrayPlan[0].getFirstPoint() ;
			// 縦方向に平行に伸ばす
			point3dPlan0.y -= distanceShift ;
			polyline3dArrayPlan[0].addFirst( point3dPlan0 ) ;

			landReport.report( Reportable.REPORT,
								"縦断のDXFにレイヤ「" + layerNamePlan + "」の"
				+ "ラインから作成した堆砂勾配線を"
				+ Fmt.fmt( distanceExpand, 3 )
				+ "mだけ下流側に平行に伸ばします" ) ;
		}

		// Confirmation items are numbered 1..n within the plan group and again within the ground
		// group.
		consecutiveChecked = 0 ;
		for( int ii = 0; ii < polyline3dArrayPlan.length; ii++ )
		{
			consecutiveChecked++ ;
			Polyline3d polyline3dConfirm
									= (Polyline3d) polyline3dArrayPlan[ii].clone() ;
			Point3d	point3dConfirm = polyline3dConfirm.getFirstPoint() ;
			checkInfoConfirm.addInfo( consecutiveChecked,
								"縦断図のレイヤ「" + layerNamePlan + "」の"
										+ "線を接続したポリライン",
								polyline3dConfirm,
								point3dConfirm, polyline3dConfirm ) ;

			dataRect.expand(
						polyline3dConfirm, true ) ;
		}

		//
		// 地盤線
		//
		String	layerNameGround = dxfSectionProfileTo3D0Dialog.getJudanLayerNameGround() ;
		// A missing ground layer also discards the plan work done above, since the method returns
		// null.
		DXFLayer	dxfLayerGround = dxfData.getDxfLayer( layerNameGround ) ;
		if( dxfLayerGround == null )
		{
			landReport.report( Reportable.WARNING,
								"縦断のDXFにレイヤ「" + layerNameGround + "」がなく、"
													+ "地盤線が特定できません" ) ;
			return	null ;
		}
		Polyline3d[] polyline3dArrayGround
				= DXFJudanUtilYz.createPolyline3dFromLinePolyline(
													dxfLayerGround,
													landReport ) ;
		if( polyline3dArrayGround == null )
		{
			landReport.report( Reportable.WARNING,
					"縦断のDXFにレイヤ「" + layerNameGround + "」のライン"
								+ "からポリラインを作成できず、堆砂勾配線が構成できません" ) ;
			return	null ;
		}

		consecutiveChecked = 0 ;
		for( int ii = 0; ii < polyline3dArrayGround.length; ii++ )
		{
			consecutiveChecked++ ;
			Polyline3d polyline3dConfirm
									= (Polyline3d) polyline3dArrayGround[ii].clone() ;
			Point3d	point3dConfirm = polyline3dConfirm.getFirstPoint() ;
			checkInfoConfirm.addInfo( consecutiveChecked,
								"縦断図のレイヤ「" + layerNameGround + "」の"
										+ "線を接続したポリライン",
								polyline3dConfirm,
								point3dConfirm, polyline3dConfirm ) ;

			dataRect.expand(
										polyline3dConfirm, true ) ;
		}

		//
		// 3Dポリライン化された縦断図のオブジェクトを返す
		//
		return	new DataSetJudan(
									polyline3dArrayPlan, polyline3dArrayGround ) ;

	}

	/**
	 * Finds the ground of one section, stores its polylines and a closed ground polygon in
	 * dataSetOudan, and records an approximated ground line for confirmation. Any early return
	 * leaves the polygon null, which makes process41 skip the section.
	 */
	private void	process30(
						int		indexOudan,
						int		countOudan,
						DXFData		dxfDataSection,
						DataSetOudan	dataSetOudan,
						CheckInfo		checkInfoConfirm,
						Rect3d			dataRect )
	{
		String	fileNameSection = dxfDataSection.getFileName() ;

		//
		// 地盤線を探す
		//

		String	layerNameGround = dxfSectionProfileTo3D0Dialog.getOudanLayerNameGround() ;
		// The layers are searched in the per-section data that process13 filled.
		DXFLayer	dxfLayerGround = dxfDataSection.getDxfLayer( layerNameGround ) ;
		if( dxfLayerGround == null )
		{
			landReport.report( Reportable.WARNING,
								"横断図「" + fileNameSection + "」のDXFにレイヤ「" + layerNameGround + "」がなく、"
													+ "地形が特定できません" ) ;
			return ;
		}

		//
		// 構造境界線を追加する
		//
		DXFLayer	dxfLayerStructure = null ;
		String	layerNameStructure
							= dxfSectionProfileTo3D0Dialog.getOudanLayerNameStructure() ;
		// The structure-boundary layer is optional; a blank name, or a name absent from the
		// section, leaves it null and only a debug line is written.
		if( layerNameStructure != null && layerNameStructure.length() > 0 )
		{
			if( dxfDataSection.hasDxfLayer( layerNameStructure ) )
			{
				dxfLayerStructure = dxfDataSection.getDxfLayer( layerNameStructure ) ;
			}
			else
			{
				Chk.wrt( "DXFSectionProfileTo3D0Action::process30　no layerNameStructure=["
										+ layerNameStructure + "] for "
										+ dxfDataSection.getFileName() ) ;
			}
		}

		// Second slot may be null; both slots go to DXFOudanUtilXz together.
		DXFLayer[]	dxfLayerArray = new DXFLayer[2] ;
		dxfLayerArray[0] = dxfLayerGround ;
		dxfLayerArray[1] = dxfLayerStructure ;

		Polyline3d[] polyline3dGround0
				= DXFOudanUtilXz.createPolyline3dFromLinePolyline(
													dxfLayerArray,
													landReport ) ;
		if( polyline3dGround0 == null )
		{
			landReport.report( Reportable.WARNING,
								"横断図「" + fileNameSection + "」のDXFにレイヤ「" + layerNameGround + "」の"
								+ "ライン・ポリラインから接続したポリラインを作成できず、堆砂勾配線が構成できません" ) ;
			return	;
		}
		Chk.wrt( "DXFSectionProfileTo3D0Action::process30 polyline3dGround0.length="
														+ polyline3dGround0.length ) ;

		//
		// 追加距離に相当するポリラインを配列から選び出す
		//
		Polyline3d[] polyline3dGround1
				= DXFOudanUtilXz.selectSectionPolyline(
												indexOudan, countOudan,
												polyline3dGround0 ) ;
		// selectSectionPolyline picks this section's polylines by index among countOudan, because
		// the layer holds the ground of every section in the file.
		dataSetOudan.polyline3dGroundXz = polyline3dGround1 ;
		Chk.wrt( "DXFSectionProfileTo3D0Action::process30 stationName="
											+ "[" + dataSetOudan.stationName + "]"
									+ " dataSetOudan.polyline3dGroundXz.length="
														+ dataSetOudan.polyline3dGroundXz.length ) ;


		// Merges the selected polylines into one approximate terrain line using the tolerance
		// 0.001.
		Polyline3d polyline3dGroundAddition
					= DXFOudanUtilXz.createTerrainPolylineApprox(
								polyline3dGround1,
								0.001 ) ;
		if( polyline3dGroundAddition != null )
		{
			// Reset just before use, so each section's approximated line is added with number 0.
			consecutiveChecked = 0 ;

			Polyline3d polyline3dConfirm = (Polyline3d) polyline3dGroundAddition.clone() ;
			Point3d	point3dConfirm = polyline3dConfirm.getFirstPoint() ;
			checkInfoConfirm.addInfo( consecutiveChecked,
								"横断図「" + fileNameSection
										+ "」のレイヤ「" + layerNameGround + "」の"
										+ "ポリラインから近似したポリライン",
								polyline3dConfirm,
								point3dConfirm, polyline3dConfirm ) ;

			dataRect.expand(
								polyline3dConfirm, true ) ;
		}

		//  地盤線の両端のうち高い方の標高まで低い側の端を鉛直に伸ばし、
		//  閉じたポリゴンを表す Polyline3d を作成する
		if( polyline3dGroundAddition == null )
		{
			return ;
		}
		// Example: first point (-20, d, 105) and last point (30, d, 110) give top 110. The last
		// point is already at the top, so only (-20, d, 110) and the closing (-20, d, 105) are
		// appended. When both ends are level, only the closing point is appended.
		Polyline3d	polyline3dGroundPolygon
					= (Polyline3d) polyline3dGroundAddition.clone() ;

		Point3d	pointFirst	= polyline3dGroundPolygon.getFirstPoint() ;
		Point3d	pointLast	= polyline3dGroundPolygon.getLastPoint() ;
		double	elevationTop = pointFirst.z > pointLast.z ? pointFirst.z : pointLast.z ;

		if( pointLast.z != elevationTop )
		{
			polyline3dGroundPolygon.addLast(
						pointLast.x, pointLast.y, elevationTop ) ;
		}
		if( pointFirst.z != elevationTop )
		{
			polyline3dGroundPolygon.addLast(
						pointFirst.x, pointFirst.y, elevationTop ) ;
		}
		// 開始点を追加して閉じる
		polyline3dGroundPolygon.addLast(
						pointFirst.x, pointFirst.y, pointFirst.z ) ;


		dataSetOudan.polyline3dGroundPolygonXz
							= polyline3dGroundPolygon ;
	}

	/**
	 * Runs the level and band slicing of process41 for each collected section in array order.
	 */
	private void	process40(
						DataSetJudan		dataSetJudan,
						DataSetOudan[]	dataSetOudanArray,
						CheckInfo			checkInfoConfirm,
						CheckInfo			checkInfoMeasure )
	{
		Chk.wrt( "DXFSectionProfileTo3D0Action::process40 dataSetOudan.length="
														+ dataSetOudanArray.length ) ;
		for( int ii = 0; ii < dataSetOudanArray.length; ii++ )
		{
			process41( dataSetJudan, dataSetOudanArray[ii],
											checkInfoConfirm, checkInfoMeasure ) ;
		}
	}

	/**
	 * Slices one section horizontally from the plan elevation down by the dialog depth pitch. It
	 * stores the level segments in segment3dLevel and the band polygons in polyline3CsZone, and
	 * sends the inside segments to checkInfoMeasure.
	 */
	private void	process41(
						DataSetJudan		dataSetJudan,
						DataSetOudan		dataSetOudan,
						CheckInfo			checkInfoConfirm,
						CheckInfo			checkInfoMeasure )
	{

		// 横断図の中心位置での法面と地盤の標高を求める

		if( dataSetOudan.polyline3dGroundXz == null
					|| dataSetOudan.polyline3dGroundPolygonXz == null )
		{
			return ;
		}
		// The plan elevation at the section's distance is the top level; without it the section
		// gets no results.
		double[] elevationPlan = new double[1] ;
		if( !dataSetJudan.getElevationOfPlan(
												dataSetOudan.distance, elevationPlan) )
		{
			Chk.wrt( "DXFSectionProfileTo3D0Action::process41 "
							+ "distance=" + dataSetOudan.distance
							+ " cannot get elevation plan" ) ;
			return ;
		}
		double[] elevationGround = new double[1] ;
		// The ground elevation is optional; when null, only missing intersections stop the level
		// loop.
		if( !dataSetJudan.getElevationOfGround(
							dataSetOudan.distance, elevationGround) )
		{
			Chk.wrt( "DXFSectionProfileTo3D0Action::process41 "
							+ "distance=" + dataSetOudan.distance
							+ " cannot get elevation ground" ) ;
			elevationGround = null ;
		}

		/////////////////////////////
		// 標高ごとの水平線を求める
		/////////////////////////////

		// 標高ピッチごとに、水平線と地盤線の左右の交点を結ぶ線分を取得する

		double	depthPitch = dxfSectionProfileTo3D0Dialog.getDepthPitch() ;
		// The ground test applies only until the first level; if the plan already starts at or
		// below ground, the test is switched off for the remaining levels.
		boolean	checkElevation = true ;

		ArrayList arrayListSegment3d = new ArrayList( ARRAY_SIZE ) ;

		// Every level is this elevation minus depthPitch times the step index.
		double	canEntrustElevation = elevationPlan[0] ;
		double[] coordXS = new double[1] ;
		double[]	coordXForStartArray = new double[ARRAY_SIZE] ;
		double[]	coordXForEndArray = new double[ARRAY_SIZE] ;
		int		indexSegment3d = 0 ;
		consecutiveConfirm = 0 ;
		// Example: plan 300, pitch 0.5, ground 298.2 gives levels 300, 299.5, 299 and 298.5; 298.0
		// is at or below ground and ends the loop with four segments.
		for( int ii = 0; ii < ARRAY_SIZE; ii++ )
		{
			double elevationProgress = canEntrustElevation
										- depthPitch * ii ;
			// 地盤より下になったら打ち切る（最初の標高は除く）
			if( checkElevation )
			{
				if( elevationGround != null )
				{
					if( elevationProgress <= elevationGround[0] )
					{
						// At the first level, being at or below ground does not stop the loop; it
						// only disables the ground test.
						if( ii != 0 )
						{
							Chk.wrt( "DXFSectionProfileTo3D0Action::process41"
									+ " break under ground distance=" + dataSetOudan.distance
									+ " elevation1=" + elevationProgress ) ;
							break ;
						}
						checkElevation = false ;
					}
				}
			}

			// The left side is searched with false (toward negative x) and the right side with
			// true; the first level missing either side ends the list, so levels stay contiguous
			// from the top.
			if( !dataSetOudan.getNearestIntersection(
											elevationProgress, false, coordXS) )
			{
				break ;
			}
			coordXForStartArray[ii] = coordXS[0] ;

			if( !dataSetOudan.getNearestIntersection(
											elevationProgress, true, coordXS) )
			{
				break ;
			}
			coordXForEndArray[ii] = coordXS[0] ;

			indexSegment3d++ ;
			Segment3d segment3d = new Segment3d(
							coordXForStartArray[ii], dataSetOudan.distance, elevationProgress,
							coordXForEndArray[ii], dataSetOudan.distance, elevationProgress ) ;

			arrayListSegment3d.add( segment3d ) ;
		}
		Chk.wrt( "DXFSectionProfileTo3D0Action::process41 coordXS=" + indexSegment3d ) ;

		// segment3dLevel stays null when not even the top level hit the ground on both sides;
		// process62 and process72 check for that.
		if( indexSegment3d > 0 )
		{
			Object[]	objectArray = arrayListSegment3d.toArray() ;
			Segment3d[]	segment3dArray = new Segment3d[objectArray.length] ;
			System.arraycopy( objectArray, 0, segment3dArray, 0, objectArray.length ) ;
			dataSetOudan.segment3dLevel = segment3dArray ;
		}

		///////////////////////////////////////////
		// 堆砂線より下の地盤ポリゴン内の水平線を求める
		///////////////////////////////////////////

		consecutiveConfirm = 0 ;
		// Cuts the closed ground polygon at the same levels, which can give several pieces per
		// level; the first null ends the loop.
		for( int ii = 0; ii < ARRAY_SIZE; ii++ )
		{
			Segment3d[] segment3dArrayUXamenn
						= DXFOudanUtilXz.getInsideSegment( dataSetOudan.polyline3dGroundPolygonXz,
																canEntrustElevation - depthPitch * ii ) ;

			// 地盤線より下の場合はnullが返る
			if( segment3dArrayUXamenn == null )
			{
				break ;
			}
			for( int jj = 0; jj < segment3dArrayUXamenn.length; jj++ )
			{
				Polyline3d polyline3dConfirm = new Polyline3d(2) ;
				polyline3dConfirm.add(
								segment3dArrayUXamenn[jj].initX, segment3dArrayUXamenn[jj].initY,
								segment3dArrayUXamenn[jj].initZ) ;
				polyline3dConfirm.add(
								segment3dArrayUXamenn[jj].termX, segment3dArrayUXamenn[jj].termY,
								segment3dArrayUXamenn[jj].termZ) ;
				Point3d	point3dConfirm = new Point3d(
												segment3dArrayUXamenn[jj].initX, segment3dArrayUXamenn[jj].initY,
												segment3dArrayUXamenn[jj].initZ) ;
				// Numbering restarts for each section, because the counter was reset above.
				consecutiveConfirm++ ;
				checkInfoMeasure.addInfo( consecutiveConfirm,
											"堆砂線下のライン " + dataSetOudan.stationName,
											polyline3dConfirm,
											point3dConfirm, polyline3dConfirm ) ;
			}
		}

		//////////////////////////////////////////////////
		// 標高ピッチごとの区間の堆砂可能量の輪郭線を求める
		//////////////////////////////////////////////////

		ArrayList	arrayListPolyline3Cs = new ArrayList( ARRAY_SIZE ) ;
		// Band ii lies between levels ii and ii+1. With plan 300 and pitch 0.5, band 0 spans 299.5
		// to 300 and band 1 spans 299 to 299.5.
		for( int ii = 0, jj = 1; ii < ARRAY_SIZE; ii++, jj++ )
		{
			Polyline3Cs[] polyline3CsArray
						= DXFOudanUtilXz.getPolygonBetweenElevations(
													dataSetOudan.polyline3dGroundPolygonXz,
													canEntrustElevation - depthPitch * jj,
													canEntrustElevation - depthPitch * ii,
													checkInfoConfirm ) ;

			// もう地盤線より下の場合はnullが返る
			if( polyline3CsArray == null )
			{
				break ;
			}

			arrayListPolyline3Cs.add( polyline3CsArray ) ;
		}

		// polyline3CsZone[ii] holds the polygon pieces of band ii and stays null when no band was
		// produced.
		if( !arrayListPolyline3Cs.isEmpty() )
		{
			Object[]	objectArray = arrayListPolyline3Cs.toArray() ;
			Polyline3Cs[][]	polyline3CsArrayArray
															= new Polyline3Cs[objectArray.length][] ;
			System.arraycopy( objectArray, 0, polyline3CsArrayArray, 0, objectArray.length ) ;
			dataSetOudan.polyline3CsZone = polyline3CsArrayArray ;

			Chk.wrt( "DXFSectionProfileTo3D0Action::process41　polyline3Cs　"
									+ polyline3CsArrayArray.length ) ;
		}
	}

	/**
	 * Without a CSV folder the volume results are computed but not saved; the folder must already
	 * exist, because it is not created here.
	 */
	private void	process50(
						DataSetJudan		dataSetJudan,
						DataSetOudan[]	dataSetOudanArray,
						CheckInfo			checkInfoMeasure )
	{
		//
		// CSVファイルに保存する
		//
		String	saveCsvMics = dxfSectionProfileTo3D0Dialog.getSaveCsvMisc() ;
		if( saveCsvMics == null || saveCsvMics.length() == 0 )
		{
			return ;
		}

		// Only existence is tested; a path to a plain file passes and fails later when the CSV
		// file is opened.
		File	fDir = new File( saveCsvMics ) ;
		if( !fDir.exists() )
		{
			landReport.report( Reportable.WARNING,
							"保存先のフォルダ「" + fDir.getAbsolutePath() + "」がありません" ) ;
			return ;
		}

		// すべての断面のポリゴンの情報を CSVファイルに保存する
		process80( dataSetJudan, dataSetOudanArray, fDir, checkInfoMeasure ) ;
	}

	/**
	 * Writes per-section level widths and trapezoid-versus-polygon areas to FILE_NAME_CSV_0 in
	 * fDir via process61.
	 */
	private void	process60(
						DataSetOudan[]	dataSetOudanArray,
						File			fDir )
	{
		File	fCsv0 = new File( fDir, FILE_NAME_CSV_0 ) ;

		try
		{
			// Opening the stream creates or truncates the file; FileNotFoundException covers an
			// unwritable path.
			FileOutputStream fos = new FileOutputStream( fCsv0 ) ;
			BufferedOutputStream bos = new BufferedOutputStream( fos ) ;
			PrintStream ps = new PrintStream( bos ) ;

			process61(	dataSetOudanArray, ps ) ;

			ps.close() ;

			landReport.report( Reportable.REPORT,
								fCsv0.getAbsolutePath() + " 保存しました" ) ;
		}
		catch( FileNotFoundException ee )
		{
             landReport.report( Reportable.WARNING,
						fCsv0.getAbsolutePath() + "を保存のため開くことができません"	) ;
		}
		catch( IOException ee )
		{
             landReport.report( Reportable.WARNING,
						fCsv0.getAbsolutePath() + "保存でエラーが発生しました"	) ;
		}
	}

	/**
	 * Writes the depth pitch header, then one block per section separated by blank lines.
	 */
	private void	process61(
						DataSetOudan[]	dataSetOudanArray,
						PrintStream		ps )
	{
		double	depthPitch = dxfSectionProfileTo3D0Dialog.getDepthPitch() ;
		ps.println( "標高差の計算ピッチ(メートル)" ) ;
		ps.println( depthPitch ) ;

		// 計測レポート用の表示文字列と件数
		measureString0 = "断面別の計算結果をCSVファイル保存:" ;
		measureCountAll = dataSetOudanArray.length ;

		for( int ii = 0; ii < dataSetOudanArray.length; ii++ )
		{
			ps.println() ;
			process62( dataSetOudanArray[ii], ps ) ;
		}
	}

	/**
	 * For each pair of adjacent levels, writes the upper level's elevation and width, the
	 * trapezoid area, the polygon area between the two levels, and their difference.
	 */
	private void	process62(
						DataSetOudan	dataSetOudan,
						PrintStream		ps )
	{
		ps.println( "断面名,追加距離" ) ;
		ps.println( dataSetOudan.stationName + "," + dataSetOudan.distance ) ;
		if( dataSetOudan.segment3dLevel != null )
		{
			double	depthPitch = dxfSectionProfileTo3D0Dialog.getDepthPitch() ;

			//////////////////////////////////////////////////////
			ps.println( ",,番号,標高値,幅,断面積(台形),断面積(ポリゴン),断面積の差(台形-ポリゴン)" ) ;

			Segment3d[] segment3dArray = dataSetOudan.segment3dLevel ;

			double	width0 ;
			double	width1 ;
			double	area0 ;
			double	areaPolygon ;
			double	areaDifferencePolygon ;
			int		ii = 0 ;
			// ii is always jj - 1. Example: widths 40 and 36 with pitch 0.5 give a trapezoid of
			// (40+36)*0.5/2 = 19. A single level produces no rows.
			for( int jj = 1; jj < segment3dArray.length; jj++ )
			{
				width0 = segment3dArray[ii].termX - segment3dArray[ii].initX ;
				width1 = segment3dArray[jj].termX - segment3dArray[jj].initX ;

				area0 = (width0 + width1) * depthPitch / 2.0 ;
				areaPolygon = DXFOudanUtilXz.getArea(
					dataSetOudan.polyline3dGroundPolygonXz,
					segment3dArray[jj].initZ, segment3dArray[ii].initZ ) ;
				areaDifferencePolygon = area0 - areaPolygon ;

				ps.print( ",," + jj
						+ "," + Fmt.fmt( segment3dArray[ii].initZ, 3 )
						+ "," + Fmt.fmt( width0, 3 )
						+ "," + Fmt.fmt( area0, 5 )
						+ "," + Fmt.fmt( areaPolygon, 5 )
						+ "," + Fmt.fmt( areaDifferencePolygon, 5 ) ) ;

				// Station labels appear only after process72 has stored them on this section.
				if( dataSetOudan.station0 != null && dataSetOudan.station0.length > ii )
				{
					ps.print( "," + dataSetOudan.station0[ii] ) ;
					ps.print( "," + dataSetOudan.station1[ii] ) ;
				}
				ps.println() ;
				// After the last pair, an extra row gives the lowest level's number, elevation and
				// width, without areas.
				if( jj == segment3dArray.length-1 )
				{
					ps.print( ",," + (jj+1)
							+ "," + Fmt.fmt( segment3dArray[jj].initZ, 3 )
							+ "," + Fmt.fmt( width1, 3 )	)  ;
					ps.println() ;
				}

				ii++ ;
			}
		}
	}

	/**
	 * Writes the volumes between neighbouring sections to FILE_NAME_CSV_1 in fDir via process71.
	 */
	private void	process70(
						DataSetJudan		dataSetJudan,
						DataSetOudan[]	dataSetOudanArray,
						File				fDir,
						CheckInfo			checkInfoMeasure )
	{
		File	fCsv1 = new File( fDir, FILE_NAME_CSV_1 ) ;

		try
		{
			FileOutputStream fos = new FileOutputStream( fCsv1 ) ;
			BufferedOutputStream bos = new BufferedOutputStream( fos ) ;
			PrintStream ps = new PrintStream( bos ) ;

			process71(	dataSetJudan, dataSetOudanArray, ps, checkInfoMeasure ) ;

			ps.close() ;

			landReport.report( Reportable.REPORT,
								fCsv1.getAbsolutePath() + " 保存しました" ) ;
		}
		catch( FileNotFoundException ee )
		{
             landReport.report( Reportable.WARNING,
						fCsv1.getAbsolutePath() + "を保存のため開くことができません"	) ;
		}
		catch( IOException ee )
		{
             landReport.report( Reportable.WARNING,
						fCsv1.getAbsolutePath() + "保存でエラーが発生しました"	) ;
		}
	}

	/**
	 * Pairs sections 0-1, 1-2 and so on in array order, which is file order then section order;
	 * fewer than two sections write only the header.
	 */
	private void	process71(
						DataSetJudan		dataSetJudan,
						DataSetOudan[]	dataSetOudanArray,
						PrintStream		ps,
						CheckInfo			checkInfoMeasure )
	{
		double	depthPitch = dxfSectionProfileTo3D0Dialog.getDepthPitch() ;
		ps.println( "標高差の計算ピッチ(メートル)" ) ;
		ps.println( depthPitch ) ;

		for( int ii = 0, jj = 1; jj < dataSetOudanArray.length; )
		{
			ps.println() ;
			process72( dataSetJudan, dataSetOudanArray[ii],
								dataSetOudanArray[jj],
								ps, checkInfoMeasure ) ;
			ii++ ;
			jj++ ;
		}

	}

	/**
	 * Computes, for each depth band, the volume between two neighbouring sections. When one
	 * section runs out of levels first, the band is cut where the line joining the two sections
	 * meets the profile ground.
	 */
	private void	process72(
						DataSetJudan		dataSetJudan,
						DataSetOudan		dataSetOudan0,
						DataSetOudan		dataSetOudan1,
						PrintStream		ps,
						CheckInfo			checkInfoMeasure )
	{
		consecutiveConfirm = 0 ;
		ps.println( "断面名,追加距離" ) ;
		ps.println( dataSetOudan0.stationName + "," + dataSetOudan0.distance ) ;
		ps.println( dataSetOudan1.stationName + "," + dataSetOudan1.distance ) ;

		if( dataSetOudan0.segment3dLevel != null
									&& dataSetOudan1.segment3dLevel != null )
		{
			double	depthPitch = dxfSectionProfileTo3D0Dialog.getDepthPitch() ;
			// The station-distance gap used to scale each band's ratio span into a length.
			double	deltaDistance = dataSetOudan1.distance - dataSetOudan0.distance ;

			ps.print( ",," + "番号" ) ;
			ps.print( "," + "断面積" + "(" + dataSetOudan0.stationName + ")" ) ;
			ps.print( "," + "断面積" + "(" + dataSetOudan1.stationName + ")" ) ;
			ps.print( "," + "体積" ) ;
			ps.print( "," + "パラメータ" + "(" + dataSetOudan0.stationName + ")" ) ;
			ps.print( "," + "パラメータ" + "(" + dataSetOudan1.stationName + ")" ) ;
			ps.println() ;
			Segment3d[] segment3dArray0 = dataSetOudan0.segment3dLevel ;
			Segment3d[] segment3dArray1 = dataSetOudan1.segment3dLevel ;

			// Sized to the deeper section so that every row index has a slot.
			int number = segment3dArray0.length > segment3dArray1.length
							? segment3dArray0.length : segment3dArray1.length ;
			String[] station0Array = new String[number] ;
			String[] station1Array = new String[number] ;

			double	width0 ;
			double	width1 ;
			double	areaPolygon0 ;
			double	areaPolygon1 ;
			double	volume ;
			double	segment3dRatio0 ;
			double	segment3dRatio1 ;
			String	station0 = null ;
			String	station1 = null ;
			double[] ratio ;
			// The four indices move in lockstep (kk = ii, mm = jj = ii + 1), and the loop runs
			// until both sections have used up their level pairs.
			for( int ii = 0, jj = 1, kk = 0, mm = 1;
														jj < segment3dArray0.length
															|| mm < segment3dArray1.length; )
			{
				if( jj < segment3dArray0.length )
				{
					width0 = segment3dArray0[ii].termX - segment3dArray0[ii].initX ;
					width1 = segment3dArray0[jj].termX - segment3dArray0[jj].initX ;
					areaPolygon0 = DXFOudanUtilXz.getArea(
						dataSetOudan0.polyline3dGroundPolygonXz,
						segment3dArray0[jj].initZ, segment3dArray0[ii].initZ ) ;

					// When section 0 still has this band, its end of the slab sits exactly at
					// section 0.
					segment3dRatio0 = 0.0 ;
				}
				else
				{
					// Section 0 has no band here, so its area is 0 and its end moves to where the
					// line from level ii at section 0 to level ii at section 1 crosses the profile
					// ground; with no crossing the ratio stays 0. termZ equals initZ on these
					// horizontal segments.
					ratio
						 = dataSetJudan.getIntersectionRatioGround(
									dataSetOudan0.distance,
									segment3dArray0[0].initZ - depthPitch * ii,
									dataSetOudan1.distance,
									segment3dArray1[0].termZ - depthPitch * ii ) ;
					areaPolygon0 = 0.0 ;
					segment3dRatio0 = ratio == null ? 0.0 : ratio[0] ;
				}

				if( mm < segment3dArray1.length )
				{
					width0 = segment3dArray1[kk].termX - segment3dArray1[kk].initX ;
					width1 = segment3dArray1[mm].termX - segment3dArray1[mm].initX ;

					areaPolygon1 = DXFOudanUtilXz.getArea(
						dataSetOudan1.polyline3dGroundPolygonXz,
						segment3dArray1[mm].initZ, segment3dArray1[kk].initZ ) ;

					// When section 1 has the band, the slab reaches all the way to section 1.
					segment3dRatio1 = 1.0 ;
				}
				else
				{
					ratio
						 = dataSetJudan.getIntersectionRatioGround(
									dataSetOudan0.distance,
									segment3dArray0[0].initZ - depthPitch * kk,
									dataSetOudan1.distance,
									segment3dArray1[0].termZ - depthPitch * mm ) ;
					areaPolygon1 = 0.0 ;
					segment3dRatio1 = ratio == null ? 1.0 : ratio[0] ;
				}

				// Average-end-area volume over the covered part of the gap. A0 20, A1 30, gap 50
				// and ratios 0 and 1 give 1250; with A1 0 and ratio1 0.4 the result is 20*20/2 =
				// 200.
				volume
					= (areaPolygon0 + areaPolygon1)
						* (deltaDistance*(segment3dRatio1 - segment3dRatio0)) / 2.0 ;

				// A label without a suffix means the slab starts at the section itself; otherwise
				// section 0's name gets "+" and the offset gap*ratio, for example 50*0.4 = 20.
				station0 = dataSetOudan0.stationName
							+ (segment3dRatio0 == 0.0 ? "" : "+"
											+ Fmt.fmt( deltaDistance*segment3dRatio0, 3 )) ;
				station0Array[ii] = station0 ;
				station1 = segment3dRatio1==1.0
							? dataSetOudan1.stationName
							: dataSetOudan0.stationName
									+ "+" + Fmt.fmt( deltaDistance*segment3dRatio1, 3 ) ;
				station1Array[ii] = station1 ;

				ps.println( ",," + jj
						+ "," + Fmt.fmt( areaPolygon0, 5 )
						+ "," + Fmt.fmt( areaPolygon1, 5 )
						+ "," + Fmt.fmt( volume, 3 )
						+ "," + Fmt.fmt( segment3dRatio0, 5 )
						+ "," + Fmt.fmt( segment3dRatio1, 5 )
						+ "," + station0
						+ "," + station1	 ) ;

				// Confirmation line in the Y-Z plane at x = 0. It slopes with the difference
				// between the two sections' top levels and spans the slab's ratio range.
				double Z = segment3dArray0[0].initZ - depthPitch * ii ;
				double deltaY = dataSetOudan1.distance - dataSetOudan0.distance ;
				double	deltaZ = segment3dArray1[0].initZ
															- segment3dArray0[0].initZ ;
				double	pointY0 = dataSetOudan0.distance + deltaY * segment3dRatio0 ;
				double	pointZ0 = Z + deltaZ * segment3dRatio0 ;

				double	pointY1 = dataSetOudan0.distance + deltaY * segment3dRatio1 ;
				double	pointZ1 = Z + deltaZ * segment3dRatio1 ;


				Polyline3d pline = new Polyline3d(2) ;
				pline.add( 0, pointY0, pointZ0 ) ;
				pline.add( 0, pointY1, pointZ1 ) ;
				Point3d point3d = new Point3d(
										0, (pointY0+pointY1)/2.0, (pointZ0+pointZ1)/2.0 ) ;
				consecutiveConfirm++ ;
				checkInfoMeasure.addInfo( consecutiveConfirm,
										dataSetOudan0.stationName
										+ "-" + dataSetOudan1.stationName,
										pline, point3d, pline ) ;

				ii++ ;
				jj++ ;
				kk++ ;
				mm++ ;
			}

			// Stored on the first section of the pair so that process62 and process82 can append
			// the labels to its rows.
			dataSetOudan0.station0 = station0Array ;
			dataSetOudan0.station1 = station1Array ;
		}
	}

	/**
	 * Writes per-band polygon areas of every section to FILE_NAME_CSV_2 in fDir via process81;
	 * process81 also writes one DXF per section.
	 */
	private void	process80(
						DataSetJudan		dataSetJudan,
						DataSetOudan[]	dataSetOudanArray,
						File				fDir,
						CheckInfo			checkInfoMeasure )
	{
		File	fCsv2 = new File( fDir, FILE_NAME_CSV_2 ) ;

		try
		{
			FileOutputStream fos = new FileOutputStream( fCsv2 ) ;
			BufferedOutputStream bos = new BufferedOutputStream( fos ) ;
			PrintStream ps = new PrintStream( bos ) ;

			process81(	dataSetJudan,
						dataSetOudanArray,
						ps, fDir, checkInfoMeasure ) ;

			ps.close() ;

			landReport.report( Reportable.REPORT,
								fCsv2.getAbsolutePath() + " 保存しました" ) ;
		}
		catch( FileNotFoundException ee )
		{
             landReport.report( Reportable.WARNING,
						fCsv2.getAbsolutePath() + "を保存のため開くことができません"	) ;
		}
		catch( IOException ee )
		{
             landReport.report( Reportable.WARNING,
						fCsv2.getAbsolutePath() + "保存でエラーが発生しました"	) ;
		}
	}

	/**
	 * Writes a block per section with process82, then the last crossing of the plan and ground
	 * lines if one exists.
	 */
	private void	process81(
						DataSetJudan		dataSetJudan,
						DataSetOudan[]	dataSetOudanArray,
						PrintStream		ps,
						File				fDir,
						CheckInfo			checkInfoMeasure )
	{
		double	depthPitch = dxfSectionProfileTo3D0Dialog.getDepthPitch() ;
		ps.println( "標高差の計算ピッチ(メートル)" ) ;
		ps.println( depthPitch ) ;

		// 計測レポート用の表示文字列と件数
		measureString0 = "断面別の計算結果をCSVファイル保存:" ;
		measureCountAll = dataSetOudanArray.length ;

		for( int ii = 0; ii < dataSetOudanArray.length; ii++ )
		{
			ps.println() ;
			process82( dataSetOudanArray[ii], ps, fDir ) ;
		}

		// 堆砂線と地形の最後の交点
		Point3d	point3d = dataSetJudan.getIntersectionLast() ;
		// Null when no plan polyline, even slightly extended, crosses the ground line; the
		// trailing lines are then left out.
		if( point3d != null )
		{
			ps.println() ;
			ps.println( "堆砂線と地形の交点の追加距離," + Fmt.fmt( point3d.y, 3 ) ) ;
			ps.println( "堆砂線と地形の交点の標高値," + Fmt.fmt( point3d.z, 3 ) ) ;
			if( checkInfoMeasure != null )
			{
				String	infoMsg = "堆砂線と地形の交点"
										+ " 追加距離=" + point3d.y
										+ " 標高値=" + point3d.z ;
				// Added as item 1 with the same point passed twice, the second time as its display
				// position.
				checkInfoMeasure.addInfo( 1, infoMsg, point3d, point3d ) ;
			}
		}
	}

	/**
	 * Writes one row per band of this section, numbered from 1, with the summed polygon area, and
	 * then saves the bands as a DXF.
	 */
	private void	process82(
						DataSetOudan	dataSetOudan,
						PrintStream		ps,
						File				fDir )
	{
		ps.println( "断面名,追加距離" ) ;
		ps.println( dataSetOudan.stationName + "," + dataSetOudan.distance ) ;
		if( dataSetOudan.polyline3CsZone != null )
		{
			dxfSectionProfileTo3D0Dialog.getDepthPitch() ;

			//////////////////////////////////////////////////////
			ps.println( ",,番号,標高値,断面積" ) ;

			// Stops at the first null band, so later bands are not written.
			for( int ii = 0; ii < dataSetOudan.polyline3CsZone.length ; ii++ )
			{
				Polyline3Cs[]	polyline3CsArray
										= dataSetOudan.polyline3CsZone[ii] ;
				if( polyline3CsArray == null )
				{
					ErrorLog.println(
									"DXFSectionProfileTo3D0Action::process82"
												+ " null polyline3Cs for ii=" + ii ) ;
					break ;
				}

				double	area = 0.0 ;
				// A band can split into several pieces where the ground has separate pockets;
				// their areas are added into one value.
				for( int jj = 0; jj < polyline3CsArray.length; jj++ )
				{
					area += polyline3CsArray[jj].getArea() ;
				}

				ps.print( ",,"
						+ (ii+1)
						+ "," + Fmt.fmt( area, 5 ) ) ;

				// The labels are checked for null individually, because process72 leaves entries
				// unset beyond the rows it produced.
				if( dataSetOudan.station0 != null
									&& dataSetOudan.station0.length > ii
									&& dataSetOudan.station0[ii] != null )
				{
					ps.print( "," + dataSetOudan.station0[ii] ) ;
					ps.print( "," + dataSetOudan.station1[ii] ) ;
				}
				ps.println() ;
			}
		}

		// CSVファイルに保存されると同時に dxfにも書き込む
		if( dataSetOudan.polyline3CsZone != null )
		{
			// The DXF is written only for sections that have bands.
			process83( dataSetOudan, fDir ) ;
		}
	}
	/**
	 * Saves the band polygons of one section as a flat DXF in the CSV folder, with a marker line
	 * and the station name as text.
	 */
	private void	process83(
						DataSetOudan	dataSetOudan,
						File				fDir )
	{
		// CSVファイル名から拡張子を除き、断面名を追加してファイル名とする
		String	nameCsv2 = StringUtil.getBodyName( FILE_NAME_CSV_2 )
												+ " " + dataSetOudan.stationName ;

		// The name combines the CSV_2 body name, a space and the station name, followed by .dxf.
		File	fDXF = new File( fDir, nameCsv2 + ".dxf" ) ;
		DXFData	dxfData = new DXFData( null, fDXF.getName(), fDXF.getAbsolutePath() ) ;

		double	distance = 0.0 ;

		Rect3d	rect2dPolygon = new Rect3d() ;
		for( int ii = 0; ii < dataSetOudan.polyline3CsZone.length ; ii++ )
		{
			Polyline3Cs[]	polyline3CsArray
									= dataSetOudan.polyline3CsZone[ii] ;

			if( polyline3CsArray == null )
			{
				ErrorLog.println( "DXFSectionProfileTo3D0Action::process83"
											+ " null polyline3Cs for ii=" + ii ) ;
				break ;
			}

			for( int jj = 0; jj < polyline3CsArray.length; jj++ )
			{
				// Every band piece goes to layer "0" via createPolyline3dZ(distance), and its
				// extent is collected for placing the marker and the label.
				Polyline3d	polyline2d = polyline3CsArray[jj].createPolyline3dZ(distance) ;
				dxfData.addPolyline( polyline2d, "0" ) ;

				// 境界範囲
				rect2dPolygon.expand( polyline2d, false ) ;
			}
		}

		// 断面位置を表す線
		Polyline3d	polyline2d = new Polyline3d(2) ;
		// Vertical marker at x = distance (0.0), reaching 1 unit beyond the polygons' y range at
		// both ends.
		polyline2d.add( distance,
			rect2dPolygon.minY - 1.0, 0.0 ) ;
		polyline2d.add( distance,
			rect2dPolygon.maxY + 1.0, 0.0 ) ;

		dxfData.addPolyline( polyline2d, "0" ) ;

		// Station name placed 2 units above the polygons' top, with height 1, on layer "0" and
		// color 256.
		dxfData.addText(
				dataSetOudan.stationName,
				"STANDARD",
				distance,
				rect2dPolygon.maxY + 2.0,
				0.0,
				1.0, 1.0, 0.0,
				false,
				"0",
				256 ) ;

		dxfData.updateDataRect() ;

		if( dxfData.writeToFile(
								fDXF.getAbsolutePath(), null, false, landReport) )
		{
			landReport.report( Reportable.REPORT,
						fDXF.getAbsolutePath() + " 保存しました" ) ;
		}
	}
	/**
	 * Maps a profile drawing point to the Y-Z plane at x = 0. Example: scales 0.1 and 0.01,
	 * noZeroX 500, elevationOrg 1000 and elevationDst 300 turn (1500, 2000) into (0, 100, 310).
	 */
	private Point3d	createPoint3dForJudan(
						double		coordXIn, double coordYIn,
						double		scaleHoroizontal, double scaleVertical,
						double		noZeroX,
						double		elevationOrg, double elevationDst )
	{
		return	(new Point3d(
				0,
				(coordXIn - noZeroX)*scaleHoroizontal,
				(coordYIn-elevationOrg)*scaleVertical + elevationDst )) ;
	}
	/**
	 * Maps a cross-section drawing point into the plane y = zeroY. Example: origin 10000/5000 and
	 * DL elevation 250 turn (12500, 8000) into (2.5, zeroY, 253.0).
	 */
	private Point3d	createPoint3dForOudan(
						double coordXIn, double coordYIn,
						double zeroY,
						double originX, double originZ,
						double elevation )
	{
		return	(new Point3d(
				(coordXIn-originX)/RATIO_MM_TO_M,
				zeroY,
				(coordYIn-originZ)/RATIO_MM_TO_M + elevation ) ) ;
	}

	/**
	 * Reads a DXF through DXFReadAction.process4 with a fixed set of read options; the callers
	 * treat a null result as a failed read and stop.
	 */
	private DXFData	openDxfFile(
							File		fDxf )
	{
		// 読み込み条件を指定してDXFファイルを読み込む
		boolean	moveZto0= false ;
		double	distanceMax = 5.0 ;
		boolean	makeNewPointFlag = false ;
		java.awt.Color	denominatorValue = null ;
		int		masterNumber = -9 ;
		boolean	containDeleteText = false ;
		boolean	textOverlayed = false ;
		boolean	xdataNamed = false ;

		DXFData		dxfData = DXFReadAction.process4(
											fDxf, moveZto0, distanceMax,
											makeNewPointFlag,
											containDeleteText, textOverlayed,
											denominatorValue, masterNumber,
											xdataNamed,
											false, 0.0,
											false,
											false,
											false,
											false,
											MENU_NAME, appMediator ) ;

		return	dxfData ;
	}

	/////////////////////////////////////////////////////////////
	// 縦断図オブジェクト
	/////////////////////////////////////////////////////////////

	private class	DataSetJudan
	{
		/**
		 * Both arrays hold polylines in the Y-Z plane, where y is the distance along the profile
		 * and z is the elevation.
		 */
		Polyline3d[]		polyline3dPlanYz ;		// 堆砂勾配線
		Polyline3d[]		polyline3dGroundYz ;	// 地盤線
		DataSetJudan(
							Polyline3d[]		polyline3dPlanYz,
							Polyline3d[]		polyline3dGroundYz )
		{
			this.polyline3dPlanYz = polyline3dPlanYz ;
			this.polyline3dGroundYz = polyline3dGroundYz ;
		}
		/**
		 * Returns the plan elevation at a distance by crossing a vertical line from z 10000 to
		 * -10000 at y = distance. The first plan polyline that crosses wins, and the result goes
		 * to elevationArray[0].
		 */
		boolean	getElevationOfPlan(
							double	distance,
							double[]	elevationArray )
		{
			for( int ii = 0; ii < polyline3dPlanYz.length; ii++ )
			{
				if( Geom2d.getIntersection(
									distance, 10000.0, distance, -10000.0,
									polyline3dPlanYz[ii].size(),
									polyline3dPlanYz[ii].getY(),
									polyline3dPlanYz[ii].getZ()	) )
				{
					// Geom2d returns its result in static fields, so they must be read immediately
					// after the call; here intersectionY is the z value.
					elevationArray[0] = Geom2d.intersectionY ;
					return	true ;
				}
			}

			Chk.wrt( "DXFSectionProfileTo3D0Action::DataSetJudan::getElevationOfPlan fail distance="
													+ distance ) ;

			return	false ;
		}
		/**
		 * Like getElevationOfPlan, but it keeps the highest crossing over all ground polylines.
		 * Crossings at 120.5 and 118.0 give 120.5.
		 */
		boolean	getElevationOfGround(
							double	distance,
							double[]	elevationArray )
		{
			double	maxElevation = Double.NEGATIVE_INFINITY ;
			boolean	isIntersection = false ;
			for( int ii = 0; ii < polyline3dGroundYz.length; ii++ )
			{
				if( Geom2d.getIntersection(
									distance, 10000.0, distance, -10000.0,
									polyline3dGroundYz[ii].size(),
									polyline3dGroundYz[ii].getY(),
									polyline3dGroundYz[ii].getZ()	) )
				{
					if( !isIntersection || Geom2d.intersectionY > maxElevation )
					{
						maxElevation = Geom2d.intersectionY ;
						isIntersection = true ;
					}
				}
			}

			if( isIntersection )
			{
				elevationArray[0] = maxElevation ;
				return	true ;
			}

			Chk.wrt( "DXFSectionProfileTo3D0Action::DataSetJudan::getElevationOfGround fail distance="
																+ distance ) ;

			return	false ;
		}
		/**
		 * Crosses the segment from (ptY0, ptZ0) to (ptY1, ptZ1) with each ground polyline and
		 * keeps the crossing with the smallest y. It returns a one-element array holding the
		 * Geom2d segment parameter of that crossing, or null if there is none.
		 */
		double[]	getIntersectionRatioGround(
							double	ptY0,
							double	ptZ0,
							double	ptY1,
							double	ptZ1 )
		{
			// 地盤線との交点のうちYが最小のものの線分上の比率を返す
			boolean	isIntersection = false ;

			double		intersectionY = Double.POSITIVE_INFINITY ;
			double[]	ratioArray = null ;
			for( int ii = 0; ii < polyline3dGroundYz.length; ii++ )
			{
				if( Geom2d.getIntersection(
							ptY0, ptZ0, ptY1, ptZ1,
							polyline3dGroundYz[ii].size(),
							polyline3dGroundYz[ii].getY(),
							polyline3dGroundYz[ii].getZ() ) )
				{
					double	tmpIntersectionY = Geom2d.intersectionX ;
					double	tmpIntersectionZ = Geom2d.intersectionY ;
					// parameterS is taken as the segment parameter of the crossing, and process72
					// uses it directly as a fraction of the section gap.
					double	tmpRatio = Geom2d.parameterS ;

					if( !isIntersection || tmpIntersectionY < intersectionY )
					{
						ratioArray = new double[1] ;
						ratioArray[0] = tmpRatio ;
						intersectionY = tmpIntersectionY ;
						isIntersection = true ;
					}
				}
			}
			return	ratioArray ;
		}
		/**
		 * Finds the crossing of the plan line with the ground line that lies farthest along the
		 * profile, and returns it as (0, y, z) or null.
		 */
		final Point3d	getIntersectionLast()
		{
			// 堆砂勾配線を両端に少し延長し、地盤線との交点のうちYが最大のものを返す
			double	maxIntersectionY = Double.NEGATIVE_INFINITY ;
			double	intersectionZ = 0.0 ;
			boolean	isIntersection = false ;
			for( int ii = 0; ii < polyline3dPlanYz.length; ii++ )
			{
				Polyline3d	polyline3d = (Polyline3d)polyline3dPlanYz[ii].clone() ;
				// Working on a clone keeps the stored plan polyline unchanged while both ends are
				// lengthened by 0.00001 to catch crossings at its ends.
				polyline3d.extendBoth( 0.00001 ) ;

				for( int jj = 0; jj < polyline3dGroundYz.length; jj++ )
				{
					if( Geom2d.getIntersection(
							polyline3d.size(),
								polyline3d.getY(), polyline3d.getZ(),
							polyline3dGroundYz[jj].size(),
								polyline3dGroundYz[jj].getY(),
								polyline3dGroundYz[jj].getZ() ) )
					{
						double	tmpIntersectionY = Geom2d.intersectionX ;
						double	tmpIntersectionZ = Geom2d.intersectionY ;

						if( tmpIntersectionY > maxIntersectionY )
						{
							maxIntersectionY = tmpIntersectionY ;
							intersectionZ = tmpIntersectionZ ;
							isIntersection = true ;
						}
					}
				}
			}

			if( isIntersection )
			{
				return	new Point3d( 0.0, maxIntersectionY, intersectionZ ) ;
			}

			ErrorLog.println(
									"DXFSectionProfileTo3D0Action：：DataSetJudan：：getIntersectionLast fail" ) ;
			return	null ;
		}
	}

	/////////////////////////////////////////////////////////////
	// 横断図用のオブジェクト
	/////////////////////////////////////////////////////////////

	private class	DataSetOudan
	{
		/**
		 * Station name and distance come from the section's station; the distance is the y used in
		 * every conversion and lookup.
		 */
		String	stationName ;
		double	distance ;
		/**
		 * Ground polylines in the X-Z plane, with x measured from the section's center line.
		 */
		Polyline3d[]			polyline3dGroundXz ;
		/**
		 * Closed ground polygon from process30; null skips the section in process41.
		 */
		Polyline3d				polyline3dGroundPolygonXz ;
		/**
		 * One horizontal segment per depth level from the top down, running from the left ground
		 * crossing to the right one.
		 */
		Segment3d[]				segment3dLevel ;
		Segment3d[][]			segment3dLevel2 ;
		/**
		 * Band index first, then the pieces within that band.
		 */
		Polyline3Cs[][]			polyline3CsZone ;
		/**
		 * Row labels from process72 for the pair starting at this section, indexed like the band
		 * rows.
		 */
		String[]				station0 ;
		String[]				station1 ;
		DataSetOudan(
							String	stationName,
							double	distance )
		{
			this.stationName = stationName ;
			this.distance = distance ;
		}

		// 指定された標高の水平線と地盤線の交点のうち、
		// 原点に一番近い点のxを得る
		boolean	getNearestIntersection(
						double		elevation,
						boolean		isPlusX,		// x軸プラス方向だけ探す
						double[]	coordXArray )	// 得た座標x値を返す
		{
			boolean		isIntersection = false ;
			double		tmpXNear = Double.POSITIVE_INFINITY ;
			for( int ii = 0; ii < polyline3dGroundXz.length; ii++ )
			{
				// 原点から指定方向へ x=±10000 までの水平線と交差させる
				if( Geom2d.getIntersection(
									0.0, elevation,
									isPlusX ? 10000.0 : -10000.0, elevation,
									polyline3dGroundXz[ii].size(),
									polyline3dGroundXz[ii].getX(),
									polyline3dGroundXz[ii].getZ()	) )
				{
					double	tmpX = Geom2d.intersectionX ;
					// Keeps the crossing closest to the center line. Left-side crossings at x =
					// -12 and x = -30 give -12, and any crossing beyond 10000 from the center is
					// never seen.
					if( !isIntersection || Math.abs( tmpX ) < tmpXNear )
					{
						coordXArray[0] = tmpX ;
						tmpXNear = Math.abs( tmpX ) ;
						isIntersection = true ;
					}
				}
			}
			return	isIntersection ;
		}
	}

} // end of class
