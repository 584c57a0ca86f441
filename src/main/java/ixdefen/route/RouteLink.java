package ixdefen.route;

public class RouteLink {
}
