package ixdefen.route;

public class RouteTo3DDialog {
}
