/*
 * Builds surface and solid TIN text files for 3D printing from a current TIN, a past TIN or both,
 * cut to a boundary polygon read from a shapefile. processDialog collects the options through a
 * reusable dialog. process00 then runs a chain of steps. process01 reads the boundary, checks the
 * output folders and picks the input files. process02 reads the triangles inside the boundary
 * rectangle, optionally resamples them and fixes a common base elevation. process03 runs each
 * epoch, and process04 and process05 clip it to the outer ring and holes. process06 writes each
 * piece. Every step reads the dialog's getters, so the dialog must be confirmed first, and each
 * step stops once the inherited measureCanceled flag is set.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipLoop;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtilFile;

import org.jogamp.vecmath.Point3d;

/**
 * 範囲ポリゴンを指定して、TIN(.txt)から3Dプリンタ用の表面と立体のTIN(.txt)を作成するクラス。
 */
public class TINTxtToDiffTxt1Action extends WelraTroAction {

	private static final long	serialVersionUID	= 1L;
	private static final String MENU_NAME = "TIN(.txt)から3DプリンタへのTIN(.txt)";
	/**
	 * Clipping tolerance passed to every TriPointClipLoop in this class.
	 */
	private static final double	DECIMAL_PLACE_MM	= 0.001;	//ミリの小数点以下の桁数
	/**
	 * Minimum gap between the lowest surface point and the base of the solid; see the clamp in
	 * process02.
	 */
	private static final double	ELEVATION_OFFSET	= 1;		//立体の下面の表高を比較表高値よりどれだけ低くするか
	/**
	 * The six labels below are joined into output file names as epoch_ring_kind, followed by the
	 * hole number.
	 */
	private String				STRING_CURR_PAST_CURR	= "現在";
	private String				STRING_CURR_PAST_PAST	= "過去";
	private String				STRING_OUT_IN_OUT		= "外周";
	private String				STRING_OUT_IN_IN		= "内周";
	private String				STRING_SURFACE_SOLID_SURFACE = "表面"; //表面
	private String				STRING_SURFACE_SOLID_SOLID = "立体"; //立体
	/**
	 * Created on the first processDialog call and reused afterwards; every processing step reads
	 * its settings from this instance.
	 */
	private TINTxtToDiffTxt1Dialog	tinTxtToDiffTxt1Dialog;

	//---------------------------------------------------------------------------------------------
	public TINTxtToDiffTxt1Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		// Stored in the inherited field; when false, processDialog asks for confirmation and
		// saveTinFile passes the negated flag to the writer.
		this.hasLicense = hasLicense;
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public boolean processDialog() {

		// Without a license the user must accept a partial save first; declining ends the action
		// before the dialog is shown.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログ表示
		if (tinTxtToDiffTxt1Dialog == null) {
			// Only the first call builds, sizes and centers the dialog; later calls just
			// re-initialize it, so its size and position are kept.
			tinTxtToDiffTxt1Dialog = new TINTxtToDiffTxt1Dialog(MENU_NAME, appMediator);
			tinTxtToDiffTxt1Dialog.initialize();
			tinTxtToDiffTxt1Dialog.pack(); //レイアウトで必要なサイズにします。
			tinTxtToDiffTxt1Dialog.setLocationToCenter(landFrame); //位置の調整、画面の中心にする
		} else {
			tinTxtToDiffTxt1Dialog.initialize();
		}
		tinTxtToDiffTxt1Dialog.setVisible(true);

		// Only a confirmed dialog lets the action continue.
		if (!tinTxtToDiffTxt1Dialog.isOK()) {
			return false;
		}
		return true;
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d readRect3d) {

		// Problems are reported through landReport rather than the return value, so this always
		// returns true.
		process01(checkInfo0, checkInfo1, readRect3d);

		return true;
	}

