/*
 * Holds the features read from one file and answers spatial and type queries over them. Features
 * enter through addFeature, which grows a 3D bounding box, grows the 2D file rectangle once one
 * exists, and sets has-point and has-line flags from each feature's first geometry. Picking,
 * rectangle selection, drawing and the send methods all walk featureList, usually through a
 * toArray snapshot, and skip deleted geometries. searchNearestIndex is shared by both
 * nearest-point searches, so each search starts just after the previous winner. fileRect stays
 * null until expandBoundingBox or transformBL2XY runs, and until then draw2D and getCandidateElem
 * do nothing.
 */
package ixdefen.file.jpgis;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.check.CheckSegmentTile;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.Chk;
import ixdefen.util.SpacialRef;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * Natural ordering is by featureTypeCode through compareTo.
 */
public class JPGISData implements Comparable {
	
	/**
	 * Margin widened on every side of the search window before the whole-file box test in
	 * searchNearestPoint. For a window of 100..200 in X, the box is tested against 90..210.
	 */
	final private static double BOUNDING_BOX_OFFSET = 10.0;
	
	/**
	 * The four flags are distinct bits (1, 2, 4, 8) packed into the single byte field flags.
	 */
	final private static byte FLAGS_IS_DRAWABLE = 1;
	final private static byte FLAGS_IS_PICKABLE = 1<<1;
	final private static byte FLAGS_IS_FILL = 1<<2;
	final private static byte FLAGS_IS_SHOW_3D = 1<<3;
	
	private String fileName;
	private JXSData jxsData;
	private String fullName;
	/**
	 * Grown by every addFeature and expandBoundingBox call, and rebuilt from scratch in
	 * transformBL2XY.
	 */
	private Rect3d boundingBox = new Rect3d();
	/**
	 * Null until expandBoundingBox receives a valid rectangle or transformBL2XY runs.
	 */
	private Rect2d fileRect;
	/**
	 * Created lazily by addFeature and set back to null by delete; nearly every reader treats null
	 * and empty the same way.
	 */
	private ArrayList featureList;//JPGISFeature
	private JPGISCodeTable jpgisCodeTable;
	private HashMap hashMapTagName;
	private SpacialRef spacialRef;
	/**
	 * These four flags are only ever set to true, in addFeature. Deleting or removing features
	 * does not clear them.
	 */
	private boolean has3DPoint;
	private boolean has2DPoint;
	private boolean has3DLine;
	private boolean has2DLine;
	private int featureTypeCode;
	/**
	 * Extra vertical offset that picking adds to y, or to z when upZ is true, together with each
	 * geometry's own upShift.
	 */
	private double shiftDisplay;
	/**
	 * Index of the feature that last won a pick. The next search starts one past it and wraps
	 * around the list.
	 */
	private int searchNearestIndex = 0;
	private Color drawColor = Color.gray;
	/**
	 * Plain counter with no lower bound; only the increment, decrement and reset methods touch it.
	 */
	private int editCount = 0;
	private byte flags;

	/**
	 * Stores the given references as they are. flags starts at 0, so after the two setters the
	 * data is drawable and pickable, while fill and show3D are off.
	 */
	public JPGISData(String fullName,String fileName,JXSData jxsData,JPGISCodeTable jpgisCodeTable,HashMap hashMapTagName,SpacialRef spacialRef) {
		super();
		this.fullName = fullName;
		this.fileName = fileName;
		this.jxsData = jxsData;
		this.jpgisCodeTable = jpgisCodeTable;
		this.hashMapTagName = hashMapTagName;
		this.spacialRef = spacialRef;

		setDrawable(true);
		setPickable(true);

	}

	/**
	 * Only the feature list is dropped. boundingBox, fileRect and the has-point and has-line flags
	 * keep their values, and a later addFeature starts a new list.
	 */
	public void delete() {
		// delete all data
		if(featureList != null) {
			featureList.clear();
			featureList = null;
		}
	}


	public SpacialRef getSpacialRef() {
		return spacialRef;
	}
	
	public void addFeature(JPGISFeature jpgisFeature) {

		if(featureList == null) {
			// The initial capacity of 10000 only sizes the backing array; it is not a limit.
			featureList = new ArrayList(10000);
		}
	
		featureList.add(jpgisFeature);

		// Only the 3D box is grown directly. fileRect then grows to cover that whole box, not just
		// this feature.
		jpgisFeature.expandBox(boundingBox,false);

		// expand entire rectangle
		if(fileRect != null) {
			fileRect.expand(boundingBox);
		}

		// Only element 0 decides the flags. A feature whose first geometry is a curve sets a line
		// flag even if later geometries are points. Annotations count as points, and a DEM always
		// counts as a 3D point whatever is3D reports.
		JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeoms();
		if(jpgisGeom != null) {
			if(jpgisGeom[0] instanceof JPGISCurve) {
				if(jpgisGeom[0].is3D()) {
					has3DLine = true;
				} 
				else {
					has2DLine = true;
				}
			} 
			else if(jpgisGeom[0] instanceof JPGISPoint || jpgisGeom[0] instanceof JPGISAnnotation) {
				if(jpgisGeom[0].is3D()) {
					has3DPoint = true;
				} 
				else {
					has2DPoint = true;
				}
			} else if(jpgisGeom[0] instanceof JPGISDem) {
				has3DPoint = true;
			}
		}
	}

	
	public final String getFullName() {
		// Returns an empty string instead of null, so callers can concatenate or compare without a
		// null check.
		return fullName != null ? fullName :"";
	}
	
	public final String getFileName() {
		return fileName != null ? fileName : "";
	}
	
	public Rect2d getFileRect() {
		return fileRect;
	}
	
	public Rect3d getBoundingBox() { 
		return boundingBox;
	}
	
	public ArrayList getFeatureList() {
		return featureList;
	}

	public int getFeatureSize() {
		if(featureList != null){
			return featureList.size();
		} else {
			return 0;
		}
	}
		
	/**
	 * Counts features for which hasAliveGeom is true, walking a toArray snapshot of the list.
	 */
	public int getFeatureSizeAlive() {
		if(featureList == null || featureList.size() == 0) {
			return 0;
		}

		int n = featureList.size();
		Object[] o = featureList.toArray();
		
		int total = 0;
		for(int i = 0;i < n;i++){
			if(((JPGISFeature)o[i]).hasAliveGeom()){
				total++;
			}
		}
		return total;
	}
	
	/**
	 * Returns a new array of the alive features in list order. It returns null rather than an
	 * empty array when the list is missing or none are alive.
	 */
	public JPGISFeature[] getFeatureArrayAlive() {

		if(featureList == null || featureList.size() == 0) {
			return null;
		}
		
		int n = featureList.size();
		Object[] o = featureList.toArray();

		ArrayList al = new ArrayList(n);

		for(int i = 0;i < n;i++){
			JPGISFeature jpgisFeature = (JPGISFeature)o[i];
			if(jpgisFeature.hasAliveGeom()){
				al.add(jpgisFeature);
			}
		}	
		int size = al.size();
		if(size == 0) {
			return null;
		}

		Object[] u = al.toArray();
		JPGISFeature[] jpgisFeature = new JPGISFeature[size];

		System.arraycopy(u,0,jpgisFeature,0,size);

		return jpgisFeature;
	}
	
	/**
	 * Keeps alive features whose local name exactly equals localName0, compared case-sensitively
	 * through compareTo. Features with a null local name are skipped. A null or empty argument
	 * passes a message to Chk.wrt and returns null.
	 */
	public JPGISFeature[] getFeatureArrayAlive(String localName0) {

		if(localName0 == null || localName0.length() == 0) {
			Chk.wrt("JPGISData::getFeatureArrayAlive null localName0");
			return null;
		}
		
		if(featureList == null || featureList.size() == 0) {
			return null;
		}
		
		int n = featureList.size();
		Object[] o = featureList.toArray();

		ArrayList al = new ArrayList(n);

		for(int i = 0;i < n;i++){
			JPGISFeature jpgisFeature = (JPGISFeature)o[i];
			String localName1 = jpgisFeature.getLocalName();
			if(localName1 == null){
				continue;
			}
			
			if(localName1.compareTo(localName0) == 0){
				// compatible string
				if(jpgisFeature.hasAliveGeom()){
					al.add(jpgisFeature);
				}
			}
		}

		int size = al.size();
		if(size == 0) {
			return null;
		}

		Object[] u = al.toArray();
		JPGISFeature[] jpgisFeature = new JPGISFeature[size];

		System.arraycopy(u,0,jpgisFeature,0,size);

		return jpgisFeature;
	}
	
	/**
	 * Uses list order, so the result changes after sortByAttribute or a removal.
	 */
	public JPGISFeature getFirstAliveFeature() {

		if(featureList == null || featureList.size() == 0) {
			return null;
		}
		
		int n = featureList.size();
		
		for(int i = 0;i < n;i++){
			JPGISFeature jpgisFeature = (JPGISFeature)featureList.get(i);
			if(jpgisFeature.hasAliveGeom()){
				return jpgisFeature;
			}
		}

		return null;
	}

	/**
	 * Prints only the feature count, and nothing at all when there is no list.
	 */
	public void dump(PrintStream p) {
		if(featureList != null){
			p.println("JPGISData::dump record size=" + featureList.size() );
		}
	}

