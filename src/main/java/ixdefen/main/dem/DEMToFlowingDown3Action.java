/*
 * Builds a grid elevation model from point files in a chosen folder, traces the downstream
 * catchment for each polygon of an input shapefile, and writes the results back out as shapefiles.
 * After a modal dialog collects the settings, the process methods run as a chain (01 to 05), each
 * validating its input and handing on to the next. The grid keeps the state between running the
 * flow trace and reading its catchment polygons. Each record's catchment rings and total area are
 * parked in the record's temporary slot by process05. processSaveShp later reads them to fill the
 * area field, save once, swap the record's elements for the catchment rings and save again.
 */
package ixdefen.main.dem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * DEM(グリッド)から流域(shp)
 * シェープファイルの各フィールドに流域の面積を当該フィールドに書き込み、
 * もう１つのシェープファイルに外周を保存する。
 */
public class DEMToFlowingDown3Action  extends WelraTroAction{
	/**
	 * The leading zeros make this an octal literal; its value is 1.
	 */
	private static final long serialVersionUID = 00001L;
	private static final String MENU_NAME = "DEM(グリッド)から流域(shp)";
	private static final String FIELD_NAME_ID = "ID";
	private DEMToFlowingDown3Dialog demToFlowingDown3Dialog;

	/**
	 * コンストラクタ
	 */
	public DEMToFlowingDown3Action(final boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * 処理ダイアログ
	 */
	@Override
	public boolean processDialog() {
		// The license flag can only be raised here, never cleared, so a later failing check keeps
		// an earlier grant.
		if(AppOpt.isLicenseOK()){hasLicense=true;}
		if(!hasLicense){
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので一部のデータしか保存しません");
		}
		final LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only on the first call; later calls reuse it and
		// only re-initialize its fields.
		if (demToFlowingDown3Dialog == null) {
			demToFlowingDown3Dialog = new DEMToFlowingDown3Dialog(MENU_NAME, appMediator);
			demToFlowingDown3Dialog.initialize();
			demToFlowingDown3Dialog.pack();
			demToFlowingDown3Dialog.setLocationToCenter(landFrame);
		} else {
			demToFlowingDown3Dialog.initialize();
		}
		//ダイアログを可視にする（モーダル）。OKでなければfalse
		demToFlowingDown3Dialog.setVisible(true);

		// setVisible blocks because the dialog is modal, so isOK reflects the user's choice once
		// it closes.
		if (!demToFlowingDown3Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * 処理
	 */
	@Override
	public boolean process00(final CheckInfo checkedInfo, final CheckInfo confirmInfo, final Rect3d rect3d) {
		process01(checkedInfo, confirmInfo, rect3d);
		return true;
	}

	/**
	 *  処理
	 */
	public void process01(final CheckInfo checkedInfo, final CheckInfo confirmInfo, final Rect3d rect3d) {

		// 入力フォルダ
		//  1)存在している　2)フォルダである
		//  3)指定拡張子のファイルがある
		final String folderOpenPoint = demToFlowingDown3Dialog.getFolderOpenPoint();
		if (folderOpenPoint == null || folderOpenPoint.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File wkFolderOpen = new File(folderOpenPoint);
		if (!wkFolderOpen.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]がありません");
			return;
		}
		if (!wkFolderOpen.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]はフォルダではありません");
			return;
		}
		// 1) フォルダ内に存在している　3) 拡張子のファイルＸ件
		File[] files0 = wkFolderOpen.listFiles();
		// listFiles returns null on an I/O error, which is handled the same as an empty folder.
		if (files0 == null || files0.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]にファイルがありません");
			return;
		}
		// 拡張子の取得
		String strExt = "sim";
		// The checks run in order and a later true one overrides an earlier one; with none set the
		// extension stays sim.
		if (demToFlowingDown3Dialog.isFormatSim()){strExt = "sim";}
		if (demToFlowingDown3Dialog.isFormatCsv()){strExt = "csv";}
		if (demToFlowingDown3Dialog.isFormatTxt()){strExt = "txt";}
		if (demToFlowingDown3Dialog.isFormatXyz()){strExt = "xyz";}

		// 拡張子のセレクト処理
		ArrayList arrayList = new ArrayList(files0.length);
		for (int ii = 0; ii< files0.length; ii++) {
			// Only files whose extension matches strExt under StringUtil.isSameExtension are kept
			// for reading.
			if (StringUtil.isSameExtension(files0[ii].getName(), strExt)) {
				arrayList.add(files0[ii]);
			}
		}
		if (arrayList.isEmpty()) {
			appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]には拡張子" + strExt + "のファイルがありません");
			return;
		}
		// The raw list is copied into a typed File array; arraycopy checks each element's type,
		// and every element added above is a File.
		Object[] objcts = arrayList.toArray();
		java.io.File[] files = new File[objcts.length];
		System.arraycopy(objcts, 0, files, 0, objcts.length);
		process02(files , checkedInfo, confirmInfo, rect3d);
	}

