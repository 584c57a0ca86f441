package ixdefen.file.lem;

public class LEMColorUtil {
}
