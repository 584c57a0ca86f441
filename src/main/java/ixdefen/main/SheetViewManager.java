/*
 * Manages terrain (TIN) and DXF data by map sheet, using a static sheet-name-keyed cache of
 * DataSet records. initialize must run first: it stores the folders and mediator, loads every
 * kind-1 TIN text file, loads every DXF file, and turns DXF texts into annotations. Later,
 * updateRefCoord starts a background thread that finds the 2500-level sheets around a reference
 * point and loads their kind-2 TIN from folderTin2. A loaded kind-2 TIN hides the kind-1 TIN of
 * the same sheet. When more than SHEET_MAX kind-2 sheets are loaded, unloadData drops those far
 * from the point and shows their kind-1 TINs again.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.slm.SLMPlaceName;
import ixdefen.file.slm.SLMPublicFacility;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.main.tin.TINReadAction;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public
class SheetViewManager
{
	/**
	 * Menu name passed to DXFReadAction for every DXF file loaded by loadAllDxf.
	 */
	private static final String MENU_NAME = "図郭データ自動ロード";
	private static final int MAP_LEVEL = 2500;
	/**
	 * Area of 2000 by 1500 that process0 also loads around the point, but only when rectangleSize
	 * exceeds both sides.
	 */
	private static final double SIZE_2500_X = 2000.0,
	                            SIZE_2500_Y = 1500.0;
	/**
	 * setRectangleSize ignores any size above this.
	 */
	private static final double SIZE_MIN = 5000.0;
	/**
	 * Side of the square around the reference point whose sheets survive unloadData.
	 */
	private static final double SIZE_MAX = 10000.0;
	private static final int SHEET_MAX = 64;
	/**
	 * Elevation offset set on every TIN scene loaded by loadData.
	 */
	private static final double TIN_OFFSET = -1.0;
	/**
	 * Coordinate system number passed to every SheetUtil sheet calculation.
	 */
	private static int coordNumber;
	private static File folderTin1, folderTin2, folderDxf;
	/**
	 * Maps a sheet name to its DataSet; filled by loadTinTxt1 and by process0.
	 */
	private static HashMap hashMap = new HashMap();
	private static double rectangleSize = 1000.0;
	/**
	 * Set and cleared by the loader thread so that only one process0 run does work at a time.
	 */
	private static volatile boolean nowLoading;
	private static boolean isShowTin;
	private static AppMediator appMediator;

	public static
	void initialize (int coordNumber, File folderTin1, File folderTin2, File folderDxf, AppMediator appMediator)
	{
		SheetViewManager.coordNumber = coordNumber;
		SheetViewManager.folderTin1 = folderTin1;
		SheetViewManager.folderTin2 = folderTin2;
		SheetViewManager.folderDxf = folderDxf;
		SheetViewManager.appMediator = appMediator;
		// Kind-1 TINs load before the DXF files, and the DXF files must load before
		// listupDxfTextEach reads the DXF data array.
		loadTinTxt1 ();
		loadAllDxf ();
		listupDxfTextEach ();
	}

	static
	void setShowTin (boolean isShowTin)
	{
		SheetViewManager.isShowTin = isShowTin;
		// Turning the display on reloads at once around the reference point of the current panel.
		if (SheetViewManager.isShowTin && folderTin2 != null
			&& appMediator != null) {
			int panelIndex = appMediator.getPanelIndex (-1);
			Point3d point3d = appMediator.getReferencePoint (panelIndex);
			if (point3d != null)
				updateRefCoord (point3d);
		}
	}

	static
	void setRectangleSize (double rectangleSize)
	{
		// A size above SIZE_MIN (5000) is ignored, and so is an unchanged size. This keeps the
		// loaded square at or below 5000.
		if (rectangleSize > SIZE_MIN)
			return;
		if (rectangleSize == SheetViewManager.rectangleSize)
			return;
		Chk.wrt ("SheetViewManager::setRectangleSize rectangleSize="
			+ SheetViewManager.rectangleSize);
		// Shrinking only stores the new size, so sheets that are already loaded stay loaded.
		// Growing also reloads at once around the current reference point, so the larger square is
		// filled.
		if (rectangleSize < SheetViewManager.rectangleSize) {
			SheetViewManager.rectangleSize = rectangleSize;
		} else {
			SheetViewManager.rectangleSize = rectangleSize;
			if (appMediator != null) {
				int panelIndex = appMediator.getPanelIndex (-1);
				updateRefCoord (appMediator.getReferencePoint (panelIndex));
			}
		}
	}

	public static
	void updateRefCoord (final Point3d point3d)
	{
		// Nothing loads unless kind-2 display is on and a kind-2 folder was given. A call made
		// while a load is running is dropped, not queued.
		if (!isShowTin)
			return;
		if (folderTin2 == null)
			return;
		if (nowLoading)
			return;
		Runnable runnable = new Runnable () {
			public void run ()
				{
					process0 (point3d);
				}
		};
		// Loading runs off the calling thread, and the wait cursor marks it.
		Thread thread = new Thread (runnable);
		thread.start ();
	}

	private static
	void process0 (Point3d point3d)
	{
		// The check and set happen under the class lock, so two threads started in a row cannot
		// both pass. The finally block always clears the flag.
		synchronized (SheetViewManager.class) {
			if (nowLoading)
				return;
			nowLoading = true;
		}
		LandFrame f = appMediator.getLandFrame ();
		f.getCursor ();
		f.setCursor (new Cursor (Cursor.WAIT_CURSOR));
		try {
			Rect2d rect2d = new Rect2d ();
			Reportable status = null;
			// The sheet that contains the point is loaded first, so the nearest terrain appears
			// before the rest.
			String sheetName = SheetUtil.calcSheetRectFromPoint (coordNumber,
				MAP_LEVEL, false, false, point3d.x, point3d.y, rect2d, status);
			if (sheetName != null) {
				DataSet dataSet = (DataSet) hashMap.get (sheetName);
				if (dataSet == null) {
					dataSet = new DataSet (sheetName, rect2d);
					hashMap.put (sheetName, dataSet);
				}
				if (dataSet.tinMediator2 == null) {
					loadData (dataSet, 2);
				}
			}
			ArrayList sheetNameArray = new ArrayList (1000);
			ArrayList sheetRectArray = new ArrayList (1000);
			// Worked example: with rectangleSize 3000, both 3000 > 2000 and 3000 > 1500 hold, so
			// the 2000 by 1500 area around the point loads first and the 3000 square follows. With
			// 1000, only the 1000 square loads.
			if (rectangleSize > SIZE_2500_X && rectangleSize > SIZE_2500_Y) {
				rect2d = new Rect2d (
					point3d.x-SIZE_2500_X/2.0, point3d.y-SIZE_2500_Y/2.0,
					point3d.x+SIZE_2500_X/2.0, point3d.y+SIZE_2500_Y/2.0);
				int sheetNumber = SheetUtil.calcSheetRect (coordNumber,
					MAP_LEVEL, false, false, rect2d.minX, rect2d.minY,
					rect2d.maxX, rect2d.maxY, sheetNameArray, sheetRectArray, status);
				if (sheetNumber > 0) {
					for (int j = 0; j < sheetNumber; j++) {
						sheetName = (String) sheetNameArray.get (j);
						DataSet dataSet = (DataSet) hashMap.get (sheetName);
						if (dataSet == null) {
							dataSet = new DataSet (sheetName, (Rect2d) sheetRectArray.get (j));
							hashMap.put (sheetName, dataSet);
						}
						// A sheet that already has its kind-2 TIN is not read again.
						if (dataSet.tinMediator2 == null) {
							loadData (dataSet, 2);
						}
					}
				}
			}
			if (true) {
				rect2d = new Rect2d (
					point3d.x-rectangleSize/2.0, point3d.y-rectangleSize/2.0,
					point3d.x+rectangleSize/2.0, point3d.y+rectangleSize/2.0);
				int sheetNumber = SheetUtil.calcSheetRect (coordNumber,
					MAP_LEVEL, false, false, rect2d.minX, rect2d.minY,
					rect2d.maxX, rect2d.maxY, sheetNameArray, sheetRectArray, status);
				if (sheetNumber > 0) {
					for (int j = 0; j < sheetNumber; j++) {
						sheetName = (String) sheetNameArray.get (j);
						DataSet dataSet = (DataSet) hashMap.get (sheetName);
						if (dataSet == null) {
							dataSet = new DataSet (sheetName, (Rect2d) sheetRectArray.get (j));
							hashMap.put (sheetName, dataSet);
						}
						if (dataSet.tinMediator2 == null) {
							loadData (dataSet, 2);
						}
					}
				}
			}
			// Worked example: once kind-2 TINs are loaded for 65 sheets, 65 > 64 and unloadData
			// runs.
			int num = countTin2 ();
			if (num > SHEET_MAX)
				unloadData (point3d);
		} finally {
			// The status bar is cleared because loadData writes a "Loading" message to it for each
			// kind-2 file.
			nowLoading = false;
			f.setCursor (new Cursor (Cursor.DEFAULT_CURSOR));
			appMediator.messageToStatusbar (null);
		}
	}

	private static
	int countTin2 ()
	{
		// Counts only sheets whose kind-2 TIN is loaded; entries that hold only kind-1 data are
		// not counted.
		if (hashMap.isEmpty ())
			return 0;
		int num = 0;
		Object[] array = hashMap.values ().toArray ();
		for (int j = 0; j < array.length; j++) {
			DataSet dataSet = (DataSet) array [j];
			if (dataSet.tinMediator2 != null)
				num++;
		}
		return num;
	}

	private static
	void unloadData (Point3d point3d)
	{
		// Worked example: a point at (0, 0) keeps sheets within the 10000 square from (-5000,
		// -5000) to (5000, 5000). Kind-2 TINs of all other sheets are dropped.
		Rect2d rect2d = new Rect2d (
			point3d.x-SIZE_MAX/2.0, point3d.y-SIZE_MAX/2.0,
			point3d.x+SIZE_MAX/2.0, point3d.y+SIZE_MAX/2.0);
		ArrayList sheetNameArray = new ArrayList (1000);
		ArrayList sheetRectArray = new ArrayList (1000);
		int sheetNumber = SheetUtil.calcSheetRect (coordNumber, MAP_LEVEL, false, false,
			rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY,
			sheetNameArray, sheetRectArray, null);
		if (sheetNumber == 0) {
			Chk.wrt ("SheetViewManager::unloadData zero sheet size");
			return;
		}
		Object[] array = hashMap.values ().toArray ();
		for (int j = 0; j < array.length; j++) {
			DataSet dataSet = (DataSet) array [j];
			// The inside flag is recomputed for every cached sheet on each call.
			dataSet.inside = false;
		}
		for (int j = 0; j < sheetNumber; j++) {
			String sheetName = (String) sheetNameArray.get (j);
			DataSet dataSet = (DataSet) hashMap.get (sheetName);
			if (dataSet != null)
				dataSet.inside = true;
		}
		ArrayList removeArray = new ArrayList (array.length);
		for (int j = 0; j < array.length; j++) {
			DataSet dataSet = (DataSet) array [j];
			if (dataSet.inside)
				continue;
			if (dataSet.tinMediator2 == null)
				continue;
			// Only entries that are outside and still hold a kind-2 TIN are removed; their kind-1
			// TIN and cache entry are kept.
			removeArray.add (array [j]);
		}
		if (removeArray.size () == 0) {
			Chk.wrt ("SheetViewManager::unloadData zero data size");
			return;
		}
		Chk.wrt ("SheetViewManager::unloadData remove size=" + removeArray.size ());
		Object[] removeData = removeArray.toArray ();
		TINMediator tinMediators [] = new TINMediator [removeData.length];
		for (int j = 0; j < removeData.length; j++) {
			DataSet dataSet = (DataSet) removeData [j];
			tinMediators [j] = dataSet.tinMediator2;
			// The reference is cleared before deletion, so a later process0 reloads the sheet if
			// the point comes back near it.
			dataSet.tinMediator2 = null;
			if (dataSet.tinMediator1 != null) {
				dataSet.tinMediator1.setVisible (true);
			}
		}
		try {
			Thread.sleep (100L);
			// The removed TINs are deleted in one call after a 100 ms pause.
			appMediator.deleteTIN (0, tinMediators, 2);
		} catch (InterruptedException e) {
		}
	}

	private static final
	boolean loadData (DataSet dataSet, int tinKind)
	{
		boolean success = false;
		// Kind 1 reads from folderTin1 and any other kind reads from folderTin2. The file is
		// <sheetName>.txt, and a missing file just returns false.
		File folder = tinKind == 1? folderTin1: folderTin2;
		File file = new File (folder, dataSet.sheetName + ".txt");
		if (file.exists ()) {
			if (tinKind == 2) {
				String msg = "Loading " + file.getAbsolutePath ();
				appMediator.messageToStatusbar (msg);
			}
			if (TINReadAction.readProcess3 (0, file, "", 0, "", null,
				null, null, null, null, null, true, null,
				true, false, null, appMediator)) {
				// The new TIN is taken to be the last mediator the application holds after a
				// successful read.
				TINMediator tinMediator = appMediator.getTinMediatorLast ();
				if (tinMediator != null) {
					TINScene tinScene = tinMediator.getTinScene ();
					tinScene.setElevOffset (TIN_OFFSET);
					tinScene.setPickable (true);
					// Any kind other than 1 is stored as kind 2.
					if (tinKind == 1) {
						dataSet.tinMediator1 = tinMediator;
					} else {
						dataSet.tinMediator2 = tinMediator;
					}
					success = true;
				} else {
					Chk.wrt ("SheetViewManager::loadData null tinMediator "
						+ dataSet.sheetName);
				}
			} else {
				Chk.wrt ("SheetViewManager::loadData fail "
					+ file.getAbsolutePath ());
			}
		}
		// a kind-2 TIN for the sheet hides its kind-1 TIN
		if (tinKind == 2 && success && dataSet.tinMediator1 != null) {
			dataSet.tinMediator1.setVisible (false);
		}
		return success;
	}

	private static
	void loadTinTxt1 ()
	{
		// listFiles returns null when the folder is not a directory or cannot be read, and nothing
		// is loaded then.
		File[] files = folderTin1.listFiles ();
		if (files == null)
			return;
		// The .txt files are counted first so the status bar can show progress such as "Loading
		// 3/10 ...".
		int sizeTmp = 0;
		for (int i = 0; i < files.length; i++) {
			if (StringUtil.isSameExtension (files [i].getName (), "txt"))
				sizeTmp++;
		}
		int sizeTmpCount = 0;
		for (int i = 0; i < files.length; i++) {
			if (StringUtil.isSameExtension (files [i].getName (), "txt")) {
				sizeTmpCount++;
				String msg = "Loading " + sizeTmpCount + "/" + sizeTmp + " "
					+ files [i].getAbsolutePath ();
				appMediator.messageToStatusbar (msg);
				String sheetName = StringUtil.getBodyName (files [i].getName ());
				// The file body name must be a valid 2500-level sheet name; otherwise SheetUtil
				// gives no rectangle and the file is skipped.
				Rect2d rect2d = SheetUtil.getSheetRect (sheetName, MAP_LEVEL);
				if (rect2d == null) {
					Chk.wrt ("SheetViewManager::loadTinTxt1 null rect2d "
						+ files [i].getAbsolutePath ());
					continue;
				}
				DataSet data = new DataSet (sheetName, rect2d);
				// A sheet is cached only when its kind-1 TIN loaded, so at first the cache holds
				// just the sheets that have kind-1 data.
				if (loadData (data, 1)) {
					hashMap.put (sheetName, data);
				}
			}
		}
		appMediator.messageToStatusbar (null);
	}

	private static
	void loadAllDxf ()
	{
		// Every .dxf file in the folder is loaded with the same fixed options. A null listing
		// loads nothing.
		File[] files = folderDxf.listFiles ();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			if (StringUtil.isSameExtension (files [i].getName (), "dxf")) {
				String msg = "Loading " + files [i].getAbsolutePath ();
				appMediator.messageToStatusbar (msg);
				DXFReadAction.process4 (files [i], true, 5.0, false, false, false, null,
					-9, true,
					true, 0.0, true, false,
					true, true, MENU_NAME, appMediator);
			}
		}
		appMediator.messageToStatusbar (null);
	}

	private static
	void listupDxfTextMerge ()
	{
		DXFData[] dxfData = appMediator.getDxfDataArray ();
		if (dxfData == null)
			return;
		// Gathers the texts of all DXF data into one list, which is then sorted by layer name and
		// then by text before annotations are added.
		ArrayList dataTmpArray = new ArrayList (1000);
		for (int i = 0; i < dxfData.length; i++) {
			DXFText[] dxfText = dxfData [i].getTextArray ();
			if (dxfText == null)
				continue;
			for (int m = 0; m < dxfText.length; m++) {
				dataTmpArray.add (
					new DataTmp (dxfText [m].getLayerName (),
					dxfText [m].getString (), dxfText [m]));
			}
		}
		if (dataTmpArray.isEmpty ())
			return;
		Object[] dataTmpTable = dataTmpArray.toArray ();
		Arrays.sort (dataTmpTable);
		for (int j = 0; j < dataTmpTable.length; j++) {
			DataTmp dataTmp = (DataTmp) dataTmpTable [j];
			DXFText dxfText = dataTmp.dxfText;
			Point3d point3d = new Point3d (
				dxfText.getCoordX (),
				dxfText.getCoordY (),
				dxfText.getCoordZ ());
			String layerName = dataTmp.layerName;
			// Text on layer "0" becomes an annotation on its own. On other layers the text is
			// prefixed with the layer name, or with a kind string when the layer name is an
			// integer that SLMPublicFacility or SLMPlaceName accepts.
			if (layerName.compareTo ("0") == 0) {
				appMediator.addAnnotation (point3d, dataTmp.textString, null, 0, dxfText);
			} else {
				if (StringUtil.isIntegerNumber (dataTmp.layerName)) {
					int intValue = StringUtil.parseInt (dataTmp.layerName);
					if (SLMPublicFacility.isKind (intValue)) {
						layerName = SLMPublicFacility.getKindString (intValue);
					} else if (SLMPlaceName.isKind (intValue)) {
						layerName = SLMPlaceName.getKindString (intValue);
					}
				}
				appMediator.addAnnotation (point3d, layerName + " " + dataTmp.textString, null, 0, dxfText);
			}
		}
	}

	private static
	void listupDxfTextEach ()
	{
		// Adds annotations in file and text order, with the same labelling rules as
		// listupDxfTextMerge but without sorting.
		DXFData[] dxfData = appMediator.getDxfDataArray ();
		if (dxfData == null) {
			Chk.wrt ("SheetViewManager::listupDxfTextEach null dxfData");
			return;
		}
		for (int i = 0; i < dxfData.length; i++) {
			DXFText[] dxfText = dxfData [i].getTextArray ();
			if (dxfText == null)
				continue;
			for (int m = 0; m < dxfText.length; m++) {
				Point3d point3d = new Point3d (
					dxfText [m].getCoordX (),
					dxfText [m].getCoordY (),
					dxfText [m].getCoordZ ());
				String layerName = dxfText [m].getLayerName ();
				if (layerName.compareTo ("0") == 0) {
					appMediator.addAnnotation (point3d, dxfText [m].getString (), null, 0, dxfText [m]);
				} else {
					if (StringUtil.isIntegerNumber (dxfText [m].getLayerName ())) {
						int intValue = StringUtil.parseInt (dxfText [m].getLayerName ());
						if (SLMPublicFacility.isKind (intValue)) {
							layerName = SLMPublicFacility.getKindString (intValue);
						} else if (SLMPlaceName.isKind (intValue)) {
							layerName = SLMPlaceName.getKindString (intValue);
						}
					}
					appMediator.addAnnotation (point3d, layerName + " " + dxfText [m].getString (), null, 0, dxfText [m]);
				}
			}
		}
	}

	/**
	 * Cache entry for one sheet, holding its rectangle and its kind-1 and kind-2 TIN mediators.
	 * Either mediator is null when that kind is not loaded. The inside flag is scratch state that
	 * only unloadData uses.
	 */
	private static class DataSet {
		String sheetName;
		Rect2d sheetRect;
		TINMediator tinMediator1, tinMediator2;
		boolean inside;

		DataSet (String sheetName, Rect2d sheetRect)
		{
			this.sheetName = sheetName;
			this.sheetRect = sheetRect;
		}
	}

	/**
	 * Sort key for DXF texts: layer name first, then text. Worked example: ("1", "b") sorts before
	 * ("2", "a"), and ("1", "a") sorts before ("1", "b"). Neither field may be null.
	 */
	private static class DataTmp implements Comparable {
		String layerName;
		String textString;
		DXFText dxfText;

		DataTmp (String layerName, String textString, DXFText dxfText)
		{
			this.layerName = layerName;
			this.textString = textString;
			this.dxfText = dxfText;
		}

		public int compareTo (Object obj)
		{
			DataTmp d0 = this;
			DataTmp d1 = (DataTmp) obj;
			int dif = d0.layerName.compareTo (d1.layerName);
			if (dif == 0)
				dif = d0.textString.compareTo (d1.textString);
			return dif;
		}
	}
}
