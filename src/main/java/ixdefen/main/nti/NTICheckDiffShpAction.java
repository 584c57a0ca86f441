/*
 * Compares two folders of shapefiles whose files are paired by identical name. It reports each
 * record of one file that has no matching geometry in the other, or whose basic attribute fields
 * differ from every match. actionPerformed shows the dialog and starts a worker thread; process0
 * and process1 handle the cursor, memory errors and reporting; process2 pairs the files; process3
 * checks each pair and hands it to processPoint or processPoly. Those two look records up in a
 * spatial index built from the second file. Progress goes through the inherited measure fields,
 * and every finding is collected in one CheckInfo with its coordinate.
 */
package ixdefen.main.nti;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * シェープファイル比較アクション。
 * たとえば変換前と変換後のシェープファイルの違いを確認する。<BR>
 */
public class NTICheckDiffShpAction extends MeasurableAction{
	/** メニュー名 */
	public static final String MENU_NAME = "シェープファイル比較";
	/** ポイントの場合のブロック当たりの点数 */
	private static final int POINT_PER_TILE = 30;
	/** ポリゴンの場合のブロック当たりの矩形数 */
	private static final int RECTANGLE_PER_TILE = 30;

	/** 図式コード文字列 */
	private static final String STRING図式コード = "図式コード";


	/**
	 * Mediator for the frame, report, dialogs and status bar; set once in the constructor and used
	 * from both the event thread and the worker thread.
	 */
	private AppMediator appMediator;
	/**
	 * Created on the first run and reused afterwards; once OK is pressed, process2 reads both
	 * folder paths and the two direction flags from it on the worker thread.
	 */
	private NTICheckDiffShpDialog ntiCheckDiffShpDialog;


	/**
	 * コンストラクタ。
	 *
	 * @param appMediator 中間管理者。
	 */
	public NTICheckDiffShpAction(AppMediator appMediator){
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}


	/**
	 * 実行する Please Do It.
	 *
	 * @param evt アクションイベント。
	 */
	public void actionPerformed(ActionEvent evt){
		// Called first on every invocation, before the license prompt and the dialog, so a run
		// that is abandoned early still starts from this call.
		super.measureInitialize();

		//ライセンス許可不許可
		boolean isLicenseLimited = false;
		// Without a license the user must confirm to go on; declining returns before the dialog
		// opens, and accepting sets the flag that is handed to the worker.
		if(!AppOpt.isLicenseOK()){
			//ライセンス認証済みのみ?
			if(!appMediator.showConfirmDialog(
				MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")){
				return;
			}
			isLicenseLimited = true;
		}

		LandFrame landFrame = appMediator.getLandFrame();

		//ダイアログ初期化。
		//２回目以降もダイアログのプロパティを再設定する。
		if(ntiCheckDiffShpDialog == null){
			// First use builds, packs and centres the dialog on the main frame; later uses only
			// call initialize again, keeping the size and position from the first time.
			ntiCheckDiffShpDialog
				= new NTICheckDiffShpDialog(MENU_NAME, appMediator);
			ntiCheckDiffShpDialog.initialize();
			ntiCheckDiffShpDialog.pack();
			ntiCheckDiffShpDialog.setLocationToCenter(landFrame);
		}else{
			ntiCheckDiffShpDialog.initialize();
		}

		//ダイアログ表示。
		ntiCheckDiffShpDialog.show();

		//ＯＫボタン押下なし。
		if(!ntiCheckDiffShpDialog.isOK()){
			// Cancel or close ends here, before the report panel or status bar is touched.
			return;
		}

		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		// Work continues on a separate thread, so actionPerformed returns right after starting it.
		spawn(isLicenseLimited);

	}


	/**
	 * 別スレッドで開始する。
	 *
	 * @param isLicenseLimited ライセンス制限。
	 */
	private void spawn(final boolean isLicenseLimited){

		Runnable runnable = new Runnable(){
			public void run(){
				process0(isLicenseLimited);
			}
		};
		new Thread(runnable).start();

	}


	/**
	 * メモリ不足をキャッチして報告する。<BR>
	 *
	 * @param isLicenseLimited ライセンス制限。
	 */
	private void process0(boolean isLicenseLimited){

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorPrev = landFrame.getCursor();
		// The previous cursor is saved first so the finally block can restore it on success,
		// cancellation or a memory error.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try{
			//進捗モニター表示。
			(new MonitorMulti(this, MENU_NAME)).spawn(appMediator.getLandFrame());

			// The progress monitor is given this action, so it reads the measure fields that
			// process2 updates.
			process1(isLicenseLimited);
		}catch(OutOfMemoryError e){
			// Only OutOfMemoryError is caught here: the trace is printed, garbage collection is
			// requested, and a warning goes to the report and to a dialog. Other throwables are
			// not caught, though the finally block still runs.
			e.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING,
				"メモリ不足のためシェープファイル比較が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}finally{
			landFrame.setCursor(cursorPrev);
			// Set on every exit path, including the memory-error path, so completion is always
			// flagged in the inherited field.
			measureProcessDone = true;
		}
	}


