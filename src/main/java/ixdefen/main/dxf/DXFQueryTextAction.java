package ixdefen.main.dxf;
public class DXFQueryTextAction extends ixdefen.main.WelraTroAction {
	public DXFQueryTextAction(String m, ixdefen.main.AppMediator a) { super(m, a); }
}
