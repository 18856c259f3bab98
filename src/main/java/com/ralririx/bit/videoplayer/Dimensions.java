/*
 * Mutable holder for a width and height pair.
 */
package com.ralririx.bit.videoplayer;

public class Dimensions {
    public int height;
    public int width;
    
    public Dimensions(){
        //Default constructor 
    }
}
