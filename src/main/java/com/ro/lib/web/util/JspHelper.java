/*
 * Static helpers called from views: image URLs for the configured CDN, share links for three
 * social networks, half-hour reservation time slots, label formatting, hashing and config lookups.
 * A static initializer reads the image provider and its URL parts from the config/general bundle
 * once, at class load. The Spring-built instance stores its MessageSource statically, and the
 * Facebook share link needs it. All share link builders derive the restaurant page address from
 * the current request through a chain of private URL helpers. The time slot method rounds its
 * bounds before splitting ranges that cross midnight.
 */
package com.ro.lib.web.util;

import com.ro.lib.content.entity.restaurant.RestaurantEntity;
import com.ro.lib.util.IdUtils;
import com.ro.lib.util.TRIMURLShortener;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

@Component
public class JspHelper {

    public static final String USER_AVATAR_DIRECTORY = "user_avatar";
    public static final String HOME_DIRECTORY = "home";

    private static final ImageProvider provider;
    private static final String baseImageUrl;
    private static final String cloudImageS3;
    private static final String imageExtention;
    private static final String imageFilters;

    private static MessageSource messageSource;

    static {
        // Provider-specific keys are built from the provider name exactly as written in the
        // bundle, so a name of cloudinary reads image.cloudinary.provider_base, while the enum
        // lookup uses its upper-cased form; an unknown name or a missing key throws during class
        // initialization.
        ResourceBundle rb = ResourceBundle.getBundle("config/general");
        String providerName =  rb.getString("image.provider");
        String prop;
        provider = ImageProvider.valueOf(providerName.toUpperCase());

        prop = "image." + providerName + ".provider_base";
        baseImageUrl = rb.getString(prop);

        prop = "image." + providerName + ".default_ext";
        imageExtention = rb.getString(prop);

        prop = "image." + providerName + ".filters";
        imageFilters = rb.getString(prop);

        // The s3 key is read whatever the provider is, so the bundle must define it even when only
        // the Cloudinary form of URL is built.
        prop = "image.maxcdn.s3";
        cloudImageS3 = rb.getString(prop);
    }

    /**
     * Stores the injected MessageSource statically; getFacebookShareLink depends on this having
     * run.
     */
    public JspHelper(MessageSource messageSource) {
        setMessageSource(messageSource);
    }

    public static long generateNewId() {
        return IdUtils.newID();
    }

    private enum ImageProvider {
        MAXCDN,
        CLOUDINARY
    };

    public static String getImageUrl(Integer width, Integer height, String imageName) {
        return getImageUrl(width, height, imageName, imageFilters);
    }

    public static String getImageUrlInDirectory(Integer width, Integer height, String directory, String imageName) {
        return getImageUrl(width, height, directory + "/" + imageName, imageFilters);
    }

    public static String getUserAvatarImageUrl(Integer width, Integer height, String imageName) {
        return getImageUrlInDirectory(width, height, JspHelper.USER_AVATAR_DIRECTORY, imageName);
    }

    public static String getHomeImageUrl(Integer width, Integer height, String cityShortName) {
        return getImageUrlInDirectory(width, height, JspHelper.HOME_DIRECTORY, cityShortName);
    }

    /**
     * A null or empty filter falls back to the configured filters. For width 250, height 250 and
     * name 123, MAXCDN gives base + filters + '/250x250/' + s3 prefix + '123.' + extension, and
     * CLOUDINARY gives base + 'w_250,h_250,' + filters + '/123.' + extension.
     */
    public static String getImageUrl(Integer width, Integer height, String imageName, String filter) {
        if (filter == null || filter.length() == 0) {
            filter = imageFilters;
        }
        switch (provider) {
            case MAXCDN: {
                return baseImageUrl + filter + "/"  + width + "x" + height + "/" + cloudImageS3 + imageName + "." + imageExtention;
            }
            case CLOUDINARY: {
                return baseImageUrl + "w_" + width + ",h_" + height + "," + filter + "/" + imageName + "." + imageExtention;
            }
        }
        // The switch returns for both enum constants, so this line only satisfies the compiler; it
        // repeats the Cloudinary form.
        return baseImageUrl + "w_" + width + ",h_" + height + "," + filter + "/" + imageName + "." + imageExtention;
    }

