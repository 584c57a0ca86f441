/*
 * Counts the polylines, polygons, symbols and annotations in a set of NIF2 .dat files and writes
 * the counts to CSV. processDialog shows a reused dialog that supplies the input path, the folder
 * for per-file CSVs, the combined CSV path and the grouping mode. process00 then walks the listed
 * files, reads each one and tallies its features into a map keyed by layer, optionally key code,
 * and line type. One map builds up over all files for the combined CSV, while a fresh map per file
 * feeds that file's own CSV, and saveCsvFile sorts the tallies through DataSet.compareTo before
 * writing.
 */
package ixdefen.main.nif;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.nif.NIFAnnotation;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFFileUtil;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.file.nif.NIFReader;
import ixdefen.file.nif.NIFSymbol;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class NIFCountToCsv0Action extends WelraTroAction {
	
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME =
		"NIF2(.dat)の地物をカウント";
	
	/**
	 * Created on the first processDialog call and reused afterwards; process01, createKeyString,
	 * saveCsvFile and DataSet.compareTo all read the user's choices from it, so processDialog must
	 * run before process00.
	 */
	private NIFCountToCsv0Dialog nifCountToCsv0Dialog;
	
	public NIFCountToCsv0Action(AppMediator appMediator0) {
		super(MENU_NAME, appMediator0);	
	}

	/*************************************************************************
	NIF2(.dat)の地物をカウント
	*************************************************************************/
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later calls just re-run initialize on
		// the existing instance before showing it.
		if(nifCountToCsv0Dialog == null) {
			nifCountToCsv0Dialog = new NIFCountToCsv0Dialog(MENU_NAME, appMediator);
			nifCountToCsv0Dialog.initialize();
			nifCountToCsv0Dialog.pack();
			nifCountToCsv0Dialog.setLocationToCenter(landFrame);
		} else {
			nifCountToCsv0Dialog.initialize();
		}
		nifCountToCsv0Dialog.setVisible(true);
		if(!nifCountToCsv0Dialog.isOK()) return false;
		return true;
	}
	
	/***************************************************************************
	NIF2(.dat)の地物をカウント
	***************************************************************************/
	public boolean process00(
			CheckInfo checkInfo0, CheckInfo checkInfo1,
			GeoStateEdit geoStateEdit) {
		process01(checkInfo0);
		return true;
	}

	private void process01(CheckInfo checkInfo0) {

		File[] nifList = NIFFileUtil.listupDatFiles(
			new File(nifCountToCsv0Dialog.getOpenNif()),
			landReport);
		// A null list stops the whole run and nothing is written.
		if(nifList == null) return;
		File csvDir = null;
		String csvDirName = nifCountToCsv0Dialog.getSaveCsvOne();
		// An empty or absent folder name leaves csvDir null and turns off per-file CSVs, but a
		// named folder that does not exist aborts the run with a warning before any file is read.
		if(csvDirName != null && csvDirName.length() > 0) {
			csvDir = new File(nifCountToCsv0Dialog.getSaveCsvOne());
			if(!csvDir.exists()) {
				landReport.report(
				Reportable.WARNING,"出力CSVファイル保存フォルダ" +
					csvDir.getAbsolutePath() + "がありません");
				return;
			}
		}
		// Shared across every file, so the combined CSV totals the features of all of them.
		HashMap hashmap0 = new HashMap();
		measureCountAll = nifList.length;
		for(int ii=0; ii<nifList.length; ii++) {
			measureCountCurrent = ii;
			// With measureCountAll and measureCountCurrent this drives the progress display; for
			// example, the third of 10 files shows as "3 / 10 name.dat".
			measureString0 = (ii+1) + " / " + nifList.length + " " +
				nifList[ii].getName();
			process02(nifList[ii], hashmap0, csvDir, ii, nifList.length, checkInfo0);
			// After a cancel the loop stops, but the combined CSV below is still written with the
			// counts gathered so far.
			if(measureCanceled) break;
		}
		String saveCsvAll = nifCountToCsv0Dialog.getSaveCsvAll();
		if(saveCsvAll != null && saveCsvAll.length() > 0) {
			File csvFile = new File(saveCsvAll);
			saveCsvFile(hashmap0, csvFile);
		}
	}

	private void process02(File nifFile, HashMap hashmap0, File csvDir,
			int ii, int totalNifCount, CheckInfo checkInfo0) {

		landReport.report(Reportable.SEPARATOR, "");
		NIFData nifData = NIFReader.readNifFile(nifFile, landReport);
		// A file that cannot be read is skipped and adds nothing to either map.
		if(nifData == null) return;
		process03(nifData, hashmap0);
		if(csvDir != null) {
			// Counting the same data a second time into a new map gives this file's own totals
			// without touching the shared map.
			HashMap hashmap0a = new HashMap();
			process03(nifData, hashmap0a);
			if(!hashmap0a.isEmpty()) {
				String bodyName = StringUtil.getBodyName(nifFile.getName());
				// The per-file CSV takes the input file's body name, so a.dat becomes a.csv in the
				// output folder.
				File csvFile = new File(csvDir, bodyName + ".csv");
				saveCsvFile(hashmap0a, csvFile);
			}
		}
	}

	/**
	 * Adds each polyline as a polygon or a polyline, and each symbol and annotation, to the
	 * DataSet for its key; a null array for one kind just skips that kind.
	 */
	private void process03(NIFData nifData, HashMap hashmap0) {

		NIFPolyline[] nifPolyline = nifData.getNifPolyline();
		if(nifPolyline != null) {
			Chk.wrt("NIFCountToCsv0Action::process03 nifPolyline.length = "
				+ nifPolyline.length);
			for(int ii=0; ii<nifPolyline.length; ii++) {
				DataSet dataSet = searchDataSet(
					nifPolyline[ii].getLayerCode(),
					nifPolyline[ii].getKeyCode(),
					nifPolyline[ii].getLineType(),
					hashmap0);
				if(nifPolyline[ii].isPolygon()) {
					dataSet.countPolygon++;
				} else {
					dataSet.countPolyline++;
				}
			}
		}
		NIFSymbol[] nifSymbol = nifData.getNifSymbol();
		if(nifSymbol != null) {
			for(int jj=0; jj<nifSymbol.length; jj++) {
				DataSet dataSet = searchDataSet(
					nifSymbol[jj].getLayerCode(),
					nifSymbol[jj].getKeyCode(),
					nifSymbol[jj].getLineType(), 
					hashmap0);
				dataSet.countSymbol++;
			}
		}
		NIFAnnotation[] nifAnnotation = nifData.getNifAnnotation();
		if(nifAnnotation == null) return;
		for(int kk=0; kk<nifAnnotation.length; kk++) {
			DataSet dataSet = searchDataSet(
				nifAnnotation[kk].getLayerCode(),
				nifAnnotation[kk].getKeyCode(),
				nifAnnotation[kk].getLineType(), 
				hashmap0);
			dataSet.countAnnotation++;
		}
	}

	/**
	 * Returns the existing tally for the key or registers a new zeroed one, so all features with
	 * the same key string add to one DataSet.
	 */
	private DataSet searchDataSet(
			int layerCode, long keyCode, int lineType, HashMap hashmap0) {
		String keyString = createKeyString(layerCode, keyCode, lineType);
		DataSet dataSet = (DataSet)hashmap0.get(keyString);
		if(dataSet == null) {
			dataSet = new DataSet(layerCode, keyCode, lineType);
			hashmap0.put(keyString, dataSet);
		}
		return dataSet;
	}

	private String createKeyString(int layerCode, long keyCode, int lineType) {
		// In layer+line mode the key code is left out: layer 5, key 1200, line type 3 gives "5_3"
		// instead of "5_1200_3", so features that differ only in key code merge, and the merged
		// DataSet keeps the key code of the first feature seen.
		if(nifCountToCsv0Dialog.isCountTypeLayerLine())
			return layerCode + "_" + lineType;
		return layerCode + "_" + keyCode + "_" + lineType;
	}

	private void saveCsvFile(HashMap hashmap0, File csvFile) {
		// An empty map writes no file, so a .dat with no features gets no CSV.
		if(hashmap0.isEmpty()) return;
		Object[] objarray = hashmap0.values().toArray();
		NIFCountToCsv0Action.DataSet[] dataSet0 =
			new NIFCountToCsv0Action.DataSet[objarray.length];
		// Copying into a typed array lets Arrays.sort order the rows with DataSet.compareTo.
		System.arraycopy(objarray, 0, dataSet0, 0, objarray.length);
		Arrays.sort(dataSet0);
		// The header and every row test the same flag, so the key-code column stays aligned when
		// it is present.
		boolean showKeyCode =
			nifCountToCsv0Dialog.isCountTypeLayerKeyLine();
		PrintStream printstream;
		try {
			FileOutputStream fileoutputstream = new FileOutputStream(csvFile);
			BufferedOutputStream bufferedoutputstream =
				new BufferedOutputStream(fileoutputstream);
			printstream = new PrintStream(bufferedoutputstream);
			printstream.print("レイヤ");
			if(showKeyCode) printstream.print(",キーコード");
			printstream.print(",ラインタイプ,ポリゴンの数,ポリラインの数,シンボルの数,注記の数");
			printstream.println();
			for(int ii=0; ii<dataSet0.length; ii++) {
				printstream.print(dataSet0[ii].layerCode);
				if(showKeyCode) printstream.print("," + dataSet0[ii].keyCode);
				printstream.print("," + dataSet0[ii].lineType + ","
					+ dataSet0[ii].countPolygon   + ","
					+ dataSet0[ii].countPolyline  + ","
					+ dataSet0[ii].countSymbol + ","
					+ dataSet0[ii].countAnnotation);
				printstream.println();
			}
			printstream.close();
			landReport.reportSave(csvFile, "組数=" + dataSet0.length);
		} catch(FileNotFoundException filenotfoundexception) {
			landReport.report(
				Reportable.WARNING,
				csvFile.getAbsolutePath() + "を保存のため開くことができません");
		} catch(IOException ioexception) {
			landReport.report(
				Reportable.WARNING,
				csvFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}
	
	/**
	 * One CSV row: the grouping values plus four running counts that process03 increments
	 * directly.
	 */
	private class DataSet implements Comparable {

		int layerCode;
		long keyCode;
		int lineType;
		int countPolyline = 0;
		int countPolygon = 0;
		int countSymbol = 0;
		int countAnnotation = 0;

		DataSet(int layerCode0, long keyCode0, int lineType0) {
			layerCode = layerCode0;
			keyCode = keyCode0;
			lineType = lineType0;
		}

		/**
		 * Orders by layer, then by key code only in layer+key+line mode, then by line type; for
		 * example, (5,1200,3) sorts before (5,900,4) when key codes are ignored and after it when
		 * they are compared.
		 */
		public int compareTo(Object obj0) {
			NIFCountToCsv0Action.DataSet dataSet = (NIFCountToCsv0Action.DataSet)obj0;
			if(layerCode < dataSet.layerCode) return -1;
			if(layerCode > dataSet.layerCode) return 1;
			if(nifCountToCsv0Dialog.isCountTypeLayerKeyLine()) {
				if(keyCode < dataSet.keyCode) return -1;
				if(keyCode > dataSet.keyCode) return 1;
			}
			if(lineType < dataSet.lineType) return -1;
			if(lineType > dataSet.lineType) return 1;
			return 0;
		}
	}
}
