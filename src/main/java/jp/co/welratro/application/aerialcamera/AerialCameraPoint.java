/*
 * Holds one aerial photo's exposure station: its flight line, photo number, ground position and
 * omega, phi and kappa angles, plus footprint geometry that other code computes and stores through
 * the setters. There are two footprints, one cut from terrain (DEM, with matching top and bottom
 * intersection lines) and one cut at a reference elevation. Each footprint setter checks that
 * every polyline is strictly closed, and only then builds a cached PolygonOutside array; otherwise
 * the cache is set to null. The polygon accessors rebuild the cache from the stored polylines
 * while it is null. The setters must run first, since the geometry queries return null or 0 until
 * the polylines exist.
 */
package jp.co.welratro.application.aerialcamera;

import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Point3d;

/**
 * 空中写真中心点
 */
public class AerialCameraPoint
{
	/**
	 * 所属する撮影経路
	 */
	private final AerialCameraLine	aerialCameraLine;
	
	/**
	 * 写真番号(文字列)
	 */
	private final String			stringID;
	
	/**
	 * 写真の３次元座標 X
	 */
	private final double			coordX;
	
	/**
	 * 写真の３次元座標 Y
	 */
	private final double			coordY;
	
	/**
	 * 写真の３次元座標 Z
	 */
	private final double			coordZ;
	
	/**
	 * 写真のオメガ角（度）
	 */
	private final double			degreeOmega;
	
	/**
	 * 写真のファイ角（度）
	 */
	private final double			degreePhi;
	
	/**
	 * 写真のカッパ角（度）
	 */
	private final double			degreeKappa;
	
	/**
	 * 地上座標系→機体座標系の変換行列
	 */
	private Matrix3d				matrix3dRealToPlatform;
	
	/**
	 * 機体座標系→地上座標系の変換行列
	 */
	private Matrix3d				matrix3dPlatformToReal;
	
	/**
	 * DEMによる写真の写る範囲の配列
	 */
	private Polyline3d[]			polyline3dDem;
	
	/**
	 * 写真の下平面との交線の配列
	 */
	private Polyline3d[]			polyline3dBottom;
	
	/**
	 * 写真の上平面との交線の配列
	 */
	private Polyline3d[]			polyline3dTop;
	
	/**
	 * 基準高線による写真の写る範囲
	 */
	private Polyline3d[]			polyline3dRef;
	
	/**
	 * polyline3dRef の PolygonOusideクラス版。初期値null。
	 */
	private PolygonOutside[]		polygonOutsideRef = null;
	
	/**
	 * polyline3dDem の PolygonOusideクラス版。初期値null。
	 */
	private PolygonOutside[]		polygonOutsideDem = null;
	
	/**
	 * 写真の写る範囲のピラミッド(TriPointのarray)
	 */
	private TriPoint[]				triPointPyramid;
	
	/**
	 * 写真の右側のDEMのポイントの配列
	 */
	private Point3d[]				point3dDemR;
	
	/**
	 * 写真の左側のDEMのポイントの配列
	 */
	private Point3d[]				point3dDemL;
	
	/**
	 * 前の写真との重複率(polygon)　最初の点のみ-1
	 */
	private double					overlapPercentPolygon	= -1;
	
	/**
	 * 前の写真との重複率(polyline)　最初の点のみ-1
	 */
	private double					overlapPercentPolyline	= -1;
	
	/**
	 * 前の写真との重複長(polyline)
	 */
	private double					overlapLengthPolyline	= 0.0;
	
	/**
	 * 主点間距離/基線長 の割合(%)
	 */
	private double					主点基線長_percent;
	
