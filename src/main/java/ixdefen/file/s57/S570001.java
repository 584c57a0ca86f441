package ixdefen.file.s57;

// SKELETON
public class S570001 extends S57Object {
}