	/**
	 * 実際の処理。
	 *
	 * @param isLicenseLimited ライセンス制限。
	 */
	private void process1(boolean isLicenseLimited){

		// Created before any work so its final report covers the whole comparison.
		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		//報告用
		CheckInfo checkInfo = new CheckInfo(1000);

		//実際の処理。
		process2(checkInfo, isLicenseLimited);

		//キャンセルされていないか?
		if(measureCanceled){
			// A cancelled run still publishes whatever findings were collected before the cancel.
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		//要確認座標１として設定。
		appMediator.setCheckInfoChecked2(null);//閉じる
		// Check list 2 is cleared and this run's findings become check list 1; the coordinate list
		// panel opens only when at least one finding exists.
		appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
		if(checkInfo.size() > 0){
			appMediator.popCoordListPanelChecked1();//要確認座標１一覧表示。
		}
		// Redraw so the new check markers become visible.
		appMediator.updateDraw();
		appMediator.draw2D();

		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR,
			performance.getMemoryInformation(true));

		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}


	/**
	 * 実際の処理その２。
	 *
	 * @param checkInfo 報告用。
	 * @param isLicenseLimited ライセンス制限。
	 */
	private void process2(CheckInfo checkInfo, boolean isLicenseLimited){
		LandReport landReport = appMediator.getLandReport();
		//すべてのSHPファイルを取得する。

		//変換前のSHPファイルを並べる。
		File inputFileOrg = new File(ntiCheckDiffShpDialog.getInputFolderOrg());
		// A missing folder stops the whole run, so neither comparison direction is done.
		if(!inputFileOrg.exists()){
			landReport.report(Reportable.WARNING, "フォルダ「"
				+ inputFileOrg.getAbsolutePath() + "]がありません");
			return;
		}
		File[] orgFilesAll = inputFileOrg.listFiles();
		// File.listFiles returns null when the path is not a directory or cannot be read; that
		// case is reported as a folder without files.
		if(orgFilesAll == null){
			landReport.report(Reportable.WARNING, "フォルダ「"
				+ inputFileOrg.getAbsolutePath() + "]にファイルがありません");
			return;
		}

		ArrayList orgFiles = new ArrayList(orgFilesAll.length);
		for(int i = 0; i < orgFilesAll.length; i++){
			// Only entries with the shp extension are kept; sidecar files and subfolders are
			// skipped.
			if(StringUtil.isSameExtension(orgFilesAll[i].getName(), "shp")){
				orgFiles.add(orgFilesAll[i]);
			}
		}
		if(orgFiles.isEmpty()){
			landReport.report(Reportable.WARNING, "フォルダ「"
				+ inputFileOrg.getAbsolutePath() + "]に.shpファイルがありません");
			return;
		}

		// The raw list is copied through an Object array into a typed File array.
		Object[] orgObject = orgFiles.toArray();
		File[] orgShpFileArray = new File[orgObject.length];
		System.arraycopy(orgObject, 0, orgShpFileArray, 0, orgObject.length);


		//変換後のSHPファイルを並べる。
		File inputFileDst = new File(ntiCheckDiffShpDialog.getInputFolderDst());
		// The destination folder goes through the same three checks as the source folder: it must
		// exist, be listable, and hold at least one .shp file.
		if(!inputFileDst.exists()){
			landReport.report(Reportable.WARNING, "フォルダ「"
				+ inputFileDst.getAbsolutePath() + "]がありません");
			return;
		}
		File[] dstFilesAll = inputFileDst.listFiles();
		if(dstFilesAll == null){
			landReport.report(Reportable.WARNING, "フォルダ「"
				+ inputFileDst.getAbsolutePath() + "]にファイルがありません");
			return;
		}
		ArrayList dstFiles = new ArrayList(dstFilesAll.length);
		for(int i = 0; i < dstFilesAll.length; i++){
			if(StringUtil.isSameExtension(dstFilesAll[i].getName(), "shp")){
				dstFiles.add(dstFilesAll[i]);
			}
		}
		if(dstFiles.isEmpty()){
			landReport.report(Reportable.WARNING, "フォルダ「"
				+ inputFileDst.getAbsolutePath() + "]に.shpファイルがありません");
			return;
		}

		Object[] dstObject = dstFiles.toArray();
		File[] dstShpFileArray = new File[dstObject.length];
		System.arraycopy(dstObject, 0, dstShpFileArray, 0, dstObject.length);


		//変換前に同じシェープがあるかをチェック。
		if(ntiCheckDiffShpDialog.isDiffOrgDst()){

			// First direction: each source file is looked for among the destination files, and its
			// records are then searched for in the destination file.
			landReport.report(Reportable.REPORT,
				"***** 変換前と同じシェープが変換後にあるか *****");
			// The total is the file count; measureCountCurrent is zero-based while the label is
			// one-based, so the third of 5 files shows "3/5 name" with a count of 2.
			measureCountAll = orgShpFileArray.length;
			for(int i = 0; i < orgShpFileArray.length; i++){
				if(measureCanceled){
					break;
				}

				measureCountCurrent = i;
				measureString0
					= (i + 1) + "/" + orgShpFileArray.length
					+ " " + orgShpFileArray[i].getName();

				//同じ名前のシェープがあるか。
				boolean isExist = false;
				String orgShpName = orgShpFileArray[i].getName();
				for(int k = 0; k < dstShpFileArray.length; k++){
					// Names must match exactly, case included; only the first match is compared,
					// and a file with no match gets one warning.
					if(orgShpName.compareTo(dstShpFileArray[k].getName()) == 0){
						isExist = true;
						process3(orgShpFileArray[i], dstShpFileArray[k], checkInfo);
						break;
					}
				}
				if(!isExist){
					landReport.report(Reportable.WARNING,
						orgShpFileArray[i].getAbsolutePath()
						+ "と同じ名前のファイルが" + inputFileDst.getAbsolutePath()
						+ "にありません");
				}
			}
		}

		// Reverse direction with the roles swapped. Only records of the first argument are
		// searched for in the second, so enabling both directions also finds records that exist
		// only in the destination.
		if(ntiCheckDiffShpDialog.isDiffDstOrg()){

			landReport.report(Reportable.REPORT,
				"***** 変換後と同じシェープが変換前にあるか *****");
			// Progress restarts from zero for this second pass over the destination files.
			measureCountAll = dstShpFileArray.length;
			for(int i = 0; i < dstShpFileArray.length; i++){
				if(measureCanceled){
					break;
				}

				measureCountCurrent = i;
				measureString0
					= (i + 1) + "/" + dstShpFileArray.length
					+ " " + dstShpFileArray[i].getName();

				//同じ名前のシェープがあるか。
				boolean isExist = false;
				String dstShpName = dstShpFileArray[i].getName();
				for(int k = 0; k < orgShpFileArray.length; k++){
					if(dstShpName.compareTo(orgShpFileArray[k].getName()) == 0){
						isExist = true;
						process3(dstShpFileArray[i], orgShpFileArray[k], checkInfo);
						break;
					}
				}
				if(!isExist){
					landReport.report(Reportable.WARNING,
						dstShpFileArray[i].getAbsolutePath()
						+ "と同じ名前のファイルが" + inputFileOrg.getAbsolutePath()
						+ "にありません");
				}
			}
		}
	}


