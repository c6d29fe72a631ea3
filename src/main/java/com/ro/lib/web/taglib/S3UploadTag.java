/*
 * Renders a JSP tag as HTML that lets the browser post an image straight to an S3 bucket, followed
 * by progress-bar markup. Credentials, bucket and a debug flag are read once, when the class
 * loads. doStartTag passes the tag's directory, uploadId and htmlId to the three-argument
 * getImageUpload. That method builds the object key, makes a base64 JSON policy that allows only
 * that key, signs it through getSignature, and embeds the key, policy and signature as hidden form
 * fields.
 */
package com.ro.lib.web.taglib;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import lombok.Data;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

@Data
public class S3UploadTag extends TagSupport {

    private static final long serialVersionUID = -6779692112137889433L;

    private static final String apiKey;
    private static final String apiSecret;
    private static final String bucketName;
    private static final String debug;

    private String uploadId;
    private String htmlId = "s3Tag";
    private String directory;

    @Override
    public int doStartTag() throws JspException {
        try {
            // directory may be unset, in which case the key has no folder prefix.
            pageContext.getOut().append(
                    getImageUpload(directory, uploadId, htmlId));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return SKIP_BODY;
    }

    public String getImageUpload(String uploadId, String htmlId) {
        // A null directory gives a key without a folder prefix.
        return getImageUpload(null, uploadId, htmlId);
    }

    public String getImageUpload(String directory, String uploadId,
            String htmlId) {
        String imageName = uploadId;
        // In debug mode the first run of ten digits is replaced by a fixed value
        if ("true".equals(debug)) {
            // For example, "img1234567890" becomes "img99999999", and a name with no run of ten
            // digits is left as it is; uploadId must be non-null here.
            imageName = imageName.replaceFirst("\\d{10}", "99999999");
        }

        String imagePath = imageName;
        // Both null and "" skip the prefix; directory "avatars" with name "u1" gives the key path
        // "avatars/u1".
        if (!StringUtils.isEmpty(directory)) {
            imagePath = directory + "/" + imageName;
        }

        // The ".jpg" suffix must match the one added to the key field below, because the policy
        // names that exact key and S3 rejects a post whose key differs.
        String policy = Base64.encodeBase64String(getPolicy(imagePath + ".jpg")
                .getBytes());
        // The signature covers the base64 text of the policy, not the raw JSON.
        String signature = getSignature(policy);

        StringBuilder builder = new StringBuilder();
        builder.append("<span class='btn btn-success fileinput-button'>");
        builder.append("<i class='icon-plus icon-white'></i>");
        builder.append("<span>Select image...</span>");

        builder.append("<form action=\"//s3-eu-west-1.amazonaws.com/")
                .append(bucketName)
                .append("/\" method=\"POST\" enctype=\"multipart/form-data\" class=\"direct-upload\" data-next-id='")
                .append(imagePath).append("'>");

        builder.append("    <input type=\"hidden\" name=\"key\" value=\"")
                .append(imagePath).append(".jpg\" />");

        builder.append("    <input type=\"hidden\" name=\"AWSAccessKeyId\" value=\"")
                .append(apiKey).append("\" />");

        // These two values must match the acl and success_action_status conditions written into
        // the policy.
        builder.append("    <input type=\"hidden\" name=\"acl\" value=\"private\" />");
        builder.append("    <input type=\"hidden\" name=\"success_action_status\" value=\"201\" />");

        builder.append("    <input type=\"hidden\" name=\"policy\" value=\"")
                .append(policy).append("\" />");

        builder.append("    <input type=\"hidden\" name=\"signature\" value=\"")
                .append(signature).append("\" />");

        builder.append("    <input type=\"file\" name=\"file\" />");
        builder.append("</form>");

        builder.append("</span>");

        builder.append("\n<div id='progress' class='progress progress-success progress-striped'>");
        builder.append("<div class=\"bar\"></div>");
        builder.append("</div>");

        return builder.toString();
    }

    private String getPolicy() {
        String expiary = new LocalDateTime(DateTimeZone.UTC).plusHours(6).toString(
                "yyyy-MM-dd'T'HH:mm:ss'Z'");
        return String
                .format("{\"expiration\": \"%s\", \"conditions\": [{\"bucket\": \"%s\"},[\"starts-with\", \"$key\", \"\"],{\"acl\": \"private\"},{\"success_action_status\": \"201\"}]}",
                        expiary, bucketName);
    }

    private String getPolicy(String key) {
        // The policy expires six hours after the current UTC time, so a page left open longer can
        // no longer upload.
        String expiary = new LocalDateTime(DateTimeZone.UTC).plusHours(6).toString(
                "yyyy-MM-dd'T'HH:mm:ss'Z'");
        return String
                .format("{\"expiration\": \"%s\", \"conditions\": [{\"bucket\": \"%s\"},{\"key\": \"%s\"},{\"acl\": \"private\"},{\"success_action_status\": \"201\"}]}",
                        expiary, bucketName, StringEscapeUtils.escapeJson(key));
    }

    private String getSignature(String policy) {
        try {
            Mac hmac = Mac.getInstance("HmacSHA1");
            hmac.init(new SecretKeySpec(apiSecret.getBytes("UTF-8"),
                    "HmacSHA1"));
            // Any line breaks are removed so the signature fits in a single attribute value.
            return Base64.encodeBase64String(hmac.doFinal(policy
                    .getBytes("UTF-8"))).replaceAll("\n", "");
        } catch (Exception ex) {
            // Any failure here yields an empty signature, and the form is still rendered with it.
            return "";
        }
    }

    static {
        // A missing key in the bundle throws while the class loads, so the tag cannot be used at
        // all.
        ResourceBundle bundle = ResourceBundle.getBundle("config/general");
        apiKey = bundle.getString("s3.api.key");
        apiSecret = bundle.getString("s3.api.secret");
        bucketName = bundle.getString("s3.bucket-name");
        debug = bundle.getString("s3.debug");
    }
}
