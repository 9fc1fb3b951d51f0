/*
 * Loads articles from one fixed RSS feed with the rssparser Parser and shows them in a
 * RecyclerView through Adapter_news. Each time the activity is created, a parse is started. When
 * it finishes, the adapter's news list is cleared and refilled with NEWS items. Each item has its
 * publish date reformatted as a PersianDate, or keeps the raw feed string if that fails. Only the
 * notifyDataSetChanged call is posted to the UI thread, and only while the fragment is still
 * attached.
 */
package com.cymetra.haj.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prof.rssparser.Article;
import com.prof.rssparser.OnTaskCompleted;
import com.prof.rssparser.Parser;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.adapters.Adapter_news;
import com.cymetra.haj.android.sampleClasses.NEWS;
import com.cymetra.haj.android.util.Convert;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class Fragment_news extends Fragment {

    RecyclerView recyclerView;
    Adapter_news adapter;
    SharedPreferences sp;
    Utils utils;
    /**
     * Handed to the adapter, which the completion callback fills through adapter.news.
     */
    List<NEWS> news = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        utils = new Utils(getActivity());
        sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        recyclerView = getActivity().findViewById(R.id.recyclerViewNews);
        adapter = new Adapter_news(getActivity(), news);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A new Parser and a new request are created on every onActivityCreated; the callbacks are
        // registered before execute is called.
        Parser parser = new Parser();
        parser.onFinish(new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(List<Article> list) {
                // Each completed parse replaces the whole list instead of appending to it.
                adapter.news.clear();
                for (Article a : list) {
                    NEWS news = new NEWS();
                    news.setDescription(a.getDescription());
                    // The photo is set only when the article has an image, so items without one
                    // keep the NEWS default.
                    if (a.getImage() != null) {
                        news.setPhoto(a.getImage());
                    }
                    news.setTitle(a.getTitle());
                    news.setLink(a.getLink());

                    try {
                        // If feedDateToDate throws ParseException, date stays null and
                        // date.getTime throws. The outer catch then stores the raw pubDate string,
                        // which is also used when any other step of the conversion fails.
                        Date date = null;
                        try {
                            date = Convert.feedDateToDate(a.getPubDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        PersianDate pdate = new PersianDate(date.getTime());
                        PersianDateFormat pdformater2 = new PersianDateFormat("l j F Y");

                        String date_persian = pdformater2.format(pdate);

                        news.setDate(date_persian);
                    } catch (Exception e) {
                        news.setDate(a.getPubDate());
                    }


                    adapter.news.add(news);
                }
                // Skipped once the fragment is detached; the list has already been filled, but the
                // adapter is not notified.
                if (isAdded()) requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // Errors are only logged, so the previous list stays on screen.
                Log.e("ttt", e.toString());
            }
        });

        // The request starts here against the feed's fixed address, with results handled by the
        // callback above.
        parser.execute("http://www.hajnews.ir/DesktopModules/DnnForge%20-%20NewsArticles/RSS.aspx?TabID=89&ModuleID=421&CategoryID=36");
    }
}
