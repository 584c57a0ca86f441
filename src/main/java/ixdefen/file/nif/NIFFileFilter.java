package ixdefen.file.nif;

public class NIFFileFilter {
}
