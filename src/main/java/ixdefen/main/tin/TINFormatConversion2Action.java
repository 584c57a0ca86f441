/*
 * Converts every TIN text file in a chosen input folder into a wrl file in an output folder, and
 * can copy a matching jpg ortho image and jgw world file alongside it. processDialog, or
 * processDialogForBatch, must run first: it sets hasLicense and creates the dialog that the later
 * steps read their settings from. process00 then goes down through process01 to process03, which
 * checks the folders, and calls process04 and process05 once for each text file. The per-file step
 * writes to landReport and adds entries to rangeInfo and confirmInfo, numbered by the inherited
 * consecutiveChecked and consecutiveConfirm counters.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.tfw.TFWData;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.wrl.TINWrlWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * TIN フォーマット変換(wrl へ)アクション
 */
public class TINFormatConversion2Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	/** 処理メニュー名 */
	private static final String MENU_NAME = "TINをフォーマット変換(wrlへ)";

	/** 処理メニューダイアログ */
	private TINFormatConversion2Dialog tinFormatConversion2Dialog;

	/**
	 * コンストラクタ
	 * 
	 * @param isBatch
	 *            バッチ処理かどうかのフラグ。true のときバッチ処理
	 * @param appMediator
	 *            アプリケーションの仲介
	 */
	public TINFormatConversion2Action(boolean isBatch, AppMediator appMediator)
	{
		super(MENU_NAME, isBatch, appMediator);
	}

	/**
	 * ライセンスのチェック
	 */
	private void processCheckLicense()
	{
		// オプションのライセンスがあれば、ライセンスが適用される
		if (OptOpt.option_wakuni_com_20181111() == true)
		{
			// Either license source is enough. This class only ever sets hasLicense to true and
			// never clears it, so once true it stays true for this action instance.
			hasLicense = true;
		}

		// アプリケーションのライセンスがあれば、それが適用される
		if (AppOpt.isLicenseOK() == true)
		{
			hasLicense = true;
		}
	}

	/**
	 * このアクションのダイアログを表示して処理へ進む
	 * 
	 * @return trueのときダイアログが正常に終了した。falseのときダイアログを閉じた
	 */
	@Override
	public boolean processDialog()
	{
		// ライセンスのチェック
		processCheckLicense();

		// ライセンスがないとき、確認する
		if (!hasLicense)
		{
			// Without a license the user must accept the warning that some information will be
			// altered. Declining returns false, so no conversion runs.
			if (appMediator.showConfirmDialog("TINをフォーマット変換(wrlへ)",
					"ライセンスが設定されていないので、一部の情報を改変します") == false)
				return false;
		}

		// クラス名の取得
		String className = Util.getClassName();

		// ランドフレームの取得
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログが未生成のとき、初期化してから表示する
		if (tinFormatConversion2Dialog == null)
		{
			// The dialog is built only once, with no ini file in the interactive path. Later calls
			// reuse it and only call initialize again.
			tinFormatConversion2Dialog = new TINFormatConversion2Dialog(
					MENU_NAME, className, null, appMediator);
			tinFormatConversion2Dialog.initialize();
			tinFormatConversion2Dialog.pack();

			tinFormatConversion2Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			tinFormatConversion2Dialog.initialize();
		}

		// ダイアログを表示する
		tinFormatConversion2Dialog.setVisible(true);

		// ダイアログが[OK]で終わったかどうかのチェック
		if (tinFormatConversion2Dialog.isOK() == false)
			return false;

		// Reached only when the dialog was closed with OK; any other close has already returned
		// false.
		return true;
	}
	
	/**
	 * 一括処理のダイアログを表示する
	 * 
	 * @param iniFile
	 *            iniファイル
	 * @param batchReportable
	 *            一括チェック処理リポータブル
	 */
	public void processDialogForBatch(File iniFile,
			Reportable batchReportable)
	{
		// ライセンス
		processCheckLicense();

		// クラス名
		String className = Util.getClassName();

		// ランドフレームの取得
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログが未生成のとき、初期化する
		if (tinFormatConversion2Dialog == null)
		{
			// In batch mode the dialog is prepared but never shown; its settings come from the ini
			// file. A reused dialog gets updateIni before initialize, so it picks up the new file.
			tinFormatConversion2Dialog = new TINFormatConversion2Dialog(
					menuName, className, iniFile, appMediator);
			tinFormatConversion2Dialog.initialize();
			tinFormatConversion2Dialog.pack();

			tinFormatConversion2Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			tinFormatConversion2Dialog.updateIni(true, iniFile);
			tinFormatConversion2Dialog.initialize();
		}
	}

	/**
	 * プロセス処理
	 * 
	 * @param rangeInfo
	 * @param confirmInfo
	 * @param rect3d
	 * @return
	 */
	@Override
	public boolean process00(CheckInfo rangeInfo, CheckInfo confirmInfo,
			Rect3d rect3d)
	{
		// チェック処理
		process01(rangeInfo, confirmInfo, rect3d);

		// Always returns true, even when a step stops early; problems are only reported through
		// landReport.
		return true;
	}

	/**
	 * チェック処理
	 * 
	 * @param rangeInfo
	 * @param confirmInfo
	 * @param rect3d
	 */
	public void process01(CheckInfo rangeInfo, CheckInfo confirmInfo,
			Rect3d rect3d)
	{
		// ライセンス
		if (!hasLicense)
		{
			// A missing license only adds a warning here. Processing continues, and process05
			// writes in preview mode.
			landReport.report(Reportable.WARNING, menuName
					+ " - ライセンスが設定されていません");
		}

		// 設定の報告と処理
		process02(rangeInfo, confirmInfo, rect3d);
	}

	/**
	 * 実処理
	 * 
	 * @param rangeInfo
	 * @param confirmInfo
	 * @param rect3d
	 */
	private void process02(CheckInfo rangeInfo, CheckInfo confirmInfo,
			Rect3d rect3d)
	{
		// 座標回転
		boolean bCoordRotate = tinFormatConversion2Dialog.isCoordRotate();

		// 南北符号反転
		boolean bCoordReverse = tinFormatConversion2Dialog.isCoordReverse();

		// These settings are only reported here. process05 reads the rotate flag again and passes
		// it to the writer.
		landReport
				.report(Reportable.REPORT, "座標軸回転(x,y,z)⇒(X,Z,Y) = " + bCoordRotate);

		landReport.report(Reportable.REPORT, "南北符号反転(x,y,z)⇒(Y,Z,-X) = "
				+ bCoordReverse);

		// ファイルもしくはフォルダの処理
		process03(rangeInfo, confirmInfo, rect3d);
	}

	/**
	 * ファイルもしくはフォルダの処理
	 * 
	 * @param rangeInfo
	 * @param confirmInfo
	 * @param rect3d
	 */
	private void process03(CheckInfo rangeInfo, CheckInfo confirmInfo,
			Rect3d rect3d)
	{
		// 入力フォルダ名の取得
		String openTxt = tinFormatConversion2Dialog.getOpenTxt();
		// Each folder check below stops the whole run with a warning, before any file is
		// converted.
		if (openTxt == null || openTxt.length() == 0)
		{
			landReport.report(Reportable.WARNING,
					"入力フォルダが指定されていません");
			return;
		}
		File openDir = new File(openTxt);
		if (!openDir.exists())
		{
			landReport.report(Reportable.WARNING, openDir
					.getAbsolutePath()
					+ " フォルダがありません");
			return;
		}
		if (openDir.isDirectory() == false)
		{
			landReport.report(Reportable.WARNING, openDir
					.getAbsolutePath()
					+ " フォルダではありません");
			return;
		}

		// TXTファイル束の取得
		File[] files = TXTFileUtil.listupTxtFiles(openDir, landReport);
		// A null list ends the run with nothing converted.
		if (files == null)
			return;

		// 入力画像フォルダ
		File openJpgDir = null;

		// 入力画像フォルダ名の取得
		String openJpg = tinFormatConversion2Dialog.getOpenJpg();
		// The image folder is optional. When it is empty, openJpgDir stays null and process05
		// skips image matching.
		if (openJpg != null && openJpg.length() > 0)
		{
			openJpgDir = new File(openJpg);
			if (!openJpgDir.exists())
			{
				landReport.report(Reportable.WARNING,
						openJpgDir.getAbsolutePath() + " オルソ画像のフォルダがありません");
				return;
			}
			if (openJpgDir.isDirectory() == false)
			{
				landReport.report(Reportable.WARNING,
						openJpgDir.getAbsolutePath() + " フォルダではありません");
				return;
			}
		}

		// 出力フォルダ名の取得
		String saveWrl = tinFormatConversion2Dialog.getSaveWrl();
		if (saveWrl == null || saveWrl.length() == 0)
		{
			landReport.report(Reportable.WARNING,
					"出力フォルダが指定されていません");
			return;
		}
		// ファイルオブジェクトの取得
		File saveDir = new File(saveWrl);

		// 出力フォルダが存在しなければエラー
		if (!saveDir.exists())
		{
			// The output folder must already exist; it is not created here.
			landReport.report(Reportable.WARNING, saveDir
					.getAbsolutePath()
					+ " フォルダがありません");
			return;
		}
		if (saveDir.isDirectory() == false)
		{
			landReport.report(Reportable.WARNING, saveDir
					.getAbsolutePath()
					+ " フォルダではありません");
			return;
		}

		// ファイル束の処理
		for (int f = 0; f < files.length; f++)
		{
			// Files are handled one at a time; a file that yields no triangles or fails to save
			// does not stop the files after it.
			process04(files[f], openJpgDir, saveDir, rangeInfo, confirmInfo);
		}
	}

	/**
	 * TIN の処理
	 * 
	 * @param txtFile
	 * @param openJpgDir
	 * @param saveDir
	 * @param rangeInfo
	 * @param confirmInfo
	 */
	private void process04(File txtFile, File openJpgDir, File saveDir,
			CheckInfo rangeInfo, CheckInfo confirmInfo)
	{
		// 設定の取得
		boolean bCoordRotate = tinFormatConversion2Dialog.isCoordRotate();
		boolean bCoordReverse = tinFormatConversion2Dialog.isCoordReverse();
		
		// 三角ポリゴンの束を作成
		TriPoint[] triPointArray = TINTxtReaderUtil.createTriPointArray(txtFile,
				landReport, true);

		// 三角ポリゴンの束がないファイルは対象外とする
		if (triPointArray == null || triPointArray.length <= 0)
		{
			// A file with no triangles is skipped with no report and no check entry.
			return;
		}

		// 出力
		process05(txtFile, openJpgDir, triPointArray, saveDir, rangeInfo,
				confirmInfo);
	}

	/**
	 * TIN を wrl ファイルに保存し、対応するオルソ画像とワールドファイルを保存フォルダにコピーする
	 * 
	 * @param txtFile
	 *            入力テキストファイル。TIN
	 * @param openJpgDir
	 *            入力オルソ画像フォルダ
	 * @param triPointArray
	 *            三角ポリゴンの束
	 * @param saveDir
	 *            保存フォルダ
	 * @param rangeInfo
	 *            範囲チェック
	 * @param confirmInfo
	 *            確認チェック
	 */
	private void process05(File txtFile, File openJpgDir,
			TriPoint[] triPointArray, File saveDir, CheckInfo rangeInfo,
			CheckInfo confirmInfo)
	{
		// 座標回転
		boolean bCoordRotate = tinFormatConversion2Dialog.isCoordRotate();

		// 南北反転
		tinFormatConversion2Dialog.isCoordReverse();

		// 主要名の取得
		String mainBodyName = StringUtil.getBodyName(txtFile.getName());

		// ライセンスがないときはプレビュー扱い
		boolean isPreview = !hasLicense;

		// ============================================================================以下★★★本処理★★★
		// 保存する三角ポリゴンの束
		// 外形線の範囲
		ArrayList<TriPoint> triPointArrayList = new ArrayList<TriPoint>(
				triPointArray.length);
		// Grows to the 2D bounding box of all triangle points; its min and max corners go to the
		// writer.
		Rect2d rect2d = new Rect2d();
		for (int i = 0; i < triPointArray.length; i++)
		{
			// The array is copied into a list because the writer takes an ArrayList.
			triPointArrayList.add(triPointArray[i]);
			rect2d.expand(triPointArray[i]);
		}

		// 出力DTM wrlファイルのパス
		File saveWrlFile = new File(saveDir, mainBodyName + ".wrl");

		// TINWrlWriterオブジェクト
		TINWrlWriter wrlWriter = new TINWrlWriter(
				triPointArrayList, rect2d.minX, rect2d.minY, rect2d.maxX,
				rect2d.maxY);

		// 保存モニター
			Monitor monitor = null;
			// A progress monitor is started only when a LandFrame is available; otherwise the file
			// is written without one.
			LandFrame landFrame = appMediator.getLandFrame();
			if (landFrame != null)
				{
					monitor = new Monitor(wrlWriter, saveWrlFile.getName());
					monitor.spawn(landFrame);
				}

		// オルソ画像のうち、当該TINに該当する画像とワールドファイルを取得
		String jpgFileName = null;
		Rect2d jgwWorldRect = null;

		// Image files are matched by the text file's body name. For a body name "a01", the code
		// looks for a01.jpg and a01.jgw in the image folder.
		if (openJpgDir != null)
		{
			// jpgファイルのファイル名を作成
			File jpgFile = new File(openJpgDir, mainBodyName + ".jpg");

			// jgwファイルのファイル名を作成
			File jgwFile = new File(openJpgDir, mainBodyName + ".jgw");

			// jpgファイルとjgwファイルが共に存在するかどうかのチェック
			if (jpgFile.exists() && jgwFile.exists())
			{
				// ワールドファイルの読込
				TFWData tfw = new TFWData();
				// Both files must exist, the world file must read, and getWorldRectangle must
				// return a rectangle. If any of these fails, jpgFileName stays null.
				if (tfw.readWorldFile(jgwFile.getAbsolutePath(), landReport))
				{
					// ワールドファイルの矩形を取得
					Rect2d tempRect2d = tfw.getWorldRectangle(jpgFile);
					if (tempRect2d != null)
					{
						// 処理中のファイル
						landReport.report(Reportable.REPORT, jgwFile
								.getAbsolutePath()
								+ " オルソ画像");
						landReport.report(Reportable.REPORT, jgwFile
								.getAbsolutePath()
								+ " ワールドファイル");
						// 出力ファイルへのコピー
						File saveJpgFile = new File(saveDir, jpgFile.getName());
						File saveJgwFile = new File(saveDir, jgwFile.getName());

						// 入力と出力が相違するとき
						if (openJpgDir.compareTo(saveDir) != 0)
						{
							// jpgファイルのコピー
							if (Util.copyFileCmd(jpgFile, saveJpgFile) == 0)
							{
								landReport.report(Reportable.REPORT, "コピー "
										+ saveJpgFile.getAbsolutePath());
							}

							// jgwファイルのコピー
							if (Util.copyFileCmd(jgwFile, saveJgwFile) == 0)
							{
								landReport.report(Reportable.REPORT, "コピー "
										+ saveJgwFile.getAbsolutePath());
							}
						}

						// Only the bare file name is kept, even if the copy was skipped or failed.
						// It names the copy placed in the output folder, next to the wrl.
						jpgFileName = saveJpgFile.getName();
						jgwWorldRect = tempRect2d;

						// ポリライン3dオブジェクト
						Polyline3d polyline3d = jgwWorldRect.createPolyline3d();
						// ポイント3dオブジェクト
						Point3d point3d = jgwWorldRect.createPoint3d();

						// チェック情報の追加
						consecutiveChecked++;
						// The counter is incremented before use, so each image range gets a new
						// number that continues across files.
						rangeInfo
								.addInfo(consecutiveChecked,
										jpgFile.getName() + " "
												+ jgwFile.getName() + " 範囲",
										polyline3d, point3d, polyline3d);
					}
				}
			}
			// Reported only when an image folder was given and no matching image was found.
			if (jpgFileName == null)
			{
				landReport.report(Reportable.ATTENTION, txtFile
						.getAbsolutePath()
						+ "　に対応するオルソ画像が特定できません");
			}
		}

		// wrlファイルの保存
		if (!wrlWriter.writeWrlFile(saveWrlFile.getAbsolutePath(), jpgFileName,
				jgwWorldRect, bCoordRotate, null, landReport, isPreview))
		{
			// On a failed save the method returns before adding a confirm entry. A range entry for
			// the image may already have been added.
			landReport.report(Reportable.WARNING, saveWrlFile
					.getAbsolutePath()
					+ " 保存できません");
			return;
		}
		// The triangle count is reported with thousands separators, e.g. 12345 becomes "12,345".
		landReport.reportSave(saveWrlFile, "三角形の数=" + Fmt.insertComma(triPointArray.length));

		// ============================================================================以上★★★本処理★★★

		// 出力DTMのUnion範囲
		Rect3d outRect = new Rect3d();
		// A 3D bounding box over all triangles, used as the confirmation outline for this file.
		outRect.expand(triPointArray);
		// ポリライン3dオブジェクト
		Polyline3d polyline3d = outRect.createPolyline3dBox1();
		// ポイント3dオブジェクト
		Point3d point3d = outRect.createPoint3d();

		// チェック情報を加える
		consecutiveConfirm++;
		// One confirm entry per saved wrl file, numbered from the shared consecutiveConfirm
		// counter.
		confirmInfo.addInfo(consecutiveConfirm, mainBodyName + " 三角ポリゴン数=" + Fmt.insertComma(triPointArray.length),
				polyline3d, point3d, polyline3d);
	}
}
