/*
 * Represents a triangle given by three 3D vertices. The constructor classifies it once into a
 * slope type, from the angle of its plane under a scheme chosen through TriPointStatic, and an
 * elevation type, from the mean of its vertex heights. Later queries such as getElevation,
 * isInTriangle and the getIntersection overloads switch on the slope type, and they return false
 * or zero for point, line and, mostly, vertical faces. Many methods read results that Geom2d and
 * Geom3d leave in static fields (parameterA to D, parameterS, intersectionX to Z, elevation), so
 * each field must be read right after the call that set it. The vertices are held by reference and
 * may be shared between triangles. The transform methods move those points in place and never
 * rerun the classification.
 */
package ixdefen.geometry;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.PrintStream;

import ixdefen.swing.DrawUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;
import org.jogamp.vecmath.Vector3d;

/**
 * 3点の{@link org.jogamp.vecmath.Point3d}の頂点座標で表現される
 * 三角形のオブジェクトを表すクラス。三角形オブジェクトは
 * 頂点座標の他、傾斜タイプ、標高タイプなどのデータ
 * を持つ。
 */
public
class TriPoint implements Cloneable , Comparable
{
	/** 平面傾斜タイプ、水平面 */
	public static final byte	TYPE_SLOPE_00_00	= 0;
	/** 平面傾斜タイプ、2度未満 */
	public static final byte	TYPE_SLOPE_1_00_02	= 1;
	/** 平面傾斜タイプ、2度以上、8未満 */
	public static final byte	TYPE_SLOPE_1_02_08	= 2;
	/** 平面傾斜タイプ、8度以上、30度未満 */
	public static final byte	TYPE_SLOPE_1_08_30	= 3;
	/** 平面傾斜タイプ、30度以上40度未満 */
	public static final byte	TYPE_SLOPE_1_30_40	= 4;
	/** 平面傾斜タイプ、40度以上 */
	public static final byte	TYPE_SLOPE_1_40_90	= 5;

	/** 平面傾斜タイプ、10度未満 */
	public static final byte	TYPE_SLOPE_2_00_10	= 6;
	/** 平面傾斜タイプ、10度以上、20度未満 */
	public static final byte	TYPE_SLOPE_2_10_20	= 7;
	/** 平面傾斜タイプ、20度以上30度未満 */
	public static final byte	TYPE_SLOPE_2_20_30	= 8;
	/** 平面傾斜タイプ、30度以上45度未満 */
	public static final byte	TYPE_SLOPE_2_30_45	= 9;
	/** 平面傾斜タイプ、45度以上 */
	public static final byte	TYPE_SLOPE_2_45_90	= 10;

	/** 平面傾斜タイプ、10度未満 */
	public static final byte	TYPE_SLOPE_3_00_10	= 11;
	/** 平面傾斜タイプ、10度以上15度未満 */
	public static final byte	TYPE_SLOPE_3_10_15	= 12;
	/** 平面傾斜タイプ、15度以上20度未満 */
	public static final byte	TYPE_SLOPE_3_15_20	= 13;
	/** 平面傾斜タイプ、20度以上25度未満 */
	public static final byte	TYPE_SLOPE_3_20_25	= 14;
	/** 平面傾斜タイプ、25度以上30度未満 */
	public static final byte	TYPE_SLOPE_3_25_30	= 15;
	/** 平面傾斜タイプ、30度以上35度未満 */
	public static final byte	TYPE_SLOPE_3_30_35	= 16;
	/** 平面傾斜タイプ、35度以上 */
	public static final byte	TYPE_SLOPE_3_35_90	= 17;

	/** 平面傾斜タイプ、30度未満 */
	public static final byte	TYPE_SLOPE_4_00_30	= 18;
	/** 平面傾斜タイプ、30度以上35度未満 */
	public static final byte	TYPE_SLOPE_4_30_35	= 19;
	/** 平面傾斜タイプ、35度以上40度未満 */
	public static final byte	TYPE_SLOPE_4_35_40	= 20;
	/** 平面傾斜タイプ、40度以上 */
	public static final byte	TYPE_SLOPE_4_40_90	= 21;

	/** 平面傾斜タイプ、2度未満 */
	public static final byte	TYPE_SLOPE_5_00_02	= 22;
	/** 平面傾斜タイプ、2度以上10度未満 */
	public static final byte	TYPE_SLOPE_5_02_10	= 23;
	/** 平面傾斜タイプ、10度以上 */
	public static final byte	TYPE_SLOPE_5_10_90	= 24;

	/** 平面傾斜タイプ、2度未満 */
	public static final byte	TYPE_SLOPE_6_00_02	= 25;
	/** 平面傾斜タイプ、2度以上15度未満 */
	public static final byte	TYPE_SLOPE_6_02_15	= 26;
	/** 平面傾斜タイプ、15度以上20度未満 */
	public static final byte	TYPE_SLOPE_6_15_20	= 27;
	/** 平面傾斜タイプ、20度以上30度未満 */
	public static final byte	TYPE_SLOPE_6_20_30	= 28;
	/** 平面傾斜タイプ、30度以上45度未満 */
	public static final byte	TYPE_SLOPE_6_30_45	= 29;
	/** 平面傾斜タイプ、45度以上 */
	public static final byte	TYPE_SLOPE_6_45_90	= 30;

	/** 平面傾斜タイプ、水平面と垂直面以外の全傾斜 */
	public static final byte	TYPE_SLOPE_8_00_90	= 31;

	/** 平面傾斜タイプ、1/1、45度未満 */
	public static final byte	TYPE_SLOPE_9_00_45	= 32;
	/** 平面傾斜タイプ、1/1、45度以上 */
	public static final byte	TYPE_SLOPE_9_45_90	= 33;

	/** 平面傾斜タイプ、垂直面 */
	public static final byte	TYPE_SLOPE_90_90	= 34;

	/** 平面傾斜タイプ、未分類の初期値 */
	public static final byte	TYPE_SLOPE_00_90	= 35;

	/** 平面傾斜タイプ、ユニークな線 */
	public static final byte	TYPE_SLOPE_LINE		= 36;

	/** 平面傾斜タイプ、ユニークな点 */
	public static final byte	TYPE_SLOPE_POINT	= 37;

	/**
	 * Equals TYPE_SLOPE_LINE (36), so the plane slope types 0 to 35 lie below it, and the line and
	 * point types lie at or above it.
	 */
	public static final byte	TYPE_SLOPE_VALID_SIZE	= TYPE_SLOPE_LINE;

	/** 標高タイプ、単に陸 */
	public static final byte	TYPE_ELEV_LAND			= 0;
	/** 標高タイプ、標高0 */
	public static final byte	TYPE_ELEV_ZERO			= 1;
	/** 標高タイプ、浅い海底 */
	public static final byte	TYPE_ELEV_SHALLOW		= 2;
	/** 標高タイプ、深い海底 */
	public static final byte	TYPE_ELEV_DEEP			= 3;

	/**
	 * Number of elevation types. Valid typeElev values run from 0 to 3.
	 */
	public static final byte	TYPE_ELEV_SIZE			= 4;

	/**
	 * Bit field copied by clone. In the code shown, only the FLAGS_IS_DONE bit is read or written,
	 * through isDone and setDone.
	 */
	protected byte				flags;
	/** {@link #flags} 計算処理済みかどうかの識別ビット */
	private static final byte	FLAGS_IS_DONE			= 0x01;

	/** 平面傾斜タイプの分類方式1 */
	public static final int TIN_SLOPE_TYPE_1			= 1;
	/** 平面傾斜タイプの分類方式2 */
	public static final int TIN_SLOPE_TYPE_2 			= 2;
	/** 平面傾斜タイプの分類方式3 */
	public static final int TIN_SLOPE_TYPE_3			= 3;
	/** 平面傾斜タイプの分類方式4 */
	public static final int TIN_SLOPE_TYPE_4			= 4;
	/** 平面傾斜タイプの分類方式5 */
	public static final int TIN_SLOPE_TYPE_5			= 5;
	/** 平面傾斜タイプの分類方式6 */
	public static final int TIN_SLOPE_TYPE_6			= 6;
	/** 平面傾斜タイプの分類方式8 */
	public static final int TIN_SLOPE_TYPE_8			= 8;

	/** 平面傾斜タイプの分類で45度未満と45度以上を扱う */
	public static final int TIN_SLOPE_TYPE_9			= 9;

	/**
	 * Public and stored by reference from the constructor. Changing these points from outside
	 * changes the geometry without updating typeSlope, typeElev or slopeAngle.
	 */
	public Point3d apex0;
	public Point3d apex1;
	public Point3d apex2;

	/**
	 * Stays null until a setTextureCoord overload allocates six floats, laid out as u,v pairs for
	 * apex0, apex1 and apex2 in that order.
	 */
	private float[] texture = null;
	/**
	 * Plain value with a default of 0, kept only through setLayer, getLayer and clone.
	 */
	private int layer = 0;

	/**
	 * 平面の傾斜角度（ラジアン）。
	 */
	private float slopeAngle;

	/**
	 * One of the TYPE_SLOPE_* values. It is fixed by the constructor, and every query switch
	 * branches on it.
	 */
	private byte typeSlope;

	/**
	 * One of the TYPE_ELEV_* values, derived from the vertex heights at construction.
	 */
	private byte typeElev;

	/**
	 * Package-private constructor that leaves the apexes null and typeSlope at 0 (the value of
	 * TYPE_SLOPE_00_00). Callers must assign the vertices before calling any other method.
	 */
	TriPoint()
	{
	}

