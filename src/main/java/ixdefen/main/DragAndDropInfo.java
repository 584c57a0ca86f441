/*
 * Keeps the files from a drop and turns their extensions into a JFileChooser file filter. The
 * constructor stores the array reference as given, and getSelectedFile hands back that same
 * reference. getSelectedFileFirst returns its first element, or null when the array is null or
 * empty. resetExtension scans the files in order, sets the filter for the first file with a
 * recognised extension and stops. If none is recognised, it leaves the chooser's filter unchanged
 * and logs the name of the first file.
 */
package ixdefen.main;

import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.dat.DATFileFilter;
import ixdefen.file.dem.DEMFileFilter;
import ixdefen.file.dm.DMFileFilter;
import ixdefen.file.dm.KIHFileFilter;
import ixdefen.file.jpg.JPGFileFilter;
import ixdefen.file.png.PNGFileFilter;
import ixdefen.file.rnd.RNDFileFilter;
import ixdefen.file.tif.TIFFileFilter;
import ixdefen.file.txt.TXTFileFilter;
import ixdefen.file.xyz.XYZFileFilter;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * ドラッグ・アンド・ドロップされたファイル情報。
 * 
 */
public class DragAndDropInfo {
//--------------------------------------------------------------

	private File[] file;
	//================================================================
	/**
	 * Dropped files.
	 * 
	 */
	DragAndDropInfo(File[] file) {
	//----------------------------------------------------------------

		this.file = file;
	}
	//================================================================
	public File[] getSelectedFile() {
	//----------------------------------------------------------------

		return this.file;
	}
	//================================================================
	File getSelectedFileFirst() {
	//----------------------------------------------------------------

		if ( file == null || file.length == 0 ) return null;
		else								return file[0];
	}
	//================================================================
	/**
	 * Sets the chooser's file filter from the first dropped file with a known extension.
	 * 
	 * @param jFileChooser
	 */
	public void resetExtension(JFileChooser jFileChooser) {
	//----------------------------------------------------------------
		
		if ( file == null || file.length == 0 ) return;

		// Files are examined in drop order and the first recognised one decides: for notes,
		// photo.JPEG, data.csv, notes is skipped if its extension comes back null or empty,
		// photo.JPEG matches the jpeg test and sets JPGFileFilter, and data.csv is never examined.
		for(int ii=0; ii<file.length; ii++) {
			String extension = StringUtil.getExtension(file[ii].getName());
			// Extensionless files are passed over, so they cannot end the search or pick a filter.
			if ( extension == null || extension.length() == 0 ) continue;
			
			//***************************************
			//* .csv
			//***************************************
			if(extension.compareToIgnoreCase("csv") == 0){
				// compareToIgnoreCase returns 0 only for strings equal apart from case, so csv,
				// CSV and Csv all select this filter.
				jFileChooser.setFileFilter( new CSVFileFilter() );
				// Returning here ends the whole method, so later files are ignored and the error
				// log at the end is not reached.
				return;
			}
			
			//***************************************
			//* .dat
			//***************************************
			if(extension.compareToIgnoreCase("dat") == 0){
				// Every test compares the whole extension for equality, so at most one test can
				// match a given file and the order of the tests does not affect the result.
				jFileChooser.setFileFilter( new DATFileFilter() );
				return;
			}
			
			//***************************************
			//* .dem
			//***************************************
			if(extension.compareToIgnoreCase("dem") == 0){
				jFileChooser.setFileFilter( new DEMFileFilter() );
				return;
			}
			
			//***************************************
			//* .dm
			//***************************************
			if(extension.compareToIgnoreCase("dm") == 0){
				jFileChooser.setFileFilter( new DMFileFilter() );
				return;
			}
			
			//***************************************
			//* .jpg
			//***************************************
			if(extension.compareToIgnoreCase("jpg") == 0){
				jFileChooser.setFileFilter( new JPGFileFilter() );
				return;
			}

			// jpg and jpeg both map to the same JPGFileFilter.
			if(extension.compareToIgnoreCase("jpeg") == 0){
				jFileChooser.setFileFilter( new JPGFileFilter() );
				return;
			}
			
			//***************************************
			//* .kih
			//***************************************
			if(extension.compareToIgnoreCase("kih") == 0){
				jFileChooser.setFileFilter( new KIHFileFilter() );
				return;
			}
			
			//***************************************
			//* .png
			//***************************************
			if(extension.compareToIgnoreCase("png") == 0){
				jFileChooser.setFileFilter( new PNGFileFilter() );
				return;
			}			
			
			//***************************************
			//* .rnd
			//***************************************
			if(extension.compareToIgnoreCase("rnd") == 0){
				jFileChooser.setFileFilter( new RNDFileFilter() );
				return;
			}
			
			//***************************************
			//* .tif
			//***************************************
			if(extension.compareToIgnoreCase("tif") == 0){
				jFileChooser.setFileFilter( new TIFFileFilter() );
				return;
			}
			
			// tif and tiff likewise share TIFFileFilter.
			if(extension.compareToIgnoreCase("tiff") == 0){
				jFileChooser.setFileFilter( new TIFFileFilter() );
				return;
			}
			
			//***************************************
			//* .txt
			//***************************************
			if(extension.compareToIgnoreCase("txt") == 0){
				jFileChooser.setFileFilter( new TXTFileFilter() );
				return;
			}
			
			//***************************************
			//* .xyz
			//***************************************
			if(extension.compareToIgnoreCase("xyz") == 0){
				// Last recognised extension; any other extension makes the loop move on to the
				// next file in the array.
				jFileChooser.setFileFilter( new XYZFileFilter() );
				return;
			}
		}
		
		//********************************
		//* No known extension
		//********************************
		ErrorLog.println("DragAndDropInfo::resetExtension extension for " + file[0].getName() );
	}
			
}
