package ixdefen.file.wrl;

// SKELETON
public class WRLFace  {
}
