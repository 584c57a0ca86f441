package ixdefen.main.dxf;

class DXFSectionToXz0Dialog extends javax.swing.JDialog {
	DXFSectionToXz0Dialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
