package ixdefen.main.dxf;

class DXFTinCreateDialog extends javax.swing.JDialog {
	DXFTinCreateDialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
