package ixdefen.check;

public class VertChecker {
}
