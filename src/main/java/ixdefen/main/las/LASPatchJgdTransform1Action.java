/*
 * Applies an elevation correction, read from a parameter grid file, to the points of LAS files and
 * writes the corrected points to new LAS files. processDialog collects the options through a
 * dialog that is reused between runs. process00 then runs a chain: process01 resets the
 * statistics, process02 reports the options, process03 loads the parameter file into a RectGridBL,
 * process04 picks a single input file or every LAS file in a folder, and process05 corrects each
 * point's Z and hands the data to processSaveLas. The fields move_max_z and move_min_z are shared
 * by the whole chain. They are reset once per run and then widened across all files, so the final
 * report covers every file.
 */
package ixdefen.main.las;

import java.io.File;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.par.PARFileUtil;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class LASPatchJgdTransform1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "LASからLAS(標高補正)";

	/**
	 * Created on the first processDialog call and read by every process method, so processDialog
	 * must have run before process00.
	 */
	private LASPatchJgdTransform1Dialog lasPatchJgdTransform1Dialog;

	/**
	 * 標高-9999m
	 */
	private static final double ELEVATION_MINUS_9999 = -9999.0D;

	/**
	 * 標高の変化の最大値
	 */
	private double move_max_z = Double.NEGATIVE_INFINITY;

	/**
	 * 標高の変化の最小値
	 */
	private double move_min_z = Double.POSITIVE_INFINITY;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスの有無
	 * @param aAppMediator 状況を保持するインタフェース
	 */
	public LASPatchJgdTransform1Action(boolean hasLicense, AppMediator aAppMediator) {
		super(MENU_NAME, hasLicense, aAppMediator);
	}

	/**
	 * ライセンスの設定でhasLicenseを設定する
	 */
	private void processCheckLicense() {
		// Either check can set hasLicense to true, and nothing in this class sets it back to
		// false, so a granted license stays granted for later runs of this action.
		if (OptOpt.option_teikoku_eng_co_jp_20250516()) {
			this.hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
	}

	/**
	 * メニューがクリックされた時の処理
	 * @return 処理可能な時トラゥ、そうじゃないときfalse
	 */
	@Override
	public boolean processDialog() {
		// ライセンスの設定でhasLicenseを設定する
		processCheckLicense();

		// Declining the confirmation cancels the action. If the user accepts, the unlicensed state
		// is later passed to the LAS writer as hasLicense.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
				return(false);
			}
		}

		// パッチJGD用ダイアログの表示
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog over the main frame. Later calls
		// only re-initialize it, so it keeps its last position.
		if (lasPatchJgdTransform1Dialog == null) {
			lasPatchJgdTransform1Dialog = new LASPatchJgdTransform1Dialog(MENU_NAME, appMediator);
			lasPatchJgdTransform1Dialog.initialize();
			lasPatchJgdTransform1Dialog.pack();
			lasPatchJgdTransform1Dialog.setLocationToCenter(landFrame);
		} else {
			lasPatchJgdTransform1Dialog.initialize();
		}
		lasPatchJgdTransform1Dialog.setVisible(true);
		// A dialog the user did not confirm makes processDialog return false, which stops the
		// action before any file is touched.
		if (!lasPatchJgdTransform1Dialog.isOK()) {
			return(false);
		}

		return(true);
	}

	/**
	 * 処理するメニュー
	 * @param aCheckInfo 確認前の図形や状態を保持する
	 * @param aConfirmInfo 確認用の図形や状態を保持する
	 * @param rect3d 処理領域
	 * @return 処理できたときtrue
	 */
	@Override
	public boolean process00(CheckInfo aCheckInfo, CheckInfo aConfirmInfo, Rect3d rect3d) {
		// The outcome of process01 is not examined, so this method returns true even when no file
		// could be processed.
		process01(aCheckInfo, aConfirmInfo, rect3d);
		return(true);
	}

	/**
	 * ユーザーが選択したオプションに従って処理する
	 * @param aCheckInfo 確認前の図形や状態を保持する
	 * @param aConfirmInfo 確認用の図形や状態を保持する
	 * @param rect3d 処理領域
	 */
	public void process01(CheckInfo aCheckInfo, CheckInfo aConfirmInfo, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName+" - ライセンスが設定されていません");
		}

		//システムクリア
		move_max_z = Double.NEGATIVE_INFINITY;
		// Starting from the infinities lets the first corrected point set both values. If no point
		// is corrected in the whole run, the report prints -Infinity as the maximum and Infinity
		// as the minimum.
		move_min_z = Double.POSITIVE_INFINITY;

		// ユーザか入力したオプションの表示
		process02(aCheckInfo, aConfirmInfo, rect3d);
	}

	/**
	 * ユーザーが入力したオプションに従って処理する
	 * @param aCheckInfo 確認前の図形や状態を保持する
	 * @param aConfirmInfo 確認用の図形や状態を保持する
	 * @param rect3d 処理領域
	 */
	public void process02(CheckInfo aCheckInfo, CheckInfo aConfirmInfo, Rect3d rect3d) {
		// 座標系
		boolean isCoordSystemXy = lasPatchJgdTransform1Dialog.isCoordSystemXy();
		lasPatchJgdTransform1Dialog.isCoordSystemBl();
		int coordSystemNumber = 0;
		// coordSystemNumber stays 0 when latitude and longitude are chosen. process05 reads the
		// same dialog setting and passes that 0 to the Z transform.
		if (isCoordSystemXy) {
			coordSystemNumber = lasPatchJgdTransform1Dialog.getCoordSystemNumber();
			landReport.report(Reportable.REPORT, "平面直角座標系 "+coordSystemNumber);
		} else {
			landReport.report(Reportable.REPORT, "十進緯度経度");
		}

		// 変換方向
		boolean isTransformForward = lasPatchJgdTransform1Dialog.isTransformForward();
		boolean isTransformBackword = lasPatchJgdTransform1Dialog.isTransformBackword();
		landReport.report(Reportable.REPORT, "順変換 = "+isTransformForward);
		landReport.report(Reportable.REPORT, "逆変換 = "+isTransformBackword);

		// Z値の小数点以下桁数
		int place = lasPatchJgdTransform1Dialog.getDecilamPlace();
		// A negative place means no rounding. For example, place 3 is reported as 3 and process05
		// then rounds each Z to three decimals.
		if (place >= 0) {
			landReport.report(Reportable.REPORT, "Z値の小数点以下桁数 = "+place);
		} else {
			landReport.report(Reportable.REPORT, "Z値の小数点以下桁数 = 丸めない");
		}

		// LASの標高補正
		process03(aCheckInfo, aConfirmInfo, rect3d);

		// 標高値の変化の最大値
		landReport.report(Reportable.REPORT, "標高値の変化の最大値(m) = "+move_max_z);
		// These values span every point corrected in this run, across all files. That includes
		// files that later aborted with -1. For example, a shift of +0.12 m in one file and -0.03
		// m in another is reported as 0.12 and -0.03.
		landReport.report(Reportable.REPORT, "標高値の変化の最小値(m) = "+move_min_z);

	}

	/**
	 * パラメータファイルで標高補正を行う
	 * @param aCheckInfo 確認前の図形や状態を保持する
	 * @param aConfirmInfo 確認用の図形や状態を保持する
	 * @param rect3d 処理領域
	 */
	public void process03(CheckInfo aCheckInfo, CheckInfo aConfirmInfo, Rect3d rect3d) {
		String filePath_h = lasPatchJgdTransform1Dialog.getOpenPar();
		// Each early return here skips process04 entirely, so no LAS file is read or written.
		if (filePath_h == null || filePath_h.length() == 0) {
			landReport.report(Reportable.WARNING, "パラメータファイルが指定されていません");
			return;
		}
		File par_h = new File(filePath_h);
		if (!par_h.exists()) {
			landReport.report(Reportable.WARNING, par_h.getAbsolutePath()+" がありません");
			return;
		}
		landReport.report(Reportable.REPORT, "パラメータファイル = "+par_h.getAbsolutePath());

		// par_hを読み込む
		BLMeshCode blArray_h[] = PARFileUtil.readParFile_h(par_h, landReport);
		// A null result ends the run without any further message from this method.
		if (blArray_h == null) {
			return;
		}

		// 標高値の補正クラス作成
		RectGridBL rectGridBl_z = PARFileUtil.createRectGridBl_z(blArray_h);
		if (rectGridBl_z == null) {
			ErrorLog.println("LASPatchJgdTransform1Action::process05 rectGridBl_z is null");
			return;
		}

		// 通常のレポートに戻す
		appMediator.showReportLastRow();
		// The check and confirm counters restart at 0 for each run. process05 increments them
		// before use, so entries are numbered from 1.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		// LASファイルの処理
		process04(rectGridBl_z, aCheckInfo, aConfirmInfo);
	}

	/**
	 * 入力LASファイルまたはフォルダを処理する
	 * @param rectGridBl_z パラメータを保持したクラス
	 * @param aCheckInfo 確認前の図形や状態を保持するクラス
	 * @param aConfirmInfo 確認後の図形や状態を保持するクラス
	 */
	public void process04(RectGridBL rectGridBl_z, CheckInfo aCheckInfo, CheckInfo aConfirmInfo) {
		// The dialog chooses between folder mode, which processes every listed LAS file, and
		// single-file mode.
		boolean isFileFile = lasPatchJgdTransform1Dialog.isFileOrFolderFile();
		if (!isFileFile) {

			// 入力フォルダ
			String folder = lasPatchJgdTransform1Dialog.getOpenLas();
			if (folder == null || folder.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			File openLasFolder = new File(folder);
			if (!openLasFolder.exists()) {
				landReport.report(Reportable.WARNING, openLasFolder.getAbsolutePath()+" がありません");
				return;
			}
			if (!openLasFolder.isDirectory()) {
				landReport.report(Reportable.WARNING, openLasFolder.getAbsolutePath()+" フォルダではありません");
				return;
			}

			// フォルダ内のLASファイル
			File las[] = LASFileUtil.listupLasFiles(openLasFolder, landReport);
			if (las == null || las.length == 0) {
				landReport.report(Reportable.WARNING, openLasFolder.getAbsolutePath()+" 該当するファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ "+openLasFolder.getAbsolutePath());

			// 出力フォルダ
			File saveLasFolder = null;
			String folder1 = lasPatchJgdTransform1Dialog.getSaveLas();
			// The output folder is optional. Without it, each file is still read and corrected and
			// its boxes are recorded, but processSaveLas writes nothing.
			if (folder1 != null && folder1.length() > 0) {
				saveLasFolder = new File(folder1);
				if (!saveLasFolder.exists()) {
					landReport.report(Reportable.WARNING, folder1+" がありません");
					return;
				}
				if (!saveLasFolder.isDirectory()) {
					landReport.report(Reportable.WARNING, folder1+" はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "出力フォルダ "+saveLasFolder.getAbsolutePath());
			}

			// 各ファイルの処理
			int total = 0;
			measureCountAll = las.length;
			for (int ii=0; ii<las.length; ii++) {
				measureCountCurrent = ii;
				measureString0 = (ii+1)+" / "+las.length+" "+las[ii].getName();

				// 保存ファイル
				File saveFile = null;
				if (saveLasFolder != null) {
					// Each output file takes the same name as its input file, placed in the output
					// folder.
					saveFile = new File(saveLasFolder, las[ii].getName());
				}

				// 処理
				int total0 = process05(las[ii], rectGridBl_z, saveFile, aCheckInfo, aConfirmInfo);
				// process05 returns -1 on a read failure, a transform failure or a cancel, so only
				// positive counts add to the total.
				if (total0 > 0) {
					total += total0;
				}

				// 処理の中断確認
				if (measureCanceled) {
					// Cancellation is checked after each file. Breaking out leaves the remaining
					// files unprocessed and skips the total report below.
					break;
				}

				// 通常のレポートに戻す
				appMediator.showReportLastRow();

				// ガベージコレクタ
				System.gc();

				// メモリ使用率の表示
				appMediator.updateMemoryStatus();
			}

			// 処理の中断確認
			if (measureCanceled) {
				return;
			}

			// 出力点数
			if (total > 0) {
				landReport.report(Reportable.REPORT, "保存した点の総数 = "+Fmt.insertComma(total));
			}

		} else {

			// 入力ファイル
			String file = lasPatchJgdTransform1Dialog.getOpenLas();
			if (file == null || file.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}
			File openLasFile = new File(file);
			if (!openLasFile.exists()) {
				landReport.report(Reportable.WARNING, openLasFile.getAbsolutePath()+" がありません");
				return;
			}
			if (!openLasFile.isFile()) {
				landReport.report(Reportable.WARNING, openLasFile.getAbsolutePath()+" ファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力ファイル "+openLasFile.getAbsolutePath());

			// 出力ファイル
			File saveLasFile = null;
			String saveFile = lasPatchJgdTransform1Dialog.getSaveLas();
			if (saveFile != null && saveFile.length() > 0) {
				if (!StringUtil.isSameExtension(saveFile, "las")) {
					// A missing .las extension is appended. For example, "out" becomes "out.las".
					saveFile = saveFile + ".las";
				}
				saveLasFile = new File(saveFile);
				landReport.report(Reportable.REPORT, "出力ファイル "+saveLasFile.getAbsolutePath());
			}

			// 処理
			process05(openLasFile, rectGridBl_z, saveLasFile, aCheckInfo, aConfirmInfo);

		}

	}

	/**
	 * LASファイルを読み込み標高を補正して保存する
	 * @param aFile 読み取るLASファイル
	 * @param rectGridBl_z メッシュサイズ等
	 * @param lasFile 保存するLASファイル
	 * @param aCheckInfo 確認前の図形や状態を保持するクラス
	 * @param aConfirmInfo 確認後の図形や状態を保持するクラス
	 * @return 処理した点の数
	 */
	private int process05(File aFile, RectGridBL rectGridBl_z, File lasFile, CheckInfo aCheckInfo, CheckInfo aConfirmInfo) {
		// The coordinate system, direction and rounding options are read from the dialog again for
		// each file, instead of being passed down from process02.
		boolean isCoordSystemXy = lasPatchJgdTransform1Dialog.isCoordSystemXy();
		lasPatchJgdTransform1Dialog.isCoordSystemBl();

		// 座標系
		int coordSystemNumber = 0;
		if (isCoordSystemXy) {
			coordSystemNumber = lasPatchJgdTransform1Dialog.getCoordSystemNumber();
		}

		// ファイルを読み込む
		LASData lasData = LASReaderUtil.readLasFile(aFile, null, landReport, false, appMediator.getLandFrame());
		if (lasData == null) {
			Chk.wrt("LASPatchJgdTransform1Action::process05 for "+aFile.getAbsolutePath());
			// The -1 return makes process04 skip this file's count and continue with the next
			// file.
			return(-1);
		}

		// 読み取り後のBOX(平面直角座標系の場合)
		if (isCoordSystemXy) {
			Rect3d rect3d = lasData.getRect3d();
			if (rect3d != null) {
				Polyline3d polyline = rect3d.createPolyline3dBox1();
				Point3d center = rect3d.createPoint3d();
				consecutiveChecked ++;
				aCheckInfo.addInfo(consecutiveChecked, "LASの範囲（変換前） "+aFile.getName(), polyline, center, polyline);
			}
		}

		// 変換方向
		boolean isTransformForward = lasPatchJgdTransform1Dialog.isTransformForward();
		lasPatchJgdTransform1Dialog.isTransformBackword();

		// Z値の小数点以下桁数を取得
		int place = lasPatchJgdTransform1Dialog.getDecilamPlace();

		// 変換後のBOX
		Rect3d rect3d1 = new Rect3d();

		// 標高値を差し替えて残す
		int total = 0;
		LASPoint[] lasPoint = lasData.getLasPoint();
		for (int ii=0; ii<lasPoint.length; ii++) {
			measureCountCurrent = ii;
			measureString1 = "点数 "+Fmt.insertComma(ii+1)+" / "+Fmt.insertComma(lasPoint.length);

			// 点の格納
			Point3d point3d = new Point3d(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z);

			// 標高値の補正
			if (lasPoint[ii].z > ELEVATION_MINUS_9999) {
				// Only the z of the returned point is used. x and y serve to locate the correction
				// in the grid, and isTransformForward selects the direction.
				Point3d point3d1 = PARFileUtil.transoform_z(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, coordSystemNumber, rectGridBl_z, isTransformForward);
				if (point3d1 == null) {
					ErrorLog.println("LASPatchJgdTransform1Action::process05 point3d is null ii="+ii);
					landReport.report(Reportable.WARNING, aFile.getAbsolutePath()+" 変換先の座標が計算できません");
					landReport.report(Reportable.WARNING,"　平面著角座標系番号 = "+coordSystemNumber+"　の設定が原因かもしれません");
					// One point that cannot be transformed abandons the whole file. Nothing is
					// saved, and process04 moves on.
					return(-1);
				}
				// Example: an original Z of 10.000 corrected to 10.123 gives move_z = 0.123, which
				// then updates the run-wide maximum and minimum.
				double move_z = point3d1.z - point3d.z;
				if (move_z > move_max_z) {
					move_max_z = move_z;
				}
				if (move_z < move_min_z) {
					move_min_z = move_z;
				}
				point3d.z = point3d1.z;

				// 標高値が変換された箱
				rect3d1.expand(point3d);
			}

			// Z値の小数点以下桁数を下げる
			if (place >= 0) {
				// Rounding formats Z to the chosen number of decimals and parses the text back
				// into a double.
				point3d.z = Double.parseDouble(Fmt.fmt(point3d.z, place));
			}

			// 標高値の差し替え
			lasPoint[ii].setZ(point3d.z);

			// カウント
			total ++;

			// 処理の中断確認
			if (measureCanceled) {
				// Cancellation is checked after each point. Returning -1 here skips both saving
				// and the post-transform box.
				return(-1);
			}
		}

		// 保存する
		processSaveLas(lasData, lasFile);

		// 変換後のBOXの確認
		if (isCoordSystemXy) {
			// The box is added only when rect3d1 is valid. It may be empty, for example when every
			// point was at or below -9999.
			if (rect3d1.isValid()) {
				Polyline3d polyline = rect3d1.createPolyline3dBox1();
				Point3d center = rect3d1.createPoint3d();
				consecutiveConfirm ++;
				// The label uses the output file name when one was given, and otherwise the input
				// file name.
				aConfirmInfo.addInfo(consecutiveConfirm, "LASの範囲（変換後) "+(lasFile != null ? lasFile.getName() : aFile.getName()), polyline, center, polyline);
			}
		}

		// 処理した点の数
		return(total);
	}

	/**
	 * LASファイルを保存する
	 * @param lasData 読み取り済みデータ
	 * @param lasFile 保存先ファイル
	 */
	private void processSaveLas(LASData lasData, File lasFile) {

		// ソースファイルのヘッダ
		LASHeader las_header = lasData.getLasHeader();

		// 生成ソフトウェア
		byte[] generationSoftware = null;
		// The source header's generation-software bytes are forwarded only when the dialog option
		// is set. Otherwise null is passed to the writer.
		if (lasPatchJgdTransform1Dialog.isGenerationSoftwareOpen()) {
			generationSoftware = las_header.getGenerationSoftware0();
		}

		// 可変長レコード
		long numberOfVariableLengthRecords = 0;
		Object headerInformaton = null;

		// The header's variable-length record count is passed on with the raw record bytes and the
		// point format ID.
		numberOfVariableLengthRecords = las_header.getNumberOfVariableLengthRecords();
		byte[] valiableLengthRecord = las_header.getValiableLengthRecord();
		int pointDataFormatID1 = las_header.getPointDataFormatID1();

		// LAS書き込み
		LASPoint[] newPoints = lasData.getLasPoint();
		File saveFile = lasFile;
		// Without an output file the method returns here, so nothing is written and no save is
		// reported.
		if (saveFile == null) {
			return;
		}
		measureString0 = "保存 "+saveFile.getAbsolutePath();
		// The header, the corrected points, the variable-length record data, the point format ID,
		// hasLicense and this action are all handed to the writer.
		int saved = new LASWriter().saveLasFile1(las_header, newPoints, generationSoftware, numberOfVariableLengthRecords, pointDataFormatID1, valiableLengthRecord, saveFile, hasLicense, this);
		// A save is reported only when the writer returns a positive count. The reported point
		// count is the array length.
		if (saved > 0) {
			landReport.reportSave(saveFile, "点数="+Fmt.insertComma(newPoints.length));
		}

		// 通常のレポートに戻す
		appMediator.showReportLastRow();

		// メモリ使用率の表示
		appMediator.updateMemoryStatus();

	}



}
