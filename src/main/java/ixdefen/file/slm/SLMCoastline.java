package ixdefen.file.slm;

public class SLMCoastline {
}
