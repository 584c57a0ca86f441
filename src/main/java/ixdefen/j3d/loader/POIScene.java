package ixdefen.j3d.loader;

public class POIScene extends org.jogamp.java3d.loaders.SceneBase {
}
