package ixdefen.file.poi;

// SKELETON
public class POIInfo extends ixdefen.util.PickInfo {
}
