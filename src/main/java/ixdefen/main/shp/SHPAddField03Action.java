/*
 * Adds a numeric field named グループ２ to shapefiles and fills it for each live record from that
 * record's GEOM_2 value, then saves the result. processDialog checks the license and shows the
 * modal dialog. process00 then passes through process01 to process02, which validates either a
 * single input file or a folder of .shp files and calls process03 for each one. process03 reads
 * the shape data, lets process10 add and fill the field, then writes the shapefile and copies its
 * projection file. The dialog is built once and reused, and hasLicense carries the license state
 * from processDialog into the write step.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * シェープにフィールドを追加(特殊)メニュー
 */
public class SHPAddField03Action extends WelraTroAction {

	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "シェープにフィールドを追加(特殊)";

	/** フィールド名「GEOM_2」 */
	private static final String FIELD_NAME_GEOM_2 = "GEOM_2";
	/** フィールド名「グループ２」 */
	private static final String FIELD_NAME_グループ２ = "グループ２";

	/** フィールド長 */
	private static final int FIELD_LENGTH_02 = 2;

	/** ダイアログ。*/
	private SHPAddField03Dialog shpAddField03Dialog;

	/**
	 * コンストラクタ。
	 *
	 * @param isCSVLineMenu
	 * @param appMediator
	 */
	public SHPAddField03Action(boolean isCSVLineMenu, AppMediator appMediator) {
		super(MENU_NAME, isCSVLineMenu, appMediator);
	}

