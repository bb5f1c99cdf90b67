/*
 * Holds one library's configuration parsed from a JSON object. Name, code, website and SMS
 * settings are kept as strings, while phones, addresses, emails, card settings, custom websites
 * and social media are kept as raw JSON objects. A missing key among those read makes the
 * constructor throw JSONException.
 */
package com.pritetor.fairfield;

import org.json.JSONException;
import org.json.JSONObject;

public class CTLibrary {
    public String name;
    public String code;
    public String website;
    public String smsNumber;
    public String smsTextCode;
    public boolean requiresPassword;

    public JSONObject phones;
    public JSONObject addresses;
    public JSONObject emails;
    public JSONObject libraryCardSettings;
    public JSONObject customWebsites;
    public JSONObject branches;
    public JSONObject socialMedia;

    public CTLibrary(JSONObject jsonObject) throws JSONException {
        this.name = jsonObject.getString("name");
        this.code = jsonObject.getString("code");
        this.website = jsonObject.getString("website");

        // Both SMS values come from the nested sms object, so that object must be present even
        // when the number is empty.
        this.smsNumber = jsonObject.getJSONObject("sms").getString("number");
        this.smsTextCode = jsonObject.getJSONObject("sms").getString("textCode");

        // Not read from the JSON; every instance starts with true.
        this.requiresPassword = true;

        this.phones = jsonObject.getJSONObject("phones");
        this.addresses = jsonObject.getJSONObject("addresses");

        this.emails = jsonObject.getJSONObject("emails");
        this.libraryCardSettings = jsonObject.getJSONObject("libraryCardSettings");

        this.customWebsites = jsonObject.getJSONObject("customWebsites");
        this.socialMedia = jsonObject.getJSONObject("socialMedia");

    }

    /**
     * An empty smsNumber turns SMS off: "" gives false, and any digits give true.
     */
    public boolean SMSEnabled() { return this.smsNumber.length() > 0; }
}
