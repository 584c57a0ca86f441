package ixdefen.file.slm;

public class SLMFileFilter {
}
