/*
 * Reads LAS point clouds, either one chosen file or every .las file in a chosen folder, and splits
 * each file's points into intervals wherever the GPS time of consecutive points jumps by at least
 * a set gap. The dialog supplies the gap, the input path and two optional CSV outputs. Control
 * runs from process00 through process01 to process05: process04 checks the header and process05
 * reads the points. The reader is handed this object via setLasPointProcessable, and
 * processLasPoint builds the intervals. The fields marked _private hold per-run and per-file state
 * that the finally blocks of process01 and process05 clear.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASGpsTime;
import ixdefen.file.las.LASGpsTimeUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASReader;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/******************************************************************************/
/**
 * GPS Time 分割 1 のためのクラスです。
 */

public class LASDivideByGpsTime1Action
	extends WelraTroAction implements LASPointProcessable
{
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_2 = "様式6 UAVレーザ計測記録簿(GPS Time)";

	/**
	 * Created on the first dialog or batch call and reused afterwards. Every later step reads the
	 * gap, input path and output paths from it.
	 */
	private LASDivideByGpsTime1Dialog lasDivideByGpsTime1Dialog;

	private static final int NUMBER_OF_DIGITS_3 = 3;

	// [計測の振る舞い]

	private double gpsTimeGap_private = 1.0;
	// GPS Time の隙間（秒）
	// 直前の点との差がこれ以上ある場合に区切る

	// [計測の一時記憶]

	private File fileOpenLas_private = null; // 入力ファイル
	// 現在処理しているファイル
	private double gpsTimeLast_private = 0.0;
	// 直前の GpsTime
	private LASGpsTime lasGpsTime_private = null;
	// 現在処理中の GpsTime の区間
	private ArrayList arrayListLasGpsTime_private = null;
	// 現在処理しているファイルの GpsTime の区間ごとの座標の最小最大、ポイント数

	private CheckInfo confirmInfo_private = null;
	// 確認用の表示情報

	/**
	 * コンストラクタ
	 * @param menuString
	 * @param isToolBar
	 * @param appMediator
	 */
	public LASDivideByGpsTime1Action(String menuString, boolean isToolBar, AppMediator appMediator)
	{
		super(menuString,isToolBar, appMediator);
	}
	//************************************************************************//

	private void processCheckLicense()
	{
		// Only ever sets hasLicense to true. Nothing in this class sets it back to false.
		if( !AppOpt.isLicenseOK()    ) { return ; }
		hasLicense  = true;
	}

	/**
	 * 無ライセンスの確認はここで行う。
	 * @return ダイアログで OK が選ばれたとき true
	 */
	@Override
	public boolean processDialog()
	{
		processCheckLicense();
		if( !hasLicense )
		{
			// When unlicensed, the user must confirm to go on; declining cancels the action before
			// the dialog appears.
			if( appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部のデータ改変します" ) == false )
			{ return false; }
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// On first use the dialog is built, packed and centred. Later calls only re-initialize it,
		// so it keeps its previous position.
		if ( lasDivideByGpsTime1Dialog == null )
		{
			lasDivideByGpsTime1Dialog = new LASDivideByGpsTime1Dialog(menuName, className, null ,appMediator );
			lasDivideByGpsTime1Dialog.initialize();
			lasDivideByGpsTime1Dialog.pack();
			lasDivideByGpsTime1Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			lasDivideByGpsTime1Dialog.initialize();
		}

		lasDivideByGpsTime1Dialog.setVisible(true);

		if( !lasDivideByGpsTime1Dialog.isOK() ){ return false; };

		return true;
	}

	/**
	 * Batch counterpart of processDialog. It prepares the dialog without showing it, passing the
	 * batch file to the constructor on first use or to updateIni afterwards, so process02 can read
	 * its values from the dialog.
	 */
	public void processDialogForBatch(File file, Reportable reportable)
	{
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if ( lasDivideByGpsTime1Dialog  == null )
		{
			lasDivideByGpsTime1Dialog  = new LASDivideByGpsTime1Dialog (menuName, className, file ,appMediator);
			lasDivideByGpsTime1Dialog.initialize();
			lasDivideByGpsTime1Dialog.pack();
			lasDivideByGpsTime1Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			lasDivideByGpsTime1Dialog.updateIni(true, file);
			lasDivideByGpsTime1Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3dMeasure)
	{
		// Returns true whatever happened inside; failures show up only in the report.
		process01(checkInfo, confirmInfo, rect3dMeasure);
		return true;
	}

	/*****************************************************************************
	 * 01, 02, ... GPS Time による分割の処理
	 *****************************************************************************/
	/**
	 * @param checkInfo : ファイルごとの範囲の表示情報
	 * @param confirmInfo : GPS Time の区間ごとの範囲の表示情報
	 * @param rect3dMeasure : 計測範囲の指定（使っていない）
	 */
	public void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3dMeasure)
	{
		// An unlicensed run only warns here and still goes on to process the input.
		if( !hasLicense )
		{
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		// Kept in a field because process05 adds the per-interval boxes through
		// confirmInfo_private, not through a parameter.
		confirmInfo_private = confirmInfo;
		try
		{
			process02(checkInfo, confirmInfo, rect3dMeasure);
		}
		finally
		{
			// Runs even on an early return or exception, so a later run never sees a stale file,
			// last time, interval or display target.
			fileOpenLas_private = null;
			gpsTimeLast_private = 0.0;

			lasGpsTime_private = null;
			arrayListLasGpsTime_private = null;

			confirmInfo_private = null;
		}
	}

	/*****************************************************************************
	 * 入力がフォルダかファイルかで分けて、LAS ファイルごとに処理する
	 * 範囲の制限は使っていない
	 *****************************************************************************/
	/**
	 * @param checkInfo
	 * @param confirmInfo
	 * @param rect3dMeasure
	 */
	public void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3dMeasure)
	{
		// ダイアログの情報から、入力ファイルを取得する
		gpsTimeGap_private = lasDivideByGpsTime1Dialog.getGpsTimeGap();
		// The gap is read once per run, before any point is read, and processLasPoint compares
		// every point against it.
		landReport.report(Reportable.REPORT, "GPS Time の隙間の時間（秒） = " + gpsTimeGap_private );

		// In folder mode the two CSV settings are folders; in file mode they are file paths.
		if( !lasDivideByGpsTime1Dialog.isFileOrFolderFile() )
		{
			/*****************************************************************************
			 * 入力 : フォルダ
			 *****************************************************************************/
			String openLas = lasDivideByGpsTime1Dialog.getOpenLas();
			if ( openLas == null || openLas.length() == 0 )
			{ landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			  return ; }

			File folder_x = new File(openLas);
			if ( !folder_x.exists() )       { landReport.report(Reportable.WARNING, "フォルダ[" + folder_x + "]がありません");   return ; }
			if (  !folder_x.isDirectory() ) { landReport.report(Reportable.WARNING, "フォルダ[" + folder_x + "]はフォルダではありません");   return ; }
			// An empty listing stops the run with a warning, just like a missing or non-folder
			// path.
			File[] file_a = LASFileUtil.listupLasFiles(folder_x, landReport);
			if ( file_a == null || file_a.length == 0 ) { landReport.report(Reportable.WARNING, "フォルダ[" + folder_x + "]に.lasファイルがありません");   return ; }

			landReport.report(Reportable.REPORT, "入力フォルダ " + folder_x.getAbsolutePath());

			File folder_10 = null;
			String saveCsv0 = lasDivideByGpsTime1Dialog.getSaveCsv0();
			// A missing output folder only disables that output, set to null with a warning, and
			// the LAS files are still processed.
			if ( saveCsv0 != null && saveCsv0 .length() > 0 )
			{
				folder_10  = new File(saveCsv0);
				if ( !folder_10.exists() )
				{
					landReport.report(Reportable.WARNING, folder_10.getAbsolutePath() + " 出力用のフォルダがありません");
					folder_10 = null;
				}
			}

			File folder_11 = null;
			String saveCsv1 = lasDivideByGpsTime1Dialog.getSaveCsv1();
			if ( saveCsv1 != null && saveCsv1 .length() > 0 )
			{
				folder_11  = new File(saveCsv1);
				if ( !folder_11.exists() )
				{
					landReport.report(Reportable.WARNING, folder_11.getAbsolutePath() + " 出力用のフォルダがありません");
					folder_11 = null;
				}
			}

			for( int index_1 = 0 ; index_1 < file_a.length ; index_1++ )
			{
				// Resets the progress display and counters for each file. process03 then
				// overwrites measureString0 with the same text plus a trailing space.
				this.measureString0 = (index_1  + 1) + " / " + file_a.length + " " + file_a[index_1].getName();
				this.measureString1 = null;
				measureCountAll = 0L;
				measureCountCurrent = 0L;

				String measureString = "" + (index_1 + 1) + " / " + file_a.length + " " + file_a[index_1].getName()  + " ";

				// Each output folder gets one CSV per input, named from the LAS file's body name
				// plus ".csv".
				String bodyName = StringUtil.getBodyName(file_a[index_1].getName());
				File savedFile_10 = null;
				if ( folder_10 != null )
				{ savedFile_10 = new File(folder_10, bodyName + ".csv"); }
				File savedFile_11 = null;
				if ( folder_11 != null )
				{ savedFile_11 = new File(folder_11, bodyName + ".csv"); }

				process03(measureString, file_a[index_1], savedFile_10, savedFile_11, checkInfo);

				// Requested between files so memory from the previous file's points can be
				// reclaimed before the next is read.
				System.gc(); // ガーベジ・コレクションを要求する

				// キャンセルされたら残りのファイルは処理しない
				if( measureCanceled ) { return ; }
			} //ファイル

		} else
		{
			/*****************************************************************************
			 * 入力 : ファイル
			 *****************************************************************************/
			String openLas = lasDivideByGpsTime1Dialog.getOpenLas();
			if ( openLas == null || openLas.length() == 0 )
			{ landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
			  return ; }

			File fileOpenLas = new File(openLas);
			if ( !fileOpenLas.exists() ) { landReport.report(Reportable.WARNING, fileOpenLas.getAbsolutePath() + "がありません");   return ; }

			// 保存 CSV 0
			File savedFile_10 = null;
			String saveCsv0 = lasDivideByGpsTime1Dialog.getSaveCsv0();
			if ( saveCsv0 != null && saveCsv0 .length() > 0 )
			{
				// If the path lacks the csv extension, ".csv" is added, so "out" becomes
				// "out.csv". Unlike folder mode, the parent folder is not checked here.
				if( !StringUtil.isSameExtension(saveCsv0, "csv") ) { saveCsv0 = saveCsv0 + ".csv"; }
				savedFile_10  = new File(saveCsv0);
			}

			// 保存 CSV 1
			File savedFile_11 = null;
			String saveCsv1 = lasDivideByGpsTime1Dialog.getSaveCsv1();
			if ( saveCsv1 != null && saveCsv1 .length() > 0 )
			{
				if( !StringUtil.isSameExtension(saveCsv1, "csv") ) { saveCsv1 = saveCsv1 + ".csv"; }
				savedFile_11  = new File(saveCsv1);
			}

			// The progress text is the bare file name, since there is no n / total count in file
			// mode.
			this.process03(fileOpenLas.getName() + " ", fileOpenLas, savedFile_10, savedFile_11, checkInfo);
		}
	}
	/**
	 * 処理中の表示文字列を設定して、ファイルを処理する。
	 * @param measureString
	 * @param fileInput_30
	 * @param savedFile_30
	 * @param savedFile_31
	 * @param checkInfo
	 */
	private void process03(String measureString, File fileInput_30
			, File savedFile_30, File savedFile_31, CheckInfo checkInfo)
	{
		this.measureString0 = measureString;
		process04(fileInput_30, savedFile_30, savedFile_31, checkInfo);
	}

	/**
	 * LAS ファイルのヘッダを読み込み、GPS Time の有無を確認する
	 * @param fileInput_30
	 * @param savedFile_30
	 * @param savedFile_31
	 * @param checkInfo
	 */
	private void process04(File fileInput_30
			, File savedFile_30, File savedFile_31, CheckInfo checkInfo)
	{
		/*****************************************************************************
		 * (1) ヘッダの読み取り + チェック
		 *****************************************************************************/
		LASReader lasReader = new LASReader();
		// A header that cannot be read is only logged to ErrorLog, not to the report, and the file
		// is skipped.
		if( !lasReader.readLasHeader(fileInput_30, landReport, false) )
		{
			ErrorLog.println("LASDivideByGpsTime1Action::process03 cannot read header " + fileInput_30.getAbsolutePath());
			return ;
		}

		
		LASHeader header = lasReader.getLasHeader();


		Rect3d rect3dHeader = header.getRect3dHeader();

		Chk.wrt("LASDivideByGpsTime1Action::process04 one x = " + rect3dHeader.minX + " " + rect3dHeader.maxX);
		Chk.wrt("LASDivideByGpsTime1Action::process04 one y = " + rect3dHeader.minY + " " + rect3dHeader.maxY);
		Chk.wrt("LASDivideByGpsTime1Action::process04 one z = " + rect3dHeader.minZ + " " + rect3dHeader.maxZ);

		// Files without GPS time, or whose time type is not week-based, are skipped before their
		// box is added, so they never appear in checkInfo.
		if( !header.hasGpsTime() )
		{
			landReport.report(Reportable.ATTENTION, fileInput_30.getAbsolutePath()
					+ " GPS Time が定義されていないタイプのファイルです");

			return ;
		}

		if( !header.isGpsTimeWeek() )
		{
			landReport.report(Reportable.ATTENTION, "GPS Time Type が standard GPS Time (satellite GPS Time) で未サポートです");

			return ;
		}

		/*****************************************************************************
		 * ヘッダの範囲の表示
		 *****************************************************************************/
		// 表示のため
		long numberOfPointRecords = header.getNumberOfPointRecords(); // ポイント数
		
		Polyline3d boxRect = rect3dHeader.createPolyline3dBox1();
		Point3d textPoint = rect3dHeader.createPoint3d();
		// Counts across all files in the run, and is incremented before each add so every box gets
		// a new number.
		consecutiveChecked += 1;
		String labelString_checked = fileInput_30.getName() + " ポイント数=" + Fmt.insertComma(numberOfPointRecords);
		// The same polyline is passed twice, in the two geometry positions of addInfo.
		checkInfo.addInfo(consecutiveChecked, labelString_checked, boxRect, textPoint, boxRect);
		
		/*****************************************************************************
		 * 点群を読み込む
		 *****************************************************************************/
		process05(fileInput_30, savedFile_30, savedFile_31, checkInfo);
	}

	/**
	 * LAS ファイルの点群を読み込み、GPS Time の隙間で区間に分けて報告、保存する。
	 * @param fileOpenLas
	 * @param savedFile_30 解析の結果を CSV 形式で保存する場合のファイル名
	 * @param savedFile_31 区間の情報を CSV 形式で保存する場合のファイル名
	 * @param checkInfo
	 */
	private void process05(File fileOpenLas, File savedFile_30, File savedFile_31, CheckInfo checkInfo)
	{
		// Clearing the list means the first point of this file starts a fresh interval list with
		// index 0.
		this.fileOpenLas_private = fileOpenLas;
		arrayListLasGpsTime_private = null;

		try
		{
			LASReader lasReader = new LASReader();
			lasReader.setLasPointProcessable(this);
	
			LandFrame landFrame = appMediator.getLandFrame();
			// If reading fails, no report or CSV is written, and any partial intervals are dropped
			// in the finally block.
			if( !lasReader.readLasFile(fileOpenLas, null, landReport, false, landFrame)) {
				ErrorLog.println("LASDivideByGpsTime1Action::process30 fail readLasFile");
				return ;
			}

			// 点が無いファイルでは区間が作られない
			if( arrayListLasGpsTime_private != null )
			{
				Chk.wrt("LASDivideByGpsTime1Action::process30 " + lasGpsTime_private.getGpsTimeInit() );
				Chk.wrt("LASDivideByGpsTime1Action::process30 " + lasGpsTime_private.getGpsTimeTerm() );
			}

			if( arrayListLasGpsTime_private != null )
			{
				// The report lists intervals in reading order, before sorting. Both CSVs and the
				// boxes use the order after Arrays.sort, which is the natural ordering of
				// LASGpsTime.
				LASGpsTime[] lasGpsTime_a = LASGpsTimeUtil.systemArraycopy( arrayListLasGpsTime_private);

				for( int index_1 = 0 ; index_1 < lasGpsTime_a.length ; index_1++ )
				{
					int countPoint = lasGpsTime_a[index_1].getCountPoint();
					landReport.report(Reportable.REPORT, (index_1 + 1) + " / " + lasGpsTime_a.length + " ポイント数=" + Fmt.insertComma(countPoint));
					LASGpsTimeUtil.report(lasGpsTime_a[index_1], " ", landReport);
				}

				Arrays.sort(lasGpsTime_a);

				if( savedFile_30 != null )
				{ processSaveCsv0(lasGpsTime_a, savedFile_30); }

				if( savedFile_31 != null )
				{ LASGpsTimeUtil.saveCsvFile(lasGpsTime_a, savedFile_31, landReport); }

				/*****************************************************************************
				 * 区間ごとの RECT3D の枠の表示
				 *****************************************************************************/
				for( int index_1 = 0 ; index_1 < lasGpsTime_a.length ; index_1++ )
				{
					Rect3d rect3dLas = lasGpsTime_a[index_1].getRect3dLas();
					// Intervals with an invalid box are skipped without advancing
					// consecutiveConfirm, so the numbering has no gaps.
					if( !rect3dLas.isValid() ) { continue; }

					// The label uses the interval's reading-order index, which can differ from the
					// sorted course number in the first CSV.
					String labelLine1 = "" + lasGpsTime_a[index_1].getIndex();
					String labelString = labelLine1 + " ポイント数=" + Fmt.insertComma(lasGpsTime_a[index_1].getCountPoint());
					Polyline3d boxRect = rect3dLas.createPolyline3dBox1();
					Point3d textPoint = rect3dLas.createPoint3d();
					consecutiveConfirm += 1;
					confirmInfo_private.addInfo(consecutiveConfirm, labelString, boxRect, textPoint, boxRect);
				}
			};

			// [処理終わり]
			appMediator.showReportLastRow();
		}
		finally
		{
			// Clears per-file state so the next file, or a later run, always starts a new interval
			// list.
			fileOpenLas_private = null;
			arrayListLasGpsTime_private = null;
		}
	}

	/**
	 * 解析の結果を CSV 形式で保存する場合の処理です。
	 * @param lasGpsTime_a
	 * @param savedFile_30
	 */
	private void processSaveCsv0(LASGpsTime[] lasGpsTime_a, File savedFile_30)
	{
		if( savedFile_30 == null ) { return ; }

		// Try-with-resources closes all three streams even when writing fails. The explicit close
		// below flushes the data before the save is reported.
		try
		(
			FileOutputStream fileOutputStream = new FileOutputStream(savedFile_30);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);
		)
		{
			// One row per interval: a 1-based course number in sorted order, then the start and
			// end times as formatted by getString_hour_minute_second.
			printStream.println("コース,開始時間,終了時間");

			for( int index_1 = 0 ; index_1 < lasGpsTime_a.length ; index_1++ )
			{
				double gpsTimeInit = lasGpsTime_a[index_1].getGpsTimeInit();
				double gpsTimeTerm = lasGpsTime_a[index_1].getGpsTimeTerm();
				printStream.println((index_1 + 1) + ","
									+ LASGpsTimeUtil.getString_hour_minute_second(gpsTimeInit) + "," 
									+ LASGpsTimeUtil.getString_hour_minute_second(gpsTimeTerm));
			}


			printStream.close();
			landReport.reportSave(savedFile_30, "コース数=" + Fmt.insertComma(lasGpsTime_a.length));
		}
		catch(FileNotFoundException exception1)
		{
			landReport.report(Reportable.WARNING, savedFile_30.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch(IOException iOException1)
		{
			landReport.report(Reportable.WARNING, savedFile_30.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	/**
	 * 点ごとに GPS Time の隙間を調べて、区間に分ける
	 */
	@Override
	public void processLasPoint(LASPoint lasPoint)
	{
		// The GPS time of this point, compared against the previous point's time, not the start
		// time of the interval.
		double gpsTimes = lasPoint.getGPSTimes();

		// The first point of a file creates the list and interval 0, which starts at this point's
		// time.
		if( arrayListLasGpsTime_private == null )
		{
			arrayListLasGpsTime_private = new ArrayList<LASGpsTime>();
			// 1つ目
			lasGpsTime_private = new LASGpsTime(0, gpsTimes);
			arrayListLasGpsTime_private.add(lasGpsTime_private);

		} else
		{
			// 2つ目以降
			// gpsTimes と直前の GpsTime の差で コースの変わり目かどうかを判定する(+ または -)
			double diff = gpsTimes - gpsTimeLast_private;

			// The absolute value lets a backward jump also split the run. With a gap of 1.0, going
			// from 100.2 to 101.5 (diff 1.3) opens a new interval, and then 100.9 (diff -0.6)
			// continues it. A difference of exactly 1.0 also splits, because the test is >=.
			if( Math.abs(diff) >= gpsTimeGap_private )
			{
				Chk.wrt("LASDivideByGpsTime1Action::processLasPoint diff = " + diff);

				int index = arrayListLasGpsTime_private.size();
				// The index is the list size before adding, so intervals are numbered 0, 1, 2 in
				// the order they are created.
				lasGpsTime_private = new LASGpsTime(index, gpsTimes);
				arrayListLasGpsTime_private.add(lasGpsTime_private);

				//メモリ計測
				System.gc(); // ガーベジ・コレクションを要求する
				appMediator.updateMemoryStatus();

			} else
			{
				// Only a continuing point moves the interval's last time. A new interval starts
				// with just the time passed to its constructor.
				lasGpsTime_private.setGpsTimeLast(gpsTimes);
			} // LastTime をセットの場合
		}

		// Runs for new and continuing intervals alike, so each point, including the first of an
		// interval, is counted and widens that interval's box.
		lasGpsTime_private.incrementCountPoint();
		lasGpsTime_private.expandRect3dLas(lasPoint);
		// Updated last, so the next point is compared with this point's time.
		gpsTimeLast_private = gpsTimes;
	}
}
