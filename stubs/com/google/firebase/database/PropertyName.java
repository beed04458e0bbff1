// Stand-in for Firebase Realtime Database's @PropertyName: the stored key of a model field
// (read by FirebaseDatabase's Gson naming on fields; on accessors it is only documentation).
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface PropertyName {
    String value();
}
