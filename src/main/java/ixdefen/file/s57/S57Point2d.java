package ixdefen.file.s57;

// SKELETON
public class S57Point2d  {
}
