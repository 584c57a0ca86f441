package ixdefen.swing;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

import jp.co.welratro.file.geojson.GeoJsonFileFilter;

import ixdefen.file.asc.ASCFileFilter;
import ixdefen.file.bmp.BMPFileFilter;
import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.dm.DMFileFilter;
import ixdefen.file.dm.KIHFileFilter;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.file.edem.EDEMFileFilter;
import ixdefen.file.gc5.GC5FileFilter;
import ixdefen.file.gc6.GC6FileFilter;
import ixdefen.file.gif.GIFFileFilter;
import ixdefen.file.gml.GMLFileFilter;
import ixdefen.file.image.MPGFileFilter;
import ixdefen.file.in.INFileFilter;
import ixdefen.file.jpg.JPGFileFilter;
import ixdefen.file.kml.KMLFileFilter;
import ixdefen.file.kml.KMZFileFilter;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.laz.LAZFileFilter;
import ixdefen.file.lem.LEMFileFilter;
import ixdefen.file.nif.NIFFileFilter;
import ixdefen.file.obj.OBJFileFilter;
import ixdefen.file.par.PARFileFilter;
import ixdefen.file.ply.PLYFileFilter;
import ixdefen.file.png.PNGFileFilter;
import ixdefen.file.rnd.RNDFileFilter;
import ixdefen.file.shp.SHPFileFilter;
import ixdefen.file.sim.SIMFileFilter;
import ixdefen.file.slk.SLKFileFilter;
import ixdefen.file.stl.STLFileFilter;
import ixdefen.file.tif.TIFFileFilter;
import ixdefen.file.txt.TXTFileFilter;
import ixdefen.file.xml.XMLFileFilter;
import ixdefen.file.zip.ZIPFileFilter;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

/** It is an input selection dialog for saving a file.
 * The numbers passed to LastFolder identify the remembered folder of each dialog.
 */
public class DialogSave {
	
