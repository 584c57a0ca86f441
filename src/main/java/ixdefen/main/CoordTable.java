package ixdefen.main;

public class CoordTable extends javax.swing.JTable {
	public CoordTable(AppMediator a, SelectManager s) {}
}
