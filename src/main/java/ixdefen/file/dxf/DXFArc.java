package ixdefen.file.dxf;

// SKELETON
public class DXFArc extends DXFEntity {
}
