package ixdefen.j3d.loader;

public class S57Loader  {
}
