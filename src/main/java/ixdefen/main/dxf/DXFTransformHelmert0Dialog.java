package ixdefen.main.dxf;

class DXFTransformHelmert0Dialog extends javax.swing.JDialog {
	DXFTransformHelmert0Dialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
