package ixdefen.laser;

public class LaserData {
}
