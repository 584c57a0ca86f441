/*
 * Collects the error counts of one feature type's quality checks and turns them into two CSV
 * outputs: a quality table for that feature type and one row of a shared judgement list. Each
 * check stores its count in a package-visible field that starts at -1, meaning the check was not
 * run. saveToFile writes a fixed table, and each checked count fills the total, checked, error
 * count, error rate and pass/fail columns. The list is one static CSVData: listRead must load it
 * before listUpdate can fill the row whose first column matches the feature type name, and
 * listSave writes it back. If loading fails, the list stays null and the other two methods only
 * log and return.
 */
package ixdefen.main.common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ixdefen.file.csv.CSVData;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;

/**
* 一覧表更新・csv出力クラス
* 各チェックのcommonCheckResult.countXXXで値を保持する
* 地物型ごとのcsvを出力するのはsaveToFile()、一覧表を更新するのはlistUpdate()
*/
public class CommonCheckResult {
	
	final static private String LIST_NAME="判定結果一覧.csv";
	/**
	 * Shared by all instances. It stays null until listRead succeeds and is set back to null when
	 * a read fails, which turns listUpdate and listSave into no-ops.
	 */
	static private CSVData csvDataList=null;	// 判定結果一覧.csvの内容
	
	private String featureTypeName;	// 地物型名
	private int numberRecord;		// レコード数
	private int numberAttribute;	// 属性数
	
	/**
	 * Each count below starts at -1 for "not checked". result1 and result2 print blank columns for
	 * it, and listUpdate treats it as neither a failure nor a performed check.
	 */
	int countOutsideFile=-1;	// ファイルヘッダの領域外の座標の数
	int countOutsideRecord=-1;	// 単位図形外の座標の数

	int countCodeDomainOut=-1;		// CD_○○の定義外の数（-1は未検査）
	/**
	 * Used as the total for the undefined-code-domain row. When it is positive, the
	 * code-domain-out row uses numberRecord as its total; otherwise that row gets total 0 and
	 * comes out blank.
	 */
	int numberCodeDomainUndef=-1;	// CD_○○が定義されていない地物の数
	int countCodeDomainUndef=-1;	// CD_○○の定義が無い属性値の数(-1は未検査）
	int countCoordInconsistency=-1;	// 座標値の矛盾のあるレコード数

	// 論理一貫性:フォーマット一貫性
	int countAttributeDef=-1;		// 主題属性名称の異常の数
	int countAttributeType=-1;		// 主題属性のデータ型の異常の数
	int countAttributeLength=-1;	// 主題属性の桁数の異常の数
	int countAttributeDecimal=-1;	// 主題属性の小数の異常の数
	int countPolygonRotation=-1;	// ポリゴンの向きのエラーの数
	int countPolygonClosed=-1;		// 始点と終点の不一致の数
	int countPointCount=-1;			// 構成点数不足の数

	// 論理一貫性:位相一貫性
	int countSelfIntersection=-1;	// 自己交差・重複頂点の数
	int countShortSegment=-1;		// 微小線分の数
	int countSharp=-1;				// トゲの数
	int countSwitchBack=-1;			// スイッチバックの数
	int countKeyBend=-1;			// 鍵曲がりの数
	int countAreaOverlap=-1;		// 面の重なりの数
	int countLineIntersection=-1;	// 線交差の数
	int countDuplicate=-1;			// ２重取得の数
	
	/**
	 * 一覧表更新・csv出力クラス
	 * @param featureTypeName
	 * @param numberAttribute
	 * @param numberRecord
	 */
	public CommonCheckResult(String featureTypeName,int numberAttribute,int numberRecord)
	{
		this.featureTypeName=featureTypeName;
		this.numberAttribute=numberAttribute;
		this.numberRecord=numberRecord;
	}
	
