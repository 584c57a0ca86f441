package ixdefen.main;

public class LF2SegmentKindPanel extends javax.swing.JPanel {

}
