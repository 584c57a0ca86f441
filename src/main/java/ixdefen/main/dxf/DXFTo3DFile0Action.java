/*
 * Reads DXF drawings, either one file or every .dxf file directly inside a folder, drapes each
 * entity onto a TIN read from .txt triangle files, and writes the result as a new 3D DXF.
 * processDialog or processDialogForBatch must run first, because they build the dialog whose
 * settings every later step reads. process00 hands off to process01, which lists the TIN files and
 * may load the whole TIN once. process02 resolves the input and output paths and calls process03
 * for each drawing. process03 reads the drawing, loads the TIN near it when no shared tile exists,
 * and copies its layers; process04 converts polylines, lines, points and texts, and process05
 * thins draped vertices. Along the way the run shares inherited progress fields, the
 * consecutiveChecked counter and the growing bRect3d.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFEntity;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileProcess;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * このクラスは、DXFを三次元化(TIN参照)ファイルに保存するクラスである。
 *
 */
public class DXFTo3DFile0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニューの名前 */
	private static final String MENU_NAME = "DXFを三次元化(TIN参照)";

	/** DXFを三次元化(TIN参照)ダイアログ */
	private DXFTo3DFile0Dialog dxfTo3DFile0Dialog;

	/**
	 * DXFを三次元化(TIN参照)アクションを構築する。
	 *
	 * @param hasLicense ライセンスの有無
	 * @param appMediator メディエータ
	 */
	public DXFTo3DFile0Action(final boolean hasLicense, final AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}

	/**
	 * Can only switch hasLicense on, never off. A license passed to the constructor is kept, and
	 * any one of the three option checks is enough to grant it.
	 */
	private void processCheckLicense() {
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}
		if (OptOpt.option_tac_e_co_jp_20241223()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {

		processCheckLicense();

		if (!hasLicense) {
			// Without a license the user must agree to limited output; any answer other than yes
			// cancels before the dialog is shown.
			final boolean isYes = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません");
			// [はい]以外
			if (!isYes) {
				return false;
			}
		}

		// このクラスの名前を取得する
		final String className = Util.getClassName();
		// [土地くん]フレームを取得する
		final LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only on the first call. Later calls just
		// re-initialize it, so it keeps its earlier size and place.
		if (dxfTo3DFile0Dialog == null) {
			dxfTo3DFile0Dialog = new DXFTo3DFile0Dialog(MENU_NAME, className, null, appMediator);
			dxfTo3DFile0Dialog.initialize();
			dxfTo3DFile0Dialog.pack();
			dxfTo3DFile0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfTo3DFile0Dialog.initialize();
		}

		dxfTo3DFile0Dialog.setVisible(true);

		// [取消]ならばfalse
		if (!dxfTo3DFile0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * Batch variant: no license prompt and the dialog is never made visible. The init file is
	 * applied through the constructor on the first call, or through updateIni before initialize on
	 * later calls, so the settings process01 reads come from that file.
	 */
	public void processDialogForBatch(final File initFile, final Reportable reportable) {
		processCheckLicense();

		// このクラスの名前を取得する
		final String className = Util.getClassName();
		// [土地くん]フレームを取得する
		final LandFrame landFrame = appMediator.getLandFrame();

		if (dxfTo3DFile0Dialog == null) {
			dxfTo3DFile0Dialog = new DXFTo3DFile0Dialog(MENU_NAME, className, initFile, appMediator);
			dxfTo3DFile0Dialog.initialize();
			dxfTo3DFile0Dialog.pack();
			dxfTo3DFile0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfTo3DFile0Dialog.updateIni(true, initFile);
			dxfTo3DFile0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(final CheckInfo beforeInfo, final CheckInfo afterInfo, final Rect3d bRect3d) {
		boolean result = true;

		// Returns true whatever process01 does; problems inside are reported to landReport or
		// shown as warnings rather than returned.
		process01(beforeInfo, afterInfo, bRect3d);

		return result;
	}

	/**
	 * DXFを三次元化(TIN参照)してファイルに保存する処理を実行する。
	 *
	 * @param beforeInfo 仕掛報告情報
	 * @param afterInfo 後報告情報
	 * @param bRect3d 境界の直方体
	 */
	public void process01(final CheckInfo beforeInfo, final CheckInfo afterInfo, final Rect3d bRect3d) {

		// Processing continues without a license; the missing license only adds a warning here and
		// a watermark flag at write time.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		landReport.report(Reportable.REPORT, "TINの三角形の辺との交差位置に点を挿入する = " + dxfTo3DFile0Dialog.isProcessInsertIntersection());

		// TIN(.txt)管理ファイルを取得する
		final String openTinTxt = dxfTo3DFile0Dialog.getOpenTinTxt();
		// An empty TIN folder setting ends the run without any report line.
		if ((openTinTxt == null) || (openTinTxt.length() == 0)) {
			return;
		}

		final File folder = new File(openTinTxt);
		// TIN(.txt)のファイルの添字の配列
		final File[] tinTxtFiles = TXTFileUtil.listupTxtFiles(folder, landReport);
		// A null list from listupTxtFiles is treated as the folder having no .txt files.
		if (tinTxtFiles == null) {
			landReport.report(Reportable.WARNING, "フォルダ「" + openTinTxt + "」に拡張子.txtのファイルがありません");
			return;
		}

		landReport.report(Reportable.REPORT, "TIN(.txt)のファイル数 = " + Fmt.insertComma(tinTxtFiles.length));
		appMediator.showReportLastRow();

		TriPointTile tile = null;
		// With this option the whole TIN is read once and shared by every DXF file. Otherwise tile
		// stays null and process03 reads only the part near each drawing.
		if (dxfTo3DFile0Dialog.isTotalTriangleFew()) {
			// TIN(.txt)管理ファイルから三角ポリゴンを読み込む
			tile = TriPointTileUtil.readTinTxt(folder, this, landReport);
			if (tile == null) {
				landReport.report(Reportable.WARNING, "フォルダ「" + openTinTxt + "」からTIN(.txt)が取得できません");
				return;
			}

			landReport.report(Reportable.REPORT, "TIN(.txt)の三角ポリゴンの総数 = " + Fmt.insertComma(tile.size()));
			final Rect3d rect3d = tile.getRect3d();
			final Polyline3d rectPolyline3d = rect3d.createPolyline3dBox1();
			final Point3d centerPoint3d = rect3d.createPoint3d();
			// The counter is raised before each addInfo so entries get sequential numbers.
			// process04 later resets it to 0, so numbering restarts after each drawing is
			// converted.
			consecutiveChecked++;
			beforeInfo.addInfo(consecutiveChecked, "TINのポリゴンの範囲", rectPolyline3d, centerPoint3d, rectPolyline3d);
		}

		// 処理02に引き渡す
		process02(folder, tile, beforeInfo, afterInfo, bRect3d);
	}

	/**
	 * 入力DXFのファイルまたはフォルダを処理する。
	 *
	 * @param folder TIN(.txt)を格納するフォルダ
	 * @param tile 三角ポリゴン集合(null可)
	 * @param beforeInfo 仕掛報告情報
	 * @param afterInfo 後報告情報
	 * @param bRect3d 境界の直方体
	 */
	public void process02(final File folder, TriPointTile tile, final CheckInfo beforeInfo, final CheckInfo afterInfo, final Rect3d bRect3d) {

		// Folder mode: every .dxf directly inside the input folder is converted into the output
		// folder.
		if (!dxfTo3DFile0Dialog.isFileOrFolderFile()) {
			// 入力のフォルダ名を取得する
			final String openDxf = dxfTo3DFile0Dialog.getOpenDxf();
			if ((openDxf == null) || (openDxf.length() == 0)) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}

			final File openFolder = new File(openDxf);
			if (!openFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + openDxf + "]がありません");
				return;
			}
			if (!openFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + openDxf + "]はフォルダではありません");
				return;
			}

			// フォルダ直下のファイルを取得する
			final File[] allFiles = openFolder.listFiles();
			if ((allFiles == null) || (allFiles.length == 0)) {
				appMediator.showWarningDialog("フォルダ[" + openDxf + "]にファイルがありません");
				return;
			}

			landReport.report(Reportable.REPORT, "入力フォルダ " + openFolder.getAbsolutePath());

			// 拡張子「.dxf」のファイルを取得する
			final ArrayList<File> arrayList = new ArrayList<>(allFiles.length);
			for (int i = 0; i < allFiles.length; i++) {
				// 拡張子「.dxf」のファイルのとき
				if (StringUtil.isSameExtension(allFiles[i].getName(), "dxf")) {
					arrayList.add(allFiles[i]);
				}
			}
			if (arrayList.isEmpty()) {
				appMediator.showWarningDialog("フォルダ[" + openDxf + "]には拡張子「.dxf」のファイルがありません");
				return;
			}

			// toArray() without an argument yields Object[], so the elements are copied into a
			// File[] to get typed entries.
			final Object[] objects = arrayList.toArray();
			final File[] dxfFiles = new File[objects.length];
			System.arraycopy(objects, 0, dxfFiles, 0, objects.length);

			// DXF出力のフォルダを取得する
			final String saveDxf = dxfTo3DFile0Dialog.getSaveDxf();
			final File saveFolder = new File(saveDxf);
			// The output folder must already exist; it is not created here.
			if (!saveFolder.exists()) {
				appMediator.showWarningDialog("DXF出力のフォルダ[" + saveFolder.getAbsolutePath() + "]がありません");
				return;
			}

			for (int i = 0; i < dxfFiles.length; i++) {
				// Each output keeps its input file name inside the output folder.
				final File saveFile = new File(saveFolder, dxfFiles[i].getName());
				process03(dxfFiles[i], folder, tile, saveFile, beforeInfo, afterInfo, bRect3d);
			}

			// 中止のとき
			if (measureCanceled) {
				return;
			}
			return;
		}

		// リードするファイル名を取得する
		final String openDxf = dxfTo3DFile0Dialog.getOpenDxf();
		if ((openDxf == null) || (openDxf.length() == 0)) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}

		final File openFile = new File(openDxf);
		if (!openFile.exists()) {
			appMediator.showWarningDialog("ファイル[" + openDxf + "]がありません");
			return;
		}
		if (!openFile.isFile()) {
			appMediator.showWarningDialog("ファイル[" + openDxf + "]はファイルではありません");
			return;
		}

		landReport.report(Reportable.REPORT, "入力ファイル " + openFile.getAbsolutePath());

		// セーブするファイル名を取得する
		final String saveDxf = dxfTo3DFile0Dialog.getSaveDxf();
		// In single-file mode the save path is used as given, with no existence check on its
		// folder.
		final File saveFile = new File(saveDxf);

		// 処理03に引き渡す
		process03(openFile, folder, tile, saveFile, beforeInfo, afterInfo, bRect3d);
	}

	/**
	 * DXFファイルを読み込み、TINで三次元化して保存する。
	 *
	 * @param openFile ファイル
	 * @param folder TIN(.txt)を格納するフォルダ
	 * @param tile 三角ポリゴン集合(null可)
	 * @param saveFile 出力ファイル
	 * @param beforeInfo 仕掛報告情報
	 * @param afterInfo 後報告情報
	 * @param bRect3d 境界の直方体
	 */
	private void process03(final File openFile, final File folder, final TriPointTile tile, final File saveFile, final CheckInfo beforeInfo, final CheckInfo afterInfo, final Rect3d bRect3d) {

		measureString0 = "リード " + openFile.getAbsolutePath();
		// A failed read ends work on this file only; in folder mode the loop goes on to the next
		// file.
		final DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(openFile, true, appMediator);
		if (dxfData == null) {
			return;
		}
		landReport.reportOpen(openFile);

		final Rect3d rect3d = dxfData.getBoundingBox();
		// bRect3d grows to enclose every drawing read in this run.
		bRect3d.expand(rect3d);

		final Polyline3d rectPolyline3d = rect3d.createPolyline3dBox1();
		final Point3d centerPoint3d = rect3d.createPoint3d();
		String string = openFile.getName() + "のエンティティの範囲";
		string += " 東西=" + Fmt.fmt(rect3d.maxX - rect3d.minX, 3);
		string += " 南北=" + Fmt.fmt(rect3d.maxY - rect3d.minY, 3);
		consecutiveChecked++;
		beforeInfo.addInfo(consecutiveChecked, string, rectPolyline3d, centerPoint3d, rectPolyline3d);

		TriPointTile thisTile;
		if (tile == null) {
			// The TIN query rectangle is the drawing's extent widened by 1.0 on each side, so data
			// lying on the border is still inside it. For example, X 100..200 becomes 99..201.
			final Rect2d r2d = new Rect2d(rect3d.minX - 1.0, rect3d.minY - 1.0, rect3d.maxX + 1.0, rect3d.maxY + 1.0);
			thisTile = TriPointTileUtil.readTinTxtInRectangle(folder, false, r2d, this, appMediator.getLandFrame(), landReport);
			if (thisTile == null) {
				landReport.report(Reportable.WARNING, "フォルダ「" + folder.getAbsolutePath() + "」からTIN(.txt)が取得できません");
				return;
			}

			final Rect3d tileRect3d = thisTile.getRect3d();
			final Polyline3d tileRectPolyline3d = tileRect3d.createPolyline3dBox1();
			final Point3d tileRectCenterPoint3d = tileRect3d.createPoint3d();
			consecutiveChecked++;
			beforeInfo.addInfo(consecutiveChecked, openFile.getName() + "について、リードしたTINのポリゴンの範囲", tileRectPolyline3d, tileRectCenterPoint3d, tileRectPolyline3d);

			landReport.report(Reportable.REPORT, "TIN(.txt)の三角ポリゴンの総数 = " + Fmt.insertComma(thisTile.size()));
		} else {
			thisTile = tile;
		}

		// A copy, so the new drawing's rectangle is independent of the source bounding box that
		// was just used for expand and addInfo; updateDataRect recomputes it before writing.
		final Rect3d newRect3d = (Rect3d) rect3d.clone();
		final DXFData newDxfData = new DXFData(newRect3d, saveFile.getName(), saveFile.getAbsolutePath());

		final DXFLayer[] dxfLayerArray = dxfData.getDxfLayer();
		for (int i = 0; i < dxfLayerArray.length; i++) {
			// Every source layer is copied with its name, colour and group-70 flags, including
			// layers that end up with no converted entity.
			newDxfData.addLayer(dxfLayerArray[i].getLayerName(), dxfLayerArray[i].getColorNumber(), dxfLayerArray[i].getStandardFlag70());
		}

		// TINで三次元化する
		final int entityCount = process04(dxfData, thisTile, newDxfData, beforeInfo, afterInfo);

		// 1個以上
		if (entityCount > 0) {
			newDxfData.updateDataRect();
			final ArrayList[][] attrMapArray3d2 = null;

			// Unlicensed runs ask writeToFile to add a watermark.
			final boolean withNoLicenseWatermark = !hasLicense;
			// DXFファイルに書き込む
			if (newDxfData.writeToFile(saveFile.getAbsolutePath(), attrMapArray3d2, withNoLicenseWatermark, landReport)) {
				landReport.reportSave(saveFile, "エンティティ数=" + Fmt.insertComma(entityCount));
				appMediator.showReportLastRow();
			}
		}
	}

	/**
	 * DXFデータのエンティティをTINで三次元化する。
	 *
	 * @param dxfData DXFデータ
	 * @param tile 三角形要素集合
	 * @param newDxfData 新しいDXFデータ
	 * @param beforeInfo 仕掛報告情報
	 * @param afterInfo 後報告情報
	 * @return 書き込み数
	 */
	private int process04(final DXFData dxfData, final TriPointTile tile, final DXFData newDxfData, final CheckInfo beforeInfo, final CheckInfo afterInfo) {
		int resultCount = 0;

		consecutiveChecked = 0;
		dxfTo3DFile0Dialog.isProcessInsertIntersection();

		// One TriPointTileProcess instance serves every polyline and line of this drawing.
		final TriPointTileProcess tilePrc = new TriPointTileProcess();

		DXFPolyline[] dxfPolylineArray = dxfData.getPolylineArray();
		if (dxfPolylineArray != null) {
			int count = 0;
			// 測量文字列(1行目)を更新する
			measureString0 = dxfData.getFileName() + "ポリラインを図郭別に分割";
			measureCountAll = dxfPolylineArray.length;
			for (int i = 0; i < dxfPolylineArray.length; i++) {
				// 測量進捗カウンタを設定する
				measureCountCurrent = i;
				// 測量文字列(2行目)を更新する
				measureString1 = (i + 1) + " / " + dxfPolylineArray.length;
				// The draped result is an array, so one source polyline can give several output
				// polylines, each keeping the source layer and colour. Null means nothing could be
				// draped, and the entity is dropped.
				final Polyline3d[] threePolylineArray = tilePrc.getPolyline3dOnTin(dxfPolylineArray[i].getCount(), dxfPolylineArray[i].getX(), dxfPolylineArray[i].getY(), tile);
				// nullではない
				if (threePolylineArray != null) {
					final String layerName = dxfPolylineArray[i].getLayerName();
					final int colorNumber = dxfPolylineArray[i].getColorNumber();

					for (int j = 0; j < threePolylineArray.length; j++) {
						newDxfData.addPolyline(process05(dxfPolylineArray[i], threePolylineArray[j]), layerName, colorNumber);
						count++;
					}
				}
			}
			landReport.report(Reportable.REPORT, "  " + newDxfData.getFileName() + " ポリライン数 = " + Fmt.insertComma(count));
			resultCount += count;
		}

		DXFLine[] dxfLineArray = dxfData.getLineArray();
		if (dxfLineArray != null) {
			// These two-element arrays are reused for every line, refilled with its start and end
			// before each call.
			double[] x = new double[2];
			double[] y = new double[2];
			int count = 0;
			for (int i = 0; i < dxfLineArray.length; i++) {
				// 測量進捗カウンタを設定する
				measureCountCurrent = i;
				// 測量文字列(2行目)を更新する
				measureString1 = (i + 1) + " / " + dxfLineArray.length;
				x[0] = dxfLineArray[i].getInitX();
				y[0] = dxfLineArray[i].getInitY();
				x[1] = dxfLineArray[i].getTermX();
				y[1] = dxfLineArray[i].getTermY();
				final Polyline3d[] threePolylineArray = tilePrc.getPolyline3dOnTin(2, x, y, tile);
				// nullではない
				if (threePolylineArray != null) {
					final String layerName = dxfLineArray[i].getLayerName();
					final int colorNumber = dxfLineArray[i].getColorNumber();

					for (int j = 0; j < threePolylineArray.length; j++) {
						newDxfData.addPolyline(process05(dxfLineArray[i], threePolylineArray[j]), layerName, colorNumber);
						count++;
					}
				}
			}
			landReport.report(Reportable.REPORT, "  " + newDxfData.getFileName() + " ライン数 = " + Fmt.insertComma(count));
			resultCount += count;
		}

		final DXFPoint[] dxfPointArray = dxfData.getPointArray();
		if (dxfPointArray != null) {
			int count = 0;
			// One Point3d is reused for every point. getElevationOnTin fills its z and returns
			// true only when an elevation was found; points for which it returns false are not
			// written.
			final Point3d point3d = new Point3d();
			for (int i = 0; i < dxfPointArray.length; i++) {
				point3d.x = dxfPointArray[i].getCoordX();
				point3d.y = dxfPointArray[i].getCoordY();

				final boolean outFlag = tile.getElevationOnTin(point3d);
				if (outFlag) {
					final String layerName = dxfPointArray[i].getLayerName();
					final int colorNumber = dxfPointArray[i].getColorNumber();
					newDxfData.addPoint(point3d.x, point3d.y, point3d.z, layerName, colorNumber);
					count++;
				}
			}
			landReport.report(Reportable.REPORT, "  " + newDxfData.getFileName() + " ポイント数 = " + Fmt.insertComma(count));
			resultCount += count;
		}

		final DXFText[] dxfTextArray = dxfData.getTextArray();
		if (dxfTextArray != null) {
			int count = 0;
			final Point3d point3d = new Point3d();
			for (int i = 0; i < dxfTextArray.length; i++) {
				point3d.x = dxfTextArray[i].getCoordX();
				point3d.y = dxfTextArray[i].getCoordY();

				final boolean outFlag = tile.getElevationOnTin(point3d);
				if (outFlag) {
					// The text is cloned and only its Z is set, so the source drawing is left
					// unchanged.
					final DXFText newDxfText = (DXFText) dxfTextArray[i].clone();
					newDxfText.setZ(point3d.z);
					newDxfData.addText(newDxfText, dxfTextArray[i].getLayerName(), null);
					count++;
				}
			}
			landReport.report(Reportable.REPORT, "  " + newDxfData.getFileName() + " テキスト数 = " + Fmt.insertComma(count));
			resultCount += count;
		}

		// The total counts output entities, so a polyline split into pieces counts once per piece.
		return resultCount;
	}

	/**
	 * 交差位置に挿入しない設定のとき、TIN上のポリラインから元のDXFエンティティの頂点だけを残したポリラインを作る。
	 *
	 * @param dxfEntity DXFエンティティ
	 * @param threePolyline TIN上のポリライン
	 * @return 結果のポリライン
	 */
	private Polyline3d process05(final DXFEntity dxfEntity, final Polyline3d threePolyline) {
		// With intersection insertion on, the draped piece is returned with every vertex,
		// including those added where it crosses triangle edges.
		final boolean isProcessInsertIntersection = dxfTo3DFile0Dialog.isProcessInsertIntersection();
		if (isProcessInsertIntersection) {
			return threePolyline;
		}

		final int count = threePolyline.size();
		// A piece of two or fewer vertices has no interior vertices to remove.
		if (count <= 2) {
			return threePolyline;
		}

		final double[] threeX = threePolyline.getX();
		final double[] threeY = threePolyline.getY();
		final double[] threeZ = threePolyline.getZ();

		if (dxfEntity instanceof DXFPolyline) {
			final DXFPolyline dxfPolyline = (DXFPolyline) dxfEntity;
			final int dxfCount = dxfPolyline.getCount();
			final double[] x = dxfPolyline.getX();
			final double[] y = dxfPolyline.getY();

			final Polyline3d newThreePolyline = new Polyline3d(count);
			newThreePolyline.add(threeX[0], threeY[0], threeZ[0]);
			// The first and last vertices are always kept; an interior vertex is kept only if
			// Geom2d.isSame matches it to some source vertex. Example: source (0,0),(10,0),(20,0)
			// and piece (0,0),(3,0),(10,0),(14,0),(20,0) give (0,0),(10,0),(20,0), with Z values
			// taken from the TIN. The check compares every interior vertex with every source
			// vertex.
			for (int i = 1; i < count - 1; i++) {
				boolean foundFlag = false;
				for (int j = 0; j < dxfCount; j++) {
					if (Geom2d.isSame(threeX[i], threeY[i], x[j], y[j])) {
						foundFlag = true;
						break;
					}
				}

				if (foundFlag) {
					newThreePolyline.add(threeX[i], threeY[i], threeZ[i]);
				}
			}
			newThreePolyline.add(threeX[count - 1], threeY[count - 1], threeZ[count - 1]);
			return newThreePolyline;
		} else if (dxfEntity instanceof DXFLine) {
			final Polyline3d newThreePolyline = new Polyline3d(2);
			newThreePolyline.add(threeX[0], threeY[0], threeZ[0]);
			newThreePolyline.add(threeX[count - 1], threeY[count - 1], threeZ[count - 1]);
			return newThreePolyline;
		}

		// Any other entity type is logged and returned unchanged.
		ErrorLog.println("DXFTo3DFile0Action::process05 not yet entity");
		return threePolyline;
	}
}
