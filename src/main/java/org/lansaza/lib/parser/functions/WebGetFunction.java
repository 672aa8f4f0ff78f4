/*
 * Fetches remote or local content for a template and extracts part of it according to a filter
 * word. The filters are whole text (txt, raw), regex replacement (reg), XPath (xml), JSON path
 * (json), matched links (url), feed fields (rss) and an HTML selector (jsoup). evaluate normalises
 * the URL and reads the filter. For each filter it builds a request through RequestManager with
 * the same render context, module, request key, listener, force-update property and content update
 * flag, then returns that request's content. Arguments after the filter are consumed in order, and
 * their meaning depends on the filter.
 */
package org.lansaza.lib.parser.functions;

import android.text.TextUtils;
import android.webkit.URLUtil;

import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTimeZone;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.content.cache.TextCache;
import org.lansaza.lib.content.model.Feed;
import org.lansaza.lib.content.model.FeedEntry;
import org.lansaza.lib.content.request.FeedRequest;
import org.lansaza.lib.content.request.RequestManager;
import org.lansaza.lib.content.request.TextRequest;
import org.lansaza.lib.parser.ParserState;
import org.lansaza.lib.utils.MathUtils;
import cf.R;

/**
 * Web text function. It allows to use a bunch of selectors and format over an obtained string like
 * xml, json and more.
 *
 */
public class WebGetFunction extends DocumentedFunction {

    /**
     * Constructor of this function.
     */
    public WebGetFunction() {
        super("wg", R.string.function_webget_title, R.string.function_webget_desc, 2, 4);
        // Only three arguments are described here; the further ones read by evaluate, such as an
        // entry index or an entry field, appear only in the examples.
        addArgument(ArgType.TEXT, "url", R.string.function_webget_arg_url, true);
        addArgument(ArgType.TEXT, "filter", R.string.function_webget_arg_filter, false);
        addArgument(ArgType.TEXT, "params", R.string.function_webget_arg_params, false);
        addFunctionExample("\"goo.gl/wNMV3f\", txt",
                R.string.function_webget_example_txt1);
        addFunctionExample("\"quotes.rest/qod.xml\", xml, \"//quote\"",
                R.string.function_webget_example_xml1);
        addFunctionExample("\"quotes.rest/qod.xml\", xml, \"//author\"",
                R.string.function_webget_example_xml2);
        addFunctionExample("\"www.cnet.com/rss/news/\", rss, title",
                R.string.function_webget_example_rss_title);
        addFunctionExample("\"cnet.com/rss/news/\", rss, desc",
                R.string.function_webget_example_rss_desc);
        addDateExample("\"cnet.com/rss/news/\", rss, date",
                R.string.function_webget_example_rss_date);
        addFunctionExample("\"cnet.com/rss/news/\", rss, count",
                R.string.function_webget_example_rss_count);
        // For rss the third argument is either a feed-level field or an entry index, and the
        // fourth chooses the field of that entry.
        addFunctionExample("\"cnet.com/rss/news/\", rss, 0, title",
                R.string.function_webget_example_rss_0_title);
        addFunctionExample("\"cnet.com/rss/news/\", rss, 0, desc",
                R.string.function_webget_example_rss_0_desc);
        addFunctionExample("\"cnet.com/rss/news/\", rss, 0, link",
                R.string.function_webget_example_rss_0_link);
        addFunctionExample("\"cnet.com/rss/news/\", rss, 0, thumb",
                R.string.function_webget_example_rss_0_thumb);
        addDateExample("\"cnet.com/rss/news/\", rss, 0, date",
                R.string.function_webget_example_rss_0_date);
        // For url the third argument is the filter handed to the URL request; an optional fourth
        // picks count or an index into the matches.
        addFunctionExample("\"500px.com/popular.rss\", url, \"cdn.500px.org\"",
                R.string.function_webget_example_url);
        addFunctionExample("\"500px.com/popular.rss\", url, \"cdn.500px.org\", count",
                R.string.function_webget_example_url_count);
        addFunctionExample("\"500px.com/popular.rss\", url, \"cdn.500px.org\", 3",
                R.string.function_webget_example_url_3);
        addFunctionExample("jsonip.com, json, .ip",
                R.string.function_webget_example_json);
        addFunctionExample("\"api.ipify.org/?format=json\", reg, '[\\{\"\\}]', 'X'",
                R.string.function_webget_example_reg);
        // A URL that already contains ://, such as this file URL, is used as given.
        addFunctionExample("\"file:///sdcard/test.txt\", raw",
                R.string.function_webget_example_raw);
        addFunctionExample("\"http://www.slashdot.org\", jsoup, \"meta[property=og:title]\", content",
                R.string.function_webget_example_jsoup);
    }

