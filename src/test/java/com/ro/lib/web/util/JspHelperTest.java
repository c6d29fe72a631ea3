/*
 * Checks the JSP helpers' links, texts, time slots and small utilities against fixed expectations.
 * Most checks use the sample restaurant from ExampleController, so its client id, image id and
 * clean URL shape the expected strings. The last test starts a stub shortening service on the
 * configured endpoint's port, then stops it to check the fallback.
 */
package com.ro.lib.web.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ro.example.ExampleConfig;
import com.ro.example.ExampleController;
import com.ro.lib.content.entity.restaurant.RestaurantEntity;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;

import stubs.UrlShortenerStub;

/**
 * In a context that scans com.ro.lib, as the example application's, so the helpers have its MessageSource and
 * placeholders.
 */
@SpringJUnitWebConfig(ExampleConfig.class)
class JspHelperTest {

    /**
     * The restaurant link the helpers build from a default MockHttpServletRequest. Its base URL
     * carries port 80 explicitly, followed by the city path and the sample's clean URL.
     */
    private static final String RESTAURANT_URL = "http://localhost:80/london-en/dar-zaman";

    private static String tweet(String twitter) throws Exception {
        RestaurantEntity restaurant = ExampleController.restaurant();
        restaurant.setTwitter(twitter);
        String link = JspHelper.getTwitterShareLink(restaurant, new MockHttpServletRequest(), "london", "en");
        // Keeps the text between the intent prefix and the &sugexp parameter, then decodes it.
        String text = link.substring("https://twitter.com/intent/tweet?text=".length(), link.indexOf("&sugexp="));
        return URLDecoder.decode(text, "UTF-8");
    }

    private static String slots(String start, String end) {
        // Formats each slot as HH:mm and joins the slots with spaces, so a whole range compares as
        // one string.
        return JspHelper.getTimeSlotOptions(LocalTime.parse(start), LocalTime.parse(end)).stream()
            .map(slot -> slot.toString("HH:mm")).collect(Collectors.joining(" "));
    }

    @Test
    void imageUrlsFollowTheConfiguredProvider() {
        String base = "https://res.cloudinary.com/demo/image/upload/";
        // With no transformation given, c_fill follows the size.
        assertEquals(base + "w_250,h_250,c_fill/12.jpg", JspHelper.getImageUrl(250, 250, "12"));
        // A given transformation takes the place of c_fill, and the id may be a folder path.
        assertEquals(base + "w_40,h_40,e_grayscale/user_avatar/u1.jpg", JspHelper.getImageUrl(40, 40, "user_avatar/u1", "e_grayscale"));
        // Avatar URLs point into the user_avatar folder and use the default c_fill.
        assertEquals(base + "w_40,h_40,c_fill/user_avatar/u1.jpg", JspHelper.getUserAvatarImageUrl(40, 40, "u1"));
    }

    @Test
    void shareLinksPointAtTheRestaurant() throws Exception {
        // The credit and restaurant link that every tweet text ends with, except white-label ones.
        String via = " using @ReserveOut " + RESTAURANT_URL;
        // A handle is used as it is, followed by the neighborhood.
        assertEquals("I just made an online restaurant reservation at @darzaman Soho" + via, tweet("@darzaman"));
        // An empty handle falls back to a hashtag made from the name.
        assertEquals("I just made an online restaurant reservation at #Dar Zaman Soho" + via, tweet(""));
        // A GROUP| value appends its text after the name and neighborhood.
        assertEquals("I just made an online restaurant reservation at #Dar Zaman Soho #zaman" + via, tweet("GROUP|#zaman"));
        // A WHITE_LABEL| value appends its text and drops the trailing credit and link.
        assertEquals("I just made an online restaurant reservation at #Dar Zaman Soho by Zaman", tweet("WHITE_LABEL|by Zaman"));

        RestaurantEntity restaurant = ExampleController.restaurant();
        MockHttpServletRequest request = new MockHttpServletRequest();
        assertEquals("https://plus.google.com/share?url=" + RESTAURANT_URL, JspHelper.getGoogleShareLink(restaurant, request, "london", "en"));
        String facebook = JspHelper.getFacebookShareLink(restaurant, request, "london", "en");
        // Client 7 has an app id of its own. The name and description are form-encoded, so spaces
        // become "+" and "&" becomes "%26". The picture is the default image at 250 by 250.
        assertTrue(facebook.startsWith("https://www.facebook.com/dialog/feed?app_id=example-facebook-app-id-of-client-7"
            + "&name=I just made a reservation at Dar+Zaman&link=" + RESTAURANT_URL
            + "&picture=https://res.cloudinary.com/demo/image/upload/w_250,h_250,c_fill/12.jpg"
            + "&description=Levantine+grill+%26+bar&display=popup&redirect_uri=http://localhost:8080/"), facebook);
        restaurant.getClient().setId(8);
        // Client 8 has no app id of its own, so the shared one is used; the "ar" language doesn't
        // change that.
        assertTrue(JspHelper.getFacebookShareLink(restaurant, request, "london", "ar").contains("app_id=example-facebook-app-id&"));
    }

