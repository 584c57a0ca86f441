/*
 * Reads a SIM survey field data file line by line, choosing what to do from the three-character
 * record code at the start of each line. The outer loop in read(BufferedReader, ...) hands control
 * to a section reader for A00 points, D00 polygons, F00 routes, H00 vertical sections and I00
 * cross sections. Each section reader consumes lines up to its own 99 terminator and adds the
 * object it built to SIMData. Polygons and routes look points up by number, so their B01 lines
 * only find points already read from an A00 section. All readers share lineNumber, byteCount and
 * the workPolyline3d buffer; getProgress reports from byteCount, and stopTask sets a flag that the
 * readers check.
 */
package ixdefen.file.sim;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Measurable;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 日本測量協会現場データファイルSIMの読み込み
 */
public class SIMReader implements Measurable
{
	/**
	 * Elevation given to an A01 point whose height field is missing or has an empty number part.
	 */
	private final static double elevation2D = -999.0;
	/**
	 * One degree in radians; addArcPoint divides the swept angle by it to get about one segment
	 * per degree.
	 */
	private final static double ARC_RADIAN = Math.PI / 180.0;
	/**
	 * Counts every line read by any of the readers; it is used in messages and stored with each
	 * record.
	 */
	private int lineNumber = 0;
	/**
	 * Estimated bytes consumed: each line's character count plus 2 for a CR LF terminator,
	 * compared with fileSize in getProgress.
	 */
	private long byteCount = 0L;
	private long fileSize = 0L;
	private boolean isCanceled = false;
	/**
	 * Set only after parsing and the 3D step finish, so getProgress can return 100.
	 */
	private boolean isReadDone = false;

	public int getLineCount() { return lineNumber; }

	// 作業用領域
	private Point3d workPointFirst = new Point3d();
	private Point3d workPointLast = new Point3d();
	private Polyline3d workPolyline3d = new Polyline3d(1000); // D ,F ,H ,I

	/**
	 * Reports the open, records the file size for progress, starts a Monitor when a component is
	 * given, parses, then runs the 3D step and resets the bounding box when that step returns
	 * true. Returns the parse result.
	 */
	public boolean read(String fileName, SIMData data, Reportable repo,
			Component component) throws FileNotFoundException
	{
		repo.reportOpen(
				new File(fileName),
				null);

		File file = new File(fileName);
		fileSize = file.length();

		if (component != null)
		{
			// The Monitor is started before parsing so it can poll progress while the lines are
			// read.
			new Monitor(this, file.getName()).spawn(component);
		}

		boolean f = read(new FileReader(fileName), data, repo);
		if (SIMReadUtil.processTo3D(data))
		{
			data.resetBoundingBox();
		}
		// Set after processTo3D so progress reaches 100 only once that step is done.
		isReadDone = true;
		file = null;
		return f;
	}

	/**
	 * An IOException reaching this catch comes from close(), since the parsing method catches its
	 * own; the result is then false.
	 */
	private boolean read(Reader reader, SIMData data, Reportable repo)
		throws FileNotFoundException
	{
		try
		{
			BufferedReader input = new BufferedReader(reader);
			boolean f = read(input, data, repo);
			input.close();
			return f;
		}
		catch (java.io.IOException e) {}
		return false;
	}

