package common;

/** How a client is set up (account, scopes); the location copies only pass it on. */
public final class ClientSettings {
}
