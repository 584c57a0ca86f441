package ixdefen.main;

public class LandMenuBarSE_0 {

	/**
	 * Both prefixes are single full-width characters, so a licensed and an unlicensed label are
	 * shifted by the same width.
	 */
	private final static String PREFIX_LICENSE_OK = "＋";//横線付きプラス
	private final static String PREFIX_LICENSE_NO = "￤";//パイプ付き棒

	private final static String SELECT_MENU_00_VIEWER = "ビューア";
	private final static String SELECT_MENU_02_TEST_AND_TRIAL = "テスト・試用";

	private final static String SELECT_MENU_03_MISC_PROCESS = "各種処理";

	private final static String SELECT_MENU_032_SHP_PROCESS = "シェープファイル";
	private final static String SELECT_MENU_033_DXF_PROCESS = "DXF";
	private final static String SELECT_MENU_034_SIM_PROCESS = "SIMA共通フォーマット";
	private final static String SELECT_MENU_035_LF2_PROCESS = "地籍フォーマット2000";
	private final static String SELECT_MENU_037_NIF2_PROCESS = "NIF2(.dat)";
	private final static String SELECT_MENU_038_LAS_PROCESS = "LAS(.las)";

	/**
	 * Several constants share one number in their names (038, 039, 058, 059), so only the rest of
	 * the name tells them apart.
	 */
	private final static String SELECT_MENU_038_ESRI_ASCII_RASTER_PROCESS = "EsriASCIIラスター(.asc)";

	private final static String SELECT_MENU_038_PLY_PROCESS = "PLY(.ply)";
	private final static String SELECT_MENU_039_CSV_PROCESS = "CSV,TXT";

	private final static String SELECT_MENU_039_KML_PROCESS = "KML・KMZ";
	private final static String SELECT_MENU_039_XML_PROCESS = "XML";
	private final static String SELECT_MENU_039_DM_PROCESS = "DM";
	private final static String SELECT_MENU_039_CITY_GML_PROCESS = "CityGML";

	private final static String SELECT_MENU_040_TIN_PROCESS = "TIN";

	private final static String SELECT_MENU_045_IMAGE_PROCESS = "画像";

	private final static String SELECT_MENU_049_EDEM = "E-DEM";

	private final static String SELECT_MENU_050_TO_TIN_LAND_XML = "地形のLandXML作成";

	private final static String SELECT_MENU_051_CREATE_CONTOUR = "等高線作成";
	private final static String SELECT_MENU_052_HEAT_MAP = "標高差・ヒートマップ";
	private final static String SELECT_MENU_053_TIFF_ELEV = "TIFF(標高)";
	private final static String SELECT_MENU_054_BL_XY = "BL-XY";
	private final static String SELECT_MENU_055_SECTION_FROM_LAS = "LASから縦横断取得";
	private final static String SELECT_MENU_056_MINJI_XML = "法務局の地図XML";
	private final static String SELECT_MENU_058_FGD_M = "基盤地図情報メッシュ変換";
	private final static String SELECT_MENU_058_PatchJGD_HV = "PatchJGD HV";
	private final static String SELECT_MENU_059_GROUND2GRID = "グラウンドからグリッド作成";
	private final static String SELECT_MENU_059_SLOPE_DIVISION = "傾斜区分";
	private final static String SELECT_MENU_06_LASER_DIFFERENCE = "航空レーザからのデータ処理(差分)";
	private final static String SELECT_MENU_065_POWER_LINE = "送電線";

	private final static String SELECT_MENU_07_PLAN_VIEW_DXF_TO_3D = "平面図(dxf)を3次元化";

	private final static String SELECT_MENU_080_CREATE_GC5 = "TIN(.gc5)作成";
	private final static String SELECT_MENU_090_CREATE_GC6 = "TIN(.gc6)作成";

	/**
	 * Index of the help menu. It is a fixed number rather than one looked up, so it must be
	 * changed by hand if the menus move.
	 */
	private final static int MENU_INDEX_HELP = 6; //ヘルプ

	//purposeIndex処理方法番号
	private int purpos_index_030_misc_process = -1;
	/**
	 * Every purpose index starts at -1, which no list position can hold. This keeps an unassigned
	 * index apart from a real index 0.
	 */
	private int purpos_index_032_shp_process = -1;//shpファイル
	private int purpos_index_037_nif2_process = -1;//NIF2.datファイル
	private int purpos_index_039_csv_process = -1;

	private int purpos_index_040_tin_process = -1;

	private int purpos_index_045_image_process = -1;//画像

	private int purpos_index_050_to_tin_land_xml = -1;//地形のLandXML作成

	private int purpos_index_060_laser_differcnse = -1;


	private AppMediator appMediator;

}
