package ixdefen.file.sim;

public class SIMFileFilter {
}
