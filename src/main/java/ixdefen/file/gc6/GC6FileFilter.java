package ixdefen.file.gc6;

public class GC6FileFilter {
}