	/**
	 * Stores the three points without copying them, runs the geometric degeneracy tests first,
	 * then optionally refines typeSlope by plane angle, and finally sets typeElev.
	 */
	public
	TriPoint(
		final Point3d vertex0 , final Point3d vertex1 , final Point3d vertex2)
	{
		apex0 = vertex0;
		apex1 = vertex1;
		apex2 = vertex2;

		// Start from the unclassified value 35, so that a proper triangle matching none of the
		// tests below keeps a type that the query switches still treat as a usable plane.
		typeSlope = TYPE_SLOPE_00_90;
		// Both areas are computed once here. area2D uses the XY projection and area3D the true
		// triangle, and the branches below compare each against exact zero.
		double area2D = Geom2d.getArea(
			apex0.x , apex0.y ,
			apex1.x , apex1.y , apex2.x , apex2.y);
		double area3D = Geom3d.getTriangleArea(apex0, apex1, apex2);
		if ((apex0.x == apex1.x) &&
			(apex1.x == apex2.x) &&
			(apex0.y == apex1.y) &&
			(apex1.y == apex2.y) &&
			(apex0.z == apex1.z) &&
			(apex1.z == apex2.z)) {
			// All three vertices coincide exactly in x, y and z, for example three copies of
			// (1,2,3).
			typeSlope = TYPE_SLOPE_POINT;
			slopeAngle = 0.0f;
		}else if (((apex0.x == apex1.x) && (apex0.y == apex1.y) && (apex0.z == apex1.z)) ||
				((apex1.x == apex2.x) && (apex1.y == apex2.y) && (apex1.z == apex2.z)) ||
				((apex2.x == apex0.x) && (apex2.y == apex0.y) && (apex2.z == apex0.z))) {
			// Exactly two vertices coincide, so the triangle collapses to a segment, with slope
			// angle 0.
			typeSlope = TYPE_SLOPE_LINE;
			slopeAngle = 0.0f;
		}else if (area3D == 0.0){
			// The vertices are distinct but their 3D area is zero, meaning they are collinear in
			// space, such as (0,0,0),(1,1,1),(2,2,2).
			typeSlope = TYPE_SLOPE_LINE;
			slopeAngle = 0.0f;
		}else if ((apex0.z == apex1.z) && (apex1.z == apex2.z)){
			/**
			 * 2次元的に点でない、線でない、
			 * 点でない同士が同じ位置にあったり、
			 * 三角形の面積が0.0でない、
			 * のでこの条件では3点は重なっていない
			 */
			typeSlope = TYPE_SLOPE_00_00;
			slopeAngle = 0.0f;
		}else if ((apex0.x == apex1.x) && (apex0.y == apex1.y)){
			// 3点の内、1頂点が他の頂点と重なっている
			if ((apex1.x == apex2.x) && (apex1.y == apex2.y)){
				// Reached only when apex0 and apex1, and also apex1 and apex2, share x and y. All
				// three then stand on one vertical line in the projection.
				if ((apex2.x == apex0.x) && (apex2.y == apex0.y)){
					// 残りの頂点も重なり点だった
					if (area2D == 0.0){
						// Logged through Chk before the triangle is marked vertical at π/2.
						Chk.wrt(
							"TriPoint::TriPoint area2D is just zero");
						// 2次元的に位置が一致する
						typeSlope = TYPE_SLOPE_90_90;
						slopeAngle = (float)(Math.PI / 2.0);
					}
					
				}else{
					// 点0と点1が重なっていて
					// 頂点0-2で形を作っていることになる
					if (Geom2d.getParameterOnLine(
						apex2.x , apex2.y ,
						apex0.x , apex0.y ,
						apex1.x , apex1.y , false,false)){
						// 2次元的に位置が一致する
						typeSlope = TYPE_SLOPE_90_90;
						slopeAngle = (float)(Math.PI / 2.0);
					}
				}
			}else{
				// apex0 and apex1 share XY but apex2 does not. When Geom2d reports the projected
				// points as lying on one line, the face projects to a segment and is marked
				// vertical.
				if (Geom2d.getParameterOnLine(
					apex1.x , apex1.y , apex2.x , apex2.y ,
					apex0.x , apex0.y , false,false)){
					// 2次元的に位置が一致する
					typeSlope = TYPE_SLOPE_90_90;
					slopeAngle = (float)(Math.PI / 2.0);
				}
			}
		}else{
			// General case. If apex2 projects onto the line through apex0 and apex1, the face
			// stands upright: (0,0,0),(1,0,0),(2,0,5) has nonzero 3D area but projects onto the x
			// axis.
			if (Geom2d.getParameterOnLine(
				apex0.x , apex0.y , apex1.x , apex1.y ,
				apex2.x , apex2.y , false,false)){
				// 2次元的に位置が一致する
				typeSlope = TYPE_SLOPE_90_90;
				slopeAngle = (float)(Math.PI / 2.0);
			}
		}

		// The angle-based refinement runs only when TriPointStatic enables it. Otherwise typeSlope
		// keeps the geometric result above, and slopeAngle stays 0 except in the vertical
		// branches.
		if (TriPointStatic.isClassfyForSlope() == true){
			// Needs a nonzero projected area and a plane from Geom3d. The plane coefficients are
			// taken from Geom3d's static fields immediately, before any other Geom3d call can
			// replace them.
			if ((area2D != 0.0) && (Geom3d.getPlaneParameter(
				apex0.x , apex0.y , apex0.z ,
				apex1.x , apex1.y , apex1.z ,
				apex2.x , apex2.y , apex2.z) == true))
			{
				double radian = Geom3d.getPlaneSlopeAngle(
					Geom3d.parameterA , Geom3d.parameterB ,
					Geom3d.parameterC);
				
				// ラジアン
				slopeAngle = (float)(radian);
				
				// For example, 0.5 rad gives about 28.65 degrees. Scheme 1 files this under
				// TYPE_SLOPE_1_08_30, scheme 2 under TYPE_SLOPE_2_20_30 and scheme 3 under
				// TYPE_SLOPE_3_25_30.
				double degree = radian * 180.0 / Math.PI;
				// The scheme is read globally, so every triangle built under the same setting uses
				// the same bands.
				int tinSlopeType = TriPointStatic.getTinSlopeType();
				// Every band test is a strict less-than, so a boundary value goes to the upper
				// band. Exactly 2.0 degrees becomes TYPE_SLOPE_1_02_08, not TYPE_SLOPE_1_00_02.
				if (tinSlopeType == TIN_SLOPE_TYPE_1){
					if (degree < 2.0){
						typeSlope = TYPE_SLOPE_1_00_02;
					}
					else
						if (degree < 8.0){
							typeSlope = TYPE_SLOPE_1_02_08;
						}
						else
							if (degree < 30.0){
								typeSlope = TYPE_SLOPE_1_08_30;
							}
							else
								if (degree < 40.0){
									typeSlope = TYPE_SLOPE_1_30_40;
								}
								else{
									typeSlope = TYPE_SLOPE_1_40_90;
								}
				}
				else
					if (tinSlopeType == TIN_SLOPE_TYPE_2){
						if (degree < 10.0){
							typeSlope = TYPE_SLOPE_2_00_10;
						}
						else
							if (degree < 20.0){
								typeSlope = TYPE_SLOPE_2_10_20;
							}
							else
								if (degree < 30.0){
									typeSlope = TYPE_SLOPE_2_20_30;
								}
								else
									if (degree < 45.0){
										typeSlope = TYPE_SLOPE_2_30_45;
									}
									else{
										typeSlope = TYPE_SLOPE_2_45_90;
									}
					}
					else
						if (tinSlopeType == TIN_SLOPE_TYPE_3){
							if (degree < 10.0){
								typeSlope = TYPE_SLOPE_3_00_10;
							}
							else
								if (degree < 15.0){
									typeSlope = TYPE_SLOPE_3_10_15;
								}
								else
									if (degree < 20.0){
										typeSlope = TYPE_SLOPE_3_15_20;
									}
									else
										if (degree < 25.0){
											typeSlope = TYPE_SLOPE_3_20_25;
										}
										else
											if (degree < 30.0){
												typeSlope = TYPE_SLOPE_3_25_30;
											}
											else
												if (degree < 35.0){
													typeSlope = TYPE_SLOPE_3_30_35;
												}
												else{
													typeSlope = TYPE_SLOPE_3_35_90;
												}
						}
						else
							if (tinSlopeType == TIN_SLOPE_TYPE_4){
								if (degree < 30.0){
									typeSlope = TYPE_SLOPE_4_00_30;
								}
								else
									if (degree < 35.0){
										typeSlope = TYPE_SLOPE_4_30_35;
									}
									else
										if (degree < 40.0){
											typeSlope = TYPE_SLOPE_4_35_40;
										}
										else{
											typeSlope = TYPE_SLOPE_4_40_90;
										}
							}
							else
								if (tinSlopeType == TIN_SLOPE_TYPE_5){
									if (degree < 2.0){
										typeSlope = TYPE_SLOPE_5_00_02;
									}
									else
										if (degree < 10.0){
											typeSlope = TYPE_SLOPE_5_02_10;
										}
										else{
											typeSlope = TYPE_SLOPE_5_10_90;
										}
								}
								else
									if (tinSlopeType == TIN_SLOPE_TYPE_6){
										if (degree < 2.0){
											typeSlope = TYPE_SLOPE_6_00_02;
										}
										else
											if (degree < 15.0){
												typeSlope = TYPE_SLOPE_6_02_15;
											}
											else
												if (degree < 20.0){
													typeSlope = TYPE_SLOPE_6_15_20;
												}
												else
													if (degree < 30.0){
														typeSlope = TYPE_SLOPE_6_20_30;
													}
													else
														if (degree < 45.0){
															typeSlope = TYPE_SLOPE_6_30_45;
														}
														else{
															typeSlope = TYPE_SLOPE_6_45_90;
														}
									}
									else if (tinSlopeType == TIN_SLOPE_TYPE_8){
										 // Scheme 8 merges all sloped faces into one type but
										 // keeps TYPE_SLOPE_00_00 and TYPE_SLOPE_90_90 when the
										 // geometric tests already chose them.
										 if ((typeSlope != TYPE_SLOPE_00_00) && (
												 (typeSlope != TYPE_SLOPE_90_90))){
											 typeSlope = TYPE_SLOPE_8_00_90;
										 }
									}
									else if (tinSlopeType == TIN_SLOPE_TYPE_9){
										// Scheme 9 splits only at 45 degrees: 44.9 gives
										// TYPE_SLOPE_9_00_45 and 45.0 gives TYPE_SLOPE_9_45_90.
										if (degree < 45.0){
											typeSlope = TYPE_SLOPE_9_00_45;
										}else{
											typeSlope = TYPE_SLOPE_9_45_90;
										}
									}else{
										// An unrecognised scheme number is only logged, so
										// typeSlope keeps its geometric value while slopeAngle
										// already holds the computed radians.
										Chk.wrt(
											"TriPoint::TriPoint tinSlopeType=" + tinSlopeType);
									}
			}
			else
				if ((typeSlope == TYPE_SLOPE_POINT) ||
					(typeSlope == TYPE_SLOPE_LINE))
				{
					// 点や線はそのまま
				}	
				else
					if (isVerticalFromCoord()){
						// 2次元的には傾斜面だが、3次元的には垂直面
						typeSlope = TYPE_SLOPE_90_90;
					}
					else
						if (area2D == 0.0){
							// 2次元的に位置が一致する
							typeSlope = TYPE_SLOPE_90_90;
						}else{
							// Reached when slope classification is on but no plane was obtained,
							// and the face is not a point or line, not vertical by its coordinates
							// and not flat in projection. It logs every vertex and then falls back
							// to the vertical type, so later queries skip the triangle.
							Chk.wrt("TriPoint::TriPoint cannot calc slope typeSlope=" + typeSlope);
							Chk.wrt("TriPoint::TriPoint cannot area2D=" + area2D);
							Chk.wrt("TriPoint::TriPoint cannot area3D=" + area3D);
							Chk.wrt("TriPoint::TriPoint cannot calc slope apex0 x=" + apex0.x + " y=" + apex0.y + " z=" + apex0.z);
							Chk.wrt("TriPoint::TriPoint cannot calc slope apex1 x=" + apex1.x + " y=" + apex1.y + " z=" + apex1.z);
							Chk.wrt("TriPoint::TriPoint cannot calc slope apex2 x=" + apex2.x + " y=" + apex2.y + " z=" + apex2.z);
							ErrorLog.println(
								"TriPoint::TriPoint cannot calc slope " +
								"apex0 x=" + apex0.x + " y=" + apex0.y + " z=" + apex0.z + " " +
								"apex1 x=" + apex1.x + " y=" + apex1.y + " z=" + apex1.z + " " +
								"apex2 x=" + apex2.x + " y=" + apex2.y + " z=" + apex2.z);
							// 2次元的に位置が一致する
							typeSlope = TYPE_SLOPE_90_90;
						}
		}

		// Three zero heights are tested first so that an exact sea-level triangle is typed ZERO
		// directly.
		if (apex0.z == 0.0 && apex1.z == 0.0 && apex2.z == 0.0) {
			typeElev = TYPE_ELEV_ZERO;
		}
		else {
			// Heights 1, -2 and -5 give a mean of -2, which is above -10 and so SHALLOW. Heights
			// -20, -5 and -5 give exactly -10, which fails the strict test and so becomes DEEP.
			double meanZ = (apex0.z + apex1.z + apex2.z) / 3.0;
			if (meanZ == 0.0){
				typeElev = TYPE_ELEV_ZERO;
			}
			else
				if (meanZ > 0.0){
					typeElev = TYPE_ELEV_LAND;
				}
				else
					if (meanZ > -10.0){
						typeElev = TYPE_ELEV_SHALLOW;
					}
					else{
						typeElev = TYPE_ELEV_DEEP;
					}
		}
	}

	/**
	 * This class is clonable
	 */
	@Override
	public Object
	clone()
	{
		TriPoint c;
		try {
			// super.clone already carries over the primitive fields. The points and the texture
			// array are then replaced by copies, so moving the clone's vertices leaves the
			// original, and any triangle sharing its points, unchanged.
			c = (TriPoint)super.clone();
			c.apex0 = (Point3d)apex0.clone();
			c.apex1 = (Point3d)apex1.clone();
			c.apex2 = (Point3d)apex2.clone();
			if (texture != null) {
				int len = texture.length;
				c.texture = new float[len];
				System.arraycopy(texture, 0, c.texture, 0, len);
			}
			c.layer = layer;
			c.slopeAngle = slopeAngle;
			c.typeSlope = typeSlope;
			c.typeElev = typeElev;
			c.flags = flags;
		}
		catch (CloneNotSupportedException e) {
			// Cannot be reached in practice because the class implements Cloneable.
			throw new InternalError(); // should not happen
		}
		return c;
	}

