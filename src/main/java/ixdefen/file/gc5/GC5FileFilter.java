package ixdefen.file.gc5;

public class GC5FileFilter {
}
