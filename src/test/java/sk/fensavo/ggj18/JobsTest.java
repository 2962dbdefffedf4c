/*
 * Tests each build a fresh Main in startMain, feed it mouse and key callbacks directly, and step
 * it with frames, which runs one update and one render per call. Holder's static state is reset
 * before every test, because each Main fills it again during init. After play enters state 1, the
 * Game's private fields are read and written by reflection through get and set, so tests can place
 * the station and meteors exactly. A Graphics subclass records every string drawn, and separately
 * those drawn in red, so assertions can check the HUD.
 */
package sk.fensavo.ggj18;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;

/**
 * One test a job of the game. The real Main runs in a real GL context (Xvfb), driven as Slick's
 * loop drives it: update and render once a frame, and the input callbacks. The container's own
 * loop is never started.
 */
public class JobsTest {
    private Main main;
    private AppGameContainer container;
    private Game game;
    /**
     * Holds only the strings from the most recent render, because frames clears it between update
     * and render.
     */
    private final List<String> drawn = new ArrayList<>();
    /**
     * The subset of drawn strings whose current colour was Color.red at the time they were drawn.
     */
    private final List<String> red = new ArrayList<>();
    private Graphics graphics;

    /**
     * Opens one display for the whole class before any Main or image is created.
     */
    @BeforeClass
    public static void openDisplay() throws Exception {
        Display.create();
    }

    @Before
    public void startMain() throws Exception {
        // Holder's static lists and pointer would otherwise keep the previous test's contents, and
        // the link count and image indices asserted below would shift.
        Holder.links.clear();
        Holder.images.clear();
        Holder.pointer = 0;
        // The constructor is made accessible by reflection, so a new Main can be built for every
        // test.
        Constructor<Main> constructor = Main.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        main = constructor.newInstance();
        // The container only wraps main, and init is called by hand because the container's loop
        // is never started.
        container = new AppGameContainer(main, 1200, 650, false);
        main.init(container);
        // drawString is overridden without calling super, so it records strings instead of drawing
        // them.
        graphics = new Graphics(1200, 650) {
            @Override
            public void drawString(String str, float x, float y) {
                drawn.add(str);
                if (getColor().equals(Color.red)) {
                    red.add(str);
                }
            }
        };
    }

    @Test
    public void splashLoadsEveryLinkInOrderThenEntersTheIntro() throws Exception {
        container.setIcon("icon.png");
        assertEquals(0, main.getCurrentStateID());
        // Each splash frame loads one link. Its image sits one index later in Holder.images,
        // because index 0 is already taken before loading starts.
        assertEquals(22, Holder.links.size());
        for (int k = 0; k < Holder.links.size(); k++) {
            frames(1);
            assertEquals(Holder.links.get(k), Holder.images.get(k + 1).getResourceReference());
        }
        // Two more frames after the last link are needed before the intro (state 2) is entered.
        frames(2);
        assertEquals(2, main.getCurrentStateID());
    }

    @Test
    public void firstClickShowsTheStartImageFullyAndSecondEntersTheGame() throws Exception {
        loadIntro();
        // 49 frames of 20 ms put the first intro image at half alpha.
        frames(49);
        Vector<Image> text = get(main.getState(2), "text");
        assertEquals(0.5f, text.get(0).getAlpha(), 1e-6);

        // Clicking during the fade jumps the last image to full alpha without leaving the intro;
        // only a second click enters the game.
        main.mouseReleased(0, 600, 325);
        frames(1);
        assertEquals(1f, text.get(3).getAlpha(), 1e-6);
        assertEquals(2, main.getCurrentStateID());

        main.mouseReleased(0, 600, 325);
        frames(1);
        assertEquals(1, main.getCurrentStateID());
    }

    @Test
    public void cursorOffCentreTurnsTheShipAndMovesTheView() throws Exception {
        play();
        float x = get(game, "x");
        // The cursor moves from the centre to the right edge at the same height, so the ship turns
        // to 90 degrees and x grows by 10 per frame (100 over 10 frames).
        main.mouseMoved(600, 325, 1200, 325);
        frames(10);
        assertEquals(x + 100, (float) get(game, "x"), 1e-3);
        assertEquals(90f, this.<Image>get(game, "ship").getRotation(), 1e-3);
        assertTrue(drawn.contains("Time: 0.2"));
        assertTrue(drawn.contains("Version: Alpha 1.0"));
    }

    @Test
    public void signalStrengthFollowsDistanceAndLosingItCountsDownToDefeat() throws Exception {
        play();
        float x = get(game, "x");
        float y = get(game, "y");
        set("first", false);
        placeStation(x + 12000, y);
        frames(1);
        assertTrue(red.isEmpty());

        // Each row holds an x offset, a y offset and the expected poiIndex. A nearer station gives
        // a higher index, and 300,300 counts as no signal (-1).
        float[][] strengths = {{300, 300, -1}, {1500, 0, 2}, {3000, 0, 1}, {8000, 0, 0}};
        for (float[] strength : strengths) {
            placeStation(x + strength[0], y + strength[1]);
            frames(1);
            assertEquals((int) strength[2], (int) get(game, "poiIndex"));
        }
        assertTrue(get(game, "first"));
        placeStation(x + 12000, y);
        frames(1);
        // Losing the signal starts a red countdown that first shows 9.9. The end comes on the
        // 500th frame, that is 1 + 498 + 1 frames of 20 ms, or 10 s.
        assertEquals(Collections.singletonList("9.9"), red);
        frames(498);
        assertFalse(get(game, "end"));
        frames(1);
        assertTrue(get(game, "end"));
        assertEquals(-1, (int) get(game, "endStatus"));
    }

