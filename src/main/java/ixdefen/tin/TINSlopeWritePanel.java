package ixdefen.tin;

public class TINSlopeWritePanel {
}
