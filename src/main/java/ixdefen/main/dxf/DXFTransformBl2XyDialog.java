package ixdefen.main.dxf;

class DXFTransformBl2XyDialog extends javax.swing.JDialog {
	DXFTransformBl2XyDialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
