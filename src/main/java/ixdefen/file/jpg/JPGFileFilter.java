package ixdefen.file.jpg;

// SKELETON
public class JPGFileFilter extends javax.swing.filechooser.FileFilter {
	public boolean accept(java.io.File f){return false;}
	public String getDescription(){return null;}
}
