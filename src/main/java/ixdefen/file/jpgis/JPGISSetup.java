/*
 * Holds a fixed table that maps each feature-type code to a Japanese feature name and, for most
 * types, an English name tag. It uses that table to pick files or loaded data whose names belong
 * to a type. initialize must run before any lookup or selection method; until then the static
 * table is null, and those methods log an error and return null. isFundamentalGeospatialData and
 * listFiles screen XML files by their opening lines, and the selectMatch methods filter a list by
 * naming patterns built from the table. Type codes run from TYPE_GCP (0) to TYPE_LENGTH - 1 (32),
 * so TYPE_UNKNOWN and TYPE_LENGTH fall outside every table index.
 */
package ixdefen.file.jpgis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ixdefen.file.shp.SHPData;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.xml.sax.helpers.DefaultHandler;

/**
* JPGISセットアップ
*/
public class JPGISSetup extends DefaultHandler{

	//// 条件(基盤地図情報仕様のバージョン) ////

	/** 仕様２ */
	public static final int SPECIFICATION_2 = 2;

	/** 仕様３ */
	public static final int SPECIFICATION_3 = 3;


	//// 地物タイプ ////

	/** 地物タイプ不明 */
	public static final int TYPE_UNKNOWN = -1;

	//// 測地系、基準点(Geodetic control )

	/** 基準点(Geodetic control point) */
	public static final int TYPE_GCP = 0;

	/** 街区点(Basic survey point) */
	public static final int TYPE_GAIKU_TEN = 1;

	/** 作業用基準点(Workplace control point) */
	public static final int TYPE_JISSOKU_TEN = 2;


	//// 地形, DEM, etc. (elevation & landform)

	/** 数値標高モデル(Digital elevation model) */
	public static final int TYPE_DEM_KUKAKU = 3;

	/** 標高点(Elevation point) */
	public static final int TYPE_ElevPt = 4;

	/** 等高線(Contours) */
	public static final int TYPE_Cntr = 5;

	/** 行政区画(Administrative area) */
	public static final int TYPE_AdmArea = 6;

	/** 行政区画境界線(Administrative boundary) */
	public static final int TYPE_AdmBdry = 7;

	/** 行政区画代表点(Administrative point) */
	public static final int TYPE_AdmPt = 8;

	/** 町字境界線(Community boundary) */
	public static final int TYPE_CommBdry = 9;

	/** 町字代表点(Community point) */
	public static final int TYPE_CommPt = 10;

	/** 街区域(Survey block area) */
	public static final int TYPE_SBArea = 11;

	/** 街区線(Survey block boundary) */
	public static final int TYPE_SBBdry = 12;

	/** 街区の代表点(Survey block point) */
	public static final int TYPE_SBAPt = 13;

	/** 水域(Water area) */
	public static final int TYPE_WA = 14;

	/** 水涯線(Water line) */
	public static final int TYPE_WL = 15;

	/** 海岸線(Coastline) */
	public static final int TYPE_Cstline = 16;

	/** 河川堤防表法肩法線(Levee edge) */
	public static final int TYPE_LeveeEdge = 17;

	/** 河川区域界線(River management boundary) */
	public static final int TYPE_RvrMgtBdry = 18;


	//// 建築物, etc. (structure )

	/** 建築物( Building structure area) */
	public static final int TYPE_BldA = 19;

	/** 建築物の外周線( Building structure line) */
	public static final int TYPE_BldL = 20;


	//// 道路、etc. (Road )

	/** 道路縁( Road edge line) */
	public static final int TYPE_RdEdg = 21;

	/** 道路構成線( Road component line )  */
	public static final int TYPE_RdCompt = 22;

	/**	道路域分割線(Road assignment line) */
	public static final int TYPE_RdASL = 23;

	/** 道路域(Road area) */
	public static final int TYPE_RdArea = 24;

	/** 道路区分面(IDRdSgmtA) */
	public static final int TYPE_RdSgmtA = 25;

	/** 道路区域界線(Road management boundary) */
	public static final int TYPE_RdMgtBdry = 26;

	/** 軌道の中心線(Railway curve) */
	public static final int TYPE_RailCL = 27;


	/** 検証点(Checkpoints) */
	public static final int TYPE_KENSYOU_TEN = 28;

