/*
 * Builds triangulated height models from the 3D polylines, lines and points in DXF files, filtered
 * by layer, and writes each result as a DXF file, a text file, or both. processDialog collects the
 * options. process00 then runs process01, which checks the output folders, logs the settings and
 * picks one of two paths. The per-file path goes process10, process11, process12. The per-sheet
 * path goes process20, process21, process22: each file name is mapped to a map-sheet rectangle,
 * entities from neighbouring sheets inside a margin are gathered, and the result is clipped back
 * to the sheet. Both paths end in processSaveFile and share the dialog, the report and the
 * inherited cancel flag.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.TINDxfWriter;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetInfo;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * ＤＸＦからのＴＩＮ作成処理（レイヤ指定）
 */
public class DXFCreateTinLayerAction extends WelraTroAction{

	private static final long serialVersionUID = 1L;

	/**
	 * ＤＸＦからのＴＩＮ作成処理
	 */
	private static final String MENU_NAME = "DXFからTIN作成(レイヤ指定)";

	/**
	 * Created on the first processDialog call and reused afterwards. Every later step reads its
	 * options from it, so processDialog must have run and returned true before process00.
	 */
	private DXFCreateTinLayerDialog dxfCreateTinLayerDialog;


	public DXFCreateTinLayerAction(boolean hasLicense,
			AppMediator appMediator) {
		// The menu name doubles as the action label and as the title of the confirmation prompt.
		super(MENU_NAME, hasLicense, appMediator);
	}




	// [オプション指定]
	// ダイアログボックス処理
	@Override
	public boolean processDialog() {
		{
			// These checks only ever set hasLicense to true; this method never sets it back to
			// false. Any one of the application licence or three option checks is enough.
			if (AppOpt.isLicenseOK()){ hasLicense = true; }
			// フリーオプション
			if (OptOpt.option_fukken_co_jp_20161212()){ hasLicense = true; }
		  	if (OptOpt.option_tgt_co_jp_20170501()){ hasLicense = true; }
			if (OptOpt.option_tac_e_co_jp_20241223()){ hasLicense = true; }
		}
		// An unlicensed user is told that only part of the polygons will be saved. Declining
		// cancels the action. Accepting continues, and the flag later becomes the unlicense
		// argument of both writers.
		if (hasLicense != true){
			if (appMediator.showConfirmDialog(MENU_NAME,
	                 "ライセンスが設定されていないので、一部のポリゴンしか保存しません") == false) {
	            return false;
	        }
		}
		LandFrame mainFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog. Later calls only re-initialize it,
		// so its size and position are kept.
		if (dxfCreateTinLayerDialog == null) {
			dxfCreateTinLayerDialog = new DXFCreateTinLayerDialog(MENU_NAME, appMediator);
            dxfCreateTinLayerDialog.initialize();
            dxfCreateTinLayerDialog.pack();
            dxfCreateTinLayerDialog.setLocationToCenter(mainFrame);
		} else {
			dxfCreateTinLayerDialog.initialize();
		}
		dxfCreateTinLayerDialog.setVisible(true);

        // Returns false when the dialog was closed without confirming, so no processing starts.
        if (dxfCreateTinLayerDialog.isOK() == false) {
            return false;
        }
        return true;
	}



	//[処理開始]
	@Override
	public boolean process00(CheckInfo ci, CheckInfo ci2, Rect3d proccessedRect3d) {
		// Always returns true, even when process01 stops early on a missing folder or unreadable
		// input; such problems appear only as report warnings.
		process01(ci, proccessedRect3d);
		return true;
	}


