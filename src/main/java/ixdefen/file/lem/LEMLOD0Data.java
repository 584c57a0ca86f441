package ixdefen.file.lem;

public class LEMLOD0Data {
}
