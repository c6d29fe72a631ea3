/*
 * Renders the single example page. It builds a fixed sample restaurant and its breadcrumb trail,
 * then fills the model with the signed-in user, the city detected from the request, a shortened
 * link, time slots and a visit status. It returns the view name that ExampleConfig's resolver
 * turns into a JSP. It depends on the interceptors having run first, because the user comes from
 * AuthContext and the base URL from RequestContext.
 */
package com.ro.example;

import com.ro.lib.auth.service.AuthContext;
import com.ro.lib.content.entity.restaurant.ClientEntity;
import com.ro.lib.content.entity.restaurant.ImageEntity;
import com.ro.lib.content.entity.restaurant.NeighborhoodEntity;
import com.ro.lib.content.entity.restaurant.RestaurantEntity;
import com.ro.lib.web.breadcrumb.Breadcrumb;
import com.ro.lib.web.breadcrumb.BreadcrumbNavigation;
import com.ro.lib.web.service.GeoService;
import com.ro.lib.web.util.JspHelper;
import com.ro.lib.web.util.JspVisitHelper;
import com.ro.lib.web.util.RequestContext;

import javax.servlet.http.HttpServletRequest;

import org.joda.time.LocalTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class ExampleController {

    @Autowired
    private AuthContext authContext;
    @Autowired
    private GeoService geoService;

    /**
     * The query parameters are parsed as given. A start or end that isn't a time like "22:10"
     * makes LocalTime.parse throw, and the request fails.
     */
    @GetMapping("/")
    public String example(HttpServletRequest request, @RequestParam(defaultValue = "22:10") String start,
            @RequestParam(defaultValue = "01:40") String end, @RequestParam(defaultValue = "CONFIRMED") String status,
            Model model) {
        RestaurantEntity restaurant = restaurant();
        BreadcrumbNavigation navigation = new BreadcrumbNavigation();
        navigation.addBreadcrumb(new Breadcrumb("Home", "/"));
        navigation.addBreadcrumb(new Breadcrumb("London", "/london-en"));
        navigation.addBreadcrumb(new Breadcrumb(restaurant.getName(), "/london-en/" + restaurant.getCleanUrl()));

        // Null when neither a cookie nor the session signed the user in, so the page has to handle
        // that case.
        model.addAttribute("authenticationDetails", authContext.getAuthenticationDetails());
        model.addAttribute("city", geoService.detectCity(request));
        model.addAttribute("restaurant", restaurant);
        // Calls the shortening service on every request and uses the full link when the service
        // fails. The link is the base URL, then /london-en/, then the clean URL.
        model.addAttribute("shortUrl", JspHelper.urlShortener(
            RequestContext.get().getBaseUrl() + "/london-en/" + restaurant.getCleanUrl()));
        // With the default parameters the range crosses midnight: 22:10 to 01:40 gives half-hour
        // slots from 22:30 through 01:30.
        model.addAttribute("timeSlots", JspHelper.getTimeSlotOptions(LocalTime.parse(start), LocalTime.parse(end)));
        model.addAttribute("visitStatus", JspVisitHelper.getVisitStatus(status, "en"));
        model.addAttribute("navigation", navigation);
        return "example";
    }

    /**
     * Public and static so the tests build the same sample. They expect client id 7, default image
     * id 12 and this clean URL, so changing any of these changes their expected links.
     */
    public static RestaurantEntity restaurant() {
        RestaurantEntity restaurant = new RestaurantEntity();
        restaurant.setName("Dar Zaman");
        restaurant.setNeighborhood(new NeighborhoodEntity());
        restaurant.getNeighborhood().setDisplayName("Soho");
        restaurant.setTwitter("@darzaman");
        restaurant.setCleanUrl("dar-zaman");
        restaurant.setClient(new ClientEntity());
        restaurant.getClient().setId(7);
        restaurant.setDefaultImage(new ImageEntity());
        restaurant.getDefaultImage().setId(12);
        restaurant.setHeadline("Levantine grill & bar");
        return restaurant;
    }
}
