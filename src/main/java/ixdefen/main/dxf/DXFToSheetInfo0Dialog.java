package ixdefen.main.dxf;

class DXFToSheetInfo0Dialog extends javax.swing.JDialog {
	DXFToSheetInfo0Dialog(String menuName, String classNameAction, java.io.File file, ixdefen.main.AppMediator appMediator) {}
}
