package ixdefen.check;

public class LineSubtractUtil {
}
