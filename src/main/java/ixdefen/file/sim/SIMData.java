package ixdefen.file.sim;

public class SIMData {
}
