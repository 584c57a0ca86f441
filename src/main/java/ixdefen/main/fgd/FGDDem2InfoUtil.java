/*
 * Scans a folder, and its subfolders when asked, for DEM file names and turns each name that
 * starts with one of two prefixes into an FGDDem2Info keyed by a BLMesh built from digits at fixed
 * positions. The is10m flag splits the names into two groups: the 10m run keeps names whose third
 * segment is not numeric, and the other run keeps names whose third segment is numeric. Both an
 * empty listing and an empty result return null instead of an empty array, with a warning only
 * when reportEmpty is set.
 */
package ixdefen.main.fgd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.geometry.BLMesh;
import ixdefen.main.LandReport;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ファイル名から基盤地図情報DEMの一覧を作成する
 */
public class FGDDem2InfoUtil {

	/**
	 * 単なるリスト化
	 * @param assignFolder	指定フォルダ
	 * @param reportEmpty	0件のときにエラーを報告するか
	 * @param landReport	処理結果報告インタフェース
	 */
	public static FGDDem2Info [] createFGDDem2Info(
		File						assignFolder, 
		boolean						isSubFolder, 
		boolean						is10m, 
		boolean						reportEmpty, 
		LandReport					landReport
	) {
		ArrayList fileNameList = new ArrayList(1000);
		ArrayList folderNameList = new ArrayList(1000);
		// The two lists are filled in parallel, so index ii in fileNameList pairs with the same
		// index in folderNameList.
		FGDDem2Util.listupFileNameFolder(assignFolder, isSubFolder, fileNameList, folderNameList);
		if (fileNameList.isEmpty()) {
			if (reportEmpty) {
				landReport.report(Reportable.WARNING,
					assignFolder.getAbsolutePath()+
					"以下に.xml、.zip中の.xmlファイルがありません"
				);
			}
			return null;
		}
		int ii; 
		ArrayList result = new ArrayList(fileNameList.size());
		for (ii=0; ii<fileNameList.size(); ii++) {
			String fileName = (String)fileNameList.get(ii);
			String folderName = (String)folderNameList.get(ii);
			if ((fileName.indexOf("FG-JPS-") == 0)||(fileName.indexOf("FG-GML-") == 0)) {
				// Both prefixes are 7 characters long. For a name like "FG-GML-5339-45-67-..."
				// zone is characters 7-10 ("5339"), big is 12-13 ("45") and small is 15-16 ("67");
				// names shorter than 21 are logged and skipped.
				if (fileName.length() < 21) {
					Chk.wrt("FGDDem2InfoUtil::initialize short ii="+ii+" "+fileName);
					continue;
				}
				String zone = fileName.substring(7, 11);
				String big = fileName.substring(12, 14);
				String small = fileName.substring(15, 17);
				if (StringUtil.isIntegerNumber(zone) && StringUtil.isIntegerNumber(big)) {
					
				} else {
					Chk.wrt("FGDDem2InfoUtil::initialize integer ii="+ii+" "+fileName);
					continue;
				}
				BLMesh blMesh;
				if (is10m) {									
					// A numeric third segment belongs to the other run, so here it is skipped
					// without a log entry.
					if (StringUtil.isIntegerNumber(small)) {
						continue;
					}				
					blMesh = BLMesh.createMesh(zone+big);
				} else {
					if (!StringUtil.isIntegerNumber(small)) {
						Chk.wrt("FGDDem2InfoUtil::initialize third integer ii="+ii+" "+fileName);
						continue;
					}
					blMesh = BLMesh.createMesh(zone+big+small);
				}
				FGDDem2Info fgdDem2Info = new FGDDem2Info(fileName, folderName, blMesh);
				result.add(fgdDem2Info);
			} else {
				Chk.wrt("FGDDem2InfoUtil::initialize pre ii="+ii+" "+fileName);
			}
		}
		if (result.isEmpty()) {
			if (reportEmpty) {
				if (is10m) {
					landReport.report(Reportable.WARNING, "10mメッシュのXMLファイルが見つかりませんでした");
				} else {
					landReport.report(Reportable.WARNING, "5mメッシュのXMLファイルが見つかりませんでした");				
				}
			}
			return null;
		}
		// The list is copied into a typed array so that Arrays.sort can order it by FGDDem2Info's
		// natural ordering.
		Object [] objects = result.toArray();
		FGDDem2Info [] array = new FGDDem2Info[objects.length];
		System.arraycopy(objects, 0, array, 0, objects.length);
		Arrays.sort(array);
		return array;
	}

}
