/*
 * Static helpers that work on SHPData shapefile data: copying alive records and matching DBF
 * attributes into another SHPData, building spatial search structures (CheckSegmentTile,
 * HoriChecker, PointChecker, PolygonChecker, RectChecker), filtering arrays by shape type or
 * attribute value, finding the nearest height on vector data, and listing close vertices or acute
 * angles into a CheckInfo. The builders share one pattern: check the shape type, take an extent (a
 * clone of the file rectangle or a union of bounding boxes) and a capacity count, construct the
 * checker, then feed it element by element with the source element or record attached. Most
 * methods return null rather than an empty array when nothing qualifies, and report problems
 * through ErrorLog or the optional Reportable. The two listing methods return 0 without work when
 * the bounding box looks like decimal latitude and longitude.
 */
package ixdefen.file.shp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.HoriChecker;
import ixdefen.check.PointChecker;
import ixdefen.check.PolygonChecker;
import ixdefen.check.RectChecker;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.CheckInfo;
import ixdefen.util.CheckSet;
import ixdefen.util.CheckSetUtil;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * SHPの処理。
 * 自身の状態に作用するメソッドはSHPDataクラスに定義する。
 */
public class SHPDataUtil {

	/**
	 * shpDataOrigからshpDataTarへレコードをコピーする。<br>
	 * 関連する属性データはDBFファイルの同じ名前のフィールドにコピーする。<br>
	 * @param shpDataOrig
	 *            元のSHP
	 * @param shpDataTar
	 *            コピー先のSHP(コピー元のフィールド長以上のフィールドにだけコピーする）
	 * @return コピーしたレコード数
	 */
	public static final int copyShpRecord(SHPData shpDataOrig,
		SHPData shpDataTar, Reportable rpt) {
			int copyCount = 0;
			// Only alive records are read, and a null or empty result returns 0 before either DBF
			// is touched.
			SHPRecord[] shpRecordOrig = shpDataOrig.getRecordArrayAlive();
			if (shpRecordOrig == null || shpRecordOrig.length == 0)
	 return copyCount;
			DBFData dbfDataOrig = shpDataOrig.getDbfData();
			// コピー先のDBFにおけるフィールド位置の照合
			DBFData dbfDataTar = shpDataTar.getDbfData();
			String[] fieldNameOrig = dbfDataOrig.getFieldNames();
			String[] fieldNameTar = dbfDataTar.getFieldNames();
			int[] fieldLengthOrig = dbfDataOrig.getFieldLength();
			int[] fieldLengthTar = dbfDataTar.getFieldLength();
			// changeIndex maps each source field to the first target field with exactly the same
			// name whose length is at least the source length, or -1 when there is none. For
			// example, source NAME of length 20 against target NAME of length 10 gives -1, so that
			// attribute is never copied.
			int[] changeIndex = new int[fieldNameOrig.length];
			for (int ii = 0; ii < changeIndex.length; ii++) {
				changeIndex[ii] = -1;
				for (int ss = 0; ss < fieldNameTar.length; ss++) {
					if (fieldNameOrig[ii].compareTo(fieldNameTar[ss]) == 0) {
						if (fieldLengthOrig[ii] <= fieldLengthTar[ss]) {
							changeIndex[ii] = ss;
							break;
						}
					}
				}
			}
			for (int ii = 0; ii < shpRecordOrig.length; ii++) {
				// A record with no alive element produces no target record at all, so empty
				// geometry is not carried over.
				if (shpRecordOrig[ii].hasAliveElem() == false) {
	 continue;
				}
				// copyShpRecord1 returns true on every path, so each record created here is added
				// to the target and counted.
				SHPRecord shpRecordTar = shpDataTar.createNewRecord();
				if (copyShpRecord1(fieldNameOrig, changeIndex,
					shpRecordOrig[ii], shpRecordTar, rpt)) {
					shpDataTar.addRecord(shpRecordTar);
					copyCount++;
				}
			}
			return copyCount;
	}

	/**
	 * 
	 * @param fieldNameOrig
	 * @param changeIndex
	 *            コピー先のDBFデータのインデックス、ただしデータはない。
	 * @param shpRecordOrig
	 *            親(複製元)
	 * @param shpRecordTar
	 *            子(複製先)
	 * @param rpt
	 * @return 常にtrue
	 */
	private static final boolean copyShpRecord1(String[] fieldNameOrig,
		int[] changeIndex, SHPRecord shpRecordOrig, SHPRecord shpRecordTar,
		Reportable rpt) {
		// 属性からコピー
		for (int ii = 0; ii < fieldNameOrig.length; ii++) {
			// Only the sign of changeIndex matters here; the value is written by field name, not
			// by the matched target index.
			if (changeIndex[ii] < 0) {
				continue;
			}
			String strOrig = shpRecordOrig
				.getAttributeString(fieldNameOrig[ii]);
			shpRecordTar.setAttributeMisc(fieldNameOrig[ii], strOrig, rpt);
		}
		// SHPのレコードのコピー
		SHPElem[] sHPElem = shpRecordOrig.getShpElemsAlive();
		// Only alive elements are copied. Polylines are rebuilt from createPolyline3d into a new
		// SHPPolyline that belongs to the target record, and points are rebuilt from their X, Y
		// and Z. Any other element type is not copied.
		if (sHPElem != null) {
			for (int jj = 0; jj < sHPElem.length; jj++) {
				if (sHPElem[jj] instanceof SHPPolyline) {
					SHPPolyline plineOrig = (SHPPolyline) sHPElem[jj];
					Polyline3d pline3dTarget = plineOrig
						.createPolyline3d();
					SHPPolyline pline = new SHPPolyline(pline3dTarget,
						plineOrig.is3D(), true, shpRecordTar);
					shpRecordTar.addElement(pline);
				} else if (sHPElem[jj] instanceof SHPPoint) {
					SHPPoint pointOrig = (SHPPoint) sHPElem[jj];
					SHPPoint point = new SHPPoint(pointOrig.getCoordX(),
						pointOrig.getCoordY(), pointOrig.getCoordZ(),
						pointOrig.is3D(), true, shpRecordTar);
					shpRecordTar.addElement(point);
				}
			}
		}
		return true;
	}

