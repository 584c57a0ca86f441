package ixdefen.geometry;

import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point4d;

/**
 * Stores X/Y/Z/W coordinates for a polyline, where W is an auxiliary value
 * that can be used as a sort key.
 *
 * <p>Coordinates are stored as {@code double[]} arrays; only the first
 * {@code count} entries are valid.</p>
 */
public class Polyline4d {

	/** X coordinates (valid entries are [0, count)) */
	public double[] coordX;

	/** Y coordinates (valid entries are [0, count)) */
	public double[] coordY;

	/** Z coordinates (valid entries are [0, count)) */
	public double[] coordZ;

	/** W coordinates: auxiliary sort key (valid entries are [0, count)) */
	public double[] coordW;

	/** Valid number of registered points */
	public int count = 0;

	/**
	 * Constructor with specified coordinate arrays; the arrays are copied.
	 * @param n      number of points
	 * @param coordX X coordinates --- length must be &gt;= n
	 * @param coordY Y coordinates --- length must be &gt;= n
	 * @param coordZ Z coordinates --- length must be &gt;= n
	 * @param coordW W coordinates --- length must be &gt;= n
	 */
	public Polyline4d(int n, double[] coordX, double[] coordY, double[] coordZ, double[] coordW) {
		// For n <= 0 the arrays stay null; the first add then allocates them through increaseSize.
		if (n <= 0) {
			ErrorLog.println("Polyline4d::Polyline4d n=" + n);
			count = 0;
			return;
		}

		// Only the first n entries of each input are read, so longer arrays are accepted; shorter
		// ones throw on indexing.
		count = n;
		this.coordX = new double[count];
		this.coordY = new double[count];
		this.coordZ = new double[count];
		this.coordW = new double[count];

		for (int i = 0; i < count; i++) {
			this.coordX[i] = coordX[i];
			this.coordY[i] = coordY[i];
			this.coordZ[i] = coordZ[i];
			this.coordW[i] = coordW[i];
		}
	}

	/**
	 * Constructor from an {@code ArrayList} of {@link Point4d}.
	 * @param arrayList array list of {@code Point4d}
	 */
	@SuppressWarnings("rawtypes")
	public Polyline4d(ArrayList arrayList) {
		// A null or empty list leaves count at 0 and the arrays null, as in the array constructor.
		if (arrayList == null) {
			ErrorLog.println("Polyline4d::Polyline4d null list");
			return;
		}

		count = arrayList.size();
		if (count == 0) {
			ErrorLog.println("Polyline4d count=" + count);
			return;
		}

		coordX = new double[count];
		coordY = new double[count];
		coordZ = new double[count];
		coordW = new double[count];

		for (int i = 0; i < count; i++) {
			// Every element must be a Point4d or the cast throws.
			Point4d point = (Point4d) arrayList.get(i);
			coordX[i] = point.x;
			coordY[i] = point.y;
			coordZ[i] = point.z;
			coordW[i] = point.w;
		}
	}

	/**
	 * Constructor with initialized size; registered points are empty.
	 * @param size initial size
	 */
	public Polyline4d(int size) {
		if (size <= 0) {
			ErrorLog.println("Polyline4d::Polyline4d size=" + size);
			// A non-positive size falls back to capacity 2, so increaseSize always has a nonzero
			// length to double.
			size = 2;
		}

		count = 0;
		coordX = new double[size];
		coordY = new double[size];
		coordZ = new double[size];
		coordW = new double[size];
	}

	/**
	 * Adds a point to the last position of the point list.
	 * @param x X coordinate to be added
	 * @param y Y coordinate to be added
	 * @param z Z coordinate to be added
	 * @param w the auxiliary key coordinate
	 */
	public void add(double x, double y, double z, double w) {
		// Grows when the arrays are null or full, so slot count exists afterwards.
		if (coordX == null || coordX.length == count)
			increaseSize();

		coordX[count] = x;
		coordY[count] = y;
		coordZ[count] = z;
		coordW[count] = w;
		count++;
	}

	/**
	 * Adds a point4d to the last position of the point list.
	 * @param point4d point to be added
	 */
	public void add(Point4d point4d) {
		if (coordX == null || coordX.length == count)
			increaseSize();

		coordX[count] = point4d.x;
		coordY[count] = point4d.y;
		coordZ[count] = point4d.z;
		coordW[count] = point4d.w;
		count++;
	}

