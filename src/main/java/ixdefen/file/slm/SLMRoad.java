package ixdefen.file.slm;

public class SLMRoad {
}
