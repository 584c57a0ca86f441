package ixdefen.file.shp;

// SKELETON
public class SHPCreateTinDialog extends javax.swing.JDialog {
}
