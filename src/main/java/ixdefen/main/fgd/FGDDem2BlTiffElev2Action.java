/*
 * Converts digital elevation model XML files into elevation TIFF files with world files, one per
 * XML. The XML files are found under a chosen folder, either directly or inside zip archives.
 * processDialog shows a reusable modal dialog that supplies the input and output folders.
 * process00 hands off to process01, which checks both folders, zeroes the per-type totals, walks
 * the input tree through process02, process03 and process04, and reports the totals. process05
 * filters each parsed model's points by type text and height, adds its counts to the shared
 * totals, and writes the kept points as one grid.
 */
package ixdefen.main.fgd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISDem;
import ixdefen.file.tif.TIFElevSaveOption;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 数値標高モデルをTIFF(標高)へ変換する。
 *
 */
public class FGDDem2BlTiffElev2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * メニュー名
	 */
	public static final String MENU_NAME = "数値標高モデルをTIFF(標高)へ変換2";

	/**
	 * Built on the first processDialog call and reused afterwards; process01 reads both folder
	 * paths from it, so processDialog must have run before process00.
	 */
	private FGDDem2BlTiffElev2Dialog fgdDem2BlTiffElev2Dialog = null;
	
	// DEMのTYPEごとのレコード数をカウントする。
	private int total地表面 = 0;				// 地表面
	private int total表層面 = 0;				// 表層面
	private int total海水面 = 0;				// 海水面
	private int total内水面 = 0;				// 内水面
	private int totalデータなし = 0;			// データなし
	private int totalその他 = 0;				// その他
	/**
	 * The two 9999 counters hold points of that type whose height is at or below -9999; those
	 * points are also included in the plain 地表面 and その他 counts.
	 */
	private int total9999地表面 = 0;			// 地表面(=9999)
	private int total9999その他 = 0;			// その他(=9999)

	/**
	 * コンストラクタ
	 * @param hasLicense	LAND-CHECKライセンスあり
	 * @param appMediator	アプリケーションクラス
	 */
	public FGDDem2BlTiffElev2Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * ダイアログ表示
	 *  @return		正常終了の場合はtrue、異常終了の場合はfalseを戻す。
	 */
	@Override
	public boolean processDialog() {
		measureInitialize();
		// A license found by AppOpt turns hasLicense on, and nothing here turns it off again; the
		// flag is later passed to the TIFF writer.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		// Without a license the user must confirm before continuing; declining cancels the action
		// by returning false.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred only once; on both paths initialize clears the
		// previous result so an earlier OK does not carry over.
		if (fgdDem2BlTiffElev2Dialog == null) {
			fgdDem2BlTiffElev2Dialog = new FGDDem2BlTiffElev2Dialog(MENU_NAME, appMediator);
			//ゼロから対話ダイアログ作成
			fgdDem2BlTiffElev2Dialog.initialize();
			// pack fixes the dialog size first, because setLocationToCenter centres the dialog
			// using getSize.
			fgdDem2BlTiffElev2Dialog.pack();
			//対話ダイアログを設定
			fgdDem2BlTiffElev2Dialog.setLocationToCenter(landFrame);
		} else {
			//初期化して再利用
			fgdDem2BlTiffElev2Dialog.initialize();
		}
		// The dialog is modal, so setVisible blocks until OK or cancel disposes it; isOK is true
		// only after OK passed validation.
		fgdDem2BlTiffElev2Dialog.setVisible(true);
		if (!fgdDem2BlTiffElev2Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * 数値標高モデルを開き、変換処理
	 * @param fileIn			入力チェック情報
	 * @param fileOut			出力チェック情報（不使用）
	 * @param rect3dRead		読込範囲（不使用）
	 * @return 常にtrueを戻す。
	 */
	@Override
	public boolean process00(CheckInfo fileIn, CheckInfo fileOut,
			Rect3d rect3dRead) {
		// None of the arguments decide what is converted; both folders come from the dialog.
		process01(fileIn);
		return true;

	}

	/**
	 * すべてのXML変換処理
	 * @param fileIn		入力チェック情報
	 */
	private void process01(CheckInfo fileIn) {
		String stringOpenXml = fgdDem2BlTiffElev2Dialog.getOpenXml();
		File fileOpenDir = new File(stringOpenXml);
		// A missing input or output folder is reported as a warning, and nothing is converted or
		// reported as totals.
		if (!fileOpenDir.exists()) {
			landReport.report(Reportable.WARNING,
					fileOpenDir.getAbsolutePath() + " XML入力フォルダがありません");
			return;
		}
		String stringSaveTif = fgdDem2BlTiffElev2Dialog.getSaveTif();
		File fileSaveDir = new File(stringSaveTif);
		if (!fileSaveDir.exists()) {
			landReport.report(Reportable.WARNING,
					fileSaveDir.getAbsolutePath() + " TIFF(標高)ファイル保存フォルダがありません");
			return;
		}

		// DEMのTYPEごとのレコード数をカウントする。
		total地表面 = 0;
		// Zeroed here so each run reports only its own files; process05 adds each file's counts
		// and the reports below print the sums.
		total表層面 = 0;
		total海水面 = 0;
		total内水面 = 0;
		totalデータなし = 0;
		totalその他 = 0;
		total9999地表面 = 0;
		total9999その他 = 0;

		// Measure counters are reset before the walk; process03 and process04 reset them again for
		// each file, and process05 sets them per DEM element.
		measureCountAll = 1;
		measureCountCurrent = 0;
		process02(fileOpenDir, fileSaveDir);

		landReport.report(Reportable.REPORT, "地表面 = " + Fmt.insertComma(total地表面));
		landReport.report(Reportable.REPORT, "表層面 = " + Fmt.insertComma(total表層面));
		landReport.report(Reportable.REPORT, "海水面 = " + Fmt.insertComma(total海水面));
		landReport.report(Reportable.REPORT, "内水面 = " + Fmt.insertComma(total内水面));
		landReport.report(Reportable.REPORT, "データなし = " + Fmt.insertComma(totalデータなし));
		landReport.report(Reportable.REPORT, "その他 = " + Fmt.insertComma(totalその他));
		landReport.report(Reportable.REPORT, "地表面(=9999) = " + Fmt.insertComma(total9999地表面));
		landReport.report(Reportable.REPORT, "その他(=9999) = " + Fmt.insertComma(total9999その他));
	}

	/**
	 * すべてのXML変換処理(再帰呼び出し)
	 * @param dir				ディレクトリ
	 * @param fileSaveDir		TIFF(標高)ファイル保存フォルダ
	 * @return					true=正常、false=異常
	 */
	private boolean process02(File dir, File fileSaveDir) {
		// listFiles returns null when dir cannot be listed; both that case and an empty folder
		// count as success, so the walk continues.
		File[] files = dir.listFiles();
		if (files == null || (files != null && files.length == 0)) {
			return true;
		}
		// Depth-first walk in listing order; the first false from any file or subfolder stops the
		// whole walk and is passed up.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				if (!process03(files[i], fileSaveDir)) {
					return false;
				}
			} else if (files[i].isDirectory()) {
				if (!process02(files[i], fileSaveDir)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * すべてのXML変換処理（個別コンポーネント）
	 * @param file				ファイル
	 * @param fileSaveDir		TIFF(標高)ファイル保存フォルダ
	 * @return					true=正常、false=異常
	 */
	private boolean process03(File file, File fileSaveDir) {
		// A name without an extension is skipped and counted as success.
		String ext = StringUtil.getFileExtension(file.getName());
		if (ext == null) {
			return true;
		}
		if (ext.compareToIgnoreCase("xml") == 0) {
			// Only XML names accepted by FGDDem2Util.isDemXml are read; other XML files are
			// skipped as success.
			if (FGDDem2Util.isDemXml(file.getName())) {
				measureString0 = file.getName();
				measureCountAll = 1;
				measureCountCurrent = 0;
				// A null result from the reader is logged and returns false, which ends the whole
				// walk.
				JPGISData jpgisData = JPGISReadAction.process4(file, null, null,
						false, -1, new String[]{"標高値", "alti"}, true, false, false, appMediator);
				if (jpgisData == null) {
					Chk.wrt("FGDDem2BlTiffElev2Action::process03 null jpgisData " + file.getName());
					return false;
				}
				process05(jpgisData, fileSaveDir);
				jpgisData = null;
				appMediator.showReportLastRow();
			}
		} else if (ext.compareToIgnoreCase("zip") == 0) {
			// Zip archives have their DEM entries converted in place; a failure there stops the
			// walk just like a failed XML file.
			if (!process04(file, fileSaveDir)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * すべてのXML変換処理（内部Zipのコンポーネント）
	 * @param file				ファイル
	 * @param fileSaveDir		TIFF(標高)ファイル保存フォルダ
	 * @return					true=正常、false=異常
	 */
	private boolean process04(File file, File fileSaveDir) {
		// try-with-resources closes the archive on every exit, including the early return and the
		// IOException path.
		try (ZipFile zipFile = new ZipFile(file)) {
			// Entries are given a file path under a folder beside the zip, named by
			// StringUtil.getBodyName of the zip name, and that path is handed to the reader with
			// the entry.
			File fileZip = new File(file.getParent(),
					StringUtil.getBodyName(file.getName()));
			Enumeration<?> zipEntries = zipFile.entries();
			ZipEntry zipEntry;
			String fileName;
			while (zipEntries.hasMoreElements()) {
				zipEntry = (ZipEntry) zipEntries.nextElement();
				fileName = zipEntry.getName();
				// Only entries accepted by isDemXml are read; all other entries are just logged
				// and skipped.
				if (FGDDem2Util.isDemXml(fileName)) {
					measureString0 = fileName;
					measureCountAll = 1;
					measureCountCurrent = 0;
					JPGISData jpgisData = JPGISReadAction.process4(new File(fileZip, fileName), zipFile, zipEntry,
							false, -1, new String[]{"標高値", "alti"}, true, false, false, appMediator);
					if (jpgisData != null) {
						process05(jpgisData, fileSaveDir);
						jpgisData = null;
						appMediator.showReportLastRow();
					} else {
						// A null read stops the entry loop and fails the whole walk.
						return false;
					}
				} else {
					Chk.wrt("FGDDem2BlTiffElev2Action::process04 fileZip "
							+ file.getAbsolutePath() + " unknown fileName = " + fileName);
				}
			}
		} catch (IOException e) {
			// An IOException anywhere in the block is logged and fails the walk.
			ErrorLog.println(
					"FGDDem2BlTiffElev2Action::process04 IOException " + file.getAbsolutePath());
			return false;
		}
		return true;
	}

	/**
	 * DEMをTIFF(標高)へ変換
	 *
	 * @param jpgisData			JPGISファイル
	 * @param fileSaveDir		TIFF(標高)ファイル複数指定用ディレクトリ
	 */
	private void process05(JPGISData jpgisData, File fileSaveDir) {
		// A model without a DEM array writes no file and adds nothing to the totals.
		JPGISDem[] jpgisDems = jpgisData.getDemArray();
		if (jpgisDems == null) {
			Chk.wrt("FGDDem2BlTiffElev2Action::process05 null jpgisDem");
			return;
		}
		
		Point3s[] point3sDems;
		double zz;
		int i;
		int j;

		// Per-file counts; they are added to the run totals only after every point has been
		// classified.
		int type地表面 = 0;			// 地表面
		int type表層面 = 0;			// 表層面
		int type海水面 = 0;			// 海水面
		int type内水面 = 0;			// 内水面
		int typeデータなし = 0;		// データなし
		int typeその他 = 0;			// その他
		int type9999地表面 = 0;		// 地表面(z値=9999)
		int type9999その他 = 0;		// その他(z値=9999)

		String fileName = StringUtil.getBodyName(jpgisData.getFileName());
		// Kept points from every DEM element in the file are merged into one list, which becomes a
		// single TIFF; the list starts with room for one million points.
		ArrayList<Point3s> pointList = new ArrayList<Point3s>(1000000);
		measureString0 = fileName;
                for (i = 0; i < jpgisDems.length; i++) {
                    point3sDems = jpgisDems[i].getPoint();
                    if (point3sDems != null) {
                        measureCountAll = point3sDems.length;
                        for (j = 0; j < point3sDems.length; j++) {
                            measureCountCurrent = j;
                            // Null points are skipped and not counted.
                            if (point3sDems[j] != null) {
				zz = point3sDems[j].z;

				// JPGISDemに新たなTYPEを加える場合は、これも変更すること
				String type = (String) point3sDems[j].getSource();
				if (type != null) {
					if (type.compareTo("地表面") == 0) {
						type地表面++;
						if (zz <= -9999.0) {
							type9999地表面++;
							continue;
						}
					} else if (type.compareTo("表層面") == 0) {
						type表層面++;
	Chk.wrt("FGDDem2BlTiffElev2Action::process05 JPGISDem.TYPE_DSM");
					} else if (type.compareTo("海水面") == 0) {
						type海水面++;
						continue;
					} else if (type.contains("内水面")) {
						type内水面++;
						continue;
					} else if (type.contains("データなし")) {
						typeデータなし++;
						continue;
					} else if (type.compareTo("その他") == 0) {
						typeその他++;
						if (zz <= -9999.0) {
							type9999その他++;
							continue;
						}
					}
				}
				// A clone of the point is stored, not the point held by jpgisDems.
				pointList.add((Point3s) point3sDems[j].clone());
                            }
                        }
                    }
                }
                
                // Totals grow even when this file ends up writing no TIFF below.
                total地表面 += type地表面;
                total表層面 += type表層面;
                total海水面 += type海水面;
                total内水面 += type内水面;
                totalデータなし += typeデータなし;
                totalその他 += typeその他;
                total9999地表面 += type9999地表面;
                total9999その他 += type9999その他;

                // If every point was dropped, the file is reported and no TIFF is written.
                if (pointList.isEmpty()) {
                    Chk.wrt("FGDDem2BlTiffElev2Action::process05 empty for bodyName = " + fileName);
                    landReport.report(Reportable.ATTENTION, fileName + " 有効なポイント{地表面・その他）がありません");
                    return;
                }
                Point3s[] point3sDem = Point3sUtil.systemArraycopy(pointList);
                // getGridSize works out the grid pitch from the kept points, with dxdy[0] used as
                // pitchL and dxdy[1] as pitchB. A null result means no pitch was found, and no
                // file is written.
                double[] dxdy = Point3dUtil.getGridSize(point3sDem);
                if (dxdy == null) {
                    ErrorLog.println("FGDDem2BlTiffElev2Action::process05 cannot calc pitch");
                    landReport.report(Reportable.ATTENTION, fileName + " グリッドの間隔が判定できません");
                    return;
                }
                double pitchL = dxdy[0];
                double pitchB = dxdy[1];
Chk.wrt("FGDDem2BlTiffElev2Action::process05 pitchL = " + pitchL);
Chk.wrt("FGDDem2BlTiffElev2Action::process05 pitchB = " + pitchB);
		// The output takes the input's body name plus .tif inside the chosen folder, and a world
		// file is requested alongside it.
		File fileSave = new File(fileSaveDir, fileName + ".tif");
		TIFElevSaveOption tifElevSaveOption = new TIFElevSaveOption();
		tifElevSaveOption.setSaveWorldFileTrue();						// ワールドファイルを作成
		// The fixed code 6668 and the large negative value are passed to the writer as given,
		// along with the pitches, the kept points, hasLicense and landReport.
		TIFElevSaveUtil.saveTifElev(
				6668, pitchL, pitchB, point3sDem, 
				-3.4028230607370965E38, fileSave, tifElevSaveOption, hasLicense, landReport);
		appMediator.showReportLastRow();
	}
}