	/**
	 * 実際の処理その３。
	 *
	 * @param shpFile1 比較元シェープファイル。
	 * @param shpFile2 比較先シェープファイル。
	 * @param checkInfo 報告用。
	 */
	private void process3(File shpFile1, File shpFile2, CheckInfo checkInfo){
		LandReport landReport = appMediator.getLandReport();

		//SHPファイルを読み込む。
		SHPData firstShpData = SHPReadAction.readShpFile(
			shpFile1, false, appMediator);
		// A null result from readShpFile is reported as unreadable, and only this pair is skipped.
		if(firstShpData == null){
			landReport.report(Reportable.WARNING,
				shpFile1.getAbsolutePath() + "がリードできません");
			return;
		}
		SHPData secondShpData = SHPReadAction.readShpFile(
			shpFile2, false, appMediator);
		if(secondShpData == null){
			landReport.report(Reportable.WARNING,
				shpFile2.getAbsolutePath() + "がリードできません");
			return;
		}

		// The two files must have the same shape type; otherwise nothing in the pair is compared.
		if(firstShpData.getShapeType() != secondShpData.getShapeType()){
			landReport.report(Reportable.WARNING,
				shpFile1.getAbsolutePath() + "と" + shpFile2.getAbsolutePath()
				+ "のシェープファイルタイプが異なります");
			return;
		}


		// Only alive records are counted; an empty result on either side stops this pair.
		SHPRecord[] firstRecordArray = firstShpData.getRecordArrayAlive();
		if((firstRecordArray == null) || (firstRecordArray.length == 0)){
			landReport.report(Reportable.WARNING,
				shpFile1.getAbsolutePath()
				+ "にはレコードがありません");
			return;
		}
		SHPRecord[] secondRecordArray = secondShpData.getRecordArrayAlive();
		if((secondRecordArray == null) || (secondRecordArray.length == 0)){
			landReport.report(Reportable.WARNING,
				shpFile2.getAbsolutePath()
				+ "にはレコードがありません");
			return;
		}

		//レコード数のチェック。
		if(firstRecordArray.length != secondRecordArray.length){
			landReport.report(Reportable.WARNING,
				shpFile1.getName()
				+ " レコード数か異なります"
				+ " 変換前=" + firstRecordArray.length + "　変換後=" + secondRecordArray.length);
		}


		// Files that are neither points nor polylines/polygons get only the checks above.
		if(firstShpData.isPoint()){
			processPoint(firstShpData, secondShpData, checkInfo);//点の場合
		}else
		if(firstShpData.isPoly()){
			processPoly(firstShpData, secondShpData, checkInfo);//線・面の場合
		}

	}


