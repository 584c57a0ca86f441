package ixdefen.main.dxf;

class DXFRecoverEntityDialog extends javax.swing.JDialog {
	DXFRecoverEntityDialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
