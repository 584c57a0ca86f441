package ixdefen.main;

public class AutoMovePanel extends javax.swing.JPanel {
	public AutoMovePanel(AppMediator a) {}
}
