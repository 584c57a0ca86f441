package ixdefen.file.mem;

public class MEMData {
}
