/*
 * Holds one parsed PLY point cloud: the header lines, the vertex array and a bounding box computed
 * once from the vertices at construction. Intensity limits start at -1 and stay there until
 * setIntensity is called. reportIntensityDistribution does nothing while they are unset or while
 * the vertex array is null. Writing emits the header first and then each vertex in array order,
 * stopping at the first one that reports failure.
 */
package ixdefen.file.ply;

import java.io.File;
import java.io.PrintStream;

import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * ＜クラス＞<P>
 * 点群クラス。<BR>
 *
 *
 */
public class PLYData {

	private PLYHeader plyHeader = null;
	private PLYVertex[] plyVertex = null; // nullまたはサイズ0配列の場合もあり。
	private Rect3d rect3dVertex = null; // plyVertex != null以外はnullのまま

	private float intensityMin = -1;
	private float intensityMax = -1;

	// 以降、コンストラクタ.

	/**
	 * 
	 * @param plyHeader
	 * @param plyVertex nullまたはサイズ0配列の場合あり。
	 */
	PLYData(final PLYHeader plyHeader, final PLYVertex[] plyVertex) {
		this.plyHeader = plyHeader;
		this.plyVertex = plyVertex;

		// The box is built only for a non-null array; an empty array still gets a Rect3d expanded
		// over no vertices, while null leaves the field null.
		if (plyVertex != null) {
			this.rect3dVertex = new Rect3d();
			this.rect3dVertex.expand(plyVertex);
		}
	}

	// 以降、メソッド。

	/**
	 * 
	 * @return
	 */
	public PLYHeader getHeader() {
		return this.plyHeader;
	}

	/**
	 * 
	 * @return exceptionをthrowすることはない。
	 */
	public PLYVertex[] getVertexArray() {
		return this.plyVertex;
	}

	public int getVertexSize() {
		if (this.plyVertex != null) {
			return this.plyVertex.length;
		} else {
			return 0;
		}
	}

	public Rect3d getRect3dVertex() {
		if (this.rect3dVertex == null)
			return null;
		// Hands out a clone rather than the stored box.
		return (Rect3d) this.rect3dVertex.clone();
	}

	void setIntensity(float min, float max) {
		Chk.wrt("PLYData::setIntensity min = " + min);
		Chk.wrt("PLYData::setIntensity max = " + max);
		this.intensityMin = min;
		this.intensityMax = max;
	}

	public void reportIntensityDistribution(Reportable report) {
		Chk.wrt("PLYData::reportIntensity called");
		if (this.plyVertex == null)
			return;
		// Only the minimum is checked against the -1 marker, so the report runs once setIntensity
		// has stored any other minimum.
		if (this.intensityMin == -1)
			return;

		// intensityを整数値ごと(0～255)に集計する。
		int[] count = new int[256];
		int countOfOverrun = 0;
		for (int i = 0; i < this.plyVertex.length; ++i) {
			// The cast truncates toward zero: 12.7 goes to bin 12, 255.9 to bin 255 and -0.5 to
			// bin 0, while 256.0 or -1.5 are counted as overrun.
			int intensity = (int) this.plyVertex[i].getIntensityValue();

			if (intensity < 0 || intensity >= count.length) {
				++countOfOverrun; // 範囲外
			} else {
				++count[intensity];
			}
		}

		// 集計結果をレポートする。
		report.report(Reportable.REPORT, " intensityの構成...");
		for (int i = 0; i < count.length; ++i) {
			report.report(Reportable.REPORT, "  intensityの値 " + i + " 以上 " + (i+ 1) + " 未満 vertexの数 = " + Fmt.insertComma(count[i]));
		}
		// 範囲外について。
		report.report(Reportable.REPORT, " 上記の範囲外 = " + Fmt.insertComma(countOfOverrun));
	}

	/**
	 * 
	 * @param plyFile
	 * @param printLog
	 * @return false : エラー
	 */
	boolean writeToFile(final File plyFile, PrintStream printLog, Reportable report) {

		// ヘッダ

		if (!this.plyHeader.writeToFile(plyFile, printLog, report))
			return false;

		// VERTEX
		for (int i = 0; i < this.plyVertex.length; ++i) {
			if (!this.plyVertex[i].writeToFile(plyFile, printLog, report)) {
				return false;
			}
		}

		return true;
	}

}
