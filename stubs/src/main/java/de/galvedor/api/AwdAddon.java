/* Stand-in for the GalveDor-Core API (stubs/, see README): the base of an add-on that the core
 * creates, hands its context and enables. */
package de.galvedor.api;

public abstract class AwdAddon {
    AddonContext context;

    public abstract void onEnable();

    public abstract void onDisable();

    public AddonContext ctx() { return context; }
}
