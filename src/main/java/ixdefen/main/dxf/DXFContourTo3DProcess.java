package ixdefen.main.dxf;
public class DXFContourTo3DProcess {
}
