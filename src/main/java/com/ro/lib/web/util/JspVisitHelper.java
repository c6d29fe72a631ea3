/*
 * Turns a visit status name into a localized label for views, collapsing many statuses into a few
 * message keys such as pending, confirmed, ongoing and honored. The Spring-built instance stores
 * its MessageSource in a static field, which the static methods read, so they work only after the
 * bean is constructed.
 */
package com.ro.lib.web.util;

import com.ro.lib.visit.entity.VisitEntity;

import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

@Component
public class JspVisitHelper {
	private static MessageSource messageSource;

	public JspVisitHelper(MessageSource messageSource) {
		setMessageSource(messageSource);
	}

	public static String getMessage(String code, Locale locale) {
		return messageSource.getMessage(code, null, locale);
	}

	/**
	 * visitStatus must be the exact name of a VisitStatus constant, since valueOf matches
	 * case-sensitively and throws for other names; the locale string goes through
	 * JspHelper.getLocale, so only 'ar' gives Arabic.
	 */
	public static String getVisitStatus(String visitStatus, String locale) {
		VisitEntity.VisitStatus vs = VisitEntity.VisitStatus.valueOf(visitStatus);
		if (vs == null) {
			return "";
		}

		Locale localeSpring = JspHelper.getLocale(locale);

		switch (vs) {
			case CANCELLED:
				return getMessage("reservation.visit_status_cancelled", localeSpring);
			case NO_SHOW:
				return getMessage("reservation.visit_status_no_show", localeSpring);
			case WAITING_LIST:
				return getMessage("reservation.visit_status_waiting_list", localeSpring);
			case PENDING:
			case NO_ANSWER:
			case WRONG_NUMBER:
				return getMessage("reservation.visit_status_pending", localeSpring);
			case CONFIRMED:
			case LATE:
				return getMessage("reservation.visit_status_confirmed", localeSpring);
			case WAITING:
			case ARRIVED:
			case PARTIALLY_ARRIVED:
			case MANAGER_TOUCHED:
			case SEATED:
			case ORDERED:
			case SERVED:
			case PAID:
			case BUS_TABLE:
			case PARTIALLY_SEATED:
			case ENTREE:
			case DESSERT:
			case INFLUENCER_TABLE:
			case CHECK_PRINTED:
				return getMessage("reservation.visit_status_on_going", localeSpring);
			case DEPARTED:
				return getMessage("reservation.visit_status_honored", localeSpring);

		};
		// Constants not listed in the switch get an empty label.
		return "";
	}

    public static void setMessageSource(MessageSource messageSource) {
        JspVisitHelper.messageSource = messageSource;
    }
}
