/*
 * Maps an HTTP request or IP address to one of the active cities known to CommonService, using a
 * GeoIP2 city database reader. The client address is taken from the first X-Forwarded-For entry,
 * or otherwise from the socket peer. It is resolved to an InetAddress and looked up in the
 * database. The resulting city name is then matched against the active cities, falling back to the
 * default city of the detected country. Lookup failures give null rather than an exception.
 */
package com.ro.lib.web.service;

import com.maxmind.geoip2.DatabaseReader;
import com.maxmind.geoip2.exception.GeoIp2Exception;
import com.maxmind.geoip2.model.CityResponse;
import com.maxmind.geoip2.record.City;
import com.maxmind.geoip2.record.Country;
import com.ro.lib.common.entity.contact.CityEntity;
import com.ro.lib.common.service.CommonService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Serviciu pentru detectarea orasului curent sau a orasului de origine a unei anumite adrese IP
 *
 */
@Service
public class GeoService {
    private static Logger log = Logger.getLogger(GeoService.class.getName());

    @Autowired
    @Qualifier("geoLookUp")
    private DatabaseReader geoReader;
    @Autowired
    private CommonService commonService;

    public static final String X_FORWARDED_FOR = "X-Forwarded-For";

    public String getRemoteAddress(HttpServletRequest request) {
        String remoteAddress = request.getHeader(X_FORWARDED_FOR) ;
        if (remoteAddress == null) {
            remoteAddress = request.getRemoteAddr();
        } else if (remoteAddress.contains(",")) {
            remoteAddress = remoteAddress.split(",")[0].trim();
        }

        return remoteAddress;
    }

    public CityResponse getCurrentCity(InetAddress ipAddress) {
        // Without a reader, every lookup logs an error and yields null.
        if(geoReader == null) {
            log.error("Cannot find GeoLite2-City.mmdb file in the classpath, it is GeoLite city database");
            return null;
        }
        try {
            return geoReader.city(ipAddress);
        } catch (IOException | GeoIp2Exception e) {
            return null;
        }
    }

    public CityEntity detectCity(HttpServletRequest request) {
        String remoteAddress = getRemoteAddress(request);
        return detectCity(remoteAddress);
    }

    /**
     * Returns null when the address cannot be resolved.
     */
    public CityEntity detectCity(String ipAddress) {
        InetAddress inetAddress = null;
        try {
            // An IP literal is parsed directly, while a host name may trigger a DNS lookup.
            inetAddress = InetAddress.getByName(ipAddress);
        } catch (UnknownHostException exception) {
            return null;
        }
        CityResponse cityResponse = getCurrentCity(inetAddress);

        if (cityResponse != null) {
            City city = cityResponse.getCity();
            Country country = cityResponse.getCountry();

            String cityName = city.getName();
            CityEntity defaultCity = null;

            // The first active city whose display name equals the looked-up name (case-sensitive,
            // null-safe) is returned immediately. Otherwise the last default city whose country
            // ISO2 code matches the looked-up country, ignoring case, is returned, or null if
            // there is none. For example, a lookup naming an unlisted city in a country with one
            // default city returns that default city.
            for (CityEntity cityEntity : commonService.getAllActiveCities()) {
                if (StringUtils.equals(cityName, cityEntity.getDisplayName())) {
                    return cityEntity;
                }

                if (cityEntity.isDefaultCity() && cityEntity.getCountry().getIso2().equalsIgnoreCase(country.getIsoCode())) {
                    defaultCity = cityEntity;
                }
            }

            return defaultCity;
        }

        return null;
    }
}