	/**
	 * 線、面の場合の処理。<BR>
	 *
	 * @param firstShpData 比較元シェープデータ。
	 * @param secondShpData 比較先シェープデータ。
	 * @param checkInfo 報告用。
	 */
	private void processPoly(SHPData firstShpData, SHPData secondShpData,
		CheckInfo checkInfo){
		LandReport landReport = appMediator.getLandReport();

		// The index is built from the second file; a null result (no polylines) ends this pair
		// after the dialog createRectChecker has already shown.
		RectChecker rectChecker = createRectChecker(secondShpData);
		if(rectChecker == null){
			return;
		}

		SHPPolyline[] firstPolylineArray = firstShpData.getPolylineArray();
		if(firstPolylineArray == null){
			appMediator.showWarningDialog(
				MENU_NAME, firstShpData.getFileName() + "にレコードがありません");
			return;
		}

		//基本属性
		int basicFieldLengthPolyline = NTIUtil.getBasicFieldLengthPolyline(firstShpData);

		// Stays true only if no record of this file produced a warning; it decides whether the OK
		// line is written.
		boolean isNoError = true;

		String lineOrPolyString
			= firstShpData.isPolyline() ? "ポリライン" : "ポリゴン";
		// resultList receives the candidates from the rectangle lookup; resultList2 keeps those
		// whose geometry matches. Both are reused and refilled for every record.
		ArrayList resultList = new ArrayList(100);//サイズ 100
		ArrayList resultList2 = new ArrayList(100);//サイズ 100
		Rect2d rect2d = new Rect2d();
		for(int i = 0; i < firstPolylineArray.length; i++){
			int partCount1 = firstPolylineArray[i].getCount();
			double[] x1 = firstPolylineArray[i].getX();
			double[] y1 = firstPolylineArray[i].getY();
			firstPolylineArray[i].getZ();
			
			//長方形内の矩形を取得する。
			firstPolylineArray[i].getRectangle(rect2d);
			// Coarse step: candidates come from the bounding-rectangle index, and the returned
			// count limits the loop below.
			int size = rectChecker.getRectByRectangle(rect2d, resultList);

			resultList2.clear();
			for(int k = 0; k < size; k++){//長方形内の各線、面に対し
				Rect2s rect2s = (Rect2s)resultList.get(k);
				SHPPolyline secondShpPolyline = (SHPPolyline)rect2s.getSource();
				int partCount2 = secondShpPolyline.getCount();
				double[] x2 = secondShpPolyline.getX();
				double[] y2 = secondShpPolyline.getY();
				secondShpPolyline.getZ();

				// Fine step: only candidates that Geom2d.isSameFull accepts for the part count and
				// coordinate arrays count as geometric matches.
				boolean eq = Geom2d.isSameFull(partCount1, x1, y1, partCount2, x2, y2, true);
				if(eq){
					resultList2.add(secondShpPolyline);
				}
			}
			int resultSize = resultList2.size();
			if(resultSize > 0){
				// The record passes if any geometric match has equal basic attributes. Example:
				// with two matches, where the first differs in field 2 and the second is
				// identical, isSame becomes true and nothing is reported.
				String[] array1 = firstPolylineArray[i].getShpRecord().getFieldValues();
				boolean isSame = false;
				String checkStrings = null;
				for(int m = 0; m < resultSize; m++){
					SHPPolyline shpPolyline = (SHPPolyline)resultList2.get(m);
					String[] array2 = shpPolyline.getShpRecord().getFieldValues();
					String strings = checkSameAttribute(basicFieldLengthPolyline, array1, array2);
					if(strings == null){
						isSame = true;
					}else{
						checkStrings = strings;
					}
				}
				// Reached with isSame false and at least one match, so checkStrings holds the
				// message from the last differing match.
				if(!(isSame || checkStrings == null)){
					String zuSikiCode = firstPolylineArray[i].getShpRecord().getAttributeString(STRING図式コード);
					String message = firstShpData.getFullName()
						+ "の" + (i + 1) + "番目の" + lineOrPolyString + "のについて"
						+ checkStrings;
					String info = message + " 図式コード=" + zuSikiCode;

					// The polyline's reference point is the location stored with the finding.
					Point3d referPoint = firstPolylineArray[i].getReferPoint(true);
					checkInfo.addInfo(info, null, referPoint);
					landReport.report(Reportable.WARNING, info);
					isNoError = false;
				}
			}else{
				// No candidate matched geometrically, so the record is reported as having no
				// overlapping line or polygon.
				Point3d referPoint = firstPolylineArray[i].getReferPoint(true);
				String zuSikiCode = firstPolylineArray[i].getAttributeString(STRING図式コード);
				String message
					= firstShpData.getFullName()
					+ "の" + (i + 1) + "番目の" + lineOrPolyString + "と重なる" + lineOrPolyString + "がありません"
					+ " 図式コード=" + zuSikiCode;

				//報告。
				checkInfo.addInfo(message, null, referPoint);
				landReport.report(Reportable.WARNING, message);
				isNoError = false;
			}
		}
		// The OK line is written per file, only when every record found an exact match with equal
		// attributes.
		if(isNoError){
			landReport.report(Reportable.GOODNEWS, "OK " + firstShpData.getFileName());
		}
		appMediator.showReportLastRow();
	}


