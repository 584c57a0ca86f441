package ixdefen.file.obj;

// SKELETON
public class OBJGroup  {
}
