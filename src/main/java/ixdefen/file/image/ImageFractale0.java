package ixdefen.file.image;

// SKELETON
public class ImageFractale0  {
}
