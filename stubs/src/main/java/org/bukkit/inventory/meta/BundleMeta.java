// Stand-in for Paper's org.bukkit.inventory.meta.BundleMeta.
package org.bukkit.inventory.meta;

public class BundleMeta extends ItemMeta {}
