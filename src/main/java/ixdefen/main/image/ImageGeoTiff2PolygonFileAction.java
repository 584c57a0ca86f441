/*
 * Converts each GeoTIFF elevation file in a chosen folder into a polygon shapefile that holds one
 * square per kept pixel, with the pixel's elevation stored as an attribute. processDialog gathers
 * the settings through a dialog that is reused between runs. process00 then runs process01, which
 * lists the .tif files, and process02, which loops over them. For each file, process10 reads the
 * raster into a DataSet, whose processXyz filters and collects the points, and process20 passes
 * them to processSaveShp when an output folder was given. The dialog must be shown before
 * conversion, because every later step reads its settings.
 */
package ixdefen.main.image;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * TIFFから面ファイル(shp)を生成する
 */
public class ImageGeoTiff2PolygonFileAction extends WelraTroAction
{

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** このアクションのメニュー名 */
	public static final String MENU_NAME = "TIFF(標高)から面ファイル作成";

	/** TIFFの未定義値 */
	private static final double TIFF_UNDEF_VALUE = -3.4028230607370965E38;

	/**
	 * In processXyz, Z values at or below this value, or equal to it within Geom3d.isSameZ, fall
	 * into the -999.0 category.
	 */
	private static final double UNDEF_ELEVATION = -999.0;


	/** TIFF（標高）→SHP（面）処理ダイアログ */
	private ImageGeoTiff2PolygonFileDialog imageGeoTiff2PolygonFileDialog;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンス有無
	 * @param appMediator AppMediator(I/F)
	 */
	public ImageGeoTiff2PolygonFileAction( boolean hasLicense, AppMediator appMediator)
	{
		super( MENU_NAME, hasLicense, appMediator);
	}


	/**
	 * ダイアログ表示処理
	 * @return true  OKボタン押下
	 *         false キャンセルボタン押下
	 */
	@Override
	public boolean processDialog()
	{
		// Each of these checks can only raise hasLicense to true and never clears it, so a licence
		// granted earlier stays in force.
		if(OptOpt.option_fukken_co_jp_20190201())
		{
			hasLicense = true;
		}
		if(OptOpt.option_tgt_co_jp_20170501())
		{
			hasLicense = true;
		}
		/* 購入済み判定 */
		if(AppOpt.isLicenseOK())
		{
			hasLicense = true;
		}


		if(hasLicense == false)
		{
			// Without a licence the user may still go on, and processSaveShp then passes demo mode
			// to the writer.
			boolean rv = appMediator.showConfirmDialog( menuName, "ライセンスが設定されていないので、一部のデータが保存されません");
			if(rv == false)
			{
				return false;
			}
		}


		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, sized and centred only once and then reused, while initialize runs
		// on every call to set its fields up again for the new run.
		if(imageGeoTiff2PolygonFileDialog == null)
		{
			imageGeoTiff2PolygonFileDialog = new ImageGeoTiff2PolygonFileDialog(menuName, appMediator);
			imageGeoTiff2PolygonFileDialog.initialize();
			imageGeoTiff2PolygonFileDialog.pack();
			imageGeoTiff2PolygonFileDialog.setLocationToCenter(landFrame);
		}
		else
		{
			imageGeoTiff2PolygonFileDialog.initialize();
		}

		imageGeoTiff2PolygonFileDialog.setVisible(true);

		if(imageGeoTiff2PolygonFileDialog.isOK() == false )
		{
			return false;
		}

		return true;
	}


	/**
	 * 変換処理
	 * @param checkInfo null
	 * @param pointInfo PointInfo（計測カラムをもつ）
	 * @param pointRect3d PointRect3d
	 */
	@Override
	public  boolean process00( CheckInfo checkInfo, CheckInfo pointInfo, Rect3d pointRect3d)
	{
		process01( checkInfo, pointInfo, pointRect3d);
		return true;
	}


	/**
	 * 変換処理
	 * @param checkInfo null
	 * @param pointInfo PointInfo（計測カラムをもつ） null
	 * @param pointRect3d PointRect3d
	 */
	private void process01( CheckInfo checkInfo, CheckInfo pointInfo, Rect3d pointRect3d)
	{
		/* ◆ GeoTIFFファイル群の入力フォルダを取得する。 */
		String openTif = imageGeoTiff2PolygonFileDialog.getOpenTif();
		// Conversion stops here with a warning if no input folder was chosen.
		if(openTif == null || openTif.length() == 0)
		{
			appMediator.showWarningDialog( "入力フォルダが指定されていません");
			return;
		}

		/* ◆ 入力フォルダから、TIFFファイル群を得る。 */
		File[] openTifArray  = TIFFileUtil.listupTifFiles( new File(openTif), landReport);
		if(openTifArray == null || openTifArray.length == 0)
		{
			return;
		}

		process02( openTifArray);
	 }


