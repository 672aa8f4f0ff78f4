/*
 * Converts a ROME SyndFeed into a model with final fields. It copies the title and description,
 * wraps each SyndEntry as a FeedEntry in list order, and picks a UTC publication date. getEntries
 * never returns null, because a missing or empty entry list becomes a zero-length array.
 */
package org.lansaza.lib.content.model;

import androidx.annotation.NonNull;

import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Feed {

    private final String title;
    private final String description;
    private final FeedEntry[] entries;
    private final DateTime date;

    public Feed(SyndFeed syndFeed) {
        title = syndFeed.getTitle();
        description = syndFeed.getDescription();

        if (syndFeed.getEntries() != null && syndFeed.getEntries().size() > 0) {
            List<FeedEntry> list = new ArrayList<>();
            // The unchecked cast relies on getEntries holding only SyndEntry objects.
            for (SyndEntry entry : (List<SyndEntry>) syndFeed.getEntries()) {
                list.add(new FeedEntry(entry));
            }
            entries = list.toArray(new FeedEntry[list.size()]);
        } else {
            entries = new FeedEntry[0];
        }

        // A missing or zero (epoch) feed date is replaced by the first entry's date. With no
        // entries, a zero date stays the epoch and a null date becomes the current time, since
        // Joda's DateTime treats a null instant as now.
        Date syndDate = syndFeed.getPublishedDate();
        if ((syndDate == null || syndDate.getTime() == 0) && entries.length > 0) {
            date = entries[0].getDate();
        } else {
            date = new DateTime(syndDate, DateTimeZone.UTC);
        }
    }

    public String getDescription() {
        return description;
    }

    @NonNull
    public FeedEntry[] getEntries() {
        return entries;
    }

    public DateTime getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }
}
