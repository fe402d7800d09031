/* Stand-in for the Paper server API (stubs/, see README): the server list ping with its listed
 * players and player count. */
package com.destroystokyo.paper.event.server;

import java.util.List;
import java.util.UUID;
import org.bukkit.event.Event;

public class PaperServerListPingEvent extends Event {
    public record ListedPlayerInfo(String name, UUID id) {}

    private final List<ListedPlayerInfo> listed;
    private int numPlayers;

    public PaperServerListPingEvent(List<ListedPlayerInfo> listed, int numPlayers) {
        this.listed = listed;
        this.numPlayers = numPlayers;
    }

    public List<ListedPlayerInfo> getListedPlayers() { return listed; }
    public int getNumPlayers() { return numPlayers; }
    public void setNumPlayers(int numPlayers) { this.numPlayers = numPlayers; }
}
