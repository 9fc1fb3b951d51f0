/* Stand-in for com.prof.rssparser (stubs/), which no registry serves: fetches an RSS feed and parses its items. */
package com.prof.rssparser;

public class Article {
    String title, description, link, pubDate, image;

    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getLink() { return link; }
    public String getPubDate() { return pubDate; }
    public String getImage() { return image; }
}
