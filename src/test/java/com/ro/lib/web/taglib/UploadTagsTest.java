/*
 * Renders the two upload tags into a mock page and checks their signatures by recomputing them
 * from the keys in config/general. For the Cloudinary tag it checks a SHA-1 over the sorted signed
 * parameters plus the secret. For the S3 tag it checks an HMAC-SHA1 over the Base64 policy, and
 * that the policy names exactly its bucket and key with about six hours left before it expires.
 */
package com.ro.lib.web.taglib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

class UploadTagsTest {

    /**
     * The tests read their expected keys and secrets from this bundle, so the expected values
     * follow whatever it holds.
     */
    private static final ResourceBundle config = ResourceBundle.getBundle("config/general");

    private static String render(TagSupport tag) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockPageContext pageContext = new MockPageContext(new MockServletContext(), null, response);
        tag.setPageContext(pageContext);
        // The tag must write everything in doStartTag and skip its body.
        assertEquals(Tag.SKIP_BODY, tag.doStartTag());
        // The JSP writer buffers, so the response holds nothing until it is flushed.
        pageContext.getOut().flush();
        return response.getContentAsString();
    }

    private static String attribute(String html, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(html);
        // Fails with the pattern as its message when nothing matches. Only group 1 of the first
        // match is returned.
        assertTrue(matcher.find(), regex);
        return matcher.group(1);
    }

    @Test
    void cloudinaryTagSignsItsUploadParameters() throws Exception {
        CloudinaryUploadTag tag = new CloudinaryUploadTag();
        tag.setUploadId("1700000000123");
        tag.setHtmlId("imageId");
        String html = render(tag);

        // The JSON sits HTML-escaped inside a single-quoted attribute, so it is unescaped before
        // parsing.
        String json = StringEscapeUtils.unescapeHtml4(attribute(html, "data-form-data='([^']*)'"));
        Map<?, ?> params = new ObjectMapper().readValue(json, Map.class);
        // Exactly these keys must be present, so an extra or missing field fails.
        assertEquals(Set.of("public_id", "tags", "timestamp", "signature", "api_key", "cloud_name", "resource_type"), params.keySet());
        // Only public_id, tags and timestamp are signed, joined in alphabetical order. The api
        // key, cloud name and resource type are left out.
        String signed = "public_id=1700000000123&tags=imageUpload&timestamp=" + params.get("timestamp");
        // SHA-1 hex of the joined string with the secret appended directly, with no separator.
        assertEquals(DigestUtils.sha1Hex(signed + config.getString("cloudinary.api.secret")), params.get("signature"));
        assertEquals(config.getString("cloudinary.api.key"), params.get("api_key"));
        // The hidden field for the upload's id uses the htmlId as both its id and its name.
        assertTrue(html.contains("<input type=\"hidden\" id=\"imageId\" name=\"imageId\">"));
    }

    @Test
    void s3TagSignsAPolicyForExactlyItsKey() throws Exception {
        S3UploadTag tag = new S3UploadTag();
        tag.setUploadId("u1");
        tag.setDirectory("avatars");
        String html = render(tag);

        // The key is the directory, a slash, the upload id and ".jpg".
        assertEquals("avatars/u1.jpg", attribute(html, "name=\"key\" value=\"([^\"]*)\""));
        String policy = attribute(html, "name=\"policy\" value=\"([^\"]*)\"");
        Mac hmac = Mac.getInstance("HmacSHA1");
        hmac.init(new SecretKeySpec(config.getString("s3.api.secret").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // The HMAC is taken over the Base64 text of the policy, not over the decoded JSON.
        assertEquals(Base64.encodeBase64String(hmac.doFinal(policy.getBytes(StandardCharsets.UTF_8))),
            attribute(html, "name=\"signature\" value=\"([^\"]*)\""));

        JsonNode document = new ObjectMapper().readTree(Base64.decodeBase64(policy));
        String conditions = document.get("conditions").toString();
        // Compared as JSON text, so each condition must be a one-key object in exactly this form.
        assertTrue(conditions.contains("{\"bucket\":\"" + config.getString("s3.bucket-name") + "\"}"), conditions);
        assertTrue(conditions.contains("{\"key\":\"avatars/u1.jpg\"}"), conditions);
        Duration expiresIn = Duration.between(Instant.now(), Instant.parse(document.get("expiration").asText()));
        // The expiry must lie more than 359 minutes and at most six hours ahead. The minute of
        // slack covers the time between rendering and this check.
        assertTrue(expiresIn.compareTo(Duration.ofMinutes(359)) > 0 && expiresIn.compareTo(Duration.ofHours(6)) <= 0, expiresIn::toString);

        // Without a directory the key has no prefix, just "u2.jpg".
        assertEquals("u2.jpg", attribute(new S3UploadTag().getImageUpload("u2", "s3Tag"), "name=\"key\" value=\"([^\"]*)\""));
    }
}
