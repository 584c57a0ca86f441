/*
 * Diagonalizes a real symmetric matrix by repeated Jacobi rotations on a private copy, so the
 * caller's matrix is left unchanged. Each pass finds the largest off-diagonal entry, rotates it to
 * zero and applies the same rotation to the eigenvector columns. The final diagonal holds the
 * eigenvalues, unsorted.
 */
package jp.co.welratro.algorithm;

import ixdefen.util.ErrorLog;

/**
 * 実対称行列の固有値と固有ベクトル(ヤコビ法)
 */
public class Eigenvalue {
	/** 反復の上限 */
	private static final int MAX_ITERATION = 100;
	/** 非対角要素がこれ未満になれば収束とする */
	private static final double EPS = 1.0e-12;

	/**
	 * 固有値と固有ベクトルを求める
	 * @param matrix n×n の実対称行列(変更しない)
	 * @param n 次数
	 * @param eigenValue 固有値を入れる(長さ n)
	 * @param eigenVector 固有ベクトルを列に入れる(eigenVector[i][k] は k 番目の固有ベクトルの i 成分)
	 * @return 収束したら true
	 */
	public static boolean eValVec(double[][] matrix, int n, double[] eigenValue, double[][] eigenVector) {
		double[][] a = new double[n][n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				a[i][j] = matrix[i][j];
				// Eigenvectors start as the identity so that the product of all later rotations
				// builds up in their columns.
				eigenVector[i][j] = (i == j) ? 1.0 : 0.0;
			}
		}
		boolean converged = false;
		for (int iteration = 0; iteration < MAX_ITERATION; iteration++) {
			// 絶対値最大の非対角要素
			int p = 0;
			int q = 1;
			double max = 0.0;
			for (int i = 0; i < n; i++) {
				// Only the upper triangle is scanned, which relies on symmetry. For n=1 nothing is
				// scanned, max stays 0 and the loop ends at once.
				for (int j = i + 1; j < n; j++) {
					if (Math.abs(a[i][j]) > max) {
						max = Math.abs(a[i][j]);
						p = i;
						q = j;
					}
				}
			}
			if (max < EPS) {
				converged = true;
				break;
			}
			// a[p][q] を0にする回転
			double theta = 0.5 * Math.atan2(2.0 * a[p][q], a[q][q] - a[p][p]);
			double c = Math.cos(theta);
			double s = Math.sin(theta);
			for (int k = 0; k < n; k++) {
				double akp = a[k][p];
				double akq = a[k][q];
				a[k][p] = c * akp - s * akq;
				a[k][q] = s * akp + c * akq;
			}
			for (int k = 0; k < n; k++) {
				double apk = a[p][k];
				double aqk = a[q][k];
				a[p][k] = c * apk - s * aqk;
				a[q][k] = s * apk + c * aqk;
			}
			for (int k = 0; k < n; k++) {
				double vkp = eigenVector[k][p];
				double vkq = eigenVector[k][q];
				eigenVector[k][p] = c * vkp - s * vkq;
				eigenVector[k][q] = s * vkp + c * vkq;
			}
		}
		for (int i = 0; i < n; i++) {
			// Without convergence after 100 passes, the diagonal of the partly reduced matrix is
			// still returned.
			eigenValue[i] = a[i][i];
		}
		if (!converged) {
			ErrorLog.println("Eigenvalue::eValVec not converged n=" + n);
		}
		return converged;
	}
}
