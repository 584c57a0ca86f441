/*
 * Converts every .dep elevation/depth grid file in a chosen folder into CSV point files, one CSV
 * per grid part. actionPerformed shows the dialog and checks both folders on the event thread,
 * then spawn runs process0 on a new thread, which wraps process1. process1 calls process2 to walk
 * the folder, process3 splits each file into parts, and process4 writes one part. readDepFile
 * turns the fixed-width lines into a CSVData whose rows match the file lines one to one, and the
 * row arithmetic in process3 and process4 relies on that. Progress and cancellation use the
 * measure fields inherited from MeasurableAction.
 */
package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.geometry.BL2UTMTokyoDatum;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PointBLH;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TKY2JGD;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class DEMTsunamiDep2CsvAction extends MeasurableAction {
	final private static String MENU_NAME = "陸域海域標高水深データ(.dep)をCSVに変換";
	/**
	 * Created on first use and then kept, so later runs reuse it after initialize; process2 and
	 * process4 read the folders and options back from it while the worker thread runs.
	 */
	private DEMTsunamiDep2CsvDialog demTsunamiDep2CsvDialog;
	private AppMediator appMediator;
	
    public DEMTsunamiDep2CsvAction(AppMediator appMediator) {
    	super(MENU_NAME + "...");
    	this.appMediator = appMediator;
    }

    /**
     * Checks both folders on the event thread and starts the worker only if every check passes;
     * any failed check shows a warning dialog and converts nothing. The target folder needs at
     * least one entry, but not necessarily a .dep file.
     */
    public void actionPerformed(ActionEvent ev) {
    	super.measureInitialize();
    	LandFrame landFrame = appMediator.getLandFrame();
    	// Only the first call builds, packs and centers the dialog; later calls re-run initialize,
    	// so the dialog keeps its size and place.
    	if (demTsunamiDep2CsvDialog==null) {
    		demTsunamiDep2CsvDialog = new DEMTsunamiDep2CsvDialog(MENU_NAME , appMediator);
    		demTsunamiDep2CsvDialog.initialize();
    		demTsunamiDep2CsvDialog.pack();
    		demTsunamiDep2CsvDialog.setLocationToCenter(landFrame);
    	} else {
    		demTsunamiDep2CsvDialog.initialize();
    	}
    	demTsunamiDep2CsvDialog.show();
    	if (!demTsunamiDep2CsvDialog.isOK())
    		return;
    	String fileTarget = demTsunamiDep2CsvDialog.getFolderTarget();
    	if (fileTarget==null || fileTarget.length()==0) {
    		appMediator.showWarningDialog("対象フォルダが指定されていません");
    		return;
    	}
		File fileTarget2 = new File(fileTarget);
		if (!fileTarget2.exists()) {
    		appMediator.showWarningDialog("対象フォルダ["+fileTarget+"]がありません");
    		return;
		}
		if (!fileTarget2.isDirectory()) {
    		appMediator.showWarningDialog("対象フォルダ["+fileTarget+"]はフォルダではありません");
    		return;
		}
		File[] list2 = fileTarget2.listFiles();
		if (list2==null || list2.length==0) {
    		appMediator.showWarningDialog("対象フォルダ["+fileTarget+"]にファイルがありません");
    		return;
		}
    	String fileOutput = demTsunamiDep2CsvDialog.getFolderOutput();
    	if (fileOutput==null || fileOutput.length()==0) {
    		appMediator.showWarningDialog("出力フォルダが指定されていません");
    		return;
    	}
		File fileOutput2 = new File(fileOutput);
		if (!fileOutput2.exists()) {
    		appMediator.showWarningDialog("出力フォルダ["+fileOutput+"]がありません");
    		return;
		}
		if (!fileOutput2.isDirectory()) {
    		appMediator.showWarningDialog("出力フォルダ["+fileOutput+"]はフォルダではありません");
    		return;
		}
		appMediator.popReportPanel();
    	spawn();
    }
    
    /**
     * Keeps the file work off the event-dispatch thread that called actionPerformed.
     */
    private void spawn() {
    	Runnable runner = new Runnable() {
        	public void run() {
                process0();
            }
        };
        Thread t = new Thread(runner);
        t.start();
    }
      
    /**
     * Wraps process1 with the wait cursor, start and end report lines and memory figures. An
     * OutOfMemoryError or any Exception ends the run with a warning. The finally block still
     * restores the cursor, writes the end report and sets measureProcessDone, even on those early
     * returns.
     */
    private void process0() {
    	Performance performance = new Performance();
    	LandReport landReport = appMediator.getLandReport();
    	landReport.report(Reportable.SEPARATOR , performance.getMemoryInformation(false));
    	landReport.report(Reportable.REPORT , "陸域海域標高水深データ(.dep)をCSVに変換開始…");
    	LandStatusBar landStatusBar = appMediator.getLandStatusBar();
        landStatusBar.message("陸域海域標高水深データ(.dep)をCSVに変換開始...");
    	LandFrame landFrame = appMediator.getLandFrame();
        Cursor currentCursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    	try {
    		MonitorMulti monitorMulti = new MonitorMulti(this , "陸域海域標高水深データ(.dep)をCSVに変換");
        	monitorMulti.spawn(appMediator.getLandFrame());
    		process1(monitorMulti);
    	} catch (OutOfMemoryError e) {
    		System.gc();
        	landReport.report(Reportable.WARNING , "メモリ不足で処理を中断しました");
    		landReport.report(Reportable.SEPARATOR , null);
    		appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    		return;
    	} catch (Exception e) {
    		e.printStackTrace();
        	landReport.report(Reportable.WARNING , "エラーが発生したため処理を中断しました " + e);
    		appMediator.showWarningDialog("エラーが発生したため処理を中断しました");
    		return;
    	} finally {
    		landFrame.setCursor(currentCursor);
    		performance.report(landReport);
    		landReport.report(Reportable.REPORT , "陸域海域標高水深データ(.dep)をCSVに変換終了");
    		landReport.report(Reportable.SEPARATOR , performance.getMemoryInformation(true));
        	landStatusBar.message("陸域海域標高水深データ(.dep)をCSVに変換終了");
        	appMediator.showReportLastRow();
        	measureProcessDone = true;
    	}
    }
    
    /**
     * The two CheckInfo lists reach the mediator only when the run was not cancelled. rectAll
     * starts with Z -999.0 and becomes the map rectangle only when the mediator has no total data
     * box yet. The block at the end runs even after cancellation: if the scene has no center it
     * tries the total data box, then updates the reference coordinate from whatever center
     * results.
     */
    private void process1(MonitorMulti monitorMulti) {
    	LandReport landReport = appMediator.getLandReport();
    	CheckInfo checkInfo = new CheckInfo(1000);
    	CheckInfo checkInfoConfirm = new CheckInfo(1000);
    	Rect3d rectAll = new Rect3d();
    	rectAll.minZ = -999.0;
    	rectAll.maxZ = -999.0;
    	process2(checkInfo , checkInfoConfirm , rectAll);
    	if (measureCanceled)
    		landReport.report(Reportable.REPORT , "処理が途中でキャンセルされました");
    	else {
			if (appMediator.getTotalDataBox()==null) {
				TrunkScene trunkScene = appMediator.getTrunkScene();
				if (trunkScene!=null) {
					trunkScene.addMapRectangle(rectAll , false);
					Point3d pt = trunkScene.getCenter();
					if (pt!=null)
						appMediator.updateRefCoord(pt , 0 , 0);
				}
			}
			appMediator.setCheckInfoChecked(checkInfo , "陸域海域標高水深データ(.dep)をCSVに変換");
			appMediator.setCheckInfoConfirm(checkInfoConfirm);
    		// The checked list takes priority; the confirm panel opens only when there are no
    		// checked entries.
    		if (checkInfo.size()>0)
    			appMediator.popCoordListPanelChecked();
    		else if (checkInfoConfirm.size()>0)
        		appMediator.popCoordListPanelConfirm();
    	}
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene!=null) {
			// 中心が無い場合は全データの範囲から求めます。
			Point3d pt = trunkScene.getCenter();
			if (pt==null) {
				Rect3d rectAll2 = appMediator.getTotalDataBox();
				if (rectAll2!=null) {
					trunkScene.addMapRectangle(rectAll2 , false);
					pt = trunkScene.getCenter();
				}
			}
			if (pt!=null)
				appMediator.updateRefCoord(pt , 0 , 0);
		}    		
    }

    /**
     * Lists the target folder again rather than reusing the list from actionPerformed, so it sees
     * the folder as it is now. The loop stops before the next file once measureCanceled is set; a
     * file already inside process3 runs to the end.
     */
    private void process2(CheckInfo checkInfo , CheckInfo checkInfoConfirm , Rect3d rectAll) {
    	LandReport landReport = appMediator.getLandReport();
    	String fileTarget = demTsunamiDep2CsvDialog.getFolderTarget();
		File fileTarget2 = new File(fileTarget);
    	File[] fileTargetArray = fileTarget2.listFiles();
    	if (fileTargetArray!=null && fileTargetArray.length!=0) {
    		String fileOutput = demTsunamiDep2CsvDialog.getFolderOutput();
    		File fileOutputFile = new File(fileOutput);
    		// 拡張子「.dep」のファイルのみ対象とします。
    		for (int ii=0 ; ii<fileTargetArray.length && !measureCanceled ; ii++) {
    			if (fileTargetArray[ii].isFile()) {
    	    		String extension = StringUtil.getFileExtension(fileTargetArray[ii].getName());
    	    		// Only isSameExtension decides which files are converted; the string from
    	    		// getFileExtension is used just in the output name.
    	    		if (StringUtil.isSameExtension(fileTargetArray[ii].getName() , "dep"))
    	    			process3(fileTargetArray[ii] , extension , fileOutputFile , checkInfo , checkInfoConfirm);
    			}
    		}
    	} else {
    		ErrorLog.println("DEMTsunamiDep2CsvAction::process2 null fileTarget");
    		return;
    	}
    	
    }

    /**
     * Reads the whole file once, then converts it part by part. Each process4 call returns the
     * rows its part used, and rowInit moves past them until it reaches the row count; at most 100
     * parts are written. Example: two 25×4 parts use 14 rows each, so rowInit goes 0, 14, 28 and
     * stops when it reaches the file's 28 rows.
     */
    private void process3(File fileCurr , String extension , File fileOutput , CheckInfo checkInfo , CheckInfo checkInfoConfirm) {
    	LandReport landReport = appMediator.getLandReport();
		measureString0 = "リード " + fileCurr.getName();
    	CSVData csvData = readDepFile(fileCurr , null , appMediator);
    	if (csvData==null)
    		return;
    	int rowCount = csvData.getRowCount();
		Chk.wrt("DEMTsunamiDep2CsvAction::process3 rowCount=" + rowCount + " " + fileCurr.getAbsolutePath());
		int rowInit = 0;
		for (int ii=0 ; ii<100 ; ii++) {
			// 元のファイルに["_"+通し番号]を付加したファイル名にする。
			String fileClone = StringUtil.getBodyName(fileCurr.getName()) + "_" + extension + "_" + Fmt.fmtZero(ii+1 , 2) + ".csv";
			File fileCurrOutput = new File(fileOutput , fileClone);
			// 1つのdepファイルに複数のパートが続く場合は、パートごとに別のCSVに保存します。
			measureString0 = "保存 " + fileCurrOutput.getAbsolutePath();
			int rowInit2 = process4(csvData , ii+1 , rowInit , fileCurrOutput , checkInfo , checkInfoConfirm);
			rowInit = rowInit + rowInit2;
			if (rowInit>=rowCount)
				break;
		}
    	
    }
    
    /**
     * A part starting at rowInit has one row with the point counts (sizeX east-west, sizeY
     * north-south), one row with base X, base Y and pitch, then the values in blocks of sizeY
     * rows, with each row holding 10 columns. The whole grid is read into depth first and then
     * written out row by row. Returns the rows used, sizeC.
     */
    private int process4(CSVData csvData , int partCount , int rowInit , File fileCurrOutput , CheckInfo checkInfo , CheckInfo checkInfoConfirm) {
    	LandReport landReport = appMediator.getLandReport();
		Chk.wrt("DEMTsunamiDep2CsvAction::process4 rowInit=" + rowInit);
    	boolean transformNone = demTsunamiDep2CsvDialog.isTransformNone();
    	boolean transformBl = demTsunamiDep2CsvDialog.isTransformBl();
    	boolean transformXy = demTsunamiDep2CsvDialog.isTransformXy();
		int coord = demTsunamiDep2CsvDialog.getCoordNumber();
    	boolean skip9999 = demTsunamiDep2CsvDialog.isSkip9999();
    	boolean saveOverZero = demTsunamiDep2CsvDialog.isSaveOverZero();
    	String reportHeader = "パート" + partCount;
    	String stringSizeX = csvData.getString(rowInit , 0);
    	String stringSizeY = csvData.getString(rowInit , 1);
		int sizeX = StringUtil.parseInt(stringSizeX);
		int sizeY = StringUtil.parseInt(stringSizeY);
		Chk.wrt("DEMTsunamiDep2CsvAction::process4 sizeX=" + sizeX + " sizeY=" + sizeY);
    	landReport.report(Reportable.REPORT , reportHeader + " 東西方向の点数=" + sizeX + " 南北方向の点数=" + sizeY);
		// sizeA and sizeB only feed the trace line.
		int sizeA = sizeX * sizeY;
		int sizeB = sizeA / 10;
		// sizeC counts the part's rows. It starts at 1 for the count row, the ++ below adds the
		// base row, and each block of up to 10 columns adds sizeY. For sizeX=25 and sizeY=4 this
		// gives 2+4+4+4=14; for sizeX=20 it gives 2+4+4=10; for sizeX=0 it stays 2.
		int sizeC = 1;
		Chk.wrt("DEMTsunamiDep2CsvAction::process4 sizeA=" + sizeA + " sizeB=" + sizeB);
    	String stringX = csvData.getString(rowInit+1 , 0);
    	String stringY = csvData.getString(rowInit+1 , 1);
		double baseX = StringUtil.parseDouble(stringX);
		double baseY = StringUtil.parseDouble(stringY);
    	String stringPitch = csvData.getString(rowInit+1 , 2);
		double pitch = StringUtil.parseDouble(stringPitch);
    	sizeC++;
		Chk.wrt("DEMTsunamiDep2CsvAction::process4 pitch0=" + pitch + " stringPitch=" + stringPitch);
    	landReport.report(Reportable.REPORT , reportHeader + " 基準の座標 x=" + baseX + " Y=" + baseY);
    	landReport.report(Reportable.REPORT , reportHeader + " 点の間隔=" + pitch);
		double[][] depth = new double[sizeX][];
		boolean[][] depthFlag = new boolean[sizeX][];
		for (int ii=0 ; ii<sizeX ; ii++) {
			depth[ii] = new double[sizeY];
			depthFlag[ii] = new boolean[sizeY];
		}
		int rowInit2 = rowInit + 2;
    	int countRow = 0;
		for (int xx=0 ; xx<sizeX ; xx++) {
			// xx%10 picks the field on the line, and ii picks the row within the current block.
			int yy = xx % 10;
			for (int ii=0 ; ii<sizeY ; ii++) {
		    	String currStringDepth = csvData.getString(rowInit2+ii , yy);
				double test = StringUtil.parseDouble(currStringDepth);
				depth[xx][ii] = test;
				depthFlag[xx][ii] = true;
			}
			// 1行に東西方向10点分の列があり、10点ごとに次のsizeY行のまとまりへ進みます。
			if (xx==sizeX-1) {
	    		sizeC = sizeC + sizeY;
				break;
			}
	    	countRow++;
			if (countRow>=10) {
				countRow = 0;
				rowInit2 = rowInit2 + sizeY;
	    		sizeC = sizeC + sizeY;
			}
		}

		// CSV出力
		int statChank = 0;
		int statNinman = 0;
		int statOver0 = 0;
		// Row ii lies at Y = baseY + pitch*(sizeY-ii), so row 0 is the northern edge and Y falls
		// by pitch per row. Example with baseX=1000, baseY=2000, pitch=50, sizeY=4: row 0 has Y
		// 2200 and row 3 has Y 2050; column 2 has X 1000+100+500000=501100.
		double baseY2 = baseY + pitch * sizeY;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(fileCurrOutput);
			PrintStream printStream = new PrintStream(fileOutputStream);
			// Progress is measured in output rows.
			measureCountAll = sizeY;
			for (int ii=0 ; ii<sizeY ; ii++) {
				measureCountCurrent = ii;
				double diff1 = pitch * ii;
	    		for (int xx=0 ; xx<sizeX ; xx++) {
	    			if (!depthFlag[xx][ii]) {
		    			Chk.wrt("DEMTsunamiDep2CsvAction process4 depthFlag is false xx=" + xx + " yy=" + ii);
	    				continue;
	    			}
					// -999.9の場合は、スキップする。
		    		if (skip9999 && Geom3d.isSameZ(depth[xx][ii] , -999.9)) {
		    			statChank++;
	    				continue;
		    		}
					// 水深値が＋（標高値が0.0より低い）の場合は、スキップする。
		    		if (saveOverZero && depth[xx][ii]>0) {
		    			statOver0++;
	    				continue;
		    		}
	    			double diff2 = pitch * xx;
	    			// A depth of 12.5 is written as elevation -12.5. The 500000 added to X is the
	    			// standard UTM false easting, since X is then used as a zone 53 easting.
	    			double utmZ = - depth[xx][ii];
	    			double utmX = baseX + diff2 + 500000;
	    			double utmY = baseY2 - diff1;
	    			// transformNone writes north, east and elevation as they are. The other
	    			// options first convert UTM zone 53 on the Tokyo datum to latitude and
	    			// longitude and move them with Tokyo97toITRF94. They then write degrees to 9
	    			// decimals, or BL2XY coordinates for the dialog's coordinate number to 3
	    			// decimals. A failed step logs through Chk.wrt and drops the point without
	    			// counting it.
	    			if (transformNone) {
		    			printStream.println(utmY + "," + utmX + "," + utmZ);
		    			statNinman++;
	    			} else {
		    			// Results come back in static fields, radianB/radianL here and
		    			// BL2XY.coordinateX/Y below, so they are read right after each call and
		    			// before the next conversion call.
		    			boolean cy = BL2UTMTokyoDatum.utm2BlRadian(utmX , utmY , 53);
		    			if (cy) {
		    				double currLatRadian = BL2UTMTokyoDatum.radianB;
		    				double currLonRadian = BL2UTMTokyoDatum.radianL;
		    				double currLatDegree = Math.toDegrees(currLatRadian);
		    				double currLonDegree = Math.toDegrees(currLonRadian);
		    				PointBLH pointCurr = new PointBLH();
		    				cy = TKY2JGD.Tokyo97toITRF94(currLatDegree, currLonDegree , pointCurr);
		    				if (cy) {
		    					currLatDegree = pointCurr.getDegreeB();
		    					currLonDegree = pointCurr.getDegreeL();
		    					// Any choice other than transformNone and transformBl takes the
		    					// BL2XY branch.
		    					if (transformBl) {
		    		    			printStream.println(Fmt.fmt(currLatDegree,9) + "," + Fmt.fmt(currLonDegree,9) + "," + utmZ);
		    		    			statNinman++;
		    					} else {
		    						cy = BL2XY.calcXYDegree(currLonDegree , currLatDegree , coord);
		    						if (cy) {
		    							double BL2UTMEasternCoord = BL2XY.coordinateX;
		    							double BL2UTMNorthenCoord = BL2XY.coordinateY;
		    							String stringEast = Fmt.fmt(BL2UTMEasternCoord,3);
		    							String stringNorth = Fmt.fmt(BL2UTMNorthenCoord,3);
		    			    			printStream.println(stringNorth + "," + stringEast + "," + utmZ);
		    			    			statNinman++;
		    						} else
		    							Chk.wrt("DEMTsunamiDep2CsvAction process4 fail BL2XY.calcXYDegree BL");
		    					}
		    				} else 
    							Chk.wrt("DEMTsunamiDep2CsvAction process4 fail Tokyo97toITRF94 BL");
		    			} else
	    					Chk.wrt("DEMTsunamiDep2CsvAction process4 fail BL2UTMTokyoDatum.utm2BlRadian");
	    			}
	    		}
	    	}
			// The skip counts are reported only when non-zero; the saved count covers only the
			// points actually written.
			printStream.close();
			if (statChank>0)
		    	landReport.report(Reportable.REPORT , reportHeader + " 値が「-999.9」なので変換しなかった点数=" + statChank);
			if (statOver0>0)
		    	landReport.report(Reportable.REPORT , reportHeader + " 標高値が0.0より低いので変換しなかった点数=" + statOver0);
	    	landReport.report(Reportable.REPORT , reportHeader + " 保存 " + fileCurrOutput.getAbsolutePath() + " 点数=" + statNinman);
	    	landReport.report(Reportable.SEPARATOR , "");
    		appMediator.showReportLastRow();
		} catch (IOException e) {
			landReport.report(Reportable.WARNING , reportHeader + " ファイル[" + fileCurrOutput.getAbsolutePath() + "]の保存でエラーが発生しました");
		}
		return sizeC;
    }
    
    /**
     * Reads the whole file into memory, then turns each line into exactly one record, so a
     * record's index equals its line index. When arrayListInfo is not null, one
     * DEMTsunamiDep2CsvInfo per part is added to it. Returns null for an empty file, a missing
     * file or a read error.
     */
    static public CSVData readDepFile(File fileTarget , ArrayList arrayListInfo , AppMediator appMediator0) {
		LandReport landReport = appMediator0.getLandReport();
		ArrayList<String[]> arrayListRecord = new ArrayList<String[]>(100000);
		try {
			ArrayList arrayList = new ArrayList<String>(100000);
			FileReader fileReader = new FileReader(fileTarget);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			while (true) {
				String currFileRead = bufferedReader.readLine();
				if (currFileRead==null)
					break;
				arrayList.add(currFileRead);
			}
			bufferedReader.close();
			if (arrayList.isEmpty())
				return null;
			DEMTsunamiDep2CsvInfo demTsunamiDep2CsvInfo = null;
			Object[] objectArray = arrayList.toArray();
			for (int ii=0 ; ii<objectArray.length ; ii++) {
				String currReadLine = (String)objectArray[ii];
				int lengthCurr = currReadLine.length();
				// 20文字の行の次に40文字の行が続く場合は、点数の行と基準座標の行とみなします。
				if (lengthCurr==20 && ii+1<objectArray.length && ((String)objectArray[ii+1]).length()==40) {
					String[] recordFileStringArray = new String[2];
					// The count line splits into two 10-character fields and the base line below
					// into four, with the spaces kept; process4 uses the base line's first three
					// fields.
					for (int jj=0 ; jj<2 ; jj++) {
						recordFileStringArray[jj] = currReadLine.substring(jj * 10 , (jj + 1) * 10);
					}
					arrayListRecord.add(recordFileStringArray);
					if (arrayListInfo!=null) {
						int sizeX = StringUtil.parseInt(recordFileStringArray[0]);
						int sizeY = StringUtil.parseInt(recordFileStringArray[1]);
						demTsunamiDep2CsvInfo = new DEMTsunamiDep2CsvInfo(sizeX , sizeY);
					}
				} else if (lengthCurr==40 && ii-1>=0 && ((String)objectArray[ii-1]).length()==20) {
					String[] recordFileStringArray = new String[4];
					for (int jj=0 ; jj<4 ; jj++) {
						recordFileStringArray[jj] = currReadLine.substring(jj * 10 , (jj + 1) * 10);
					}
					arrayListRecord.add(recordFileStringArray);
					if (arrayListInfo!=null && demTsunamiDep2CsvInfo!=null) {
						demTsunamiDep2CsvInfo.setInfo(StringUtil.parseDouble(recordFileStringArray[0])
								, StringUtil.parseDouble(recordFileStringArray[1]) , StringUtil.parseDouble(recordFileStringArray[2])
								, landReport);
						arrayListInfo.add(demTsunamiDep2CsvInfo);
					}
				} else if ((lengthCurr % 8)==0) {
					// 8文字ずつの固定長の値
					int cnt = lengthCurr / 8;
					String[] recordFileStringArray = new String[cnt];
					for (int jj=0 ; jj<cnt ; jj++) {
						recordFileStringArray[jj] = currReadLine.substring(jj * 8 , jj * 8 + 8);
						recordFileStringArray[jj]= StringUtil.removeFirstSpace(recordFileStringArray[jj]);
					}
					arrayListRecord.add(recordFileStringArray);
				} else {
					Chk.wrt("DEMTsunamiDep2CsvAction::readDepFile unknown lengthCurr=" + lengthCurr);
					ArrayList arrayListSpace = StringUtil.parseSpace(currReadLine);
					if (arrayListSpace!=null && !arrayListSpace.isEmpty()) {
						Object[] object = arrayListSpace.toArray();
						String[] strings = new String[object.length];
						System.arraycopy(object , 0 , strings , 0 , object.length);
						arrayListRecord.add(strings);
					} else
						arrayListRecord.add(null);
				}
			}
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING , "ファイル[" + fileTarget.getAbsolutePath() + "]が見つかりません");
			return null;
		} catch (IOException e) {
			landReport.report(Reportable.WARNING , "ファイル[" + fileTarget.getAbsolutePath() + "]のリードでエラーが発生しました");
			return null;
		}
		if (arrayListRecord.isEmpty())
			return null;
		return new CSVData(fileTarget , arrayListRecord);
    }

}
