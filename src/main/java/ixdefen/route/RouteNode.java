package ixdefen.route;

public class RouteNode {
}
