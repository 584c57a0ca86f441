package ixdefen.file.obj;

import java.io.File;

import ixdefen.geometry.TriPoint;
import ixdefen.util.Reportable;

/**
 * OBJファイルを読み込み、TriPointオブジェクトを作成するクラス
 */
public class OBJReaderUtil {
	/**
	 * OBJファイルオブジェクトからTriPointオブジェクトの配列に変換する
	 * @param file OBJファイル
	 * @param report エラー表示オブジェクト
	 * @param isReport ユーザに確認メッセージを表示するかどうか （エラーメッセージは常時表示する）
	 * @return TriPointオブジェクト　変換できなければnull
	 */
	public static TriPoint[] createTriPoint(File file, Reportable report, boolean isReport){
		// OBJファイルのHashMap,ArrayListへの読み込み
		OBJReader objReader = new OBJReader();
		// A read failure has already been reported inside readObjFile.
		if( objReader.readObjFile( file.getAbsolutePath(), report) == false){
			return null;
		}
		TriPoint[] dta = objReader.getTriPoint();
		// Null means no triangles were built.
		if( dta == null){
			return null;
		}
		// Only the confirmation is optional; errors are always reported.
		if( isReport){
			report.reportOpen( file, "三角ポリゴン数=" + dta.length);
		}
		return dta;
	}
}
