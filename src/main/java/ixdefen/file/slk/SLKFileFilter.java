package ixdefen.file.slk;

public class SLKFileFilter {
}
