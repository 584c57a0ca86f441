package ixdefen.file.lem;

public class LEMParseData {
}