	/**
	 * Adds a point to the specified position of the point list.
	 * @param index the position to be added
	 * @param x     X coordinate to be added
	 * @param y     Y coordinate to be added
	 * @param z     Z coordinate to be added
	 * @param w     the auxiliary key coordinate
	 */
	public void add(int index, double x, double y, double z, double w) {
		// index == count is allowed and appends. Anything outside 0..count only logs and leaves
		// the list unchanged.
		if (index < 0 || count < index) {
			ErrorLog.println("Polyline4d::add index=" + index);
			return;
		}

		if (coordX == null || coordX.length == count)
			increaseSize();

		// Shifting runs from the end backwards so each slot is read before it is overwritten; the
		// extra slot is ensured just above.
		int i1 = count;
		int i2 = count - 1;
		while (i1 > index) {
			coordX[i1] = coordX[i2];
			coordY[i1] = coordY[i2];
			coordZ[i1] = coordZ[i2];
			coordW[i1] = coordW[i2];
			i1--;
			i2--;
		}

		coordX[index] = x;
		coordY[index] = y;
		coordZ[index] = z;
		coordW[index] = w;
		count++;
	}

	/**
	 * Adds a point4d to the specified position of the point list.
	 * @param index the position to add
	 * @param point4d point to be added
	 */
	public void add(int index, Point4d point4d) {
		if (index < 0 || count < index) {
			ErrorLog.println("Polyline4d::add index=" + index);
			return;
		}

		if (coordX == null || coordX.length == count)
			increaseSize();

		int i1 = count;
		int i2 = count - 1;
		while (i1 > index) {
			coordX[i1] = coordX[i2];
			coordY[i1] = coordY[i2];
			coordZ[i1] = coordZ[i2];
			coordW[i1] = coordW[i2];
			i1--;
			i2--;
		}

		coordX[index] = point4d.x;
		coordY[index] = point4d.y;
		coordZ[index] = point4d.z;
		coordW[index] = point4d.w;
		count++;

		// The check runs after insertion, so a point with undefined Z is still stored and only
		// reported.
		if (point4d.z <= -999.0)
			Chk.wrt("Polyline4d::add point4d z is undef for index=" + index);
	}

	/**
	 * Adds a point to the first position of the point list.
	 * @param x X coordinate to be added
	 * @param y Y coordinate to be added
	 * @param z Z coordinate to be added
	 * @param w the auxiliary key coordinate
	 */
	public void addFirst(double x, double y, double z, double w) {
		if (coordX == null || coordX.length == count)
			increaseSize();

		// With count 0 the shift loop is skipped and the point goes straight into slot 0.
		int i1 = count;
		int i2 = count - 1;
		while (i1 > 0) {
			coordX[i1] = coordX[i2];
			coordY[i1] = coordY[i2];
			coordZ[i1] = coordZ[i2];
			coordW[i1] = coordW[i2];
			i1--;
			i2--;
		}

		coordX[0] = x;
		coordY[0] = y;
		coordZ[0] = z;
		coordW[0] = w;
		count++;
	}

	/**
	 * Adds a point4d to the first position of the point list.
	 * @param point4d point to be added
	 */
	public void addFirst(Point4d point4d) {
		if (coordX == null || coordX.length == count)
			increaseSize();

		int i1 = count;
		int i2 = count - 1;
		while (i1 > 0) {
			coordX[i1] = coordX[i2];
			coordY[i1] = coordY[i2];
			coordZ[i1] = coordZ[i2];
			coordW[i1] = coordW[i2];
			i1--;
			i2--;
		}

		coordX[0] = point4d.x;
		coordY[0] = point4d.y;
		coordZ[0] = point4d.z;
		coordW[0] = point4d.w;
		count++;

		if (point4d.z <= -999.0)
			Chk.wrt("Polyline4d::addFirst point4d z is undef");
	}

	/**
	 * Adds a point to the last position of the point list.
	 * @param x X coordinate to be added
	 * @param y Y coordinate to be added
	 * @param z Z coordinate to be added
	 * @param w the auxiliary key coordinate
	 */
	public void addLast(double x, double y, double z, double w) {
		if (coordX == null || coordX.length == count)
			increaseSize();

		coordX[count] = x;
		coordY[count] = y;
		coordZ[count] = z;
		coordW[count] = w;
		count++;
	}