	private void process02(final File[] files, final CheckInfo checkedInfo, final CheckInfo confirmInfo, final Rect3d rect3d) {
		measureString0 = "ポイントファイルをリード";

	//  X,Y,Zのフィールド位置
		int posXX = demToFlowingDown3Dialog.getColumnIndexXYX();
		int posYY = demToFlowingDown3Dialog.getColumnIndexXYY();
		int posZZ = demToFlowingDown3Dialog.getColumnIndexXYZ();
		double gridSize = demToFlowingDown3Dialog.getGridSize();

		// The Y column index is passed before the X column index; a null result means the read
		// failed or was cancelled, and processing stops silently.
		Point3s[] point3ss = TXTReadPointUtil.readPointFile0(files, posYY, posXX, posZZ, true, gridSize, demToFlowingDown3Dialog.getHeaderRow(), this, appMediator, landReport);
		if (point3ss == null) {return;}
		// rect3d is enlarged to cover every point read, so the caller's extent includes the DEM.
		rect3d.expand(point3ss);
		appMediator.showReportLastRow();
Chk.wrt("DEMToFlowingDown3Action::process3 point3d.length=" + point3ss.length);

		// グリッドを作成
		RectGridXY rectGridXY = RectGridXY.createRectGridXY((Point3d[]) point3ss, gridSize);
		if (rectGridXY == null) {
Chk.wrt("DEMToFlowingDown3Action::process3 null rectGridXY");
			return;
		}
Chk.wrt("DEMToFlowingDown3Action::process3 ok " + point3ss.length);
		// Dropping the point array before the collector runs lets its memory be reclaimed before
		// grid filtering.
		point3ss = null;

		// ガーベージコレクションで余分なゴミを消しておく
		System.gc();
		// The first selected size wins (3, then 5, then 7); with none selected the grid is left
		// unfiltered.
		if (demToFlowingDown3Dialog.isFiltering3x3()){rectGridXY.processFiltering(3);} else
		if (demToFlowingDown3Dialog.isFiltering5x5()){rectGridXY.processFiltering(5);} else
		if (demToFlowingDown3Dialog.isFiltering7x7()){rectGridXY.processFiltering(7);}

		process03(rectGridXY, checkedInfo, confirmInfo);
	}

	//======================================================
	/**
	 * リード
	 */
	private void process03(RectGridXY rectGridXY, final CheckInfo checkedInfo, final CheckInfo  confirmInfo) {
		String readShp = demToFlowingDown3Dialog.getOpenShp();
		File fileRead = new File(readShp);
		if (!fileRead.exists()) {
			landReport.report(Reportable.WARNING, fileRead.getAbsolutePath()+"がありません");
			return;
		}
		SHPData shpData = SHPReadAction.readShpFile(fileRead, appMediator);
		if(shpData==null){return;}

		//シェープタイプの確認
		if (!shpData.isPolygon()) {
			landReport.report(Reportable.WARNING, fileRead.getAbsolutePath() + " ポリゴンのシェープファイルではありません");
			return;
		}

		process04(rectGridXY, shpData, checkedInfo, confirmInfo);
		// Saving runs even if no record was traced; records without a stored DataSet are skipped
		// or end up with no live elements.
		processSaveShp(shpData);
	}

