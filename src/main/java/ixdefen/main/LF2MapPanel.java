package ixdefen.main;

public class LF2MapPanel extends javax.swing.JPanel {

}
