package ixdefen.file.s57;

// SKELETON
public class S57Info extends ixdefen.util.PickInfo {
}
