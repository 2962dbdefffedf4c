/*
 * Runs the playing state in two phases. In gameStatus 0 the mouse steers the ship through moving
 * meteors toward a drifting station, guided by a signal icon and a beep that depend on distance.
 * In gameStatus 1, entered by pressing Space near the station, the mouse steers the station in a
 * half-scale view until the camera reaches the winning area. update moves the camera, station and
 * meteors, runs the lost-signal countdown and checks hits; render draws the same world relative to
 * the camera and ages the bolts that update spawns. mouseMoved sets the steering ratios that
 * update reads, and the key and mouse handlers toggle pause, docking and exit.
 */
package sk.fensavo.ggj18;

import java.util.Random;
import java.util.Vector;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;
import org.newdawn.slick.InputListener;
import org.newdawn.slick.KeyListener;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.BasicGameState;
import org.newdawn.slick.state.StateBasedGame;

import utils.CPair;

public class Game extends BasicGameState implements InputListener, KeyListener {
    private Image ship;
    private Image bg;
    private Image station;
    private Image portal;
    private Vector<Image> poi = new Vector<>();
    private Main main;
    private float shipAngle = 0, shipSpeed = 0;
    /**
     * x, y is the camera's top-left in world units; in the search phase the ship is drawn at
     * screen centre, so its world point is (x + width/2, y + height/2). sx, sy is the station's
     * world position, dxp, dyp the search-phase steering ratios, and phase a 0..3 cycle for the
     * signal pulse.
     */
    private float x, y, dx, dy, sx, sy, ssx, ssy, dxp, dyp, phase;
    /**
     * sdx, sdy is the station's drift per update; sxp, syp are the station-phase steering ratios.
     */
    private float sdx, sdy, sxp, syp;
    private float portalAngle;
    /**
     * poiIndex is -1 when the station is on screen, 0..2 to pick a signal icon (2 nearest), or -2
     * when it is out of range. timer is the lost-signal countdown and time the play time, both in
     * ms.
     */
    private int height, width, poiIndex, timer, time;
    private Vector<Meteor> met = new Vector<>();
    private boolean help = false;
    private boolean close = false;
    /**
     * Set once the signal has first been picked up; until then the out-of-range countdown does not
     * run.
     */
    private boolean first = false;
    private Image paused;
    private float pauseAngle;
    private Image win;
    private Image lose;
    private boolean end;
    /**
     * 1 for a win, -1 for a loss.
     */
    private int endStatus;
    private int gameStatus = 0;
    private Image bolt;
    /**
     * Parallel to boltPositions: index j holds a bolt's rotation in degrees and the frames it has
     * left (starts at 30), and boltPositions[j] holds its world position. Both lists must be added
     * to and removed from together.
     */
    private Vector<CPair<Float, Integer>> bolts = new Vector<>();
    private Vector<CPair<Float, Float>> boltPositions = new Vector<>();
    private boolean running = true;

    Game(Main main) {
        this.main = main;
    }

    @Override
    public int getID() {
        return 1;
    }

    @Override
    public void init(GameContainer gameContainer, StateBasedGame stateBasedGame) throws SlickException {
        time = 0;
        portalAngle = 0;

        gameContainer.setMaximumLogicUpdateInterval(60);
        gameContainer.setTargetFrameRate(60);
        height = gameContainer.getHeight();
        width = gameContainer.getWidth();
        x = width / 2f;
        y = height / 2f;
        dx = 0;
        dy = 0;

        timer = 10000;

        poiIndex = -2;
        // The station starts within ±15000 of the origin on each axis, so it can begin beyond the
        // 10000 signal range.
        sx = Holder.r.nextInt(30000) - 15000;
        sy = Holder.r.nextInt(30000) - 15000;
        phase = 0;

        bg = Holder.images.get(2);

        ship = Holder.images.get(1).getScaledCopy(0.03f);

        station = Holder.images.get(3).getScaledCopy(0.06f);

        poi.add(Holder.images.get(4).getScaledCopy(0.08f));
        poi.add(Holder.images.get(5).getScaledCopy(0.08f));
        poi.add(Holder.images.get(6).getScaledCopy(0.08f));

        // Drift per update on each axis is one of -1.0, -0.8 … 0.8.
        sdx = (new Random().nextInt(10) - 5) * 0.2f;
        sdy = (new Random().nextInt(10) - 5) * 0.2f;

        for (int i = 0; i < 5000; i++) {
            generateMeteor();
        }

        paused = Holder.images.get(12).getScaledCopy(0.3f);
        pauseAngle = 1;

        win = Holder.images.get(7).getScaledCopy(0.25f);
        lose = Holder.images.get(20).getScaledCopy(0.7f);
        end = false;

        close = false;

        bolt = Holder.images.get(19).getScaledCopy(0.03f);

        // Meteors within one screen of the starting camera point are removed so play does not open
        // on a collision.
        Vector<Meteor> nearby = new Vector<>();
        for (Meteor meteor : met) {
            if (Math.abs(meteor.getX() - x) < width && Math.abs(meteor.getY() - y) < height) {
                nearby.add(meteor);
            }
        }

        met.removeAll(nearby);

        portal = Holder.images.get(22).getScaledCopy(0.07f);
        portal.setAlpha(.65f);
    }

