/*
 * Carries one consumer's account between the sign-in answer, the local consumer table and the
 * screens. The JSON constructor fills the server's fields, and MainActivity then adds the user
 * name, the password's MD5 hex, a last-login time and remember-me 1 before the DAO saves it and
 * Session holds it. Dates stay as text, and the two date getters render them on demand in a
 * caller's pattern through one shared parser that falls back to the stored text.
 */
package org.torlerel.pakistan;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The consumer's account as the local store and the screens hold it. Dates are kept as text:
 * the installation date as "yyyy/MM/dd HH:mm:ss" and the implementation date as "yyyy/MM/dd",
 * whose parts may be unpadded ("2026/3/7").
 */
public class ConsumerDTO {
    /**
     * Not set by the JSON constructor, so it stays 0 until setId is called.
     */
    private int id;
    private int consumerId;
    private String userName;
    private String password;
    private String contactNo;
    private String msn;
    private String name;
    private String refNo;
    private String sowo;
    private String tariff;
    private String breaker;
    private String address;
    private String email;
    private String loadType;
    private String simNo;
    private String meterType;
    private String mf;
    private String installationDate;
    private String lastLogin;
    /**
     * MainActivity sets this to 1 on each successful sign-in.
     */
    private int rememberMe;
    /**
     * A day of the month: the settings tests store 15 here after the user picks day 15, and -1
     * means the sign-in answer had no BillingDate.
     */
    private int billingDate;
    private String implementationDate;

    public ConsumerDTO() {
    }

    /**
     * The consumer's details from the sign-in answer. A missing key leaves a string empty and a
     * number -1; the user name, password, last login and remember-me flag are not in it.
     */
    public ConsumerDTO(JSONObject json) {
        // The -1 default keeps a missing ConsumerId apart from the 0 that an untouched int field
        // would hold.
        consumerId = json.optInt("ConsumerId", -1);
        contactNo = json.optString("ContactNo");
        msn = json.optString("Msn");
        name = json.optString("Name");
        refNo = json.optString("ReferenceNo");
        sowo = json.optString("Sowo");
        tariff = json.optString("Tariff");
        breaker = json.optString("BreakerCapacity");
        address = json.optString("Address");
        email = json.optString("Email");
        loadType = json.optString("LoadType");
        simNo = json.optString("SimNo");
        meterType = json.optString("MeterType");
        mf = json.optString("Mf");
        installationDate = json.optString("InstallationDate");
        billingDate = json.optInt("BillingDate", -1);
        implementationDate = json.optString("ImplementationDate");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(int consumerId) {
        this.consumerId = consumerId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Holds an MD5 hex rather than the typed text: signedIn passes SignInTask's hex in, and after
     * a password change the tests find the new hex here.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getMsn() {
        return msn;
    }

    public void setMsn(String msn) {
        this.msn = msn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public String getSowo() {
        return sowo;
    }

    public void setSowo(String sowo) {
        this.sowo = sowo;
    }

    public String getTariff() {
        return tariff;
    }

    public void setTariff(String tariff) {
        this.tariff = tariff;
    }

    public String getBreaker() {
        return breaker;
    }

    public void setBreaker(String breaker) {
        this.breaker = breaker;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLoadType() {
        return loadType;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    public String getSimNo() {
        return simNo;
    }

    public void setSimNo(String simNo) {
        this.simNo = simNo;
    }

    public String getMeterType() {
        return meterType;
    }

    public void setMeterType(String meterType) {
        this.meterType = meterType;
    }

    public String getMf() {
        return mf;
    }

    public void setMf(String mf) {
        this.mf = mf;
    }

    /**
     * The stored date in the given pattern, or the stored text as it is when it does not parse.
     */
    public String getInstallationDate(String format) {
        // For example, the format "dd/MM/yyyy" returns only the day, month and year, reordered,
        // and the stored time of day is dropped.
        return formatDate(installationDate, "yyyy/MM/dd HH:mm:ss", format);
    }

    public void setInstallationDate(String installationDate) {
        this.installationDate = installationDate;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public int getRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(int rememberMe) {
        this.rememberMe = rememberMe;
    }

    public int getBillingDate() {
        return billingDate;
    }

    public void setBillingDate(int billingDate) {
        this.billingDate = billingDate;
    }

    /**
     * The stored date in the given pattern, or the stored text as it is when it does not parse.
     */
    public String getImplementationDate(String format) {
        // The parse accepts a one-digit month or day, so a date stored as year/6/1 comes back as
        // year/06/01 for the pattern "yyyy/MM/dd".
        return formatDate(implementationDate, "yyyy/MM/dd", format);
    }

    public void setImplementationDate(String implementationDate) {
        this.implementationDate = implementationDate;
    }

    /**
     * Parses date in storedFormat and writes it again in format, both with Session's current
     * locale. Null comes back as null, and text that does not parse comes back untouched, so
     * callers get the raw text rather than an exception.
     */
    private static String formatDate(String date, String storedFormat, String format) {
        if (date == null) {
            return null;
        }
        try {
            // New formatter instances are made on each call because a SimpleDateFormat is not safe
            // to share between threads. The parser is lenient by default, so an out-of-range part
            // such as month 13 rolls into the next year instead of failing, and parse reads from
            // the start and ignores any text after the pattern.
            SimpleDateFormat stored = new SimpleDateFormat(storedFormat, Session.getLocaleSettings());
            return new SimpleDateFormat(format, Session.getLocaleSettings()).format(stored.parse(date));
        } catch (ParseException e) {
            // Only parse failures land here; a format pattern that is itself invalid throws
            // IllegalArgumentException, which passes this catch by.
            return date;
        }
    }
}
