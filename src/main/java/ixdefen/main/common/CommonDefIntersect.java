/*
 * Loads which feature types may overlap which others from the setting file CheckIntersect.csv into
 * a static map from a feature type code to a set of allowed codes. initialize must run before
 * getIntersectionCode returns anything, and since the map is never cleared here, repeated calls
 * merge into the existing sets. Names in the file are resolved to codes through
 * CommonDefList.getFeatureTypeCode1. checkWrite dumps the map sorted by code.
 */
package ixdefen.main.common;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;

/**
 * 重複許可の地物型を決めるクラス
 * 
 */
public class CommonDefIntersect {

	/**
	 * 重複許可定義ファイル
	 */
	public static final String FILE_NAME = "CheckIntersect.csv";
	
	/**
	 * Static state shared by all methods: Integer code → HashSet of Integer codes allowed to
	 * overlap it.
	 */
	private static HashMap hashMap = new HashMap();

	/**
	 * Returns false only when readCsv fails, that is when the file is missing, unreadable or has
	 * fewer than two lines; unresolvable names only produce warnings.
	 */
	public static final boolean initialize(Reportable rpt) {
		boolean ret = true;
		if (!readCsv(rpt)) ret = false;
		return ret;
	}

	/**
	 * CSVファイルから重複許可定義を読み込む。
	 */
	private static final boolean readCsv(Reportable rpt) {
		boolean ret = true;
		File file = RunEnvironment.getSettingFile(FILE_NAME, rpt);
		if (file == null) return false;
		Vector lines = CSVData.read(file, rpt);
		if (lines == null) return false;
		int lineCount = lines.size();
		if (lineCount < 2) {
			String msg = file.getAbsolutePath() + 
			    "に設定データがありません";
			rpt.report(Reportable.WARNING, msg);
			return false;
		}
		// 1列目が空の行は直前の地物型に続けて登録する
		HashSet currentSet = null; 
		// The loop starts at index 0, so every row, the first one included, goes through the same
		// parsing.
		for (int line = 0; line < lineCount; line++) {
			Vector elem = (Vector)lines.get(line);
    		int elemSize = elem.size();
    		if (elemSize < 1) {
    			continue;
    		}
    		// 1列目を読み込む
    		String targetFeatureTypeName1 = (String)elem.get(0);
        	// A non-empty first column starts a new group or reopens an existing one for that
        	// code; an empty first column leaves currentSet unchanged so the row continues the
        	// previous group.
        	if (targetFeatureTypeName1 != null && targetFeatureTypeName1.length() > 0) {
        		// The whole row is skipped, second column included, and the current group stays
        		// open for following continuation rows.
        		if (targetFeatureTypeName1.charAt(0) == '#') continue; // コメント扱い
        		int featureType1 = CommonDefList.getFeatureTypeCode1(targetFeatureTypeName1);
        		if (featureType1 == CommonDefElem.FEATURE_TYPE_CODE_NONE) {
        			String msg = file.getAbsolutePath() + "の" + (line + 1) +  "行1列の地物型名から地物型コードが特定できません";
        			rpt.report(Reportable.WARNING, msg);
        			// Clearing currentSet makes the following continuation rows be dropped
        			// silently until a valid first column appears.
        			currentSet = null;
        			continue;
        		}
			    Integer key = new Integer(featureType1);
			    currentSet = (HashSet)hashMap.get(key);
			    if (currentSet == null) {
			        currentSet = new HashSet();
			        hashMap.put(key, currentSet);
			    }
        	}
    		// 2列目を読み込む
    		if (elemSize < 2) continue;
    		String targetFeatureTypeName2 = (String)elem.get(1);
        	if (targetFeatureTypeName2 != null && targetFeatureTypeName2.length() > 0) {
        		int featureType2 = CommonDefList.getFeatureTypeCode1(targetFeatureTypeName2);
        		if (featureType2 == CommonDefElem.FEATURE_TYPE_CODE_NONE) {
        			String msg = file.getAbsolutePath() + "の" + (line + 1) +  "行2列の地物型名から地物型コードが特定できません";
        			rpt.report(Reportable.WARNING, msg);
        			continue;
        		}
			    Integer key = new Integer(featureType2);
			    // Codes accumulate per group; a row whose first column is unresolved never reaches
			    // this point.
			    if (currentSet != null && !currentSet.contains(key)) {
			        currentSet.add(key);
			    }
        	}
		}

		rpt.report(Reportable.REPORT, file.getAbsolutePath() + "をリードしました");

		return ret;
	}

	/**
	 * Keys and member codes are sorted numerically (Integer ordering) so the dump is stable, and
	 * each code is written with its name from CommonDefList.
	 */
	static void checkWrite() {
		Object[] obj0 = hashMap.keySet().toArray();
		if (obj0 == null) {
		    Chk.wrt("CommonDefIntersect::checkWrite null object");
		    return;
		}
		Arrays.sort(obj0);
		for (int i = 0; i < obj0.length; i++) {
			Chk.wrt("CommonDefIntersect::checkWrite " + obj0[i] + " " + 
			        CommonDefList.getFeatureTypeName(((Integer)obj0[i]).intValue()));
			HashSet tmpSet = (HashSet)hashMap.get(obj0[i]);
			Object[] obj1 = tmpSet.toArray();
			if (obj1 != null) {
				Arrays.sort(obj1);
				for (int j = 0; j < obj1.length; j++) {
			        Chk.wrt("CommonDefIntersect::checkWrite     " + obj1[j] + " " + 
			    	        CommonDefList.getFeatureTypeName(((Integer)obj1[j]).intValue()));
					
				}
			}
		}
	}

	/**
	 * 重複可とする の地物型のコードセットを返す
	 */
	static final int[] getIntersectionCode(int featureTypeCode) {
		// Returns null for a code that has no entry or an empty set. Element order follows HashSet
		// iteration order and is not sorted. For example, if the file paired 建物 (10500) with プール
		// (10501), calling this with 10500 returns [10501].
		HashSet hashSet = (HashSet)hashMap.get(new Integer(featureTypeCode));
		if (hashSet == null) return null;
		if (hashSet.isEmpty()) return null;
		Object[] phi_obj = hashSet.toArray();
		if (phi_obj == null) return null;
		int size = phi_obj.length;
		if (size == 0) return null;
		int[] ret = new int[size];
		for (int i = 0; i < size; i++) {
			ret[i] = ((Integer)phi_obj[i]).intValue();
		}
		return ret;
	}

}
