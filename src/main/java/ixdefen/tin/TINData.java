package ixdefen.tin;

public class TINData {
}
