/*
 * Static helpers shared by the public-survey shape data features, with no state of their own. They
 * read the class code, figure kind and hidden-kind attributes, name the contour and depression
 * class codes 7101–7108, choose a map level from the file name, and find shape data by feature
 * type. They also list target files and save or restore their selection through per-feature-type
 * flags, and build the check and modify submenus. Every method works only from its arguments or
 * from AppMediator.
 */
package ixdefen.main.common;

import javax.swing.JMenu;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.main.AppMediator;
import ixdefen.main.shp.SHPQualityCheckUtil;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ListSelectionDialog;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.ErrorLog;

/**
 * 共通処理(公共測量のシェープデータ)のユーティリティ<br>
 * 属性(CD_KUBUN・CD_HOJYO・IFLAG)の取得、等高線の区分コード、対象ファイルの選択、メニューの作成
 */
public class CommonUtil {

	/** 区分コードの属性名 */
	static final String ATTRIBUTE_CD_KUBUN = "CD_KUBUN";
	/** 図形種別の属性名 */
	static final String ATTRIBUTE_CD_HOJYO = "CD_HOJYO";
	/** 図形の隠蔽種別の属性名 */
	static final String ATTRIBUTE_IFLAG = "IFLAG";

	// ********************************************************************************************
	// ********** 属性
	// ********************************************************************************************

	/**
	 * 区分コード(CD_KUBUN)を返す
	 */
	static int getClassCode(SHPElem shpElem) {
		return shpElem.getAttributeInt(ATTRIBUTE_CD_KUBUN);
	}

	/**
	 * 図形種別(CD_HOJYO)を返す
	 */
	static int getFigureKind(SHPElem shpElem) {
		return shpElem.getAttributeInt(ATTRIBUTE_CD_HOJYO);
	}

	/**
	 * 図形の隠蔽種別(IFLAG)を返す
	 */
	static int getHiddenKind(SHPElem shpElem) {
		return shpElem.getAttributeInt(ATTRIBUTE_IFLAG);
	}

	/**
	 * 区分コードの名前を返す (等高線・凹地以外は空文字)
	 */
	static String getCodeName(SHPElem shpElem) {
		// Reads CD_KUBUN and names it through the int overload.
		return getCodeName(getClassCode(shpElem));
	}

	/**
	 * 区分コードの名前を返す (等高線・凹地以外は空文字)
	 */
	static String getCodeName(int classCode) {
		// The default returns the empty string, so callers can append the result without a null
		// check.
		switch (classCode) {
		case 7101:
			return "等高線(計曲線)";
		case 7102:
			return "等高線(主曲線)";
		case 7103:
			return "等高線(補助曲線)";
		case 7104:
			return "等高線(特殊補助曲線)";
		case 7105:
			return "凹地(計曲線)";
		case 7106:
			return "凹地(主曲線)";
		case 7107:
			return "凹地(補助曲線)";
		case 7108:
			return "凹地(特殊補助曲線)";
		default:
			return "";
		}
	}

	/**
	 * 「区分=7102[等高線(主曲線)]」の形の文字列を返す
	 */
	static String getMessage(SHPElem shpElem) {
		int classCode = getClassCode(shpElem);
		// A non-contour code gives empty brackets. Example: 3001 gives "区分=3001[]".
		return "区分=" + classCode + "[" + getCodeName(classCode) + "]";
	}

	/**
	 * 等高線・凹地(7101～7108)の場合true
	 */
	static boolean isContour(SHPElem shpElem) {
		return isContour(getClassCode(shpElem));
	}

	/**
	 * 等高線・凹地(7101～7108)の区分コードの場合true
	 */
	static boolean isContour(int classCode) {
		// Inclusive on both ends, so both contours (7101–7104) and depressions (7105–7108) match.
		return 7101 <= classCode && classCode <= 7108;
	}

	/**
	 * 計曲線(等高線7101・凹地7105)の区分コードの場合true
	 */
	static boolean isCalcContour(int classCode) {
		return classCode == 7101 || classCode == 7105;
	}

