/*
 * Compares two sets of elevation GeoTIFFs, a past or base set and a present set. Both are sampled
 * on a square grid, and a cell is kept when its present elevation is higher than the past one by
 * at least the dialog's embankment height. Settings come from the dialog prepared in processDialog
 * or processDialogForBatch. process00 then runs the chain process01 to process04, and each step
 * returns early, usually after reporting a warning. process04 can drop isolated cells and writes
 * the cells as SHP squares and DXF cuboids. It then merges the cells into outline polygons, can
 * filter them by area, and writes them to SHP, with per-outline volumes, and to KML or KMZ.
 */
package ixdefen.main.tif;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.FileColor;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 新旧のTIFF(標高)の標高差から盛土の範囲と高さを求め、ＳＨＰ、ＤＸＦ、ＫＭＬに保存するクラス。<br>
 * 標高差が「盛土の高さ」以上のグリッドを正方形（直方体）の集合とし、その輪郭のポリゴンを作成します。<br>
 * 単独の正方形は除くことが出来ます。<br>
 */
public class TIFFElevToEmbankment0Action
		extends WelraTroAction
{

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** メニュータイトル */
	private static final String MENU_NAME = "TIFF(標高)から盛土の範囲と高さ";

	/** 基準の標高のフィールド名 */
	private static final String FIELD_NAME_PAST = "PAST";

	/** 現在の標高のフィールド名 */
	private static final String FIELD_NAME_PRESENT = "PRESENT";

	/** 盛土の高さのフィールド名 */
	private static final String FIELD_NAME_EMBANKMENT = "EMBANKMENT";

	/** 盛土の高さの色のフィールド名 */
	private static final String FIELD_NAME_COLOR = "COLOR";

	/** ＩＤフィールド名 */
	private static final String FIELD_NAME_ID = "ID";

	/** 面積フィールド名 */
	private static final String FIELD_NAME_AREA = "AREA";

	/** 体積フィールド名 */
	private static final String FIELD_NAME_VOLUME = "VOLUME";

	/** 高さフィールド名 */
	private static final String FIELD_NAME_HEIGHT = "HEIGHT";

	/** 盛土厚さフィールド名 */
	private static final String FIELD_NAME_THICKNESS = "THICKNESS";

	/** ダイアログ */
	private TIFFElevToEmbankment0Dialog tiffElevToEmbankment0Dialog;

	/**
	 * コンストラクタ。
	 * @param forBatch バッチ処理用に使う場合 true
	 * @param appMediator アプリケーションインターフェース
	 */
	public TIFFElevToEmbankment0Action( boolean forBatch, AppMediator appMediator )
	{
		// MENU_NAME is also used directly as the dialog title in processDialog and
		// processDialogForBatch.
		super( MENU_NAME, forBatch, appMediator );
	}

	/**
	 * ライセンスチェックを行います。<br>
	 */
	private void processCheckLicense()
	{
		// Any one of the three checks is enough to grant the license. None of them clears the
		// flag, so a license granted once on this instance stays granted for later runs.
		if ( OptOpt.option_fukken_co_jp_20160723( ) )
		{
			this.hasLicense = true;
		}

		if ( OptOpt.option_aratani_co_jp_20231106( ) )
		{
			this.hasLicense = true;
		}

		if ( AppOpt.isLicenseOK( ) )
		{
			this.hasLicense = true;
		}
	}

	/**
	 * ダイアログを処理します。
	 * @return 処理を継続する場合 true 、処理を中止する場合 false 
	 */
	@Override
	public boolean processDialog()
	{
		// ライセンス
		processCheckLicense( );
		// A missing license does not stop the run; the user is only warned. The flag later reaches
		// the SHP and DXF writers, inverted, as hasKey.
		if ( this.hasLicense == false )
		{
			this.appMediator.showWarningDialog( this.menuName, "ライセンスがないので、一部のデータを改変します" );
		}

		// このクラスの名前
		String thisClassName = Util.getClassName( );

		LandFrame landFrame = this.appMediator.getLandFrame( );
		// The dialog is built, packed and centred only on the first call. Later calls reuse the
		// same instance and only run initialize again.
		if ( this.tiffElevToEmbankment0Dialog == null )
		{
			this.tiffElevToEmbankment0Dialog = new TIFFElevToEmbankment0Dialog( MENU_NAME, thisClassName, null, this.appMediator );
			this.tiffElevToEmbankment0Dialog.initialize( );
			this.tiffElevToEmbankment0Dialog.pack( );
			this.tiffElevToEmbankment0Dialog.setLocationToCenter( landFrame );
		}
		else
		{
			this.tiffElevToEmbankment0Dialog.initialize( );
		}

		this.tiffElevToEmbankment0Dialog.setVisible( true );
		// isOK is false when the user did not confirm the dialog, and false is returned so the
		// action is abandoned.
		if ( this.tiffElevToEmbankment0Dialog.isOK( ) == false )
		{
			return false;
		}

		return true;
	}

	/**
	 * バッチ処理でダイアログを準備します。ダイアログは表示しません。<br>
	 */
	public void processDialogForBatch( File fileParam, Reportable landReport )
	{
		// ライセンス
		processCheckLicense( );

		// このクラスの名前
		String thisClassName = Util.getClassName( );

		LandFrame landFrame = this.appMediator.getLandFrame( );
		// Creation is lazy, as in processDialog. Here the parameter file goes into the constructor
		// on first use and into updateIni on reuse, so each batch call can supply its own file.
		// The dialog is never made visible, so there is no isOK check.
		if ( this.tiffElevToEmbankment0Dialog == null )
		{
			this.tiffElevToEmbankment0Dialog = new TIFFElevToEmbankment0Dialog( MENU_NAME, thisClassName, fileParam, this.appMediator );
			this.tiffElevToEmbankment0Dialog.initialize( );
			this.tiffElevToEmbankment0Dialog.pack( );
			this.tiffElevToEmbankment0Dialog.setLocationToCenter( landFrame );
		}
		else
		{
			this.tiffElevToEmbankment0Dialog.updateIni( true, fileParam );
			this.tiffElevToEmbankment0Dialog.initialize( );
		}
	}

	/**
	 * 処理を開始します。<br>
	 * @param coordSystem 過去・基準の読み込み情報
	 * @param altitude 現在・参照の読み込み情報
	 * @param regionRange 範囲
	 * @return 常に true
	 */
	@Override
	public boolean process00( CheckInfo coordSystem, CheckInfo altitude, Rect3d regionRange )
	{
		// Only a warning is reported here. The method returns true whatever happens downstream, so
		// failures in later steps appear only as report lines.
		if ( this.hasLicense == false )
		{
			this.landReport.report( Reportable.WARNING, this.menuName + " - " + "ライセンスが設定されていません" );
		}

		process01( coordSystem, altitude, regionRange );

		return true;
	}

	/**
	 * 処理Ｃ。<br>
	 */
	private void process01( CheckInfo coordSystem, CheckInfo altitude, Rect3d regionRange )
	{
		// 入力項目のエコーバック
		process02( coordSystem, altitude, regionRange );
	}

	/**
	 * 入力項目のエコーバック
	 * @param coordSystem
	 * @param altitude
	 */
	private void process02( CheckInfo coordSystem, CheckInfo altitude, Rect3d regionRange )
	{
		// 出力するグリッドの間隔
		double gridSize = this.tiffElevToEmbankment0Dialog.getGridSize( );
		// Every setting is echoed to the report before any file is read, so the log of a run
		// records the parameters it used.
		this.landReport.report( Reportable.REPORT, "出力のグリッドの間隔 = " + gridSize + " m" );

		// 平面直角座標系
		int coordSystemNumber = this.tiffElevToEmbankment0Dialog.getCoordSystemNumber( );
		this.landReport.report( Reportable.REPORT, "平面直角座標系 = " + coordSystemNumber );

		// 出力するシェープファイルのフィールドの小数点以下桁数
		int decimalPlace = this.tiffElevToEmbankment0Dialog.getDecimalPlace( );
		this.landReport.report( Reportable.REPORT, "出力するシェープファイルのフィールドの小数点以下桁数 = " + decimalPlace );

		// 単独の正方形を除くか否か
		boolean removeAlone = this.tiffElevToEmbankment0Dialog.isRemoveAlone( );
		this.landReport.report( Reportable.REPORT, "単独の正方形は除く = " + removeAlone );

		// 盛土の高さ
		double embankmentHeight = this.tiffElevToEmbankment0Dialog.getEmbankmentHeight( );
		this.landReport.report( Reportable.REPORT, "盛土の高さ = " + embankmentHeight + " m" );

		// 盛土のポリゴンの面積で絞り込むか否か
		boolean embankmentPolygonArea = this.tiffElevToEmbankment0Dialog.isEmbankmentPolygonArea( );
		this.landReport.report( Reportable.REPORT, "盛土のポリゴンの面積（ポリゴンの外周の面積） = " + embankmentPolygonArea );

		// 盛土のポリゴンの面積の下限
		if ( embankmentPolygonArea )
		{
			// The minimum area is echoed only when area filtering is on, matching process04, which
			// reads it only in that case.
			double polygonArea = this.tiffElevToEmbankment0Dialog.getEmbankmentPolygonArea( );
			this.landReport.report( Reportable.REPORT, "盛土のポリゴンの面積（ポリゴンの外周の面積） = " + polygonArea + " 平方メートル" );
		}

		// レポートの最終行を表示
		this.appMediator.showReportLastRow( );

		process03( coordSystem, altitude, regionRange );
	}

	/**
	 * 処理Ｃ－２。<br>
	 * 範囲指定のファイルを読み込み、保存するファイルと読み込むTIFF(標高)ファイルを決めます。<br>
	 */
	private void process03( CheckInfo coordSystem, CheckInfo altitude, Rect3d regionRange )
	{
		// 範囲指定のファイルを読み込む場合　任意
		TriPointTile baseLandIrregular = null;
		// The optional boundary file becomes a TriPointTile that later narrows both the TIFF file
		// lists and the sampled cells. An empty path with the option checked stops the run. A null
		// result from createTriPointTile also stops it, with no further report from this method.
		if ( this.tiffElevToEmbankment0Dialog.isOpenAny( ) )
		{
			String openAny = this.tiffElevToEmbankment0Dialog.getOpenAny( );
			if ( openAny == null || openAny.length( ) == 0 )
			{
				this.landReport.report( Reportable.WARNING, "範囲指定のファイルが指定されていません" );
				return;
			}
			int kindTriPoint = 2;
			int outputCoorSys = this.tiffElevToEmbankment0Dialog.getCoordSystemNumber( );

			baseLandIrregular = DifferentExtensions.createTriPointTile( kindTriPoint, openAny, outputCoorSys, coordSystem, this.appMediator );
			if ( baseLandIrregular == null )
			{
				return;
			}
			this.appMediator.updateMemoryStatus( );

			// レポートの最終行を表示
			this.appMediator.showReportLastRow( );
		}

		// 保存するＳＨＰファイル　任意
		File fileSaveShpEmbankmentSquare = null;
		// Each of the four outputs is optional: an empty path leaves its File null, and process04
		// skips that output. A missing extension is appended, so a path such as out becomes
		// out.shp, while a path already ending in .shp is kept.
		String saveShpEmbankmentSquare = this.tiffElevToEmbankment0Dialog.getSaveShpEmbankmentSquare( );
		if ( saveShpEmbankmentSquare != null && saveShpEmbankmentSquare.length( ) > 0 )
		{
			if ( StringUtil.isSameExtension( saveShpEmbankmentSquare, "shp" ) == false )
			{
				saveShpEmbankmentSquare += ".shp";
			}
			fileSaveShpEmbankmentSquare = new File( saveShpEmbankmentSquare );
		}

		// 保存するＤＸＦファイル　任意
		File fileSaveDxfEmbankmentSquare = null;
		String saveDxfEmbankmentSquare = this.tiffElevToEmbankment0Dialog.getSaveDxfEmbankmentSquare( );
		if ( saveDxfEmbankmentSquare != null && saveDxfEmbankmentSquare.length( ) > 0 )
		{
			if ( StringUtil.isSameExtension( saveDxfEmbankmentSquare, "dxf" ) == false )
			{
				saveDxfEmbankmentSquare += ".dxf";
			}
			fileSaveDxfEmbankmentSquare = new File( saveDxfEmbankmentSquare );
		}

		// 保存する盛土のポリゴンのＳＨＰファイル 任意
		File fileSaveShpEmbankmentPolygon = null;
		String saveShpEmbankmentPolygon = this.tiffElevToEmbankment0Dialog.getSaveShpEmbankmentPolygon( );
		if ( saveShpEmbankmentPolygon != null && saveShpEmbankmentPolygon.length( ) > 0 )
		{
			if ( StringUtil.isSameExtension( saveShpEmbankmentPolygon, "shp" ) == false )
			{
				saveShpEmbankmentPolygon += ".shp";
			}
			fileSaveShpEmbankmentPolygon = new File( saveShpEmbankmentPolygon );
		}

		// 保存するＫＭＬファイル　任意
		File fileSaveKmlEmbankmentPolygon = null;
		String saveKmlEmbankmentPolygon = this.tiffElevToEmbankment0Dialog.getSaveKmlEmbankmentPolygon( );
		if ( saveKmlEmbankmentPolygon != null && saveKmlEmbankmentPolygon.length( ) > 0 )
		{
			// Both kml and kmz are accepted as they are, and .kml is appended only when neither
			// matches. processSaveKmlEmbankmentPolygon later chooses the KMZ writer from this same
			// extension.
			if ( StringUtil.isSameExtension( saveKmlEmbankmentPolygon, "kml" ) == false && StringUtil.isSameExtension( saveKmlEmbankmentPolygon, "kmz" ) == false )
			{
				saveKmlEmbankmentPolygon += ".kml";
			}
			fileSaveKmlEmbankmentPolygon = new File( saveKmlEmbankmentPolygon );
		}

		// TIFF(標高)がファイル指定かフォルダ指定かで、ファイルリストの作り方を変える
		if ( this.tiffElevToEmbankment0Dialog.isFileOrFolderFile( ) )
		{
			// 基準データの読み込みのファイルリスト作成
			String openTifBase = this.tiffElevToEmbankment0Dialog.getOpenTifPast( );
			File fileOpenTiffBase = new File( openTifBase );
			// Existence is checked before any reading, so the report names the missing path.
			if ( fileOpenTiffBase.exists( ) == false )
			{
				this.landReport.report( Reportable.WARNING, openTifBase + " ファイルがありません" );
				return;
			}
			File[] fileListTiffBase = new File[1];
			fileListTiffBase[0] = fileOpenTiffBase;

			// 現在を示すデータの読み込みのファイルリスト作成
			String openTifNew = this.tiffElevToEmbankment0Dialog.getOpenTifPresent( );
			File fileOpenTiffNew = new File( openTifNew );
			if ( fileOpenTiffNew.exists( ) == false )
			{
				this.landReport.report( Reportable.WARNING, openTifNew + " ファイルがありません" );
				return;
			}
			File[] fileListTiffNew = new File[1];
			fileListTiffNew[0] = fileOpenTiffNew;

			// These inherited counters are set to zero before the single-file run.
			consecutiveChecked = 0;
			consecutiveConfirm = 0;
			process04( fileListTiffBase, fileListTiffNew, baseLandIrregular, fileSaveShpEmbankmentSquare, fileSaveDxfEmbankmentSquare
					, fileSaveShpEmbankmentPolygon, fileSaveKmlEmbankmentPolygon, coordSystem, altitude, regionRange );
		}
		else
		{
			// 基準データの読み込みのファイルリスト作成
			String openTifBase = this.tiffElevToEmbankment0Dialog.getOpenTifPast( );
			File fileOpenTiffBase = new File( openTifBase );
			if ( fileOpenTiffBase.exists( ) == false )
			{
				this.landReport.report( Reportable.WARNING, openTifBase + " フォルダがありません" );
				return;
			}
			File[] fileListTiffBase = TIFFileUtil.listupTifFiles( fileOpenTiffBase, this.landReport );
			if ( fileListTiffBase == null ) return;

			// 現在を示すデータの読み込みのファイルリスト作成
			String openTifNew = this.tiffElevToEmbankment0Dialog.getOpenTifPresent( );
			File fileOpenTiffNew = new File( openTifNew );
			if ( fileOpenTiffNew.exists( ) == false )
			{
				this.landReport.report( Reportable.WARNING, openTifNew + " フォルダがありません" );
				return;
			}
			File[] fileListTiffNew = TIFFileUtil.listupTifFiles( fileOpenTiffNew, this.landReport );
			if ( fileListTiffNew == null ) return;

			// 処理Ｄ
			process04( fileListTiffBase, fileListTiffNew, baseLandIrregular, fileSaveShpEmbankmentSquare, fileSaveDxfEmbankmentSquare
					, fileSaveShpEmbankmentPolygon, fileSaveKmlEmbankmentPolygon, coordSystem, altitude, regionRange );
		}
	}

	/**
	 * 処理Ｄ。
	 * 標高差が「盛土の高さ」以上のグリッドの集合を作り、正方形と輪郭のポリゴンを保存します。<br>
	 * @param fileListTiffBase
	 * @param fileListTiffNew
	 * @param polygonBoundaryXY
	 * @param fileSaveShpEmbankmentSquare
	 * @param fileSaveDxfEmbankmentSquare
	 * @param fileSaveShpEmbankmentPolygon
	 * @param fileSaveKmlEmbankmentPolygon
	 * @param coordSystem
	 * @param altitude
	 * @param regionRange
	 */
	private void process04( File[] fileListTiffBase, File[] fileListTiffNew, TriPointTile polygonBoundaryXY, File fileSaveShpEmbankmentSquare,
			File fileSaveDxfEmbankmentSquare
			, File fileSaveShpEmbankmentPolygon, File fileSaveKmlEmbankmentPolygon
			, CheckInfo coordSystem, CheckInfo altitude, Rect3d regionRange )
	{
		// 標高差が「盛土の高さ」以上のグリッドの集合を生成します
		DataSet[] arrayDataSet = processCreateDataSet( fileListTiffBase, fileListTiffNew, polygonBoundaryXY, coordSystem, altitude );
		// A null result ends the run. processCreateDataSet reports the reason first, except when a
		// file list was empty.
		if ( arrayDataSet == null )
		{
			return;
		}

		Chk.wrt( "TIFFElevToEmbankment0Action::process04 arrayListDataSetEmbankment " + Fmt.insertComma( arrayDataSet.length ) );

		// 単独の正方形を除くとき
		if ( this.tiffElevToEmbankment0Dialog.isRemoveAlone( ) )
		{
			// Isolated cells are removed before any output, so squares, cuboids and outlines all
			// reflect the same filtered set.
			arrayDataSet = processRemveAlone( arrayDataSet );
			if ( arrayDataSet == null )
			{
				return;
			}
		}

		// ＳＨＰファイル 任意
		if ( fileSaveShpEmbankmentSquare != null )
		{
			processSaveShpEmbankmentSquare( arrayDataSet, fileSaveShpEmbankmentSquare );
		}

		// ＤＸＦファイル 任意
		if ( fileSaveDxfEmbankmentSquare != null )
		{
			processSaveDxfEmbankmentSquare( arrayDataSet, fileSaveDxfEmbankmentSquare );
		}

		// 盛土のポリゴンをＳＨＰにもＫＭＬにも保存しない場合、ここで終了
		if ( fileSaveShpEmbankmentPolygon == null && fileSaveKmlEmbankmentPolygon == null )
		{
			return;
		}

		// 正方形の集合から輪郭のポリゴンの集合を生成します
		this.appMediator.showReportLastRow( );

		// The progress text is set just before the outline step and cleared right after it,
		// whether or not polygons were produced.
		this.measureString0 = "正方形の集合から、輪郭のポリゴ作成...";
		PolygonOutside[] polyline3dOutside = processCreatePolygonOutside( arrayDataSet );
		super.measureResetStringAndCount( );
		if ( polyline3dOutside == null )
		{
			return;
		}

		// Without area filtering, the whole sorted outline array is written.
		PolygonOutside[] polygonOutsidePrint = polyline3dOutside;

		// 盛土のポリゴンの面積で絞り込む
		if ( this.tiffElevToEmbankment0Dialog.isEmbankmentPolygonArea( ) )
		{
			double minimumArea2D = this.tiffElevToEmbankment0Dialog.getEmbankmentPolygonArea( );

			// A null result means no outline reaches the minimum area. The run ends there, after
			// the square SHP and DXF outputs have already been saved.
			polygonOutsidePrint = PolygonOutsideUtil.removeAreaSmall0( polyline3dOutside, minimumArea2D, false );
			if ( polygonOutsidePrint == null )
			{
				this.landReport.report( Reportable.ATTENTION, "面積が" + minimumArea2D + "以上の盛土はありません" );
				return;
			}
		}

		// ＳＨＰファイル 任意
		if ( fileSaveShpEmbankmentPolygon != null )
		{
			// The polygon SHP needs the cells as well as the outlines, because volumes and heights
			// are summed from the cells lying inside each outline. The KML receives only the
			// outlines.
			processSaveShpEmbankmentPolygon( arrayDataSet, polygonOutsidePrint, fileSaveShpEmbankmentPolygon );
		}

		// ＫＭＬファイル 任意
		if ( fileSaveKmlEmbankmentPolygon != null )
		{
			processSaveKmlEmbankmentPolygon( polygonOutsidePrint, fileSaveKmlEmbankmentPolygon );
		}
	}

	/**
	 * 新旧のTIFF(標高)を読み込み、標高差が「盛土の高さ」以上のグリッドの集合を作ります。<br>
	 * @param fileListTiffBase
	 * @param fileListTiffNew
	 * @param polygonBoundaryXY
	 * @param coordSystem 
	 * @param altitude 
	 * @return グリッドの集合。無い場合 null
	 */
	private DataSet[] processCreateDataSet( File[] fileListTiffBase, File[] fileListTiffNew, TriPointTile polygonBoundaryXY, CheckInfo coordSystem, CheckInfo altitude )
	{
		// If either list is null or empty, the method returns null without any report.
		if ( fileListTiffBase == null || fileListTiffBase.length == 0 ) return null;
		if ( fileListTiffNew == null || fileListTiffNew.length == 0 ) return null;

		this.landReport.report( Reportable.REPORT, "TIFF(標高)ファイル数（過去・基準） = " + Fmt.insertComma( fileListTiffBase.length ) );
		this.landReport.report( Reportable.REPORT, "TIFF(標高)ファイル数（現在・参照） = " + Fmt.insertComma( fileListTiffNew.length ) );

		// 範囲指定のポリゴンがある場合、ポリゴンと重なるファイルを選択する
		File[] fileListTiffBase2 = fileListTiffBase;
		File[] fileListTiffNew2 = fileListTiffNew;
		// With a boundary, only tiles overlapping the boundary's bounding rectangle are read. Both
		// eras must keep at least one tile, and each missing case is reported before giving up.
		if ( polygonBoundaryXY != null )
		{
			Rect2d rectLatLonBL = polygonBoundaryXY.getRec2d( );
			int coorSys = this.tiffElevToEmbankment0Dialog.getCoordSystemNumber( );

			fileListTiffBase2 = TIFElevReadUtil.selectTifFileRect( fileListTiffBase, rectLatLonBL, coorSys, this.landReport, false );
			fileListTiffNew2 = TIFElevReadUtil.selectTifFileRect( fileListTiffNew, rectLatLonBL, coorSys, this.landReport, false );

			if ( fileListTiffBase2 == null )
			{
				this.landReport.report( Reportable.WARNING, "範囲指定のポリゴンと重なる過去・基準のTIFF(標高)ファイルがありません" );
			}

			if ( fileListTiffNew2 == null )
			{
				this.landReport.report( Reportable.WARNING, "範囲指定のポリゴンと重なる現在・参照のTIFF(標高)ファイルがありません" );
			}

			if ( fileListTiffBase2 == null || fileListTiffNew2 == null )
			{
				return null;
			}

			this.landReport.report( Reportable.REPORT, "TIFF(標高)ファイル数（過去・基準） （範囲指定のポリゴンと重なる） = " + Fmt.insertComma( fileListTiffBase2.length ) );
			this.landReport.report( Reportable.REPORT, "TIFF(標高)ファイル数（現在・参照） （範囲指定のポリゴンと重なる） = " + Fmt.insertComma( fileListTiffNew2.length ) );
		}

		// TIFF(標高)の読み込み
		RectGridXY rectGridXyBase = TIFElevReadUtil.createRectGridXy( fileListTiffBase2, coordSystem, this.landReport, false );
		this.appMediator.showReportLastRow( );
		this.appMediator.updateMemoryStatus( );
		RectGridXY rectGridXyNew = TIFElevReadUtil.createRectGridXy( fileListTiffNew2, altitude, this.landReport, false );
		this.appMediator.showReportLastRow( );
		this.appMediator.updateMemoryStatus( );

		// Cells are sampled only where the extents of both grids overlap; disjoint extents end the
		// run.
		Rect2d intersection = rectGridXyBase.getRect2d( ).intersection( rectGridXyNew.getRect2d( ) );
		if ( intersection == null )
		{
			this.landReport.report( Reportable.WARNING, "新旧のTIFF(標高)の重なりがありません" );
			return null;
		}

		// 重なりの範囲をグリッドの間隔に合わせて広げ、さらに半グリッド広げる
		double gridSize = this.tiffElevToEmbankment0Dialog.getGridSize( );
		// A clone is changed so that the intersection itself stays untouched. Example with
		// gridSize 1: if the rounded rectangle spans x 100 to 104, the half-grid widening gives
		// 99.5 to 104.5. Samples then fall at 99.5, 100.5 and so on up to 104.5, the centres of
		// cells whose edges lie on whole grid lines.
		Rect2d rectSmall2d = (Rect2d) intersection.clone( );
		rectSmall2d.expandRoundXy( gridSize, gridSize );
		double gridHalf = gridSize / 2.0;
		rectSmall2d.minX -= gridHalf;
		rectSmall2d.minY -= gridHalf;
		rectSmall2d.maxX += gridHalf;
		rectSmall2d.maxY += gridHalf;

		// 標高差が「盛土の高さ」以上のグリッド
		double riseMinimum = this.tiffElevToEmbankment0Dialog.getEmbankmentHeight( );

		// Two reused points avoid an allocation per cell. getAltitude writes z into the point and
		// returns false where its grid has no value.
		Point3d pointForGetBase = new Point3d( );
		Point3d pointForGetNew = new Point3d( );

		// グリッドの集合
		ArrayList<DataSet> arrayListDataSetEmbankment = new ArrayList<DataSet>( 10000 );

		// 上の行から y,x の２重ループ
		for ( int countGrid = 0; ; countGrid++ )
		{
			// y
			double yReturn = rectSmall2d.maxY - countGrid * gridSize;
			// Rows run from the top edge downward and columns from the left edge rightward, each
			// including the far edge when reached exactly. The cells are therefore collected row
			// by row from the top-left.
			if ( yReturn < rectSmall2d.minY )
			{
				break;
			}

			// x
			for ( int countPoint = 0; ; countPoint++ )
			{
				double xLoop = rectSmall2d.minX + countPoint * gridSize;
				if ( xLoop > rectSmall2d.maxX )
				{
					break;
				}

				// 範囲指定のポリゴンの外は除外
				if ( polygonBoundaryXY != null && polygonBoundaryXY.isInTriangle( xLoop, yReturn ) == false ) continue;

				// 標高
				pointForGetBase.x = xLoop;
				pointForGetBase.y = yReturn;
				// A cell with no value in either era is skipped, so only cells covered by both
				// grids are compared.
				boolean hasZbase = rectGridXyBase.getAltitude( pointForGetBase );
				if ( hasZbase == false ) continue;

				pointForGetNew.x = xLoop;
				pointForGetNew.y = yReturn;
				boolean hasZnew = rectGridXyNew.getAltitude( pointForGetNew );
				if ( hasZnew == false ) continue;

				double zBase = pointForGetBase.z;
				double zNew = pointForGetNew.z;
				// The rise is present minus past. For example, 35.2 m past and 37.9 m present give
				// 2.7 m, which is kept when the embankment height is 2.0 m.
				double rise = zNew - zBase;

				// 標高差が「盛土の高さ」未満なら除外
				if ( !( rise >= riseMinimum ) ) continue;

				// Reaching here means the rise is at least the minimum. Because the test above is
				// a negated comparison, it also rejects a NaN rise, since every comparison with
				// NaN is false.
				DataSet dataSet = new DataSet( xLoop, yReturn, zBase, zNew );
				arrayListDataSetEmbankment.add( dataSet );
			}
		}

		// Finding no qualifying cell is reported as an attention, and the null return ends
		// process04.
		if ( arrayListDataSetEmbankment.isEmpty( ) )
		{
			this.landReport.report( Reportable.ATTENTION, "新旧のTIFF(標高)で、指定された標高差のグリッドはありません" );
			return null;
		}

		// The list is copied into a typed DataSet array for the callers.
		Object[] arrayObj = arrayListDataSetEmbankment.toArray( );
		DataSet[] arrayDataSet = new DataSet[arrayObj.length];
		System.arraycopy( arrayObj, 0, arrayDataSet, 0, arrayObj.length );
		Chk.wrt( "TIFFElevToEmbankment0Action::processCreateDataSet dataSet.length " + Fmt.insertComma( arrayDataSet.length ) );
		return arrayDataSet;
	}

	/**
	 * グリッドの集合を、正方形のポリゴンとしてＳＨＰファイルに保存します。<br>
	 * @param arrayDataSet
	 * @param fileSaveShpEmbankmentSquare
	 */
	private void processSaveShpEmbankmentSquare( DataSet[] arrayDataSet, File fileSaveShpEmbankmentSquare )
	{
		// 小数点以下桁数
		int decimalPlace = this.tiffElevToEmbankment0Dialog.getDecimalPlace( );

		// 属性の項目数
		int attributeCount = 3 + 1;

		// There are four fields: three numeric columns using the dialog's decimal places, and one
		// text column holding the encoded colour. The two decimal arrays keep their default zeros.
		String[] strArrayFieldName = new String[attributeCount];
		char[] cArrayFieldType = new char[attributeCount];
		int[] nArrayFieldBytes = new int[attributeCount];
		int[] nArrayFieldPrecision = new int[attributeCount];
		int[] nArrayDecimal21Null = new int[attributeCount];
		int[] nArrayDecimal22Null = new int[attributeCount];
		int i = 0;

		// 基準の標高、現在の標高、盛土の高さ、盛土の高さの色
		strArrayFieldName[i] = FIELD_NAME_PAST;
		cArrayFieldType[i] = 'N';
		nArrayFieldBytes[i] = 13;
		nArrayFieldPrecision[i] = decimalPlace;
		i++;
		strArrayFieldName[i] = FIELD_NAME_PRESENT;
		cArrayFieldType[i] = 'N';
		nArrayFieldBytes[i] = 13;
		nArrayFieldPrecision[i] = decimalPlace;
		i++;
		strArrayFieldName[i] = FIELD_NAME_EMBANKMENT;
		cArrayFieldType[i] = 'N';
		nArrayFieldBytes[i] = 13;
		nArrayFieldPrecision[i] = decimalPlace;
		i++;
		strArrayFieldName[i] = FIELD_NAME_COLOR;
		cArrayFieldType[i] = 'C';
		nArrayFieldBytes[i] = 10;

		SHPData shpData = new SHPData( 15, fileSaveShpEmbankmentSquare.getName( ), fileSaveShpEmbankmentSquare.getAbsolutePath( ), strArrayFieldName, cArrayFieldType, nArrayFieldBytes, nArrayFieldPrecision, nArrayDecimal21Null, nArrayDecimal22Null, this.landReport );

		shpData.setEditable( );

		// 正方形をポリゴン形式で保存
		double halfEdgeLengthXy = this.tiffElevToEmbankment0Dialog.getGridSize( ) / 2.0;
		// Each cell becomes one closed square ring of side gridSize, centred on its sample point.
		// Every vertex carries the embankment height as Z, not an elevation.
		for ( i = 0; i < arrayDataSet.length; i++ )
		{
			// 取り出し
			DataSet dataSet = arrayDataSet[i];
			double dataZ = dataSet.getEmbankmentHeight( );

			// レコード作成
			SHPRecord shpRecord = shpData.createNewRecord( );
			shpRecord.setAttributeDouble( FIELD_NAME_PAST, dataSet.centerZPast ); // 基準の標高
			shpRecord.setAttributeDouble( FIELD_NAME_PRESENT, dataSet.centerZPresent ); // 現在の標高
			shpRecord.setAttributeDouble( FIELD_NAME_EMBANKMENT, dataSet.getEmbankmentHeight( ) ); // 盛土の高さ

			// 盛土の高さの色
			int rgb = processGetRgbFromHeight( dataZ );
			// The colour follows the height, so a 9 m rise maps to 0.4 on the scale of
			// processGetRgbFromHeight before it is encoded as text.
			Color color = new Color( rgb );
			String colorText = FileColor.encodeColorForDecideColor( color );
			shpRecord.setAttributeString( FIELD_NAME_COLOR, colorText );

			// 正方形の外周、Ｚは盛土の高さ
			Polyline3d polyline3d = new Polyline3d( 5 );
			// There are five vertices, the first corner repeated at the end to close the ring. The
			// corners go left-bottom, left-top, right-top, right-bottom, which is clockwise with Y
			// pointing up.
			polyline3d.add( dataSet.centerX - halfEdgeLengthXy, dataSet.centerY - halfEdgeLengthXy, dataZ );
			polyline3d.add( dataSet.centerX - halfEdgeLengthXy, dataSet.centerY + halfEdgeLengthXy, dataZ );
			polyline3d.add( dataSet.centerX + halfEdgeLengthXy, dataSet.centerY + halfEdgeLengthXy, dataZ );
			polyline3d.add( dataSet.centerX + halfEdgeLengthXy, dataSet.centerY - halfEdgeLengthXy, dataZ );
			polyline3d.add( dataSet.centerX - halfEdgeLengthXy, dataSet.centerY - halfEdgeLengthXy, dataZ );

			// レコードに追加
			SHPRecordUtil.addPolyline3d( shpRecord, polyline3d );

			// データに追加
			shpData.addRecord( shpRecord );
		}

		// ＳＨＰファイル保存
		boolean saveOK = false;
		// hasKey is true exactly when no license was found, which is how the warning from
		// processDialog reaches the writer.
		boolean hasKey = !this.hasLicense;
		String reportCaption = "レコード数=" + Fmt.insertComma( arrayDataSet.length );
		saveOK = SHPWriteUtil.writeShpFile( shpData, fileSaveShpEmbankmentSquare, this.landReport, reportCaption, hasKey );

		// 成功したら、.PRJ保存
		if ( saveOK )
		{
			// The projection file is written only after a successful SHP save, using the dialog's
			// plane rectangular coordinate system number.
			int coordSystem = this.tiffElevToEmbankment0Dialog.getCoordSystemNumber( );
			PRJWriter.writePrjFile( shpData.getFullName( ), coordSystem, this.landReport );
		}
	}

	/**
	 * グリッドの集合を、直方体としてＤＸＦファイルに保存します。<br>
	 * 直方体は新旧の標高の中間を中心とし、盛土の高さを厚さとします。<br>
	 * 
	 * @param arrayDataSet
	 * @param saveDxfEmbankmentSquare
	 */
	private void processSaveDxfEmbankmentSquare( DataSet[] arrayDataSet, File saveDxfEmbankmentSquare )
	{
		double gridSize = this.tiffElevToEmbankment0Dialog.getGridSize( );

		Rect3d rect3d = new Rect3d( );
		DXFData dxfData = new DXFData( rect3d, saveDxfEmbankmentSquare.getName( ), saveDxfEmbankmentSquare.getAbsolutePath( ) );
		for ( int i = 0; i < arrayDataSet.length; i++ )
		{
			// 取り出し
			DataSet dataSet = arrayDataSet[i];
			// The cuboid is centred halfway between the two elevations, with the rise as its
			// thickness. Past 10 m and present 14 m give a centre of 12 m and a thickness of 4 m,
			// so the cuboid spans 10 to 14 m.
			double dataZ = ( dataSet.centerZPast + dataSet.centerZPresent ) / 2.0;
			double thickness = dataSet.getEmbankmentHeight( );

			// 色からレイヤ名を決める
			int intColorNumber = processGetRgbFromHeight( thickness );
			// Cells are grouped into layers by DXF colour number, so cells of similar height share
			// one layer named LAYER_ plus that number. Each layer is added the first time its
			// number appears.
			int colorNumber = DXFColor.getColorNumberRgb( intColorNumber );
			String layerNameUsed = "LAYER_" + colorNumber;

			// 無ければ生成
			if ( dxfData.hasDxfLayer( layerNameUsed ) == false )
			{
				dxfData.addLayer( layerNameUsed, colorNumber, 0 );
			}

			dxfData.add3DFaceOfCuboid( //
					dataSet.centerX, dataSet.centerY, dataZ//
					, gridSize, thickness//
					, layerNameUsed//
					, 256//
					, null ) ;
		}

		// Called once, after all cuboids are added and before the file is written.
		dxfData.updateDataRect( );

		// ＤＸＦファイル保存
		ArrayList[][] layerLists = null;
		boolean hasKey = !this.hasLicense;
		boolean saveOK = false;
		String captionRecorNumber = "直方体の数=" + Fmt.insertComma( arrayDataSet.length );
		// The save is reported only when writeToFile returns true. hasKey follows the license
		// flag, as it does for the SHP writer.
		saveOK = dxfData.writeToFile( saveDxfEmbankmentSquare.getAbsolutePath( ), layerLists, hasKey, landReport );
		if ( saveOK )
		{
			this.landReport.reportSave( saveDxfEmbankmentSquare, captionRecorNumber );
		}
	}

	/**
	 * 盛土のポリゴンと、ポリゴン別の体積等をＳＨＰファイルに保存します。<br>
	 * @param dataSetEmbanHas
	 * @param polyline3dOutside
	 * @param fileSaveShpEmbankmentPolygon
	 */
	private void processSaveShpEmbankmentPolygon( DataSet[] dataSetEmbanHas, PolygonOutside[] polyline3dOutside, File fileSaveShpEmbankmentPolygon )
	{
		Chk.wrt( "TIFFElevToEmbankment0Action::processSaveShpEmbankmentPolygon polygonOutside.length = " + Fmt.insertComma( polyline3dOutside.length ) );

		double gridSize = this.tiffElevToEmbankment0Dialog.getGridSize( );
		int decimalPlace = this.tiffElevToEmbankment0Dialog.getDecimalPlace( );

		// ポリゴンの内外判定用
		TriPointTile[] eachPolygonTri = new TriPointTile[polyline3dOutside.length];
		// One TriPointTile per outline serves as the point-in-polygon test for the cells below,
		// indexed like the outline array.
		for ( int i = 0; i < eachPolygonTri.length; i++ )
		{
			eachPolygonTri[i] = polyline3dOutside[i].createTriPointTile( );
		}

		double[] volume = new double[polyline3dOutside.length];
		double[] thinkessMax = new double[polyline3dOutside.length];
		double[] altBaseMin = new double[polyline3dOutside.length];
		double[] altPresentMax = new double[polyline3dOutside.length];

		for ( int i = 0; i < polyline3dOutside.length; i++ )
		{
			// Infinities seed the running maximum and minimum, so the first cell assigned to an
			// outline always replaces them. An outline that receives no cell keeps these values,
			// which gives negative infinity for both HEIGHT and THICKNESS.
			thinkessMax[i] = Double.NEGATIVE_INFINITY;
			altBaseMin[i] = Double.POSITIVE_INFINITY;
			altPresentMax[i] = Double.NEGATIVE_INFINITY;
		}

		this.measureString0 = "ポリゴン別の盛土の体積等を集計...";
		// These progress fields, inherited from the base class, show i + 1 out of the cell count
		// during the loop. measureResetStringAndCount clears them afterwards.
		this.measureCountAll = dataSetEmbanHas.length;

		// 各グリッドを、中心点を含む最初のポリゴンに割り当てて集計
		for ( int i = 0; i < dataSetEmbanHas.length; i++ )
		{
			this.measureCountCurrent = i;
			this.measureString1 = ( i + 1 ) + " / " + dataSetEmbanHas.length;

			// Each cell is tested against the outlines in array order and counted only for the
			// first one containing its centre; the break below prevents double counting. Cells
			// inside no outline, such as those of outlines dropped by the area filter, add
			// nothing.
			for ( int j = 0; j < eachPolygonTri.length; j++ )
			{
				if ( eachPolygonTri[j].isInTriangle( dataSetEmbanHas[i].centerX, dataSetEmbanHas[i].centerY ) == false )
				{
					continue;
				}

				// 体積
				double trapezoidVolume = dataSetEmbanHas[i].getEmbankmentVolume( gridSize );
				// A cell adds its rise times gridSize squared. With gridSize 0.5 and a rise of 2
				// m, one cell adds 0.5 cubic metres.
				volume[j] += trapezoidVolume;

				// 最大厚さ
				double thickness = dataSetEmbanHas[i].getEmbankmentHeight( );
				if ( thickness > thinkessMax[j] )
				{
					thinkessMax[j] = thickness;
				}

				// 基準の標高の最小値
				double altBase = dataSetEmbanHas[i].centerZPast;
				if ( altBase < altBaseMin[j] )
				{
					altBaseMin[j] = altBase;
				}

				// 現在の標高の最大値
				double altPresent = dataSetEmbanHas[i].centerZPresent;
				if ( altPresent > altPresentMax[j] )
				{
					altPresentMax[j] = altPresent;
				}

				break;
			}
		}
		super.measureResetStringAndCount( );

		Chk.wrt( "TIFFElevToEmbankment0Action::processSaveShpEmbankmentPolygon pass one" );

		// ＩＤ、面積、体積、高さ、盛土の厚さ
		String[] strArrayFieldName = new String[5];
		char[] cArrayFieldType = new char[5];
		int[] nArrayFieldBytes = new int[5];
		int[] nArrayFieldPrecision = new int[5];
		int[] nArrayDecimal21Null = new int[5];
		int[] nArrayDecimal22Null = new int[5];
		int i = 0;

		// ID is a numeric field of width 9 with no decimal places. The other four fields use width
		// 13 and the dialog's decimal places.
		strArrayFieldName[i] = FIELD_NAME_ID;
		cArrayFieldType[i] = 'N';
		nArrayFieldBytes[i] = 9;
		i++;
		strArrayFieldName[i] = FIELD_NAME_AREA;
		cArrayFieldType[i] = 'N';
		nArrayFieldBytes[i] = 13;
		nArrayFieldPrecision[i] = decimalPlace;
		i++;
		strArrayFieldName[i] = FIELD_NAME_VOLUME;
		cArrayFieldType[i] = 'N';
		nArrayFieldBytes[i] = 13;
		nArrayFieldPrecision[i] = decimalPlace;
		i++;
		strArrayFieldName[i] = FIELD_NAME_HEIGHT;
		cArrayFieldType[i] = 'N';
		nArrayFieldBytes[i] = 13;
		nArrayFieldPrecision[i] = decimalPlace;
		i++;
		strArrayFieldName[i] = FIELD_NAME_THICKNESS;
		cArrayFieldType[i] = 'N';
		nArrayFieldBytes[i] = 13;
		nArrayFieldPrecision[i] = decimalPlace;

		SHPData shpData = new SHPData( 15, fileSaveShpEmbankmentPolygon.getName( ), fileSaveShpEmbankmentPolygon.getAbsolutePath( ), strArrayFieldName, cArrayFieldType, nArrayFieldBytes, nArrayFieldPrecision, nArrayDecimal21Null, nArrayDecimal22Null, this.landReport );

		shpData.setEditable( );

		// シェープファイルの属性値
		for ( i = 0; i < polyline3dOutside.length; i++ )
		{
			// レコード作成
			SHPRecord shpRecord = shpData.createNewRecord( );
			// IDs are 1-based positions in the outline array, so they follow the order in which
			// the outlines arrive.
			shpRecord.setAttributeInt( FIELD_NAME_ID, i + 1 );
			shpRecord.setAttributeDouble( FIELD_NAME_AREA, polyline3dOutside[i].getArea2D( ) );
			shpRecord.setAttributeDouble( FIELD_NAME_VOLUME, volume[i] );
			// HEIGHT spans from the lowest past elevation to the highest present elevation within
			// the outline, so it can exceed THICKNESS, the largest rise of a single cell. For
			// cells with past 10 and 12 and present 13 and 16, HEIGHT is 6 and THICKNESS is 4.
			shpRecord.setAttributeDouble( FIELD_NAME_HEIGHT, altPresentMax[i] - altBaseMin[i] ); // 現在の標高の最大値 - 基準の標高の最小値
			shpRecord.setAttributeDouble( FIELD_NAME_THICKNESS, thinkessMax[i] ); // 盛土の最大厚さ

			// レコードに追加
			SHPRecordUtil.addPolygonOutside( shpRecord, polyline3dOutside[i] );

			// データに追加
			shpData.addRecord( shpRecord );
		}

		// ＳＨＰファイル保存
		boolean saveOK = false;
		boolean hasKey = !this.hasLicense;
		String reportCaption = "レコード数=" + Fmt.insertComma( polyline3dOutside.length );
		// The same license-dependent hasKey is used, and the projection file follows only on
		// success.
		saveOK = SHPWriteUtil.writeShpFile( shpData, fileSaveShpEmbankmentPolygon, this.landReport, reportCaption, hasKey );

		// 成功したら、.PRJ保存
		if ( saveOK )
		{
			int coordSystem = this.tiffElevToEmbankment0Dialog.getCoordSystemNumber( );
			PRJWriter.writePrjFile( shpData.getFullName( ), coordSystem, this.landReport );
		}
	}

	/**
	 * 盛土のポリゴンをＫＭＬ（またはＫＭＺ）ファイルに保存します。<br>
	 * @param polygonOutsidePrint
	 * @param fileSaveKmlEmbankmentPolygon
	 */
	private void processSaveKmlEmbankmentPolygon( PolygonOutside[] polygonOutsidePrint, File fileSaveKmlEmbankmentPolygon )
	{
		// ＫＭＬドキュメントのルート要素
		Kml aKml = new Kml( );

		// フォルダーを追加
		Folder folder = aKml.createAndSetFolder( );

		// 付けるべき名前
		String name = StringUtil.getBodyName( fileSaveKmlEmbankmentPolygon.getName( ) );

		// The outlines go into one folder named after the file name without its extension. They
		// are drawn without 3D attributes, with a red outline and a yellow fill at 0.8 opacity,
		// and the dialog's coordinate system number is passed along.
		boolean attribute3D = false;
		int coordinateSystem = this.tiffElevToEmbankment0Dialog.getCoordSystemNumber( );
		// 輪郭の色
		Color LineColor = Color.RED;
		// 面の色
		Color FillColor = Color.YELLOW;
		// 不透明度
		float opacity = 0.8f;

		KMLSaveUtil.addPlacemarkPolygonToFolder( name, polygonOutsidePrint, attribute3D, coordinateSystem, false, LineColor, FillColor, opacity, folder );

		// ＫＭＬファイル保存
		boolean kmz = false;
		// The KMZ writer is chosen from the extension, which process03 has already made kml or
		// kmz.
		if ( StringUtil.isSameExtension( fileSaveKmlEmbankmentPolygon.getName( ), "kmz" ) )
		{
			kmz = true;
		}

		// A failure in either writer is only printed as a stack trace. No report line is made and
		// reportSave is skipped.
		try
		{
			if ( kmz )
			{
				aKml.marshalAsKmz( fileSaveKmlEmbankmentPolygon.getAbsolutePath( ) );
			}
			else
			{
				aKml.marshal( fileSaveKmlEmbankmentPolygon );
			}
			this.landReport.reportSave( fileSaveKmlEmbankmentPolygon );
		}
		catch ( Exception e )
		{
			e.printStackTrace( );
		}
	}

	/**
	 * 上下左右に隣のない単独の正方形を削除します。<br>
	 * 削除した配列を返します。<br>
	 * 
	 * @param dataSetEmbanHas
	 */
	private DataSet[] processRemveAlone( DataSet[] dataSetEmbanHas )
	{
		// Cells are placed into a temporary grid with gridSize spacing, so the four side
		// neighbours of each cell can be looked up by index.
		double gridSize = this.tiffElevToEmbankment0Dialog.getGridSize( );

		Rect2d bbox2d = new Rect2d( );
		for ( int i = 0; i < dataSetEmbanHas.length; i++ )
		{
			bbox2d.expand( dataSetEmbanHas[i].centerX, dataSetEmbanHas[i].centerY );
		}

		// 端のグリッドにも隣があるように、１グリッド広げる
		Rect2d tempShip2d = new Rect2d( bbox2d.minX - gridSize, bbox2d.minY - gridSize, bbox2d.maxX + gridSize, bbox2d.maxY + gridSize );

		// The bounding box of the centres is widened by one cell on every side. Every real cell
		// then sits away from the border of the index range, which is the range the loop below
		// visits, starting at 1 and ending at count minus 2.
		RectGridXY rectGridXY = new RectGridXY( tempShip2d.minX, tempShip2d.minY, tempShip2d.maxX, tempShip2d.maxY, gridSize, gridSize, false );
		// This prepares the per-cell object slots that addPointWithObject fills and
		// getTemporaryObject reads back.
		rectGridXY.initializeTemporaryObject( );
		for ( int i = 0; i < dataSetEmbanHas.length; i++ )
		{
			// The present elevation is stored as the cell value, but below only matters whether a
			// cell has a value or not.
			rectGridXY.addPointWithObject( dataSetEmbanHas[i].centerX, dataSetEmbanHas[i].centerY, dataSetEmbanHas[i].centerZPresent, dataSetEmbanHas[i] );
		}

		int countX = rectGridXY.getNumberX( );
		int countY = rectGridXY.getNumberY( );

		// 単独チェック
		int countAlone = 0;
		// Only side neighbours count, so a cell whose occupied neighbours are all diagonal is
		// still marked alone. For example, cells at (5,5) and (6,6) are both alone, while (5,5)
		// and (6,5) keep each other.
		for ( int iX = 1; iX < countX - 1; iX++ )
		{
			for ( int iY = 1; iY < countY - 1; iY++ )
			{
				// 標高が -999.0 以下のグリッドは値なし
				double zSample = rectGridXY.getAltitude( iX, iY );
				if ( zSample <= -999.0 )
				{
					continue;
				}

				double zArray0 = rectGridXY.getAltitude( iX - 1, iY );
				double zArray1 = rectGridXY.getAltitude( iX + 1, iY );
				double zArray2 = rectGridXY.getAltitude( iX, iY - 1 );
				double zArray3 = rectGridXY.getAltitude( iX, iY + 1 );

				// 上下左右のどれかに値があれば単独ではない
				if ( ( zArray0 > -999.0 ) || ( zArray1 > -999.0 ) || ( zArray2 > -999.0 ) || ( zArray3 > -999.0 ) )
				{
					continue;
				}

				// The stored object is the DataSet placed at this index. It is flagged rather than
				// removed, so the filtered result below keeps the input order.
				DataSet dataSet = (DataSet) rectGridXY.getTemporaryObject( iX, iY );

				dataSet.setToAlone( );
				countAlone++;
			}
		}

		Chk.wrt( "TIFFElevToEmbankment0Action::processRemveAlone countAlone = " + Fmt.insertComma( countAlone ) );
		this.landReport.report( Reportable.REPORT, "単独の正方形は除く 点数 = " + Fmt.insertComma( countAlone ) );

		// When nothing is alone, the original array is returned unchanged. Otherwise a new array
		// keeps the survivors in their original order, and it is empty when every cell was alone.
		if ( countAlone == 0 )
		{
			return dataSetEmbanHas;
		}

		// 単独でないものだけを集める
		ArrayList<DataSet> arrayListAloneLastDtSet = new ArrayList<DataSet>( dataSetEmbanHas.length );

		for ( int i = 0; i < dataSetEmbanHas.length; i++ )
		{
			if ( dataSetEmbanHas[i].isNotAlone )
			{
				arrayListAloneLastDtSet.add( dataSetEmbanHas[i] );
			}
		}

		Object[] arrayObj = arrayListAloneLastDtSet.toArray( );
		DataSet[] result = new DataSet[arrayObj.length];
		System.arraycopy( arrayObj, 0, result, 0, arrayObj.length );
		return result;
	}

	/**
	 * グリッドの集合から、輪郭のポリゴンの集合を生成し、面積の大きい順にソートします。
	 * 
	 * @param arrayDataSet
	 * @return 輪郭のポリゴンの集合
	 */
	private PolygonOutside[] processCreatePolygonOutside( DataSet[] arrayDataSet )
	{
		Chk.wrt( "TIFFElevToEmbankment0Action::processCreatePolygonOutside start" );

		double gridSize = this.tiffElevToEmbankment0Dialog.getGridSize( );

		Rect2d bbox2d = new Rect2d( );
		for ( int i = 0; i < arrayDataSet.length; i++ )
		{
			bbox2d.expand( arrayDataSet[i].centerX, arrayDataSet[i].centerY );
		}

		// The outline grid spans exactly the bounding box of the cell centres, holding one value
		// per cell at the present elevation and no attached object.
		RectGridXY bandLand = new RectGridXY( bbox2d.minX, bbox2d.minY, bbox2d.maxX, bbox2d.maxY, gridSize, gridSize, false );
		for ( int i = 0; i < arrayDataSet.length; i++ )
		{
			bandLand.addPoint( arrayDataSet[i].centerX, arrayDataSet[i].centerY, arrayDataSet[i].centerZPresent, null );
		}

		// The outline polygons of the occupied cells come from createPolygonOutsideForCheckRange
		// and are then sorted so the largest area comes first.
		PolygonOutside[] polyline3dOutside = bandLand.createPolygonOutsideForCheckRange( );

		Chk.wrt( "TIFFElevToEmbankment0Action::processCreatePolygonOutside polygonOutside.length = " + polyline3dOutside.length );

		// 面積の大きい順にソートします
		PolygonOutsideUtil.sortFromLagetArea( polyline3dOutside );

		Chk.wrt( "TIFFElevToEmbankment0Action::processCreatePolygonOutside end" );

		return polyline3dOutside;
	}

	/**
	 * 盛土の高さから rgb 値を返します。<br>
	 * 高さを 22.5 で割り、０から１の範囲に収めてから色にします。<br>
	 * @param dataZ 盛土の高さ
	 * @return rgb 値
	 */
	private int processGetRgbFromHeight( double dataZ )
	{
		// Heights are scaled so that 0 m maps to 0 and 22.5 m or more maps to 1, clamped at both
		// ends. For example, 9 m gives 0.4, 30 m gives 1.0 and a negative height gives 0.
		double colorColar = dataZ / 22.5;
		if ( colorColar < 0 )
		{
			colorColar = 0.0 ;
		}

		if ( colorColar > 1 )
		{
			colorColar = 1.0 ;
		}

		// The clamped fraction becomes the packed rgb int used both for the SHP colour text and
		// for choosing the DXF layer.
		return ColorUtil.getRgbFromZeroOne( colorColar );
	}

	/**
	 * 盛土のグリッド１つ分のデータ
	 */
	private class DataSet
	{
		/** グリッドの中心点のＸ座標値 */
		final double centerX ;

		/** グリッドの中心点のＹ座標値 */
		final double centerY ;

		/** 基準の標高 */
		final double centerZPast ;

		/** 現在の標高 */
		final double centerZPresent ;

		/** 単独でない場合 true */
		private boolean isNotAlone = true ;

		/**
		 * コンストラクタ。
		 * 
		 * @param x 中心点のＸ座標値
		 * @param y 中心点のＹ座標値
		 * @param z1 基準の標高
		 * @param z2 現在の標高
		 */
		DataSet( double x, double y, double z1, double z2 )
		{
			// The four coordinate and elevation values are fixed at construction; only the alone
			// flag can change later.
			this.centerX = x ;
			this.centerY = y ;
			this.centerZPast = z1 ;
			this.centerZPresent = z2 ;
		}

		/**
		 * 盛土の高さを返します。
		 * @return 現在の標高 - 基準の標高
		 */
		double getEmbankmentHeight( )
		{
			// This equals the rise tested in processCreateDataSet, so it is at least the
			// embankment height for every cell created there.
			return this.centerZPresent - this.centerZPast ;
		}

		/**
		 * 盛土の体積を返します。
		 * @param square グリッドの間隔
		 * @return 体積
		 */
		double getEmbankmentVolume( double square )
		{
			// 正方形の面積×（現在の標高－基準の標高）
			double vol = ( this.centerZPresent - this.centerZPast ) * square * square ;
			// With a spacing of 2 m and a rise of 1.5 m this gives 6 cubic metres. The result has
			// the same sign as the rise.
			return vol ;
		}

		void setToAlone( )
		{
			// The flag is never set back to true, so processRemveAlone leaves this cell out of its
			// filtered array.
			this.isNotAlone = false ;
		}
	}
}