	/**
	 * ファイルを開き、privateメソッドでcsvを出力する
	 * @param saveDir 保存先
	 * @param fnCommon ファイル名(拡張子なし）
	 * @param mediator
	 */
	void saveToFile(File saveDir,String fnCommon,AppMediator mediator)
	{
		LandReport land_report=mediator.getLandReport();
		// Any existing file with the same name is overwritten.
		File fileSave=new File(saveDir,fnCommon+".csv");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(fileSave);
			BufferedOutputStream bos = 	new BufferedOutputStream(fos);
			PrintStream ps = 			new PrintStream(bos);
			// PrintStream does not throw IOException on write errors, so only a failure to open
			// the file, caught below, reaches the user.
			saveToFile(ps);
			// Closing flushes the buffered stream; without it the file could be left empty or
			// truncated.
			ps.close();
			land_report.report(Reportable.REPORT,fileSave.getAbsolutePath()+"を保存しました");
		} catch (FileNotFoundException e) {
			// On this path no "saved" report line is written, only the warning dialog.
			mediator.showWarningDialog("",fileSave.getAbsolutePath()+"が保存できませんでした。他のアプリケーションで開かれている可能性があります");
		}
	}
	
	/**
	 * csvファイル生成
	 * @param ps
	 */
	private void saveToFile(PrintStream ps)  {
		// Two header rows, then one row per check item, 13 columns wide. The file-format and
		// compatibility rows are fixed as passed, with totals of 1 or numberRecord.
		ps.println("品質要素,地物型名,品質副要素,検査分類,検査項目,検査内容,検査結果,,,,,,");
		ps.println(",,,,,,総数,検査数,標準偏差,エラー数,誤率(%),要求水準(%),判定");
		ps.println("完全性,"+featureTypeName+",過剰,地物の過剰,地物単位,原典資料に対する地物の過剰,"+numberRecord+",,,,,,");
		ps.println(",,漏れ,地物の漏れ,地物単位,原典資料に対する地物の漏れ,"+numberRecord+",,,,,,");
		ps.println("論理一貫性,"+featureTypeName+",概念一貫性,ファイル形式,ファイルの存在,SHP,1,1,,0,0.00,0.00,合格");
		ps.println(",,,,,SHX,1,1,,0,0.00,0.00,合格");
		ps.println(",,,,,DBF,1,1,,0,0.00,0.00,合格");
		ps.println(",,,,読込不可(ヘッダー部),SHP,1,1,,0,0.00,0.00,合格");
		ps.println(",,,,,SHX,1,1,,0,0.00,0.00,合格");
		ps.println(",,,,,DBF,1,1,,0,0.00,0.00,合格");
		ps.println(",,,,読込不可(レコード部),SHP,"+numberRecord+","+numberRecord+",,0,0.00,0.00,合格");
		ps.println(",,,,,SHX,"+numberRecord+","+numberRecord+",,0,0.00,0.00,合格");
		ps.println(",,,,,DBF,"+numberRecord+","+numberRecord+",,0,0.00,0.00,合格");
		ps.println(",,,,ヘッダーサイズ情報,SHP,1,1,,0,0.00,0.00,合格");
		ps.println(",,,,,SHX,1,1,,0,0.00,0.00,合格");
		ps.println(",,,,,DBF,1,1,,0,0.00,0.00,合格");
		ps.println(",,,,SHPヘッダーサイズ情報,SHP情報,"+numberRecord+","+numberRecord+",,0,0.00,0.00,合格");
		ps.println(",,,ファイル互換,個数の矛盾,SHP、SHX間,1,1,,0,0.00,0.00,合格");
		ps.println(",,,,,SHP、DBF間,1,1,,0,0.00,0.00,合格");
		ps.println(",,,,,SHX、DBF間,1,1,,0,0.00,0.00,合格");
		ps.println(",,,,コンテンツ長の矛盾,レコードヘッダーのコンテンツ長,"+numberRecord+","+numberRecord+",,0,0.00,0.00,合格");
		// Rows for checks that actually ran end with result1 or result2, which supplies the last
		// seven columns after the item name.
		ps.println(",,定義域一貫性,領域内座標,ファイルヘッダ,座標が領域外"+result1(countOutsideFile));
		ps.println(",,,,,Z座標が領域外,,,,,,,");
		ps.println(",,,,,M座標が領域外,,,,,,,");
		ps.println(",,,,点番号,単体図形上の領域外"+result1(countOutsideRecord));
		ps.println(",,,,,単体図形上の領域外(Z座標),,,,,,,");
		ps.println(",,,,,単体図形上の領域外(M座標),,,,,,,");
		// The total here depends on numberCodeDomainUndef, not on countCodeDomainOut. If
		// numberCodeDomainUndef is 0 or -1, result2 gets n=0 and the row is blank even when
		// countCodeDomainOut was counted.
		ps.println(",,,属性の範囲,主題属性名称,CD_○○の定義外"+result2(numberCodeDomainUndef>0?numberRecord:0,countCodeDomainOut));
		ps.println(",,,,,CD_○○の定義なし"+result2(numberCodeDomainUndef,countCodeDomainUndef));
		ps.println(",,,座標の比較,座標値の矛盾,SHP、DBF間"+result1(countCoordInconsistency));
		ps.println(",,フォーマット一貫性,地物型コード,名前の存在,地物型コード,1,1,,0,0.00,0.00,合格");
		ps.println(",,,主題属性,データ型,主題属性名称の有無"+result2(numberAttribute,countAttributeDef));
		ps.println(",,,,,主題属性名称のデータ型"+result2(numberAttribute,countAttributeType));
		ps.println(",,,,,主題属性名称の桁数"+result2(numberAttribute,countAttributeLength));
		ps.println(",,,,,主題属性名称の小数"+result2(numberAttribute,countAttributeDecimal));
		ps.println(",,,,データ型の向き,ポリゴンの向き"+result1(countPolygonRotation));
		ps.println(",,,,データ型の始終点不一致,始点と終点の一致"+result1(countPolygonClosed));
		ps.println(",,,,データ型の構成点数不足,構成点数不足"+result1(countPointCount));
		ps.println(",,位相一貫性,線の連続性,線の連続性,線の連続性,,,,,,,");
		ps.println(",,,線のねじれ,自己交差,自己交差、重複頂点"+result1(countSelfIntersection));
		ps.println(",,,,微小線分,微小線分"+result1(countShortSegment));
		ps.println(",,,,トゲ,トゲ"+result1(countSharp));
		ps.println(",,,,スイッチバック,スイッチバック"+result1(countSwitchBack));
		ps.println(",,,,鍵曲がり,鍵曲がり"+result1(countKeyBend));
		ps.println(",,,エリアの重なり,面交差,面タイプ間の重なり"+result1(countAreaOverlap));
		ps.println(",,,線交差,交差,線と線、線と面の交差"+result1(countLineIntersection));
		ps.println(",,,２重取得,２重取得,同一地物の２重取得"+result1(countDuplicate));
		ps.println("位置正確度,"+featureTypeName+",絶対位置正確度,現地測量と比較,標準偏差,標準偏差,,,,,,,");
		ps.println(",,,,標準偏差の2R以上の数,標準偏差の2R以上の数,,,,,,,");
		ps.println(",,,元資料と比較,標準偏差,標準偏差,"+numberRecord+",,,,,,");
		ps.println(",,,,標準偏差の2R以上の数,標準偏差の2R以上の数,"+numberRecord+",,,,,,");
		ps.println(",,,元資料と比較(DEM),標準偏差,標準偏差,,,,,,,");
		ps.println(",,,,標準偏差の2R以上の数,標準偏差の2R以上の数,,,,,,,");
		ps.println(",,相対位置正確度,現地測量と比較,標準偏差,標準偏差,,,,,,,");
		ps.println(",,,,標準偏差の2R以上の数,標準偏差の2R以上の数,,,,,,,");
		ps.println(",,,元資料と比較,標準偏差,標準偏差,,,,,,,");
		ps.println(",,,,標準偏差の2R以上の数,標準偏差の2R以上の数,,,,,,,");
		ps.println("主題正確度,"+featureTypeName+",分類の正確性,分類,地物型名,地物型名が正しいか,"+numberRecord+",,,,,,");
		ps.println(",,,,主題属性名称,正しい属性のセット,"+numberRecord+",,,,,,");
		ps.println(",,非定量的属性の正確性,,主題属性の名称,名称の正しさ,"+numberRecord+",,,,,,");
		ps.println(",,定量的属性の正確性,,主題属性の数値,数値の正しさ,"+numberRecord+",,,,,,");
	}
	
	/**
	 * Uses the record count as the total, for checks that count per record or per point.
	 */
	private String result1(int value)
	{
		return result2(numberRecord,value);
	}

	// 総数nとエラー数valueから判定列を作る。未検査または総数0なら空欄
	private String result2(int n,int value)
	{
		// Example: n=200, value=3 gives ",200,200,,3," then the rate 3*100/200=1.5 formatted by
		// Fmt.fmt with 2, then ",0,不合格". With value=0 the rate is written as "0" and the verdict
		// is 合格. The required-level column is always 0.
		if ( value < 0  || n<=0) return ",,,,,,,";
		return ","+n+","+n+",,"+value
				+","+(value==0?"0":Fmt.fmt(((double)value*100)/n,2))
				+",0,"+(value==0?"合格":"不合格");
	}
	
	/**
	 * csvDataListを読み取る
	 * @param dirBase
	 */
	static void listRead(File dirBase,AppMediator mediator)
	{
		// The list in dirBase takes priority; the settings copy found by RunEnvironment is used
		// only when dirBase has none.
		File fileList=new File(dirBase,LIST_NAME);
		if ( ! fileList.exists()) fileList=RunEnvironment.getSettingFile(LIST_NAME,mediator.getLandReport());
		if (! fileList.exists())
		{
			// When no file is found, csvDataList keeps whatever an earlier successful read left in
			// it.
			ErrorLog.println("CommonCheckResult::listInitilize no file");
			return;
		}
		csvDataList=new CSVData();
		// If the read fails, the partly filled CSVData is discarded so that later updates do not
		// work on incomplete data.
		if ( ! csvDataList.readCsvFile(fileList.getAbsolutePath(),fileList.getName(),mediator.getLandReport())) {
			mediator.showWarningDialog("",fileList.getAbsolutePath()+"がリードできず、"+LIST_NAME+"が作成できません");
			csvDataList=null;
			return;
		}
	}

	static void listSave(File fileDir,AppMediator mediator)
	{
		if (csvDataList==null)
		{
			ErrorLog.println("CommonCheckResult::listSave null csvDataList");
			return;
		}
		// mkdir creates only the last directory level. If the parent is missing, opening the file
		// below fails and the warning dialog is shown.
		if ( ! fileDir.exists()) fileDir.mkdir();

		LandReport land_report=mediator.getLandReport();
		File fileList=new File(fileDir,LIST_NAME);
		try
		{
			FileOutputStream fos = new FileOutputStream(fileList);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = 	 new PrintStream(bos);
			// Writes the whole in-memory list, including every row changed by listUpdate since it
			// was read.
			csvDataList.print(ps);
			ps.close();
			land_report.report(Reportable.REPORT,fileList.getAbsolutePath()+"を保存しました");
		}
		catch (FileNotFoundException e)
		{
			mediator.showWarningDialog("",fileList.getAbsolutePath()+"が更新できませんでした。他のアプリケーションで開かれている可能性があります");
		}
	}
	
	/**
	 * csvDataListを更新する
	 * @param commonCheckResult
	 * @param mediator
	 */
	static void listUpdate(CommonCheckResult commonCheckResult,AppMediator mediator)
	{
		if (csvDataList==null)
		{
			Chk.wrt("CommonCheckResult::listUpdate null csvDataList");
			return;
		}

		LandReport land_report=mediator.getLandReport();
		int indexTarget=-1;
		// Linear search over column 0 for an exact, case-sensitive match. Null and empty cells are
		// skipped, and if a name appears twice, only the first row is updated.
		int rows=csvDataList.getRowCount();
		for(int i=0;i<rows;i++)	// 地物型名が一致する行をサーチ
		{
			String s=csvDataList.getString(i,0);
			if (s==null || s.length()<=0) continue;
			if (s.compareTo(commonCheckResult.featureTypeName)==0)
			{
				indexTarget=i;
				break;
			}
		}
		if (indexTarget==-1)
		{
			// If the name is not found, the list is left unchanged and only a warning is reported.
			land_report.report(Reportable.WARNING,"地物型名["+commonCheckResult.featureTypeName+"]が"+LIST_NAME+"に見つかりません");
			return;
		}
		// Domain consistency fails if any of its five counts is above 0. The checked flag is set
		// if at least one count is 0 or more, so when all five are -1 the column is cleared
		// instead of judged.
		boolean totalResult;	// 定義域一貫性の判定結果
		boolean errorOmissionCheck=false;	// 定義域一貫性のチェック有無
		totalResult=true;
		if (commonCheckResult.countOutsideFile>0) totalResult=false;
		if (commonCheckResult.countOutsideRecord>0) totalResult=false;
		if (commonCheckResult.countCodeDomainOut>0) totalResult=false;
		if (commonCheckResult.countCodeDomainUndef>0) totalResult=false;
		if (commonCheckResult.countCoordInconsistency>0) totalResult=false;
		if (commonCheckResult.countOutsideFile>=0)       errorOmissionCheck=true;
		if (commonCheckResult.countOutsideRecord>=0)     errorOmissionCheck=true;
		if (commonCheckResult.countCodeDomainOut>=0)     errorOmissionCheck=true;
		if (commonCheckResult.countCodeDomainUndef>=0)   errorOmissionCheck=true;
		if (commonCheckResult.countCoordInconsistency>=0) errorOmissionCheck=true;
		// Format consistency has no checked flag. Its column always gets a verdict, and that
		// verdict is 合格 even when all seven counts are -1.
		boolean totalResult2;	// フォーマット一貫性の判定結果
		totalResult2=true;
		if (commonCheckResult.countAttributeDef>0)          totalResult2=false;
		if (commonCheckResult.countAttributeType>0)         totalResult2=false;
		if (commonCheckResult.countAttributeLength>0)       totalResult2=false;
		if (commonCheckResult.countAttributeDecimal>0)      totalResult2=false;
		if (commonCheckResult.countPolygonRotation>0)       totalResult2=false;
		if (commonCheckResult.countPolygonClosed>0)         totalResult2=false;
		if (commonCheckResult.countPointCount>0)            totalResult2=false;
		boolean totalResult3;	// 位相一貫性の判定結果
		totalResult3=true;
		if (commonCheckResult.countSelfIntersection>0)      totalResult3=false;
		if (commonCheckResult.countShortSegment>0)          totalResult3=false;
		if (commonCheckResult.countSharp>0)                 totalResult3=false;
		if (commonCheckResult.countSwitchBack>0)            totalResult3=false;
		if (commonCheckResult.countKeyBend>0)               totalResult3=false;
		if (commonCheckResult.countAreaOverlap>0)           totalResult3=false;
		if (commonCheckResult.countLineIntersection>0)      totalResult3=false;
		if (commonCheckResult.countDuplicate>0)             totalResult3=false;
		boolean errorShapeCheck=false;	// 位相一貫性のチェック有無
		if (commonCheckResult.countSelfIntersection>=0) errorShapeCheck=true;
		if (commonCheckResult.countShortSegment>=0)     errorShapeCheck=true;
		if (commonCheckResult.countSharp>=0)            errorShapeCheck=true;
		if (commonCheckResult.countSwitchBack>=0)       errorShapeCheck=true;
		if (commonCheckResult.countKeyBend>=0)          errorShapeCheck=true;
		if (commonCheckResult.countAreaOverlap>=0)      errorShapeCheck=true;
		if (commonCheckResult.countLineIntersection>=0) errorShapeCheck=true;
		if (commonCheckResult.countDuplicate>=0)        errorShapeCheck=true;
		// The overall verdict fails if any of the three groups fails. Groups that were never
		// checked count as passed.
		boolean totalResult5=true;	// 論理一貫性（全体）の判定結果
		if (! totalResult2) totalResult5=false;
		if (! totalResult3) totalResult5=false;
		if (! totalResult) totalResult5=false;
		
		// 論理一貫性
		csvDataList.setString(indexTarget,4,totalResult5?"合格":"不合格");
		csvDataList.setString(indexTarget,5,"合格");
		if (errorOmissionCheck)		csvDataList.setString(indexTarget,6,totalResult?"合格":"不合格");
		else						csvDataList.setString(indexTarget,6,null);
		csvDataList.setString(indexTarget,7,totalResult2?"合格":"不合格");
		if (errorShapeCheck)		csvDataList.setString(indexTarget,8,totalResult3?"合格":"不合格");
		else						csvDataList.setString(indexTarget,8,null);
		csvDataList.setString(indexTarget,16,totalResult5?"合格":"不合格");
}
}
