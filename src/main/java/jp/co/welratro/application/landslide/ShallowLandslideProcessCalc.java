/*
 * Classifies one cell of a height grid for shallow-landslide analysis. It reads the cell's eight
 * neighbours, finds the steepest downhill direction, turns that drop into a slope angle, measures
 * convexity across the slope, and buckets that convexity into one of five classes using four
 * thresholds. Any height of -999.0 or lower at the cell or a neighbour gives null.
 */
package jp.co.welratro.application.landslide;

import ixdefen.util.ErrorLog;

public class ShallowLandslideProcessCalc {
	/**
	 * The first index picks the row array and the second the element. METER_PER_CELL is the grid
	 * spacing. OT1 to OT4 are checked in that order against the convexity. Indices at or below
	 * zero, or past the array length, give null.
	 */
	static ShallowLandslideProcessRect calsValues(
			double METER_PER_CELL,
			double OT1, double OT2, double OT3, double OT4,
			double[][] dTIN2dTIN_values,
			int indexX, int indexY
			){
		if((indexX <= 0) || (dTIN2dTIN_values.length <= indexX)){
			ErrorLog.println("ShallowLandsilideCalc::calsValues error indexX=" + indexX);
			return null;
		}
		if((indexY <= 0) || (dTIN2dTIN_values[indexX].length <= indexY)){
			ErrorLog.println("ShallowLandsilideCalc::calsValues error inindexYdex=" + indexY);
			return null;
		}
		if(dTIN2dTIN_values[indexX][indexY] <= -999.0) // 存在しない格子は、「傾斜区分」が発生しない。
			return null;
		// 存在セルの８近傍内に存在しない「傾斜区分」は発生しない。
		// 下記変数 OffsetArrayXindexX/indexY は、斜面指向方向と一緒に管理する。
		int OffsetArrayXindexX[] = new int[8]; // 斜面指向方向の順は、右・右上・上・左上・左・左下・下・右下　と同一とする。
		int OffsetArrayYindexY[] = new int[8];
		// Direction 0 is +1 on the second index, 2 is +1 on the first, 4 is -1 on the second, and
		// 6 is -1 on the first. Odd indices are the diagonals between them, and i and i+4 always
		// point opposite ways.
		OffsetArrayXindexX[1] = 1; OffsetArrayXindexX[2] = 1; OffsetArrayXindexX[3] = 1;		// 上
		OffsetArrayXindexX[5] = -1; OffsetArrayXindexX[6] = -1; OffsetArrayXindexX[7] = -1; 	// 下
		OffsetArrayYindexY[0] = 1; OffsetArrayYindexY[1] = 1;									// 右上・右は、右１へ
		OffsetArrayYindexY[3] = -1; OffsetArrayYindexY[4] = -1; OffsetArrayYindexY[5] = -1;	// 左下、左、左上、左1へ
		OffsetArrayYindexY[7] = 1; 																// 右下は、右1へ
		// 斜面指向方向の順（右から右上上左上左左下下右下）に、隣接セルの高さを求める。
		double[] Near8Hs = new double[8];
		for( int iCell = 0; iCell < 8; iCell ++ ) {
			int indexX8Cell = indexX + OffsetArrayXindexX[iCell];
			int indexY8Cell = indexY + OffsetArrayYindexY[iCell];
			Near8Hs[iCell] = dTIN2dTIN_values[indexX8Cell][indexY8Cell];
			if(Near8Hs[iCell] <= -999.0) // 傾斜区分の存在しない格子では、斜面指向は実行しない。
				return null;
		}
		final double square_sqrt_2 = Math.sqrt(2.0); // 斜め方向の距離は、格子幅の√２倍。
		// 中心をはさんで向かい合う近傍同士の高低差を取る。
		// 斜め方向では距離が√2倍となるので、√2で割る。
		double[] Near8DiffCellHs = new double[8];
		// A positive value means heights fall toward direction i. Entries i and i+4 are negatives
		// of each other, so the maximum is never below zero.
		Near8DiffCellHs[0] = Near8Hs[4] - Near8Hs[0];
		Near8DiffCellHs[1] = (Near8Hs[5] - Near8Hs[1])/square_sqrt_2;
		Near8DiffCellHs[2] = (Near8Hs[6] - Near8Hs[2]);
		Near8DiffCellHs[3] = (Near8Hs[7] - Near8Hs[3])/square_sqrt_2;
		Near8DiffCellHs[4] = Near8Hs[0] - Near8Hs[4];
		Near8DiffCellHs[5] = (Near8Hs[1] - Near8Hs[5])/square_sqrt_2;
		Near8DiffCellHs[6] = (Near8Hs[2] - Near8Hs[6]);
		Near8DiffCellHs[7] = (Near8Hs[3] - Near8Hs[7])/square_sqrt_2;
		// 傾斜計算、8近傍に向かって、最も急なものを求める。最も急になるセルの添え字を維持。
		double direction_max_tan = Near8DiffCellHs[0];
		int direction_max_index = 0;
		// The comparison is strict, so ties keep the lowest index. Flat ground gives direction 0
		// with zero slope.
		for( int iCell = 1; iCell < 8; iCell ++ ) {
			if(Near8DiffCellHs[iCell] > direction_max_tan){
				direction_max_tan = Near8DiffCellHs[iCell];
				direction_max_index = iCell;
			}
		}
		// 最も急な方向の高低差を、中心をはさんだ距離（格子幅ｘ２）で割って傾斜角を求める。
		double slope_steep_rad = Math.atan2( // Math.atan2(y,x) => Math.atan(y/x)
				Near8DiffCellHs[direction_max_index],
				(2*METER_PER_CELL));
		// 最急方向に直交する２近傍と中心から、凸凹（曲率）を求める。
		double OT;
		double center_h = dTIN2dTIN_values[indexX][indexY];
		// Each case uses the two neighbours at i+2 and i+6, which sit at right angles to the
		// steepest direction.
		switch( direction_max_index ){
		case 0: // 右 → 上下と中心で
			OT = Near8Hs[6]+Near8Hs[2] - 2*center_h;
			break;
		case 1: // 右上 → 右下・左上と中心で
			OT = Near8Hs[7]+Near8Hs[3] - 2*center_h;
			break;
		case 2: // 上 → 右左と中心で
			OT = Near8Hs[0]+Near8Hs[4] - 2*center_h;
			break;
		case 3: // 左上 → 右上・左下と中心で
			OT = Near8Hs[1]+Near8Hs[5] - 2*center_h;
			break;
		case 4: // 左 → 上下と中心で
			OT = Near8Hs[2]+Near8Hs[6] - 2*center_h;
			break;
		case 5: // 左下 → 左上・右下と中心で
			OT = Near8Hs[3]+Near8Hs[7] - 2*center_h;
			break;
		case 6: // 下 → 左右と中心で
			OT = Near8Hs[4]+Near8Hs[0] - 2*center_h;
			break;
		case 7: // 右下 → 左下・右上と中心で
			OT = Near8Hs[5]+Near8Hs[1] - 2*center_h;
			break;
		default:
			ErrorLog.println("ShallowLandsilideCalc::calsValues for OT HOI=" + direction_max_index);
			return null;
		}
		// After negation the value is 2*centre minus the two side heights. Example: a centre of 10
		// with sides of 9 and 9 gives 2, which is positive for a raised, convex cell.
		OT = OT * -1.0;
		int TKS;
		// The first threshold strictly exceeded gives the class. A value equal to OT1 falls
		// through to the next test.
		if(OT > OT1){
			TKS = 1;
		}else if(OT > OT2){
			TKS = 2;
		}else if(OT > OT3){
			TKS = 3;
		}else if(OT > OT4){
			TKS = 4;
		}else{
			TKS = 5;
		}
		// The slope is rounded half up because it is never negative. Example: 45°, class 3 and
		// direction 2 give 4500+30+2, which is 4532.
		int SM = (int)(Math.toDegrees(slope_steep_rad) + 0.5)*100 + 10*TKS + direction_max_index;
		ShallowLandslideProcessRect rcRtn = new ShallowLandslideProcessRect(
				Math.toDegrees(slope_steep_rad),
				direction_max_index,
				OT,
				TKS,
				SM);
		return rcRtn;
	}
}
