/*
 * Reads TIN triangle points from text files, builds contour lines from them and writes the
 * contours to DXF and/or shapefiles. processDialog runs first to settle the license flag and
 * collect the dialog settings, and then process00 runs the work. That work goes through process01,
 * which picks single-file or folder mode, and then per-file processing. ContourCreator calls back
 * into addPolyline, which fills arrayListContour. Each polyline with at least two points is kept
 * there until the list is copied into an array for optional approximation, orientation and saving.
 */
package ixdefen.main.laser;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.contour.ContourCreator;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * TIN(.txt)から等高線作成
 *
 */
public class LaserTinToContourAction extends WelraTroAction implements PolylineProcessable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * メニュー名
	 */
	private static final String MENU_NAME = "TIN(.txt)から等高線作成";

	/**
	 * ダイアログ
	 */
	private LaserTinToContourDialog laserTinToContourDialog = null;

	/**
	 * 計曲線レイヤー名
	 */
	private static final String LAYER_NAME_HIGH	= "計曲線";

	/**
	 * 主曲線レイヤー名
	 */
	private static final String LAYER_NAME_LOW	= "主曲線";

	/**
	 * 分類コードのフィールド名
	 */
	private static final String FIELD_NAME_CODE = "分類コード";

	/**
	 * 標高値のフィールド名
	 */
	private static final String FIELD_NAME_ALTI = "標高値";

	/**
	 * 計曲線の分類コード
	 */
	private static final int FIELD_CODE_HIGH = 7101;

	/**
	 * 主曲線の分類コード
	 */
	private static final int FIELD_CODE_LOW  = 7102;

	/**
	 * 作成した等高線リスト
	 */
	private ArrayList arrayListContour = null;

	/**
	 * コンストラクタ
	 *
	 * @param hasLicense ライセンスがあるか
	 */
	public LaserTinToContourAction(boolean hasLicense, AppMediator appMediator)
	{
		// The menu name is passed to the superclass; hasLicense may still be overridden to true
		// later in processDialog.
		super(MENU_NAME, appMediator);
		
		this.hasLicense = hasLicense;
	}
	
	/**
	 * ダイアログクラスを開いて、パラメータを取得する
	 * 
	 * @return true OK 処理を実行する
	 *         false キャンセル 処理を実行しない
	 */
	@Override
	public boolean processDialog()
	{
// Each of these option checks, when it returns true, grants the license regardless of the
// constructor argument.
if (OptOpt.option_fukken_co_jp_20161212())
{
	hasLicense = true;
}
if (OptOpt.option_tgt_co_jp_20170501())
{
	hasLicense = true;
}
if (OptOpt.option_nakano_gijyutsu_co_jp_20161116())
{
	hasLicense = true;
}
if (OptOpt.option_tamaas_20190710())
{
	hasLicense = true;
}
if (OptOpt.option_teikoku_eng_co_jp_20250516())
{
	hasLicense = true;
}
		
		// Key type 38 grants the license without asking; any other type asks the user only if no
		// license has been granted by this point.
		switch (AppOpt.getOptKeyType())
		{
		case 38:
			hasLicense = true;
			break;
		default:
			if (!hasLicense)
			{
				// Declining the confirmation aborts the whole action; accepting proceeds with
				// hasLicense false, which later makes both writers receive noLicense = true.
				if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません"))
				{
					return false;
				}
			}
			break;
		} // switch

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once and is reused on later runs, with
		// initialize called each time to reset it.
		if (laserTinToContourDialog == null)
		{
			laserTinToContourDialog = new LaserTinToContourDialog(MENU_NAME, appMediator);
			laserTinToContourDialog.initialize();
			laserTinToContourDialog.pack();
			laserTinToContourDialog.setLocationToCenter(landFrame);
		}
		else
		{
			laserTinToContourDialog.initialize();
		}

		// The choice is read from isOK after setVisible returns; a cancel stops the action before
		// process00 is reached.
		laserTinToContourDialog.setVisible(true);

		// ダイアログで「キャンセル」が選択されたら、
		if (!laserTinToContourDialog.isOK())
		{
			return false;
		}

		return true;
	}

	/**
	 * 処理実行
	 * 
	 * @param info チェック情報
	 * @param unionRect データ領域
	 * @return true
	 */
	@Override
	public boolean process00(CheckInfo info, CheckInfo otherInfo, Rect3d unionRect)
	{
		// Returns true whatever process01 did, including early returns after warning dialogs.
		process01(info, otherInfo, unionRect);

		return true;
	}

	/**
	 * メイン処理
	 *
	 * @param info     チェック情報
	 * @param unionRect データ領域
	 */
	private void process01(CheckInfo info, CheckInfo otherInfo, Rect3d unionRect)
	{
		// True means a single input file, with the save paths used as output file names; false
		// means a folder of .txt files, with the save paths treated as output folders.
		boolean doFileOrFolder = laserTinToContourDialog.isFileOrFolderFile();

		// レーザのTxtファイルを開く
		String strOpenTxt = laserTinToContourDialog.getOpenTxt();
		
		// レーザのTxtフォルダを開く
		String strOpenFolder = laserTinToContourDialog.getOpenTxt();
		// An empty or missing input path stops processing before anything is reported.
		if (strOpenFolder == null || strOpenFolder.length() == 0)
		{
			appMediator.showWarningDialog("入力ファイルまたはフォルダが指定されていません");
			return;
		}
		File openFolder = new File(strOpenFolder);
		if (!openFolder.exists())
		{
			appMediator.showWarningDialog("入力ファイルまたはフォルダ[" + strOpenFolder + "]がありません");
			return;
		}

		// Txtファイルを開く
		File openTxt = new File(strOpenTxt);

		// DXFファイルを保存するフォルダを開く
		String strSaveDxf = laserTinToContourDialog.getSaveDxf();

		// シェープファイルを保存するフォルダを開く
		String strSaveShp = laserTinToContourDialog.getSaveShp();

		// DXFを保存する
		File saveDxfFolderFile = null;
		if (strSaveDxf != null && strSaveDxf.length() > 0)
		{
			saveDxfFolderFile = new File(strSaveDxf);
		}

		// シェープを保存する
		File saveShpFolderFile = null;
		if (strSaveShp != null && strSaveShp.length() > 0)
		{
			saveShpFolderFile = new File(strSaveShp);
		}

		// DXFファイルを保存するフォルダがない場合、エラー
		if (saveDxfFolderFile != null && !doFileOrFolder && !saveDxfFolderFile.exists())
		{
			// Output folders are required to exist only in folder mode; in single-file mode the
			// paths are output files that do not need to exist yet.
			appMediator.showWarningDialog("DXFファイルの出力フォルダ[" + saveDxfFolderFile.getAbsolutePath() + "]がありません");
			return;
		}

		// シェープファイルを保存するフォルダがない場合、エラー
		if (saveShpFolderFile != null && !doFileOrFolder && !saveShpFolderFile.exists())
		{
			appMediator.showWarningDialog("シェープファイルの出力フォルダ[" + saveShpFolderFile.getAbsolutePath() + "]がありません");
			return;
		}

		// レポート
		landReport.report(Reportable.REPORT, "ファイル指定あるいはフォルダ指定 = "
				+ (doFileOrFolder ? "ファイル" : "フォルダ"));
		landReport.report(Reportable.REPORT, "TIN(.txt)入力ファイルまたはフォルダ = "
				+ openTxt.getAbsolutePath());
		// 等高線のピッチ
		landReport.report(Reportable.REPORT, "等高線のピッチ = "
				+ laserTinToContourDialog.getStepDouble() + " メートル");

		// 谷線尾根線に関係する等高線を取り除く？
		boolean deleteVR = laserTinToContourDialog.doDeleteValleysAndRidgelines();
		landReport.report(Reportable.REPORT, "等高線の線分の候補について、線分が谷あるいは稜線に位置する場合、削除する = " + deleteVR);

		// 二重の等高線を削除
		boolean deleteFlagPole = laserTinToContourDialog.doDeleteFlagPole();
		landReport.report(Reportable.REPORT, "分岐し、二重になっている等高線（稜線の平坦な部分等）の短い方を削除する = " + deleteFlagPole);

		// 閉じた等高線（旗のようになっている）に繋がる等高線（棒の部分）を削除する
		boolean deleteClosedFlagPole = laserTinToContourDialog.doDeleteFlagPole();
		landReport.report(Reportable.REPORT, "閉じた等高線（旗のようになっている）に繋がる等高線（棒の部分）を削除する = " + deleteClosedFlagPole);

		// 等高線を近似
		if (laserTinToContourDialog.isDoApproximate())
		{
			double distance = laserTinToContourDialog.getApproximateDistance();
			landReport.report(Reportable.REPORT, "等高線を近似する　許容誤差 = " + distance + "m");
		}
		else
		{
			landReport.report(Reportable.REPORT, "等高線を近似しない");
		}

		if (saveDxfFolderFile != null)
		{
			landReport.report(Reportable.REPORT, "DXFファイル保存ファイルまたはフォルダ = "
					+ saveDxfFolderFile.getAbsolutePath());
		}

		if (saveShpFolderFile != null)
		{
			landReport.report(Reportable.REPORT, "シェープファイル保存ファイルまたはフォルダ = "
					+ saveShpFolderFile.getAbsolutePath());
		}

		// In folder mode every .txt entry produces its own output pair, named from the input body
		// name, e.g. "a.txt" gives "a.dxf" and "a.shp".
		if (!doFileOrFolder)
		{
			// Txtフォルダの中身
			File[] sheetFolderFiles = openFolder.listFiles();
			// listFiles returns null when the path is not a directory, so this catches a plain
			// file given in folder mode.
			if (sheetFolderFiles == null)
			{
				appMediator.showWarningDialog("入力フォルダ[" + strOpenFolder + "]はフォルダではありません");
				return;
			}

			// 処理中のファイル数の総数
			measureCountAll = sheetFolderFiles.length;

			// Every directory entry counts toward measureCountAll, including non-.txt files that
			// are skipped, so progress advances by entry index.
			for (int i = 0; i < sheetFolderFiles.length; i++)
			{
				// Progress fields are updated before each entry so the display shows the file
				// currently being processed.
				measureCountCurrent = i;
				measureString0 = sheetFolderFiles[i].getName();

				// レーザのTxtファイルか？
				if (StringUtil.isSameExtension(sheetFolderFiles[i].getName(), "txt"))
				{
					String bodyName = StringUtil.getBodyName(sheetFolderFiles[i].getName());

					File dxf = null;
					if (saveDxfFolderFile != null)
					{
						dxf = new File(saveDxfFolderFile, bodyName + ".dxf");
					}

					File shp = null;
					if (saveShpFolderFile != null)
					{
						shp = new File(saveShpFolderFile, bodyName + ".shp");
					}

					// 処理
					process02(sheetFolderFiles[i], dxf, shp, info, unionRect);
					// Cancellation is checked only between files; a file already in process02 runs
					// to completion.
					if (measureCanceled)
					{
						return;
					}
				}
			}
		}
		else
		{
			// 処理
			process02(openTxt, saveDxfFolderFile, saveShpFolderFile, info, unionRect);
			// Single-file mode passes the save paths straight through as the DXF and SHP output
			// files.
			return;
		}
	}

	/**
	 * Only forwards to process03 with the same arguments.
	 */
	private void process02(File openTxt,
						   File saveDxfFile,
						   File saveShpFile,
						   CheckInfo info,
						   Rect3d unionRect)
	{
		// 処理
		process03(openTxt, saveDxfFile, saveShpFile, info, unionRect);
		return;
	}

	/**
	 * ファイルごとの処理
	 *
	 * @param openTxtFile 入力TIN txtファイル
	 * @param info        チェック情報
	 * @param unionRect   データ領域
	 */
	private void process03(File openTxtFile,
						   File saveDxfFile,
						   File saveShpFile,
						   CheckInfo info,
						   Rect3d unionRect)
	{
		// 三角点格納クラスを生成
		TriPointTile triPointTile = readTinTxt(openTxtFile);
		// An unreadable or empty TIN file skips this file silently apart from the debug log, and
		// the folder loop moves on.
		if (triPointTile == null)
		{
			Chk.wrt("LaserTinToContourAction::process03 null triPointTile");
			return;
		}
		int triPointTileCount = triPointTile.size();
		if (triPointTileCount == 0)
		{
			Chk.wrt("LaserTinToContourAction::process03 zero triPointTile.size()");
			return;
		}

		// 等高線を作る -------------
		// 計曲線の判定に使う数値(ミリメートル単位 mm)
		int division = 0;

		// 主曲線のピッチ(ミリメートル単位 mm)
		int interval = 0;

		// 0.1m
		if (laserTinToContourDialog.isStep00100())
		{
			// Both values are in millimetres: interval is the main-contour pitch, and division is
			// five times that pitch and marks index contours, e.g. 0.1 m pitch gives 100 and 500.
			division = 500;
			interval = 100;
		}
		// 0.2m
		else if (laserTinToContourDialog.isStep00200())
		{
			division = 1000;
			interval = 200;
		}
		// 0.5m
		else if (laserTinToContourDialog.isStep00500())
		{
			division = 2500;
			interval = 500;
		}
		// 1m
		else if (laserTinToContourDialog.isStep01000())
		{
			division = 5000;
			interval = 1000;
		}
		// 2m
		else if (laserTinToContourDialog.isStep02000())
		{
			division = 10000;
			interval = 2000;
		}
		// 5m
		else if (laserTinToContourDialog.isStep05000())
		{
			division = 25000;
			interval = 5000;
		}
		// 10m
		else if (laserTinToContourDialog.isStep10000())
		{
			division = 50000;
			interval = 10000;
		}
		// 20m
		else
		{
			// Any pitch not matched above falls back to 20 m, i.e. interval 20000 mm and division
			// 100000 mm.
			division = 100000;
			interval = 20000;
		}

		// データ領域
		Rect3d rect3d = new Rect3d();
		triPointTile.getRect3d(rect3d);
		// unionRect is accumulated across all files processed in one run, while rect3d covers only
		// this file.
		unionRect.expand(rect3d);

		// 等高線作成クラス
		ContourCreator contourCreator = new ContourCreator(0, interval, rect3d, triPointTileCount);

		// 谷線、尾根線の等高線を削除する。
		if (laserTinToContourDialog.doDeleteValleysAndRidgelines())
		{
			// These flags must be set before triangle points are sent and createContour runs.
			contourCreator.setDeleteValleysAndRidgelines();
		}

		// 二重になっている等高線を削除する
		if (laserTinToContourDialog.doDeleteDoubleTrack())
		{
			contourCreator.setDeleteDoubleTrack();
		}

		// 閉じた等高線に繋がる等高線（旗の棒の部分）を削除する
		if (laserTinToContourDialog.doDeleteFlagPole())
		{
			contourCreator.setDeleteFlagPole();
		}

		// ＴＩＮから等高線を作成します --------------
		triPointTile.sendTriPointToProcessable(contourCreator);

		// The list must exist before createContour, because contours arrive through the
		// addPolyline callback on this object; the large initial capacity is reserved once per
		// file.
		arrayListContour = new ArrayList(1000000);
		boolean bCreate = contourCreator.createContour(false, triPointTile, this);
		if (!bCreate)
		{
			ErrorLog.println("LaserTinToContourAction::process03 fail createContour");
			return;
		}

		Object[] arrayShaped = arrayListContour.toArray();
		arrayListContour = null;
		// No contours, for example when all heights fall between levels, ends this file without
		// writing output.
		if (arrayShaped == null || arrayShaped.length == 0)
		{
			return;
		}
		Polyline3d[] polyline3dArray = new Polyline3d[arrayShaped.length];
		// Copies the untyped list contents into a typed array; the copy succeeds only because
		// addPolyline adds nothing but Polyline3d instances.
		System.arraycopy(arrayShaped, 0, polyline3dArray, 0, arrayShaped.length);
		arrayShaped = null;

		// 等高線を近似
		if (laserTinToContourDialog.isDoApproximate())
		{
			processApproximate(polyline3dArray, info);
		}

		// 等高線の向きを調整する
		for (int i = 0; i < polyline3dArray.length; i++)
		{
			// A result of -1 reverses the polyline in place; 0 and 1 leave it unchanged, so every
			// later save uses the adjusted direction.
			int iret = triPointTile.whichSideIsHigh(polyline3dArray[i]);
			if (iret == 0)
			{
			}
			else if (iret == 1)
			{
			}
			else if (iret == -1)
			{
				polyline3dArray[i].reverse();
			}
		} // for

		// DXFファイルを保存する
		if (saveDxfFile != null)
		{
			// DXF and SHP output are independent; either, both or neither may be written depending
			// on which save paths were given.
			processSaveDxf(saveDxfFile, division, polyline3dArray);
		}

		// シェープファイルを保存する
		if (saveShpFile != null)
		{
			processSaveShp(saveShpFile, division, polyline3dArray);
		}

		// 最終行へ移動、表示
		appMediator.showReportLastRow();
	}

	/**
	 * 作成した等高線を近似する
	 *
	 * @param contour 等高線
	 * @param info    情報
	 */
	private void processApproximate(Polyline3d[] contour, CheckInfo info)
	{
		// Approximates each contour in place, reports vertex counts, then records every point
		// where an approximated segment crosses an already registered segment.
		int beforeCount = 0;
		int afterCount = 0;
		double distance = laserTinToContourDialog.getApproximateDistance();

		for (int i = 0; i < contour.length; i++)
		{
			beforeCount += contour[i].size();
			contour[i].approximate2DLoop(distance);
			afterCount += contour[i].size();
		}
		landReport.report(Reportable.REPORT, " 近似前の等高線の全頂点数 = " + beforeCount);
		landReport.report(Reportable.REPORT, " 近似後の等高線の全頂点数 = " + afterCount);
		// beforeCount is positive here, since there is at least one contour and each has two or
		// more points; e.g. 2000 points before and 500 after reports 25.000.
		landReport.report(Reportable.REPORT, " 残った点数のパーセント = " + Fmt.fmt(afterCount * 100.0 / beforeCount, 3));

		// 等高線と等高線の交差チェック
		// 地図データの領域
		Rect2d rect2d = new Rect2d();
		rect2d.expand(contour);
		// The total vertex count sizes the segment grid to the approximated data.
		int suum = 0;
		for (int k = 0; k < contour.length; k++)
		{
			suum += contour[k].size();
		}
		Point4s point4 = new Point4s();
		// 格子
		CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect2d, suum);
		// The crossing counter restarts at 0 for each file, so numbering in info begins again per
		// file.
		consecutiveChecked = 0;
		for (int k = 0; k < contour.length; k++)
		{
			int poiCount = contour[k].size();
			// 点を一つずつ処理していきます
			int startArr = 0;
			double[] x = contour[k].getX();
			double[] y = contour[k].getY();
			double[] z = contour[k].getZ();
			// Segment j runs from point j-1 (startArr) to point j; each segment is tested against
			// the segments registered so far and is added only afterwards, so it is never tested
			// against itself.
			for (int j = 1; j < poiCount; j++)
			{
				// 登録済みの線分との交差を調べます
				if (checkSegmentTile.getIntersectionShoot(x[startArr], y[startArr],
														  x[j], y[j], point4))
				{
					// 等高線のクローン
					Polyline3d thisContourClone = (Polyline3d) contour[k].clone();
					// チェック情報に追加
					Point3d point3d = new Point3d(point4.x, point4.y, point4.z);
					// Each crossing stores a clone of the contour, so later in-place reversal does
					// not alter the recorded geometry.
					consecutiveChecked++;
					info.addInfo(consecutiveChecked, "近似した等高線と等高線の交差",
								 thisContourClone,
								 point3d,
								 thisContourClone);
				}
				// 線分の情報を追加
				checkSegmentTile.addSegment(x[startArr], y[startArr], z[startArr],
											x[j], y[j], z[j],
											contour[k]);
				// startArr always trails j by one.
				startArr++;
			}
		}
	}

	/**
	 * 線をDXFファイルに保存する
	 *
	 * @param destFile 保存ファイル
	 * @param division 計曲線の判定に使う数値
	 * @param contour 等高線
	 */
	private void processSaveDxf(File destFile, int division, Polyline3d[] contour)
	{
		// The rectangle starts empty and is filled by updateDataRect after all polylines are
		// added.
		Rect3d rect3d = new Rect3d();

		// 新規ＤＸＦデータ
		DXFData polylineDXFData = new DXFData(rect3d,
											  destFile.getName(), destFile.getAbsolutePath());

		// レイヤー
		polylineDXFData.addLayer(LAYER_NAME_HIGH, 4, 0);
		polylineDXFData.addLayer(LAYER_NAME_LOW, 3, 0);

		// そのポリライン追加
		for (int i = 0; i < contour.length; i++)
		{
			// 高さ
			double height = contour[i].getFirstZ();
			// Height is taken from the first point and converted to mm; e.g. with a 1 m pitch,
			// 25.0 m gives 25000 % 5000 == 0, an index contour, while 26.0 m gives a remainder of
			// 1000, a main contour.
			int h = (int) (height * 1000);

			// 計曲線か？
			if (h % division == 0)
			{
				polylineDXFData.addPolyline(contour[i], LAYER_NAME_HIGH);
			}
			else
			{
				polylineDXFData.addPolyline(contour[i], LAYER_NAME_LOW);
			}
		}

		// 領域を求める
		polylineDXFData.updateDataRect();

		// A null array is passed to writeToFile as its extra data argument.
		ArrayList[][] proDxfArray = null;
		// ライセンスなし
		boolean noLicense = !hasLicense;
		// ファイルに書き込む
		if (polylineDXFData.writeToFile(destFile.getAbsolutePath(), proDxfArray, noLicense, landReport))
		{
			// 保存結果を表示
			landReport.reportSave(
				destFile,
				"等高線の数=" + Fmt.insertComma(contour.length));
		}
	}

	/**
	 * 等高線をシェープファイルに保存する
	 *
	 * @param destFile     保存先
	 * @param division     計曲線の判定に使う数値
	 * @param contourArray 等高線
	 */
	private void processSaveShp(File destFile, int division, Polyline3d[] contourArray)
	{
		// 新規シェープデータ
		// フィールド作成
		// 分類コード
		// 標高値
		int iSt = 0;
		// フィールド数
		final int FIELD_COUNT = 2;
		// Two attribute fields are built: a 4-digit integer classification code and a 10-wide
		// elevation with 3 decimals.
		String[] fieldName = new String[FIELD_COUNT];
		char[] fieldType = new char[FIELD_COUNT];
		int[] fieldWidth = new int[FIELD_COUNT];
		int[] fieldPrecision = new int[FIELD_COUNT];
		int[] fieldAbstractInt = null;
		int[] fieldAbstractFlag = null;
		// 分類コード
		fieldName[iSt] = FIELD_NAME_CODE;
		fieldType[iSt] = 'N';
		fieldWidth[iSt] = 4;
		fieldPrecision[iSt] = 0;
		iSt++;
		// 標高値
		fieldName[iSt] = FIELD_NAME_ALTI;
		fieldType[iSt] = 'N';
		fieldWidth[iSt] = 10;
		fieldPrecision[iSt] = 3;

		// Type 3 is a 2D polyline and 13 a PolylineZ in the shapefile format, so the choice
		// follows the dialog's 2D/3D setting.
		int shapeTypeCode = 0;
		// 二次元
		if (laserTinToContourDialog.isShp2D())
		{
			shapeTypeCode = 3;
		}
		// 三次元
		else
		{
			shapeTypeCode = 13;
		}
		// ここで、ＳＨＰファイルは、ポリラインであることに注意！

		// シェープを生成
		SHPData polylineShpData = new SHPData(shapeTypeCode,
											  destFile.getName(), destFile.getAbsolutePath(),
											  fieldName, fieldType,
											  fieldWidth, fieldPrecision,
											  fieldAbstractInt, fieldAbstractFlag,
											  landReport);

		// 属性を編集できるように
		polylineShpData.setEditable();

		int recordCount = 0;

		// そのポリライン追加
		for (int i = 0; i < contourArray.length; i++)
		{
			// レコードを新規作成
			SHPRecord shpRecord = polylineShpData.createNewRecord();
			// recordCount ends equal to contourArray.length and is used only in the saved-count
			// message.
			recordCount++;

			// 高さ
			double height = contourArray[i].getFirstZ();
			// Uses the same millimetre test as the DXF writer, so the code 7101 or 7102 agrees
			// with the DXF layer for every contour.
			int h = (int) (height * 1000);

			// 計曲線か？
			if (h % division == 0)
			{
				// 分類コード
				shpRecord.setAttributeInt(FIELD_NAME_CODE,
										  FIELD_CODE_HIGH);
			}
			else
			{
				// 分類コード
				shpRecord.setAttributeInt(FIELD_NAME_CODE,
										  FIELD_CODE_LOW);
			}
			// 標高値
			shpRecord.setAttributeDouble(FIELD_NAME_ALTI,
										 contourArray[i].getFirstZ());

			// ポリライン追加
			shpRecord.addElement
			(new SHPPolyline(contourArray[i],
							 true, false,
							 shpRecord
							 ));

			// レコード追加
			polylineShpData.addRecord(shpRecord);
		}

		// 保存数
		String checkCountMes = "等高線の数=" + Fmt.insertComma(recordCount);
		// ライセンスなし
		boolean noLicense = !hasLicense;

		// シェープ保存
		SHPWriteUtil.writeShpPoly(
				polylineShpData.getFullName(),
				polylineShpData,
				0,
				-1,
				false,
				landReport,
				checkCountMes, noLicense);
	}

	/**
	 * TINファイルを読み込む
	 *
	 * @param openTxtFile TINファイル
	 * @return TriPointTile 三角点格納クラス
	 */
	private TriPointTile readTinTxt(File openTxtFile)
	{
		// テキストファイルを読み込み、三角点を格納する。
		TINTxtReader reader = new TINTxtReader();
		// A read failure or a zero point count returns null, which process03 treats as "skip this
		// file".
		if (!reader.readTxtFile(openTxtFile.getAbsolutePath(), true, landReport))
		{
			Chk.wrt("LaserTinToContourAction::readTinTxt fail " + openTxtFile.getAbsolutePath());
			return null;
		}
		if (reader.getCount() <= 0)
		{
			Chk.wrt("LaserTinToContourAction::readTinTxt empty " + openTxtFile.getAbsolutePath());
			return null;
		}
		// 三角形格納クラスを作成
		return reader.createTriPointTile();
	}

	/**
	 * 今回作成した等高線を登録する
	 *
	 * @param polyline 新しく作成したポリライン
	 * @param kind     種類（未使用）
	 */
	@Override
	public void addPolyline(Polyline3d polyline, Object kind)
	{
		// 二点以上あれば、
		if (polyline.size() >= 2)
		{
			// 今回作成した等高線を登録する
			arrayListContour.add(polyline);
		}
	}
}
