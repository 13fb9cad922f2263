/*
 * Holds one in-app billing product's listing, parsed from its JSON text when constructed. Fields
 * missing from the JSON become empty strings through optString, and malformed JSON makes the
 * constructor throw JSONException.
 */
package de.brimetia.network.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app billing product's listing details.
 */
public class SkuDetails
{
    String itemType;
    String productId;
    String type;
    String price;
    String title;
    String description;
    String json;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException
    {
        // itemType comes from the caller, not from the JSON.
        this.itemType = itemType;
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId()
    {
        return productId;
    }

    @Override
    public String toString()
    {
        // Prints the raw JSON kept from the constructor, not the parsed fields.
        return "SkuDetails:" + json;
    }
}
