/*
 * Compares the polylines of each open shapefile with the same-named shapefile in a folder chosen
 * in the dialog, and either reports or applies small coordinate corrections. processDialog must
 * run first, because it creates the dialog that supplies the folder, the XY and Z thresholds and
 * the mode. process01 pairs each open polyline file with the folder's file by name, ignoring case.
 * process02 reads that file and builds a vertex search structure from it. process03 then looks for
 * a reference polyline whose endpoints match the current one. When the vertex counts also match,
 * it records or moves each vertex that differs by more than TOLERANCE_METER but stays within the
 * threshold. Tallies are kept per file pair in a DataCounter, and the inherited consecutive
 * counters give each matched polyline one entry number.
 */
package jp.co.welratro.application.highway;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * ２つのシェープファイル間のポリラインの座標不整合、特にＺの不整合を調べる
 * 主環境となる今回納品のシェープファイルに対して、前回納品のポリラインを見せて回る。
 * 対象シェープファイルの条件は、編集中のポリラインで、各ファイル名が同じことである。
 */
public class HWCheckShpDiffPoly0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	// メニューに表示する文字列
	private static final String MENU_NAME = "座標を調整";
	// 座標が一致しているとみなす距離
	private static final double TOLERANCE_METER = 0.0001d;

	/**
	 * Created on the first processDialog call and reused afterwards; process01 and process03 read
	 * the folder, thresholds and mode from it, so it must exist before process00 runs.
	 */
	private HWCheckShpDiffPoly0Dialog hwCheckShpDiffPoly0Dialog;

	/**
	 * コンストラクタ
	 */
	public HWCheckShpDiffPoly0Action(boolean isShpFile, AppMediator mediator)
	{
		super(MENU_NAME, isShpFile, mediator);
		// Because this is set to true, the license confirmation in processDialog is never shown
		// for this action.
		hasLicense = true;
	}

	/**
	 * チェックの準備
	 */
	@Override
	public boolean processDialog()
	{
		if (!hasLicense)
		{
			if (!hasLicense)
			{
				// If the user declines the confirmation, the method returns false before the
				// dialog opens.
				if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません"))
				{
					return false;
				}
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		if (hwCheckShpDiffPoly0Dialog == null)
		{
			// 初回はダイアログを作成する
			hwCheckShpDiffPoly0Dialog = new HWCheckShpDiffPoly0Dialog(MENU_NAME, appMediator);
			// initialize runs on every call; pack and centering happen only when the dialog is
			// first built.
			hwCheckShpDiffPoly0Dialog.initialize();
			hwCheckShpDiffPoly0Dialog.pack();
			hwCheckShpDiffPoly0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			// ２回目以降は初期化だけ
			hwCheckShpDiffPoly0Dialog.initialize();
		}

		hwCheckShpDiffPoly0Dialog.setVisible(true);
		// isOK is read after setVisible returns, and a false result reports that the dialog was
		// not confirmed.
		if (!hwCheckShpDiffPoly0Dialog.isOK())
		{
			return false;
		}

		return true;
	}

	/**
	 * ２つのシェープファイル間のポリラインの座標不整合、特にＺの不整合を調べる
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo adjustInfo, GeoStateEdit stateEdit)
	{
		// All warnings are reported inside process01, so this method returns true even when
		// nothing was compared.
		process01(checkInfo, adjustInfo, stateEdit);

		return true;
	}
	
	/**
	 * 対象のシェープファイルを１つ１つ処理する
	 */
	private void process01(CheckInfo checkInfo, CheckInfo adjustInfo, GeoStateEdit stateEdit)
	{
		// 前回納品のシェープファイルを列挙する
		String folderName1 = hwCheckShpDiffPoly0Dialog.getOpenShp();
		// An empty folder name ends the check quietly, with no report line.
		if (folderName1 == null || folderName1.length() == 0)
		{
			return;
		}

		File folder1 = new File(folderName1);
		if (folder1.exists() == false)
		{
			landReport.report(Reportable.WARNING, "フォルダ「" + folder1.getAbsolutePath() + "」がありません");
			return;
		}

		// A null result is treated as a folder with no shapefiles.
		File[] file1 = SHPUtil.listupShpFiles(folder1, landReport);
		if (file1 == null)
		{
			landReport.report(Reportable.WARNING, "フォルダ「" + folder1.getAbsolutePath() + "」にシェープファイルがありません");
			return;
		}

		// 今回納品のシェープファイルを列挙する
		SHPData[] shp0 = appMediator.getShpDataArray();
		// A null array means no shapefile is open, so there is nothing to compare against the
		// folder.
		if (shp0 == null)
		{
			landReport.report(Reportable.WARNING, "処理の対象のシェープファイルが開いて表示されていません");
			return;
		}

		// 閾値
		double thresholdMeterXY = hwCheckShpDiffPoly0Dialog.getThresholdeMeterX();
		// These thresholds are read here only for the report header; process03 reads them again
		// from the dialog for each polyline.
		double thresholdMeterZ = hwCheckShpDiffPoly0Dialog.getThresholdeMeterZ();

		landReport.report(Reportable.REPORT, "前回納品のシェープファイル " + folder1.getAbsolutePath());
		landReport.report(Reportable.REPORT, "閾値(メートル) XY = " + thresholdMeterXY);
		landReport.report(Reportable.REPORT, "閾値(メートル) Z = " + thresholdMeterZ);
		
		HWCheckShpUtil.reportPrecision(hwCheckShpDiffPoly0Dialog.getCoordSystemNumber(), "   ", landReport);

		// 対象のシェープファイルを順番にチェックする
		for (int ii=0; ii < shp0.length; ii++)
		{
			// Open files that are not polyline files are skipped without any warning.
			if (shp0[ii].isPoly() == false)
			{
				continue;
			}

			String name0 = shp0[ii].getFileName();
			// 前回納品のファイルを順番に比較する
			boolean isFind = false;
			for (int jj=0; jj < file1.length; jj++)
			{
				// Names match exactly, ignoring case. If several folder files match one open file,
				// each is processed and reported separately.
				if (file1[jj].getName().compareToIgnoreCase(name0) == 0)
				{
					// これが対象ファイル
					process02(shp0[ii], file1[jj], checkInfo, adjustInfo, stateEdit);
					isFind = true;
				}
			}

			// The warning is issued only when no folder file matched the open file's name.
			if (isFind == false)
			{
				landReport.report(Reportable.WARNING, "開いている「" + shp0[ii].getFileName() + "」と同じ名前のファイルがフォルダ「" + folder1.getAbsolutePath() + "」にありません");
			}
		}
	}

	/**
	 * ２つのシェープファイル間のポリラインの処理<br>
	 */
	private void process02(SHPData shp0, File folder, CheckInfo checkInfo, CheckInfo adjustInfo, GeoStateEdit stateEdit)
	{
		// 参照するシェープファイルを読み込む
		SHPData shp1 = SHPReadAction.readShpFile(folder, appMediator);
		if (shp1 == null)
		{
			return;
		}

		// A matching name alone could pair unrelated data, so files with different shape types are
		// refused.
		if (shp0.getShapeType() != shp1.getShapeType())
		{
			// ファイル名だけの比較ですませると無意味なファイルと比較することがあるので、ここでチェック
			landReport.report(Reportable.WARNING, "開いている「" + shp0.getFileName() + "」と「" + folder.getAbsolutePath() + "」のタイプが異なります");
			return;
		}

		// 参照するほうから頂点の検索構造を作成する
		PointChecker checker1 = SHPDataUtil.createPointCheckerPoly(shp1);
		// Reference vertices are searched by position; without this structure no polyline can be
		// matched.
		if (checker1 == null)
		{
			landReport.report(Reportable.WARNING, "前回納品の「" + folder.getAbsolutePath() + "」から頂点の検索構造が作成できません");
			return;
		}

		// 今回納品のポリラインを回す
		SHPPolyline[] line0 = shp0.getPolylineArray();
		if (line0 == null)
		{
			// ポリラインが無いときはエラーを出して終わる
			landReport.report(Reportable.WARNING, "検査対象の「" + shp0.getFileName() + "にはポリラインがありません");
			return;
		}

		// A new counter is created for each file pair, so the reported totals never mix files.
		DataCounter counter = new DataCounter();

		for (int ii=0; ii < line0.length; ii++)
		{
			// 今回納品のポリライン１つずつの処理を行う
			process03(line0[ii], checker1, counter, checkInfo, adjustInfo, stateEdit);
		}

		// 前回納品のポリライン数
		SHPPolyline[] line1 = shp1.getPolylineArray();

		// カウンタの内容を表示
		counter.report(shp0.getFileName(), line0.length, line1.length, landReport);
	}
	
	/**
	 * ２つのポリラインのチェック
	 */
	private void process03(SHPPolyline line0, PointChecker checker1, DataCounter counter, CheckInfo checkInfo, CheckInfo adjustInfo, GeoStateEdit stateEdit)
	{

		// The X, Y and Z arrays are indexed together by vertex; pointCount0 - 1 is the index of
		// the end vertex.
		int pointCount0 = line0.getCount();
		double[] coordX0 = line0.getX();
		double[] coordY0 = line0.getY();
		double[] coordZ0 = line0.getZ();
		
		double thresholdMeterXY = hwCheckShpDiffPoly0Dialog.getThresholdeMeterX();
		double thresholdMeterZ = hwCheckShpDiffPoly0Dialog.getThresholdeMeterZ();

		// The search below uses only the current polyline's first vertex as its centre, with the
		// XY threshold as the radius, and fills this list with the reference vertices it finds.
		ArrayList elemList1 = new ArrayList(10);

		// 頂点座標を検索キーとして、距離が閾値以内にある頂点を探す
		int count = checker1.listInCircle(coordX0[0], coordY0[0], thresholdMeterXY, elemList1);
		// 一致する頂点が無いときはエラーとしない
		if (count == 0)
		{
			// A polyline with no reference vertex near its start is not counted or reported
			// anywhere.
			return;
		}
		
		for (int ii=0; ii < count; ii++)
		{
			// Each hit is a Point3s whose source is the reference polyline it belongs to. The
			// endpoint tests that follow check X, then Y, then Z, first at the start vertex and
			// then at the end vertex.
			Point3s point1 = (Point3s)elemList1.get(ii);
			SHPPolyline line1 = (SHPPolyline)point1.getSource();
			
			int pointCount1 = line1.getCount();
			double[] coordX1 = line1.getX();
			double[] coordY1 = line1.getY();
			double[] coordZ1 = line1.getZ();
			
			// X、Y、どちらかでも閾値を超えて離れているなら、それは別のポリラインだとみなす
			// X、Yが閾値以内で一致していて、頂点数が一致し、かつZの閾値を超える差が
			// 発生した場合は、座標系の違いを疑う
			
			// 最初の頂点が一致しているか...まずＸＹ
			if (Math.abs(coordX1[0] - coordX0[0]) > thresholdMeterXY)
			{
				// 別のポリラインとみなす
				;
			}
			else if (Math.abs(coordY1[0] - coordY0[0]) > thresholdMeterXY)
			{
				// 別のポリラインとみなす
				;
			}
			else if (Math.abs(coordZ1[0] - coordZ0[0]) > thresholdMeterZ)
			{
				// Zが一致しない場合は、なにかがおかしい
				Chk.wrt("HWCheckShpDiffPoly0Action::process03 diff init coordZ0=" + coordZ0[0] + " coordZ1=" + coordZ1[0]);
			}
			else
			{
				// 最終の頂点が一致しているか
				if (Math.abs(coordX1[pointCount1-1] - coordX0[pointCount0-1]) > thresholdMeterXY)
				{
					// 別のポリラインとみなす
					;
				}
				else if (Math.abs(coordY1[pointCount1-1] - coordY0[pointCount0-1]) > thresholdMeterXY)
				{
					// 別のポリラインとみなす
					;
				}
				else if (Math.abs(coordZ1[pointCount1-1] - coordZ0[pointCount0-1]) > thresholdMeterZ)
				{
					// Zが一致しない場合は、なにかがおかしい
					Chk.wrt("HWCheckShpDiffPoly0Action::process03 diff init coordZ0=" + coordZ0[0] + " coordZ1=" + coordZ1[0]);
				}
				else
				{
					// ここで初めて、同じポリラインとみなす

					// 両端の座標がXYZすべて一致しているので、対象としてカウント
					// 途中に頂点が無い場合もカウントに入れるため、頂点数が異なっていてもカウントする。
					counter.countSameInitTerm++;

					// Vertices are paired by index jj, so vertex-by-vertex comparison is only done
					// when both polylines have the same number of vertices.
					if (pointCount1 == pointCount0)
					{
						// そして頂点数も一致
						// 3Dでの移動量が0.0ではなく、かつ閾値以内の場合は修正する
						// すべての座標が完全に一致している場合はとばす

						boolean isFirst = true;

						// isFirst makes the consecutive counter advance only once for each matched
						// reference polyline, so all of its vertex entries share one number.
						for (int jj=0; jj < pointCount0; jj++)
						{
							// Each axis is classified the same way. An exact match, or a
							// difference no larger than TOLERANCE_METER, leaves it alone. A
							// difference within the threshold flags it. A larger difference is
							// ignored. With an XY threshold of 0.01, dx = 0.00005 is ignored, dx =
							// 0.005 is flagged and dx = 0.02 is left as it is.
							boolean isToMoveX = false;
							boolean isToMoveY = false;
							boolean isToMoveZ = false;

							if (coordX0[jj] == coordX1[jj])
							{
								;
							}
							else if (Math.abs(coordX0[jj] - coordX1[jj]) <= TOLERANCE_METER)
							{
								;
							}
							else if (Math.abs(coordX0[jj] - coordX1[jj]) <= thresholdMeterXY)
							{
								// 閾値以内の距離なので移動の対象
								isToMoveX = true;
							}
							else
							{
								// 閾値を超える距離なので移動の対象外
								;
							}

							if (coordY0[jj] == coordY1[jj])
							{
								;
							}
							else if (Math.abs(coordY0[jj] - coordY1[jj]) <= TOLERANCE_METER)
							{
								;
							}
							else if (Math.abs(coordY0[jj] - coordY1[jj]) <= thresholdMeterXY)
							{
								// 閾値以内の距離なので移動の対象
								isToMoveY = true;
							}
							else
							{
								// 閾値を超える距離なので移動の対象外
								;
							}

							if (coordZ0[jj] == coordZ1[jj])
							{
								;
							}
							else if (Math.abs(coordZ0[jj] - coordZ1[jj]) <= TOLERANCE_METER)
							{
								;
							}
							else if (Math.abs(coordZ0[jj] - coordZ1[jj]) <= thresholdMeterZ)
							{
								// 閾値以内の距離なので移動の対象
								isToMoveZ = true;
							}
							else
							{
								// 閾値を超える距離なので移動の対象外
								;
							}

							// If any one axis is flagged, the whole reference vertex is used: all
							// three coordinates are copied in adjust mode, not only the flagged
							// axis.
							if (isToMoveX || isToMoveY || isToMoveZ)
							{
								// ＸＹＺいずれかを移動
								// 移動距離を表示
								double distanceXY = coordX1[jj] - coordX0[jj];
								double distanceY = coordY1[jj] - coordY0[jj];
								double distanceZ = coordZ1[jj] - coordZ0[jj];
								// This is the horizontal distance; for example, dx = 0.003 and dy
								// = 0.004 give 0.005.
								double medhodDistance = Math.sqrt(distanceXY * distanceXY + distanceY * distanceY);
								String text = "";
								// Each part of the message is added only when that distance is
								// non-zero.
								if (medhodDistance > 0.0d)
								{
									text += " 水平距離=" + Fmt.fmt(medhodDistance, 5);
								}
								if (distanceZ != 0.0d)
								{
									text += " 垂直距離=" + Fmt.fmt(distanceZ, 5);
								}
								
								// The point marks the current vertex, and the two-point line runs
								// from it to the reference vertex to show the displacement.
								Point3d point = new Point3d(coordX0[jj], coordY0[jj], coordZ0[jj]);
								Polyline3d line = new Polyline3d(2);
								line.add(coordX0[jj], coordY0[jj], coordZ0[jj]);
								line.add(coordX1[jj], coordY1[jj], coordZ1[jj]);
								
								// In check mode nothing is changed and only check entries are
								// added; otherwise the vertex is moved and an adjust entry is
								// added.
								if (hwCheckShpDiffPoly0Dialog.isProcessCheck())
								{
									if (isFirst)
									{
										consecutiveChecked++;
									}
									// The vertex number in the message is one-based (jj + 1).
									checkInfo.addInfo(consecutiveChecked, line0.getFileName() + " レコード番号=" + line0.getRecordNumber() + " 頂点番号=" + (jj+1) + text, line0, point, line);
								}
								else
								{
									if (isFirst)
									{
										// The polyline's state is saved once, before its first
										// vertex is changed, so stateEdit holds the geometry as it
										// was before any edit.
										line0.storeState(stateEdit.getPreState());
										consecutiveConfirm++;
									}
									line0.setXYZ(jj, coordX1[jj], coordY1[jj], coordZ1[jj]);
									adjustInfo.addInfo(consecutiveConfirm, line0.getFileName() + " レコード番号=" + line0.getRecordNumber() + " 頂点番号=" + (jj+1) + text, line0, point, line);
								}
								// This counts flagged vertices in either mode, which is why the
								// report line names both meanings.
								counter.countToMove++;
								isFirst = false;
							}
						}
					}
					else
					{
						// Polylines whose endpoints match but whose vertex counts differ are only
						// logged and counted; no vertex is compared or moved.
						Chk.wrt("HWCheckShpDiffPoly0Action::process03 diff coordN0=" + pointCount0 + " coordN1=" + pointCount1);
						counter.countDiffCount++;
					}
				}
			}
		}
	}
	
	/**
	 * Tallies for one file pair, filled in by process03 and printed by process02 after every
	 * polyline of the open file has been processed.
	 */
	private class DataCounter
	{
		// 両末端の座標がＸＹＺとも一致したポリラインの数
		int countSameInitTerm;
		// 両末端の座標がＸＹＺとも一致したポリラインのうち、頂点数が異なるポリラインの数
		int countDiffCount;
		// 移動の対象となった頂点の数、あるいは実際に移動した頂点の数
		int countToMove;
		
		/**
		 * コンストラクタ
		 */
		DataCounter()
		{
			countSameInitTerm = 0;
			countDiffCount = 0;
			countToMove = 0;
		}
		
		/**
		 *  カウンタの内容を出力する
		 */
		void report(String fileName0, int countPoly0, int countPoly1, LandReport report)
		{
			// Polyline counts for both files come first, then the three tallies, each prefixed
			// with the open file's name.
			report.report(Reportable.REPORT, fileName0 + " 対象のシェープファイルのポリライン数 = " + Fmt.insertComma(countPoly0));
			report.report(Reportable.REPORT, fileName0 + " 参照のシェープファイルのポリライン数 = " + Fmt.insertComma(countPoly1));
			report.report(Reportable.REPORT, fileName0 + " ポリラインの始点と終点のXYZが同じ = " + Fmt.insertComma(countSameInitTerm));
			report.report(Reportable.REPORT, fileName0 + " ポリラインの始点と終点は一致しているが、頂点数が異なる = " + Fmt.insertComma(countDiffCount));
			report.report(Reportable.REPORT, fileName0 + " 移動の対象となる頂点の数、あるいは移動した頂点の数 = " + Fmt.insertComma(countToMove));
		}
	}
}
