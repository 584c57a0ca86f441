/*
 * Reads a CSV of city, major-section and minor-section codes into a three-level tree held in
 * hashMapCity, then writes that tree as two XML files built from text templates. process0 fixes
 * the order: readCsv must fill the map first, then saveMaj0 writes the city and major file and
 * saveMin0 writes the city, major and minor file. Each save method opens an encoded writer, and
 * its saveMaj1 or saveMin1 partner loads the templates, sorts the cities by code and hands each
 * city its templates and indents. When validLicence is false it is passed down as testMode, so
 * every second sorted major (major file) or minor (minor file) is left out. writeTemplate is
 * static because the city and major classes call it to emit their own template blocks.
 */
package jp.co.welratro.application.agrmajmincode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Reportable;

//******************************************************************************
//	CSVファイルから市区町村・大字・小字コードのXMLファイルを生成する。
//	作成するファイル：MajSecCodeCd.xml (大字コード) / MinSecCodeCd.xml (小字コード)
//******************************************************************************

public class AgrMajMinCodeProcess
{
	/**
	 * Java charset name used both for the output writer when UTF-8 is off and for reading every
	 * template file; the text written into the XML declaration comes from STRING_SHIFT_JIS
	 * instead.
	 */
	static private final String ENCODING_SHIFT_JIS  = "Windows-31J";					//	Shift_JIS
	static private final String ENCODING_UTF_8      = "UTF-8";

	// XML宣言用の値
	static private final String STRING_SHIFT_JIS    = "Shift_JIS";
	/**
	 * Text searched for in the first line of each start template and swapped for STRING_SHIFT_JIS
	 * when writing Shift_JIS; if that first line does not contain it, the declaration is written
	 * unchanged.
	 */
	static private final String STRING_UTF_8        = "UTF-8";


	//	ファイル名
	static private final String MAJ_SEC_CODE_CD_XML_FILE = "MajSecCodeCd.xml"; //	大字コードコード
	/**
	 * Both output file names are joined to the caller's output folder with the platform separator,
	 * so an existing file of the same name is overwritten.
	 */
	static private final String MIN_SEC_CODE_CD_XML_FILE = "MinSecCodeCd.xml"; //	小字コードコード

	//	テンプレートファイル格納フォルダ
	static private final String TEMPLATE_FOLDER = "template";

	//	テンプレートファイル名

	static private final String MAJ_SEC_CODE_CD_XML_START  = "MajSecCodeCd_xml_start.txt";		//	大字コードXMLファイル開始テンプレート
	/**
	 * File-level start/end templates; the major and minor files each have their own pair, written
	 * once before and once after all cities.
	 */
	static private final String MAJ_SEC_CODE_CD_XML_END    = "MajSecCodeCd_xml_end.txt";		//	大字コードXMLファイル終端テンプレート
	static private final String MIN_SEC_CODE_CD_XML_START  = "MinSecCodeCd_xml_start.txt";		//	小字コードXMLファイル開始テンプレート
	static private final String MIN_SEC_CODE_CD_XML_END    = "MinSecCodeCd_xml_end.txt";		//	小字コードXMLファイル終端テンプレート


	/**
	 * City tag templates are shared by both output files and wrap each city's codelabel line and
	 * everything below it.
	 */
	static private final String CITY_CODE_CD_TAG_START = "CityCodeCd_tag_start.txt";		//	市区町村コードテンプレート
	static private final String CITY_CODE_CD_TAG_END   = "CityCodeCd_tag_end.txt";			//	市区町村コードテンプレート

	/**
	 * In the major file one start/end pair wraps all majors of a city; in the minor file a pair
	 * wraps each major and its minors.
	 */
	static private final String MAJ_SEC_CODE_CD_TAG_START  = "MajSecCodeCd_tag_start.txt";	//	大字コードテンプレート
	static private final String MAJ_SEC_CODE_CD_TAG_END    = "MajSecCodeCd_tag_end.txt";	//	大字コードテンプレート
	static private final String MIN_SEC_CODE_CD_TAG_START  = "MinSecCodeCd_tag_start.txt";	//	小字コードテンプレート
	static private final String MIN_SEC_CODE_CD_TAG_END    = "MinSecCodeCd_tag_end.txt";	//	小字コードテンプレート

