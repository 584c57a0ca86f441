/*
 * Keeps one process-wide bit mask of enabled feature options and answers questions about it,
 * alongside a long run of on/off switches that are on when a marker file is present. Each
 * application type has its own family of power-of-two constants, with base at 1, invalid at 2,
 * feature bits above those, and a LIMIT value that setOptions uses as an exclusive upper bound.
 * setOptions checks a code against the LIMIT for its type and ORs it into the single static mask.
 * hasOption accepts only one known single-bit constant for the type and then tests that bit in the
 * mask. isInvalid looks at bit 2 of the code it is given, not at the mask. Application types are
 * bare integers that all three switches must list alike, and the marker-file methods query the
 * file system afresh on every call.
 */
package ixdefen.util;

import java.io.File;

/**
 * <h3>オプション制御クラス</h3>
 */
public class OptOpt {

// ★ 地図(図化漏れ)チェック (CSV_T)
	public static final int				OPT_CSV_T_BASE							= 1 ;					// 基本
	/**
	 * Flags for application type 3, the CSV_T case in the three switches below. Codes combine by
	 * OR, so 1|2|4 = 7 is the largest code setOptions lets through. LIMIT 8 itself is refused
	 * there and is not a case in hasOption.
	 */
	public static final int				OPT_CSV_T_INVALID						= 2 ;					// 無効
	public static final int				OPT_CSV_T_FLOWING_DOWN					= 4 ;					// 流下
	public static final int				OPT_CSV_T_LIMIT							= 8 ;					// 制限値

// ★ DEM管理システム (DEM_V)
	public static final int				OPT_DEM_V_BASE							= 1 ;					// 基本
	/**
	 * Flags for application type 7: five bits from 1 to 16, with LIMIT 32 as the exclusive bound.
	 * A combined code such as CREATE|ANALYZE = 12 passes setOptions, but hasOption answers for
	 * only one bit at a time.
	 */
	public static final int				OPT_DEM_V_INVALID						= 2 ;					// 無効
	public static final int				OPT_DEM_V_CREATE						= 4 ;					// ＤＥＭ作成
	public static final int				OPT_DEM_V_ANALYZE						= 8 ;					// 解析
	public static final int				OPT_DEM_V_FILE3D						= 16 ;					//  FILE3D モード
	public static final int				OPT_DEM_V_LIMIT							= 32 ;					// 制限値

// ★ データマネージャ Engine (DM_E) / DM用途変換 (DM_P)
	public static final int				OPT_DM_P_BASE							= 1 ;					// 基本
	/**
	 * The P and E families carry identical values bit for bit; type 11 is checked against the P
	 * names and type 9 against the E names. Because setOptions stores every type in one mask, a
	 * bit set under either type reads back as set for the same value under the other.
	 */
	public static final int				OPT_DM_E_BASE							= 1 ;					// 基本
	public static final int				OPT_DM_P_INVALID						= 2 ;					// 無効
	public static final int				OPT_DM_E_INVALID						= 2 ;					// 無効


	/**
	 * From here each pair doubles the previous value, so each feature owns one bit and the bits
	 * can be ORed without overlap; the highest feature bit below is 524288 (2^19).
	 */
	public static final int				OPT_DM_P_SAVE_DM						= 4 ;					// 保存ＤＭ出力
	public static final int				OPT_DM_E_SAVE_DM						= 4 ;					// 保存ＤＭ出力

	public static final int				OPT_DM_P_SAVE_TIN						= 8 ;					// 保存ＴＩＮ出力
	public static final int				OPT_DM_E_SAVE_TIN						= 8 ;					// 保存ＴＩＮ出力

	public static final int				OPT_DM_P_LAND_SLIDE						= 16 ;					// 検査
	public static final int				OPT_DM_E_LAND_SLIDE						= 16 ;					// 検査

	public static final int				OPT_DM_P_DM2DXF							= 32 ;					// ＤＭ―ＤＸＦ変換
	public static final int				OPT_DM_E_DM2DXF							= 32 ;					// ＤＭ―ＤＸＦ変換

	public static final int				OPT_DM_P_SLOPE_MAP						= 64 ;					// 勾配図作成
	public static final int				OPT_DM_E_SLOPE_MAP						= 64 ;					// 勾配図作成

	public static final int				OPT_DM_P_LAND_SECTION					= 128 ;					// 地形・横断面図作成
	public static final int				OPT_DM_E_LAND_SECTION					= 128 ;					// 地形・横断面図作成

	public static final int				OPT_DM_P_DXF2DM							= 256 ;					// ＤＸＦ―ＤＭ変換
	public static final int				OPT_DM_E_DXF2DM							= 256 ;					// ＤＸＦ―ＤＭ変換

	public static final int				OPT_DM_P_EXTEND_DM						= 512 ;					// ＤＭ拡張
	public static final int				OPT_DM_E_EXTEND_DM						= 512 ;					// ＤＭ拡張

	public static final int				OPT_DM_P_SAVE_DEM						= 1024 ;				// 保存ＤＥＭ出力
	public static final int				OPT_DM_E_SAVE_DEM						= 1024 ;				// 保存ＤＥＭ出力

	public static final int				OPT_DM_P_SAVE_SECTION					= 2048 ;				// 保存横断図出力
	public static final int				OPT_DM_E_SAVE_SECTION					= 2048 ;				// 保存横断図出力

	public static final int				OPT_DM_P_DM2NIF							= 4096 ;				// ＤＭ２ＮＩＦ
	public static final int				OPT_DM_E_DM2NIF							= 4096 ;				// ＤＭ２ＮＩＦ

	public static final int				OPT_DM_P_RELATION						= 8192 ;				// リレーション図作成
	public static final int				OPT_DM_E_RELATION						= 8192 ;				// リレーション図作成

	public static final int				OPT_DM_P_ROUTE							= 16384 ;				// ルート図作成
	public static final int				OPT_DM_E_ROUTE							= 16384 ;				// ルート図作成

	public static final int				OPT_DM_P_SUB_FIGURE						= 32768 ;				// ＤＭ抽出
	public static final int				OPT_DM_E_SUB_FIGURE						= 32768 ;				// ＤＭ抽出

	public static final int				OPT_DM_P_PRECISE_MANAGE_TABLE			= 65536 ;				// 精度管理表作成
	public static final int				OPT_DM_E_PRECISE_MANAGE_TABLE			= 65536 ;				// 精度管理表作成

	public static final int				OPT_DM_P_DM_TO_SHP						= 131072 ;				// DM to Shape Format
	public static final int				OPT_DM_E_DM_TO_SHP						= 131072 ;				// DM to Shape Format

	public static final int				OPT_DM_P_DM_OLD_NEW						= 262144 ;				// 新旧対象比較
	public static final int				OPT_DM_E_DM_OLD_NEW						= 262144 ;				// 新旧対象比較

	public static final int				OPT_DM_P_DM_CITY_GML					= 524288 ;				// DM to CityGML
	public static final int				OPT_DM_E_DM_CITY_GML					= 524288 ;				// DM to CityGML

