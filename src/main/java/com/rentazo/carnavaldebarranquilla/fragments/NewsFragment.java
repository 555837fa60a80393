/*
 * Pages through news from ApiInterface into a NewsAdapter over mNews. onCreateView builds the
 * Retrofit client and requests page 1 the first time. After that, the scroll listener asks for the
 * page after mPage whenever the last row is visible. loadPage uses mLoading so that only one
 * request is in flight at a time, and each result is appended to the list.
 */
package com.rentazo.carnavaldebarranquilla.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.rentazo.carnavaldebarranquilla.R;
import com.rentazo.carnavaldebarranquilla.adapters.NewsAdapter;
import com.rentazo.carnavaldebarranquilla.models.News;
import com.rentazo.carnavaldebarranquilla.requestsImpl.ApiInterface;
import com.rentazo.carnavaldebarranquilla.requestsImpl.Config;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The news tab: the site's posts, one page at a time; reaching the end of the list loads the next.
 */
public class NewsFragment extends Fragment {

    private final ArrayList<News> mNews = new ArrayList<>();
    private NewsAdapter mAdapter;
    private ApiInterface mApi;
    /**
     * This is the last page that loaded successfully, and it is 0 until the first page arrives. It
     * lives with the fragment instance, so it survives a rebuilt view.
     */
    private int mPage;
    /**
     * This is true while a request is in flight. Both callbacks clear it, so a failed page can be
     * requested again on the next scroll.
     */
    private boolean mLoading;

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        mAdapter = new NewsAdapter(getActivity(), mNews, new HashMap<>());
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With 10 rows and rows 6 to 9 visible, 6 + 4 reaches 10 and the next page is
                // requested. onScroll fires many times, and mLoading drops the repeats. An empty
                // list never triggers here, which leaves the first load to onCreateView.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage(mPage + 1);
                }
            }
        });
        // The callback executor is the main thread, so onResponse and onFailure can touch the
        // adapter and these fields directly.
        mApi = new Retrofit.Builder()
                .baseUrl(Config.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(requireContext()))
                .build()
                .create(ApiInterface.class);
        // When the view is rebuilt after pages have loaded, page 1 is not fetched again.
        if (mPage == 0) {
            loadPage(1);
        }
        return listView;
    }

    private void loadPage(final int page) {
        if (mLoading) {
            return;
        }
        mLoading = true;
        mApi.getNews(page).enqueue(new Callback<ArrayList<News>>() {
            @Override
            public void onResponse(Call<ArrayList<News>> call, Response<ArrayList<News>> response) {
                mLoading = false;
                if (response.isSuccessful() && response.body() != null) {
                    // mPage moves forward only on a usable body, so after an HTTP error the next
                    // scroll asks for the same page again.
                    mPage = page;
                    mAdapter.addAll(response.body());
                } else {
                    Log.e("NewsFragment", "Page " + page + ": HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ArrayList<News>> call, Throwable t) {
                mLoading = false;
                Log.e("NewsFragment", "Page " + page + " failed", t);
            }
        });
    }
}
