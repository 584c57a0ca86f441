/*
 * Reads a polygon shapefile, or every shapefile in a folder and optionally its subfolders, and
 * merges the polygons that share each value of one chosen attribute field into outline polygons.
 * The result goes to a new polygon shapefile that keeps only that field, and the source .prj is
 * copied next to it. processDialog or processDialogForBatch must run first, since they create the
 * shared dialog that later steps read for the field name, paths and child-folder flag. process00
 * passes through process01 to process02, which checks paths and calls process04 per file, directly
 * or through the recursive process03. process04 reads, checks, builds output with
 * processCreateShpData and process05/process06, then writes; measureCanceled is checked between
 * files.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPPolylineUtil;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * ポリゴンの輪郭線シェープを属性別にファイル保存するアクション
 */
public class SHPToOutlineShp1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "ポリゴンの輪郭線シェープ作成(属性別)";

	/** 0メートルを表す数字 */
	private static final double ELEVATION_ZERO = 0.0;

	/**
	 * Created lazily on the first dialog call and reused afterwards; it is null until
	 * processDialog or processDialogForBatch has run, so process02 and the steps below must not be
	 * called before that.
	 */
	private SHPToOutlineShp1Dialog shpToOutlineShp1Dialog;

	/**
	 * コンストラクタ
	 * 
	 * @param bDialog
	 *            スーパークラスに渡すフラグ
	 * @param appMediator
	 *            アプリケーションのMediator
	 */
	public SHPToOutlineShp1Action(boolean bDialog, AppMediator appMediator) {
		super(MENU_NAME, bDialog, appMediator);
	}

	/**
	 * ライセンスオプションが正しいならtrueにする
	 */
	private void processCheckLicense() {

		// Either option sets hasLicense; this method only ever sets it to true, never back to
		// false.
		if (OptOpt.option_fukken_co_jp_20190201()) {
			hasLicense = true;
		}

		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/* (非 Javadoc)
	 * @see ixdefen.main.WelraTroAction#processDialog()
	 */
	@Override
	public boolean processDialog() {

		// The license check runs before the dialog opens, so an unlicensed user can stop here;
		// declining returns false without showing the dialog.
		processCheckLicense();

		if (!hasLicense) {
			boolean isContinue = appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータしか保存しません");
			if (!isContinue) {
				return false;
			}
		}

		// クラス名を取得する
		String className = Util.getClassName();
		LandFrame currentLandFrame = appMediator.getLandFrame();

		// SHPToOutlineShp1Dialogを作成する
		if (shpToOutlineShp1Dialog == null) {
			// 初回
			shpToOutlineShp1Dialog = new SHPToOutlineShp1Dialog(MENU_NAME,
					className, null, appMediator);
			// Only on the first call is the new dialog packed and centred on the main frame; later
			// calls just re-initialize, keeping its size and position.
			shpToOutlineShp1Dialog.initialize();
			shpToOutlineShp1Dialog.pack();
			shpToOutlineShp1Dialog.setLocationToCenter(currentLandFrame);

		} else {
			shpToOutlineShp1Dialog.initialize();
		}

		shpToOutlineShp1Dialog.setVisible(true);

		// キャンセルボタンの場合
		if (!shpToOutlineShp1Dialog.isOK()) {
			// False when the dialog is closed without OK; true only after OK.
			return false;
		}

		return true;
	}

	/**
	 * Batch variant: it asks no confirmation and never shows the dialog. On later calls the folder
	 * is passed with updateIni before initialize.
	 */
	public void processDialogForBatch(File folderFile, Reportable landReport) {

		processCheckLicense();

		// クラス名を取得する
		String className = Util.getClassName();
		LandFrame currentLandFrame = appMediator.getLandFrame();

		// SHPToOutlineShp1Dialogを作成する
		if (shpToOutlineShp1Dialog == null) {
			// 初回
			shpToOutlineShp1Dialog = new SHPToOutlineShp1Dialog(MENU_NAME,
					className, folderFile, appMediator);
			shpToOutlineShp1Dialog.initialize();
			shpToOutlineShp1Dialog.pack();
			shpToOutlineShp1Dialog.setLocationToCenter(currentLandFrame);

		} else {
			shpToOutlineShp1Dialog.updateIni(true, folderFile);
			shpToOutlineShp1Dialog.initialize();
		}
	}

	/* (非 Javadoc)
	 * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo, ixdefen.util.CheckInfo, ixdefen.geometry.Rect3d)
	 */
	@Override
	public boolean process00(CheckInfo checkInfoOpen,
			CheckInfo checkInfoNRect, Rect3d shpRect) {

		// Whatever process01 does, this always returns true.
		process01(checkInfoOpen, checkInfoNRect, shpRect);

		return true;
	}

	//------------------------------------------------------------
	// 測量系用のメルソッド
	//------------------------------------------------------------

	/**
	 * 測量系用のメルソッド
	 */
	public void process01(CheckInfo checkInfoOpen, CheckInfo checkInfoNRect,
			Rect3d shpRect) {

		// Without a license processing still goes on; process04 passes the trial flag to the
		// writer.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfoOpen, checkInfoNRect, shpRect);
	}

	//------------------------------------------------------------
	// SHPToOutlineShp1ActionのProcess
	//------------------------------------------------------------

	/**
	 * SHPToOutlineShp1ActionのProcess。
	 */
	public void process02(CheckInfo checkInfoOpen, CheckInfo checkInfoNRect,
			Rect3d shpRect) {

		String keyWord = shpToOutlineShp1Dialog.getFieldName();
		landReport.report(Reportable.REPORT, "参照するフィールド名=「" + keyWord + "」");

		// 入力ファイルのShapeを検証する
		if (shpToOutlineShp1Dialog.isFileOrFolderFile()) {
			// 入力ファイルのShapeを検証する

			String inputShapeFileName = shpToOutlineShp1Dialog.getOpenShp();
			if (inputShapeFileName == null || inputShapeFileName.length() == 0) {
				// 入力ファイルが指定されてない場合
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}

			File sourceFile = new File(inputShapeFileName);
			if (!sourceFile.exists()) {
				// ファイルが存在しない 場合
				landReport.report(Reportable.WARNING, "ファイル[" + inputShapeFileName
						+ "]がありません");
				return;
			}

			if (!sourceFile.isFile()) {
				// ファイルとしてチェック指定されているが、ファイルでない
				landReport.report(Reportable.WARNING, "ファイル[" + inputShapeFileName
						+ "]はファイルではありません");
				return;
			}


			landReport.report(Reportable.REPORT, "入力ファイル " + sourceFile.getAbsolutePath());

			File saveFile = null;
			String saveFileName = shpToOutlineShp1Dialog.getSaveShp();
			// A name whose extension is not shp gets ".shp" appended, e.g. "out" becomes
			// "out.shp".
			if (saveFileName != null && saveFileName.length() > 0) {
				// シェープセーブのファイル名が入っているので、Fileを作成する
				if (!StringUtil.isSameExtension(saveFileName, "shp")) {
					saveFileName += ".shp";
				}

				// 出力ファイルを作成する
				saveFile = new File(saveFileName);
			}

			// saveFile stays null only when the save name was empty or null.
			if (saveFile == null) {
				landReport.report(Reportable.WARNING, "出力ファイルが指定されていません");
				return;
			}

			// 実際の処理を行う
			process04(sourceFile, saveFile, checkInfoOpen, checkInfoNRect);

		} else {
			// 入力フォルダのShapeを検証する

			String shapeFolderName = shpToOutlineShp1Dialog.getOpenShp();
			if (shapeFolderName == null || shapeFolderName.length() == 0) {
				// 入力フォルダが指定されてない場合
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}

			// ＳＨＰ入力フォルダを取得する
			File shapeFile = new File(shapeFolderName);

			// ＳＨＰ出力フォルダを取得する
			String saveFileName = shpToOutlineShp1Dialog.getSaveShp();
			File saveFile = null;

			if (saveFileName != null && saveFileName.length() > 0) {
				saveFile = new File(saveFileName);

				// The top output folder must already exist here even in recursive mode; process03
				// creates only the folders below it.
				if (!saveFile.exists()) {
					// 出力フォルダが存在しない 場合
					landReport.report(Reportable.WARNING, "SHP出力のフォルダ["
							+ saveFile.getAbsolutePath() + "]がありません");
					return;
				}
			}

			if (saveFile == null) {
				landReport.report(Reportable.WARNING, "SHP出力のフォルダが指定されていません");
				return;
			}

			// 子フォルダも検証する場合
			boolean isProcessChildFolder = shpToOutlineShp1Dialog.isProcessChildFolder();

			if (!isProcessChildFolder) {
				// 子フォルダは検証しない方法
				// フォルダの中のＳＨＰファイルをリストアップ処理する
				// ＳＨＰリストアップ
				File[] files = SHPUtil.listupShpFiles(shapeFile, landReport);
				// A null list ends processing without a further message here.
				if (files == null) {
					// エラー終了
					return;
				}

				// 検証する
				for (int iIndex = 0; iIndex < files.length; iIndex++) {
					// This mode never creates the output folder; it must already exist (checked
					// above).
					File fullPathSaveFile = new File(saveFile, files[iIndex].getName());

					// 実際の処理を行う
					process04(files[iIndex], fullPathSaveFile, checkInfoOpen, checkInfoNRect);

					// Cancellation is checked only after a file finishes, so the file in progress
					// is completed first.
					if (measureCanceled) {
						return;
					}
				}

			} else {
				// 子フォルダを検証する方法
				process03(shapeFile, saveFile, checkInfoOpen, checkInfoNRect);

			}
		}
	}

	/**
	 * フォルダ内のSHPファイルを処理する。成功した数を返す。
	 */
	public int process03(File targetDir, File saveDir, CheckInfo checkInfoOpen,
			CheckInfo checkInfoNRect) {

		// Counts only files that process04 reports as written, including those in subfolders.
		int count = 0;

		if (saveDir == null) {
			return count;
		}

		// 現在のフォルダ内にあるファイルを取得する
		File[] files = targetDir.listFiles();

		// listFiles gives null when the path is not a readable folder, so a missing input folder
		// yields 0 without a message.
		if (files == null || files.length == 0) {
			return count;
		}

		// 子フォルダの処理をするかのフラッグを取得する
		boolean isProcessChildFolder = shpToOutlineShp1Dialog.isProcessChildFolder();

		// カレントのフォルダ内のファイルとフォルダを処理する
		for (int iIndex = 0; iIndex < files.length; iIndex++) {
			// The output folder for this level is created only when a .shp file is found, so input
			// folders without shapefiles leave no output folder; if creation fails, the count so
			// far is returned.
			if (files[iIndex].isFile()) {
				// ファイルだった場合

				if (StringUtil.isSameExtension(files[iIndex].getName(), "shp")) {
					// 拡張子がshpの場合

					// 保存フォルダの検証をする
					if (!saveDir.exists() && !saveDir.mkdirs()) {
						// 保存ディレクトリを作成する
						landReport.report(Reportable.WARNING, "フォルダ「" + saveDir
								+ "」が作成できません");
						return count;
					}

					// 保存のファイルをセットする
					File saveFile = new File(saveDir, files[iIndex].getName());

					// 実際の処理を行う
					if (process04(files[iIndex], saveFile, checkInfoOpen, checkInfoNRect)) {
						// 成功した
						count += 1;
					}

					if (measureCanceled) {
						break;
					}
				}

			} else if (files[iIndex].isDirectory()) {
				// フォルダだった場合

				if (!isProcessChildFolder) {
					continue; // 処理しない場合
				}

				String path = files[iIndex].getName();
				// Output mirrors the input tree: a child folder "a" of targetDir writes into
				// saveDir/a.
				File nextSaveDir = new File(saveDir, path);

				// 子フォルダでこのメルソッドを呼び出す
				count += process03(files[iIndex], nextSaveDir,
						checkInfoOpen, checkInfoNRect); // Recursive

				// A cancel inside the recursive call breaks its loop, then this level sees the
				// same flag and breaks too, unwinding every level.
				if (measureCanceled) {
					break;
				}
			}
		}

		return count;
	}

	/**
	 * 実際の検証を行う。 成功ならtrueを返す。
	 */
	private boolean process04(File openFile, File saveFile, CheckInfo checkInfoOpen,
			CheckInfo checkInfoNRect) {

		// 処理中ダイアログに文字を設定する。
		measureString1 = "リード " + openFile.getAbsolutePath();

		// Shapeファイルを読む
		SHPData shpData = SHPReadUtil.readShapeFile(openFile, landReport, appMediator
				.getLandFrame());

		// A null result means the file could not be read; nothing is written.
		if (shpData == null) {
			return false;
		}

		// ポリゴンシェープファイルかチェックする
		if (!shpData.isPolygon()) {
			// ポリゴンのシェープファイルではないエラー
			landReport.report(Reportable.WARNING, openFile.getAbsolutePath()
					+ " ポリゴンのシェープファイルではありません");
			return false;
		}

		// フィールド名を取得する
		String fileldName = shpToOutlineShp1Dialog.getFieldName();
		// フィールドがあるかチェックする
		if (!shpData.hasFieldName(fileldName)) {
			// フィールドがないエラー
			landReport.report(Reportable.WARNING, openFile.getAbsolutePath() + " フィールド「"
					+ fileldName + "」がありません");
			return false;
		}

		// 必要なshpDataのサイズを作成する
		SHPData saveShpData = processCreateShpData(shpData, fileldName, saveFile);

		// ポリゴンをリストアップする
		process05(shpData, fileldName, saveShpData);

		// Success is judged by whether any record is alive, not by process05's count; with none,
		// no output file is written.
		if (!saveShpData.hasAliveShape()) {
			// 出力データがない時はfalseにする

			return false;

		} else {
			// 処理中ダイアログに文字を設定する。
			measureString1 = "保存 " + openFile.getAbsolutePath();

			int recordCount = saveShpData.getRecordCountAlive();
			// An unlicensed run writes in trial mode, which matches the dialog warning that only
			// part of the data is saved.
			boolean trial = !hasLicense;

			// write
			if (!SHPWriteUtil.writeShpFile(saveShpData, saveFile, landReport,
					"レコード数=" + Fmt.insertComma(recordCount), trial)) {

				return false;
			}

			// .prj ファイルをコピーする
			PRJWriter.copyPrjFile(openFile, saveFile, landReport);

			// The .prj copy result is not checked; the file counts as written either way.
			return true;
		}
	}

	/**
	 * フィールドの値ごとに輪郭線を作成する。成功した数を返す。
	 */
	private int process05(SHPData shpData, String keyWord, SHPData saveShpData) {

		// Each string returned is later used as a filter value in process06; null is reported as
		// the field being entirely blank.
		String[] keyWordOpen = shpData.getFieldString(keyWord);

		if (keyWordOpen == null) {
			landReport.report(Reportable.WARNING, shpData.getFileName() + " フィールド「"
					+ keyWord + "」に記録されている値は全て空白です");
			return 0;
		}

		for (int iIndex = 0; iIndex < keyWordOpen.length; iIndex++) {
			landReport.report(Reportable.REPORT, shpData.getFileName() + " フィールド「"
					+ keyWord + "」の値 = 「" + keyWordOpen[iIndex] + "」");
		}


		Rect3d shpRect3d = shpData.getBoundingBox();
		// The coordinate kind is decided once from the whole file's bounding box, and every value
		// of the file uses the same decision.
		boolean isBl = DecimalLatitudeAndLongitude.mayBeBl(shpRect3d.minX,
				shpRect3d.minY, shpRect3d.maxX, shpRect3d.maxY);

		if (isBl) {
			// 座標が十進緯度経度の場合
			landReport.report(Reportable.REPORT, shpData.getFileName()
					+ " 座標は十進緯度経度");
		} else {
			// 座標が２次元の場合
			landReport.report(Reportable.REPORT, shpData.getFileName()
					+ " 座標は平面直角座標系");
		}

		int count = 0;

		// Progress uses the zero-based index for the bar and a one-based label, e.g. the third of
		// five values shows "3 / 5".
		measureCountAll = keyWordOpen.length;

		for (int iIndex = 0; iIndex < keyWordOpen.length; iIndex++) {
			measureCountCurrent = iIndex;
			measureString0 = shpData.getFileName() + " " + keyWord + " "
			+ (iIndex + 1) + " / " + keyWordOpen.length + " "
			+ keyWordOpen[iIndex];

			// 内部処理
			if (process06(shpData, isBl, keyWord, keyWordOpen[iIndex], saveShpData)) {
				// 成功の場合
				count += 1;
			}
		}

		return count;
	}

	/**
	 * 内部処理
	 */
	private boolean process06(SHPData shpData, boolean isMultiple, String keyWord,
			String keyWordOpen, SHPData saveShpData) {

		// Selects only the records whose key field equals this value.
		SHPRecord[] shpRecordOpen = shpData.getRecordArray(keyWord, keyWordOpen);
		if (shpRecordOpen == null) {
			ErrorLog.println("SHPToOutlineShp1Action::process06 shpRecordOpen is null");
			return false;
		}
		Chk.wrt("SHPToOutlineShp1Action::process06 shpRecordOpen.length = " + Fmt.insertComma(shpRecordOpen.length));

		SHPPolyline[] shpPolylneOpen = SHPPolylineUtil
				.getShpPolylineArray(shpRecordOpen);
		if (shpPolylneOpen == null) {
			ErrorLog.println("SHPToOutlineShp1Action::process06 shpPolylneOpen is null");
			return false;
		}
		Chk.wrt("SHPToOutlineShp1Action::process06 shpPolylneOpen.length = " + Fmt.insertComma(shpPolylneOpen.length));

		// 全体の矩形の領域を作成する。
		Rect2d rect2dAll = new Rect2d();

		// The total point count of all polylines is passed to NetWork together with the overall
		// box.
		int count2d = 0;

		// 矩形を作成する。
		for (int iIndex = 0; iIndex < shpPolylneOpen.length; iIndex++) {
			rect2dAll.expand(shpPolylneOpen[iIndex].getRectangle());
			count2d += shpPolylneOpen[iIndex].getCount(); // ポイント数
		}

		// The box and every polyline are scaled by the same factor so they stay consistent inside
		// the network, e.g. longitude 139.5 becomes 13950000.0.
		if (isMultiple) {
			// 座標が十進緯度経度の場合、100000倍する。
			rect2dAll.minX = rect2dAll.minX * 100000.0;
			rect2dAll.minY = rect2dAll.minY * 100000.0;
			rect2dAll.maxX = rect2dAll.maxX * 100000.0;
			rect2dAll.maxY = rect2dAll.maxY * 100000.0;
		}

		// Netの中に面として登録を始める
		NetWork net = new NetWork(rect2dAll, count2d);

		// Polyline3dを取り出して検索する
		for (int iIndex = 0; iIndex < shpPolylneOpen.length; iIndex++) {
			Polyline3d polyline3d = shpPolylneOpen[iIndex].createPolyline3d();

			// 高さをセットする
			polyline3d.setZ(ELEVATION_ZERO);

			if (isMultiple) {
				// 座標が十進緯度経度の場合、ポリゴン座標を100000倍する。
				polyline3d.scaleXY(100000.0);
			}

			int total = polyline3d.size();

			net.addPolygonForOutline(total, polyline3d.getX(),
					polyline3d.getY(), polyline3d.getZ(), polyline3d, false);
		}

		// 輪郭線を作成する。
		Polyline3d[] polyline3d1 = net.createOutlinePolyline3d();

		// Without outline lines this value adds no record and counts as a failure.
		if (polyline3d1 == null) {
			ErrorLog.println("SHPToOutlineShp0Action::process06 polyline3d1 is null");
			return false;
		}
		Chk.wrt("SHPToOutlineShp1Action::process06 polyline3d1 length = " + Fmt.insertComma(polyline3d1.length));

		// 輪郭線ポリゴンを作成する。
		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyline3d1, true, null);

		if (polygonOutside == null || polygonOutside.length == 0) {
			ErrorLog.println("SHPToOutlineShp1Action::process06 polygonOutside is null");
			return false;
		}

		Chk.wrt("SHPToOutlineShp1Action::process06 polygonOutside length = " + Fmt.insertComma(polygonOutside.length));

		// Undoes the earlier scaling so the output is in the input's degrees, e.g. 13950000.0
		// returns to 139.5, subject to floating-point rounding.
		if (isMultiple) {
			// 座標が十進緯度経度の場合、座標系をもとに戻す。
			for (int iIndex = 0; iIndex < polygonOutside.length; iIndex++) {
				polygonOutside[iIndex].scaleXY(1.0 / 100000.0); // 100000分の1にする。
			}
		}

		for (int iIndex = 0; iIndex < polygonOutside.length; iIndex++) {
			// レコードを作成する
			SHPRecord shpRecord = saveShpData.createNewRecord();

			// オプション項目をセットする
			shpRecord.setAttributeString(keyWord, keyWordOpen);

			// Polyline配列を取得する
			Polyline3d[] polyline3d2Source = polygonOutside[iIndex].getPolyline3dAll();

			for (int jIndex = 0; jIndex < polyline3d2Source.length; jIndex++) {
				// Every ring of the polygon has its vertex order reversed before it is stored.
				polyline3d2Source[jIndex].reverse();
			}

			for (int jIndex = 0; jIndex < polyline3d2Source.length; jIndex++) {
				shpRecord.addElement(new SHPPolyline(polyline3d2Source[jIndex], false, false, shpRecord));
			}

			saveShpData.addRecord(shpRecord);
		}

		return true;
	}

	/**
	 * 必要なshpDataのサイズを作成する
	 */
	private SHPData processCreateShpData(SHPData shpData, String fileldName, File saveFile) {

		// フィールド名からインデックスを取得する
		DBFData dbfData = shpData.getDbfData();
		// hasFieldName was checked in process04 before this call, so the column lookup refers to
		// an existing field.
		int columnIndex = dbfData.getColumnIndex(fileldName);

		// The output schema has exactly one field, copying the source column's type, length and
		// decimals; the group and subgroup arrays stay zero.
		String[] fieldName = new String[1];
		char[] fieldType = new char[1];
		int[] fieldLength = new int[1];
		int[] fieldDecimal = new int[1];
		int[] tmpGroup = new int[1];
		int[] tmpSubgroup = new int[1];

		int iIndex = 0;
		fieldName[iIndex] = fileldName;
		fieldType[iIndex] = dbfData.getFieldType(columnIndex);
		fieldLength[iIndex] = dbfData.getFieldLength(columnIndex);
		fieldDecimal[iIndex] = dbfData.getDecimalLength(columnIndex);
		iIndex += 1;

		// SHPData作成
		return new SHPData(SHPData.SHAPE_TYPE_POLYGON_0, saveFile.getName(), saveFile.getAbsolutePath(),
				fieldName, fieldType, fieldLength, fieldDecimal, tmpGroup, tmpSubgroup,
				landReport);
	}
}