	/**
	 * Uses exact equality of the current z values, so unlike typeSlope it reflects any later edits
	 * to the vertices.
	 */
	public final boolean 
	isHorizontalTriangle()
	{
		if ((apex0.z != apex1.z)){
			return false;
		}
		if ((apex1.z != apex2.z)){
			return false;
		} 
		if ((apex2.z != apex0.z)){
			return false;
		}

		return true;
	}

	/**
	 * Reads only the stored classification, which may be out of date after rotate, translate or
	 * setElevation. isVerticalFromCoord recomputes from the coordinates instead.
	 */
	public final boolean 
	isVerticalFromType()
	{
		if (typeSlope == TYPE_SLOPE_90_90){
			return true;
		}

		return false;
	}

	/**
	 * @return 平面式から3次元的な垂直面かどうか。
	 */
	public final boolean 
	isVerticalFromCoord()
	{
		// Zero 3D area means a point or line, which has no plane. Otherwise a z coefficient of
		// exactly 0 marks a vertical plane, as for (0,0,0),(1,0,0),(0,0,1), whose plane is y = 0.
		if (getArea3D() == 0.0){
			// 3次元的には点や線
			return false;
		}
		else {
			if (Geom3d.getPlaneParameter(
				apex0.x , apex0.y , apex0.z ,
				apex1.x , apex1.y , apex1.z ,
				apex2.x , apex2.y , apex2.z))
			{
				double a = Geom3d.parameterA;
				double b = Geom3d.parameterB;
				double c = Geom3d.parameterC;
				double d = Geom3d.parameterD;
				if (c == 0.0){
					return true;
				}
			}
			else {
				// On plane failure it logs and falls through to return false.
				Chk.wrt("TriPoint::isVerticalFromCoord cannot calc parameter apex0 x=" + apex0.x + " y=" + apex0.y + " z=" + apex0.z);
				Chk.wrt("TriPoint::isVerticalFromCoord cannot calc parameter apex1 x=" + apex1.x + " y=" + apex1.y + " z=" + apex1.z);
				Chk.wrt("TriPoint::isVerticalFromCoord cannot calc parameter apex2 x=" + apex2.x + " y=" + apex2.y + " z=" + apex2.z);
				ErrorLog.println(
					"TriPoint::isVerticalFromCoord cannot get plane");
			}
		}

		return false;
	}

	public final boolean 
	isSameCoord(final TriPoint sample)
	{
		// The first three blocks match the same vertex sequence rotated, with the same winding.
		// The last three match it reversed. Comparison uses exact double equality, with no
		// tolerance.
		if (sample.apex0.x == apex0.x && sample.apex0.y == apex0.y && sample.apex0.z == apex0.z){
			if (sample.apex1.x == apex1.x && sample.apex1.y == apex1.y && sample.apex1.z == apex1.z){
				if (sample.apex2.x == apex2.x && sample.apex2.y == apex2.y && sample.apex2.z == apex2.z){
					return true;
				}
			}
		}
		if (sample.apex0.x == apex1.x && sample.apex0.y == apex1.y && sample.apex0.z == apex1.z){
			if (sample.apex1.x == apex2.x && sample.apex1.y == apex2.y && sample.apex1.z == apex2.z){
				if (sample.apex2.x == apex0.x && sample.apex2.y == apex0.y && sample.apex2.z == apex0.z){
					return true;
				}
			}
		}
		if (sample.apex0.x == apex2.x && sample.apex0.y == apex2.y && sample.apex0.z == apex2.z){
			if (sample.apex1.x == apex0.x && sample.apex1.y == apex0.y && sample.apex1.z == apex0.z){
				if (sample.apex2.x == apex1.x && sample.apex2.y == apex1.y && sample.apex2.z == apex1.z){
					return true;
				}
			}
		}
		if (sample.apex0.x == apex0.x && sample.apex0.y == apex0.y && sample.apex0.z == apex0.z){
			if (sample.apex1.x == apex2.x && sample.apex1.y == apex2.y && sample.apex1.z == apex2.z){
				if (sample.apex2.x == apex1.x && sample.apex2.y == apex1.y && sample.apex2.z == apex1.z){
					return true;
				}
			}
		}
		if (sample.apex0.x == apex1.x && sample.apex0.y == apex1.y && sample.apex0.z == apex1.z){
			if (sample.apex1.x == apex0.x && sample.apex1.y == apex0.y && sample.apex1.z == apex0.z){
				if (sample.apex2.x == apex2.x && sample.apex2.y == apex2.y && sample.apex2.z == apex2.z){
					return true;
				}
			}
		}
		if (sample.apex0.x == apex2.x && sample.apex0.y == apex2.y && sample.apex0.z == apex2.z){
			if (sample.apex1.x == apex1.x && sample.apex1.y == apex1.y && sample.apex1.z == apex1.z){
				if (sample.apex2.x == apex0.x && sample.apex2.y == apex0.y && sample.apex2.z == apex0.z){
					return true;
				}
			}
		}
		return false;
	}

	public final int
	getTypeSlope()
	{
		// The byte is widened to int. All TYPE_SLOPE_* values fit.
		return typeSlope;
	}

	public final int
	getTypeElev()
	{
		return typeElev;
	}

	public final void
	getCenter(Point3d result)
	{
		// Writes the centroid into the caller's point. For (0,0,0),(3,0,0),(0,3,3) this gives
		// (1,1,1).
		result.x = (apex0.x + apex1.x + apex2.x) / 3.0;
		result.y = (apex0.y + apex1.y + apex2.y) / 3.0;
		result.z = (apex0.z + apex1.z + apex2.z) / 3.0;
	}

	public final Point3d
	getReferPoint()
	{
		// Same centroid as getCenter, but returned in a newly allocated point.
		return new Point3d(
			(apex0.x + apex1.x + apex2.x) / 3.0,
			(apex0.y + apex1.y + apex2.y) / 3.0,
			(apex0.z + apex1.z + apex2.z) / 3.0);
	}

	public final void
	calcBaryCenter(final BaryCenter baryCenter)
	{
		// Adds this triangle's centroid, not its vertices, to the accumulator.
		baryCenter.addPoint(
			(apex0.x + apex1.x + apex2.x) / 3.0,
			(apex0.y + apex1.y + apex2.y) / 3.0,
			(apex0.z + apex1.z + apex2.z) / 3.0);
	}

	public final double
	getArea2D()
	{

		// Uses the same projected-area routine as the constructor's degeneracy tests.
		return Geom2d.getArea(
			apex0.x , apex0.y ,
			apex1.x , apex1.y ,
			apex2.x , apex2.y);

	}

	public final double
	getArea3D()
	{
		return Geom3d.getTriangleArea(apex0 , apex1 , apex2);
	}

	public final double
	getLength3D()
	{
		// Perimeter in 3D: (0,0,0),(3,0,0),(0,4,0) gives 3 + 5 + 4 = 12.
		double dx = apex1.x - apex0.x;
		double dy = apex1.y - apex0.y;
		double dz = apex1.z - apex0.z;
		double len01 = Math.sqrt(dx * dx + dy * dy + dz * dz);

		dx = apex2.x - apex1.x;
		dy = apex2.y - apex1.y;
		dz = apex2.z - apex1.z;
		double len12 = Math.sqrt(dx * dx + dy * dy + dz * dz);

		dx = apex0.x - apex2.x;
		dy = apex0.y - apex2.y;
		dz = apex0.z - apex2.z;
		double len20 = Math.sqrt(dx * dx + dy * dy + dz * dz);

		return (len01 + len12 + len20);
	}

	public final double
	getLengthMax2D()
	{
		double len01 , len12 , len20 , lenMax;

		double dx = apex1.x - apex0.x;
		double dy = apex1.y - apex0.y;
		len01 = Math.sqrt(dx * dx + dy * dy);

		dx = apex2.x - apex1.x;
		dy = apex2.y - apex1.y;
		len12 = Math.sqrt(dx * dx + dy * dy);

		dx = apex0.x - apex2.x;
		dy = apex0.y - apex2.y;
		len20 = Math.sqrt(dx * dx + dy * dy);

		// Ties go to the earlier edge in the order 0-1, 1-2, 2-0. The final branch is reached only
		// when a length is NaN, because every comparison with NaN is false.
		if (len01 >= len12 && len01 >= len20){
			lenMax = len01;
		}
		else if (len12 >= len20 && len12 >= len01){
			lenMax = len12;
		}
		else if (len20 >= len01 && len20 >= len12){
			lenMax = len20;
		}
		else{
			Chk.wrt("TriPoint::getLengthMax2D unknown");
			lenMax = len01;
		}

		return lenMax;
	}

	public final double
	getLengthMax2DSquare()
	{
		double len01square , len12square , len20square , lensquareMax;

		double dx = apex1.x - apex0.x;
		double dy = apex1.y - apex0.y;
		// Squared lengths skip the square roots. The largest square belongs to the same edge as
		// the largest length, because squaring keeps the order of non-negative values.
		len01square = (dx * dx + dy * dy);

		dx = apex2.x - apex1.x;
		dy = apex2.y - apex1.y;
		len12square = (dx * dx + dy * dy);

		dx = apex0.x - apex2.x;
		dy = apex0.y - apex2.y;
		len20square = (dx * dx + dy * dy);

		if (len01square >= len12square && len01square >= len20square){
			lensquareMax = len01square;
		}
		else if (len12square >= len20square && len12square >= len01square){
			lensquareMax = len12square;
		}
		else if (len20square >= len01square && len20square >= len12square){
			lensquareMax = len20square;
		}
		else{
			Chk.wrt("TriPoint::getLengthMax2D unknown");
			lensquareMax = len01square;
		}

		return lensquareMax;
	}


	public final double
	getLengthMax3D()
	{
		double len01 , len12 , len20 , lenMax;

		double dx = apex1.x - apex0.x;
		double dy = apex1.y - apex0.y;
		double dz = apex1.z - apex0.z;
		len01 = Math.sqrt(dx * dx + dy * dy + dz * dz);

		dx = apex2.x - apex1.x;
		dy = apex2.y - apex1.y;
		dz = apex2.z - apex1.z;
		len12 = Math.sqrt(dx * dx + dy * dy + dz * dz);

		dx = apex0.x - apex2.x;
		dy = apex0.y - apex2.y;
		dz = apex0.z - apex2.z;
		len20 = Math.sqrt(dx * dx + dy * dy + dz * dz);

		// Same tie and NaN handling as getLengthMax2D, but using full 3D edge lengths.
		if (len01 >= len12 && len01 >= len20){
			lenMax = len01;
		}
		else if (len12 >= len20 && len12 >= len01){
			lenMax = len12;
		}
		else if (len20 >= len01 && len20 >= len12){
			lenMax = len20;
		}
		else{
			Chk.wrt("TriPoint::getLengthMax3D unknown");
			lenMax = len01;
		}

		return lenMax;
	}

