package ixdefen.file.nif;

public class NIFDataUtil {
}