	/** 標定点 */
	public static final int TYPE_HYOUTEI_TEN = 29;

	/** 図葉調整TINポリゴン( Leaf adjusted TIN polygon ) */
	public static final int TYPE_TIN_POLYGON = 30;

	/** 水部構造物線(Water structure line) */
	public static final int TYPE_WStrL = 31;

	/** 水部構造物面(Water structure area) */
	public static final int TYPE_WStrA = 32;

	/** 長さ */
	public static final int TYPE_LENGTH = 33;


	//// 日本語名 ////
	private static JPGISSetup[] jpgisSetup;

	/** 地物名(日本語) */
	private String nameJ;
	/** ファイル名に含まれる地物名(英語) */
	private String nameE;

	//// 初期化 ////

	JPGISSetup(String nameJ, String nameE) {
		// The constructor is package-private, so entries are created only inside this package.
		// nameE may be null, and the selectMatch methods then match the type by its Japanese name
		// alone.
		this.nameJ = nameJ;
		this.nameE = nameE;
	}

	/**
	* 地物タイプごとの名前表を初期化する。
	*/
	public final static void initialize(){

		// The array holds exactly TYPE_LENGTH (33) entries, one per code 0..32, and every index is
		// filled below, so readers of the table never meet a null entry. Calling initialize again
		// replaces the whole table with an equal one.
		jpgisSetup = new JPGISSetup[TYPE_LENGTH];

		jpgisSetup[TYPE_GCP]                        = new JPGISSetup("測量の基準点",                       "GCP");
		// Types built with a null English name (this one, TYPE_HYOUTEI_TEN and TYPE_TIN_POLYGON)
		// can be matched only through the Japanese patterns in selectMatchXml.
		jpgisSetup[TYPE_GAIKU_TEN]               = new JPGISSetup("街区点",                              null );
		jpgisSetup[TYPE_JISSOKU_TEN]               = new JPGISSetup("整備作業用実測点",                    "SAGYOPT");
		jpgisSetup[TYPE_DEM_KUKAKU]            = new JPGISSetup("DEM区画",                           "DEM");

		jpgisSetup[TYPE_ElevPt]            = new JPGISSetup("標高点",                             "ElevPt");
		jpgisSetup[TYPE_Cntr]               = new JPGISSetup("等高線",                             "Cntr");
		jpgisSetup[TYPE_AdmArea]            = new JPGISSetup("行政区画",                             "AdmArea");
		jpgisSetup[TYPE_AdmBdry]            = new JPGISSetup("行政区画界線",                          "AdmBdry");
		jpgisSetup[TYPE_AdmPt]              = new JPGISSetup("行政区画代表点",                        "AdmPt");

		jpgisSetup[TYPE_CommBdry]         = new JPGISSetup("町字界線",                              "CommBdry");
		jpgisSetup[TYPE_CommPt]           = new JPGISSetup("町字の代表点",                          "CommPt");
		jpgisSetup[TYPE_SBArea]            = new JPGISSetup("街区域",                              "SBArea");
		jpgisSetup[TYPE_SBBdry]            = new JPGISSetup("街区線",                              "SBBdry");
		jpgisSetup[TYPE_SBAPt]              = new JPGISSetup("街区の代表点",                          "SBAPt");

		jpgisSetup[TYPE_WA]                = new JPGISSetup("水域",                              "WA");
		jpgisSetup[TYPE_WL]               = new JPGISSetup("水涯線",                             "WL");
		jpgisSetup[TYPE_Cstline]        = new JPGISSetup("海岸線",                              "Cstline");
		jpgisSetup[TYPE_LeveeEdge]         = new JPGISSetup("河川堤防表法肩法線",                            "LeveeEdge");
		jpgisSetup[TYPE_RvrMgtBdry] = new JPGISSetup("河川区域界線",                            "RvrMgtBdry");

		jpgisSetup[TYPE_BldA]          = new JPGISSetup("建築物",                            "BldA");
		jpgisSetup[TYPE_BldL]          = new JPGISSetup("建築物の外周線",                          "BldL");
		jpgisSetup[TYPE_RdEdg]          = new JPGISSetup("道路縁",                             "RdEdg");
		jpgisSetup[TYPE_RdCompt]         = new JPGISSetup("道路構成線",                            "RdCompt");
		jpgisSetup[TYPE_RdASL]               = new JPGISSetup("道路域分割線",                           "RdASL");

		jpgisSetup[TYPE_RdArea]            = new JPGISSetup("道路域",                              "RdArea");
		jpgisSetup[TYPE_RdSgmtA]            = new JPGISSetup("道路区分面",                           "RdSgmtA");
		jpgisSetup[TYPE_RdMgtBdry]        = new JPGISSetup("道路区域界線",                           "RdMgtBdry");
		jpgisSetup[TYPE_RailCL]          = new JPGISSetup("軌道の中心線",                            "RailCL");

		jpgisSetup[TYPE_KENSYOU_TEN]          = new JPGISSetup("検証点",                          "KENSYOPT");
		jpgisSetup[TYPE_HYOUTEI_TEN]          = new JPGISSetup("標定点",                          null);

		jpgisSetup[TYPE_TIN_POLYGON]         = new JPGISSetup("図葉調整TINポリゴン",                    null);
		jpgisSetup[TYPE_WStrL]                = new JPGISSetup("水部構造物線",                      "WStrL");
		jpgisSetup[TYPE_WStrA]                = new JPGISSetup("水部構造物面",                      "WStrA");

		for( int type = 0; type < TYPE_LENGTH; ++type ) {
			switch(type) {
			default:
				break;
			}
		}
	}

