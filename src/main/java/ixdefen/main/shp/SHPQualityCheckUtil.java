/*
 * Static helpers for shapefile quality checks. They read the integer class, figure and hidden-kind
 * attributes of elements and map contour and depression class codes to display names. They also
 * pick loaded shapefiles from the mediator's list by feature code, geometry type or selected file
 * name, and derive a map scale from a file name. One helper moves list-selection dialog choices to
 * and from ini settings through a definition list.
 */
package ixdefen.main.shp;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ListSelectionDialog;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class SHPQualityCheckUtil {

	public static final String	COMMON_STRING_CD_KUBUN						= "CD_KUBUN";							// 区分コードの属性名
	public static final String	COMMON_STRING_CD_HOJYO						= "CD_HOJYO";							// 図形種別の属性名
	public static final String	COMMON_STRING_IFLAG							= "IFLAG";								// 図形の隠蔽種別の属性名
	static final String			COMMON_STRING_GPS_X							= "X";
	static final String			COMMON_STRING_GPS_Y							= "Y";
	public static final int		COMMON_VALUE_CD_HOJYO_11					= 11;									// 図形種別の値：11
	public static final int		COMMON_VALUE_CD_HOJYO_12					= 12;									// 図形種別の値：12
	public static final int		COMMON_VALUE_CD_HOJYO_99					= 99;									// 図形種別の値：99
	public static final int		COMMON_VALUE_IFLAG_1						= 1;									// 図形の隠蔽種別の値：1

	static int getClassCode(SHPElem shpElem) {
		return shpElem.getAttributeInt(SHPQualityCheckUtil.COMMON_STRING_CD_KUBUN);
	}

	static int getFigureKind(SHPElem shpElem) {
		return shpElem.getAttributeInt(SHPQualityCheckUtil.COMMON_STRING_CD_HOJYO);
	}

	static int getHiddenKind(SHPElem shpElem) {
		return shpElem.getAttributeInt(SHPQualityCheckUtil.COMMON_STRING_IFLAG);
	}

	static String getCodeName(SHPElem shpElem){
		return getCodeName(getClassCode(shpElem));
	}
	/**
	 * Builds a message from the class code and its name; for example, 7102 gives
	 * "区分=7102[等高線(主曲線)]", and a code without a name gives empty brackets such as "区分=1234[]".
	 */
	static String getMessage(SHPElem shpElem){
		int figureCode = SHPQualityCheckUtil.getClassCode(shpElem);
		return  "区分=" + figureCode + "[" + SHPQualityCheckUtil.getCodeName(figureCode) + "]";
	}

	/**
	 * Returns the first loaded data in mediator-list order whose feature type code matches. It
	 * returns null when the list is empty or nothing matches.
	 */
	static SHPData getShpData(int featureCode, AppMediator appMediator){

		ArrayList mediatorList = appMediator.getShpMediatorList();
		int c1 = mediatorList.size();
		if(c1 == 0) return null;

		for(int i = 0; i < c1; i++){

			SHPMediator mediator1 = (SHPMediator)mediatorList.get(i);

			SHPData shpData1 = mediator1.getShpData();

			if(shpData1.getFeatureTypeCode() == featureCode)
				return shpData1;

		}
		return null;
	}


	static boolean isContour(SHPElem shpElem){
		return isContour(getClassCode(shpElem));
	}

	// 等高線・凹地の区分コードかどうか
	static boolean isContour(int featureCode){
		switch (featureCode) {
			case 7101:
				return true;
			case 7102:
				return true;
			case 7103:
				return true;
			case 7104:
				return true;
			case 7105:
				return true;
			case 7106:
				return true;
			case 7107:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Any code outside 7101 to 7107 yields the empty string, not null.
	 */
	static String getCodeName(int featureCode) {

		switch (featureCode) {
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
			default :
				return "";
		}
	}

	/**
	 * Defaults to 2500 for a null or empty name or when no marker is found.
	 */
	static int getMapLevel(SHPData shpData){

		//■縮尺値
		String fileName = shpData.getFileName();
		if(fileName == null || fileName.length() == 0)
			return 2500;
		// indexOf must be greater than 0, so a marker at the very start of the name is ignored,
		// and a name starting with "5000レベル" gives 2500. The 2500 test comes first, so a name
		// containing both markers gives 2500.
		if(fileName.indexOf("2500レベル") > 0)
			return 2500;
		else if(fileName.indexOf("5000レベル") > 0)
			return 5000;

		return 2500;
	}

	/**
	 * With readIni false, the dialog's selected values become codes written under iniKey, and a
	 * null selection writes nothing. With readIni true, flags indexed by code are read from the
	 * ini, and each name is marked selected when its code's flag is set. The dialog is updated
	 * only when names is non-null.
	 */
	static void updateIniListSelectionDialog(
		DialogInit dialogInit, boolean readIni,
		SHPQualityDefList shpQualityDefList,
		ListSelectionDialog listSelectionDialog,
		String[] names,
		String iniKey
	){
		if(shpQualityDefList == null){
			Chk.wrt("SHPQualityCheckUtil::updateIniListSelectionDialog null shpQualityDefList");
			return;
		}
		if(!readIni){
			//Iniに書き込む
			Object[] selections = listSelectionDialog.getSelectedValues();
			if(selections != null){
				dialogInit.updateIni(
						shpQualityDefList.getSelectedCode(selections),
						iniKey,
						readIni
				);
			}
		}else{
			//Iniから読み込む
			int maxElemCode = shpQualityDefList.getMaxElemCode();
			// Sized maxElemCode + 1 so that codes can index it directly; for example, a maximum of
			// 5 allows indexes 0 to 5.
			boolean[] is = new boolean[maxElemCode + 1];
			dialogInit.updateIni(is, iniKey, true);
			if(names != null){
				boolean[] flags = new boolean[names.length];
				for(int i = 0; i < names.length; i++){
					int elemCode = shpQualityDefList.getFeatureTypeCode0(names[i]);
					// A code outside 0 to maxElemCode is logged and its entry stays unselected
					// instead of indexing out of bounds.
					if(elemCode < 0 || maxElemCode < elemCode){
						ErrorLog.println(
								"SHPQualityDefList::updateIniListSelectionDialog" +
								" elemCode="       + elemCode +
								" maxElemCode="    + maxElemCode);
						continue;
					}
					if(is[elemCode])
						flags[i] = true;

				}
				//選択状態を決める
				listSelectionDialog.initialize(names, flags, true);
			}
		}

	}
	/**
	 * With allSelected true, selectedFileNames is ignored and every data set of an enabled type is
	 * taken. Otherwise a data set is taken only if its file name equals one of the selected names.
	 * The result is sorted, or null when no mediators exist, nothing is selected or nothing
	 * matches.
	 */
	public static SHPData[] getSelectedShpData(
			boolean allSelected, Object[] selectedFileNames,
			boolean usePoint, boolean usePolyline, boolean usePolygon,
			AppMediator appMediator
			){
				ArrayList mediatorList = appMediator.getShpMediatorList();
				int c1 = mediatorList.size();
				if(c1 == 0) return null;

				ArrayList shpDataList = new ArrayList(c1);
				if(!allSelected){
					//選択されたもののみ
					if(selectedFileNames == null || selectedFileNames.length == 0) return null;

					for(int i = 0; i < c1; i++){

						SHPMediator mediator1 = (SHPMediator)mediatorList.get(i);

						SHPData shpData1 = mediator1.getShpData();
						//タイプ判定
						boolean isThisType = false;
						// The type tests run point, polyline, then polygon in an else-if chain, so
						// each data set is counted at most once.
						if(usePoint && shpData1.isPoint())
							isThisType = true;
						else if(usePolyline && shpData1.isPolyline())
							isThisType = true;
						else if(usePolygon && shpData1.isPolygon())
							isThisType = true;
						if(!isThisType)
							continue;
						//選択ファイルの内容か
						for(int j = 0; j < selectedFileNames.length; j++){
							// compareTo returning 0 means an exact string match; each element is
							// cast to String, so any other element type throws ClassCastException.
							if(shpData1.getFileName().compareTo((String)selectedFileNames[j]) == 0){
								shpDataList.add(shpData1);
								break;
							}
						}

					}

				}else{
					//すべて
					for(int i = 0; i < c1; i++){

						SHPMediator mediator1 = (SHPMediator)mediatorList.get(i);

						SHPData shpData1 = mediator1.getShpData();

						if(usePoint && shpData1.isPoint())
							shpDataList.add(shpData1);
						else if(usePolyline && shpData1.isPolyline())
							shpDataList.add(shpData1);
						else if(usePolygon && shpData1.isPolygon())
							shpDataList.add(shpData1);
					}
				}

				c1 = shpDataList.size();
				if(c1 == 0) return null;

				SHPData[] shpDatas = new SHPData[c1];
				for(int i = 0; i < c1; i++){

					shpDatas[i] = (SHPData)shpDataList.get(i);
				}
				// Sorts by SHPData's natural ordering, so the order of the result does not depend
				// on mediator-list order.
				Arrays.sort(shpDatas);
				return shpDatas;
			}
	/**
	 * Returns the file names of loaded data of the enabled types, ordered by sorting the data
	 * objects rather than the names. It returns null when the mediator list is null or empty or
	 * when no type matches.
	 */
	public static String[] getFileNames(
			boolean usePoint, boolean usePolyline, boolean usePolygon,
			String extension, AppMediator appMediator
			){

				//■■全SHPファイルの取得
				ArrayList mediatorList = appMediator.getShpMediatorList();
				if(mediatorList == null || mediatorList.size() <= 0)
					return null;

				//■■種類で絞り込み
				int c1 = mediatorList.size();
				ArrayList shpDataList = new ArrayList(c1);
				for(int i = 0; i < c1; i++){
					SHPMediator mediator1 = (SHPMediator)mediatorList.get(i);
					SHPData shpData1 = mediator1.getShpData();

					//タイプ判定
					if(usePoint && shpData1.isPoint())
						shpDataList.add(shpData1);
					else if(usePolyline && shpData1.isPolyline())
						shpDataList.add(shpData1);
					else if(usePolygon && shpData1.isPolygon())
						shpDataList.add(shpData1);
				}
				if(shpDataList.size() == 0)
					return null;
				//■■SHPファイル名を取得
				Object[] shpData2 = shpDataList.toArray();
				Arrays.sort(shpData2);

				String[] fileNames = new String[shpData2.length];
				for(int i = 0; i < shpData2.length; i++){
					fileNames[i] = ((SHPData)shpData2[i]).getFileName();
				}

				return fileNames;
			}
}
