package ixdefen.j3d.loader;

public class SIMScene extends org.jogamp.java3d.loaders.SceneBase {
}