	/**
	@param result : 平面位置を指定し、標高値を取得できた場合には高さを返す
	@param assert_point : 三角形内にあるかを確認するかどうか
	@param includeEdge : 三角形辺上も有効とするかどうか
	@return 標高を取得できたかどうか
	*/
	public final boolean 
	getElevation(
		final Point3d result , final boolean assert_point , final boolean includeEdge)
	{
		// Stays false for the degenerate types. On those, result.z is left untouched.
		boolean business = false;

		switch (typeSlope){
		case TYPE_SLOPE_00_00:
		case TYPE_SLOPE_1_00_02:
		case TYPE_SLOPE_1_02_08:
		case TYPE_SLOPE_1_08_30:
		case TYPE_SLOPE_1_30_40:
		case TYPE_SLOPE_1_40_90:
		case TYPE_SLOPE_2_00_10:
		case TYPE_SLOPE_2_10_20:
		case TYPE_SLOPE_2_20_30:
		case TYPE_SLOPE_2_30_45:
		case TYPE_SLOPE_2_45_90:
		case TYPE_SLOPE_3_00_10:
		case TYPE_SLOPE_3_10_15:
		case TYPE_SLOPE_3_15_20:
		case TYPE_SLOPE_3_20_25:
		case TYPE_SLOPE_3_25_30:
		case TYPE_SLOPE_3_30_35:
		case TYPE_SLOPE_3_35_90:
		case TYPE_SLOPE_4_00_30:
		case TYPE_SLOPE_4_30_35:
		case TYPE_SLOPE_4_35_40:
		case TYPE_SLOPE_4_40_90:
		case TYPE_SLOPE_5_00_02:
		case TYPE_SLOPE_5_02_10:
		case TYPE_SLOPE_5_10_90:
		case TYPE_SLOPE_6_00_02:
		case TYPE_SLOPE_6_02_15:
		case TYPE_SLOPE_6_15_20:
		case TYPE_SLOPE_6_20_30:
		case TYPE_SLOPE_6_30_45:
		case TYPE_SLOPE_6_45_90:
		case TYPE_SLOPE_8_00_90:
		case TYPE_SLOPE_9_00_45:
		case TYPE_SLOPE_9_45_90:
		case TYPE_SLOPE_00_90:
			// Points lying on an edge are answered first from that edge's two endpoint heights
			// alone, using Geom2d.parameterS, so two triangles sharing the edge give the same z
			// there. Edges are tried in the order 0-1, 1-2, 2-0.
			if (Geom2d.getParameterOnSegment(
				apex0.x , apex0.y , apex1.x , apex1.y ,
				result.x , result.y , includeEdge,true) == true)
			{
				result.z = Geom3d.calcElevation(
					apex0.z , apex1.z , Geom2d.parameterS);
				business = true;
			}else if (Geom2d.getParameterOnSegment(
				apex1.x , apex1.y , apex2.x , apex2.y ,
				result.x , result.y , includeEdge,true) == true)
			{
				result.z = Geom3d.calcElevation(
					apex1.z , apex2.z , Geom2d.parameterS);
				business = true;
			}else if (Geom2d.getParameterOnSegment(
				apex2.x , apex2.y , apex0.x , apex0.y ,
				result.x , result.y , includeEdge,true) == true)
			{
				result.z = Geom3d.calcElevation(
					apex2.z , apex0.z , Geom2d.parameterS);
				business = true;
			}else{
				// Without assert_point, a point outside the triangle still receives the plane's
				// extrapolated height, provided Geom3d can form the plane.
				if (assert_point == true){
					if (Geom2d.isInTriangle(
						result.x , result.y , apex0 , apex1 , apex2 ,
						true) == false)
					{
						return false;
					}
				}
				if (Geom3d.getElevationOnPlane(
					result.x , result.y , apex0 , apex1 , apex2) == false)
				{
					return false;
				}
				// Geom3d.elevation is read straight after getElevationOnPlane sets it.
				result.z = Geom3d.elevation;
				business = true;
			}
			break;

		case TYPE_SLOPE_POINT:
		case TYPE_SLOPE_90_90:
		case TYPE_SLOPE_LINE:
			business = false;
			break;

		default:
			// Any value outside the listed types is logged and treated as a failure.
			ErrorLog.println("TriPoint::getElevation typeSlope=" + typeSlope);
			return false;
		}

		return business;
	}

	/**
	@param result : 平面位置を指定し、標高値を取得できた場合には高さを返す
	@param assert_point : 三角形内にあるかを確認するかどうか
	@param includeEdge : 三角形辺上も有効とするかどうか
	@return 標高を取得できたかどうか
	*/
	public final boolean 
	getElevation(
		final Point4d result , final boolean assert_point , final boolean includeEdge)
	{
		// Same procedure as the Point3d overload. Only result.z is written, and w is left as
		// given.
		boolean business = false;

		switch (typeSlope){
		case TYPE_SLOPE_00_00:
		case TYPE_SLOPE_1_00_02:
		case TYPE_SLOPE_1_02_08:
		case TYPE_SLOPE_1_08_30:
		case TYPE_SLOPE_1_30_40:
		case TYPE_SLOPE_1_40_90:
		case TYPE_SLOPE_2_00_10:
		case TYPE_SLOPE_2_10_20:
		case TYPE_SLOPE_2_20_30:
		case TYPE_SLOPE_2_30_45:
		case TYPE_SLOPE_2_45_90:
		case TYPE_SLOPE_3_00_10:
		case TYPE_SLOPE_3_10_15:
		case TYPE_SLOPE_3_15_20:
		case TYPE_SLOPE_3_20_25:
		case TYPE_SLOPE_3_25_30:
		case TYPE_SLOPE_3_30_35:
		case TYPE_SLOPE_3_35_90:
		case TYPE_SLOPE_4_00_30:
		case TYPE_SLOPE_4_30_35:
		case TYPE_SLOPE_4_35_40:
		case TYPE_SLOPE_4_40_90:
		case TYPE_SLOPE_5_00_02:
		case TYPE_SLOPE_5_02_10:
		case TYPE_SLOPE_5_10_90:
		case TYPE_SLOPE_6_00_02:
		case TYPE_SLOPE_6_02_15:
		case TYPE_SLOPE_6_15_20:
		case TYPE_SLOPE_6_20_30:
		case TYPE_SLOPE_6_30_45:
		case TYPE_SLOPE_6_45_90:
		case TYPE_SLOPE_8_00_90:
		case TYPE_SLOPE_9_00_45:
		case TYPE_SLOPE_9_45_90:
		case TYPE_SLOPE_00_90:
			if (Geom2d.getParameterOnSegment(
				apex0.x , apex0.y , apex1.x , apex1.y ,
				result.x , result.y , includeEdge,true) == true)
			{
				result.z = Geom3d.calcElevation(
					apex0.z , apex1.z , Geom2d.parameterS);
				business = true;
			}else if (Geom2d.getParameterOnSegment(
				apex1.x , apex1.y , apex2.x , apex2.y ,
				result.x , result.y , includeEdge,true) == true)
			{
				result.z = Geom3d.calcElevation(
					apex1.z , apex2.z , Geom2d.parameterS);
				business = true;
			}else if (Geom2d.getParameterOnSegment(
				apex2.x , apex2.y , apex0.x , apex0.y ,
				result.x , result.y , includeEdge,true) == true)
			{
				result.z = Geom3d.calcElevation(
					apex2.z , apex0.z , Geom2d.parameterS);
				business = true;
			}else{
				if (assert_point == true){
					if (Geom2d.isInTriangle(
						result.x , result.y , apex0 , apex1 , apex2 ,
						true) == false)
					{
						return false;
					}
				}
				if (Geom3d.getElevationOnPlane(
					result.x , result.y , apex0 , apex1 , apex2) == false)
				{
					return false;
				}
				result.z = Geom3d.elevation;
				business = true;
			}
			break;

		case TYPE_SLOPE_POINT:
		case TYPE_SLOPE_90_90:
		case TYPE_SLOPE_LINE:
			business = false;
			break;

		default:
			ErrorLog.println("TriPoint::getElevation typeSlope=" + typeSlope);
			return false;
		}

		return business;
	}

	public double
	getElevationNear(
		final double pointX,
		final double pointY,
		final double[] distance)
	{
		// -999.0 remains only if every squared distance is non-finite, since any finite vertex
		// distance beats the initial infinity.
		double result = -999.0;
		double minR2 = Double.POSITIVE_INFINITY;

		// Each edge counts only when Geom2d finds the perpendicular foot on the segment. Its
		// height is the linear blend apex0.z + (apex1.z - apex0.z) * t.
		if (Geom2d.getFootSegment(
			pointX, pointY, apex0.x, apex0.y, apex1.x, apex1.y))
		{
			double t = Geom2d.parameterS;
			double dx = Geom2d.intersectionX - pointX;
			double dy = Geom2d.intersectionY - pointY;
			double r2 = (dx * dx) + (dy * dy);
			// Strict less-than keeps the earlier candidate on ties, in the order edge 0-1, edge
			// 1-2, edge 2-0, then the vertices.
			if (r2 < minR2){
				result = apex0.z + ((apex1.z - apex0.z) * t);
				minR2 = r2;
			}
		}

		if (Geom2d.getFootSegment(
			pointX, pointY, apex1.x, apex1.y, apex2.x, apex2.y))
		{
			double t = Geom2d.parameterS;
			double dx = Geom2d.intersectionX - pointX;
			double dy = Geom2d.intersectionY - pointY;
			double r2 = (dx * dx) + (dy * dy);
			if (r2 < minR2){
				result = apex1.z + ((apex2.z - apex1.z) * t);
				minR2 = r2;
			}
		}

		if (Geom2d.getFootSegment(
			pointX, pointY, apex2.x, apex2.y, apex0.x, apex0.y))
		{
			double t = Geom2d.parameterS;
			double dx = Geom2d.intersectionX - pointX;
			double dy = Geom2d.intersectionY - pointY;
			double r2 = (dx * dx) + (dy * dy);
			if (r2 < minR2){
				result = apex2.z + ((apex0.z - apex2.z) * t);
				minR2 = r2;
			}
		}

		// Vertices are checked as well, for when no foot lands on a segment. For
		// (0,0,0),(10,0,10),(0,10,0) and the point (5,-3), the edge 0-1 foot (5,0) with t 0.5
		// gives z 5 and r2 9, which beats the vertex values 34, 34 and 194.
		double r0x = apex0.x - pointX;
		double r1x = apex1.x - pointX;
		double r2x = apex2.x - pointX;
		double r0y = apex0.y - pointY;
		double r1y = apex1.y - pointY;
		double r2y = apex2.y - pointY;
		double r0 = (r0x * r0x) + (r0y * r0y);
		double r1 = (r1x * r1x) + (r1y * r1y);
		double r2 = (r2x * r2x) + (r2y * r2y);

		if (r0 < minR2){
			minR2 = r0;
			result = apex0.z;
		}

		if (r1 < minR2){
			minR2 = r1;
			result = apex1.z;
		}

		if (r2 < minR2){
			minR2 = r2;
			result = apex2.z;
		}

		// The caller must pass an array of at least one element. It receives the distance to the
		// closest boundary point, and the method never checks whether the query point lies inside.
		distance[0] = Math.sqrt(minR2);

		return result;
	}

	public final boolean 
	isInTriangle(
		final double px , final double py , final boolean includingEdge)
	{
		// Point, line and vertical types always answer false, whatever the coordinates.
		boolean business = false;

		switch (typeSlope){
		case TYPE_SLOPE_00_00:
		case TYPE_SLOPE_1_00_02:
		case TYPE_SLOPE_1_02_08:
		case TYPE_SLOPE_1_08_30:
		case TYPE_SLOPE_1_30_40:
		case TYPE_SLOPE_1_40_90:
		case TYPE_SLOPE_2_00_10:
		case TYPE_SLOPE_2_10_20:
		case TYPE_SLOPE_2_20_30:
		case TYPE_SLOPE_2_30_45:
		case TYPE_SLOPE_2_45_90:
		case TYPE_SLOPE_3_00_10:
		case TYPE_SLOPE_3_10_15:
		case TYPE_SLOPE_3_15_20:
		case TYPE_SLOPE_3_20_25:
		case TYPE_SLOPE_3_25_30:
		case TYPE_SLOPE_3_30_35:
		case TYPE_SLOPE_3_35_90:
		case TYPE_SLOPE_4_00_30:
		case TYPE_SLOPE_4_30_35:
		case TYPE_SLOPE_4_35_40:
		case TYPE_SLOPE_4_40_90:
		case TYPE_SLOPE_5_00_02:
		case TYPE_SLOPE_5_02_10:
		case TYPE_SLOPE_5_10_90:
		case TYPE_SLOPE_6_00_02:
		case TYPE_SLOPE_6_02_15:
		case TYPE_SLOPE_6_15_20:
		case TYPE_SLOPE_6_20_30:
		case TYPE_SLOPE_6_30_45:
		case TYPE_SLOPE_6_45_90:
		case TYPE_SLOPE_8_00_90:
		case TYPE_SLOPE_9_00_45:
		case TYPE_SLOPE_9_45_90:
		case TYPE_SLOPE_00_90:
			business = Geom2d.isInTriangle(px , py , apex0 , apex1 , apex2 , includingEdge);
			break;
		case TYPE_SLOPE_90_90:
		case TYPE_SLOPE_POINT:
		case TYPE_SLOPE_LINE:
			return false;
		default:
			ErrorLog.println("TriPoint::isInTriangle typeSlope=" + typeSlope);
			return false;
		}

		return business;
	}

