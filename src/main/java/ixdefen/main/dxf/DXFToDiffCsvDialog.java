package ixdefen.main.dxf;

class DXFToDiffCsvDialog extends javax.swing.JDialog {
	DXFToDiffCsvDialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
