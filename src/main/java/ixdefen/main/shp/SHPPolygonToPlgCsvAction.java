/*
 * Reads a polygon shapefile chosen in a dialog, splits its polygons along map-sheet boundaries,
 * and writes each sheet's pieces as a plain-text ring list, a new polygon shapefile, or both.
 * processDialog must run first, because every later step reads the input file, output folders,
 * coordinate system and map level from the dialog it creates. process00 passes through process01
 * to process02, which builds one PolygonChecker from the input, finds the sheets covering its
 * bounds and calls process03 once per sheet. process03 clips and pairs the rings, then hands them
 * to process04/process05 for text output and to createShpData/addRecord/processSaveShp for
 * shapefile output. The hasLicense flag is set in processDialog and read when the shapefile is
 * saved.
 */
package ixdefen.main.shp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.TextPlacing;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Converts a polygon shapefile into per-sheet water polygon files (plg.txt and shp).
 */
public class SHPPolygonToPlgCsvAction extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
    /**
     * Used both as the menu text and as the title of the dialog and warning boxes.
     */
    private static final String MENU_NAME = "\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u3092\u6c34\u90e8\u306eplg.txt\u306b\u5909\u63db";
    /** suffix of the output text file **/
    private static final String POST_OUTPUT_WATER = "_plg.txt";
    /** number of decimal places written **/
    private static final int DECIMAL_PLACE_2 = 2;
    /** areas below this are reported as tiny [m2] **/
    private static final double AREA_SMALL = 1.0;
    /**
     * Created on the first processDialog call and reused afterwards; every later step dereferences
     * it, so processDialog must have run before process00.
     */
    private SHPPolygonToPlgCsvDialog shpPolygonToPlgCsvDialog;

    public SHPPolygonToPlgCsvAction(boolean toolTipText, AppMediator appMediator)
    {
        super(MENU_NAME, toolTipText, appMediator);
    }

	@Override
	public boolean processDialog()
	{
		// hasLicense is only ever set to true here, never cleared, so once a license is seen it
		// stays set for this action object.
		if (AppOpt.isLicenseOK())
		{
		    hasLicense = true;
		}
		// An unlicensed run is warned about but not stopped; the flag later changes how the
		// shapefile is written.
		if (!hasLicense)
        {
            appMediator.showWarningDialog(MENU_NAME, "\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u51fa\u529b\u30c7\u30fc\u30bf\u306e\u4e00\u90e8\u304c\u5909\u5316\u3057\u307e\u3059");
        }
        super.measureInitialize();
	    LandFrame mainFrame = appMediator.getLandFrame();
	    // The first call builds, packs and centres the dialog; later calls only re-initialize it,
	    // so it keeps its size and position.
	    if (shpPolygonToPlgCsvDialog == null)
	    {
	    	shpPolygonToPlgCsvDialog = new SHPPolygonToPlgCsvDialog(MENU_NAME, appMediator);
	        shpPolygonToPlgCsvDialog.initialize();
	        shpPolygonToPlgCsvDialog.pack();
	        shpPolygonToPlgCsvDialog.setLocationToCenter(mainFrame);
	    }
	    else
	    {
	    	shpPolygonToPlgCsvDialog.initialize();
	    }
	    shpPolygonToPlgCsvDialog.setVisible(true);
	    
	    // False means the dialog was not confirmed; true lets processing go ahead.
	    if (!shpPolygonToPlgCsvDialog.isOK())
	    {
	        return false;
	    }
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d)
	{
		// Returns true whatever happens below, including when nothing is written.
		process01(checkInfo0, checkInfo1, rect3d);
		return true;
	}

    private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d)
    {
        process02(checkInfo0, checkInfo1, rect3d);
    }

    private void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d)
    {
        /** output folder for plg.txt **/
        String folderOutputWaterTxt9 = shpPolygonToPlgCsvDialog.getFolderOutputWaterTxt9();
        // A null or empty path leaves this output disabled.
        File folderOutputWaterTxt = null;
        if (folderOutputWaterTxt9 != null && folderOutputWaterTxt9.length() > 0)
        {
            folderOutputWaterTxt = new File(folderOutputWaterTxt9);
        }
        // A folder that does not exist is not created; it is warned about and that output is
        // dropped.
        if (folderOutputWaterTxt != null && !folderOutputWaterTxt.exists())
        {
            landReport.report(Reportable.WARNING, "\u30d5\u30a9\u30eb\u30c0[" + folderOutputWaterTxt + "]\u304c\u3042\u308a\u307e\u305b\u3093");
            folderOutputWaterTxt = null;
        }
        /** output folder for shp **/
        String folderOutputWaterShp9 = shpPolygonToPlgCsvDialog.getFolderOutputWaterShp9();
        File folderOutputWaterShp = null;
        if (folderOutputWaterShp9 != null && folderOutputWaterShp9.length() > 0)
        {
            folderOutputWaterShp = new File(folderOutputWaterShp9);
        }
        if (folderOutputWaterShp != null && !folderOutputWaterShp.exists())
        {
            landReport.report(Reportable.WARNING, "\u30d5\u30a9\u30eb\u30c0[" + folderOutputWaterShp + "]\u304c\u3042\u308a\u307e\u305b\u3093");
            folderOutputWaterShp = null;
        }
        /** the input is read only when there is somewhere to write to */ 
        PolygonChecker polygonChecker = null;
        // The input is read only when at least one output folder is usable; otherwise
        // polygonChecker stays null and the same warning as a failed read is given.
        if (folderOutputWaterTxt != null || folderOutputWaterShp != null)
        {
            polygonChecker = createPolygonChecker(true);
        }
        if (polygonChecker == null)
        {
            landReport.report(Reportable.WARNING, "\u6c34\u90e8\u306e\u30dd\u30ea\u30b4\u30f3\u304c\u4f5c\u6210\u3067\u304d\u307e\u305b\u3093");
            return;
        }
        int coordinateSystemNumber = shpPolygonToPlgCsvDialog.getCoordSystemNumber();
        int mapLevel = shpPolygonToPlgCsvDialog.getMapLevel();
        boolean is2500Four = shpPolygonToPlgCsvDialog.isMapLevel2500Four();
        /** sheets covering the bounds of all polygons */  
        Rect2d space0 = polygonChecker.getBoundary();
        // Sheets are computed from the bounding box of all input polygons, so a sheet may hold
        // none of them; process03 reports that case.
        SheetSet[] sheetSet = SheetUtil.calcSheetRect(coordinateSystemNumber, mapLevel, is2500Four, false, space0.minX, space0.minY, space0.maxX, space0.maxY, landReport);
        if (sheetSet == null)
        {
            Chk.wrt("CSVToSheetTin0Action::process10 null sheetSet");
            return;
        }
        for (int i = 0; i < sheetSet.length; i++)
        {
            // Always true in this flow, so output names take the "_plg" form and never "_t_plg".
            boolean isWater = true;
            process03(isWater, sheetSet[i].getSheetName(), sheetSet[i].getRect2dSheet(), polygonChecker, folderOutputWaterTxt, folderOutputWaterShp, checkInfo0, checkInfo1);
        }
    }

    /**
     * Clips the polygons to one sheet and writes them out.
     */
    private void process03(boolean isWater, String sheetName, Rect2d  space0, PolygonChecker polygonChecker, File folderOutputWaterTxt, File folderOutputWaterShp, CheckInfo checkInfo0, CheckInfo checkInfo1)
    {
		LandReport landReport = appMediator.getLandReport();
        // Wraps the sheet rectangle as a polygon so each input polygon can be intersected with it.
        PolygonOutside polygonOutside0 = new PolygonOutside(space0);	// sheet rectangle
        ArrayList<PolygonOutside> polygonOutsideList0 = new ArrayList<PolygonOutside>(1000);
        
        // Fills polygonOutsideList0 with candidates near the sheet rectangle; count0 is how many
        // were added, and each is then clipped exactly.
        int count0 = polygonChecker.getPolygonByRectangle(space0, polygonOutsideList0);
        ArrayList<PolygonOutside> polygonOutsideList1 = new ArrayList<PolygonOutside>(1000);
        
        for (int ii = 0; ii < count0; ii++)
        {
            PolygonOutside polygonOutside1 = polygonOutsideList0.get(ii);
            // One polygon can be cut into several pieces by the sheet edge; null means no overlap
            // and the polygon is skipped.
            Polyline3d[] polyline3d3s = PolygonOutsideUtil.getIntersectionSingle0(polygonOutside1, polygonOutside0, false);
            if (polyline3d3s != null)
            {
                PolygonOutside[] polygonOutside2s = PolygonCheckerUtil.createPolylgonOutside(polyline3d3s);
                if (polygonOutside2s != null)
                {
                    for (int jj = 0; jj < polygonOutside2s.length; jj++)
                    {
                        // Each piece inherits the source polygon's temporary object, which the
                        // shapefile branch casts to SHPRecord to copy attributes.
                        polygonOutside2s[jj].setTemporary(polygonOutside1.getTemporary());
                        polygonOutsideList1.add(polygonOutside2s[jj]);
                    }
                }
                else
                {
                    Chk.wrt("SHPPolygonToPlgCsvAction::process03 null polygonOutside1 ii=" + ii);
                }
            }
        }
        // When no pieces fall inside the sheet, neither a text file nor a shapefile is written for
        // it.
        if (polygonOutsideList1.isEmpty())
        {
            landReport.report(Reportable.REPORT,  sheetName + "\u306e\u56f3\u90ed\u5185\u306e" + (isWater ? "\u6c34\u90e8" : "\u6e5b\u6c34\u57df") + "\u30dd\u30ea\u30b4\u30f3\u306f\u3042\u308a\u307e\u305b\u3093");
            return;
        }
        PolygonOutside[] polygonOutside3s = PolygonOutsideUtil.systemArraycopy(polygonOutsideList1);
        // Pairs outer rings with the inner rings they contain, so holes are written under their
        // enclosing polygon rather than as separate polygons.
        polygonOutside3s = PolygonOutsideUtil.getOutsideInsidePair(polygonOutside3s);

        if (folderOutputWaterTxt != null)
        {
            // The file name is the lower-cased sheet name plus the suffix, so sheet "AB12" gives
            // "ab12_plg.txt".
            File fileOutputWaterTxt = new File(folderOutputWaterTxt, sheetName.toLowerCase() + POST_OUTPUT_WATER);
            // Progress text shown while the file is written.
            measureString1 = "\u4fdd\u5b58 " + fileOutputWaterTxt.getAbsolutePath();
            try
            {
                FileOutputStream fileOutputStream = new FileOutputStream(fileOutputWaterTxt);
                PrintStream printStream = new PrintStream(fileOutputStream);
                
                // The stream is closed only after process04 has written every ring and the closing
                // "end" line.
                process04(polygonOutside3s, sheetName, printStream, fileOutputWaterTxt, checkInfo0, checkInfo1);
                
                printStream.close();
            }
            catch (FileNotFoundException e)
            {
                landReport.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + fileOutputWaterTxt.getAbsolutePath() + "\u3092\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093");
                return;
            }
            catch (IOException e)
            {
                landReport.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + fileOutputWaterTxt.getAbsolutePath() + "\u306e\u4fdd\u5b58\u3067\u4f55\u3089\u304b\u306e\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
                return;
            }
        }
        if (folderOutputWaterShp != null)
        {
            // The field layout is taken from the first piece's source record; a null source record
            // skips this sheet's shapefile.
            SHPRecord shpRecordP = (SHPRecord)polygonOutsideList1.get(0).getTemporary();
            if (shpRecordP == null)
            {
            	ErrorLog.println("SHPPolygonToPlgCsvAction::process03 null shpRecord");
                return;
            }

            SHPData shpDataP = shpRecordP.getShpData();
            File fileOutput = isWater ? new File(folderOutputWaterShp, sheetName.toLowerCase() + "_plg.shp") 
                                      : new File(folderOutputWaterShp, sheetName.toLowerCase() + "_t_plg.shp") ;
            measureString1 = "\u4fdd\u5b58 " + fileOutput.getAbsolutePath();
            // An empty shapefile with the source's fields is filled with one record per paired
            // polygon and then saved.
            SHPData shpData = createShpData(fileOutput, shpDataP);
            for (int i = 0; i < polygonOutside3s.length; i++)
            {
                addRecord(polygonOutside3s[i], shpData);
            }
            processSaveShp(shpData, fileOutput);
        }
    }

    /**
     * Writes the outer and inner rings of each polygon to the plg.txt stream.
     */
    private void process04(PolygonOutside[] polygonOutside, String sheetName, PrintStream printStream, File fileOutputTxt, CheckInfo checkInfo0, CheckInfo checkInfo1)
    {
        // The output is written ring by ring: each outer ring followed by its inner rings, with
        // pointID numbering them all together.
        Chk.wrt("SHPPolygonToPlgCsvAction::process04 polygonOutside0.length = " + polygonOutside.length);
		LandReport landReport = appMediator.getLandReport();

        // pointID runs across outer and inner rings and starts again for each sheet; a polygon
        // with two holes followed by a plain polygon gives IDs 1, 2, 3 and then 4.
        int pointID = 0;
        for (int i = 0; i < polygonOutside.length; i++)
        {
            PolygonOutside polygonOutside0 = polygonOutside[i];
            
            Polyline3d polyline3d = polygonOutside0.createPolyline3d();
            Point3d pointI = polygonOutside0.getInsidePoint();
            double area2D = polyline3d.getArea2D();
            // Rings under one square metre are only logged to checkInfo0; they are still written.
            if (area2D < AREA_SMALL)
            {
                String message1 = "\u6c34\u90e8\u30dd\u30ea\u30b4\u30f3\u30c7\u30fc\u30bf\u306e\u5916\u5468 \u5fae\u5c0f\u9762\u7a4d=" + area2D + "\u5e73\u65b9\u30e1\u30fc\u30c8\u30eb \u56f3\u90ed=" + sheetName + " " + Fmt.getCoord(pointI, false);
                checkInfo0.addInfo(0, message1, polyline3d, pointI);
            }
            // When no label point can be computed, the first vertex is used instead so the header
            // line still has a position.
            if (pointI == null)
            {
                pointI = polygonOutside0.getFirstPoint();
                String message3 = "\u6c34\u90e8\u30dd\u30ea\u30b4\u30f3\u30c7\u30fc\u30bf\u306e\u4f5c\u6210\u3067\u30e9\u30d9\u30eb\u4f4d\u7f6e\u306e\u8a08\u7b97\u304c\u3067\u304d\u307e\u305b\u3093 \u56f3\u90ed=" + sheetName + " " + Fmt.getCoord(pointI, false);
                checkInfo0.addInfo(0, message3, polyline3d, pointI, polyline3d);
            }
            pointID++;
            // The outer ring's vertex arrays come straight from the polygon; size() limits how
            // many entries are read.
            process05(true, pointID, pointI, polygonOutside0.size(), polygonOutside0.getX(), polygonOutside0.getY(), printStream);
            String message2 = "\u6c34\u90e8\u30dd\u30ea\u30b4\u30f3 " + sheetName + " ID=" + pointID + " \u5916\u5468 " + Fmt.getCoord(pointI, false);
            // checkInfo1 gets one entry per written ring, keyed by the same ID as in the file.
            checkInfo1.addInfo(pointID, message2, polyline3d, pointI, polyline3d);
            
            int inSize = polygonOutside0.getInsideSize();
            for (int ii =  0; ii < inSize; ii++)
            {
                Polyline3d polyline3dIn = polygonOutside0.createInsidePolyline3d(ii);
                // Inner-ring label points are computed here, while outer rings take the polygon's
                // precomputed inside point.
                Point3d pointIn = TextPlacing.getInsidePoint(polyline3dIn.size(), polyline3dIn.getX(), polyline3dIn.getY(), polyline3dIn.getZ());
                if (pointIn == null)
                {
                    pointIn = polyline3dIn.getFirstPoint();
                    String message3 = "\u6c34\u90e8\u30dd\u30ea\u30b4\u30f3\u30c7\u30fc\u30bf\u306e\u4f5c\u6210\u3067\u30e9\u30d9\u30eb\u4f4d\u7f6e\u306e\u8a08\u7b97\u304c\u3067\u304d\u307e\u305b\u3093 \u56f3\u90ed=" + sheetName + " " + Fmt.getCoord(pointIn, false);
                    checkInfo0.addInfo(0, message3, polyline3dIn, pointIn);
                }
                pointID++;
                process05(false, pointID, pointIn, polyline3dIn.size(), polyline3dIn.getX(), polyline3dIn.getY(), printStream);
                String message4 = "\u6c34\u90e8\u30dd\u30ea\u30b4\u30f3 " + sheetName + " ID=" + pointID + " \u5185\u5468 " + Fmt.getCoord(pointIn, false);
                checkInfo1.addInfo(pointID, message4, polyline3dIn, pointIn, polyline3dIn);
            }
        }
        // Closes the whole file, so it ends with the last ring's "end" followed by this one.
        printStream.println("end");
        // The reported count is pointID, i.e. outer and inner rings together, not the number of
        // polygons.
        landReport.reportSave(fileOutputTxt, "\u30dd\u30ea\u30b4\u30f3\u6570=" + pointID);
    }

    /**
     * Writes one ring: the ID and label point, the vertices, then "end".
     */
    private void process05(boolean isOutline, int pointID, Point3d point3d, int numberOfVertices, double[] x, double[] y, PrintStream printStream)
    {
        // Header line "ID,x,y" with two decimals, for example "3,1234.57,-5678.90"; z is never
        // written.
        printStream.println(pointID + "," + Fmt.fmt(point3d.x, DECIMAL_PLACE_2) + "," + Fmt.fmt(point3d.y, DECIMAL_PLACE_2));
        if (isOutline)
        {
            /** outer ring is written in reverse order **/
            for (int i = numberOfVertices - 1; i >= 0; i--)
            {
                printStream.println(Fmt.fmt(x[i], DECIMAL_PLACE_2) + "," + Fmt.fmt(y[i], DECIMAL_PLACE_2));
            }
        }
        else
        {
            for (int i = 0; i < numberOfVertices; i++)
            {
                printStream.println(Fmt.fmt(x[i], DECIMAL_PLACE_2) + "," + Fmt.fmt(y[i], DECIMAL_PLACE_2));
            }
        }
        // Every ring, outer or inner, ends with its own "end" line.
        printStream.println("end");
    }

    /**
     * Adds a PolygonOutside to the SHPData as a new record.
     */
    private void addRecord(PolygonOutside polygonOutside, SHPData shpData)
    {
        // The new record takes the source record's attributes when the piece has one; otherwise
        // its attributes stay at whatever createNewRecord gives.
        SHPRecord shpRecord = shpData.createNewRecord(); 
        SHPRecord shpRecordP = (SHPRecord)polygonOutside.getTemporary();
        if (shpRecordP != null)
        {
            shpRecord.copyAttribute(shpRecordP);
        }
        // Outer and inner rings all go into the same record, so each paired polygon becomes
        // exactly one shapefile record.
        Polyline3d[] polyline3ds = polygonOutside.getPolyline3dAll();
        for (int i = 0; i < polyline3ds.length; i++)
        {
            // Each ring is cloned before it is reversed, so the polygon's own rings keep their
            // order.
            Polyline3d polyline3d = (Polyline3d)polyline3ds[i].clone();
            polyline3d.reverse();
            SHPPolyline shpPolyline = new SHPPolyline(polyline3d, false, true, shpRecord);
            shpRecord.addElement(shpPolyline);
        }
        shpData.addRecord(shpRecord);
        // Numbered after it is added, so records are numbered 1, 2, 3 in the order addRecord is
        // called.
        shpRecord.setRecordNumber(shpData.size());
    }

    /**
     * Creates an empty polygon SHPData with the same fields as the source.
     */
    private SHPData createShpData(File file, SHPData shpDataP)
    {
		LandReport landReport = appMediator.getLandReport();
        // Only the field definitions are copied from the source; no records are carried over.
        DBFData dbfDataP = shpDataP.getDbfData();
        String[] fieldNames    = dbfDataP.getFieldNames();
        char[]   fieldType      = dbfDataP.getFieldType();
        int[]   fieldSize       = dbfDataP.getFieldLength();
        int[]   decimalCount    = dbfDataP.getDecimalLength();
        int[]   workAreaID      = dbfDataP.getWorkAreaID();
        int[]   mdxField        = dbfDataP.getMdxField();
        // Every new array is sized by fieldNames.length, so the source's other field arrays must
        // be at least that long.
        String[] newFieldNames =  new String[fieldNames.length];
        char[]   newFieldType  =  new char[fieldNames.length];
        int[]    newFieldSize  =  new int[fieldNames.length];
        int[]    newDecimalCount    =  new int[fieldNames.length];
        int[]    newWorkAreaID      =  new int[fieldNames.length];
        int[]    newMdxField        =  new int[fieldNames.length];
        // Values are copied element by element into new arrays, so the new shapefile does not
        // share field arrays with the source.
        for (int i = 0; i < fieldNames.length; i++)
        {
            newFieldNames[i]   = fieldNames[i];
            newFieldType[i]    = fieldType[i];
            newFieldSize[i]    = fieldSize[i];
            newDecimalCount[i] = decimalCount[i];
            newWorkAreaID[i]   = workAreaID[i];
            newMdxField[i]     = mdxField[i];
        }
        /** shape type 5 = polygon **/
        SHPData shpData = new SHPData(SHPData.SHAPE_TYPE_POLYGON_0, file.getName(), file.getAbsolutePath(),
                                      newFieldNames, newFieldType, newFieldSize, newDecimalCount, newWorkAreaID, newMdxField, landReport);
        // Made editable before any record is added by addRecord.
        shpData.setEditable();
        return shpData;
    }

    /**
     * Writes the shapefile and, on success, its .prj file.
     */
    private void processSaveShp(SHPData shpData, File fileOutput)
    {
        // When no license was seen, the writer is told that the limit is exceeded.
        boolean isLimitOverApp = !hasLicense;
        boolean isSuccess = SHPWriteUtil.writeShpFile(shpData, fileOutput, landReport, "\u30ec\u30b3\u30fc\u30c9\u6570=" + shpData.getRecordSize(), isLimitOverApp);
        // The .prj file is written only when the shapefile was written successfully, using the
        // dialog's coordinate system.
        if (isSuccess)
        {
            int coordSystemNumber = shpPolygonToPlgCsvDialog.getCoordSystemNumber();
            PRJWriter.writePrjFile(fileOutput.getAbsolutePath(), coordSystemNumber, landReport);
        }
    }

    /**
     * Reads the input shapefile and builds a PolygonChecker from its polygons.
     */
    private PolygonChecker createPolygonChecker(boolean isWater)
    {
		LandReport landReport = appMediator.getLandReport();
        String fileNameShp = shpPolygonToPlgCsvDialog.getShpWater9999();
        // A missing input name is reported at REPORT level, while the other read failures below
        // are warnings; each returns null, which process02 reports.
        if (fileNameShp == null || fileNameShp.length() == 0)
        {
            landReport.report(Reportable.REPORT, "\u5165\u529b\u306e\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
            return null;
        }
        File fileShp = new File(fileNameShp);
        if (!fileShp.exists())
        {
            landReport.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb[" + fileNameShp + "]\u304c\u3042\u308a\u307e\u305b\u3093");
            return null;
        }
        SHPData shpData = SHPReadAction.readShpFile(fileShp, appMediator);
        if (shpData == null)
        {
            landReport.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb[" + fileNameShp + "]\u304c\u8aad\u307f\u8fbc\u3081\u307e\u305b\u3093");
            return null;
        }
        // A null polyline array means the file holds no records.
        SHPPolyline[] shpPolylines = shpData.getPolylineArray();
        if (shpPolylines == null)
        {
            landReport.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb[" + fileNameShp + "]\u306b\u306f\u30ec\u30b3\u30fc\u30c9\u304c\u3042\u308a\u307e\u305b\u3093");
            return null;
        }
        ArrayList<Polyline3s> polyline3sList0 =  new ArrayList<Polyline3s>(shpPolylines.length);
        for (int i = 0; i < shpPolylines.length; i++)
        {
            Polyline3d polyline3d = shpPolylines[i].createPolyline3d();
            // Repeated points are removed before the closure test, so duplicates do not affect
            // whether the ring counts as closed.
            polyline3d.removeSamePoint();
            if (!polyline3d.isClosedStrict())
            {
                /** close open rings by repeating the first point */
                Point3d pointO = polyline3d.getFirstPoint();
                // An open ring A, B, C becomes A, B, C, A; a warning with the first point's
                // coordinate is reported for each such ring.
                polyline3d.add(pointO);
                landReport.report(Reportable.WARNING, shpData.getFileName() + "\u306b\u9589\u3058\u3066\u3044\u306a\u3044\u30dd\u30ea\u30b4\u30f3\u304c\u3042\u308a\u307e\u3059 " + Fmt.getCoord(pointO, false));
            }
            // Each ring is kept together with its source SHPRecord.
            polyline3sList0.add(new Polyline3s(polyline3d, shpPolylines[i].getShpRecord()));
        }
		// Polygons are not merged before the checker is built.
		boolean doMergePolygon = false;
        return PolygonCheckerUtil.createPolygonChecker(polyline3sList0, doMergePolygon, true, null);
    }
}