	public final boolean
	getIntersection(
		final double x0 , final double y0 , final double z0 ,
		final double x1 , final double y1 , final double z1 ,
		final boolean includeStartPoint ,
		final boolean includeEndPoint ,
		final Point4d result)
	{
		// Unlike the other queries, TYPE_SLOPE_90_90 is handled here, so a 3D segment can hit a
		// vertical face. result is written only on success.
		boolean business = false;
		switch (typeSlope){
		case TYPE_SLOPE_00_00:
		case TYPE_SLOPE_1_00_02:
		case TYPE_SLOPE_1_02_08:
		case TYPE_SLOPE_1_08_30:
		case TYPE_SLOPE_1_30_40:
		case TYPE_SLOPE_1_40_90:
		case TYPE_SLOPE_2_00_10:
		case TYPE_SLOPE_2_10_20:
		case TYPE_SLOPE_2_20_30:
		case TYPE_SLOPE_2_30_45:
		case TYPE_SLOPE_2_45_90:
		case TYPE_SLOPE_3_00_10:
		case TYPE_SLOPE_3_10_15:
		case TYPE_SLOPE_3_15_20:
		case TYPE_SLOPE_3_20_25:
		case TYPE_SLOPE_3_25_30:
		case TYPE_SLOPE_3_30_35:
		case TYPE_SLOPE_3_35_90:
		case TYPE_SLOPE_4_00_30:
		case TYPE_SLOPE_4_30_35:
		case TYPE_SLOPE_4_35_40:
		case TYPE_SLOPE_4_40_90:
		case TYPE_SLOPE_5_00_02:
		case TYPE_SLOPE_5_02_10:
		case TYPE_SLOPE_5_10_90:
		case TYPE_SLOPE_6_00_02:
		case TYPE_SLOPE_6_02_15:
		case TYPE_SLOPE_6_15_20:
		case TYPE_SLOPE_6_20_30:
		case TYPE_SLOPE_6_30_45:
		case TYPE_SLOPE_6_45_90:
		case TYPE_SLOPE_8_00_90:
		case TYPE_SLOPE_9_00_45:
		case TYPE_SLOPE_9_45_90:
		case TYPE_SLOPE_90_90:
		case TYPE_SLOPE_00_90:
			if (Geom3d.getSegmentTriangleIntersection(
				x0 , y0 , z0 , x1 , y1 , z1 ,
				apex0.x , apex0.y , apex0.z ,
				apex1.x , apex1.y , apex1.z ,
				apex2.x , apex2.y , apex2.z ,
				includeStartPoint , includeEndPoint) == true)
			{
				business = true;
				result.x = Geom3d.intersectionX;
				result.y = Geom3d.intersectionY;
				result.z = Geom3d.intersectionZ;
				// w receives Geom3d.parameterS, read right after the intersection call together
				// with the coordinates.
				result.w = Geom3d.parameterS;
			}
			break;

		case TYPE_SLOPE_POINT:
		case TYPE_SLOPE_LINE:
			break;

		default:
			ErrorLog.println(
				"TriPoint::getIntersection typeSlope=" + typeSlope);
			break;
		}

		return business;
	}

	/**
	@return 0=交差無し , 1=１点交差 , 2=２点交差
	*/
	public final int 
	getIntersection(
		final double x0 , final double y0 ,
		final double x1 , final double y1 ,
		final boolean assert_point ,
		final Point4d point0 , final Point4d point1)
	{
		// Counts the points found. Once it reaches 2, later edge hits are ignored.
		int number = 0;

		switch (typeSlope){
		case TYPE_SLOPE_00_00:
		case TYPE_SLOPE_1_00_02:
		case TYPE_SLOPE_1_02_08:
		case TYPE_SLOPE_1_08_30:
		case TYPE_SLOPE_1_30_40:
		case TYPE_SLOPE_1_40_90:
		case TYPE_SLOPE_2_00_10:
		case TYPE_SLOPE_2_10_20:
		case TYPE_SLOPE_2_20_30:
		case TYPE_SLOPE_2_30_45:
		case TYPE_SLOPE_2_45_90:
		case TYPE_SLOPE_3_00_10:
		case TYPE_SLOPE_3_10_15:
		case TYPE_SLOPE_3_15_20:
		case TYPE_SLOPE_3_20_25:
		case TYPE_SLOPE_3_25_30:
		case TYPE_SLOPE_3_30_35:
		case TYPE_SLOPE_3_35_90:
		case TYPE_SLOPE_4_00_30:
		case TYPE_SLOPE_4_30_35:
		case TYPE_SLOPE_4_35_40:
		case TYPE_SLOPE_4_40_90:
		case TYPE_SLOPE_5_00_02:
		case TYPE_SLOPE_5_02_10:
		case TYPE_SLOPE_5_10_90:
		case TYPE_SLOPE_6_00_02:
		case TYPE_SLOPE_6_02_15:
		case TYPE_SLOPE_6_15_20:
		case TYPE_SLOPE_6_20_30:
		case TYPE_SLOPE_6_30_45:
		case TYPE_SLOPE_6_45_90:
		case TYPE_SLOPE_8_00_90:
		case TYPE_SLOPE_9_00_45:
		case TYPE_SLOPE_9_45_90:
		case TYPE_SLOPE_00_90:
			// Cheap rejection when both segment ends lie beyond every vertex on one side, with a
			// 1.0E-5 margin. For vertices with x up to 10, a segment from x 10.00002 to 20 is
			// rejected, while one starting at 10.000005 goes on to the edge tests.
			if (x0 < (apex0.x - 1.0E-5) && x0 < (apex1.x - 1.0E-5) &&
				x0 < (apex2.x - 1.0E-5) &&
				x1 < (apex0.x - 1.0E-5) && x1 < (apex1.x - 1.0E-5) &&
				x1 < (apex2.x - 1.0E-5))
			{
				break;
			}

			if (y0 < (apex0.y - 1.0E-5) && y0 < (apex1.y - 1.0E-5) &&
				y0 < (apex2.y - 1.0E-5) &&
				y1 < (apex0.y - 1.0E-5) && y1 < (apex1.y - 1.0E-5) &&
				y1 < (apex2.y - 1.0E-5))
			{
				break;
			}

			if (x0 > (apex0.x + 1.0E-5) && x0 > (apex1.x + 1.0E-5) &&
				x0 > (apex2.x + 1.0E-5) &&
				x1 > (apex0.x + 1.0E-5) && x1 > (apex1.x + 1.0E-5) &&
				x1 > (apex2.x + 1.0E-5))
			{
				break;
			}

			if (y0 > (apex0.y + 1.0E-5) && y0 > (apex1.y + 1.0E-5) &&
				y0 > (apex2.y + 1.0E-5) &&
				y1 > (apex0.y + 1.0E-5) && y1 > (apex1.y + 1.0E-5) &&
				y1 > (apex2.y + 1.0E-5))
			{
				break;
			}

			// 始点が三角形内にあれば交点とする
			if (assert_point == true){
				if (Geom2d.isInTriangle(
					x0 , y0 , apex0 , apex1 , apex2 , true) == true)
				{
					if (Geom3d.getElevationOnPlane(
						x0 , y0 , apex0 , apex1 , apex2) == true)
					{
						point0.x = x0;
						point0.y = y0;
						point0.z = Geom3d.elevation;
						point0.w = 0.0;
						number = 1;
					}
				}
			}

			int kk;
			for (kk = 0 ; kk < 3 ; ++kk){
				Point3d edgeStart , edgeEnd;
				// Edges are passed to Geom3d in the order apex1→apex0, apex2→apex1, apex0→apex2.
				// Each hit fills point coordinates and parameterT from Geom3d's static fields.
				if (kk == 0){
					edgeStart = apex1;
					edgeEnd = apex0;
				}else if (kk == 1){
					edgeStart = apex2;
					edgeEnd = apex1;
				}else{
					edgeStart = apex0;
					edgeEnd = apex2;
				}

				if (Geom3d.getIntersection(
					edgeStart.x , edgeStart.y , edgeStart.z ,
					edgeEnd.x , edgeEnd.y , edgeEnd.z ,
					x0 , y0 , x1 , y1) == true)
				{
					if (number == 0){
						point0.x = Geom3d.intersectionX;
						point0.y = Geom3d.intersectionY;
						point0.z = Geom3d.intersectionZ;
						point0.w = Geom3d.parameterT;
						number = 1;
					}
					else if (number == 1){
						// A second hit at the same XY position, as when the segment passes through
						// a vertex shared by two edges, is not counted again.
						if (Geom2d.isSame(
							point0.x , point0.y ,
							Geom3d.intersectionX , Geom3d.intersectionY) == false)
						{
							point1.x = Geom3d.intersectionX;
							point1.y = Geom3d.intersectionY;
							point1.z = Geom3d.intersectionZ;
							point1.w = Geom3d.parameterT;
							number = 2;
						}
					}
				}
			}

			if (number == 2){
				// Swaps the two points so that point0 has the smaller w, putting the results in
				// order along the query segment.
				if (point0.w > point1.w){
					double x = point0.x;
					double y = point0.y;
					double z = point0.z;
					double w = point0.w;
					point0.x = point1.x;
					point0.y = point1.y;
					point0.z = point1.z;
					point0.w = point1.w;
					point1.x = x;
					point1.y = y;
					point1.z = z;
					point1.w = w;
				}
			}
			else if (number == 1){
				// 終点が三角形内にあれば2点目とする
				if (assert_point == true){
					if (Geom2d.isInTriangle(
						x1 , y1 , apex0 , apex1 , apex2 , true) == true)
					{
						if (Geom3d.getElevationOnPlane(
							x1 , y1 , apex0 , apex1 , apex2) == true)
						{
							if (Geom2d.isSame(
								point0.x , point0.y , x1 , y1) == false)
							{
								point1.x = x1;
								point1.y = y1;
								point1.z = Geom3d.elevation;
								point1.w = 1.0;
								number = 2;
							}
						}
					}
				}
			}
			break;

		case TYPE_SLOPE_POINT:
		case TYPE_SLOPE_90_90:
		case TYPE_SLOPE_LINE:
			number = 0;
			break;

		default:
			ErrorLog.println(
				"TriPoint::getIntersection typeSlope=" + typeSlope);
			break;
		}

		return number;
	}

	/**
	@param result : 三角形の外接矩形を取得する
	*/
	public final void 
	getRectangle2d(Rectangle2D.Double result)
	{
		// Axis-aligned bounds of the XY projection, returned as origin plus width and height. z is
		// ignored.
		double minX = apex0.x;
		double minY = apex0.y;
		double maxX = apex0.x;
		double maxY = apex0.y;

		if (apex1.x < minX){
			minX = apex1.x;
		}

		if (apex1.y < minY){
			minY = apex1.y;
		}

		if (apex1.x > maxX){
			maxX = apex1.x;
		}

		if (apex1.y > maxY){
			maxY = apex1.y;
		}

		if (apex2.x < minX){
			minX = apex2.x;
		}

		if (apex2.y < minY){
			minY = apex2.y;
		}

		if (apex2.x > maxX){
			maxX = apex2.x;
		}

		if (apex2.y > maxY){
			maxY = apex2.y;
		}

		result.x = minX;
		result.y = minY;
		result.width = maxX - minX;
		result.height = maxY - minY;
	}

