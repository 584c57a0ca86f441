package ixdefen.check;

public class TextPlaceDialog {
}
