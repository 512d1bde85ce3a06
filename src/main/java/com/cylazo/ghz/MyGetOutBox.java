/*
 * Declares an empty class with no fields or methods.
 */
package com.cylazo.ghz;

public class MyGetOutBox{
}
