package ixdefen.main.dxf;

class DXFTransform2DDialog extends javax.swing.JDialog {
	DXFTransform2DDialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
