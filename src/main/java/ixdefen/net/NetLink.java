package ixdefen.net;

public class NetLink {
}
