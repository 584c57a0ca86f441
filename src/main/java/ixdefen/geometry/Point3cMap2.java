/*
 * Assigns each point's color to the nearest node of an N x N x N RGB lattice, with N=32 by
 * default, using squared Euclidean distance. The constructor precomputes the channel levels in
 * from0to255 and one DataSet per node, with the flat index ir*N*N + ig*N + ib. getColor and
 * classifyPoint3c both use that index, so their output arrays line up cell by cell.
 */
package ixdefen.geometry;

import java.awt.Color;
import java.util.ArrayList;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * class to store Point3c with color map.
 */
public class Point3cMap2 {

	// number of levels each color channel is divided into
	private static final int DIVISION_NUMBER = 32;

	private static final int EXPAND_SIZE = 1;

	/**
	 * Lattice size per channel; it is set only when the constructor's range check passes.
	 */
	private int divisionNumber;

	private DataSet[][][] dataSet;
	private int[] from0to255;

	public Point3cMap2() {
		this(DIVISION_NUMBER);
	}

	/**
	 * For divNum outside 2..256 this logs and returns early, which leaves dataSet and from0to255
	 * null.
	 */
	private Point3cMap2(int divNum) {
		if (divNum < 2 || 256 < divNum) {
			ErrorLog.println("Point3cMap2::Point3cMap2 divisionNumber=" + divNum);
			return;
		}

		this.divisionNumber = divNum;

		// Level spacing is 256/(N-1), about 8.258 for N=32, so level ii is (int)(ii*8.258): 0, 8,
		// 16, 24, 33, and so on.
		double offset = 256.0 / (divisionNumber - 1);

		from0to255 = new int[divNum];
		for (int ii = 0; ii < (divNum - 1); ++ii) {
			from0to255[ii] = (int) (ii * offset);
		}
		// Without this, the top level would be (int)(31*256/31)=256, which is outside the 8-bit
		// range.
		from0to255[divNum - 1] = 0xff;

		// calculate RGB color
		dataSet = new DataSet[divisionNumber][][];
		int index = 0;
		for (int ir = 0; ir < divisionNumber; ++ir) {
			dataSet[ir] = new DataSet[divisionNumber][];
			for (int ig = 0; ig < divisionNumber; ++ig) {
				dataSet[ir][ig] = new DataSet[divisionNumber];
				for (int ib = 0; ib < divisionNumber; ++ib) {
					dataSet[ir][ig][ib] = new DataSet(from0to255[ir], from0to255[ig], from0to255[ib], index);
					++index;
				}
			}
		}
	}

	public Color[] getColor() {
		// Each node's color is stored at its DataSet index, so entry i is the color of bucket i
		// from classifyPoint3c.
		Color[] color = new Color[divisionNumber * divisionNumber * divisionNumber];
		for (int ir = 0; ir < divisionNumber; ++ir) {
			for (int ig = 0; ig < divisionNumber; ++ig) {
				for (int ib = 0; ib < divisionNumber; ++ib) {
					color[dataSet[ir][ig][ib].index] = new Color(dataSet[ir][ig][ib].rgbR, dataSet[ir][ig][ib].rgbG,
							dataSet[ir][ig][ib].rgbB);
				}
			}
		}

		// This is only a logging check that every index was filled.
		for (int ii = 0; ii < (color.length); ++ii) {
			if (color[ii] == null) {
				Chk.wrt("Point3cMap2::getColor null ii=" + ii);
			}
		}

		return color;
	}

