/*
 * Opens one or more KML or KMZ files and turns every point of their placemarks into a point layer
 * in plane rectangular coordinates, with a name field and, when the name is an image file name, a
 * command that opens that image. processDialog shows a multi-select file chooser carrying a
 * settings panel and must succeed before process00, which reads the chooser's selected files. For
 * each file, process00 reads the placemarks, optionally takes elevations from the TIN, builds the
 * point data with createShpData and hands it to the display and attribute list. createRuntimeExec
 * builds the image command, choosing a full-screen viewer or paint by the panel setting.
 */
package ixdefen.main.kml;

import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.kml.KMLData;
import ixdefen.file.kml.KMLFileFilter;
import ixdefen.file.kml.KMLPlacemark;
import ixdefen.file.kml.KMLPoint;
import ixdefen.file.kml.KMLReader0;
import ixdefen.file.kml.KMZFileFilter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 開く KML(点)。<br>
 * KML・KMZの配置マークの点を、平面直角座標の点のデータ（名称と、写真ファイル名なら開くコマンド付き）として開く。
 * 名称が画像ファイル名の点は、選んだ写真画像のビューアで開ける。
 */
public class KMLReadTest0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "開く KML(点)";

	/** 最後のフォルダの番号 */
	private static final int LAST_FOLDER_ID = 724;

	/** フィールド 名称 */
	static final String FIELD_NAME_NAME = "NAME";
	/** フィールド 実行コマンド */
	static final String FIELD_NAME_RUNTIMEEXEC = "RUNTIMEEXEC";

	/** 標高の無い点の値 */
	private static final double Z_NULL = -999.0;

	/**
	 * Made once on first use and kept, so later runs reuse the same folder, filters and panel
	 * values.
	 */
	private JFileChooser jFileChooser;

	private KMLReadTest0Panel kmlReadTest0Panel;

	public KMLReadTest0Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		// The chooser, filters and panel are built only once; the panel's initialize runs only
		// here, before its first display.
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(MENU_NAME);
			LastFolder.updateCurrentDirectory(jFileChooser, LAST_FOLDER_ID);
			jFileChooser.setFileFilter(new KMZFileFilter());
			// Both filters end up in the choosable list; the KML filter, set last, is the one
			// selected when the chooser opens.
			jFileChooser.setFileFilter(new KMLFileFilter());
			jFileChooser.setMultiSelectionEnabled(true);
			kmlReadTest0Panel = new KMLReadTest0Panel(MENU_NAME, appMediator);
			kmlReadTest0Panel.initialize();
			jFileChooser.setAccessory(kmlReadTest0Panel);
		}
		if (jFileChooser.showOpenDialog(appMediator.getLandFrame()) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		File[] files = jFileChooser.getSelectedFiles();
		if (files == null || files.length == 0) {
			return false;
		}
		// A failed panel check cancels the run after the files were chosen, and settings and last
		// folder are then left unsaved.
		if (!kmlReadTest0Panel.checkValid(MENU_NAME, appMediator)) {
			return false;
		}
		kmlReadTest0Panel.updateIni(false, null);
		// Only the first selected file decides the folder remembered for the next run.
		LastFolder.setFolderName(files[0], LAST_FOLDER_ID, null);
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {
		Rect3d totalDataBox = appMediator.getTotalDataBox();
		// Reuses the selection from processDialog, so jFileChooser must already exist here.
		File[] files = jFileChooser.getSelectedFiles();
		int count = 0;
		// Cancellation is checked only between files, so the file in progress finishes first.
		for (int i = 0; i < files.length && !measureCanceled; i++) {
			// Progress text such as "2 / 5 site.kml" for the second of five files.
			measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();
			KMLData[] kmlData = new KMLReader0(kmlReadTest0Panel.getCoordNumber()).readKmlFile(files[i], landReport);
			if (kmlData == null) {
				landReport.report(Reportable.WARNING, files[i].getAbsolutePath() + " を読めません");
				continue;
			}
			if (kmlReadTest0Panel.isTo3D()) {
				setZFromTin(kmlData);
			}
			// Built even when the TIN step was skipped; points without elevation then keep the
			// value the reader gave them.
			SHPData shpData = createShpData(files[i], kmlData, kmlReadTest0Panel.isViewerFax(), landReport);
			if (shpData.getRecordSize() == 0) {
				landReport.report(Reportable.WARNING, files[i].getAbsolutePath() + " に点がありません");
				continue;
			}
			landReport.reportOpen(files[i], "点数=" + Fmt.insertComma(shpData.getRecordSize()));
			SHPReadAction.process5(shpData, 8, shpData.getFileName(), MENU_NAME, kmlReadTest0Panel.getPointSize(),
					kmlReadTest0Panel.getPointColor(), false, null, null, appMediator, false);
			SHPReadAction.setAttributeToList(null, shpData, FIELD_NAME_NAME, 1000, MENU_NAME, appMediator);
			count++;
		}
		// The table is refreshed and a summary reported only when at least one file produced
		// points.
		if (count > 0) {
			appMediator.updateShpFileTablePanel();
			landReport.report(Reportable.REPORT, count + "個のKMLファイルをリードしました");
		}
		// The argument is true when no data existed before this run; when update2DArea returns
		// false the view is redrawn directly.
		if (!appMediator.update2DArea(totalDataBox == null)) {
			appMediator.draw2D();
		}
		return true;
	}

	/** TINから配置マークの点の標高を取る */
	private void setZFromTin(KMLData[] kmlData) {
		// One Point3d is reused for every lookup, and its z is reset to Z_NULL before each one.
		Point3d point = new Point3d();
		for (int i = 0; i < kmlData.length; i++) {
			KMLPlacemark[] placemarks = kmlData[i].getPlacemark();
			for (int j = 0; placemarks != null && j < placemarks.length; j++) {
				KMLPoint[] points = placemarks[j].getPoint();
				for (int k = 0; points != null && k < points.length; k++) {
					point.set(points[k].x, points[k].y, Z_NULL);
					// Only when the TIN lookup succeeds is the elevation overwritten; other points
					// keep their current z.
					if (appMediator.getAltitudeFormTin(point, false)) {
						points[k].setElevation(point.z);
					}
				}
			}
		}
	}

	/**
	 * 配置マークの点から点のデータを作る（名称、実行コマンド）
	 * @param isViewerFax 写真画像をフォトビューアで開く（falseならペイント）
	 */
	static SHPData createShpData(File file, KMLData[] kmlData, boolean isViewerFax, Reportable reportable) {
		// The output name reuses the KML file's body name with .shp, placed in the KML file's
		// folder.
		File fileShp = new File(file.getParentFile(), StringUtil.getBodyName(file.getName()) + ".shp");
		SHPData shpData = new SHPData(11, fileShp.getName(), fileShp.getAbsolutePath(),
				new String[] { FIELD_NAME_NAME, FIELD_NAME_RUNTIMEEXEC }, new char[] { 'C', 'C' },
				new int[] { 254, 254 }, new int[] { 0, 0 }, null, null, reportable);
		shpData.setEditable();
		for (int i = 0; i < kmlData.length; i++) {
			KMLPlacemark[] placemarks = kmlData[i].getPlacemark();
			for (int j = 0; placemarks != null && j < placemarks.length; j++) {
				KMLPoint[] points = placemarks[j].getPoint();
				// One record per point, so a placemark with several points gives several records
				// sharing its name.
				for (int k = 0; points != null && k < points.length; k++) {
					String name = placemarks[j].getPlacemarkName();
					SHPRecord record = shpData.createNewRecord();
					// The flag is true only for z above Z_NULL, for example 12.5 gives true and
					// -999.0 gives false.
					record.addElement(new SHPPoint(points[k].x, points[k].y, points[k].z, points[k].z > Z_NULL, false, record));
					record.setAttributeMisc(FIELD_NAME_NAME, name, reportable);
					String runtimeExec = createRuntimeExec(file, name, isViewerFax);
					// The command field is left unset for names that are not image file names.
					if (runtimeExec != null) {
						record.setAttributeMisc(FIELD_NAME_RUNTIMEEXEC, runtimeExec, reportable);
					}
					shpData.addRecord(record, true);
					// Numbered after adding, so records get 1, 2, 3 and so on in reading order.
					record.setRecordNumber(shpData.size());
				}
			}
		}
		return shpData;
	}

	/**
	 * 名称が画像ファイル名なら、KMLと同じフォルダのその写真を開くコマンド。違えばnull
	 */
	static String createRuntimeExec(File file, String name, boolean isViewerFax) {
		if (name == null) {
			return null;
		}
		String extension = StringUtil.getFileExtension(name);
		// The extension test ignores case, so both "a.JPG" and "a.jpg" qualify.
		if (extension == null || !(extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")
				|| extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("tif")
				|| extension.equalsIgnoreCase("tiff") || extension.equalsIgnoreCase("bmp")
				|| extension.equalsIgnoreCase("gif"))) {
			return null;
		}
		// The image is looked for in the same folder as the KML or KMZ file, using the placemark
		// name as the file name.
		String path = new File(file.getParentFile(), name).getAbsolutePath();
		if (isViewerFax) {
			return "rundll32.exe C:/WINDOWS/system32/shimgvw.dll,ImageView_Fullscreen " + path;
		}
		return "mspaint " + path;
	}
}
