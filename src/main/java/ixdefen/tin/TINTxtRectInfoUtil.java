package ixdefen.tin;

public class TINTxtRectInfoUtil {
}