	/**
	 * 点の場合の処理。<BR>
	 *
	 * @param firstShpData 比較元シェープデータ。
	 * @param secondShpData 比較先シェープデータ。
	 * @param checkInfo 報告用。
	 */
	private void processPoint(SHPData firstShpData, SHPData secondShpData,
		CheckInfo checkInfo){

		LandReport landReport = appMediator.getLandReport();

		// Index of the second file's points; when that file has no points it returns null, only
		// the error log gets an entry, and this pair is skipped.
		PointChecker pointChecker = createPointChecker(secondShpData);
		if(pointChecker == null){
			return;
		}

		SHPPoint[] firstShpPointArray = firstShpData.getPointArray();

		if(firstShpPointArray == null){
			appMediator.showWarningDialog(
				MENU_NAME, firstShpData.getFileName() + "にポイントがありません");
			return;
		}

		boolean isNoError = true;

		// Reused for every lookup; pickPoint3dArray fills it and returns how many entries are
		// valid.
		ArrayList pointList = new ArrayList(10);//サイズ 10

		int basicFieldLengthPoint = NTIUtil.getBasicFieldLengthPoint(firstShpData);//基本属性
		for(int i = 0; i < firstShpPointArray.length; i++){
			double x1 = firstShpPointArray[i].getCoordX();
			double y1 = firstShpPointArray[i].getCoordY();
			double z1 = firstShpPointArray[i].getCoordZ();
			int size = pointChecker.pickPoint3dArray(x1, y1, z1, pointList);
			if(size > 0){
				String[] array1 = firstShpPointArray[i].getShpRecord().getFieldValues();
				boolean isSame = false;
				String checkStrings = null;
				for(int k = 0; k < size; k++){
					// Each hit is a Point3s whose source is the SHPPoint registered in
					// createPointChecker, which leads back to its record.
					SHPPoint shpPoint = (SHPPoint)((Point3s)pointList.get(k)).getSource();
					String[] array2 = shpPoint.getShpRecord().getFieldValues();
					String strings = checkSameAttribute(basicFieldLengthPoint, array1, array2);
					if(strings == null){
						isSame = true;
					}else{
						checkStrings = strings;
					}
				}
				// Same rule as for polylines: a warning only when no candidate has equal basic
				// fields, quoting the last difference found.
				if(!(isSame || checkStrings == null)){
					String zuSikiCode = firstShpPointArray[i].getShpRecord().getAttributeString(STRING図式コード);
					String message = firstShpData.getFullName()
						+ "の" + (i + 1) + "番目の点の"
						+ "について"
						+ checkStrings;
					String info = message + " 図式コード=" + zuSikiCode;

					// Point findings are placed at the point's own coordinates.
					checkInfo.addInfo(info, null, new Point3d(x1, y1, z1));
					landReport.report(Reportable.WARNING, info);
					isNoError = false;
				}
			}else{
				String zuSikiCode = firstShpPointArray[i].getAttributeString(STRING図式コード);
				String message = firstShpData.getFullName()
					+ "の" + (i + 1) + "番目の点と同じ座標(" + x1 + "," + y1 +")の点がありません"
					+ " 図式コード=" + zuSikiCode;

				checkInfo.addInfo(message, null, new Point3d(x1, y1, z1));
				landReport.report(Reportable.WARNING, message);
				isNoError = false;
			}
		}
		if(isNoError){
			landReport.report(Reportable.GOODNEWS, "OK " + firstShpData.getFileName());
		}
		appMediator.showReportLastRow();
	}


