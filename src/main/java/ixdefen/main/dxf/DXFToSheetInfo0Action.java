/*
 * Reads one DXF file, or every ".dxf" file in a folder, and works out which map sheets cover each
 * file's bounding box. It clips every polyline to each sheet it overlaps, then writes the sheet
 * frames as DXF, shapefile, CSV and KML output and registers one confirmation entry per sheet. The
 * dialog is kept in a field and reused. Calls run processDialog (or processDialogForBatch), then
 * process00, process01, process02, process03 for each file, then processPolyline and
 * processSaveFiles. When isSaveFileOrFolderFile is true, all files feed one shared RectChecker
 * that is saved once under the dialog's file names. Otherwise each file gets its own checker and
 * is saved at once into the chosen folders under the DXF's body name. State shared across these
 * steps includes hasLicense, the measure* progress fields, maxByteSize and consecutiveConfirm.
 */
package ixdefen.main.dxf;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.RectChecker;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.DBFDataUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.PolylineClipUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 『DXFから図郭情報』<BR>
 * 
 * 
 */
public class DXFToSheetInfo0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the action name passed to the superclass, the dialog title and the caption of the
	 * license confirmation.
	 */
	private static final String MENU_NAME = "DXFから図郭情報";

	/** SHPファイルの図郭のフィールド名 */
	private static final String FIELD_NAME_SHEET = "図郭";
	/** SHPファイルのポリライン数のフィールド名 */
	private static final String FIELD_NAME_COUNT_POLYLINE = "ポリライン数";

	/** 読み込んだDXFデータのレイヤ名の最大バイト数 */
	private int maxByteSize = 1;
	/**
	 * フォームを保持するオブジェクト<BR>
	 * 次回利用時に再初期化するため使いまわす
	 */
	private DXFToSheetInfo0Dialog dxfToSheetInfo0Dialog;

	/**
	 * コンストラクタ
	 * 
	 * @param multiThread
	 *            マルチスレッド化フラグ
	 * @param appMediator
	 */
	public DXFToSheetInfo0Action(boolean multiThread,
			final AppMediator appMediator) {
		super(MENU_NAME, multiThread, appMediator);
	}

	/**
	 * オプションやライセンスの有無をチェックする
	 */
	private void processCheckLicense() {
		// Aerotechオプションが有効ならライセンスが設定されているものとみなす
		if (OptOpt.optionAerotech())
			hasLicense = true;
		// ライセンス情報が設定されていればtrueとする
		if (AppOpt.isLicenseOK())
			hasLicense = true;
	}

	/**
	 * ダイアログオープン
	 * 
	 * @return true:ダイアログでOKボタンが押された
	 */
	@Override
	public boolean processDialog() {
		// ライセンスが設定されていなければ、一部データしか保存しない
		processCheckLicense();
		// processCheckLicense only ever sets hasLicense to true, never back to false, so a license
		// found once stays in effect; declining this confirmation cancels the whole action.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部データしか保存しません")) {
				return false;
			}
		}

		final String helpId = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-run initialize,
		// so packing and centring happen once per action instance.
		if (dxfToSheetInfo0Dialog == null) {
			dxfToSheetInfo0Dialog = new DXFToSheetInfo0Dialog(MENU_NAME,
					helpId, null, appMediator);
			dxfToSheetInfo0Dialog.initialize();
			dxfToSheetInfo0Dialog.pack();
			dxfToSheetInfo0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfToSheetInfo0Dialog.initialize();
		}
		dxfToSheetInfo0Dialog.setVisible(true);

		// isOK is read after setVisible returns; returning false stops the run but keeps the
		// cached dialog for the next call.
		if (!dxfToSheetInfo0Dialog.isOK())
			return false;

		return true;
	}

	/**
	 * DXFファイルを変換するダイアログをバッチ処理用に起動する
	 * 
	 * @param initFile
	 *            初期化用DXFファイル
	 * @param reportable
	 *            バッチ処理で処理状況を表示する場合の処理<BR>
	 *            ないときはnull
	 */
	public void processDialogForBatch(File initFile, Reportable reportable) {
		// ライセンスが設定されていなければ、一部データしか保存しない
		processCheckLicense();

		// Unlike processDialog, there is no license confirmation here and the dialog is never
		// shown; it is only prepared so the later process steps can read its settings.
		final String helpId = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();
		if (dxfToSheetInfo0Dialog == null) {
			dxfToSheetInfo0Dialog = new DXFToSheetInfo0Dialog(MENU_NAME,
					helpId, initFile, appMediator);
			dxfToSheetInfo0Dialog.initialize();
			dxfToSheetInfo0Dialog.pack();
			dxfToSheetInfo0Dialog.setLocationToCenter(landFrame);
		} else {
			// updateIni runs before initialize so that the re-initialization picks up the new
			// batch file rather than the one given when the dialog was first built.
			dxfToSheetInfo0Dialog.updateIni(true, initFile);
			dxfToSheetInfo0Dialog.initialize();
		}
	}

	/**
	 * 作図変換処理
	 * 
	 * @param info
	 *            確認情報の登録先
	 * @param confirm2Info
	 *            ２点間確認情報の登録先
	 * @param boundingBoxAll
	 *            矩形範囲のカウンター
	 * @return true:正常終了した
	 */
	@Override
	public boolean process00(CheckInfo info, CheckInfo confirm2Info,
			Rect3d boundingBoxAll) {
		// Reset for each run because processPolyline only ever raises this value.
		maxByteSize = 1;
		// Any early return inside process01 (bad input, cancel) still ends with process00
		// returning true.
		process01(info, confirm2Info, boundingBoxAll);

		// データクリアなど
		System.gc();
		// Refreshes the displayed memory figure after the collection request above.
		appMediator.updateMemoryStatus();

		return true;
	}

	/**
	 * 作図変換処理(2)<BR>
	 * 
	 * @param info
	 *            確認情報の登録先
	 * @param confirm2Info
	 *            ２点間確認情報の登録先
	 * @param boundingBoxAll
	 *            矩形範囲のカウンター
	 */
	public void process01(CheckInfo info, CheckInfo confirm2Info,
			Rect3d boundingBoxAll) {

		// Only a warning here; the actual limitation happens at write time through the restrict
		// flag passed to the writers.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName
					+ " - ライセンスが設定されていません");
		}

		// DXFファイルを読み込み図郭単位に分割する
		RectChecker rectChecker = process02(info, confirm2Info, boundingBoxAll);
		// Null also covers every input validation failure and a cancel inside process02.
		if (rectChecker == null) // 条件を満たすファイルが無い場合もnullとなる
			return;
		// 中断ボタンが押されたときは中断する
		if (measureCanceled)
			return;

		// ファイルを保存する
		if (dxfToSheetInfo0Dialog.isSaveFileOrFolderFile()) {
			// A null source file makes every save method treat the dialog paths as full file names
			// instead of folders; in per-file mode saving already happened inside process03.
			processSaveFiles(null, rectChecker, confirm2Info);
		}
	}

	/**
	 * DXFファイルを読み込み図郭単位に分割する<br>
	 * 
	 * @param info
	 *            確認情報の登録先
	 * @param confirm2Info
	 *            ２点間確認情報の登録先
	 * @param boundingBoxAll
	 *            矩形範囲のカウンター
	 * @return RectChecker 図郭単位に分割したカウンター
	 */
	public RectChecker process02(CheckInfo info, CheckInfo confirm2Info,
			Rect3d boundingBoxAll) {
		// ダイアログボックスのパラメータを取得し経過報告する
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = "
				+ dxfToSheetInfo0Dialog.getCoordSystemNumber());
		if (dxfToSheetInfo0Dialog.isMapLevel2500Four()) {
			landReport.report(Reportable.REPORT, "地図情報レベル = 2500の4分割");
		} else {
			landReport.report(Reportable.REPORT, "地図情報レベル = "
					+ dxfToSheetInfo0Dialog.getMapLevel());
		}

		// Stays null until the first successfully read file, because process03 creates the shared
		// checker lazily.
		RectChecker rectChecker = null;
		// A false result means the input path names a folder, handled in this branch; a true
		// result means a single file.
		if (!dxfToSheetInfo0Dialog.isFileOrFolderFile()) {
			// 入力フォルダが指定されているとき
			String dxfFolderName = dxfToSheetInfo0Dialog.getOpenDxf();
			if (dxfFolderName == null || dxfFolderName.length() == 0) {
				appMediator
						.showWarningDialog("入力フォルダが指定されていません");
				return null;
			}
			File dxfFolderFile = new File(dxfFolderName);
			if (!dxfFolderFile.exists()) {
				appMediator.showWarningDialog("フォルダ[" + dxfFolderName
						+ "]がありません");
				return null;
			}
			if (!dxfFolderFile.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + dxfFolderName
						+ "]はフォルダではありません");
				return null;
			}
			// listFiles returns null on an I/O error, which the check below treats the same as an
			// empty folder.
			File[] fileList = dxfFolderFile.listFiles();
			if (fileList == null || fileList.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + dxfFolderName
						+ "]にはファイルがありません");
				return null;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ "
					+ dxfFolderFile.getAbsolutePath());

			// 拡張子「.dxf」のファイルが１つも無い場合、エラー終了する
			ArrayList<File> dxfFileList = new ArrayList<File>(fileList.length);
			for (int i = 0; i < fileList.length; i++) {
				if (StringUtil.isSameExtension(fileList[i].getName(), "dxf"))
					dxfFileList.add(fileList[i]);
			}
			if (dxfFileList.isEmpty()) {
				appMediator.showWarningDialog("フォルダ[" + dxfFolderName
						+ "]には拡張子「.dxf」のファイルがありません");
				return null;
			}

			// Copies the filtered list back into the fileList variable so the loop below sees only
			// DXF files.
			Object[] objArray = dxfFileList.toArray();
			fileList = new File[objArray.length];
			System.arraycopy(objArray, 0, fileList, 0, objArray.length);

			// Each call receives and returns the accumulator, so the first readable file creates
			// it and later files add their sheets to it; measureCanceled is only checked after the
			// loop here.
			for (int i = 0; i < fileList.length; i++) {
				rectChecker = process03(fileList[i], rectChecker, confirm2Info,
						boundingBoxAll);
			}

			// 中断ボタンが押されたときは中断する
			if (measureCanceled)
				return null;

		} else {
			// 入力ファイルが指定されているとき
			String dxfFileName = dxfToSheetInfo0Dialog.getOpenDxf();
			if (dxfFileName == null || dxfFileName.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return null;
			}
			File dxfFile = new File(dxfFileName);
			if (!dxfFile.exists()) {
				appMediator.showWarningDialog("ファイル[" + dxfFileName
						+ "]がありません");
				return null;
			}
			if (!dxfFile.isFile()) {
				appMediator.showWarningDialog("ファイル[" + dxfFileName
						+ "]はファイルではありません");
				return null;
			}
			landReport.report(Reportable.REPORT, "入力ファイル "
					+ dxfFile.getAbsolutePath());

			// A single file goes through the same path with a null accumulator, so process03
			// creates it.
			rectChecker = process03(dxfFile, rectChecker, confirm2Info,
					boundingBoxAll);
		}

		return rectChecker;
	}

	/**
	 * DXFデータを読み込み図郭単位に分割する<br>
	 * 
	 * @param file
	 *            読み込むDXFファイル
	 * @param rectChecker
	 *            分割先
	 * @param confirm2Info
	 *            ２点間確認情報の登録先
	 * @param boundingBoxAll
	 *            矩形範囲のカウンター
	 * @return RectChecker 図郭単位に分割したカウンター
	 */
	private RectChecker process03(File file, RectChecker rectChecker,
			CheckInfo confirm2Info, Rect3d boundingBoxAll) {

		// Progress label shown while the file is read and split.
		measureString0 = "リード " + file.getAbsolutePath();

		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(file, true,
				appMediator);
		// An unreadable file is skipped and the accumulator is passed back unchanged, so a folder
		// run continues with the next file.
		if (dxfData == null)
			return rectChecker;

		Rect3d boundingBoxDxf = dxfData.getBoundingBox();
		Chk.wrt("DXFToSheetInfo0Action::process03 rect3dDxf.minX = "
				+ boundingBoxDxf.minX);
		Chk.wrt("DXFToSheetInfo0Action::process03 rect3dDxf.maxX = "
				+ boundingBoxDxf.maxX);
		Chk.wrt("DXFToSheetInfo0Action::process03 rect3dDxf.minY = "
				+ boundingBoxDxf.minY);
		Chk.wrt("DXFToSheetInfo0Action::process03 rect3dDxf.maxY = "
				+ boundingBoxDxf.maxY);

		// The caller's box keeps growing across all files of a folder run.
		boundingBoxAll.expand(dxfData.getBoundingBox());

		// 平面直交座標系に対応した平面直角座標系番号を取得する
		int coordSystemNumber = dxfToSheetInfo0Dialog.getCoordSystemNumber();
		int mapLevel = dxfToSheetInfo0Dialog.getMapLevel();
		boolean isMapLebel2500Four = dxfToSheetInfo0Dialog
				.isMapLevel2500Four();

		ArrayList<String> sheetNameList = new ArrayList<String>(100);
		ArrayList<Rect2d> rectOfSheetList = new ArrayList<Rect2d>(100);
		// Fills the two lists index-aligned (name i belongs to rectangle i) and returns how many
		// sheets cover the DXF extent.
		int sheetCount = SheetUtil.calcSheetRect(coordSystemNumber, mapLevel,
				isMapLebel2500Four, false, boundingBoxDxf.minX,
				boundingBoxDxf.minY, boundingBoxDxf.maxX,
				boundingBoxDxf.maxY, sheetNameList, rectOfSheetList,
				landReport);

		// 図郭の範囲をもとに、図郭単位に図郭カウンターを作成する
		Rect2d internalRectOfDxf = new Rect2d(boundingBoxDxf.minX,
				boundingBoxDxf.minY, boundingBoxDxf.maxX, boundingBoxDxf.maxY);
		// The shared checker is built only from the first successfully read file's extent and
		// sheet count; later files reuse it as created.
		if (rectChecker == null)
			rectChecker = new RectChecker(internalRectOfDxf, sheetCount);

		// Per-file checker, always fresh, used only when each file is saved separately.
		RectChecker rectCheckerOne = new RectChecker(internalRectOfDxf,
				sheetCount);

		// 図郭の範囲をカウンターに登録する
		ArrayList<Rect2s> arrayList = new ArrayList<Rect2s>();
		for (int i = 0; i < sheetCount; i++) {
			Rect2d rect2d = rectOfSheetList.get(i);
			// A sheet is added only if no registered rectangle already contains its centre, so a
			// sheet covering two files appears once in the shared checker; e.g. sheet
			// (0,0)-(100,100) probes (50,50) and is skipped if found.
			if (rectChecker.getRectByPoint((rect2d.minX + rect2d.maxX) / 2.0,
					(rect2d.minY + rect2d.maxY) / 2.0, arrayList) == 0) {
				// Each checker gets its own DataSet with its own cloned rectangle, so polylines
				// collected for one checker never appear in the other.
				DataSet dataSet = new DataSet(sheetNameList.get(i),
						(Rect2d) rect2d.clone());
				rectChecker.addRect(rect2d.minX, rect2d.minY, rect2d.maxX,
						rect2d.maxY, dataSet);
			}

			if (rectCheckerOne.getRectByPoint(
					(rect2d.minX + rect2d.maxX) / 2.0, (rect2d.minY + rect2d.maxY) / 2.0,
					arrayList) == 0) {
				DataSet dataSet = new DataSet(sheetNameList.get(i),
						(Rect2d) rect2d.clone());
				rectCheckerOne.addRect(rect2d.minX, rect2d.minY, rect2d.maxX,
						rect2d.maxY, dataSet);
			}
		}

		// ポリラインが、どの図郭に含まれているか調べる
		if (dxfToSheetInfo0Dialog.isSaveFileOrFolderFile()) {
			processPolyline(dxfData, rectChecker);
		} else {
			processPolyline(dxfData, rectCheckerOne);

			// ファイルに保存する
			processSaveFiles(file, rectCheckerOne, confirm2Info);
		}

		// データクリアなど
		System.gc();

		// In per-file mode the shared checker returned here holds sheet rectangles only; it mainly
		// keeps the result non-null for process02.
		return rectChecker;
	}

	/**
	 * ポリラインが、どの図郭に含まれているか調べる
	 * 
	 * @param dxfData
	 *            読み込んだDXFデータ
	 * @param rectChecker
	 *            分割先
	 */
	private void processPolyline(DXFData dxfData, RectChecker rectChecker) {
		// Reused output buffer; only the first count entries returned by getRectByRectangle are
		// valid for each polyline.
		ArrayList<Rect2s> arrayList = new ArrayList<Rect2s>();
		// ポリラインを図郭単位に分割する
		DXFPolyline[] dxfPolylineArray = dxfData.getPolylineArray();
		if (dxfPolylineArray != null) {
			// These measure fields drive the progress display: overall count, current index and an
			// "i / n" label.
			measureString0 = dxfData.getFileName()
					+ "ポリラインを図郭別に分割";
			measureCountAll = dxfPolylineArray.length;
			for (int i = 0; i < dxfPolylineArray.length; i++) {
				measureCountCurrent = i;
				measureString1 = (i + 1) + " / " + dxfPolylineArray.length;

				// カウンターから、ポリラインの範囲と交差する図郭カウンターのみを取得する
				int count = rectChecker.getRectByRectangle(dxfPolylineArray[i]
						.getRect2d(), arrayList);

				for (int k = 0; k < count; k++) {
					DataSet dataSet = (DataSet) (arrayList.get(k))
							.getSource();

					// ポリラインの点集合を範囲でクリッピングする
					Polyline3d[] polyline = PolylineClipUtil
							.getInsidePolyline(dxfPolylineArray[i].getCount(),
									dxfPolylineArray[i].getX(),
									dxfPolylineArray[i].getY(),
									dxfPolylineArray[i].getZ(),
									dataSet.rect2dSheet);
					if (polyline != null) {
						for (int j = 0; j < polyline.length; j++) {
							// Duplicate consecutive points are removed first, so a piece that
							// collapses to one repeated point, as at a clipped corner, has fewer
							// than two vertices and is dropped.
							polyline[j].removeSamePoint();
							if (polyline[j].npoints >= 2) {
								// 同一点を除いて頂点が２つ以上残ったポリラインのみ登録する
								Polyline3s polyline3s = new Polyline3s(polyline[j]
										.size(), polyline[j].getX(), polyline[j]
										.getY(), polyline[j].getZ(),
										dxfPolylineArray[i].getLayerName());

								dataSet.arrayListPolyline3s.add(polyline3s);

								// getBytes uses the platform default charset, so the recorded
								// maximum depends on that encoding.
								byte[] bytes = dxfPolylineArray[i].getLayerName()
										.getBytes();
								if (bytes.length > maxByteSize) {
									maxByteSize = bytes.length;
								}
							}
						}
					}
				}
			}
		}

		// 線分は対象外なので経過報告のみ行う
		DXFLine[] dxfLineArray = dxfData.getLineArray();
		// Lines and points are counted and reported but never assigned to sheets.
		if (dxfLineArray != null) {
			Chk.wrt("DXFToSheetInfo0Action::process04 dxfLine.length = "
					+ dxfLineArray.length);
			// 経過報告する
			landReport.report(Reportable.ATTENTION, dxfData.getActivity()
					+ "にはラインが" + dxfLineArray.length
					+ "本ありますが、まだ対象外です");
		}

		// 点は対象外なので経過報告のみ行う
		DXFPoint[] dxfPointArray = dxfData.getPointArray();
		if (dxfPointArray != null) {
			Chk.wrt("DXFToSheetInfo0Action::process04 dxfPoint.length = "
					+ dxfPointArray.length);
			// 経過報告する
			landReport.report(Reportable.ATTENTION, dxfData.getActivity()
					+ "にはポイントが" + dxfPointArray.length
					+ "点ありますが、まだ対象外です");
		}

		// 経過報告する画面の内容を変更する
		appMediator.showReportLastRow();
	}

	/**
	 * ファイルを保存する<BR>
	 * 
	 * @param dxfFile
	 *            元になったDXFファイル
	 * @param rectChecker
	 *            図郭単位に分割したカウンター
	 * @param confirm2Info
	 *            ２点間確認情報の登録先
	 */
	private void processSaveFiles(File dxfFile, RectChecker rectChecker,
			CheckInfo confirm2Info) {
		// 図郭カウンタに登録した矩形範囲をすべて取得する
		Object[] objArray = rectChecker.referAllSource();
		// Every source registered in process03 is a DataSet, so this array copy holds DataSet
		// objects only.
		DataSet[] gpp = new DataSet[objArray.length];
		System.arraycopy(objArray, 0, gpp, 0, objArray.length);
		// Sorting uses DataSet.compareTo, so every output lists sheets in ascending name order.
		Arrays.sort(gpp);

		// 元になったDXFファイルがあるときは、指定されたフォルダにそのDXFと同じ名前のファイルで保存する
		// ないときは、指定されたファイル名で保存する
		String bodyName = null;
		// In per-file mode each output is named after the source DXF's body name plus its own
		// extension inside the chosen folder.
		if (dxfFile != null) {
			bodyName = StringUtil.getBodyName(dxfFile.getName());
		}
		// Output order is DXF, SHP, CSV, KML; cancel is checked after each of the first three, and
		// the confirmation entries are added after KML whether or not any output path was set.
		processSaveDxf0(bodyName, gpp);
		if (measureCanceled)
			return;

		processSaveShp0(bodyName, gpp);
		if (measureCanceled)
			return;

		processSaveCsv0(bodyName, gpp);
		if (measureCanceled)
			return;

		processSaveKml0(bodyName, gpp);

		// 確認情報を設定する
		processConfirm0(bodyName, gpp, confirm2Info);
	}

	/**
	 * DXFファイルを保存する<BR>
	 * 
	 * @param bodyName
	 *            指定するフォルダ名に付加するファイル名<BR>
	 *            nullの場合は指定されたファイル名で保存する
	 * @param gpp
	 *            図郭単位のデータ
	 */
	private void processSaveDxf0(final String bodyName, final DataSet[] gpp) {
		// An empty path skips only the DXF output; the other formats are independent.
		String fileName = dxfToSheetInfo0Dialog.getSaveDxf();
		if (fileName == null || fileName.length() == 0)
			return;

		File dxfFile;
		// In folder mode the folder must already exist; it is not created, only a warning is
		// reported.
		if (bodyName != null) {
			File folder = new File(fileName);
			if (!folder.exists()) {
				landReport.report(Reportable.WARNING, folder
						.getAbsolutePath()
						+ " フォルダがありません");
				return;
			}
			dxfFile = new File(folder, bodyName + ".dxf");
		} else {
			// In file mode a missing extension is appended, e.g. "out" becomes "out.dxf".
			if (!StringUtil.isSameExtension(fileName, "dxf")) {
				fileName += ".dxf";
			}
			dxfFile = new File(fileName);
		}

		// Sheets with no clipped polylines return null and do not widen the drawing extent.
		Rect3d boundingBoxAll = new Rect3d();
		for (int i = 0; i < gpp.length; i++) {
			Rect3d boundingBox = gpp[i].getRect3dEneity();
			if (boundingBox != null)
				boundingBoxAll.expand(boundingBox);
		}

		// DXFデータを作成する
		DXFData dxfData = new DXFData(boundingBoxAll, dxfFile.getName(),
				dxfFile.getAbsolutePath());

		// レイヤを登録する
		for (int i = 0; i < gpp.length; i++) {
			// Every sheet gets its own layer, including sheets that will draw nothing.
			dxfData.addLayer(gpp[i].sheetName, 7, 0);
		}

		// 図郭の名称の文字サイズ
		double height = dxfToSheetInfo0Dialog.getTextHeight();
		// The label sits one tenth of the text height inside the lower-left corner, e.g. height
		// 5.0 gives an offset of 0.5 on each axis.
		double offsetHeight = height / 10.0;
		int sheetCount = 0;
		for (int i = 0; i < gpp.length; i++) {
			Rect3d boundingBox = gpp[i].getRect3dEneity();
			if (boundingBox != null) {
				Rect2d rect2dSheet = gpp[i].rect2dSheet;
				// The frame is drawn at the highest Z of the sheet's clipped polylines.
				double maxZ = boundingBox.maxZ;
				// Five vertices, with the last repeating the first, close the rectangle.
				Polyline3d polyline = new Polyline3d(5);
				polyline.add(rect2dSheet.minX, rect2dSheet.minY, maxZ);
				polyline.add(rect2dSheet.maxX, rect2dSheet.minY, maxZ);
				polyline.add(rect2dSheet.maxX, rect2dSheet.maxY, maxZ);
				polyline.add(rect2dSheet.minX, rect2dSheet.maxY, maxZ);
				polyline.add(rect2dSheet.minX, rect2dSheet.minY, maxZ);
				String layerName = gpp[i].sheetName;
				dxfData.addPolyline(polyline, layerName);

				DXFText text = new DXFText(gpp[i].sheetName, "STANDARD",
						rect2dSheet.minX + offsetHeight, rect2dSheet.minY
								+ offsetHeight, maxZ, height, height, 0.0,
						false, 256);
				dxfData.addText(text, layerName, null);

				// Counts only sheets that actually produced a frame, which is the number reported
				// on success.
				sheetCount++;
			}
		}

		// DXFファイルを保存する
		ArrayList[][] blockLists = null;
		// Without a license the writer is told to restrict what it saves.
		boolean restrict = hasLicense ? false : true;
		boolean result = dxfData.writeToFile(dxfFile.getAbsolutePath(),
				blockLists, restrict, landReport);
		// The save report appears only when writing succeeded.
		if (result) {
			// 保存の経過報告後、保存に成功した旨の経過報告する
			landReport.reportSave(dxfFile, "図郭の数=" + sheetCount);
		}
	}

	/**
	 * シェープファイルを保存する<BR>
	 * 
	 * @param bodyName
	 *            指定するフォルダ名に付加するファイル名<BR>
	 *            nullの場合は指定されたファイル名で保存する
	 * @param gpp
	 *            図郭単位のデータ
	 */
	private void processSaveShp0(final String bodyName, final DataSet[] gpp) {
		String fileName = dxfToSheetInfo0Dialog.getSaveShp();
		// An empty sheet array is rejected here because the field width below reads gpp[0].
		if (fileName == null || fileName.length() == 0 || gpp.length == 0)
			return;

		File shpFile;
		if (bodyName != null) {
			File folder = new File(fileName);
			if (!folder.exists()) {
				landReport.report(Reportable.WARNING, folder
						.getAbsolutePath()
						+ " フォルダがありません");
				return;
			}
			shpFile = new File(folder, bodyName + ".shp");
		} else {
			if (!StringUtil.isSameExtension(fileName, "shp")) {
				fileName += ".shp";
			}
			shpFile = new File(fileName);
		}

		// シェープファイルのフィールド名を取得する
		String[] fieldNameArray = new String[2];
		char[] fieldTypeArray = new char[2];
		int[] fieldSizeArray = new int[2];
		int[] fieldScaleArray = null;
		int[] recordCountArray = null;
		int[] decimalPlacesArray = null;

		String fieldName0 = dxfToSheetInfo0Dialog.getShpFieldName0();
		String fieldName1 = dxfToSheetInfo0Dialog.getShpFieldName1();

		// When a dialog name comes back null from the check, the built-in default name for that
		// field is used instead.
		String checkFieldName0 = DBFDataUtil.checkFieldName(fieldName0,
				landReport);
		String checkFieldName1 = DBFDataUtil.checkFieldName(fieldName1,
				landReport);
		if (checkFieldName0 == null)
			checkFieldName0 = FIELD_NAME_SHEET;
		if (checkFieldName1 == null)
			checkFieldName1 = FIELD_NAME_COUNT_POLYLINE;
		int idx = 0;
		fieldNameArray[idx] = checkFieldName0;
		fieldTypeArray[idx] = 'C';
		// The character field width is the character length of the first sheet's name after
		// sorting.
		fieldSizeArray[idx] = gpp[0].sheetName.length();
		idx++;
		fieldNameArray[idx] = checkFieldName1;
		fieldTypeArray[idx] = 'N';
		fieldSizeArray[idx] = 10;

		// シェープファイルのデータを作成する
		SHPData shpData = new SHPData(5, shpFile.getName(),
				shpFile.getAbsolutePath(), fieldNameArray, fieldTypeArray,
				fieldSizeArray, fieldScaleArray, recordCountArray,
				decimalPlacesArray, landReport);
		shpData.setEditable();

		// One record per sheet that has polylines; its geometry is the sheet frame at Z 0, not the
		// clipped polylines, and its count attribute is the number of pieces.
		for (int i = 0; i < gpp.length; i++) {
			Polyline3s[] array = gpp[i].getPollyline3s();
			if (array != null) {
				SHPRecord shpRecord = shpData.createNewRecord();
				shpRecord.setAttributeString(0, gpp[i].sheetName);
				shpRecord.setAttributeInt(1, array.length);

				Rect2d rect2dSheet = gpp[i].rect2dSheet;
				Polyline3d polyline3d = new Polyline3d(5);
				polyline3d.add(rect2dSheet.minX, rect2dSheet.minY, 0.0);
				polyline3d.add(rect2dSheet.maxX, rect2dSheet.minY, 0.0);
				polyline3d.add(rect2dSheet.maxX, rect2dSheet.maxY, 0.0);
				polyline3d.add(rect2dSheet.minX, rect2dSheet.maxY, 0.0);
				polyline3d.add(rect2dSheet.minX, rect2dSheet.minY, 0.0);

				// 頂点の並びを逆順にする
				polyline3d.reverse();

				SHPPolyline geo = new SHPPolyline(polyline3d, true, false,
						shpRecord);
				shpRecord.addElement(geo);
				shpData.addRecord(shpRecord);
			}
		}

		// シェープファイルを保存する
		boolean restrict = hasLicense ? false : true;
		boolean result = SHPWriteUtil.writeShpPoly(shpData.getFullName(),
				shpData, 0, -1, false, landReport, restrict);
		// The ".prj" file is written only after the shapefile saved, using the dialog's coordinate
		// system number.
		if (result) {
			int coordSystemNumber = dxfToSheetInfo0Dialog.getCoordSystemNumber();
			// 座標系ファイル「*.prj」を作成し保存する
			PRJWriter.writePrjFile(shpFile.getAbsolutePath(), coordSystemNumber,
					landReport);
		}
	}

	/**
	 * CSVデータを保存する<BR>
	 * 
	 * @param bodyName
	 *            指定するフォルダ名に付加するファイル名<BR>
	 *            nullの場合は指定されたファイル名で保存する
	 * @param gpp
	 *            図郭単位のデータ
	 */
	private void processSaveCsv0(final String bodyName, final DataSet[] gpp) {
		String fileName = dxfToSheetInfo0Dialog.getSaveCsv();
		if (fileName == null || fileName.length() == 0)
			return;

		File csvFile;
		if (bodyName != null) {
			File folder = new File(fileName);
			if (!folder.exists()) {
				landReport.report(Reportable.WARNING, folder
						.getAbsolutePath()
						+ " フォルダがありません");
				return;
			}
			csvFile = new File(folder, bodyName + ".csv");
		} else {
			// A ".csv" or ".txt" extension is kept; anything else gets ".csv" appended.
			if (!StringUtil.isSameExtension(fileName, "csv")
					&& !StringUtil.isSameExtension(fileName, "txt")) {
				fileName += ".csv";
			}
			csvFile = new File(fileName);
		}

		try {
			FileOutputStream fos = new FileOutputStream(csvFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream csvPs = new PrintStream(bos);

			if (dxfToSheetInfo0Dialog.isAddHeader()) {
				// Header columns: west edge, south edge, width, height, sheet name.
				csvPs.println("図郭の西側,図郭の南側,図郭の幅,図郭の高さ,図郭名");
			}

			int count = 0;
			for (int i = 0; i < gpp.length; i++) {
				Polyline3s[] array = gpp[i].getPollyline3s();
				if (array != null) {
					String sheetName = gpp[i].sheetName;
					Rect2d rect2dSheet = gpp[i].rect2dSheet;

					// Width and height are derived from the rectangle, e.g.
					// (1000,2000)-(1400,2300) gives width 400 and height 300.
					String data = "" + Fmt.fmt(rect2dSheet.minX, 0) + ",";
					data += Fmt.fmt(rect2dSheet.minY, 0) + ",";
					data += Fmt.fmt(rect2dSheet.maxX - rect2dSheet.minX, 0) + ",";
					data += Fmt.fmt(rect2dSheet.maxY - rect2dSheet.minY, 0) + ",";
					data += sheetName;

					csvPs.println(data);

					count++;
				}
			}

			// Closing flushes the buffered stream; the count reported is the number of rows
			// written.
			csvPs.close();

			// 保存の経過報告をする
			landReport.reportSave(csvFile, "図郭の数=" + count);

		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath()
					+ "を保存のため開くことができません");
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath()
					+ "保存でエラーが発生しました");
		}
	}

	/**
	 * KML-KMZデータを保存する<BR>
	 * 
	 * @param bodyName
	 *            指定するフォルダ名に付加するファイル名<BR>
	 *            nullの場合は指定されたファイル名で保存する
	 * @param gpp
	 *            図郭単位のデータ
	 */
	private void processSaveKml0(final String bodyName, final DataSet[] gpp) {
		String fileName = dxfToSheetInfo0Dialog.getSaveKml();
		if (fileName == null || fileName.length() == 0)
			return;

		File kmlFile;
		if (bodyName != null) {
			File folder = new File(fileName);
			if (!folder.exists()) {
				landReport.report(Reportable.WARNING, folder
						.getAbsolutePath()
						+ " フォルダがありません");
				return;
			}
			kmlFile = new File(folder, bodyName + ".kml");
		} else {
			// A ".kml" or ".kmz" extension is kept; anything else gets ".kml" appended.
			if (!StringUtil.isSameExtension(fileName, "kml")
					&& !StringUtil.isSameExtension(fileName, "kmz")) {
				fileName += ".kml";
			}
			kmlFile = new File(fileName);
		}

		// Counts sheets with polylines so the arrays below can be sized exactly; with none, no KML
		// file is written.
		int normalCount = 0;
		for (int i = 0; i < gpp.length; i++) {
			Polyline3s[] array = gpp[i].getPollyline3s();
			if (array != null) {
				normalCount++;
			}
		}
		if (normalCount == 0)
			return;

		// 図郭ごとにキャプションと範囲を設定する
		String[] captionArray = new String[normalCount];
		Rect3d[] rect3dArray = new Rect3d[normalCount];

		int idx = 0;
		for (int i = 0; i < gpp.length; i++) {
			Polyline3s[] array = gpp[i].getPollyline3s();
			if (array != null) {
				Rect3d boundingBox = gpp[i].getRect3dEneity();
				captionArray[idx] = gpp[i].sheetName + " ポリライン数="
						+ Fmt.insertComma(array.length);
				// getPollyline3s being non-null means the list is non-empty, so getRect3dEneity is
				// non-null here too; the box is the sheet's XY extent combined with its polylines'
				// Z range.
				rect3dArray[idx] = new Rect3d(gpp[i].rect2dSheet.minX,
						gpp[i].rect2dSheet.minY, boundingBox.minZ,
						gpp[i].rect2dSheet.maxX, gpp[i].rect2dSheet.maxY,
						boundingBox.maxZ);
				idx++;
			}
		}

		new Kml().createAndSetFolder();
		// The coordinate system number is passed along with sheet rectangles given in plane
		// coordinates.
		KMLSaveUtil.saveKmlFile(captionArray, rect3dArray, dxfToSheetInfo0Dialog
				.getCoordSystemNumber(), kmlFile, landReport);
	}

	/**
	 * ２点間確認情報を設定する<BR>
	 * 
	 * @param bodyName
	 *            元になったDXFファイルの名前<BR>
	 *            nullでない場合は情報の先頭に付加する
	 * @param gpp
	 *            図郭単位のデータ
	 * @param confirm2Info
	 *            ２点間確認情報の登録先
	 */
	private void processConfirm0(final String bodyName, final DataSet[] gpp, CheckInfo confirm2Info) {

		// Numbering restarts at 1 on each call, so in per-file mode every file's entries start
		// again from 1.
		consecutiveConfirm = 0;
		for (int i = 0; i < gpp.length; i++) {
			Polyline3s[] array = gpp[i].getPollyline3s();
			if (array != null) {
				Rect3d boundingBox = gpp[i].getRect3dEneity();
				Rect3d boundingBoxSheet = new Rect3d(gpp[i].rect2dSheet.minX,
						gpp[i].rect2dSheet.minY, boundingBox.minZ,
						gpp[i].rect2dSheet.maxX, gpp[i].rect2dSheet.maxY,
						boundingBox.maxZ);
				Polyline3d framePolyline3d = boundingBoxSheet
						.createPolyline3dBox1();
				// The centre is the box midpoint, e.g. sheet (0,0)-(400,300) with Z from 10 to 20
				// gives (200,150,15).
				Point3d center = new Point3d((boundingBoxSheet.minX + boundingBoxSheet.maxX) / 2.0, 
						(boundingBoxSheet.minY + boundingBoxSheet.maxY) / 2.0, 
						(boundingBoxSheet.minZ + boundingBoxSheet.maxZ) / 2.0);

				String information = gpp[i].sheetName + " ポリラインの数="
						+ Fmt.insertComma(array.length);
				// In per-file mode the DXF body name is prefixed so entries from different files
				// can be told apart.
				if (bodyName != null)
					information = bodyName + " " + information;

				consecutiveConfirm++;
				confirm2Info.addInfo(consecutiveConfirm, information,
						framePolyline3d, center, framePolyline3d);
			}
		}
	}

	/**
	 * 図郭単位のデータ
	 * 
	 */
	private class DataSet implements Comparable {
		/** 図郭の名前 */
		String sheetName;
		/** 図郭の外形矩形範囲 */
		Rect2d rect2dSheet;		
		/** ポリラインデータを登録するリスト */
		ArrayList arrayListPolyline3s = new ArrayList(10000);
		/** タイプを変換したデータ */
		private Polyline3s[] polyline3s = null;
		/** 立体の矩形範囲 */
		private Rect3d rect3dEntity = null;

		/**
		 * コンストラクタ
		 * 
		 * @param sheetName
		 *            図郭の名前
		 * @param rect2dSheet
		 *            図郭の外形矩形範囲
		 */
		DataSet(String sheetName, Rect2d rect2dSheet) {
			super();
			// Callers pass a clone, so each DataSet owns its rectangle.
			this.sheetName = sheetName;
			this.rect2dSheet = rect2dSheet;
		}

		/**
		 * 図郭内部のポリラインデータをリストから配列に移し替えて取得する
		 * 
		 * @return 図郭内部のポリラインデータ
		 */
		Polyline3s[] getPollyline3s() {
			// An empty list yields null, which every caller treats as a sheet without content.
			if (arrayListPolyline3s.isEmpty())
				return null;
			// The array is cached on first use, so later additions to the list would not show; it
			// must only be read after processPolyline has finished adding.
			if (polyline3s == null) {
				Object[] objArray = arrayListPolyline3s.toArray();
				polyline3s = new Polyline3s[objArray.length];
				System.arraycopy(objArray, 0, polyline3s, 0, objArray.length);
			}
			return polyline3s;
		}

		/**
		 * 図郭内部のポリラインデータで構成される立体の矩形範囲
		 * 
		 * @return 立体の矩形範囲
		 */
		Rect3d getRect3dEneity() {
			// Builds the same cached array if getPollyline3s has not run yet.
			if (arrayListPolyline3s.isEmpty())
				return null;
			if (polyline3s == null) {
				Object[] objArray = arrayListPolyline3s.toArray();
				polyline3s = new Polyline3s[objArray.length];
				System.arraycopy(objArray, 0, polyline3s, 0, objArray.length);
			}
			// The box is computed once from all cached polylines and reused.
			if (rect3dEntity == null) {
				rect3dEntity = new Rect3d();
				rect3dEntity.expand(polyline3s);
			}
			return rect3dEntity;
		}

		/**
		 * 図郭の名前で昇順にソートするときに使用する
		 * 
		 * @param obj
		 *            比較対象のオブジェクト
		 * @return 辞書順で自分がobjより前ならマイナス（自分＜obj）、同じなら0（自分＝obj）, 後ならプラス（自分＞obj）
		 */
		public int compareTo(Object obj) {
			// Names are compared with String.compareTo, e.g. "A1" sorts before "A2", which sorts
			// before "B1".
			DataSet gp = (DataSet) obj;
			// 図郭の名前で辞書順の比較
			return this.sheetName.compareTo(gp.sheetName);
		}
	}
}
