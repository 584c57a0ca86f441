package ixdefen.main.dxf;

class DXFRegion2RectTextDialog extends javax.swing.JDialog {
	DXFRegion2RectTextDialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
