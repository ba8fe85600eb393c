package com.telvivo.jdzs.modle;

/** Expanded/collapsed flag of a contact group. */
public class SelectTypeVO {
    private boolean show;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