	/**
	 * 2^20, one step above the highest feature bit, so setOptions for type 9 or 11 accepts any
	 * code from 0 to 1048575, that is, any mix of the twenty lower bits.
	 */
	public static final int				OPT_DM_P_LIMIT							= 1048576 ;				// 制限値
	public static final int				OPT_DM_E_LIMIT							= 1048576 ;				// 制限値

// ★ DM→画像ファイル変換 (DM_W)
	public static final int				OPT_DM_W_BASE							= 1 ;					// 基本
	/**
	 * Type 13 has only the base and invalid bits, so setOptions accepts codes 0 to 3 and hasOption
	 * answers only for 1 or 2.
	 */
	public static final int				OPT_DM_W_INVALID						= 2 ;					// 無効
	public static final int				OPT_DM_W_LIMIT							= 4 ;					// 制限値

// ★ DXFスケール変更 (DXF_S)
	public static final int				OPT_DXF_S_BASE							= 1 ;					// 基本;
	/**
	 * Type 15 uses the same three-value layout as type 13, so the accepted range is again 0 to 3.
	 */
	public static final int				OPT_DXF_S_INVALID						= 2 ;					// 無効
	public static final int				OPT_DXF_S_LIMIT							= 4 ;					// 制限値

// ★ DXFを横断図化する (DXF_T )
	public static final int				OPT_DXF_T_BASE							= 1 ;					// 基本;
	/**
	 * Type 16 adds one feature bit at 4, which moves LIMIT to 8 and the accepted range to 0 to 7.
	 */
	public static final int				OPT_DXF_T_INVALID						= 2 ;					// 無効
	public static final int				OPT_DXF_T_SECTION_2D					= 4 ;					// DXFで横断図作成
	public static final int				OPT_DXF_T_LIMIT							= 8 ;					// 制限値

// ★ 集中 (FGD_C)
	public static final int				OPT_FGD_C_BASE							= 1 ;					// 基本
	/**
	 * Type 17 has one feature bit at 4 and LIMIT 8.
	 */
	public static final int				OPT_FGD_C_INVALID						= 2 ;					// 無効
	public static final int				OPT_FGD_C_NTI_SHP						= 4 ;					// ＮＴＩ(自治体提出形式)shp作成
	public static final int				OPT_FGD_C_LIMIT							= 8 ;					// 制限値

// ★ GCircle 流水・片流れ検査 (GC3D_PRO)
	public static final int				OPT_GC3D_PRO_BASE						= 1 ;					// 基本
	/**
	 * Type 19 has seven feature bits from 4 to 256 on top of base and invalid, and LIMIT 512, so
	 * setOptions accepts codes up to 511.
	 */
	public static final int				OPT_GC3D_PRO_INVALID					= 2 ;					// 無効
	public static final int				OPT_GC3D_PRO_FLOOD_RISK					= 4 ;					// 浸水危険範囲の検査
	public static final int				OPT_GC3D_PRO_FLOWING_DOWN				= 8 ;					// 流下
	public static final int				OPT_GC3D_PRO_TEST						= 16 ;					// TEST
	public static final int				OPT_GC3D_PRO_FOOODED_MAIN				= 32 ;					// 浸水危険範囲Main
	public static final int				OPT_GC3D_PRO_FOOODED_SHP				= 64 ;					// 浸水危険範囲Shp
	public static final int				OPT_GC3D_PRO_SECTION_FROM_TIF				= 128 ;					// TIFから断面切り出し
	public static final int				OPT_GC3D_PRO_LIDAR_0				= 256 ;					// LIDAR
	public static final int				OPT_GC3D_PRO_LIMIT						= 512 ;					// 制限値

// ★ TIN解析
	public static final int				OPT_GC3D_TIN_BASE						= 1 ;					// 基本
	/**
	 * Type 20 has base and invalid only, so its LIMIT is 4.
	 */
	public static final int				OPT_GC3D_TIN_INVALID					= 2 ;					// 無効
	public static final int				OPT_GC3D_TIN_LIMIT						= 4 ;					// 制限値

// ★ GML_T 汎用GML( GML Toolbox )
	public static final int				OPT_GML_T_BASE							= 1 ;					// 基本
	/**
	 * Type 21 has base and invalid only, so its LIMIT is 4.
	 */
	public static final int				OPT_GML_T_INVALID						= 2 ;					// 無効
	public static final int				OPT_GML_T_LIMIT							= 4 ;					// 制限値

// ★ 画像編集 (IMG_W)
	public static final int				OPT_IMG_W_BASE							= 1 ;					// 基本;
	/**
	 * Type 25 has base and invalid only, so its LIMIT is 4.
	 */
	public static final int				OPT_IMG_W_INVALID						= 2 ;					// 無効
	public static final int				OPT_IMG_W_LIMIT							= 4 ;					// 制限値

// ★ 境界判定 (JPGIS_C)
	public static final int				OPT_JPGIS_C_BASE						= 1 ;					// 基本
	/**
	 * Type 26 has base and invalid only, so its LIMIT is 4.
	 */
	public static final int				OPT_JPGIS_C_INVALID						= 2 ;					// 無効
	public static final int				OPT_JPGIS_C_LIMIT						= 4 ;					// 制限値

// ★ JPGISメタファイル作成 (JPGIS_M)
	public static final int				OPT_JPGIS_M_BASE						= 1 ;					// 基本
	/**
	 * Type 28 has base and invalid only, so its LIMIT is 4.
	 */
	public static final int				OPT_JPGIS_M_INVALID						= 2 ;					// 無効
	public static final int				OPT_JPGIS_M_LIMIT						= 4 ;					// 制限値

// ★ 仕様書チェック (JPGIS_S)
	public static final int				OPT_JPGIS_S_BASE						= 1 ;					// 基本
	/**
	 * Type 29 has base and invalid only, so its LIMIT is 4.
	 */
	public static final int				OPT_JPGIS_S_INVALID						= 2 ;					// 無効
	public static final int				OPT_JPGIS_S_LIMIT						= 4 ;					// 制限値

// ★ 位相整合性チェック (JPGIS_T)
	public static final int				OPT_JPGIS_T_BASE						= 1 ;					// 基本
	/**
	 * Type 30 has one feature bit at 4, which makes LIMIT 8.
	 */
	public static final int				OPT_JPGIS_T_INVALID						= 2 ;					// 無効
	public static final int				OPT_JPGIS_T_FUNDMENTAL					= 4 ;					// 始点一致
	public static final int				OPT_JPGIS_T_LIMIT						= 8 ;					// 制限値

// ★ 正常性検査 (LEM_T)
	public static final int				OPT_LEM_T_BASE							= 1 ;					// 基本
	/**
	 * Type 33 has one feature bit at 4, which makes LIMIT 8.
	 */
	public static final int				OPT_LEM_T_INVALID						= 2 ;					// 無効
	public static final int				OPT_LEM_T_FEATURE						= 4 ;					// 施設CADチェック
	public static final int				OPT_LEM_T_LIMIT							= 8 ;					// 制限値

// ★ 平面直角座標系VS LatLongt (LF2_O)
	public static final int				OPT_LF2_O_BASE							= 1 ;					// 基本;
	/**
	 * Type 35 has base and invalid only, so its LIMIT is 4.
	 */
	public static final int				OPT_LF2_O_INVALID						= 2 ;					// 無効
	public static final int				OPT_LF2_O_LIMIT							= 4 ;					// 制限値

// ★ 平面直角座標系VS度分秒 (LF2_P )
	public static final int				OPT_LF2_P_BASE							= 1 ;					// 基本;
	/**
	 * Type 36 adds the batch bit at 4, giving LIMIT 8.
	 */
	public static final int				OPT_LF2_P_INVALID						= 2 ;					// 無効
	public static final int				OPT_LF2_P_BATCH							= 4 ;					// バッチ
	public static final int				OPT_LF2_P_LIMIT							= 8 ;					// 制限値

// ★ 浸水区域図 (LSR_S)
	public static final int				OPT_LSR_S_BASE							= 1 ;					// 基本
	/**
	 * Type 39 has base and invalid only, so its LIMIT is 4.
	 */
	public static final int				OPT_LSR_S_INVALID						= 2 ;					// 無効
	public static final int				OPT_LSR_S_LIMIT							= 4 ;					// 制限値

// GISコンポーネントデモ
	public static final int				OPT_NTS_R_BASE							= 1 ;					// 基本
	/**
	 * Type 42 has base and invalid only, so its LIMIT is 4.
	 */
	public static final int				OPT_NTS_R_INVALID						= 2 ;					// 無効
	public static final int				OPT_NTS_R_LIMIT							= 4 ;					// 制限値

// ★ 桁数ゼロ表示 (SE_0)
	public static final int				OPT_SE_0_BASE							= 1 ;					// 基本
	/**
	 * Type 44 has feature bits from 4 to 256. LIMIT is also 256, so setOptions accepts codes 0 to
	 * 255 for this type, while hasOption lists 256 as a known code.
	 */
	public static final int				OPT_SE_0_INVALID						= 2 ;					// 無効
	public static final int				OPT_SE_0_02_TEST_AND_TRIAL				= 4 ;					// ★★★★★ (02)テストあれこれ
	public static final int				OPT_SE_0_03_MISC_PROCESS				= 8 ;					// ★★★★★ (03)その他諸々処理
	public static final int				OPT_SE_0_04_SECTION_FROM_LAS			= 16 ;					// LASから断面
	public static final int				OPT_SE_0_05_TO_TIN_LAND_XML				= 32 ;					// TIN LandXML 出力
	public static final int				OPT_SE_0_06_LASER_DIFFERENCE			= 64 ;					// レーザー差分
	public static final int				OPT_SE_0_07_PLAN_VIEW_DXF_TO_3D			= 128 ;					// 平面図DXFを3D化
	public static final int				OPT_SE_0_08_CREATE_GC5					= 256 ;					// GC5作成
	public static final int				OPT_SE_0_LIMIT							= 256 ;					// 制限値

// ★ SHP-DM 変換 (SHP_C)
	public static final int				OPT_SHP_C_BASE							= 1 ;					// 基本
	/**
	 * Type 53 has three feature bits (4, 8 and 16) and LIMIT 32.
	 */
	public static final int				OPT_SHP_C_INVALID						= 2 ;					// 無効
	public static final int				OPT_SHP_C_CONVERT_DM					= 4 ;					// DM変換
	public static final int				OPT_SHP_C_FOREST_REAL					= 8 ;					// 森林(実運用)
	public static final int				OPT_SHP_C_FOREST_DEMO					= 16 ;					// 森林(デモ)
	public static final int				OPT_SHP_C_LIMIT							= 32 ;					// 制限値

// ★ SHP-DMツール (SHP_D)

	public static final int				OPT_SHP_D_BASE							= 1 ;					// 基本
	/**
	 * Type 54 has feature bits from 4 to 1024 and LIMIT 2048, so accepted codes run from 0 to
	 * 2047.
	 */
	public static final int				OPT_SHP_D_INVALID						= 2 ;					// 無効
	public static final int				OPT_SHP_D_ALL							= 4 ;					// 総合
	public static final int				OPT_SHP_D_EDIT							= 8 ;					// 編集
	public static final int				OPT_SHP_D_DEMO							= 16 ;					// デモ
	public static final int				OPT_SHP_D_05_AKITA						= 32 ;					// 秋田県
	public static final int				OPT_SHP_D_06_YAMAGATA					= 64 ;					// 山形県
	public static final int				OPT_SHP_D_21_GIFU						= 128 ;					// 岐阜県
	public static final int				OPT_SHP_D_39_KOUCHI						= 256 ;					// 高知県
	public static final int				OPT_SHP_D_43_KUMAMOTO					= 512 ;					// 熊本県
	public static final int				OPT_SHP_D_46_KAGOSHIMA					= 1024 ;				// 鹿児島県
	public static final int				OPT_SHP_D_LIMIT							= 2048 ;				// 制限値;

// ★ 環境省SHP編集 (SHP_E)
	public static final int				OPT_SHP_E_BASE							= 1 ;					// 基本
	/**
	 * Type 55 has one feature bit at 4 and LIMIT 8.
	 */
	public static final int				OPT_SHP_E_INVALID						= 2 ;					// 無効
	public static final int				OPT_SHP_E_AGR							= 4 ;					// 農林
	public static final int				OPT_SHP_E_LIMIT							= 8 ;					// 制限値

// ★ SHPトポロジーチェック (SHP_T)
	public static final int				OPT_SHP_T_BASE							= 1 ;					// 基本
	/**
	 * Type 62 has one feature bit at 4 and LIMIT 8.
	 */
	public static final int				OPT_SHP_T_INVALID						= 2 ;					// 無効
	public static final int				OPT_SHP_T_WATER_PIPING					= 4 ;					// 水路パイピング
	public static final int				OPT_SHP_T_LIMIT							= 8 ;					// 制限値

