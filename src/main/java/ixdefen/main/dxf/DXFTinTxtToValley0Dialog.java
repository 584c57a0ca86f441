package ixdefen.main.dxf;

class DXFTinTxtToValley0Dialog extends javax.swing.JDialog {
	DXFTinTxtToValley0Dialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
