package ixdefen.main.helmert;

class HelmertRecoverDialog extends javax.swing.JDialog {
	HelmertRecoverDialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
