package ixdefen.j3d.loader;

public class S57Scene extends org.jogamp.java3d.loaders.SceneBase {
}
