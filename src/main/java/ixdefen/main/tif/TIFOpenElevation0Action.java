/*
 * Lets the user pick one or more elevation TIFF files in a file chooser with an option panel,
 * reads each file's points while sampling and filtering them, and shows each file as a point-cloud
 * DEM scene. processDialog, or processDialogForBatch for batch runs without showing the chooser,
 * builds the chooser and panel once and keeps them in fields. process00 then hands off to
 * process01, which reads the chooser's selection and the panel's options. process01 loads each
 * file through process10, whose DataSet filters the points it is given, then process20 works out
 * one colour range and process21 registers a scene per file. process01 needs a dialog method to
 * have run first, because both fields start out null.
 */
package ixdefen.main.tif;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.file.dem.DEMData;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileFilter;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DEMLoader;
import ixdefen.j3d.loader.DEMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DEMMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class TIFOpenElevation0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**
	 * The four names are compared exactly in both dialog methods to pick last-folder slot 860 to
	 * 863; any other menu name keeps 860.
	 */
	public static final String MENU_NAME_0 = "開く TIFF(標高)";
	public static final String MENU_NAME_1 = "開く TIFF(標高) 1";
	public static final String MENU_NAME_2 = "開く TIFF(標高) 2";
	public static final String MENU_NAME_3 = "開く TIFF(標高) 3";

	// TIFF未定義値
	private static final double TIFF_UNDEF_VALUE = -3.4028230607370965E38;
	// 未定義(-999.0)
	private static final double UNDEF_ELEVATION = -999.0;

	/**
	 * Created on the first dialog call and reused after that, so the folder and selection carry
	 * over between runs; process01 reads getSelectedFiles from it.
	 */
	private JFileChooser jFileChooser;
	/**
	 * Accessory panel of the chooser and the source of every option read later by process01,
	 * process10, process20, process21 and the DataSet constructor; null until a dialog method has
	 * run.
	 */
	private TIFOpenElevation0Panel tifOpenElevation0Panel;

/**
 * TIFOpenElevation0Action
 * @param menuName String
 * @param owner AppMediator
 */
public TIFOpenElevation0Action(String menuName,
						AppMediator owner) {
	super(menuName, owner);
}
/**
 * processCheckLicense
 */
private void processCheckLicense() {
}
/**
 * processDialog
 * @return boolean
 */
@Override
public boolean processDialog() {
	// Passes no drag-and-drop info, so no files are preselected.
	return processDialog(null);
}
/**
 * processDialog
 * @param dragAndDropInfo DragAndDropInfo
 * @return boolean
 */
// 実行
@Override
public boolean processDialog( DragAndDropInfo dragAndDropInfo ) {
	// 処理経過時間
	super.measureInitialize();

	// 購入ユーザ確認
	processCheckLicense();

	// メニューの文字列でjFileChooserの参照先フォルダを使い分け
	int folderKind = 860;
	// The tests are independent rather than else-if, but the names are all different, so at most
	// one of them matches.
	if (menuName.compareTo(MENU_NAME_0) == 0) {
		folderKind = 860;
	}
	if (menuName.compareTo(MENU_NAME_1) == 0) {
		folderKind = 861;
	}
	if (menuName.compareTo(MENU_NAME_2) == 0) {
		folderKind = 862;
	}
	if (menuName.compareTo(MENU_NAME_3) == 0) {
		folderKind = 863;
	}

	// ファイル選択ダイアログの初期化
	if (jFileChooser == null) {
		// Runs only on the first call, so the title, the starting folder and the panel come from
		// that call and are kept for every later run.
		jFileChooser = new JFileChooser();
		jFileChooser.setDialogTitle( menuName +
			" --- " + "「開く バッチ処理(複数メニュー指定)」対応" );
		LastFolder.updateCurrentDirectory(jFileChooser, folderKind);

		String stitle = Util.getClassName();
		// The interactive path gives the panel null where batch mode passes currentPathName.
		tifOpenElevation0Panel = new TIFOpenElevation0Panel(menuName,
			stitle, null, jFileChooser, appMediator);
		tifOpenElevation0Panel.initialize();
		jFileChooser.setAccessory(tifOpenElevation0Panel);
		jFileChooser.setFileFilter( new TIFFileFilter() );
		// 複数ファイル選択可能
		jFileChooser.setMultiSelectionEnabled(true);
	}
	// ダイアログの有効無効更新
	tifOpenElevation0Panel.updateEnabled();

	// ダイアログの状態復帰
	if (dragAndDropInfo != null) {
		File[] chooseFileSet = dragAndDropInfo.getSelectedFile();
		if (chooseFileSet != null) {
			if (chooseFileSet.length > 0) {
				// フォルダ選択してからドラッグしたファイルを追加する
				jFileChooser.setCurrentDirectory( chooseFileSet[0].getParentFile() );
				jFileChooser.setSelectedFiles(chooseFileSet);
			}
		}
	}

	LandFrame landFrame = appMediator.getLandFrame();
	// Cancelling or closing returns false before any panel setting or last-folder value is stored.
	if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) {
		return false;
	}
	// Even with multi-select, this single file is used only for the null test and the last-folder
	// record; process01 reads the full selection.
	File fileOpenTif0 = jFileChooser.getSelectedFile();
	if (fileOpenTif0 == null) {
		return false;
	}

	// ★必須入力項目の入力確認
	if (tifOpenElevation0Panel.checkValid(menuName, appMediator)) {
		// ok
	} else {
		// Invalid required input stops the run after the dialog has closed, and no settings are
		// saved.
		return false;
	}

	// 画面上の項目からユーザ設定を更新
	tifOpenElevation0Panel.updateIni(false, null);

	// 最終フォルダ更新
	LastFolder.setFolderName(fileOpenTif0, folderKind, "tif");

	// True means process00 can go ahead with the chosen files and the panel settings just stored.
	return true;
}
/**
 * processDialogForBatch
 * @param currentPathName File
 * @param batchActionCallback Reportable
 */