	//[処理]
	private void process01(CheckInfo ci, Rect3d proccessedRect3d) {
		// listupDxfFiles turns the chosen input path into the list of DXF files. A null list ends
		// the run before anything is logged.
		File openDxf = new File(dxfCreateTinLayerDialog.getOpenDxf());
		File[] dxfArray = DXFFileUtil.listupDxfFiles(openDxf, landReport);
		if (dxfArray == null){
			return;
		}
		// An empty output name skips that output: saveDxf stays null, and processSaveFile tests
		// for null. A non-empty name must point to an existing path, or the whole run stops before
		// any DXF is read.
		File saveDxf = null;
		String saveDxfName = dxfCreateTinLayerDialog.getSaveDxf();
		if (saveDxfName != null && saveDxfName.length() > 0){
			saveDxf = new File(dxfCreateTinLayerDialog.getSaveDxf());
			if (saveDxf.exists() == false){
				landReport.report(Reportable.WARNING, "出力DXFファイル保存フォルダ" + saveDxf.getAbsolutePath() + "がありません");
				return;
			}
		}else{
			// Replaced by an empty string so the settings log prints empty brackets instead of
			// "null".
			saveDxfName = "";
		}
		File saveTxt = null;
		String saveTxtName = dxfCreateTinLayerDialog.getSaveTxt();
		if (saveTxtName != null && saveTxtName.length() > 0){
			saveTxt = new File(dxfCreateTinLayerDialog.getSaveTxt());
			if (saveTxt.exists() == false){
				landReport.report(Reportable.WARNING, "出力TXTファイル保存フォルダ" + saveTxt.getAbsolutePath() + "がありません");
				return;
			}
		}else{
			saveTxtName = "";
		}

		//レイヤ指示文字列配列の作成
		String[] layerNameArray = dxfCreateTinLayerDialog.getLayerName();
		// Normalized here for the log; processSaveFile reads and normalizes the suffix again on
		// its own.
		String postString = dxfCreateTinLayerDialog.getPostString();
		if (postString == null){
			postString = "";
		}

		//[記録]
		landReport.report(Reportable.REPORT, "ダイアログでの指定");

		{
			landReport.report(Reportable.REPORT, " 入力DXFフォルダ＝「" + openDxf.getAbsolutePath() + "」");
		}
		//✓ポリライン
		boolean entityPolyline = dxfCreateTinLayerDialog.isEntityPolyline();
		//✓ライン
		boolean entityLine = dxfCreateTinLayerDialog.isEntityLine();
		//✓ポイント
		boolean entityPoint = dxfCreateTinLayerDialog.isEntityPoint();
		// These lines only record the settings; each processing method reads the flags from the
		// dialog again.
		landReport.report(Reportable.REPORT, " エンティティ　ポリライン = " + new Boolean(entityPolyline));
		landReport.report(Reportable.REPORT, " エンティティ　ライン = " + new Boolean(entityLine));
		landReport.report(Reportable.REPORT, " エンティティ　ポイント = " + new Boolean(entityPoint));

		//(●)指定したレイヤを処理する
		boolean entityLayerOnly = dxfCreateTinLayerDialog.isEntityLayerSpecified();
		//( )指定したレイヤを除外して処理する
		boolean entityLayerExclude = dxfCreateTinLayerDialog.isEntityLayerNotSpecified();
		landReport.report(Reportable.REPORT, "下記のレイヤを参照 = " + new Boolean(entityLayerOnly));
		landReport.report(Reportable.REPORT, "下記のレイヤ以外を参照 = " + new Boolean(entityLayerExclude));
		for (int i = 0; i < layerNameArray.length; ++i){
			landReport.report(Reportable.REPORT, " 参照レイヤ名＝「" + layerNameArray[i] + "」");
		}
		//[処理オプション]
		boolean flatRidge = dxfCreateTinLayerDialog.isFlatRidge();
		boolean flatApprox = dxfCreateTinLayerDialog.isFlatApprox();
		landReport.report(Reportable.REPORT, " 水平な三角形を少なくする(尾根と谷)=" + flatRidge);
		landReport.report(Reportable.REPORT, " 水平な三角形を少なくする(内挿外挿)=" + flatApprox);

		//⭐[最大長指定]
		boolean maxSideLength = dxfCreateTinLayerDialog.isMaxSideLength();
		landReport.report(Reportable.REPORT, " 三角形の辺の最大長を指定する = " + maxSideLength);
		if (maxSideLength == true){
			landReport.report(Reportable.REPORT, " 三角形の辺の最大長 = " + dxfCreateTinLayerDialog.getMaxSideLength());
		}

		landReport.report(Reportable.REPORT, " 出力DXFファイルへ付加する文字列＝「" + postString + "」");

		landReport.report(Reportable.REPORT, " 出力DXFフォルダ＝「 " + saveDxfName + "」");
		landReport.report(Reportable.REPORT, " 出力TXTフォルダ＝「 " + saveTxtName + "」");

		//ＤＸＦ単位または図郭単位のループで処理する
		if (dxfCreateTinLayerDialog.isProcessTypeEach()){
			process10(dxfArray, layerNameArray, saveDxf, saveTxt, ci, proccessedRect3d);
		} else if (dxfCreateTinLayerDialog.isProcessTypeSheet()){
			process20(dxfArray, layerNameArray, saveDxf, saveTxt, ci, proccessedRect3d);
		} else {
			ErrorLog.println("DXFCreateTinLayerAction::process01 unknown process");
		}
	}



