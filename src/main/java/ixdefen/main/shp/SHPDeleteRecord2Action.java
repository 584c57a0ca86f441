/*
 * Filters the records of one shapefile, or of every shapefile listed from a folder, by one
 * attribute field chosen in a dialog, and optionally writes the filtered shapes to a new .shp file
 * with the source projection file copied beside it. A record is kept when its field value meets at
 * least one enabled condition: blank, inside a numeric range, or equal to a listed string; every
 * other record is marked deleted. processDialog or processDialogForBatch must run first, because
 * they create the dialog and set the license flag. The later steps read their settings from that
 * shared dialog, and process00 runs them in order from process01 to process05.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class SHPDeleteRecord2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	public final static String MENU_NAME = "シェープのレコードを残す";
	/**
	 * Created on the first dialog call and reused afterwards. A null value here means process02
	 * and later would fail, so a dialog method has to run before process00.
	 */
	private SHPDeleteRecord2Dialog shpDeleteRecord2Dialog = null;

	//---------------------- ctor

	public SHPDeleteRecord2Action(boolean processCopy, AppMediator appMediator) {
		super(MENU_NAME, processCopy, appMediator);
	}

	//---------------------- inner

	private void processCheckLicense() {
		// Either check can grant the license, and this method only ever sets the flag to true,
		// never back to false.
		if (OptOpt.option_fukken_co_jp_20190201()) {
			hasLicense = true;
		}

		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (hasLicense == false) {
			// Without a license the user may still go on, but the output is then written in demo
			// mode (see process04).
			if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を出力しません") == false) {
				return false;
			}
		}

		String title = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call packs and centres the dialog; later calls only re-initialize it, so
		// its position is kept.
		if (shpDeleteRecord2Dialog == null) {
			shpDeleteRecord2Dialog = new SHPDeleteRecord2Dialog(MENU_NAME, title, null, appMediator);
			shpDeleteRecord2Dialog.initialize();
			shpDeleteRecord2Dialog.pack();
			shpDeleteRecord2Dialog.setLocationToCenter(landFrame);
		} else {
			shpDeleteRecord2Dialog.initialize();
		}
		shpDeleteRecord2Dialog.setVisible(true);
		if (shpDeleteRecord2Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/** バッチ処理用にダイアログを用意する（表示はしない） */
	public void processDialogForBatch(File batOpenDir, Reportable plainDocument) {
		processCheckLicense();

		String title = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (shpDeleteRecord2Dialog == null) {
			shpDeleteRecord2Dialog = new SHPDeleteRecord2Dialog(MENU_NAME, title, batOpenDir, appMediator);
			shpDeleteRecord2Dialog.initialize();
			shpDeleteRecord2Dialog.pack();
			shpDeleteRecord2Dialog.setLocationToCenter(landFrame);
		} else {
			// The batch folder is stored before initialize, so the reused dialog picks up the new
			// folder.
			shpDeleteRecord2Dialog.updateIni(true, batOpenDir);
			shpDeleteRecord2Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo ci, CheckInfo ci2, Rect3d targetZahyoHanni) {
		process01(ci, ci2, targetZahyoHanni);
		return true;
	}

	private void process01(CheckInfo ci, CheckInfo ci2, Rect3d targetZahyoHanni) {
		if (hasLicense == false) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		process02(ci, ci2, targetZahyoHanni);
	}

	/**
	 * Only logs the chosen conditions; the filtering itself is done in process05.
	 */
	private void process02(CheckInfo ci, CheckInfo ci2, Rect3d targetZahyoHanni) {
		String fieldName = shpDeleteRecord2Dialog.getFieldName();
		landReport.report(Reportable.REPORT, "フィールド名 = 「" + fieldName + "」");
		boolean b1 = shpDeleteRecord2Dialog.isBlankSpace();
		landReport.report(Reportable.REPORT, "フィールドの内容が空白 = " + b1);
		boolean b2 = shpDeleteRecord2Dialog.isMinMax();
		landReport.report(Reportable.REPORT, "フィールドの値の範囲 = " + b2);
		if (b2 == true) {
			double d1 = shpDeleteRecord2Dialog.getMinMaxMin();
			double d2 = shpDeleteRecord2Dialog.getMinMaxMax();
			landReport.report(Reportable.REPORT, " 最小値 =" + d1);
			landReport.report(Reportable.REPORT, " 最大値 =" + d2);
		}
		boolean b3 = shpDeleteRecord2Dialog.isSameString();
		landReport.report(Reportable.REPORT, "文字列が一致 = " + b3);
		if (b3 == true) {
			String[] ssList = shpDeleteRecord2Dialog.getSameString();
			if (ssList != null && ssList.length > 0) {
				for (int m = 0; m < ssList.length; m++) {
					landReport.report(Reportable.REPORT, " 「" + ssList[m] + "」");
				}
			}
		}

		process03(ci, ci2, targetZahyoHanni);
	}


	private void process03(CheckInfo ci, CheckInfo ci2, Rect3d targetZahyoHanni) {
		// Folder mode is used whenever the dialog's file-or-folder choice is not "file".
		boolean targetFolder = shpDeleteRecord2Dialog.isFileOrFolderFile() == false;
		if (targetFolder == true) {
			String openShp = shpDeleteRecord2Dialog.getOpenShp();
			if (openShp == null || openShp.length() == 0) {
				return;
			}
			File openDir = new File(openShp);
			if (openDir.exists() == false) {
				landReport.report(Reportable.WARNING, openDir.getAbsolutePath() + "がありません");
				return;
			}
			File[] srcFileList = SHPUtil.listupShpFiles(openDir, landReport);
			if (srcFileList == null) {
				return;
			}

			// A blank save path leaves saveDir null, so each file is still filtered and reported,
			// but process04 writes nothing.
			File saveDir = null;
			String saveShp = shpDeleteRecord2Dialog.getSaveShp();
			if (saveShp != null && saveShp.length() > 0) {
				saveDir = new File(saveShp);
				if (saveDir.exists() == false) {
					landReport.report(Reportable.WARNING, saveDir.getAbsolutePath() + "がありません");
					return;
				}
			}

			for (int m = 0; m < srcFileList.length; m++) {
				// Progress text, for example "2 / 5 roads.shp".
				measureString0 = (m + 1) + " / " + srcFileList.length + " " + srcFileList[m].getName();
				String buf = StringUtil.getBodyName(srcFileList[m].getName());
				File shpFile2 = null;
				if (saveDir != null) {
					// Each output keeps the source body name, for example roads.shp becomes
					// saveDir/roads.shp.
					shpFile2 = new File(saveDir, buf + ".shp");
				}
				process04(srcFileList[m], shpFile2, ci, ci2, targetZahyoHanni);
				appMediator.showReportLastRow();
			}

		} else {

			String openShp = shpDeleteRecord2Dialog.getOpenShp();
			if (openShp == null || openShp.length() == 0) {
				landReport.report(Reportable.WARNING, "入力のTIN(.txt)ファイルが指定されていません");
				return;
			}
			File shpFile = new File(openShp);
			if (shpFile.exists() == false) {
				landReport.report(Reportable.WARNING, "ファイル[" + openShp + "]がありません");
				return;
			}
			if (shpFile.isFile() == false) {
				landReport.report(Reportable.WARNING, "ファイル[" + openShp + "]はファイルではありません");
				return;
			}

			File shpFile2 = null;
			String saveShp = shpDeleteRecord2Dialog.getSaveShp();
			if (saveShp != null && saveShp.length() > 0) {
				// The extension check ignores case, so "out" becomes "out.shp" while "out.SHP" is
				// left as it is.
				String ext = StringUtil.getExtension(saveShp);
				if (ext == null || ext.compareToIgnoreCase("shp") != 0) {
					saveShp += ".shp";
				}
				shpFile2 = new File(saveShp);
			}
			measureString0 = shpFile.getName();

			process04(shpFile, shpFile2, ci, ci2, targetZahyoHanni);
		}
	}

	private void process04(File shpFile, File shpFile2, CheckInfo ci, CheckInfo ci2, Rect3d targetZahyoHanni) {

		// A failed read returns null and simply skips the file.
		SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);

		if (shpData == null) {
			return;
		}

		String fieldName = shpDeleteRecord2Dialog.getFieldName();
		if (shpData.hasFieldName(fieldName) == false) {
			landReport.report(Reportable.WARNING, shpData.getFullName() + "にはフィールド「" + fieldName + "」がありません");
			return;
		}

		// Only records that are still alive are considered for filtering.
		SHPRecord[] shpRecordList = shpData.getRecordArrayAlive();

		if (shpRecordList == null) {
			landReport.report(Reportable.WARNING, shpData.getFullName() + "にはレコードがありません");
			return;
		}

		// Holds the number of kept records; process05 has already marked the rest deleted in
		// shpData.
		int recorced = process05(shpRecordList);

		// If no record survives, no output file is written.
		if (shpData.hasAliveShape() == false) {
			landReport.report(Reportable.ATTENTION, shpData.getFullName() + " レコードが残りません");
			return;
		}

		if (shpFile2 != null) {

			shpData.getRecordCountAlive();
			boolean demoMode = hasLicense == false;
			String summary = "元のレコード数=" + Fmt.insertComma(shpRecordList.length);
			summary += " 保存したレコード数=" + Fmt.insertComma(recorced);
			// For example, 10 original records with 7 kept gives 3 deleted.
			summary += " 削除したレコード数=" + Fmt.insertComma(shpRecordList.length - recorced);

			// The projection file is copied only when the shape write succeeds.
			if (SHPWriteUtil.writeShpFile(shpData, shpFile2, landReport, summary, demoMode) == true) {
				PRJWriter.copyPrjFile(shpFile, shpFile2, landReport);
			}
		}
	}

	/**
	 * The conditions are combined with OR, so one hit keeps a record. Returns the kept count and
	 * marks the other records deleted in place.
	 */
	private int process05(SHPRecord[] shpRecordList) {
		String fieldName = shpDeleteRecord2Dialog.getFieldName();
		boolean b1 = shpDeleteRecord2Dialog.isBlankSpace();

		boolean b2 = shpDeleteRecord2Dialog.isMinMax();
		double minMaxMin = 0.0;
		double minMaxMax = 0.0;
		if (b2 == true) {
			minMaxMin = shpDeleteRecord2Dialog.getMinMaxMin();
			minMaxMax = shpDeleteRecord2Dialog.getMinMaxMax();
		}

		boolean b3 = shpDeleteRecord2Dialog.isSameString();
		String[] sameStringList = null;
		if (b3 == true) {
			sameStringList = shpDeleteRecord2Dialog.getSameString();
		}

		int m, n;
		int recorded = 0;
		for (m = 0; m < shpRecordList.length; m++) {
			// Counts the conditions this record meets; only zero versus non-zero matters.
			int over = 0;

			String dataString = shpRecordList[m].getAttributeString(fieldName);
			// A null attribute and an empty string both count as blank.
			if (b1 == true && (dataString == null || dataString.length() == 0)) {
				over++;
			}
			// The range test and the string test apply only to non-empty values, so a blank value
			// can be kept only through the blank condition.
			if (dataString != null && dataString.length() > 0) {
				if (b2 == true) {
					// Non-numeric text never passes the range test. Both bounds are inclusive:
					// with min 10 and max 20, the values 10, 15 and 20 are kept.
					if (StringUtil.isNumber(dataString) == true) {
						double d2 = StringUtil.parseDouble(dataString);
						if (minMaxMin <= d2 && d2 <= minMaxMax) {
							over++;
						}
					}
				}
				if (b3 == true && sameStringList != null) {
					for (n = 0; n < sameStringList.length; n++) {
						// The comparison ignores case, and the break makes several list entries
						// count as a single hit.
						if (dataString.compareToIgnoreCase(sameStringList[n]) == 0) {
							over++;
							break;
						}
					}
				}
			}
			// どの条件にも当たらないレコードは削除
			if (over == 0) {
				// Marks the record deleted, so later alive-record queries and the writer skip it.
				shpRecordList[m].setDeleted(null);
			} else {
				recorded++;
			}
		}
		return recorded;
	}
}
