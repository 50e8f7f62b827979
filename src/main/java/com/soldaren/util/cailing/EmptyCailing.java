/*
 * Declares an empty class with no fields or methods.
 */
package com.soldaren.util.cailing;

public class EmptyCailing {
}
