package ixdefen.main.dxf;
class DXFReadPanel extends javax.swing.JPanel {
	DXFReadPanel(String menuName, String className, java.io.File file, javax.swing.JFileChooser ch, ixdefen.main.AppMediator a) {}
}
