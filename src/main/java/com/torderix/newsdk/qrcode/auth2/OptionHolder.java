/*
 * Holds four independent optional strings and a boolean flag, with no JSON mapping and no checks
 * on any value.
 */
package com.torderix.newsdk.qrcode.auth2;

public class OptionHolder {
    /**
     * Each string stays null until its own setter is called.
     */
    private String first;
    private String second;
    private String third;
    private String fourth;
    /**
     * Starts false, so isFlag reports false until setFlag(true) is called.
     */
    private boolean flag = false;
    public void setFirst(String first) {
        this.first = first;
    }
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    public String getFirst() {
        return first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getThird() {
        return third;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public String getFourth() {
        return fourth;
    }
}
