/*
 * Pairs a text label with an integer code, both public and mutable.
 */
package com.ralririx.bit.download2;

public class CodedLabel
    {
        public String label;
        public int code;

        public CodedLabel(String label, int code)
        {
            this.code = code;
            this.label = label;
        }
    }
