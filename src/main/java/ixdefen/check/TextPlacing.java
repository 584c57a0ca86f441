package ixdefen.check;

public class TextPlacing {
}
