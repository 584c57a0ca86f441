package ixdefen.file.dxf;

// SKELETON
public class DXFFileFilter extends javax.swing.filechooser.FileFilter {
	public boolean accept(java.io.File f){return false;}
	public String getDescription(){return null;}
}