	/**
	 * Number of spaces printed before each generated codelabel line; template lines are written
	 * exactly as read, so these must match the templates' own indentation.
	 */
	static final private int SPACE_COUNT_CITY   =  12;		//市区町村のインデント
	static final private int SPACE_COUNT_MAJ    =  16;		//大字のインデント
	static final private int SPACE_COUNT_MIN = 18;		//小字のインデント



	/**
	 * Keyed by city code; each city holds its majors keyed by major code, and each major holds its
	 * minors keyed by minor code. Filled only by readCsv and read by both save methods.
	 */
	private HashMap hashMapCity;		//	市区町村データ　ハッシュマップ　（大字、小字もぶら下がり）


	//==========================================================================
	//	コンストラクタ
	//
	//--------------------------------------------------------------------------
	public  AgrMajMinCodeProcess()
	{
		//	市区町村ハッシュマップ　初期化
		hashMapCity = new HashMap();
	}


    //=========================================================================
    //
    //   開始処理
    //  
    //      Parameter
    //          CSVfName        入力ファイル（CSV)名
    //          outFolder       出力先
    //          ...ColumnNo     市区町村・大字・小字のコード、名前の列番号
    //          skipHeader      1行目をヘッダとして読み飛ばす
    //          useUTF8         UTF-8で出力する(falseの場合Shift_JIS)
    //          validLicence    ライセンスが有効か
    //          reportable      レポート表示部モジュールのインタフェース クラス
    //   
    //      Return
    //          CSVファイルの読み込みに成功した場合true,
    //          そうでなければfalse
    //=========================================================================
	boolean process0(String CSVfName, String outFolder, 
						int cityCodeColumnNo, int cityNameColumnNo, 
						int majCodeColumnNo, int majNameColumnNo,
						int minCodeColumnNo, int minNameColumnNo, 
						boolean skipHeader, boolean useUTF8, boolean validLicence, Reportable reportable)
	{
		//	CSV　ファイルの読み込み
		if  ( readCsv( CSVfName, cityCodeColumnNo, cityNameColumnNo, majCodeColumnNo, majNameColumnNo, minCodeColumnNo, minNameColumnNo, skipHeader, reportable) == false) 
			return false;

		//------------------------------------------------------------------
		//	大字コードの出力
		//------------------------------------------------------------------
		saveMaj0(outFolder, useUTF8, validLicence, reportable);
		
		//------------------------------------------------------------------		
		//	小字コードの出力
		//------------------------------------------------------------------
		saveMin0(outFolder, useUTF8, validLicence, reportable);

		// 正常終了
		return true;
	}

	//==========================================================================
	//	CSV　ファイルの読み込み
	//--------------------------------------------------------------------------

