CREATE TABLE country (
    id BIGINT PRIMARY KEY,
    iso2 CHAR(2) NOT NULL
);

CREATE TABLE city (
    id BIGINT PRIMARY KEY,
    display_name VARCHAR(255) NOT NULL,
    default_city BOOLEAN DEFAULT FALSE NOT NULL,
    active BOOLEAN DEFAULT TRUE NOT NULL,
    country_id BIGINT NOT NULL REFERENCES country (id)
);