    /**
     * Joins the elements' toString values with glue between them but not after the last, so [a, b,
     * c] with ', ' gives 'a, b, c'; a null or empty list gives an empty string, and a null element
     * throws.
     */
    public static String implode(List list, String glue) {
        if (list == null) {
            return "";
        }
        StringBuilder value = new StringBuilder();
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            value.append(list.get(i).toString());
            if (i != size - 1) {
                value.append(glue);
            }
        }
        return value.toString();
    }

    /**
     * Turns a property path into a readable label. Camel case is split, and a dot between a
     * lowercase letter and a letter becomes a space. An optional function name is then prefixed,
     * the whole text is lower-cased, and its first letter is capitalized. For example,
     * address.cityName with func sum becomes 'Sum of address city name'.
     */
    public static String entityPropertyName(String propName, String func) {
        String regex = "([a-z])([A-Z])";
        String replacement = "$1 $2";
        propName = propName.replaceAll(regex, replacement);

        regex = "([a-z])\\.([a-zA-Z])";
        propName = propName.replaceAll(regex, replacement);

        if (func != null && func.length() > 0) {
            propName = func + " of " + propName;
        }

        return StringUtils.capitalize(propName.toLowerCase());
    }

    /**
     * Reads a possibly nested bean property through PropertyUtils; a null value shows as '-', and
     * any lookup failure prints the stack trace and shows 'Undefined'.
     */
    public static String entityPropertyValue(Object target, String expression) {
        try {
            Object value = PropertyUtils.getProperty(target, expression);
            return value == null ? "-" : value.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Undefined";
    }

    /**
     * Negating padding before minusDays makes a positive padding move forward, so 3 gives the date
     * three days after today and -1 gives yesterday; padding must not be null.
     */
    public static LocalDate getLocalDate(Integer padding){
        LocalDate today = new LocalDate() ;
        today = today.minusDays(padding.intValue()*-1);
        return today;
    }

    public static boolean isContains(List list, Object object){
        return list.contains(object) ;
    }

    public static String replaceAll(String string, String pattern, String replacement){
        return string.replaceAll(pattern, replacement);
    }

    /**
     * The restaurant's twitter field selects the form. When it is empty, the message has the
     * hashtagged name and neighborhood, the fixed handle and the link. A GROUP| prefix inserts the
     * text after the prefix before the handle. A WHITE_LABEL| prefix inserts that text and leaves
     * out the handle and the link. Any other value stands in place of the name, without a hashtag.
     * The message is URL-encoded as UTF-8 so it can go straight into a query string.
     */
    public static String getTwitterMessage(RestaurantEntity restaurantEntity, String restUrl) throws UnsupportedEncodingException {

        String GROUP = "GROUP|";
        String WHITE_LABEL = "WHITE_LABEL|";

        String rest = restaurantEntity.getName() + " " + restaurantEntity.getNeighborhood().getDisplayName();
        String twitterAccount = restaurantEntity.getTwitter();

        String message;
        if(StringUtils.isEmpty(twitterAccount)) {
            message = "I just made an online restaurant reservation at #" + rest + " using @ReserveOut " + restUrl;
        } else if(twitterAccount.startsWith(GROUP)) {
            message = "I just made an online restaurant reservation at #" + rest + " " + restaurantEntity.getTwitter().substring(GROUP.length()) + " using @ReserveOut " + restUrl;
        } else if(twitterAccount.startsWith(WHITE_LABEL)) {
            message = "I just made an online restaurant reservation at #" + rest + " " + restaurantEntity.getTwitter().substring(WHITE_LABEL.length());
        } else {
            message = "I just made an online restaurant reservation at " + twitterAccount + " " + restaurantEntity.getNeighborhood().getDisplayName() + " using @ReserveOut " + restUrl ;
        }

        return URLEncoder.encode(message, "UTF-8");
    }


    public static String urlEncode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Null, empty or whitespace-only input is returned unchanged without calling the shortener.
     */
    public static String urlShortener(String url) {
        if (!StringUtils.isNotBlank(url) ) {
            return url;
        }

        return TRIMURLShortener.urlShortening(url);
    }

    /**
     * Hashes the bytes of value in the platform default charset; BigInteger's hex form drops
     * leading zero digits, hence the padding loop. value must not be null.
     */
    public static String md5(String value) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(value.getBytes());
            byte[] digest = m.digest();
            BigInteger bigInt = new BigInteger(1,digest);
            String hashtext = bigInt.toString(16);
            // Zero pad to the full 32 chars.
            while(hashtext.length() < 32 ){
                hashtext = "0"+hashtext;
            }
            return hashtext;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the restaurant's public page address, then a tweet intent link whose text is the
     * encoded message; if building the message fails, the text is left empty instead of failing
     * the page.
     */
    public static String getTwitterShareLink(RestaurantEntity restaurant, ServletRequest servletRequest, String cityShortName, String locale) {
        String url = getExternalRestaurantUrl(servletRequest,cityShortName,locale,restaurant.getCleanUrl());
        String twitterMessage = null;
        try {
            twitterMessage = getTwitterMessage(restaurant, url);
        } catch (Exception e) {
            twitterMessage = "";
        }
        String shareLink = "https://twitter.com/intent/tweet?text=" + twitterMessage + "&sugexp=chrome,mod=3&sourceid=chrome&ie=UTF-8";
        return shareLink;
    }

    /**
     * Prefers a Facebook app key configured for the restaurant's client and falls back to the
     * global key when the per-client lookup returns null. The heading is the
     * social.facebook_content message, with the restaurant's encoded name as argument, in the
     * locale from getLocale. The picture is a 250 by 250 image named by the default image id. The
     * description is the URL-encoded headline, or the raw headline if encoding throws.
     */
    public static String getFacebookShareLink(RestaurantEntity restaurant, ServletRequest servletRequest, String cityShortName, String locale) {
        Locale localeSpring = getLocale(locale);

        String facebookAppId = null;
        final String clientFacebookId = JspConfigurationHelper.getFacebookApikey(restaurant.getClient().getId());
        if (clientFacebookId != null) {
            facebookAppId = clientFacebookId;
        } else {
            facebookAppId = JspConfigurationHelper.getFacebookApikey();
        }
        StringBuilder link = new StringBuilder();

        String facebookContent = messageSource.getMessage("social.facebook_content", new
                        String[]{restaurant.getEncodedName()},
                localeSpring);
        String facebookLink = getExternalRestaurantUrl(servletRequest,cityShortName,locale,restaurant.getCleanUrl()); // Url link back that user can click on
        String facebookImage = getImageUrl(250, 250, String.valueOf(restaurant.getDefaultImage().getId())); // Url image to load
        String facebookDescription = null; //Url description shown below the link
        try {
            facebookDescription = JspHelper.urlEncode(restaurant.getHeadline());
        } catch (Exception e) {
            facebookDescription = restaurant.getHeadline();
        }
        final String facebookCallback = JspConfigurationHelper.getFacebookCallback();

        link.append("https://www.facebook.com/dialog/feed?app_id=");
        link.append(facebookAppId);
        link.append("&name="); // Heading 1: Content
        link.append(facebookContent);
        link.append("&link="); //Url link back that user can click on
        link.append(facebookLink);
        link.append("&picture="); //Url image to load
        link.append(facebookImage);
        link.append("&description="); //Url description shown below the link
        link.append(facebookDescription);
        link.append("&display=popup");
        link.append("&redirect_uri=");
        link.append(facebookCallback);
        return link.toString();
    }

    public static String getGoogleShareLink(RestaurantEntity restaurant, ServletRequest servletRequest, String cityShortName, String locale) {
        StringBuilder link = new StringBuilder();

        String restaurantLink = getExternalRestaurantUrl(servletRequest,cityShortName,locale,restaurant.getCleanUrl());
        link.append("https://plus.google.com/share?url=");
        link.append(restaurantLink);

        return link.toString();
    }

    /**
     * Appends the clean URL to the home address, so city abc, locale en and clean URL some-place
     * give '.../abc-en/some-place'.
     */
    private static String getExternalRestaurantUrl(ServletRequest servletRequest, String cityShortName, String locale, String restaurantCleanUrl) {
        return getExternalHomeUrl(servletRequest, cityShortName, locale) + "/" + restaurantCleanUrl; // Url link back that user can click on
    }

    private static String getExternalHomeUrl(ServletRequest servletRequest, final String cityShortName, final String locale) {
        String baseUrl = getExternalUrl(servletRequest);
        String url = baseUrl + "/" + cityShortName + "-" + locale;
        return url;
    }

    private static String getExternalUrl(ServletRequest servletRequest) {
        return servletRequest.getScheme() + "://" + servletRequest.getServerName() + ":" + servletRequest.getServerPort() + servletRequest.getServletContext().getContextPath();
    }

    /**
     * Only 'ar', in any case, maps to Arabic for Saudi Arabia; null, empty and every other value
     * give English.
     */
    public static Locale getLocale(String locale) {
        Locale localeSpring = Locale.ENGLISH;
        if (!StringUtils.isEmpty(locale)) {
            if ("ar".equalsIgnoreCase(locale)) {
                localeSpring = new Locale("ar", "SA");
            }
        }
        return localeSpring;
    }

    /**
     * Both times must be non-null. For start 18:10 and end 01:20, rounding gives 18:30 and 01:00;
     * since the start is then after the end, slots run from 18:30 to 23:30 and then from 00:00 to
     * 01:00, in that order.
     */
    public static List<LocalTime> getTimeSlotOptions(LocalTime startTime, LocalTime endTime) {
        List<LocalTime> timeOptions = new ArrayList<LocalTime>();
        // Round start and end times to half-hour slots
        startTime = JspHelper.adjustStartTime(startTime);
        endTime = JspHelper.adjustEndtime(endTime);

        LocalTime startTimeNextDay = null;
        LocalTime endTimeNextDay = null;

        // Split into two ranges when the end time falls on the next day
        if (startTime.isAfter(endTime)) {
            startTimeNextDay = new LocalTime(0,0);
            endTimeNextDay = endTime;
            endTime = new LocalTime(23,30);
        }

        timeOptions.addAll(generateTimeSlots(startTime, endTime));

        if (startTimeNextDay != null && endTimeNextDay != null) {
            timeOptions.addAll(generateTimeSlots(startTimeNextDay, endTimeNextDay));
        }

        return timeOptions;
    }

    /**
     * Rounds down to a half hour: minutes 1 to 29 become :00 and minutes 31 to 59 become :30, so
     * 22:45 gives 22:30; times already on :00 or :30 are returned as given, and null returns null.
     */
    public static LocalTime adjustEndtime(LocalTime endTime) {
        if (endTime == null) {
            return null;
        }
        if (endTime.getMinuteOfHour() > 0 && endTime.getMinuteOfHour() < 30){
            endTime = new LocalTime(endTime.getHourOfDay(),0) ;
        } else if (endTime.getMinuteOfHour() > 30 && endTime.getMinuteOfHour() <= 59){
            endTime = new LocalTime(endTime.getHourOfDay() ,30) ;
        }
        return endTime;
    }

    /**
     * Rounds up to a half hour: minutes 1 to 29 become :30 and minutes 31 to 59 move to the next
     * hour, with 23:45 wrapping to 00:00; null returns null.
     */
    public static LocalTime adjustStartTime(LocalTime startTime) {
        if (startTime == null) {
            return null;
        }
        if (startTime.getMinuteOfHour() > 0 && startTime.getMinuteOfHour() < 30){
            startTime = new LocalTime(startTime.getHourOfDay(),30) ;
        } else if (startTime.getMinuteOfHour() > 30 && startTime.getMinuteOfHour() <= 59){
            if ( startTime.getHourOfDay() < 23) {
                startTime = new LocalTime(startTime.getHourOfDay() + 1, 0);
            } else {
                startTime = new LocalTime(0,0);
            }
        }
        return startTime;
    }

    /**
     * Lists every half-hour step from start up to and including end, so 10:00 to 11:00 gives
     * 10:00, 10:30 and 11:00; a start after the end gives an empty list.
     */
    private static List<LocalTime> generateTimeSlots(LocalTime startTime, LocalTime endTime) {
        List<LocalTime> timeOptions = new ArrayList<LocalTime>();
        LocalTime currentTime = startTime;
        LocalTime nextTime = null;

        while(currentTime.isBefore(endTime) || currentTime.equals(endTime)) {
            timeOptions.add(currentTime);
            nextTime = currentTime.plusMinutes(30);
            if (!nextTime.isAfter(currentTime)) { // Stop when the time wraps past midnight
                break;
            }
            currentTime = nextTime;
        }

        return timeOptions;
    }

    /**
     * Looks up socialMedia.city in the config/social-media-link bundle first and falls back to the
     * plain socialMedia key; returns null when neither key exists.
     */
    public static String getSocialLink(String socialMedia, String city) {
        ResourceBundle rs = ResourceBundle.getBundle("config/social-media-link");
        String socialLink = null;

        try {
            socialLink = rs.getString(socialMedia + "." + city);
        } catch (Exception e) {}

        if (socialLink == null) {
            try {
                socialLink = rs.getString(socialMedia);
            } catch (Exception e) {}
        }

        return socialLink;
    }

    public static void setMessageSource(MessageSource messageSource) {
        JspHelper.messageSource = messageSource;
    }
}
