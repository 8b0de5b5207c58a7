/*
 * The backend's common reply: a status word compared with "success", and a message to show.
 */
package com.oblarex.absolutemagiclockerkeygens.api;

public class CommonPost {

    private String response;
    private String message;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }
}
