/*
 * Retrofit endpoint listing news posts thirty at a time, with page choosing which batch.
 */
package com.rentazo.carnavaldebarranquilla.requestsImpl;

import com.rentazo.carnavaldebarranquilla.models.News;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {
    @GET("posts?per_page=30")
    Call<ArrayList<News>> getNews(@Query("page") int page);
}
