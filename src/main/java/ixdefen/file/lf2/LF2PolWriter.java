/*
 * Writes the field list of an LF2Data object to one Windows-31J file, either as comma-separated
 * lines or as a SYLK sheet, and reports progress through Measurable. writePolFile sorts the
 * records and writes each one not marked deleted. It counts every record it visits in currentCount
 * against totalCount. getProgress and getActivity turn these counters into percentages, and
 * isReadDone, set in the finally of the write, makes getProgress report 100.
 */
package ixdefen.file.lf2;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 *  LF2 編集後データの出力を行うクラスです。
 * <p>
 * プログレス表示を実現するために、Measurableインターフェースを実装しています。
 */

public class LF2PolWriter implements Measurable {

	private static final String ENCODING="Windows-31J";
	private static final String APPLICATION_ID="WelraTro3D-LF2";

	/**
	 *  カレントの件数を表します。
	 *プログレス用データ
	 */
	private long currentCount=0;

	/**
	 * 出力件数を表します。
	 * プログレス用データ。合計出力件数を表します。
	 */
	private long totalCount=0;

	/**
	 *  取り消された場合に設定されます。
	 */
	private boolean isCanceled=false;

	/**
	 *  処理完了しているかどうかを表します。
	 * プログレス用データ。
	 */
	private boolean isReadDone=false;

	public LF2PolWriter() {
	}

	/**
	 * LF2データを.polに変換して出力します。
	 */
	public final boolean writePolFile(
			String outfile,	/** 出力ファイル名 */
			LF2Data lf2,	/** LF2データオブジェクト */
			boolean isSYLK, /** SYLK形式で出力するか否か */
			boolean fullWidth,  /** 全角文字で出力するか否か */
			boolean test80, /** 80件区切りのテスト */
			Reportable reportable /**　エラーレポート用オブジェクト */
	)
	{
		ArrayList arlist=lf2.getFieldList();
		int gcfsize=arlist.size();

		if(gcfsize < 1) {
			reportable.report(Reportable.WARNING,
					"ファイル"+outfile+"出力で、筆・長狭物データがありません");
			return	false;
		}
		Object[] garr=arlist.toArray();
		// size, from Util.getCount80 with the record count and test80, bounds both loops and is
		// the progress total.
		int size=Util.getCount80(gcfsize, test80);
		this.totalCount=size;

		// Records are written in their natural sort order, not list order.
		Arrays.sort(garr);

		try {
			FileOutputStream os=new FileOutputStream(outfile);
			OutputStreamWriter ow=new OutputStreamWriter(os, LF2PolWriter.ENCODING);
			PrintWriter pw=new PrintWriter(ow);

			/**
			 * SYLK形式で保存する場合
			 */
			if(isSYLK) {
				SLKWriteUtil.writeID(pw, LF2PolWriter.APPLICATION_ID);

				int writted=0;
				for(int i=0; i<size; i++) {
					LF2Field gcf=(LF2Field)(garr[i]);
					// 削除状態ではないデータを出力します。
					if(gcf.isDeleted() == false) {
						// writted is passed as the starting row and advanced by what each record
						// returns.
						writted+= gcf.writeToSYLK(writted, pw);
					}
					this.currentCount++;
				}
				SLKWriteUtil.writeEnd(pw);
			}
			else {
				for(int i=0; i<size; i++) {
					LF2Field gcf=(LF2Field)(garr[i]);
					// 削除状態ではないデータを出力します。
					if(gcf.isDeleted() == false) {
						gcf.writeToFile(fullWidth, pw);
					}
					this.currentCount++;
				}
			}
			// PrintWriter keeps write errors to itself, so checkError after close is where they
			// surface; the IOException routes them to the report below.
			pw.close();
			if(pw.checkError()) {
				throw new IOException();
			}
		} catch(FileNotFoundException e) {
			reportable.report(Reportable.WARNING,
					"ファイル"+outfile+"を開くことができません");
			return	false;
		} catch(IOException e) {
			reportable.report(Reportable.WARNING,
					"ファイル"+outfile+"の書き出しで何らかの問題が発生しました");
			return	false;
		} finally {
			// Runs on every exit from the try, so getProgress reports 100 even after a failed
			// write.
			this.isReadDone=true;
		}

		return	true;
	}

	/**
	 * 進捗状況を数値で返します。
	 */
	public int getProgress() {
		if(this.isReadDone) {
			return	100;
		}
		else if(this.totalCount == 0) {
			return	0;
		}
		else {
			// Held at 99 until isReadDone is set: 3 of 8 records gives 37, and 8 of 8 gives 99.
			long progress=(this.currentCount*100)/this.totalCount;
			if(progress >= 100) {
				progress=99;
			}
			return	(int)progress;
		}
	}

	/**
	 * 現在の動作を文字列で返します。
	 */
	public String getActivity() {
		if(this.totalCount == 0) {
			return	"0%";
		}
		else {
			// Same ratio without the cap, so this can read 100% while getProgress shows 99.
			long progress=(this.currentCount*100)/this.totalCount;
			return	progress+"%";
		}
	}

	/**
	 * 現在の動作を停止させます。
	 */
	public void stopTask() {
		this.isCanceled=true;
	}
}
