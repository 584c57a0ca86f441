/*
 * Counts the elements of each class code in a DM, split into 2D and 3D, and writes one CSV row per
 * code that has any elements. It works like the other listing actions: the dialog gives the folder
 * and the CSV path, and the inherited folder scan calls listup once per DM file.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * ＤＭの情報を調べる 分類コードごとの要素の数 (２次元と３次元)
 */
public class DMListupInformation5Action extends DMListupInformationFolder {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "DMの情報を調べる(分類コード)";

	private DMListupInformation5Dialog dmListupInformation5Dialog;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスの有無
	 */
	public DMListupInformation5Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmListupInformation5Dialog == null) {
			dmListupInformation5Dialog = new DMListupInformation5Dialog(MENU_NAME, Util.getClassName(), null, appMediator);
			dmListupInformation5Dialog.initialize();
			dmListupInformation5Dialog.pack();
			dmListupInformation5Dialog.setLocationToCenter(landFrame);
		} else {
			dmListupInformation5Dialog.initialize();
		}
		dmListupInformation5Dialog.setVisible(true);
		return dmListupInformation5Dialog.isOK();
	}

	/**
	 * バッチ処理: ダイアログを表示しないで、iniファイルの設定を使う
	 * @param iniFile 設定ファイル
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmListupInformation5Dialog == null) {
			dmListupInformation5Dialog = new DMListupInformation5Dialog(MENU_NAME, Util.getClassName(), iniFile, appMediator);
			dmListupInformation5Dialog.initialize();
			dmListupInformation5Dialog.pack();
			dmListupInformation5Dialog.setLocationToCenter(landFrame);
		} else {
			// Reread the ini file on a reused dialog, because the constructor reads it only when
			// the dialog is first created.
			dmListupInformation5Dialog.updateIni(true, iniFile);
			dmListupInformation5Dialog.initialize();
		}
	}

	@Override
	String getOpenDm() {
		return dmListupInformation5Dialog.getOpenDm();
	}

	@Override
	String getSaveCsv() {
		return dmListupInformation5Dialog.getSaveCsv();
	}

	@Override
	String[] getHeader() {
		return new String[] {"分類コードごとの要素の数", "ファイル,分類コード,名称,要素数,２次元,３次元"};
	}

	@Override
	ArrayList<String> listup(DMData dmData) {
		return listupClassCode(dmData);
	}

	/**
	 * 分類コードごとの要素の数 (削除された要素は数えない)
	 * @return 要素のある分類コードごとに「分類コード,名称,要素数,２次元の数,３次元の数」
	 */
	static ArrayList<String> listupClassCode(DMData dmData) {
		ArrayList<String> rows = new ArrayList<String>();
		boolean isExtend = dmData.isFromExtendDm();
		// Class codes are used directly as indices, so only codes 0 to 9999 can be counted here;
		// getClassCodeCountElem fills both arrays.
		int[] count2D = new int[10000];
		int[] count3D = new int[10000];
		dmData.getClassCodeCountElem(count2D, count3D);
		// Rows come out in ascending code order; a code with 3 2D and 0 3D elements gives
		// "code,name,3,3,0", and codes with no elements are left out.
		for (int code = 0; code < count2D.length; code++) {
			int all = count2D[code] + count3D[code];
			if (all > 0) {
				rows.add(code + "," + DMInfo.getCodeName(code, false, isExtend) + "," + all + "," + count2D[code] + ","
						+ count3D[code]);
			}
		}
		return rows;
	}
}
