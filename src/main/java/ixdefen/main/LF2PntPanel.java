package ixdefen.main;

public class LF2PntPanel extends javax.swing.JPanel {

}
