package ixdefen.main.dxf;

class DXFSectionProfileTo3D0Dialog extends javax.swing.JDialog {
	DXFSectionProfileTo3D0Dialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
