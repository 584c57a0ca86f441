package ixdefen.main.dxf;

class DXFSectionToCsvSilting0Dialog extends javax.swing.JDialog {
	DXFSectionToCsvSilting0Dialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
