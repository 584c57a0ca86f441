package ixdefen.file.mem;

public class MEMFileFilter {
}
