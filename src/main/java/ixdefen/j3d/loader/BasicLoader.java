package ixdefen.j3d.loader;

public class BasicLoader  {
}
