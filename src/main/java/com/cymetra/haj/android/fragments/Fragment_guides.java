/*
 * Shows news articles from an RSS feed in a RecyclerView. onActivityCreated sets up the list,
 * registers a completion callback on the RSS parser and then starts it on the feed address. The
 * callback rebuilds the adapter's news list, turning each publication date into a Persian date
 * where it can, and refreshes the adapter on the UI thread.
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

public class Fragment_guides extends Fragment{

    Utils utils;
    Adapter_news adapter;
    SharedPreferences sp;
    RecyclerView recyclerView;
    /**
     * Handed to the adapter at construction; the parser callback fills adapter.news.
     */
    List<NEWS> news=new ArrayList<>();

    public Fragment_guides(){
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        utils=new Utils(getActivity());
        sp=getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
        recyclerView=getActivity().findViewById(R.id.recyclerViewGuide);
        adapter=new Adapter_news(getActivity(),news);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // onFinish is registered before execute, so the callback is in place before any result is
        // reported.
        Parser parser=new Parser();
        parser.onFinish(new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(List<Article> list) {
                // The list is replaced on each completion, so entries never build up across runs.
                adapter.news.clear();
                for(Article article:list){
                    // This local variable shadows the news field. Inside the loop, news is the
                    // single item, not the list.
                    NEWS news=new NEWS();

                    news.setDescription(article.getDescription());
                    news.setPhoto(article.getImage());
                    news.setTitle(article.getTitle());
                    news.setLink(article.getLink());

                    // convert the feed date to a Persian date, falling back to the raw text
                    try {
                        // If parsing fails, d stays null and d.getTime() throws. The outer catch
                        // then stores the raw pubDate, so an unparseable date string is shown as
                        // it came.
                        Date d=null;
                        try {
                            d=Convert.feedDateToDate(article.getPubDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        PersianDate date=new PersianDate(d.getTime());
                        PersianDateFormat outputFormat=new PersianDateFormat("l j F Y");
                        news.setDate(outputFormat.format(date));

                    }
                    catch (Exception e){
                        news.setDate(article.getPubDate());
                    }

                    adapter.news.add(news);
                }

                // The adapter is notified on the UI thread whatever thread delivers this callback,
                // while the fragment is still attached.
                if (isAdded()) requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            // Errors are only logged, and the list keeps whatever it showed before.
            @Override
            public void onError(Exception e) {
                Log.e("ttt",e.toString());
            }
        });
        // A fixed path suffix is appended to the configured web RSS address.
        parser.execute(com.cymetra.haj.android.Constants.getWebUrl(requireContext(), com.cymetra.haj.android.Constants.APIS.RSS) + "5/");

    }

}
