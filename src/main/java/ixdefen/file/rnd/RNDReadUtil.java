/*
 * Reads a land terrain file as text lines, keeps the first five lines as the header and turns each
 * later line into one RNDPoint, then wraps both in an RNDData. Null is returned when the text read
 * fails or when no point line follows the header.
 */
package ixdefen.file.rnd;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * 陸域地形ファイル読み込みユーティリティ
 */
public class RNDReadUtil {

	/**
	 * 陸域地形ファイルを読み込む
	 * @param file 陸域地形ファイル
	 * @param measurable プログレス表示用
	 * @param reportable コンソールメッセージ
	 * @return 陸域地形データ または null
	 */
	static public RNDData readLandFile( File file, MeasurableAction measurable, Reportable reportable ) {

		// ファイル読み込み
		String[] stringRow = TXTFileUtil.readTxtToStrings( file, measurable, reportable );
		if ( stringRow == null ) {
			return null;
		}

		// 行数チェック
		if ( stringRow.length <= RNDData.RND_HEDER_ROW_5 ) {
			// At least six lines are needed, because a file of five lines or fewer has no point
			// rows after the header and is rejected with this warning.
			reportable.report( Reportable.WARNING, file.getAbsolutePath() + " 行数=" + stringRow.length + " ポンとを記録した行がありません" );
			return null;
		}
		// チェック用
		reportable.showLastRow();

		// ヘッダ行
		String[] stringHeader = new String[RNDData.RND_HEDER_ROW_5];
		for ( int i=0; i<RNDData.RND_HEDER_ROW_5; i++ ) {
			stringHeader[i] = stringRow[i];
		}

		// 点の情報
		ArrayList arrayList = new ArrayList();
		for ( int i=RNDData.RND_HEDER_ROW_5; i<stringRow.length; i++ ) {
			arrayList.add( new RNDPoint( stringRow[i] ) );

		}

		// 一時格納からRNDPoint配列にメモリコピー
		RNDPoint[] rndPoint = RNDPointUtil.systemArraycopy( arrayList );
		if ( rndPoint == null ) {
			ErrorLog.println("RNDReadUtil::readLandFile rndPoint is null");
			return null;
		}

		// rndDataを作成
		RNDData rndData = new RNDData( stringHeader, rndPoint );
		reportable.reportOpen( file, "点数=" + Fmt.insertComma( rndPoint.length ) );
		return rndData;
	}




}
