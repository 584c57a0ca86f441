package ixdefen.j3d.loader;

public class DXFScene extends org.jogamp.java3d.loaders.SceneBase {
}
