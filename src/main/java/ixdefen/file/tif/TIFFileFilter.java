package ixdefen.file.tif;

// SKELETON
public class TIFFileFilter extends javax.swing.filechooser.FileFilter {
	public boolean accept(java.io.File f){return false;}
	public String getDescription(){return null;}
}
