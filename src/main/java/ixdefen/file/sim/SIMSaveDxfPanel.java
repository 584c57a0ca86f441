package ixdefen.file.sim;

public class SIMSaveDxfPanel {
}
