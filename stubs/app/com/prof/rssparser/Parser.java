/* Stand-in for com.prof.rssparser (stubs/), which no registry serves: fetches an RSS feed and parses its items. */
package com.prof.rssparser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/** Reads the feed on a worker thread and calls back on the main thread, where the app changes its lists. */
public class Parser {
    private OnTaskCompleted listener;

    public void onFinish(OnTaskCompleted listener) { this.listener = listener; }

    public void execute(String url) {
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        new Thread(() -> {
            List<Article> articles;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = c.getInputStream()) {
                    articles = parse(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
                }
            } catch (Exception e) {
                main.post(() -> listener.onError(e));
                return;
            }
            main.post(() -> listener.onTaskCompleted(articles));
        }).start();
    }

    static List<Article> parse(Document doc) {
        List<Article> out = new ArrayList<>();
        NodeList items = doc.getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            Article a = new Article();
            a.title = text(item, "title");
            a.description = text(item, "description");
            a.link = text(item, "link");
            a.pubDate = text(item, "pubDate");
            NodeList enclosure = item.getElementsByTagName("enclosure");
            // Only an enclosure's url becomes the image here, whatever its type; the library also
            // takes images from media tags and from an img inside the description.
            if (enclosure.getLength() > 0) a.image = ((Element) enclosure.item(0)).getAttribute("url");
            out.add(a);
        }
        return out;
    }

    private static String text(Element e, String tag) {
        NodeList n = e.getElementsByTagName(tag);
        return n.getLength() > 0 ? n.item(0).getTextContent() : null;
    }
}