	private boolean readCsv( String CSVfName, int cityCodeColumnNo, int cityNameColumnNo, int majCodeColumnNo, int majNameColumnNo, int minCodeColumnNo, int minNameColumnNo, boolean skipHeader, Reportable reportable)
	{
		//	CSV 読み込み開始
		reportable.report(Reportable.REPORT, CSVfName + " リード開始...");

		//	CSVオブジェクト作成
		File file = new File( CSVfName);
		// If readCsvFile returns false, readCsv returns false at once without a message of its
		// own, and process0 writes no files.
		CSVData csv = new CSVData();

		//	読み込み
		if (!csv.readCsvFile(file.getAbsolutePath(), file.getName(), reportable))
		{	return false;}
			
		//	行数を取得
		int line = csv.getRowCount();

		//	データ 存在するか
		if (line < 0)
		{
			//	データなし メッセージ
			reportable.report(Reportable.WARNING, CSVfName + "にはデータがありません");
			// A row count of zero passes this check; the loop then does nothing and the empty-map
			// warning below is reported, with readCsv still returning true.
			return false;
		}
			
		//	直前に登録した市区町村、大字 (後続行の大字、小字の登録先)
		AgrMajMinCodeCity city = null;
		// Both carry over between rows, so a row with empty city columns attaches its major to the
		// last city seen; for rows "100,A" then ",,10,X" the major 10 goes under city 100.
		AgrMajMinCodeMaj maj = null;

		//	開始行
		int lineStart = 0;
		//	ヘッダ有りは　１行目からスタート
		if ( skipHeader == true) 
			lineStart = 1;

		//	CSVデータ の 各行 から データ の 取得 と 格納
		for (int i = lineStart; i < line; i++)
		{
			//	１行ずつ データを 取得
			int len = csv.getColumnCount(i);

			//	市区町村コード/名の列が存在するか
			if ( cityCodeColumnNo < len && 	cityNameColumnNo < len)	{
				//	市コード、市名を取得
				String s1 = csv.getString(i, cityCodeColumnNo);
				// Rows with fewer columns than either index skip this level entirely, with no
				// warning, and the carried-over city stays as it was.
				String s2 = csv.getString(i, cityNameColumnNo);
				//	データが存在するか
				if ((s1 != null && s1.length() > 0) && (s2 != null && s2.length() > 0))
				{
					//	未登録の市区町村なら登録
					city = (AgrMajMinCodeCity)hashMapCity.get(s1);
					// A repeated city code reuses the first entry, so a different name on a later
					// row is ignored without a warning.
					if (city == null)
					{
						city = new AgrMajMinCodeCity( s1, s2);
						hashMapCity.put(s1, city);
					}
				}
				else if ((s1 != null && s1.length() > 0) )
				{
					//	市名 空白エラー メッセージ
					reportable.report(Reportable.WARNING, CSVfName + " "       + (i + 1) + "行の市区町村名が空白です");
				}
				else if ((s2 != null && s2.length() > 0) )
				{
					//	市コード 空白エラー メッセージ
					reportable.report(Reportable.WARNING, CSVfName + " "       + (i + 1) + "行の市区町村コードが空白です");
				}
			}

			//	大字コード/名の列が存在するか
			if ( majCodeColumnNo < len && 	majNameColumnNo < len)
			{
				//	大字文字 コード、 名前 の 取得
				String s1 = csv.getString(i, majCodeColumnNo);
				String s2 = csv.getString(i, majNameColumnNo);
				//	大字文字 データ の 存在 チェック
				if ((s1 != null && s1.length() > 0) && (s2 != null && s2.length() > 0))
				{
					// city is null only until the first row with both a city code and a city name.
					if (city != null)
					{
						//	大字コードでチェック

						maj = city.getMaj(s1);
						// A repeated major code under the same city reuses the existing major and
						// keeps its first name, silently, unlike minors, which are warned about.
						if (maj == null)
						{
							//	市区町村より大字データ 見つからない場合、
							//	大字データの作成と 登録
							maj = city.addMaj(s1, s2);
						}
					}
					else
					{
						//	市区町村情報がありません メッセージ
						reportable.report(Reportable.WARNING, CSVfName + " "
							+ (i + 1) + "行の大字データについて、市区町村が定義されていません");
					}
				}
				else if ((s1 != null && s1.length() > 0) )
				{
					//	大字名 空白エラー メッセージ
					reportable.report(Reportable.WARNING, CSVfName + " "       + (i + 1) + "行の大字名が空白です");
				}
				else if ((s2 != null && s2.length() > 0) )
				{
					//	大字コード 空白エラー メッセージ
					reportable.report(Reportable.WARNING, CSVfName + " "       + (i + 1) + "行の大字コードが空白です");
				}
			}
			//	小字コード/名の列が存在するか
			if ( minCodeColumnNo < len && 	minNameColumnNo < len)
			{
				//	小字文字 コード、 名前 の 取得
				String s1 = csv.getString(i, minCodeColumnNo);
				String s2 = csv.getString(i, minNameColumnNo);
				//	小字文字 データ の 存在 チェック
				if ((s1 != null && s1.length() > 0) && (s2 != null && s2.length() > 0))
				{
					//	小字コードでチェックし、存在しない場合に小字追加する。
					if (maj != null)
					{
						// The duplicate check is per major: the same minor code may appear under
						// different majors, but within one major the first name wins and later
						// rows only produce a warning.
						if (maj.hasMinCode(s1) == false){
							//	大字データ に 小字データ の 追加
							maj.addMin( s1, s2);
						}
						else
						{
							//	小字コードは既に定義されています メッセージ
							reportable.report(Reportable.WARNING, CSVfName + " " + (i + 1) + "行の小字コードは既に定義されています");
						}
					}
					else
					{
						//	大字情報がありません メッセージ
						reportable.report(Reportable.WARNING, CSVfName + " "
							+ (i + 1) + "行の小字データについて、大字が定義されていません");
					}
				}
				else if ((s1 != null && s1.length() > 0) )
				{
					//	小字名 空白エラー メッセージ
					reportable.report(Reportable.WARNING, CSVfName + " "       + (i + 1) + "行の小字名が空白です");
				}
				else if ((s2 != null && s2.length() > 0) )
				{
					//	小字コード 空白エラー メッセージ
					reportable.report(Reportable.WARNING, CSVfName + " "       + (i + 1) + "行の小字コードが空白です");
				}
			}
		}

		//	取得データのレポート
		//	市区町村データ は ある か
		if (!hashMapCity.isEmpty())
		{
			//	市区町村データ を 配列 に ソートして取得
			//	デバッグ用表示
			reportable.report(Reportable.REPORT, "市区町村、大字、小字データ一覧(コード順)" );
			
			// Cities are sorted by compareTo on their code strings, which is lexical order, so
			// "100" sorts before "20".
			Object[] o = hashMapCity.values().toArray();
			Arrays.sort(o);

			for (int i = 0; i < o.length; i++)
			{	((AgrMajMinCodeCity)o[i]).report(reportable);	}
		}
		else
		{
			//	市区町村データ 存在しません メッセージ
			reportable.report(Reportable.WARNING, "市区町村データがありません");
		}

		//	CSV 読み込み終了
		reportable.report(Reportable.REPORT, CSVfName + " リードしました");
		// true means only that the file was read; rows with warnings and an empty map still count
		// as success.
		return true;
	}