	/**
	 * Adds a point4d to the last position of the point list.
	 * @param point4d point to be added
	 */
	public void addLast(Point4d point4d) {
		if (coordX == null || coordX.length == count)
			increaseSize();

		coordX[count] = point4d.x;
		coordY[count] = point4d.y;
		coordZ[count] = point4d.z;
		coordW[count] = point4d.w;
		count++;
	}

	/**
	 * Clears the point list, but the allocated memory is kept.
	 */
	public void clear() {
		// Old values stay in the arrays beyond count until later adds overwrite them.
		count = 0;
	}

	/**
	 * Checks if a same position exists or not with a specified position.
	 * @param x X coordinate of input point
	 * @param y Y coordinate of input point
	 * @param z Z coordinate of input point
	 * @return true if the coordinate already exists
	 */
	public boolean contains(double x, double y, double z) {
		for (int i = 0; i < count; i++)
			if (Geom3d.isSame(x, y, z, coordX[i], coordY[i], coordZ[i]))
				return true;

		return false;
	}

	/**
	 * Gets a point with specified index.
	 * @param index  index to the point list
	 * @param point4d point to receive the result
	 */
	public void get(int index, Point4d point4d) {
		// An out-of-range index only logs, and the passed point keeps its previous values.
		if (index < 0 || count <= index) {
			ErrorLog.println("Polyline4d::get index=" + index);
			return;
		}

		point4d.x = coordX[index];
		point4d.y = coordY[index];
		point4d.z = coordZ[index];
		point4d.w = coordW[index];
	}

	/**
	 * Gets the first point in the point list.
	 * @param point4d point to receive the result
	 */
	public void getFirst(Point4d point4d) {
		if (count <= 0) {
			ErrorLog.println("Polyline4d::getFirst count=" + count);
			return;
		}
		if (coordX == null) {
			ErrorLog.println("Polyline4d::getFirst null array");
			return;
		}

		point4d.x = coordX[0];
		point4d.y = coordY[0];
		point4d.z = coordZ[0];
		point4d.w = coordW[0];
	}

	/**
	 * Gets the last point in the point list.
	 * @param point4d point to receive the result
	 */
	public void getLast(Point4d point4d) {
		if (count <= 0) {
			ErrorLog.println("Polyline4d::getLast count=" + count);
			return;
		}
		if (coordX == null) {
			ErrorLog.println("Polyline4d::getLast null array");
			return;
		}

		point4d.x = coordX[count - 1];
		point4d.y = coordY[count - 1];
		point4d.z = coordZ[count - 1];
		point4d.w = coordW[count - 1];
	}

	/**
	 * Increases size and reallocate coordinate arrays.
	 * This is an internal class method.
	 */
	private void increaseSize() {
		//
		// count can not be minus
		//
		if (count < 0) {
			ErrorLog.println("Polyline4d::increaseSize count=" + count);
			count = 0;
		}

		//
		// allocate arrays if empty
		//
		if (coordX == null) {
			// Null arrays with a positive count cannot hold data, so the count is dropped rather
			// than kept.
			if (count > 0) {
				ErrorLog.println("Polyline4d::increaseSize count=" + count);
				count = 0;
			}
			// Capacity starts at 2 when no arrays exist, e.g. after a constructor got n <= 0 or a
			// null or empty list.
			coordX = new double[2];
			coordY = new double[2];
			coordZ = new double[2];
			coordW = new double[2];
			return;
		}

		//
		// Allocate current size * 2
		//
		int oldN = coordX.length;
		// Doubling keeps repeated appends cheap: 2, 4, 8, and so on. Every constructor that
		// allocates gives a length of at least 1, so doubling always grows.
		int newN = oldN * 2;

		double[] newCoordX = new double[newN];
		double[] newCoordY = new double[newN];
		double[] newCoordZ = new double[newN];
		double[] newCoordW = new double[newN];

		//
		// Copy current data
		//
		System.arraycopy(coordX, 0, newCoordX, 0, oldN);
		System.arraycopy(coordY, 0, newCoordY, 0, oldN);
		System.arraycopy(coordZ, 0, newCoordZ, 0, oldN);
		System.arraycopy(coordW, 0, newCoordW, 0, oldN);

		coordX = newCoordX;
		coordY = newCoordY;
		coordZ = newCoordZ;
		coordW = newCoordW;
	}

