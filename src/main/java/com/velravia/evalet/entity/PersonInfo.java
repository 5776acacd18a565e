/*
 * Holds personal info: age bracket, name, production text, a long brithday value and an int gender
 * code. getGenderString turns the gender code into a display label.
 */
package com.velravia.evalet.entity;

public class PersonInfo {
    private String ageBracket;
    private String name;
    private int gender;
    private long brithday;
    private String production;

    public String getAgeBracket() {
        return ageBracket;
    }

    public void setAgeBracket(String ageBracket) {
        this.ageBracket = ageBracket;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Maps code 1 to the Chinese label for male and 2 to the one for female. Any other value
     * returns the label for unknown, including 0 when gender was never set.
     */
    public String getGenderString(){
        if (gender==1){
            return "男";
        }
        else if (gender==2){
            return "女";
        }
        else{
            return "未知";
        }
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getBrithday() {
        return brithday;
    }

    public void setBrithday(long brithday) {
        this.brithday = brithday;
    }

    public String getProduction() {
        return production;
    }

    public void setProduction(String production) {
        this.production = production;
    }
}
