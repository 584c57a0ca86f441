/*
 * Opens LF2 files, or LF2 files saved as SYLK, chosen in a file chooser and loads each one into
 * the application's 2D and 3D views. The constructor fixes the read type from the menu name.
 * processDialog shows a chooser that createFileChooser builds once, checks the name of a SYLK file
 * and keeps the choice in two fields. process00 must run after processDialog has succeeded: it
 * hands those fields through process01, process02 and process03 to process04, which reads one file
 * set, builds its scene, registers its mediator and data node, and adds annotations and the shared
 * big/small code table.
 */
package ixdefen.main.lf2;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVBigSmall;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2FileFilterHed;
import ixdefen.file.lf2.LF2FileFilterHedSlk;
import ixdefen.file.lf2.LF2FileFilterPol;
import ixdefen.file.lf2.LF2FileFilterPolSlk;
import ixdefen.file.lf2.LF2Info;
import ixdefen.file.lf2.LF2Reader;
import ixdefen.file.slk.SLKFileFilter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.LF2Loader;
import ixdefen.j3d.loader.LF2Scene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LF2AtrPanel;
import ixdefen.main.LF2BatchMiscAction;
import ixdefen.main.LF2FilesDialog;
import ixdefen.main.LF2LinPanel;
import ixdefen.main.LF2Mediator;
import ixdefen.main.LF2PntPanel;
import ixdefen.main.LF2Process;
import ixdefen.main.LF2TcpPanel;
import ixdefen.main.LF2UndPanel;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Lang;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Action that opens LF2 (Chiseki Format 2000) files.
 */