	public Point3c[][] classifyPoint3c(Point3c[] point3c) {
		if (point3c == null || point3c.length == 0) {
			ErrorLog.println("Point3cMap2::classifyPoint3c null arg");
			return null;
		}

		// Initial capacity for each bucket; with 32768 buckets it is 0 unless there are at least
		// that many points.
		int len = point3c.length / (divisionNumber * divisionNumber * divisionNumber);
		@SuppressWarnings("unchecked")
		ArrayList<Point3c>[] point3cList = new ArrayList[divisionNumber * divisionNumber * divisionNumber];
		for (int ii = 0; ii < point3cList.length; ++ii) {
			point3cList[ii] = new ArrayList<>(len);
		}


		for (int ii = 0; ii < point3c.length; ++ii) {
			int color = point3c[ii].getColor();
			int perR = (color >> 16) & 0xff;
			int perG = (color >> 8) & 0xff;
			int perB = (color >> 0) & 0xff;

			int indexR = 0;
			int indexG = 0;
			int indexB = 0;
			int difR1 = Integer.MAX_VALUE;
			int difG1 = Integer.MAX_VALUE;
			int difB1 = Integer.MAX_VALUE;
			// First pass: for each channel on its own, find the nearest level. A tie keeps the
			// lower index because the comparison is strict.
			for (int ipt = 0; ipt < from0to255.length; ++ipt) {
				int difR2 = Math.abs(from0to255[ipt] - perR);
				int difG2 = Math.abs(from0to255[ipt] - perG);
				int difB2 = Math.abs(from0to255[ipt] - perB);
				if (difR2 < difR1) {
					indexR = ipt;
					difR1 = difR2;
				}
				if (difG2 < difG1) {
					indexG = ipt;
					difG1 = difG2;
				}
				if (difB2 < difB1) {
					indexB = ipt;
					difB1 = difB2;
				}
			}

			// search the neighbouring levels of each channel
			int idxRr1 = indexR - 1;
			// Neighbours are clamped to 0..N-1, so a channel at the first or last level searches
			// two levels instead of three.
			int idxGg1 = indexG - 1;
			int idxBb1 = indexB - 1;
			int idxRr2 = indexR + 1;
			int idxGg2 = indexG + 1;
			int idxBb2 = indexB + 1;
			if (idxRr1 < 0) {
				idxRr1 = 0;
			}
			if (idxGg1 < 0) {
				idxGg1 = 0;
			}
			if (idxBb1 < 0) {
				idxBb1 = 0;
			}
			if (idxRr2 >= divisionNumber) {
				idxRr2 = divisionNumber - 1;
			}
			if (idxGg2 >= divisionNumber) {
				idxGg2 = divisionNumber - 1;
			}
			if (idxBb2 >= divisionNumber) {
				idxBb2 = divisionNumber - 1;
			}

			// Second pass: among up to 27 nodes around the per-channel guess, take the one with
			// the least squared RGB distance. e.g. (10,10,10) with N=32 has nearest level 1 (value
			// 8) in each channel, so levels 0..2 are compared and (8,8,8) at distance 12 wins, at
			// index 1*1024+1*32+1=1057.
			int minIdx = 0;
			int difMin = Integer.MAX_VALUE;
			for (int iir = idxRr1; iir <= idxRr2; ++iir) {
				for (int iig = idxGg1; iig <= idxGg2; ++iig) {
					for (int iib = idxBb1; iib <= idxBb2; ++iib) {
						int difR = dataSet[iir][iig][iib].rgbR - perR;
						int difG = dataSet[iir][iig][iib].rgbG - perG;
						int difB = dataSet[iir][iig][iib].rgbB - perB;
						int dif2 = difR * difR + difG * difG + difB * difB;
						if (dif2 < difMin) {
							difMin = dif2;
							minIdx = dataSet[iir][iig][iib].index;
						}
					}
				}
			}

			point3cList[minIdx].add(point3c[ii]);
		}

		// Buckets that receive no points stay null in the returned array.
		Point3c[][] point3cMap = new Point3c[point3cList.length][];
		for (int ii = 0; ii < point3cMap.length; ++ii) {
			if (!point3cList[ii].isEmpty()) {
				Object[] object = point3cList[ii].toArray();
				point3cMap[ii] = new Point3c[object.length];
				System.arraycopy(object, 0, point3cMap[ii], 0, object.length);
			}
		}

		return point3cMap;
	}

	/**
	 * One lattice node, holding its channel values and its flat position in the color and bucket
	 * arrays.
	 */
	private class DataSet {
		int rgbR = 0;
		int rgbG = 0;
		int rgbB = 0;
		int index = 0;

		DataSet(int r, int g, int b, int index) {
			this.rgbR = r;
			this.rgbG = g;
			this.rgbB = b;
			this.index = index;
		}
	}
}
