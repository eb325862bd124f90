/*
 * Exercises the Connect4 game against the real connect4.db. Every test starts from emptied data
 * with 50 points per round and acts through the singleton. Many tests then check the result again
 * by reading the database with a new Connect4DAO. Because the singleton and the file outlive each
 * test, isolation rests on the BeforeEach reset rather than on test order.
 */
package model;

import static org.junit.jupiter.api.Assertions.*;

import DBAccess.Connect4DAO;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.image.Image;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class Connect4Test {

    /**
     * A morning time, so adding up to two hours stays on the same date while plusDays(1) moves to
     * the next.
     */
    private static final LocalDateTime DAY = LocalDateTime.of(2026, 3, 1, 10, 0);
    private Connect4 connect4;

    @BeforeAll
    static void startToolkit() {
        // Loading the game makes an Image of every stored avatar
        Platform.startup(() -> { });
    }

    @BeforeEach
    void emptyGame() throws Exception {
        connect4 = Connect4.getSingletonConnect4();
        // The singleton keeps players and rounds between tests, and one test changes the points
        // per round, so both are reset here.
        connect4.removeAllData();
        connect4.setPointsRound(50);
    }

    private Player register(String nickName) throws Exception {
        // The password is the nickname plus Pass, which the login checks rely on.
        return connect4.registerPlayer(nickName, nickName + "@x.example", nickName + "Pass", LocalDate.of(2000, 1, 2), 0);
    }

    @Test
    void openGameIsOneInstanceAndRefusesClone() throws Exception {
        assertSame(connect4, Connect4.getSingletonConnect4());
        assertThrows(CloneNotSupportedException.class, connect4::clone);
    }

    @Test
    void restartLoadsStoredPlayersRoundsPointsAndAvatars() throws Exception {
        String url = getClass().getResource("/avatar.png").toExternalForm();
        Player ann = connect4.registerPlayer("ann", "ann@x.example", "annPass", new Image(url), LocalDate.of(1999, 5, 6), 3);
        Player bob = register("bob");
        connect4.regiterRound(DAY, ann, bob);
        // ann starts at 3, so reading 13 back through a new DAO shows that plusPoints stored the
        // total.
        ann.plusPoints(10);

        Connect4DAO dao = new Connect4DAO();
        HashMap<String, Player> players = dao.getPlayersDB();
        Player loaded = players.get("ann");
        assertEquals(13, loaded.getPoints());
        assertEquals(url, loaded.getAvatar().getUrl());
        assertEquals(LocalDate.of(1999, 5, 6), loaded.getBirthDate());
        assertNull(players.get("bob").getAvatar());
        Round round = dao.getRoundsDB(players).get(0);
        assertEquals(DAY, round.getTimeStamp());
        // assertSame shows that rounds reuse the Player objects of the map passed to getRoundsDB.
        assertSame(loaded, round.getWinner());
        assertSame(players.get("bob"), round.getLoser());
    }

    @Test
    void registerRefusesStoredNickNameAndKeepsFirstPlayer() throws Exception {
        Player ann = register("ann");
        // A second registration of a stored nickname returns null; the stored email checked below
        // shows the first row was kept.
        assertNull(connect4.registerPlayer("ann", "other@x.example", "otherPass", LocalDate.of(1980, 1, 1), 0));
        assertSame(ann, connect4.getPlayer("ann"));
        assertTrue(connect4.exitsNickName("ann"));
        assertFalse(connect4.exitsNickName("Ann"));
        assertSame(ann, connect4.loginPlayer("ann", "annPass"));
        assertNull(connect4.loginPlayer("ann", "otherPass"));
        assertNull(connect4.loginPlayer("nobody", "annPass"));
        assertEquals("ann@x.example", new Connect4DAO().getPlayersDB().get("ann").getEmail());
    }

    @Test
    void roundsOfPlayerInTimeOrderSplitByOutcome() throws Exception {
        Player ann = register("ann"), bob = register("bob"), cid = register("cid");
        // The rounds are registered out of time order, and the fourth leaves ann out, so the
        // asserts check sorting by time, filtering by player and that all four rows were stored.
        Round late = connect4.regiterRound(DAY.plusHours(2), ann, bob);
        Round early = connect4.regiterRound(DAY, bob, ann);
        Round middle = connect4.regiterRound(DAY.plusHours(1), ann, cid);
        connect4.regiterRound(DAY, bob, cid);

        assertEquals(List.of(early, middle, late), connect4.getRoundsPlayer(ann));
        assertEquals(List.of(middle, late), connect4.getWinnedRoundsPlayer(ann));
        assertEquals(List.of(early), connect4.getLostRoundsPlayer(ann));
        assertEquals(4, new Connect4DAO().getRoundsDB(new Connect4DAO().getPlayersDB()).size());
    }

    @Test
    void rankingHasMostPointsFirst() throws Exception {
        Player ann = register("ann"), bob = register("bob"), cid = register("cid");
        bob.plusPoints(20);
        cid.plusPoints(5);
        // Totals are ann 0, bob 20 and cid 5, so the most points come first.
        assertEquals(List.of(bob, cid, ann), connect4.getConnect4Ranking());
    }

    @Test
    void dayRanksCountWinsLossesAndDistinctOpponents() throws Exception {
        Player ann = register("ann"), bob = register("bob"), cid = register("cid");
        connect4.regiterRound(DAY, ann, bob);
        connect4.regiterRound(DAY.plusHours(1), ann, bob);
        connect4.regiterRound(DAY.plusHours(2), cid, ann);
        connect4.regiterRound(DAY.plusDays(1), cid, ann);

        // On the first date ann beat bob twice and lost to cid once: 2 won, 1 lost and 2
        // opponents, because bob counts once. The next date holds only the loss to cid, giving 0,
        // 1, 1.
        DayRank first = connect4.getDayRanksPlayer(ann).get(DAY.toLocalDate());
        assertEquals(List.of(2, 1, 2), List.of(first.getWinned(), first.getLost(), first.getOponents()));
        DayRank second = connect4.getDayRanksPlayer(ann).get(DAY.toLocalDate().plusDays(1));
        assertEquals(List.of(0, 1, 1), List.of(second.getWinned(), second.getLost(), second.getOponents()));
    }

    @Test
    void statisticsPerDayCountRoundsAndEachPlayerOnce() throws Exception {
        Player ann = register("ann"), bob = register("bob"), cid = register("cid");
        connect4.regiterRound(DAY, ann, bob);
        connect4.regiterRound(DAY, bob, cid);
        connect4.regiterRound(DAY.plusDays(1), ann, bob);

        LocalDate day = DAY.toLocalDate();
        // Day one has two rounds among ann, bob and cid, so 3 players; day two has one round of
        // ann and bob, so 2. Copying the key set also checks that dates come in order.
        assertEquals(List.of(day, day.plusDays(1)), List.copyOf(connect4.getRoundsPerDay().keySet()));
        assertEquals(List.of(2, 1), List.copyOf(connect4.getRoundCountsPerDay().values()));
        assertEquals(List.of(3, 2), List.copyOf(connect4.getPlayersCountsPerDay().values()));
    }

    @Test
    void demoDataMakesStoredPlayersAndRoundsAndAwardsPointsRound() throws Exception {
        connect4.setPointsRound(7);
        connect4.createDemoData(3, 2, 4);

        assertTrue(connect4.exitsNickName("nickName3"));
        assertEquals(3, new Connect4DAO().getPlayersDB().size());
        // The asserts tie these arguments to 3 players, 8 rounds and 4 dates; each round adds the
        // 7 points set above to its winner's stored total, so the sum is 56.
        assertEquals(8, connect4.getRoundCountsPerDay().values().stream().mapToInt(Integer::intValue).sum());
        assertEquals(4, connect4.getRoundsPerDay().size());
        int stored = new Connect4DAO().getPlayersDB().values().stream().mapToInt(Player::getPoints).sum();
        assertEquals(8 * 7, stored);
    }

    @Test
    void demoDataWithOnePlayerMakesNoRounds() throws Exception {
        connect4.createDemoData(1, 5, 5);
        assertTrue(connect4.exitsNickName("nickName1"));
        // With only one stored player, no round is made.
        assertTrue(connect4.getRoundsPerDay().isEmpty());
    }

    @Test
    void demoDataPlaysRoundsAmongPlayersWithOtherNicknames() throws Exception {
        Player ann = register("ann");
        connect4.createDemoData(1, 6, 1);
        // Demo rounds also use the already registered ann: all 6 include her and all 6 are stored.
        assertEquals(6, connect4.getRoundsPlayer(ann).size());
        assertEquals(6, new Connect4DAO().getRoundsDB(new Connect4DAO().getPlayersDB()).size());
    }

    @Test
    void removeAllDataEmptiesMemoryAndDatabase() throws Exception {
        Player ann = register("ann");
        connect4.regiterRound(DAY, ann, register("bob"));
        connect4.removeAllData();

        assertNull(connect4.getPlayer("ann"));
        assertTrue(connect4.getRoundsPerDay().isEmpty());
        Connect4DAO dao = new Connect4DAO();
        assertTrue(dao.getPlayersDB().isEmpty());
        // An empty map is enough, since the round table has no rows to resolve.
        assertTrue(dao.getRoundsDB(new HashMap<>()).isEmpty());
    }
}
