/*
 * Runs network checks on link polyline shapefiles and records each finding in the CheckInfo it is
 * given. processDialog shows the options dialog first, and process00 then goes through process01,
 * which loads each link data type. For each type, process02 builds a PointChecker of every
 * polyline's first and last vertex, each tagged with a DataSet, and runs whichever of the four
 * checks the dialog enables: endpoint gaps, point-order direction, flagged polylines whose ends
 * are not branches, and sequence numbers against a matching point file. Every check resets the
 * consecutiveChecked counter to zero and increments it once per finding, so numbering restarts for
 * each check. processDialog must run before process00, because process02 and the checks read the
 * dialog it creates.
 */
package jp.co.welratro.application.highway;

import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPNetworkUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetWork;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class HWCheckShpLinkNetwork0Action extends WelraTroAction
{

	private static final long serialVersionUID = 1L;
	/**
	 * Used both as the action's menu name and as the dialog title and confirmation caption.
	 */
	private static final String MENU_NAME = "リンクのネットワークル検査";
	private HWCheckShpLinkNetwork0Dialog hwCheckShpLinkNetwork0Dialog;
	/**
	 * Fixed search radius, in coordinate units, that the direction and branch checks use to treat
	 * endpoints as meeting; the gap check uses the dialog's value instead.
	 */
	private static final double SEARCH_RADIUS = 0.0001;

	/**
	 * コンストラクタ
	 *
	 * @param highwayMenu
	 */
	public HWCheckShpLinkNetwork0Action(boolean highwayMenu, AppMediator appMediator)
	{
		super(MENU_NAME, highwayMenu, appMediator);
		// hasLicense is set here, so processDialog skips its license confirmation and goes
		// straight to the dialog.
		hasLicense = true;
	}

	/**
	 * 処理を始める前にダイアログを開く
	 * return true=チェックを始める false=中止
	 */
	public boolean processDialog()
	{

		if (!hasLicense && !hasLicense)
		{
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部機能しません"))
			{
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred only on the first call; later calls
		// reinitialize the same instance, so its position and options carry over between runs.
		if (hwCheckShpLinkNetwork0Dialog == null)
		{
			hwCheckShpLinkNetwork0Dialog = new HWCheckShpLinkNetwork0Dialog(MENU_NAME, appMediator);
			hwCheckShpLinkNetwork0Dialog.initialize();
			hwCheckShpLinkNetwork0Dialog.pack();
			hwCheckShpLinkNetwork0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			hwCheckShpLinkNetwork0Dialog.initialize();
		}
		hwCheckShpLinkNetwork0Dialog.setVisible(true);

		// A cancelled dialog returns false, so the caller does not start the checks.
		if (!hwCheckShpLinkNetwork0Dialog.isOK())
		{
			return false;
		}

		return true;
	}

	/**
	 * 検査処理の初め（ループの前）
	 * 
	 * @param inputInfo
	 *            入力データの情報
	 * @param ignoreInfo
	 * @param region
	 *            領域
	 */
	public boolean process00(CheckInfo inputInfo, CheckInfo ignoreInfo, Rect3d region)
	{
		// ignoreInfo and region are not used; every enabled check runs over all loaded link data,
		// and the method always reports success.
		process01(inputInfo);
		return true;
	}

	/**
	 * リンク（SHP)のデータを検査
	 * 
	 * @param inputInfo
	 *            入力データの情報
	 */
	private void process01(CheckInfo inputInfo)
	{
		// リンクSHPのデータを処理する
		int[] dataType = HWDefine.getCsvDataTypeOfLink();
		// Data types with no loaded shapefiles (a null array) are skipped silently.
		for (int ii = 0; ii < dataType.length; ii++)
		{
			SHPData[] shpData = HWCheckShpUtil.getShpData(dataType[ii], appMediator);
			if (shpData != null)
			{
				process02(dataType[ii], shpData, inputInfo);
			}
		}
	}

	/**
	 * dataType種類のシェープファイルを処理する
	 * 
	 * @param dataType
	 * @param shpData
	 * @param inputInfo
	 */
	private void process02(int dataType, SHPData[] shpData, CheckInfo inputInfo)
	{
		// With no polylines there is nothing to check, so a warning naming the data type is
		// reported and the type is skipped.
		SHPPolyline[] shpPolyline = SHPDataUtil.getShpPolylineArray(shpData);
		if (shpPolyline == null)
		{
			String csvDataName = HWDefine.getCsvDataNameJapanese(dataType);
			landReport.report(Reportable.WARNING, csvDataName + "にポリライン" + "がありません");
			return;
		}

		// チェックポイント探索用のポイントチェッカーを取得する
		PointChecker pointChecker = createPointChecker(dataType, shpData);
		if (pointChecker == null)
		{
			return;
		}

		// ---------------------------------------------------------------------
		// メソッドを使い分ける

		if (hwCheckShpLinkNetwork0Dialog.isEndpointGap())
		{
			process10(shpPolyline, pointChecker, inputInfo);
		}

		if (hwCheckShpLinkNetwork0Dialog.isPolylineDirection())
		{
			process20(shpPolyline, pointChecker, inputInfo);
		}

		if (hwCheckShpLinkNetwork0Dialog.isRubbingFlag())
		{
			process30(shpPolyline, pointChecker, inputInfo);
		}

		if (hwCheckShpLinkNetwork0Dialog.isSequenceNumber())
		{
			process40(dataType, shpData, inputInfo);
		}

	}

	/**
	 * ポリラインの端点が隙間無くつながっているか
	 * 
	 * @param shpPolyline
	 * @param pointChecker
	 * @param inputInfo
	 */
	private void process10(SHPPolyline[] shpPolyline, PointChecker pointChecker, CheckInfo inputInfo)
	{
		// When the dialog's endpoint option is on, a network is built so that process11 examines
		// only endpoints the network reports as terminal points; with a null network every
		// endpoint is examined.
		NetWork netWork = null;
		if (hwCheckShpLinkNetwork0Dialog.isEndpointOk())
		{
			netWork = SHPNetworkUtil.createNetWork(shpPolyline);
		}

		consecutiveChecked = 0;
		for (int ii = 0; ii < shpPolyline.length; ii++)
		{
			int count = shpPolyline[ii].getCount();
			double[] coordX = shpPolyline[ii].getX();
			double[] coordY = shpPolyline[ii].getY();
			double[] coordZ = shpPolyline[ii].getZ();
			boolean flag = true;
			// Each polyline is checked at its first vertex and again at its last; the count - 1
			// index requires at least one vertex.
			process11(shpPolyline[ii], flag, coordX[0], coordY[0], coordZ[0], pointChecker, netWork, inputInfo);
			flag = false;
			process11(shpPolyline[ii], flag, coordX[count - 1], coordY[count - 1], coordZ[count - 1], pointChecker,
					netWork, inputInfo);

		}
	}

	/**
	 * ポリラインの端点が隙間無くつながっているか 一本のポリライン
	 * 
	 * @param shpPolyline
	 * @param start
	 *            始点か= true 終点か= false
	 * @param x
	 * @param y
	 * @param z
	 * @param pointChecker
	 * @param netWork
	 * @param inputInfo
	 */
	private void process11(SHPPolyline shpPolyline, boolean start, double x, double y, double z, PointChecker pointChecker, NetWork netWork,
			CheckInfo inputInfo)
	{
		// Endpoints that the network does not report as terminal points are skipped without a
		// report.
		if (netWork != null)
		{
			if (!netWork.isOnTerminalPoint(x, y, z))
			{
				return;
			}
		}

		double endpointGap = hwCheckShpLinkNetwork0Dialog.getEndpointGap();
		ArrayList ptList = new ArrayList(10);
		// Searches in XY only, within the dialog's gap distance, so Z plays no part in which
		// endpoints are found.
		int size = pointChecker.listInCircle(x, y, endpointGap, ptList);
		// The searched endpoint is itself in the checker, so an empty result is unexpected and is
		// only logged.
		if (size <= 0)
		{
			ErrorLog.println("HWCheckShpLinkNetwork0Action::process11 size=" + size);
			return;
		}
		// A single hit is the endpoint itself, meaning no other endpoint lies within the gap
		// distance.
		if (size == 1)
		{
			return;
		}

		for (int ii = 0; ii < size; ii++)
		{
			Point3s obj = (Point3s) ptList.get(ii);
			DataSet ds = (DataSet) obj.getSource();
			// Skips both ends of the same polyline, so a short polyline's own far end is never
			// reported as a gap.
			if (ds.shpPolyline == shpPolyline)
			{
				continue;
			}

			// Endpoints at the same position count as connected; only endpoints that are near but
			// not the same are reported.
			if (Geom3d.isSame(x, y, z, ds.coordX, ds.coordY, ds.coordZ))
			{
				continue;
			}

			// エラー
			// "ポリラインの端点の近くに、別のポリラインの端点がある　距離=12.5cm"
			String info = "ポリラインの端点の近くに、別のポリラインの端点がある　距離=";
			double distanceX = ds.coordX - x;
			double distanceY = ds.coordY - y;
			double distanceZ = ds.coordZ - z;
			// The reported distance is three-dimensional, e.g. offsets of 0.03, 0.04 and 0 give
			// 0.05, even though the search radius was applied in XY.
			double distance = Math.sqrt(distanceX * distanceX + distanceY * distanceY + distanceZ * distanceZ);
			info += Fmt.fmt(distance, 5);
			Point3d point3d = new Point3d(x, y, z);
			String coord = Fmt.getCoord(point3d, false);
			info += " " + coord;
			// A two-point line from this endpoint to the neighbour marks the gap; since both
			// polylines are checked, one gap can be reported from each side.
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(x, y, z);
			polyline3d.add(ds.coordX, ds.coordY, ds.coordZ);
			consecutiveChecked++;
			inputInfo.addInfo(consecutiveChecked, shpPolyline.getFileName() + " " + info, shpPolyline, point3d, polyline3d);
		}
	}

	/**
	 * ポリラインの点列の方向が一致しているか
	 * 
	 * @param shpPolyline
	 * @param pointChecker
	 * @param inputInfo
	 */
	private void process20(SHPPolyline[] shpPolyline, PointChecker pointChecker, CheckInfo inputInfo)
	{
		consecutiveChecked = 0;
		for (int ii = 0; ii < shpPolyline.length; ii++)
		{
			int count = shpPolyline[ii].getCount();
			double[] coordX = shpPolyline[ii].getX();
			double[] coordY = shpPolyline[ii].getY();
			double[] coordZ = shpPolyline[ii].getZ();
			boolean flag = true;
			process21(shpPolyline[ii], flag, coordX[0], coordY[0], coordZ[0], pointChecker, inputInfo);
			flag = false;
			process21(shpPolyline[ii], flag, coordX[count - 1], coordY[count - 1], coordZ[count - 1], pointChecker, inputInfo);

		}
	}

	/**
	 * ポリラインの点列の方向が一致しているか 一本のポリライン
	 * 
	 * @param shpPolyline
	 * @param first
	 *            始点か= true 終点か= false
	 * @param x
	 * @param y
	 * @param z
	 * @param pointChecker
	 * @param inputInfo
	 */
	private void process21(SHPPolyline shpPolyline, boolean first, double x, double y, double z, PointChecker pointChecker,
			CheckInfo inputInfo)
	{
		// 近くの始点または終点を求める
		ArrayList ptList = new ArrayList(10);
		// SEARCH_RADIUS is small and fixed, so only endpoints that effectively coincide count as
		// connected here.
		int size = pointChecker.listInCircle(x, y, SEARCH_RADIUS, ptList);
		if (size <= 0)
		{
			ErrorLog.println("HWCheckShpLinkNetwork0Action::process21 size=" + size);
			return;
		}
		// An endpoint with no other endpoint nearby is a dead end and is not a direction error.
		if (size == 1)
		{
			return;
		}

		// Becomes true as soon as one other polyline meets this endpoint with the opposite kind of
		// end. Example: A ends at P and B starts at P, so A's end sees B's start and passes; if B
		// also ended at P, both entries would be ends and A's end is reported.
		boolean status = false; // 向きが逆転していないとき=「true」
		for (int ii = 0; ii < size; ii++)
		{
			Point3s obj = (Point3s) ptList.get(ii);
			DataSet ds = (DataSet) obj.getSource();

			if (ds.shpPolyline == shpPolyline)
			{
				continue;
			}

			// Any single matching neighbour is enough; other neighbours at the same spot with the
			// wrong orientation are not reported.
			if (first)
			{
				// 始点は別のポリラインの終点とつながっていればよい
				if (!ds.isFirst)
				{
					status = true;
					break;
				}
			}
			else
			{
				// 終点は別のポリラインの始点とつながっていればよい
				if (ds.isFirst)
				{
					status = true;
					break;
				}
			}

		}

		if (status)
		{
			// 向きが逆転していない
			return;
		}

		Chk.wrt("HWCheckShpLinkNetwork0Action::process21　status = " + status);
		// 方向が異なるエラーを登録する
		process22(shpPolyline, first, x, y, z, inputInfo);
	}

	/**
	 * ポリラインの点列の方向が異なるときのエラーを登録する
	 * 
	 * @param shpPolyline
	 * @param first
	 *            始点か= true 終点か= false
	 * @param x
	 * @param y
	 * @param z
	 * @param inputInfo
	 */
	private void process22(SHPPolyline shpPolyline, boolean first, double x, double y, double z, CheckInfo inputInfo)
	{
		// エラー
		// " ポリラインの点列の方向が異なる "
		String info = " ポリラインの点列の方向が異なる " + Fmt.getCoord(new Point3d(x, y, z), false);

		// Marked only by its coordinate; unlike the gap check, no extra geometry is attached.
		Point3d point3d = new Point3d(x, y, z);
		consecutiveChecked++;
		inputInfo.addInfo(consecutiveChecked, shpPolyline.getFileName() + info, shpPolyline, point3d);
	}

	/**
	 * 両方の端点が分岐になっていないポリラインを検査する
	 * 
	 * @param shpPolyline
	 * @param pointChecker
	 * @param inputInfo
	 */
	private void process30(SHPPolyline[] shpPolyline, PointChecker pointChecker, CheckInfo inputInfo)
	{
		// With no field name set in the dialog, the check is skipped without a message.
		String fieldName = hwCheckShpLinkNetwork0Dialog.getRubbingFlagNam();
		if (fieldName == null || fieldName.length() == 0)
		{
			return;
		}

		// フィールドの有無を確認する
		if (!shpPolyline[0].getShpData().hasFieldName(fieldName))
		{
			return;
		}
		int filedValue = hwCheckShpLinkNetwork0Dialog.getRubbingFlagValu();

		consecutiveChecked = 0;
		for (int ii = 0; ii < shpPolyline.length; ii++)
		{
			// Only polylines whose integer attribute equals the dialog value are examined; all
			// others are skipped.
			int value = shpPolyline[ii].getAttributeInt(fieldName);
			if (value != filedValue)
			{
				continue;
			}

			int count = shpPolyline[ii].getCount();
			double[] coordX = shpPolyline[ii].getX();
			double[] coordY = shpPolyline[ii].getY();
			double[] coordZ = shpPolyline[ii].getZ();

			// 近くの始点または終点を求める 始点
			ArrayList ptList0 = new ArrayList(10);
			// Both searches count the polyline's own endpoint as one hit.
			int size0 = pointChecker.listInCircle(coordX[0], coordY[0], SEARCH_RADIUS, ptList0);

			// 近くの始点または終点を求める 終点
			ArrayList ptList1 = new ArrayList(10);
			int size1 = pointChecker.listInCircle(coordX[count - 1], coordY[count - 1], SEARCH_RADIUS, ptList1);

			Chk.wrt("HWCheckShpLinkNetwork0Action::process30　size0=" + size0 + " size1=" + size1);

			// A count of 3 means the endpoint plus at least two others, i.e. a branch; the
			// polyline passes if either end branches. Example: size0 = 2 (one continuation) and
			// size1 = 1 (dead end) is reported.
			if (size0 >= 3 || size1 >= 3)
			{
				continue;
			} // エラー
			// "ポリラインの両方の端点が分岐になっていない"
			// + "フィールド名「文字列」 フィールド値=xx"
			String info = " ポリラインの両方の端点が分岐になっていない　" + "フィールド名「 " + fieldName + "」　フィールド値=" + filedValue;

			// The finding is placed at the first vertex, with the whole polyline attached as its
			// shape.
			Point3d point3d = new Point3d(coordX[0], coordY[0], coordZ[0]);
			Polyline3d polyline3d = shpPolyline[ii].createPolyline3d();
			consecutiveChecked++;
			inputInfo.addInfo(consecutiveChecked, shpPolyline[ii].getFileName() + info, shpPolyline[ii], point3d, polyline3d);
		}
	}

	/**
	 * シーケンス番号
	 * 
	 * @param dataType
	 * @param shpData
	 * @param inputInfo
	 */
	private void process40(int dataType, SHPData[] shpData, CheckInfo inputInfo)
	{
		// The dialog returns the name of the attribute that holds the sequence number, not a
		// number.
		String fieldName = hwCheckShpLinkNetwork0Dialog.getSequenceNumber();
		if (fieldName == null || fieldName.length() == 0)
		{
			String msg = "ダイアログでシーケンス番号のフィールド名が指定されていません";
			landReport.report(Reportable.WARNING, msg);
			return;
		}
		{
			// The field name in use is echoed to the report, so its outcome can be matched with
			// the name.
			String msg = "「シーケンス番号」のフィールド名 = " + "「" + fieldName + "」";
			landReport.report(Reportable.REPORT, msg);
		}

		for (int ii = 0; ii < shpData.length; ii++)
		{

			// ノードファイル(ポイントファイル)を取得する
			String fileName0 = shpData[ii].getFileName();
			// The node file is found by name, by replacing the "_link.shp" part of the link file
			// name with "_point.shp".
			String fileName1 = fileName0.replace("_link.shp", "_point.shp");
			Chk.wrt("HWCheckShpLinkNetwork0Action::process40 ii=" + ii + " fileName0 " + fileName0);
			Chk.wrt("HWCheckShpLinkNetwork0Action::process40 ii=" + ii + " fileName1 " + fileName1);

			SHPData shpData0 = HWCheckShpUtil.getShpData(fileName1, appMediator);
			// A missing point file, or one without the field, only skips that link file with a
			// notice; the other files are still checked.
			if (shpData0 == null)
			{
				String msg = "「" + fileName0 + "」に対応する「" + fileName1 + "」がないので、シーケンス番号の検査ができません";
				landReport.report(Reportable.ATTENTION, msg);
				continue;
			}
			if (!shpData0.hasFieldName(fieldName))
			{
				String msg = "「" + fileName0 + "」に対応する「" + fileName1 + "」にはフィールド「" + fieldName + "」がありません";
				landReport.report(Reportable.ATTENTION, msg);
				continue;
			}

			process41(shpData[ii], shpData0, fieldName, inputInfo);
		}
	}

	/**
	 * シーケンス番号 ノードファイル(ポイントファイル)に属性があるときダイアログの入力状態によらず処理する
	 * 
	 * @param shpData0
	 *            ポリラインのデータ
	 * @param shpData1
	 *            ポイントのデータ
	 * @param fieldName
	 * @param inputInfo
	 */
	private void process41(SHPData shpData0, SHPData shpData1, String fieldName, CheckInfo inputInfo)
	{
		Chk.wrt("HWCheckShpLinkNetwork0Action::process41 start");

		// The counter is reset before each direction so both result lists are numbered from 1.
		consecutiveChecked = 0;

		// ポリライラインの頂点に同じXYZ座標のポイントがあるか検査する
		process42Polyline(shpData0, shpData1, fieldName, inputInfo);

		consecutiveChecked = 0;

		// ポイントに同じXYZ座標のポリラインの頂点があるか検査する
		process42Point(shpData0, shpData1, fieldName, inputInfo);

	}

	/**
	 * ポリラインに同じXYZ座標のノードがあるか検査する
	 * 
	 * @param shpData0
	 *            ポリラインのデータ
	 * @param shpData1
	 *            ポイントのデータ
	 * @param fieldName
	 * @param inputInfo
	 */
	private void process42Polyline(SHPData shpData0, SHPData shpData1, String fieldName, CheckInfo inputInfo)
	{

		// 点検索用のチェッカー（ポイントファイル）
		PointChecker pointChecker = SHPDataUtil.createPointCheckerPoint(shpData1);
		if (pointChecker == null)
		{
			ErrorLog.println("HWCheckShpLinkNetwork0Action::process42Polyline pointChecker is null");
			return;
		}
		SHPPolyline[] shpPolyline = shpData0.getPolylineArray();
		if (shpPolyline == null)
		{
			ErrorLog.println("HWCheckShpLinkNetwork0Action::process42Polyline shpPolyline is null");
			return;
		}

		// リンク（ポリライン）の頂点
		int totalZeroMatch = 0;
		for (int ii = 0; ii < shpPolyline.length; ii++)
		{
			int count = shpPolyline[ii].getCount();
			double[] coordX = shpPolyline[ii].getX();
			double[] coordY = shpPolyline[ii].getY();
			double[] coordZ = shpPolyline[ii].getZ();
			for (int jj = 0; jj < count; jj++)
			{
				// pickSourceArray returns the sources at this XYZ position, or null when none is
				// found, which is reported separately as a missing point.
				Object[] shpPointArray = pointChecker.pickSourceArray(coordX[jj], coordY[jj], coordZ[jj]);
				if (shpPointArray != null)
				{
					// ノード（ポイント）のシーケンス番号が頂点の番号と一致しているか
					boolean match = false;
					for (int kk = 0; kk < shpPointArray.length; kk++)
					{
						SHPPoint shpPoint = (SHPPoint) shpPointArray[kk];
						int index = shpPoint.getAttributeInt(fieldName);
						// The sequence number must equal the zero-based vertex index. Example: the
						// third vertex (jj = 2) needs a point at the same position whose field
						// value is 2, while the message shows it as vertex 3.
						if (index == jj)
						{
							match = true;
							break;
						}
					}

					if (!match)
					{
						Chk.wrt("HWCheckShpLinkNetwork0Action::process42Polyline ii=" + ii + " jj=" + jj + " match = " + match);
						Point3d point3d = new Point3d(coordX[jj], coordY[jj], coordZ[jj]);
						consecutiveChecked++;
						String errMsg = shpData0.getFileName() + "　" + (ii + 1) + "番目のポリラインの" + (jj + 1)
								+ "番目の頂点と同じXYZ座標でシーケンス番号が一致しているのポイントが" + shpData1.getFileName() + "にありません";
						inputInfo.addInfo(consecutiveChecked, errMsg, shpPolyline[ii], point3d);
						// totalZeroMatch counts both kinds of failure, a wrong number and no point
						// at all, for the summary below.
						totalZeroMatch++;
					}
				}
				else
				{
					Chk.wrt("HWCheckShpLinkNetwork0Action::process42Polyline ii=" + ii + " jj=" + jj + " no same point");
					Point3d point3d = new Point3d(coordX[jj], coordY[jj], coordZ[jj]);
					consecutiveChecked++;
					String errMsg = shpData0.getFileName() + "　" + (ii + 1) + "番目のポリラインの" + (jj + 1)
							+ "番目の頂点と同じXYZ座標のポイントが" + shpData1.getFileName() + "にありません";
					inputInfo.addInfo(consecutiveChecked, errMsg, shpPolyline[ii], point3d);
					totalZeroMatch++;

				}

			}
		}

		String msg = "";
		if (totalZeroMatch == 0)
		{
			msg = shpData0.getFileName() + "のポリラインの各頂点について、" + shpData1.getFileName() + "のシーケンス番号と一致しています";
		}
		else
		{
			msg = shpData0.getFileName() + "のポリラインの各頂点について、" + shpData1.getFileName() + "に該当するシーケンス番号がない頂点数 = "
					+ totalZeroMatch;
		}
		// The summary is reported at GOODNEWS level whether or not mismatches were found; each
		// mismatch itself is recorded in inputInfo.
		landReport.report(Reportable.GOODNEWS, msg);
	}

	/**
	 * ポイントに対して同じ座標の頂点を持つポリライン要素の有無を検査
	 * 
	 * @param shpData0
	 *            ポリライン
	 * @param shpData1
	 *            ポイント
	 * @param fieldName
	 * @param inputInfo
	 */
	private void process42Point(SHPData shpData0, SHPData shpData1, String fieldName, CheckInfo inputInfo)
	{
		// 点検索用のチェッカー（ポリラインファイル）
		PointChecker pointChecker = SHPDataUtil.createPointCheckerPoly(shpData0);
		if (pointChecker == null)
		{
			ErrorLog.println("HWCheckShpLinkNetwork0Action::process42Polyline pointChecker is null");
			return;
		}
		SHPPoint[] shpPoint = shpData1.getPointArray();
		if (shpPoint == null)
		{
			ErrorLog.println("HWCheckShpLinkNetwork0Action::process42Point shpPoint is null");
			return;
		}

		// ポイントのシーケンス番号
		int totalZeroMatch = 0;
		// One temporary point is reused for every vertex lookup instead of allocating one per
		// point.
		Point3d point3dTmp = new Point3d();
		for (int ii = 0; ii < shpPoint.length; ii++)
		{
			double coordX = shpPoint[ii].getCoordX();
			double coordY = shpPoint[ii].getCoordY();
			double coordZ = shpPoint[ii].getCoordZ();
			Object[] shpPolylineArray = pointChecker.pickSourceArray(coordX, coordY, coordZ);
			if (shpPolylineArray != null)
			{
				// シーケンス番号と「同じ座標」のポリラインの頂点が一致しているか
				int sequenceNumber = shpPoint[ii].getAttributeInt(fieldName);
				boolean match = false;
				for (int jj = 0; jj < shpPolylineArray.length; jj++)
				{
					SHPPolyline shpPolyline = (SHPPolyline) shpPolylineArray[jj];
					// Sequence numbers at or beyond a polyline's vertex count cannot match that
					// polyline and are skipped before reading the vertex.
					if (sequenceNumber < shpPolyline.getCount())
					{
						shpPolyline.getPoint(sequenceNumber, point3dTmp);
						// Passes only when the vertex at the point's sequence number is the
						// point's own location, e.g. a point numbered 0 must sit on the first
						// vertex of one of the polylines found there.
						if (Geom3d.isSame(point3dTmp.x, point3dTmp.y, point3dTmp.z, coordX, coordY, coordZ))
						{
							match = true;
							break;
						}
					}
				}

				if (!match)
				{
					Chk.wrt("HWCheckShpLinkNetwork0Action::process42Point ii=" + ii + " match = " + match);
					Point3d point3d = new Point3d(coordX, coordY, coordZ);
					consecutiveChecked++;
					String errMsg = shpData1.getFileName() + "　" + (ii + 1) + "番目のポイントと同じXYZ座標かつシーケンス番号=" + sequenceNumber
							+ "の頂点を持つポリラインが" + shpData0.getFileName() + "にありません";
					inputInfo.addInfo(consecutiveChecked, errMsg, shpPoint[ii], point3d);
					totalZeroMatch++;
				}
			}
			else
			{
				Chk.wrt("HWCheckShpLinkNetwork0Action::process42Point ii=" + ii + " no same point");

				Point3d point3d = new Point3d(coordX, coordY, coordZ);
				consecutiveChecked++;
				String errMsg = shpData1.getFileName() + "　" + (ii + 1) + "番目のポイントと同じXYZ座標の頂点を持つポリラインが" + shpData0.getFileName()
						+ "にありません";
				inputInfo.addInfo(consecutiveChecked, errMsg, shpPoint[ii], point3d);
				totalZeroMatch++;
			}
		}

		String msg = "";
		if (totalZeroMatch == 0)
		{
			msg = shpData1.getFileName() + "の座標とシーケンス番号について、" + shpData0.getFileName() + "に該当するポリラインがあります";
		}
		else
		{
			msg = shpData1.getFileName() + "の座標とシーケンス番号について、" + shpData0.getFileName() + "に該当するポリラインがないポイント数 = "
					+ totalZeroMatch;
		}
		// The summary counts points that have no polyline at their position or no vertex matching
		// their number.
		landReport.report(Reportable.GOODNEWS, msg);
	}

	/**
	 * チェックポイント探索用の点のチェッカーの取得（入力データ）
	 * 
	 * 
	 * @param dataType
	 *            データの種類
	 * @param shpData
	 *            データ
	 * @return チェック用の点のチェッカー 取得できなかったとき=null
	 */
	private PointChecker createPointChecker(int dataType, SHPData[] shpData)
	{

		// Fetches the polylines again so the checker can be built on its own; an empty result
		// gives a warning and null, which process02 treats as a skip.
		SHPPolyline[] shpPolyline = SHPDataUtil.getShpPolylineArray(shpData);
		if (shpPolyline == null)
		{
			String csvDataName = HWDefine.getCsvDataNameJapanese(dataType);
			landReport.report(Reportable.WARNING, csvDataName + "にポリライン" + "がありません");
			return null;
		}
		// 範囲を求める
		Rect3d rect3d = SHPDataUtil.getBoundingBox(shpData);
		// The 3D bounding box of the data is reduced to XY, matching the two-dimensional searches
		// made against the checker.
		Rect2d rect2d = new Rect2d((rect3d.minX), (rect3d.minY), (rect3d.maxX), (rect3d.maxY));

		// 探索用のポイントチェッカーを取得する
		PointChecker pointChecker = new PointChecker(rect2d, shpPolyline.length * 2);

		for (int kk = 0; kk < shpPolyline.length; kk++)
		{
			int count = shpPolyline[kk].getCount();
			double[] coordX = shpPolyline[kk].getX();
			double[] coordY = shpPolyline[kk].getY();
			double[] coordZ = shpPolyline[kk].getZ();

			// 最初の点を追加する
			DataSet dataSet = new DataSet(shpPolyline[kk], true, coordX[0], coordY[0], coordZ[0]);
			// Each entry's source is a DataSet, which the checks read back through
			// Point3s.getSource to learn which polyline and which end was found.
			pointChecker.addPoint(coordX[0], coordY[0], coordZ[0], dataSet, true);

			// 最後の点を追加する
			dataSet = new DataSet(shpPolyline[kk], false, coordX[count - 1], coordY[count - 1], coordZ[count - 1]);
			// For a single-vertex polyline both entries sit at the same point, one marked as start
			// and one as end.
			pointChecker.addPoint(coordX[count - 1], coordY[count - 1], coordZ[count - 1], dataSet, true);
		}

		return pointChecker;
	}

	/**
	 * 点の検索用のデータ
	 */
	private class DataSet
	{
		SHPPolyline shpPolyline; // ポリラインのデータ（属性をもつ）
		boolean isFirst; // 始点か= true 終点か= false
		/**
		 * The endpoint's coordinates are copied here so the checks can measure distances and
		 * compare positions without indexing the polyline's arrays again.
		 */
		double coordX;
		double coordY;
		double coordZ;

		DataSet(SHPPolyline shpPolyline, boolean isFirst, double x, double y, double z)
		{
			this.shpPolyline = shpPolyline;
			this.isFirst = isFirst;
			this.coordX = x;
			this.coordY = y;
			this.coordZ = z;
		}
	}

}
