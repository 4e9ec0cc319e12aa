// Stand-in for Minecraft's net.minecraft.client.KeyMapping (host, not served): a named key binding that counts its presses.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final int UNBOUND = -1;
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private int key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = keyCode;
        ALL.add(this);
    }

    public String getName() {
        return this.name;
    }

    public void setKey(int keyCode) {
        this.key = keyCode;
    }

    // The game calls this when a key goes down: every mapping bound to it counts one press
    public static void click(int keyCode) {
        if (keyCode == UNBOUND) {
            return;
        }
        for (KeyMapping mapping : ALL) {
            if (mapping.key == keyCode) {
                mapping.clickCount++;
            }
        }
    }

    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }
}
