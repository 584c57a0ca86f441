/*
 * Checks the metadata embedded in each TIF file of a folder the user picks against values entered
 * in a dialog, and can also write those values to a CSV file. actionPerformed shows the dialog and
 * starts a background thread. That thread runs process01 to validate the folder and resolve the
 * CSV path, then process02 to open the output, process03 to loop over the files, and process04 to
 * check one file. All results go to the frame through report and warning messages.
 */
package jp.co.welratro.application.deliverycheck;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ixdefen.file.tif.TIFFTagUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/*
 * TIF画像への埋め込み内容を照査する.
 * 
 */
class DeliveryCheckGeoTiff1Action extends MeasurableAction {
	private static final long serialVersionUID = 1L;

	/**
	 * メニュー文字列の表示名称.
	 */
	public static final String MENU_NAME = "TIF画像への埋め込み内容";
	
	/**
	 * TIF画像のタグ名
	 */
	private static final String[] TAG_NAME = {"タイトル","件名","作成者","撮影日時","カメラのモデル","タグ","コメント"};
	/**
	 * Each index here lines up with TAG_NAME, with the CSV header columns after the file name, and
	 * with the values array and the dialog check slots in process04.
	 */
	public static final int[] TAG_NUMBER_ENBEDDED = {
			40091,	//		WindowsXPタイトル
			40095,	//		（WindowsXP件名）
			40093,	//		（WindowsXP作成者）
			36868,	//		DigitizedDateTime
			272,	//		model（カメラのモデル）
			40094,	//		7.タグ
			40092	//		8.コメント

	};
	
	/**
	 * タグ値の区切り文字.
	 */
	private static final String SEPARATOR = " ";

	/**
	 * The frame owns the dialog and receives messages; reportable is the same object, held as a
	 * Reportable for the utility calls.
	 */
	private DeliveryCheckFrame deliveryCheckFrame;
	private Reportable reportable;
	/**
	 * Built on the first run and kept; later runs call initialize on the same instance, and the
	 * background thread reads its getters afterwards.
	 */
	private DeliveryCheckGeoTiff1Dialog deliveryCheckGeoTiff1Dialog;
	/**
	 * コンストラクタ.
	 * @param labelingCAD
	 */
	DeliveryCheckGeoTiff1Action(DeliveryCheckFrame labelingCAD) {
		super(MENU_NAME + "...");
		this.deliveryCheckFrame = labelingCAD;
		this.reportable = labelingCAD;

	}
    /**
     * アクション処理
     * @param e アクション情報
     */
	@Override
	public void actionPerformed(ActionEvent e) {

		super.measureInitialize();

		if(this.deliveryCheckGeoTiff1Dialog == null) {
			this.deliveryCheckGeoTiff1Dialog = new DeliveryCheckGeoTiff1Dialog(MENU_NAME, this.deliveryCheckFrame);
			this.deliveryCheckGeoTiff1Dialog.initialize();
			this.deliveryCheckGeoTiff1Dialog.pack();
			this.deliveryCheckGeoTiff1Dialog.setLocationToCenter(this.deliveryCheckFrame);
		} else {
			this.deliveryCheckGeoTiff1Dialog.initialize();
		}

		this.deliveryCheckGeoTiff1Dialog.setVisible(true);

		// Anything other than OK ends the action before any work is started.
		if(!this.deliveryCheckGeoTiff1Dialog.isOK()) {
			return;
		}

		// 処理の実行 spawn
		spawn();

	}