	/**
	 * Lines whose code matches no branch are skipped. Returns false only when setCoordMode fails
	 * or a section reader returns false on cancel; an IOException or NumberFormatException is
	 * printed and true is still returned, keeping whatever was added so far.
	 */
	public boolean read(java.io.BufferedReader input, SIMData data,
		Reportable repo)
	{
		try
		{
			String sCurrent;
			for (;;)
			{
				sCurrent = input.readLine();
				if (sCurrent == null)
				{
					break;
				}
				lineNumber++;
				byteCount += (sCurrent.length() + 2);
				if (sCurrent.regionMatches(0,"G00",0,3))
				{
					// 現場ヘッダ
					ArrayList<String> list = StringUtil.parseComma(sCurrent);
					// Field 1 holds the version number; field 2, when present, holds the site
					// name.
					repo.report(Reportable.REPORT, "バージョン番号：" + list.get(1));
					if (list.size() > 2)
					{
						String siteName = list.get(2);
						if (siteName != null)
							repo.report(Reportable.REPORT,
								"現場名称：" + siteName);
					}
					continue;
				}
				if (sCurrent.regionMatches(0,"A00",0,3))
				{
					// 点データ
					if (false == SIMSingleton.setCoordMode(
						1, repo))
					{
						return false;
					}
					if (readPoints(input, data, repo) == false)
					{
						return false;
					}
					continue;
				}
				if (sCurrent.regionMatches(0, "D00", 0, 3))
				{
					// ポリゴンデータ
					if (readField(input, sCurrent, data, lineNumber, repo)
						== false)
					{
						return false;
					}
					continue;
				}
				if (sCurrent.regionMatches(0, "F00", 0, 3))
				{
					// 路線データ
					if (readRoute(input, sCurrent, data, lineNumber,
							true, repo)
						== false)
					{
						return false;
					}
					continue;
				}
				if (sCurrent.regionMatches(0, "H00", 0, 3))
				{
					// 縦断線形観測データ
					if (readVerticalSection(input, sCurrent, data, lineNumber,
						repo) == false)
					{
						return false;
					}
					continue;
				}
				if (sCurrent.regionMatches(0, "I00", 0, 3))
				{
					// 横断観測データ
					if (readCrossSection(input, sCurrent, data, lineNumber,
						repo) == false)
					{
						return false;
					}
					continue;
				}
				// J00 縦断観測データ
				if (sCurrent.regionMatches(0, "J00", 0, 3))
				{
					repo.report(Reportable.WARNING,
						"縦断観測データ(J00)は未サポートです");
					continue;
				}
			}
		}
		catch (java.io.IOException e)
		{
			e.printStackTrace();
		}
		catch (java.lang.NumberFormatException e)
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Reads A01 records until A99 or end of input, skipping lines with other codes. Returns false
	 * only on cancel; parse errors are printed and rethrown to the caller.
	 */
	private boolean readPoints(BufferedReader input, SIMData data,
		Reportable repo) throws java.io.IOException, NumberFormatException
	{
		try
		{
			String sCurrent;
			for (;;)
			{
				sCurrent = input.readLine();
				if (sCurrent == null)
				{
					break;
				}
				lineNumber++;
				byteCount += (sCurrent.length() + 2);
				if (sCurrent.regionMatches(0,"A01",0,3))
				{
					// 点基本データ
					ArrayList<String> list = StringUtil.parseComma(sCurrent);
					String sPointNumber = null;
					String sPointName = null;
					String s1 = null;
					String s2 = null;
					String s3 = null;
					// Fields are 1 point number, 2 name, 3 X, 4 Y, 5 elevation; fields past the
					// end of the line stay null.
					int nCount = list.size();
					if (nCount > 1)
					{
						sPointNumber = list.get(1);
					}
					if (nCount > 2)
					{
						sPointName = list.get(2);
					}
					if (nCount > 3)
					{
						s1 = list.get(3);
					}
					if (nCount > 4)
					{
						s2 = list.get(4);
					}
					if (nCount > 5)
					{
						s3 = list.get(5);
					}
					// A record without a point number is skipped with a warning, and one missing X
					// or Y is skipped with a report.
					if (sPointNumber == null)
					{
						repo.report(Reportable.WARNING, lineNumber
							+ "行の点番号が省略されています");
						continue;
					}
					// X座標とY座標が省略された場合は点が存在しない
					if (s1 == null && s2 == null)
					{
						repo.report(Reportable.REPORT, lineNumber
							+ "行の点番号=[" + sPointNumber
							+ "]のＸＹ座標が省略されています");
						continue;
					}
					else if (s1 == null)
					{
						repo.report(Reportable.REPORT, lineNumber
							+ "行の点番号=[" + sPointNumber
							+ "]のＸ座標が省略されています");
						continue;
					}
					else if (s2 == null)
					{
						repo.report(Reportable.REPORT, lineNumber
							+ "行の点番号=[" + sPointNumber
							+ "]のＹ座標が省略されています");
						continue;
					}
					// 点名称の後にスペースが入っているので削除
					sPointName = StringUtil.removeLastSpace(sPointName);
					// s1 X  s2 Y  s3 Hをエラーチェックする
					// "(56435.416"のような頭のカッコの処理
					String sCoordX = StringUtil.getNumberPart(s1);
					String sCoordY = StringUtil.getNumberPart(s2);
					String sElevation = StringUtil.getNumberPart(s3);
					int pointNumber = StringUtil.parseInt(sPointNumber);
					double xTemp = StringUtil.parseDouble(sCoordX); // x->y
					double yTemp = StringUtil.parseDouble(sCoordY); // y->x
					double elevation = 0;
					if (sElevation == null || sElevation.length() <= 0)
					{
						elevation = elevation2D;
					}
					else
					{
						elevation = StringUtil.parseDouble(sElevation);
					}
					// The Y value is passed before the X value, both as text and as numbers, which
					// is the swap the x->y notes mark.
					data.addPoint(
						new SIMPoint(
							pointNumber,
							sPointName,
							sCoordY,
							sCoordX,
							sElevation,
							yTemp,
							xTemp,
							elevation,
							data,
							lineNumber));
					// Cancellation is checked after each add, so the point just read is kept.
					if (isCanceled)
					{
						repo.report(Reportable.WARNING, "キャンセルされました");
						return false;
					}
					continue;
				}
				if (sCurrent.regionMatches(0,"A99",0,3))
				{
					return true;
				}
			}
			return true;
		}
		catch (java.io.IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (java.lang.NumberFormatException e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	// ポリゴンデータ
	private boolean readField(BufferedReader input, String point, SIMData data,
		int startLineNumber, Reportable repo) throws java.io.IOException,
		NumberFormatException
	{
		// D00 header fields are 1 drawing number, 2 name and 3 closed flag, where 1 means closed.
		workPolyline3d.clear();

		// 作業用変数
		String sCurrent;
		SIMPoint pointBegin = null;
		SIMPoint pointCurrent = null;
		double dRadius = 0;
		SIMPoint pointFirst = null;
		// Set by a C01 with a nonzero radius; the arc then runs from the last B01 point to the
		// next one found.
		boolean isPending = false;

		try
		{
			ArrayList<String> list = StringUtil.parseComma(point);
			int nDrawingNumber = StringUtil.parseInt(list.get(1));
			String sDrawingName = StringUtil.removeLastSpace(list.get(2));
			int nClosed = StringUtil.parseInt(list.get(3));

			ArrayList<Integer> listIndex = new ArrayList(10000);
			for (;;)
			{
				sCurrent = input.readLine();
				if (sCurrent == null)
				{
					break;
				}
				lineNumber++;
				byteCount += (sCurrent.length() + 2);

				// 2D図形データ
				if (sCurrent.regionMatches(0, "B01", 0, 3))
				{
					// ポリゴンデータ
					list = StringUtil.parseComma(sCurrent);

					// データ取り出し
					int pointNumber = StringUtil.parseInt(list.get(1));
					// The number is recorded even when no point matches, so indexArray can list
					// numbers that add no vertex.
					listIndex.add(new Integer(pointNumber));

					pointCurrent = data.getPoint(pointNumber);
					if (pointCurrent == null)
					{
						ErrorLog.println(
							"SIMReader::readField null currPoint");
						continue;
					}

					if (pointFirst == null)
					{
						pointFirst = pointCurrent;
					}

					data.setPointRefered(pointNumber);

					// 処理
					if (isPending & pointBegin != null)
					{
						// Arc points go in before the current point, giving the order previous
						// point, arc interior, current point.
						addArcPoint(pointBegin, pointCurrent, dRadius,
							workPolyline3d);
						isPending = false;
					}
					workPolyline3d.add(pointCurrent.getCoordX(),
						pointCurrent.getCoordY(),
						pointCurrent.getCoordZ());
					pointBegin = pointCurrent;
					continue;
				}

				// 2D図形属性データ C01 形状:円弧
				if (sCurrent.regionMatches(0, "C01", 0, 3))
				{
					list = StringUtil.parseComma(sCurrent);
					dRadius = StringUtil.parseDouble(list.get(2));
					if (dRadius != 0)
					{
						isPending = true;
					}
					continue;
				}

				// 終了
				if (sCurrent.regionMatches(0, "D99", 0, 3))
				{
					// A section with no B01 lines returns without adding a field.
					int nCount = listIndex.size();
					if (nCount == 0)
					{
						return true;
					}
					int[] indexArray = new int[nCount];
					for (int i = 0; i < nCount; i++)
					{
						indexArray[i] = listIndex.get(i).intValue();
					}
					// A closed figure ends back at its first point, through an arc if a C01 is
					// pending and the figure has more than one point.
					if (nClosed == 1) // 閉合の場合
					{
						if (isPending & pointFirst != pointBegin
							&& pointFirst != null)
						{
							addArcPoint(pointBegin, pointFirst, dRadius,
								workPolyline3d);
						}
						workPolyline3d.add(pointFirst.getCoordX(),
							pointFirst.getCoordY(),
							pointFirst.getCoordZ());
					}
					Polyline3d polyline3d
					 	= (Polyline3d) workPolyline3d.clone();
					data.addField(
						new SIMField(nDrawingNumber,
							sDrawingName,
							nClosed == 1,
							indexArray,
							polyline3d,
							data,
							startLineNumber));
					if (isCanceled)
					{
						repo.report(Reportable.WARNING, "キャンセルされました");
						return false;
					}
					return true;
				}
			}
			return true;
		}
		catch (java.io.IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (java.lang.NumberFormatException e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Finds the circle centre from the chord midpoint and radius, then appends only the interior
	 * arc points; the caller adds both end points. The sign of dRadius picks the side of the
	 * centre and the sweep direction, and z is interpolated linearly between the two points.
	 */
	private void addArcPoint(SIMPoint pointBegin, SIMPoint pointEnd,
		double dRadius, Polyline3d workPolyline3d)
	{
		if (dRadius == 0.0)
		{
			ErrorLog.println("SIMReader::addArcPoint null zero radius");
			return;
		}
		boolean isPlus = false;
		double x1 = pointBegin.getCoordX();
		double y1 = pointBegin.getCoordY();
		double x2 = pointEnd.getCoordX();
		double y2 = pointEnd.getCoordY();
		double dx = x2 - x1;
		double dy = y2 - y1;
		double chord = Math.sqrt(dx*dx + dy*dy);
		if (chord == 0.0)
		{
			ErrorLog.println("SIMReader::addArcPoint two point is same coord");
			return;
		}
		// Half the chord; the centre lies at distance h = sqrt(r*r - len*len) from the chord
		// midpoint, measured across the chord.
		double len = chord / 2.0;
		double xc = (x1 + x2) / 2.0;
		double yc = (y1 + y2) / 2.0;
		double r = dRadius;
		double h2 = r * r - len * len;
		// h2 near zero means the chord is a diameter, so the midpoint is the centre; for example r
		// 1 and chord 2 give len 1 and h2 0.
		if (Geom2d.isSame(h2, 0.0))
		{
			// 2点を結ぶ直線上
		}
		else
		{
			// For example r -5 and chord 6 give len 3, h2 16 and h 4, with the centre 4 from the
			// midpoint on the side isPlus false selects.
			if (h2 > 0.0)
			{
				double h = Math.sqrt(h2);
				if (r < 0.0)
				{
					isPlus = false;
				}
				else
				{
					isPlus = true;
				}
				// Offsets the half-chord from the first point to the midpoint by h; the start of
				// the offset segment, read at once from Geom2d's static fields, is the centre.
				if (Geom2d.getParallelSegment(x1, y1, xc, yc, isPlus, h)
					== false)
				{
					ErrorLog.println(
						"SIMReader::addArcPoint cannot get center");
					return;
				}
				xc = Geom2d.parallelX1;
				yc = Geom2d.parallelY1;
			}
			else
			{
				// A radius shorter than half the chord fits no circle, so no arc points are added
				// and the segment stays straight.
				ErrorLog.println("SIMReader::addArcPoint radius is small");
				return;
			}
		}
		double startAngle = Geom2d.getAngle(x1 - xc, y1 - yc);
		double angle = 0.0;
		// A positive radius sweeps with increasing angle, adding 2*PI to the end angle when it is
		// below the start; a negative radius sweeps with decreasing angle.
		if (r > 0.0)
		{
			double endAngle = Geom2d.getAngle(x2 - xc, y2 - yc);
			if (endAngle < startAngle)
			{
				endAngle = endAngle + 2*Math.PI;
			}
			angle = endAngle - startAngle;
		}
		else
		{
			if (startAngle < Geom2d.getAngle(x2 - xc, y2 - yc))
			{
				startAngle = startAngle + 2*Math.PI;
			}
			angle = startAngle - Geom2d.getAngle(x2 - xc, y2 - yc);
		}
		// For example a sweep of 0.5 rad is about 28.6 degrees, giving 28 segments and 27 interior
		// points; at least 2 segments are used.
		int nCount = (int)(angle / ARC_RADIAN);
		if (nCount < 2)
		{
			nCount = 2;
		}
		double angleInc = angle / nCount;
		double z1 = pointBegin.getCoordZ();
		double z2 = pointEnd.getCoordZ();
		double dz = (z2 - z1) / (double) nCount;
		if (r > 0.0)
		{
			// i runs from 1 to nCount - 1, leaving out the two end points that the caller adds.
			for (int i=1; i<nCount; i++)
			{
				workPolyline3d.add(
					xc + r * Math.cos(startAngle + angleInc * i),
					yc + r * Math.sin(startAngle + angleInc * i),
					z1 + dz * i);
			}
		}
		else
		{
			for (int i=1; i<nCount; i++)
			{
				// With r negative, -r is positive, so the points still lie at distance |r| from
				// the centre while the angle decreases.
				workPolyline3d.add(
					xc - r * Math.cos(startAngle - angleInc * i),
					yc - r * Math.sin(startAngle - angleInc * i),
						z1 + dz * i);
			}
		}
	}

	@Override
	public int getProgress()
	{
		// Capped at 99 until the read is done, since the CR LF estimate can pass the real size;
		// for example 500 of 1000 bytes gives 50.
		if (isReadDone)
		{
			return 100;
		}
		if (fileSize == 0)
		{
			ErrorLog.println("SIMReader::getProgress 0 fileSize");
			return 100;
		}
		long work = byteCount * 100L / fileSize;
		if (work >= 100L)
		{
			work = 99L;
		}
		return (int) work;
	}

	@Override
	public String getActivity()
	{
		if (fileSize == 0)
		{
			ErrorLog.println("SIMReader::getActivity 0 fileSize");
			return null;
		}
		// Unlike getProgress this value is not capped and can pass 100.
		return String.valueOf(byteCount * 100 / fileSize) + "%";
	}

	@Override
	public void stopTask()
	{
		// Only sets the flag; each reader stops at its next check and reports the cancel.
		isCanceled = true;
	}

	private boolean readRoute(BufferedReader input, String point, SIMData data,
		int startLineNumber, boolean isAccountStag, Reportable repo)
		throws java.io.IOException, NumberFormatException
	{
		// F00 header fields are 1 route number, 2 group number, 3 name and 4 kind. B01 and C01
		// build the polyline as in readField, but a route is never closed.
		workPolyline3d.clear();

		// 作業用変数
		String sCurrent;
		SIMPoint pointPending = null;
		SIMPoint pointCurrent = null;
		SIMPoint pointFirst = null;
		String sStart1 = null;
		String sStart2 = null;
		String sStart3 = null;
		double dRadius = 0;
		boolean isPending = false;

		try
		{
			ArrayList<String> list = StringUtil.parseComma(point);
			int nRouteNumber = StringUtil.parseInt(list.get(1));
			int nGroupNumber = StringUtil.parseInt(list.get(2));
			String sRouteName = StringUtil.removeLastSpace(list.get(3));
			int nKind = StringUtil.parseInt(list.get(4));

			ArrayList<Integer> listIndex = new ArrayList<Integer>(10000);
			for (;;)
			{
				sCurrent = input.readLine();
				if (sCurrent == null)
				{
					break;
				}

				lineNumber++;
				byteCount += (sCurrent.length() + 2);

				if (sCurrent.regionMatches(0, "B01", 0, 3))
				{
					// ポリゴンデータ
					list = StringUtil.parseComma(sCurrent);

					// データ取り出し
					int pointNumber = StringUtil.parseInt(list.get(1));
					listIndex.add(new Integer(pointNumber));

					pointCurrent = data.getPoint(pointNumber);
					if (pointCurrent == null)
					{
						ErrorLog.println("SIMReader::readRoute null currPoint");
						continue;
					}

					if (pointFirst == null)
					{
						pointFirst = pointCurrent;
					}

					data.setPointRefered(pointNumber);

					// 処理
					if (isAccountStag && isPending && pointPending != null)
					{
						addArcPoint(pointPending, pointCurrent, dRadius,
							workPolyline3d);
						isPending = false;
					}
					workPolyline3d.add(pointCurrent.getCoordX(),
						pointCurrent.getCoordY(),
						pointCurrent.getCoordZ());
					pointPending = pointCurrent;
					continue;
				}

				// 2D図形付加データ
				if (sCurrent.regionMatches(0, "B03", 0, 3))
				{
					Chk.wrt("SIMReader::readRoute skip B03 ["
							+ sCurrent + "]");
					continue;
				}

				// 路線作成条件
				if (sCurrent.regionMatches(0, "F03", 0, 3))
				{
					// A later F03 replaces the start distance fields and leaves a note in the
					// check log.
					if (sStart1 != null)
					{
						Chk.wrt(
							"SIMReader::readRoute already start distance set");
					}
					// 始点距離
					list = StringUtil.parseComma(sCurrent);
					int nCount = list.size();
					sStart1 = StringUtil.removeFirstSpace(list.get(1));
					if (nCount > 2)
					{
						sStart2 = StringUtil.removeFirstSpace(list.get(2));
					}
					if (nCount > 3)
					{
						sStart3 = StringUtil.removeFirstSpace(list.get(3));
					}
					continue;
				}

				// 路線データ終了
				if (sCurrent.regionMatches(0, "F99", 0, 3))
				{
					int nCount = listIndex.size();
					if (nCount == 0)
					{
						return true;
					}
					int[] indexArray = new int[nCount];
					for (int i = 0; i < nCount; i++)
					{
						indexArray[i] = listIndex.get(i).intValue();
					}
					Polyline3d polyline3d
						= (Polyline3d) workPolyline3d.clone();
					data.addRoute(
						new SIMRoute(nRouteNumber,
							nGroupNumber,
							sRouteName,
							nKind,
							sStart1,
							sStart2,
							sStart3,
							indexArray,
							polyline3d,
							data,
							startLineNumber));
					if (isCanceled)
					{
						repo.report(Reportable.WARNING, "キャンセルされました");
						return false;
					}
					return true;
				}

				if (sCurrent.regionMatches(0, "C00", 0, 3))
				{
					Chk.wrt("SIMReader::readRoute skip C00 lineNumber="
						+ lineNumber);
					continue;
				}

				// 形状円弧(C01)
				if (sCurrent.regionMatches(0, "C01", 0, 3))
				{
					list = StringUtil.parseComma(sCurrent);
					dRadius = StringUtil.parseDouble(list.get(2));
					if (dRadius != 0)
					{
						isPending = true;
					}
					continue;
				}
				// A clothoid is only reported, so the next B01 joins the points with a straight
				// segment.
				if (sCurrent.regionMatches(0, "C02", 0, 3))
				{
					// 形状-クロソイド(C02)
					repo.report(Reportable.WARNING,
						"クロソイドデータC02は未サポートです"
						+ " 路線番号=" + nRouteNumber
						+ " グループ番号=" + nGroupNumber
						+ " 路線種別=" + nKind);
					Chk.wrt("SIMReader::readRoute skip C02 clothoid");
					continue;
				}
				if (sCurrent.regionMatches(0, "C04", 0, 3))
				{
					// 形状-点番
					String[] list2 = StringUtil.parseCommaToString(sCurrent);
					if (list2 == null || list2.length < 3)
					{
						continue;
					}
					Chk.wrt("SIMReader::readRoute skip C04 点番号=["
						+ list2[1] + "] 点名称=[" + list2[2] + "]");
					continue;
				}
				if (sCurrent.regionMatches(0, "C99", 0, 3))
				{
					Chk.wrt("SIMReader::readRoute skip C99 lineNumber="
						+ lineNumber);
					continue;
				}

				// Any other code is reported as a warning and skipped without ending the route.
				repo.report(Reportable.WARNING, "データ"
					+ sCurrent.substring(0, 3)
					+ "は未サポートです"
					+ " 路線番号=" + nRouteNumber
					+ " グループ番号=" + nGroupNumber
					+ " 路線種別=" + nKind);
				Chk.wrt("SIMReader::readRoute skip route number=["
						+ nRouteNumber + "] [" + sCurrent + "]");
			}
			return true;
		}
		catch (java.io.IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (java.lang.NumberFormatException e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	// 縦断線形
	private boolean readVerticalSection(BufferedReader input, String point,
		SIMData data, int startLineNumber, Reportable repo)
		throws java.io.IOException, NumberFormatException
	{
		// H00 header fields are 1 name and 2 code. Each H01 gives x and y from fields 2 and 3; the
		// 3D copy puts x in Y and y in Z with X at 0. Reaching end of input before H99 adds
		// nothing.
		Polyline2d polyline2d = new Polyline2d(1000);
		workPolyline3d.clear();
		ArrayList<String> listName = new ArrayList<String>(1000);
		ArrayList<String> listCode = new ArrayList<String>(1000);

		// 作業用変数
		String sCurrent;

		try
		{
			ArrayList<String> list = StringUtil.parseComma(point);
			String sName = StringUtil.removeFirstSpace(list.get(1));
			String sCode = StringUtil.removeLastSpace(list.get(2));

			for (;;)
			{
				sCurrent = input.readLine();
				if (sCurrent == null)
				{
					break;
				}
				lineNumber++;
				byteCount += (sCurrent.length() + 2);
				if (sCurrent.regionMatches(0, "H01", 0, 3))
				{
					list = StringUtil.parseComma(sCurrent);
					double x = StringUtil.parseDouble(list.get(2));
					double y = StringUtil.parseDouble(list.get(3));
					polyline2d.add(x, y);
					workPolyline3d.add(0.0d, x, y);
					listName.add(list.get(2));
					// Field 5 is kept as text and converted only at H99, so a bad code fails only
					// when the section closes.
					listCode.add(list.get(5));
				}
				else if (sCurrent.regionMatches(0, "H99", 0, 3))
				{
					int nArrayCount = listName.size();
					String[] sNameArray = new String[nArrayCount];
					int[] nCodeArray = new int[nArrayCount];
					for (int i=0; i<nArrayCount; i++)
					{
						sNameArray[i] = listName.get(i);
						nCodeArray[i] = StringUtil.parseInt(
							listCode.get(i));
					}
					Polyline2d p1 = (Polyline2d) polyline2d.clone();
					Polyline3d p2 = (Polyline3d) workPolyline3d.clone();
					data.addVertical(
						new SIMVertical(sName,
							sCode,
							p1,
							p2,
							sNameArray,
							nCodeArray,
							data,
							startLineNumber));
					if (isCanceled)
					{
						repo.report(Reportable.WARNING, "キャンセルされました");
						return false;
					}
					return true;
				}
			}
			return true;
		}
		catch (java.io.IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (java.lang.NumberFormatException e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * I00 header fields are 1 number and 2 name. Each I01 starts a new section and first adds the
	 * previous one if it had an offset; I99 adds the last one and returns. Reaching end of input
	 * before I99 drops the open section.
	 */
	private boolean readCrossSection(BufferedReader input, String point,
		SIMData data, int startLineNumber, Reportable repo)
		throws java.io.IOException, NumberFormatException
	{
		try
		{
			String sCurrent;

			ArrayList<String> list = StringUtil.parseComma(point);
			String sNumber = list.get(1);
			String sName = StringUtil.removeLastSpace(list.get(2));

			// Negative infinity marks a section with no station distance; its I02 points are
			// ignored.
			double currentOffset = Double.NEGATIVE_INFINITY;
			boolean isAlreadyOffset = false;
			Polyline2d polyline2d = new Polyline2d(1000); // i02からだけ
			workPolyline3d.clear();
			String aKeyword = null;
			String aStaName = null;
			String aBackArea = null;
			String aForeArea = null;

			for (;;)
			{
				sCurrent = input.readLine();
				if (sCurrent == null)
				{
					break;
				}
				lineNumber++;
				byteCount += (sCurrent.length() + 2);
				// 横断線形(I01)
				if (sCurrent.regionMatches(0, "I01", 0, 3))
				{
					// 登録
					if (isAlreadyOffset)
					{
						Polyline2d p1 = (Polyline2d) polyline2d.clone();
						Polyline3d p2 = (Polyline3d) workPolyline3d.clone();
						data.addCross(
							new SIMCross(sNumber,
								sName,
								aKeyword,
								aStaName,
								aBackArea,
								aForeArea,
								p1,
								p2,
								data,
								startLineNumber));
						polyline2d.clear();
						workPolyline3d.clear();
					}
					list = StringUtil.parseComma(sCurrent);
					String s1 = list.get(1);
					String s2 = list.get(2);
					String s3 = list.get(3);
					String s4 = list.get(4);
					// 横断線形名称には通常、スペースが続く
					aKeyword = StringUtil.removeLastSpace(s1);
					aStaName = StringUtil.removeFirstSpace(s2);
					aBackArea = StringUtil.removeFirstSpace(s3);
					aForeArea = StringUtil.removeFirstSpace(s4);
					// 追加距離が指定されなかった場合は追加しない
					if (aStaName == null || aStaName.length() == 0
						|| StringUtil.isAllSpace(aStaName) == true)
					{
						repo.report(Reportable.REPORT,
							"横断成果 断面名=[" + ((aKeyword == null) ? "":aKeyword)
							+ "]の追加距離が省略されています");
						currentOffset = Double.NEGATIVE_INFINITY;
						isAlreadyOffset = false;
					}
					else
					{
						// For example a station of 20.0 followed by I02 values 3.5 and 1.2 gives
						// the 2D point (3.5, 1.2) and the 3D point (3.5, 20.0, 1.2).
						currentOffset = StringUtil.parseDouble(aStaName);
						isAlreadyOffset = true;
					}
					// Reused as the I01 line of the current section, so each SIMCross records its
					// own start line rather than the I00 line.
					startLineNumber = lineNumber;
				}
				if (sCurrent.regionMatches(0, "I02", 0, 3))
				{
					// 横断線形(I02)
					if (isAlreadyOffset)
					{
						list = StringUtil.parseComma(sCurrent);
						double x = StringUtil.parseDouble(list.get(2));
						double y = StringUtil.parseDouble(list.get(3));
						polyline2d.add(x, y);
						workPolyline3d.add(x, currentOffset, y);
					}
				}
				if (sCurrent.regionMatches(0, "I99", 0, 3))
				{
					if (isAlreadyOffset)
					{
						Polyline2d p1 = (Polyline2d) polyline2d.clone();
						Polyline3d p2 = (Polyline3d) workPolyline3d.clone();
						data.addCross(
							new SIMCross(sNumber,
								sName,
								aKeyword,
								aStaName,
								aBackArea,
								aForeArea,
								p1,
								p2,
								data,
								startLineNumber));
					}
					return true;
				}
				// Cancellation is checked after every line except I99, so a cancelled read keeps
				// only the sections already added.
				if (isCanceled)
				{
					repo.report(Reportable.WARNING, "キャンセルされました");
					return false;
				}
			}
			return true;
		}
		catch (java.io.IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (java.lang.NumberFormatException e)
		{
			e.printStackTrace();
			throw e;
		}
	}
}
