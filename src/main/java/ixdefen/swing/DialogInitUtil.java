/*
 * Reads column 2 of the header row of a dialog settings file, the class name that DialogInit's
 * two-argument constructor writes there.
 */
package ixdefen.swing;

import java.io.File;
import java.util.Vector;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

/**
 * DialogInitUtil.java
 * 
 * ダイアログの設定ファイルユーティリティ
 * 
 */

public class DialogInitUtil {
	
	
	/**
	 * 設定ファイルの1行2列目からコマンド処理で使うクラス名を取り出します。
	 * 
	 * @param File file ファイルオブジェクト
	 * @param Reportable rp 
	 * @return クラス名　取り出せなければnull
	 */
	public static String getClassNameAction(File file, Reportable rp) {
		
		// Each failure is reported as ATTENTION only when rp is non-null, and gives null.
		if (!file.exists()) {
			if (rp != null) {
				rp.report(Reportable.ATTENTION, "ダイアログの設定ファイル「" + file.getAbsolutePath() + "」がありません");
			}
			return null;
		}
		
		Vector vector = CSVData.read(file, rp);
		if (vector == null) {
			if (rp != null) {
				rp.report(Reportable.ATTENTION, "ダイアログの設定ファイル「" + file.getAbsolutePath() + "」に行がありません");
			}
			return null;
		}
		
		// Row 0 is the header row, not a setting.
		Vector vector2 = (Vector) vector.get(0);
		if (vector2.size() < 2) {
			if (rp != null) {
				rp.report(Reportable.ATTENTION, "ダイアログの設定ファイル「" + file.getAbsolutePath() + "」の1行目は1列で、処理情報がありません");
			}
			return null;
		}
		
		String classNameAction = (String) vector2.get(1);
		Chk.wrt("DialogInitUtil::getClassNameAction classNameAction=[" + classNameAction + "]");
		
		// A blank class name counts as missing.
		if (classNameAction == null || classNameAction.length() == 0) {
			if (rp != null) {
				rp.report(Reportable.ATTENTION, "ダイアログの設定ファイル「" + file.getAbsolutePath() + "」の1行2列目に、処理情報がありません");
			}
			return null;
		}
		
		return classNameAction;
	}
	
	

}
