/*
 * Creates the window and the state flow. The splash state (id 0) loads the queued assets, then
 * loadGame adds the game (1) and menu (2) states and shows the menu, whose click enters the game.
 * addLinksToLoad fixes the asset order that every state uses for its indices.
 */
package sk.fensavo.ggj18;

import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.Sound;
import org.newdawn.slick.state.StateBasedGame;

public class Main extends StateBasedGame {
    private Main() {
        super("Farewell");
    }

    @Override
    public void initStatesList(GameContainer gameContainer) throws SlickException {
        // Links must be queued before the splash state's update starts walking Holder.links.
        this.addLinksToLoad();

        addState(new SplashScreen(this));
        this.enterState(0);

        Holder.signal = new Sound("assets/signal.wav");
        // Menu.init loops Holder.bg, so both sounds must exist before the menu initialises.
        Holder.bg = new Sound("assets/ggj_background.wav");
    }


    public static void main(String[] args) {
        try {
            AppGameContainer app = new AppGameContainer(new Main());
            // The window is 1200x650 and not full screen; the states read its size from the
            // container.
            app.setDisplayMode(1200, 650, false);
            app.setIcon("icon.png");
            app.start();
        } catch (SlickException e) {
            e.printStackTrace();
        }
    }

    private void addLinksToLoad() {
        // Order matters: splash.jpg takes image index 0, so link k lands at index k + 1 (ship 1,
        // background 2, pause 12, rocks 13–18, spawn 22). Game and Menu fetch images by those
        // numbers.
        Holder.links.add("assets/ship.png");
        Holder.links.add("assets/background.jpg");
        Holder.links.add("assets/st.png");
        Holder.links.add("assets/signal_1.png");
        Holder.links.add("assets/signal_2.png");
        Holder.links.add("assets/signal_3.png");
        Holder.links.add("assets/win.png");
        Holder.links.add("assets/msg1.png");
        Holder.links.add("assets/msg2.png");
        Holder.links.add("assets/msg3.png");
        Holder.links.add("assets/start.png");
        Holder.links.add("assets/pause.png");
        Holder.links.add("assets/rock_1.png");
        Holder.links.add("assets/rock_2.png");
        Holder.links.add("assets/rock_3.png");
        Holder.links.add("assets/rock_4.png");
        Holder.links.add("assets/rock_5.png");
        Holder.links.add("assets/rock_6.png");
        Holder.links.add("assets/blesk1.png");
        Holder.links.add("assets/mf.png");
        Holder.links.add("assets/no_signal.png");
        Holder.links.add("assets/spawn.png");
    }


    void loadGame() {
        // These states are only added once loading has finished, because their init reads
        // Holder.images.
        addState(new Game(this));
        addState(new Menu(this));

        this.enterState(2);
    }
}
