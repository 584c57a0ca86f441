package ixdefen.file.dxf;

// SKELETON
public class DXFCircle extends DXFEntity {
}