	/**
	 * vecData内のベクトルから、指定座標に最も近い座標とその高さを求める。<br>
	 * 
	 * @param x
	 *            指定座標
	 * @param y
	 *            指定座標
	 * @param vecData
	 *            検索対象
	 * @return x, y, 高さ、距離<br>
	 *         座標データがない場合はnullを返す。
	 */
	public static Point4d getAltitudeFromVector(double x, double y,
		SHPData[] vecData) {
			if (vecData == null || vecData.length == 0) {
	 return null;
			}
			// z starts at -999.0, the no-height value, and w at positive infinity. During the
			// search, w holds the squared horizontal distance so that comparisons need no square
			// root. The first candidate always replaces the start value, and a later candidate
			// must be strictly closer, so on a tie the first one found is kept.
			Point4d result = new Point4d(x, y, -999.0,
				Double.POSITIVE_INFINITY);
			for (int ii = 0; ii < vecData.length; ii++) {
				if (vecData[ii].isPoint()) {
					SHPPoint[] shpPoint = vecData[ii].getPointArray();
					if (shpPoint == null || shpPoint.length == 0) {
						continue;
					}
					for (int jj = 0; jj < shpPoint.length; jj++) {
						double z = shpPoint[jj].getCoordZ();
						// -999以下は高さなし
						if (z <= -999.0) {
	 continue;
						}
						// Each point is compared by its XY distance only. For example, a query at
						// (0,0) and a point at (3,4) with z=12 give dd2=25.
						double cx = shpPoint[jj].getCoordX();
						double cy = shpPoint[jj].getCoordY();
						double xx = cx - x;
						double yy = cy - y;
						double dd2 = xx * xx + yy * yy;
						if (dd2 < result.w) {
							result.x = cx;
							result.y = cy;
							result.z = z;
							result.w = dd2;
						}
					}
				} else if (vecData[ii].isPoly()) {
					SHPPolyline[] pline = vecData[ii].getPolylineArray();
					if (pline == null || pline.length == 0) {
						continue;
					}
					for (int jj = 0; jj < pline.length; jj++) {
						// Only 3D polylines take part, because a 2D polyline has no height to
						// return.
						if (pline[jj].is3D() == false) {
	 continue;
						}
						// Geom3d.getNearestPoint reports its point through the static fields
						// intersectionX, intersectionY and intersectionZ. They must be read right
						// after a true return, before any other call can overwrite them.
						if (Geom3d.getNearestPoint(x, y, pline[jj].getCount(),
							pline[jj].getX(), pline[jj].getY(), pline[jj]
								.getZ()) == false) {
							continue;
						}
						double cx = Geom3d.intersectionX;
						double cy = Geom3d.intersectionY;
						double cz = Geom3d.intersectionZ;
						double xx = cx - x;
						double yy = cy - y;
						double dd2 = xx * xx + yy * yy;
						if (dd2 < result.w) {
							result.x = cx;
							result.y = cy;
							result.z = cz;
							result.w = dd2;
						}
					}
				} else {
					// An unknown shape type is logged and skipped, and the search continues with
					// the next file.
					ErrorLog
						.println("SHPDataUtil::getAltitudeFromVector unknown shape type="
							+ vecData[ii].getShapeType());
				}
			}
			// If no candidate with a height was found, z is still -999.0 and the result is null.
			// The negated comparison also rejects a NaN height.
			if (!(result.z > -999.0)) {
				return null;
			}
			// The square root is taken only once, at the end. In the earlier example, w becomes 5
			// and the result is (3,4,12,5).
			result.w = Math.sqrt(result.w);
			return result;
	}