	//	---------------------------------------------------------------------------------------------
	private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d readRect3d) {

		//範囲のSHPファイル読み込み
		PolygonOutside polygonOutside = readShpFile(checkInfo0);
		// A null result means readShpFile has already reported the reason.
		if (polygonOutside == null) {
			return;
		}

		//出力フォルダの有無をチェック
		File saveSurfaceFolder = null;
		File saveSolidFolder = null;
		String saveSurface  = tinTxtToDiffTxt1Dialog.getSaveTxt0();
		String saveSolid  = tinTxtToDiffTxt1Dialog.getSaveTxt1();
		// A null or empty path leaves the folder null, which makes process06 skip that kind of
		// output. A path that does not exist stops the whole run.
		if (saveSurface != null && saveSurface.length() > 0) {
			saveSurfaceFolder = new File(saveSurface);
			if (!saveSurfaceFolder.exists()) {
        		landReport.report(Reportable.WARNING, "TIN(.txt)ファイル出力フォルダ「" + saveSurfaceFolder.getAbsolutePath() + "」がありません");
        		return;
			}
		}
		if (saveSolid != null && saveSolid.length() > 0) {
			saveSolidFolder = new File(saveSolid);
			if (!saveSolidFolder.exists()) {
        		landReport.report(Reportable.WARNING, "TIN(.txt)ファイル出力フォルダ「" + saveSolidFolder.getAbsolutePath() + "」がありません");
        		return;
			}
		}

		// File mode takes one TIN file per epoch. Folder mode takes every text file in the folder
		// that falls within the boundary rectangle.
		if (tinTxtToDiffTxt1Dialog.isFileOrFolderFile()) {
			//TIN(.txt)のファイル指定の場合

			File[] currTinTxts = null;
			File[] pastTinTxts = null;

			//現在または過去のTIN(.txt)ファイル選択
			String openCurr = tinTxtToDiffTxt1Dialog.getOpenTxtCurr();
			String openPast = tinTxtToDiffTxt1Dialog.getOpenTxtPast();

			// An epoch whose path is empty or names a missing file keeps a null array, and
			// process02 skips it.
			if (openCurr != null && openCurr.length() > 0) {
				File openFile = new File(tinTxtToDiffTxt1Dialog.getOpenTxtCurr());
				if (openFile.exists()) {
					//現在のTIN(.txt)ファイル指定
					currTinTxts = new File[] { openFile };
				}
			}
			if (openPast != null && openPast.length() > 0) {
				File openFile = new File(tinTxtToDiffTxt1Dialog.getOpenTxtPast());
				if (openFile.exists()) {
					//過去のTIN(.txt)ファイル指定
					pastTinTxts = new File[] { openFile };
				}
			}
			process02(currTinTxts, pastTinTxts, polygonOutside, saveSurfaceFolder, saveSolidFolder,  checkInfo0, checkInfo1, readRect3d);

		} else {
			//TIN(.txt)のフォルダ指定の場合
			Rect2d rect2d = polygonOutside.getBoundary();
			File[] currTinTxts = null;
			File[] pastTinTxts = null;

			//現在または過去のTIN(.txt)取得
			String openCurr = tinTxtToDiffTxt1Dialog.getOpenTxtCurr();
			String openPast = tinTxtToDiffTxt1Dialog.getOpenTxtPast();

			if (openCurr != null && openCurr.length() > 0) {
				// The folder's text files are filtered against the boundary rectangle. A null
				// result leaves that epoch out.
				File[] fileArray = TXTFileUtil.listupTxtFiles(new File(openCurr), landReport);
				currTinTxts = SheetUtilFile.selectFileInRectangle(fileArray, rect2d);
			}
			if (openPast != null && openPast.length() > 0) {
				File[] fileArray = TXTFileUtil.listupTxtFiles(new File(openPast), landReport);
				pastTinTxts = SheetUtilFile.selectFileInRectangle(fileArray, rect2d);
			}
			// Only the case where both epochs are missing is rejected; one epoch alone is enough
			// to continue.
			if (currTinTxts == null && pastTinTxts == null) {
        		landReport.report(Reportable.WARNING, "現在と過去の両方のTINがありません");
        		return;
			}

			process02(currTinTxts, pastTinTxts, polygonOutside, saveSurfaceFolder, saveSolidFolder, checkInfo0, checkInfo1, readRect3d);
		}

		// Reached after any step returns early on cancellation, so the cancel is reported once
		// here.
		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}
	}

	//	---------------------------------------------------------------------------------------------
	private void process02(
		File[] currTinTxts, File[] pastTinTxts,
		PolygonOutside polygonOutside, File saveSurfaceFolder, File saveSolidFolder, CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d readRect3d) {

		// The bounding rectangle of the outer ring limits both the reading and the sampling grid.
		Rect2d rect2d = polygonOutside.getBoundary();

		//読み込み――――――――――――――――――――――――――――――――――――――――――――――――――――
		TriPointTile currTriPointTile = null; //現在のTIN(.txt)
		if (currTinTxts != null) {
			// Progress text shows the folder of the first input file.
			measureString0 = "現在のTIN(.txt)をリード " + currTinTxts[0].getParentFile().getAbsolutePath();
			// Cancellation is tested before the null check, so a cancelled read ends quietly
			// instead of warning that no triangles were found.
			currTriPointTile = TriPointTileUtil.readTinTxtInRectangle(currTinTxts, rect2d, appMediator.getLandFrame(), landReport);
			if (measureCanceled) {
				return;
			}
			if (currTriPointTile == null) {
				landReport.report(Reportable.WARNING, "指定された範囲内に、現在のTINの三角ポリゴンがありません");
				return;
			}
			// readRect3d belongs to the caller and is enlarged by the extent of each tile that is
			// read.
			readRect3d.expand(currTriPointTile.getRect3d());
			landReport.report(Reportable.REPORT, "範囲の矩形内の現在のTINのポリゴン数 = " + Fmt.insertComma(currTriPointTile.size()));

			appMediator.showReportLastRow();
		}

		TriPointTile pastTriPointTile = null; //過去のTIN(.txt)
		if (pastTinTxts != null) {
			measureString0 = "過去のTIN(.txt)をリード " + pastTinTxts[0].getParentFile().getAbsolutePath();
			pastTriPointTile = TriPointTileUtil.readTinTxtInRectangle(pastTinTxts, rect2d, appMediator.getLandFrame(), landReport);
			if (measureCanceled) {
				return;
			}
			if (pastTriPointTile == null) {
				landReport.report(Reportable.WARNING, "指定された範囲内に、過去のTINの三角ポリゴンがありません");
				return;
			}
			readRect3d.expand(pastTriPointTile.getRect3d());
			landReport.report(Reportable.REPORT, "範囲の矩形内の過去のTINのポリゴン数 = " + Fmt.insertComma(pastTriPointTile.size()));

			appMediator.showReportLastRow();
		}

		//サンプリング――――――――――――――――――――――――――――――――――――――――――――――――――――
		//サンプリングピッチ
		double samplingPitch = tinTxtToDiffTxt1Dialog.getSamplingPitch();
		// A pitch of zero or less keeps the original triangles. A positive pitch replaces each
		// tile with one rebuilt from a regular XY grid sampled over rect2d.
		if (samplingPitch > 0) {
			if(currTriPointTile != null) {
				currTriPointTile = RectGridXYUtil.createTriPointTile(RectGridXYUtil.createRectGridXyFromTin(currTriPointTile, rect2d, samplingPitch));
				if (measureCanceled) {
					return;
				}
				if (currTriPointTile == null) {
					landReport.report(Reportable.WARNING, "指定された範囲内でサンプリングした、現在のTINの三角ポリゴンがありません");
					return;
				}
			}
			if(pastTriPointTile != null) {
				pastTriPointTile = RectGridXYUtil.createTriPointTile(RectGridXYUtil.createRectGridXyFromTin(pastTriPointTile, rect2d, samplingPitch));
				if (measureCanceled) {
					return;
				}
				if (pastTriPointTile == null) {
					landReport.report(Reportable.WARNING, "指定された範囲内でサンプリングした、過去のTINの三角ポリゴンがありません");
					return;
				}
			}
		}

		//立体の下面の表高比較値――――――――――――――――――――――――――――――――――――――――――――――――――――
		Rect3d rect3d = new Rect3d();
		// The extent is taken after sampling and across both epochs, so minZ is the lowest point
		// of whichever tile is lower.
		if (currTriPointTile != null) {
			rect3d.expand(currTriPointTile.getRect3d());
		}
		if (pastTriPointTile != null) {
			rect3d.expand(pastTriPointTile.getRect3d());
		}

		//立体の下面の表高値を範囲の最低表高値より指定された数値分低くする
		double solidMinElevation = tinTxtToDiffTxt1Dialog.getSolidMinElevation();
		// The base is forced at least ELEVATION_OFFSET below that lowest point. Example: with a
		// lowest point of 12.5 the limit is 11.5, so a dialog value of 20 becomes 11.5 while a
		// value of 10 is kept. Both epochs share this base.
		if (solidMinElevation > rect3d.minZ - ELEVATION_OFFSET) {
			landReport.report(Reportable.WARNING, "ダイアログで指定された「立体の下面の標高値]　= " + Fmt.fmt(solidMinElevation, 3));
			landReport.report(Reportable.WARNING, "指定された範囲での最低標高値 = " + Fmt.fmt(rect3d.minZ, 3));
			solidMinElevation = rect3d.minZ - ELEVATION_OFFSET;
			landReport.report(Reportable.WARNING, "「立体の下面の標高値]を変更します　= " + Fmt.fmt(solidMinElevation, 3));
		}

		// Both tiles go on with one common base elevation, so the two solids have matching
		// bottoms.
		process03(currTriPointTile, pastTriPointTile, polygonOutside, solidMinElevation, saveSurfaceFolder, saveSolidFolder,  checkInfo0, checkInfo1);
	}

	//	---------------------------------------------------------------------------------------------
	private void process03(TriPointTile currTriPointTile0, TriPointTile pastTriPointTile0,
		PolygonOutside polygonOutside, double minZ, File saveSurfaceFolder, File saveSolidFolder, CheckInfo checkInfo0, CheckInfo checkInfo1) {

		// Progress strings and counters are cleared before the per-epoch work, which reports its
		// own progress.
		measureString0 = null;
		measureString1 = null;

		measureCountAll		= 0;
		measureCountCurrent	= 0;

		//現在
		if (currTriPointTile0 != null) {
			// Current is processed before past. A cancel during current skips past, but a
			// warning-only return from current does not.
			process04(STRING_CURR_PAST_CURR, currTriPointTile0, polygonOutside, minZ, saveSurfaceFolder, saveSolidFolder, checkInfo0, checkInfo1);
			if (measureCanceled) {
				return;
			}
		}

		//過去
		if (pastTriPointTile0 != null) {
			process04(STRING_CURR_PAST_PAST, pastTriPointTile0, polygonOutside, minZ, saveSurfaceFolder, saveSolidFolder, checkInfo0, checkInfo1);
			if (measureCanceled) {
				return;
			}
		}
	}

	//	---------------------------------------------------------------------------------------------
	private void process04(String currPast, TriPointTile triPointTile0, PolygonOutside polygonOutside0, double minZ, File saveSurfaceFolder, File saveSolidFolder, CheckInfo checkInfo0, CheckInfo checkInfo1) {

		// These triangles lie inside the boundary's rectangle, not yet inside the polygon itself.
		TriPoint[] triPoint0 = triPointTile0.getTriPointArray();
		String info;
		info = "TINTxtToDiffTxt1Action::process04 triPoint0 length = " + Fmt.insertComma(triPoint0.length) + " " + currPast;
		// Chk.wrt is a diagnostic log line, separate from the user report below.
		Chk.wrt(info);
    	landReport.report(Reportable.REPORT, currPast + "で、TIN(.txt)から参照した範囲内の三角ポリゴン数=" + Fmt.insertComma(triPoint0.length) + "");

		//外周ポリゴンでクリップする
		Polyline3d polyline03d = polygonOutside0.createPolyline3d();
		// Cloned so the clip loop gets its own rectangle instance rather than the tile's.
		Rect2d triPointTileRect2d0 = (Rect2d) triPointTile0.getWholeRect2d().clone(); //描画範囲

		// The ring's vertex count and coordinate arrays come first. The first true keeps triangles
		// inside the ring; process05 documents false as keeping those outside. The triangle count
		// serves as the expected size.
		TriPointClipLoop triPointClipLoop = new TriPointClipLoop(polyline03d.size()
			, polyline03d.getX(), polyline03d.getY(), polyline03d.getZ(), true
			, true, DECIMAL_PLACE_MM, triPoint0.length, triPointTileRect2d0);

		// Every triangle is fed in, and the clipped result is collected afterwards with
		// getTriPointList.
		for (int i = 0; i < triPoint0.length; i++) {
			triPointClipLoop.addTriPoint(triPoint0[i]);
		}
		ArrayList<TriPoint> triPointArrayList = triPointClipLoop.getTriPointList();

		if (measureCanceled) {
			return;
		}
		// An empty clip skips only this epoch; process03 still runs the other one.
		if (triPointArrayList.isEmpty()) {
			landReport.report(Reportable.WARNING, "[" + currPast + "」で、範囲内にある三角ポリゴンがありません");
			return;
		}

		// Copies the list into a typed TriPoint array for the steps that follow.
		Object[] objArray = triPointArrayList.toArray();
		TriPoint[] triPoint1 = new TriPoint[objArray.length];
		System.arraycopy(objArray, 0, triPoint1, 0, objArray.length);

		info = "TINTxtToDiffTxt1Action::process04 triPoint1 length = " + Fmt.insertComma(triPoint1.length) + " " + currPast;
		Chk.wrt(info);

		info = "" + currPast + "の外周ポリゴン内の三角ポリゴンの数=" + Fmt.insertComma(triPoint1.length);
		landReport.report(Reportable.REPORT, info);

		//立体の作成
		process05(currPast, triPoint1, polygonOutside0, minZ, saveSurfaceFolder, saveSolidFolder, checkInfo0, checkInfo1);
	}

	//	---------------------------------------------------------------------------------------------
	//	三角ポリゴン出力
	private void process05(
		String currPast,
		TriPoint[] prevriousTriPoint1,
		PolygonOutside polygonOutside0,
		double minZ, File saveSurfaceFolder, File saveSolidFolder, CheckInfo checkInfo0, CheckInfo checkInfo1) {

		//polygonOutside0に穴が1つ以上ある場合、外周と穴の間のtriPoint1を作る
		int inSize = polygonOutside0.getInsideSize();
		// nowTriPoint1 starts as the outer-clipped set and is replaced after each hole, so the
		// result excludes every hole.
		TriPoint[] nowTriPoint1 = prevriousTriPoint1;
		if (inSize > 0) {
			// With two holes, for example, the first pass removes triangles inside hole 1 and the
			// second pass clips that result against hole 2.
			for (int i = 0; i < inSize; i++) {
				Polyline3d polyline = polygonOutside0.createInsidePolyline3d(i);
				// The whole polygon's rectangle is used here, not the hole's own rectangle.
				Rect2d triPointTileRect2d0 = (Rect2d) polygonOutside0.getBoundary().clone(); //範囲 Rect2d

				//内周ポリゴンの外側にある三角ポリゴンのみを作成
				TriPointClipLoop triPointClipLoop = new TriPointClipLoop(polyline.size(), polyline.getX(), polyline.getY(), polyline.getZ(), false, true, DECIMAL_PLACE_MM, nowTriPoint1.length, triPointTileRect2d0);
				for (int j = 0; j < nowTriPoint1.length; j++) {
					triPointClipLoop.addTriPoint(nowTriPoint1[j]);
				}
				ArrayList<TriPoint> triPointArrayList = triPointClipLoop.getTriPointList();

				if (measureCanceled) {
					return;
				}
				// An empty result after any hole abandons this epoch entirely, so neither the
				// outer piece nor the hole pieces are written.
				if (triPointArrayList.isEmpty()) {
					landReport.report(Reportable.WARNING, "[" + currPast + "」で、外周と内周の間にある三角ポリゴンがありません");
					return;
				}

				Object[] objArray = triPointArrayList.toArray();
				TriPoint[] triPoint2 = new TriPoint[objArray.length];
				System.arraycopy(objArray, 0, triPoint2, 0, objArray.length);

				Chk.wrt("TINTxtToDiffTxt1Action::process05 triPoint1 length = " + Fmt.insertComma(nowTriPoint1.length) + " " + currPast);
				Chk.wrt("TINTxtToDiffTxt1Action::process05 triPoint2 length = " + Fmt.insertComma(triPoint2.length) + " " + currPast);

				//次の内周は、まとめたtriPoint2をクリップする
				nowTriPoint1 = triPoint2;
			}

			landReport.report(Reportable.REPORT, currPast + "の外周と内周の間の三角ポリゴンの数=" + Fmt.insertComma(nowTriPoint1.length));
		}

		CheckSegmentTileUtil.createCheckSegmentTile(polygonOutside0);

		//外周
		process06(currPast, this.STRING_OUT_IN_OUT, nowTriPoint1, minZ, 0, saveSurfaceFolder, saveSolidFolder, checkInfo0, checkInfo1);

		//内周
		if (inSize > 0) {
			// Each hole's interior is cut from prevriousTriPoint1, the outer-clipped set before
			// hole removal, keeping the triangles inside hole i. It is written with hole number i
			// + 1; the outer piece uses 0.
			for (int i = 0; i < inSize; i++) {
				Polyline3d polyline = polygonOutside0.createInsidePolyline3d(i);
				Rect2d triPointTileRect2d0 = (Rect2d) polygonOutside0.getBoundary().clone(); //範囲 Rect2d

				TriPointClipLoop triPointClipLoop = new TriPointClipLoop(polyline.size(), polyline.getX(), polyline.getY(), polyline.getZ(), true, true, DECIMAL_PLACE_MM, prevriousTriPoint1.length, triPointTileRect2d0);
				for (int j = 0; j < prevriousTriPoint1.length; j++) {
					triPointClipLoop.addTriPoint(prevriousTriPoint1[j]);
				}
				ArrayList<TriPoint> triPointArrayList = triPointClipLoop.getTriPointList();

				if (measureCanceled) {
					return;
				}
				// Unlike the hole removal above, an empty hole interior only warns, and the
				// remaining holes are still processed.
				if (triPointArrayList.isEmpty()) {
					landReport.report(Reportable.WARNING, "[" + currPast + "」で、" + (i + 1) + "番目の内周の間にある三角ポリゴンがありません");
				} else {
					Object[] objArray = triPointArrayList.toArray();
					TriPoint[] triPoint2 = new TriPoint[objArray.length];
					System.arraycopy(objArray, 0, triPoint2, 0, objArray.length);

					process06(currPast, this.STRING_OUT_IN_IN, triPoint2, minZ, (i + 1), saveSurfaceFolder, saveSolidFolder, checkInfo0, checkInfo1);

				}
			}
		}
	}

	//	---------------------------------------------------------------------------------------------
	//	表面を保存し、下面のZ値をminZにした立体を保存する
	private void process06(String currPast, String outIn, TriPoint[] prevriousTriPoint1, double minZ, int holeNum, File saveSurfaceFolder, File saveSolidFolder, CheckInfo checkInfo0, CheckInfo checkInfo1) {

		// A null folder means this output was not requested in the dialog.
		if (saveSurfaceFolder != null) {
			//表面
			saveTinFile(currPast + "_" + outIn + "_" + this.STRING_SURFACE_SOLID_SURFACE, holeNum, prevriousTriPoint1, saveSurfaceFolder);
			appMediator.showReportLastRow();
			if (measureCanceled) {
				return;
			}
		}

		if (saveSolidFolder != null) {

			//三角ポリゴンの外周境界線
			PolygonOutside[] polygonOutside0 = TriPointTileUtil.createPolygonOutsie(TriPointTileUtil.createTriPointTile(prevriousTriPoint1));
			// The boundary is rebuilt from this triangle set itself, so the ring and hole edges of
			// the clipped mesh are the edges that get walls.
			CheckSegmentTile checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(polygonOutside0);

			//表面の三角ポリゴン
			ArrayList<TriPoint> triPointArrayList = new ArrayList<>(prevriousTriPoint1.length * 3);

			// The top surface goes into the list unchanged. The capacity is an initial guess,
			// since each triangle adds one bottom and up to six wall triangles.
			for (int j = 0; j < prevriousTriPoint1.length; j++) {
				triPointArrayList.add(prevriousTriPoint1[j]);
			}

			new Rect3d().expand(prevriousTriPoint1);
			double z_bottom = minZ;

			// These two arrays are reused for every triangle; their contents are replaced each
			// pass.
			Point3d apexes[] = new Point3d[3];
			Point3d bottom_pointers[] = new Point3d[3];

			for (int i = 0; i < prevriousTriPoint1.length; i++) {
				//表面の頂点
				apexes[0] = prevriousTriPoint1[i].apex0;
				apexes[1] = prevriousTriPoint1[i].apex1;
				apexes[2] = prevriousTriPoint1[i].apex2;

				for (int j = 0; j < 3; j++) {
					// Cloning keeps the z change from altering the surface triangle already in the
					// list.
					bottom_pointers[j] = (Point3d) apexes[j].clone();
					bottom_pointers[j].z = z_bottom; //下面の標高にする
				}

				//三角ポリゴン下面（頂点順を逆にする）
				TriPoint triPoint0 = new TriPoint(bottom_pointers[0], bottom_pointers[2], bottom_pointers[1]);
				// The bottom uses the vertex order 0, 2, 1, so it winds opposite to the top face.
				triPointArrayList.add(triPoint0);

				//辺の両端が外周境界線上にあれば、その辺の側面を2つの三角ポリゴンで作る
				for (int j = 0; j < 3; j++) {
					// jj is the next vertex in cyclic order: 0→1, 1→2, 2→0.
					int jj = j + 1;
					if (jj > 2) {
						jj = 0;
					}

					// When both ends of edge j→jj lie on the boundary, the quad bottom j, bottom
					// jj, top jj, top j becomes a side wall from the base up to the surface.
					if (checkSegmentTile.isOnSegment(apexes[j].x, apexes[j].y)
						&& checkSegmentTile.isOnSegment(apexes[jj].x, apexes[jj].y)) {

						// New points are created so that wall triangles share no Point3d instances
						// with the top or bottom.
						Point3d point3d0 = new Point3d(bottom_pointers[j].x, bottom_pointers[j].y, bottom_pointers[j].z);
						Point3d point3d1 = new Point3d(bottom_pointers[jj].x, bottom_pointers[jj].y, bottom_pointers[jj].z);
						Point3d point3d2 = new Point3d(apexes[jj].x, apexes[jj].y, apexes[jj].z);

						// First half of the wall: bottom j, bottom jj, top jj.
						TriPoint triangleEx0 = new TriPoint(point3d0, point3d1, point3d2);
						triPointArrayList.add(triangleEx0);

						Point3d point3d3 = new Point3d(bottom_pointers[j].x, bottom_pointers[j].y, bottom_pointers[j].z);
						Point3d point3d4 = new Point3d(apexes[jj].x, apexes[jj].y, apexes[jj].z);
						Point3d point3d5 = new Point3d(apexes[j].x, apexes[j].y, apexes[j].z);

						// Second half: bottom j, top jj, top j. The two halves meet along the
						// diagonal from bottom j to top jj.
						TriPoint triangleEx1 = new TriPoint(point3d3, point3d4, point3d5);
						triPointArrayList.add(triangleEx1);
					}
				}
			}

			if (measureCanceled) {
				return;
			}

			// Copies the list into a typed array for saveTinFile.
			Object[] objArray02 = triPointArrayList.toArray();
			TriPoint[] finTriPoint0 = new TriPoint[objArray02.length];
			System.arraycopy(objArray02, 0, finTriPoint0, 0, objArray02.length);

			Chk.wrt("TINTxtToDiffTxt1Action::process06 triPoint " + prevriousTriPoint1.length + " -> " + finTriPoint0.length);

			// Named like the surface file but with the solid label, and saved in the solid folder.
			saveTinFile(currPast + "_" + outIn + "_" + this.STRING_SURFACE_SOLID_SOLID, holeNum, finTriPoint0, saveSolidFolder);
			appMediator.showReportLastRow();

		}
	}

	//	---------------------------------------------------------------------------------------------
	//	ダイアログで指定されたSHPファイルの外周と内周を読み込む
	private PolygonOutside readShpFile(CheckInfo checkInfo0) {

		// A null or empty name falls through to the final warning.
		String shpFileName = tinTxtToDiffTxt1Dialog.getOpenShp();

		if (shpFileName != null && shpFileName.length() != 0) {

			File shpFile = new File(shpFileName);
			if (!shpFile.exists()) {
				landReport.report(Reportable.WARNING, "範囲を指定するポリゴンのシェープファイル「" + shpFile.getAbsolutePath() + "」がありません");
				return null;
			}

			// A null result means the read failed; no extra warning is given here.
			SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
			if (shpData == null) {
				return null;
			}
			if (!shpData.isPolygon()) {
				landReport.report(Reportable.WARNING, "範囲を指定するポリゴンのシェープファイル「" + shpFile.getAbsolutePath() + "」はポリゴンではありません");
				return null;
			}
			// Only null is rejected here. An empty array finds no candidate below and produces the
			// "no record" warning.
			SHPRecord[] recordArray = shpData.getRecordArrayAlive();
			if (recordArray == null) {
				landReport.report(Reportable.WARNING, "範囲を指定するポリゴンのシェープファイル「" + shpFile.getAbsolutePath() + "」にはレコードがありません");
				return null;
			}

			//外周のみか内穴ありか
			boolean isInsidePolygon = tinTxtToDiffTxt1Dialog.isPolygonInnnerHas();

			//指定されたShape１レコード上の外周ポリゴンと内周ポリゴン読み込み
			PolygonOutside polygonOutside0 = null;
			// importId is the 1-based record number used in the checkInfo label.
			int importId = 0;
			// Starting at negative infinity lets the first candidate win even if its area is zero.
			double maxArea = Double.NEGATIVE_INFINITY;
			for (int i = 0; i < recordArray.length; i++) {
				PolygonOutside polygonTileArray[] = recordArray[i].createPolygonOutside();

				// Only records that yield exactly one outer polygon are considered; multi-part
				// records are skipped.
				if (polygonTileArray != null && polygonTileArray.length == 1) {

					// When holes are required, records without holes are skipped. When they are
					// not required, records with holes are still accepted and lose their holes
					// below.
					if (isInsidePolygon && polygonTileArray[0].getInsideSize() <= 0) {
						continue;
					}

					//面積のもっとも大きいものを参照ポリゴンにする
					double area = polygonTileArray[0].getArea();
					// Strict comparison keeps the earlier record on a tie. With areas 50, 80 and
					// 80, record 2 is chosen and importId becomes 2.
					if (area > maxArea) {
						maxArea = area;
						polygonOutside0 = polygonTileArray[0];
						importId = i + 1;
					}
				}
			}

			if (polygonOutside0 == null) {
				if (isInsidePolygon) {
					landReport.report(Reportable.WARNING, "範囲を指定するポリゴンのシェープファイル「" + shpFile.getAbsolutePath() + "」には外周と内周があるレコードがありません");
				} else {
					landReport.report(Reportable.WARNING, "範囲を指定するポリゴンのシェープファイル「" + shpFile.getAbsolutePath() + "」には外周のみのレコードがありません");
				}
				return null;
			}

			// In outer-ring-only mode the holes are dropped, so later steps see none.
			if (!isInsidePolygon) {
				polygonOutside0.deleteInsidePolygon();
			}

			//――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――
			//シェープファイルからの参照外周内周
			if (checkInfo0 != null) {
				// Each ring is added at level 1, with its first point as its position.
				int levelNo = 1;
				Polyline3d polylineBoudary = polygonOutside0.createPolyline3d();
				Point3d point3d = polylineBoudary.getFirstPoint();

				checkInfo0.addInfo(levelNo, "シェープファイルからの外周　レコード番号=" + importId, polylineBoudary, point3d, polylineBoudary);
				//内周
				int inSize = polygonOutside0.getInsideSize();
				// Adds one entry for each inner ring, labelled i/inSize.
				for (int i = 0; i < inSize; i++) {
					polylineBoudary = polygonOutside0.createInsidePolyline3d(i);
					point3d = polylineBoudary.getFirstPoint();
					checkInfo0.addInfo(levelNo, "シェープファイルからの内周 " + (i + 1) + "/" + inSize, polylineBoudary, point3d, polylineBoudary);
				}
			}
			//――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――

			return polygonOutside0;

		} else {
			landReport.report(Reportable.WARNING, "範囲を指定するポリゴンのシェープファイルがありません");
			return null;
		}
	}

	//	---------------------------------------------------------------------------------------------
	//	三角ポリゴンをTINTxtにして保存
	private void saveTinFile(String currPast, int holeNum, TriPoint[] triPoint, File saveFolder) {

		// A null or empty set writes nothing and reports nothing.
		if (triPoint == null || triPoint.length == 0) {
			return;
		}

		// The hole number is formatted by Fmt.fmtZero with width 2 and appended to the label.
		String prefix = currPast + Fmt.fmtZero(holeNum, 2);

		File saveFile = new File(saveFolder, prefix + ".txt");

		// Copied into a list because TINTxtWriter takes a list.
		ArrayList<TriPoint> triPointArrayList = new ArrayList<>(triPoint.length);
		for (int i = 0; i < triPoint.length; i++) {
			triPointArrayList.add(triPoint[i]);
		}

		TINTxtWriter dspWriter0 = new TINTxtWriter(triPointArrayList);
		// Holds the negation of hasLicense, so it is true when no license is set.
		boolean hasLsense = !this.hasLicense;
		// The save is reported only when writeTxtFile returns true.
		if (dspWriter0.writeTxtFile(saveFile.getAbsolutePath(), true, false, landReport, hasLsense)) {
			landReport.reportSave(saveFile, "三角ポリゴン数=" + Fmt.insertComma(triPoint.length));
		}
	}

	//	---------------------------------------------------------------------------------------------
	//	デバグ用：外周と内周の矩形ポリゴンのシェープを作成
	private void saveShapeFileForText() {

		// Builds a test shapefile at a fixed path with one record: a rectangle containing a
		// smaller rectangular hole.
		String sourceShape = "D:\\temp\\範囲指定20160610.shp";

		if (sourceShape == null || sourceShape.length() == 0) {
			return;
		}
		File sourceFile = new File(sourceShape);

		// One numeric attribute field, "ID", of length 1 with no decimals.
		String[] fieldNameArray = { "ID" };
		char[] fieldTypeArray = { 'N' };
		int[] fieldLengthArray = { 1 };
		int[] fieldDecimalArray = { 0 };
		int[] fieldKeyArray = null;
		int[] fieldIndexArray = null;

		SHPData newSHP0 = new SHPData(5, sourceFile.getName(), sourceFile.getAbsolutePath(),
			fieldNameArray, fieldTypeArray, fieldLengthArray, fieldDecimalArray, fieldKeyArray, fieldIndexArray, landReport);
		newSHP0.setEditable();

		// The outer rectangle is closed by repeating its first vertex, giving five points.
		double minX = -32500;
		double maxX = -30800;
		double minY = -157800;
		double maxY = -157200;
		Polyline3d polyline3d0 = new Polyline3d(5);
		polyline3d0.add(minX, minY, 0);
		polyline3d0.add(maxX, minY, 0);
		polyline3d0.add(maxX, maxY, 0);
		polyline3d0.add(minX, maxY, 0);
		polyline3d0.add(minX, minY, 0);

		// The inner rectangle is moved in by a fifth of the width and a third of the height on
		// each side. Example: width 1700 gives 340, so X runs from -32160 to -31140; height 600
		// gives 200, so Y runs from -157600 to -157400.
		double difX = (maxX - minX);
		double difY = (maxY - minY);

		minX = minX + difX / 5;
		minY = minY + difY / 3;
		maxX = maxX - difX / 5;
		maxY = maxY - difY / 3;

		Polyline3d polyline3d1 = new Polyline3d(5);
		polyline3d1.add(minX, minY, 0);
		polyline3d1.add(maxX, minY, 0);
		polyline3d1.add(maxX, maxY, 0);
		polyline3d1.add(minX, maxY, 0);
		polyline3d1.add(minX, minY, 0);

		SHPRecord newRecord = newSHP0.createNewRecord();
		// Sets attribute 0 to 1.
		for (int i = 0; i < 1; i++) {
			newRecord.setAttributeInt(i, 1);
		}
		// Only the outer ring is reversed, so the two rings get opposite vertex orders. In
		// shapefiles, clockwise outer rings and counter-clockwise holes are how holes are told
		// apart.
		polyline3d0.reverse();
		SHPPolyline clipPolyline0 = new SHPPolyline(polyline3d0, true, true, newRecord);
		newRecord.addElement(clipPolyline0);

		SHPPolyline clipPolyline1 = new SHPPolyline(polyline3d1, true, true, newRecord);
		newRecord.addElement(clipPolyline1);

		newSHP0.addRecord(newRecord);

		// The same negated license flag as in saveTinFile, passed to the shapefile writer.
		boolean hasLicense = !this.hasLicense;
		SHPWriteUtil.writeShpPoly(newSHP0.getFullName(), newSHP0, 0, -1, false, landReport, hasLicense);

	}

}
//	---------------------------------------------------------------------------------------------
