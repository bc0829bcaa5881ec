package com.belnobex.egygamer.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An address kept as the JSON object text of the login reply. Text that is not a JSON object, such
 * as "", "null" or "false", gives an empty address: every getter returns null and
 * getJsonObjectString returns "". A missing key gives a null getter.
 */
public class Address {
    String id, street, city, region, regionId, postcode, telephone, country;

    public Address(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            id = jsonObject.optString("id", null);
            street = jsonObject.optString("street", null);
            city = jsonObject.optString("city", null);
            region = jsonObject.optString("region", null);
            regionId = jsonObject.optString("region_id", null);
            postcode = jsonObject.optString("postcode", null);
            telephone = jsonObject.optString("telephone", null);
            country = jsonObject.optString("country", null);
        } catch (JSONException e) {
            // Not an object: the address stays empty.
        }
    }

    /**
     * Returns the fields as JSON object text with the keys the constructor reads, leaving out null
     * fields, so new Address(getJsonObjectString()) gives the same address. An empty address
     * gives "".
     */
    public String getJsonObjectString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("street", street);
            jsonObject.put("city", city);
            jsonObject.put("region", region);
            jsonObject.put("region_id", regionId);
            jsonObject.put("postcode", postcode);
            jsonObject.put("telephone", telephone);
            jsonObject.put("country", country);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.length() == 0 ? "" : jsonObject.toString();
    }

    public String getId() {
        return id;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getCountry() {
        return country;
    }
}