	/**
	 * 変換処理
	 * @param openTifArray 入力TIFFファイル群
	 */
	private void process02( File[] openTifArray)
	{
		/** SHP保存フォルダ */
		File saveFolder =null;

		String saveShp = imageGeoTiff2PolygonFileDialog.getSaveShp();
		// An empty save path leaves saveFolder null, and this is not an error: files are still
		// read, filtered and counted, but process20 writes nothing.
		if(saveShp != null && saveShp.length() > 0)
		{
			saveFolder = new File(saveShp);
			if(saveFolder.exists() == false)
			{
				appMediator.showWarningDialog( menuName, "フォルダ「" + saveFolder.getAbsolutePath() + "」がありません");
				return;
			}
		}

		/** Z値「0.0」の点を出力対象外とする、true/false */
		boolean ignore000 = imageGeoTiff2PolygonFileDialog.isIgnore000();

		/** Z値「-1.0」の点を出力対象外とする、true/false */
		boolean ignore001 = imageGeoTiff2PolygonFileDialog.isIgnore001();

		/** Z値「-999.0」以下の点を出力対象外とする。true/false */
		boolean ignore999 = imageGeoTiff2PolygonFileDialog.isIgnore999();

		landReport.report(Reportable.REPORT, "除外するZ値 0.0 = " + ignore000);
		landReport.report(Reportable.REPORT, "除外するZ値 -1.0 = " + ignore001);
		landReport.report(Reportable.REPORT, "除外するZ値 -999.0以下 = " + ignore999);
		landReport.report(Reportable.REPORT, "フィールド名 = " + imageGeoTiff2PolygonFileDialog.getFieldName());
		landReport.report(Reportable.REPORT, "小数点以下桁数 = " + imageGeoTiff2PolygonFileDialog.getDecimalPlace());


		/* ◆ 標高点群の変換。*/
		for(int k=0; k < openTifArray.length; k++)
		{
			// Progress text names the current file, for example "2/5 dem.tif" for the second of
			// five files.
			measureString0 = (k+1) + "/" + openTifArray.length
			+ " " + openTifArray[k].getName();

			/** 標高点群 */
			 DataSet dataSet = process10( openTifArray[k]);

			 appMediator.updateMemoryStatus();
			 // Cancellation is checked after a file is read and before it is saved, so the file
			 // read at the moment of cancelling gets no shapefile.
			 if(measureCanceled)
			 {
				 break;
			 }

			 if(dataSet != null)
			 {
				 process20( dataSet, saveFolder);
			 }
		}

		appMediator.updateMemoryStatus();

		if(measureCanceled == true)
		{
			landReport.report( Reportable.WARNING, "処理を中断したので、全てのデータがファイルに保存されていません");
		}
	}



	/**
	 * 標高点群の読み取り
	 * @param fileOpenTif 入力TIFFファイル
	 * @return 標高点群
	 */
	private DataSet process10(File fileOpenTif)
	{
		DataSet dataSet = new DataSet( fileOpenTif);


		/* ◆ 標高(DEM,DSM)ファイルの読込み */
		int imageIndex = 0;

		Rect2d rect2d = new Rect2d();
		Rect3d rect3d = new Rect3d();
		double[] pitchArray = new double[2];

		// readElevation is given dataSet as the point processor, plus rect2d, rect3d and
		// pitchArray to fill. Only pitchArray is used afterwards, for the pixel size.
		TIFElevReadInfo tifElevReadInfo
		 = TIFElevReadUtil.readElevation( fileOpenTif, imageIndex, dataSet, this, rect2d, rect3d, pitchArray, landReport, false);

		if(tifElevReadInfo == null)
		{
			ErrorLog.println("ImageGeoTiff2PolygonFileAction::process10 tifElevReadInfo is null");
			return null;
		}
		if(tifElevReadInfo.getCountPoint() < 0)
		{
			ErrorLog.println("ImageGeoTiff2PolygonFileAction::process10 count is zero");
			return null;
		}

		// The pixel pitch becomes the full width and height of each output square in
		// processSaveShp.
		dataSet.pitchX = pitchArray[0];
		dataSet.pitchY = pitchArray[1];

		// ログ
		if(dataSet.countUndef > 0)
		{
			landReport.report(Reportable.REPORT, " " + fileOpenTif.getAbsolutePath() + " Z値が未定義の点数=" + Fmt.insertComma(dataSet.countUndef));
		}
		// A category's count is logged only when that category is excluded, whereas undefined
		// values are always dropped and are logged whenever any occurred.
		if(dataSet.ignore000)
		{
			landReport.report(Reportable.REPORT, " " + fileOpenTif.getAbsolutePath() + " Z=0.0の点数=" + Fmt.insertComma(dataSet.count000));

		}
		if(dataSet.ignore001)
		{
			landReport.report(Reportable.REPORT, " " + fileOpenTif.getAbsolutePath() + " Z=-1.0の点数=" + Fmt.insertComma(dataSet.count001));
		}
		if(dataSet.ignore999)
		{
			landReport.report(Reportable.REPORT, " " + fileOpenTif.getAbsolutePath() + " Z=-999.0以下の点数=" + Fmt.insertComma(dataSet.count999));
		}

		return dataSet;
	}

