package ixdefen.main;

public class ListPanel extends javax.swing.JPanel {
	public ListPanel(CoordList c) {}
}
