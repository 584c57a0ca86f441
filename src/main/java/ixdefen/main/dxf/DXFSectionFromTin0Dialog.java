package ixdefen.main.dxf;

class DXFSectionFromTin0Dialog extends javax.swing.JDialog {
	DXFSectionFromTin0Dialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
