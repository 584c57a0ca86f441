package ixdefen.route;

public class RoutePairPointDialog {
}