	//=============================================================================
	//ＤＸＦファイル単位の処理
	// ---------------------------------------------------------------------
	private void process10(File[] dxfArray, String[] layerNameArray,
			File saveDxf, File saveTxt,
			CheckInfo ci, Rect3d proccessedRect3d) {
		//[計測用]
		measureCountAll = dxfArray.length;

		for (int i = 0; i < dxfArray.length; ++i){
			//----------------------------------------
			//[<計測用>進捗表示]
			measureCountCurrent = i;
			// Progress text for the inherited progress display; for i = 2 of 10 files it reads "3
			// / 10 " followed by the file name.
			measureString0 = (i + 1) + " / " + dxfArray.length + " " + dxfArray[i].getName();
			//----------------------------------------
			process11(dxfArray[i], layerNameArray, saveDxf, saveTxt, ci, proccessedRect3d);

			//<チェック>計測を打ち切ったならば、反復処理を打ち切る。
			if (measureCanceled){
				// Cancellation is checked only after a file has finished, or after it has returned
				// early through its own checks.
				break;
			}
			appMediator.showReportLastRow();
		}
	}


	// ---------------------------------------------------------------------
	//ＤＸＦファイルの読込
	private void process11(File fileOpenDxf, String[] layerNameArray,
			File saveDxf, File saveTxt,
			CheckInfo ci, Rect3d proccessedRect3d) {
		//[記録]
		landReport.report(Reportable.SEPARATOR, "");
		landReport.report(Reportable.REPORT, fileOpenDxf.getAbsolutePath());

		//[DXF読込]
        DXFData dxf = DXFReadUtil.readDxfFileWithoutDisplay(fileOpenDxf, appMediator);
        //[読み込み確認]
        if (dxf == null){
        	// An unreadable file is skipped, and the loop moves on to the next one.
        	return;
        }
		// ------------------------------------------------------------
		// ３次元のＴＩＮを作成する
		// ------------------------------------------------------------
		process12(fileOpenDxf, dxf, layerNameArray, saveDxf, saveTxt, ci, proccessedRect3d);
	}


