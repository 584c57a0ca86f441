/*
 * Converts CityGML relief (DEM) data into CSV files of x,y,z points. A dialog, shown interactively
 * or prepared for batch runs, supplies the input file or folder, the plane rectangular coordinate
 * system number, and optional per-file and whole-area output paths. The check entry point then
 * runs a chain of steps that report a missing license and the coordinate system, validate the
 * paths and collect the input files. Each DEM GML is parsed and its triangle points gathered;
 * these can be written to a CSV of their own and are added to a combined list that is written once
 * after the loop. The dialog field is shared state, so processDialog or processDialogForBatch must
 * create it before process00 runs.
 */
package ixdefen.main.gml.city;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.gml.city.CityGmlReliefFeature;
import ixdefen.geometry.Point3dSort;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * CityGMLのDEMをCSVに変換アクション
 */
public class CityGmlToCsvDem0Action extends WelraTroAction {
	/** シリアル */
	private static final long serialVersionUID = 1L;
	/** メニュー名 */
	private static final String MENU_NAME = "CityGMLのDEMをCSVに変換";
	/** 小数点桁数 */
	private static final int DECIMAL_PLACE_3 = 3;

	/** CityGMLのDEMをCSVに変換ダイアログ */
	private CityGmlToCsvDem0Dialog cityGmlToCsvDem0Dialog;

	/**
	 * コンストラクタ
	 * @param flag フラグ
	 * @param mediator アプリメディエイター
	 */
	public CityGmlToCsvDem0Action(boolean flag, AppMediator mediator) {
		// The menu name is fixed; only the flag and mediator vary per instance.
		super(MENU_NAME, flag, mediator);
	}

	/**
	 * ライセンスチェックの処理
	 */
	private void processCheckLicense() {
		//ライセンスチェック
		if (AppOpt.isLicenseOK()) {
			// This method never clears hasLicense, so once set here it stays true for later runs
			// of this action.
			hasLicense = true;
		}
	}

	/**
	 * ダイアログ表示
	 * @return OK時true
	 */
	@Override
	public boolean processDialog() {
		//ライセンスチェック
		processCheckLicense();
		//ライセンス有無の確認
		if (!hasLicense) {
			// Without a license the user must accept altered output; declining cancels before the
			// dialog is built.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します") ) {
				return false;
			}
		}

		//クラス名
		String className = Util.getClassName();
		//親フレーム必要
		LandFrame parent = appMediator.getLandFrame();
		// The dialog is built, packed and centred once, then reused; later calls only re-run
		// initialize.
		if (cityGmlToCsvDem0Dialog == null) {
			// The interactive path passes no folder, unlike the batch path, which passes reteDir.
			cityGmlToCsvDem0Dialog = new CityGmlToCsvDem0Dialog(menuName, className, null, appMediator);
			cityGmlToCsvDem0Dialog.initialize();
			//親のセット
			cityGmlToCsvDem0Dialog.pack();
			cityGmlToCsvDem0Dialog.setLocationToCenter(parent);
		} else {
			cityGmlToCsvDem0Dialog.initialize();
		}
		cityGmlToCsvDem0Dialog.setVisible(true);

		//戻り値判定
		if (!cityGmlToCsvDem0Dialog.isOK()) {
			// isOK is read after setVisible returns, so a cancelled dialog makes the whole action
			// return false.
			return false;
		}

