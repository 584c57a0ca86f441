package ixdefen.net;

public class NetLinkTile {
}