	/**
	 * Smooths by merging vertical points.
	 *
	 * <p>Consecutive points at the same 2D position with the same Z are merged;
	 * if their Z differs, they are swapped when that shortens the polyline.
	 * Points with undefined Z are left untouched.</p>
	 */
	public final void smoothVertical() {
		// With two or fewer points nothing is smoothed, even if they coincide.
		if (count <= 2)
			return;

		int i1 = 0;
		int pointN = count;

		for (int i2 = 1; i2 < pointN; i2++) {
			// The pair i1, i2 always stays adjacent (i1 == i2 - 1). Points whose Z is -999.0 or
			// less count as undefined elevation, as in dump, and are never merged or swapped.
			if (Geom2d.isSame(coordX[i1], coordY[i1], coordX[i2], coordY[i2])
					&& !(coordZ[i1] <= -999.0) && !(coordZ[i2] <= -999.0)){
				if (Geom3d.isSameZ(coordZ[i1], coordZ[i2])) {
					//
					// delete point and adjust i1 and i2 index
					//
					int itmp = i2;
					for (int i3 = i2 + 1; i3 < pointN; i3++) {
						coordX[itmp] = coordX[i3];
						coordY[itmp] = coordY[i3];
						coordZ[itmp] = coordZ[i3];
						coordW[itmp] = coordW[i3];
						itmp++;
					}
					count--;
					pointN--;
					// Deleting i2 keeps the earlier point. Stepping both indices back lets the
					// point just shifted into i2 be compared with i1 again. At i1 == 0 they go to
					// -1 and 0 and return to 0 and 1 at the loop end.
					i1--;
					i2--;
				}
				else{
					//
					// compare and swap
					//
					double length1 = 0.0;
					double length2 = 0.0;
					double dx, dy, dz;

					if(i1 > 0){
						dx = coordX[i1] - coordX[i1-1];
						dy = coordY[i1] - coordY[i1-1];
						dz = coordZ[i1] - coordZ[i1-1];
						length1 += Math.sqrt(dx*dx + dy*dy + dz*dz);

						dx = coordX[i2] - coordX[i1-1];
						dy = coordY[i2] - coordY[i1-1];
						dz = coordZ[i2] - coordZ[i1-1];
						length2 += Math.sqrt(dx*dx + dy*dy + dz*dz);
					}

					if(i2 < pointN-1){
						dx = coordX[i2+1] - coordX[i2];
						dy = coordY[i2+1] - coordY[i2];
						dz = coordZ[i2+1] - coordZ[i2];
						length1 += Math.sqrt(dx*dx + dy*dy + dz*dz);

						dx = coordX[i2+1] - coordX[i1];
						dy = coordY[i2+1] - coordY[i1];
						dz = coordZ[i2+1] - coordZ[i1];
						length2 += Math.sqrt(dx*dx + dy*dy + dz*dz);
					}

					// The comparison is strict, which ends the recheck after a swap. Once swapped,
					// the two lengths trade places, so the same pair cannot swap back. On a tie
					// nothing moves.
					if(length2 < length1){
						//
						// swap point(i1) and point(i2)
						//
						double tmpX = coordX[i1];
						double tmpY = coordY[i1];
						double tmpZ = coordZ[i1];
						double tmpW = coordW[i1];

						coordX[i1] = coordX[i2];
						coordY[i1] = coordY[i2];
						coordZ[i1] = coordZ[i2];
						coordW[i1] = coordW[i2];

						coordX[i2] = tmpX;
						coordY[i2] = tmpY;
						coordZ[i2] = tmpZ;
						coordW[i2] = tmpW;

						// Stepping back makes the loop examine the swapped pair once more; the
						// strict test above stops a second swap.
						i1--;
						i2--;
					}
				}
			}
			i1++;
		}
	}

	public final int size(){
		return count;
	}

	/**
	 * The backing array is returned, not a copy. Its length may exceed size(), and writes through
	 * it change this polyline.
	 */
	public final double[] getX(){
		return coordX;
	}

	public final double[] getY(){
		return coordY;
	}

	public final double[] getZ(){
		return coordZ;
	}

	public final double[] getW(){
		return coordW;
	}

