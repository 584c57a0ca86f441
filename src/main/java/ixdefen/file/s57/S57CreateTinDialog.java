package ixdefen.file.s57;

// SKELETON
public class S57CreateTinDialog extends javax.swing.JDialog {
}