	/**
	* 基盤地図XML(タイプ種別)にリンクされた日本語ファイル名を求める。
	* <Pre>
	* ex) getTypeNameJ(TYPE_DEM_KUKAKU)=DEM区画
	* </Pre>
	* @param	type	地物タイプ
	* @return	ファイル名
	*/
	public final static String getTypeNameJ(int type){
		// Guards against lookups before initialize; apart from the log line, the null return is
		// the only signal callers get.
		if( jpgisSetup == null ) {
			ErrorLog.println("JPGISSetup::getTypeNameJ null jpgisSetup");
			return null;
		}
		// Rejects TYPE_UNKNOWN (-1) and anything from TYPE_LENGTH up. For example, type 33 logs
		// "type=33" and returns null rather than throwing.
		if(type < JPGISSetup.TYPE_GCP || type >= jpgisSetup.length){
			ErrorLog.println("JPGISSetup::getTypeNameJ type=" + type );
			return null;
		}
		return jpgisSetup[type].nameJ;
	}

	/**
	* 基盤地図の日本語地物名リストを求める。
	* <Pre>
	* ex)
	* 測量の基準点
	* 街区点
	* :
	* </Pre>
	* @return	日本語ファイル名リスト
	*/
	public static String[] getFeatureNameJ() {
		if( jpgisSetup == null ) {
			ErrorLog.println("JPGISSetup::getFeatureNameJ null jpgisSetup");
			return null;
		}
		// The list follows type-code order, so nameList[k] is the name for code k; for example,
		// index 5 (TYPE_Cntr) holds 等高線.
		String[] nameList = new String[ jpgisSetup.length ];
		for(int i=0; i < jpgisSetup.length; ++i) {
			nameList[i] = jpgisSetup[i].nameJ;
		}
		return nameList;
	}