    @Override
    public void render(GameContainer gameContainer, StateBasedGame stateBasedGame, Graphics graphics) throws SlickException {
        // bg is only set by init, so null means init has not run yet; initialise now and skip this
        // frame.
        if (bg == null) {
            init(gameContainer, main);
            return;
        }

        // The background moves at 1/100 of the camera's motion, which gives a parallax effect.
        bg.drawCentered(-0.01f * x, -0.01f * y);

        if (!running) {
            paused.drawCentered(width / 2, height / 2);
            graphics.drawString("Version: Alpha 1.0", 10f, gameContainer.getHeight() - 30);
            return;
        }

        if (end) {
            if (endStatus == 1) {
                win.drawCentered(width / 2, height / 2);
                // time/100 is integer division before rounding, so 12345 ms shows as 12.3.
                graphics.drawString("Final Time: " + Float.toString(Math.round(time / 100) / 10f), width / 2 - 50, height / 2 + 100);
            } else {
                lose.drawCentered(width / 2, height / 2);
            }
            graphics.drawString("Version: Alpha 1.0", 10f, gameContainer.getHeight() - 30);
            return;
        }

        // The portal sits at world point (width, height) and is drawn with the same minus-camera
        // offset as everything else.
        portal.drawCentered(width - x, height - y);

        if (gameStatus == 0) {

            station.drawCentered(sx - x, sy - y);

            ship.drawCentered(width / 2, height / 2);

            met.forEach(m -> m.draw(x, y));

        } else {
            // At half scale, drawing the station at (width, height) puts it at screen centre.
            graphics.scale(0.5f, 0.5f);

            station.drawCentered(width, height);

            met.forEach(m -> m.draw(x, y));
        }


        if (gameStatus == 0) {
            if (poiIndex > -1) {
                // Icon alpha is 1 at phase 0 and fades to 0 by phase 2.5, then stays hidden until
                // phase wraps at 3, so the icon pulses with the beep.
                poi.get(poiIndex).setAlpha(Math.min(1, Math.max(1 - phase / 2.5f, 0)));
                if (help) {
                    // With help on, the icon marks the station's screen position clamped to a 30
                    // px margin, so it points toward the station; otherwise it sits at bottom
                    // centre.
                    poi.get(poiIndex).drawCentered(Math.max(30, Math.min(width - 30, sx - x)), Math.max(30, Math.min(height - 30, sy - y)));
                } else {
                    poi.get(poiIndex).drawCentered(width / 2, height - 50);
                }
            } else if (poiIndex == -2 && first) {
                graphics.setColor(Color.red);
                graphics.drawString(Float.toString(Math.round(timer / 100) / 10f), width / 2 - 10, height - 30);
            }

            if (bolts.size() > 0) {
                // Bolts age once per rendered frame, not once per update. On removal both lists
                // drop the same index, and j-- keeps the bolt that shifts into slot j from being
                // skipped.
                for (int j = 0; j < bolts.size(); j++) {

                    bolt.setRotation(bolts.get(j).getKey());
                    bolts.get(j).setValue(bolts.get(j).getValue() - 1);

                    bolt.drawCentered(boltPositions.get(j).getKey() - x, boltPositions.get(j).getValue() - y);

                    if (bolts.get(j).getValue() == 0) {
                        bolts.remove(j);
                        boltPositions.remove(j);
                        j--;
                    }

                }
            }
        } else {
            if (bolts.size() > 0) {
                for (int j = 0; j < bolts.size(); j++) {

                    bolt.setRotation(bolts.get(j).getKey());
                    bolts.get(j).setValue(bolts.get(j).getValue() - 1);

                    bolt.drawCentered(boltPositions.get(j).getKey() - x, boltPositions.get(j).getValue() - y);

                    if (bolts.get(j).getValue() == 0) {
                        bolts.remove(j);
                        boltPositions.remove(j);
                        j--;
                    }

                }
            }
        }

        graphics.setColor(Color.white);
        if (close) {
            graphics.drawString("Press < SPACE > to enter", width / 3, height - 70);
        }

        if (gameStatus == 0) {
            graphics.drawString("Time: " + Float.toString(Math.round(time / 100) / 10f), width / 2 - 15, 10);
        } else {
            graphics.drawString("Time: " + Float.toString(Math.round(time / 100) / 10f), width - 15, 10);
        }

        graphics.drawString("Version: Alpha 1.0", 10f, gameContainer.getHeight() - 30);
    }

