package com.rentazo.carnavaldebarranquilla;

/**
 * Colour entry of the adapters' colour maps, keyed by item. Nothing fills the maps yet.
 */
public class ColoredCard {
}
