package ixdefen.file.lod;

public class LODFileFilter {
}
