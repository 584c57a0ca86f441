/*
 * Cuts every polyline of up to three target shape layers where it crosses polygons of a chosen
 * reference layer, then re-joins pieces that fall in the same polygon and share all attributes
 * except the ID column. actionPerformed checks that the layers exist, runs the dialog and starts a
 * worker thread. On that thread process0 to process3 run three phases for each target layer:
 * cutting (processCut0/1 with getCutPolyline), matching pieces to polygons (processMatch0/1) and
 * uniting (processUnite0/1/2). The matching phase links polylines and polygons through their
 * temporary slots, which process3 clears between phases and layers. Each geometry change first
 * stores its prior state into one GeoStateEdit, which is registered for undo at the end.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineClip;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Keeps the dialog across runs, plus counter fields used by the worker-thread phases; progress,
 * cancel and done flags are inherited from MeasurableAction.
 */
public class CommonCutUniteCenterAction
			extends 	MeasurableAction
{
	/**
	 * Used as dialog title, report and status prefix, monitor title and undo edit name.
	 */
	public static final String MENU_NAME	= "中心線を切断接続";

	/**
	 * Tiling parameter passed to both the RectChecker and NetWork constructors.
	 */
	private static final int RECTANGLE_PER_TILE	= 30;
	private static final int POINT_PER_TILE		= 30;

	private static final int DIGIT_PLACE= 3;

	private AppMediator				appMediator;
	private CommonCutUniteCenterDialog	commonCutUniteCenterDialog;

	/**
	 * Running counters that number entries in the checked and confirm lists; reset at the start of
	 * matching and uniting for each layer, so numbering restarts for each target layer.
	 */
	private int						consecutiveChecked;
	private int						consecutiveConfirm;



	/**
	 * The "..." suffix on the menu label marks that the action opens a dialog first.
	 */
	public CommonCutUniteCenterAction( AppMediator appMediator )
	{
		super( MENU_NAME + "..." );
		this.appMediator	= appMediator;
	}



	/**
	 * Runs on the calling thread: it needs at least one target layer and at least one reference
	 * layer loaded, otherwise it warns and stops before any dialog appears.
	 */
	@Override
	public void actionPerformed( ActionEvent e )
	{
		super.measureInitialize();

		appMediator.popReportPanel();

		boolean	isExistCenterBig	= CommonUtil.getShpData(
							10102, appMediator )
												!= null;
		boolean	isExistCenterMiddle	= CommonUtil.getShpData(
							10121, appMediator )
												!= null;
		boolean	isExistCenterSideDitch	= CommonUtil.getShpData(
						10103, appMediator)
												!= null;

		if( !isExistCenterBig && !isExistCenterMiddle
								&& !isExistCenterSideDitch )
		{
			appMediator.showWarningDialog( MENU_NAME,
				"対象となる道路中心線（大）および道路中心線（中）、側溝のシェープデータがありません" );
			return;
		}

		boolean	isExistEdgeBig	= CommonUtil.getShpData(
							10101, appMediator )
												!= null;
		boolean	isExistEdgeMiddle	= CommonUtil.getShpData(
							10120, appMediator )
												!= null;
		if( !isExistEdgeBig && !isExistEdgeMiddle )
		{
			appMediator.showWarningDialog( MENU_NAME,
				"参照する道路縁（大）および道路縁（中）のシェープデータがありません" );
			return;
		}

		LandFrame	landFrame	= appMediator.getLandFrame();

		// The dialog is built, packed and centered only once; later runs only re-initialize it, so
		// the availability flags always match the layers loaded at this call.
		if( commonCutUniteCenterDialog == null )
		{
			commonCutUniteCenterDialog	=
				new CommonCutUniteCenterDialog( MENU_NAME );

			commonCutUniteCenterDialog.initialize(
						isExistCenterBig, isExistCenterMiddle,
						isExistCenterSideDitch,
						isExistEdgeBig, isExistEdgeMiddle );

			commonCutUniteCenterDialog.pack();
			commonCutUniteCenterDialog.setLocationToCenter( landFrame );
		}
		else
		{
			commonCutUniteCenterDialog.initialize(
						isExistCenterBig, isExistCenterMiddle,
						isExistCenterSideDitch,
						isExistEdgeBig, isExistEdgeMiddle );
		}

		commonCutUniteCenterDialog.show();

		// Any close other than OK ends the action with nothing changed.
		if( !commonCutUniteCenterDialog.isOK() )
		{
			return;
		}

		appMediator.messageToStatusbar( null );

		spawn();
	}

	/**
	 * The whole processing runs on a new thread so the caller returns at once while the progress
	 * monitor is shown.
	 */
	private void spawn()
	{
		Runnable	runnable	= new Runnable()
		{
			@Override
            public void run()
			{
				process0();
			}
		};

		Thread	thread	= new Thread( runnable );
		thread.start();
	}

	/**
	 * Swaps in a wait cursor, opens the progress monitor and runs process1; an OutOfMemoryError is
	 * reported instead of propagating.
	 */
	private void process0()
	{
		LandFrame	landFrame	= appMediator.getLandFrame();

		Cursor	cursor	= landFrame.getCursor();

		landFrame.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );

		try
		{
			new MonitorMulti( this, MENU_NAME ).spawn(
								appMediator.getLandFrame() );

			process1();
		}
		catch( OutOfMemoryError e )
		{
			System.gc();

			LandReport	landReport	= appMediator.getLandReport();

			landReport.report( Reportable.WARNING,
				"メモリ不足のため" + MENU_NAME + "が実行できませんでした" );

			landReport.report( Reportable.SEPARATOR, null );

			appMediator.showWarningDialog(
				"メモリ不足で処理を中断しました" );
		}
		finally
		{
			// Done in finally so the cursor is restored and measureProcessDone turns true whether
			// process1 returns normally, runs out of memory or throws.
			landFrame.setCursor( cursor );
			measureProcessDone	= true;
		}
	}

	/**
	 * Creates a single GeoStateEdit and two CheckInfo lists for the whole run, then runs process2
	 * and reports timing and memory afterwards.
	 */
	private void process1()
	{
		Performance	performance	= new Performance();

		LandReport	landReport	= appMediator.getLandReport();

		landReport.report( Reportable.REPORT,
			MENU_NAME + "開始..." );
		appMediator.messageToStatusbar( MENU_NAME + "開始..." );

		Vector3d	offsetVector	= appMediator.getOffsetVector();

		GeoStateInfo	geoStateInfo	= new GeoStateInfo( offsetVector );

		GeoStateEdit	geoStateEdit	= new GeoStateEdit(
									geoStateInfo, MENU_NAME );

		CheckInfo	checkedInfo	= new CheckInfo( 1000 );

		CheckInfo	confirmInfo	= new CheckInfo( 1000 );

		process2( checkedInfo, confirmInfo, geoStateEdit );

		if( measureCanceled )
		{
			landReport.report( Reportable.REPORT,
					"処理が途中でキャンセルされました" );
		}

		appMediator.updateDraw();

		performance.report( landReport );

		landReport.report( Reportable.REPORT, MENU_NAME + "終了" );
		landReport.report( Reportable.SEPARATOR,
					performance.getMemoryInformation( true ) );

		appMediator.messageToStatusbar( MENU_NAME + "終了" );

		// On cancel the collected lists are dropped; otherwise the confirm list is shown in
		// preference to the checked list when both have entries.
		if( !measureCanceled )
		{
			appMediator.setCheckInfoChecked( checkedInfo, MENU_NAME );

			appMediator.setCheckInfoConfirm( confirmInfo );

			if( confirmInfo.size() > 0 )
			{
				appMediator.popCoordListPanelConfirm();
			}
			else if( checkedInfo.size() > 0 )
			{
				appMediator.popCoordListPanelChecked();
			}
		}

		// Registered even after a cancel, so changes made before the cancel can still be undone.
		if( !geoStateEdit.isEmpty() )
		{
			geoStateEdit.end();
			appMediator.addUndoableEdit( geoStateEdit, false );
		}

		appMediator.showReportLastRow();
	}

	/**
	 * The reference layer is chosen in the dialog and one RectChecker over it is shared by every
	 * target layer; targets run in a fixed order and a cancel skips the rest.
	 */
	private void process2( CheckInfo checkedInfo, CheckInfo confirmInfo,
		GeoStateEdit geoStateEdit )
	{
		int	referCode	= commonCutUniteCenterDialog.isReferBig() ?
					10101
					: 10120;

		SHPData	shpDataPolygon	= CommonUtil.getShpData(
						referCode, appMediator );
		if( shpDataPolygon == null )
		{
			ErrorLog.println(
				"CommonCutUniteCenterAction::process2 null shpDataPolygon" );
			return;
		}

		// Null when the reference layer has no polygon array or no records; any warning has
		// already been shown.
		RectChecker	rectChecker	= createRectChecker( shpDataPolygon );
		if( rectChecker == null )
		{
			return;
		}

		if( commonCutUniteCenterDialog.isTargetBig() )
		{
			process3( 10102,
					shpDataPolygon, rectChecker, checkedInfo, confirmInfo,
					geoStateEdit );
			if( measureCanceled )
			{
				return;
			}
		}

		if( commonCutUniteCenterDialog.isTargetMiddle() )
		{
			process3( 10121,
					shpDataPolygon, rectChecker, checkedInfo, confirmInfo,
					geoStateEdit );
			if( measureCanceled )
			{
				return;
			}
		}

		if( commonCutUniteCenterDialog.isTargetSideDitch() )
		{
			process3( 10103,
					shpDataPolygon, rectChecker, checkedInfo, confirmInfo,
					geoStateEdit );
			if( measureCanceled )
			{
				return;
			}
		}
	}

	/**
	 * Per-layer pipeline: the layer must be one record one part, then cut, match and unite run in
	 * that order, each step stopping on cancel.
	 */
	private void process3(
		int codeTarget, SHPData shpDataPolygon, RectChecker rectChecker,
				CheckInfo checkedInfo, CheckInfo confirmInfo,
						GeoStateEdit geoStateEdit )
	{
		LandReport	landReport	= appMediator.getLandReport();

		SHPData	shpDataPolyline	= CommonUtil.getShpData(
							codeTarget, appMediator );
		if( shpDataPolyline == null )
		{
			ErrorLog.println(
				"CommonCutUniteCenterAction::process3 null shpDataPolyline" );
			return;
		}

		if( !shpDataPolyline.isOneRecordOnePart() )
		{
			appMediator.showWarningDialog( MENU_NAME,
				CommonUtil.getCodeName( codeTarget ) + "には、" +
				"複数のポリラインを持つレコードがあります\n" +
				"[１レコード１パート]で処理してください" );
			return;
		}

		measureString0	= shpDataPolyline.getFileName();
		if( !processCut0( shpDataPolyline, rectChecker,
					checkedInfo, confirmInfo, geoStateEdit ) )
		{
			return;
		}

		if( measureCanceled )
		{
			return;
		}

		// Matching appends to each polygon's temporary list, so stale lists or links left from an
		// earlier layer or phase would mix into this one.
		shpDataPolygon.clearTemporary();
		shpDataPolyline.clearTemporary();

		processMatch0( shpDataPolyline, rectChecker, checkedInfo );

		if( measureCanceled )
		{
			shpDataPolygon.clearTemporary();
			shpDataPolyline.clearTemporary();
			return;
		}

		// This column is the one attribute ignored when deciding whether two pieces may be joined.
		int	indexIDColumn	= shpDataPolyline.getDbfData().getColumnIndex( "ID" );

		// Joining only merges pieces, so total 2D length should stay the same; the difference is
		// only written to the debug log.
		double	lengthBefore	= shpDataPolyline.getLength2D();

		int	count	= processUnite0( shpDataPolygon, indexIDColumn,
				checkedInfo, confirmInfo, geoStateEdit );

		if( measureCanceled )
		{
			// Clearing on cancel as well keeps polygon-to-polyline links from leaking into a later
			// run.
			shpDataPolygon.clearTemporary();
			shpDataPolyline.clearTemporary();
			return;
		}

		Chk.wrt(
			"CommonCutUniteCenterAction::process3 length diff=" +
			Math.abs( shpDataPolyline.getLength2D() - lengthBefore ) );

		landReport.report( Reportable.REPORT,
			shpDataPolyline.getFileName() +
			" " + count + "箇所で接続しました" );

		shpDataPolygon.clearTemporary();
		shpDataPolyline.clearTemporary();
	}

	/**
	 * Returns false when the layer has no polylines (after a warning) or on cancel, true
	 * otherwise.
	 */
	private boolean processCut0( SHPData shpData, RectChecker rectChecker,
		CheckInfo checkedInfo, CheckInfo confirmInfo,
			GeoStateEdit geoStateEdit )
	{
		LandReport	landReport	= appMediator.getLandReport();

		SHPPolyline[]	shpPolyline	= shpData.getPolylineArray();
		if( shpPolyline == null )
		{
			appMediator.showWarningDialog( MENU_NAME,
				CommonUtil.getCodeName( shpData.getFeatureTypeCode() ) +
				"にはポリラインがありません" );
			return false;
		}

		measureString1	= "切断";
		measureCountAll	= shpPolyline.length;

		int	countBefore	= shpPolyline.length;

		double	lengthBefore	= shpData.getLength2D();

		// The loop is bounded by the array fetched before cutting; countAfter fetches it again, so
		// the report reads, for example, 120 polylines split into 135.
		for( int i=0; i<shpPolyline.length; i++ )
		{
			measureCountCurrent	= i;

			processCut1( shpPolyline[i], shpData, rectChecker,
					checkedInfo, confirmInfo, geoStateEdit );
			if( measureCanceled )
			{
				return false;
			}
		}

		int	countAfter	= shpData.getPolylineArray().length;

		Chk.wrt( "CommonCutUniteCenterAction::processCut0 length diff=" +
			Math.abs( shpData.getLength2D() - lengthBefore ) );

		landReport.report( Reportable.REPORT,
			shpData.getFileName() + " " + countBefore +
			"個のポリラインを" + countAfter + "個のポリラインに" +
			"分割しました" );

		return	true;
	}

	/**
	 * A null or single-piece result leaves the polyline untouched. Otherwise the first piece
	 * replaces the geometry in place, and each further piece becomes a clone in a new record built
	 * from the original record.
	 */
	private void processCut1( SHPPolyline shpPolyline, SHPData shpData,
		RectChecker rectChecker, CheckInfo checkedInfo,
			CheckInfo confirmInfo, GeoStateEdit geoStateEdit )
	{
		ArrayList	arrayList	= getCutPolyline( shpPolyline.getCount(),
										shpPolyline.getX(),
										shpPolyline.getY(),
										shpPolyline.getZ(),
										rectChecker );
		if( arrayList == null )
		{
			Chk.wrt( "CommonCutUniteCenterAction::processCut1 null arrayList" );
			return;
		}

		int	countNew	= arrayList.size();
		if( countNew == 0 )
		{
			Chk.wrt( "CommonCutUniteCenterAction::processCut1 zero size" );
			return;
		}

		if( countNew == 1 )
		{
			return;
		}

		Polyline3d	polyline3dNew0	= (Polyline3d)arrayList.get(0);

		// Prior state is stored before setPolyline so undo restores the uncut geometry.
		shpPolyline.storeState( geoStateEdit.getPreState() );
		shpPolyline.setPolyline( polyline3dNew0 );

		for( int i=1; i<countNew; i++ )
		{
			Polyline3d	newPolyline3d	= (Polyline3d)arrayList.get(i);

			SHPPolyline	newShpPolyline	= (SHPPolyline)shpPolyline.clone();

			newShpPolyline.setPolyline( newPolyline3d );

			SHPRecord	shpRecord	= shpPolyline.getShpRecord();

			shpData.addRecord(
				new SHPRecord( shpRecord, newShpPolyline ) );

			// The added piece is marked deleted while its state is stored, so the pre-state
			// recorded for it is the deleted one; it is then un-deleted to stay visible.
			newShpPolyline.setDeleted( true );
			newShpPolyline.storeState( geoStateEdit.getPreState() );
			newShpPolyline.setDeleted( false );
		}
	}

	/**
	 * Returns null when no indexed polygon box overlaps the polyline's box or when clipping leaves
	 * nothing. Otherwise each overlapping polygon in turn splits every current piece into inside
	 * and outside pieces, and both kinds are kept. Example: a line crossing one polygon, entering
	 * and leaving once, becomes one inside piece and two outside pieces, three in all.
	 */
	private ArrayList getCutPolyline( int countPoint, double[] coordX,
		double[] coordY, double[] coordZ, RectChecker rectChecker )
	{
		Rect2d rect2d	= new Rect2d();
		rect2d.expand( countPoint, coordX, coordY );

		ArrayList	retMatch	= new ArrayList( 100 );

		int	countMatch	= rectChecker.getRectByRectangle(
		 	rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, retMatch );
		if( countMatch == 0 )
		{
			return null;
		}

		ArrayList	tempInside	= new ArrayList( 10 );
		ArrayList	tempOutside	= new ArrayList( 10 );

		ArrayList	clippedOld	= new ArrayList( 10 );

		clippedOld.add( new Polyline3d( countPoint, coordX, coordY, coordZ ) );

		for( int i=0; i<countMatch; i++ )
		{
			ArrayList	clippedNew	= new ArrayList( 10 );

			Rect2s	rect2s	= (Rect2s)retMatch.get(i);

			PolylineClip	polylineClip	=
				(PolylineClip)rect2s.getSource();

			for( int k=0; k<clippedOld.size(); k++ )
			{
				Polyline3d	polyline3d	= (Polyline3d)clippedOld.get(k);

				polylineClip.processClip(
					polyline3d.size(), polyline3d.getX(), polyline3d.getY(),
					polyline3d.getZ(), tempInside, tempOutside );
				for( int j=0; j<tempInside.size(); j++ )
				{
					clippedNew.add( tempInside.get(j) );
				}
				for( int j=0; j<tempOutside.size(); j++ )
				{
					clippedNew.add( tempOutside.get(j) );
				}
			}

			// The next polygon clips the pieces produced so far, so cuts from all polygons
			// accumulate.
			clippedOld	= clippedNew;
		}

		int	countNew	= clippedOld.size();
		if( countNew == 0 )
		{
			ErrorLog.println(
				"CommonCutUniteCenterAction::getCutPolyline zero size" );
			return null;
		}

		double	lengthPolyline	= Geom2d.getLength(
						countPoint, coordX, coordY );

		double	lengthCut	= 0;

		// Backwards iteration keeps the remaining indices valid while zero-length pieces are
		// removed.
		for( int i=countNew-1; i>=0; i-- )
		{
			Polyline3d	polyline3d	= (Polyline3d)clippedOld.get( i );

			double	length2D	= polyline3d.getLength2D();
			if( length2D == 0 )
			{
				clippedOld.remove( i );
				Chk.wrt( "CommonCutUniteCenterAction::getCutPolyline " +
							"remove zero length" );
			}
			else
			{
				lengthCut	+= length2D;
			}
		}

		countNew	= clippedOld.size();

		// A length mismatch is only logged; the pieces are returned either way.
		if( !Geom2d.isSame( lengthPolyline, lengthCut, true ) )
		{
			Chk.wrt( "CommonCutUniteCenterAction::getCutPolyline " +
				"diff length " + lengthPolyline + " " + lengthCut );
		}

		return	clippedOld;
	}

	/**
	 * Builds a spatial index over the reference polygons, sized from the file extent and record
	 * count. Only polygons with CD_KUBUN equal to 1 and a negative signed area are indexed.
	 * Example: CD_KUBUN 2 is skipped, CD_KUBUN 1 with area 50 is skipped, CD_KUBUN 1 with area -50
	 * is added.
	 */
	private RectChecker createRectChecker( SHPData shpDataPolygon )
	{
		SHPPolyline[]	shpPolygon	= shpDataPolygon.getPolylineArray();
		if( shpPolygon == null )
		{
			appMediator.showWarningDialog( MENU_NAME,
				CommonUtil.getCodeName(
					shpDataPolygon.getFeatureTypeCode() ) +
				"にはポリゴンがありません" );
			return null;
		}

		Rect2d	fileRect	= (Rect2d)shpDataPolygon.getFileRect().clone();

		int	countPolygon	= shpDataPolygon.getRecordSize();
		if( countPolygon == 0 )
		{
			Chk.wrt( "CommonCutUniteCenterAction::createRectChecker " +
						"zero count" );
			return null;
		}

		RectChecker	rectChecker	= new RectChecker(
					fileRect, countPolygon, RECTANGLE_PER_TILE );

		Rect2d	rect2d	= new Rect2d();

		for( int i=0; i<shpPolygon.length; i++ )
		{
			if( shpPolygon[i].getAttributeInt( "CD_KUBUN" ) != 1 )
			{
				continue;
			}

			if( shpPolygon[i].getArea2D() >= 0 )
			{
				continue;
			}

			shpPolygon[i].getRectangle( rect2d );

			// The SHPPolyline is kept as the clip's source so later lookups can get back to the
			// polygon.
			PolylineClip	polyline	= new PolylineClip(
							shpPolygon[i].getCount(),
							shpPolygon[i].getX(),
							shpPolygon[i].getY(), false, shpPolygon[i] );

			rectChecker.addRect( rect2d.minX, rect2d.minY,
				rect2d.maxX, rect2d.maxY, polyline );
		}

		return	rectChecker;
	}

	/**
	 * Links each polyline of the layer to the polygon that holds its 2D middle point, numbering
	 * failures from 1 again.
	 */
	private void processMatch0(
		SHPData shpData, RectChecker rectChecker, CheckInfo checkedInfo )
	{
		LandReport	landReport	= appMediator.getLandReport();

		SHPPolyline[]	shpPolyline	= shpData.getPolylineArray();
		if( shpPolyline == null )
		{
			ErrorLog.println(
				"CommonCutUniteCenterAction::processMatch0 null shpPolyline" );
			return;
		}

		consecutiveChecked	= 0;

		measureString1	= "関連付け";
		measureCountAll	= shpPolyline.length;

		for( int i=0; i<shpPolyline.length; i++ )
		{
			measureCountCurrent	= i;
			processMatch1( shpPolyline[i], rectChecker, checkedInfo );
			if( measureCanceled )
			{
				return;
			}
		}
	}

	/**
	 * Candidate polygons come from the bounding-box query at the middle point and are confirmed
	 * with isInsideLoop; the first polygon that contains the point wins. The link is two-way: the
	 * polyline's temporary holds the polygon and the polygon's temporary list holds the polyline.
	 */
	private void processMatch1(
		SHPPolyline shpPolyline, RectChecker rectChecker,
			CheckInfo checkedInfo )
	{
		Polyline3d	polyline3d	= shpPolyline.getPolyline3d();

		Point3d	pointMiddle	= polyline3d.getMiddlePoint2D();

		ArrayList	retMatch	= new ArrayList( 100 );

		int	countMatch	= rectChecker.getRectByPoint(
						pointMiddle.x, pointMiddle.y, retMatch );

		for( int i=0; i<countMatch; i++ )
		{
			Rect2s	rect2s	= (Rect2s)retMatch.get(i);

			PolylineClip	polylineClip	=
				(PolylineClip)rect2s.getSource();

			if( polylineClip.isInsideLoop( pointMiddle.x,
							pointMiddle.y ) )
			{
				// 対象となっているシェープポリゴンへの一時的関連付け
				SHPPolyline	shpPolygon	=
					(SHPPolyline)polylineClip.getSource();
				shpPolyline.setTemporary( shpPolygon );

				// 対象となっているシェープポリラインリスト対象データの追加
				ArrayList	arrayList	= (ArrayList)shpPolygon.getTemporary();
				if( arrayList == null )
				{
					arrayList	= new ArrayList( 2 );
					shpPolygon.setTemporary( arrayList );
				}
				arrayList.add( shpPolyline );
				return;
			}
		}

		// Post-increment: the first miss passes 0 to AppOpt.hide and is labelled "(1)"; when hide
		// is true the entry carries no geometry or point.
		boolean	hide	= AppOpt.hide( consecutiveChecked++ );

		checkedInfo.addInfo( "(" + consecutiveChecked + ") " +
			shpPolyline.getFileName() +
			"所属するポリゴンがありません " +
			"長さ=" + shpPolyline.getLength2D(),
				hide ? null : shpPolyline,
				hide ? null : pointMiddle );

		return;
	}

	/**
	 * Sums the joins over all polygons of the reference layer and resets both counters first.
	 */
	private int processUnite0( SHPData shpDataPolygon, int indexID,
			CheckInfo checkedInfo, CheckInfo confirmInfo,
							GeoStateEdit geoStateEdit )
	{
		LandReport	landReport	= appMediator.getLandReport();

		SHPPolyline[]	shpPolygon	= shpDataPolygon.getPolylineArray();
		if( shpPolygon == null )
		{
			ErrorLog.println(
				"CommonCutUniteCenterAction::processUnite0 " +
				"null shpPolyline" );
			return 0;
		}

		consecutiveChecked	= 0;
		consecutiveConfirm	= 0;

		int	count	= 0;

		measureString1	= "接続";
		measureCountAll	= shpPolygon.length;

		for( int i=0; i<shpPolygon.length; i++ )
		{
			measureCountCurrent	= i;

			count	+= processUnite1( shpPolygon[i], indexID,
					checkedInfo, confirmInfo, geoStateEdit );
			if( measureCanceled )
			{
				return	count;
			}
		}

		return	count;
	}

	/**
	 * Polygons with fewer than two linked polylines give 0. The first loop sizes the NetWork from
	 * the combined bounding box and total point count, then every linked polyline is added as a
	 * link.
	 */
	private int processUnite1( SHPPolyline shpPolygon, int indexID,
			CheckInfo checkedInfo, CheckInfo confirmInfo,
				GeoStateEdit geoStateEdit )
	{
		ArrayList	arrayList	= (ArrayList)shpPolygon.getTemporary();
		if( arrayList == null )
		{
			return	0;
		}

		int	countPolyline	= arrayList.size();
		if( countPolyline < 2 )
		{
			return	0;
		}

		int	count	= 0;

		Rect2d	rect2d	= new Rect2d();

		for( int i=0; i<countPolyline; i++ )
		{
			SHPPolyline	shpPolyline	= (SHPPolyline)arrayList.get(i);
			count	+= shpPolyline.getCount();

			rect2d.expand(
				shpPolyline.getCount(),
				shpPolyline.getX(),
				shpPolyline.getY() );
		}

		NetWork	netWork	= new NetWork(
			rect2d, count, RECTANGLE_PER_TILE );

		for( int i=0; i<countPolyline; i++ )
		{
			SHPPolyline	shpPolyline	= (SHPPolyline)arrayList.get(i);

			netWork.addLink(
				shpPolyline.getCount(),
				shpPolyline.getX(),
				shpPolyline.getY(),
				shpPolyline.getZ(),
				shpPolyline );
		}

		DataSet[]	dataSet	= new DataSet[ countPolyline ];

		for( int i=0; i<countPolyline; i++ )
		{
			dataSet[i]	= new DataSet( (SHPPolyline)arrayList.get(i) );
		}

		// Sorting longest first lets the longest pieces pick up neighbours first.
		Arrays.sort( dataSet );

		SHPPolyline[]	shpPolyline	= new SHPPolyline[ countPolyline ];

		for( int i=0; i<countPolyline; i++ )
		{
			shpPolyline[i]	= dataSet[i].shpPolyline;
		}

		// count now changes from a point total to a join counter. Each join removes one polyline,
		// so at most countPolyline-1 joins can happen and the cap also bounds the loop. Example:
		// three pieces chained end to end give two joins, and the third call returns false.
		count	= 0;

		// The NetWork is built once from the geometry before any join and is not rebuilt inside
		// this loop.
		while( processUnite2( shpPolyline, netWork, indexID,
					checkedInfo, confirmInfo, geoStateEdit ) )
		{
			count++;

			if( count >= countPolyline )
			{
				break;
			}
		}

		return	count;
	}

	/**
	 * Makes at most one join per call and returns true if it did. The ends of i that lie on a
	 * NetWork branch point are never used. Candidates j come after i, are not null, and match
	 * every attribute except the ID column. The last end is tried before the first. i absorbs j,
	 * and j is marked deleted and nulled so later calls skip it.
	 */
	private boolean processUnite2( SHPPolyline[] shpPolyline, NetWork netWork,
		int indexID, CheckInfo checkedInfo, CheckInfo confirmInfo,
							GeoStateEdit geoStateEdit )
	{
		// The outer loop stops one short because a partner must come later; the last entry only
		// ever acts as j.
		for( int i=0; i<shpPolyline.length-1; i++ )
		{
			if( shpPolyline[i] == null )
			{
				continue;
			}

			Polyline3d	polyline3d	= shpPolyline[i].getPolyline3d();

			Point3d	point0	= shpPolyline[i].getFirstPoint();
			Point3d	point1	= shpPolyline[i].getLastPoint();

			if( netWork.isOnBranchPoint( point0.x, point0.y ) )
			{
				point0	= null;
			}

			if( netWork.isOnBranchPoint( point1.x, point1.y ) )
			{
				point1	= null;
			}

			if( point0 == null && point1 == null )
			{
				continue;
			}

			for( int j=i+1; j<shpPolyline.length; j++ )
			{
				if( shpPolyline[j] == null )
				{
					continue;
				}

				if( shpPolyline[i].isSameAttributeWithoutOne(
							shpPolyline[j], indexID ) )
				{
					Polyline3d	polyline3dOther	=
						shpPolyline[j].getPolyline3d();

					int	countOther	= polyline3dOther.size();

					double[]	coordXOther	= polyline3dOther.getX();
					double[]	coordYOther	= polyline3dOther.getY();
					double[]	coordZOther	= polyline3dOther.getZ();

					// Last-to-first: the other line's points from index 1 are appended, skipping
					// the shared point, so (A,B) and (B,C) give (A,B,C).
					if( point1 != null )
					{
						if( polyline3dOther.isFirstPoint(
								point1.x, point1.y ) )
						{
							Polyline3d	polyline3dNew	=
								(Polyline3d)polyline3d.clone();

							for( int k=1; k<countOther; k++ )
							{
								polyline3dNew.add(
									coordXOther[k],
									coordYOther[k],
									coordZOther[k] );
							}

							// Both polylines store their prior state before being changed, so undo
							// restores the two separate pieces.
							shpPolyline[i].storeState(
								geoStateEdit.getPreState() );

							shpPolyline[i].setPolyline( polyline3dNew );

							shpPolyline[j].storeState(
								geoStateEdit.getPreState() );

							shpPolyline[j].setDeleted( true );

							shpPolyline[j]	= null;

							// Each join adds a numbered confirm entry located at the shared point.
							consecutiveConfirm++;

							confirmInfo.addInfo(
								"(" + consecutiveConfirm +
								") 接続点", point1, point1 );

							return	true;
						}
						else if( polyline3dOther.isLastPoint(
								point1.x, point1.y ) )
						{
							Polyline3d	polyline3dNew	=
								(Polyline3d)polyline3d.clone();

							for( int k=countOther-2; k>=0; k-- )
							{
								polyline3dNew.add(
									coordXOther[k],
									coordYOther[k],
									coordZOther[k] );
							}

							shpPolyline[i].storeState(
								geoStateEdit.getPreState() );

							shpPolyline[i].setPolyline( polyline3dNew );

							shpPolyline[j].storeState(
								geoStateEdit.getPreState() );

							shpPolyline[j].setDeleted( true );

							shpPolyline[j]	= null;

							consecutiveConfirm++;

							confirmInfo.addInfo(
								"(" + consecutiveConfirm +
								") 接続点", point1, point1 );

							return	true;
						}
					}

					// First-end joins reverse i, append as above, then reverse back to keep i's
					// direction: (B,C) with (B,A) becomes (C,B,A), then (A,B,C).
					if( point0 != null )
					{
						if( polyline3dOther.isFirstPoint(
								point0.x, point0.y ) )
						{
							Polyline3d	polyline3dNew	=
								(Polyline3d)polyline3d.clone();

							polyline3dNew.reverse();

							for( int k=1; k<countOther; k++ )
							{
								polyline3dNew.add(
									coordXOther[k],
									coordYOther[k],
									coordZOther[k] );
							}

							polyline3dNew.reverse();

							shpPolyline[i].storeState(
								geoStateEdit.getPreState() );

							shpPolyline[i].setPolyline( polyline3dNew );

							shpPolyline[j].storeState(
								geoStateEdit.getPreState() );

							shpPolyline[j].setDeleted( true );

							shpPolyline[j]	= null;

							consecutiveConfirm++;

							confirmInfo.addInfo(
								"(" + consecutiveConfirm +
								") 接続点", point0, point0 );

							return	true;
						}
						else if( polyline3dOther.isLastPoint(
								point0.x, point0.y ) )
						{
							Polyline3d	polyline3dNew	=
								(Polyline3d)polyline3d.clone();

							polyline3dNew.reverse();

							for( int k=countOther-2; k>=0; k-- )
							{
								polyline3dNew.add(
									coordXOther[k],
									coordYOther[k],
									coordZOther[k] );
							}

							polyline3dNew.reverse();

							shpPolyline[i].storeState(
								geoStateEdit.getPreState() );

							shpPolyline[i].setPolyline( polyline3dNew );

							shpPolyline[j].storeState(
								geoStateEdit.getPreState() );

							shpPolyline[j].setDeleted( true );

							shpPolyline[j]	= null;

							consecutiveConfirm++;

							confirmInfo.addInfo(
								"(" + consecutiveConfirm +
								") 接続点", point0, point0 );

							return	true;
						}
					}
				}
			}
		}

		return	false;
	}



	/**
	 * Pairs a polyline with its 2D length, taken once at construction, so later edits to the
	 * geometry do not change the sort order.
	 */
	private class DataSet implements Comparable
	{
		SHPPolyline	shpPolyline;

		double		length;

		DataSet( SHPPolyline shpPolyline )
		{
			this.shpPolyline	= shpPolyline;

			length	= shpPolyline.getLength2D();
		}

	//	Comparable

		@Override
		public int compareTo( Object objOther )
		{
			// Returns -1 when this one is longer, so an ascending Arrays.sort yields longest
			// first; Arrays.sort on objects is stable, so equal lengths keep their list order.
			DataSet	dataSetOther	= (DataSet)objOther;

			if( length > dataSetOther.length )
			{
				return	-1;
			}
			else if( length < dataSetOther.length )
			{
				return	1;
			}
			else
			{
				return	0;
			}
		}
	}
}
