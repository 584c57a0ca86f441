package ixdefen.tin;

public class TriPointTile {
}
