package ixdefen.file.dxf;

// SKELETON
public class DXFInfo extends ixdefen.util.PickInfo {
}
