/*
 * Keeps one in-memory registry of players, keyed by nickname, and of played rounds. Both are
 * loaded from the DAO when the single shared instance is first built. Registration methods write
 * to the DAO first and change memory only when the insert reports success. The query methods
 * regroup the whole rounds list on each call to build rankings, per-player round lists and per-day
 * statistics. createDemoData fills the registry through the same registration methods, so demo
 * data is stored like real data.
 */
package model;

import DBAccess.Connect4DAO;
import DBAccess.Connect4DAOException;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javafx.scene.image.Image;

public class Connect4 {

    /**
     * Nickname is the key, so loginPlayer, getPlayer and exitsNickName each take a single hash
     * lookup, and one nickname maps to at most one Player.
     */
    private HashMap<String, Player> players;  // All players create on Connect4
    private ArrayList<Round> rounds;  // All rounds of Connect4
    /**
     * Defaults of 50 and 5 are set in the constructor; pointsRound is added to each winner in
     * createDemoData.
     */
    private int pointsRound;
    private int pointsAlone;

    // Singleton Pattern
    private static Connect4 CONNECT4 = null;

    private Connect4DAO connect4DAO = new Connect4DAO();

    //Constructor

    private Connect4() throws Connect4DAOException {
        // Load players and rounds from database
        // Create tables if no exits
        connect4DAO.createDatabaseTablesIfNoExist();
        // Players are read before rounds because the player map is passed to getRoundsDB.
        players = connect4DAO.getPlayersDB();
        rounds = connect4DAO.getRoundsDB(players);
        pointsRound = 50;
        pointsAlone = 5;
    }

    /*
    Singleton Pattern: a unique Connect4 instance is returned
     */
    public static Connect4 getSingletonConnect4() throws Connect4DAOException {
        // The outer check skips locking once the instance exists. The inner check, under the class
        // lock, stops a second construction by a thread that waited on the lock. If the
        // constructor throws, CONNECT4 stays null and the next call tries again.
        if (CONNECT4 == null) {
            synchronized (Connect4.class) {
                if (CONNECT4 == null) {
                    CONNECT4 = new Connect4();
                    return CONNECT4;
                }
            }
        }
        return CONNECT4;
    }

    @Override
    public Connect4 clone() throws CloneNotSupportedException { //Avoid cloning: Singleton class
        // Always throws, so no second Connect4 can be made by cloning.
        throw new CloneNotSupportedException("Connect4 implements singleton. It is not possible to clone");
    }

    // Getters & Setters

    public int getPointsRound() {
        return pointsRound;
    }

    public int getPointsAlone() {
        return pointsAlone;
    }

    public Connect4DAO getConnect4DAO() {
        return connect4DAO;
    }

    public void setPointsRound(int pointsRound) {
        this.pointsRound = pointsRound;
    }

    public void setPointsAlone(int pointsAlone) {
        this.pointsAlone = pointsAlone;
    }

    // Additional methods

    public void removeAllData() throws Connect4DAOException {
        // Remove all data frome dataBase and HashMap
        // Memory is cleared after the database, so if the DAO throws, the in-memory data stays.
        connect4DAO.removeAllData();
        players.clear();
        rounds.clear();
    }

    /*
    Search player by nickName in a HashMap structure so that
    searches are efficient.
    */
    public Player loginPlayer(String nickName, String password) {

        // Returns null both for an unknown nickname and for a failed credential check, so callers
        // cannot tell the two cases apart.
        Player player = players.get(nickName);
        if (player != null && player.checkCredentials(nickName, password)) {
            return player;
        } else {
            return null;
        }
    }

    public Boolean exitsNickName(String ninckName){
        return players.containsKey(ninckName);
    }