public class LF2ReadAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME_LF2_J = "\u958b\u304f \u5730\u7c4d\u30d5\u30a9\u30fc\u30de\u30c3\u30c82000";
	public static final String MENU_NAME_LF2_E = "Open Chiseki Format 2000";
	public static final String MENU_NAME_SYLK = "\u958b\u304f \u5730\u7c4d\u30d5\u30a9\u30fc\u30de\u30c3\u30c82000(.slk)";

	private final static int READ_TYPE_LF2  = 0;  // LF2
	private final static int READ_TYPE_SYLK = 1;  // LF2 saved as SYLK

	/**
	 * Set only by the constructor. It selects the chooser's filters and whether processDialog
	 * checks for the SYLK name form.
	 */
	private int readType = READ_TYPE_LF2;
	private JFileChooser jFileChooser;
	/**
	 * Created only for the LF2 read type under certain option keys. Every use checks for null, so
	 * without it process04 falls back to defaults: warnings follow the language, the ground option
	 * is off, and no area calculation or info tables run.
	 */
	private LF2OpenPanel lf2OpenPanel = null;
	private LF2FilesDialog lf2FilesDialog = null;

	private File selectedFile_private;  // file chosen in processDialog, consumed by process01
	private boolean fromSYLK_private;   // whether the chosen file is SYLK

	/**
	 * Constructor.
	 * 
	 * @param menuName  menu name
	 * @param appMediator   application mediator
	 */
	public LF2ReadAction(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
		// compareTo returning zero means the names match exactly. Any other menu name, including
		// the English LF2 one, reads plain LF2.
		if (menuName.compareTo(MENU_NAME_SYLK) == 0) {
			readType = READ_TYPE_SYLK;
		} else {
			readType = READ_TYPE_LF2;
		}
	}

	private void processCheckLicense() {
	}

	/**
	 * Shows the open dialog.
	 */
	@Override
	public boolean processDialog() {
		return processDialog(null);
	}

	/**
	 * Shows the open dialog.
	 * 
	 * @param draginfo  drag and drop information, or null
	 * @return  true if a file was selected
	 */
	@Override
	public boolean processDialog(DragAndDropInfo draginfo) {
		processCheckLicense();
		// The chooser is built only on the first call, so its filters, accessory and folder
		// persist between dialogs. The null open info file matters only when this call is the
		// first.
		createFileChooser(null);

		// A drag and drop preselects the dropped files and moves to the first file's folder. The
		// dialog is still shown so the user can confirm.
		if (draginfo != null) {
			File[] files = draginfo.getSelectedFile();
			if (files != null && files.length > 0) {
				jFileChooser.setCurrentDirectory(files[0].getParentFile());
				jFileChooser.setSelectedFiles(files);
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		int returnVal = jFileChooser.showOpenDialog(landFrame);
		// If the user cancels or closes the dialog, nothing is stored and process00 has no file to
		// read.
		if (returnVal != JFileChooser.APPROVE_OPTION) return false;

		File selectedFile = jFileChooser.getSelectedFile();
		// With multi-selection on, this is only the lead file. process03 reads the chooser's full
		// selection instead.
		if (selectedFile == null) return false;

		boolean fromSYLK = false;
		switch (readType) {
		case READ_TYPE_SYLK:  // name must have the form *.???.slk
			String filename = StringUtil.appendExtension(
				selectedFile.getName(), SLKFileFilter.getExtension(), false);
			int len = filename.length();
			// For example, "a.pol.slk" has length 9, with '.' at 1 and 5 and "slk" at 6 to 8, so
			// it is accepted. "a.slk" is rejected because its length is under 8, and the check is
			// case-sensitive, so "A.POL.SLK" is rejected too.
			if (len >= 8 && filename.charAt(len - 8) == '.'
				&& filename.charAt(len - 4) == '.'
				&& filename.charAt(len - 3) == 's'
				&& filename.charAt(len - 2) == 'l'
				&& filename.charAt(len - 1) == 'k') {
				fromSYLK = true;
			} else {
				// A name that fails the check shows a warning and returns false, so no file is
				// kept.
				appMediator.showWarningDialog(menuName,
					"\u9078\u629e\u3055\u308c\u305f\u30d5\u30a1\u30a4\u30eb\u304c*.???.slk\u306e\u5f62\u5f0f\u306b\u306a\u3063\u3066\u3044\u307e\u305b\u3093");
				return false;
			}
			break;
		}
		if (lf2OpenPanel != null) lf2OpenPanel.updateIni(false, null);
		// Records the folder under the same key, 32, that createFileChooser passes to
		// updateCurrentDirectory.
		LastFolder.setFolderName(selectedFile,
			32, null);

		// These two fields pass the choice to process01, which clears the file after reading it.
		selectedFile_private = selectedFile;
		fromSYLK_private = fromSYLK;
		return true;
	}

	/**
	 * Prepares the file chooser for batch processing.
	 * 
	 * @param openinfoFile  open information file
	 * @param reportable  report target
	 */
	public void processDialogForBatch(File openinfoFile, Reportable reportable) {
		processCheckLicense();
		// Builds the chooser and, where options allow, the open panel with the given open
		// information file, without showing any dialog.
		createFileChooser(openinfoFile);
	}

	/**
	 * Creates the file chooser on first use.
	 * 
	 * @param openinfoFile  open information file
	 */
	private void createFileChooser(File openinfoFile) {
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName
				+ " --- \u300c\u958b\u304f \u30d0\u30c3\u30c1\u51e6\u7406(\u8907\u6570\u30e1\u30cb\u30e5\u30fc\u6307\u5b9a)\u300d\u5bfe\u5fdc");

			switch (readType) {
			case READ_TYPE_LF2:
				LastFolder.updateCurrentDirectory(jFileChooser,
					32);
				jFileChooser.setFileFilter(new LF2FileFilterPol());
				// Each setFileFilter call also adds the filter to the choosable list, so both
				// filters are offered and the Hed filter, set last, starts selected.
				jFileChooser.setFileFilter(new LF2FileFilterHed());

				// Both branches turn multi-selection on for LF2. The SYLK branch leaves it off, so
				// a SYLK read loads only one file.
				switch (AppOpt.getOptKeyType()) {  // option keys that show the open panel

				case 34:
				case 36:
				case 37:
				case 44:
				case 45:
					jFileChooser.setMultiSelectionEnabled(true);
					lf2FilesDialog = new LF2FilesDialog("\u53c2\u7167\uff1a\u60c5\u5831\u30c6\u30fc\u30d6\u30eb");
					boolean openInfoFile = lf2FilesDialog.hasOpenFile();
					String className = Util.getClassName();
					lf2OpenPanel =
						new LF2OpenPanel(menuName, openInfoFile, className,
							openinfoFile, jFileChooser, appMediator);
					lf2OpenPanel.initialize();
					// The panel is shown beside the file list. process02 and process04 query its
					// options after the dialog closes.
					jFileChooser.setAccessory(lf2OpenPanel);
					break;
				default:
					jFileChooser.setMultiSelectionEnabled(true);
					break;
				}
				break;
			case READ_TYPE_SYLK:
				LastFolder.updateCurrentDirectory(jFileChooser,
					32);
				jFileChooser.setFileFilter(new LF2FileFilterPolSlk());
				jFileChooser.setFileFilter(new LF2FileFilterHedSlk());
				break;
			default:
				// Not reached, because the constructor sets only the two known read types.
				ErrorLog.println("LF2ReadAction::actionPerformed readType=" +
					readType);
				break;
			}
		}
	}

	/**
	 * Reads the file chosen in processDialog.
	 * 
	 * @return  always true
	 */
	@Override
	public boolean process00(
		CheckInfo totalDataBox, CheckInfo totalDataBox0, Rect3d currentDataBox) {
		// The arguments are not passed on, and true is returned whether or not any file loaded.
		process01(totalDataBox, totalDataBox0, currentDataBox);
		return true;
	}

	private void process01(CheckInfo totalDataBox, CheckInfo totalDataBox0,
		Rect3d currentDataBox) {
		try {
			process02(selectedFile_private, fromSYLK_private);
		} finally {
			// Cleared even if reading throws, so each dialog choice is read at most once through
			// this path.
			selectedFile_private = null;
		}
	}

	/**
	 * Reads the files and updates the views.
	 * 
	 * @param selectedFile  selected file
	 * @param fromSYLK  true if the file is SYLK
	 */
	private void process02(File selectedFile, boolean fromSYLK) {
		// Taken before reading. A null box means no data was loaded yet, so update2DArea is asked
		// to recompute the 2D area.
		Rect3d totalDataBox = appMediator.getTotalDataBox();
		LandFrame landFrame = appMediator.getLandFrame();
		process03(selectedFile, fromSYLK, landFrame);
		// Runs after all files are read, and only when the open panel asks for the info tables.
		if (lf2OpenPanel != null && lf2OpenPanel.isOpenInfoTable() == true) {
			openInfoTable();
		}

		LF2PartDataAction.resetProcessCount();

		boolean updata2DArea = (totalDataBox == null);
		// When update2DArea returns false, the 2D view is redrawn directly.
		if (appMediator.update2DArea(updata2DArea) == false) {
			appMediator.draw2D();
		}
		landFrame.setEnableLf2Tab(true);
	}

	/**
	 * Reads each selected file.
	 * 
	 * @param selectedFile  selected file
	 * @param fromSYLK  true if the file is SYLK
	 * @param parent  parent component for messages
	 */
	private void process03(
		File selectedFile, boolean fromSYLK, Component parent) {
		LandReport report = appMediator.getLandReport();
		// With multi-selection on, every file in the chooser is read and the selectedFile argument
		// is not used. A separator goes between files in the report, not before the first one.
		if (jFileChooser.isMultiSelectionEnabled() == true) {
			File[] selectedFiles = jFileChooser.getSelectedFiles();
			for (int k = 0; k < selectedFiles.length; k++) {
				if (k > 0) report.report(Reportable.SEPARATOR, "");
				process04(selectedFiles[k], fromSYLK, parent);
			}
		} else {
			process04(selectedFile, fromSYLK, parent);
		}

		// After all files are loaded, the reference coordinate is moved to the trunk scene's
		// center.
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null) {
			Point3d center = trunkScene.getCenter();
			if (center != null) {
				appMediator.updateRefCoord(center, 0, -1);
			}
		}
	}

	/**
	 * Reads one LF2 file set and registers it.
	 * 
	 * @param selectedFile  file to read
	 * @param fromSYLK  true if the file is SYLK
	 * @param parent  parent component for messages
	 */
	private void process04(
		File selectedFile, boolean fromSYLK, Component parent) {

		LandReport report = appMediator.getLandReport();
		// Warnings are reported by default only for Japanese. The open panel's setting overrides
		// that.
		boolean reportWarning = Lang.isJapanese();
		if (lf2OpenPanel != null) reportWarning = lf2OpenPanel.isReportWarning();
		LF2Data lf2Data = new LF2Data(
			selectedFile.getName(), selectedFile.getAbsolutePath());

		LF2Reader lf2Reader = new LF2Reader();
		try {
			boolean usePntGround = (lf2OpenPanel != null)
				? lf2OpenPanel.isUsePntGround() : false;
			// If readFileSet returns false, this file is skipped without a message and is not
			// registered.
			if (lf2Reader.readFileSet(selectedFile.getAbsolutePath(), true,
				fromSYLK, usePntGround, lf2Data, report, reportWarning, parent) == false) {
				return;
			}
		} catch (FileNotFoundException e) {
			// Read exceptions are only printed, with no dialog. In a multi-file read, process03
			// goes on to the next file.
			e.printStackTrace();
			return;
		} catch (IncorrectFormatException e) {
			e.printStackTrace();
			return;
		} catch (ParsingErrorException e) {
			e.printStackTrace();
			return;
		} catch (OutOfMemoryError e) {
			// Running out of memory abandons only this file, with a warning in the report and in a
			// dialog.
			System.gc();
			report.report(Reportable.WARNING, "\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u51e6\u7406\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u51e6\u7406\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f");
			return;
		}

		if (lf2OpenPanel != null && lf2OpenPanel.isCalcAtrArea() == true) {
			// Runs only when the open panel enables area calculation. The report is passed only
			// when warnings are on.
			LF2BatchMiscAction.processAtrLandArea1(lf2Data, null, null,
				(reportWarning) ? report : null);
		}

		if (Lang.isJapanese() == true) {
			lf2Data.report(true, report);
		}

		LF2Scene lf2Scene = null;
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null) {
			// Without a trunk scene, lf2Scene stays null and the mediator is built with no scene.
			trunkScene.addMapRectangle(lf2Data.getBoundingBox(), false);
			Vector3d offsetVector = trunkScene.getOffsetVector();
			try {
				LF2Loader lf2Loader = new LF2Loader();
				// The geometry is shifted by the scene's offset vector, and the same vector is
				// used again for the big/small loop below.
				lf2Scene = lf2Loader.load(lf2Data, offsetVector);
				trunkScene.addMapGroup(lf2Scene.getSceneGroup());
			} catch (OutOfMemoryError e) {
				System.gc();
				report.report(Reportable.WARNING, "\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u51e6\u7406\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f");
				report.report(Reportable.SEPARATOR, null);
				appMediator.showWarningDialog("\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u51e6\u7406\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f");
				return;
			}
			lf2Scene.setBigSmallLoop(lf2Data, false, offsetVector);
		}

		LF2Mediator lf2Mediator = new LF2Mediator(lf2Data, lf2Scene, selectedFile);
		// Registered before the list-size check below, so the first file makes that size 1.
		appMediator.addLf2Mediator(lf2Mediator);
		DataManager dataManager = appMediator.getDataManager();
		String filename = lf2Data.getFileName();
		int end = filename.length();
		// strip ".???.slk" for SYLK, otherwise the 4-character extension
		String name = (fromSYLK) ? filename.substring(0, end - 8)
			: filename.substring(0, end - 4);
		dataManager.addLf2Node(name, lf2Mediator);

		// Annotations are skipped for these option keys.
		switch (AppOpt.getOptKeyType()) {
		case 22:
		case 25:
		case 35:
		case 64:
			break;
		default:
			setAnnotationToList(lf2Data, selectedFile);
			break;
		}

		// The code table is built from the first file loaded while no table exists. setBigSmallCsv
		// stores it in LF2Info, so later files skip this step.
		if (LF2Info.getCsvBigSmall() == null) {
			setBigSmallCsv(lf2Data);
		}

		// A list size of 1 means this is the only LF2 data loaded, so the detail panels are set up
		// from it once.
		if (appMediator.getLf2MediatorList().size() == 1) {  // first LF2 data loaded
			LF2PntPanel lf2PntPanel = appMediator.getLf2PntPanel();
			if (lf2PntPanel != null) {
				lf2PntPanel.initializePntInfo(lf2Data, null);
			}
			LF2TcpPanel lf2TcpPanel = appMediator.getLf2TcpPanel();
			if (lf2TcpPanel != null) {
				lf2TcpPanel.initializeTcpInfo(lf2Data, null);
			}
			LF2UndPanel lf2UndPanel = appMediator.getLf2UndPanel();
			if (lf2UndPanel != null) {
				lf2UndPanel.initializeUndInfo(lf2Data, -1, -1);
			}
			LF2LinPanel lf2LinPanel = appMediator.getLf2LinPanel();
			if (lf2LinPanel != null) {
				lf2LinPanel.initializeLinInfo(lf2Data, lf2Scene, -1, -1);
			}
		}
	}

	/**
	 * Adds an annotation for each field that has a place name.
	 * 
	 * @param lf2Data
	 * @param selectedFile
	 */
	private void setAnnotationToList(LF2Data lf2Data, File selectedFile) {
		ArrayList fieldList = lf2Data.getFieldList();
		if (fieldList == null) return;

		int fieldListSize = fieldList.size();
		if (fieldListSize <= 0) return;

		String filename = lf2Data.getFileName();
		int end = filename.length();
		String name = filename.substring(0, end - 4);
		ArrayList list = new ArrayList(fieldListSize);
		// The first pass keeps only fields that are not deleted and have a non-empty place name.
		for (int j = 0; j < fieldListSize; j++) {
			LF2Field field = (LF2Field)fieldList.get(j);
			if (field.isDeleted() == true) {
				continue;
			}
			String placeName = field.getPlaceName();
			if (placeName != null && placeName.length() > 0) {
				list.add(field);
			}
		}
		Object[] arrayOfField = list.toArray();
		// Sorts by the fields' own natural ordering. Arrays.sort needs the elements to be
		// Comparable or it throws ClassCastException.
		Arrays.sort(arrayOfField);
		for (int j = 0, end2 = arrayOfField.length; j < end2; j++) {
			LF2Field field = (LF2Field)arrayOfField[j];
			if (field.isDeleted() == true) continue;
			Polyline3d polyline3d = field.getPolyline3d();  // annotation is placed at the first point
			Point3d point = new Point3d();
			// The annotation is anchored at the first point of the field's outline.
			polyline3d.getFirst(point);
			String bigName   = field.getBigName();
			String smallName = field.getSmallName();
			String placeName = field.getPlaceName();
			// For example, big name "A", no small name and place "B" give "[A] [] [B]".
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("[");
			sBuffer.append((bigName != null) ? bigName : "");
			sBuffer.append("] ");
			sBuffer.append("[");
			sBuffer.append((smallName != null) ? smallName : "");
			sBuffer.append("] ");
			sBuffer.append("[");
			sBuffer.append((placeName != null) ? placeName : "");
			sBuffer.append("]");
			String annotation = sBuffer.toString();
			appMediator.addAnnotation(
				point, annotation, null, 0, field);
		}
	}

	/**
	 * Builds the big/small code table from the fields of the data.
	 * 
	 * @param lf2Data
	 */
	private void setBigSmallCsv(LF2Data lf2Data) {
		ArrayList fieldList = lf2Data.getFieldList();
		if (fieldList == null) return;

		int fieldListSize = fieldList.size();
		if (fieldListSize <= 0) return;

		int sizeMax = fieldListSize;
		// The field count is an upper bound on distinct code pairs, so the array never overflows.
		DataSet[] dataSet = new DataSet[sizeMax];
		int count = 0;
		for (int i = 0; i < fieldListSize; i++) {
			LF2Field field = (LF2Field)fieldList.get(i);
			if (field.isDeleted() == true) {
				continue;
			}
			int bigCode      = field.getBigCode();
			int smallCode    = field.getSmallCode();
			String bigName   = field.getBigName();
			String smallName = field.getSmallName(); 
			// Fields with a zero big code or an empty big name are left out of the table.
			if (bigCode == 0 || bigName == null || bigName.length() == 0) {
				continue;
			}
			boolean match = false;
			// A linear scan removes duplicate big/small pairs, and the names from the first field
			// with each pair are kept.
			for (int j = 0; j < count; j++) {
				if ((dataSet[j].smallCode == smallCode)
					&& (dataSet[j].bigCode == bigCode)) {
					match = true;  // already registered
					break;
				}
			}
			if (match == false) {
				dataSet[count++] = new DataSet(bigCode, smallCode, bigName, smallName);
			}
		}
		if (count == 0) return;

		// Trims the array to the pairs found, then sorts by big code and then small code.
		DataSet[] dataSetTmp = new DataSet[count];
		System.arraycopy(dataSet, 0, dataSetTmp, 0, count);
		Arrays.sort(dataSetTmp);

		// These four parallel arrays share each index, so entry j describes one pair.
		int[] bigCode = new int[count];
		int[] smallCode = new int[count];
		String[] bigName = new String[count];
		String[] smallName = new String[count];
		for (int j = 0; j < count; j++) {
			bigCode[j]   = dataSetTmp[j].bigCode;
			smallCode[j] = dataSetTmp[j].smallCode;
			bigName[j]   = dataSetTmp[j].bigName;
			smallName[j] = dataSetTmp[j].smallName;
		}
		CSVBigSmall cscBigSmall = new CSVBigSmall(bigCode, smallCode, bigName, smallName);
		LF2AtrPanel lf2AtrPanel = appMediator.getLf2AtrPanel();
		if (lf2AtrPanel != null) {
			lf2AtrPanel.setBigSmall(cscBigSmall);
		}
		LF2UndPanel lf2UndPanel = appMediator.getLf2UndPanel();
		if (lf2UndPanel != null) {
			lf2UndPanel.setBigSmall(cscBigSmall);
		}
		// Storing the table here is what process04 checks to avoid rebuilding it.
		LF2Info.setCsvBigSmall(cscBigSmall);
	}

	/**
	 * One distinct big/small code pair with its names, used only to deduplicate and sort before
	 * the code table is built.
	 */
	private class DataSet implements Comparable{
		int bigCode;
		int smallCode;
		String bigName;
		String smallName;

		DataSet(int bigCode, int smallCode, String bigName, String smallName) {
			this.bigCode   = bigCode;
			this.smallCode = smallCode;
			this.bigName   = bigName;
			this.smallName = smallName;
		}

		@Override
		public int compareTo(Object object) {  // order by big code, then small code
			// For example, (1,5) against (1,3) returns 1, and (2,0) against (3,9) returns -1.
			DataSet m = (DataSet)object;
			if (this.bigCode > m.bigCode) {
				return 1;
			} else if (this.bigCode < m.bigCode) {
				return -1;
			} else {
				if (this.smallCode > m.smallCode) {
					return 1;
				} else if (this.smallCode < m.smallCode) {
					return -1;
				}
				return 0;
			}
		}
	}

	/**
	 * Reads the information tables selected in the files dialog.
	 */
	private void openInfoTable() {
		// The files dialog is created together with the open panel. Without it, there are no table
		// file names to read.
		if (lf2FilesDialog == null) {
			ErrorLog.println("LF2ReadAction::openInfoTable null lf2FilesDialog");
			return;
		}
		// The four tables are read in a fixed order, each through LF2Process with the file name
		// chosen in the dialog.
		String fileBigSmall = lf2FilesDialog.getFileBigSmall();
		LF2Process.readBigSmall(fileBigSmall, appMediator);

		String fileNamae = lf2FilesDialog.getFilePlaceName();
		LF2Process.readPlaceName(fileNamae, appMediator);

		String fileCodeName = lf2FilesDialog.getFileCodeName();
		LF2Process.readCodeName(fileCodeName, appMediator);

		String filePostalCode = lf2FilesDialog.getFilePostalCode();
		LF2Process.readPostalCode(filePostalCode, appMediator);
	}

}
