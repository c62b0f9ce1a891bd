/*
 * Value holder for one phase of a game: its name, duration, order and the summed time of the
 * phases before it. It also holds flags for extra time, penalty shootout and whether play
 * continues only on a draw, plus the next phase's name and kind. It carries no logic and no
 * service, and every value is stored and returned as given, so nothing here keeps
 * timeSumOfPreviousPhases in step with the durations of other phases.
 */
package com.zentara.tickerapp.models;

import java.io.Serializable;

public class GamePhase implements Serializable {
    private String nameOfNextPhase;
    private boolean nextPhaseIsExtraTimeOrShootout;
    private String name;
    /**
     * Because the field already starts with is, its accessors are isExtraTime and setExtraTime,
     * and under the snake_case mapping its key would be is_extra_time.
     */
    private boolean isExtraTime;
    private int duration;
    private int pk;
    private boolean continueOnlyIfDrawn;
    private int timeSumOfPreviousPhases;
    private int order;
    /**
     * Renaming this field changes its snake_case key, is_penalty_shooutout, and the accessors
     * follow its spelling.
     */
    private boolean isPenaltyShooutout;

    /**
     * Leaves numbers at 0, flags false and both names null until set.
     */
    public GamePhase() { }

    /**
     * Eight of the ten parameters are int or boolean and two are String, so arguments swapped
     * within a type still compile; callers must follow this order.
     */
    public GamePhase(String nameOfNextPhase, boolean nextPhaseIsExtraTimeOrShootout, String name,
                     boolean isExtraTime, int duration, int pk, boolean continueOnlyIfDrawn,
                     int timeSumOfPreviousPhases, int order, boolean isPenaltyShooutout) {
        this.nameOfNextPhase = nameOfNextPhase;
        this.nextPhaseIsExtraTimeOrShootout = nextPhaseIsExtraTimeOrShootout;
        this.name = name;
        this.isExtraTime = isExtraTime;
        this.duration = duration;
        this.pk = pk;
        this.continueOnlyIfDrawn = continueOnlyIfDrawn;
        this.timeSumOfPreviousPhases = timeSumOfPreviousPhases;
        this.order = order;
        this.isPenaltyShooutout = isPenaltyShooutout;
    }

    public String getNameOfNextPhase() {
        return nameOfNextPhase;
    }

    public void setNameOfNextPhase(String nameOfNextPhase) {
        this.nameOfNextPhase = nameOfNextPhase;
    }

    public boolean isNextPhaseIsExtraTimeOrShootout() {
        return nextPhaseIsExtraTimeOrShootout;
    }

    public void setNextPhaseIsExtraTimeOrShootout(boolean nextPhaseIsExtraTimeOrShootout) {
        this.nextPhaseIsExtraTimeOrShootout = nextPhaseIsExtraTimeOrShootout;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExtraTime() {
        return isExtraTime;
    }

    public void setExtraTime(boolean isExtraTime) {
        this.isExtraTime = isExtraTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPk() {
        return pk;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }

    public boolean isContinueOnlyIfDrawn() {
        return continueOnlyIfDrawn;
    }

    public void setContinueOnlyIfDrawn(boolean continueOnlyIfDrawn) {
        this.continueOnlyIfDrawn = continueOnlyIfDrawn;
    }

    public int getTimeSumOfPreviousPhases() {
        return timeSumOfPreviousPhases;
    }

    public void setTimeSumOfPreviousPhases(int timeSumOfPreviousPhases) {
        this.timeSumOfPreviousPhases = timeSumOfPreviousPhases;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isPenaltyShooutout() {
        return isPenaltyShooutout;
    }

    public void setPenaltyShooutout(boolean isPenaltyShooutout) {
        this.isPenaltyShooutout = isPenaltyShooutout;
    }
}