	public final void setLastW(double w){
		if(count <= 0){
			ErrorLog.println("Polyline4d::setLastW count=" + count);
			return;
		}

		coordW[count-1] = w;
	}

	/**
	 * Interpolates undefined elevations of the registered points.
	 */
	public final void interpolateElevation(){
		Geom3d.interpolateElevation(count, coordX, coordY, coordZ, coordW);
	}

	public final boolean checkOrderW(){
		if(count < 2)
			return true;

		boolean result = true;

		int i1 = 0;
		// Every descending adjacent pair is reported, not just the first. An empty or single-point
		// list counts as ordered.
		for(int i2 = 1; i2 < count; i2++){
			if(coordW[i2] < coordW[i1]){
				Chk.wrt("Polyline4d::checkOrderW"
					+ " count=" + count
					+ " i=" + i1 + " w=" + coordW[i1]
					+ " j=" + i2 + " w=" + coordW[i2]
					+ " diff=" + (coordW[i1] - coordW[i2]));
				result = false;
			}
			i1++;
		}

		return result;
	}

	public final boolean isAllZeroZ(){
		// An empty list yields true.
		for(int i = 0; i < count; i++)
			if(coordZ[i] != 0.0)
				return false;

		return true;
	}

	public final boolean isAllZeroW(){
		for(int i = 0; i < count; i++)
			if(coordW[i] != 0.0)
				return false;

		return true;
	}

	public void dump(PrintStream printStream, int indentLevel){
		for(int i = 0; i < count; i++){
			Util.printIndent(printStream, indentLevel);

			if(coordZ[i] <= -999.0)
				printStream.println("Polyline4d::dump " + i
					+ " x=" + coordX[i]
					+ " y=" + coordY[i]
					+ " z=UNDEF_ELEVATION"
					+ " w=" + coordW[i]);
			else
				printStream.println("Polyline4d::dump " + i
					+ " x=" + coordX[i]
					+ " y=" + coordY[i]
					+ " z=" + coordZ[i]
					+ " w=" + coordW[i]);
		}
	}

	/**
	 * Returns the index of the first point that is the same as the input point.
	 * @param x    X coordinate of input point
	 * @param y    Y coordinate of input point
	 * @param z    Z coordinate of input point
	 * @param isIncludeUndefinedZ false:Undefined Z can not be accepted, true:Undefined z will be considered
	 * @return index or -1 (not found)
	 */
	public final int hasSamePoint(double x, double y, double z, boolean isIncludeUndefinedZ){
		int i;
		// The lowest matching index is returned.
		for(i = 0; i < count; i++){
			if(Geom3d.isSame(x, y, z, coordX[i], coordY[i], coordZ[i], isIncludeUndefinedZ))
				return i;
		}

		return -1;
	}

	/**
	 * Sorts points by w, increasing order.
	 */
	public final void sortByW() {
		if (count <= 1)
			return;

		// This is an exchange sort, O(n^2), and it is not stable: W values [2a, 2b, 1] end as [1,
		// 2b, 2a].
		for (int i = 0; i < count - 1; i++) {
			for (int j = i + 1; j < count; j++) {
				if (coordW[j] < coordW[i]) {
					double tmpX = coordX[i];
					double tmpY = coordY[i];
					double tmpZ = coordZ[i];
					double tmpW = coordW[i];

					coordX[i] = coordX[j];
					coordY[i] = coordY[j];
					coordZ[i] = coordZ[j];
					coordW[i] = coordW[j];

					coordX[j] = tmpX;
					coordY[j] = tmpY;
					coordZ[j] = tmpZ;
					coordW[j] = tmpW;
				}
			}
		}
	}

	/**
	 * Removes point with specified index.
	 * @param index the position to remove
	 */
	public final void remove(int index) {
		if (index < 0 || count <= index){
			ErrorLog.println("Polyline4d::remove index="+ index);
			return;
		}

		// Later points move one slot left. Capacity is kept, and the old last value stays beyond
		// count.
		int i1 = index;
		int i2 = index + 1;
		while (i2 < count) {
			coordX[i1] = coordX[i2];
			coordY[i1] = coordY[i2];
			coordZ[i1] = coordZ[i2];
			coordW[i1] = coordW[i2];
			i1++;
			i2++;
		}
		count--;
	}
}
