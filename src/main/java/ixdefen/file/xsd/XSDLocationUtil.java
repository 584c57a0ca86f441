package ixdefen.file.xsd;

// SKELETON
public class XSDLocationUtil  {
}
