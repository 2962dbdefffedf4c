package sk.fensavo.ggj18;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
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

/**
 * One test a job of the game. The real Main runs in a real GL context (Xvfb), driven as Slick's
 * loop drives it: update and render once a frame, and the input callbacks. The container's own
 * loop is never started.
 */
public class JobsTest {
    private Main main;
    private AppGameContainer container;
    private final List<String> drawn = new ArrayList<>();
    private final List<String> red = new ArrayList<>();
    private Graphics graphics;

    @BeforeClass
    public static void openDisplay() throws Exception {
        Display.create();
    }

    @Before
    public void startMain() throws Exception {
        Holder.links.clear();
        Holder.images.clear();
        Holder.pointer = 0;
        Constructor<Main> constructor = Main.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        main = constructor.newInstance();
        container = new AppGameContainer(main, 1200, 650, false);
        main.init(container);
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
        assertEquals(22, Holder.links.size());
        for (int k = 0; k < Holder.links.size(); k++) {
            frames(1);
            assertEquals(Holder.links.get(k), Holder.images.get(k + 1).getResourceReference());
        }
        frames(2);
        assertEquals(2, main.getCurrentStateID());
    }

    @Test
    public void firstClickShowsTheStartImageFullyAndSecondEntersTheGame() throws Exception {
        loadIntro();
        frames(49);
        Vector<Image> text = get(main.getState(2), "text");
        assertEquals(0.5f, text.get(0).getAlpha(), 1e-6);

        main.mouseReleased(0, 600, 325);
        frames(1);
        assertEquals(1f, text.get(3).getAlpha(), 1e-6);
        assertEquals(2, main.getCurrentStateID());

        main.mouseReleased(0, 600, 325);
        frames(1);
        assertEquals(1, main.getCurrentStateID());
    }

    /** Frames of 20 ms, each an update and a render, with the drawn strings of the last render. */
    private void frames(int n) throws Exception {
        for (int k = 0; k < n; k++) {
            main.update(container, 20);
            drawn.clear();
            red.clear();
            main.render(container, graphics);
        }
    }

    private void loadIntro() throws Exception {
        while (main.getCurrentStateID() != 2) {
            frames(1);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
