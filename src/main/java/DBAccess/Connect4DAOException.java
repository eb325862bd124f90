package DBAccess;

import java.sql.SQLException;

// Thrown by every Connect4DAO method; it carries the SQLException that caused it.
public class Connect4DAOException extends Exception {

    public Connect4DAOException(SQLException cause) {
        super(cause.getMessage(), cause);
    }
}