    // Methods create entities
    public Player registerPlayer(String nickName, String email,
                                 String password, Image avatar,
                                 LocalDate birthDate, int points) throws Connect4DAOException {

        // When insertPlayer returns false, null is returned and the map keeps its current entry
        // for that nickname.
        Player player = new Player(nickName, email, password, avatar, birthDate, points);
        // The map is updated only after the database insert, so a stored nickname is not overwritten.
        if (connect4DAO.insertPlayer(player)) {
            players.put(nickName, player);
            return player;
        } else {
            return null;
        }

    }

    /**
     * Same flow as the overload above, but builds the Player without an avatar.
     */
    public Player registerPlayer(String nickName, String email,
                                 String password, LocalDate birthDate, int points) throws Connect4DAOException {
        Player player = new Player(nickName, email, password, birthDate, points);
        if (connect4DAO.insertPlayer(player)) {
            players.put(nickName, player);
            return player;
        } else {
            return null;
        }

    }
    /**
     * Builds the Round from the given timestamp and players; null is returned when the DAO insert
     * reports failure.
     */
    public Round regiterRound(LocalDateTime timeStamp, Player winner, Player loser) throws Connect4DAOException{
        Round round = new Round(timeStamp, winner, loser);
        // The round is added to the list only once it is stored.
        if (connect4DAO.insertRound(round)) {
            rounds.add(round);
            return round;
        } else {
            return null;
        }
    }

    public Player getPlayer(String nickname) {
        return players.get(nickname);
    }

    public ArrayList<Player> getConnect4Ranking(){
        // Copies the map values into a new list, so sorting it leaves the map untouched. The
        // reversed natural order of Player puts the greatest first.
        ArrayList<Player> ranking = new ArrayList<Player>(players.values());
        Collections.sort(ranking, Collections.reverseOrder());

        return ranking;
    }

    public ArrayList<Round> getRoundsPlayer(Player player){

        ArrayList<Round> roundsPlayer = new ArrayList<Round>();

        // Both groupings scan every round on each call, so the cost grows with the total number of
        // rounds and not with this player's rounds. The winner list is added before the loser
        // list, and the final sort then sets the order by Round's natural ordering.
        Map<Player, List<Round>> roundsPerWinner = rounds.stream().collect(Collectors.groupingBy(Round::getWinner));
        Map<Player, List<Round>> roundsPerLoser = rounds.stream().collect(Collectors.groupingBy(Round::getLoser));

        if (roundsPerWinner != null && roundsPerWinner.keySet().contains(player)){
            roundsPlayer.addAll(roundsPerWinner.get(player));
        }

        if (roundsPerLoser != null && roundsPerLoser.keySet().contains(player)){
            roundsPlayer.addAll(roundsPerLoser.get(player));
        }

        if (roundsPlayer.size()>0)
            Collections.sort(roundsPlayer);

        return roundsPlayer;
    }

    /**
     * Same grouping as getRoundsPlayer but by winner only; the result is an empty list when the
     * player has won nothing.
     */
    public ArrayList<Round> getWinnedRoundsPlayer(Player player){

        ArrayList<Round> roundsPlayer = new ArrayList<Round>();

        Map<Player, List<Round>> roundsPerWinner = rounds.stream().collect(Collectors.groupingBy(Round::getWinner));

        if (roundsPerWinner != null && roundsPerWinner.keySet().contains(player)){
            roundsPlayer.addAll(roundsPerWinner.get(player));
        }

        if (roundsPlayer.size()>0)
            Collections.sort(roundsPlayer);

        return roundsPlayer;
    }

    /**
     * Mirror of getWinnedRoundsPlayer, grouping by loser.
     */
    public ArrayList<Round> getLostRoundsPlayer(Player player){

        ArrayList<Round> roundsPlayer = new ArrayList<Round>();

        Map<Player, List<Round>> roundsPerLoser = rounds.stream().collect(Collectors.groupingBy(Round::getLoser));

        if (roundsPerLoser != null && roundsPerLoser.keySet().contains(player)){
            roundsPlayer.addAll(roundsPerLoser.get(player));
        }

        if (roundsPlayer.size()>0)
            Collections.sort(roundsPlayer);

        return roundsPlayer;
    }

