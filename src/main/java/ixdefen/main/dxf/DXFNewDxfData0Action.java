package ixdefen.main.dxf;
public class DXFNewDxfData0Action extends ixdefen.main.WelraTroAction {
	public DXFNewDxfData0Action(ixdefen.main.AppMediator a) { super("x", a); }
}
