package ixdefen.file.lem;

public class LEMFileFilter {
}
