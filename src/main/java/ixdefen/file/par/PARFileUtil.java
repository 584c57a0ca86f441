/*
 * Reads mesh-code and Δh pairs from a PAR text file, builds a latitude-longitude correction grid
 * from them, and applies it to heights. readParFile_h attaches each Δh to its BLMeshCode as a
 * Double temporary object. createRectGridBl_z relies on that to place each Δh at its mesh's
 * minimum-B, minimum-L corner. transoform_z converts plane coordinates to degrees when a zone is
 * given, looks up Δh in the grid and adds it to or subtracts it from Z.
 */
package ixdefen.file.par;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.BLMeshCodeUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridBL;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 座標変換パラメータファイルのユーティリティ。
 */
public class PARFileUtil 
{
	/**
	 * PARファイルを読み込む。
	 * @param	file	パラメータファイル
	 * @param	reportable	メッセージの出力先
	 * @return	Δhをオブジェクトに格納したメッセージコード配列、読み込めないときはnull
	 */
	static public BLMeshCode[] readParFile_h(File file, Reportable reportable)
	{
		String[] lines = TXTFileUtil.readTxtToStrings(file, reportable);
		if (lines == null) {
			return null;
		}
	
		BLMeshCode blMeshCode = null;
		ArrayList meshList = new ArrayList(lines.length);
	
		boolean readCode = false;
	
		for (int ii = 0; ii < lines.length; ii++) {
			// Lines before the header are skipped; once a line holds both "MeshCode" and "dH(m)",
			// every later line is parsed as data and the header test is no longer made.
			if (readCode) {
				// 一行をスペースによってテキストに分解
				String[] string1 = StringUtil.parseSpaceToStrinng(lines[ii]);
				if (string1 == null) {
					Chk.wrt("PARFileUtil::readParFile_h string1 is null for ii = " + ii);
					continue;
				}
				// Short or unparsable lines are only logged and skipped, but a bad mesh code or a
				// non-numeric Δh below ends the whole read with null.
				if (string1.length < 2) {
					Chk.wrt("PARFileUtil::readParFile_h string1 length = " + string1.length);
					continue;
				}
		
				// メッシュコードを作成
				blMeshCode = BLMeshCodeUtil.createMesh(string1[0]);
				if (blMeshCode == null) {
					ErrorLog.println("PARFileUtil::readParFile_h blMeshCode is null string1 = " + string1);
					return null;
				}
				
				// Δhを作成
				if (!StringUtil.isNumber(string1[1])) {
					ErrorLog.println("PARFileUtil::readParFile_h dH(m) not number string1 = " + string1);
						return null;
				}
				// For example, a line "<code> 0.123" yields the mesh for <code> carrying Double
				// 0.123.
				double dHm = StringUtil.parseDouble(string1[1]);
				// オブジェクトを更新
				blMeshCode.setObjectTemporary(new Double(dHm));
				// IDとΔhを追加
				meshList.add(blMeshCode);
			} else {
				// A line mentioning MeshCode without dH(m) before the data is taken as a wrong
				// header and ends the read.
				if (lines[ii].indexOf("MeshCode") >= 0) {
					if (lines[ii].indexOf("dH(m)") >= 0) {
						readCode = true;
					} else {
						reportable.report(Reportable.WARNING
										, file.getAbsolutePath() + " "
										+ (ii + 1) + "行「" + lines[ii] + "」が「MeshCode dH(m)」ではありません"
										);					
						return null;
					}
				}
			}
		}
	
		if (meshList.isEmpty()) {
			ErrorLog.println("PARFileUtil::readParFile_h arrayList is empty");
			return null;
		} else {
			// IDとΔhの組を取り出す
	
			BLMeshCode[] blMeshCode1 = BLMeshCodeUtil.systemArraycopy(meshList);
			Chk.wrt("PARFileUtil::readParFile_h blMeshCode.length = " + Fmt.insertComma(blMeshCode1.length));
			
			return blMeshCode1;
		}
	}

/**
 * メッシュコード配列から、補正面を作成する。
 * @param blMeshCode メッシュコード配列 オブジェクトにΔhが格納してあるときにのみ有効
 * @return メッシュコード配列から作成した補正面
 */
	static public RectGridBL createRectGridBl_z(BLMeshCode[] blMeshCode)
	{
		if (blMeshCode == null) {
			ErrorLog.println("PARFileUtil::createRectGridBl_z blMeshCode is null");
			return null;
		}
		Rect2d rect2d = BLMeshCodeUtil.getRect2d(blMeshCode);
		// Grid spacing comes from the first mesh alone, so all meshes are assumed to share its B
		// and L span, and the array must not be empty.
		double tpDy = blMeshCode[0].getMaxB() - blMeshCode[0].getMinB();
		double tpDx = blMeshCode[0].getMaxL() - blMeshCode[0].getMinL();
		RectGridBL patch = new RectGridBL(rect2d.minY, rect2d.minX, rect2d.maxY, rect2d.maxX, tpDy, tpDx);
		
		for (int ii = 0; ii < blMeshCode.length; ii++) {
			// Each cast requires the mesh's temporary object to be a Double, as readParFile_h sets
			// it.
			patch.addPoint(blMeshCode[ii].getMinB()
						, blMeshCode[ii].getMinL()
						, Double.valueOf(((Double)blMeshCode[ii].getObjectTemporary()).doubleValue())
						, null );
		}
		return patch;
	}

/**
 * PARファイルの補正面で点を補正する。
 * @param x1 変換前のx座標
 * @param y1 変換前のy座標
 * @param z1 変換前のz座標
 * @param zone 平面直角座標系の系(0のときは座標をそのまま経度・緯度として扱う)
 * @param parfacePatch PARファイルから作成した補正面
 * @param isBl2XY 補正量を加算する(true)、減算する(false)
 */
	static public Point3d transoform_z(double x1
								, double y1
								, double z1
		    					, int zone
								, RectGridBL parfacePatch
								, boolean isBl2XY
								)
	{
		double blX1, blY1;
		// With zone 0 the inputs are taken as longitude and latitude in degrees; otherwise calcBL
		// leaves radians in static BL2XY fields, which are read at once.
		if (zone == 0) {
			blX1 = x1; blY1 = y1;
		} else {
			if (!BL2XY.calcBL(x1, y1, zone)) {
				ErrorLog.println("PARFileUtil::transoform_z cannot get b l");
				return null;
			}
			blX1 = Math.toDegrees(BL2XY.radianL);
			blY1 = Math.toDegrees(BL2XY.radianB);
		}
	
		// 補正量 difference を算出
		Point3d point3d = new Point3d(blX1, blY1, -999);
		if (!parfacePatch.getAltitude(point3d, null)) {
			ErrorLog.println("PARFileUtil::transoform_z cannot get difference");
			return null;
		}
	
		// 変換後の標高値を算出
		Point3d point3d2;
		// The result keeps the original x1 and y1, not the degree values; for example, z1 = 10.0
		// with Δh 0.35 gives 10.35 when true and 9.65 when false.
		if (isBl2XY) {
			point3d2 = new Point3d(x1, y1, z1 + point3d.z);
		} else {
			point3d2 = new Point3d(x1, y1, z1 - point3d.z);
		}
		return point3d2;
	}

}
