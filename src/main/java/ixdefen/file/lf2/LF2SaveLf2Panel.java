package ixdefen.file.lf2;

public class LF2SaveLf2Panel {
}
