package ixdefen.main.dxf;

class DXFToSiltingVolumeDialog extends javax.swing.JDialog {
	DXFToSiltingVolumeDialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