// バッチモードでの実行(GUI表示なし)
public void processDialogForBatch(File currentPathName,
			Reportable batchActionCallback) {
	// 購入ユーザ確認
	processCheckLicense();

	// メニューの文字列でjFileChooserの参照先フォルダを使い分け
	int folderKind = 860;
	if (menuName.compareTo(MENU_NAME_0) == 0) {
		folderKind = 860;
	}
	if (menuName.compareTo(MENU_NAME_1) == 0) {
		folderKind = 861;
	}
	if (menuName.compareTo(MENU_NAME_2) == 0) {
		folderKind = 862;
	}
	if (menuName.compareTo(MENU_NAME_3) == 0) {
		folderKind = 863;
	}

	// ファイル選択ダイアログの初期化
	if (jFileChooser == null) {
		// The chooser and panel are built here but never shown, so process01 can still read the
		// panel settings and the chooser selection in batch mode.
		jFileChooser = new JFileChooser();
		jFileChooser.setDialogTitle(menuName);
		LastFolder.updateCurrentDirectory(jFileChooser, folderKind);

		String stitle = Util.getClassName();
		tifOpenElevation0Panel = new TIFOpenElevation0Panel(menuName,
			stitle, currentPathName, jFileChooser, appMediator);
		tifOpenElevation0Panel.initialize();
		jFileChooser.setAccessory(tifOpenElevation0Panel);
		jFileChooser.setFileFilter( new TIFFileFilter() );
		jFileChooser.setMultiSelectionEnabled(true);
	}

	// ダイアログの有効無効更新
	tifOpenElevation0Panel.updateEnabled();
}
/**
 * process00
 * @param checkInfoAll CheckInfo
 * @param checkInfoPlus CheckInfo
 * @param rect3dMinus Rect3d
 * @return boolean
 */
