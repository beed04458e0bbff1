// Stand-in for the Google Places SDK: model.TypeFilter, the kind of prediction wanted.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS
}
