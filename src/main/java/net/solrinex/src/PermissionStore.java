package net.solrinex.src;

import java.io.Serializable;

/**
 * Records which player was granted which permission, so reset can revoke it. It is saved in
 * lottery.store with its lottery.
 */
public class PermissionStore implements Serializable {
    public PermissionStore(String p, String perm) {
        player = p;
        this.perm = perm;
    }

    public String player, perm;
}
