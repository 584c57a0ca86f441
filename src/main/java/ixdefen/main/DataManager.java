package ixdefen.main;

public class DataManager {
	public DataManager(boolean c, AppMediator a) {}
}
