package ixdefen.file.wrl;

// SKELETON
public class WRLFileFilter extends javax.swing.filechooser.FileFilter {
	public boolean accept(java.io.File f){return false;}
	public String getDescription(){return null;}
}
