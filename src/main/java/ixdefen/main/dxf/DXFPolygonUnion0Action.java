/*
 * Reads DXF data from one file or from every ".dxf" file in a folder, merges the closed polylines
 * that overlap within each layer into their 2D union, and writes each result to a DXF file. One of
 * the two dialog methods must run first, because they create the dialog that every later step
 * reads its options from and they record the license state in hasLicense. The call chain process00
 * → process01 → process02 → process03 → process04 then reports the license and union settings,
 * resolves the input and output paths, and handles one file at a time. When the union option is
 * on, process10, process11 and process12 change each layer in place. They add the merged polygons
 * with addPolygon and mark the original overlapping polylines as deleted, and process04 then saves
 * the changed data.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFPolylineUtil;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * DXFのポリゴン(閉じたポリライン）をブーリアン演算の和で結合する
 */
public class DXFPolygonUnion0Action extends WelraTroAction {
	private static final long serialVersionUID = 1;
	private static final String MENU_NAME = "DXFの閉じたポリラインを結合";
	private static final double ELEVATION_ZERO = 0.0;

	/**
	 * Created on the first dialog call and reused after that, so its settings and on-screen
	 * position carry over between runs.
	 */
	private DXFPolygonUnion0Dialog dxfPolygonUnion0Dialog;

	public DXFPolygonUnion0Action(boolean property, AppMediator appMediator) {
		super(MENU_NAME, property, appMediator);
	}

	/**
	 * This method only ever sets hasLicense to true, so a value set to true by an earlier call is
	 * never cleared here.
	 */
	private void processCheckLicense() {
		// 最初にライセンスの状態を確認する
		if (AppOpt.isLicenseOK() == true) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログを表示して処理の条件を設定する
	 * @return true=処理する false=処理しない
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		// An unlicensed user can still go on after confirming, and process04 then saves in demo
		// mode.
		if (hasLicense == false) {
			if (appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部のデータしか保存しません") == false) {
				// キャンセルボタンが押されたので処理しない
				return false;
			}
		}

		// The class name is passed to the dialog as its settings name.
		String iniName = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// Only the first call packs and centres the dialog; later calls just run initialize again.
		if (dxfPolygonUnion0Dialog == null) {
			dxfPolygonUnion0Dialog = new DXFPolygonUnion0Dialog(MENU_NAME, iniName, null,appMediator);
			dxfPolygonUnion0Dialog.initialize();
			dxfPolygonUnion0Dialog.pack();
			// ダイアログの位置を  landFrame 中心を基準にして設定する
			dxfPolygonUnion0Dialog.setLocationToCenter(landFrame);

		} else {
			dxfPolygonUnion0Dialog.initialize();
		}

		dxfPolygonUnion0Dialog.setVisible(true);

		// ＯＫボタンが押されたか判断
		if (dxfPolygonUnion0Dialog.isOK() == false) {
			// キャンセルボタンが押されたので処理しない
			return false;
		}
		return true;
	}

