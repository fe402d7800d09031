/* Stand-in for the Paper server API (stubs/, see README). */
package org.bukkit.attribute;

public enum Attribute { MAX_HEALTH }
