package ixdefen.file.wrl;

// SKELETON
public class WRLWritePanel extends javax.swing.JPanel {
}
