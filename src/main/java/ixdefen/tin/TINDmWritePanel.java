package ixdefen.tin;

public class TINDmWritePanel {
}
