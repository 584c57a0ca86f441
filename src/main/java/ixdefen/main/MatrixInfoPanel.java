package ixdefen.main;

public class MatrixInfoPanel extends javax.swing.JPanel {

}
