package ixdefen.file.kml;

// SKELETON
public class KMLPlacemarkUtil  {
}
