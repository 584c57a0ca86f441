/*
 * Reads every TIN text file found in a chosen folder into one triangle array per file, applies the
 * correction steps switched on in the dialog in a fixed order, and writes each corrected array to
 * the save folder under the same base name. Control runs process00 → process01 → process02, which
 * logs the options, → process03, which checks the boundary file and the input folder and lists the
 * files, → process04, which reads, corrects and saves. Each stage keeps one row per input file,
 * paired with its file by index. All stages share the progress fields (measureString0/1,
 * measureCountAll/Current) and check measureCanceled after their work; hasLicense is set before
 * processing and passed to the writer.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.TriPointChecker;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.CounterString;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SetStringInt;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class TINTxtToCorrect0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1;

	// メニュー名
	private static final String MENU_NAME = "TIN(.txt)を補正";

	// 小さい面積(3D)
	private static final double SMOLL_AREA_3D = 0.000_001;

	// 小さい面積(2D)
	private static final double SMOLL_AREA_2D = 0.000_001;

	// 標高０はスキップ
	private static final boolean SKIP_ELEVATION_ZERO = true;

	// 小数点桁数
	private static final int DECIMAL_PLACE_3 = 3;

	// ダイアログ
	private TINTxtToCorrect0Dialog tinTxtToCorrect0Dialog = null;

	/*
	 * コンストラクタ
	 */
	public TINTxtToCorrect0Action(boolean isModal, AppMediator appMediator)
	{
		// The superclass receives MENU_NAME; the batch dialog and the license warning later read
		// it back as this.menuName.
		super(MENU_NAME, isModal, appMediator);
	}

	/*
	 * ライセンスを確認する
	 */
	private void processCheckLicense()
	{
		// ライセンスの設定を確認する
		if (AppOpt.isLicenseOK()) {

			// ライセンス有りに変更する
			this.hasLicense = true;
		}
	}

	/*
	 * 入力パラメータダイアログ
	 */
	@Override
	public boolean processDialog()
	{
		// ライセンスを確認する
		this.processCheckLicense();

		// ライセンスが無い場合
		if (!this.hasLicense) {

			// メッセージ表示
			if (!this.appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部の情報を改変します")) {

				// キャンセル
				return false;
			}
		}

		// クラス名を取得
		final String title = Util.getClassName();

		// 自フレームを取得
		final LandFrame lfr = this.appMediator.getLandFrame();

		// ダイアログのインスタンスが無い場合
		if (null == this.tinTxtToCorrect0Dialog) {

			// インスタンス生成
			this.tinTxtToCorrect0Dialog = new TINTxtToCorrect0Dialog(
					MENU_NAME, title, null, this.appMediator);

			// 初期化
			this.tinTxtToCorrect0Dialog.initialize();

			// 寸法を確定させる
			this.tinTxtToCorrect0Dialog.pack();

			// ダイアログを画面の真ん中に配置
			this.tinTxtToCorrect0Dialog.setLocationToCenter(lfr);
		}
		else {

			// 初期化
			this.tinTxtToCorrect0Dialog.initialize();
		}

		// 表示
		this.tinTxtToCorrect0Dialog.setVisible(true);

		// OKの場合
		if (this.tinTxtToCorrect0Dialog.isOK()) {

			// The dialog is created once and then only re-initialised on later calls, so the same
			// instance keeps supplying the options read by process02 through process04; the caller
			// gets true only when the dialog reports OK.
			return true;
		}

		// 戻る
		return false;
	}

	/*
	 * 入力パラメータダイアログ（バッチ用）
	 */
	public void processDialogForBatch(File inIni, Reportable reportable)
	{
		// ライセンスを確認する
		this.processCheckLicense();

		// クラス名を取得
		final String title = Util.getClassName();

		// 自フレームを取得
		final LandFrame lfr = this.appMediator.getLandFrame();

		// ダイアログのインスタンスが無い場合
		if (null == this.tinTxtToCorrect0Dialog) {

			// インスタンス生成
			this.tinTxtToCorrect0Dialog = new TINTxtToCorrect0Dialog(
					menuName, title, inIni, this.appMediator);

			// 初期化
			this.tinTxtToCorrect0Dialog.initialize();

			// 寸法を確定させる
			this.tinTxtToCorrect0Dialog.pack();

			// ダイアログを画面の真ん中に配置
			this.tinTxtToCorrect0Dialog.setLocationToCenter(lfr);
		}
		else {

			// 入力・出力パラメータを更新する
			this.tinTxtToCorrect0Dialog.updateIni(true, inIni);

			// 初期化
			this.tinTxtToCorrect0Dialog.initialize();
		}
	}

	/*
	 * 処理する
	 */
	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d cloudRect3d)
	{
		// 変換
		this.process01(checkInfo1, checkInfo2, cloudRect3d);

		// Always returns true, even when process03 or process04 stops early; those stops surface
		// only as report-window warnings or as no output.
		return true;
	}

	/*
	 * 改変する
	 */
	public void process01(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d cloudRect3d)
	{
		// ライセンスが無い場合
		if (!this.hasLicense) {

			// 進捗状況レポートウィンドウに表示
			this.landReport.report(Reportable.WARNING, this.menuName + " - " +
					"ライセンスが設定されていません");
		}

		// 改変
		this.process02(checkInfo1, checkInfo2, cloudRect3d);
	}

	/*
	 * 改変
	 */
	private void process02(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d cloudRect3d)
	{
		// 三角形の頂点のZ値を上下する
		final boolean processUpDownVertex = this.tinTxtToCorrect0Dialog.isProcessUpDownVertex();

		// 進捗状況レポートウィンドウに表示
		this.landReport.report(Reportable.REPORT,
				"三角形の頂点のZ値を上下する = " + processUpDownVertex);

		// 三次元の面積がゼロの三角形を削除する
		final boolean deleteZeroArea3D = this.tinTxtToCorrect0Dialog.isDeleteZeroArea3D();

		// 進捗状況レポートウィンドウに表示
		this.landReport.report(Reportable.REPORT,
				"三次元の面積がゼロの三角形を削除する = " + deleteZeroArea3D);

		// 二次元の面積がゼロの三角形を削除する
		final boolean deleteZeroArea2D = this.tinTxtToCorrect0Dialog.isDeleteZeroArea2D();

		// 進捗状況レポートウィンドウに表示
		this.landReport.report(Reportable.REPORT,
				"二次元の面積がゼロの三角形を削除する = " + deleteZeroArea2D);

		// 同じ形の三角ポリゴン（三角ポリゴンの重複）を削除する
		final boolean procesDeletesSameTriangle = this.tinTxtToCorrect0Dialog.isProcesDeletesSameTriangle();

		// 進捗状況レポートウィンドウに表示
		this.landReport.report(Reportable.REPORT,
				"同じ形の三角ポリゴン（三角ポリゴンの重複）を削除する = " + procesDeletesSameTriangle);

		// 三角形の穴を埋める
		final boolean processFillTriangleHole = this.tinTxtToCorrect0Dialog.isProcessFillTriangleHole();

		// 進捗状況レポートウィンドウに表示
		this.landReport.report(Reportable.REPORT,
				"三角形の穴を埋める = " + processFillTriangleHole);

		// つぎへ
		this.process03(checkInfo1, checkInfo2, cloudRect3d);
	}

	/*
	 * つぎへ
	 */
	private void process03(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d cloudRect3d)
	{
		// 開くファイル(範囲指定)
		File inBoundaryFile = null;

		// 開くファイル(範囲指定)を取得
		final String openFile = this.tinTxtToCorrect0Dialog.getOpenFile();

		// 開くファイル(範囲指定)が有る場合
		if (openFile != null && openFile.length() > 0) {

			// Fileクラスを取得
			inBoundaryFile = new File(openFile);

			// ファイルが無い場合
			if (!inBoundaryFile.exists()) {

				// 進捗状況レポートウィンドウに表示
				this.landReport.report(Reportable.WARNING,
						"範囲指定のファイル「" + openFile +
						"」がありません");

				// A boundary file that was named but does not exist ends the whole run before the
				// TIN folder is even looked at; an empty name simply skips boundary loading.
				return;
			}
		}

		// 基準座標系番号を取得
		final int baseSystemNumber = this.tinTxtToCorrect0Dialog.getCoordSystemNumber();

		// 範囲指定の三角形データ
		TriPointTile triPointTile1 = null;

		// 開くファイル(範囲指定)が有る場合
		if (inBoundaryFile != null) {

			// 範囲指定ファイルを開く
			final String path = inBoundaryFile.getAbsolutePath();
			// The boundary file is turned into a triangle tile in the dialog's base coordinate
			// system; if that fails (null), the run stops without a further message here.
			triPointTile1 = DifferentExtensions.createTriPointTile(2, path, baseSystemNumber,
					checkInfo1, this.appMediator);

			// 三角形データが作成できなかった場合
			if (null == triPointTile1) return;

			// 進捗状況レポートウィンドウに表示
			this.appMediator.showReportLastRow();
		}

		// 開くデータ(TIN(.txt))フォルダを取得
		final String openPath = this.tinTxtToCorrect0Dialog.getOpenTxt();

		// Fileクラスを取得
		final File txtFile = new File(openPath);

		// データ(TIN(.txt))フォルダが無い場合
		if (!txtFile.exists()) {

			// 進捗状況レポートウィンドウに表示
			this.landReport.report(Reportable.WARNING, "TIN(.txt)のフォルダ「" + openPath +
					"」がありません");

			// Unlike a missing save folder, a missing input folder is reported as a warning before
			// stopping.
			return;
		}

		// txtファイルをリストアップする
		final File[] txtFileList = TXTFileUtil.listupTxtFiles(
				txtFile, this.landReport);

		// txtファイルが無い場合
		if (null == txtFileList) {

			// 抜ける
			return;
		}

		// 処理する
		this.process04(txtFileList, triPointTile1, checkInfo1, checkInfo2);
	}

	/*
	 * 処理する
	 */
	private void process04(File[] txtFileList, TriPointTile triPointTile1,
			CheckInfo checkInfo1, CheckInfo checkInfo2)
	{
		// １点群ぶんの三角ポリゴン
		//   [ファイル][三角ポリゴン]
		TriPoint[][] triPoint2 = null;

		// 三角ポリゴン配列を作成する
		{
			// One row per listed file, so every later stage and the save loop can match rows to
			// file names by index.
			final int length = txtFileList.length;
			triPoint2 = new TriPoint[length][];

			// 時間が掛かるを示す
			this.measureString0 = "リード TIN(.txt)";

			// 件数を設定
			this.measureCountAll = length;

			// Files are read in the order TXTFileUtil returned them; measureCountCurrent runs from
			// 0 to length-1 for the progress display.
			for (int i = 0; i < length; i++) {

				// 現在の件数を設定
				this.measureCountCurrent = i;

				// 文字列を設定
				this.measureString1 = (i + 1) + " / " + length + " " + txtFileList[i].getName();

				// 三角ポリゴン配列を作成する
				triPoint2[i] = TINTxtReaderUtil.createTriPointArray(
						txtFileList[i], this.landReport, SKIP_ELEVATION_ZERO);

				// 三角ポリゴンが存在しない場合
				if (null == triPoint2[i]) {

					// 進捗状況レポートウィンドウに表示
					this.landReport.report(Reportable.WARNING,
							txtFileList[i].getAbsolutePath() + "　三角ポリゴンがありません");

					// A single unreadable or empty file aborts the whole run, so nothing is saved;
					// this also guarantees that every row is non-null for the correction stages
					// below.
					return;
				}

				// メモリー状況を更新する
				this.appMediator.updateMemoryStatus();
			}
		}

		// キャンセルの場合
		if (this.measureCanceled) return;

		// 進捗状況レポートウィンドウに表示
		this.appMediator.showReportLastRow();

		/*
		 * ５－１．三角形の頂点のZ値を上下する
		 */
		if (this.tinTxtToCorrect0Dialog.isProcessUpDownVertex()) {

			// 三角形の頂点のZ値を上下する
			triPoint2 = this.processUpDownVertex0(txtFileList, triPoint2, checkInfo1, checkInfo2);

			// キャンセルの場合
			if (this.measureCanceled) return;

			// メモリー状況を更新する
			this.appMediator.updateMemoryStatus();
		}

		/*
		 * ５－２．三次元の面積がゼロの三角形を削除する
		 */
		if (this.tinTxtToCorrect0Dialog.isDeleteZeroArea3D()) {

			// 三次元の面積がゼロの三角形を削除する
			triPoint2 = this.processDeleteZeroArea3D0(txtFileList, triPoint2, checkInfo1, checkInfo2);

			// キャンセルの場合
			if (this.measureCanceled) return;

			// メモリー状況を更新する
			this.appMediator.updateMemoryStatus();
		}

		/*
		 * ５－３．二次元の面積がゼロの三角形を削除する
		 */
		if (this.tinTxtToCorrect0Dialog.isDeleteZeroArea2D()) {

			// 二次元の面積がゼロの三角形を削除する
			triPoint2 = this.processDeleteZeroArea2D0(txtFileList, triPoint2, checkInfo1, checkInfo2);

			// キャンセルの場合
			if (this.measureCanceled) return;

			// メモリー状況を更新する
			this.appMediator.updateMemoryStatus();
		}

		/*
		 * 同じ形の三角ポリゴン（三角ポリゴンの重複）を削除する
		 */
		if (this.tinTxtToCorrect0Dialog.isProcesDeletesSameTriangle()) {

			// 同じ形の三角ポリゴン（三角ポリゴンの重複）を削除する
			triPoint2 = this.processDeleteSameTriangle0(txtFileList, triPoint2, checkInfo1, checkInfo2);

			// キャンセルの場合
			if (this.measureCanceled) return;

			// メモリー状況を更新する
			this.appMediator.updateMemoryStatus();
		}

		// 三角ポリゴン配列が無い場合
		if (null == triPoint2) {

			// 抜ける
			return;
		}

		// 保存フォルダを取得
		final String saveTxt = this.tinTxtToCorrect0Dialog.getSaveTxtFinal();

		// 保存フォルダが無い場合
		if (null == saveTxt || saveTxt.length() == 0) {

			// 抜ける
			return;
		}

		// 保存フォルダPathを取得
		final File saveFolder = new File(saveTxt);

		// saveTxtPathが存在しない場合
		if (!saveFolder.exists()) {

			// 抜ける
			return;
		}

		// 保存
		{
			// 時間が掛かるを示す
			this.measureString0 = "保存";

			// 件数を設定
			this.measureCountAll = txtFileList.length;

			// 順に処理
			for (int i = 0; i < txtFileList.length; i++) {

				// 現在の件数を設定
				this.measureCountCurrent = i;

				// 文字列を設定
				this.measureString1 = (i + 1) + " / " + txtFileList[i].getName();

				// 三角ポリゴン配列が有る場合
				if (null != triPoint2[i]) {

					// 本体部分の名前を取得
					final String bodyName = StringUtil.getBodyName(txtFileList[i].getName());

					// 保存ファイル名
					final String fileName = bodyName + ".txt";

					// Fileクラスを取得（出力フォルダ、出力ファイル）
					final File outFile = new File(saveFolder, fileName);

					// 保存する
					TINTxtWriterUtil.saveTinTxt(triPoint2[i], outFile, this.hasLicense, this.landReport);
				}

				// キャンセルの場合
				if (this.measureCanceled) return;
			}
		}
	}

	/*
	 *  ５－１．三角形の頂点のZ値を上下する
	 */
	private TriPoint[][] processUpDownVertex0(File[] txtFileList, TriPoint[][] triPoint2,
			CheckInfo checkInfo1, CheckInfo checkInfo2)
	{
		// 1点群ぶんの三角ポリゴン
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(1000000);

		// Triangles from every file are pooled so that a vertex lying on the edge between two
		// files is compared with its neighbours from the other file as well.
		for (int i = 0; i < triPoint2.length; i++) {

			for (int j = 0; j < triPoint2[i].length; j++) {

				// リストに追加
				arrayList.add(triPoint2[i][j]);
			}
		}

		// 配列に移し替える
		final TriPoint[] allTriPoint = TriPointUtil.systemArraycopy(arrayList);

		// キャンセルの場合
		if (this.measureCanceled) return null;

		// 外接する矩形
		final Rect2d pointRect2d = new Rect2d();
		// The bounding rectangle of all pooled triangles sizes the PointChecker's search area, so
		// it must be built from the same pooled array that is registered next.
		pointRect2d.expand(allTriPoint);

		// 三角形配列の頂点を登録する
		final PointChecker pointChecker = new PointChecker(pointRect2d, allTriPoint.length);

		// Each triangle contributes its three vertices, so a vertex shared by several triangles is
		// registered once per triangle that uses it; these repeats are what the mode in
		// processUpDownVertex2 counts.
		for(int i = 0; i < allTriPoint.length; i++) {

			// 点
			final Point3d[] apex = new Point3d[3];

			apex[0] = allTriPoint[i].apex0;
			apex[1] = allTriPoint[i].apex1;
			apex[2] = allTriPoint[i].apex2;

			for (int j = 0; j < 3; j++) {

				// 点を追加
				pointChecker.addPoint(apex[j].x, apex[j].y, apex[j].z, null, true);
			}
		}

		// キャンセルの場合
		if (this.measureCanceled) return null;

		// チェックインフォの連続番号
		this.consecutiveConfirm = 0;

		// 修正ずみの三角ポリゴン
		final TriPoint[][] modiPoint = new TriPoint[txtFileList.length][];

		// 時間が掛かるを示す
		this.measureString0 = "三角形の頂点のZ値を上下する";

		// 件数を設定
		this.measureCountAll = txtFileList.length;

		// 順に処理
		for (int i = 0; i < txtFileList.length; i++) {

			// 現在の件数を設定
			this.measureCountCurrent = i;

			// 文字列を設定
			this.measureString1 = (i + 1) + " / " + txtFileList[i].getName();

			// 三角ポリゴンをチェックする
			modiPoint[i] = this.processUpDownVertex1(
				txtFileList[i], triPoint2[i], pointChecker, checkInfo1, checkInfo2);

			// キャンセルの場合
			if (this.measureCanceled) return null;
		}

		// The result holds cloned triangles per file; a file whose vertex lookup failed keeps its
		// original array (see processUpDownVertex1).
		return modiPoint;
	}

	/*
	 *  ５－１．三角形の頂点のZ値を上下する
	 */
	private TriPoint[] processUpDownVertex1(File txtFile, TriPoint[] triPoint, PointChecker pointChecker,
			CheckInfo checkInfo1, CheckInfo checkInfo2)
	{
		// 修正ずみの三角ポリゴン
		final TriPoint[] modiPoint = new TriPoint[triPoint.length];

		// The corrected Z values are written into these clones, while the comparisons below read
		// the apexes of the input triangles.
		for (int i = 0; i < triPoint.length; i++) {

			// コピー
			modiPoint[i] = (TriPoint)triPoint[i].clone();
		}

		// 頂点数
		int countVertex = 0;

		for(int i = 0; i < triPoint.length; i++) {

			// 点
			final Point3d[] apex = new Point3d[3];

			apex[0] = triPoint[i].apex0;
			apex[1] = triPoint[i].apex1;
			apex[2] = triPoint[i].apex2;

			// Looks up every registered vertex within ±1e-05 of this vertex in x and y, ignoring
			// Z; for example, a vertex at (100.0, 200.0) matches points from 99.99999 to 100.00001
			// in x and from 199.99999 to 200.00001 in y.
			for (int j = 0; j < 3; j++) {

				// 範囲内の頂点リストを取得する
				final Point3s[] point3s = pointChecker.listInRectangle(
						 apex[j].x - 1e-05, apex[j].y - 1e-05,
						 apex[j].x + 1e-05, apex[j].y + 1e-05);

				// 存在しない場合
				if (null == point3s || point3s.length == 0) {

					// エラーとする
					ErrorLog.println("TINTxtToCorrect0Action::processUpDownVertex1 point3s is null");

					// No hit should occur, because every vertex was registered beforehand; if it
					// does happen anyway, this file's whole original array is returned and any
					// changes already made to its clones are dropped.
					return triPoint;
				}

				// １個の場合
				if (point3s.length == 1) continue;

				// ２個の場合
				if (point3s.length == 2) continue;

				// 頂点のＺが同じ場合
				if (Point3sUtil.isSameZ(point3s)) continue;

				// ＭＯＤＥを求める
				final double coordZ = this.processUpDownVertex2(point3s);

				// 標高０をスキップする場合
				if (SKIP_ELEVATION_ZERO) {

					// 標高がゼロの場合
					if (coordZ == 0) {

						// 標高０
						final String elevationZero = "TINTxtToCorrect0Action::processUpDownVertex1 coordZ is zero";

						// メッセージを書き出す
						Chk.wrt(elevationZero);
					}
				}

				// 差分が有る場合
				if (coordZ != apex[j].z) {

					// Only the clone's vertex is changed; for example, hits with Z = 10.5, 10.5,
					// 10.5 and 10.7 give a mode of 10.5, so a vertex at 10.7 is moved to 10.5 and
					// counted once.
					switch (j) {

					case 0:
						modiPoint[i].apex0.z = coordZ;
						break;

					case 1:
						modiPoint[i].apex1.z = coordZ;
						break;

					case 2:
						modiPoint[i].apex2.z = coordZ;
						break;

					default:
						break;
					}

					// 件数を増やす
					countVertex++;

					// チェック情報を追加
					if (checkInfo2 != null) {

						// 連続番号
						++this.consecutiveConfirm;

						// メッセージ
						String message = "三角形の頂点のZ値を上下する " + txtFile.getName();
						// The message records old → new Z to three decimals, e.g. "… 10.700 ->
						// 10.500".
						message += " " + Fmt.fmt(apex[j].z, DECIMAL_PLACE_3);
						// The check entry draws a vertical segment from the original vertex to the
						// same x and y at the new Z, numbered by consecutiveConfirm, which
						// processUpDownVertex0 resets before the per-file loop.
						message += " -> " + Fmt.fmt(coordZ, DECIMAL_PLACE_3);

						// 始点A
						final Point3d pointA = (Point3d)apex[j].clone();

						// 線分AB
						final Polyline3d lineAB = new Polyline3d(2);

						// 点を追加
						lineAB.add(pointA);

						// 終点を追加
						lineAB.add(pointA.x, pointA.y, coordZ);

						// チェック情報に追加
						checkInfo2.addInfo(this.consecutiveConfirm, message,
								lineAB, pointA, lineAB);
					}
				}
			}
		}

		// 出力メッセージ
		String message = txtFile.getName() + " 三角形の頂点のZ値を上下する、 頂点数 = " + Fmt.insertComma(countVertex);

		// 頂点数があった場合
		if (countVertex > 0) {

			// 進捗状況レポートウィンドウに表示
			this.landReport.report(Reportable.WARNING, message);

			// 進捗状況レポートウィンドウに表示
			this.appMediator.showReportLastRow();
		}

		// 進捗状況レポートウィンドウに表示
		else {

			// A file with no changed vertex is reported at REPORT level; any change raises it to
			// WARNING and scrolls the report window to the last row.
			this.landReport.report(Reportable.REPORT, message);
		}

		// With fewer than three hits, or with all hits at the same Z, a vertex is left alone; two
		// differing values would each count once, so there is no majority to pick.
		return modiPoint;
	}

	/*
	 *  ＭＯＤＥを求める
	 */
	private double processUpDownVertex2(Point3s[] point3s)
	{
		// Works on the Z values of the hits returned by the ±1e-05 window search.
		double[] zArray = new double[point3s.length];

		for (int i = 0; i < point3s.length; i++) {

			// コピー
			zArray[i] = point3s[i].z;
		}

		// 標高カウンター
		final CounterString cs = new CounterString();

		// Zero elevations are left out of the count, so a zero never wins the mode; values are
		// counted by their Double.toString form, so 12.3 and 12.300001 count as different heights.
		for (int i = 0; i < zArray.length; i++) {

			// 標高がゼロの場合
			if (zArray[i] == 0) {

				// 標高がゼロの場合、集計しない
				continue;
			}

			// カウントアップ
			cs.increment(Double.toString(zArray[i]));
		}

		// 件数
		final int count = cs.getCountWhole();

		// 件数が存在しない場合
		if (count == 0) {

			// エラーとする
			final String elevationZero = "TINTxtToCorrect0Action::processUpDownVertex2 count is zero";

			// メッセージを書き出す
			Chk.wrt(elevationZero);

			// 標高を返す
			return zArray[0];
		}

		// ＭＯＤＥを求める
		final SetStringInt setStringInt = cs.getModeSetStringInt(true);

		// ＭＯＤＥを取得
		final String modeString = setStringInt.getString();

		// ＭＯＤＥの件数を取得
		final int countMode = setStringInt.getInt();

		// ＭＯＤＥを数値変換
		final double modeElevation = StringUtil.parseDouble(modeString);

		// Example: Z values {0, 12.3, 12.3, 12.4} give the counts 12.3 → 2 and 12.4 → 1, so 12.3
		// is returned; if all values are zero, the count is 0 and zArray[0] (zero) is returned
		// instead, which processUpDownVertex1 only logs before applying it.
		return modeElevation;
	}

	/*
	 *  ５－２．三次元の面積がゼロの三角形を削除する
	 */
	private TriPoint[][] processDeleteZeroArea3D0(File[] txtFileList, TriPoint[][] triPoint2,
			CheckInfo checkInfo1, CheckInfo checkInfo2)
	{
		// 修正ずみの三角ポリゴン
		final TriPoint[][] modiPoint = new TriPoint[txtFileList.length][];

		// 時間が掛かるを示す
		this.measureString0 = "三次元の面積がゼロの三角形を削除する";

		// 件数を設定
		this.measureCountAll = txtFileList.length;

		// 順に処理
		for (int i = 0; i < txtFileList.length; i++) {

			// 現在の件数を設定
			this.measureCountCurrent = i;

			// 文字列を設定
			this.measureString1 = (i + 1) + " / " + txtFileList[i].getName();

			// 三角ポリゴンをチェックする
			modiPoint[i] = this.processDeleteZeroArea3D1(txtFileList[i], triPoint2[i],
					checkInfo1, checkInfo2);

			// キャンセルの場合
			if (this.measureCanceled) return null;
		}

		// Returns null on cancellation; process04 checks measureCanceled right after this call, so
		// the null is never used further.
		return modiPoint;
	}

	/*
	 *  ５－２．三次元の面積がゼロの三角形を削除する
	 */
	private TriPoint[] processDeleteZeroArea3D1(File txtFile, TriPoint[] triPoint,
			CheckInfo checkInfo1, CheckInfo checkInfo2)
	{
		// リスト
		final ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(triPoint.length);

		// 件数
		int count = 0;

		// Triangles whose 3D area is below 0.000001 are dropped; for example, an area of 5e-7 is
		// removed and counted, while 2e-6 is kept.
		for(int i = 0; i < triPoint.length; i++) {

			// 三次元の面積
			final double area3D = triPoint[i].getArea3D();

			// 小さい面積の場合
			if (area3D < SMOLL_AREA_3D) {

				// 件数
				count++;

				// 次へ
				continue;
			}

			// リストに追加
			arrayList.add(triPoint[i]);
		}

		// レポート表示文字列
		String report = txtFile.getName();

		report += " 三次元の面積がゼロの三角形を削除する";
		// The deleted count is comma-formatted, and the report is a WARNING only when something
		// was removed.
		report += "、削除した三角形の数 = " + Fmt.insertComma(count);

		// 件数がゼロの場合
		if (count == 0) {

			// 進捗状況レポートウィンドウに表示
			this.landReport.report(Reportable.REPORT, report);
		}
		else {

			// 進捗状況レポートウィンドウに表示
			this.landReport.report(Reportable.WARNING, report);

			// 進捗状況レポートウィンドウに表示
			this.appMediator.showReportLastRow();
		}

		// 件数がゼロの場合
		if (count == 0) {

			// 戻る
			return triPoint;
		}

		// 配列に移し替える
		return TriPointUtil.systemArraycopy(arrayList);
	}

	/*
	 *  ５－３．二次元の面積がゼロの三角形を削除する
	 */
	private TriPoint[][] processDeleteZeroArea2D0(File[] txtFileList, TriPoint[][] triPoint2,
			CheckInfo checkInfo1, CheckInfo checkInfo2)
	{
		// 修正ずみの三角ポリゴン
		final TriPoint[][] modiPoint = new TriPoint[txtFileList.length][];

		// 時間が掛かるを示す
		this.measureString0 = "二次元の面積がゼロの三角形を削除する";

		// 件数を設定
		this.measureCountAll = txtFileList.length;

		// 順に処理
		for (int i = 0; i < txtFileList.length; i++) {

			// 現在の件数を設定
			this.measureCountCurrent = i;

			// 文字列を設定
			this.measureString1 = (i + 1) + " / " + txtFileList[i].getName();

			// 三角ポリゴンをチェックする
			modiPoint[i] = this.processDeleteZeroArea2D1(txtFileList[i], triPoint2[i],
					checkInfo1, checkInfo2);

			// キャンセルの場合
			if (this.measureCanceled) return null;
		}

		// Same per-file pattern as the 3D stage; because of the order in process04, it sees the
		// output of the Z and 3D stages whenever those are enabled.
		return modiPoint;
	}

	/*
	 *  ５－３．二次元の面積がゼロの三角形を削除する
	 */
	private TriPoint[] processDeleteZeroArea2D1(File txtFile, TriPoint[] triPoint,
			CheckInfo checkInfo1, CheckInfo checkInfo2)
	{
		// リスト
		final ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(triPoint.length);

		// 件数
		int count = 0;

		// Uses the 2D (plan) area, so a steep but non-degenerate 3D triangle that projects to
		// almost nothing, below 0.000001, is removed here even if the 3D stage kept it.
		for(int i = 0; i < triPoint.length; i++) {

			// 二次元の面積
			final double area2D = triPoint[i].getArea2D();

			// 小さい面積の場合
			if (area2D < SMOLL_AREA_2D) {

				// 件数
				count++;

				// 次へ
				continue;
			}

			// リストに追加
			arrayList.add(triPoint[i]);
		}

		// レポート表示文字列
		String report = txtFile.getName();

		report += " 二次元の面積がゼロの三角形を削除する";
		// When nothing is removed, the input array itself is returned, not a copy.
		report += "、削除した三角形の数 = " + Fmt.insertComma(count);

		// 件数がゼロの場合
		if (count == 0) {

			// 進捗状況レポートウィンドウに表示
			this.landReport.report(Reportable.REPORT, report);
		}
		else {

			// 進捗状況レポートウィンドウに表示
			this.landReport.report(Reportable.WARNING, report);

			// 進捗状況レポートウィンドウに表示
			this.appMediator.showReportLastRow();
		}

		// 件数がゼロの場合
		if (count == 0) {

			// 戻る
			return triPoint;
		}

		// 配列に移し替える
		return TriPointUtil.systemArraycopy(arrayList);
	}

	/*
	 *  同じ形の三角ポリゴン（三角ポリゴンの重複）を削除する
	 */
	private TriPoint[][] processDeleteSameTriangle0(File[] txtFileList, TriPoint[][] triPoint2,
			CheckInfo checkInfo1, CheckInfo checkInfo2)
	{
		// 修正ずみの三角ポリゴン
		final TriPoint[][] modiPoint = new TriPoint[txtFileList.length][];

		// 時間が掛かるを示す
		this.measureString0 = "同じ形の三角ポリゴン（三角ポリゴンの重複）を削除する";

		// 件数を設定
		this.measureCountAll = txtFileList.length;

		// 順に処理
		for (int i = 0; i < txtFileList.length; i++) {

			// 現在の件数を設定
			this.measureCountCurrent = i;

			// 文字列を設定
			this.measureString1 = (i + 1) + " / " + txtFileList[i].getName();

			// 三角ポリゴンをチェックする
			modiPoint[i] = this.processDeleteSameTriangle1(txtFileList[i], triPoint2[i],
					checkInfo1, checkInfo2);

			// キャンセルの場合
			if (this.measureCanceled) return null;
		}

		// Duplicates are looked for only within each file, not across files.
		return modiPoint;
	}

	/*
	 *  同じ形の三角ポリゴン（三角ポリゴンの重複）を削除する
	 */
	private TriPoint[] processDeleteSameTriangle1(File txtFile, TriPoint[] triPoint,
			CheckInfo checkInfo1, CheckInfo checkInfo2)
	{
		// 外接する矩形
		final Rect2d pointRect2d = new Rect2d();
		// The checker's search area is the bounding rectangle of this file's triangles alone.
		pointRect2d.expand(triPoint);

		// 三角形配列チェッカー
		final TriPointChecker triPointChecker = new TriPointChecker(pointRect2d, triPoint.length);

		// 同じ形の三角ポリゴンの数
		int countSameTriangle = 0;

		// 同じ形の三角ポリゴンを削除する
		for (int i = 0; i < triPoint.length; i++) {

			// 同じ形の三角ポリゴンが存在する場合
			if (triPointChecker.hasSameTriangle(triPoint[i])) {

				// 件数を増やす
				countSameTriangle++;
			}
			else {

				// チェッカーに追加
				triPointChecker.addTriPoint(triPoint[i]);
			}
		}

		// レポート表示文字列
		String report = txtFile.getName() + " 同じ形の三角ポリゴンの数 =";

		// The first triangle of each shape is kept and any later triangle of the same shape is
		// only counted; for example, A, B and a copy of A yield two kept triangles and a count of
		// 1.
		report += Fmt.insertComma(countSameTriangle);

		// 件数がゼロの場合
		if (countSameTriangle == 0) {

			// 進捗状況レポートウィンドウに表示
			this.landReport.report(Reportable.REPORT, report);
		}
		else {

			// 進捗状況レポートウィンドウに表示
			this.landReport.report(Reportable.WARNING, report);

			// 進捗状況レポートウィンドウに表示
			this.appMediator.showReportLastRow();
		}

		// 件数がゼロの場合
		if (countSameTriangle == 0) {

			// Without duplicates the input array is returned as is; otherwise the result is
			// whatever the checker holds, i.e. the triangles added to it.
			return triPoint;
		}

		// 修正すみの三角ポリゴンを取得
		return triPointChecker.getTriPointAll();
	}

	/*
	 *  ５－４．三角形の穴を埋める（TIN全体の輪郭をチェック情報に追加する）
	 */
	private TriPoint[][] processFillTriangleHole0(File[] txtFileList, TriPoint[][] triPoint2,
			CheckInfo checkInfo1)
	{
		// メッセージを書き出す
		Chk.wrt("TINTxtToCorrect0Action::processFillTriangleHole0 init");

		// 図郭のMapRect2d
		final Rect2d[] mapRect2d = new Rect2d[txtFileList.length];

		// できるかチェック
		for (int i = 0; i < txtFileList.length; i++) {

			// ファイル名（拡張子を含まず）を取得
			final String sheetName = StringUtil.getBodyName(txtFileList[i].getName());

			// mapRect2dを得る
			mapRect2d[i] = SheetUtil.getSheetRectMultiple(sheetName);

			// ファイル名からmapRect2dを得られなかった場合
			if (null == mapRect2d[i]) {

				// 進捗状況レポートウィンドウに表示
				this.landReport.report(Reportable.WARNING,
						txtFileList[i].getAbsolutePath() + " ファイル名から図郭の矩形が特定できません、" +
						"「三角形の穴を埋める」が実行できません");

				// Every file name must map to a sheet rectangle through SheetUtil; if any one of
				// them fails, the triangles are returned unchanged and nothing is added to
				// checkInfo1.
				return triPoint2;
			}
		}

		// 1点群ぶんの三角ポリゴン
		final ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(1000000);

		// Assumes every row is non-null, as process04 ensures for files that were read.
		for (int i = 0; i < triPoint2.length; i++) {

			for (int j = 0; j < triPoint2[i].length; j++) {

				// リストに追加
				arrayList.add(triPoint2[i][j]);
			}
		}

		// 配列に移し替える
		final TriPoint[] allTriPoint = TriPointUtil.systemArraycopy(arrayList);

		// キャンセルの場合
		if (this.measureCanceled) return null;

		// 反転のカウンター
		int countReverse = 0;

		// Counts pooled triangles whose 2D area is at or below 1.0000000000000002e-10 and logs
		// each one; the total is only reported as ATTENTION, and the triangles are not changed.
		for (int i = 0; i < allTriPoint.length; i++) {

			// 二次元の面積を取得する
			final double area2D = allTriPoint[i].getArea2D();
			final double area3D = allTriPoint[i].getArea3D();

			// 二次元の面積がほぼゼロ以下の場合
			if (area2D <= 1.0000000000000002e-10) {

				// 反転のカウンター
				countReverse++;

				// メッセージ
				final String message = "TINTxtToCorrect0Action::processFillTriangleHole0 area2D=" + area2D + " area3D=" + area3D;

				// メッセージを書き出す
				Chk.wrt(message);
			}
		}

		// メッセージ
		final String message = "TINTxtToCorrect0Action::processFillTriangleHole0 countReverse = " + countReverse;

		// メッセージを書き出す
		Chk.wrt(message);

		// 反転のカウンターがゼロ以外の場合
		if (countReverse > 0) {

			// 進捗状況レポートウィンドウに表示
			this.landReport.report(Reportable.ATTENTION,
					"三角形の穴を埋める、垂直・反転している三角形が残っています = " + countReverse);
		}

		// ポリライン配列を作成する
		final Polyline3d[] polyline3d0 = TriPointUtil.createOutline(allTriPoint);

		// ポリラインが無い場合
		if (null == polyline3d0 || polyline3d0.length == 0) {

			// エラーとする
			ErrorLog.println("TINTxtToCorrect0Action::processFillTriangleHole0 polyline3d0 is null");

			// When no outline can be built, null is returned instead of the input array.
			return null;
		}

		// メッセージ
		final String countMessage = "TINTxtToCorrect0Action::processFillTriangleHole0 polyline3d0.length = " + polyline3d0.length;

		// メッセージを書き出す
		Chk.wrt(countMessage);

		// キャンセルの場合
		if (this.measureCanceled) return null;

		// リスト
		final ArrayList<Polyline3d> arrayList1 = new ArrayList<Polyline3d>(polyline3d0.length);

		// Outlines whose absolute 2D area is 0.000001 or less are dropped before sorting.
		for (int i = 0; i < polyline3d0.length; i++) {

			// 面積がゼロに近いものを除く
			if (Math.abs(polyline3d0[i].getArea2D()) > SMOLL_AREA_2D) {

				// リストに追加
				arrayList1.add(polyline3d0[i]);
			}
		}

		// 配列化
		final Polyline3d[] polyline3d1 = Polyline3dUtil.systemArraycopy(arrayList1);

		// ポリライン配列が無い場合
		if (null == polyline3d1 || polyline3d1.length == 0) {

			// エラーとする
			ErrorLog.println("TINTxtToCorrect0Action::processFillTriangleHole0 polyline3d1 is null");

			// If every outline was filtered out, null is returned as well.
			return null;
		}

		// メッセージ
		final String countMessage1 = "TINTxtToCorrect0Action::processFillTriangleHole0 polyline3d1.length = " + polyline3d1.length;

		// メッセージを書き出す
		Chk.wrt(countMessage1);

		// キャンセルの場合
		if (this.measureCanceled) return null;

		// 頂点の順番を面積の正負に合わせた配列に並び替える
		Polyline3dUtil.sortFromNegativePolygon(polyline3d1);

		// After sorting, each outline is cloned and added to checkInfo1 with numbers starting at
		// 1, its first point serving as the entry's location.
		for (int i = 0; i < polyline3d1.length; i++) {

			// 二次元の面積を取得する
			final double area2D = polyline3d1[i].getArea2D();

			// 輪郭
			final Polyline3d lineAB = (Polyline3d)polyline3d1[i].clone();

			// 点A
			final Point3d pointA = lineAB.getFirstPoint();

			// チェック情報に追加
			checkInfo1.addInfo(i + 1, "TIN全体の輪郭  頂点数=" + lineAB.size() + " 面積(2D)=" + area2D,
					lineAB, pointA, lineAB);
		}

		// Only check information is produced; the triangles are returned exactly as they came in.
		return triPoint2;
	}
}
