package ixdefen.laser;

public class LaserPoint {
}
