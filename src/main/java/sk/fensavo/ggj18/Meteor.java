/*
 * A moving obstacle with a float world position and a per-update velocity. Game moves it, draws it
 * relative to the camera, and hit-tests it through the rounded getters.
 */
package sk.fensavo.ggj18;

import org.newdawn.slick.Image;

public class Meteor {
    private float x, y, dx, dy;
    private Image image;

    Meteor(Image image, int x, int y, float dx, float dy) {
        this.image = image;
        this.x = x;
        this.dx = dx;
        this.dy = dy;
        this.y = y;
    }

    void move() {
        x += dx;
        y += dy;

        // Once a coordinate passes ±20000, its velocity component flips, turning the meteor back
        // into the region where meteors spawn.
        if (Math.abs(x) > 20000) changeDirX();
        if (Math.abs(y) > 20000) changeDirY();
    }

    void draw(float cameraX, float cameraY){
        image.drawCentered(x -cameraX, y-cameraY);
    }

    void changeDirX() {
        dx = -1*dx;
    }

    void changeDirY() {
        dy = -1*dy;
    }

    int getX() {
        return Math.round(x);
    }

    int getY() {
        return Math.round(y);
    }

    Image getImage() {
        return image;
    }

    void setX(int x) {
        this.x = x;
    }

    void setY(int y) {
        this.y = y;
    }

    void setImage(Image image) {
        this.image = image;
    }

}
