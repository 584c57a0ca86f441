package ixdefen.main.dxf;

class DXFTinCreate2Dialog extends javax.swing.JDialog {
	DXFTinCreate2Dialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
