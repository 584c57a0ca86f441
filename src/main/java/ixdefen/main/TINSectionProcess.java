package ixdefen.main;

class TINSectionProcess {

}
