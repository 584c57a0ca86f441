/*
 * Counts the entities on each layer of every DXF file found at the dialog's input path. For each
 * file it writes a per-file CSV into the chosen output folder and, when a summary path is given,
 * records polyline, line, point and text counts per layer into four maps. The maps are then
 * written as one summary CSV with a column per file. processDialog must run first, because
 * countEntities reads all its paths and options from the dialog it creates.
 */
package ixdefen.main.dxf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class DXFCountEntityAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "レイヤ別にエンティティ数をカウント";
	/**
	 * Sentinel in DataSet.counter for a file that has no such layer or could not be read;
	 * writeCounts prints it as an empty cell.
	 */
	private static final int NO_LAYER_NUMBER = -1;

	/**
	 * Created on the first processDialog call and reused afterwards.
	 */
	private DXFCountEntityDialog dxfCountEntityDialog;

	public DXFCountEntityAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}
	/* (非 Javadoc)
	 * @see ixdefen.main.WelraTroAction#processDialog()
	 */
	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call packs and centres the dialog; later calls just re-initialise it, so
		// its size and position are kept.
		if ( dxfCountEntityDialog == null ) {
			dxfCountEntityDialog = new DXFCountEntityDialog(MENU_NAME, appMediator);
			dxfCountEntityDialog.initialize();
			dxfCountEntityDialog.pack();
			dxfCountEntityDialog.setLocationToCenter(landFrame);
		}
		else {
			dxfCountEntityDialog.initialize();
		}
		dxfCountEntityDialog.show();
		if ( ! dxfCountEntityDialog.isOK() ) {
			return false;
		}
		return true;
	}


	@Override
	public boolean process00(CheckInfo code0, CheckInfo code1, GeoStateEdit edit){
		// Always returns true; missing folders and write failures are reported through landReport
		// instead.
		countEntities(code0);
		return true;
	}
	private void countEntities(CheckInfo code0) {
		File[] files = DXFFileUtil.listupDxfFiles(new File(dxfCountEntityDialog.getOpenDxf()), landReport);
		if ( files == null ) {
			return;
		}
		File outputDir = new File(dxfCountEntityDialog.getSaveCsv0());
		if ( ! outputDir.exists() ) {
			landReport.report(Reportable.WARNING, "出力DXFファイル保存フォルダ" + outputDir.getAbsolutePath() + "がありません");
			return;
		}
		// The maps stay null unless a summary path is set, and a null polyMap is the flag that
		// countFile and the final save check.
		HashMap polyMap = null;
		HashMap lineMap = null;
		HashMap pointMap = null;
		HashMap textMap = null;
		String summaryCsv = dxfCountEntityDialog.getSaveCsv1();
		if ( summaryCsv != null && summaryCsv.length() > 0 ) {
			polyMap = new HashMap();
			lineMap = new HashMap();
			pointMap = new HashMap();
			textMap = new HashMap();
		}
		// Progress for file index 1 of 5 named a.dxf reads "2 / 5 a.dxf", with measureCountCurrent
		// set to 1.
		measureCountAll = files.length;
		for ( int i = 0; i < files.length; i++ ) {
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();
			
			countFile(files[i], outputDir, polyMap, lineMap, pointMap, textMap, i, files.length, code0);
			// Cancellation is checked only after a file finishes, and the summary is still saved
			// with the unreached files' columns left empty.
			if ( measureCanceled ) {
				break;
			}
			appMediator.showReportLastRow();
		}
		if ( polyMap != null ) {
			saveSummary(files, summaryCsv, polyMap, lineMap, pointMap, textMap);
		}
	}
	/**
	 * layerNumber is the file's index in the file list and layerMax is the file count, so each
	 * file fills one column of the summary.
	 */
	private void countFile(File file, File outputDir, HashMap polyMap, HashMap lineMap, HashMap pointMap, HashMap textMap, int layerNumber, int layerMax, CheckInfo code0) {
		landReport.report(Reportable.SEPARATOR, "");
		landReport.report(Reportable.REPORT, file.getAbsolutePath());
		// An unreadable file gets no CSV and adds nothing to the maps, so its summary column stays
		// empty.
		DXFData data = DXFReadUtil.readDxfFileWithoutDisplay(file, appMediator);
		if ( data == null ) {
			return ;
		}
		String postString = dxfCountEntityDialog.getPostString();
		if ( postString == null ) {
			postString = "";
		}
		String bodyName = StringUtil.getBodyName(file.getName());
		// A null postString was replaced by an empty string above, and an existing CSV of the same
		// name is overwritten.
		File csvFile = new File(outputDir, bodyName + postString + ".csv");
		try {
			FileOutputStream fos = new FileOutputStream(csvFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			data.printCount(ps);
			ps.close();
			landReport.report(Reportable.REPORT, "ファイル[" + csvFile.getAbsolutePath() + "]を保存しました");
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
		if ( polyMap != null ) {
			countLayers(data, layerNumber, layerMax, polyMap, lineMap, pointMap, textMap);
		}
	}
	
	private void countLayers(DXFData data, int layerNumber, int layerMax, HashMap polyMap, HashMap lineMap, HashMap pointMap, HashMap textMap) {
		DXFLayer[] layers = data.getDxfLayer();
		if ( layers == null ) {
			return;
		}
		for ( int j = 0; j < layers.length; j++ ) {
			// Layers with a negative colour number are left out of the summary.
			if ( layers[j].getColorNumber() >= 0 ) {
				addLayerCount(layers[j].getLayerName(), layers[j].getCountPolyline(), polyMap, layerNumber, layerMax);
				addLayerCount(layers[j].getLayerName(), layers[j].getCountLine(), lineMap, layerNumber, layerMax);
				addLayerCount(layers[j].getLayerName(), layers[j].getCountPoint(), pointMap, layerNumber, layerMax);
				addLayerCount(layers[j].getLayerName(), layers[j].getCountText(), textMap, layerNumber, layerMax);
			}
		}

	}
	
	/**
	 * The first time a layer name is seen, it gets a DataSet with every slot set to
	 * NO_LAYER_NUMBER. For example, layer ROAD with counts 5 and 7 in files 0 and 2 of 3 ends as
	 * [5, -1, 7] and prints as "ROAD,5,,7".
	 */
	private void addLayerCount(String name, int count, HashMap map, int layerNumber, int layerMax) {
		DataSet dataSet = (DataSet)map.get(name);
		if ( dataSet == null ) {
			dataSet = new DataSet(name, layerMax);
			map.put(name, dataSet);
		}
		dataSet.counter[layerNumber] = count;
	}
	
	private void saveSummary(File[] files, String summaryCsv, HashMap polyMap, HashMap lineMap, HashMap pointMap, HashMap textMap) {
		File file = new File(summaryCsv);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			writeSummary(files, polyMap, lineMap, pointMap, textMap, ps);
			ps.close();
			landReport.report(Reportable.REPORT, file.getAbsolutePath() + " 保存しました");
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}
	
	/**
	 * The header lists the file names in list order, which matches the counter indexes, so each
	 * count sits under its file's name.
	 */
	private void writeSummary(File[] files, HashMap polyMap, HashMap lineMap, HashMap pointMap, HashMap textMap, PrintStream ps) {
		String params = "";
		for ( int i = 0; i < files.length; i++ ) {
			params += "," + files[i].getName();
		}
		ps.println("ポリライン" + params);
		writeCounts(polyMap, ps);
		ps.println("ライン" + params);
		writeCounts(lineMap, ps);
		ps.println("ポイント" + params);
		writeCounts(pointMap, ps);
		ps.println("テキスト" + params);
		writeCounts(textMap, ps);
	}

	private void writeCounts(HashMap map, PrintStream ps) {
		// With an empty map only the header line appears for that entity type.
		if ( map.isEmpty() ) {
			return;
		}
		Object[] os0 = map.values().toArray();
		DataSet[] dataSets = new DataSet[os0.length];
		System.arraycopy(os0, 0, dataSets, 0, os0.length);
		// Sorting uses DataSet.compareTo, so rows come out in layer-name order.
		java.util.Arrays.sort(dataSets);
		for ( int i = 0; i < dataSets.length; i++ ) {
			ps.print(dataSets[i].layerName);
			for ( int j = 0; j < dataSets[i].counter.length; j++ ) {
				if ( dataSets[i].counter[j] != NO_LAYER_NUMBER ) {
					ps.print("," + dataSets[i].counter[j]);
				}
				else {
					ps.print(",");
				}
			}
			ps.println();
		}
	}
	
	/**
	 * One summary row, holding a layer name and one count per input file.
	 */
	private class DataSet implements Comparable {
		String layerName;
		// count per file; NO_LAYER_NUMBER where the file has no such layer
		int counter[];

		DataSet(String name, int layerMax) {
			layerName = name;
			counter = new int[layerMax];
			for ( int i = 0; i < counter.length; i++  ) {
				counter[i] = NO_LAYER_NUMBER;
			}
		}

		/* (非 Javadoc)
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		@Override
		public int compareTo(Object o) {
			DataSet ds = (DataSet)o;
			// Compares names with String.compareTo, which is case-sensitive; names are unique
			// because the maps are keyed by them.
			return layerName.compareTo(ds.layerName);
		}

	}
}
