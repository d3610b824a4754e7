/*
 * Holder of a user's advert list; the list and each advert's payments start empty instead of null.
 */
package com.selvolio.chainup.bean;

import java.util.ArrayList;

/** One page of an OTC user's adverts. */
public class PersonAdsBean {
    /**
     * Starts empty, so a fresh instance's getter returns an empty list, not null.
     */
    private ArrayList<AdList> adList = new ArrayList<>();

    public ArrayList<AdList> getAdList() {
        return adList;
    }

    public static class AdList {
        private String advertId;
        private String coin;
        private ArrayList<String> payments = new ArrayList<>();

        public String getAdvertId() {
            return advertId;
        }

        public String getCoin() {
            return coin;
        }

        public ArrayList<String> getPayments() {
            return payments;
        }
    }
}