	/**
	 * Finds the pickable location nearest to (currX, currY, currZ) among point, curve-vertex, DEM
	 * and annotation geometries inside the min/max window. pickIn3D selects full 3D squared
	 * distance; otherwise XY distance is used, with ties on curves and DEMs broken by the smaller
	 * absolute z gap. showSegment also tests perpendicular feet on curve segments. jpgisGeomOmit
	 * is excluded by identity. upZ decides whether the display lift (upShift plus shiftDisplay) is
	 * applied to y or to z. Returns null when nothing qualifies.
	 */
	public JPGISInfo searchNearestPoint(double currX,double currY,double currZ,double minX,double minY,double minZ,double maxX,double maxY,double maxZ,
			boolean showSegment,boolean pickIn3D,Object jpgisGeomOmit,boolean upZ) { 

		// Both the drawable and the pickable flag must be on; a hidden file can never be picked.
		if(isDrawable() == false) {
			return null;
		}

		if(isPickable() == false) {
			return null;
		}

		// Coarse rejection against the whole file's box, using the widened window, before any
		// feature is visited.
		if(boundingBox.isIntersect2D(minX - BOUNDING_BOX_OFFSET,minY - BOUNDING_BOX_OFFSET,
										maxX + BOUNDING_BOX_OFFSET,maxY + BOUNDING_BOX_OFFSET) == false) {
			return null;
		}
		
		int i;
		int n = featureList != null ? featureList.size() : 0;
		if(n == 0) {
			return null;
		}

		JPGISInfo jpgisInfo = null;
		
		// Starting at infinity means the first curve or DEM candidate is always accepted.
		// minDistAbsZ is used only for the 2D tie-break.
		double minDistSquare = Double.POSITIVE_INFINITY;
		double minDistAbsZ = Double.POSITIVE_INFINITY;

		// The loop visits every feature exactly once, starting one past the last winner. Example:
		// with n = 5 and searchNearestIndex = 2, ii runs 3..7 and i takes 3, 4, 0, 1, 2. Better
		// candidates must be strictly closer, so among equal distances the first one visited wins,
		// and repeated picks at one spot cycle through coinciding features.
		int i0 = searchNearestIndex + 1;
		int i1 = i0 + n - 1;
		Object[] o = featureList.toArray();
		
		Point4d tp3d = new Point4d();

		for (int ii = i0; ii <= i1; ii++) {
			// The modulo also keeps i in range when searchNearestIndex is larger than the current
			// size, for example after features were removed.
			i = ii % n;

			JPGISFeature jpgisFeature = (JPGISFeature)o[i];

			// Per-feature rejection before any of its geometry is examined.
			if(jpgisFeature.isIntersectShift(minX,minY,maxX,maxY) == false) {
				continue;
			}

			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeoms();
			
			// Unlike searchNearestPointInside, there is no null check on the geometry array at
			// this point.
			int size = jpgisGeom.length;
			double distSquare;
			
			for(int jj = 0;jj < size;jj++) {

				if(jpgisGeom[jj].isDeleted()) {
					continue;
				}

				if(jpgisGeom[jj] == jpgisGeomOmit){
					continue;
				}

				// Points test the window with their raw y, while curves and DEMs test it with the
				// lifted y.
				if(jpgisGeom[jj] instanceof JPGISPoint){
					JPGISPoint jpgisPoint = (JPGISPoint)jpgisGeom[jj];
					
					double upShift = jpgisPoint.getUpShift();

					double x = jpgisPoint.getCoordX();
					double y = jpgisPoint.getCoordY();
					double z = jpgisPoint.getCoordZ();

					if(x < minX || y < minY || x > maxX || y > maxY){
						continue;
					}

					// In 3D mode points must also lie within minZ..maxZ. Example: with upShift 5,
					// shiftDisplay 2 and upZ false, a point at y = 100 is measured as if at y =
					// 107.
					if(pickIn3D){
						if(z > maxZ || z < minZ) {
							continue;
						}
						double dx = x - currX;
						double dy = y - currY + (upZ == false ? upShift + shiftDisplay : 0.0);
						double dz = z - currZ + (upZ == false ? 0.0 : upShift + shiftDisplay);
						distSquare = dx * dx + dy * dy + dz * dz;
					} else {
						double dx = x - currX;
						double dy = y - currY;
						distSquare = dx * dx + dy * dy;
					}
					
					// jpgisInfo is created once and then updated in place, so each call returns at
					// most one new JPGISInfo. Point candidates neither read nor set minDistAbsZ.
					if(jpgisInfo == null) {
						jpgisInfo = new JPGISInfo(x,y,z,jpgisPoint,false); 
						// The shift fields record where the picked location appears after lifting;
						// x, y and z stay the raw coordinates.
						jpgisInfo.setShiftY(y + (upZ == false ? upShift + shiftDisplay : 0.0));
						jpgisInfo.setShiftZ(z + (upZ == false ? 0.0 : upShift + shiftDisplay));
						
						minDistSquare = distSquare;
						
						searchNearestIndex = i;

					} else if(distSquare < minDistSquare) {
						jpgisInfo.update(x,y,z,jpgisPoint,false);
						jpgisInfo.setShiftY(y + (upZ == false ? upShift + shiftDisplay : 0.0));
						jpgisInfo.setShiftZ(z + (upZ == false ? 0.0 : upShift + shiftDisplay));

						minDistSquare = distSquare;
						
						searchNearestIndex = i;

					}

				} else if(jpgisGeom[jj] instanceof JPGISCurve) {

					// Every vertex of every polyline part is a candidate. Segment feet are added
					// below when showSegment is true.
					JPGISCurve jpgisCurve = (JPGISCurve)jpgisGeom[jj];
					
					double upShift = jpgisCurve.getUpShift();

					int numberOfPolyline = jpgisCurve.getNumberOfPolyline();
					for(int k = 0;k < numberOfPolyline;k++){

						int size2 = jpgisCurve.size(k);
						double[] x = jpgisCurve.getX(k);
						double[] y = jpgisCurve.getY(k);
						double[] z = jpgisCurve.getZ(k);

						for(int m = 0;m < size2;m++){
							// Window test on the lifted y, so the vertex must be visible inside
							// the window where it is drawn.
							if(x[m] < minX || y[m] + (upZ == false ? upShift + shiftDisplay : 0.0) < minY
								|| x[m] > maxX || y[m] + (upZ == false ? upShift + shiftDisplay : 0.0) > maxY){
								continue;
							}

							double dx = x[m] - currX;
							double dy = y[m] - currY + (upZ == false ? upShift + shiftDisplay : 0.0);
							double dz = z[m] - currZ + (upZ == false ? 0.0 : upShift + shiftDisplay);
							
							// In 3D mode curve vertices have no minZ..maxZ filter, unlike points
							// and annotations.
							if(pickIn3D){
								distSquare = dx * dx + dy * dy + dz * dz;
								if(distSquare < minDistSquare) {
									minDistSquare = distSquare;
									
									if(jpgisInfo == null) {
										jpgisInfo = new JPGISInfo(x[m],y[m],z[m],jpgisCurve,false);
									} else {
										// Existing results are refreshed through the curve's own
										// updateJpgisInfo rather than jpgisInfo.update.
										jpgisCurve.updateJpgisInfo(x[m],y[m],z[m],false,jpgisInfo);
									}
									
									jpgisInfo.setShiftY(y[m] + (upZ == false ? upShift + shiftDisplay : 0.0));
									jpgisInfo.setShiftZ(z[m] + (upZ == false ? 0.0 : upShift + shiftDisplay));

									searchNearestIndex = i;

								}
							} else {
								distSquare = dx * dx + dy * dy;
								// Example tie: two vertices at the same XY spot with dz of 3 and
								// -1. The second wins because its absolute z gap is 1, which is
								// below 3.
								if(distSquare < minDistSquare || distSquare == minDistSquare && Math.abs(dz) < minDistAbsZ) {
									minDistSquare = distSquare;
									minDistAbsZ = Math.abs(dz);
									
									if(jpgisInfo == null) {
										jpgisInfo = new JPGISInfo(x[m],y[m],z[m],jpgisCurve,false);
									} else {
										jpgisCurve.updateJpgisInfo(x[m],y[m],z[m],false,jpgisInfo);
									}
									
									jpgisInfo.setShiftY(y[m] + (upZ == false ? upShift + shiftDisplay : 0.0));
									jpgisInfo.setShiftZ(z[m] + (upZ == false ? 0.0 : upShift + shiftDisplay));

									searchNearestIndex = i;

								}
							}
						}

						// Segment pass: a segment is skipped only when both ends lie beyond the
						// same window edge, so segments that cross the window are still tested.
						if(showSegment == true){
							for(int m = 0;m < size2 - 1;m++){
								int j0 = m;
								int j1 = m + 1;

								if( (x[j0] < minX && x[j1] < minX)
										|| (y[j0] + (upZ == false ? upShift + shiftDisplay : 0.0) < minY && y[j1] +  (upZ == false ? upShift + shiftDisplay : 0.0) < minY)
										|| (x[j0] > maxX && x[j1] > maxX)
										|| (y[j0] + (upZ == false ? upShift + shiftDisplay : 0.0) > maxY && y[j1] +  (upZ == false ? upShift + shiftDisplay : 0.0) > maxY)){
									continue;
								}

								// The lift is removed from the cursor so the foot is found against
								// raw coordinates, then added back when measuring. The result
								// comes from Geom3d's static intersection fields, so they must be
								// read right after getFootSegment returns true.
								if(pickIn3D){
									// 3D
									if(Geom3d.getFootSegment(currX,currY - (upZ == false ? upShift + shiftDisplay : 0.0),currZ  - (upZ == false ? 0.0 : upShift + shiftDisplay),
											x[j0],y[j0],z[j0],x[j1],y[j1],z[j1])){
										double fx = Geom3d.intersectionX;
										double fy = Geom3d.intersectionY;
										double fz = Geom3d.intersectionZ;
										
										double dx = fx - currX;
										double dy = fy - currY + (upZ == false ? upShift + shiftDisplay : 0.0);
										double dz = fz - currZ + (upZ == false ? 0.0 : upShift + shiftDisplay);
										distSquare = dx * dx + dy * dy + dz * dz;
										if(distSquare < minDistSquare){
											minDistSquare = distSquare;
											
											if(jpgisInfo == null) {
												jpgisInfo = new JPGISInfo(fx,fy,fz,jpgisCurve,false);
											} else {
												jpgisCurve.updateJpgisInfo(fx,fy,fz,false,jpgisInfo);
											}
											
											jpgisInfo.setShiftY(fy + (upZ == false ? upShift + shiftDisplay : 0.0));
											jpgisInfo.setShiftZ(fz + (upZ == false ? 0.0 : upShift + shiftDisplay));

											searchNearestIndex = i;

										}
									}
								} else {
									// 2D
									if(Geom2d.getFootSegment(currX,currY - (upZ == false ? upShift + shiftDisplay : 0.0),
											x[j0],y[j0],x[j1],y[j1])){
										double fx = Geom2d.intersectionX;
										double fy = Geom2d.intersectionY;
										double fz = Geom3d.calcElevation(z[j0],z[j1],Geom2d.parameterS);
										double dx = fx - currX;
										double dy = fy - currY + (upZ == false ? upShift + shiftDisplay : 0.0);
										double dz = fz - currZ + (upZ == false ? 0.0 : upShift + shiftDisplay);
										distSquare = dx * dx + dy * dy;
										if(distSquare < minDistSquare || distSquare == minDistSquare && Math.abs(dz) < minDistAbsZ){
											minDistSquare = distSquare;
											minDistAbsZ = Math.abs(dz);
											
											if(jpgisInfo == null) {
												jpgisInfo = new JPGISInfo(fx,fy,fz,jpgisCurve,false);
											} else {
												jpgisCurve.updateJpgisInfo(fx,fy,fz,false,jpgisInfo);
											}

											jpgisInfo.setShiftY(fy + (upZ == false ? upShift + shiftDisplay : 0.0));
											jpgisInfo.setShiftZ(fz + (upZ == false ? 0.0 : upShift + shiftDisplay));

											searchNearestIndex = i;

										}
									}
								}
							}
						}
					}

				} else if(jpgisGeom[jj] instanceof JPGISDem){
					// DEM grid points: null entries are skipped, and in 3D mode there is no
					// minZ..maxZ filter.
					JPGISDem jpgisDem = (JPGISDem)jpgisGeom[jj];

					double upShift = jpgisDem.getUpShift();

					Point3s[] point3s = jpgisDem.getPoint();
					if(point3s != null){
						for(int k = 0;k < point3s.length;k++){
							if(point3s[k] == null){
								continue;
							}
							
							if(point3s[k].x < minX || point3s[k].y + (upZ == false ? upShift + shiftDisplay : 0.0) < minY
									|| point3s[k].x > maxX || point3s[k].y + (upZ == false ? upShift + shiftDisplay : 0.0) > maxY){
								continue;
							}

							double dx = point3s[k].x - currX;
							double dy = point3s[k].y - currY + (upZ == false ? upShift + shiftDisplay : 0.0);
							double dz = point3s[k].z - currZ + (upZ == false ? 0.0 : upShift + shiftDisplay);
							if(pickIn3D){
								distSquare = dx * dx + dy * dy + dz * dz;
								if(distSquare < minDistSquare) {
									minDistSquare = distSquare;
									
									if(jpgisInfo == null) {
										jpgisInfo = new JPGISInfo(point3s[k].x,point3s[k].y,point3s[k].z,jpgisDem,false);
									} else {
										jpgisInfo.update(point3s[k].x,point3s[k].y,point3s[k].z,jpgisDem,false);
									}
									
									jpgisInfo.setShiftY(point3s[k].y + (upZ == false ? upShift + shiftDisplay : 0.0));
									jpgisInfo.setShiftZ(point3s[k].z + (upZ == false ? 0.0 : upShift + shiftDisplay));

									searchNearestIndex = i;

								}
							} else {
								distSquare = dx * dx + dy * dy;
								if(distSquare < minDistSquare || distSquare == minDistSquare && Math.abs(dz) < minDistAbsZ) {
									minDistSquare = distSquare;
									minDistAbsZ = Math.abs(dz);
									
									if(jpgisInfo == null) {
										jpgisInfo = new JPGISInfo(point3s[k].x,point3s[k].y,point3s[k].z,jpgisDem,false);
									} else {
										jpgisInfo.update(point3s[k].x,point3s[k].y,point3s[k].z,jpgisDem,false);
									}
									
									jpgisInfo.setShiftY(point3s[k].y + (upZ == false ? upShift + shiftDisplay : 0.0));
									jpgisInfo.setShiftZ(point3s[k].z + (upZ == false ? 0.0 : upShift + shiftDisplay));

									searchNearestIndex = i;
								} 
							}
						}
					}

				} else if(jpgisGeom[jj] instanceof JPGISAnnotation){
					// Handled like a point: raw-y window test, z window only in 3D mode, and no z
					// tie-break.
					JPGISAnnotation jpgisAnnotation = (JPGISAnnotation)jpgisGeom[jj];
					
					double upShift = jpgisAnnotation.getUpShift();

					double x = jpgisAnnotation.getCoordX();
					double y = jpgisAnnotation.getCoordY();
					double z = jpgisAnnotation.getCoordZ();

					if(x < minX || y < minY || x > maxX || y > maxY){
						continue;
					}

					if(pickIn3D){
						if(z > maxZ || z < minZ) {
							continue;
						}
						double dx = x - currX;
						double dy = y - currY + (upZ == false ? upShift + shiftDisplay : 0.0);
						double dz = z - currZ + (upZ == false ? 0.0 : upShift + shiftDisplay);
						distSquare = dx * dx + dy * dy + dz * dz;
					} else {
						double dx = x - currX;
						double dy = y - currY;
						distSquare = dx * dx + dy * dy;
					}
					
					if(jpgisInfo == null) {
						jpgisInfo = new JPGISInfo(x,y,z,jpgisAnnotation,false); 
						jpgisInfo.setShiftY(y + (upZ == false ? upShift + shiftDisplay : 0.0));
						jpgisInfo.setShiftZ(z + (upZ == false ? 0.0 : upShift + shiftDisplay));
						
						minDistSquare = distSquare;
						
						searchNearestIndex = i;

					} else if(distSquare < minDistSquare) {
						jpgisInfo.update(x,y,z,jpgisAnnotation,false);
						jpgisInfo.setShiftY(y + (upZ == false ? upShift + shiftDisplay : 0.0));
						jpgisInfo.setShiftZ(z + (upZ == false ? 0.0 : upShift + shiftDisplay));

						minDistSquare = distSquare;
						
						searchNearestIndex = i;

					}
				} else if(jpgisGeom[jj] instanceof JPGISRectifiedGrid) {
					Chk.wrt("JPGISData::searchNearestPoint not yet JPGISRectifiedGrid");
				} else {
					Chk.wrt("JPGISData::searchNearestPoint not yet object");
				}
			}
		}
		
		return jpgisInfo;
	}
	
