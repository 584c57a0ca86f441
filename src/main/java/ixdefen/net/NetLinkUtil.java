package ixdefen.net;

public class NetLinkUtil {
}