	public final void 
	getRectangle2d(Rect2d result)
	{
		// Same bounds as the Rectangle2D overload, stored as min and max corners.
		double minX = apex0.x;
		double minY = apex0.y;
		double maxX = apex0.x;
		double maxY = apex0.y;

		if (apex1.x < minX){
			minX = apex1.x;
		}

		if (apex1.y < minY){
			minY = apex1.y;
		}

		if (apex1.x > maxX){
			maxX = apex1.x;
		}

		if (apex1.y > maxY){
			maxY = apex1.y;
		}

		if (apex2.x < minX){
			minX = apex2.x;
		}

		if (apex2.y < minY){
			minY = apex2.y;
		}

		if (apex2.x > maxX){
			maxX = apex2.x;
		}

		if (apex2.y > maxY){
			maxY = apex2.y;
		}

		result.minX = minX;
		result.minY = minY;
		result.maxX = maxX;
		result.maxY = maxY;
	}

	public final void
	getRectangle3d(Rect3d result)
	{
		// Bounds in all three axes, taken over the current vertex coordinates.
		double minX = apex0.x;
		double minY = apex0.y;
		double minZ = apex0.z;
		double maxX = apex0.x;
		double maxY = apex0.y;
		double maxZ = apex0.z;

		if (apex1.x < minX){
			minX = apex1.x;
		}

		if (apex1.y < minY){
			minY = apex1.y;
		}

		if (apex1.z < minZ){
			minZ = apex1.z;
		}

		if (apex1.x > maxX){
			maxX = apex1.x;
		}

		if (apex1.y > maxY){
			maxY = apex1.y;
		}

		if (apex1.z > maxZ){
			maxZ = apex1.z;
		}

		if (apex2.x < minX){
			minX = apex2.x;
		}

		if (apex2.y < minY){
			minY = apex2.y;
		}

		if (apex2.z < minZ){
			minZ = apex2.z;
		}

		if (apex2.x > maxX){
			maxX = apex2.x;
		}

		if (apex2.y > maxY){
			maxY = apex2.y;
		}

		if (apex2.z > maxZ){
			maxZ = apex2.z;
		}

		result.minX = minX;
		result.minY = minY;
		result.minZ = minZ;
		result.maxX = maxX;
		result.maxY = maxY;
		result.maxZ = maxZ;
	}

	public final void
	reverse()
	{
		// Swaps apex1 and apex2, which flips the winding while keeping apex0 first. The
		// classification fields are not changed.
		Point3d point0;
		point0 = apex1;
		apex1 = apex2;
		apex2 = point0;
	}

	public void
	dump(PrintStream out , int indent)
	{
		// Writes one line per vertex to the given stream.
		out.println("TriPoint::dump apex0 x=" +
			apex0.x + " y=" + apex0.y + " z=" + apex0.z);
		out.println("TriPoint::dump apex1 x=" +
			apex1.x + " y=" + apex1.y + " z=" + apex1.z);
		out.println("TriPoint::dump apex2 x=" +
			apex2.x + " y=" + apex2.y + " z=" + apex2.z);
	}

	public void
	printToFile(PrintStream out)
	{
		// Writes all nine coordinates on one line, in vertex order 0, 1, 2, each formatted by
		// Fmt.fmt with 3.
		out.println(
			Fmt.fmt(apex0.x , 3) + " " +
			Fmt.fmt(apex0.y , 3) + " " +
			Fmt.fmt(apex0.z , 3) + " " +
			Fmt.fmt(apex1.x , 3) + " " +
			Fmt.fmt(apex1.y , 3) + " " +
			Fmt.fmt(apex1.z , 3) + " " +
			Fmt.fmt(apex2.x , 3) + " " +
			Fmt.fmt(apex2.y , 3) + " " +
			Fmt.fmt(apex2.z , 3));
	}

