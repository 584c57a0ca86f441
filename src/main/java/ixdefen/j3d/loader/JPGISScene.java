package ixdefen.j3d.loader;

public class JPGISScene extends org.jogamp.java3d.loaders.SceneBase {
}