	/**
	 * 基本情報をセットするコンストラクター
	 * @param aerialCameraLine	何行目の飛行かの登録先
	 * @param stringID			写真番号の文字列
	 * @param coordX			写真座標 X
	 * @param coordY			写真座標 Y
	 * @param coordZ			写真座標 Z
	 * @param degreeOmega		オメガ角(度)
	 * @param degreePhi			ファイ角(度)
	 * @param degreeKappa		カッパ角(度)
	 */
	AerialCameraPoint(
			AerialCameraLine aerialCameraLine,
			String stringID,
			double coordX,
			double coordY,
			double coordZ,
			double degreeOmega,
			double degreePhi,
			double degreeKappa)
	{
		/**
		 * 所属する撮影経路
		 */
		this.aerialCameraLine = aerialCameraLine;
		
		/**
		 * 写真番号(文字列)
		 */
		this.stringID = stringID;
		
		/**
		 * 写真の３次元座標 X
		 */
		this.coordX = coordX;
		
		/**
		 * 写真の３次元座標 Y
		 */
		this.coordY = coordY;
		
		/**
		 * 写真の３次元座標 Z
		 */
		this.coordZ = coordZ;
		
		/**
		 * オメガ角
		 */
		this.degreeOmega = degreeOmega;
		
		/**
		 * ファイ角
		 */
		this.degreePhi = degreePhi;
		
		/**
		 * カッパ角
		 */
		this.degreeKappa = degreeKappa;
	}
	
	/**
	 * 航路番号を返す
	 */
	public int getLineNumber()
	{
		// With no owning line, this logs and returns -1 rather than throwing.
		if (aerialCameraLine != null)
		{
			return aerialCameraLine.getLineNumber();
		}
		
		Chk.wrt("AerialCameraPoint::getLineNumber aerialCameraLine is null");
		return -1;
	}
	
	/**
	 * 写真番号の文字列を返す
	 */
	public String getStringID()
	{
		return stringID;
	}
	
	/**
	 * 写真番号を返す
	 */
	public int getPhotoNumber()
	{
		// The number is parsed on every call from the stored string, so it can be read only as far
		// as StringUtil.parseInt accepts stringID.
		return StringUtil.parseInt(stringID);
	}
	
	/**
	 * DEMの写真の写る範囲を返す
	 * @return DEMの写真の写る範囲
	 */
	public Polyline3d[] getPolyline3dDem()
	{
		return polyline3dDem;
	}
	
	/**
	 * DEM写真の写る範囲をセットする
	 * @param polyline3dDem	DEMの写真の写る範囲
	 * @param polyline3dTop	上平面との交線
	 * @param polyline3dBottom	下平面との交線
	 * @param checkInfo	チェック用のデータ追加、不要ならnull
	 */
	public void setPolyline3dDem(Polyline3d[] polyline3dDem,
			Polyline3d[] polyline3dTop,
			Polyline3d[] polyline3dBottom,
			CheckInfo checkInfo)
	{
		// Null or empty input is logged and ignored, so the earlier polylines and polygon cache
		// stay as they were.
		if ((polyline3dDem == null) || (polyline3dDem.length == 0))
		{
			ErrorLog.println("AerialCameraPoint::setPolyline3dDem is null");
			return;
		}
		
		// The caller's arrays are stored as given, not cloned as setPolyline3dRef does. Top and
		// bottom are not checked here and may be null, which isOnBottomOrTop tolerates.
		this.polyline3dDem = polyline3dDem;
		this.polyline3dTop = polyline3dTop;
		this.polyline3dBottom = polyline3dBottom;
		
		// 各ラインが閉じているか
		boolean closed = true;
		
		// The scan stops at the first open polyline, so only that one is reported to checkInfo.
		for (int ii = 0 ; ii < polyline3dDem.length ; ii++)
		{
			if (!polyline3dDem[ii].isClosedStrict())
			{
				Chk.wrt("AerialCameraPoint::setPolyline3dDem polyline3dArg[" + ii + "] not closed stringID="
						+ this.stringID);
				closed = false;
				
				// 調査用データ追加する
				if (checkInfo != null)
				{
					// A clone is handed to checkInfo, so the stored polyline is not the object
					// that goes into the diagnostic record.
					Polyline3d polyline3dErr = (Polyline3d) polyline3dDem[ii].clone();
					Point3d point3dErrStart = polyline3dErr.getFirstPoint();
					String polyW = "DEMのTINから計算した範囲のポリゴンが閉じていない";
					polyW += " LINE=" + aerialCameraLine.getLineNumber();
					polyW += " ID=" + getStringID();
					polyW += " 頂点数=" + Fmt.insertComma(polyline3dErr.size());
					
					// This is the 2D gap between the start and end points, formatted to 3 decimals
					// so the log shows how far the ring is from closing.
					double dd = polyline3dDem[ii].getGap2D();
					String ddW = Fmt.fmt(dd, 3);
					polyW += " 始点と終点の隙間(2D)=" + ddW;
					checkInfo.addInfo(0, polyW, polyline3dErr, point3dErrStart, polyline3dErr);
				}
				
				break;
			}
		}
		
		// 各ラインが閉じているときdemのポリゴンオジェクトを作成しておく
		if (closed)
		{
			// The cache is built only when every ring is closed, then reordered with
			// sortFromLagetArea. getPolygonOusideDem applies the same ordering on its lazy path.
			this.polygonOutsideDem = PolygonCheckerUtil.createPolylgonOutside(polyline3dDem);
			PolygonOutsideUtil.sortFromLagetArea(this.polygonOutsideDem);
		}
		else
		{
			// Clearing the cache on an open ring keeps a polygon from an earlier call from
			// outliving the polylines it came from.
			this.polygonOutsideDem = null;
		}
	}
	
