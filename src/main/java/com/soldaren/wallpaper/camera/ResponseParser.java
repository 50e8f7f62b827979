/*
 * Converts a raw response body string into a typed result.
 */
package com.soldaren.wallpaper.camera;

public interface ResponseParser<E> {

    public E parse(String body);

}