	//==========================================================================
	//	大字コードの作成処理
	//--------------------------------------------------------------------------
	//	市区町村と大字を出力する。小字は出力しない。
	//	ライセンスが無効な場合は大字を一つおきに出力する。
	private void saveMaj0(String outputDir, boolean useUTF8, boolean validLicence, Reportable reportable)
	{
		String fileName = MAJ_SEC_CODE_CD_XML_FILE;
		// outputDir is used as given, with no check that it exists; a missing folder surfaces as
		// the FileNotFoundException below.
		String fullPath = outputDir + File.separator + fileName;
		// ファイルに大字コードXML出力
		try
		{
			String encoding;
			if (useUTF8)
			{
				encoding = ENCODING_UTF_8;	}
			else	{
				encoding = ENCODING_SHIFT_JIS;	}
		
			// Opening the stream creates or truncates the file before any template is checked, so
			// a failed saveMaj1 leaves an empty file behind.
			FileOutputStream out 		= new FileOutputStream(fullPath);
			OutputStreamWriter sw   	= new OutputStreamWriter(out, encoding);
			PrintWriter writer      		= new PrintWriter(sw);

			// The writer is closed whatever saveMaj1 returns, which flushes the buffered
			// PrintWriter into the file.
			boolean result = saveMaj1(writer, useUTF8, validLicence, reportable);
		
			writer.close();
		
			if (result)
			{
				reportable.report(Reportable.REPORT, fullPath+"を保存しました");
				// The licence warning is given only after a successful save, because only then has
				// the every-other filtering been written.
				if ( validLicence == false) 
				{
					reportable.report(Reportable.WARNING, "(ライセンスが設定されていない為、一部の大字データが欠如しています)");
				}
			}
			else
			{
				reportable.report(Reportable.WARNING, fullPath+"が保存できません");			}
			
		} catch (UnsupportedEncodingException uex)
		{
		} catch (FileNotFoundException fex)
		{	reportable.report(Reportable.REPORT, fullPath+"を開くことができません");	}		
	}

