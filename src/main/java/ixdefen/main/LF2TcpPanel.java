package ixdefen.main;

public class LF2TcpPanel extends javax.swing.JPanel {

}
