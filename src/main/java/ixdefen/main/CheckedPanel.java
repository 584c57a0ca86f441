package ixdefen.main;

public class CheckedPanel extends javax.swing.JPanel {
	public CheckedPanel(CheckedList c, AppMediator a) {}
}