	/**
	 * 基準高から計算する写真の写る範囲を返す
	 * @return 基準高から計算する写真の写る範囲
	 */
	public Polyline3d[] getPolyline3dRef()
	{
		return polyline3dRef;
	}
	
	/**
	 * 基準高から計算する写真の写る範囲をセットする
	 */
	public void setPolyline3dRef(Polyline3d[] polyline3dRef)
	{
		if ((polyline3dRef == null) || (polyline3dRef.length == 0))
		{
			ErrorLog.println("AerialCameraPoint::setPolyline3dRef polyline3dRef0 is null");
			return;
		}
		
		// More than one reference polyline is only logged, not rejected; every entry is still
		// cloned and checked below.
		if (polyline3dRef.length != 1)
		{
			Chk.wrt("AerialCameraPoint::setPolyline3dRef polyline3dRef0.length = " + polyline3dRef.length);
		}
		
		// クローンをセットする
		Polyline3d[] polyline3drefNew = new Polyline3d[polyline3dRef.length];
		// Clones are stored, so the caller can keep changing its own array without touching this
		// footprint.
		for (int ii = 0 ; ii < polyline3dRef.length ; ii++)
		{
			polyline3drefNew[ii] = (Polyline3d) polyline3dRef[ii].clone();
		}
		this.polyline3dRef = polyline3drefNew;
		
		boolean closed = true;
		
		for (int ii = 0 ; ii < this.polyline3dRef.length ; ii++)
		{
			if (!this.polyline3dRef[ii].isClosedStrict())
			{
				Chk.wrt("AerialCameraPoint::setPolyline3dRef polyline3dRef[" + ii + "] not closed stringID="
						+ this.stringID);
				
				// The 2D distance between the first and last points is logged to show how large
				// the opening is.
				Point3d first = this.polyline3dRef[ii].getFirstPoint();
				Point3d last = this.polyline3dRef[ii].getLastPoint();
				double dx = last.x - first.x;
				double dy = last.y - first.y;
				double dd = Math.sqrt(dx * dx + dy * dy);
				
				Chk.wrt("AerialCameraPoint::setPolyline3dRef dx = " + dx);
				Chk.wrt("AerialCameraPoint::setPolyline3dRef dy = " + dy);
				Chk.wrt("AerialCameraPoint::setPolyline3dRef dd = " + dd);
				Chk.wrt("AerialCameraPoint::setPolyline3dRef stringID = " + this.stringID);
				
				closed = false;
				break;
			}
		}
		
		// 各ラインが閉じているときrefのポリゴンオジェクトを作成
		if (closed)
		{
			// Unlike the DEM cache, the reference polygons are not reordered by area.
			this.polygonOutsideRef = PolygonCheckerUtil.createPolylgonOutside(this.polyline3dRef);
		}
		else
		{
			this.polygonOutsideRef = null;
		}
		
	}
	
