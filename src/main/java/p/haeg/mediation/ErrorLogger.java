/*
 * Routes records from one named java.util.logging logger to Android's Log under a single tag. The
 * static block detaches the logger from parent handlers, lets every level through, registers the
 * logger with the LogManager and adds one LogHandler, which drops records below FINE. The handler
 * maps each logging level to an android.util.Log priority and appends any throwable's stack trace
 * to the message. The two-argument log methods pass a throwable; the one-argument forms pass null.
 */
package p.haeg.mediation;

import android.util.Log;

import java.util.WeakHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class ErrorLogger {

    public static final Logger LOGGER = Logger.getLogger("com.mibefen.sdk");
    public static final LogHandler HANDLER = new LogHandler();

    static {
        // Records are not passed up to parent handlers, so only HANDLER prints them.
        LOGGER.setUseParentHandlers(false);
        LOGGER.setLevel(Level.ALL);
        HANDLER.setLevel(Level.FINE);

        LogManager.getLogManager().addLogger(LOGGER);
        // Adds the handler only if the same handler is not already attached, so running this again
        // does not duplicate output.
        addHandlerIfAbsent(LOGGER, HANDLER);
    }

    public static void addHandlerIfAbsent(Logger logger, Handler handlerNew) {
        Handler[] handlers = logger.getHandlers();
        for (Handler h : handlers) {
            if (h.equals(handlerNew)) {
                return;
            }
        }
        logger.addHandler(handlerNew);
    }

    public static void logSevere(String message) {
        logSevere(message, null);
    }

    public static void logSevere(String message, Throwable throwable) {
        LOGGER.log(Level.SEVERE, message, throwable);
    }

    public static void logException(Throwable exception) {
    }

    public static void logError(Throwable t) {
    }

    public static void logWarning(String message) {
        logWarning(message, null);
    }

    public static void logWarning(String message, Throwable throwable) {
        LOGGER.log(Level.WARNING, message, throwable);
    }

    public static void logConfig(String message) {
        logConfig(message, null);
    }

    public static void logConfig(String message, Throwable throwable) {
        LOGGER.log(Level.CONFIG, message, throwable);
    }

    public static final class LogHandler extends Handler {
        public static final WeakHashMap<Level, Integer> LEVEL_MAP = new WeakHashMap<>(7);

        static {
            LEVEL_MAP.put(Level.FINEST, Log.VERBOSE);
            LEVEL_MAP.put(Level.FINER, Log.VERBOSE);
            LEVEL_MAP.put(Level.FINE, Log.VERBOSE);
            LEVEL_MAP.put(Level.CONFIG, Log.DEBUG);
            LEVEL_MAP.put(Level.INFO, Log.INFO);
            LEVEL_MAP.put(Level.WARNING, Log.WARN);
            LEVEL_MAP.put(Level.SEVERE, Log.ERROR);
        }

        @Override
        public void publish(LogRecord record) {
            if (isLoggable(record)) {
                // Levels not in the map print at VERBOSE.
                int level = LEVEL_MAP.containsKey(record.getLevel()) ?
                        LEVEL_MAP.get(record.getLevel()) : Log.VERBOSE;
                // The raw message is used without formatting in record parameters, and a null
                // message prints as "null".
                String logMessage = record.getMessage() + "\n";
                Throwable logThrowable = record.getThrown();
                if (logThrowable != null) {
                    logMessage += Log.getStackTraceString(logThrowable);
                }
                Log.println(level, "[MibeFenSDK]", logMessage);
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }
}
