package jp.co.welratro.application.agrmajmincode;

import java.io.PrintWriter;

import ixdefen.util.Reportable;

//==============================================================================
//		<JA>
//		小字データを管理し、XMLデータとして出力するクラスです。
//		</JA>
//		<EN>
//		A class holding a Minor Section, and writing it as XML data.
//		</EN>
//
//==============================================================================
public class AgrMajMinCodeMin implements Comparable
{
	//	メンバ変数
	private  String code;		//	小字データ(小字) コード
	private  String name;		//	小字データ(小字) コード名前


	//==========================================================================
	//	コンストラクタ
	//--------------------------------------------------------------------------
	//	<JA>
	//	@method AgrMajMinCodeMin コンストラクタ
	//	@param c 小字データ(小字) コード
	//	@param n 小字データ(小字) コード名前
	//	</JA>
	//	<EN>
	//	@method AgrMajMinCodeMin constructor
	//	@param c Minor Section data code
	//	@param n Minor Section data name
	//	</EN>
	//--------------------------------------------------------------------------
	 AgrMajMinCodeMin( String c, String n)
	{
		// readCsv only passes non-empty code and name. compareTo calls methods on code, so it must
		// be non-null, and ordering is by string, so "10" sorts before "9".
		code = c;
		name = n;
	}



	//==========================================================================
	//	小字コード 取得
	//--------------------------------------------------------------------------
	//	<JA>
	//	@method getCode 小字コード 取得
	//	@param なし
	//	@return 小字コード
	//	</JA>
	//	<EN>
	//	@method getCode Minor Section code getting method.
	//	@param Nothing
	//	@return Minor Section code
	//	</EN>
	//--------------------------------------------------------------------------
	final String getCode()
	{ return code;  }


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
		//	小字コードと名前 を 出力
		reportable.report(Reportable.REPORT, "\t\t\t" + code + " " + name);
	}


	//	小字XML作成用
	void print(int minIntend, PrintWriter writer)
	{
		// minIntend spaces, then one self-closing codelabel element on its own line.
		for(int i = 0; i < minIntend; i++ ){
			writer.print(' ');
		}
		writer.println("<codelabel label=\"" + name  + "\" code=\"" + code + "\"/>");
		
	}

	//==========================================================================
	//	オブジェクト比較用メソッド
	//--------------------------------------------------------------------------
	//	<JA>
	//	@method compareTo
	//	小字コードで比較
	//	
	//	@param o Comparing Object
	//	@return 比較結果 (一致した場合0)
	//	</JA>
	//	<EN>
	//	@method compareTo Method to compare objects
	//	 Judgment compares with the Minor Section codes. Returns 0 if they match.
	//	@param o Comparing Object
	//	@return Result of the comparison (0 if they match)
	//	</EN>
	//--------------------------------------------------------------------------
	public int compareTo(Object o)
	{	return code.compareTo(((AgrMajMinCodeMin) o).code); }
}