    /**
     * Strips an HTML string from any kind of tags.
     *
     * @param html The string.
     * @return The string without HTML tags.
     */
    private String stripHtml(String html) {
        // The pattern removes everything from a < to the next >, so "<b>Hi</b> there " becomes "Hi
        // there" after trim; a lone < with no closing > stays in place.
        return html.replaceAll("<[^>]*>", "").trim();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("all")
    public Object evaluate(Iterator<Object> elements, ParserState state)
            throws FunctionException {
        try {
            // Dependencies are registered only in a dry run; the request below is still built and
            // its content returned.
            if (state.isDryRun()) {
                state.addUpdateFlags(4096L);
                state.addCategory(2048);
            }
            // The URL is the first argument; an empty iterator throws NoSuchElementException,
            // which is reported below as a wrong argument count.
            String url = elements.next().toString().trim();
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            if (!url.contains("://")) {
                url = "https://" + url;
            }
            // Validity is checked on a lowercased copy, while the original casing is kept for the
            // request; an invalid URL yields an empty string instead of an exception.
            if (!URLUtil.isValidUrl(url.toLowerCase())) {
                return "";
            }

            // The filter word is compared ignoring case in every branch below.
            String filter = nextSanitizedString(elements);

            // txt and raw share one request type and differ only in the raw flag. The factory
            // string combines the URL and the filter, while withUri receives the plain URL.
            if (filter.equalsIgnoreCase("txt") || filter.equalsIgnoreCase("raw")) {
                return RequestManager
                        .newWebTextRequest(String.format("%s?filter=%s", url, filter))
                            .withUri(url)
                            .withRenderContext(state.getRenderContext())
                            .withModule(state.getModule())
                            .setKey(state.getContentRequests())
                            .withListener(state::onContentLoaded)
                            .withRaw(filter.equalsIgnoreCase("raw"))
                            .withForceUpdate(state.getProperty(ParserState.KEY_FORCE_UPDATE) != null)
                            .withUpdateFlags(UpdateFlags.FLAG_UPDATE_CONTENT)
                            .build(state.getAppContext())
                        .getContent(state.getAppContext());
            } else if (filter.equalsIgnoreCase("reg")) {
                // reg needs a search pattern and takes an optional replacement; String.valueOf
                // turns a null argument into the text "null" instead of failing.
                String search = StringUtils.trim(String.valueOf(elements.next()));
                String replace = "";
                if (elements.hasNext()) {
                    replace = StringUtils.trim(String.valueOf(elements.next()));
                }
                // Unlike the other branches, the built request is cast to TextRequest before its
                // content is read.
                return ((TextRequest)
                                RequestManager
                                        .newTextRequest(String.format("%s?search=%s&replace=%s", url, search, replace))
                                        .withUri(url)
                                        .withRenderContext(state.getRenderContext())
                                        .withModule(state.getModule())
                                        .setKey(state.getContentRequests())
                                        .withSearch(search)
                                        .withReplace(replace)
                                        .withListener(state::onContentLoaded)
                                        .withForceUpdate(state.getProperty(ParserState.KEY_FORCE_UPDATE) != null)
                                        .withUpdateFlags(UpdateFlags.FLAG_UPDATE_CONTENT)
                                        .build(state.getAppContext()))
                                .getContent(state.getAppContext());
            }

            // Every filter handled after this point takes a query, so the query is read once here,
            // before branching on xml, json, url, rss and jsoup.
            String query = nextSanitizedString(elements);

            if (filter.equalsIgnoreCase("xml")) {
                // The query is used as the XPath expression, and it is also part of the factory
                // string along with the URL.
                return RequestManager
                        .newXPathRequest(String.format("%s?query=%s", url, query))
                            .withUri(url)
                            .withRenderContext(state.getRenderContext())
                            .withModule(state.getModule())
                            .setKey(state.getContentRequests())
                            .withXPath(query)
                            .withListener(state::onContentLoaded)
                            .withForceUpdate(state.getProperty(ParserState.KEY_FORCE_UPDATE) != null)
                            .withUpdateFlags(UpdateFlags.FLAG_UPDATE_CONTENT)
                            .build(state.getAppContext())
                        .getContent(state.getAppContext());
            } else if (filter.equalsIgnoreCase("json")) {
                // The query is used as the JSON path, and it is also part of the factory string
                // along with the URL.
                return RequestManager
                        .newJsonRequest(String.format("%s?query=%s", url, query))
                            .withUri(url)
                            .withRenderContext(state.getRenderContext())
                            .withModule(state.getModule())
                            .setKey(state.getContentRequests())
                            .withJsonPath(query)
                            .withListener(state::onContentLoaded)
                            .withForceUpdate(state.getProperty(ParserState.KEY_FORCE_UPDATE) != null)
                            .withUpdateFlags(UpdateFlags.FLAG_UPDATE_CONTENT)
                            .build(state.getAppContext())
                        .getContent(state.getAppContext());
            } else if (filter.equalsIgnoreCase("url")) {
                // The url request yields an array of matched strings; a null or empty array is
                // handled by the checks below.
                String[] obtained = RequestManager
                        .newUrlRequest(String.format("%s?url=%s", url, query))
                            .withUri(url)
                            .withRenderContext(state.getRenderContext())
                            .withModule(state.getModule())
                            .setKey(state.getContentRequests())
                            .withUrlFilter(query)
                            .withListener(state::onContentLoaded)
                            .withForceUpdate(state.getProperty(ParserState.KEY_FORCE_UPDATE) != null)
                            .withUpdateFlags(UpdateFlags.FLAG_UPDATE_CONTENT)
                            .build(state.getAppContext())
                        .getContent(state.getAppContext());

                // Without a fourth argument, the first match is returned, or an empty string when
                // nothing matched.
                if (!elements.hasNext()) {
                    // No condition: return first
                    return obtained != null && obtained.length > 0 ? obtained[0] : "";
                }

                // Evaluate the second parameter of this expression
                String element = nextSanitizedString(elements);
                // count gives the number of matches, or 0 when the result is null.
                if (element.equalsIgnoreCase("count")) {
                    return obtained != null ? obtained.length : 0;
                }
                // Any other value is parsed as an index with 0 as the fallback, so "3" picks the
                // fourth match; a negative or too large index gives an empty string.
                int element_index = MathUtils.parseInt(element, 0);
                // An index outside the matches yields an empty string.
                return obtained != null && element_index >= 0 && obtained.length > element_index
                        ? obtained[element_index]
                        : "";
            } else if (filter.equalsIgnoreCase("rss")) {
                // The optional fourth argument names an entry field; when it is absent it stays
                // empty, and every entry lookup then returns an empty string.
                String element = "";
                Feed feed = null;
                if (elements.hasNext()) {
                    element = nextSanitizedString(elements);
                }
                // The rss request also takes a load strategy from the app context. It is built
                // without reading its content, so the cache and the loaded state can be checked
                // first.
                FeedRequest request =
                        RequestManager.newFeedRequest(String.format("%s?param=%s&subparam=%s", url, query,
                                element))
                                .withLoadStrategy(AppContext.getInstance()
                                    .getComplexContentLoadStrategy(state.getRenderContext()))
                                .withUri(url)
                                .withRenderContext(state.getRenderContext())
                                .withModule(state.getModule())
                                .setKey(state.getContentRequests())
                                .withListener(state::onContentLoaded)
                        .withForceUpdate(state.getProperty(ParserState.KEY_FORCE_UPDATE) != null)
                        .withUpdateFlags(UpdateFlags.FLAG_UPDATE_CONTENT)
                        .build(state.getAppContext());

                // A cached feed is taken first, so an older copy can be shown while a fresh load
                // is pending.
                TextCache cache = request.getCache(state.getAppContext());
                if (cache != null) {
                    feed = cache.getFeed();
                }
                // A request that is both loaded and valid replaces the cached feed with its own
                // content.
                if (request.isLoaded(state.getAppContext()) && request.isValid(state.getAppContext())) {
                    feed = request.getContent(state.getAppContext());
                }
                // When neither the cache nor the request has a feed, fixed placeholder text is
                // returned instead of an empty string.
                if (feed == null) {
                    return "Loading...";
                }
                // The query selects a feed-level field; any other query is treated as an entry
                // index.
                if (query.equalsIgnoreCase("title")) {
                    return feed.getTitle();
                } else if (query.equalsIgnoreCase("desc")) {
                    return feed.getDescription();
                } else if (query.equalsIgnoreCase("date")) {
                    // The date is moved into the time zone of the current location and returned as
                    // a date-time object, not as text.
                    DateTimeZone dtz = state.getRenderContext().getLocation().getTimeZone();
                    return feed.getDate().withZone(dtz);
                } else if (query.equalsIgnoreCase("count")) {
                    return feed.getEntries().length;
                } else {
                    // Parsing falls back to 0. With 5 entries, index 4 selects the last entry,
                    // while 5 or -1 give an empty string.
                    int entry_index = MathUtils.parseInt(query, 0);
                    if (entry_index < 0 || entry_index >= feed.getEntries().length) {
                        return "";
                    }
                    // The index is within the entries here.
                    FeedEntry entry = feed.getEntries()[entry_index];
                    // Title and description are stripped of HTML tags; link and thumb are returned
                    // as stored.
                    if (element.equalsIgnoreCase("title")) {
                        return stripHtml(entry.getTitle());
                    } else if (element.equalsIgnoreCase("desc")) {
                        return stripHtml(entry.getDescription());
                    } else if (element.equalsIgnoreCase("link")) {
                        return entry.getLink();
                    } else if (element.equalsIgnoreCase("date")) {
                        DateTimeZone dtz = state.getRenderContext().getLocation().getTimeZone();
                        return entry.getDate().withZone(dtz);
                    } else if (element.equalsIgnoreCase("thumb")) {
                        return entry.getThumbnail();
                    }
                    // An unknown or empty field name gives an empty string.
                    return "";
                }
            } else if (filter.equalsIgnoreCase("jsoup")) {
                // The attribute stays null when absent and the index defaults to 0; they are read
                // in that order, so an index can only be given after an attribute.
                String attribute = null;
                int element_index = 0;
                if (elements.hasNext()) {
                    // If there's a selector let's check for the attribute
                    attribute = nextSanitizedString(elements);
                }
                if (elements.hasNext()) {
                    // If there's an attribute let's check for the index
                    element_index = nextInt(elements);
                }

                // Formatting uses Locale.US so the index is written with plain ASCII digits under
                // any device locale; a null attribute appears as "null" in this string.
                return RequestManager
                        .newJsoupRequest(String.format(Locale.US, "%s?query=%s&attr=%s&index=%d", url, query,
                                attribute, element_index))
                            .withUri(url)
                            .withRenderContext(state.getRenderContext())
                            .withModule(state.getModule())
                            .setKey(state.getContentRequests())
                            .withSelector(query)
                            .withIndex(element_index)
                            .withAttribute(attribute)
                            .withListener(state::onContentLoaded)
                            .withForceUpdate(state.getProperty(ParserState.KEY_FORCE_UPDATE) != null)
                            .withUpdateFlags(UpdateFlags.FLAG_UPDATE_CONTENT)
                            .build(state.getAppContext())
                        .getContent(state.getAppContext());
            }

            // Reached for any filter word not handled above.
            throw new FunctionException("Invalid parameters for wg");

        } catch (NumberFormatException e) {
            // A NumberFormatException raised while reading or parsing arguments is reported with
            // its message.
            throw new FunctionException("Invalid type of arguments: " + e.getMessage());
        } catch (NoSuchElementException e) {
            // Reached when there are too few arguments for the chosen filter.
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_function_wg;
    }

}
