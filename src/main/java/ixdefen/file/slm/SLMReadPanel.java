package ixdefen.file.slm;

public class SLMReadPanel {
}
