/*
 * Compares shapefiles that share a name in two folders chosen in a dialog, first matching records
 * by geometry and then comparing their attribute fields. actionPerformed shows the dialog and
 * hands off to a worker thread. The thread then runs process0, process1 and process2, which pairs
 * files by exact name in one or both directions. process3 reads and validates each pair, then
 * dispatches to processPoint or processPoly. Those two index the destination file's records in a
 * grid checker and look up each source record there. Mismatches go to CheckInfo lists and one
 * shared extent, and the inherited measure fields carry progress and cancellation.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * The measure fields written and read here (measureCountAll, measureCountCurrent, measureString0,
 * measureCanceled, measureProcessDone) are inherited from MeasurableAction, and this action is
 * passed to the MonitorMulti started in process0.
 */
public class SHPCheckDiffShpAction extends MeasurableAction
{
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "シェープファイル比較";

	//格子1マスに対する度数
	private static final int POINT_PER_TILE = 30;
	/**
	 * Both values are passed as the last constructor argument of the grid checkers that
	 * createPointChecker and createRectChecker build from the destination data.
	 */
	private static final int RECTANGLE_PER_TILE = 30;

	private AppMediator appMediator;
	/**
	 * Created on the first invocation and kept for later runs; process2 reads its folder paths and
	 * direction flags on the worker thread after the dialog closes.
	 */
	private SHPCheckDiffShpDialog shpCheckDiffShpDialog;

	//-------------------------------------------------------------
	public SHPCheckDiffShpAction(AppMediator appMediator)
	{
		super("シェープファイル比較...");
		this.appMediator = appMediator;
	}

	//-------------------------------------------------------------
	public void actionPerformed(ActionEvent e)
	{

		// Resets the inherited measure state before each run, so an earlier cancel or finished
		// flag does not carry over.
		super.measureInitialize();
		// Without a license the user may still continue, in which case results are recorded with
		// null geometry and coordinates, while report messages stay complete.
		boolean limitedLicense = false;

		if(!AppOpt.isLicenseOK())
		{
			if(!appMediator.showConfirmDialog("シェープファイル比較", "ライセンスが設定されていないので、一部のデータしか処理しません"))
				return;

			limitedLicense = true;
		}

		LandFrame landFrame = appMediator.getLandFrame();

		//ダイアログ生成
		if (shpCheckDiffShpDialog == null)
		{
			shpCheckDiffShpDialog = new SHPCheckDiffShpDialog("シェープファイル比較", appMediator);
			shpCheckDiffShpDialog.initialize();
			shpCheckDiffShpDialog.pack();
			shpCheckDiffShpDialog.setLocationToCenter(landFrame);
		}
		else {
			// A reused dialog is initialized again but not packed or recentered, so it keeps its
			// previous size and position.
			shpCheckDiffShpDialog.initialize();
		}

		//ダイアログを表示
		shpCheckDiffShpDialog.setVisible(true);
		// Processing starts only when the dialog reports OK; any other close ends the action here.
		if (!shpCheckDiffShpDialog.isOK())
			return;

		//レポートパネルを表示
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		// The comparison runs off the event-dispatch thread that calls actionPerformed, so the UI
		// stays responsive while the monitor shows progress.
		spawn(limitedLicense);

	}

	//-------------------------------------------------------------
	private void spawn(final boolean limitedLicense)
	{
		Runnable runnable = new Runnable()
			{
				public void run()
				{
					process0(limitedLicense);
				}
			};
		// No reference to the thread is kept; stopping it relies only on the measureCanceled
		// checks inside process2.
		Thread thread = new Thread(runnable);
		thread.start();
	}

