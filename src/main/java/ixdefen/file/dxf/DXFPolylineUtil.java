package ixdefen.file.dxf;

// SKELETON
public class DXFPolylineUtil  {
}
