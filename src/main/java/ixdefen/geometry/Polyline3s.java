package ixdefen.geometry;

public class Polyline3s extends Polyline3d {
}
