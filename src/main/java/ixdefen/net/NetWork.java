package ixdefen.net;

public class NetWork {
}
