/*
 * Lists the lifecycle states a player's service can be in.
 */
package pt.henrique.buildersdream.model;

public enum ServiceState {

    ACTIVE,
    PAUSED,
    EXPIRED,
    CANCELLED
}
