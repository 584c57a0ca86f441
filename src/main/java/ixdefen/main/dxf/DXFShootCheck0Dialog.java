package ixdefen.main.dxf;

class DXFShootCheck0Dialog extends javax.swing.JDialog {
	DXFShootCheck0Dialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
