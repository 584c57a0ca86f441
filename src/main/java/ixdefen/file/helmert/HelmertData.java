/*
 * Holds control-point pairs and the parameters of a two-dimensional Helmert transform from a
 * source to a destination coordinate system, solves those parameters, and reads and writes them
 * through a fixed 14-column CSV sheet. calcTransformation collects every pair's coordinates and
 * asks Helmert for a 3x3 matrix. It keeps scale, angle and offsets as rounded strings, sets
 * dimension, and stores transformed points back into each pair. getMatrix33 rebuilds a matrix from
 * those strings only while dimension is nonzero. storeState and restoreState take undo snapshots
 * through clone. writeToCsv and readFromCsv share one layout: parameters in column 13 of rows 7 to
 * 10, pairs from row 8, and residual statistics ending at row 72.
 */
package ixdefen.file.helmert;

import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import jp.co.welratro.algorithm.Helmert;

import ixdefen.file.csv.CSVTokenizer;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class HelmertData 
	implements Cloneable, StateEditable, GeoStorable {

	/**
	 * DIMENSION_0 marks that no transform is available; calcTransformation accepts only
	 * DIMENSION_2, DIMENSION_3 and DIMENSION_4 and rejects every other value.
	 */
	public static final int DIMENSION_0 = 0;
	public static final int DIMENSION_1 = 1;
	public static final int DIMENSION_2 = 2;
	public static final int DIMENSION_3 = 3;
	public static final int DIMENSION_4 = 4;

	/**
	 * A file body name starting with either prefix loses it before being written as the sheet
	 * title, so HS_abc is titled abc.
	 */
	public static final String PREFIX_SCALED = "HS_";
	public static final String PREFIX_NO_SCALED = "HN_";

	private static final String ENCODING = "Windows-31J";
	/**
	 * Column index of the parameter cell in rows 7 to 10, the last of COLUMN_SIZE cells per row.
	 */
	private static final int COLUMN_PARAMETER = 13;
	private static final int COLUMN_SIZE = 14;
	private static final int DECIMAL_PLACE_PARA = 8;
	private static final int DECIMAL_PLACE_VALUE = 6;

	/**
	 * Elements are HelmertPair objects, kept in entry order; that order gives the 1-based numbers
	 * used in draw2D and decides which pairs share rows with parameters in the CSV.
	 */
	private ArrayList pairList = new ArrayList(100);
	/**
	 * The transform parameters are kept as strings; sita is in radians. They survive clear and
	 * resetTransform and are only replaced by a successful calcTransformation, restoreState or
	 * readFromCsv.
	 */
	private String scale = "1.0";
	private String sita  = "0.0";
	private String offsetX = "0.0";
	private String offsetY = "0.0";
	private String recordedDL;
	private int dimension = DIMENSION_0;
	/**
	 * Unrounded matrix from the last successful calcTransformation; set to null by any failed
	 * calculation.
	 */
	private double[][] matrixOrg;

	/**
	 * super.clone copies fields shallowly, so pairList is replaced by a list of cloned pairs to
	 * keep snapshots independent of later edits; matrixOrg is not replaced, so the copy refers to
	 * the same array.
	 */
	public Object clone() {
		try {
			HelmertData newData = (HelmertData)super.clone();
			int size = pairList.size();
			// An empty list gets the same initial capacity as a new object.
			if(size == 0) {
				newData.pairList = new ArrayList(100);
			}
			else {
				newData.pairList = new ArrayList(size);
			}
			for(int i = 0; i < size; ++i) {
				HelmertPair pair = (HelmertPair)pairList.get(i);
				newData.pairList.add(pair.clone());
			}

			newData.scale = scale;
			newData.sita = sita;
			newData.offsetX = offsetX;
			newData.offsetY = offsetY;
			newData.dimension = dimension;
			newData.recordedDL = recordedDL;
			return newData;
		}
		catch(CloneNotSupportedException err) {
			throw(new InternalError());
		}
	}

	public void storeState(Hashtable hash) {
		// Only the first snapshot stored for this object in a given table is kept, so repeated
		// calls during one edit keep the state from before the edit.
		if(hash.containsKey(this) == false) {
			hash.put(this, clone());
		}
	}

	public void restoreState(Object state) {
		if(state instanceof HelmertData) {
			restoreState((HelmertData)state);
		}
		else {
			Chk.wrt("HelmertData::restoreState not HelmertData");
		}
	}

	public void restoreState(Hashtable hash) {
		Object state = hash.get(this);
		if(state == null) {
			ErrorLog.println("HelmertData::restoreState null this object");
		}
		else {
			if(state instanceof HelmertData) {
				restoreState((HelmertData)state);
			}
			else {
				ErrorLog.println("HelmertData::restoreState not HelmertData");
			}
		}
	}

	/**
	 * Copies pairs as clones and copies the parameter strings and dimension; matrixOrg is left as
	 * it was.
	 */
	public void restoreState(HelmertData obj) {
		int size = obj.pairList.size();
		if(size == 0) {
			pairList = new ArrayList(100);
		}
		else {
			pairList = new ArrayList(size);
		}
		for(int i = 0; i < size; ++i) {
			HelmertPair pair = (HelmertPair)obj.pairList.get(i);
			pairList.add(pair.clone());
		}

		scale = obj.scale;
		sita = obj.sita;
		offsetX = obj.offsetX;
		offsetY = obj.offsetY;
		dimension = obj.dimension;
		recordedDL = obj.recordedDL;
	}

	public void addPair() {
		pairList.add(new HelmertPair());
	}

	public void addPair(HelmertPair pair) {
		pairList.add(pair);
	}

	/**
	 * Parameter strings are kept; only the pairs and the transform flag are reset.
	 */
	public void clear() {
		pairList.clear();
		dimension = DIMENSION_0;
	}

	public void deletePair(int index) {
		int size = pairList.size();
		// A bad index is logged and the call does nothing; setDstPoint, setSrcPoint and getPair
		// handle a bad index the same way, with getPair returning null.
		if(index < 0 || size <= index) {
			ErrorLog.println("HelmertData::deletePair index=" + index);
			return;
		}
		pairList.remove(index);
	}

	public void setDstPoint(int index, String pointName, String east, String north, int decimalPosi) {
		if(index < 0 || pairList.size() <= index) {
			ErrorLog.println("HelmertData::setDstPoint index=" + index);
			return;
		}
		HelmertPair pair = (HelmertPair)pairList.get(index);
		pair.setDstPoint(pointName, east, north, decimalPosi);
	}

	public void setSrcPoint(int index, String pointName, String east, String north, int decimalPosi) {
		if(index < 0 || pairList.size() <= index) {
			ErrorLog.println("HelmertData::setSrcPoint index=" + index);
			return;
		}
		HelmertPair pair = (HelmertPair)pairList.get(index);
		pair.setSrcPoint(pointName, east, north, decimalPosi);
	}

	public int size() {
		return(pairList.size());
	}

	public HelmertPair getPair(int index) {
		if(index < 0 || pairList.size() <= index) {
			ErrorLog.println("HelmertData::getPair index=" + index);
			return(null);
		}
		HelmertPair pair = (HelmertPair)pairList.get(index);
		return(pair);
	}
	/**
	 * Returns the first pair whose source name matches exactly; a null or empty key gives null,
	 * and pairs with an empty source name are never matched.
	 */
	public HelmertPair searchSrc(String pointNo) {
		if(pointNo == null || pointNo.length() == 0) {
			return null;
		}
		HelmertPair ret = null;
		int size = pairList.size();
		String srcName;
		for(int i = 0; i < size; ++i) 
		{
			HelmertPair pair = (HelmertPair) pairList.get(i);
			srcName = pair.getSrcName();
			if(srcName != null && srcName.length() > 0) {
				if(pointNo.compareTo(srcName) == 0) {
					ret = pair;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Largest decimal place count over all source X and Y strings, 0 for an empty list; if the
	 * helper gives 3 for one coordinate and 1 for the rest, the result is 3. This count sets the
	 * rounding of transformed points and residuals.
	 */
	public int getDecimalPlace() {
		int place = 0;
		int size = pairList.size();
		int placeX;
		int placeY;
		for(int j = 0; j < size; ++j) {
			HelmertPair pair = (HelmertPair)pairList.get(j);
			placeX = StringUtil.getDecimalPlace(pair.getSrcX());
			if(placeX > place) {
				place = placeX;
			}

			placeY = StringUtil.getDecimalPlace(pair.getSrcY());
			if(placeY > place) {
				place = placeY;
			}
		}
		return(place);
	}

	/**
	 * Builds the similarity matrix [k cos, -k sin, x; k sin, k cos, y; 0, 0, 1] from the stored
	 * strings. For example, scale 2 and sita 0 give [[2, 0, x], [0, 2, y], [0, 0, 1]]. Returns
	 * null while dimension is 0.
	 */
	public double[][] getMatrix33() {
		if(dimension == DIMENSION_0) {
			return(null);
		}

		double k;
		double c, s, x, y;
		k = StringUtil.parseDouble(scale);
		c = StringUtil.parseDouble(sita);
		double sinval = Math.sin(c);
		double cosval = Math.cos(c);
		x = StringUtil.parseDouble(offsetX);
		y = StringUtil.parseDouble(offsetY);

		double[][] mat33 = new double[3][];
		for(int i = 0; i < 3; ++i) {
			mat33[i] = new double[3];
		}
		mat33[0][0] = k * cosval;
		mat33[0][1] = -k * sinval;
		mat33[0][2] = x;
		mat33[1][0] = k * sinval;
		mat33[1][1] = k * cosval;
		mat33[1][2] = y;
		mat33[2][0] = 0.0;
		mat33[2][1] = 0.0;
		mat33[2][2] = 1.0;

		return(mat33);
	}

	public double[][] getMatrixOrg() {
		return(matrixOrg);
	}

	public void draw2D(Rect2d clipRect, double[][] mat33, Graphics2D gi) {
		int size = pairList.size();
		if(size == 0) {
			return;
		}

		for(int j = 0; j < size; ++j) {
			HelmertPair pair = (HelmertPair)pairList.get(j);
			// Pairs are numbered from 1 for drawing.
			pair.draw2D(j + 1, clipRect, mat33, gi);
		}
	}

	/**
	 * False for an empty list or when any single pair reports it cannot be calculated.
	 */
	public boolean canCalc() {
		int size = pairList.size();
		if(size == 0) {
			return(false);
		}
		for(int j = 0; j < size; ++j) {
			HelmertPair pair = (HelmertPair)pairList.get(j);
			if(pair.canCalc() == false) {
				return(false);
			}
		}
		return(true);
	}

	/**
	 * On failure matrixOrg becomes null and the parameter strings and dimension are left
	 * unchanged.
	 */
	public boolean calcTransformation(int calcDimension) {
		int size = pairList.size();
		if(size == 0) {
			matrixOrg = null;
			return(false);
		}

		double[] srcX = new double[size];
		double[] srcY = new double[size];
		double[] dstX = new double[size];
		double[] dstY = new double[size];
		for(int j = 0; j < size; ++j) {
			HelmertPair pair = (HelmertPair)pairList.get(j);
			srcX[j] = StringUtil.parseDouble(pair.getSrcX());
			srcY[j] = StringUtil.parseDouble(pair.getSrcY());
			dstX[j] = StringUtil.parseDouble(pair.getDstX());
			dstY[j] = StringUtil.parseDouble(pair.getDstY());
		}

		double[][] mat33 = null;
		switch(calcDimension) {
		// Any dimension other than 2, 3 or 4 is refused here, after the coordinate arrays are
		// built.
		default:
			ErrorLog.println(
				"HelmertData::calcTransformation calcDimension="
				+ calcDimension);
			matrixOrg = null;
			return(false);

		case DIMENSION_2:
			mat33 = Helmert.getMatrix33Two(srcX, srcY, dstX, dstY);
			break;

		case DIMENSION_3:
			mat33 = Helmert.getMatrix33Three(srcX, srcY, dstX, dstY);
			break;

		case DIMENSION_4:
			mat33 = Helmert.getMatrix33Four(srcX, srcY, dstX, dstY);
			break;
		}
		if(mat33 == null) {
			ErrorLog.println(
				"HelmertData::calcTransformation"
				+ " fail calc matrix");
			matrixOrg = null;
			return(false);
		}

		// Scale and angle are recovered from the first column of the solved matrix: k = sqrt(a00^2
		// + a10^2), sita = atan2(a10, a00). For a00 = 0 and a10 = 2 this gives k = 2 and sita =
		// pi/2.
		double a00 = mat33[0][0];
		double a10 = mat33[1][0];
		scale = Fmt.fmt(Math.sqrt(a00 * a00 + a10 * a10), DECIMAL_PLACE_PARA);
		sita  = Fmt.fmt(Math.atan2(a10, a00), DECIMAL_PLACE_PARA);
		offsetX = Fmt.fmt(mat33[0][2], DECIMAL_PLACE_PARA);
		offsetY = Fmt.fmt(mat33[1][2], DECIMAL_PLACE_PARA);

		// dimension must be set before getMatrix33 is called, since getMatrix33 returns null while
		// dimension is 0.
		dimension = calcDimension;
		// transformed points use the rounded parameters; matrixOrg keeps the unrounded matrix
		double[][] paraMat33 = getMatrix33();
		int place = getDecimalPlace();
		for(int j = 0; j < size; ++j) {
			HelmertPair pair = (HelmertPair)pairList.get(j);
			pair.setTransPoint(pair.getTransX(paraMat33, place),
					pair.getTransY(paraMat33, place));
		}

		matrixOrg = mat33;
		return(true);
	}

	public boolean canTransform() {
		if(dimension == DIMENSION_0) {
			return(false);
		}
		return(true);
	}

	/**
	 * Only the flag is cleared; the parameter strings stay and become active again after the next
	 * successful calculation.
	 */
	public void resetTransform() {
		dimension = DIMENSION_0;
	}

	public String getParameterMessage() {
		// The X label carries offsetY and the Y label carries offsetX, matching the order in which
		// writeToCsv and reportParameter output the offsets.
		return("k=" + scale + " sita(rad)=" + sita + " X=" + offsetY + " Y=" + offsetX);
	}

	/**
	 * The output stream is opened on dirName; fileName only supplies the title text written into
	 * the sheet.
	 */
	public void writeToCsv(String dirName, String fileName)
	throws FileNotFoundException, IOException {
		FileOutputStream fileOut = new FileOutputStream(dirName);
		OutputStreamWriter outOsw = new OutputStreamWriter(fileOut, ENCODING);
		PrintWriter pw = new PrintWriter(outOsw);
		writeToCsv(fileName, pw);
		pw.close();
	}

	private boolean writeToCsv(String fileName, PrintWriter pw) {
		String name = StringUtil.getBodyName(fileName);
		if(name.indexOf(PREFIX_SCALED) == 0) {
			name = name.substring(PREFIX_SCALED.length(), name.length());
		}
		else if(name.indexOf(PREFIX_NO_SCALED) == 0) {
			name = name.substring(PREFIX_NO_SCALED.length(), name.length());
		}

		int place = getDecimalPlace();
		double[][] mat33 = getMatrix33();
		int col;
		int colField;
		int rowNo = 0;
		int row;
		// Six header rows of 14 empty cells each; the title goes in the second cell of the fourth
		// row.
		for(row = 0; row < 6; ++row) {
			for(col = 0; col < COLUMN_SIZE; ++col) {
				if(row == 3 && col == 1) {
					pw.print(name);
				}
				pw.print(',');
			}
			pw.println();
			++rowNo;
		}

		// Row 7 holds only the scale, in the parameter column, and is left empty when no transform
		// is set.
		for(colField = 0; colField < COLUMN_PARAMETER; ++colField) {
			pw.print(',');
		}
		if(dimension > DIMENSION_0) {
			pw.println(Fmt.fmt(StringUtil.parseDouble(scale), DECIMAL_PLACE_PARA) + ',');
		}
		else {
			pw.println(',');
		}
		++rowNo;

		HelmertPair pair;
		int size = pairList.size();
		// Rows 8 to 10 always appear. Each holds a pair if one exists, otherwise 13 empty cells,
		// followed by sita, offsetY and offsetX in turn.
		for(row = 0; row < 3; ++row) {
			if(row >= size) {
				for(col = 0; col < COLUMN_PARAMETER; ++col) {
					pw.print(',');
				}
			}
			else {
				pair = (HelmertPair)pairList.get(row);
				writePair(pair, mat33, place, pw);
			}
			if(dimension > DIMENSION_0) {
				switch(row) {
				case 0:
					pw.println(Fmt.fmt(StringUtil.parseDouble(sita), DECIMAL_PLACE_PARA) + ',');
					break;
				case 1:
					pw.println(Fmt.fmt(StringUtil.parseDouble(offsetY), DECIMAL_PLACE_PARA) + ',');
					break;
				case 2:
					pw.println(Fmt.fmt(StringUtil.parseDouble(offsetX), DECIMAL_PLACE_PARA) + ',');
					break;
				default:
					break;
				}
			}
			else {
				pw.println(',');
			}
			++rowNo;
		}
		if(size == 0) {
			return(true);
		}

		// Pairs beyond the third follow, one row each with an empty parameter cell.
		for(row = 3; row < size; ++row) {
			pair = (HelmertPair)pairList.get(row);
			writePair(pair, mat33, place, pw);
			pw.println(',');
			++rowNo;
		}
		if(dimension == DIMENSION_0) {
			return(true);
		}

		// Degrees of freedom 2n - u, with n pairs and u = dimension; 4 pairs with dimension 4 give
		// 4. With 2 pairs and dimension 4 it is 0, and the statistics block is not written.
		double revise = 2 * size - dimension;
		if(revise <= 0.0) {
			return(true);
		}

		double[] diffXs = new double[size];
		double[] diffYs = new double[size];
		double[] diffLs = new double[size];
		for(row = 0; row < size; ++row) {
			pair = (HelmertPair)pairList.get(row);
			diffXs[row] = StringUtil.parseDouble(pair.getDiffX(mat33, place));
			diffYs[row] = StringUtil.parseDouble(pair.getDiffY(mat33, place));
			diffLs[row] = StringUtil.parseDouble(pair.getDiffL(mat33, place));
		}

		double minX = diffXs[0];
		double minY = diffYs[0];
		double minL = diffLs[0];
		double maxX = diffXs[0];
		double maxY = diffYs[0];
		double maxL = diffLs[0];
		double sqr2X = diffXs[0] * diffXs[0];
		double sqr2Y = diffYs[0] * diffYs[0];
		double sqr2L = diffLs[0] * diffLs[0];
		for(row = 1; row < size; ++row) {
			if(diffXs[row] < minX) {
				minX = diffXs[row];
			}
			if(diffYs[row] < minY) {
				minY = diffYs[row];
			}
			if(diffLs[row] < minL) {
				minL = diffLs[row];
			}

			if(diffXs[row] > maxX) {
				maxX = diffXs[row];
			}
			if(diffYs[row] > maxY) {
				maxY = diffYs[row];
			}
			if(diffLs[row] > maxL) {
				maxL = diffLs[row];
			}

			sqr2X += diffXs[row] * diffXs[row];
			sqr2Y += diffYs[row] * diffYs[row];
			sqr2L += diffLs[row] * diffLs[row];
		}
		// The X and Y spreads use 2 * sum / revise, while the length spread uses sum / revise. For
		// sqr2X = 0.0004 and revise 4, sX = sqrt(0.0002), about 0.01414.
		double sX = Math.sqrt(2.0 * sqr2X/revise);
		double sY = Math.sqrt(2.0 * sqr2Y/revise);
		double sL = Math.sqrt(sqr2L/revise);

		// Pads so that the maximum row is row 57, minimum row 58 and spread row 59. When there are
		// enough pairs that rowNo is already past 56, no padding is added and the final count no
		// longer reaches exactly 72.
		for(; rowNo < 56; ++rowNo) {
			pw.println(",,,,,,,,,,,,,,");
		}

		pw.print(',');		//1
		pw.print(',');		//2
		pw.print(',');		//3
		pw.print(',');		//4
		pw.print(',');		//5
		pw.print(',');		//6
		pw.print(',');		//7
		pw.print(',');		//8
		pw.print(',');		//9

		// Y values come before X values in these rows, the same order writePair uses.
		pw.print(Fmt.fmt(maxY, place) + ',');
		pw.print(Fmt.fmt(maxX, place) + ',');
		pw.print(Fmt.fmt(maxL, place) + ',');

		pw.print(',');		//13
		pw.println(',');		//14
		++rowNo;

		pw.print(',');		//1
		pw.print(',');		//2
		pw.print(',');		//3
		pw.print(',');		//4
		pw.print(',');		//5
		pw.print(',');		//6
		pw.print(',');		//7
		pw.print(',');		//8
		pw.print(',');		//9

		pw.print(Fmt.fmt(minY, place) + ',');
		pw.print(Fmt.fmt(minX, place) + ',');
		pw.print(Fmt.fmt(minL, place) + ',');

		pw.print(',');		//13
		pw.println(',');		//14
		++rowNo;

		pw.print(',');		//1
		pw.print(',');		//2
		pw.print(',');		//3
		pw.print(',');		//4
		pw.print(',');		//5
		pw.print(',');		//6
		pw.print(',');		//7
		pw.print(',');		//8
		pw.print(',');		//9

		pw.print(Fmt.fmt(sY, place) + ',');
		pw.print(Fmt.fmt(sX, place) + ',');
		pw.print(Fmt.fmt(sL, place) + ',');

		pw.print(',');		//13
		pw.println(',');		//14
		++rowNo;

		for(; rowNo < 68; ++rowNo) {
			pw.println(",,,,,,,,,,,,,,");
		}

		pw.print(',');		//1
		pw.print(',');		//2
		pw.print(',');		//3
		pw.print(',');		//4
		pw.print(',');		//5
		pw.print(',');		//6
		pw.print(',');		//7
		pw.print(',');		//8
		pw.print("2n-u,");		//9

		// Y and X columns each get half the degrees of freedom and the length column the whole;
		// revise 4 prints 2.0, 2.0 and 4.
		pw.print(Fmt.fmt(revise/2.0, 1) + ',');
		pw.print(Fmt.fmt(revise/2.0, 1) + ',');
		pw.print(Fmt.fmt(revise, 0) + ',');

		pw.print(',');		//13
		pw.println(',');		//14
		++rowNo;

		pw.println(",,,,,,,,,,,,,,");
		++rowNo;

		pw.print(',');		//1
		pw.print(',');		//2
		pw.print(',');		//3
		pw.print(',');		//4
		pw.print(',');		//5
		pw.print(',');		//6
		pw.print(',');		//7
		pw.print(',');		//8
		pw.print("sigma d2,");		//9

		pw.print(Fmt.fmt(sqr2Y, DECIMAL_PLACE_VALUE) + ',');
		pw.print(Fmt.fmt(sqr2X, DECIMAL_PLACE_VALUE) + ',');
		pw.print(Fmt.fmt(sqr2L, DECIMAL_PLACE_VALUE) + ',');

		pw.print(',');		//13
		pw.println(',');		//14
		++rowNo;

		pw.print(',');		//1
		pw.print(',');		//2
		pw.print(',');		//3
		pw.print(',');		//4
		pw.print(',');		//5
		pw.print(',');		//6
		pw.print(',');		//7
		pw.print(',');		//8
		pw.print("S,");		//9

		pw.print(Fmt.fmt(sY, DECIMAL_PLACE_VALUE) + ',');
		pw.print(Fmt.fmt(sX, DECIMAL_PLACE_VALUE) + ',');
		pw.print(Fmt.fmt(sL, DECIMAL_PLACE_VALUE) + ',');

		pw.print(',');		//13
		pw.println(',');		//14
		++rowNo;

		// A correctly laid-out sheet ends after row 72; any other count is only logged.
		if(rowNo != 72) {
			ErrorLog.println("HelmertData::writeToCsv"
				+ " not 72 rowCount=" + rowNo);
		}
		return(true);
	}

	/**
	 * Writes 13 cells: an empty first cell, the destination name, Y and X, the source name, Y and
	 * X, the transformed Y and X, the residual Y, X and length, and an empty cell. The caller's
	 * next print lands in column 13.
	 */
	private void writePair(HelmertPair pair, double[][] mat33, int place, PrintWriter pw) {
		pw.print(',');		//1

		pw.print(pair.getDstName() + ',');
		pw.print(pair.getDstY() + ',');
		pw.print(pair.getDstX() + ',');

		pw.print(pair.getSrcName() + ',');
		pw.print(pair.getSrcY() + ',');
		pw.print(pair.getSrcX() + ',');

		pw.print(pair.getTransY(mat33, place) + ',');
		pw.print(pair.getTransX(mat33, place) + ',');

		pw.print(pair.getDiffY(mat33, place) + ',');
		pw.print(pair.getDiffX(mat33, place) + ',');
		pw.print(pair.getDiffL(mat33, place) + ',');

		pw.print(',');
	}

	/**
	 * Any IOException, including a missing file, is printed and gives null; a null from the parser
	 * is also passed through.
	 */
	public static HelmertData readFromCsv(File file, Reportable pane)
	{
		try {
			FileInputStream in = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(in, ENCODING);
			BufferedReader br = new BufferedReader(isr);

			HelmertData data = readFromCsv(br, pane);
			br.close();
			return(data);
		}
		catch(IOException err) {
			err.printStackTrace();
		}
		return(null);
	}

	private static HelmertData readFromCsv(BufferedReader br, Reportable pane)
	throws IOException {
		int lineNo = 0;

		// The six header rows are skipped; a sheet that ends inside them is reported and rejected.
		for(int i = 0; i < 6; ++i) {
			++lineNo;
			String line = br.readLine();
			if(line == null) {
				pane.report(Reportable.WARNING, 
						Lang.select(
						lineNo + ("\u884c\u304c\u7a7a\u3067\u3059"),
						"column=" + lineNo + " is empty"));
				return(null);
			}
		}

		++lineNo;
		String[] line = getColumnString(br);
		if(line == null) {
			pane.report(Reportable.WARNING, 
					Lang.select(
					lineNo + ("\u884c\u304c\u7a7a\u3067\u3059"),
					"column " + lineNo + " is empty"));
			return(null);
		}
		else if(line.length < COLUMN_PARAMETER) {
			pane.report(Reportable.WARNING, 
					Lang.select(
					lineNo + ("\u884c\u306e\u5217\u6570\u304c\u8db3\u308a\u307e\u305b\u3093"),
					"column=" + lineNo + " has not enough row"));
			return(null);
		}

		// The scale cell may be null when row 7 is short; that case is caught by the null check
		// after all rows are read.
		String scale = line[13];
		String sita  = null;
		String x = null;
		String y = null;
		HelmertData data = new HelmertData();
		for(int i = 0; ; ++i) {
			++lineNo;
			line = getColumnString(br);
			if(i >= 0 && i <= 2) {
				if(line == null) {
					pane.report(Reportable.WARNING, 
							Lang.select(
							lineNo + ("\u884c\u304c\u7a7a\u3067\u3059"),
							"column " + lineNo + " is empty"));
					return(null);
				}
				else if(line.length < COLUMN_PARAMETER) {
					pane.report(Reportable.WARNING, 
							Lang.select(
							lineNo + ("\u884c\u306e\u5217\u6570\u304c\u8db3\u308a\u307e\u305b\u3093"),
							"column=" + lineNo + " has not enough row"));
					return(null);
				}
			}
			if(line == null) {
				break;
			}

			// The parameter cell is taken before the empty-pair check below, so rows 8 to 10
			// supply sita, offsetY and offsetX even when they hold no pair. x is set only at i=2,
			// so an empty pair row before that row is skipped instead of ending the loop.
			switch(i) {
			case 0:
				sita = line[13];
				break;
			case 1:
				y = line[13];
				break;
			case 2:
				x = line[13];
				break;
			default:
				break;
			}

			if(line.length < 6 || line[1] == null || line[1].length() <= 0
				|| line[2] == null || line[2].length() <= 0 || line[3] == null
				|| line[3].length() <= 0 || line[4] == null || line[4].length() <= 0
				|| line[5] == null || line[5].length() <= 0 || line[6] == null
				|| line[6].length() <= 0) {
					if(i >= 2) {
						break;
					}
					continue;
			}
			// Cells are passed back in the order writePair wrote them: the source name with cells
			// 6 and 5 (source X, then Y), then the destination name with cells 3 and 2. Residual
			// cells 10, 9 and 11 are passed only when the row has more than 11 cells.
			HelmertPair pair = new HelmertPair(
						line[4], line[6], line[5], -1,
						line[1], line[3], line[2], -1,
						(line.length > 11)? line[10]: null,
						(line.length > 11)? line[9]: null,
						(line.length > 11)? line[11]: null);
			data.addPair(pair);
		}

		// Reads on to row 72 whether or not the file still has lines, since readLine keeps
		// returning null at the end.
		do {
			++lineNo;
			line = getColumnString(br);
			// Row 59, cell 11 is where writeToCsv puts the length spread.
			if(lineNo == 59) {
				if(line != null && line.length > 11) {
					data.recordedDL = line[11];
				}
			}
		}
		while(lineNo < 72);

		// Any missing parameter cell rejects the whole file without a warning, even when pairs
		// were read.
		if(scale == null || sita == null || x == null || y == null) {
			return(null);
		}

		data.scale = scale;
		data.sita = sita;
		data.offsetX = x;
		data.offsetY = y;
		return(data);
	}

	/**
	 * Always returns an array of COLUMN_SIZE entries. Cells missing at the end of a row stay null,
	 * and tokens past the 14th are ignored; null is returned only at end of input.
	 */
	private static String[] getColumnString(BufferedReader br)
	throws IOException {
		String line = br.readLine();
		if(line == null) {
			return(null);
		}

		String[] data = new String[COLUMN_SIZE];
		CSVTokenizer tokenizer = new CSVTokenizer(line);
		for(int i = 0; i < COLUMN_SIZE; ++i) {
			if(tokenizer.hasMoreTokens() == false) {
				break;
			}

			data[i] = tokenizer.nextToken();
		}

		return(data);
	}

	public int getDimension() {
		return dimension;
	}

	public String getScale() {
		return scale;
	}

	public String getSita() {
		return sita;
	}

	public String getRecordedDL() {
		return recordedDL;
	}

	/**
	 * With recalcParam set, the rounded stored strings are reported; otherwise the values are
	 * recomputed unrounded from matrixOrg. When matrixOrg is null, nothing is reported.
	 */
	public void reportParameter(boolean recalcParam,
							Reportable rp) {
		if(recalcParam) {
			rp.report(Reportable.REPORT, "k," + scale);
			rp.report(Reportable.REPORT, "sita(rad)," + sita);
			rp.report(Reportable.REPORT, "X," + offsetY);
			rp.report(Reportable.REPORT, "Y," + offsetX);
		}
		else {
			if(matrixOrg == null) {
				Chk.wrt("HelmertData::reportParameter null matrixOrg");
				return;
			}

			double a00 = matrixOrg[0][0];
			double a10 = matrixOrg[1][0];
			rp.report(Reportable.REPORT, "k," + Math.sqrt(a00 * a00 + a10 * a10));
			rp.report(Reportable.REPORT, "sita(rad)," + Math.atan2(a10, a00));
			// The X line takes the row-1 offset, which is the same value as offsetY, to match the
			// other outputs.
			rp.report(Reportable.REPORT, "X," + matrixOrg[1][2]);
			rp.report(Reportable.REPORT, "Y," + matrixOrg[0][2]);
		}
	}
}
