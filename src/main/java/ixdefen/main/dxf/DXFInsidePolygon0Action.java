/*
 * Splits the entities of a folder of DXF files into the parts inside and outside range polygons
 * read from a second folder of DXF or SHP files, writing one pair of DXF files per range file.
 * processDialog or processDialogForBatch must run first, because every step from process02 onward
 * reads its settings from the dialog they create. process00 then passes through process01 and
 * process02 (license warning and setting log) to process03, which validates the folders and calls
 * process04 once per range file. process04 merges that file's polygons into a PolygonChecker and
 * runs process05 over every input DXF, which routes each polyline and text into the "inside" or
 * "outside" DXFData before both are saved. The inherited hasLicense flag decides whether output is
 * written in simple form.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFEntity;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.dxf.DXFTuple;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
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
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * DXFのエンティティをポリゴン内外に分ける
 */
public class DXFInsidePolygon0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "DXFのエンティティをポリゴン内外に分ける";
	/**
	 * Created lazily on the first dialog call and then reused, so its position and settings
	 * persist between runs.
	 */
	private DXFInsidePolygon0Dialog dxfInsidePolygon0Dialog;

	//--------------------------------------------------------------------------
	/**
	 * コンストラクタ
	 */
	public DXFInsidePolygon0Action(boolean isBatch, AppMediator appMediator) {
		super(MENU_NAME, isBatch, appMediator);
	}

	//--------------------------------------------------------------------------
	/**
	 * ライセンスチェック
	 */
	private void processCheckLicense() {
		// Either check is enough to grant the license; this method only ever sets hasLicense to
		// true, never back to false.
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	//--------------------------------------------------------------------------
	/**
	 * ダイアログを処理する
	 * @return OK状態ならtrue
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			// Without a license the user may still continue; the outputs are then written with
			// isSimple = true in process04, matching the warning that only part of the data is
			// saved.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}

		String classname = Util.getClassName();
		LandFrame frame = appMediator.getLandFrame();
		// Only the first call builds, packs and centers the dialog; later calls just reinitialize
		// it, so it keeps wherever the user last placed it.
		if (dxfInsidePolygon0Dialog == null) {
			dxfInsidePolygon0Dialog = new DXFInsidePolygon0Dialog(MENU_NAME, classname, null, appMediator);
			dxfInsidePolygon0Dialog.initialize();
			dxfInsidePolygon0Dialog.pack();
			dxfInsidePolygon0Dialog.setLocationToCenter(frame);
		} else {
			dxfInsidePolygon0Dialog.initialize();
		}
		dxfInsidePolygon0Dialog.setVisible(true); // 閉じた後にOK状態をチェック
		if (!dxfInsidePolygon0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	//--------------------------------------------------------------------------
	/**
	 * ダイアログを開き、バッチ処理する
	 * @param file
	 * @param report
	 */
	public void processDialogForBatch(File file, Reportable report) {
		// In batch mode there is no confirmation and the dialog is never shown; a missing license
		// is only reported later, as a warning in process01.
		processCheckLicense();

		String classname = Util.getClassName();
		LandFrame frame = appMediator.getLandFrame();
		if (dxfInsidePolygon0Dialog == null) {
			dxfInsidePolygon0Dialog = new DXFInsidePolygon0Dialog(MENU_NAME, classname, file, appMediator);
			dxfInsidePolygon0Dialog.initialize();
			dxfInsidePolygon0Dialog.pack();
			dxfInsidePolygon0Dialog.setLocationToCenter(frame);
		} else {
			// On reuse the batch file is handed over through updateIni before initialize, as the
			// constructor argument does on first creation.
			dxfInsidePolygon0Dialog.updateIni(true, file);
			dxfInsidePolygon0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo02, CheckInfo checkInfo03, Rect3d boundingRect) {
		// Reports success even when process03 stops early on a missing folder or file, since those
		// problems are only written to the report.
		process01(checkInfo02, checkInfo03, boundingRect);
		return true;
	}

	//--------------------------------------------------------------------------
	/**
	 * 処理1(メニュー)
	 * @param checkInfo02
	 * @param checkInfo03
	 * @param boundingRect
	 */
	private void process01(CheckInfo checkInfo02, CheckInfo checkInfo03, Rect3d boundingRect) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING,
					menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfo02, checkInfo03, boundingRect);
	}

	//--------------------------------------------------------------------------
	/**
	 * 処理2(メニュー)
	 * @param checkInfo02
	 * @param checkInfo03
	 * @param boundingRect
	 */
	private void process02(CheckInfo checkInfo02, CheckInfo checkInfo03, Rect3d boundingRect) {
		// These values are only logged here; processPolyline reads them again from the dialog for
		// every polyline that crosses a polygon edge.
		boolean deviedByPolygon = dxfInsidePolygon0Dialog.isProcessInsideDivide();
		boolean inCase = dxfInsidePolygon0Dialog.isProcessInsideCaseWhole();
		boolean outCase = dxfInsidePolygon0Dialog.isProcessInsideCasePart();
		landReport.report(Reportable.REPORT,
				"範囲指定のポリゴンの線で分割する = " + deviedByPolygon);
		landReport.report(Reportable.REPORT,
				"範囲指定のポリゴンの中に完全に入っている場合のみ、内側とする = " + inCase);
		landReport.report(Reportable.REPORT,
				"範囲指定のポリゴンの中に一部に入っている場合、内側とする = " + outCase);

		// Logged only; process04 reads it again when it sets the precision of both outputs.
		int decimals = dxfInsidePolygon0Dialog.getDecimalPlace();
		landReport.report(Reportable.REPORT,
				"保存するDXFの座標の小数点以下桁数 = " + decimals);

		process03(checkInfo02, checkInfo03, boundingRect);
	}

	//--------------------------------------------------------------------------
	/**
	 * 処理3(メニュー)
	 * @param checkInfo02
	 * @param checkInfo03
	 * @param boundingRect
	 */
	public void process03(CheckInfo checkInfo02, CheckInfo checkInfo03, Rect3d boundingRect) {

		//************************************************
		// 矩形
		//************************************************
		// 対象の入力DXFファイル群
		// 入力フォルダ
		String inFolder1 = dxfInsidePolygon0Dialog.getOpenDxf();
		// Each validation below writes a warning and returns before any file is read or written.
		if (inFolder1 == null || inFolder1.length() == 0) {
			landReport.report(Reportable.WARNING,
					"対象の入力フォルダが指定されていません");
			return;
		}
		File inFolder1File = new File(inFolder1); // 入力フォルダ
		if (!inFolder1File.exists()) {
			landReport.report(Reportable.WARNING,
					inFolder1 + " 対象の入力フォルダがありません");
			return;
		}
		if (!inFolder1File.isDirectory()) {
			landReport.report(Reportable.WARNING,
					inFolder1 + "　はフォルダではありません");
			return;
		}
		File[] inFile1 = DXFFileUtil.listupDxfFiles(inFolder1File, landReport);
		if (inFile1 == null || inFile1.length == 0) {
			landReport.report(Reportable.WARNING,
					inFolder1 + "　フォルダにDXFファイルがありません");
			return;
		}
		landReport.report(Reportable.REPORT,
				"対象の入力フォルダ " + inFolder1File.getAbsolutePath());

		//************************************************
		// 範囲指定
		//************************************************
		// 範囲指定の入力フォルダ
		String inFolder2 = dxfInsidePolygon0Dialog.getOpenAny();
		if (inFolder2 == null || inFolder2.length() == 0) {
			landReport.report(Reportable.WARNING,
					"参照の入力入力フォルダが指定されていません");
			return;
		}
		File inFolder2File = new File(inFolder2);
		if (!inFolder2File.exists()) {
			landReport.report(Reportable.WARNING,
					inFolder2 + " 範囲指定の入力フォルダがありません");
			return;
		}
		if (!inFolder2File.isDirectory()) {
			landReport.report(Reportable.WARNING,
					inFolder2 + "　はフォルダではありません");
			return;
		}

		// DXFまたはSHPファイル
		File[] inFile2;
		// The dialog selects whether the range files are DXF or SHP; if neither option is set,
		// nothing is processed and only the error log records it.
		if (dxfInsidePolygon0Dialog.isOpenAnyDxf()) {
			inFile2 = DXFFileUtil.listupDxfFiles(inFolder2File, landReport);
			if (inFile2 == null || inFile2.length == 0) {
				landReport.report(Reportable.WARNING,
						inFolder2 + "　フォルダにDXFファイルがありません");
				return;
			}
		} else if (dxfInsidePolygon0Dialog.isOpenAnyShp()) {
			inFile2 = SHPUtil.listupShpFiles(inFolder2File, landReport);
			if (inFile2 == null || inFile2.length == 0) {
				landReport.report(Reportable.WARNING,
						inFolder2 + "　フォルダにDXFファイルがありません");
				return;
			}
		} else {
			ErrorLog.println("DXFInsidePolygon0Action::process03 unknown fileOpenAny");
			return;
		}
		landReport.report(Reportable.REPORT,
				"範囲指定の入力フォルダ " + inFolder2File.getAbsolutePath());

		//************************************************
		// DXF出力
		//************************************************
		// フォルダ
		String outFolder = dxfInsidePolygon0Dialog.getSaveDxf();
		// Only existence is checked for the output folder, unlike the input folders, which are
		// also checked for being directories.
		File outFolderFile = new File(outFolder);
		if (!outFolderFile.exists()) {
			landReport.report(Reportable.WARNING,
					outFolderFile.getAbsolutePath() + " DXF出力フォルダがありません");
			return;
		}

		// 処理1: 範囲指定
		for (int i = 0; i < inFile2.length; i++) {
			process04(i, inFile1, inFile2[i], outFolderFile, checkInfo02, checkInfo03);
		} // for end
	}

	//--------------------------------------------------------------------------
	/**
	 * 個別分析ファイル
	 * 
	 * 範囲指定(input)
	 * エンティティ(input)
	 * 内外(output)
	 * 
	 * @param inIndex 範囲指定ファイル番号
	 * @param inFile1 エンティティ
	 * @param input 範囲指定ファイル
	 * @param outFolderFile 出力フォルダ
	 * @param checkInfo02 範囲指定をライン表示するとき
	 * @param checkInfo03 範囲指定の表示位置
	 */
	private void process04(int inIndex,
			File[] inFile1, File input, File outFolderFile,
			CheckInfo checkInfo02, CheckInfo checkInfo03) {
		Chk.wrt("DXFInsidePolygon0Action::process04 fileOpenAny　= " + input.getAbsolutePath());

		LandFrame landFrame = appMediator.getLandFrame();
		// Reads the range polygons from a DXF or SHP file; a null result skips this range file
		// with a warning.
		PolygonOutside[] polygonOutside0 = DifferentExtensions.createPolygonOutside(
				input, 0,
				checkInfo02, landReport, landFrame);
		if (polygonOutside0 == null) {
			landReport.report(Reportable.WARNING,
					input.getAbsolutePath() + " 範囲指定のポリゴンがありません");
			return;
		}
		Chk.wrt("DXFInsidePolygon0Action::process04 polygonOutside0.length = " + polygonOutside0.length);
		landReport.report(Reportable.REPORT,
				"範囲指定のポリゴンの数（結合前） = " + polygonOutside0.length);

		Polyline3d[] polyline3d0 = PolygonOutsideUtil.getPolyline3dAll(polygonOutside0);
		// The flattened polylines are combined; the two counts are reported as before (結合前) and
		// after (結合後) combining.
		Polyline3d[] polyline3d1 = Area2Util.getAdd(polyline3d0);
		Chk.wrt("DXFInsidePolygon0Action::process04 polyline3d1.length = " + polyline3d1.length);
		for (int i4 = 0; i4 < polyline3d1.length; i4++) {
			// Each combined polygon is registered as a clone in checkInfo03, numbered from 1 and
			// labelled at its first point.
			Polyline3d polyline3d = (Polyline3d)polyline3d1[i4].clone();
			Point3d center = polyline3d.getFirstPoint();
			checkInfo03.addInfo((i4+1),
					"範囲指定のポリゴン（結合後） " + input.getName(),
					polyline3d, center, polyline3d);


		}

		PolygonChecker polygonChecker = PolygonCheckerUtil.createPolygonChecker(polyline3d1, false, true, null);
		int polygonChecker0Num = polygonChecker.size();
		Chk.wrt("DXFInsidePolygon0Action::process04 size = " + polygonChecker0Num);
		// With no usable polygon no output is created for this range file, and the input DXFs are
		// not read for it.
		if (polygonChecker0Num <= 0) {
			landReport.report(Reportable.WARNING,
					input.getAbsolutePath() + " 範囲指定のポリゴンがありません");
			return;
		}
		landReport.report(Reportable.REPORT,
				"範囲指定のポリゴンの数（結合後） = " + polygonChecker0Num);

		// 出力ファイル
		String fileBody = StringUtil.getBodyName(input.getName());

		// No extent is known yet; updateDataRect computes it after all entities are added, just
		// before saving.
		Rect3d rect = null;
		File outIn1File = new File(outFolderFile, "抽出データ_" + fileBody + ".dxf");
		DXFData dxfData1 = new DXFData(rect, outIn1File.getName(), outIn1File.getAbsolutePath());
		File outOut2File = new File(outFolderFile, "抽出残データ_" + fileBody + ".dxf");
		DXFData dxfData2 = new DXFData(rect, outOut2File.getName(), outOut2File.getAbsolutePath());

		int decimals = dxfInsidePolygon0Dialog.getDecimalPlace();
		// The same number of decimal places is used for x, y and z.
		dxfData1.setDecimals(decimals, decimals, decimals);
		dxfData2.setDecimals(decimals, decimals, decimals);

		// 処理2: 入力ファイル
		for (int i2 = 0; i2 < inFile1.length; i2++) {
			// Both DXFData objects collect entities from every input DXF, so all input files for
			// one range file end up merged into the same two outputs.
			process05(inIndex, inFile1[i2], polygonChecker, dxfData1, dxfData2,
					checkInfo02, checkInfo03);
		}

		// 保存 1
		if (dxfData1.hasEntity()) {
			// 外形の再計算
			dxfData1.updateDataRect();
			// 保存
			ArrayList[][] paintMap = null;
			boolean isSimple = (!hasLicense) ? true : false;
			if (dxfData1.writeToFile(outIn1File.getAbsolutePath(), paintMap, isSimple, landReport)) {
				// The count uses the same isSimple flag as the write, so the reported number
				// follows the same mode as the saved file.
				int entityNum1 = dxfData1.countEntity(isSimple);
				landReport.reportSave(outIn1File,
						"エンティティ数=" + Fmt.insertComma(entityNum1));
				appMediator.showReportLastRow();
			}
		}

		// 保存 2
		if (dxfData2.hasEntity()) {
			// 外形の再計算
			dxfData2.updateDataRect();
			// 保存
			ArrayList[][] paintMap = null;
			boolean isSimple = (!hasLicense) ? true : false;
			if (dxfData2.writeToFile(outOut2File.getAbsolutePath(), paintMap, isSimple, landReport)) {
				int entityNum2 = dxfData2.countEntity(isSimple);
				landReport.reportSave(outOut2File,
						"エンティティ数=" + Fmt.insertComma(entityNum2));
				appMediator.showReportLastRow();
			}

		}
	}

	//--------------------------------------------------------------------------
	/**
	 * 個別DXFファイル
	 * 
	 * エンティティ(input)
	 * ポリゴン(input) 抜き出す外側のポリゴン
	 * 内外(output) 指定ポリゴンの設定に合わせる
	 * 
	 * @param inIndex 範囲指定ファイル番号
	 * @param outerFile
	 * @param polygonChecker
	 * @param dxfData1
	 * @param dxfData2
	 * @param checkInfo02 ライン表示するとき
	 * @param checkInfo03
	 */
	private void process05(int inIndex,
			File outerFile, PolygonChecker polygonChecker, DXFData dxfData1, DXFData dxfData2,
			CheckInfo checkInfo02, CheckInfo checkInfo03) {
		Chk.wrt("DXFInsidePolygon0Action::process05 fileOpenDxf　= " + outerFile.getAbsolutePath());

		// 入力ファイルを読み込む
		DXFData dxfData;
		// A file that cannot be read returns null and is skipped without a report entry.
		dxfData = DXFReadUtil.readDxfFileWithoutDisplay(outerFile, true, appMediator);
		if (dxfData == null) {
			return;
		}

		// ログに書き出し
		landReport.reportOpen(outerFile);

		// 外形を追加
		if (inIndex == 0) {
			Rect3d rect3d = dxfData.getBoundingBox();
			Polyline3d polyline3d = rect3d.createPolyline3dBox1();
			Point3d center = rect3d.createPoint3d();
			consecutiveChecked++;
			checkInfo02.addInfo(consecutiveChecked,
					dxfData.getFileName() + " 矩形範囲",
						polyline3d, center, polyline3d);
		}

		// ポリライン
		if (dxfInsidePolygon0Dialog.isEntityPolyline()) {
			DXFPolyline[] dxfPolyline0 = dxfData.getPolylineArray();
			if (dxfPolyline0 != null) {
				Chk.wrt("DXFInsidePolygon0Action::process05 dxfPolyline0.length = " + dxfPolyline0.length);
				for (int i = 0; i < dxfPolyline0.length; i++) {
					DXFPolyline dxfPolyline = dxfPolyline0[i];
					// The layer is added to both outputs before routing, so both files define
					// every layer used by a selected entity, even if only one of them receives it.
					DXFInsidePolygon0Action.this.processAddLayer(dxfPolyline, dxfData1);
					DXFInsidePolygon0Action.this.processAddLayer(dxfPolyline, dxfData2);
					DXFInsidePolygon0Action.this.processPolyline(dxfPolyline, polygonChecker, dxfData1, dxfData2);
				} // for
			}
		}

		// テキスト
		if (dxfInsidePolygon0Dialog.isEntityText()) {
			DXFText[] dxfText0 = dxfData.getTextArray();
			if (dxfText0 != null) {
				Chk.wrt("DXFInsidePolygon0Action::process05 dxfText0.length = " + dxfText0.length);
				for (int i = 0; i < dxfText0.length; i++) {
					DXFText dxfText = dxfText0[i];
					DXFInsidePolygon0Action.this.processAddLayer(dxfText, dxfData1);
					DXFInsidePolygon0Action.this.processAddLayer(dxfText, dxfData2);
					// A text is placed by its single coordinate through processTuple, so it goes
					// whole to one output and is never split.
					DXFInsidePolygon0Action.this.processTuple(dxfText, polygonChecker, dxfData1, dxfData2);
				}
			}
		}		
	}

	//--------------------------------------------------------------------------
	/**
	 * ポリラインをポリゴン内外に振り分ける
	 * @param dxfPolyline
	 * @param polygonChecker
	 * @param dxfData1
	 * @param dxfData2
	 */
	private void processPolyline(DXFPolyline dxfPolyline, PolygonChecker polygonChecker, DXFData dxfData1, DXFData dxfData2) {
		int polylineSize = dxfPolyline.getCount();
		double[] x = dxfPolyline.getX();
		double[] y = dxfPolyline.getY();
		double[] z = dxfPolyline.getZ();

		// ポリゴン内かポリゴン外か
		// ポリゴン内にあるポリライン 線で分割 / 範囲完全に入っている物のみ内部 / 範囲一部に入っている物を内部
		Rect2d polylineBox = new Rect2d();
		// The polyline's 2D bounding box is used to find candidate polygons; when none is returned
		// the polyline is treated as fully outside and copied unchanged to the outside output.
		polylineBox.expand(polylineSize, x, y);
		PolygonOutside[] polygonOutsise0 = polygonChecker.getPolygonByRectangle(polylineBox);
		if (polygonOutsise0 == null) {
			dxfData2.addPolyline((DXFPolyline)dxfPolyline.clone(), dxfPolyline.getLayerName());
			return;
		}
		Chk.wrt("DXFInsidePolygon0Action::processPolyline polygonOutsise length = " + polygonOutsise0.length);

		// 入ったり、出たりするポリライン
		Polyline3d[] inside = PolygonOutsideUtil.getInsidePolyline(polygonOutsise0, polylineSize, x, y, z);
		Polyline3d[] outside = PolygonOutsideUtil.getOutsidePolyline(polygonOutsise0, polylineSize, x, y, z);
		// When neither side yields pieces, the polyline is written to neither output and is only
		// logged.
		if (inside == null && outside == null) {
			// 中にも外にも入れない
			ErrorLog.println("DXFInsidePolygon0Action::processPolyline inside and outside is null");
		} else if (inside != null && outside == null) {
			// 中だけにある
			dxfData1.addPolyline((DXFPolyline)dxfPolyline.clone(), dxfPolyline.getLayerName());
		} else if (inside == null && outside != null) {
			// 外だけ
			dxfData2.addPolyline((DXFPolyline)dxfPolyline.clone(), dxfPolyline.getLayerName());
		} else {
			// 中にも外にも入る
			boolean deviedByPolygon = dxfInsidePolygon0Dialog.isProcessInsideDivide();
			boolean inCase = dxfInsidePolygon0Dialog.isProcessInsideCaseWhole();
			boolean outCase = dxfInsidePolygon0Dialog.isProcessInsideCasePart();
			// For a crossing polyline the checks run in order: dividing first, then the
			// wholly-inside rule, then the partly-inside rule.
			if (deviedByPolygon) {
				// Each piece becomes a new polyline with the original layer and color; e.g. one
				// inside piece and two outside pieces add one polyline to the inside file and two
				// to the outside file.
				for (int j = 0; j < inside.length; j++) {
					Polyline3d polyline3d = inside[j];
					int color = dxfPolyline.getColorNumber();
					dxfData1.addPolyline(polyline3d, dxfPolyline.getLayerName(), color);
				}
				for (int j = 0; j < outside.length; j++) {
					Polyline3d polyline3d = outside[j];
					int color = dxfPolyline.getColorNumber();
					dxfData2.addPolyline(polyline3d, dxfPolyline.getLayerName(), color);
				}
			} else if (inCase) {
				// The whole-inside rule: a polyline that crosses the boundary is not wholly
				// inside, so the whole original goes to the outside output.
				dxfData2.addPolyline((DXFPolyline)dxfPolyline.clone(), dxfPolyline.getLayerName());
			} else if (outCase) {
				// The partly-inside rule: touching the inside is enough, so the whole original
				// goes to the inside output.
				dxfData1.addPolyline((DXFPolyline)dxfPolyline.clone(), dxfPolyline.getLayerName());
			} else {
				ErrorLog.println("DXFInsidePolygon0Action::processPolyline unkown process");
			}
		} // if inside end

	}

	//--------------------------------------------------------------------------
	/**
	 * 点のエンティティをポリゴン内外に振り分ける
	 * @param dxfTuple
	 * @param polygonChecker
	 * @param dxfData1
	 * @param dxfData2
	 */
	private void processTuple(DXFTuple dxfTuple, PolygonChecker polygonChecker, DXFData dxfData1, DXFData dxfData2) {
		// Only the entity's x and y are tested; if any polygon contains the point the entity
		// counts as inside. It is passed to addTuple directly, whereas polylines are cloned here.
		PolygonOutside[] polygon = polygonChecker.getPolygonByPoint(dxfTuple.getCoordX(), dxfTuple.getCoordY(), true);
		if (polygon != null) {
			dxfData1.addTuple(dxfTuple);
		} else {
			dxfData2.addTuple(dxfTuple);
		}
	}

	//--------------------------------------------------------------------------
	/**
	 * レイヤ追加
	 * @param dxfEntity
	 * @param outDxf
	 */
	private void processAddLayer(DXFEntity dxfEntity, DXFData outDxf) {
		String layer = dxfEntity.getLayerName();
		// A layer is added to an output only on its first use, with the color number and flag-70
		// value taken from the entity's own layer, so repeated calls for the same layer leave the
		// output unchanged.
		boolean hasLayer = outDxf.hasDxfLayer(layer);
		if (!hasLayer) {
			DXFLayer dxfLayer = dxfEntity.getDxfLayer();
			outDxf.addLayer(layer, dxfLayer.getColorNumber(), dxfLayer.getStandardFlag70());
		}
	}

}
