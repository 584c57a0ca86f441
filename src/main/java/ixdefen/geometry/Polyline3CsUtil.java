package ixdefen.geometry;

public class Polyline3CsUtil {
}