	private void process12(File fileOpenDxf, DXFData dxf, String[] layerNameArray,
			File saveDxf, File saveTxt,
			CheckInfo ci, Rect3d proccessedRect3d) {
		//Polyline3dArrayまたはPoint3dArrayの作成
		ArrayList<Polyline3d> list = new ArrayList<Polyline3d>(10000);
		// Capacities are only initial sizes; the lists grow as needed.
		ArrayList<Point3d> pointList = new ArrayList<Point3d>(10000);
		// Passed to every entity getter together with the layer names. True keeps only the named
		// layers; false is the mode that excludes them.
		boolean entityLayerOnly = dxfCreateTinLayerDialog.isEntityLayerSpecified();
		{
			//[ポリライン処理]
			boolean entityPolyline = dxfCreateTinLayerDialog.isEntityPolyline();
			if (entityPolyline){
				DXFPolyline[] dxfPolyline = dxf.getPolylineArray(layerNameArray, entityLayerOnly);
				Chk.wrt("DXFCreateTinLayerAction::process12 dxfPolyline " + dxfPolyline);
				if (dxfPolyline != null){
					for(int i = 0; i < dxfPolyline.length; ++i){
						Polyline3d polyline3d = dxfPolyline[i].createPolyline3d();
						// 3次元をもっていないものは無視する
						if (polyline3d.isUndefElevation() == false){
							list.add(polyline3d);
						}
					}
				}
			}

			//[ライン処理]
			boolean entityLine = dxfCreateTinLayerDialog.isEntityLine();
			if (entityLine){
				DXFLine[] dxfLine = dxf.getLineArray(layerNameArray, entityLayerOnly);
				Chk.wrt("DXFCreateTinLayerAction::process12 dxfLine " + dxfLine);
				if (dxfLine != null){
					for(int i = 0; i < dxfLine.length; ++i){
						Polyline3d polyline3d = dxfLine[i].createPolyline3d();
						// 3次元をもっていないものは無視する
						if (polyline3d.isUndefElevation() == false){
							list.add(polyline3d);
						}
					}
				}
			}


			//[ポイント処理]
			boolean entityPoint = dxfCreateTinLayerDialog.isEntityPoint();
			if (entityPoint){
				DXFPoint[] dxfPoint = dxf.getPointArray(layerNameArray, entityLayerOnly);
				Chk.wrt("DXFCreateTinLayerAction::process12 dxfPoint " + dxfPoint);
				if (dxfPoint != null){
					for(int i = 0; i < dxfPoint.length; ++i){
						Point3d point3d = dxfPoint[i].createPoint3d();
						// 高さが-999以下のもの（3次元をもっていないもの）は無視する
						if (point3d.z > -999.0){
							pointList.add(point3d);
						}
					}
				}
			}
		}

		//無視する
		if (list.isEmpty() && pointList.isEmpty()){
			landReport.report(Reportable.WARNING, dxf.getFullName() + "には指定されたレイヤに3次元のエンティティがありません");
			return;
		}

		Polyline3d[] polyPolyArray = Polyline3dUtil.systemArraycopy(list);
		Point3d[] pointArray = Point3dUtil.systemArraycopy(pointList);

		//矩形フレームの拡大
		proccessedRect3d.expand(polyPolyArray);
		proccessedRect3d.expand(pointArray);

		// ------------------------------------------------
		// ３次元のＴＩＮを作成する
		// ------------------------------------------------
		boolean flatRidge = dxfCreateTinLayerDialog.isFlatRidge();
		boolean flatApprox = dxfCreateTinLayerDialog.isFlatApprox();
		//TIN作成
		TriPointTile triPointTile = TINUtil.createTriPointTile(polyPolyArray, pointArray, flatRidge, flatApprox, null);
		if(triPointTile == null){
			landReport.report(Reportable.WARNING, dxf.getFullName() + "についてTINが作成できません");
			return;
		}
		Chk.wrt("DXFCreateTinLayerAction::process12 tri count = " + triPointTile.size());

		//⭐[最大長指定]
		boolean maxSideLength = dxfCreateTinLayerDialog.isMaxSideLength();
		if (maxSideLength == true){
			double value = dxfCreateTinLayerDialog.getMaxSideLength();
			// A non-positive length turns filtering off even when the option is ticked. The counts
			// before and after are compared, so 1,200 -> 1,150 is reported as a removal, and equal
			// counts are reported as none removed.
			if (value > 0){
				int totalCount = triPointTile.size();
				triPointTile = TriPointTileUtil.removeLongEdgeTriangle(triPointTile, value);
				// Null means every triangle had an over-long edge, so nothing is written for this
				// file.
				if (triPointTile == null){
					landReport.report(Reportable.WARNING, dxf.getFullName() + "について、辺が長い三角ポリゴンを削除した結果、図郭内の三角ポリゴンが残りません");
					return;
				}
				int maskCount = triPointTile.size();
				if (maskCount < totalCount){
					landReport.report(Reportable.REPORT, dxf.getFullName()
						+ " 長い辺の三角ポリゴンを削除 " + Fmt.insertComma(totalCount) + " -> " + Fmt.insertComma(maskCount));
				}else{
					landReport.report(Reportable.REPORT, dxf.getFullName()
						+ " 長い辺の三角ポリゴンを削除　-> 削除したポリゴンはありません");
				}
			}
		}

		// Checked just before writing, so a cancelled run leaves no output for the file in
		// progress.
		if (measureCanceled){
			return;
		}
		//[出力ファイル保存]
		this.processSaveFile(fileOpenDxf, triPointTile, saveDxf, saveTxt, ci);
	}