	/**
	 * Returns false only when a template is missing or empty; in that case nothing has been
	 * written to the writer yet.
	 */
	private boolean saveMaj1(PrintWriter writer, boolean useUTF8, boolean validLicence, Reportable reportable)
	{
		//	テンプレート読み込み
		String[] xmlStart   = readTemplate(MAJ_SEC_CODE_CD_XML_START, reportable);			//	大字のXML　ファイル開始用テンプレート
		String[] xmlEnd     = readTemplate(MAJ_SEC_CODE_CD_XML_END,   reportable);			//	大字のXML　ファイル終了用テンプレート

		String[] cityStart  = readTemplate(CITY_CODE_CD_TAG_START,  reportable);	//	市区町村開始用テンプレート
		String[] cityEnd    = readTemplate(CITY_CODE_CD_TAG_END,    reportable);	//	市区町村終了用テンプレート

		String[] majStart   = readTemplate(MAJ_SEC_CODE_CD_TAG_START, reportable);		//	大字開始用テンプレート
		String[] majEnd     = readTemplate(MAJ_SEC_CODE_CD_TAG_END,   reportable);		//	大字終了用テンプレート

		// Each template is read before this check, so every missing template gets its own warning
		// rather than only the first.
		if (xmlStart == null || xmlEnd == null
			|| cityStart == null || cityEnd == null
			|| majStart == null || majEnd == null)
		{	return false;	}

		//	XMLヘッダー修正
		if (!useUTF8)
		{
			xmlStart[0] = xmlStart[0].replaceFirst(STRING_UTF_8, STRING_SHIFT_JIS);
		}
	
		//	ヘッダー書き込み
		writeTemplate(xmlStart, writer);

		
		//	市区町村データ書き込み
		Object[] o = hashMapCity.values().toArray();
		//	市区町村データ 配列をソートする
		Arrays.sort(o);
		//	市区町村毎に処理 (市区町村数繰り返す)
		for (int i = 0; i < o.length; i++)
		{
			//	市区町村コード、市区町村名と配下の大字データの出力
			((AgrMajMinCodeCity)o[i]).printMaj( cityStart, cityEnd, SPACE_COUNT_CITY,
					 majStart, majEnd, SPACE_COUNT_MAJ, validLicence, writer);
		}
		//	フッター書き込み
		writeTemplate(xmlEnd, writer);

		// Write errors are not detected here: PrintWriter does not throw, so true is returned once
		// the templates were found.
		return true;			
	}


	//==========================================================================
	//	小字コードの作成処理
	//--------------------------------------------------------------------------
	private void saveMin0(String outputDir, boolean useUTF8, boolean validLicence, Reportable reportable)
	{
		String fileName = MIN_SEC_CODE_CD_XML_FILE;
		// Same file handling as saveMaj0: the file is created before templates are checked, and
		// the writer is closed before the result is reported.
		String fullPath = outputDir + File.separator + fileName;
		// ファイルに定義XML出力
		try
		{
			String encoding;
			if (useUTF8)
			{	encoding = ENCODING_UTF_8;	}
			else
			{	encoding = ENCODING_SHIFT_JIS;	}

			FileOutputStream out 		= new FileOutputStream(fullPath);
			OutputStreamWriter sw   	= new OutputStreamWriter(out, encoding);
			PrintWriter writer      		= new PrintWriter(sw);

			boolean result = saveMin1(writer, useUTF8, validLicence, reportable);
		
			// Closing here flushes everything saveMin1 wrote, including when it returned false and
			// wrote nothing.
			writer.close();
		
			if (result)
			{	// 保存成功
				reportable.report(Reportable.REPORT, fullPath+"を保存しました");
				// As with majors, this warning appears only after a successful save, when minors
				// were skipped.
				if ( validLicence == false)
				{	reportable.report(Reportable.WARNING, "(ライセンスが設定されていない為、一部の小字データが欠如しています)");	}
			}
			else
			{	reportable.report(Reportable.WARNING, fullPath+"が保存できません");		}
			
			} catch (UnsupportedEncodingException uex)
			{
			} catch (FileNotFoundException fex)	{
				reportable.report(Reportable.REPORT, fullPath+"を開くことができません");	}
	}
	

