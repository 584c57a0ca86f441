package jp.co.welratro.application.agrmajmincode;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.util.Reportable;

//==============================================================================
//		<JA>
//		市区町村データ(配下に大字データを保持)を管理し、XMLデータとして出力するクラスです。
//		</JA>
//		<EN>
//		A class holding a city and its Major Section data, and writing them as XML data.
//		</EN>
//
//
//		Dependence on the other classes
//		<JA>
//		<class name="AgrMajMinCodeMaj"> </class>
//		<class name="AgrMajMinCodeProcess"> </class>
//		</JA>
//		<EN>
//		<class name="AgrMajMinCodeMaj"> </class>
//		<class name="AgrMajMinCodeProcess"> </class>
//		</EN>
//
//==============================================================================
public class AgrMajMinCodeCity implements Comparable
{
	//	メンバ変数
	/**
	* 市区町村コード
	*/
	private  String code;			//	市区町村コード
	/**
	* 市区町村名
	*/
	private  String name;			//	市区町村名
	/**
	* 大字データハッシュマップ
	*/
	private  HashMap  hashMap;			//	大字データハッシュマップ

	//==========================================================================
	//	コンストラクタ
	//--------------------------------------------------------------------------
	//	<JA>
	//	@method AgrMajMinCodeCity コンストラクタ
	//	@param c 市区町村コード
	//	@param n 市区町村名
	//	</JA>
	//	<EN>
	//	@method AgrMajMinCodeCity constructor
	//	@param c City code
	//	@param n City name
	//	</EN>
	//--------------------------------------------------------------------------
	AgrMajMinCodeCity(String c, String n)
	{
		// Keyed by major section code, each key holding one AgrMajMinCodeMaj, so a major code is
		// unique within this city only.
		hashMap = new HashMap();

		code = c;
		name = n;
	}


	//==========================================================================
	//	大字データ 追加
	//--------------------------------------------------------------------------
	//	<JA>
	//	@method addMaj 大字データ 追加メソッド
	//	@param c 大字データ(大字) コード
	//	@param n 大字データ(大字) 名前
	//	</JA>
	//	<EN>
	//	@method addMaj Major Section data adding method.
	//	@param c Major Section data code
	//	@param n Major Section data name
	//	</EN>
	//--------------------------------------------------------------------------
	AgrMajMinCodeMaj addMaj(String c, String n)
	{
		// Replaces any major already stored under the same code, along with its minor sections;
		// readCsv calls getMaj first, so it only reaches here with new codes.
		AgrMajMinCodeMaj m = new AgrMajMinCodeMaj( c, n);
		//	大字データ ハッシュマップ に 追加 する
		hashMap.put(c, m);
		return m;
	}

AgrMajMinCodeMaj getMaj(String majCode)
{
	// Returns null when the code is not registered in this city.
	return (AgrMajMinCodeMaj)hashMap.get(majCode);
}

boolean hasMajCode(String majCode){
	return hashMap.containsKey(majCode);
}

	//==========================================================================
	//	レポート出力
	//--------------------------------------------------------------------------
	//	<JA>
	//	@method report デバッグ用
	//	@param reportable 出力先
	//	</JA>
	//	<EN>
	//	@method report Method for the debugging
	//	@param reportable Destination of debugging information
	//	</EN>
	//--------------------------------------------------------------------------
	void report(Reportable reportable)
	{
		//	市区町村コードと名前を出力
		reportable.report(Reportable.REPORT, "\t" + code + " " + name + " (大字数=" + hashMap.size() + ")");

		//	大字データが存在するか
		if (!hashMap.isEmpty()){
			//	大字データ内容をソートして配列に取得
			Object[] o = hashMap.values().toArray();
			// Sorting goes through AgrMajMinCodeMaj.compareTo, so majors are listed in major code
			// order.
			Arrays.sort(o);
			//	大字数分, レポート出力
			for (int i = 0; i < o.length; i++)
			{	((AgrMajMinCodeMaj)o[i]).report(reportable);	}
		}
	}

