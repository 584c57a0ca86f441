/*
 * Merges the triangles of every .txt TIN file in a chosen folder into one output .txt file and,
 * optionally, one .obj file. When a range tile is given, only triangles whose centre lies inside
 * it are kept. processDialog or processDialogForBatch prepares the shared settings dialog.
 * process00 then passes control through process01 and process02 to the .txt writer (process10,
 * process11, process12) and then to the .obj writer (process20, process21). The file list and
 * range tile built in process02 are reused by both writers, and hasLicense, set during the dialog
 * step, is read later to warn and to alter the .obj output.
 */
package ixdefen.main.tin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.obj.OBJWriter;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * TIN(.txt)を1ファイルに、の処理メニュー
 */
public class TINTxtToOneFile0Action extends WelraTroAction {
	// ■メンバー変数
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	/** メニュー名 */
	private static final String MENU_NAME = "TIN(.txt)\u30921\u30d5\u30a1\u30a4\u30eb\u306b";
	/** 範囲指定のダイアログ */
	private TINTxtToOneFile0Dialog tinTxtToOneFile0Dialog;

	/**
	 * コンストラクタ
	 *
	 * @param isBatch
	 *            バッチ処理用のときtrue
	 * @param appMediator
	 *            アプリメディエータ
	 */
	public TINTxtToOneFile0Action(boolean isBatch, AppMediator appMediator) {
		// The batch flag and mediator go to the base class, whose appMediator, landReport and
		// progress fields the rest of this class uses.
		super(MENU_NAME, isBatch, appMediator);
	}

	/**
	 * ライセンス確認処理
	 */
	private void processCheckLicense() {
		// This method never clears hasLicense, so a failed check leaves any earlier true value on
		// this action instance in place.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		// ライセンス判断
		processCheckLicense();
		// Without a license the user must confirm continuing; declining returns false, the same
		// result as cancelling the dialog.
		if (!hasLicense) {
			// ライセンスなしで続行するか確認する
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u306e\u60c5\u5831\u3092\u6539\u5909\u3057\u307e\u3059")) {
				return false;
			}
		}

