/*
 * Holds one offer as plain string fields set one by one and read back through getters, with no
 * logic between them. The setters and getters neither check nor convert any value, so a field that
 * was never set stays null.
 */
package com.zaldatix.data;

/**
 * One offer of the web service: an app to install, with the commission it pays.
 */
public class Offer {
    /**
     * Every value is a String, including the commission and the ids, so a caller that needs a
     * number has to parse it and handle a null or malformed value itself.
     */
    private String offer_type, offer_name, offer_image, offer_id, offer_description, offer_commission, offer_url, app_id;

    public String getOffer_type() {
        return offer_type;
    }

    public void setOffer_type(String offer_type) {
        this.offer_type = offer_type;
    }

    public String getOffer_name() {
        return offer_name;
    }

    public void setOffer_name(String offer_name) {
        this.offer_name = offer_name;
    }

    public String getOffer_image() {
        return offer_image;
    }

    public void setOffer_image(String offer_image) {
        this.offer_image = offer_image;
    }

    public String getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public String getOffer_description() {
        return offer_description;
    }

    public void setOffer_description(String offer_description) {
        this.offer_description = offer_description;
    }

    public String getOffer_commission() {
        return offer_commission;
    }

    public void setOffer_commission(String offer_commission) {
        this.offer_commission = offer_commission;
    }

    public String getOffer_url() {
        return offer_url;
    }

    public void setOffer_url(String offer_url) {
        this.offer_url = offer_url;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }
}