	/**
	 * 3Dシェープファイル保存
	 * @param dataSet 標高点群
	 * @param saveFolder SHP保存フォルダ
	 */
	private void process20( DataSet dataSet, File saveFolder)
	{
		if(saveFolder != null)
		{
			/* ◆ SHPファイルに保存する。*/
			processSaveShp( dataSet, saveFolder);
		}
	}


	/**
	 * SHP保存処理
	 * @param dataSet 標高点群
	 * @param saveFolder 3Dシェープファイル保存フォルダ
	 */
	private void processSaveShp( DataSet dataSet, File saveFolder)
	{
		Point3d[] point3ds = dataSet.getPoint3d();
		// Null means no point survived filtering, so this TIFF produces no shapefile.
		if(point3ds == null)
		{
			return;
		}

		String fieldName = imageGeoTiff2PolygonFileDialog.getFieldName();
		int decimalPlace = imageGeoTiff2PolygonFileDialog.getDecimalPlace();

		String name = StringUtil.getBodyName(dataSet.fileOpenTif.getName());
		// The output is named after the TIFF's base name, for example a.tif becomes a.shp inside
		// saveFolder.
		File shpFile = new File( saveFolder, name + ".shp");

		/** SHP属性データ項目数 */
		int     nDbfFields    = 1;

		/** SHP属性データ項目名配列 [0～nDbfFields-1] */
		String[]  fieldNames = new String[nDbfFields];

		/** SHP属性データ項目型配列 [0～nDbfFields-1] */
		char[]  fieldTypes   = new char[nDbfFields];

		/** SHP属性データ項目長配列 [0～nDbfFields-1] */
		int[]   fieldSizes   = new int[nDbfFields];

		/** SHP属性データ項目小数点以下桁数配列 [0～nDbfFields-1] */
		int[]   fieldDecimals = new int[nDbfFields];

		/** SHP属性データキー項目  0=無 */
		int[]   fieldKeyIndexArray = new int[nDbfFields];

		/** SHPフィールドエラーチェック項目 0=表示しない */
		int[]   fieldErrorCheckArray = new int[nDbfFields];

		fieldNames[  0   ] = fieldName;
		fieldTypes[  0   ] = 'N';
		// The single numeric field holds the elevation, 13 characters wide, with the decimal
		// places chosen in the dialog.
		fieldSizes[  0   ] = 13;
		fieldDecimals[  0   ] = decimalPlace;
		fieldKeyIndexArray[  0   ] = 0;
		fieldErrorCheckArray[  0   ] = 0;



		/* シェープタイプ 5=Polygon, 15=PolygonZ */
		int shpShapeType;
		if(imageGeoTiff2PolygonFileDialog.isSaveShapeTypePolygon0())
		{
			shpShapeType = 5;
		}
		else
		{
			shpShapeType = 15;
		}

		/* ◆ SHPFileオブジェクト、SHPRecordを作成する。*/
		 SHPData shpData = new SHPData(
					 shpShapeType
					, shpFile.getName(), shpFile.getAbsolutePath()
					, fieldNames, fieldTypes, fieldSizes, fieldDecimals
					, fieldKeyIndexArray, fieldErrorCheckArray
					, landReport)
					;

		shpData.setEditable();

		// Half pitches centre each square on its point: with pitch 0.5, a point at (10, 20) gets
		// corners at 9.75 and 10.25 in X and at 19.75 and 20.25 in Y.
		double pitchXDiv2 = dataSet.pitchX / 2.0;
		double pitchYDiv2 = dataSet.pitchY / 2.0;

		for(int i=0; i< point3ds.length; i++)
		{
			SHPRecord shpRecord = shpData.createNewRecord();

			double x         = point3ds[i].x;
			double y         = point3ds[i].y;
			double elev     = point3ds[i].z;

			// The attribute value is formatted with the same decimal places as the field
			// definition, so it matches the declared column.
			shpRecord.setAttributeMisc( fieldName,  Fmt.fmt( elev, decimalPlace), landReport);

			// ベクトルを作成する。
			Polyline3d polyline3d = new Polyline3d( 5);

			/* ポリゴン要素の正方形は右回りにする。*/
			polyline3d.add( x - pitchXDiv2, y - pitchYDiv2, elev);
			// The corners go bottom-left, top-left, top-right and bottom-right, which is clockwise
			// when Y points up.
			polyline3d.add( x - pitchXDiv2, y + pitchYDiv2, elev);
			polyline3d.add( x + pitchXDiv2, y + pitchYDiv2, elev);
			polyline3d.add( x + pitchXDiv2, y - pitchYDiv2, elev);
			// Repeating the first corner closes the ring, which makes five vertices, matching the
			// capacity given to Polyline3d.
			polyline3d.add( x - pitchXDiv2, y - pitchYDiv2, elev);

			SHPPolyline shpPolyline = new SHPPolyline( polyline3d, true, true, shpRecord);
			shpRecord.addElement( shpPolyline);

			shpData.addRecord( shpRecord);
		}

		// The demo flag for the writer is the inverse of the licence state settled in
		// processDialog.
		boolean demo = ! hasLicense;
		SHPWriteUtil.writeShpFile( shpData, shpFile, landReport, "ポイント数=" + Fmt.insertComma( point3ds.length), demo);
	}

