package ixdefen.route;

public class RouteNodeTile {
}
