package ixdefen.main.dxf;

class DXFTransformElevDialog extends javax.swing.JDialog {
	DXFTransformElevDialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
