/*
 * Holds the VisitStatus enum; the example page's status parameter defaults to the name of one of
 * its constants, CONFIRMED.
 */
package com.ro.lib.visit.entity;

public class VisitEntity {

    /**
     * The steps of a reservation's visit, from booking to departure.
     */
    public enum VisitStatus {
        /**
         * Reordering or inserting constants changes their ordinals, and with them any ordinal that
         * is stored or compared.
         */
        PENDING,
        NO_ANSWER,
        WRONG_NUMBER,
        WAITING_LIST,
        CONFIRMED,
        LATE,
        CANCELLED,
        NO_SHOW,
        WAITING,
        ARRIVED,
        PARTIALLY_ARRIVED,
        MANAGER_TOUCHED,
        PARTIALLY_SEATED,
        SEATED,
        INFLUENCER_TABLE,
        ORDERED,
        ENTREE,
        SERVED,
        DESSERT,
        CHECK_PRINTED,
        PAID,
        BUS_TABLE,
        DEPARTED
    }
}