	/**
	 * Needs all eight templates; the city and major templates are the same files saveMaj1 uses,
	 * read again for this output.
	 */
	private boolean saveMin1(PrintWriter writer, boolean useUTF8, boolean validLicence, Reportable reportable)
	{
		//	テンプレート読み込み
		String[] xmlStart   = readTemplate(MIN_SEC_CODE_CD_XML_START, reportable);			//	小字のXML　ファイル開始用テンプレート
		String[] xmlEnd     = readTemplate(MIN_SEC_CODE_CD_XML_END,   reportable);			//	小字のXML　ファイル終了用テンプレート

		String[] cityStart  = readTemplate(CITY_CODE_CD_TAG_START,  reportable);	//	市区町村開始用テンプレート
		String[] cityEnd    = readTemplate(CITY_CODE_CD_TAG_END,    reportable);	//	市区町村終了用テンプレート

		String[] majStart   = readTemplate(MAJ_SEC_CODE_CD_TAG_START, reportable);		//	大字開始用テンプレート
		String[] majEnd     = readTemplate(MAJ_SEC_CODE_CD_TAG_END,   reportable);		//	大字終了用テンプレート
		
		String[] minStart   = readTemplate(MIN_SEC_CODE_CD_TAG_START, reportable);		//	小字開始用テンプレート
		String[] minEnd     = readTemplate(MIN_SEC_CODE_CD_TAG_END,   reportable);		//	小字終了用テンプレート

		if (xmlStart == null || xmlEnd == null
			|| cityStart == null || cityEnd == null
			|| majStart == null || majEnd == null
			|| minStart == null || minEnd == null){
			return false;	}

		//	XMLヘッダー修正
		if (!useUTF8){
			// Same declaration swap as in saveMaj1, applied to the copy read for the minor file.
			xmlStart[0] = xmlStart[0].replaceFirst(STRING_UTF_8, STRING_SHIFT_JIS);
		}
		
		//	ヘッダー書き込み
		writeTemplate(xmlStart, writer);
		
		//	市区町村データ書き込み
		Object[]  o = hashMapCity.values().toArray();
		//	市区町村データ 配列をソートする
		Arrays.sort(o);
		
		//	市区町村毎に処理 (市区町村数繰り返す)
		for (int i = 0; i < o.length; i++)
		{
			//	市区町村コード、市区町村名と配下の大字、小字データの出力
			((AgrMajMinCodeCity) o[i]).printMin( cityStart, cityEnd, SPACE_COUNT_CITY, majStart, majEnd, SPACE_COUNT_MAJ, minStart, minEnd, SPACE_COUNT_MIN, validLicence, writer);
		}

		//	フッター書き込み
		writeTemplate(xmlEnd, writer);

		// As in saveMaj1, true reflects only that all templates were found.
		return true;			
	}


