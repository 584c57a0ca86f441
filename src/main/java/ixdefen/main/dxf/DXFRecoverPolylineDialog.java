package ixdefen.main.dxf;

class DXFRecoverPolylineDialog extends javax.swing.JDialog {
	DXFRecoverPolylineDialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