	/**
	 * ポリライン・セグメントを格納した検索データを作成する。<br>
	 * 
	 * @param shpData
	 * @param rpt
	 *            チェックログ
	 * @return CheckSegmentTile格納データ
	 */
	public static CheckSegmentTile createCheckSegmentTile(SHPData shpData,
		Reportable rpt) {
			// Only polygon or polyline shapes can supply segments. Anything else is reported and
			// yields null.
			if (shpData.isPoly() == false) {
				if (rpt != null) {
					rpt
						.report(
							Reportable.WARNING,
							shpData.getFullName()
								+ " ポリゴン・ポリラインのシェープではありません");
				}
				return null;
			}
			SHPPolyline[] pline = shpData.getPolylineArray();
			if (pline == null) {
				if (rpt != null) {
					rpt.report(Reportable.WARNING, shpData
						.getFullName()
						+ " ポリゴン・ポリラインがありません");
				}
				return null;
			}
			// The tile is sized from the file's vertex count, which is never less than its segment
			// count because a polyline of n vertices gives n-1 segments.
			int segCount = shpData.getVertexCount();
			// The rectangle is cloned, so the tile never holds the SHPData's own rectangle object.
			Rect2d rect = (Rect2d) shpData.getFileRect().clone();
			CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect,
				segCount);
			for (int ii = 0; ii < pline.length; ii++) {
				int size = pline[ii].getCount();
				// A polyline with fewer than two vertices has no segment and is skipped.
				if (size < 2) {
	 continue;
				}
				double[] x = pline[ii].getX();
				double[] y = pline[ii].getY();
				double[] z = pline[ii].getZ();
				// jj and kk walk consecutive vertex pairs. Four vertices give the segments 0-1,
				// 1-2 and 2-3, and each segment keeps its polyline as the attached owner.
				for (int jj = 0, kk = 1; kk < size; jj++, kk++) {
					checkSegmentTile.addSegment(x[jj], y[jj], z[jj], x[kk],
						y[kk], z[kk], pline[ii]);
				}
			}
			return checkSegmentTile;
	}

	/**
	 * 複数の同種ファイルから、ポリライン・セグメントを格納した検索データを作成する。<br>
	 * 
	 * @param shpDataArray
	 * @param rpt
	 *            nullでもよい。
	 * @return CheckSegmentTile格納データ
	 */
	public static CheckSegmentTile createCheckSegmentTile(
		SHPData[] shpDataArray, Reportable rpt) {
			if (shpDataArray == null || shpDataArray.length == 0) {
				ErrorLog.println("SHPDataUtil::)createCheckSegmentTile shpData is null");
				return null;
			}
			// A single file that is not polygon or polyline aborts the whole build with null. The
			// ErrorLog line is written only when rpt is non-null.
			for (int ii = 0; ii < shpDataArray.length; ii++) {
				if (shpDataArray[ii].isPoly() == false) {
					if (rpt != null) {
						rpt
							.report(
								Reportable.WARNING,
								shpDataArray[ii].getFullName()
									+ " ポリゴン・ポリラインのシェープではありません");
						ErrorLog
							.println("SHPDataUtil::)createCheckSegmentTile not poly "
								+ shpDataArray[ii].getFileName());
					}
					return null;
				}
			}
			// Polylines from every file are pooled into one array, so a single tile covers all the
			// files.
			SHPPolyline[] pline = getShpPolylineArray(shpDataArray);
			if (pline == null) {
				if (rpt != null) {
					// The warning names only the first file, even though every file contributed to
					// the empty result.
					rpt.report(Reportable.WARNING, shpDataArray[0]
						.getFullName()
						+ " ポリゴン・ポリラインがありません");
				}
				return null;
			}
			// The extent is the union of every file's bounding box, and the capacity is the sum of
			// their vertex counts.
			Rect2d rect = new Rect2d();
			int segCount = 0;
			for (int ii = 0; ii < shpDataArray.length; ii++) {
				segCount += shpDataArray[ii].getVertexCount();
				rect.expand(shpDataArray[ii].getBoundingBox());
			}
			CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect,
				segCount);
			for (int ii = 0; ii < pline.length; ii++) {
				int size = pline[ii].getCount();
				if (size < 2) {
	 continue;
				}
				double[] x = pline[ii].getX();
				double[] y = pline[ii].getY();
				double[] z = pline[ii].getZ();
				for (int jj = 0, kk = 1; kk < size; jj++, kk++) {
					checkSegmentTile.addSegment(x[jj], y[jj], z[jj], x[kk],
						y[kk], z[kk], pline[ii]);
				}
			}
			return checkSegmentTile;
	}

	/**
	 * SHPPolylineの配列を返す。<br>
	 * 
	 * @param shpFile
	 *            複数SHP、同種が望ましい。
	 * @return SHPPolyline配列、ない場合はnull
	 */
	public static SHPPolyline[] getShpPolylineArray(SHPData[] shpFile) {
		if (shpFile == null) {
	 return null;
		}
		// getPolylineList appends each file's polylines into this shared list in file order. The
		// initial capacity is only a sizing hint.
		ArrayList polyline = new ArrayList(10000);
		for (int ii = 0; ii < shpFile.length; ii++) {
			shpFile[ii].getPolylineList(polyline);
		}
		// An empty pool gives null rather than an empty array, which callers test for.
		if (polyline.isEmpty()) {
	 return null;
		}
		// toArray gives Object[], so the elements are copied into a typed SHPPolyline array.
		Object[] obj = polyline.toArray();
		SHPPolyline[] shpPolyline = new SHPPolyline[obj.length];
		System.arraycopy(obj, 0, shpPolyline, 0, obj.length);
		return shpPolyline;
	}

	/**
	 * 最大・最小Point3dを求める。
	 * 
	 * @param shpFile
	 * @return null=入力パラメータ不良
	 */
	public static Rect3d getBoundingBox(SHPData[] shpFile) {
		if (shpFile == null) {
	 return null;
		}
		// The box starts empty and is expanded by each file's box. An empty input array therefore
		// returns an untouched Rect3d, not null.
		Rect3d rect = new Rect3d();
		for (int ii = 0; ii < shpFile.length; ii++) {
			rect.expand(shpFile[ii].getBoundingBox());
		}
		return rect;
	}

	/**
	 * SHP(Point)から、PointCheckerを作成する。
	 * 
	 * @param shpData
	 *            Point
	 * @return 作成したPointChecker
	 */
	public static PointChecker createPointCheckerPoint(SHPData shpData) {
		if (shpData.isPoint() == false) {
			ErrorLog
				.println("SHPDataUtil::createPointCheckerPoint shpData is not point "
					+ shpData.getFileName());
			return null;
		}
		Rect2d rect = (Rect2d) shpData.getFileRect().clone();
		SHPPoint[] shpPoint = shpData.getPointArray();
		if (shpPoint == null) {
	 return null;
		}
		// Capacity equals the number of points, and each entry carries its SHPPoint so that a hit
		// leads back to the element.
		PointChecker pointChecker = new PointChecker(rect, shpPoint.length);
		for (int ii = 0; ii < shpPoint.length; ii++) {
			pointChecker.addPoint(shpPoint[ii].getCoordX(), shpPoint[ii]
				.getCoordY(), shpPoint[ii].getCoordZ(), shpPoint[ii], true);
		}
		return pointChecker;
	}

	/**
	 * SHP(Point)から、XY座標をscale倍したPointCheckerを作成する。
	 * 
	 * @param shpData
	 *            Point
	 * @param scale
	 *            XY座標の倍率
	 * @return 作成したPointChecker
	 */
	public static PointChecker createPointCheckerPoint(SHPData shpData,
		double scale) {
			if (shpData.isPoint() == false) {
				ErrorLog
					.println("SHPDataUtil::createPointCheckerPoint shpData is not point "
						+ shpData.getFileName());
				return null;
			}
			Rect2d rect = (Rect2d) shpData.getFileRect().clone();
			// The extent is scaled by the same factor as the point coordinates, so points and
			// extent stay in one coordinate space.
			rect.scale(scale);
			SHPPoint[] shpPoint = shpData.getPointArray();
			if (shpPoint == null) {
	 return null;
			}
			PointChecker pointChecker = new PointChecker(rect, shpPoint.length);
			for (int ii = 0; ii < shpPoint.length; ii++) {
				// Only X and Y are multiplied. With scale 1000, a point (1.5, 2.0, z) is stored as
				// (1500, 2000, z).
				pointChecker.addPoint((shpPoint[ii].getCoordX() * scale),
					(shpPoint[ii].getCoordY() * scale), shpPoint[ii]
						.getCoordZ(), shpPoint[ii], true);
			}
			return pointChecker;
	}

	/**
	 * SHP(Polyline or Polygon)の頂点から、PointCheckerを作成する。
	 * 
	 * @param shpData
	 *            Polyline or Polygon
	 * @return 作成したPointChecker
	 */
	public static PointChecker createPointCheckerPoly(SHPData shpData) {
		if (shpData.isPoly() == false) {
			ErrorLog
				.println("SHPDataUtil::createPointCheckerPoint shpData is not poly");
			return null;
		}
		Rect2d rect = (Rect2d) shpData.getFileRect().clone();
		SHPPolyline[] polyline = shpData.getPolylineArray();
		if (polyline == null) {
	 return null;
		}
		// The total vertex count is summed first so that the checker can be sized before any
		// vertex is added.
		int vertexCount = 0;
		for (int ii = 0; ii < polyline.length; ii++) {
			vertexCount += polyline[ii].getCount();
		}
		PointChecker pointChecker = new PointChecker(rect, vertexCount);
		for (int ii = 0; ii < polyline.length; ii++) {
			int count = polyline[ii].getCount();
			double[] xx = polyline[ii].getX();
			double[] yy = polyline[ii].getY();
			double[] zz = polyline[ii].getZ();
			// Every vertex is added with its polyline as owner, and repeated coordinates are added
			// again, not merged.
			for (int jj = 0; jj < count; jj++) {
				pointChecker.addPoint(xx[jj], yy[jj], zz[jj], polyline[ii],
					true);
			}
		}
		return pointChecker;
	}

	/**
	 * フィールドの値が指定値に一致するSHPRecordを抜き出す。
	 * 
	 * @param shpData
	 * @param fieldName
	 * @param fieldValue
	 * @return フィールド値がfieldValueに一致するレコード。<br>
	 *         レコードがmatchしない場合はnull。<br>
	 *         エラーの有無はエラーログを参照
	 */
	public static SHPRecord[] getRecordForNameAndValue(SHPData shpData,
		String fieldName, String fieldValue) {
			// An empty field name or value is rejected, because an empty value could never match
			// below.
			if (fieldName == null || fieldName.length() == 0) {
				ErrorLog
					.println("SHPDataUtil::getRecordForNameAndValue null fieldName");
				return null;
			}
			if (fieldValue == null || fieldValue.length() == 0) {
				ErrorLog
					.println("SHPDataUtil::getRecordForNameAndValue null fieldValue");
				return null;
			}
			// A field that is missing from the DBF is logged and gives null, which is the same
			// result as no match.
			if (shpData.hasFieldName(fieldName) == false) {
				ErrorLog
					.println("SHPDataUtil::getRecordForNameAndValue no field name ["
						+ fieldName + "]");
				return null;
			}
			SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
			if (shpRecord == null) {
	 return null;
			}
			ArrayList list = new ArrayList(shpRecord.length);
			for (int ii = 0; ii < shpRecord.length; ii++) {
				// The match is an exact string comparison through compareTo. An attribute that is
				// null or empty never matches.
				String v = shpRecord[ii].getAttributeString(fieldName);
				if (v != null && v.length() > 0) {
					if (v.compareTo(fieldValue) == 0) {
						list.add(shpRecord[ii]);
					}
				}
			}
			// No match gives null, not an empty array.
			if (list.isEmpty()) {
	 return null;
			}
			Object[] obj = list.toArray();
			SHPRecord[] result = new SHPRecord[obj.length];
			System.arraycopy(obj, 0, result, 0, obj.length);
			return result;
	}

	/**
	 * SHPPolyline配列からHoriCheckerを設定して返す。<br>
	 * 
	 * @param shpDataArray
	 *            Polygon or Polyline<br>
	 * @param rpt
	 * @return 作成したHoriChecker
	 */
	public static HoriChecker createHoriChecker(SHPData[] shpDataArray,
		Reportable rpt) {
			if (shpDataArray == null || shpDataArray.length == 0) {
				ErrorLog.println("SHPDataUtil::)createHoriChecker shpData is null");
				return null;
			}
			for (int ii = 0; ii < shpDataArray.length; ii++) {
				// As in createCheckSegmentTile, one non-poly file makes the whole result null.
				if (shpDataArray[ii].isPoly() == false) {
					if (rpt != null) {
						rpt.report(Reportable.WARNING, shpDataArray[ii]
							.getFullName()
							+ " ポリゴン・ポリラインのシェープではありません");
						ErrorLog.println("SHPDataUtil::)createHoriChecker not poly "
							+ shpDataArray[ii].getFileName());
					}
					return null;
				}
			}
			SHPPolyline[] pline = getShpPolylineArray(shpDataArray);
			if (pline == null) {
				if (rpt != null) {
					rpt.report(Reportable.WARNING, shpDataArray[0]
						.getFullName()
						+ " ポリゴン・ポリラインがありません");
				}
				return null;
			}
			// The extent is the union of bounding boxes and the capacity is the summed vertex
			// count across all files.
			Rect2d rect = new Rect2d();
			int segCount = 0;
			for (int ii = 0; ii < shpDataArray.length; ii++) {
				segCount += shpDataArray[ii].getVertexCount();
				rect.expand(shpDataArray[ii].getBoundingBox());
			}
			HoriChecker horiChecker = new HoriChecker(rect, segCount, true);
			for (int ii = 0; ii < pline.length; ii++) {
				int count = pline[ii].getCount();
				if (count < 2) {
	 continue;
				}
				// Each polyline of two or more vertices is handed over whole, with its coordinate
				// arrays and the polyline itself as owner.
				horiChecker.addPolyline(count, pline[ii].getX(),
					pline[ii].getY(), pline[ii].getZ(), pline[ii]);
			}
			return horiChecker;
	}

	/**
	 * 複数のShapeFileからPolygon, Polylineだけを選択して配列にして返す。
	 * 
	 * @param shpData
	 *            各種シェープの混在
	 * @return Polygon, Polylineだけの配列
	 */
	public static SHPData[] getShpPoly(SHPData[] shpData) {
		if (shpData == null || shpData.length == 0) {
			return null;
		}
		ArrayList list = new ArrayList(shpData.length);
		for (int ii = 0; ii < shpData.length; ii++) {
			// Input order is kept. Files that are not polygon or polyline are dropped, and if none
			// remain the result is null.
			if (shpData[ii].isPoly()) {
				list.add(shpData[ii]);
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		Object[] object = list.toArray();
		SHPData[] result = new SHPData[object.length];
		System.arraycopy(object, 0, result, 0, object.length);
		return result;
	}

	/**
	 * 複数のShapeFileからPointだけを選択して配列にして返す。
	 * 
	 * @param shpData
	 *            Pointの混在
	 * @return Pointだけの配列
	 */
	public static SHPData[] getShpPoint(SHPData[] shpData) {
		if (shpData == null || shpData.length == 0) {
			return null;
		}
		ArrayList list = new ArrayList(shpData.length);
		for (int ii = 0; ii < shpData.length; ii++) {
			// Input order is kept. Only point files are taken, and if none remain the result is
			// null.
			if (shpData[ii].isPoint()) {
				list.add(shpData[ii]);
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		Object[] object = list.toArray();
		SHPData[] result = new SHPData[object.length];
		System.arraycopy(object, 0, result, 0, object.length);
		return result;
	}

	/**
	 * フィールド名にIntegerの値をもつレコードを検索する。レコードはSHPの有効レコードが対象になる。
	 * 
	 * @param fileName
	 *            フィールド名
	 * @return 該当レコード
	 */
	public static SHPRecord[] searchRecord(SHPData shpData, String fileName,
		int value) {
			// fileName is the name of the attribute field to search, and it must exist in the DBF.
			if (shpData.hasFieldName(fileName) == false) {
				ErrorLog.println("SHPDataUtil::searchRecord no fieldName=["
					+ fileName + "]");
				return null;
			}
			SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
			if (shpRecord == null) {
	 return null;
			}
			ArrayList list = new ArrayList();
			for (int ii = 0; ii < shpRecord.length; ii++) {
				String str = shpRecord[ii].getAttributeString(fileName);
				// Empty attributes are skipped silently.
				if (str == null || str.length() == 0) {
	 continue;
				}
				// Values that StringUtil.isIntegerNumber rejects are logged through Chk and
				// skipped, so they never match. Only text that parses as an integer is compared
				// with value.
				if (StringUtil.isIntegerNumber(str) == false) {
					Chk.wrt("SHPDataUtil::searchRecord field is not integer [" + str + "]");
	 continue;
				}
				int intVal = StringUtil.parseInt(str);
				if (intVal == value) {
					list.add(shpRecord[ii]);
				}
			}
			if (list.isEmpty()) {
	 return null;
			}
			Object[] object = list.toArray();
			SHPRecord[] result = new SHPRecord[object.length];
			System.arraycopy(object, 0, result, 0, object.length);
			return result;
	}

	/**
	 * SHPData配列の中から、ポリラインだけを抜き出したSHPData配列を作成する。
	 * 
	 * @param shpData
	 *            各種シェープの混在したSHPData配列
	 * @return ポリラインのSHPData配列
	 */
	public static SHPData[] getShpDataPolyline(SHPData[] shpData) {
		if (shpData == null) {
	 return null;
		}
		ArrayList list = new ArrayList(shpData.length);
		for (int ii = 0; ii < shpData.length; ii++) {
			// Unlike getShpPoly, only isPolyline files are kept here.
			if (shpData[ii].isPolyline()) {
				list.add(shpData[ii]);
			}
		}
		if (list.isEmpty()) {
	 return null;
		}
		Object[] object = list.toArray();
		SHPData[] result = new SHPData[object.length];
		System.arraycopy(object, 0, result, 0, object.length);
		return result;
	}

	/**
	 * ポリゴンの外回り、内回りを構造体にして入れた配列を作成して返す。
	 * 
	 * @param shpData
	 *            ポリゴン・データ
	 * @return 全レコードのポリゴンをまとめたPolygonOutside配列を返す。
	 */
	public static PolygonOutside[] createPolygonOutside(SHPData shpData) {
		if (shpData.isPolygon() == false) {
			ErrorLog
				.println("SHPDataUtil::createPolygonOutside shape is not polygon");
			return null;
		}
		SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
		if (shpRecord == null) {
			ErrorLog.println("SHPDataUtil::createPolygonOutside no record");
			return null;
		}
		ArrayList list = new ArrayList(shpRecord.length);
		for (int ii = 0; ii < shpRecord.length; ii++) {
			// One record can yield several PolygonOutside objects. They are flattened in record
			// order, and a record that yields none is skipped.
			PolygonOutside[] outside = shpRecord[ii].createPolygonOutside();
			if (outside == null) {
	 continue;
			}
			for (int jj = 0; jj < outside.length; jj++) {
				list.add(outside[jj]);
			}
		}
		return PolygonOutsideUtil.systemArraycopy(list);
	}

	/**
	 * ポリゴンからPolygonCheckerを作る。
	 * 
	 * @param shpData
	 *            ポリゴン・データ
	 * @param scale
	 *            XY座標の倍率
	 * @return PolygonChecker
	 */
	public static PolygonChecker createPolygonChecker(SHPData shpData,
		double scale) {
			if (shpData.isPolygon() == false) {
				ErrorLog
					.println("SHPDataUtil::createPolygonChecker shape is not polygon");
				return null;
			}
			SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
			if (shpRecord == null) {
				ErrorLog.println("SHPDataUtil::createPolygonChecker no record");
				return null;
			}
			Rect2d rect = (Rect2d) shpData.getFileRect().clone();
			rect.scale(scale);
			// The checker is sized by record count, although one record may add several polygons.
			PolygonChecker result = new PolygonChecker(rect, shpRecord.length);
			int count = 0;
			for (int ii = 0; ii < shpRecord.length; ii++) {
				PolygonOutside[] polyOutside = shpRecord[ii]
					.createPolygonOutside();
				if (polyOutside == null) {
	 continue;
				}
				for (int jj = 0; jj < polyOutside.length; jj++) {
					// Each polygon is scaled in XY to match the scaled extent, and setTemporary
					// attaches the source record so a hit can lead back to it.
					polyOutside[jj].scaleXY(scale);
					polyOutside[jj].setTemporary(shpRecord[ii]);
					result.addPolygon(polyOutside[jj]);
					count++;
				}
			}
			// If no record produced a polygon, the checker built above is dropped and null is
			// returned.
			if (count == 0) {
	 return null;
			}
			return result;
	}

	/**
	 * 複数のShapeFileからポリゴンを抜き出し、一つのPolygonCheckerにして返す。
	 * 
	 * @param shpData
	 *            ポリゴン・データ群
	 * @param rpt
	 *            ログ
	 * @return PolygonChecker
	 */
	public static PolygonChecker createPolygonChecker(SHPData[] shpData,
		Reportable rpt) {
			if (shpData == null || shpData.length == 0) {
				ErrorLog
					.println("SHPDataUtil::createPolygonChecker fileOpenShp is null");
				return null;
			}
			Rect2d rect = new Rect2d();
			int count0 = 0;
			// Unlike the segment and Hori builders, a non-polygon file here is only warned about
			// and skipped. Only the polygon files' rectangles and alive record counts go into the
			// extent and capacity.
			for (int ii = 0; ii < shpData.length; ii++) {
				if (shpData[ii].isPolygon()) {
					rect.expand(shpData[ii].getFileRect());
					count0 += shpData[ii].getRecordCountAlive();
				} else {
					if (rpt != null) {
						rpt
							.report(
								Reportable.WARNING,
								shpData[ii].getFullName() + " ポリゴンのシェープファイルではありません");
					}
				}
			}
			Chk.wrt("SHPDataUtil::createPolygonChecker count0 = "
				+ Fmt.insertComma(count0));
			// Zero alive polygon records means nothing can be checked, so the method stops before
			// building.
			if (count0 == 0) {
				ErrorLog
					.println("SHPDataUtil::createPolygonChecker record count is zero");
				return null;
			}
			PolygonChecker result = new PolygonChecker(rect, count0);
			int count1 = 0;
			for (int ii = 0; ii < shpData.length; ii++) {
				if (shpData[ii].isPolygon() == false) {
	 continue;
				}
				SHPRecord[] shpRecord = shpData[ii].getRecordArrayAlive();
				if (shpRecord == null) {
	 continue;
				}
				for (int jj = 0; jj < shpRecord.length; jj++) {
					PolygonOutside[] polyOutside = shpRecord[jj]
						.createPolygonOutside();
					if (polyOutside == null) {
	 continue;
					}
					for (int kk = 0; kk < polyOutside.length; kk++) {
						// This overload does not scale. Each polygon keeps its source record
						// attached.
						polyOutside[kk].setTemporary(shpRecord[jj]);
						result.addPolygon(polyOutside[kk]);
						count1++;
					}
				}
			}
			Chk.wrt("SHPDataUtil::createPolygonChecker count1 = "
				+ Fmt.insertComma(count1));
			// count1 can be zero even when count0 was not, if no record produced a PolygonOutside.
			if (count1 == 0) {
				ErrorLog
					.println("SHPDataUtil::createPolygonChecker polygon count is zero");
				return null;
			}
			return result;
	}

	/***************************************************************************
	 * Rectangleデータを作成し、RectCheckerに格納する。RectangleはPolygonのMER、
	 * PolylineのMER、Pointのコーディネートから作成する。
	 * 
	 * @param shpData
	 *            ファイル一個
	 * @return 作成したRectChecker
	 **************************************************************************/
	public static RectChecker createRectChecker(SHPData shpData) {
		SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
		if (shpRecord == null) {
			ErrorLog.println("SHPDataUtil::createRectChecker null shpRecord");
			return null;
		}
		Rect2d rect = (Rect2d) shpData.getFileRect().clone();
		RectChecker result = new RectChecker(rect, shpRecord.length);
		// One scratch rectangle is reused for every record. addRect receives its four values as
		// doubles, so reuse leaves earlier entries unaffected.
		Rect2d rectSub = new Rect2d();
		for (int ii = 0; ii < shpRecord.length; ii++) {
			// Each alive record adds one rectangle, even if it has no element. An empty record
			// array gives an empty checker, and only a null one gives null.
			shpRecord[ii].getRectangle(rectSub);
			result.addRect(rectSub.minX, rectSub.minY, rectSub.maxX,
				rectSub.maxY, shpRecord[ii]);
		}
		return result;
	}

	/**
	 * Rectangleデータを作成し、RectCheckerに格納する。RectangleはPolygonのMER、
	 * PolylineのMER、Pointのコーディネートから作成する。<br>
	 * 
	 * @param shpData
	 *            複数ファイル
	 * @return 作成したRectChecker
	 */
	public static RectChecker createRectChecker(SHPData[] shpData) {
		Rect2d rect = new Rect2d();
		int recordCount = 0;
		for (int ii = 0; ii < shpData.length; ii++) {
			// The extent is the union of the file rectangles, and the capacity is the total count
			// of alive records.
			rect.expand(shpData[ii].getFileRect());
			recordCount += shpData[ii].getRecordCountAlive();
		}
		// With no alive records at all, no checker is built.
		if (recordCount == 0) {
			ErrorLog.println("SHPDataUtil::createRectChecker count is zero");
			return null;
		}
		RectChecker result = new RectChecker(rect, recordCount);
		Rect2d rectSub = new Rect2d();
		for (int jj = 0; jj < shpData.length; jj++) {
			SHPRecord[] shpRecord = shpData[jj].getRecordArrayAlive();
			if (shpRecord == null) {
	 continue;
			}
			for (int kk = 0; kk < shpRecord.length; kk++) {
				shpRecord[kk].getRectangle(rectSub);
				result.addRect(rectSub.minX, rectSub.minY, rectSub.maxX,
					rectSub.maxY, shpRecord[kk]);
			}
		}
		return result;
	}

	/**
	 * SHPData配列から、BLなどを持っている可能性を返す。<br>
	 * 
	 * @param shpData
	 * @return BLなどを持っている可能性を返す。<br>
	 *         各SHPDataの判定が一致しない場合はfalse。<br>
	 */
	public static boolean mayBeBl(SHPData[] shpData) {
		if (shpData == null || shpData.length == 0) {
			ErrorLog.println("SHPDataUtil::mayBeBl null shpRecord");
			return false;
		}
		// The first file's answer is the reference. For example, [true, true, false] fails at ii=2
		// and gives false, while all true gives true and all false gives false.
		boolean mayBeBl = shpData[0].mayBeBl();
		for (int ii = 1; ii < shpData.length; ii++) {
			if (shpData[ii].mayBeBl() != mayBeBl) {
				ErrorLog.println("SHPDataUtil::mayBeBl mismatch ii=" + ii);
				return false;
			}
		}
		// すべてのSHPDataは同等のBL状態であること。
		return mayBeBl;
	}

	/**
	 * 複写元SHPDataと同じフィールドを持つ作業領域用のSHPDataを作成する。
	 * 
	 * @param shpData
	 *            複写元SHPData
	 * @param edtFile
	 *            複写先ファイル
	 * @param rpt
	 *            ログ
	 * @return 作成したSHPData
	 */
	public static SHPData createShpData(SHPData shpData, File edtFile,
		Reportable rpt) {
			DBFData dbfData = shpData.getDbfData();
			String[] fieldName = dbfData.getFieldNames();
			char[] fieldType = dbfData.getFieldType();
			int[] length = dbfData.getFieldLength();
			int[] decimal = dbfData.getDecimalLength();
			int[] areaId = dbfData.getWorkAreaID();
			int[] mdx = dbfData.getMdxField();
			String[] fieldNameCopy = new String[fieldName.length];
			char[] fieldTypeCopy = new char[fieldName.length];
			int[] lengthCopy = new int[fieldName.length];
			int[] decimalCopy = new int[fieldName.length];
			int[] areaIdCopy = new int[fieldName.length];
			int[] mdxCopy = new int[fieldName.length];
			// 複写元の配列を共有しないように複製する。
			for (int ii = 0; ii < fieldName.length; ii++) {
				fieldNameCopy[ii] = fieldName[ii];
				fieldTypeCopy[ii] = fieldType[ii];
				lengthCopy[ii] = length[ii];
				decimalCopy[ii] = decimal[ii];
				areaIdCopy[ii] = areaId[ii];
				mdxCopy[ii] = mdx[ii];
			}
			// The new SHPData takes the source's shape type and field definitions. Its name and
			// path come from edtFile.
			int shapeType = shpData.getShapeType();
			SHPData shpDataCopy = new SHPData(shapeType, edtFile.getName(),
				edtFile.getAbsolutePath(), fieldNameCopy, fieldTypeCopy,
				lengthCopy, decimalCopy, areaIdCopy, mdxCopy, rpt);
			// Editing is enabled before the SHPData is returned, so callers can add records to it.
			shpDataCopy.setEditable(); // 作業用なので編集を許可する。
			return shpDataCopy;
	}

	/**
	 * ArrayListからSHPData配列を作成して返す。<br>
	 * 
	 * @param arrayList
	 *            SHPDataのリスト
	 * @return SHP配列、空の場合はnull
	 */
	public static SHPData[] systemArraycopy(ArrayList arrayList) {
		// A null list and an empty list both give null, never an empty array.
		if (arrayList == null) {
	 return null;
		}
		if (arrayList.isEmpty()) {
	 return null;
		}
		Object[] obj = arrayList.toArray();
		SHPData[] result = new SHPData[obj.length];
		System.arraycopy(obj, 0, result, 0, obj.length);
		return result;
	}

	/**
	 * SHPデータ(ポリライン)において、水平距離(XY)が1mm未満の接近点にマークを付ける。
	 * 
	 * @param shpData
	 *            作業中SHP
	 * @param info
	 *            ログに書き込むクラス
	 * @return 接近点の組の数
	 */
	public static int listupPointOfProximity2D(SHPData shpData, CheckInfo info) {
		Chk.wrt("SHPDataUtil::listupPointOfProximity2D start");
		if (shpData.isPoly() == false) {
			return 0;
		}
		SHPPolyline[] pline = shpData.getPolylineArray();
		if (pline == null) {
			return 0;
		}
		Rect3d boundingBox = shpData.getBoundingBox();
		// Data that looks like decimal latitude and longitude is skipped, because the millimetre
		// threshold below assumes plane coordinates.
		if (DecimalLatitudeAndLongitude.mayBeBl(boundingBox.minX,
			boundingBox.minY, boundingBox.maxX, boundingBox.maxY)) {
			return 0;
		}
		ArrayList arrayList = new ArrayList();
		int outCount = 0;
		for (int ii = 0; ii < pline.length; ii++) {
			int count = pline[ii].getCount();
			double[] xx = pline[ii].getX();
			double[] yy = pline[ii].getY();
			double[] zz = pline[ii].getZ();
			// Only consecutive vertices along each polyline are compared, not every pair of
			// vertices in the file.
			for (int jj = 0, kk = 1; kk < count; jj++, kk++) {
				double dx = xx[kk] - xx[jj];
				double dy = yy[kk] - yy[jj];
				double dd = dx * dx + dy * dy;
				// 距離の2乗で1mm未満
				if (dd < 1e-06) {
					// The distance is converted to millimetres for the message. For example,
					// dx=0.0003 and dy=0.0004 give dd=2.5e-7, below 1e-06, and a length of 0.5.
					String length = Fmt.fmt(Math.sqrt(dd) * 1000d, 6);
					outCount += 1;
					String controllerField = "近接する２頂点" + " "
						+ shpData.getFileName();
					controllerField += " 水平距離(mm) = " + length;
					Point3d jjPoint3d = new Point3d(xx[jj], yy[jj], zz[jj]);
					// Each close pair yields two CheckSets, one at each vertex, with the same
					// message and length. outCount therefore counts pairs, while the list holds
					// twice as many entries.
					CheckSet sxt1 = new CheckSet(controllerField, pline[ii],
						jjPoint3d, null, length);
					arrayList.add(sxt1);
					Point3d kkPoint3d = new Point3d(xx[kk], yy[kk], zz[kk]);
					CheckSet sxt2 = new CheckSet(controllerField, pline[ii],
						kkPoint3d, null, length);
					arrayList.add(sxt2);
				}
			}
		}
		Chk.wrt("SHPDataUtil::listupPointOfProximity2D end consecutive = "
			+ Fmt.insertComma(outCount));
		if (arrayList.isEmpty() == false) {
			CheckSet[] sxtGeom = CheckSetUtil.systemArraycopy(arrayList);
			// After sorting, (ii+2)/2 numbers the entries 1,1,2,2,3,3 and so on, so each number is
			// given to two entries.
			Arrays.sort(sxtGeom);
			for (int ii = 0; ii < sxtGeom.length; ii++) {
				int nn = (ii + 2) / 2;
				sxtGeom[ii].setNumber(nn);
				info.addInfo(sxtGeom[ii]);
			}
		}
		return outCount;
	}

	/**
	 * SHPデータ(ポリゴン or ポリライン)において、angleMeasure未満の鋭角をマークする。<br>
	 * ポリゴンの場合は終点を挟む角度も調べる。<br>
	 * 
	 * @param shpData
	 *            作業中SHP
	 * @param angleMeasure
	 *            判定する角度(度)
	 * @param info
	 *            ログに書き込むクラス
	 * @return 鋭角の数
	 */
	public static int listupAcuteAngle2D(SHPData shpData,
		double angleMeasure, CheckInfo info) {
			Chk.wrt("SHPDataUtil::listupAcuteAngle2D start");
			if (shpData.isPoly() == false) {
				return 0;
			}
			SHPPolyline[] pline = shpData.getPolylineArray();
			if (pline == null) {
				return 0;
			}
			Rect3d boundingBox = shpData.getBoundingBox();
			// Decimal latitude and longitude data is skipped here as well.
			if (DecimalLatitudeAndLongitude.mayBeBl(boundingBox.minX,
				boundingBox.minY, boundingBox.maxX, boundingBox.maxY)) {
				return 0;
			}
			boolean isPolygon = shpData.isPolygon();
			ArrayList arrayList = new ArrayList();
			int outCount = 0;
			for (int ii = 0; ii < pline.length; ii++) {
				Polyline3d pline3d = pline[ii].createPolyline3d();
				// Repeated points are removed first, so that no leg of an angle has zero length.
				pline3d.removeSamePoint();
				int vertexCount = pline3d.size();
				double[] xx = pline3d.getX();
				double[] yy = pline3d.getY();
				double[] zz = pline3d.getZ();
				int vx = vertexCount;
				// For a polygon, one extra step lets the loop reach the angle at the closing
				// vertex.
				if (isPolygon) {
					vx += 1; // 終点を挟む角度も調べるため1回多くループする
				}
				int ii1 = 0, ii2 = 1;
				boolean swapDone = false; // 終点→始点を処理したら終了
				// The loop takes vertex triples (ii1, ii2, ii0) with ii2 as the apex. For a
				// polygon of 5 stored vertices, where v4 equals v0, vx is 6. The triples are
				// (0,1,2), (1,2,3) and (2,3,4), then ii0 wraps to 1 to give (3,4,1), and the loop
				// stops. For a polyline the loop ends without wrapping.
				for (int ii0 = 2; ii0 < vx; ii1++, ii2++, ii0++) {
					if (ii0 >= vertexCount) {
						ii0 = 1; // 0番は終点と同じなので読まない
						swapDone = true;
					}
					// Geom2d.getAngle returns radians. Values above 180 degrees are folded to 360
					// minus the angle, so the test always uses the smaller angle between the two
					// legs.
					double angle = Math.toDegrees(Geom2d.getAngle(xx[ii1],
						yy[ii1], xx[ii2], yy[ii2], xx[ii0], yy[ii0]));
					if (angle > 180d) {
						angle = 360d - angle;
					}
					if (angle < angleMeasure) {
						String degree = Fmt.fmt(angle, 8);
						outCount += 1;
						String controllerField = "鋭角をなす３頂点" + " "
							+ shpData.getFileName();
						controllerField += " 角度 = " + degree;
						Point3d ii2Point3d = new Point3d(xx[ii2], yy[ii2],
							zz[ii2]);
						// A three-vertex marker polyline records the triple that forms the acute
						// angle, with the apex in the middle, for display alongside the apex
						// point.
						Polyline3d marker = new Polyline3d(3);
						marker.add(xx[ii1], yy[ii1], zz[ii1]);
						marker.add(xx[ii2], yy[ii2], zz[ii2]);
						marker.add(xx[ii0], yy[ii0], zz[ii0]);
						CheckSet sxt1 = new CheckSet(controllerField,
							pline[ii], ii2Point3d, marker, degree);
						arrayList.add(sxt1);
					}
					if (swapDone) {
						break;
					}
				}
			}
			Chk.wrt("SHPDataUtil::listupAcuteAngle2D end consecutive = "
				+ Fmt.insertComma(outCount));
			if (arrayList.isEmpty() == false) {
				CheckSet[] sxtGeom = CheckSetUtil.systemArraycopy(arrayList);
				Arrays.sort(sxtGeom);
				for (int ii = 0; ii < sxtGeom.length; ii++) {
					// Unlike the proximity listing, each acute angle is one entry, so the entries
					// are numbered 1, 2, 3 in sorted order.
					sxtGeom[ii].setNumber(ii + 1);
					info.addInfo(sxtGeom[ii]);
				}
			}
			return outCount;
	}
}
