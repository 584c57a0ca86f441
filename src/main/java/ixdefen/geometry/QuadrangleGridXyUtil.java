/*
 * Builds a corner grid, one larger in each direction, from a grid of cell centres. Each corner
 * averages the positions reached by moving half a step from up to four defined centres around it.
 * getStep takes that step from neighbouring centres through difference. Where a neighbour is
 * missing it falls back to meanStep's grid-wide average. Heights at or below -999 count as
 * undefined throughout.
 */
package ixdefen.geometry;

import ixdefen.util.ErrorLog;

/**
 * QuadrangleGridXy のユーティリティ。<br>
 */
public class QuadrangleGridXyUtil {

	/** 未定義の標高 */
	private static final double UNDEF = -999.0;

	private QuadrangleGridXyUtil() {
	}

	/**
	 * 格子点を各四角形の中心とみなし、その四角形の隅の点の格子（各方向に1つ多い）を作る。
	 * 隅の点は、隣り合う中心から隣の中心への半分のずれを足した位置の平均とする。
	 * 標高は隣り合う中心の標高の平均、隣に中心が無ければ -999。
	 * @return 隅の格子。定義された中心が無ければnull
	 */
	public static QuadrangleGridXy createCenterPoint0(QuadrangleGridXy center) {
		int nx = center.getNumberX();
		int ny = center.getNumberY();
		// 隣の中心へのずれの平均（中心の隣が無いときに使う）
		double[] mean = meanStep(center, nx, ny);
		// A null mean means no centre is defined at all, so no corner can be placed.
		if (mean == null) {
			ErrorLog.println("QuadrangleGridXyUtil::createCenterPoint0 no defined point");
			return null;
		}
		double[][] x = new double[nx + 1][ny + 1];
		double[][] y = new double[nx + 1][ny + 1];
		double[][] z = new double[nx + 1][ny + 1];
		String[][] a = new String[nx + 1][ny + 1];
		for (int i = 0; i <= nx; i++) {
			for (int j = 0; j <= ny; j++) {
				double sx = 0.0, sy = 0.0, sz = 0.0;
				int count = 0;
				// Corner (i,j) touches centres i-1..i and j-1..j. Indices outside 0..nx-1 or
				// 0..ny-1 are rejected by isDefined, which handles the border rows.
				for (int ci = i - 1; ci <= i; ci++) {
					for (int cj = j - 1; cj <= j; cj++) {
						if (!isDefined(center, nx, ny, ci, cj)) continue;
						double[] step = getStep(center, nx, ny, ci, cj, mean);
						// 隅は中心から (i-ci-0.5) 個、(j-cj-0.5) 個ずれた位置
						double fi = i - ci - 0.5;
						double fj = j - cj - 0.5;
						sx += center.getX(ci, cj) + fi * step[0] + fj * step[2];
						sy += center.getY(ci, cj) + fi * step[1] + fj * step[3];
						sz += center.getZ(ci, cj);
						count++;
					}
				}
				// With no defined centre nearby, x and y stay 0.0 and only z marks the corner
				// undefined.
				if (count == 0) {
					z[i][j] = UNDEF;
					continue;
				}
				x[i][j] = sx / count;
				y[i][j] = sy / count;
				z[i][j] = sz / count;
			}
		}
		return new QuadrangleGridXy(x, y, z, a);
	}

	private static boolean isDefined(QuadrangleGridXy grid, int nx, int ny, int i, int j) {
		if (i < 0 || i >= nx || j < 0 || j >= ny) return false;
		// Only heights strictly above -999 are defined, so the marker itself is excluded.
		return grid.getZ(i, j) > UNDEF;
	}

	// 中心(i,j)から隣の中心へのずれ {i方向x, i方向y, j方向x, j方向y}
	private static double[] getStep(QuadrangleGridXy grid, int nx, int ny, int i, int j, double[] mean) {
		double[] step = new double[4];
		double[] di = difference(grid, nx, ny, i - 1, j, i + 1, j, i, j);
		double[] dj = difference(grid, nx, ny, i, j - 1, i, j + 1, i, j);
		// Each direction without a usable neighbour borrows that direction's grid-wide mean step.
		step[0] = (di != null) ? di[0] : mean[0];
		step[1] = (di != null) ? di[1] : mean[1];
		step[2] = (dj != null) ? dj[0] : mean[2];
		step[3] = (dj != null) ? dj[1] : mean[3];
		return step;
	}

	// 前後の中心から1つ分のずれを求める（片側しか無ければその差）
	private static double[] difference(QuadrangleGridXy grid, int nx, int ny,
			int i0, int j0, int i1, int j1, int i, int j) {
		boolean has0 = isDefined(grid, nx, ny, i0, j0);
		boolean has1 = isDefined(grid, nx, ny, i1, j1);
		// With both neighbours, half their distance is one step: X values 10 and 14 give a step of
		// 2.
		if (has0 && has1) {
			return new double[] { (grid.getX(i1, j1) - grid.getX(i0, j0)) / 2.0, (grid.getY(i1, j1) - grid.getY(i0, j0)) / 2.0 };
		}
		// With only one side defined, the full difference to this centre is the step.
		if (has1) {
			return new double[] { grid.getX(i1, j1) - grid.getX(i, j), grid.getY(i1, j1) - grid.getY(i, j) };
		}
		if (has0) {
			return new double[] { grid.getX(i, j) - grid.getX(i0, j0), grid.getY(i, j) - grid.getY(i0, j0) };
		}
		return null;
	}

	// 隣り合う定義された中心のずれの平均
	private static double[] meanStep(QuadrangleGridXy grid, int nx, int ny) {
		double[] sum = new double[4];
		int countI = 0;
		int countJ = 0;
		boolean anyDefined = false;
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				if (!isDefined(grid, nx, ny, i, j)) continue;
				anyDefined = true;
				if (isDefined(grid, nx, ny, i + 1, j)) {
					sum[0] += grid.getX(i + 1, j) - grid.getX(i, j);
					sum[1] += grid.getY(i + 1, j) - grid.getY(i, j);
					countI++;
				}
				if (isDefined(grid, nx, ny, i, j + 1)) {
					sum[2] += grid.getX(i, j + 1) - grid.getX(i, j);
					sum[3] += grid.getY(i, j + 1) - grid.getY(i, j);
					countJ++;
				}
			}
		}
		// Null only when no centre is defined. A direction with no adjacent pair keeps a zero sum
		// unless it is rotated below.
		if (!anyDefined) return null;
		if (countI > 0) {
			sum[0] /= countI;
			sum[1] /= countI;
		}
		if (countJ > 0) {
			sum[2] /= countJ;
			sum[3] /= countJ;
		}
		// 片方向しか分からなければ、もう一方は直交する同じ長さのずれとする
		if (countI == 0 && countJ > 0) {
			sum[0] = sum[3];
			sum[1] = -sum[2];
		} else if (countJ == 0 && countI > 0) {
			sum[2] = -sum[1];
			sum[3] = sum[0];
		}
		return sum;
	}
}