    /**
     * For wins the opponent is the loser, and for losses it is the winner. On a date with both,
     * the loss list gets the win list appended. Example: on day d the player beat A and B and lost
     * to A, giving [A, A, B].
     */
    private TreeMap<LocalDate, List<String>> getOpponentsByDate(Map<LocalDate, List<Round>> winnedByDate,
                                                                Map<LocalDate, List<Round>> lostByDate) {
        // Merge the information of winnedByDate and lostByDate calculated from winned games and lost games
        TreeMap<LocalDate, List<String>> opponentsByDate = new TreeMap<LocalDate, List<String>>();

        if (winnedByDate != null) {
            winnedByDate.forEach((date, winrounds) -> {
                List<String> oponents = winrounds.stream().map(round -> round.getLoser().getNickName()).collect(Collectors.toList());
                opponentsByDate.put(date, oponents);
            });
        }
        if (lostByDate != null) {
            lostByDate.forEach((date, lostrounds) -> {
                List<String> oponents = lostrounds.stream().map(round -> round.getWinner().getNickName()).collect(Collectors.toList());
                if (opponentsByDate.containsKey(date)) {
                    oponents.addAll(opponentsByDate.get(date));
                }
                opponentsByDate.put(date, oponents);
            });
        }

        return opponentsByDate;
    }

    /**
     * Builds one DayRank per date with games, in date order. The DayRank arguments are date, won,
     * lost and opponents. Example: on day d with two wins and one loss, it first creates
     * DayRank(d, 2, 0, 0) and then calls plusLostGames(1).
     */
    public TreeMap<LocalDate, DayRank> getDayRanksPlayer(Player player) {
        TreeMap<LocalDate, DayRank> dayRanks = new TreeMap<LocalDate, DayRank>();

        // Get games won the player
        ArrayList<Round> playerWinnedRounds = getWinnedRoundsPlayer(player);
        Map<LocalDate, List<Round>> winnedByDate = null;  // Won games grouped by date
        // getWinnedRoundsPlayer returns a new list, so this branch runs even with no wins and
        // yields an empty map.
        if (playerWinnedRounds != null) {
            winnedByDate = playerWinnedRounds.stream().collect(Collectors.groupingBy(Round::getLocalDate));
            // we create daily ranks with won games
            winnedByDate.forEach((date, winrounds) -> {
                int winned = winrounds.size();
                dayRanks.put(date, new DayRank(date, winned, 0, 0));
            });
        }

        // Gets lost games of the player
        ArrayList<Round> playerLostRounds = getLostRoundsPlayer(player);
        Map<LocalDate, List<Round>> lostByDate = null; // Lost games grouped by date
        if (playerLostRounds != null) {
            lostByDate = playerLostRounds.stream().collect(Collectors.groupingBy(Round::getLocalDate));
            // we incorporates information of lost games in daily ranks
            lostByDate.forEach((date, lostrounds) -> {
                int lost = lostrounds.size();
                // A date with only losses has no DayRank yet and gets one here with zero wins.
                if (dayRanks.containsKey(date)) {
                    dayRanks.get(date).plusLostGames(lost);
                } else {
                    dayRanks.put(date, new DayRank(date, 0, lost, 0));
                }
            });
        }

        // Every date in opponentsByDate comes from the same two groupings that filled dayRanks, so
        // the get call below finds an entry.
        if (winnedByDate != null && lostByDate != null) {
            // We obtain opponent of every day
            Map<LocalDate, List<String>> opponentsByDate = getOpponentsByDate(winnedByDate, lostByDate);

            // we incorporate opponents count in day ranks
            opponentsByDate.forEach((date, opponenents) -> {
                // Counts distinct nicknames, so an opponent met several times in a day counts
                // once. For [A, A, B] the count is 2.
                int count = (int)opponenents.stream().distinct().count();
                dayRanks.get(date).plusOponents(count);
            });
        }

        return dayRanks;
    }

