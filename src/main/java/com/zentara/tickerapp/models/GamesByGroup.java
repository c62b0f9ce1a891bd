/*
 * Pairs one group with the list of its games. GamesToday holds three lists of these, and with its
 * snake_case mapping the games and group keys fill the two fields.
 */
package com.zentara.tickerapp.models;

import java.io.Serializable;
import java.util.List;

public class GamesByGroup implements Serializable {

    private List<Game> games;
    private Group group;

    public GamesByGroup(List<Game> games, Group group) {
        this.games = games;
        this.group = group;
    }

    public List<Game> getGames() {
        return games;
    }

    public void setGames(List<Game> games) {
        this.games = games;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}
