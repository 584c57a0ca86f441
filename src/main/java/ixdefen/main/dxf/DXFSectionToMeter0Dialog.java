package ixdefen.main.dxf;

class DXFSectionToMeter0Dialog extends javax.swing.JDialog {
	DXFSectionToMeter0Dialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
