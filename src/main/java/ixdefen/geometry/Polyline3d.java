package ixdefen.geometry;

public class Polyline3d {
}
