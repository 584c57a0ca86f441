package ixdefen.file.dxf;
public class DXFOudanUtilXz {
}
