package ixdefen.main.forest;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.CounterString;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.SetStringInt;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 新小班図の検査
 * 
 */
public class ForestCheckShouhan43Action extends MeasurableAction {
	
	private AppMediator appMediator;
	private ForestCheckShouhan43Dialog forestCheckShouhan43Dialog;
	private int count01ブロック;
	private int count02計画区;
	private int count03地域;
	private int count04市町村;
	private int count05林班;
	private int count06等地;
	private int count07小班;
	private int count08枝番;
	private int count09旧市町村;
	private int count10旧林班;
	private int count11旧小班番号;
	private int count12旧枝番;
	private int count13メッシュ番;
	private int count14メッシュ_;
	private int count15大字;
	private int count16字;
	private int count17地番;
	private int count18住所;
	private int count19氏名;
	private int count20共有者数;
	private int count21所有形態Ａ;
	private int count22所有形態Ｂ;
	private int count23在村不在村;
	private int count24林地所有形;
	private int count25林地所有形;
	private int count36ポリゴン面;
	private int count40第１調査面;
	private int count40第２調査面;
	private int count40第３調査面;
	private int count40第４調査面;
	private int count40第５調査面;
	private int count40第６調査面;
	private int count40第７調査面;
	private int count40第８調査面;
	private int count混合歩合;
	/**
	 * Error counts indexed by DBF column position, so they must line up with the field names read
	 * in saveReportCsv; the CSV uses indexes 25–34, 36–38 and 40 onward from this array.
	 */
	private int[] countError; 
	private int consecutiveChecked;

	// 混合歩合内部の計算
	private boolean checkKongouBoai(String field, SHPRecord record, SHPPolyline polyline, Point3d point, CheckInfo info) {
		// A missing or zero ratio is never checked and counts as passing. Returns false only when
		// area × ratio / 100 comes out as zero.
		if (!record.hasAttributeValue(field))
			return true;
		double doub = record.getAttributeDouble(field);
		if (doub == 0)
			return true;
		double poligon = record.getAttributeDouble("ポリゴン面");
		double temp = poligon * doub / 100;
		boolean b = false;
		// Example: a polygon area of 0.4 with a ratio of 1 gives 0.004. That is flagged in all
		// three modes; 0.008 is flagged only in the round-down and default modes.
		if (forestCheckShouhan43Dialog.isRoundMixBoth()) {
			if (StringUtil.parseDouble(Fmt.fmt(temp, 2)) == 0) // 小数第３位を四捨五入しても０
				b = true;
		} else if (forestCheckShouhan43Dialog.isRoundMixDown()) {
			if (temp < 0.01) // 小数第３位切り捨てして０
				b = true;
		} else {
			if (temp < 0.001)
				b = true;
		}
		if (b) {
			// Post-increment: hide() sees the count before this entry, while the entry itself is
			// numbered with the new count. When hide() returns true, the entry is added without
			// polyline or point.
			boolean outline = AppOpt.hide(consecutiveChecked++);
			info.addInfo(
				consecutiveChecked,
				"ポリゴン面(=" + poligon + ")×" + field + "(=" + doub + ")/100=0" + getAppendString(record),
				outline ? null : polyline, outline ? null : point);
			return false;
		} else {
			return true;
		}
	}

