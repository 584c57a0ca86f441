package ixdefen.file.tif;

// SKELETON
public class TIFElevReadUtil  {
}
