package jp.co.welratro.application.agrmajmincode;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.util.Reportable;

//==============================================================================
//		<JA>
//		大字データ(配下に小字データを保持)を管理し、XMLデータとして出力するクラスです。
//		</JA>
//		<EN>
//		A class holding a Major Section and its Minor Section data, and writing them as XML data.
//		</EN>
//
//
//		Dependence on the other classes
//		<JA>
//		<class name="AgrMajMinCodeMin"> </class>
//		<class name="AgrMajMinCodeProcess"> </class>
//		</JA>
//		<EN>
//		<class name="AgrMajMinCodeMin"> </class>
//		<class name="AgrMajMinCodeProcess"> </class>
//		</EN>
//
//==============================================================================
public class AgrMajMinCodeMaj implements Comparable
{
	//	メンバ変数
	private  String code;						//	大字データ(大字)コード
	private  String name;						//	大字データ(大字)コード 名前
	/**
	 * Minor sections keyed by minor code, so a code appears at most once per major.
	 */
	private  HashMap  hashMap;					//	 小字データ ハッシュマップ

	//==========================================================================
	//	コンストラクタ
	//--------------------------------------------------------------------------
	//	<JA>
	//	@method AgrMajMinCodeMaj コンストラクタ
	//	@param c 大字データ(大字)コード
	//	@param n 大字データ(大字)コード 名前
	//	</JA>
	//	<EN>
	//	@method AgrMajMinCodeMaj constructor
	//	@param c Major Section data code
	//	@param n Major Section data code name
	//	</EN>
	//--------------------------------------------------------------------------
	AgrMajMinCodeMaj(String c, String n)
	{
		hashMap = new HashMap();

		code = c;
		name = n;
	}


	//==========================================================================
	//	小字データ 追加
	//--------------------------------------------------------------------------
	//	<JA>
	//	@method addMin 小字データ 追加
	//	 大字データには 小字データ を複数管理できるようにする
	//	@param c 小字データ(小字) コード
	//	@param n 小字データ(小字) コード名前
	//	</JA>
	//	<EN>
	//	@method addMin Minor Section data adding method.
	//	@param c Minor Section data code
	//	@param n Minor Section data name
	//	</EN>
	//--------------------------------------------------------------------------
	 void addMin( String c, String n)
	{	hashMap.put(c, new AgrMajMinCodeMin( c, n));	}

	//==========================================================================
	//	大字コード 取得
	//--------------------------------------------------------------------------
	//	<JA>
	//	@method getCode 大字コード 取得
	//	@return 大字コード
	//	</JA>
	//	<EN>
	//	@method getCode Major Section code getting method.
	//	@return Major Section code
	//	</EN>
	//--------------------------------------------------------------------------
	final String getCode()
	{ 
return code;
	}

	boolean hasMinCode(String minCode)
{
	// readCsv checks this before addMin, so a repeated minor code keeps its first name and is
	// reported instead of being replaced by the put in addMin.
	return hashMap.containsKey(minCode);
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
		//	大字コードと名前を出力
		reportable.report(Reportable.REPORT, "\t\t"  + code + " " + name + " (小字数=" + hashMap.size() + ")");

		//	小字データ 存在するか
		if (!hashMap.isEmpty())
		{
			//	小字データ内容をソートして配列に取得
			Object[] o = hashMap.values().toArray();
			// Sorted by minor code through AgrMajMinCodeMin.compareTo.
			Arrays.sort(o);

			//	小字数分
			for (int i = 0; i < o.length; i++)
			{	((AgrMajMinCodeMin) o[i]).report(reportable);	}
		}
	}

	//	大字XML作成用
	void printMaj(int majIntend, PrintWriter writer)
	{

		// majIntend spaces go before the codelabel, matching the major line written by printMin.
		for(int i = 0; i < majIntend; i++ ){
			writer.print(' ');
		}
		writer.println("<codelabel label=\"" + name  + "\" code=\"" + code + "\"/>");
	}

	//	小字XML作成用 (testMode が false の場合は小字を一つおきに出力する)
	void printMin(int majIntend, String[] minStartTemplate, String[] minEndTemplate, int minIntend, boolean testMode, PrintWriter writer)
	{
		// The major's own codelabel is always written, even with no minors; the minor templates
		// follow only when minors exist.
		for(int i = 0; i < majIntend; i++ ){
			writer.print(' ');
		}
		writer.println("<codelabel label=\"" + name  + "\" code=\"" + code + "\"/>");
		// 小字タグ出力

		if (!hashMap.isEmpty())
		{
			// 小字開始出力
			AgrMajMinCodeProcess.writeTemplate(minStartTemplate, writer);

			//	小字データ内容をソートして配列に取得
			Object[] minObjects = hashMap.values().toArray();
			// Thinning below uses positions in this code order, not CSV order.
			Arrays.sort(minObjects);

			//	小字数分
			for (int k = 0; k < minObjects.length; k++)
			{

				// Without testMode only even positions are written: with four minors, positions 0
				// and 2 are kept and 1 and 3 dropped. The count restarts at 0 in each major.
				if ( testMode || k % 2 != 1 ){
					// 小字出力
					((AgrMajMinCodeMin)minObjects[k]).print(minIntend, writer);
			}
			}
	
			// 小字終了出力
			AgrMajMinCodeProcess.writeTemplate(minEndTemplate, writer);
		}

	}

	//==========================================================================
	//	オブジェクト比較用メソッド
	//--------------------------------------------------------------------------
	//	<JA>
	//	@method compareTo
	//	大字コードで比較
	//	
	//	@param o Comparing Object
	//	@return 比較結果 (一致した場合0)
	//	</JA>
	//	<EN>
	//	@method compareTo Method to compare objects
	//	 Judgment compares with the Major Section codes. Returns 0 if they match.
	//	@param o Comparing Object
	//	@return Result of the comparison (0 if they match)
	//	</EN>
	//--------------------------------------------------------------------------
	public int compareTo(Object o)
	{	return code.compareTo(((AgrMajMinCodeMaj) o).code);	}
}
