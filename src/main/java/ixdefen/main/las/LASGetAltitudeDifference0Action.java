/*
 * Compares surveyed reference heights, read from CSV or space-separated text files, with the
 * heights of LAS point cloud points that lie within a set radius of each reference point. The
 * dialog supplies every input path and option. The process entry loads the reference rows first.
 * It then streams each LAS file through LASReader, which calls processLasPoint for every point so
 * that each data row can collect its nearby points, grouped by LAS file name. The shared per-run
 * fields must be set before reading starts and are cleared afterwards. Text, DXF and per-point CSV
 * reports are then written from the collected points.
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
import java.util.Collection;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
&nbsp;&nbsp;&nbsp;&nbsp;標高較差(csvとlas)機能で使用<br>
*/
public class LASGetAltitudeDifference0Action extends WelraTroAction
 implements LASContainer{

	private static final long serialVersionUID = 1L;

	/**
	&nbsp;&nbsp;&nbsp;&nbsp;pulldownManu<br>
	*/
	private static final String MENU_NAME = "標高較差(csvとlas)";

	/** 小数点以下3ケタ CSVファイルで利用*/
	private static final int DECIMAL_PLACE_3=3;

	/** 区切り文字*/
	private String SEPARATOR = ",";

//必要に応じてセットするプロパティ ↓

	/** 緯度経度から平面直角座標系へ変換するか */
	private boolean isTransformBlToXy = false;

	/** 平面直角座標系番号*/
	private int coordSystemNumber = 0;

	/** 円で探索する指定か*/
	private boolean isSearchCircle;

	/** 円筒形で探索する指定か*/
	private boolean isSearchCylinder;

	/** 全ての点座標データ*/
	private DataSetCsv[] dataSetCsvDestination;

	/** lasファイルの範囲一時保存*/
	private Rect3d rect3dTmp;

//必要に応じてセットするプロパティ ↑

	/** 読込中のlasファイルのBody名 */
	private String bodyNameLasTmp;

	/**
	&nbsp;&nbsp;&nbsp;&nbsp;csv/txtおよびlas/lasゼット読込ダイアログのインスタンス<br>
	*/
	private LASGetAltitudeDifference0Dialog lasGetAltitudeDifference0Dialog;

	/**
	 * Builds the action under the fixed menu title; the dialog itself is created lazily on the
	 * first processDialog or processDialogForBatch call.
	 */
	public LASGetAltitudeDifference0Action(boolean isBat, AppMediator appMediator){

		super(MENU_NAME, isBat, appMediator);
	}

	/**
	 * Sets hasLicense when either option check passes, and never clears it, so once a license is
	 * found it stays for the life of this instance.
	 */
	private void processCheckLicense(){

		if(OptOpt.optionAerotech()){

			hasLicense = true;
		}

		if(AppOpt.isLicenseOK()){

			hasLicense = true;
		}
	}

	/**
	@return 取消のときfalse
	*/
	@Override
	public boolean processDialog(){

		//ライセンス
		processCheckLicense();
		// Without a license the user is warned that some output will be altered; declining the
		// prompt cancels the whole run before the dialog is shown.
		if(!hasLicense){

			if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します")){

				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred only once and reused afterwards, so later runs
		// only reinitialize its fields and keep the window position.
		if(lasGetAltitudeDifference0Dialog == null){

			lasGetAltitudeDifference0Dialog = new LASGetAltitudeDifference0Dialog(MENU_NAME, className, null, appMediator);
			lasGetAltitudeDifference0Dialog.initialize();

			//表示サイズ
			lasGetAltitudeDifference0Dialog.pack();
			lasGetAltitudeDifference0Dialog.setLocationToCenter(landFrame);
		}
		else{

			lasGetAltitudeDifference0Dialog.initialize();
		}

		//modal
		lasGetAltitudeDifference0Dialog.setVisible(true);

		// setVisible blocks until the modal dialog closes, so isOK reflects the user's final
		// choice.
		if(!lasGetAltitudeDifference0Dialog.isOK()){

			return false;
		}

		return true;
	}

	/**
	&nbsp;&nbsp;&nbsp;&nbsp;ダイアログでの初期セットのみ実施<br>
	*/
	public void processDialogForBatch(File fBat, Reportable landReport){

		// Batch mode prepares the dialog from the batch file without showing it; on reuse,
		// updateIni loads the batch settings before initialize so those values are what the run
		// reads.
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if(lasGetAltitudeDifference0Dialog == null){

			lasGetAltitudeDifference0Dialog = new LASGetAltitudeDifference0Dialog(MENU_NAME, className, fBat, appMediator);
			lasGetAltitudeDifference0Dialog.initialize();

			//表示サイズ
			lasGetAltitudeDifference0Dialog.pack();
			lasGetAltitudeDifference0Dialog.setLocationToCenter(landFrame);
		}
		else{

			lasGetAltitudeDifference0Dialog.updateIni(true, fBat);
			lasGetAltitudeDifference0Dialog.initialize();
		}
	}

	/**
	@param checkInfo 検査位置だけ整理で使用。不要ならばnullを使用する
	@param checkInfoRangeLas las範囲だけ表示のとき
	*/
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoRangeLas, Rect3d rect3dVisibleTarget){

		// Always reports success; missing or bad input is only reported and ends the work early
		// inside process01.
		process01(checkInfo, checkInfoRangeLas, rect3dVisibleTarget);

		return true;
	}

	/**
	 * The search shape flags are copied from the dialog here because each DataSetRow reads them
	 * for every LAS point, so they must be fixed before any file is read.
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkInfoRangeLas, Rect3d rect3dVisibleTarget){

		if(!hasLicense){

			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		//検索範囲
		isSearchCircle = lasGetAltitudeDifference0Dialog.isSearchCircle();
		isSearchCylinder = lasGetAltitudeDifference0Dialog.isSearchCylinder();

		landReport.report(Reportable.REPORT, "基準点を中心とする円 = "+isSearchCircle);
		landReport.report(Reportable.REPORT, "基準点を中心とする円柱 = "+isSearchCylinder);

		// The finally block drops the reference rows, the bounds and the current LAS name even
		// when reading throws, so a later run cannot see stale data.
		try{

			process02(checkInfo, checkInfoRangeLas, rect3dVisibleTarget);
		}
		finally{

			dataSetCsvDestination = null;
			rect3dTmp = null;
			bodyNameLasTmp = null;
		}
	}

	private void process02(CheckInfo checkInfo, CheckInfo checkInfoRangeLas, Rect3d rect3dVisibleTarget){

		// File mode checks that the single path exists and is a regular file, while folder mode
		// lets LASFileFilter list the LAS files. An empty path leaves fLases null, and process03
		// still runs so the reference rows can be reported without any LAS points.
		if(lasGetAltitudeDifference0Dialog.isFileOrFolderFile()){

			File[] fLases = null;
			String fName = lasGetAltitudeDifference0Dialog.getOpenLas();
			if(fName != null && fName.length() > 0){

				File f = new File(fName);
				if(!f.exists()){

					appMediator.showWarningDialog("ファイル["+fName+"]がありません");

					return;
				}

				if(!f.isFile()){

					appMediator.showWarningDialog("ファイル["+fName+"]はファイルではありません");

					return;
				}

				landReport.report(Reportable.REPORT, "入力LASファイル " + f.getAbsolutePath());

				fLases = new File[1];
				fLases[0] = f;

			}

			process03(fLases, checkInfo, checkInfoRangeLas, rect3dVisibleTarget);
		}
		else{

			File[] fLases = null;
			String fName = lasGetAltitudeDifference0Dialog.getOpenLas();
			if(fName != null && fName.length() > 0){

				File f = new File(fName);
				fLases = LASFileFilter.listLasFiles(f, landReport);
				// A null listing ends the run; the filter is given landReport, so any message
				// about it is reported there.
				if(fLases == null){

					return;
				}

				landReport.report(Reportable.REPORT, "入力フォルダ= " + f.getAbsolutePath());
			}

			process03(fLases, checkInfo, checkInfoRangeLas, rect3dVisibleTarget);
		}
	}

	/**
	@param fLases nullのとき当該入力LASデータなし
	*/
	private void process03(File[] fLases, CheckInfo checkInfo, CheckInfo checkInfoRangeLas, Rect3d rect3dVisibleTarget){

		//平面直角座標系
		isTransformBlToXy = lasGetAltitudeDifference0Dialog.isTransformBlToXy();
		// The zone number is read only when conversion is on; zero marks the off state and is
		// never passed to BL2XY.
		if(isTransformBlToXy){

			coordSystemNumber = lasGetAltitudeDifference0Dialog.getCoordSystemNumber();
		}
		else{

			coordSystemNumber = 0;
		}

		if(isTransformBlToXy){

			landReport.report(Reportable.REPORT, "平面直角座標系への変換 = ON");
			landReport.report(Reportable.REPORT, "平面直角座標系番号 = "+coordSystemNumber);
		}
		else{

			landReport.report(Reportable.REPORT, "平面直角座標系への変換 = OFF");
		}

		// Reference rows are loaded before any LAS file is read, because every LAS point is
		// matched against them; with no usable rows nothing is read and nothing is saved.
		DataSetCsv[] dataSetCsv = processOpenCsv0(checkInfo);
		if(dataSetCsv == null){

			return;
		}

Chk.wrt("LASGetAltitudeDifference0Action::process03 dataSetCsv.length = "+dataSetCsv.length);

		//点群切り出し
		process04(fLases, dataSetCsv, checkInfo, checkInfoRangeLas, rect3dVisibleTarget);

		// The three outputs are independent; each save method returns at once when its output path
		// in the dialog is empty.
		processSaveTxt0(dataSetCsv);
		processSaveDxf0(dataSetCsv);
		processSaveCsv10(dataSetCsv);
	}

	/**
	 * Iterates the LAS files in order and publishes progress through the measure fields. Before
	 * each read it creates fresh bounds and sets the LAS body name that processLasPoint attaches
	 * to every matched point. dataSetCsvDestination must be set first, because the reader's
	 * callbacks iterate it.
	 */
	private void process04(File[] fLases, DataSetCsv[] dataSetCsv, CheckInfo checkInfo, CheckInfo checkInfoRangeLas, Rect3d rect3dVisibleTarget){

		dataSetCsvDestination = dataSetCsv;

		if(fLases != null){

			measureCountAll = fLases.length;
			for(int i=0; i<fLases.length; i++){

				measureString0 = (i+1) + " / " + fLases.length + " " + fLases[i].getAbsolutePath();
				measureCountCurrent = i;

				rect3dTmp = new Rect3d();
				bodyNameLasTmp = StringUtil.getBodyName(fLases[i].getName());

				LASReader reader = new LASReader();
				LandFrame landFrame = appMediator.getLandFrame();
				reader.readLasFile(fLases[i], this, landReport, false, landFrame);

				// Bounds stay invalid when no point of the file was accepted, for example when
				// every coordinate conversion failed, and then no range entry is added. Otherwise
				// checkInfoRangeLas receives a box polyline numbered from 1 per file.
				if(rect3dTmp.isValid()){

					Polyline3d polyline = rect3dTmp.createPolyline3dBox1();
					Point3d point = rect3dTmp.createPoint3d();

					checkInfoRangeLas.addInfo(i+1, "lasの範囲 " + fLases[i].getName(), polyline, point, polyline);
				}

				rect3dTmp = null;
				bodyNameLasTmp = null;

				appMediator.showReportLastRow();
			}
		}

		dataSetCsvDestination = null;
	}

	/** ここではCheckInfoを利用しない*/
	@Override
	public  void processLasPoint(LASHeader header,
		double x, double y, double z, int intensity, byte returnNumber, byte numberOfReturns, byte classification, byte scanDirection,
		byte edgeOfFlightLine, short userData, int pointSourceId, double gpsTime, int red, int green, int blue, int nir, byte[] extra){

		// Called once per LAS point by the reader. With conversion on, x and y are taken as
		// longitude and latitude in degrees and replaced by plane coordinates that BL2XY leaves in
		// its static fields. A point whose conversion fails is dropped entirely and also does not
		// widen the LAS bounds. Every point is tested against every data row, so the work grows
		// with points times rows.
		if(isTransformBlToXy){

			if(!BL2XY.calcXYDegree(x, y, coordSystemNumber)){

				ErrorLog.println("LASGetAltitudeDifference0Action::processLasPoint fail coordSystemNumber="+coordSystemNumber+" xx="+x+" yy="+y);

				return;
			}
			x = BL2XY.coordinateX;
			y = BL2XY.coordinateY;
		}

		//最大解析範囲
		for(int i=0; i<dataSetCsvDestination.length; i++){

			DataSetRow[] dataSetRow = dataSetCsvDestination[i].dataSetRow;
			for(int j=0; j<dataSetRow.length; j++){

				if(dataSetRow[j].isDataRow){

					dataSetRow[j].processLasPoint(bodyNameLasTmp, x, y, z);
				}
			}
		}

		//las範囲
		if(rect3dTmp != null){

			rect3dTmp.expand(x, y, z);
		}
	}

	/**
	@param checkInfo 検査位置の登録先。nullのとき登録しない
	*/
	private DataSetCsv[] processOpenCsv0(CheckInfo checkInfo){

		// Returns null when no path is set, the path is missing, the extension choice is unknown,
		// listing fails, or no listed file yields any row. Otherwise it returns one entry per file
		// that produced rows, in listing order.
		String fName = lasGetAltitudeDifference0Dialog.getOpenCsv();
		if(fName == null || fName.length() == 0){

			return null;
		}
		File f = new File(fName);
		if(!f.exists()){

			landReport.report(Reportable.WARNING, f.getAbsolutePath() + "がありません");

			return null;
		}

		File[] fCsvs = null;

		if(lasGetAltitudeDifference0Dialog.isExtensionCsv()){

			fCsvs = CSVFileUtil.listupCsvFiles(f, landReport);
		}
		else if(lasGetAltitudeDifference0Dialog.isExtensionTxt()){

			fCsvs = TXTFileUtil.listupTxtFiles(f, landReport);
		}
		else{

			ErrorLog.println("LASGetAltitudeDifference0Action::processOpenCsv0 unknwon extension");

			return null;
		}

		if(fCsvs == null){

			return null;
		}

		ArrayList arrayList = new ArrayList(fCsvs.length);

		for(int i=0; i<fCsvs.length; i++){

			DataSetRow[] dataSetRow = processOpenCsv1(fCsvs[i], checkInfo);
			if(dataSetRow != null){

				DataSetCsv dataSetCsv = new DataSetCsv(fCsvs[i], dataSetRow);
				arrayList.add(dataSetCsv);
			}
		}

		if(arrayList.isEmpty()){

			return null;
		}

		Object[] objs = arrayList.toArray();
		DataSetCsv[] dataSetCsv = new DataSetCsv[objs.length];
		System.arraycopy(objs, 0, dataSetCsv, 0, objs.length);

		return dataSetCsv;
	}

	/**
	@param checkInfo 検査位置の登録先。nullのとき登録しない
	*/
	private DataSetRow[] processOpenCsv1(File f, CheckInfo checkInfo){

		// The separator option, not the file extension, picks the parser: comma uses the CSV
		// reader and space uses the text reader.
		CSVData csvData = null;

		if(lasGetAltitudeDifference0Dialog.isSeparatorComma()){

			csvData = CSVData.readCsvFile(f, landReport);
		}
		else if(lasGetAltitudeDifference0Dialog.isSeparatorSpace()){

			csvData = TXTFileUtil.readTxtOfSpace(f, landReport);
		}
		else{

			ErrorLog.println("LASGetAltitudeDifference0Action::processOpenCsv1 unknown extension");

			return null;
		}
		if(csvData == null){

			return null;
		}

		int length = csvData.getRowCount();
		ArrayList arrayList = new ArrayList(length);

		for(int i=0; i<length; i++){

			// Rows are numbered from 1 by their position in the parsed data, so skipped null rows
			// still advance the number and later rows keep their original position.
			String[] rowStringArray = csvData.getString(i);
			// 空行は項目がないので読み飛ばす
			if(rowStringArray == null){

				continue;
			}
			// Rows with fewer than four columns or non-numeric coordinates are still kept but
			// marked as non-data in the DataSetRow constructor. The file is rejected only when
			// every row was null.
			DataSetRow dataSetRow = new DataSetRow(i+1, true, rowStringArray);

			arrayList.add(dataSetRow);
		}

		if(arrayList.isEmpty()){

			landReport.report(Reportable.WARNING, f.getAbsolutePath() + "には有効なレコードがありません");

			return null;
		}

		Object[] objs = arrayList.toArray();
		DataSetRow[] dataSetRow = new DataSetRow[objs.length];
		System.arraycopy(objs, 0, dataSetRow, 0, objs.length);

Chk.wrt("LASGetAltitudeDifference0Action::processOpenCsv1 dataSetRow.length = "+dataSetRow.length);

		if(checkInfo != null){

			double radius01 = lasGetAltitudeDifference0Dialog.getRadius01();
			String title = f.getName();

			// consecutiveChecked restarts at zero for each file, so inspection entries are
			// numbered 1, 2, 3 within each reference file, and only data rows are counted.
			consecutiveChecked = 0;
			for(int i=0; i<dataSetRow.length; i++){

				if(dataSetRow[i].isDataRow){

					Point3d point = new Point3d(dataSetRow[i].referX, dataSetRow[i].referY, dataSetRow[i].referZ);
					// The circle drawn for inspection uses the same radius as the point search and
					// sits at the reference height.
					Polyline3d pCircle = new Circle2d(dataSetRow[i].referX, dataSetRow[i].referY, radius01).createPolyline3d(dataSetRow[i].referZ);

					consecutiveChecked++;

					checkInfo.addInfo(consecutiveChecked, title + " 行="+dataSetRow[i].rowNumber+" " + dataSetRow[i].getReferencePointName(), pCircle, point, pCircle);
				}
			}
		}

		landReport.reportOpen(f, "ポイント数="+Fmt.insertComma(dataSetRow.length));

		return dataSetRow;
	}

	/**
	 * Writes one summary file per reference file into the chosen folder, named as the reference
	 * body name plus the postfix plus .txt or .csv. For example, ref.csv with postfix _diff and
	 * .txt gives ref_diff.txt.
	 */
	private void processSaveTxt0(DataSetCsv[] dataSetCsv){

		String fName = lasGetAltitudeDifference0Dialog.getSaveTxt();
		if(fName == null || fName.length() == 0){

			return;
		}
		File f = new File(fName);
		String postfix = lasGetAltitudeDifference0Dialog.getSavePostfix();
		String separator;

		if(lasGetAltitudeDifference0Dialog.isSeparatorComma()){

			separator = ",";
		}
		else if(lasGetAltitudeDifference0Dialog.isSeparatorSpace()){

			separator = " ";
		}
		else{

			ErrorLog.println("LASGetAltitudeDifference0Action::processSaveTxt0 unknown extension");

			return;
		}

		String ext;
		if(lasGetAltitudeDifference0Dialog.isSaveExtensionTxt()){

			ext = ".txt";
		}
		else if(lasGetAltitudeDifference0Dialog.isSaveExtensionCsv()){

			ext = ".csv";
		}
		else{

			ErrorLog.println("LASGetAltitudeDifference0Action::processSaveTxt0 no exension");

			return;
		}

		for(int i=0; i<dataSetCsv.length; i++){

			String bodyName = StringUtil.getBodyName(dataSetCsv[i].fileOpenCsv.getName());
			File fSave = new File(f, bodyName + postfix + ext);

			processSaveTxt1(dataSetCsv[i].dataSetRow, separator, fSave);
		}
	}

	/**
	 * Writes one line per pair of data row and LAS file that matched points, with name, LAS name,
	 * reference height, average LAS height, and the average minus the reference. For example, H
	 * 50.000 and average 50.120 give 0.120. A row with no matches still gets one line, with
	 * stringNoLas in the LAS name and both height columns.
	 */
	private void processSaveTxt1(DataSetRow[] dataSetRow, String separator, File f){

		String stringNoLas = lasGetAltitudeDifference0Dialog.getStringNoLas();

		try{

			int count = 0;

			FileOutputStream fostream = new FileOutputStream(f);
			BufferedOutputStream bostream = new BufferedOutputStream(fostream);
			PrintStream postream = new PrintStream(bostream);

			for(int i=0; i<dataSetRow.length; i++){

				if(!dataSetRow[i].isDataRow){

					continue;
				}

				String idName = dataSetRow[i].getReferencePointName();
				DataSetLas[] dataSetLas = dataSetRow[i].getDataSetLas();

				// repeat stays 1 when the row has no matches, so the placeholder line is written
				// exactly once.
				int repeat = 1;
				if(dataSetLas != null){

					repeat = dataSetLas.length;
				}

				for(int j=0; j<repeat; j++){

					String strMiddle = "";

					strMiddle += idName;
					strMiddle += SEPARATOR;

					if(dataSetLas != null){

						strMiddle += dataSetLas[j].getBodyNameLas();
					}
					else{

						strMiddle += stringNoLas;
					}
					strMiddle += SEPARATOR;

					strMiddle += Fmt.fmt(dataSetRow[i].referZ, DECIMAL_PLACE_3);

					if(dataSetLas != null){

						// dataSetLas entries exist only after at least one point was added, so the
						// average here always has a non-empty list.
						double zzz = dataSetLas[j].getLasPointAverageElevation();
						strMiddle += SEPARATOR;
						strMiddle += Fmt.fmt(zzz, DECIMAL_PLACE_3);

						double zzzHenka = zzz - dataSetRow[i].referZ;
						strMiddle += SEPARATOR;
						strMiddle += Fmt.fmt(zzzHenka, DECIMAL_PLACE_3);
					}
					else{

						strMiddle += SEPARATOR;
						strMiddle += stringNoLas;

						strMiddle += SEPARATOR;
						strMiddle += stringNoLas;
					}

					postream.println(strMiddle);

					count++;
				}
			}

			postream.close();

			// count is the number of lines written, not the number of reference points.
			landReport.reportSave(f, "行数="+Fmt.insertComma(count));
		}
		catch(FileNotFoundException e){

			landReport.report(Reportable.WARNING, f.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch(IOException e){

			landReport.report(Reportable.WARNING, f.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	/**
	 * Writes one detail file per data row, named as the reference file body, an underscore and the
	 * point name, in the chosen folder. Two rows that share a point name within the same reference
	 * file map to the same path, and the later one replaces the earlier.
	 */
	private void processSaveCsv10(DataSetCsv[] dataSetCsv){

		String fName = lasGetAltitudeDifference0Dialog.getSaveCsv1();
		if(fName == null || fName.length() == 0){

			return;
		}
		File f = new File(fName);

		for(int i=0; i<dataSetCsv.length; i++){

			DataSetRow[] dataSetRow = dataSetCsv[i].dataSetRow;

			for(int j=0; j<dataSetRow.length; j++){

				if(!dataSetRow[j].isDataRow){

					continue;
				}

				//USER-XXXX_鉄塔A
				String bodyName = StringUtil.getBodyName(dataSetCsv[i].fileOpenCsv.getName());
				String refName = dataSetRow[j].getReferencePointName();
				String name = bodyName+"_"+refName;
				File fSaveLasDiff = new File(f, name+".csv");

				processSaveCsv11(dataSetRow[j], ",", fSaveLasDiff);
			}
		}
	}

	/**
	 * Lists every matched LAS point of one reference row, numbered across all LAS files in body
	 * name order, then adds summary statistics. Here ΔZ is the reference height minus the point
	 * height, which is the opposite sign to the text summary.
	 */
	private void processSaveCsv11(DataSetRow dataSetRow, String separator, File fSave){

		try{

			FileOutputStream fostream = new FileOutputStream(fSave);
			BufferedOutputStream bostream = new BufferedOutputStream(fostream);
			PrintStream postream = new PrintStream(bostream);

			String headLine0;
			headLine0 = "点名,"+dataSetRow.getReferencePointName();
			headLine0 += ",実測値 H=,"+dataSetRow.getStringZ();
			postream.println(headLine0);

			String headLine1 = "No.,測量X,測量Y,Z,ΔZ較差(H-Z),las";
			postream.println(headLine1);

			DataSetLas[] dataSetLas = dataSetRow.getDataSetLas();
			double zzzHyojun = dataSetRow.getReferZ();

			int count = 0;
			double zzzGoukei = 0.0;
			double rmsGoukei = 0.0;
			double minimumValue = Double.POSITIVE_INFINITY;
			double maximumValue = Double.NEGATIVE_INFINITY;

			// The loop condition also guards a null array, so a row without matches writes only
			// the two header lines and a zero count.
			for(int j=0; dataSetLas != null && j<dataSetLas.length; j++){

				Point3d[] pointLas = dataSetLas[j].createPoint3dLas();
				if(pointLas == null){

					continue;
				}

				for(int i=0; i<pointLas.length; i++){

					double zzzHenka = zzzHyojun - pointLas[i].z;

					String strMiddle = "";

					strMiddle += (count+1);
					strMiddle += ",";

					strMiddle += Fmt.fmt(pointLas[i].y, DECIMAL_PLACE_3);
					strMiddle += ",";

					strMiddle += Fmt.fmt(pointLas[i].x, DECIMAL_PLACE_3);
					strMiddle += ",";

					strMiddle += Fmt.fmt(pointLas[i].z, DECIMAL_PLACE_3);
					strMiddle += ",";

					strMiddle += Fmt.fmt(zzzHenka, DECIMAL_PLACE_3);
					strMiddle += ",";

					strMiddle += dataSetLas[j].getBodyNameLas();

					postream.println(strMiddle);

					count++;
					zzzGoukei += zzzHenka;
					rmsGoukei += (zzzHenka * zzzHenka);

					if(minimumValue > zzzHenka){

						minimumValue = zzzHenka;
					}

					if(maximumValue < zzzHenka){

						maximumValue = zzzHenka;
					}
				}
			}

			postream.println("点数,"+count);
			// With no points, only the count line is written, so the mean and RMS never divide by
			// zero. For example, ΔZ values 0.1 and -0.2 give mean -0.050, min -0.2, max 0.1 and
			// RMS sqrt((0.01+0.04)/2) = 0.158. Min and max use the default formatting rather than
			// three decimals.
			if(count > 0){

				postream.println("平均値(ΔZの平均値),"+Fmt.fmt(zzzGoukei/count, DECIMAL_PLACE_3));
				postream.println("最小値,"+Fmt.fmt(minimumValue));
				postream.println("最大値,"+Fmt.fmt(maximumValue));

				rmsGoukei = Math.sqrt(rmsGoukei/count);
				postream.println("RMS誤差," + Fmt.fmt(rmsGoukei, DECIMAL_PLACE_3));

Chk.wrt("LASGetAltitudeDifference0Action::processSaveCsv11 rms = "+rmsGoukei);

			}

			postream.close();

			landReport.reportSave(fSave, "点数="+Fmt.insertComma(count));
		}
		catch(FileNotFoundException e){

			landReport.report(Reportable.WARNING, fSave.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch(IOException e){

			landReport.report(Reportable.WARNING, fSave.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	/**
	 * Writes one DXF per reference file into the chosen folder, named by the reference body name
	 * with .dxf.
	 */
	private void processSaveDxf0(DataSetCsv[] dataSetCsv){

		String fName = lasGetAltitudeDifference0Dialog.getSaveDxf0();
		if(fName == null || fName.length() == 0){

			return;
		}
		File f = new File(fName);

		for(int i=0; i<dataSetCsv.length; i++){

			String bodyName = StringUtil.getBodyName(dataSetCsv[i].fileOpenCsv.getName());
			File fSave = new File(f, bodyName + ".dxf");

			processSaveDxf1(dataSetCsv[i].dataSetRow, fSave);
		}
	}

	/**
	 * Circles, matched points and labels are each added only when their option is set. The file is
	 * skipped when nothing was added, and the report lists counts only for the kinds that were
	 * added.
	 */
	private void processSaveDxf1(DataSetRow[] dataSetRow, File fSave){

		Rect3d rect3dRange = new Rect3d();
		DXFData dxfData = new DXFData(rect3dRange, fSave.getName(), fSave.getAbsolutePath());

		String strReport = "";

		if(lasGetAltitudeDifference0Dialog.isDxfEntityCircle()){

			double radius01 = lasGetAltitudeDifference0Dialog.getRadius01();

			int count = 0;
			for(int i=0; i<dataSetRow.length; i++){

				if(!dataSetRow[i].isDataRow){

					continue;
				}

				String layer = dataSetRow[i].getReferencePointName();
				// Each circle goes on a layer named after its reference point and uses the same
				// radius as the search, so the drawing shows the exact search area.
				dxfData.addCircle(dataSetRow[i].referX, dataSetRow[i].referY, dataSetRow[i].referZ, radius01, layer, 256, null);

				count++;
			}

			strReport += " 円の数=" + Fmt.insertComma(count);
		}

		if(lasGetAltitudeDifference0Dialog.isDxfEntityPoint()){

			int count = 0;
			for(int i=0; i<dataSetRow.length; i++){

				// Non-data rows are not skipped here, but they never collect points, because
				// processLasPoint is called only for data rows, so getDataSetLas returns null for
				// them.
				String referLayer = dataSetRow[i].getReferencePointName();
				DataSetLas[] dataSetLase = dataSetRow[i].getDataSetLas();

				if(dataSetLase == null){

					continue;
				}

				for(int j=0; j<dataSetLase.length; j++){

					// Points are layered per reference point and LAS file, so one layer holds
					// exactly the points one file contributed to one reference.
					String layer = referLayer + "_" + dataSetLase[j].bodyNameLas;

					Point3d[] pointArray = dataSetLase[j].createPoint3dLas();
					if(pointArray == null){

						continue;
					}

					for(int k=0; k<pointArray.length; k++){

						dxfData.addPoint(pointArray[k], layer);

						count++;
					}
				}
			}

			strReport += " 点の数=" + Fmt.insertComma(count);
		}

		if(lasGetAltitudeDifference0Dialog.isDxfEntityText()){

			double textHeight = lasGetAltitudeDifference0Dialog.getDxfTextHeight();

			int count = 0;
			for(int i=0; i<dataSetRow.length; i++){

				if(!dataSetRow[i].isDataRow){

					continue;
				}

				double xx = dataSetRow[i].referX;
				double yy = dataSetRow[i].referY;
				double zz = dataSetRow[i].referZ;
				String strText = dataSetRow[i].getReferencePointName();
				dxfData.addText(strText, "STANDARD", xx, yy, zz, textHeight, textHeight, 0, false, strText, 256);

				count++;
			}

			strReport += " テキストの数=" + Fmt.insertComma(count);
		}

		if(!dxfData.hasEntity()){

			return;
		}

		//DXFファイルへの書き込み
		dxfData.updateDataRect();

		ArrayList[][] commentListsArray = null;
		// The unlicensed state is passed on to the DXF writer as its email flag.
		boolean email = !hasLicense;

		boolean saveOK;
		saveOK = dxfData.writeToFile(fSave.getAbsolutePath(), commentListsArray, email, landReport);
		if(saveOK){

			landReport.reportSave(fSave, strReport);
		}
	}

	/**
	&nbsp;&nbsp;&nbsp;&nbsp;標高較差(csvとlas)機能で使用<br>
	*/
	private class DataSetRow{

		/** 行番号 1スタート*/
		int rowNumber;

		/** X */
		private String stringX;

		/** Y */
		private String stringY;

		/** Z */
		private String stringZ;

		/** 有効なデータ行か*/
		boolean isDataRow;

		/**
		 * The raw parsed columns; column 0 is always the point name, whatever the coordinate
		 * column order.
		 */
		private String[] stringRow;

		/** 半径*/
		double radius1;
		/**
		 * The squared radius lets the exact circle test compare squared distances without a square
		 * root.
		 */
		double radius2;

		/**
		 * Parsed reference coordinates; they stay 0 for non-data rows and are not used for them.
		 */
		double referX;
		double referY;
		double referZ;

		/** 正方形 探索処理で使用*/
		private Rect2d rect2dSquare;
		/**
		 * Both boxes stay null unless all three coordinates parse, so processLasPoint rejects
		 * every point for such rows when a prefilter is on.
		 */
		private Rect3d rect3dCube;

		/** 点群*/
		private HashMap hashMap = new HashMap();

		//isDataRowのときだけ、X/Y/ZがstriingXから
		DataSetRow(int rowNumber, boolean isDataRow, String[] stringRow){

			// Reads the radius and the column order from the dialog. With fewer than four columns,
			// or any coordinate that is empty or not a number after removing spaces, the row is
			// marked as non-data. An unknown column order is logged and treated as name, X, Y, Z.
			this.rowNumber = rowNumber;
			this.isDataRow = isDataRow;
			this.stringRow = stringRow;

			radius1 = lasGetAltitudeDifference0Dialog.getRadius01();
			radius2 = radius1 * radius1;

			if(stringRow.length < 4){

				this.isDataRow = false;
			}

			if(this.isDataRow){

				boolean is_n_x_y_z = lasGetAltitudeDifference0Dialog.isCsvColumn_n_x_y_z();
				boolean is_n_y_x_z = lasGetAltitudeDifference0Dialog.isCsvColumn_n_y_x_z();

				if(is_n_x_y_z){

					stringX = stringRow[1];
					stringY = stringRow[2];
					stringZ = stringRow[3];
				}
				else if(is_n_y_x_z){

					stringY = stringRow[1];
					stringX = stringRow[2];
					stringZ = stringRow[3];
				}
				else{

					ErrorLog.println("LASGetAltitudeDifference0Action::DataSetRow::DataSetRow unknown xyz");
					stringX = stringRow[1];
					stringY = stringRow[2];
					stringZ = stringRow[3];
				}

				stringX = StringUtil.removeSpace(stringX);
				stringY = StringUtil.removeSpace(stringY);
				stringZ = StringUtil.removeSpace(stringZ);

				if(stringX != null && stringX.length() > 0 && StringUtil.isNumber(stringX)
					&& stringY != null && stringY.length() > 0 && StringUtil.isNumber(stringY)
							&& stringZ != null && stringZ.length() > 0 && StringUtil.isNumber(stringZ)){

					referX = StringUtil.parseDouble(stringX);
					referY = StringUtil.parseDouble(stringY);
					referZ = StringUtil.parseDouble(stringZ);

					// The square spans the radius on each side in plan, and the cube also spans it
					// in height. For example, a reference point (100, 200, 50) with radius 0.5
					// gives x 99.5 to 100.5, y 199.5 to 200.5 and z 49.5 to 50.5.
					rect2dSquare = new Rect2d(referX-radius1, referY-radius1, referX+radius1, referY+radius1);
					rect3dCube = new Rect3d(referX-radius1, referY-radius1, referZ-radius1, referX+radius1, referY+radius1, referZ+radius1);
				}
				else{

					this.isDataRow = false;
				}
			}

Chk.wrt("LASGetAltitudeDifference0Action::DataSetRow::DataSetRow rowNumber="+rowNumber+" isDataRow="+this.isDataRow);

		}

		String getReferencePointName(){

			return stringRow[0];
		}

		String getStringZ(){

			return stringZ;
		}

		double getReferZ(){

			return referZ;
		}

		/**
		 * The circle option adds a cheap square prefilter, and the cylinder option also limits
		 * height to the reference height plus or minus the radius. The exact plan-distance test
		 * always runs, so without either option the search is an unlimited-height circle. For
		 * example, with radius 0.5, point (100.3, 200.4) at reference (100, 200) gives 0.09 + 0.16
		 * = 0.25, which is not above 0.25, so it is accepted.
		 */
		void processLasPoint(String bodyNameLas, double xx, double yy, double zz){

			if(isSearchCircle){

				if(rect2dSquare == null){

					return;
				}

				if(!rect2dSquare.isInsideOn(xx, yy)){

					return;
				}
			}

			if(isSearchCylinder){

				if(rect3dCube == null){

					return;
				}

				if(!rect3dCube.isInsideOn(xx, yy, zz)){

					return;
				}
			}

			//完全円の中にあるか否か
			double dx = xx - referX;
			double dy = yy - referY;
			if(dx*dx + dy*dy > radius2){

				return;
			}

			//点追加
			DataSetLas dataSetLas = (DataSetLas)hashMap.get(bodyNameLas);
			if(dataSetLas == null){

				dataSetLas = new DataSetLas(bodyNameLas);
				hashMap.put(bodyNameLas, dataSetLas);
			}

			dataSetLas.addPoint3d(new Point3d(xx, yy, zz));
		}

		/**
		 * Returns null rather than an empty array when nothing matched, so callers must check for
		 * null. The groups are sorted by LAS body name, which makes output order independent of
		 * HashMap iteration.
		 */
		DataSetLas[] getDataSetLas(){

			if(hashMap.isEmpty()){

				return null;
			}

			Collection col = hashMap.values();
			Object[] objs = col.toArray();
			DataSetLas[] dataSetLas = new DataSetLas[objs.length];
			System.arraycopy(objs, 0, dataSetLas, 0, objs.length);

			Arrays.sort(dataSetLas);

			return dataSetLas;
		}
	}

	/**
	&nbsp;&nbsp;&nbsp;&nbsp;標高較差(csvとlas)機能で使用<br>
	*/
	private class DataSetLas implements Comparable{

		/**テキストレポート/CSVレポートのBody名*/
		private final String bodyNameLas;

		/**
		 * Grows as the reader reports matching points; it is never emptied, so one group lives as
		 * long as its row.
		 */
		private ArrayList arrayListPoint3d = new ArrayList(100);

		DataSetLas(String bodyNameLas){

			this.bodyNameLas = bodyNameLas;
		}

		/**
		 * Orders groups by LAS body name in plain String order, which is what getDataSetLas relies
		 * on when it sorts.
		 */
		@Override
		public int compareTo(Object o){

			DataSetLas dataSetLas = (DataSetLas)o;

			return this.bodyNameLas.compareTo(dataSetLas.bodyNameLas);
		}

		/**テキストレポート/CSVレポートのBody名*/
		String getBodyNameLas(){

			return bodyNameLas;
		}

		void addPoint3d(Point3d p){

			arrayListPoint3d.add(p);
		}

		boolean isPoint3dLas(){

			if(!arrayListPoint3d.isEmpty()){

				return true;
			}

			return false;
		}

		/**
		 * Plain arithmetic mean of the stored heights. For example, 50.1, 50.2 and 50.3 give 50.2.
		 * The empty case logs and returns -999.0.
		 */
		double getLasPointAverageElevation(){

			if(arrayListPoint3d.isEmpty()){

				ErrorLog.println("LASGetAltitudeDifference0Action::DataSetRow::getLasPointAverageElevation empty");

				return -999.0;
			}

			Point3d[] point3dArray = Point3dUtil.systemArraycopy(arrayListPoint3d);

			double zzzGoukei = 0.0;
			for(int i=0; i<point3dArray.length; i++){

				zzzGoukei += point3dArray[i].z;
			}

			return zzzGoukei / point3dArray.length;
		}

		/**
		 * Returns null for an empty group so callers can skip it; otherwise it returns an array
		 * built from the stored points.
		 */
		Point3d[] createPoint3dLas(){

			if(arrayListPoint3d.isEmpty()){

				return null;
			}

			return Point3dUtil.systemArraycopy(arrayListPoint3d);
		}
	}

	/**
	&nbsp;&nbsp;&nbsp;&nbsp;標高較差(csvとlas)機能で使用<br>
	*/
	private class DataSetCsv{

		/**
		 * Keeps the source file so every output can name itself after the reference file's body
		 * name; the rows are in file order.
		 */
		File fileOpenCsv;
		DataSetRow[] dataSetRow;

		DataSetCsv(File fileOpenCsv, DataSetRow[] dataSetRow){

			this.fileOpenCsv = fileOpenCsv;
			this.dataSetRow = dataSetRow;
		}
	}
}