	/*
	 * バッチ処理用にダイアログを表示せずに準備する
	 */
	public void processDialogForBatch(File file, Reportable report) {
		// Unlike processDialog, this neither asks for confirmation nor shows the dialog; it only
		// records the license state and prepares the options.
		processCheckLicense();
		String iniName = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		if (dxfPolygonUnion0Dialog == null) {
			dxfPolygonUnion0Dialog = new DXFPolygonUnion0Dialog(MENU_NAME, iniName, file,appMediator);
			dxfPolygonUnion0Dialog.initialize();
			dxfPolygonUnion0Dialog.pack();
			// ダイアログの位置を  landFrame 中心を基準にして設定する
			dxfPolygonUnion0Dialog.setLocationToCenter(landFrame);

		} else {
			// 二回目以降
			dxfPolygonUnion0Dialog.updateIni(true, file);
			// updateIni runs before initialize so that initialize picks up the batch file passed
			// in for this run.
			dxfPolygonUnion0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoBox, Rect3d allRect) {
		// Returns true whatever happens, because every problem is reported through landReport
		// instead.
		process01(checkInfo, checkInfoBox, allRect);
		return true;
	}

	/**
	 * ライセンスの状態を報告して処理する
	 * @param info         点のみつけザイン
	 * @param infoBox      ボックスみつけザイン
	 * @param boundingBoxAllFile 全データのボックス
	 */
	private void process01(CheckInfo info, CheckInfo infoBox, Rect3d boundingBoxAllFile) {
		if (!hasLicense) {
			// ライセンスが設定されていないメッセージ
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process02(info, infoBox, boundingBoxAllFile);
	}

	/**
	 * 処理本体
	 * @param info         点みつけザイン
	 * @param infoBox      ボックスみつけザイン
	 * @param boundingBoxAllFile 全データの枠
	 */
	private void process02(CheckInfo info, CheckInfo infoBox, Rect3d boundingBoxAllFile) {
		// This value is only reported here; process04 reads it from the dialog again for each
		// file.
		boolean isProcessBooleanUnion = dxfPolygonUnion0Dialog.isProcessBooleanUnion();
		landReport.report(Reportable.REPORT, "閉じたポリラインを結合する（ブーリアン演算の和）） = " + isProcessBooleanUnion);

		process03(info, infoBox, boundingBoxAllFile);
	}

	/**
	 * DXFファイルを読み込んで処理をして、指定したフォルダにＤＸＦファイルを出力する
	 * @param info         点のみつけザイン
	 * @param infoBox      ボックスみつけザイン
	 * @param boundingBoxAllFile 全データの枠ボックス
	 */
	@SuppressWarnings("unchecked")
	public void process03(CheckInfo info, CheckInfo infoBox, Rect3d boundingBoxAllFile) {
		// The dialog's false case is folder mode, and the folder branch always returns, so the
		// single-file code below runs only in file mode.
		if (dxfPolygonUnion0Dialog.isFileOrFolderFile() == false) {
			String inFolder = dxfPolygonUnion0Dialog.getOpenDxf();
			if (inFolder == null || inFolder.length() == 0) {
				// 入力フォルダが指定されていません。
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			File file = new File(inFolder);
			if (file.exists() == false) {
				// フォルダがありません
				landReport.report(Reportable.WARNING, inFolder + " フォルダがありません");
				return;
			}
			if (file.isDirectory() == false) {
				// フォルダではありません
				landReport.report(Reportable.WARNING, inFolder + " フォルダではありません");
				return;
			}
			// listFiles returns null when the path cannot be listed, so null is treated the same
			// as an empty folder.
			File[] inDir = file.listFiles();
			if (inDir == null || inDir.length == 0) {
				// フォルダ内にファイルがありません
				landReport.report(Reportable.WARNING, inFolder + " フォルダにファイルがありません");
				return;
			}

			landReport.report(Reportable.REPORT, "入力フォルダ " + file.getAbsolutePath());

			// リストにファイルを追加
			ArrayList<File> list = new ArrayList<File>(inDir.length);
			for (int i = 0; i < inDir.length; i++) {
				// 拡張子のチェック
				if (StringUtil.isSameExtension(inDir[i].getName(), "dxf")) {
					list.add(inDir[i]);
				}
			}
			if (list.isEmpty()) {
				// フォルダにＤＸＦファイルがありません
				landReport.report(Reportable.WARNING, inFolder + " フォルダには拡張子「.dxf」のファイルがありません");
				return;
			}
			// Copies the filtered list into a File[] that has exactly one slot per DXF file.
			Object[] objectArray = list.toArray();
			File[] dxfFileArray = new File[objectArray.length];
			System.arraycopy(objectArray, 0, dxfFileArray, 0, objectArray.length);

			// 出力フォルダ
			String outFolder = dxfPolygonUnion0Dialog.getSaveDxf();
			File outFile = new File(outFolder);
			// This checks only that the output path exists; it does not check that it is a
			// directory.
			if (outFile.exists() == false) {
				// フォルダがありません
				landReport.report(Reportable.WARNING, outFile.getAbsolutePath() + " DXF出力のフォルダがありません");
				return;
			}

			// 処理すべきファイルの数
			measureCountAll = dxfFileArray.length;

			// ＤＸＦファイルをひとつひとつ処理する
			for (int i = 0; i < dxfFileArray.length; i++) {
				// プログレスバーと説明ラベルを更新する
				measureCountCurrent = i;
				measureString0 = (i + 1) + " / " + dxfFileArray.length + " " + dxfFileArray[i].getName();
				// The output keeps the input's file name inside the output folder, so in/a.dxf is
				// written as out/a.dxf and any existing file with that name is replaced.
				File outFileSub = new File(outFile, dxfFileArray[i].getName());

				// If a file cannot be read, process04 returns without writing it and the loop
				// moves on to the next file.
				process04(dxfFileArray[i], outFileSub, info, infoBox, boundingBoxAllFile);
			}

			// キャンセル処理
			if (measureCanceled) {
				return;
			}

			return;
		}

		String inFile = dxfPolygonUnion0Dialog.getOpenDxf();
		if (inFile == null || inFile.length() == 0) {
			// 入力ファイルが指定されていません。
			landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
			return;
		}
		File file = new File(inFile);
		if (file.exists() == false) {
			// ファイルがありません
			landReport.report(Reportable.WARNING, inFile + " ファイルがありません");
			return;
		}
		if (file.isFile() == false) {
			// ファイルではありません
			landReport.report(Reportable.WARNING, inFile + " ファイルではありません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力ファイル " + file.getAbsolutePath());

		// 拡張子が指定されていない時は追加する
		String outFilePath = dxfPolygonUnion0Dialog.getSaveDxf();
		if (StringUtil.isSameExtension(outFilePath, "dxf") == false) {
			// For example, an output path of "result" becomes "result.dxf".
			outFilePath = outFilePath + ".dxf";
		}

		File outFileSub = new File(outFilePath);
		process04(file, outFileSub, info, infoBox, boundingBoxAllFile);

	}

	/**
	 * 読み込み　処理　保存
	 * @param inFile       読み込むファイル
	 * @param saveDxfFile  保存するファイルのパス
	 * @param info         点みつけザイン
	 * @param infoBox      ボックスみつけザイン
	 * @param boundingBoxAllFile フォルダ内全ファイルの枠
	 */
	@SuppressWarnings("unchecked")
	private void process04(File inFile, File saveDxfFile, CheckInfo info, CheckInfo infoBox, Rect3d boundingBoxAllFile) {
		// 画面には表示しないで読み込む
		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(inFile, true, appMediator);
		// null means the read failed, so nothing is reported as opened and nothing is saved.
		if (dxfData == null) {
			return;
		}

		landReport.reportOpen(inFile);

		// 全体の枠にこのファイルの枠を追加する
		boundingBoxAllFile.expand(dxfData.getBoundingBox());

		// 小数点以下の桁数を設定する
		int decimalPlace = dxfPolygonUnion0Dialog.getDecimalPlace();
		// The dialog's single decimal-place value is applied to all three settings before any
		// geometry is changed.
		dxfData.setDecimals(decimalPlace, decimalPlace, decimalPlace);

		boolean isProcessBooleanUnion = dxfPolygonUnion0Dialog.isProcessBooleanUnion();
		if (isProcessBooleanUnion) {
			process10(dxfData, info, infoBox);
		}

		// ここからライセンスされていない場合の処理
		boolean isDemo = hasLicense ? false : true;
		@SuppressWarnings("rawtypes")
		ArrayList[][] geometryArray = null;

		// ファイル保存
		if (dxfData.writeToFile(saveDxfFile.getAbsolutePath(), geometryArray, isDemo, landReport)) {
			landReport.reportSave(saveDxfFile);
		}
	}

	/**
	 * DXFデータをレイヤごとの結合処理
	 * @param dxfData      DXFデータ
	 * @param info         点みつけザイン
	 * @param infoBox      ボックスみつけザイン
	 */
	private void process10(DXFData dxfData, CheckInfo info, CheckInfo infoBox) {
		DXFLayer[] dxfLayer = dxfData.getDxfLayer();
		// A file with no layers is logged and left as it is, but process04 still writes it.
		if (dxfLayer == null || dxfLayer.length == 0) {
			// DXFレイヤがありません
			ErrorLog.println("DXFPolygonUnion0Action::process10 dxfLayer is null");
			return;
		}

		// レイヤごとの処理
		for (int i = 0; i < dxfLayer.length; i++) {
			// Each layer is handled on its own, so polygons in different layers are never merged
			// together.
			process11(dxfData, dxfLayer[i], info, infoBox);
		}
	}

	/**
	 * レイヤ内の処理
	 */
	@SuppressWarnings("unchecked")
	private void process11(DXFData dxfData, DXFLayer dxfLayer, CheckInfo info, CheckInfo infoBox) {
		// DXFのポリゴンのデータを得る
		DXFPolyline[] dxfPolyline0 = dxfLayer.getPolygonArray();
		if (dxfPolyline0 == null || dxfPolyline0.length == 0) {
			return;
		}

		Chk.wrt(
				"DXFPolygonUnion0Action::process11 file " + dxfData.getFileName() + " layer = "
						+ dxfLayer.getLayerName() + " dxfPolyline0 = " + dxfPolyline0.length);

		// A single polygon has nothing to merge with, so the layer is left unchanged.
		if (dxfPolyline0.length == 1) {
			// ポリライン１個の場合は処理しない
			return;
		}

		PolygonOutside[] polygonOutside0 = new PolygonOutside[dxfPolyline0.length];
		for (int i = 0; i < dxfPolyline0.length; i++) {
			// 高さをゼロにしたポリゴンを作成
			Polyline3d polyline3d = dxfPolyline0[i].createPolyline3d();
			// Z is set to zero so that the union works only in the XY plane.
			polyline3d.setZ(0.0);
			polygonOutside0[i] = new PolygonOutside(polyline3d);
		}

		// ブーリアン演算の和を求める
		PolygonOutside[] polygonOutside1 = PolygonAreaUtil.getAddition(polygonOutside0);
		if (polygonOutside1 == null || polygonOutside1.length == 0) {
			ErrorLog.println("DXFPolygonUnion0Action::process11 polygonOutside1 is null");
			return;
		}

		Chk.wrt(
				"DXFPolygonUnion0Action::process11 file " + dxfData.getFileName() + " layer = "
						+ dxfLayer.getLayerName() + " polygonOutside1 = " + polygonOutside1.length);

		// 合併処理対象の配列を作成
		ArrayList list1 = new ArrayList(dxfPolyline0.length);

		for (int i = 0; i < dxfPolyline0.length; i++) {
			boolean isIn = false;
			// 和の結果にそのまま残っている単独のポリゴンの時はisIn=trueになる
			for (int j = 0; j < polygonOutside1.length; j++) {
				// 点数とＸＹの座標の値で判断
				Polyline3d polyline3d = polygonOutside1[j].createPolyline3d();
				// A polygon counts as standalone when some result ring matches its vertex count
				// and its X/Y coordinates; standalone polygons are left out of the merge and so
				// stay in the layer untouched.
				if (polyline3d.hasSameSegment(dxfPolyline0[i].getCount(), dxfPolyline0[i].getX(), dxfPolyline0[i].getY(), false,
						true)) {
					isIn = true;
					break;
				}
			}
			if (isIn) {
				// 単独のポリゴンのときはリストへ追加しない
				Chk.wrt("DXFPolygonUnion0Action::process11 file " + dxfData.getFileName() + " layer = "
						+ dxfLayer.getLayerName() + " standalone ii=" + i);
			} else {
				// 重なりのあるポリゴンは追加
				list1.add(dxfPolyline0[i]);
			}
		}

		// リストがサイズ０の場合は処理しない
		Chk.wrt(
				"DXFPolygonUnion0Action::process11 file " + dxfData.getFileName() + " layer = "
						+ dxfLayer.getLayerName() + " arrayList1.size = " + list1.size());
		if (list1.isEmpty()) {
			// 単独のポリゴンだけの場合
			return;
		}

		// Only the polygons that overlap at least one other polygon go on to process12.
		DXFPolyline[] dxfPolyline1 = DXFPolylineUtil.systemArraycopy(list1);
		Chk.wrt(
				"DXFPolygonUnion0Action::process11 file " + dxfData.getFileName() + " layer = "
						+ dxfLayer.getLayerName() + " dxfPolyline1 = " + dxfPolyline1.length);

		process12(dxfData, dxfLayer, dxfPolyline1,  info, infoBox);
	}

	/**
	 * dxfPolyline1 を重なり合併処理
	 */
	@SuppressWarnings("unchecked")
	private void process12(DXFData dxfData, DXFLayer dxfLayer, DXFPolyline[] dxfPolyline1,  CheckInfo info, CheckInfo infoBox) {
		PolygonOutside[] polygonOutside1 = new PolygonOutside[dxfPolyline1.length];
		for (int i = 0; i < dxfPolyline1.length; i++) {
			// 高さをゼロにしたポリゴンを作成
			Polyline3d polyline3d = dxfPolyline1[i].createPolyline3d();
			polyline3d.setZ(0.0);
			polygonOutside1[i] = new PolygonOutside(polyline3d);
		}

		// ブーリアン演算の和を求める
		PolygonOutside[] polygonOutside2 = PolygonAreaUtil.getAddition(polygonOutside1);
		if (polygonOutside2 == null || polygonOutside2.length == 0) {
			ErrorLog.println("DXFPolygonUnion0Action::process12 polygonOutside1 is null");
			return;
		}

		Chk.wrt(
				"DXFPolygonUnion0Action::process12 file " + dxfData.getFileName() + " layer = "
						+ dxfLayer.getLayerName() + " polygonOutside1 = " + polygonOutside2.length);

		// 合併後の色を調べる　256=BYLAYER 0=BYBLOCK 以外の最初の色を使う
		int colorNumber = 256;
		for (int i = 0; i < dxfPolyline1.length; i++) {
			int cd = dxfPolyline1[i].getColorNumber();
			if (cd != 0 && cd != 256) {
				colorNumber = cd;
				break;
			}
		}

		Chk.wrt(
				"DXFPolygonUnion0Action::process12 file " + dxfData.getFileName() + " layer = "
						+ dxfLayer.getLayerName() + " colorNumber = " + colorNumber);

		// 合併後のポリライン
		int count2 = 0;
		for (int i = 0; i < polygonOutside2.length; i++) {
			Polyline3d[] plyline3dArray = polygonOutside2[i].getPolyline3dAll();
			for (int ii = 0; ii < plyline3dArray.length; ii++) {
				double area = plyline3dArray[ii].getArea2D();
				// Only rings with a positive signed 2D area are added and counted; rings with zero
				// or negative area are skipped.
				if (area > 0.0) {
					dxfLayer.addPolygon(plyline3dArray[ii], colorNumber);
					// count2 numbers the infoBox entries from 1 and ends up as the merged count in
					// the report.
					count2++;

					String status = "結合後の閉じたポリライン";
					// ファイル名
					status = status + " ファイル名 = " + dxfData.getFileName();

					// レイヤ名
					status = status + " レイヤ = " + dxfLayer.getLayerName();

					// 情報用にポリラインのクローンを作成する
					Polyline3d poly3d = (Polyline3d) plyline3dArray[ii].clone();
					// 始点
					Point3d point3d = poly3d.getFirstPoint();

					// 頂点数
					status = status + " 頂点数 = " + Fmt.insertComma(poly3d.size());

					// 面積
					status = status + " 面積 = " + Fmt.fmt(area, 1);

					// 情報保存
					infoBox.addInfo(count2, status, poly3d, point3d, poly3d);
				}
			}
		}

		// 合併処理前のポリゴン
		for (int i = 0; i < dxfPolyline1.length; i++) {
			Polyline3d plylin = dxfPolyline1[i].createPolyline3d();
			Point3d localP = plylin.getFirstPoint();

			// 面積
			double area = plylin.getArea2D();
			// The sign of the area follows the ring's orientation, so its absolute value is taken
			// before it is displayed.
			if (area < 0.0) {
				area = -area;
			}
			String status = "結合前の閉じたポリライン";
			// ファイル名
			status = status + " ファイル名 = " + dxfData.getFileName();

			// レイヤ名
			status = status + " レイヤ = " + dxfLayer.getLayerName();

			// 頂点数
			status = status + " 頂点数 = " + Fmt.insertComma(plylin.size());

			// 面積
			status = status + " 面積 = " + Fmt.fmt(area, 1);

			// 情報保存
			info.addInfo(i + 1, status, plylin, localP, plylin);
		}

		// 処理を終えたポリライン dxfPolyline1 は削除する
		for (int i = 0; i < dxfPolyline1.length; i++) {
			// The originals are flagged as deleted rather than removed from the layer, and this
			// happens after the merged polygons have been added.
			dxfPolyline1[i].setDeleted(true);
		}

		// レポート
		landReport.report(Reportable.REPORT, dxfData.getFileName() + " レイヤ = " + dxfLayer.getLayerName()
				+ " 重なって結合処理の対象の閉じたポリライン(結合前) = " + dxfPolyline1.length);

		// The "after" count covers only the positive-area rings added above, so it can differ from
		// the number of union results.
		landReport.report(Reportable.REPORT, dxfData.getFileName() + " レイヤ = " + dxfLayer.getLayerName()
				+ " 重なって結合処理の対象の閉じたポリライン(結合後) = " + count2);

		landReport.report(Reportable.REPORT, dxfData.getFileName() + " レイヤ = " + dxfLayer.getLayerName()
				+ " 重なって結合処理の対象の閉じたポリライン(結合後) 色番号 = " + colorNumber);
	}
}
