package ixdefen.file.dxf;

// SKELETON
public class DXF3DFace extends DXFEntity {
}
