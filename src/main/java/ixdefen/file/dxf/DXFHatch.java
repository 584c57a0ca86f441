package ixdefen.file.dxf;

// SKELETON
public class DXFHatch extends DXFEntity {
}
