package com.telvetra.civiccentersecurity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the id and email of an admin user
 */
public class Admin {

  // The admin's email address
  private String mEmail;

  // The ID for the admin
  private int mAdminId;

  public Admin(JSONObject json) throws JSONException {

    // Set members
    mAdminId = json.has("adminId") ? json.getInt("adminId") : -1;
    mEmail = json.has("email") ? json.getString("email") : "";
  }

  public int getAdminId()
  {
    return mAdminId;
  }

  public String getEmail()
  {
    return mEmail;
  }
}