	/**
	 * 写る範囲の四角形を計算して返す
	 * @return 写る範囲の四角形を計算して返す
	 */
	Rect2d getRect2dRef()
	{
		// This returns null until setPolyline3dRef has stored a footprint.
		if (this.polyline3dRef == null)
		{
			ErrorLog.println("AerialCameraPoint::getRect2dRef polyline3dRef is null");
			return null;
		}
		
		Rect2d rect2dRef = new Rect2d();
		// The rectangle is the 2D bounding box over all reference polylines.
		rect2dRef.expand(this.polyline3dRef);
		return rect2dRef;
	}
	
	/**
	 * demのPolygonOutside配列の複製を返す。
	 * まだ作成されていなければ、セットされたpolylineから計算する。
	 * @param checkInfo チェック用のデータ追加、不要ならnull
	 * @return DEMのpolygon
	 */
	public PolygonOutside[] getPolygonOusideDem(CheckInfo checkInfo)
	{
		// The cache is never handed out here; callers get the result of PolygonOutsideUtil.clone.
		if (this.polygonOutsideDem != null)
		{
			return PolygonOutsideUtil.clone(this.polygonOutsideDem);
		}
		
		// polylineからpolygonを作る
		if (this.polyline3dDem == null)
		{
			return null;
		}
		
		// 各ラインが閉じているか
		boolean closed = true;
		// Unlike the setter, this checks every ring without stopping and writes nothing to
		// checkInfo, which is unused here.
		for (int ii = 0 ; ii < this.polyline3dDem.length ; ii++)
		{
			if (!this.polyline3dDem[ii].isClosedStrict())
			{
				closed = false;
			}
		}
		
		if (!closed)
		{
			return null;
		}
		
		// 各ラインが閉じているときdemのポリゴンオジェクトを作成
		this.polygonOutsideDem = PolygonCheckerUtil.createPolylgonOutside(this.polyline3dDem);
		// The same ordering as setPolyline3dDem, so the order of the cached array does not depend
		// on which path built it.
		PolygonOutsideUtil.sortFromLagetArea(this.polygonOutsideDem);
		return PolygonOutsideUtil.clone(this.polygonOutsideDem);
	}
	
	/**
	 * refのPolygonOutside配列を作成する。
	 * 既にpolygonOutsideRefがセットされていればそれを返す。
	 * まだなら、polyline3dRefからpolygonOutside配列を作る。
	 * polyline3dRefも存在しない場合はnullを返す。
	 * @param checkInfo チェック用のデータ追加、不要ならnull
	 * @return refのpolygon
	 */
	public PolygonOutside[] createPolygonOusideRef(CheckInfo checkInfo)
	{
		// Unlike getPolygonOusideDem, this returns the cached array itself, not a clone.
		if (this.polygonOutsideRef != null)
		{
			return this.polygonOutsideRef;
		}
		
		// polylineからpolygonを作る
		if (this.polyline3dRef == null)
		{
			Chk.wrt("AerialCameraPoint::createPolygonOusideRef polygonOutsideRef is null");
			return null;
		}
		
		boolean closed = true;
		// Every open ring is reported, not just the first, before null is returned.
		for (int ii = 0 ; ii < this.polyline3dRef.length ; ii++)
		{
			if (!this.polyline3dRef[ii].isClosedStrict())
			{
				if (checkInfo != null)
				{
					Polyline3d polyline3dRef = (Polyline3d) this.polyline3dRef[ii].clone();
					Point3d point3dRefStart = polyline3dRef.getFirstPoint();
					checkInfo.addInfo(0, "写っている範囲線が閉じていません LINE="
							+ this.getLineNumber() + " ID=" + this.stringID, polyline3dRef, point3dRefStart, polyline3dRef);
				}
				closed = false;
			}
		}
		
		if (!closed)
		{
			return null;
		}
		
		// 各ラインが閉じているときrefのポリゴンオジェクトを作成
		PolygonOutside[] polygonOutsideRef = PolygonCheckerUtil.createPolylgonOutside(this.polyline3dRef);
		this.polygonOutsideRef = PolygonOutsideUtil.clone(polygonOutsideRef);
		return polygonOutsideRef;
	}
	