	//=============================================================================
	//図郭の処理
	// ---------------------------------------------------------------------
	//** 図郭単位のループで処理する
	private void process20(File[] dxfArray, String[] layerNameArray,
			File saveDxf, File saveTxt,
			CheckInfo ci, Rect3d proccessedRect3d
			) {
		//[<配列それぞれが入力ファイルの必要情報をもつ>DataSetの作成]
		DataSet[] dataSetArray = createDataSet(dxfArray, proccessedRect3d);
		// createDataSet returns null as soon as one file name cannot be mapped to a sheet, which
		// aborts the whole sheet run.
		if (dataSetArray == null){
			return;
		}
		//[計測用]
		measureCountAll = dataSetArray.length;

		//[現在の処理番号を変化させる]
		for(int i = 0; i < dataSetArray.length; ++i){
			//----------------------------------------
			//[<計測用>進捗表示]
			measureString0 = (i + 1) + " / " + dataSetArray.length + " " + dataSetArray[i].fileOpenDxf.getName();
			measureCountCurrent = i;
			// Receives the whole array and the index because neighbouring sheets contribute
			// entities to the current one.
			process21(dataSetArray, i, layerNameArray, saveDxf, saveTxt, ci, proccessedRect3d);

			// In this loop the report refresh runs before the cancel check, so it also happens for
			// the last file processed.
			appMediator.showReportLastRow();

			//<チェック>計測を打ち切ったならば、反復処理を打ち切る。
			if (measureCanceled){
				break;
			}
		}
	}