    @Test
    public void meteorOnTheShipLosesAndMeteorsNearTheStationLeaveBolts() throws Exception {
        play();
        float x = get(game, "x");
        float y = get(game, "y");
        placeStation(x + 3000, y);
        Vector<Meteor> met = get(game, "met");
        Image rock = Holder.images.get(13);
        // The two meteors sit 100 px to either side of the station. Both are removed in one frame
        // and leave bolts that last 29 frames.
        met.add(new Meteor(rock, (int) x + 3100, (int) y, 0, 0));
        met.add(new Meteor(rock, (int) x + 2900, (int) y, 0, 0));
        frames(1);
        assertTrue(met.isEmpty());
        Vector<?> bolts = get(game, "bolts");
        frames(28);
        assertEquals(2, bolts.size());
        frames(1);
        assertEquals(0, bolts.size());
        assertFalse(get(game, "end"));

        // The ship is drawn at the view centre (x + 600, y + 325), so this meteor sits 70 px from
        // it and ends the game.
        met.add(new Meteor(rock, (int) x + 600 + 70, (int) y + 325, 0, 0));
        frames(1);
        assertTrue(get(game, "end"));
        assertEquals(-1, (int) get(game, "endStatus"));
    }

    @Test
    public void spaceDocksOnlyNearTheStation() throws Exception {
        play();
        float x = get(game, "x");
        float y = get(game, "y");
        // 200 px from the ship is too far to dock. At 90 px the prompt appears and space sets
        // gameStatus to 1.
        placeStation(x + 800, y + 325);
        frames(1);
        main.keyPressed(Input.KEY_SPACE, ' ');
        assertEquals(0, (int) get(game, "gameStatus"));
        assertFalse(drawn.contains("Press < SPACE > to enter"));

        placeStation(x + 690, y + 325);
        frames(1);
        assertTrue(drawn.contains("Press < SPACE > to enter"));
        main.keyPressed(Input.KEY_SPACE, ' ');
        assertEquals(1, (int) get(game, "gameStatus"));
    }

    @Test
    public void towingThePortalToTheCentreWins() throws Exception {
        play();
        // x is shifted 2000 before the station is put on the ship, and the cursor at the left edge
        // tows it back. The win comes on the 95th frame after the meteor check.
        float x = (float) get(game, "x") + 2000;
        float y = get(game, "y");
        set("x", x);
        placeStation(x + 600, y + 325);
        frames(1);
        main.keyPressed(Input.KEY_SPACE, ' ');
        main.mouseMoved(600, 325, 0, 325);
        Vector<Meteor> met = get(game, "met");
        // While towing, this meteor is removed within one frame, and the game does not end.
        met.add(new Meteor(Holder.images.get(13), (int) x + 1100, (int) y + 650, 0, 0));
        frames(1);
        assertTrue(met.isEmpty());

        frames(94);
        assertFalse(get(game, "end"));
        frames(1);
        assertTrue(get(game, "end"));
        assertEquals(1, (int) get(game, "endStatus"));
        assertTrue(drawn.contains("Final Time: 1.9"));
    }

    @Test
    public void escapePausesAndEscapeOrAClickResumes() throws Exception {
        play();
        main.keyPressed(Input.KEY_ESCAPE, (char) 27);
        // time counts milliseconds, since one resumed frame adds exactly the 20 ms delta.
        int time = get(game, "time");
        frames(10);
        assertEquals(time, (int) get(game, "time"));
        assertFalse(drawn.contains("Time: 0.0"));

        main.keyPressed(Input.KEY_ESCAPE, (char) 27);
        frames(1);
        assertEquals(time + 20, (int) get(game, "time"));

        main.keyPressed(Input.KEY_ESCAPE, (char) 27);
        // Escape pauses again, and a click then resumes as escape does.
        main.mouseReleased(0, 600, 325);
        frames(1);
        assertEquals(time + 40, (int) get(game, "time"));
    }

    /** Frames of 20 ms, each an update and a render, with the drawn strings of the last render. */
    private void frames(int n) throws Exception {
        for (int k = 0; k < n; k++) {
            main.update(container, 20);
            // Clearing between update and render keeps strings from earlier frames out of the
            // assertions.
            drawn.clear();
            red.clear();
            main.render(container, graphics);
        }
    }

    private void loadIntro() throws Exception {
        // This loop does not return if the state never reaches 2.
        while (main.getCurrentStateID() != 2) {
            frames(1);
        }
    }

    /** Clicks through the intro into the game, and clears the meteors, bolts and station drift. */
    private void play() throws Exception {
        loadIntro();
        // Two clicks are sent before any frame. The first completes the fade and the second enters
        // the game, which the one frame then applies.
        main.mouseReleased(0, 600, 325);
        main.mouseReleased(0, 600, 325);
        frames(1);
        game = (Game) main.getState(1);
        this.<Vector<?>>get(game, "met").clear();
        this.<Vector<?>>get(game, "bolts").clear();
        this.<Vector<?>>get(game, "boltPositions").clear();
        set("sdx", 0f);
        set("sdy", 0f);
    }

    private void placeStation(float sx, float sy) throws Exception {
        set("sx", sx);
        set("sy", sy);
    }

    @SuppressWarnings("unchecked")
    private <T> T get(Object owner, String name) throws Exception {
        // getDeclaredField only sees fields declared on the owner's runtime class itself.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller.
        return (T) field.get(owner);
    }

    private void set(String name, Object value) throws Exception {
        // This always writes to the current game, so play must run first.
        Field field = Game.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(game, value);
    }
}
