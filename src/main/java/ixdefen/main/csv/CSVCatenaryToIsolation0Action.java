/*
 * Builds isolation geometry around overhead spans. Each span is read from a CSV row, either from
 * one file or from every .csv or .txt file in a folder, and modelled as a catenary. For each
 * catenary the code generates an inner and an outer surround of polylines. Each surround can be
 * triangulated and written as a TIN text file, and when both surrounds exist the two open ends can
 * be closed with lids. Every setting comes from the dialog that processDialog or
 * processDialogForBatch creates, so one of them must run before process00. Control flows process00
 * → process01 → process02 → process03 per file, which calls processOpenCsv, builds the surrounds,
 * then calls processSaveDxf and processCheckInfo; per-span results travel between these steps in
 * DataSet objects.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.geometry.Catenary3d;
import ixdefen.geometry.Catenary3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipLoopUtil;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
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

public class CSVCatenaryToIsolation0Action extends WelraTroAction {

	private static final long serialVersionUID   = 1L;

    /**
     * Passed to the superclass and used as the title of the dialog and of the license
     * confirmation.
     */
    private static final String MENU_NAME        = "\u61f8\u5782\u66f2\u7dda(CSV)\u304b\u3089\u96e2\u9694(\u9759\u6b62)"; 

	/**
	 * Created lazily on first use and reused by later runs; process02, process03 and
	 * processOpenCsv read all their parameters from it, so it must be non-null before any process
	 * method runs.
	 */
	private CSVCatenaryToIsolation0Dialog csvCatenaryToIsolation0Dialog;

    public CSVCatenaryToIsolation0Action(boolean hasLicense, AppMediator appMediator) {
    	super(MENU_NAME, hasLicense, appMediator);
    }

    /**
     * Can only raise hasLicense to true and never lowers it; either option check passing is
     * enough.
     */
    private void processCheckLicense() {
    	if (OptOpt.optionAerotech()) {
    		this.hasLicense = true;
    	}
        if (AppOpt.isLicenseOK()) {
        	this.hasLicense = true;
        }
    }

    @Override
    public boolean processDialog() {
    	processCheckLicense();
        // Without a license the user must accept a confirmation to go on; declining returns false
        // before the dialog is built.
        if (!hasLicense
                && !appMediator.showConfirmDialog(MENU_NAME, "\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u306e\u60c5\u5831\u3092\u6539\u5909\u3057\u307e\u3059")) {
            return false;
        }
        
        String classSimpleName = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        // The first call constructs, sizes and centres the dialog; later calls only re-initialize
        // it, so its size and position from the earlier run are kept.
        if (csvCatenaryToIsolation0Dialog == null) {
        	csvCatenaryToIsolation0Dialog = new CSVCatenaryToIsolation0Dialog(MENU_NAME, classSimpleName, null, appMediator);
        	csvCatenaryToIsolation0Dialog.initialize();
        	csvCatenaryToIsolation0Dialog.pack();
        	csvCatenaryToIsolation0Dialog.setLocationToCenter(landFrame);
        }
        else {
        	csvCatenaryToIsolation0Dialog.initialize();
        }
        csvCatenaryToIsolation0Dialog.setVisible(true);

        // The result reflects only whether the dialog was closed with OK; the processing itself
        // starts later through process00.
        if (!csvCatenaryToIsolation0Dialog.isOK()) {
            return false;
        }
        return true;
    }

	/**
	 * Prepares the dialog for batch processing without showing it.
	 * @param file file or folder to process
	 * @param landReport report target
	 */
	public void processDialogForBatch(File file, Reportable landReport) {
		
		// The batch path asks for no confirmation and never shows the dialog; it only prepares it
		// so process02 can read its settings.
		processCheckLicense();
        String classSimpleName = Util.getClassName();
        LandFrame landFrame  = appMediator.getLandFrame();
        if (csvCatenaryToIsolation0Dialog == null) {
        	csvCatenaryToIsolation0Dialog = new CSVCatenaryToIsolation0Dialog(MENU_NAME, classSimpleName, file, appMediator);
        	csvCatenaryToIsolation0Dialog.initialize();
        	csvCatenaryToIsolation0Dialog.pack();
        	csvCatenaryToIsolation0Dialog.setLocationToCenter(landFrame);        	
        }
        else {
        	// The constructor receives the batch file only on first creation, so a reused dialog
        	// gets the new file through updateIni before it re-initializes.
        	csvCatenaryToIsolation0Dialog.updateIni(true, file);
        	csvCatenaryToIsolation0Dialog.initialize();
        }
	}

	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d totalRect3d) {

		// The return value is true whatever happens inside, including when inputs are missing and
		// processing stops early.
		this.process01(checkInfo1, checkInfo2, totalRect3d);
		
		return true;
	}
	public void process01(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d totalRect3d) {
		
        // Both branches run the same processing; the license state only adds a warning here, and
        // later it is passed to the TIN writer and sets the DXF read-only flag.
        if (!hasLicense) {
            landReport.report(Reportable.WARNING, menuName + " - \u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
            this.process02(checkInfo1, checkInfo2, totalRect3d);
        }
        else {
        	this.process02(checkInfo1, checkInfo2, totalRect3d);
        }
	}

	public void process02(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d totalRect3d) {
		
		// Shown once per run; processOpenCsv reads the same value again for every file it parses.
		double samplingPitch = csvCatenaryToIsolation0Dialog.getSamplingPitch();
		landReport.report(Reportable.REPORT, " \u30b5\u30f3\u30d7\u30ea\u30f3\u30b0\u70b9\u306e\u9593\u9694\uff08\u304a\u304a\u3088\u305d\u306e\u5024\uff09\uff08\u30e1\u30fc\u30c8\u30eb\uff09 = " + samplingPitch);
		
		// The dialog decides the mode: the branch below handles a folder and returns, and the code
		// after it handles a single file.
		if (!csvCatenaryToIsolation0Dialog.isFileOrFolderFile()) {  // input is a folder
			
			String splitInputFolderPath = csvCatenaryToIsolation0Dialog.getOpenAny();
			if (splitInputFolderPath == null || splitInputFolderPath.length() == 0) {
	            appMediator.showWarningDialog("\u5165\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
	            return;
			}
            File splitInputFolderFile = new File(splitInputFolderPath);
            if (!splitInputFolderFile.exists()) {
                appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0" + "[" + splitInputFolderFile + "]\u304c\u3042\u308a\u307e\u305b\u3093");
                return;
            }
            if (!splitInputFolderFile.isDirectory()) {
                appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0" + "[" + splitInputFolderFile + "]\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
                return;
            }
			
            // listFiles yields null when the path cannot be listed, so null and an empty folder
            // are handled alike.
            File[] files = splitInputFolderFile.listFiles();
            if (files == null || files.length == 0) {
                appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0" + "[" + splitInputFolderFile + "]\u306b.las\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
                return;
            }
            landReport.report(Reportable.REPORT, "\u5165\u529b\u30d5\u30a9\u30eb\u30c0 " + splitInputFolderFile.getAbsolutePath());
            
            // The extension defaults to csv; when both flags are set, txt wins because it is
            // checked last.
            String extension = "csv";
            if (csvCatenaryToIsolation0Dialog.isExtensionCsv()) {
            	extension = "csv";
            }
            if (csvCatenaryToIsolation0Dialog.isExtensionTxt()) {
            	extension = "txt";
            }
            // Only files whose extension matches are kept, then copied into a typed File array for
            // the loop.
            ArrayList files_extension = new ArrayList(files.length);
            for (int i = 0; i < files.length; i++) {
                if (StringUtil.isSameExtension(files[i].getName(), extension)) {
                    files_extension.add(files[i]);
                }
            }
            if (files_extension.isEmpty()) {
                appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0" + "[" + splitInputFolderFile.getName() + "]\u306b\u306f\u62e1\u5f35\u5b50" + extension + "\u306e\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
                return;
            }
            Object[] objs = files_extension.toArray();
            File[] inFiles = new File[objs.length];
            System.arraycopy(objs, 0, inFiles, 0, objs.length);
            
            File saveDxfFolder = null;
            // In folder mode the DXF path is a folder, and a missing or non-directory folder
            // aborts the whole run; an empty path means no DXF is written for any file.
            String saveDxfFolderPath = csvCatenaryToIsolation0Dialog.getSaveDxf();
            if (saveDxfFolderPath != null && saveDxfFolderPath.length() > 0) {
                saveDxfFolder = new File(saveDxfFolderPath);
                if (!saveDxfFolder.exists()) {
                    appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0" + "[" + saveDxfFolderPath + "]\u304c\u3042\u308a\u307e\u305b\u3093");
                    return;
                }
                if (!saveDxfFolder.isDirectory()) {
                    appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0" + "[" + saveDxfFolderPath + "]\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
                    return;
                }
                landReport.report(Reportable.REPORT, "CSV\u30d5\u30a1\u30a4\u30eb\u51fa\u529b\u30d5\u30a9\u30eb\u30c0 " + saveDxfFolder.getAbsolutePath());
            }
            
            // Progress fields are updated per file; measureCanceled is checked only after a file
            // finishes, so a cancel stops before the next file, not in the middle of one.
            this.measureCountAll = inFiles.length;
            for (int i = 0; i < inFiles.length; i++) {
            	measureCountCurrent = i;
                measureString0 = (i + 1) + " / " + inFiles.length + " " + inFiles[i].getName();

                String splitName = (i + 1) + " / " + inFiles.length + " " + inFiles[i].getName() + " ";
                String inPureFileName = StringUtil.getBodyName(inFiles[i].getName());
                // Each output is named after its input's base name, e.g. input span01.csv gives
                // span01.dxf in the chosen folder.
                File outFile = saveDxfFolder != null ? new File(saveDxfFolder, inPureFileName + ".dxf") : null;
                this.process03(splitName, inFiles[i], outFile, checkInfo1, checkInfo2, totalRect3d);
                
                // Requests a garbage collection between files, after each file's geometry has been
                // written out.
                System.gc();
                if (measureCanceled) {
                	break;
                }
                appMediator.showReportLastRow();
            }
			
			return;
		}
		
		/** input is a single file */
		String openAnyFilePath = csvCatenaryToIsolation0Dialog.getOpenAny();
		if (openAnyFilePath == null || openAnyFilePath.length() == 0) {
            appMediator.showWarningDialog("\u5165\u529b\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
            return;
		}
        File openAnyFile = new File(openAnyFilePath);
        if (!openAnyFile.exists()) {
            appMediator.showWarningDialog(openAnyFile.getAbsolutePath() + "\u304c\u3042\u308a\u307e\u305b\u3093");
            return;
        }
        
        File saveDxfFile = null;
        String saveDxfFilePath = csvCatenaryToIsolation0Dialog.getSaveDxf();
        if (saveDxfFilePath != null && saveDxfFilePath.length() > 0) {
        	// A DXF path without the dxf extension gets it appended, e.g. out becomes out.dxf.
        	if (!StringUtil.isSameExtension(saveDxfFilePath, "dxf")) {
        		saveDxfFilePath += ".dxf";
        	}
    		saveDxfFile = new File(saveDxfFilePath);
        }
        
        this.process03(openAnyFile.getName() + " ", openAnyFile, saveDxfFile, checkInfo1, checkInfo2, totalRect3d);
	}

	private void process03(String splitName, File inFile, File saveDxfFileBoth, CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d totalRect3d) {
		
		// Null means the file was missing, unreadable or had no valid row, and in that case
		// nothing is written for this file.
		DataSet[] dataSets = this.processOpenCsv(inFile, checkInfo1);
		if (dataSets == null) {
			return;
		}
		
		File saveTinFolder0 = null;
		// Three optional TIN folders are used: 0 for the inner surround, 1 for the outer surround
		// and 2 for the lids; a missing folder only warns and disables that output, unlike the DXF
		// folder, which aborts.
		String saveTinFolderPath0 = csvCatenaryToIsolation0Dialog.getSaveTinTxt0();
		if (saveTinFolderPath0 != null && saveTinFolderPath0.length() > 0) {
			saveTinFolder0 = new File(saveTinFolderPath0);
			if (!saveTinFolder0.exists()) {		
				landReport.report(Reportable.WARNING, "TIN\u4fdd\u5b58\u306e\u30d5\u30a9\u30eb\u30c0 " + saveTinFolder0.getAbsolutePath() + " \u304c\u3042\u308a\u307e\u305b\u3093");
				saveTinFolder0 = null;
			}
		}
		File saveTinFolder1 = null;
		String saveTinFolderPath1 = csvCatenaryToIsolation0Dialog.getSaveTinTxt1();
		if (saveTinFolderPath1 != null && saveTinFolderPath1.length() > 0) {
			saveTinFolder1 = new File(saveTinFolderPath1);
			if (!saveTinFolder1.exists()) {		
				landReport.report(Reportable.WARNING, "TIN\u4fdd\u5b58\u306e\u30d5\u30a9\u30eb\u30c0 " + saveTinFolder1.getAbsolutePath() + " \u304c\u3042\u308a\u307e\u305b\u3093");
				saveTinFolder1 = null;
			}
		}
		File saveTinFolder2 = null;
		String saveTinFolderPath2 = csvCatenaryToIsolation0Dialog.getSaveTinTxt2();
		if (saveTinFolderPath2 != null && saveTinFolderPath2.length() > 0) {
			saveTinFolder2 = new File(saveTinFolderPath2);
			if (!saveTinFolder2.exists()) {		
				landReport.report(Reportable.WARNING, "TIN\u4fdd\u5b58\u306e\u30d5\u30a9\u30eb\u30c0 " + saveTinFolder2.getAbsolutePath() + " \u304c\u3042\u308a\u307e\u305b\u3093");
				saveTinFolder2 = null;
			}
		}
		
		// Fan angle, both radii and the division count are shared by every span in the file.
		double degree = csvCatenaryToIsolation0Dialog.getFanDegree();
		double radius0 = csvCatenaryToIsolation0Dialog.getRadiusFan0();
		double radius1 = csvCatenaryToIsolation0Dialog.getRadiusFan1();
		int size = csvCatenaryToIsolation0Dialog.getDivisionNumber();

		for (int i = 0; i < dataSets.length; i++) {
			Catenary3d catenary3d = dataSets[i].getCatenary3d();

			/** clipping band around the span, shortened by the clipping distance at both ends */
			Polyline3d polyline3dClip = null;
			// Re-read for each span; a value of zero or less leaves polyline3dClip null, so no
			// triangles are clipped.
			double distance = csvCatenaryToIsolation0Dialog.getClippingDistance();
			if (distance > 0) {
				Point3d init3d = catenary3d.getPoint3dInit();
				Point3d term3d = catenary3d.getPoint3dTerm();
				Polyline3d lineSegment3d = new Polyline3d(2);
				lineSegment3d.add(init3d.x, init3d.y, init3d.z);
				lineSegment3d.add(term3d.x, term3d.y, term3d.z);
				// The band is built only when the plan length of the chord exceeds twice the
				// distance; e.g. a 15 m span with distance 10 gets no band, while a 100 m span
				// gets one whose width is radius1*2, the outer surround's diameter.
				if (lineSegment3d.getLength2D() > distance * 2) {
					Polyline3d polyline3d = Polyline3dUtil.getPartPolylineBoth(lineSegment3d, distance);
					polyline3dClip = Polyline3dUtil.createBandPolygon(polyline3d, radius1 * 2d, false);
					Chk.wrt("CSVCatenaryToIsolation0Action::process03 polyline3dClip.size = " + polyline3dClip.size());
				}
			}
			
			Polyline3d[] polyline3ds0  = null;
			Polyline3d[] polyline3ds1  = null;
			if (radius0 > 0) {
				// The surround is a set of polylines that is triangulated between neighbouring
				// polylines; the clip uses only the band's x and y, so it works in plan.
				polyline3ds0 = catenary3d.createPolyline3dSurround(degree, radius0, size);
				TriPoint[] triPoints = Polyline3dUtil.createTriPointFromTwoPolyline(polyline3ds0, false, false);
				if (triPoints != null) {
					Chk.wrt("CSVCatenaryToIsolation0Action::process03 triPoint length = " + Fmt.insertComma(triPoints.length));
					if (polyline3dClip != null) {
						triPoints = TriPointClipLoopUtil.clipOutsideByPolygon(triPoints, polyline3dClip.size(), polyline3dClip.getX(), polyline3dClip.getY());
					}
				}
				if (triPoints != null) {
					Chk.wrt("CSVCatenaryToIsolation0Action::process03 triPoint length = " + Fmt.insertComma(triPoints.length));
					if (saveTinFolder0 != null) {
						TINTxtWriterUtil.saveTinTxt(triPoints, new File(saveTinFolder0, dataSets[i].getSpanName() + ".txt"), hasLicense, landReport);
					}
				}
				// The polylines are stored even when no TIN folder is set or triangulation fails,
				// so the DXF still receives them.
				dataSets[i].setPolyline3d(0, polyline3ds0);
			}
			if (radius1 > 0) {
				polyline3ds1 = catenary3d.createPolyline3dSurround(degree, radius1, size);
				TriPoint[] triPoints = Polyline3dUtil.createTriPointFromTwoPolyline(polyline3ds1, false, false);
				if (triPoints != null) {
					Chk.wrt("CSVCatenaryToIsolation0Action::process03 triPoint length = " + Fmt.insertComma(triPoints.length));
					if (polyline3dClip != null) {
						triPoints = TriPointClipLoopUtil.clipOutsideByPolygon(triPoints, polyline3dClip.size(), polyline3dClip.getX(), polyline3dClip.getY());
					}
				}
				if (triPoints != null) {
					Chk.wrt("CSVCatenaryToIsolation0Action::process03 triPoint length = " + Fmt.insertComma(triPoints.length));
					if (saveTinFolder1 != null) {
						TINTxtWriterUtil.saveTinTxt(triPoints, new File(saveTinFolder1, dataSets[i].getSpanName() + ".txt"), hasLicense, landReport);
					}
				}
				dataSets[i].setPolyline3d(1, polyline3ds1);
			}
			// Lids need both surrounds and the third folder; only then is kind 2 stored for the
			// span.
			if (saveTinFolder2 != null && polyline3ds0 != null && polyline3ds1 != null) {
				Polyline3d[] polyline3dsLid = processSaveTinTxtLid(polyline3ds0, polyline3ds1, polyline3dClip, new File(saveTinFolder2, dataSets[i].getSpanName() + ".txt"));
				dataSets[i].setPolyline3d(2, polyline3dsLid);
			}
		}
		
		processSaveDxf(dataSets, saveDxfFileBoth, checkInfo1, checkInfo2);
		
		processCheckInfo(inFile, dataSets, checkInfo1, checkInfo2);
	}

	private DataSet[] processOpenCsv(File inFile, CheckInfo afterCheckInfo1) {
		
		if (inFile == null) {
			return null;
		}
		if (!inFile.exists()) {
            landReport.report(Reportable.WARNING, inFile.getAbsolutePath() + "\u304c\u3042\u308a\u307e\u305b\u3093");
			return null;
		}
		
		// A null result from the reader ends processing of this file without a warning from this
		// method.
		CSVData csvData = CSVData.readCsvFile(inFile, landReport);
		if (csvData == null) {
			return null;
		}
		
		double samplingPitch = csvCatenaryToIsolation0Dialog.getSamplingPitch();
		
		// headerRow serves as the first data row index; rows with fewer than 8 columns or an empty
		// first column are skipped silently.
		int headerRow = csvCatenaryToIsolation0Dialog.getHeaderRow();
		int rowAll = csvData.getRowCount();
		ArrayList list = new ArrayList(rowAll);
		for (int rowIndex = headerRow; rowIndex < rowAll; rowIndex++) {
			String[] strs = csvData.getString(rowIndex);
			if (strs == null || strs.length < 8 || strs[0] == null || strs[0].length() == 0) {
				continue;
			}
			Catenary3d catenary3d = null;
			// Columns 1 to 7 are parsed as doubles and, together with the sampling pitch, define
			// the catenary; a row that yields no catenary is logged and skipped.
			catenary3d = Catenary3dUtil.createCatenary10(StringUtil.parseDouble(strs[1]), StringUtil.parseDouble(strs[2]), StringUtil.parseDouble(strs[3]),
												   StringUtil.parseDouble(strs[4]), StringUtil.parseDouble(strs[5]), StringUtil.parseDouble(strs[6]), StringUtil.parseDouble(strs[7]), samplingPitch);
			if (catenary3d == null) {
				ErrorLog.println("CSVCatenaryToIsolation0Action::processOpenCsv catenary3d is null for rowIndex=" + rowIndex);
				continue;
			}
			
			list.add(new DataSet(strs[0], catenary3d));  // first column is the span name
		}
		// A file with no usable rows is reported and treated like an unreadable file.
		if (list.isEmpty()) {
            landReport.report(Reportable.WARNING, inFile.getAbsolutePath() + "\u306b\u306f\u6709\u52b9\u306a\u884c\u304c\u3042\u308a\u307e\u305b\u3093");
            return null;
		}
		Object[] objs = list.toArray();
        DataSet[] dataSet = new DataSet[objs.length];
        System.arraycopy(objs, 0, dataSet, 0, objs.length);
		Chk.wrt("CSVCsvToPolygonShp1Action::processOpenCsv dataSet.length = " + dataSet.length);

        // The first count includes header and skipped rows; the second counts only spans that
        // produced a catenary.
        landReport.report(Reportable.REPORT, inFile.getAbsolutePath() + " \u30d5\u30a1\u30a4\u30eb\u306e\u884c\u6570=" + Fmt.insertComma(rowAll));
        landReport.report(Reportable.REPORT, inFile.getAbsolutePath() + " \u30c7\u30fc\u30bf\u306e\u884c\u6570=" + Fmt.insertComma(dataSet.length));
		
		return dataSet;
	}

	private void processSaveDxf(DataSet[] dataSets, File saveDxfFile, CheckInfo checkInfo1, CheckInfo checkInfo2) {

		if (saveDxfFile == null) {
			return;
		}
		
		DXFData dxfData = new DXFData(null, saveDxfFile.getName(), saveDxfFile.getAbsolutePath());
		
		int count = 0;
		for (int dataSetIndex = 0; dataSetIndex < dataSets.length; dataSetIndex++) {
			
			String spanName = dataSets[dataSetIndex].getSpanName();
			// An empty span name falls back to 0, and the name is passed through
			// replaceToUnderScore before it is used as the DXF layer for all of that span's
			// entities.
			if (spanName == null || spanName.length() == 0) {
				spanName = "0";
			}
			spanName = DXFLayerUtil.replaceToUnderScore(spanName);
			
			Catenary3d catenary3d = dataSets[dataSetIndex].getCatenary3d();
			if (catenary3d == null) {
				continue;
			}
			// Each span contributes its approximated catenary, the chord between its end points,
			// its lowest point and every stored polyline of kinds 0 to 2; points are not included
			// in count.
			Polyline3d polyline3dC = catenary3d.createPolyline3dApprox();
			if (polyline3dC != null) {
				dxfData.addPolygon(polyline3dC, spanName);
				count++;
			}
			Point3d point3dInit = catenary3d.getPoint3dInit();
			Point3d point3dTerm = catenary3d.getPoint3dTerm();
			dxfData.addLine(point3dInit.x, point3dInit.y, point3dInit.z, point3dTerm.x, point3dTerm.y, point3dTerm.z, spanName);
			count++;
			Point3d point3dL = catenary3d.getPoint3dLowest();
			if (point3dL != null) {
				dxfData.addPoint(point3dL, spanName);
			}
 			
			for (int kind = 0; kind < 3; kind++) {
				Polyline3d[] polyline3ds1 = dataSets[dataSetIndex].getPolyline3d(kind);
				if (polyline3ds1 == null) {
					continue;
				}
				for (int i = 0; i < polyline3ds1.length; i++) {
					dxfData.addPolygon(polyline3ds1[i], spanName);
					count++;
				}
			}
		}
		// The file is written only when at least one entity was counted; the chord line counts for
		// every span with a catenary, so any such span is enough. Writing is read-only when no
		// license is set.
		if (count > 0) {
			dxfData.updateDataRect();
			ArrayList[][] information = null;
			boolean readOnly  = !hasLicense;
        	LandReport landReport = appMediator.getLandReport();
        	boolean isFinished = dxfData.writeToFile(saveDxfFile.getAbsolutePath(), information, readOnly, landReport);
        	if (isFinished) {
        		landReport.reportSave(saveDxfFile, "\u30dd\u30ea\u30e9\u30a4\u30f3\u306e\u6570=" + Fmt.insertComma(count));
        	}
		}
	}

	/**
	 * Saves the TIN of the two lids closing the space between the inner and outer surround,
	 * and returns the lid outlines.
	 */
	private Polyline3d[] processSaveTinTxtLid(Polyline3d[] polyline3ds0, Polyline3d[] polyline3ds1, Polyline3d polyline3dTotal, File saveTinFile) {

		// Collects the triangles of both lids so they are clipped and saved as one TIN.
		ArrayList list = new ArrayList(1000000);  // triangles of both lids
		
		ArrayList listLid = new ArrayList(2);  // lid outlines

		/** lid through the last points */
		Polyline3d polyline3d0 = new Polyline3d(polyline3ds0.length * 2 + 1);
		for (int i = 0; i < polyline3ds0.length; i++) {
			polyline3d0.add(polyline3ds0[i].getLastPoint());
		}
		for (int i = polyline3ds1.length - 1; i >= 0; i--) {
			polyline3d0.add(polyline3ds1[i].getLastPoint());
		}
		polyline3d0.close();
		// A null tile adds no triangles, but the outline is still kept for the DXF.
		TriPointTile tile = TINUtil.createLoopTIN(polyline3d0.size(), polyline3d0.getX(), polyline3d0.getY(), polyline3d0.getZ(), null, 0.001);
		if (tile != null) {
			tile.getTriPoint(list);
		}
		listLid.add(polyline3d0);

		/** lid through the first points */
		Polyline3d polyline3d1 = new Polyline3d(polyline3ds0.length * 2 + 1);
		// This ring walks the outer surround forward and the inner surround backward, the opposite
		// order to the first lid.
		for (int i = 0; i < polyline3ds1.length; i++) {
			polyline3d1.add(polyline3ds1[i].getFirstPoint());
		}
		for (int i = polyline3ds0.length - 1; i >= 0; i--) {
			polyline3d1.add(polyline3ds0[i].getFirstPoint());
		}
		polyline3d1.close();
		TriPointTile tile1 = TINUtil.createLoopTIN(polyline3d1.size(), polyline3d1.getX(), polyline3d1.getY(), polyline3d1.getZ(), null, 0.001);
		if (tile1 != null) {
			tile1.getTriPoint(list);
		}
		listLid.add(polyline3d1);
		
		// The triangles of both lids are clipped by the same band as the surround TINs and written
		// to one file.
		TriPoint[] triPoints = TriPointUtil.systemArraycopy(list);

		if (triPoints != null) {
			Chk.wrt("CSVCatenaryToIsolation0Action::processSaveTinTxtLid triPoint length = " + Fmt.insertComma(triPoints.length));
			if (polyline3dTotal != null) {
				triPoints = TriPointClipLoopUtil.clipOutsideByPolygon(triPoints, polyline3dTotal.size(), polyline3dTotal.getX(), polyline3dTotal.getY());
			}
		}
		if (triPoints != null) {
			Chk.wrt("CSVCatenaryToIsolation0Action::processSaveTinTxtLid triPoint length = " + Fmt.insertComma(triPoints.length));
			TINTxtWriterUtil.saveTinTxt(triPoints, saveTinFile, hasLicense, landReport);
		}
		
		// Returns the two lid outlines, which process03 stores as kind 2.
		return Polyline3dUtil.systemArraycopy(listLid);
	}

	/**
	 * Adds the span lines to the first check info and the catenaries to the second.
	 * @param inFile input file
	 * @param dataSets spans read from the file
	 */
	private void processCheckInfo(File inFile, DataSet[] dataSets, CheckInfo checkInfo1, CheckInfo checkInfo2) {

		// The first list gets each span's chord, numbered from 1, labelled with file and span name
		// and marked at the start point.
		for (int i = 0; i < dataSets.length; i++) {

			Point3d init3d = dataSets[i].getCatenary3d().getPoint3dInit();
			Polyline3d polyline3d = dataSets[i].getPolyline3dInitTerm();
			String spanName = dataSets[i].getSpanName();
			checkInfo1.addInfo(i + 1, inFile.getName() + " " + spanName, polyline3d, init3d, polyline3d);
		}
		// The second list gets the approximated catenary marked at its lowest point; spans without
		// a catenary or polyline are logged and skipped, which leaves gaps in the numbering.
		for (int i = 0; i < dataSets.length; i++) {
			Catenary3d catenary3d = dataSets[i].catenary3d;
			if (catenary3d == null) {
				ErrorLog.println("CSVCatenaryToIsolation0Action::processCheckInfo catenary3d is null");
				continue;
			}
			Polyline3d polyline3d = catenary3d.createPolyline3dApprox();
			if (polyline3d == null) {
				ErrorLog.println("CSVCatenaryToIsolation0Action::processCheckInfo polyline3d is null");
				continue;
			}
			String spanName = dataSets[i].getSpanName();
			Point3d point3d = polyline3d.createPoint3dLowest();
			checkInfo2.addInfo(i + 1, inFile.getName() + " " + spanName, polyline3d, point3d, polyline3d);
		}
	}

	/**
	 * Per-span record passed from processOpenCsv to the DXF and check-info steps; kind 0 holds the
	 * inner surround, kind 1 the outer surround and kind 2 the lid outlines, and kinds never set
	 * stay null.
	 */
	private class DataSet {
		
		private String spanName;
		private Catenary3d catenary3d;
		private Polyline3d[] polyline3d0;
		private Polyline3d[] polyline3d1;
		private Polyline3d[] polyline3d2;
		
		DataSet(String spanName, Catenary3d catenary3d) {
			this.spanName   = spanName;
			this.catenary3d = catenary3d;
		}
		
		/**
		 * @return spanName
		 */
		String getSpanName() {
			return spanName;
		}

		/**
		 * @return catenary3d
		 */
		Catenary3d getCatenary3d() {
			return catenary3d;
		}
		
		/**
		 * Builds a new two-point chord from the start and end points on each call.
		 */
		Polyline3d getPolyline3dInitTerm() {
			
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(catenary3d.getPoint3dInit());
			polyline3d.add(catenary3d.getPoint3dTerm());
			
			return polyline3d;
		}
		
		/**
		 * An index outside 0 to 2 is logged and ignored, leaving all three kinds unchanged.
		 */
		void setPolyline3d(int index, Polyline3d[] polyline3ds) {
			
			switch (index) {
			case 0:
				this.polyline3d0 = polyline3ds;
				break;
			case 1:
				this.polyline3d1 = polyline3ds;
				break;
			case 2:
				this.polyline3d2 = polyline3ds;
				break;
			default:
				ErrorLog.println("CSVCatenaryToIsolation0Action::gstPolyline3d error index=" + index);
				break;				
			}
		}
		
		/**
		 * Returns null both for an unset kind and for an invalid index, which is logged; callers
		 * skip null.
		 */
		Polyline3d[] getPolyline3d(int index) {
			
			switch (index) {
			case 0:
				return polyline3d0;
			case 1:
				return polyline3d1;
			case 2:
				return polyline3d2;
			default:
				ErrorLog.println("CSVCatenaryToIsolation0Action::getPolyline3d error index=" + index);
				return null;				
			}			
		}
	}
}
