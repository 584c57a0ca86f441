package ixdefen.file.dxf;

// SKELETON
public class DXFDrawInfo1  {
}
