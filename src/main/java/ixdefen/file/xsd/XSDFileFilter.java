package ixdefen.file.xsd;

// SKELETON
public class XSDFileFilter extends javax.swing.filechooser.FileFilter {
	public boolean accept(java.io.File f){return false;}
	public String getDescription(){return null;}
}
