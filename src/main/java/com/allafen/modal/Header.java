package com.allafen.modal;

import java.io.Serializable;
/**
 * The auth headers of a signed-in session; the field names match model.remote.AuthHeader, which is kept under the same preference key.
 */
public class Header implements Serializable {
    private String accessToken;
    private String clientData;
    private String uid;
    private String contentType;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getClientData() {
        return clientData;
    }

    public void setClientData(String clientData) {
        this.clientData = clientData;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
