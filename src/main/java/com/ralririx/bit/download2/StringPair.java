/*
 * Mutable pair of two strings, each starting null, with package-visible fields and public
 * accessors.
 */
package com.ralririx.bit.download2;

public class StringPair {
    String first;
    String second;


    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

}
