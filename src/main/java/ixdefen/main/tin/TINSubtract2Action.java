/*
 * Replaces part of an old TIN with a new one inside a correction region drawn in DM files, writing
 * the results to folders chosen in the settings dialog. loadReferenceDm turns the closed lines of
 * one class code into a region tile. loadOldTin splits each old TIN file into triangles outside
 * that region, which it saves, and outlines of the triangles that touch it. mergeNewTin unions
 * those outlines with the region and takes Z values from the new TIN. saveNewTin clips the new TIN
 * to that union, saveMergedTin joins old and new triangles per map sheet, and saveDxf writes both
 * region sets. decimalPlace, polygonCountMax and rect2dWhole are filled by the early steps and
 * read by the clipping, so the steps must run in this order.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipLoop;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dm.DMReadAction;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * TINの差分処理と合併の処理クラス
 */
public class TINSubtract2Action extends WelraTroAction {
	private static final long serialVersionUID = 1;
	private static final String MENU_NAME = "TINの差分と合併2";
	/** ミリメートル単位の端数処理 */
	private static final double DECIMAL_PLACE_MILLI_METER = 0.001;
	/** デフォルトの地図情報レベル */
	private static final int MAP_LEVEL_2500 = 2500;
	/** 修正範囲を出力するときのDXFレイヤ名 */
	private static final String DXF_LAYER_NAME_ORG = "修正範囲";
	/** 入替範囲を出力するときのDXFレイヤ名 */
	private static final String DXF_LAYER_NAME_EXT = "入替範囲";
	/** 端数処理の単位 */
	private double decimalPlace = 0.01;
	/** 旧TIN(.txt)1ファイルの三角ポリゴンの最大数 */
	private int polygonCountMax = 0;
	/** 旧TIN全体の範囲 */
	private Rect2d rect2dWhole;
	/** 設定ダイアログ */
	private TINSubtract2Dialog tinSubtract2Dialog;

