package ixdefen.file.lem;

public class LEMLOD0Texture {
}
