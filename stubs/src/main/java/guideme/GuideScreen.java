// Stand-in for a screen of the GuideME mod (only its package name matters to the mod).
package guideme;

import net.minecraft.client.gui.screens.Screen;

public class GuideScreen extends Screen {
}