	//	大字XML作成用 (testMode が false の場合は大字を一つおきに出力する)
	void printMaj(String[] cityStartTemplate, String[] cityEndTemplate, int cityIntend, String[] majStartTemplate, String[] majEndTemplate, int majIntend, boolean testMode, PrintWriter writer)
	{
		// 市区町村タグ出力
		AgrMajMinCodeProcess.writeTemplate(cityStartTemplate, writer);

		// The codelabel line is indented by cityIntend spaces; a count of zero or less writes
		// none.
		for(int i = 0; i < cityIntend; i++ ){
			writer.print(' ');
		}
		// A city without majors gets only its city templates around this line; the major start and
		// end templates are skipped.
		writer.println("<codelabel label=\"" + name + "\" code=\"" + code + "\"/>");


		// 大字タグ出力
		if (!hashMap.isEmpty()){
			// 大字タグ開始出力
			AgrMajMinCodeProcess.writeTemplate(majStartTemplate, writer);

			//	大字データ内容をソートして配列に取得
			Object[] majObjects = hashMap.values().toArray();
			// Positions below refer to this code order, so which majors are dropped in test mode
			// depends on sorting by code, not on CSV order.
			Arrays.sort(majObjects);

			//	大字数分
			for (int j = 0; j < majObjects.length; j++)
			{
				// When testMode is false only even positions are written: with five majors,
				// positions 0, 2 and 4 are written and 1 and 3 are dropped. Callers pass the
				// licence flag here.
				if ( testMode || j % 2 != 1 ){
					// 大字出力
					((AgrMajMinCodeMaj)majObjects[j]).printMaj(majIntend, writer);
				}
			}

			// 大字タグ終了出力
			AgrMajMinCodeProcess.writeTemplate(majEndTemplate, writer);
		}

		// 市区町村タグ出力
		AgrMajMinCodeProcess.writeTemplate(cityEndTemplate, writer);

	}

	//	小字XML作成用
	void printMin(String[] cityStartTemplate, String[] cityEndTemplate, int cityIntend, String[] majStartTemplate, String[] majEndTemplate, int majIntend,
		String[] minStartTemplate, String[] minEndTemplate, int minIntend, boolean testMode, PrintWriter writer)
	{
		// 市区町村タグ出力
		AgrMajMinCodeProcess.writeTemplate(cityStartTemplate, writer);

		for(int i = 0; i < cityIntend; i++ ){
			writer.print(' ');
		}
		writer.println("<codelabel label=\"" + name + "\" code=\"" + code + "\"/>");


		// 大字タグ出力
		if (!hashMap.isEmpty()){
			//	大字データ内容をソートして配列に取得
			Object[] majObjects = hashMap.values().toArray();
			// Unlike printMaj, every major is written here and each gets its own major start and
			// end templates; test-mode thinning happens among the minors inside
			// AgrMajMinCodeMaj.printMin.
			Arrays.sort(majObjects);

			//	大字数分
			for (int j = 0; j < majObjects.length; j++)
			{
				// 大字開始出力
				AgrMajMinCodeProcess.writeTemplate(majStartTemplate, writer);

				// 小字タグ出力
				((AgrMajMinCodeMaj)majObjects[j]).printMin(majIntend, minStartTemplate, minEndTemplate, minIntend, testMode, writer);

				// 大字終了出力
				AgrMajMinCodeProcess.writeTemplate(majEndTemplate, writer);
			}
		}

		// 市区町村タグ出力
		AgrMajMinCodeProcess.writeTemplate(cityEndTemplate, writer);
	}


	//==========================================================================
	//	オブジェクト比較用メソッド
	//--------------------------------------------------------------------------
	//	<JA>
	//	@method compareTo
	//	市区町村コードで比較
	//	
	//	@param o Comparing Object
	//	@return 比較結果 (一致した場合0)
	//	</JA>
	//	<EN>
	//	@method compareTo Method to compare objects
	//	 Judgment compares with the municipal codes. Returns 0 if they match.
	//	@param o Comparing Object
	//	@return Result of the comparison (0 if they match)
	//	</EN>
	//--------------------------------------------------------------------------
	public int compareTo(Object o)
	{	return code.compareTo(((AgrMajMinCodeCity)o).code);	}
}
