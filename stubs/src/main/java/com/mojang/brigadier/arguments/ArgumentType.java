// Stand-in for Brigadier's ArgumentType.
package com.mojang.brigadier.arguments;

/**
 * Kind of value an argument node reads from the input.
 */
public interface ArgumentType<T> {
}
