package ixdefen.main;

public class LF2AtrPanel extends javax.swing.JPanel {

}