	/**
	 * ファイル名から縮尺(2500・5000)を返す (名前に「5000レベル」がなければ2500)
	 */
	static int getMapLevel(SHPData shpData) {
		String fileName = shpData.getFileName();
		// A null name gives 2500, and "2500レベル" is checked first, so a name containing both
		// markers gives 2500. Only a name with just "5000レベル" gives 5000.
		if (fileName == null || fileName.indexOf("2500レベル") >= 0) {
			return 2500;
		}
		if (fileName.indexOf("5000レベル") >= 0) {
			return 5000;
		}
		return 2500;
	}

	// ********************************************************************************************
	// ********** 対象ファイル
	// ********************************************************************************************

	/**
	 * 地物型コードが一致する最初のシェープデータを返す
	 * @return ない場合null
	 */
	static SHPData getShpData(int featureTypeCode, AppMediator appMediator) {
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if (shpDataArray == null) {
			return null;
		}
		for (int i = 0; i < shpDataArray.length; i++) {
			// Returns the first match whatever its shape kind; the overlap check uses its own
			// polygon-only lookup instead.
			if (shpDataArray[i].getFeatureTypeCode() == featureTypeCode) {
				return shpDataArray[i];
			}
		}
		return null;
	}

	/**
	 * 指定した種類のシェープデータのファイル名(名前順)を返す<br>
	 * ない場合、ヘルプ名(ダイアログのクラス名)があればその旨をヘルプ付きで表示する
	 * @param usePoint ポイントを対象
	 * @param usePolyline ポリラインを対象
	 * @param usePolygon ポリゴンを対象
	 * @param menuName メニュー名
	 * @param helpName ヘルプ名 (null の場合、表示は呼び出し側)
	 * @return ない場合null
	 */
	public static String[] getFileNames(boolean usePoint, boolean usePolyline, boolean usePolygon,
			String menuName, String helpName, AppMediator appMediator) {
		String[] fileNames = SHPQualityCheckUtil.getFileNames(usePoint, usePolyline, usePolygon, null,
				appMediator);
		// The dialog appears only when a help name is given; otherwise the caller handles the
		// null. Example: point plus polygon gives the text "ポイント・ポリゴン".
		if (fileNames == null && helpName != null) {
			String kind = "";
			if (usePoint) {
				kind += "ポイント";
			}
			if (usePolyline) {
				kind += (kind.length() > 0 ? "・" : "") + "ポリライン";
			}
			if (usePolygon) {
				kind += (kind.length() > 0 ? "・" : "") + "ポリゴン";
			}
			OkHelpDialog.showDialog(menuName, kind + "のシェープデータがありません", helpName,
					appMediator.getLandFrame());
		}
		return fileNames;
	}

	/**
	 * 選択されたファイル名(すべての場合は全ファイル)の指定した種類のシェープデータを名前順で返す
	 * @return ない場合null
	 */
	public static SHPData[] getSelectedShpData(boolean allSelected, Object[] selectedFileNames,
			boolean usePoint, boolean usePolyline, boolean usePolygon, AppMediator appMediator) {
		// Delegates directly, with the same arguments.
		return SHPQualityCheckUtil.getSelectedShpData(allSelected, selectedFileNames,
				usePoint, usePolyline, usePolygon, appMediator);
	}

	/**
	 * ファイル選択ダイアログの選択状態をiniファイルに読み書きする<br>
	 * 選択は地物型コードごとのフラグで記録するので、ファイル名が変わっても地物型が同じなら復元される
	 * @param dialogInit DialogInit
	 * @param readIni trueの場合読み込み
	 * @param listSelectionDialog ファイル選択ダイアログ
	 * @param fileNames ファイル名 (読み込みの場合の選択肢)
	 * @param iniKey キー
	 */
	public static void updateIniListSelectionDialog(DialogInit dialogInit, boolean readIni,
			ListSelectionDialog listSelectionDialog, String[] fileNames, String iniKey) {
		if (listSelectionDialog == null) {
			ErrorLog.println("CommonUtil::updateIniListSelectionDialog null listSelectionDialog");
			return;
		}
		// Writing: the selected file names become per-code flags through
		// CommonDefList.getSelectedCode, so the selection is stored by feature type, not by name.
		if (!readIni) {
			Object[] selections = listSelectionDialog.getSelectedValues();
			if (selections != null) {
				dialogInit.updateIni(CommonDefList.getSelectedCode(selections), iniKey, false);
			}
			return;
		}
		int maxElemCode = CommonDefList.getMaxElemCode();
		// Sized maxElemCode + 1 so a feature type code can index it directly; updateIni fills it
		// when reading.
		boolean[] selectedCode = new boolean[maxElemCode + 1];
		dialogInit.updateIni(selectedCode, iniKey, true);
		if (fileNames == null) {
			return;
		}
		boolean[] flags = new boolean[fileNames.length];
		for (int i = 0; i < fileNames.length; i++) {
			int code = CommonDefList.getFeatureTypeCode0(fileNames[i]);
			// A name with code 0 or a code above maxElemCode stays unselected.
			if (0 < code && code <= maxElemCode) {
				flags[i] = selectedCode[code];
			}
		}
		listSelectionDialog.initialize(fileNames, flags, true);
	}