    @Override
    public void update(GameContainer gameContainer, StateBasedGame stateBasedGame, int delta) throws SlickException {
        // delta is in ms.
        if (portal == null) {
            // portal is assigned last in init, so null means init has not finished.
            init(gameContainer, main);
        }

        if (!running) {
            // The overlay pulses as |cos| of an angle that advances 0.5° per update, so one fade
            // cycle takes 360 updates.
            pauseAngle = (pauseAngle + .5f) % 360;
            paused.setAlpha((float) Math.abs(Math.cos(Math.toRadians(pauseAngle))));
            return;
        }

        if (end) {
            return;
        }

        if (gameStatus == 0) {
            // Movement is per update and not scaled by delta: at most 10 world units per axis,
            // with the cursor at the window edge.
            x += dxp * 10;
            y += dyp * 10;

            sx += sdx;
            sy += sdy;

            // Distance is measured to the camera corner (x, y), not to the ship at screen centre.
            int distance = Math.round((float) Math.sqrt((sx - x) * (sx - x) + (sy - y) * (sy - y)));

            if (sx - x > 0 && sx - x < width && sy - y > 0 && sy - y < height) {
                poiIndex = -1;
            } else {
                // For example, distance 4500 picks icon 1. At 12000 the signal is lost, and once
                // first is set each update drains timer by delta, so 10 s out of range ends in a
                // loss.
                if (distance <= 2000) {
                    poiIndex = 2;
                } else if (distance <= 6000) {
                    poiIndex = 1;
                } else if (distance <= 10000) {
                    poiIndex = 0;
                } else {
                    poiIndex = -2;

                    if (first) {
                        timer -= delta;
                        if (timer <= 0) {
                            end = true;
                            endStatus = -1;
                        }
                    }
                }
            }

            if (poiIndex != -2) {
                timer = 10000;
            }

            // The countdown is armed the first time the station comes within 10000 of the camera
            // corner while more than 100 away.
            if (!first && poiIndex >= 0 && distance > 100) {
                System.out.println("Changing, " + poiIndex + " " + distance);
                first = true;
            }

            // phase wraps every 60 updates and the beep plays just after the wrap. Volume falls
            // linearly from 0.25 at distance 0 to 0 at 10000; for example, 2000 gives 0.2.
            phase = (phase + .05f) % 3;
            if (phase < .05 && poiIndex >= 0) {
                Holder.signal.play(1, .25f - (distance / 10000f) * .25f);
            }

            met.forEach(Meteor::move);

            Vector<Meteor> removed = new Vector<>();
            for (Meteor meteor : met) {
                // Meteors within 500 horizontally and 300 vertically of the station are destroyed.
                // Each leaves a 30-frame bolt at its position, rotated by the station-to-meteor
                // angle plus 90° so that an upright image faces the meteor.
                if (Math.abs(meteor.getX() - sx) < 500 && Math.abs(meteor.getY() - sy) < 300) {
                    removed.add(meteor);
                    bolts.add(new CPair<Float, Integer>((float) (Math.toDegrees(Math.atan2(meteor.getY() - sy, meteor.getX() - sx)) + 90), 30));
                    boltPositions.add(new CPair<Float, Float>((float) meteor.getX(), (float) meteor.getY()));
                }

                // Any meteor within 75 units of the ship's world point on both axes ends the game
                // as a loss.
                if (Math.abs(meteor.getX() - x - width / 2) < 75 && Math.abs(meteor.getY() - y - height / 2) < 75) {
                    end = true;
                    endStatus = -1;
                }
            }
            // Removal happens after the loop because removing from a Vector inside its for-each
            // throws ConcurrentModificationException.
            met.removeAll(removed);
            removed.clear();

            // Docking is allowed while the station's centre is within 100 units of the ship on
            // both axes.
            close = Math.abs(sx - x - width / 2) < 100 && Math.abs(sy - y - height / 2) < 100;
        } else {
            // The station moves twice as far per update as the ship did.
            x += sxp * 20;
            y += syp * 20;


            met.forEach(Meteor::move);
            Vector<Meteor> removed = new Vector<>();
            for (Meteor meteor : met) {
                // In this phase the station's world point is (x + width, y + height), which is
                // screen centre at half scale. Nearby meteors are destroyed with bolts as above,
                // and no meteor can end the game here.
                if (Math.abs(meteor.getX() - (x + width)) < 300 && Math.abs(meteor.getY() - (y + height)) < 300) {
                    removed.add(meteor);
                    bolts.add(new CPair<Float, Integer>((float) (Math.toDegrees(Math.atan2(meteor.getY() - (y + height), meteor.getX() - (x + width))) + 90), 30));
                    boltPositions.add(new CPair<Float, Float>((float) meteor.getX(), (float) meteor.getY()));
                }
            }

            // Win when x is within 100 of width/2 and y within 100 of height/2.
            if (Math.abs(width - 2*x) < 200 && Math.abs(height - 2 * y) < 200) {
                end  = true;
                endStatus = 1;
            }
            met.removeAll(removed);
            removed.clear();
        }

        time += delta;

        portalAngle = (portalAngle + .1f) % 360f;
        portal.setRotation(portalAngle);
    }

