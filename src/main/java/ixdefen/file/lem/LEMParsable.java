package ixdefen.file.lem;

public interface LEMParsable {
}
