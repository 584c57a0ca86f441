/*
 * Simplifies contour polylines in DXF data, for either one file or every ".dxf" file in a folder,
 * and saves the result. Each polyline on either of two chosen layers is reduced in 2D within a
 * tolerance, and its before and after shapes are recorded in two CheckInfo lists. processDialog or
 * processDialogForBatch must run first, because they create the dialog that every later step reads
 * its settings from. Processing then runs process00, checkLicenseAndReport, reportParameters,
 * process03, processFile and processData in turn. The license flag is shared across these steps
 * and decides whether water areas are suppressed when saving.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/** DXFの等高線を粗くする */
public class DXFApproximatePolyline2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "DXFの等高線を粗くする";

	/**
	 * Created on first use and reused after that; it holds every parameter that process03 and
	 * processData read, so it must not be null when process00 runs.
	 */
	private DXFApproximatePolyline2Dialog dxfApproximatePolyline2Dialog;

	public DXFApproximatePolyline2Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);

		// processCheckLicense can only raise this flag to true and never clears it, so once true
		// it stays true for this instance.
		this.hasLicense = hasLicense;

	}

	/** ライセンスがあるか調べる。無ければfalseなので別の処理になる。 */
	private void processCheckLicense() {

		// オプションがある場合はライセンスが無くてもＯＫにする
		if (OptOpt.optionAym())
			hasLicense = true;

		// オプションがある場合はライセンスが無くてもＯＫにする
		if (OptOpt.optionAerotech())
			hasLicense = true;

		// ライセンスがＯＫの場合
		if (AppOpt.isLicenseOK())
			hasLicense = true;
	}

	/** ダイアログを表示する */
	@Override
	public boolean processDialog() {

		processCheckLicense();

		// ライセンスが無ければ続けるか確認する
		if (hasLicense == false) {
			// Without a license the user may decline here, and the method returns false without
			// showing the dialog.
			if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません") == false)
				return false;
		}

		// ダイアログを表示
		String iniClassName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog; later calls only re-initialize it,
		// so it keeps its last position.
		if (dxfApproximatePolyline2Dialog == null) {
			dxfApproximatePolyline2Dialog = new DXFApproximatePolyline2Dialog(MENU_NAME, iniClassName, null,
					appMediator);

			// 初期化
			dxfApproximatePolyline2Dialog.initialize();
			dxfApproximatePolyline2Dialog.pack();

			// フレームの中央に置く
			dxfApproximatePolyline2Dialog.setLocationToCenter(landFrame);
		} else {

			dxfApproximatePolyline2Dialog.initialize();
		}

		dxfApproximatePolyline2Dialog.setVisible(true);

		// 処理
		if (dxfApproximatePolyline2Dialog.isOK() == false) {
			// isOK is read after setVisible returns, so the result reflects how the user closed
			// the dialog.
			return false;
		}

		return true;
	}

	/** ダイアログを表示しない */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		// Batch mode asks for no confirmation even without a license; the missing license is still
		// reported as a warning in checkLicenseAndReport.
		processCheckLicense();

		// ダイアログを作成
		String iniClassName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (dxfApproximatePolyline2Dialog == null) {
			dxfApproximatePolyline2Dialog = new DXFApproximatePolyline2Dialog(MENU_NAME, iniClassName, iniFile,
					appMediator);
			dxfApproximatePolyline2Dialog.initialize();
			dxfApproximatePolyline2Dialog.pack();
			dxfApproximatePolyline2Dialog.setLocationToCenter(landFrame);
		} else {
			// updateIni must come before initialize so that initialize loads the values from the
			// new iniFile rather than the previous one.
			dxfApproximatePolyline2Dialog.updateIni(true, iniFile);
			dxfApproximatePolyline2Dialog.initialize();
		}
	}

	/** 処理 */
	@Override
	public boolean process00(CheckInfo beforeInfo, CheckInfo afterInfo, Rect3d rect3d) {
		// ライセンス無ければ報告する
		checkLicenseAndReport(beforeInfo, afterInfo, rect3d);

		// Always returns true; problems go to landReport and not to the return value.
		return true;
	}

	/** ライセンスを調べる。ライセンスが無ければ報告する。各種パラメータを報告する */
	private void checkLicenseAndReport(CheckInfo beforeInfo, CheckInfo afterInfo, Rect3d rect3d) {
		// ライセンス調べる
		if (hasLicense == false)
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");

		reportParameters(beforeInfo, afterInfo, rect3d);
	}

	/** 各種のパラメータを報告する */
	private void reportParameters(CheckInfo beforeInfo, CheckInfo afterInfo, Rect3d rect3d) {
		// 各種パラメータ
		landReport.report(Reportable.REPORT, "近似の許容値 = " + dxfApproximatePolyline2Dialog.getApproximateDistance());
		landReport.report(Reportable.REPORT,
				"計曲線のレイヤ = 「" + dxfApproximatePolyline2Dialog.getLayerName7101() + "」");
		landReport.report(Reportable.REPORT,
				"主曲線のレイヤ = 「" + dxfApproximatePolyline2Dialog.getLayerName7102() + "」");

		// 処理
		process03(beforeInfo, afterInfo, rect3d);
	}

	/** フォームから読み込んだDXFファイルを処理する。ファイルまたはフォルダを処理する。 */
	public void process03(CheckInfo beforeInfo, CheckInfo afterInfo, Rect3d rect3d) {
		// ファイルモードかフォルダか判定
		boolean isFile = dxfApproximatePolyline2Dialog.isFileOrFolderFile();
		// False means folder mode: every ".dxf" file directly inside the input folder is
		// processed.
		if (isFile == false) {
			// 拡張子.dxfのファイルを入力ファイルにする
			String openDxfPath = dxfApproximatePolyline2Dialog.getOpenDxf();
			if (openDxfPath == null || openDxfPath.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}

			// ファイル
			File openFolder = new File(openDxfPath);
			if (openFolder.exists() == false) {
				landReport.report(Reportable.WARNING, openDxfPath + " フォルダがありません");
				return;
			}

			// フォルダであることを確認する
			if (openFolder.isDirectory() == false) {
				landReport.report(Reportable.WARNING, openDxfPath + " フォルダではありません");
				return;
			}

			// フォルダ内のファイルのリスト
			File[] childFiles = openFolder.listFiles();
			// listFiles gives null when the path cannot be listed, so null and an empty folder end
			// the same way.
			if (childFiles == null || childFiles.length == 0) {
				landReport.report(Reportable.WARNING, openDxfPath + " フォルダにファイルがありません");
				return;
			}

			// フォルダ内のdxfのファイルを受け付ける
			landReport.report(Reportable.REPORT, "入力フォルダ " + openFolder.getAbsolutePath());
			ArrayList dxfAL = new ArrayList(childFiles.length);
			for (int childIdx = 0; childIdx < childFiles.length; ++childIdx) {
				// ファイル名
				String fileName = childFiles[childIdx].getName();

				// 拡張子「.dxf」か調べる
				if (StringUtil.isSameExtension(fileName, "dxf"))
					dxfAL.add(childFiles[childIdx]);
			}

			// ＤＸＦファイルが存在するか調べる
			if (dxfAL.isEmpty()) {
				landReport.report(Reportable.WARNING, openDxfPath + " フォルダには拡張子「.dxf」のファイルがありません");
				return;
			}

			// ＤＸＦファイルの配列にする
			Object[] objA = dxfAL.toArray();
			File dxfFiles[] = new File[objA.length];
			// The raw list is copied into a typed File array through toArray and arraycopy.
			System.arraycopy(objA, 0, dxfFiles, 0, objA.length);

			// ＤＸＦ出力のフォルダを求める
			String dxfPath = dxfApproximatePolyline2Dialog.getSaveDxf();
			File saveFolder = new File(dxfPath);
			// The output folder is only checked for existence; whether it is a directory is not
			// checked.
			if (saveFolder.exists() == false) {
				landReport.report(Reportable.WARNING, saveFolder.getAbsolutePath() + " DXF出力のフォルダがありません");
				return;
			}

			for (int fileIdx = 0; fileIdx < dxfFiles.length; ++fileIdx) {
				// キャンセルのときの進捗状況
				measureString0 = (fileIdx + 1) + " / " + dxfFiles.length + " " + dxfFiles[fileIdx].getName();

				// ファイルを処理する
				File saveFile = new File(saveFolder, dxfFiles[fileIdx].getName());
				processFile(dxfFiles[fileIdx], saveFile, beforeInfo, afterInfo, rect3d);
			}

			// キャンセルのとき
			if (measureCanceled)
				return;
		}
		// ファイルのとき
		else {
			// ﾌｧｲﾙ
			String openDxfPath = dxfApproximatePolyline2Dialog.getOpenDxf();
			if (openDxfPath == null || openDxfPath.length() == 0) {
				// Unlike the other checks, a missing input path in file mode is shown as a warning
				// dialog instead of being reported.
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}

			// ファイル
			File openFile = new File(openDxfPath);
			if (openFile.exists() == false) {
				landReport.report(Reportable.WARNING, openDxfPath + " ファイルがありません");
				return;
			}

			// ファイルであることを確認する
			if (openFile.isFile() == false) {
				landReport.report(Reportable.WARNING, openDxfPath + " ファイルではありません");
				return;
			}

			// 処理
			landReport.report(Reportable.REPORT, "入力ファイル " + openFile.getAbsolutePath());
			// ＤＸＦ
			String saveDxfPath = dxfApproximatePolyline2Dialog.getSaveDxf();
			// In file mode the save path is used directly as the output file, with no existence
			// check.
			File saveFile = new File(saveDxfPath);
			processFile(openFile, saveFile, beforeInfo, afterInfo, rect3d);
		}
	}

	/** dxfファイルを処理する */
	private void processFile(File openFile, File saveFile, final CheckInfo beforeInfo, final CheckInfo afterInfo,
			Rect3d rect3d) {
		// ＤＸＦファイルを読み込む
		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(openFile, true, appMediator);
		// A null result means the file could not be read; it is skipped and nothing is saved.
		if (dxfData == null)
			return;

		dxfData.getBoundingBox();
		// rect3d is grown by each file's bounding box, so in folder mode it ends up covering all
		// the files.
		rect3d.expand(dxfData.getBoundingBox());

		processData(dxfData, beforeInfo, afterInfo);

		// ファイルを保存する
		ArrayList[][] areaALAA = null;
		// Without a license, suppressWaterArea is true; no area lists are passed (null).
		boolean suppressWaterArea = (hasLicense == false);
		boolean saved = dxfData.writeToFile(saveFile.getAbsolutePath(), areaALAA, suppressWaterArea, landReport);
		if (saved)
			landReport.reportSave(saveFile);
	}

	/** ＤＸＦﾃﾞｰﾀを近似する */
	private void processData(DXFData dxfData, CheckInfo beforeInfo, CheckInfo afterInfo) {
		// Reset for each file, so the numbering of mismatched-Z entries restarts at 1 in every
		// file, just as the local approximated count does.
		consecutiveChecked = 0;

		// 近似の許容値
		double approximateDistance = dxfApproximatePolyline2Dialog.getApproximateDistance();

		// 計曲線と主曲線のレイヤ
		String layerName7101 = dxfApproximatePolyline2Dialog.getLayerName7101();
		String layerName7102 = dxfApproximatePolyline2Dialog.getLayerName7102();

		// ﾚｲﾔ7101,7102のポリライン数
		int layer7101Polylines = 0;
		int layer7102Polylines = 0;

		// レイヤ7101、7102の近似したポリライン数
		int layer7101Approximated = 0;
		int layer7102Approximated = 0;

		// 近似したポリライン数
		int approximated = 0;

		// ポリライン
		DXFPolyline[] dxfPolylineArr = dxfData.getPolylineArray();
		// measureCountAll and measureCountCurrent give a cancel prompt its position in the
		// polyline loop.
		if (dxfPolylineArr != null) {
			// キャンセルのときの進捗状況
			measureCountAll = dxfPolylineArr.length;

			// 近似する
			for (int plIdx = 0; plIdx < dxfPolylineArr.length; ++plIdx) {
				// キャンセルのときの進捗状況
				measureCountCurrent = plIdx;
				measureString1 = (plIdx + 1) + " / " + dxfPolylineArr.length;

				// レイヤ
				String layerName = dxfPolylineArr[plIdx].getLayerName();

				// 7101、7102以外は処理しない
				if (layerName.compareToIgnoreCase(layerName7101) != 0 && layerName.compareToIgnoreCase(layerName7102) != 0)
					continue;

				// レイヤ7101,7102のポリライン数を数える
				if (layerName.compareToIgnoreCase(layerName7101) == 0)
					layer7101Polylines++;
				else
					layer7102Polylines++;

				// ポリラインに変換する
				Polyline3d oPolyline = dxfPolylineArr[plIdx].createPolyline3d();

				// Z値が異なる場合はエラーにして処理をスキップする
				if (oPolyline.isSameZ() == false) {
					// ポリラインの始点
					Point3d point = dxfPolylineArr[plIdx].getFirstPoint();

					// 連番
					consecutiveChecked++;

					// Z値が異なる点
					beforeInfo.addInfo(consecutiveChecked, "Z値が異なるポリライン レイヤ=" + layerName, oPolyline, point, oPolyline);

					continue;
				}

				// 近似の許容値が０以下の場合は処理しない
				if (approximateDistance <= 0.0)
					continue;

				// 頂点数
				int originalSize = oPolyline.size();

				// 近似前のポリライン
				Polyline3d oldPolyline = (Polyline3d) oPolyline.clone();

				// 近似する
				oPolyline.approximate2D(approximateDistance);
				// The simplified shape is written back even when no vertex was removed.
				dxfPolylineArr[plIdx].setPolyline(oPolyline);

				// 近似後の頂点数
				int newSize = oPolyline.size();

				// 近似後のポリライン
				Polyline3d newPolyline = (Polyline3d) oPolyline.clone();

				// Only a real reduction is counted and recorded; for example, 120 -> 45 vertices
				// counts, while 120 -> 120 does not.
				if (newSize < originalSize) {
					// 近似したポリライン数
					if (layerName.compareToIgnoreCase(layerName7101) == 0)
						layer7101Approximated++;
					else
						layer7102Approximated++;

					approximated++;

					// ポリラインの始点
					Point3d point = oldPolyline.getFirstPoint();

					// 近似したポリライン
					beforeInfo.addInfo(approximated,
							dxfData.getFileName() + " 近似前 " + layerName + " 頂点数 " + oldPolyline.size() + " -> "
									+ newPolyline.size(), oldPolyline, point, oldPolyline);
					afterInfo.addInfo(approximated, dxfData.getFileName() + " 近似後 " + layerName + " 頂点数 " + oldPolyline.size()
							+ " -> " + newPolyline.size(), newPolyline, point, newPolyline);
				}
			}
		}

		// The counts read as approximated / matched, for example "12 / 40".
		landReport.report(Reportable.REPORT,
				" レイヤ「" + layerName7101 + "」　近似したポリライン数 = " + layer7101Approximated + " / " + layer7101Polylines);
		landReport.report(Reportable.REPORT,
				" レイヤ「" + layerName7102 + "」　近似したポリライン数 = " + layer7102Approximated + " / " + layer7102Polylines);

		// ライン
		DXFLine[] dxfLineArr = dxfData.getLineArray();
		// Plain lines on the target layers are never simplified; each such line produces its own
		// attention message.
		if (dxfLineArr != null) {
			// 対応していないレイヤで処理対象のレイヤがあるか調べる
			for (int lnIdx = 0; lnIdx < dxfLineArr.length; ++lnIdx) {
				// レイヤ
				String layerName = dxfLineArr[lnIdx].getLayerName();

				// 対象レイヤで無い場合は処理しない
				if (layerName.compareToIgnoreCase(layerName7101) != 0 && layerName.compareToIgnoreCase(layerName7102) != 0)
					continue;

				// デバッグ
				Chk.wrt("DXFApproximatePolyline2Action::process05 dxfLine.length = " + dxfLineArr.length);

				// 現時点では対応していないので警告だけとする
				landReport.report(Reportable.ATTENTION, dxfData.getActivity() + "にはレイヤ「" + layerName
						+ "」のラインがありますが、まだ対応していません");

			}
		}

		// 状況報告をスクロールする
		appMediator.showReportLastRow();
	}
} // end DXFApproximatePolyline2Action
