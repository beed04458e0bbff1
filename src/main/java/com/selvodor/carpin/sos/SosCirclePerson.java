package com.selvodor.carpin.sos;

/**
 * A circle member as the SOS screens pass it around (Gson keeps the field names as keys). Two
 * instances are equal when they name the same user, whatever their checked state, so a fresh
 * instance removes the member from a list.
 */
public class SosCirclePerson {

    private String id;
    private String avatarUrl;
    private String name;
    private boolean checked;

    public SosCirclePerson(String id, String avatarUrl, String name, boolean checked) {
        this.id = id;
        this.avatarUrl = avatarUrl;
        this.name = name;
        this.checked = checked;
    }

    public String getId() {
        return id;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SosCirclePerson)) return false;
        SosCirclePerson other = (SosCirclePerson) o;
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
