package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

public final class SocketTimeoutWatchdog extends TimeoutBase {

    public final Socket socket;

    public SocketTimeoutWatchdog(Socket socket) {
        this.socket = socket;
    }

    public final IOException wrapTimeout(IOException cause) {
        SocketTimeoutException timeout = new SocketTimeoutException("timeout");
        // A null cause yields a plain timeout exception with no chained cause.
        if (cause != null) {
            timeout.initCause(cause);
        }
        return timeout;
    }

    @Override public final void j() {
        Socket socket = this.socket;
        try {
            socket.close();
        } catch (Exception e) {
            Logs.a.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
        } catch (AssertionError e) {
            if (e.getCause() != null) {
                String message = e.getMessage();
                // An AssertionError is only logged when it has a cause and StringHelpers.t matches
                // its message against getsockname failed. A null message counts as no match, so
                // that error is rethrown.
                boolean contains = message != null ? StringHelpers.t(message, "getsockname failed", false) : false;
                if (contains) {
                    Logs.a.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
                    return;
                }
            }
            throw e;
        }
    }
}
