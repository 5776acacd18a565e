/*
 * Holds a member profile: name, age group, gender, car info, phone, production and portrait URL as
 * strings, plus current and next grade names, the current grade, and two int scores. Every
 * accessor only stores or returns its field.
 */
package com.velravia.evalet.entity;

public class MemberDetailData {
    private String username;
    private String ageGroup;
    /**
     * A String here, whereas PersonInfo keeps an int code and maps it to a label; this class does
     * no such conversion.
     */
    private String gender;
    private String carinfo;
    private String phone;
    private String currentGradeName;
    /**
     * currentGrade and currentGradeName are independent strings; setting one leaves the other
     * unchanged.
     */
    private String currentGrade;
    /**
     * liveUpScore and nextGradeScore are kept separately and nothing computes the gap between
     * them, so with 320 and 500 a caller must work out the remaining 180 itself.
     */
    private int liveUpScore;
    private int nextGradeScore;
    private String production;
    /**
     * Stored as given, with no format check, and null until set.
     */
    private String portraitUrl;
    private String nextGradeName;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAgeGroup() {
        return ageGroup;
    }

    public void setAgeGroup(String ageGroup) {
        this.ageGroup = ageGroup;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCarinfo() {
        return carinfo;
    }

    public void setCarinfo(String carinfo) {
        this.carinfo = carinfo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCurrentGradeName() {
        return currentGradeName;
    }

    public void setCurrentGradeName(String currentGradeName) {
        this.currentGradeName = currentGradeName;
    }

    public String getCurrentGrade() {
        return currentGrade;
    }

    public void setCurrentGrade(String currentGrade) {
        this.currentGrade = currentGrade;
    }

    public int getLiveUpScore() {
        return liveUpScore;
    }

    public void setLiveUpScore(int liveUpScore) {
        this.liveUpScore = liveUpScore;
    }

    public int getNextGradeScore() {
        return nextGradeScore;
    }

    public void setNextGradeScore(int nextGradeScore) {
        this.nextGradeScore = nextGradeScore;
    }

    public String getProduction() {
        return production;
    }

    public void setProduction(String production) {
        this.production = production;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getNextGradeName() {
        return nextGradeName;
    }

    public void setNextGradeName(String nextGradeName) {
        this.nextGradeName = nextGradeName;
    }
}
