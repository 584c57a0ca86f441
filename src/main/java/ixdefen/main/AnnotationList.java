package ixdefen.main;

public class AnnotationList extends javax.swing.JList {
	public AnnotationList(AppMediator a) {}
}
