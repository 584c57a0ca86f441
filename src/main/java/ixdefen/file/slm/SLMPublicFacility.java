package ixdefen.file.slm;

public class SLMPublicFacility {
}
