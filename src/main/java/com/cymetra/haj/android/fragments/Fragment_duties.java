/*
 * Shows a list of news items read from an RSS feed. onCreateView only inflates the layout.
 * onActivityCreated wires a RecyclerView to an Adapter_news built over the news list, then starts
 * a Parser on the feed URL. When parsing finishes, the callback rebuilds the adapter's news list
 * from the articles, turning each publish date into a Persian calendar string. It then posts
 * notifyDataSetChanged to the UI thread.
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

public class Fragment_duties extends Fragment
{
    RecyclerView recyclerView;
    Adapter_news adapter;
    /**
     * Handed to the adapter at construction; it stays empty until the feed callback fills the
     * adapter's list.
     */
    List<NEWS> news = new ArrayList<>();

    Utils utils;
    SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v= inflater.inflate(R.layout.fragment_duties, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        utils=new Utils(getActivity());
        sp=getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
        // Looked up through the activity rather than the inflated view, so it depends on the
        // fragment's view already being in the activity's hierarchy, which holds by
        // onActivityCreated.
        recyclerView=getActivity().findViewById(R.id.recyclerViewDuties);
        adapter=new Adapter_news(getActivity(),news);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        Parser parser = new Parser();
        parser.onFinish(new OnTaskCompleted()
        {
            @Override
            public void onTaskCompleted(final List<Article> list)
            {
                // Clearing first makes each completed fetch replace the shown items rather than
                // append to them.
                adapter.news.clear();
                for (Article temp:list)
                {
                    NEWS item=new NEWS();
                    item.setDescription(temp.getDescription());
                    item.setPhoto(temp.getImage());
                    item.setTitle(temp.getTitle());
                    item.setLink(temp.getLink());
                    try
                    {
                        // If parsing fails, date stays null and date.getTime() below throws a
                        // NullPointerException; the outer catch turns that, or any other failure,
                        // into the raw pubDate string.
                        Date date = null;
                        try
                        {
                            date = Convert.feedDateToDate(temp.getPubDate());
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                        }
                        PersianDate persianDate=new PersianDate(date.getTime());
                        PersianDateFormat persianDateFormat=new PersianDateFormat("l j F Y");
                        item.setDate(persianDateFormat.format(persianDate));
                    }
                    catch (Exception e)
                    {
                        item.setDate(temp.getPubDate());
                    }
                    adapter.news.add(item);

                }
                // The callback can arrive after the fragment is detached, when requireActivity
                // would throw IllegalStateException; the UI-thread hop keeps the notify on the
                // main thread whatever thread the callback runs on.
                if (isAdded()) requireActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(Exception e)
            {
                // Errors are only logged, so the list keeps whatever it showed before.
                Log.e("ttt",e.toString());
            }


        });
        // The feed path is the RSS base URL with "4/" appended.
        parser.execute(com.cymetra.haj.android.Constants.getWebUrl(requireContext(), com.cymetra.haj.android.Constants.APIS.RSS) + "4/");

    }
}
