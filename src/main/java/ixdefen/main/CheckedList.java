package ixdefen.main;

public class CheckedList extends javax.swing.JTable {
	public CheckedList(AppMediator a) {}
}
