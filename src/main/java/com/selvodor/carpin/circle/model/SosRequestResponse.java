/*
 * Describes the shape of a JSON response whose data section holds one message record with its
 * creator's profile, so Gson can map it into nested objects. Data leads to SosMessage, and
 * SosMessage leads to CreatedBy. Each field stays null when its key is missing, and the accessors
 * do no checks.
 */
package com.selvodor.carpin.circle.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SosRequestResponse {

    /**
     * Null when data is absent, so check it before reading the message.
     */
    @SerializedName("data")
    @Expose
    private SosRequestResponse.Data data;
    /**
     * Gson's Object handling makes each element a String, Double, Boolean, map or list, matching
     * its JSON type.
     */
    @SerializedName("errors")
    @Expose
    private List<Object> errors = null;

    public SosRequestResponse.Data getData() {
        return data;
    }

    public List<Object> getErrors() {
        return errors;
    }

    public void setData(SosRequestResponse.Data data) {
        this.data = data;
    }

    public void setErrors(List<Object> errors) {
        this.errors = errors;
    }

    /**
     * All fields are Strings. A JSON number becomes its text, while an object or array makes Gson
     * throw and fail the parse.
     */
    public class CreatedBy {

        @SerializedName("avatarUrl")
        @Expose
        private String avatarUrl;
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("surname")
        @Expose
        private String surname;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSurname() {
            return surname;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSurname(String surname) {
            this.surname = surname;
        }

    }

    public class SosMessage {

        @SerializedName("createdBy")
        @Expose
        private SosRequestResponse.CreatedBy createdBy;
        @SerializedName("id")
        @Expose
        private Integer id;
        /**
         * Kept as one raw string, not a parsed list, so the caller must split it into people.
         */
        @SerializedName("peopleList")
        @Expose
        private String peopleList;

        public SosRequestResponse.CreatedBy getCreatedBy() {
            return createdBy;
        }

        public Integer getId() {
            return id;
        }

        public String getPeopleList() {
            return peopleList;
        }

        public void setCreatedBy(SosRequestResponse.CreatedBy createdBy) {
            this.createdBy = createdBy;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setPeopleList(String peopleList) {
            this.peopleList = peopleList;
        }

    }

    /**
     * Holds one message object, which stays null when the sosMessage key is absent.
     */
    public class Data {

        @SerializedName("sosMessage")
        @Expose
        private SosRequestResponse.SosMessage sosMessage;

        public SosRequestResponse.SosMessage getSosMessage() {
            return sosMessage;
        }

        public void setSosMessage(SosRequestResponse.SosMessage sosMessage) {
            this.sosMessage = sosMessage;
        }

    }

}
