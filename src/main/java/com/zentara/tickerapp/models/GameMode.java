/*
 * Plain value holder for a game mode: total time, name, the number of phases and of fixed phases,
 * and whether extra time and a penalty shootout exist. It has no service and does not extend
 * BaseModel, so it is only filled or built elsewhere. All fields are primitives except name, so an
 * instance from the no-argument constructor holds 0 and false, and Gson leaves those values
 * wherever a key is missing.
 */
package com.zentara.tickerapp.models;

import java.io.Serializable;

public class GameMode implements Serializable {
    /**
     * pk is stored as received; nothing here assigns or checks it.
     */
    private int pk;
    private int totalTime;
    private String name;
    private int numberOfPhases;
    private boolean penaltyShootout;
    private boolean extraTime;
    private int numberOfFixedPhases;

    /**
     * Lets reflective code such as Gson create an empty instance before filling its fields.
     */
    public GameMode() { }

    public GameMode(int pk, int totalTime, String name, int numberOfPhases,
                    boolean penaltyShootout, boolean extraTime, int numberOfFixedPhases) {
        this.pk = pk;
        this.totalTime = totalTime;
        this.name = name;
        this.numberOfPhases = numberOfPhases;
        this.penaltyShootout = penaltyShootout;
        this.extraTime = extraTime;
        this.numberOfFixedPhases = numberOfFixedPhases;
    }

    public int getPk() {
        return pk;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumberOfPhases() {
        return numberOfPhases;
    }

    public void setNumberOfPhases(int numberOfPhases) {
        this.numberOfPhases = numberOfPhases;
    }

    public boolean isPenaltyShootout() {
        return penaltyShootout;
    }

    public void setPenaltyShootout(boolean penaltyShootout) {
        this.penaltyShootout = penaltyShootout;
    }

    public boolean isExtraTime() {
        return extraTime;
    }

    public void setExtraTime(boolean extraTime) {
        this.extraTime = extraTime;
    }

    public int getNumberOfFixedPhases() {
        return numberOfFixedPhases;
    }

    public void setNumberOfFixedPhases(int numberOfFixedPhases) {
        this.numberOfFixedPhases = numberOfFixedPhases;
    }
}
