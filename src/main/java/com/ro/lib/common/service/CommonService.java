/*
 * Lists the active cities, each with its country's code, by querying the configured DataSource
 * through a JdbcTemplate.
 */
package com.ro.lib.common.service;

import com.ro.lib.common.entity.contact.CityEntity;
import com.ro.lib.common.entity.contact.CountryEntity;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Reads the cities and countries of the schema in schema/common.sql.
 */
@Service
public class CommonService {

    @Autowired
    private DataSource dataSource;

    public List<CityEntity> getAllActiveCities() {
        // The inner join drops cities whose country row is missing, and ordering by id keeps the
        // list stable between calls. No active rows give an empty list.
        String sql = "SELECT ci.display_name, ci.default_city, co.iso2 FROM city ci JOIN country co ON co.id = ci.country_id"
            + " WHERE ci.active = TRUE ORDER BY ci.id";
        // Each row gets its own CountryEntity, so two cities of one country hold equal but
        // separate country objects.
        return new JdbcTemplate(dataSource).query(sql, (rs, rowNum) -> {
            CountryEntity country = new CountryEntity();
            country.setIso2(rs.getString("iso2"));
            CityEntity city = new CityEntity();
            city.setDisplayName(rs.getString("display_name"));
            city.setDefaultCity(rs.getBoolean("default_city"));
            city.setCountry(country);
            return city;
        });
    }
}
