package ixdefen.main.dxf;

class DXFSectionFromLas0Dialog extends javax.swing.JDialog {
	DXFSectionFromLas0Dialog(String menuName, String classNameAction, java.io.File file, ixdefen.main.AppMediator appMediator) {}
}