	/**
	 * TIFFファイル内の標高点群
	 */
	private class DataSet implements PointProcessor
	{

		/** 入力ファイル「*.tif」 */
		File fileOpenTif;

		/** Z値「0.0」の点を出力対象外とする、true/false */
		boolean ignore000;

		/** Z値「-1.0」の点を出力対象外とする、true/false */
		boolean ignore001;

		/** Z値「-999.0」以下の点を出力対象外とする。true/false */
		boolean ignore999;

		/** 点の総数 */
		long countAll = 0;

		/** 点の総数(Z=0.0) */
		int count000 = 0;

		/** 点の総数(Z=-1.0) */
		int count001 = 0;

		/** 点の総数(Z=-999.0以下) */
		int count999 = 0;

		/** 点の総数(未定義) */
		int countUndef = 0;

		/** 3D点群、Point3d。ArrayList */
		private ArrayList arrayListPoint3d = new ArrayList( 1000000);


		/** 頂点・範囲 「頂点rect3dはPoint3d」*/
		Rect3d rect3dVetex = new Rect3d();

		/** 画素サイズX */
		double pitchX;

		/** 画素サイズY */
		double pitchY;

		/** コンストラクタ */
		DataSet( File fileOpenTif)
		{
			// The exclusion flags are copied from the dialog when the DataSet is built, so each
			// file is filtered with the settings that held at that moment.
			super();
			this.fileOpenTif = fileOpenTif;
			ignore000 = imageGeoTiff2PolygonFileDialog.isIgnore000();
			ignore001 = imageGeoTiff2PolygonFileDialog.isIgnore001();
			ignore999 = imageGeoTiff2PolygonFileDialog.isIgnore999();
		}

		/**
		 * 点処理
		 * @param X 点のX座標
		 * @param Y 点のY座標
		 * @param Z 点のZ座標
		 */
		@Override
		public void processXyz( double X, double Y, double Z)
		{
			/**
			 * 当該点を追加する。
			 * 下記、場合は、当該点を追加しない。
			 * （０）Z値が未定義か
			 * （１）Z値「0.0」か
			 * （２）Z値「-1.0」か
			 * （３）Z値「-999.0」以下か
			 */
			boolean append = true;

			countAll++;

			// The exact undefined marker is tested first, so it is counted only as undefined and
			// not in the -999.0 category, even though it is far below -999.0.
			if(Z == TIFF_UNDEF_VALUE)
			{
				countUndef++;
				append = false;
			}
			else if(Z <= UNDEF_ELEVATION ||  Geom3d.isSameZ(Z, UNDEF_ELEVATION))
			{
				// The else-if chain puts each point into at most one category, and the category is
				// counted whether or not its exclusion flag is set.
				count999++;
				if(ignore999)
				{
					append = false;
				}
			}
			else if(Geom3d.isSameZ(Z, -1.0))
			{
				count001++;
				if(ignore001)
				{
					append = false;
				}
			}
			else if(Geom3d.isSameZ(Z, 0.0))
			{
				count000++;
				if(ignore000)
				{
					append = false;
				}
			}

			if(append)
			{
				// The bounds grow only with points that are kept, so excluded values never widen
				// rect3dVetex.
				rect3dVetex.expand( X,  Y, Z);
				Point3d point3d = new Point3d( X, Y, Z);
				arrayListPoint3d.add( point3d);
			}
		}

		/**
		 * 標高点群を得る。null可能性あり
		 * @return 標高点群[0～n-1]、Point3d
		 */
		Point3d[] getPoint3d()
		{
			// An empty list gives null rather than an empty array, and processSaveShp relies on
			// this to skip writing.
			if(arrayListPoint3d.isEmpty())
			{
				return null;
			}
			// The collected points are returned as an array for the shapefile loop.
			return Point3dUtil.systemArraycopy( arrayListPoint3d);
		}


	}
}
