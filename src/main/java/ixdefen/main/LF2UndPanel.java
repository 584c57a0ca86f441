package ixdefen.main;

public class LF2UndPanel extends javax.swing.JPanel {

}
