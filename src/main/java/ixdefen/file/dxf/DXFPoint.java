package ixdefen.file.dxf;

// SKELETON
public class DXFPoint extends DXFEntity {
}
