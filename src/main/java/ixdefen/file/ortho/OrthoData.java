package ixdefen.file.ortho;

// SKELETON
public class OrthoData  {
}
