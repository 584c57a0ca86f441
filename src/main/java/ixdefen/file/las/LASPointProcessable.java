package ixdefen.file.las;

public interface LASPointProcessable {
}
