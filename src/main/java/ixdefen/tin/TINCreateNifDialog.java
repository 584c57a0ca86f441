package ixdefen.tin;

public class TINCreateNifDialog {
}
