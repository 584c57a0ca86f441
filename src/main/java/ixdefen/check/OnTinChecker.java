package ixdefen.check;

public class OnTinChecker {
}