	/**
	 * Returns false when the user declines to continue without a license or closes the dialog
	 * without OK; only a true result lets the processing methods run with the dialog's current
	 * settings.
	 */
	@Override
	public boolean processDialog() {
		// Either an option flag or a valid application license sets hasLicense; this method only
		// ever sets it to true.
		if (OptOpt.option_fukken_co_jp_20190201()) {
			hasLicense = true;
		}

		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

		// ライセンスがない場合は確認する
		if (!hasLicense) {
			// Without a license the user must confirm that only part of the data will be saved,
			// and declining stops before the dialog appears.
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// ダイアログ作成。
		if (shpAddField03Dialog == null) {
			// The dialog is built, packed and centred only on first use; later calls reinitialise
			// the same instance.
			shpAddField03Dialog = new SHPAddField03Dialog(MENU_NAME, appMediator);
			// ダイアログの初期化。
			shpAddField03Dialog.initialize();
			// ダイアログの各部設定。
			shpAddField03Dialog.pack();
			// ダイアログをセンターに配置。
			shpAddField03Dialog.setLocationToCenter(landFrame);
		} else {
			// ダイアログの初期化。
			shpAddField03Dialog.initialize();
		}

		// ダイアログ表示（モーダルで、ここに戻るのは閉じた後）。
		shpAddField03Dialog.setVisible(true);
		if (!shpAddField03Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * 処理を実行する。
	 *
	 * @return true, if successful
	 */
	@Override
	public boolean process00(CheckInfo targCheckInfo, CheckInfo condCheckInfo, Rect3d areaRect) {

		// Always reports success; every failure inside is sent to landReport as a warning instead
		// of being returned.
		process01(targCheckInfo, condCheckInfo, areaRect);

		return true;
	}

	/**
	 * 処理を実行する。
	 */
	public void process01(CheckInfo targCheckInfo, CheckInfo condCheckInfo, Rect3d areaRect) {

		process02(targCheckInfo, condCheckInfo, areaRect);
	}

	/**
	 * 処理を実行する。
	 */
	public void process02(CheckInfo targCheckInfo, CheckInfo condCheckInfo, Rect3d areaRect) {
		// In folder mode the open path names a folder, and each .shp file in it is written under
		// the same file name into the output folder.
		if (!shpAddField03Dialog.isFileOrFolderFile()) {
			// 入力フォルダが指定されている

			// 入力フォルダ
			String openStr = shpAddField03Dialog.getOpenShp();
			if (openStr == null || openStr.length() == 0) {
				landReport.report(Reportable.WARNING,
						"入力フォルダが指定されていません");
				return;
			}
			File inFolder = new File(openStr);
			if (!inFolder.exists()) {
				landReport.report(Reportable.WARNING,
						"フォルダ[" + openStr + "]がありません");
				return;
			}
			if (!inFolder.isDirectory()) {
				landReport.report(Reportable.WARNING,
						"フォルダ[" + openStr + "]はフォルダではありません");
				return;
			}

			// 対象ファイル配列
			File[] fileArray = inFolder.listFiles();
			// listFiles gives null when the folder cannot be listed, so null and an empty folder
			// are both reported as having no files.
			if (fileArray == null || fileArray.length == 0) {
				landReport.report(Reportable.WARNING,
						"フォルダ[" + openStr + "]にファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT,
					"入力フォルダ " + inFolder.getAbsolutePath());
			// ファイル配列から「*.shp」のファイルだけ取り出して配列を作る
			ArrayList<File> listForShp = new ArrayList<File>(fileArray.length);

			// Only the folder's own entries are checked, not subfolders, and only names with the
			// shp extension are kept.
			for (int index = 0; index < fileArray.length; index++) {
				if (StringUtil.isSameExtension(fileArray[index].getName(), "shp")) {
					listForShp.add(fileArray[index]);
				}
			}
			if (listForShp.isEmpty()) {
				landReport.report(Reportable.WARNING,
						"フォルダ[" + openStr + "]には拡張子「.shp」のファイルがありません");
				return;
			}
			Object[] objectArray = listForShp.toArray();
			File[] shpFileArray = new File[objectArray.length];
			System.arraycopy(objectArray, 0, shpFileArray, 0, objectArray.length);
			// 出力フォルダ
			String saveStr = shpAddField03Dialog.getSaveShp();
			File outFolder = null;
			// The output folder must already exist; a blank path or a missing folder stops the run
			// before any file is read.
			if (saveStr != null && saveStr.length() > 0) {
				outFolder = new File(saveStr);
				if (!outFolder.exists()) {
					landReport.report(Reportable.WARNING,
							"SHP出力のフォルダ[" + outFolder.getAbsolutePath() + "]がありません");
					return;
				}
			}
			if (outFolder == null) {
				landReport.report(Reportable.WARNING,
						"SHP出力のフォルダが指定されていません");
				return;
			}
			for (int index = 0; index < shpFileArray.length; index++) {
				// Cancellation is checked before each file, so the file in progress finishes but
				// the remaining files are skipped.
				if (measureCanceled) { return; }
				File inFile = shpFileArray[index];
				// 出力フォルダ　＋　入力ファイル名　＝　出力ファイル
				File outFile =  new File(outFolder, inFile.getName());
				process03(inFile, outFile,
							  targCheckInfo, condCheckInfo, areaRect);
			}

			if (measureCanceled) { return; }
		} else {
			//（入力）「.shp」ファイルが単独指定されている

			// 入力ファイル
			String inStr = shpAddField03Dialog.getOpenShp();
			// In single-file mode the open path must name an existing regular file.
			if (inStr == null || inStr.length() == 0) {
				landReport.report(Reportable.WARNING,
						"入力ファイルが指定されていません");
				return;
			}
			File shpInFile = new File(inStr);
			if (!shpInFile.exists()) {
				landReport.report(Reportable.WARNING,
						"ファイル[" + inStr + "]がありません");
				return;
			}
			if (!shpInFile.isFile()) {
				landReport.report(Reportable.WARNING,
						"ファイル[" + inStr + "]はファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT,
					"入力ファイル " + shpInFile.getAbsolutePath());
			// 出力ファイル
			File shpOutFile = null;
			String outStr = shpAddField03Dialog.getSaveShp();
			// A missing extension is appended, so "out" becomes "out.shp"; a blank output path
			// leaves shpOutFile null, and it is passed on to process03 unchanged.
			if (outStr != null && outStr.length() > 0) {
				if (!StringUtil.isSameExtension(outStr, "shp")) {
					outStr += ".shp";
				}
				shpOutFile = new File(outStr);
			}
			process03(shpInFile, shpOutFile,
						  targCheckInfo, condCheckInfo, areaRect);
		}
	}

	/**
	 * 処理を実行する。
	 */
	private void process03(File shpInFile, File shpOutFile,
						       CheckInfo targCheckInfo, CheckInfo condCheckInfo, Rect3d areaRect) {

		SHPData shpData;
		// 処理メッセージ
		measureString1 = "リード " + shpInFile.getAbsolutePath();
		shpData = SHPReadUtil.readShapeFile(shpInFile,
												landReport, appMediator.getLandFrame());
		// A null result from the reader ends this file, and nothing is written.
		if (shpData == null) { return; }
		// If process10 rejects the data, no output is written for this file.
		if (!process10(shpInFile, shpData)) {
			return;
		}

		// 処理メッセージ
		measureString1 = "保存 " + shpInFile.getAbsolutePath();
		int recordCount = shpData.getRecordCountAlive();
		// ライセンスがない場合は一部のデータのみ保存
		boolean checkForLicense = !hasLicense;
		// The projection file is copied only after the shapefile was written successfully.
		if (SHPWriteUtil.writeShpFile(shpData, shpOutFile,
										  landReport, "レコード数=" + Fmt.insertComma(recordCount), checkForLicense)) {
			// ProjFile
			PRJWriter.copyPrjFile(shpInFile, shpOutFile, landReport);
		}
	}

	/**
	 * 処理を実行する。
	 */
	private boolean process10(File srcSHPFile, SHPData shpData) {

		// A file without GEOM_2 is skipped with a warning before any field is added.
		if (!shpData.hasFieldName(FIELD_NAME_GEOM_2)) {
			landReport.report(Reportable.WARNING,
					srcSHPFile.getAbsolutePath() + "にはフィールド「" + FIELD_NAME_GEOM_2 + "」がありません");
			return false;
		}

		// 1レコードずつ試す。
		SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
		if (shpRecordArray == null) {
			landReport.report(Reportable.WARNING,
					shpData.getFullName() + "にレコードがありません");
			return false;
		}
		Chk.wrt("SHPAddField03Action::process10 shpRecord.length = " + shpRecordArray.length);
		landReport.report(Reportable.REPORT,
				srcSHPFile.getName() + " レコード数=" + Fmt.insertComma(shpRecordArray.length));

		// フィールドグループ２を追加(FIELD_NAME_グループ２)
		if (shpData.hasFieldName(FIELD_NAME_グループ２)) {
			// OK
		} else {
			// The field is added as numeric, two characters wide with no decimals, only when it is
			// missing; an existing グループ２ keeps its definition and its values are overwritten in
			// the loop below.
			shpData.appendAttribute(FIELD_NAME_グループ２, 'N', FIELD_LENGTH_02, 0, null);
		}
		for (int recordIndex = 0; recordIndex < shpRecordArray.length; recordIndex++) {
			// Only live records are in the array, so deleted records keep whatever value the new
			// field gives them.
			int geomValue = shpRecordArray[recordIndex].getAttributeInt(FIELD_NAME_GEOM_2);
			// GEOM_2の値をグループ２の値に変換する
			int setValue;
			// Each GEOM_2 value from 0 to 28 has its own case, and every one of them lands in 0 to
			// 5: 0 gives 0 and the others give a group from 1 to 5. For example, 14 gives 1, 13
			// gives 3, 10 gives 4 and 3 gives 5. Any other value, such as 29 or a negative number,
			// gives -1 and one warning per record, and -1 still fits the two-character width.
			switch (geomValue) {
				case 0 : setValue = 0; break;
				case 1 : setValue = 5; break;
				case 2 : setValue = 5; break;
				case 3 : setValue = 5; break;
				case 4 : setValue = 5; break;
				case 5 : setValue = 5; break;
				case 6 : setValue = 5; break;
				case 7 : setValue = 5; break;
				case 8 : setValue = 5; break;
				case 9 : setValue = 5; break;
				case 10: setValue = 4; break;
				case 11: setValue = 4; break;
				case 12: setValue = 2; break;
				case 13: setValue = 3; break;
				case 14: setValue = 1; break;
				case 15: setValue = 2; break;
				case 16: setValue = 3; break;
				case 17: setValue = 4; break;
				case 18: setValue = 1; break;
				case 19: setValue = 2; break;
				case 20: setValue = 1; break;
				case 21: setValue = 5; break;
				case 22: setValue = 5; break;
				case 23: setValue = 5; break;
				case 24: setValue = 5; break;
				case 25: setValue = 1; break;
				case 26: setValue = 3; break;
				case 27: setValue = 3; break;
				case 28: setValue = 5; break;
				default : setValue = -1;
							landReport.report(Reportable.WARNING,
									"フィールド「" + FIELD_NAME_GEOM_2 + "」の値=" + geomValue + "には対応していません、-1をセットします");
							break;
			}
			shpRecordArray[recordIndex].setAttributeInt(FIELD_NAME_グループ２, setValue);
		}
		// True tells process03 to go on and write the file.
		return true;
	}
}
