/*
 * Keeps players and rounds in two SQLite tables and turns their rows back into model objects. Each
 * call opens a fresh connection on URL; every write goes through update, and each read runs one
 * query and builds an object per row. Dates, time stamps and avatars are stored as text (ISO
 * strings and the Image URL) and parsed back on reading. Rounds name their players only by
 * nickname, so getRoundsDB needs the map from getPlayersDB. The tables must already exist, which
 * createDatabaseTablesIfNoExist ensures.
 */
package DBAccess;

import model.Player;
import model.Round;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.scene.image.Image;

// Stores players and rounds of Connect4 in the SQLite file connect4.db of the working directory
public class Connect4DAO {

    private static final String URL = "jdbc:sqlite:connect4.db";

    // Additional methods

    public void createDatabaseTablesIfNoExist() throws Connect4DAOException {
        // nickName as primary key is what lets the INSERT OR IGNORE in insertPlayer skip a
        // repeated nickname; round has no key, so inserting the same round twice gives two rows.
        update("CREATE TABLE IF NOT EXISTS player (nickName TEXT PRIMARY KEY, email TEXT, password TEXT,"
                + " avatar TEXT, birthDate TEXT, points INTEGER)");
        update("CREATE TABLE IF NOT EXISTS round (timeStamp TEXT, winner TEXT, loser TEXT)");
    }

    public HashMap<String, Player> getPlayersDB() throws Connect4DAOException {
        HashMap<String, Player> players = new HashMap<String, Player>();
        try (Connection connection = DriverManager.getConnection(URL);
             ResultSet rs = connection.createStatement().executeQuery("SELECT * FROM player")) {
            while (rs.next()) {
                // A null avatar column stays a null Image; any other value is the URL insertPlayer
                // wrote, and it is loaded again as an Image.
                String url = rs.getString("avatar");
                Player player = new Player(rs.getString("nickName"), rs.getString("email"),
                        rs.getString("password"), url == null ? null : new Image(url),
                        LocalDate.parse(rs.getString("birthDate")), rs.getInt("points"));
                players.put(player.getNickName(), player);
            }
        } catch (SQLException e) {
            throw new Connect4DAOException(e);
        }
        return players;
    }

    // Winner and loser are taken from players, so they are the same objects as Connect4's
    public ArrayList<Round> getRoundsDB(HashMap<String, Player> players) throws Connect4DAOException {
        ArrayList<Round> rounds = new ArrayList<Round>();
        try (Connection connection = DriverManager.getConnection(URL);
             ResultSet rs = connection.createStatement().executeQuery("SELECT * FROM round")) {
            while (rs.next()) {
                // A nickname that is not a key of players gives a null winner or loser.
                rounds.add(new Round(LocalDateTime.parse(rs.getString("timeStamp")),
                        players.get(rs.getString("winner")), players.get(rs.getString("loser"))));
            }
        } catch (SQLException e) {
            throw new Connect4DAOException(e);
        }
        return rounds;
    }

    // False when the nickname is already stored
    public boolean insertPlayer(Player player) throws Connect4DAOException {
        Image avatar = player.getAvatar();
        // An existing nickname makes INSERT OR IGNORE change 0 rows, so the result is false and
        // the stored row keeps its first values.
        return update("INSERT OR IGNORE INTO player VALUES (?, ?, ?, ?, ?, ?)", player.getNickName(),
                player.getEmail(), player.getPassword(), avatar == null ? null : avatar.getUrl(),
                player.getBirthDate().toString(), player.getPoints()) == 1;
    }

    public boolean insertRound(Round round) throws Connect4DAOException {
        // toString writes ISO text; a time with zero seconds is written as ...T10:00, which
        // LocalDateTime.parse in getRoundsDB reads back unchanged.
        return update("INSERT INTO round VALUES (?, ?, ?)", round.getTimeStamp().toString(),
                round.getWinner().getNickName(), round.getLoser().getNickName()) == 1;
    }

    public void updatePlayerPoints(Player player) throws Connect4DAOException {
        // A nickname with no row changes nothing and raises no error, since the row count is
        // dropped.
        update("UPDATE player SET points = ? WHERE nickName = ?", player.getPoints(), player.getNickName());
    }

    public void removeAllData() throws Connect4DAOException {
        update("DELETE FROM round");
        update("DELETE FROM player");
    }

    // Runs one statement with its values as parameters and gives the count of rows changed
    private int update(String sql, Object... values) throws Connect4DAOException {
        try (Connection connection = DriverManager.getConnection(URL);
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters count from 1, so values[0] fills the first ?; values must match
                // the ? marks in number and order.
                statement.setObject(i + 1, values[i]);
            }
            // A JDBC connection commits each statement by default, so every call is written at
            // once; statements such as CREATE TABLE report 0.
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new Connect4DAOException(e);
        }
    }
}
