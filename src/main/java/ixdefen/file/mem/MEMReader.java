package ixdefen.file.mem;

public class MEMReader {
}