	/**
	* 国土地理院の基盤地図情報のXMLファイルかテストする。
	* @param	xmlFile	XMLファイル
	* @return	国基地の場合true
	*/
	public static boolean isFundamentalGeospatialData(File xmlFile, ZipFile zipFile, ZipEntry zipEnt) {

		// Zip entries are checked by their entry name and loose files by their file name. Anything
		// without an xml extension is rejected before any reading.
		if(zipEnt != null) {
			if( !StringUtil.isSameExtension( zipEnt.getName(), "xml" ) )
				return false;
		} else {
			if( !StringUtil.isSameExtension(xmlFile.getName(), "xml") )
				return false;
		}

		BufferedReader br;
		try {
			// The zip stream is used only when both the archive and the entry are given; otherwise
			// the loose file is opened.
			if(zipFile != null && zipEnt != null) {
				InputStream in = zipFile.getInputStream(zipEnt);
				// Both readers use the platform default charset; the markers searched for below
				// are ASCII text.
				InputStreamReader inReader = new InputStreamReader(in);
				br = new BufferedReader(inReader);
			}
			else {
				FileReader fr = new FileReader(xmlFile);
				br = new BufferedReader(fr);
			}
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}

		boolean bJPGIS = false;
		try {
			// Only the first ten lines are scanned, so a schema marker that appears later is not
			// seen. The loop also stops early at end of file.
			for(int i=0; i < 10; ++i) {
				String reader = br.readLine();
				if(reader == null)
					break;
				// Any one of the four schema markers appearing anywhere in a line is enough to
				// accept the file.
				if(reader.indexOf("JPGIS_CDB_Schema") >= 0) {
					bJPGIS = true;
					break;
				}
				if(reader.indexOf("JPGIS_DLD_Schema") >= 0) {
					bJPGIS = true;
					break;
				}
				if(reader.indexOf("JPGIS_DM_Schema") >= 0) {
					bJPGIS = true;
					break;
				}
				if(reader.indexOf("/DM/schema/") >= 0) {
					bJPGIS = true;
					break;
				}
			}
			br.close();

		} catch (IOException e) {
			return false;
		}
		return bJPGIS;
	}

	/**
	* フォルダ内の基盤地図情報XMLファイルを列挙する。
	* @param	folder	フォルダ
	* @param	rp	エラー報告先
	* @return	国土地理院基盤地図XMLファイル配列
	*/
	public static final File[] listFiles(File folder, Reportable rp){
		// Each failure path reports a warning to rp and returns null, so callers get null, never
		// an empty array.
		if( folder.exists() == false ) {
			rp.report(Reportable.WARNING, "フォルダ["+folder.getAbsolutePath()+"]がありません");
			return null;
		}
		if( folder.isDirectory() == false ) {
			rp.report(Reportable.WARNING, "[" +folder.getAbsolutePath()+ "]はフォルダではありません");
			return null;
		}
		// listFiles returns null on an I/O error, and that case is handled the same as an empty
		// folder.
		File[] fileList = folder.listFiles();
		if( fileList==null || fileList.length==0 ) {
			rp.report(Reportable.WARNING, "フォルダ["+folder.getAbsolutePath()+"]にファイルがありません");
			return null;
		}
		ArrayList<File> xmlList = new ArrayList<File>( fileList.length );
		for(int i=0; i < fileList.length; ++i) {
			// Subfolders are not descended into. Each entry is screened by its extension and
			// opening lines, and accepted files keep the order listFiles gave them.
			if( JPGISSetup.isFundamentalGeospatialData(fileList[i], null, null) ) {
				xmlList.add(fileList[i]);
			}
		}
		int nFile = xmlList.size();
		if( nFile == 0 ) {
			rp.report(Reportable.WARNING, "フォルダ["+folder.getAbsolutePath()+"]に基盤地図情報XMLファイルがありません");
			return null;
		}
		// toArray gives an Object[], so the elements are copied into a File[] of the exact size.
		Object[] xmlArray = xmlList.toArray();
		File[] xmlFile = new File[nFile];
		System.arraycopy( xmlArray, 0, xmlFile, 0, nFile );
		return xmlFile;
	}

