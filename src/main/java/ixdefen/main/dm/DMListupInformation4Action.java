/*
 * Collects, for every level-2 element group in a DM, the class codes, the group's identification
 * number, its element count and the lowest and highest element identification numbers, and turns
 * them into CSV rows. The dialog supplies the DM folder and the output CSV path. The inherited
 * folder scan calls listup once per DM file and prefixes each row with the file path.
 * listupRecordNumber walks the group tree and returns raw int arrays, which listup then formats as
 * text.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMInfo;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * ＤＭの情報を調べる 要素グループヘッダレコード(階層レベル2)ごとに、その中の要素の要素識別番号の範囲
 */
public class DMListupInformation4Action extends DMListupInformationFolder {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "DMの情報を調べる(要素識別番号)";

	/**
	 * Created on first use and kept, so later runs reuse the same dialog and its settings.
	 */
	private DMListupInformation4Dialog dmListupInformation4Dialog;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスの有無
	 */
	public DMListupInformation4Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call builds, sizes and centers the dialog; later calls just reset it
		// before it is shown again.
		if (dmListupInformation4Dialog == null) {
			dmListupInformation4Dialog = new DMListupInformation4Dialog(MENU_NAME, Util.getClassName(), null, appMediator);
			dmListupInformation4Dialog.initialize();
			dmListupInformation4Dialog.pack();
			dmListupInformation4Dialog.setLocationToCenter(landFrame);
		} else {
			dmListupInformation4Dialog.initialize();
		}
		dmListupInformation4Dialog.setVisible(true);
		return dmListupInformation4Dialog.isOK();
	}

	/**
	 * バッチ処理: ダイアログを表示しないで、iniファイルの設定を使う
	 * @param iniFile 設定ファイル
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmListupInformation4Dialog == null) {
			dmListupInformation4Dialog = new DMListupInformation4Dialog(MENU_NAME, Util.getClassName(), iniFile, appMediator);
			dmListupInformation4Dialog.initialize();
			dmListupInformation4Dialog.pack();
			dmListupInformation4Dialog.setLocationToCenter(landFrame);
		} else {
			// A reused dialog must reread the given ini file, because the constructor reads it
			// only when the dialog is first created.
			dmListupInformation4Dialog.updateIni(true, iniFile);
			dmListupInformation4Dialog.initialize();
		}
	}

	@Override
	String getOpenDm() {
		return dmListupInformation4Dialog.getOpenDm();
	}

	@Override
	String getSaveCsv() {
		return dmListupInformation4Dialog.getSaveCsv0();
	}

	@Override
	String[] getHeader() {
		return new String[] {"要素グループヘッダレコード内の要素の要素識別番号の範囲",
				"ファイル,階層レベル1の分類コード,要素グループの分類コード,名称,要素グループの要素識別番号,要素数,要素識別番号の最小,要素識別番号の最大,欠番の数"};
	}

	@Override
	ArrayList<String> listup(DMData dmData) {
		ArrayList<String> rows = new ArrayList<String>();
		boolean isExtend = dmData.isFromExtendDm();
		ArrayList<int[]> list = listupRecordNumber(dmData);
		for (int i = 0; i < list.size(); i++) {
			int[] r = list.get(i);
			String row = r[0] + "," + r[1] + "," + DMInfo.getCodeName(r[1], false, isExtend) + "," + r[2] + "," + r[3];
			// 要素がなければ範囲は空欄
			if (r[3] > 0) {
				// The missing count is the gaps in the range: with min 10, max 15 and 4 elements,
				// 15 - 10 + 1 - 4 = 2.
				row += "," + r[4] + "," + r[5] + "," + (r[5] - r[4] + 1 - r[3]);
			} else {
				// Three empty cells keep the column count equal to the header and hide the min and
				// max sentinels left when a group has no elements.
				row += ",,,";
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * 要素グループヘッダレコード(階層レベル2)ごとの、その中の要素の要素識別番号の範囲
	 * @return {階層レベル1の分類コード, 要素グループの分類コード, 要素グループの要素識別番号, 要素数, 最小, 最大} のリスト
	 */
	static ArrayList<int[]> listupRecordNumber(DMData dmData) {
		ArrayList<int[]> list = new ArrayList<int[]>();
		DMGroup[] group1 = dmData.getDmGroupArrayShallow();
		// A DM with no top-level groups gives an empty list, so listup produces no rows for that
		// file.
		if (group1 == null) {
			return list;
		}
		for (int i = 0; i < group1.length; i++) {
			DMGroup[] group2 = group1[i].getDmGroupArrayShallow();
			if (group2 == null) {
				continue;
			}
			for (int j = 0; j < group2.length; j++) {
				DMElem[] elems = group2[j].getDmElemArrayShallow();
				int count = 0;
				// Sentinels let the first element set both bounds; they stay unchanged when a
				// group has no elements, which is why listup checks the count first.
				int min = Integer.MAX_VALUE;
				int max = Integer.MIN_VALUE;
				if (elems != null) {
					for (int k = 0; k < elems.length; k++) {
						int number = elems[k].getRecogNumberInt();
						min = Math.min(min, number);
						max = Math.max(max, number);
						count++;
					}
				}
				list.add(new int[] {group1[i].getClassCode(), group2[j].getClassCode(), group2[j].getRecogNumberInt(),
						count, min, max});
			}
		}
		return list;
	}
}
