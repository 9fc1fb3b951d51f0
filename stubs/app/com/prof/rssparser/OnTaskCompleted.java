/* Stand-in for com.prof.rssparser (stubs/), which no registry serves: fetches an RSS feed and parses its items. */
package com.prof.rssparser;

import java.util.List;

public interface OnTaskCompleted {
    void onTaskCompleted(List<Article> list);
    void onError(Exception e);
}
