/*
 * Holds one account and its points. After construction, only plusPoints changes state, and it
 * writes the new total through the shared Connect4's DAO, so the player table must exist by then.
 * compareTo orders players by points, lowest first.
 */
package model;

import DBAccess.Connect4DAOException;

import java.time.LocalDate;

import javafx.scene.image.Image;

public class Player implements Comparable<Player> {

    private String nickName;
    private String email;
    private String password;
    private Image avatar;  // null when the player has no avatar
    private LocalDate birthDate;
    private int points;

    //Constructors

    public Player(String nickName, String email, String password, Image avatar,
                  LocalDate birthDate, int points) {
        this.nickName = nickName;
        this.email = email;
        this.password = password;
        this.avatar = avatar;
        this.birthDate = birthDate;
        this.points = points;
    }

    public Player(String nickName, String email, String password, LocalDate birthDate, int points) {
        this(nickName, email, password, null, birthDate, points);
    }

    // Getters & Setters

    public String getNickName() {
        return nickName;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public Image getAvatar() {
        return avatar;
    }

    public LocalDate getBirthDate() {
        return birthDate;
    }

    public int getPoints() {
        return points;
    }

    // Additional methods

    public boolean checkCredentials(String nickName, String password) {
        // Both checks are exact and case sensitive, and a null argument gives false rather than an
        // error.
        return this.nickName.equals(nickName) && this.password.equals(password);
    }

    public void plusPoints(int points) throws Connect4DAOException {
        // The new total is stored, so the ranking loaded on the next start keeps it
        this.points += points;
        // Points are raised in memory before the write, so a failing update leaves this object
        // ahead of the database; with 3 points, plusPoints(10) gives 13 both here and in the
        // stored row.
        Connect4.getSingletonConnect4().getConnect4DAO().updatePlayerPoints(this);
    }

    // Players are ordered by points
    @Override
    public int compareTo(Player other) {
        return Integer.compare(points, other.points);
    }
}
