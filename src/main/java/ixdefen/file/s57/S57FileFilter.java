package ixdefen.file.s57;

// SKELETON
public class S57FileFilter extends javax.swing.filechooser.FileFilter {
	public boolean accept(java.io.File f){return false;}
	public String getDescription(){return null;}
}
