/* Stand-in for the Paper server API (stubs/, see README): a player of the in-memory server, with
 * the state that the add-on sets and the console prints. */
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public class Player extends Entity implements CommandSender, OfflinePlayer, InventoryHolder {
    private final String name;
    private final UUID id;
    public boolean online;
    private final Set<UUID> hidden = new HashSet<>();
    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private final PlayerInventory inventory = new PlayerInventory(this);
    private Inventory open;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean allowFlight, flying, affectsSpawning = true, sleepingIgnored, collidable = true;
    private float flySpeed = 0.1f, walkSpeed = 0.2f, saturation = 5;
    private double health = 20;
    private int foodLevel = 20, fireTicks;

    public Player(String name, UUID id, Location location) {
        super(location);
        this.name = name;
        this.id = id;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public boolean isOnline() { return online; }
    /**
     * Always true here, while Bukkit gives false for a first-time player.
     */
    @Override public boolean hasPlayedBefore() { return true; }

    @Override public boolean hasPermission(String node) {
        var granted = Bukkit.getServer().permissions.getOrDefault(name.toLowerCase(Locale.ROOT), Set.of());
        return granted.contains("*") || granted.contains(node) || Bukkit.getPluginManager().isDefault(node);
    }

    @Override public void sendMessage(String message) { Bukkit.getServer().out.println("[" + name + "] " + message); }

    public boolean canSee(Player other) { return !hidden.contains(other.getUniqueId()); }
    /**
     * The plugin is ignored, so one show undoes every hide, while Bukkit keeps the player hidden
     * until each hiding plugin shows it.
     */
    public void hidePlayer(Plugin plugin, Player other) { hidden.add(other.getUniqueId()); }
    public void showPlayer(Plugin plugin, Player other) { hidden.remove(other.getUniqueId()); }

    public void setAffectsSpawning(boolean on) { affectsSpawning = on; }
    public void setSleepingIgnored(boolean on) { sleepingIgnored = on; }
    public void setCollidable(boolean on) { collidable = on; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public boolean getAllowFlight() { return allowFlight; }
    public void setAllowFlight(boolean on) { allowFlight = on; }
    public boolean isFlying() { return flying; }
    /**
     * No check here, while Bukkit throws when enabling flying while getAllowFlight is false.
     */
    public void setFlying(boolean on) { flying = on; }
    public double getHealth() { return health; }
    /**
     * No range check, while Bukkit throws for health below 0 or above max health.
     */
    public void setHealth(double health) { this.health = health; }
    /**
     * Ignores the attribute and always returns max health, fixed at 20.
     */
    public AttributeInstance getAttribute(Attribute attribute) { return maxHealth; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int level) { foodLevel = level; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
    public void setFlySpeed(float speed) { flySpeed = speed; }
    public void setWalkSpeed(float speed) { walkSpeed = speed; }

    @Override public PlayerInventory getInventory() { return inventory; }
    public void openInventory(Inventory inventory) { open = inventory; }
    public void closeInventory() { open = null; }

    /** Oben die offene Ansicht, sonst das eigene Inventar. */
    public InventoryView getOpenInventory() { return new InventoryView(open != null ? open : inventory); }

    /**
     * Moves at once and completes with true, while Bukkit first fires a cancellable
     * PlayerTeleportEvent.
     */
    public CompletableFuture<Boolean> teleportAsync(Location to, TeleportCause cause) {
        location = to;
        return CompletableFuture.completedFuture(true);
    }

    public String state() {
        var hiddenFrom = Bukkit.getOnlinePlayers().stream().filter(o -> !o.canSee(this)).map(Player::getName).toList();
        long targeting = getWorld().entities.stream().filter(e -> e instanceof Mob m && m.getTarget() == this).count();
        return name + (online ? " online, " : " offline, ") + gameMode + ", allow-flight " + allowFlight
                + ", flying " + flying + ", fly-speed " + flySpeed + ", walk-speed " + walkSpeed
                + ", health " + health + " of " + maxHealth.getValue() + ", food " + foodLevel
                + ", saturation " + saturation + ", fire " + fireTicks + ", at " + location
                + ", affects-spawning " + affectsSpawning + ", sleeping-ignored " + sleepingIgnored
                + ", collidable " + collidable + ", hidden from " + hiddenFrom + ", targeted by " + targeting
                + "\n" + name + " inventory " + inventory + (open == null ? "" : "\n" + name + " view " + open);
    }
}
