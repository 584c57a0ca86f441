package ixdefen.file.nif;

public class NIFLayer {
}
