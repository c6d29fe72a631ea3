package com.ro.lib.web.breadcrumb;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Reprezinta informatia de navigare de tipul breadcrumb, foloseste pentru prezentarea acesteia
 *
 */
@Data
public class BreadcrumbNavigation {
    private final List<Breadcrumb> breadcrumbs = new ArrayList<>();

    public void addBreadcrumb(Breadcrumb breadcrumb){ breadcrumbs.add(breadcrumb); }
}
