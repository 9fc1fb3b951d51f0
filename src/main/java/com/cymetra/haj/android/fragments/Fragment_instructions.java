/*
 * Fetches an RSS feed and lists its articles in a vertical RecyclerView, showing each publication
 * date as a formatted Persian calendar string. onCreateView only inflates the layout.
 * onActivityCreated then wires the adapter to the news list and starts the parser. The parser's
 * completion callback refills the adapter's list and posts a refresh to the UI thread.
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

public class Fragment_instructions extends Fragment {
    RecyclerView recyclerView;
    /**
     * Given to the adapter at construction; the feed callback later refills the adapter's own news
     * field rather than using this field directly.
     */
    List<NEWS> news = new ArrayList<>();
    Adapter_news adapter;
    SharedPreferences sp;
    Utils utils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_instructions, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        utils = new Utils(getActivity());
        sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);

        // The view is looked up through the activity, which works because by onActivityCreated
        // this fragment's inflated layout is attached to the activity's view hierarchy.
        recyclerView = getActivity().findViewById(R.id.recyclerViewInstructions);
        adapter = new Adapter_news(getActivity(), news);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        Parser parser = new Parser();
        parser.onFinish(new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(List<Article> list) {
                // Clearing first makes a repeated load replace the rows instead of appending
                // duplicates.
                adapter.news.clear();
                for (Article article : list) {
                    NEWS news = new NEWS();
                    news.setDescription(article.getDescription());
                    news.setPhoto(article.getImage());
                    news.setTitle(article.getTitle());
                    news.setLink(article.getLink());
                    try {
                        // If feedDateToDate throws, date stays null and date.getTime() throws; the
                        // outer catch then falls back to the raw pubDate string, so each article
                        // still gets a date text.
                        Date date = null;
                        try {
                            date = Convert.feedDateToDate(article.getPubDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        PersianDate pDate = new PersianDate(date.getTime());
                        PersianDateFormat pdformater1 = new PersianDateFormat("l j F Y");
                        news.setDate(pdformater1.format(pDate));
                    } catch (Exception e) {
                        news.setDate(article.getPubDate());
                    }
                    adapter.news.add(news);
                }
                // The refresh is posted to the UI thread, unless the fragment was detached
                // before the feed arrived.
                if (isAdded()) requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // Feed errors are only logged, and the list keeps whatever rows it already had.
                Log.e("ttt", e.toString());
            }
        });
        // The feed address is the RSS web URL with "3/" appended, and the listener is registered
        // before this call so it is in place when results arrive.
        parser.execute(com.cymetra.haj.android.Constants.getWebUrl(requireContext(), com.cymetra.haj.android.Constants.APIS.RSS) + "3/");
    }
}