@Override
public boolean process00(CheckInfo checkInfoAll,
						 CheckInfo checkInfoPlus,
						 Rect3d rect3dMinus) {
	// 面データ登録
	this.process01(checkInfoAll, checkInfoPlus, rect3dMinus);

	// Always returns true; process01 reports its own early exits and out-of-memory stops.
	return true;
}
// 面データ登録
public void process01(CheckInfo checkInfoAll,
					  CheckInfo checkInfoPlus,
					  Rect3d rect3dMinus) {

	// 画面入力の設定を表示
	int samplingPitch = tifOpenElevation0Panel.getSamplingPitch();
	// The settings are written to the report before any file is read, so the log records the
	// filtering used; each DataSet reads the same values again when it is built.
	landReport.report(Reportable.REPORT, "サンプリング = 1 / " +
		 Fmt.insertComma(samplingPitch));
	boolean ignore000 = tifOpenElevation0Panel.isIgnore000();
	boolean ignore001 = tifOpenElevation0Panel.isIgnore001();
	boolean ignore999 = tifOpenElevation0Panel.isIgnore999();
	landReport.report(Reportable.REPORT, "除外するZ値 0.0 = " +
		 ignore000);
	landReport.report(Reportable.REPORT, "除外するZ値 -1.0 = " +
		 ignore001);
	landReport.report(Reportable.REPORT, "除外するZ値 -999.0以下 = " +
		 ignore999);
	File[] fileOpenTif0 = jFileChooser.getSelectedFiles();
	Chk.wrt("TIFOpenElevation0Action::process01 fileOpenTif0.length = " + fileOpenTif0.length);

	// 参照点を含む領域矩形のフィルタ
	Rect2d region = null;
	// 参照点を含む領域矩形を使用
	if (tifOpenElevation0Panel.isRectangleRegion()) {
		// 参照点(XYZ)
		Point3d refPoint = appMediator.getReferencePoint(0);
		if (refPoint != null) {
			// 矩形領域の１辺(m)
			double lengthMetre = tifOpenElevation0Panel.getRectangleRegion();
			if (lengthMetre > 0.0) {
				// Square centred on reference point 0. With reference point (1000, 2000) and a
				// side of 500 m, it spans x 750 to 1250 and y 1750 to 2250. If there is no
				// reference point, or the length is not positive, region stays null and every file
				// is tried.
				double half = lengthMetre / 2.0;
				region = new Rect2d(refPoint.x - half,
									refPoint.y - half,
									refPoint.x + half,
									refPoint.y + half);
			}
		}
	}
	// 選択ファイル毎に処理
	File[] fileOpenTifSet = null;
	if (region != null) {
		// The chooser selection is narrowed against the region. A null result ends the run with
		// only an attention message.
		fileOpenTifSet = TIFElevReadUtil.selectTifFileRect(fileOpenTif0,
			region, tifOpenElevation0Panel.getCoordSystemNumber(), landReport, false);
		if (fileOpenTifSet == null) {
			landReport.report(Reportable.ATTENTION, "参照点付近のTIFF(標高)ファイルがありません");
			return;
		}
	}
	else {
		// Without a region every selected file is tried; the extension test in the loop skips any
		// that are not TIFF files.
		fileOpenTifSet = fileOpenTif0;	// 全ファイル
	}

	// 読込済みデータ
	ArrayList arrayList = new ArrayList(fileOpenTifSet.length);

	// 読込ファイル数(座標が１個もない場合はカウントしない)
	int fileCount = 0;

	// A file that is neither .tif nor .tiff is skipped without updating the progress text, but it
	// still counts in the total shown for later files.
	for (int ii = 0; ii < fileOpenTifSet.length; ii++) {
		// TIFFファイルか(拡張子がtif or tiff)
		if (	StringUtil.isSameExtension(fileOpenTifSet[ii].getName(), "tif")
			 || StringUtil.isSameExtension(fileOpenTifSet[ii].getName(), "tiff")) {
			// メッセージ更新
			super.measureString0 = (ii + 1) + " / " + fileOpenTifSet.length + " " +
				fileOpenTifSet[ii].getName();

			// ファイル毎に処理
			DataSet dataSet = process10(fileOpenTifSet[ii]);

			Chk.wrt("TIFOpenElevation0Action::process01 ii=" + ii + " dataSet " + dataSet);
			// Dropped here are files that failed to read or read no points (process10 returns
			// null), and files whose filters kept no point. fileCount counts only the files that
			// are kept.
			if (dataSet != null) {
				// 座標が存在している場合
				if (dataSet.arrayListPoint3d.isEmpty() == false) {
					// 読込ファイル数をカウント
					fileCount++;

					// エントリに追加
					arrayList.add(dataSet);

					// メモリ状態表示更新
					appMediator.updateMemoryStatus();
				}
			}

			// 経過時間計測(キャンセルチェック)
			if (measureCanceled) {
				// Cancellation is checked after each file, so the current file always finishes.
				// The check after the loop then throws away everything read without building any
				// scene.
				break; // ループ中断
			}
		}
	}
	Chk.wrt("TIFOpenElevation0Action::process01 pass 1");

	// キャンセル
	if (measureCanceled) {
		return;
	}
	Chk.wrt("TIFOpenElevation0Action::process01 arrayList.size = " + arrayList.size());
	// From here on every DataSet holds at least one point, so rect3dVetex has been widened and
	// getPoint3d does not return null.
	if (arrayList.isEmpty() == false) {
		// arrayList から dataSetArray へ転記
		Object[] objArray = arrayList.toArray();
		DataSet[] dataSetArray = new DataSet[objArray.length];
		// ArrayList内のDataSet型objectから、DataSet型の配列を作成
		System.arraycopy(objArray, 0, dataSetArray, 0, objArray.length);

		// エントリのデータ更新(色設定)
		this.process20(dataSetArray);

		// 境界ボックス表示
		if (tifOpenElevation0Panel.isShowBoundingBox() == true) {
			for (int ii = 0; ii < dataSetArray.length; ii++) {
				// Entry numbers are the position in dataSetArray plus one. They count only kept
				// files, not the original selection.
				if (dataSetArray[ii].rect3dVetex != null) {
					if (dataSetArray[ii].rect3dVetex.isValid() == true) {
						Polyline3d polyline3d = dataSetArray[ii].rect3dVetex
							.createPolyline3dBox1();

						// チェックの対象の領域画面中心座標
						Point3d pnt3d = dataSetArray[ii].rect3dVetex.createPoint3d();

						// チェックの対象の領域境界矩形の情報
						checkInfoAll.addInfo(ii + 1,
							dataSetArray[ii].fileOpenTif.getName(),
							polyline3d, pnt3d, polyline3d);
					}
				}
			}
		}
	}

	if (fileCount > 0) {
		landReport.report(Reportable.REPORT, fileCount + "個のTIFファイルをリードしました");
	}
	appMediator.showReportLastRow();
	appMediator.updateMemoryStatus();
}
// ファイル毎に処理
private DataSet process10(File fileOpenTif0) {
	// ファイル毎に処理
	DataSet dataSet = new DataSet(fileOpenTif0);

	// 入力TIFファイルから読込処理
	TIFElevReadInfo tifElevReadInfo = null;
	// Coordinate system 0 is passed when the panel's option is off; otherwise the panel's number
	// is passed.
	int coordSystem = 0;
	if (tifOpenElevation0Panel.isCoordSystemNumber() == true) {
		coordSystem = tifOpenElevation0Panel.getCoordSystemNumber();
	}

	// dataSet is passed as the PointProcessor, so the points it keeps are the ones given to its
	// processXyz. The new Rect2d, Rect3d and two-element array are not read afterwards.
	tifElevReadInfo = TIFElevReadUtil.readElevation(fileOpenTif0,
		coordSystem, dataSet, this, new Rect2d(),
		new Rect3d(), new double[2], landReport, true);
	if (tifElevReadInfo == null) {
		ErrorLog.println("TIFOpenElevation0Action::process10 tifElevReadInfo is null");
		return null;
	}

	// If the read info reports no points, the file is handled as a read failure.
	if (tifElevReadInfo.getCountPoint() <= 0) {
		ErrorLog.println("TIFOpenElevation0Action::process10 count is zero");
		return null;
	}
	return dataSet;
}
// エントリのデータ更新(色設定)
private void process20(DataSet[] dataSetArray) {
	// 標高の色設定
	double colorZMin = Double.MAX_VALUE;
	// The extreme start values are replaced by the first file's Z values in hue0 mode. In
	// single-colour mode they are passed on unchanged, and process21 does not use them.
	double colorZMax = -Double.MAX_VALUE;
	// Stays 1 unless hue1 mode reads a tint count from the panel.
	int altitudeTints = 1;

	if (tifOpenElevation0Panel.isPointColorSingle() == false) {
		if (tifOpenElevation0Panel.isPointColorHue0() == true) {
			// 標高の範囲内で色変化
			for (int ii = 0; ii < dataSetArray.length; ii++) {
				// Hue0 uses the combined Z range of all loaded files, so every file shares one
				// colour scale: files spanning 10 to 50 and 30 to 120 give a range of 10 to 120.
				if (dataSetArray[ii].rect3dVetex.minZ < colorZMin) {
					colorZMin = dataSetArray[ii].rect3dVetex.minZ;
				}
				if (dataSetArray[ii].rect3dVetex.maxZ > colorZMax) {
					colorZMax = dataSetArray[ii].rect3dVetex.maxZ;
				}
			}
		} else if (tifOpenElevation0Panel.isPointColorHue1() == true) {
			// 標高の範囲外も色変化(画面で指定した範囲内で任意の段数の色変化)
			colorZMin = tifOpenElevation0Panel.getHueMinZ();
			// Hue1 takes the range and the number of tints from the panel instead of from the
			// data.
			colorZMax = tifOpenElevation0Panel.getHueMaxZ();
			altitudeTints = tifOpenElevation0Panel.getNnumberOfAltitudeTints();
		} else {
			// 不明な場合
			ErrorLog.println("TIFOpenElevation0Action::process21 unknown color style");
		}
	}

	// Files are registered in order. After an out-of-memory stop, later files are skipped and
	// earlier scenes remain.
	for (int ii = 0; ii < dataSetArray.length; ii++) {
		// ファイル毎に更新(メモリ不足なら中断)
		if (!this.process21(dataSetArray[ii], colorZMin, colorZMax, altitudeTints)) {
			break;
		}
	}
}
// ファイル毎のシーン登録。メモリ不足で処理を中断したとき false
private boolean process21(DataSet dataSet,
					   double colorZMin,
					   double colorZMax,
					   int altitudeTints) {

	// 点存在矩形領域の複製
	Rect3d rect3d = (Rect3d)dataSet.rect3dVetex.clone();
	// 世界座標系原点。XYZ形式
	TrunkScene trunkScene = appMediator.getTrunkScene();
	// The centre is read before this file's rectangle is added. If it is null, updateRefCoord runs
	// further down using the centre read after the rectangle was added.
	Point3d refPoint3dObject = trunkScene.getCenter();
	// 世界座標系原点を登録(サンプルデータを画面中心に収める)
	trunkScene.addMapRectangle(rect3d, false);
	// マップノードを平行移動するベクトル
	Vector3d vector = trunkScene.getOffsetVector();
	// ポイントサイズ
	int pointSize = tifOpenElevation0Panel.getPointSize();

	// 全座標を取得
	Point3d[] point3dArray = dataSet.getPoint3d();

	// 矩形領域フィルタ
	Point3d[] selectPoint3dArray = null;
	// 矩形領域でフィルタ
	if (dataSet.rect2dRectangleRegion != null) {
		// Points outside the region are dropped here as well. If none are left, a warning is given
		// and true is returned, so the next file is still processed, but this one gets no scene or
		// DEM entry.
		Rect2d region = dataSet.rect2dRectangleRegion;
		ArrayList listPoint3d = new ArrayList<>(point3dArray.length);
		for (int ii = 0; ii < point3dArray.length; ii++) {
			if (region.isInsideOn(point3dArray[ii].x, point3dArray[ii].y) == true) {
				listPoint3d.add(point3dArray[ii]);
			}
		}
		if (listPoint3d.isEmpty() == true) {
			// 座標が取得できなかった
			landReport.report(Reportable.WARNING, dataSet.fileOpenTif.getAbsolutePath() + " 参照点を中心とする矩形内に、ポイントが残りません");
			return true;
		}
		Object[] objArray = listPoint3d.toArray();
		selectPoint3dArray = new Point3d[objArray.length];
		System.arraycopy(objArray, 0, selectPoint3dArray, 0, objArray.length);
		landReport.report(Reportable.REPORT, "参照点を中心とする矩形内のポイント数 = " + Fmt.insertComma(selectPoint3dArray.length));
	}
	else {
		selectPoint3dArray = point3dArray;
	}

	DEMScene scene = null;
	try {
		// ノードへDEMシーンを追加
		DEMLoader demLoader = new DEMLoader();
		if (tifOpenElevation0Panel.isPointColorSingle() == true) {
			scene = demLoader.load(selectPoint3dArray
				, tifOpenElevation0Panel.getPointColor()
				, pointSize, vector);
		} else {
			if (   tifOpenElevation0Panel.isPointColorHue0() == true
				|| tifOpenElevation0Panel.isPointColorHue1() == true) {
				// 属性色を取得
				ArrayList attributeColorList = new ArrayList(selectPoint3dArray.length);
				// loadMulti fills attributeColorList with coloured points. When it returns any,
				// they replace the plain points, so the DEMData below stores the colours; Point3c
				// values fit in the Point3d array.
				scene = demLoader.loadMulti(selectPoint3dArray
										   , colorZMin
										   , colorZMax
										   , altitudeTints
										   , pointSize
										   , vector
										   , attributeColorList);
				if (attributeColorList.isEmpty() == false) {
					// ArrayList を Point3c[] へ転記
					Object[] objArray = attributeColorList.toArray();
					Point3c[] point3cArray = new Point3c[objArray.length];
					System.arraycopy(objArray, 0, point3cArray, 0, objArray.length);
					selectPoint3dArray = point3cArray;
				}
			} else {
				// 不明な場合
				ErrorLog.println("TIFOpenElevation0Action::process21 unknown color style");
				// An unknown colour style falls back to the single-colour load.
				scene = demLoader.load(selectPoint3dArray
					, tifOpenElevation0Panel.getPointColor()
					, pointSize, vector);
			}
		}
		trunkScene.addMapGroup(scene.getSceneGroup());
	} catch (OutOfMemoryError ex) {
		// 例外をスローしない(メインループにメッセージを上げる。処理中断)
		System.gc();
		// Out of memory is caught instead of being passed on. The warning is reported and shown,
		// and false tells process20 to stop the remaining files.
		landReport.report(Reportable.WARNING,
						  "メモリ不足で処理を中断しました");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		return false;
	}

	// 属性用 File入力File.getName()が属性値Node.getName
	File inputFile = dataSet.fileOpenTif;
	// DEMデータ作成
	DEMData demData = new DEMData(inputFile.getName(), selectPoint3dArray);
	// デジタル標高
	DEMMediator demMediator = new DEMMediator(demData, scene);
	// The file name, without its folder, names both the DEMData and the data manager's DEM node.
	appMediator.addDemMediator(demMediator); // mediator に追加
	appMediator.getDataManager().addDemNode(inputFile.getName(),
									pointSize, demMediator);

	// 世界座標系
	if (refPoint3dObject == null) {
		// 世界座標系を登録
		Point3d demRefDummyPoint3d = trunkScene.getCenter();
		// Reference coordinates are set here only when no centre existed before this file was
		// added.
		appMediator.updateRefCoord(demRefDummyPoint3d, 0, 0);
	}

	Chk.wrt("TIFOpenElevation0Action::process21 rect3d.minZ = " + rect3d.minZ);
	Chk.wrt("TIFOpenElevation0Action::process21 rect3d.maxZ = " + rect3d.maxZ);
	landReport.report(Reportable.REPORT, dataSet.fileOpenTif.getName());
	// These counts cover every point handed to processXyz, before sampling and region filtering.
	// The 0.0, -1.0 and -999.0 counts include points whose ignore flag is off. The highest and
	// lowest Z come from the kept points only.
	landReport.report(Reportable.REPORT, "  全点数 = " + Fmt.insertComma(dataSet.countAll));
	landReport.report(Reportable.REPORT, "  Z値が未定義 = " + Fmt.insertComma(dataSet.countUndef));
	landReport.report(Reportable.REPORT, "  Z値が-999.0以下 = " + Fmt.insertComma(dataSet.count999));
	landReport.report(Reportable.REPORT, "  Z値が-1.0 = " + Fmt.insertComma(dataSet.count001));
	landReport.report(Reportable.REPORT, "  Z値が0.0 = " + Fmt.insertComma(dataSet.count000));
	landReport.report(Reportable.REPORT, "  Z値の最高値 = " + rect3d.maxZ);
	landReport.report(Reportable.REPORT, "  Z値の最低値 = " + rect3d.minZ);
	// The displayed count is after the second region pass and matches what the scene was loaded
	// with.
	landReport.report(Reportable.REPORT, "  表示した点数 = " + Fmt.insertComma(selectPoint3dArray.length));
	return true;
}
/**
 * DataSet TIFファイル毎のデータ
 */
