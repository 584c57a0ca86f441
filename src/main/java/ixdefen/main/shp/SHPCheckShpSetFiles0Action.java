/*
 * Asks the user for a folder, groups the shapefile-related files in it by name body, and can write
 * a CSV table showing which of the dbf, prj, shp, shx, lyr, sbn and sbx files each group has, plus
 * the text that PRJReader.getProjects reads from its prj file. processDialog must run before
 * process00, because process01 and the folder scan read the path and options from the dialog it
 * creates. createDataSet0 starts the scan. createDataSet1 fills a HashMap keyed by name body,
 * recursing into subfolders when that option is set. processSaveCsv0 then writes one row per
 * DataSet through processSaveCsv1.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import ixdefen.file.shp.PRJReader;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * SHPとセットのファイルをチェックするアクションクラス。
 */
public class SHPCheckShpSetFiles0Action extends WelraTroAction {
	/** 直列化したときのバージョン番号。 */
	private static final long serialVersionUID = 1L;

	/** このアクションのメニュー名。 */
	public static final String MENU_NAME = "SHPとセットのファイルをチェック";

	/** このアクションのダイアログ。 */
	private SHPCheckShpSetFiles0Dialog shpCheckShpSetFiles0Dialog;

	/**
	 * 初期化付きのコンストラクタ。
	 * @param flag ＜可否フラグ＞(true:可 false:不可)
	 * @param appMediator アプリケーション調停者
	 */
	public SHPCheckShpSetFiles0Action(boolean flag, AppMediator appMediator) {
		super(MENU_NAME,flag,appMediator);

		hasLicense = true;
	}

	/**
	 * ダイアログを処理します。
	 * @return true : OK / false : Cancel
	 */
	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built once and reused; initialize runs on every call, but pack and
		// centering run only the first time.
		if (shpCheckShpSetFiles0Dialog == null) {
			shpCheckShpSetFiles0Dialog = new SHPCheckShpSetFiles0Dialog(menuName,appMediator);
			shpCheckShpSetFiles0Dialog.initialize();
			shpCheckShpSetFiles0Dialog.pack();
			shpCheckShpSetFiles0Dialog.setLocationToCenter(landFrame);
		} else {
			shpCheckShpSetFiles0Dialog.initialize();
		}
		shpCheckShpSetFiles0Dialog.setVisible(true);

