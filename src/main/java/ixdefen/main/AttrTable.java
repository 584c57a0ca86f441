package ixdefen.main;

public class AttrTable extends javax.swing.JTable {
	public AttrTable(AppMediator a, SelectManager s, boolean b) {}
}
