package ixdefen.file.las;

public class LASData {
}
