package ixdefen.file.tif;

// SKELETON
public class GeoTiffIIOMetadataAdapter  {
}
