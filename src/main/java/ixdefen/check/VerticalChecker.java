package ixdefen.check;

public class VerticalChecker {
}
