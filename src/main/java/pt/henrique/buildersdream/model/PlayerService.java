/*
 * Holds one player's timed service and runs its countdown. remainingMs is the time left as of the
 * last snapshot, and lastResumedAt is the wall-clock moment counting restarted, with 0 meaning
 * nothing is counting. getEffectiveRemainingMs, isExpired and getRemainingFormatted subtract the
 * time since lastResumedAt on the fly without changing fields. pause and snapshotRemaining fold
 * that elapsed time into remainingMs and clear lastResumedAt. pause acts only when ACTIVE and
 * resume only when PAUSED, so the two alternate.
 */
package pt.henrique.buildersdream.model;

import java.util.UUID;

public class PlayerService {

    private final UUID playerUuid;
    private ServiceTier tier;
    private ServiceState state;
    private long remainingMs;
    private int pausesUsed;
    private final long startedAt;
    private long lastResumedAt;

    /**
     * Takes all values as given with no checks, so a row loaded from storage keeps its saved
     * clock; a lastResumedAt of 0 or less means the countdown is not running.
     */
    public PlayerService(UUID playerUuid, ServiceTier tier, ServiceState state,
                         long remainingMs, int pausesUsed, long startedAt, long lastResumedAt) {
        this.playerUuid = playerUuid;
        this.tier = tier;
        this.state = state;
        this.remainingMs = remainingMs;
        this.pausesUsed = pausesUsed;
        this.startedAt = startedAt;
        this.lastResumedAt = lastResumedAt;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public ServiceTier getTier() {
        return tier;
    }

    public ServiceState getState() {
        return state;
    }

    public long getRemainingMs() {
        return remainingMs;
    }

    public int getPausesUsed() {
        return pausesUsed;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public long getLastResumedAt() {
        return lastResumedAt;
    }

    public void setState(ServiceState state) {
        this.state = state;
    }

    public void setRemainingMs(long remainingMs) {
        this.remainingMs = remainingMs;
    }

    public void setPausesUsed(int pausesUsed) {
        this.pausesUsed = pausesUsed;
    }

    public void setLastResumedAt(long lastResumedAt) {
        this.lastResumedAt = lastResumedAt;
    }

    /**
     * Compute the effective remaining time accounting for elapsed time
     * since the last resume (if currently active).
     */
    public long getEffectiveRemainingMs() {
        // A paused or unstamped service returns the stored snapshot; any other state with a stamp
        // counts down, e.g. 60000 ms left and resumed 15000 ms ago gives 45000.
        if (state == ServiceState.PAUSED || lastResumedAt <= 0) {
            return remainingMs;
        }
        long elapsed = System.currentTimeMillis() - lastResumedAt;
        // Clamped at 0 so a long absence past the end reads as expired, not negative.
        return Math.max(0, remainingMs - elapsed);
    }

    public boolean isExpired() {
        // True once the live countdown reaches 0; it does not change state to EXPIRED.
        return getEffectiveRemainingMs() <= 0;
    }

    /**
     * Format remaining time as a human-readable string: "Xh Ym", "Xm Ys" or "Xs".
     */
    public String getRemainingFormatted() {
        long ms = getEffectiveRemainingMs();
        // Example: 3,723,000 ms gives 1 hour, 2 minutes and 3 seconds, shown as "1h 2m"; seconds
        // are dropped whenever hours show, and 0 ms shows "0s".
        long hours = ms / 3_600_000;
        long minutes = (ms / 60_000) % 60;
        long seconds = (ms / 1000) % 60;

        if (hours > 0) {
            return hours + "h " + minutes + "m";
        } else if (minutes > 0) {
            return minutes + "m " + seconds + "s";
        } else {
            return seconds + "s";
        }
    }

    /**
     * Pause the service: snapshot remaining time and freeze.
     */
    public void pause() {
        // Only an ACTIVE service pauses, so a repeated call neither subtracts twice nor counts an
        // extra pause.
        if (state != ServiceState.ACTIVE) return;
        // A cleared clock (zero) has nothing elapsed to take off.
        long elapsed = lastResumedAt > 0 ? System.currentTimeMillis() - lastResumedAt : 0;
        remainingMs = Math.max(0, remainingMs - elapsed);
        state = ServiceState.PAUSED;
        lastResumedAt = 0;
        // Counts every successful pause; nothing in this class limits how many are allowed.
        pausesUsed++;
    }

    /**
     * Resume the service: start counting down again.
     */
    public void resume() {
        // Only a PAUSED service resumes; the fresh stamp is what later reads and pause measure
        // elapsed time from.
        if (state != ServiceState.PAUSED) return;
        lastResumedAt = System.currentTimeMillis();
        state = ServiceState.ACTIVE;
    }

    /**
     * Snapshot the remaining time for persistence without changing state.
     */
    public void snapshotRemaining() {
        // Folds elapsed time into remainingMs so storage gets the current figure; afterwards
        // lastResumedAt is 0, so getEffectiveRemainingMs returns remainingMs unchanged until a
        // caller sets lastResumedAt again.
        if (state == ServiceState.ACTIVE && lastResumedAt > 0) {
            long elapsed = System.currentTimeMillis() - lastResumedAt;
            remainingMs = Math.max(0, remainingMs - elapsed);
            lastResumedAt = 0;
        }
    }
}
