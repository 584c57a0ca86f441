package ixdefen.main.helmert;

class HelmertCheckCsvDialog extends javax.swing.JDialog {
	HelmertCheckCsvDialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