	//==========================================================================
	//	テンプレートファイル読み込み
	//--------------------------------------------------------------------------
	private String[] readTemplate(String fileName, Reportable reportable)
	{
		// A relative path, so it is resolved against the process's working directory, not the
		// output folder.
		String path = TEMPLATE_FOLDER + File.separator + fileName;
		try
		{
			// The 1000 is only an initial capacity; longer templates grow the list.
			ArrayList list = new ArrayList(1000);

			FileInputStream is = new FileInputStream(path);
			// Templates are always decoded as Windows-31J, whatever the output encoding; the
			// output writer re-encodes the lines.
			InputStreamReader ir = new InputStreamReader(is, ENCODING_SHIFT_JIS);
			LineNumberReader lr = new LineNumberReader(ir);
			String str=null;
			for ( ; ; ){
				str=lr.readLine();
				if (str == null) {  break;   }
				list.add(str);
			}
			// Closing the LineNumberReader also closes the wrapped reader and file stream.
			lr.close();
			
			int size = list.size();
			// An empty file returns null with no warning, which the save methods treat the same as
			// a missing template.
			if (size == 0) {   return null;	}

			//	テンプレートデータ 配列に変換
			String[] t = new String[size];
			for (int i = 0; i < size; i++)
			{	t[i] =  (String)(list.get(i));	}


			return t;
			
		} catch (FileNotFoundException fex)
		{	reportable.report(Reportable.WARNING, path+"がありません");	
		} catch (IOException iex)
		{	reportable.report(Reportable.WARNING, path+"のリードでエラーが発生しました");	
		}

		// Reached only after a reported read error, so callers see null and a warning.
		return null;
	}


	//==========================================================================
	//	日付更新処理
	//--------------------------------------------------------------------------
	//	文字列中の日付(yyyy-MM-dd形式)を本日の日付に置き換える
	final String updateDate(String text)
	{
		//	本日の日付文字列 作成
		Date now = new Date();
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(now);
		// Calendar months run from 0, hence the +1; for example, index 2 becomes month 3, which is
		// padded to "03".
		int month = calendar.get(GregorianCalendar.MONTH) + 1;
		int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
		String monthStr = month < 10 ? "0" + month : "" + month;
		String dayStr = day < 10 ? "0" + day : "" + day;
		// Produces the year and zero-padded month and day joined by hyphens, always 10 characters
		// for four-digit years, the same length as the pattern it replaces.
		String today = calendar.get(GregorianCalendar.YEAR) + "-" + monthStr + "-" + dayStr;

		int length = text.length();
		StringBuffer buffer = new StringBuffer(length);
		for (int i = 0; i < length; i++)
		{
			char c = text.charAt(i);
			//	日付(10文字)が収まる位置で数字から始まる場合のみ判定
			if (i <= length - 10 && Character.isDigit(c))
			{
				// The i <= length - 10 guard ensures that i + 9 is still inside the string; a
				// 10-character text is checked only at i = 0.
				char c1 = text.charAt(i + 1);
				char c2 = text.charAt(i + 2);
				char c3 = text.charAt(i + 3);
				char c4 = text.charAt(i + 4);
				char c5 = text.charAt(i + 5);
				char c6 = text.charAt(i + 6);
				char c7 = text.charAt(i + 7);
				char c8 = text.charAt(i + 8);
				char c9 = text.charAt(i + 9);
				// Matches four digits, a hyphen, two digits, a hyphen and two digits. In a longer
				// digit run such as "12345-67-89", the test fails at i = 0 and succeeds at i = 1,
				// so the leading "1" is kept before today's date.
				if (c4 == '-' && c7 == '-' && Character.isDigit(c1) && Character.isDigit(c2)
						&& Character.isDigit(c3) && Character.isDigit(c5) && Character.isDigit(c6)
						&& Character.isDigit(c8) && Character.isDigit(c9))
				{
					//	日付部分を本日の日付に置き換え
					buffer.append(today);
					// Together with the loop's i++, this skips all 10 matched characters, so the
					// same date is not scanned again.
					i += 9;
					continue;
				}
			}
			// Characters that do not start a matching pattern are copied unchanged.
			buffer.append(c);
		}
		return buffer.toString();
	}


	//==========================================================================
	//	テンプレートの内容を出力
	//--------------------------------------------------------------------------
	
	static void writeTemplate( String[] template, PrintWriter writer)
	{
		// The template must not be null; both save methods check every template before calling
		// this.
		int size = template.length;

		//	テンプレートデータ 内容 の出力
		for (int i = 0; i < size; i++)
		{
			// A null entry becomes a blank line; arrays from readTemplate never contain one, since
			// readLine gives null only at the end of the file.
			if (template[i] != null)
			{	writer.println(template[i]);		}
			else
			{	writer.println(); /* 改行のみ */		}
		}
	}
}
