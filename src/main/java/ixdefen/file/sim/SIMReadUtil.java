/*
 * Reads a SIM file into SIMData and then places vertical and cross sections in world coordinates.
 * readSimFile drives SIMReader. processTo3D runs the vertical and cross conversions when the data
 * holds both points and that kind of section. Each conversion matches named points to section
 * vertices and replaces the section polyline through updatePolyline3dToWorld.
 */
package ixdefen.file.sim;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * SIM 座標読み取りルーチン
 * 
 *
 */
public class SIMReadUtil {

	/**
	 * ファイルを読み取って、SIM データを返す
	 * @param file ファイル
	 * @param callWindow 親ウィンドウ
	 * @param reportable メッセージ出力先
	 */
	public static SIMData readSimFile(File file, Component callWindow, Reportable reportable) {

		SIMData simData = new SIMData(file.getName(), file.getAbsolutePath());
		SIMReader simReader = new SIMReader();
		try {
			boolean result = simReader.read(file.getAbsolutePath(), simData, reportable, callWindow);
			if (!result) {
				//読込失敗
				return null;
			}
		} catch (FileNotFoundException e) {
			// A missing file is logged, and the SIMData built so far is returned rather than null.
			e.printStackTrace();
			return simData;
		}

		return simData;
	}

	/**
	 * 座標データを 3D 座標系に変換する
	 * 点属性と、縦断成果・横断成果データが変換対象
	 */
	static boolean processTo3D(SIMData simData) {
		Chk.wrt("SIMReadUtil::processTo3D start");

		// True when at least one conversion replaced section geometry, so the caller can tell the
		// data changed.
		boolean dirty = false;
		
		// 縦断成果
		if (simData.hasSimPoint() && simData.hasVertical()) {
			Chk.wrt("SIMReadUtil::processTo3D vertical");
			if (processTo3DVertical(simData)) {
				dirty = true;
			}
		}

		// 横断成果
		if (simData.hasSimPoint() && simData.hasCross()) {
			Chk.wrt("SIMReadUtil::processTo3D cross");
			if (processTo3DCross(simData)) {
				dirty = true;
			}
		}
		
		return dirty;
	}
	
	/**
	 * 縦断データを3次元の正しい座標系に補正する。
	 * 点名称が 1 から始まる番号の座標点を、縦断の各点の平面位置とする。
	 */
	private static boolean processTo3DVertical(SIMData simData) {

		// 座標点セット
		SIMPoint[] simPoint0 = simData.getPointArray();// 都度取得
		if (simPoint0 == null) {
			Chk.wrt("SIMReadUtil::processTo3DVertical null simPoint0");
			return false;
		}

		// 縦断成果セット
		SIMVertical[] simVertical = simData.getSimVertical();// 都度取得
		if (simVertical == null) {
			Chk.wrt("SIMReadUtil::processTo3DVertical null simVertical");
			return false;
		}
		// Only a single vertical section is placed; zero or several sections leave the data
		// unchanged.
		if (simVertical.length != 1) {// 1つのみ対応
			Chk.wrt("SIMReadUtil::processTo3DVertical simVertical.length = " + simVertical.length);
			return false;
		}

		Polyline3d master = simVertical[0].getPolyline3d();
		int masterCount = master.size();
		// Slot i holds the point named i+1. A point named "3" lands at index 2, names 0 or above
		// the vertex count are ignored, and a later duplicate name overwrites an earlier one.
		SIMPoint[] sortedPoint = new SIMPoint[masterCount];

		// 点名称の番号順に並べる
		for (int ii = 0; ii < simPoint0.length; ii++) {
			String pointName = simPoint0[ii].getPointName();
			if (pointName == null || pointName.length() == 0) {// 点名称の無いもの
				continue;
			}
			if (!StringUtil.isIntegerNumber(pointName)) {// 点名称が整数でないもの
				continue;
			}
			int value = StringUtil.parseInt(pointName);
			int index = value - 1;
			if (index < 0 || masterCount <= index) {// 範囲外の番号
				continue;
			}
			sortedPoint[index] = simPoint0[ii];
		}

		boolean match = true;
		// Every vertex needs its point, since the loop below reads X and Y from each slot.
		for (int ii = 0; ii < sortedPoint.length; ii++) {// 見つからない点があったら配置できない
			if (sortedPoint[ii] == null) {
				Chk.wrt("SIMReadUtil::processTo3DVertical null simPoint1 for ii = " + ii);
				match = false;
			}
		}
		if (!match) {
			Chk.wrt("SIMReadUtil::processTo3DVertical not match");
			return false;
		}

		// 座標点の平面位置と縦断の高さで点集合をつくる
		double[] zPoints = master.getZ();
		// Each new vertex takes its plan position from the matched point and its height from the
		// same vertex of the vertical profile.
		Polyline3d poly = new Polyline3d(masterCount);
		for (int ii = 0; ii < masterCount; ii++) {
			double coordX = sortedPoint[ii].getCoordX();
			double coordY = sortedPoint[ii].getCoordY();
			double coordZ = zPoints[ii];
			poly.add(coordX, coordY, coordZ);
		}
		simVertical[0].updatePolyline3dToWorld(poly);

		return true;
	}

