package ixdefen.check;

public class CheckSegmentTileUtil {
}
