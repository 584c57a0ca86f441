package ixdefen.j3d.loader;

public class LF2Scene extends org.jogamp.java3d.loaders.SceneBase {
}