	/**
	 * 横断データを3次元の正しい座標系に補正する。
	 * 連続する座標点「番号」「番号_L」「番号_R」を横断の中心、左、右とする。
	 */
	private static boolean processTo3DCross(SIMData simData) {

		// 座標点セット
		SIMPoint[] simPoint0 = simData.getPointArray();// 都度取得
		if (simPoint0 == null) {
			Chk.wrt("SIMReadUtil::processTo3DCross null simPoint0");
			return false;
		}
		Chk.wrt("SIMReadUtil::processTo3DCross simPoint0.length=" + simPoint0.length);

		// 横断成果セット
		SIMCross[] simCross = simData.getSimCrossArray();// 都度取得
		if (simCross == null || simCross.length == 0) {
			Chk.wrt("SIMReadUtil::processTo3DCross null simCross");
			return false;
		}
		Chk.wrt("SIMReadUtil::processTo3DCross simCross.length = " + simCross.length);

		// クロス中心,クロス左,クロス右
		SIMPoint[] simPoint1 = new SIMPoint[simCross.length];
		SIMPoint[] simPoint2 = new SIMPoint[simCross.length];
		SIMPoint[] simPoint3 = new SIMPoint[simCross.length];
		// ii, jj and kk form a window of three consecutive points in file order. A cross is found
		// only when the names read N, N_L, N_R in adjacent entries, for example "5", "5_L", "5_R".
		int index = 0;
		int ii = 0;
		int jj = ii + 1;
		int kk = ii + 2;
		while (kk < simPoint0.length) {

			// クロス中心
			String shorCenter = simPoint0[ii].getPointName();
			if (shorCenter == null || shorCenter.length() == 0) {
				ii++;
				jj++;
				kk++;
				continue;
			}
			if (!StringUtil.isIntegerNumber(shorCenter)) {
				ii++;
				jj++;
				kk++;
				continue;
			}
			
			int value = StringUtil.parseInt(shorCenter);

			// クロス左
			String shorLeft = simPoint0[jj].getPointName();
			if (shorLeft == null || shorLeft.length() == 0) {
				ii++;
				jj++;
				kk++;
				continue;
			}
			// The expected names are built from the parsed number, so the left and right names
			// must match that integer's text form.
			String longLeft = value + "_L";
			if (shorLeft.compareTo(longLeft) != 0) {
				ii++;
				jj++;
				kk++;
				continue;
			}

			// クロス右
			String shorRight = simPoint0[kk].getPointName();
			if (shorRight == null || shorRight.length() == 0) {
				ii++;
				jj++;
				kk++;
				continue;
			}
			String longRight = value + "_R";
			if (shorRight.compareTo(longRight) != 0) {
				ii++;
				jj++;
				kk++;
				continue;
			}

			// 見つかった
			simPoint1[index] = simPoint0[ii];
			simPoint2[index] = simPoint0[jj];
			simPoint3[index] = simPoint0[kk];
			index++;
			// Triples are assigned to crosses in the order found, so the ll-th matching triple
			// places the ll-th cross. Searching stops once every cross has one.
			if (index >= simPoint1.length) {
				break;// 終わり
			}

			// 次を探す
			ii++;
			jj++;
			kk++;
			continue;
		}

		Chk.wrt("SIMReadUtil::processTo3DCross index = " + index);

		// Any cross left without a triple aborts the whole conversion before any cross is changed.
		if (index != simCross.length) {// 全て見つかったか
			Chk.wrt("SIMReadUtil::processTo3DCross simCross.length = " + simCross.length //
					+ " index = " + index//
			);
			return false;
		}

		// 横断を中心点の位置へ、左右の向きに回転して配置する
		for (int ll = 0; ll < simCross.length; ll++) {
			// Work is done on a clone, and the section is replaced only through
			// updatePolyline3dToWorld.
			Polyline3d poly = (Polyline3d) simCross[ll].getPolyline3d().clone();
			poly.setY(0.0);// 平面上の横断線にする
			double dH = simPoint3[ll].getCoordX() - simPoint2[ll].getCoordX();// クロス右‐クロス左
			double dV = simPoint3[ll].getCoordY() - simPoint2[ll].getCoordY();// クロス右‐クロス左

			// 回転させる，X軸,Y軸(Z軸はそのまま)
			double thita = Math.atan2(dV, dH);
			double sin = Math.sin(thita);
			double cos = Math.cos(thita);

			int size = poly.size();
			double[] xPoints2 = poly.getX();
			double[] yPoints2 = poly.getY();
			poly.getZ();

			for (int p = 0; p < size; p++) {
				double xx = xPoints2[p];
				double yy = yPoints2[p];
				double xx2 = xx * cos + yy * sin;
				// With yy at 0, an offset xx lands at (xx·cos, xx·sin) along the left-to-right
				// line. At 90 degrees, xx = 3 becomes (0, 3) before the shift to the center point.
				// Z is left as is.
				double yy2 = xx * sin - yy * cos;
				// 横断の中心点へ平行移動させる
				double coordX = simPoint1[ll].getCoordX();
				double coordY = simPoint1[ll].getCoordY();
				xx2 = xx2 + coordX;
				yy2 = yy2 + coordY;
				poly.setXY(p, xx2, yy2);
			}
			// 横断更新
			simCross[ll].updatePolyline3dToWorld(poly);
		}// for ll

		return true;
	}
}//SIMReadUtil
