package ixdefen.file.jpgis;

// SKELETON
public class JPGISCodeValue  {
}
