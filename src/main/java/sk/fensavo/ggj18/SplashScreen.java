/*
 * First state: shows a splash image while the queued assets load, then hands over to
 * Main.loadGame. init stores the splash, scaled to the window, at Holder.images index 0. update
 * loads one queued image per call so the splash keeps drawing between loads, and after the last
 * image it calls loadGame once.
 */
package sk.fensavo.ggj18;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.BasicGameState;
import org.newdawn.slick.state.StateBasedGame;

public class SplashScreen extends BasicGameState {
    private Main game;
    private boolean init = true;

    SplashScreen(Main game) {
        this.game = game;
    }

    @Override
    public int getID() {
        return 0;
    }

    @Override
    public void init(GameContainer gameContainer, StateBasedGame stateBasedGame) throws SlickException {
        gameContainer.setShowFPS(false);
        // A 10 fps target during loading.
        gameContainer.setTargetFrameRate(10);

        try {
            Holder.images.add(new Image("assets/splash.jpg").getScaledCopy(gameContainer.getWidth(), gameContainer.getHeight()));
        } catch (SlickException e) {
            System.out.println("Error loading splash!");
        }
    }

    @Override
    public void render(GameContainer gameContainer, StateBasedGame stateBasedGame, Graphics graphics) throws SlickException {
        Holder.images.get(0).draw();
    }

    @Override
    public void update(GameContainer gameContainer, StateBasedGame stateBasedGame, int delta) throws SlickException {
        if (Holder.pointer < Holder.links.size()) {
            try {
                // On failure the pointer does not advance, so the same path is retried on the next
                // update and image indices stay aligned with link order.
                Holder.images.add(new Image(Holder.links.get(Holder.pointer)));
                Holder.pointer++;
            } catch (Exception e) {
                System.out.println("Error loading " + Holder.links.get(Holder.pointer) + "!");
            }
        } else if (init) {
            game.loadGame();
            init = false;
        }
    }
}
