/*
 * Static state shared by every game state: the asset path queue and its load position, the loaded
 * images in that order, one Random, and two sounds.
 */
package sk.fensavo.ggj18;

import java.util.Random;
import java.util.Vector;

import org.newdawn.slick.Image;
import org.newdawn.slick.Sound;

public class Holder {
    private Holder() {}

    public static Vector<String> links = new Vector<>();
    public static int pointer = 0;
    public static Vector<Image> images = new Vector<>();
    public static Random r = new Random();

    public static Sound signal;
    public static Sound bg;
}