	//======================================================
	/**
	 * 個々の処理
	 */
	private void process04(RectGridXY rectGridXY, SHPData shpData, final CheckInfo checkedInfo, final CheckInfo  confirmInfo) {
		//生きているレコードを取得
		SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
		// Progress fields inherited from the action base class, updated once per record.
		this.measureCountAll = shpRecordArray.length;
		for (int ii=0; ii<shpRecordArray.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii+1) + " / " + shpRecordArray.length;
			// The first live element is cast to SHPPolyline, which polygon records are expected to
			// hold; it is used only for the checked-info entry.
			SHPPolyline shpPolyline = (SHPPolyline)shpRecordArray[ii].getFirstAliveElem();
			TriPointTile tin = SHPTinUtil.createPolygonTin(shpRecordArray[ii], true);
			TriPoint[] tpArray = tin.getTriPointArray();
			Point3d center = new Point3d();
			// 処理をしていい範囲か？
			boolean processIt = false;
			// Picks the first triangle whose centre lies on the grid; e.g. with three triangles
			// where only the second centre is inside, the loop breaks at jj=1 and center keeps
			// that second centre.
			for (int jj=0; jj<tpArray.length; jj++) {
				tpArray[jj].getCenter(center);
				if (rectGridXY.isPointInside(center.x, center.y)) {
					processIt = true;
					break;
				}
			}
			if (!processIt) {continue;}// 次のレコードへ

			//始点
			double startX = center.x;
			double startY = center.y;
			//始点直下にグリッドがあるか（なければ次のレコードへ）
			if (!rectGridXY.isPointInside(startX,  startY)) {
				continue;
			}

			//ＩＤの取得
			String strID = "";
			// Without an ID field the label stays empty in reports and confirmation entries.
			if (shpData.hasFieldName(FIELD_NAME_ID)) {
				strID = shpRecordArray[ii].getAttributeString(FIELD_NAME_ID);
			}

			if (checkedInfo != null) {
				final String idd = strID;
				final Polyline3d ewPolyline = shpPolyline.createPolyline3d();
				final Point3d  startPoint = ewPolyline.getFirstPoint();
				// consecutiveChecked numbers each traced record in order, one entry per record.
				consecutiveChecked++;
				checkedInfo.addInfo(consecutiveChecked, idd, ewPolyline, startPoint, ewPolyline);
			}
			process05(rectGridXY, startX, startY, tin, shpRecordArray[ii], strID, checkedInfo, confirmInfo);
		}
	}

	/**
	 * 流下処理を実行し、流域を確認情報に追加
	 */
	private void process05(final RectGridXY rectGridXY, final double startX, final double startY, final TriPointTile tin, final SHPRecord shpRecord, final String strRecord, final CheckInfo checkedInfo, final CheckInfo  confirmInfo) {
		landReport.report(Reportable.REPORT, "フィールド「" + strRecord + "」");
		// The flow trace stores its result in the grid; getCatchmentAreaPolygon reads that state,
		// so the two calls must stay in this order for each record.
		rectGridXY.processFlowingDown0(true, false, true, startX, startY, tin, checkedInfo, this);
		PolygonOutside[] polygonOutsideArray = rectGridXY.getCatchmentAreaPolygon();
		if (polygonOutsideArray == null) {
Chk.wrt("DEMToFlowingDown3Action::process05 null polygonOutside");
			return;
		}

		//流域ポリゴンと流域面積をレコードのテンポラリに保存
		shpRecord.setTemporary(new DataSet(polygonOutsideArray));

		for (int ii=0; ii<polygonOutsideArray.length; ii++) {
			//確認の表示
			consecutiveConfirm++;
			// 外周の表示
			final Polyline3d ewPolyline = polygonOutsideArray[ii].createPolyline3d();
			final Point3d  startPoint = ewPolyline.getFirstPoint();
			confirmInfo.addInfo(consecutiveConfirm, "フィールド=「" + strRecord + "」 流域　外周"
					+ " 点数=" + ewPolyline.size() + " 面積=" + (Fmt.fmt(ewPolyline.getArea2D(), 1)), ewPolyline, startPoint, ewPolyline);

			// 内周の表示
			int numKari = polygonOutsideArray[ii].getInsideSize();
			for (int jj=0; jj<numKari; jj++) {
				Polyline3d insidePolyline = polygonOutsideArray[ii].createInsidePolyline3d(jj);
				Point3d insideStart = insidePolyline.getFirstPoint();
				confirmInfo.addInfo(consecutiveConfirm, "フィールド=「" + strRecord + "」 流域　内周 " + (jj+1)+ " 点数=" + insidePolyline.size() + " 面積=" + (Fmt.fmt(insidePolyline.getArea2D(), 1)), insidePolyline, insideStart, insidePolyline);
			}

		}
	}

	/**
	 * 各レコードの流域面積をフィールドに書き込んで保存し、
	 * 要素を流域ポリゴンに置き換えて別途保存
	 */
	private void processSaveShp(SHPData shpData) {
		String fieldNameArea = demToFlowingDown3Dialog.getFieldNameArea();
		//面積を書き込むフィールドがあるか
		boolean hasField = shpData.hasFieldName(fieldNameArea);
		if (!hasField) {
			landReport.report(Reportable.WARNING, "入力シェープふぁいるにフィールド「" + fieldNameArea + "」がありません");
		}
		SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
		// When the field is missing no areas are written, but the shapefile is still saved below.
		if (hasField) {
			for (int ii=0; ii< shpRecordArray.length; ii++) {
				//テンポラリオブジェクトから面積データ
				DataSet dataSet = (DataSet)shpRecordArray[ii].getTemporary();
				if (dataSet == null) {
Chk.wrt("DEMToFlowingDown3Action::processSaveShp null dataSet for ii=" + ii);
					continue;
				}

				// 文字列に変換して、フィールドに保存
				String strArea = Fmt.fmt(dataSet.area2D, 3);
				shpRecordArray[ii].setAttributeString(fieldNameArea, strArea);
Chk.wrt("DEMToFlowingDown3Action::processSaveShp set area ii=" + ii + " string=" + strArea);
			}
		}

		//面積を書き込んだシェープを保存（ライセンスがなければ一部のみ）
		boolean bSimpleCoord = !hasLicense;
		String writeShp = demToFlowingDown3Dialog.getSaveShpOrg();
		// An empty or null path skips this save; a path lacking the shp extension gets ".shp"
		// appended.
		if (writeShp != null && writeShp.length() > 0) {
			if(!StringUtil.isSameExtension(writeShp, "shp")) {
				writeShp = writeShp + ".shp";
			}
			SHPWriteUtil.writeShpFile(shpData, new File(writeShp), landReport, "レコード数=" + Fmt.insertComma(shpRecordArray.length), bSimpleCoord);
		}

		//要素を集水域ポリゴンの外周内周に置き換える
		for (int ii=0; ii< shpRecordArray.length; ii++) {
			//既存の要素を削除
			SHPElem[] shpElemArray = shpRecordArray[ii].getShpElemsAlive();
			if (shpElemArray != null) {
				for (int jj=0; jj<shpElemArray.length; jj++) {
					shpElemArray[jj].setDeleted(true);
				}
			}

			//テンポラリオブジェクトから集水域ポリゴンを取得
			DataSet dataSet = (DataSet)shpRecordArray[ii].getTemporary();
			if (dataSet == null) {
Chk.wrt("DEMToFlowingDown3Action::processSaveShp null dataSet for ii=" + ii);
				continue;
			}

			Polyline3d[] polyline3dArray = PolygonOutsideUtil.getPolyline3dAll(dataSet.polygonOutside);
			for (int jj=0; jj<polyline3dArray.length; jj++) {
				// Reversal is applied to the clone, not directly to the polyline returned from the
				// DataSet rings.
				Polyline3d plKari = (Polyline3d)polyline3dArray[jj].clone();
				//向きを反転
				plKari.reverse();
				SHPPolyline shpPLine = new SHPPolyline(plKari, true, true, shpRecordArray[ii]);
				shpRecordArray[ii].addElement(shpPLine);
			}
		}

		//集水域ポリゴンのみを保存
		writeShp = demToFlowingDown3Dialog.getSaveShpExp();
		if (writeShp != null && writeShp.length() > 0) {
			if(!StringUtil.isSameExtension(writeShp, "shp")) {
				writeShp = writeShp + ".shp";
			}
			SHPWriteUtil.writeShpFile(shpData, new File(writeShp), landReport, "レコード数=" + Fmt.insertComma(shpRecordArray.length), bSimpleCoord);
		}
	}

	//=============================データオブジェクト=============================
	//テンポラリオブジェクト用部品
	private class DataSet {
		PolygonOutside[] polygonOutside;
		double area2D;

		DataSet(PolygonOutside[] polygonOutside) {
			this.polygonOutside = polygonOutside;
			area2D = PolygonOutsideUtil.getArea(polygonOutside);
		}
	}
}
