package ixdefen.file.png;

// SKELETON
public class PNGFileFilter extends javax.swing.filechooser.FileFilter {
	public boolean accept(java.io.File f){return false;}
	public String getDescription(){return null;}
}
