/*
 * Lets the user pick one or more e-DEM files in a multi-select file chooser whose accessory panel
 * holds the options, then shows each file's points as a 3D DEM scene. createFileChooser builds the
 * chooser and panel once, so processDialog or processDialogForBatch must run before process00,
 * because process02 reads both the panel settings and the selected files. process10 reads each
 * file into a DataSet, whose processXyz can convert latitude and longitude to plane coordinates,
 * clip points to a square around reference point 0, and widen a bounding box. process20 then
 * chooses a hue height range shared by all files, and process21 loads one scene per file and
 * registers it with the trunk scene, a DEMMediator and the data tree.
 */
package ixdefen.main.edem;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.file.dem.DEMData;
import ixdefen.file.edem.EDEMData;
import ixdefen.file.edem.EDEMDataUtil;
import ixdefen.file.edem.EDEMFileFilter;
import ixdefen.file.edem.EDEMPoint;
import ixdefen.file.edem.EDEMPointUtil;
import ixdefen.geometry.BL2XY;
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

/**
 * e-DEMファイル表示。
 * 
 */
public class EDEMOpenToDem0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー１「開く E-DEM(.edem)dem」 */
	public static final String MENU_NAME_0 = "開く E-DEM(.edem)dem";

	/** メニュー２「開く E-DEM(.edem)dem 1」 */
	public static final String MENU_NAME_1 = "開く E-DEM(.edem)dem 1";

	/** メニュー３「開く E-DEM(.edem)dem 2」 */
	public static final String MENU_NAME_2 = "開く E-DEM(.edem)dem 2";

	/** メニュー４「開く E-DEM(.edem)dem 3」 */
	public static final String MENU_NAME_3 = "開く E-DEM(.edem)dem 3";

	/** EDEM表示パネル */
	private EDEMOpenToDem0Panel edemOpenToDem0Panel;

	/** ファイル選択 */
	private JFileChooser jFileChooser;

	/** 平面直角座標へ変換するか。 */
	private boolean isTransformToXy = false;

	/** 平面直角座標系の番号。 */
	private int coordSystemNumber = 0;

	/**
	 * コンストラクタ。
	 * 
	 * @param nnm
	 *            メニュー名
	 * @param appMediatorP
	 *            アプリケーションの仲介者
	 */
	public EDEMOpenToDem0Action(String nnm, AppMediator appMediatorP) {
		// Only hands the menu name and mediator to the parent; the chooser and panel are built
		// later, on the first dialog call.
		super(nnm, appMediatorP);
	}

	/**
	 * ライセンス審査(dummy)。
	 */
	private void processCheckLicense() {
	}

	@Override
	public boolean processDialog() {

		// Delegates with no drag-and-drop info, so the chooser opens with whatever selection it
		// already holds.
		return this.processDialog(null);
	}

	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {

		this.processCheckLicense();

		super.measureInitialize();

		// 最終ディレクトリ
		int folderCode = 580;

		// Each menu name gets its own folder code, so the four menus remember separate last
		// folders; a name matching none of them keeps 580 here.
		if (menuName.compareTo(MENU_NAME_0) == 0) {
			folderCode = 1070;
		}
		if (menuName.compareTo(MENU_NAME_1) == 0) {
			folderCode = 1071;
		}
		if (menuName.compareTo(MENU_NAME_2) == 0) {
			folderCode = 1072;
		}
		if (menuName.compareTo(MENU_NAME_3) == 0) {
			folderCode = 1073;
		}

		// ファイルセレクタを用意する。
		this.createFileChooser(null);

		// 有効状態を更新する
		edemOpenToDem0Panel.updateEnabled();

		// ドラッグ＆ドロップが提供される場合
		if (dragAndDropInfo != null) {

			// ドラッグ＆ドロップされたファイルの指定
			File[] fileArray00 = dragAndDropInfo.getSelectedFile();

			// 指定がある場合にだけ適用する。
			if ((fileArray00 != null) && (fileArray00.length > 0)) {

				// Dropped files are preselected and the chooser opens in the folder of the first
				// one; a null or empty array leaves the previous selection as it was.
				jFileChooser.setCurrentDirectory(fileArray00[0].getParentFile());
				jFileChooser.setSelectedFiles(fileArray00);
			}
		}

		// 開くダイアログで２件以上のファイルを指定できるように作る。

		AppMediator amtr = this.appMediator;
		LandFrame jfrm = amtr.getLandFrame();

		// Only Approve goes on; Cancel or closing the dialog returns false with nothing saved or
		// recorded.
		int ret = jFileChooser.showOpenDialog(jfrm);

		// キャンセルの場合
		if (ret != JFileChooser.APPROVE_OPTION) {
			return false;
		}

		// This single file is only used as a null check and to record the last folder; process02
		// reads the full list through getSelectedFiles.
		File folderChu = jFileChooser.getSelectedFile();

		// null対応
		if (folderChu == null) {
			return false;
		}

		// 適合状態の確認
		boolean checkValidRet = edemOpenToDem0Panel.checkValid(this.menuName, this.appMediator);
		if (!checkValidRet) {

			return false;
		}

		// 入力値を保存する
		File iniId = null;
		edemOpenToDem0Panel.updateIni(false, iniId);

		// 最終処理フォルダを記録する
		LastFolder.setFolderName(folderChu, folderCode, StringUtil.getExtension(folderChu.getName()));

		return true;
	}

	/**
	 * バッチプロセスでダイアログを処理する。<br>
	 * ０、画面パネルを生成する。<br>
	 * １、入力値を設定する。
	 * 
	 * @param infoFile
	 *            情報保存したiniフォルダ
	 */
	public void processDialogForBatch(File infoFile, Reportable reportable) {

		// Shows no dialog; it only prepares the chooser and panel, passing infoFile to the panel
		// if they do not exist yet.
		this.processCheckLicense();

		// ファイルセレクタを用意する。
		this.createFileChooser(infoFile);

		// 有効状態を更新する
		edemOpenToDem0Panel.updateEnabled();

	}

	/**
	 * ファイルセレクタを用意する。
	 */
	private void createFileChooser(File infoFile) {

		// 最終ディレクトリ
		int folderCode = 1070;

		// Same mapping as in processDialog, but an unknown menu name falls back to 1070; the code
		// is only used while the chooser is first built.
		if (menuName.compareTo(MENU_NAME_0) == 0) {
			folderCode = 1070;
		}
		if (menuName.compareTo(MENU_NAME_1) == 0) {
			folderCode = 1071;
		}
		if (menuName.compareTo(MENU_NAME_2) == 0) {
			folderCode = 1072;
		}
		if (menuName.compareTo(MENU_NAME_3) == 0) {
			folderCode = 1073;
		}

		// 1回のみ生成する。
		if (jFileChooser == null) {

			// Built once and kept for the life of the action, so the filter, panel and file
			// selection persist between runs.
			jFileChooser = new JFileChooser(); // 共通ダイアログ

			jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");

			// e-DEMファイル
			javax.swing.filechooser.FileFilter japaneseFilter = new EDEMFileFilter();

			// Only e-DEM files are offered; multi-selection is switched on below so several files
			// can be handled in one run.
			jFileChooser.setFileFilter(japaneseFilter);

			// 複数個選択のため
			jFileChooser.setMultiSelectionEnabled(true);

			// 最終ディレクトリ
			LastFolder.updateCurrentDirectory(jFileChooser, folderCode);

			String nameUpper = Util.getClassName();

			// The panel gets the chooser itself as well as the ini file, then becomes the
			// chooser's accessory before initialize runs.
			edemOpenToDem0Panel = new EDEMOpenToDem0Panel(menuName, nameUpper, infoFile, jFileChooser, appMediator);

			jFileChooser.setAccessory(edemOpenToDem0Panel);

			edemOpenToDem0Panel.initialize();

		}
	}

	@Override
	public boolean process00(CheckInfo asjTopo, CheckInfo topo, Rect3d foundGrid3d) {
		// Always returns true, even after a cancel or when no file could be read.
		this.process01(asjTopo, topo, foundGrid3d);
		return true;
	}

	private void process01(CheckInfo asjTopo, CheckInfo topo, Rect3d foundGrid3d) {
		this.process02(asjTopo, topo, foundGrid3d);
	}

	/**
	 * e-DEM表示
	 * 
	 * @param asjTopo
	 *            点群範囲を保存する。
	 * @param topo
	 *            None
	 * @param foundGrid3d
	 *            None
	 */
	public void process02(CheckInfo asjTopo, CheckInfo topo, Rect3d foundGrid3d) {

		// 平面直角に変換するか。
		this.isTransformToXy = edemOpenToDem0Panel.isTransformToXy();

		// 平面直角に変換する場合
		if (this.isTransformToXy) {

			// 平面直角座標系
			this.coordSystemNumber = edemOpenToDem0Panel.getCoordSystemNumber();

			// The system number is read only when conversion is on; otherwise the field keeps its
			// last value and processXyz does not use it.
			landReport.report(Reportable.REPORT, "平面直角座標系 = " + this.coordSystemNumber);
		}

		// A pitch of 1 or less keeps every point; for example, a pitch of 3 is reported as "1 /
		// 3".
		int samplingPitch = edemOpenToDem0Panel.getSamplingPitch();
		landReport.report(Reportable.REPORT, "サンプリング = 1 / " + Fmt.insertComma(samplingPitch));

		File[] fileOpenEdem = jFileChooser.getSelectedFiles();

		Chk.wrt("EDEMOpenToDem0Action::process02 fileOpenEdem.length = " + fileOpenEdem.length);

		ArrayList arrayList = new ArrayList(fileOpenEdem.length);

		// 正常読み込み件数
		int countValid = 0;

		// pass 1
		for (int fi = 0; fi < fileOpenEdem.length; fi++) {

			// 進捗報告用
			this.measureString0 = (fi + 1) + " / " + fileOpenEdem.length + " " + fileOpenEdem[fi].getName();

			// Files that cannot be read come back as null, are skipped and are not counted in
			// countValid.
			DataSet dataSet = this.process10(fileOpenEdem[fi]);
			Chk.wrt("EDEMOpenToDem0Action::process01 ii=" + fi + " dataSet " + dataSet);

			if (dataSet != null) {

				countValid++;
				arrayList.add(dataSet);

				// メモリ状態の表示を更新する。
				// 大きな処理の後に行う
				appMediator.updateMemoryStatus();

			}

			// Cancellation is checked after each file, so the file in progress finishes reading
			// before the loop stops.
			if (this.measureCanceled) {
				break;
			}

		}

		Chk.wrt("EDEMOpenToDem0Action::process02 pass 1");

		// 中断された場合
		if (this.measureCanceled) {
			// After a cancel nothing read so far is displayed and no count is reported.
			return;
		}

		Chk.wrt("EDEMOpenToDem0Action::process02 arrayList.size = " + arrayList.size());

		// 読み込めたファイルがある場合に
		if (!arrayList.isEmpty()) {
			Object[] os = arrayList.toArray();
			DataSet[] dataSets = new DataSet[os.length];
			System.arraycopy(os, 0, dataSets, 0, os.length);

			// ファイルごとに表示する。
			this.process20(dataSets);

			// 点のボックス表示する。
			boolean isShowBoxToCheckInfo = edemOpenToDem0Panel.isShowBoxToCheckInfo();
			if (isShowBoxToCheckInfo) {

				// Entries are numbered by position in dataSets, starting at 1; a file whose box is
				// missing or invalid is skipped, but its number is still used up.
				for (int ii = 0; ii < dataSets.length; ii++) {
					if (dataSets[ii].rect3dVetex == null) {
						continue;
					}
					if (!dataSets[ii].rect3dVetex.isValid()) {
						continue;
					}
					Polyline3d polyline3d;
					{
						polyline3d = dataSets[ii].rect3dVetex.createPolyline3dBox1();
					}
					Point3d point3dVex = dataSets[ii].rect3dVetex.createPoint3d();
					asjTopo.addInfo((ii + 1), dataSets[ii].fileOpenEdem.getName(), polyline3d, point3dVex, polyline3d);
				}
			}
		}

		// 読み込みファイル件数
		if (countValid > 0) {
			landReport.report(Reportable.REPORT, countValid + "個のファイルをリードしました");
		}

		// 表示を更新する。
		appMediator.showReportLastRow();

		// メモリ状態の表示を更新する。
		// 大きな処理の後に行う
		appMediator.updateMemoryStatus();

	}

	/**
	 * １枚の e-DEM。
	 * 
	 * @param fileOpenEdem
	 *            e-DEMファイル
	 * @return DataSet 返値 null ファイル読込みエラー
	 */
	private DataSet process10(File fileOpenEdem) {

		appMediator.showReportLastRow();

		// e-DEMファイルの読み込み
		EDEMData edemData = EDEMDataUtil.readEdemFile(fileOpenEdem, this.landReport);
		// A null reader result means the file could not be read; it is logged and the file is
		// dropped.
		if (edemData == null) {

			ErrorLog.println("EDEMOpenToDem0Action::process10 edemData is null for " + fileOpenEdem.getAbsolutePath());

			return null;
		}

		// 点
		EDEMPoint[] edemPoint = edemData.getEdemPoint();
		if (edemPoint == null) {

			ErrorLog.println("EDEMOpenToDem0Action::process10 edemPoint is null for " + fileOpenEdem.getAbsolutePath());

			return null;
		}

		appMediator.showReportLastRow();

		DataSet dataSet = new DataSet(fileOpenEdem, edemData);

		// サンプリングする場合
		int samplingPitch = edemOpenToDem0Panel.getSamplingPitch();

		// DataSet の追加
		for (int ii = 0; ii < edemPoint.length; ii++) {

			// Sampling tests 1-based column and row numbers: with a pitch of 2, column 1 and row 3
			// become 2 and 4 and the point is kept, while column 0 becomes 1 and the point is
			// dropped.
			if (samplingPitch > 1) {

				// 列番号と行番号
				int indexC = edemPoint[ii].getColumnNumber();
				int indexR = edemPoint[ii].getRowNumber();

				// サンプリング係数は１を基準とする。
				indexC++;
				indexR++;

				if((indexC % samplingPitch == 0) && (indexR % samplingPitch == 0)){
					// 収録する
				} else {
					continue;
				}
			}

			// Longitude goes in as x and latitude as y, which is the order processXyz range-checks
			// and converts.
			double degreeL = edemPoint[ii].getDegreeL();
			double degreeB = edemPoint[ii].getDegreeB();
			double coordZ = edemPoint[ii].getCoordZ();

			// 座標変換は、DataSet の中
			int countKept = dataSet.arrayListPoint3d.size();
			// The list size is compared before and after because processXyz returns silently for
			// points outside the rectangle; this keeps the attribute list aligned with the stored
			// points.
			dataSet.processXyz(degreeL, degreeB, coordZ);
			// 残った点の属性を、属性による画素色に使う
			if (dataSet.arrayListPoint3d.size() > countKept) dataSet.arrayListEdemPoint.add(edemPoint[ii]);

		}

		return (dataSet);
	}

	/**
	 * 色相の高度範囲を求め、ファイルごとに表示する。<br>
	 * １つの場合でも通過する。
	 * 
	 * @param dataSets
	 *            ファイルごとの座標範囲
	 */
	private void process20(DataSet[] dataSets) {

		// 属性による画素色か
		boolean isAttributeColor = edemOpenToDem0Panel.isPointColorAttribute0();

		{
			boolean isPointColorSingle = edemOpenToDem0Panel.isPointColorSingle();
			// Extreme start values, so the first height compared replaces them; in single-colour
			// or attribute mode they stay unchanged, and those loaders do not receive them.
			double hueMinZ = Double.MAX_VALUE;
			double hueMaxZ = -Double.MAX_VALUE;
			int tintCount = 1;

			// 画素色が単色ではない場合
			if (!isPointColorSingle) {

				boolean isHue0 = edemOpenToDem0Panel.isPointColorHue0();
				// One shared range over all files, so a given height gets the same colour in every
				// file; for example, boxes spanning 10–50 and 40–120 give 10–120.
				if (isHue0) {

					// 座標範囲が広い場合は、色相変化が鈍くなる。
					for (int di = 0; di < dataSets.length; di++) {

						// 最小高度
						if (dataSets[di].rect3dVetex.minZ < hueMinZ) {
							hueMinZ = dataSets[di].rect3dVetex.minZ;
						}

						// 最大高度
						if (dataSets[di].rect3dVetex.maxZ > hueMaxZ) {
							hueMaxZ = dataSets[di].rect3dVetex.maxZ;
						}
					}

				} else {

					boolean isHue1 = edemOpenToDem0Panel.isPointColorHue1();
					// The fixed range and the number of tints come from the panel; in automatic
					// hue mode tintCount stays at 1.
					if (isHue1) {

						// 固定指定の場合

						// 色相要素の最小高度
						hueMinZ = edemOpenToDem0Panel.getHueMinZ();

						// 色相要素の最大高度
						hueMaxZ = edemOpenToDem0Panel.getHueMaxZ();

						// 色分け数
						tintCount = edemOpenToDem0Panel.getNnumberOfAltitudeTints();

					} else {

						if (isAttributeColor) {
							// 特性情報のように画素色が既に決定されている場合
						} else {
							// 画素色のスタイル指定を超えている。
							ErrorLog.println("EDEMOpenToDem0Action::process21 unknown color style");
						}
					}
				}
			}

			// ループ処理
			for (int di = 0; di < dataSets.length; di++) {
				// 点から画面作成(メモリ不足なら中断)
				if (!this.process21(dataSets[di], hueMinZ, hueMaxZ, tintCount)) {
					break;
				}
			}
		}
	}

	/**
	 * dataSet の範囲を積算し、点を表示する。
	 * 
	 * @param dataSet
	 *            ひとつの測量ファイル
	 * @param hueMinZ
	 *            色相変化基準の最小高度
	 * @param hueMaxZ
	 *            色相変化基準の最大高度
	 * @param tintCount
	 *            色分け数
	 * @return メモリ不足で処理を中断したとき false
	 */
	private boolean process21(DataSet dataSet, double hueMinZ, double hueMaxZ, int tintCount) {

		// The scene centre is read just below, before this file's box is added, so a null centre
		// marks the first map in the scene and triggers the reference-coordinate update at the
		// end.
		Rect3d rect3d00 = (Rect3d) dataSet.rect3dVetex.clone();

		// 地図登録用のシーン
		TrunkScene trunkScene = appMediator.getTrunkScene();

		// シーン群の中心
		Point3d sceneCenter = trunkScene.getCenter();

		// 地図範囲を積算する。
		trunkScene.addMapRectangle(rect3d00, false);

		// 地図座標調整用ベクトル
		Vector3d offsetVector = trunkScene.getOffsetVector();

		// 点の大きさ
		int pointSize = edemOpenToDem0Panel.getPointSize();

		// Null when no point survived sampling and clipping, which leads to the zero-points report
		// below.
		Point3d[] pt3dAry = dataSet.getPoint3d();

		// 都合の良いものを選択する。
		Point3d[] pt3ar = null;

		// 矩形条件が設定されている場合に
		if (dataSet.rect2dRectangleRegion != null && pt3dAry != null) {

			// 矩形条件
			Rect2d rect2d = dataSet.rect2dRectangleRegion;

			// 配置
			ArrayList arl = new ArrayList(pt3dAry.length);

			// ループ
			for (int i = 0; i < pt3dAry.length; i++) {

				// Points were already clipped to this same square in processXyz; this pass tests
				// the stored plane coordinates again.
				if (rect2d.isInsideOn(pt3dAry[i].x, pt3dAry[i].y)) {

					// 収録する。
					arl.add(pt3dAry[i]);
				}
			}

			if (arl.isEmpty()) {

				landReport.report(Reportable.WARNING, dataSet.fileOpenEdem.getAbsolutePath() + " " + "参照点を中心とする矩形内に、ポイントが残りません");

				// An empty result is only a warning; returning true lets the remaining files
				// continue.
				return true;
			}

			// オブジェクト配列に変換する
			Object[] or = arl.toArray();
			pt3ar = new Point3d[or.length];
			System.arraycopy(or, 0, pt3ar, 0, or.length);

			landReport.report(Reportable.REPORT, "参照点を中心とする矩形内の点数 = " + Fmt.insertComma(pt3ar.length));

		} else {

			// 都合の良い方
			pt3ar = pt3dAry;
		}

		// 点が無い場合に
		if (pt3ar == null) {

			landReport.report(Reportable.ATTENTION, dataSet.fileOpenEdem.getName() + " 3D表示する点数  = 0");

			// Returns true as well, because having no points is not a memory failure.
			return true;
		}

		landReport.report(Reportable.REPORT, dataSet.fileOpenEdem.getName() + " 3D表示する点数 = " + Fmt.insertComma(pt3ar.length));

		boolean isAttributeColor = edemOpenToDem0Panel.isPointColorAttribute0();

		// 地形図シーンを読み込む。
		DEMScene demScene = null;
		try {
			// The loader follows the panel's colour mode: a single colour, hue by height, or
			// colours taken from each point's attributes.
			DEMLoader demLoader = new DEMLoader();

			{
				// 画素の色を単色で指定している場合
				if (edemOpenToDem0Panel.isPointColorSingle()) {

					// 配列
					demScene = demLoader.load(pt3ar, edemOpenToDem0Panel.getPointColor(), // 色
							pointSize, // ポイント点の大きさ
							offsetVector // 地図座標調整用ベクトル
					);

				} else {
					if (edemOpenToDem0Panel.isPointColorHue0() || edemOpenToDem0Panel.isPointColorHue1()) {

						// 有効色相点
						ArrayList point3cal = new ArrayList(pt3ar.length);

						// マルチカラー
						demScene = demLoader.loadMulti(pt3ar, hueMinZ, hueMaxZ, tintCount, pointSize, offsetVector,
								point3cal);

						// When the hue loader fills point3cal, the coloured points replace pt3ar
						// so that DEMData holds them; an empty list keeps the plain points.
						if (!point3cal.isEmpty()) {
							Object[] os = point3cal.toArray();
							Point3c[] pc = new Point3c[os.length];
							System.arraycopy(os, 0, pc, 0, os.length);
							pt3ar = pc;
						}

					} else {

						if (isAttributeColor) {

							// Attribute colors are built from the kept points' attributes and
							// pt3dAry, not from the region-filtered pt3ar.
							Point3c[] point3cBefore = EDEMPointUtil.createPoint3cForAttributeSpecial(
									dataSet.getEdemPoint(), pt3dAry);

							// 完全画素色
							demScene = demLoader.loadColor(point3cBefore, pointSize, // ポイント点の大きさ
									offsetVector // 地図座標調整用ベクトル
							);

							// The stored DEM data then holds these attribute-coloured points
							// instead of pt3ar.
							pt3ar = point3cBefore;

						} else {

							// ここには来ないはず
							ErrorLog.println("EDEMOpenToDem0Action::process21 unknown color style");

							// 配列
							demScene = demLoader.load(pt3ar, edemOpenToDem0Panel.getPointColor(), // 色
									pointSize, // ポイント点の大きさ
									offsetVector // 地図座標調整用ベクトル
							);
						}
					}
				}
			}

			// Reached only after a loader returned a scene; an OutOfMemoryError in any loader or
			// here skips registering this file.
			trunkScene.addMapGroup(demScene.getSceneGroup());

		} catch (OutOfMemoryError err) {

			// ガベージコレクション
			System.gc();

			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, (String) null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			// Returning false makes process20 stop, so the files after this one are not displayed.
			return false;
		}

		File file = dataSet.fileOpenEdem;

		// DEMData gets whichever points were loaded: plain, hue-coloured or attribute-coloured.
		DEMData demData = new DEMData(file.getName(), pt3ar);

		// 同期のため専用マドラーを追加する。
		DEMMediator demMediator = new DEMMediator(demData, demScene);

		// 地形マドラーに。立体を登録する。
		this.appMediator.addDemMediator(demMediator);

		// 地形ツリーに追加
		appMediator.getDataManager().addDemNode(file.getName(), pointSize, demMediator);

		// 全シーン群の中心が登録されていない場合
		if (sceneCenter == null) {

			// 全シーン群の中心
			Point3d point3dCenter = trunkScene.getCenter();

			// 基準点座標を更新する。
			appMediator.updateRefCoord(point3dCenter, 0, 0);
		}

		return true;
	}

	/**
	 * e-DEMファイル単位に加算する。
	 */
	private class DataSet implements PointProcessor {

		/**
		 * Holds one file's results; process10 feeds each sampled point to processXyz, which
		 * converts it, clips it, widens the box and stores it.
		 */
		final File fileOpenEdem;
		final EDEMData edemData;
		/**
		 * Counts every point passed in, including those later dropped by the rectangle.
		 */
		long countAll = 0;

		/** 座標範囲を求める。 */
		Rect3d rect3dVetex = new Rect3d();

		/**
		 * 矩形範囲条件。<br>
		 * null の場合に、全点を対象とする。
		 */
		Rect2d rect2dRectangleRegion = null;

		/** 座標値を登録する。 */
		private ArrayList arrayListPoint3d = new ArrayList(1000000);

		/** 座標値を登録した点の属性。arrayListPoint3d と同じ順。 */
		private ArrayList arrayListEdemPoint = new ArrayList(1000000);

		/**
		 * The clipping square is fixed here from reference point 0 and the panel's side length;
		 * for example, a reference at (1000, 2000) with side 200 keeps x 900–1100 and y 1900–2100.
		 * With no reference point or a side of 0 or less, every point is kept.
		 */
		DataSet(File fileOpenEdemP, EDEMData edemDataP) {

			this.fileOpenEdem = fileOpenEdemP;
			this.edemData = edemDataP;

			// 矩形条件を設定する場合
			boolean isRectangleRegion = edemOpenToDem0Panel.isRectangleRegion();
			if (isRectangleRegion) {

				// 基準点(0)
				Point3d refPoint = appMediator.getReferencePoint(0);
				if (refPoint != null) {

					// 一辺の距離
					double squareSize = edemOpenToDem0Panel.getRectangleRegion();
					if (squareSize > 0) {
						double half = squareSize / 2;
						rect2dRectangleRegion = new Rect2d(refPoint.x - half, refPoint.y - half, refPoint.x + half,
								refPoint.y + half);
					}
				}
			}
		}

		@Override
		public void processXyz(double coordX, double coordY, double coordZ) {

			countAll++;

			// 平面直角に変換する場合
			if (isTransformToXy) {

				// 緯度・経度を平面直角座標系に変える場合

				// 範囲チェック。本当に緯度・経度か。
				if ((0 < coordX) && (coordX < 360) && (0 < coordY) && (coordY < 90)) {

					// 平面直角座標系へ変換するのに成功すれば
					boolean calcXYDegreeRet = BL2XY.calcXYDegree(coordX, coordY, coordSystemNumber);
					// Results come back through BL2XY's static fields, so they are read right
					// after the call; when conversion fails, the degree values pass through
					// unchanged.
					if (calcXYDegreeRet) {

						coordX = BL2XY.coordinateX;
						coordY = BL2XY.coordinateY;
					}

				} else {
					// Values outside 0–360 and 0–90 are taken as not being degrees; they are only
					// logged and kept as given.
					Chk.wrt("EDEMOpenToDem0Action::DataSet::processXyz " + "coordX=" + coordX + " " + "coordY="
							+ coordY);
				}
			}

			// 矩形チェック(参照点の矩形は平面直角なので、変換後の座標で調べる)
			boolean isInside = true;
			if (rect2dRectangleRegion == null) {
				isInside = true;
			} else {
				// 矩形内の場合
				if (rect2dRectangleRegion.isInside(coordX, coordY)) {
					isInside = true;
				} else {
					isInside = false;
				}
			}

			// 矩形外の場合
			if (!isInside) {
				return;
			}

			// Heights of -999 or lower widen only the plane extent, so they do not drag down the
			// box's minimum height; the point is still stored with that height.
			if (coordZ > -999) {
				// 範囲
				rect3dVetex.expand(coordX, coordY, coordZ);
			} else {
				// 範囲
				rect3dVetex.expand(coordX, coordY);
			}

			// 点を生成する。
			Point3d point3dG = new Point3d(coordX, coordY, coordZ);

			// 保存する
			arrayListPoint3d.add(point3dG);
		}

		Point3d[] getPoint3d() {

			// 空の場合
			if (arrayListPoint3d.isEmpty()) {
				// Null rather than an empty array when no point was kept, which process21 reports
				// as zero points.
				return (null);
			}

			// オブジェクト配列に変換する
			Point3d[] point3d = Point3dUtil.systemArraycopy(arrayListPoint3d);
			return (point3d);
		}

		EDEMPoint[] getEdemPoint() {

			// Returns attributes in the same order as getPoint3d, or an empty array when nothing
			// was kept.
			return (EDEMPoint[]) arrayListEdemPoint.toArray(new EDEMPoint[0]);
		}

	}
}