		if (!shpCheckShpSetFiles0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * チェックデータ入力のないチェック処理。
	 * @param inputCheckInfo ＜入力チェック情報＞
	 * @param outputCheckInfo ＜出力チェック情報部分＞
	 * @param rectangle3d ＜矩形＞
	 * @return true : 処理されたデータがある。 / false : 処理されたデータがない。
	 */
	@Override
	public boolean process00(CheckInfo inputCheckInfo,CheckInfo outputCheckInfo,Rect3d rectangle3d) {
		// Passes outputCheckInfo as both arguments, though process01 reads neither CheckInfo nor
		// the rectangle. Returns true even when nothing was found or saved.
		process01(outputCheckInfo,outputCheckInfo,rectangle3d);	// 出力を入力にまとめます。
		return true;
	}

	/**
	 * SHPとセットのファイルをチェックします。
	 * @param inputCheckInfo ＜入力チェック情報＞
	 * @param outputCheckInfo ＜出力チェック情報＞
	 * @param rectangle3d ＜矩形＞
	 */
	public void process01(CheckInfo inputCheckInfo,CheckInfo outputCheckInfo,Rect3d rectangle3d) {
		// SHPとセットのファイルを開けます。（任意指定）
		String openShp = shpCheckShpSetFiles0Dialog.getOpenShp();
		// An empty folder path ends the check silently, with no warning.
		if (openShp == null || openShp.length() == 0) {
			return;
		}

		// フォルダを得ます。
		File folder = new File(openShp);
		// These two path errors are shown in a dialog; later problems go to landReport instead.
		if (!folder.exists()) {
			appMediator.showWarningDialog("フォルダ["+openShp+"]がありません");
			return;
		}
		if (!folder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ["+openShp+"]はフォルダではありません");
			return;
		}

		// Null means the folder was empty or held no target files; the warning has already been
		// reported.
		DataSet[] dataSets = createDataSet0(folder);
		if (dataSets == null) {
			return;		// 何らかのエラーがあったとき。
		}

		// CSVファイルに保存します。
		if (shpCheckShpSetFiles0Dialog.isProcessSaveCsv()) {
			// The CSV is written only when its option is checked; otherwise the scan result is
			// dropped.
			processSaveCsv0(dataSets);
		}
	}

	/**
	 * フォルダからデータセットを作成します。
	 * @param folder ＜フォルダ＞
	 * @return データセットを返します。
	 */
	private DataSet[] createDataSet0(File folder) {
		File[] files = folder.listFiles();
		// listFiles returns null when the folder cannot be read, so that case gets the same
		// warning as an empty folder.
		if (files == null || files.length == 0) {
			String message = "フォルダ「" + folder.getAbsolutePath() + "」にはファイル・フォルダがありません";
			landReport.report(Reportable.WARNING,message);
			return null;
		}

		// Files sharing a name body merge into one entry even across subfolders, so a/roads.shp
		// and b/roads.dbf give one row with both marks.
		HashMap hm = new HashMap();
		createDataSet1(folder,hm);		// フォルダからデータセットを取り込みます。
		if (hm.isEmpty()) {
			String message = "フォルダ「" + folder.getAbsolutePath() + "」にはシェープのファイル・フォルがありません";
			landReport.report(Reportable.WARNING,message);
			return null;
		}
		// Rows follow the HashMap's iteration order, so the CSV is not sorted by name.
		Object[] objects = hm.values().toArray();
		DataSet[] dataSets = new DataSet[objects.length];
		System.arraycopy(objects,0,dataSets,0,objects.length);
		return dataSets;
	}

	/**
	 * フォルダからデータセットを作成します。
	 * @param folder ＜フォルダ＞
	 * @param hm ＜ハッシュマップ＞
	 */
	private void createDataSet1(File folder,HashMap hm) {
		File[] files = folder.listFiles();
		// An unreadable subfolder is skipped without a message.
		if (files == null) {
			return;		// 読めないフォルダのとき。
		}
		for (int ii=0; ii<files.length; ++ii) {
			if (files[ii].isFile()) {
				String fileName = files[ii].getName();
				String extension = StringUtil.getExtension(fileName);
				if (isTargetExtension(extension)) {
					String bodyName = StringUtil.getBodyName(fileName);
					DataSet dataSet = (DataSet)hm.get(bodyName);
					if (dataSet == null) {
						dataSet = new DataSet(bodyName);
						hm.put(bodyName,dataSet);
					}
					// Setting a flag again for a duplicate file is harmless.
					dataSet.setExtension(extension);
					// When several prj files share a body, the one listed last is kept and read.
					if (extension.compareToIgnoreCase("prj") == 0) {
						dataSet.filePrj = files[ii];
					}
				}
			} else if (files[ii].isDirectory()) {
				// Without the child-folder option, subfolders are ignored entirely.
				if (shpCheckShpSetFiles0Dialog.isListupChildFolder()) {
					createDataSet1(files[ii],hm);		// フォルダからデータセットを取り込みます。
				}
			}
		}
	}/*createDataSet1()*/

	/**
	 * CSVファイルに保存します。
	 * @param dataSets ＜データセット列＞
	 */
	private void processSaveCsv0(DataSet[] dataSets) {
		String shpRectangle = shpCheckShpSetFiles0Dialog.getSaveCsv();
		if (shpRectangle == null || shpRectangle.length() == 0) {
			return;
		}

		// Adds the extension when it is missing, so "out" becomes "out.csv".
		if (!StringUtil.isSameExtension(shpRectangle,".csv")) {
			shpRectangle += ".csv";
		}
		File outFileCsv = new File(shpRectangle);
 		try {
			// FileOutputStream replaces any existing file at this path.
			FileOutputStream fos = new FileOutputStream(outFileCsv);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			// The column order here must match the order that processSaveCsv1 prints in.
			ps.println("ファイル,dbf,prj,shp,shx,lyr,sbn,sbx,prjのPROJCS");

			int numberOfShapeFiles = 0;
			for (int ii=0; ii<dataSets.length; ++ii) {
				// The progress line uses a 1-based index, for example " 1 roads".
				String shapePath = " " + (ii+1) + " " + dataSets[ii].bodyName;
				landReport.report(Reportable.REPORT,shapePath);
				if (processSaveCsv1(dataSets[ii],ps)) {
					++numberOfShapeFiles;
				}
			}

			ps.close();
			// Because processSaveCsv1 always returns true, this count equals the number of rows
			// written.
			String message = "シェープファイル数="+numberOfShapeFiles;
			landReport.reportSave(outFileCsv,message);
		} catch (FileNotFoundException e) {
			String message = outFileCsv.getAbsolutePath()
							+ "の保存でFileNotFoundExceptionが発生しました";
			landReport.report(Reportable.WARNING,message);
		} catch (Exception e) {
			String message = outFileCsv.getAbsolutePath()
							+ "の保存で何らかのエラーが発生しました";
			landReport.report(Reportable.WARNING,message);
		}
	}

	/**
	 * CSVファイルに保存します。
	 * @param dataSet ＜データセット＞
	 * @param ps ＜印字ストリーム＞
	 * @return true:成功 / false:失敗
	 */
	private boolean processSaveCsv1(DataSet dataSet,PrintStream ps) {
		ps.print(dataSet.bodyName);
		if (dataSet.hasDbf) {
			// "○" marks a present file and an empty cell an absent one. A body with only dbf, shp
			// and shx gives "roads,○,,○,○,,,,".
			ps.print(",○");
		} else {
			ps.print(",");
		}
		if (dataSet.hasPrj) {
			ps.print(",○");
		} else {
			ps.print(",");
		}
		if (dataSet.hasShp) {
			ps.print(",○");
		} else {
			ps.print(",");
		}
		if (dataSet.hasShx) {
			ps.print(",○");
		} else {
			ps.print(",");
		}
		if (dataSet.hasLyr) {
			ps.print(",○");
		} else {
			ps.print(",");
		}
		if (dataSet.hasSbn) {
			ps.print(",○");
		} else {
			ps.print(",");
		}
		if (dataSet.hasSbx) {
			ps.print(",○");
		} else {
			ps.print(",");
		}
		String projects = null;
		// filePrj is set only when a prj file was found; when getProjects returns null, the last
		// column stays empty.
		if (dataSet.filePrj != null) {
			projects = PRJReader.getProjects(dataSet.filePrj);
		}
		if (projects != null) {
			ps.print(","+projects);
		} else {
			ps.print(",");
		}
		ps.println();
		return true;
	}

	/**
	 * 対象の拡張子か調べます。
	 * @param extension ＜拡張子＞
	 * @return true : 対象 / false : 対象外
	 */
	private boolean isTargetExtension(String extension) {
		// The comparisons ignore case, so "SHP" and "shp" are both accepted.
		if (extension.compareToIgnoreCase("dbf") == 0) {
			return true;
		} else if (extension.compareToIgnoreCase("prj") == 0) {
			return true;
		} else if (extension.compareToIgnoreCase("shp") == 0) {
			return true;
		} else if (extension.compareToIgnoreCase("shx") == 0) {
			return true;
		} else if (extension.compareToIgnoreCase("lyr") == 0) {
			return true;
		} else if (extension.compareToIgnoreCase("sbn") == 0) {
			return true;
		} else if (extension.compareToIgnoreCase("sbx") == 0) {
			return true;
		}
		// Each non-target file, such as an .xml, is logged through Chk.wrt and then left out of
		// every DataSet.
		Chk.wrt("SHPCheckShpSetFiles0Action::isTargetExtension "
				+ "extension=["+extension+"]");
		return false;
	}

	/**
	 * データセットのクラス
	 */
	private class DataSet implements Comparable {
		/** ファイル名の本体。 */
		String bodyName;
		/** dbfがあるかを表すフラグ */
		boolean hasDbf;
		/** prjがあるかを表すフラグ */
		boolean hasPrj;
		/** shpがあるかを表すフラグ */
		boolean hasShp;
		/** shxがあるかを表すフラグ */
		boolean hasShx;
		/** lyrがあるかを表すフラグ */
		boolean hasLyr;
		/** sbnがあるかを表すフラグ */
		boolean hasSbn;
		/** sbxがあるかを表すフラグ */
		boolean hasSbx;
		/** prjファイルへのポインタ */
		File filePrj;

		/**
		 * All presence flags start false, and filePrj starts null, until setExtension and
		 * createDataSet1 set them.
		 */
		DataSet(String bodyName) {
			this.bodyName = bodyName;
		}

		void setExtension(String extension) {
			// Each call sets exactly one flag, matched without regard to case; any other extension
			// is reported as ATTENTION instead.
			if (extension.compareToIgnoreCase("dbf") == 0) {
				hasDbf = true;
			} else if (extension.compareToIgnoreCase("prj") == 0) {
				hasPrj = true;
			} else if (extension.compareToIgnoreCase("shp") == 0) {
				hasShp = true;
			} else if (extension.compareToIgnoreCase("shx") == 0) {
				hasShx = true;
			} else if (extension.compareToIgnoreCase("lyr") == 0) {
				hasLyr = true;
			} else if (extension.compareToIgnoreCase("sbn") == 0) {
				hasSbn = true;
			} else if (extension.compareToIgnoreCase("sbx") == 0) {
				hasSbx = true;
			} else {
				String message = "ファイル「"+bodyName+"."+extension+"」は対象外です";
				landReport.report(Reportable.ATTENTION,message);
			}
		}

		/**
		 * カンパレータ。
		 * @param obj ＜オブジェクト＞
		 * @return 負 / 0 / 正
		 */
		@Override
		public int compareTo(Object obj) {	// Comparableの実装
			// Orders by name body using case-sensitive String order; passing anything other than a
			// DataSet throws ClassCastException.
			DataSet other = (DataSet)obj;
			return (bodyName.compareTo(other.bodyName));
		}
	} /*DataSet*/

}/*SHPCheckShpSetFiles0Action*/
