package ixdefen.tin;

public class TINTxtRectInfo {
}