	/**
	 * demのPolygonOutside配列を作成する。
	 * 既にpolygonOutsideDemがセットされていればそれを返す。
	 * まだなら、polyline3dDemからpolygonOutside配列を作る。
	 * polyline3dDemも存在しない場合はnullを返す。
	 * @param checkInfo チェック用のデータ追加、不要ならnull
	 * @return demのpolygon
	 */
	public PolygonOutside[] createPolygonOusideDem(CheckInfo checkInfo)
	{
		// Returns the cached array itself, like createPolygonOusideRef.
		if (this.polygonOutsideDem != null)
		{
			return this.polygonOutsideDem;
		}
		
		// polylineからpolygonを作る
		if (this.polyline3dDem == null)
		{
			Chk.wrt("AerialCameraPoint::createPolygonOusideDem polygonOutsideDem is null");
			return null;
		}
		
		boolean closed = true;
		// Every open DEM ring is reported to checkInfo when it is supplied.
		for (int ii = 0 ; ii < this.polyline3dDem.length ; ii++)
		{
			if (!this.polyline3dDem[ii].isClosedStrict())
			{
				if (checkInfo != null)
				{
					Polyline3d polyline3dDem = (Polyline3d) this.polyline3dDem[ii].clone();
					Point3d point3dErr = polyline3dDem.getFirstPoint();
					checkInfo.addInfo(0, "写っている地形の範囲線が閉じていません LINE="
							+ this.getLineNumber() + " ID=" + this.stringID, polyline3dDem, point3dErr, polyline3dDem);
				}
				closed = false;
			}
		}
		
		if (!closed)
		{
			return null;
		}
		
		// 各ラインが閉じているときdemのポリゴンオジェクトを作成
		PolygonOutside[] polygonOutsideDem = PolygonCheckerUtil.createPolylgonOutside(this.polyline3dDem);
		this.polygonOutsideDem = PolygonOutsideUtil.clone(polygonOutsideDem);
		return polygonOutsideDem;
	}
	
	/**
	 * 写真の写る範囲四角錐をセットする
	 * @param triPointPyramid 写真の写る範囲四角錐の配列
	 */
	public void setTriPointPyramid(TriPoint[] triPointPyramid)
	{
		this.triPointPyramid = triPointPyramid;
	}
	
	/**
	 * ポリゴンによる重複率
	 * @param percent 重複率(%)
	 */
	public void setOverlapPercentPolygon(double percent)
	{
		this.overlapPercentPolygon = percent;
	}
	
	/**
	 * ポリラインによる重複率
	 * @param percent 重複率(%)
	 */
	public void setOverlapPercentPolyline(double percent)
	{
		this.overlapPercentPolyline = percent;
	}
	
	/**
	 * ポリラインによる重複長
	 * @param overlapLengthPolyline 重複長(m)
	 */
	public void setOverlapLengthPolyline(double overlapLengthPolyline)
	{
		this.overlapLengthPolyline = overlapLengthPolyline;
	}
	
	/**
	 * 主点間の距離 / 基線長 の割合(%)
	 * @param percent 割合(%)
	 */
	public void set主点基線長_percent(double percent)
	{
		this.主点基線長_percent = percent;
	}
	
	/**
	 * 写真のオメガ角（度）を返す
	 * @return 写真のオメガ角（度）
	 */
	public double getDegreeOmega()
	{
		return degreeOmega;
	}
	
	/**
	 * 写真のファイ角（度）を返す
	 * @return 写真のファイ角（度）
	 */
	public double getDegreePhi()
	{
		return degreePhi;
	}
	
	/**
	 * 写真のカッパ角（度）を返す
	 * @return 写真のカッパ角（度）
	 */
	public double getDegreeKappa()
	{
		return degreeKappa;
	}
	
	/**
	 * Stays -1 until setOverlapPercentPolygon is called; the field comment reserves -1 for the
	 * first photo.
	 */
	public double getOverlapPercentPolygon()
	{
		return overlapPercentPolygon;
	}
	
