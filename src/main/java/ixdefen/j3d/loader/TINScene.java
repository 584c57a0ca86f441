package ixdefen.j3d.loader;

public class TINScene extends org.jogamp.java3d.loaders.SceneBase {
}
