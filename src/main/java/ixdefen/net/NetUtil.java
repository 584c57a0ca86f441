package ixdefen.net;

public class NetUtil {
}
