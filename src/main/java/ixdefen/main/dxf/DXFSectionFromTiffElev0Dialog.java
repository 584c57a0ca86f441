package ixdefen.main.dxf;

class DXFSectionFromTiffElev0Dialog extends javax.swing.JDialog {
	DXFSectionFromTiffElev0Dialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