	/**
	 * ポリラインによる重複率を返す
	 * @return 重複率(%)
	 */
	public double getOverlapPercentPolyline()
	{
		return overlapPercentPolyline;
	}
	
	/**
	 * 主点間の距離 / 基線長 の割合(%)を返す
	 */
	public double get主点基線長_percent()
	{
		return 主点基線長_percent;
	}
	
	public double getCoordX()
	{
		return coordX;
	}
	
	public double getCoordY()
	{
		return coordY;
	}
	
	public double getCoordZ()
	{
		return coordZ;
	}
	
	/**
	 * 地上座標系→機体座標系の変換行列をセットする
	 * @param matrix3dRealToPlatform 変換行列
	 */
	public void setMatrix3dRealToPlatform(Matrix3d matrix3dRealToPlatform)
	{
		this.matrix3dRealToPlatform = matrix3dRealToPlatform;
	}
	
	public Matrix3d getMatrix3dRealToPlatform()
	{
		return matrix3dRealToPlatform;
	}
	
	/**
	 * 写真の写る四角錐の配列を返す
	 * @return 写真の写る四角錐の配列
	 */
	public TriPoint[] getTriPointPyramid()
	{
		return triPointPyramid;
	}
	
	/**
	 * 機体座標系→地上座標系の変換行列をセットする
	 * @param matrix3dPlatformToReal 変換行列
	 */
	public void setMatrix3dPlatformToReal(Matrix3d matrix3dPlatformToReal)
	{
		this.matrix3dPlatformToReal = matrix3dPlatformToReal;
	}
	
	/**
	 * refの範囲線の一番長い辺の長さを計算する。
	 * @return 長い辺の長さ
	 */
	double getMaxSegmentLengthRef()
	{
		if (this.polyline3dRef == null)
		{
			ErrorLog.println("AerialCameraPoint::getMaxSegmentLengthRef polyline3dRef is null");
			// Returns 0 when no reference footprint is stored.
			return 0;
		}
		
		// A single polyline is expected, and a closed quadrilateral of 5 vertices (4 corners plus
		// the repeated start); other shapes are logged but still measured.
		if (this.polyline3dRef.length != 1)
		{
			Chk.wrt("AerialCameraPoint::getMaxSegmentLengthRef polyline3dRef.length = " + this.polyline3dRef.length);
		}
		
		double maxSegmentLength2 = 0;
		for (int ii = 0 ; ii < this.polyline3dRef.length ; ii++)
		{
			int coordN = this.polyline3dRef[ii].size();
			
			if (coordN != 5)
			{
				Chk.wrt("AerialCameraPoint::getMaxSegmentLengthRef ii=" + ii + " coordN=" + coordN);
			}
			
			double[] x = this.polyline3dRef[ii].getX();
			double[] y = this.polyline3dRef[ii].getY();
			// Each consecutive pair is compared by squared XY length, with Z ignored, and the
			// square root is taken once at the end. For example, the ring
			// (0,0),(100,0),(100,60),(0,60),(0,0) gives 10000, 3600, 10000 and 3600, so the result
			// is 100.
			for (int jj = 0, kk = 1 ; kk < coordN ; jj++, kk++)
			{
				double dx = x[kk] - x[jj];
				double dy = y[kk] - y[jj];
				double dd = dx * dx + dy * dy;
				
				if (dd > maxSegmentLength2)
				{
					maxSegmentLength2 = dd;
				}
			}
		}
		double maxSegmentLength = Math.sqrt(maxSegmentLength2);
		return maxSegmentLength;
	}
	
