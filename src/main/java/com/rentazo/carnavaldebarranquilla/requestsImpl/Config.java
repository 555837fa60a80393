/*
 * Holds the base address that Retrofit resolves ApiInterface's relative paths against.
 */
package com.rentazo.carnavaldebarranquilla.requestsImpl;

public class Config {
    public static final String BASE_URL = "http://www.news-portal.example/wp-json/wp/v2/";
}
