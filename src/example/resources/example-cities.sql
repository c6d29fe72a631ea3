INSERT INTO country (id, iso2) VALUES (1, 'GB'), (2, 'US');
INSERT INTO city (id, display_name, default_city, active, country_id) VALUES
    (1, 'London', TRUE, TRUE, 1),
    (2, 'St Helens', FALSE, TRUE, 1),
    (3, 'Chicago', FALSE, TRUE, 2);