		// 現在のクラス名を取得
		String className = Util.getClassName();
		// 設定ダイアログの作成
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred only once and kept in the field; later calls
		// reuse it and only re-run initialize before showing it again.
		if (tinTxtToOneFile0Dialog == null) {
			// 範囲指定のダイアログの作成
			tinTxtToOneFile0Dialog = new TINTxtToOneFile0Dialog(MENU_NAME,
					className, null, appMediator);
			// ダイアログの中身の値を制御
			tinTxtToOneFile0Dialog.initialize();
			// ダイアログのサイズをコンポーネントサイズに合わせる
			tinTxtToOneFile0Dialog.pack();
			// ダイアログの表示場所をメインフレーム中央にする
			tinTxtToOneFile0Dialog.setLocationToCenter(landFrame);
		} else {
			// ダイアログの中身の値を制御
			tinTxtToOneFile0Dialog.initialize();
		}
		// 設定ダイアログの表示
		tinTxtToOneFile0Dialog.setVisible(true);
		// isOK is read straight after setVisible, so this relies on the dialog blocking until the
		// user closes it.
		if (!tinTxtToOneFile0Dialog.isOK()) {
			// キャンセルボタン押下の場合
			return false;
		}
		return true;
	}

	/**
	 * Prepares the same dialog for batch runs without showing it. The ini file goes to the
	 * constructor on first use and to updateIni on later calls, and initialize runs in both cases.
	 * No confirmation is asked here, so an unlicensed batch run goes on and is only warned about
	 * in process01.
	 */
	public void processDialogForBatch(File iniFile, Reportable landReport) {
		// ライセンス確認
		processCheckLicense();
		// 現在のクラス名を取得
		String className = Util.getClassName();
		// 設定ダイアログの作成
		LandFrame landFrame = appMediator.getLandFrame();
		if (tinTxtToOneFile0Dialog == null) {
			// 範囲指定のダイアログの作成
			tinTxtToOneFile0Dialog = new TINTxtToOneFile0Dialog(menuName,
					className, iniFile, appMediator);
			// ダイアログの中身の値を制御
			tinTxtToOneFile0Dialog.initialize();
			// ダイアログのサイズをコンポーネントサイズに合わせる
			tinTxtToOneFile0Dialog.pack();
			// ダイアログの表示場所をメインフレーム中央にする
			tinTxtToOneFile0Dialog.setLocationToCenter(landFrame);
		} else {
			// iniファイルがある場合、初期値をセット
			tinTxtToOneFile0Dialog.updateIni(true, iniFile);
			// ダイアログの中身の値を制御
			tinTxtToOneFile0Dialog.initialize();
		}
	}

	/**
	 * Always returns true whatever happens later; problems are reported through landReport instead
	 * of through the return value.
	 */
	@Override
	public boolean process00(CheckInfo checkedInfo, CheckInfo copiedInfo,
			Rect3d maxCopiedRect) {
		// 処理01へ移管
		process01(checkedInfo, copiedInfo, maxCopiedRect);

		return true;
	}

	public void process01(CheckInfo checkedInfo, CheckInfo copiedInfo,
			Rect3d maxCopiedRect) {
		// A missing license only adds a warning; processing continues into process02 either way.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING,
					menuName + " - \u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
		}

		// 処理02へ移管
		process02(checkedInfo, copiedInfo, maxCopiedRect);
	}

	/**
	 * 処理02 - 指定の範囲を読み込み、三角ポリゴンを.txtと.objで保存
	 *
	 * @param checkedInfo
	 *            ファイル情報管理（参照ファイル名、出力ファイル名、3Dボックス）
	 * @param copiedInfo
	 *            ファイル情報管理（参照ファイル名、出力ファイル名、3Dボックス）
	 * @param maxCopiedRect
	 *            未使用
	 */
	private void process02(CheckInfo checkedInfo, CheckInfo copiedInfo,
			Rect3d maxCopiedRect) {
		// 1 指定の範囲を読み込み
		File rangeFile = null;
		// 開くファイルの取得
		String openFile = tinTxtToOneFile0Dialog.getOpenFile();
		// A null or empty range file name means no range: rangeFile and tinTile stay null and
		// every triangle is kept. A named file that does not exist stops the whole run before any
		// output is written.
		if (openFile != null && openFile.length() > 0) {
			rangeFile = new File(openFile);
			if (!rangeFile.exists()) {
				// エラーメッセージを表示して中断する
				landReport.report(Reportable.WARNING, "\u7bc4\u56f2\u6307\u5b9a\u306e\u30d5\u30a1\u30a4\u30eb\u300c" + openFile
						+ "\u300d\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
		}
		// 2 三角ポリゴンの読み込み
		// 座標系番号
		int coordSystemNumber = tinTxtToOneFile0Dialog.getCoordSystemNumber();
		// 点群の範囲
		TriPointTile tinTile = null;
		// if指定のファイルがある場合、
		if (rangeFile != null) {
			// 指定範囲のタイルを作成
			tinTile = DifferentExtensions.createTriPointTile(
					2, rangeFile.getAbsolutePath(),
					coordSystemNumber, checkedInfo, appMediator);
			// エラーありの場合、中断
			if (tinTile == null) {
				// A null tile means building the range failed, so the run stops rather than
				// falling back to keeping every triangle.
				return;
			}

			appMediator.showReportLastRow();
		}
		// 開くフォルダの取得
		String openTin = tinTxtToOneFile0Dialog.getOpenTin();
		// The TIN folder is required; if it does not exist, neither the .txt nor the .obj output
		// is produced.
		File targetTriFolder = new File(openTin);
		if (!targetTriFolder.exists()) {
			// エラーメッセージを表示して中断する
			landReport.report(Reportable.WARNING, "TIN(.txt)\u306e\u30d5\u30a9\u30eb\u30c0\u300c" + openTin
					+ "\u300d\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		// ファイルの一覧を作成する
		File[] targetTriList = TXTFileUtil.listupTxtFiles(targetTriFolder,
				landReport);
		if (targetTriList == null) {
			return;
		}
		// 保存するTIN(.txt)が入力フォルダにある場合(前回の出力など)は、入力として読まない
		String saveTxt = tinTxtToOneFile0Dialog.getSaveTinTxt();
		// The save name gets the same .txt suffix rule as process10 so both refer to the same
		// file. Paths are made absolute and normalized before comparing. For example, a save name
		// out becomes out.txt and resolves to /work/out.txt, and an input listed as
		// /work/./out.txt normalizes to the same path and is dropped. Without this, an earlier
		// output lying in the input folder would be merged into the new one.
		if (saveTxt != null && saveTxt.length() > 0) {
			if (!StringUtil.isSameExtension(saveTxt, "txt")) {
				saveTxt += ".txt";
			}
			java.nio.file.Path savePath = new File(saveTxt).toPath().toAbsolutePath().normalize();
			ArrayList<File> arrayList = new ArrayList<File>();
			for (int i = 0; i < targetTriList.length; i++) {
				if (!targetTriList[i].toPath().toAbsolutePath().normalize().equals(savePath)) {
					arrayList.add(targetTriList[i]);
				}
			}
			targetTriList = arrayList.toArray(new File[arrayList.size()]);
		}

		// 処理10へ移管
		process10(targetTriList, tinTile, checkedInfo, copiedInfo);

		// The .txt output is fully written before the .obj pass starts; each writer reads every
		// input file again.
		appMediator.showReportLastRow();

		// 処理20へ移管
		process20(targetTriList, tinTile, checkedInfo, copiedInfo);
	}

	/**
	 * 処理10 - 三角ポリゴンを保存（.txt）
	 *
	 * @param targetTxtList
	 *            選択されたファイル・リスト
	 * @param tile
	 *            選択範囲を囲む四角形範囲、nullの場合には範囲指定がない場合
	 * @param checkedInfo
	 *            ファイル情報管理（参照ファイル名、出力ファイル名、3Dボックス）
	 * @param copiedInfo
	 *            ファイル情報管理（コピーファイル名、出力ファイル名、3Dボックス）
	 */
	private void process10(File[] targetTxtList, TriPointTile tile,
			CheckInfo checkedInfo, CheckInfo copiedInfo) {
		// 保存ファイルの取得
		String saveTxt = tinTxtToOneFile0Dialog.getSaveTinTxt();
		// Without a .txt save name the text output is skipped, but process20 still runs.
		if (saveTxt == null || saveTxt.length() == 0) {
			return;
		}
		// 保存ファイル名が.txt以外の場合、.txtを拡張子に追加
		if (!StringUtil.isSameExtension(saveTxt, "txt")) {
			// 拡張子がない場合、.txtを追加
			saveTxt += ".txt";
		}
		// ファイルオブジェクトの作成
		File saveTxtFile = new File(saveTxt);

		// 1 出力ストリームの作成
		FileOutputStream fos;
		// FileNotFoundException is thrown here when the output file cannot be created or opened,
		// for example when its folder does not exist.
		try {
			// FileOutputStreamの作成
			fos = new FileOutputStream(saveTxtFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			// Closing the PrintStream flushes the buffer and closes the file streams beneath it.
			// The close comes before the delete so the file is no longer open. A count of 0
			// (nothing in range) or -1 (cancelled) removes the file instead of reporting it.
			PrintStream ps = new PrintStream(bos);
			// 処理11へ移管
			int saveCount = process11(targetTxtList, tile, ps, checkedInfo,
					copiedInfo);
			// PrintStreamを閉じる
			ps.close();
			// 実行後のステータス確認
			if (saveCount <= 0) {
				// 作成したファイルを削除
				saveTxtFile.delete();
			} else {
				// 保存ファイルをレポートに出力
				landReport.reportSave(saveTxtFile,
						"\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u306e\u6570=" + Fmt.insertComma(saveCount));
			}
		} catch (FileNotFoundException exception) {
			// エラーメッセージ：ファイルが見つからない
			landReport.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + saveTxt + "\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093");
		}
	}

	/**
	 * 処理11 - はさみ込んだ三角ポリゴンを出力ストリームへ保存
	 *
	 * @param targetTxtList
	 *            選択されたファイル・リスト
	 * @param tile
	 *            選択範囲を囲む四角形範囲、nullの場合には範囲指定なし
	 * @param ps
	 *            出力ストリーム
	 * @param checkedInfo
	 *            ファイル情報管理（参照ファイル名、出力ファイル名、3Dボックス）
	 * @param copiedInfo
	 *            ファイル情報管理（コピーファイル名、出力ファイル名、3Dボックス）
	 * @return 出力した三角ポリゴンの数、中断の場合は-1
	 */
	private int process11(File[] targetTxtList, TriPointTile tile,
			PrintStream ps, CheckInfo checkedInfo, CheckInfo copiedInfo) {
		// Resetting the shared counters numbers this pass's checkedInfo and copiedInfo entries
		// from 1. measureCountAll, measureCountCurrent and measureString1 drive the elapsed-time
		// display, and measureCanceled is polled after each file.
		int saveCount = 0;
		// 確認作業の累計を初期化
		consecutiveChecked = 0;
		// 確定作業の累計を初期化
		consecutiveConfirm = 0;
		// 経過時間：計測件数を設定
		measureCountAll = targetTxtList.length;
		// Cancellation is only checked between files, so the current file finishes writing before
		// -1 is returned. Zero per-file counts add nothing to the total.
		for (int i = 0; i < targetTxtList.length; i++) {
			// 経過時間：処理中のファイル番号を更新
			measureCountCurrent = i;
			// 経過時間：コメント情報を更新
			measureString1 = i + 1 + " / " + targetTxtList[i].getName();
			// 1ファイルを処理
			int count = process12(targetTxtList[i], tile, ps, checkedInfo,
					copiedInfo);
			// 中断フラグ処理
			if (measureCanceled) {
				// 中断が選択されたとき、-1を返して処理を終了
				return -1;
			}
			// カウント数が0より大きい場合、累計カウントに加算
			if (count > 0) {
				saveCount += count;
			}
			// 最新メモリの取得
			appMediator.updateMemoryStatus();
		}

		return saveCount;
	}

	/**
	 * 処理12 - 指定範囲にあるものを保存
	 *
	 * @param targetTriFile
	 *            選択されたファイル
	 * @param tile
	 *            選択範囲を囲む四角形範囲、nullの場合には範囲指定なし
	 * @param ps
	 *            出力ストリーム
	 * @param checkedInfo
	 *            ファイル情報管理（参照ファイル名、出力ファイル名、3Dボックス）
	 * @param copiedInfo
	 *            ファイル情報管理（コピーファイル名、出力ファイル名、3Dボックス）
	 * @return 処理を行った三角ポリゴンの数、エラーの場合は0
	 */
	private int process12(File targetTriFile, TriPointTile tile,
			PrintStream ps, CheckInfo checkedInfo, CheckInfo copiedInfo) {
		// A read failure gives 0, which adds nothing to the total and registers no info for that
		// file.
		int pcount = 0;
		// 1 三角ポリゴンの読み込み
		TriPoint[] triPointList = TINTxtReaderUtil.createTriPointArray(
				targetTriFile, landReport, true);
		// エラーの場合はnullが返る
		if (triPointList == null) {
			return pcount;
		}
		// 3Dボックスの作成
		Rect3d triRect3d = new Rect3d();
		// 3Dボックスの範囲拡大
		triRect3d.expand(triPointList);
		// 3Dボックスのポリライン作成
		Polyline3d triBox = triRect3d.createPolyline3dBox1();
		// The box and centre cover every triangle in the file and are registered in checkedInfo
		// whatever the range test later keeps.
		Point3d triCenter = triRect3d.createPoint3d();
		// 確認作業の累計を加算
		consecutiveChecked++;
		// 処理情報の登録
		checkedInfo.addInfo(consecutiveChecked,
				targetTriFile.getName() + " \u8a18\u9332\u3055\u308c\u3066\u3044\u308b\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u306e\u6570="
						+ Fmt.insertComma(triPointList.length), triBox,
				triCenter, triBox);
		// 三角ポリゴンの中心点
		Point3d pTriCenter = new Point3d();
		// 2 範囲内外のチェック
		// 三角ポリゴン - 範囲内の数
		int inTile = 0;
		// 三角ポリゴン - 範囲外の数
		int outTile = 0;
		// コピーする範囲
		Rect3d insertRect = new Rect3d();
		// Only the x and y of each triangle's centre are tested, so a triangle crossing the range
		// edge is kept or dropped whole by where its centre falls, and z plays no part. pTriCenter
		// is refilled by getCenter on each pass. For example, 10 triangles with 7 centres inside
		// give 7 printed lines, inTile 7 and outTile 3.
		for (int i = 0; i < triPointList.length; i++) {
			// 範囲内外のチェック
			if (tile != null) {
				// 三角ポリゴンの中心点の取得
				triPointList[i].getCenter(pTriCenter);
				// 範囲内外のチェック
				if (!tile.isInTriangle(pTriCenter.x, pTriCenter.y)) {
					// 範囲外の数を加算
					outTile++;
					// 範囲外のため、次へGO
					continue;
				}
			}
			// 保存ファイルに保存
			triPointList[i].printToFile(ps);
			// コピーする幅の設定 - 全体
			insertRect.expand(triPointList[i]);
			// 範囲内の数を加算
			inTile++;
		}
		// In and out counts are reported only when a range was given; without one every triangle
		// counts as in.
		if (tile != null) {
			// 三角ポリゴンの数をレポートに出力
			landReport.report(Reportable.REPORT,
					" \u7bc4\u56f2\u5185\u306e\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u6570 = " + Fmt.insertComma(inTile));
			landReport.report(Reportable.REPORT,
					" \u7bc4\u56f2\u5916\u306e\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u6570 = " + Fmt.insertComma(outTile));
		}
		// 1件以上保存した場合
		if (inTile > 0) {
			// 3Dボックスのポリライン作成
			Polyline3d insertBox = insertRect.createPolyline3dBox1();
			// 3Dボックスの中心点
			Point3d insertCenter = insertRect.createPoint3d();
			// 確定作業の累計を加算
			consecutiveConfirm++;
			// 処理情報の登録
			copiedInfo.addInfo(
					consecutiveConfirm,
					targetTriFile.getName() + " \u30b3\u30d4\u30fc\u3057\u305f\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u306e\u6570="
							+ Fmt.insertComma(inTile), insertBox,
					insertCenter, insertBox);
		}

		// copiedInfo gets an entry only for files that contributed at least one triangle, so its
		// numbering skips empty files. The value returned equals the number of triangles printed.
		pcount = inTile;
		return pcount;
	}

	/**
	 * 処理20 - 三角ポリゴンを保存（.obj）
	 *
	 * @param targetTxtList
	 *            選択されたファイル・リスト
	 * @param tile
	 *            選択範囲を囲む四角形範囲、nullの場合には範囲指定がない場合
	 * @param checkedInfo
	 *            ファイル情報管理（参照ファイル名、出力ファイル名、3Dボックス）
	 * @param copiedInfo
	 *            ファイル情報管理（コピーファイル名、出力ファイル名、3Dボックス）
	 */
	private void process20(File[] targetTxtList, TriPointTile tile,
			CheckInfo checkedInfo, CheckInfo copiedInfo) {
		// 保存ファイルの取得
		String saveTxt = tinTxtToOneFile0Dialog.getSaveTinObj();
		// Without an .obj save name the .obj output is skipped entirely.
		if (saveTxt == null || saveTxt.length() == 0) {
			return;
		}
		// 保存ファイル名が.obj以外の場合、.objを拡張子に追加
		if (!StringUtil.isSameExtension(saveTxt,
				"obj")) {
			// 拡張子がない場合、.objを追加
			saveTxt += ".obj";
		}
		// 処理用の変数
		// 書き込みオブジェクトを作成
		OBJWriter objWriter = null;
		// 三角ポリゴンの数
		int allCount = 0;
		// 確認作業の累計を初期化
		consecutiveChecked = 0;
		// 確定作業の累計を初期化
		consecutiveConfirm = 0;
		// 三角ポリゴンのボックスを作成（obj出力用）
		Rect3d maxBox = new Rect3d();
		// 経過時間：計測件数を設定
		measureCountAll = targetTxtList.length;
		// This first pass gives process21 no writer: it only counts the in-range triangles and
		// grows maxBox. OBJWriter is constructed with the 2D extent and the total count, so these
		// must be known before any triangle is added.
		for (int i = 0; i < targetTxtList.length; i++) {
			// 経過時間：処理中のファイル番号を更新
			measureCountCurrent = i;
			// 経過時間：コメント情報を更新
			measureString1 = i + 1 + " / " + targetTxtList[i].getName();
			// 1ファイルを処理
			int count = process21(targetTxtList[i], tile, maxBox, null,
					checkedInfo, copiedInfo);
			// 中断フラグ処理
			if (measureCanceled) {
				// 中断が選択されたとき、処理を終了
				return;
			}
			// カウント数が0より大きい場合、累計カウントに加算
			if (count > 0) {
				allCount += count;
			}
		}
		// 三角ポリゴンが0の場合、処理を終了
		if (allCount <= 0) {
			// If no triangle is in range, or every file failed to read, no .obj file is written.
			// The same happens when either pass is cancelled.
			return;
		}

		appMediator.showReportLastRow();

		// 範囲の取得
		Rect2d writeBox = new Rect2d(maxBox.minX, maxBox.minY, maxBox.maxX,
				maxBox.maxY);
		// 書き込みオブジェクトを作成
		objWriter = new OBJWriter(writeBox, allCount);
		// 保存した三角ポリゴンの数
		int saveCount = 0;
		// 経過時間：計測件数を設定
		measureCountAll = targetTxtList.length;
		// The second pass rereads every file and adds the same in-range triangles to the writer.
		// maxBox is passed again, but writeBox was already copied from it, so further growth does
		// not reach the writer. The counters are not reset between passes, so each file gets a
		// second checkedInfo entry numbered after the first pass's entries. Afterwards an
		// unlicensed run passes true as the last writeObjFile argument.
		for (int i = 0; i < targetTxtList.length; i++) {
			// 経過時間：処理中のファイル番号を更新
			measureCountCurrent = i;
			// 経過時間：コメント情報を更新
			measureString1 = i + 1 + " / " + targetTxtList[i].getName();
			// 1ファイルを処理
			int count = process21(targetTxtList[i], tile, maxBox, objWriter,
					checkedInfo, copiedInfo);
			// 中断フラグ処理
			if (measureCanceled) {
				// 中断が選択されたとき、処理を終了
				return;
			}
			// カウント数が0より大きい場合、累計カウントに加算
			if (count > 0) {
				// 保存件数を加算
				saveCount += count;
			}
			// 最新メモリの取得
			appMediator.updateMemoryStatus();
		}
		// ライセンスなしの場合は情報を改変して保存
		boolean isJidaigeki = !hasLicense;
		// obj形式で保存
		objWriter.writeObjFile(saveTxt, landReport,
				"\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u6570=" + Fmt.insertComma(saveCount), isJidaigeki);
	}

	/**
	 * 処理21 - 範囲内の三角ポリゴンを数え、全体範囲とobj書き込みオブジェクトへ追加
	 *
	 * @param targetTriFile
	 *            選択されたファイル
	 * @param tile
	 *            選択範囲を囲む四角形範囲、nullの場合には範囲指定なし
	 * @param maxBox
	 *            範囲内の三角ポリゴンで広げる全体範囲、nullの場合は広げない
	 * @param objWriter
	 *            obj形式の書き込みオブジェクト、nullの場合は追加しない
	 * @param checkedInfo
	 *            ファイル情報管理（参照ファイル名、出力ファイル名、3Dボックス）
	 * @param copiedInfo
	 *            ファイル情報管理（コピーファイル名、出力ファイル名、3Dボックス）
	 * @return 範囲内の三角ポリゴンの数
	 */
	private int process21(File targetTriFile, TriPointTile tile, Rect3d maxBox,
			OBJWriter objWriter, CheckInfo checkedInfo, CheckInfo copiedInfo) {
		// Performs the same read, registration and centre-in-tile filter as process12. In-range
		// triangles go to maxBox and objWriter instead of a stream. Either may be null, so one
		// method serves both the counting pass and the writing pass.
		int ptCount = 0;
		// 1 三角ポリゴンの読み込み
		TriPoint[] triPointList = TINTxtReaderUtil.createTriPointArray(
				targetTriFile, landReport, true);
		// エラーの場合はnullが返る
		if (triPointList == null) {
			return ptCount;
		}
		// 3Dボックスの作成
		Rect3d triRect3d = new Rect3d();
		// 3Dボックスの範囲拡大
		triRect3d.expand(triPointList);
		// 3Dボックスのポリライン作成
		Polyline3d triBox = triRect3d.createPolyline3dBox1();
		Point3d triCenter = triRect3d.createPoint3d();
		// 確認作業の累計を加算
		consecutiveChecked++;
		// 処理情報の登録
		checkedInfo.addInfo(consecutiveChecked,
				targetTriFile.getName() + " \u8a18\u9332\u3055\u308c\u3066\u3044\u308b\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u306e\u6570="
						+ Fmt.insertComma(triPointList.length), triBox,
				triCenter, triBox);
		// 三角ポリゴンの中心点
		Point3d pTriCenter = new Point3d();
		// 2 範囲内外のチェック
		// 三角ポリゴン - 範囲内の数
		int inTile = 0;
		// 三角ポリゴン - 範囲外の数
		int outTile = 0;
		// コピーする範囲
		Rect3d insertRect = new Rect3d();
		// maxBox grows with each kept triangle rather than the whole file box, so with a range the
		// .obj extent covers only triangles that pass the tile test.
		for (int i = 0; i < triPointList.length; i++) {
			// 範囲内外のチェック
			if (tile != null) {
				// 三角ポリゴンの中心点の取得
				triPointList[i].getCenter(pTriCenter);
				// 範囲内外のチェック
				if (!tile.isInTriangle(pTriCenter.x, pTriCenter.y)) {
					// 範囲外の数を加算
					outTile++;
					// 範囲外のため、次へGO
					continue;
				}
			}
			// BoundingBOXの指定がある場合、範囲を広める
			if (maxBox != null) {
				// 全体の範囲を広げる範囲
				maxBox.expand(triPointList[i]);
			}
			// 保存ファイルに保存
			if (objWriter != null) {
				// .txtから.objへ変換しながらデータの追加
				objWriter.addTriPoint(triPointList[i]);
			}
			// コピーする幅の設定 - 全体
			insertRect.expand(triPointList[i]);
			// 範囲内の数を加算
			inTile++;
		}
		if (tile != null) {
			// 三角ポリゴンの数をレポートに出力
			landReport.report(Reportable.REPORT,
					" \u7bc4\u56f2\u5185\u306e\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u6570 = " + Fmt.insertComma(inTile));
			landReport.report(Reportable.REPORT,
					" \u7bc4\u56f2\u5916\u306e\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u6570 = " + Fmt.insertComma(outTile));
		}
		// 1件以上保存した場合
		if (inTile > 0) {
			// 3Dボックスのポリライン作成
			Polyline3d insertBox = insertRect.createPolyline3dBox1();
			// 3Dボックスの中心点
			Point3d insertCenter = insertRect.createPoint3d();
			// 確定作業の累計を加算
			consecutiveConfirm++;
			// 処理情報の登録
			copiedInfo.addInfo(
					consecutiveConfirm,
					targetTriFile.getName() + " \u30b3\u30d4\u30fc\u3057\u305f\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u306e\u6570="
							+ Fmt.insertComma(inTile), insertBox,
					insertCenter, insertBox);
		}

		// The returned count is the number of in-range triangles, or 0 when the file could not be
		// read.
		ptCount = inTile;
		return ptCount;
	}
}
