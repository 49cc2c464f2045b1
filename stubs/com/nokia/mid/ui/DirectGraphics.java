/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves. It holds only what
 * the game's Sprite calls: drawing an image with a flip or rotation manipulation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
