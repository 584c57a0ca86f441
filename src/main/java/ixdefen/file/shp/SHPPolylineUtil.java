package ixdefen.file.shp;

// SKELETON
public class SHPPolylineUtil  {
}
