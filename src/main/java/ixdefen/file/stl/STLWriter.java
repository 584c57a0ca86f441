/*
 * Writes TriPoint triangles as an ASCII STL file. saveStlFileAsccii0 opens the file and writes the
 * solid line, then calls saveStlFileAsccii1 per triangle, which writes the facet and normal and
 * calls saveStlFileAsccii2 for each of the three vertices, and finally writes the endsolid line.
 * The per-facet line order (facet, outer loop, three vertex lines, endloop, endfacet) is the one
 * STLReader's ASCII path reads back with its fixed line skips.
 */
package ixdefen.file.stl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.geometry.TriPoint;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * ライト STLファイルを書き込むクラスです.
 * 
 */
public class STLWriter
{
	/** 法線ベクトル ベクトルの小数部分 */
	private final static int DECIMAL_PLACE_NORMAL = 7;
	
	/** テンポラリ・ベクトル3d */
	private static Vector3d vector3dTmp	= new Vector3d ();

	/**
	 * STLファイルを保存します.
	 * @param triArray 三角形の集まり
	 * @param title タイトル
	 * @param decimalPlace 頂点の座標値の小数部の桁数
	 * @param file ファイル
	 * @param reportable レポートの出力インタフェース
	 * @return 処理可否
	 */
	public static final boolean saveStlFileAsccii0 (TriPoint [] triArray, String title, int decimalPlace, File file, Reportable reportable)
	{
		// A null or empty array is rejected before the file is opened, so no empty file is
		// created.
		if ((triArray == null) || (triArray.length == 0)) {
			ErrorLog.println ("STLWriter::saveStlFileAsccii0 null triPoint");
			return (false);
		}
		
		try {
			FileOutputStream fos = new FileOutputStream (file);
			BufferedOutputStream bos = new BufferedOutputStream (fos);
			PrintStream out = new PrintStream (bos);

			// ヘッダ行
			out.print ("solid");
			// A non-empty title follows "solid" after one space and is repeated on the endsolid
			// line.
			if (title != null && title.length () > 0) {
				out.print (" ");
				out.print (title);
			}
			out.println ();
	
			// 三角形
			int length = triArray.length;
			for (int i = 0; i < length; i++) {
				saveStlFileAsccii1 (triArray [i], decimalPlace, out);
			}
	
			// フッタ行
			out.print ("endsolid");
			if (title != null && title.length () > 0) {
				out.print (" ");
				out.print (title);
			}
			out.println ();
			
			out.close ();
			// PrintStream does not throw on write errors, so checkError after close is what turns
			// a failed write into the IOException reported below.
			if (out.checkError ()) {
				throw new IOException ();
			}
		}
		catch (FileNotFoundException e) {
			reportable.report (Reportable.WARNING, file.getAbsolutePath () + "を保存のため開くことができません");
			return (false);
		}
		catch (IOException e) {
			reportable.report (Reportable.WARNING, file.getAbsolutePath () + "保存でエラーが発生しました");
			return (false);
		}
		
		// Reached only after a successful write; the count is the number of triangles passed in.
		reportable.reportSave (file, "三角ポリゴン数=" + Fmt.insertComma (triArray.length));
		
		return (true);
	}

	/**
	 * 三角形を１つ書き込みます.
	 * @param triPoint 三角形
	 * @param decimalPlace 頂点の座標値の小数部の桁数
	 * @param out プリント・ストリーム
	 */
	private static final void saveStlFileAsccii1 (TriPoint triPoint, int decimalPlace, PrintStream out)
	{
		// The normal goes into the static vector3dTmp, which every call shares and overwrites; it
		// is printed at a fixed seven decimal places regardless of decimalPlace.
		triPoint.getNormalVector (vector3dTmp);

		// Facet
		out.print ("facet normal");
		// 法線
		out.print (" ");
		out.print (Fmt.fmt (vector3dTmp.x, DECIMAL_PLACE_NORMAL));
		out.print (" ");
		out.print (Fmt.fmt (vector3dTmp.y, DECIMAL_PLACE_NORMAL));
		out.print (" ");
		out.print (Fmt.fmt (vector3dTmp.z, DECIMAL_PLACE_NORMAL));
		out.println ();
		
		out.println ("outer loop");
	
		saveStlFileAsccii2 (triPoint.apex0, decimalPlace, out);
		saveStlFileAsccii2 (triPoint.apex1, decimalPlace, out);
		saveStlFileAsccii2 (triPoint.apex2, decimalPlace, out);

		out.println ("endloop");
		out.println ("endfacet");
	}
	
	/**
	 * 頂点を１つ書き込みます.
	 * @param p0 点
	 * @param decimalPlace 頂点の座標値の小数部の桁数
	 * @param out プリント・ストリーム
	 */
	private static final void saveStlFileAsccii2 (Point3d p0, int decimalPlace, PrintStream out)
	{
		// 頂点
		out.print ("vertex");
		out.print (" ");
		// Each coordinate uses decimalPlace fractional digits and is separated by single spaces,
		// matching the token positions 1 to 3 the reader parses.
		out.print (Fmt.fmt (p0.x, decimalPlace));
		out.print (" ");
		out.print (Fmt.fmt (p0.y, decimalPlace));
		out.print (" ");
		out.print (Fmt.fmt (p0.z, decimalPlace));
		out.println ();
	}
}
