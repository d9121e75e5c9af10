// Stand-in for Minecraft's key mapping: presses of its key are counted and handed out one at a time.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        // Name and category are ignored here, unlike Minecraft, which keeps them.
        this.key = key;
    }

    /** Host side: one press of the key with this GLFW code. */
    public void press(int keyCode) {
        if (keyCode == key) {
            clickCount++;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
