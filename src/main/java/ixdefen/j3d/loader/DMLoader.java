package ixdefen.j3d.loader;

public class DMLoader  {
}
