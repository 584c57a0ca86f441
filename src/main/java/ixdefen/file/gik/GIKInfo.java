package ixdefen.file.gik;

public class GIKInfo {
}
