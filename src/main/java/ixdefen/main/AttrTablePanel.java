package ixdefen.main;

public class AttrTablePanel extends javax.swing.JPanel {
	public AttrTablePanel(AttrTable a) {}
}