		//ここまで来ればOK
		return true;
	}

	/**
	 * バッチ用のダイアログ準備
	 * @param reteDir CityGMLが保存されたフォルダ
	 * @param report レポート
	 */
	public void processDialogForBatch(File reteDir, Reportable report) {
		//ライセンスチェック
		processCheckLicense();

		//クラス名
		String className = Util.getClassName();
		//親フレーム必要
		LandFrame parent = appMediator.getLandFrame();
		if (cityGmlToCsvDem0Dialog == null) {
			cityGmlToCsvDem0Dialog = new CityGmlToCsvDem0Dialog(MENU_NAME, className, reteDir, appMediator);
			cityGmlToCsvDem0Dialog.initialize();
			//親のセット
			cityGmlToCsvDem0Dialog.pack();
			cityGmlToCsvDem0Dialog.setLocationToCenter(parent);
		} else {
			// A reused dialog gets the batch folder through updateIni before initialize, because
			// the constructor only receives it when the dialog is first created.
			cityGmlToCsvDem0Dialog.updateIni(true, reteDir);//バッチ用の特別処理
			cityGmlToCsvDem0Dialog.initialize();
		}
	}

	/**
	 * GMLファイルのDEMデータのチェック処理
	 * @param checkInfo チェック条件
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d exRect3d) {
		//共通内容処理
		process01(checkInfo, checkInfo2, exRect3d);
		//OK
		return true;
	}

	/**
	 * 共通内容処理
	 * @param checkInfo チェック条件
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d exRect3d) {
		//ライセンスチェック
		if (!hasLicense) {
			//改変あり レポートに追加しておく
			landReport.report(Reportable.WARNING, menuName + " - " + "ライセンスが設定されていません");
		}
		//共通内容処理
		process02(checkInfo, checkInfo2, exRect3d);
	}

	/**
	 * 共通内容処理
	 * @param checkInfo チェック条件
	 */
	private void process02(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d exRect3d) {
		//平面直角座標の取得
		int no = cityGmlToCsvDem0Dialog.getCoordSystemNumber();
		// The coordinate system number goes into the report before any file is read; process04
		// reads it again for parsing.
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " +  no);

		//共通内容処理
		process03(checkInfo, checkInfo2, exRect3d);
	}

	/**
	 * 共通内容処理
	 * @param checkInfo チェック条件
	 */
	private void process03(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d exRect3d) {
		//レポートダイアログに表示
		cityGmlToCsvDem0Dialog.processReport(landReport);

		//各地物CSV保存フォルダの取得
		File saveCsvEach = null;
		// A null or empty value means no per-file CSVs. A folder that is named but missing stops
		// the run before any GML is read.
		String dir = cityGmlToCsvDem0Dialog.getSaveCsvEach();
		if (dir != null && dir.length() > 0) {
			saveCsvEach = new File(dir);
			if (!saveCsvEach.exists()) {
				landReport.report(Reportable.WARNING, saveCsvEach.getAbsolutePath() + " フォルダがありません");
				return;
			}
		}

		//ファイルをフォルダか判定
		if (cityGmlToCsvDem0Dialog.isFileOrFolderFile()) {
			//ファイルの場合
			String fmname = cityGmlToCsvDem0Dialog.getOpenGml();
			if (fmname == null || fmname.length() == 0) {
				landReport.report(Reportable.WARNING, "入力のファイルが指定されていません");
				return;
			} else {
				File f = new File(fmname);
				if (!f.exists()) {
					landReport.report(Reportable.WARNING, fmname + " ファイルがありません");
					return;
				} else if (!f.isFile()) {
					landReport.report(Reportable.WARNING, fmname + " はファイルではありません");
					return;
				} else {
					// The file name is shown in the progress dialog while this single file is
					// processed.
					measureString0 = f.getName();//モーダルダイアログメッセージ
					//以降の処理のためGMLファイルを配列に保存する
					File[] gmls = new File[1];
					// One file is wrapped in a one-element array so that file mode and folder mode
					// share process04.
					gmls[0] = f;
					//共通内容処理
					process04(gmls, saveCsvEach, checkInfo, checkInfo2, exRect3d);
				}
			}
		} else {
			//フォルダの場合
			String fmname = cityGmlToCsvDem0Dialog.getOpenGml();
			// In folder mode an empty input path ends the run without any warning.
			if (fmname == null || fmname.length() == 0) {
				//報告不要
			} else {
				File f = new File(fmname);
				if (f.exists()) {
					//zipファイルは同じファイル名のファイルフォルダになる
					File[] gmls = GMLFileUtil.listupGmlFiles(f, landReport);
					// A null list from listupGmlFiles ends the run here without an extra warning.
					if (gmls != null) {
						//共通内容処理
						process04(gmls, saveCsvEach, checkInfo, checkInfo2, exRect3d);
					}
				} else {
					landReport.report(Reportable.WARNING, f.getAbsolutePath() + "がありません");
				}
			}
		}
	}

	/**
	 * GMLリストに対する処理
	 * @param gmls GMLリスト
	 * @param saveCsvEach 各地物をCSVに保存するフォルダ
	 * @param checkInfo チェック条件
	 * @param exRect3d 対象領域
	 */
	private void process04(File[] gmls, File saveCsvEach, CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d exRect3d) {
		// 平面直角座標の取得
		int no = cityGmlToCsvDem0Dialog.getCoordSystemNumber();
		// DEM.gmlの絞り込み
		File[] demGmls = CityGmlFileUtil.selectDemGml(gmls);
		// A null result from the DEM filter is logged as an ordinary report line rather than a
		// warning, and nothing is written.
		if (demGmls == null) {
			landReport.report(Reportable.REPORT, "*_dem_*.gml が指定されていません");
			return;
		}
		// 全体CSV保存先
		File wholeCsv = null;
		ArrayList<TriPoint> point3dArrayList0 = null;
		String wholeCsvPath = cityGmlToCsvDem0Dialog.getSaveCsvWhole();
		if (wholeCsvPath != null && wholeCsvPath.length() > 0) {
			// A path without a csv extension gets one added, so "all" becomes "all.csv".
			if (!StringUtil.isSameExtension(wholeCsvPath, "csv"))
				wholeCsvPath = wholeCsvPath + ".csv";
			wholeCsv = new File(wholeCsvPath);
			// The combined list exists only when a whole-area path was given; a null list later
			// turns off both the appending and the final write.
			point3dArrayList0 = new ArrayList<TriPoint>();
		}
		// モーダルダイアログ
		measureCountAll = demGmls.length;
		// GML毎の処理
		for (int i = 0; i < demGmls.length; i++) {
			// The progress counter is zero-based while the message is one-based; for the third of
			// five files this gives 2 and "リード 3 / 5".
			measureCountCurrent = i;
			measureString0 = "リード " + (i + 1) + " / " + demGmls.length + " " + demGmls[i].getName();
			// CityGmlファイルの生成
			CityGmlFile cityGmlFile = CityGmlFileUtil.createCityGmlFile(demGmls[i], no, landReport);
			if (cityGmlFile == null) {//ありえないと思うが
				continue;
			}
			// 地形要素の取得
			CityGmlReliefFeature[] dems = cityGmlFile.getCityGmlReliefFeature();
			// 地形要素が無ければ次へ
			if (dems == null) {
				continue;
			}
			// 地形要素毎のループ 領域判定しない
			ArrayList<TriPoint> point3dArrayList = new ArrayList<TriPoint>();
			// Triangle points from every relief feature are pooled; exRect3d is not applied here.
			for (int h = 0; h < dems.length; h++) {
				// TriPointの取得 無ければnull
				TriPoint[] point3d = cityGmlFile.getTriPoint(dems[h]);
				if (point3d != null) {
					for (int s = 0; s < point3d.length; s++) {
						point3dArrayList.add(point3d[s]);
					}
				}
			}
			// A file that yields no points skips its CSV, the report and memory refresh, and the
			// cancel check for that pass.
			if (point3dArrayList.isEmpty()) {
				continue;
			}
			//effectiveTriPointsの配列化
			TriPoint[] point3dEffective = TriPointUtil.systemArraycopy(point3dArrayList);
			//全体用データへのコピー
			if (point3dEffective != null && point3dArrayList0 != null) {
				// The points are appended to the combined list only after the per-file array is
				// built.
				for (int h = 0; h < point3dEffective.length; h++) {
					point3dArrayList0.add(point3dEffective[h]);
				}
			}
			// レポートの最終行を表示
			appMediator.showReportLastRow();
			// メモリ表示更新
			appMediator.updateMemoryStatus();
			// CSVファイルへの保存
			if (saveCsvEach != null) {
				// The per-file CSV goes into the chosen folder, named from getBodyName of the GML
				// name plus ".csv".
				String name = demGmls[i].getName();
				name = StringUtil.getBodyName(name);
				File file = new File(saveCsvEach, name + ".csv");
				processSaveCsv0(point3dEffective, file, checkInfo, checkInfo2);
			}
			// キャンセル判定
			if (measureCanceled) {//共通メッセージダイアログからのキャンセル
				// ループから抜ける
				return;
			}
		}
		//全体のCSVへの保存
		if (wholeCsv != null) {
			// This is reached only if the loop finishes; a cancel returns earlier, so no combined
			// CSV is written.
			TriPoint[] point3d0 = null;
			// An empty combined list is passed on as null, which processSaveCsv0 treats as zero
			// points and writes no file.
			if (!point3dArrayList0.isEmpty()) {
				point3d0 = TriPointUtil.systemArraycopy(point3dArrayList0);
			}
			processSaveCsv0(point3d0, wholeCsv, checkInfo, checkInfo2);
		}
	}

	/**
	 * CSVファイルへの保存処理
	 * @param point3dArray 座標配列 ※0のときnull
	 * @param saveCsv 保存先CSV
	 */
	private void processSaveCsv0(TriPoint[] point3dArray, File saveCsv, CheckInfo checkInfo, CheckInfo checkInfo2) {
		Rect3d rect3d = new Rect3d();
		// count stays 0 for a null array, and the method then returns before any file is created.
		int count = 0;
		if (point3dArray != null) {
			rect3d.expand(point3dArray);
			count += point3dArray.length;
		}
		if (count == 0)
			return;
		// The triangles are turned into vertex points; a null result stops the method without
		// writing.
		Point3d[] point3dArray0 = TriPointUtil.getVertexOfTriangle(point3dArray);
		// バグチェック
		if (point3dArray0 == null)
			return;
		Chk.wrt("CityGmlToCsvDem0Action::processSaveCsv0 point3d0.length = " + Fmt.insertComma(point3dArray0.length));
		// Rounding is done before sorting, so points are ordered by the same three-decimal values
		// that are printed.
		Point3dUtil.roundXyz(point3dArray0, DECIMAL_PLACE_3);
		// CSVファイルへの保存へ並び替え処理
		Point3d[] point3dArray1 = Point3dSort.sortFromNSWE(point3dArray0);
		// Only the sorted, rounded vertices reach the writer.
		processSaveCsv1(point3dArray1, saveCsv);
	}

	/**
	 * CSVファイルへの保存
	 * @param point3dArray 座標配列
	 * @param saveCsv 保存先CSV
	 */
	private void processSaveCsv1(Point3d[] point3dArray, File saveCsv) {
		try {
			// Opening the stream creates the file or truncates an existing one.
			FileOutputStream fos = new FileOutputStream(saveCsv);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			for (int i = 0; i < point3dArray.length; i++) {
				// Each line is "x,y,z", each value formatted by Fmt.fmt to three decimals, with no
				// header row.
				String line = Fmt.fmt(point3dArray[i].x, DECIMAL_PLACE_3) + ",";
				line = line + Fmt.fmt(point3dArray[i].y, DECIMAL_PLACE_3);
				line = line + ",";
				line = line + Fmt.fmt(point3dArray[i].z, DECIMAL_PLACE_3);
				ps.println(line);
			}
			// Closing the PrintStream flushes the buffered stream and closes the file before the
			// save is reported.
			ps.close();
			// The reported row count is the number of vertices written, not the number of
			// triangles.
			landReport.reportSave(saveCsv, "ポイントの行数=" + Fmt.insertComma(point3dArray.length));
		} catch (FileNotFoundException e) {
			// A file that cannot be opened produces a warning naming its absolute path, and no
			// rows are written.
			landReport.report(Reportable.WARNING, saveCsv.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, saveCsv.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}
}
