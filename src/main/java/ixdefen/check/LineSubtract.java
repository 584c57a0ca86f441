package ixdefen.check;

public class LineSubtract {
}