    @Test
    void timeSlotsAreRoundedToHalfHoursAndCrossMidnight() {
        // The start rounds up to the next half hour and the end rounds down, across midnight:
        // 22:10 becomes 22:30 and 01:40 becomes 01:30.
        assertEquals("22:30 23:00 23:30 00:00 00:30 01:00 01:30", slots("22:10", "01:40"));
        // A start on the hour stays as it is, and 23:59 rounds down to 23:30.
        assertEquals("23:00 23:30", slots("23:00", "23:59"));
        // 23:45 rounds up past midnight to 00:00, and an end on the hour is included.
        assertEquals("00:00 00:30 01:00", slots("23:45", "01:00"));
    }

    @Test
    void textHelpers() {
        assertEquals("a,b,c", JspHelper.implode(Arrays.asList("a", "b", "c"), ","));
        // A null list gives an empty string, not an exception.
        assertEquals("", JspHelper.implode(null, ","));
        // Splits the camel-case path into words and puts the capitalized aggregate in front.
        assertEquals("Sum of restaurant clean url", JspHelper.entityPropertyName("restaurant.cleanUrl", "sum"));
        RestaurantEntity restaurant = ExampleController.restaurant();
        // Follows the dotted path through nested getters.
        assertEquals("Soho", JspHelper.entityPropertyValue(restaurant, "neighborhood.displayName"));
        restaurant.setHeadline(null);
        // A null value shows as "-".
        assertEquals("-", JspHelper.entityPropertyValue(restaurant, "headline"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", JspHelper.md5(""));
        // The hex digest keeps its leading zeros, so it is always 32 digits.
        assertEquals("0000000018e6137ac2caab16074784a6", JspHelper.md5("jk8ssl"));
        // Language codes match case-insensitively, and "ar" gives the locale with country code SA.
        assertEquals(new Locale("ar", "SA"), JspHelper.getLocale("AR"));
        // An unsupported language falls back to English.
        assertEquals(Locale.ENGLISH, JspHelper.getLocale("fr"));
        assertEquals(new LocalDate().minusDays(2), JspHelper.getLocalDate(-2));
        long id = JspHelper.generateNewId();
        // Ids have at least ten digits and strictly increase from one call to the next.
        assertTrue(id >= 1_000_000_000L && JspHelper.generateNewId() > id);
    }

    @Test
    void socialLinkPrefersTheCity() {
        // A city-specific page is used when one is configured.
        assertEquals("https://www.facebook.com/example.london", JspHelper.getSocialLink("facebook", "london"));
        // Otherwise the network's general page is used.
        assertEquals("https://www.facebook.com/example", JspHelper.getSocialLink("facebook", "dubai"));
        // An unknown network gives null.
        assertNull(JspHelper.getSocialLink("tiktok", "london"));
    }

    @Test
    void urlShortenerAsksTheServiceAndFallsBackToTheLongUrl() throws Exception {
        String longUrl = RESTAURANT_URL + "?date=2026-12-24&people=4";
        URL endpoint = new URL(ResourceBundle.getBundle("config/general").getString("urlshortener.endpoint"));
        // The stub listens on the endpoint's own port, so the helper reaches it with no other
        // setup.
        HttpServer service = UrlShortenerStub.start(endpoint.getPort());
        try {
            String shortUrl = JspHelper.urlShortener(longUrl);
            HttpURLConnection redirect = (HttpURLConnection) new URL(shortUrl).openConnection();
            // Following the short URL by hand, without redirects, shows that it answers 302 with
            // the long URL as its Location.
            redirect.setInstanceFollowRedirects(false);
            assertEquals(302, redirect.getResponseCode());
            assertEquals(longUrl, redirect.getHeaderField("Location"));
        } finally {
            service.stop(0);
        }
        // With the stub stopped, the call fails and the long URL comes back unchanged.
        assertEquals(longUrl, JspHelper.urlShortener(longUrl));
        // Blank input comes back as it is.
        assertEquals(" ", JspHelper.urlShortener(" "));
    }
}
