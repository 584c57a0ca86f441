/*
 * Keeps only the records whose elements are selected in each shapefile, and marks every element of
 * the other alive records as deleted after storing its state for undo. processDialog groups the
 * current selection by SHPData into leaveRecordMap, and stops with a message when no shape element
 * is selected; otherwise it shows a reused confirmation dialog. process00 then walks that map, so
 * it relies on processDialog having run first. A shapefile with no selected element never enters
 * the map and is left unchanged.
 */
package ixdefen.main.shp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

/**
 * 選択レコード以外を削除
 * <p>
 * 選択されている要素のあるシェープファイルについて、選択されている要素のレコード以外のレコードを削除します(Undo可能)。
 * 選択されている要素の無いシェープファイルは変えません。
 */
public class SHPLeaveSelectedRecordAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "選択レコード以外を削除";

	private SHPLeaveSelectedRecordDialog shpLeaveSelectedRecordDialog;

	/** 残すレコード (シェープデータごと) */
	private Map<SHPData, Set<SHPRecord>> leaveRecordMap;

	public SHPLeaveSelectedRecordAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		// Rebuilt on every call, so process00 works on the selection as it stood when the dialog
		// was opened.
		leaveRecordMap = collectSelectedRecord(appMediator.getSelectManager().getSelectedObjectAll());
		if (leaveRecordMap.isEmpty()) {
			OkHelpDialog.showDialog(MENU_NAME, "シェープの要素が選択されていません",
					"SHPLeaveSelectedRecordDialog", landFrame);
			return false;
		}
		// The dialog is built, packed and centered only once; later calls just reset its OK flag
		// before showing it again.
		if (shpLeaveSelectedRecordDialog == null) {
			shpLeaveSelectedRecordDialog = new SHPLeaveSelectedRecordDialog(MENU_NAME, appMediator);
			shpLeaveSelectedRecordDialog.initialize();
			shpLeaveSelectedRecordDialog.pack();
			shpLeaveSelectedRecordDialog.setLocationToCenter(landFrame);
		} else {
			shpLeaveSelectedRecordDialog.initialize();
		}
		shpLeaveSelectedRecordDialog.setVisible(true);
		return shpLeaveSelectedRecordDialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		for (Map.Entry<SHPData, Set<SHPRecord>> entry : leaveRecordMap.entrySet()) {
			deleteOtherRecord(entry.getKey(), entry.getValue(), geoStateEdit, landReport);
		}
		return true;
	}

	/** 選択されている要素のレコードを、シェープデータごとに集める */
	static Map<SHPData, Set<SHPRecord>> collectSelectedRecord(Object[] selected) {
		Map<SHPData, Set<SHPRecord>> map = new HashMap<SHPData, Set<SHPRecord>>();
		// A null array yields an empty map, which processDialog treats as nothing selected.
		for (int i = 0; selected != null && i < selected.length; i++) {
			if (!(selected[i] instanceof SHPElem)) {
				continue;
			}
			SHPRecord shpRecord = ((SHPElem) selected[i]).getShpRecord();
			// Elements of the same record add that record once because the set is a HashSet; three
			// selected elements from two records of one file give one key holding two records.
			map.computeIfAbsent(shpRecord.getShpData(), k -> new HashSet<SHPRecord>()).add(shpRecord);
		}
		return map;
	}

	/**
	 * 残すレコード以外の生きているレコードを削除する
	 * @return 削除したレコード数
	 */
	static int deleteOtherRecord(SHPData shpData, Set<SHPRecord> leave, GeoStateEdit geoStateEdit,
			Reportable report) {
		SHPRecord[] records = shpData.getRecordArrayAlive();
		int count = 0;
		for (int i = 0; records != null && i < records.length; i++) {
			if (leave.contains(records[i])) {
				continue;
			}
			SHPElem[] elems = records[i].getShpElemsAlive();
			for (int j = 0; elems != null && j < elems.length; j++) {
				// The state is stored into the pre-state before the deleted flag is set, so the
				// edit can restore it; swapping the two lines would record the already deleted
				// state.
				elems[j].storeState(geoStateEdit.getPreState());
				elems[j].setDeleted(true);
			}
			// Counts records, not elements, and includes a record that has no alive elements.
			count++;
		}
		report.report(Reportable.REPORT, shpData.getFileName() + " 残したレコード数=" + leave.size() + " 削除したレコード数=" + count);
		return count;
	}
}