	/**
	 * Returns the smallest-area curve whose region contains (currX, currY), with the cursor itself
	 * as the picked location. It uses the same wrap-around start and the same strict comparison,
	 * so the first visited wins ties. Example: nested regions of area 400 and 50 around the cursor
	 * select the area-50 curve. jpgisGeomOmit is compared against both features and geometries.
	 */
	public JPGISInfo searchNearestPointInside(double currX,double currY,double currZ,Object jpgisGeomOmit,boolean upZ) { 

		Chk.wrt("JPGISData::searchNearestPointInside called");

		if(isDrawable() == false) {
			return null;
		}

		if(isPickable() == false) {
			return null;
		}

		// No offset is applied here; the cursor must lie inside the file's box itself.
		if(boundingBox.isInside(currX,currY) == false) {
			return null;
		}

		int n = featureList != null ? featureList.size() : 0;
		if(n == 0) {
			return null;
		}

		JPGISInfo jpgisInfo = null;
		double minArea = Double.MAX_VALUE;

		int i0 = searchNearestIndex + 1;
		int i1 = i0 + n - 1;
		Object[] o = featureList.toArray();

		Point4d tp3d = new Point4d();

		for (int ii = i0; ii <= i1; ii++) {
			int i = ii % n;

			JPGISFeature jpgisFeature = (JPGISFeature)o[i];
			
			if(jpgisFeature == jpgisGeomOmit){
				continue;
			}

			Rect2d bb = jpgisFeature.getBoundingBox();
			if(bb == null){
				continue;
			}
			if(bb.isInside(currX,currY) == false) {
				continue;
			}

			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeoms();
			if(jpgisGeom == null){
				continue;
			}
			int size = jpgisGeom.length;

			for(int jj = 0;jj < size;jj++) {
				if(jpgisGeom[jj].isDeleted()) {
					continue;
				}

				if(jpgisGeom[jj] == jpgisGeomOmit){
					continue;
				}

				if(jpgisGeom[jj] instanceof JPGISCurve) {

					JPGISCurve jpgisCurve = (JPGISCurve)jpgisGeom[jj];

					// Curves for which isCurve() is true are skipped; only the others are tested
					// with isInsideAngle.
					if(jpgisCurve.isCurve()){
						continue;
					}
					
					if(jpgisCurve.isInsideAngle(currX,currY,true,false)) {
						Chk.wrt("JPGISData::searchNearestPointInside pick inside angle currIndex=" + i + " jj=" + jj + " jpgisCurve " + jpgisCurve.toString());
						double area = jpgisCurve.getArea2D();
						if(area < minArea){
							minArea = area;
							
							if(jpgisInfo == null) {
								// The true flag distinguishes this region pick from the point
								// picks of searchNearestPoint, which pass false.
								jpgisInfo = new JPGISInfo(currX,currY,currZ,jpgisCurve,true);
							} else {
								jpgisCurve.updateJpgisInfo(currX,currY,currZ,true,jpgisInfo);
							}
							
							double upShift = jpgisCurve.getUpShift();
							jpgisInfo.setShiftY(currY + (upZ == false ? upShift + shiftDisplay : 0.0));
							jpgisInfo.setShiftZ(currZ + (upZ == false ? 0.0 : upShift + shiftDisplay));

							searchNearestIndex = i;
						}
					}
				}
			}
		}

		return jpgisInfo;

	}

	
	/**
	 * Stops at the first feature with an alive geometry; returns false for a missing or empty
	 * list.
	 */
	public boolean hasAliveShape() {
		if(featureList == null){
			return false;
		} 
		
		int n = featureList.size();
		if(n == 0){
			return false;
		}
		
		for(int i = 0;i < n;i++){
			JPGISFeature jpgisFeature = (JPGISFeature)featureList.get(i);
			if(jpgisFeature.hasAliveGeom()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * hasSurface, hasCurve, hasJpgisCurve and hasJpgisPoint each return true at the first feature
	 * whose method of the same name does.
	 */
	public boolean hasSurface() {
		if(featureList == null){
			return false;
		} 
		
		int n = featureList.size();
		if(n == 0){
			return false;
		}
		
		Object[] o = featureList.toArray();
		for(int i = 0;i < n;i++){
			JPGISFeature jpgisFeature = (JPGISFeature)o[i];
			if(jpgisFeature.hasSurface()){
				return true;
			}
		} 
		return false;
	}
	
	public boolean hasCurve() {
		if(featureList == null){
			return false;
		} 
		
		int n = featureList.size();
		if(n == 0){
			return false;
		}
		
		Object[] o = featureList.toArray();
		for(int i = 0;i < n;i++){
			JPGISFeature jpgisFeature = (JPGISFeature)o[i];
			if(jpgisFeature.hasCurve()){
				return true;
			}
		} 
		return false;
	}
	
	public boolean hasJpgisCurve() {
		if(featureList == null){
			return false;
		} 
		
		int n = featureList.size();
		if(n == 0){
			return false;
		}
		
		Object[] o = featureList.toArray();
		for(int i = 0;i < n;i++){
			JPGISFeature jpgisFeature = (JPGISFeature)o[i];
			if(jpgisFeature.hasJpgisCurve()){
				return true;
			}
		} 
		return false;
	}
	
	public boolean hasJpgisPoint() {
		if(featureList == null){
			return false;
		} 
		
		int n = featureList.size();
		if(n == 0){
			return false;
		}
		
		Object[] o = featureList.toArray();
		for(int i = 0;i < n;i++){
			JPGISFeature jpgisFeature = (JPGISFeature)o[i];
			if(jpgisFeature.hasJpgisPoint()){
				return true;
			}
		} 
		return false;
	}
	
	/**
	 * True even when every geometry is deleted, unlike hasAliveShape.
	 */
	boolean hasData(){
		if(featureList != null && featureList.size() > 0){
			return true;
		} else {
			return false;
		}
	}
			
	/**
	 * Comes from the flags set in addFeature, so it reflects every feature ever added, including
	 * removed or deleted ones.
	 */
	public boolean hasPoint(){
		if(has2DPoint == false && has3DPoint == false){
			return false;
		} else {
			return true;
		}
	}
	
	public boolean hasLine(){
		if(has2DLine == false && has3DLine == false){
			return false;
		} else {
			return true;
		}
	}
	
	public boolean has3DPoint(){
		return has3DPoint;
	}
	
	public boolean has3DLine(){
		return has3DLine;
	}
	
	/**
	 * True when either the 3D line flag or the 3D point flag was set.
	 */
	public boolean has3DElem(){
		if(has3DLine == false && has3DPoint == false){
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Each feature is classified by its first geometry only. Curves add size() of each non-deleted
	 * curve. Points add the whole array length when the first point is not deleted. DEMs add their
	 * non-null grid points. Annotations and grids add nothing.
	 */
	public int getVertexCount() {
		int i,ii,j;

		int returnSize = 0;
		if(featureList != null && featureList.size() > 0){
			Object[] o = featureList.toArray();
			for(i = 0;i < o.length;i++){
				JPGISFeature jpgisFeature = (JPGISFeature)o[i];
				JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeoms();
				if(jpgisGeom[0] instanceof JPGISCurve){
					for(j = 0;j < jpgisGeom.length;j++){
						if(jpgisGeom[j].isDeleted()) {
							continue;
						}
						returnSize += ((JPGISCurve)jpgisGeom[j]).size();
					}
				} else if(jpgisGeom[0] instanceof JPGISPoint){
					if(jpgisGeom[0].isDeleted() == false) {
						returnSize += jpgisGeom.length;
					}
				} else if(jpgisGeom[0] instanceof JPGISDem){
					for(j = 0;j < jpgisGeom.length;j++){
						if(jpgisGeom[j].isDeleted()) {
							continue;
						}
						Point3s[] point3s = ((JPGISDem)jpgisGeom[j]).getPoint();
						if(point3s != null){
							for(ii = 0;ii < point3s.length;ii++){
								if(point3s[ii] != null){
									returnSize++;
								}
							}
						}
					}
				}
			}
		}
		return returnSize;
	}
	
	/**
	 * Sends only non-deleted 3D JPGISPoint geometries as a new Point3d each, with the point as the
	 * source object. DEMs, annotations and 2D points are not sent.
	 */
	public void send3DPointToProcessor(PointProcessable pointProcessable3D){
		int n;

		if(featureList == null) {
			return;
		}

		n = featureList.size();
		if(n == 0) {
			return;
		}

		Object[] o = featureList.toArray();

		for(int k = 0;k < n;k++) {

			JPGISFeature jpgisFeature = (JPGISFeature)o[k];

			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeoms();

			for(int kk = 0;kk < jpgisGeom.length;kk++) {
				if(jpgisGeom[kk].isDeleted()) {
					continue;
				}

				if(jpgisGeom[kk].is3D()) {
					if(jpgisGeom[kk] instanceof JPGISPoint){
						JPGISPoint jpgisPoint = (JPGISPoint)jpgisGeom[kk];
						Point3d point3d = new Point3d(jpgisPoint.getCoordX(),jpgisPoint.getCoordY(),jpgisPoint.getCoordZ());
						pointProcessable3D.addPoint(point3d,jpgisPoint);
					}

				}
			}
		} 

	}
	
	// omitZeroZ:true points with zero elevation are not sent
	public void send3DPointToTinCreator(PointProcessable pointProcessable3D,CheckSegmentTile checkSegmentTile,double minSepar,double minDistSquare,double minZDiff,boolean omitZeroZ){
		// Sends non-deleted 3D points and DEM grid points to the processor, dropping any that
		// nearly duplicate a neighbour found in checkSegmentTile. neighborPoint is one reusable
		// buffer that pickNearest fills.
		int n;

		if(featureList == null) {
			return;
		}

		n = featureList.size();
		if(n == 0) {
			return;
		}

		Object[] o = featureList.toArray();

		Point3d neighborPoint = new Point3d();

		for(int k = 0;k < n;k++) {

			JPGISFeature jpgisFeature = (JPGISFeature)o[k];

			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeoms();

			for(int kk = 0;kk < jpgisGeom.length;kk++) {
				if(jpgisGeom[kk].isDeleted()) {
					continue;
				}

				if(jpgisGeom[kk].is3D()) {

					if(jpgisGeom[kk] instanceof JPGISPoint){

						JPGISPoint jpgisPoint = (JPGISPoint)jpgisGeom[kk];

						double xReal = jpgisPoint.getCoordX();
						double yReal = jpgisPoint.getCoordY();
						double zReal = jpgisPoint.getCoordZ();
						
						if(omitZeroZ && zReal == 0.0) {
							continue;
						}

						// skip points that nearly coincide with an existing neighbor
						if(checkSegmentTile != null
								&& checkSegmentTile.pickNearest(xReal - minSepar,yReal - minSepar,xReal + minSepar,yReal + minSepar,neighborPoint) != null){
							// A point is dropped only when both tests hold. Example: minDistSquare
							// 0.25, minZDiff 0.1, neighbour offset dx 0.3 and dy 0.3 gives 0.18,
							// and a z gap of 0.05 drops it; a z gap of 0.5 keeps it. minDistSquare
							// is already squared, while minSepar is the half-width of the search
							// square.
							double dx = neighborPoint.x - xReal;
							double dy = neighborPoint.y - yReal;
							double zDiff = Math.abs(zReal - neighborPoint.z);
							if(dx * dx + dy * dy < minDistSquare && zDiff < minZDiff){
								continue;
							}
						}
						Point3d point3d = new Point3d(xReal,yReal,zReal);
						pointProcessable3D.addPoint(point3d,jpgisPoint);
					
					} else if(jpgisGeom[kk] instanceof JPGISDem){
						JPGISDem jpgisDem = (JPGISDem)jpgisGeom[kk];
						Point3s[] point3s = jpgisDem.getPoint();
						if(point3s == null) {
							continue;
						}
						
						for(int jj = 0;jj < point3s.length;jj++) {
							Point3s demPoint = point3s[jj];
							
							// Null entries and grid values at or below -999.0 are never sent,
							// whatever omitZeroZ says.
							if(demPoint == null || demPoint.z <= -999.0) {
								continue;
							}
							if(omitZeroZ && demPoint.z == 0.0) {
								continue;
							}
						
							if(checkSegmentTile != null
									&& checkSegmentTile.pickNearest(demPoint.x - minSepar,demPoint.y - minSepar,demPoint.x + minSepar,demPoint.y + minSepar,neighborPoint) != null){
								double dx = neighborPoint.x - demPoint.x;
								double dy = neighborPoint.y - demPoint.y;
								double zDiff = Math.abs(demPoint.z - neighborPoint.z);
								if(dx * dx + dy * dy < minDistSquare && zDiff < minZDiff){
									continue;
								}
							}
							
							// The DEM point is passed as both the coordinate and the source
							// object.
							pointProcessable3D.addPoint(demPoint,demPoint);
						}
					}
				}
			}
		} 
	}
	
	/**
	 * Each feature decides what it sends; deletion is not checked at this level.
	 */
	public void sendRouteToProcessor(PolylineProcessable polylineProcessable){
		int n;

		if(featureList == null) {
			return;
		}

		n = featureList.size();
		if(n == 0) {
			return;
		}

		Object[] o = featureList.toArray();

		for(int k = 0;k < n;k++) {

			JPGISFeature jpgisFeature = (JPGISFeature)o[k];
			jpgisFeature.sendRoutePolylineToProcessor(polylineProcessable);
		}
	}

	/**
	 * Only features whose first geometry is a curve are scanned. Every polyline part of each
	 * non-deleted 2D curve is sent, with the curve as its source.
	 */
	public void send2DPolylineToProcessor(PolylineProcessable polylineProcessable2D){
		int n;

		if(featureList == null) {
			return;
		}

		n = featureList.size();
		if(n == 0) {
			return;
		}

		Object[] o = featureList.toArray();

		for(int k = 0;k < n;k++) {

			JPGISFeature jpgisFeature = (JPGISFeature)o[k];

			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeoms();
			if(jpgisGeom[0] instanceof JPGISCurve){

				for(int kk = 0;kk < jpgisGeom.length;kk++){
					if(jpgisGeom[kk].isDeleted()) {
						continue;
					}
					if(jpgisGeom[kk] instanceof JPGISCurve){
						JPGISCurve jpgisCurve = (JPGISCurve)jpgisGeom[kk];
						if(jpgisCurve.is3D() == false) {
							int size2D = jpgisCurve.getNumberOfPolyline();
							for(int jj = 0;jj < size2D;jj++){
								Polyline3d polyline3d = jpgisCurve.getPolyline3d(jj);
								polylineProcessable2D.addPolyline(polyline3d,jpgisCurve);
							}
						} 
					}
				}
			} 
		}
	}

	/**
	 * Mirror of send2DPolylineToProcessor that sends only the 3D curves.
	 */
	public void send3DPolylineToProcessor(PolylineProcessable polylineProcessable3D){
		int n;

		if(featureList == null) {
			return;
		}

		n = featureList.size();
		if(n == 0) {
			return;
		}

		Object[] o = featureList.toArray();

		for(int k = 0;k < n;k++) {

			JPGISFeature jpgisFeature = (JPGISFeature)o[k];

			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeoms();
			if(jpgisGeom[0] instanceof JPGISCurve){

				for(int kk = 0;kk < jpgisGeom.length;kk++){
					if(jpgisGeom[kk].isDeleted()) {
						continue;
					}
					if(jpgisGeom[kk] instanceof JPGISCurve){
						JPGISCurve jpgisCurve = (JPGISCurve)jpgisGeom[kk];
						if(jpgisCurve.is3D()) {
							int size3D2 = jpgisCurve.getNumberOfPolyline();
							for(int jj = 0;jj < size3D2;jj++){
								Polyline3d polyline3d = jpgisCurve.getPolyline3d(jj);
								polylineProcessable3D.addPolyline(polyline3d,jpgisCurve);
							}
						} 
					}
				}
			} 
		}
	}

	/**
	 * Sends every feature, whether visible or not.
	 */
	public void sendPolylineToProcessor(PolylineProcessable polylineProcessable3D){
		sendPolylineToProcessor(polylineProcessable3D,false);
	}

	// visibleOnly:true only visible data sent, visibleOnly:false all data sent
	public void sendPolylineToProcessor(PolylineProcessable polylineProcessable3D,boolean visibleOnly3D){
		// Unlike the 2D and 3D variants, this sends curves of both dimensions and scans every
		// feature, not only those whose first geometry is a curve.
		int n;

		if(featureList == null) {
			return;
		}

		n = featureList.size();
		if(n == 0) {
			return;
		}

		Object[] o = featureList.toArray();

		for(int k = 0;k < n;k++) {

			JPGISFeature jpgisFeature = (JPGISFeature)o[k];

			if(visibleOnly3D == true && jpgisFeature.isVisible() == false){
				continue;
			}

			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeoms();

			for(int kk = 0;kk < jpgisGeom.length;kk++){
				if(jpgisGeom[kk].isDeleted()) {
					continue;
				}
				if(jpgisGeom[kk] instanceof JPGISCurve){
					JPGISCurve jpgisCurve = (JPGISCurve)jpgisGeom[kk];
					
					int size3D2 = jpgisCurve.getNumberOfPolyline();
					for(int jj = 0;jj < size3D2;jj++){
						Polyline3d polyline3d = jpgisCurve.getPolyline3d(jj);
						polylineProcessable3D.addPolyline(polyline3d,jpgisCurve);
					}

				}
			}
		} 

	}

	
	// triangles from non-deleted 3D polylines of four vertices
	public Object[] getTriangleArray() {
		// Only 3D polylines with exactly four vertices produce a TriPoint, built from vertices 0,
		// 2, 1 in that order, which reverses the stored order. Vertex 3 is not read. Returns null
		// when no triangle is found.
		int i,j,jj;

		if(featureList == null) {
			return null;
		}

		int n = featureList.size();
		if(n == 0) {
			return null;
		}

		ArrayList al = new ArrayList(n);

		Object[] o = featureList.toArray();

		for(i = 0;i < n;i++) {

			JPGISFeature jpgisFeature = (JPGISFeature)o[i];

			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeoms();

			for(j = 0;j < jpgisGeom.length;j++){
				
				if(jpgisGeom[j].isDeleted()) {
					continue;
				}

				if(jpgisGeom[j] instanceof JPGISCurve){
					JPGISCurve jpgisCurve = (JPGISCurve)jpgisGeom[j];
					
					if(jpgisCurve.is3D() == false) {
						continue;
					}

					int size3D = jpgisCurve.getNumberOfPolyline();
					for(jj = 0;jj < size3D;jj++){
						Polyline3d polyline3d = jpgisCurve.getPolyline3d(jj);
						
						if(polyline3d.size() == 4) {
							double[] x = polyline3d.getX();
							double[] y = polyline3d.getY();
							double[] z = polyline3d.getZ();
							TriPoint triPoint = new TriPoint(new Point3d(x[0],y[0],z[0]),new Point3d(x[2],y[2],z[2]),new Point3d(x[1],y[1],z[1]));
							al.add(triPoint);
						}
					}
				}
			}

		}
		
		if(al.size() == 0) {
			return null;
		}

		return al.toArray();
	}

	/**
	 * Two passes: the first counts non-deleted geometries so the second fills an array of exactly
	 * that size. When every geometry is deleted, the result is an empty array rather than null.
	 */
	JPGISGeom[] getElemArray() {//delete or alive may mixed

		if(featureList == null || featureList.size() == 0) {
			return null;
		}

		Object[] o = featureList.toArray();

		int k,j,n = 0;
		JPGISFeature jpgisFeature;

		for(j = 0;j < o.length;j++) {
			jpgisFeature = (JPGISFeature)o[j];
			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeoms();
			for(k = 0;k < jpgisGeom.length;k++) {
				if(jpgisGeom[k].isDeleted() == false) {
					n++;
				}
			}
		}

		JPGISGeom[] jpgisGeom = new JPGISGeom[n];

		n = 0;
		for(j = 0;j < o.length;j++) {
			jpgisFeature = (JPGISFeature)o[j];
			JPGISGeom[] jpgisGeom0 = jpgisFeature.getJpgisGeoms();

			for(k = 0;k < jpgisGeom0.length;k++) {
				if(jpgisGeom0[k].isDeleted() == false) {
					jpgisGeom[n] = jpgisGeom0[k];
					n++;
				}
			}
		}
		return jpgisGeom;
	}


	/**
	 * Returns non-deleted JPGISPoint geometries in list order, or null when there are none; the
	 * doubled capacity is only a sizing guess.
	 */
	public JPGISPoint[] getPointArray() {
		if(featureList == null) {
			return null;
		}

		if(featureList.size() == 0) {
			return null;
		}

		Object[] o = featureList.toArray();

		ArrayList al = new ArrayList(o.length * 2);
		int i;

		for(i = 0;i < o.length;i++) {
			JPGISFeature jpgisFeature = (JPGISFeature)o[i];
			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeoms();
			for(int ii = 0;ii < jpgisGeom.length;ii++){
				if(jpgisGeom[ii].isDeleted()) {
					continue;
				}
				if(jpgisGeom[ii] instanceof JPGISPoint){
					al.add(jpgisGeom[ii]);
				}
			}
		}

		int size = al.size();
		if(size == 0) {
			return null;
		}

		o = al.toArray();
		JPGISPoint[] jpgisPoint = new JPGISPoint[size];

		System.arraycopy(o,0,jpgisPoint,0,size);

		return jpgisPoint;
	}
	
	/**
	 * Like getPointArray but for curves. A feature with a null geometry array is reported through
	 * Chk.wrt and skipped.
	 */
	public JPGISCurve[] getCurveArray() {
		if(featureList == null) {
			return null;
		}

		if(featureList.size() == 0) {
			return null;
		}

		Object[] o = featureList.toArray();

		ArrayList al = new ArrayList(o.length);
		int i;

		for(i = 0;i < o.length;i++) {
			JPGISFeature jpgisFeature = (JPGISFeature)o[i];
			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeoms();
			if(jpgisGeom != null) {
				for(int ii = 0;ii < jpgisGeom.length;ii++){
					if(jpgisGeom[ii].isDeleted()) {
						continue;
					}
					if(jpgisGeom[ii] instanceof JPGISCurve){
						al.add(jpgisGeom[ii]);
					}
				}
			} else {
				Chk.wrt("JPGISData::getCurveArray null jpgisGeom");
			}
		}

		int size = al.size();
		if(size == 0) {
			return null;
		}

		o = al.toArray();
		JPGISCurve[] jpgisCurve = new JPGISCurve[size];

		System.arraycopy(o,0,jpgisCurve,0,size);

		return jpgisCurve;
	}
	
	/**
	 * Same pattern for rectified grids.
	 */
	public JPGISRectifiedGrid[] getRectifiedGridArray() {
		if(featureList == null) {
			return null;
		}

		if(featureList.size() == 0) {
			return null;
		}

		Object[] o = featureList.toArray();

		ArrayList al = new ArrayList(o.length);
		int i;

		for(i = 0;i < o.length;i++) {
			JPGISFeature jpgisFeature = (JPGISFeature)o[i];
			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeoms();
			if(jpgisGeom != null) {
				for(int ii = 0;ii < jpgisGeom.length;ii++){
					if(jpgisGeom[ii].isDeleted()) {
						continue;
					}
					if(jpgisGeom[ii] instanceof JPGISRectifiedGrid){
						al.add(jpgisGeom[ii]);
					}
				}
			} else {
				Chk.wrt("JPGISData::getRectifiedGridArray null jpgisGeom");
			}
		}

		int size = al.size();
		if(size == 0) {
			return null;
		}

		o = al.toArray();
		JPGISRectifiedGrid[] jpgisCurve = new JPGISRectifiedGrid[size];

		System.arraycopy(o,0,jpgisCurve,0,size);

		return jpgisCurve;
	}
	
	/**
	 * Same pattern for annotations.
	 */
	public JPGISAnnotation[] getAnnotationArray() {
		if(featureList == null) {
			return null;
		}

		if(featureList.size() == 0) {
			return null;
		}

		Object[] o = featureList.toArray();

		ArrayList al = new ArrayList(o.length * 2);
		int i;

		for(i = 0;i < o.length;i++) {
			JPGISFeature jpgisFeature = (JPGISFeature)o[i];
			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeoms();
			for(int ii = 0;ii < jpgisGeom.length;ii++){
				if(jpgisGeom[ii].isDeleted()) {
					continue;
				}
				if(jpgisGeom[ii] instanceof JPGISAnnotation){
					al.add(jpgisGeom[ii]);
				}
			}
		}

		int size = al.size();
		if(size == 0) {
			return null;
		}

		o = al.toArray();
		JPGISAnnotation[] jpgisAnnotation = new JPGISAnnotation[size];

		System.arraycopy(o,0,jpgisAnnotation,0,size);

		return jpgisAnnotation;
	}
	
	/**
	 * Collects every non-deleted geometry of any kind, not only curves, and returns null instead
	 * of an empty list.
	 */
	public ArrayList getPolylineList() {
		if(featureList == null) {
			return null;
		}

		if(featureList.size() == 0) {
			return null;
		}

		Object[] o = featureList.toArray();

		ArrayList al = new ArrayList(o.length * 2);
		int i;

		for(i = 0;i < o.length;i++) {
			JPGISFeature jpgisFeature = (JPGISFeature)o[i];
			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeoms();
			if(jpgisGeom != null) {
				for(int ii = 0;ii < jpgisGeom.length;ii++){
					if(jpgisGeom[ii].isDeleted()) {
						continue;
					}
					al.add(jpgisGeom[ii]);
				}
			}
		}

		int size = al.size();
		if(size == 0) {
			return null;
		}
		return al;
	}
	
	/**
	 * Collects every non-deleted geometry whose is3D is true, of any kind.
	 */
	public ArrayList getPolyline3dList() {
		if(featureList == null) {
			return null;
		}

		if(featureList.size() == 0) {
			return null;
		}

		Object[] o = featureList.toArray();

		ArrayList al = new ArrayList(o.length * 2);
		int i;

		for(i = 0;i < o.length;i++) {
			JPGISFeature jpgisFeature = (JPGISFeature)o[i];
			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeoms();
			if(jpgisGeom != null) {
				for(int ii = 0;ii < jpgisGeom.length;ii++){
					if(jpgisGeom[ii].isDeleted()) {
						continue;
					}
					if(jpgisGeom[ii].is3D() == false) {
						continue;
					}
					al.add(jpgisGeom[ii]);
				}
			}
		}

		int size = al.size();
		if(size == 0) {
			return null;
		}
		return al;
	}
	
	/**
	 * Only turns editing on; nothing in this class turns it off again.
	 */
	public void setEditable() {
		if(featureList == null) {
			return;
		}
		int i,n = featureList.size();
		for(i = 0;i < n;i++) {
			((JPGISFeature)featureList.get(i)).setEditable(true);
		}
		return;
	}
	
	/**
	 * This method, setUpShift and clearTemporary each forward the call to every feature.
	 */
	public void clearUpShift() {
		if(featureList == null || featureList.size() == 0) {
			return;
		}

		Object[] o = featureList.toArray();
		for(int i = 0;i < o.length;i++) {
			((JPGISFeature)o[i]).clearUpShift();
		}
		return;
	}
	
	public void setUpShift(double upShift) {
		if(featureList == null || featureList.size() == 0) {
			return;
		}

		Object[] o = featureList.toArray();
		for(int i = 0;i < o.length;i++) {
			((JPGISFeature)o[i]).setUpShift(upShift);
		}
		return;
	}
	
	public void clearTemporary() {
		if(featureList == null || featureList.size() == 0) {
			return;
		}

		Object[] o = featureList.toArray();
		for(int i = 0;i < o.length;i++) {
			((JPGISFeature)o[i]).clearTemporary();
		}
		return;
	}

	/**
	 * Arrays.sort on the Object array uses JPGISFeature's natural ordering and is stable, so equal
	 * features keep their relative order. The list is then replaced by a new one, so a list
	 * obtained earlier from getFeatureList keeps the old order.
	 */
	public void sortByAttribute() {

		if(featureList == null){
			return;
		}
		int i,n = featureList.size();
		if(n <= 1) {
			return;
		}

		Object[] o = featureList.toArray();
		Arrays.sort(o);

		ArrayList al = new ArrayList(o.length);
		for(i = 0;i < o.length;i++) {
			al.add(o[i]);
		}
		featureList = al;

		return;
	}



	/**
	 * With no list the value is not stored either, so the shift takes effect only when set after
	 * features exist.
	 */
	public void setShiftDisplay(double shiftDisplay){
		if(featureList == null){
			return;
		}

		this.shiftDisplay = shiftDisplay;

		Object[] o = featureList.toArray();
		for(int i = 0;i < o.length;i++) {
			((JPGISFeature)o[i]).setShiftDisplay(shiftDisplay);
		}
		return;
	}
	
	double getShiftDisplay(){
		return shiftDisplay;
	}
	
	/**
	 * Orders ascending by featureTypeCode using subtraction; an argument that is not a JPGISData
	 * throws ClassCastException.
	 */
	public int compareTo(Object other) {
		JPGISData oi = (JPGISData)other;

		return this.featureTypeCode - oi.featureTypeCode;
	}
	
	/**
	 * Skips drawing when not drawable, when fileRect is still null, or when the view does not
	 * intersect it. drawColor is set once on the Graphics2D, then every feature draws with the
	 * current fill flag.
	 */
	public void draw2D(Rect2d currentRect,boolean useColorFlag,double[][] matrix3f,Graphics2D g) {

		if(isDrawable() == false) {
			return;
		}
		
		if(fileRect == null) {
			return;
		}
        
		if(currentRect.isIntersect(fileRect) == false) {
			return;
		}

		if(featureList == null || featureList.size() == 0) {
			return;
		}

		g.setColor(drawColor);
		Object[] o = featureList.toArray();

		boolean fill = isFill();
		for(int i = 0;i < o.length;i++) {
			((JPGISFeature)o[i]).draw2D(currentRect,useColorFlag,fill,matrix3f,g);
		}
		
		return;
	}
	
		
	public void setColor2D(Color drawColor) {
		this.drawColor = drawColor;
		return;
	}
	
	public Color getColor2D() {
		return drawColor;
	}
	
	public final boolean isDrawable() {
		// The bit test and the matching setter below use OR to set and AND with the complement to
		// clear, leaving the other three flags unchanged.
		return (flags & FLAGS_IS_DRAWABLE) != 0;
	}
	
	public void setDrawable(boolean b) {
		if(b) {
			flags |= FLAGS_IS_DRAWABLE;
		} else {
			flags &= ~FLAGS_IS_DRAWABLE;
		}
		return;
	}
	
	public final boolean isPickable() {
		return (flags & FLAGS_IS_PICKABLE) != 0;
	}
	
	public void setPickable(boolean b) {
		if(b) {
			flags |= FLAGS_IS_PICKABLE;
		} else {
			flags &= ~FLAGS_IS_PICKABLE;
		}
		return;
	}
	
	public final boolean isFill() {
		return (flags & FLAGS_IS_FILL) != 0;
	}
	
	public void setFill(boolean b) {
		if(b) {
			flags |= FLAGS_IS_FILL;
		} else {
			flags &= ~FLAGS_IS_FILL;
		}
		return;
	}
	
	public final boolean isShow3D() {
		return (flags & FLAGS_IS_SHOW_3D) != 0;
	}
	
	public void setShow3D(boolean b) {
		if(b) {
			flags |= FLAGS_IS_SHOW_3D;
		} else {
			flags &= ~FLAGS_IS_SHOW_3D;
		}
		return;
	}
	
	/**
	 * Appends each feature's candidates to the caller's list without clearing it first. Nothing is
	 * added until fileRect exists.
	 */
	final public void getCandidateElem(Rect2d searchRect,ArrayList candidateList) {
		if(fileRect == null) {
			return;
		}

		if(searchRect.isIntersect(fileRect) == false) {
			return;
		}

		if(featureList == null || featureList.size() == 0) {
			return;
		}

		Object[] o = featureList.toArray();

		for(int i = 0;i < o.length;i++) {
			((JPGISFeature)o[i]).getCandidateGeom(searchRect,candidateList);
		}
		return;
	}

	public void incrementEditCount() {
		// Only a counter: no bounds, no events, and reset sets it back to zero.
		editCount++;
		return;
	}

	void decrementEditCount() {
		editCount--;
		return;
	}

	public void resetEditCount() {
		editCount = 0;
		return;
	}

	public int getEditCount() {
		return editCount;
	}
	
	/**
	 * The first valid rectangle is cloned, so later expansion never alters the caller's object. An
	 * invalid rectangle still goes to boundingBox.expand but cannot create fileRect.
	 */
	void expandBoundingBox(Rect2d boundingBox) {
		if(fileRect != null){
			fileRect.expand(boundingBox);
		} else {
			if(boundingBox.isValid() == true){
				fileRect = (Rect2d)boundingBox.clone();
			}
		}
		this.boundingBox.expand(boundingBox);
		return;
	}
	
	/**
	 * A feature is selected only when its whole 2D box lies inside the rectangle; then all of its
	 * alive curves are appended. Returns how many curves this call added.
	 */
	public int selectInRectangle(double begX,double begY,double endX,double endY,ArrayList selectionArrayList){
		int countSelectRectangle = 0;
		
		if(boundingBox.isIntersect2D(begX,begY,endX,endY) == false) {
			return countSelectRectangle;
		}
		
		JPGISFeature[] jpgisFeatureArrayAlive = getFeatureArrayAlive();
		if(jpgisFeatureArrayAlive == null || jpgisFeatureArrayAlive.length == 0){
			return countSelectRectangle;
		}
		
		Chk.wrt("JPGISData::selectInRectangle jpgisFeature.length = " + jpgisFeatureArrayAlive.length);

		JPGISCurve[] jpgisCurve;
		Rect2d testRect = new Rect2d(begX,begY,endX,endY);
		Rect2d rect;

		for(int i = 0;i < jpgisFeatureArrayAlive.length;i++) {
			
			rect = jpgisFeatureArrayAlive[i].getBoundingBox();
			if(rect == null) {
				continue;
			}
			
			if(testRect.isInside(rect) == false) {
				continue;
			}
			
			jpgisCurve = jpgisFeatureArrayAlive[i].getJpgisCurveAlive();
			
			if(jpgisCurve == null) {
				continue;
			}
			
			for(int j = 0; j < jpgisCurve.length;j++) {
				selectionArrayList.add(jpgisCurve[j]);
				countSelectRectangle++;
			}
			
		}
		
		Chk.wrt("JPGISData::selectInRectangle count = " + countSelectRectangle);
		return countSelectRectangle;
	}
	
    /**
     * True for an empty file. False as soon as one feature has more than one alive geometry.
     */
    public boolean isOneFeatureOnePart() {
		if(featureList == null || featureList.size() == 0) {
			return true;
		}
		
		boolean onePart = true;
		
		Object[] o = featureList.toArray();
		for(int i = 0;i < o.length;i++) {
			if(((JPGISFeature)o[i]).getJpgisGeomsSizeAlive() > 1) {
				onePart = false;
				break;
			}
		}
		return onePart;
	}
	
    /**
     * Sum of each feature's getLength2D; 0.0 for a missing or empty list.
     */
    public double getLength2D() {
		if(featureList == null || featureList.size() == 0) {
			return 0.0;
		}
		
		double length = 0.0;
		
		Object[] o = featureList.toArray();
		for(int i = 0;i < o.length;i++) {
			length += ((JPGISFeature)o[i]).getLength2D();
		}
		return length;
	}
	
    public final JXSData getJxsData(){
		return jxsData;
	}
    
	public final JPGISCodeTable getCodeTable(){
		return jpgisCodeTable;
	}
	
	/**
	 * Plain map lookup; null when there is no map or no entry for tagName0.
	 */
	public String getTagNameJapan(String tagName0) {
		if(hashMapTagName == null) {
			return null;
		}
		String tagNameJapan = (String)hashMapTagName.get(tagName0);
		
		return tagNameJapan;
	}

	
	/**
	 * Order matters: every feature is transformed first, then boundingBox is cleared and rebuilt
	 * from the new coordinates, then fileRect is reset to cover it. Rebuilding earlier would keep
	 * the old extents. fileRect is created here if missing, which enables draw2D and
	 * getCandidateElem.
	 */
	public void transformBL2XY(boolean bl2xyFlag,int nowPlane){
		
		if(featureList == null || featureList.isEmpty() == true){
			return;
		}
		
		Object[] o = featureList.toArray();
		
		boolean fill = isFill();

		for(int i = 0;i < o.length;i++) {
			((JPGISFeature)o[i]).transformBL2XY(bl2xyFlag,nowPlane);
		}
		
		boundingBox.clear();

		for(int i = 0;i < o.length;i++) {
			((JPGISFeature)o[i]).expandBox(boundingBox,false);
		}
		
		if(fileRect == null){
			fileRect = new Rect2d();
		} else {
			fileRect.clear();
		}
		
		fileRect.expand(boundingBox);
		
		return;
	}

	
	/**
	 * Forwards to each feature.
	 */
	public void initColor(){
		
		if(featureList == null || featureList.size() <= 0){
			return;
		}

		Object[] o = featureList.toArray();

		for(int i = 0;i < o.length;i++) {
			((JPGISFeature)o[i]).initColor();
		}
		
		return;
	}
	
	
	/**
	 * Distinct non-empty feature local names, sorted. The HashSet removes duplicates; returns null
	 * when no name is found.
	 */
	public String[] getFeatureName(){

		if(featureList == null || featureList.size() == 0) {
			return null;
		}

		HashSet hashSet = new HashSet(1000);

		Object[] o = featureList.toArray();

		for(int i = 0;i < o.length;i++) {
			JPGISFeature jpgisFeature = (JPGISFeature)o[i];
			String featureName = jpgisFeature.getLocalName();
			if(featureName == null || featureName.length() <= 0) {
				continue;
			}
			hashSet.add(featureName);
		}

		if(hashSet.isEmpty()){
			return null;
		}
		o = hashSet.toArray();
		String[] stringMember = new String[o.length];
		System.arraycopy(o,0,stringMember,0,stringMember.length);

		Arrays.sort(stringMember);

		return stringMember;
	}

	/**
	 * Collects attribute names rather than feature names: each attribute contributes its Japan
	 * name, or its local name when that is null. The result is distinct and sorted, or null when
	 * none is found.
	 */
	public String[] getLocalName() {
		
		if(featureList == null || featureList.size() == 0) {
			return null;
		}

		HashSet hashSet = new HashSet(1000);
		
		Object[] o = featureList.toArray();
		
		for(int i = 0;i < o.length;i++) {
			JPGISFeature jpgisFeature = (JPGISFeature)o[i];
			JPGISAttribute[] jpgisAttribute = jpgisFeature.getAttribute();
			if(jpgisAttribute == null) {
				continue;
			}
			
			for(int j = 0;j < jpgisAttribute.length;j++){
				String nameJapan = jpgisAttribute[j].getJapanName();
				if(nameJapan == null){
					nameJapan = jpgisAttribute[j].getLocalName();
				}
				if(nameJapan != null){
					hashSet.add(nameJapan);
				}
			}
		}
		if(hashSet.isEmpty()){
			return null;
		}
		o = hashSet.toArray();
		String[] stringMember = new String[o.length];
		System.arraycopy(o,0,stringMember,0,stringMember.length);
		
		Arrays.sort(stringMember);
		
		return stringMember;
	}
	
	/**
	 * Non-deleted JPGISDem geometries in list order, or null when there are none.
	 */
	public JPGISDem[] getDemArray() {
		if(featureList == null) {
			return null;
		}

		if(featureList.size() == 0) {
			return null;
		}

		Object[] o = featureList.toArray();

		ArrayList al = new ArrayList(o.length);
		int i;

		for(i = 0;i < o.length;i++) {
			JPGISFeature jpgisFeature = (JPGISFeature)o[i];
			JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeoms();
			if(jpgisGeom != null) {
				for(int ii = 0;ii < jpgisGeom.length;ii++){
					if(jpgisGeom[ii].isDeleted()) {
						continue;
					}
					if(jpgisGeom[ii] instanceof JPGISDem){
						al.add(jpgisGeom[ii]);
					}
				}
			}
		}

		int size = al.size();
		if(size == 0) {
			return null;
		}

		o = al.toArray();
		JPGISDem[] jpgisDem = new JPGISDem[size];

		System.arraycopy(o,0,jpgisDem,0,size);

		return jpgisDem;
	}
	
	
    /**
     * A single element delegates to the instance method. Otherwise the first pass sizes a scratch
     * array by the total feature count, an upper bound, and the second fills only alive features
     * before a trimmed copy. Example: files with 3 and 4 features, 5 of them alive: scratch of 7,
     * result of 5.
     */
    public static final JPGISFeature[] getFeatureArrayAlive(JPGISData[] jpgisData0){

		if(jpgisData0 == null || jpgisData0.length == 0){
			return null;
		}
		
		if(jpgisData0.length == 1){
			return jpgisData0[0].getFeatureArrayAlive();
		}
		int size0 = 0;
		for(int i = 0;i < jpgisData0.length;i++){
			size0 += jpgisData0[i].featureList != null ? jpgisData0[i].featureList.size() : 0;
		}
		
		JPGISFeature[] jpgisFeatureArray = new JPGISFeature[size0];
		
		size0 = 0;
		int size;
		JPGISFeature jpgisFeature;

		for(int i = 0;i < jpgisData0.length;i++){
			if(jpgisData0[i].featureList == null){
				continue;
			}
			size = jpgisData0[i].featureList.size();
			if(size == 0){
				continue;
			}
			Object[] o = jpgisData0[i].featureList.toArray();
			for(int j = 0;j < size;j++){
				jpgisFeature = (JPGISFeature)o[j];
				if(jpgisFeature.hasAliveGeom()){
					jpgisFeatureArray[size0] = jpgisFeature;
					size0++;
				}
			}
		} 
		
		if(size0 == 0){
			return null;
		}
		
		JPGISFeature[] jpgisFeatureArray2 = new JPGISFeature[size0];

		System.arraycopy(jpgisFeatureArray,0,jpgisFeatureArray2,0,size0);

		jpgisFeatureArray = null;

		return jpgisFeatureArray2;
	} 

    /**
     * Multi-file case uses each feature's getJpgisGeomsAlive, keeps only curves, and returns null
     * when none are found.
     */
    public static final JPGISCurve[] getCurveArrayAlive(JPGISData[] jpgisData0){

		if(jpgisData0 == null || jpgisData0.length == 0){
			return null;
		}

		if(jpgisData0.length == 1){
			return jpgisData0[0].getCurveArray();
		}
		ArrayList al = new ArrayList(100000);

		int size;
		JPGISFeature jpgisFeature;

		for(int i = 0;i < jpgisData0.length;i++){
			if(jpgisData0[i].featureList == null){
				continue;
			}
			size = jpgisData0[i].featureList.size();
			if(size == 0){
				continue;
			}
			Object[] o = jpgisData0[i].featureList.toArray();
			for(int j = 0;j < size;j++){
				jpgisFeature = (JPGISFeature)o[j];
				JPGISGeom[] jpgisGeomAlive = jpgisFeature.getJpgisGeomsAlive();
				if(jpgisGeomAlive == null){
					continue;
				}
				for(int k = 0;k < jpgisGeomAlive.length;k++){
					if(jpgisGeomAlive[k] instanceof JPGISCurve){
						al.add(jpgisGeomAlive[k]);
					}
				}
			}
		} 

		if(al.isEmpty()){
			return null;
		}

		Object[] o = al.toArray();
		JPGISCurve[] jpgisCurveArray2 = new JPGISCurve[o.length];

		System.arraycopy(o,0,jpgisCurveArray2,0,o.length);

		al = null;

		return jpgisCurveArray2;
	} 
    
	/**
	 * Walks backwards so that remove(i) never shifts an index still to be visited. Example: names
	 * [A, B, a] remove index 2, then index 0, and return 2, because the match ignores case.
	 * Bounding boxes and has-point and has-line flags are not shrunk.
	 */
	public int removeJpgisFeature(String stringName){
		if(featureList == null){
			return 0;
		}
		int size0 = featureList.size();
		int returnCount = 0;
		
		if(size0 == 0){
			return returnCount;
		}
		
		for(int i = size0 - 1;i >= 0;i--){
			JPGISFeature jpgisFeature = (JPGISFeature)featureList.get(i);
			if(jpgisFeature == null){
				continue;
			}
			String localName = jpgisFeature.getLocalName();
			if(localName == null) {
				continue;
			}
			if(localName.compareToIgnoreCase(stringName) != 0){
				continue;
			}
			Chk.wrt("JPGISData::removeJpgisFeature match stringName = " + stringName);
			featureList.remove(i);
			returnCount++;
		}

		int size1 = featureList.size();

		Chk.wrt("JPGISData::removeJpgisFeature size0 = " + size0);
		Chk.wrt("JPGISData::removeJpgisFeature size1 = " + size1);

		return returnCount;
	}
	/**
	 * Matches when the attribute text starts with stringValue (indexOf returns 0). Example: "12"
	 * matches "123" but not "312". An empty stringValue matches every non-null text.
	 */
	public int removeJpgisFeature(String stringName,String stringValue){
		if(featureList == null){
			return 0;
		}
		int size0 = featureList.size();
		int returnCount = 0;
		
		if(size0 == 0){
			return returnCount;
		}
		
		for(int i = size0 - 1;i >= 0;i--){
			JPGISFeature jpgisFeature = (JPGISFeature)featureList.get(i);
			if(jpgisFeature == null){
				continue;
			}
			JPGISAttribute jpgisAttribute = jpgisFeature.getAttributeByLocalName(stringName);
			
			if(jpgisAttribute == null){
				continue;
			}
			
			String textString = jpgisAttribute.getTextString();
			if(textString == null) {
				continue;
			}
			if(textString.indexOf(stringValue) != 0){
				continue;
			}
			Chk.wrt("JPGISData::removeJpgisFeature match stringName = " + stringName + " stringValue = " + stringValue + " stringText = " + textString);
			featureList.remove(i);
			returnCount++;
		}

		int size1 = featureList.size();

		Chk.wrt("JPGISData::removeJpgisFeature size0 = " + size0);
		Chk.wrt("JPGISData::removeJpgisFeature size1 = " + size1);

		return returnCount;
	}

}