	public TINSubtract2Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * 処理開始ダイアログの処理
	 */
	public boolean processDialog() {
		super.measureInitialize();
		// ライセンス状態の確認
		boolean isLoadDataMax = false;
		// An unlicensed or check-version license sets hasLicense to false; saveDxf later passes
		// its inverse to the DXF writer as isLoadDataMax.
		if (AppOpt.isLicenseOK() == false) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので約80%のデータを出力します");
			isLoadDataMax = true;
		}
		else if (AppOpt.isOptCheck()) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスはチェック版です。\n評価用として約80%のデータを出力します");
			isLoadDataMax = true;
		}
		hasLicense = !isLoadDataMax;
		// 設定ダイアログの呼び出し
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centered only on first use; later calls reuse it and
		// only re-run initialize so its fields are refreshed.
		if (tinSubtract2Dialog == null) {
			tinSubtract2Dialog = new TINSubtract2Dialog(MENU_NAME, appMediator);
			tinSubtract2Dialog.initialize();
			tinSubtract2Dialog.pack();
			tinSubtract2Dialog.setLocationToCenter(landFrame);
		}
		else {
			tinSubtract2Dialog.initialize();
		}
		tinSubtract2Dialog.setVisible(true);
		// Cancelling the dialog returns false; only a confirmed dialog lets processing continue.
		if (tinSubtract2Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/**
	 * 処理実行
	 */
	public boolean process00(CheckInfo checkInfoCheck, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {
		// 処理を実行する
		runSubtract(checkInfoCheck, checkInfoConfirm);
		// Returns true even when a step stopped early; those failures reach the user only as
		// warnings on landReport.
		return true;
	}

	/**
	 * 処理実行
	 */
	private void runSubtract(CheckInfo checkInfoCheck, CheckInfo checkInfoConfirm) {
		// The finally block clears polygonCountMax and rect2dWhole, which processOldTinFile grows
		// across files, so the next run does not start from this run's maximum or extent.
		try {
			subtractTins(checkInfoCheck, checkInfoConfirm);
		}
		finally {
			// 処理後に解放する
			polygonCountMax = 0;
			rect2dWhole = null;
		}
	}

	/**
	 * 差分TINの処理.合併TINの出力
	 */
	private void subtractTins(CheckInfo checkInfoCheck, CheckInfo checkInfoConfirm) {
		// DataSet collects the correction regions (from the DM) and the replacement regions (from
		// mergeNewTin); saveDxf writes both.
		DataSet dataSet = new DataSet();
		// 図面の範囲を算出する
		TriPointTile triPointTile = loadReferenceDm(dataSet, checkInfoCheck);
		// A null tile means no usable closed region was found, and nothing is read or written
		// after that.
		if (triPointTile == null) {
			return;
		}
		// 旧TINフォルダのTIN(.txt)を範囲の内外に分ける
		final Polyline3d[] polyline3dExtOld = loadOldTin(triPointTile, checkInfoConfirm);
		// Null here means no old triangle touched the region; the outside parts of the old TIN
		// files have already been saved by then.
		if (polyline3dExtOld == null) {
			return;
		}
		// 入替範囲を算出し、新TINをクリップして保存する
		final Polyline3d[] polyline3dMerge = mergeNewTin(polyline3dExtOld, dataSet, checkInfoCheck,
				checkInfoConfirm);
		// The clipped new TIN is written first, then saveMergedTin reads the old and new save
		// folders. So loadOldTin, saveNewTin and saveMergedTin must run in this order. The merge
		// step also picks up any other .txt files already in the new save folder.
		saveNewTin(polyline3dMerge, dataSet, checkInfoConfirm);
		// 新旧TINを合併する
		saveMergedTin(checkInfoConfirm);
		// 新旧入替範囲ファイルを出力する
		saveDxf(dataSet);
	}

	/**
	 * 更新箇所DMを読み込み、分類コードの閉領域からTINを作成して返す
	 */
	private TriPointTile loadReferenceDm(DataSet dataSet, CheckInfo checkInfoCheck) {
		// Reads every DM file in the chosen folder, collects lines of the dialog's class code,
		// joins them into closed regions, and returns a triangle tile covering those regions for
		// the inside tests.
		final String dmOrg = tinSubtract2Dialog.getOpenDm();
		if (dmOrg == null || dmOrg.length() == 0) {
			this.landReport.report(Reportable.WARNING, "参照するDMが指定されていません");
			return null;
		}
		final File folderDmOrg = new File(dmOrg);
		if (folderDmOrg.exists() == false) {
			this.landReport.report(Reportable.WARNING, "参照するDMのフォルダ「" + folderDmOrg.getAbsolutePath() + "」があり"
					+ "ません");
			return null;
		}
		// A null file list stops the step; listupDmFiles is given landReport for its own messages.
		final File[] fileDmList = DMFileUtil.listupDmFiles(folderDmOrg, this.landReport);
		if (fileDmList == null) {
			return null;
		}
		final int classCodeOpen = this.tinSubtract2Dialog.getClassCodeOpen();
		final Rect3d rect3dDmWhole = new Rect3d();
		final ArrayList polyline3dArrayList = new ArrayList(1000);
		this.measureString0 = "DMから分類コード=" + classCodeOpen + "の面・線を取得";
		this.measureCountAll = fileDmList.length;
		// DM files that fail to read or lack the class code are skipped entirely, so they add
		// nothing to the extent. decimalPlace ends up as the value of the last DM file that did
		// contain the class code.
		for (int i = 0; i < fileDmList.length; i++) {
			this.measureCountCurrent = i;
			this.measureString1 = (i + 1) + " / " + fileDmList.length + " " + fileDmList[i].getName();
			// DM読み込み
			final DMData dmDataOrg = DMReadAction.createDmData(fileDmList[i], this.appMediator);
			if (dmDataOrg == null) {
				continue;
			}
			// 更新範囲DMから面・線を読み込む
			final DMPolyline[] dmPolylineArray = dmDataOrg.getDmPolylineArray(classCodeOpen);
			if (dmPolylineArray == null) {
				continue;
			}
			// 図面範囲を保持する
			rect3dDmWhole.expand(dmDataOrg.getBoundingBox());
			// 頂点を保持する
			this.consecutiveChecked = 0;
			for (int j = 0; j < dmPolylineArray.length; j++) {
				final Polyline3d polyline3d = dmPolylineArray[j].createPolyline3d();
				polyline3dArrayList.add(polyline3d);
				// 頂点を表示する
				Polyline3d polyline3dM = (Polyline3d) polyline3d.clone();
				final Point3d point3dM = polyline3dM.getFirstPoint();
				this.consecutiveChecked++;
				checkInfoCheck.addInfo(this.consecutiveChecked, dmDataOrg.getFileName() + " 分類コード="
						+ classCodeOpen + "の面・線 " + "頂点数=" + polyline3dM.size(), polyline3dM,
						point3dM, polyline3dM);
			}
			// DMの端数処理の単位を保持する
			this.decimalPlace = dmDataOrg.getDecimalPlace();
		}
		// No lines of the class code in any file gives a warning and a null result.
		if (polyline3dArrayList.size() == 0) {
			this.landReport.report(Reportable.WARNING, "参照するDMの中に、分類コード=" + classCodeOpen + "の面・線が"
					+ "ありません");
			return null;
		}
		/*
		 * 面・線をNetWorkで切り分け面・線を算出する
		 */
		final Object[] objectArray = polyline3dArrayList.toArray();
		// Copies the untyped list into a Polyline3d array for the loops below.
		final Polyline3d[] polyline3dArray = new Polyline3d[objectArray.length];
		System.arraycopy(objectArray, 0, polyline3dArray, 0, objectArray.length);
		final Rect2d rect2d = new Rect2d();
		int vertexCount = 0;
		// The combined 2D extent and total vertex count are gathered first because NetWork is
		// constructed with both.
		for (int i = 0; i < polyline3dArray.length; i++) {
			rect2d.expand(polyline3dArray[i]);
			vertexCount += polyline3dArray[i].size();
		}
		final NetWork netWork = new NetWork(rect2d, vertexCount);
		// Each line is added to the network as a clone, keeping polyline3dArray unchanged.
		for (int i = 0; i < polyline3dArray.length; i++) {
			final Polyline3d polyline3d = (Polyline3d) polyline3dArray[i].clone();
			netWork.addLink(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d
					.getZ(), polyline3d);
		}
		// The network result is a set of paths; each path is then tested for closure on its own.
		final NetPath[] netPathArray = netWork.getNetPath();
		/*
		 * 面・線を変換する, 入替対象の線が閉じていれば保持し、閉じていなければエラー箇所として表示する
		 */
		this.consecutiveChecked = 0;
		final ArrayList polyline3dExtList = new ArrayList(netPathArray.length);
		for (int i = 0; i < netPathArray.length; i++) {
			final Polyline3d polyline3d = netPathArray[i].createPolyline3d();
			// Closed paths are turned to non-negative signed area, e.g. a path with area -50 is
			// reversed to give 50, so every kept region has the same winding; a clone goes into
			// DataSet for the DXF.
			if (polyline3d.isClosed2D()) {
				if (polyline3d.getArea2D() < 0) {
					polyline3d.reverse();
				}
				polyline3dExtList.add(polyline3d);
				dataSet.arrayListPolygonOrg.add(polyline3d.clone());
			}
			else {
				// 閉じていないポリゴンはエラーとする.開始点と終了点のエラーを出力する
				final Point3d point3dFirst = polyline3d.getFirstPoint();
				// An open path is reported at both of its ends under the same check number.
				final Point3d point3dLast = polyline3d.getLastPoint();
				this.consecutiveChecked++;
				checkInfoCheck.addInfo(this.consecutiveChecked, "分類コード=" + classCodeOpen
						+ "の線が閉じていない箇所", point3dFirst, point3dFirst);
				checkInfoCheck.addInfo(this.consecutiveChecked, "分類コード=" + classCodeOpen
						+ "の線が閉じていない箇所", point3dLast, point3dLast);
			}
		}
		// If every path was open there is no region to test against, so the step fails with a
		// warning.
		if (polyline3dExtList.isEmpty()) {
			this.landReport.report(Reportable.WARNING, "分類コード=" + classCodeOpen + "の線が閉領域を構成しま"
					+ "せん");
			return null;
		}
		/*
		 * 面・線のZ値を修正する
		 */
		final Object[] objectArray1 = polyline3dExtList.toArray();
		final Polyline3d[] polyline3dArray1 = new Polyline3d[objectArray1.length];
		System.arraycopy(objectArray1, 0, polyline3dArray1, 0, objectArray1.length);
		// Each region's Z is set to the highest Z of the DM extent, which only covers files
		// containing the class code.
		for (int i = 0; i < polyline3dArray1.length; i++) {
			polyline3dArray1[i].setZ(rect3dDmWhole.maxZ);
		}
		/*
		 * TIN(TriPointTile)を作成する
		 */
		return PolygonOutsideUtil.createTriPointTile(PolygonCheckerUtil
				.createPolylgonOutside(polyline3dArray1));
	}

	/**
	 * 指定の旧TINフォルダからTIN(*.txt)を読みこみ、範囲外を出力し、範囲内のTIN(.txt)の面・線を算出する
	 */
	private Polyline3d[] loadOldTin(TriPointTile triPointTileOrg, CheckInfo checkInfoConfirm) {
		// 参照するフォルダの存在を確認する
		final String inputFolder = this.tinSubtract2Dialog.getOpenTinOld();
		// Paths come from the dialog; a missing folder stops the step and nothing is read.
		final File folder = new File(inputFolder);
		if (folder.exists() == false) {
			this.landReport.report(Reportable.WARNING, "参照する旧TINのフォルダ「" + folder.getAbsolutePath()
					+ "」がありません");
			return null;
		}
		// ファイル一覧を取得する
		final File[] tinTxtList = TXTFileUtil.listupTxtFiles(folder, this.landReport);
		// A null list from listupTxtFiles stops the step.
		if (tinTxtList == null) {
			return null;
		}
		// 保存するフォルダの存在を確認する
		final String outputFolder = this.tinSubtract2Dialog.getSaveTinOld();
		// The save folder must already exist; it is not created here.
		final File saveFolder = new File(outputFolder);
		if (saveFolder.exists() == false) {
			this.landReport.report(Reportable.WARNING, "TINを保存するフォルダ「" + saveFolder.getAbsolutePath()
					+ "」がありません");
			return null;
		}
		/*
		 * 個々のTIN(.txt)を読み込み範囲の内外に分ける
		 */
		final ArrayList outsidePolygonList = new ArrayList(1000);
		// outsidePolygonList collects, across all files, the outlines of the triangles that touch
		// the region, despite its name.
		for (int i = 0; i < tinTxtList.length; i++) {
			processOldTinFile(tinTxtList[i], triPointTileOrg, saveFolder, outsidePolygonList,
					checkInfoConfirm);
		}
		// Null when no file had a triangle touching the region.
		if (outsidePolygonList.isEmpty()) {
			return null;
		}
		/*
		 * 外側線を配列にして返す
		 */
		final Object[] objectArray = outsidePolygonList.toArray();
		// Converts the collected outlines to a typed array for the return value.
		final Polyline3d[] polyline3dArray = new Polyline3d[objectArray.length];
		System.arraycopy(objectArray, 0, polyline3dArray, 0, objectArray.length);
		return polyline3dArray;
	}

	/**
	 * TIN(.txt)を読み込み、範囲外の三角形を保存し、範囲内の三角形の外側線をリストに加える
	 */
	private void processOldTinFile(File fileOld, TriPointTile triPointTileOrg, File saveFolderOld,
			ArrayList outsidePolygonList, CheckInfo checkInfoConfirm) {
		// 読み込み
		final TriPointTile triPointTileOld = TINTxtReader.createTriPointTile(fileOld,
				this.landReport);
		// An unreadable file contributes nothing: no saved outside part and no outline.
		if (triPointTileOld == null) {
			return;
		}
		// 読み込んだ三角ポリゴンを範囲で分ける
		final TriPoint[] triPointOld = triPointTileOld.getTriPointArray();
		// polygonCountMax keeps the largest triangle count of any single old file, e.g. files with
		// 800 and 1200 triangles give 1200; it is passed to every TriPointClipLoop.
		if (triPointOld.length > this.polygonCountMax) {
			this.polygonCountMax = triPointOld.length;
		}
		// rect2dWhole is created lazily and grows over all old triangles read in this run; it is
		// also passed to TriPointClipLoop.
		if (this.rect2dWhole == null) {
			this.rect2dWhole = new Rect2d();
		}
		this.rect2dWhole.expand(triPointOld);
		final ArrayList outsidePolygonListTxt = new ArrayList(triPointOld.length);
		final ArrayList insidePolygonListTxt = new ArrayList(triPointOld.length);
		this.measureString0 = "TIN(.txt)のトリム " + fileOld.getName() + " 三角ポリゴン数="
				+ triPointOld.length;
		this.measureCountAll = triPointOld.length;
		for (int j = 0; j < triPointOld.length; j++) {
			this.measureCountCurrent = j;
			// A triangle counts as inside when it merely touches the region, so the inside set can
			// reach past the region boundary.
			if (isTriangleInside(triPointOld[j], triPointTileOrg)) {
				insidePolygonListTxt.add(triPointOld[j]);
			}
			else {
				outsidePolygonListTxt.add(triPointOld[j]);
			}
		}
		this.landReport.report(Reportable.REPORT, fileOld.getName() + " 範囲外 = "
				+ outsidePolygonListTxt.size());
		this.landReport.report(Reportable.REPORT, fileOld.getName() + " 範囲内 = "
				+ insidePolygonListTxt.size());
		// An old TIN file with no triangles outside the range gets no file in the old save folder.
		// saveMergedTin then merges only the new triangles into that sheet.
		if (outsidePolygonListTxt.isEmpty() == false) {
			// 範囲外の三角ポリゴンを出力する
			final Object[] objectArrayOutsideTxt = outsidePolygonListTxt.toArray();
			final TriPoint[] outsideTriPointTxt = new TriPoint[objectArrayOutsideTxt.length];
			System.arraycopy(objectArrayOutsideTxt, 0, outsideTriPointTxt, 0,
					objectArrayOutsideTxt.length);
			/*
			 * 範囲外TIN(.txt)を保存する
			 */
			final File txtFileOutside = new File(saveFolderOld, fileOld.getName());
			// The outside triangles are written under the old file name into the old save folder;
			// saveMergedTin looks them up by that name.
			if (TINTxtWriter.saveFiie(outsideTriPointTxt, txtFileOutside, this.landReport)) {
				this.landReport.reportSave(txtFileOutside, "三角ポリゴン数=" + outsideTriPointTxt.length);
			}
		}
		// Inside triangles are rebuilt into a tile so their outer boundary can be extracted as
		// polylines.
		if (insidePolygonListTxt.isEmpty() == false) {
			// 範囲内の三角ポリゴンで面・線を再作成する
			final Object[] objectArrayInsideTIN = insidePolygonListTxt.toArray();
			final TriPoint[] insideTriPointTIN = new TriPoint[objectArrayInsideTIN.length];
			System.arraycopy(objectArrayInsideTIN, 0, insideTriPointTIN, 0,
					objectArrayInsideTIN.length);
			/*
			 * 面・線から外側線を抽出する
			 */
			final TriPointTile insideTriPointTileTIN = TriPointTileUtil
					.createTriPointTile(insideTriPointTIN);
			final Polyline3d[] polyline3dArrayTXT = insideTriPointTileTIN.createOutline();
			for (int j = 0; j < polyline3dArrayTXT.length; j++) {
				// 面積がマイナスのとき、線を逆向きにする
				if (polyline3dArrayTXT[j].getArea2D() < 0) {
					polyline3dArrayTXT[j].reverse();
				}
				// Outlines from every file go into the one shared list.
				outsidePolygonList.add(polyline3dArrayTXT[j]);
			}
		}
	}

	/**
	 * 三角形が閉領域内に該当するかどうかを判定する
	 */
	private boolean isTriangleInside(TriPoint triPoint, TriPointTile triPointTile) {
		// 3頂点が閉領域内に該当するかどうかを判定する
		if (triPointTile.isInTriangle(triPoint.apex0.x, triPoint.apex0.y)) {
			// The first test that succeeds returns true; the three vertex tests run before the
			// more costly edge tests.
			return true;
		}
		if (triPointTile.isInTriangle(triPoint.apex1.x, triPoint.apex1.y)) {
			return true;
		}
		if (triPointTile.isInTriangle(triPoint.apex2.x, triPoint.apex2.y)) {
			return true;
		}
		// 閉領域内と交差するかどうかを判定する
		final Point4d point4dIntersection = new Point4d();
		// 三角形の3辺ごとに処理する
		if (triPointTile.getIntersectionNear2D(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex1.x,
				triPoint.apex1.y, point4dIntersection)) {
			// Each edge is tested against the region tile; one Point4d is reused for all three
			// calls and only the boolean result is used.
			return true;
		}
		if (triPointTile.getIntersectionNear2D(triPoint.apex1.x, triPoint.apex1.y, triPoint.apex2.x,
				triPoint.apex2.y, point4dIntersection)) {
			return true;
		}
		if (triPointTile.getIntersectionNear2D(triPoint.apex2.x, triPoint.apex2.y, triPoint.apex0.x,
				triPoint.apex0.y, point4dIntersection)) {
			return true;
		}
		// Reached only when no vertex lies in the region and no edge meets its boundary.
		return false;
	}

	/**
	 * 旧TINの範囲内の外側線と修正範囲の和集合を入替範囲とし、Z値を補間して返す
	 */
	private Polyline3d[] mergeNewTin(Polyline3d[] polyline3dExtOld, DataSet dataSet,
			CheckInfo checkInfoCheck, CheckInfo checkInfoConfirm) {
		// Without correction regions there is nothing to union, and null is returned.
		final Polyline3d[] polyline3dOrg = dataSet.getPolyline3dOrg();
		if (polyline3dOrg == null) {
			return null;
		}
		/*
		 * 旧TINの範囲内の面・線と修正範囲の面・線の和集合を算出する
		 */
		final Polyline3d[] polyline3dExtNew = Area2Util.getAdd(polyline3dExtOld, polyline3dOrg);
		// Every vertex of the union starts at Z -999.0, the value used here for "no height yet".
		for (int i = 0; i < polyline3dExtNew.length; i++) {
			// 面・線のZ値を未設定値にする
			polyline3dExtNew[i].setZ(-999.0);
		}
		// 新TINフォルダからTIN(*.txt)を読み込む
		final String inputFolder = this.tinSubtract2Dialog.getOpenTinNew();
		// Reads the same new TIN folder that saveNewTin reads later.
		final File folder = new File(inputFolder);
		if (folder.exists() == false) {
			this.landReport.report(Reportable.WARNING, "参照する新TINのフォルダ「" + folder.getAbsolutePath()
					+ "」がありません");
			return null;
		}
		// ファイル一覧を取得する
		final File[] tinTxtList = TXTFileUtil.listupTxtFiles(folder, this.landReport);
		if (tinTxtList == null) {
			return null;
		}
		// Each new TIN file recomputes the Z values of every union polyline; the result replaces
		// the polyline and its Z array is fed to the next file, so files apply in listing order.
		for (int i = 0; i < tinTxtList.length; i++) {
			// 読み込み
			final TriPointTile triPointTile = TINTxtReader.createTriPointTile(tinTxtList[i],
					this.landReport);
			if (triPointTile == null) {
				continue;
			}
			// 和集合した面・線のZ値を算出する
			for (int j = 0; j < polyline3dExtNew.length; j++) {
				final Polyline3d polyline3d = triPointTile.processTo3DSingle(polyline3dExtNew[j]
						.size(), polyline3dExtNew[j].getX(), polyline3dExtNew[j].getY(), polyline3dExtNew[j]
						.getZ());
				polyline3dExtNew[j] = polyline3d;
			}
		}
		/*
		 * 入替範囲の面・線のZ値を補間する
		 */
		final CheckSegmentTile checkSegmentTileOld = CheckSegmentTileUtil
				.createCheckSegmentTile(polyline3dExtOld);
		// 旧TINの外側線上の点のZ値を受け取るPoint3d
		final Point3d point3dZ = new Point3d();
		// countOn and countOff count vertices that do and do not lie on an old outline; only the
		// former get their Z from checkSegmentTileOld.
		int countOn = 0;
		int countOff = 0;
		for (int i = 0; i < polyline3dExtNew.length; i++) {
			int vertexCount = polyline3dExtNew[i].size();
			double[] x = polyline3dExtNew[i].getX();
			double[] y = polyline3dExtNew[i].getY();
			for (int j = 0; j < vertexCount; j++) {
				point3dZ.x = x[j];
				point3dZ.y = y[j];
				// 旧TINの外側線上にある点のZ値を外側線から補間する
				if (checkSegmentTileOld.getElevation(point3dZ)) {
					// A vertex on an old outline takes the Z of that outline, overwriting any Z
					// taken from the new TIN.
					polyline3dExtNew[i].setZ(j, point3dZ.z);
					countOn++;
				}
				else {
					countOff++;
				}
			}
		}
		// Writes the two counts through Chk.wrt; the counts are not used otherwise.
		Chk.wrt("TINSubtract2Action::process30 countOn=" + countOn + " countOff=" + countOff);
		/*
		 * 入替範囲を表示する
		 */
		for (int i = 0; i < polyline3dExtNew.length; i++) {
			Polyline3d polyline3d = (Polyline3d) polyline3dExtNew[i].clone();
			final Point3d point3dFirst = polyline3d.getFirstPoint();
			final double area = polyline3d.getArea2D();
			this.consecutiveConfirm++;
			String infoStr = "入替範囲　面積=" + Fmt.fmt(area, 0) + "平方メートル";
			checkInfoConfirm.addInfo(this.consecutiveConfirm, infoStr, polyline3d, point3dFirst,
					polyline3d);
		}
		/*
		 * 入替範囲を保持する
		 */
		for (int i = 0; i < polyline3dExtNew.length; i++) {
			// Clones go into DataSet so the DXF output does not share objects with the array
			// returned for clipping.
			dataSet.arrayListPolygonExt.add(polyline3dExtNew[i].clone());
		}
		return polyline3dExtNew;
	}

	/**
	 * TINフォルダからTIN(*.txt)を読み込み,入替範囲に該当する範囲をクリップ処理する
	 */
	private void saveNewTin(Polyline3d[] polylineExtNew, DataSet dataSet, CheckInfo checkInfoCheck) {
		// 参照するフォルダの存在を確認する
		final String inputFolder = this.tinSubtract2Dialog.getOpenTinNew();
		// Lists the new TIN folder again, independently of mergeNewTin.
		final File folder = new File(inputFolder);
		if (folder.exists() == false) {
			this.landReport.report(Reportable.WARNING, "参照する新TINのフォルダ「" + folder.getAbsolutePath()
					+ "」がありません");
			return;
		}
		// ファイル一覧を取得する
		final File[] tinTxtList = TXTFileUtil.listupTxtFiles(folder, this.landReport);
		if (tinTxtList == null) {
			return;
		}
		// 保存するフォルダの存在を確認する
		final String outputFolder = this.tinSubtract2Dialog.getSaveTinNew();
		// Like the old save folder, the new save folder must already exist.
		final File saveFolder = new File(outputFolder);
		if (saveFolder.exists() == false) {
			this.landReport.report(Reportable.WARNING, "新TINを保存するフォルダ「" + saveFolder.getAbsolutePath()
					+ "」がありません");
			return;
		}
		/*
		 * 個々のTIN(.txt)を読み込みクリップして保存する
		 */
		for (int i = 0; i < tinTxtList.length; i++) {
			// Each new TIN file is clipped against all replacement regions and saved separately.
			saveClippedNewTin(tinTxtList[i], polylineExtNew, saveFolder, checkInfoCheck);
		}
	}

	/**
	 * 個々のTIN(.txt)を読み込みクリップして保存する
	 */
	private void saveClippedNewTin(File fileNew, Polyline3d[] polyline3dArray, File saveFolderNew,
			CheckInfo checkInfoSave) {
		// 読み込み
		final TriPointTile triPointTile = TINTxtReader
				.createTriPointTile(fileNew, this.landReport);
		// An unreadable new file is skipped; no clipped file is written for it.
		if (triPointTile == null) {
			return;
		}
		/*
		 * 面・線からクリッパーを作成する
		 */
		final TriPointClipLoop triPointClipLoopArray[] = new TriPointClipLoop[polyline3dArray.length];
		for (int i = 0; i < polyline3dArray.length; i++) {
			// Each region is cloned and its last vertex overwritten with the first, closing the
			// ring without adding a vertex and without changing the caller's array. The loop also
			// takes decimalPlace, polygonCountMax and rect2dWhole, so loadReferenceDm and
			// loadOldTin must have run first.
			final Polyline3d polygon3d = (Polyline3d) polyline3dArray[i].clone();
			// 領域を表す線が閉じていないときがあるので閉じさせる
			polygon3d.setXYZ(polygon3d.size() - 1, polygon3d.getFirstPoint());
			// Z値がない(-999.0)ときがある
			triPointClipLoopArray[i] = new TriPointClipLoop(polygon3d.size(), polygon3d.getX(),
					polygon3d.getY(), polygon3d.getZ(), true, false, this.decimalPlace,
					this.polygonCountMax, this.rect2dWhole);
		}
		/*
		 * 三角ポリゴンをクリッピングする
		 */
		final TriPoint[] triPoint = triPointTile.getTriPointArray();
		final ArrayList triPointListNew = new ArrayList(triPoint.length);
		// Every triangle is fed to every clip loop, and the kept triangles of all loops are
		// appended into one list; a triangle overlapping two regions contributes to both.
		for (int i = 0; i < triPointClipLoopArray.length; i++) {
			for (int j = 0; j < triPoint.length; j++) {
				triPointClipLoopArray[i].addTriPoint(triPoint[j]);
			}
			final ArrayList triPointList = triPointClipLoopArray[i].getTriPointList();
			if (triPointList == null) {
				continue;
			}
			final Object[] objectArray = triPointList.toArray();
			for (int j = 0; j < objectArray.length; j++) {
				triPointListNew.add(objectArray[j]);
			}
		}
		// When no triangle of this file falls in any region, no file is written for it.
		if (triPointListNew.isEmpty()) {
			return;
		}
		final ArrayList triPointListClipped = roundAndFilterTriPoints(triPointListNew);
		if (triPointListClipped == null || triPointListClipped.isEmpty()) {
			return;
		}
		// 入替範囲内のポリゴンを出力する
		final Object[] objectArray = triPointListClipped.toArray();
		final TriPoint[] outMesh = new TriPoint[objectArray.length];
		System.arraycopy(objectArray, 0, outMesh, 0, objectArray.length);
		/*
		 * 入替えTINを保存する
		 */
		final File txtFileSave = new File(saveFolderNew, fileNew.getName());
		// The clipped triangles are saved under the new file's name in the new save folder;
		// saveMergedTin reads every .txt file there.
		if (TINTxtWriter.saveFiie(outMesh, txtFileSave, this.landReport)) {
			this.landReport.reportSave(txtFileSave, "三角ポリゴン数=" + outMesh.length);
		}
	}

	/**
	 * 入替えポリゴンの座標値を端数処理し、面積ゼロのポリゴンを除去する.
	 * 
	 * @return 面積ゼロのポリゴンを除去した三角ポリゴンArrayList
	 */
	private ArrayList roundAndFilterTriPoints(ArrayList triPointListNew) {
		// Returns null, never an empty list, both for empty input and when every triangle is
		// dropped; the caller checks for both.
		if (triPointListNew.isEmpty()) {
			return null;
		}
		// 新規設定の端数除去設定
		final double decimalPlace;
		// The default keeps the unit read from the DM files (decimalPlace starts at 0.01 but is
		// replaced by the last matching DM); otherwise a fixed 0.001 millimetre unit is used.
		if (this.tinSubtract2Dialog.isDecimalPlaceDefault()) {
			// DMの端数除去設定を損なわない
			decimalPlace = this.decimalPlace;
		}
		else {
			// ミリメートルに端数処理する
			decimalPlace = DECIMAL_PLACE_MILLI_METER;
		}
		/*
		 * 端数処理を行う
		 */
		final Object[] objectArray = triPointListNew.toArray();
		final ArrayList result = new ArrayList(objectArray.length);
		// All nine coordinates are passed through roundDecimal with the chosen unit before the
		// area test, so the area is measured on the output coordinates.
		for (int i = 0; i < objectArray.length; i++) {
			final TriPoint triPoint = (TriPoint) objectArray[i];
			final double xa = Geom1d.roundDecimal(triPoint.apex0.x, decimalPlace);
			final double ya = Geom1d.roundDecimal(triPoint.apex0.y, decimalPlace);
			final double za = Geom1d.roundDecimal(triPoint.apex0.z, decimalPlace);
			final double xb = Geom1d.roundDecimal(triPoint.apex1.x, decimalPlace);
			final double yb = Geom1d.roundDecimal(triPoint.apex1.y, decimalPlace);
			final double zb = Geom1d.roundDecimal(triPoint.apex1.z, decimalPlace);
			final double xc = Geom1d.roundDecimal(triPoint.apex2.x, decimalPlace);
			final double yc = Geom1d.roundDecimal(triPoint.apex2.y, decimalPlace);
			final double zc = Geom1d.roundDecimal(triPoint.apex2.z, decimalPlace);
			// 面積が0のポリゴンは除去する
			final double area = Geom2d.getArea(xa, ya, xb, yb, xc, yc);
			// Only triangles whose computed area is above zero are kept; e.g. a triangle whose
			// vertices become (0,0), (1,0), (2,0) after rounding has area 0 and is dropped.
			if (area > 0) {
				final TriPoint triPointNew = new TriPoint(new Point3d(xa, ya, za), new Point3d(xb,
						yb, zb), new Point3d(xc, yc, zc));
				result.add(triPointNew);
			}
		}
		if (result.isEmpty()) {
			return null;
		}
		else {
			return result;
		}
	}

	/**
	 * 処理済みの新TIN(.txt)と旧TIN(.txt)を合併させる
	 */
	private void saveMergedTin(CheckInfo checkInfoConfirm) {
		// 旧TINを一部抽出して保存したフォルダが存在しているかどうかを確認する
		final String mergeFolder = tinSubtract2Dialog.getSaveTinOld();
		// The folder holding the saved outside parts of the old TIN must exist.
		final File folderOld = new File(mergeFolder);
		if (folderOld.exists() == false) {
			landReport.report(Reportable.WARNING, "旧TINの一部を保存したフォルダ「" + folderOld.getAbsolutePath()
					+ "」がありません");
			return;
		}
		// 旧TINフォルダのファイル一覧を取得する.範囲外の三角ポリゴンがなく保存しなかった旧TINも合併する
		final File[] txtFileOldList = TXTFileUtil.listupTxtFiles(new File(this.tinSubtract2Dialog
				.getOpenTinOld()), this.landReport);
		// The sheet list comes from the original old TIN folder, not the save folder, so sheets
		// whose triangles were all inside the region are merged too.
		if (txtFileOldList == null) {
			return;
		}
		// 新TINを一部抽出して保存したフォルダが存在しているかどうかを確認する
		final String mergeFolder1 = this.tinSubtract2Dialog.getSaveTinNew();
		// The new save folder holds the clipped new triangles written by saveNewTin.
		final File folderNew = new File(mergeFolder1);
		if (folderNew.exists() == false) {
			this.landReport.report(Reportable.WARNING, "新TINの一部を保存したフォルダ「"
					+ folderNew.getAbsolutePath() + "」がありません");
			return;
		}
		// ファイル一覧を取得する
		final File[] txtFileNewList = TXTFileUtil.listupTxtFiles(folderNew, this.landReport);
		if (txtFileNewList == null) {
			return;
		}
		// TINを合併して保存するフォルダが存在しているかどうかを確認する
		final String mergeFolder2 = this.tinSubtract2Dialog.getSaveTinMerge();
		// The merged output folder must exist; files are written under the old sheet names.
		final File folderMerge = new File(mergeFolder2);
		if (folderMerge.exists() == false) {
			this.landReport.report(Reportable.WARNING, "合併したTINを保存するフォルダ「"
					+ folderMerge.getAbsolutePath() + "」がありません");
			return;
		}
		// 旧TINごとに合併TINを作成して保存する
		this.consecutiveConfirm = 0;
		this.measureString0 = "合併TIN(.txt)ファイル出力";
		this.measureCountAll = txtFileOldList.length;
		// consecutiveConfirm is reset just before this loop, so merged-sheet entries are numbered
		// from 1 after the replacement regions.
		for (int i = 0; i < txtFileOldList.length; i++) {
			this.measureCountCurrent = i;
			this.measureString1 = (i + 1) + " / " + txtFileOldList.length + " "
					+ txtFileOldList[i].getName();
			mergeOneOldTin(txtFileOldList[i], folderOld, txtFileNewList, folderMerge, checkInfoConfirm);
		}
	}

	/**
	 * 1枚の図郭TINを合併処理する
	 */
	private void mergeOneOldTin(File txtFileOld, File folderOld, File[] txtFileNewList, File folderMerge,
			CheckInfo checkInfoConfirm) {
		StringUtil.getBodyName(txtFileOld.getName());
		// 範囲外を保存した旧TIN(.txt)を読込み、三角ポリゴンを算出する.保存されていなければ旧TIN(.txt)を範囲だけに使う
		final File txtFileOutside = new File(folderOld, txtFileOld.getName());
		// When the saved outside file exists its triangles form the old part; otherwise the
		// original file is read only for its extent and contributes no triangles.
		final boolean hasOutside = txtFileOutside.exists();
		final TriPointTile triPointTileOld = TINTxtReader.createTriPointTile(hasOutside ? txtFileOutside
				: txtFileOld, this.landReport);
		if (triPointTileOld == null) {
			return;
		}
		// 処理すべき旧TIN(.txt)の範囲を取得する
		final Rect3d rect3dOld = triPointTileOld.getRect3d();
		// 旧TIN(.txt)の中心座標を取得する
		final double xm = (rect3dOld.minX + rect3dOld.maxX) / 2.0;
		final double ym = (rect3dOld.minY + rect3dOld.maxY) / 2.0;
		/*
		 * 旧TIN(.txt)の中心座標から図郭の範囲を取得する
		 */
		final int splitLevel = MAP_LEVEL_2500;
		// Sheets use level 2500, and the dialog's four-way option is passed as isSplitX; the sheet
		// rectangle, not the file extent, limits which new triangles are added.
		final boolean isSplitX = this.tinSubtract2Dialog.isMapLevel2500Four();
		final Rect2d rect2dMaporg = new Rect2d();
		final String mapGikakuId = SheetUtil.calcSheetRectFromPoint(0, splitLevel,
				isSplitX, false, xm, ym, rect2dMaporg, this.landReport);
		// If no sheet can be derived from the centre, the sheet is skipped with a warning and an
		// error log line.
		if (mapGikakuId == null) {
			this.landReport.report(Reportable.WARNING, "ファイル名「" + txtFileOld + "」から図郭の範囲が特定で"
					+ "きません");
			ErrorLog.println("TINSubtract2Action::process51 null stirng");
			return;
		}
		// 旧TINの三角ポリゴンに図郭内の新TINの三角ポリゴンを加える
		final TriPoint[] triPointOld = hasOutside ? triPointTileOld.getTriPointArray() : new TriPoint[0];
		// The list is sized at twice the old count, a starting capacity only.
		final ArrayList triPointListMerge = new ArrayList(triPointOld.length * 2);
		for (int i = 0; i < triPointOld.length; i++) {
			triPointListMerge.add(triPointOld[i]);
		}
		// Every clipped new file is cut to this sheet's rectangle, so new files are read again for
		// each old sheet.
		for (int i = 0; i < txtFileNewList.length; i++) {
			collectClippedTriPoints(txtFileNewList[i], rect2dMaporg, triPointListMerge);
		}
		final Object[] objectArray = triPointListMerge.toArray();
		final TriPoint[] triPointMerge = new TriPoint[objectArray.length];
		System.arraycopy(objectArray, 0, triPointMerge, 0, objectArray.length);
		/*
		 * TINを出力する
		 */
		final String info = " （旧ポリゴン数=" + triPointOld.length + " 新ポリゴン数="
				+ (triPointMerge.length - triPointOld.length) + "）";
		// The new count is derived as total minus old, e.g. 500 merged with 320 old gives 180 new.
		final File txtFileMerge = new File(folderMerge, txtFileOld.getName());
		if (TINTxtWriter.saveFiie(triPointMerge, txtFileMerge, this.landReport)) {
			this.landReport.reportSave(txtFileMerge, "三角ポリゴン数=" + triPointMerge.length + info);
		}
		// 処理済みTINの範囲を表示する
		final Rect3d rect3dMerge = new Rect3d(rect2dMaporg.minX, rect2dMaporg.minY, rect3dOld.minZ,
				rect2dMaporg.maxX, rect2dMaporg.maxY, rect3dOld.maxZ);
		// The confirmation box uses the sheet's XY with the old triangles' Z range.
		final Point3d point3dFirstM = rect3dMerge.createPoint3d();
		final Polyline3d polyline3dM = rect3dMerge.createPolyline3dBox1();
		this.consecutiveConfirm++;
		String infoStr = txtFileOld.getName() + "　合併 三角ポリゴン数=" + triPointMerge.length + info;
		checkInfoConfirm.addInfo(this.consecutiveConfirm, infoStr, polyline3dM, point3dFirstM,
				polyline3dM);
	}

	/**
	 * 新TIN(.txt)を読み込み、図郭の範囲でクリップした三角ポリゴンをリストに加える
	 */
	private void collectClippedTriPoints(File fileNew, Rect2d rect2dMaporg, ArrayList triPointList) {
		// Reads one clipped new TIN file and adds clones of its triangles cut to the sheet
		// rectangle to the shared list.
		final TriPointTile triPointTileNew = TINTxtReader
				.createTriPointTile(fileNew, this.landReport);
		if (triPointTileNew == null) {
			return;
		}
		// A null result means nothing of this file lies in the rectangle, and the list is left
		// unchanged.
		final TriPoint[] triPointNew = TINUtil.getClippedTriPoint(triPointTileNew, rect2dMaporg.minX,
				rect2dMaporg.minY, rect2dMaporg.maxX, rect2dMaporg.maxY, null);
		if (triPointNew != null) {
			for (int i = 0; i < triPointNew.length; i++) {
				// Clones are added so the merged list owns its triangles rather than sharing them
				// with the tile.
				triPointList.add(triPointNew[i].clone());
			}
		}
		// Requests a garbage collection after each new file, which happens once per new file for
		// every old sheet.
		System.gc();
	}

	/**
	 * DXFを出力する
	 */
	private void saveDxf(DataSet dataSet) {
		// DXF出力ファイル名が指定されているかどうかを確認する
		String fileName = this.tinSubtract2Dialog.getSaveDxf();
		// An empty or missing DXF name skips the DXF output without a warning.
		if (fileName == null || fileName.length() == 0) {
			return;
		}
		// 出力ファイル名の拡張子を補正する
		String ext = StringUtil.getExtension(fileName);
		// The extension is compared case-insensitively; e.g. "area.DXF" is kept and "area.txt"
		// becomes "area.txt.dxf".
		if (ext == null || ext.compareToIgnoreCase("dxf") != 0) {
			fileName = fileName + ".dxf";
		}
		Polyline3d[] polyline3d1 = dataSet.getPolyline3dOrg();
		Polyline3d[] polyline3d2 = dataSet.getPolyline3dExt();
		// Nothing is written when both region sets are empty.
		if (polyline3d1 == null && polyline3d2 == null) {
			return;
		}
		final File fileDxf = new File(fileName);
		// DXFの範囲
		final Rect3d rect3d = new Rect3d();
		// The drawing extent covers both region sets; each set is added only if present.
		if (polyline3d1 != null) {
			rect3d.expand(polyline3d1, true);
		}
		if (polyline3d2 != null) {
			rect3d.expand(polyline3d2, true);
		}
		// DXFデータを作成する
		final DXFData dxfData = new DXFData(rect3d, fileDxf.getName(), fileDxf.getAbsolutePath());
		// One layer holds the correction regions and one the replacement regions; each gets its
		// own number passed to addLayer.
		dxfData.addLayer(DXF_LAYER_NAME_ORG, 6, 0);
		dxfData.addLayer(DXF_LAYER_NAME_EXT, 3, 0);
		// 入替え前後のポリゴンを設定する
		String info = "";
		if (polyline3d1 != null) {
			for (int i = 0; i < polyline3d1.length; i++) {
				// Clones are added so the DXF data does not hold the objects kept in DataSet.
				dxfData.addPolyline((Polyline3d) polyline3d1[i].clone(), DXF_LAYER_NAME_ORG);
			}
			info += " " + DXF_LAYER_NAME_ORG + "=" + polyline3d1.length;
		}
		if (polyline3d2 != null) {
			for (int i = 0; i < polyline3d2.length; i++) {
				dxfData.addPolyline((Polyline3d) polyline3d2[i].clone(), DXF_LAYER_NAME_EXT);
			}
			info += " " + DXF_LAYER_NAME_EXT + "=" + polyline3d2.length;
		}
		/*
		 * ファイルを出力する
		 */
		ArrayList[][] outHolePolygon2dArray = null;
		// When the license check failed, isLoadDataMax is true and is handed to writeToFile.
		final boolean isLoadDataMax = !hasLicense;
		if (dxfData.writeToFile(fileDxf.getAbsolutePath(), outHolePolygon2dArray, isLoadDataMax,
				this.landReport)) {
			landReport.reportSave(fileDxf, info);
		}
	}

	/**
	 * 修正範囲と入替範囲の面・線データクラス
	 */
	private class DataSet {
		/** 修正範囲の面・線保持配列 */
		ArrayList arrayListPolygonOrg = new ArrayList(1000);
		/** 入替範囲の面・線保持配列 */
		ArrayList arrayListPolygonExt = new ArrayList(1000);

		/**
		 * Returns null for an empty list, otherwise a typed copy; mergeNewTin and saveDxf both
		 * test for null.
		 */
		Polyline3d[] getPolyline3dOrg() {
			if (arrayListPolygonOrg.isEmpty()) {
				return null;
			}
			final Object[] objectArray = arrayListPolygonOrg.toArray();
			final Polyline3d[] polyline3dArray = new Polyline3d[objectArray.length];
			System.arraycopy(objectArray, 0, polyline3dArray, 0, objectArray.length);
			return polyline3dArray;
		}

		/**
		 * Same rule as getPolyline3dOrg: null when nothing was stored, so saveDxf can skip the
		 * layer's polylines.
		 */
		Polyline3d[] getPolyline3dExt() {
			if (arrayListPolygonExt.isEmpty()) {
				return null;
			}
			final Object[] objectArray = arrayListPolygonExt.toArray();
			final Polyline3d[] polyline3dArray = new Polyline3d[objectArray.length];
			System.arraycopy(objectArray, 0, polyline3dArray, 0, objectArray.length);
			return polyline3dArray;
		}
	}
}
