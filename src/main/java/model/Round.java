/*
 * Records one finished game by its time stamp, winner and loser, and no method changes them after
 * construction. Rounds sort oldest first, and getLocalDate gives the date used to group them.
 */
package model;

import java.time.LocalDate;
import java.time.LocalDateTime;

public class Round implements Comparable<Round> {

    private LocalDateTime timeStamp;
    private Player winner;
    private Player loser;

    //Constructor

    public Round(LocalDateTime timeStamp, Player winner, Player loser) {
        this.timeStamp = timeStamp;
        this.winner = winner;
        this.loser = loser;
    }

    // Getters & Setters

    public LocalDateTime getTimeStamp() {
        return timeStamp;
    }

    public Player getWinner() {
        return winner;
    }

    public Player getLoser() {
        return loser;
    }

    public LocalDate getLocalDate() {
        // Drops the time of day, so rounds two hours apart on one date share a key.
        return timeStamp.toLocalDate();
    }

    // Rounds are ordered by time stamp, oldest first
    @Override
    public int compareTo(Round other) {
        return timeStamp.compareTo(other.timeStamp);
    }
}
