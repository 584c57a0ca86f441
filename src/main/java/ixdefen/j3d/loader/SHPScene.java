package ixdefen.j3d.loader;

public class SHPScene extends org.jogamp.java3d.loaders.SceneBase {
}