	/**
	* XMLファイルから指定された種別ファイルを抽出する。
	* @param	type	抽出するタイプ
	* @param	fileList	XMLファイルリスト
	* @return	抽出した基盤地図情報
	*/
	public static final File[] selectMatchXml(int type, File[] fileList){
		if( jpgisSetup == null ) {
			ErrorLog.println("JPGISSetup::selectMatchXml(File) null jpgisSetup");
			return null;
		}
		// The type range is checked against the table length, so TYPE_UNKNOWN and TYPE_LENGTH both
		// log and return null.
		if(type < 0 || type >= jpgisSetup.length) {
			ErrorLog.println("JPGISSetup::selectMatchXml(File) type=" + type);
			return null;
		}
		if(fileList == null)
			return null;

		// Four substring patterns are built from the table entry. For TYPE_WA they are _水域0, the
		// full-width-underscore form ＿水域0, -WA- and -WA25000. A file name containing any one of
		// them is kept.
		String nameJ = jpgisSetup[type].nameJ;
		String nameJFull = nameJ;
		String nameE = jpgisSetup[type].nameE;
		String nameEFull = nameE;

		if( nameJ != null ) {
			// ex) 測量の基準点  -> _測量の基準点0
			nameJ = "_" + nameJ + "0";
			// 海岸線  ->  ＿海岸線0
			nameJFull = "＿" + nameJFull + "0";
		}

		// nameEFull is built from the unwrapped name. Example: DEM gives -DEM- and
		// -DEM25000.
		if( nameE != null ) {
			// ex) GCP  -> -GCP-
			nameE = "-" +nameE+ "-";
			// DEM -> -DEM25000
			nameEFull = "-" +nameEFull+ "25000";
		}
		// Matching is a plain case-sensitive substring test on the file name only, not the path,
		// and input order is preserved.
		ArrayList<File> matchList = new ArrayList<File>(fileList.length);
		for(int i=0; i < fileList.length; ++i) {
			String fileName = fileList[i].getName();
			if( ((nameJ != null) && fileName.indexOf(nameJ) >= 0) ||
				((nameJFull != null) && fileName.indexOf(nameJFull) >= 0) ||
			    ((nameE != null) && fileName.indexOf(nameE) >= 0) ||
			    ((nameEFull != null) && fileName.indexOf(nameEFull) >= 0) ) {
				matchList.add(fileList[i]);
			}
		}
		int nFile = matchList.size();
		// No match yields null rather than an empty array, the same as the guard cases above.
		if( nFile == 0 )
			return null;

		Object[] matchArray = matchList.toArray();
		File[] xmlFile = new File[nFile];
		System.arraycopy( matchArray, 0, xmlFile, 0, nFile );
		return xmlFile;
	}

	/**
	* XMLデータから指定された種別ファイルを抽出する。
	* @param	xmlFile	XMLデータ配列
	* @return	抽出したXMLデータ
	*/
	public static final JPGISData[] selectMatchXml(int type, JPGISData[] xmlFile){
		// Works like the File overload, but matches the name returned by getFileName of each
		// loaded data object.
		if( jpgisSetup == null ) {
			ErrorLog.println("JPGISSetup::selectMatchXml(JPGISData) null jpgisSetup");
			return null;
		}
		if(type < 0 || type >= jpgisSetup.length) {
			ErrorLog.println("JPGISSetup::selectMatchXml(JPGISData) type=" + type);
			return null;
		}
		if(xmlFile == null)
			return null;

		String nameJ = jpgisSetup[type].nameJ;
		String nameJFull = nameJ;
		String nameE = jpgisSetup[type].nameE;
		String nameEFull = nameE;

		if( nameJ != null ) {
			// ex) 測量の基準点  -> _測量の基準点0
			nameJ = "_" + nameJ + "0";
			// 海岸線  ->  ＿海岸線0
			nameJFull = "＿" + nameJFull + "0";
		}

		if( nameE != null ) {
			// ex) GCP  -> -GCP-
			nameE = "-" +nameE+ "-";
			// DEM -> -DEM25000
			nameEFull = "-" +nameEFull+ "25000";
		}
		ArrayList<JPGISData> matchList = new ArrayList<JPGISData>(xmlFile.length);
		for(int i=0; i < xmlFile.length; ++i) {
			String fileName = xmlFile[i].getFileName();
			if( ((nameJ != null) && fileName.indexOf(nameJ) >= 0) ||
				((nameJFull != null) && fileName.indexOf(nameJFull) >= 0) ||
			    ((nameE != null) && fileName.indexOf(nameE) >= 0) ||
			    ((nameEFull != null) && fileName.indexOf(nameEFull) >= 0) ) {
				matchList.add(xmlFile[i]);
			}
		}
		int nFile = matchList.size();
		if( nFile == 0 )
			return null;

		Object[] matchArray = matchList.toArray();
		JPGISData[] matchXML = new JPGISData[nFile];
		System.arraycopy( matchArray, 0, matchXML, 0, nFile );
		return matchXML;
	}

