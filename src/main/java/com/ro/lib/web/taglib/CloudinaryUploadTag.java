package com.ro.lib.web.taglib;

import com.ro.lib.util.JsonUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import lombok.Data;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Renders a file input that posts straight to Cloudinary, plus a hidden field named by htmlId.
 * Settings are read once per class load.
 */
@Data
public class CloudinaryUploadTag extends TagSupport {

    private static final long serialVersionUID = -6779692112137889433L;

    private static final String apiKey;
    private static final String apiSecret;
    private static final String cloudName;
    private static final String debug;

    private String uploadId;
    private String htmlId = "cloudinaryTag";

    @Override
    public int doStartTag() throws JspException {
        try {
            // The markup is written before any body handling; an IOException here is printed, and
            // the tag still returns normally.
            pageContext.getOut().append(getImageUpload(uploadId, htmlId));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Any body content of the tag is never evaluated.
        return SKIP_BODY;
    }

    /**
     * Add an image upload tag to an html form. The image uploaded will be
     * stored in cloudinary and not posted back to the server. Instead a
     * hidden field will be filled with the new ID of the image and can then
     * be inserted into the database.
     */
    public String getImageUpload(String uploadId, String htmlId) {
        String imageName = uploadId;
        // In debug mode the first run of ten digits is replaced by a fixed value
        if ("true".equals(debug)) {
            // Only the exact lowercase value "true" switches this on. If no ten-digit run is
            // present, the name is left as it is.
            imageName = imageName.replaceFirst("\\d{10}", "99999999");
        }

        String cloudinary = "https://api.cloudinary.com";
        String cloudinaryUploadUrl = StringUtils.join(new String[] {
            cloudinary, "v1_1", cloudName, "image", "upload"}, "/");

        Map<String, Object> params = new HashMap<>();
        // The timestamp is in whole seconds, e.g. 1700000123456 ms becomes "1700000123".
        params.put("timestamp",
            Long.toString(System.currentTimeMillis() / 1000L));
        params.put("tags", "imageUpload");
        params.put("headers", null);
        params.put("eager_notification_url", null);
        params.put("notification_url", null);
        params.put("callback", null);
        params.put("eager", null);
        params.put("public_id", imageName);
        params.put("format", null);
        params.put("type", null);
        // The signature must be computed at this point. Keys added after it (api_key, cloud_name,
        // resource_type) stay out of the signed string, and the signature itself is never signed.
        params.put("signature", apiSignRequest(params, apiSecret));
        params.put("api_key", apiKey);
        params.put("cloud_name", cloudName);
        params.put("resource_type", "image");

        // Blank values are not sent to cloudinary
        Iterator<Object> iterator = params.values().iterator();
        while (iterator.hasNext()) {
            String value = (String) iterator.next();
            if (StringUtils.isBlank(value)) {
                iterator.remove();
            }
        }

        StringBuilder builder = new StringBuilder();
        builder.append("<span class='btn btn-success fileinput-button'>");
        builder.append("<i class='icon-plus icon-white'></i>");
        builder.append("<span>Select image...</span>");

        builder.append("<input type='file' name='file' data-url='")
            .append(cloudinaryUploadUrl).append("' data-form-data='")
            .append(StringEscapeUtils.escapeHtml4(JsonUtils.instance.encode(params)))
            .append("' data-cloudinary-field='").append(htmlId)
            .append("' class='ro-fileupload ").append(htmlId)
            .append("' data-next-id='").append(imageName).append("'/>");

        builder.append("</span>");

        builder
            .append("\n<div id='progress' class='progress progress-success progress-striped'>");
        builder.append("<div class=\"bar\"></div>");
        builder.append("</div>");

        builder.append("\n<input type=\"hidden\" id=\"").append(htmlId)
            .append("\" name=\"").append(htmlId).append("\">");
        return builder.toString();
    }

    /**
     * A cloudinary function that is used to create the cloudinary signature.
     * This is called via the getImageUpload function.
     */
    public String apiSignRequest(Map<String, Object> paramsToSign,
            String apiSecret) {
        // Keys are sorted by the TreeMap and joined as key=value with "&". For example
        // {timestamp=100, tags=a, public_id=x} gives "public_id=x&tags=a&timestamp=100". The
        // secret is appended before taking the SHA-1, which is returned as 40 hex characters.
        Collection<String> params = new ArrayList<>();

        for (Entry<String, Object> param : new TreeMap<>(paramsToSign)
            .entrySet()) {
            // Collection values are joined with commas. Null values are neither Collection nor
            // String, so they are skipped, as are blank strings.
            if (param.getValue() instanceof Collection) {
                params.add(param.getKey() + "="
                    + StringUtils.join((Collection<String>) param.getValue(), ","));
            } else if (param.getValue() instanceof String) {
                String value = (String) param.getValue();
                if (StringUtils.isNotBlank(value)) {
                    params.add(param.getKey() + "=" + value);
                }
            }
        }

        String to_sign = StringUtils.join(params, "&");
        MessageDigest md = null;

        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Unexpected exception", e);
        }

        byte[] digest = md.digest((to_sign + apiSecret).getBytes());
        return Hex.encodeHexString(digest);
    }

    static {
        // A missing bundle or key throws MissingResourceException during class initialization, and
        // the tag class then cannot load.
        ResourceBundle bundle = ResourceBundle.getBundle("config/general");
        apiKey = bundle.getString("cloudinary.api.key");
        apiSecret = bundle.getString("cloudinary.api.secret");
        cloudName = bundle.getString("cloudinary.cloud-name");
        debug = bundle.getString("cloudinary.debug");
    }
}