	/**
	 * demの写る範囲の外接直方体の中心を計算して返す。
	 * @return 中心
	 */
	Point3d getPoint3dDem()
	{
		// The result is the midpoint of the 3D bounding box of all DEM polylines. For example, x
		// from 100 to 300 and z from 40 to 60 give x=200 and z=50.
		if ((this.polyline3dDem == null) || (this.polyline3dDem.length == 0))
		{
			ErrorLog.println("AerialCameraPoint::getPoint3dDem polyline3dDem is null");
			return null;
		}
		
		Rect3d rect3dDem = new Rect3d();
		rect3dDem.expand(this.polyline3dDem);
		
		// An invalid box gives null instead of a midpoint built from unset bounds.
		if (!rect3dDem.isValid())
		{
			ErrorLog.println("AerialCameraPoint::getPoint3dDem rect3d is not valid");
			return null;
		}
		
		Point3d point3dDem = new Point3d(
				(rect3dDem.minX + rect3dDem.maxX) / 2.0,
				(rect3dDem.minY + rect3dDem.maxY) / 2.0,
				(rect3dDem.minZ + rect3dDem.maxZ) / 2.0);
		
		return point3dDem;
	}
	
	/**
	 * 写真の写る範囲のPointの配列を左右に分けてセットする。
	 * @param point3dDemR
	 * @param point3dDemL
	 */
	void setPoint3dDemSide(Point3d[] point3dDemR, Point3d[] point3dDemL)
	{
		// The arrays are kept as passed, and either may be null.
		this.point3dDemR = point3dDemR;
		this.point3dDemL = point3dDemL;
	}
	
	/**
	 * 写真の写る範囲の片側のPointをリストに追加する。
	 * @param side true=右  false=左
	 * @param point3dList 配列に追加する
	 * @return 追加したポイントの数
	 */
	int getPoint3dDemSide(boolean side, ArrayList point3dList)
	{
		Point3d[] point3dDemXX = null;
		// true selects the right-hand points and false the left-hand points.
		if (side)
		{
			point3dDemXX = this.point3dDemR;
		}
		else
		{
			point3dDemXX = this.point3dDemL;
		}
		
		// A side that was never set adds nothing and counts 0.
		if (point3dDemXX == null)
		{
			return 0;
		}
		
		for (int ii = 0 ; ii < point3dDemXX.length ; ii++)
		{
			point3dList.add(point3dDemXX[ii]);
		}
		
		return point3dDemXX.length;
	}
	
	/**
	 * 写真の写る範囲の左右両方のPointをリストに追加する。
	 * @param point3dList 配列に追加する
	 * @return 追加したポイントの数
	 */
	int getPoint3dDemSide(ArrayList point3dList)
	{
		// Right points are appended before left points; the count is the number added to the list,
		// not the list's total size.
		int count = 0;
		if (this.point3dDemR != null)
		{
			for (int ii = 0 ; ii < this.point3dDemR.length ; ii++)
			{
				point3dList.add(this.point3dDemR[ii]);
				count++;
			}
		}
		
		if (this.point3dDemL != null)
		{
			for (int ii = 0 ; ii < this.point3dDemL.length ; ii++)
			{
				point3dList.add(this.point3dDemL[ii]);
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * 座標が下平面または上平面との交線上にあるか
	 * @param x X座標
	 * @param y Y座標
	 * @return 交線上にあればtrue
	 */
	public boolean isOnBottomOrTop(double x, double y)
	{
		// Bottom lines are tested before top lines, and the first hit returns true. A null set is
		// logged and treated as no match, not as an error.
		if (this.polyline3dBottom != null)
		{
			for (int ii = 0 ; ii < this.polyline3dBottom.length ; ii++)
			{
				Polyline3d polyline3d = this.polyline3dBottom[ii];
				if (polyline3d.isOnPolyline(x, y, true))
				{
					return true;
				}
			}
		}
		else
		{
			Chk.wrt("AerialCameraPoint::isOnBottomOrTop polyline3dBottom is null");
		}
		
		if (this.polyline3dTop != null)
		{
			for (int ii = 0 ; ii < this.polyline3dTop.length ; ii++)
			{
				Polyline3d polyline3d = this.polyline3dTop[ii];
				if (polyline3d.isOnPolyline(x, y, true))
				{
					return true;
				}
			}
		}
		else
		{
			Chk.wrt("AerialCameraPoint::isOnBottomOrTop polyline3dTop is null");
		}
		
		return false;
	}
	
}
