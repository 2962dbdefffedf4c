/*
 * Shows four caption images in turn over a slowly rotating background, fading each in and out,
 * then waits for a click to start the game. update advances a step counter and a shared alpha that
 * render uses to pick and draw the current caption. The first click during the sequence skips it,
 * and a click afterward enters state 1.
 */
package sk.fensavo.ggj18;

import java.util.Vector;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.InputListener;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.BasicGameState;
import org.newdawn.slick.state.StateBasedGame;

public class Menu extends BasicGameState implements InputListener {
    private Main game;
    private Image bg;
    private Vector<Image> text = new Vector<>();
    private float elapsed;
    private float alpha;

    Menu(Main game) {
        this.game = game;
    }

    @Override
    public int getID() {
        return 2;
    }

    @Override
    public void init(GameContainer gameContainer, StateBasedGame stateBasedGame) throws SlickException {
        bg = Holder.images.get(2);

        text.add(Holder.images.get(8).getScaledCopy(0.3f));
        text.add(Holder.images.get(9).getScaledCopy(0.25f));
        text.add(Holder.images.get(10).getScaledCopy(0.25f));
        text.add(Holder.images.get(11).getScaledCopy(0.2f));

        // Background music starts looping here at pitch 1 and volume 2.
        Holder.bg.loop(1, 2);

        gameContainer.setTargetFrameRate(50);

        elapsed = 0;
        alpha = 0;
    }

    @Override
    public void render(GameContainer gameContainer, StateBasedGame stateBasedGame, Graphics graphics) throws SlickException {
        if (bg == null) {
            init(gameContainer, game);
        }

        bg.drawCentered(0, 0);
        // The caption index is elapsed/400 capped at 3: steps 0–399 show the first caption, and
        // 1200 onward the fourth.
        text.get(Math.min(3, (int) Math.floor(elapsed / 400))).drawCentered(gameContainer.getWidth() / 2, gameContainer.getHeight() / 2);

        graphics.drawString("Version: Alpha 1.0", 10f, gameContainer.getHeight() - 30);
    }

    @Override
    public void update(GameContainer gameContainer, StateBasedGame stateBasedGame, int delta) throws SlickException {
        if (bg == null) {
            init(gameContainer, game);
        }

        bg.setRotation(bg.getRotation() + .02f);
        // elapsed counts update calls, not milliseconds, and stops once it passes 1300.
        if (elapsed < 1300) {
            elapsed++;

            // The first 100 steps of every 400 fade in and the last 100 fade out; for example,
            // step 450 gives 0.5 and step 750 gives 0.5 on the way out.
            if (elapsed % 400 < 100) {
                alpha = (elapsed % 400) / 100;
            }

            if (elapsed % 400 > 300) {
                alpha = (400 - (elapsed % 400)) / 100;
            }
        } else {
            alpha = 1;
        }
        // Every caption gets the same alpha, though only one is drawn.
        text.forEach(t -> t.setAlpha(alpha));

    }

    @Override
    public void mouseReleased(int button, int x, int y) {
        super.mouseReleased(button, x, y);
        if (elapsed < 1300) {
            elapsed = 1301;
            alpha = 1;
        } else {
            game.enterState(1);
        }
    }


}
