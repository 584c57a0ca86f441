package ixdefen.main;

public class GeoToolBarEdit extends javax.swing.JToolBar {
	public GeoToolBarEdit(AppMediator a) {}
}
