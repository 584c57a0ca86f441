package ixdefen.file.gsi;

// SKELETON
public class AtrReader  {
}
