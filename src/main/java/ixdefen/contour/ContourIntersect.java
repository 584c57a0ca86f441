package ixdefen.contour;

public class ContourIntersect {
}
