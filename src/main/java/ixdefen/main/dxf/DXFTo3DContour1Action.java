/*
 * Gives heights to contour polylines in DXF files by matching each elevation point to the one
 * contour next to it. processDialog or processDialogForBatch must run first, because they create
 * the dialog that every later step reads. process00 then runs through process01 to process04.
 * Those steps report settings, resolve the input and output paths, gather the points and the
 * polylines of the two contour layers, and call process05 once per point. processSaveDxf0 then
 * writes the points and the keyed polylines. DataSet wraps each polyline, and its first z value
 * acts as the key: -999.0 means no height has been given yet.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.check.PointChecker;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**<p>クラス DXFTo3DContour1Action は、
 * DXF内の等高線を三次元化する(標高点を参照)のアクション名を定義する。
 * </p>
 */
public class DXFTo3DContour1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**<p>コンストラクタ</p>
	 * @param hasLicense ライセンスがある場合は true
	 * @param appMediator アプリケーションの仲介者
	 */
	public DXFTo3DContour1Action(boolean hasLicense, AppMediator appMediator) {
		super(DXFTo3DContour1Action.MENU_NAME, appMediator);
		// This is only a starting value; processCheckLicense can still raise it to true later but
		// never lowers it.
		this.hasLicense = hasLicense;
	}

	// 静的メンバ－(private static final)______________________

	/*<p>アクション名</p>*/
	private static final String MENU_NAME = "DXFの等高線を三次元化(標高点を参照)1";
	/*<p>倍率10倍</p>*/
	private static final double RATIO_TEN_TIMES = 10.0;
	/*<p>z=0の標高点</p>*/
	private static final double ELEVATION_0 = 0.0;
	/*<p>z=1の標高点</p>*/
	private static final double ELEVATION_1 = 1.0;

	// 動的メンバ－(private)___________________________________

	/*<p>ダイアログ</p>*/
	private DXFTo3DContour1Dialog dxfTo3DContour1Dialog;

	// オペレーション__________________________________________

	/**<p>ライセンスがOKなら true をセットする
	 * </p>
	 */
	private void processCheckLicense() {
		// This check only ever sets the flag to true, so a constructor argument of false is
		// overridden once the application option reports a valid license.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**<p>ダイアログ用の表示
	 * </p>
	 * @see ixdefen.main.WelraTroAction#processDialog()
	 */
	@Override
	public boolean processDialog() {
		//
		processCheckLicense();
		// ライセンスがない場合は確認する
		// 一部のデータしか保存しないが処理は行う
		if (!hasLicense) {
			// If the user declines, the action stops here. If the user accepts, it runs
			// unlicensed, and !hasLicense later reaches writeToFile.
			if (!appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}
		//
		String propertyId = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		//
		if (dxfTo3DContour1Dialog == null) {
			// The dialog is built and centred only on first use. Later calls reuse it and only
			// call initialize() again.
			dxfTo3DContour1Dialog = new DXFTo3DContour1Dialog(MENU_NAME, propertyId, null, appMediator);
			dxfTo3DContour1Dialog.initialize();
			dxfTo3DContour1Dialog.pack();
			dxfTo3DContour1Dialog.setLocationToCenter(landFrame);
		}
		else {
			// updateIni()は呼び出さない
			dxfTo3DContour1Dialog.initialize();
		}
		//
		dxfTo3DContour1Dialog.setVisible(true);
		// A cancelled dialog returns false, so no processing follows.
		if (!dxfTo3DContour1Dialog.isOK()) {
			return false;
		}
		//
		return true;
	}

	/**<p>バッチ用のダイアログ表示
	 * </p>
	 * @param openFileOrFolder 入力ファイルまたは入力フォルダ
	 * @param batchLandReport 記録先
	 */
	public void processDialogForBatch(File openFileOrFolder, Reportable batchLandReport) {
		// In batch mode there is no confirmation prompt for a missing license; the license is only
		// rechecked.
		processCheckLicense();
		// プロパティID
		String propertyId = Util.getClassName();
		//
		LandFrame landFrame = appMediator.getLandFrame();
		//
		if (dxfTo3DContour1Dialog == null) {
			dxfTo3DContour1Dialog = new DXFTo3DContour1Dialog(MENU_NAME, propertyId, openFileOrFolder,	appMediator);
			dxfTo3DContour1Dialog.initialize();
			dxfTo3DContour1Dialog.pack();
			dxfTo3DContour1Dialog.setLocationToCenter(landFrame);
		}
		else {
			// Unlike the interactive path, a reused dialog first reloads its settings for the
			// given file or folder before it is initialized.
			dxfTo3DContour1Dialog.updateIni(true, openFileOrFolder);
			dxfTo3DContour1Dialog.initialize();
		}
	}

	/**<p>標高点を参照して等高線に高さを与える
	 * </p>
	 */
	@Override
	public boolean process00(final CheckInfo checkInfo01,
		final CheckInfo checkInfo02, final Rect3d rect3d01) {
		//
		process01(checkInfo01, checkInfo02, rect3d01);
		// This returns true even when a later step stopped early with a warning; the outcome is
		// visible only in landReport.
		return true;
	}

	/**<p>process00のサブ
	 * </p>
	 */
	private void process01(final CheckInfo checkInfo01,
		final CheckInfo checkInfo02, final Rect3d rect3d01) {
		//
		if (!hasLicense) {
			// A missing license only adds a warning to the report; processing goes on.
			landReport.report(Reportable.WARNING,
				this.menuName + " - ライセンスが設定されていません");
		}
		//
		process02(checkInfo01, checkInfo02, rect3d01);
	}

	/**<p>process01のサブ
	 * </p>
	 */
	private void process02(final CheckInfo checkInfo01,
		final CheckInfo checkInfo02, final Rect3d rect3d01) {
		//
		String layerName01 = dxfTo3DContour1Dialog.getLayerNameSrc();
		landReport.report(Reportable.REPORT, "対象のレイヤ名 = " + layerName01);
		//
		String layerName02 = dxfTo3DContour1Dialog.getLayerNameDst7101();
		String layerName03 = dxfTo3DContour1Dialog.getLayerNameDst7102();
		landReport.report(Reportable.REPORT, "計曲線のレイヤ = " + layerName02);
		landReport.report(Reportable.REPORT, "主曲線のレイヤ = " + layerName03);
		//
		int conterSpacing01 = dxfTo3DContour1Dialog.getConterSpacing7101();
		int conterSpacing02 = dxfTo3DContour1Dialog.getConterSpacing7102();
		landReport.report(Reportable.REPORT, "計曲線の間隔 = " + conterSpacing01 + " メートル");
		landReport.report(Reportable.REPORT, "主曲線の間隔 = " + conterSpacing02 + " メートル");
		//
		process03(checkInfo01, checkInfo02, rect3d01);
	}

	/**<p>process02のサブ
	 * </p>
	 */
	public void process03(final CheckInfo checkInfo01,
		final CheckInfo checkInfo02, final Rect3d rect3d01) {
		// 保存DXFファイル
		File fileSaveDxf = null;
		//
		String saveDxfContour = dxfTo3DContour1Dialog.getSaveDxfContour();
		// An empty or missing name turns off the combined contour file, and processSaveDxf0 then
		// returns at once. For example, "out" becomes "out.dxf", while "out.dxf" is kept
		// unchanged.
		if (saveDxfContour != null && saveDxfContour.length() > 0) {
			if (!StringUtil.isSameExtension(saveDxfContour, "dxf")) {
				saveDxfContour = saveDxfContour + ".dxf";
			}
			fileSaveDxf = new File(saveDxfContour);
		}
		// Folder mode and file mode build the same pair of arrays (the inputs and a matching
		// output path for each) before calling process04.
		if (!dxfTo3DContour1Dialog.isFileOrFolderFile()) {
			// 入力フォルダ
			String openDxf = dxfTo3DContour1Dialog.getOpenDxf();
			if (openDxf == null || openDxf.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			// 入力フォルダ
			File inputFolder = new File(openDxf);
			if (!inputFolder.exists()) {
				landReport.report(Reportable.WARNING, openDxf + " フォルダがありません");
				return;
			}
			if (!inputFolder.isDirectory()) {
				landReport.report(Reportable.WARNING, openDxf + " フォルダではありません");
				return;
			}
			// listFiles returns null on an I/O error. That case and an empty folder are both
			// reported as "no files".
			File[] inputFile = inputFolder.listFiles();
			if (inputFile == null || inputFile.length == 0) {
				landReport.report(Reportable.WARNING, openDxf + " フォルダにファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + inputFolder.getAbsolutePath());
			// 対象のファイル (DXFに限定する)
			ArrayList<File> arrayList01 = new ArrayList<File>(inputFile.length);
			for (int i = 0; i < inputFile.length; i++) {
				// Only names with the dxf extension are kept; other files in the folder are
				// silently ignored.
				if (StringUtil.isSameExtension(inputFile[i].getName(), "dxf")) {
					arrayList01.add(inputFile[i]);
				}
			}
			if (arrayList01.isEmpty()) {
				landReport.report(Reportable.WARNING, openDxf + " フォルダには拡張子「.dxf」のファイルがありません");
				return;
			}
			// 配列に変換
			Object[] object01 = arrayList01.toArray();
			// System.arraycopy checks each element's type at run time, so the Object[] from
			// toArray can fill a File[].
			File[] file01 = new File[object01.length];
			System.arraycopy(object01, 0, file01, 0, object01.length);
			// 出力フォルダ
			String saveDxfWhole = dxfTo3DContour1Dialog.getSaveDxfWhole();
			File file02 = new File(saveDxfWhole);
			// 存在チェック
			if (!file02.exists()) {
				// The output folder must already exist; it is never created here.
				landReport.report(Reportable.WARNING, file02.getAbsolutePath() + " DXF出力のフォルダがありません");
				return;
			}
			File[] file03 = new File[file01.length];
			for (int i = 0; i < file01.length; i++) {
				// Each output keeps its input's file name inside the output folder; for example,
				// in/a.dxf with output folder out gives out/a.dxf.
				file03[i] = new File(file02, file01[i].getName());
			}
			//
			process04(file01, fileSaveDxf, file03, checkInfo01, checkInfo02, rect3d01);
		}
		else {
			// 入力ファイル
			String openDxf = dxfTo3DContour1Dialog.getOpenDxf();
			if (openDxf == null || openDxf.length() == 0) {
				// Only this case shows a dialog; every other bad-input case here is written to the
				// report.
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File inputFile = new File(openDxf);
			if (!inputFile.exists()) {
				landReport.report(Reportable.WARNING, openDxf + " ファイルがありません");
				return;
			}
			else if (!inputFile.isFile()) {
				landReport.report(Reportable.WARNING, openDxf + " ファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力ファイル " + inputFile.getAbsolutePath());
			// 配列に変換
			File[] file01 = new File[]{inputFile};
			// 保存DXFファイル
			String saveDxfWhole = dxfTo3DContour1Dialog.getSaveDxfWhole();
			File file02 = new File(saveDxfWhole);
			// In file mode the whole-output path is used exactly as entered, with no existence
			// check and no added extension.
			File[] file03 = new File[]{file02};
			//
			process04(file01, fileSaveDxf, file03, checkInfo01, checkInfo02, rect3d01);
		}
	}

	/**<p>process03のサブ
	 * </p>
	 */
	private void process04(final File[] file01, final File fileSaveDxf,
			final File[] file02, final CheckInfo checkInfo01,
			final CheckInfo checkInfo02, final Rect3d rect3d01) {
		//
		PointChecker pointChecker = DXFFileUtil.createPointChecker(file01, null, landReport);
		if (pointChecker == null) {
			Chk.wrt("DXFTo3DContour1Action::process04 pointChecker is null");
			landReport.report(Reportable.WARNING, "DXF内の三次元のポイント（標高点)が特定できません");
			return;
		}
		Point3s[] point3s01 = pointChecker.getPoint3sArray();
		// 高い順に並び替える
		point3s01 = Point3sUtil.sortFromHighest(point3s01);
		//
		String[] string01 = StringUtil.systemArraycopy(dxfTo3DContour1Dialog.getLayerNameDst7101(), dxfTo3DContour1Dialog.getLayerNameDst7102());
		// A null result is treated as meaning that no contour layer names were given.
		if (string01 == null) {
			landReport.report(Reportable.WARNING, "等高線のポリラインのレイヤ名が指定されていません");
			return;
		}
		//
		NetWork netWork01 = DXFFileUtil.createNetwork(file01, string01, null, landReport);
		// The network joins the polylines on both contour layers; if it is null, nothing is keyed
		// or saved.
		if (netWork01 == null) {
			Chk.wrt("DXFTo3DContour1Action::process04 netWork is null");
			landReport.report(Reportable.WARNING, "DXF内のポリラインが特定できません");
			return;
		}
		//
		NetPath[] netPath01 = netWork01.getNetPath();
		Chk.wrt("DXFTo3DContour1Action::process04 netPath = " + Fmt.insertComma(netPath01.length));
		//
		int test01 = 0;
		int test02 = 0;
		//
		Polyline3d[] polyline3d = new Polyline3d[netPath01.length];
		// Each network path becomes one polyline. The closed and open counts are used only for the
		// debug output below.
		for (int i = 0; i < netPath01.length; i++) {
			polyline3d[i] = netPath01[i].createPolyline3d();
			if (polyline3d[i].isClosed()) {
				test01++;
			}
			else {
				test02++;
			}
		}
		Chk.wrt("DXFTo3DContour1Action::process04 countClosed = " + Fmt.insertComma(test01));
		Chk.wrt("DXFTo3DContour1Action::process04 countOpen = " + Fmt.insertComma(test02));
		//
		/*<p>KEY の無いポリラインは -999.0 にする</p>*/
		for (int i = 0; i < polyline3d.length; i++) {
			// -999.0 is the "no height yet" mark. process05 keys only polylines that still have
			// it, setElevation overwrites only it, and processSaveDxf0 skips polylines that keep
			// it.
			polyline3d[i].setZ(-999.0);
		}
		DataSet[] dataSet = new DataSet[polyline3d.length];
		for (int i = 0; i < polyline3d.length; i++) {
			// Each DataSet wraps the same polyline object, so keys and reversals made through it
			// land on the polylines built above.
			dataSet[i] = new DataSet(polyline3d[i]);
		}
		//
		measureCountAll = point3s01.length;
		for (int i = 0; i < point3s01.length; i++) {
			measureString1 = (i + 1) + " / " + point3s01.length;
			measureCountCurrent = i;
			// The points run from highest to lowest. A polyline keyed by a higher point is skipped
			// for every later point, so the highest matching point decides its height.
			process05(point3s01[i].x, point3s01[i].y, point3s01[i].z, dataSet);
		}
		//
		processSaveDxf0(point3s01, dataSet, fileSaveDxf);
	}

	/**<p>標高点に応じてポリラインにKEYを与える
	 * </p>
	 */
	private void process05(final double stdX01, final double stdY01,
		final double elevationPointZ, final DataSet[] dataSet) {
		//
		Chk.wrt("DXFTo3DContour1Action::process05 called");
		boolean breadthFlag = false;
		// 基準点(z=1)
		Point3d[] critical = new Point3d[1];
		// The point is placed at z=1 while the polyline clones lie at z=0. This lets the triangles
		// below tell the point apart from polyline vertices by z alone.
		critical[0] = new Point3d(stdX01, stdY01, ELEVATION_1);
		//
		Polyline3d[] polyline3d01 = new Polyline3d[dataSet.length];
		for (int i = 0; i < dataSet.length; i++) {
			// The z=0 marks are set on clones, so the real polylines keep their -999.0 mark or the
			// height they already have.
			polyline3d01[i] = (Polyline3d) dataSet[i].getPolyline3dSelf().clone();
			polyline3d01[i].setZ(ELEVATION_0);
		}
		//
		TriPointTile triPointTile01 = TINUtil.createTriPointTile(polyline3d01, critical, breadthFlag, false, null);
		// If triangulation fails, this point simply keys nothing.
		if (triPointTile01 == null) {
			return;
		}
		TriPoint[] triPoint01 = triPointTile01.getTriPointArray();
		Chk.wrt("DXFTo3DContour1Action::process05 triPoint.length = " + Fmt.insertComma(triPoint01.length));
		//
		int test01 = 0;
		HashSet<Point3d> hashSet = new HashSet<Point3d>();
		// For each triangle that has the point as a corner, its other corners at z=0 are
		// collected. These are the polyline vertices that share a triangle edge with the point.
		for (int i = 0; i < triPoint01.length; i++) {
			Point3d point0 = triPoint01[i].apex0;
			Point3d point1 = triPoint01[i].apex1;
			Point3d point2 = triPoint01[i].apex2;
			// 基準点を頂点に持つ三角形の、ポリライン上の他の頂点を集める
			if (point0.z == ELEVATION_1) {
				if (point1.z == ELEVATION_0 && !hashSet.contains(point1)) {
					hashSet.add(point1);
				}
				if (point2.z == ELEVATION_0 && !hashSet.contains(point2)) {
					hashSet.add(point2);
				}
				test01++;
			}
			if (point1.z == ELEVATION_1) {
				if (point2.z == ELEVATION_0 && !hashSet.contains(point2)) {
					hashSet.add(point2);
				}
				if (point0.z == ELEVATION_0 && !hashSet.contains(point0)) {
					hashSet.add(point0);
				}
				test01++;
			}
			if (point2.z == ELEVATION_1) {
				if (point0.z == ELEVATION_0 && !hashSet.contains(point0)) {
					hashSet.add(point0);
				}
				if (point1.z == ELEVATION_0 && !hashSet.contains(point1)) {
					hashSet.add(point1);
				}
				test01++;
			}
		}
		Chk.wrt("DXFTo3DContour1Action::process05 count = " + test01);
		Chk.wrt("DXFTo3DContour1Action::process05 hashSet size = " + hashSet.size());
		// No neighbouring vertex means no polyline is reachable from this point.
		if (hashSet.isEmpty()) {
			Chk.wrt("DXFTo3DContour1Action::process05 hashSet is empty");
			// この始点から伸びるポリラインはない!!
			return;
		}
		else {
			// 配列に変換
			Point3d[] point01s = Point3dUtil.systemArraycopy(hashSet);
			//
			int conterSpacing01 = dxfTo3DContour1Dialog.getConterSpacing7102();
			// The level is the nearest main contour interval at or below the point, one interval
			// lower when the point sits exactly on an interval. The quotient is rounded down.
			// With spacing 5: z=123.4 gives floor(24.68)=24, so 120; z=125.0 gives 125, then 120.
			double elevationContour = Math.floor((elevationPointZ) / conterSpacing01) * conterSpacing01;
			// The existing rounding rule applies here. A spacing of 0 would make the quotient
			// infinite or NaN, and the level would become NaN.
			if (Geom3d.isSameZ(elevationContour, elevationPointZ, true)) {
				elevationContour = elevationContour - conterSpacing01;
			}
			Chk.wrt("DXFTo3DContour1Action::process05 elevationPointZ = " + elevationPointZ);
			Chk.wrt("DXFTo3DContour1Action::process05 elevationContour = " + elevationContour);
			ArrayList<DataSet> arrayList = new ArrayList<DataSet>();
			// The candidates are unkeyed polylines that have at least one collected vertex,
			// matched in x and y only. Writing the test as !(z > -999.0) also treats a NaN first z
			// as unkeyed.
			for (int i = 0; i < dataSet.length; i++) {
				Polyline3d polyline3d02 = dataSet[i].getPolyline3dSelf();
				if (!(polyline3d02.getFirstZ() > -999.0)) {
					for (int j = 0; j < point01s.length; j++) {
						// この等高線上に集めた点があるか
						int index = polyline3d02.hasSamePoint(point01s[j].x, point01s[j].y, true);
						if (index >= 0) {
							arrayList.add(dataSet[i]);
							break;
						}
					}
				}
			}
			// No candidate means the point keys nothing.
			if (arrayList.isEmpty()) {
				Chk.wrt("DXFTo3DContour1Action::process05 arrayList is empty");
				// この始点から伸びるポリラインはない!!
				return;
			}
			else if (arrayList.size() != 1) {
				Chk.wrt("DXFTo3DContour1Action::process05 arrayList size = " + arrayList.size());
				return;
			}
			DataSet contourSet = arrayList.get(0);
			// The height is set before the direction check, so it stays even if the direction
			// cannot be decided below.
			contourSet.setElevation(elevationContour);
			// Closed polylines were already oriented when their DataSet was built, so only open
			// ones need a direction check here.
			if (!contourSet.getPolyline3dSelf().isClosed()) {
				// 向きを決定する
				Polyline3d polyline3d00 = contourSet.getPolyline3dSelf();
				//
				int judge01 = Geom2d.getSidePolyline(stdX01, stdY01, polyline3d00.size(),
					polyline3d00.getX(), polyline3d00.getY(), true);
				// Side 1 is reversed and side 2 is kept, so every open contour that gets a height
				// here ends with the point on side 2. Any other result is logged and the polyline
				// keeps its direction.
				if (judge01 == 1) {
					contourSet.reverse();
				}
				else if (judge01 != 2) {
					ErrorLog.println("DXFTo3DContour1Action::process05 " +
							"cannot judge contour direction for elevationPointZ = " + elevationPointZ);
					return;
				}
			}
		}
	}

	/**<p>標高点と高さを与えた等高線をDXFに保存する
	 * </p>
	 */
	private void processSaveDxf0(final Point3s[] point3s01,
		final DataSet[] dataSet, final File fileSaveDxf) {
		//
		if (fileSaveDxf == null) {
			// スルー
			return;
		}
		//
		Rect3d rect3d02 = new Rect3d();
		// The bounds cover every point, plus only the polylines that received a height.
		rect3d02.expand(point3s01);
		for (int i = 0; i < dataSet.length; i++) {
			Polyline3d polyline3d03 = dataSet[i].getPolyline3dSelf();
			if (polyline3d03.getFirstZ() > -999.0) {
				rect3d02.expand(polyline3d03);
			}
			else {
				// 標高点と等高線が合致しなかった
			}
		}
		DXFData dxfData = new DXFData(rect3d02, fileSaveDxf.getName(), fileSaveDxf.getAbsolutePath());
		for (int i = 0; i < point3s01.length; i++) {
			// Every point is written on layer "0", whether or not it keyed a polyline.
			dxfData.addPoint(point3s01[i], "0");	// LAYER0
		}
		//
		int test01 = 0;
		for (int i = 0; i < dataSet.length; i++) {
			Polyline3d polyline3d03 = dataSet[i].getPolyline3dSelf();
			if (polyline3d03.getFirstZ() > -999.0) {
				// Only keyed polylines are written; test01 counts them for the save report.
				dxfData.addPolygon(polyline3d03, "0"); // LAYER0
				test01++;
			}
			else {
				// 標高点と等高線が合致しなかった
			}
		}
		ArrayList<Point3d>[][] layerArray = null;
		//
		// DXFファイルの出力
		boolean f = dxfData.writeToFile(fileSaveDxf.getAbsolutePath(), layerArray, !hasLicense, landReport);
		// A save is reported only when the writer returns true.
		if (f) {
			landReport.reportSave(fileSaveDxf,	"等高線のポリライン数=" + Fmt.insertComma(test01));
		}
	}

	// 内部クラス______________________________________________

	/*<p>ポリラインとＫＥＹがペアになったデータ</p>*/
	private class DataSet {
		/*<p>ポリライン(自身)</p>*/
		private Polyline3d polyline3dSelf;
		/**<p>コンストラクタ</p>
		 * @param polyline3d ポリライン自身
		 */
		DataSet(final Polyline3d polyline3d) {
			// The polyline is stored, not copied, so later setZ and reverse calls change the
			// caller's polyline.
			polyline3dSelf = polyline3d;
			/*<p>閉合ポリゴンなら時計回りにしておく</p>*/
			if (polyline3dSelf.isClosed() && polyline3dSelf.getArea2D() > 0.0) {
				// A closed polyline with a positive 2D area is reversed, which is the clockwise
				// order the comment above asks for.
				polyline3dSelf.reverse();
			}
		}
		/**<p>ポリラインを返す
		 * </p>
		 */
		Polyline3d getPolyline3dSelf() {
			return polyline3dSelf;
		}
		/**<p>高さをセットする
		 * </p>
		 * @param elevation 高さ(KEY)
		 */
		void setElevation(final double elevation) {
			// The first vertex's z stands for the whole polyline's height.
			double d = polyline3dSelf.getFirstZ();
			// Only a polyline still marked -999.0 or lower takes the new height. Any later attempt
			// is logged and ignored, so the first (highest) matching point wins.
			if (d <= -999.0) {
				Chk.wrt("DXFTo3DContour1Action::DataSet::setElevation elevation = " + elevation);
				polyline3dSelf.setZ(elevation);
			}
			else {
				ErrorLog.println("DXFTo3DContour1Action::DataSet::setElevation current = " + d +
						" new = " + elevation);
			}
		}
		/**<p>向きを反転する
		 * </p>
		 */
		void reverse() {
			// Closed polylines were already oriented in the constructor, so here they are only
			// logged and left as they are.
			if (polyline3dSelf.isClosed()) {
				ErrorLog.println("DXFTo3DContour1Action::DataSet::reverse not nesseary");
			}
			else {
				Chk.wrt("DXFTo3DContour1Action::DataSet::reverse");
				polyline3dSelf.reverse();
			}
		}
	}
}
