/*
 * Menu action that checks, in every .shp file of a chosen folder, the lines whose figure code is
 * the virtual-line code: each must lie on the 30-second tile frame derived from the file name, and
 * its 属性01 must point at a figure code. processDialog creates and reuses one dialog and returns
 * its OK flag; process00 then reads the folder and coordinate choice from it, so processDialog
 * must run first. Each live element of a matching record goes through checkVirtualLine, and each
 * returned message becomes an entry in checkInfo0 before the line and error totals are reported.
 */
package ixdefen.main.nti;

import java.io.File;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 仮構線の検査。<br>
 * SHP(30秒)の仮構線（図式コード1601）が、ファイル名の30秒区画の枠の上にあり（各頂点と各辺の中点が枠の上）、
 * 属性01が対象の図式コード（10～99は100コードの組、1000～9999はそのコード）を指すかを調べ、違うものを一覧にする。
 */
public class NTICheckVirtualLineAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "仮構線の検査";

	/** 属性 属性01 */
	static final String FIELD_ATTRIBUTE_01 = "属性01";

	/** 枠の上とみなす距離（度） */
	private static final double TOLERANCE_DEGREE = 0.00000001;

	/**
	 * Created on the first processDialog call and kept, so field values and position persist
	 * between runs.
	 */
	private NTICheckVirtualLineDialog ntiCheckVirtualLineDialog;

	public NTICheckVirtualLineAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog; later calls only reset its OK flag.
		if (ntiCheckVirtualLineDialog == null) {
			ntiCheckVirtualLineDialog = new NTICheckVirtualLineDialog(MENU_NAME, Util.getClassName(), null, appMediator);
			ntiCheckVirtualLineDialog.initialize();
			ntiCheckVirtualLineDialog.pack();
			ntiCheckVirtualLineDialog.setLocationToCenter(landFrame);
		}
		else {
			ntiCheckVirtualLineDialog.initialize();
		}
		ntiCheckVirtualLineDialog.setVisible(true);
		return ntiCheckVirtualLineDialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {
		File folder = new File(ntiCheckVirtualLineDialog.getOpenShp());
		File[] files = folder.listFiles();
		// A path that cannot be listed gives a warning, and the method still returns true.
		if (files == null) {
			landReport.report(Reportable.WARNING, "フォルダ[" + folder.getAbsolutePath() + "]がありません");
			return true;
		}
		// Zero tells checkVirtualLine that the coordinates are already longitude and latitude;
		// otherwise the dialog's zone number is used to convert them.
		int coordNumber = ntiCheckVirtualLineDialog.isTransXY() ? ntiCheckVirtualLineDialog.getCoordNumber() : 0;
		int countLine = 0;
		int countError = 0;
		measureCountAll = files.length;
		for (int i = 0; i < files.length && !measureCanceled; i++) {
			measureCountCurrent = i;
			if (!StringUtil.isSameExtension(files[i].getName(), "shp")) {
				continue;
			}
			// The tile frame comes from the file name, and a file whose name yields no frame is
			// skipped before it is read.
			Rect2d tile = NTIUtil.getBLRectangleFromFile(files[i], landReport);
			if (tile == null) {
				continue;
			}
			SHPData shpData = SHPReadUtil.readShapeFile(files[i], landReport, null);
			// Only point files are excluded; elements of every other shape type are cast to
			// SHPPolyline below.
			if (shpData == null || shpData.isPoint()) {
				continue;
			}
			measureString0 = files[i].getName();
			SHPRecord[] records = shpData.getRecordArrayAlive();
			for (int r = 0; records != null && r < records.length; r++) {
				// Only records whose figure code equals CODE_VIRTUAL_LINE are checked; the code
				// and field name come from NTIDeleteVirtualLineAction.
				if (records[r].getAttributeInt(NTIDeleteVirtualLineAction.FIELD_FIGURE_CODE) != NTIDeleteVirtualLineAction.CODE_VIRTUAL_LINE) {
					continue;
				}
				SHPElem[] elems = records[r].getShpElemsAlive();
				for (int e = 0; elems != null && e < elems.length; e++) {
					Polyline3d line = ((SHPPolyline) elems[e]).createPolyline3d();
					countLine++;
					// Each element is checked and counted on its own, while the entry text names
					// only the record, so several entries can share one record number.
					String error = checkVirtualLine(line, records[r].getAttributeInt(FIELD_ATTRIBUTE_01), tile, coordNumber);
					if (error != null) {
						countError++;
						consecutiveChecked++;
						checkInfo0.addInfo(consecutiveChecked, files[i].getName() + " " + (r + 1) + "番目のレコード " + error,
								line, line.getFirstPoint(), line);
					}
				}
			}
			appMediator.showReportLastRow();
		}
		landReport.report(Reportable.REPORT, "仮構線の数 = " + countLine);
		landReport.report(countError > 0 ? 4 : 3, "不適切な仮構線の数 = " + countError);
		return true;
	}

	/**
	 * 1本の仮構線を調べる
	 * @param line 仮構線（座標は経度・緯度、coordNumberが0でなければ平面直角座標）
	 * @param attribute01 属性01
	 * @param tile 30秒区画の枠（経度・緯度）
	 * @param coordNumber 平面直角座標系の系番号、経度・緯度なら0
	 * @return 違いの説明、正しければnull
	 */
	static String checkVirtualLine(Polyline3d line, int attribute01, Rect2d tile, int coordNumber) {
		// The attribute is checked first, so a bad value is reported even when the geometry is
		// also wrong. Example: 55 and 1601 pass, while 100, 999 and 10000 fall outside both
		// ranges.
		if (!(10 <= attribute01 && attribute01 <= 99) && !(1000 <= attribute01 && attribute01 <= 9999)) {
			return "属性01(" + attribute01 + ")が図式コードを指していません";
		}
		// A single point has no edge to test along the frame, so it is rejected here.
		if (line.size() < 2) {
			return "点が2点未満です";
		}
		// transformToBL is called on the clone rather than on line, which is what the caller later
		// reports.
		Polyline3d bl = (Polyline3d) line.clone();
		if (coordNumber != 0 && !bl.transformToBL(coordNumber)) {
			return "緯度経度に変換できません";
		}
		double[] x = bl.getX();
		double[] y = bl.getY();
		// Each vertex is tested before the edge that ends at it. Example: a line from one tile
		// corner to the opposite corner has both vertices on the frame, but its midpoint is the
		// tile center, so it fails the edge test.
		for (int i = 0; i < bl.size(); i++) {
			if (!tile.isOn(x[i], y[i], TOLERANCE_DEGREE)) {
				return (i + 1) + "番目の点が30秒区画の枠の上にありません";
			}
			// Edges are numbered from 1: when i is 1 the edge between the first and second points
			// is reported as 1番目の辺.
			if (i > 0 && !tile.isOn((x[i - 1] + x[i]) / 2.0, (y[i - 1] + y[i]) / 2.0, TOLERANCE_DEGREE)) {
				return i + "番目の辺が30秒区画の枠に沿っていません";
			}
		}
		// Null means every vertex and edge midpoint lay within TOLERANCE_DEGREE of the frame.
		return null;
	}
}
