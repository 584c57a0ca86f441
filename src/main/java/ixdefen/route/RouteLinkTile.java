package ixdefen.route;

public class RouteLinkTile {
}
