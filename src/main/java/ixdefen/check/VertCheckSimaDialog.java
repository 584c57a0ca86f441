package ixdefen.check;

public class VertCheckSimaDialog {
}