	//-------------------------------------------------------------
	private void process0(final boolean limitedLicense)
	{

		LandFrame landFrame = appMediator.getLandFrame();

		//Windowのカーソルを砂時計に
		Cursor currentCursor = landFrame.getCursor();
		Cursor wc = new Cursor(Cursor.WAIT_CURSOR);
		landFrame.setCursor(wc);

		try
		{
			// The monitor is started before the work and is given this action, whose measure
			// fields it can read.
			new MonitorMulti(this, "シェープファイル比較").spawn(appMediator.getLandFrame());
			process1(limitedLicense);
		}
		catch(OutOfMemoryError error)
		{
			// Only OutOfMemoryError is handled here; any other throwable leaves run after the
			// finally block has restored the cursor and set measureProcessDone.
			error.printStackTrace();
			System.gc();

			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のためシェープファイル比較が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally
		{
			//Windowのカーソルを戻す
			landFrame.setCursor(currentCursor);

			// Set in finally so it is raised on every exit path, including the out-of-memory one.
			measureProcessDone = true;
		}
	}

	//-------------------------------------------------------------
	private void process1(boolean limitedLicense)
	{

		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, "シェープファイル比較開始...");
		appMediator.messageToStatusbar("シェープファイル比較開始...");

		//初期化
		CheckInfo checkedInfo = new CheckInfo(1000);//チェック結果
		CheckInfo confInfo = new CheckInfo(1000);//確認結果
		Rect3d fileRect = new Rect3d();//外接矩形

		process2(checkedInfo, confInfo, fileRect, limitedLicense);
		// A cancelled run still falls through and publishes whatever results were collected before
		// the cancel.
		if(measureCanceled)
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		
		// The second check list is cleared, and both lists share the same extent for display.
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(
			checkedInfo, 
			fileRect, 
			"シェープファイル比較");
			
		appMediator.setCheckInfoConfirm(confInfo, fileRect);

		// The confirm panel takes priority when both lists have entries; if both are empty, no
		// list panel is raised.
		if (confInfo.size() > 0)
			appMediator.popCoordListPanelConfirm();
		else if (checkedInfo.size() > 0)
			appMediator.popCoordListPanelChecked1();

		appMediator.updateDraw();
		appMediator.draw2D();
		performance.report(landReport);

		landReport.report(Reportable.REPORT, "シェープファイル比較終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar("シェープファイル比較終了");
		appMediator.showReportLastRow();
	}

	//-------------------------------------------------------------
	private void process2(
		CheckInfo checkedInfo, 
		CheckInfo confInfo, 
		Rect3d fileRect,
		boolean limitedLicense)
	{

		LandReport landReport = appMediator.getLandReport();

		//比較元ファイル
		File srcFolderFile = new File(shpCheckDiffShpDialog.getInputFolderOrg());
		// Any missing folder, unreadable listing or folder without .shp files ends the whole
		// comparison with a warning before either direction runs.
		if (!srcFolderFile.exists())
		{
			landReport.report(Reportable.WARNING, "フォルダ「" + srcFolderFile.getAbsolutePath() + "]がありません");
			return;
		}

		File[] srcFiles = srcFolderFile.listFiles();
		// File.listFiles returns null when the path is not a directory or cannot be read.
		if (srcFiles == null)
		{
			landReport.report(Reportable.WARNING, "フォルダ「" + srcFolderFile.getAbsolutePath() + "]にファイルがありません");
			return;
		}

		ArrayList srcList = new ArrayList(srcFiles.length);
		for (int i = 0; i < srcFiles.length; ++i)
		{
			if (StringUtil.isSameExtension(srcFiles[i].getName(), "shp"))
				srcList.add(srcFiles[i]);
		}

		if (srcList.isEmpty())
		{
			landReport.report(Reportable.WARNING, "フォルダ「" + srcFolderFile.getAbsolutePath() + "]に.shpファイルがありません");
			return;
		}
		// The filtered list is raw, so its elements are copied into a typed File array for the
		// loops below.
		Object[] src = srcList.toArray();

		File[] srcFileArray = new File[src.length];
		System.arraycopy(src, 0, srcFileArray, 0, src.length);

		//比較先ファイル
		File dstFolderFile = new File(shpCheckDiffShpDialog.getInputFolderDst());
		if (!dstFolderFile.exists())
		{
			landReport.report(Reportable.WARNING, "フォルダ「" + dstFolderFile.getAbsolutePath() + "]がありません");
			return;
		}

		File[] dstFiles = dstFolderFile.listFiles();
		if (dstFiles == null)
		{
			landReport.report(Reportable.WARNING, "フォルダ「" + dstFolderFile.getAbsolutePath() + "]にファイルがありません");
			return;
		}

		ArrayList dstList = new ArrayList(dstFiles.length);
		for (int i = 0; i < dstFiles.length; ++i)
		{
			if (StringUtil.isSameExtension(dstFiles[i].getName(), "shp"))
				dstList.add(dstFiles[i]);
		}

		if (dstList.isEmpty())
		{
			landReport.report(Reportable.WARNING, "フォルダ「" + dstFolderFile.getAbsolutePath() + "]に.shpファイルがありません");
			return;
		}
		Object[] dst = dstList.toArray();

		File[] dstFileArray = new File[dst.length];

		System.arraycopy(dst, 0, dstFileArray, 0, dst.length);

		//比較元にあるものが比較先にあるか
		if (shpCheckDiffShpDialog.isDiffOrgDst())
		{
			landReport.report(Reportable.REPORT, "***** 比較元と同じシェープが比較先にあるか *****");

			// The progress total is reset per direction, so a run with both directions counts up
			// twice, each time from zero.
			measureCountAll = srcFileArray.length;
			
			for (int src_i = 0; src_i < srcFileArray.length; ++src_i)
			{
				if (measureCanceled)
					return;
				measureCountCurrent = src_i;
				measureString0 = (src_i + 1) + "/" + srcFileArray.length + " " + srcFileArray[src_i].getName();
				boolean bFound = false;
				String srcName = srcFileArray[src_i].getName();
				// Pairing is by exact, case-sensitive name equality with a linear search; the
				// first destination file with that name wins.
				for (int dst_i = 0; dst_i < dstFileArray.length; ++dst_i)
				{
					if (srcName.compareTo(dstFileArray[dst_i].getName()) == 0)
					{
						// In this direction the source file is the one whose records are looked
						// up, and results go to checkedInfo.
						process3(srcFileArray[src_i], dstFileArray[dst_i], checkedInfo, fileRect, limitedLicense);
						bFound = true;
						break;
					}
				}
				if (!bFound)
				{
					landReport.report(Reportable.WARNING, srcFileArray[src_i].getAbsolutePath()
						+ "と同じ名前のファイルが" + dstFolderFile.getAbsolutePath() + "にありません");
				}
			}
		}

		//比較先にあるものが比較元にあるか
		if (shpCheckDiffShpDialog.isDiffDstOrg())
		{
			landReport.report(Reportable.REPORT, "***** 比較先と同じシェープが比較元にあるか *****");

			measureCountAll = dstFileArray.length;
			
			for (int dst_i = 0; dst_i < dstFileArray.length; ++dst_i)
			{
				if (measureCanceled)
					return;
				measureCountCurrent = dst_i;
				measureString0 = (dst_i + 1) + "/" + dstFileArray.length + " " + dstFileArray[dst_i].getName();
				boolean bFound = false;
				String dstName = dstFileArray[dst_i].getName();
				for (int src_i = 0; src_i < srcFileArray.length; ++src_i)
				{
					if (dstName.compareTo(srcFileArray[src_i].getName()) == 0)
					{
						// The argument order is swapped, so the destination file's records are
						// looked up in the source file, and results go to confInfo instead.
						process3(dstFileArray[dst_i], srcFileArray[src_i], confInfo, fileRect, limitedLicense);
						bFound = true;
						break;
					}
				}
				if (!bFound)
				{
					landReport.report(Reportable.WARNING, dstFileArray[dst_i].getAbsolutePath()
						+ "と同じ名前のファイルが" + srcFolderFile.getAbsolutePath() + "にありません");
				}
			}
		}
	}

	//-------------------------------------------------------------
	private void process3(File oneFile, File otherFile, CheckInfo checkedInfo, Rect3d fileRect, boolean limitedLicense)
	{

		LandReport landReport = appMediator.getLandReport();

		//比較元ファイル
		SHPData src = SHPReadAction.readShpFile(oneFile, false, appMediator);
		// Either file failing to read skips only this pair; the loop in process2 continues with
		// the next name.
		if (src == null)
		{
			landReport.report(Reportable.WARNING, oneFile.getAbsolutePath() + "がリードできません");
			return;
		}

		//比較先ファイル
		SHPData dst = SHPReadAction.readShpFile(otherFile, false, appMediator);
		if (dst == null)
		{
			landReport.report(Reportable.WARNING, otherFile.getAbsolutePath() + "がリードできません");
			return;
		}

		//シェープファイルの種類は同じであること
		if (src.getShapeType() != dst.getShapeType())
		{
			landReport.report(Reportable.WARNING, oneFile.getAbsolutePath() + "と" + otherFile.getAbsolutePath() + "のシェープファイルタイプが異なります");
			return;
		}

		//ここではレコード数にこだわらない
		SHPRecord[] srcRecordArray = src.getRecordArrayAlive();
		if (srcRecordArray == null || srcRecordArray.length == 0)
		{
			landReport.report(Reportable.WARNING, oneFile.getAbsolutePath() + "にはレコードがありません");
			return;
		}

		SHPRecord[] dstRecordArray = dst.getRecordArrayAlive();
		if (dstRecordArray == null || dstRecordArray.length == 0)
		{
			landReport.report(Reportable.WARNING, otherFile.getAbsolutePath() + "にはレコードがありません");
			return;
		}
		
		//このチェックはシェープ独自のチェックなので、ここで行う
		if(srcRecordArray.length != dstRecordArray.length)
		{
			landReport.report(Reportable.WARNING, 
				oneFile.getName() 
				+ " レコード数か異なります 比較元=" + srcRecordArray.length
				+ "　比較先=" + dstRecordArray.length);
		}
		
		//ポイント
		if (src.isPoint())
		{
			processPoint(src, dst, checkedInfo, fileRect, limitedLicense);
		}
		//ポリライン・ポリゴン
		else if (src.isPoly())
		{
			processPoly(src, dst, checkedInfo, fileRect, limitedLicense);
		}
	}

	//-------------------------------------------------------------
	private void processPoly(SHPData src, SHPData dst, CheckInfo checkedInfo, Rect3d fileRect, boolean limitedLicense)
	{

		LandReport landReport = appMediator.getLandReport();

		//格子で初期化
		RectChecker checker = createRectChecker(dst);
		if (checker == null)
			return;

		SHPPolyline[] srcSHP = src.getPolylineArray();
		if (srcSHP == null)
		{
			appMediator.showWarningDialog("シェープファイル比較", src.getFileName() + "にレコードがありません");
			return;
		}

		//比較元の各ポリライン/ポリゴンと全座標が一致するものが比較先にあるか
		int fieldCount = src.getDbfData().getFieldCount();
		boolean bOK = true;
		String typeLabel = (src.isPolyline()) ? "ポリライン" : "ポリゴン";

		ArrayList foundList = new ArrayList(100);
		ArrayList foundPolyList = new ArrayList(100);
		Rect2d rect = new Rect2d();
		for (int i = 0; i < srcSHP.length; ++i)
		{
			int count = srcSHP[i].getCount();
			double[] x = srcSHP[i].getX();
			double[] y = srcSHP[i].getY();
			srcSHP[i].getZ();

			//外接矩形
			srcSHP[i].getRectangle(rect);

			//srcSHP[i]と接する範囲にある線分をすべてリストアップ
			int count1 = checker.getRectByRectangle(rect, foundList);

			foundPolyList.clear();
			for (int j = 0; j < count1; ++j)
			{
				// Each grid entry carries the destination polyline as its source object, set in
				// createRectChecker.
				SHPPolyline poly1 = (SHPPolyline)((Rect2s)foundList.get(j)).getSource();
				int count2 = poly1.getCount();
				double[] x2 = poly1.getX();
				double[] y2 = poly1.getY();
				poly1.getZ();

				//全座標が一致するか？
				if (Geom2d.isSameFull(count, x, y, count2, x2, y2, true))
				{
					foundPolyList.add(poly1);
				}

			}

			// When several candidates match geometrically, one with equal attributes is enough;
			// for example, if the first differs in field 3 and the second matches fully, bShall
			// becomes true and nothing is reported.
			int count2 = foundPolyList.size();
			if (count2 > 0)
			{
				//属性が一致しているか
				String[] src1 = srcSHP[i].getShpRecord().getFieldValues();

				boolean bShall = false;
				String sLost = null;
				for (int k = 0; k < count2; ++k)
				{
					SHPPolyline poly2 = (SHPPolyline)foundPolyList.get(k);
					String[] dst2 = poly2.getShpRecord().getFieldValues();
					String sDiff = checkSameAttribute(fieldCount, src1, dst2);
					if (sDiff == null)
						bShall = true;
					else
						sLost = sDiff;
				}

				// Only the last differing candidate's message is reported, so earlier differences
				// from other candidates are not shown.
				if (!bShall && sLost != null)
				{
					bOK = false;
					String one = src.getFullName() + "の" + (i + 1) + "番目の" + typeLabel + "のについて";
					landReport.report(Reportable.WARNING, one + sLost);

					Point3d coord = srcSHP[i].getReferPoint(true);
					Polyline3d poly = srcSHP[i].createPolyline3d();

					//結果に登録
					checkedInfo.addInfo(
						one + sLost,
						(limitedLicense) ? null : poly,
						(limitedLicense) ? null : coord,
						(limitedLicense) ? null : poly);

					fileRect.expand(coord, false);
				}
			}
			else
			{

				Point3d coord = srcSHP[i].getReferPoint(true);
				Polyline3d poly = srcSHP[i].createPolyline3d();
				String message =
					src.getFullName() + 
					"の" + (i + 1) + "番目の" + typeLabel + 
					"と重なる" + typeLabel + "がありません";
				//結果に登録
				checkedInfo.addInfo(
					message, 
					(limitedLicense) ? null : poly, 
					(limitedLicense) ? null : coord, 
					(limitedLicense) ? null : poly);

				fileRect.expand(coord, false);

				bOK = false;
				landReport.report(Reportable.WARNING, message);
				
			}

		}

		//OKを出力する
		if (bOK)
			landReport.report(Reportable.GOODNEWS, "OK " + src.getFileName());

		appMediator.showReportLastRow();

	}

	//-------------------------------------------------------------
	private void processPoint(SHPData src, SHPData dst, CheckInfo checkedInfo, Rect3d fileRect, boolean limitedLicense)
	{

		LandReport landReport = appMediator.getLandReport();

		//比較先の点で格子を初期化
		PointChecker checker = createPointChecker(dst);
		if (checker == null)
			return;

		SHPPoint[] srcSHP = src.getPointArray();
		if (srcSHP == null)
		{
			appMediator.showWarningDialog("シェープファイル比較", src.getFileName() + "にポイントがありません");
			return;
		}

		//比較元の各ポイントと同じ座標の点が比較先にあるか
		boolean bOK = true;
		ArrayList foundList = new ArrayList(10);
		int fieldCount = src.getDbfData().getFieldCount();

		for (int i = 0; i < srcSHP.length; ++i)
		{
			//コレがチェック対象のポイント
			double x = srcSHP[i].getCoordX();
			double y = srcSHP[i].getCoordY();
			double z = srcSHP[i].getCoordZ();

			// Candidates are picked by the full x, y and z of the source point, while the
			// missing-point message below shows only x and y.
			int count = checker.pickPoint3dArray(x, y, z, foundList);
			if (count > 0)
			{
				//属性が一致しているか
				String[] src1 = srcSHP[i].getShpRecord().getFieldValues();

				boolean bShall = false;
				String sLost = null;
				for (int k = 0; k < count; ++k)
				{
					// The grid stores each destination SHPPoint as the source of its entry, as
					// registered in createPointChecker.
					SHPPoint other = (SHPPoint)((Point3s)foundList.get(k)).getSource();
					String[] dst1 = other.getShpRecord().getFieldValues();
					String sDiff = checkSameAttribute(fieldCount, src1, dst1);
					if (sDiff == null)
						bShall = true;
					else
						sLost = sDiff;
				}

				// As with polylines, one candidate with equal attributes suffices, and otherwise
				// the last differing candidate's message is reported.
				if (!bShall && sLost != null)
				{
					bOK = false;
					String one = src.getFullName() + "の" + (i + 1) + "番目の点のについて";
					landReport.report(Reportable.WARNING, one + sLost);

					Point3d coord = new Point3d(x, y, z);

					//結果リストに登録
					checkedInfo.addInfo(
						one + sLost,
						null,
						(limitedLicense) ? null : coord);

					fileRect.expand(coord, false);
				}

			}
			else //(count == 0)の場合
			{
				String message = 
					src.getFullName() + 
					"の" + (i + 1) + 
					"番目の点と同じ座標(" + x + "," + y + ")の点がありません";
				Point3d coord = new Point3d(x, y, z);

				//結果に登録
				checkedInfo.addInfo(message, null, (limitedLicense) ? null : coord);
				fileRect.expand(coord, false);

				bOK = false;
				landReport.report(Reportable.WARNING, message);
				
			}

		}

		//OKを出力する
		if (bOK)
			landReport.report(Reportable.GOODNEWS, "OK " + src.getFileName());

		appMediator.showReportLastRow();
	}

	//---------------------------------------------------------------
	private String checkSameAttribute(int fieldCount, String[] src1, String[] dst1)
	{

		int count = src1.length;
		if (count >= fieldCount)
			count = fieldCount;

		int count1 = dst1.length;
		if (count1 >= count)
			count1 = count;

		String sLost = null;
		for (int k = 0; k < count1; ++k)
		{
			if (src1[k] == null || src1[k].length() == 0)
			{
				if (dst1[k] != null && dst1[k].length() != 0)
				{
					sLost =
						(k + 1) + "番目のフィールドが異なります"
							+ " 比較元=空白"
							+ "、比較先=[" + dst1[k] + "]";

					return sLost;
				}
			}
			else
			{
				if (dst1[k] == null || dst1[k].length() == 0)
				{
					sLost =
						(k + 1) + "番目のフィールドが異なります"
							+ " 比較元=[" + src1[k] + "] 空白、比較先=空白";

					return sLost;
				}
				else
				{
					if (src1[k].compareTo(dst1[k]) != 0)
					{
						sLost =
							(k + 1) + "番目のフィールドが異なります"
								+ " 比較元=[" + src1[k] + "]、比較先=[" + dst1[k] + "]";

						return sLost;
					}
				}
			}
		}

		return null;
	}

	//-------------------------------------------------------------------

	private PointChecker createPointChecker(SHPData dst)
	{

		//すべての点をカバーする領域を用意する
		SHPPoint[] dstSHP = dst.getPointArray();
		// An empty or null destination point array yields no checker, which makes processPoint
		// skip the pair.
		if (dstSHP == null || dstSHP.length == 0)
		{
			ErrorLog.println("SHPCheckDiffShpAction::createPointChecker null shpPoint");
			return null;
		}

		// The grid spans a clone of the destination file's extent rather than the extent object
		// itself.
		Rect2d rect2d = (Rect2d)dst.getFileRect().clone();

		//点チェッカーに比較先の点を登録
		PointChecker check = new PointChecker(rect2d, dstSHP.length, POINT_PER_TILE);
		for (int i = 0; i < dstSHP.length; ++i)
			check.addPoint(dstSHP[i].getCoordX(), dstSHP[i].getCoordY(), dstSHP[i].getCoordZ(), dstSHP[i], true);
		return check;
	}

	//---------------------------------------------------------------
	private RectChecker createRectChecker(SHPData dst)
	{

		SHPPolyline[] dstSHP = dst.getPolylineArray();
		// Only a null array is rejected here; an empty one still produces a checker with no
		// entries.
		if (dstSHP == null)
		{
			appMediator.showWarningDialog("シェープファイル比較", dst.getFileName() + "にレコードがありません");
			return null;
		}

		RectChecker checker;

		//すべての線分をカバーする領域を用意する
		Rect2d rect2d = (Rect2d)dst.getFileRect().clone();

		//格子に登録
		checker = new RectChecker(rect2d, dstSHP.length, RECTANGLE_PER_TILE);
		Rect2d rect = new Rect2d();
		for (int i = 0; i < dstSHP.length; ++i)
		{
			dstSHP[i].getRectangle(rect);
			// Each destination polyline is indexed by its bounding rectangle, with the polyline
			// itself as the source that processPoly casts back.
			checker.addRect(rect.minX, rect.minY, rect.maxX, rect.maxY, dstSHP[i]);

		}

		return checker;
	}

}
