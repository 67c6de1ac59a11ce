/*
 * Gson model of a camera reply: a status code, a success flag and a list of errors, each naming a
 * command, a field and an error code.
 */
package com.renriza.seedonkandroid.setup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CameraResponse {
    @SerializedName("statusCode")
    @Expose
    private int statusCode;
    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("errors")
    @Expose
    private List<Errors> errors;

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Returns the JSON "success" value.
     */
    public boolean isCheck() {
        return success;
    }

    /**
     * Null when the reply has no "errors" key, since Gson leaves absent fields unset.
     */
    public List<Errors> getErrors() {
        return errors;
    }

    public class Errors{

        @SerializedName("cmd")
        @Expose
        private String cmd;
        @SerializedName("field")
        @Expose
        private String field;
        @SerializedName("errorCode")
        @Expose
        private String errorCode;

        public String getCmd() {
            return cmd;
        }

        public String getField() {
            return field;
        }

        public String getErrorCode() {
            return errorCode;
        }
    }
}
