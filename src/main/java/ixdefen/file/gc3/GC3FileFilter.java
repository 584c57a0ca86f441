package ixdefen.file.gc3;

public class GC3FileFilter {
}
