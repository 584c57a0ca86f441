/*
 * Converts delimited point text files into a polygon shapefile in which every point becomes an
 * axis-aligned rectangle centred on it, carrying that row's columns as attributes. processDialog
 * (interactive) or processDialogForBatch (ini-driven) must run first, because it creates the
 * dialog whose settings every later step reads. process00 then goes through checkLicenseAndProcess
 * to process02, which handles one file or every matching file in a folder through processFile.
 * processFile reads the points and hands them to processRecords, which derives the field names,
 * types, widths and decimals, fills SHPData through buildRecords, and writes the .shp and .prj
 * files. hasLicense, landReport and the progress fields are shared with the superclass.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.shp.DBFDataUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * CSV値をポリゴンのシェープに変換(長方形)
 */
public class CSVCsvToPolygonShp2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Used as the dialog title, as the confirmation caption and as the prefix of the
	 * missing-license warning.
	 */
	private static final String _MENU_NAME  = "CSVをポリゴンのシェープに変換(長方形)";
    /**
     * Created lazily on the first dialog call and reused afterwards; process02 and the methods
     * below dereference it without a null check.
     */
    private CSVCsvToPolygonShp2Dialog csvCsvToPolygonShp2Dialog;
              // シェープファイルダイアログ
    
    // 10バイトを超えるフィールド名の短縮名
    private static final String[][] FIELD_NAME_TABLE = {
	    {"WaterSurfaceElevation","WaterElev"},
	    {"Velocity (magnitude Max)","VelocityMx)"},
	    {"Velocity(ms-1)X","VelocityX"},
	    {"Velocity(ms-1)Y","VelocityY"},
	    {"Velocity(ms-1) (magnitude)","VelocityMg"},

	    {"浸水深（m）","浸水深(m)"}, 
	    {"地盤高（TP.m）","地盤高(m)"}, 
	    {"地盤高(TP.m)","地盤高(m)"}, 
	    {"浸水位（TP.m）","浸水位(m)"}, 
	    
	    {"zzzzzzzzzz","zzzzzzzzzz"}
	    
	};


    /**
     * コンストラクタ<br>
 	 *   @param isConsole コンソールモード
	 */
    public CSVCsvToPolygonShp2Action(boolean isConsole, AppMediator appMediator) {
        super(_MENU_NAME, isConsole, appMediator);
    }


    /**
     * Only ever sets hasLicense to true, when either check passes; it never resets it, so a
     * license seen once stays in effect for this action instance.
     */
    private void processCheckLicense() {
    	if (OptOpt.option_fukken_co_jp_20190201()) {
    		hasLicense = true;
		}

		if (AppOpt.isLicenseOK()) {
		    hasLicense = true;
		}    	
    }
    
    /**
     * メニューアクションを処理<br>
     * サブクラスでオーバライドすること<br>
     *  @return 次の処理を継続するならtrue
     */
    public boolean processDialog() {

    	processCheckLicense();

        // Declining the confirmation returns false before any dialog is built; accepting
        // continues, and output is later written in demo mode.
        if (!hasLicense) {
            if (!appMediator.showConfirmDialog(_MENU_NAME
                    , "ライセンスが設定されていないので、一部のデータが保存されません")
                ) {
                return false;
            }
        }

        String label = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        // The first call builds, packs and centres the dialog; later calls only re-run initialize,
        // so the earlier size and position are kept.
        if (csvCsvToPolygonShp2Dialog == null) {
            csvCsvToPolygonShp2Dialog = new CSVCsvToPolygonShp2Dialog(_MENU_NAME, label, null, appMediator);
            csvCsvToPolygonShp2Dialog.initialize();
            csvCsvToPolygonShp2Dialog.pack();
            csvCsvToPolygonShp2Dialog.setLocationToCenter(landFrame); 

        } else {
            csvCsvToPolygonShp2Dialog.initialize();
        }
            csvCsvToPolygonShp2Dialog.setVisible(true); // ダイアログ表示

        // isOK is read immediately after the dialog is shown; a false result tells the caller not
        // to continue processing.
        if (csvCsvToPolygonShp2Dialog.isOK() == false) {
            return false;
        }

        return true;
    }


    /**
     * バッチモード時のダイアログを表示
     * @param iniFile iniファイル
     * @param landReport LandReport
     */
    public void processDialogForBatch(File iniFile, Reportable landReport) {

    	
    	// Unlike processDialog, no confirmation is asked here; a missing license only leads to the
    	// warning in checkLicenseAndProcess.
    	processCheckLicense();

        String label = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        if (csvCsvToPolygonShp2Dialog == null) {
            csvCsvToPolygonShp2Dialog = new CSVCsvToPolygonShp2Dialog(_MENU_NAME, label, iniFile, appMediator);
            csvCsvToPolygonShp2Dialog.initialize();
            csvCsvToPolygonShp2Dialog.pack();
            csvCsvToPolygonShp2Dialog.setLocationToCenter(landFrame); 

        } else {
        	// On reuse, the new ini file is applied before initialize, so initialize works with
        	// the updated ini rather than the one given at construction.
        	csvCsvToPolygonShp2Dialog.updateIni(true, iniFile);
            csvCsvToPolygonShp2Dialog.initialize();
        }
    }

    
    /**
     * メニューアクションを開始<br>
     * 別スレッドで一括処理<br>
     * サブクラスでオーバライドすること<br>
     * @param checkInfo 起点のCheckInfo
     * @param threadInfo 複数ファイルチェック時のスレッド情報
     * @param rect15d Rect3d
     */
    public boolean process00(
                CheckInfo checkInfo, 
                CheckInfo threadInfo, 
                Rect3d rect15d
       ) {
        // Returns true in every case; problems are reported through warning dialogs or landReport
        // instead of through the return value.
        checkLicenseAndProcess(checkInfo, threadInfo, rect15d);
        return true;
    }


    private void checkLicenseAndProcess(
                CheckInfo checkInfo, 
                CheckInfo threadInfo, 
                Rect3d rect15d
       ) {

        // A missing license does not stop processing; it is reported here, and processRecords
        // passes the same flag as the demo switch when writing.
        if (!hasLicense) {
        	landReport.report(Reportable.WARNING, menuName
                  + " - ライセンスが設定されていません");
        }
        process02(checkInfo, threadInfo, rect15d);
    }


    /**
     * 測定処理
     * @param checkInfo 起点のCheckInfo
     * @param threadInfo 複数ファイルチェック時のスレッド情報
     * @param rect15d Rect3d
     */
    public void process02(
                CheckInfo checkInfo, 
                CheckInfo threadInfo, 
                Rect3d rect15d
            ) {
        // getOpenCsv holds either a file path or a folder path, depending on this mode; each
        // validation failure shows a warning and returns without processing anything.
        if (csvCsvToPolygonShp2Dialog.isFileOrFolderFile()) {
            String input = csvCsvToPolygonShp2Dialog.getOpenCsv();
            if (input == null || input.length() == 0) {
                appMediator.showWarningDialog("入力ファイルが指定されていません");
                return; // 次の処理を続ける
            }

            File file = new File(input);
            if (!file.exists()) {
                appMediator.showWarningDialog("ファイル["+ input + "]がありません");
                return; // 次の処理を続ける
            }
            if (!file.isFile()) {
                appMediator.showWarningDialog("ファイル["+ input + "]はファイルではありません");
                return; // 次の処理を続ける
            }

            landReport.report(Reportable.REPORT, "入力ファイル " + file.getAbsolutePath());

            // Stays null when no save path is given; the file is still read and analysed, but no
            // shapefile is written.
            File shpFile = null;
            String savePath = csvCsvToPolygonShp2Dialog.getSaveShp();
            if (savePath != null && savePath.length() > 0) {
            	// Adds ".shp" only when the name does not already end in it, so "out" becomes
            	// "out.shp".
            	if (!StringUtil.isSameExtension(savePath, "shp")) {
            		savePath = savePath + ".shp";
            	}
                shpFile = new File(savePath);
                landReport.report(Reportable.REPORT, "出力ファイル " + shpFile.getAbsolutePath());
            }

            processFile(file, shpFile, threadInfo, rect15d);

        } else {
            String input = csvCsvToPolygonShp2Dialog.getOpenCsv();
            if (input == null || input.length() == 0) {
                appMediator.showWarningDialog("入力フォルダが指定されていません");
                return; // 次の処理を続ける
            }

            File folder = new File(input);
            if (!folder.exists()) {
                appMediator.showWarningDialog("フォルダ["+ input + "]がありません");
                return; // 次の処理を続ける
            }
            if (!folder.isDirectory()) {
                appMediator.showWarningDialog("フォルダ["+ input + "]はフォルダではありません");
                return; // 次の処理を続ける
            }
            File[] wkFiles = folder.listFiles();
            if (wkFiles == null || wkFiles.length == 0) {
                appMediator.showWarningDialog("フォルダ["+ input + "]にファイルがありません");
                return; // 次の処理を続ける
            }

            landReport.report(Reportable.REPORT, "入力フォルダ " + folder.getAbsolutePath());
            
            
            
            // The checks run in order and later ones override earlier ones: if several format
            // flags were set, dat beats txt, which beats csv, and csv is used when none is set.
            String ext = "csv";
            if (csvCsvToPolygonShp2Dialog.isFormatCsv()) {
            	ext = "csv";
            }
            if (csvCsvToPolygonShp2Dialog.isFormatTxt()) {
            	ext = "txt";
            }
            if (csvCsvToPolygonShp2Dialog.isFormatDat()) {
            	ext = "dat";
            }
            ArrayList<File> fileList = new ArrayList<File>(wkFiles.length);
            for (int i = 0; i < wkFiles.length; i++) {
            	// Entries are chosen only by name extension; they are not tested for being regular
            	// files.
            	if(StringUtil.isSameExtension(wkFiles[i].getName(), ext)) {
            		fileList.add(wkFiles[i]);
            	}
            }
            if (fileList.isEmpty()) {
            	appMediator.showWarningDialog("フォルダ["+ input + "]には拡張子" + ext + "のファイルがありません");
            	return;
            }
            Object[] objs = fileList.toArray();
            File[] files = new File[objs.length];
            System.arraycopy(objs, 0, files, 0, objs.length);
            File shpFolder = null;
            String saveFolder = csvCsvToPolygonShp2Dialog.getSaveShp();
            // The output folder is never created; if it is missing, the whole batch stops with a
            // warning. An empty setting means nothing is written for any file.
            if (saveFolder != null && saveFolder.length() > 0) {
            	shpFolder = new File(saveFolder);
            	if (!shpFolder.exists()) {
                    landReport.report(Reportable.WARNING, "シェープファイル保存フォルダ" + shpFolder.getAbsolutePath() + "がありません");
                    return;
            	}
            }
            
            // Progress state: measureCountCurrent is zero-based, while the text is one-based, e.g.
            // i=1 of 5 files gives "2 / 5 name.csv".
            measureCountAll = files.length;

            for (int i = 0; i < files.length; i++) {
            	measureCountCurrent = i;
                measureString0 = ""+(i + 1) + " / " + files.length + " " + files[i].getName();
                
                // Each output keeps the input's base name with the extension changed, e.g. a.csv
                // becomes a.shp inside shpFolder.
                String shpName = StringUtil.getChangedExtension(files[i].getName(), "shp");
                File shpFile = null;
                if (shpFolder != null) {
                	shpFile = new File(shpFolder, shpName);
                }
                processFile(files[i], shpFile, threadInfo, rect15d);
                // Garbage collection and a memory-status refresh run after each file. Cancellation
                // is checked only once a file has finished, so the current file always completes.
                System.gc();
                appMediator.updateMemoryStatus();

                if (measureCanceled) {
                    break;
                }
            }
        }
    }


    private void processFile(
            File pointFile, 
            File shpFile, 
            CheckInfo threadInfo, 
            Rect3d rect15d
    ) {
    	
    	// The X and Y column indices and the header row count come from the dialog; a null result
    	// skips just this file, and the remaining files in a folder still run.
    	Point3s[] points0 = TXTReadPointUtil.readPointFile0(
    			pointFile, csvCsvToPolygonShp2Dialog.getCoordX(), csvCsvToPolygonShp2Dialog.getCoordY(), -1, 
    			true, 
    			0, 
    			csvCsvToPolygonShp2Dialog.getHeaderRow(), null, landReport);
    	if(points0 == null) {
    		return;
    	}

    	processRecords(pointFile, points0, shpFile, threadInfo);

        appMediator.showReportLastRow();

    }

    private void processRecords(
    		File pointFile, 
    		Point3s[] points0, 
    		File shpFile, 
    		CheckInfo threadInfo
    	) {
    	String[] fileds = null;
    	int headerRow = csvCsvToPolygonShp2Dialog.getHeaderRow();
    	// headerRow is one-based and counts header lines; for headerRow 2 the field names come
    	// from lines[1], the second line read.
    	if(headerRow > 0) {
    		String[] lines = TXTFileUtil.readTxtFileHeader(pointFile, headerRow, landReport);
        	fileds = StringUtil.parseCommaToString((lines[headerRow - 1]));
    	}
    	// Fallback when there is no usable header: the widest parsed row sets the column count,
    	// and the names are "1", "2", and so on; e.g. max 3 gives "1","2","3".
    	if(fileds == null || fileds.length == 0) {
    		int max = 0;
    		for (int i = 0; i < points0.length; i++) {
    			String src = (String)points0[i].getSource();
    			String[] items = StringUtil.parseStandard(src);
    			if (items != null && items.length > max) {
    				max = items.length;
    			}
			}
    		if (max > 0) {
        		fileds = new String[max];
        		for (int i = 0; i < fileds.length; i++) {
        			fileds[i] = Integer.toString(i + 1);
        		}
    		}
    	}

		// Reached when there is no header and no row parses, so the column count is unknown;
		// nothing is written for this file.
		if (fileds == null || fileds.length == 0) {
			landReport.report(Reportable.WARNING, pointFile.getAbsolutePath() + "　列数が特定できません");
			return;
		}

		// フィールド名置換
        String[] newFileds = csvCsvToPolygonShp2Dialog.getFieldNames();
        // The dialog's names replace columns by position; extra names beyond the column count are
        // ignored, and if there are fewer names the remaining columns keep their original names.
        if(newFileds != null) {
        	for (int i = 0; i < newFileds.length; i++) {
    			if (i < fileds.length) {
    				fileds[i] = newFileds[i];
    			}
    		}
        }

		// フィールド名先頭のスペース削除
		for (int i = 0; i < fileds.length; i++) {
			fileds[i] = StringUtil.removeFirstSpace(fileds[i]);
		}
		
    	// SHPヘッダ情報
		String[] shpFileds = new String[fileds.length];
    	for (int i = 0; i < fileds.length; i++) {
    		
    		// フィールド名を短縮シェープファイル用に変換
    		
    		byte[] fb = fileds[i].getBytes();
    		// Shapefile attribute (dBase) field names are limited to 10 bytes, so the limit is
    		// checked on the encoded bytes in the platform default charset, not on the character
    		// count. An exact match in FIELD_NAME_TABLE wins; any other long name keeps only as many
    		// whole characters as fit in its first 10 bytes.
    		if(fb.length > 10) {
    			boolean isTable = false;
    			for (int j = 0; j < FIELD_NAME_TABLE.length; j++) {
    				// The match is exact and case-sensitive, e.g. "Velocity(ms-1)X" becomes
    				// "VelocityX"; a name differing only by spacing falls through to byte
    				// clipping.
    				if(fileds[i].compareTo(FIELD_NAME_TABLE[j][0]) == 0) {
    					shpFileds[i] = FIELD_NAME_TABLE[j][1];
    					isTable = true;
    					break;
    				}
    			}
    			if(!isTable) {
    				shpFileds[i] = DBFDataUtil.clipBytes(fileds[i], 10);
    			}
    		}else {
        		shpFileds[i] = fileds[i];
    		}
    	}

    	
    	// Each column starts numeric ('N'). Any non-null cell that fails isNumberExponent turns
    	// the whole column into character ('C') for good, e.g. "1.5" and "abc" give 'C'.
    	char[] types = new char[fileds.length];
		for (int i = 0; i < types.length; i++) {
			types[i] = 'N';
		}
		// N C の判定
		for (int i = 0; i < points0.length; i++) {
			String src = (String)points0[i].getSource();
			String[] items = StringUtil.parseStandard(src);
			if(items == null) {
				continue;
			}
			for (int j = 0; j < items.length && j < types.length; j++) {
				if(items[j] != null) {
					if(!StringUtil.isNumberExponent(items[j])) {
						types[j] = 'C';
					}
				}
			}
		}
		
		// length is the longest cell text and never less than 1. decimal is the most decimal
		// places, counted only for 'N' columns; e.g. "12.345" and "7.5" give length 6 and decimal
		// 3.
		int[] length = new int[shpFileds.length];
		int[] decimal = new int[fileds.length];
		for (int i = 0; i < length.length; i++) {
			length[i] = 1;
		}
		// Length
		for (int i = 0; i < points0.length; i++) {
			String src = (String)points0[i].getSource();
			String[] items = StringUtil.parseStandard(src);
			if(items == null) {
				continue;
			}
			for (int j = 0; j < items.length && j < length.length; j++) {
				if(items[j] != null) {
					if(items[j].length() > length[j]) {
						length[j] = items[j].length();
					}
					if(types[j] == 'N') {
						int dec = StringUtil.getDecimalPlace(items[j]);
						if(dec > decimal[j]) {
							decimal[j] = dec;
						}
					}
				}
			}
		}

		// Both arrays are passed to SHPData with every entry left at zero.
		int[] types2 = new int[shpFileds.length];
		int[] types3 = new int[shpFileds.length];

		// シェープデータを作成
		SHPData shpData = null;
        if (shpFile != null) {
			// In the Shapefile specification, shape type 5 is Polygon.
			shpData = new SHPData(
					(byte)5, 
					shpFile.getName(), 
					shpFile.getAbsolutePath(), 
					shpFileds, types, length, decimal, types2, types3, 
					appMediator.getLandReport());
			shpData.setEditable();
        }

        // Called even when shpData is null; in that case it only walks the points and builds
        // nothing.
        buildRecords(points0, shpFileds.length, shpData);

        // SHPファイル出力
    	if (shpFile != null) {
			// Only live records are counted; when there are none, neither the .shp nor the .prj
			// file is written.
			int numRecords = shpData.getRecordCountAlive();
	        if (numRecords > 0) {
	        	boolean isDemo = !hasLicense;
	            if (SHPWriteUtil.writeShpFile(
	            		shpData, 
	            		shpFile, 
	            		landReport, 
	            		"ポリゴン数=" + Fmt.insertComma(numRecords), 
	            		isDemo)) {

	            	// PRJ書き込み
	                int coordSystemNumber = CSVCsvToPolygonShp2Action.this.csvCsvToPolygonShp2Dialog.getCoordSystemNumber();    // 座標系を指定
            		PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
	            }
	        }
    	}
    }


    /**
     * 
     * 測点レコードを作成
     * @param points0
     * @param numField
     * @param shpData
     */
    private void buildRecords(
            Point3s[] points0,  
            int numField, 
            SHPData shpData) {

    	// These stay zero and unused when shpData is null, since no geometry is built then.
    	double rWidth = 0;
    	double rHeight = 0;

    	if(shpData != null) {
	    	rWidth = CSVCsvToPolygonShp2Action.this.csvCsvToPolygonShp2Dialog.getRectangleWidth();
	    	rHeight = CSVCsvToPolygonShp2Action.this.csvCsvToPolygonShp2Dialog.getRectangleHeight();
	    	// The dialog values are full sizes, halved here to get offsets from the centre, e.g.
	    	// width 10 and height 4 give 5 and 2.
	    	rWidth = rWidth / 2;
	    	rHeight = rHeight / 2;
    	}

        for (int i = 0; i < points0.length; i++) {

            double px = points0[i].x;
            double py = points0[i].y;

            double x0 = px;
            double y0 = py;
            
            // 属性列
			String idSrc = (String)points0[i].getSource();
			String[] idItems = StringUtil.parseStandard(idSrc);
			// Rows that fail to parse produce no record, so the record count can be lower than the
			// point count.
			if(idItems == null) {
				continue;
			}
			
            if (shpData != null) {

                SHPRecord shpRecord = shpData.createNewRecord();

                // Attribute k comes from column k, limited by the field count; null cells are left
                // unset in the record.
                for (int k = 0; k < idItems.length && k < numField; k++) {
            		if(idItems[k] != null) {
            			shpRecord.setAttributeString(k, idItems[k]);
            		}
				}

                // 測点を中心とする長方形
                Polyline3d polygon = new Polyline3d(5);
                polygon.add(x0 - rWidth, y0 - rHeight, -999.0);
                polygon.add(x0 - rWidth, y0 + rHeight, -999.0);
                polygon.add(x0 + rWidth, y0 + rHeight, -999.0);
                polygon.add(x0 + rWidth, y0 - rHeight, -999.0);
                polygon.add(x0 - rWidth, y0 - rHeight, -999.0);

                SHPPolyline shpElement = new SHPPolyline(
                        polygon,
                        false,
                        true,
                        shpRecord
                    );
                shpRecord.addElement(shpElement);
                shpData.addRecord(shpRecord);
            }

        }
    }


}
