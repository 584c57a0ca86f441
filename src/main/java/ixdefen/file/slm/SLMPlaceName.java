package ixdefen.file.slm;

public class SLMPlaceName {
}
