package ixdefen.file.nif;

public class NIFElem {
}
