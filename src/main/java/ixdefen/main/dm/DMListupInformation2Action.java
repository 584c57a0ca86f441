/*
 * Menu action that turns each DM sheet into one CSV row holding its sheet number, map level, sheet
 * extent and the count of elements of each record type. processDialog and processDialogForBatch
 * create or refresh one cached dialog, and getOpenDm and getSaveCsv read the chosen paths from it,
 * so one of those two must run before the getters. getHeader and listup supply the heading lines
 * and rows through the DMListupInformationFolder overrides.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * ＤＭの情報を調べる 図郭ヘッダ(図郭番号・地図情報レベル・図郭の範囲)と要素の種類ごとの数
 */
public class DMListupInformation2Action extends DMListupInformationFolder {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "DMの情報を調べる(図郭)";

	private DMListupInformation2Dialog dmListupInformation2Dialog;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスの有無
	 */
	public DMListupInformation2Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created once and reused; later calls only clear the OK flag, so the
		// previous entries remain.
		if (dmListupInformation2Dialog == null) {
			dmListupInformation2Dialog = new DMListupInformation2Dialog(MENU_NAME, Util.getClassName(), null, appMediator);
			dmListupInformation2Dialog.initialize();
			// Packed before centering because setLocationToCenter uses the current size.
			dmListupInformation2Dialog.pack();
			dmListupInformation2Dialog.setLocationToCenter(landFrame);
		} else {
			dmListupInformation2Dialog.initialize();
		}
		dmListupInformation2Dialog.setVisible(true);
		// setVisible blocks on the modal dialog, so isOK reflects the button that closed it.
		return dmListupInformation2Dialog.isOK();
	}

	/**
	 * バッチ処理: ダイアログを表示しないで、iniファイルの設定を使う
	 * @param iniFile 設定ファイル
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmListupInformation2Dialog == null) {
			dmListupInformation2Dialog = new DMListupInformation2Dialog(MENU_NAME, Util.getClassName(), iniFile, appMediator);
			dmListupInformation2Dialog.initialize();
			dmListupInformation2Dialog.pack();
			dmListupInformation2Dialog.setLocationToCenter(landFrame);
		} else {
			// An existing dialog reads settings only at construction, so in batch mode it is
			// reloaded from iniFile here; the dialog is never shown.
			dmListupInformation2Dialog.updateIni(true, iniFile);
			dmListupInformation2Dialog.initialize();
		}
	}

	@Override
	String getOpenDm() {
		return dmListupInformation2Dialog.getOpenDm();
	}

	@Override
	String getSaveCsv() {
		return dmListupInformation2Dialog.getSaveCsv();
	}

	@Override
	String[] getHeader() {
		// The second line names a file column followed by 14 columns; listupSheet produces exactly
		// those 14 and no file column.
		return new String[] {"図郭と要素の種類ごとの数",
				"ファイル,図郭番号,地図情報レベル,図郭の左下X,図郭の左下Y,図郭の右上X,図郭の右上Y,面(E1),線(E2),円(E3),円弧(E4),点(E5),方向(E6),注記(E7),属性(E8),３次元の要素"};
	}

	@Override
	ArrayList<String> listup(DMData dmData) {
		ArrayList<String> rows = new ArrayList<String>();
		rows.add(listupSheet(dmData));
		return rows;
	}

	/**
	 * 図郭と要素の種類ごとの数 (削除された要素は数えない)
	 * @return 「図郭番号,地図情報レベル,図郭の範囲(4列),面,線,円,円弧,点,方向,注記,属性,３次元の要素の数」
	 */
	static String listupSheet(DMData dmData) {
		// 添字は要素の種類 (DMElem.RECORD_TYPE_POLYGON(1)～RECORD_TYPE_ATTRIBUTE(8))
		int[] count = new int[DMElem.RECORD_TYPE_COUNT];
		// Counted separately from the type counts, so a 3D element adds to both its type column
		// and this total.
		int count3D = 0;
		DMElem[] elems = dmData.getDmElemArray();
		if (elems != null) {
			for (int i = 0; i < elems.length; i++) {
				int type = elems[i].getRecordType();
				// Types outside the array are ignored and appear in no type column.
				if (type >= 0 && type < count.length) {
					count[type]++;
				}
				if (elems[i].is3D()) {
					count3D++;
				}
			}
		}
		Rect2d rect = dmData.getSheetRect();
		String row = dmData.getSheetNumber() + "," + dmData.getMapLevel() + "," + Fmt.fmt(rect.minX, 3) + ","
				+ Fmt.fmt(rect.minY, 3) + "," + Fmt.fmt(rect.maxX, 3) + "," + Fmt.fmt(rect.maxY, 3);
		// Example: elements of types line, line and polygon, one of them 3D, give the counts
		// 1,2,0,0,0,0,0,0 followed by 1.
		for (int type = DMElem.RECORD_TYPE_POLYGON; type <= DMElem.RECORD_TYPE_ATTRIBUTE; type++) {
			row += "," + count[type];
		}
		return row + "," + count3D;
	}
}
