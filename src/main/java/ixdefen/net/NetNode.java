package ixdefen.net;

public class NetNode {
}
