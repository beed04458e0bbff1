/*
 * Holds one circle's selection flag, name, code and id as a plain mutable row. @Keep stops code
 * shrinking from removing or renaming the class and its members.
 */
package com.selvodor.carpin;

import androidx.annotation.Keep;

@Keep
public class CircleRow {


    private boolean isSelected;
    private String circleName;
    private String circleCode;
    private String circleId;

    /**
     * Sets all four fields at once. No argument is checked, so null strings pass straight through
     * to the getters.
     */
    public CircleRow(boolean isSelected, String circleName, String circleCode, String circleId) {
        this.isSelected = isSelected;
        this.circleName = circleName;
        this.circleCode = circleCode;
        this.circleId = circleId;
    }

    public String getCircleCode() {
        return circleCode;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCircleCode(String circleCode) {
        this.circleCode = circleCode;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
