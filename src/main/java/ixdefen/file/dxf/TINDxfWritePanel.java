package ixdefen.file.dxf;

// SKELETON
public class TINDxfWritePanel extends javax.swing.JPanel {
}
