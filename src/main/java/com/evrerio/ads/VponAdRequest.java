package com.evrerio.ads;

import android.location.Location;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import pelvarix.AdRequestParams;

/**
 * @brief This class used for generating an VponAdRequest object using
 * the Builder pattern. To use AdRequest object, build it using VponAdRequest.Builder
 * and then pass the request object to an ad view.
 *
 */
public final class VponAdRequest {

    /**
     * SDK main version string
     */
    public static final String VERSION = "v5.1.1";

    /**
     * Holds the same object the builder filled, so the request reflects everything set on the
     * builder.
     */
    public AdRequestParams params;

    /**
     * This class used for generating an VponAdRequest object using
     * the Builder pattern. To use AdRequest object, build it using VponAdRequest.Builder
     * and then pass the request object to an ad view.
     *
     */
    public static final class Builder {

        /**
         * Every setter below writes into this object and returns the builder so calls can be
         * chained.
         */
        public final AdRequestParams params;

        /**
         * Builder object constructor
         */
        public Builder() {
            params = new AdRequestParams();
        }

        /**
         * Return the request parameters held by a builder
         * @param builder The Builder object
         * @return The parameters collected by the builder
         */
        public static AdRequestParams getParams(Builder builder) {
            return builder.params;
        }

        /**
         * Constructs a VponAdRequest object
         * @return A VponAdRequest object used by an ad view to receive an ad
         */
        public final VponAdRequest build() {
            // Every request built from one builder shares that builder's params, so later builder
            // calls also change requests already built.
            return new VponAdRequest(this);
        }

        /**
         * Set the user's location for targeting
         * @param location Latlon location
         * @return A Builder object
         */
        public final Builder setLocation(Location location) {
            params.setLocation(location);
            return this;
        }

        /**
         * Sets keywords set publisher uses for targeting
         * @param keywords A set of keyword for targeting
         * @return A Builder object
         */
        public final Builder addKeywords(Set<String> keywords) {
            params.addKeywords(keywords);
            return this;
        }

        /**
         * Sets keyword publisher uses for targeting
         * @param keyword A String object of keyword for targeting
         * @return A Builder object
         */
        public final Builder addKeyword(String keyword) {
            params.addKeyword(keyword);
            return this;
        }

        /**
         * Set publisher has specfic gender information
         * @param gender An defined value of Gender used for targeting
         * @return A Builder object
         */
        public final Builder setGender(Gender gender) {
            params.setGender(gender);
            return this;
        }

        /**
         * Set publisher has specfic birthday information
         * @param birthday A Date object used for targeting
         * @return A Builder object
         */
        public final Builder setBirthday(Date birthday) {
            params.setBirthday(birthday);
            return this;
        }

        /**
         * Enable ADs auto-refresh
         * @param autoRefresh true represents set auto-refresh enable
         * @return A Builder object
         */
        public final Builder setAutoRefresh(boolean autoRefresh) {
            params.setAutoRefresh(autoRefresh);
            return this;
        }

        /**
         * Adds a device to the set of test devices and an VponAdRequest receiving test ads.
         * @param deviceId A String object
         * @return A Builder object
         */
        public final Builder addTestDevice(String deviceId) {
            params.addTestDevice(deviceId);
            return this;
        }

        /**
         * Adds test devices to the set of test devices and an VponAdRequest receiving test ads.
         * @param deviceIds A set of String object
         * @return A Builder object
         */
        public final Builder addTestDevices(Set<String> deviceIds) {
            params.addTestDevices(deviceIds);
            return this;
        }

        /**
         * Set the value of tag for child directed treatment
         * @param tag The tag value
         * @return A Builder object
         */
        public final Builder tagForChildDirectedTreatment(int tag) {
            params.setTagForChildDirectedTreatment(tag);
            return this;
        }

        /**
         * Set the value of tag for under age of consent
         * @param tag The tag value
         * @return A Builder object
         */
        public final Builder setTagForUnderAgeOfConsent(int tag) {
            params.setTagForUnderAgeOfConsent(tag);
            return this;
        }