    @Override
    public void mouseMoved(int oldx, int oldy, int newx, int newy) {
        super.mouseMoved(oldx, oldy, newx, newy);

        // The +90° offset makes an upright image point at the cursor; for example, a cursor
        // straight right of centre gives 90.
        shipAngle = (float) Math.toDegrees(Math.atan2(newy - height / 2, newx - width / 2)) + 90f;
        shipSpeed = (float) Math.sqrt(Math.abs(newx - width / 2) * Math.abs(newx - width / 2) + Math.abs(newy - height / 2) * Math.abs(newy - height / 2));

        if (gameStatus == 0) {

            dx = newx - width / 2f;
            dy = newy - height / 2f;
            // The ratios run from -1 to 1: a cursor at the left edge gives dxp -1, and at centre
            // 0.
            dxp = dx / (width / 2f);
            dyp = dy / (height / 2f);

            ship.setRotation(shipAngle);

        } else {
            ssx = newx - width / 2;
            ssy = newy - height / 2;
            // width / 2 is integer division here, but the ratio is still a float because ssx is a
            // float.
            sxp = ssx / (width / 2);
            syp = ssy / (height / 2);

            station.setRotation(shipAngle - 90f);
        }
    }

    private void generateMeteor() {
        try {
            // Meteor images come from indices 13–18 (the six rocks). Positions are ±20000 per
            // axis, and each velocity component is (n - 50) * 0.05, from -2.5 to 2.45 per update.
            met.add(new Meteor(Holder.images.get(Holder.r.nextInt(6) + 13).getScaledCopy(0.2f), Holder.r.nextInt(40000) - 20000, Holder.r.nextInt(40000) - 20000, (Holder.r.nextInt(100) - 50) * .05f, (Holder.r.nextInt(100) - 50) * .05f));
        } catch (Exception e) {
            System.out.println("Fuck me!");
        }
    }

    @Override
    public void keyPressed(int key, char c) {
        super.keyPressed(key, c);

        // Escape pauses, H toggles the help icon placement, Space docks when close.
        if (key == Input.KEY_ESCAPE) {
            running = !running;
            pauseAngle = 0;
        }

        if (key == Input.KEY_H) {
            help = !help;
        }

        // Docking returns early, so the same Space press never reaches the exit check.
        if (key == Input.KEY_SPACE && close) {
            gameStatus = 1;
            close = false;
            return;
        }

        // Once the game has ended, a key press exits the program.
        if (end) {
            System.exit(0);
        }
    }

    @Override
    public void mouseReleased(int button, int x, int y) {
        super.mouseReleased(button, x, y);
        // A click resumes a paused game, and after the end it exits.
        if (!running) {
            running = true;
        }

        if (end) {
            System.exit(0);
        }
    }

}
