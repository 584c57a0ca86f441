/*
 * Writes RNDPoint rows to a text file as five header lines followed by one stored row per point,
 * covering either every point or every third one. Progress is published through the
 * MeasurableAction counters while writing. The outcome is reported through Reportable and returned
 * as a boolean.
 */
package ixdefen.file.rnd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ixdefen.swing.MeasurableAction;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * RNDファイル出力用のユーティリティクラス
 */
public class RNDWriteUtil {

	/**
	 * .rndファイルに保存する
	 * fullSave = false の場合は間引きセーブする。 出力は3行に1行である。
	 * @param rndPoint 保存する点列
	 * @param file ファイル
	 * @param fullSave フルセーブ?
	 * true::全ての点を保存
	 * false::3点に1点を保存
	 * @param measurable 経過表示thread用
	 * @param reportable コンソール
	 * @return 成功または失敗
	 */
	final static public boolean saveRndFile( RNDPoint[] rndPoint, File file, boolean fullSave, MeasurableAction measurable, Reportable reportable ) {

		if ( rndPoint == null || rndPoint.length == 0 ) {
			ErrorLog.println("RNDWriteUtil::saveRndFile rndPoint is null");
			return false;
		}

		// 経過表示用設定
		if ( measurable != null && rndPoint != null ) {
			measurable.measureCountAll     = rndPoint.length;
			measurable.measureCountCurrent = 0;
		}

		// チェック用
		int write_count = 0;

		PrintStream ps = null;
		try {
			ps = new PrintStream( new FileOutputStream( file ) );

			// ヘッダ部出力
			for ( int i = 0; i<RNDData.RND_HEDER_ROW_5; i++ ) {
				// The header is a fixed placeholder line repeated five times, which keeps the line
				// count the reader skips as header.
				ps.println("********************");
			}

			// 点の部分の保存
			if ( rndPoint != null ) {

				for ( int i = 0; i < rndPoint.length; i++ ) {
					// 経過表示
					if ( measurable != null ) {
						measurable.measureCountCurrent = i;
					}

					// 3行に1行の間引きして保存
					if ( fullSave || i % 3 == 0 ) {
						// With fullSave false only indices 0, 3, 6 and so on are written; e.g. 7
						// points write rows 0, 3 and 6, so write_count is 3.
						ps.println( rndPoint[i].getStringRow() );

						// チェック用
						write_count++;
					}
				}
			}
			if ( reportable != null ) {
				reportable.reportSave( file, "行数=" + Fmt.insertComma( write_count) );
			}

			return true;

		} catch ( FileNotFoundException ex ) {
			// Only opening the file can throw here, because PrintStream.println records write
			// errors for checkError instead of throwing.
			if ( reportable != null ) {
				reportable.report(
					Reportable.WARNING,
					"ファイル" + file.getAbsolutePath() +"を開くことができません"
				);
			}
			return false;

		} finally {
			// ファイルが正常に開けている場合
			if ( ps != null ) {
				ps.close();
			}
		}

	}




}
