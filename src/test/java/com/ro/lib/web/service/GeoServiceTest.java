/*
 * Runs GeoService against the real database file and the example's city rows, faking the client
 * address through the X-Forwarded-For header. Like the application, it needs the geolite.file
 * property to be set.
 */
package com.ro.lib.web.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ro.example.ExampleConfig;
import com.ro.lib.common.entity.contact.CityEntity;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;

/**
 * Against the GeoLite2 City database and the example's cities: London (the default of GB), St Helens (GB), Chicago (US).
 */
@SpringJUnitWebConfig(ExampleConfig.class)
class GeoServiceTest {

    @Autowired
    private GeoService geoService;

    private String cityOf(String forwardedFor) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        if (forwardedFor != null) {
            // Without the header, only the mock request's default remote address is left to look
            // up.
            request.addHeader(GeoService.X_FORWARDED_FOR, forwardedFor);
        }
        CityEntity city = geoService.detectCity(request);
        return city == null ? null : city.getDisplayName();
    }

    @Test
    void detectsTheCityOfTheFirstForwardedAddress() {
        // Only the first address of the list counts; the later one is ignored.
        assertEquals("St Helens", cityOf("2.125.160.216, 10.0.0.1"));
    }

    @Test
    void unknownCityGivesTheDefaultCityOfItsCountry() {
        // The detected city is not one of the active cities, so the test expects the default city
        // of that country instead.
        assertEquals("London", cityOf("92.40.0.1"));
    }

    @Test
    void addressMissingFromTheDatabaseOrUnresolvableGivesNoCity() {
        // No header leaves the mock's default remote address, and "unknown" isn't an address at
        // all; both give null.
        assertNull(cityOf(null));
        assertNull(cityOf("unknown"));
    }
}
