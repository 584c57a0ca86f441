/*
 * Checks a folder of TIN text files and exports each file's triangles grouped by their layer code.
 * processDialog gates on the license and shows a reusable modal dialog. After OK, process00 passes
 * control down the chain process01, process02, process03 and process04. process02 reports the
 * chosen map-level and dot-size options, and process03 validates the input and output folders and
 * loops over the .txt files. For each file, process04 reads the triangles, adds the file's
 * bounding outline to the result list, logs triangle counts per code, then writes each of the DXF,
 * polygon SHP, polyline SHP and PNG outputs whose folder is usable, checking the shared
 * measureCanceled flag between steps so a cancel stops further outputs and files.
 */
package ixdefen.main.tin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.TINDxfWriter;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.DrawUtil;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
	アクション(TINLayeredConfirmAction)
*/
public class TINLayeredConfirmAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**
	 * The class itself never branches on which of these names is passed as menuName; the name is
	 * only used as a title.
	 */
	public static final String MENU_NAME_LAYER = "レイヤ別TIN確認";
	public static final String MENU_NAME_CODE = "コード付きTIN確認";

	/**
	 * These attribute names are used both when defining the SHP columns and when setting each
	 * record's values, so the two places must stay in step.
	 */
	private static final String FIELD_NAME_CODE = "code";
	private static final String FIELD_NAME_COLOR = "color";

	// ダイアログ
	private TINLayeredConfirmDialog tinLayeredConfirmDialog;

	// コンストラクタ
	public TINLayeredConfirmAction(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	// 処理対話パネルを開いてOKを押す
	@Override
	public boolean processDialog() {
		// Without a valid license the user must accept that some information will be altered, and
		// declining cancels before the dialog opens; hasLicense later sets the mode flag passed to
		// the SHP writer.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部の情報を改変します")) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// TINレイヤ別確認対話パネルを作成
		if (tinLayeredConfirmDialog == null) {
			tinLayeredConfirmDialog = new TINLayeredConfirmDialog(menuName, appMediator);
			tinLayeredConfirmDialog.initialize();
			tinLayeredConfirmDialog.pack();
			tinLayeredConfirmDialog.setLocationToCenter(landFrame);
		} else {
			tinLayeredConfirmDialog.initialize();
		}
		// TINレイヤ別確認対話パネルを表示(モーダル)
		tinLayeredConfirmDialog.show();
		// Returns false when the user closes the dialog without OK.
		if (!tinLayeredConfirmDialog.isOK()) {
			return false;
		}

		return true;
	}

	// 処理対話パネルでOKを押した後の処理
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo0, Rect3d rect3dMem) {
		// checkInfo0 and rect3dMem are not used here, and the result is true even when warnings or
		// a cancel stopped the work below.
		process01(checkInfo);

		return true;
	}

	// 処理01_起動時の処理
	private void process01(CheckInfo checkInfo) {
		process02(checkInfo);
	}

	// 処理02_対話パネルで設定した条件を確認する
	private void process02(CheckInfo checkInfo) {

		//
		// 地図情報レベル
		//

		// 2500を4分割するか
		boolean mapLevel002500Four = tinLayeredConfirmDialog.isMapLevel002500Four();
		// 地図情報レベル-2500か
		boolean mapLevel002500 = tinLayeredConfirmDialog.isMapLevel002500();
		// These options are only reported here; processSavePng reads the same dialog settings
		// again for each image it builds.
		landReport.report(Reportable.REPORT, "地図情報レベル");
		landReport.report(Reportable.REPORT, " 2500を4分割 = " + mapLevel002500Four);
		landReport.report(Reportable.REPORT, " 2500 = " + mapLevel002500);

		//
		// 画像の1ドットのサイズ
		//

		// 1m x 1m
		boolean dotSize001000 = tinLayeredConfirmDialog.isDotSize001000();
		// 50cm x 50cm
		boolean dotSize000500 = tinLayeredConfirmDialog.isDotSize000500();
		landReport.report(Reportable.REPORT, "画像の1ドットのサイズ");
		landReport.report(Reportable.REPORT, " 1m x 1m = " + dotSize001000);
		landReport.report(Reportable.REPORT, " 50cm x 50cm = " + dotSize000500);

		process03(checkInfo);
	}

	// 処理03_TINレイヤ別確認対話パネルからファイル情報を取り込む
	private void process03(CheckInfo checkInfo) {

		// TINフォルダ
		String tinErrFolderFileFullPath = null;
		tinErrFolderFileFullPath = tinLayeredConfirmDialog.getOpenTxt();
		// Each failed check ends the whole run with a warning before any file is read.
		if (tinErrFolderFileFullPath == null || tinErrFolderFileFullPath.length() == 0) {
			landReport.report(Reportable.WARNING, "TINファイルのフォルダが指定されていません");
			return;
		}
		File tinErrFolderFile = new File(tinErrFolderFileFullPath);
		if (!tinErrFolderFile.exists()) {
			landReport.report(Reportable.WARNING, "フォルダ[" + tinErrFolderFileFullPath + "]がありません");
			return;
		}
		if (!tinErrFolderFile.isDirectory()) {
			landReport.report(Reportable.WARNING, "フォルダ[" + tinErrFolderFileFullPath + "]はフォルダではありません");
			return;
		}
		// File.listFiles gives null on an I/O error, so both that and an empty folder stop here.
		File[] files = tinErrFolderFile.listFiles();
		if (files == null || files.length == 0) {
			landReport.report(Reportable.WARNING, "フォルダ[" + tinErrFolderFileFullPath + "]にファイルがありません");
			return;
		}

		// An empty output path silently turns that output off, and a path that does not exist
		// gives a warning and also turns it off, so each later output step is guarded by a null
		// check of its folder.
		File saveDxdFolderFile = null;
		{
			// DXD出力フォルダ
			String saveDxdFolderFileFullPath = tinLayeredConfirmDialog.getSaveDxd();
			if (saveDxdFolderFileFullPath != null && saveDxdFolderFileFullPath.length() > 0) {
				saveDxdFolderFile = new File(saveDxdFolderFileFullPath);
				if (!saveDxdFolderFile.exists()) {
					landReport.report(Reportable.WARNING, saveDxdFolderFile.getAbsolutePath() + " 出力フォルダがありません");
					saveDxdFolderFile = null;
				}
			}
		}

		File saveShpPolygonFolderFile = null;
		{
			// SHPポリゴン出力フォルダ
			String saveShpPolygonFolderFileFullPath = tinLayeredConfirmDialog.getSaveShpPolygon();
			if (saveShpPolygonFolderFileFullPath != null && saveShpPolygonFolderFileFullPath.length() > 0) {
				saveShpPolygonFolderFile = new File(saveShpPolygonFolderFileFullPath);
				if (!saveShpPolygonFolderFile.exists()) {
					landReport.report(Reportable.WARNING, saveShpPolygonFolderFile.getAbsolutePath() + "出力フォルダがありません");
					saveShpPolygonFolderFile = null;
				}
			}
		}

		File saveShpPolylineFolderFile = null;
		{
			// SHPポリライン出力フォルダ
			String saveShpPolylineFolderFileFullPath = tinLayeredConfirmDialog.getSaveShpPolyline();
			if (saveShpPolylineFolderFileFullPath != null && saveShpPolylineFolderFileFullPath.length() > 0) {
				saveShpPolylineFolderFile = new File(saveShpPolylineFolderFileFullPath);
				if (!saveShpPolylineFolderFile.exists()) {
					landReport.report(Reportable.WARNING, saveShpPolylineFolderFile.getAbsolutePath() + " 出力フォルダがありません");
					saveShpPolylineFolderFile = null;
				}
			}
		}

		File savePngFolderFile = null;
		{
			// PNG出力フォルダ
			String savePngFolderFileFullPath = tinLayeredConfirmDialog.getSavePng();
			if (savePngFolderFileFullPath != null && savePngFolderFileFullPath.length() > 0) {
				savePngFolderFile = new File(savePngFolderFileFullPath);
				if (!savePngFolderFile.exists()) {
					landReport.report(Reportable.WARNING, savePngFolderFile.getAbsolutePath() + " 出力フォルダがありません");
					savePngFolderFile = null;
				}
			}
		}

		// Restarts the running number given to checkInfo.addInfo, so each run numbers its files
		// from 1.
		consecutiveChecked = 0;

		//
		// TINファイル数分繰り返し
		//
		measureCountAll = files.length;
		for (int ii = 0; ii < files.length; ++ii) {
			measureString0 = (ii + 1) + " / " + files.length + " " + files[ii].getName();
			measureCountCurrent = ii;

			// Only names with the txt extension are processed; other entries only move the
			// progress position on.
			if (!StringUtil.isSameExtension(files[ii].getName(), "txt")) {
				continue;
			}

			process04(files[ii], saveDxdFolderFile, saveShpPolygonFolderFile, saveShpPolylineFolderFile, savePngFolderFile, checkInfo);
			// A cancel raised inside process04 also ends the loop here, so no further files are
			// started.
			if (measureCanceled) {
				return;
			}
			appMediator.showReportLastRow();
		}
	}

	// 処理04_TINファイルを読み出して確認する
	private void process04(File tinTxtFile, File saveDxdFolderFile, File saveShpPolygonFile, File saveShpPolylineFile, File savePngFile, CheckInfo checkInfo) {
		TriPointTile triPointTile = null;
		{
			// TINファイルを読み込む
			triPointTile = readTinTxt(tinTxtFile);
			// A read failure and a file with no triangles both come back as null from readTinTxt
			// and give the same warning.
			if (triPointTile == null) {
				landReport.report(Reportable.WARNING, tinTxtFile.getAbsolutePath() + "には三角ポリゴンがありません");
				return;
			}
		}

		if (measureCanceled) {
			return;
		}

		Rect3d rect3dMem = triPointTile.getRect3d();

		// 外枠ポリライン
		Polyline3d polyline3d = new Polyline3d(5);
		// The closed outline traces the tile's bounding rectangle at minZ and returns to its first
		// corner, so five points make four sides; for min (0,0) and max (10,20) it runs (0,0),
		// (10,0), (10,20), (0,20), (0,0).
		polyline3d.add(rect3dMem.minX, rect3dMem.minY, rect3dMem.minZ);
		polyline3d.add(rect3dMem.maxX, rect3dMem.minY, rect3dMem.minZ);
		polyline3d.add(rect3dMem.maxX, rect3dMem.maxY, rect3dMem.minZ);
		polyline3d.add(rect3dMem.minX, rect3dMem.maxY, rect3dMem.minZ);
		polyline3d.add(rect3dMem.minX, rect3dMem.minY, rect3dMem.minZ);
		// 外枠の最小座標点
		Point3d center3d = new Point3d(rect3dMem.minX, rect3dMem.minY, rect3dMem.minZ);
		// 処理結果リストに追加
		checkInfo.addInfo(++consecutiveChecked, tinTxtFile.getName(), polyline3d, center3d, polyline3d);

		ArrayList<TriPoint> arrayList0 = triPointTile.getTriPointList();
		// The outline entry is added before this check, so a tile without triangles still appears
		// in the result list.
		if (arrayList0.isEmpty()) {
			ErrorLog.println("TINLayeredConfirmAction::process04 empty arrayList0");
			return;
		}

		// The array copy feeds the scanning loops and the SHP and PNG writers, while the DXF
		// writer still takes the list.
		TriPoint[] triPoint = TriPointUtil.systemArraycopy(arrayList0);

		//
		// レイヤ別件数
		//

		for (int layer = 0; layer < 10000; ++layer) {
			// 三角形の数を数える
			int countAlltriPoint = 0;
			// For each code from 0 to 9999 this scans every triangle, so codes outside that range
			// are never reported; only codes with at least one triangle produce a report line.
			for (int ii = 0; ii < triPoint.length; ++ii) {
				if (triPoint[ii].getLayer() == layer) {
					++countAlltriPoint;
				}
			}
			if (countAlltriPoint > 0) {
				landReport.report(Reportable.REPORT, " 分類コード = " + layer + " 三角形の数 = " + Fmt.insertComma(countAlltriPoint));
			}
		}

		// The file name without its extension names every output; for example, a.txt gives a.dxf,
		// a.shp and a.png in their folders.
		String body0Name = StringUtil.getBodyName(tinTxtFile.getName());

		//
		// 三角ポリゴン形(DXF)
		//
		if (saveDxdFolderFile != null) {
			File dxdFile = new File(saveDxdFolderFile, body0Name + ".dxf");
			TINDxfWriter tinDxfWriter = new TINDxfWriter(arrayList0.size());
			tinDxfWriter.addTriPoint(arrayList0);
			// A save is reported only when writeDxfFile returns true, and a failed write does not
			// stop the later outputs.
			if (tinDxfWriter.writeDxfFile(dxdFile.getAbsolutePath(), 4, false, null, landReport, false)) {
				landReport.reportSave(dxdFile, "三角形の総数=" + Fmt.insertComma(arrayList0.size()));
			}
			if (measureCanceled) {
				return;
			}
		}

		//
		// 三角ポリゴン形(SHPポリゴン)
		//
		if (saveShpPolygonFile != null) {
			// Both SHP outputs use the same file name and are kept apart only by their folders.
			processSaveShpPolygon(triPoint, new File(saveShpPolygonFile, body0Name + ".shp"));
			if (measureCanceled) {
				return;
			}
		}

		//
		// 三角ポリゴン形(SHPポリライン)
		//
		if (saveShpPolylineFile != null) {
			processSaveShpPolyline(triPoint, new File(saveShpPolylineFile, body0Name + ".shp"));
			if (measureCanceled) {
				return;
			}
		}

		//
		// 三角ポリゴン形(PNG)
		//
		if (savePngFile != null) {
			processSavePng(tinTxtFile, triPoint, new File(savePngFile, body0Name + ".png"));
			if (measureCanceled) {
				return;
			}
		}

	}

	// TINファイルをテキストで読み込む
	private TriPointTile readTinTxt(File tinTxtFile) {
		// This local report reference from appMediator hides the field of the same name within
		// this method.
		LandReport landReport = appMediator.getLandReport();

		TINTxtReader tinTxtReader = new TINTxtReader();
		// A failed read and a count of zero or less both return null, which process04 reports as a
		// file without triangles.
		if (!tinTxtReader.readTxtFile(tinTxtFile.getAbsolutePath(), true, landReport)) {
			Chk.wrt("TINLayeredConfirmAction::readTinTxt fail " + tinTxtFile.getAbsolutePath());
			return null;
		}
		if (tinTxtReader.getCount() <= 0) {
			Chk.wrt("TINLayeredConfirmAction::readTinTxt empty " + tinTxtFile.getAbsolutePath());
			return null;
		}

		return tinTxtReader.createTriPointTile();
	}

	//
	// 三角ポリゴン形(SHPポリゴン)
	//

	private void processSaveShpPolygon(TriPoint[] triPoint, File file) {
		// Two attribute columns are defined: a numeric code of width 4, which fits the codes up to
		// 9999 produced below, and a character colour of width 10.
		String[] fieldName = new String[2];
		char[] fieldType = new char[2];
		int[] fieldLength = new int[2];
		int[] fieldDecimal = new int[2];
		int[] fieldOffset = new int[2];
		int[] fieldEnd = new int[2];
		int ii = 0;
		fieldName[ii] = FIELD_NAME_CODE;
		fieldType[ii] = 'N';
		fieldLength[ii] = 4;
		++ii;
		fieldName[ii] = FIELD_NAME_COLOR;
		fieldType[ii] = 'C';
		fieldLength[ii] = 10;
		// フォーマットデータ
		SHPData shpData = new SHPData(15, file.getName(), file.getAbsolutePath(), fieldName, fieldType, fieldLength, fieldDecimal, fieldOffset, fieldEnd, landReport);
		// This is called before any record is created or added below.
		shpData.setEditable();

		// 三角形のコードごとにポリゴン境界情報を作成
		for (int ii0 = 0; ii0 < 10000; ++ii0) {
			// A null result means that code has no outline, so no record is made; every other code
			// becomes one record that holds all of its outline parts.
			PolygonOutside[] polygonOutside_ = TriPointUtil.createPolygonOutside(triPoint, ii0, landReport);
			if (polygonOutside_ == null) {
				continue;
			}
			SHPRecord shpRecord = shpData.createNewRecord();

			shpRecord.setAttributeInt(FIELD_NAME_CODE, ii0);
			// 色
			switch (ii0) {
			// Codes 7521, 2101 and 6114 get green, magenta and blue, and every other code gets
			// gray, the same mapping processSavePng uses for fill colours, so the three places
			// must change together.
			default:
				shpRecord.setAttributeString(FIELD_NAME_COLOR, "gray");
				break;
			case 7521:
				shpRecord.setAttributeString(FIELD_NAME_COLOR, "green");
				break;
			case 2101:
				shpRecord.setAttributeString(FIELD_NAME_COLOR, "magenta");
				break;
			case 6114:
				shpRecord.setAttributeString(FIELD_NAME_COLOR, "blue");
				break;
			}
			// 境界情報を追加
			SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutside_);

			shpData.addRecord(shpRecord);
		}

		// SHPファイルを書き込む
		int count = shpData.getRecordCountAlive();
		// The file is written only when at least one live record exists, and the mode flag is true
		// when there is no license.
		if (count > 0) {
			boolean mode = !hasLicense;
			SHPWriteUtil.writeShpFile(shpData, file, landReport, "レコード数=" + count, mode);
		}
	}

	//
	// 三角ポリゴン形(SHPポリライン)
	//

	private void processSaveShpPolyline(TriPoint[] triPoint, File file) {
		String[] fieldName = new String[2];
		char[] fieldType = new char[2];
		int[] fieldLength = new int[2];
		int[] fieldDecimal = new int[2];
		int[] fieldOffset = new int[2];
		int[] fieldEnd = new int[2];
		int ii = 0;
		fieldName[ii] = FIELD_NAME_CODE;
		fieldType[ii] = 'N';
		fieldLength[ii] = 4;
		++ii;
		fieldName[ii] = FIELD_NAME_COLOR;
		fieldType[ii] = 'C';
		fieldLength[ii] = 10;
		// フォーマットデータ
		SHPData shpData = new SHPData(13, file.getName(), file.getAbsolutePath(), fieldName, fieldType, fieldLength, fieldDecimal, fieldOffset, fieldEnd, landReport);
		shpData.setEditable();

		// コードごとポリライン作成
		for (int ii0 = 0; ii0 < 10000; ++ii0) {
			// This follows the same layout as the polygon export, but each code's triangles become
			// polylines, and a null result skips the code.
			Polyline3d[] polyline3d = TriPointUtil.createPolyline3d(triPoint, ii0);
			if (polyline3d == null) {
				continue;
			}
			Chk.wrt("TINLayeredConfirmAction::processSaveShpPolyline classCode = " + ii0 + " polyline3d.length = " + Fmt.insertComma(polyline3d.length));
			SHPRecord shpRecord = shpData.createNewRecord();

			shpRecord.setAttributeInt(FIELD_NAME_CODE, ii0);
			// 色
			switch (ii0) {
			// This is the same colour mapping as in the polygon export and the PNG fill.
			default:
				shpRecord.setAttributeString(FIELD_NAME_COLOR, "gray");
				break;
			case 7521:
				shpRecord.setAttributeString(FIELD_NAME_COLOR, "green");
				break;
			case 2101:
				shpRecord.setAttributeString(FIELD_NAME_COLOR, "magenta");
				break;
			case 6114:
				shpRecord.setAttributeString(FIELD_NAME_COLOR, "blue");
				break;
			}
			// 境界情報を追加
			SHPRecordUtil.addPolyline3d(shpRecord, polyline3d);

			shpData.addRecord(shpRecord);
		}

		// SHPファイルを書き込む
		int count = shpData.getRecordCountAlive();
		// The same write rule as for the polygon export applies: a file only with live records,
		// and the mode flag follows the license.
		if (count > 0) {
			boolean mode = !hasLicense;
			SHPWriteUtil.writeShpFile(shpData, file, landReport, "レコード数=" + count, mode);
		}
	}

	//
	// 三角ポリゴン形(PNG)
	//

	private void processSavePng(File tinTxtFile, TriPoint[] triPoint, File file) {
		// The file's base name is taken as the sheet name, resolved with getSheetRect2500Four when
		// the four-split option is set and getSheetRectMultiple otherwise; the resulting rectangle
		// is both the drawing area and the world-file extent.
		String body0Name = StringUtil.getBodyName(tinTxtFile.getName());
		// 2500を4分割するか
		boolean mapLevel002500Four = tinLayeredConfirmDialog.isMapLevel002500Four();
		// 2500か
		boolean mapLevel002500 = tinLayeredConfirmDialog.isMapLevel002500();

		Rect2d sheetRect2d = null;
		if (mapLevel002500Four) {
			sheetRect2d = SheetUtil.getSheetRect2500Four(body0Name, true);
		} else {
			sheetRect2d = SheetUtil.getSheetRectMultiple(body0Name);
		}

		// デバッグ用
		for (int ii = 0; ii < triPoint.length; ++ii) {
			TriPoint triPoint0 = triPoint[ii];
			// Only apex0 is tested, and only a log line results; triangles reaching outside the
			// sheet are still drawn, and Graphics2D clips them to the image.
			if (!sheetRect2d.isInsideOn(triPoint0.apex0.x, triPoint0.apex0.y)) {
				Chk.wrt("TINLayeredConfirmAction::processSavePng x0,y0 is out of sheet ii=" + ii);
			}
		}

		// Adding 0.1 before truncating keeps a size such as 1999.9999 from becoming 1999; if
		// getWidth returned 2000.0, the width would be 2000, then 1000 with the four-split, then
		// 2000 again with 50 cm dots.
		int width = (int) (SheetUtil.getWidth(2500) + 0.1);
		int height = (int) (SheetUtil.getHeight(2500) + 0.1);
		// 2500を4分割するか
		if (mapLevel002500Four) {
			width /= 2;
			height /= 2;
		}

		// 1m x 1m
		boolean dotSize001000 = tinLayeredConfirmDialog.isDotSize001000();
		// 50cm x 50cm
		boolean dotSize000500 = tinLayeredConfirmDialog.isDotSize000500();
		// Only the 50 cm option doubles the size; otherwise the base size from above stands.
		if (dotSize000500) {
			width *= 2;
			height *= 2;
		}

		BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		// 白で塗りつぶし
		for (int xx = 0; xx < width; ++xx) {
			for (int yy = 0; yy < height; ++yy) {
				// In ARGB, -1 is 0xFFFFFFFF, opaque white, so areas without triangles come out
				// white rather than transparent.
				bufferedImage.setRGB(xx, yy, -1);
			}
		}
		// The sheet's top-left, bottom-left and top-right corners are paired with pixels (0,0),
		// (0,height) and (width,0), so the y axis is flipped and larger map y values lie higher in
		// the image.
		Graphics2D g2 = bufferedImage.createGraphics();
		// 三角描画用の変換行列を取得
		double[][] matrix = Geom2d.getMatrix(sheetRect2d.minX, sheetRect2d.maxY, sheetRect2d.minX, sheetRect2d.minY, sheetRect2d.maxX, sheetRect2d.maxY, 0, 0, 0, height,
				width, 0);

		// 手前が草付きポリゴン
		for (int kk = 0; kk < 2; ++kk) {
			// The first pass draws only code 7521 and the second pass draws all other codes, so
			// where triangles overlap, the later ones paint over the 7521 triangles.
			for (int ii = 0; ii < triPoint.length; ++ii) {
				TriPoint triPoint0 = triPoint[ii];
				int layer = triPoint0.getLayer();
				if (kk == 0) {
					// 草付き
					if (layer != 7521) {
						continue;
					}
				} else {
					// 草付き以外
					if (layer == 7521) {
						continue;
					}
				}

				// 三角形内部の色
				switch (layer) {
				// The fill colour per code matches the colour attribute written to both SHP
				// exports.
				default:
					g2.setColor(Color.gray);
					break;
				case 7521:
					g2.setColor(Color.green);
					break;
				case 2101:
					g2.setColor(Color.magenta);
					break;
				case 6114:
					g2.setColor(Color.blue);
					break;
				}

				// 三角形描画
				DrawUtil.fillTriangle(triPoint0.apex0.x, triPoint0.apex0.y, triPoint0.apex1.x, triPoint0.apex1.y, triPoint0.apex2.x, triPoint0.apex2.y, 0, matrix, g2);
			}
		}

		// PNGファイルを保存する
		if (ImageUtil.saveImageFile(bufferedImage, file, landReport)) {
			// The world file is written only after the PNG saves, from the same sheet rectangle
			// and pixel size, so the image can be placed on the map.
			landReport.reportSave(file, "サイズ=" + width + "x" + height);
			// 世界ファイルを保存する
			TFWDataUtil.writeWorldFile(file, sheetRect2d, width, height, landReport);
		}
		// flush releases resources the image holds once it has been written.
		bufferedImage.flush();
	}

}
