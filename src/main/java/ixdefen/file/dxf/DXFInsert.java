package ixdefen.file.dxf;

// SKELETON
public class DXFInsert extends DXFEntity {
}
