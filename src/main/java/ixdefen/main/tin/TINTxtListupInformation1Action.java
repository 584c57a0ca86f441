/*
 * Walks a folder tree of TIN text files, finds the outline edges of each file's triangle mesh, and
 * writes a CSV table of how many closed and open outlines each file has, with an optional DXF file
 * per input for checking. process03 checks the folders chosen in the dialog, then calls the
 * recursive process04 twice: a counting pass that fills countTxtFile_private for progress display,
 * and a working pass that hands each file to process05. process05 records every triangle edge with
 * L/R direction counts through a segment tile, links the unpaired edges into a network and reads
 * its paths back. The rows are collected in one list that processSaveCsv writes out, also when
 * memory runs out partway through.
 */
package ixdefen.main.tin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 計測機能。
 * TIN(.txt)の情報を調べる。
 *
 */
public class TINTxtListupInformation1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;


	/** メニューの名称 */
	private static final String MENU_NAME = "TIN(.txt)の情報を調べる(輪郭線)";

	/** ダイアログ */
	private TINTxtListupInformation1Dialog tinTxtListupInformation1Dialog;

	/**
	 * Layer names for closed and open outline paths in the verification DXF.
	 */
	private static final String LAYER_NAME_POLYGON = "POLYGON";

	private static final String LAYER_NAME_POLYLINE = "POLYLINE";

	/**
	 * Number of TIN text files found in the counting pass; it is set to zero before counting and
	 * again when process01 finishes, whether or not processing throws.
	 */
	private int countTxtFile_private;

	/**
	 * コンストラクタ。
	 *
	 * @param d		メディエータ
	 */
	public TINTxtListupInformation1Action(boolean b, AppMediator d) {
		super(MENU_NAME, b, d);
	}

	/**
	 * ライセンスチェック。
	 */
	private void processCheckLicense() {

		if ( AppOpt.isLicenseOK() ) {
			hasLicense = true;
		}

		hasLicense = true;
	}

	/**
	 * コマンドの入力ダイアログを表示する。
	 *
	 * @return		OKボタンでダイアログを閉じた場合は、true
	 * 				キャンセルボタン および [×]ボタンで閉じた場合は、false
	 */
	@Override
	public boolean processDialog() {


		processCheckLicense();

		String classname = Util.getClassName();


		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built and centred only on first use; later calls reuse it and only
		// re-initialize its fields.
		if ( tinTxtListupInformation1Dialog == null ) {
			tinTxtListupInformation1Dialog = new TINTxtListupInformation1Dialog(MENU_NAME, classname, null, appMediator);
			tinTxtListupInformation1Dialog.initialize();
			tinTxtListupInformation1Dialog.pack();
			tinTxtListupInformation1Dialog.setLocationToCenter(landFrame);
		}
		else {
			tinTxtListupInformation1Dialog.initialize();
		}

		tinTxtListupInformation1Dialog.setVisible(true);

		if ( !tinTxtListupInformation1Dialog.isOK() ) return false;





		return true;
	}

	/**
	 * バッチ処理のためのコマンドの入力ダイアログを表示する。
	 */
	public void processDialogForBatch(File iniFile, Reportable report) {

		processCheckLicense();

		String classname = Util.getClassName();


		LandFrame landFrame = appMediator.getLandFrame();

		// Uses the same lazy creation as processDialog, but the dialog takes its settings from
		// iniFile and is never shown; a reused dialog is pointed at the new ini file before it is
		// re-initialized.
		if ( tinTxtListupInformation1Dialog == null ) {
			tinTxtListupInformation1Dialog = new TINTxtListupInformation1Dialog(MENU_NAME, classname, iniFile, appMediator);
			tinTxtListupInformation1Dialog.initialize();
			tinTxtListupInformation1Dialog.pack();
			tinTxtListupInformation1Dialog.setLocationToCenter(landFrame);
		}
		else {
			tinTxtListupInformation1Dialog.updateIni(true, iniFile);
			tinTxtListupInformation1Dialog.initialize();
		}

	}

	@Override
	public boolean process00(CheckInfo checkInfo0,
			CheckInfo checkInfo1, Rect3d rect) {
		// Results go to landReport and to files, so this returns true in every case.
		process01(checkInfo0, checkInfo1, rect);
		return true;
	}

	private void process01(CheckInfo checkInfo0,
			CheckInfo checkInfo1, Rect3d rect) {

		if ( !hasLicense ) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		try {


			// 本処理
			process02(checkInfo0, checkInfo1, rect);


		} finally {

			// Clearing the counter in finally leaves it at zero for the next run even when
			// processing aborts with an error such as OutOfMemoryError.
			countTxtFile_private = 0;
		}




	}

	private void process02(CheckInfo checkInfo0,
			CheckInfo checkInfo1, Rect3d rect) {

		process03(checkInfo0, checkInfo1, rect);

	}


	/**
	 * フォルダ内のTIN(.txt)ファイルを調べ、集計表をCSVファイルに保存する処理
	 */
	private void process03(CheckInfo checkInfo0,
			CheckInfo checkInfo1, Rect3d rect) {

		String dirPathTxt = tinTxtListupInformation1Dialog.getOpenTxt();
		// An empty or missing TXT folder, or a DXF folder that does not exist, stops processing
		// with a warning before any file is counted; an empty DXF path only turns DXF output off.
		if ( dirPathTxt == null || dirPathTxt.length() == 0 ) {
			landReport.report(Reportable.WARNING, "TIN(.txt)のフォルダが指定されていません");
			return ;
		}

		File dirTxt = new File(dirPathTxt);
		if ( !dirTxt.exists() ) {
			landReport.report(Reportable.WARNING, dirTxt.getAbsolutePath() + " TIN(.txt)のフォルダありません");
			return ;
		}

		landReport.report(Reportable.REPORT, "フォルダ... " + dirTxt.getAbsolutePath());

		File dirDxf_save = null;
		String dirPathDxf = tinTxtListupInformation1Dialog.getSaveDxf0();
		if ( dirPathDxf != null && dirPathDxf.length() > 0 ) {
			dirDxf_save = new File(dirPathDxf);

			if ( !dirDxf_save.exists() ) {
				landReport.report(Reportable.WARNING, dirDxf_save.getAbsolutePath() + " DXFファイル保存のフォルダがありません");
				return ;
			}
		}

		// フォルダの階層。
		String folder = "";

		countTxtFile_private = 0;

		// 最初の処理ループ。
		// measureCountAllの件数だけ数えるだけ。
		process04(dirTxt, true, folder, dirDxf_save, null);

		landReport.report(Reportable.REPORT, "TIN(.txt)ファイルの総数 = " + Fmt.insertComma(countTxtFile_private));
		appMediator.showReportLastRow();


		// キャンセルボタンで中断した場合のデータを保存するためのリスト。
		ArrayList arrayList = new ArrayList(consecutiveChecked);


		// Progress values for the working pass: measureCountCurrent counts processed files against
		// the total found by the counting pass.
		measureCountAll = countTxtFile_private;
		measureCountCurrent = 0;


		try {

			// 本番 処理ループ。
			process04(dirTxt, false, folder, dirDxf_save, arrayList);

		}
		catch ( OutOfMemoryError ex ) {
			// On OutOfMemoryError the rows gathered so far are still written to the CSV with a
			// note line, and the error is then rethrown to the caller.
			Chk.wrt("TINTxtListupInformation1Action::process03 OutOfMemoryError");

			if ( !arrayList.isEmpty() ) {

				System.gc();

				Object[] termArray = arrayList.toArray();
				DataSetReport[] dataSetReport = new DataSetReport[termArray.length];
				System.arraycopy(termArray, 0, dataSetReport, 0, termArray.length);

				// 作成した集計表をCSVファイルに保存する
				processSaveCsv(dataSetReport, ex);

			}

			throw ex;
		}


		// After a normal or cancelled run the CSV is written only if at least one file produced a
		// row; files that could not be read or had no outline add no row.
		if ( !arrayList.isEmpty() ) {
			Chk.wrt("TINTxtListupInformation1Action::process03 arrayList.size = " + arrayList.size());

			Object[] termArray = arrayList.toArray();
			DataSetReport[] dataSetReport = new DataSetReport[termArray.length];
			System.arraycopy(termArray, 0, dataSetReport, 0, termArray.length);

			// 作成した集計表をCSVファイルに保存する
			processSaveCsv(dataSetReport, null);
		}


	}

	private void process04(File dirTxt, boolean isLoop1,
			String temporaryFileName, File dirDxf_save,
			ArrayList arrayList) {

		// listFiles returns null when the path is not a readable directory, so such a path
		// contributes nothing.
		File[] fileList = dirTxt.listFiles();
		if ( fileList == null ) return ;

		for ( int i = 0; i < fileList.length; i++ ) {

			if ( fileList[i].isFile() ) {

				boolean isTxt = StringUtil.isSameExtension(fileList[i].getName(), "txt");

				// A file is counted or processed only if it has a txt extension and TXTFileUtil
				// accepts it as TIN text; both passes use this same test, so the total matches the
				// files processed.
				if ( isTxt && TXTFileUtil.isTinTxtFile_9_10(fileList[i], landReport) ) {

					// 最初の処理ループ。
					// measureCountAllの件数だけ数えるだけ。
					if ( isLoop1 ) {

						countTxtFile_private++;
					}
					else {

						// Progress text such as "3 / 10 path", where 3 is the one-based position
						// of the current file.
						measureString0 = (measureCountCurrent + 1) + " / " + measureCountAll + " " + fileList[i].getAbsolutePath();

						// 本番 処理。
						process05(fileList[i], temporaryFileName, dirDxf_save, arrayList);
						measureCountCurrent++;

						System.gc();

						appMediator.updateMemoryStatus();
						appMediator.showReportLastRow();
					}
				}
			}
			else if ( fileList[i].isDirectory() ) {
				// Each subfolder name is appended to the prefix with an underscore, so a file in
				// sub1/sub2 gets the prefix "sub1_sub2_", which later starts its DXF file name.
				process04(fileList[i], isLoop1, temporaryFileName +
						fileList[i].getName() + "_", dirDxf_save, arrayList);
			}

			// The cancel flag is tested after every entry, and each recursion level tests it again
			// after returning, so a cancel stops the whole tree walk.
			if ( measureCanceled ) {
				break;
			}
		}
	}

	private void process05(File file,
			String temporaryFileName, File dirDxf_save,
			ArrayList arrayList) {

		Chk.wrt("TINTxtListupInformation1Action::process05 prefix = " + temporaryFileName);

		// The row is created first but is added to arrayList only after the outline has been
		// found; any early return drops it.
		DataSetReport dataSetReport = new DataSetReport(file);


		TriPoint[]  triPoint =
				TINTxtReaderUtil.createTriPointArray(file, landReport, false);

		if ( triPoint == null ) {
			return ;
		}

		Rect2d rect2d = new Rect2d();
		rect2d.expand(triPoint);


		// The tile index over the file's 2D extent is used to find out whether an edge with the
		// same endpoints was already recorded.
		CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect2d, triPoint.length);

		// apex4 repeats apex0 at the end so that the inner loop walks the three edges 0→1, 1→2 and
		// 2→0 through jj and kk.
		Point3d[] apex4 = new Point3d[4];
		// Three edges per triangle is the largest number of distinct edges the file can produce.
		ArrayList arrayListSement = new ArrayList(triPoint.length * 3);

		for ( int ii = 0; ii < triPoint.length; ii++ ) {

			apex4[0] = triPoint[ii].apex0;
			apex4[1] = triPoint[ii].apex1;
			apex4[2] = triPoint[ii].apex2;
			apex4[3] = triPoint[ii].apex0;

			for ( int jj = 0, kk = 1; kk < 4; jj++, kk++ ) {


				Object objectDataSetSement = checkSegmentTile.
						getSameSegmentSource(
								apex4[jj].x, apex4[jj].y, apex4[jj].z,
								apex4[kk].x, apex4[kk].y, apex4[kk].z, false);

				if ( objectDataSetSement == null ) {

					// A first-seen edge keeps the direction of the triangle that created it and
					// starts with counterL at 1.
					DataSetSegment dataSetSegment = new DataSetSegment(
							apex4[jj].x, apex4[jj].y, apex4[jj].z,
							apex4[kk].x, apex4[kk].y, apex4[kk].z );


					checkSegmentTile.addSegment(
							apex4[jj].x, apex4[jj].y, apex4[jj].z,
							apex4[kk].x, apex4[kk].y, apex4[kk].z,
							dataSetSegment );


					arrayListSement.add(dataSetSegment);

				}
				else {
					DataSetSegment dataSetSegment = (DataSetSegment)objectDataSetSement;

					// 隣接する三角形の頂点がL 対 Rにさせる。

					boolean isFirstInitial = Geom3d.isSame(apex4[jj].x, apex4[jj].y, apex4[jj].z, dataSetSegment.initX, dataSetSegment.initY, dataSetSegment.initZ);

					if ( isFirstInitial ) {
						dataSetSegment.incrementL();
					}
					else {
						dataSetSegment.incrementR();
					}


				}
			}
		}

		if ( arrayListSement.isEmpty() ) {
			ErrorLog.println("TINTxtListupInformation1Action::process05 arrayListSement is empty");
			return ;
		}
		Object[] termArray = arrayListSement.toArray();
		DataSetSegment[] dataSetSegment = new DataSetSegment[termArray.length];
		System.arraycopy(termArray, 0, dataSetSegment, 0, termArray.length);



		Chk.wrt("TINTxtListupInformation1Action::process05 triPoint.length = " + Fmt.insertComma(triPoint.length));
		Chk.wrt("TINTxtListupInformation1Action::process05 dataSetSegment.length = " + Fmt.insertComma(dataSetSegment.length));



		NetWork netWork = new NetWork(rect2d, dataSetSegment.length);

		int countLink = 0;
		for ( int ii = 0; ii < dataSetSegment.length; ii++ ) {

			// diff = L − R: an inner edge shared by two triangles walking it in opposite
			// directions gives 1 − 1 = 0 and is skipped; an edge used by a single triangle gives 1
			// − 0 = 1 and is an outline edge; any other value, such as 2 when both neighbours walk
			// the same way, is logged and linked as well.
			int diff = dataSetSegment[ii].getCountL() -
					dataSetSegment[ii].getCountR();

			if ( diff == 0 ) {
				// 隣接する三角形の頂点がLR対になっています。
			}
			else if ( diff == 1 ) {
				// 輪郭線です。

				netWork.addLink3D(
						dataSetSegment[ii].initX, dataSetSegment[ii].initY, dataSetSegment[ii].initZ,
						dataSetSegment[ii].termX, dataSetSegment[ii].termY, dataSetSegment[ii].termZ,
						dataSetSegment[ii] );

				countLink++;
			}
			else {
				Chk.wrt("TINTxtListupInformation1Action::process05 diff = " + diff);

				netWork.addLink3D(
						dataSetSegment[ii].initX, dataSetSegment[ii].initY, dataSetSegment[ii].initZ,
						dataSetSegment[ii].termX, dataSetSegment[ii].termY, dataSetSegment[ii].termZ,
						dataSetSegment[ii] );

				countLink++;

			}

		}
		if ( countLink == 0 ) {
			ErrorLog.println("TINTxtListupInformation1Action::process05 countAdd is zero");
			return ;
		}


		// The network joins the linked edges into paths; closed paths are counted as polygons and
		// open ones as polylines.
		NetPath[] netPath = netWork.getNetPath();
		if ( netPath == null ) {
			ErrorLog.println("TINTxtListupInformation1Action::process05 netPath is null");
			return ;
		}

		Chk.wrt("TINTxtListupInformation1Action::process05 netPath.length = " + Fmt.insertComma(netPath.length));

		int countPolygon = 0;
		int countPolyline = 0;

		for ( int ii = 0; ii < netPath.length; ii++ ) {

			if ( netPath[ii].isClosed() ) {
				countPolygon++;
			}
			else {
				countPolyline++;
			}

		}



		// Date-time text for the CSV, taken from the file by Util.getFileInfoString0.
		dataSetReport.stringDateTime = Util.getFileInfoString0(file);

		dataSetReport.countPolygon = countPolygon;

		dataSetReport.countPolyline = countPolyline;

		arrayList.add(dataSetReport);


		// 検算用のDXFファイルを作成する。
		if ( dirDxf_save != null ) {

			// The DXF name is the folder prefix plus the body name of the TXT file, placed
			// directly in the DXF folder, for example "sub1_x.dxf".
			String filePath = temporaryFileName + StringUtil.getBodyName(file.getName());
			processSaveDxf(netPath, new File(dirDxf_save, filePath + ".dxf"));

		}

	}





	/**
	 * 集計表をcsvファイルに保存する。
	 *
	 * @param ar			集計表の行
	 * @param oomError		メモリ不足で中断した場合のエラー、それ以外はnull
	 */
	private void processSaveCsv(DataSetReport[] ar, OutOfMemoryError oomError) {

		String saveCsv = tinTxtListupInformation1Dialog.getSaveCsv0();
		if ( saveCsv == null || saveCsv.length() == 0 ) {
			return ;
		}
		else {

			// ".csv" is appended when the chosen name does not already have that extension.
			if ( !StringUtil.isSameExtension(saveCsv, "csv") ) {
				saveCsv += ".csv";
			}
		}


		File fileCsv = new File(saveCsv);

		FileOutputStream  fileOut = null;
		PrintStream printStream = null;
		try {

			fileOut = new FileOutputStream(fileCsv);
			printStream = new PrintStream(fileOut);

			String line;

			// ヘッダ。
			line = "ファイル,日時,ポリゴンの数,ポリラインの数";
			printStream.println(line);


			// Each row holds the path, date-time, polygon count and polyline count; a null date or
			// a zero count leaves that field empty, so a file with 2 polygons and no polylines
			// ends in ",2,".
			for ( int i = 0; i < ar.length; i++ ) {

				String filePathTxt = ar[i].fileOpenTxt.getAbsolutePath();

				if ( ar[i].stringDateTime != null ) {
					line = filePathTxt + "," + ar[i].stringDateTime;
				}
				else {
					line = filePathTxt + ",";
				}

				if ( ar[i].countPolygon > 0 ) {
					line += "," + ar[i].countPolygon;
				}
				else {
					line += ",";
				}

				if ( ar[i].countPolyline > 0 ) {
					line += "," + ar[i].countPolyline;
				}
				else {
					line += ",";
				}

				printStream.println(line);
			}

			// Trailing note lines record whether the table stopped early from lack of memory or
			// from the cancel button.
			if ( oomError != null ) {
				printStream.println("メモリ不足で、中断しました");
			}
			if ( measureCanceled ) {
				printStream.println("キャンセルボタンで、中断しました");
			}


			landReport.reportSave(fileCsv, "データの行数=" + Fmt.insertComma(ar.length));
		} catch (FileNotFoundException ex) {

			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + " 保存のため開くことができません");

			return ;

		} finally {
			// Closing the PrintStream also closes the FileOutputStream it wraps.
			if ( printStream != null ) {
				printStream.close();
			}

		}

	}


	/**
	 * 輪郭線の経路を検証用のDXFファイルに保存する。
	 *
	 * @param netPath		輪郭線の経路
	 * @param dxfFile			DXFファイル
	 *
	 */
	private void processSaveDxf(NetPath[] netPath, File dxfFile) {

		// The range starts empty and is filled by updateDataRect after all paths have been added.
		Rect3d rangeDxf = new Rect3d();
		DXFData dxfData = new DXFData(rangeDxf, dxfFile.getName(), dxfFile.getAbsolutePath());


		dxfData.addLayer(LAYER_NAME_POLYGON, 4, 0);

		dxfData.addLayer(LAYER_NAME_POLYLINE, 6, 0);


		for ( int i = 0; i < netPath.length; i++ ) {

			// Each path becomes a 3D polyline and goes to the POLYGON layer when closed, otherwise
			// to the POLYLINE layer.
			Polyline3d polyline3d = netPath[i].createPolyline3d();

			if ( polyline3d.isClosed() ) {
				dxfData.addPolygon(polyline3d, LAYER_NAME_POLYGON);
			}
			else {
				dxfData.addPolyline(polyline3d, LAYER_NAME_POLYLINE);
			}


		}


		dxfData.updateDataRect();


		ArrayList[][] paintContext = null;

		boolean isNoLicense = !hasLicense;

		boolean isOk = dxfData.writeToFile(dxfFile.getAbsolutePath(), paintContext, isNoLicense, landReport);


		if ( isOk ) {

			// The reported count covers all paths, closed and open together.
			landReport.reportSave(dxfFile, "ポリライン" + "の数=" + Fmt.insertComma(netPath.length));
		}
	}

	/**
	 * One CSV row: the source TXT file, its date-time text and its closed and open outline counts,
	 * all set by process05 before the row is added.
	 */
	private class DataSetReport {

		final File fileOpenTxt;

		String stringDateTime;


		int countPolygon;

		int countPolyline;

		DataSetReport(File file) {
			fileOpenTxt = file;
		}
	}

	/**
	 * Triangle edge that counts the triangles walking it in its stored direction (L) and in the
	 * reverse direction (R); L − R identifies outline edges.
	 */
	private class DataSetSegment extends Segment3d {

		private int counterL = 0;

		private int counterR = 0;

		/**
		 * 辺を作成した三角形の分として、counterLを1から始める。
		 */
		DataSetSegment(
				double initialX0, double initialY0,	double initialZ0,
				double terminalX0, double terminalY0, double terminalZ0) {

			super(initialX0, initialY0, initialZ0, terminalX0, terminalY0, terminalZ0);


			counterL = 1;
		}

		void incrementL() {
			counterL++;
		}

		void incrementR() {
			counterR++;
		}

		int getCountL() {
			return counterL;
		}

		int getCountR() {
			return counterR;
		}

	}
}
