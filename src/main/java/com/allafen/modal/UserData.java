package com.allafen.modal;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signed-in user (Gson, {success, data}); the keys match model.remote.UserDataResponse, which
 * is kept under the same preference key.
 */
public class UserData implements Serializable {
    private String success;
    private Data data;

    public static class Data implements Serializable {
        private String email;
        @SerializedName("first_name")
        private String first_name;
        @SerializedName("organization_name")
        private String organizationName;

        public String getEmail() {
            return email;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getOrganizationName() {
            return organizationName;
        }
    }

    public String getSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }
}
