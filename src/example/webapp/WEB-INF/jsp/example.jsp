<%@ page contentType="text/html; charset=UTF-8" import="com.ro.lib.web.util.JspHelper" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="ro" uri="http://ro.com/lib/tags" %>
<!DOCTYPE html>
<html>
<head><title>${restaurant.name}</title></head>
<body>
<p><c:forEach var="crumb" items="${navigation.breadcrumbs}" varStatus="step">
    <a href="${crumb.link}">${crumb.label}</a><c:if test="${!step.last}"> &gt; </c:if>
</c:forEach></p>
<dl>
    <dt>Signed in</dt>
    <dd><c:choose>
        <c:when test="${empty authenticationDetails}">nobody</c:when>
        <c:otherwise>user ${authenticationDetails.userId} by ${authenticationDetails.authenticationType}</c:otherwise>
    </c:choose></dd>
    <dt>Detected city</dt>
    <dd>${empty city ? 'none' : city.displayName}</dd>
    <dt>Image</dt>
    <dd>${JspHelper.getImageUrl(250, 250, restaurant.defaultImage.id)}</dd>
    <dt>Share</dt>
    <dd><a href="${JspHelper.getTwitterShareLink(restaurant, pageContext.request, 'london', 'en')}">Twitter</a>
        <a href="${JspHelper.getFacebookShareLink(restaurant, pageContext.request, 'london', 'en')}">Facebook</a>
        <a href="${JspHelper.getGoogleShareLink(restaurant, pageContext.request, 'london', 'en')}">Google</a></dd>
    <dt>Short URL</dt>
    <dd>${shortUrl}</dd>
    <dt>Time slots</dt>
    <dd><c:forEach var="slot" items="${timeSlots}">${slot.toString('HH:mm')} </c:forEach></dd>
    <dt>Visit status</dt>
    <dd>${visitStatus}</dd>
    <dt>Facebook page</dt>
    <dd>${JspHelper.getSocialLink('facebook', 'london')}</dd>
</dl>
<ro:cloudinaryUpload uploadId="${JspHelper.generateNewId()}" htmlId="imageId"/>
<ro:s3Upload uploadId="${JspHelper.generateNewId()}" directory="restaurants"/>
</body>
</html>
