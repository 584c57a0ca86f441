package ixdefen.tin;

public class TINCreateSimaDialog {
}