	// ---------------------------------------------------------------------
	//** 指定した番号の図郭のＴＩＮを作成する
	//今回の作成図郭と他図郭の地物を集めるループ
	private void process21(DataSet[] dataSetArray, int currentIndex,
			String[] layerNameArray,
			File saveDxf, File saveTxt,
			CheckInfo ci, Rect3d proccessedRect3d
			) {
    	// 作成図郭を拡大長だけ広げた範囲
		double expandLength = dxfCreateTinLayerDialog.getExpandLength();
		// Sheet rectangle grown by the margin on every side. For example, a sheet spanning 0 to
		// 1000 with a margin of 50 becomes -50 to 1050 on both axes.
		Rect2d expandRect2d = new Rect2d(
			dataSetArray[currentIndex].rect2dSheet.minX - expandLength,
			dataSetArray[currentIndex].rect2dSheet.minY - expandLength,
			dataSetArray[currentIndex].rect2dSheet.maxX + expandLength,
			dataSetArray[currentIndex].rect2dSheet.maxY + expandLength
			);
		//今回の作成図郭のエンティティ数
		int countCurrent = 0;

		//Polyline3dArrayまたはPoint3dArrayの作成
		ArrayList<Polyline3d> polyline3dList = new ArrayList<Polyline3d>(1000000);
		ArrayList<Point3d> pointList = new ArrayList<Point3d>(10000);

		//XY矩形(Rangeの取得)
		Rect2d rect2d = new Rect2d();

		boolean entityPolyline = dxfCreateTinLayerDialog.isEntityPolyline();
		boolean entityLine = dxfCreateTinLayerDialog.isEntityLine();
		boolean entityPoint = dxfCreateTinLayerDialog.isEntityPoint();

		//=============================================================================
		//●拡大範囲と交差する図郭から線形を取得するループ
		boolean entityLayerOnly = dxfCreateTinLayerDialog.isEntityLayerSpecified();
		// Every file whose sheet meets the expanded area is read from disk again, so a file is
		// read once for each current sheet it borders, as well as once for its own sheet.
		for (int keyIndex = 0; keyIndex < dataSetArray.length; ++keyIndex){
			//-------------------------------------------------------------------------
			if (dataSetArray[keyIndex].rect2dSheet.isIntersect(expandRect2d)){
				DXFData dxf = DXFReadUtil.readDxfFileWithoutDisplay(dataSetArray[keyIndex].fileOpenDxf, appMediator);
		        //[読み込み確認]
		        if (dxf == null){
		        	continue;
		        }
		        //[ポリライン処理]
		        //ポリライン・ライン
		        if (entityPolyline || entityLine){
					Polyline3d[] polyline3dArray = DXFDataUtil.getPolylineAndLine(dxf,
							layerNameArray, entityPolyline, entityLine, entityLayerOnly);
					if (polyline3dArray != null){
						// Counts only what the current sheet's own file returned, before the range
						// test. It is later used to skip sheets with no entities of their own.
						if (keyIndex == currentIndex){
							countCurrent += polyline3dArray.length;
						}
						for(int j = 0; j < polyline3dArray.length; ++j){
							//[XY範囲の取得]
							polyline3dArray[j].getRectangle(rect2d);
							//該当するデータ(交差・含有)
							if (rect2d.isIntersect(expandRect2d)){
								//*処理する線形を配列に追加する
								polyline3dList.add(polyline3dArray[j]);
							}
						}
					}
		        }
				//[ポイント処理]
				if (entityPoint){
					DXFPoint[] dxfPoint = dxf.getPointArray(layerNameArray, entityLayerOnly);
					Chk.wrt("DXFCreateTinLayerAction::process21 dxfPoint " + dxfPoint);
					if (dxfPoint != null){
						if (keyIndex == currentIndex){
							countCurrent += dxfPoint.length;
						}
						for(int j = 0; j < dxfPoint.length; ++j){
							Point3d point3d = dxfPoint[j].createPoint3d();
							// 3次元をもっていないものは無視する
							if (point3d.z > -999.0){
								//ＸＹのみで判定し、Ｚはそのまま使う
								//該当するデータ(含有)
								if (expandRect2d.isInsideOn(point3d.x, point3d.y)){
									pointList.add(point3d);
								}
							}
						}
					}
				}
				// Checked after each neighbouring file, so cancelling stops the gathering without
				// triangulating.
				if (measureCanceled){
					return;
				}
			}
		}
		// A sheet with no entities of its own is skipped, even if its neighbours supplied data, so
		// no sheet is built purely from the margin.
		if (countCurrent == 0){
			Chk.wrt("DXFCreateTinLayerAction::process21 countCurrent is zero");
			landReport.report(Reportable.WARNING,
				dataSetArray[currentIndex].fileOpenDxf.getName() + "には指定されたレイヤのポリライン・ラインがありません");
			return;
		}
		//無視する
		if (polyline3dList.isEmpty() && pointList.isEmpty()){
			landReport.report(Reportable.WARNING,
				dataSetArray[currentIndex].fileOpenDxf.getName() + "には指定されたレイヤのポリライン・ライン・ポイントがありません");
			return;
		}

		Polyline3d[] polyPolyArray = Polyline3dUtil.systemArraycopy(polyline3dList);

		Point3d[] pointArray = Point3dUtil.systemArraycopy(pointList);

		//矩形フレームの拡大
		proccessedRect3d.expand(polyPolyArray, true);
	    proccessedRect3d.expand(pointArray);

		// ------------------------------------------------
		// ３次元のＴＩＮを作成する
		// ------------------------------------------------
		process22(dataSetArray[currentIndex], polyPolyArray, pointArray,
				saveDxf, saveTxt, ci);
	}


