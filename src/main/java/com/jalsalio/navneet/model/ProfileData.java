/*
 * Mutable, Serializable record of eleven strings: a token, the parts of a postal address, a full
 * name and a phone. Every field has a getter and a setter, and none is checked or derived, so the
 * object holds exactly what was last set. Because it is Serializable, it can be written whole to a
 * Java object stream.
 */
package com.jalsalio.navneet.model;

import java.io.Serializable;

public class ProfileData implements Serializable {

    /**
     * All eleven fields share one declaration and start null. zipCode and phone are strings, so
     * leading zeros or a plus sign survive exactly as given.
     */
    private String token, address, landmark, street, district, zipCode, fullName, phone, city, state, country;

    public String getToken() {
        return token;
    }

    public String getAddress() {
        return address;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getStreet() {
        return street;
    }

    public String getDistrict() {
        return district;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhone() {
        return phone;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
