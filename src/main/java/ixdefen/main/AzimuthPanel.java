package ixdefen.main;

public class AzimuthPanel extends javax.swing.JPanel {

}