	private void process22(DataSet dataSet, Polyline3d[] polyPolyArray, Point3d[] pointArray,
			File saveDxf, File saveTxt,
			CheckInfo ci) {
		boolean flatRidge = dxfCreateTinLayerDialog.isFlatRidge();
		boolean flatApprox = dxfCreateTinLayerDialog.isFlatApprox();
		//TIN作成
		TriPointTile triPointTile = TINUtil.createTriPointTile(polyPolyArray, pointArray, flatRidge, flatApprox, null);
		if(triPointTile == null){
			landReport.report(Reportable.WARNING, dataSet.fileOpenDxf.getName() + "についてTINが作成できません");
			return;
		}

		//図郭でクリッピングする
		if (measureCanceled){
			return;
		}
		RoundNumber roundNumber = new RoundNumber(3, 3, 3);
		TriPoint[] triPointArray
			= TINUtil.getClippedTriPoint(triPointTile, dataSet.rect2dSheet.minX, dataSet.rect2dSheet.minY, dataSet.rect2dSheet.maxX, dataSet.rect2dSheet.maxY, roundNumber);
		if(triPointArray == null){
			landReport.report(Reportable.WARNING,
				dataSet.fileOpenDxf.getName() + "について、図郭内の三角ポリゴンはありません");
			return;
		}
		if (measureCanceled){
			return;
		}

		// Rebuilds the tile from the clipped triangles, so the edge filter and the writers see
		// only triangles inside the sheet.
		triPointTile = TriPointTileUtil.createTriPointTile(triPointArray);

		//⭐[最大長指定]
		boolean maxSideLength = dxfCreateTinLayerDialog.isMaxSideLength();
		if (maxSideLength == true){
			double value = dxfCreateTinLayerDialog.getMaxSideLength();
			// Same filtering as the per-file path, except that the before and after counts refer
			// to the clipped triangles.
			if (value > 0){
				int totalCount = triPointTile.size();
				triPointTile = TriPointTileUtil.removeLongEdgeTriangle(triPointTile, value);
				if (triPointTile == null){
					landReport.report(Reportable.WARNING,
						dataSet.fileOpenDxf.getName() + "について、辺が長い三角ポリゴンを削除した結果、図郭内の三角ポリゴンが残りません");
					return;
				}
				int maskCount = triPointTile.size();
				if (maskCount < totalCount){
					landReport.report(Reportable.REPORT,
						dataSet.fileOpenDxf.getName()
						+ " 長い辺の三角ポリゴンを削除 " + Fmt.insertComma(totalCount) + " -> " + Fmt.insertComma(maskCount));
				}else{
					landReport.report(Reportable.REPORT,
						dataSet.fileOpenDxf.getName()
						+ " 長い辺の三角ポリゴンを削除　-> 削除したポリゴンはありません");
				}
			}
		}

		if (measureCanceled){
			return;
		}
		//[出力ファイル保存]
		this.processSaveFile(dataSet.fileOpenDxf, triPointTile, saveDxf, saveTxt, ci);
	}



