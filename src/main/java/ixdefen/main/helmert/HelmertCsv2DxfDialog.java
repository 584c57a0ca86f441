package ixdefen.main.helmert;

class HelmertCsv2DxfDialog extends javax.swing.JDialog {
	HelmertCsv2DxfDialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