    /**
     * 実行.
     */
    private void spawn() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                process00();
            }
        };
        // The scan runs on a new thread so the Swing event thread is not held while files are
        // read.
        new Thread(run).start();

    }
	private void process00() {
		try {
			MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
			monitor.spawn(this.deliveryCheckFrame);
			process01();

		} catch (OutOfMemoryError oome) {
			// VMのメモリが足りなくなるとこのエラーが出る
			oome.printStackTrace();
			System.gc();
			this.deliveryCheckFrame.warinig("メモリ不足で処理を中断しました");
		} finally {
			// Set in finally so the measure flag is raised however process01 ends, whether it
			// finishes, runs out of memory or throws.
			this.measureProcessDone = true;
		}

	}
    /**
     * 実行処理.
     */
	private void process01() {
		
		this.deliveryCheckFrame.report("");
		this.deliveryCheckFrame.report(MENU_NAME + " 開始");
		String tifFolder = this.deliveryCheckGeoTiff1Dialog.getOpenTif();
		//ダイアログからの入力フォルダが存在するか?
		File tiffs = new File(tifFolder);
		// A missing folder ends the run here, so no end message is reported.
		if (!tiffs.exists()) {
			this.deliveryCheckFrame.report(Reportable.WARNING,"GeoTiffファイルのフォルダ「" + tiffs.getAbsolutePath() + "がありません");
			return;
		}
		// TIFファイルを一覧する
		File[] tifFiles = TIFFileUtil.listupTifFiles(tiffs, this.reportable);
		// Only null counts as no files; an empty array goes on and, with a CSV path, writes just
		// the header row.
		if (tifFiles == null) {
			this.deliveryCheckFrame.report(Reportable.WARNING,"tifファイルが「" + tiffs.getAbsolutePath() + "にありません");
			return;
		}
		this.deliveryCheckFrame.report(Reportable.REPORT,"GeoTiffファイルのフォルダ　" + tiffs.getAbsolutePath());
		// 出力CSVファイルの処理
		File excelFile = null;
		//ダイアログからの出力ファイル名
		String excelPath = this.deliveryCheckGeoTiff1Dialog.getSaveCsv();
		// A null or empty path leaves excelFile null, and process02 then checks files without
		// writing a CSV.
		if(excelPath != null && excelPath.length() > 0 ) {
			//拡張子をチェックする
			excelPath = StringUtil.appendExtension(excelPath,"csv",true);
			excelFile = new File(excelPath);
		}
		// TIFファイルを一括処理する
		this.process02(tifFiles,excelFile);
		
		this.deliveryCheckFrame.report(this.MENU_NAME + " 終了");

	}

    /**
     * 処理02.
     * @param tifFiles
     * @param csvFile
     */
	private void process02(File[] tifFiles, File csvFile) {
		// CSVファイルの指定がなければ照査のみ行う
		if(csvFile != null) {
			// CSVファイルを作成する
			try {
				FileOutputStream 	 outputStream    = new FileOutputStream(csvFile);
				BufferedOutputStream outBStream      = new BufferedOutputStream(outputStream);
				PrintStream 		 outPrintStream  = new PrintStream(outBStream);
				// 全てのtifファイルに対して処理をする
				process03(tifFiles, outPrintStream);
				// Closing also flushes the buffered stream; rows not yet flushed are only on disk
				// after this call.
				outPrintStream.close();
				// ログに出力する
				this.deliveryCheckFrame.report(Reportable.GOODNEWS, csvFile.getAbsolutePath() + "を保存しました");
			} catch (FileNotFoundException cause) {
				// When the CSV cannot be opened, process03 is never called, so no file is checked
				// in this run.
				this.deliveryCheckFrame.warinig(csvFile.getAbsolutePath() + "を保存のために開くことができません");
			}
			
		}else {
			this.process03(tifFiles, null);
		}

	}

    /**
     * 処理03.
     * @param tifFiles
     * @param stream
     */
	private void process03(File[] tifFiles, PrintStream stream) {
		if(stream != null) {
			// The header has eight columns: the file name, then one column per entry of
			// TAG_NUMBER_ENBEDDED.
			stream.println("ファイル名,タイトル,件名,作成者,撮影年月,カメラのモデル,タグ,コメント");
		}

		// 全てのtifファイルに対して処理をする
		for (int loopTif = 0;loopTif < tifFiles.length;loopTif++) {
			this.process04(tifFiles[loopTif],stream);
		}

	}

    /**
     * 処理04.
     * @param tifFile
     * @param stream
     */
	private void process04(File tifFile, PrintStream stream) {
		// 全ての項目を一括取得する
		
		String[] nessesaryTagNames
		= TIFFTagUtil.getNecessaryTagString(tifFile, TAG_NUMBER_ENBEDDED, SEPARATOR, this.reportable);
		// タグが無い場合の処理
		if(nessesaryTagNames == null) {
			// A null result skips the file silently: it gets no CSV row, no warning and no success
			// message.
			return;
		}

		if(stream != null) {
			stream.print(tifFile.getName());
			if(nessesaryTagNames != null) {
				// Each value is preceded by a comma and a null value leaves an empty field; for
				// example, "a.tif" with {"a", null, "x", ...} gives "a.tif,a,,x,...".
				for(int loopStr = 0;loopStr < nessesaryTagNames.length;loopStr++ ) {
					stream.print(",");
					if(nessesaryTagNames[loopStr] != null) {
						stream.print(nessesaryTagNames[loopStr]);
					}
				}
				stream.println();
			}
			
		}
		// １つでも異なるものがある場合にはエラーとする
		int errorCount00 = 0;
		
		// 照査項目
		// タグの「タイトル」がファイル名から拡張子を除いたものと等しいか
		String strTagTitle = nessesaryTagNames[0];
		if(strTagTitle == null || strTagTitle.length() == 0) {
			this.reportable.report(Reportable.WARNING,tifFile.getName() + " タグのタイトルが空白です");
			errorCount00++;
		} else {
			// タイトルは拡張子を除いたファイル名と一致しなければならない
			String tifName = StringUtil.getBodyName(tifFile.getName());
			// The comparison is exact, so case and surrounding spaces must match the file name
			// body.
			if(tifName.compareTo(strTagTitle) != 0) {
				this.reportable.report(Reportable.WARNING,tifFile.getName() + "　ファイル名「" + tifName + "」とタグのタイトル「" + strTagTitle + "」と異なります");
				errorCount00++;
			}
			
		}
		// 絞込み照査
		// 一致の場合にはOKだが、一致しない場合にはOKの名簿の中にあればＯＫとする。
		String[] checkValues = new String[7];
		// タグの「件名」タグ名の一致ＯＫ の照合
		checkValues[1] = this.deliveryCheckGeoTiff1Dialog.getCheck01();
		// タグの「コメント」タグ名の一致ＯＫ
		checkValues[6] = this.deliveryCheckGeoTiff1Dialog.getCheck06();

		// Index 0 (title) was checked above; indices 1 to 6 are checked here, either by exact
		// match or by candidate list.
		for(int nameNum = 1;nameNum <= 6;nameNum++) {
			// 絞込み項目で選択項目があるもの
			String[] selectGroup = null;
			switch(nameNum) {
			case 2: //ダイアログ名：　タグの「作成者」タグ名の一致ＯＫ
				selectGroup = this.deliveryCheckGeoTiff1Dialog.getCheck02();
				break;
			case 4: //ダイアログ名：　　　　　タグの「カメラのモデル」タグ名
				selectGroup = this.deliveryCheckGeoTiff1Dialog.getCheck04();
				break;
			case 5: //ダイアログ名：　タグの「タグ」タグ名の一致ＯＫ
				selectGroup = this.deliveryCheckGeoTiff1Dialog.getCheck05();
				break;
			case 3: //ダイアログ名：　タグの「撮影日時」タグ名の一致ＯＫ
				selectGroup = this.deliveryCheckGeoTiff1Dialog.getCheck03();
				break;
			// Reached only for indices 1 and 6; other indices go to the candidate list below.
			default:
				// 一致照査
				// 項目がなければチェックはしない
				if(checkValues[nameNum] == null || checkValues[nameNum].length() == 0) {
					continue;
				}
				// 項目名
				String strCheckTag = nessesaryTagNames[nameNum];
				// タグ名が空白か　
				if(strCheckTag == null || strCheckTag.length() == 0) {
					this.reportable.report(Reportable.WARNING,tifFile.getName() + " タグの" + TAG_NAME[nameNum] + "が空白です");
					errorCount00++;
					continue;
				}
				String checkTagRemoveSpace = StringUtil.removeLastSpace(StringUtil.removeFirstSpace(strCheckTag));
				// 名前照査
				if(checkValues[nameNum].compareTo(strCheckTag) != 0 
						&& checkValues[nameNum].compareTo(checkTagRemoveSpace) != 0) {
					this.reportable.report(Reportable.WARNING,tifFile.getName() + "　タグ「" + TAG_NAME[nameNum] + "」の内容「" + strCheckTag + "」とダイアログの「" + checkValues[nameNum] + "」が異なります");
					errorCount00++;
				}
				continue;
			}
			// 照合候補の指定がなければチェックしない
			if(selectGroup == null) {
				continue;
			}
			String strTag = nessesaryTagNames[nameNum];
			// タグ名が空白か　
			if(strTag == null || strTag.length() == 0) {
				this.reportable.report(Reportable.WARNING,tifFile.getName() + " タグの" + TAG_NAME[nameNum] + "が空白です");
				errorCount00++;
				continue;
			}
			String strTagFirst = StringUtil.removeFirstSpace(strTag);
			String strTagBoth = StringUtil.removeLastSpace(strTagFirst);
			boolean isOK = false;
			String orStrings = "";
			for (int loopSel = 0; loopSel < selectGroup.length; loopSel++) {
				// For index 3 the match is a substring test on the tag as read; for example,
				// candidate "ab" accepts the tag "xaby".
				if (3 == nameNum) {
					// 撮影日時は部分一致で照合する
					if (strTag.indexOf(selectGroup[loopSel]) >= 0) {
						isOK = true;
						break;
					}
					// orStrings gathers every candidate that was tried, so when nothing matches,
					// the warning lists them all.
					orStrings = orStrings + "「" + selectGroup[loopSel] + "」";
				} else {
					// The tag is compared with leading spaces removed and with both ends trimmed;
					// for example, " M1 " becomes "M1 " and "M1", and candidate "M1" matches the
					// second form.
					if (strTagFirst.compareTo(selectGroup[loopSel]) == 0 || strTagBoth.compareTo(selectGroup[loopSel]) == 0) {
						isOK = true;
						break;
					}
					orStrings = orStrings + "「" + selectGroup[loopSel] + "」";

				}
			}
			if(isOK == false) {
				this.reportable.report(Reportable.WARNING,tifFile.getName() + "　タグ「" + TAG_NAME[nameNum] + "」の内容「" + strTag + "」とダイアログの" + orStrings + "を含んでいません");
				errorCount00++;
				continue;
			}

		}
		
		// エラーがなければ照査OK
		if(errorCount00 == 0) {
			this.reportable.report(Reportable.GOODNEWS,tifFile.getName() + " ダイアログの指定と一致しています");
		}
	}


}