	private void  saveReportCsv(SHPData shpData) {
		LandReport report = appMediator.getLandReport();
		String fileName = forestCheckShouhan43Dialog.getReportCsv();
		if (fileName == null || fileName.length() == 0)
			return;
		fileName = StringUtil.appendExtension(fileName, "csv", true);
		File outFile = new File(fileName);
		try {
			FileOutputStream fw = new FileOutputStream(outFile);
			BufferedOutputStream bw = new BufferedOutputStream(fw);
			PrintStream ps = new PrintStream(bw);
			saveReportCsv(shpData, ps);
			ps.close();
			report.report(3, outFile.getAbsolutePath() + "を保存しました");
		}
		catch (FileNotFoundException e) {
			appMediator.showWarningDialog(
				"新小班図検査(熊本県)",
				outFile.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch (IOException e) {
			appMediator.showWarningDialog(
				"新小班図検査(熊本県)",
				outFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	private void saveReportCsv(SHPData shpData, PrintStream ps) throws IOException {
		String[] keys = shpData.getDbfData().getFieldNames();
		SHPRecord[] records = shpData.getRecordArrayAlive();
		// Needs at least one alive record. The municipality and forest-block numbers in every row
		// come from the first record only.
		int seq = records[0].getAttributeInt("市町村");
		int lan = records[0].getAttributeInt("林班");
		int countAll = records.length;
		String comma10 = "," + seq + "," + lan + "," + countAll;
		ps.println("列,チェック項目,市町村番号,林班番号,チェック件数,正常件数,エラー件数,合否");
		ps.println("1,属性[ブロック]が異なる" + comma10 + getLastString(countAll, count01ブロック));
		ps.println("2,属性[計画区]が異なる" + comma10 + getLastString(countAll, count02計画区));
		ps.println("3,属性[地域]が異なる" + comma10 + getLastString(countAll, count03地域));
		ps.println("4,属性[市町村]が異なる" + comma10 + getLastString(countAll, count04市町村));
		ps.println("5,属性[林班]が範囲外" + comma10 + getLastString(countAll, count05林班));
		ps.println("6,属性[等地]が異なる" + comma10 + getLastString(countAll, count06等地));
		ps.println("7,属性[小班]が範囲外" + comma10 + getLastString(countAll, count07小班));
		ps.println("8,属性[枝番]が範囲外" + comma10 + getLastString(countAll, count08枝番));
		ps.println("9,属性[旧市町村]と[市町村]が異なる" + comma10 + getLastString(countAll, count09旧市町村));
		ps.println("10,属性[旧林班]と[林班]が異なる" + comma10 + getLastString(countAll, count10旧林班));
		ps.println("11,属性[旧小班番号]と[小班]が異なる" + comma10 + getLastString(countAll, count11旧小班番号));
		ps.println("12,属性[旧枝番]と[枝番]が異なる" + comma10 + getLastString(countAll, count12旧枝番));
		ps.println("13,属性[メッシュ番]が異なる" + comma10 + getLastString(countAll, count13メッシュ番));
		ps.println("14,属性[メッシュ?1]が異なる" + comma10 + getLastString(countAll, count14メッシュ_));
		ps.println("15,属性[大字]に問題がある" + comma10 + getLastString(countAll, count15大字));
		ps.println("16,属性[字]に問題がある" + comma10 + getLastString(countAll, count16字));
		ps.println("17,属性[地番]に問題がある" + comma10 + getLastString(countAll, count17地番));
		ps.println("18,属性[住所]に問題がある" + comma10 + getLastString(countAll, count18住所));
		ps.println("19,属性[氏名]に問題がある" + comma10 + getLastString(countAll, count19氏名));
		ps.println("20,属性[共有者数]に問題がある" + comma10 + getLastString(countAll, count20共有者数));
		ps.println("21,属性[所有形態Ａ]に問題がある" + comma10 + getLastString(countAll, count21所有形態Ａ));
		ps.println("22,属性[所有形態Ｂ]に問題がある" + comma10 + getLastString(countAll, count22所有形態Ｂ));
		ps.println("23,属性[在村不在村]に問題がある" + comma10 + getLastString(countAll, count23在村不在村));
		ps.println("24,属性[林地所有形]に問題がある" + comma10 + getLastString(countAll, count24林地所有形));
		ps.println("25,属性[林地所有形]に問題がある" + comma10 + getLastString(countAll, count25林地所有形));
		// CSV rows 26–35 use generic labels taken from field names keys[25..34] and the matching
		// countError entries.
		for (int i = 25; i < 35; i++) {
			ps.println((i+1) + ",属性[" + keys[i] + "]が異なる" + comma10 + getLastString(countAll, countError[i]));
		}
		ps.println("36,属性[ポリゴン面]に問題がある" + comma10 + getLastString(countAll, count36ポリゴン面));
		// Index 35 is skipped here because row 36 uses its own counter above. This loop writes
		// rows 37–39.
		for (int i = 36; i < 39; i++) {
			ps.println((i+1) + ",属性[" + keys[i] + "]が異なる" + comma10 + getLastString(countAll, countError[i]));
		}
		ps.println("40,属性[第１調査面]に問題がある" + comma10 + getLastString(countAll, count40第１調査面));
		// The second through eighth survey-area rows leave the row-number column empty; they all
		// belong under row 40.
		ps.println(",属性[第２調査面]に問題がある" + comma10 + getLastString(countAll, count40第２調査面));
		ps.println(",属性[第３調査面]に問題がある" + comma10 + getLastString(countAll, count40第３調査面));
		ps.println(",属性[第４調査面]に問題がある" + comma10 + getLastString(countAll, count40第４調査面));
		ps.println(",属性[第５調査面]に問題がある" + comma10 + getLastString(countAll, count40第５調査面));
		ps.println(",属性[第６調査面]に問題がある" + comma10 + getLastString(countAll, count40第６調査面));
		ps.println(",属性[第７調査面]に問題がある" + comma10 + getLastString(countAll, count40第７調査面));
		ps.println(",属性[第８調査面]に問題がある" + comma10 + getLastString(countAll, count40第８調査面));
		// Index 39 is covered by the named survey-area rows, so generic rows resume at 41.
		for (int i = 40; i < countError.length; i++) {
			ps.println((i+1) + ",属性[" + keys[i] + "]が異なる" + comma10 + getLastString(countAll, countError[i]));
		}
		// The mixing-ratio summary also has no row number.
		ps.println(",ポリゴン面x混合歩合/100=0" + comma10 + getLastString(countAll, count混合歩合));
	}

	/** 
	 * 合計　正常 エラー 判定の最終文字列を取得
	 * @param countAll 合計
	 * @param countError エラー件数
	 * @return 合計　正常 エラー 判定の最終文字列
	 */
	private final String getLastString(int countAll, int countError) {
		// Example: countAll 120 with 3 errors gives ",117,3,不合格". Any nonzero error count fails
		// the row.
		return
			"," +
			(countAll-countError) + "," +
			(countError) + "," +
			((countError > 0) ? "不合格" : "合格");
	}

	/**
	 * 同一林班・小班・枝番号を調べ、レコード、挿入点を設定する
	 */
	private void checkUnigue(SHPData shpData, CheckInfo info) {
		LandReport report = appMediator.getLandReport();
		SHPRecord[] records = shpData.getRecordArrayAlive();
		if (records == null)
			return;
		DBFData dbfData = shpData.getDbfData();
		// All three columns are required. If any one is missing, the check is reported at level 4
		// and skipped.
		int rinhanIndex = dbfData.getColumnIndex("林班");
		int shohanIndex = dbfData.getColumnIndex("小班");
		int edaIndex = dbfData.getColumnIndex("枝番");
		if (rinhanIndex < 0) {
			report.report(4, shpData.getFileName() + "に属性[" + "林班" + "]がありません");
			return;
		}
		if (shohanIndex < 0) {
			report.report(4, shpData.getFileName() + "に属性[" + "小班" + "]がありません");
			return;
		}
		if (edaIndex < 0) {
			report.report(4, shpData.getFileName() + "に属性[" + "枝番" + "]がありません");
			return;
		}
		CounterString counterString = new CounterString(records.length);
		// The key joins the three integers with commas. It can therefore be split back into
		// exactly three parts, which line 252 relies on.
		for (int i = 0; i < records.length; i++) {
			counterString.increment(
				records[i].getAttributeInt(rinhanIndex) + "," +
				records[i].getAttributeInt(shohanIndex) + "," +
				records[i].getAttributeInt(edaIndex)
			);
		}
		SetStringInt[] array = counterString.getStringInt();
		if (array == null)
			return;
		// Sorting fixes the order in which duplicate groups are numbered and reported.
		Arrays.sort(array);

		measureString0 = "同一林班・小班・枝番をリストアップ";
		// Progress is measured over distinct keys, not over records.
		measureCountAll = array.length;

		int count = 0;
		int group = 0;
		for (int m = 0; m < array.length; m ++) {
			measureCountCurrent = m;
			// Keys that occur once are not duplicates.
			if (array[m].getInt() == 1) // 1個だけのものは非対象
				continue;
			String string = array[m].getString();
			Chk.wrt("ForestCheckShouhan43Action::checkUnigue string=" + string + " count=" + array[m].getInt());
			ArrayList arrayList = Util.parseComma(string); // カンマ区切り文字列を解析して文字列リストに変換
			if (arrayList.size() != 3) {
				ErrorLog.println("ForestCheckShouhan43Action::checkUnigue arrayList.size=" + arrayList.size());
				continue;
			}
			int rinhan = StringUtil.parseInt((String) arrayList.get(0));
			int shohan = StringUtil.parseInt((String) arrayList.get(1));
			int eda = StringUtil.parseInt((String) arrayList.get(2));
			int counter = 0;
			// Every duplicate key rescans all records, so the cost grows with records × duplicate
			// keys.
			for (int i = 0; i < records.length; i ++) {
				if (shohan == records[i].getAttributeInt(shohanIndex) &&
					rinhan == records[i].getAttributeInt(rinhanIndex) &&
					eda == records[i].getAttributeInt(edaIndex)) {
					// The group number is taken on the first match, so all records sharing one key
					// get the same group. Entries are labelled as position/total within the group.
					if (counter == 0)
						group++;
					counter ++;
					SHPPolyline polyline = records[i].getOuterPolygonMax(false);
					Point3d innerPoint = records[i].getInsidePoint();
					info.addInfo(
						group,
						counter + "/" + array[m].getInt() +
						" 同一林班(" + rinhan + ")・小班(" + shohan + ")・枝番(" + eda + ") " +
						Fmt.getCoord(innerPoint, false), polyline, innerPoint);
					count++;
				}
			}
		}
		// The total is the number of records in duplicate groups, not the number of groups.
		report.report(3, "同一林班・小班・枝番になっているレコード数=" + count);
	}

}