    /**
     * Copying into a TreeMap orders the days ascending by LocalDate.
     */
    public TreeMap<LocalDate, List<Round>> getRoundsPerDay() {
        Map<LocalDate, List<Round>> roundsPerDay = rounds.stream().collect(Collectors.groupingBy(Round::getLocalDate));
        return new TreeMap<LocalDate, List<Round>>(roundsPerDay);
    }

    /**
     * Reuses getRoundsPerDay, so the counts follow the same ascending date order.
     */
    public TreeMap<LocalDate, Integer> getRoundCountsPerDay() {
        TreeMap<LocalDate, Integer> roundCountsPerDay = new TreeMap<LocalDate, Integer>();
        Map<LocalDate, List<Round>> roundsPerDay = getRoundsPerDay();
        roundsPerDay.forEach((date, dayRounds) -> {
            roundCountsPerDay.put(date,dayRounds.size());
        });
        return roundCountsPerDay;
    }

    /**
     * Collects both sides of each round and counts distinct nicknames. Example: A beat B and B
     * beat C on one day gives [A, B, B, C], which counts as 3.
     */
    public TreeMap<LocalDate, Integer> getPlayersCountsPerDay() {
        TreeMap<LocalDate, Integer> playersCountsPerDay = new TreeMap<LocalDate, Integer>();
        Map<LocalDate, List<Round>> roundsPerDay = rounds.stream().collect(Collectors.groupingBy(Round::getLocalDate));
        roundsPerDay.forEach((date, dayRounds) -> {
            List<String> dayPlayers = dayRounds.stream().map(round -> round.getWinner().getNickName()).collect(Collectors.toList());
            dayPlayers.addAll(dayRounds.stream().map(round -> round.getLoser().getNickName()).collect(Collectors.toList()));
            int count = (int)dayPlayers.stream().distinct().count();
            playersCountsPerDay.put(date, count);
        });
        return playersCountsPerDay;
    }

    /**
     * Numbering starts after the current player count, so demo nicknames run on as nickName(n+1)
     * and so on. Each birth date is 18 years before today minus a random 0 to 71 years.
     */
    public void createDemoData(int numPlayers, int numRoundsPerDay, int numDays) throws Connect4DAOException {
        // Creates new players, then creates rounds between a number of days given

        int countPlayers = players.size();
        String nickName = "nickName";
        String email = "@players.example";
        String pass = "MyPassword!";
        int maxYear = 72;
        LocalDate birthdate = LocalDate.now().plusYears(-18);

        Random rand = new Random();

        for (int i = 0; i < numPlayers; i++) {
            countPlayers = countPlayers + 1;
            int randYears = rand.nextInt(maxYear);
            registerPlayer(nickName + countPlayers, nickName + countPlayers + email, pass + countPlayers,
                    birthdate.plusYears(-randYears),0);
        }

        // At least two players are needed, because the do-while keeps drawing until winner and
        // loser differ and would never end with only one player.
        if (players.size() > 1) {
            List<Player> allPlayers = new ArrayList<Player>(players.values());
            for (int i = 0; i < numDays; i++) {
                // Rounds on day i share one timestamp, i days before now, so they fall on the same
                // LocalDate group.
                LocalDateTime timeStamp = LocalDateTime.now().plusDays(-i);
                for (int j = 0; j < numRoundsPerDay; j++) {
                    int winner, loser;
                    do {
                        // Indices into the list of all players, demo or not
                        winner = rand.nextInt(players.size());
                        loser = rand.nextInt(players.size());
                    }while (winner == loser);
                    regiterRound(timeStamp, allPlayers.get(winner), allPlayers.get(loser));
                    // The winner's points change on the Player object here; this method makes no
                    // DAO call for the change.
                    allPlayers.get(winner).plusPoints(pointsRound);
                }
            }

        }
    }

}
