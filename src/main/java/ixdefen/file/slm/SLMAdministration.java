package ixdefen.file.slm;

public class SLMAdministration {
}