	//=============================================================================
	//共用処理
	// ---------------------------------------------------------------------
	private void processSaveFile(File fileOpenDxf, TriPointTile triPointTile,
			File saveDxf, File saveTxt,
			CheckInfo ci) {
		// The output name is the body name plus the suffix. If the body name is "A01" and the
		// suffix is "_tin", the files are "A01_tin.dxf" and "A01_tin.txt" in their respective
		// folders.
		String name = StringUtil.getBodyName(fileOpenDxf.getName());
		String postString = dxfCreateTinLayerDialog.getPostString();
		if (postString == null){
			postString = "";
		}
		// Counted once and used in both save log lines.
		int size = triPointTile.size();

		//[DXF保存]
		if (saveDxf != null){
			File file = new File(saveDxf, name + postString + ".dxf");
			TINDxfWriter tinDxfWriter = new TINDxfWriter(triPointTile.size());
			// Pushes every triangle into the writer, which was sized in advance to the triangle
			// count.
			triPointTile.sendTriPointToProcessable(tinDxfWriter);
			double[] nodataAndDivideAndRoundPlaces = null;
			boolean unlicense = (hasLicense == false);
			// A save log entry is written only when the writer reports success.
			if (tinDxfWriter.writeDxfFile(file.getAbsolutePath(),
					1, true,
					nodataAndDivideAndRoundPlaces, landReport, unlicense)){
				//[ログ記録]
	            landReport.reportSave(file, "三角ポリゴン数=" + Fmt.insertComma(size));
			}
		}

		//[TXT保存]
		if (saveTxt != null){
			File file = new File(saveTxt, name + postString + ".txt");
    		ArrayList<TriPoint> triPointList = new ArrayList<TriPoint>(size);
    		// Collects the tile's triangles into the list that the text writer takes.
    		triPointTile.referTriPoint(triPointList);

			TINTxtWriter tinTxtWriter = new TINTxtWriter(triPointList);
			boolean unlicense = (hasLicense == false);
			if (tinTxtWriter.writeTxtFile(file.getAbsolutePath(), true, false, landReport, unlicense)){
				//[ログ記録]
				landReport.reportSave(file, "三角ポリゴン数=" + Fmt.insertComma(size));
			}
		}
	}





    //=============================================================================
    private class DataSet implements Comparable{
    	/**
    	 * Input DXF file for one sheet; its name also names the outputs.
    	 */
    	File fileOpenDxf;
    	/**
    	 * Sheet rectangle derived from the file name; used both for neighbour selection and for
    	 * clipping.
    	 */
    	Rect2d rect2dSheet;

    	//コンストラクタ
    	DataSet(File fileOpenDxf, Rect2d rect2dSheet){
    		this.fileOpenDxf = fileOpenDxf;
    		this.rect2dSheet = rect2dSheet;
    	}
		@Override
		public int compareTo(Object o) {
			DataSet p = (DataSet)o;
			// Orders by file name, ignoring case; for example "a02.dxf" sorts before "B01.dxf".
			return fileOpenDxf.getName().compareToIgnoreCase(p.fileOpenDxf.getName());
		}

    }


    //=============================================================================
    private static final int DECIMAL_PLACE_3 = 3;
	/**
	 * DXFファイル名から図郭を特定し、図郭単位のデータセットを作成する。
	 * @param dxfArray ＤＸＦの一覧
	 * @param rect3d 作成範囲（図郭範囲で拡大する）
	 * @return データセットの一覧。図郭が特定できないファイルがあれば null
	 */
	private DataSet[] createDataSet(File[] dxfArray, Rect3d rect3d) {
		// The map level selects how SheetInfo interprets file names as sheet identifiers.
		int mapLevel = dxfCreateTinLayerDialog.getMapLevel();
		DataSet[] dataSetArray = new DataSet[dxfArray.length];
		//☆DXFファイル名称から、図郭名を取得
		for(int i = 0; i < dxfArray.length; ++i){
			String name = StringUtil.getBodyName(dxfArray[i].getName());
			// One file whose name maps to no sheet aborts the whole set, with a warning naming
			// that file.
			SheetInfo si = SheetInfo.createSheetInfo0(name, mapLevel);
			if (si == null){
				landReport.report(Reportable.WARNING,
					"ファイル名「" + dxfArray[i].getName() + "」から図郭が特定できません");
	            return null;

			}
			Rect2d rect2d = si.getSheetRect();
			dataSetArray[i] = new DataSet(dxfArray[i], rect2d);
			// The processed rectangle is grown by each full sheet rectangle, so it covers whole
			// sheets even where they hold no entities.
			rect3d.expand(rect2d);
		}
		return dataSetArray;
	}


}
