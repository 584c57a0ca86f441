package ixdefen.main;

public class CoordSnapShotPoint {

}