	/**
	 * 属性の同一チェック。<BR>
	 *
	 * 補足：<BR>
	 * 引数のfieldLengthはNTIUtilのgetBasicFieldLengthPoint()などで取得する。<BR>
	 * 先頭からfieldLength個までのフィールドを比較する。<BR>
	 *
	 * <BR>
	 *
	 * @param fieldLength 基本属性のフィールド数。
	 * @param attArray1 比較元属性配列。
	 * @param attArray2 比較先属性配列。
	 * @return 同一ならばnull、異なればエラー内容を返す。
	 */
	private String checkSameAttribute(int fieldLength, String[] attArray1, String[] attArray2){

		// Only the first min(fieldLength, length1, length2) fields are compared. Example:
		// fieldLength 5 with arrays of 7 and 4 compares indexes 0 to 3, and any further fields are
		// ignored.
		int length1 = (attArray1.length < fieldLength) ? attArray1.length : fieldLength;
		int length2 = (attArray2.length < length1) ? attArray2.length : length1;

		//基本フィールド
		for(int i = 0; i < length2; i++){
			// Null and empty strings count as the same blank value, so null against "" is not a
			// difference.
			if((attArray1[i] == null) || (attArray1[i].length() == 0)){
				if(!((attArray2[i] == null) || (attArray2[i].length() == 0))){
					return (i + 1) + "番目のフィールドが異なります"
							+ " 変換前=空白、変換後=[" + attArray2[i] + "]";
				}
			}else{
				if((attArray2[i] == null) || (attArray2[i].length() == 0)){
					return (i + 1) + "番目のフィールドが異なります"
							+ " 変換前=["+ attArray1[i] + "] "
							+ "空白、変換後=空白";
				}else{
					// Non-blank values must match exactly; compareTo is case-sensitive and does no
					// trimming.
					if(attArray1[i].compareTo(attArray2[i]) != 0){
						return (i + 1) + "番目のフィールドが異なります"
								+ " 変換前=["+ attArray1[i] + "]、変換後=[" + attArray2[i] + "]";
					}
				}
			}
		}

		// Returned when every compared field matched, including when zero fields were compared;
		// the first difference found returns its one-based field number instead.
		return null;
	}


