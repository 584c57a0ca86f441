package ixdefen.j3d.loader;

public class DEMScene extends org.jogamp.java3d.loaders.SceneBase {
}
