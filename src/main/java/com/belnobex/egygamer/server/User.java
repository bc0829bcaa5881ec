/*
 * Holds the account as plain fields with a getter and a setter for each, and nothing is checked or
 * converted on set. ProfileActivity builds one from stored preferences, with id "0" and empty
 * names when nothing is stored. It also parses both addresses into Address objects from stored
 * JSON text.
 */
package com.belnobex.egygamer.server;

/**
 * The signed-in account. The fields come from the login reply, except email and password, which
 * the user types; every field starts null.
 */
public class User {
    /**
     * Ids and dates are kept as text, so a value that was never set is null rather than zero.
     */
    String id, prefix, fullName, firstName, middleName, lastName, registerDate, gender, billingID,
            shippingID, dateOfBirth, email, password;
    /**
     * The default addresses are Address objects, while billingID and shippingID are separate
     * strings, and nothing here keeps the two in step.
     */
    Address defaultBillingAddress, defaultShippingAddress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBillingID() {
        return billingID;
    }

    public void setBillingID(String billingID) {
        this.billingID = billingID;
    }

    public String getShippingID() {
        return shippingID;
    }

    public void setShippingID(String shippingID) {
        this.shippingID = shippingID;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public Address getDefaultBillingAddress() {
        return defaultBillingAddress;
    }

    /**
     * Stores the given object itself, so later changes made through setRegion on that Address show
     * in this user.
     */
    public void setDefaultBillingAddress(Address defaultBillingAddress) {
        this.defaultBillingAddress = defaultBillingAddress;
    }

    public Address getDefaultShippingAddress() {
        return defaultShippingAddress;
    }

    public void setDefaultShippingAddress(Address defaultShippingAddress) {
        this.defaultShippingAddress = defaultShippingAddress;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The password is stored as given, in a String field like the rest.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