	/**
	 * ポイントチェッカーを生成する。<BR>
	 *
	 * @param shpData シェープファイルデータ。
	 * @return ポイントチェッカー。
	 */
	private PointChecker createPointChecker(SHPData shpData){

		SHPPoint[] shpPointArray = shpData.getPointArray();
		if((shpPointArray == null) || (shpPointArray.length == 0)){
			ErrorLog.println("NTICheckDiffShpAction::createPointChecker null shpPoint");
			return null;
		}

		Rect2d rect = (Rect2d)((shpData.getFileRect()).clone());
		// The index grid covers the whole file rectangle, sized by the point count and
		// POINT_PER_TILE.
		PointChecker pointChecker = new PointChecker(rect, shpPointArray.length, POINT_PER_TILE);
		for(int i = 0; i < shpPointArray.length; i++){
			// Each point is registered with its SHPPoint as the source, which processPoint reads
			// back from the lookup results.
			pointChecker.addPoint(
				shpPointArray[i].getCoordX(),
				shpPointArray[i].getCoordY(),
				shpPointArray[i].getCoordZ(),
				shpPointArray[i], true);
		}

		return pointChecker;
	}


	/**
	 * 長方形チェッカーを生成する。<BR>
	 * ※線面用
	 *
	 * @param shpData 元データ。
	 * @return 長方形チェッカー。
	 */
	private RectChecker createRectChecker(SHPData shpData){

		SHPPolyline[] shpPolylineArray = shpData.getPolylineArray();
		// Unlike createPointChecker, a missing polyline array is reported to the user in a dialog,
		// not only in the error log.
		if(shpPolylineArray == null){
			appMediator.showWarningDialog(
				MENU_NAME, shpData.getFileName() + "にレコードがありません");
			return null;
		}

		Rect2d rect = (Rect2d)((shpData.getFileRect()).clone());
		RectChecker rectChecker = new RectChecker(
			rect, shpPolylineArray.length, RECTANGLE_PER_TILE);
		// One rectangle is reused for every polyline; its four bounds are passed to addRect as
		// numbers.
		Rect2d polylineRect = new Rect2d();
		for(int i = 0; i < shpPolylineArray.length; i++){
			shpPolylineArray[i].getRectangle(polylineRect);
			// The polyline itself is stored as the source, and processPoly casts it back from
			// Rect2s.getSource.
			rectChecker.addRect(
				polylineRect.minX, polylineRect.minY, polylineRect.maxX, polylineRect.maxY, shpPolylineArray[i]);
		}
		return rectChecker;
	}


}
