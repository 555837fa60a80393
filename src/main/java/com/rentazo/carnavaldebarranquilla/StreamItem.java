/*
 * Declares an empty class with no fields or methods.
 */
package com.rentazo.carnavaldebarranquilla;

public class StreamItem{

}