	/**
	 * The one mask that setOptions ORs into and hasOption reads, shared by every application type;
	 * bit 4 stored for one type reads as set for any type that asks about 4. It starts at zero and
	 * nothing in this class clears it, so bits only accumulate. It is a plain static int with no
	 * synchronization.
	 */
	private static int	 options = 0 ;		// 内部記憶

	/**
	 * オプション設定
	 */
	public static void setOptions(int aT, int co) {

		// Used only to build the text handed to ErrorLog.println when a call is refused.
		String		 s = "" ;					// メッセージ(Debug 用)

		// Validation comes before the store: each listed case compares co with its type's LIMIT
		// and breaks. An over-limit code or an unlisted type logs and returns before the OR,
		// leaving the mask untouched. Example: type 7 with co 40 is refused since 40 >= 32; with
		// co 24 it passes and bits 8 and 16 are set.
		switch (aT) {

		//
		case 3:						// ★ 地図(図化漏れ)チェック (CSV_T)
			// co 7 passes; co 8 or 9 logs the family name with the code and returns.
			if (co >= OPT_CSV_T_LIMIT) {
				s	= "OptOpt::setOptions CSV_T over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 7:						// ★ DEM管理システム (DEM_V)
			// 31 is the largest code accepted here; 32 and above are refused.
			if (co >= OPT_DEM_V_LIMIT) {
				s	= "OptOpt::setOptions DEM_V over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 9:						// ★ DataManager Engine (DM_E)
			// Type 9 accepts the full twenty-bit range; only 1048576 or more is refused.
			if (co >= OPT_DM_E_LIMIT) {
				s	= "OptOpt::setOptions DM_E over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 11:						// ★ DM用途変換 (DM_P)
			// The same bound as type 9, since the P LIMIT has the same value.
			if (co >= OPT_DM_P_LIMIT) {
				s	= "OptOpt::setOptions DM_P over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 13:						// ★ Data Manager 画像ファイルへ地図化 (DM_W)
			// Codes 0 to 3 pass, and 4 is refused.
			if (co >= OPT_DM_W_LIMIT) {
				s	= "OptOpt::setOptions DM_W over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 15:						// ★ DXFスケール変更 (DXF_S)
			// Codes 0 to 3 pass, as for type 13.
			if (co >= OPT_DXF_S_LIMIT) {
				s	= "OptOpt::setOptions DXF_S over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 16:						// ★ DXFを横断図化する (DXF_T)
			// Codes 0 to 7 pass, so the section bit 4 can be stored.
			if (co >= OPT_DXF_T_LIMIT) {
				s	= "OptOpt::setOptions DXF_T over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 17:						// ★ 集中 (FGD_C)
			// Codes 0 to 7 pass.
			if (co >= OPT_FGD_C_LIMIT) {
				s	= "OptOpt::setOptions FGD_C over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 19:						// ★ GCircle 流水・片流れ検査 (GC3D_PRO)
			// Codes up to 511 pass, which covers every feature bit up to 256.
			if (co >= OPT_GC3D_PRO_LIMIT) {
				s	= "OptOpt::setOptions GC3D_PRO over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 20:						// ★ TIN解析 (GC3D_TIN)
			// Codes 0 to 3 pass.
			if (co >= OPT_GC3D_TIN_LIMIT) {
				s	= "OptOpt::setOptions GC3D_TIN over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 21:						// ★ GML_T 汎用GML( GML Toolbox )
			// Codes 0 to 3 pass.
			if (co >= OPT_GML_T_LIMIT) {
				s	= "OptOpt::setOptions GML_T over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 25:						// ★ 画像編集 (IMG_W)
			// Codes 0 to 3 pass.
			if (co >= OPT_IMG_W_LIMIT) {
				s	= "OptOpt::setOptions IMG_W over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 26:						// ★ 境界判定 (JPGIS_C)
			// Codes 0 to 3 pass.
			if (co >= OPT_JPGIS_C_LIMIT) {
				s	= "OptOpt::setOptions JPGIS_C over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 28:						// ★ JPGISメタファイル作成 (JPGIS_M)
			// Codes 0 to 3 pass.
			if (co >= OPT_JPGIS_M_LIMIT) {
				s	= "OptOpt::setOptions JPGIS_M over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 29:						// ★ JPGIS_S s57正常性検査
			// Codes 0 to 3 pass.
			if (co >= OPT_JPGIS_S_LIMIT) {
				s	= "OptOpt::setOptions JPGIS_S over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 30:						// ★ JPGIS_T　 位相整合性チェック
			// Codes 0 to 7 pass, which includes bit 4.
			if (co >= OPT_JPGIS_T_LIMIT) {
				s	= "OptOpt::setOptions JPGIS_T over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 33:						// ★ LEM_T　レムノス正常性検査
			// Codes 0 to 7 pass, which includes bit 4.
			if (co >= OPT_LEM_T_LIMIT) {
				s	= "OptOpt::setOptions LEM_T over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 35:						// ★ LF2_O 平面直角(真北座標系)　to Lat_Long
			// Codes 0 to 3 pass.
			if (co >= OPT_LF2_O_LIMIT) {
				s	= "OptOpt::setOptions LF2_O over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 36:						// ★ LF2_P 平面直角（真北座系）度分秒
			// Codes 0 to 7 pass, so the batch bit can be stored.
			if (co >= OPT_LF2_P_LIMIT) {
				s	= "OptOpt::setOptions LF2_P over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 39:						// ★ LSR_S 浸水区域図 Shapeファイル　to DM 汎用
			// Codes 0 to 3 pass.
			if (co >= OPT_LSR_S_LIMIT) {
				s	= "OptOpt::setOptions LSR_S over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 42:						// ★ NTS_R NTIデモアプリケーション　GISコンポーネントデモ
			// Codes 0 to 3 pass.
			if (co >= OPT_NTS_R_LIMIT) {
				s	= "OptOpt::setOptions NTS_R over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 44:						// ★ 桁数ゼロ表示 (SE_0)
			// With a bound of 256, co 255 passes, while 256 or any code containing that bit is
			// logged and not stored.
			if (co >= OPT_SE_0_LIMIT) {
				s	= "OptOpt::setOptions SE_0 over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 53:						// ★ SHP-DM 変換 (SHP_C)
			// Codes 0 to 31 pass.
			if (co >= OPT_SHP_C_LIMIT) {
				s	= "OptOpt::setOptions SHP_C over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 54:						// ★ SHP DM ツール (SHP_D)
			// Codes 0 to 2047 pass, so any mix of the eleven bits can be stored.
			if (co >= OPT_SHP_D_LIMIT) {
				s	= "OptOpt::setOptions SHP_D over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 55:						// ★ SHP_E 環境省SHP編集
			// Codes 0 to 7 pass.
			if (co >= OPT_SHP_E_LIMIT) {
				s	= "OptOpt::setOptions SHP_E over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		//
		case 62:						// ★ SHP_T SHPトポロジーチェック
			// Codes 0 to 7 pass.
			if (co >= OPT_SHP_T_LIMIT) {
				s	= "OptOpt::setOptions SHP_T over limit optionKey=" + co ;
				ErrorLog.println(s) ;
				return ;
			}
			break ;

		// Types without a case, such as 0, 4 or 8, log the raw type and leave the mask unchanged.
		// A new application type needs matching cases here, in hasOption and in isInvalid.
		default:
			s	= "OptOpt::setOptions applicationType=" + aT ;
			ErrorLog.println(s) ;
			return ;
		}

		// The OR keeps earlier bits: setOptions(7, 4) then setOptions(7, 8) leaves 12 in the mask.
		// co 0 passes every limit check and changes nothing. Only bits are kept, not the type that
		// set them.
		options	|= co ;			// 内部記憶
	}

	/**
	 * オプションを持っているのか
	 */
	public static boolean hasOption(int aT, int co) {

		// Assigned only on the rejection paths, just before ErrorLog.println.
		String		 s ;					// メッセージ(Debug 用)

		// The outer switch picks the family by type, and the inner switch lets through only a code
		// equal to one listed constant. Anything else logs and returns false without reading the
		// mask. A combined code such as 3, or a LIMIT value, is therefore always answered false
		// even if all its bits were stored.
		switch (aT) {

		//
		case 3:								// ★ 地図(図化漏れ)チェック (CSV_T)
			// LIMIT 8 is not a case, so asking for it logs and answers false.
			switch (co) {
			case OPT_CSV_T_BASE: break ;						// 基本
			// Asking for the invalid bit reports whether 2 is in the shared mask; isInvalid
			// instead tests the code it is passed.
			case OPT_CSV_T_INVALID: break ;					// 無効
			case OPT_CSV_T_FLOWING_DOWN: break ;				// 流下
			default:
				s	= "OptOpt::getOption CSV_T unknown code=" + co ; // 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 7:							// ★ DEM管理システム (DEM_V)
			// After setOptions(7, 12), hasOption(7, 8) gives true and hasOption(7, 16) gives
			// false.
			switch (co) {
			case OPT_DEM_V_BASE: break ;				// 基本

			case OPT_DEM_V_INVALID: break ;			// 無効

			case OPT_DEM_V_CREATE: break ;					// ＤＥＭ作成

			case OPT_DEM_V_ANALYZE: break ;					// 解析

			case OPT_DEM_V_FILE3D: break ;					//  FILE3D モード
			default:
				s	= "OptOpt::getOption DEM_V unknown code=" + co ; // 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 9:								// ★ DM Engine (DM_E)
			// All twenty E bits are listed, so any single power of two from 1 to 524288 is a valid
			// query for type 9.
			switch (co) {
			case OPT_DM_E_BASE: break ;					// 基本

			case OPT_DM_E_INVALID: break ;					// 無効
			case OPT_DM_E_SAVE_DM: break ;					// 保存出力

			case OPT_DM_E_SAVE_TIN: break ;				// 保存出力

			case OPT_DM_E_LAND_SLIDE: break ;				// 検査

			case OPT_DM_E_DM2DXF: break ;					// ＤＭ―ＤＸＦ変換

			case OPT_DM_E_SLOPE_MAP: break ;				// 勾配図作成

			case OPT_DM_E_LAND_SECTION: break ;							// 地形・横断面図作成

			case OPT_DM_E_DXF2DM: break ;									// ＤＸＦ―ＤＭ変換

			case OPT_DM_E_EXTEND_DM: break ;								// ＤＭ拡張

			case OPT_DM_E_SAVE_DEM: break ;								// 保存ＤＥＭ出力

			case OPT_DM_E_SAVE_SECTION: break ;							// 保存横断図出力

			case OPT_DM_E_DM2NIF: break ;									// ＤＭ２ＮＩＦ

			case OPT_DM_E_RELATION: break ;								// リレーション図作成

			case OPT_DM_E_ROUTE: break ;									// ルート図作成

			case OPT_DM_E_SUB_FIGURE: break ;								// ＤＭ抽出

			case OPT_DM_E_PRECISE_MANAGE_TABLE: break ;					// 精度管理表作成:

			case OPT_DM_E_DM_TO_SHP: break ;								// DM to Shape Format

			case OPT_DM_E_DM_OLD_NEW: break ;								// 新旧対象比較

			case OPT_DM_E_DM_CITY_GML: break;
			default:	// 未知の値
				s	= "OptOpt::getOption DM_E unknown code=" + co ;
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 11:								// ★ DM用途変換 (DM_P)
			// Mirrors the type 9 list under the P names; the values match, so types 9 and 11
			// accept exactly the same codes.
			switch (co) {
			case OPT_DM_P_BASE: break ;					// 基本

			case OPT_DM_P_INVALID: break ;					// 無効
			case OPT_DM_P_SAVE_DM: break ;					// 保存出力

			case OPT_DM_P_SAVE_TIN: break ;				// 保存出力

			case OPT_DM_P_LAND_SLIDE: break ;				// 検査

			case OPT_DM_P_DM2DXF: break ;					// ＤＭ―ＤＸＦ変換

			case OPT_DM_P_SLOPE_MAP: break ;				// 勾配図作成

			case OPT_DM_P_LAND_SECTION: break ;							// 地形・横断面図作成

			case OPT_DM_P_DXF2DM: break ;									// ＤＸＦ―ＤＭ変換

			case OPT_DM_P_EXTEND_DM: break ;								// ＤＭ拡張

			case OPT_DM_P_SAVE_DEM: break ;								// 保存ＤＥＭ出力

			case OPT_DM_P_SAVE_SECTION: break ;							// 保存横断図出力

			case OPT_DM_P_DM2NIF: break ;									// ＤＭ２ＮＩＦ

			case OPT_DM_P_RELATION: break ;								// リレーション図作成

			case OPT_DM_P_ROUTE: break ;									// ルート図作成

			case OPT_DM_P_SUB_FIGURE: break ;								// ＤＭ抽出

			case OPT_DM_P_PRECISE_MANAGE_TABLE: break ;					// 精度管理表作成:

			case OPT_DM_P_DM_TO_SHP: break ;								// DM to Shape Format

			case OPT_DM_P_DM_OLD_NEW: break ;								// 新旧対象比較

			case OPT_DM_P_DM_CITY_GML: break;

			default:													// 未知の値
				s	= "OptOpt::getOption DM_P unknown code=" + co ;
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 13:								// ★ DM→画像ファイル変換 (DM_W)
			// Only 1 and 2 are valid queries here.
			switch (co) {
			case OPT_DM_W_BASE: break ;						// 基本

			case OPT_DM_W_INVALID: break ;					// 無効
			default:
				s	= "OptOpt::getOption DM_W unknown code=" + co ;	// 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 15:									// ★ DXFスケールチェンジ (DXF_S)
			// Only 1 and 2 are valid queries here.
			switch (co) {
			case OPT_DXF_S_BASE: break ;						// 基本

			case OPT_DXF_S_INVALID: break ;					// 無効
			default:
				s	= "OptOpt::getOption DXF_S unknown code=" + co ;	// 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 16:									// ★ DXFを横断図化する (DXF_T)
			// 1, 2 and the section bit 4 are valid queries.
			switch (co) {
			case OPT_DXF_T_BASE: break ;						// 基本

			case OPT_DXF_T_INVALID: break ;					// 無効
			case OPT_DXF_T_SECTION_2D: break ;					//  DXFで横断図作成
			default:
				s	= "OptOpt::getOption DXF_T unknown code=" + co ;	// 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 17:								// ★ 集中 (FGD_C)
			// 1, 2 and 4 are valid queries.
			switch (co) {
			case OPT_FGD_C_BASE: break ;					// 基本
			case OPT_FGD_C_INVALID: break ;					// 無効
			case OPT_FGD_C_NTI_SHP: break ;					// nti形式(自治体提出形式)Shape作成
			default:
				s	= "OptOpt::getOption FGD_C unknown code=" + co ; // 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 19:						// ★ GCircle 流水・片流れ検査 (GC3D_PRO)
			// Nine single bits from 1 to 256 are valid queries for type 19.
			switch (co) {
			case OPT_GC3D_PRO_BASE: break ;				// 基本;

			case OPT_GC3D_PRO_INVALID: break ;						// 無効
			case OPT_GC3D_PRO_FLOOD_RISK: break ;					// 浸水危険範囲

			case OPT_GC3D_PRO_FLOWING_DOWN: break ;				// 流下

			case OPT_GC3D_PRO_TEST: break ;								// TEST
			case OPT_GC3D_PRO_FOOODED_MAIN: break ;							// 浸水危険範囲
			case OPT_GC3D_PRO_FOOODED_SHP: break ;							// 浸水危険範囲
			case OPT_GC3D_PRO_SECTION_FROM_TIF: break ;							// TIF断面
			case OPT_GC3D_PRO_LIDAR_0: break ;										// LIDAR
			default:
				s	= "OptOpt::getOption GC3D_PRO unknown code=" + co ; //  GC3D_PRO 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 20:							// ★ TIN解析 (GC3D_TIN)
			// Only 1 and 2 are valid queries.
			switch (co) {
			case OPT_GC3D_TIN_BASE: break ;				// 基本
			case OPT_GC3D_TIN_INVALID: break ;					// 無効
			default:
				s	= "OptOpt::getOption GC3D_TIN unknown code=" + co ; // GC3D_TIN 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 21:								// ★ GML ツール (GML_T)
			// Only 1 and 2 are valid queries.
			switch (co) {
			case OPT_GML_T_BASE: break ;					// 基本
			case OPT_GML_T_INVALID: break ;					// 無効
			default:
				s	= "OptOpt::getOption GML_T unknown code=" + co ; // 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 25:									// ★ 画像編集 (IMG_W)
			switch (co) {
			case OPT_IMG_W_BASE: break ;						// 基本

			case OPT_IMG_W_INVALID: break ;					// 無効
			default:
				s	= "OptOpt::getOption IMG_W unknown code=" + co ;	// 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 26:								// ★ JPGIS_C 境界判定
			switch (co) {
			case OPT_JPGIS_C_BASE: break ;						// 基本

			case OPT_JPGIS_C_INVALID: break ;					// 無効
			default:
				s	= "OptOpt::getOption JPGIS_C unknown code=" + co ;	// 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 28:							// ★ JPGIS_M メタファイル作成
			switch (co) {
			case OPT_JPGIS_M_BASE: break ;				// 基本
			case OPT_JPGIS_M_INVALID: break ;					// 無効
			default:
				s	= "OptOpt::getOption JPGIS_M unknown code=" + co ; // 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 29:									// ★ s57形式正常性検査 (JPGIS_S)
			switch (co) {
			case OPT_JPGIS_S_BASE: break ;						// 基本
			case OPT_JPGIS_S_INVALID: break ;					// 無効
			default:
				s	= "OptOpt::getOption JPGIS_S unknown code=" + co ;	// 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 30:							// ★ 位相整合性チェック (JPGIS_T)
			// 1, 2 and 4 are valid queries.
			switch (co) {
			case OPT_JPGIS_T_BASE: break ;				// 基本
			case OPT_JPGIS_T_INVALID: break ;					// 無効
			case OPT_JPGIS_T_FUNDMENTAL: break ;
			default:
				s	= "OptOpt::getOption JPGIS_T unknown code=" + co ;	// 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 33:							// ★ 正常性検査 (LEM_T)
			// 1, 2 and 4 are valid queries.
			switch (co) {
			case OPT_LEM_T_BASE: break ;				// 基本
			case OPT_LEM_T_INVALID: break ;					// 無効
			case OPT_LEM_T_FEATURE: break ;					// 地物CADチェック
			default:
				s	= "OptOpt::getOption LEM_T unknown code=" + co ; // 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用
				return false ;
			}
			break ;

			//
		case 35:									// ★ ★ 平面直角座標系VSLatLong (LF2_O)
			switch (co) {
			case OPT_LF2_O_BASE: break ;						// 基本

			case OPT_LF2_O_INVALID: break ;					// 無効
			default:
				s	= "OptOpt::getOption LF2_O unknown code=" + co ;	// 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 36:									// ★ ★ 平面直角座標系VS度分秒 (LF2_P)
			// 1, 2 and the batch bit 4 are valid queries.
			switch (co) {
			case OPT_LF2_P_BASE: break ;						// 基本

			case OPT_LF2_P_INVALID: break ;					// 無効
			case OPT_LF2_P_BATCH: break ;						// バッチ
			default:
				s	= "OptOpt::getOption LF2_P unknown code=" + co ;
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 39:								// ★ LSR_S 浸水区域図
			switch (co) {
			case OPT_LSR_S_BASE: break ;					// 基本

			case OPT_LSR_S_INVALID: break ;					// 無効
			default:
				s	= "OptOpt::getOption LSR_S unknown code=" + co ;	//  LSR_S 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 42:								// ★ GISコンポーネントデモ (NTS_R)
			switch (co) {
			case OPT_NTS_R_BASE: break ;					// 基本

			case OPT_NTS_R_INVALID: break ;					// 無効
			default:
				s	= "OptOpt::getOption NTS_R unknown code=" + co ;	// 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 44:							// ★ ★ 桁数ゼロ表示か (SE_0)
			// Accepts every bit from 1 to 256, including 256. Because setOptions for type 44
			// refuses codes of 256 or more, that bit is set only if another type's call stored it
			// in the shared mask.
			switch (co) {
			case OPT_SE_0_BASE: break ;					// 基本

			case OPT_SE_0_INVALID: break ;						// 無効

			case OPT_SE_0_02_TEST_AND_TRIAL: break ;			// ★★★★★ (2)テストあれこれ

			case OPT_SE_0_03_MISC_PROCESS: break ;				// ★★★★★ (3)その他諸々処理

			case OPT_SE_0_04_SECTION_FROM_LAS: break ;

			case OPT_SE_0_05_TO_TIN_LAND_XML: break ;

			case OPT_SE_0_06_LASER_DIFFERENCE: break ;

			case OPT_SE_0_07_PLAN_VIEW_DXF_TO_3D: break ;

			case OPT_SE_0_08_CREATE_GC5: break ;

			default:
				s	= "OptOpt::getOption SE_0 unknown code=" + co ;
				ErrorLog.println(s) ;							// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 53:								// ★ SHP_C　自治体形式
			// Single bits 1 to 16 are valid queries.
			switch (co) {
			case OPT_SHP_C_BASE: break ;					// 基本

			case OPT_SHP_C_INVALID: break ;					// 無効

			case OPT_SHP_C_CONVERT_DM: break ;
			case OPT_SHP_C_FOREST_REAL: break ;			// 森林(実運用)
			case OPT_SHP_C_FOREST_DEMO: break ;			// 森林(デモ)
			default:
				s	= "OptOpt::getOption SHP_C unknown code=" + co ;	// SHP_C 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 54:								// ★　ShapeDM (SHP_D)
			// The eleven single bits from 1 to 1024 are valid queries.
			switch (co) {
			case OPT_SHP_D_BASE: break ;					// 基本

			case OPT_SHP_D_INVALID: break ;					// 無効
			case OPT_SHP_D_ALL: break ;						// 全体
			case OPT_SHP_D_EDIT: break ;					// 編集
			case OPT_SHP_D_DEMO: break ;					// デモ(展示用)
			case OPT_SHP_D_05_AKITA: break ;				// 秋田県
			case OPT_SHP_D_06_YAMAGATA: break ;			// 山形県
			case OPT_SHP_D_21_GIFU: break ;				// 岐阜県
			case OPT_SHP_D_39_KOUCHI: break ;				// 高知県
			case OPT_SHP_D_43_KUMAMOTO: break ;			// 熊本県
			case OPT_SHP_D_46_KAGOSHIMA: break ;			// 鹿児島県
			default:
				s	= "OptOpt::getOption SHP_D unknown code=" + co ;
				ErrorLog.println(s) ;							// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 55:									// ★ 環境省SHP編集 (SHP_E)
			switch (co) {
			case OPT_SHP_E_BASE: break ;						// 基本

			case OPT_SHP_E_INVALID: break ;					// 無効
			case OPT_SHP_E_AGR: break;							// 農林
			default:
				s	= "OptOpt::getOption SHP_E unknown code=" + co ;	// 未知の値
				ErrorLog.println(s) ;								// メッセージ(Debug 用)
				return false ;
			}
			break ;

			//
		case 62:								// ★ SHPチェック (SHP_T)
			// 1, 2 and 4 are valid queries.
			switch (co) {
			case OPT_SHP_T_BASE: break ;					// 基本

			case OPT_SHP_T_INVALID: break ;					// 無効
			case OPT_SHP_T_WATER_PIPING: break ;
			default:
				s	= "OptOpt::getOption SHP_T unknown code=" + co ;
				ErrorLog.println(s) ;							// 未知の値
				return false ;
			}
			break ;

		// An unlisted type logs the type itself and answers false.
		default:
			s	= "OptOpt::getOption unknown applicationType=" + aT ;
			ErrorLog.println(s) ;
			return false ;
		}

		// Reached only for a recognised single-bit code. Example: after setOptions(54, 4|32),
		// hasOption(54, 32) gives 36 & 32 = 32, so true, and hasOption(54, 8) gives 36 & 8 = 0, so
		// false. hasOption(7, 4) is also true, because the mask is shared.
		if ( (options & co) != 0)
			return true ;
		else
			return false ;
	}

	/**
	 * 無効コードか
	 */
	public static boolean isInvalid(int aType, int co) {

		// Set only on the unknown-type path.
		String			 s ;					// Debug用;
		// Starts false, which is the answer returned for an unlisted type.
		boolean			 ret = false ;

		// Unlike hasOption, this reads only the co argument, never the stored mask, and accepts
		// combined codes. Every INVALID constant is 2, so each case computes (co & 2) != 0: co 6
		// gives 2, so true, and co 5 gives 0, so false.
		switch (aType) {

		//
		case 3:						// ★ 地図(図化漏れ)チェック (CSV_T)
			// For type 3, co 3 (base|invalid) gives true, and co 5 (base|flowing) gives false.
			ret	= (co & OPT_CSV_T_INVALID) != 0 ;
			break ;

		//
		case 7:						// ★ DEM管理システム (DEM_V)
			ret	= (co & OPT_DEM_V_INVALID) != 0 ;
			break ;

		//
		case 9:						// ★ DM Engine (DM_E)
			ret	= (co & OPT_DM_E_INVALID) != 0 ;
			break ;

		//
		case 11:						// ★ DM用途変換 (DM_P)
			ret	= (co & OPT_DM_P_INVALID) != 0 ;
			break ;

		//
		case 13:						// ★ DM→画像ファイル変換 (DM_W)
			ret	= (co & OPT_DM_W_INVALID) != 0 ;
			break ;

		//
		case 15:						// ★ DXFスケール変更 (DXF_S)
			ret	= (co & OPT_DXF_S_INVALID) != 0 ;
			break ;

		//
		case 16:						// ★ DXFを横断図化する (DXF_T)
			ret	= (co & OPT_DXF_T_INVALID) != 0 ;
			break ;

		//
		case 17:						// ★ 集中 (FGD_C)
			ret	= (co & OPT_FGD_C_INVALID) != 0 ;
			break ;

		//
		case 19:						// ★ GCircle 流水・片流れ検査 (GC3D_PRO)
			ret	= (co & OPT_GC3D_PRO_INVALID) != 0 ;
			break ;

		//
		case 20:						// ★ TIN解析 (GC3D_TIN)
			ret	= (co & OPT_GC3D_TIN_INVALID) != 0 ;
			break ;

		//
		case 21:						// ★ GML ツール (GML_T)
			ret	= (co & OPT_GML_T_INVALID) != 0 ;
			break ;

		//
		case 25:					// ★ 画像編集 (IMG_W)
			ret	= (co & OPT_IMG_W_INVALID) != 0 ;
			break ;

		//
		case 26:					// ★ JPGIS_C 境界判定
			ret	= (co & OPT_JPGIS_C_INVALID) != 0 ;
			break ;

		//
		case 28:					// ★ JPGIS_M メタファイル作成
			ret	= (co & OPT_JPGIS_M_INVALID) != 0 ;
			break ;

		//
		case 29:						// ★ s57形式正常性検査 (JPGIS_S)
			ret	= (co & OPT_JPGIS_S_INVALID) != 0 ;
			break ;

		//
		case 30:						// ★ 位相整合性チェック (JPGIS_T)
			ret	= (co & OPT_JPGIS_T_INVALID) != 0 ;
			break ;

		//
		case 33:						// ★ LEM_T　正常性検査
			ret	= (co & OPT_LEM_T_INVALID) != 0 ;
			break ;

		//
		case 35:						// ★ 平面直角座標系VSLatLong (LF2_O)
			ret	= (co & OPT_LF2_O_INVALID) != 0 ;
			break ;

		//
		case 36:						// ★ LF2_P 平面直角座標系VS度分秒
			ret	= (co & OPT_LF2_P_INVALID) != 0 ;
			break ;

		//
		case 39:						// ★ LSR_S　浸水区域図
			ret	= (co & OPT_LSR_S_INVALID) != 0 ;
			break ;

		//
		case 42:						// ★ GISコンポーネントデモ (NTS_R)
			ret	= (co & OPT_NTS_R_INVALID) != 0 ;
			break ;

		//
		case 44:							// ★ ★ 桁数ゼロ表示か (SE_0)
			ret	= (co & OPT_SE_0_INVALID) != 0 ;
			break ;

		//
		case 53:						// ★ SHP_C 自治体形式
			ret	= (co & OPT_SHP_C_INVALID) != 0 ;
			break ;

		//
		case 54:						// ★ SHP_D SHP DM ツール
			ret	= (co & OPT_SHP_D_INVALID) != 0 ;
			break ;

		//
		case 55:						// ★ 環境省SHP編集 (SHP_E)
			ret	= (co & OPT_SHP_E_INVALID) != 0 ;
			break ;

		//
		case 62:						// ★ SHPトポロジーチェック (SHP_T)
			ret	= (co & OPT_SHP_T_INVALID) != 0 ;
			break ;

		// Logs but only breaks, so control reaches the return with ret still false.
		default:
			s	= "OptOpt::isInvalid unknown applicationType=" + aType ; // Debug用
			ErrorLog.println(s) ;
			break ;

		} ;

		return ret ;
	}

	/************************************
 *  固有チューニング設定
 *  カレントディレクトリに所定のファイルがあればそのオプションが有効
 ***********************************/
	public static boolean optionMind() {
		// The relative name is resolved against the user.dir directory, normally the current
		// working directory. exists runs on every call with no caching, so adding or removing the
		// file changes the answer at the next call. No trace call is made on a hit.
		File		 f	= new File("mind.txt") ;

		if (f.exists()) {
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Only existence is tested and the file is never opened, so an empty file is enough; this
	 * check makes no trace call.
	 */
	public static boolean optionNikkoct() {
		File		 f	= new File("nikkoct.txt") ;

		if (f.exists())
			return true ;
		else
			return false ;
	}

	/**
	 * On a hit it passes a line to Chk.wrt before returning true; that call is its only side
	 * effect.
	 */
	public static boolean optionToaCt() {
		File		 f	= new File("toa-ct.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionToaCt return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * A directory with the marker name also makes exists return true.
	 */
	public static boolean option_toa_ct_co_jp_20180922() {
		File		 f	= new File("option_toa_ct_co_jp_20180922.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_toa_ct_co_jp_20180922 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The File constructor does no I/O; the lookup happens only in exists.
	 */
	public static boolean option_toa_ct_co_jp_20220215() {
		File		 f	= new File("option_toa_ct_co_jp_20220215.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_toa_ct_co_jp_20220215 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * If the file system cannot report the file, exists gives false and the switch stays off.
	 */
	public static boolean optionTakasaki() {
		File		 f	= new File("takasaki.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionTakasaki return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Declared final static, so a subclass cannot hide it; the test is the same existence check.
	 */
	public final static boolean option_takasaki_20150706() {
		File		 f	= new File("takasaki_20150706.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_takasaki_20150706 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Independent of setOptions and the options mask; no bit is read or written.
	 */
	public final static boolean option_takasaki_co_jp_20200430() {
		File		 f	= new File("option_takasaki_co_jp_20200430.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_takasaki_co_jp_20200430 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Returns true without any trace call.
	 */
	public static boolean optionCTIE() {
		File		 f	= new File("ww-rd_ctie_co_cp.txt") ;

		if (f.exists())
			return true ;
		else
			return false ;
	}

	/**
	 * Returns true without any trace call.
	 */
	public static boolean optionSindoboku() {
		File		 f	= new File("sindoboku_co_jp.txt") ;

		if (f.exists())
			return true ;
		else
			return false ;
	}

	/**
	 * Returns true without any trace call.
	 */
	public static boolean optionS57Develop() {
		File		 f	= new File("s57_develop.txt") ;

		if (f.exists())
			return true ;
		else
			return false ;
	}

	/**
	 * Traces to Chk.wrt on a hit; each call costs one file-system lookup.
	 */
	public static boolean optionContour3D() {
		File		 f	= new File("contour3D.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionContour3D return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * True only while the marker file exists; its content is ignored.
	 */
	public static boolean optionHdn() {
		File		 f	= new File("hdn_or_jp_shape_attr_add.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionHdn return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static, with the same existence test and trace as the others.
	 */
	public final static boolean optionSurveyCoJp() {
		File		 f	= new File("survey_co_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionSurveyCoJp return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * On a hit it traces to Chk.wrt, then returns true.
	 */
	public final static boolean optionTouSokuCoJp() {
		File		 f	= new File("tou-soku_co_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionTouSokuCoJp return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Each switch has its own file, so any number of these can be on at once.
	 */
	public final static boolean optionKSO() {
		File		 f	= new File("kso.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionKSO return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * An existence test only; an empty marker file turns it on.
	 */
	public final static boolean optionAkiken() {
		File		 f	= new File("akiken_co_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionAkiken return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Checked afresh each time it is called.
	 */
	public final static boolean optionSetouchi() {
		File		 f	= new File("kk-setouchi_co_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionSetouchi return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * On a hit it traces to Chk.wrt before returning true.
	 */
	public final static boolean optionAym() {
		File		 f	= new File("aym_co_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionAym return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * A directory with this name also counts as present.
	 */
	public final static boolean optionMakigusa() {
		File		 f	= new File("makigusa_co_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionMakigusa return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Independent of the application-type bit mask.
	 */
	public final static boolean optionTaiseik() {
		File		 f	= new File("taiseik_co_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionTaiseik return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Uses its own marker file, distinct from the one checked just above.
	 */
	public final static boolean optionTaiseisk() {
		File		 f	= new File("taiseisk_co_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionTaiseisk return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * On a hit it traces to Chk.wrt before returning true.
	 */
	public final static boolean optionNKWorks() {
		File		 f	= new File("n_k_works.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionNKWorks return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Resolved against the working directory, not against a class path or install location.
	 */
	public static boolean optionDaiichiKogyo() {
		File		 f	= new File("daiichi-kogyo.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionDaiichiKogyo return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Returns true without any trace call.
	 */
	public static boolean optionKkcCoJp() {
		File		 f	= new File("kkc_co_jp.txt") ;

		if (f.exists())
			return true ;
		else
			return false ;
	}

	/**
	 * Traces to Chk.wrt, then returns true when the file exists.
	 */
	public static boolean option_kk_grp_west_third() {
		File		 f	= new File("kk_grp_west_third.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_kk_grp_west_third return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_kk_grp_jp_20170228() {
		File		 f	= new File("option_kk_grp_jp_20170228.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_kk_grp_jp_20170228 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * An existence test only; nothing is read from the file.
	 */
	public static boolean option_kk_grp_20140821() {
		File		 f	= new File("kk_grp_jp_20140821.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_kk_grp_20140627 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; traces to Chk.wrt on a hit.
	 */
	public final static boolean option_kkc_co_jp_20180723() {
		File		 f	= new File("option_kkc_co_jp_20180723.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_kkc_co_jp_20180723 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The final local only stops reassignment of f, and the behaviour matches the other checks.
	 */
	public final static boolean option_kk_grp_jp_20230127() {
		final File		 f	= new File("option_kk_grp_jp_20230127.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_kk_grp_jp_20230127 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The final local only stops reassignment of f; a single existence test.
	 */
	public final static boolean option_kk_grp_jp_20201018() {
		final File		 f	= new File("option_kk_grp_jp_20201018.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_kk_grp_jp_20201018 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Traces to Chk.wrt on a hit.
	 */
	public static boolean optionCecnetCoJp() {
		File		 f	= new File("cecnet_co_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionCecnetCoJp return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Checked on every call, so results can change while the program runs.
	 */
	public static boolean optionAjikoCoJp() {
		File		 f	= new File("ajiko_co_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionAjikoCoJp return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_ajiko_co_jp_20200318() {
		File		 f	= new File("option_ajiko_co_jp_20200318.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_ajiko_co_jp_20200318 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static, and traces to Chk.wrt on a hit.
	 */
	public final static boolean option_ajiko_co_jp_20210421() {
		File		 f	= new File("option_ajiko_co_jp_20210421.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_ajiko_co_jp_20210421 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Not final, unlike several neighbours, but it has the same existence test and trace.
	 */
	public static boolean option_ajiko_co_jp_20251203() {
		File		 f	= new File("option_ajiko_co_jp_20251203.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_ajiko_co_jp_20251203 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * On a hit it traces to Chk.wrt before returning true.
	 */
	public static boolean optionTgeCoJp() {
		File		f	= new File("tge_co_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionTgeCoJp return true") ;
			return true ;
		}
		else
			return false ;
	}



	/**
	 * Traces to Chk.wrt on a hit; its own marker file is independent of the rest.
	 */
	public static boolean optionKkAtecJp() {
		File		f	= new File("kk_atec_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::kk_atec_jp return true") ;
			return true ;
		}
		else
			return false ;
	}

	
	/**
	 * The same existence test, with a trace on a hit.
	 */
	public static boolean option_kk_atec_jp_20191210() {
		File		f	= new File("option_kk_atec_jp_20191210.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_kk_atec_jp_20191210 return true") ;
			return true ;
		}
		else
			return false ;
	}

	
	/**
	 * On a hit it traces to Chk.wrt.
	 */
	public static boolean optionCic21Jp() {
		File		f	= new File("cic21_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionCic21Jp return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * True while the marker file exists in the working directory.
	 */
	public static boolean optionGsiGoJp() {
		File		 f	= new File("gsi_go_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionGsiGoJp return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Traces to Chk.wrt, then returns true when the file exists.
	 */
	public static boolean optionYuicomCoJp() {
		File		 f	= new File("yuicom_co_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionYuicomCojp return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The same existence test; the trace text is passed to Chk.wrt on a hit.
	 */
	public static boolean option_xbgty367_ybb_ne_jp() {
		File		 f	= new File("user_a_example.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_user_a_example return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * On a hit it traces to Chk.wrt before returning true.
	 */
	public static boolean optionSairsCoJp() {
		File		 f	= new File("sairs_co_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionSairsCoJp return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_sairs_co_jp_20220519() {
		File		 f	= new File("option_sairs_co_jp_20220519.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_sairs_co_jp_20220519 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; traces on a hit.
	 */
	public final static boolean option_sairs_co_jp_20250709() {
		File		 f	= new File("option_sairs_co_jp_20250709.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_sairs_co_jp_20250709 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Existence only; the file is never opened.
	 */
	public static boolean optionFukkenCoJp() {
		File		 f	= new File("fukken_co_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionFukkenCoJp return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_fukken_co_jp_20150910() {
		File		 f	= new File("option_fukken_co_jp_20150910.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_fukken_co_jp_20150910 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_fukken_co_jp_20160723() {
		File		 f	= new File("option_fukken_co_jp_20160723.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_fukken_co_jp_20160723 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; traces to Chk.wrt on a hit.
	 */
	public final static boolean option_fukken_co_jp_20161212() {
		File		 f	= new File("option_fukken_co_jp_20161212.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_fukken_co_jp_20161212 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_fukken_co_jp_20190201() {
		File		 f	= new File("option_fukken_co_jp_20190201.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_fukken_co_jp_20190201 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * On a hit it traces to Chk.wrt.
	 */
	public static boolean optionNitaCoJp() {

		File		 f	= new File("nita_co_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionNitaCoJp return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Its own marker file; its Chk.wrt trace is the only side effect.
	 */
	public static boolean optionAerotech() {
		File		f	= new File("option_aerotech.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionAerotech return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * On a hit it traces to Chk.wrt before returning true.
	 */
	public static boolean option_nais21_co_jp() {
		File		f	= new File("option_nais21_co_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_nais21_co_jp return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * A separate file from the check above, so either can be on alone.
	 */
	public static boolean option_nais21_co_jp_20200206() {
		File		f	= new File("option_nais21_co_jp_20200206.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_nais21_co_jp_20200206 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The same existence test with a trace.
	 */
	public static boolean option_nais21_co_jp_20241219() {
		File		f	= new File("option_nais21_co_jp_20241219.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_nais21_co_jp_20241219 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Returns true without any trace call.
	 */
	public static boolean option_iwate_nss_kk() {
		File		 f	= new File("iwate_nss_kk_jp.txt") ;

		if (f.exists())
			return true ;
		else
			return false ;
	}

	/**
	 * Traces to Chk.wrt on a hit.
	 */
	public static boolean option_tanakaconsul_co_jp() {
		File		 f	= new File("tanakaconsul_co_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_tanakaconsul_co_jp return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * An existence test only.
	 */
	public static boolean option_aozora_chousashi() {
		File		 f	= new File("aozora-chousashi.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_aozora_chousashi return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Checked afresh each call.
	 */
	public static boolean option_techno_tohoku_co_jp() {
		File		 f	= new File("techno_tohoku_co_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_techno_tohoku_co_jp return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * On a hit it traces to Chk.wrt.
	 */
	public static boolean option_ai_line_co_jp() {
		File		 f	= new File("ai_line_co_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_ai_line_co_jp return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The same existence test with a trace.
	 */
	public static boolean option_nss_kk_fukushima() {
		File		 f	= new File("nss_kk_fukushima.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_nss_kk_fukushima return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * On a hit it traces to Chk.wrt before returning true.
	 */
	public static boolean option_shinrin_pref_shimane_lg_jp() {
		File		 f	= new File("shinrin_pref_shimane_lg_jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_shinrin_pref_shimane_lg_jp return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * An existence test in the working directory.
	 */
	public static boolean option_pasco_20140627() {
		File		 f	= new File("pasco_co_jp_20140627.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_pasco_20140627 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * One of three neighbouring checks, each with its own file, so they switch on independently.
	 */
	public static boolean option_pasco_20201109_1() {
		File		 f	= new File("option_pasco_20201109_1.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_pasco_20201109_1 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The same pattern as the check above, but with its own file.
	 */
	public static boolean option_pasco_20201109_2() {
		File		 f	= new File("option_pasco_20201109_2.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_pasco_20201109_2 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The same pattern again, with its own file.
	 */
	public static boolean option_pasco_20201109_3() {
		File		 f	= new File("option_pasco_20201109_3.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_pasco_20201109_3 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Traces to Chk.wrt on a hit.
	 */
	public static boolean option_pasco_20240813() {
		File		 f	= new File("option_pasco_20240813.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_pasco_20240813 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The same existence test with a trace.
	 */
	public static boolean option_pasco_co_jp_20210917() {
		File		f	= new File("option_pasco_co_jp_20210917.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_pasco_co_jp_20210917 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * On a hit it traces to Chk.wrt.
	 */
	public static boolean option_sanyu_con_20140901() {
		File		 f	= new File("sanyu_con_20140901.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_sanyu_con_20140901 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The same existence test; on a hit the trace text goes to Chk.wrt.
	 */
	public static boolean option_hiroki_hatsuo_20140916() {
		File		 f	= new File("user_b_20140916.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_user_b_20140916 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_ritsumei_20140918() {
		File		 f	= new File("option_ritsumei_20140918.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_ritsumei_20140918 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; traces on a hit.
	 */
	public final static boolean option_kochi_prefecture_20150306() {
		File		 f	= new File("kochi_prefecture_20150306.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_kochi_20150306 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; traces on a hit.
	 */
	public final static boolean option_hiroshima_prefecture_20150525() {
		File		 f	= new File("hiroshima_prefecture_20150525.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_hiroshima_20150525 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; traces on a hit.
	 */
	public final static boolean option_hokkaido_prefecture_20150828() {
		File		 f	= new File("hokkaido_prefecture_20150828.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_hokkaido_prefecture_20150828 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_dokairen_okinawa_20150919() {
		File		f	= new File("option_dokairen_okinawa_20150919.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_dokairen_okinawa_20150919 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_ibaraki_prefecture_20151013() {
		File		 f	= new File("option_ibaraki_prefecture_20151013.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_ibaraki_prefecture_20151013 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_asahi_con_20160114() {
		File		 f	= new File("option_asahi_con_20160114.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_asahi_con_20160114 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; its file name is the one passed to File below.
	 */
	public final static boolean option_nagano_prefecture_20151013() {
		File		 f	= new File("option_nagano_prefecture_20160907.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_nagano_prefecture_20160907 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * 常に無効
	 */
	public final static boolean option_kanko_cityis_co_jp_20161026() {
		// Returns false without touching the file system, so a marker file has no effect here.
		return false ;
	}

	/**
	 * Final static; traces on a hit.
	 */
	public final static boolean option_nakano_gijyutsu_co_jp_20161116() {
		File		f	= new File("option_nakano_gijyutsu_co_jp_20161116.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_nakano_gijyutsu_co_jp_20161116 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The final local only stops reassignment of f.
	 */
	public final static boolean option_saitama_pref_20170208a() {
		final File		 f	= new File("option_saitama_pref_20170208a.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_saitama_pref_20170208a return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * One of four neighbouring checks, each keyed to its own file.
	 */
	public final static boolean option_saitama_pref_20170208b() {
		File		 f	= new File("option_saitama_pref_20170208b.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_saitama_pref_20170208b return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Independent of its neighbours; only its own file matters.
	 */
	public final static boolean option_saitama_pref_20170208c() {
		File		 f	= new File("option_saitama_pref_20170208c.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_saitama_pref_20170208c return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Independent of its neighbours; only its own file matters.
	 */
	public final static boolean option_saitama_pref_20170208d() {
		File		 f	= new File("option_saitama_pref_20170208d.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_saitama_pref_20170208d return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; traces on a hit.
	 */
	public final static boolean option_visual_systems_20170209() {
		File		 f	= new File("option_visual_systems_20170209.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_visual_systems_20170209 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_visual_systems_jp_20260319() {
		File		 f	= new File("option_visual_systems_jp_20260319.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_visual_systems_jp_20260319 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The trace text passed to Chk.wrt on a hit is its only side effect.
	 */
	public final static boolean option_akiyama_20170222() {
		File		f	= new File("option_user_c_20170222.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_user_c_20170222 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_tgt_co_jp_20170501() {
		File		 f	= new File("option_tgt_co_jp_20170501.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_tgt_co_jp_20170501 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_kanal_co_jp_20170510() {
		File		 f	= new File("option_kanal_co_jp_20170510.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_kanal_co_jp_20170510 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; traces on a hit.
	 */
	public final static boolean option_ace_1_jp_20170723() {
		File		 f	= new File("option_ace_1_jp_20170723.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_ace_1_jp_20170723 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; traces on a hit.
	 */
	public final static boolean option_c_survey_co_jp_20170809() {
		File		 f	= new File("option_c_survey_co_jp_20170809.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_c_survey_co_jp_20170809 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_geo_labo_jp_20170831() {
		File		 f	= new File("option_geo_labo_jp_20170831.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_geo_labo_jp_20170831 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The same existence test; it traces on a hit.
	 */
	public final static boolean option_ogura_20171119() {
		File		 f	= new File("option_user_d_20171119.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_user_d_20171119 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; traces on a hit.
	 */
	public final static boolean option_teikoku_eng_co_jp_20180219() {
		File		 f	= new File("option_teikoku_eng_co_jp_20180219.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_teikoku_eng_co_jp_20180219 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Uses a separate file from the check above.
	 */
	public final static boolean option_teikoku_eng_co_jp_20250516() {
		File		 f	= new File("option_teikoku_eng_co_jp_20250516.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_teikoku_eng_co_jp_20250516 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_socken_jp_20180511() {
		File		 f	= new File("option_socken_jp_20180511.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_socken_jp_20180511 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * 常に無効
	 */
	public final static boolean option_aratani_co_jp_20180520() {
		// Always false, with no file lookup.
		return false ;
	}

	/**
	 * Unlike the constant-false check just above, this one looks for its own file.
	 */
	public final static boolean option_aratani_co_jp_20230601() {
		File		f	= new File("option_aratani_co_jp_20230601.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_aratani_co_jp_20230601 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Its own file, independent of the check above.
	 */
	public final static boolean option_aratani_co_jp_20231106() {
		File		f	= new File("option_aratani_co_jp_20231106.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_aratani_co_jp_20231106 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; traces on a hit.
	 */
	public final static boolean option_janus_co_jp_20180529() {
		File		 f	= new File("option_janus_co_jp_20180529.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_janus_co_jp_20180529 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The same existence test with a trace.
	 */
	public static boolean option_wakuni_com_20181111() {
		File		 f	= new File("option_wakuni_com_20181111.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_wakuni_com_20181111 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * On a hit it traces to Chk.wrt.
	 */
	public static boolean optionHokkaiJp() {
		File		 f	= new File("hokkai-jp.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionHokkaiJp return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * An existence test only; it reads and writes no bit in the options mask.
	 */
	public static boolean optionSaveSection() {
		File		 f	= new File("dem_v_save_section.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::optionSaveSection return true") ;
			return true ;
		}
		else
			return false ;
	}



	/**
	 * The same existence test with a trace.
	 */
	public static boolean option_hokkai_jp_20181222() {
		File		 f	= new File("option_hokkai_jp_20181222.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_hokkai_jp_20181222 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * On a hit it traces to Chk.wrt.
	 */
	public static boolean option_kyowakogyo() {
		File		 f	= new File("option_kyowakogyo.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_kyowakogyo return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_wesco_co_jp_20190520() {
		File		 f	= new File("option_wesco_co_jp_20190520.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_wesco_co_jp_20190520 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Its own file, separate from the check above.
	 */
	public final static boolean option_wesco_co_jp_20230721() {
		File		 f	= new File("option_wesco_co_jp_20230721.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_wesco_co_jp_20230721 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The final local only stops reassignment.
	 */
	public static boolean option_tamaas_20190710() {
		final File		 f	= new File("option_tamaas_20190710.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_tamaas_20190710 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The final local only stops reassignment; the same test.
	 */
	public static boolean option_kamiinashinrin_or_jp_20191017() {
		final File		 f	= new File("option_kamiinashinrin_or_jp_20191017.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_kamiinashinrin_or_jp_20191017 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The same existence test with a trace.
	 */
	public static boolean option_hfcnet_co_jp_20191125() {
		final File		 f	= new File("option_hfcnet_co_jp_20191125.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_hfcnet_co_jp_20191125 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; traces on a hit.
	 */
	public final static boolean option_kantey_com_20200205() {
		File		 f	= new File("option_kantey_com_20200205.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_kantey_com_20200205 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * 常に無効
	 */
	public final static boolean option_freescale_biz_20200623() {
		// Always false, whatever files are present.
		return false ;
	}

	/**
	 * Unlike the constant-false check above, this one tests for its own file.
	 */
	public final static boolean option_freescale_biz_20240118() {
		File		 f	= new File("option_freescale_biz_20240118.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_freescale_biz_20240118 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The same existence test with a trace.
	 */
	public static boolean option_angelsv_20200713() {
		final File		 f	= new File("option_angelsv_20200713.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_angelsv_20200713 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The same existence test with a trace.
	 */
	public static boolean option_shinei2170_co_jp_20200828() {
		final File		 f	= new File("option_shinei2170_co_jp_20200828.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_shinei2170_co_jp_20200828 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The same existence test with a trace.
	 */
	public static boolean option_nansei_kankyo_co_jp_20211116() {
		final File		 f	= new File("option_nansei_kankyo_co_jp_20211116.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_nansei_kankyo_co_jp_20211116 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; traces on a hit.
	 */
	public final static boolean option_c_aas_co_jp_20220211() {
		File		 f	= new File("option_c_aas_co_jp_20220211.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_c_aas_co_jp_20220211 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_nobelsgroup_com_20220324() {
		File		 f	= new File("option_nobelsgroup_com_20220324.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_nobelsgroup_com_20220324 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_nikken_gcon_co_jp_20221122() {
		File		 f	= new File("option_nikken_gcon_co_jp_20221122.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_nikken_gcon_co_jp_20221122 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; traces on a hit.
	 */
	public final static boolean option_survey_5gru_20230216() {
		File		 f	= new File("option_survey_5gru_20230216.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_survey_5gru_20230216 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the trace text goes to Chk.wrt on a hit.
	 */
	public final static boolean option_ituro_sa_email_ne_jp_20230226() {
		File		 f	= new File("option_user_e_example_20230226.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_user_e_example_20230226 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The same existence test with a trace.
	 */
	public final static boolean option_oki_k_yoronchosashi_com_20230301() {
		File		f	= new File("option_user_f_example_20230301.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_user_f_example_20230301 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The same existence test with a trace.
	 */
	public final static boolean option_hamada_chosashi_com_20230308() {
		File		f	= new File("option_user_g_example_20230308.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_user_g_example_20230308 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The same existence test with a trace.
	 */
	public final static boolean option_sunsun_mtd_biglobe_ne_jp_20230320() {
		File		f	= new File("option_user_h_example_20230320.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_user_h_example_20230320 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * The same existence test with a trace.
	 */
	public final static boolean option_t_k_c_minami_clock_ocn_ne_jp_20230331() {
		File		f	= new File("option_user_i_example_20230331.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_user_i_example_20230331 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; traces on a hit.
	 */
	public final static boolean option_daifuku_consultant_co_jp_20230612() {
		File		 f	= new File("option_daifuku_consultant_co_jp_20230612.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_daifuku_consultant_co_jp_20230612 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_aec_inc_jp_20231006() {
		File		f	= new File("option_aec_inc_jp_20231006.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_aec_inc_jp_20231006 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_kikuchi_con_co_jp_20231222() {
		File		 f	= new File("option_kikuchi_con_co_jp_20231222.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_kikuchi_con_co_jp_20231222 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; traces on a hit.
	 */
	public final static boolean option_stellargreen_co_jp_20240528() {
		File		 f	= new File("option_stellargreen_co_jp_20240528.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_stellargreen_co_jp_20240528 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_t_upc_com_20240604() {
		File		 f	= new File("option_t_upc_com_20240604.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_t_upc_com_20240604 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_dme_co_jp_20240718() {
		File		 f	= new File("option_dme_co_jp_20240718.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_dme_co_jp_20240718 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; traces on a hit.
	 */
	public final static boolean option_tac_e_co_jp_20241223() {
		File		 f	= new File("option_tac_e_co_jp_20241223.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_tac_e_co_jp_20241223 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; the same existence test.
	 */
	public final static boolean option_deepforest_tech_co_jp_20250129() {
		File		 f	= new File("option_deepforest_tech_co_jp_20250129.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_deepforest_tech_co_jp_20250129 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Final static; traces on a hit.
	 */
	public final static boolean option_insiek_co_jp_20250228() {
		File		 f	= new File("option_insiek_co_jp_20250228.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_insiek_co_jp_20250228 return true") ;
			return true ;
		}
		else
			return false ;
	}

	/**
	 * Like every file-based check here, it performs a fresh lookup on each call and traces to
	 * Chk.wrt just before returning true.
	 */
	public final static boolean option_kyoutou_co_jp_20260219() {
		File		 f	= new File("option_kyoutou_co_jp_20260219.txt") ;

		if (f.exists()) {
			Chk.wrt("OptOpt::option_kyoutou_co_jp_20260219 return true") ;
			return true ;
		}
		else
			return false ;
	}
}
