/*
 * Lists every part of each multi-part polygon record as a numbered check entry. processDialog
 * stops early when no polygon shapefile is loaded. process00 then walks each file and hands it to
 * listupPart, which adds an entry per part and widens rect3d to cover it. consecutiveChecked
 * carries the numbering from one file to the next.
 */
package ixdefen.main.shp;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * ポリゴンのパート
 * <p>
 * 読み込んだポリゴンのシェープで、パート(外周・内周)が複数あるレコードを探し、
 * そのパートを外周・内周の別と面積とともにチェックリストに挙げます。
 */
public class SHPPolygonPartAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "ポリゴンのパート";

	public SHPPolygonPartAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		SHPData[] shpDataArray = appMediator.getShpDataArrayPolygon();
		if (shpDataArray == null || shpDataArray.length == 0) {
			OkHelpDialog.showDialog(MENU_NAME, "ポリゴンのシェープデータがありません", "SHPPolygonPartAction",
					appMediator.getLandFrame());
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		SHPData[] shpDataArray = appMediator.getShpDataArrayPolygon();
		// The loop also ends when measureCanceled is set, so a cancelled run keeps the entries
		// added for files already finished.
		for (int i = 0; shpDataArray != null && i < shpDataArray.length && !measureCanceled; i++) {
			measureString0 = (i + 1) + " / " + shpDataArray.length + " " + shpDataArray[i].getFileName();
			int before = checkInfo.size();
			// The entry count before and after gives the parts added for this file;
			// consecutiveChecked then moves past this file's records so the next file's numbers
			// continue the sequence.
			int records = listupPart(shpDataArray[i], checkInfo, rect3d, consecutiveChecked);
			consecutiveChecked += records;
			landReport.report(Reportable.REPORT, shpDataArray[i].getFileName() + " パートが複数あるレコード数=" + records
					+ " パート数=" + (checkInfo.size() - before));
		}
		return true;
	}

	/**
	 * パートが複数あるレコードのパートをチェックリストに加える
	 * @param number この番号の次からレコードごとに番号をつける
	 * @return パートが複数あるレコードの数
	 */
	static int listupPart(SHPData shpData, CheckInfo checkInfo, Rect3d rect3d, int number) {
		SHPRecord[] records = shpData.getRecordArrayAlive();
		int count = 0;
		for (int i = 0; records != null && i < records.length; i++) {
			SHPPolyline[] parts = records[i].getShpPolylineAlive();
			// Records with no parts or a single part are skipped and take no number.
			if (parts == null || parts.length < 2) {
				continue;
			}
			// count rises once per record, so all parts of one record share the number number +
			// count: with number 5, the first multi-part record's parts are all numbered 6.
			count++;
			for (int j = 0; j < parts.length; j++) {
				double area = parts[j].getArea2D();
				String message = shpData.getFileName() + " レコード番号=" + records[i].getRecordNumber()
						+ " パート" + (j + 1) + "/" + parts.length
						+ (area < 0.0 ? " 外周" : " 内周") + " 面積=" + Fmt.fmt(Math.abs(area), 2);
				checkInfo.addInfo(number + count, message, parts[j], parts[j].getReferPoint(true),
						parts[j].getPolyline3d());
				rect3d.expand(parts[j].getPolyline3d());
			}
		}
		return count;
	}
}
