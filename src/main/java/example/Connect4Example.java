/*
 * Runs the library end to end from main. It starts the JavaFX toolkit and fetches the shared
 * Connect4, then registers two players only when their nicknames are not yet stored, so reruns on
 * the same database still work. It logs one player in, records a round against the other and
 * awards the round's points. Last, it prints the ranking and that player's day ranks.
 */
package example;

import model.Connect4;
import model.Player;

import java.time.LocalDate;
import java.time.LocalDateTime;

import javafx.application.Platform;
import javafx.scene.image.Image;

// Plays the part of the JavaFX game that uses this library
public class Connect4Example {

    public static void main(String[] args) throws Exception {
        // An Image needs the JavaFX toolkit
        Platform.startup(() -> { });
        Connect4 connect4 = Connect4.getSingletonConnect4();

        if (!connect4.exitsNickName("alice")) {
            Image avatar = new Image(Connect4Example.class.getResource("/avatar.png").toExternalForm());
            connect4.registerPlayer("alice", "alice@players.example", "alicePass", avatar,
                    LocalDate.of(2000, 1, 1), 0);
        }
        if (!connect4.exitsNickName("bob")) {
            connect4.registerPlayer("bob", "bob@players.example", "bobPass", LocalDate.of(1990, 6, 15), 0);
        }

        Player winner = connect4.loginPlayer("alice", "alicePass");
        connect4.regiterRound(LocalDateTime.now(), winner, connect4.getPlayer("bob"));
        // plusPoints also writes the new total to the database.
        winner.plusPoints(connect4.getPointsRound());

        System.out.println("Ranking:");
        for (Player player : connect4.getConnect4Ranking()) {
            System.out.println("  " + player.getNickName() + " " + player.getPoints());
        }
        System.out.println("Day ranks of " + winner.getNickName() + ":");
        connect4.getDayRanksPlayer(winner).forEach((date, rank) -> System.out.println("  " + date
                + " won " + rank.getWinned() + ", lost " + rank.getLost() + ", opponents " + rank.getOponents()));

        // Stops the toolkit started at the top of main.
        Platform.exit();
    }
}