	/**
	* SHPファイルから指定された種別ファイルを抽出する。
	* @param	type		種別
	* @param	fileList	ファイル配列
	* @return	抽出したファイル
	*/
	public static final File[] selectMatchShp(int type, File[] fileList){
		if( jpgisSetup == null ) {
			ErrorLog.println("JPGISSetup::selectMatchShp(File) null jpgisSetup");
			return null;
		}
		if(type < 0 || type >= jpgisSetup.length) {
			ErrorLog.println("JPGISSetup::selectMatchShp(File) type=" + type);
			return null;
		}
		// Unlike the XML selectors, an empty input array also returns null here.
		if(fileList == null || fileList.length == 0)
			return null;

		ArrayList<File> matchList = new ArrayList<File>(fileList.length);

		// 標準SHPファイル
		String nameJFull = jpgisSetup[type].nameJ + ".shp";
		for(int i=0; i < fileList.length; ++i) {
			int res = nameJFull.compareToIgnoreCase( fileList[i].getName() );
			if(res == 0) {
				Chk.wrt( "JPGISSetup::selectMatchShp(File) " + nameJFull );
				matchList.add( fileList[i] );
			}
		}
		// 地物名_*.shp
		String prefix = jpgisSetup[type].nameJ +"_";
		// Second pass: names that start with the Japanese name and an underscore, such as
		// 等高線_1.shp, and carry the shp extension. A name matched in the first pass has no
		// underscore after the name, so no file is added twice. This prefix test is
		// case-sensitive.
		for(int i=0; i < fileList.length; ++i) {
			if( fileList[i].getName().indexOf(prefix) == 0 ) {
				if( StringUtil.isSameExtension(fileList[i].getName(), ".shp") ) {
					Chk.wrt( "JPGISSetup::selectMatchShp(File) prefix " +fileList[i].getName() );
					matchList.add(fileList[i]);
				}
			}
		}
		if( matchList.isEmpty() )
			return null;

		Object[] matchArray = matchList.toArray();
		File[] shpFile = new File[matchArray.length];
		System.arraycopy( matchArray, 0, shpFile, 0, matchArray.length );
		return shpFile;
	}

	/**
	* SHPデータから指定された種別データを抽出する。
	* @param	type	種別
	* @param	shpData	SHPデータ配列
	* @return	抽出したSHPデータ
	*/
	public static final SHPData[] selectMatchShp(int type, SHPData[] shpData){
		if( jpgisSetup == null ) {
			ErrorLog.println("JPGISSetup::selectMatchShp(SHPData) null jpgisSetup");
			return null;
		}
		if(type < 0 || type >= jpgisSetup.length) {
			ErrorLog.println("JPGISSetup::selectMatchShp(SHPData) type=" + type);
			return null;
		}
		if(shpData == null || shpData.length==0)
			return null;

		ArrayList<SHPData> matchList = new ArrayList<SHPData>(shpData.length);

		// 標準SHPファイル
		String nameJFull = jpgisSetup[type].nameJ + ".shp";
		// Same two passes as the File overload, matched on getFileName.
		for(int i=0; i < shpData.length; ++i) {
			int res = nameJFull.compareToIgnoreCase( shpData[i].getFileName() );
			if(res == 0) {
				matchList.add( shpData[i] );
			}
		}
		// 地物名_*
		String prefix = jpgisSetup[type].nameJ +"_";
		// The prefix pass here has no extension check, so any data name starting with the Japanese
		// name and an underscore is kept.
		for(int i=0; i < shpData.length; ++i) {
			if( shpData[i].getFileName().indexOf(prefix) == 0 ) {
				matchList.add(shpData[i]);
			}
		}
		if( matchList.isEmpty() )
			return null;

		Object[] matchArray = matchList.toArray();
		SHPData[] shpFile = new SHPData[matchArray.length];
		System.arraycopy( matchArray, 0, shpFile, 0, matchArray.length );
		return shpFile;
	}

	/**
	* JPGIS固有の日付を求める。(ex 2009-05-31)
	* @param	specification	仕様(specification) (2 or 3)
	*/
	static String getJpgisDate(int specification){
		// Maps a specification number to the fixed date string for that version. An unknown number
		// is logged and gets the same string as SPECIFICATION_3.
		switch(specification) {
		case SPECIFICATION_2: return "2008-03-31";	// JPGIS 仕様 2
		case SPECIFICATION_3: return "2009-05-31" ;		// JPGIS 仕様 3
		default:
			ErrorLog.println("JPGISSetup::getJpgisDate unknown specification=" + specification);
			return "2009-05-31";
		}
	}
}
