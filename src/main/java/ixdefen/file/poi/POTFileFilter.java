package ixdefen.file.poi;

// SKELETON
public class POTFileFilter extends javax.swing.filechooser.FileFilter {
	public boolean accept(java.io.File f){return false;}
	public String getDescription(){return null;}
}
