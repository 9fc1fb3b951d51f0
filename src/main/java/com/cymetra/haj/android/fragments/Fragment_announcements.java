/*
 * Shows the items of an RSS feed in a list. onActivityCreated binds the adapter and then starts a
 * Parser on the feed URL. The completion callback turns each Article into a NEWS item with a
 * Persian-calendar date and then notifies the adapter on the UI thread. Parse errors are only
 * logged, and the list stays as it was.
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

public class Fragment_announcements extends Fragment {

    RecyclerView recyclerView;
    Adapter_news adapter;
    SharedPreferences sp;
    Utils utils;

    /**
     * Handed to the adapter at creation; the parser callback fills the list through adapter.news.
     */
    List<NEWS> news =new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_announcements,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        utils = new Utils(getActivity());
        sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);

        recyclerView = getActivity().findViewById(R.id.recyclerViewAnnouncements);
        adapter = new Adapter_news(getActivity(),news);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        Parser parser = new Parser();
        parser.onFinish(new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(List<Article> list) {
                //what to do when the parsing is done
                //the Array List contains all article's data

                adapter.news.clear();
                // Each article is copied field by field, and the date is the only field that is
                // converted.
                for (Article a:list){
                    NEWS n = new NEWS();
                    n.setDescription(a.getDescription());
                    n.setPhoto(a.getImage());
                    n.setTitle(a.getTitle());
                    n.setLink(a.getLink());
                    try {
                        // If parsing fails, pubDate stays null and getTime throws, which the outer
                        // catch turns into the feed's raw date text.
                        Date pubDate = null;
                        try { pubDate = Convert.feedDateToDate(a.getPubDate()); }
                        catch (ParseException e) { e.printStackTrace(); }
                        PersianDate persianDate = new PersianDate(pubDate.getTime());
                        // The Persian date is formatted with this fixed pattern, so every parsed
                        // date is shown in one layout.
                        PersianDateFormat pdformater1 = new PersianDateFormat("l j F Y");
                        n.setDate(pdformater1.format(persianDate));
                    }catch (Exception e){
                        // The fallback keeps the feed's own pubDate text, so a date that cannot be
                        // converted is shown as the feed wrote it.
                        n.setDate(a.getPubDate());
                    }
                    adapter.news.add(n);
                }

                // The notify is posted to the UI thread whatever thread delivers this callback, if
                // the fragment is still attached when parsing ends.
                if (isAdded()) requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                //what to do in case of error
                Log.e("ttt",e.toString());
            }
        });
        // Parsing starts only after the callback is registered, so the listener is in place before
        // any result arrives. The feed address is the RSS web URL with 2/ appended.
        parser.execute(com.cymetra.haj.android.Constants.getWebUrl(requireContext(), com.cymetra.haj.android.Constants.APIS.RSS) + "2/");

    }

}
