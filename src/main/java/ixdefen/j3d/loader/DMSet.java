package ixdefen.j3d.loader;

public class DMSet extends NodeSet {
}
