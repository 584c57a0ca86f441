package ixdefen.main.dxf;

class DXFToSheetDxf1Dialog extends javax.swing.JDialog {
	DXFToSheetDxf1Dialog(String menuName, String classNameAction, java.io.File file, ixdefen.main.AppMediator appMediator) {}
}
