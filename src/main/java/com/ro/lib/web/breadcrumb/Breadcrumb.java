/*
 * Lombok builds the two-argument constructor in field order, label then link, so swapping the
 * fields would swap every caller's arguments.
 */
package com.ro.lib.web.breadcrumb;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One step of a {@link BreadcrumbNavigation}: the label shown and the link it goes to.
 */
@Data
@AllArgsConstructor
public class Breadcrumb {

    private String label;
    private String link;
}
