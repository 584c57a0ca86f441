package ixdefen.main.dxf;

class DXFReadRectDialog extends javax.swing.JDialog {
	DXFReadRectDialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
