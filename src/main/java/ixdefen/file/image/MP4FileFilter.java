package ixdefen.file.image;

// SKELETON
public class MP4FileFilter extends javax.swing.filechooser.FileFilter {
	public boolean accept(java.io.File f){return false;}
	public String getDescription(){return null;}
}
