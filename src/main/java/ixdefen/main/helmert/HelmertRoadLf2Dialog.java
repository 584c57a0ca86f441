package ixdefen.main.helmert;

class HelmertRoadLf2Dialog extends javax.swing.JDialog {
	HelmertRoadLf2Dialog(String menuName, ixdefen.main.AppMediator appMediator) {}
}
