package ixdefen.check;

public class VertCheckDialog {
}
