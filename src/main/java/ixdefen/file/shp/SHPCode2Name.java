package ixdefen.file.shp;

// SKELETON
public interface SHPCode2Name {
}
