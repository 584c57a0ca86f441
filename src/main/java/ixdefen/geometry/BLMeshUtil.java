/*
 * Builds meshes straight from numeric code parts. creattBlMesh4 joins three parts into a code,
 * parses it with BLMesh.createMesh and cuts that cell into quarters. getMeshCodeArray picks the
 * BLMesh range method for levels 1 to 3.
 */
package ixdefen.geometry;

import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

/*
 * BLMeshの文字列から直接BLMeshを作成するクラス。
 *
 */
public class BLMeshUtil {

	public final static BLMesh creattBlMesh4(int code1, int code2, int code3, int code4){

		// code1 is formatted to 4 digits and code2 and code3 to 2 each, so 5339, 45, 12 give
		// "53394512".
		String meshCode = "";
		meshCode += Fmt.fmtZero(code1,4);
		meshCode += Fmt.fmtZero(code2,2);
		meshCode += Fmt.fmtZero(code3,2);

		BLMesh bm3 = BLMesh.createMesh(meshCode);
		if(bm3 == null){
			ErrorLog.println("BLMeshUtil::creattBlMesh4 null blMesh" +
					" code1=" + code1 + " code2=" + code2 + " code3=" + code3);
			return null;
		}

		double minL =bm3.getMinL();
		double minB =bm3.getMinB();
		double maxL =bm3.getMaxL();
		double maxB =bm3.getMaxB();
		double centerL = (minL + maxL)/2;
		double centerB = (minB + maxB)/2;
		
		// code4 picks the quarter: 1 is min-L/min-B, 2 is max-L/min-B, 3 is min-L/max-B and 4 is
		// max-L/max-B; any other value logs and returns null.
		switch(code4){
		case 1: return new BLMesh(minL, minB, centerL, centerB);
		case 2: return new BLMesh(centerL, minB, maxL, centerB);
		case 3: return new BLMesh(minL, centerB, centerL, maxB);
		case 4: return new BLMesh(centerL, centerB, maxL, maxB);
		}
		ErrorLog.println("BLMeshUtil::creattBlMesh4 error code4=" + code4);
		return null;

	}

	public static String [] getMeshCodeArray(int getMeshLevel, 
			double minB, double minL, double maxB, double maxL,
			boolean hasHiphen) {
		
		// Level 1 ignores hasHiphen, and any level outside 1–3 logs and gives null.
		switch(getMeshLevel){
		case 1: // １次メッシュ
			return BLMesh.getFirstMeshCode(minB , minL, maxB, maxL);
		case 2: // ２次メッシュ
			return BLMesh.getSecondMeshCode(minB , minL, maxB, maxL, hasHiphen);
		case 3: // ３次メッシュ
			return BLMesh.getThirdMeshCode(minB , minL, maxB, maxL, hasHiphen);
		}
		ErrorLog.println("BLMeshUtil::)getMeshCodeArray meshLevel=" + getMeshLevel);
		return null;
	}
}
