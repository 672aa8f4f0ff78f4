/*
 * Builds a feed item from a ROME SyndEntry, keeping the title, link, description text, a UTC date
 * and a thumbnail URL. The thumbnail is searched in order: first the img src in the description,
 * then each content block, then the first MediaRSS thumbnail. It is an empty string when nothing
 * is found.
 */
package org.lansaza.lib.content.model;

import com.rometools.modules.mediarss.MediaEntryModule;
import com.rometools.modules.mediarss.types.Metadata;
import com.rometools.rome.feed.module.Module;
import com.rometools.rome.feed.synd.SyndContent;
import com.rometools.rome.feed.synd.SyndEntry;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class FeedEntry {

    /**
     * Matches an img tag in any letter case and captures the src value quoted with either ' or ".
     * For example, <IMG class="a" src='p.png'> yields p.png. At least one character must sit
     * between img and src, and the capture stops at the first quote of either kind.
     */
    private static final Pattern IMG_PATTERN = Pattern.compile("<[iI][mM][gG][^>]+[sS][rR][cC]\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");

    private final String title;
    private final String description;
    private final String link;
    private final DateTime date;
    private final String thumbnail;

    FeedEntry(SyndEntry syndEntry) {
        title = syndEntry.getTitle();
        // A null description becomes "" so the matcher in findThumbnail always has text to scan.
        description = syndEntry.getDescription() != null ? syndEntry.getDescription().getValue() : "";
        link = syndEntry.getLink();
        // Entries without a published date are stamped with the current time, so the date is never
        // null.
        date = new DateTime(syndEntry.getPublishedDate() != null
                ? syndEntry.getPublishedDate().getTime()
                : System.currentTimeMillis(),
                DateTimeZone.UTC);
        // Must come after description is assigned, since findThumbnail reads that field.
        thumbnail = findThumbnail(syndEntry);
    }

    private String findThumbnail(SyndEntry syndEntry) {
        Matcher matcher = IMG_PATTERN.matcher(description);
        String image = matcher.find() ? matcher.group(1) : "";

        if (StringUtils.isEmpty(image) && syndEntry.getContents() != null) {
            for (SyndContent content : syndEntry.getContents()) {
                matcher = IMG_PATTERN.matcher(content.getValue());
                if (matcher.find()) {
                    image = matcher.group(1);
                    break;
                }
            }
        }

        // Only images found in HTML are unescaped, so a&amp;b becomes a&b; if unescaping throws,
        // the raw value is kept.
        if (!StringUtils.isEmpty(image)) {
            try {
                image = StringEscapeUtils.unescapeHtml4(image);
            } catch (Exception e){
                // Ignore
            }
        }

        // The MediaRSS thumbnail is used only when the HTML search found nothing, and its URL is
        // returned directly without unescaping.
        if (StringUtils.isEmpty(image) && syndEntry.getModules() != null) {
            for (Module module : syndEntry.getModules()) {
                if (module instanceof MediaEntryModule) {
                    MediaEntryModule mediaModule = (MediaEntryModule) module;
                    Metadata metadata = mediaModule.getMetadata();
                    if (metadata != null && metadata.getThumbnail() != null && metadata.getThumbnail().length > 0) {
                        return metadata.getThumbnail()[0].getUrl().toString();
                    }
                }
            }
        }
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public DateTime getDate() {
        return date;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

}