        /**
         * Set the max ad content rating
         * @param maxAdContentRating A String object
         * @return A Builder object
         */
        public final Builder setMaxAdContentRating(String maxAdContentRating) {
            params.setMaxAdContentRating(maxAdContentRating);
            return this;
        }

        /**
         * Set a content URL for targeting purposes
         * @param contentUrl A String object
         * @return A Builder object
         */
        public final Builder setContentUrl(String contentUrl) {
            params.setContentUrl(contentUrl);
            return this;
        }

        /**
         * Sets the key/value pairs for targeting
         * @param pairs A name-value collection
         * @return A Builder object
         */
        public final Builder setContentData(HashMap<String, Object> pairs) {
            params.setContentData(pairs);
            return this;
        }

        /**
         * Adds a key/value pair for targeting
         * @param key A String object
         * @param value An Object object
         * @return A Builder object
         */
        public final Builder addContentData(String key, Object value) {
            params.addContentData(key, value);
            return this;
        }
    }

    /**
     * Primary constructor of VponAdRequest
     * @param builder The Builder object
     */
    private VponAdRequest(Builder builder) {
        // Takes the builder's params object itself rather than a separate one.
        params = Builder.getParams(builder);
    }

    /**
     * Return whether auto-refreshed ads are enabled
     * @return true represents auto-refreshed ads is enable
     */
    public final boolean isAutoRefresh() {
        return params.isAutoRefresh();
    }

    /**
     * Return publisher's birthday information
     * @return A Date object represent the user birthday
     */
    public final Date getBirthday() {
        return params.getBirthday();
    }

    /**
     * Return publisher has specfic gender information
     * @return An defined value of Gender
     */
    public final Gender getGender() {
        return params.getGender();
    }

    /**
     * Return keywords set publisher uses for targeting
     * @return A set of keywords used for targeting
     */
    public final Set<String> getKeywords() {
        return params.getKeywords();
    }

    /**
     * Return publisher's location information
     * @return A Location object represents the user's location
     */
    public final Location getLocation() {
        return params.getLocation();
    }

    /**
     * Detect the inquired id is a test device or not
     * @param id A String object representing the device
     * 			 Id of inquired device
     * @return true represents the inquired device is a test device
     */
    public final boolean isTestDevice(String id) {
        // Relies on getTestDevices() returning a set; a device counts only if it was added through
        // addTestDevice or addTestDevices.
        return params.getTestDevices().contains(id);
    }

    /**
     * @brief This class used for Gender
     *
     */
    public static enum Gender {
        /**
         * The numeric value differs from the declaration order, e.g. MALE is 0 but declared
         * second. Use getValue(), not ordinal().
         */
        FEMALE(1), MALE(0), UNKNOWN(2), UNSPECIFIED(3);
        public int value;

        /**
         * Gender enumeration
         * @param gender The value of the gender
         */
        private Gender(int gender) {
            value = gender;
        }

        /**
         * Return the value of each gender type
         * @return Return an int represents the value of Gender
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * @brief This class used for VponErrorCode
     *
     */
    public static enum VponErrorCode {
        /**
         * Codes are not in declaration order: NO_FILL (3) is declared before NETWORK_ERROR (2).
         */
        INTERNAL_ERROR(0),
        INVALID_REQUEST(1),
        NO_FILL(3),
        NETWORK_ERROR(2),
        EXCEED_ENDURANCE(99);

        public int code;
        public String description;

        private VponErrorCode(int errorCode) {
            code = errorCode;
            // The description is derived from the numeric code. A code with no case here would
            // leave the description null.
            switch (errorCode) {
                case 0:
                    description = "INTERNAL_ERROR";
                    break;

                case 1:
                    description = "INVALID_REQUEST";
                    break;

                case 2:
                    description = "NETWORK_ERROR";
                    break;

                case 3:
                    description = "NO_FILL";
                    break;

                case 99:
                    description = "EXCEED_ENDURANCE";
                    break;
            }
        }

        /**
         * Return the error code
         * @return An integer object represent the error code
         *
         */
        public int getErrorCode() {
            return code;
        }

        /**
         * Return the error description
         * @return A String object represent the error description
         *
         */
        public String getErrorDescription() {
            return description;
        }

    }
}
