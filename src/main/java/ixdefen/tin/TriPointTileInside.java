package ixdefen.tin;

public class TriPointTileInside {
}