private class DataSet
	implements PointProcessor
{
	/**
	 * Copied from the panel in the constructor, so each file keeps the settings that were in force
	 * when it was read.
	 */
	File fileOpenTif;
	/**
	 * Used as a modulus on countAll: with a pitch of 4, only the points at counts 0, 4, 8 and so
	 * on pass sampling.
	 */
	int samplingPitch;
	boolean ignore000;
	boolean ignore001;
	boolean ignore999;

	// 全点数
	long countAll = 0;
	// 0.0点数
	int count000 = 0;
	// -1.0点数
	int count001 = 0;
	// -999.0以下点数
	int count999 = 0;
	// 未定義
	int countUndef = 0;

	// 参照点を含む領域矩形のフィルタ
	Rect2d rect2dRectangleRegion = null;

	/**
	 * 全座標
	 */
	private ArrayList arrayListPoint3d = new ArrayList(1_000_000);

	// 点存在矩形領域
	Rect3d rect3dVetex = new Rect3d();


/**
 * TIFFファイル毎のデータ
 * @param fileOpenTif File
 */
DataSet(File fileOpenTif) {
	this.fileOpenTif = fileOpenTif;
	this.samplingPitch = tifOpenElevation0Panel.getSamplingPitch();
	this.ignore000 = tifOpenElevation0Panel.isIgnore000();
	this.ignore001 = tifOpenElevation0Panel.isIgnore001();
	this.ignore999 = tifOpenElevation0Panel.isIgnore999();

	// 矩形領域フィルタ
	if (tifOpenElevation0Panel.isRectangleRegion()) {
		// 参照点XYZ
		Point3d refPoint = TIFOpenElevation0Action.this.appMediator.getReferencePoint(0);
		if (refPoint != null) {
			// 矩形領域の１辺(m)
			double lengthMetre = tifOpenElevation0Panel.getRectangleRegion();
			if (lengthMetre > 0.0) {
				// 世界座標系XY範囲を矩形にする
				double half = lengthMetre / 2.0;
				// The same square as process01's region, built again here so processXyz can test
				// every point against it.
				rect2dRectangleRegion = new Rect2d(refPoint.x - half,
											  refPoint.y - half,
											  refPoint.x + half,
											  refPoint.y + half);
			}
		}
	}
}
/**
 * processXyz
 * @param processX double
 * @param processY double
 * @param processZ double
 */
@Override
public void processXyz(double processX,
					   double processY,
					   double processZ) {
	// Classification still runs after sampling has rejected a point, so the counters cover all
	// points.
	boolean isValid = true;

	// サンプリング
	if (countAll % this.samplingPitch != 0) {
		isValid = false;
	}
	// 累計点数カウント
	countAll++;

	// Z値の分類
	double elevation = processZ;
	// The branches are tested in order and only one can apply. The no-data value comes first and
	// is always dropped. Next are values at or below -999.0, including values isSameZ treats as
	// equal to it, then values near -1.0, then values near 0.0. For example, -2000.0 goes into
	// count999 and is dropped only when ignore999 is set.
	if (elevation == TIFF_UNDEF_VALUE) {
		countUndef++;
		isValid = false; // 除外
	} else if (elevation <= UNDEF_ELEVATION || Geom3d.isSameZ(elevation, UNDEF_ELEVATION)) {
		count999++;
		// 除外する？(Z値が-999.0以下)
		if (ignore999) { isValid = false; }
	} else if (Geom3d.isSameZ(elevation, -1.0)) {
		count001++;
		// 除外する？(Z値が-1.0 イコール)
		if (ignore001) { isValid = false; }
	} else if (Geom3d.isSameZ(elevation, 0.0)) {
		count000++;
		// 除外する？(Z値が0.0 イコール)
		if (ignore000) { isValid = false; }
	}

	// 矩形領域フィルタ
	if (this.rect2dRectangleRegion != null) {
		// The X and Y are tested exactly as the caller passed them.
		if (this.rect2dRectangleRegion.isInside(processX, processY) == false) {
			isValid = false;
		}
	}

	// Only kept points widen rect3dVetex, so the bounding box, the reported Z range and hue0's
	// colour range all reflect the filtered data.
	if (isValid == true) {
		// 点存在矩形領域を膨らませる
		this.rect3dVetex.expand(processX, processY, elevation);

		// 配列に追加
		Point3d addPoint = new Point3d(processX, processY, elevation);
		this.arrayListPoint3d.add(addPoint);
	}
}
/**
 * PointListをPoint3d配列で取得
 * @return Point3d[]
 */
Point3d[] getPoint3d() {
	// Returns null when no point was kept.
	if (this.arrayListPoint3d.isEmpty() == true) {
		return null;
	} else {
		// Point3d[] をコンバートして取得
		return Point3dUtil.systemArraycopy(this.arrayListPoint3d);
	}
}
}
}
