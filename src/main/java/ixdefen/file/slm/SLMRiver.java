package ixdefen.file.slm;

public class SLMRiver {
}
