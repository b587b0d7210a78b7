/*
 * Defines one field-less class whose type alone tells the reader to act; its constructor does
 * nothing.
 */
package com.solvelix.bizzypulse.PTevents;

public class CartEvents {

    public static class ShowCartFragment{

        public ShowCartFragment(){

        }
    }
}
