package ixdefen.file.slm;

public class SLMData {
}
