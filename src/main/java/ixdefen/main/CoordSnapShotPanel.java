package ixdefen.main;

public class CoordSnapShotPanel extends javax.swing.JPanel {
	public CoordSnapShotPanel(AppMediator a) {}
}
