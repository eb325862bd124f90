/*
 * Holds one player's counts for a single date: wins, losses and opponents. The constructor sets
 * every count; plusLostGames and plusOponents add to two of them later, while winned is set only
 * by the constructor.
 */
package model;

import java.time.LocalDate;

// Results of one player on one date
public class DayRank {

    private LocalDate date;
    private int winned;
    private int lost;
    private int oponents;

    //Constructor

    public DayRank(LocalDate date, int winned, int lost, int oponents) {
        this.date = date;
        this.winned = winned;
        this.lost = lost;
        this.oponents = oponents;
    }

    // Getters & Setters

    public LocalDate getDate() {
        return date;
    }

    public int getWinned() {
        return winned;
    }

    public int getLost() {
        return lost;
    }

    public int getOponents() {
        return oponents;
    }

    // Additional methods

    public void plusLostGames(int lost) {
        this.lost += lost;
    }

    public void plusOponents(int oponents) {
        this.oponents += oponents;
    }
}
