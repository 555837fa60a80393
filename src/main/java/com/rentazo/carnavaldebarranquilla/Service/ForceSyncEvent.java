/*
 * Declares an empty class whose only information is its type.
 */
package com.rentazo.carnavaldebarranquilla.Service;

public class ForceSyncEvent {

}