	// ********************************************************************************************
	// ********** メニュー
	// ********************************************************************************************

	/**
	 * チェック(選択) : 対象ファイルを選んで調べる
	 */
	public static JMenu createMenuCheckSelect(AppMediator appMediator) {
		JMenu menu = new JMenu("チェック(選択)");
		// Each call creates new action instances, so two menus built from separate calls share no
		// action objects.
		menu.add(new CommonCheckAction(appMediator));
		menu.add(new CommonFindOpeningAction(appMediator));
		// The same action class appears here and in the modify menu, told apart by the menu name
		// constant passed in.
		menu.add(new CommonGroupHachuresAction(CommonGroupHachuresAction.MENU_NAME_CHECK, appMediator));
		return menu;
	}

	/**
	 * チェック(一括) : 開いているすべてのシェープデータを調べる
	 */
	public static JMenu createMenuCheckBatch(AppMediator appMediator) {
		JMenu menu = new JMenu("チェック(一括)");
		menu.add(new CommonContourAction(appMediator));
		menu.add(new CommonOverlapAction(appMediator));
		menu.add(new CommonOverUnderAction(appMediator));
		return menu;
	}

	/**
	 * チェック・修正 : 修正の前に調べる(修復のためのリストアップ・空白の追加)
	 */
	public static JMenu createMenuCheckModify(AppMediator appMediator) {
		JMenu menu = new JMenu("チェック・修正");
		menu.add(new CommonListupMultiOverAction(appMediator));
		menu.add(new CommonRecoverHachuresAction(appMediator));
		menu.add(new CommonSlopeHoleAction(appMediator));
		return menu;
	}

	/**
	 * 修正(一括) : 開いているすべてのシェープデータを修正する
	 */
	public static JMenu createMenuModifyBatch(AppMediator appMediator) {
		JMenu menu = new JMenu("修正(一括)");
		menu.add(new CommonConnectAction(appMediator));
		menu.add(new CommonRotationAction(appMediator));
		menu.add(new CommonRightUnderAction(appMediator));
		menu.add(new CommonMatchDbfAction(appMediator));
		return menu;
	}

	/**
	 * 修正(選択) : 対象ファイルを選んで修正する
	 */
	public static JMenu createMenuModifySelect(AppMediator appMediator) {
		JMenu menu = new JMenu("修正(選択)");
		menu.add(new CommonChangeIDAction(appMediator));
		menu.add(new CommonSameIDAction(appMediator));
		// Same class as in the select-check menu, built with the move menu name.
		menu.add(new CommonGroupHachuresAction(CommonGroupHachuresAction.MENU_NAME_MOVE, appMediator));
		menu.add(new CommonGroupHachuresIDAction(appMediator));
		return menu;
	}

	/**
	 * 道路中心線 : 道路中心線・道路縁
	 */
	public static JMenu createMenuRoadCenter(AppMediator appMediator) {
		JMenu menu = new JMenu("道路中心線");
		menu.add(new CommonCutUniteCenterAction(appMediator));
		menu.add(new CommonRoadCheckAction(appMediator));
		menu.add(new CommonRoadDiffAction(appMediator));
		return menu;
	}
}
