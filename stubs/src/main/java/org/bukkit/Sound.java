// Stand-in for Paper's org.bukkit.Sound: the sounds the plugin plays.
package org.bukkit;

public enum Sound { BLOCK_AMETHYST_BLOCK_PLACE }
