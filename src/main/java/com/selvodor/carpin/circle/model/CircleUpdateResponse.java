package com.selvodor.carpin.circle.model;

import com.google.gson.u.a_2;
import com.google.gson.u.c_2;

import java.util.List;

/**
 * Response model for updating a circle. Its Circle has no circlePeople field, so member lists
 * cannot be read from this response.
 */
public class CircleUpdateResponse {

    @c_2("data")
    @a_2
    private CircleUpdateResponse.Data data;
    @c_2("errors")
    @a_2
    private List<Object> errors = null;

    public CircleUpdateResponse.Data getData() {
        return data;
    }

    public List<Object> getErrors() {
        return errors;
    }

    public void setData(CircleUpdateResponse.Data data) {
        this.data = data;
    }

    public void setErrors(List<Object> errors) {
        this.errors = errors;
    }

    public class CircleCodePool {

        /**
         * Both timestamps are raw Strings and must be parsed before they are compared.
         */
        @c_2("assignedAt")
        @a_2
        private String assignedAt;
        @c_2("code")
        @a_2
        private String code;
        @c_2("expiresAt")
        @a_2
        private String expiresAt;
        @c_2("id")
        @a_2
        private Integer id;

        public String getAssignedAt() {
            return assignedAt;
        }

        public String getCode() {
            return code;
        }

        public String getExpiresAt() {
            return expiresAt;
        }

        public Integer getId() {
            return id;
        }

        public void setAssignedAt(String assignedAt) {
            this.assignedAt = assignedAt;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setExpiresAt(String expiresAt) {
            this.expiresAt = expiresAt;
        }

        public void setId(Integer id) {
            this.id = id;
        }

    }

    public class Circle {

        /**
         * Null until set, so check it before reading the code.
         */
        @c_2("circleCodePool")
        @a_2
        private CircleUpdateResponse.CircleCodePool circleCodePool;
        @c_2("id")
        @a_2
        private Integer id;
        @c_2("name")
        @a_2
        private String name;
        /**
         * Boxed Integer. Unboxing a null into an int throws NullPointerException.
         */
        @c_2("peopleCount")
        @a_2
        private Integer peopleCount;

        public CircleUpdateResponse.CircleCodePool getCircleCodePool() {
            return circleCodePool;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Integer getPeopleCount() {
            return peopleCount;
        }

        public void setCircleCodePool(CircleUpdateResponse.CircleCodePool circleCodePool) {
            this.circleCodePool = circleCodePool;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPeopleCount(Integer peopleCount) {
            this.peopleCount = peopleCount;
        }

    }

    public class Data {

        @c_2("circle")
        @a_2
        private CircleUpdateResponse.Circle circle;

        public CircleUpdateResponse.Circle getCircle() {
            return circle;
        }

        public void setCircle(CircleUpdateResponse.Circle circle) {
            this.circle = circle;
        }

    }

}