	/**
	@return 2点が三角形のいずれかの辺の両端と一致するかどうか
	*/
	public boolean
	isEdge(
		double xn,
		double yn,
		double xo,
		double yo)
	{
		// The pair matches in either order, compared in XY only through Geom2d.isSame. The first
		// point picks the vertex, and the second must be one of the other two.
		if (Geom2d.isSame(xn, yn, apex0.x, apex0.y)){
			if (Geom2d.isSame(xo, yo, apex1.x, apex1.y)){
				return true;
			}
			if (Geom2d.isSame(xo, yo, apex2.x, apex2.y)){
				return true;
			}
			return false;
		}
		if (Geom2d.isSame(xn, yn, apex1.x, apex1.y)){
			if (Geom2d.isSame(xo, yo, apex2.x, apex2.y)){
				return true;
			}
			if (Geom2d.isSame(xo, yo, apex0.x, apex0.y)){
				return true;
			}
			return false;
		}
		if (Geom2d.isSame(xn, yn, apex2.x, apex2.y)){
			if (Geom2d.isSame(xo, yo, apex0.x, apex0.y)){
				return true;
			}
			if (Geom2d.isSame(xo, yo, apex1.x, apex1.y)){
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	@return 始点と終点が三角形の辺と一致する場合はその辺に対向する頂点、無ければ null
	*/
	public final Point3d 
	getTopApex(
		double sx , double sy , double sz ,
		double ex , double ey , double ez)
	{
		// Matches with exact 3D equality in either direction and returns the opposite vertex
		// object itself. Modifying the returned point moves this triangle's vertex. For example,
		// start apex1 and end apex2 gives apex0.
		if (sx == apex0.x && sy == apex0.y && sz == apex0.z){
			if (ex == apex1.x && ey == apex1.y && ez == apex1.z){
				return apex2;
			}
			if (ex == apex2.x && ey == apex2.y && ez == apex2.z){
				return apex1;
			}
		}
		if (sx == apex1.x && sy == apex1.y && sz == apex1.z){
			if (ex == apex2.x && ey == apex2.y && ez == apex2.z){
				return apex0;
			}
			if (ex == apex0.x && ey == apex0.y && ez == apex0.z){
				return apex2;
			}
		}
		if (sx == apex2.x && sy == apex2.y && sz == apex2.z){
			if (ex == apex1.x && ey == apex1.y && ez == apex1.z){
				return apex0;
			}
			if (ex == apex0.x && ey == apex0.y && ez == apex0.z){
				return apex1;
			}
		}

		return null;
	}

	public final void setLayer(final int layer){
		this.layer = layer;
	}

	public final int getLayer(){
		return layer;
	}


	public void setTextureCoord(
		final float u0 , final float v0 ,
		final float u1 , final float v1 ,
		final float u2 , final float v2){
		// The array is allocated on first use and overwritten in place afterwards.
		if (texture == null){
			texture = new float[6];
		}
		texture[0] = u0;
		texture[1] = v0;
		texture[2] = u1;
		texture[3] = v1;
		texture[4] = u2;
		texture[5] = v2;
	}

	public void 
	setTextureCoord(final Rect2d rect2d){
		// Maps each vertex into 0..1 across the rectangle. With minX 100 and maxX 200, a vertex at
		// x 150 gets u 0.5. A zero-width or zero-height rectangle divides by zero and yields
		// infinite or NaN values.
		double sizeX = rect2d.maxX - rect2d.minX;
		double sizeY = rect2d.maxY - rect2d.minY;
		if (texture == null){
			texture = new float[6];
		}

		texture[0] = (float)((apex0.x - rect2d.minX) / sizeX);
		texture[1] = (float)((apex0.y - rect2d.minY) / sizeY);
		texture[2] = (float)((apex1.x - rect2d.minX) / sizeX);
		texture[3] = (float)((apex1.y - rect2d.minY) / sizeY);
		texture[4] = (float)((apex2.x - rect2d.minX) / sizeX);
		texture[5] = (float)((apex2.y - rect2d.minY) / sizeY);
	}

	public void
	setTextureCoord(final AffineTransform transform, double[] pnts)
	{
		if (texture == null){
			texture = new float[6];
		}

		// pnts is a caller-supplied scratch array of at least six doubles, overwritten here.
		// AffineTransform writes the three transformed points as floats straight into texture.
		pnts[0] = apex0.x;
		pnts[1] = apex0.y;
		pnts[2] = apex1.x;
		pnts[3] = apex1.y;
		pnts[4] = apex2.x;
		pnts[5] = apex2.y;
		transform.transform(pnts, 0, texture, 0, 3);
	}

	public float[]
	getTexture(){
		return texture;
	}

	/**
	平面の最大傾斜方向の単位ベクトルを求める。
	*/
	public boolean
	getMostSlopePlane(final boolean upward , final Vector3d result)
	{
		// Returns false if there is no plane, or if Geom3d cannot derive a slope direction from
		// its coefficients.
		if (Geom3d.getPlaneParameter(
			apex0.x , apex0.y , apex0.z ,
			apex1.x , apex1.y , apex1.z ,
			apex2.x , apex2.y , apex2.z) == false)
		{
			return false;
		}
		double a = Geom3d.parameterA;
		double b = Geom3d.parameterB;
		double c = Geom3d.parameterC;
		double d = Geom3d.parameterD;

		if (Geom3d.getPlaneSlope(a , b , c) == false){
			return false;
		}

		// getPlaneSlope leaves its direction in the intersectionX to Z fields. upward keeps it,
		// and otherwise it is negated. The vector is then normalised to unit length.
		if (upward == true){
			result.x = Geom3d.intersectionX;
			result.y = Geom3d.intersectionY;
			result.z = Geom3d.intersectionZ;
		}else{
			result.x = -Geom3d.intersectionX;
			result.y = -Geom3d.intersectionY;
			result.z = -Geom3d.intersectionZ;
		}

		result.normalize();

		return true;
	}

	/**
	@return 指定位置から最大傾斜で上る（downward の場合は下る）頂点を取得できたかどうか
	*/
	public boolean
	getMostSlopeEdge(
		final double xValue , final double yValue ,
		final double elevation , final boolean downward , final Point3d result)
	{
		Point3d vertexStart;
		Point3d vertexEnd;
		// Flat, vertical, line and point faces have no usable steepest edge direction, so they are
		// rejected with a log entry.
		switch (typeSlope) {
		case TYPE_SLOPE_00_00:
		case TYPE_SLOPE_90_90:
		case TYPE_SLOPE_LINE:
		case TYPE_SLOPE_POINT:
			Chk.wrt("TriPoint::getMostSlopeEdge typeSlope=" + typeSlope);
			return false;
		default:
			break;
		}

		// A query at a vertex uses the two opposite vertices as candidates. A query inside an edge
		// uses that edge's two endpoints. Any other position returns false.
		if (Geom2d.isSame(xValue , yValue , apex0.x , apex0.y) == true){
			vertexStart = apex1;
			vertexEnd = apex2;
		}
		else if (Geom2d.isSame(xValue , yValue , apex1.x , apex1.y) == true){
			vertexStart = apex2;
			vertexEnd = apex0;
		}
		else if (Geom2d.isSame(xValue , yValue , apex2.x , apex2.y) == true){
			vertexStart = apex0;
			vertexEnd = apex1;
		}
		else if (Geom2d.getParameterOnSegment(
			apex0.x , apex0.y , apex1.x , apex1.y ,
			xValue , yValue , false,true) == true)
		{
			vertexStart = apex0;
			vertexEnd = apex1;
		}
		else if (Geom2d.getParameterOnSegment(
			apex1.x , apex1.y , apex2.x , apex2.y ,
			xValue , yValue , false,true) == true)
		{
			vertexStart = apex1;
			vertexEnd = apex2;
		}
		else if (Geom2d.getParameterOnSegment(
			apex2.x , apex2.y , apex0.x , apex0.y ,
			xValue , yValue , false,true) == true)
		{
			vertexStart = apex2;
			vertexEnd = apex0;
		}
		else{
			return false;
		}

		double xe , ye , ze , slopeStart , slopeEnd;
		Point3d apexMostSlope;
		// Only candidates strictly above elevation qualify when going up. If both qualify, the
		// higher rise per horizontal distance wins. From (0,0) at height 0, the vertex (10,0,5)
		// gives 0.5 and (0,4,4) gives 1, so the second is chosen.
		if (downward == false){
			if (vertexStart.z > elevation && vertexEnd.z > elevation){
				xe = vertexStart.x - xValue;
				ye = vertexStart.y - yValue;
				ze = vertexStart.z - elevation;
				slopeStart = ze / Math.sqrt(xe * xe + ye * ye);
				xe = vertexEnd.x - xValue;
				ye = vertexEnd.y - yValue;
				ze = vertexEnd.z - elevation;
				slopeEnd = ze / Math.sqrt(xe * xe + ye * ye);
				if (slopeStart > slopeEnd){
					apexMostSlope = vertexStart;
				}
				else if (slopeEnd > slopeStart){
					apexMostSlope = vertexEnd;
				}
				else{
					Chk.wrt(
						"TriPoint::getMostSlopeEdge up same slope");
					return false;
				}
			}
			else if (vertexStart.z > elevation){
				apexMostSlope = vertexStart;
			}
			else if (vertexEnd.z > elevation){
				apexMostSlope = vertexEnd;
			}
			else{
				return false;
			}
		}
		else{
			// Going down, only lower candidates qualify, and the more negative ratio, the steeper
			// descent, wins. Equal ratios return false, as when going up.
			if (vertexStart.z < elevation && vertexEnd.z < elevation){
				xe = vertexStart.x - xValue;
				ye = vertexStart.y - yValue;
				ze = vertexStart.z - elevation;
				slopeStart = ze / Math.sqrt(xe * xe + ye * ye);
				xe = vertexEnd.x - xValue;
				ye = vertexEnd.y - yValue;
				ze = vertexEnd.z - elevation;
				slopeEnd = ze / Math.sqrt(xe * xe + ye * ye);
				if (slopeStart < slopeEnd){
					apexMostSlope = vertexStart;
				}
				else if (slopeEnd < slopeStart){
					apexMostSlope = vertexEnd;
				}
				else{
					Chk.wrt(
						"TriPoint::getMostSlopeEdge down same slope");
					return false;
				}
			}
			else if (vertexStart.z < elevation){
				apexMostSlope = vertexStart;
			}
			else if (vertexEnd.z < elevation){
				apexMostSlope = vertexEnd;
			}
			else{
				return false;
			}
		}

		// A chosen vertex at the query's own XY position would give no horizontal step, so it is
		// refused.
		if (Geom2d.isSame(
			apexMostSlope.x , apexMostSlope.y , xValue , yValue) == true)
		{
			Chk.wrt("TriPoint::getMostSlopeEdge same result");
			return false;
		}

		result.x = apexMostSlope.x;
		result.y = apexMostSlope.y;
		result.z = apexMostSlope.z;

		return true;
	}

	/**
	@return 平面式から得た最大傾斜の角度
	*/
	public double
	getSlopeAngle()
	{
		// Fixed at construction. It holds the plane angle only when slope classification ran, π/2
		// for the geometric vertical cases, and 0 otherwise.
		return slopeAngle;
	}

	public double
	getSlopeAngleDegree()
	{
		return Math.toDegrees(slopeAngle);
	}

	public final boolean
	isDone()
	{
		// Tests only the FLAGS_IS_DONE bit.
		return ((flags & FLAGS_IS_DONE) != 0);
	}

	public final void
	setDone(boolean b)
	{
		// Sets or clears only FLAGS_IS_DONE, leaving any other bits in flags as they are.
		if (b) {
			flags |= FLAGS_IS_DONE;
		}
		else {
			flags &= ~FLAGS_IS_DONE;
		}
	}

	/**
	始点を終点に重ねた閉じた折れ線を作る。
	*/
	public Polyline2d
	createPolyline2d()
	{
		// Four points, with apex0 repeated at the end, so the outline is explicitly closed.
		Polyline2d polyline = new Polyline2d(4);
		polyline.add(apex0.x, apex0.y);
		polyline.add(apex1.x, apex1.y);
		polyline.add(apex2.x, apex2.y);
		polyline.add(apex0.x, apex0.y);
		return polyline;
	}

	public Polyline3d
	createPolyline3d()
	{
		// Closed outline like createPolyline2d, keeping the heights.
		Polyline3d polyline = new Polyline3d(4);
		polyline.add(apex0.x, apex0.y, apex0.z);
		polyline.add(apex1.x, apex1.y, apex1.z);
		polyline.add(apex2.x, apex2.y, apex2.z);
		polyline.add(apex0.x, apex0.y, apex0.z);
		return polyline;
	}

	public boolean
	getNormalVector(Vector3d result)
	{
		if (!Geom3d.getPlaneParameter(
			apex0.x, apex0.y, apex0.z,
			apex1.x, apex1.y, apex1.z,
			apex2.x, apex2.y, apex2.z))
		{
			return false;
		}
		// The plane coefficients A, B and C form the normal, which is scaled to unit length.
		result.x = Geom3d.parameterA;
		result.y = Geom3d.parameterB;
		result.z = Geom3d.parameterC;
		result.normalize();

		return true;
	}

	/**
	return 辺外なら null
	return Point3 は標高値を持ってる
	*/
	public final Point3d
	isOnEdge(double x,double y,boolean edgeIsIn)
	{
		// -1 from Geom2d means the point is on no edge. Otherwise a new point is built and given
		// its height by getElevation.
		if (Geom2d.isOnTriangleEdge(x,y,apex0,apex1,apex2,edgeIsIn) == -1){
			return null;
		}

		Point3d result = new Point3d();
		result.x = x;
		result.y = y;
		// getElevation fails for the point, line and vertical types, so for those an on-edge point
		// still yields null, with a log line.
		if (getElevation(result, false, edgeIsIn) == false){
			ErrorLog.println("TriPoint::isOnEdge error");
			return null;
		}

		return result;
	}

	/**
	 * True as soon as one edge contains both points in 3D, checked in the order 0-1, 1-2, 2-0.
	 * Points on two different edges give false.
	 */
	public final boolean
	isOnSameEdge(
		final double pointX1 , final double pointY1 , final double z1 ,
		final double pointX2 , final double pointY2 , final double z2 ,
		final boolean edgeInclude)
	{
		// 線上点3d
		if (Geom3d.isOnSegment(
			pointX1 , pointY1 , z1 ,
			apex0.x , apex0.y , apex0.z ,
			apex1.x , apex1.y , apex1.z , edgeInclude) == true &&
			Geom3d.isOnSegment(
			pointX2 , pointY2 , z2 ,
			apex0.x , apex0.y , apex0.z ,
			apex1.x , apex1.y , apex1.z , edgeInclude) == true)
		{
			return true;
		}

		if (Geom3d.isOnSegment(
			pointX1 , pointY1 , z1 ,
			apex1.x , apex1.y , apex1.z ,
			apex2.x , apex2.y , apex2.z , edgeInclude) == true &&
			Geom3d.isOnSegment(
			pointX2 , pointY2 , z2 ,
			apex1.x , apex1.y , apex1.z ,
			apex2.x , apex2.y , apex2.z , edgeInclude) == true)
		{
			return true;
		}

		if (Geom3d.isOnSegment(
			pointX1 , pointY1 , z1 ,
			apex2.x , apex2.y , apex2.z ,
			apex0.x , apex0.y , apex0.z , edgeInclude) == true &&
			Geom3d.isOnSegment(
			pointX2 , pointY2 , z2 ,
			apex2.x , apex2.y , apex2.z ,
			apex0.x , apex0.y , apex0.z , edgeInclude) == true)
		{
			return true;
		}

		return false;
	}

	/**
	@param tolerance_epsilon : 大きめのイプシロン
	@return 2点が同じ辺上にあるかどうか
	*/
	public final boolean
	isOnSameEdge(
		final double pointX1 , final double pointY1 , final double z1 ,
		final double pointX2 , final double pointY2 , final double z2 ,
		final double tolerance_epsilon)
	{
		// 3d 線上点
		if (Geom3d.isOnSegment(
			pointX1 , pointY1 , z1 ,
			apex0.x , apex0.y , apex0.z ,
			apex1.x , apex1.y , apex1.z , tolerance_epsilon) == true &&
			Geom3d.isOnSegment(
			pointX2 , pointY2 , z2 ,
			apex0.x , apex0.y , apex0.z ,
			apex1.x , apex1.y , apex1.z , tolerance_epsilon) == true)
		{
			// Same edge order as the boolean overload, but the tolerance goes to
			// Geom3d.isOnSegment in place of the endpoint flag.
			return true;
		}

		if (Geom3d.isOnSegment(
			pointX1 , pointY1 , z1 ,
			apex1.x , apex1.y , apex1.z ,
			apex2.x , apex2.y , apex2.z , tolerance_epsilon) == true &&
			Geom3d.isOnSegment(
			pointX2 , pointY2 , z2 ,
			apex1.x , apex1.y , apex1.z ,
			apex2.x , apex2.y , apex2.z , tolerance_epsilon) == true)
		{
			return true;
		}

		if (Geom3d.isOnSegment(
			pointX1 , pointY1 , z1 ,
			apex2.x , apex2.y , apex2.z ,
			apex0.x , apex0.y , apex0.z , tolerance_epsilon) == true &&
			Geom3d.isOnSegment(
			pointX2 , pointY2 , z2 ,
			apex2.x , apex2.y , apex2.z ,
			apex0.x , apex0.y , apex0.z , tolerance_epsilon) == true)
		{
			return true;
		}

		return false;
	}

	/**
	 * 標高の合計が大きいほうを先にする比較。
	 */
	@Override
	public int 
	compareTo(Object obj_triPointB) {
		TriPoint triPointA = this;
		// A non-TriPoint argument fails this cast with ClassCastException.
		TriPoint triPointB = (TriPoint)obj_triPointB;
		// Sorting uses the sum of the heights, which orders the same way as the mean. Sums 30 and
		// 12 return -1, so the higher triangle sorts first. Equal sums give 0, whatever the x and
		// y values.
		double heightTotalA = triPointA.apex0.z + triPointA.apex1.z + triPointA.apex2.z;
		double heightTotalB = triPointB.apex0.z + triPointB.apex1.z + triPointB.apex2.z;

		if (heightTotalA > heightTotalB){
			return -1;
		}

		if (heightTotalA < heightTotalB){
			return 1;
		}

		return 0;
	}

	/** 他の型扱いに */
	public int 
	compareTo_type_1(Object obj_triPointB){
		TriPoint triPointA = this;
		TriPoint triPointB = (TriPoint)obj_triPointB;
		// Larger y sum first, then smaller x sum, then larger z sum.
		double widthTotalA = triPointA.apex0.y + triPointA.apex1.y + triPointA.apex2.y;
		double widthTotalB = triPointB.apex0.y + triPointB.apex1.y + triPointB.apex2.y;

		if (widthTotalA > widthTotalB){
			return -1;
		}

		if (widthTotalA < widthTotalB){
			return 1;
		}

		double xTotalA = triPointA.apex0.x + triPointA.apex1.x + triPointA.apex2.x;
		double xTotalB = triPointB.apex0.x + triPointB.apex1.x + triPointB.apex2.x;
		if (xTotalA < xTotalB){
			return -1;
		}
		if (xTotalA > xTotalB){
			return 1;
		}

		double heightTotalA = triPointA.apex0.z + triPointA.apex1.z + triPointA.apex2.z;
		double heightTotalB = triPointB.apex0.z + triPointB.apex1.z + triPointB.apex2.z;
		if (heightTotalA > heightTotalB){
			return -1;
		}

		if (heightTotalA < heightTotalB){
			return 1;
		}

		return 0;
	}

	/** 他の型扱いに */
	public int 
	compareTo_type_2(Object obj_triPointB){
		TriPoint triPointA = this;
		TriPoint triPointB = (TriPoint)obj_triPointB;

		double yMaxA, yMaxB;
		double yMaxA01, yMaxB01;

		// Uses the highest vertex y of each triangle, larger first. Ties fall back to the smaller
		// minimum x, so a triangle with max y 5 and min x 1 comes before one with max y 5 and min
		// x 2.
		yMaxA01 =
			(triPointA.apex0.y > triPointA.apex1.y)?
			triPointA.apex0.y:triPointA.apex1.y;
		yMaxA = (yMaxA01 > triPointA.apex2.y)? yMaxA01:triPointA.apex2.y;

		yMaxB01 =
			(triPointB.apex0.y > triPointB.apex1.y)?
			triPointB.apex0.y:triPointB.apex1.y;
		yMaxB = (yMaxB01 > triPointB.apex2.y)? yMaxB01:triPointB.apex2.y;

		if (yMaxA > yMaxB){
			return -1;
		}

		if (yMaxA < yMaxB){
			return 1;
		}

		double xMinA, xMinB;
		double xMinA01, xMinB01;

		xMinA01 = (triPointA.apex0.x < triPointA.apex1.x)?
			triPointA.apex0.x:triPointA.apex1.x;
		xMinA = (xMinA01 < triPointA.apex2.x)? xMinA01:triPointA.apex2.x;

		xMinB01 = (triPointB.apex0.x < triPointB.apex1.x)?
			triPointB.apex0.x:triPointB.apex1.x;
		xMinB = (xMinB01 < triPointB.apex2.x)? xMinB01:triPointB.apex2.x;

		if (xMinA < xMinB){
			return -1;
		}

		if (xMinA > xMinB){
			return 1;
		}

		return 0;
	}

	/** 2次元的に三角形を塗りつぶして表示 */

	public void 
	draw2D(
		final Rect2d rect2d , double[][] stereoInsideTable , Graphics2D g2)
	{
		// Only the XY coordinates are passed to DrawUtil, together with 0.0 and the caller's
		// table.
		DrawUtil.fillTriangle(
			apex0.x,apex0.y,apex1.x,apex1.y,apex2.x,apex2.y,
			0.0, stereoInsideTable, g2);
	}

	public void
	setElevation(double elevation)
	{
		// Flattens the triangle. Because the vertices are shared by reference, other triangles
		// using these points change too, and typeSlope is not recomputed.
		apex0.z = elevation;
		apex1.z = elevation;
		apex2.z = elevation;
	}

	public void
	setElevationLower(double elevation)
	{
		// Caps each height at elevation and leaves lower ones alone: elevation 5 on heights 3, 7
		// and 10 gives 3, 5 and 5.
		if (elevation < apex0.z) {
			apex0.z = elevation;
		}
		if (elevation < apex1.z) {
			apex1.z = elevation;
		}
		if (elevation < apex2.z) {
			apex2.z = elevation;
		}
	}

	public final void
	rotate(double radian)
	{
		// A zero angle returns early, leaving the coordinates bit for bit unchanged.
		if (radian == 0.0){
			return;
		}

		double sinValue = Math.sin(radian);
		double cosValue = Math.cos(radian);
		double x0, y0, x1, y1, x2, y2;
		// Counterclockwise rotation about the origin in the XY plane, with z untouched. Each
		// vertex's new x and y are computed from its old pair before being stored, so π/2 takes
		// (1,0) to about (0,1).
		x0 = (apex0.x * cosValue) - (apex0.y * sinValue);
		y0 = (apex0.x * sinValue) + (apex0.y * cosValue);
		x1 = (apex1.x * cosValue) - (apex1.y * sinValue);
		y1 = (apex1.x * sinValue) + (apex1.y * cosValue);
		x2 = (apex2.x * cosValue) - (apex2.y * sinValue);
		y2 = (apex2.x * sinValue) + (apex2.y * cosValue);

		apex0.x = x0;
		apex0.y = y0;
		apex1.x = x1;
		apex1.y = y1;
		apex2.x = x2;
		apex2.y = y2;
	}

	public final void
	translate(double dx,double dy,double dz)
	{
		// Shifts all three vertices in place. Points shared with other triangles move for them as
		// well.
		apex0.x = apex0.x + dx;
		apex0.y = apex0.y + dy;
		apex0.z = apex0.z + dz;
		apex1.x = apex1.x + dx;
		apex1.y = apex1.y + dy;
		apex1.z = apex1.z + dz;
		apex2.x = apex2.x + dx;
		apex2.y = apex2.y + dy;
		apex2.z = apex2.z + dz;
	}

	public void 
	scale(final double scaleValue)
	{
		// Scales about the origin, z included.
		apex0.x = apex0.x * scaleValue;
		apex0.y = apex0.y * scaleValue;
		apex0.z = apex0.z * scaleValue;
		apex1.x = apex1.x * scaleValue;
		apex1.y = apex1.y * scaleValue;
		apex1.z = apex1.z * scaleValue;
		apex2.x = apex2.x * scaleValue;
		apex2.y = apex2.y * scaleValue;
		apex2.z = apex2.z * scaleValue;
	}

	public boolean
	isIntersectRect(Rect2d rect,boolean includeEdge)
	{
		// Rejects early when all three vertices lie beyond the same side of the rectangle. For
		// example, with x in 0..10, a triangle whose x values are all negative returns false
		// before the exact Geom2d test.
		if (apex0.x < rect.minX && apex1.x < rect.minX && apex2.x < rect.minX ||
			apex0.y < rect.minY && apex1.y < rect.minY && apex2.y < rect.minY ||
			apex0.x > rect.maxX && apex1.x > rect.maxX && apex2.x > rect.maxX ||
			apex0.y > rect.maxY && apex1.y > rect.maxY && apex2.y > rect.maxY)
		{
			return false;
		}

		if (Geom2d.isIntersectTriRect(
			apex0.x, apex0.y , apex1.x, apex1.y , apex2.x, apex2.y ,
			rect.minX, rect.minY,
			rect.maxX, rect.maxY, includeEdge) == true)
		{
			return true;
		}

		return false;
	}

	public final boolean
	hasUndefElevation()
	{
		// Treats any height at or below -999.0 as undefined. This is the same number
		// getElevationNear starts from.
		if (apex0.z <= -999.0) return true;
		if (apex1.z <= -999.0) return true;
		if (apex2.z <= -999.0) return true;
		return false;
	}

	public double
	getPlaneSlopeAngleDegree()
	{
		// Recomputed from the current vertices, unlike getSlopeAngleDegree, and clamped into
		// 0..90. -1.0 marks a missing plane, which cannot be confused with a real angle.
		if (Geom3d.getPlaneParameter(
			apex0.x, apex0.y, apex0.z,
			apex1.x, apex1.y, apex1.z,
			apex2.x, apex2.y, apex2.z))
		{
			double slopeAngle = Math.toDegrees(Geom3d.getPlaneSlopeAngle(
				Geom3d.parameterA, Geom3d.parameterB,
				Geom3d.parameterC));
			if (slopeAngle < 0.0) {
				slopeAngle = 0.0;
			}
			if (slopeAngle > 90.0) {
				slopeAngle = 90.0;
			}
			return slopeAngle;
		}

		Chk.wrt("TriPoint::getPlaneSlopeAngleDegree cannot calc");
		return -1.0;
	}

	/**
	@param round 四捨五入する単位
	*/
	public void
	roundXyz(double round)
	{
		// Overload resolution picks this version for a double argument, so roundXyz(2.0) rounds to
		// a unit of 2.0, while roundXyz(2) selects the digit-count overload.
		Point3dUtil.roundXyz(apex0, round);
		Point3dUtil.roundXyz(apex1, round);
		Point3dUtil.roundXyz(apex2, round);
	}

	public void
	roundXyz(int number_of_digits_after_decimal_point)
	{
		Point3dUtil.roundXyz(apex0, number_of_digits_after_decimal_point);
		Point3dUtil.roundXyz(apex1, number_of_digits_after_decimal_point);
		Point3dUtil.roundXyz(apex2, number_of_digits_after_decimal_point);
	}

	double
	getMinZ()
	{
		// Lowest of the three current heights.
		double valueElevationMin = apex0.z;
		if (apex1.z < valueElevationMin){
			valueElevationMin = apex1.z;
		}
		if (apex2.z < valueElevationMin){
			valueElevationMin = apex2.z;
		}

		return valueElevationMin;
	}

	double
	getMaxZ()
	{
		// Highest of the three current heights.
		double valueElevationMax = apex0.z;
		if (apex1.z > valueElevationMax){
			valueElevationMax = apex1.z;
		}
		if (apex2.z > valueElevationMax){
			valueElevationMax = apex2.z;
		}

		return valueElevationMax;
	}

	double
	getAltitudeDifference()
	{
		// Spread of the heights, max minus min: heights 3, 7 and -2 give 9.
		double valueElevationMin = apex0.z;
		if (apex1.z < valueElevationMin){
			valueElevationMin = apex1.z;
		}
		if (apex2.z < valueElevationMin){
			valueElevationMin = apex2.z;
		}
		double valueElevationMax = apex0.z;
		if (apex1.z > valueElevationMax){
			valueElevationMax = apex1.z;
		}
		if (apex2.z > valueElevationMax){
			valueElevationMax = apex2.z;
		}

		return valueElevationMax - valueElevationMin;
	}

	public boolean
	transformToXY(int zone)
	{
		// Stops at the first failure. Any vertex already converted stays converted, so a false
		// result can leave the triangle partly transformed.
		if (Point3dUtil.transformToXY(apex0, zone)) {
			// OK
		}
		else {
			ErrorLog.println("TriPoint::transformToXY fail apex0");
			return false;
		}

		if (Point3dUtil.transformToXY(apex1, zone)) {
			// OK
		}
		else {
			ErrorLog.println("TriPoint::transformToXY fail apex1");
			return false;
		}

		if (Point3dUtil.transformToXY(apex2, zone)) {
			// OK
		}
		else {
			ErrorLog.println("TriPoint::transformToXY fail apex2");
			return false;
		}

		return true;
	}

	public Segment3d[]
	createSegment3d()
	{
		// Three new segments, in the order 0-1, 1-2, 2-0. They hold coordinate values, not
		// references to the apexes.
		Segment3d[] segment = new Segment3d[3];
		segment[0] = new Segment3d(apex0.x, apex0.y, apex0.z, apex1.x, apex1.y, apex1.z);
		segment[1] = new Segment3d(apex1.x, apex1.y, apex1.z, apex2.x, apex2.y, apex2.z);
		segment[2] = new Segment3d(apex2.x, apex2.y, apex2.z, apex0.x, apex0.y, apex0.z);

		return segment;
	}

	boolean
	shareTriangleVertex(int apexIndex,Point3d shareApex)
	{
		// Replaces one apex with the given shared point and returns true only when a different
		// object was installed. After this, edits through any triangle holding the point affect
		// all of them, so rotating each such triangle turns the shared point more than once.
		switch (apexIndex){
		case 0:
			if (apex0 != shareApex){
				apex0 = shareApex;
				return true;
			}
			break;
		case 1:
			if (apex1 != shareApex){
				apex1 = shareApex;
				return true;
			}
			break;
		case 2:
			if (apex2 != shareApex){
				apex2 = shareApex;
				return true;
			}
			break;
		default:
			// An index other than 0, 1 or 2 is only logged and reported as false.
			ErrorLog.println(
				"TriPoint::shareTriangleVertex index = " + apexIndex);
			break;
		}

		return false;
	}

	public boolean
	transoformByPatchJGD_z(
		final int type , final RectGridBL patch , final boolean adjustedZ)
	{
		// All three vertices are attempted even if an earlier one fails. The result is true only
		// when all three calls succeed, and otherwise each status is logged.
		boolean status_0 =
			Point3dUtil.transoformByPatchJGD_z(apex0, type, patch, adjustedZ);
		boolean status_1 =
			Point3dUtil.transoformByPatchJGD_z(apex1, type, patch, adjustedZ);
		boolean status_2 =
			Point3dUtil.transoformByPatchJGD_z(apex2, type, patch, adjustedZ);
		if (status_0 == true && status_1 == true && status_2 == true){
			return true;
		}
		Chk.wrt("TriPoint::transoformByPatchJGD_z status0 = " + status_0);
		Chk.wrt("TriPoint::transoformByPatchJGD_z status1 = " + status_1);
		Chk.wrt("TriPoint::transoformByPatchJGD_z status2 = " + status_2);

		return false;
	}

}