	/** A save dialog of a desired extension is created once.
	 */
	private static JFileChooser jFileChooserSaveAny = null;
	/**
	 * Each chooser stays null until its method first runs. It then lives for the rest of the JVM
	 * and keeps its folder and view between calls.
	 */
	private static JFileChooser jFileChooserSaveAsc = null;
	private static JFileChooser jFileChooserSaveBmp = null;
	private static JFileChooser jFileChooserSaveCsv = null;
	private static JFileChooser jFileChooserSaveDm = null;
	private static JFileChooser jFileChooserSaveDxf = null;
	private static JFileChooser jFileChooserSaveEdem = null;
	private static JFileChooser jFileChooserSaveGc5 = null;
	private static JFileChooser jFileChooserSaveGc6 = null;
	private static JFileChooser jFileChooserSaveGeojson = null;
	private static JFileChooser jFileChooserSaveGif = null;
	private static JFileChooser jFileChooserSaveGml = null;
	private static JFileChooser jFileChooserSaveIn = null;
	private static JFileChooser jFileChooserSaveJpg = null;
	private static JFileChooser jFileChooserSaveKml = null;
	private static JFileChooser jFileChooserSaveLas = null;
	private static JFileChooser jFileChooserSaveLaz = null;
	private static JFileChooser jFileChooserSaveLem = null;
	private static JFileChooser jFileChooserSaveMpg = null;
	private static JFileChooser jFileChooserSaveNif = null;
	private static JFileChooser jFileChooserSaveObj = null;
	private static JFileChooser jFileChooserSavePar = null;
	private static JFileChooser jFileChooserSavePly = null;
	private static JFileChooser jFileChooserSavePng = null;
	private static JFileChooser jFileChooserSaveRnd = null;
	private static JFileChooser jFileChooserSaveShp = null;
	private static JFileChooser jFileChooserSaveSim = null;
	private static JFileChooser jFileChooserSaveSlk = null;
	private static JFileChooser jFileChooserSaveStl = null;
	private static JFileChooser jFileChooserSaveTif = null;
	private static JFileChooser jFileChooserSaveTxt = null;
	private static JFileChooser jFileChooserSaveXml = null;
	private static JFileChooser jFileChooserSaveZip = null;

	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveAsc(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		// The chooser is created lazily and kept in a static field, so the remembered folder is
		// applied only once. On later calls it opens where the user last navigated in this
		// session.
		if(jFileChooserSaveAsc==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveAsc = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserSaveAsc, 2110);
		}
		// This clears filters left by a previous call, so a directory-only call does not inherit
		// the format filter. Only the accept-all filter remains.
		jFileChooserSaveAsc.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			// The name is returned as the user typed it; nothing here appends the extension of the
			// filter.
			jFileChooserSaveAsc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveAsc.setFileFilter(new ASCFileFilter());
		}else{
			// Directory mode sets no filter, and the returned path is a folder.
			// processSaveIsFolder can turn such a path into a file path.
			jFileChooserSaveAsc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// This is modal and blocks until the dialog closes. Call it on the Swing event thread; the
		// static choosers are shared and not guarded.
		int status = jFileChooserSaveAsc.showSaveDialog(jFrameOwner);
		// Cancel, closing the window and ERROR_OPTION all return false and leave the text field
		// untouched.
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveAsc.getSelectedFile();
		// Approve can come back with no selection; the text field is then left as it was.
		if(file==null) return false;

		// The folder is stored under the same number 2110 that was read at creation, so the next
		// new chooser starts in the same place.
		LastFolder.setFolderName(file, 2110, "asc");
		// The field receives the absolute path. Nothing here checks whether the file already
		// exists, so overwrite handling falls to the caller.
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}

	/** File save and selection dialog.
	 @param fileOnly select file only, no directory
	 @param textInputFilePath text field that receives the selected path
	 @param jFrameOwner parent frame
	 @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveBmp(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveBmp==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveBmp = new JFileChooser();
			// Folder 2080 is read here and written again after approval; the two numbers must
			// match.
			LastFolder.updateCurrentDirectory(jFileChooserSaveBmp, 2080);
		}
		jFileChooserSaveBmp.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveBmp.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveBmp.setFileFilter(new BMPFileFilter());
		}else{
			jFileChooserSaveBmp.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Cancel, close or error leave the text field as it was.
		int status = jFileChooserSaveBmp.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveBmp.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 2080, "bmp");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}

	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param lastFolderID 0, 1 or 2: which remembered folder to use
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveCsv(boolean fileOnly, JTextField textInputFilePath, int lastFolderID, Component jFrameOwner) {
		if(jFileChooserSaveCsv==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveCsv = new JFileChooser();
			// lastFolderID is read here only on the call that creates the chooser. Later calls
			// with another ID reuse the folder this chooser was left in, but store the result
			// under their own ID below.
			if(lastFolderID==0){
				LastFolder.updateCurrentDirectory(jFileChooserSaveCsv, 340);
			}else if(lastFolderID==1){
				LastFolder.updateCurrentDirectory(jFileChooserSaveCsv, 341);
			} else if (lastFolderID == 2) {
				LastFolder.updateCurrentDirectory(jFileChooserSaveCsv, 342);
			}else{
				// An unknown ID is only logged. The chooser keeps the JFileChooser default
				// directory, and the dialog still opens.
				ErrorLog.println("DialogSave::selectSaveCsv not yet support lastFolderID = "+lastFolderID);
			}
		}
		jFileChooserSaveCsv.resetChoosableFileFilters(); // フィルタクリア
		if (fileOnly) {
			jFileChooserSaveCsv.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveCsv.setFileFilter(new CSVFileFilter());
		} else {
			jFileChooserSaveCsv.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveCsv.showSaveDialog(jFrameOwner);
		if (status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveCsv.getSelectedFile();
		if (file == null) return false;

		if (lastFolderID == 0) {
			LastFolder.setFolderName(file, 340, "csv");
		} else if (lastFolderID == 1) {
			LastFolder.setFolderName(file, 341, "csv");
		} else if (lastFolderID == 2) {
			LastFolder.setFolderName(file, 342, "csv");
		} else {
			// An unknown ID stores no folder, yet the path is still written to the text field and
			// true is returned.
			ErrorLog.println("DialogSave::selectSaveCsv not yet support lastFolderID = " + lastFolderID);
		}
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveDm(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveDm==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveDm = new JFileChooser();
			// Folder 360 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveDm, 360);
		}
		jFileChooserSaveDm.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveDm.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveDm.setFileFilter(new DMFileFilter());
			// Each setFileFilter call replaces the active filter, so KIH, set last, is the filter
			// shown when the dialog opens.
			jFileChooserSaveDm.setFileFilter(new KIHFileFilter());
		}else{
			jFileChooserSaveDm.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveDm.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveDm.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 360, "dm");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param lastFolderID 0 to 3: which remembered folder to use
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveShp(boolean fileOnly, JTextField textInputFilePath, int lastFolderID, Component jFrameOwner) {
		if(jFileChooserSaveShp==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveShp = new JFileChooser();
			// As in selectSaveCsv, only the first call's ID (0 to 3) picks the starting folder of
			// this shared chooser.
			if(lastFolderID==0){
				LastFolder.updateCurrentDirectory(jFileChooserSaveShp, 370);
			}else if(lastFolderID==1){
				LastFolder.updateCurrentDirectory(jFileChooserSaveShp, 371);
			}else if(lastFolderID==2){
				LastFolder.updateCurrentDirectory(jFileChooserSaveShp, 372);
			}else if(lastFolderID==3){
				LastFolder.updateCurrentDirectory(jFileChooserSaveShp, 373);
			}else{
				// Unknown IDs are logged and the dialog opens in the default directory.
				ErrorLog.println("DialogSave::selectSaveShp not yet support lastFolderID = "+lastFolderID);
			}
		}
		jFileChooserSaveShp.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveShp.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveShp.setFileFilter(new SHPFileFilter());
		}else{
			jFileChooserSaveShp.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveShp.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveShp.getSelectedFile();
		if(file==null) return false;

		if(lastFolderID==0){
			LastFolder.setFolderName(file, 370, "shp");
		}else if(lastFolderID==1){
			LastFolder.setFolderName(file, 371, "shp");
		}else if(lastFolderID==2){
			LastFolder.setFolderName(file, 372, "shp");
		}else if(lastFolderID==3){
			LastFolder.setFolderName(file, 373, "shp");
		}else{
			// An unknown ID skips remembering the folder but still reports success.
			ErrorLog.println("DialogSave::selectSaveShp not yet support lastFolderID = "+lastFolderID);
		}
		textInputFilePath.setText(file.getAbsolutePath());

		return true;
	}

	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param lastFolderID 0 or 1: which remembered folder to use
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveLem(boolean fileOnly, JTextField textInputFilePath, int lastFolderID, Component jFrameOwner) {
		if(jFileChooserSaveLem==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveLem = new JFileChooser();
			// Only IDs 0 and 1 are mapped; the first call decides where this chooser starts.
			if(lastFolderID==0){
				LastFolder.updateCurrentDirectory(jFileChooserSaveLem, 390);
			}else if(lastFolderID==1){
				LastFolder.updateCurrentDirectory(jFileChooserSaveLem, 391);
			}else{
				// Unknown IDs are logged and the dialog opens in the default directory.
				ErrorLog.println("DialogSave::selectSaveLem not yet support lastFolderID = "+lastFolderID);
			}
		}
		jFileChooserSaveLem.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveLem.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveLem.setFileFilter(new LEMFileFilter());
		}else{
			jFileChooserSaveLem.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveLem.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveLem.getSelectedFile();
		if(file==null) return false;

		if(lastFolderID==0){
			LastFolder.setFolderName(file, 390, "lem");
		}else if(lastFolderID==1){
			LastFolder.setFolderName(file, 391, "lem");
		}else{
			// An unknown ID skips remembering the folder but still reports success.
			ErrorLog.println("DialogSave::selectSaveLem not yet support lastFolderID = "+lastFolderID);
		}
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveKml(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveKml==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveKml = new JFileChooser();
			// Folder 400 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveKml, 400);
		}
		jFileChooserSaveKml.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveKml.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveKml.setFileFilter(new KMZFileFilter());
			// As in selectSaveDm, the filter set last is active when the dialog opens; here that
			// is KML, not KMZ.
			jFileChooserSaveKml.setFileFilter(new KMLFileFilter());
		}else{
			jFileChooserSaveKml.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveKml.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveKml.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 400, "dm");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param lastFolderID 0, 1 or 2: which remembered folder to use
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveTxt(boolean fileOnly, JTextField textInputFilePath, int lastFolderID, Component jFrameOwner) {
		if(jFileChooserSaveTxt==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveTxt = new JFileChooser();
			// Only IDs 0 to 2 are mapped; the first call decides where this chooser starts.
			if(lastFolderID==0){
				LastFolder.updateCurrentDirectory(jFileChooserSaveTxt, 410);
			}else if(lastFolderID==1){
				LastFolder.updateCurrentDirectory(jFileChooserSaveTxt, 411);
			}else if(lastFolderID==2){
				LastFolder.updateCurrentDirectory(jFileChooserSaveTxt, 412);
			}else{
				// Unknown IDs are logged and the dialog opens in the default directory.
				ErrorLog.println("DialogSave::selectSaveTxt not yet support lastFolderID = "+lastFolderID);
			}
		}
		jFileChooserSaveTxt.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveTxt.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveTxt.setFileFilter(new TXTFileFilter());
		}else{
			jFileChooserSaveTxt.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveTxt.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveTxt.getSelectedFile();
		if(file==null) return false;

		if(lastFolderID==0){
			LastFolder.setFolderName(file, 410, "txt");
		}else if(lastFolderID==1){
			LastFolder.setFolderName(file, 411, "txt");
		}else if(lastFolderID==2){
			LastFolder.setFolderName(file, 412, "txt");
		}else{
			// An unknown ID skips remembering the folder but still reports success.
			ErrorLog.println("DialogSave::selectSaveTxt not yet support lastFolderID = "+lastFolderID);
		}
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveGc5(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveGc5==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveGc5 = new JFileChooser();
			// Folder 420 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveGc5, 420);
		}
		jFileChooserSaveGc5.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveGc5.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveGc5.setFileFilter(new GC5FileFilter());
		}else{
			jFileChooserSaveGc5.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveGc5.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveGc5.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 420, "gc5");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param lastFolderID 0 to 3: which remembered folder to use
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveDxf(boolean fileOnly, JTextField textInputFilePath, int lastFolderID, Component jFrameOwner) {
		if(jFileChooserSaveDxf==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveDxf = new JFileChooser();
			// Only IDs 0 to 3 are mapped; the first call decides where this chooser starts.
			if(lastFolderID==0){
				LastFolder.updateCurrentDirectory(jFileChooserSaveDxf, 460);
			}else if(lastFolderID==1){
				LastFolder.updateCurrentDirectory(jFileChooserSaveDxf, 461);
			}else if(lastFolderID==2){
				LastFolder.updateCurrentDirectory(jFileChooserSaveDxf, 462);
			}else if(lastFolderID==3){
				LastFolder.updateCurrentDirectory(jFileChooserSaveDxf, 463);
			}else{
				// Unknown IDs are logged and the dialog opens in the default directory.
				ErrorLog.println("DialogSave::selectSaveDxf not yet support lastFolderID = "+lastFolderID);
			}
		}
		jFileChooserSaveDxf.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveDxf.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveDxf.setFileFilter(new DXFFileFilter());
		}else{
			jFileChooserSaveDxf.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveDxf.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveDxf.getSelectedFile();
		if(file==null) return false;

		if(lastFolderID==0){
			LastFolder.setFolderName(file, 460, "dxf");
		}else if(lastFolderID==1){
			LastFolder.setFolderName(file, 461, "dxf");
		}else if(lastFolderID==2){
			LastFolder.setFolderName(file, 462, "dxf");
		}else if(lastFolderID==3){
			LastFolder.setFolderName(file, 463, "dxf");
		}else{
			// An unknown ID skips remembering the folder but still reports success.
			ErrorLog.println("DialogSave::selectSaveDxf not yet support lastFolderID = "+lastFolderID);
		}

		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveStl(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveStl==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveStl = new JFileChooser();
			// Folder 470 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveStl, 470);
		}
		jFileChooserSaveStl.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveStl.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveStl.setFileFilter(new STLFileFilter());
		}else{
			jFileChooserSaveStl.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveStl.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveStl.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 470, "stl");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveNif(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveNif==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveNif = new JFileChooser();
			// Folder 510 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveNif, 510);
		}
		jFileChooserSaveNif.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveNif.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveNif.setFileFilter(new NIFFileFilter());
		}else{
			jFileChooserSaveNif.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveNif.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveNif.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 510, "dat");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveSim(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveSim==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveSim = new JFileChooser();
			// Folder 530 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveSim, 530);
		}
		jFileChooserSaveSim.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveSim.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveSim.setFileFilter(new SIMFileFilter());
		}else{
			jFileChooserSaveSim.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveSim.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveSim.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 530, "sim");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveTif(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveTif==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveTif = new JFileChooser();
			// Folder 550 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveTif, 550);
		}
		jFileChooserSaveTif.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveTif.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveTif.setFileFilter(new TIFFileFilter());
		}else{
			jFileChooserSaveTif.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveTif.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveTif.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 550, "tif");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveLas(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveLas==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveLas = new JFileChooser();
			// Folder 590 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveLas, 590);
		}
		jFileChooserSaveLas.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveLas.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveLas.setFileFilter(new LASFileFilter());
		}else{
			jFileChooserSaveLas.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveLas.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveLas.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 590, "las");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveLaz(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveLaz==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveLaz = new JFileChooser();
			// Folder 890 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveLaz, 890);
		}
		jFileChooserSaveLaz.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveLaz.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveLaz.setFileFilter(new LAZFileFilter());
		}else{
			jFileChooserSaveLaz.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveLaz.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveLaz.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 890, "laz");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveAny(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveAny==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveAny = new JFileChooser();
			// Folder 600 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveAny, 600);
		}
		jFileChooserSaveAny.resetChoosableFileFilters(); // フィルタクリア
		// No filter is set in either mode, so any name or extension is accepted.
		if(fileOnly){
			jFileChooserSaveAny.setFileSelectionMode(JFileChooser.FILES_ONLY);
		}else{
			jFileChooserSaveAny.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveAny.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveAny.getSelectedFile();
		if(file==null) return false;

		// The third argument is null here, since this dialog is not tied to one format.
		LastFolder.setFolderName(file, 600, null);
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveSlk(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveSlk==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveSlk = new JFileChooser();
			// Folder 610 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveSlk, 610);
		}
		jFileChooserSaveSlk.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveSlk.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveSlk.setFileFilter(new SLKFileFilter());
		}else{
			jFileChooserSaveSlk.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveSlk.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveSlk.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 610, "slk");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveXml(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveXml==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveXml = new JFileChooser();
			// Folder 630 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveXml, 630);
		}
		jFileChooserSaveXml.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveXml.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveXml.setFileFilter(new XMLFileFilter());
		}else{
			jFileChooserSaveXml.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveXml.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveXml.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 630, "xml");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveObj(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveObj==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveObj = new JFileChooser();
			// Folder 640 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveObj, 640);
		}
		jFileChooserSaveObj.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveObj.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveObj.setFileFilter(new OBJFileFilter());
		}else{
			jFileChooserSaveObj.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveObj.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveObj.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 640, "obj");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveGc6(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveGc6==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveGc6 = new JFileChooser();
			// Folder 690 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveGc6, 690);
		}
		jFileChooserSaveGc6.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveGc6.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveGc6.setFileFilter(new GC6FileFilter());
		}else{
			jFileChooserSaveGc6.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveGc6.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveGc6.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 690, "gc6");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}

	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSavePar(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSavePar==null){ // 初期化時だけディレクトリセット
			jFileChooserSavePar = new JFileChooser();
			// Folder 825 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSavePar, 825);
		}
		jFileChooserSavePar.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSavePar.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSavePar.setFileFilter(new PARFileFilter());
		}else{
			jFileChooserSavePar.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSavePar.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSavePar.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 825, "par");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}

	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSavePly(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSavePly==null){ // 初期化時だけディレクトリセット
			jFileChooserSavePly = new JFileChooser();
			// Folder 760 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSavePly, 760);
		}
		jFileChooserSavePly.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSavePly.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSavePly.setFileFilter(new PLYFileFilter());
		}else{
			jFileChooserSavePly.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSavePly.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSavePly.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 760, "ply");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}

	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveJpg(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveJpg==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveJpg = new JFileChooser();
			// Folder 770 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveJpg, 770);
		}
		jFileChooserSaveJpg.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveJpg.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveJpg.setFileFilter(new JPGFileFilter());
		}else{
			jFileChooserSaveJpg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveJpg.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveJpg.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 770, "jpg");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}

	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveIn(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveIn==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveIn = new JFileChooser();
			// Folder 2120 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveIn, 2120);
		}
		jFileChooserSaveIn.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveIn.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveIn.setFileFilter(new INFileFilter());
		}else{
			jFileChooserSaveIn.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveIn.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveIn.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 2120, "in");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}

	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveZip(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveZip==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveZip = new JFileChooser();
			// Folder 790 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveZip, 790);
		}
		jFileChooserSaveZip.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveZip.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveZip.setFileFilter(new ZIPFileFilter());
		}else{
			jFileChooserSaveZip.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveZip.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveZip.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 790, "zip");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveMpg(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveMpg==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveMpg = new JFileChooser();
			// Folder 810 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveMpg, 810);
		}
		jFileChooserSaveMpg.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveMpg.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveMpg.setFileFilter(new MPGFileFilter());
		}else{
			jFileChooserSaveMpg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveMpg.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveMpg.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 810, "mpg");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}

	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveGml(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveGml==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveGml = new JFileChooser();
			// Folder 840 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveGml, 840);
		}
		jFileChooserSaveGml.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveGml.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveGml.setFileFilter(new GMLFileFilter());
		}else{
			jFileChooserSaveGml.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveGml.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveGml.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 840, "gml");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}

	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSavePng(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSavePng==null){ // 初期化時だけディレクトリセット
			jFileChooserSavePng = new JFileChooser();
			// Folder 1010 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSavePng, 1010);
		}
		jFileChooserSavePng.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSavePng.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSavePng.setFileFilter(new PNGFileFilter());
		}else{
			jFileChooserSavePng.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSavePng.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSavePng.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 1010, "png");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveRnd(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveRnd==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveRnd = new JFileChooser();
			// Folder 2140 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveRnd, 2140);
		}
		jFileChooserSaveRnd.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveRnd.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveRnd.setFileFilter(new RNDFileFilter());
		}else{
			jFileChooserSaveRnd.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveRnd.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveRnd.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 2140, "rnd");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}
	
	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveGif(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveGif==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveGif = new JFileChooser();
			// Folder 1020 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveGif, 1020);
		}
		jFileChooserSaveGif.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveGif.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveGif.setFileFilter(new GIFFileFilter());
		}else{
			jFileChooserSaveGif.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveGif.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveGif.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 1020, "gif");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}

	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveGeojson(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveGeojson==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveGeojson = new JFileChooser();
			// Folder 1050 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveGeojson, 1050);
		}
		jFileChooserSaveGeojson.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveGeojson.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveGeojson.setFileFilter(new GeoJsonFileFilter());
		}else{
			jFileChooserSaveGeojson.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveGeojson.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveGeojson.getSelectedFile();
		if(file == null) return false;

		LastFolder.setFolderName(file, 1050, "gif");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}

	/** File save and selection dialog.
	 * @param fileOnly select file only, no directory
	 * @param textInputFilePath text field that receives the selected path
	 * @param jFrameOwner parent frame
	 * @return true: a path was selected, false: cancelled or nothing selected */
	public static boolean selectSaveEdem(boolean fileOnly, JTextField textInputFilePath, Component jFrameOwner) {
		if(jFileChooserSaveEdem==null){ // 初期化時だけディレクトリセット
			jFileChooserSaveEdem = new JFileChooser();
			// Folder 1080 is read here and written again after approval.
			LastFolder.updateCurrentDirectory(jFileChooserSaveEdem, 1080);
		}
		jFileChooserSaveEdem.resetChoosableFileFilters(); // フィルタクリア
		if(fileOnly){
			jFileChooserSaveEdem.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveEdem.setFileFilter(new EDEMFileFilter());
		}else{
			jFileChooserSaveEdem.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int status = jFileChooserSaveEdem.showSaveDialog(jFrameOwner);
		if(status != JFileChooser.APPROVE_OPTION) return false;

		File file = jFileChooserSaveEdem.getSelectedFile();
		if(file==null) return false;

		LastFolder.setFolderName(file, 1080, "edem");
		textInputFilePath.setText(file.getAbsolutePath());
		return true;
	}

	/** ファイル保存時のフォルダ指定対処。
	 overridePathが存在するフォルダで、inputPathが存在するファイルの場合、
	 inputPathのファイル名から拡張子を除いた名前をフォルダに付加したパスを返す。
	 そうでない場合は一切何もしない。
	 @param inputPath 入力ファイルのパス
	 @param overridePath 保存先として指定されたパス
	 @return 上記の条件を満たす場合は新しいパス、そうでない場合はoverridePath */
	public static String processSaveIsFolder(String inputPath, String overridePath) {
		// new File throws NullPointerException on a null overridePath, so callers must always pass
		// one. A target that is missing, or is not a directory, falls through to the final return
		// unchanged.
		File folderfile = new File(overridePath);
		// Only a folder that already exists triggers the rewrite. A path to a file that does not
		// exist yet is taken as the file to write and returned as given.
		if(folderfile.exists()==true && folderfile.isDirectory()==true){
			File inputfile = new File(inputPath);
			// inputPath is read only when overridePath is a folder, and it must name an existing
			// regular file. A directory or a missing input leaves overridePath as it was.
			if(inputfile.isFile()==true){
				// Example: inputPath /data/site01.csv and overridePath /out, an existing folder,
				// give the body site01 and return /out/site01. The returned path carries no
				// extension.
				String body = StringUtil.getBodyName(inputfile.getName());
				// The result is absolute even when overridePath was relative, since File resolves
				// it against the working directory.
				String newPath = new File(folderfile, body).getAbsolutePath();
				Chk.wrt("DialogSave::processSaveIsFolder return "+newPath);
				return newPath;
			}
		}
		return overridePath;
	}
}
