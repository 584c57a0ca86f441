package ixdefen.file.nif;

public class NIFData {
}
