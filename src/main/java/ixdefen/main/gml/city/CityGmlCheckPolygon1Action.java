/*
 * Finds CityGML Polygon elements whose 3D area is below a limit set in the dialog, ranks them by
 * narrowness ratio, shows them as check results and can save each input file's hits to a
 * shapefile. The area is the summed area of the polygon's triangulation. processDialog or
 * processDialogForBatch prepares a dialog that is built once and reused. process00 then runs
 * process01 through process05: it resolves a single file or a recursive folder listing, reads each
 * XML document, and decodes and measures every Polygon. Each hit goes into a list covering all
 * files and into a list for the current file. Without a license, gml:id values are shown masked
 * and the shapefile writer receives a flag.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlDecode;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * CityGMLのPolygonチェック（微小面積）。<br>
 *
 */
public class CityGmlCheckPolygon1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "CityGMLのPolygonチェック(微小面積)";

	private static final String FIELD_NAME_ID = "ID";

	private static final String FIELD_NAME_AREA3D = "AREA3D";

	private CityGmlCheckPolygon1Dialog cityGmlCheckPolygon1Dialog;

	public CityGmlCheckPolygon1Action(
			boolean	is3D,
			AppMediator	appMediator) {

		super( MENU_NAME, is3D, appMediator);
	}

	/**
	 * Either of two independent option checks can set hasLicense to true; this method itself never
	 * sets it to false.
	 */
	private void processCheckLicense() {

		if ( OptOpt.option_kk_grp_jp_20201018() ) {
			hasLicense = true;
		}

		if ( AppOpt.isLicenseOK() ) {
			hasLicense = true;
		}
	}


	@Override
	public boolean processDialog() {

		// ライセンスチェックを行う。
		processCheckLicense();

		// Without a license the user must accept altered output, and cancelling aborts the whole
		// run before the dialog is shown.
		if ( !hasLicense ) {
			if ( !appMediator.showConfirmDialog( MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します") ) {

				// キャンセル
				return false;
			}
		}

		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is created, packed and centered only on first use. Later calls only call
		// initialize, so the dialog keeps its size and position.
		if ( cityGmlCheckPolygon1Dialog == null ) {
			cityGmlCheckPolygon1Dialog = new CityGmlCheckPolygon1Dialog( menuName, className, null, appMediator);
			cityGmlCheckPolygon1Dialog.initialize();
			cityGmlCheckPolygon1Dialog.pack();
			cityGmlCheckPolygon1Dialog.setLocationToCenter( landFrame);
		}
		else {
			cityGmlCheckPolygon1Dialog.initialize();
		}

		// Because the dialog is modal, setVisible blocks until it closes, and isOK then reports
		// whether the user confirmed.
		cityGmlCheckPolygon1Dialog.setVisible( true);	// modal
		if ( !cityGmlCheckPolygon1Dialog.isOK() ) {
			return false;
		}
		else {
			return true;
		}
	}


	/**
	 * バッチファイルからメニューを呼び出された場合。
	 * @param	fileOpen
	 * @param	landReport
	 */
	public void processDialogForBatch(
			File	fileOpen,
			Reportable	landReport) {

		// ライセンスチェックを行う。
		processCheckLicense();

		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// Batch mode prepares the dialog but never shows it. On first use the batch file is given
		// to the constructor; on reuse it is passed through updateIni before initialize.
		if ( cityGmlCheckPolygon1Dialog == null ) {
			cityGmlCheckPolygon1Dialog = new CityGmlCheckPolygon1Dialog( MENU_NAME, className, fileOpen, appMediator);
			cityGmlCheckPolygon1Dialog.initialize();
			cityGmlCheckPolygon1Dialog.pack();
			cityGmlCheckPolygon1Dialog.setLocationToCenter( landFrame);
		}
		else {
			cityGmlCheckPolygon1Dialog.updateIni( true, fileOpen);
			cityGmlCheckPolygon1Dialog.initialize();
		}
	}


	/**
	 * オーバーライド。
	 *
	 */
	@Override
	public boolean process00(
			CheckInfo	checkInfoSapporo,
			CheckInfo	checkInfoSendai,
			Rect3d	unitRect3dExtend) {

		// 実処理
		process01( checkInfoSapporo, checkInfoSendai, unitRect3dExtend);
		// Returns true even when process02 stops early on a missing input, so callers cannot tell
		// that nothing was checked.
		return true;
	}


	/**
	 *
	 * @param	checkInfoSapporo
	 * @param	checkInfoSendai
	 * @param	unitRect3dExtend
	 */
	private void process01(
			CheckInfo	checkInfoSapporo,
			CheckInfo	checkInfoSendai,
			Rect3d	unitRect3dExtend) {

		// A missing license only adds a warning to the report; the check still runs and output is
		// masked later.
		if ( !hasLicense ) {
			landReport.report( Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		// 処理。
		process02( checkInfoSapporo, checkInfoSendai, unitRect3dExtend);

	}


	/**
	 *
	 * @param	checkInfoSapporo
	 * @param	checkInfoSendai
	 * @param	unitRect3dExtend
	 */
	private void process02(
			CheckInfo	checkInfoSapporo,
			CheckInfo	checkInfoSendai,
			Rect3d	unitRect3dExtend) {

		// 診断結果。
		cityGmlCheckPolygon1Dialog.processReport( landReport);

		// saveFolder stays null when no path is given or the folder does not exist, and null turns
		// off shapefile output in process04.
		File saveFolder = null;	// シェープ保存先フォルダ。

		String saveShp = cityGmlCheckPolygon1Dialog.getSaveShp();
		if ( saveShp != null && saveShp.length() > 0 ) {
			saveFolder = new File( saveShp);
			if ( !saveFolder.exists() ) {
				landReport.report( Reportable.WARNING, saveFolder.getAbsolutePath() + " シェープファイル保存のフォルダがありません");
				saveFolder = null;
			}
		}

		// 全ファイル分の検出結果。
		ArrayList list = new ArrayList();


		// 個別ファイル処理。
		if ( cityGmlCheckPolygon1Dialog.isFileOrFolderFile() ) {
			// In single-file mode, problems are shown as warning dialogs. Folder mode below either
			// reports them to landReport or returns silently.
			String openGml = cityGmlCheckPolygon1Dialog.getOpenGml();
			if ( openGml == null || openGml.length() == 0 ) {
				appMediator.showWarningDialog( "入力のファイルが指定されていません");
				return;
			}

			File inputFile = new File( openGml);
			if ( !inputFile.exists() ) {
				appMediator.showWarningDialog( "ファイル[" + openGml + "]がありません");
				return;
			}
			if ( !inputFile.isFile() ) {
				appMediator.showWarningDialog( "ファイル[" + openGml + "]はファイルではありません");
				return;
			}

			// measureString0 is the progress label; process03 overwrites it per file.
			this.measureString0 = inputFile.getName();

			// The single file is wrapped in a one-element array so both modes share the loop in
			// process03.
			File[] fileArray = new File[1];
			fileArray[0] = inputFile;

			process03( fileArray, saveFolder, list, checkInfoSapporo, checkInfoSendai, unitRect3dExtend);
		}
		else {
			// In folder mode an empty path ends the run without any message.
			String openGml = cityGmlCheckPolygon1Dialog.getOpenGml();
			if ( openGml == null || openGml.length() == 0 ) {
				return;
			}

			File inputFile = new File( openGml);
			if ( !inputFile.exists() ) {
				landReport.report( Reportable.WARNING, inputFile.getAbsolutePath() + "がありません");
				return;
			}

			// 再帰的に下位フォルダを検索する。
			File[] fileArray = GMLFileUtil.listupGmlFiles( inputFile, landReport);
			// A null listing from GMLFileUtil ends the run; nothing is sorted or displayed.
			if ( fileArray == null ) {
				return;
			}

			process03( fileArray, saveFolder, list, checkInfoSapporo, checkInfoSendai, unitRect3dExtend);

		}

		// 長狭度の降順にソートする。
		if ( !list.isEmpty() ) {

			// The raw list is copied into a typed array so Arrays.sort uses DataSet.compareTo.
			// Rank 1 in processConfirmInfo is therefore the highest narrowness ratio across all
			// files.
			Object[] array = list.toArray();
			DataSet[] dataArray = new DataSet[ array.length];
			System.arraycopy( array, 0, dataArray, 0, array.length);
			Arrays.sort( dataArray);

			// 画面表示。
			processConfirmInfo( dataArray, checkInfoSendai);
		}
	}


	/**
	 *
	 * @param	fileArray
	 * @param	saveFolder
	 * @param	list
	 * @param	checkInfoSapporo
	 * @param	checkInfoSendai
	 * @param	unitRect3dExtend
	 */
	private void process03(
			File[]	fileArray,
			File	saveFolder,
			ArrayList	list,
			CheckInfo	checkInfoSapporo,
			CheckInfo	checkInfoSendai,
			Rect3d	unitRect3dExtend) {

		// measureCountCurrent is zero-based while the label is one-based. For example, the second
		// of five files shows "2 / 5 a.gml" with measureCountCurrent 1.
		measureCountAll = fileArray.length;
		for ( int ii = 0; ii < fileArray.length; ii++ ) {
			measureCountCurrent = ii;
			this.measureString0 = ( ii + 1) + " / " + fileArray.length + " " + fileArray[ii].getName();

			process04( fileArray[ii], saveFolder, list, checkInfoSapporo, checkInfoSendai, unitRect3dExtend);
		}

	}


	/**
	 *
	 * @param	fileOpenGml
	 * @param	saveDir
	 * @param	list
	 * @param	checkInfoSapporo
	 * @param	checkInfoSendai
	 * @param	unitRect3dExtend
	 */
	private void process04(
			File	fileOpenGml,
			File	saveDir,
			ArrayList	list,
			CheckInfo	checkInfoSapporo,
			CheckInfo	checkInfoSendai,
			Rect3d	unitRect3dExtend) {


		// ファイル読込。
		Document doc = XMLUtil.readXmlFile( fileOpenGml, landReport);
		// An unreadable file is skipped with only a debug line, and the remaining files are still
		// processed.
		if ( doc == null ) {
			Chk.wrt( "CityGmlCheckPolygon1Action::process04 fail read " + fileOpenGml.getAbsolutePath());
			return;
		}


		// Polygon要素。
		Element[] elementPolygon = XMLUtil.getElementByLocalName( doc.getDocumentElement(), "Polygon");
		// A null result means no Polygon element was found; the file is reported and skipped.
		if ( elementPolygon == null ) {
			// 処理なし。
			landReport.report( Reportable.REPORT, fileOpenGml.getAbsolutePath() + " 要素「Polygon」がありません");
			return;
		}

		Chk.wrt( "CityGmlCheckPolygon1Action::process04" + " elementPolygon.length = " + Fmt.insertComma( elementPolygon.length));


		// 一時保存用。
		ArrayList tempList = new ArrayList();

		// The area limit and coordinate system number are read from the dialog once per file, not
		// once per polygon.
		double area3DLimit = this.cityGmlCheckPolygon1Dialog.getArea3D();
		int crsNumber = this.cityGmlCheckPolygon1Dialog.getCoordSystemNumber();

		// Polygonごとに処理を行う。
		for ( int ii = 0; ii < elementPolygon.length; ii++ ) {

			// Polygonからpolygonを生成する。（面のポリライン）
			PolygonOutside polygonOutside = CityGmlDecode.processPolygon( elementPolygon[ii], true, crsNumber);
			// An undecodable polygon is skipped, but ii still advances, so indexPolygon in the
			// logs matches the element's position among all Polygon elements.
			if ( polygonOutside == null ) {

				Chk.wrt( "CityGmlCheckPolygon1Action::process04 polygonOutside is null for ii=" + ii);

			}
			else {

				// process05 returns null when the polygon is not below the limit, so only small
				// polygons are added to either list.
				DataSet dataSet = process05( fileOpenGml, area3DLimit, ii, elementPolygon[ii], polygonOutside, checkInfoSapporo, checkInfoSendai);
				if ( dataSet != null ) {
					list.add( dataSet);
					tempList.add( dataSet);
				}
			}
		}

		// 一時保存用。ソートを行う。
		if ( !tempList.isEmpty() ) {
			// Each file's hits are sorted separately, so the shapefile records go from the highest
			// narrowness ratio to the lowest.
			Object[] array = tempList.toArray();
			DataSet[] dataArray = new DataSet[ array.length];
			System.arraycopy( array, 0, dataArray, 0, array.length);
			Arrays.sort( dataArray);

			// 設定があれば、ファイル出力を行う。
			if ( saveDir != null ) {
				// Output runs once per input file and only when that file produced hits.
				processSaveShp( fileOpenGml, dataArray, saveDir);
			}
		}
	}


	/**
	 *
	 * @param	fileOpenGml
	 * @param	area3DLimit
	 * @param	indexPolygon
	 * @param	element
	 * @param	polygonOutside
	 * @param	checkInfoSapporo
	 * @param	checkInfoSendai
	 */
	private DataSet process05(
			File	fileOpenGml,
			double	area3DLimit,
			int	indexPolygon,
			Element	element,
			PolygonOutside polygonOutside,
			CheckInfo	checkInfoSapporo,
			CheckInfo	checkInfoSendai) {


		// ***************** 3D面積を求める。

		// ポリゴンの三角形分割を行い、立体TINを作成する。
		TriPoint[] verticalTriPoint = polygonOutside.createVerticalTriPoint();
		// A failed triangulation skips the polygon; the log text calls it polygonOutside although
		// it is the triangle array that is null.
		if ( verticalTriPoint == null ) {

			// 処理なし。
			ErrorLog.println( "CityGmlCheckPolygon1Action::process05 polygonOutside is null for indexPolygon=" + indexPolygon);
			return null;
		}

		// The 3D area is the sum of the triangle areas. For example, triangles of 0.2 and 0.3 give
		// 0.5.
		double area3D_tin = 0.0;
		for ( int ii = 0; ii < verticalTriPoint.length; ii++ ) {
			area3D_tin += verticalTriPoint[ii].getArea3D();
		}

		// The test is strict. With a limit of 1.0, an area of 0.5 is kept; with a limit of 0.5,
		// the same polygon is dropped because it equals the limit.
		if ( area3D_tin >= area3DLimit ) {
			return null;
		}
		else {
			// Only polygons under the limit are logged.
			Chk.wrt( "CityGmlCheckPolygon1Action::process05 indexPolygon=" + indexPolygon + " area3D_tin=" + area3D_tin);
		}


		// 長狭率(簡易)を求める。
		double length3D = polygonOutside.createPolyline3d().getLength3D();
		// 帯状度（簡易）。
		double narrowRatio = Geom1d.getNarrowRatio( length3D, area3D_tin);


		// The Element is kept so getStringID can read gml:id later for display and for the
		// shapefile ID field.
		DataSet dataSet = new DataSet( fileOpenGml, element, polygonOutside, area3D_tin, narrowRatio);

		return dataSet;

	}



	/**
	 * Polygon要素。
	 * @param	dataArray
	 * @param	checkInfo
	 */
	private void processConfirmInfo(
		DataSet[]	dataArray,
		CheckInfo	checkInfo) {

		// ii + 1 is the one-based rank passed to addInfo, following the sorted order.
		for ( int ii = 0; ii < dataArray.length; ii++ ) {

			PolygonOutside polygonOutside = dataArray[ii].getPolygonOutside();

			int size = polygonOutside.size();

			double[] xArr = polygonOutside.getX();
			double[] yArr = polygonOutside.getY();
			double[] zArr = polygonOutside.getZ();

			// The displayed polyline is built from polygonOutside's coordinate arrays, and its
			// first vertex serves as the point passed to addInfo.
			Polyline3d polyine3d = new Polyline3d( size, xArr, yArr, zArr);

			// 頂点を求める。
			Point3d point3d = new Point3d( xArr[0], yArr[0], zArr[0]);

			// ファイル名。
			String fileNameGml = dataArray[ii].getFileOpenGml().getName();
			// DOM getAttribute returns an empty string rather than null for a missing attribute,
			// so the length test decides whether an id is appended.
			String stringID = dataArray[ii].getStringID();

			if ( stringID != null && stringID.length() > 0 ) {
				// Without a license the id is replaced by "***" while the file name and values
				// remain visible.
				fileNameGml += " gml:id=" + ( this.hasLicense ? stringID : "***");
			}

			String buf = fileNameGml + " 長狭度=" + Fmt.fmt( dataArray[ii].getNarrowRatio(), 3);

			// The same polyline object is passed in both geometry positions, and hasLicense is
			// forwarded so CheckInfo can apply its own handling.
			checkInfo.addInfo( ( ii + 1), buf + " " + "3D面積(平方メートル)=" + Fmt.fmt( dataArray[ii].getArea3D_tin(), 10), polyine3d, point3d, polyine3d, this.hasLicense);

		}
	}


	/**
	 *
	 * @param fileOpenGml
	 * @param dataArray
	 * @param saveDir
	 */
	private void processSaveShp(
			File		fileOpenGml,
			DataSet[]	dataArray,
			File		saveDir) {


		// The shapefile is named from the body of the GML file name and written into saveDir.
		String fileNameHead = StringUtil.getBodyName( fileOpenGml.getName());


		// ファイル名。
		File fSHP = new File( saveDir, fileNameHead + ".shp");


		int coordSystemNumber = this.cityGmlCheckPolygon1Dialog.getCoordSystemNumber();
		boolean saveXyOrBl_bl = this.cityGmlCheckPolygon1Dialog.isSaveXyOrBl_bl();
		boolean saveXyOrBl_xy = this.cityGmlCheckPolygon1Dialog.isSaveXyOrBl_xy();

		boolean save2DOr3D_2D = this.cityGmlCheckPolygon1Dialog.isSave2DOr3D_2D();
		boolean save2DOr3D_3D = this.cityGmlCheckPolygon1Dialog.isSave2DOr3D_3D();


		// 属性の最大長を求める。
		int nameLengthIdMax = 1;
		// The ID field width is the longest gml:id among the hits, with a minimum of 1. For
		// example, ids of 8 and 12 characters give a width of 12.
		for ( int ii = 0; ii < dataArray.length; ii++ ) {
			String stringID = dataArray[ii].getStringID();
			if ( stringID != null ) {
				int stringIdLength = stringID.length();
				if ( stringIdLength > nameLengthIdMax ) {
					nameLengthIdMax = stringIdLength;
				}
			}
		}


		// 属性。
		String	fieldName[] = new String[2];
		// Exactly two attribute fields are defined, and iCount indexes them in order.
		char	fieldType[] = new char[2];
		int		fieldLength[] = new int[2];
		int		fieldLengthDecimal[] = new int[2];

		int iCount = 0;

		// ID。
		fieldName[iCount] = FIELD_NAME_ID;
		fieldType[iCount] = 'C';
		fieldLength[iCount] = nameLengthIdMax;
		iCount++;
		// 3D面積。
		fieldName[iCount] = FIELD_NAME_AREA3D;
		fieldType[iCount] = 'N';
		// AREA3D is numeric with total width 13 and 10 decimal places, which matches the 10-digit
		// format used on screen.
		fieldLength[iCount] = 13;
		fieldLengthDecimal[iCount] = 10;

		// シェープ種別。3Dは13、2Dは3。
		int shpKind = 13;
		// These are shapefile type codes: 3 is PolyLine and 13 is PolyLineZ. Any choice other than
		// 2D writes Z values.
		if ( save2DOr3D_2D ) {
			shpKind = 3;
		}

		SHPData shpData = new SHPData( shpKind, fSHP.getName(), fSHP.getAbsolutePath(), fieldName, fieldType, fieldLength, fieldLengthDecimal, null, null, landReport);
		// The data set is made editable before records are created and added.
		shpData.setEditable();

		for ( int ii = 0; ii < dataArray.length; ii++ ) {

			// 一レコード。
			SHPRecord shpRecord = shpData.createNewRecord();

			// ID。
			String stringID = dataArray[ii].getStringID();
			// When getStringID returns null, the ID attribute is left unset for that record.
			if ( stringID != null ) {
				shpRecord.setAttributeString( FIELD_NAME_ID, stringID);
			}

			// 3D面積。
			shpRecord.setAttributeDouble( FIELD_NAME_AREA3D, dataArray[ii].getArea3D_tin());



			// 外側リング。
			PolygonOutside polygonOutside = dataArray[ii].getPolygonOutside();

			Polyline3d polyline3d = polygonOutside.createPolyline3d();
			// When latitude/longitude output is chosen, rings are converted using the dialog's
			// coordinate system number. Otherwise plane coordinates are written unchanged.
			if ( saveXyOrBl_bl ) {
				polyline3d.transformToBL( coordSystemNumber);
			}

			SHPPolyline shpPolyline;
			shpPolyline = new SHPPolyline( polyline3d, true, true, shpRecord);
			shpRecord.addElement( shpPolyline);

			// 内側があるならば、設定する。複数あってもOK。
			int insideSize = polygonOutside.getInsideSize();
			// Every inner ring becomes another part of the same record, after the outer ring.
			for ( int jj = 0; jj < insideSize; jj++ ) {
				Polyline3d polyline3d_inside = polygonOutside.createInsidePolyline3d( jj);

				if ( saveXyOrBl_bl ) {
					polyline3d_inside.transformToBL( coordSystemNumber);
				}

				SHPPolyline shpPolyline_inside = new SHPPolyline( polyline3d_inside, true, true, shpRecord);
				shpRecord.addElement( shpPolyline_inside);

			}

			shpData.addRecord( shpRecord);
		}

		// Only live records are counted. With none, no .shp or .prj file is written.
		int recordCount = shpData.getRecordCountAlive();
		if ( recordCount > 0 ) {

			// ライセンスフラグを作成。
			boolean licenseFalseFlag = !( this.hasLicense);

			// The .prj file is written only after the shapefile write succeeds. It describes the
			// plane system for xy output and JGD2011 otherwise.
			if ( SHPWriteUtil.writeShpFile( shpData, fSHP, landReport, "レコード数=" + Fmt.insertComma( recordCount), licenseFalseFlag) ) {

				// prjファイルを作成する。
				if ( saveXyOrBl_xy ) {
					PRJWriter.writePrjFile( fSHP.getAbsolutePath(), coordSystemNumber, landReport);
				}
				else {
					// 緯経度の場合。
					PRJWriter.writePrjFileJgd2011( fSHP.getAbsolutePath(), landReport);
				}
			}
		}
	}


	/**
	 *
	 *
	 */
	private class DataSet implements Comparable {

		/**
		 * Holds one hit: its source file, the Polygon element, the decoded polygon, its TIN area
		 * and its narrowness ratio.
		 */
		private File fileOpenGml;
		private Element elementPolygon;
		private PolygonOutside polygonOutside;
		private double area3D_tin;
		private double narrowRatio;

		DataSet(
				File	fileOpenGml,
				Element	elementPolygon,
				PolygonOutside	polygonOutside,
				double	area3D_tin,
				double	narrowRatio) {

			this.fileOpenGml = fileOpenGml;
			this.elementPolygon = elementPolygon;
			this.polygonOutside = polygonOutside;
			this.area3D_tin = area3D_tin;
			this.narrowRatio = narrowRatio;
		}


		File getFileOpenGml() {
			return this.fileOpenGml;
		}

		PolygonOutside getPolygonOutside() {
			return this.polygonOutside;
		}

		double getArea3D_tin() {
			return this.area3D_tin;
		}

		/**
		 * gml:id is read from the stored element on each call rather than cached.
		 */
		String getStringID() {
			return this.elementPolygon.getAttribute( "gml:id");
		}


		double getNarrowRatio() {
			return this.narrowRatio;
		}


		/**
		 * 長狭度の降順にソートする。
		 */
		@Override
		public int compareTo( Object obj) {

			// Higher ratios sort first and equal ratios compare as 0. Arrays.sort on objects is
			// stable, so ties keep their collection order.
			DataSet other = (DataSet) obj;
			if ( this.narrowRatio > other.narrowRatio ) {
				return -1;
			}
			if ( this.narrowRatio < other.narrowRatio ) {
				return 1;
			}
			else {
				return 0;
			}
		}

	}
}
