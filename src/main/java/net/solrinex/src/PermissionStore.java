package net.solrinex.src;

/**
 * Records which player was granted which permission, so reset can revoke it.
 */
public class PermissionStore {
    public PermissionStore(String p, String perm) {
        player = p;
        this.perm = perm;
    }

    public String player, perm;
}
