/*
 * Builds a .dmi index file from the DM files found in a folder. processDialog creates the settings
 * dialog once, reuses it on later runs, and returns whether it was closed with OK. process00 then
 * runs a chain, process01 through process05, that reads its input from that dialog. The chain
 * reports the settings, checks the input folder and output name, reads every DM file, and fills
 * one DMIndexRec from all element records. That record is then written as the index file.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.Arrays;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMIndexRec;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMWriter;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * DMからインデックスファイルを作成するアクション
 *
 */
public class DMIndexFile2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	static final private String MENU_NAME = "インデックスファイル作成";
	/**
	 * The dialog is created on the first processDialog call and kept for later runs. process02
	 * through process05 read from it, so process00 needs processDialog to have run first.
	 */
	private DMIndexFile2Dialog dmIndexFile2Dialog;

	public DMIndexFile2Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {

		LandFrame landFrame = appMediator.getLandFrame(); // landFrame

		// On first use the dialog is built, initialized, packed and centered; pack comes before
		// centering because centering uses the dialog size. On later runs only initialize is
		// called, so the size, position and inputs from the previous run are kept.
		if (this.dmIndexFile2Dialog == null) {
			dmIndexFile2Dialog = new DMIndexFile2Dialog(MENU_NAME, appMediator); // コンテキストを引き継ぐ
			dmIndexFile2Dialog.initialize(); // ダイアログの初期化
			dmIndexFile2Dialog.pack(); // ウィンドウのサイズの決定
			dmIndexFile2Dialog.setLocationToCenter(landFrame); // 中心の場所にする
		} else {
			dmIndexFile2Dialog.initialize(); // ダイアログの初期化
		}

		dmIndexFile2Dialog.setVisible(true); // 表示(モーダルの場合、ここでブロック)

		// Returns false unless the dialog reports it was closed with OK.
		if (!dmIndexFile2Dialog.isOK())
			return false; // 閉じるボタンを押して閉じた

		return true;
	}

	/**
	 * インデックスファイル作成の実行
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, GeoStateEdit geoStateEdit) {
		// Always returns true; problems are sent to the land report as warnings instead of being
		// returned.
		process01(checkInfo);
		return true;
	}

	/**
	 * 処理01
	 *
	 */
	private void process01(CheckInfo checkInfo) {
		process02(checkInfo);
	}

	/**
	 * 処理02
	 *
	 * ダイアログの設定をレポートする
	 *
	 */
	private void process02(CheckInfo checkInfo) {
		// The settings are reported before any checks, so they appear in the report even when a
		// later check stops the run.
		int epsgCode = dmIndexFile2Dialog.getCoordSystemNumber();
		String organ = dmIndexFile2Dialog.getPlanOrganization(); // 計画機関名
		String year = dmIndexFile2Dialog.getWestYear(); // 西暦年号系
		String rule = dmIndexFile2Dialog.getWorkRule(); // 作業規程名
		landReport.report(Reportable.REPORT, "平面直角座標系 = " + epsgCode);
		landReport.report(Reportable.REPORT, "計画機関名 = " + organ);
		landReport.report(Reportable.REPORT, "西暦年号系 = " + year);
		landReport.report(Reportable.REPORT, "作業規程名 = " + rule);

		process03(checkInfo);
	}

	/**
	 * 処理03<br/>
	 * 入出ファイル名のチェック<br/>
	 *
	 * @param checkInfo // チェックライン情報
	 */
	private void process03(CheckInfo checkInfo) {

		String openDmiString = dmIndexFile2Dialog.getOpenDm(); // DMのフォルダ名
		// Each failed check reports a warning and returns before anything is read or written, and
		// it also skips the final scroll of the report panel.
		if (openDmiString == null || openDmiString.length() == 0) {
			landReport.report(Reportable.WARNING, "DMのフォルダが指定されていません");
			return;
		}
		File openDirFile = new File(openDmiString);
		if (!openDirFile.exists()) {
			landReport.report(Reportable.WARNING, openDirFile.getAbsolutePath() + " DMのフォルダがありません");
			return;
		}

		// -- .dmファイルを列挙 --
		File[] dmFiles = DMFileUtil.listupDmFiles(openDirFile, landReport);
		// A null result means the folder gave no DM files to index.
		if (dmFiles == null) {
			landReport.report(Reportable.WARNING, openDirFile.getAbsolutePath() + " に.dmあるいは.kihがありません");
			return;
		}

		// -- インデックスファイル保存名 --
		String saveDmiString = dmIndexFile2Dialog.getSaveDmi(); // インデックスファイル .dmi 出力ファイル
		if (saveDmiString == null || saveDmiString.length() == 0) {
			landReport.report(Reportable.WARNING, "インデックスファイルが指定されていません");
			return;
		}
		// For example, "index" becomes "index.dmi", while a name that already passes the extension
		// check is kept as is.
		if (!StringUtil.isSameExtension(saveDmiString, "dmi")) {
			saveDmiString = saveDmiString + ".dmi"; // 拡張子をつける
		}
		File saveDmiFile = new File(saveDmiString); // ファイル

		process04(dmFiles, saveDmiFile, checkInfo); // 処理04へ

		// -- レポートパネルの最下行へ移動する --
		appMediator.showReportLastRow();
	}

	/**
	 * 処理04
	 *
	 * DMデータの読み込み
	 *
	 * @param dmFiles 入力ファイル群
	 * @param dmiFile 出力ファイル
	 * @param checkInfo
	 */

	private void process04(File[] dmFiles, File dmiFile, CheckInfo checkInfo) {

		// -- 拡張DMを含んでいるか --
		boolean isExtendDm = false;

		// -- DMデータ配列を初期化に読み込み --
		DMData[] dmDataAry = new DMData[dmFiles.length];
		// All files are read before the record is built. The first unreadable file stops the whole
		// run with a warning, and no index file is written. isExtendDm becomes true if any one
		// file comes from extended DM.
		for (int ii = 0; ii < dmFiles.length; ii++) {
			dmDataAry[ii] = DMReadAction.createDmData(dmFiles[ii], appMediator); // DMデータを作成
			if (dmDataAry[ii] == null) {
				landReport.report(Reportable.WARNING, dmFiles[ii].getAbsolutePath() + " 読めません");
				return;
			}

			if (dmDataAry[ii].isFromExtendDm()) {
				isExtendDm = true; // 拡張DMを含んでいる
			}

			landReport.reportOpen(dmFiles[ii]); // DMのオープンをレポートする
		}

		// =====================
		// -- DMレコードを作成 --
		// =====================
		DMIndexRec dmiRec = new DMIndexRec();
		// -- DMIレコードの直接間接指定の項目の設定 --
		dmiRec.setMisc(dmIndexFile2Dialog.getCoordSystemNumber(), // 平面直角座標系番号
				dmIndexFile2Dialog.getPlanOrganization(), // 計画機関名
				dmIndexFile2Dialog.getWestYear(), // 西暦年号系
				dmIndexFile2Dialog.getWorkRule()); // 作業規程名
		// -- DMのレコードから読み込み --
		process05(dmFiles, dmDataAry, dmiRec, checkInfo);

		// ===========================
		// -- インデックスファイル記録 --
		// ===========================
		DMWriter.writeIndexFile(dmiFile.getAbsolutePath(), dmiRec, false, isExtendDm, landReport);
	}

	/**
	 * 処理05
	 *
	 * DMのレコードから読み込み
	 *
	 * @param dmFiles 入力ファイル群
	 * @param dmDataAry DMデータ
	 * @param dmiRec DMIレコード
	 * @param checkInfo
	 */
	private void process05(File[] dmFiles, DMData[] dmDataAry, DMIndexRec dmiRec, CheckInfo checkInfo) {

		AppMediator appMediator = this.appMediator; // アプリケーションコンテキスト
		appMediator.getLandReport();

		// The flags and dimension kinds are reset before the loop, so only the records read below
		// set them.
		dmiRec.initUseDataTypeFlag(); // DM利用データ種類フラグの初期化処理
		dmiRec.initCoordDimensionKind(); // 座標次元区分の初期化

		String[] sheetNoAry = new String[dmDataAry.length]; // 図葉番号群
		boolean hasShift = false; // DM内にシフトデータのあるレコードがある
		boolean hasHidden = false; // DM内に隠れ線、隠れ点属性のあるレコードがある
		// Each file overwrites this value, so the record gets the version of the last file in
		// dmFiles order. It stays -1 only if there are no files.
		int dmVersionNo = -1; // DMバージョンNo

		for (int ii = 0; ii < dmDataAry.length; ii++) {
			String dmName = dmFiles[ii].getName(); // DMファイル短縮名
			long dmLength = dmFiles[ii].length(); // DMファイルサイズ(byte)
			dmVersionNo = dmDataAry[ii].getVersionInt(); // DMバージョンNo
			sheetNoAry[ii] = dmDataAry[ii].getSheetNumber(); // 図番名

			// -- レコードを読み込む --
			Object[] dmElems = dmDataAry[ii].getElementArray(); // DMデータ要素本体
			for (int jj = 0; jj < dmElems.length; jj++) {
				DMElem dmElem = (DMElem) dmElems[jj]; // DM要素
				int classCode = dmElem.getClassCode(); // 分類コード

				// -- DM利用データ種類フラグ関連 --
				dmiRec.setUseDataTypeFlag(classCode, dmElem.getRecordType());

				// -- シフト --
				if (!hasShift) {
					// Once a shifted record is found, the flag stays true and this test is skipped
					// for all remaining elements; the hidden check below works the same way.
					if (dmElem.getShiftKindValue() != 0) { // シフトデータのあるレコード
						hasShift = true; // DM内にシフトデータのあるレコードがある
					}
				}

				// -- 隠れ点・隠れ線 --
				if (!hasHidden) {
					if (dmElem.getHiddenKind() != 0) { // DMレコードの隠れ点・隠れ線区分で隠れ
						hasHidden = true; // DM内に隠れ線、隠れ点属性のあるレコードがある
					}
				}
				// -- 実データ区分から座標次元区分を設定 --
				switch (dmElem.getRealDataKindInt()) {
				// The real data kind sets the dimension per class code. For kinds 0 and 1, only a
				// DMPoint sets it, using is3D; for example, a 3D point with kind 1 sets 3. Kind 2
				// sets 2, kinds 3 and 6 set 3, and any other kind leaves it unchanged.
				case 0:
				case 1:
					if (dmElem instanceof DMPoint) {
						if (dmElem.is3D()) {
							dmiRec.setCoordDimensionKind(classCode, 3); // 3次元
						} else {
							dmiRec.setCoordDimensionKind(classCode, 2); // 2次元
						}
					}
					break;
				case 2:
					dmiRec.setCoordDimensionKind(classCode, 2); // 2次元
					break;
				case 3:
					dmiRec.setCoordDimensionKind(classCode, 3); // 3次元
					break;
				case 6:
					dmiRec.setCoordDimensionKind(classCode, 3); // 3次元
					break;
				}
			}
		}

		// Sorting makes the stored sheet numbers independent of the order the files were listed
		// in.
		Arrays.sort(sheetNoAry); // ソート
		dmiRec.setDmVersionNumber(dmVersionNo); // DMバージョンNo
		dmiRec.setSheetNumber(sheetNoAry); // 図番名
		dmiRec.setHasShift(hasShift); // DM内にシフトデータのあるレコードがある
		dmiRec.setHasHidden(hasHidden); // DM内に隠れ線、隠れ点属性のあるレコードがある
	}

}
